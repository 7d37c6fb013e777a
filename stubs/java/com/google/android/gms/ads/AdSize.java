/*
 * Stand-in for Google Mobile Ads' AdSize (the served ads SDK does not resolve here, see MobileAds).
 * Only the sizes the app uses, in dp; the smart banner takes the full width.
 */
package com.google.android.gms.ads;

public class AdSize {

    /** Width of a size that takes the full width of its parent. */
    public static final int FULL_WIDTH = -1;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
