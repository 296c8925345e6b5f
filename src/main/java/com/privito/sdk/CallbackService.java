/*
 * Turns each ad report into an explicit Intent and handles it later on the IntentService's single
 * worker thread, one Intent at a time. The static post methods build the Intent through newIntent
 * with the common ad-unit, format, handshake, network and token extras, add their own extras and
 * start the service. onHandleIntent reads the same keys back and switches on the action.
 * Impressions and clicks first GET their tracking URLs, and impressions then also send an
 * ImpressionRequest; adapter statuses and completed videos send only their request.
 * checkIfServiceAvailable lets setup code detect a missing manifest entry before anything is
 * posted.
 */
package com.privito.sdk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.network.AdapterRequest;
import com.privito.sdk.network.ImpressionRequest;
import com.privito.sdk.network.MediationRequest;
import com.privito.sdk.network.http.HttpClient;
import com.privito.sdk.network.http.HttpMethod;
import com.privito.sdk.network.http.HttpRequest;
import com.privito.sdk.network.http.ResponseHandler;
import com.privito.sdk.utils.PrivitoLogger;
import com.privito.sdk.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a banner's reports off the main thread: the adapter status of an external network
 * (AdapterRequest), an impression (ImpressionRequest and the impression URLs), a click (the click
 * URLs) and a completed video (MediationRequest). Must be declared in the app's manifest.
 */
public class CallbackService extends IntentService {

    /**
     * The post methods set these actions and onHandleIntent switches on them, so a post method and
     * its switch case must use the same constant; any other action only reaches the default branch
     * and is logged.
     */
    public static final String ACTION_EXTERNAL_NETWORK = "com.privito.sdk.action.EXTERNAL_NETWORK";
    public static final String ACTION_IMPRESSION = "com.privito.sdk.action.IMPRESSION";
    public static final String ACTION_CLICK = "com.privito.sdk.action.CLICK";
    public static final String ACTION_VIDEO_COMPLETED = "com.privito.sdk.action.VIDEO_COMPLETED";

    /**
     * Each key is written by newIntent or a post method and read back in onHandleIntent, so both
     * sides must agree on it.
     */
    private static final String EXTRA_AD_UNIT_ID = "adUnitId";
    private static final String EXTRA_BANNER_TYPE = "bannerType";
    private static final String EXTRA_HANDSHAKE_KEY = "handshakeKey";
    private static final String EXTRA_NETWORK = "adNetworkId";
    private static final String EXTRA_TOKEN = "mediationToken";
    private static final String EXTRA_ADAPTER_STATUS = "adapterStatus";
    private static final String EXTRA_LATENCY = "latency";
    private static final String EXTRA_URLS = "urls";

    public CallbackService() {
        // IntentService uses this name for the worker thread it creates.
        super("CallbackService");
    }

