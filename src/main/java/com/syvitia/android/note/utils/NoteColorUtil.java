package com.syvitia.android.note.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.main.model.NoteTaskDisplayModel;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.dao.model.NoteInfoHistory;
import com.syvitia.note.core.module.note.NoteModule;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.note.model.LetterColors;
import com.syvitia.note.core.module.note.model.NTaskInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.note.model.VoicesNote;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Note helpers shared by the screens: the colour palette of notes, the display data of a note,
 * list order, the HTML content of image-text notes and the pro check.
 */
public final class NoteColorUtil {
    /**
     * Light background colours of the palette; index -1 (or out of range) is the default.
     */
    private static final int[] BG_COLORS = {R.color.note_bg_0, R.color.note_bg_1, R.color.note_bg_2,
            R.color.note_bg_3, R.color.note_bg_4, R.color.note_bg_5, R.color.note_bg_6, R.color.note_bg_7};
    /**
     * Strong colours of the same palette, for marks and icons.
     */
    private static final int[] MARK_COLORS = {R.color.note_mark_0, R.color.note_mark_1, R.color.note_mark_2,
            R.color.note_mark_3, R.color.note_mark_4, R.color.note_mark_5, R.color.note_mark_6, R.color.note_mark_7};

    /**
     * Length of a note description, in characters.
     */
    private static final int DESCRIPTION_LENGTH = 200;

