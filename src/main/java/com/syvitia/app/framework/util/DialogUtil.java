/*
 * Turns strings or string resource ids into unshown dialogs. Every text variant resolves its ids
 * with getString and hands off, directly or through another variant, to the String-based
 * createDialog, so title and button handling live in one place. Several methods differ only in
 * name and take the same path. The View-based variant builds a plain Dialog around the caller's
 * view instead of an AlertDialog.
 */
package com.syvitia.app.framework.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

/**
 * Builds the app's dialogs: message dialogs with two buttons, and dialogs around a custom view.
 * The first button text goes with the first listener and the second text with the second one;
 * a null listener just closes the dialog. The dialogs are returned unshown.
 */
public class DialogUtil {

    /** Two-button dialog; title or message may be empty. */
    public static Dialog createDialog(Context context, String title, String message, String firstText,
                                      String secondText, DialogInterface.OnClickListener firstListener,
                                      DialogInterface.OnClickListener secondListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // TextUtils.isEmpty treats null and "" the same, so callers that pass a null title (as
        // createConfirmDialog does) get a dialog without a title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // The first text and listener always take the positive role and the second the negative
        // one, whatever the words say.
        builder.setPositiveButton(firstText, firstListener);
        builder.setNegativeButton(secondText, secondListener);
        return builder.create();
    }

    public static Dialog createDialog(Context context, int titleRes, int messageRes, int firstTextRes,
                                      int secondTextRes, DialogInterface.OnClickListener firstListener,
                                      DialogInterface.OnClickListener secondListener) {
        // All four ids are resolved eagerly; getString throws Resources.NotFoundException for an
        // unknown id such as 0, so this variant cannot leave out the title. Use a String variant
        // with a null title instead.
        return createDialog(context, context.getString(titleRes), context.getString(messageRes),
                context.getString(firstTextRes), context.getString(secondTextRes), firstListener, secondListener);
    }

    public static Dialog createAlertDialog(Context context, int titleRes, int messageRes, int firstTextRes,
                                           int secondTextRes, DialogInterface.OnClickListener firstListener,
                                           DialogInterface.OnClickListener secondListener) {
        // Same result as the createDialog overload it calls.
        return createDialog(context, titleRes, messageRes, firstTextRes, secondTextRes, firstListener, secondListener);
    }

    /** Two-button dialog with a message and no title. */
    public static Dialog createDialog(Context context, int messageRes, int firstTextRes, int secondTextRes,
                                      DialogInterface.OnClickListener firstListener,
                                      DialogInterface.OnClickListener secondListener) {
        // Chain for a message without a title: createConfirmDialogRes, then this method, then
        // createConfirmDialog, then the String createDialog with a null title.
        return createConfirmDialog(context, context.getString(messageRes), firstTextRes, secondTextRes,
                firstListener, secondListener);
    }

    public static Dialog createConfirmDialogRes(Context context, int messageRes, int firstTextRes, int secondTextRes,
                                                DialogInterface.OnClickListener firstListener,
                                                DialogInterface.OnClickListener secondListener) {
        return createDialog(context, messageRes, firstTextRes, secondTextRes, firstListener, secondListener);
    }

    public static Dialog createConfirmDialog(Context context, String message, int firstTextRes, int secondTextRes,
                                             DialogInterface.OnClickListener firstListener,
                                             DialogInterface.OnClickListener secondListener) {
        // The null title is dropped by the isEmpty check in the String createDialog.
        return createDialog(context, null, message, context.getString(firstTextRes),
                context.getString(secondTextRes), firstListener, secondListener);
    }

    public static Dialog createDialogByRes(Context context, String title, String message, int firstTextRes,
                                           int secondTextRes, DialogInterface.OnClickListener firstListener,
                                           DialogInterface.OnClickListener secondListener) {
        return createDialog(context, title, message, context.getString(firstTextRes),
                context.getString(secondTextRes), firstListener, secondListener);
    }

    public static Dialog createDialogByResId(Context context, String title, String message, int firstTextRes,
                                             int secondTextRes, DialogInterface.OnClickListener firstListener,
                                             DialogInterface.OnClickListener secondListener) {
        // Same result as createDialogByRes.
        return createDialogByRes(context, title, message, firstTextRes, secondTextRes, firstListener, secondListener);
    }

    /**
     * Dialog that shows the given view on a transparent window without a title. The caller places
     * the window (gravity, flags).
     */
    public static Dialog createDialog(Context context, View view, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView; the platform throws if it is
        // requested after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // One flag drives both settings, so a non-cancelable dialog also ignores taps outside it.
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            // Replaces the default framed background so only the view's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set after setContentView so the window spans the full width and wraps the view's
            // height; gravity is left to the caller.
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
