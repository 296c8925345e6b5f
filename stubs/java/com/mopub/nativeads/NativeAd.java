// Stand-in for MoPub's com.mopub.nativeads.NativeAd: a loaded native ad. prepare tracks the view:
// a tap on it (or a child) is a click, and the first time at least half of it shows on screen is
// the impression; renderAdView hands the drawing to the ad's renderer.
package com.mopub.nativeads;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private static final long VISIBILITY_CHECK_MILLIS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BaseNativeAd baseNativeAd;
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener listener;
    private boolean impressionRecorded;

    NativeAd(BaseNativeAd baseNativeAd, MoPubAdRenderer renderer) {
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public void prepare(View view) {
        handler.removeCallbacksAndMessages(null);
        setClickListener(view, view);
        if (!impressionRecorded) {
            handler.post(() -> checkImpression(view));
        }
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    private void setClickListener(View view, View adView) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(adView);
            }
        });
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListener(group.getChildAt(i), adView);
            }
        }
    }

    private void checkImpression(View view) {
        final Rect visible = new Rect();
        final long area = (long) view.getWidth() * view.getHeight();
        // Half the area must show: a 100×200 view (20000) counts with a 100×100 visible part,
        // since 2×10000 ≥ 20000. MoPub also requires the view to stay visible for about a second,
        // but this stub does not.
        if (view.isShown() && area > 0 && view.getGlobalVisibleRect(visible)
                && 2L * visible.width() * visible.height() >= area) {
            impressionRecorded = true;
            if (listener != null) {
                listener.onImpression(view);
            }
        } else {
            handler.postDelayed(() -> checkImpression(view), VISIBILITY_CHECK_MILLIS);
        }
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
