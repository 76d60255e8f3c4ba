package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: the screens override these to hear about an ad.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
