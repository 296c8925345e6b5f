package com.privito.sdk.banner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.privito.sdk.CallbackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import zalveza.meretoons.testsupport.AdState;
import zalveza.meretoons.testsupport.TestServer;

/** Shared by the ad type tests: a started activity, the ad's events and waiting on them. */
final class AdTestSupport {

    private AdTestSupport() {
    }

    static Activity startActivity() {
        TestServer.start();
        AdState.reset();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper (without moving its clock) until the condition holds; loads come from the servers. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /** Moves the main looper's clock on, running what falls due (shown ads, timers). */
    static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The actions of the reports the banner handed to CallbackService, in order. */
    static List<String> reports() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (CallbackService.class.getName().equals(intent.getComponent().getClassName())) {
                actions.add(intent.getAction() + (intent.hasExtra("adapterStatus")
                        ? ":" + intent.getStringExtra("adapterStatus") : "") + "@" + intent.getStringExtra("adNetworkId"));
            }
        }
        return actions;
    }
}
