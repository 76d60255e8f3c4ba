package com.bumptech.glide.load.d.f;

import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class b_2Test {

    @Test
    public void turnsABitmapIntoADrawableOfIt() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        BitmapDrawable drawable = new b_2(resources).a(new v<>(bitmap), new i()).a();
        assertSame(bitmap, drawable.getBitmap());
    }
}
