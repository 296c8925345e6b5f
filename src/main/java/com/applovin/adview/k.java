/*
 * Forwards ad display events to the activity. adDisplayed casts the ad to AppLovinAdImpl, which
 * throws for any other ad type, and stores it in the activity's g. It calls access$4400 only while
 * the activity's i is false. adHidden always forwards to access$4000.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class k implements AppLovinAdDisplayListener{
    final AppLovinInterstitialActivity activity;

    k(AppLovinInterstitialActivity activity) {
        this.activity = activity;
    }

    public void adDisplayed(AppLovinAd ad) {
        this.activity.g = (AppLovinAdImpl) ad;
        if (!this.activity.i) {
            AppLovinInterstitialActivity.access$4400(this.activity, ad);
        }
    }

    public void adHidden(AppLovinAd ad) {
        AppLovinInterstitialActivity.access$4000(this.activity, ad);
    }
}
