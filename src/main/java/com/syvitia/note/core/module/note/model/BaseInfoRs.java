package com.syvitia.note.core.module.note.model;

/**
 * Answer of requests whose result is only the code.
 */
public class BaseInfoRs {
}
