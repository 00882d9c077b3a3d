/*
 * Process-wide singleton that owns the floating sidebar controller and the call-record and
 * call-end windows attached to it. show builds the controller lazily from the saved sidebar
 * settings. close removes its dot and expanded views, and hide only hides the dot and drops its
 * touch handling. A receiver registered on the application context at construction rebuilds or
 * hides the sidebar whenever the configuration changes, following the sidebar settings and the
 * screen orientation. The phone methods do nothing until show has created the controller, and they
 * reuse its window manager, layout params and screen size.
 */
package com.syvitia.android.note.desk_float;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.WindowManager;

import com.syvitia.util.Logger;
import com.syvitia.android.note.desk_float.ui.EndViewListener;
import com.syvitia.android.note.desk_float.ui.FloatLogoController;
import com.syvitia.android.note.desk_float.ui.PhoneEndView;
import com.syvitia.android.note.desk_float.ui.PhoneRecordView;
import com.syvitia.android.note.desk_float.ui.RecordViewListener;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;

public class FloatWindowManager {

    /**
     * Acts only while the floating sidebar setting is on. Because close keeps the controller, the
     * following show(true) re-adds the dot through that same controller.
     */
    private BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
                if (!ConfigMng.getMenuSidebarFloatStatus()) {
                    return;
                }
                // In landscape, the hidden-sidebar setting hides the dot; otherwise the dot is
                // removed and shown again.
                if (AppUtils.isScreenLandscape()) {
                    if (ConfigMng.getSidebarHideStatus()) {
                        hide();
                    } else {
                        close();
                        show(true);
                    }
                } else {
                    // In portrait, the hidden-sidebar setting leads straight to show(true) without
                    // closing first; otherwise the dot is closed and shown again.
                    if (ConfigMng.getSidebarHideStatus()) {
                        show(true);
                    } else {
                        close();
                        show(true);
                    }
                }
            }
        }
    };

    /**
     * Created lazily by show and never set back to null in this class, so after close the same
     * controller is reused with its dotView cleared.
     */
    public FloatLogoController sidebar;
    /**
     * currentRecordId is set by showPhoneRecord; pendingRecordId is reset to an empty string by
     * dismissPhoneRecord.
     */
    public String currentRecordId, pendingRecordId;

    /**
     * volatile lets the double-checked locking in getInstance hand other threads only a fully
     * constructed instance.
     */
    private volatile static FloatWindowManager instance;
    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, on the first getInstance call, and needs NoteCore's application context to exist
     * by then.
     */
    private FloatWindowManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        NoteCore.getInstance().getAppContext().registerReceiver(configReceiver, intentFilter);
    }

    /**
     * With isShow false, only the controller is built if it is missing; with true, sidebar.show is
     * also called on the new or existing controller.
     */
    public void show(boolean isShow) {
        if (sidebar == null) {
            if (sidebar == null) {
                FloatLogoController.FloatOptions floatOptions = new FloatLogoController.FloatOptions();
                Context mContext = NoteCore.getInstance().getAppContext();
                floatOptions.context = mContext;
                floatOptions.lockPos = true;
                // A true sidebar position setting maps to side 0, which close pairs with
                // leftScreenView; false maps to side 1.
                floatOptions.side = !ConfigMng.getSidebarPosition() ? 1 : 0;
                floatOptions.enabled = false;
                sidebar = new FloatLogoController(floatOptions);
            }
            if (sidebar != null && isShow) {
                sidebar.show();
            }
        } else {
            if (isShow) {
                sidebar.show();
            }
        }
    }

    /**
     * Saves the side and Y position before removing the window, so the next show can restore them.
     * When expanded, the screen view for the current side is removed first; dotView is always
     * removed and cleared. If removal throws, the exception is only printed and the expanded and
     * animating flags stay unchanged.
     */
    public void close() {
        if (sidebar != null) {
            Logger.info("NoteDotImage call close");
            if (sidebar.dotView != null) {
                sidebar.saveLocationPref("hintLocation", sidebar.side);
                sidebar.saveLocationPref("locationY", sidebar.dotLayoutParams.y);
                sidebar.dotView.clearAnimation();
                try {
                    if (sidebar.isExpanded) {
                        View parent = sidebar.side == 0 ? sidebar.leftScreenView : sidebar.rightScreenView;
                        sidebar.windowManager.removeViewImmediate(parent);
                    }
                    sidebar.windowManager.removeViewImmediate(sidebar.dotView);
                    sidebar.dotView = null;
                    sidebar.isExpanded = false;
                    sidebar.isAnimating = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The window stays attached; only the dot's hidden state and touch listener change, so
     * removing it still needs close.
     */
    public void hide() {
        if (sidebar != null && sidebar.dotView != null) {
            sidebar.dotView.setHide(true);
            sidebar.dotView.setOnTouchListener(null);
        }
    }

    /**
     * A controller whose dot was removed by close counts as not shown; otherwise the dot's own
     * visibility decides.
     */
    public boolean isShow() {
        return sidebar != null &&
                sidebar.dotView != null &&
                sidebar.dotView.getVisibility() == View.VISIBLE;
    }

    /**
     * Without a controller from show nothing happens, including the click event.
     */
    public void showPhoneRecord(String recordId) {
        if (sidebar != null) {
            // The id is updated even when the record window already exists; a repeated call then
            // only updates the id and sends the event.
            currentRecordId = recordId;
            sidebar.dismissEndView();
            if (null != sidebar.recordView) {
                Logger.debug("float phoneRecord != null");
            } else {
                Logger.debug("float phoneRecord == null");
                // Built once, then reused until dismissPhoneRecord nulls recordView so the next
                // call builds a fresh one.
                sidebar.recordView = new PhoneRecordView(sidebar.context);
                sidebar.recordView.setOnTouchListener(sidebar.screenTouchListener);
                // Places the window near the vertical middle: with screenHeight 1920 and marginPx
                // 40, y is 960 - 40 = 920.
                sidebar.recordLayoutParams.y = sidebar.screenHeight / 2 - sidebar.marginPx;
                // FLAG_SHOW_WHEN_LOCKED lets the record window appear over the lock screen;
                // dismissPhoneRecord drops that flag again.
                sidebar.recordLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                sidebar.recordLayoutParams.width = sidebar.screenWidth;
                // Width and flags are set before addView because the window manager reads the
                // params when the view is attached.
                sidebar.windowManager.addView(sidebar.recordView, sidebar.recordLayoutParams);
                sidebar.recordView.setPhoneRecordListener(new RecordViewListener(sidebar));
            }
            // Sent on every call that gets this far, whether the window was new or reused.
            EventManager.getInstance().onEvent(new TagClick("A00000040"));
        }
    }

    /**
     * Swaps the record window for the call-end window. Does nothing before show has built the
     * sidebar.
     */
    public void showPhoneEnd() {
        if (sidebar != null) {
            // The record window and pendingRecordId are cleared, and any earlier end view is
            // dismissed, so only the new end view stays attached.
            dismissPhoneRecord();
            sidebar.dismissEndView();
            sidebar.endView = new PhoneEndView(sidebar.context);
            sidebar.endLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            sidebar.endLayoutParams.width = sidebar.screenWidth;
            sidebar.windowManager.addView(sidebar.endView, sidebar.endLayoutParams);
            sidebar.endView.setPhoneEndListener(new EndViewListener(sidebar));
        }
    }

    /**
     * Does nothing unless a record window is currently attached.
     */
    public void dismissPhoneRecord() {
        if (sidebar != null && null != sidebar.recordView) {
            // Cleared through the singleton, which is this same instance.
            FloatWindowManager.getInstance().pendingRecordId = "";
            sidebar.recordView.onClose();
            sidebar.windowManager.removeViewImmediate(sidebar.recordView);
            // Restores WRAP_CONTENT width and flags without FLAG_SHOW_WHEN_LOCKED; showPhoneRecord
            // sets both again before its next addView.
            sidebar.recordLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            sidebar.recordLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            sidebar.recordView.setOnTouchListener(null);
            sidebar.recordView = null;
        }
    }
}
