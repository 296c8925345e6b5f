/*
 * Connects the MoPub native ad SDK to the mediation layer by turning one MoPub native response
 * into a NativeAdData.AdData whose images are downloaded before the load is reported. The
 * constructor creates a MoPubNative that reports to this object and registers this object as its
 * renderer. loadAd starts the request, and onNativeLoad keeps the NativeAd and reads its fields
 * through the WrapperAd that a subclass builds. NativeAdResourceLoader then fetches the images and
 * calls back onAllResourceLoaded or onFailedToLoad. Only then is adData set, and renderAdView
 * needs both nativeAd and adData before it hands the caller's view to MoPub, which sends
 * impressions and clicks back here.
 */
package com.privito.sdk.mediation.mopub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Printer;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.Dumpable;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.privito.sdk.mediation.NativeMediationAdapter;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VisibilityChecker;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

import java.io.IOException;

abstract class MoPubNativeMediationAdapter implements NativeMediationAdapter, MoPubNative.MoPubNativeNetworkListener,
        NativeAd.MoPubNativeEventListener, MoPubAdRenderer<BaseNativeAd>, Dumpable, Latent, NativeAdResourceLoader.Listener {
    @NonNull
    final MediationListener mediationListener;
    @NonNull
    final MediationLogger mediationLogger;
    /**
     * Stays null until the resource loader has fetched every image; subclasses render from it, and
     * renderAdView will not render while it is null.
     */
    @Nullable
    NativeAdData.AdData adData;
    @NonNull
    private final NativeAdResourceLoader resourceLoader;
    @NonNull
    private final MoPubNative moPubNative;
    @NonNull
    private final Drawable privacyIcon;
    @NonNull
    private final Latency.Builder latency;
    /**
     * Set in onNativeLoad; invalidateAd detaches and destroys it but does not reset the field.
     */
    private NativeAd nativeAd;

    /**
     * The MoPubNative uses args.adUnitId and reports to this object, and registering this object
     * as renderer makes MoPub call the subclass's supports and renderAdView overloads.
     */
    MoPubNativeMediationAdapter(@NonNull Args args, @NonNull Context context,
                                @NonNull MediationListener mediationListener,
                                @NonNull MediationLogger mediationLogger) {
        this.moPubNative = new MoPubNative(context, args.adUnitId, this);
        this.moPubNative.registerAdRenderer(this);
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.resourceLoader = new NativeAdResourceLoader(context);
        this.privacyIcon = Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context);
        this.latency = new Latency.Builder();
    }

    /**
     * Takes every collaborator ready-made; unlike the other constructor it neither creates the
     * MoPubNative nor registers a renderer on it.
     */
    @VisibleForTesting
    MoPubNativeMediationAdapter(@NonNull MoPubNative moPubNative, @NonNull MediationListener mediationListener,
                                @NonNull MediationLogger mediationLogger, @NonNull Latency.Builder latency,
                                @NonNull NativeAdResourceLoader resourceLoader, @NonNull Drawable privacyIcon) {
        this.moPubNative = moPubNative;
        this.mediationListener = mediationListener;
        this.mediationLogger = mediationLogger;
        this.resourceLoader = resourceLoader;
        this.privacyIcon = privacyIcon;
        this.latency = latency;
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
        // Releases the request, the loaded ad and any pending image download when the host
        // activity goes away.
        invalidateAd();
    }

    @UiThread
    @Override
    public void loadAd() {
        // The result comes back through onNativeLoad or onNativeFail.
        moPubNative.makeRequest();
        mediationListener.onStartLoad(NetworkTimeout.STANDARD);
    }

    @UiThread
    @Override
    public void clear() {
        // Only stops event forwarding; the ad itself is kept, so a later renderAdView attaches the
        // listener again.
        if (nativeAd != null) {
            nativeAd.setMoPubNativeEventListener(null);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // The passed status is not used; after teardown the listener always receives ERROR.
        invalidateAd();
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @UiThread
    @Override
    public void showAd() {
        // Native ads are shown through renderAdView instead.
        throw new UnsupportedOperationException();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // Both must be set: nativeAd arrives in onNativeLoad but adData only after the images have
        // loaded, so a call made between the two ends up in the error branch.
        if (nativeAd != null && adData != null) {
            // The listener is attached here rather than at load, so onImpression and onClick are
            // reached only once the ad has been put into a view.
            nativeAd.setMoPubNativeEventListener(this);
            nativeAd.prepare(nativeAdView);
            nativeAd.renderAdView(nativeAdView);
        } else {
            mediationLogger.error("[MoPub] nativeAd does not available for showing");
        }
    }

    /**
     * The listener is detached before destroy so no further impression or click reaches the
     * mediation listener. An image fetch still running no longer reports.
     */
    @Override
    public void invalidateAd() {
        resourceLoader.cancel();
        moPubNative.destroy();
        if (nativeAd != null) {
            nativeAd.setMoPubNativeEventListener(null);
            nativeAd.destroy();
        }
    }

    @Override
    public void onNativeLoad(@NonNull final NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        // The subclass picks the concrete MoPub ad type, and every value below is read through
        // this wrapper, so the builder code is the same for each format.
        final WrapperAd ad = buildWrapper(nativeAd.getBaseNativeAd());
        // Each image, rating and AdChoice part is given as a Setter callback that fills the
        // sub-builder it is handed, not as a finished value.
        final NativeAdData.AdData.Builder builder = new NativeAdData.AdData.Builder()
                .setTitle(ad.getTitle())
                .setText(ad.getText())
                .setCallToAction(ad.getCallToAction())
                .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder builder) {
                        return builder.setUrl(ad.getIconImageUrl());
                    }
                })
                .setImage(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder builder) {
                        return builder.setUrl(ad.getMainImageUrl());
                    }
                })
                .setStarRating(new NativeAdData.Setter<NativeAdData.AdData.Rating.Builder>() {
                    @Override
                    public NativeAdData.AdData.Rating.Builder set(@NonNull NativeAdData.AdData.Rating.Builder builder) {
                        return builder.setValue(ad.getStarRating());
                    }
                })
                .setAdChoice(new NativeAdData.Setter<NativeAdData.AdData.AdChoice.Builder>() {
                    @Override
                    public NativeAdData.AdData.AdChoice.Builder set(@NonNull NativeAdData.AdData.AdChoice.Builder builder) {
                        return builder
                                .setIcon(new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                                    @Override
                                    public NativeAdData.AdData.Image.Builder set(@NonNull NativeAdData.AdData.Image.Builder builder) {
                                        // TextUtils.isEmpty is true for both null and "", so an ad
                                        // without a privacy icon URL still gets the bundled MoPub
                                        // privacy drawable instead of a URL to download.
                                        final String imageUrl = ad.getPrivacyInformationIconImageUrl();
                                        if (TextUtils.isEmpty(imageUrl)) {
                                            builder.setDrawable(privacyIcon);
                                        } else {
                                            builder.setUrl(imageUrl);
                                        }
                                        return builder;
                                    }
                                })
                                .setClickUrl(ad.getPrivacyInformationIconClickThroughUrl());
                    }
                });
        // Started just before the download and stopped in both loader callbacks, so the measured
        // span covers only the image fetch.
        latency.startCdnMeasure();
        // Passing this makes the loader answer through onAllResourceLoaded or onFailedToLoad; the
        // mediation listener hears of the load only then.
        resourceLoader.load(builder.build(), this);
    }

    @Override
    public void onNativeFail(NativeErrorCode errorCode) {
        // The adapter is torn down before the failure is reported.
        invalidateAd();
        // For example, NETWORK_NO_FILL or EMPTY_AD_RESPONSE is reported as EMPTY, and any other
        // code as ERROR.
        switch (errorCode) {
            case NETWORK_NO_FILL:
            case EMPTY_AD_RESPONSE:
                mediationListener.onFailedToLoad(AdapterStatus.EMPTY);
                break;
            default:
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
                break;
        }
    }

    @NonNull
    @Override
    public View createAdView(@NonNull Context context, @Nullable ViewGroup parent) {
        // Views come from the caller through renderAdView, so this renderer does not build views.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onImpression(View view) {
        // Impressions and clicks arrive only while the listener set in renderAdView is attached;
        // clear and invalidateAd remove it.
        mediationListener.onBannerShow();
    }

    @Override
    public void onClick(View view) {
        mediationListener.onBannerClicked();
    }

    @Override
    public void onAllResourceLoaded(@NonNull NativeAdData.AdData newAdData) {
        latency.stopCdnMeasure();
        // adData is stored before onBannerLoaded is called, so a render started from inside that
        // callback already finds the data.
        adData = newAdData;
        mediationListener.onBannerLoaded();
    }

    @Override
    public void onFailedToLoad(@NonNull IOException e) {
        // Also stopped on failure, so getLatency still covers the time spent on a failed download.
        latency.stopCdnMeasure();
        mediationLogger.error("[MoPub] failed to load images", e);
        mediationListener.onFailedToLoad(AdapterStatus.ERROR);
    }

    @Nullable
    @Override
    public Latency getLatency() {
        // Builds a new Latency from the builder on each call, reflecting whatever has been started
        // or stopped so far.
        return latency.build();
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        // For example, with prefix "  " and identity hash 4096 the line ends in "{1000}".
        pw.println(prefix + "MoPubNativeMediationAdapter (" + toString() + ") {" + Integer.toHexString(System.identityHashCode(this)) + "}");
    }

    @NonNull
    protected abstract WrapperAd buildWrapper(@NonNull BaseNativeAd baseNativeAd);

    /**
     * A read-only view of the fields onNativeLoad needs; any getter may return null when the ad
     * lacks that element.
     */
    interface WrapperAd {

        @Nullable
        String getTitle();

        @Nullable
        String getText();

        @Nullable
        String getCallToAction();

        @Nullable
        String getIconImageUrl();

        @Nullable
        String getMainImageUrl();

        @Nullable
        Double getStarRating();

        @Nullable
        String getPrivacyInformationIconImageUrl();

        @Nullable
        String getPrivacyInformationIconClickThroughUrl();
    }
}
