/*
 * Binds a list of notes to RecyclerView rows and picks one of four row layouts from each note's
 * type: text with images, voice, OCR image and task list. For each row, onBindViewHolder uses the
 * note's cached display object when present and otherwise parses the note's JSON content. It then
 * fills the background and icon from the note's colour value, a one-line title, and a status icon,
 * an image preview or an unfinished-task count. A non-empty config title takes precedence over
 * text derived from the content. When the app lock setting is on, every title is masked character
 * by character and no image preview is loaded.
 */
package com.syvitia.android.note.desk_float.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.desk_float.adapter.viewholder.OcrImageViewHolder;
import com.syvitia.android.note.desk_float.adapter.viewholder.TaskViewHolder;
import com.syvitia.android.note.desk_float.adapter.viewholder.TextImageViewHolder;
import com.syvitia.android.note.desk_float.adapter.viewholder.VoiceViewHolder;
import com.syvitia.android.note.ui.main.model.NoteTaskDisplayModel;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.imageshow.GlideApp;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.List;

/**
 * Rows live in the base adapter's dataList, and each row's view type is the note's own type value,
 * so onCreateViewHolder and onBindViewHolder must agree on the values 1 to 4.
 */
public class FloatListItemAdapter extends BaseRecyclerAdapter<NoteInfo, RecyclerView.ViewHolder> {

    public FloatListItemAdapter(Context context) {
        super(context);

    }

