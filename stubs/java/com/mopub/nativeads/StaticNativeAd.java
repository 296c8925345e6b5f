// Stand-in for MoPub's com.mopub.nativeads.StaticNativeAd: the placeholder static native ad the
// stand-in ad server answers with (texts naming the ad unit, placeholder images).
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    private final String adUnitId;

    StaticNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "MoPub ad";
    }

    public String getText() {
        return "Placeholder native ad of ad unit " + adUnitId;
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getIconImageUrl() {
        return MoPubNative.IMAGE_BASE_URL + "icon-share.png";
    }

    public String getMainImageUrl() {
        return MoPubNative.IMAGE_BASE_URL + "offer-1.png";
    }

    public Double getStarRating() {
        return 4.5;
    }

    // No privacy icon image: the SDK's built-in one is used.
    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return "http://mopub.example/optout";
    }
}
