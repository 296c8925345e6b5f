package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import zalveza.meretoons.testsupport.AdEvents;
import zalveza.meretoons.testsupport.TestServer;

/** P2: an interstitial loads through the mediation, shows full screen and reports its close. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    @Test
    public void loadsThenShowsFullScreenAndCloses() throws Exception {
        Activity activity = AdTestSupport.startActivity();
        AdEvents events = new AdEvents();

        InterstitialAd ad = new InterstitialAd(activity, "admob-interstitial-unit", events);
        ad.loadAd();
        AdTestSupport.await("the interstitial", ad::isReady);
        assertTrue(TestServer.lastBody("/commands").contains("admob-interstitial-unit"));

        ad.showAd();
        AdTestSupport.await("the impression", () -> events.has("opened"));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertFalse(ad.isReady());

        shown.dismiss();
        AdTestSupport.await("the close", () -> events.has("closed"));
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events.events);
        assertEquals(Arrays.asList("com.privito.sdk.action.EXTERNAL_NETWORK:OK@admob", "com.privito.sdk.action.IMPRESSION@admob"),
                AdTestSupport.reports());
    }
}
