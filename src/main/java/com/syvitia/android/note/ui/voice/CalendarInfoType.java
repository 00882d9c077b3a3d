/*
 * Gson type token for CalendarInfo; subclassing keeps the type argument readable at runtime for
 * deserialization.
 */
package com.syvitia.android.note.ui.voice;

import com.google.gson.reflect.TypeToken;
import com.syvitia.android.note.ui.calendar.base.CalendarInfo;

final class CalendarInfoType extends TypeToken<CalendarInfo> {
    final VoiceEditActivity activity;

    CalendarInfoType(VoiceEditActivity activity) {
        this.activity = activity;
    }
}
