/*
 * Checks, under Robolectric, that transcoding a Bitmap resource with the application's Resources
 * gives a BitmapDrawable that wraps that same Bitmap object.
 */
package com.bumptech.glide.load.resource.transcode;

import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapDrawableTranscoderTest {

    @Test
    public void turnsABitmapIntoADrawableOfIt() {
        // A 4x4 bitmap is enough, because only the object's identity is checked.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // The drawable is built only when get() is called on the returned resource.
        BitmapDrawable drawable = new BitmapDrawableTranscoder(resources)
                .transcode(BitmapResource.obtain(bitmap, new BitmapPoolAdapter()), new Options()).get();
        // assertSame compares identity, so a drawable holding a copy of the pixels would fail.
        assertSame(bitmap, drawable.getBitmap());
    }
}
