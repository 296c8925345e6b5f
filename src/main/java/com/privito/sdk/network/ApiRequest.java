/*
 * Base for every call to the ad server. execute runs one pipeline for all subclasses and calls
 * their hooks in a fixed order: prepare, buildUrl, buildBody, then parseResponse, and
 * onEmptyResponse on an EMPTY status. It POSTs a JSON body, reads the reply as a UTF-8 string, and
 * keeps the per-ad-unit AdUnitStorage in step with the outcome. OK stores the returned handshake,
 * while server errors clear it and switch on do-not-disturb. The nested builders layer the body:
 * JsonRequestBase writes inventory and adPlace, HandshakeRequestBase adds the handshake, and
 * RequestBuilder or a subclass builder appends call-specific fields.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpMethod;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.HttpResponse;
import com.privito.sdk.network.http.RequestBody;
import com.privito.sdk.network.http.ResponseHandler;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.ResponseParseException;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

abstract class ApiRequest<T extends ApiResponse> {

    /**
     * Created on first use by getHandshakeRequest and reused after that, so repeated handshakes
     * from one request go through the same HandshakeRequest.
     */
    @Nullable private HandshakeRequest cachedHandshakeRequest;
    @NonNull private final HttpClient httpClient;
    @NonNull protected final String adUnitId;
    @NonNull protected final BannerType bannerType;
    /**
     * Obtained from AdUnitStorage.getInstance for this ad unit and banner type unless a test
     * passes one in. It holds the handshake and do-not-disturb state that execute and the subclass
     * prepare methods read and update.
     */
    @NonNull final AdUnitStorage adUnitStorage;

    ApiRequest(@NonNull String adUnitId, @NonNull BannerType bannerType) {
        this(adUnitId, bannerType, AdUnitStorage.getInstance(adUnitId, bannerType), new HttpClient());
    }

    @VisibleForTesting ApiRequest(@NonNull String adUnitId,
                                  @NonNull BannerType bannerType,
                                  @NonNull AdUnitStorage adUnitStorage,
                                  @NonNull HttpClient httpClient) {
        this.adUnitId = adUnitId;
        this.bannerType = bannerType;
        this.httpClient = httpClient;
        this.adUnitStorage = adUnitStorage;
    }

    @WorkerThread
    @NonNull
    public T execute(@NonNull Context context) throws IOException {
        // prepare runs outside the try block. It may throw IOException directly, and it may make
        // its own network calls before this request's URL is known.
        prepare(context);
        try {
            final String url = buildUrl(context);
            // Both null and an empty string mean no endpoint is known for this ad unit. The
            // request stops before a body is built or anything is sent.
            if (TextUtils.isEmpty(url)) {
                throw new IOException("Endpoint not found for <" + adUnitId + ">");
            }
            final String data = buildBody(context);
            PrivitoLogger.debug(String.format("Thread name: %s, REQUEST: url %s [%s]",
                    Thread.currentThread().getName(), url, data));
            final HttpResponse<String> httpResponse = httpClient.execute(
                    new HttpRequest.Builder()
                            .method(HttpMethod.POST)
                            .url(url)
                            .body(new RequestBody(data, "application/json"))
                            .build(),
                    new StringResponseHandler()
            );
            final int status = httpResponse.getStatusCode();
            // Only codes above 400 count as failure here. A 401 or 500 clears the handshake and
            // enters do-not-disturb, while 400 itself and any lower code go on to body parsing.
            if (status > 400) {
                adUnitStorage.resetHandshake();
                adUnitStorage.setDoNotDisturbByErrorResponse();
                throw new IOException("Server response status is: " + status);
            }
            String body = httpResponse.getBody();
            PrivitoLogger.debug(String.format("Thread name: %s, RESPONSE: %s",
                    Thread.currentThread().getName(), body));
            // A missing body is parsed as an empty string, which leaves it to the subclass parser
            // to accept or reject it.
            if (body == null) {
                body = "";
            }
            final T response = parseResponse(body);
            switch (response.getStatus()) {
                case OK: {
                    // Every OK response replaces the stored handshake, including replies to
                    // impression, mediation and adapter calls.
                    adUnitStorage.setHandshake(response.getHandshake());
                    break;
                }
                case EMPTY: {
                    onEmptyResponse();
                    break;
                }
                case ERROR: {
                    // An ERROR status is handled like an HTTP failure: the handshake is cleared,
                    // do-not-disturb is set, and then the server's message is thrown.
                    adUnitStorage.resetHandshake();
                    adUnitStorage.setDoNotDisturbByErrorResponse();
                    throw new NetworkException(response.getErrorMessage());
                }
                default: {
                    // Any other status is rejected without touching storage.
                    throw new IOException("Invalid ResponseStatus: <" + response.getStatus() + ">");
                }
            }
            return response;
        } catch (ResponseParseException e) {
            // Parser failures are rethrown as IOException, so callers deal with a single checked
            // exception type.
            throw new IOException(e);
        }
    }

    @NonNull
    HandshakeRequest getHandshakeRequest() {
        if (cachedHandshakeRequest == null) {
            cachedHandshakeRequest = new HandshakeRequest(adUnitId, bannerType);
        }
        return cachedHandshakeRequest;
    }

    @VisibleForTesting
    @Nullable
    abstract String buildUrl(@NonNull Context context);

    @NonNull
    protected abstract T parseResponse(@NonNull String json) throws ResponseParseException;

    /**
     * Called only when the parsed status is EMPTY; the response is still returned from execute
     * afterwards.
     */
    protected abstract void onEmptyResponse();

    /**
     * Runs first in execute. Throwing here aborts the request before any URL or body is built.
     */
    protected abstract void prepare(@NonNull Context context) throws IOException;

    @NonNull
    protected abstract String buildBody(@NonNull Context context) throws IOException;

    private static class StringResponseHandler extends ResponseHandler {

        @NonNull
        @Override
        protected Object parseBody(final int statusCode,
                                   @NonNull final InputStream body) throws IOException {
            // The whole stream is read regardless of statusCode, so error bodies are decoded as
            // well.
            return readString(statusCode, body);
        }

        @NonNull
        protected String readString(final int statusCode,
                                    @NonNull final InputStream body) throws IOException {
            // Bytes are decoded explicitly as UTF-8 rather than with the platform default charset.
            return new String(StreamUtils.readFully(body), Charset.forName("UTF-8"));
        }

    }

    /**
     * Body builder shared by the impression and mediation calls. It requires a non-empty
     * adNetworkId and mediationToken, on top of the adUnitId and handshakeKey checked by
     * HandshakeRequestBase.
     */
    static final class RequestBuilder extends HandshakeRequestBase {

        @Nullable private String adNetworkId;
        @Nullable private String mediationToken;
        @Nullable private Latency latency;

        @NonNull
        protected RequestBuilder setAdUnitId(@Nullable String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        RequestBuilder setHandshakeKey(@Nullable String handshakeKey) {
            this.handshakeKey = handshakeKey;
            return this;
        }

        @NonNull
        protected RequestBuilder setAdNetworkId(@Nullable String adNetworkId) {
            this.adNetworkId = adNetworkId;
            return this;
        }

        @NonNull
        protected RequestBuilder setMediationToken(@Nullable String mediationToken) {
            this.mediationToken = mediationToken;
            return this;
        }

        @NonNull
        RequestBuilder setLatency(@Nullable Latency latency) {
            this.latency = latency;
            return this;
        }

        @WorkerThread
        @NonNull
        protected String build(@NonNull final Context context) throws IOException {
            if (TextUtils.isEmpty(adNetworkId)) {
                throw new IOException("adNetworkId is null");
            }
            if (TextUtils.isEmpty(mediationToken)) {
                throw new IOException("mediationToken is null");
            }
            try {
                final JSONObject json = buildBaseJson(context);
                json.put("adNetworkId", adNetworkId);
                json.put("mediationToken", mediationToken);
                // With a null latency Android's JSONObject drops the key. Mediation bodies never
                // set latency, so they never carry this field.
                json.put("latency", latency == null ? null : latency.asJson());
                return json.toString();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Adds the handshake block to the base body. Both adUnitId and handshakeKey must be non-empty;
     * otherwise a JSONException is thrown, which the callers' build methods wrap into IOException.
     */
    abstract static class HandshakeRequestBase extends JsonRequestBase {

        @Nullable String handshakeKey;

        @NonNull
        @Override
        protected JSONObject buildBaseJson(@NonNull Context context) throws JSONException {
            if (TextUtils.isEmpty(adUnitId)) {
                throw new JSONException("adUnitId is null");
            }
            if (TextUtils.isEmpty(handshakeKey)) {
                throw new JSONException("handshakeKey is null");
            }
            final JSONObject json = super.buildBaseJson(context);
            // The handshake is added after inventory and adPlace, giving a shape like
            // {"inventory":…,"adPlace":{"id":"u1"},"handshake":…}.
            json.put("handshake", JsonFactory.createHandshakeJson(handshakeKey));
            return json;
        }

    }

    /**
     * Root of all body builders. It produces {"inventory":…,"adPlace":{"id":…, plus extras}}.
     * Subclasses add placement fields through addExtras, and top-level fields after buildBaseJson
     * returns.
     */
    abstract static class JsonRequestBase {

        @Nullable protected String adUnitId;

        @WorkerThread
        @NonNull
        protected JSONObject buildBaseJson(@NonNull Context context) throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("inventory", JsonFactory.createInventoryJson(context));
            json.put("adPlace", buildAdPlaceJson(context));
            return json;
        }

        @NonNull
        private JSONObject buildAdPlaceJson(@NonNull Context context) throws JSONException {
            if (TextUtils.isEmpty(adUnitId)) {
                throw new JSONException("adUnitId is null");
            }
            final JSONObject json = new JSONObject();
            json.put("id", adUnitId);
            // The hook runs after "id" is set, so overrides write into the same adPlace object:
            // GetAdRequest adds size and HandshakeRequest adds type.
            addExtras(context, json);
            return json;
        }

        protected void addExtras(@NonNull Context context, JSONObject json) throws JSONException {
            // for override
        }
    }

}
