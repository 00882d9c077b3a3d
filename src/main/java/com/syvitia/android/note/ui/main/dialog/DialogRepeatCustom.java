/*
 * Builds its whole form in code and turns the entries into a CustomRemind. The unit spinner
 * decides which sub-form is visible: the week-day boxes for weeks, or the same-day / N-th-week
 * choice for months. The end group chooses never, a picked date or a count. The OK label calls
 * buildRemind and passes the result to the callback, and both labels then close the hosting
 * dialog. The caller must assign the public dialog field for either label to close anything.
 */
package com.syvitia.android.note.ui.main.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.notecontent.model.CustomRemind;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Lets the user build a custom repeat rule: every N days / weeks (on chosen week days) / months
 * (same day, or the N-th week) / years, ending never, on a date or after a number of times.
 * The caller puts it in a dialog (field dialog); OK reports the rule through the callback.
 */
public class DialogRepeatCustom extends LinearLayout {

    public interface RepeatCustomListener {
        void onRepeatCustom(CustomRemind customRemind);
    }

    public Dialog dialog;
    private RepeatCustomListener callBack;

    private final EditText duringEdit;
    private final Spinner unitSpinner;
    private final LinearLayout weekDaysLayout;
    /**
     * Index i holds the box for Calendar.SUNDAY + i, so 0 is Sunday and 6 is Saturday. buildRemind
     * uses the same index as the bit position.
     */
    private final CheckBox[] weekDayBoxes = new CheckBox[7];
    private final RadioGroup monthGroup;
    private final RadioButton sameDayButton;
    private final EditText monthWeekEdit;
    private final RadioGroup finishGroup;
    private final RadioButton finishNever;
    private final RadioButton finishOnDate;
    private final RadioButton finishAfter;
    private final EditText finishCountEdit;
    /**
     * Starts one month from now and is replaced by the date picker. It is read only when the
     * on-date end is checked.
     */
    private final Calendar finishDate = Calendar.getInstance();

