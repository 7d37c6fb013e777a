/*
 * Stand-in for Google Mobile Ads' LoadAdError (the served ads SDK does not resolve here, see
 * MobileAds; the served 19.0.1 has no LoadAdError). An error code and its message.
 */
package com.google.android.gms.ads;

public class LoadAdError {

    private final int mCode;
    private final String mMessage;

    public LoadAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + mCode + ", message=" + mMessage + "}";
    }
}
