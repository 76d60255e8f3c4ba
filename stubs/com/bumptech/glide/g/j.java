package com.bumptech.glide.g;

/**
 * Stand-in for Glide's argument checks, which the Glide 3.7.0 jar lacks.
 */
public final class j {

    /** Returns the value, or throws NullPointerException with the message when it is null. */
    public static <T> T a(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
