/*
 * Serves as the base for the note widget providers. Each subclass calls super.onUpdate first, so
 * every widget update, including ones forced by the app's update broadcast, reports a tag event
 * and a launch event and runs two analytics trackers.
 */
package com.syvitia.android.note.desk_widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.syvitia.android.note.analytics.AnalyticsUtil;
import com.syvitia.libs.report.EventReporter;
import com.syvitia.note.core.agent.LaunchEvent;
import com.syvitia.note.core.agent.TagClick;

public abstract class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        EventReporter.getInstance().onEvent(new TagClick("A00000237"));
        EventReporter.getInstance().onEvent(new LaunchEvent());
        AnalyticsUtil.trackDay2Retention();
        AnalyticsUtil.trackLaunch();
    }
}
