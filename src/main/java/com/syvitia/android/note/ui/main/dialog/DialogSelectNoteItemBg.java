/*
 * Shows a bottom dialog with a scrolling row of palette swatches and, when letter papers are
 * stored locally, a scrolling row of their thumbnails. The constructor builds the view, shows it,
 * and then asks the letter module for the server list. On success it rebuilds the whole view from
 * the local list. A tap on a swatch or an allowed thumbnail dismisses the dialog and reports the
 * choice. Every dismissal reports onDismiss through the dialog's dismiss listener.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.utils.NoteColorUtil;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.ui.widget.AvatarImageView;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.httprequest.HttpApiCallBack;
import com.syvitia.note.core.module.note.model.NoteLetterRs;
import com.syvitia.note.core.dao.model.AccountInfo;
import com.syvitia.note.core.dao.model.NoteLetterInfo;

import java.util.List;

/**
 * Picks a note background: a palette colour or a letter paper. Pro letter papers need pro. The
 * dialog shows itself when built.
 */
public class DialogSelectNoteItemBg extends RelativeLayout implements DialogInterface.OnDismissListener {
    /**
     * The swatch loop runs from -1 to PALETTE_SIZE - 1, so the row holds nine swatches, including
     * index -1.
     */
    private static final int PALETTE_SIZE = 8;

    private Context mContext;
    private Dialog dialog;
    private int colorPos;
    private long letterId;
    private ItemBgSelectListener listener;
    private AccountInfo accountInfo;

    /**
     * The choice, under the name each caller uses: a colour index (letter id -1) or a letter id
     * (colour -1). A caller implements one of the two.
     */
    public interface ItemBgSelectListener {
        /**
         * Each default forwards to the other, so the dialog can always call onItemSelected and
         * reach whichever name the caller overrides.
         */
        default void onItemSelected(int colorPos, long letterId) {
            onBgSelected(colorPos, letterId);
        }

        default void onBgSelected(int colorPos, long letterId) {
            onItemSelected(colorPos, letterId);
        }

        default void onDismiss() {
        }
    }

    public DialogSelectNoteItemBg(Context context, int colorPos, long letterId, ItemBgSelectListener listener, AccountInfo accountInfo) {
        super(context);
        this.mContext = context;
        this.colorPos = colorPos;
        this.letterId = letterId;
        this.listener = listener;
        this.accountInfo = accountInfo;
        initView();
        show();
        // The letter papers are the server's list: it is fetched (and stored) while the dialog is open.
        NoteCore.getInstance().getNoteLetterModule().getNoteLetters(new HttpApiCallBack<NoteLetterRs>(null) {
            @Override
            public void onResult(int code, String msg, NoteLetterRs data) {
                // Only a code of 0 rebuilds. removeAllViews runs first, since initView appends a
                // fresh root rather than updating the old one.
                if (code == 0) {
                    removeAllViews();
                    initView();
                }
            }
        });
    }

    /**
     * With colour -1 and letter -1, the swatch at index -1 is the one marked selected.
     */
    public DialogSelectNoteItemBg(Context context, ItemBgSelectListener listener, AccountInfo accountInfo) {
        this(context, -1, -1L, listener, accountInfo);
    }

    private void initView() {
        // Uses 40 dp squares with 6 dp margins. The root padding is three margins, that is 18 dp.
        int size = (int) (getResources().getDisplayMetrics().density * 40);
        int margin = (int) (getResources().getDisplayMetrics().density * 6);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        root.setPadding(margin * 3, margin * 3, margin * 3, margin * 3);
        TextView title = new TextView(mContext);
        title.setText(R.string.home_txt_bg_title);
        title.setTextColor(getResources().getColor(R.color.text_color_t1));
        root.addView(title);

        LinearLayout colors = new LinearLayout(mContext);
        for (int i = -1; i < PALETTE_SIZE; i++) {
            View swatch = new View(mContext);
            swatch.setBackgroundResource(NoteColorUtil.getBgColorRes(i));
            // A swatch is selected only when no letter is chosen (letterId <= 0). A selected
            // swatch is drawn at 60% opacity.
            swatch.setSelected(i == colorPos && letterId <= 0);
            swatch.setAlpha(swatch.isSelected() ? 0.6f : 1f);
            // Copied into a final local because the click listener cannot capture the changing
            // loop variable.
            final int pos = i;
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onItemSelected(pos, -1L);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            colors.addView(swatch, lp);
        }
        HorizontalScrollView colorScroll = new HorizontalScrollView(mContext);
        colorScroll.addView(colors);
        root.addView(colorScroll);

        // Read from local storage, so the first build shows what was stored before this dialog's
        // fetch. The row is skipped when the list is null or empty.
        List<NoteLetterInfo> letters = NoteCore.getInstance().getNoteLetterModule().getNoteLetterListLocal();
        if (letters != null && !letters.isEmpty()) {
            LinearLayout letterRow = new LinearLayout(mContext);
            for (final NoteLetterInfo letter : letters) {
                AvatarImageView thumb = new AvatarImageView(mContext);
                thumb.loadImage(letter.getThumbnail(), R.drawable.ic_note_more_image_failure);
                // A null id is never selected. The comparison unboxes the Long and compares
                // values.
                thumb.setSelected(letter.getId() != null && letter.getId() == letterId);
                thumb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A pro paper (is_pro 1) tapped by a non-pro user only shows a toast and
                        // keeps the dialog open.
                        if (letter.getIs_pro() != null && letter.getIs_pro() == 1 && !NoteColorUtil.isProUser()) {
                            ToastUtil.show(R.string.home_txt_bg_pro);
                            return;
                        }
                        dismiss();
                        // A paper without an id is reported as letter -1.
                        listener.onItemSelected(-1, letter.getId() == null ? -1L : letter.getId());
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(margin, margin, margin, margin);
                letterRow.addView(thumb, lp);
            }
            HorizontalScrollView letterScroll = new HorizontalScrollView(mContext);
            letterScroll.addView(letterRow);
            root.addView(letterScroll);
        }
        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void show() {
        dialog = DialogUtil.createDialog(getContext(), this, true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Every dismissal, whether from a tap or from the dialog closing by other means, reaches
        // onDismiss below.
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        listener.onDismiss();
    }
}
