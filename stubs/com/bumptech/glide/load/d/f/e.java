package com.bumptech.glide.load.d.f;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.i;

/**
 * Stand-in for Glide's resource transcoder type, which the Glide 3.7.0 jar lacks: turns a
 * resource of Z into a resource of R.
 */
public interface e<Z, R> {

    v<R> a(v<Z> resource, i options);
}
