package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Base URL of each ad unit's calls, as its last handshake named it. An ad unit without one has no
 * mediation, ad, impression or adapter address.
 */
public final class EndpointMap {

    private static final EndpointMap INSTANCE = new EndpointMap();

    private final Map<String, String> endpoints = new HashMap<>();

    private EndpointMap() {
    }

    @NonNull
    public static EndpointMap getInstance() {
        return INSTANCE;
    }

    /**
     * An empty endpoint removes the ad unit's entry.
     */
    public synchronized void putEndpoint(@NonNull String adUnitId, @Nullable String endpoint) {
        if (TextUtils.isEmpty(endpoint)) {
            endpoints.remove(adUnitId);
        } else {
            endpoints.put(adUnitId, endpoint);
        }
    }

    @Nullable
    public synchronized String getEndpoint(@NonNull String adUnitId) {
        return endpoints.get(adUnitId);
    }
}
