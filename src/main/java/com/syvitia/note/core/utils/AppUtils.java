/*
 * Static helpers for the app's Android environment: per-account and theme settings read from
 * ConfigMng, device and screen checks, IPv4 validation, and a guess at whether the system
 * notification background is dark. isDarkNotificationTheme builds a throwaway notification and
 * reads its text color through getNotificationColor and findColor. A color far from black under
 * isSimilarColor is treated as a dark theme.
 */
package com.syvitia.note.core.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.syvitia.util.DensityUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.module.system.ConfigMng;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * app工具类
 */
public class AppUtils {

    /**
     * 获取广告屏配置
     */
    public static boolean getIsScreen() {
        // The setting is stored per user under uid + "_key_ad_screen"; with no current account the
        // key is just the suffix. It defaults to true when unset.
        String uid;
        AccountInfo account = NoteCore.getInstance().getCurrAccountInfo();
        if (account != null) {
            uid = account.getUserId();
        } else {
            uid = "";
        }
        return ConfigMng.getInstance().loadBooleanKey(uid + "_key_ad_screen", true);
    }

    /**
     * 判断是否为ip地址
     */
    public static boolean isIP(String addr) {
        if (addr.length() < 7 || "".equals(addr))
            return false;
        Pattern pat = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
        Matcher mat = pat.matcher(addr);
        return mat.matches();
    }



    /**
     * 产生随机数
     */
    public static int getRandom(int value) {
        Random random = new Random();
        // Draws a value from 0 to value - 1; value must be positive, or nextInt throws
        // IllegalArgumentException.
        int iRandom = random.nextInt(value);
        return TypeUtil.parseInt(iRandom);
    }

    /**
     * @note 获取app是否处于后台
     */
    public static boolean isAppBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // Only the process named after the package counts. The result is true when its importance
        // is anything but foreground, and false when it is foreground or when no such process is
        // listed.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                //前台程序
                if (appProcess.importance != ActivityManager.
                        RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * @note 获取屏幕是否是横屏
     */
    public static boolean isScreenLandscape() {
        return NoteCore.getInstance().getAppContext().getResources().
                getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHeight(Context context) {
        // 20dp fallback, kept if the system status_bar_height dimension cannot be found, because
        // getDimensionPixelSize then throws Resources.NotFoundException, which is caught.
        int statusBarHeight = DensityUtil.dp2px(20.0F);
        try {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
        }
        return statusBarHeight;
    }


    public static Long getUserId() {
        String userId = NoteCore.getInstance().getUserModule().getUserId();
        // With no logged-in user id, falls back to the stored app_useruid value, which defaults to
        // "0".
        if (TextUtils.isEmpty(userId)) {
            String sdUid = ConfigMng.getInstance().loadStringKey("app_useruid", "0");
            return TypeUtil.parseLong(sdUid);
        }
        return TypeUtil.parseLong(userId);
    }

    /**
     * @param context
     * @return 当前通知栏是否是暗黑模式
     */
    public static boolean isDarkNotificationTheme(Context context) {
        //Notification的颜色
        int notificationColor = getNotificationColor(context);
        //判断颜色是否相近  return true if not similar
        return !isSimilarColor(Color.BLACK, notificationColor);
    }


    /**
     * Builds a throwaway notification just to read its default color. From API 21 the color field
     * is returned when set; otherwise, the title text color from the inflated default layout, else
     * a color found by findColor.
     */
    private static int getNotificationColor(Context context) {
        Notification notification = new NotificationCompat.Builder(context, "").build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notification.color != Notification.COLOR_DEFAULT) {
            return notification.color;
        } else {
            RemoteViews contentView = notification.contentView;
            // When the built notification carries no contentView, on API 24 and up one is rebuilt
            // from a recovered Notification.Builder so that its layout can be inflated.
            if (contentView == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentView = Notification.Builder.recoverBuilder(context, notification).createContentView();
            }
            int layoutId = contentView.getLayoutId();
            ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
            if (layout.findViewById(android.R.id.title) != null) {
                TextView title = layout.findViewById(android.R.id.title);
                return title.getCurrentTextColor();
            } else {
                return findColor(layout);
            }
        }
    }


    /**
     * 查找对应颜色
     */
    private static int findColor(ViewGroup layout) {
        // Walks the layout breadth-first, queuing child ViewGroups and checking TextViews, and
        // keeps the color of the last TextView seen whose color is not -1, which is opaque white
        // as an ARGB int. Returns 0 when no TextView qualifies, which isSimilarColor then treats
        // as black.
        int color = 0;
        LinkedList<ViewGroup> list = new LinkedList<>();
        list.add(layout);
        while (list.size() > 0) {
            ViewGroup viewGroup = list.getFirst();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    list.add((ViewGroup) viewGroup.getChildAt(i));
                } else if (viewGroup.getChildAt(i) instanceof TextView) {
                    if (((TextView) viewGroup.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) viewGroup.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            list.remove(viewGroup);
        }
        return color;
    }


    private static boolean isSimilarColor(int baseColor, int color) {
        // Alpha is forced to full, and similarity is the Euclidean distance between the RGB
        // values. Example with black as the base: white gives sqrt(3 × 255²) ≈ 441.7, so it is not
        // similar; 0x606060 gives sqrt(3 × 96²) ≈ 166.3, which is below 180, so it is similar.
        int simpleBaseColor = baseColor | 0xff000000;
        int simpleColor = color | 0xff000000;
        int baseRed = Color.red(simpleBaseColor);
        int baseGreen = Color.green(simpleBaseColor);
        int baseBlue = Color.blue(simpleBaseColor);
        int red = Color.red(simpleColor);
        int green = Color.green(simpleColor);
        int blue = Color.blue(simpleColor);
        double distance = Math.sqrt((baseRed - red) * (baseRed - red)
                + (baseGreen - green) * (baseGreen - green)
                + (baseBlue - blue) * (baseBlue - blue));
        //similar if distance < 180.0
        return !(distance >= 180.0d);
    }

    /**
     * @return 是否是夜间模式
     * true -暗黑模式 false-日常模式
     */
    public static boolean isCurrDarkTheme() {
        // -1 follows the system night mode; otherwise 1 means dark (ConfigMng: 0 light, 1 dark).
        int noteThemeType = ConfigMng.getNoteThemeType();
        if (noteThemeType == -1) {
            Configuration configuration = NoteCore.getInstance().getAppContext().getResources().getConfiguration();
            //根据自动适配
            return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } else {
            return noteThemeType == 1;
        }
    }

    /**
     * @note 暗黑模式是否支持跟随系统
     */
    public static boolean isDarkThemeSupportFollowSystem() {
        // Samsung and Xiaomi devices qualify from API 28 (P); all other devices qualify only above
        // API 28. Example: a device from neither maker on API 28 returns false.
        if (android.os.Build.MANUFACTURER.trim().toLowerCase().contains("samsung")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return true;
        } else if (android.os.Build.MANUFACTURER.trim().toLowerCase().contains("xiaomi")
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            return true;
        } else return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P;
    }

}
