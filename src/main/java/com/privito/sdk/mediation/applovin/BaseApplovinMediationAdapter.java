/*
 * Holds what the AppLovin adapters share: the listener, the logger, the context, a destroyed flag
 * and the AppLovinSdk instance for the configured SDK key. The public constructor rejects a
 * missing or empty key before it requests any SDK instance. getResponseStatus turns AppLovin error
 * codes into adapter statuses.
 */
package com.privito.sdk.mediation.applovin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;

abstract class BaseApplovinMediationAdapter {

    // Args
    @NonNull @VisibleForTesting
    public static final String SDK_KEY = "sdkKey";

    @NonNull
    final MediationListener mediationListener;
    @NonNull
    final MediationLogger mediationLogger;
    @NonNull
    protected final AppLovinSdk sdk;
    @NonNull
    final Context context;
    /**
     * Set by the subclasses' invalidateAd and never cleared in this code, so an invalidated
     * adapter stays invalidated.
     */
    boolean isDestroyed;

    public BaseApplovinMediationAdapter(@NonNull Context context, @NonNull Map<String, String> parameters,
                                        @NonNull MediationListener listener, @NonNull MediationLogger logger)
            throws InvalidConfigurationException {
        final String sdkKey = parameters.get(SDK_KEY);
        if (TextUtils.isEmpty(sdkKey)) {
            // Validation comes before every assignment, so a bad configuration never requests an
            // SDK instance.
            throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]!", SDK_KEY, sdkKey));
        }

        this.context = context;
        this.mediationListener = listener;
        this.mediationLogger = logger;

        // Gets the SDK instance for this key with default settings.
        this.sdk = AppLovinSdk.getInstance(sdkKey, new AppLovinSdkSettings(), context);
    }

    /**
     * Test constructor that skips key validation and takes a prepared SDK.
     */
    @VisibleForTesting
    BaseApplovinMediationAdapter(@NonNull Context context, @NonNull MediationListener listener,
                                 @NonNull MediationLogger logger, @NonNull AppLovinSdk sdk)
            throws InvalidConfigurationException {
        this.context = context;
        this.mediationListener = listener;
        this.mediationLogger = logger;
        this.sdk = sdk;
    }

    @NonNull
    static AdapterStatus getResponseStatus(int errorCode) {
        final AdapterStatus status;
        // AppLovin error codes reported as an empty response
        switch (errorCode) {
            // For example, -300 or 204 gives EMPTY, while any other code, such as -1, gives ERROR.
            case -300:
            case 204:
                status = AdapterStatus.EMPTY;
                break;
            default:
                status = AdapterStatus.ERROR;
                break;
        }
        return status;
    }

}
