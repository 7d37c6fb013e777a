/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the texts of the map features under a tap (this map is never tapped on a feature).
 */
package com.wsi.mapsdk.map;

import java.util.ArrayList;

public class WSIMapCalloutInfoList extends ArrayList<String> {
}
