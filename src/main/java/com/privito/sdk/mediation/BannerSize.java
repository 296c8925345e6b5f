/*
 * Each constant fixes a width and height; a standard banner's size reaches the AdMob standard
 * adapter through AdapterParams.requireSize.
 */
package com.privito.sdk.mediation;

/**
 * Standard banner sizes, in dp.
 */
public enum BannerSize {
    BANNER_SIZE_320x50(320, 50),
    BANNER_SIZE_728x90(728, 90);

    private final int width;
    private final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
