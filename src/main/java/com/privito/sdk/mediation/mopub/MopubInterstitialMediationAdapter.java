/*
 * Runs a MoPub fullscreen interstitial for the mediation layer. The MoPubInterstitial is created
 * for the activity and ad unit with this adapter as its listener. loadAd reports the start and
 * requests an ad, and showAd displays the ad only once MoPub reports it ready. The interstitial
 * callbacks map to loaded, failed, shown, clicked and closed on the mediation listener.
 * invalidateAd detaches and destroys the interstitial and clears the field, so no later load, show
 * or callback goes through it.
 */
package com.privito.sdk.mediation.mopub;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MopubInterstitialMediationAdapter implements FullscreenMediationAdapter, MoPubInterstitial.InterstitialAdListener {
    @NonNull
    private final MediationListener mediationListener;
    /**
     * Null after invalidateAd; each use checks for that.
     */
    @Nullable
    private MoPubInterstitial mopubInterstitial;

    public MopubInterstitialMediationAdapter(@NonNull Args args, @NonNull Activity activity,
                                             @NonNull MediationListener mediationListener) {
        this.mediationListener = mediationListener;
        this.mopubInterstitial = new MoPubInterstitial(activity, args.adUnitId);
        this.mopubInterstitial.setInterstitialAdListener(this);
    }

    /**
     * The interstitial is used as passed, and no listener is set on it here.
     */
    @VisibleForTesting
    MopubInterstitialMediationAdapter(@NonNull MediationListener mediationListener,
                                      @NonNull MediationLogger mediationLogger,
                                      @NonNull MoPubInterstitial mopubAd) {
        this.mopubInterstitial = mopubAd;
        this.mediationListener = mediationListener;
    }

    @Override
    public void onActivityResumed() {
        // nothing
    }

    @Override
    public void onActivityPaused() {
        // nothing
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
        if (mopubInterstitial != null) {
            mopubInterstitial.destroy();
        }
    }

    @Override
    public void loadAd() {
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        if (mopubInterstitial != null) {
            // The result comes back through onInterstitialLoaded or onInterstitialFailed.
            mopubInterstitial.load();
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void showAd() {
        // When the ad is not ready the call does nothing and nothing is reported.
        if (mopubInterstitial != null && mopubInterstitial.isReady()) {
            mopubInterstitial.show();
        }
    }

    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (mopubInterstitial != null) {
            // The listener is cleared before destroy, so no callback raised during or after
            // destroy reaches this adapter.
            mopubInterstitial.setInterstitialAdListener(null);
            mopubInterstitial.destroy();
            mopubInterstitial = null;
        }
    }

    @Override
    public void clear() {
        // nothing
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        invalidateAd();
        // NETWORK_NO_FILL and VIDEO_NOT_AVAILABLE give EMPTY; other codes give ERROR.
        switch (errorCode) {
            case NETWORK_NO_FILL:
            case VIDEO_NOT_AVAILABLE:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;
            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        mediationListener.onBannerShow();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        // The interstitial is torn down on click, so its later dismissal never arrives here; close
        // is therefore reported right after the click.
        invalidateAd();
        mediationListener.onBannerClicked();
        mediationListener.onBannerClose();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        // Reports close when the user dismisses the ad without clicking; after a click the
        // listener is already detached.
        mediationListener.onBannerClose();
    }

}
