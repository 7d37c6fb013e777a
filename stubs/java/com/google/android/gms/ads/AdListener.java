/*
 * Stand-in for Google Mobile Ads' AdListener (the served ads SDK does not resolve here, see
 * MobileAds). Only the callbacks the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
