// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdSize: the ad formats.
package com.applovin.sdk;

public final class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
