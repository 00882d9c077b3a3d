/*
 * Describes one letter-paper entry: image paths for the home, detail and thumbnail views, a color
 * string, a style number, and integer values for downloaded, new, sort order and paid. It also has
 * public fields that the constructors never touch. They start as false or null and are read and
 * written directly rather than through accessors. The boxed integer getters turn unset values into
 * 0.
 */
package com.syvitia.note.core.dao.model;

import com.syvitia.note.core.module.note.model.LetterColors;

public class NoteLetterInfo {

    // 信纸列表使用 START
    public boolean notInited; // 未初始化（同步从部分下载的信纸）
    public boolean processing; // 正在下载
    public boolean tmpExist; // 临时信纸文件存在
    /**
     * This field has no getter or setter and stays null until code assigns it directly.
     */
    public LetterColors mColors;
    // 信纸列表使用 END

    private Long id;
    private String  home_image;
    private String  detail_image;
    private String  thumbnail;
    private String  color; //list
    private Integer style; // 类型1-9
    private Integer  downloaded; // 是否下载
    private Integer  isNew; //GOO ’NEW‘标签
    private Integer  sort; //排序
    private Integer  is_pro;//付费

    public NoteLetterInfo() {
    }

    public NoteLetterInfo(Long id) {
        this.id = id;
    }

    public NoteLetterInfo(Long id, String home_image, String  detail_image, String  thumbnail, String  color, Integer style, Integer  downloaded, Integer isNew, Integer sort, Integer  is_pro) {
        this.id = id;
        this.home_image = home_image;
        this.detail_image = detail_image;
        this.thumbnail = thumbnail;
        this.color = color;
        this.style = style;
        this.downloaded = downloaded;
        this.isNew = isNew;
        this.sort = sort;
        this.is_pro = is_pro;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHome_image() {
        return home_image;
    }

    public void setHome_image(String home_image) {
        this.home_image = home_image;
    }

    public String getDetail_image() {
        return detail_image;
    }

    public void setDetail_image(String detail_image) {
        this.detail_image = detail_image;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getStyle() {
        // An unset style reads as 0, which is outside the 1-9 range noted on the field, so 0 here
        // marks a style that was never given a real value.
        return style == null ? 0 : style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public Integer getDownloaded() {
        return downloaded == null ? 0 : downloaded;
    }

    public void setDownloaded(Integer downloaded) {
        this.downloaded = downloaded;
    }

    public Integer getIsNew() {
        return isNew == null ? 0 : isNew;
    }

    public void setIsNew(Integer isNew) {
        this.isNew = isNew;
    }

    public Integer getSort() {
        // Unset sort values read as 0, so sorting by this getter groups them with any entry whose
        // sort is explicitly 0.
        return sort == null ? 0 : sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getIs_pro() {
        return is_pro == null ? 0 : is_pro;
    }

    public void setIs_pro(Integer is_pro) {
        this.is_pro = is_pro;
    }

}
