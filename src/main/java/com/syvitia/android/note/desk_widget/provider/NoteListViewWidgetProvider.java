/*
 * Builds the home-screen note list widget, made of a header with the current category name, a
 * launch button, and a collection view whose rows come from NoteListWidgetService. onUpdate wires
 * the header and launch taps to MainHomeActivity and installs a click template for the rows.
 * onReceive reruns onUpdate for the ids carried by the app's update broadcast with widget type 3,
 * and onDeleted unbinds removed ids through NoteWidgetManager.
 */
package com.syvitia.android.note.desk_widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.appsinnova.android.note.R;
import com.syvitia.util.Logger;
import com.syvitia.android.note.desk_widget.NoteListWidgetService;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.module.system.ConfigMng;

import java.util.List;

public class NoteListViewWidgetProvider extends WidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.info("list onUpdate");
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_desk_top_list_widget);
            // The header text is recomputed from ConfigMng on every update.
            remoteViews.setTextViewText(R.id.typeChoose, getTypeName());
            remoteViews.setTextViewText(R.id.launchApp, NoteCore.getInstance().getAppContext().getString(R.string.index_btn_launch));
            Intent intent = new Intent(context, NoteListWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Encoding the intent into its own data URI makes the intents for different widget ids
            // differ under Intent.filterEquals. RemoteViewsService then keeps a separate factory
            // per widget instead of sharing one.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(R.id.noteRecyclerView, intent);
            Intent typeIntent = new Intent(context, MainHomeActivity.class);
            typeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            typeIntent.putExtra("intent_jump_to_type", 1002);
            // All three PendingIntents here target MainHomeActivity without an action, so their
            // distinct request codes (three different layout ids) keep them from collapsing into
            // one.
            PendingIntent pI = PendingIntent.getActivity(context, R.layout.view_desk_top_list_widget,
                    typeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent launchApp = new Intent(context, MainHomeActivity.class);
            PendingIntent pI2 = PendingIntent.getActivity(context, R.layout.item_note_history,
                    launchApp, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.typeChoose, pI);
            remoteViews.setOnClickPendingIntent(R.id.launchApp, pI2);


            Intent jumpToNote = new Intent(context, MainHomeActivity.class);
            PendingIntent pI3 = PendingIntent.getActivity(context, R.layout.item_note_history_head,
                    jumpToNote, PendingIntent.FLAG_UPDATE_CURRENT);
            // Row clicks use this template; at click time the platform merges it with each row's
            // fill-in intent, so the template itself carries no extras.
            remoteViews.setPendingIntentTemplate(R.id.noteRecyclerView, pI3);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            NoteWidgetManager.getInstance().unbindWidget(appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Logger.info("list receive");
        if (intent.getAction() != null && intent.getAction().equals("com.appsinnova.android.note.APPWIDGET_UPDATE")) {
            int type = intent.getIntExtra("br_widget_type", -1);
            if (type == 3) {
                Logger.info("list onReceive onUpdate");
                // Only the ids carried in EXTRA_APPWIDGET_IDS are refreshed, not every instance of
                // the provider.
                onUpdate(context, AppWidgetManager.getInstance(NoteCore.getInstance().getAppContext()),
                        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
            }
        }
    }

    /**
     * Maps the current category id to a display name: -1 gives the all label, and any other id
     * takes the name of the matching entry from getClasslfyLocationList. An id with no match, such
     * as 7 when no category has that client id, falls back to the same all label.
     */
    private static String getTypeName() {
        long chooseTypeId = ConfigMng.getCurrCategoryId();
        if (chooseTypeId == -1) {
            // 全部
            return NoteCore.getInstance().getAppContext().getString(R.string.index_txt_all);
        } else {
            List<NoteClasslfyInfo> list = NoteCore.getInstance().getClasslfyModule().getClasslfyLocationList();
            for (NoteClasslfyInfo noteClasslfyInfo : list) {
                if (noteClasslfyInfo.getC_client_id() == chooseTypeId) {
                    return noteClasslfyInfo.getName();
                }
            }
            // 全部
            return NoteCore.getInstance().getAppContext().getString(R.string.index_txt_all);
        }
    }
}
