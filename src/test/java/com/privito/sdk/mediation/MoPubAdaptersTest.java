/*
 * Exercises MoPub ad units through the mediation classes, using the inherited test support: an
 * interstitial that is shown and then closed, a native ad whose load fails before its images
 * arrive, and a static native ad that is shown and clicked. Each test drives the ad and waits on
 * named events with await. It then compares the whole ordered event list, so an extra, missing or
 * reordered callback fails the test.
 */
package com.privito.sdk.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.device.DeviceInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoPubAdaptersTest extends AdNetworkTestSupport {

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        final InterstitialAd ad = new InterstitialAd(activity, "mopub-interstitial-unit", callback);
        ad.loadAd();
        await("loaded");
        ad.showAd();

        // Dismissing the latest dialog Robolectric recorded acts as the user closing the
        // interstitial that showAd put up.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.dismiss();
        await("closed");

        assertEquals(asList("loaded", "opened", "closed"), events);
    }

    @Test
    public void nativeAdInterruptedWhileItsImagesLoadStaysFailed() throws Exception {
        // DeviceInfo's first call posts nothing to the main thread when made there.
        DeviceInfo.getDeviceParams(activity);
        final NativeAd ad = new NativeAd.Builder().setAdUnitId("mopub-native-unit").setCallback(callback).build(activity);
        ad.loadAd();
        passLoadTimeoutOnMediationAnswer();
        await("failed:ERROR");
        // Meanwhile the images arrive from the server.
        runWhileTheClockStands();

        // Only the failure may be listed: images that arrive after it must not produce any later
        // event.
        assertEquals(asList("failed:ERROR"), events);
    }

    @Test
    public void staticNativeAdLoadsItsImagesAndCountsImpressionAndClick() throws Exception {
        final NativeAdView view = showNativeAd("mopub-native-unit");

        view.getCallToActionView().performClick();
        await("clicked");

        // The title text and a non-null cover drawable show that the ad's text and its downloaded
        // image both reached the view.
        assertEquals("MoPub ad", view.getTitleView().getText().toString());
        assertNotNull(view.getCoverImageView().getDrawable());
        assertEquals(asList("loaded", "opened", "clicked"), events);
    }
}
