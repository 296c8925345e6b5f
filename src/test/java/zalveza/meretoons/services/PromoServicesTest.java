/*
 * Tests the promotion install and conversion services under Robolectric by reading what reached
 * the separate test server from its request log. Each test first starts the server, which is
 * shared by the whole JVM. It then gives the phone a new device id and stores the referral code. A
 * service is queued by PromoInstallService.start or by an explicit intent, and the queued intent
 * is run with start. await then polls until a preference or the server log shows the outcome. The
 * log and EasyPref outlive a single test, so counts are taken before acting and compared
 * afterwards.
 */
package zalveza.meretoons.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.error.NetworkError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralrotix.networklib.NetworkManager;

import java.io.IOException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zalveza.meretoons.testsupport.TestServer;
import zalveza.meretoons.utils.EasyPref;
import zalveza.meretoons.utils.MTPreferences;

/** The promotion install and conversion reports, posted to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PromoServicesTest {
    /**
     * The Robolectric application, fetched again in every setUp; it is used for permissions,
     * queued service intents and preferences.
     */
    private Application app;
    // A new device per test: the server answers timer_status 0 only on a device's first report.
    private final String deviceId = "35" + Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000000L);

    @Before
    public void setUp() {
        // The call returns at once after the first test in the JVM, so every test writes to the
        // same server log.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // The install and conversion reports must carry this id as dId.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        // This code must come back decoded as rId in the install report.
        MTPreferences.setKeyReferredBy(app, "AB12CD");
    }

    /** Starts the service the way Android does and returns it. */
    private static Service start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component: getComponent gives null on an implicit intent, and the
        // next call then throws. asSubclass throws if the class is not a Service.
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // create runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1; get hands back the running instance.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the condition holds (the services work on their own threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs the tasks that worker threads posted to the main looper, so their callbacks
            // have updated state before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 20 ms pause lets the worker threads progress, which gives at most about 750
            // polls in the 15 seconds.
            Thread.sleep(20);
        }
        fail("Timed out");
    }

    private static String decoded(JSONObject body, String key) throws Exception {
        // Report fields travel as Base64 text; getString throws a JSONException if the field is
        // missing.
        return new String(Base64.decode(body.getString(key), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void installIsReportedOnceAndTimerZeroPostsTheConversion() throws Exception {
        // Reports need READ_PHONE_STATE; withoutPhoneStatePermissionNothingIsReported checks the
        // case without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EasyPref.PromoKey.put("SUMMER7");
        // Taken before the run, because earlier tests may already have posted conversions to the
        // shared log.
        int conversions = TestServer.count("/promoConversion.php");

        // Robolectric only records the start, so the next line pulls the intent and runs the
        // service.
        PromoInstallService.start(app);
        start(shadowOf(app).getNextStartedService());
        // -1 is the default for an unset value, so the wait ends only once a reply from the server
        // has stored 0.
        await(() -> EasyPref.TimerStatus.getInt(-1) == 0);

        JSONObject install = new JSONObject(TestServer.lastBody("/promoClick.php"));
        assertTrue(TestServer.lastUrl("/promoClick.php").startsWith("https://"));
        assertEquals(deviceId, decoded(install, "dId"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), decoded(install, "cId"));
        assertEquals("AB12CD", decoded(install, "rId"));
        // The default here is true, so false proves the flag was written false after the report.
        assertFalse(EasyPref.PromoInstallPending.getBoolean(true));

        // timer_status 0 starts the conversion report with the stored key.
        start(shadowOf(app).getNextStartedService());
        await(() -> TestServer.count("/promoConversion.php") > conversions);
        JSONObject conversion = new JSONObject(TestServer.lastBody("/promoConversion.php"));
        assertTrue(TestServer.lastUrl("/promoConversion.php").startsWith("https://"));
        assertEquals(deviceId, decoded(conversion, "dId"));
        assertEquals("SUMMER7", decoded(conversion, "key"));

        // Reported once: a later launch starts nothing.
        PromoInstallService.start(app);
        // Null means no service intent was queued at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutPhoneStatePermissionNothingIsReported() throws Exception {
        int installs = TestServer.count("/promoClick.php");

        PromoInstallService.start(app);
        Service service = start(shadowOf(app).getNextStartedService());
        // No request is expected, so the wait is on the service calling stopSelf rather than on
        // the server log.
        await(() -> shadowOf(service).isStoppedBySelf());

        assertEquals(installs, TestServer.count("/promoClick.php"));
        // With true as the default, this holds whether the flag is unset or still true.
        assertTrue(EasyPref.PromoInstallPending.getBoolean(true));
    }

    @Test
    public void installReportLostOnTheNetworkIsSentAgainAtTheNextLaunch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        int installs = TestServer.count("/promoClick.php");
        // The current static queue is saved so the finally block can put it back.
        NetworkManager.newInstance(app);
        RequestQueue queue = NetworkManager.requestQueue;
        boolean[] failed = {false};
        // Every request sent through this queue sets the flag and then fails with a NetworkError,
        // as if the device were offline.
        NetworkManager.requestQueue = new RequestQueue(null, request -> {
            failed[0] = true;
            throw new NetworkError(new IOException("offline"));
        }, 1);
        // The queue is started so that its workers take requests and call the failing network.
        NetworkManager.requestQueue.start();
        try {
            PromoInstallService.start(app);
            start(shadowOf(app).getNextStartedService());
            await(() -> failed[0]);
        } finally {
            // Restoring the queue in finally keeps the failing one from reaching the second launch
            // or later tests, even on a timeout.
            NetworkManager.requestQueue = queue;
        }
        assertTrue(EasyPref.PromoInstallPending.getBoolean(true));

        PromoInstallService.start(app);
        start(shadowOf(app).getNextStartedService());
        // The second launch uses the real queue: the report must reach the server and clear the
        // pending flag.
        await(() -> TestServer.count("/promoClick.php") > installs && !EasyPref.PromoInstallPending.getBoolean(true));
    }

    @Test
    public void reinstallOnAReportedDeviceStartsNoConversion() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        EasyPref.PromoKey.put("SUMMER8");
        // The service is started directly from an explicit intent, not through
        // PromoInstallService.start.
        start(new Intent(app, PromoInstallService.class));
        await(() -> EasyPref.TimerStatus.getInt(-1) == 0);
        // Reading the intent also takes it off the queue, so the later assertNull sees only what
        // the reinstall queued.
        assertEquals(PromoConversionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Installed again on the same device: its stored state is gone, the server knows the device.
        EasyPref.clearAll();
        PromoInstallService.start(app);
        start(shadowOf(app).getNextStartedService());
        await(() -> EasyPref.TimerStatus.getInt(-1) == 1);

        // A reply of 1 must leave no conversion service queued.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
