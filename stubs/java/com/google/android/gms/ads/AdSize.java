// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdSize: the banner sizes in dp.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Only two of the SDK's sizes exist here; the SDK defines several more.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
