/*
 * Holds a code string and a numeric user id as public fields.
 */
package com.syvitia.note.core.module.account.model;

public class VerifyCodeInfo {
    public String code;
    public long user_id;
}
