/*
 * Plain data holder pairing an integer type with string content.
 */
package com.syvitia.android.note.model;

public class NoteBean {
    public int type;
    public String content;
}
