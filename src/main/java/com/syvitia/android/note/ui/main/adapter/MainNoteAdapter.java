/*
 * Backs the home screen's RecyclerView with one flat list that mixes real notes with header rows
 * and ad rows, and each row's type code is also its view type. setNotes loads that list and counts
 * each header and ad kind. updateNote, replaceNotes and removeNotes then edit the list in place,
 * placing notes under month headers or under pinned and others headers depending on the listener,
 * and the cleanup methods drop headers left with nothing under them. Binding picks a holder per
 * type and switches between a single-column list and a staggered grid through fullSpan. Clicks and
 * selection from holders return through one shared HomeCallback, which keeps selectedNotes and
 * reports totals to the NoteAdapterListener.
 */
package com.syvitia.android.note.ui.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.appsinnova.android.note.R;
import com.syvitia.util.DensityUtil;
import com.syvitia.util.Logger;
import com.syvitia.android.ad.view.show.ShowAdViewNative;
import com.syvitia.android.note.ui.main.adapter.callback.HomeCallback;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemAdViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemOcrImgViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTaskViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTextImgViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTextViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemTitleViewHolder;
import com.syvitia.android.note.ui.main.adapter.viewholder.ItemVoicesViewHolder;
import com.syvitia.android.note.ui.main.dialog.DialogInputPasswordNote;
import com.syvitia.android.note.ui.main.model.NoteLetterBgItem;
import com.syvitia.android.note.utils.AdManager;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 主页笔记Adapter
 * 类型: 1 图片, 2 语音, 3 识别图片, 4 任务, 99 文本, 999 月份标题, 991 置顶标题, 992 其他标题, 993 广告
 */
public class MainNoteAdapter extends BaseRecyclerAdapter {
    private Context mContext;
    /**
     * Display rows in order: notes plus header entries (999, 991, 992) and ad entries (993).
     * Positions in this list are adapter positions.
     */
    public List<NoteInfo> notes;
    /**
     * Selection is kept by object, and lookups go through List.contains and List.remove, so they
     * rely on NoteInfo equality.
     */
    public List<NoteInfo> selectedNotes;
    /**
     * Header and ad counters must match the rows in notes, because the select-all check subtracts
     * them from the list size. Every method that adds or drops such a row adjusts its counter.
     */
    public int dateTitleCount;
    public int pinnedTitleCount;
    private int othersTitleCount;
    private boolean allSelected;
    public MainNoteAdapter.NoteAdapterListener listener;
    public ItemTouchHelper touchHelper;
    /**
     * Returned to holders through isSelectable on the shared callback.
     */
    public boolean selectable = true;
    public boolean secretEnabled;
    public boolean selectMode;
    public boolean compactMode;
    /**
     * True lays rows out as a single-column list and false as a staggered grid. It decides where
     * image thumbnails sit, which ad slot is used and whether headers are forced to span every
     * column.
     */
    public boolean fullSpan = true;
    /**
     * Per-note-id cache filled lazily by getLetterBgItem, so repeated binds of one id receive the
     * same object.
     */
    public HashMap<Long, NoteLetterBgItem> letterBgItems = new HashMap<>();
    public AccountInfo accountInfo;
    private int adCount;

    public MainNoteAdapter(Context context) {
        super(context);
        mContext = context;
        notes = new ArrayList<>();
        selectedNotes = new ArrayList<>();
        // The select-mode flag lives on BaseHomeViewHolder, not on this adapter, so a new adapter
        // resets it to keep holders from starting in select mode left over from earlier.
        BaseHomeViewHolder.setSelectMode(false);
    }

