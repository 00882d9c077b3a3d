/*
 * Runs as a started, unbound service. onCreate and onDestroy set and clear the static isRunning
 * flag. Each start command rebuilds the ongoing notification with a fresh count of today's
 * reminder notes and puts the service in the foreground. START_STICKY asks the system to restart
 * the service after it is killed.
 */
package com.syvitia.android.note.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.appsinnova.android.note.R;
import com.syvitia.note.core.NoteCore;

/**
 * Keeps the app running in the foreground (so reminders fire on time) with an ongoing
 * notification that counts today's reminder notes. isRunning tells whether it runs.
 */
public class NoteForegroundService extends Service {

    private static final String CHANNEL_ID = "note_foreground";
    /**
     * The id is fixed, so each new start replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 10001;

    /**
     * volatile, so a write is seen by other threads without locking.
     */
    public static volatile boolean isRunning;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground is called on every start, so starting again refreshes the count.
        startForeground(NOTIFICATION_ID, buildNotification());
        // After a restart the intent may be null, which is harmless here because it is not read.
        return START_STICKY;
    }

    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                // The channel's label reuses the daily channel's string, and its importance is
                // low.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.calrem_notification_daily_channel), NotificationManager.IMPORTANCE_LOW));
            }
        }
        // Counts by asking for index 0, 1, 2 and so on until null. For example, three reminder
        // notes answer for 0, 1 and 2, then give null at 3, so count is 3.
        int count = 0;
        while (NoteCore.getInstance().getNoteModule().getTodayRemindNoteInfo(count) != null) {
            count++;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_note_more_remind)
                .setContentTitle(getString(R.string.calrem_notification_service))
                .setContentText(getString(R.string.calrem_notification_today, count))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, NOTIFICATION_ID, launch, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // true also removes the ongoing notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind.
        return null;
    }
}
