/*
 * Voice-note editor screen: it records audio clips with a VoiceRecorder, can stream them to the
 * speech recognition gRPC API for live transcripts, and keeps each clip with its text as a
 * VoicesNote row in a NoteVoiceAdapter list. A recording starts from the record button, or on its
 * own when a note opens with no rows. It passes through a storage and microphone permission
 * request and ends in onRecordFinished, which appends the clip and saves. Row, order and title
 * edits reach the VoiceEditPresenter through saveNote, often after a one-second debounce, and
 * handleBack picks between saving a new note, updating a dirty one or just closing. The top bar
 * listener handles background, sharing, pinning, labels, reminders, calendar date and locking,
 * mostly by calling the presenter and setting dirty. Fields such as noteInfo, operType,
 * letterInfo, editMode and dirty are shared by many of these handlers on the main thread.
 */
package com.syvitia.android.note.ui.voice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.billy.android.swipe.SmartSwipe;
import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.consumer.ActivitySlidingBackConsumer;
import com.billy.android.swipe.listener.SimpleSwipeListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.SpeechGrpc;
import com.google.cloud.speech.v1.StreamingRecognitionConfig;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.ui.ad.dialog.AdDialog;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.common.CustomHintToast;
import com.syvitia.android.note.ui.guide.view.NoteEditGuideView;
import com.syvitia.android.note.ui.main.dialog.DialogClasslfy;
import com.syvitia.android.note.ui.main.dialog.DialogLan;
import com.syvitia.android.note.ui.main.dialog.DialogMemoSet;
import com.syvitia.android.note.ui.main.dialog.DialogRecordGuide;
import com.syvitia.android.note.ui.main.dialog.DialogSelectNoteItemBg;
import com.syvitia.android.note.ui.main.dialog.DialogSetPasswordNote;
import com.syvitia.android.note.ui.main.dialog.DialogShareNote;
import com.syvitia.android.note.ui.main.dialog.DialogShareNoteRs;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.model.NoteCreateTypeEvent;
import com.syvitia.android.note.ui.main.model.RemindUpdateEvent;
import com.syvitia.android.note.ui.main.model.ShareNoteEvent;
import com.syvitia.android.note.ui.main.model.ShareStatusEvent;
import com.syvitia.android.note.ui.main.presenter.ClassifyContract;
import com.syvitia.android.note.ui.main.presenter.impl.ClassifyPresenter;
import com.syvitia.android.note.ui.main.presenter.SharePresenter;
import com.syvitia.android.note.ui.notecontent.HistoryNoteActivity;
import com.syvitia.android.note.ui.notecontent.ShareImageActivity;
import com.syvitia.android.note.ui.notecontent.dialog.SaveHintDialog;
import com.syvitia.android.note.ui.notecontent.contract.NoteListCallback.NoteListCallbackAdapter;
import com.syvitia.android.note.ui.notecontent.operation.NoteContentPresenter;
import com.syvitia.android.note.ui.notecontent.view.NoteContentTopSelBarView;
import com.syvitia.android.note.ui.setting.lock.LockVerifyHelper;
import com.syvitia.android.note.ui.subscribe.SubscribeProActivity;
import com.syvitia.android.note.ui.subscribe.SubscribeRecommendDialog;
import com.syvitia.android.note.ui.voice.adapter.NoteVoiceAdapter;
import com.syvitia.android.note.ui.voice.presenter.VoiceEditPresenter;
import com.syvitia.android.note.ui.voice.presenter.VoiceEditPresenterImpl;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.android.note.utils.TextShareHelper;
import com.syvitia.android.recorder.SiriWaveView;
import com.syvitia.android.recorder.SpeechService;
import com.syvitia.android.recorder.VoicePlayer;
import com.syvitia.android.recorder.VoiceRecorder;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ShareUtil;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.util.permission.PermissionCallback;
import com.syvitia.app.framework.util.permission.PermissionHelper;
import com.syvitia.app.framework.util.statusbar.StatusBarUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.WrapRecyclerView;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.libs.analytics.AnalyticsManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.module.account.model.ConfigInfo;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;
import com.syvitia.widget.PressedImageButton;

import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the view for the voice-edit and label presenters, as the row callback target of
 * NoteVoiceAdapter and as the SaveHintDialog listener, so those objects call back into this
 * activity's methods and shared fields directly.
 */
