/*
 * Holds the optional colours a native ad template applies. The nested Builder fills one instance
 * field by field, and build hands that instance out. TemplateView reads the colours through the
 * getters and treats a null drawable or a colour of 0 as unset, which leaves the layout's own
 * value.
 */
package com.syvitia.android.ad.view.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/**
 * The colours of a native ad template: the background and, per text line (primary, secondary,
 * tertiary), its background and text colour. Unset values leave the layout's own.
 */
public class NativeTemplateStyle {

    /**
     * Null means unset, so the view behind the whole template keeps its layout background.
     */
    private ColorDrawable mainBackgroundColor;
    private ColorDrawable primaryTextBackgroundColor;
    private ColorDrawable secondaryTextBackgroundColor;
    private ColorDrawable tertiaryTextBackgroundColor;
    /**
     * Text colours are packed ARGB ints. A value of 0 counts as unset, so a fully transparent
     * colour cannot be applied through these fields.
     */
    private int primaryTextTypefaceColor;
    private int secondaryTextTypefaceColor;
    private int tertiaryTextTypefaceColor;

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public ColorDrawable getPrimaryTextBackgroundColor() {
        return primaryTextBackgroundColor;
    }

    public ColorDrawable getSecondaryTextBackgroundColor() {
        return secondaryTextBackgroundColor;
    }

    public ColorDrawable getTertiaryTextBackgroundColor() {
        return tertiaryTextBackgroundColor;
    }

    public int getPrimaryTextTypefaceColor() {
        return primaryTextTypefaceColor;
    }

    public int getSecondaryTextTypefaceColor() {
        return secondaryTextTypefaceColor;
    }

    public int getTertiaryTextTypefaceColor() {
        return tertiaryTextTypefaceColor;
    }

    /**
     * Each with* call writes straight into one shared instance and returns the builder for
     * chaining.
     */
    public static class Builder {

        private final NativeTemplateStyle styles = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            styles.mainBackgroundColor = color;
            return this;
        }

        public Builder withPrimaryTextBackgroundColor(ColorDrawable color) {
            styles.primaryTextBackgroundColor = color;
            return this;
        }

        public Builder withSecondaryTextBackgroundColor(ColorDrawable color) {
            styles.secondaryTextBackgroundColor = color;
            return this;
        }

        public Builder withTertiaryTextBackgroundColor(ColorDrawable color) {
            styles.tertiaryTextBackgroundColor = color;
            return this;
        }

        public Builder withPrimaryTextTypefaceColor(int color) {
            styles.primaryTextTypefaceColor = color;
            return this;
        }

        public Builder withSecondaryTextTypefaceColor(int color) {
            styles.secondaryTextTypefaceColor = color;
            return this;
        }

        public Builder withTertiaryTextTypefaceColor(int color) {
            styles.tertiaryTextTypefaceColor = color;
            return this;
        }

        /**
         * Returns the same instance every time, not a copy, so with* calls made after build also
         * change a style already handed out.
         */
        public NativeTemplateStyle build() {
            return styles;
        }
    }
}
