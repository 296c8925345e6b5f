// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode: why a banner or interstitial failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    VIDEO_NOT_AVAILABLE,
    MISSING_AD_UNIT_ID
}
