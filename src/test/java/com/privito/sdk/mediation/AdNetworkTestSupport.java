package com.privito.sdk.mediation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.CallbackService;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.network.Loader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalveza.meretoons.testsupport.AdEvents;
import zalveza.meretoons.testsupport.AdState;
import zalveza.meretoons.testsupport.TestServer;

/**
 * Runs the ad SDK against the stand-in ad server (stubs/server/data/adserver.json maps each
 * network's test ad unit to that network) and records what reaches the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdNetworkTestSupport {

    protected Activity activity;
    protected final AdEvents callback = new AdEvents();
    protected final List<String> events = callback.events;

    @Before
    public void startServerAndActivity() {
        TestServer.start();
        AdState.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, letting the SDK's background calls answer, until the event has come. */
    protected void await(String event) throws InterruptedException {
        await(event, 1);
    }

    /** Runs the main looper, as await(event) does, until the event has come that many times. */
    protected void await(String event, int times) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (Collections.frequency(events, event) < times) {
            if (System.currentTimeMillis() > end) {
                fail("No " + event + " event, only " + events);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets time pass on the main looper. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper for a second of real time while its clock stands, so other threads' answers come in. */
    protected static void runWhileTheClockStands() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            advance(0);
            Thread.sleep(20);
        }
    }

    /**
     * Right after the mediation answer starts the network's load, the clock passes the 10 second load timeout.
     * The clock is held meanwhile, so a network answering from its own thread, which must read the clock to
     * post its answer, posts it only after the timeout.
     */
    public static void passLoadTimeoutOnMediationAnswer() throws ReflectiveOperationException {
        final Field head = MessageQueue.class.getDeclaredField("mMessages");
        final Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        final long end = System.currentTimeMillis() + 20000;
        while (!mediationAnswerQueued(head, next) && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        synchronized (ShadowPausedSystemClock.class) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        }
    }

    /**
     * Whether the ad SDK's Loader has posted its answer to the main looper (an earlier load's network may post there
     * too), read through the queue's first message and each message's next.
     */
    private static boolean mediationAnswerQueued(Field head, Field next) throws ReflectiveOperationException {
        final MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message message = (Message) head.get(queue); message != null; message = (Message) next.get(message)) {
                if (message.getCallback() != null && message.getCallback().getClass().getEnclosingClass() == Loader.class) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Loads the native ad unit, shows its rendered view on screen until its impression counts. */
    protected NativeAdView showNativeAd(String adUnitId) throws InterruptedException {
        final NativeAd ad = new NativeAd.Builder().setAdUnitId(adUnitId).setCallback(callback).build(activity);
        ad.loadAd();
        await("loaded");
        final NativeAdView view = (NativeAdView) ad.renderAdView();
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        advance(1500);
        await("opened");
        return view;
    }

    /** The view a full-screen ad dialog shows. */
    protected static View dialogContent(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The adapter statuses the SDK reported to the ad server, as "network STATUS". */
    protected static List<String> adapterReports() {
        final List<String> reports = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CallbackService.ACTION_EXTERNAL_NETWORK.equals(intent.getAction())) {
                reports.add(intent.getStringExtra("adNetworkId") + " " + intent.getStringExtra("adapterStatus"));
            }
        }
        return reports;
    }
}
