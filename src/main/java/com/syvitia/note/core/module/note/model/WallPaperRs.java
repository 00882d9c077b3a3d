/*
 * Pairs a list of wallpapers with an int maxId.
 */
package com.syvitia.note.core.module.note.model;

import java.util.List;

public class WallPaperRs {
    public List<WallPaperItem> wallpaper;
    public int maxId;
}
