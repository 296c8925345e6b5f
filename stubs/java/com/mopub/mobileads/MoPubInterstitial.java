// Stand-in for MoPub's com.mopub.mobileads.MoPubInterstitial: load asks the stand-in ad server
// (com.mopub.common.MoPub); show opens a plain full-screen dialog: a tap is a click, dismissing it
// (back) closes the ad.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.mopub.common.MoPub;

public class MoPubInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(() -> {
            ready = MoPub.fills(adUnitId);
            if (listener == null) {
                return;
            }
            if (ready) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, TextUtils.isEmpty(adUnitId)
                        ? MoPubErrorCode.MISSING_AD_UNIT_ID : MoPubErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns nothing and silently does nothing when not loaded, unlike MoPub's show(), which
     * returns a boolean telling whether the interstitial was shown.
     */
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final View ad = new View(activity);
        ad.setBackgroundColor(Color.rgb(255, 111, 0));
        ad.setOnClickListener(v -> {
            if (listener != null) {
                listener.onInterstitialClicked(this);
            }
            dialog.dismiss();
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        dialog.show();
        if (listener != null) {
            listener.onInterstitialShown(this);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
