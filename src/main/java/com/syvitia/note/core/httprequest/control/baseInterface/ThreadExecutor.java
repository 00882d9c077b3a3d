package com.syvitia.note.core.httprequest.control.baseInterface;

import java.util.concurrent.Executor;

/**
 * An {@link Executor} used to run work in a background thread.
 */
public interface ThreadExecutor extends Executor {
}
