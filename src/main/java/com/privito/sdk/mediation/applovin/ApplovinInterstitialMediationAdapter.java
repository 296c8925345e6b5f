/*
 * Loads one AppLovin interstitial through the shared SDK instance and shows it in an interstitial
 * dialog under the configured placement. Load results arrive on adReceived and failedToReceiveAd,
 * and clicks arrive on adClicked. Display and hide events go to the nested TrackImpressions. Each
 * of these paths forwards to the MediationListener. invalidateAd releases no SDK objects; it only
 * sets the destroyed flags on the adapter and on TrackImpressions, and those flags then gate the
 * listener notifications. showAd does nothing until an ad has been received.
 */
package com.privito.sdk.mediation.applovin;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class ApplovinInterstitialMediationAdapter extends BaseApplovinMediationAdapter
        implements FullscreenMediationAdapter, AppLovinAdLoadListener, AppLovinAdClickListener {

    // Args
    @NonNull @VisibleForTesting
    public static final String PLACEMENT = "placement";

    @NonNull
    protected final String placement;
    @Nullable
    private final AppLovinInterstitialAdDialog adDialog;
    @NonNull
    private final TrackImpressions trackImpressions;
    @Nullable
    private AppLovinAd currentAd;

    public ApplovinInterstitialMediationAdapter(@NonNull Activity activity, @NonNull Map<String, String> parameters,
                                                @NonNull MediationListener listener, @NonNull MediationLogger logger)
            throws InvalidConfigurationException {
        super(activity, parameters, listener, logger);
        // The base constructor has already validated the SDK key and created sdk, and the dialog
        // below needs that sdk.
        placement = parameters.get(PLACEMENT);
        if (TextUtils.isEmpty(placement)) {
            throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]!", PLACEMENT, placement));
        }
        trackImpressions = new TrackImpressions(mediationListener);
        // The dialog may be null. In that case no listeners are attached and showAd never displays
        // anything.
        adDialog = AppLovinInterstitialAd.create(sdk, activity);
        if (adDialog != null) {
            adDialog.setAdDisplayListener(trackImpressions);
            adDialog.setAdClickListener(this);
        }
    }

    /**
     * Test constructor: no dialog and an empty placement, so showAd does nothing. currentAd is
     * preset as though it had already been received.
     */
    @VisibleForTesting
    ApplovinInterstitialMediationAdapter(@NonNull Activity activity, @NonNull MediationListener listener,
                                         @NonNull MediationLogger logger, @NonNull AppLovinSdk sdk,
                                         @NonNull TrackImpressions trackImpressions, @NonNull AppLovinAd currentAd)
            throws InvalidConfigurationException {
        super(activity, listener, logger, sdk);
        this.placement = "";
        this.trackImpressions = trackImpressions;
        this.adDialog = null;
        this.currentAd = currentAd;
    }

    @Override
    public void onActivityResumed() {
        // do nothing
    }

    @Override
    public void onActivityPaused() {
        // do nothing
    }

    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    public void loadAd() {
        // The request is issued even after invalidation; the destroyed flag gates only the
        // onStartLoad notification.
        sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
        if (!isDestroyed) {
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void showAd() {
        // Needs both a received ad and a dialog; without either, the call is ignored and no
        // listener event is sent.
        if (currentAd != null && adDialog != null) {
            adDialog.showAndRender(currentAd, placement);
        }
    }

    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Marks both objects, so that load, click, show and close notifications all stop from here
        // on.
        isDestroyed = true;
        trackImpressions.isDestroyed = true;
    }

    @Override
    public void clear() {
        // do nothing
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        // The ad is stored even after invalidation, but loaded is reported only while the adapter
        // is live.
        currentAd = ad;
        if (currentAd != null && !isDestroyed) {
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        if (!isDestroyed) {
            invalidateAd();
            // Invalidates before reporting so that later callbacks for this load are ignored. For
            // example, code 204 is reported as EMPTY.
            mediationListener.onFailedToLoad(getResponseStatus(errorCode));
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        // The identity check ignores clicks on any ad other than the stored one. The invalidation
        // that follows means repeated clicks are reported only once.
        if (currentAd == appLovinAd && !isDestroyed) {
            mediationListener.onBannerClicked();
            invalidateAd();
        }
    }

    @VisibleForTesting
    static class TrackImpressions implements AppLovinAdDisplayListener {

        @NonNull
        private final MediationListener mediationListener;

        private boolean isDestroyed;

        @VisibleForTesting
        TrackImpressions(@NonNull MediationListener mediationListener) {
            this.mediationListener = mediationListener;
        }

        @Override
        public void adDisplayed(@NonNull AppLovinAd ad) {
            if (!isDestroyed) {
                // Display is forwarded as onBannerShow and hide as onBannerClose, while the
                // adapter is live.
                mediationListener.onBannerShow();
            }
        }

        @Override
        public void adHidden(@NonNull AppLovinAd ad) {
            if (!isDestroyed) {
                mediationListener.onBannerClose();
            }
        }

    }
}
