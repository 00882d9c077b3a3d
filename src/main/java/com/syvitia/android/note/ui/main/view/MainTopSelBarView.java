/*
 * Top action bar for a multi-selection of notes. It reads the selection from a MainNoteAdapter and
 * hands every action to a SelBarListener given at construction. Color, share, label, pin and the
 * More menu do nothing while no note is selected, and select-all flips its own check box and
 * reports the new state. The More menu is rebuilt on each tap from the listener's canPin,
 * isPinned, isArchived and isEncrypted answers, and its handler maps each entry back to an action
 * by its icon resource. Red-dot badges follow device flags in NoteCore's red-count module.
 */
package com.syvitia.android.note.ui.main.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.syvitia.util.Logger;
import com.syvitia.android.note.ui.main.adapter.MainNoteAdapter;
import com.syvitia.android.note.ui.main.model.MenuPopwindowBean;
import com.syvitia.android.note.ui.widget.MenuPopWindow;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.widget.PressedImageButton;

import java.util.ArrayList;
import java.util.List;

public class MainTopSelBarView extends LinearLayout implements View.OnClickListener {
    /**
     * The constructor does not assign the public view fields. They must be set before
     * refreshRedDots, reset, setButtonsEnabled, setColorEnabled or onClick runs, since each of
     * these uses them.
     */
    public PressedImageButton editButton;
    public PressedImageButton shareButton;
    public PressedImageButton pinButton;
    public PressedImageButton archiveButton;
    public View colorContainer;
    public View colorRedDot;
    public View shareContainer;
    public View shareRedDot;
    public View labelContainer;
    public View moreContainer;
    public AppCompatCheckBox selectAllCheckBox;
    Context mContext;

    /**
     * Source of the current selection. Only getSelectedNotes is read, for the empty-selection
     * guards and the shared-note check on delete.
     */
    MainNoteAdapter noteAdapter;
    SelBarListener callback;

    /**
     * Stores the context, listener and adapter only; it inflates nothing and registers no click
     * listeners.
     */
    public MainTopSelBarView(Context context, SelBarListener callback, MainNoteAdapter noteAdapter) {
        super(context);
        mContext = context;
        this.callback = callback;
        this.noteAdapter = noteAdapter;
    }

