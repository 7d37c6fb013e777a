/*
 * Stand-in for Google Mobile Ads' initialization listener (the served ads SDK does not resolve here,
 * see MobileAds). The app passes it as a lambda to MobileAds.initialize.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
