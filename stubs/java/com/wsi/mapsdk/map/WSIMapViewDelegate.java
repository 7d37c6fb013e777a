/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the map view's callout callbacks the app implements.
 */
package com.wsi.mapsdk.map;

import android.view.View;

public interface WSIMapViewDelegate {
    View onOpenGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList infoList, Object object);

    void onDismissGeoCalloutView(View v, Object object);
}
