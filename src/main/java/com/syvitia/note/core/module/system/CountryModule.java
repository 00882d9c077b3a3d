/*
 * Loads the list of countries from a JSON asset and caches it, then answers lookups against that
 * list. getCountryList reads countries.json, or countries_ru.json when the server language is
 * "ru". The lookup methods scan the list in order and match on the system region, a phone-number
 * prefix, an exact zone code, a code plus region, or a region alone. The lookups return null when
 * nothing matches, except getCurrentCountry, which falls back to the first entry.
 */
package com.syvitia.note.core.module.system;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.FileUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.SystemUtil;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.system.model.Country;
import com.syvitia.note.core.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 读取多国区号配置文件
 */
public class CountryModule extends BaseModule {

    private final String TAG = CountryModule.class.getSimpleName();

    /**
     * Filled lazily by getCountryList. It stays null if the asset is empty or fails to parse, and
     * an empty parsed list is reloaded on the next call.
     */
    private ArrayList<Country> mCountryList = null;

    // 获取当前手机的区域
    public Country getCurrentCountry() {
        // The country of the system's first locale, e.g. [en-US, fr-FR] gives "US", whatever
        // language the app itself is set to.
        String reg = SystemUtil.getSystemLocale().getCountry();

        Logger.d("getCurrentCountry==========1:reg:" + reg);
        Country c = null;
        ArrayList<Country> countries = getCountryList();
        // Needs getCountryList to have loaded a list; a null result throws NullPointerException on
        // this size call.
        int len = countries.size();

        Logger.d("getCurrentCountry==========size:" + len);
        for (int i = 0; i < len; ++i) {
            Country cc = countries.get(i);
            // Matches case-insensitively, so "us" in the asset matches region "US"; the first
            // matching entry wins.
            if (cc.region.compareToIgnoreCase(reg) == 0) {
                c = cc;
                break;
            }
        }
        if (c == null) {
            Logger.d("getCurrentCountry==========country is null");
            // Falls back to the first entry, so the loaded list must be non-empty or this throws
            // IndexOutOfBoundsException.
            c = countries.get(0);
        }
        return c;
    }

    /**
     * Strips one leading "+", then returns the first country whose zone code is a prefix of the
     * account. Because list order decides ties, "+4412345" matches zone "4" if such an entry comes
     * before "44". Returns null for an empty account or when nothing matches.
     */
    public Country getAccountCountryCode(String account) {
        if(!TextUtils.isEmpty(account)){
            if (account.startsWith("+")) {
                account = account.substring(1);
            }
            ArrayList<Country> countryList = getCountryList();
            for (Country countryItem : countryList) {
                // A prefix test, not a full match, so the rest of the number is ignored.
                if (account.startsWith(countryItem.zoneCode)) {
                    return countryItem;
                }
            }
        }
        return null;
    }

    /**
     * Drops the matched zone code and any leading "+". For "+4412345" with zone "44" the count
     * becomes 3 and the result is "12345". A null account, an account with no match, or one no
     * longer than the code comes back unchanged.
     */
    public String removeCountryCode(String account){
        int countyCodeCount = 0;

        Country c = getAccountCountryCode(account);
        if (c != null) {
            countyCodeCount = c.zoneCode.length();

            if (account.startsWith("+")) {
                countyCodeCount += 1;
            }

            // Stops an account that is only the code, such as "+44" where the length equals the
            // count of 3, from becoming an empty string.
            if (account.length() > countyCodeCount) {
                return account.substring(countyCodeCount);
            }
        }
        return account;
    }

    /**
     * Exact match on zone code after stripping one leading "+", so "+44" and "44" both find zone
     * "44". Returns null when the input is empty or not found.
     */
    public Country quickMatchByCode(String countryCode) {
        if(!TextUtils.isEmpty(countryCode)) {
            if (countryCode.startsWith("+")) {
                countryCode = countryCode.substring(1);
            }
            ArrayList<Country> countryList = getCountryList();
            for (Country countryItem : countryList) {
                if (countryCode.equals(countryItem.zoneCode)) {
                    return countryItem;
                }
            }
        }
        return null;
    }

    /**
     * Both code and region must match exactly, and here the region is compared case-sensitively,
     * unlike getCurrentCountry.
     */
    public Country quickMatchByCode(String countryCode, String region) {
        if(!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(region)) {
            if (countryCode.startsWith("+")) {
                countryCode = countryCode.substring(1);
            }
            ArrayList<Country> countryList = getCountryList();
            for (Country countryItem : countryList) {
                if (countryCode.equals(countryItem.zoneCode)
                        && region.equals(countryItem.region)) {
                    return countryItem;
                }
            }
        }
        return null;
    }

    /**
     * Case-sensitive exact region match; returns null when the input is empty or not found.
     */
    public Country quickMatchByRegion(String region) {
        if(!TextUtils.isEmpty(region)) {
            ArrayList<Country> countryList = getCountryList();
            for (Country countryItem : countryList) {
                if (region.equals(countryItem.region)) {
                    return countryItem;
                }
            }
        }
        return null;
    }

    /**
     * Returns the cached list when it has entries; otherwise it reads and parses the asset again
     * on each call.
     */
    public ArrayList<Country> getCountryList() {
        if (mCountryList != null && mCountryList.size() > 0) {
            return mCountryList;
        }
        String iFile = "countries.json";

        // 俄语版应用读取俄语版配置
        ConfigMng.getInstance();
        // The file is chosen only when the cache is empty, so once a list is loaded, a later
        // language change keeps the old file's entries.
        if ("ru".equals(ConfigMng.getLanguageToServer())) {
            iFile = "countries_ru.json";
        }
        // An empty or unreadable asset skips parsing and leaves mCountryList as it was, which is
        // null on a first call.
        String content = FileUtil.readAsset(mContext, iFile);

        if (!TextUtils.isEmpty(content)){
            try {
                Gson gson = GsonUtil.getInstance();
                // The anonymous TypeToken subclass keeps the ArrayList<Country> element type so
                // Gson builds Country objects; a parse failure is logged and the cache is left
                // unset.
                Type type = new TypeToken<ArrayList<Country>>(){}.getType();
                mCountryList = gson.fromJson(content, type);
            } catch (Exception e) {
                Log.e("Country", e.getMessage());
                e.printStackTrace();
            }
        }
        return mCountryList;
    }

}
