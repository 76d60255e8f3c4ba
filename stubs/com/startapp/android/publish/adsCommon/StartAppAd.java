package com.startapp.android.publish.adsCommon;

import android.content.Context;

/**
 * Stand-in for the StartApp full-screen ad; it is only created.
 */
public class StartAppAd extends Ad {

    public StartAppAd(Context context) {
    }
}
