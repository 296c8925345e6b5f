/*
 * Reports an ad impression to the server for an ad network, with a mediation token and an optional
 * latency. ApiRequest.execute sends it. prepare does nothing, so there is no do-not-disturb check
 * or handshake fetch, and the shared RequestBuilder places the caller-supplied handshake key in
 * the body. The reply is parsed into an ImpressionResponse.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ImpressionResponse;
import com.privito.sdk.network.response.ResponseParseException;

import java.io.IOException;

public class ImpressionRequest extends ApiRequest {

    @NonNull private final String handshakeKey;
    @NonNull private final String adNetworkId;
    @NonNull private final String mediationToken;
    @Nullable private final Latency latency;

    public ImpressionRequest(@NonNull String adUnitId, @NonNull BannerType bannerType,
                             @NonNull String handshakeKey,
                             @NonNull String adNetworkId, @NonNull String mediationToken,
                             @Nullable Latency latency) {
        super(adUnitId, bannerType);
        this.handshakeKey = handshakeKey;
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
        this.latency = latency;
    }

    @Nullable
    @Override
    protected String buildUrl(@NonNull Context context) {
        return ApiUrls.getImpressionUrl(adUnitId);
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String json) throws ResponseParseException {
        return parseImpressionResponse(json);
    }

    @Override
    protected void onEmptyResponse() {
        // no actions
    }

    /**
     * Because nothing is checked, an impression is sent even while the ad unit is in
     * do-not-disturb.
     */
    @Override
    protected void prepare(@NonNull Context context) throws IOException {
        // no actions
    }

    @NonNull
    @Override
    protected String buildBody(@NonNull Context context) throws IOException {
        // RequestBuilder requires a non-empty adNetworkId, mediationToken, adUnitId and
        // handshakeKey. A missing one fails execute with an IOException before anything is sent. A
        // null latency simply leaves the field out.
        return new RequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .setLatency(latency)
                .build(context);
    }

    @NonNull
    protected ImpressionResponse parseImpressionResponse(@NonNull String json) throws ResponseParseException {
        // A malformed reply raises ResponseParseException, which execute rethrows as IOException.
        return (ImpressionResponse) new ImpressionResponse.Builder(json).build();
    }

}
