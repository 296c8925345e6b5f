/*
 * Loads a single AppLovin native ad and turns its title, text, call to action, icon, image and
 * star rating into NativeAdData. NativeAdResourceLoader then fetches the referenced resources
 * before the ad is reported as loaded. The SDK load callback is reposted to the main thread
 * through uiHandler, where the data is built and the CDN latency measure starts; the resource
 * loader's callbacks stop that measure. renderAdView fills a NativeAdView, registers it for
 * impression tracking and wires click handlers. Impressions and clicks go both to the listener and
 * to the ad's own tracking URL and click target.
 */
package com.privito.sdk.mediation.applovin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ViewImpressionTracker;
import com.privito.sdk.mediation.ViewImpressionTrackerManager;
import com.privito.sdk.mediation.VisibilityChecker;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

class ApplovinNativeMediationAdapter extends BaseApplovinMediationAdapter implements NativeMediationAdapter,
        ViewImpressionTracker.Listener, AppLovinNativeAdLoadListener,
        Dumpable, Latent, NativeAdResourceLoader.Listener {

    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    /**
     * Collects CDN timing from the start of the resource load until it completes or fails;
     * getLatency builds a result from it.
     */
    @NonNull
    private final Latency.Builder latency;
    @NonNull
    private final ViewImpressionTrackerManager impressionTrackerManager;
    @NonNull
    private final Handler uiHandler;

    /**
     * Set on the main thread once the SDK returns ads. It supplies the impression postback URL and
     * the click target.
     */
    @Nullable
    private AppLovinNativeAd nativeAd;
    /**
     * Set only after all resources have loaded; while it is null, renderAdView logs an error and
     * renders nothing.
     */
    @Nullable
    private NativeAdData.AdData adData;


    ApplovinNativeMediationAdapter(@NonNull Context context, @NonNull Map<String, String> parameters,
                                   @NonNull MediationListener listener, @NonNull MediationLogger logger)
            throws InvalidConfigurationException {
        super(context, parameters, listener, logger);
        resourceLoader = new NativeAdResourceLoader(context);
        latency = new Latency.Builder();
        impressionTrackerManager = new ViewImpressionTrackerManager();
        // Main-looper handler that moves the SDK load callback onto the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Test constructor with an injected SDK, latency builder and handler, so tests decide when the
     * posted load callback runs.
     */
    @VisibleForTesting
    ApplovinNativeMediationAdapter(@NonNull Context context, @NonNull MediationListener listener,
                                   @NonNull MediationLogger logger, @NonNull AppLovinSdk sdk,
                                   @NonNull Latency.Builder latency, @NonNull Handler handler)
            throws InvalidConfigurationException {
        super(context, listener, logger, sdk);
        uiHandler = handler;
        resourceLoader = new NativeAdResourceLoader(context);
        this.latency = latency;
        impressionTrackerManager = new ViewImpressionTrackerManager();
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
        // Requests exactly one ad; onNativeAdsLoaded reads only the first entry.
        sdk.getNativeAdService().loadNativeAds(1, this);
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Override
    public void showAd() {
        // do nothing
    }

    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        if (adData == null) {
            mediationLogger.error("[AppLovin] nativeAd does not available for showing");
        } else {
            nativeAdView.renderAdData(adData);
            // If impression tracking cannot be registered, the failure is logged, but the
            // clickable views are still wired.
            if (!impressionTrackerManager.add(nativeAdView, this, impressionOptions, visibilityChecker)) {
                mediationLogger.error("[AppLovin] nativeAd was unable to track impression");
            }
            setClickEvent(nativeAdView.getClickableViews());
        }
    }

    @Override
    public void invalidateAd() {
        isDestroyed = true;
        resourceLoader.cancel();
        impressionTrackerManager.clear();
    }

    @Override
    public void clear() {
        // Unlike invalidateAd, clear drops only the tracked views; it leaves the destroyed flag
        // unset and the resource load running.
        impressionTrackerManager.clear();
    }

    @Override
    public void onNativeAdsLoaded(final List list) {
        // The destroyed check runs inside the posted runnable, so an invalidation that happens
        // between the SDK callback and the post is still honoured.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed && list != null && !list.isEmpty()) {
                    // The SDK hands over a raw List, so the first element is cast. A null or empty
                    // list ends here without any listener call.
                    nativeAd = (AppLovinNativeAd) list.get(0);
                    if (nativeAd != null) {
                        final NativeAdData.AdData.Builder builder = new NativeAdData.AdData.Builder()
                                .setTitle(nativeAd.getTitle())
                                .setText(nativeAd.getDescriptionText())
                                .setCallToAction(nativeAd.getCtaText());
                        final String iconUrl = nativeAd.getIconUrl();
                        // The icon and the image are set only when their URLs are non-empty.
                        if (!TextUtils.isEmpty(iconUrl)) {
                            builder.setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                @Override
                                public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder builder) {
                                    return builder.setUrl(iconUrl);
                                }
                            });
                        }
                        final String imageUrl = nativeAd.getImageUrl();
                        if (!TextUtils.isEmpty(imageUrl)) {
                            builder.setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                @Override
                                public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder builder) {
                                    return builder.setUrl(imageUrl);
                                }
                            });
                        }
                        final double adStarRating = nativeAd.getStarRating();
                        // A rating of exactly 0 is treated as no rating and left unset.
                        if (adStarRating != 0) {
                            builder.setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                                @Override
                                public NativeAdData.AdData.Rating.Builder set(@NonNull NativeAdData.AdData.Rating.Builder builder) {
                                    return builder.setValue(adStarRating);
                                }
                            });
                        }

                        // Timing starts just before the resource load, so the measure covers the
                        // resource fetch and not the SDK request.
                        latency.startCdnMeasure();
                        resourceLoader.load(builder.build(), ApplovinNativeMediationAdapter.this);
                    }
                }
            }
        });
    }

    @Override
    public void onNativeAdsFailedToLoad(int errorCode) {
        if (!isDestroyed) {
            // The SDK error code is mapped by getResponseStatus; for example, -300 becomes EMPTY
            // and anything unlisted becomes ERROR.
            mediationListener.onFailedToLoad(getResponseStatus(errorCode));
        }
    }

    @Override
    public void recordImpression(@NonNull View adView) {
        if (!isDestroyed) {
            if (nativeAd != null) {
                // Sends the ad's impression tracking URL through the SDK's postback service with
                // no callback. The show is reported even when nativeAd is null.
                String impressionUrl = nativeAd.getImpressionTrackingUrl();
                sdk.getPostbackService().dispatchPostbackAsync(impressionUrl, null);
            }
            mediationListener.onBannerShow();
        }
    }

    @VisibleForTesting
    void onClick(@NonNull View adView) {
        if (!isDestroyed) {
            // The click is reported before the ad's click target is launched from the clicked
            // view's context.
            mediationListener.onBannerClicked();
            if (nativeAd != null) {
                nativeAd.launchClickTarget(adView.getContext());
            }
        }
    }

    private void setClickEvent(@NonNull Collection<View> clickableViews) {
        for (View view : clickableViews) {
            // Each clickable view from the rendered layout gets a listener that routes to onClick.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplovinNativeMediationAdapter.this.onClick(v);
                }
            });
        }
    }

    @Override
    public void dump(@NonNull Printer printer, @NonNull String prefix) {
        // Prints the destroyed state from toString and the identity hash in hex, then dumps the
        // tracked views indented by two more spaces.
        printer.println(prefix + "ApplovinNativeMediationAdapter (" + toString() + ") {" + Integer.toHexString(System
                .identityHashCode(this)) + "}");
        impressionTrackerManager.dump(printer, prefix + "  ");
    }

    @NonNull
    @Override
    public String toString() {
        return "isDestroyed:" + isDestroyed;
    }

    @Nullable
    @Override
    public Latency getLatency() {
        return latency.build();
    }

    @Override
    public void onAllResourceLoaded(@NonNull NativeAdData.AdData data) {
        // Both loader outcomes stop the measure that onNativeAdsLoaded started.
        latency.stopCdnMeasure();
        // adData is stored before the listener is notified, so a renderAdView triggered by
        // onBannerLoaded finds it.
        adData = data;
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onFailedToLoad(@NonNull IOException ex) {
        latency.stopCdnMeasure();
        // A resource failure is always reported as ERROR, never as EMPTY.
        mediationLogger.error("[AppLovin] failed to load images", ex);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }
}
