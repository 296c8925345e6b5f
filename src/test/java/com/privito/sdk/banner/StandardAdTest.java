/*
 * Puts a FrameLayout in as the activity's content, loads a 320x50 banner into it and waits until
 * it is shown. The test then checks the ad unit in the handshake URL and in the commands body, the
 * event order, the AdView in the container and the reports. A click inside the AdView then leaves
 * the container empty.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.privito.sdk.mediation.BannerSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import zalveza.meretoons.testsupport.AdEvents;
import zalveza.meretoons.testsupport.TestServer;

/** A standard banner handshakes, gets its commands, loads the first network's banner and shows it. */
@RunWith(RobolectricTestRunner.class)
public class StandardAdTest {

    @Test
    public void loadsTheFirstNetworksBannerIntoItsContainerAndShowsIt() throws Exception {
        Activity activity = AdTestSupport.startActivity();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        AdEvents events = new AdEvents();

        StandardAd ad = new StandardAd(activity, container, "admob-banner-unit", BannerSize.BANNER_SIZE_320x50, events);
        ad.loadAd();
        // The test waits for "opened" rather than "loaded", since the banner shows itself once
        // loaded, without any show call.
        AdTestSupport.await("the banner", () -> events.has("opened"));

        // The handshake carries the ad unit id in its query string.
        assertTrue(TestServer.lastUrl("/sdk/handshake").contains("adUnitId=admob-banner-unit"));
        assertTrue(TestServer.lastBody("/commands").contains("admob-banner-unit"));
        assertEquals(Arrays.asList("loaded", "opened"), events.events);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // After the banner has been shown, isReady is false.
        assertFalse(ad.isReady());
        assertEquals(Arrays.asList("com.privito.sdk.action.EXTERNAL_NETWORK:OK@admob", "com.privito.sdk.action.IMPRESSION@admob"),
                AdTestSupport.reports());

        // A click on the banner ends it.
        ((AdView) container.getChildAt(0)).getChildAt(0).performClick();
        AdTestSupport.await("the click", () -> events.has("clicked"));
        assertEquals(Arrays.asList("loaded", "opened", "clicked"), events.events);
        // After the click the banner's view has been removed from the container.
        assertEquals(0, container.getChildCount());
    }
}
