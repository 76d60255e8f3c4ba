package com.bumptech.glide.load.b;

/**
 * Stand-in for Glide's resource type, which the Glide 3.7.0 jar lacks: holds one value.
 */
public final class v<T> {
    private final T value;

    public v(T value) {
        this.value = value;
    }

    /** The value held. */
    public T a() {
        return value;
    }
}
