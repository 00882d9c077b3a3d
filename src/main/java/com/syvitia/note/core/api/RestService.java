/*
 * Declares the Retrofit endpoints of the note service as RxJava 1 Observables, and a Retrofit
 * instance turns each method into an HTTP call sent only when its Observable is subscribed. Every
 * method except the single GET posts a header map plus a TreeMap body and expects a BaseModel
 * wrapper around a typed payload. Because the body is a TreeMap, its keys iterate in sorted order,
 * so the serialized body has a stable key order regardless of insertion order. The GET method
 * instead takes a complete URL from its caller.
 */
package com.syvitia.note.core.api;

import com.syvitia.note.core.httprequest.model.BaseModel;
import com.syvitia.note.core.module.account.model.InitInfo;
import com.syvitia.note.core.module.account.model.LoginInfo;
import com.syvitia.note.core.module.account.model.LoginOut;
import com.syvitia.note.core.module.account.model.UserInfoRs;
import com.syvitia.note.core.module.account.model.VerifyCodeInfo;
import com.syvitia.note.core.module.note.model.AdConfigRs;
import com.syvitia.note.core.module.note.model.AdTaskRs;
import com.syvitia.note.core.module.note.model.BannerInfoRs;
import com.syvitia.note.core.module.note.model.BaseInfoRs;
import com.syvitia.note.core.module.note.model.ClasslfyOperRs;
import com.syvitia.note.core.module.note.model.ClasslfyRs;
import com.syvitia.note.core.module.note.model.LetterUnlockRs;
import com.syvitia.note.core.module.note.model.NoteGuideInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteLetterRs;
import com.syvitia.note.core.module.note.model.NoteSortInfoRs;
import com.syvitia.note.core.module.note.model.NoteSortResult;
import com.syvitia.note.core.module.note.model.PayConfirmRs;
import com.syvitia.note.core.module.note.model.PayItemRs;
import com.syvitia.note.core.module.note.model.ShareNoteRs;
import com.syvitia.note.core.module.note.model.WallPaperRs;
import com.syvitia.note.core.module.note.model.WallPaperUnlockRs;
import com.syvitia.note.core.module.system.model.UpdateInfo;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * @description restFull api 请求接口列表
 */
public interface RestService {

