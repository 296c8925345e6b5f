package com.privito.sdk.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * The SDK's log. Info and error lines always go out; debug lines only in debug mode, which the
 * handshake answer can switch on.
 */
public final class PrivitoLogger {

    private static final String TAG = "PrivitoSDK";
    private static volatile boolean debugMode;

    private PrivitoLogger() {
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static void debug(@Nullable String message) {
        if (debugMode) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void info(@Nullable String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(@Nullable String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(@Nullable String message, @NonNull Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
