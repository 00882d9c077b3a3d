package com.syvitia.app.framework.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.appsinnova.android.note.R;
import com.syvitia.util.AppUtil;

/**
 * Hands text to other apps: the clipboard, the share sheet and the mail app.
 */
public class ShareUtil {

    /** Puts text on the clipboard. */
    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /** Opens the share sheet with text. */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Opens a mail to the app's support address (R.string.libs_support_email), with the app
     * name, version and device in the subject and body.
     */
    public static void contactUs(Activity activity) {
        String address = activity.getString(R.string.libs_support_email);
        String subject = activity.getString(R.string.libs_support_subject,
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()),
                AppUtil.getVersionName(activity));
        String body = activity.getString(R.string.libs_support_body, Build.MODEL, Build.VERSION.RELEASE);
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtil.show(activity.getString(R.string.libs_support_no_mail_app, address));
        }
    }

    /** Same as {@link #contactUs(Activity)}: a mail to support, e.g. about a payment. */
    public static void contactSupport(Activity activity) {
        contactUs(activity);
    }

    /** True when the accessibility service with the given class name of this app is switched on. */
    public static boolean isAccessibilityServiceEnabled(String serviceClassName, Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName wanted = new ComponentName(context.getPackageName(), serviceClassName);
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        while (splitter.hasNext()) {
            ComponentName name = ComponentName.unflattenFromString(splitter.next());
            if (wanted.equals(name)) {
                return true;
            }
        }
        return false;
    }
}
