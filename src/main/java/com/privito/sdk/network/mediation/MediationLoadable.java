package com.privito.sdk.network.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.AdUnitStorage;
import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.EndpointMap;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.mraid.internal.MRAIDLog;
import com.privito.sdk.network.ApiUrls;
import com.privito.sdk.network.JsonFactory;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.NetworkException;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpMethod;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.HttpResponse;
import com.privito.sdk.network.http.RequestBody;
import com.privito.sdk.network.http.ResponseHandler;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.HandshakeResponse;
import com.privito.sdk.network.response.ResponseParseException;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.utils.StreamUtils;
import com.privito.sdk.vast.util.VASTLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Gets a banner's mediation commands: a handshake first when the ad unit has no valid one, then
 * the commands call at the endpoint the handshake gave. Follows the rules of ApiRequest: nothing
 * is sent under do-not-disturb, and an error answer drops the handshake and starts do-not-disturb.
 */
public class MediationLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final BannerConfig config;
    @NonNull
    private final HttpClient httpClient = new HttpClient();
    @Nullable
    private volatile MediationResponse response;
    private volatile boolean canceled;

    public MediationLoadable(@NonNull Context context, @NonNull BannerConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    @Nullable
    public MediationResponse getResponse() {
        return response;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException {
        response = null;
        String adUnitId = config.getAdUnitId();
        AdUnitStorage storage = AdUnitStorage.getInstance(adUnitId, config.getType());
        if (storage.isDoNotDisturb()) {
            throw new NetworkException("DoNotDisturb for <" + adUnitId + ">");
        }
        try {
            if (!storage.hasValidHandshake()) {
                String deviceId = DeviceInfo.getDeviceParams(context).getIdentifiers().deviceId;
                String json = post(storage, ApiUrls.getHandshakeUrl(adUnitId, deviceId), buildBody(null));
                HandshakeResponse handshake = (HandshakeResponse) new HandshakeResponse.Builder(json).build();
                if (handshake.getStatus() == ResponseStatus.OK) {
                    applyHandshake(storage, handshake);
                }
                checkStatus(storage, handshake);
                if (!storage.hasValidHandshake()) {
                    throw new NetworkException("Handshake is empty or expired <" + adUnitId + ">");
                }
            }
            String url = ApiUrls.getCommandsUrl(adUnitId);
            if (TextUtils.isEmpty(url)) {
                throw new IOException("Endpoint not found for <" + adUnitId + ">");
            }
            String json = post(storage, url, buildBody(storage.getHandshakeKey()));
            MediationResponse mediation = (MediationResponse) new MediationResponse.Builder(json).build();
            checkStatus(storage, mediation);
            response = mediation;
        } catch (JSONException | ResponseParseException e) {
            throw new IOException(e);
        }
    }

    private void applyHandshake(@NonNull AdUnitStorage storage, @NonNull HandshakeResponse handshake) {
        if (handshake.isDebugEnabled() && !PrivitoLogger.isDebugMode()) {
            PrivitoLogger.setDebugMode(true);
            MRAIDLog.setDebugMode(true);
            VASTLog.setDebugMode(true);
        }
        EndpointMap.getInstance().putEndpoint(config.getAdUnitId(), handshake.getEndpoint());
        if (handshake.settings != null) {
            storage.set(handshake.settings);
        }
    }

    /**
     * {"inventory", "adPlace": {"id", "type"}} and, once there is one, "handshake": {"key"}.
     */
    @NonNull
    private String buildBody(@Nullable String handshakeKey) throws JSONException {
        JSONObject adPlace = new JSONObject();
        adPlace.put("id", config.getAdUnitId());
        adPlace.put("type", config.getType().name());
        JSONObject json = new JSONObject();
        json.put("inventory", JsonFactory.createInventoryJson(context));
        json.put("adPlace", adPlace);
        if (handshakeKey != null) {
            json.put("handshake", JsonFactory.createHandshakeJson(handshakeKey));
        }
        return json.toString();
    }

    /**
     * Posts the body; a status above 400 counts as an error answer.
     */
    @NonNull
    private String post(@NonNull AdUnitStorage storage, @NonNull String url, @NonNull String body)
            throws IOException {
        PrivitoLogger.debug(String.format("Thread name: %s, REQUEST: url %s [%s]",
                Thread.currentThread().getName(), url, body));
        HttpResponse<String> httpResponse = httpClient.execute(new HttpRequest.Builder()
                .method(HttpMethod.POST)
                .url(url)
                .body(new RequestBody(body, "application/json"))
                .build(), new ResponseHandler<String>() {
            @NonNull
            @Override
            protected String parseBody(int statusCode, @NonNull InputStream in) throws IOException {
                return new String(StreamUtils.readFully(in), Charset.forName("UTF-8"));
            }
        });
        if (httpResponse.getStatusCode() > 400) {
            storage.resetHandshake();
            storage.setDoNotDisturbByErrorResponse();
            throw new IOException("Server response status is: " + httpResponse.getStatusCode());
        }
        String json = httpResponse.getBody();
        PrivitoLogger.debug(String.format("Thread name: %s, RESPONSE: %s", Thread.currentThread().getName(), json));
        return json == null ? "" : json;
    }

    /**
     * OK stores the answer's handshake, EMPTY is returned as it is, ERROR drops the handshake and
     * starts do-not-disturb.
     */
    private void checkStatus(@NonNull AdUnitStorage storage, @NonNull ApiResponse answer) throws IOException {
        switch (answer.getStatus()) {
            case OK:
                storage.setHandshake(answer.getHandshake());
                break;
            case EMPTY:
                break;
            case ERROR:
                storage.resetHandshake();
                storage.setDoNotDisturbByErrorResponse();
                throw new NetworkException(answer.getErrorMessage());
            default:
                throw new IOException("Invalid ResponseStatus: <" + answer.getStatus() + ">");
        }
    }
}
