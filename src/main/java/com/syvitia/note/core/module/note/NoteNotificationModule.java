/*
 * Holds the current notification items in one list guarded by a private lock, so adds, removals,
 * replacement and snapshots from different threads don't interleave.
 */
package com.syvitia.note.core.module.note;

import com.syvitia.note.core.module.BaseBuss;
import com.syvitia.note.core.module.note.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NoteNotificationModule extends BaseBuss {
    private static final String TAG = "NoteNotificationModule";
    /**
     * Zero-length array used only as a monitor.
     */
    private static final byte[] lock = new byte[0];
    private List<NotificationItem> currNotifications = new ArrayList<>();

    public void addNotification(NotificationItem item) {
        synchronized (lock) {
            currNotifications.add(item);
        }
    }

    public void removeNotification(int id) {
        synchronized (lock) {
            for (NotificationItem item : currNotifications) {
                if (item.id == id) {
                    // Only the first item with a matching id is removed; breaking right after
                    // removal keeps the for-each loop from advancing over a modified list.
                    currNotifications.remove(item);
                    break;
                }
            }
        }
    }

    public void setCurrNotifications(List<NotificationItem> currNotifications) {
        synchronized (lock) {
            // Items are copied into this instance's own list; passing null just empties it.
            this.currNotifications.clear();
            if (currNotifications != null) {
                for (NotificationItem item : currNotifications) {
                    this.currNotifications.add(item);
                }
            }
        }
    }

    public List<NotificationItem> getCurrNotifications() {
        synchronized (lock) {
            // Returns a copy, so callers can iterate while others change the list.
            return new ArrayList<>(currNotifications);
        }
    }
}
