package com.syvitia.app.framework.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests runtime permissions through Android's own API. Permissions already granted are not
 * asked again; the result arrives in the activity's onRequestPermissionsResult, which BaseActivity
 * hands to onRequestPermissionsResult here.
 */
public class PermissionHelper {
    private static final int FIRST_REQUEST_CODE = 0x7100;
    private static final int REQUEST_CODE_COUNT = 0x100;
    private static PermissionHelper sInstance;

    private final SparseArray<PermissionCallback> mPending = new SparseArray<>();
    private int mNextRequest = 0;

    public static synchronized PermissionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionHelper();
        }
        return sInstance;
    }

    public synchronized void request(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        int requestCode = FIRST_REQUEST_CODE + mNextRequest;
        mNextRequest = (mNextRequest + 1) % REQUEST_CODE_COUNT;
        mPending.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }

    /**
     * Delivers the result of a request made here. Returns false for request codes that are not
     * ours. An empty result (the request was interrupted) counts as refused.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (this) {
            if (mPending.indexOfKey(requestCode) < 0) {
                return false;
            }
            callback = mPending.get(requestCode);
            mPending.remove(requestCode);
        }
        if (callback == null) {
            return true;
        }
        if (grantResults.length == 0) {
            callback.onDenied(permissions.length > 0 ? permissions[0] : null);
            return true;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                callback.onDenied(permissions[i]);
                return true;
            }
        }
        callback.onGranted();
        return true;
    }
}
