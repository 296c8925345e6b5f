package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.mediation.BannerSize;

/**
 * What a banner asks the ad server for: the ad unit, the format and, for standard banners, the size.
 */
public class BannerConfig {

    @NonNull
    private final String adUnitId;
    @NonNull
    private final BannerType type;
    @Nullable
    private final BannerSize size;

    public BannerConfig(@NonNull String adUnitId, @NonNull BannerType type, @Nullable BannerSize size) {
        this.adUnitId = adUnitId;
        this.type = type;
        this.size = size;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    @NonNull
    public BannerType getType() {
        return type;
    }

    @Nullable
    public BannerSize getSize() {
        return size;
    }
}
