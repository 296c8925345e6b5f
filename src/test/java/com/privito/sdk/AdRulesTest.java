package com.privito.sdk;

import static com.privito.sdk.mediation.AdNetworkTestSupport.passLoadTimeoutOnMediationAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import zalveza.meretoons.testsupport.TestServer;

/**
 * The ad SDK's rules (fallback, throttle, TTL, do-not-disturb, timeout) and its reports, through
 * the ad types against the stand-in ad server and ad networks. Each test has its own ad unit, as an
 * ad unit's state lasts for the process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AdRulesTest {

    private Activity activity;

    /** What an ad reported to the app. */
    private static class Events implements AdEventCallback {
        int loaded;
        int opened;
        int clicked;
        int completed;
        final List<ResponseStatus> failed = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            loaded++;
        }

        @Override
        public void onAdFailed(ResponseStatus responseStatus) {
            failed.add(responseStatus);
        }

        @Override
        public void onAdOpened() {
            opened++;
        }

        @Override
        public void onAdClicked() {
            clicked++;
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdCompleted() {
            completed++;
        }
    }

    @Before
    public void setUp() {
        TestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void failingNetworksFallBackToTheNextCommand() {
        Events events = new Events();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        StandardAd ad = new StandardAd(activity, container, "fallback-banner-unit",
                BannerSize.BANNER_SIZE_320x50, events);
        ad.loadAd();
        waitFor(() -> events.opened == 1);
        // MoPub's banner shows in the container and ends on a click.
        ((MoPubView) container.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sendReports();

        assertTrue(events.failed.isEmpty());
        assertEquals(List.of("admob ERROR", "mopub EMPTY", "mopub OK"), adapterReports("fallback-banner-unit"));
        assertEquals(1, events.clicked);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void impressionThrottlesRequestsUntilItsTimeIsUp() {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(activity, "throttle-interstitial-unit", events);
        ad.loadAd();
        waitFor(() -> events.loaded == 1);
        ad.showAd();
        waitFor(() -> events.opened == 1);

        // The ad unit's settings: no new request for 30 seconds after an impression.
        ad.loadAd();
        assertEquals(List.of(ResponseStatus.ERROR), events.failed);
        assertEquals(1, requests("/commands", "throttle-interstitial-unit"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        ad.loadAd();
        waitFor(() -> events.loaded == 2);
        assertEquals(2, requests("/commands", "throttle-interstitial-unit"));
    }

    @Test
    public void loadedAdIsKeptUntilItsTtlExpires() {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(activity, "ttl-interstitial-unit", events);
        ad.loadAd();
        waitFor(() -> events.loaded == 1);

        ad.loadAd();
        assertEquals(2, events.loaded);
        assertEquals(1, requests("/commands", "ttl-interstitial-unit"));

        // The ad unit's TTL is 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ad.loadAd();
        waitFor(() -> events.loaded == 3);
        assertEquals(2, requests("/commands", "ttl-interstitial-unit"));
        assertTrue(ad.isReady());
    }

    @Test
    public void errorAnswerStopsRequestsOfTheAdUnit() {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(activity, "retired-unit", events);
        ad.loadAd();
        waitFor(() -> events.failed.size() == 1);
        ad.loadAd();
        waitFor(() -> events.failed.size() == 2);

        assertEquals(List.of(ResponseStatus.ERROR, ResponseStatus.ERROR), events.failed);
        // Only the first load reached the ad server, which does not know the ad unit.
        assertEquals(1, requests("/handshake", "retired-unit"));
        assertTrue(TestServer.log().stream().anyMatch(line -> line.contains("Unknown ad unit <retired-unit>")));
    }

    @Test
    public void networkNotAnsweringInTimeIsInterrupted() throws Exception {
        // DeviceInfo's first call waits for the main thread; after it, the load posts nothing but
        // its mediation answer there.
        Thread deviceInfo = new Thread(() -> DeviceInfo.getDeviceParams(activity));
        deviceInfo.start();
        waitFor(() -> !deviceInfo.isAlive());
        Events events = new Events();
        NativeAd ad = new NativeAd.Builder().setAdUnitId("timeout-native-unit").setCallback(events).build(activity);
        ad.loadAd();
        // AppLovin answers from its own threads, after the clock has passed the load timeout.
        passLoadTimeoutOnMediationAnswer();
        waitFor(() -> events.loaded == 1);

        // Once the ad's TTL (30 minutes) is over, the next load's timeout interrupts AppLovin again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        ad.loadAd();
        passLoadTimeoutOnMediationAnswer();
        waitFor(() -> events.loaded == 2);
        sendReports();

        assertEquals(List.of("applovin ERROR", "admob OK", "applovin ERROR", "admob OK"),
                adapterReports("timeout-native-unit"));
    }

    @Test
    public void impressionClickAndAdapterStatusReachTheAdServer() {
        Events events = new Events();
        InterstitialAd ad = new InterstitialAd(activity, "report-interstitial-unit", events);
        ad.loadAd();
        waitFor(() -> events.loaded == 1);
        ad.showAd();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        content.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        sendReports();

        assertEquals(List.of("admob OK"), adapterReports("report-interstitial-unit"));
        assertEquals(1, requests("/impression", "report-interstitial-unit"));
        // The click goes to the click URL the ad server gave with the command.
        String token = field(TestServer.lastBody("/sdk/v1/impression"), "mediationToken");
        assertTrue(TestServer.log().stream().anyMatch(line ->
                line.contains(" REQ GET https://adserver.example/sdk/track?event=click&token=" + token + " ")));
    }

    @Test
    public void completedVideoReachesTheAdServer() {
        Events events = new Events();
        VideoAd ad = new VideoAd(activity, "vungle-video-unit", true, events);
        waitFor(() -> events.loaded == 1);
        ad.showAd();
        // The stand-in video lasts 3 seconds; back then closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        sendReports();

        assertEquals(1, events.completed);
        assertEquals(1, requests("/mediation", "vungle-video-unit"));
        assertTrue(TestServer.lastBody("/sdk/v1/mediation").contains("\"adNetworkId\":\"vungle\""));
    }

    /** The adapter reports the ad server logged for the ad unit, as "network status". */
    private static List<String> adapterReports(String adUnitId) {
        List<String> reports = new ArrayList<>();
        for (String line : TestServer.log()) {
            if (line.contains(" REQ POST https://adserver.example/sdk/v1/adapter ") && line.contains("\"id\":\"" + adUnitId + "\"")) {
                reports.add(field(line, "adNetworkId") + " " + field(line, "adapterStatus"));
            }
        }
        return reports;
    }

    /** How many requests to the ad server's path (/handshake, /commands, ...) were for the ad unit. */
    private static long requests(String path, String adUnitId) {
        return TestServer.log().stream()
                .filter(line -> line.contains(" REQ POST https://adserver.example/sdk/") && line.contains(path)
                        && (line.contains("adUnitId=" + adUnitId + "&") || line.contains("\"id\":\"" + adUnitId + "\"")))
                .count();
    }

    private static String field(String line, String name) {
        int start = line.indexOf("\"" + name + "\":\"") + name.length() + 4;
        return line.substring(start, line.indexOf('"', start));
    }

    /** Runs the reports the banners handed to CallbackService, as Android would. */
    private static void sendReports() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildIntentService(CallbackService.class, intent).create().handleIntent().destroy();
        }
    }

    /** Runs the main looper until the condition holds; the ad server is called on a loader thread. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
