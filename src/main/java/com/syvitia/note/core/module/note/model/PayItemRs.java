/*
 * Wraps an ArrayList of PayItem entries under the field name list.
 */
package com.syvitia.note.core.module.note.model;

import java.util.ArrayList;

public class PayItemRs {
    public ArrayList<PayItem> list;
}
