/*
 * Keeps a cache of loaded ads keyed by unit id, with load and show entry points for banner,
 * interstitial, native and rewarded ads, plus splash display. A load call reuses the cached
 * ShowAdView when it is of the right type and is still loading or already loaded. Otherwise it
 * builds a new view, starts its load, and records the view with its start time. Most show calls
 * take the view out of adLoadMap and adLoadingTimeMap, show it and call IGGAds.doPreload. Shown
 * native ads stay in adRecycleMap until destroyUsedNativeAd or clearCacheByUnitid destroys them.
 * The load methods are synchronized on the instance; the show, query and clear methods are not.
 */
package com.syvitia.android.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.mode.IGoogleAdmob;
import com.syvitia.android.ad.mode.SplashTheme;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.AdSelfSplashView;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.ad.view.show.ShowAdView;
import com.syvitia.android.ad.view.show.ShowAdViewBanner;
import com.syvitia.android.ad.view.show.ShowAdViewInterstitial;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.ad.view.show.ShowAdViewReward;
import com.syvitia.android.ad.view.show.ShowAdViewSplash;

import java.util.ArrayList;

public class AdUtils {

    private static volatile AdUtils instance;
    /**
     * A load that still reports loading after 20000 ms counts as failed, so the next load call
     * starts a fresh one. For example, a load started at t is still loading at t+5000, but from
     * t+20001 isLoading returns false.
     */
    private final long ExpirationTime = 20000;
    private boolean isMute = false;

    /**
     * Start time of the latest load for each unit id. Each init method writes it together with
     * adLoadMap, and only isLoading reads it.
     */
    private SparseArray<Long> adLoadingTimeMap;
    /**
     * The current ad view for each unit id, either loading or loaded and not yet taken by a show
     * call.
     */
    private SparseArray<ShowAdView> adLoadMap;
	/**
	 * Native ads already handed out for display, kept per unit id so they can be destroyed later.
	 */
	private SparseArray<ArrayList<UnifiedNativeAd>> adRecycleMap;

    /**
     * The constructor is public, so instances with their own separate maps can exist beside the
     * one getInstance returns.
     */
    public AdUtils() {
        adLoadingTimeMap = new SparseArray<>();
        adLoadMap = new SparseArray<>();
		adRecycleMap = new SparseArray<>();
    }

