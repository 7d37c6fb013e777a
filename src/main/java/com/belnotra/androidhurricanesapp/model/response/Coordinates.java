package com.belnotra.androidhurricanesapp.model.response;

import java.io.Serializable;

/**
 * A map position, latitude and longitude as the feed and the configuration write them.
 */
public class Coordinates implements Serializable {

    private String lat;
    private String lon;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
