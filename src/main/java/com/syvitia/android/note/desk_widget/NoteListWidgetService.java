/*
 * Supplies the home-screen collection widget with a WidgetListFactory built from each incoming
 * intent.
 */
package com.syvitia.android.note.desk_widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class NoteListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(intent);
    }
}
