package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;

/**
 * The zoom a map opens at.
 */
public class ZoomLevel implements Serializable {

    private double zoomLevel;

    public double getZoomLevel() {
        return zoomLevel;
    }
}
