/*
 * When run, reads a long from the ao view's h() and passes it, with the activity's H and the flag
 * false, to the activity's access$3900 helper.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ao;

class i implements Runnable{
    final AppLovinInterstitialActivity activity;
    final ao adView;

    i(AppLovinInterstitialActivity activity, ao adView) {
        this.activity = activity;
        this.adView = adView;
    }

    public void run() {
        long showThreshold = this.adView.h();
        AppLovinInterstitialActivity.access$3900(this.activity, this.activity.H, false, showThreshold);
    }
}
