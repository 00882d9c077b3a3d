/*
 * Plain data holder for a selectable locale entry and its display strings.
 */
package com.syvitia.android.note.model;

import java.util.Locale;

public class LocaleBean {
    public Locale locale;
    public String name;
    public String language;
    public String region;
    public boolean isSelect;
}