    public DialogRepeatCustom(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // dp truncates, so on a density of 2.75 this gives 55 pixels.
        int padding = dp(20);
        setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setText(R.string.calrem_repeat_title);
        title.setTextSize(18);
        addView(title);

        // every N <unit>
        LinearLayout everyRow = row();
        everyRow.addView(label(R.string.calrem_repeat_every));
        duringEdit = numberEdit("1");
        everyRow.addView(duringEdit, new LayoutParams(dp(56), LayoutParams.WRAP_CONTENT));
        unitSpinner = new Spinner(context);
        unitSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{
                context.getString(R.string.calrem_repeat_days), context.getString(R.string.calrem_repeat_weeks),
                context.getString(R.string.calrem_repeat_months), context.getString(R.string.calrem_repeat_years)}));
        everyRow.addView(unitSpinner);
        addView(everyRow);

        // week days, for weeks
        weekDaysLayout = row();
        // The symbols array is indexed by the Calendar day constants, where SUNDAY is 1, so the
        // loop reads entries 1 to 7 and skips entry 0.
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 7; i++) {
            CheckBox box = new CheckBox(context);
            box.setText(names[Calendar.SUNDAY + i]);
            // Pre-checks today's week day, so a weekly rule defaults to the day it is created on.
            box.setChecked(Calendar.SUNDAY + i == today);
            weekDayBoxes[i] = box;
            weekDaysLayout.addView(box);
        }
        addView(weekDaysLayout);

        // same day or the N-th week, for months
        monthGroup = new RadioGroup(context);
        sameDayButton = new RadioButton(context);
        sameDayButton.setId(View.generateViewId());
        sameDayButton.setText(R.string.calrem_repeat_same_day);
        monthGroup.addView(sameDayButton);
        LinearLayout weekRow = row();
        RadioButton weekOfMonthButton = new RadioButton(context);
        weekOfMonthButton.setId(View.generateViewId());
        weekOfMonthButton.setText(R.string.calrem_repeat_week_of_month);
        monthGroup.addView(weekOfMonthButton);
        // Defaults to today's occurrence of its week day within the month. On the 15th this is 3,
        // since days 15 to 21 are each the third of their week day.
        monthWeekEdit = numberEdit(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH)));
        weekRow.addView(monthWeekEdit, new LayoutParams(dp(56), LayoutParams.WRAP_CONTENT));
        // The number edit sits in its own row inside the group. Only sameDayButton and
        // weekOfMonthButton are radio buttons.
        monthGroup.addView(weekRow);
        monthGroup.check(sameDayButton.getId());
        addView(monthGroup);

        // end
        addView(label(R.string.calrem_repeat_end));
        finishGroup = new RadioGroup(context);
        finishNever = radio(finishGroup, R.string.calrem_repeat_never);
        finishOnDate = radio(finishGroup, R.string.calrem_repeat_on_date);
        finishAfter = radio(finishGroup, R.string.calrem_repeat_after);
        finishCountEdit = numberEdit("10");
        // The count edit is a child of the group, beside the three radios. It is read only when
        // finishAfter is checked.
        finishGroup.addView(finishCountEdit, new LayoutParams(dp(56), LayoutParams.WRAP_CONTENT));
        finishGroup.check(finishNever.getId());
        addView(finishGroup);
        finishDate.add(Calendar.MONTH, 1);
        // Each click on the on-date radio opens the date picker, and the same click also checks
        // the radio.
        finishOnDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFinishDate();
            }
        });

        LinearLayout buttons = row();
        buttons.setGravity(Gravity.END);
        TextView cancel = label(R.string.calrem_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(cancel);
        TextView confirm = label(R.string.calrem_confirm);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, OK only closes the dialog.
                if (callBack != null) {
                    callBack.onRepeatCustom(buildRemind());
                }
                dismiss();
            }
        });
        buttons.addView(confirm);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions follow the adapter order: 0 days, 1 weeks, 2 months, 3 years.
                // Only weeks and months have extra fields.
                weekDaysLayout.setVisibility(position == 1 ? VISIBLE : GONE);
                monthGroup.setVisibility(position == 2 ? VISIBLE : GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both sub-forms start hidden, matching the default unit at position 0, until the listener
        // runs.
        weekDaysLayout.setVisibility(GONE);
        monthGroup.setVisibility(GONE);
    }

    public void setCallBack(RepeatCustomListener callBack) {
        this.callBack = callBack;
    }

    /**
     * Reads the form into a new CustomRemind. Fields that belong to the other units are left as
     * CustomRemind creates them.
     */
    private CustomRemind buildRemind() {
        CustomRemind remind = new CustomRemind();
        remind.type = 5;
        // The spinner position is stored as it is, so repeatType uses the same 0 to 3 order as the
        // adapter.
        remind.repeatType = unitSpinner.getSelectedItemPosition();
        // An empty, unparsable or zero interval becomes 1. For example, "0" reads as 0 and is
        // raised to 1.
        remind.repeatDuring = Math.max(1, readNumber(duringEdit));
        if (remind.repeatType == 1) {
            for (int i = 0; i < 7; i++) {
                if (weekDayBoxes[i].isChecked()) {
                    // ORs in bit i for each checked box. Monday (bit 1) and Wednesday (bit 3) add
                    // 2 | 8 = 10.
                    remind.weekDayFlag |= 1 << i;
                }
            }
        } else if (remind.repeatType == 2) {
            // monthDayFlag 1 means the same day of the month. 2 means the N-th week, with
            // monthWeek at least 1.
            if (monthGroup.getCheckedRadioButtonId() == sameDayButton.getId()) {
                remind.monthDayFlag = 1;
            } else {
                remind.monthDayFlag = 2;
                remind.monthWeek = Math.max(1, readNumber(monthWeekEdit));
            }
        }
        // finishType 0 is never, 1 ends at finishTime and 2 ends after finishCount times. An
        // unchecked group also falls through to 0.
        int finish = finishGroup.getCheckedRadioButtonId();
        if (finish == finishOnDate.getId()) {
            remind.finishType = 1;
            remind.finishTime = finishDate.getTimeInMillis();
        } else if (finish == finishAfter.getId()) {
            remind.finishType = 2;
            // A count too large for an int fails to parse, reads as 0 and so becomes 1.
            remind.finishCount = Math.max(1, readNumber(finishCountEdit));
        } else {
            remind.finishType = 0;
        }
        return remind;
    }

    private void pickFinishDate() {
        DatePickerDialog picker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Set to the last second of the chosen day, so the whole chosen day lies before
                // finishTime.
                finishDate.set(year, month, dayOfMonth, 23, 59, 59);
                // The radio label gets the chosen date appended, in the default locale's date
                // style.
                finishOnDate.setText(getContext().getString(R.string.calrem_repeat_on_date) + " "
                        + DateFormat.getDateInstance().format(finishDate.getTime()));
            }
        }, finishDate.get(Calendar.YEAR), finishDate.get(Calendar.MONTH), finishDate.get(Calendar.DAY_OF_MONTH));
        // The minimum is one second before now, so days before today cannot be picked while today
        // can.
        picker.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
        picker.show();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns 0 for blank text or text that is not an int, and callers raise that to 1.
     */
    private static int readNumber(EditText edit) {
        String text = edit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    private TextView label(int textRes) {
        TextView label = new TextView(getContext());
        label.setText(textRes);
        label.setPadding(dp(8), dp(12), dp(8), dp(12));
        return label;
    }

    private EditText numberEdit(String value) {
        EditText edit = new EditText(getContext());
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setText(value);
        edit.setGravity(Gravity.CENTER);
        return edit;
    }

    /**
     * Each radio gets a generated id, which is what the groups' getCheckedRadioButtonId is
     * compared against.
     */
    private RadioButton radio(RadioGroup group, int textRes) {
        RadioButton button = new RadioButton(getContext());
        button.setId(View.generateViewId());
        button.setText(textRes);
        group.addView(button);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