    /**
     * Filters out the three header kinds but keeps ad rows, so the result can contain type 993
     * entries.
     */
    public final List<NoteInfo> getNoteItems() {
        List<NoteInfo> arrayList = new ArrayList<>();
        for (NoteInfo item : notes) {
            if (item.getType() != 999 && item.getType() != 991 && item.getType() != 992) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    public final List<NoteInfo> getSelectedNotes() {
        // Returns a copy, so callers can change it without altering the live selection.
        List<NoteInfo> arrayList = new ArrayList<>();
        arrayList.addAll(selectedNotes);
        return arrayList;
    }

    /**
     * 清空选择
     */
    public final void clearSelection() {
        // Only the selection is cleared; selectMode and the holders' static flag stay as they are.
        selectedNotes.clear();
        notifyDataSetChanged();
    }

    /**
     * 设置数据源
     */
    public final void setNotes(List<NoteInfo> notes) {
        // The incoming list is copied entry by entry, so later changes to the caller's list do not
        // reach the adapter. A null argument leaves an empty list.
        this.notes.clear();
        // Counters restart at zero and are rebuilt from the incoming rows. Row order is taken as
        // given and is not checked.
        dateTitleCount = 0;
        pinnedTitleCount = 0;
        othersTitleCount = 0;
        adCount = 0;
        if (notes != null) {
            for (NoteInfo note : notes) {
                this.notes.add(note);
                if (note.getType() == 999) {
                    dateTitleCount++;
                }
                if (note.getType() == 991) {
                    pinnedTitleCount++;
                }
                if (note.getType() == 992) {
                    othersTitleCount++;
                }
                if (note.getType() == 993) {
                    adCount++;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空子项
     */
    @Override
    public final void clear() {
        // Counters are reset along with the rows so that the select-all arithmetic stays
        // consistent with an empty list.
        notes.clear();
        dateTitleCount = 0;
        pinnedTitleCount = 0;
        othersTitleCount = 0;
        adCount = 0;
        notifyDataSetChanged();
    }

    /**
     * Places a note in the pinned/others layout. While no pinned header exists, a note with
     * topTime 0 goes just after any leading month headers, or at index 0, and the method returns
     * early.
     */
    private void insertByTop(NoteInfo note) {
        if (pinnedTitleCount == 0) {
            if (note.getTopTime() == 0) {
                if (dateTitleCount > 0) {
                    int position = 0;
                    while (position < notes.size() && notes.get(position).getType() == 999) {
                        position++;
                    }
                    notes.add(position, note);
                } else {
                    notes.add(0, note);
                }
                return;
            } else {
                // When the listener reports pinning as disabled, a pinned header is created at the
                // top, and an others header below it if none exists yet, so the loop below can
                // find a slot.
                if (!listener.isPinnedEnabled()) {
                    NoteInfo item = new NoteInfo();
                    item.setType(991);
                    item.setContent(mContext.getResources().getString(R.string.index_txt_pinned));
                    notes.add(0, item);
                    pinnedTitleCount++;
                    if (othersTitleCount == 0) {
                        NoteInfo others = new NoteInfo();
                        others.setType(992);
                        others.setContent(mContext.getResources().getString(R.string.index_txt_others));
                        notes.add(1, others);
                        othersTitleCount++;
                    }
                }
            }
        }
        // A pinned note goes directly under the pinned header and an unpinned one directly under
        // the others header, so the newest change is shown first in its section.
        boolean finished = false;
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getType() == 991) {
                if (note.getTopTime() != null && note.getTopTime() > 0) {
                    notes.add(i + 1, note);
                    finished = true;
                    break;
                }
            } else if (notes.get(i).getType() == 992) {
                if (note.getTopTime() == null || note.getTopTime() <= 0) {
                    notes.add(i + 1, note);
                    finished = true;
                    break;
                }
            }
        }
        // If no matching header was found, an others header is appended at the end and the note is
        // placed after it.
        if (!finished) {
            NoteInfo item = new NoteInfo();
            item.setType(992);
            item.setContent(mContext.getResources().getString(R.string.index_txt_others));
            notes.add(item);
            othersTitleCount++;

            notes.add(note);
        }
    }

    /**
     * Places a note in the month layout, assuming headers run from newest month to oldest.
     * createTime is in seconds, hence the factor of 1000 for Calendar.
     */
    private void insertByDate(NoteInfo note) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(note.getCreateTime() * 1000L);
        boolean finished = false;
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).getType() == 999) {
                NoteInfo item = notes.get(i);
                Calendar item_calendar = Calendar.getInstance();
                item_calendar.setTimeInMillis(item.getCreateTime() * 1000L);
                // The note is newer than this header and from another month, so it needs its own
                // header placed before this one. Example: with headers for the sixth and fourth
                // month, a note from the fifth month is not after the first header and continues,
                // then is after the second, so a fifth-month header is inserted before it.
                if (calendar.after(item_calendar) && (calendar.get(Calendar.MONTH) != item_calendar.get(Calendar.MONTH)
                        || calendar.get(Calendar.YEAR) != item_calendar.get(Calendar.YEAR))) {
                    // Adding the note first and then the header at the same index leaves the
                    // header above the note.
                    notes.add(i, note);

                    NoteInfo title = new NoteInfo();
                    title.setType(999);
                    title.setContent(TimeUtil.formatDate(note.getCreateTime() * 1000L));
                    // The header keeps the note's createTime because later calls compare against
                    // header times.
                    title.setCreateTime(note.getCreateTime());
                    notes.add(i, title);
                    dateTitleCount++;

                    finished = true;
                    break;
                } else if (calendar.get(Calendar.MONTH) == item_calendar.get(Calendar.MONTH)
                        && calendar.get(Calendar.YEAR) == item_calendar.get(Calendar.YEAR)) {
                    int j;
                    for (j = i + 1; j < notes.size() && notes.get(j).getType() != 999; j++) {
                        if (notes.get(j).getCreateTime() < note.getCreateTime()) {
                            notes.add(j, note);
                            finished = true;
                            break;
                        }
                    }
                    if (finished) {
                        break;
                    }
                    // Every row in the section was newer, so the note goes at j, which is the next
                    // header's index or the end of the list.
                    notes.add(j, note);
                    finished = true;
                    break;
                }
            }
        }
        // The note is older than every month header, or there are no headers, so a new month
        // header and the note are appended at the end.
        if (!finished) {
            NoteInfo title = new NoteInfo();
            title.setType(999);
            title.setContent(TimeUtil.formatDate(note.getCreateTime() * 1000L));
            title.setCreateTime(note.getCreateTime());
            notes.add(title);
            dateTitleCount++;

            notes.add(note);
        }
    }

