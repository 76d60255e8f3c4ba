package com.bumptech.glide.load;

/**
 * Stand-in for Glide's load options, which the Glide 3.7.0 jar lacks; it holds none.
 */
public final class i {
}
