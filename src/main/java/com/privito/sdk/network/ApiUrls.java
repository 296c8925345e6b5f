package com.privito.sdk.network;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.banner.EndpointMap;

/**
 * The ad server's addresses. The handshake's is fixed; every other call goes to the endpoint (base
 * URL) the ad unit's handshake answered, so an ad unit without one gets no URL.
 */
public final class ApiUrls {

    private static final String HANDSHAKE_URL = "https://adserver.example/sdk/handshake";

    private ApiUrls() {
    }

    @NonNull
    public static String getHandshakeUrl(@NonNull String adUnitId, @NonNull String deviceId) {
        return Uri.parse(HANDSHAKE_URL).buildUpon()
                .appendQueryParameter("adUnitId", adUnitId)
                .appendQueryParameter("deviceId", deviceId)
                .build().toString();
    }

    /**
     * The mediation commands of the ad unit (MediationLoadable).
     */
    @Nullable
    public static String getCommandsUrl(@NonNull String adUnitId) {
        return endpointUrl(adUnitId, "commands");
    }

    @Nullable
    public static String getAdUrl(@NonNull String adUnitId) {
        return endpointUrl(adUnitId, "ad");
    }

    @Nullable
    public static String getImpressionUrl(@NonNull String adUnitId) {
        return endpointUrl(adUnitId, "impression");
    }

    @Nullable
    public static String getAdapterUrl(@NonNull String adUnitId) {
        return endpointUrl(adUnitId, "adapter");
    }

    @Nullable
    public static String getMediationUrl(@NonNull String adUnitId) {
        return endpointUrl(adUnitId, "mediation");
    }

    @Nullable
    private static String endpointUrl(@NonNull String adUnitId, @NonNull String path) {
        String endpoint = EndpointMap.getInstance().getEndpoint(adUnitId);
        if (endpoint == null || endpoint.isEmpty()) {
            return null;
        }
        return (endpoint.endsWith("/") ? endpoint : endpoint + "/") + path;
    }
}
