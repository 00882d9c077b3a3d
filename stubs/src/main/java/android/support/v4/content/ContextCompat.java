// Stand-in for the support library's ContextCompat (com.android.support, not served by Maven),
// for the Facebook SDK's buttons: it hands on to AndroidX's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
