/*
 * Creates a video ad and waits until it is ready with no load call, shows it, then moves the
 * looper's clock five seconds so the playback runs to its end. It then checks the order of the
 * events and of the reports, with completion before close.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import zalveza.meretoons.testsupport.AdEvents;
import zalveza.meretoons.testsupport.TestServer;

/** A video ad starts loading when created, plays when shown and reports its completion. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {

    @Test
    public void loadsOnCreationPlaysToTheEndAndReportsCompletion() throws Exception {
        Activity activity = AdTestSupport.startActivity();
        AdEvents events = new AdEvents();

        // No loadAd call follows; the await just below relies on creation alone starting the load.
        VideoAd ad = new VideoAd(activity, "adcolony-video-unit", true, events);
        AdTestSupport.await("the video", ad::isReady);
        assertTrue(TestServer.lastBody("/commands").contains("adcolony-video-unit"));

        ad.showAd();
        // Five seconds of looper time lets the playback finish; the await then runs what is still
        // posted until "closed" arrives.
        AdTestSupport.advance(Duration.ofSeconds(5));
        AdTestSupport.await("the end of the video", () -> events.has("closed"));
        // "completed" arrives before "closed", and each event arrives only once.
        assertEquals(Arrays.asList("loaded", "opened", "completed", "closed"), events.events);
        assertEquals(Arrays.asList("com.privito.sdk.action.EXTERNAL_NETWORK:OK@adcolony",
                "com.privito.sdk.action.IMPRESSION@adcolony", "com.privito.sdk.action.VIDEO_COMPLETED@adcolony"),
                AdTestSupport.reports());
    }
}
