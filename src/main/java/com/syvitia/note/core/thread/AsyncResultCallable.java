/*
 * Fixes the Next type of AsyncCallable to Void for tasks that only produce a final result, and
 * forwards each constructor unchanged.
 */
package com.syvitia.note.core.thread;

import bolts.CancellationToken;

public abstract class AsyncResultCallable<Param, Result> extends AsyncCallable<Param, Void, Result> {

    public AsyncResultCallable() {
        super();
    }

    public AsyncResultCallable(Param param) {
        super(param);
    }

    public AsyncResultCallable(Param param, CancellationToken cancellationToken) {
        super(param, cancellationToken);
    }
}
