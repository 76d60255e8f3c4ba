package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push notification entry point. It keeps the settings it is given;
 * there is no push service.
 */
public final class aj {
    static final a_2 current = new a_2();
    static a_2 started;

    /** A builder of settings for the given context. */
    public static a_2 b(Context context) {
        a_2 builder = new a_2();
        builder.context = context;
        return builder;
    }

    /** The settings in force. */
    public static a_2 c() {
        return current;
    }

    /** Starts with the builder's settings. */
    public static void a(a_2 builder) {
        started = builder;
    }

    /** Settings: i is the display option, f and h are plain flags. */
    public static final class a_2 {
        Context context;
        public int i;
        public boolean f;
        public boolean h;
    }

    /** Display options for a notification that arrives while the app is open. */
    public static final class k {
        public static final int c = 2;
    }
}
