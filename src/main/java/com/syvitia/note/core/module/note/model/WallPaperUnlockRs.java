/*
 * Wraps a single WallPaperItem under the field name wallpaper.
 */
package com.syvitia.note.core.module.note.model;

public class WallPaperUnlockRs {

    public WallPaperItem wallpaper;
}
