/*
 * Describes a client exception report that is sent immediately as a one-element JSON array. The
 * element carries the event name, error type, code, a fixed app version, the requestBody text as
 * the message and the current time.
 */
package com.syvitia.android.ad.statistics;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.util.Logger;

public class TagException extends ADBaseEvent{
    public String requestBody;
    private final String event = "clientException";
    private String type = "error";
    /**
     * Starts as initerror; setErrorType switches it to loaderror for the next getBody call.
     */
    private String code = "initerror";

    @Override
    protected boolean isReportImmediately(Context context) {
        return true;
    }

    @Override
    protected JsonArray getBody(Context context) {
        JsonArray body = new JsonArray();
        // If building the object throws, the exception is swallowed and an empty array is
        // returned.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("event", event);
            jsonObject.addProperty("type", type);
            jsonObject.addProperty("code", code);
            jsonObject.addProperty("app_version", "12000002");
            jsonObject.addProperty("message", requestBody);
            jsonObject.addProperty("timestamp", System.currentTimeMillis());
            body.add(jsonObject);
        }catch (Exception e){

        }
        return body;
    }

    public void setErrorType(){
        code = "loaderror";
    }

    @Override
    protected void success(Context context) {
        Logger.log("Error: reporthttperror====success");
    }

    @Override
    public void failed(Context context,String msg) {
        Logger.log("Error: reporthttperror====failed");
    }
}
