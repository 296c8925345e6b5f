/*
 * Shows a MoPub banner through a MoPubView that is placed into the host's container once it loads.
 * The view is built with autorefresh off and reports to this adapter. loadAd starts a request,
 * onBannerLoaded moves the view into viewGroup and reports the load, and showAd only reports the
 * impression. invalidateAd destroys the view and clears the field, after which loadAd and showAd
 * do nothing, so one adapter serves until its first failure, click, interruption or teardown.
 */
package com.privito.sdk.mediation.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.StandardMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

class MoPubStandardMediationAdapter implements StandardMediationAdapter, MoPubView.BannerAdListener {
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final ViewGroup viewGroup;
    /**
     * Null once invalidated; the methods that use it check for null first.
     */
    @Nullable
    private MoPubView moPubView;

    MoPubStandardMediationAdapter(@NonNull Args args, @NonNull ViewGroup viewGroup,
                                  @NonNull MediationListener mediationListener) {
        this(buildMoPubView(viewGroup.getContext(), args), viewGroup, mediationListener);
    }

    @VisibleForTesting
    MoPubStandardMediationAdapter(@NonNull MoPubView moPubView, @NonNull ViewGroup viewGroup,
                                  @NonNull MediationListener mediationListener) {
        this.mediationListener = mediationListener;
        this.viewGroup = viewGroup;

        this.moPubView = moPubView;
        this.moPubView.setBannerAdListener(this);
    }

    @NonNull
    private static MoPubView buildMoPubView(@NonNull Context context, @NonNull Args args) {
        final MoPubView moPubView = new MoPubView(context);
        moPubView.setAdUnitId(args.adUnitId);
        // With autorefresh off, a new ad is fetched only when loadAd is called.
        moPubView.setAutorefreshEnabled(false); // manual refresh
        return moPubView;
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        // nothing
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        // nothing
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        if (moPubView != null) {
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
            moPubView.loadAd();
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @UiThread
    @Override
    public void showAd() {
        if (moPubView != null) {
            // The view has been in the container since onBannerLoaded, so showing amounts to
            // reporting the impression.
            mediationListener.onBannerShow();
        }
    }

    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        if (moPubView != null) {
            // The view is destroyed, detached from its listener, removed from its parent and
            // dropped; a second call finds null and does nothing.
            moPubView.destroy();
            moPubView.setBannerAdListener(null);
            Views.removeFromParent(moPubView);
            moPubView = null;
        }
    }

    @Override
    public void clear() {
        // nothing
    }

    @Override
    public void onBannerLoaded(@NonNull MoPubView view) {
        // A callback from a view that was already invalidated is ignored, because the field is
        // null by then.
        if (view == moPubView) {
            // The container is emptied first so the banner is its only child.
            viewGroup.removeAllViews();
            viewGroup.addView(moPubView);
            mediationListener.onBannerLoaded();
        }
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        invalidateAd();
        // For example, NETWORK_NO_FILL or VIDEO_NOT_AVAILABLE is reported as EMPTY; every other
        // code is reported as ERROR.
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
    public void onBannerClicked(MoPubView banner) {
        if (moPubView == banner) {
            // A click ends this adapter's banner: the view is removed before the click is
            // reported.
            invalidateAd();
            mediationListener.onBannerClicked();
        }
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        // nothing
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        // nothing
    }
}
