package com.syvitia.android.note.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service the permission pages ask the user to turn on ("power saving" row, code 7):
 * while it is enabled the system keeps the app's process alive. It reads no window content and
 * asks only for window changes (res/xml/note_accessibility_service.xml), which it does not use.
 */
public class NoteAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only the bound service matters; the events carry nothing the app needs.
    }

    @Override
    public void onInterrupt() {
        // Nothing is spoken or shown, so there is nothing to stop.
    }
}
