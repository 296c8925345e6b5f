/*
 * Wraps an AdMob InterstitialAd as a full-screen mediation adapter whose AdListener callbacks are
 * forwarded to the MediationListener. The constructor creates the ad, sets its unit id and
 * registers this object as its listener; loadAd sends the request built once from Args, and showAd
 * displays the ad. invalidateAd detaches the listener and drops the ad, and it runs on activity
 * destroy, on load failure, on interruption and when the user leaves the app.
 */
package com.privito.sdk.mediation.admob;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.FullscreenMediationAdapter;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialMediationAdapter extends AdListener
    implements FullscreenMediationAdapter
{

    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final AdRequest adRequest;
    @Nullable
    private InterstitialAd interstitialAd;
    /**
     * Set the first time onAdLeftApplication fires and never cleared, so the click and close pair
     * is reported at most once per adapter.
     */
    private boolean clickedRecorded;

    /**
     * The request is built once here and reused by every loadAd call.
     */
    public AdMobInterstitialMediationAdapter(@NonNull final Args args, @NonNull Activity activity, @NonNull final MediationListener mediationListener,
                                             @NonNull final MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.adRequest = args.buildAdRequest(mediationLogger);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(args.adUnitId);
        interstitialAd.setAdListener(this);
    }

    /**
     * This constructor does not register the adapter as the ad's listener, so AdMob events reach
     * it only if the caller wires that up.
     */
    @VisibleForTesting
    AdMobInterstitialMediationAdapter(@NonNull final MediationListener mediationListener,
                                      @NonNull final AdRequest adRequest,
                                      @NonNull final InterstitialAd interstitialAd) {
        this.mediationListener = mediationListener;
        this.adRequest = adRequest;
        this.interstitialAd = interstitialAd;
    }

    @Override
    @UiThread
    public void onActivityPaused() {

    }

    @Override
    @UiThread
    public void onActivityResumed() {

    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        // The ad is null after invalidateAd, so the check turns a later load into no request.
        if (interstitialAd != null){
            interstitialAd.loadAd(adRequest);
        }
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        // The ad is dropped and ERROR is reported whatever status is passed in.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        if (interstitialAd != null){
            interstitialAd.show();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // Interstitials appear full screen through showAd, so drawing into a native view is
        // rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (interstitialAd == null) {
            return;
        }
        // Detaching the listener first means no later AdMob callback for this ad reaches the
        // mediation listener.
        interstitialAd.setAdListener(null);
        interstitialAd = null;
    }

    @Override
    public void clear() {
        // Nothing to do
    }

    // AdListener

    @Override
    public void onAdLoaded() {
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Every error code, no fill included, is reported as ERROR, unlike the native base class,
        // which maps no fill to EMPTY.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onAdOpened() {
        mediationListener.onBannerShow();
    }

    @Override
    public void onAdClosed() {
        mediationListener.onBannerClose();
    }

    @Override
    public void onAdLeftApplication() {
        // Invalidating detaches the listener, so AdMob's later onAdClosed never arrives; that is
        // why the close is reported here together with the click.
        invalidateAd();
        if(!clickedRecorded) {
            mediationListener.onBannerClicked();
            mediationListener.onBannerClose();
            clickedRecorded = true;
        }
    }
}
