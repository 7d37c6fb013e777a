package com.belnotra.androidhurricanesapp.model;

/**
 * Feed loading options shared by the content loader and the presenter. The refresh type travels
 * as its ordinal.
 */
public class ContentManager {

    public enum FeedRefreshType {
        NORMALREFRESH
    }
}
