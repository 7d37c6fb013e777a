/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the base map styles the app picks from.
 */
package com.wsi.mapsdk.map;

public enum WSIMapType {
    SATELLITE_LIGHT, SATELLITE_DARK, LIGHT, DARK
}
