/*
 * Stand-in for Google Mobile Ads' banner AdView (the served ads SDK does not resolve here, see
 * MobileAds) and for the ad service behind it, which can't be had here. Only what the app calls.
 * Every request is answered with no fill: loadAd reports onAdFailedToLoad ("No fill") later on the
 * main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mMainHandler.post(() -> mAdListener.onAdFailedToLoad(new LoadAdError("No fill")));
    }

    public void destroy() {
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
