package com.privito.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.MediationAdapterRegistry;

/**
 * A full-screen video ad. It starts loading as soon as it is created; showAd plays it once it is
 * ready. closeButtonEnabled lets the user close the video before it ends where the network allows.
 */
public class VideoAd extends AbstractBanner {

    @NonNull
    private final Activity activity;
    private final boolean closeButtonEnabled;
    @NonNull
    private final AdapterListener adapterListener = new AdapterListener() {
    };

    public VideoAd(@NonNull Activity activity, @NonNull String adUnitId, boolean closeButtonEnabled,
                   @Nullable AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.VIDEO, null), adEventCallback);
        this.activity = activity;
        this.closeButtonEnabled = closeButtonEnabled;
        loadAd();
    }

    @UiThread
    @Override
    public void showAd() {
        super.showAd();
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams getAdapterParams() {
        return new MediationAdapterRegistry.AdapterParams(activity, BannerType.VIDEO, adapterListener)
                .setCloseButtonEnabled(closeButtonEnabled);
    }
}
