/*
 * Holds a list of note ids together with an update time.
 */
package com.syvitia.note.core.module.note.model;

import java.util.List;

public class NoteSortResult {
    public List<Long> noteId;
    public long update_time;
}
