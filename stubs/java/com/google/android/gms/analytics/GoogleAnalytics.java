/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics): the served artifact is
 * unusable here (its -impl part is not served) and its collection service can't be had. Only what
 * the app calls: getInstance(Context) and newTracker(int).
 *
 * One tracker per configuration resource, so a test reaches the app's tracker by asking for the
 * same resource.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.SparseArray;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final SparseArray<Tracker> mTrackers = new SparseArray<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** The tracker configured by the given XML resource. */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = mTrackers.get(configResId);
        if (tracker == null) {
            tracker = new Tracker();
            mTrackers.put(configResId, tracker);
        }
        return tracker;
    }
}
