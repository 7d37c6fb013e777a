/*
 * Stand-in for the WSI map SDK (a renderer that can't be had here):
 * the map's event bus; it keeps its subscribers (this map posts no events).
 */
package com.wsi.mapsdk.map;

import java.util.ArrayList;
import java.util.List;

public class WSIMapEventBus {

    private final List<Object> mSubscribers = new ArrayList<>();

    public void register(Object subscriber) {
        mSubscribers.add(subscriber);
    }
}
