/*
 * Loads a native ad through AbstractBanner and renders it on demand. Each renderAdView call builds
 * a new card view from the stored layout builder and attributes. When an adapter holds an ad, that
 * adapter fills the view, getting the shared VisibilityChecker and IMPRESSION_OPTIONS. Apps create
 * it through Builder, which supplies the feed card layout and default attributes when none are
 * set.
 */
package com.privito.sdk.banner;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.VisibilityChecker;

/**
 * A native ad: loadAd fetches it, renderAdView draws the loaded ad into a new view of the chosen
 * card layout. Its impression counts once half of that view has been on screen for a second.
 */
public class NativeAd extends AbstractBanner {

    /**
     * A single static instance, shared by every view that any NativeAd renders.
     */
    static final ImpressionOptions IMPRESSION_OPTIONS = new ImpressionOptions(50, 1000);

    @NonNull
    private final Activity activity;
    @NonNull
    private final NativeAdView.Builder adViewBuilder;
    @NonNull
    private final NativeAdView.Attributes adViewAttributes;
    /**
     * One checker per NativeAd, shared by all the views it renders.
     */
    @NonNull
    private final VisibilityChecker visibilityChecker = new VisibilityChecker();
    @NonNull
    private final AdapterListener adapterListener = new AdapterListener() {
    };

    /**
     * Package-private: apps go through Builder, which makes sure the layout builder and attributes
     * are not null.
     */
    NativeAd(@NonNull Activity activity, @NonNull String adUnitId, @NonNull NativeAdView.Builder adViewBuilder,
             @NonNull NativeAdView.Attributes adViewAttributes, @Nullable AdEventCallback adEventCallback) {
        super(activity, new BannerConfig(adUnitId, BannerType.NATIVE, null), adEventCallback);
        this.activity = activity;
        this.adViewBuilder = adViewBuilder;
        this.adViewAttributes = adViewAttributes;
    }

    /**
     * A new view with the loaded ad rendered into it; empty while no ad is loaded.
     */
    @UiThread
    @NonNull
    public View renderAdView() {
        // A new view is built on every call, so several views can show the same ad, and each is
        // handed to the adapter.
        final NativeAdView adView = adViewBuilder.build(activity, adViewAttributes);
        // loadedAdapter comes from AbstractBanner. While it is null, the view stays as its
        // constructor rendered it, with the parts of an empty AdData hidden.
        if (loadedAdapter != null) {
            loadedAdapter.renderAdView(adView, visibilityChecker, IMPRESSION_OPTIONS);
        }
        return adView;
    }

    @NonNull
    @Override
    protected MediationAdapterRegistry.AdapterParams getAdapterParams() {
        return new MediationAdapterRegistry.AdapterParams(activity, BannerType.NATIVE, adapterListener);
    }

    /**
     * Fields stay null until set; build passes adUnitId and callback through as they are, even
     * when null.
     */
    public static class Builder {
        private String adUnitId;
        private NativeAdView.Builder adViewBuilder;
        private NativeAdView.Attributes adViewAttributes;
        private AdEventCallback callback;

        @NonNull
        public Builder setAdUnitId(@NonNull String adUnitId) {
            this.adUnitId = adUnitId;
            return this;
        }

        @NonNull
        public Builder setAdViewBuilder(@NonNull NativeAdView.Builder adViewBuilder) {
            this.adViewBuilder = adViewBuilder;
            return this;
        }

        @NonNull
        public Builder setAdViewAttributes(@NonNull NativeAdView.Attributes adViewAttributes) {
            this.adViewAttributes = adViewAttributes;
            return this;
        }

        @NonNull
        public Builder setCallback(@Nullable AdEventCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Without a view builder the feed card is used, without attributes the defaults.
         */
        @NonNull
        public NativeAd build(@NonNull Activity activity) {
            // Defaults are applied when build runs, so each build without attributes gets its own
            // new Attributes object.
            return new NativeAd(activity, adUnitId,
                    adViewBuilder != null ? adViewBuilder : FeedCardNativeAdView.BUILDER,
                    adViewAttributes != null ? adViewAttributes : new NativeAdView.Attributes(),
                    callback);
        }
    }
}
