/*
 * Shows an in-app hint for clipboard content and turns it into a new note on request. The owner
 * fills the public fields activity, text and pendingContent and may call setCalendarParams. Any
 * touch on the view posts a ClipInAppViewEndEvent on the default EventBus. Clicking the
 * create-note button starts ImageTextNoteActivity in add mode from pendingContent if that is
 * non-empty, otherwise from text. It then clears both fields and hides the view.
 */
package com.syvitia.android.note.ui.main.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.main.model.ClipInAppViewEndEvent;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.agent.TagClick;

import org.greenrobot.eventbus.EventBus;

/**
 * 剪切板内部剪切通知
 */
public class ClipHintInAppView extends FrameLayout implements View.OnClickListener {

    public Activity    activity;
    public ImageView   hintImage;
    public TextView    hintContent;
    public TextView    contentDesc;
    public TextView    imageDesc;
    /**
     * Used only when pendingContent is null or empty, and passed through
     * NoteColorUtil.toNoteContent before the editor starts.
     */
    public String text;
    public String pendingContent;

    /**
     * Set together with calendarInfo by setCalendarParams. The value 1 selects the calendar
     * variants of the launch methods; any other value, including the default 0, selects the plain
     * ones.
     */
    private int noteType;
    private CalendarInfo calendarInfo;

    public ClipHintInAppView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ClipHintInAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_clip_hint_in_app, this);
        hintImage = findViewById(R.id.hintImg);
        hintContent = findViewById(R.id.hintContent);
        contentDesc = findViewById(R.id.contentDesc);
        imageDesc = findViewById(R.id.imgDesc);

        findViewById(R.id.clipCreateNote).setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Posts on every touch event it receives, not once per gesture, then keeps the normal
        // FrameLayout handling.
        EventBus.getDefault().post(new ClipInAppViewEndEvent(this));
        return super.onTouchEvent(event);
    }

    public final void setCalendarParams(int type, CalendarInfo calendarInfo) {
        this.noteType = type;
        this.calendarInfo = calendarInfo;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clipCreateNote:
                EventManager.getInstance().onEvent(new TagClick("A00000138"));
                EventManager.getInstance().onEvent(new TagClick("A00000167"));
                if(TextUtils.isEmpty(pendingContent)){
                    // This branch posts the two-argument event with true, unlike the non-empty
                    // branch below.
                    EventBus.getDefault().post(new ClipInAppViewEndEvent(this, true));

                    if (noteType == 1) {
                        ImageTextNoteActivity.startWithTextAndCalendar(activity, NoteContentEvent.OPER_ADD, calendarInfo, NoteColorUtil.toNoteContent(text));
                    } else {
                        ImageTextNoteActivity.startWithText(activity,NoteContentEvent.OPER_ADD, NoteColorUtil.toNoteContent(text));
                    }
                }else{
                    EventBus.getDefault().post(new ClipInAppViewEndEvent(this));
                    if (noteType == 1) {
                        ImageTextNoteActivity.startWithClipAndCalendar(activity, NoteContentEvent.OPER_ADD, pendingContent, calendarInfo);
                    } else {
                        ImageTextNoteActivity.startWithClip(activity, NoteContentEvent.OPER_ADD,pendingContent);
                    }
                }
                // Both fields are cleared and the view hidden after the launch, so the next hint
                // starts from empty fields.
                pendingContent = null;
                text = null;
                setVisibility(GONE);
                break;
            case R.id.clipHintLayout:

                break;
        }
    }
}
