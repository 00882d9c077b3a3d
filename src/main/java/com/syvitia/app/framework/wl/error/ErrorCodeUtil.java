package com.syvitia.app.framework.wl.error;

import android.content.Context;

import com.appsinnova.android.note.R;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.app.AppContextHolder;

/**
 * Turns the error codes of server requests into messages for the user. -999 is a network or
 * timeout failure; any other code is named in a general message.
 */
public class ErrorCodeUtil {
    public static final int CODE_NETWORK = -999;

    public static String getMessage(int code) {
        Context context = AppContextHolder.sAppContext;
        if (context == null) {
            return String.valueOf(code);
        }
        if (code == CODE_NETWORK) {
            return context.getString(R.string.uifw_error_network);
        }
        return context.getString(R.string.uifw_error_code, String.valueOf(code));
    }

    /** Shows the message for the code as a toast. */
    public static void showError(int code) {
        ToastUtil.showToast(getMessage(code));
    }
}
