/*
 * Builds a home-screen shortcut bar whose five buttons all open MainHomeActivity. Three of them
 * carry create actions with type extras, one carries type 1003 with the widget id, and one is a
 * plain launch. onUpdate builds the RemoteViews for the given ids, or for every instance of this
 * provider when the array is null. onReceive relies on that null case to refresh all instances
 * after the app's update broadcast with widget type 5.
 */
package com.syvitia.android.note.desk_widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;

public class QuickFuncWidgetProvider extends WidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, QuickFuncWidgetProvider.class));
        }
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_note_quick_func_widget);
            // Only the create button gets its text set here; the other buttons keep what the
            // layout defines.
            remoteViews.setTextViewText(R.id.noteCreate, NoteCore.getInstance().getAppContext().getString(R.string.index_txt_edit));

            Intent jumpToNote = new Intent(context, MainHomeActivity.class);
            jumpToNote.setAction("action_widget_create_note");
            jumpToNote.putExtra("intent_widget_id", appWidgetId);
            // Each create button pairs its own action with intent_jump_to_type 1, 2 or 3, so the
            // three buttons differ in both action and extra.
            jumpToNote.putExtra("intent_jump_to_type", 1);
            // Each button of each instance gets its own request code (appWidgetId * 10 + 1 to 5).
            // The last two intents have no action, so with a shared code FLAG_UPDATE_CURRENT would
            // merge them into one PendingIntent.
            PendingIntent pI = PendingIntent.getActivity(context, appWidgetId * 10 + 1,
                    jumpToNote, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.noteCreate, pI);

            Intent jumpToCreateAudio = new Intent(context, MainHomeActivity.class);
            jumpToCreateAudio.setAction("action_widget_voice_note");
            jumpToCreateAudio.putExtra("intent_widget_id", appWidgetId);
            jumpToCreateAudio.putExtra("intent_jump_to_type", 2);
            // Codes never overlap between instances because the offset stays below 10: widget 42
            // uses 421 to 425 and widget 43 uses 431 to 435.
            PendingIntent pI1 = PendingIntent.getActivity(context, appWidgetId * 10 + 2,
                    jumpToCreateAudio, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.noteCreateVoice, pI1);

            Intent jumpToCreatePicture = new Intent(context, MainHomeActivity.class);
            jumpToCreatePicture.setAction("action_widget_photo_note");
            jumpToCreatePicture.putExtra("intent_widget_id", appWidgetId);
            jumpToCreatePicture.putExtra("intent_jump_to_type", 3);
            PendingIntent pI2 = PendingIntent.getActivity(context, appWidgetId * 10 + 3,
                    jumpToCreatePicture, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.noteCreatePhoto, pI2);

            // No action is set here, so only the widget id and the type 1003 extras distinguish
            // this intent from the plain launch below.
            Intent jumpToSync = new Intent(context, MainHomeActivity.class);
            jumpToSync.putExtra("intent_widget_id", appWidgetId);
            jumpToSync.putExtra("intent_jump_to_type", 1003);
            PendingIntent pI3 = PendingIntent.getActivity(context, appWidgetId * 10 + 4,
                    jumpToSync, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.noteSync, pI3);

            Intent jumpToLaunchApp = new Intent(context, MainHomeActivity.class);
            PendingIntent pI4 = PendingIntent.getActivity(context, appWidgetId * 10 + 5,
                    jumpToLaunchApp, PendingIntent.FLAG_UPDATE_CURRENT);
            // The noteTypeMenu button opens the app with no action or extras.
            remoteViews.setOnClickPendingIntent(R.id.noteTypeMenu, pI4);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() != null && intent.getAction().equals("com.appsinnova.android.note.APPWIDGET_UPDATE")) {
            int type = intent.getIntExtra("br_widget_type", -1);
            if (type == 5) {
                // Null ids make onUpdate look up and refresh every instance of this provider.
                onUpdate(context, AppWidgetManager.getInstance(NoteCore.getInstance().getAppContext()), null);
            }
        }
    }

}
