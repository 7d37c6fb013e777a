/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * whether the active raster layer shows one frame or loops.
 */
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerDataDisplayMode {
    STATIC, LOOPING
}
