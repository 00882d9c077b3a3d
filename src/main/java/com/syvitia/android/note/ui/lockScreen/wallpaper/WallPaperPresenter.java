/*
 * Loads wallpaper lists for the lock-screen picker and reports them to a WallPaperCallback on the
 * UI thread. loadWallPapers first shows the list cached as JSON in shared preferences, with the
 * saved selection moved to the front and download flags checked against disk. It then calls
 * setLoading(true), which fetches pages of 15 from the wallpaper module. Paging state in start,
 * hasMore, data and emptyCache is shared across those calls, and after the last page the collected
 * list is written back as the cache. Disk and preference work runs in background Bolts tasks, and
 * view callbacks run on Task.UI_THREAD_EXECUTOR.
 */
package com.syvitia.android.note.ui.lockScreen.wallpaper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.note.ui.lockScreen.presenter.WallPaperView;
import com.syvitia.android.note.ui.lockScreen.presenter.WallPaperView.WallPaperCallback;
import com.syvitia.android.note.utils.ListUtils;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.util.Logger;
import com.syvitia.imageshow.ImageShow;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.WallPaperItem;
import com.syvitia.note.core.module.note.model.WallPaperRs;
import com.syvitia.note.core.module.note.model.WallPaperUnlockRs;
import com.syvitia.note.core.utils.AppUtils;
import com.syvitia.note.core.utils.GsonUtil;
import com.syvitia.note.core.utils.SharePreferenceUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class WallPaperPresenter extends BasePresenter implements WallPaperView {

    /**
     * True when no cached JSON existed at the start of a refresh; pages are then fetched back to
     * back and shown together only after the last one.
     */
    boolean emptyCache;
    /**
     * Offset of the next page, advanced by each received page's size.
     */
    int start = 0;
    boolean hasMore = true;
    /**
     * Collects every page since the last refresh; after the final page it becomes the new cached
     * list.
     */
    List<WallPaperItem> data = new ArrayList<WallPaperItem>();
    /**
     * Increasing sequence number sent with each network result, while the cached result is
     * reported with 0.
     */
    int resultSeq = 1;

    WallPaperCallback view;

    Handler mHandler;

    public WallPaperPresenter(WallPaperCallback view) {
        // Bound to the main looper, so posted runnables run after the current UI-thread
        // continuation returns.
        mHandler = new Handler(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void loadWallPapers() {
        Task.callInBackground(new Callable() {
            @Override
            public Object call() throws Exception {
                // The selection is stored per user id, so each user keeps a separate selected
                // wallpaper.
                String selectKey = SharePreferenceUtils.getStringPreference(getAppContext(), "key_note_select_wallpaper" + AppUtils.getUserId(), null);
                String pref = SharePreferenceUtils.getStringPreference(getAppContext(), "key_note_wallpaper_list", "");
                // cached may be null or empty, and the isEmpty check then passes it to the view
                // unchanged.
                List<WallPaperItem> cached = GsonUtil.getInstance().fromJson(pref, new TypeToken<List<WallPaperItem>>() {
                }.getType());
                if (!ListUtils.isEmpty(cached)) {
                    // A selection starting with http gets its own selected, downloaded item placed
                    // first, and any cached entry with the same image is removed so it is not
                    // listed twice. For example, cached [A, B, C] with the selection equal to B's
                    // image gives [selection, A, C]; if several entries match, only the last one
                    // is removed.
                    if (selectKey != null && selectKey.startsWith("http")) {
                        WallPaperItem user = new WallPaperItem();
                        user.thumbnail = selectKey;
                        user.image = selectKey;
                        user.selected = true;
                        user.downloaded = true;
                        user.processing = false;
                        int idx = -1;
                        for (int i = 0; i < cached.size(); i++) {
                            WallPaperItem wp = cached.get(i);
                            if (wp.image.equals(user.image)) {
                                idx = i;
                            } else {
                                wp.selected = false;
                            }

                            // Download state is recomputed from disk for every cached item rather
                            // than trusted from the stored JSON.
                            File file = ImageShow.checkExist(getAppContext(), wp.image);
                            if (file != null && file.exists()) {
                                wp.downloaded = true;
                            } else {
                                wp.downloaded = false;
                            }
                        }
                        if (idx != -1) {
                            cached.remove(idx);
                        }
                        cached.add(0, user);
                    } else {
                        // With no http selection, every cached item is shown unselected.
                        for (int i = 0; i < cached.size(); i++) {
                            WallPaperItem wp = cached.get(i);
                            wp.selected = false;

                            File file = ImageShow.checkExist(getAppContext(), wp.image);
                            if (file != null && file.exists()) {
                                wp.downloaded = true;
                            } else {
                                wp.downloaded = false;
                            }
                        }
                    }
                }
                return cached;
            }
        }).continueWith(new Continuation<List<WallPaperItem>, Object>() {
            @Override
            public Object then(Task<List<WallPaperItem>> task) throws Exception {
                if (view != null) {
                    // The cached list goes out as sequence 0, first page and no more pages, before
                    // any network result.
                    view.onWallPapersLoaded(0, task.getResult(), true, false);
                }
                // This runs even when the cache was empty, so a network refresh from offset 0
                // always follows.
                setLoading(true);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }

    @Override
    public void showWallPapers(List<WallPaperItem> wallPapers) {
        // The selection is read on the calling thread, and the background task compares against
        // this captured value.
        String selectKey = SharePreferenceUtils.getStringPreference(getAppContext(), "key_note_select_wallpaper" + AppUtils.getUserId(), null);
        if (!ListUtils.isEmpty(wallPapers)) {
            Task.callInBackground(new Callable() {
                @Override
                public Object call() throws Exception {
                    List<File> cached = new ArrayList<>();
                    for (WallPaperItem wp : wallPapers) {
                        // Only downloaded wallpapers other than the current selection whose file
                        // still exists are reported.
                        if (!TextUtils.isEmpty(wp.image) && !wp.image.equals(selectKey) && wp.downloaded) {
                            File file = ImageShow.checkExist(getAppContext(), wp.image);
                            if (file != null && file.exists()) {
                                cached.add(file);
                            }
                        }
                    }
                    return cached;
                }
            }).continueWith(new Continuation<List<File>, Object>() {
                @Override
                public Object then(Task<List<File>> task) throws Exception {
                    if (view != null) {
                        view.onFilesLoaded(task.getResult());
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR, null);
        } else {
            if (view != null) {
                // Empty input skips the background task, but the view still gets a callback with
                // an empty list.
                view.onFilesLoaded(new ArrayList<>());
            }
        }
    }

    @Override
    public void setWallPaperType(int imgId) {
        NoteCore.getInstance().getNoteWallpaperModule().unlockWallPaper(imgId, new HttpApiCallBack(getRequestOwner()) {
            @Override
            public void onResult(int code, String errMsg, Object result) {
                // A null result is passed to the view as a null item together with the response
                // code.
                WallPaperUnlockRs rs = (WallPaperUnlockRs) result;
                if (view != null) {
                    WallPaperItem item = null;
                    if (rs != null) {
                        item = rs.wallpaper;
                    }
                    view.onWallPaperSelected(code, imgId, item);
                }
            }
        });
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Without a network connection, the view is simply told loading finished.
        if (checkNetwork(false)) {
            if (isLoading) {
                // A fresh load resets paging and decides, from whether a cached list exists, how
                // pages will be shown.
                start = 0;
                data.clear();
                hasMore = true;
                String json = SharePreferenceUtils.getStringPreference(getAppContext(), "key_note_wallpaper_list", "");
                if (TextUtils.isEmpty(json)) {
                    emptyCache = true;
                } else {
                    emptyCache = false;
                }
            }
            // Once the last page has been seen, further calls return without any view callback.
            if (!hasMore) {
                return;
            }
            Logger.d("WallpaperPresenter", "getwallpaper:start:" + start);
            NoteCore.getInstance().getNoteWallpaperModule().getWallpapers(start, 15, new HttpApiCallBack(getRequestOwner()) {
                @Override
                public void onResult(int code, String errMsg, Object result) {
                    final WallPaperRs rs = (WallPaperRs) result;
                    // An error code, or a missing response or list, ends loading without changing
                    // the paging state.
                    if (code != 0 || rs == null || rs.wallpaper == null) {
                        view.onLoadFinished();
                    } else {
                        Task.callInBackground(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                // Only the first page compares the server's maxId with the stored
                                // one. If stored 40 and received 45, the red-dot flag is set and
                                // 45 is stored.
                                if (start == 0) {
                                    int maxId = SharePreferenceUtils.getIntPreference(getAppContext(), "key_max_id", 0);
                                    if (maxId < rs.maxId) {
                                        NoteCore.getInstance().getRedCntModule().setDeviceRedcnt("rd_key_change_lock_page", true);
                                        SharePreferenceUtils.setEntryPreference(getAppContext(), "key_max_id", rs.maxId);
                                    }
                                }
                                // Here the selection defaults to an empty string, so no item is
                                // marked selected when none is saved.
                                String selectKey = SharePreferenceUtils.getStringPreference(getAppContext(), "key_note_select_wallpaper" + AppUtils.getUserId(), "");
                                for (WallPaperItem wp : rs.wallpaper) {
                                    File file = ImageShow.checkExist(getAppContext(), wp.image);
                                    // Items are only ever marked downloaded here, never cleared.
                                    if (file != null && file.exists()) {
                                        wp.downloaded = true;
                                    }
                                    if (!TextUtils.isEmpty(selectKey)) {
                                        if (selectKey.equals(wp.image)) {
                                            wp.selected = true;
                                        }
                                    }
                                }
                                return null;
                            }
                        }).continueWith(new Continuation<Object, Object>() {
                            @Override
                            public Object then(Task<Object> task) throws Exception {
                                if (!emptyCache) {
                                    // With a cache present, each page is shown as it arrives,
                                    // marked first when start is still 0 and as having more when
                                    // it is full.
                                    view.onWallPapersLoaded(resultSeq++, rs.wallpaper, start == 0, rs.wallpaper.size() >= 15);
                                } else {
                                    // Without a cached list, keep fetching pages and show them all once the last one arrives
                                    if (rs.wallpaper.size() >= 15) {
                                        // Posting instead of calling directly lets this
                                        // continuation advance start below before the next request
                                        // reads it.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setLoading(false);
                                            }
                                        });
                                    }
                                }

                                // For example, start 0 with a page of 15 gives start 15 and
                                // hasMore true; a following page of 7 gives start 22 and hasMore
                                // false.
                                start += rs.wallpaper.size();
                                // A page shorter than 15, including an empty one, is taken as the
                                // last.
                                if (rs.wallpaper.size() < 15) {
                                    hasMore = false;
                                    Logger.log("getwallpaper end.");
                                } else {
                                    Logger.log("getwallpaper start:" + start);
                                    hasMore = true;
                                }
                                data.addAll(rs.wallpaper);

                                if (!hasMore) {
                                    // After the final page, the pro status is saved and the
                                    // combined list replaces the cached JSON.
                                    NoteCore.getInstance().getNoteWallpaperModule().saveUserType(NoteColorUtil.isProUser());
                                    String json = GsonUtil.getInstance().toJson(data);
                                    SharePreferenceUtils.setEntryPreference(getAppContext(), "key_note_wallpaper_list", json);

                                    if (emptyCache) {
                                        // The flag is cleared before showing the whole list once,
                                        // as a first page with no more to come.
                                        emptyCache = false;
                                        view.onWallPapersLoaded(resultSeq++, data, true, false);
                                    }
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR, null);
                    }
                }
            });
        } else {
            view.onLoadFinished();
        }
    }

    /**
     * Reads the user type saved through the wallpaper module, such as the pro status stored after
     * a full fetch.
     */
    public static boolean getUserType() {
        return NoteCore.getInstance().getNoteWallpaperModule().getUserType();
    }

    public static void saveUserType2(boolean userType) {
        NoteCore.getInstance().getNoteWallpaperModule().saveUserType(userType);
    }
}
