/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * a marker to add to the map: position, icon and title.
 */
package com.wsi.mapsdk.markers;

import com.weather.pangea.model.overlay.Icon;
import com.wsi.mapsdk.utils.WLatLng;

public class WSIMarkerViewOptions {

    private WLatLng mPosition;
    private Icon mIcon;
    private String mTitle;

    public WSIMarkerViewOptions position(WLatLng position) {
        mPosition = position;
        return this;
    }

    public WSIMarkerViewOptions icon(Icon icon) {
        mIcon = icon;
        return this;
    }

    public WSIMarkerViewOptions title(String title) {
        mTitle = title;
        return this;
    }
}
