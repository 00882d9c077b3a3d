package com.syvitia.note.core.listener;

import com.syvitia.note.core.module.BaseModule;

/**
 * Told when the core has built a module of type T.
 */
public interface IModuleLife<T extends BaseModule> {

    void onModuleCreate(T module);
}
