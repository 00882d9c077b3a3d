/*
 * Plain holder for a position fix and its place names, filled from an Android Location or field by
 * field.
 */
package com.syvitia.note.core.module.system.model;

import android.location.Location;

public class LocationInfo {
    public static final int FAIL_LOCATION_PARAM = 361;

    public LocationInfo() {
    }

    /**
     * Copies longitude, latitude and the fix time in milliseconds from objLoc. A null objLoc
     * leaves every field at its default, and the place-name fields stay null either way.
     */
    public LocationInfo(Location objLoc) {
        if (objLoc != null) {
            fLongitude = objLoc.getLongitude();
            fLatitude = objLoc.getLatitude();
            iTime = objLoc.getTime();
            strAreaCode = null;
            strCountryCode = null;

            strCountry = null;
            strProvince = null;
            strCity = null;
            strSubLocality = null;
        }
    }

    public double fLongitude = 0;
    public double fLatitude = 0;
    public long iTime = 0;
    public String strAreaCode = null;
    public String strCountryCode = null;
    public String strCountry = null;
    public String strProvince = null;
    public String strCity = null;
    public String strAddress = null;
    public String strSubLocality = null;
}