    public final void refreshRedDots() {
        // The color dot shows when either of two flags is set, because clicking color clears both.
        boolean colorRed = NoteCore.getInstance().getRedCntModule().getDeviceRedcnt("rd_color_btn_", true);
        boolean newLetterRed = NoteCore.getInstance().getRedCntModule().getDeviceRedcnt("rd_key_new_letter", true);
        if (colorRed || newLetterRed) {
            colorRedDot.setVisibility(View.VISIBLE);
        } else {
            colorRedDot.setVisibility(View.GONE);
        }
        boolean shareRed = NoteCore.getInstance().getRedCntModule().getDeviceRedcnt("rd_share_btn_", true);
        if (shareRed) {
            shareRedDot.setVisibility(View.VISIBLE);
        } else {
            shareRedDot.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the bar to its no-selection look: action containers disabled, icons greyed,
     * select-all unchecked and badges re-read.
     */
    public final void reset() {
        setButtonsEnabled(false, false);
        refreshRedDots();
    }

    /**
     * Package-private so that the anonymous menu listener and the pin button share one path to
     * onPinToggled.
     */
    final void pinNote(boolean pin) {
        callback.onPinToggled(pin);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fl_setcolor) {
            // An empty selection makes the click a no-op; the same guard comes before share, More,
            // pin and label.
            if (noteAdapter.getSelectedNotes().size() <= 0) {
                return;
            }
            callback.onColorClick();
            // Both flags behind the color dot are cleared and the dot is hidden at once, without
            // waiting for refreshRedDots.
            NoteCore.getInstance().getRedCntModule().setDeviceRedcnt("rd_color_btn_", false);
            NoteCore.getInstance().getRedCntModule().setDeviceRedcnt("rd_key_new_letter", false);
            colorRedDot.setVisibility(View.GONE);
        } else if (v.getId() == R.id.fl_share) {
            if (noteAdapter.getSelectedNotes().size() <= 0) {
                return;
            }
            callback.onShareClick();
        } else if (v.getId() == R.id.fl_more) {
            if (noteAdapter.getSelectedNotes().size() <= 0) {
                return;
            }
            // The popup is anchored to the More container rather than to the clicked view.
            final View anchor = moreContainer;
            // icons and txts are parallel arrays: index i pairs an icon with its label. Keep their
            // order and length in step.
            final int[] icons = {R.drawable.ic_note_more_top, R.drawable.ic_note_remind_induce,
                    R.drawable.ic_note_more_remind, R.drawable.ic_note_more_encryption,
                R.drawable.ic_note_more_delete};

            final String[] txts = {mContext.getResources().getString(R.string.index_txt_pin),
                    mContext.getResources().getString(R.string.index_txt_archive), mContext.getResources().getString(R.string.index_btn_remind),
                    mContext.getResources().getString(R.string.index_btn_encrypt),
                    mContext.getResources().getString(R.string.index_btn_delete)};
            // Built fresh on every tap so the entries reflect the listener's current answers. With
            // canPin false, the list holds four entries instead of five.
            List<MenuPopwindowBean> noteItemBeans = new ArrayList<>();
            for (int i = 0; i < icons.length; i++) {
                MenuPopwindowBean mInfo = new MenuPopwindowBean();
                // Pin is left out when canPin is false. Pin, archive and encrypt each swap to an
                // off icon and a reverse label when the selection is already pinned, archived or
                // encrypted.
                if (icons[i] == R.drawable.ic_note_more_top) {
                    if (callback != null) {
                        if (!callback.canPin()) {
                            continue;
                        }
                        if (callback.isPinned()) {
                            mInfo.setIcon(R.drawable.ic_note_more_top_off);
                            mInfo.setText(mContext.getResources().getString(R.string.index_txt_unpin));
                        } else {
                            mInfo.setIcon(icons[i]);
                            mInfo.setText(txts[i]);
                        }
                    }
                } else if (icons[i] == R.drawable.ic_note_remind_induce) {
                    if (callback != null && callback.isArchived()) {
                        mInfo.setIcon(R.drawable.ic_note_remind_induce_off);
                        mInfo.setText(mContext.getResources().getString(R.string.index_txt_unarchive));
                    } else {
                        mInfo.setIcon(icons[i]);
                        mInfo.setText(txts[i]);
                    }
                } else if (icons[i] == R.drawable.ic_note_more_encryption) {
                    if (callback != null && callback.isEncrypted()) {
                        mInfo.setIcon(R.drawable.ic_note_more_encryption2);
                        mInfo.setText(mContext.getResources().getString(R.string.index_btn_cancelencrypt));
                    } else {
                        mInfo.setIcon(icons[i]);
                        mInfo.setText(txts[i]);
                    }
                } else {
                    mInfo.setIcon(icons[i]);
                    mInfo.setText(txts[i]);
                }
                noteItemBeans.add(mInfo);
            }

            MenuPopWindow po = new MenuPopWindow(mContext, noteItemBeans);
            po.itemListener = new MenuPopWindow.OnMenuItemListener() {

                @Override
                public void onItemClick(MenuPopwindowBean lastBean) {
                    Logger.i("more", "onItemClick: " + lastBean.getText());
                    // Entries are identified by icon, so the icons chosen above decide the action.
                    // For a pinned selection, the pin entry carries ic_note_more_top_off, and a
                    // click calls pinNote(false).
                    if (lastBean.getIcon() == R.drawable.ic_note_more_top) {
                        pinNote(true);
                        // pin
                    } else if (lastBean.getIcon() == R.drawable.ic_note_more_top_off) {
                        pinNote(false);
                        // unpin
                    } else if (lastBean.getIcon() == R.drawable.ic_note_more_remind) {
                        // Remind and delete keep their icons in every state, so each maps to a
                        // single action.
                        callback.onRemindClick();
                    } else if (lastBean.getIcon() == R.drawable.ic_note_more_encryption) {
                        callback.onEncryptToggled(true);
                    } else if (lastBean.getIcon() == R.drawable.ic_note_more_encryption2) {
                        callback.onEncryptToggled(false);
                    } else if (lastBean.getIcon() == R.drawable.ic_note_more_delete) {
                        EventManager.getInstance().onEvent(new TagClick("A00000021"));
                        // 删除请求操作
                        boolean hasShared = false;
                        for (NoteInfo noteInfo : noteAdapter.getSelectedNotes()) {
                            if (!TextUtils.isEmpty(noteInfo.getShareId())) {
                                hasShared = true;
                                break;
                            }
                        }

                        if (hasShared) {
                            DialogUtil.createDialog(mContext, mContext.getResources().getString(R.string.delete_txt_share_recovery),
                                    mContext.getResources().getString(R.string.delete_txt_share_delete), mContext.getResources().getString(R.string.index_txt_ok),
                                    mContext.getResources().getString(R.string.index_txt_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callback.onDeleteConfirmed();
                                            dialog.dismiss();
                                        }
                                    }, null).show();
                        } else {
                            DialogUtil.createDialogByResId(mContext, mContext.getResources().getString(R.string.delete_txt_recovery),
                                    mContext.getResources().getString(R.string.delete_txt_delete), R.string.index_txt_ok,
                                    R.string.index_txt_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            callback.onDeleteConfirmed();
                                            dialog.dismiss();
                                        }
                                    }, null).show();
                        }
                    } else if (lastBean.getIcon() == R.drawable.ic_note_remind_induce) {
                        setArchive(true);
                    } else if (lastBean.getIcon() == R.drawable.ic_note_remind_induce_off) {
                        setArchive(false);
                    }
                }

                @Override
                public void onCheckChanged(MenuPopwindowBean lastBean) {

                }
            };
            po.show(anchor);
        } else if (v.getId() == R.id.fl_cb) {
            // The check box is flipped by hand from its current state, and the listener gets the
            // new value; for example, an unchecked box becomes checked and onSelectAll(true) is
            // called.
            boolean checked = selectAllCheckBox.isChecked();
            selectAllCheckBox.setChecked(!checked);
            if (callback != null) {
                callback.onSelectAll(!checked);
            }
        } else if (v.getId() == R.id.fl_top) {
            if (noteAdapter.getSelectedNotes().size() <= 0) {
                return;
            }
            // Pins when the listener reports the selection as unpinned and unpins otherwise,
            // matching the menu's pin entry.
            pinNote(!callback.isPinned());
        } else if (v.getId() == R.id.fl_label) {
            if (noteAdapter.getSelectedNotes().size() <= 0) {
                return;
            }
            if (callback != null) {
                callback.onLabelClick();
            }
        }
    }

    private void setArchive(boolean archive) {
        // With a null listener, archive requests from the menu do nothing.
        if (callback != null) {
            callback.setArchive(archive);
        }
    }

    /**
     * Enables or disables the color, share and More containers together and tints the four icon
     * buttons to match. The select-all box is set from selectAllChecked in both cases.
     */
    public final void setButtonsEnabled(boolean enabled, boolean selectAllChecked) {
        if (!enabled) {
            colorContainer.setEnabled(false);
            shareContainer.setEnabled(false);
            moreContainer.setEnabled(false);
            tintIcon(editButton, false);
            tintIcon(shareButton, false);
            tintIcon(pinButton, false);
            tintIcon(archiveButton, false);
        } else {
            colorContainer.setEnabled(true);
            shareContainer.setEnabled(true);
            moreContainer.setEnabled(true);
            tintIcon(editButton, true);
            tintIcon(shareButton, true);
            tintIcon(pinButton, true);
            tintIcon(archiveButton, true);
        }
        selectAllCheckBox.setChecked(selectAllChecked);
    }

    /**
     * Changes only the color button and its container, leaving the other buttons as they are.
     */
    public final void setColorEnabled(boolean enabled) {
        tintIcon(editButton, enabled);
        colorContainer.setEnabled(enabled);
    }

    /**
     * Wrapping and mutating gives this view its own drawable state, so the tint does not spread to
     * other views showing the same resource. Active icons take general_color_2 and inactive ones
     * take text_color_t3.
     */
    public final void tintIcon(ImageView icon, boolean isActive) {
        Drawable drawable = icon.getDrawable();
        drawable = DrawableCompat.wrap(drawable);
        drawable = drawable.mutate();
        if (isActive) {
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.general_color_2));
        } else {
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.text_color_t3));
        }
    }

    /**
     * Receives every action from the bar. Its four query methods are read when the More menu is
     * built, and isPinned is also read when the pin button is tapped.
     */
    public interface SelBarListener {
        void onSelectAll(boolean selected);
        void onColorClick();
        void onShareClick();
        void onRemindClick();
        boolean canPin();
        boolean isPinned();
        boolean isArchived();
        boolean isEncrypted();
        void onPinToggled(boolean pin);
        void onEncryptToggled(boolean encrypt);
        void onDeleteConfirmed();
        void setArchive(boolean archive);
        void onLabelClick();
    }
}
