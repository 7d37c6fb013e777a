/*
 * Stand-in for Google Mobile Ads' AdSize (the served ads SDK does not resolve here, see MobileAds).
 * Only the sizes the app names; no ad is drawn here, so they carry no dimensions.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LEADERBOARD = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
