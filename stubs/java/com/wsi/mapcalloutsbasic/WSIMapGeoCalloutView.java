/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here; com.wsi.mapcalloutsbasic is
 * its callout views): a callout showing one line of text for each entry of the info list.
 */
package com.wsi.mapcalloutsbasic;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.wsi.mapsdk.map.WSIMapCalloutInfoList;
import com.wsi.mapsdk.map.WSIMapView;

import java.util.TimeZone;

public class WSIMapGeoCalloutView extends LinearLayout {

    public WSIMapGeoCalloutView(WSIMapView mapView, WSIMapCalloutInfoList infoList, TimeZone timeZone) {
        super(mapView.getContext());
        setOrientation(VERTICAL);
        for (String info : infoList) {
            TextView line = new TextView(getContext());
            line.setText(info);
            addView(line);
        }
    }
}
