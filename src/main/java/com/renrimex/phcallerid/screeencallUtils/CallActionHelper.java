package com.renrimex.phcallerid.screeencallUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Ends the ringing call. From API 28 TelecomManager does it; before that the telephony service's
 * endCall is reached through TelephonyManager's hidden getITelephony.
 */
public final class CallActionHelper {
    Context context;

    public CallActionHelper(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public static void rejectCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
        } else {
            new CallActionHelper(context).endCall();
        }
    }

    /**
     * Any failure of the hidden call is swallowed, and the call keeps ringing.
     */
    public final void endCall() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object telephony = getITelephony.invoke(telephonyManager);
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {

        }
    }
}
