/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * a geo overlay the app adds to the map, by name, turned on or off.
 */
package com.wsi.mapsdk.map;

public class WSIMapGeoOverlay {

    private final String mName;
    private boolean mTurnedOn;

    public WSIMapGeoOverlay(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public boolean isTurnedOn(WSIMapView mapView) {
        return mTurnedOn;
    }

    public void turnOnOverlay(WSIMapView mapView) {
        mTurnedOn = true;
    }

    public void turnOffOverlay(WSIMapView mapView) {
        mTurnedOn = false;
    }
}
