/*
 * Hands out the shared core, typed as ICore so the IInterCore members stay hidden.
 */
package com.syvitia.note.core;

public class NoteCore {
    public static final ICore getInstance() {
        return NoteCoreApi.getCoreInstance();
    }
}
