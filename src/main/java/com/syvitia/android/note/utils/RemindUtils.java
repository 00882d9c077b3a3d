/*
 * Schedules, reschedules and cancels note reminders as exact wakeup alarms that broadcast to
 * RemindReceiver. The shared calendar field holds the chosen time: the pickers fill it,
 * showRemindChoices offers repeat types, and setRemindForNotes through applyRemind copies it into
 * each note, stores the repeat rule as CustomRemind JSON and sets one alarm per note. Each
 * PendingIntent uses the note's remind id as its request code. Rescheduling therefore replaces the
 * note's earlier alarm, and cancelRemind removes it. scheduleNext moves a note's stored time
 * forward by its repeat rule until it lies in the future, or turns the reminder off when the rule
 * is exhausted.
 */
package com.syvitia.android.note.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.model.SettingChooseInfo;
import com.syvitia.android.note.receiver.RemindReceiver;
import com.syvitia.android.note.ui.calendar.model.CalendarNoteInfoCalculateEvent;
import com.syvitia.android.note.ui.main.dialog.DialogRemind;
import com.syvitia.android.note.ui.main.model.RemindUpdateEvent;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;
import com.syvitia.android.note.ui.setting.dialog.SettingChooseDialog;
import com.syvitia.app.framework.util.TimeUtil;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.util.Logger;
import com.syvitia.libs.event.EventManager;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.agent.TagClick;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.NoteConfig;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.GsonUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RemindUtils {
    /**
     * The last CustomRemind given to setRemindForNotes; null for the fixed repeat choices.
     */
    public CustomRemind mCustomRemind;

    /**
     * Shared reminder time, written by the pickers and by setRemindForNote and read by applyRemind
     * through get.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * When true, the confirmation toasts in setAlarm and applyRemind are skipped; scheduleNext
     * ignores it.
     */
    public boolean suppressToast;

    public RemindUtils() {
        calendar.setTimeZone(TimeZone.getDefault());
    }

    /**
     * applyRemind uses this to copy each date and time field of the shared calendar into the note.
     */
    public final int get(int field) {
        return calendar.get(field);
    }

    /**
     * The caller's Calendar replaces the shared field, so later changes the caller makes to it
     * affect this object. The repeat type is taken from CustomRemind.type, or 0 (once) when it is
     * null, and unlike setRemindForNotes this never shows the first-reminder dialog.
     */
    public final void setRemindForNote(final Context context, final NoteInfo noteInfo, Calendar calendar, final CustomRemind CustomRemind) {
        this.calendar = calendar;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<NoteInfo> notes = new ArrayList<>();
        notes.add(noteInfo);
        applyRemind(context, notes, alarmManager, CustomRemind == null ? 0 : CustomRemind.type, CustomRemind);
    }

    public final void pickRemindTime(final Activity context, final List<NoteInfo> notes, Calendar reminTimeDefault) {
        // With no notes there is nothing to remind, so no picker is shown.
        if (notes.size() == 0) {
            return;
        }
        final Calendar baseTime = reminTimeDefault;
        // This mutates the caller's calendar: a default of 10:58 shows 11:03, and 23:58 rolls the
        // date shown to the next day.
        baseTime.add(Calendar.MINUTE, 5);
        final DatePickerDialog dialog = new DatePickerDialog(context,
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // Sets only the date; the hour and minute are filled in by the time step
                    // below.
                    calendar.set(year, month, dayOfMonth);
                    final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    TimePickerDialog timeDialog = new TimePickerDialog(context,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                    calendar.set(Calendar.MINUTE, minute);
                                    calendar.set(Calendar.SECOND, 0);
                                    RemindUtils.showRemindChoices(RemindUtils.this, context, notes, alarmManager);
                                }
                            },
                            baseTime.get(Calendar.HOUR_OF_DAY),
                            baseTime.get(Calendar.MINUTE),
                            true
                    );
                    timeDialog.show();
                }
        }, baseTime.get(Calendar.YEAR), baseTime.get(Calendar.MONTH), baseTime.get(Calendar.DAY_OF_MONTH));
        Calendar current = Calendar.getInstance();
        DatePicker picker = dialog.getDatePicker();
        // Today stays selectable because the bound is one second before now; only the date is
        // bounded, not the time picked afterwards.
        picker.setMinDate(current.getTimeInMillis() - 1000L);
        dialog.show();
    }

    /**
     * Applies the reminder, then on the very first reminder ever set asks once for the remind
     * type. The flag is cleared and committed before the dialog shows, so a dismissed dialog is
     * not offered again.
     */
    public void setRemindForNotes(final Context context, List<NoteInfo> notes, AlarmManager alarmManager, int type, CustomRemind CustomRemind) {
        this.mCustomRemind = CustomRemind;
        applyRemind(context, notes, alarmManager, type, CustomRemind);
        if (ConfigMng.isFirstSetRemind()) {
            ConfigMng.setFirstSetRemind(false);
            ConfigMng.getInstance().commitSync();
            DialogRemind dialogRemind = new DialogRemind(context, new DialogRemind.RemindCallback() {
                @Override
                public final void onRemindSelected(int remindType) {
                    ConfigMng.setRemindType(remindType);
                    ConfigMng.getInstance().commitSync();
                }
            });
            dialogRemind.show();
        }
    }

    /**
     * Sets a one-shot alarm for one note at the given calendar time, using id as the request code.
     * The extras carry the note id, a delay marker and the timestamp. It also records that time as
     * delayRemind in the note's CustomRemind, but only when the note is found and its JSON parses.
     * It does nothing at all if no AlarmManager is available.
     */
    public final void setAlarm(Context context, long noteClientId, int id, Calendar calendar) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context, RemindReceiver.class);
            intent.putExtra("NoteInfoStr", noteClientId);
            intent.putExtra("NoteInfoDelay", true);
            intent.putExtra("NoteInfoTimestamp", calendar.getTimeInMillis());
            // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent with this request code
            // keeps its identity but gets these new extras, so the latest timestamp wins.
            PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // On M and later the alarm fires even in Doze. From KitKat, plain set became inexact,
            // so setExact is used there. Older versions keep the exact behaviour of set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
            if (!suppressToast) {
                // formatTime is given seconds, hence the division by 1000.
                ToastUtil.show(context.getString(R.string.remind_txt_remind, TimeUtil.formatTime(calendar.getTimeInMillis() / 1000)));
            }
            NoteInfo noteInfo = NoteCore.getInstance().getNoteModule().getNoteInfo(noteClientId);
            if (noteInfo != null) {
                CustomRemind CustomRemind = GsonUtil.getInstance().fromJson(noteInfo.getCustomRemind(), CustomRemind.class);
                if (CustomRemind != null) {
                    CustomRemind.delayRemind = calendar.getTimeInMillis();
                    String customRemindStr = GsonUtil.getInstance().toJson(CustomRemind);
                    noteInfo.setCustomRemind(customRemindStr);
                    NoteCore.getInstance().getNoteModule().saveNoteInfo(noteInfo);
                }
            }
        }
    }

    /**
     * For each note this copies the shared calendar into the remind fields, marks the note as
     * reminding and makes sure it has a remind id. It then stores the repeat JSON and sets the
     * alarm. A single toast and a single UI event follow the loop, and both are posted even for an
     * empty list.
     */
    private void applyRemind(Context context, List<NoteInfo> notes, AlarmManager alarmManager, int type, CustomRemind CustomRemind) {
        for (NoteInfo noteInfo : notes) {
            EventManager.getInstance().onEvent(new TagClick("A00000132"));
            Intent intent = new Intent(context, RemindReceiver.class);
            // Lets the broadcast reach the app even when its package is in the stopped state.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            noteInfo.setYearRemind(get(Calendar.YEAR));
            noteInfo.setMonthRemind(get(Calendar.MONTH));
            noteInfo.setDayRemind(get(Calendar.DAY_OF_MONTH));
            noteInfo.setHourRemind(get(Calendar.HOUR_OF_DAY));
            noteInfo.setMinuteRemind(get(Calendar.MINUTE));
            noteInfo.setIsRemind(1);
            // Only notes that already carry a calendar time get it moved to the reminder time;
            // notes with 0 keep 0.
            if (noteInfo.getCalendarTime() > 0) {
                noteInfo.setCalendarTime(calendar.getTimeInMillis());
                if (noteInfo.mNoteConfig == null) {
                    noteInfo.mNoteConfig = new NoteConfig();
                }
                noteInfo.mNoteConfig.setCalendarTime(calendar.getTimeInMillis());
            }
            // Zero means the note has no id yet. An existing id is reused so that a new alarm
            // replaces the old one instead of adding a second.
            if (noteInfo.getRemindId() == 0) {
                noteInfo.setRemindId(randomRemindId());
            }
            // Created at most once per call: after the first note, every note shares this same
            // object and gets the same type.
            if (CustomRemind == null) {
                CustomRemind = new CustomRemind();
            }
            CustomRemind.type = type;
            String customRemindStr = GsonUtil.getInstance().toJson(CustomRemind);
            noteInfo.setCustomRemind(customRemindStr);
            // Only the note's client id travels with this alarm, unlike setAlarm, which also sends
            // the time.
            intent.putExtra("NoteInfoStr", noteInfo.getNote_client_id());
            PendingIntent sender = PendingIntent.getBroadcast(context, noteInfo.getRemindId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
            }
        }
        // Uses the shared calendar, so the toast shows the one time that was applied to every
        // note.
        if (!suppressToast) {
            ToastUtil.show(context.getString(R.string.remind_txt_remind, TimeUtil.formatTime(calendar.getTimeInMillis() / 1000)));
        }
        //通知UI改变
        EventBus.getDefault().post(new CalendarNoteInfoCalculateEvent(5, null, notes));
    }

    // random id between 1000000 and 10000000
    private static int randomRemindId() {
        // Math.random() in [0,1) becomes [1,10) and then [1000000,10000000); for example 0.5 gives
        // 5.5 × 1,000,000 = 5500000. It is never 0, so it never looks like the unset marker.
        return (int) ((Math.random() * 9 + 1) * 1000000);
    }

    /**
     * Rebuilds the note's stored reminder time, then steps it forward by its repeat rule until it
     * is after now. It then saves the note, posts a RemindUpdateEvent with hasNext true, sets the
     * alarm and shows a toast. When the rule allows no further step, it clears isRemind, saves the
     * note and posts hasNext false instead.
     */
    public static void scheduleNext(Context context, CustomRemind CustomRemind, NoteInfo oldInfo) {
        Calendar calendar = Calendar.getInstance();
        // The five-argument set leaves seconds and milliseconds at those of the current moment. A
        // null CustomRemind returns below without changing the note.
        calendar.set(oldInfo.getYearRemind(), oldInfo.getMonthRemind(), oldInfo.getDayRemind(), oldInfo.getHourRemind(), oldInfo.getMinuteRemind());
        if (CustomRemind == null) {
            return;
        }
        boolean canAdvance = true;
        // Steps until a future time is found. For example, a daily rule at 08:00 last set three
        // days ago, checked today at 12:00, steps through two days ago, yesterday and today 08:00,
        // which are all past, and schedules tomorrow 08:00.
        while (canAdvance) {
            switch (CustomRemind.type) {
                case 0:
                    canAdvance = false;
                    break;
                case 1:
                    calendar.add(Calendar.DATE, 1);
                    break;
                case 2:
                    calendar.add(Calendar.DATE, 7);
                    break;
                case 3:
                    calendar.add(Calendar.MONTH, 1);
                    break;
                case 4:
                    calendar.add(Calendar.YEAR, 1);
                    break;
                case 5:
                    // advanceCalendar both moves the calendar and says whether repeats remain. In
                    // count mode it also uses up finishCount on steps that land in the past, and
                    // that changed count is saved below.
                    canAdvance = advanceCalendar(calendar, CustomRemind);
                    break;
                default:
                    break;
            }

            if (canAdvance) {
                // Strictly after now; a time equal to now counts as past and is stepped again.
                if (calendar.after(Calendar.getInstance())) {
                    Intent intent = new Intent(context, RemindReceiver.class);
                    oldInfo.setYearRemind(calendar.get(Calendar.YEAR));
                    oldInfo.setMonthRemind(calendar.get(Calendar.MONTH));
                    oldInfo.setDayRemind(calendar.get(Calendar.DATE));
                    oldInfo.setHourRemind(calendar.get(Calendar.HOUR_OF_DAY));
                    oldInfo.setMinuteRemind(calendar.get(Calendar.MINUTE));

                    // Saves the rule as well, so a decremented finishCount carries into the next
                    // run.
                    oldInfo.setCustomRemind(GsonUtil.getInstance().toJson(CustomRemind));

                    NoteCore.getInstance().getNoteModule().saveNoteInfo(oldInfo);
                    RemindUpdateEvent event = new RemindUpdateEvent(oldInfo);
                    event.hasNext = true;
                    event.mCustomRemind = CustomRemind;
                    EventBus.getDefault().post(event);
                    intent.putExtra("NoteInfoStr", oldInfo.getNote_client_id());
                    PendingIntent sender = PendingIntent.getBroadcast(context, oldInfo.getRemindId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                calendar.getTimeInMillis(), sender);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                                calendar.getTimeInMillis(), sender);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP,
                                calendar.getTimeInMillis(), sender);
                    }
                }
                    // This toast is shown even when suppressToast is set, and the return skips
                    // resetTodayNotes.
                    ToastUtil.show(context.getString(R.string.remind_txt_remind, TimeUtil.formatTime(calendar.getTimeInMillis() / 1000)));
                    return;
                } else {
                    // The stepped time is still past, so the loop takes another step.
                    Logger.d("RemindUtils", "next remind time expired, cycle");
                }
            } else {
                // Repeats are exhausted, or the type is once: the reminder is switched off, and
                // the event carries only the note id.
                RemindUpdateEvent event = new RemindUpdateEvent();
                event.hasNext = false;
                event.note_client_id = oldInfo.getNote_client_id();
                oldInfo.setIsRemind(0);
                NoteCore.getInstance().getNoteModule().saveNoteInfo(oldInfo);
                EventBus.getDefault().post(event);
            }
            // Reached after each past step and after switching the reminder off; the loop then
            // ends if canAdvance is false.
            NoteCore.getInstance().getNoteModule().resetTodayNotes();
        }
    }

    /**
     * Moves the calendar by one custom repeat and reports whether the reminder goes on. repeatType
     * 0 steps by days, 1 by weekdays, 2 by months and 3 by years, each scaled by repeatDuring.
     * After the step, finishType decides: 0 repeats forever, 2 counts down finishCount, and 1
     * repeats while the new time is before finishTime. Any other finishType or repeatType returns
     * false.
     */
    private static boolean advanceCalendar(Calendar calendar, CustomRemind CustomRemind) {
        switch (CustomRemind.repeatType) {
            case 0:
                calendar.add(Calendar.DATE, CustomRemind.repeatDuring);
                if (CustomRemind.finishType == 0) {
                    return true;
                } else if (CustomRemind.finishType == 2) {
                    // The count drops before the test: starting at 3 it gives 2 (true), then 1
                    // (true), then 0 (false), so two further alarms.
                    CustomRemind.finishCount--;
                    if (CustomRemind.finishCount > 0) {
                        return true;
                    }
                } else if (CustomRemind.finishType == 1) {
                    Calendar target = Calendar.getInstance();
                    target.setTimeInMillis(CustomRemind.finishTime);
                    // Strictly before: a step that lands exactly on finishTime ends the repeats.
                    if (calendar.before(target)) {
                        return true;
                    }
                }
                return false;
            case 1:
                // DAY_OF_WEEK runs 1 to 7 from Sunday, so today runs 0 to 6 with Sunday as 0. Bit
                // n of weekDayFlag marks weekday n.
                int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                int diff = 0;
                //find next repeat day
                for (int i = 0; i < 7; i++) {
                    // Leaving Saturday adds the skipped weeks. With repeatDuring 2 and Monday plus
                    // Friday set (bits 1 and 5), starting on Friday: Saturday gives diff 1, then 7
                    // more plus Sunday gives 9, and Monday gives 10, so it lands on the Monday of
                    // the week after next.
                    if (today == 6) {
                        diff += (CustomRemind.repeatDuring - 1) * 7;
                    }
                    today = (today + 1) % 7;
                    diff += 1;
                    if ((CustomRemind.weekDayFlag & (1 << today)) != 0) {
                        break;
                    }
                }
                // If no bit is set, the loop runs all 7 steps and moves by 7 + (repeatDuring − 1)
                // × 7 days.
                calendar.add(Calendar.DATE, diff);
                if (CustomRemind.finishType == 0) {
                    return true;
                } else if (CustomRemind.finishType == 2) {
                    CustomRemind.finishCount--;
                    if (CustomRemind.finishCount > 0) {
                        return true;
                    }
                } else if (CustomRemind.finishType == 1) {
                    Calendar target = Calendar.getInstance();
                    target.setTimeInMillis(CustomRemind.finishTime);
                    if (calendar.before(target)) {
                        return true;
                    }
                }
                return false;
            case 2:
                if ((CustomRemind.monthDayFlag & 1) != 0) {
                    // Bit 0 keeps the day of the month. Calendar.add clamps to the month's end, so
                    // January 31 plus one month gives the last day of February.
                    calendar.add(Calendar.MONTH, CustomRemind.repeatDuring);
                } else if ((CustomRemind.monthDayFlag & 2) != 0) {
                    calendar.add(Calendar.MONTH, CustomRemind.repeatDuring);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    // Lands on the first Monday strictly after the 1st. If the 1st is a Wednesday,
                    // 8 − 3 = 5 gives the 6th; if the 1st is a Monday, it gives the 8th; if it is
                    // a Sunday, +1 gives the 2nd.
                    calendar.add(Calendar.DAY_OF_MONTH, today > 0 ? 8 - today : 1);
                    // Adds a week for each step past the first, so monthWeek 2 moves the 6th to
                    // the 13th.
                    for (int i = 1; i != CustomRemind.monthWeek; i++) {
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                    }
                } else {
                    // Neither month flag is set, so the repeat ends.
                    return false;
                }
                if (CustomRemind.finishType == 0) {
                    return true;
                } else if (CustomRemind.finishType == 2) {
                    CustomRemind.finishCount--;
                    if (CustomRemind.finishCount > 0) {
                        return true;
                    }
                } else if (CustomRemind.finishType == 1) {
                    Calendar target = Calendar.getInstance();
                    target.setTimeInMillis(CustomRemind.finishTime);
                    if (calendar.before(target)) {
                        return true;
                    }
                }
                return false;
            case 3:
                // Calendar.add clamps here too, so February 29 plus one year gives February 28.
                calendar.add(Calendar.YEAR, CustomRemind.repeatDuring);
                if (CustomRemind.finishType == 0) {
                    return true;
                } else if (CustomRemind.finishType == 2) {
                    CustomRemind.finishCount--;
                    if (CustomRemind.finishCount > 0) {
                        return true;
                    }
                } else if (CustomRemind.finishType == 1) {
                    Calendar target = Calendar.getInstance();
                    target.setTimeInMillis(CustomRemind.finishTime);
                    if (calendar.before(target)) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Extras and flags are not part of PendingIntent matching, so this matches any RemindReceiver
     * alarm set with the same request code by applyRemind, setAlarm or scheduleNext.
     */
    public static void cancelRemind(Context context, int remind_id) {
        Intent intent = new Intent(context, RemindReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, remind_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Builds the repeat choices and wires them to a ChooseRemindListener. The custom choice (5) is
     * offered only when the first note has no calendar time; later notes are not checked.
     */
    static void showRemindChoices(final RemindUtils remindUtils, final Context context, final List notes, final AlarmManager alarmManager) {
        if (notes.size() == 0) {
            return;
        }
        final SettingChooseDialog chooseDialog = SettingChooseDialog.create(context);
        List<SettingChooseInfo> mListData = new ArrayList<>();
        mListData.add(new SettingChooseInfo(0, context.getString(R.string.remind_txt_once), null));
        mListData.add(new SettingChooseInfo(1, context.getString(R.string.remind_txt_every) + context.getString(R.string.remind_txt_day), null));
        mListData.add(new SettingChooseInfo(2, context.getString(R.string.remind_txt_every) + context.getString(R.string.remind_txt_week), null));
        mListData.add(new SettingChooseInfo(3, context.getString(R.string.remind_txt_every) + context.getString(R.string.remind_txt_month), null));
        mListData.add(new SettingChooseInfo(4, context.getString(R.string.remind_txt_every) + context.getString(R.string.remind_txt_year), null));
        if (((NoteInfo)notes.get(0)).getCalendarTime() <= 0) {
            mListData.add(new SettingChooseInfo(5, context.getString(R.string.remind_txt_custom), null));
        }
        chooseDialog.setData(mListData);
        // The listener receives this dialog so that it can close it after a pick.
        chooseDialog.chooseListener = new ChooseRemindListener(remindUtils, context, notes, alarmManager, chooseDialog);
   }
}
