/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the loop times a delegate callback hands over (this map draws no frames, so it never sends one).
 */
package com.wsi.mapsdk.map;

public class WSIRasterLayerLoopTimes {
}
