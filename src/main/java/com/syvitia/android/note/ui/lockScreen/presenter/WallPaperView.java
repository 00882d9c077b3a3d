/*
 * Declares what a wallpaper presenter offers its screen: loading, choosing a type, toggling the
 * loading state and showing a list. The nested callback reports a selection, loaded pages with
 * refresh and has-more flags, local files and the end of loading.
 */
package com.syvitia.android.note.ui.lockScreen.presenter;

import com.syvitia.app.framework.wl.presenter.IPresenter;
import com.syvitia.note.core.module.note.model.WallPaperItem;

import java.io.File;
import java.util.List;

/**
 * Presenter contract for the wallpaper list. Results come back through WallPaperCallback.
 */
public interface WallPaperView extends IPresenter {

    void showWallPapers(List<WallPaperItem> list);

    void loadWallPapers();

    void setWallPaperType(int paramInt);

    void setLoading(boolean paramBoolean);

    interface WallPaperCallback {

        void onWallPaperSelected(int code, int id, WallPaperItem item);

        void onWallPapersLoaded(int type, List<WallPaperItem> list, boolean refresh, boolean hasMore);

        void onFilesLoaded(List<File> files);

        void onLoadFinished();
    }
  }
