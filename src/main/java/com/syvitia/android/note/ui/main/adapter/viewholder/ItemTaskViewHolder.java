/*
 * Binds one home-list row for a task note whose displayObject is a NoteTaskDisplayModel. Up to
 * five task lines go into the fixed taskLayouts rows, and unfinishCount feeds a badge. bindData
 * forwards to bindContent with isHideMemo false. bindContent runs the base bindData, sets the
 * title from NoteConfig, then walks displayTaskInfos in order, filling each row with text, a
 * tinted checkbox and strike-through for finished tasks, and finally hides the rows it did not
 * use. With a keyword, tasks are skipped until one matches case-insensitively or has null text;
 * from then on each task is shown.
 */
package com.syvitia.android.note.ui.main.adapter.viewholder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.syvitia.util.AppConfig;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.android.note.ui.main.model.NoteTaskDisplayModel;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NTaskInfo;

/**
 * Item Task ViewHolder
 */
public class ItemTaskViewHolder extends BaseHomeViewHolder {

    /**
     * Fixed capacity of five rows; the fill loop stops at five, so indexes into this array never
     * pass 4.
     */
    private View[] taskLayouts = new View[5];
    private TextView countText;

    public ItemTaskViewHolder(View itemView, Context context) {
        super(itemView, context);
        taskLayouts[0] = itemView.findViewById(R.id.ll_task1);
        taskLayouts[1] = itemView.findViewById(R.id.ll_task2);
        taskLayouts[2] = itemView.findViewById(R.id.ll_task3);
        taskLayouts[3] = itemView.findViewById(R.id.ll_task4);
        taskLayouts[4] = itemView.findViewById(R.id.ll_task5);
        countText = itemView.findViewById(R.id.tv_task_count);
    }

    @Override
    public final void bindData(NoteInfo noteInfo, int position, boolean isInput, String keyword, HomeCallback homeCallback) {
        bindContent(noteInfo, position, isInput, false, keyword, homeCallback);
    }

