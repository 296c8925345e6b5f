/*
 * Checks that ReferrerDispatchService posts the stored install referrer to the test server when a
 * network is active, and posts nothing when none is. setUp stores a new referrer each time; each
 * test starts the service and then waits until the server log grows or the service stops itself.
 */
package zalveza.meretoons.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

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
import zalveza.meretoons.utils.MTPreferences;
import zalveza.meretoons.utils.ReferrerDispatchService;

/** ReferrerDispatchService posts the stored install referrer to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ReferrerDispatchServiceTest {
    /**
     * Requests are matched by the end of their path in the server log.
     */
    private static final String PATH = "/AppPromotion/get_install.php";
    private Application app;
    /**
     * The random UUID keeps an earlier test's body from matching, since the server log is shared.
     */
    private final String referrer = "utm_source=share&utm_campaign=" + UUID.randomUUID();

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        MTPreferences.setKeyReferredBy(app, referrer);
    }

    private ReferrerDispatchService start() {
        // Runs onCreate and then onStartCommand with start id 1, and returns the live service.
        return Robolectric.buildService(ReferrerDispatchService.class, new Intent(app, ReferrerDispatchService.class))
                .create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the condition holds (the service works on its own thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out");
    }

    @Test
    public void connectedPostsTheStoredReferrer() throws Exception {
        int before = TestServer.count(PATH);
        start();
        await(() -> TestServer.count(PATH) > before);

        // The body is JSON, and its referrer field must equal the value setUp stored.
        assertEquals(referrer, new JSONObject(TestServer.lastBody(PATH)).getString("referrer"));
    }

    @Test
    public void offlinePostsNothing() throws Exception {
        // With no active network info the device counts as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int before = TestServer.count(PATH);
        ReferrerDispatchService service = start();
        // Nothing should be posted, so the wait is for stopSelf; the count is checked only after
        // that.
        await(() -> shadowOf(service).isStoppedBySelf());

        assertEquals(before, TestServer.count(PATH));
    }
}
