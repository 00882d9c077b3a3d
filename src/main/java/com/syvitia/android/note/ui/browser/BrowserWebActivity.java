/*
 * Opens a web page inside the app. start() packs a title, a URL and a fixed-title flag into an
 * intent, and onCreate reads them back, sets up a WebView with JavaScript and DOM storage, and
 * loads the URL. A progress bar follows the load. Unless the title is fixed, the page's own title
 * replaces the given one. Back steps through the WebView history before the activity closes, and
 * the WebView is destroyed along with the activity.
 */
package com.syvitia.android.note.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.wl.ui.BaseActivity;

/**
 * 内置浏览器: shows a web page (terms, privacy policy, help pages) inside the app.
 */
public class BrowserWebActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_FIXED_TITLE = "extra_fixed_title";

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * @param fixedTitle true keeps the given title in the title bar; false shows the title of the
     *                   loaded page instead.
     */
    public static void start(Context context, String title, String url, boolean fixedTitle) {
        Intent intent = new Intent(context, BrowserWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FIXED_TITLE, fixedTitle);
        // FLAG_ACTIVITY_NEW_TASK lets start() be called with a context that is not an activity,
        // such as the application context, which could not start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_web);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        final boolean fixedTitle = intent.getBooleanExtra(EXTRA_FIXED_TITLE, false);
        // A missing title extra gives an empty title rather than null.
        setTitle(title == null ? "" : title);
        // titleBar comes from BaseActivity; its back button goes through onBackPressed so that it
        // follows the same history rule as the system back key.
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.pb_web);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar shows for any progress below 100 and hides once the load reports 100.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // fixedTitle is read once from the intent and captured here, so later page titles
                // replace the bar title only when the caller asked for that.
                if (!fixedTitle && pageTitle != null) {
                    setTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(intent.getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // While the WebView has history, back goes to the previous page; only on the first page
        // does back close the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity's own teardown so that its resources go
        // with the screen.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
