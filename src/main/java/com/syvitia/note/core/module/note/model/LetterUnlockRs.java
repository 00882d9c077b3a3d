/*
 * Wraps a single NoteLetter under the field name letter.
 */
package com.syvitia.note.core.module.note.model;

public class LetterUnlockRs {

    public NoteLetter letter;
}