public class VoiceEditActivity extends BaseActivity implements View.OnClickListener,
        ClassifyContract.ClassifyView, SaveHintDialog.Listener, VoiceEditPresenter.VoiceEditView,
        NoteVoiceAdapter.VoiceActionListener {
    private static final String TAG = "VoiceEditActivity";
    /**
     * Live transcript area shown in recording mode; speechListener writes the stored final text
     * plus any interim text into it.
     */
    TextView recordingText;
    /**
     * Shown when not recording; setRecordingMode always shows exactly one of this and
     * recordingLayout.
     */
    private ViewGroup normalStatusLayout;
    boolean bgLoading;
    /**
     * Used on the link-share paths, first share and retry, to save a not-yet-uploaded note before
     * its link is requested.
     */
    NoteContentPresenter notePresenter;
    private TextView descText;
    private ClassifyPresenter classifyPresenter;
    SharePresenter sharePresenter;
    /**
     * The note whose share link is being created or cancelled; set by onShareLink and
     * onCancelShareLink and read again by shareListener when the user retries or cancels from the
     * result dialog.
     */
    private NoteInfo shareNoteInfo;
    /**
     * Non-null only between creation in onTypeClick and the dialog's onDismiss, so a second tap
     * reuses the open dialog and onAddClassifyResult updates it only while it is showing.
     */
    private DialogClasslfy classifyDialog;
    /**
     * Letter background in effect, or a color-only placeholder with no id after a plain color is
     * picked; null when a loaded note uses a plain color. Its mColors strings feed all tinting in
     * updateLetterColors.
     */
    NoteLetterInfo letterInfo;
    NoteContentTopSelBarView topBarView;
    /**
     * Client id from the intent; a value above 0 makes onCreate load that note through the
     * presenter, which reports back in onNoteLoaded.
     */
    private long noteClientId;
    ImageView bgImage;
    /**
     * Holds the letter's own colors while applyLetterColors shows default colors during the image
     * download; onLoaded puts them back and clears this.
     */
    LetterColors previousColors;
    CustomHintToast hintToast;
    int pendingCount;
    /**
     * Calendar context from the intent or, for a loaded note whose config has a calendar time
     * above 0, an empty CalendarInfo. isTopped reports whether it is non-null, and handleBack
     * posts a recalculation event for it.
     */
    private CalendarInfo calendarInfo;
    /**
     * savedCount and totalCount set the ceiling of the export progress: updateSaveProgress never
     * shows more than savedCount * 100 / totalCount percent.
     */
    int savedCount;
    int totalCount;
    /**
     * True from the start of an export until progress reaches 100, the export fails or permission
     * is denied; while true, onSaveClick does nothing and the progress loop keeps running.
     */
    boolean savingLocal;
    /**
     * One of the NoteContentEvent OPER_ values. onCreate turns OPER_ADD into OPER_EDIT after the
     * first save and onNoteLoaded turns a missing or empty note into OPER_ADD; many handlers
     * branch on it, so the presenter's copy is kept in step through setOperType.
     */
    private int operType;
    NoteInfo noteInfo;
    /**
     * Set by edits to note fields such as pin, labels, reminder, calendar, lock or row text; when
     * set, handleBack applies the content and calls updateNote instead of the new-note path.
     */
    boolean dirty;
    private boolean letterChanged;
    /**
     * True while the title or a row text is being edited; back then leaves edit mode and saves
     * instead of closing the page.
     */
    boolean editMode;
    BitmapDrawable bgDrawable;
    private WrapRecyclerView recyclerView;
    /**
     * Row EditText that last gained focus; its tag must be that row's VoicesNote, since saveNote
     * and handleBack cast it and copy the text into it. It is not cleared when focus leaves.
     */
    private EditText focusedEditText;
    private View proLayout;
    NoteVoiceAdapter voiceAdapter;
    /**
     * Set when the first-run record guide is shown so loadVoices does not also start a recording
     * behind it.
     */
    private boolean firstGuideShown;
    private PressedImageButton translationButton;
    private PressedImageButton stopTranslationButton;
    private ViewGroup recordingLayout;
    private ViewGroup bottomLayout;
    private SiriWaveView waveView;
    private TextView tapHintText;
    private TextView tapEndHintText;
    private ImageView recordButton;
    private TextView recordingTimeText;
    private TextView countDownText;
    private View recognizeLayout;
    private AppCompatImageView recognizeIcon;
    private TextView recognizeText;
    private View spacerView;
    private View hintLayout;
    /**
     * Bound speech service, null until onServiceConnected and again after disconnection or finish;
     * recognition steps check it before use.
     */
    private SpeechService speechService;
    /**
     * True once any bindService call succeeded; finish unbinds only when it is set, and then
     * clears it.
     */
    private boolean speechBound;
    /**
     * Created in startRecording and nulled in releaseRecorder; volatile so the recorder callbacks
     * see the latest instance whatever thread calls them.
     */
    private volatile VoiceRecorder voiceRecorder;
    private VoicePlayer voicePlayer;
    /**
     * Snapshot of the loaded rows as a path line and a text line per row, the same format saveNote
     * and handleBack build, so a plain string comparison finds content changes; null when the note
     * started empty.
     */
    private StringBuilder originalContent;
    /**
     * recordHintShown and recordHint2Shown each let their toast appear at most once per page
     * instance.
     */
    private boolean recordHintShown;
    private boolean recordHint2Shown;
    /**
     * Non-null while the delete confirmation is showing; onDeleteRequested ignores further
     * requests until its dismiss listener clears it.
     */
    private Dialog deleteDialog;
    /**
     * Seconds since recording started; updateTimer displays it and then adds one.
     */
    private int recordSeconds;
    private PowerManager mPowerManager;
    /**
     * Export progress now on screen, from 0 to 100.
     */
    int percent;
    private PowerManager.WakeLock wakeLock;
    /**
     * 0 streams audio to speech recognition and shows a countdown to maxRecordSeconds; 1 records
     * without recognition and shows elapsed time. Read from and written to ConfigMng so the choice
     * persists.
     */
    private int recordType = 0;
    /**
     * Set when row text is committed, or when handleBack finds the rows differ from
     * originalContent.
     */
    private boolean contentChanged = false;
    private boolean paused = false;
    private String mTitle = "";
    /**
     * Main-looper handler for the recording timer, the one-second autosave debounce and the export
     * progress loop, so all of them run on the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Server note id captured when a link share starts; 0 tells the ShareNoteEvent handler to use
     * the id carried by the event instead.
     */
    long shareNoteId = 0L;
    /**
     * When set, the result for request code 100 shows the share result dialog once and clears the
     * flag.
     */
    boolean pendingShareDialog = false;
    /**
     * Gates the ShareNoteEvent handler: events are acted on only while a share is in progress, and
     * handling one clears it.
     */
    boolean sharing = false;
    /**
     * Recording limit in seconds, 30 until onResume reads the tier's value from config; it drives
     * the countdown and goes to VoiceRecorder in milliseconds.
     */
    private int maxRecordSeconds = 30;

    /**
     * Recorder events: in recognition mode it opens the streaming call and forwards audio; in both
     * modes it sets the wave height and turns a finished PCM file into a new row.
     */
    private final VoiceRecorder.RecordCallback recorderCallback = new VoiceRecorder.RecordCallback() {

        @Override
        public final void onVoiceStart() {
            // Only recognition mode opens a stream. The network and language toasts come first and
            // each is shown at most once.
            if (recordType == 0) {
                if (!((VoiceEditPresenter) getPresenter()).isConnected()) {
                    showNetworkHint();
                }
                if (NoteColorUtil.needsLanguageHint(VoiceEditActivity.this)) {
                    showLanguageHint();
                }
                try {
                    // Both fields are checked and copied to locals so the rest of the block works
                    // on one service and one recorder even if finish or releaseRecorder clears the
                    // fields meanwhile.
                    if (speechService != null && voiceRecorder != null) {
                        SpeechService service = speechService;
                        VoiceRecorder recorder = voiceRecorder;
                        // Without an AudioRecord the rate falls back to 0 and is sent as is.
                        int sampleRate = recorder.audioRecord != null ? recorder.audioRecord.getSampleRate() : 0;
                        String language = NoteColorUtil.getSpeechLanguage();
                        // A service without an api stub cannot open a call, so this recording gets
                        // no transcript.
                        if (service.api == null) {
                            Log.w("SpeechService", "API not ready. Ignoring the request.");
                            return;
                        }
                        // A non-null requestObserver means a stream is already open; returning
                        // here keeps one stream per service.
                        if (service.requestObserver != null) {
                            Log.w("SpeechService", "already start Recognizing");
                            return;
                        }
                        Log.w("SpeechService", "startRecognizing");
                        AbstractStub<?> api = service.api;
                        StreamObserver responseObserver = service.responseObserver;
                        // Opens a bidirectional streaming recognize call; results arrive at the
                        // service's responseObserver while requests go out through
                        // requestObserver.
                        service.requestObserver = ClientCalls.asyncBidiStreamingCall(
                                api.getChannel().newCall(SpeechGrpc.getStreamingRecognizeMethod(), api.getCallOptions()),
                                responseObserver);
                        // The first message on the stream carries only the configuration: 16-bit
                        // linear PCM at the recorder's sample rate, automatic punctuation, interim
                        // results, which reach speechListener with isFinal false, and
                        // singleUtterance off so the stream continues across pauses. Later
                        // messages carry only audio.
                        service.requestObserver.onNext(StreamingRecognizeRequest.newBuilder()
                                .setStreamingConfig(StreamingRecognitionConfig.newBuilder()
                                        .setConfig(RecognitionConfig.newBuilder().setLanguageCode(language)
                                                .setEncoding(RecognitionConfig.AudioEncoding.LINEAR16)
                                                .setSampleRateHertz(sampleRate).setEnableAutomaticPunctuation(true).build())
                                        .setInterimResults(true).setSingleUtterance(false).build())
                                .build());
                    }
                } catch (Exception e) {
                    // Any failure is logged and the recording goes on without a transcript.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onAudioData(byte[] data, int size, boolean isMaxAmp) {
            // Audio is forwarded only in recognition mode while connected, and only after
            // onVoiceStart opened a stream that the service has not stopped.
            if (recordType == 0 && ((VoiceEditPresenter) getPresenter()).isConnected()) {
                try {
                    if (speechService != null) {
                        SpeechService service = speechService;
                        if (service.requestObserver != null && !service.stopped) {
                            // ByteString.copyFrom copies the first size bytes, so the recorder may
                            // reuse its buffer once this returns.
                            service.requestObserver.onNext(StreamingRecognizeRequest.newBuilder()
                                    .setAudioContent(ByteString.copyFrom(data, 0, size)).build());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // isMaxAmp switches the wave between a 20 dp and a 3 dp peak.
            if (isMaxAmp) {
                waveView.setMaxAmp(DensityUtil.dp2px(20.0F));
            } else {
                waveView.setMaxAmp(DensityUtil.dp2px(3.0F));
            }
        }

        @Override
        public final void onRecordStopped(String pcmFile) {
            // A stopped recording goes down the same path as one that reached its end.
            onRecordFinished(pcmFile);
        }

        @Override
        public final void onRecordFinished(String pcmFile) {
            // Runs on the UI thread because it touches views and the adapter. stopVoiceRecord runs
            // first, so the recording layout closes even when no file was produced.
            runOnUiThread(() -> {
                stopVoiceRecord();
                if (TextUtils.isEmpty(pcmFile)) {
                    return;
                }
                VoicesNote note = new VoicesNote();
                note.setVoices(pcmFile);
                // The transcript gathered for this clip becomes the row text, then the buffer is
                // emptied so the next clip starts from nothing.
                note.setText(recognizedText.toString());
                recognizedText.setLength(0);
                voiceAdapter.addData(note);
                scrollToBottom();
                // The new row is saved at once rather than through the autosave delay.
                saveNote(false);
            });
        }

        @Override
        public final int getRecordType() {
            return recordType;
        }
    };

    /**
     * Final recognition results for the clip being recorded, joined with no separator; cleared
     * when the clip becomes a row.
     */
    StringBuilder recognizedText = new StringBuilder();

    /**
     * Final text is appended to recognizedText; interim text is only displayed after it. Example:
     * with "Hello." stored, interim " wor" shows "Hello. wor", and a later final " world." stores
     * "Hello. world.".
     */
    private final SpeechService.Listener speechListener = new SpeechService.Listener() {

        @Override
        public final void onSpeechRecognized(String text, boolean isFinal) {
            Logger.i(TAG, " text : " + text + " isFinal: " + isFinal);
            runOnUiThread(() -> {
                if (isFinal) {
                    recognizedText.append(text);
                    recordingText.setText(recognizedText.toString());
                } else {
                    recordingText.setText(recognizedText.toString() + text);
                }
            });
        }

        @Override
        public final void onUnavailable() {
            // Reported when recognition cannot be used; shows the network toast unless it was
            // already shown.
            showNetworkHint();
        }
    };

    /**
     * Callbacks from the share result dialog: retry, cancel the link, or close.
     */
    DialogShareNoteRs.ShareResultListener shareListener = new DialogShareNoteRs.ShareResultListener() {
        @Override
        public final void onRetry() {
            sharing = true;
            showWaiting(R.string.share_txt_shareable, true);
            // An uploaded note with a server id can be shared again directly; otherwise it is
            // saved first and the link is requested later from the ShareNoteEvent handler, which
            // acts because sharing is set.
            if (shareNoteInfo.getIsUpload().intValue() != 0 && shareNoteInfo.getNoteId() > 0L) {
                sharePresenter.shareNote(shareNoteInfo.getNoteId());
                return;
            }
            NoteContentEvent event = new NoteContentEvent();
            event.operType = NoteContentEvent.OPER_EDIT;
            event.editNoteInfo = shareNoteInfo;

            NoteContentEvent refreshEvent = new NoteContentEvent();
            refreshEvent.type = shareNoteInfo.getType();
            refreshEvent.operType = NoteContentEvent.OPER_RF_NOTEINFO;
            refreshEvent.editNoteInfo = shareNoteInfo;
            EventBus.getDefault().post(refreshEvent);
            notePresenter.saveEditedNote(event);
            // Cleared so that handler takes the id from the event.
            shareNoteId = 0L;
        }

        @Override
        public final void onCancelShare() {
            // Marks a share operation in progress and asks for the link of the same note to be
            // dropped.
            sharing = true;
            sharePresenter.cancelShare(shareNoteInfo.getNoteId());
        }

        @Override
        public final void onFinish() {
            // Closing the dialog ends the share flow and forgets the captured id.
            sharing = false;
            shareNoteId = 0L;
        }
    };

    /**
     * Binding is started in startVoiceRecord; the listener registered here is removed again in
     * finish.
     */
    private final ServiceConnection speechConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder binder) {
            speechService = SpeechService.from(binder);
            speechService.mListeners.add(speechListener);
            Logger.d(TAG, "onServiceConnected");
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Clearing the field makes the next startVoiceRecord bind again when the network is
            // up.
            speechService = null;
            Logger.d(TAG, "onServiceDisconnected");
        }
    };

    /**
     * Ticks once a second on the main looper; removing pending copies first keeps a single chain
     * even if the task was posted twice. onPause removes it.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public final void run() {
            mHandler.removeCallbacks(timerTask);
            updateTimer();
            mHandler.postDelayed(timerTask, 1000L);
        }
    };

    /**
     * Re-entry guard for releaseRecorder: a call that arrives while a stop is in progress returns
     * at once.
     */
    private volatile boolean stopping = false;

    /**
     * Actions of the top bar menu; most of them stop any recording first and then call the
     * presenter.
     */
    NoteContentTopSelBarView.TopBarListener topBarListener = new NoteContentTopSelBarView.TopBarListener() {

        @Override
        public final void onColorClick() {
            stopVoiceRecord();
            trackEvent("A00000024");
            AppController.logEvent("ClickBackground");
            int pos;
            long letterId;
            // The current choice comes from the note when one exists, otherwise from the
            // presenter's pending values for a note not yet created.
            if (noteInfo != null) {
                pos = noteInfo.getBgColor();
                letterId = ((VoiceEditPresenter) getPresenter()).getLetterId(noteInfo);
            } else {
                pos = ((VoiceEditPresenter) getPresenter()).getBgColor();
                letterId = ((VoiceEditPresenter) getPresenter()).getLetterId();
            }
            new DialogSelectNoteItemBg(VoiceEditActivity.this, pos, letterId, new DialogSelectNoteItemBg.ItemBgSelectListener() {
                @Override
                public final void onItemSelected(int pos, long letterId) {
                    // A letter id above 0 that resolves to a stored letter wins; if the lookup
                    // returns null, the plain color branch below is tried instead.
                    if (letterId > 0L) {
                        letterInfo = ((VoiceEditPresenter) getPresenter()).getNoteLetterInfo(letterId);

                        if (letterInfo != null) {
                            if (letterInfo.mColors == null) {
                                letterInfo.mColors = NoteColorUtil.getDefaultColors(VoiceEditActivity.this);
                            }

                            applyLetterColors();

                            // Background color -1 marks that the letter is in use. An edited note
                            // stores it through the presenter; otherwise the values wait in the
                            // presenter until the note is saved.
                            if (noteInfo != null && operType == NoteContentEvent.OPER_EDIT) {
                                letterChanged = true;
                                ((VoiceEditPresenter) getPresenter()).setColor(noteInfo, letterId, -1);
                                noteInfo.setBgColor(-1);
                            } else {
                                ((VoiceEditPresenter) getPresenter()).setLetterId(letterId);
                                ((VoiceEditPresenter) getPresenter()).setBgColor(-1);
                            }

                            saveNote(false);
                            return;
                        }
                    }

                    // Plain color case: letterInfo becomes a color-only placeholder with default
                    // colors and no id, so applyLetterColors below only retints views, while the
                    // status bar, background and gradient are set here from the color resource.
                    if (pos >= 0) {
                        letterInfo = new NoteLetterInfo();
                        letterInfo.mColors = NoteColorUtil.getDefaultColors(VoiceEditActivity.this);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            StatusBarUtil.setLightMode(VoiceEditActivity.this, !AppUtils.isCurrDarkTheme());
                        }

                        int res = NoteColorUtil.getBgColorRes(pos);
                        setStatusBarColor(res);
                        bgImage.setImageResource(res);
                        // Because the placeholder has no detail image, the gradient mixes this
                        // color with general_color_1.
                        applyBottomGradient(getResources().getColor(res));

                        voiceAdapter.changeBgColor(pos);

                        // Letter id -1 clears any letter so only the color position applies.
                        if (noteInfo != null && operType == NoteContentEvent.OPER_EDIT) {
                            letterChanged = true;
                            noteInfo.setBgColor(pos);
                            ((VoiceEditPresenter) getPresenter()).setColor(noteInfo, -1L, pos);
                        } else {
                            ((VoiceEditPresenter) getPresenter()).setBgColor(pos);
                            ((VoiceEditPresenter) getPresenter()).setLetterId(-1L);
                        }

                        applyLetterColors();
                        saveNote(false);
                    }
                }

                @Override
                public final void onDismiss() {
                    // Re-enables the color button that is disabled when the dialog opens, so only
                    // one picker is open at a time.
                    topBarView.setColorEnabled(true);
                }
            }, ((VoiceEditPresenter) getPresenter()).getCurrAccountInfo());
            topBarView.setColorEnabled(false);
        }

        @Override
        public final void onShareClick() {
            stopVoiceRecord();
            trackEvent("A00000023");
            // Needs a loaded noteInfo, since its client id is passed to the share dialog.
            new DialogShareNote(VoiceEditActivity.this, new DialogShareNote.ShareNoteListener() {
                @Override
                public final void onCopyText() {
                    // Text is the title followed by each row's text, every part ending in a
                    // newline; title Trip with rows a and b gives three lines: Trip, a, b.
                    StringBuilder builder = new StringBuilder();
                    builder.append(topBarView.getTitle()).append("\n");
                    for (VoicesNote voicesNote : voiceAdapter.mData) {
                        builder.append(voicesNote.getText()).append("\n");
                    }

                    ShareUtil.copyText(VoiceEditActivity.this, builder.toString());

                    ToastUtil.show(getString(R.string.index_txt_operate));
                }

                @Override
                public final void onShareText() {
                    StringBuilder builder = new StringBuilder();
                    builder.append(topBarView.getTitle()).append("\n");
                    for (VoicesNote voicesNote : voiceAdapter.mData) {
                        builder.append(voicesNote.getText()).append("\n");
                    }

                    TextShareHelper.shareTextWithChooser(VoiceEditActivity.this, builder.toString());
                }

                @Override
                public final void onShareImage() {
                    // A throwaway NoteInfo of type 2 carries the current background, title and
                    // rows as JSON to the image share page; the local noteInfo shadows the field,
                    // which stays unchanged.
                    List<VoicesNote> content = voiceAdapter.mData;

                    int pos;
                    long letterId;
                    if (noteInfo != null) {
                        pos = noteInfo.getBgColor();
                        letterId = ((VoiceEditPresenter) getPresenter()).getLetterId(noteInfo);
                    } else {
                        pos = ((VoiceEditPresenter) getPresenter()).getBgColor();
                        letterId = ((VoiceEditPresenter) getPresenter()).getLetterId();
                    }

                    NoteConfig noteConfig = new NoteConfig();
                    noteConfig.setColorPos(pos);
                    noteConfig.setLetterId(letterId);
                    noteConfig.setTitle(topBarView.getTitle());

                    NoteInfo noteInfo = new NoteInfo();
                    noteInfo.mNoteConfig = noteConfig;
                    noteInfo.setConfig(GsonUtil.getInstance().toJson(noteConfig));
                    noteInfo.setContent(GsonUtil.getInstance().toJson(content));
                    noteInfo.setType(2);

                    ShareImageActivity.startByInfo(VoiceEditActivity.this, GsonUtil.getInstance().toJson(noteInfo));
                }

                @Override
                public final void onShareLink(NoteInfo info) {
                    topBarView.refreshRedDots();
                    // Needs a network; the red dots are refreshed even when it is missing.
                    if (!NetworkUtil.isNetworkAvailable(VoiceEditActivity.this)) {
                        ToastUtil.show(getResources().getString(R.string.index_txt_tips4));
                        return;
                    }

                    // The id is kept for the ShareNoteEvent handler; for a note not yet on the
                    // server it is 0 or less, so the event's id is used there.
                    shareNoteId = info.getNoteId();

                    sharing = true;
                    shareNoteInfo = info;
                    showWaitDialog(getResources().getString(R.string.share_txt_shareable), true, true);
                    // Upload the note first if it is not on the server yet
                    if (info.getIsUpload().intValue() == 0 || info.getNoteId() <= 0L) {
                        // Not uploaded yet: a refresh event is posted and the note saved; the link
                        // request is made later from the ShareNoteEvent handler.
                        NoteContentEvent event = new NoteContentEvent();
                        event.operType = NoteContentEvent.OPER_EDIT;
                        event.editNoteInfo = info;

                        NoteContentEvent refreshEvent = new NoteContentEvent();
                        refreshEvent.type = info.getType();
                        refreshEvent.operType = NoteContentEvent.OPER_RF_NOTEINFO;
                        refreshEvent.editNoteInfo = info;
                        EventBus.getDefault().post(refreshEvent);
                        notePresenter.saveEditedNote(event);
                    } else {
                        sharePresenter.shareNote(info.getNoteId());
                    }
                }

                @Override
                public final void onCancelShareLink(NoteInfo noteInfo) {
                    // Unlike onShareLink, this does not set sharing itself.
                    if (!NetworkUtil.isNetworkAvailable(VoiceEditActivity.this)) {
                        ToastUtil.show(getResources().getString(R.string.index_txt_tips4));
                        return;
                    }

                    shareNoteInfo = noteInfo;

                    showWaiting(R.string.msg_waiting, true);

                    sharePresenter.cancelShare(noteInfo.getNoteId());
                }

                @Override
                public final void onCopyLink(NoteInfo noteInfo) {
                    // The share id is what gets copied as the link text.
                    ShareUtil.copyText(VoiceEditActivity.this, noteInfo.getShareId());
                    ToastUtil.show(getString(R.string.copylink_txt_success));
                }
            }, ((VoiceEditPresenter) getPresenter()).getCurrAccountInfo(), noteInfo.getNote_client_id(), true).show();
        }

        @Override
        public final void onTopClick() {
            trackEvent("A00000017");
            // Only an edited note can be pinned. topTime holds seconds, so 12,345,000 ms is stored
            // as 12,345, and 0 means not pinned.
            if (operType == NoteContentEvent.OPER_EDIT && noteInfo != null) {
                dirty = true;
                if (noteInfo.getTopTime().longValue() == 0L) {
                    noteInfo.setTopTime(System.currentTimeMillis() / 1000L);
                } else {
                    noteInfo.setTopTime(0L);
                }

                ((VoiceEditPresenter) getPresenter()).archiveNote(noteInfo);
                ToastUtil.show(getResources().getString(R.string.index_txt_operate));
            }
        }

        @Override
        public final void onTypeClick() {
            trackEvent("A00000018");
            AppController.logEvent("ClickLabels");
            List<NoteClasslfyInfo> map = ClassifyPresenter.getClassifyList();
            // The dialog is built only when none is open; an open one is shown again with fresh
            // label data.
            if (classifyDialog == null) {
                // For an edited note the cached label list is reset so it is read again; a new
                // note uses the presenter's pending list, and null becomes an empty list.
                if (operType == NoteContentEvent.OPER_EDIT) {
                    noteInfo.resetNoteClasslfyInfoList();
                }
                List<NoteClasslfyInfo> datas = noteInfo == null ? ((VoiceEditPresenter) getPresenter()).getNoteClassifyInfos() : noteInfo.getNoteClasslfyInfoList();
                if (datas == null) {
                    datas = new ArrayList<>();
                }
                classifyDialog = new DialogClasslfy(VoiceEditActivity.this, datas, new DialogClasslfy.ClassifyListener() {

                    @Override
                    public final void onDismiss() {
                        classifyDialog = null;
                    }

                    @Override
                    public final void onAddClassify(String name) {
                        classifyPresenter.addClassify(name);
                    }

                    @Override
                    public final void onClassifySelected(List<NoteClasslfyInfo> datas) {
                        ToastUtil.show(getResources().getString(R.string.index_txt_operate));
                        // Edited notes get the labels stored and are marked dirty; new notes keep
                        // them in the presenter until saved.
                        if (operType == NoteContentEvent.OPER_EDIT) {
                            dirty = true;
                            ((VoiceEditPresenter) getPresenter()).setNoteClassifies(noteInfo, datas);
                            return;
                        }
                        ((VoiceEditPresenter) getPresenter()).setClassifyList(datas);
                    }
                }, ((VoiceEditPresenter) getPresenter()).getCurrAccountInfo());
            }
            classifyDialog.show();
            classifyDialog.setClassifyData(map);
        }

        @Override
        public final void onRemindClick() {
            trackEvent("A00000019");
            AppController.logEvent("ClickReminder");
            // When the presenter's canEditNote check passes for this note, shareNoteToApp is used
            // and a loaded note is marked dirty; otherwise the keyboard is hidden and
            // startNoteEdit runs.
            if (((VoiceEditPresenter) getPresenter()).canEditNote(noteInfo)) {
                if (noteInfo != null) {
                    dirty = true;
                }
                ((VoiceEditPresenter) getPresenter()).shareNoteToApp(VoiceEditActivity.this, noteInfo);
                return;
            }
            KeyboardUtil.hideSoftInput(getCurrentFocus());
            ((VoiceEditPresenter) getPresenter()).startNoteEdit(VoiceEditActivity.this, noteInfo);
        }

        @Override
        public final void onEncryptClick() {
            trackEvent("A00000020");
            // A locked note is unlocked at once, through the note when editing or through
            // showMessage otherwise, and sharing is allowed again.
            if (((VoiceEditPresenter) getPresenter()).isNoteLocked(noteInfo)) {
                if (operType == NoteContentEvent.OPER_EDIT) {
                    ((VoiceEditPresenter) getPresenter()).setNoteEncrypted(noteInfo, false, null);
                } else {
                    ((VoiceEditPresenter) getPresenter()).showMessage(false, null);
                }
                ToastUtil.show(getResources().getString(R.string.index_txt_operate));
                topBarView.setShareEnabled(true);
                return;
            }
            // A note shown by a home screen widget cannot be locked.
            if (noteInfo != null && NoteWidgetManager.getInstance().hasWidgetForNote(noteInfo.getNote_client_id())) {
                ToastUtil.show(getString(R.string.index_txt_tips9));
                return;
            }
            // With lock type 1 and the app lock on, the user must verify before a password can be
            // set.
            if (ConfigMng.getLockType() == 1 && ConfigMng.getIsAppLock()) {
                LockVerifyHelper.show(VoiceEditActivity.this).listener = new LockVerifyHelper.Listener() {
                    @Override
                    public final void onVerified() {
                        showPasswordSetup();
                    }
                };
                return;
            }
            showPasswordSetup();
        }

        @Override
        public final void onDeleteConfirmed() {
            // For an edited note the presenter's showNoteDetail runs before the page closes.
            if (operType == NoteContentEvent.OPER_EDIT) {
                ((VoiceEditPresenter) getPresenter()).showNoteDetail(noteInfo);
            }
            finish();
        }

        @Override
        public final boolean isRemindSet() {
            return ((VoiceEditPresenter) getPresenter()).canEditNote(noteInfo);
        }

        @Override
        public final boolean isEncrypted() {
            return ((VoiceEditPresenter) getPresenter()).isNoteLocked(noteInfo);
        }

        @Override
        public final boolean isArchived() {
            // Only the lowest bit of isArchive counts as archived.
            return noteInfo != null && (noteInfo.getIsArchive().intValue() & 1) == 1;
        }

        @Override
        public final boolean isTopped() {
            // Reports only whether a calendar context exists; pin state is given by isPinned.
            return calendarInfo != null;
        }

        @Override
        public final void onMoreOpen() {
            stopVoiceRecord();
        }

        @Override
        public final void onTitleFocus() {
            // Entering edit mode swaps the back icon and hides the bottom recording panel, which
            // comes back through onEditorDone.
            if (!editMode) {
                editMode = true;
                titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
                topBarView.setEditVisible(true);
                bottomLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public final void onTitleChanged(String title) {
            // Debounce: each change restarts a one-second wait, so the save runs one second after
            // the last change.
            mHandler.removeCallbacks(autoSaveTask);
            mHandler.postDelayed(autoSaveTask, 1000L);
        }

        @Override
        public final void onSaveClick() {
            // Ignored while an export runs; the confirmation text includes the row count.
            if (!savingLocal) {
                int size = voiceAdapter.mData.size();
                trackEvent("A00000067");
                DialogUtil.createConfirmDialog(VoiceEditActivity.this, getString(R.string.save_txt_vioce_file, String.valueOf(size)),
                        R.string.index_txt_ok, R.string.index_txt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                saveVoicesLocal();
                            }
                        }, null).show();
            }
        }

        @Override
        public final boolean canSave() {
            // Saving to storage is offered only with at least one row.
            return voiceAdapter.mData.size() > 0;
        }

        @Override
        public final void onHistoryClick() {
            if (noteInfo != null) {
                HistoryNoteActivity.start(VoiceEditActivity.this, noteInfo.getNote_client_id().longValue(),
                        noteInfo.getNoteId().longValue(), 2);
            }
        }

        @Override
        public final void onRemindMenuClick() {
            ((VoiceEditPresenter) getPresenter()).showNoteShare(noteInfo);
        }

        @Override
        public final boolean isPinned() {
            // Pinned means a non-zero topTime.
            return noteInfo != null && noteInfo.getTopTime().longValue() != 0L;
        }

        @Override
        public final void onProClick() {
            trackEvent("A00000235");
            stopVoiceRecord();
            SubscribeProActivity.start(VoiceEditActivity.this);
        }

        @Override
        public final void onCalendarClick() {
            // The date picker opens unless the canEditNote check passes for a loaded note with no
            // calendar time, in which case startNoteEdit runs instead.
            if (((VoiceEditPresenter) getPresenter()).canEditNote(noteInfo) && noteInfo != null && noteInfo.getCalendarTime() <= 0L) {
                KeyboardUtil.hideSoftInput(getCurrentFocus());
                ((VoiceEditPresenter) getPresenter()).startNoteEdit(VoiceEditActivity.this, noteInfo);
                return;
            }
            showCalendarPicker();
        }

        @Override
        public final void onScreenOnChanged(boolean keepOn) {
            // The wake lock is acquired or released on request; onPause also releases it when
            // held.
            if (wakeLock != null) {
                if (keepOn) {
                    wakeLock.acquire();
                    return;
                }
                wakeLock.release();
            }
        }

        @Override
        public final void onFontClick() {
        }
    };

    /**
     * Posted with a delay by onEditorDone to bring the bottom panel back.
     */
    private Runnable showBottomTask = new Runnable() {
        @Override
        public final void run() {
            bottomLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Debounced save posted by title and row text changes; saveNote cancels any pending copy, so
     * an explicit save also absorbs a waiting autosave.
     */
    private Runnable autoSaveTask = new Runnable() {
        @Override
        public final void run() {
            saveNote(false);
        }
    };

    /**
     * Opens a note with a calendar context, passed as JSON and parsed back in onCreate.
     */
    public static void startWithCalendar(Activity ctx, int operType, CalendarInfo data, long noteClientId) {
        Intent intent = new Intent();
        intent.putExtra("oper_type", operType);
        intent.putExtra("content_calendar_info", GsonUtil.getInstance().toJson(data));
        intent.putExtra("oper_note_clientid", noteClientId);
        intent.setClass(ctx, VoiceEditActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Opens the editor for a new note in a new task.
     */
    public static void startNew(Activity ctx, int operType) {
        Intent intent = new Intent(ctx, VoiceEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("oper_type", operType);
        ctx.startActivity(intent);
    }

    /**
     * Opens an existing note by client id; onCreate loads it through the presenter.
     */
    public static void startWithNoteId(Activity ctx, int operType, long noteClientId) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("oper_type", operType);
        intent.putExtra("oper_note_clientid", noteClientId);
        intent.setClass(ctx, VoiceEditActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_edit);
        setStatusBarColor(R.color.general_color_1);

        // Without an extra the screen starts as a new note.
        operType = getIntent().getIntExtra("oper_type", NoteContentEvent.OPER_ADD);
        noteClientId = getIntent().getLongExtra("oper_note_clientid", 0L);
        ((VoiceEditPresenter) getPresenter()).setOperType(operType);
        // An optional JSON NoteInfo, used directly when no client id is given.
        String info = getIntent().getStringExtra("oper_note_info");
        if (!TextUtils.isEmpty(info)) {
            noteInfo = GsonUtil.getInstance().fromJson(info, NoteInfo.class);
        }
        String calendarInfoStr = getIntent().getStringExtra("content_calendar_info");
        // Gson returns null for a missing extra, leaving calendarInfo null.
        calendarInfo = GsonUtil.getInstance().fromJson(calendarInfoStr, new TypeToken<CalendarInfo>() {
        }.getType());
        ((VoiceEditPresenter) getPresenter()).setRemindCalendar(calendarInfo);

        // The recording mode persists between sessions.
        recordType = ConfigMng.getRecordType();
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A full wake lock that keeps the screen on; onResume and the top bar acquire it, onPause
        // and the top bar release it.
        wakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "note:editPower");

        titleBar.setBackClickListener(this);
        // The top bar is built from the title bar and then set as its full-width right layout.
        topBarView = new NoteContentTopSelBarView(this, topBarListener);
        topBarView.setShowTop(true);
        topBarView.initViews(titleBar);
        topBarView.setEditVisible(false);
        topBarView.setShareEnabled(true);
        titleBar.setTitleBarRightLayout(topBarView);
        titleBar.setTitleBarRightLayoutListener(null);
        topBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        voicePlayer = new VoicePlayer(this);
        voiceAdapter = new NoteVoiceAdapter(this, new ArrayList<VoicesNote>(), voicePlayer, this);

        // A blank 210 dp footer after the last row; it shrinks to 20 dp while a text is edited and
        // grows back in onEditorDone.
        spacerView = new View(this);
        spacerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(210.0F)));
        // Add the spacer as a footer view of the list
        BaseQuickAdapter adapter = voiceAdapter;
        // Adds the footer by working on the adapter's footer fields: the container is created
        // once, the spacer appended, and an insertion reported at position mData.size(), after
        // every data row, only when it is the container's first child. The adapter's last position
        // is therefore the footer, which the drag callbacks and scrollToBottom rely on.
        if (adapter.mFooterLayout == null) {
            adapter.mFooterLayout = new LinearLayout(spacerView.getContext());
            adapter.mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            adapter.mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        int childCount = adapter.mFooterLayout.getChildCount();
        adapter.mFooterLayout.addView(spacerView, childCount);
        if (adapter.mFooterLayout.getChildCount() == 1) {
            int position = adapter.mData.size();
            if (position != -1) {
                adapter.notifyItemInserted(position);
            }
        }
        voiceAdapter.bindToRecyclerView(recyclerView);

        bgImage = findViewById(R.id.iv_bg);
        // Identity scale for the background image matrix.
        Matrix matrix = new Matrix();
        matrix.setScale(1.0f, 1.0f);
        bgImage.setImageMatrix(matrix);
        bgImage.setImageResource(R.color.general_color_1);

        normalStatusLayout = findViewById(R.id.normalStatusLayout);
        recordingLayout = findViewById(R.id.recordingLayout);
        bottomLayout = findViewById(R.id.layout_voice_bottom);
        recordingText = findViewById(R.id.recordingContent);
        recordingTimeText = findViewById(R.id.recordingTime);
        countDownText = findViewById(R.id.recordingCountDown);
        recognizeLayout = findViewById(R.id.ll_recognize);
        recognizeIcon = findViewById(R.id.iv_recognize);
        recognizeText = findViewById(R.id.tv_recognize);
        hintLayout = findViewById(R.id.rl_hint);
        descText = findViewById(R.id.tv_desc);
        recordingText.setMovementMethod(new ScrollingMovementMethod());
        waveView = findViewById(R.id.waveView);
        translationButton = findViewById(R.id.btnTranslation);
        proLayout = findViewById(R.id.fl_pro);
        stopTranslationButton = findViewById(R.id.btnStopTranslation);

        waveView.setWaveColors(new int[]{-13779361, -2144485793, 1294843487});

        tapHintText = findViewById(R.id.tap_hint);
        tapEndHintText = findViewById(R.id.tap_end_hint);
        recordButton = findViewById(R.id.btnRecord);
        hintToast = findViewById(R.id.cht_hint);

        // Reordering by drag only: long-press drag and swipe are off, so a drag starts only
        // through startDrag on this helper, which the adapter receives as itemTouchHelper.
        final ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
                int startPos = current.getAdapterPosition();
                int endPos = target.getAdapterPosition();

                // The last adapter position is the footer spacer, so it can neither move nor be a
                // target. With 3 rows the count is 4 and position 3 is refused.
                if (startPos >= voiceAdapter.getItemCount() - 1 || endPos >= voiceAdapter.getItemCount() - 1) {
                    return false;
                }

                return super.canDropOver(recyclerView, current, target);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                int startPos = viewHolder.getAdapterPosition();
                int endPos = target.getAdapterPosition();

                if (startPos >= voiceAdapter.getItemCount() - 1 || endPos >= voiceAdapter.getItemCount() - 1) {
                    return false;
                }

                // The adapter moves the row; the new order is saved when the drag ends in
                // clearView.
                voiceAdapter.moveItem(startPos, endPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows get up and down drag flags; the footer gets none, and no item gets swipe
                // flags.
                int itemPosition = viewHolder.getAdapterPosition();
                int dragFlags = 0;
                if (itemPosition < voiceAdapter.getItemCount() - 1) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The dragged row is highlighted through the adapter; -1 clears the highlight.
                if (viewHolder != null) {
                    int start = viewHolder.getAdapterPosition();
                    voiceAdapter.setSelectedPos(start);
                } else {
                    voiceAdapter.setSelectedPos(-1);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // After a drop the highlight is cleared and the new order saved.
                voiceAdapter.setSelectedPos(-1);
                saveNote(false);
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });

        helper.attachToRecyclerView(recyclerView);
        voiceAdapter.itemTouchHelper = helper;

        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // Any move gesture in the list pauses playback; returning false lets the list
                // still scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    voiceAdapter.player.onPause();
                }
                return false;
            }
        });

        // First-run guide: the flag is cleared and committed synchronously before the dialog
        // shows, so it appears only once even if the page closes early; firstGuideShown stops
        // loadVoices from starting a recording behind it.
        if (ConfigMng.getIsFirstRecordGuide()) {
            firstGuideShown = true;
            ConfigMng.setIsFirstRecordGuide(false);
            ConfigMng.getInstance().commitSync();
            DialogRecordGuide dialogRecordGuide = new DialogRecordGuide(this);
            if (dialogRecordGuide.dialog == null) {
                dialogRecordGuide.dialog = DialogUtil.createDialog(dialogRecordGuide.getContext(), dialogRecordGuide, false);
            }
            dialogRecordGuide.dialog.getWindow().setGravity(55);
            dialogRecordGuide.dialog.getWindow().clearFlags(131080);
            dialogRecordGuide.dialog.getWindow().setSoftInputMode(18);
            dialogRecordGuide.dialog.setCancelable(true);
            dialogRecordGuide.dialog.show();
            // Closing the first-time guide starts recording when the note has none yet
            dialogRecordGuide.dialog.setOnDismissListener(new EditGuideDismissListener(this));
        } else if (ConfigMng.getIsFirstEditGuide()) {
            NoteEditGuideView guideView = new NoteEditGuideView(this);
            guideView.show();
        }

        // Starts in the normal layout with controls that match the saved recording mode.
        setRecordingMode(false);
        updateRecordButtons();

        // Swipe-back from a left edge zone 140 dp wide.
        SmartSwipe.wrap(this)
            .addConsumer(new ActivitySlidingBackConsumer(this))
            .enableDirection(SwipeConsumer.DIRECTION_LEFT)
            .setEdgeSize(DensityUtil.dp2px(140.0F))
            .addListener(new SimpleSwipeListener() {
                @Override
                public void onSwipeOpened(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
                    // Completing the swipe goes back: the note is saved and the page closes.
                    handleBack();
                }
            });

        findViewById(R.id.btnRecord).setOnClickListener(this);
        findViewById(R.id.btnTranslation).setOnClickListener(this);
        findViewById(R.id.tap_end_hint).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        recognizeLayout.setOnClickListener(this);
        stopTranslationButton.setOnClickListener(this);
        waveView.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        // Runs once: while the version key is 0 the saved language key is removed and the version
        // set to 1, so later launches skip this.
        if (ConfigMng.getInstance().loadIntKey("key_note_voice_lan_version", 0) == 0) {
            ConfigMng.getInstance().removeKey("key_note_voice_lan");
            ConfigMng.getInstance().saveIntKey("key_note_voice_lan_version", 1);
            ConfigMng.getInstance().commitSync();
        }

        // A client id wins over a JSON note; with neither, noteInfo stays null here.
        if (noteClientId > 0L) {
            ((VoiceEditPresenter) getPresenter()).loadNote(noteClientId);
        } else if (noteInfo != null) {
            onNoteLoaded(noteInfo);
        }

        // New note: after refreshNoteView the note is read back with getNoteInfoAt(2), the same 2
        // that saveNote passes as note type, and the mode switches to OPER_EDIT so later saves and
        // back handling treat it as existing. It is saved at once, and loadVoices with no rows
        // starts recording unless the first guide is up.
        if (operType == NoteContentEvent.OPER_ADD) {
            ((VoiceEditPresenter) getPresenter()).refreshNoteView();
            noteInfo = ((VoiceEditPresenter) getPresenter()).getNoteInfoAt(2);
            operType = NoteContentEvent.OPER_EDIT;
            ((VoiceEditPresenter) getPresenter()).setOperType(operType);

            trackEvent("A00000034");
            AppController.logEvent("Create_arbitrarynote");

            saveNote(false);
            loadVoices(null, false);
        }

        // Registered last; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Android M and later get the requested color; Lollipop up to M always gets base_action_bar;
     * earlier versions are left alone.
     */
    private void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            applyStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor(R.color.base_action_bar);
        }
    }

    /**
     * Acts only while a share is in progress, and clears that state whatever the event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ShareNoteEvent event) {
        if (sharing) {
            if (event.type == ShareNoteEvent.TYPE1) {
                AnalyticsManager.getInstance().onEvent(new TagClick("A00000162"));
                // TYPE1 requests the link, preferring the id captured when the share began.
                sharePresenter.shareNote(shareNoteId > 0L ? shareNoteId : event.noteId);
            } else if (event.type == ShareNoteEvent.TYPE2) {
                // TYPE2 hides the waiting dialog and shows the result dialog in mode 2.
                AnalyticsManager.getInstance().onEvent(new TagClick("A00000163"));
                showWaitDialog("", false, true);
                new DialogShareNoteRs(this, shareListener, 2).show();
            }
            sharing = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RemindUpdateEvent remindUpdateEvent) {
        // Reminder updates are ignored for a new note and for events about other notes.
        if (operType == NoteContentEvent.OPER_ADD) {
            return;
        }
        if (noteInfo != null && noteInfo.getNote_client_id().longValue() == remindUpdateEvent.note_client_id) {
            // The custom reminder is replaced only when the event carries one; the date and time
            // fields are always copied.
            if (remindUpdateEvent.mCustomRemind != null) {
                noteInfo.setCustomRemind(GsonUtil.getInstance().toJson(remindUpdateEvent.mCustomRemind));
            }
            noteInfo.setYearRemind(remindUpdateEvent.mYear);
            noteInfo.setMonthRemind(remindUpdateEvent.mMonth);
            noteInfo.setHourRemind(remindUpdateEvent.mHourOfDay);
            noteInfo.setDayRemind(remindUpdateEvent.mDay);
            noteInfo.setMinuteRemind(remindUpdateEvent.mMinute);
            ((VoiceEditPresenter) getPresenter()).updateNote(noteInfo);
        }
    }

    private void setRecordingMode(boolean isRecording) {
        if (isRecording) {
            normalStatusLayout.setVisibility(View.GONE);
            recordingLayout.setVisibility(View.VISIBLE);
        } else {
            normalStatusLayout.setVisibility(View.VISIBLE);
            recordingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 shows the pending share result dialog whatever the result code.
        if (requestCode == 100 && pendingShareDialog) {
            pendingShareDialog = false;
            new DialogShareNoteRs(this, shareListener, 1).show();
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // 7878 returns rows as JSON plus a title, or a request to create a new note
                // instead.
                case 7878: {
                    String res = data.getStringExtra("oper_note_info_content");
                    int gotoAddType = data.getIntExtra("oper_note_gotoaddtype", 0);
                    String title = data.getStringExtra("oper_note_info_title");
                    // A non-zero gotoAddType replaces this page with a fresh editor for a new
                    // note.
                    if (gotoAddType != 0) {
                        startNew(VoiceEditActivity.this, NoteContentEvent.OPER_ADD);
                        finish();
                        return;
                    }

                    // Rows are appended and the title replaced; unparsable JSON becomes an empty
                    // list, which loadVoices treats as no rows and may start a recording. setTitle
                    // runs after loadVoices because loadVoices resets the title to mTitle.
                    if (!TextUtils.isEmpty(res) || !TextUtils.isEmpty(title)) {
                        List<VoicesNote> voices = null;
                        try {
                            voices = GsonUtil.getInstance().fromJson(res, new TypeToken<List<VoicesNote>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (voices == null) {
                            voices = new ArrayList<>();
                        }
                        loadVoices(voices, true);
                        topBarView.setTitle(title);
                        saveNote(false);
                    }

                    break;
                }
            }
        }
    }

    /**
     * Called with the loaded note, or null when nothing was found.
     */
    @Override
    public final void onNoteLoaded(NoteInfo notes) {
        noteInfo = notes;
        // A note with content is shown; a null note or one with empty content is handled as a new
        // note below.
        if (noteInfo != null && !TextUtils.isEmpty(noteInfo.getContent())) {
            // A config calendar time above 0 marks the note as having a calendar context.
            if (calendarInfo == null) {
                NoteConfig noteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), new TypeToken<NoteConfig>() {
                }.getType());
                if (noteConfig != null && noteConfig.getCalendarTime() > 0L) {
                    calendarInfo = new CalendarInfo();
                }
            }

            if (noteInfo != null) {
                long letterId = ((VoiceEditPresenter) getPresenter()).getLetterId(noteInfo);
                if (letterId > 0L) {
                    letterInfo = ((VoiceEditPresenter) getPresenter()).getNoteLetterInfo(letterId);
                }
                // A letter without a detail image is dropped and the note's plain color is used
                // instead.
                if (letterInfo != null && TextUtils.isEmpty(letterInfo.getDetail_image())) {
                    letterInfo = null;
                }

                if (letterInfo != null) {
                    if (letterInfo.mColors == null) {
                        letterInfo.mColors = NoteColorUtil.getDefaultColors(this);
                    }
                    applyLetterColors();
                } else {
                    int bgColor = NoteColorUtil.getBgColorRes(noteInfo.getBgColor());
                    voiceAdapter.changeBgColor(noteInfo.getBgColor());
                    setStatusBarColor(bgColor);
                    bgImage.setImageResource(bgColor);
                    applyBottomGradient(getResources().getColor(bgColor));
                }
            }

            List<VoicesNote> voices = ((VoiceEditPresenter) getPresenter()).getVoices(notes);

            // The snapshot has a path line and a text line per row, matching saveNote and
            // handleBack; play state and times are reset so no row appears to be playing.
            originalContent = new StringBuilder();
            for (VoicesNote voicesNote : voices) {
                originalContent.append(voicesNote.getVoices()).append("\n");
                originalContent.append(voicesNote.getText()).append("\n");
                voicesNote.setPlayStatus(Boolean.FALSE);
                voicesNote.setStartTime(null);
                voicesNote.setEndTime(null);
            }
            // The title comes from the note's config; without one it is empty.
            if (noteInfo != null && noteInfo.mNoteConfig != null) {
                mTitle = noteInfo.mNoteConfig.getTitle();
            } else {
                mTitle = "";
            }
            loadVoices(voices, false);
            // Secret notes cannot be shared.
            if (notes.getIsSecret().intValue() == 1) {
                topBarView.setShareEnabled(false);
            }

            if (!TextUtils.isEmpty(noteInfo.getShareId())) {
                topBarView.setShareLinked(true);
            } else {
                topBarView.setShareLinked(false);
            }
            return;
        }

        // An edit that found no usable note is tracked, with one code for a null note and another
        // for empty content, and the screen then continues as a new note.
        if (operType == NoteContentEvent.OPER_EDIT) {
            if (notes == null) {
                trackEvent("A10000001");
            } else {
                trackEvent("A10000002");
            }
        }

        operType = NoteContentEvent.OPER_ADD;
        ((VoiceEditPresenter) getPresenter()).setOperType(operType);
        loadVoices(null, false);
    }

    /**
     * The base color is mixed with the start color, general_color_1 or the letter's c1 when it has
     * a detail image, and used for three stops with alpha 0, 191 and 229 out of 255, about 0%, 75%
     * and 90% opaque. mutate keeps the change off other users of the same drawable resource.
     */
    private void applyBottomGradient(int baseColor) {
        int start = letterInfo == null || TextUtils.isEmpty(letterInfo.getDetail_image()) ?
            getResources().getColor(R.color.general_color_1) : Color.parseColor(letterInfo.mColors.c1);
        baseColor = NoteColorUtil.mixColor(baseColor, start);
        int[] colors = new int[3];
        colors[0] = ColorUtils.setAlphaComponent(baseColor, 0);
        colors[1] = ColorUtils.setAlphaComponent(baseColor, 191);
        colors[2] = ColorUtils.setAlphaComponent(baseColor, 229);
        GradientDrawable gradientDrawable = (GradientDrawable) (getResources().getDrawable(R.drawable.bg_voice_bottom_mark));
        gradientDrawable.mutate();
        gradientDrawable.setColors(colors);
        findViewById(R.id.layout_voice_bottom).setBackground(gradientDrawable);
    }

    /**
     * super.finish runs first; the recorder, recognition stream and service binding are released
     * after it.
     */
    @Override
    public final void finish() {
        super.finish();

        stopVoiceRecord();
        if (speechService != null) {
            // The listener is removed before unbinding so the service holds no reference to this
            // page. Any binding made by startVoiceRecord is released below.
            speechService.mListeners.remove(speechListener);
            speechService = null;
        }
        if (speechBound) {
            speechBound = false;
            unbindService(speechConnection);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == TitleBarView.ID_BACK) {
            handleBack();
        } else {
            switch (view.getId()) {
                // Toggles between recognition (0) and plain recording (1), persists the choice and
                // refreshes the controls.
                case R.id.ll_recognize:
                    if (recordType == 0) {
                        recordType = 1;
                        ConfigMng.setRecordType(recordType);
                        ConfigMng.getInstance().commitSync();
                    } else {
                        recordType = 0;
                        ConfigMng.setRecordType(recordType);
                        ConfigMng.getInstance().commitSync();
                    }
                    updateRecordButtons();
                    break;
                case R.id.btnTranslation:
                    // Opens the recognition language dialog.
                    DialogLan dialogLan = new DialogLan(VoiceEditActivity.this, null);
                    dialogLan.initView();
                    dialogLan.showDialog();
                    break;
                case R.id.btnRecord:
                    startVoiceRecord();
                    break;
                case R.id.btnStopTranslation:
                    // Stops any recording before the language is changed.
                    stopVoiceRecord();
                    DialogLan dialogLan1 = new DialogLan(VoiceEditActivity.this, null);
                    dialogLan1.initView();
                    dialogLan1.showDialog();
                    break;
                case R.id.iv_close:
                    hintLayout.setVisibility(View.GONE);
                    break;
                // The pro hint opens the subscription page after stopping any recording.
                case R.id.rl_hint:
                    trackEvent("A00000235");
                    stopVoiceRecord();
                    SubscribeProActivity.start(this);
                    break;
                // Tapping the end hint or the wave stops recording.
                case R.id.tap_end_hint:
                case R.id.waveView:
                    stopVoiceRecord();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the controls for the recording mode; the mode icon is tinted with the letter's c2 when
     * letter colors exist.
     */
    private void updateRecordButtons() {
        // Plain recording: elapsed time, no language buttons.
        if (recordType == 1) {
            Drawable editVoiceRecognition = AppCompatResources.getDrawable(this, R.drawable.ic_note_list_1);
            if (letterInfo == null || letterInfo.mColors == null) {
                recognizeIcon.setImageDrawable(editVoiceRecognition);
            } else {
                Drawable imageDrawable = DrawableCompat.wrap(editVoiceRecognition);
                imageDrawable.mutate();
                DrawableCompat.setTint(imageDrawable, Color.parseColor(letterInfo.mColors.c2));
                recognizeIcon.setImageDrawable(imageDrawable);
            }
            translationButton.setVisibility(View.GONE);
            stopTranslationButton.setVisibility(View.GONE);
            recordingTimeText.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.note_edit_voice_1);
        } else {
            Drawable unRecognition = AppCompatResources.getDrawable(this, R.drawable.ic_note_list_2);
            if (letterInfo == null || letterInfo.mColors == null) {
                recognizeIcon.setImageDrawable(unRecognition);
            } else {
                Drawable imageDrawable = DrawableCompat.wrap(unRecognition);
                imageDrawable.mutate();
                DrawableCompat.setTint(imageDrawable, Color.parseColor(letterInfo.mColors.c2));
                recognizeIcon.setImageDrawable(imageDrawable);
            }
            stopTranslationButton.setVisibility(View.VISIBLE);
            translationButton.setVisibility(View.VISIBLE);
            recordingTimeText.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.note_edit_voice);
        }
    }

    /**
     * Binding starts only with a network and no service yet; the recording itself starts after the
     * permission request.
     */
    final void startVoiceRecord() {
        Logger.d(TAG, "onStartVoiceRecord");
        // bindService connects asynchronously, so a recording that begins before
        // onServiceConnected opens no stream. The || keeps speechBound true from an earlier
        // successful bind.
        if (((VoiceEditPresenter) getPresenter()).isConnected() && speechService == null) {
            // Bind to the speech service
            speechBound = bindService(new Intent(this, SpeechService.class), speechConnection, BIND_AUTO_CREATE) || speechBound;
        }

        requestRecordPermission();
    }

    /**
     * Called from many handlers whether or not a recording runs; with no recorder, releaseRecorder
     * does nothing.
     */
    final void stopVoiceRecord() {
        Logger.d(TAG, "stopVoiceRecord");
        waveView.stopAnimation();
        waveView.setVisibility(View.GONE);
        releaseRecorder();
        // Stop Cloud Speech API
        if (recordType == 0 && speechService != null) {
            // finishRecognizing is called only in recognition mode.
            speechService.finishRecognizing();
        }
        setRecordingMode(false);

        // One-time pro hint after a stop while no rows exist, for non-pro users; the flag is
        // committed before the hint shows.
        if (voiceAdapter.getNoteCount() == 0 && ConfigMng.getIsFirstRecordProGuide() && !NoteColorUtil.isProUser()) {
            ConfigMng.setIsFirstRecordProGuide(false);
            ConfigMng.getInstance().commitSync();
            ConfigInfo configInfo = ((VoiceEditPresenter) getPresenter()).getConfigInfo();
            hintLayout.setVisibility(View.VISIBLE);
            String speechHour;

            // The configured seconds become hours by float division: "5400" gives 1.5, shown as
            // "1.5"; without config "1.0" is used.
            if (configInfo != null) {
                // Seconds converted to hours
                float recordSpeechHour = (float) TypeUtil.parseInt(configInfo.getPro_voice_to_text()) / 3600;
                speechHour = "" + recordSpeechHour;
            } else {
                speechHour = "1.0";
            }
            String hintTxt = getString(R.string.index_txt_audio_recognition, speechHour);
            descText.setText(hintTxt);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is kept on when the always-on setting is set.
        if (wakeLock != null && ConfigMng.isNoteAlwaysScreenOn()) {
            wakeLock.acquire();
        }

        // The limit depends on tier; without config the previous value, 30 at first, stays.
        // Example: a free value of "60" gives 60 seconds and a 60,000 ms recorder timeout.
        ConfigInfo configInfo = ((VoiceEditPresenter) getPresenter()).getConfigInfo();
        if (configInfo != null) {
            if (NoteColorUtil.isProUser()) {
                maxRecordSeconds = TypeUtil.parseInt(configInfo.getPro_voice_to_text());
            } else {
                maxRecordSeconds = TypeUtil.parseInt(configInfo.getFree_voice_to_text());
            }
        }
        // The second timeout is 8000 ms for pro users and 2000 ms otherwise.
        VoiceRecorder.setTimeouts(maxRecordSeconds * 1000, NoteColorUtil.isProUser() ? 8000 : 2000);

        if (NoteColorUtil.isProUser()) {
            topBarView.setShowPro(false);
        } else {
            topBarView.setShowPro(true);
        }
    }

    /**
     * Shows the current value, then counts up by one second.
     */
    private void updateTimer() {
        if (recordType == 0) {
            // Recognition mode shows time left, clamped so it stops at 0: with a 30-second limit
            // it shows 30, 29 and so on down to 0, then stays at 0.
            if (recordSeconds > maxRecordSeconds) {
                recordSeconds = maxRecordSeconds;
            }
            countDownText.setText(TimeUtil.formatDuration(maxRecordSeconds - recordSeconds));
        } else {
            recordingTimeText.setText(TimeUtil.formatDuration(recordSeconds));
        }
        recordSeconds++;
    }

    private void releaseRecorder() {
        // Re-entrant calls during a stop return without doing anything.
        if (stopping) {
            return;
        }
        stopping = true;
        if (voiceRecorder != null) {
            voiceRecorder.stop();
            voiceRecorder = null;
        }
        stopping = false;
    }

    /**
     * The last adapter position is the footer spacer, so this scrolls past the last row.
     */
    final void scrollToBottom() {
        if (voiceAdapter.getItemCount() > 0) {
            recyclerView.smoothScrollToPosition(voiceAdapter.getItemCount() - 1);
        }
    }

    final void handleBack() {
        // A note opened from the trash closes without saving.
        if (operType == NoteContentEvent.OPER_FROM_TRASH) {
            finish();
            return;
        }
        if (noteInfo == null && operType == NoteContentEvent.OPER_EDIT) {
            finish();
            return;
        }

        // A back press in edit mode only leaves it: the text in focus is committed, edit mode ends
        // and the note is saved with finishPage true, and the page stays open.
        if (editMode) {
            editMode = false;
            boolean isEmptyText;
            String title = topBarView.getTitle();
            int voiceCount = voiceAdapter.getNoteCount();
            if (TextUtils.isEmpty(title) && voiceCount <= 0) {
                Logger.print("内容为空");
                isEmptyText = true;
            } else {
                Logger.print("内容不为空");
                isEmptyText = false;
            }
            // The save-mode hint dialog shows once, on the first exit from editing with a title or
            // at least one row.
            if (!ConfigMng.isFirstSaveRemindHint() && !isEmptyText) {
                ConfigMng.setFirstSaveRemindHint(true);
                ConfigMng.getInstance().commitSync();
                trackEvent("A00000241");
                SaveHintDialog.show(VoiceEditActivity.this, VoiceEditActivity.this);
                KeyboardUtil.hideSoftInput(getCurrentFocus());
            }

            if (topBarView.getTitleEditText().isFocused()) {
                topBarView.getTitleEditText().clearFocus();
                KeyboardUtil.hideSoftInput(topBarView.getTitleEditText());
                onEditorDone();
            } else if (focusedEditText != null) {
                // A changed row text is copied into its VoicesNote and an edited note is marked
                // dirty.
                VoicesNote vn = (VoicesNote) (focusedEditText.getTag());
                if (!vn.getText().equals(focusedEditText.getText().toString())) {
                    if (operType == NoteContentEvent.OPER_EDIT && !dirty) {
                        dirty = true;
                    }
                    vn.setText(focusedEditText.getText().toString());
                }
                focusedEditText.clearFocus();
                KeyboardUtil.hideSoftInput(focusedEditText);
                onEditorDone();
            }
            topBarView.setEditVisible(false);
            titleBar.setBackIcon(R.drawable.ic_note_titlebar_return, letterInfo, true);
            saveNote(true);
            return;
        }

        // Closing: recording stops and any pending autosave is dropped, since the presenter save
        // below covers it.
        stopVoiceRecord();
        mHandler.removeCallbacks(autoSaveTask);

        List<VoicesNote> info = voiceAdapter.mData;
        String title = topBarView.getTitle();
        ((VoiceEditPresenter) getPresenter()).setTitle(title);
        ((VoiceEditPresenter) getPresenter()).setVoices(info);
        voiceAdapter.player.onPause();
        // contentChanged is worked out once: the rows are rebuilt in the snapshot format and
        // compared; with no snapshot it becomes true.
        if (!contentChanged) {
            StringBuilder builder = new StringBuilder();
            for (VoicesNote voicesNote : info) {
                builder.append(voicesNote.getVoices()).append("\n");
                builder.append(voicesNote.getText()).append("\n");
            }
            contentChanged = !(originalContent != null && TextUtils.equals(originalContent, builder));
        }
        // An edited note never uploaded goes through saveNewNote; otherwise a dirty note is
        // updated; otherwise a new note is saved; an unchanged, uploaded note is not saved here.
        if (operType == NoteContentEvent.OPER_EDIT && noteInfo != null && noteInfo.getIsUpload().intValue() == 0) {
            ((VoiceEditPresenter) getPresenter()).applyContent(noteInfo);
            ((VoiceEditPresenter) getPresenter()).saveNewNote();
        } else if (dirty) {
            ((VoiceEditPresenter) getPresenter()).applyContent(noteInfo);
            ((VoiceEditPresenter) getPresenter()).updateNote(noteInfo);
        } else if (operType == NoteContentEvent.OPER_ADD) {
            ((VoiceEditPresenter) getPresenter()).saveNewNote();
        }
        // Widgets showing this note are refreshed.
        if (noteInfo != null) {
            NoteWidgetManager.getInstance().refreshWidgetsForNote(noteInfo.getNote_client_id());
        }

        // With a calendar context, a recalculation event is posted for this note.
        if (calendarInfo != null) {
            List<NoteInfo> list = new ArrayList<>();
            list.add(noteInfo);
            EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(0, calendarInfo, list));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down goes through handleBack, and super.onKeyDown is skipped for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleBack();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The share-link state is posted for other screens before unregistering.
        EventBus.getDefault().post(new ShareStatusEvent(topBarView.isLinked));
        EventBus.getDefault().unregister(this);

        // The voice player's inner player is released if one was created.
        if (voicePlayer.player != null) {
            voicePlayer.player.release();
        }
    }

    /**
     * Asks for the note password; the result locks the note through applyMemoPassword.
     */
    final void showMemoSetDialog() {
        new DialogMemoSet(this, new DialogMemoSet.PasswordCallback() {
            @Override
            public final void onPasswordResult(String newPwd) {
                applyMemoPassword(newPwd);
            }
        }, null).show();
    }

    @Override
    public final void onAddClassifyResult(int type, NoteClasslfyInfo classify, boolean isSelected) {
        // Code 0 is success: the dialog adds a selected label or updates an existing entry, and
        // other screens are told labels changed.
        if (type == 0) {
            if (classifyDialog != null) {
                if (isSelected) {
                    classifyDialog.addClassify(classify);
                } else {
                    classifyDialog.updateClassify(classify);
                }
            }
            EventBus.getDefault().post(new NoteCreateTypeEvent());
            return;
        }
        // Code -2000 removes the label from the dialog; other codes show their message. Both
        // failure paths then show the subscription offer, whose purchase failure or ad
        // confirmation retries addClassify with the same name.
        if (type == -2000) {
            if (classifyDialog != null) {
                classifyDialog.removeClassify(classify);
            }
        } else {
            ToastUtil.show(ErrorCodeUtil.getMessage(type));
        }
        trackEvent("A00000248");
        new SubscribeRecommendDialog(VoiceEditActivity.this, new SubscribeRecommendDialog.Callback() {
            @Override
            public final void onPurchaseFailed(Dialog dialog) {
                classifyPresenter.addClassify(classify.getName());
            }

            @Override
            public final void onRewardResult(Dialog dialog, boolean isAdCheck) {
                if (isAdCheck) {
                    AdDialog.create(VoiceEditActivity.this, null, getString(R.string.menu_txt_get), null,
                            getString(R.string.pro_txt_create_label), new AdDialog.AdDialogListener() {
                        @Override
                        public final void onConfirm() {
                            classifyPresenter.addClassify(classify.getName());
                        }
                    }).show();
                }
            }

            @Override
            public final void onSubscribeClick() {
                trackEvent("A00000249");
            }

            @Override
            public final void onSeeAdClick() {
                trackEvent("A00000250");
            }

            @Override
            public final void onCancel() {
            }

            @Override
            public final void onDismiss() {
            }
        }, 5, R.drawable.note_pro_tag, getString(R.string.menu_txt_max),
            getString(R.string.menu_txt_unlimited, NoteCore.getInstance().getAdModule().getCurrProConfig().getFree_category_limit()),
            getString(R.string.menu_txt_ads, "1"), getString(R.string.pro_btn_subscribe)).show();
    }

    /**
     * Only failures are reported.
     */
    public final void onUpdateClassifyResult(int type, NoteClasslfyInfo classify, boolean isSelected) {
        if (type != 0) {
            ToastUtil.show(ErrorCodeUtil.getMessage(type));
        }
    }

    /**
     * Success tells other screens a label was deleted; failures show their message.
     */
    public final void onDeleteClassifyResult(int type, long id, boolean isSelected) {
        if (type == 0) {
            EventBus.getDefault().post(new NoteCreateTypeEvent(1));
            return;
        }
        ToastUtil.show(ErrorCodeUtil.getMessage(type));
    }

    /**
     * The presenter reports a note change; back handling will then update it.
     */
    @Override
    public final void onNoteChanged() {
        dirty = true;
        topBarView.updateRemindIcon();
    }

    /**
     * Marks the note dirty and, for a loaded note, shows a hint chosen by the lowest archive bit
     * and by manual; its action button calls showNoteShare.
     */
    @Override
    public final void setEncrypted(boolean manual) {
        dirty = true;
        if (noteInfo != null) {
            boolean archived = (noteInfo.getIsArchive().intValue() & 1) == 1;
            hintToast.setHintText(getString(archived ? (manual ? R.string.index_txt_archived : R.string.index_txt_archived1)
                    : R.string.index_txt_unarchived));
            hintToast.setCancelText(getString(R.string.recovery_btn_restore));
            hintToast.setOnClickCancelListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ((VoiceEditPresenter) getPresenter()).showNoteShare(noteInfo);
                }
            });
            hintToast.showHint();
        }
    }

    @Override
    public final void onDeleteRequested(int position, VoicesNote item) {
        // Only one confirmation at a time; the dismiss listener clears the field.
        if (deleteDialog == null) {
            deleteDialog = DialogUtil.createConfirmDialogRes(this,
                R.string.delete_txt_delete1, R.string.index_txt_ok, R.string.index_txt_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Item count minus footers must exceed the position, so only a real row is
                        // removed.
                        if (voiceAdapter.getItemCount() - voiceAdapter.getFooterLayoutCount() > position) {
                            NoteVoiceAdapter adapter = voiceAdapter;
                            // Deleting the playing row pauses it and flags it deleted; deleting an
                            // earlier row shifts the player's index down, for example from 3 to 2
                            // when row 1 goes.
                            if (adapter.player.getPosition() == position) {
                                adapter.player.onPause();
                                adapter.player.deleted = true;
                            }
                            if (position < adapter.player.getPosition()) {
                                adapter.player.position = adapter.player.getPosition() - 1;
                            }
                            adapter.mData.remove(position);
                            adapter.notifyItemRemoved(position);
                            if ((adapter.mData == null ? 0 : adapter.mData.size()) == 0) {
                                adapter.notifyDataSetChanged();
                            }
                            // Rows after the removed one are rebound so their positions are
                            // current.
                            adapter.notifyItemRangeChanged(position, adapter.mData.size() - position);
                        }
                        // The note is saved and edit mode entered even when no row was removed.
                        saveNote(false);
                        if (!editMode) {
                            editMode = true;
                            titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
                            topBarView.setEditVisible(true);
                        }
                    }
                }, null);

            deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    deleteDialog = null;
                }
            });
            deleteDialog.show();
        }
    }

    /**
     * Builds the rows JSON and the title and hands them to the presenter as note type 2;
     * finishPage decides whether the save counts as an edit.
     */
    final void saveNote(boolean finishPage) {
        mHandler.removeCallbacks(autoSaveTask);
        // Nothing is saved once the page is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Text still in the focused row is committed first so the JSON includes it.
        if (focusedEditText != null) {
            VoicesNote vn = (VoicesNote) (focusedEditText.getTag());
            if (!vn.getText().equals(focusedEditText.getText().toString())) {
                vn.setText(focusedEditText.getText().toString());
            }
        }
        String content = GsonUtil.getInstance().toJson(voiceAdapter.mData);

        // Same path-line and text-line format as originalContent, used only for change detection.
        StringBuffer buffer = new StringBuffer();
        for (VoicesNote voicesNote : voiceAdapter.mData) {
            buffer.append(voicesNote.getVoices()).append("\n");
            buffer.append(voicesNote.getText()).append("\n");
        }

        // isEdit is true only when finishPage is set and either the rows differ from the snapshot
        // and are not empty, or the title differs from mTitle and is not empty. Example: a note
        // with no snapshot and one row saved with finishPage true gives true; any save with
        // finishPage false gives false.
        String newTitle = topBarView.getTitleEditText().getText().toString();
        // Only counts as an edit when content or title changed and is not empty
        boolean isEdit = (finishPage && (!TextUtils.equals(buffer.toString(), originalContent) && !TextUtils.isEmpty(buffer.toString()) || (!newTitle.equals(mTitle)) && !TextUtils.isEmpty(newTitle)));
        ((VoiceEditPresenter) getPresenter()).saveNoteContent(noteInfo, 2, newTitle, content, isEdit);
    }

    /**
     * Marks content changed for handleBack.
     */
    @Override
    public final void onNoteTextCommitted(VoicesNote vn) {
        contentChanged = true;
    }

    /**
     * Only gaining focus is handled: the spacer shrinks to 20 dp, the bottom panel hides, the
     * field is remembered and edit mode starts.
     */
    @Override
    public final void onFocusStateChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            ViewGroup.LayoutParams params = spacerView.getLayoutParams();
            params.height = DensityUtil.dp2px(20.0F);
            spacerView.setLayoutParams(params);
            bottomLayout.setVisibility(View.GONE);
            focusedEditText = (EditText) v;
            if (!editMode) {
                editMode = true;
                titleBar.setBackIcon(R.drawable.ic_note_colour_selected_large, letterInfo, false);
                topBarView.setEditVisible(true);
            }
        }
    }

    @Override
    public final void onEditorDone() {
        // Pending show tasks are removed first, so repeated calls show the panel once, 200 ms
        // after the last call.
        bottomLayout.removeCallbacks(showBottomTask);
        ViewGroup.LayoutParams params = spacerView.getLayoutParams();
        params.height = DensityUtil.dp2px(210.0F);
        spacerView.setLayoutParams(params);
        bottomLayout.postDelayed(showBottomTask, 200L);
    }

    /**
     * Same one-second debounce as title changes.
     */
    @Override
    public final void onTextEdited() {
        mHandler.removeCallbacks(autoSaveTask);
        mHandler.postDelayed(autoSaveTask, 1000L);
    }

    /**
     * Storage and microphone are both requested; a denial closes the whole page.
     */
    private void requestRecordPermission() {
        PermissionHelper.getInstance()
            .request(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"}, new PermissionCallback() {
                @Override
                public final void onGranted() {
                    startRecording();
                }

                @Override
                public final void onDenied(String tip) {
                    finish();
                }
            });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releases the wake lock only when held, since releasing an unheld lock throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (voiceAdapter != null) {
            voiceAdapter.player.onPause();
        }
        // Stops the timer chain.
        mHandler.removeCallbacks(timerTask);
    }

    private void loadVoices(List<VoicesNote> voices, boolean append) {

        // The title always comes from mTitle.
        topBarView.setTitle(mTitle);

        // Rows are added or replace the list; with no rows a recording starts unless the first
        // guide is up.
        if (voices != null && voices.size() > 0) {

            if (append) {
                voiceAdapter.addData(voices);
            } else {
                voiceAdapter.setNewData(voices);
            }

        } else if (!firstGuideShown) {
            startVoiceRecord();
        }

        topBarView.updateRemindIcon();
    }

    /**
     * Requires a non-null letterInfo. A letter with an id loads its image; the color-only
     * placeholder, which has no id, is only retinted.
     */
    private void applyLetterColors() {
        previousColors = null;
        // Without the downloaded bit, default colors are shown until the image arrives; with it
        // set, the views are retinted only in onLoaded.
        if (letterInfo.getId() != null) {
            if ((letterInfo.getDownloaded().intValue() & 1) != 1) {
                // Use the default colors until the letter image is downloaded
                previousColors = letterInfo.mColors;
                letterInfo.mColors = NoteColorUtil.getDefaultColors(this);
                updateLetterColors();
            }
            final NoteLetterInfo requested = letterInfo;
            ImageShow.getInstance().downloadNinePatch(this, letterInfo.getDetail_image(), 480, new ImageShow.NinePatchCallback() {
                @Override
                public void onLoaded(Drawable drawable) {
                    // Stale results are ignored: when the page is ending, or when the letter
                    // changed since the request, compared by identity.
                    if (isFinishing() || isDestroyed() || letterInfo == null || letterInfo != requested) {
                        return;
                    }
                    if (previousColors != null) {
                        letterInfo.mColors = previousColors;
                        previousColors = null;
                    }
                    if (drawable instanceof BitmapDrawable) {
                        bgDrawable = (BitmapDrawable) drawable;
                    }
                    bgImage.setImageDrawable(drawable);
                    updateLetterColors();
                }
            });
            return;
        }
        updateLetterColors();
    }

    final void updateLetterColors() {
        // Status bar and gradient follow c1 only for a letter with an id; for the placeholder they
        // stay as the caller set them. Color.parseColor throws on a malformed color string.
        if (letterInfo.getId() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setLightMode(this, letterInfo.getStyle().intValue() == 1);
                getWindow().setStatusBarColor(Color.parseColor(letterInfo.mColors.c1));
            }
            applyBottomGradient(Color.parseColor(letterInfo.mColors.c1));
        }
        voiceAdapter.setLetterInfo(letterInfo);
        topBarView.setColors(letterInfo.mColors.c2, letterInfo.mColors.t3, letterInfo.mColors.t4);
        topBarView.setTitleColors(letterInfo.mColors.t1, letterInfo.mColors.t3);
        // The back icon tint matches whichever icon the current edit mode shows.
        if (editMode) {
            titleBar.setBackIconTint(R.drawable.ic_note_colour_selected_large, letterInfo.mColors.t4);
        } else {
            titleBar.setBackIconTint(R.drawable.ic_note_titlebar_return, letterInfo.mColors.c2);
        }
        tapHintText.setTextColor(Color.parseColor(letterInfo.mColors.t2));
        tapEndHintText.setTextColor(Color.parseColor(letterInfo.mColors.t2));
        recognizeText.setTextColor(Color.parseColor(letterInfo.mColors.t2));
        NoteColorUtil.tintDrawable(recognizeIcon.getDrawable(), letterInfo.mColors.c2);
        Drawable translationIcon = AppCompatResources.getDrawable(this, R.drawable.ic_note_edit_translation_fix);
        if (translationIcon != null) {
            Drawable tinted = DrawableCompat.wrap(translationIcon);
            tinted.mutate();
            DrawableCompat.setTint(tinted, Color.parseColor(letterInfo.mColors.t2));
            translationButton.setImageDrawable(tinted);
            stopTranslationButton.setImageDrawable(tinted);
        }
        recordingText.setTextColor(Color.parseColor(letterInfo.mColors.t2));
        recordingTimeText.setTextColor(Color.parseColor(letterInfo.mColors.t4));
    }

    /**
     * The hint dialog's two choices set save type 1 or 2 on the note.
     */
    @Override
    public final void onManualSaveSelected() {
        ((VoiceEditPresenter) getPresenter()).updateNoteType(noteInfo, 1);
        topBarView.updateRemindIcon();
    }

    @Override
    public final void onAutoSaveSelected() {
        ((VoiceEditPresenter) getPresenter()).updateNoteType(noteInfo, 2);
        topBarView.updateRemindIcon();
    }

    /**
     * Creates the label, note and share presenters along the way and returns the voice-edit
     * presenter that the base class keeps.
     */
    @Override
    public final BasePresenter createPresenter() {
        classifyPresenter = new ClassifyPresenter(this);
        notePresenter = new NoteContentPresenter(new NoteListCallbackAdapter(), this);
        sharePresenter = new SharePresenter(new ShareNoteCallback(this));
        return new VoiceEditPresenterImpl(this);
    }

    /**
     * At most once per page.
     */
    private void showNetworkHint() {
        if (!recordHintShown) {
            recordHintShown = true;
            ToastUtil.showRes(R.string.index_txt_tips10);
        }
    }

    private void showLanguageHint() {
        if (!recordHint2Shown) {
            recordHint2Shown = true;
            ToastUtil.showRes(R.string.index_txt_tips11);
        }
    }

    private void showPasswordSetup() {
        // With a local password already stored, the note password dialog opens directly; otherwise
        // the local password is set first.
        if (!TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey("key_user_local_pwd", ""))) {
            showMemoSetDialog();
            return;
        }
        new DialogSetPasswordNote(this, new DialogSetPasswordNote.TokenCallback() {
            @Override
            public void onPasswordSet(String memoPwd) {
                showMemoSetDialog();
            }
        }, ((VoiceEditPresenter) getPresenter()).getCurrAccountInfo()).show();
    }

    private void saveVoicesLocal() {
        // Needs a loaded note with parsed content; savingLocal is set before the permission
        // request so a second save is blocked.
        if (noteInfo != null && noteInfo.contentObject != null) {
            savingLocal = true;
            PermissionHelper.getInstance()
                .request(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            percent = 0;
                            totalCount = voiceAdapter.mData.size();
                            savedCount = 0;
                            hintToast.showHint();
                            // exportVoices runs synchronously and returns a path; the progress is
                            // then animated up to 100.
                            String path = ((VoiceEditPresenter) getPresenter()).exportVoices(noteInfo);
                            savedCount = totalCount;
                            updateSaveProgress(path);
                        }

                        @Override
                        public void onDenied(String tip) {
                            savingLocal = false;
                        }
                    });
        }
    }

    private void showCalendarPicker() {
        if (noteInfo != null) {
            // The picker starts five minutes from now, so just before midnight it opens on the
            // next day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, 5);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar selected = Calendar.getInstance();
                    // The picked day is stored as its local midnight in milliseconds, like every
                    // other calendar time.
                    selected.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
                    selected.set(Calendar.MILLISECOND, 0);
                    dirty = true;
                    noteInfo.setCalendarTime(selected.getTimeInMillis());
                    ((VoiceEditPresenter) getPresenter()).updateNote(noteInfo);
                    ToastUtil.show(getString(R.string.index_txt_operate));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // The minimum date is the start date with the current time of day, which blocks
            // earlier days. Example: at 23:57 the picker opens on the next day and today cannot be
            // chosen.
            Calendar minDate = Calendar.getInstance();
            minDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            minDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            minDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
            datePickerDialog.show();
        }
    }

    private void applyMemoPassword(String newPwd) {
        ConfigMng.setNotePwdStatus(true);
        // Lock type 0 is stored, then the note is locked when editing, or the pending state set
        // for a new note, and sharing is disabled.
        ConfigMng.setLockType(0);
        ConfigMng.getInstance().commitSync();
        if (operType == NoteContentEvent.OPER_EDIT) {
            ((VoiceEditPresenter) getPresenter()).setNoteEncrypted(noteInfo, true, newPwd);
        } else {
            ((VoiceEditPresenter) getPresenter()).showMessage(true, newPwd);
        }
        ToastUtil.show(getResources().getString(R.string.index_txt_operate));
        topBarView.setShareEnabled(false);
    }

    private void startRecording() {
        // Any earlier recorder is stopped and playback paused before a new recorder starts.
        releaseRecorder();
        voiceAdapter.player.onPause();
        voiceRecorder = new VoiceRecorder(recorderCallback, this);
        try {
            VoiceRecorder recorder = voiceRecorder;
            recorder.audioRecord = recorder.createAudioRecord();
            // A null AudioRecord throws, which the catch turns into an error toast; the layout
            // then stays in normal mode.
            if (recorder.audioRecord == null) {
                throw new RuntimeException("Cannot instantiate VoiceRecorder");
            }
            recorder.audioRecord.startRecording();
            recorder.recording = true;
            // The recording loop runs on its own thread.
            recorder.thread = new Thread(recorder.new RecordRunnable());
            recorder.thread.start();
            waveView.setVisibility(View.VISIBLE);
            if (waveView.animator != null) {
                waveView.animator.start();
            }
            if (recordType == 0) {
                tapEndHintText.setText(R.string.voice_txt_speech2);
            } else {
                tapEndHintText.setText(R.string.voice_txt_speech3);
            }

            // The timer resets, shows its starting value at once and then ticks every second.
            recordSeconds = 0;
            updateTimer();
            mHandler.postDelayed(timerTask, 1000L);
            setRecordingMode(true);
            scrollToBottom();
        } catch (Exception e) {
            ToastUtil.showRes(R.string.index_txt_tips14);
            e.printStackTrace();
        }
    }

    @Override
    public final void onSaveVoicesFailed() {
        // "save failed" and the progress stops.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing savingLocal also ends the progress loop at its next step.
                savingLocal = false;
                hintToast.setHintText(getString(R.string.save_txt_fail));
                hintToast.hide();
            }
        });
    }

    /**
     * Every 16 ms percent rises by one, capped at savedCount * 100 / totalCount. savedCount equals
     * totalCount here, so the cap is 100 and the loop takes about 100 steps, roughly 1.6 s, before
     * showing the path.
     */
    private void updateSaveProgress(String path) {
        if (savingLocal && !isFinishing() && !isDestroyed()) {
            // At 100 the path is shown, the hint hidden and the loop stops.
            if (percent == 100) {
                String hint = getString(R.string.save_txt_vioce_file_local, path);
                hintToast.setHintText(hint);
                hintToast.hide();
                savingLocal = false;
                return;
            }
            String hint = getString(R.string.save_txt_persent, String.valueOf(percent)) + "\n"
                    + getString(R.string.save_txt_save);
            hintToast.setHintText(hint);
            percent = Math.min(percent + 1, savedCount * 100 / totalCount);
            if (savingLocal) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSaveProgress(path);
                    }
                }, 16L);
            }
        }
    }
}
