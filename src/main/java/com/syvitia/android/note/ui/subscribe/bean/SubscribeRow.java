package com.syvitia.android.note.ui.subscribe.bean;

/**
 * One row of the free-vs-Pro table: content1 is the free value, content2 the Pro one. A row with
 * showSelect shows a tick for Pro instead of values.
 */
public class SubscribeRow {
    public String name;
    public String content1;
    public String content2;
    public boolean showSelect;
}
