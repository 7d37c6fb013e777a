/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics): the served artifact is unusable
 * here (its -impl part is not served) and its collection service can't be had. Only what the app
 * calls; the tracker keeps every hit it was sent, which getHits() reads back.
 *
 * A screen name, once set, is added to every later hit, as the app's GoogleEventTracker expects.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Hit key under which the current screen name is sent. */
    public static final String SCREEN_NAME = "screenName";

    private final List<Map<String, String>> mHits = new ArrayList<>();
    private String mScreenName;

    Tracker() {
    }

    /** No advertising id is collected here, so the choice is not kept. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new LinkedHashMap<>(hit);
        if (mScreenName != null && !kept.containsKey(SCREEN_NAME)) {
            kept.put(SCREEN_NAME, mScreenName);
        }
        mHits.add(Collections.unmodifiableMap(kept));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
