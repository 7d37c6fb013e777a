package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;

/**
 * A radar layer the local-radar map can show (WSI_LOCALRADAR_LAYERS): its title and map settings.
 */
public class RadarLayer implements Serializable {

    private String title;
    private MapNode map;

    public String getTitle() {
        return title;
    }

    public MapNode getMap() {
        return map;
    }
}
