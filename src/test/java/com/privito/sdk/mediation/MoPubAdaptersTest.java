package com.privito.sdk.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StandardAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoPubAdaptersTest extends AdNetworkTestSupport {

    @Test
    public void bannerLoadsAfterAdMobErrorAndMoPubNoFill() throws Exception {
        final FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new StandardAd(activity, container, "fallback-banner-unit", BannerSize.BANNER_SIZE_320x50, callback).loadAd();
        await("opened");
        final MoPubView moPubView = (MoPubView) container.getChildAt(0);

        moPubView.getChildAt(0).performClick();
        await("clicked");

        assertEquals(asList("admob ERROR", "mopub EMPTY", "mopub OK"), adapterReports());
        assertEquals(asList("loaded", "opened", "clicked"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        final InterstitialAd ad = new InterstitialAd(activity, "mopub-interstitial-unit", callback);
        ad.loadAd();
        await("loaded");
        ad.showAd();

        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        await("closed");

        assertEquals(asList("loaded", "opened", "closed"), events);
    }

    @Test
    public void staticNativeAdLoadsItsImagesAndCountsImpressionAndClick() throws Exception {
        final NativeAdView view = showNativeAd("mopub-native-unit");

        view.getCallToActionView().performClick();
        await("clicked");

        assertEquals("MoPub ad", view.getTitleView().getText().toString());
        assertNotNull(view.getCoverImageView().getDrawable());
        assertEquals(asList("loaded", "opened", "clicked"), events);
    }
}
