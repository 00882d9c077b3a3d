package com.syvitia.libs.event;

import android.content.Context;

import com.google.gson.JsonArray;

/**
 * An event that {@link EventManager} sends to the app's server. The event gives its own body and
 * decides whether it is sent now; it is told whether the send worked.
 */
public abstract class BaseEvent {

    /** The records to send, a JSON array of objects. */
    public abstract JsonArray getBody(Context context);

    /** Called after the server has taken the event. */
    public abstract void success(Context context);

    /** Called when the event could not be sent; error says why. */
    public abstract void failed(Context context, String error);

    /** True to send the event now; false when the event holds or drops itself. */
    public abstract boolean isReportImmediately(Context context);
}
