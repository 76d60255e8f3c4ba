package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size; a is the standard banner.
 */
public final class AdSize {
    public static final AdSize a = new AdSize();
}
