/*
 * Handles static-image MoPub native ads for the shared native adapter. buildWrapper reads a
 * StaticNativeAd through a pass-through StaticWrapperAd. supports makes MoPub's renderer accept
 * only StaticNativeAd, and MoPub's render call is answered by drawing the already-loaded adData
 * into the caller's NativeAdView.
 */
package com.privito.sdk.mediation.mopub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdResourceLoader;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.StaticNativeAd;

class MoPubNativeStaticMediationAdapter extends MoPubNativeMediationAdapter {

    MoPubNativeStaticMediationAdapter(@NonNull Args args, @NonNull Context context,
                                      @NonNull MediationListener mediationListener,
                                      @NonNull MediationLogger mediationLogger) {
        super(args, context, mediationListener, mediationLogger);
    }

    @VisibleForTesting
    MoPubNativeStaticMediationAdapter(@NonNull MoPubNative moPubNative, @NonNull MediationListener mediationListener,
                                      @NonNull MediationLogger mediationLogger, @NonNull Latency.Builder latency,
                                      @NonNull NativeAdResourceLoader resourceLoader, @NonNull Drawable privacyIcon) {
        super(moPubNative, mediationListener, mediationLogger, latency, resourceLoader, privacyIcon);
    }

    @NonNull
    @Override
    protected WrapperAd buildWrapper(@NonNull BaseNativeAd baseNativeAd) {
        // The cast throws ClassCastException for any BaseNativeAd that is not a StaticNativeAd.
        final StaticNativeAd ad = (StaticNativeAd) baseNativeAd;
        return new StaticWrapperAd(ad);
    }

    @Override
    public boolean supports(@NonNull BaseNativeAd nativeAd) {
        // MoPub consults this when matching an ad to a renderer; only StaticNativeAd and its
        // subclasses pass.
        return nativeAd instanceof StaticNativeAd;
    }

    @Override
    public void renderAdView(@NonNull View view, @NonNull BaseNativeAd ad) {
        // Reached through NativeAd.renderAdView in the base class. The ad argument is ignored
        // because what gets shown is the adData assembled after the images loaded, and only a
        // NativeAdView can take that data.
        if (view instanceof NativeAdView && adData != null) {
            final NativeAdView adView = (NativeAdView) view;
            adView.renderAdData(adData);
        } else {
            mediationLogger.error("[MoPub] nativeAd does not available for showing");
        }
    }

    /**
     * Each getter returns the StaticNativeAd's value unchanged, null included.
     */
    private static class StaticWrapperAd implements WrapperAd {

        @NonNull
        private final StaticNativeAd ad;

        private StaticWrapperAd(@NonNull StaticNativeAd ad) {
            this.ad = ad;
        }

        @Nullable
        @Override
        public String getTitle() {
            return ad.getTitle();
        }

        @Nullable
        @Override
        public String getText() {
            return ad.getText();
        }

        @Nullable
        @Override
        public String getCallToAction() {
            return ad.getCallToAction();
        }

        @Nullable
        @Override
        public String getIconImageUrl() {
            return ad.getIconImageUrl();
        }

        @Nullable
        @Override
        public String getMainImageUrl() {
            return ad.getMainImageUrl();
        }

        @Nullable
        @Override
        public Double getStarRating() {
            return ad.getStarRating();
        }

        @Nullable
        @Override
        public String getPrivacyInformationIconImageUrl() {
            return ad.getPrivacyInformationIconImageUrl();
        }

        @Nullable
        @Override
        public String getPrivacyInformationIconClickThroughUrl() {
            return ad.getPrivacyInformationIconClickThroughUrl();
        }
    }
}
