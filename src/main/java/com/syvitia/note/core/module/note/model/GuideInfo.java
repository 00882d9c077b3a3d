/*
 * Describes one guide entry with an id, a color type, title, content and a default letter id.
 */
package com.syvitia.note.core.module.note.model;

public class GuideInfo {
    public int id;
    public int color; // 颜色类型
    public String title;
    public String content;
    public int letter_id; // 默认信纸ID
}
