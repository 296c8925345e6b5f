package com.privito.sdk.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StandardAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AdMobAdaptersTest extends AdNetworkTestSupport {

    @Test
    public void bannerShowsInTheContainerAndEndsOnClick() throws Exception {
        final FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new StandardAd(activity, container, "admob-banner-unit", BannerSize.BANNER_SIZE_320x50, callback).loadAd();
        await("opened");
        final AdView adView = (AdView) container.getChildAt(0);

        adView.getChildAt(0).performClick();
        await("clicked");

        assertEquals(asList("loaded", "opened", "clicked"), events);
        assertEquals(0, container.getChildCount());
        assertEquals(asList("admob OK"), adapterReports());
    }

    @Test
    public void interstitialClickLeavesTheAppAndCloses() throws Exception {
        final InterstitialAd ad = new InterstitialAd(activity, "admob-interstitial-unit", callback);
        ad.loadAd();
        await("loaded");
        ad.showAd();
        final Dialog dialog = ShadowDialog.getLatestDialog();

        dialogContent(dialog).performClick();
        await("closed");

        assertEquals(asList("loaded", "opened", "clicked", "closed"), events);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contentAdRendersCountsItsImpressionAndClick() throws Exception {
        final NativeAdView view = showNativeAd("admob-native-unit");

        view.getTitleView().performClick();
        await("clicked");

        assertEquals("AdMob ad", view.getTitleView().getText().toString());
        assertEquals(asList("loaded", "opened", "clicked"), events);
    }
}
