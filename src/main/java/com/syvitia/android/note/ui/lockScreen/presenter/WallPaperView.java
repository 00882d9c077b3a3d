package com.syvitia.android.note.ui.lockScreen.presenter;

import com.syvitia.app.framework.wl.presenter.BasePresenter;
import com.syvitia.note.core.module.note.model.WallPaperItem;

import java.io.File;
import java.util.List;

/**
 * Presenter contract for the wallpaper list. Results come back through WallPaperViewCallback.
 */
public interface WallPaperView extends BasePresenter {

    void showWallPapers(List<WallPaperItem> list);

    void loadWallPapers();

    void setWallPaperType(int paramInt);

    void setLoading(boolean paramBoolean);

    /**
     * Callbacks the presenter uses to deliver wallpaper items, list pages, local files and load
     * completion.
     */
    interface WallPaperViewCallback {

        void onWallPaperItemUpdated(int position, int state, WallPaperItem item);

        void onWallPapersLoaded(int type, List<WallPaperItem> list, boolean refresh, boolean hasMore);

        void onLocalFilesLoaded(List<File> files);

        void onLoadComplete();
    }
  }
