// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd: loadAd asks the
// stand-in ad server (AdRequest's known ad units); show opens a plain full-screen dialog whose tap
// leaves the app and whose dismissal (back) closes the ad.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class InterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // An unset ad unit id gives ERROR_CODE_INVALID_REQUEST here, while the SDK throws
        // IllegalStateException.
        final int answer = AdRequest.answerFor(adUnitId);
        handler.post(() -> {
            loaded = answer < 0;
            if (adListener == null) {
                return;
            }
            if (loaded) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(answer);
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final View ad = new View(context);
        ad.setBackgroundColor(Color.rgb(66, 133, 244));
        // A tap closes the ad at once, unlike the SDK, whose interstitial stays open behind the
        // landing page.
        ad.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdLeftApplication();
            }
            dialog.dismiss();
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        });
        dialog.show();
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