    /**
     * Asks the package manager for the service's info with no flags; a NameNotFoundException means
     * the manifest has no declaration, and it is rethrown as InvalidConfigurationException so that
     * configuration fails early.
     */
    public static void checkIfServiceAvailable(@NonNull Context context) throws InvalidConfigurationException {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, CallbackService.class), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new InvalidConfigurationException(CallbackService.class.getName() + " is not declared in AndroidManifest.xml");
        }
    }

    public static void postExternalNetwork(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType type,
                                           @NonNull String handshakeKey, @NonNull String network, @NonNull String token,
                                           @NonNull AdapterStatus status, @Nullable Latency latency) {
        Intent intent = newIntent(context, ACTION_EXTERNAL_NETWORK, adUnitId, type, handshakeKey, network, token);
        // The status travels as its enum name and is restored with AdapterStatus.valueOf in
        // onHandleIntent; latency goes in as a Serializable extra, so null is stored and read back
        // as null.
        intent.putExtra(EXTRA_ADAPTER_STATUS, status.name());
        intent.putExtra(EXTRA_LATENCY, latency);
        context.startService(intent);
    }

    public static void postImpression(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType type,
                                      @NonNull String handshakeKey, @NonNull String network, @NonNull String token,
                                      @NonNull List<String> impressionUrls, @Nullable Latency latency) {
        Intent intent = newIntent(context, ACTION_IMPRESSION, adUnitId, type, handshakeKey, network, token);
        // putStringArrayListExtra accepts only an ArrayList, so the caller's list is copied, which
        // also keeps later changes to that list out of the Intent.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(impressionUrls));
        intent.putExtra(EXTRA_LATENCY, latency);
        context.startService(intent);
    }

    public static void postClick(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType type,
                                 @NonNull String handshakeKey, @NonNull String network, @NonNull String token,
                                 @NonNull List<String> clickUrls) {
        Intent intent = newIntent(context, ACTION_CLICK, adUnitId, type, handshakeKey, network, token);
        // Clicks put no latency; onHandleIntent still reads the common extras, but the click case
        // uses only the URLs and, when logging a failure, the ad unit.
        intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(clickUrls));
        context.startService(intent);
    }

    public static void postVideoCompleted(@NonNull Context context, @NonNull String adUnitId, @NonNull BannerType type,
                                          @NonNull String handshakeKey, @NonNull String network, @NonNull String token) {
        // Needs nothing beyond the common extras, which the handler turns into a MediationRequest.
        context.startService(newIntent(context, ACTION_VIDEO_COMPLETED, adUnitId, type, handshakeKey, network, token));
    }

    @NonNull
    private static Intent newIntent(@NonNull Context context, @NonNull String action, @NonNull String adUnitId,
                                    @NonNull BannerType type, @NonNull String handshakeKey,
                                    @NonNull String network, @NonNull String token) {
        // The component is set explicitly, so the Intent is delivered to this service. The format
        // is stored by name so that BannerType.valueOf can restore it.
        return new Intent(context, CallbackService.class)
                .setAction(action)
                .putExtra(EXTRA_AD_UNIT_ID, adUnitId)
                .putExtra(EXTRA_BANNER_TYPE, type.name())
                .putExtra(EXTRA_HANDSHAKE_KEY, handshakeKey)
                .putExtra(EXTRA_NETWORK, network)
                .putExtra(EXTRA_TOKEN, token);
    }

    @WorkerThread
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null Intent or one without an action cannot be dispatched, so it is dropped without
        // logging.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        // All common extras are read before the switch, whatever the action. Latency is null for
        // clicks and completed videos because their post methods never put it.
        String adUnitId = intent.getStringExtra(EXTRA_AD_UNIT_ID);
        BannerType type = BannerType.valueOf(intent.getStringExtra(EXTRA_BANNER_TYPE));
        String handshakeKey = intent.getStringExtra(EXTRA_HANDSHAKE_KEY);
        String network = intent.getStringExtra(EXTRA_NETWORK);
        String token = intent.getStringExtra(EXTRA_TOKEN);
        Latency latency = (Latency) intent.getSerializableExtra(EXTRA_LATENCY);
        try {
            switch (intent.getAction()) {
                case ACTION_EXTERNAL_NETWORK:
                    // Turns the name written by postExternalNetwork back into the enum.
                    AdapterStatus status = AdapterStatus.valueOf(intent.getStringExtra(EXTRA_ADAPTER_STATUS));
                    // This constructor takes the token before the network, the reverse of
                    // ImpressionRequest below; execute gets the service as its context, and an
                    // IOException skips the rest of this Intent.
                    new AdapterRequest(adUnitId, type, handshakeKey, token, network, status, latency).execute(this);
                    break;
                case ACTION_IMPRESSION:
                    // The tracking URLs are called before the ImpressionRequest. callUrls catches
                    // its own IOExceptions, so a failing URL never keeps the request from being
                    // sent.
                    callUrls(intent.getStringArrayListExtra(EXTRA_URLS));
                    new ImpressionRequest(adUnitId, type, handshakeKey, network, token, latency).execute(this);
                    break;
                case ACTION_CLICK:
                    callUrls(intent.getStringArrayListExtra(EXTRA_URLS));
                    break;
                case ACTION_VIDEO_COMPLETED:
                    // Like AdapterRequest, this takes the token before the network.
                    new MediationRequest(adUnitId, type, handshakeKey, token, network).execute(this);
                    break;
                default:
                    // The post methods set only the four known actions, so this branch is reached
                    // only by an Intent built elsewhere.
                    PrivitoLogger.error("Unknown action " + intent.getAction());
                    break;
            }
        } catch (IOException e) {
            // The failure is logged with the action and ad unit. Nothing is retried, and the next
            // queued Intent is handled as usual.
            PrivitoLogger.error("Report " + intent.getAction() + " for <" + adUnitId + "> failed: " + e.getMessage());
        }
    }

    /**
     * Calls each tracking URL once; a failing one does not stop the others.
     */
    @WorkerThread
    private static void callUrls(@Nullable List<String> urls) {
        // A missing urls extra reads as null, so nothing is called.
        if (urls == null) {
            return;
        }
        // One client is used for all URLs of this call.
        HttpClient client = new HttpClient();
        for (String url : urls) {
            try {
                // Each URL is fetched with GET. The handler reads the body in full and it is then
                // dropped; only the status code is used, for the debug log.
                int status = client.execute(new HttpRequest.Builder().method(HttpMethod.GET).url(url).build(),
                        new ResponseHandler<byte[]>() {
                            @NonNull
                            @Override
                            protected byte[] parseBody(int statusCode, @NonNull InputStream body) throws IOException {
                                return StreamUtils.readFully(body);
                            }
                        }).getStatusCode();
                PrivitoLogger.debug("Tracking " + url + " answered " + status);
            } catch (IOException e) {
                PrivitoLogger.error("Tracking " + url + " failed: " + e.getMessage());
            }
        }
    }
}
