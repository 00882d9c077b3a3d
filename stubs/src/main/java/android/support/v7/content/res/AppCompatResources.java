// Stand-in for the support library's AppCompatResources (com.android.support, not served by
// Maven), for the Facebook SDK's login button: it hands on to AndroidX's AppCompatResources.
package android.support.v7.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return androidx.appcompat.content.res.AppCompatResources.getDrawable(context, resId);
    }
}
