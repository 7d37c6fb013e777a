/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * told when a map view is ready.
 */
package com.wsi.mapsdk.map;

public interface OnWSIMapViewReadyCallback {
    void onMapReady(WSIMapView wsiMapView);
}
