package com.bumptech.glide.load.d.f;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.g.j;
import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.d.a.q;
import com.bumptech.glide.load.i;

public final class b_2
implements e<Bitmap, BitmapDrawable> {
    private final Resources a;

    /**
     * Keeps one Resources for its whole life; a ignores the options argument and passes that
     * Resources and the incoming resource to q.a.
     */
    public b_2(Resources resources) {
        this.a = j.a(resources, "Argument must not be null");
    }

    @Override
    public final v<BitmapDrawable> a(v<Bitmap> resource, i options) {
        return q.a(this.a, resource);
    }
}
