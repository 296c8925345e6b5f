// Stand-in for AppLovin's com.applovin.impl.sdk.AppLovinAdImpl: the placeholder interstitial ad the
// stand-in ad server answers with: its landing page and its close control delays.
package com.applovin.impl.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdImpl implements AppLovinAd {
    public long getCloseDelayMillis() {
        return 3000;
    }

    /** Delay before the close control is back once the user returns from the landing page. */
    public long getReturnCloseDelayMillis() {
        return 1000;
    }

    public String getClickUrl() {
        return "http://applovin.example/click";
    }

    /** Opens an ad's landing page in a browser, as AppLovin's click handling does. */
    public static void launchClickTarget(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no browser: the click stays reported
        }
    }
}
