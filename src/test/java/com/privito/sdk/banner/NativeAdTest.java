/*
 * Builds a native ad with the story card view and a title setter that turns the text red, then
 * loads it through the test server and renders it. The test checks the rendered fields, then
 * attaches the view and moves the looper's clock. After 500 ms no impression has been counted, and
 * after 1500 ms the "opened" event and the impression report have arrived. A click on the title is
 * then reported as a click.
 */
package com.privito.sdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import zalveza.meretoons.testsupport.AdEvents;
import zalveza.meretoons.testsupport.TestServer;

/** A native ad loads through the mediation, renders into its card and counts its impression once seen. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    @Test
    public void rendersTheLoadedAdWithItsAttributesAndRecordsTheImpressionOnceSeen() throws Exception {
        Activity activity = AdTestSupport.startActivity();
        AdEvents events = new AdEvents();
        NativeAd ad = new NativeAd.Builder()
                .setAdUnitId("admob-native-unit")
                .setAdViewBuilder(StoryCardNativeAdView.BUILDER)
                .setAdViewAttributes(new NativeAdView.Attributes()
                        .setTitle(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.Title>() {
                            @NonNull
                            @Override
                            public NativeAdView.Attributes.Title set(@NonNull NativeAdView.Attributes.Title title) {
                                // The cast returns the result of setTextColor as the Title type
                                // that the setter must give back.
                                return (NativeAdView.Attributes.Title) title.setTextColor(Color.RED);
                            }
                        }))
                .setCallback(events)
                .build(activity);

        ad.loadAd();
        AdTestSupport.await("the native ad", () -> events.has("loaded"));
        assertTrue(TestServer.lastBody("/commands").contains("admob-native-unit"));

        // renderAdView fills the view from the loaded ad and applies the attribute setters given
        // to the builder.
        NativeAdView view = (NativeAdView) ad.renderAdView();
        assertEquals("AdMob ad", view.getTitleView().getText().toString());
        // The red comes from the title setter given to the builder.
        assertEquals(Color.RED, view.getTitleView().getCurrentTextColor());
        assertEquals(View.VISIBLE, view.getCoverImageView().getVisibility());
        assertEquals("Open", view.getCallToActionView().getText().toString());

        // Attaching the view puts it on screen, which the impression timing below depends on.
        activity.setContentView(view);
        AdTestSupport.advance(Duration.ofMillis(500));
        // Half a second on screen is not yet enough: only "loaded" has been received.
        assertEquals(Arrays.asList("loaded"), events.events);
        // Another second, 1500 ms in all, lets the impression fall due; the await then runs
        // anything still posted.
        AdTestSupport.advance(Duration.ofMillis(1000));
        AdTestSupport.await("the impression", () -> events.has("opened"));
        assertEquals(Arrays.asList("com.privito.sdk.action.EXTERNAL_NETWORK:OK@admob", "com.privito.sdk.action.IMPRESSION@admob"),
                AdTestSupport.reports());

        // A click on the title view counts as a click on the ad.
        view.getTitleView().performClick();
        AdTestSupport.await("the click", () -> events.has("clicked"));
    }
}
