package com.syvitia.libs.report;

import com.syvitia.libs.event.EventManager;

/**
 * Another name under which callers reach the one event sender, {@link EventManager}.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static EventManager getInstance() {
        return EventManager.getInstance();
    }
}
