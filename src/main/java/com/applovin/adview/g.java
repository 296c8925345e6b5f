package com.applovin.adview;

import java.util.UUID;

class g implements Runnable{
    final AppLovinInterstitialActivity activity;
    final int secondsLeft;
    final UUID token;

    g(AppLovinInterstitialActivity activity, int secondsLeft, UUID token) {
        this.activity = activity;
        this.secondsLeft = secondsLeft;
        this.token = token;
    }

    /**
     * Runs the activity call later with the seconds left and the token captured at construction.
     */
    public void run() {
        AppLovinInterstitialActivity.access$3800(this.activity, this.secondsLeft, this.token);
    }
}