    /**
     * 更新子项数据
     */
    public final void updateNote(NoteInfo note, boolean notify) {
        // With no listener the filters and layout mode cannot be read, so the update is dropped
        // and nothing is notified.
        if (listener == null) {
            return;
        }
        // When this returns true, the list is grouped by month; otherwise it is grouped into
        // pinned and others sections.
        if (listener.isPinnedEnabled()) {
            boolean check = false;
            for (int i = 0; i < notes.size(); i++) {
                NoteInfo item = notes.get(i);
                // Month headers are skipped. Only the first row with the same client id is
                // handled, and it is always removed first.
                if (item.getType() != 999) {
                    if (item.getNote_client_id() != null && note.getNote_client_id() != null) {
                        if (item.getNote_client_id().equals(note.getNote_client_id())) {
                            notes.remove(i);
                            // A note is shown only if the low bit of isArchive matches the archive
                            // filter, and, when the remind or shared filter is on, if its remind
                            // flag or the presence of a shareId matches. A note that fails is
                            // simply left out.
                            if ((note.getIsArchive() & 1) == 1 == listener.isArchiveFilter()
                                    && ((note.getIsRemind() == 1) == listener.isRemindFilter()
                                    || !listener.isRemindFilter())
                                    && ((!TextUtils.isEmpty(note.getShareId())) == listener.isSharedFilter()
                                    || !listener.isSharedFilter())) {
                                // Passing notes go back to their old index, so an edited note
                                // keeps its place.
                                notes.add(i, note);
                                check = true;
                            }
                            break;
                        }
                    }
                }
            }

            // Reached for a note that was not in the list, or that was removed but fails the
            // filters, and only passing notes are placed by date.
            if (!check && ((note.getIsArchive() & 1) == 1) == listener.isArchiveFilter()
                    && ((note.getIsRemind() == 1) == listener.isRemindFilter()
                    || !listener.isRemindFilter())
                    && ((!TextUtils.isEmpty(note.getShareId()) == listener.isSharedFilter())
                    || !listener.isSharedFilter())) {
                insertByDate(note);
            }

            // Removing or moving a note can leave a month header with nothing under it.
            cleanupDateTitle();
        } else {
            // Tracks whether the scan is currently between the pinned header and the others
            // header.
            boolean isPinnedRegion = false;
            boolean check = false;
            for (int i = 0; i < notes.size(); i++) {
                NoteInfo item = notes.get(i);
                if (item.getType() == 991) {
                    isPinnedRegion = true;
                } else if (item.getType() == 992) {
                    isPinnedRegion = false;
                }
                if (item.getNote_client_id() != null && note.getNote_client_id() != null) {
                    if (item.getNote_client_id().equals(note.getNote_client_id())) {
                        notes.remove(i);
                        // In addition to the filters, the note stays in place only if its pinned
                        // state (topTime not 0) matches the section it was found in. A note whose
                        // pin changed is removed here and placed again below under the other
                        // header.
                        if ((note.getIsArchive() & 1) == 1 == listener.isArchiveFilter() && (note.getTopTime() != 0) == isPinnedRegion
                                && ((note.getIsRemind() == 1) == listener.isRemindFilter()
                                || !listener.isRemindFilter())
                                && ((!TextUtils.isEmpty(note.getShareId())) == listener.isSharedFilter()
                                || !listener.isSharedFilter())) {
                            notes.add(i, note);
                            check = true;
                        }
                        break;
                    }
                }
            }
            if (!check) {
                // A note with isUpload 0 is placed whenever it passes the filters. Any other note
                // is placed only when bit value 2 of isArchive is set, and otherwise it stays
                // removed.
                if (note.getIsUpload() == 0) {
                    if ((note.getIsArchive() & 1) == 1 == listener.isArchiveFilter()
                            && ((note.getIsRemind() == 1) == listener.isRemindFilter()
                            || !listener.isRemindFilter())
                            && ((!TextUtils.isEmpty(note.getShareId())) == listener.isSharedFilter()
                            || !listener.isSharedFilter())) {

                        insertByTop(note);
                    }
                } else if ((note.getIsArchive() & 2) != 0
                        && (note.getIsArchive() & 1) == 1 == listener.isArchiveFilter()
                        && ((note.getIsRemind() == 1) == listener.isRemindFilter()
                        || !listener.isRemindFilter())
                        && ((!TextUtils.isEmpty(note.getShareId())) == listener.isSharedFilter()
                        || !listener.isSharedFilter())) {
                    insertByTop(note);
                }
            }
            // Drops pinned or others headers that no longer have a section under them.
            cleanupPinnedTitle();
        }
        notifyDataSetChanged();
    }

