/*
 * Inflates a native ad layout into this frame. setNativeAd then binds a Google unified native ad's
 * headline, secondary line, body, icon and call to action to that layout and registers those views
 * with its UnifiedNativeAdView. Colours come from a NativeTemplateStyle and are applied each time
 * setStyles is called. setIconRoundSize only affects icons bound by a later setNativeAd.
 */
package com.syvitia.android.ad.view.nativetemplates;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.syvitia.imageshow.transform.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows an AdMob unified native ad in a template layout (small or medium, chosen by the
 * gnt_template_type attribute): headline, body or store/advertiser line, icon and call to
 * action, in the colours of a NativeTemplateStyle.
 */
public class TemplateView extends FrameLayout {

    /**
     * Layout resource id read from gnt_template_type; it is ad_template_medium when the attribute
     * is absent.
     */
    private int templateType;
    /**
     * Corner radius passed to GlideRoundTransform; 0 or less shows the icon drawable unrounded.
     */
    private int iconRoundSize = 0;
    private NativeTemplateStyle styles;
    private UnifiedNativeAdView nativeAdView;
    private TextView primaryView;
    private TextView secondaryView;
    /**
     * May be null, because the code allows for a layout that has no tertiary view.
     */
    private TextView tertiaryView;
    private ImageView iconView;
    private Button callToActionView;
    private View background;

    public TemplateView(Context context) {
        super(context);
        initView(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * All three constructors end here. With null attrs, as in code-only construction, the default
     * medium layout is used.
     */
    private void initView(Context context, AttributeSet attrs) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TemplateView, 0, 0);
        try {
            templateType = attributes.getResourceId(R.styleable.TemplateView_gnt_template_type, R.layout.ad_template_medium);
        } finally {
            // Recycled in finally so the TypedArray is returned even if reading the attribute
            // throws.
            attributes.recycle();
        }
        // Inflating with this as root attaches the layout as a child, so the findViewById calls
        // below can find its views.
        LayoutInflater.from(context).inflate(templateType, this);
        nativeAdView = findViewById(R.id.native_ad_view);
        primaryView = findViewById(R.id.primary);
        secondaryView = findViewById(R.id.secondary);
        tertiaryView = findViewById(R.id.tertiary);
        iconView = findViewById(R.id.icon);
        callToActionView = findViewById(R.id.cta);
        background = findViewById(R.id.background);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    public void setIconRoundSize(int iconRoundSize) {
        this.iconRoundSize = iconRoundSize;
    }

    /**
     * Skips the background and any text line whose style value is unset. The tertiary line is
     * styled only when the layout has one.
     */
    private void applyStyles() {
        if (styles == null || nativeAdView == null) {
            return;
        }
        if (styles.getMainBackgroundColor() != null) {
            background.setBackground(styles.getMainBackgroundColor());
        }
        if (styles.getPrimaryTextBackgroundColor() != null) {
            primaryView.setBackground(styles.getPrimaryTextBackgroundColor());
        }
        if (styles.getSecondaryTextBackgroundColor() != null) {
            secondaryView.setBackground(styles.getSecondaryTextBackgroundColor());
        }
        if (styles.getTertiaryTextBackgroundColor() != null && tertiaryView != null) {
            tertiaryView.setBackground(styles.getTertiaryTextBackgroundColor());
        }
        if (styles.getPrimaryTextTypefaceColor() != 0) {
            primaryView.setTextColor(styles.getPrimaryTextTypefaceColor());
        }
        if (styles.getSecondaryTextTypefaceColor() != 0) {
            secondaryView.setTextColor(styles.getSecondaryTextTypefaceColor());
        }
        if (styles.getTertiaryTextTypefaceColor() != 0 && tertiaryView != null) {
            tertiaryView.setTextColor(styles.getTertiaryTextTypefaceColor());
        }
        // Redraws and relays out so the new colours show at once.
        invalidate();
        requestLayout();
    }

    /**
     * nativeAd must not be null. Every asset view is registered before the final setNativeAd,
     * which hands the ad to the UnifiedNativeAdView.
     */
    public void setNativeAd(UnifiedNativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        String headline = nativeAd.getHeadline();
        String body = nativeAd.getBody();
        String cta = nativeAd.getCallToAction();
        UnifiedNativeAd.Image icon = nativeAd.getIcon();

        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);

        String secondaryText;
        // The secondary line shows the store only when there is no advertiser, otherwise the
        // advertiser, otherwise the body. For example, a store with an empty advertiser gives the
        // store; a store and an advertiser give the advertiser.
        if (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)) {
            secondaryText = store;
            nativeAdView.setStoreView(secondaryView);
        } else if (!TextUtils.isEmpty(advertiser)) {
            secondaryText = advertiser;
            nativeAdView.setAdvertiserView(secondaryView);
        } else {
            secondaryText = body;
            nativeAdView.setBodyView(secondaryView);
        }
        primaryView.setText(headline);
        callToActionView.setText(cta);
        secondaryView.setText(secondaryText);
        // When a tertiary line exists, it gets the body and becomes the registered body view,
        // replacing any body binding made on the secondary line above.
        if (tertiaryView != null) {
            tertiaryView.setText(body);
            nativeAdView.setBodyView(tertiaryView);
        }

        if (icon != null && icon.getDrawable() != null) {
            iconView.setVisibility(VISIBLE);
            // Rounded icons are loaded through Glide with a corner transform, which runs
            // asynchronously, unlike the direct setImageDrawable below.
            if (iconRoundSize > 0) {
                Glide.with(getContext()).load(icon.getDrawable())
                        .apply(new RequestOptions().transform(new GlideRoundTransform(getContext(), iconRoundSize)))
                        .into(iconView);
            } else {
                iconView.setImageDrawable(icon.getDrawable());
            }
            nativeAdView.setIconView(iconView);
        } else {
            // With no icon, or an icon without a drawable, the icon view is hidden and never
            // registered.
            iconView.setVisibility(GONE);
        }
        nativeAdView.setNativeAd(nativeAd);
    }
}
