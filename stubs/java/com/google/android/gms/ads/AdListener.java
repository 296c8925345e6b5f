// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener: the ad event callbacks,
// empty by default as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
