/*
 * Keeps a local database of letter styles in step with the server's list and offers reads and
 * edits of that store. getNoteLetters fetches the remote list and merges it with stored rows, so
 * download progress survives when images are unchanged. It validates each letter's nine color
 * strings, rewrites the table, and keeps a JSON history of every letter seen so that newly
 * appearing letters raise a red-dot flag. The local getters parse and check stored colors when
 * read, and setColor writes a chosen letter and color index into a note's config and saves the
 * note.
 */
package com.syvitia.note.core.module.note;

import com.google.gson.reflect.TypeToken;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.NoteLetterInfoDao;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.httprequest.model.HttpSubscriber;
import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.module.HttpRequestModule;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.LetterUnlockRs;
import com.syvitia.note.core.module.note.model.NoteLetter;
import com.syvitia.note.core.module.note.model.NoteLetterRs;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.greendao.query.WhereCondition;

public class NoteLetterModule extends BaseBuss {
    /**
     * Accepts "#" followed by exactly 6 or 8 hex digits, e.g. "#1A2B3C" or "#FF1A2B3C";
     * surrounding spaces make a value fail.
     */
    public static final String CHECK_COLOR_REGEX = "^#([0-9a-fA-F]{8}|[0-9a-fA-F]{6})$";
    /**
     * Bit flags combined in a row's downloaded field: the detail image is 1, the home image is 2
     * and the thumbnail is 4.
     */
    public static final int DETAIL_DOWNLOAD_FLAG = 1 << 0;
    public static final int HOME_DOWNLOAD_FLAG = 1 << 1;
    /**
     * Value 3; a letter counts as fully downloaded only when both the detail and home bits are
     * set, whatever the thumbnail bit.
     */
    public static final int NECESSARY_DOWNLOADED = DETAIL_DOWNLOAD_FLAG | HOME_DOWNLOAD_FLAG;
    public static final int THUMB_DOWNLOAD_FLAG = 1 << 2;
    public static final String LAST_LETTER_USER_TYPE = "last_letter_user_type";
    /**
     * Preference key holding a JSON array of every letter ever received, used to detect letters
     * not seen before.
     */
    public static final String LOCAL_ALL_LETTER_MAP = "local_all_letter_map";
    public static final String DEFAULT_LETTER_IMAGE = "default_letter_image";

    private HttpRequestModule getHttpRequestModule() {
        return NoteCore.getInstance().getHttpRequestModule();
    }

    private NoteLetterInfoDao getNoteLetterInfoDao() {
        return mImCore.getDbModule().getDaoSessionSys().getNoteLetterInfoDao();
    }

    /**
     * Stored as a boolean preference; getUserType returns false until this has been called.
     */
    public void saveUserType(boolean isFree) {
        SharePreferenceUtils.setEntryPreference(getAppContext(), LAST_LETTER_USER_TYPE, isFree);
    }

    public boolean getUserType() {
        return SharePreferenceUtils.getBooleanPreference(getAppContext(), LAST_LETTER_USER_TYPE, false);
    }

