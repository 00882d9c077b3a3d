/*
 * Builds a signed request header entirely inside the constructor. It gathers device, app and
 * screen fields into a JSON string kept as base, stamps the current time and a 10-character random
 * nonce, and then hashes all three with a caller-supplied key into sign. The getters only hold
 * meaningful values after the constructor has run. The setters just assign, so changing a field
 * afterwards does not recompute sign. An exception at any step is printed and swallowed, so the
 * fields from that step on keep their defaults: null strings and a timestamp of 0.
 */
package com.syvitia.android.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.common.AppUtils;
import com.syvitia.common.DeviceUtils;
import com.syvitia.util.DensityUtil;
import com.syvitia.common.EncryptUtils;
import com.syvitia.android.ad.common.NetWorkTypeUtils;
import com.syvitia.libs.core.utils.RandomUtils;
import com.syvitia.libs.event.EventManager;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ADHttpBuild {


    private static final String TAG = "ADHttpBuild";
    /**
     * Compact JSON of the device and app fields; the same string is stored here and signed under
     * the name base.
     */
    private String base;

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    /**
     * Milliseconds since the epoch, taken right after base is built; it enters the signed text in
     * its decimal form.
     */
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Random 10-character string from RandomUtils, signed next to the timestamp.
     */
    private String nonce;

    public String getNonce() {
        return nonce;

    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * 签名
     */
    private String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }



    /**
     * key is never stored in a field; it only affects sign, as the last pair of the signed text.
     */
    public ADHttpBuild(Context context, String key ,String app_lang, String app_id, String ad_app_id){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("os", 1);
            jsonObject.put("device_id", DeviceUtils.getDeviceId(context));
            jsonObject.put("guid", EventManager.getGuid(context));
            jsonObject.put("device_model", DeviceUtils.getDeviceModel());
            jsonObject.put("app_lang", app_lang);
            jsonObject.put("sys_lang", DeviceUtils.getSystemLocale().getLanguage());
            // app_version is a fixed literal rather than read from the package; the installed
            // version name goes separately into version_name.
            jsonObject.put("app_version", "12000002");
            jsonObject.put("sys_version", Build.VERSION.RELEASE);
            jsonObject.put("channel", "");
            jsonObject.put("version_name", AppUtils.getVersionName(context));
            // The SDK level is sent as a string, while the screen sizes below go in as whatever
            // DensityUtil returns.
            jsonObject.put("i_sys_version", String.valueOf(Build.VERSION.SDK_INT));
            jsonObject.put("app_id", app_id);
            jsonObject.put("ad_app_id", ad_app_id);
            jsonObject.put("network_type", NetWorkTypeUtils.getNetWorkType());
            jsonObject.put("screen_width", DensityUtil.getScreenWidth());
            jsonObject.put("screen_height", DensityUtil.getScreenHeight());



            // base is set before timestamp and nonce, and all three are read back through the
            // getters when the header map is filled.
            this.setBase(jsonObject.toString());
            this.setTimestamp(System.currentTimeMillis());
            this.setNonce(RandomUtils.getRandomString(10));

            // TreeMap orders the keys alphabetically, so the signed string is always
            // "base=...&nonce=...&timestamp=...&key=K" whatever order they are put in.
            TreeMap<String, Object> header = new TreeMap<>();
            header.put("base", this.getBase());
            header.put("nonce",this.getNonce());
            header.put("timestamp",this.getTimestamp());
            // Each entry becomes name=value followed by an ampersand, and the Long timestamp is
            // appended as its decimal text.
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, Object> entry : header.entrySet()) {
                String name = entry.getKey();
                Object val = entry.getValue();
                if (!TextUtils.isEmpty(name) && name.equals("content")) {
                    continue;
                }
                sb.append(name);
                sb.append("=");
                sb.append(val);
                sb.append("&");
            }
            // The key pair is added last with no trailing ampersand, after the sorted pairs.
            sb.append("key=");
            sb.append(key);
            // Hex MD5 of the whole string, uppercased, e.g.
            // "base={...}&nonce=aB3dE5gH7j&timestamp=T&key=K" gives 32 uppercase hex characters.
            setSign(EncryptUtils.md5(sb.toString()).toUpperCase());
            Log.e(TAG,"setSign MD5 = "+getSign());
        } catch (Exception e) {
            // If anything fails, construction still completes, and the object may have a null
            // sign.
            e.printStackTrace();
        }

    }



}
