/*
 * Carries a chosen service mode as a plain int; no valid values are defined here.
 */
package com.syvitia.android.note.ui.setting.help.model;

public class ServiceChooseModeEvent {

    public int serviceMode;

    public ServiceChooseModeEvent(int serviceMode) {
        this.serviceMode = serviceMode;
    }
}
