// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAdView: the asset
// views registered on it report clicks to the content ad set with setNativeAd.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class NativeContentAdView extends NativeAdView {
    private final List<View> assetViews = new ArrayList<>();

    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setImageView(View view) {
        assetViews.add(view);
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setNativeAd(NativeAd ad) {
        for (View view : assetViews) {
            if (view != null) {
                view.setOnClickListener(v -> ad.performClick());
            }
        }
    }
}
