package com.renrimex.phcallerid.localad;

/**
 * Ad switches and unit ids shared by the screens. MyApplication fills the ids and turns ads on
 * once the ad list has loaded.
 */
public final class AdConfig {
    public static boolean adsEnabled = false;
    public static boolean admobEnabled = true;
    public static boolean bannerEnabled = true;

    public static String bannerAdUnitId;
    public static String interstitialAdUnitId;
    public static String nativeKey;
    public static String appId;
}
