package com.privito.sdk.vast.util;

import android.util.Log;

/**
 * Debug switch of the VAST (video) part, turned on by the handshake's debug flag.
 */
public final class VASTLog {

    private static final String TAG = "PrivitoVAST";
    private static volatile boolean debugMode;

    private VASTLog() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
        Log.i(TAG, "Debug mode " + (enabled ? "on" : "off"));
    }
}
