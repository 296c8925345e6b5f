// Stand-in for AppLovin's com.applovin.nativeAds.AppLovinNativeAd: a placeholder native ad with
// placeholder images served by the stand-in server process.
package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.impl.sdk.AppLovinAdImpl;

public class AppLovinNativeAd {
    private static final String IMAGE_BASE_URL = "http://comics.example/images/";

    private final int number;

    AppLovinNativeAd(int number) {
        this.number = number;
    }

    /**
     * Getters return fixed placeholders, with only the number varying, unlike AppLovin's, which
     * return the served ad's own values.
     */
    public String getTitle() {
        return "AppLovin ad " + number;
    }

    public String getDescriptionText() {
        return "Placeholder native ad";
    }

    public String getCtaText() {
        return "Install";
    }

    public String getIconUrl() {
        return IMAGE_BASE_URL + "icon-profile.png";
    }

    public String getImageUrl() {
        return IMAGE_BASE_URL + "offer-2.png";
    }

    public float getStarRating() {
        return 4f;
    }

    public String getImpressionTrackingUrl() {
        return "http://applovin.example/imp?ad=" + number;
    }

    public void launchClickTarget(Context context) {
        AppLovinAdImpl.launchClickTarget(context, "http://applovin.example/click");
    }
}
