/*
 * Stand-in for Google Mobile Ads' banner AdView (the served ads SDK does not resolve here, see
 * MobileAds) and for the ad service behind it, which can't be had here. Only what the app calls.
 * Every request is answered with no fill: loadAd reports onAdFailedToLoad (code 3, "No fill")
 * later on the main thread. The view takes the size of its AdSize.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adRequest == null) {
            throw new IllegalArgumentException("loadAd needs an AdRequest");
        }
        if (mAdSize == null || mAdUnitId == null) {
            throw new IllegalStateException("loadAd needs an ad size and an ad unit id");
        }
        mMainHandler.post(() -> {
            AdListener listener = mAdListener;
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int width = mAdSize.getWidth() == AdSize.FULL_WIDTH
                ? MeasureSpec.getSize(widthMeasureSpec)
                : Math.round(mAdSize.getWidth() * density);
        int height = Math.round(mAdSize.getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
