package com.syvitia.android.note.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appsinnova.android.note.R;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.note.ui.browser.BrowserWebActivity;
import com.syvitia.android.note.utils.SpanUtils;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.common.AppUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    int tapCountdown = 10;
    TextView policyText;
    private TextView versionNameText;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as the application
     * context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getString(R.string.menu_btn_about));
        titleBar.setBackClickFinish(this);
        policyText = findViewById(R.id.policy);
        versionNameText = findViewById(R.id.versionName);
        final String serviceText = getString(R.string.index_btn_service);
        final String privacyText = getString(R.string.index_btn_privacy);
        // The agreement sentence is built from four pieces in order: lead-in, service link,
        // joining word and privacy link. Plain pieces use color t2 and links use t4.
        SpanUtils spanUtils = new SpanUtils().append(getString(R.string.about_txt_agree));
        spanUtils.foregroundColor = getResources().getColor(R.color.text_color_t2);
        SpanUtils serviceSpan = spanUtils.append(serviceText);
        serviceSpan.foregroundColor = getResources().getColor(R.color.text_color_t4);
        serviceSpan.clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // A transparent highlight color stops the tapped link from showing a colored
                // selection background when LinkMovementMethod selects it.
                policyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                BrowserWebActivity.start(AboutActivity.this, serviceText, "http://www.notes-app.example/service.html", true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_color_t4));
                ds.setUnderlineText(false);
            }
        };
        SpanUtils andSpan = serviceSpan.append(getString(R.string.about_txt_and));
        andSpan.foregroundColor = getResources().getColor(R.color.text_color_t2);
        SpanUtils privacySpan = andSpan.append(privacyText);
        privacySpan.foregroundColor = getResources().getColor(R.color.text_color_t4);
        privacySpan.clickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                policyText.setHighlightColor(getResources().getColor(android.R.color.transparent));
                BrowserWebActivity.start(AboutActivity.this, privacyText, "http://www.notes-app.example/policy.html", true);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.text_color_t4));
                ds.setUnderlineText(false);
            }
        };
        // create() is called on the last segment of the chain. Without the movement method set on
        // the next line, the ClickableSpan onClick handlers would never fire.
        policyText.setText(privacySpan.create());
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        versionNameText.setText(AppUtils.getVersionName(this));

        // 连续点击版权十次打开广告测试
        findViewById(R.id.copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is decremented before the test. Starting at 10, the tenth tap brings
                // it to 0 and launches the test, and it is then reset so another ten taps are
                // needed.
                if (--tapCountdown <= 0) {
                    tapCountdown = 10;
                    IGGAds.getIGGAds().launchTest(AboutActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
                }
            }
        });
    }
}
