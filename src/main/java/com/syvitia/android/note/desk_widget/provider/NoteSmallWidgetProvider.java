/*
 * Renders compact home-screen widgets that each show one note bound to the widget id and open it
 * in MainHomeActivity on tap. onUpdate resolves the note through NoteWidgetManager and NoteCore
 * and applies its background and preview text. For task notes it also shows either an
 * unfinished-task count or a done icon, while a missing or deleted note gets a placeholder with no
 * tap action. onReceive reruns onUpdate for all instances on the app's update broadcast with
 * widget type 4, and onDeleted unbinds removed ids.
 */
package com.syvitia.android.note.desk_widget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.Logger;
import com.syvitia.android.note.desk_widget.NotePreviewUtils;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.utils.BgColorUtil;
import com.syvitia.android.note.utils.DrawableUtil;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;

public class NoteSmallWidgetProvider extends WidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Copying into temp leaves the parameter untouched; a null array, as sent from onReceive,
        // means every instance of this provider.
        int[] temp = appWidgetIds;
        if (temp == null) {
            temp = appWidgetManager.getAppWidgetIds(new ComponentName(context, NoteSmallWidgetProvider.class));
        }
        final int N = temp.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = temp[i];
            Logger.debug("smallWidget onUpdate");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_note_thumbnail_desk_widget);
            Intent jumpToNote = new Intent(context, MainHomeActivity.class);
            Logger.debug("appWidget getId=" + appWidgetId);
            long noteId = NoteWidgetManager.getInstance().getNoteIdByWidget(appWidgetId);
            NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(noteId);
            // An isDel value of 1 marks a deleted note; an unbound widget or an unloadable note
            // also takes the placeholder branch.
            if (noteInfo != null && noteInfo.getIsDel() != 1) {
                jumpToNote.setAction("action_widget_note_data");
                jumpToNote.putExtra("intent_widget_id", appWidgetId);
                jumpToNote.putExtra("intent_jump_to_type", noteInfo.getType());
                jumpToNote.putExtra("intent_jump_to_note_info", noteInfo.getNote_client_id());
                Logger.debug("small setlayout id==" + noteInfo.getNote_client_id());
                // The widget id is the request code, so every detail and small widget instance
                // keeps its own note intent.
                PendingIntent pI = PendingIntent.getActivity(context, appWidgetId,
                        jumpToNote, PendingIntent.FLAG_UPDATE_CURRENT);
                // The colour is applied to the content view here rather than a parent, and values
                // of 0 or below use the getBgResId(-1) background.
                if (noteInfo.getBgColor() > 0) {
                    remoteViews.setInt(R.id.content, "setBackgroundResource", BgColorUtil.getBgResId(noteInfo.getBgColor()));
                } else {
                    remoteViews.setInt(R.id.content, "setBackgroundResource", BgColorUtil.getBgResId(-1));
                }
                CharSequence content = NotePreviewUtils.getPreviewText(noteInfo);
                // An empty preview falls back by type: 1 and 3 share a label, 2 and 4 each have
                // one, and other types stay empty.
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
                    // Every character except line terminators becomes '*', so "Call mom" turns
                    // into "********".
                    content = content.toString().replaceAll(".", "\\*");
                }
                remoteViews.setTextViewText(R.id.content, content);
                // Only type 4 touches taskNum and taskDone, so for other types both keep the
                // visibility set in the layout.
                if (noteInfo.getType() == 4){
                    int taskNum = countUnfinishedTasks(noteInfo);
                    // With unfinished tasks, the count replaces the done icon; three tasks with
                    // statuses 0, 1, 0 show "2".
                    if (taskNum > 0){
                        remoteViews.setViewVisibility(R.id.taskDone,View.GONE);
                        remoteViews.setViewVisibility(R.id.taskNum,View.VISIBLE);
                        remoteViews.setTextViewText(R.id.taskNum, String.valueOf(taskNum));
                    } else {
                        // With nothing unfinished, including content that parses to null, the done
                        // icon is shown instead of a count.
                        Drawable drawable = AppCompatResources.getDrawable(NoteCore.getInstance().getAppContext(),
                                R.drawable.ic_note_task_carry_out_2);
                        remoteViews.setViewVisibility(R.id.taskDone,View.VISIBLE);
                        remoteViews.setViewVisibility(R.id.taskNum,View.GONE);
                        remoteViews.setImageViewBitmap(R.id.taskDone, DrawableUtil.drawableToBitmap(drawable));
                    }
                }
                remoteViews.setOnClickPendingIntent(R.id.content, pI);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            } else {
                Logger.debug("appWidget getId=null");
                remoteViews.setTextViewText(R.id.content, context.getString(R.string.index_txt_tips21));
                // Passing null for the click handler keeps taps on the placeholder from opening
                // anything.
                remoteViews.setOnClickPendingIntent(R.id.content, null);
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Logger.debug("DetailWidget onReceive: change");
        if (intent.getAction() != null && intent.getAction().equals("com.appsinnova.android.note.APPWIDGET_UPDATE")) {
            int type = intent.getIntExtra("br_widget_type", -1);
            // NoteDetailWidgetProvider uses the same type code, so one broadcast refreshes both
            // kinds of note widget.
            if (type == 4) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                onUpdate(context, appWidgetManager, null);
            }
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Each removed id goes to NoteWidgetManager.unbindWidget, the counterpart of the
            // getNoteIdByWidget lookup above.
            NoteWidgetManager.getInstance().unbindWidget(appWidgetId);
        }
    }

    /**
     * Parses the note content with Gson as a JSON list of NTaskInfo and counts the entries whose
     * status is 0. A null parse result counts as 0, which leads the caller to show the done icon.
     */
    private int countUnfinishedTasks(NoteInfo noteInfo) {
        List<NTaskInfo> taskList = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<NTaskInfo>>() {}.getType());
        int result = 0;
        if (taskList != null) {
            for (int i = 0; i < taskList.size(); i++) {
                if (taskList.get(i).getStatus() == 0) {
                    result++;
                }
            }
        }
        return result;
    }
}
