package com.applovin.adview;

import com.applovin.impl.adview.ao;

class i implements Runnable{
    final AppLovinInterstitialActivity b;
    final ao a;

    i(AppLovinInterstitialActivity activity, ao adView) {
        this.b = activity;
        this.a = adView;
    }

    /**
     * Same as the other runnable, but reads h() at run time and passes false.
     */
    public void run() {
        long showThreshold = this.a.h();
        AppLovinInterstitialActivity.access$3900(this.b, this.b.H, false, showThreshold);
    }
}
