package com.bumptech.glide.load.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.b.v;

/**
 * Stand-in for Glide's BitmapDrawable resource factory, which the Glide 3.7.0 jar lacks.
 */
public final class q {

    /** A resource holding a BitmapDrawable of the bitmap on those Resources. */
    public static v<BitmapDrawable> a(Resources resources, v<Bitmap> bitmapResource) {
        return new v<>(new BitmapDrawable(resources, bitmapResource.a()));
    }
}
