/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * a raster layer the app adds to the map, by name, with the transparency the map gives it.
 */
package com.wsi.mapsdk.map;

public class WSIMapRasterLayer {

    private final String mName;
    int mTransparency;

    public WSIMapRasterLayer(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Read back by tests. */
    public int getTransparency() {
        return mTransparency;
    }
}
