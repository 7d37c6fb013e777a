/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * a map position.
 */
package com.wsi.mapsdk.utils;

public class WLatLng {

    private final double mLatitude;
    private final double mLongitude;

    public WLatLng(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
