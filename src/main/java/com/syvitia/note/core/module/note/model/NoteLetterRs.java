/*
 * Wraps a list of NoteLetter entries under the field name letter.
 */
package com.syvitia.note.core.module.note.model;

import java.util.List;

public class NoteLetterRs {
    public List<NoteLetter> letter;
}
