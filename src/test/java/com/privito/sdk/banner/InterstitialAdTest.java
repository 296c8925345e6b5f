/*
 * Loads an interstitial for one ad unit through the test server, shows it in a dialog and clicks
 * its content, then checks the order of the callback events and of the reports passed to
 * CallbackService.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import zalveza.meretoons.testsupport.AdEvents;
import zalveza.meretoons.testsupport.TestServer;

/** An interstitial loads through the mediation, shows full screen and reports its close. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void loadsThenShowsFullScreenAndCloses() throws Exception {
        Activity activity = AdTestSupport.startActivity();
        AdEvents events = new AdEvents();

        InterstitialAd ad = new InterstitialAd(activity, "admob-interstitial-unit", events);
        ad.loadAd();
        // showAd below needs a loaded ad, so the test waits until isReady turns true.
        AdTestSupport.await("the interstitial", ad::isReady);
        // The commands request names the ad unit that was loaded.
        assertTrue(TestServer.lastBody("/commands").contains("admob-interstitial-unit"));

        ad.showAd();
        AdTestSupport.await("the impression", () -> events.has("opened"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Once the ad has been shown, isReady is false.
        assertFalse(ad.isReady());

        // A tap on the ad leaves the app and closes it.
        ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        AdTestSupport.await("the close", () -> events.has("closed"));
        // Each event comes exactly once, in this order.
        assertEquals(Arrays.asList("loaded", "opened", "clicked", "closed"), events.events);
        assertFalse(shown.isShowing());
        // reports drains the started services, so each report appears once: the adapter's OK
        // status first, then the impression and the click.
        assertEquals(Arrays.asList("com.privito.sdk.action.EXTERNAL_NETWORK:OK@admob", "com.privito.sdk.action.IMPRESSION@admob",
                "com.privito.sdk.action.CLICK@admob"), AdTestSupport.reports());
    }
}
