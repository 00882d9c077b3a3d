package com.syvitia.android.note.desk_widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.AppTestRunner;
import com.syvitia.android.note.AppTestSupport;
import com.syvitia.android.note.desk_widget.choose.NoteDetailChooseActivity;
import com.syvitia.android.note.desk_widget.provider.NoteDetailWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.NoteListViewWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.NoteSmallWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.QuickFuncWidgetProvider;
import com.syvitia.android.note.ui.main.model.NoteContentEvent;
import com.syvitia.android.note.ui.main.MainHomeActivity;
import com.syvitia.android.note.ui.notecontent.ImageTextNoteActivity;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;
import com.syvitia.note.core.module.note.model.ImageTextNote;
import com.syvitia.note.core.module.system.ConfigMng;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DeskWidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** Saves a text note as an editor hands it to the home. */
    private static NoteInfo postTextNote(String text) throws Exception {
        ImageTextNote content = new ImageTextNote();
        content.setTitle("");
        content.setImages(new ArrayList<String>());
        content.setText(text);
        content.setDescription(text);
        NoteContentEvent event = new NoteContentEvent();
        event.operType = NoteContentEvent.OPER_ADD;
        event.type = 1;
        event.fontSize = 16;
        event.imageTextNote = content;
        EventBus.getDefault().post(event);
        AppTestSupport.idle();
        return event.editNoteInfo;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row texts the list widget's service hands the launcher. */
    private String listRows(int widgetId) {
        Intent bind = new Intent(app, NoteListWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(NoteListWidgetService.class).onGetViewFactory(bind);
        factory.onCreate();
        factory.onDataSetChanged();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            if (row != null) {
                rows.append(text(row.apply(app, new FrameLayout(app)), R.id.tv_title)).append('|');
            }
        }
        return rows.toString();
    }

    @Test
    public void listWidgetShowsNotesAndRedrawsWhenANoteChanges() throws Exception {
        AppTestSupport.startHome();
        ConfigMng.setCurrCategoryId(-1L);
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int id = widgets.createWidget(NoteListViewWidgetProvider.class, R.layout.view_desk_top_list_widget);
        View before = widgets.getViewFor(id);
        assertEquals(app.getString(R.string.index_txt_all), text(before, R.id.typeChoose));

        String note = "widget list " + System.nanoTime();
        postTextNote(note);

        assertNotSame(before, widgets.getViewFor(id));
        assertTrue(listRows(id).contains(note + "|"));
    }
}
