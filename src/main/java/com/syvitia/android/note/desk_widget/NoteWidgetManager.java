/*
 * Keeps the mapping from home-screen widget IDs to the notes they display, persisted as one JSON
 * string in a PrefsStore, and broadcasts refresh requests to the widget providers. The singleton
 * loads the map once at construction; bindWidget and unbindWidget change it and then save, and
 * each save first drops entries whose ID is no longer registered with the detail or small
 * provider. refreshWidgetsForNote always refreshes the list widget and refreshes detail and small
 * widgets only when the note is bound.
 */
package com.syvitia.android.note.desk_widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;

import com.appsinnova.android.note.R;
import com.google.gson.reflect.TypeToken;
import com.syvitia.util.Logger;
import com.syvitia.android.note.desk_widget.bean.NoteDeskWidgetInfo;
import com.syvitia.android.note.desk_widget.provider.NoteDetailWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.NoteListViewWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.NoteSmallWidgetProvider;
import com.syvitia.android.note.desk_widget.provider.QuickFuncWidgetProvider;
import com.syvitia.app.common.util.PrefsStore;
import com.syvitia.note.core.NoteCore;
import com.syvitia.note.core.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;

public class NoteWidgetManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile NoteWidgetManager instance;
    private PrefsStore configStore = new PrefsStore(NoteCore.getInstance().getAppContext(), "NoteWidgetConfig");
    /**
     * Filled during construction, so configStore must stay declared above this field; otherwise
     * loadWidgetConfig would read a null store.
     */
    private HashMap<String, NoteDeskWidgetInfo> widgetInfos = loadWidgetConfig();

    private NoteWidgetManager() {

    }

    public static NoteWidgetManager getInstance() {
        if (instance == null) {
            synchronized (NoteWidgetManager.class) {
                if (instance == null) {
                    instance = new NoteWidgetManager();
                }
            }
        }

        return instance;
    }

    /**
     * Prunes bindings whose widget no longer exists, then writes the whole map, an empty one too.
     */
    private void saveWidgetConfig() {
        if (widgetInfos == null) {
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NoteCore.getInstance().getAppContext());
        // Only the detail and small providers are asked for live IDs, so an entry whose ID belongs
        // to neither is pruned. For example, with entries 7 and 9, detail IDs [7] and no small
        // IDs, entry 9 keeps its flag and is removed, leaving only 7 saved.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(NoteCore.getInstance().getAppContext(), NoteDetailWidgetProvider.class));
        int[] allSmallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(NoteCore.getInstance().getAppContext(), NoteSmallWidgetProvider.class));
        // Mark every entry, then unmark those whose widget still exists
        for (String key : widgetInfos.keySet()) {
            NoteDeskWidgetInfo info = widgetInfos.get(key);
            if (info != null) {
                info.tempDelFlag = true;
            }
        }
        for (int id : allWidgetIds) {
            NoteDeskWidgetInfo info = widgetInfos.get(String.valueOf(id));
            if (info != null) {
                info.tempDelFlag = false;
            }
        }
        for (int id : allSmallWidgetIds) {
            NoteDeskWidgetInfo info = widgetInfos.get(String.valueOf(id));
            if (info != null) {
                info.tempDelFlag = false;
            }
        }
        // Drop empty entries and entries of widgets that no longer exist
        Iterator<String> iterator = widgetInfos.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            NoteDeskWidgetInfo info = widgetInfos.get(key);
            if (info == null || info.tempDelFlag) {
                iterator.remove();
            }
        }
        if (widgetInfos != null) {
            String configStr = GsonUtil.getInstance().toJson(widgetInfos);
            configStore.saveStringKey("note_widget_config_key", configStr);
            configStore.commitSync();
        }
    }

    private HashMap<String, NoteDeskWidgetInfo> loadWidgetConfig() {
        // With the empty-string default, nothing stored makes Gson return null; that and any other
        // null result fall back to an empty map, so this method never returns null.
        String config = configStore.loadStringKey("note_widget_config_key", "");
        Logger.log("getConfig==" + config);
        Type type = TypeToken.getParameterized(HashMap.class, String.class, NoteDeskWidgetInfo.class).getType();
        HashMap<String, NoteDeskWidgetInfo> map = GsonUtil.getInstance().fromJson(config, type);
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Linear scan over all bindings, stopping at the first entry whose noteId matches.
     */
    public final boolean hasWidgetForNote(long noteId) {
        boolean isBinded = false;
        if (widgetInfos != null && widgetInfos.size() > 0) {
            for (String key : widgetInfos.keySet()) {
                NoteDeskWidgetInfo info = widgetInfos.get(key);
                if (info != null && info.noteId == noteId) {
                    isBinded = true;
                    break;
                }
            }
        }
        return isBinded;
    }

    /**
     * Returns 0 when the widget ID has no binding, so callers must treat 0 as unbound.
     */
    public final long getNoteIdByWidget(int widgetID) {
        long noteId = 0;
        String key = String.valueOf(widgetID);
        Logger.log("getNoteIdByWidget==" + String.valueOf(widgetID));
        if (widgetInfos == null) {
            Logger.log("getNoteIdByWidget==null");
            widgetInfos = loadWidgetConfig();
            if (widgetInfos == null) {
                Logger.log("getNoteIdByWidget get null");
                return noteId;
            }
        }
        Logger.log("getNoteIdByWidget \u6709\u6570\u636e");
        NoteDeskWidgetInfo info = widgetInfos.get(key);
        if (info != null) {
            noteId = info.noteId;
        } else {
            Logger.log("getNoteIdByWidget info\u83b7\u53d6\u4e3a\u7a7a");
        }
        return noteId;
    }

    public final void refreshWidgetsForNote(long noteId) {
        // The list widget is refreshed on every call, whatever the note.
        notifyListWidgetUpdate();
        if (widgetInfos == null) {
            widgetInfos = loadWidgetConfig();
            if (widgetInfos == null) {
                return;
            }
        }
        for (String key : widgetInfos.keySet()) {
            NoteDeskWidgetInfo info = widgetInfos.get(key);
            if (info != null && info.noteId == noteId) {
                // Sent once per matching entry, so a note bound to two widgets triggers two
                // identical broadcast pairs, each reaching both detail and small providers.
                notifyNoteWidgetUpdate();
            }
        }
    }

    /**
     * The widget ID string is the map key, so binding an ID again replaces its earlier note. The
     * ID must already be live in the detail or small provider, since the save that follows prunes
     * any other key.
     */
    public final void bindWidget(long noteId, long widgetID, int widgetype) {
        NoteDeskWidgetInfo info = new NoteDeskWidgetInfo();
        info.type = widgetype;
        info.noteId = noteId;
        widgetInfos.put(String.valueOf(widgetID), info);
        saveWidgetConfig();
    }

    /**
     * Removing an unknown ID still triggers a save, which also prunes stale entries.
     */
    public final void unbindWidget(long widgetID) {
        if (widgetInfos != null) {
            widgetInfos.remove(String.valueOf(widgetID));
            saveWidgetConfig();
        }
    }

    /**
     * Sends a type 3 update broadcast to the list provider with all its IDs, then marks the
     * noteRecyclerView data changed so the collection asks its RemoteViewsFactory for fresh items.
     */
    public static void notifyListWidgetUpdate() {
        AppWidgetManager manager = AppWidgetManager.getInstance(NoteCore.getInstance().getAppContext());
        int[] allWidgetIds = manager.getAppWidgetIds(new ComponentName(NoteCore.getInstance().getAppContext(), NoteListViewWidgetProvider.class));
        Intent intent = new Intent("com.appsinnova.android.note.APPWIDGET_UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
        intent.putExtra("br_widget_type", 3);
        intent.setComponent(new ComponentName(NoteCore.getInstance().getAppContext(), NoteListViewWidgetProvider.class));
        NoteCore.getInstance().getAppContext().sendBroadcast(intent);
        manager.notifyAppWidgetViewDataChanged(allWidgetIds, R.id.noteRecyclerView);
    }

    /**
     * Type 5 broadcast to the quick-function provider; unlike the list update, no widget IDs are
     * attached to the intent.
     */
    public static void notifyQuickFuncWidgetUpdate() {
        Intent widgetupdateItent = new Intent("com.appsinnova.android.note.APPWIDGET_UPDATE");
        widgetupdateItent.putExtra("br_widget_type", 5);
        widgetupdateItent.setComponent(new ComponentName(NoteCore.getInstance().getAppContext(), QuickFuncWidgetProvider.class));
        NoteCore.getInstance().getAppContext().sendBroadcast(widgetupdateItent);
    }

    /**
     * The same type 4 action goes out as two explicit broadcasts, one to the detail provider and
     * one to the small provider, matching the two providers whose IDs saveWidgetConfig keeps.
     */
    public static void notifyNoteWidgetUpdate() {
        Intent widgetupdateItent = new Intent("com.appsinnova.android.note.APPWIDGET_UPDATE");
        widgetupdateItent.putExtra("br_widget_type", 4);
        widgetupdateItent.setComponent(new ComponentName(NoteCore.getInstance().getAppContext(), NoteDetailWidgetProvider.class));
        Intent widgetupdateSmallItent = new Intent("com.appsinnova.android.note.APPWIDGET_UPDATE");
        widgetupdateSmallItent.putExtra("br_widget_type", 4);
        widgetupdateSmallItent.setComponent(new ComponentName(NoteCore.getInstance().getAppContext(), NoteSmallWidgetProvider.class));
        NoteCore.getInstance().getAppContext().sendBroadcast(widgetupdateItent);
        NoteCore.getInstance().getAppContext().sendBroadcast(widgetupdateSmallItent);
    }
}
