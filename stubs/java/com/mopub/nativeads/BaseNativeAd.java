// Stand-in for MoPub's com.mopub.nativeads.BaseNativeAd: the base type of the ads a renderer draws.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
