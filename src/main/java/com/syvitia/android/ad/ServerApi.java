/*
 * Fetches ad configuration, ad lists and splash lists from the ad server with signed OkHttp POST
 * requests, saves the parsed results through SharedprefApi, and reports ad events such as
 * requests, fills, shows, clicks, payments and errors. Every server call reads its base URL, key,
 * ids and token from IGGAds.getIGGAds().getAdHeadParam(), and adds base, timestamp, nonce and sign
 * headers from a new ADHttpBuild. The config and splash fetches are each limited to one run per 30
 * minutes by a stored timestamp, and each has a volatile flag so a second call returns while one
 * is in flight. Report methods fill a ReportParam and hand it to a new thread, which looks up the
 * unit's config and passes a TagAdEvent to ADIGGAgent. getAdListRespones calls getAdConfigRespones
 * after each response, and both list paths use reBuildAdListItem to flatten media and start
 * preloading it.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.AdBodyParam;
import com.syvitia.android.ad.mode.AdHeadParam;
import com.syvitia.android.ad.mode.AdPaid;
import com.syvitia.android.ad.mode.GetAdList;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetAdListItemImageItem;
import com.syvitia.android.ad.mode.GetConfigData;
import com.syvitia.android.ad.mode.GetConfigList;
import com.syvitia.android.ad.mode.GetConfigListItemGoogleUnit;
import com.syvitia.android.ad.mode.GetConfigListItemServer;
import com.syvitia.android.ad.mode.GetSplashAdList;
import com.syvitia.android.ad.mode.GetSplashAdListItem;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.mode.SelfConfigListItemUnit;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.ADOkHttpUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * All members are static and hold no per-instance state; the two request flags below are shared by
 * every caller and thread in the process.
 */
public class ServerApi {

    /**
     * Event names written into AdBodyParam.event by the report builders below. ADREQ is the only
     * event that sendAdReportNow still sends when neither a config entry nor a matching splash
     * cache exists for the unit.
     */
    public static String ADREQ = "adReq";
    public static String ADSHOW = "adShow";
    public static String ADFILL = "adFill";
    public static String ADCLICK = "adClick";
    public static String ADCLOSE = "adClose";
    public static String ONPAIDEVENT = "onPaidEvent";
    public static String ADREQNOMATCH = "adReqNoMatch";
    public static String ADREQERRCODE = "adReqErrCode";
    public static String EXCITATIONEVENT = "excitationEvent";
    public static String ADREQERROR = "adReqError";
    public static String ADINITIALIZEFAILED = "adInitializeFailed";
    public static String ADQUERY = "adQuery";
    public static String ADPAGEREQ = "adPageReq";
    public static String ADINTERRUPTREQ = "adInterruptReq";
    public static String ADREQNOCACHE = "adReqNoCache";

    /**
     * Values for the report source field. The page, interrupt and no-cache reports pick
     * GOOGLESOURCE when Contrl.isShowAdmob is true for the unit, and adReportApi always sends
     * SELFSOURCE.
     */
    public static String SELFSOURCE = "0";
    public static String GOOGLESOURCE = "1";

    private static final String TAG = "ServerApi";
    /**
     * Set under the class lock when a config fetch starts. It is cleared on the early returns and
     * at the end of both the try and the catch in getAdConfigRespones, so a concurrent call
     * returns at once instead of sending a second request.
     */
    private static volatile boolean isReqConfig = false;
    /**
     * Splash counterpart of isReqConfig: set by getSplashlistRespones on the caller's thread and
     * cleared by requestSplashList on the worker thread.
     */
    private static volatile boolean isReqSplash = false;

