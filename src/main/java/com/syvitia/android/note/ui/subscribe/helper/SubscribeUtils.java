package com.syvitia.android.note.ui.subscribe.helper;

import android.app.Activity;
import android.content.Context;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivity;

/**
 * Shared steps of the subscription screens.
 */
public class SubscribeUtils {

    /** Tells the user the Pro subscription went through. */
    public static void showSubscribeSuccess(Activity activity) {
        AdDialog.show(activity, R.string.pro_txt_subscribe_success, R.string.pro_txt_subscribe_success1,
                R.drawable.note_pro_tag, R.string.index_txt_ok, null);
    }

    /** A tap on a subscription recommendation: opens the Pro plans. */
    public static void handleRecommendClick(Context context) {
        SubscribeProActivity.start(context);
    }
}
