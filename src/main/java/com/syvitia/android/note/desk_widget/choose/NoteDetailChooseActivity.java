/*
 * Reads the widget id from the intent and sets a cancelled result first. It then lists the notes
 * of types 1 to 4 through FloatListItemAdapter. A tap stores the note against the widget, with a
 * type taken from the widget's provider class. It then asks widgets to redraw and returns
 * RESULT_OK with the same widget id. Without a valid widget id the screen closes at once.
 */
package com.syvitia.android.note.desk_widget.choose;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsinnova.android.note.R;
import com.syvitia.android.note.desk_float.adapter.FloatListItemAdapter;
import com.syvitia.android.note.desk_widget.NoteWidgetManager;
import com.syvitia.android.note.desk_widget.provider.NoteSmallWidgetProvider;
import com.syvitia.app.framework.wl.ui.BaseActivity;
import com.syvitia.app.framework.wl.ui.widget.recyclerview.BaseRecyclerAdapter;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.dao.model.NoteInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the note a detail or small widget shows. Started by the widget's "more"
 * button and as the widget's configure step, with the widget id in EXTRA_APPWIDGET_ID.
 */
public class NoteDetailChooseActivity extends BaseActivity {
    /**
     * Stays invalid when the extra is missing, which makes onCreate finish early.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private FloatListItemAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Backing out of the configure step must not place the widget.
        setResult(RESULT_CANCELED, resultIntent());
        setContentView(R.layout.activity_note_detail_choose);
        setTitle(getString(R.string.widget_txt_choose_note));
        // Leaving through the back button finishes with the cancelled result set above.
        titleBar.setBackClickFinish(this);
        // Finishing here still returns RESULT_CANCELED with the id, so a host running the
        // configure step drops the widget.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        RecyclerView recyclerView = findViewById(R.id.chooseRecyclerView);
        TextView emptyView = findViewById(R.id.chooseEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FloatListItemAdapter(this);
        adapter.mItemListener = new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the filtered list given to the adapter, so it maps to one
                // of the listed notes.
                chooseNote(adapter.getNoteAt(position));
            }
        };
        recyclerView.setAdapter(adapter);

        // Secret notes stay out of widgets; the list adapter has rows for types 1 to 4 only.
        List<NoteInfo> notes = new ArrayList<>();
        List<NoteInfo> all = NoteCore.getInstance().getNoteModule().getNoteInfo(true);
        // A null result is treated as no notes, so the empty view shows.
        if (all != null) {
            for (NoteInfo note : all) {
                if (note.getType() >= 1 && note.getType() <= 4) {
                    notes.add(note);
                }
            }
        }
        adapter.addItems(notes);
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void chooseNote(NoteInfo note) {
        // Returns null when the system no longer knows this widget; the type then stays 1.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(this).getAppWidgetInfo(appWidgetId);
        // 1 = detail widget, 2 = small widget
        int widgetType = 1;
        // The provider is matched by class name. A widget placed from NoteSmallWidgetProvider gets
        // 2, and any other provider or a missing one gets 1.
        if (info != null && info.provider != null
                && NoteSmallWidgetProvider.class.getName().equals(info.provider.getClassName())) {
            widgetType = 2;
        }
        // The binding is stored first and the redraw is requested after it.
        NoteWidgetManager.getInstance().bindWidget(note.getNote_client_id(), appWidgetId, widgetType);
        NoteWidgetManager.notifyNoteWidgetUpdate();
        // RESULT_OK with the same id tells the host that configuring succeeded.
        setResult(RESULT_OK, resultIntent());
        finish();
    }

    private Intent resultIntent() {
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return result;
    }
}
