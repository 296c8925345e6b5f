/*
 * Shared base for AdMob native adapters: it loads through an AdLoader, moves a rendered Privito
 * view into AdMob's native wrapper and tracks impressions. A subclass supplies forAdType, which
 * adds its ad type to the loader builder, and buildAdView, which fills the Privito view and
 * returns the AdMob wrapper or null. renderAdView moves the Privito view's children into that
 * wrapper, makes the wrapper the Privito view's only child and registers the view with the
 * impression tracker manager. Load failures, opens, closes and app exits are forwarded to the
 * MediationListener, and impressions arrive through recordImpression.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.util.Printer;
import android.view.View;
import android.widget.ImageView;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/**
 * Base for AdMob native adapters. Subclasses pick the ad type in forAdType and wrap the rendered
 * Privito view in buildAdView.
 */
abstract class AdMobNativeMediationAdapter extends AdListener
    implements NativeMediationAdapter, ViewImpressionTracker.Listener, Dumpable
{

    /**
     * Package-visible so that subclasses can report their own load callbacks.
     */
    @NonNull
    final MediationListener mediationListener;
    @NonNull
    private final MediationLogger mediationLogger;
    @NonNull
    private final AdRequest adRequest;
    @NonNull
    private final AdLoader adLoader;
    /**
     * Package-visible so that subclasses can pass it to the Privito view when rendering ad data.
     */
    @NonNull
    final ImageView adChoiceView;
    /**
     * Holds the trackers added by renderAdView; clear and onActivityDestroyed empty it.
     */
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;


    AdMobNativeMediationAdapter(@NonNull final Args args,
                                @NonNull final Context context,
                                @NonNull final MediationListener mediationListener,
                                @NonNull final MediationLogger mediationLogger) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.adRequest = args.buildAdRequest(mediationLogger);
        AdLoader.Builder builder = new AdLoader.Builder(context, args.adUnitId)
            .withAdListener(this);
        // forAdType is a virtual call made during construction, so a subclass override runs before
        // that subclass's own fields are initialised.
        this.adLoader = forAdType(builder).build();
        adChoiceView = new ImageView(context);
        adChoiceView.setImageResource(R.drawable.amp_admob_empty_ad_choice);
        impressionTrackerManager = new ViewImpressionTrackerManager();
    }

    /**
     * The loader and request are used as given, so forAdType is never called, and the AdChoices
     * view gets no image.
     */
    @VisibleForTesting
    AdMobNativeMediationAdapter(@NonNull final Context context,
                                @NonNull final MediationListener mediationListener,
                                @NonNull final MediationLogger mediationLogger,
                                @NonNull final AdRequest adRequest,
                                @NonNull final AdLoader adLoader) {
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.adRequest = adRequest;
        this.adLoader = adLoader;
        adChoiceView = new ImageView(context);
        impressionTrackerManager = new ViewImpressionTrackerManager();
    }

    @Override
    @UiThread
    public void onActivityResumed() {

    }

    @Override
    @UiThread
    public void onActivityPaused() {

    }

    @Override
    @UiThread
    @CallSuper
    public void onActivityDestroyed() {
        impressionTrackerManager.clear();
    }

    @Override
    @UiThread
    public void loadAd() {
        // While a request is in flight, another loadAd sends nothing and does not report
        // onStartLoad a second time.
        if (!adLoader.isLoading()) {
            adLoader.loadAd(adRequest);
            mediationListener.onStartLoad(NetworkTimeout.STANDARD);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus adapterStatus) {
        // ERROR is reported whatever status is passed in, and the AdLoader itself is not stopped.
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    @UiThread
    public void showAd() {
        // Native ads are shown through renderAdView, so a separate show step is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull final NativeAdView nativeAdView,
                             @NonNull final VisibilityChecker visibilityChecker,
                             @NonNull final ImpressionOptions impressionOptions) {
        final com.google.android.gms.ads.formats.NativeAdView adView = buildAdView(nativeAdView);
        // Null means the subclass holds no ad, so the Privito view keeps its current content.
        if (adView == null) {
            mediationLogger.error("[AdMob] nativeAd does not available for showing");
            return;
        }
        // Move all content from privitoNativeAdView to googleNativeAdView
        final int childCount = nativeAdView.getChildCount();
        // The count is read before the loop, and each pass takes index 0 because removing a child
        // shifts the rest down; with title, text and button, three passes move them in that order,
        // so the order is kept.
        for (int i = 0; i < childCount; i++) {
            final View childView = nativeAdView.getChildAt(0);
            if (childView != null) {
                nativeAdView.removeView(childView);
                adView.addView(childView);
            }
        }
        // Drops anything the loop did not move, so that the AdMob wrapper ends up as the only
        // child.
        nativeAdView.removeAllViews();
        // Add google view to privito native view
        nativeAdView.addView(adView);
        // Track
        if (!impressionTrackerManager.add(nativeAdView, this, impressionOptions, visibilityChecker)) {
            // A failed registration is only logged; the ad view stays in place.
            mediationLogger.error("[AdMob] nativeAd was unable to track impression");
        }
    }

    @CallSuper
    @Override
    public void clear() {
        // Subclasses that override this must call through so that the trackers are released.
        impressionTrackerManager.clear();
    }

    @Override
    public void recordImpression(@NonNull final View view) {
        // Called by the tracker registered in renderAdView, and reported upstream as the ad being
        // shown.
        mediationListener.onBannerShow();
    }

    @Override
    public void dump(@NonNull final Printer pw, @NonNull final String prefix) {
        // The identity hash in hex tells apart adapters whose toString output is the same.
        pw.println(prefix + "AdMobNativeMediationAdapter (" + this.toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + '}');
        impressionTrackerManager.dump(pw, prefix + "  ");
    }

    // AdListener

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Only no fill counts as an empty result; every other code, such as a network error,
        // counts as a failure.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_NO_FILL:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;
            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                break;
        }
    }

    @Override
    public void onAdOpened() {
        // For native ads, opening the ad is reported as a click.
        mediationListener.onBannerClicked();
    }

    @Override
    public void onAdClosed() {
        mediationListener.onBannerClose();
    }

    @Override
    public void onAdLeftApplication() {
        mediationListener.onBannerClicked();
    }

    /**
     * Must render the ad into the given Privito view and return the AdMob wrapper, or null when no
     * ad is loaded.
     */
    @Nullable
    protected abstract com.google.android.gms.ads.formats.NativeAdView buildAdView(@NonNull NativeAdView nativeAdView);

    /**
     * Must add the subclass's ad type and listener to the builder and return it for build.
     */
    @NonNull
    protected abstract AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder);
}
