/*
 * Sends Google Analytics event and screen-view hits through one shared tracker. getInstance builds
 * that tracker from the global_tracker XML config on its first call and returns the same object
 * after that. logEvent and logScreen then send through the static tracker set up there.
 */
package com.belnotra.androidhurricanesapp.common;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belnotra.androidhurricanesapp.R;

/**
 * Customized Google event tracker class
 */

public class GoogleEventTracker {

    public static final String VIEW_CATEGORY = "View";
    private static GoogleAnalytics mGaInstance;
    private static GoogleEventTracker mEventTrackerInstance = null;
    private static Tracker mTracker;

    protected GoogleEventTracker(){

    }

    /**
     * Only the first call's context is used; later calls return the existing instance without
     * reading either argument.
     */
    public static GoogleEventTracker getInstance(Context context,String trackingID){
        if ( mEventTrackerInstance == null){
            mGaInstance = GoogleAnalytics.getInstance(context);
            mTracker = mGaInstance.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
            mEventTrackerInstance = new GoogleEventTracker();
        }

        return mEventTrackerInstance;
    }

    /**
     * @param category category string
     * @param action action string
     * @param label label string
     * @param value value long value
     */
    public void logEvent(String category, String action,  String label,Long value){
        // value must be non-null, since it is unboxed to a long for setValue.
        mTracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action).setLabel(label).setValue(value).build());
    }

    public void logScreen(String screenName){
        // The screen name is set on the tracker before the hit is built, so this view hit carries
        // it, and it stays set for later hits.
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

}
