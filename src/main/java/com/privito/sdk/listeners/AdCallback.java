package com.privito.sdk.listeners;

import android.support.annotation.NonNull;

import com.privito.sdk.mediation.ResponseStatus;

/**
 * An ad's events with the ad (StandardAd, InterstitialAd, VideoAd or NativeAd) they concern.
 */
public interface AdCallback {

    void onAdLoaded(@NonNull Object ad);

    void onAdFailed(@NonNull Object ad, ResponseStatus responseStatus);

    void onAdOpened(@NonNull Object ad);

    void onAdClicked(@NonNull Object ad);

    void onAdClosed(@NonNull Object ad);

    void onAdCompleted(@NonNull Object ad);
}
