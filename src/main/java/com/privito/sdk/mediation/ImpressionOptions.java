package com.privito.sdk.mediation;

/**
 * When a native ad's view counts as seen: at least minVisiblePercent of it on screen for
 * minVisibleMillis without a break.
 */
public class ImpressionOptions {

    public final int minVisiblePercent;
    public final long minVisibleMillis;

    public ImpressionOptions(int minVisiblePercent, long minVisibleMillis) {
        this.minVisiblePercent = minVisiblePercent;
        this.minVisibleMillis = minVisibleMillis;
    }
}
