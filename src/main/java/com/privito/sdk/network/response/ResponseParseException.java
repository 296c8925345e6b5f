package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

/**
 * An ad server answer that is not the JSON the SDK expects.
 */
public class ResponseParseException extends Exception {

    public ResponseParseException(@NonNull String message) {
        super(message);
    }

    public ResponseParseException(@NonNull Throwable cause) {
        super(cause);
    }
}
