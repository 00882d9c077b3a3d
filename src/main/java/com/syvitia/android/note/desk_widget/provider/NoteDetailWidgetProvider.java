/*
 * Renders home-screen widgets that each show one note bound to the widget id. A tap on the text
 * opens the note in MainHomeActivity, and the more button opens NoteDetailChooseActivity. onUpdate
 * looks up the bound note through NoteWidgetManager and NoteCore. It then fills a RemoteViews with
 * the background, the preview text and two click targets, or shows a placeholder with no clicks
 * when the note is missing or deleted. onReceive reruns onUpdate for every instance when the app
 * broadcasts its update action with widget type 4, and onDeleted unbinds removed ids.
 */
package com.syvitia.android.note.desk_widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;

import com.appsinnova.android.note.R;
import com.syvitia.util.Logger;
import com.syvitia.android.note.desk_widget.NotePreviewUtils;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.desk_widget.choose.NoteDetailChooseActivity;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.utils.BgColorUtil;
import com.syvitia.android.note.utils.DrawableUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.system.ConfigMng;

public class NoteDetailWidgetProvider extends WidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.debug("NoteDetail 控件 onUpdate: ");
        // A null array comes from onReceive below and means refresh every instance of this
        // provider that the AppWidgetManager knows about.
        if (appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NoteDetailWidgetProvider.class));
        }
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            // A fresh RemoteViews is built for each id, so nothing set for one instance carries
            // over to the next.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_note_detail_desk_widget);
            Intent jumpToNote = new Intent(context, MainHomeActivity.class);
            long noteId = NoteWidgetManager.getInstance().getNoteIdByWidget(appWidgetId);
            NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(noteId);
            // Only isDel equal to 1 counts as deleted, and any other value shows the note; an
            // unbound widget or a note that cannot be loaded also falls to the placeholder branch.
            if (noteInfo != null && noteInfo.getIsDel() != 1) {
                jumpToNote.setAction("action_widget_note_data");
                jumpToNote.putExtra("intent_widget_id", appWidgetId);
                jumpToNote.putExtra("intent_jump_to_type", noteInfo.getType());
                jumpToNote.putExtra("intent_jump_to_note_info", noteInfo.getNote_client_id());
                Logger.debug("detail setlayout id==" + noteInfo.getNote_client_id());
                Intent choose = new Intent(context, NoteDetailChooseActivity.class);
                choose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                choose.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // The widget id is the request code. With FLAG_UPDATE_CURRENT, a matching
                // PendingIntent (same action, component and request code) is reused and its
                // extras are replaced, so each widget instance needs its own code.
                PendingIntent pI = PendingIntent.getActivity(context, appWidgetId,
                        jumpToNote, PendingIntent.FLAG_UPDATE_CURRENT);
                // Reusing appWidgetId as the request code of pI is fine here, because the target
                // component differs and the two PendingIntents therefore never match each other.
                PendingIntent pI2 = PendingIntent.getActivity(context, appWidgetId,
                        choose, PendingIntent.FLAG_UPDATE_CURRENT);
                // Only positive colour values are passed through; 0 or a negative value uses
                // getBgResId(-1), so bgColor 0 gives the same background as -1.
                if (noteInfo.getBgColor() > 0) {
                    remoteViews.setInt(R.id.parent, "setBackgroundResource", BgColorUtil.getBgResId(noteInfo.getBgColor()));
                } else {
                    remoteViews.setInt(R.id.parent, "setBackgroundResource", BgColorUtil.getBgResId(-1));
                }
                CharSequence content = NotePreviewUtils.getPreviewText(noteInfo, true);
                // When the preview is empty, the note type picks a fallback label: types 1 and 3
                // share one, 2 and 4 each have their own, and any other type keeps the empty text.
                if (TextUtils.isEmpty(content)) {
                    if (noteInfo.getType() == 1 || noteInfo.getType() == 3) {
                        content = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_picture);
                    } else if (noteInfo.getType() == 2) {
                        content = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_audio);
                    } else if (noteInfo.getType() == 4) {
                        content = NoteCore.getInstance().getAppContext().getString(R.string.search_btn_task);
                    }
                }
                // Mask the note text while the app lock is on
                if(ConfigMng.getIsAppLock()){
                    // '.' matches every character except line terminators, so "Buy milk" becomes
                    // "********" while line breaks stay, keeping the shape of the text but hiding
                    // it.
                    content = content.toString().replaceAll(".", "\\*");
                }
                remoteViews.setTextViewText(R.id.content, content);
                remoteViews.setImageViewBitmap(R.id.btnMore, DrawableUtil.drawableToBitmap(AppCompatResources.getDrawable(NoteCore.getInstance().getAppContext(),
                        R.drawable.ic_note_more)));
                remoteViews.setOnClickPendingIntent(R.id.btnMore, pI2);
                remoteViews.setOnClickPendingIntent(R.id.content, pI);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } else {
                Logger.debug("控件" + appWidgetId + " 内容为空");
                // Passing null for both click handlers stops taps on the placeholder from opening
                // anything.
                remoteViews.setTextViewText(R.id.content, context.getString(R.string.index_txt_tips21));
                remoteViews.setOnClickPendingIntent(R.id.btnMore, null);
                remoteViews.setOnClickPendingIntent(R.id.content, null);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Logger.debug("onAppWidgetOptionsChanged: " + newOptions.toString());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive still dispatches the standard widget broadcasts to onUpdate and
        // onDeleted, and the custom action is handled in addition.
        super.onReceive(context, intent);
        Logger.debug("DetailWidget onReceive: change");
        if (intent.getAction() != null && intent.getAction().equals("com.appsinnova.android.note.APPWIDGET_UPDATE")) {
            int type = intent.getIntExtra("br_widget_type", -1);
            // NoteSmallWidgetProvider listens for the same type 4, so one broadcast refreshes both
            // kinds of note widget.
            if (type == 4) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // Passing null makes onUpdate refresh all instances rather than a chosen subset.
                onUpdate(context, appWidgetManager, null);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Each removed id goes to NoteWidgetManager.unbindWidget, the counterpart of the
        // getNoteIdByWidget lookup used in onUpdate.
        for (int appWidgetId : appWidgetIds) {
            NoteWidgetManager.getInstance().unbindWidget(appWidgetId);
        }
    }
}