    /**
     * Double-checked lazy creation; instance is volatile.
     */
    public static AdUtils getInstance(){
        if(instance==null){
            synchronized (AdUtils.class) {
                if (instance == null) {
                    instance = new AdUtils();
                }
            }
        }
        return instance;
    }

	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean mute) {
		isMute = mute;
	}

    /**
     * The view is cached only if construction and loadBanner did not throw. On AdInitException the
     * previous entry stays, and the callback gets type 1, the value of Contrl.TYPE_BANNER, with
     * the exception's error code.
     */
    private void initBannerAd(Context context, AdSize adSize, int unitid, String g_id, String g_position, IGoogleAdmob iGoogleAdmob){
        try {	
        
            ShowAdViewBanner showAdViewBanner = new ShowAdViewBanner(context,unitid,iGoogleAdmob);
            showAdViewBanner.game_id = g_id;
            showAdViewBanner.game_ad_position = g_position;
            showAdViewBanner.loadBanner(adSize);
            adLoadMap.put(unitid,showAdViewBanner);
            adLoadingTimeMap.put(unitid,System.currentTimeMillis());

        } catch (AdInitException e) {
            e.printStackTrace();
            if(iGoogleAdmob != null){
                iGoogleAdmob.initAdFail(1,unitid,e.errorCode);
            }
        }
    }

    /**
     * Same as the full overload, with null game id and game position.
     */
    public synchronized void loadBannerAd(Context context,  AdSize adSize , int unitid, IGoogleAdmob iGoogleAdmob){
        loadBannerAd(context, adSize , unitid, null, null, iGoogleAdmob);
    }

    /**
     * An existing banner for this unit first receives the new callback. If it is loaded or still
     * within its 20 s loading window, no new load starts, and loadAdSuccess fires at once only
     * when it is already loaded. Otherwise a fresh banner replaces the entry, including when the
     * cached view is of another ad type.
     */
    public synchronized void loadBannerAd(Context context,  AdSize adSize , int unitid, String g_id, String g_position, IGoogleAdmob iGoogleAdmob){
        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView instanceof  ShowAdViewBanner) {
            showAdView.setiGoogleAdmob(iGoogleAdmob);
            if(!isLoadFail(showAdView,unitid)){
                if(isLoadedAd(unitid)){
                    if(iGoogleAdmob != null){
                        iGoogleAdmob.loadAdSuccess(1,unitid);
                    }
                }
                return;
            }
        }
        initBannerAd(context,adSize,unitid,g_id,g_position, iGoogleAdmob);
    }

    public boolean showBannerAd(ViewGroup viewGroup, int unitid, String position){
        return showBannerAd(viewGroup, unitid, position,null,null);
    }

    /**
     * The entry is removed before its type is checked, so a non-banner view cached under this id
     * is dropped and false is returned. The game fields passed here overwrite those set at load
     * time.
     */
    public boolean showBannerAd(ViewGroup viewGroup, int unitid, String p_id, String g_id, String g_position){
        ShowAdView showAdView = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if(showAdView instanceof ShowAdViewBanner) {
            showAdView.app_ad_position = p_id;
            showAdView.game_id = g_id;
            showAdView.game_ad_position = g_position;
            ((ShowAdViewBanner) showAdView).showBanner(viewGroup);
            // Showing a banner starts the next preload from the container's context.
            IGGAds.doPreload(viewGroup.getContext());
            return  true;
        }
        return false;
    }

    /**
     * Reports the view's own loading flag without the 20 s expiry that isLoading applies.
     */
    public boolean isAdLoading(int unitid){
        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView == null){
            return false;
        }

        return showAdView.isAdLoading();
    }

    public boolean isLoadedAd(int unitid){

        ShowAdView showAdView = adLoadMap.get(unitid);
        return showAdView != null && showAdView.isLoaded();

    }

    /**
     *
     * @param unitId unitId
     * @return true 包含从来没有加载过也包含加载过失败的
     */
    public boolean isAdLoadedFail(int unitId){

        ShowAdView showAdView = adLoadMap.get(unitId);
        if(showAdView == null){
            return true;
        }

        // A cached view counts as failed when it is neither loaded nor inside its 20 s loading
        // window.
        return isLoadFail(showAdView,unitId);
    }

    /**
     * True only when both checks fail. For example, a view that started 5 s ago and is still
     * loading is not failed; at 25 s it is, unless it has loaded by then.
     */
    private boolean isLoadFail(ShowAdView showAdView,int unitId){
        return !isLoading(showAdView,unitId) && !showAdView.isLoaded();
    }

    /**
     * Unboxes the stored start time, so it relies on the init method having recorded one for this
     * unit whenever the view reports loading.
     */
    private boolean isLoading(ShowAdView showAdView,int unitId){
        if(showAdView.isAdLoading()){
            long loadingTime = 	adLoadingTimeMap.get(unitId);
            if(System.currentTimeMillis()-loadingTime > ExpirationTime){
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Looks at the cached view without removing it, unlike the show methods.
     */
    public ShowAdView getShowAdView(int unitid){
        return adLoadMap.get(unitid);
    }

    /**
     * Here the load starts before the game fields are set. On failure the callback gets type 2
     * (Contrl.TYPE_INTER), and a TagException carrying the message goes to ADIGGAgent.
     */
    private void initInterstitialAd(Context context, int unitid, String g_id, String g_position, IGoogleAdmob iGoogleAdmob ) {
        try {

            ShowAdViewInterstitial showAdViewInterstitial = new ShowAdViewInterstitial(context,unitid,iGoogleAdmob);
            showAdViewInterstitial.loadInterstitialAd();
            showAdViewInterstitial.game_id = g_id;
            showAdViewInterstitial.game_ad_position = g_position;
            adLoadMap.put(unitid,showAdViewInterstitial);
            adLoadingTimeMap.put(unitid,System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if(iGoogleAdmob != null){
                iGoogleAdmob.initAdFail(2,unitid,e.errorCode);
            }
            TagException tagException = new TagException();
            tagException.requestBody=e.getMessage();
            ADIGGAgent.getIGGAgent().onEvent(tagException);
        }
    }

    public synchronized void loadInterstitialAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob){
        loadInterstitialAd(context, unitid, null, null, iGoogleAdmob);
    }

    /**
     * Same reuse rule as loadBannerAd, with type 2 passed to loadAdSuccess.
     */
    public synchronized void loadInterstitialAd(Context context, int unitid, String g_id, String g_position, IGoogleAdmob iGoogleAdmob){
        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView instanceof  ShowAdViewInterstitial) {
            showAdView.setiGoogleAdmob(iGoogleAdmob);
            if(!isLoadFail(showAdView,unitid)){
                if(isLoadedAd(unitid)){
                    if(iGoogleAdmob != null){
                        iGoogleAdmob.loadAdSuccess(2,unitid);
                    }
                }
                return;
            }
        }
        initInterstitialAd(context,unitid,g_id,g_position, iGoogleAdmob);
    }

    public boolean showInterstitialAd(int unitid, String position){
        return showInterstitialAd(unitid, position, null, null);
    }

    /**
     * The entry leaves the cache only when showInterstitialAd reports that it showed, so a refused
     * show can be retried later. The method returns true whenever an interstitial was cached,
     * whether or not it showed.
     */
    public boolean showInterstitialAd(int unitId, String p_id, String g_id, String g_position){
        ShowAdView showAdView = adLoadMap.get(unitId);
        if(showAdView instanceof  ShowAdViewInterstitial){
            showAdView.app_ad_position = p_id;
            showAdView.game_id = g_id;
            showAdView.game_ad_position = g_position;
            if(((ShowAdViewInterstitial)showAdView).showInterstitialAd()){
                adLoadMap.remove(unitId);
                adLoadingTimeMap.remove(unitId);
                IGGAds.doPreload(showAdView.getContext());
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts any cached view type and returns whatever showSelfAdActivity builds. It returns null
     * when nothing is cached, and the entry is cleared in either case.
     */
    public BaseView showAdByAdActivity(Activity activity, int unitId, String p_id, String g_id, String g_position){
        ShowAdView showAdView = adLoadMap.get(unitId);
        adLoadMap.remove(unitId);
        adLoadingTimeMap.remove(unitId);
        if(showAdView != null){
            showAdView.app_ad_position = p_id;
            showAdView.game_id = g_id;
            showAdView.game_ad_position = g_position;
            BaseView baseView = showAdView.showSelfAdActivity(activity);
            IGGAds.doPreload(showAdView.getContext());
            return baseView;
        }
        return null;
    }



    /**
     * Issues the splash list request and the start report, then reads the splash from
     * Contrl.getSplashCache. When no cached splash is in its time window, initAdFail gets type 3
     * and -10005 and false is returned, so iGoogleAdmob must not be null. The new splash view is
     * cached under the unit id before it is shown.
     */
    public boolean showSplash(Activity activity,int unitid,SplashTheme splashTheme, IGoogleAdmob iGoogleAdmob){

        ServerApi.getSplashlistRespones(activity.getApplicationContext(),unitid);
        ServerApi.adActivityStartReport(activity.getApplicationContext(),unitid);

        GetAdListItem splash = Contrl.getSplashCache(activity.getApplicationContext());
        if(splash == null){
            iGoogleAdmob.initAdFail(3,unitid,-10005);
            return false;
        }

        ShowAdViewSplash showAdViewSplash = new ShowAdViewSplash(activity, unitid,iGoogleAdmob);
        splash.setSplashTheme(splashTheme);
        showAdViewSplash.loadHandleSelf(splash);
        adLoadMap.put(unitid,showAdViewSplash);
        showAdViewSplash.showAdActivity();
        return true;
    }

    /**
     * 展示自渲染splash广告
     * @param iGoogleAdmob 回调接口实例
     */
    public boolean showSplashView(Activity activity,int unitid, SplashTheme theme, IGoogleAdmob iGoogleAdmob){

        ServerApi.getSplashlistRespones(activity.getApplicationContext(),unitid);
        ServerApi.adActivityStartReport(activity.getApplicationContext(),unitid);

        GetAdListItem getAdListItem = Contrl.getSplashCache(activity.getApplicationContext());
        if(getAdListItem == null){
            iGoogleAdmob.initAdFail(3,unitid,-10005);
            return false;
        }
        getAdListItem.setSplashTheme(theme);
        AdSelfSplashView adSelfSplashView = new AdSelfSplashView(activity,getAdListItem,iGoogleAdmob);
        adSelfSplashView.unitid = unitid;
        adSelfSplashView.initAdSelfSplash(unitid,activity);
        if(iGoogleAdmob!=null){
            iGoogleAdmob.onShowAd(3,unitid);
        }
        return true;
    }

    /**
     * 判断下一个展示的splash是否已经缓存完毕
     * @param context ApplicationContext
     */
    public boolean isSplashCache(Context context){
        GetAdListItem splash = Contrl.getSplashCache(context);
        if(splash==null){
            return false;
        }
        String videoUrl = splash.getVideoUrl();
        if(TextUtils.isEmpty(videoUrl))
            return true;
        else {
            return MediaPreloadUtils.isCached(context, videoUrl);
        }
    }

    /**
     * On failure the callback gets type 3 (Contrl.TYPE_NATIVE), and a TagException carrying the
     * message goes to ADIGGAgent.
     */
    private void initNativeAd(Context context, int size, int unitid, NativeAdOptions native_ad_options, IGoogleAdmob iGoogleAdmob){
        try {
            ShowAdViewNative showAdViewNative = new ShowAdViewNative(context,unitid,iGoogleAdmob);
            showAdViewNative.loadNativeAd(size,native_ad_options);
            adLoadMap.put(unitid,showAdViewNative);
            adLoadingTimeMap.put(unitid,System.currentTimeMillis());
        } catch (AdInitException e) {
            e.printStackTrace();
            if(iGoogleAdmob != null){
                iGoogleAdmob.initAdFail(3,unitid,e.errorCode);
            }
            TagException tagException = new TagException();
            tagException.requestBody=e.getMessage();
            ADIGGAgent.getIGGAgent().onEvent(tagException);
        }
    }

    /**
     * A new load uses ShowAdViewNative.TYPE_SMALL and no options. A cached native view is reused
     * whatever size it was loaded with.
     */
    public synchronized void loadNativeAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob){
        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView instanceof  ShowAdViewNative) {
            showAdView.setiGoogleAdmob(iGoogleAdmob);
            if(!isLoadFail(showAdView,unitid)){
                if(isLoadedAd(unitid)){
                    if(iGoogleAdmob != null){
                        iGoogleAdmob.loadAdSuccess(3,unitid);
                    }
                }
                return;
            }
        }

        initNativeAd(context, ShowAdViewNative.TYPE_SMALL, unitid, null, iGoogleAdmob);
    }

    /**
     * Same reuse rule as the shorter overload; size and options matter only when a new load
     * starts.
     */
    public synchronized void loadNativeAd(Context context, int unitid,int size, NativeAdOptions native_ad_options,  IGoogleAdmob iGoogleAdmob){

        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView instanceof  ShowAdViewNative) {
            showAdView.setiGoogleAdmob(iGoogleAdmob);
            if(!isLoadFail(showAdView,unitid)){
                if(isLoadedAd(unitid)){
                    if(iGoogleAdmob != null){
                        iGoogleAdmob.loadAdSuccess(3,unitid);
                    }
                }
                return;
            }
        }

        initNativeAd(context, size, unitid, native_ad_options, iGoogleAdmob);
    }

    /**
     * After showing, the native ad object moves to adRecycleMap and stays alive until
     * destroyUsedNativeAd runs. Only app_ad_position is set here, so the game fields keep their
     * load-time values.
     */
    public boolean showNativeAd(ViewGroup parentView,int unitid , int size, int width, int height, String position) {
        ShowAdView showAdView = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
		if(showAdView instanceof ShowAdViewNative){
            showAdView.app_ad_position = position;
            ShowAdViewNative showAdViewNative = (ShowAdViewNative) showAdView;
            showAdViewNative.showNativeAd(parentView, size, width, height);
			cacheNativeAd(unitid, showAdViewNative);
            IGGAds.doPreload(showAdView.getContext());
            return true;
        }
        return false;
	}

	/**
	 * 展示自定义模板原生广告
	 *
	 * @param parentView
	 * @param unitid 原生广告cpid
	 * @param size
	 * @param width 广告宽度
	 * @param height 广告高度
	 * @param layoutId 布局文件资源id
	 * @param position 广告位标记
	 * @return true 如果指定unitId的广告缓存中已存在，反之返回false
	 */
	public boolean showNativeAdCustomLayout(ViewGroup parentView,int unitid , int size, int width, int height, int layoutId, String position) {
		// Unlike showNativeAd, position is passed to the view's own method instead of being set on
		// the cached view.
		ShowAdView showAdView = adLoadMap.get(unitid);
		adLoadMap.remove(unitid);
		adLoadingTimeMap.remove(unitid);
		if(showAdView instanceof ShowAdViewNative){
			ShowAdViewNative showAdViewNative = (ShowAdViewNative) showAdView;
			showAdViewNative.showNativeAdCustomTemplateView(parentView, size, width, height, layoutId, position);
			cacheNativeAd(unitid, showAdViewNative);
			IGGAds.doPreload(showAdView.getContext());
			return true;
		}
		return false;
	}

	/**
	 * 将当前广告放入缓存中
	 */
	private void cacheNativeAd(int unitId, ShowAdViewNative showAdViewNative) {
		// Creates the list for a unit on first use; a view whose unifiedNativeAd is null adds
		// nothing.
		UnifiedNativeAd unifiedNativeAd = showAdViewNative.unifiedNativeAd;
		if (unifiedNativeAd != null) {
			ArrayList<UnifiedNativeAd> nativeAds = adRecycleMap.get(unitId);
			if (nativeAds == null) {
				nativeAds = new ArrayList<>();
				adRecycleMap.put(unitId, nativeAds);
			}
			nativeAds.add(unifiedNativeAd);
		}
	}


	/**
	 * On failure the callback gets type 4 (Contrl.TYPE_REWARD), and a TagException carrying the
	 * message goes to ADIGGAgent.
	 */
	private void initRewardAd(Context context, int unitid, String g_id, String g_position, IGoogleAdmob iGoogleAdmob){

        try {	
        
            ShowAdViewReward showAdViewReward = new ShowAdViewReward(context,unitid,iGoogleAdmob);
            showAdViewReward.game_id = g_id;
            showAdViewReward.game_ad_position = g_position;
            showAdViewReward.loadRewardedAd();
            adLoadMap.put(unitid,showAdViewReward);
            adLoadingTimeMap.put(unitid,System.currentTimeMillis());

        } catch (AdInitException e) {
            e.printStackTrace();
            iGoogleAdmob.initAdFail(4, unitid, e.errorCode);
            TagException tagException = new TagException();
            tagException.requestBody=e.getMessage();
            ADIGGAgent.getIGGAgent().onEvent(tagException);
        }
    }

    public synchronized void loadRewardAd(Context context, int unitid, IGoogleAdmob iGoogleAdmob){
        loadRewardAd(context, unitid, null, null, iGoogleAdmob);
    }

    /**
     * Same reuse rule as loadBannerAd, with type 4 passed to loadAdSuccess.
     */
    public synchronized void loadRewardAd(Context context, int unitid, String g_id, String g_position, IGoogleAdmob iGoogleAdmob){
        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView instanceof  ShowAdViewReward) {
            showAdView.setiGoogleAdmob(iGoogleAdmob);
            if(!isLoadFail(showAdView,unitid)){
                if(isLoadedAd(unitid)){
                    if(iGoogleAdmob != null){
                        iGoogleAdmob.loadAdSuccess(4,unitid);
                    }
                }
                return;
            }
        }
        initRewardAd(context,unitid,g_id,g_position,iGoogleAdmob);
    }


    public boolean showRewardAd(Activity activity, ViewGroup viewGroup, int unitid, String position){
        return showRewardAd(activity, viewGroup, unitid, position, null, null );
    }



    /**
     * The entry is cleared before the type check, so a wrong type or a missing entry returns false
     * and leaves nothing cached for the unit.
     */
    public boolean showRewardAd(Activity activity, ViewGroup viewGroup, int unitid, String p_id, String g_id, String g_position){
        ShowAdView showAdView = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
        adLoadingTimeMap.remove(unitid);
        if(showAdView instanceof ShowAdViewReward) {
            showAdView.app_ad_position = p_id;
            showAdView.game_id = g_id;
            showAdView.game_ad_position = g_position;
            ((ShowAdViewReward) showAdView).showRewardedAd(activity, viewGroup);
            IGGAds.doPreload(showAdView.getContext());
            return true;
        }
        return false;
    }


    /**
     * A missing entry gives false; otherwise the result depends only on getLoadedChannel returning
     * 2.
     */
    public boolean isAdmobChannel(int unitid){
        ShowAdView showAdView = adLoadMap.get(unitid);
        if(showAdView == null){
            return false;
        }
        return showAdView.getLoadedChannel() == 2;
    }

    /**
     * Hands the cached native view to the caller for its own rendering and records its ad in
     * adRecycleMap so destroyUsedNativeAd can free it. When the unit holds another type or
     * nothing, it returns null but still clears the entry.
     */
    @Nullable
    public ShowAdViewNative popNativeAdAd(int  unitId) {

    	ShowAdView showAdView = adLoadMap.get(unitId);
    	adLoadMap.remove(unitId);
    	adLoadingTimeMap.remove(unitId);
    	if (showAdView instanceof ShowAdViewNative) {
    		ShowAdViewNative showAdViewNative = (ShowAdViewNative) showAdView;
    		cacheNativeAd(unitId, showAdViewNative);
    		IGGAds.doPreload(showAdView.getContext());
    		return showAdViewNative;
    	}

    	return null;

	}

	/**
	 * Only native views hold an ad that is destroyed here; views of other types are left as they
	 * are.
	 */
	private void destroyAd(ShowAdView showAdView) {
    	if (showAdView instanceof ShowAdViewNative) {
			UnifiedNativeAd unifiedNativeAd = ((ShowAdViewNative) showAdView).unifiedNativeAd;
			if (unifiedNativeAd != null) {
				unifiedNativeAd.destroy();
			}
		}
	}

	/**
	 * Destroys the pending native ad and every shown one for the unit. adLoadingTimeMap keeps its
	 * entry, and the next init overwrites it.
	 */
	public void clearCacheByUnitid(int unitid){

	    ShowAdView showAdView = adLoadMap.get(unitid);
        adLoadMap.remove(unitid);
		if (showAdView instanceof ShowAdViewNative) {
			destroyAd(showAdView);
			((ShowAdViewNative) showAdView).unifiedNativeAd = null;
		}

		destroyUsedNativeAd(unitid);
    }

	/**
	 * Empties the list but leaves it in the map, so ads shown later for the same unit are added to
	 * it again.
	 */
	public void destroyUsedNativeAd(int unitid) {

		ArrayList<UnifiedNativeAd> nativeAds = adRecycleMap.get(unitid);
		if (nativeAds != null) {
			for (UnifiedNativeAd unifiedNativeAd : nativeAds) {
				if (unifiedNativeAd != null) {
					unifiedNativeAd.destroy();
				}
			}
			nativeAds.clear();
		}
	}

}
