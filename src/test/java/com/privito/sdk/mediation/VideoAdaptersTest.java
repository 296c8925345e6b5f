/*
 * Tests the AdColony and Vungle video adapters through VideoAd. Loading starts when a VideoAd is
 * built, since each test awaits loaded without calling a load method. After showAd, the video is
 * read back as Robolectric's latest dialog, and advance moves time on so that playback can end.
 * All ads in one test share the callback, so the single event list compared at the end holds the
 * events of every ad in the test.
 */
package com.privito.sdk.mediation;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.privito.sdk.banner.VideoAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VideoAdaptersTest extends AdNetworkTestSupport {

    @Test
    public void adColonyVideoPlaysToTheEnd() throws Exception {
        final VideoAd ad = new VideoAd(activity, "adcolony-video-unit", false, callback);
        await("loaded");
        ad.showAd();
        await("opened");
        final Dialog video = ShadowDialog.getLatestDialog();

        // The 3000 ms advanced here must cover the whole video, which then reports completed and
        // closed and leaves its dialog no longer showing.
        advance(3000);
        await("closed");

        assertFalse(video.isShowing());
        assertEquals(asList("loaded", "opened", "completed", "closed"), events);
    }

    @Test
    public void adColonyVideoNotShownIsNoFill() throws Exception {
        final VideoAd ad = new VideoAd(activity, "adcolony-video-unit", false, callback);
        await("loaded");
        // AdColony shows no video while the activity is paused.
        ad.onActivityPaused();
        ad.showAd();
        await("closed");

        // A show that the network refuses is reported as failed:EMPTY, followed by closed.
        assertEquals(asList("loaded", "failed:EMPTY", "closed"), events);
    }

    @Test
    public void adColonyVideoLoadsOnceTheZonePlaysNoMore() throws Exception {
        final VideoAd first = new VideoAd(activity, "adcolony-video-unit", false, callback);
        await("loaded");
        first.showAd();
        await("opened");
        final VideoAd second = new VideoAd(activity, "adcolony-video-unit", false, callback);
        // The clock stands, so the first video goes on playing while the second gets its commands.
        runWhileTheClockStands();
        // While the first video still plays in the same zone, the second ad must not be ready.
        assertFalse(second.isReady());

        advance(3000);
        // The count 2 waits for a second loaded event, the one from second, which may come only
        // after the first video has ended.
        await("loaded", 2);
        second.showAd();
        advance(3000);

        assertEquals(asList("loaded", "opened", "completed", "closed", "loaded", "opened", "completed", "closed"), events);
    }

    @Test
    public void destroyedAdColonyAdHearsNoMoreOfTheZone() throws Exception {
        final VideoAd ad = new VideoAd(activity, "adcolony-video-unit", false, callback);
        await("loaded");
        final VideoAd destroyed = new VideoAd(activity, "adcolony-video-unit", false, callback);
        await("loaded", 2);
        // Once destroyed, this ad must add nothing to the shared list, so only ad's opened,
        // completed and closed follow the two loads.
        destroyed.onActivityDestroyed();

        ad.showAd();
        advance(3000);

        assertEquals(asList("loaded", "loaded", "opened", "completed", "closed"), events);
    }

    @Test
    public void vungleVideoEndCardTapIsAClick() throws Exception {
        final VideoAd ad = new VideoAd(activity, "vungle-video-unit", true, callback);
        await("loaded");
        ad.showAd();
        await("opened");
        final Dialog video = ShadowDialog.getLatestDialog();

        advance(3000);
        dialogContent(video).performClick();
        await("completed");

        // For Vungle, the end-card tap gives clicked and closed before completed.
        assertEquals(asList("loaded", "opened", "clicked", "closed", "completed"), events);
    }
}
