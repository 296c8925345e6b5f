// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAdLoadListener.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List list);

    void onNativeAdsFailedToLoad(int errorCode);
}
