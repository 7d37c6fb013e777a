package com.belnotra.androidhurricanesapp.model.response;

import java.util.List;

/**
 * The storm feed: active storms, the tropics and watches pages, and in-app notifications.
 */
public class LandingResponse {

    private List<StormResponse> stormResponse;
    private Pages pageResponse;
    private List<Notification> notifications;

    public List<StormResponse> getStormResponse() {
        return stormResponse;
    }

    public Pages getPageResponse() {
        return pageResponse;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    /** Drops the feed's contents so they can be collected. */
    public void release() {
        stormResponse = null;
        pageResponse = null;
        notifications = null;
    }
}
