/*
 * Holds what one notification entry needs: an int id, text, an icon Drawable and the PendingIntent
 * fired on tap.
 */
package com.syvitia.note.core.module.note.model;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

public class NotificationItem {
    public int id; // id
    public String text; // 内容
    public Drawable icon; // 图标
    public PendingIntent contentIntent; // 点击之后的意图
}
