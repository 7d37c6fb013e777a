package com.belnotra.androidhurricanesapp.model.response;

/**
 * The pages of the storm feed: tropics and watches and warnings.
 */
public class Pages {

    private PageResponse tropicsResponse;
    private PageResponse watchesWarningResponse;

    public PageResponse getTropicsResponse() {
        return tropicsResponse;
    }

    public PageResponse getWatchesWarningResponse() {
        return watchesWarningResponse;
    }
}
