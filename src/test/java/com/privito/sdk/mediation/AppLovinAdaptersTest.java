/*
 * Tests the AppLovin adapters on the shared base class, which starts the test server and an
 * activity before each test. For the interstitial, the test builds its activity by hand from the
 * intent that showAd started, then follows the close control: first its countdown, then its hiding
 * after a return from the landing page. A second test checks that an unfilled unit falls through
 * to the next network, and a third shows a native ad and clicks its cover image.
 */
package com.privito.sdk.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.adview.AppLovinInterstitialActivity;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppLovinAdaptersTest extends AdNetworkTestSupport {

    @Test
    public void interstitialShowsInItsActivityWithATimedCloseControl() throws Exception {
        final InterstitialAd ad = new InterstitialAd(activity, "applovin-interstitial-unit", callback);
        ad.loadAd();
        await("loaded");
        ad.showAd();
        // Robolectric records the intent that showAd started instead of launching it, so the test
        // takes it here and builds the activity from it.
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        final ActivityController<AppLovinInterstitialActivity> controller =
                Robolectric.buildActivity(AppLovinInterstitialActivity.class, intent).setup();
        await("opened");
        final ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The root of the content holds the ad view as its first child and the close control as
        // its second.
        final View adView = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        final TextView close = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);

        // The close control counts down from the ad's 3 seconds.
        advance(100);
        // At 100 ms the control shows the 3 seconds left and is still disabled.
        assertEquals("3", close.getText().toString());
        assertFalse(close.isEnabled());
        // At 3100 ms the countdown has run out, so the control is enabled.
        advance(3000);
        assertTrue(close.isEnabled());

        // Back from the landing page, the control is hidden for a second.
        adView.performClick();
        await("clicked");
        // The click opened the landing URL from the interstitial activity.
        assertEquals("http://applovin.example/click", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        // Pausing and resuming stands for the return from the landing page; right after it the
        // control is hidden.
        controller.pause().resume();
        advance(100);
        assertEquals(View.INVISIBLE, close.getVisibility());
        // One more second, 1100 ms after the resume, brings the control back visible and enabled.
        advance(1000);
        assertTrue(close.isShown() && close.isEnabled());

        close.performClick();
        // The close control finishes the activity; destroy then takes it through the rest of its
        // lifecycle.
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(asList("loaded", "opened", "clicked"), events);
    }

    @Test
    public void unknownSdkKeyIsNoFillAndTheNextNetworkLoads() throws Exception {
        // The unit is unknown to the AppLovin adapter, yet "loaded" still arrives, from the next
        // network.
        new InterstitialAd(activity, "applovin-nofill-interstitial-unit", callback).loadAd();
        await("loaded");

        // The adapter reports come in mediation order: the empty answer first, then the network
        // that filled.
        assertEquals(asList("applovin EMPTY", "mopub OK"), adapterReports());
    }

    @Test
    public void nativeAdLoadsItsImagesAndCountsImpressionAndClick() throws Exception {
        // showNativeAd loads, renders and shows the ad until the impression has been counted.
        final NativeAdView view = showNativeAd("applovin-native-unit");

        // A click on the cover image counts as a click on the ad.
        view.getCoverImageView().performClick();
        await("clicked");

        assertEquals("AppLovin ad 1", view.getTitleView().getText().toString());
        // A set icon drawable shows that the ad's images were loaded.
        assertNotNull(view.getIconView().getDrawable());
        assertEquals("http://applovin.example/click", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(asList("loaded", "opened", "clicked"), events);
    }
}
