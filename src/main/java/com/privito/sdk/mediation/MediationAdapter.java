package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.banner.NativeAdView;

import java.util.List;

/**
 * One network's ad, driven by a banner: load, show (or render into a native view), lifecycle.
 */
public interface MediationAdapter {

    @UiThread
    void onActivityResumed();

    @UiThread
    void onActivityPaused();

    @UiThread
    void onActivityDestroyed();

    @UiThread
    void loadAd();

    /**
     * Gives up a load that took too long; the adapter reports the failure.
     */
    void interruptLoadAd(AdapterStatus status);

    @UiThread
    void showAd();

    @UiThread
    void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                      @NonNull ImpressionOptions impressionOptions);

    /**
     * Drops the loaded ad; the adapter reports nothing more.
     */
    void invalidateAd();

    void clear();

    /**
     * The banner's side: the adapter's events with the command that built it.
     */
    interface Listener {

        void onStartLoad(@NonNull MediationCommand command, @NonNull NetworkTimeout timeout);

        void onBannerLoaded(@NonNull MediationCommand command);

        void onFailedToLoad(@NonNull MediationCommand command, @NonNull AdapterStatus adapterStatus);

        void onBannerShow(@NonNull MediationCommand command, @NonNull List<String> impressionUrls);

        void onBannerClicked(@NonNull MediationCommand command, @NonNull List<String> clickUrls,
                             @NonNull List<String> impressionUrls);

        void onBannerClose(@NonNull MediationCommand command);

        void onVideoComplete(@NonNull MediationCommand command);
    }
}