    private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"'][^>]*>", Pattern.CASE_INSENSITIVE);

    private NoteColorUtil() {
    }

    // ===== pro =====

    public static boolean isProUser() {
        return NoteModule.isProUser();
    }

    // ===== colours =====

    public static int getBgColorRes(Integer pos) {
        if (pos == null || pos < 0 || pos >= BG_COLORS.length) {
            return R.color.note_bg_default;
        }
        return BG_COLORS[pos];
    }

    public static int getColorResByIndex(Integer pos) {
        if (pos == null || pos < 0 || pos >= MARK_COLORS.length) {
            return R.color.note_mark_default;
        }
        return MARK_COLORS[pos];
    }

    public static int getColorRes(Integer pos) {
        return getColorResByIndex(pos);
    }

    /**
     * Background of a note row (home list, widgets, floating window).
     */
    public static int getBgResource(Integer pos) {
        return getBgColorRes(pos);
    }

    public static int getBackgroundRes(Integer pos) {
        return getBgColorRes(pos);
    }

    /**
     * Colour mark shown next to a note.
     */
    public static int getIconRes(Integer pos) {
        return getColorResByIndex(pos);
    }

    /**
     * Colours of a note without letter paper, from the app theme.
     */
    public static LetterColors getDefaultColors(Context context) {
        LetterColors colors = new LetterColors();
        colors.c1 = toColorHex(context.getResources().getColor(R.color.general_color_0));
        colors.c2 = toColorHex(context.getResources().getColor(R.color.general_color_2));
        colors.c3 = toColorHex(context.getResources().getColor(R.color.general_color_1));
        colors.t1 = toColorHex(context.getResources().getColor(R.color.text_color_t1));
        colors.t2 = toColorHex(context.getResources().getColor(R.color.text_color_t2));
        colors.t3 = toColorHex(context.getResources().getColor(R.color.text_color_t3));
        colors.t4 = toColorHex(context.getResources().getColor(R.color.text_color_t4));
        colors.t5 = toColorHex(context.getResources().getColor(R.color.text_color_t5));
        colors.t6 = toColorHex(context.getResources().getColor(R.color.text_color_t6));
        return colors;
    }

    public static LetterColors getThemeColors(Activity activity) {
        return getDefaultColors(activity);
    }

    public static LetterColors getLetterColors(Activity activity) {
        return getDefaultColors(activity);
    }

    public static Drawable tintDrawable(Drawable drawable, String colorHex) {
        if (drawable == null) {
            return null;
        }
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, Color.parseColor(colorHex));
        return wrapped;
    }

    /**
     * foreground drawn over background, alpha included.
     */
    public static int compositeColor(int foreground, int background) {
        return ColorUtils.compositeColors(foreground, background);
    }

    /**
     * Even mix of the two colours.
     */
    public static int mixColor(int color1, int color2) {
        return ColorUtils.blendARGB(color1, color2, 0.5f);
    }

    public static String toColorHex(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    // ===== display data of notes =====

    /**
     * Parses the note's config and content into mNoteConfig and displayObject, the form the
     * lists show: ImageTextNote for types 1 and 3, a voice list for 2, NoteTaskDisplayModel for 4.
     */
    public static void prepareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(noteInfo.getConfig())) {
            try {
                NoteConfig noteConfig = GsonUtil.getInstance().fromJson(noteInfo.getConfig(), NoteConfig.class);
                if (noteConfig != null) {
                    noteInfo.mNoteConfig = noteConfig;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (noteInfo.getBgColor() == null) {
            noteInfo.setBgColor(noteInfo.mNoteConfig != null ? noteInfo.mNoteConfig.getColorPos() : -1);
        }
        noteInfo.displayObject = null;
        if (TextUtils.isEmpty(noteInfo.getContent()) || noteInfo.getType() == null) {
            return;
        }
        try {
            int type = noteInfo.getType();
            if (type == 1 || type == 3 || type == 99) {
                noteInfo.displayObject = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<ImageTextNote>() {
                }.getType());
            } else if (type == 2) {
                noteInfo.displayObject = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<VoicesNote>>() {
                }.getType());
            } else if (type == 4) {
                List<NTaskInfo> tasks = GsonUtil.getInstance().fromJson(noteInfo.getContent(), new TypeToken<List<NTaskInfo>>() {
                }.getType());
                NoteTaskDisplayModel model = new NoteTaskDisplayModel();
                model.displayTaskInfos = tasks;
                if (tasks != null) {
                    for (NTaskInfo task : tasks) {
                        if (task.getStatus() != 1) {
                            model.unfinishCount++;
                        }
                    }
                }
                noteInfo.displayObject = model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyConfig(NoteInfo noteInfo) {
        prepareNote(noteInfo);
    }

    public static void initNote(NoteInfo noteInfo) {
        prepareNote(noteInfo);
    }

    public static void initNoteInfo(Context context, NoteInfo noteInfo) {
        prepareNote(noteInfo);
    }

    public static void assignColors(List<NoteInfo> noteInfos) {
        refreshNotes(noteInfos);
    }

    public static void refreshNotes(List<NoteInfo> noteInfos) {
        if (noteInfos == null) {
            return;
        }
        for (NoteInfo noteInfo : noteInfos) {
            prepareNote(noteInfo);
        }
    }

    /**
     * A note that belongs to no account is kept locally and not sent to the server.
     */
    public static boolean shouldSkipSubmit(NoteInfo noteInfo) {
        return noteInfo == null || noteInfo.getUserId() == null || noteInfo.getUserId() <= 0;
    }

    // ===== order =====

    /**
     * Pinned notes first (latest pin first), then the rest newest first.
     */
    public static void sortNoteList(List<NoteInfo> notes) {
        if (notes == null) {
            return;
        }
        Collections.sort(notes, new Comparator<NoteInfo>() {
            @Override
            public int compare(NoteInfo o1, NoteInfo o2) {
                int top = Long.compare(value(o2.getTopTime()), value(o1.getTopTime()));
                if (top != 0) {
                    return top;
                }
                return Long.compare(value(o2.getCreateTime()), value(o1.getCreateTime()));
            }
        });
    }

    public static void sortNoteInfos(List<NoteInfo> notes) {
        sortNoteList(notes);
    }

    /**
     * Newest version first.
     */
    public static void sortHistoryList(List<NoteInfoHistory> histories) {
        if (histories == null) {
            return;
        }
        Collections.sort(histories, new Comparator<NoteInfoHistory>() {
            @Override
            public int compare(NoteInfoHistory o1, NoteInfoHistory o2) {
                return Long.compare(value(o2.getUpdateTime()), value(o1.getUpdateTime()));
            }
        });
    }

    private static long value(Long value) {
        return value == null ? 0L : value;
    }

    // ===== HTML content of image-text notes =====

    /**
     * The src of every img tag, in order.
     */
    public static List<String> getImagePaths(String html) {
        List<String> images = new ArrayList<>();
        if (TextUtils.isEmpty(html)) {
            return images;
        }
        Matcher matcher = IMG_PATTERN.matcher(html);
        while (matcher.find()) {
            images.add(matcher.group(1));
        }
        return images;
    }

    public static List<String> getImages(String html) {
        return getImagePaths(html);
    }

    public static List<String> parseImageList(String html) {
        return getImagePaths(html);
    }

    /**
     * Editor HTML in one form: non-breaking spaces as plain spaces, line breaks as br.
     */
    public static CharSequence normalizeContent(String html) {
        if (html == null) {
            return "";
        }
        return html.replace("&nbsp;", " ").replace("\u00a0", " ").replaceAll("(?i)<br\\s*/?>", "<br>");
    }

    public static CharSequence convertContent(String html) {
        return normalizeContent(html);
    }

    /**
     * Leading and trailing blank lines and spaces removed.
     */
    public static CharSequence trimContent(String html) {
        if (html == null) {
            return "";
        }
        String blank = "(\\s|&nbsp;|<br\\s*/?>|<div>\\s*(<br\\s*/?>)?\\s*</div>)*";
        return html.replaceAll("(?i)^" + blank, "").replaceAll("(?i)" + blank + "$", "");
    }

    /**
     * Empty div blocks and repeated line breaks left by the editor removed.
     */
    public static CharSequence cleanText(String html) {
        if (html == null) {
            return "";
        }
        return trimContent(html.replaceAll("(?i)<div>\\s*</div>", "").replaceAll("(?i)(<br>\\s*){3,}", "<br><br>"));
    }

    /**
     * Text of the HTML without tags; blocks and br become line breaks, images are dropped.
     */
    public static String toPlainText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        String text = html.replaceAll("(?i)<br\\s*/?>", "\n")
                .replaceAll("(?i)</(div|p|li|h[1-6]|blockquote)>", "\n")
                .replaceAll("(?i)<img[^>]*>", "")
                .replaceAll("<[^>]+>", "");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return text.replaceAll("\n{3,}", "\n\n").trim();
    }

    public static String stripContent(String html) {
        return toPlainText(html);
    }

    /**
     * First characters of the plain text, as stored in a note's description.
     */
    public static String toDescription(String plainText) {
        if (plainText == null) {
            return "";
        }
        String text = plainText.trim();
        if (text.length() > DESCRIPTION_LENGTH) {
            return text.substring(0, DESCRIPTION_LENGTH);
        }
        return text;
    }

    /**
     * Text of a note for a list row.
     */
    public static String toDisplayText(String html) {
        return toPlainText(html);
    }

    public static String formatText(String html) {
        return toPlainText(html);
    }

    /**
     * Plain text (for example a clip) as note HTML: escaped, line breaks as br.
     */
    public static String toNoteContent(String text) {
        if (text == null) {
            return "";
        }
        return Html.escapeHtml(text).replace("&#10;", "<br>");
    }

    // ===== speech =====

    /**
     * True while the user never picked a speech language, so the device language is used.
     */
    public static boolean needsLanguageHint(Context context) {
        return TextUtils.isEmpty(ConfigMng.getInstance().loadStringKey(ConfigMng.KEY_NOTE_VOICE_LAN, ""));
    }

    /**
     * Language tag for speech recognition: the one the user picked, else the device language.
     */
    public static String getSpeechLanguage() {
        String language = ConfigMng.getInstance().loadStringKey(ConfigMng.KEY_NOTE_VOICE_LAN, "");
        if (TextUtils.isEmpty(language)) {
            Locale locale = NoteCore.getInstance().getAppContext().getResources().getConfiguration().locale;
            language = locale.getLanguage() + (TextUtils.isEmpty(locale.getCountry()) ? "" : "-" + locale.getCountry());
        }
        return language;
    }
}