    /**
     * 更新笔记列表
     */
    public final void replaceNotes(List<NoteInfo> notes) {
        // Swaps in the new object at the same index for each note with a matching client id.
        // Header rows are skipped, while ad rows are still compared. Row counts and header
        // counters do not change.
        for (NoteInfo item : notes) {
            for (int i = 0; i < this.notes.size(); i++) {
                NoteInfo note_org = this.notes.get(i);
                if (note_org.getNote_client_id() != null && item.getNote_client_id() != null
                        && note_org.getType() != 999 && note_org.getType() != 991
                        && note_org.getType() != 992
                        && note_org.getNote_client_id().longValue() == item.getNote_client_id().longValue()) {
                    // If the same instance is already at that index, nothing needs swapping.
                    if (note_org != item) {
                        this.notes.remove(note_org);
                        this.notes.add(i, item);
                    }
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 移除笔记
     */
    public final void removeNotes(List<NoteInfo> notes) {
        // Removes at most one row per given note, the first with the same client id that is not a
        // header.
        for (NoteInfo item : notes) {
            for (int i = 0; i < this.notes.size(); i++) {
                NoteInfo note_org = this.notes.get(i);
                if (note_org.getType() != 999 && note_org.getType() != 991
                        && note_org.getType() != 992
                        && note_org.getNote_client_id() != null && item.getNote_client_id() != null
                        && note_org.getNote_client_id().longValue() == item.getNote_client_id().longValue()) {
                    this.notes.remove(i);
                    break;
                }
            }
        }
        // Headers are cleaned only for layouts that have them, and each cleanup adjusts its own
        // counter.
        if (dateTitleCount > 0) {
            cleanupDateTitle();
        }
        if (pinnedTitleCount > 0) {
            cleanupPinnedTitle();
        }
        // Removed notes may have been selected, so the selection is cleared. That call also
        // notifies the view.
        clearSelection();

        // The list counts as empty only when no rows at all remain, including ad rows.
        if (this.notes.size() == 0 && listener != null) {
            listener.onEmpty();
        }
        notifyDataSetChanged();
    }

    /**
     * 清除无效标题项
     */
    public final void cleanupPinnedTitle() {
        // Rebuilds the list from a snapshot so rows can be dropped while indexes are read from the
        // unchanged copy. The view is not notified here, so callers must notify.
        List<NoteInfo> temp = new ArrayList<>();
        temp.addAll(notes);
        notes.clear();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getType() == 991) {
                // A pinned header is kept only when the row right after it has a topTime above
                // zero; otherwise its counter is reduced.
                if (i + 1 < temp.size() && temp.get(i + 1).getTopTime() > 0) {
                    notes.add(temp.get(i));
                } else {
                    pinnedTitleCount--;
                }
            } else if (temp.get(i).getType() == 992) {
                // An others header is kept only if it is not the last row and a pinned header is
                // still counted at this point. So once the pinned header is dropped, the others
                // header goes too and unpinned notes appear without headers.
                if (i + 1 < temp.size() && pinnedTitleCount > 0) {
                    notes.add(temp.get(i));
                } else {
                    othersTitleCount--;
                }
            } else {
                notes.add(temp.get(i));
            }
        }
    }

    /**
     * Drops any month header that is the last row or is directly followed by another month header,
     * reducing dateTitleCount each time. Example: a month header, another month header, then a
     * note keeps only the second header. Like the pinned cleanup, it does not notify.
     */
    public final void cleanupDateTitle() {
        List<NoteInfo> temp = new ArrayList<>();
        temp.addAll(notes);
        notes.clear();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).getType() == 999) {
                if (i + 1 < temp.size() && temp.get(i + 1).getType() != 999) {
                    notes.add(temp.get(i));
                } else {
                    dateTitleCount--;
                }
            } else {
                notes.add(temp.get(i));
            }
        }
    }

    /**
     * Month headers are cleaned first, then pinned and others headers.
     */
    public final void cleanupTitles() {
        cleanupDateTitle();
        cleanupPinnedTitle();
    }

    public final NoteInfo getNote(int position) {
        // Positions at or past the end give null instead of throwing; a negative position still
        // throws.
        if (position < notes.size()) {
            return notes.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type code is used directly as the view type, so onCreateViewHolder and
        // onBindViewHolder switch on the same codes.
        return notes.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ItemTextImgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_note_img, parent, false), mContext);
            case 2:
                return new ItemVoicesViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_note_voices, parent, false), mContext);
            case 3:
                return new ItemOcrImgViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_note_ocrimg, parent, false), mContext);
            case 4:
                return new ItemTaskViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_note_task, parent, false), mContext);
            case 99:
                return new ItemTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_note_txt, parent, false), mContext);
            // All three header kinds share one title holder and differ only in the text bound to
            // them.
            case 999:
            case 991:
            case 992:
                return new ItemTitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_note_title, parent, false));
            case 993:
                // The ad layout is inflated with no parent, so attributes on its root are not
                // resolved against the RecyclerView.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_note_ad, null);
                return new ItemAdViewHolder(view, mContext);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1:
                ItemTextImgViewHolder imgHolder = (ItemTextImgViewHolder) holder;
                imgHolder.setTouchHelper(touchHelper);

                // In list mode the thumbnail moves inside the text column, and in grid mode it
                // moves back into the content row. Each move only happens when the view sits in
                // the other parent, so rebinding a recycled holder does not add it twice.
                if (fullSpan) {
                    if (imgHolder.imageLayout.getParent() == imgHolder.contentLayout) {
                        imgHolder.contentLayout.removeView(imgHolder.imageLayout);

                        // Both placements use a square of thumbSize with 3dp above and 10dp below.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgHolder.thumbSize, imgHolder.thumbSize);
                        layoutParams.topMargin = DensityUtil.dp2px(3.0F);
                        layoutParams.bottomMargin = DensityUtil.dp2px(10.0F);
                        imgHolder.textLayout.addView(imgHolder.imageLayout, layoutParams);
                    }
                } else {
                    if (imgHolder.imageLayout.getParent() == imgHolder.textLayout) {
                        imgHolder.textLayout.removeView(imgHolder.imageLayout);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgHolder.thumbSize, imgHolder.thumbSize);
                        layoutParams.topMargin = DensityUtil.dp2px(3.0F);
                        layoutParams.bottomMargin = DensityUtil.dp2px(10.0F);
                        // Inserted before the content row's last child instead of being appended.
                        imgHolder.contentLayout.addView(imgHolder.imageLayout, imgHolder.contentLayout.getChildCount() - 1, layoutParams);
                    }
                }
                // The empty string is passed as the same constant argument to every note holder
                // here.
                imgHolder.bindContent(notes.get(position), position, secretEnabled, compactMode, "", itemListener);
                break;
            case 2:
                ItemVoicesViewHolder voicesHolder = (ItemVoicesViewHolder) holder;
                voicesHolder.setTouchHelper(touchHelper);
                voicesHolder.bindContent(notes.get(position), position, secretEnabled, compactMode, "", itemListener);
                break;
            case 3:
                ItemOcrImgViewHolder ocrHolder = (ItemOcrImgViewHolder) holder;
                ocrHolder.setTouchHelper(touchHelper);
                ocrHolder.bindContent(notes.get(position), position, secretEnabled, compactMode, "", itemListener);
                break;
            case 4:
                ItemTaskViewHolder taskHolder = (ItemTaskViewHolder) holder;
                taskHolder.setTouchHelper(touchHelper);
                taskHolder.bindContent(notes.get(position), position, secretEnabled, compactMode, "", itemListener);
                break;
            case 99:
                ((ItemTextViewHolder) holder).bindData(notes.get(position), position, secretEnabled, "", itemListener);
                break;
            case 993:
                ItemAdViewHolder itemAdViewHolder = (ItemAdViewHolder) holder;
                // The holder receives the current layout mode before the ad slot is chosen from
                // it.
                itemAdViewHolder.fullSpan = fullSpan;
                Logger.log("广告item pos=" + itemAdViewHolder.getAdapterPosition() + "," + itemAdViewHolder.getLayoutPosition());
                // 广告位 16: 列表模式, 17: 九宫格模式
                if (itemAdViewHolder.fullSpan) {
                    // If an ad is ready it is shown now; otherwise a load is started, so a later
                    // bind of this row can show it.
                    if (AdManager.getInstance().isLoadedAd(16)) {
                        Logger.log("加载广告了");
                        AdManager.getInstance().showAd(itemAdViewHolder.adContainer, 16, ShowAdViewNative.TYPE_SMALL);
                    } else {
                        Logger.log("没有广告，在加载");
                        AdManager.getInstance().prepareAd(16);
                    }
                } else {
                    if (AdManager.getInstance().isLoadedAd(17)) {
                        Logger.log("加载广告了 九宫格");
                        AdManager.getInstance().showAd(itemAdViewHolder.adContainer, 17, ShowAdViewNative.TYPE_SMALL);
                        // After showing a grid ad, the template's icon is made square by setting
                        // its height to its width. This only happens once the icon has been
                        // measured (width above 0) and is not already square.
                        View view = itemAdViewHolder.itemView.findViewById(R.id.my_template_small);
                        if (view != null) {
                            ImageView icon = view.findViewById(R.id.icon);
                            if (icon.getWidth() > 0 && icon.getWidth() != icon.getHeight()) {
                                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                                layoutParams.height = icon.getWidth();
                                icon.setLayoutParams(layoutParams);
                            }
                        }
                    } else {
                        Logger.log("没有广告，在加载 九宫格");
                        AdManager.getInstance().prepareAd(17);
                    }
                }
                break;
            case 999:
            case 991:
            case 992:
                // In grid mode a header must span every column. When the row has no staggered-grid
                // parameters yet, new ones are built from its width and height.
                if (!fullSpan) {
                    if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                        ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
                    } else {
                        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                        StaggeredGridLayoutManager.LayoutParams temp = new StaggeredGridLayoutManager.LayoutParams(layoutParams.width, layoutParams.height);
                        temp.setFullSpan(true);
                        holder.itemView.setLayoutParams(temp);
                    }
                }
                ItemTitleViewHolder itemTitleViewHolder = (ItemTitleViewHolder) holder;
                NoteInfo item = notes.get(position);
                // Header text is shown in upper case, so a header's content must not be null.
                itemTitleViewHolder.titleText.setText(item.getContent().toUpperCase());
                // Only the header at the very top gets the extra 10dp top margin.
                if (position == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemTitleViewHolder.titleText.getLayoutParams();
                    layoutParams.topMargin = DensityUtil.dp2px(10.0F);
                    itemTitleViewHolder.titleText.setLayoutParams(layoutParams);
                }
                break;
        }
    }

    public final void exitSelectMode() {
        // Only the mode flags are reset here; selectedNotes keeps its entries until cleared
        // elsewhere.
        selectMode = false;
        BaseHomeViewHolder.setSelectMode(false);
        allSelected = false;
        notifyDataSetChanged();
    }

    /**
     * Selecting all adds every row except headers and ads, so it matches the count used by the
     * select-all check. Passing false leaves the selection empty.
     */
    public final void setAllSelected(boolean check) {
        allSelected = check;
        selectedNotes.clear();
        if (allSelected) {
            for (NoteInfo item : notes) {
                if (item.getType() != 999 && item.getType() != 991
                        && item.getType() != 992 && item.getType() != 993) {
                    selectedNotes.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One callback object is shared by every holder; it keeps selectedNotes and forwards results
     * to listener.
     */
    private HomeCallback itemListener = new HomeCallback() {

        @Override
        public void onItemClick(final NoteInfo noteInfo) {
            if (listener != null) {
                // A secret note needs a password only while secretEnabled is set and no password
                // has been verified yet. On success the click is forwarded, and cancelling or
                // dismissing drops it.
                if (noteInfo.getIsSecret() == 1) {
                    if (secretEnabled && !BaseActivity.isPasswordVerified) {
                        DialogInputPasswordNote dialogInputPassword = new DialogInputPasswordNote(mContext, new DialogInputPasswordNote.PasswordCallback() {
                            @Override
                            public void onSuccess() {
                                listener.onNoteClick(noteInfo);
                            }

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        }, accountInfo);
                        dialogInputPassword.show();
                        return;
                    }
                }
                listener.onNoteClick(noteInfo);
            }
        }

        @Override
        public void onEnterSelectMode(NoteInfo noteInfo) {
            // 进入多选模式
            selectedNotes.clear();
            selectMode = true;
            BaseHomeViewHolder.setSelectMode(true);
            selectedNotes.add(noteInfo);
            if (listener != null) {
                // onBeforeChange runs only here, on entering select mode, before the first totals
                // are reported.
                listener.onBeforeChange();

                // The flag becomes 3 when every selected note has a calendarTime above zero, 0
                // when none has, -2 when they differ, and it stays -1 if nothing is selected.
                int state = -1;
                int secretCount = 0;
                for (int i = 0; i < selectedNotes.size(); i++) {
                    if (selectedNotes.get(i).getIsSecret() == 1) {
                        secretCount++;
                    }
                    if (state == -1) {
                        state = selectedNotes.get(i).getCalendarTime() > 0 ? 3 : 0;
                    } else {
                        int state2 = selectedNotes.get(i).getCalendarTime() > 0 ? 3 : 0;
                        if (state != state2) {
                            state = -2;
                        }
                    }
                }
                // Select-all holds when selected notes plus all counted headers and ads add up to
                // the row count. Example: 10 rows with 2 month headers and 1 ad and 7 selected
                // gives 7+2+0+0+1 = 10, so it is true.
                listener.onNotesChanged(selectedNotes.size() > 0,
                        selectedNotes.size() + dateTitleCount + pinnedTitleCount + othersTitleCount + adCount == notes.size(),
                        secretCount, state);
            }
        }

        @Override
        public void onSelect(NoteInfo noteInfo) {
            // The note is appended, then the same totals and flag as on entering select mode are
            // recomputed from scratch.
            selectedNotes.add(noteInfo);
            if (listener != null) {
                int state = -1;
                int secretCount = 0;
                for (int i = 0; i < selectedNotes.size(); i++) {
                    if (selectedNotes.get(i).getIsSecret() == 1) {
                        secretCount++;
                    }
                    if (state == -1) {
                        state = selectedNotes.get(i).getCalendarTime() > 0 ? 3 : 0;
                    } else {
                        int state2 = selectedNotes.get(i).getCalendarTime() > 0 ? 3 : 0;
                        if (state != state2) {
                            state = -2;
                        }
                    }
                }
                listener.onNotesChanged(selectedNotes.size() > 0,
                        selectedNotes.size() + dateTitleCount + pinnedTitleCount + othersTitleCount + adCount == notes.size(),
                        secretCount, state);
            }
        }

        @Override
        public void onUnselect(NoteInfo noteInfo) {
            // Removes the first entry equal to the note, then recomputes the totals. After the
            // last note is removed the flag stays -1 and selected is false.
            selectedNotes.remove(noteInfo);
            if (listener != null) {
                int state = -1;
                int secretCount = 0;
                for (int i = 0; i < selectedNotes.size(); i++) {
                    if (selectedNotes.get(i).getIsSecret() == 1) {
                        secretCount++;
                    }
                    if (state == -1) {
                        state = selectedNotes.get(i).getCalendarTime() > 0 ? 3 : 0;
                    } else {
                        int state2 = selectedNotes.get(i).getCalendarTime() > 0 ? 3 : 0;
                        if (state != state2) {
                            state = -2;
                        }
                    }
                }
                listener.onNotesChanged(selectedNotes.size() > 0,
                        selectedNotes.size() + dateTitleCount + pinnedTitleCount + othersTitleCount + adCount == notes.size(),
                        secretCount, state);
            }
        }

        @Override
        public boolean isSelected(NoteInfo noteInfo) {
            // Uses NoteInfo equality, the same test onUnselect relies on.
            return selectedNotes.contains(noteInfo);
        }

        @Override
        public boolean isSelectable() {
            return selectable;
        }

        @Override
        public void onItemChanged(int position) {
            // Refreshes just that row instead of the whole list.
            notifyItemChanged(position);
        }

        @Override
        public NoteLetterBgItem getLetterBgItem(long id) {
            // Creates and caches an empty entry on first request, so this never returns null.
            NoteLetterBgItem letterBgItem = letterBgItems.get(id);
            if (letterBgItem == null) {
                letterBgItem = new NoteLetterBgItem();
                letterBgItems.put(id, letterBgItem);
            }
            return letterBgItem;
        }
    };

    /**
     * Everything the adapter needs from its host: events out, and the layout mode and filters in.
     */
    public interface NoteAdapterListener {
        /**
         * 改变事件
         */
        void onBeforeChange();

        /**
         * 选中笔记改变事件
         */
        void onNotesChanged(boolean selected, boolean selectedAll, int secretCount, int flag);

        /**
         * 点击笔记
         */
        void onNoteClick(NoteInfo noteInfo);

        /**
         * 列表空
         */
        void onEmpty();

        /**
         * True groups updateNote's placement by month, and false groups it into pinned and others
         * sections.
         */
        boolean isPinnedEnabled();

        /**
         * Compared with the low bit of a note's isArchive when deciding whether it belongs in the
         * list.
         */
        boolean isArchiveFilter();

        /**
         * When true, only notes with a non-empty shareId are placed; when false, sharing is
         * ignored.
         */
        boolean isSharedFilter();

        /**
         * When true, only notes with isRemind 1 are placed; when false, the remind flag is
         * ignored.
         */
        boolean isRemindFilter();
    }
}
