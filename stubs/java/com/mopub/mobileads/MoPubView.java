// Stand-in for MoPub's com.mopub.mobileads.MoPubView: a banner whose loadAd asks the stand-in ad
// server (com.mopub.common.MoPub) and shows a solid-colour placeholder; a tap reports a click.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;

public class MoPubView extends FrameLayout {
    private static final long REFRESH_MILLIS = 60_000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private boolean autorefresh = true;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            // Without a listener nothing loads and no ad appears, while MoPub's banner loads and
            // shows its ad whether or not a listener is set.
            if (listener == null) {
                return;
            }
            if (!MoPub.fills(adUnitId)) {
                listener.onBannerFailed(this, TextUtils.isEmpty(adUnitId)
                        ? MoPubErrorCode.MISSING_AD_UNIT_ID : MoPubErrorCode.NETWORK_NO_FILL);
                return;
            }
            removeAllViews();
            final View ad = new View(getContext());
            ad.setBackgroundColor(Color.rgb(255, 111, 0));
            ad.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onBannerClicked(this);
                }
            });
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.round(50 * getResources().getDisplayMetrics().density)));
            listener.onBannerLoaded(this);
            if (autorefresh) {
                handler.postDelayed(this::loadAd, REFRESH_MILLIS);
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        /**
         * This stub never calls onBannerExpanded or onBannerCollapsed.
         */
        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
