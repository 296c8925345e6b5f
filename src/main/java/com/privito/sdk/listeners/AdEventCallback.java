package com.privito.sdk.listeners;

import com.privito.sdk.mediation.ResponseStatus;

/**
 * An ad's events, on the main thread.
 */
public interface AdEventCallback {

    void onAdLoaded();

    void onAdFailed(ResponseStatus responseStatus);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();

    void onAdCompleted();
}
