package com.privito.sdk.consts;

/**
 * The four ad formats. The name is what requests send as the ad place's "type".
 */
public enum BannerType {
    STANDARD,
    INTERSTITIAL,
    VIDEO,
    NATIVE
}
