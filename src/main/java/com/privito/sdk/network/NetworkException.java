package com.privito.sdk.network;

import android.support.annotation.Nullable;

import java.io.IOException;

/**
 * A request refused by the SDK's own rules or by an ERROR answer of the ad server (as opposed to a
 * transport failure).
 */
public class NetworkException extends IOException {

    public NetworkException(@Nullable String message) {
        super(message);
    }
}
