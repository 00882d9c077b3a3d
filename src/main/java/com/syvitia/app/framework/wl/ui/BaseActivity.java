package com.syvitia.app.framework.wl.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.setting.AllRangePasswordActivity;
import com.syvitia.app.framework.util.permission.PermissionHelper;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * Base of the app's pages. It puts a title bar above the page's content, creates the page's
 * presenter on first use, shows a loading dialog, colours the status bar, reports click events,
 * and asks for the app-lock PIN when the app comes to the front with the lock on.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** The app-lock PIN was entered since the app last came to the front. */
    public static boolean isUnlocked;
    /** The password of secret notes was entered in this session. */
    public static boolean isPasswordVerified;

    // Started pages of the app; 0 means the app is in the background.
    private static int sStartedCount;
    // The app came to the front (or was started) and the app lock has not been checked since.
    private static boolean sLockCheckPending = true;

    public TitleBarView titleBar;
    protected boolean isPaused;
    protected boolean activityResultHandled;

    private IPresenter mPresenter;
    private Dialog mLoadingDialog;
    private TextView mLoadingText;

    /** Reports a click/behaviour event by its id. */
    public static void trackEvent(String eventId) {
        EventManager.getInstance().onEvent(new TagClick(eventId));
    }

    public static void reportEvent(String eventId) {
        trackEvent(eventId);
    }

    /** The page's presenter; pages without one keep this default. */
    public IPresenter createPresenter() {
        return null;
    }

    public IPresenter getPresenter() {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    /** Colour resource of the status bar; pages override it for their own colour. */
    public int getStatusBarColorId() {
        return R.color.base_action_bar;
    }

    /** Colours the status bar with a colour resource (Android 5.0+). */
    public void applyStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorRes));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new TitleBarView(this);
        titleBar.setVisibility(View.GONE);
        applyStatusBarColor(getStatusBarColorId());
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = createRoot();
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = createRoot();
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    // The title bar on top, the page's content below it.
    private LinearLayout createRoot() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (titleBar.getParent() != null) {
            ((ViewGroup) titleBar.getParent()).removeView(titleBar);
        }
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.title_bar_height)));
        return root;
    }

    /** A title the page sets shows in the title bar (setTitle(int) comes here too). */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.setTitle(title == null ? "" : title.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStartedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (sLockCheckPending && !(this instanceof AllRangePasswordActivity)) {
            sLockCheckPending = false;
            if (ConfigMng.getIsAppLock() && !isUnlocked) {
                AllRangePasswordActivity.start(this, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartedCount--;
        if (sStartedCount <= 0 && !isChangingConfigurations()) {
            // The app went to the background: the PIN is asked again when it comes back.
            sStartedCount = 0;
            isUnlocked = false;
            sLockCheckPending = true;
        }
    }

    @Override
    protected void onDestroy() {
        setLoadingVisible(false);
        if (mPresenter instanceof BasePresenter) {
            ((BasePresenter) mPresenter).onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (!PermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows (show=true) or hides the loading dialog. The message may be empty; a cancelable
     * dialog closes on Back.
     */
    public void showLoading(String message, boolean show, boolean cancelable) {
        if (!show) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            return;
        }
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = getResources().getDimensionPixelSize(R.dimen.title_bar_height) / 2;
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(this));
            mLoadingText = new TextView(this);
            mLoadingText.setId(R.id.loading_message);
            mLoadingText.setPadding(padding, 0, 0, 0);
            layout.addView(mLoadingText);
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(layout);
        }
        mLoadingText.setText(message);
        mLoadingText.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        mLoadingDialog.setCancelable(cancelable);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void showLoading(int messageRes, boolean cancelable) {
        showLoading(getString(messageRes), true, cancelable);
    }

    public void showLoading(boolean show) {
        showLoading("", show, false);
    }

    public void setLoading(boolean show) {
        showLoading("", show, false);
    }

    public void setLoadingVisible(boolean show) {
        showLoading("", show, false);
    }

    public void showWaitingDialog(int messageRes, boolean cancelable) {
        showLoading(messageRes, cancelable);
    }

    public void setWaitingDialog(String message, boolean show, boolean cancelable) {
        showLoading(message, show, cancelable);
    }

    public void showWaiting(int messageRes, boolean cancelable) {
        showLoading(messageRes, cancelable);
    }

    public void showWaitDialog(String message, boolean show, boolean cancelable) {
        showLoading(message, show, cancelable);
    }
}
