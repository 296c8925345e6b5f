/*
 * Obtains a handshake for an ad unit and applies the server's reply. It uses the common
 * ApiRequest.execute pipeline. The URL carries the device identifier. The body holds only
 * inventory plus the placement id and type, with no handshake key, since this call is what
 * provides one. On an OK status, parsing changes logging, endpoint and settings state before
 * execute stores the returned handshake. GetAdRequest runs this request from prepare when storage
 * has no valid handshake.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.HandshakeResponse;
import com.privito.sdk.network.response.ResponseParseException;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.vast.util.VASTLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class HandshakeRequest extends ApiRequest {

    HandshakeRequest(@NonNull String adUnitId, @NonNull BannerType bannerType) {
        super(adUnitId, bannerType);
    }

    @Nullable
    @Override
    protected String buildUrl(@NonNull Context context) {
        // The device id comes from the DeviceInfo identifiers and becomes part of the handshake
        // URL.
        final String deviceId = DeviceInfo.getDeviceParams(context).getIdentifiers().deviceId;
        return ApiUrls.getHandshakeUrl(adUnitId, deviceId);
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String json) throws ResponseParseException {
        return parseHandshakeResponse(json);
    }

    @Override
    protected void onEmptyResponse() {
        // no actions
    }

    @Override
    protected void prepare(@NonNull Context context) throws IOException {
        // The same do-not-disturb guard as GetAdRequest. There is no handshake check, because this
        // request is the one that creates it.
        if (adUnitStorage.isDoNotDisturb()) {
            throw new NetworkException("DoNotDisturb for <" + adUnitId + ">");
        }
    }

    @NonNull
    @Override
    protected String buildBody(@NonNull Context context) throws IOException {
        return new HandshakeRequestBuilder()
                .setAdUnitId(adUnitId)
                .setBannerType(bannerType)
                .build(context);
    }

    @NonNull
    protected HandshakeResponse parseHandshakeResponse(@NonNull String json) throws ResponseParseException {
        final HandshakeResponse response = (HandshakeResponse) new HandshakeResponse.Builder(json).build();
        // These changes apply only to OK responses. EMPTY or ERROR replies leave logging, endpoint
        // and settings untouched here.
        if (response.getStatus() == ResponseStatus.OK) {
            // Debug logging is only ever switched on here, never off, and only when it is not
            // already on. The SDK, MRAID and VAST loggers are switched together.
            if (response.isDebugEnabled() && !PrivitoLogger.isDebugMode()) {
                PrivitoLogger.setDebugMode(true);
                MRAIDLog.setDebugMode(true);
                VASTLog.setDebugMode(true);
            }
            // Records this ad unit's endpoint in the EndpointMap singleton. This happens during
            // parsing, before execute's status switch stores the handshake.
            EndpointMap.getInstance().putEndpoint(adUnitId, response.getEndpoint());
            // Settings are optional; when they are absent, whatever is already in storage stays as
            // it is.
            if (response.settings != null) {
                adUnitStorage.set(response.settings);
            }
        }
        return response;
    }

    /**
     * Extends JsonRequestBase directly rather than HandshakeRequestBase, so the body never
     * contains a handshake block.
     */
    private static final class HandshakeRequestBuilder extends JsonRequestBase {

        @Nullable private BannerType bannerType;

        @NonNull
        private HandshakeRequestBuilder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        private HandshakeRequestBuilder setBannerType(@Nullable BannerType bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        @WorkerThread
        @NonNull
        private String build(@NonNull final Context context) throws IOException {
            try {
                return buildBaseJson(context).toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        @Override
        protected void addExtras(@NonNull Context context,
                                 @NonNull JSONObject json) throws JSONException {
            if (bannerType == null) {
                throw new JSONException("bannerType is null");
            }
            // The placement type goes inside adPlace, next to its id.
            json.put("type", bannerType);
        }

    }

}
