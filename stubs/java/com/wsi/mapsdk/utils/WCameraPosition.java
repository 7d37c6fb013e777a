/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * a camera position: the point the map centres on and its zoom.
 */
package com.wsi.mapsdk.utils;

public class WCameraPosition {

    private final WLatLng mTarget;
    private final double mZoom;

    private WCameraPosition(WLatLng target, double zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    public static WCameraPosition newLatLngZoom(WLatLng target, double zoom) {
        return new WCameraPosition(target, zoom);
    }

    public static WLatLng getTarget(WCameraPosition cameraPosition) {
        return cameraPosition.mTarget;
    }

    public double getZoom() {
        return mZoom;
    }
}
