/*
 * Wraps a Google Mobile Ads banner view as a standard mediation adapter. It builds an AdView sized
 * from the requested BannerSize, registers itself as the view's AdListener, and forwards load,
 * show, failure and click events to the MediationListener. The view is attached to the host
 * ViewGroup only after an ad loads, and it replaces whatever the group held. Activity destruction,
 * an interrupted load, a load failure and an opened ad all end in invalidateAd, which detaches and
 * destroys the view and nulls the field, so later lifecycle calls do nothing.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The adapter is its own AdListener, so the view's callbacks arrive on the on* methods at the
 * bottom of this class.
 */
class AdMobStandardMediationAdapter extends AdListener implements StandardMediationAdapter {

    @NonNull private final Args args;
    @NonNull private final MediationListener mediationListener;
    @NonNull private final MediationLogger mediationLogger;
    @NonNull private final ViewGroup viewGroup;

    /**
     * Set by the constructor and cleared only by invalidateAd; the null checks below make calls
     * after teardown do nothing.
     */
    @Nullable private AdView adView;

    AdMobStandardMediationAdapter(@NonNull Args args, @NonNull BannerSize bannerSize,
                                  @NonNull ViewGroup viewGroup,
                                  @NonNull MediationListener mediationListener,
                                  @NonNull MediationLogger mediationLogger) {
        // Builds the AdView from the host group's context and then delegates, so the test
        // constructor can take a prepared view instead.
        this(args, viewGroup, buildAdView(viewGroup.getContext(), bannerSize), mediationListener, mediationLogger);
    }

    @VisibleForTesting
    AdMobStandardMediationAdapter(@NonNull Args args, @NonNull ViewGroup viewGroup, @NonNull AdView adView,
                                  @NonNull MediationListener mediationListener,
                                  @NonNull MediationLogger mediationLogger) {
        this.args = args;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.viewGroup = viewGroup;

        this.adView = adView;
        // The unit id and listener are applied here for both constructors, so an injected view is
        // wired the same way as a built one.
        this.adView.setAdUnitId(args.adUnitId);
        this.adView.setAdListener(this);
    }

    @NonNull
    private static AdView buildAdView(@NonNull Context context, @NonNull BannerSize bannerSize) {
        final AdView adView = new AdView(context);
        adView.setAdSize(getAdSize(bannerSize));
        return adView;
    }

    @NonNull
    private static AdSize getAdSize(@NonNull BannerSize bannerSize) {
        // Only the 728x90 size maps to a leaderboard; every other BannerSize value falls back to
        // the standard 320x50 banner.
        switch (bannerSize) {
            case BANNER_SIZE_728x90:
                return AdSize.LEADERBOARD;
            default:
                return AdSize.BANNER;
        }
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @Override
    @UiThread
    public void loadAd() {
        if (adView != null) {
            // Resumes the view first because showAd pauses it a second after display, and a load
            // on that same view must undo the pause. The start is reported before the request is
            // issued.
            adView.resume();
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
            adView.loadAd(args.buildAdRequest(mediationLogger));
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // Teardown comes before the failure report, and it removes the view's listener, so a late
        // callback from this load never reaches the adapter.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        if (adView != null) {
            // Pause the view one second after it is shown.
            adView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the view may have been invalidated and nulled during
                    // the one-second delay.
                    if (adView != null) {
                        adView.pause();
                    }
                }
            }, 1000);
            mediationListener.onBannerShow();
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // Native rendering does not apply to this banner adapter, so every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        viewGroup.removeView(adView);
        if (adView != null) {
            // The listener is detached before destroy so that callbacks from the destroyed view
            // cannot reach the adapter.
            adView.setAdListener(null);
            adView.destroy();
            // Nulling the field turns the other lifecycle and show methods into no-ops.
            adView = null;
        }
    }

    @Override
    public void clear() {
        // do nothing
    }

    @Override
    public void onAdLoaded() {
        if (adView != null) {
            // Clears the group first so that only the newly loaded banner is displayed.
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void onAdClosed() {
        // do nothing
    }

    @Override
    public void onAdOpened() {
        // Opening the ad is reported as a click, and the view is destroyed before the report.
        invalidateAd();
        mediationListener.onBannerClicked();
    }

    @Override
    public void onAdLeftApplication() {
        // Leaving the application is handled exactly like an opened ad.
        onAdOpened();
    }

}
