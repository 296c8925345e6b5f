// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdService: loadNextAd answers a placeholder ad
// when the SDK's key is served, else NO_FILL.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

import com.applovin.impl.sdk.AppLovinAdImpl;

public class AppLovinAdService {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        handler.post(() -> {
            if (sdk.isServed()) {
                listener.adReceived(new AppLovinAdImpl());
            } else {
                listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
            }
        });
    }
}
