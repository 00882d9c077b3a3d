/*
 * Declares a javax.inject scope annotation kept at runtime; Runner is annotated with it.
 */
package com.syvitia.note.core.httprequest.control;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface PerActivity {
}
