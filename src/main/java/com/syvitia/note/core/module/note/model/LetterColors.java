/*
 * Holds nine color strings, c1 to c3 and t1 to t6, which NoteLetter.makeLetterColors fills by
 * parsing JSON.
 */
package com.syvitia.note.core.module.note.model;

public class LetterColors {
    public String c1;
    public String c2;
    public String c3;
    public String t1;
    public String t2;
    public String t3;
    public String t4;
    public String t5;
    public String t6;
}
