package com.syvitia.android.note.model;

/**
 * One choice of a settings list dialog: its id, its text and an optional second line.
 */
public class SettingChooseInfo {
    public int id;
    public String text;
    public String desc;

    public SettingChooseInfo(int id, String text, String desc) {
        this.id = id;
        this.text = text;
        this.desc = desc;
    }
}
