// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdk: one instance per SDK key, with its ad,
// native ad and postback services. It holds the stand-in ad server's one setting: the SDK keys it
// serves ads to; any other key answers NO_FILL (204).
package com.applovin.sdk;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AppLovinSdk {
    public static final int NO_FILL = 204;

    private static final Set<String> KNOWN_SDK_KEYS = new HashSet<>(Arrays.asList("applovin-sdk-key-1"));
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();

    private final boolean served;
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private final AppLovinNativeAdService nativeAdService = new AppLovinNativeAdService(this);
    private final AppLovinPostbackService postbackService = new AppLovinPostbackService();

    private AppLovinSdk(String sdkKey) {
        served = KNOWN_SDK_KEYS.contains(sdkKey);
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    /** Whether the ad server serves ads to this SDK's key. */
    public boolean isServed() {
        return served;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }

    public AppLovinPostbackService getPostbackService() {
        return postbackService;
    }
}