    /**
     * Paths that begin with a slash are resolved from the host root of the base URL, so any path
     * segment in the base URL is dropped for these calls.
     */
    @POST("/enter/init")
    Observable<BaseModel<InitInfo>> init(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/login")
    Observable<BaseModel<LoginInfo>> login(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/info")
    Observable<BaseModel<UserInfoRs>> getUserInfoWeb(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Unlike the other paths this one has no leading slash, so Retrofit appends it to the base
     * URL's own path rather than the host root; both resolve the same only when the base URL has
     * no path.
     */
    @POST("user/thirdLogin")
    Observable<BaseModel<LoginInfo>> loginThird(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/sendCode")
    Observable<BaseModel<VerifyCodeInfo>> sendVerificationCode(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/resetPassword")
    Observable<BaseModel<BaseInfoRs>> resetpwd(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Posts to the same register path as regist below but types the response data as a String
     * instead of LoginInfo, so the two differ only in how the payload is parsed.
     */
    @POST("/user/register")
    Observable<BaseModel<String>> test(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/register")
    Observable<BaseModel<LoginInfo>> regist(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/logout")
    Observable<BaseModel<LoginOut>> loginout(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/user/fcmToken")
    Observable<BaseModel<BaseInfoRs>> sendFcmToken(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @GET
    Observable<Object> checkGoogleServerPing(@Url String url);
    /**
     * The service's own ping uses the usual header and body pair and the BaseModel wrapper, in
     * contrast to the raw GET check above.
     */
    @POST("/enter/ping")
    Observable<BaseModel<BaseInfoRs>> checkServerPing(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * The response data is typed Object, so callers get whatever the converter produces for the
     * payload, with no dedicated model.
     */
    @POST("/file/delete")
    Observable<BaseModel<Object>> reportDelFile(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/sys/feedback")
    Observable<BaseModel<BaseInfoRs>> reportFeedback(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/sys/completetask")
    Observable<BaseModel<BaseInfoRs>> reportAdReward(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    //=========Note==========

    @POST("/note/list")
    Observable<BaseModel<NoteInfoRs>> getNoteInfoList(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Shares the NoteInfoRs result type with the main note list, so both lists are parsed by the
     * same model.
     */
    @POST("/note/history/list")
    Observable<BaseModel<NoteInfoRs>> getHistoryNotes(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/sort")
    Observable<BaseModel<NoteSortInfoRs>> noteSort(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * The two sort calls return different models: noteSort yields NoteSortInfoRs while this upload
     * yields NoteSortResult.
     */
    @POST("/note/upsort")
    Observable<BaseModel<NoteSortResult>> uploadSort(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Editing and first submission both return NoteInfoRs and take the same parameters; only the
     * path tells the server which operation is meant.
     */
    @POST("/note/update")
    Observable<BaseModel<NoteInfoRs>> noteEditSubmit(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/submit")
    Observable<BaseModel<NoteInfoRs>> noteSubmit(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/categoryList")
    Observable<BaseModel<ClasslfyRs>> getClasslfyList(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/categoryOperate")
    Observable<BaseModel<ClasslfyOperRs>> operClasslfyInfo(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/setCategory")
    Observable<BaseModel<BaseInfoRs>> setClasslfy(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Generating and cancelling a share both return ShareNoteRs.
     */
    @POST("/note/share/generate")
    Observable<BaseModel<ShareNoteRs>> shareNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/share/cancel")
    Observable<BaseModel<ShareNoteRs>> shareNoteCancel(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * Delete, history delete and realDelete are three separate paths with the same BaseInfoRs
     * result.
     */
    @POST("/note/delete")
    Observable<BaseModel<BaseInfoRs>> delNoteInfo(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/history/delete")
    Observable<BaseModel<BaseInfoRs>> delHistoryNotes(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/top")
    Observable<BaseModel<BaseInfoRs>> clickTopNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/sys/guide")
    Observable<BaseModel<NoteGuideInfoRs>> getNoteInfoGuide(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    /**
     * This path carries the /v1 prefix while the other note paths do not; with the leading slash,
     * /v1 follows the host root directly.
     */
    @POST("/v1/note/recover")
    Observable<BaseModel<BaseInfoRs>> recoverNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/setFlag")
    Observable<BaseModel<BaseInfoRs>> setNoteFlag(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/note/realDelete")
    Observable<BaseModel<BaseInfoRs>> realDeleteNote(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/version")
    Observable<BaseModel<UpdateInfo>> updateVersion(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    /**
     * Listing pay items and checking a purchase are separate calls; the check returns
     * PayConfirmRs.
     */
    @POST("/pay/item")
    Observable<BaseModel<PayItemRs>> getPayItems(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/pay/check")
    Observable<BaseModel<PayConfirmRs>> confirmPayItem(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/banner")
    Observable<BaseModel<BannerInfoRs>> getBanner(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    /**
     * The wallpaper and both unlock calls live under /v1/sys, while getLetters at the end uses
     * /sys/letter without the prefix.
     */
    @POST("/v1/sys/wallpaper")
    Observable<BaseModel<WallPaperRs>> getWallPapers(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/v1/sys/unlockWallpaper")
    Observable<BaseModel<WallPaperUnlockRs>> unlockWallPaper(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/v1/sys/unlockLetter")
    Observable<BaseModel<LetterUnlockRs>> unlockLetter(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
    @POST("/v1/note/updateConfig")
    Observable<BaseModel<BaseInfoRs>> updateConfig(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    /**
     * Returns AdConfigRs from the app config path, separate from the ad task list below.
     */
    @POST("/sys/appconfig")
    Observable<BaseModel<AdConfigRs>> getAdConfig(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    @POST("/sys/adtask")
    Observable<BaseModel<AdTaskRs>> getAdTask(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);

    /**
     * Fetches letters without the /v1 prefix that unlockLetter uses, so the two letter calls
     * resolve under different path roots.
     */
    @POST("/sys/letter")
    Observable<BaseModel<NoteLetterRs>> getLetters(@HeaderMap Map<String, Object> head, @Body TreeMap<String, Object> body);
}
