/*
 * Plain data holder for a contact's identifier, name and phone number.
 */
package com.syvitia.android.note.model;

public class LocalContactInfo {
    public String id;
    public String name;
    public String number;
}
