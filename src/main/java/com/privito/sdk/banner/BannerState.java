package com.privito.sdk.banner;

/**
 * Life of a banner: INITIAL (nothing loaded), LOADING (a request or adapter load in flight), LOADED
 * (an adapter holds an ad), IMPRESSION (the ad was shown) and CLICK (the ad was clicked).
 */
public enum BannerState {
    INITIAL,
    LOADING,
    LOADED,
    IMPRESSION,
    CLICK;

    /**
     * Only a loaded ad that has not been shown yet can be shown.
     */
    public boolean isReady() {
        return this == LOADED;
    }
}
