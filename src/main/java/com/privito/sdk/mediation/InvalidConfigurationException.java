package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * A setup the SDK cannot work with: a missing service declaration, a network parameter the
 * mediation command lacks, a network or format no adapter serves.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(@NonNull String message) {
        super(message);
    }

    public InvalidConfigurationException(@NonNull String message, @NonNull Throwable cause) {
        super(message, cause);
    }
}
