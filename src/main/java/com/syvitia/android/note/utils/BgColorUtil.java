package com.syvitia.android.note.utils;

/**
 * Background resource of a note row for a palette index (the same palette as NoteColorUtil).
 */
public final class BgColorUtil {

    private BgColorUtil() {
    }

    public static int getBgResId(Integer pos) {
        return NoteColorUtil.getBgResource(pos);
    }
}
