/*
 * Describes one wallpaper with image strings, a pro marker and selection, download and processing
 * flags. Equality and hashing use only the id.
 */
package com.syvitia.note.core.module.note.model;

import androidx.annotation.Nullable;

public class WallPaperItem {
    public int id;
    public String thumbnail;
    public String image;
    public boolean selected;
    public boolean downloaded;
    public int is_pro;
    public boolean processing;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Items with the same id are equal even when their flags or images differ, so set and list
        // lookups match by id alone.
        return obj instanceof WallPaperItem && ((WallPaperItem) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which stays consistent with equals.
        return id;
    }
}
