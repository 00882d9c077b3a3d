package com.syvitia.android.note.ui.calendar;

import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory index of the repeating reminder notes, filled by MainCalendarView.reloadSchemes and
 * read when the calendar repeats them onto the shown days: daily notes by client id, weekly ones
 * by day of week (CalendarUtil.getDateKey), monthly ones by day of month, yearly ones by their
 * first date, custom ones by client id.
 */
public class CalendarNoteCache {

    private static volatile CalendarNoteCache instance;

    public final Map<String, NoteInfo> singleDayNotes = new HashMap<>();
    public final Map<String, List<NoteInfo>> weeklyNotes = new HashMap<>();
    public final Map<String, List<NoteInfo>> monthlyNotes = new HashMap<>();
    public final Map<String, List<NoteInfo>> yearlyNotes = new HashMap<>();
    public final Map<String, List<NoteInfo>> customNotes = new HashMap<>();

    private CalendarNoteCache() {
    }

    public static CalendarNoteCache getInstance() {
        if (instance == null) {
            synchronized (CalendarNoteCache.class) {
                if (instance == null) {
                    instance = new CalendarNoteCache();
                }
            }
        }
        return instance;
    }

    /**
     * The daily notes.
     */
    public synchronized List<NoteInfo> getAllNotes() {
        return new ArrayList<>(singleDayNotes.values());
    }

    /**
     * The weekly notes of that day of week (see CalendarUtil.getDateKey).
     */
    public synchronized List<NoteInfo> getNotesByWeek(int dateKey) {
        return copy(weeklyNotes.get(String.valueOf(dateKey)));
    }

    /**
     * The monthly notes of that day of month.
     */
    public synchronized List<NoteInfo> getNotesByDay(int day) {
        return copy(monthlyNotes.get(String.valueOf(day)));
    }

    /**
     * The yearly notes that fall on that month (1-based) and day, in any year.
     */
    public synchronized List<NoteInfo> getNotesByDate(int year, int month, int day) {
        List<NoteInfo> result = new ArrayList<>();
        for (List<NoteInfo> notes : yearlyNotes.values()) {
            for (NoteInfo note : notes) {
                if (note.getMonthRemind() + 1 == month && note.getDayRemind() == day && !result.contains(note)) {
                    result.add(note);
                }
            }
        }
        return result;
    }

    /**
     * The custom-rule notes; the caller tests the rule against the day.
     */
    public synchronized List<NoteInfo> getNotesByCustom(int year, int month, int day) {
        List<NoteInfo> result = new ArrayList<>();
        for (List<NoteInfo> notes : customNotes.values()) {
            result.addAll(notes);
        }
        return result;
    }

    /**
     * Moves the cached note's remind date to that day (month 1-based).
     */
    public synchronized void updateNoteDate(int year, int month, int day, NoteInfo note) {
        note.setYearRemind(year);
        note.setMonthRemind(month - 1);
        note.setDayRemind(day);
    }

    private static List<NoteInfo> copy(List<NoteInfo> notes) {
        return notes == null ? new ArrayList<NoteInfo>() : new ArrayList<>(notes);
    }
}
