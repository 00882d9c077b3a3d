/*
 * Builds the top bar of the note editor: an editable title field plus colour, share, remind, pro
 * and more buttons, each forwarding user actions to the one TopBarListener passed at construction.
 * initViews must run before the other view methods, since it inflates the layout and binds the
 * view fields they touch. Icon tints come from three colour strings kept in fields and are
 * reapplied through tintIcon whenever enabled, linked or icon state changes. Tapping more builds a
 * popup menu filtered by listener state, then sends each picked entry back to the listener,
 * matched by its icon resource id.
 */
package com.syvitia.android.note.ui.notecontent.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.main.adapter.viewholder.BaseHomeViewHolder;
import com.syvitia.android.note.ui.main.model.MenuPopwindowBean;
import com.syvitia.android.note.ui.setting.SettingActivity;
import com.syvitia.android.note.ui.widget.MenuPopWindow;
import com.syvitia.app.framework.util.DialogUtil;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.libs.event.EventManager;
import com.syvitia.util.Logger;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.widget.PressedImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own TextWatcher, click listener and focus listener, so title edits, button taps and
 * focus changes all land here and are relayed to listener.
 */
public class NoteContentTopSelBarView extends LinearLayout implements
    TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
  public EditText titleEditText;

  Context mContext;

  TopBarListener listener;

  /**
   * True while the note is shared as a link; it switches the share icon to linkColor in tintIcon
   * and the delete prompt to the shared-note wording.
   */
  public boolean isLinked = false;

  /**
   * Gates the top entry of the more menu and starts true, while showFont starts false, so the font
   * entry stays out until setShowFont(true).
   */
  private boolean showTop = true;

  private boolean showFont;
  private boolean showDown;
  private boolean showAdd;

  private TitleBarView titleBar;

  private PressedImageButton setColorButton;
  private PressedImageButton shareButton;
  private PressedImageButton remindButton;
  private PressedImageButton moreButton;
  private PressedImageButton proButton;

  private View setColorView;
  private View shareView;
  private View remindView;
  private View proView;

  /**
   * Small badges laid over the colour and share buttons, shown or hidden by refreshRedDots from
   * stored device flags.
   */
  private View colorNewBadge;
  private View shareNewBadge;

  /**
   * Colour strings fed to Color.parseColor in tintIcon: generalColor for enabled icons, textColor
   * for disabled ones, linkColor for the share icon while linked.
   */
  private String generalColor;
  private String textColor;
  private String linkColor;

  public NoteContentTopSelBarView(Context context, TopBarListener listener) {
    super(context);
    this.mContext = context;
    this.listener = listener;
  }

  public void setShowAdd(boolean showAdd) {
    this.showAdd = showAdd;
  }

  public void setShowFont(boolean showFont) {
    this.showFont = showFont;
  }

  public void setShowDown(boolean showDown) {
    this.showDown = showDown;
  }

  public void setShowTop(boolean showTop) {
    this.showTop = showTop;
  }

  public void setEditVisible(boolean show){
  }

  /**
   * Reads proView, which is bound in initViews, so this only works after initViews has run.
   */
  public void setShowPro(boolean show){
    if (show){
      proView.setVisibility(View.VISIBLE);
    }else {
      proView.setVisibility(View.GONE);
    }
  }

  /**
   * Inflates the menu layout into this view and binds fields; the lookups come before setColors
   * and refreshRedDots because both read these views and their drawables.
   */
  public final void initViews(TitleBarView baseBarView) {
    inflate(getContext(), R.layout.layout_notecentent_top_select_menu, this);

    titleEditText = findViewById(R.id.et_title);
    // Registered here so focus and typing in the title report through onFocusChange and
    // onTextChanged.
    titleEditText.setOnFocusChangeListener(this);
    titleEditText.addTextChangedListener(this);

    setColorButton = findViewById(R.id.pi_setcolor);
    remindButton = findViewById(R.id.pi_remind);
    shareButton = findViewById(R.id.pi_share);
    moreButton = findViewById(R.id.pi_moremenu);
    shareNewBadge = findViewById(R.id.iv_share_new);
    proButton = findViewById(R.id.pi_pro);


    setColorView = findViewById(R.id.fl_setcolor);
    shareView = findViewById(R.id.fl_share);
    remindView = findViewById(R.id.fl_remind);
    colorNewBadge = findViewById(R.id.iv_color_new);
    proView = findViewById(R.id.fl_pro);

    findViewById(R.id.fl_setcolor).setOnClickListener(this);
    findViewById(R.id.fl_more).setOnClickListener(this);
    shareView.setOnClickListener(this);
    remindView.setOnClickListener(this);
    proView.setOnClickListener(this);

    // Default colours are read from colour resources as strings, and they must be in a format
    // Color.parseColor accepts.
    setColors(getResources().getString(R.color.general_color_2),
            getResources().getString(R.color.text_color_t3),
            getResources().getString(R.color.text_color_t4));

    //显示或隐藏对应位置的小红点
    refreshRedDots();

    titleBar = baseBarView;
  }

  public final void setColors(String general, String text, String link) {
    generalColor = general;
    textColor = text;
    linkColor = link;

    // The more button is always tinted as enabled; the other icons follow the enabled state of
    // their clickable container.
    tintIcon(setColorButton, setColorView.isEnabled());
    tintIcon(shareButton, shareView.isEnabled());
    tintIcon(moreButton, true);
    tintIcon(remindButton, remindView.isEnabled());
  }

  //显示或隐藏对应位置的小红点
  public final void refreshRedDots() {
    // The colour badge shows when either of its two flags is set; both must be cleared, as onClick
    // does, before it hides.
    boolean showRedBB = NoteCore.getInstance().getRedCntModule().getDeviceRedcnt("rd_color_btn_", true);
    boolean showRedEE = NoteCore.getInstance().getRedCntModule().getDeviceRedcnt("rd_key_new_letter", true);
    if (showRedBB || showRedEE){
      colorNewBadge.setVisibility(VISIBLE);
    }else {
      colorNewBadge.setVisibility(GONE);
    }

    // The share badge hangs on a single flag, and tapping share does not clear it here.
    boolean showRear =
        NoteCore.getInstance().getRedCntModule().getDeviceRedcnt("rd_share_btn_", true);
    if (showRear) {
      shareNewBadge.setVisibility(VISIBLE);
    } else {
      shareNewBadge.setVisibility(GONE);
    }
  }

  /**
   * Picks the set or unset reminder icon from listener.isRemindSet(); with no listener the unset
   * icon is used.
   */
  public final void updateRemindIcon() {
    if (listener != null && listener.isRemindSet()) {
      Drawable draw = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_more_remind2);
      remindButton.setImageDrawable(draw);
    } else {
      Drawable draw = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_more_remind);
      remindButton.setImageDrawable(draw);
    }
    // setImageDrawable installs an untinted drawable, so the tint is applied again, always with
    // the enabled colour.
    tintIcon(remindButton, true);
  }

  /**
   * Always restores the unset reminder icon and enabled tint; the flag argument does not change
   * the outcome.
   */
  public final void resetRemindIcon(boolean resetCount) {
    Drawable draw = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_more_remind);
    remindButton.setImageDrawable(draw);
    tintIcon(remindButton, true);
  }

  /**
   * Both strings go through Color.parseColor, which throws IllegalArgumentException for a string
   * it cannot parse.
   */
  public final void setTitleColors(String textColor, String hintColor) {
    titleEditText.setTextColor(Color.parseColor(textColor));
    titleEditText.setHintTextColor(Color.parseColor(hintColor));
  }

  public void setTitle(String title) {
    // The watcher is removed for the programmatic update so that setting the title does not report
    // onTitleChanged back to the listener.
    titleEditText.removeTextChangedListener(this);
    titleEditText.setText(title);
    titleEditText.addTextChangedListener(this);
  }

  public String getTitle(){
    return titleEditText.getText().toString();
  }

  public EditText getTitleEditText(){
    return titleEditText;
  }

  /**
   * Tints using the passed state directly, then updates the container, so the icon colour and
   * clickability change together.
   */
  public final void setShareEnabled(boolean enabled) {
    tintIcon(shareButton, enabled);
    shareView.setEnabled(enabled);
  }

  /**
   * Swaps the share icon between the link and plain drawables; no tint is applied here, so the
   * link colour shows once shareButton is next tinted, for example by setShareEnabled(true) or
   * setColors.
   */
  public final void setShareLinked(boolean linked) {
    isLinked = linked;
    if (linked) {
      Drawable draw = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_link_c4);
      if (draw != null) {
        // mutate gives this drawable its own state, so tinting it later does not recolour other
        // users of the same resource.
        draw.mutate();
        shareButton.setImageDrawable(draw);
      }
    } else {
      Drawable draw = AppCompatResources.getDrawable(mContext, R.drawable.ic_note_titlebar_share);
      if (draw != null) {
        draw.mutate();
        shareButton.setImageDrawable(draw);
      }
    }
  }

  public final void setColorEnabled(boolean enabled) {
    tintIcon(setColorButton, enabled);
    setColorView.setEnabled(enabled);
  }

  /**
   * Wraps and mutates the current drawable, then picks one colour in priority order: share button
   * linked and enabled gives linkColor, any other enabled icon gives generalColor, disabled gives
   * textColor. For example, a linked but disabled share button gets textColor.
   */
  private void tintIcon(ImageView view, boolean enabled) {
    Drawable wrappedDrawable =
        DrawableCompat.wrap(view.getDrawable()).mutate();
    if (view == shareButton && isLinked && enabled) {
      DrawableCompat.setTint(wrappedDrawable, Color.parseColor(linkColor));
    } else if (enabled) {
      DrawableCompat.setTint(wrappedDrawable, Color.parseColor(generalColor));
    } else {
      DrawableCompat.setTint(wrappedDrawable, Color.parseColor(textColor));
    }
  }

  public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (listener != null) {
      listener.onTitleChanged(s.toString());
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  @Override
  public void onClick(View v) {
    // Dispatches on the clicked container id; every branch calls listener without a null check,
    // unlike the menu filters below.
    switch (v.getId()) {
      case R.id.fl_setcolor:
        listener.onColorClick();

        // Both badge flags are cleared and the badge hidden at once, so a later refreshRedDots
        // keeps it hidden.
        NoteCore.getInstance().getRedCntModule().setDeviceRedcnt("rd_color_btn_", false);
        NoteCore.getInstance().getRedCntModule().setDeviceRedcnt("rd_key_new_letter", false);
        colorNewBadge.setVisibility(GONE);
        break;
      case R.id.fl_share:
        listener.onShareClick();
        break;
      case R.id.fl_remind:
        listener.onRemindClick();
        break;
      case R.id.fl_pro:
        listener.onProClick();
        break;
      case R.id.fl_more:
          // onMoreOpen is called before the menu is built, so the state queries below run after
          // the listener has been told.
          listener.onMoreOpen();

          String strCancelEncrypt = mContext.getResources().getString(R.string.index_btn_encrypt);
          int iconEncrypt = R.drawable.ic_note_more_encryption;
          // With an encrypted note the entry turns into cancel-encryption with its own icon; the
          // click handler accepts either icon.
          if (listener != null && listener.isEncrypted()){
            strCancelEncrypt = mContext.getResources().getString(R.string.index_btn_cancelencrypt);
            iconEncrypt = R.drawable.ic_note_more_encryption2;
          }

          String strArchive = mContext.getResources().getString(R.string.index_txt_archive);
          int archiveIcon = R.drawable.ic_note_remind_induce;
          if(listener != null && listener.isArchived()) {
            strArchive = mContext.getResources().getString(R.string.index_txt_unarchive);
            archiveIcon = R.drawable.ic_note_remind_induce_off;
          }

          // icons and texts are parallel arrays: entry i of one labels entry i of the other, and
          // the loop below walks all eight indexes.
          final int[] icons =
              new int[] {archiveIcon, R.drawable.ic_note_more_top, R.drawable.ic_note_menu_type,
                  R.drawable.ic_note_titlebar_down,
                  iconEncrypt, R.drawable.ic_note_more_delete, R.drawable.ic_note_menu_calendar,
                  R.drawable.ic_note_more_light};
          final String[] texts = new String[] {strArchive,
              mContext.getResources().getString(R.string.index_btn_topping),
              mContext.getResources().getString(R.string.index_btn_sort),
              mContext.getResources().getString(R.string.note_btn_save), strCancelEncrypt,
              mContext.getResources().getString(R.string.index_btn_delete),
              mContext.getResources().getString(R.string.calendar_txt_change),
                  mContext.getResources().getString(R.string.index_txt_chang)};

          List<MenuPopwindowBean> list = new ArrayList<>();
          // Entries are dropped by listener state. Example: canSave false, isTopped false,
          // isRemindSet false, showTop true gives archive, top, sort, encrypt, delete and
          // screen-on, six entries, with save and calendar skipped.
          for (int i = 0; i < 8; i++) {
            if (icons[i] == R.drawable.ic_note_titlebar_down){
              if (listener == null || !listener.canSave()){
                continue;
              }
            }

            // The top entry is shown only when showTop is set and the note is not topped; sort and
            // archive are hidden for topped notes too.
            if (icons[i] == R.drawable.ic_note_more_top) {
              if (!showTop) {
                continue;
              }
              if (listener == null || listener.isTopped()) {
                continue;
              }
            }

            if (icons[i] == R.drawable.ic_note_menu_type || icons[i] == R.drawable.ic_note_remind_induce || icons[i] == R.drawable.ic_note_remind_induce_off){
              if (listener == null || listener.isTopped()) {
                continue;
              }
            }

            if (icons[i] == R.drawable.ic_note_menu_calendar) {
              // Calendar shows for a topped note with no reminder, or for a note with a reminder
              // while BaseHomeViewHolder.currentMode is 1; otherwise it is skipped.
              if (listener == null || !listener.isTopped() && !listener.isRemindSet()){
                continue;
              }
              if (listener.isRemindSet() && BaseHomeViewHolder.currentMode != 1){
                continue;
              }
            }

            MenuPopwindowBean menuBean = new MenuPopwindowBean();
            // The screen-on entry is a checkable row whose initial state is read from ConfigMng.
            if (icons[i] == R.drawable.ic_note_more_light){
              menuBean.setIcon(icons[i]);
              menuBean.setText(texts[i]);
              menuBean.setHasCheck(true);
              menuBean.setCheck(ConfigMng.isNoteAlwaysScreenOn());
            } else if (icons[i] == R.drawable.ic_note_more_top) {
              // For a pinned note the top entry turns into unpin with the off icon; the click
              // handler treats both icons as onTopClick.
              if (listener != null && listener.isPinned()) {
                menuBean.setIcon(R.drawable.ic_note_more_top_off);
                menuBean.setText(mContext.getResources().getString(R.string.index_txt_unpin));
              } else {
                menuBean.setIcon(icons[i]);
                menuBean.setText(texts[i]);
              }
            } else {
              menuBean.setIcon(icons[i]);
              menuBean.setText(texts[i]);
            }
            list.add(menuBean);

          }

          // The font entry follows the filtered entries, and history is always appended last, so
          // the menu never comes up empty.
          if (showFont) {
            MenuPopwindowBean bean = new MenuPopwindowBean();
            bean.setIcon(R.drawable.ic_note_more_t);
            bean.setText(mContext.getResources().getString(R.string.index_txt_font));
            list.add(bean);
          }

          MenuPopwindowBean historyVersionItem = new MenuPopwindowBean();
          historyVersionItem.setIcon(R.drawable.ic_note_more_history);
          historyVersionItem.setText(mContext.getResources().getString(R.string.index_txt_history));
          list.add(historyVersionItem);

          MenuPopWindow popWindows = new MenuPopWindow(mContext, list);
          // Menu beans carry only an icon and text, so each pick is matched to its action by icon
          // resource id.
          popWindows.itemListener = new MenuPopWindow.OnMenuItemListener() {
            @Override
            public final void onItemClick(MenuPopwindowBean bean) {
              Logger.i("more", "onItemClick: " + bean.getText());
              if (bean.getIcon() == R.drawable.ic_note_more_top || bean.getIcon() == R.drawable.ic_note_more_top_off) {
                listener.onTopClick();
              } else if (bean.getIcon() == R.drawable.ic_note_menu_type) {
                listener.onTypeClick();
              } else if (bean.getIcon() == R.drawable.ic_note_more_encryption ||
                  bean.getIcon() == R.drawable.ic_note_more_encryption2) {
                listener.onEncryptClick();
              } else if (bean.getIcon() == R.drawable.ic_note_more_delete) {
                // Records a click event before asking for confirmation.
                EventManager.getInstance().onEvent(new TagClick("A00000021"));
                //判断是否为共享的便签，显示和提示不同的语言
                if (isLinked) {
                  DialogUtil.createDialog(mContext, mContext.getResources().getString(R.string.delete_txt_share_recovery),
                          mContext.getResources().getString(R.string.delete_txt_share_delete), mContext.getResources().getString(R.string.index_txt_ok),
                          mContext.getResources().getString(R.string.index_txt_cancel),
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              listener.onDeleteConfirmed();
                              dialog.dismiss();
                            }
                          }, null).show();
                } else {
                  DialogUtil.createDialogByRes(mContext, mContext.getResources().getString(R.string.delete_txt_recovery),
                          mContext.getResources().getString(R.string.delete_txt_delete), R.string.index_txt_ok,
                          R.string.index_txt_cancel,
                          new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                              listener.onDeleteConfirmed();
                              dialog.dismiss();
                            }
                          }, null).show();
                }
              } else if (bean.getIcon() == R.drawable.ic_note_more_t) {
                listener.onFontClick();
              } else if (bean.getIcon() == R.drawable.ic_note_titlebar_colour) {
                listener.onColorClick();
              } else if (bean.getIcon() == R.drawable.ic_note_titlebar_down) {
                listener.onSaveClick();
              } else if (bean.getIcon() == R.drawable.ic_note_more_history) {
                EventManager.getInstance().onEvent(new TagClick("A00000128"));
                listener.onHistoryClick();
              } else if (bean.getIcon() == R.drawable.ic_note_remind_induce
                      || bean.getIcon() == R.drawable.ic_note_remind_induce_off) {
                listener.onRemindMenuClick();
              } else if (bean.getIcon() == R.drawable.ic_note_menu_calendar) {
                listener.onCalendarClick();
              } else if (bean.getIcon() == R.drawable.ic_note_more_light) {
                // Tapping the screen-on row itself opens the settings screen; the toggle is
                // handled in onCheckChanged.
                SettingActivity.start(mContext, false);
              }
            }

            @Override
            public final void onCheckChanged(MenuPopwindowBean bean) {
              if (bean.getIcon() == R.drawable.ic_note_more_light){
                // The new value is saved and committed synchronously before the listener is told,
                // so the stored setting already matches when onScreenOnChanged runs.
                ConfigMng.setNoteAlwaysScreenOn(bean.isCheck());
                ConfigMng.getInstance().commitSync();
                if (listener != null){
                  listener.onScreenOnChanged(bean.isCheck());
                }
              }
            }
          };
          popWindows.show(moreButton);
        break;
    }
  }


  public void onFocusChange(View v, boolean hasFocus) {
    // Only gaining focus is reported; losing focus is ignored.
    if (hasFocus) {
      if (listener != null) {
        listener.onTitleFocus();
      }
    }
  }

  /**
   * Callbacks for bar and menu actions, plus state queries the more menu reads each time it is
   * built.
   */
  public interface TopBarListener {
    void onTopClick();

    void onMoreOpen();

    void onTypeClick();

    void onEncryptClick();

    void onDeleteConfirmed();

    void onHistoryClick();

    void onColorClick();

    void onRemindClick();

    void onRemindMenuClick();

    void onShareClick();

    void onProClick();

    void onFontClick();

    void onSaveClick();

    /**
     * When false, the save entry is left out of the more menu.
     */
    boolean canSave();

    void onTitleFocus();

    void onCalendarClick();

    boolean isPinned();

    /**
     * When true, the top, sort and archive entries are hidden.
     */
    boolean isTopped();

    boolean isEncrypted();

    boolean isArchived();

    boolean isRemindSet();

    void onTitleChanged(String title);

    void onScreenOnChanged(boolean on);
  }
}
