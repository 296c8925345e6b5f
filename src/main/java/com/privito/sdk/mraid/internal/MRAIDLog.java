package com.privito.sdk.mraid.internal;

import android.util.Log;

/**
 * Debug switch of the MRAID (rich media) part, turned on by the handshake's debug flag.
 */
public final class MRAIDLog {

    private static final String TAG = "PrivitoMRAID";
    private static volatile boolean debugMode;

    private MRAIDLog() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
        Log.i(TAG, "Debug mode " + (enabled ? "on" : "off"));
    }
}
