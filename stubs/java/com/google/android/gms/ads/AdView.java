// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView: a banner whose loadAd asks the
// stand-in ad server (AdRequest's known ad units) and shows a solid-colour placeholder of the ad
// size; a tap on it leaves the app, as an ad's landing page would.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final int answer = AdRequest.answerFor(adUnitId);
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            if (answer >= 0) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(answer);
                }
                return;
            }
            removeAllViews();
            final View ad = new View(getContext());
            ad.setBackgroundColor(Color.rgb(66, 133, 244));
            ad.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
            });
            addView(ad, new LayoutParams(adSize.getWidthInPixels(getContext()),
                    adSize.getHeightInPixels(getContext())));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    // The placeholder has no refresh timer or media to pause.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        adListener = null;
        removeAllViews();
    }
}
