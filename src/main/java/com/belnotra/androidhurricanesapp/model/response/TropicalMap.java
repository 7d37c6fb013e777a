/*
 * Holds map settings that are only ever read through getters; with no setters or constructor, its
 * private fields can only be filled by reflection-based deserialization, and any field missing
 * from the source keeps its default (false or null).
 */
package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * A configured map (WSI_MAXMAP_STORMTRACKER, WSI_MAXMAP_LOCALRADAR): looping, geo overlays and
 * start position.
 */
public class TropicalMap implements Serializable {

    private boolean tropicalLoop;
    private List<String> tropicalOverlayList;
    private Coordinates tropicalCords;

    public boolean isTropicalLoop() {
        return tropicalLoop;
    }

    public List<String> getTropicalOverlayList() {
        return tropicalOverlayList;
    }

    public Coordinates getTropicalCords() {
        return tropicalCords;
    }
}
