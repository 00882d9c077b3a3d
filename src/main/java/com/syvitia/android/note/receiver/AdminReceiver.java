package com.syvitia.android.note.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * 设备管理器: the device admin component the help and permission pages add or remove, so the
 * system keeps the app from being stopped. Its policies are in res/xml/device_admin.xml.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
