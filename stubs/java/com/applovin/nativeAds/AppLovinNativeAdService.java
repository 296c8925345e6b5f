// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAdService: loadNativeAds answers
// placeholder native ads, on a background thread as the SDK does, when the SDK's key is served;
// else NO_FILL.
package com.applovin.nativeAds;

import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinNativeAdService {
    private final AppLovinSdk sdk;

    public AppLovinNativeAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        new Thread(() -> {
            if (!sdk.isServed()) {
                listener.onNativeAdsFailedToLoad(AppLovinSdk.NO_FILL);
                return;
            }
            final List<AppLovinNativeAd> ads = new ArrayList<>();
            for (int n = 1; n <= count; n++) {
                ads.add(new AppLovinNativeAd(n));
            }
            listener.onNativeAdsLoaded(ads);
        }, "AppLovinNativeAds").start();
    }
}
