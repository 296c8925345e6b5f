/*
 * Requests an ad for one placement. Before sending, prepare checks that the ad unit is not in
 * do-not-disturb and has a valid handshake. If there is no valid handshake, it runs a
 * HandshakeRequest first and then checks storage again. The body is built from the handshake key
 * then held in AdUnitStorage, the placement size and type, the mediation token and the request
 * data string. The reply is parsed into a GetAdResponse, which AdLoader2 turns into banner data.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.GetAdResponse;
import com.privito.sdk.network.response.ResponseParseException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class GetAdRequest extends ApiRequest {

    @NonNull private final String requestData;
    @NonNull private final String mediationToken;
    /**
     * May be null at construction, but buildBody then fails: addExtras rejects a null size with a
     * JSONException, which surfaces as IOException.
     */
    @Nullable private final BannerSize bannerSize;

    GetAdRequest(@NonNull String adUnitId, @NonNull BannerType bannerType,
                 @Nullable BannerSize size,
                 @NonNull String mediationToken, @NonNull String requestData) {

        super(adUnitId, bannerType);
        this.bannerSize = size;
        this.mediationToken = mediationToken;
        this.requestData = requestData;
    }

    @Nullable
    @Override
    protected String buildUrl(@NonNull Context context) {
        return ApiUrls.getAdUrl(adUnitId);
    }

    @NonNull
    @Override
    protected ApiResponse parseResponse(@NonNull String json) throws ResponseParseException {
        return parseGetAdResponse(json);
    }

    @Override
    protected void onEmptyResponse() {
        // no actions
    }

    @Override
    protected void prepare(@NonNull Context context) throws IOException {
        // Checked before any network traffic, so a unit in do-not-disturb sends nothing, not even
        // a handshake.
        if (adUnitStorage.isDoNotDisturb()) {
            throw new NetworkException("DoNotDisturb for <" + adUnitId + ">");
        }
        // Without a valid handshake one is requested first
        if (!adUnitStorage.hasValidHandshake()) {
            // HTTP errors and ERROR statuses from the handshake throw out of prepare. An EMPTY
            // handshake reply returns normally but stores no handshake, so the check below then
            // fails.
            getHandshakeRequest().execute(context);

            if (!adUnitStorage.hasValidHandshake()) {
                throw new NetworkException("Handshake is empty or expired <" + adUnitId + ">");
            }
            // Storage may have changed during the handshake call, so do-not-disturb is checked
            // once more before the ad request goes out.
            if (adUnitStorage.isDoNotDisturb()) {
                throw new NetworkException("DoNotDisturb for <" + adUnitId + ">");
            }
        }
    }

    @NonNull
    @Override
    protected String buildBody(@NonNull Context context) throws IOException {
        return new GetAdRequestBuilder()
                .setAdUnitId(adUnitId)
                .setHandshakeKey(adUnitStorage.getHandshakeKey())
                .setBannerType(bannerType)
                .setBannerSize(bannerSize)
                .setMediationToken(mediationToken)
                .setRequestData(requestData)
                .build(context);
    }

    @NonNull
    protected GetAdResponse parseGetAdResponse(@NonNull String json) throws ResponseParseException {
        return (GetAdResponse) new GetAdResponse.Builder(json).build();
    }

    /**
     * Validates requestData and mediationToken itself. It relies on buildBaseJson for adUnitId and
     * handshakeKey, and on addExtras for size and type. Any JSONException becomes an IOException.
     */
    private static final class GetAdRequestBuilder extends HandshakeRequestBase {

        @Nullable private String requestData;
        @Nullable private String mediationToken;
        @Nullable private BannerSize bannerSize;
        @Nullable private BannerType bannerType;

        @NonNull
        private GetAdRequestBuilder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        private GetAdRequestBuilder setHandshakeKey(@Nullable String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        @NonNull
        private GetAdRequestBuilder setRequestData(@Nullable String requestData) {
            this.requestData = requestData;
            return this;
        }

        @NonNull
        private GetAdRequestBuilder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @NonNull
        private GetAdRequestBuilder setBannerSize(@Nullable BannerSize size) {
            this.bannerSize = size;
            return this;
        }

        @NonNull
        private GetAdRequestBuilder setBannerType(@Nullable BannerType bannerType) {
            this.bannerType = bannerType;
            return this;
        }

        @WorkerThread
        @NonNull
        private String build(@NonNull final Context context) throws IOException {
            // requestData is copied into the body as a plain string field; an empty or null value
            // fails the request before any JSON is built.
            if (TextUtils.isEmpty(requestData)) {
                throw new IOException("requestData is null");
            }
            if (TextUtils.isEmpty(mediationToken)) {
                throw new IOException("mediationToken is null");
            }
            try {
                final JSONObject json = buildBaseJson(context);
                json.put("requestData", requestData);
                json.put("mediationToken", mediationToken);
                return json.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        /**
         * Runs inside buildBaseJson, so a null size or type aborts the body before requestData or
         * mediationToken are added.
         */
        @Override
        protected void addExtras(@NonNull Context context,
                                 @NonNull JSONObject json) throws JSONException {
            if (bannerSize == null) {
                throw new JSONException("bannerSize is null");
            }
            if (bannerType == null) {
                throw new JSONException("bannerType is null");
            }
            // The size JSON depends on both the size and the banner type, and sits inside adPlace
            // next to the id.
            json.put("size", JsonFactory.createSizeJson(context, bannerSize, bannerType));
        }
    }

}
