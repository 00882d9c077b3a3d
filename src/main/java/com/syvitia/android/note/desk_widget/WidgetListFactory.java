/*
 * Supplies the rows of a note-list home-screen widget through Android's RemoteViewsFactory
 * contract. onDataSetChanged reloads the notes from the note module, either all of them or those
 * of the category held in ConfigMng, and may sort them by top time. getCount and getViewAt then
 * read that same list. getViewAt picks a layout by note type: 1 and 3 are image-text, 2 is voice,
 * and 4 is a task list built by buildTaskView. When the app lock is on, titles are masked and
 * thumbnails are hidden. Each row gets a fill-in intent that opens MainHomeActivity on that note.
 */
package com.syvitia.android.note.desk_widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.appsinnova.android.note.R;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.utils.BitmapUtil;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.imageshow.GlideApp;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public final class WidgetListFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Replaced on every onDataSetChanged; getCount treats null as an empty list, so a row request
     * before the first load yields no rows.
     */
    private List<NoteInfo> noteList;
    /**
     * Static, so one value is shared by every factory instance and widget; only setWidgetParams
     * writes it.
     */
    private static long sCategoryId = -1L;
    private static long sTimeStamp = -1L;
    private Context mContext;
    private int appWidgetId;

    /**
     * Uses the application context from NoteCore rather than a caller's context; the widget id
     * falls back to INVALID_APPWIDGET_ID when the intent lacks the extra.
     */
    public WidgetListFactory(Intent intent) {
        Logger.log("list factory init");
        mContext = NoteCore.getInstance().getAppContext();
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /**
     * Stores the values statically, then asks NoteWidgetManager to refresh both the list widget
     * and the note widget. The widgetId argument is not stored.
     */
    public static void setWidgetParams(int widgetId, long categoryId, long timeStamp) {
        sCategoryId = categoryId;
        sTimeStamp = timeStamp;
        NoteWidgetManager.notifyListWidgetUpdate();
        NoteWidgetManager.notifyNoteWidgetUpdate();
    }

    public void onCreate() {
        Logger.log("list onCreate");
    }

    /**
     * The host calls this before reading rows. The category comes from ConfigMng and not from
     * sCategoryId; -1 means no filter, so every note is loaded.
     */
    public void onDataSetChanged() {
        long categoryId = ConfigMng.getCurrCategoryId();
        Logger.log("list onDataSetChange==" + categoryId);
        if (categoryId == -1) {
            noteList = NoteCore.getInstance().getNoteModule().getNoteInfo(true);
        } else {
            noteList = NoteCore.getInstance().getNoteModule().getNoteInfoByClassify(categoryId, true);
        }
        // The key defaults to false, so the descending top-time sort runs unless the key is set.
        // When it is set, the order from the note module is kept.
        boolean isDefaultSort = ConfigMng.getInstance().loadBooleanKey("key_default_sort_type", false);
        if (!isDefaultSort) {
            // Collections.sort is stable, so notes with equal top times keep the order the note
            // module returned.
            Collections.sort(noteList, new Comparator<NoteInfo>() {
                @Override
                public int compare(NoteInfo me, NoteInfo other) {
                    // Larger top time first; top times 200 and 100 put the 200 note first.
                    return Long.compare(other.getTopTime(), me.getTopTime());
                }
            });
        }
    }

    public void onDestroy() {

    }

    /**
     * Also bounds getViewAt, which treats any position at or past this count as out of range.
     */
    public int getCount() {
        return noteList == null ? 0 : noteList.size();
    }

    /**
     * Returning null lets the widget host show its default loading row.
     */
    public RemoteViews getLoadingView() {
        return null;
    }

    public RemoteViews getViewAt(int position) {
        Logger.log("getViewAt pos==" + position);
        // Guards against a position that arrives after the list has shrunk; such a row gets the
        // loading view instead of an exception.
        if (position >= getCount()) {
            return getLoadingView();
        }
        final NoteInfo noteInfo = noteList.get(position);
        Logger.log("factory type==" + noteInfo.getType());
        // Stays null for types outside 1 to 4, so such a note yields no row and no click intent.
        RemoteViews remoteViews = null;
        switch (noteInfo.getType()) {
            case 1:
            case 3: {
                int resLayout;
                if (noteInfo.getType() == 1) {
                    resLayout = R.layout.item_widget_note_img;
                } else {
                    resLayout = R.layout.item_widget_note_ocrimg;
                }
                remoteViews = new RemoteViews(mContext.getPackageName(), resLayout);

                // Any colour of zero or below falls back to the resource for -1, so every row gets
                // a background.
                if (noteInfo.getBgColor() > 0) {
                    remoteViews.setInt(R.id.ll_main, "setBackgroundResource", NoteColorUtil.getBgResource(noteInfo.getBgColor()));
                } else {
                    remoteViews.setInt(R.id.ll_main, "setBackgroundResource", NoteColorUtil.getBgResource(-1));
                }
                // Padding is set in left, top, right, bottom order: 11, 20, 18 and 20 dp.
                remoteViews.setViewPadding(R.id.ll_main, DensityUtil.dp2px(11), DensityUtil.dp2px(20), DensityUtil.dp2px(18), DensityUtil.dp2px(20));

                // When the content does not parse to an ImageTextNote, the title is left unset and
                // the image views are hidden by the else branch below.
                ImageTextNote imageTextNote = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<ImageTextNote>() {
                }.getType());

                if (imageTextNote != null) {
                    // An empty preview falls back to the picture label. When the app lock is on,
                    // each character except line terminators becomes '*', so "Buy milk" shows as
                    // "********".
                    CharSequence text = NotePreviewUtils.getPreviewText(noteInfo);
                    if (TextUtils.isEmpty(text)) {
                        text = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_picture);
                    }
                    remoteViews.setTextViewText(R.id.tv_title, (ConfigMng.getIsAppLock()) ? text.toString().replaceAll(".", "\\*") : text);
                }
                //默认隐藏加载失败
                if (imageTextNote != null && imageTextNote.getImages() != null && !ConfigMng.getIsAppLock()) {
                    // The thumbnail appears only when the lock is off and there is at least one
                    // image; otherwise both the image and failure views are hidden.
                    if (imageTextNote.getImages().size() > 0) {
                        remoteViews.setViewVisibility(R.id.pi_failed, View.GONE);
                        remoteViews.setViewVisibility(R.id.pi_img, View.VISIBLE);
                        Context mContext = NoteCore.getInstance().getAppContext();
                        // The content is parsed again and the first image path is taken from that
                        // copy; localPath stays empty if this parse finds no images.
                        ImageTextNote imageTNote = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<ImageTextNote>() {
                        }.getType());
                        String localPath = "";
                        if (imageTNote != null && imageTNote.getImages() != null && imageTNote.getImages().size() > 0) {
                            localPath = imageTNote.getImages().get(0);
                        }
                        int width = DensityUtil.dp2px(42);
                        int height = DensityUtil.dp2px(42);
                        // submit returns a future, and get() blocks this call until Glide has
                        // decoded a 42 by 42 dp centre-cropped bitmap.
                        FutureTarget<Bitmap> futureTarget = GlideApp.with(mContext).asBitmap().centerCrop().load(localPath).submit(width, height);
                        try {
                            final Bitmap bitmap = futureTarget.get();
                            // The copy gives the RemoteViews its own bitmap, because the finally
                            // block clears the target and hands Glide's bitmap back.
                            remoteViews.setImageViewBitmap(R.id.pi_img, bitmap.copy(bitmap.getConfig(), false));
                        } catch (InterruptedException | ExecutionException e) {
                            // On interruption or a load error, the failure icon is shown in place
                            // of the thumbnail. pi_img was already made visible above and is left
                            // that way.
                            remoteViews.setViewVisibility(R.id.pi_failed, View.VISIBLE);
                            remoteViews.setImageViewBitmap(R.id.pi_failed, BitmapUtil.getBitmap(R.drawable.ic_note_more_image_failure, -1));
                            e.printStackTrace();
                        } finally {
                            GlideApp.with(mContext).clear(futureTarget);
                        }
                    } else {
                        remoteViews.setViewVisibility(R.id.pi_failed, View.GONE);
                        remoteViews.setViewVisibility(R.id.pi_img, View.GONE);
                    }
                } else {
                    remoteViews.setViewVisibility(R.id.pi_failed, View.GONE);
                    remoteViews.setViewVisibility(R.id.pi_img, View.GONE);
                }

                // Shows the update time by default; a reminder that is still in the future
                // overwrites it below.
                remoteViews.setTextViewText(R.id.tv_time, TimeUtil.formatTime(noteInfo.getUpdateTime()));
                if (noteInfo.getIsRemind() != 0) {
                    //设置提醒
                    Calendar cal = Calendar.getInstance();
                    // Reminder fields are set on the current Calendar; seconds and milliseconds
                    // keep the current time's values. Only a reminder later than now shows the tag
                    // and time.
                    cal.set(noteInfo.getYearRemind(), noteInfo.getMonthRemind(), noteInfo.getDayRemind(), noteInfo.getHourRemind(), noteInfo.getMinuteRemind());
                    if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                        remoteViews.setViewVisibility(R.id.tv_remind, View.VISIBLE);
                        // Dividing by 1000 turns Calendar milliseconds into seconds before
                        // formatting.
                        remoteViews.setTextViewText(R.id.tv_time, TimeUtil.formatTime(cal.getTimeInMillis() / 1000));
                    } else {
                        remoteViews.setViewVisibility(R.id.tv_remind, View.GONE);
                    }
                } else {
                    remoteViews.setViewVisibility(R.id.tv_remind, View.GONE);
                }
            }
            break;

            case 2: {
                remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.item_widget_note_voices);
                if (noteInfo.getBgColor() > 0) {
                    remoteViews.setInt(R.id.ll_main, "setBackgroundResource", NoteColorUtil.getBgResource(noteInfo.getBgColor()));
                } else {
                    remoteViews.setInt(R.id.ll_main, "setBackgroundResource", NoteColorUtil.getBgResource(-1));
                }

                remoteViews.setTextViewText(R.id.tv_time, TimeUtil.formatTime(noteInfo.getUpdateTime()));

                // With empty content the title is never set. A voice list with no entries, or a
                // first entry whose plain text is empty, gets the audio label instead.
                if (!TextUtils.isEmpty(noteInfo.getContent())) {
                    List<VoicesNote> voices = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<VoicesNote>>() {
                    }.getType());
                    String title = "";
                    if (voices != null && voices.size() > 0) {
                        title = NoteColorUtil.toPlainText(voices.get(0).getText());
                    } else {
                        title = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_audio);
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_audio);
                    }
                    remoteViews.setTextViewText(R.id.tv_title, (ConfigMng.getIsAppLock()) ? title.replaceAll(".", "\\*") : title);
                }
                // The play icon is always the first voice frame, whatever the content.
                remoteViews.setImageViewBitmap(R.id.pi_play, BitmapUtil.getBitmap(R.drawable.ic_note_remind_voice_0, -1));

                if (noteInfo.getIsRemind() != 0) {
                    //设置提醒
                    Calendar cal = Calendar.getInstance();
                    cal.set(noteInfo.getYearRemind(), noteInfo.getMonthRemind(), noteInfo.getDayRemind(), noteInfo.getHourRemind(), noteInfo.getMinuteRemind());
                    if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                        remoteViews.setViewVisibility(R.id.tv_remind, View.VISIBLE);
                        remoteViews.setTextViewText(R.id.tv_time, TimeUtil.formatTime(cal.getTimeInMillis() / 1000));
                    } else {
                        remoteViews.setViewVisibility(R.id.tv_remind, View.GONE);
                    }
                } else {
                    remoteViews.setViewVisibility(R.id.tv_remind, View.GONE);
                }
            }
            break;

            case 4: {
                remoteViews = buildTaskView(noteInfo);
            }
            break;

            default:
                break;
        }
        if (remoteViews != null) {
            // setOnClickFillInIntent merges these extras into the pending-intent template of the
            // collection, so the action and extras identify the widget, the note type and the
            // note's client id.
            Intent pIntent = new Intent(mContext, MainHomeActivity.class);
            pIntent.setAction("action_widget_note_data");
            pIntent.putExtra("intent_widget_id", appWidgetId);
            pIntent.putExtra("intent_jump_to_type", noteInfo.getType());
            pIntent.putExtra("intent_jump_to_note_info", noteInfo.getNote_client_id());
            remoteViews.setOnClickFillInIntent(R.id.ll_main, pIntent);
        }
        return remoteViews;
    }

    /**
     * Builds the task row: it counts unfinished tasks over the whole list but draws only the first
     * two tasks. Empty content leaves the count, time and reminder views as the layout defines
     * them.
     */
    private RemoteViews buildTaskView(NoteInfo noteInfo) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.item_widget_note_task);

        if (noteInfo.getBgColor() > 0) {
            remoteViews.setInt(R.id.ll_main, "setBackgroundResource", NoteColorUtil.getBgResource(noteInfo.getBgColor()));
        } else {
            remoteViews.setInt(R.id.ll_main, "setBackgroundResource", NoteColorUtil.getBgResource(-1));
        }

        if (!TextUtils.isEmpty(noteInfo.getContent())) {
            // Counts tasks whose status is 0, meaning not done; any other status draws the done
            // icon and the lighter text colour.
            int count = 0;
            List<NTaskInfo> tasks = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<NTaskInfo>>() {
            }.getType());
            if (tasks != null) {
                // A list with zero or one task hides the second task row. With zero tasks the
                // first row is not filled either.
                if (tasks.size() <= 1) {
                    remoteViews.setViewVisibility(R.id.ll_task2, View.GONE);
                } else {
                    remoteViews.setViewVisibility(R.id.ll_task2, View.VISIBLE);
                }
                int i = 0;
                for (; i < tasks.size(); i++) {
                    NTaskInfo taskInfo = tasks.get(i);
                    if (0 == taskInfo.getStatus()) {
                        count++;
                    }
                    if (i == 0) {
                        String text = taskInfo.getText();
                        text = (ConfigMng.getIsAppLock()) ? text.replaceAll(".", "\\*") : text;
                        remoteViews.setImageViewBitmap(R.id.cb_task1, getCheckIcon(0 != taskInfo.getStatus()));
                        remoteViews.setTextColor(R.id.tv_task1, (0 == taskInfo.getStatus()) ? mContext.getResources().getColor(R.color.text_color_t1) : mContext.getResources().getColor(R.color.text_color_t3));
                        remoteViews.setTextViewText(R.id.tv_task1, text);
                    } else if (i == 1) {
                        String text = taskInfo.getText();
                        text = (ConfigMng.getIsAppLock()) ? text.replaceAll(".", "\\*") : text;
                        remoteViews.setImageViewBitmap(R.id.cb_task2, getCheckIcon(0 != taskInfo.getStatus()));
                        remoteViews.setTextColor(R.id.tv_task2, (0 == taskInfo.getStatus()) ? mContext.getResources().getColor(R.color.text_color_t1) : mContext.getResources().getColor(R.color.text_color_t3));
                        remoteViews.setTextViewText(R.id.tv_task2, text);
                    }
                }
            }
            // Zero open tasks shows the "over" view instead of a count; this includes a list that
            // failed to parse. With 120 open tasks the count reads "99+", and with 7 it reads "7".
            if (count == 0) {
                remoteViews.setViewVisibility(R.id.tv_task_over, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.tv_task_count, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.tv_task_over, View.GONE);
                remoteViews.setViewVisibility(R.id.tv_task_count, View.VISIBLE);
                if (count > 99) {
                    remoteViews.setTextViewText(R.id.tv_task_count, "99+");
                } else {
                    remoteViews.setTextViewText(R.id.tv_task_count, String.valueOf(count));
                }
            }

            remoteViews.setTextViewText(R.id.tv_time, TimeUtil.formatTime(noteInfo.getUpdateTime()));
            if (noteInfo.getIsRemind() != 0) {
                //设置提醒
                Calendar cal = Calendar.getInstance();
                // Same reminder rule as the other types: the tag and reminder time appear only
                // when the reminder is still ahead of now.
                cal.set(noteInfo.getYearRemind(), noteInfo.getMonthRemind(), noteInfo.getDayRemind(), noteInfo.getHourRemind(), noteInfo.getMinuteRemind());
                if (cal.getTimeInMillis() > System.currentTimeMillis()) {
                    remoteViews.setViewVisibility(R.id.tv_remind, View.VISIBLE);
                    remoteViews.setTextViewText(R.id.tv_time, TimeUtil.formatTime(cal.getTimeInMillis() / 1000));
                } else {
                    remoteViews.setViewVisibility(R.id.tv_remind, View.GONE);
                }
            } else {
                remoteViews.setViewVisibility(R.id.tv_remind, View.GONE);
            }
        }
        return remoteViews;
    }

    /**
     * Maps a done task to the second icon and an open task to the first.
     */
    private static Bitmap getCheckIcon(boolean isDone) {
        if (isDone) {
            return BitmapUtil.getBitmap(R.drawable.ic_note_titlebar_carry_out_2, -1);
        } else {
            return BitmapUtil.getBitmap(R.drawable.ic_note_titlebar_carry_out_1, -1);
        }
    }

    /**
     * Matches the four row layouts this factory can return: image, OCR image, voice and task.
     */
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The position doubles as the id, and ids are declared unstable, because a reload can reorder
     * or replace the notes at each position.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }
}
