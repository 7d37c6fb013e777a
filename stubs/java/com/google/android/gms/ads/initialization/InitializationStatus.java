/*
 * Stand-in for Google Mobile Ads' initialization status (the served ads SDK does not resolve here,
 * see MobileAds). Handed to OnInitializationCompleteListener; the app reads none of its members.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
