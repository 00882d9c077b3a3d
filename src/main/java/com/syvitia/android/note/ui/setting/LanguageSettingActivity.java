/*
 * Lists the app's languages from three parallel resource arrays (names, language codes and type
 * numbers), marks the one matching the saved server language, and lets the user pick another. The
 * pick is held in memory until the user leaves. Both the title-bar back button and the back key go
 * through goBack, which applies the change only if the selected row differs from the one the
 * screen opened on. Applying it updates the locale, stores it in ConfigMng, rebinds app-wide
 * helpers, and refreshes the floating window and home-screen widgets.
 */
package com.syvitia.android.note.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppController;
import com.syvitia.android.note.analytics.AppsFlyerTracker;
import com.syvitia.android.note.desk_float.FloatWindowManager;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.model.LocaleBean;
import com.syvitia.android.note.ui.setting.adapter.LocaleAdapter;
import com.syvitia.app.framework.util.ConfigUtils;
import com.syvitia.app.framework.util.ToastUtil;
import com.syvitia.app.framework.wl.app.AppContextHolder;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.TitleBarView;
import com.syvitia.note.core.module.system.ConfigMng;
import com.syvitia.note.core.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 语言设置
 */
public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LocaleAdapter localeAdapter;
    private ArrayList<LocaleBean> localeList;
    private LocaleBean selectedLocaleBean;
    /**
     * Starts as the saved server language code and becomes the code of the tapped row.
     */
    private String selectedLanguage;
    private int selectedIndex;
    /**
     * Row index selected when the screen opened; goBack compares it with selectedIndex to tell
     * whether anything changed.
     */
    private int initialIndex;
    String[] languageValues;
    String[] languageKeys;
    /**
     * applyLanguage indexes this with selectedIndex, which assumes list positions line up with
     * array positions. That holds only while no language key repeats, because repeated keys
     * collapse in the map.
     */
    int[] languageTypes;

    /**
     * Opens the screen for a result with request code 2.
     */
    public static void start(Activity activity, int greetingId) {
        Intent intent = new Intent(activity, LanguageSettingActivity.class);
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        setTitle(R.string.setting_txt_language);
        titleBar.setBackClickListener(this);

        ListView lvLocale = findViewById(R.id.lv_locale);
        localeAdapter = new LocaleAdapter(this);
        lvLocale.setAdapter(localeAdapter);
        lvLocale.setOnItemClickListener(this);
        Resources res = getResources();
        languageValues = res.getStringArray(R.array.language_value);
        languageKeys = res.getStringArray(R.array.language_key);
        languageTypes = res.getIntArray(R.array.language_type);
        selectedLanguage = ConfigMng.getLanguageToServer();
        localeList = new ArrayList<>();
        boolean noSelect = true;
        // LinkedHashMap keys the beans by code but keeps resource order. A repeated code replaces
        // the earlier bean but keeps the first key's position.
        Map<String, LocaleBean> localeData = new LinkedHashMap<String, LocaleBean>();
        // An exception, such as the key array being shorter than the names array, stops filling
        // the map and keeps the entries added so far.
        try {
            for (int i = 0; i < languageValues.length; i++) {
                LocaleBean localeBean = new LocaleBean();
                localeBean.name = languageValues[i];
                localeBean.language = languageKeys[i];
                localeBean.locale = new Locale(languageKeys[i]);
                localeData.put(languageKeys[i], localeBean);
            }
        } catch (Exception e) {
        }
        for (Map.Entry<String, LocaleBean> entry : localeData.entrySet()) {
            LocaleBean localeBean = entry.getValue();
            // The match ignores case, so a saved "EN" selects the "en" row.
            if (localeBean.language.equalsIgnoreCase(selectedLanguage)) {
                localeBean.isSelect = true;
                noSelect = false;
            } else {
                localeBean.isSelect = false;
            }
            localeList.add(localeBean);
        }
        // Example: with rows en, zh, ja and a saved value of "ja", the scan finds the mark at
        // position 2, so initialIndex is 2.
        if (!noSelect) {
            int localeLen = localeList.size();
            for (int i = 0; i < localeLen; i++) {
                if (localeList.get(i).isSelect) {
                    initialIndex = i;
                    break;
                }
            }
        } else {
            // Fallback when nothing matches. It marks the "en" bean, which is the same object as
            // in the list, and uses index 0. This needs an "en" key to exist, and index 0 points
            // at it only if "en" comes first in the arrays.
            localeData.get("en").isSelect = true;
            initialIndex = 0;//defaultSelect
        }

        // selectedLocaleBean stays null until a different row is tapped.
        selectedIndex = initialIndex;
        localeAdapter.setData(localeList);
    }

    /**
     * 更新语言
     */
    private void applyLanguage() {
        // If no other row was tapped, selectedLocaleBean is null and nothing is applied.
        if (selectedLocaleBean != null && selectedLanguage != null) {
            LanguageUtil.updateLanguage(this, selectedLocaleBean.locale);
            ConfigMng instance = ConfigMng.getInstance();
            instance.saveStringKey("language_config", selectedLanguage);
            // Each commitSync writes the pending keys before the code continues, so
            // language_config is stored before language and lan_type.
            instance.commitSync();
            instance.saveStringKey("language", selectedLanguage);
            instance.saveIntKey("lan_type", languageTypes[selectedIndex]);
            instance.commitSync();
            ConfigMng sharedConfig = ConfigMng.getInstance();
            // After the locale change, ConfigUtils, AppContextHolder and ToastUtil are rebound to
            // the application context.
            ConfigUtils.init(this.getApplicationContext(), sharedConfig);

            AppContextHolder.sAppContext = getApplicationContext();
            ToastUtil.setContext(getApplicationContext());

            AppController.setupLanguageAndAds(this);
            AppController.initUiState(this);

            // The floating sidebar is closed and shown again only when it is enabled, so it is
            // recreated after the change.
            if (ConfigMng.getMenuSidebarFloatStatus()) {
                FloatWindowManager.getInstance().close();
                FloatWindowManager.getInstance().show(true);
            }
            // 更新widget
            NoteWidgetManager.getInstance().notifyListWidgetUpdate();
            NoteWidgetManager.getInstance().notifyQuickFuncWidgetUpdate();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Tapping the row that is already selected does nothing. If the user picks another row and
        // then returns to the first one, goBack sees no change and applies nothing.
        if (selectedIndex != position) {
            localeList.get(position).isSelect = true;
            int localeLen = localeList.size();
            for (int i = 0; i < localeLen; i++) {
                if (i != position) {
                    localeList.get(i).isSelect = false;
                }
            }
            // The same list is passed back so the adapter redraws the selection marks.
            localeAdapter.setData(localeList);
            selectedLocaleBean = localeList.get(position);
            selectedLanguage = selectedLocaleBean.language;
            selectedIndex = position;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == TitleBarView.ID_BACK) {
            goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // goBack runs only on the first down event, not on auto-repeats while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
        }
        return false;
    }

    /**
     * 处理回退
     */
    private void goBack() {
        // Example: the screen opened on index 2 and the user picked 0, so the indexes differ. The
        // refresh flag is stored first, then the language is applied, then the screen finishes.
        if (initialIndex == selectedIndex) {
            finish();
        } else {
            ConfigMng.getInstance().saveBooleanKey("key_ref_now_server", true);
            ConfigMng.getInstance().commitSync();
            applyLanguage();
            AppsFlyerTracker.init(this);
            finish();
        }
    }
}