    /**
     * Fetches the full slot configuration from /adv/v2/nextreqlist and stores it. It runs on the
     * caller's thread and call.execute() blocks there until the server answers, so it must not run
     * on the Android main thread.
     */
    public static void getAdConfigRespones(final Context context){
        long lastTime = SharedprefApi.getLastConfigTime(context);
        long curtime = System.currentTimeMillis();
        // 1800000 ms is 30 minutes: with lastTime 1000000 and curtime 2000000 the gap is 1000000,
        // so the call returns here. The stored time is only updated after a non-empty AdList is
        // saved, so an empty list leaves the next call free to fetch again.
        if(curtime - lastTime <  1800000L){//半个小时拉取一次
            return;
        }

        // Check and set happen together under the class lock so two threads cannot both pass. The
        // throttle check above runs before this lock, outside it.
        synchronized (ServerApi.class) {
            if(isReqConfig){
                return;
            }

            isReqConfig = true;
        }

        OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();

        AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
        if(adHeadParam == null){
            isReqConfig = false;
            return;
        }

        String adurl = adHeadParam.getUrl();
        if(TextUtils.isEmpty(adurl)){
            isReqConfig = false;
            return;
        }

        Request.Builder builder = new Request.Builder();
        // OkHttp's Request.Builder keeps the last method set, so this GET is replaced by the POST
        // further down.
        builder.url(adurl + "/adv/v2/nextreqlist").method("GET",null);
        try {
            // A fresh ADHttpBuild for each request supplies the header values from the head
            // param's key, language and ids.
            ADHttpBuild mAdHttpBuild = new ADHttpBuild(context,adHeadParam.getKey(), adHeadParam.getApp_lang(),adHeadParam.getApp_id(),adHeadParam.getAd_app_id());
            builder.addHeader("base",mAdHttpBuild.getBase());
            builder.addHeader("timestamp",String.valueOf(mAdHttpBuild.getTimestamp()));
            builder.addHeader("nonce",mAdHttpBuild.getNonce());
            builder.addHeader("sign",mAdHttpBuild.getSign());
            // The token header is only added when a token is present; a request without it still
            // goes out.
            String token = adHeadParam.getToken();
            if(!TextUtils.isEmpty(token)){
                builder.addHeader("token",token);
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The config request sends an empty JSON object as its body; the server picks the
            // config from the headers alone.
            RequestBody requestBody = RequestBody.create(JSON,"{}");
            builder.method("POST",requestBody);
            Call call = httpClient.newCall(builder.build());
            Response reponse = call.execute();
            if(reponse != null) {
                String resbody = reponse.body().string();
                Log.e(TAG, "getAdConfigRespones = " + resbody);
                Gson childgson = new Gson();
                // Malformed JSON makes Gson throw, which ends in the catch below, where the flag
                // is reset and nothing is stored.
                GetConfigList mGetConfigList = childgson.fromJson(resbody, GetConfigList.class);
                if(mGetConfigList != null){
                    int code = mGetConfigList.getCode();
                    if(code == 0){//数据获取成功
                        GetConfigData mGetConfigData = mGetConfigList.getData();
                        if(mGetConfigData != null) {//挑出重要信息
                            String domain = mGetConfigData.getDomain();
                            int is_report = mGetConfigData.getIs_report();//是否开启上报（0:否 1:是）
                            // Domain, report switch and show-report rule are stored whenever data
                            // is present, even when AdList is empty. selfShowEvent and
                            // selfClickEvent read the stored is_report value and only post when it
                            // is 1.
                            SharedprefApi.setAdDomain(context, domain);
                            SharedprefApi.setIs_report(context, is_report);
                            int ruleType = mGetConfigData.getReport_showad_rule();
                            SharedprefApi.setReportShowadRule(context,ruleType);

                            List<GetConfigListItemServer> AdList = mGetConfigData.getAdList();
                            if (AdList != null && !AdList.isEmpty()) {
                                // Keyed by each server entry's unit_id, so a later entry with the
                                // same unit_id replaces an earlier one. The whole map is saved as
                                // one JSON string.
                                Map<Object, SelfConfigListItem> map = new HashMap<>();
                                for (GetConfigListItemServer mListItemServer : AdList) {
                                    SelfConfigListItem mSelfConfigListItem = new SelfConfigListItem();
                                    mSelfConfigListItem.setDomain(domain);
                                    mSelfConfigListItem.setAd_app_id(mListItemServer.getAd_app_id());
                                    mSelfConfigListItem.setApp_feature(mListItemServer.getApp_feature());
                                    mSelfConfigListItem.setIs_backup(mListItemServer.getIs_backup());
                                    mSelfConfigListItem.setIs_preload(mListItemServer.getIs_preload());
                                    mSelfConfigListItem.setName(mListItemServer.getName());
                                    mSelfConfigListItem.setType(mListItemServer.getType());
                                    mSelfConfigListItem.setPriority(mListItemServer.getPriority());
                                    // Builds the slot's ordered unit list. Key 1 marks the entry's
                                    // own unit_id and key 2 marks codes taken from
                                    // getThird_ad_info.
                                    ArrayList<SelfConfigListItemUnit> itemunits = new ArrayList<>();
                                    ArrayList<GetConfigListItemGoogleUnit> googleUnits = mListItemServer.getThird_ad_info();
                                    // Priority 1 puts the own unit first at sort 0 and shifts each
                                    // third-party sort up by one, so third-party sorts 0 and 1
                                    // become 1 and 2. Those third-party units are only added when
                                    // is_allow_switch is 1.
                                    if (mListItemServer.getPriority() == 1) {
                                        SelfConfigListItemUnit unit = new SelfConfigListItemUnit();
                                        unit.setCode(mListItemServer.getUnit_id());
                                        unit.setSort(0);
                                        unit.setKey(1);
                                        itemunits.add(unit);
                                        if (mListItemServer.getIs_allow_switch() == 1 && googleUnits != null && !googleUnits.isEmpty()) {//开启降级之后，把谷歌的unit加进去
                                            for (GetConfigListItemGoogleUnit mListItemGoogleUnit : googleUnits) {
                                                SelfConfigListItemUnit childunit = new SelfConfigListItemUnit();
                                                childunit.setCode(mListItemGoogleUnit.getCode());
                                                childunit.setSort(mListItemGoogleUnit.getSort() + 1);
                                                childunit.setKey(2);
                                                itemunits.add(childunit);
                                            }
                                        }
                                    } else {
                                        // Third-party units keep their own sort here. numsort ends
                                        // as the sort of the last one in list order, not
                                        // necessarily the largest. With is_allow_switch 1 the own
                                        // unit goes last at numsort + 1: third-party sorts 0 and 1
                                        // give it sort 2, and with no third-party units it gets
                                        // sort 1.
                                        int numsort = 0;
                                        if (googleUnits != null && !googleUnits.isEmpty()) {
                                            for (GetConfigListItemGoogleUnit mListItemGoogleUnit : googleUnits) {
                                                SelfConfigListItemUnit childunit = new SelfConfigListItemUnit();
                                                childunit.setCode(mListItemGoogleUnit.getCode());
                                                numsort = mListItemGoogleUnit.getSort();
                                                childunit.setSort(numsort);
                                                childunit.setKey(2);
                                                itemunits.add(childunit);
                                            }
                                        }
                                        if (mListItemServer.getIs_allow_switch() == 1) {
                                            SelfConfigListItemUnit unit = new SelfConfigListItemUnit();
                                            unit.setCode(mListItemServer.getUnit_id());
                                            unit.setSort(numsort + 1);
                                            unit.setKey(1);
                                            itemunits.add(unit);
                                        }
                                    }
                                    mSelfConfigListItem.setThird_ad_info(itemunits);
                                    map.put(mListItemServer.getUnit_id(), mSelfConfigListItem);
                                }
                                String childstr = childgson.toJson(map);
                                // The config is written before the fetch time, so the time is only
                                // stored once the config is saved.
                                SharedprefApi.setAdConfig(context, childstr);
                                SharedprefApi.setLastConfigTime(context, System.currentTimeMillis());
                            }

                            // Backup lists are handled whether or not AdList had entries. Each ad
                            // id maps to items whose media are flattened and preloaded, then each
                            // id's list is stored separately. The config above is already saved,
                            // so a failure in this loop does not undo it.
                            Map<String, List<GetAdListItem>> GetAdbackList = mGetConfigData.getBackuplist();
                            for(String adId : GetAdbackList.keySet()){
                                List<GetAdListItem> GetAdListItems = GetAdbackList.get(adId);
                                for(GetAdListItem mGetAdListItem : GetAdListItems){//为有媒体资源的对象重新组装
                                    // Media URLs are prefixed with Contrl.getAdDomain(context) for
                                    // preloading, not with the domain variable read above.
                                    reBuildAdListItem(Contrl.getAdDomain(context),context, mGetAdListItem);
                                }
                                String child1str = childgson.toJson(GetAdListItems);
                                SharedprefApi.setBackupListConfig(context,child1str,adId);
                            }
                        }
                    }
                }
            }
            // Reached after a response even when the code is not 0 or data is missing, so the flag
            // is always freed on the normal path.
            isReqConfig = false;
        }catch (Exception e){
            e.printStackTrace();
            isReqConfig = false;
        }
    }

    /**
     * Copies an item's media_list into the item's own fields and starts preloading each video and
     * image at domain plus its relative url. Items of types other than 2, 3 and 4, and media
     * entries of types other than 1 and 2, are left as they are.
     */
    private static void reBuildAdListItem(String domain, Context context, GetAdListItem item) {
        // Type 4 gathers every type 1 media entry into an image list, and the last type 2 entry
        // fills the video fields.
        if(item.getType() == 4){
            List<GetAdListItemImageItem> mGetAdListItemImageItems = item.getMedia_list();
            if (mGetAdListItemImageItems != null && !mGetAdListItemImageItems.isEmpty()) {
                List<GetAdListItemImageItem> images = new ArrayList<>();
                for(GetAdListItemImageItem getAdListItemImageItem: mGetAdListItemImageItems){
                    if(getAdListItemImageItem.getType() == 2){//视频
                        String videoUrl = getAdListItemImageItem.getUrl();
                        item.setVideoUrl(videoUrl);
                        item.setDuration(getAdListItemImageItem.getDuration());
                        item.setVideoUrlMp4(getAdListItemImageItem.getVideo_path());
                        //下载视频文件
                        MediaPreloadUtils.preloadVideo(context, domain + videoUrl);
                    }else if(getAdListItemImageItem.getType() == 1){//照片
                        images.add(getAdListItemImageItem);
                        MediaPreloadUtils.preloadImage(context, domain + getAdListItemImageItem.getUrl());
                    }
                }
                // Replaces any existing image list. With no type 1 entries the item gets an empty
                // list rather than keeping the old one.
                item.setImageList(images);
            }
        }else  if(item.getType() == 2 || item.getType() == 3){
            List<GetAdListItemImageItem> mGetAdListItemImageItems = item.getMedia_list();
            if (mGetAdListItemImageItems != null && !mGetAdListItemImageItems.isEmpty()){
                for(GetAdListItemImageItem getAdListItemImageItem: mGetAdListItemImageItems){
                    if(getAdListItemImageItem.getType() == 2) {//视频
                        String videoUrl = getAdListItemImageItem.getUrl();
                        item.setVideoUrl(videoUrl);
                        // Only the type 2 and 3 path copies the video thumbnail onto the item.
                        item.setThumb(getAdListItemImageItem.getThumb());
                        item.setDuration(getAdListItemImageItem.getDuration());
                        item.setVideoUrlMp4(getAdListItemImageItem.getVideo_path());
                        //下载视频文件
                        MediaPreloadUtils.preloadVideo(context, domain + videoUrl);
                    }else if(getAdListItemImageItem.getType() == 1){//照片
                        item.setImageUrl(getAdListItemImageItem.getUrl());
                        item.setDuration(getAdListItemImageItem.getDuration());
                        MediaPreloadUtils.preloadImage(context, domain + getAdListItemImageItem.getUrl());
                    }
                }
            }
        }
    }

    /**
     * Requests up to ad_num ads for unitid from /adv/v2/list and returns the parsed list. It
     * returns null when the head param or URL is missing, no response comes back, or anything
     * throws. Like the config fetch, it blocks the calling thread on the network.
     */
    public static GetAdList getAdListRespones(final Context context, int type,final int unitid,int ad_num){
        try {
            // The ADREQ report is queued before the head param is checked, so it is sent even when
            // the request never goes out.
            adReq(context,unitid,SELFSOURCE,null);
            AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
            if(adHeadParam == null){
                return null;
            }
            String adurl = adHeadParam.getUrl();
            if(TextUtils.isEmpty(adurl)){
                return null;
            }
            OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(adurl + "/adv/v2/list").method("GET",null);
            ADHttpBuild mAdHttpBuild = new ADHttpBuild(context,adHeadParam.getKey(), adHeadParam.getApp_lang(),adHeadParam.getApp_id(),adHeadParam.getAd_app_id());
            JSONObject jsonobject = new JSONObject();
            // The body carries the unit id and the wanted ad count; the headers carry the
            // signature and token.
            jsonobject.put("unit_id",unitid);
            jsonobject.put("ad_num",ad_num);
            builder.addHeader("base",mAdHttpBuild.getBase());
            builder.addHeader("timestamp",String.valueOf(mAdHttpBuild.getTimestamp()));
            builder.addHeader("nonce",mAdHttpBuild.getNonce());
            builder.addHeader("sign",mAdHttpBuild.getSign());
            String token = adHeadParam.getToken();
            if(!TextUtils.isEmpty(token)){
                builder.addHeader("token",token);
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON,jsonobject.toString());
            builder.method("POST",requestBody);
            Call call = httpClient.newCall(builder.build());
            Response reponse = call.execute();
            if(reponse != null) {
                String resbody = reponse.body().string();
                Log.e(TAG, "getAdListRespones = " +  resbody);
                Gson childgson = new Gson();
                GetAdList mGetAdList = childgson.fromJson(resbody, GetAdList.class);
                if(mGetAdList != null){
                    int code = mGetAdList.getCode();
                    if(code == 0){//数据获取成功
                        List<GetAdListItem> list = mGetAdList.getData();
                        // Only the first item is tagged with unitid and rebuilt. Any further items
                        // are returned exactly as parsed.
                        if(list.size() > 0){
                            GetAdListItem item = list.get(0);
                            item.setUnitId(unitid);
                            reBuildAdListItem(Contrl.getAdDomain(context), context, item);
                        }else{//没有匹配上自有平台广告
                            adNoMatch(context,unitid,SELFSOURCE,null);
                        }
                    }else{
                        // A non-zero server code is reported as ADREQERRCODE with that code, and
                        // the parsed list is still returned.
                        adReqSelfError(context, unitid,SELFSOURCE, null,code);
                    }
                }
                // Runs the throttled config refresh on this thread after every parsed response, so
                // one call can cost two network round trips. The list is returned whatever its
                // code.
                getAdConfigRespones(context);
                return mGetAdList;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts a background splash-list fetch unless one is already running. The flag set here is
     * cleared by requestSplashList on each of its returns and on any Exception.
     */
    public static void getSplashlistRespones(final Context context, final int unitid){
        synchronized (ServerApi.class) {
            if(isReqSplash){
                return;
            }

            isReqSplash = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestSplashList(context, unitid);
            }
        }).start();
    }

    /**
     * Runs on the worker thread after the flag is taken. The 30-minute check uses its own stored
     * splash request time, which only advances when the server returns code 0.
     */
    private static void requestSplashList(final Context context, final int unitid) {
        try {
            long lastTime = SharedprefApi.getAdSplashReqtime(context);
            long curtime = System.currentTimeMillis();
            if(curtime - lastTime <  1800000L){//半个小时拉取一次
                isReqSplash = false;
                return;
            }
            // ADREQ is queued once the throttle passes, before the head param is checked.
            adReq(context,unitid,SELFSOURCE,null);
            AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
            if(adHeadParam == null){
                isReqSplash = false;
                return;
            }
            String adurl = adHeadParam.getUrl();
            if(TextUtils.isEmpty(adurl)){
                isReqSplash = false;
                return;
            }
            OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(adurl + "/adv/v2/splashlist").method("GET", null);
            ADHttpBuild mAdHttpBuild = new ADHttpBuild(context, adHeadParam.getKey(), adHeadParam.getApp_lang(), adHeadParam.getApp_id(), adHeadParam.getAd_app_id());
            JSONObject jsonobject = new JSONObject();
            // Unlike the list request, the body has no ad count; the server decides how many
            // splash items to return.
            jsonobject.put("unit_id", unitid);
            builder.addHeader("base", mAdHttpBuild.getBase());
            builder.addHeader("timestamp", String.valueOf(mAdHttpBuild.getTimestamp()));
            builder.addHeader("nonce", mAdHttpBuild.getNonce());
            builder.addHeader("sign", mAdHttpBuild.getSign());
            String token = adHeadParam.getToken();
            if (!TextUtils.isEmpty(token)) {
                builder.addHeader("token", token);
            }
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, jsonobject.toString());
            builder.method("POST", requestBody);
            Call call = httpClient.newCall(builder.build());
            Response reponse = call.execute();
            if (reponse != null && reponse.body() != null) {
                String resbody = reponse.body().string();
                Log.e(TAG, "getSplashlistRespones = " + resbody);
                Gson childgson = new Gson();
                GetSplashAdList mGetSplashAdList = childgson.fromJson(resbody, GetSplashAdList.class);
                if (mGetSplashAdList != null) {
                    int code = mGetSplashAdList.getCode();
                    if (code == 0) {//数据获取成功
                        GetSplashAdListItem list = mGetSplashAdList.getData();
                        // Every returned item is tagged with unitid and the current time, then
                        // rebuilt using the domain sent with the splash response instead of
                        // Contrl.getAdDomain.
                        if (list.getAdList().size() > 0) {
                            for (GetAdListItem item : list.getAdList()) {
                                item.setUnitId(unitid);
                                item.setLast_req_time(System.currentTimeMillis());
                                reBuildAdListItem(list.getDomain(), context, item);
                            }
                        } else {//没有匹配上自有平台广告
                            adNoMatch(context, unitid, SELFSOURCE, null);
                        }
                        // Set on code 0 even when no ads matched, so an empty result also waits 30
                        // minutes before the next fetch.
                        SharedprefApi.setAdSplashReqtime(context, System.currentTimeMillis());
                    } else {
                        adReqSelfError(context, unitid, SELFSOURCE, null, code);
                    }
                }

                // The whole parsed response is stored whatever its code. When Gson returned null,
                // toJson writes the text null.
                SharedprefApi.setAdSplashList(context, childgson.toJson(mGetSplashAdList));
            }
            isReqSplash = false;
        } catch (Exception e) {
            e.printStackTrace();
            isReqSplash = false;
        }
    }

    /**
     * Runs on the worker thread started by sendAdReport. It looks up slot details for the unit,
     * builds an AdBodyParam from the ReportParam and sends it to ADIGGAgent as a TagAdEvent. Any
     * exception is printed and the report is dropped.
     */
    private static void sendAdReportNow(ReportParam reportParam) {
        try {
            SelfConfigListItem mSelfConfigListItem = Contrl.getConfigListItem(reportParam.context, reportParam.unitid);
            // With no config entry for the unit, a cached splash item for the same unit supplies
            // type, name and feature. Failing that, every event except ADREQ is dropped, and ADREQ
            // goes on without those slot fields.
            if (mSelfConfigListItem == null) {
                GetAdListItem item = Contrl.getSplashCache(reportParam.context);
                if (item != null && item.getUnitId() == reportParam.unitid) {
                    mSelfConfigListItem = new SelfConfigListItem();
                    mSelfConfigListItem.setType(item.getType());
                    mSelfConfigListItem.setName(item.getName());
                    mSelfConfigListItem.setApp_feature(item.getAd_feature());
                } else if (!reportParam.event.equals(ADREQ)) {
                    return;
                }
            }
            AdBodyParam adBodyParam = new AdBodyParam();
            adBodyParam.event = reportParam.event;
            String ad_id = "";
            String ad_name = "";
            String ad_feature = "";
            GetAdListItem item = reportParam.item;
            // With an item, ad id, feature and name come from it. Without one, ad_id is
            // googleUnitId passed through String.valueOf, which gives the text null when no google
            // unit id was set.
            if (item != null) {
                ad_id = reportParam.item.getPoster_id();
                ad_feature = reportParam.item.getAd_feature();
                ad_name = reportParam.item.getName();
            } else {
                ad_id = String.valueOf(reportParam.googleUnitId);
            }
            adBodyParam.setAd_id(ad_id);

            // Read after the slot lookup; without a head param the report is dropped.
            AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
            if (adHeadParam == null) {
                return;
            }
            adBodyParam.setAd_app_id(adHeadParam.getAd_app_id());
            if (mSelfConfigListItem != null) {
                adBodyParam.setAd_type(mSelfConfigListItem.getType());
                adBodyParam.setPos_name(mSelfConfigListItem.getName());
                adBodyParam.setApp_feature(mSelfConfigListItem.getApp_feature());
            }
            adBodyParam.setAd_name(ad_name);
            adBodyParam.setSource(reportParam.source);
            adBodyParam.setAd_unitid(reportParam.unitid);
            // Optional positions are only set when non-empty, so AdBodyParam keeps its own
            // defaults for missing ones.
            if (!TextUtils.isEmpty(reportParam.app_ad_position)) {
                adBodyParam.setApp_ad_position(reportParam.app_ad_position);
            }
            if (!TextUtils.isEmpty(reportParam.game_id)) {
                adBodyParam.setGame_id(reportParam.game_id);
            }
            if (!TextUtils.isEmpty(reportParam.game_ad_position)) {
                adBodyParam.setGame_ad_position(reportParam.game_ad_position);
            }
            adBodyParam.setShow_length(reportParam.show_length);
            adBodyParam.setAd_feature(ad_feature);
            if (reportParam.uuid != null) {
                adBodyParam.setUuid(reportParam.uuid.toString());
            }
            if (reportParam.adPaid != null) {
                adBodyParam.setPaid_value(reportParam.adPaid.getPaid_value());
                adBodyParam.setCurrency(reportParam.adPaid.getCurrency());
                adBodyParam.setPrecision(reportParam.adPaid.getPrecision());
                adBodyParam.setAd_network(reportParam.adPaid.getAd_network());
            }
            adBodyParam.setTimestamp(System.currentTimeMillis());
            // Events that never set errorCode, such as excitationEvent, pass null here. is_finish
            // stays 0 for every event except excitationEvent.
            adBodyParam.setCode(reportParam.errorCode);
            adBodyParam.setIs_finish(reportParam.is_finish);
            if (reportParam.item != null) {
                adBodyParam.setOnline_time(reportParam.item.getOnline_time());
                adBodyParam.setCategory(reportParam.item.getCategory());
            }


            TagAdEvent mTagAdEvent = new TagAdEvent();
            mTagAdEvent.setAdBodyParam(adBodyParam);
            ADIGGAgent.getIGGAgent().onEvent(mTagAdEvent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each report gets its own new thread, so reports can reach ADIGGAgent in any order. A null
     * param is ignored.
     */
    private static void sendAdReport(ReportParam mReportParam) {
        if (mReportParam == null) {
            return;
        }
        new Thread(() -> {
            sendAdReportNow(mReportParam);
        }).start();
    }

    /**
     * Carrier filled by the public report methods and read once by sendAdReportNow. Fields a
     * method leaves unset keep the Java defaults of null and 0.
     */
    static class ReportParam {
        Context context;
        int unitid;
        String source;
        String event;
        long show_length;
        String errorCode;
        String app_ad_position;
        String game_id;
        String game_ad_position;
        GetAdListItem item;
        UUID uuid;
        AdPaid adPaid;
        String googleUnitId;
        int is_finish;
    }

    /**
     * Reports a request for unitid. When an item is given, its game id and game position are
     * carried, but its app ad position is not.
     */
    public static void adReq(Context context, int unitid, String source, final GetAdListItem item) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADREQ;
        reportParam.show_length = 0;
        reportParam.errorCode = "0";
        reportParam.item = item;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        if (item != null) {
            reportParam.game_id = item.getGame_id();
            reportParam.game_ad_position = item.getGame_ad_position();
        }
        sendAdReport(reportParam);
    }

    /**
     * show_length is passed to the report unchanged, and the uuid is sent as its string form.
     */
    public static void adShow(Context context, int unitid, String source, long show_length, final GetAdListItem item, final UUID uuid) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADSHOW;
        reportParam.show_length = show_length;
        reportParam.errorCode = "0";
        reportParam.item = item;
        reportParam.uuid = uuid;
        reportParam.adPaid = null;
        if (item != null) {
            reportParam.app_ad_position = item.getApp_ad_position();
            reportParam.game_id = item.getGame_id();
            reportParam.game_ad_position = item.getGame_ad_position();
        }
        sendAdReport(reportParam);
    }

    /**
     * show_length is not set here, so it stays 0.
     */
    public static void adFill(Context context, int unitid, String source, final GetAdListItem item,final UUID uuid) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADFILL;
        reportParam.errorCode = "0";
        reportParam.item = item;
        reportParam.uuid = uuid;
        reportParam.adPaid = null;
        if (item != null) {
            reportParam.app_ad_position = item.getApp_ad_position();
            reportParam.game_id = item.getGame_id();
            reportParam.game_ad_position = item.getGame_ad_position();
        }
        sendAdReport(reportParam);
    }


    /**
     * Same fields as adShow, with show_length fixed at 0.
     */
    public static void adClick(Context context, int unitid, String source, final GetAdListItem item, final UUID uuid) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADCLICK;
        reportParam.show_length = 0;
        reportParam.errorCode = "0";
        reportParam.item = item;
        reportParam.uuid = uuid;
        reportParam.adPaid = null;
        if (item != null) {
            reportParam.app_ad_position = item.getApp_ad_position();
            reportParam.game_id = item.getGame_id();
            reportParam.game_ad_position = item.getGame_ad_position();
        }
        sendAdReport(reportParam);
    }

