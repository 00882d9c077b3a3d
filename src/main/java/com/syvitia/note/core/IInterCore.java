/*
 * Widens ICore with a reset of a single module class, the separately cached database module and a
 * getter for the image cache proxy.
 */
package com.syvitia.note.core;

import com.syvitia.note.core.listener.IImageCacheProxy;
import com.syvitia.note.core.module.BaseModule;
import com.syvitia.note.core.module.system.DbModule;

public interface IInterCore extends ICore {

    void reset(Class<? extends BaseModule> model);

    DbModule getDbModule();

    IImageCacheProxy getImageCacheProxy();
}
