/*
 * Loads AdMob content native ads and shows them inside a Privito NativeAdView. The base
 * constructor builds the AdLoader through forAdType, which registers this object as the content-ad
 * listener, so onContentAdLoaded keeps the loaded ad and reports it. When the base renderAdView
 * runs, buildAdView copies the ad's logo, first image, headline, body and call to action into the
 * Privito view and returns a NativeContentAdView bound to the same child views. invalidateAd,
 * which also runs on activity destroy, destroys the kept ad so later renders get null.
 */
package com.privito.sdk.mediation.admob;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NativeAdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

/**
 * Adapter for AdMob content native ads. onContentAdLoaded stores the loaded ad, and buildAdView
 * draws it into the Privito view wrapped in an AdMob NativeContentAdView.
 */
public class AdMobContentNativeMediationAdapter extends AdMobNativeMediationAdapter
    implements  NativeContentAd.OnContentAdLoadedListener
{

    /**
     * Set only by onContentAdLoaded and cleared only by invalidateAd; buildAdView reads it to
     * decide whether anything can be rendered.
     */
    @Nullable
    private NativeContentAd nativeAd;


    public AdMobContentNativeMediationAdapter(@NonNull final Args args,
                                              @NonNull final Context context,
                                              @NonNull final MediationListener mediationListener,
                                              @NonNull final MediationLogger mediationLogger) {
        super(args, context, mediationListener, mediationLogger);
    }

    @VisibleForTesting
    AdMobContentNativeMediationAdapter(@NonNull final Context context,
                                       @NonNull final MediationListener mediationListener,
                                       @NonNull final MediationLogger mediationLogger,
                                       @NonNull final AdRequest adRequest,
                                       @NonNull final AdLoader adLoader) {
        // Uses the given request and loader as they are, so forAdType is not called and this
        // adapter is not registered with the loader.
        super(context, mediationListener, mediationLogger, adRequest, adLoader);
    }


    @Override
    @NonNull
    protected AdLoader.Builder forAdType(@NonNull final AdLoader.Builder builder) {
        // Runs inside the base constructor, before this class's fields are initialised, so it must
        // use nothing but the builder and this.
        return builder.forContentAd(this);
    }

    @Override
    @Nullable
    protected NativeAdView buildAdView(
        @NonNull final com.privito.sdk.banner.NativeAdView nativeAdView) {
        // The ad is null until onContentAdLoaded runs and after invalidateAd. Returning null makes
        // renderAdView log an error and leave the Privito view untouched.
        if (nativeAd == null) {
            return null;
        }
        final NativeAdData.AdData adData = new NativeAdData.AdData.Builder()
            .setIcon(
                new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(
                        @NonNull final NativeAdData.AdData.Image.Builder builder) {
                        // Content ads supply a logo rather than an icon, so the logo fills the
                        // Privito icon slot; with no logo the builder is returned unchanged.
                        final NativeAd.Image icon = nativeAd.getLogo();
                        if (icon != null) {
                            builder
                                .setUrl(icon.getUri().toString())
                                .setDrawable(icon.getDrawable());
                        }
                        return builder;
                    }
                }
            )
            .setImage(
                new NativeAdData.Setter<NativeAdData.AdData.Image.Builder>() {
                    @Override
                    public NativeAdData.AdData.Image.Builder set(
                        @NonNull final NativeAdData.AdData.Image.Builder builder) {
                        // Only the first image is used; with three images, index 0 becomes the
                        // cover image and the other two are ignored, and a null or empty list
                        // leaves the image unset.
                        final List<NativeAd.Image> images = nativeAd.getImages();
                        if (images != null && !images.isEmpty()) {
                            final NativeAd.Image image = images.get(0);
                            builder
                                .setUrl(image.getUri().toString())
                                .setDrawable(image.getDrawable());
                        }
                        return builder;
                    }
                }
            )
            .setTitle(nativeAd.getHeadline() == null ? null : nativeAd.getHeadline().toString())
            .setText(nativeAd.getBody() == null ? null : nativeAd.getBody().toString())
            .setCallToAction(nativeAd.getCallToAction() == null ? null : nativeAd.getCallToAction().toString())
            .build();
        // The Privito view is filled first, so the child views registered below already show the
        // ad's assets.
        nativeAdView.renderAdData(adData, adChoiceView, null);
        // The wrapper is created with the Privito view's context so it belongs to the same screen.
        NativeContentAdView adView = new NativeContentAdView(nativeAdView.getContext());
        // Registering the Privito child views as the AdMob asset views lets AdMob attribute taps
        // on them to this ad.
        adView.setImageView(nativeAdView.getCoverImageView());
        adView.setHeadlineView(nativeAdView.getTitleView());
        adView.setBodyView(nativeAdView.getTextView());
        adView.setCallToActionView(nativeAdView.getCallToActionView());
        // The ad is attached only after all asset views are set on the wrapper.
        adView.setNativeAd(nativeAd);
        return adView;
    }

    @Override
    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        // The base call clears the impression trackers before the ad they watch is destroyed.
        super.onActivityDestroyed();
        invalidateAd();
    }

    @Override
    public void invalidateAd() {
        // The null check makes repeated calls harmless, for example onActivityDestroyed followed
        // by a direct invalidateAd.
        if (nativeAd != null) {
            nativeAd.destroy();
            // Clearing the field makes the next buildAdView return null instead of drawing a
            // destroyed ad.
            nativeAd = null;
        }
    }


    // NativeContentAd.OnContentAdLoadedListener

    @Override
    public void onContentAdLoaded(final NativeContentAd nativeAd) {
        // A newer ad simply takes the place of the stored one before the load is reported.
        this.nativeAd = nativeAd;
        mediationListener.onBannerLoaded();
    }

}
