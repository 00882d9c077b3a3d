/*
 * Renders an already loaded AdMob unified native ad into a caller-supplied container and reports
 * its impressions. The constructor fixes the size and the container. When the view_native layout
 * is used, the color and style setters must be called before showNative, because that layout is
 * styled from them. showNative inflates the layout, picks the small or medium template and binds
 * the ad. It then reports one show at once and schedules further show reports from a stored delay
 * list.
 */
package com.syvitia.android.ad.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appsinnova.android.note.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.mode.GetAdListItem;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.syvitia.android.ad.view.nativetemplates.TemplateView;
import com.syvitia.android.ad.view.show.ShowAdViewNative;

import java.util.UUID;

public class AdNative {
    private static String TAG = "AdNative";
    /**
     * Compared against ShowAdViewNative.TYPE_SMALL; any other value selects the medium template.
     */
    private int adSize = 1;
    private ViewGroup parentLayout;
    public UnifiedNativeAd unifiedNativeAd;
    private int colorPrimaryId,textColorPrimaryId;
    private NativeTemplateStyle nativeTemplateStyle;

    public AdNative(int adSize, ViewGroup parentLayout, UnifiedNativeAd unifiedNativeAd) {
        this.adSize = adSize;
        this.parentLayout = parentLayout;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    public int getColorPrimaryId() {
        return colorPrimaryId;
    }

    public void setColorPrimaryId(int colorPrimaryId) {
        this.colorPrimaryId = colorPrimaryId;
    }

    public void setTextColorPrimaryId(int textColorPrimaryId) {
        this.textColorPrimaryId = textColorPrimaryId;
    }

    public void setNativeTemplateStyle(NativeTemplateStyle nativeTemplateStyle) {
        this.nativeTemplateStyle = nativeTemplateStyle;
    }

    public void showNative(int layoutId,UUID id,int adTimeType,String position,String app_ad_position) {
        // Same as the full overload with an icon round size of 0.
        showNative(layoutId,0,id,adTimeType,position,app_ad_position);
    }

    public void showNative(int layoutId,int iconRoundSize, UUID id,int adTimeType,String position,String app_ad_position) {
        // Clearing first keeps repeated calls from stacking several ad layouts in the container.
        parentLayout.removeAllViews();

        TemplateView adView=null;
        Bundle extras = unifiedNativeAd.getExtras();
        if (extras.containsKey("social_context")) {
            extras.get("social_context");
        }

        // With a non-null root the inflated layout is attached to parentLayout and the root is
        // returned, so both templates are looked up inside the container; the layout must contain
        // my_template_small and my_template_medium.
        View view = View.inflate(parentLayout.getContext(), layoutId, parentLayout);
        TemplateView template = view.findViewById(R.id.my_template_small);
        TemplateView template1 = view.findViewById(R.id.my_template_medium);
        if (adSize == ShowAdViewNative.TYPE_SMALL) {
            template.setVisibility(View.VISIBLE);
            template1.setVisibility(View.GONE);
            adView = template;
        } else {
            template.setVisibility(View.GONE);
            template1.setVisibility(View.VISIBLE);
            adView = template1;
        }
        // Only the view_native layout is restyled; other layouts keep their own template styling.
        // An explicit nativeTemplateStyle wins. Otherwise the colors come from colorPrimaryId and
        // textColorPrimaryId, which must be valid color resources or getColor throws.
        if (R.layout.view_native == layoutId){
            ColorDrawable cd = new ColorDrawable(parentLayout.getResources().getColor(colorPrimaryId));
            cd.mutate();
            int textColor = parentLayout.getResources().getColor(textColorPrimaryId);
            if (nativeTemplateStyle != null){
                adView.setStyles(nativeTemplateStyle);
            }else {
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().withMainBackgroundColor(cd)
                        .withPrimaryTextBackgroundColor(cd)
                        .withSecondaryTextBackgroundColor(cd)
                        .withTertiaryTextBackgroundColor(cd)
                        .withPrimaryTextTypefaceColor(textColor)
                        .withSecondaryTextTypefaceColor(textColor)
                        .withTertiaryTextTypefaceColor(textColor)
                        .build();
                adView.setStyles(styles);
            }
        }

        adView.setIconRoundSize(iconRoundSize);
        adView.setNativeAd(unifiedNativeAd);

        final GetAdListItem item = new GetAdListItem();
        item.setPoster_id(position);
        item.setApp_ad_position(app_ad_position);
        // The first report is sent straight away with a delay value of 0.
        ServerApi.adShow(parentLayout.getContext(), adTimeType, ServerApi.GOOGLESOURCE, 0,item,id);
        final TemplateView finalAdView = adView;
        // Report the show again after each configured delay while the ad is still attached
        for (Integer integer : SharedprefApi.getReportShowadRule(parentLayout.getContext())) {
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                                // Each delayed report carries its delay in milliseconds. With a
                                // rule list of 1000 and 5000, reports go out at 0, 1000 and 5000
                                // ms, skipping any whose ad view has been detached or whose device
                                // is below KitKat.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && finalAdView.isAttachedToWindow()) {
                                    ServerApi.adShow(parentLayout.getContext(), adTimeType, ServerApi.GOOGLESOURCE, integer,item,id);
                                }
                            },
                            integer);
        }
    }
}
