/*
 * Lazily builds the one CoreModule with double-checked locking; volatile keeps other threads from
 * seeing a half-built instance.
 */
package com.syvitia.note.core;

public class NoteCoreApi {
    private static volatile IInterCore instance ;
    public static final IInterCore getCoreInstance() {
        if(instance == null){
            synchronized (NoteCoreApi.class) {
                if(instance == null){
                    instance = new CoreModule();
                }
            }
        }
        return instance;
    }
}
