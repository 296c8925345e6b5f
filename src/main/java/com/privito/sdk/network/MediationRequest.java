/*
 * Asks the server for mediation data for an ad network, using a handshake key supplied by the
 * caller. Like ImpressionRequest, it runs through ApiRequest.execute with an empty prepare and
 * builds its body with RequestBuilder. The reply is parsed into a MediationResponse.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.MediationResponse;
import com.privito.sdk.network.response.ResponseParseException;

import java.io.IOException;

public class MediationRequest extends ApiRequest {

    @NonNull private final String handshakeKey;
    @NonNull private final String adNetworkId;
    @NonNull private final String mediationToken;

    public MediationRequest(@NonNull String adUnitId, @NonNull BannerType bannerType,
                            @NonNull String handshakeKey,
                            @NonNull String mediationToken, @NonNull String adNetworkId) {

        super(adUnitId, bannerType);
        this.handshakeKey = handshakeKey;
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
    }

    @Nullable
    @Override
    protected String buildUrl(@NonNull Context context) {
        return ApiUrls.getMediationUrl(adUnitId);
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String json) throws ResponseParseException {
        return parseMediationResponse(json);
    }

    @Override
    protected void onEmptyResponse() {
        // no actions
    }

    /**
     * There are no do-not-disturb or handshake checks, so the request goes out whenever a URL and
     * body can be built.
     */
    @Override
    protected void prepare(@NonNull Context context) throws IOException {
        // no actions
    }

    @NonNull
    @Override
    protected String buildBody(@NonNull Context context) throws IOException {
        // Latency is never set, so the body carries adUnitId, handshake, adNetworkId and
        // mediationToken but no latency field.
        return new RequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setMediationToken(mediationToken)
                .build(context);
    }

    @NonNull
    protected MediationResponse parseMediationResponse(@NonNull String json) throws ResponseParseException {
        return (MediationResponse) new MediationResponse.Builder(json).build();
    }

}
