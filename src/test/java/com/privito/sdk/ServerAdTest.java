/*
 * Exercises the SDK's two server round trips against TestServer under Robolectric: a
 * MediationLoadable fetches the mediation commands for an ad unit, and an AdLoader2 built from the
 * first command's token and its "requestData" parameter fetches the ad itself. Both run through
 * the load helper, which starts a Loader and turns the main looper until a callback arrives. A
 * second test reads the JSON body sent to the commands endpoint and compares each inventory field
 * with what DeviceInfo and the context report. A third resets two static fields of DeviceInfo by
 * reflection, so that its first call can be checked.
 */
package com.privito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.webkit.WebView;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.BannerData;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.consts.BannerType;
import com.privito.sdk.device.DeviceInfo;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.network.AdLoader2;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.mediation.MediationLoadable;

import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import zalveza.meretoons.testsupport.TestServer;

/**
 * AdLoader2 fetches the server ad of a mediation command, and the requests carry the device's
 * inventory from DeviceInfo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ServerAdTest {

    /**
     * Application context from Robolectric, taken fresh before each test; every loader and
     * DeviceInfo call here receives it.
     */
    private Context context;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void adLoader2LoadsTheServerAdOfACommand() throws Exception {
        // The same config goes to both loaders, so the ad request describes the unit whose
        // commands were fetched.
        BannerConfig config = new BannerConfig("server-native-unit", BannerType.NATIVE, BannerSize.BANNER_SIZE_320x50);
        MediationLoadable mediation = new MediationLoadable(context, config);
        load(mediation);
        // Only the first command is used; an empty command list would throw
        // IndexOutOfBoundsException here.
        MediationCommand command = mediation.getResponse().getCommands().get(0);

        // The ad request needs the token and the requestData of a command, so it can only start
        // after the commands load has completed.
        AdLoader2 adLoader = new AdLoader2(context, config, command.getToken(), command.getParameters().get("requestData"));
        load(adLoader);
        BannerData banner = adLoader.getBanner();

        assertEquals("privito", banner.adNetworkId);
        // The loaded banner carries back the token of the command it came from.
        assertEquals(command.getToken(), banner.mediationToken);
        assertEquals("Mere Toons Premium", banner.nativeData.adData.getTitle());
        // The click URL embeds the command's token, so the expected string is built from it rather
        // than fixed.
        assertEquals("https://adserver.example/sdk/track?event=click&token=" + command.getToken(), banner.nativeData.clickUrl);
    }

    @Test
    public void requestsCarryTheDeviceInventory() throws Exception {
        // A null size is passed, since this test checks only the request and not the answer.
        load(new MediationLoadable(context, new BannerConfig("server-native-unit", BannerType.NATIVE, null)));

        // lastBody gives the latest request to that path, here the one the load just above sent.
        JSONObject inventory = new JSONObject(TestServer.lastBody("/sdk/v1/commands")).getJSONObject("inventory");
        // Each expected value is computed from DeviceInfo or the context, so the checks hold for
        // whatever screen, locale and connection Robolectric reports.
        Point screen = DeviceInfo.getScreenSize(context);
        assertEquals(DeviceInfo.getDeviceParams(context).getIdentifiers().deviceId, inventory.getString("deviceId"));
        assertEquals(screen.x, inventory.getJSONObject("screen").getInt("width"));
        assertEquals(screen.y, inventory.getJSONObject("screen").getInt("height"));
        assertEquals(context.getResources().getConfiguration().locale.getLanguage(),
                inventory.getJSONObject("locale").getString("language"));
        assertEquals(DeviceInfo.getDynamicData(context).getInternetAccessType().name(), inventory.getString("connection"));
        assertEquals(context.getPackageName(), inventory.getJSONObject("app").getString("packageName"));
        // getString throws JSONException when the key is absent, which fails the test before the
        // assertion runs.
        assertNotNull(inventory.getString("userAgent"));
    }

    @Test
    public void firstDeviceParamsOnTheMainThreadHaveTheUserAgent() throws Exception {
        // DeviceInfo keeps the params and the user agent for the process: start as its first call.
        setStatic("cachedDeviceParams", null);
        setStatic("userAgent", "");

        // The expected user agent is read from a WebView created on this same thread.
        assertEquals(new WebView(context).getSettings().getUserAgentString(),
                DeviceInfo.getDeviceParams(context).getUserAgent());
    }

    /**
     * Writes a private static field of DeviceInfo by name, passing null as the target; a wrong
     * name throws NoSuchFieldException.
     */
    private static void setStatic(String name, Object value) throws ReflectiveOperationException {
        Field field = DeviceInfo.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the loadable on a Loader, as a banner does, and waits for its outcome on the main thread. */
    private static void load(Loader.Loadable loadable) throws IOException {
        // The anonymous callback cannot assign the method's locals, so it records its outcome in
        // one-element arrays.
        final IOException[] error = new IOException[1];
        final boolean[] done = new boolean[1];
        new Loader("test").startLoading(loadable, new Loader.Callback() {
            @Override
            public void onLoadCompleted(Loader.Loadable loadable) {
                done[0] = true;
            }

            @Override
            public void onLoadCanceled(Loader.Loadable loadable) {
                // A cancel is turned into an IOException, so the caller handles it like a load
                // error.
                error[0] = new IOException("canceled");
                done[0] = true;
            }

            @Override
            public void onLoadError(Loader.Loadable loadable, IOException exception) {
                error[0] = exception;
                done[0] = true;
            }
        });
        // Wall-clock limit of 20 seconds; fail throws an AssertionError and so ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!done[0]) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out");
            }
            // Robolectric runs work posted to the main looper only when it is idled, so without
            // this the callbacks would never run and done would stay false.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives the loader's background thread time to answer before the
                // next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Rethrown only after the loop, so the test fails with the load's own exception.
        if (error[0] != null) {
            throw error[0];
        }
    }
}
