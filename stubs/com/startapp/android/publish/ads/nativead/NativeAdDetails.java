package com.startapp.android.publish.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for one StartApp native ad. The stand-in serves none, so nothing implements it.
 */
public interface NativeAdDetails {

    void sendImpression(Context context);

    void sendClick(Context context);

    Bitmap getImageBitmap();

    String getTitle();
}
