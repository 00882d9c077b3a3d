package com.syvitia.note.core.listener;

/**
 * Base of the listeners a business module (BaseBuss) calls back.
 */
public interface BussJNIListener {
}
