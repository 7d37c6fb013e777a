/*
 * Stand-in for Google Mobile Ads' MobileAds: the served play-services-ads-lite 25.3.0 does not
 * resolve (its play-services-ads-api is not served), 19.0.1 lacks LoadAdError, and the ad service
 * can't be had here. Only what the app calls: initialize(Context, listener), which reports
 * completion later on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus()));
    }
}
