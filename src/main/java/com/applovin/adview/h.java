/*
 * When run, reads a long from the ao view's g() and passes it, with the activity's H and the flag
 * true, to the activity's access$3900 helper.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ao;

class h implements Runnable{
    final AppLovinInterstitialActivity activity;
    final ao adView;

    h(AppLovinInterstitialActivity activity, ao adView) {
        this.activity = activity;
        this.adView = adView;
    }

    public void run() {
        long showThreshold = this.adView.g();
        AppLovinInterstitialActivity.access$3900(this.activity, this.activity.H, true, showThreshold);
    }
}