    public void getNoteLetters(HttpApiCallBack<NoteLetterRs> httpApiCallBack) {
        TreeMap<String, Object> treeMap = new TreeMap<>();
        // Both map arguments are the same empty TreeMap; the merge below runs inside the
        // subscriber before the caller's callback is reached through super.onResult.
        getHttpRequestModule().getRunner().execute(getHttpRequestModule().getUseCaseRepository().getNoteLetters(treeMap, treeMap), new HttpSubscriber<NoteLetterRs>(httpApiCallBack) {
            @Override
            public void onResult(final int code, final String msg, final NoteLetterRs data) {
                if (code == 0 && data != null) {
                    try {
                        List<NoteLetterInfo> letterInfos = new ArrayList<>();
                        // Rows already stored, keyed by id below; entries left in that map after
                        // the loop are letters the server no longer lists.
                        List<NoteLetterInfo> letterInfoListLocal = getNoteLetterInfoDao().queryBuilder().orderAsc(NoteLetterInfoDao.Properties.Sort).build().list();
                        Map<Long, NoteLetterInfo> noteLetterMap = new HashMap<>();

                        String allLetterMap = SharePreferenceUtils.getStringPreference(getAppContext(), LOCAL_ALL_LETTER_MAP, "");
                        List<NoteLetter> allLetterLocal = GsonUtil.getInstance().fromJson(allLetterMap, new TypeToken<List<NoteLetter>>(){}.getType());
                        Map<Long, NoteLetter> allLetterLocalMap = new HashMap<>();
                        // A missing or unparsable history is treated as empty, so on a first run
                        // every server letter counts as new.
                        if (allLetterLocal == null) {
                            allLetterLocal = new ArrayList<>();
                        } else {
                            for (NoteLetter letter : allLetterLocal) {
                                allLetterLocalMap.put(letter.id, letter);
                            }
                        }

                        for (NoteLetterInfo letterInfo : letterInfoListLocal) {
                            noteLetterMap.put(letterInfo.getId(), letterInfo);
                        }
                        int index = 0;
                        for (NoteLetter noteLetter : data.letter) {

                            NoteLetterInfo localItem = noteLetterMap.get(noteLetter.id);

                            // First sighting of this id: remember it and raise the new-letter red
                            // dot, even if the letter's colors later fail validation.
                            if (allLetterLocalMap.get(noteLetter.id) == null) {
                                allLetterLocal.add(noteLetter);
                                NoteCore.getInstance().getRedCntModule().setDeviceRedcnt("rd_key_new_letter", true);
                            }

                            NoteLetterInfo noteLetterItem;
                            if (localItem == null) {
                                noteLetterItem = letterToLetterInfo(noteLetter);
                            } else {
                                // Server fields win, but the new flag and download bits come from
                                // the stored row, then an image bit is cleared when its URL
                                // changed, e.g. downloaded 3 with a new detail image gives 3 & ~1
                                // = 2.
                                noteLetterItem = letterToLetterInfo(noteLetter);
                                noteLetterItem.setIsNew(localItem.getIsNew());
                                noteLetterItem.setDownloaded(localItem.getDownloaded());
                                if (!noteLetterItem.getDetail_image().equals(localItem.getDetail_image())) {
                                    noteLetterItem.setDownloaded(noteLetterItem.getDownloaded() & ~DETAIL_DOWNLOAD_FLAG);
                                }
                                if (!noteLetterItem.getHome_image().equals(localItem.getHome_image())) {
                                    noteLetterItem.setDownloaded(noteLetterItem.getDownloaded() & ~HOME_DOWNLOAD_FLAG);
                                }
                                // Removing matched ids leaves only server-dropped rows in the map
                                // for the delete pass.
                                noteLetterMap.remove(Long.valueOf(noteLetter.id));
                            }

                            // Letters whose color JSON parses to null are skipped without using a
                            // sort slot and are neither saved nor deleted in this pass.
                            noteLetter.mColors = GsonUtil.getInstance().fromJson(noteLetter.color, LetterColors.class);
                            if (noteLetter.mColors == null) {
                                continue;
                            } else if (!checkColors(noteLetter.mColors)) {
                                fixColors(noteLetter.mColors);
                                if (checkColors(noteLetter.mColors)) {
                                    // The trimmed colors are written back so the stored row passes
                                    // checkColors on later reads.
                                    noteLetterItem.setColor(GsonUtil.getInstance().toJson(noteLetter.mColors));
                                    noteLetterItem.setSort(index);
                                    letterInfos.add(noteLetterItem);
                                }
                            } else {
                                noteLetterItem.setSort(index);
                                letterInfos.add(noteLetterItem);
                            }
                            index++;
                        }
                        List<NoteLetterInfo> needDeleteLetterInfo = new ArrayList<>();
                        for (NoteLetterInfo delete : noteLetterMap.values()) {
                            // Rows the server dropped are deleted only when not fully downloaded;
                            // one with both bits set (3 or 7) stays in the table.
                            if ((delete.getDownloaded() & NECESSARY_DOWNLOADED) != NECESSARY_DOWNLOADED) {
                                needDeleteLetterInfo.add(delete);
                            }
                        }
                        // Deletion runs before the upsert and the seen-letter history is saved
                        // last; an exception skips the remaining steps, but the caller's callback
                        // still runs.
                        getNoteLetterInfoDao().deleteInTx(needDeleteLetterInfo);
                        getNoteLetterInfoDao().insertOrReplaceInTx(letterInfos);
                        SharePreferenceUtils.setEntryPreference(getAppContext(), LOCAL_ALL_LETTER_MAP, GsonUtil.getInstance().toJson(allLetterLocal));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                super.onResult(code, msg, data);
            }
        });
    }

    /**
     * Returns the stored row with mColors filled in, or null when the id is absent or any of its
     * colors fails the pattern.
     */
    public NoteLetterInfo getNoteLetterLocal(long id) {
        WhereCondition where_id = NoteLetterInfoDao.Properties.Id.eq(id);
        List<NoteLetterInfo> letterInfoListLocal = getNoteLetterInfoDao().queryBuilder().where(where_id).build().list();
        if (letterInfoListLocal.size() > 0) {
            NoteLetterInfo oldItem = letterInfoListLocal.get(0);
            oldItem.mColors = GsonUtil.getInstance().fromJson(oldItem.getColor(), LetterColors.class);
            if (checkColors(oldItem.mColors)) {
                return oldItem;
            }
        }
        return null;
    }

    /**
     * Trims all nine strings in place and returns the same object.
     */
    private LetterColors fixColors(LetterColors colors) {
        colors.t1 = colors.t1.trim();
        colors.t2 = colors.t2.trim();
        colors.t3 = colors.t3.trim();
        colors.t4 = colors.t4.trim();
        colors.t5 = colors.t5.trim();
        colors.t6 = colors.t6.trim();
        colors.c1 = colors.c1.trim();
        colors.c2 = colors.c2.trim();
        colors.c3 = colors.c3.trim();
        return colors;
    }

    /**
     * Valid only when all nine fields match CHECK_COLOR_REGEX; a null object returns false and
     * checking stops at the first mismatch.
     */
    private boolean checkColors(LetterColors colors) {
        if (colors == null) {
            return false;
        }
        if (!colors.t1.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.t2.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.t3.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.t4.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.t5.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.t6.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.c1.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.c2.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        if (!colors.c3.matches(CHECK_COLOR_REGEX)) {
            return false;
        }
        return true;
    }

    /**
     * Sorted by sort ascending; rows with no color string are kept unchecked, while rows with one
     * are kept only if it parses and passes checkColors.
     */
    public List<NoteLetterInfo> getNoteLetterListLocal() {
        List<NoteLetterInfo> letterInfoListLocal = getNoteLetterInfoDao().queryBuilder().orderAsc(NoteLetterInfoDao.Properties.Sort).build().list();
        List<NoteLetterInfo> retData = new ArrayList<>();
        for (NoteLetterInfo item : letterInfoListLocal) {
            if (item.getColor() != null) {
                item.mColors = GsonUtil.getInstance().fromJson(item.getColor(), LetterColors.class);
                if (checkColors(item.mColors)) {
                    retData.add(item);
                }
            } else {
                retData.add(item);
            }
        }
        return retData;
    }


    public void updateLetterListLocal(List<NoteLetterInfo> letterList) {
        getNoteLetterInfoDao().insertOrReplaceInTx(letterList);
    }

    /**
     * Copies server fields into a new row with downloaded reset to 0; getNoteLetters restores the
     * bits for rows already stored.
     */
    private NoteLetterInfo letterToLetterInfo(NoteLetter letter) {
        NoteLetterInfo letterInfo = new NoteLetterInfo();
        letterInfo.setId(letter.id);
        letterInfo.setColor(letter.color);
        letterInfo.setDetail_image(letter.detail_image);
        letterInfo.setHome_image(letter.home_image);
        letterInfo.setStyle(letter.style);
        letterInfo.setThumbnail(letter.thumbnail);
        letterInfo.setDownloaded(0);
        letterInfo.setIsNew(letter.is_new);
        letterInfo.setIs_pro(letter.is_pro);
        return letterInfo;
    }

    public void updateLetter(NoteLetterInfo letterInfo) {
        getNoteLetterInfoDao().insertOrReplace(letterInfo);
    }

    /**
     * Returns -1 when the note has no parsed config.
     */
    public long getLetterId(NoteInfo item) {
        if (item.mNoteConfig == null) {
            return -1;
        }
        return item.mNoteConfig.getLetterId();
    }

    /**
     * Does nothing without a parsed config; otherwise updates it, resets isUpload to 0,
     * reserializes the config into the stored string and saves the note.
     */
    public void setColor(NoteInfo item, long letterId, int color) {
        if (item.mNoteConfig == null) {
            return;
        }
        item.mNoteConfig.setLetterId(letterId);
        item.mNoteConfig.setColorPos(color);
        item.setIsUpload(0);
        item.setConfig(GsonUtil.getInstance().toJson(item.mNoteConfig));
        NoteCore.getInstance().getNoteModule().saveNoteInfo(item);
    }

    /**
     * Sends the letter id as the "id" parameter; this method makes no local changes and hands the
     * result to the caller's callback.
     */
    public void unlockLetter(long letterId, HttpApiCallBack<LetterUnlockRs> httpApiCallBack) {
        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("id", letterId);
        getHttpRequestModule().getRunner().
                execute(getHttpRequestModule().getUseCaseRepository().unlockLetter(treeMap, treeMap), new HttpSubscriber(httpApiCallBack));
    }
}
