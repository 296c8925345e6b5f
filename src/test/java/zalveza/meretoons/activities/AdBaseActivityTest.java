/*
 * Each test stores an ad config with EasyPref.BaseAdConfig.put, logs in a test number, opens the
 * viewer or the main list, and waits with Ui.await for ads to load or be shown. Impressions are
 * read from the service intents the app starts: impressions() drains them and keeps each
 * ACTION_IMPRESSION's network id in arrival order. setUp resets the servers' ad state and the
 * static in-memory config, and tearDown resets the config again, so no test sees another test's
 * settings.
 */
package zalveza.meretoons.activities;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.google.android.gms.ads.AdView;
import com.privito.sdk.CallbackService;
import com.privito.sdk.banner.FeedCardNativeAdView;
import com.privito.sdk.banner.NativeAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zalveza.meretoons.R;
import zalveza.meretoons.fragments.ComicListFragment;
import zalveza.meretoons.testsupport.AdState;
import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.testsupport.Ui;
import zalveza.meretoons.utils.EasyPref;
import zalveza.meretoons.utils.MTPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads in the app: AdBaseActivity's ads in the viewer and the lists, with the ad config stored as
 * the upgrade answer stores it, against the ad server and ad network stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdBaseActivityTest {
    private Application app;
    /** The networks whose impressions were reported, in order. */
    private final List<String> impressions = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
        AdState.reset();
        app = RuntimeEnvironment.getApplication();
        // The config is held statically, so it is reset here rather than relying on a fresh
        // activity.
        AdBaseActivity.BaseAdConfig.load("{}");
    }

    @After
    public void tearDown() {
        // Resetting again keeps this class's config from reaching tests that run later in the same
        // JVM.
        AdBaseActivity.BaseAdConfig.load("{}");
    }

    private ActivityController<ViewComicActivity> openViewer(String number, String config) {
        // Storing the config before the activity is built makes it available while the viewer sets
        // up.
        EasyPref.BaseAdConfig.put(config);
        MTPreferences.setTokenId(app, TestServer.login(number));
        Intent intent = new Intent(app, ViewComicActivity.class).putExtras(ViewComicActivity.getParams("101", "Space Ranger"));
        return Robolectric.buildActivity(ViewComicActivity.class, intent).setup();
    }

    private static void next(ViewComicActivity activity) {
        turn(activity, R.id.btnNext);
    }

    private static void turn(ViewComicActivity activity, int button) {
        // The page buttons belong to the fragment in fragment_container, so they are found through
        // that fragment's view.
        activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView()
                .findViewById(button).performClick();
        // Idling runs the work that the click posted, such as showing an ad, before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> impressions() {
        Intent intent;
        // Each started-service intent can be taken only once, so every call adds only the
        // impressions since the last call; other actions are dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CallbackService.ACTION_IMPRESSION.equals(intent.getAction())) {
                impressions.add(intent.getStringExtra("adNetworkId"));
            }
        }
        return impressions;
    }

    @Test
    public void viewerBannerLoadsWhenBottomBannerEnabledElseContainerHides() {
        // The same number logs in twice, so the two viewers differ only in isBottomBannerEnabled.
        ViewComicActivity off = openViewer("9000000601", "{\"isBannerEnabled\":true,\"isBottomBannerEnabled\":false}").get();
        assertEquals(View.GONE, off.findViewById(R.id.ad_banner_container).getVisibility());

        ViewComicActivity on = openViewer("9000000601", "{\"isBannerEnabled\":true,\"isBottomBannerEnabled\":true}").get();
        ViewGroup container = (ViewGroup) on.findViewById(R.id.ad_banner_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        Ui.await("the banner", () -> impressions().contains("admob"));
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The banner's unit id must have been sent to the ad server's /commands endpoint.
        assertTrue(TestServer.lastBody("/commands").contains("banner-unit"));
    }

    @Test
    public void interstitialAndVideoShowAtReadingPositionsAndReload() {
        // With positions 2 and 3, the interstitial comes on the second new page and the video on
        // the third; pages read before do not count.
        ViewComicActivity activity = openViewer("9000000602", "{\"isInterstitialEnabled\":true,\"isVideoAdEnabled\":true,"
                + "\"positionInterstitialAd\":2,\"positionVideoAd\":3}").get();
        Ui.await("the ads", () -> activity.isInterstitialAdReady() && activity.isVideoAdReady());
        // Loading alone reports no impression.
        assertEquals(Collections.emptyList(), impressions());

        // Second new page: the interstitial; closing it loads the next one.
        next(activity);
        Ui.await("the interstitial", () -> impressions().equals(Arrays.asList("admob")));
        // The interstitial just shown is used up until the next one loads.
        assertFalse(activity.isInterstitialAdReady());
        ShadowDialog.getLatestDialog().dismiss();
        Ui.await("the next interstitial", activity::isInterstitialAdReady);

        // Back to a page already read and forward again: no new page, no ad.
        turn(activity, R.id.btnPrev);
        next(activity);
        assertEquals(Arrays.asList("admob"), impressions());

        // Third new page: the video; its end loads the next one.
        next(activity);
        Ui.await("the video", () -> impressions().equals(Arrays.asList("admob", "adcolony")));
        // Five seconds of looper time let the video play to its end, which starts the next load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Ui.await("the next video", activity::isVideoAdReady);
    }

    @Test
    public void videoShowsOnTheTimer() {
        // An interval of 1 second lets the timer show a video without any page turn.
        ActivityController<ViewComicActivity> controller = openViewer("9000000603",
                "{\"isVideoAdEnabled\":true,\"intervalVideoAdSeconds\":1}");
        Ui.await("the timer's video", () -> impressions().contains("adcolony"));
        // The activity is taken through pause, stop and destroy once the video has been seen.
        controller.pause().stop().destroy();
    }

    @Test
    public void nativeAdsFillListRowsWithTheAppsLooks() {
        // With position 2, the row at adapter position 2 is expected to hold the native ad.
        EasyPref.BaseAdConfig.put("{\"isNativeAdEnabled\":true,\"positionNativeAd\":2}");
        MTPreferences.setTokenId(app, TestServer.login("9000000604"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        ComicListFragment list = ComicListFragment.newInstance(ComicListFragment.TYPE_ARRIVAL, null, "New Arrivals", null);
        main.addFragment(list);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.rvComics);
        Ui.await("the list", () -> rows.getAdapter().getItemCount() > 0);
        // Laying out the rows creates the view holders that findViewHolderForAdapterPosition
        // needs.
        Ui.layoutAll(rows);

        ViewGroup slot = (ViewGroup) rows.findViewHolderForAdapterPosition(2).itemView;
        Ui.await("the native ad", () -> slot.getChildCount() == 1 && slot.getChildAt(0) instanceof FeedCardNativeAdView);
        NativeAdView ad = (NativeAdView) slot.getChildAt(0);
        assertEquals("AdMob ad", ad.getTitleView().getText().toString());
        // Red title text shows that the ad uses the app's own styling.
        assertEquals(Color.RED, ad.getTitleView().getCurrentTextColor());
        RatingBar medium = new RatingBar(main, null, android.R.attr.ratingBarStyleIndicator);
        // The ad's rating bar must match the maximum height of an indicator-style RatingBar.
        assertEquals(medium.getMaxHeight(), find(ad, RatingBar.class).getMaxHeight());
        assertTrue(Ui.texts(ad).contains(main.getString(R.string.ad_attribution_text)));
        assertTrue(TestServer.lastBody("/commands").contains("native-unit"));
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, starting with
     * the view itself, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
