package com.applovin.adview;

import com.applovin.impl.adview.ao;

class h implements Runnable{
    final AppLovinInterstitialActivity b;
    final ao a;

    h(AppLovinInterstitialActivity activity, ao adView) {
        this.b = activity;
        this.a = adView;
    }

    /**
     * The threshold is read from the view when this runs, not when it is posted. The flag passed
     * is true.
     */
    public void run() {
        long showThreshold = this.a.g();
        AppLovinInterstitialActivity.access$3900(this.b, this.b.H, true, showThreshold);
    }
}
