/*
 * Stand-in for Google Mobile Ads' LoadAdError (the served ads SDK does not resolve here, see
 * MobileAds; the served 19.0.1 has no LoadAdError). The message of a failed ad request.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final String mMessage;

    public LoadAdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
