/*
 * Builds the top settings page as a vertical list of rows, each with its own click action. It also
 * supplies the two row builders that SettingMoreActivity uses. The language row opens the language
 * page, six group rows open SettingMoreActivity with a section constant, and the last three open
 * permission help, help and about. onResume refreshes the language row's value, and
 * onActivityResult rebuilds the page with recreate when the stored language has changed since
 * onCreate.
 */
package com.syvitia.android.note.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.ui.setting.help.HelpActivity;
import com.syvitia.android.note.ui.setting.help.PermissionHelpActivity;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.note.core.module.system.ConfigMng;

/**
 * 设置: the settings list. Language, the setting groups (each opens SettingMoreActivity),
 * permissions, help and about.
 */
public class SettingActivity extends BaseActivity {
    /**
     * Intent extra key, read in onCreate and forwarded unchanged to HelpActivity.
     */
    private static final String EXTRA_FROM_HOME = "extra_from_home";

    /**
     * Only a result arriving with this request code can lead to recreate in onActivityResult.
     */
    private static final int REQUEST_LANGUAGE = 2;

    private boolean fromHome;
    private TextView languageValue;
    /**
     * The language code that was current when onCreate ran. recreate runs onCreate again, which
     * resets it to the new code.
     */
    private String shownLanguage;

    public static void start(Context context, boolean fromHome) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        // NEW_TASK lets callers pass a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.setting_title_setting));
        titleBar.setBackClickFinish(this);
        // Defaults to false when the extra is absent.
        fromHome = getIntent().getBooleanExtra(EXTRA_FROM_HOME, false);
        shownLanguage = ConfigMng.getLanguageToServer();

        ViewGroup content = findViewById(R.id.ll_setting_content);
        // The row starts with an empty value; onResume fills it with the language name through
        // languageValue, so the TextView is kept here.
        View languageRow = addRow(content, R.string.setting_txt_language, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LanguageSettingActivity.start(SettingActivity.this, 0);
            }
        });
        languageValue = languageRow.findViewById(R.id.tv_row_value);
        // Each section constant is passed to SettingMoreActivity, which picks its title and rows
        // from it; SECTION_DISPLAY is also the group it falls back to.
        addSectionRow(content, R.string.settings_txt_section_lock, SettingMoreActivity.SECTION_LOCK);
        addSectionRow(content, R.string.settings_txt_section_display, SettingMoreActivity.SECTION_DISPLAY);
        addSectionRow(content, R.string.settings_txt_section_sidebar, SettingMoreActivity.SECTION_SIDEBAR);
        addSectionRow(content, R.string.settings_txt_section_sync, SettingMoreActivity.SECTION_SYNC);
        addSectionRow(content, R.string.settings_txt_section_edit, SettingMoreActivity.SECTION_EDIT);
        addSectionRow(content, R.string.settings_txt_section_calendar, SettingMoreActivity.SECTION_CALENDAR);
        addRow(content, R.string.guide_title_authorization, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelpActivity.start(SettingActivity.this);
            }
        });
        addRow(content, R.string.help_title_help, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
                // Of the rows here, only the help page is handed fromHome.
                intent.putExtra(EXTRA_FROM_HOME, fromHome);
                startActivity(intent);
            }
        });
        addRow(content, R.string.menu_btn_about, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.start(SettingActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The language page applies its choice itself; the row shows the current one.
        languageValue.setText(getLanguageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The language page (started for request 2) applies a new language itself; this page
        // is then drawn again in it.
        if (requestCode == REQUEST_LANGUAGE && !ConfigMng.getLanguageToServer().equals(shownLanguage)) {
            recreate();
        }
    }

    /**
     * Maps the stored language code to a display name through two parallel arrays: the index whose
     * language_key entry matches the code, ignoring case, picks the language_value entry at that
     * same index. The loop stops at the shorter array. For example, if "en" sat at index 3 of the
     * keys, a stored "EN" would show values[3]. A code with no match is returned as is, so the row
     * shows the raw code rather than nothing.
     */
    private String getLanguageName() {
        String language = ConfigMng.getLanguageToServer();
        String[] values = getResources().getStringArray(R.array.language_value);
        String[] keys = getResources().getStringArray(R.array.language_key);
        for (int i = 0; i < keys.length && i < values.length; i++) {
            if (keys[i].equalsIgnoreCase(language)) {
                return values[i];
            }
        }
        return language;
    }

    private void addSectionRow(ViewGroup content, int titleRes, final int section) {
        addRow(content, titleRes, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingMoreActivity.launch(SettingActivity.this, section);
            }
        });
    }

    /**
     * Adds a row with a title, a value on the right and an arrow; a tap runs listener.
     */
    static View addRow(ViewGroup content, int titleRes, String value, View.OnClickListener listener) {
        // Inflated with attachToRoot false so that addView below attaches it with its own
        // full-width layout params.
        View row = LayoutInflater.from(content.getContext()).inflate(R.layout.item_setting_row, content, false);
        ((TextView) row.findViewById(R.id.tv_row_title)).setText(titleRes);
        ((TextView) row.findViewById(R.id.tv_row_value)).setText(value);
        // The shared row layout holds a value text, an arrow and a switch; a plain row hides the
        // switch.
        row.findViewById(R.id.sw_row).setVisibility(View.GONE);
        // listener may be null: several callers pass null here and set the click listener
        // afterwards, once they hold the row's value TextView.
        row.setOnClickListener(listener);
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * Adds a row with a title and a switch; a tap on the row flips the switch.
     */
    static SwitchCompat addSwitchRow(ViewGroup content, int titleRes, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        View row = LayoutInflater.from(content.getContext()).inflate(R.layout.item_setting_row, content, false);
        ((TextView) row.findViewById(R.id.tv_row_title)).setText(titleRes);
        // A switch row hides the value and the arrow, leaving only the title and the switch.
        row.findViewById(R.id.tv_row_value).setVisibility(View.GONE);
        row.findViewById(R.id.tv_row_arrow).setVisibility(View.GONE);
        final SwitchCompat switchView = row.findViewById(R.id.sw_row);
        // The initial state is set before the listener is attached, so building the row does not
        // fire the listener and write the setting back.
        switchView.setChecked(checked);
        switchView.setOnCheckedChangeListener(listener);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle changes the checked state, so the same OnCheckedChangeListener runs as it
                // would for a tap on the switch itself.
                switchView.toggle();
            }
        });
        content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returns the switch rather than the row, so callers can later reset it with setChecked.
        return switchView;
    }
}
