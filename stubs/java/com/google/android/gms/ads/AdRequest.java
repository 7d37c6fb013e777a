/*
 * Stand-in for Google Mobile Ads' AdRequest (the served ads SDK does not resolve here, see
 * MobileAds). The app builds a plain request: new AdRequest.Builder().build().
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
