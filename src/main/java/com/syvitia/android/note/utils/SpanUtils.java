package com.syvitia.android.note.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text piece by piece. The style fields set after an append apply to the piece just
 * appended.
 */
public final class SpanUtils {
    private static final int NO_COLOR = 0;

    /**
     * Colour of the last appended piece.
     */
    public int foregroundColor = NO_COLOR;
    /**
     * Click action of the last appended piece.
     */
    public ClickableSpan clickSpan;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int pieceStart = -1;

    public SpanUtils() {
    }

    public SpanUtils append(CharSequence text) {
        applyPiece();
        pieceStart = builder.length();
        builder.append(text == null ? "" : text);
        return this;
    }

    public CharSequence create() {
        applyPiece();
        pieceStart = -1;
        return builder;
    }

    private void applyPiece() {
        if (pieceStart >= 0 && pieceStart < builder.length()) {
            if (foregroundColor != NO_COLOR) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), pieceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, pieceStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        foregroundColor = NO_COLOR;
        clickSpan = null;
    }
}