    @SuppressLint("NewApi")
    public final void bindContent(NoteInfo noteInfo, int position, boolean isInput, boolean isHideMemo, String keyword, HomeCallback homeCallback) {
        super.bindData(noteInfo, position, isInput, keyword, homeCallback);
        if (noteInfo.displayObject == null) {
            if (AppConfig.DEBUG) {
                itemView.setVisibility(View.GONE);
            }
            Logger.log("no displayObject??");
            titleText.setVisibility(View.GONE);
            // All task rows are hidden too, since a recycled holder may still show rows from its
            // previous note.
            for (View taskLayout : taskLayouts) {
                taskLayout.setVisibility(View.GONE);
            }
            return;
        }

        boolean taskVisibility = false;
        // set once any task has been iterated, shown or skipped by the search
        boolean hasTask = false;

        if (AppConfig.DEBUG) {
            itemView.setVisibility(View.VISIBLE);
        }
        // The cast assumes this row type always carries a NoteTaskDisplayModel.
        final NoteTaskDisplayModel taskModels = (NoteTaskDisplayModel) noteInfo.displayObject;
        final int unfinishCount = taskModels.unfinishCount;
        String displayTitle = "";

        if(noteInfo.mNoteConfig != null){
            displayTitle = noteInfo.mNoteConfig.getTitle();
        }
        
        if (taskModels.displayTaskInfos != null) {
            titleText.setVisibility(View.GONE);
        
            boolean searchTask = !TextUtils.isEmpty(keyword);//判断是否有关键字

            if(TextUtils.isEmpty(displayTitle)){
                titleText.setVisibility(View.GONE);
            }else{
                titleText.setVisibility(View.VISIBLE);
                if(searchTask){
                    titleText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),displayTitle, keyword));
                }else{
                titleText.setText(displayTitle);
                }
            }
            
            // Counts the rows filled so far. It is both the index of the next row to fill and,
            // after the loop, the first row to hide.
            int taskLayoutItemSize = 0;
            for (int index = 0; index < taskModels.displayTaskInfos.size(); index ++) {
                hasTask = true;
                NTaskInfo mNTaskInfo = taskModels.displayTaskInfos.get(index);

                // Filtering only applies until the first row is filled, because taskVisibility
                // turns true after that. Example with keyword "milk" and tasks "Call", "Buy milk",
                // "Pay": "Call" is skipped, "Buy milk" fills row 0, and "Pay" fills row 1 even
                // though it does not match.
                if (!taskVisibility) {
                    if (searchTask && mNTaskInfo.getText() != null
                            && !mNTaskInfo.getText().toLowerCase().contains(keyword.toLowerCase())) {
                        continue;
                    }
                }
                View item = taskLayouts[taskLayoutItemSize];
                taskLayoutItemSize++;
                TextView contentText = item.findViewById(R.id.tv_task);
                
                // In masked mode an empty task text becomes "****", so the row still shows four
                // asterisks. The title is reset on each pass: the memo as it is if present, else
                // the masked title, else hidden.
                if ((isInput && noteInfo.getIsSecret() == 1) || isHideMemo) {
                    String taskText = mNTaskInfo.getText();
                    if (TextUtils.isEmpty(taskText)) {
                        taskText = "****";
                    }
                    contentText.setText(taskText.replaceAll(".", "\\*"));

                    if(!TextUtils.isEmpty(noteInfo.getMemo())){
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(noteInfo.getMemo());
                    }else if(!TextUtils.isEmpty(displayTitle)){
                        titleText.setVisibility(View.VISIBLE);
                        titleText.setText(displayTitle.replaceAll(".", "\\*"));
                    }else{
                        titleText.setVisibility(View.GONE);
                    }

                } else {
                    // The case-insensitive index only decides the trim. For example, "Buy Milk"
                    // with keyword "milk" gives i 4 and "...Milk"; a match at 0 or no match keeps
                    // the full text.
                    if (searchTask && mNTaskInfo.getText() != null) {
                        String disRequest = mNTaskInfo.getText();
                        int i = disRequest.toLowerCase().indexOf(keyword.toLowerCase());
                        if (i > 0) {
                            disRequest = "..." + disRequest.substring(i);
                        }
                        contentText.setText(highlightText(mContext.getResources().getColor(R.color.text_color_t4),disRequest, keyword));
                    } else {
                        contentText.setText(mNTaskInfo.getText());
                    }
                }

                CheckBox checkbox = item.findViewById(R.id.cb_task);
                // A new StateListDrawable is built for each row on every bind. Entries are tried
                // in the order they are added, so the checked icon is tested before
                // ic_note_list_1.
                StateListDrawable sd = new StateListDrawable();
                // mutate() gives this wrapped drawable its own state, so tinting it does not
                // change other drawables loaded from the same resource.
                Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(mContext, R.drawable.ic_note_list_2)).mutate();
                DrawableCompat.setTint(drawable, Color.parseColor(themeStyle.mColors.c2));
                sd.addState(new int[]{android.R.attr.state_checked}, drawable);
                Drawable drawableNormal = DrawableCompat.wrap(AppCompatResources.getDrawable(mContext, R.drawable.ic_note_list_1)).mutate();
                DrawableCompat.setTint(drawableNormal, Color.parseColor(themeStyle.mColors.c2));
                sd.addState(new int[]{0}, drawableNormal);

                checkbox.setBackground(sd);
                item.setVisibility(View.VISIBLE);
                
                // Any status other than 0 checks the box, but only status 1 gets the muted t3
                // color and strike-through. Another non-zero status shows a checked box with
                // normal text.
                checkbox.setChecked(mNTaskInfo.getStatus() != 0);
                // Only the strike-through bit is added or cleared, so the other paint flags
                // survive. Clearing matters because a recycled TextView keeps the flag from its
                // previous task.
                int paintFlags = contentText.getPaint().getFlags();
                if (mNTaskInfo.getStatus() == 1) {
                    contentText.setTextColor(Color.parseColor(themeStyle.mColors.t3));
                    contentText.getPaint().setFlags(paintFlags | Paint.STRIKE_THRU_TEXT_FLAG);
                
                } else {
                    contentText.setTextColor(Color.parseColor(themeStyle.mColors.t2));
                    contentText.getPaint().setFlags(paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Stops once all five rows are filled; any further tasks are not shown.
                if (taskLayoutItemSize == 5) {
                    break;
                }

                taskVisibility = true;
            }

            // Rows past the last filled one are hidden; if a search matched nothing, all five are
            // hidden.
            for (int index = taskLayoutItemSize; index < taskLayouts.length; index++) {
                taskLayouts[index].setVisibility(View.GONE);
            }
        }

        // Only secret notes in input mode hide the badge; isHideMemo masks the text but leaves the
        // count. When no task was iterated at all, the title shows "****" here.
        if ((isInput && noteInfo.getIsSecret() == 1)) {
            countText.setVisibility(View.GONE);
            if (!hasTask) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("****");
            }

        } else {
            // An unfinishCount of 0 hides the badge, 7 shows "7", and 150 shows "99+".
            if (unfinishCount == 0) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
                if (unfinishCount > 99) {
                    countText.setText("99+");
                } else {
                    countText.setText(String.valueOf(unfinishCount));
                }
            }
        }
        // The background is copied through its ConstantState and mutated before coloring, so the
        // t5 color applies to this badge only and not to other views sharing the same background
        // state.
        Drawable drawable = countText.getBackground();
        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable.getConstantState().newDrawable();
            gradientDrawable.mutate();
            gradientDrawable.setColor(Color.parseColor(themeStyle.mColors.t5));
            countText.setBackground(gradientDrawable);
        }
    }
}
