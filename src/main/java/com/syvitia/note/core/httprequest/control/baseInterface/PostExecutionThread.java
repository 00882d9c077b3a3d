package com.syvitia.note.core.httprequest.control.baseInterface;

import rx.Scheduler;

/**
 * Provides the scheduler on which request results are observed.
 */
public interface PostExecutionThread {
    /**
     * Implementations must override this exact name, getSchedular, as it is spelled.
     */
    Scheduler getSchedular();
}
