// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd: a placeholder
// content ad (texts naming the ad unit, solid-colour logo and image).
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.Collections;
import java.util.List;

public final class NativeContentAd extends NativeAd {
    private final String adUnitId;

    public NativeContentAd(String adUnitId, AdListener adListener) {
        super(adListener);
        this.adUnitId = adUnitId;
    }

    /**
     * Texts are fixed placeholders, unlike the SDK's, which return the served ad's assets.
     */
    public CharSequence getHeadline() {
        return "AdMob ad";
    }

    public CharSequence getBody() {
        return "Placeholder content ad of ad unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public NativeAd.Image getLogo() {
        return new NativeAd.Image(new ColorDrawable(Color.rgb(52, 168, 83)), Uri.parse("placeholder://admob/logo"));
    }

    public List<NativeAd.Image> getImages() {
        return Collections.singletonList(
                new NativeAd.Image(new ColorDrawable(Color.rgb(66, 133, 244)), Uri.parse("placeholder://admob/image")));
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
