package com.applovin.adview;

import java.util.UUID;

class g implements Runnable{
    final AppLovinInterstitialActivity c;
    final int a;
    final UUID b;

    g(AppLovinInterstitialActivity activity, int index, UUID token) {
        this.c = activity;
        this.a = index;
        this.b = token;
    }

    /**
     * Runs the activity call later with the int and UUID captured at construction.
     */
    public void run() {
        AppLovinInterstitialActivity.access$3800(this.c, this.a, this.b);
    }
}
