/*
 * Reads ad settings that SharedprefApi keeps in shared preferences and decodes them with Gson: the
 * per-type configuration map, the backup item lists per placement, the splash list and the ad
 * domain. The TYPE_ constants are the ad-type codes, and getConfigListItem looks configuration up
 * by their decimal text. getAdConfig starts a background refresh through ServerApi when nothing is
 * stored. getNextSortGoogleUnitID steps through a unit list ordered by its sort value.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.GetSplashAdList;
import com.syvitia.android.ad.mode.SelfConfigListItem;
import com.syvitia.android.ad.mode.SelfConfigListItemUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Contrl {

    /**
     * Ad type codes. getConfigListItem uses their decimal text as map keys; for example,
     * TYPE_NATIVE looks up "3".
     */
    public final static int TYPE_BANNER = 1;
    public final static int TYPE_INTER = 2;
    public final static int TYPE_NATIVE = 3;
    public final static int TYPE_REWARD = 4;

    /**
     * Parses the stored JSON on every call. When nothing is stored it returns null after starting
     * a thread that resets the last config time to 0 and requests fresh config, so the data
     * arrives only on a later call.
     */
    public static HashMap<String,SelfConfigListItem> getAdConfig(final Context context){

        String json = SharedprefApi.getAdConfig(context);
        if(TextUtils.isEmpty(json)){
            new Thread(()->{
                SharedprefApi.setLastConfigTime(context, 0);
                ServerApi.getAdConfigRespones(context);
            }).start();
            return null;
        }
        return new Gson().fromJson(json,new TypeToken<HashMap<String,SelfConfigListItem>>(){}.getType());
    }


    /**
     * Picks one stored item uniformly at random. It returns null when the stored list parses to
     * null or is empty.
     */
    public static GetAdListItem getBackupListConfig(Context context,String pid){

        String json = SharedprefApi.getBackupListConfig(context,pid);
        List<GetAdListItem> getAdListItems = new Gson().fromJson(json,new TypeToken<List<GetAdListItem>>(){}.getType());
        if (getAdListItems==null || getAdListItems.isEmpty())return null;
        Random random = new Random();
        int size = getAdListItems.size();
        return getAdListItems.get(random.nextInt(size));
    }

    /**
     * Returns the first item, in list order, whose window strictly contains the current time. For
     * example, with start 1000 and end 2000, time 1500 qualifies, but exactly 1000 or 2000 does
     * not.
     */
    public static GetAdListItem getSplashCache(Context context){
        String json = SharedprefApi.getAdSplashList(context);
        GetSplashAdList getSplashAdList = new Gson().fromJson(json,new TypeToken<GetSplashAdList>(){}.getType());
        if (getSplashAdList==null || getSplashAdList.getData() == null || getSplashAdList.getData().getAdList() == null || getSplashAdList.getData().getAdList().isEmpty())return null;
        List<GetAdListItem> getAdListItems =  getSplashAdList.getData().getAdList();
        for (GetAdListItem getAdListItem : getAdListItems) {
            if (System.currentTimeMillis() > getAdListItem.getEffective_start_time()
                    && System.currentTimeMillis()< getAdListItem.getEffective_end_time()){
                return getAdListItem;
            }
        }

        return null;
    }

    public static String getAdDomain(Context context){
        return SharedprefApi.getAdDomain(context);
    }

   /**
    * Returns null when no config is stored (which also starts a refresh), when it is empty, or
    * when it has no entry for this type.
    */
   public static SelfConfigListItem getConfigListItem(Context context, int unit_type){
       HashMap<String,SelfConfigListItem> mapData = getAdConfig(context);
       if(mapData == null || mapData.size() == 0){
           return null;

       }
       return  mapData.get(String.valueOf(unit_type));
   }

   /**
    * False when no config exists for the type; otherwise true for every priority except 1.
    */
   public static boolean  isShowAdmob(Context context,int unit_type){
        SelfConfigListItem selfConfigListItem = getConfigListItem(context,unit_type);
        if(selfConfigListItem == null){
            return false;
        }
        return selfConfigListItem.getPriority()!=1;
   }
    /**
     * 获取下一个顺序的Google的Unit ID
     */
    public static SelfConfigListItemUnit getNextSortGoogleUnitID(ArrayList<SelfConfigListItemUnit> array, SelfConfigListItemUnit mSelfConfigListItem){
        if (array == null || array.isEmpty())return null;
        Collections.sort(array, (SelfConfigListItemUnit o1, SelfConfigListItemUnit o2) -> o1.getSort() - o2.getSort());
        if (mSelfConfigListItem==null){
            return array.get(0);
        } else {
            if (array.size()==1)return null;
            int index = array.indexOf(mSelfConfigListItem) + 1 ;
            if ( index < array.size() && !array.get(index).getCode().equals( mSelfConfigListItem.getCode())) return array.get(index);
        }
        return null;
    }

}