    public static void adClose(Context context, int unitid, String source, final GetAdListItem item) {
    }

    /**
     * The AdPaid value's paid value, currency, precision and network are copied into the report
     * body by sendAdReportNow when adPaid is non-null.
     */
    public static void adPaidEvent(Context context, int unitid, String source, final GetAdListItem item, final UUID uuid,final AdPaid adPaid) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ONPAIDEVENT;
        reportParam.show_length = 0;
        reportParam.errorCode = "0";
        reportParam.item = item;
        reportParam.uuid = uuid;
        reportParam.adPaid = adPaid;
        if (item != null) {
            reportParam.app_ad_position = item.getApp_ad_position();
            reportParam.game_id = item.getGame_id();
            reportParam.game_ad_position = item.getGame_ad_position();
        }
        sendAdReport(reportParam);
    }

    /**
     * Sent when the server answered with code 0 but no ad; item is usually null, so ad_id falls
     * back to the unset googleUnitId.
     */
    public static void adNoMatch(Context context, int unitid, String source, GetAdListItem item) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADREQNOMATCH;
        reportParam.show_length = 0;
        reportParam.errorCode = "0";
        reportParam.item = item;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        sendAdReport(reportParam);
    }

    /**
     * errorCode is the server's response code, converted to a string for the report.
     */
    public static void adReqSelfError(Context context, int unitid, String source, GetAdListItem item,int errorCode) {
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADREQERRCODE;
        reportParam.show_length = 0;
        reportParam.errorCode = String.valueOf(errorCode);
        reportParam.item = item;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        sendAdReport(reportParam);
    }

    //自有广告展示上报
    public static void selfShowEvent(Context context,GetAdListItem item,int adPosition,long showLength){
        // Posts only when the is_report value saved by getAdConfigRespones is 1; any other stored
        // value skips the post.
        int enbleShowReport = SharedprefApi.getIs_report(context);
        if(enbleShowReport == 1){
            adReportApi(context,"/adv/v2/showEvent",item,adPosition,ADSHOW,showLength);
        }
    }

    //自有广告点击上报
    public static void selfClickEvent(Context context,GetAdListItem item,int adPosition){
        // Uses the same is_report switch as selfShowEvent, so both reports are turned on or off
        // together.
        int enbleShowReport = SharedprefApi.getIs_report(context);
        if(enbleShowReport == 1){
            adReportApi(context, "/adv/v2/clickEvent",item,adPosition,ADCLICK,0);
        }
    }

    /**
     * Posts one self-ad event straight to the ad server on a new thread, apart from the ADIGGAgent
     * path; the reply is only logged. item must not be null: its fields are read inside the try,
     * so a null item ends in the catch and nothing is sent.
     */
    public static void adReportApi(final Context context, final String api, final GetAdListItem item, final int adPosition, final String event, final long showLength) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdHeadParam adHeadParam = IGGAds.getIGGAds().getAdHeadParam();
                if(adHeadParam == null){
                    return;
                }
                String adurl = adHeadParam.getUrl();
                if(TextUtils.isEmpty(adurl)){
                    return;
                }

                OkHttpClient httpClient = ADOkHttpUtility.getHttpClient();
                Request.Builder builder = new Request.Builder();
                // Replaced by the POST below, as in the other requests.
                builder.url(adurl + api).method("GET",null);
                try{
                    ADHttpBuild mAdHttpBuild = new ADHttpBuild(context,adHeadParam.getKey(), adHeadParam.getApp_lang(),adHeadParam.getApp_id(),adHeadParam.getAd_app_id());
                    JSONObject jsonobject = new JSONObject();
                    jsonobject.put("event",event);
                    jsonobject.put("ad_id",item.getPoster_id());
                    jsonobject.put("ad_type",item.getType());
                    jsonobject.put("ad_name",item.getName());
                    jsonobject.put("source",SELFSOURCE);
                    jsonobject.put("ad_position",adPosition);
                    // show_length is 0 for clicks and the caller's value for shows; the timestamp
                    // is taken when the thread runs, not when the event happened.
                    jsonobject.put("show_length",showLength);
                    jsonobject.put("timestamp",System.currentTimeMillis());
                    builder.addHeader("base",mAdHttpBuild.getBase());
                    builder.addHeader("timestamp",String.valueOf(mAdHttpBuild.getTimestamp()));
                    builder.addHeader("nonce",mAdHttpBuild.getNonce());
                    builder.addHeader("sign",mAdHttpBuild.getSign());
                    String token = adHeadParam.getToken();
                    if(!TextUtils.isEmpty(token)){
                        builder.addHeader("token",token);
                    }
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON,jsonobject.toString());
                    builder.method("POST",requestBody);
                    Call call = httpClient.newCall(builder.build());
                    Response reponse = call.execute();
                    if(reponse != null) {
                        String resbody = reponse.body().string();
                        Log.e(TAG, "adReportApi = " + resbody);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Sends ADREQNOCACHE only while AdUtils reports the unit as still loading. Nothing is sent
     * otherwise.
     */
    public static void adShowReport(Context context,final int unitid){
        boolean have = AdUtils.getInstance().isAdLoading(unitid);
        if(have){
            boolean isadmob =  Contrl.isShowAdmob(context,unitid);
            String source = SELFSOURCE;
            if(isadmob){
                source = GOOGLESOURCE;
            }
            ReportParam reportParam = new ReportParam();
            reportParam.context = context;
            reportParam.unitid = unitid;
            reportParam.source = source;
            reportParam.event = ADREQNOCACHE;
            reportParam.show_length = 0;
            reportParam.errorCode = "0";
            reportParam.item = null;
            reportParam.uuid = null;
            reportParam.adPaid = null;
            sendAdReport(reportParam);
        }
    }

    //广告请求返回错误
    public static void adReqError(Context context,int unitid,String errorcode,String source){
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADREQERROR;
        reportParam.show_length = 0;
        reportParam.errorCode = errorcode;
        reportParam.item = null;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        sendAdReport(reportParam);
    }

    //初始化失败
    public static void adInitError(Context context,int unitid,String errorcode,String source){
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADINITIALIZEFAILED;
        reportParam.show_length = 0;
        reportParam.errorCode = errorcode;
        reportParam.item = null;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        sendAdReport(reportParam);
    }

    /**
     * errorCode is left unset (null) and is_finish is passed through. When item is null,
     * googleUnitId becomes the reported ad id.
     */
    public static void excitationEvent(Context context,GetAdListItem item,int unitid, String source,String googleUnitId,int is_finish){
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = EXCITATIONEVENT;
        reportParam.show_length = 0;
        reportParam.item = item;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        reportParam.googleUnitId = googleUnitId;
        reportParam.is_finish = is_finish;
        sendAdReport(reportParam);
    }

    /**
     * Reports ADPAGEREQ with the source chosen by Contrl.isShowAdmob for the unit, and no item or
     * uuid.
     */
    public static void adActivityStartReport(Context context,final int unitid){
        boolean isadmob =  Contrl.isShowAdmob(context,unitid);
        String source = SELFSOURCE;
        if(isadmob){
            source = GOOGLESOURCE;
        }
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADPAGEREQ;
        reportParam.show_length = 0;
        reportParam.errorCode = "0";
        reportParam.item = null;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        sendAdReport(reportParam);
    }

    /**
     * Same as adActivityStartReport but tagged ADINTERRUPTREQ; like it, the report still needs a
     * config entry or splash cache for the unit or it is dropped.
     */
    public static void adInterruptReq(Context context, int unitid) {
        boolean isadmob = Contrl.isShowAdmob(context, unitid);
        String source = SELFSOURCE;
        if (isadmob) {
            source = GOOGLESOURCE;
        }
        ReportParam reportParam = new ReportParam();
        reportParam.context = context;
        reportParam.unitid = unitid;
        reportParam.source = source;
        reportParam.event = ADINTERRUPTREQ;
        reportParam.show_length = 0;
        reportParam.errorCode = "0";
        reportParam.item = null;
        reportParam.uuid = null;
        reportParam.adPaid = null;
        sendAdReport(reportParam);
    }

}
