// Stand-in for AppLovin's com.applovin.sdk.AppLovinAd: a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
