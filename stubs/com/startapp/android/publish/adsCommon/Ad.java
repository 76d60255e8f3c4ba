package com.startapp.android.publish.adsCommon;

/**
 * Stand-in for the StartApp ad base type, handed to the ad listeners.
 */
public class Ad {
}
