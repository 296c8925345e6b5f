package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.utils.PrivitoLogger;

/**
 * The log the network adapters write to; it goes to the SDK's log.
 */
public class MediationLogger {

    public void debug(@Nullable String message) {
        PrivitoLogger.debug(message);
    }

    public void info(@Nullable String message) {
        PrivitoLogger.info(message);
    }

    public void error(@Nullable String message) {
        PrivitoLogger.error(message);
    }

    public void error(@Nullable String message, @NonNull Throwable throwable) {
        PrivitoLogger.error(message, throwable);
    }
}
