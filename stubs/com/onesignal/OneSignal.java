package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push notification entry point. The builder keeps the settings it is
 * given and init starts with them; there is no push service.
 */
public final class OneSignal {
    static Builder started;

    /** A builder of settings for the given context. */
    public static Builder startInit(Context context) {
        Builder builder = new Builder();
        builder.context = context;
        return builder;
    }

    /** How a notification that arrives while the app is open is shown. */
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static final class Builder {
        Context context;
        OSInFocusDisplayOption displayOption;
        boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            this.unsubscribeWhenNotificationsAreDisabled = unsubscribe;
            return this;
        }

        /** Starts with these settings. */
        public void init() {
            started = this;
        }
    }
}
