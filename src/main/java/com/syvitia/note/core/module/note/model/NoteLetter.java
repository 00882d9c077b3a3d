/*
 * Describes one letter paper with image strings, a style and int markers. Its color settings
 * arrive as a JSON string, and makeLetterColors parses them into an object on request.
 */
package com.syvitia.note.core.module.note.model;

import com.syvitia.note.core.utils.GsonUtil;

public class NoteLetter {
    public long id;
    public String thumbnail;
    public String detail_image;
    public String home_image;
    public String color;
    public int style;
    public int is_pro;
    public int is_new;

    /**
     * Null until makeLetterColors runs, because nothing parses color on construction.
     */
    public LetterColors mColors;

    // 将 color 字段中的 JSON 解析为颜色配置
    public void makeLetterColors() {
        mColors = GsonUtil.getInstance().fromJson(color, LetterColors.class);
    }


}
