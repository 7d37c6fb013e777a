/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * which frames of the active raster layer are shown.
 */
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerTimeDisplayMode {
    PAST, FUTURE, PAST_FUTURE
}
