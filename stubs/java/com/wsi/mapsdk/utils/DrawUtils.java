/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * makes a marker icon from a drawable resource (its own size; the size argument is not used).
 */
package com.wsi.mapsdk.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.weather.pangea.model.overlay.Icon;

public class DrawUtils {

    public static Icon getMarkerIconFromDrawableSized(Context context, int drawableId, Point size) {
        return new Icon(BitmapFactory.decodeResource(context.getResources(), drawableId));
    }
}
