/*
 * Immutable record of an ad that the ad server delivers itself: every field is public, final and
 * set once by the constructor. The token and network id are non-null, while html, videoUrl, vast
 * and nativeData may each be null, so a reader must check which payload the ad carries.
 */
package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.NativeAdData;

/**
 * An ad delivered by the ad server itself (AdLoader2): markup, video, VAST or native data.
 */
public class BannerData {

    @NonNull
    public final String mediationToken;
    @NonNull
    public final String adNetworkId;
    @Nullable
    public final String html;
    @Nullable
    public final String videoUrl;
    @Nullable
    public final String vast;
    @Nullable
    public final NativeAdData nativeData;

    public BannerData(@NonNull String mediationToken, @NonNull String adNetworkId, @Nullable String html,
                      @Nullable String videoUrl, @Nullable String vast, @Nullable NativeAdData nativeData) {
        this.mediationToken = mediationToken;
        this.adNetworkId = adNetworkId;
        this.html = html;
        this.videoUrl = videoUrl;
        this.vast = vast;
        this.nativeData = nativeData;
    }
}
