/*
 * Backs the lock-screen notes: it loads the notes of the currently selected category, arranges
 * them under header entries, and creates plain text notes that are saved locally before being
 * uploaded. Results reach the screen only through the LockScreenViewCallback given to the
 * constructor: showNotes after a load, and onNoteUpdated first with create true after the local
 * save and again with false if the server accepts the note. Note, category and ad data come from
 * NoteCore singletons and settings from ConfigMng, while the lock password is held only in this
 * object.
 */
package com.syvitia.android.note.ui.lockScreen.wallpaper;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.ui.lockScreen.presenter.LockScreenView;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.app.framework.wl.error.ErrorCodeUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.util.Logger;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteClasslfyInfo;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoImage;
import com.syvitia.note.core.dao.model.NoteInfoOrClass;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.FileInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.NoteInfoRs;
import com.syvitia.note.core.module.note.model.NoteInfos;
import com.syvitia.note.core.module.note.model.SubmitCallback;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.thread.AsyncResultCallable;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.TypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

import org.greenrobot.eventbus.EventBus;

public final class LockScreenPresenter extends BasePresenter implements LockScreenView {

    /**
     * Receiver for every result; loadNotes skips delivery when it is null.
     */
    LockScreenView.LockScreenViewCallback view;
    /**
     * Kept only in memory; nothing here persists it, so a new presenter starts with null.
     */
    private String lockPassword;

    public LockScreenPresenter(LockScreenView.LockScreenViewCallback view) {
        this.view = view;
    }

