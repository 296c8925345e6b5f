// Stand-in for AppLovin's com.applovin.adview.AppLovinInterstitialAdDialog: showAndRender starts
// AppLovinInterstitialActivity for the ad; the activity reports to this dialog's listeners.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

import java.util.UUID;

/**
 * In the AppLovin SDK this type is an interface you get from AppLovinInterstitialAd.create. In
 * this stub it is a class that only this package can construct.
 */
public class AppLovinInterstitialAdDialog {
    private final Context context;
    AppLovinAdDisplayListener displayListener;
    AppLovinAdClickListener clickListener;
    AppLovinAdImpl ad;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /** The placement only labels AppLovin's own statistics, which the stand-in has none of. */
    public void showAndRender(AppLovinAd ad, String placement) {
        this.ad = (AppLovinAdImpl) ad;
        final String id = UUID.randomUUID().toString();
        AppLovinInterstitialActivity.DIALOGS.put(id, this);
        final Intent intent = new Intent(context, AppLovinInterstitialActivity.class)
                .putExtra(AppLovinInterstitialActivity.EXTRA_DIALOG, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
