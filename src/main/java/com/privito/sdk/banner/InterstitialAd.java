/*
 * Binds AbstractBanner to the INTERSTITIAL format with no size and, through getAdapterParams,
 * gives the mediation registry the activity and the listener.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.MediationAdapterRegistry;

/**
 * A full-screen ad: loadAd fetches it, showAd shows it once it is ready.
 */
public class InterstitialAd extends AbstractBanner {

    @NonNull
    private final Activity activity;
    @NonNull
    private final AdapterListener adapterListener = new AdapterListener() {
    };

    public InterstitialAd(@NonNull Activity activity, @NonNull String adUnitId,
                          @Nullable AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.INTERSTITIAL, null), adEventCallback);
        this.activity = activity;
    }

    @UiThread
    @Override
    public void showAd() {
        super.showAd();
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams getAdapterParams() {
        // A new params object is made on each call, but each one carries the same activity and
        // listener instance.
        return new MediationAdapterRegistry.AdapterParams(activity, BannerType.INTERSTITIAL, adapterListener);
    }
}
