/*
 * Posts a note's reminder under an id taken from its remind id, or folded from its client id when
 * it has none. That same id is the request code of the reminder's three PendingIntents. Every
 * notification posted is also recorded in NoteNotificationModule. cancel and clearNotification
 * remove notifications from the system and from that record. refreshDailyNotification chooses
 * between clearing and showing from the daily settings. createChannels runs before each post,
 * because on Android O and later a notification needs its channel to exist.
 */
package com.syvitia.android.note.notification;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NotificationItem;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;

/**
 * Reminder notifications of notes. Each note's reminder is shown under its remind id, with a
 * "later" action (DelaySelectActivity) and a "close" action (CloseRemindSelectActivity). The
 * notifications shown are recorded in the core NoteNotificationModule. The remind mode
 * (ConfigMng.getRemindType: 0 normal, 1 forced, 2 less) sets how loudly they show.
 */
public class NotificationHelper {

    /**
     * Android keeps a user's sound and importance choices per channel id, so a changed id starts a
     * fresh channel.
     */
    static final String CHANNEL_REMIND = "note_remind";
    static final String CHANNEL_REMIND_LESS = "note_remind_less";

    /**
     * Shows the note's reminder.
     */
    public static void showRemindNotification(Context context, NoteInfo noteInfo) {
        // A null note posts nothing and records nothing.
        if (noteInfo == null) {
            return;
        }
        int remindType = ConfigMng.getRemindType();
        createChannels(context);
        // This one id is the notification id and the request code of all three PendingIntents.
        int id = getNotificationId(noteInfo);
        String text = getNoteText(context, noteInfo);

        PendingIntent contentIntent = null;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier PendingIntent instead
            // of keeping stale ones.
            contentIntent = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Intent delay = new Intent(context, DelaySelectActivity.class);
        delay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The client id is unboxed, so the note must carry one.
        delay.putExtra("note_client_id", noteInfo.getNote_client_id().longValue());
        // Sends 0 when the note has no remind id.
        delay.putExtra("remind_id", noteInfo.getRemindId() == null ? 0 : noteInfo.getRemindId().intValue());
        // This shares its request code with the content intent, but it targets another activity,
        // so the two stay separate PendingIntents.
        PendingIntent delayIntent = PendingIntent.getActivity(context, id, delay, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent close = new Intent(context, CloseRemindSelectActivity.class);
        close.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The close screen gets no extras about the note.
        PendingIntent closeIntent = PendingIntent.getActivity(context, id, close, PendingIntent.FLAG_UPDATE_CURRENT);

        // Mode 2 uses the low-importance channel; modes 0 and 1 use the high one.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, remindType == 2 ? CHANNEL_REMIND_LESS : CHANNEL_REMIND)
                .setSmallIcon(R.drawable.ic_note_more_remind)
                .setContentTitle(context.getString(R.string.calrem_notification_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .addAction(0, context.getString(R.string.calrem_notification_later), delayIntent)
                .addAction(0, context.getString(R.string.calrem_notification_close), closeIntent);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        // Forced mode is ongoing, so the user can't swipe it away, and it uses a full-screen
        // intent only when the app has a launch intent.
        if (remindType == 1) {
            // forced: highest priority, stays until handled, pops up over other apps
            builder.setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOngoing(true);
            if (contentIntent != null) {
                builder.setFullScreenIntent(contentIntent, true);
            }
        } else if (remindType == 2) {
            // Less mode sets no sound or vibration defaults.
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        // Posting under an id already shown replaces that notification, so a repeat reminder of
        // the same note replaces the earlier one instead of adding a second.
        NotificationManagerCompat.from(context).notify(id, builder.build());

        NotificationItem item = new NotificationItem();
        item.id = id;
        item.text = text;
        item.contentIntent = contentIntent;
        // Any record under this id is removed before the new one is added.
        NoteCore.getInstance().getNoteNotificationModule().removeNotification(id);
        NoteCore.getInstance().getNoteNotificationModule().addNotification(item);
    }

    /**
     * Removes the note's reminder notification.
     */
    public static void cancelNotification(Context context, NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        // The id is derived the same way as when the notification was shown, so the note's remind
        // id must not have changed since then.
        cancel(context, getNotificationId(noteInfo));
    }

    /**
     * Takes the raw id and removes the notification from both the system and the record.
     */
    public static void cancel(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
        NoteCore.getInstance().getNoteNotificationModule().removeNotification(id);
    }

    /**
     * Removes every reminder notification shown.
     */
    public static void clearNotification(Context context) {
        // Only notifications in the record are cancelled; afterwards the record is reset to null.
        List<NotificationItem> items = NoteCore.getInstance().getNoteNotificationModule().getCurrNotifications();
        for (NotificationItem item : items) {
            NotificationManagerCompat.from(context).cancel(item.id);
        }
        NoteCore.getInstance().getNoteNotificationModule().setCurrNotifications(null);
    }

    /**
     * Re-applies the daily setting: while it is closed or switched off for today the reminders go
     * away; otherwise today's current reminder is shown.
     */
    public static void refreshDailyNotification(Context context) {
        // Either setting being off clears everything and shows nothing.
        if (ConfigMng.isDailyNotiClosed() || !ConfigMng.isEnableDailyNotificationToday()) {
            clearNotification(context);
            return;
        }
        // Today's notes are reset before the current reminder note is read.
        NoteCore.getInstance().getNoteModule().resetTodayNotes();
        NoteInfo current = NoteCore.getInstance().getNoteModule().getCurrentRemindNoteInfo();
        if (current != null) {
            showRemindNotification(context, current);
        }
    }

    /**
     * Opens the system page where the user allows this app's notifications.
     */
    public static void requestNotificationPermission(Activity activity) {
        Intent intent;
        // On O and later this opens the app's notification page; older versions open the app
        // details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    /**
     * Does nothing below O.
     */
    static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_REMIND,
                    context.getString(R.string.calrem_notification_channel), NotificationManager.IMPORTANCE_HIGH));
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_REMIND_LESS,
                    context.getString(R.string.calrem_notification_daily_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * A remind id of null or 0 falls back to the client id.
     */
    private static int getNotificationId(NoteInfo noteInfo) {
        if (noteInfo.getRemindId() != null && noteInfo.getRemindId() != 0) {
            return noteInfo.getRemindId();
        }
        long clientId = noteInfo.getNote_client_id();
        // Folds the long into an int by XORing its high half into its low half. For example,
        // 0x100000005 gives 1 XOR 5 = 4.
        return (int) (clientId ^ (clientId >>> 32));
    }

    /**
     * The note's title, else the start of its text (a secret note shows "****").
     */
    static String getNoteText(Context context, NoteInfo note) {
        // "****" is shown only for a secret note while the note password is switched on.
        if (note.getIsSecret() != null && note.getIsSecret() == 1 && ConfigMng.getNotePwdStatus()) {
            return "****";
        }
        // A non-empty title from the config JSON wins over the content.
        NoteConfig config = GsonUtil.getInstance().fromJson(note.getConfig(), NoteConfig.class);
        if (config != null && !TextUtils.isEmpty(config.getTitle())) {
            return config.getTitle();
        }
        String text = null;
        // Type 4 shows its first task's text. Type 2 shows its first voice text, or the audio
        // label. Any other type shows its description, or the picture label when it has images.
        if (note.getType() == 4) {
            List<NTaskInfo> tasks = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<List<NTaskInfo>>() {
            }.getType());
            if (tasks != null && tasks.size() > 0) {
                text = tasks.get(0).getText();
            }
        } else if (note.getType() == 2) {
            List<VoicesNote> voices = GsonUtil.getInstance().fromJson(note.getContent(), new TypeToken<List<VoicesNote>>() {
            }.getType());
            if (voices != null && voices.size() > 0) {
                text = voices.get(0).getText();
            }
            if (TextUtils.isEmpty(text)) {
                text = context.getString(R.string.index_txt_audio);
            }
        } else {
            ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(note.getContent(), ImageTextNote.class);
            if (imageTextNote != null) {
                text = imageTextNote.getDescription();
                if (TextUtils.isEmpty(text) && imageTextNote.getImages() != null && imageTextNote.getImages().size() > 0) {
                    text = context.getString(R.string.index_txt_picture);
                }
            }
        }
        // Never returns null: when nothing is found the text is empty.
        return text == null ? "" : text;
    }
}