    /**
     * Reads straight from dataList; an index outside 0 to size-1 makes the list throw
     * IndexOutOfBoundsException.
     */
    public NoteInfo getNoteAt(int index) {
        return dataList.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        // Using the note type as the view type means recycled holders are only reused for notes of
        // the same type.
        return dataList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder = null;
        // Each type inflates its own layout and wraps it in the matching holder class; all holders
        // share mItemListener from the base adapter.
        switch (viewType) {
            case 1://文本
                view = LayoutInflater.from(mContext).inflate(R.layout.item_float_list_text, parent, false);
                holder = new TextImageViewHolder(view, mItemListener);
                break;
            case 2://语音
                view = LayoutInflater.from(mContext).inflate(R.layout.item_float_list_voice, parent, false);
                holder = new VoiceViewHolder(view, mItemListener);
                break;
            case 3://OCR
                view = LayoutInflater.from(mContext).inflate(R.layout.item_float_list_ocr, parent, false);
                holder = new OcrImageViewHolder(view, mItemListener);
                break;
            case 4://任务列表
                view = LayoutInflater.from(mContext).inflate(R.layout.item_float_list_task, parent, false);
                holder = new TaskViewHolder(view, mItemListener);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each cast below relies on onCreateViewHolder having built the holder class that matches
        // the same type value.
        NoteInfo data = dataList.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case 1://文本
                /**fill data**/
                TextImageViewHolder textImageViewHolder = (TextImageViewHolder) holder;
                // Stored on the holder so it reflects the row it is currently bound to after
                // recycling.
                textImageViewHolder.position = position;
                // 背景色
                textImageViewHolder.backgroundView.setBackgroundResource(NoteColorUtil.getBackgroundRes(data.getBgColor()));
                // Cancels any Glide load still attached to the recycled icon, so an image
                // requested for an earlier note cannot land on this row.
                GlideApp.with(NoteCore.getInstance().getAppContext()).clear(textImageViewHolder.iconView);
                // 内容
                if (data.getBgColor() >= 0) {
                    // A colour value of zero or more selects the matching colour icon; a negative
                    // value leaves the icon transparent.
                    textImageViewHolder.iconView.setImageResource(NoteColorUtil.getIconRes(data.getBgColor()));
                } else {
                    textImageViewHolder.iconView.setImageResource(R.color.transparent);
                }
                // 标题/预览图/状态
                ImageTextNote imagesNoteData;
                // A cached displayObject must already be an ImageTextNote; otherwise the JSON
                // content is parsed, and the result may be null.
                if (data.displayObject != null) {
                    imagesNoteData = (ImageTextNote) data.displayObject;
                } else {
                    imagesNoteData = GsonUtil.getInstance().fromJson(data.getContent(), new TypeToken<ImageTextNote>() {
                    }.getType());
                }
                // 描述
                String description = "";
                // The description stays empty when the content yields no note. It falls back to
                // the picture label when the note text is empty, and a non-empty config title
                // replaces it.
                if (imagesNoteData != null) {
                    description = imagesNoteData.getDescription();
                    if (TextUtils.isEmpty(description)) {
                        description = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_picture);
                    }
                }
                String noteTitle = "";
                if (data.mNoteConfig != null) {
                    noteTitle = data.mNoteConfig.getTitle();
                }
                if (!TextUtils.isEmpty(noteTitle)) {
                    description = noteTitle;
                }

                textImageViewHolder.titleView.setEllipsize(null);
                // Keeps only the first line, so "Buy milk\nEggs" shows "Buy milk". A description
                // made only of newlines splits into an empty array and is kept unchanged.
                String[] split = description.split("\\n");
                if (split.length > 0) {
                    description = split[0];
                }
                if (ConfigMng.getIsAppLock()) {
                    // With the app lock on, each character becomes an asterisk, so "Milk" shows as
                    // "****", and no preview image is requested.
                    textImageViewHolder.titleView.setText(description.replaceAll(".", "\\*"));
                    textImageViewHolder.statusIcon.setImageResource(R.drawable.ic_note_encryption);
                    textImageViewHolder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    textImageViewHolder.titleView.setText(description);
                    textImageViewHolder.extraView.setVisibility(View.GONE);
                    if (imagesNoteData != null) {
                        List<String> images = imagesNoteData.getImages();
                        // The first image, if there is one, is loaded circle-cropped into the icon
                        // in place of the colour icon, and the status icon is hidden; the listener
                        // gets the load result for this holder.
                        if (images != null && images.size() > 0) {
                            GlideApp.with(NoteCore.getInstance().getAppContext())
                                    .load(images.get(0))
                                    .apply(RequestOptions.circleCropTransform())
                                    .listener(new TextImageViewHolder.ImageLoadListener(textImageViewHolder))
                                    .into(textImageViewHolder.iconView);

                            textImageViewHolder.statusIcon.setVisibility(View.GONE);
                        } else {
                            // 背景色
                            if (data.getBgColor() >= 0) {
                                // Without images, the colour icon is set again and the
                                // text-reminder status icon is shown.
                                textImageViewHolder.iconView.setImageResource(NoteColorUtil.getIconRes(data.getBgColor()));
                            } else {
                                textImageViewHolder.iconView.setImageResource(R.color.transparent);
                            }
                            // 状态图标
                            textImageViewHolder.statusIcon.setVisibility(View.VISIBLE);
                            textImageViewHolder.statusIcon.setImageResource(R.drawable.ic_note_remind_text);
                        }
                    }
                }
                // Ellipsizing was switched off while the text was set; restoring END makes an
                // overlong title end in an ellipsis.
                textImageViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 2://语音
                /**fill data**/
                VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
                voiceViewHolder.position = position;
                // 背景色
                voiceViewHolder.backgroundView.setBackgroundResource(NoteColorUtil.getBackgroundRes(data.getBgColor()));
                // 内容
                if (data.getBgColor() >= 0) {
                    voiceViewHolder.iconView.setImageResource(NoteColorUtil.getIconRes(data.getBgColor()));
                } else {
                    voiceViewHolder.iconView.setImageResource(R.color.transparent);
                }
                voiceViewHolder.titleView.setEllipsize(null);
                // 标题/预览图/状态
                if (!TextUtils.isEmpty(data.getContent())) {
                    // With empty content, the title is left blank, and the fallbacks and masking
                    // below are skipped.
                    List<VoicesNote> voicesNotes;
                    if (data.displayObject != null) {
                        // A cached displayObject must be a list of VoicesNote; this unchecked cast
                        // is only checked at runtime once an element is read.
                        voicesNotes = (List<VoicesNote>) data.displayObject;
                    } else {
                        voicesNotes = GsonUtil.getInstance().fromJson(data.getContent(), new TypeToken<List<VoicesNote>>() {
                        }.getType());
                    }
                    String title = "";
                    if (data.mNoteConfig != null) {
                        title = data.mNoteConfig.getTitle();
                    }
                    // Fallback order is the config title, then the first recording's text, then
                    // the audio label; the second check catches a first recording whose text is
                    // empty.
                    if (TextUtils.isEmpty(title)) {
                        if (voicesNotes != null && voicesNotes.size() > 0) {
                            title = voicesNotes.get(0).getText();
                        } else {
                            title = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_audio);
                        }
                        if (TextUtils.isEmpty(title)) {
                            title = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_audio);
                        }
                    }
                    if (ConfigMng.getIsAppLock()) {
                        voiceViewHolder.titleView.setText(title.replaceAll(".", "\\*"));
                    } else {
                        voiceViewHolder.titleView.setText(title);
                    }
                } else {
                    voiceViewHolder.titleView.setText("");
                }
                voiceViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 3://OCR
                /** fill data **/
                OcrImageViewHolder ocrViewHolder = (OcrImageViewHolder) holder;
                ocrViewHolder.position = position;
                // 背景色
                ocrViewHolder.backgroundView.setBackgroundResource(NoteColorUtil.getBackgroundRes(data.getBgColor()));
                // Same Glide reset as for text rows, for the same reason.
                GlideApp.with(NoteCore.getInstance().getAppContext()).clear(ocrViewHolder.iconView);
                // 内容
                if (data.getBgColor() >= 0) {
                    ocrViewHolder.iconView.setImageResource(NoteColorUtil.getIconRes(data.getBgColor()));
                } else {
                    ocrViewHolder.iconView.setImageResource(R.color.transparent);
                }
                // 标题/预览图
                ImageTextNote imageTextNote;
                if (data.displayObject != null) {
                    imageTextNote = (ImageTextNote) data.displayObject;
                } else {
                    imageTextNote = GsonUtil.getInstance().fromJson(data.getContent(), new TypeToken<ImageTextNote>() {
                    }.getType());
                }
                ocrViewHolder.titleView.setEllipsize(null);
                // 标题/预览图
                String title = "";
                if (imageTextNote != null) {
                    // The OCR text goes through NoteColorUtil.formatText; an empty result falls
                    // back to the picture label, and a non-empty config title overrides either.
                    title = NoteColorUtil.formatText(imageTextNote.getText());
                    if (TextUtils.isEmpty(title)) {
                        title = NoteCore.getInstance().getAppContext().getString(R.string.index_txt_picture);
                    }
                }
                String ocrTitle = "";
                if (data.mNoteConfig != null) {
                    ocrTitle = data.mNoteConfig.getTitle();
                }
                if (!TextUtils.isEmpty(ocrTitle)) {
                    title = ocrTitle;
                }
                if (ConfigMng.getIsAppLock()) {
                    ocrViewHolder.titleView.setText(title.replaceAll(".", "\\*"));
                    ocrViewHolder.statusIcon.setImageResource(R.drawable.ic_note_encryption);
                } else {
                    ocrViewHolder.titleView.setText(title);
                    // A null image list leaves the icon and status icon as set above; an empty
                    // list shows the desktop-entrance status icon instead of a preview.
                    if (imageTextNote != null && imageTextNote.getImages() != null) {
                        List<String> images = imageTextNote.getImages();
                        if (images.size() > 0) {
                            String imgPath = images.get(0);
                            GlideApp.with(NoteCore.getInstance().getAppContext())
                                    .load(imgPath)
                                    .apply(RequestOptions.circleCropTransform())
                                    .listener(new OcrImageViewHolder.FontImgLoadListener(ocrViewHolder))
                                    .into(ocrViewHolder.iconView);

                            ocrViewHolder.statusIcon.setVisibility(View.GONE);
                        } else {
                            ocrViewHolder.statusIcon.setVisibility(View.VISIBLE);
                            ocrViewHolder.statusIcon.setImageResource(R.drawable.ic_note_desktop_entrance_t);
                        }
                    }
                }
                ocrViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4://任务列表
                TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
                taskViewHolder.position = position;
                // 背景色
                taskViewHolder.backgroundView.setBackgroundResource(NoteColorUtil.getBackgroundRes(data.getBgColor()));
                // 内容
                if (data.getBgColor() >= 0) {
                    taskViewHolder.iconView.setImageResource(NoteColorUtil.getIconRes(data.getBgColor()));
                } else {
                    taskViewHolder.iconView.setImageResource(R.color.transparent);
                }
                // 标题/数字
                int count = 0;
                List<NTaskInfo> taskInfoList = null;
                // The unfinished count comes from the display model, or from the status-0 tasks of
                // the JSON content.
                NoteTaskDisplayModel noteTaskDisplayModel = (NoteTaskDisplayModel) data.displayObject;
                // Any non-null displayObject here must be a NoteTaskDisplayModel, or the cast
                // above fails.
                if (noteTaskDisplayModel != null) {
                    taskInfoList = noteTaskDisplayModel.displayTaskInfos;
                    count = noteTaskDisplayModel.unfinishCount;
                } else {
                    taskInfoList = GsonUtil.getInstance().fromJson(data.getContent(), new TypeToken<List<NTaskInfo>>() {
                    }.getType());
                    if (taskInfoList != null) {
                        for (NTaskInfo taskInfo : taskInfoList) {
                            if (taskInfo.getStatus() == 0) {
                                count++;
                            }
                        }
                    }
                }
                String tasktitle = "";
                if (data.mNoteConfig != null) {
                    tasktitle = data.mNoteConfig.getTitle();
                }
                // A non-empty config title wins; otherwise the first task's text is used, and a
                // missing or empty task list gives an empty title.
                if (!TextUtils.isEmpty(tasktitle)) {
                    if (ConfigMng.getIsAppLock()) {
                        taskViewHolder.titleView.setText(tasktitle.replaceAll(".", "\\*"));
                    } else {
                        taskViewHolder.titleView.setText(tasktitle);
                    }
                    taskViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    if (taskInfoList != null && taskInfoList.size() > 0) {
                        taskViewHolder.titleView.setEllipsize(null);
                        String s = taskInfoList.get(0).getText();
                        if (ConfigMng.getIsAppLock()) {
                            taskViewHolder.titleView.setText(s.replaceAll(".", "\\*"));
                        } else {
                            taskViewHolder.titleView.setText(s);
                        }
                        taskViewHolder.titleView.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        taskViewHolder.titleView.setText("");
                    }
                }
                // 数字
                if (count > 0) {
                    // The badge is capped: 7 unfinished tasks show "7" and 150 show "99+". With
                    // none unfinished, the badge is hidden and the status icon is shown instead.
                    taskViewHolder.countView.setVisibility(View.VISIBLE);
                    taskViewHolder.statusIcon.setVisibility(View.GONE);
                    if (count > 99) {
                        taskViewHolder.countView.setText("99+");
                    } else {
                        taskViewHolder.countView.setText(String.valueOf(count));
                    }
                } else {
                    taskViewHolder.countView.setVisibility(View.GONE);
                    taskViewHolder.statusIcon.setVisibility(View.VISIBLE);
                    taskViewHolder.statusIcon.setImageResource(R.drawable.ic_note_task_carry_out_2);
                }
                break;
            default:
                break;
        }
    }


}
