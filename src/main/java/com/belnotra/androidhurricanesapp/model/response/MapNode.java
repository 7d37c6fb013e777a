package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * A map's settings: its raster layer, start position and zoom, transparency, geo overlays,
 * looping and legend. It comes from a radar layer of the configuration (Gson) and from a page
 * tab's map node (Jackson).
 */
public class MapNode implements Serializable {

    private String layer;
    private ZoomLevel zoomLevel;
    private Coordinates initCords;
    private int tropicalTransparency;
    private List<String> overlays;
    private boolean tropicalLoop;
    private boolean futureLoop;
    private String legendName;

    public String getLayer() {
        return layer;
    }

    public ZoomLevel getZoomLevel() {
        return zoomLevel;
    }

    public Coordinates getInitCords() {
        return initCords;
    }

    public int getTropicalTransparency() {
        return tropicalTransparency;
    }

    public List<String> getOverlays() {
        return overlays;
    }

    public boolean isTropicalLoop() {
        return tropicalLoop;
    }

    public boolean isFutureLoop() {
        return futureLoop;
    }

    public String getLegendName() {
        return legendName;
    }
}
