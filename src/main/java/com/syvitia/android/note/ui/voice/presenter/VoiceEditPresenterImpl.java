package com.syvitia.android.note.ui.voice.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.notecontent.operation.NoteOperation;
import com.syvitia.android.note.utils.CallUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.common.util.FileDownloader;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.agent.TagCrashError;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.util.Constant;
import com.syvitia.util.FileHelper;
import com.syvitia.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Presenter of the voice note page. The note operations come from NoteOperation; saving the
 * finished note posts a NoteContentEvent (type 2), as TaskNotePresenter does for tasks.
 */
public final class VoiceEditPresenterImpl extends NoteOperation implements VoiceEditPresenter {
    private VoiceEditView view;
    private List<VoicesNote> voices;
    private String title;

    public VoiceEditPresenterImpl(VoiceEditView view) {
        this.view = view;
        super.callback = view;
    }

    @Override
    public final boolean isConnected() {
        return NetworkUtil.isNetworkAvailable(getAppContext());
    }

    /**
     * Same lookup as TaskNotePresenter.loadNote. The view is always answered, with null when the
     * id is unknown.
     */
    @Override
    public final void loadNote(long clientId) {
        NoteInfo result = NoteCore.getInstance().getNoteModule().getNoteInfo(clientId);
        noteInfo = result;
        if (result != null) {
            NoteColorUtil.initNoteInfo(getAppContext(), result);
        } else {
            EventManager.getInstance().onEvent(new TagClick("A10000002"));
            TagCrashError.reportError(
                    "no data in database userId:" + AppUtils.getUserId() + " database:" +
                            NoteCore.getInstance().getNoteModule().debug_getNoteInfoFromAllUser(clientId));
        }
        view.onNoteLoaded(noteInfo);
    }

    @Override
    public final void updateNote(NoteInfo noteInfo) {
        setNoteInfo(noteInfo);
        notifyNoteRefresh(noteInfo);
    }

    /**
     * Parses the note's content; the list also becomes the note's contentObject. Empty or
     * unreadable content gives an empty list.
     */
    @Override
    public final List<VoicesNote> getVoices(NoteInfo noteInfo) {
        List<VoicesNote> list = parseVoices(noteInfo.getContent());
        noteInfo.contentObject = list;
        return list;
    }

    private static List<VoicesNote> parseVoices(String content) {
        List<VoicesNote> list = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                list = GsonUtil.getInstance().fromJson(content, new TypeToken<List<VoicesNote>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list != null ? list : new ArrayList<VoicesNote>();
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final void setVoices(List<VoicesNote> voices) {
        this.voices = voices;
    }

    /**
     * Writes the recordings (without their playback state) as the note's content and the title
     * into its config, and makes the note the one this presenter works on.
     */
    @Override
    public final void applyContent(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        this.noteInfo = noteInfo;
        if (voices != null) {
            List<VoicesNote> list = parseVoices(GsonUtil.getInstance().toJson(voices));
            for (VoicesNote note : list) {
                note.setStartTime(null);
                note.setEndTime(null);
                note.setPlayStatus(null);
            }
            noteInfo.contentObject = list;
            noteInfo.setContent(GsonUtil.getInstance().toJson(list));
        }
        if (noteInfo.mNoteConfig == null) {
            NoteConfig config = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), NoteConfig.class);
            noteInfo.mNoteConfig = config != null ? config : new NoteConfig();
        }
        noteInfo.mNoteConfig.setTitle(title != null ? title : "");
        noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
        NoteCore.getInstance().getNoteModule().makeNoteContentForSearch(noteInfo);
    }

    /**
     * The note was already stored by createNote (getNoteInfoAt), so it goes out as an edit of
     * the note given to applyContent. Without a note there is nothing to hand on.
     */
    @Override
    public final void saveNewNote() {
        if (noteInfo == null) {
            return;
        }
        if ((voices == null || voices.size() == 0) && (noteInfo.mNoteConfig == null ||
                TextUtils.isEmpty(noteInfo.mNoteConfig.getTitle()))) {
            EventManager.getInstance().onEvent(new TagClick("A00000097"));
        }
        NoteContentEvent event = new NoteContentEvent();
        event.type = 2;
        event.bgColorPos = noteInfo.getBgColor() != null ? noteInfo.getBgColor() : bgColor;
        event.topTime = 0;
        event.editNoteInfo = noteInfo;
        event.operType = NoteContentEvent.OPER_EDIT;
        EventBus.getDefault().post(event);
    }

    /**
     * Copies each recording of the note to "cache folder/PlanPad/voice/userId/clientId_i.ext" and
     * has the media scanner pick it up. Local files are copied at once, http ones are downloaded
     * in the background and copied when they arrive. A missing file stops the export; it and a
     * failed download are reported to the view. Returns the folder.
     */
    @Override
    public final String exportVoices(NoteInfo noteInfo) {
        final String saveDir = Constant.getCachePathFolder() + "/PlanPad/voice" + File.separator +
                CallUtils.getUserId() + File.separator;
        new File(saveDir).mkdirs();
        final long clientId = noteInfo.getNote_client_id();
        List<VoicesNote> list = parseVoices(noteInfo.getContent());
        for (int i = 0; i < list.size(); i++) {
            final String voice = list.get(i).getVoices();
            if (TextUtils.isEmpty(voice)) {
                continue;
            }
            final String saveFile = saveDir + clientId + "_" + i + extensionOf(voice);
            if (voice.startsWith("http")) {
                new FileDownloader(getAppContext(), voice, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        File file = ((HashMap<String, File>) result).get(voice);
                        if (file != null && FileHelper.copyFile(file.getAbsolutePath(), saveFile)) {
                            FileUtils.scanMediaFile(getAppContext(), saveFile);
                        }
                    }

                    @Override
                    public void onFailure(int code, Object result) {
                        view.onSaveVoicesFailed();
                    }
                }).startDownload();
            } else {
                File file = new File(voice);
                if (file.exists() && FileHelper.copyFile(file.getAbsolutePath(), saveFile)) {
                    FileUtils.scanMediaFile(getAppContext(), saveFile);
                } else {
                    view.onSaveVoicesFailed();
                    return saveDir;
                }
            }
        }
        return saveDir;
    }

    /**
     * The file extension of a path or URL (".wav"), ".wav" when it has none.
     */
    private static String extensionOf(String voice) {
        String name = voice;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : ".wav";
    }
}
