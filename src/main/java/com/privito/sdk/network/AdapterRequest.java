/*
 * Reports the status of a mediation adapter for one ad network back to the server.
 * ApiRequest.execute drives the call. prepare does nothing, so there is no do-not-disturb check or
 * handshake fetch, and the handshake key given to the constructor goes straight into the body. The
 * private builder first validates the network id, status and token. It then adds them to the
 * shared base JSON of inventory, adPlace and handshake. The reply is parsed into an
 * AdapterResponse, and execute's status switch handles OK, EMPTY and ERROR.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.response.AdapterResponse;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ResponseParseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterRequest extends ApiRequest {

    @NonNull private final String handshakeKey;
    @NonNull private final String adNetworkId;
    @NonNull private final String mediationToken;
    @NonNull private final AdapterStatus adapterStatus;
    @Nullable private final Latency latency;

    public AdapterRequest(@NonNull String adUnitId, @NonNull BannerType bannerType,
                          @NonNull String handshakeKey,
                          @NonNull String mediationToken, @NonNull String adNetworkId,
                          @NonNull AdapterStatus adapterStatus, @Nullable Latency latency) {

        super(adUnitId, bannerType);
        this.handshakeKey = handshakeKey;
        this.adNetworkId = adNetworkId;
        this.mediationToken = mediationToken;
        this.adapterStatus = adapterStatus;
        this.latency = latency;
    }

    @Nullable
    @Override
    protected String buildUrl(@NonNull Context context) {
        // If this returns null or an empty string, execute fails with "Endpoint not found" before
        // any body is built.
        return ApiUrls.getAdapterUrl(adUnitId);
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String json) throws ResponseParseException {
        return parseAdapterResponse(json);
    }

    /**
     * EMPTY replies need no extra work here; execute still returns the response to the caller.
     */
    @Override
    protected void onEmptyResponse() {
        // no actions
    }

    /**
     * There is nothing to check, so the report is sent even while the ad unit is in
     * do-not-disturb, as long as a URL and body can be built.
     */
    @Override
    protected void prepare(@NonNull Context context) throws NetworkException {
        // no actions
    }

    @NonNull
    @Override
    protected String buildBody(@NonNull Context context) throws IOException {
        return new AdapterRequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(handshakeKey)
                .setAdNetworkId(adNetworkId)
                .setAdapterStatus(adapterStatus)
                .setMediationToken(mediationToken)
                .setLatency(latency)
                .build(context);
    }

    @NonNull
    protected AdapterResponse parseAdapterResponse(@NonNull String json) throws ResponseParseException {
        // A malformed body surfaces as ResponseParseException, which execute rethrows as an
        // IOException.
        return (AdapterResponse) new AdapterResponse.Builder(json).build();
    }

    /**
     * Applies the same checks as ApiRequest.RequestBuilder plus a required adapter status. The
     * setters only store values; build validates them all at once.
     */
    private static final class AdapterRequestBuilder extends HandshakeRequestBase {

        @Nullable private String adNetworkId;
        @Nullable private AdapterStatus adapterStatus;
        @Nullable private String mediationToken;
        @Nullable private Latency latency;

        @NonNull
        private AdapterRequestBuilder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        private AdapterRequestBuilder setHandshakeKey(@Nullable String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        @NonNull
        private AdapterRequestBuilder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        @NonNull
        private AdapterRequestBuilder setAdapterStatus(@Nullable AdapterStatus status) {
            this.adapterStatus = status;
            return this;
        }

        @NonNull
        private AdapterRequestBuilder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @NonNull
        private AdapterRequestBuilder setLatency(@Nullable Latency latency) {
            this.latency = latency;
            return this;
        }

        @WorkerThread
        @NonNull
        private String build(@NonNull final Context context) throws IOException {
            // These checks run before any JSON work, so a missing field fails as a plain
            // IOException naming that field. A missing adUnitId or handshakeKey fails later,
            // inside buildBaseJson, as a wrapped JSONException.
            if (TextUtils.isEmpty(adNetworkId)) {
                throw new IOException("adNetworkId is null");
            }
            if (adapterStatus == null) {
                throw new IOException("status is null");
            }
            if (TextUtils.isEmpty(mediationToken)) {
                throw new IOException("mediationToken is null");
            }
            try {
                final JSONObject json = buildBaseJson(context);
                json.put("adNetworkId", adNetworkId);
                // The status is sent as the enum constant's name string, not its ordinal.
                json.put("adapterStatus", adapterStatus.name());
                json.put("mediationToken", mediationToken);
                // Android's JSONObject removes a key whose value is null, so without a latency the
                // body has no latency field at all.
                json.put("latency", latency == null ? null : latency.asJson());
                return json.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

}