    @Override
    public void createNote(String noteTxt) {
        // Every step runs inside one try, so a failure before the upload is requested is only
        // printed and the screen gets no update; the upload callbacks run later, outside it.
        try {
            NoteInfo noteInfo = new NoteInfo();
            // The current time in milliseconds becomes the client id, which keys the note's image
            // rows, category link rows and its upload.
            long clientId = System.currentTimeMillis();
            noteInfo.setType(1);                                                                        // 文本笔记
            noteInfo.setNote_client_id(clientId);
            noteInfo.setUserId(AppUtils.getUserId());
            noteInfo.setCreateTime(System.currentTimeMillis() / 1000);                                          // 秒
            noteInfo.setUpdateTime(System.currentTimeMillis() / 1000);                                          // 秒
            noteInfo.setIsDel(0);                                                                        // 默认=0
            noteInfo.setIsUpload(0);
            noteInfo.setIsSecret(0);
            noteInfo.setBgColor(-1);
            noteInfo.setFontSize(16);
            noteInfo.setTopTime(0L);
            noteInfo.setMemo(null);

            ImageTextNote content = new ImageTextNote();
            content.setTitle("");
            ArrayList<String> images = new ArrayList<>();                                               // 添加空图片列表
            content.setImages(images);
            // The stored text is the plain-text form of the input, while the description keeps the
            // original string.
            content.setText(NoteColorUtil.toPlainText(noteTxt));
            content.setDescription(noteTxt);
            noteInfo.contentObject = content;
            noteInfo.mNoteConfig = new NoteConfig();
            // Config and content are stored as JSON strings next to their object forms, and the
            // search text is derived from the filled note before it is saved.
            noteInfo.setConfig(GsonUtil.getInstance().toJson(noteInfo.mNoteConfig));
            noteInfo.setContent(GsonUtil.getInstance().toJson(content));
            NoteCore.getInstance().getNoteModule().makeNoteContentForSearch(noteInfo);
            List<NoteInfoImage> noteInfoImages = new ArrayList<>();
            // With the empty image list set above, this loop adds nothing and addImageInfo
            // receives an empty list; a path containing "http" would be stored as a server URL,
            // any other as a local URL with its file size.
            for (String path : content.getImages()) {
                NoteInfoImage noteInfoImage = new NoteInfoImage();
                if (path.contains("http")) {
                    noteInfoImage.setImageServerUrl(path);
                } else {
                    noteInfoImage.setImageUrl(path);
                }
                if (noteInfoImage.getImageUrl() != null) {
                    File file = new File(noteInfoImage.getImageUrl());
                    if (file.exists()) {
                        noteInfoImage.setImageSize(file.length());
                    }
                }

                noteInfoImage.setNote_client_id(clientId);
                noteInfoImages.add(noteInfoImage);
            }
            // 删除图片
            NoteCore.getInstance().getNoteModule().delImageInfo(noteInfo.getNote_client_id());
            // 添加图片
            NoteCore.getInstance().getNoteModule().addImageInfo(noteInfoImages);

            List<NoteClasslfyInfo> noteClas = new ArrayList<>();

            // 添加笔记类别categorys（首页，添加的时候如果有分类则在分类中添加分类）
            List<Long> categoryIds = new ArrayList<>();
            long currCatagory = NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory();
            // When the selected category is -1 the note gets no category links, and categoryIds
            // stays empty, which is also what the upload sends.
            if (currCatagory != -1) {
                NoteClasslfyInfo classlfyInfo = NoteCore.getInstance().getClasslfyModule().getLocalCatagoryInfo(currCatagory);
                noteClas.add(classlfyInfo);
            }
            if (noteClas.size() > 0) {
                List<NoteInfoOrClass> infoOrClasses = new ArrayList<>();
                for (NoteClasslfyInfo classlfyInfo : noteClas) {
                    // Only positive ids go into categoryIds, but a link row keyed by c_client_id
                    // is made for every entry, so a category without an id is still linked
                    // locally.
                    if (classlfyInfo.getId() > 0) {
                        categoryIds.add(classlfyInfo.getId());
                    }
                }
                noteInfo.setCategoryIds(GsonUtil.getInstance().toJson(categoryIds));
                NoteInfoOrClass noteInfoOrClass;
                for (NoteClasslfyInfo classlfyInfo : noteClas) {
                    noteInfoOrClass = new NoteInfoOrClass();
                    noteInfoOrClass.setNote_client_id(noteInfo.getNote_client_id());
                    noteInfoOrClass.setC_client_id(classlfyInfo.getC_client_id());
                    infoOrClasses.add(noteInfoOrClass);
                }
                NoteCore.getInstance().getNoteModule().addNoteInfoOrClass(infoOrClasses);
            }
            noteInfo.setIsUpload(0);
            // 保存笔记
            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
            // 更新ui
            view.onNoteUpdated(noteInfo, true);
            EventManager.getInstance().onEvent(new TagClick("A00000039"));
            AppController.logEvent("Createnote_succesnew");
            NoteContentEvent editEvent = new NoteContentEvent();
            editEvent.noReport = true;
            editEvent.operType = NoteContentEvent.OPER_RF_All_NOTEINFO;
            EventBus.getDefault().post(editEvent);

            // Upload runs in two stages: files first through submitFileIfNeed, then the note
            // itself only if that stage reports a non-negative result.
            NoteCore.getInstance().getNoteSubmitModule().submitFileIfNeed(noteInfo, new SubmitCallback() {
                @Override
                public void onSyncSuccess(Object retObj) {
                    Logger.d("LockScreenPresenter", "submit file success " + noteInfo.getNote_client_id());
                    // 小于0代表上传失败
                    int ret = TypeUtil.parseInt(retObj);
                    if (ret < 0)
                        return;
                    // 上传成功，把数据直接提交
                    noteInfo.setIsUpload(0);
                    ArrayList<FileInfo> fileList = new ArrayList<>();
                    // getSubmitContent fills fileList, which is sent as JSON with the note; a null
                    // content stops the submit and the note stays at isUpload 0.
                    Object submitContent = NoteCore.getInstance().getNoteModule().getSubmitContent(noteInfo.getType(), noteInfo.getNote_client_id(), fileList);
                    String config = noteInfo.getConfig();
                    String fileJson = GsonUtil.getInstance().toJson(fileList);
                    Logger.d("LockScreenPresenter", "prepare submit note..");
                    if (submitContent == null)
                        return;
                    try {
                        NoteCore.getInstance().getNoteModule().noteSubmit(noteInfo.getType(), noteInfo.getNote_client_id(),
                                fileJson, submitContent, config, categoryIds, 0, new HttpApiCallBack(LockScreenPresenter.this.getTag()) {
                                    @Override
                                    public void onResult(int resultCode, String message, Object result) {
                                        NoteInfoRs rs = (NoteInfoRs) result;
                                        Logger.d("LockScreenPresenter", "submit note success");
                                        // Code 0 stores the server id and update time, marks the
                                        // note uploaded, saves it again and commits the server
                                        // update time synchronously before telling the screen with
                                        // create false; any other code only shows the error.
                                        if(resultCode == 0) {
                                            NoteInfos serverNote = rs.getNote();
                                            // 修改当前笔记状态
                                            noteInfo.setNoteId(serverNote.getId());
                                            noteInfo.setUpdateTime(serverNote.getUpdate_time());
                                            noteInfo.setIsUpload(1);
                                            NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                                            ConfigMng.getInstance().saveLongKey("app_note_update_time", serverNote.getUpdate_time());
                                            ConfigMng.getInstance().commitSync();
                                            LockScreenPresenter.this.view.onNoteUpdated(noteInfo, false);
                                        } else {
                                            ErrorCodeUtil.showError(resultCode);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        Logger.d("LockScreenPresenter", "submit note error " + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSyncFail(int retCode) {
                    // A failed file stage is only logged; the note keeps isUpload 0 locally.
                    Logger.d("LockScreenPresenter", "submit error " + retCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLockPassword() {
        return this.lockPassword;
    }

    @Override
    public void setLockPassword(String paramString)
    {
        this.lockPassword = paramString;
    }

    @Override
    public int getLockScreenAdTimesLeft() {
        // Read from the ad module on every call; nothing is cached here.
        return NoteCore.getInstance().getAdModule().getLockScreenAdTimesLeft();
    }

    @Override
    public void loadNotes() {
        // The outer task only schedules the inner one and returns null; loading happens in the
        // inner runBackground and delivery in its onResultUI.
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Task.callInBackground(new AsyncResultCallable<Void, Boolean>() {
                    // These fields carry results from runBackground to onResultUI within the one
                    // task instance.
                    List<NoteInfo> noteInfos = new ArrayList<>();
                    List<NoteInfo> showInfos = new ArrayList<>();

                    @Override
                    public Boolean runBackground(Void data) {
                        long catId = NoteCore.getInstance().getClasslfyModule().getCurrSelectCatagory();
                        // -1 loads every note and any other value only that category's notes;
                        // colors are assigned in both cases before grouping.
                        if (catId == -1) {
                            Logger.log("syncData selectAll==" + catId);
                            noteInfos = NoteCore.getInstance().getNoteModule().getNoteInfo(true);
                            NoteColorUtil.assignColors(noteInfos);
                        } else {
                            Logger.log("syncData other==" + catId);
                            noteInfos = NoteCore.getInstance().getNoteModule().getNoteInfoByClassify(catId, true);
                            NoteColorUtil.assignColors(noteInfos);
                        }
                        List<NoteInfo> noteShowInfos;
                        // The flag chooses between month headers in query order (true) and
                        // pinned-first ordering with pinned and others headers (false, the
                        // default).
                        if (ConfigMng.getInstance().loadBooleanKey("key_default_sort_type", false)) {
                            // 按照创建时间排序
                            Calendar calendar = Calendar.getInstance();
                            noteShowInfos = new ArrayList<>();
                            // -1 never equals a computed key, so the first note always gets a
                            // header; the key is year*12+month, so the same month in consecutive
                            // years gives keys 12 apart and still splits.
                            int month = -1;
                            // A type 999 header is inserted whenever the month or year differs from the
                            // previous note's, so grouping follows the query order. Example: notes
                            // from March, March and February give a header, two notes, a header
                            // and one note.
                            for (NoteInfo info : noteInfos) {
                                // createTime is in seconds, so it is multiplied by 1000 for
                                // Calendar and formatMonth.
                                calendar.setTimeInMillis(info.getCreateTime() * 1000);
                                if (month != calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH)) {
                                    NoteInfo timeNow = new NoteInfo();
                                    timeNow.setType(999);
                                    timeNow.setContent(TimeUtil.formatMonth(info.getCreateTime() * 1000));
                                    timeNow.setCreateTime(info.getCreateTime());
                                    month = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
                                    noteShowInfos.add(timeNow);
                                }
                                noteShowInfos.add(info);
                            }
                        } else {
                            // 默认方式排序pinned first
                            noteShowInfos = new ArrayList<>();
                            //先按pinned time排序
                            Collections.sort(noteInfos, new Comparator() {
                                @Override
                                public int compare(Object o1, Object o2) {
                                    NoteInfo note1 = (NoteInfo) o1;
                                    NoteInfo note2 = (NoteInfo) o2;
                                    // The negated difference sorts by topTime descending, so
                                    // pinned notes (topTime above 0) come first with the largest
                                    // on top, e.g. top times 0, 5, 9 become 9, 5, 0;
                                    // Collections.sort is stable, so equal top times keep query
                                    // order.
                                    return -(int) (note1.getTopTime() - note2.getTopTime());
                                }
                            });
                            // A 991 entry with the pinned label goes before the first pinned note,
                            // and a 992 entry with the others label before the first unpinned note
                            // only if a pinned one came first; with no pinned notes no headers are
                            // added, and each header copies the create and top time of the note it
                            // precedes.
                            boolean isTop = false;
                            boolean isNotTop = false;
                            for (NoteInfo info : noteInfos) {
                                if (info.getTopTime() > 0) {
                                    if (!isTop) {
                                        isTop = true;
                                        NoteInfo topNote = new NoteInfo();
                                        topNote.setType(991);
                                        topNote.setContent(LockScreenPresenter.this.getAppContext().getString(R.string.index_txt_pinned));
                                        topNote.setCreateTime(info.getCreateTime());
                                        topNote.setTopTime(info.getTopTime());
                                        noteShowInfos.add(topNote);
                                    }
                                } else if (!isNotTop && isTop) {
                                    isNotTop = true;
                                    NoteInfo otherNote = new NoteInfo();
                                    otherNote.setType(992);
                                    otherNote.setContent(LockScreenPresenter.this.getAppContext().getString(R.string.index_txt_others));
                                    otherNote.setCreateTime(info.getCreateTime());
                                    otherNote.setTopTime(info.getTopTime());
                                    noteShowInfos.add(otherNote);
                                }
                                noteShowInfos.add(info);
                            }
                        }
                        // Assigned only once the list is complete, so onResultUI sees either the
                        // empty initial list or the finished one.
                        showInfos = noteShowInfos;
                        return true;
                    }

                    @Override
                    public void onResultUI(Boolean data) {
                        // With a null view the loaded list is dropped without notice.
                        if(view != null) {
                            view.showNotes(showInfos);
                        }
                    }
                });
                return null;
            }
        });
    }
}
