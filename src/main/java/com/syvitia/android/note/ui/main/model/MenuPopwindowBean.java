/*
 * Holds one row of a pop-up menu as plain mutable fields with getters and setters, with no checks
 * on the values.
 */
package com.syvitia.android.note.ui.main.model;

/**
 * One entry of the "more" pop-up menu: icon, text and an optional check box.
 */
public class MenuPopwindowBean {
    private int icon;
    private String text;
    /**
     * hasCheck says whether the row carries a check box at all, while check holds that box's
     * state; both start false on a new bean.
     */
    private boolean hasCheck;
    private boolean check;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isHasCheck() {
        return hasCheck;
    }

    public void setHasCheck(boolean hasCheck) {
        this.hasCheck = hasCheck;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
