package com.syvitia.libs.analytics;

import com.syvitia.libs.event.EventManager;

/**
 * Another name under which callers reach the one event sender, {@link EventManager}.
 */
public final class AnalyticsManager {

    private AnalyticsManager() {
    }

    public static EventManager getInstance() {
        return EventManager.getInstance();
    }
}
