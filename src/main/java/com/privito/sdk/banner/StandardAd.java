package com.privito.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.MediationAdapterRegistry;

/**
 * A banner of the given size in the app's container. The loaded network puts its view into the
 * container and the banner is shown (its impression counted) as soon as it has loaded.
 */
public class StandardAd extends AbstractBanner {

    @NonNull
    private final Activity activity;
    @NonNull
    private final ViewGroup container;
    @NonNull
    private final BannerSize size;
    @NonNull
    private final AdapterListener adapterListener = new AdapterListener() {
        @Override
        public void onBannerLoaded(@NonNull MediationCommand command) {
            super.onBannerLoaded(command);
            showAd();
        }
    };

    public StandardAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull String adUnitId,
                      @NonNull BannerSize size, @Nullable AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.STANDARD, size), adEventCallback);
        this.activity = activity;
        this.container = container;
        this.size = size;
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams getAdapterParams() {
        return new MediationAdapterRegistry.AdapterParams(activity, BannerType.STANDARD, adapterListener)
                .setContainer(container, size);
    }
}
