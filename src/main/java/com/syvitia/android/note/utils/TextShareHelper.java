package com.syvitia.android.note.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 纯文本分享辅助工具
 * 提供纯文本内容分享到应用的功能，包含两种分享方式
 */
public final class TextShareHelper {

    /**
     * 分享纯文本内容到指定应用
     * 自动排除当前应用自身
     *
     * @param context 上下文引用
     * @param text    要分享的文本内容
     */
    public static void shareTextToApps(Context context, String text) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/*");
        intent.addCategory("android.intent.category.DEFAULT");
        PackageManager pm = context.getPackageManager();
        // The query uses the same action, type and category as each targeted intent, so every
        // listed activity can receive the text.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            List<Intent> targetIntents = new ArrayList<>();
            for (ResolveInfo resInfo : list) {
                Intent targeted = new Intent("android.intent.action.SEND");
                targeted.setType("text/*");
                targeted.addCategory("android.intent.category.DEFAULT");
                ActivityInfo info = resInfo.activityInfo;
                if (!info.packageName.contains("com.appsinnova.android.note") && !info.name.contains("Plan Pad")) {
                    // NEW_TASK allows the launch from a non-Activity context.
                    targeted.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targeted.putExtra("android.intent.extra.TEXT", text);
                    targeted.setPackage(info.packageName);
                    targeted.setClassName(info.packageName, info.name);
                    // LabeledIntent keeps each app's own label and icon in the chooser.
                    targetIntents.add(new LabeledIntent(targeted, info.packageName, resInfo.loadLabel(pm), resInfo.icon));
                }
            }
            if (targetIntents.isEmpty()) {
                // When every handler was filtered out, nothing is shown.
                return;
            }
            // The first intent becomes the chooser's main target and the rest go in as initial
            // intents, so three targets give one main and two extra entries.
            Intent chooser = Intent.createChooser(targetIntents.remove(0), "");
            if (chooser == null) {
                return;
            }
            chooser.putExtra("android.intent.extra.INITIAL_INTENTS", targetIntents.toArray(new Parcelable[0]));
            try {
                // A missing activity is ignored silently.
                context.startActivity(chooser);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * 带选择器的文本分享方式
     * 通过系统Chooser展示所有可用分享应用
     *
     * @param activity Activity上下文
     * @param text     要分享的文本内容
     */
    public static void shareTextWithChooser(Activity activity, String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.addCategory("android.intent.category.DEFAULT");
        // The flag is set on the inner intent because the direct fallback launch below uses it
        // too.
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooserIntent = Intent.createChooser(shareIntent, "");
        try {
            activity.startActivity(chooserIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The fallback lets the system resolve the send intent on its own.
                activity.startActivity(shareIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
