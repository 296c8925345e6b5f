/*
 * Checks NetworkManager and ImageRequestManager against an HttpServer bound to a free loopback
 * port, whose handlers echo the request, return a cacheable answer, hold answers until released,
 * or serve a PNG. Requests run on library threads and deliver their answers on the main looper, so
 * waitFor alternates short sleeps with looper idling until a Result has been filled. The two
 * latches coordinate the cancel test with the /slow handler: the handler reports each arrival,
 * then blocks until the test releases it. setUp must run first because it sets base, and tearDown
 * releases any blocked handler before stopping the server.
 */
package com.ralrotix.networklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.ui.NetworkImageViewPlus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetworkManagerTest {
    private HttpServer server;
    private String base;
    private Context context;
    /**
     * Counted down once per /slow hit; two, because the cancel test sends exactly two /slow
     * requests and must see both in flight.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(2);
    /**
     * Keeps every /slow handler blocked until counted down once, which releases all of them at the
     * same time.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);

    /** Records what reaches a request's listeners. */
    private static class Result implements Response.Listener<JSONObject>, Response.ErrorListener {
        JSONObject response;
        Request request;
        VolleyError error;

        /**
         * This listener form also receives the Request, which lets tests check the identifier and
         * ref that went into the call.
         */
        @Override
        public void onResponse(JSONObject response, Request request) {
            this.response = response;
            this.request = request;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }
    }

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and backlog 0 selects the system default queue
        // length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Answers with what it received.
        server.createContext("/echo", exchange -> {
            JSONObject echo = new JSONObject();
            try {
                echo.put("method", exchange.getRequestMethod());
                // String.valueOf turns a missing header into the text "null" rather than a null
                // value, which JSONObject.put would treat as removing the key.
                echo.put("contentType", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
                // A GET sends no body, so this yields the empty string that the GET assertion
                // expects.
                echo.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // HttpHandler.handle may throw only IOException, so JSON errors are wrapped to fit
                // the lambda.
                throw new IOException(e);
            }
            send(exchange, 200, "application/json; charset=utf-8", echo.toString().getBytes(StandardCharsets.UTF_8), null);
        });
        server.createContext("/cacheable", exchange ->
                send(exchange, 200, "application/json", "{\"ok\":true}".getBytes(StandardCharsets.UTF_8), "max-age=600"));
        server.createContext("/slow", exchange -> {
            slowArrived.countDown();
            try {
                // Waits at most 10 seconds and then answers anyway, so a test that never releases
                // the handler does not hang it forever.
                slowRelease.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            send(exchange, 200, "application/json", "{\"slow\":true}".getBytes(StandardCharsets.UTF_8), null);
        });
        server.createContext("/cover.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank image of 40 by 20 pixels; the image test checks the width of 40 on the
            // decoded bitmap.
            ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            send(exchange, 200, "image/png", png.toByteArray(), null);
        });
        // A pool is needed because /slow handlers block: with the default executor, handlers run
        // on the single dispatch thread, the second /slow request would never be handled, and
        // slowArrived would never reach zero.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Frees any handler still waiting on slowRelease before the server is stopped.
        slowRelease.countDown();
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body, String cacheControl) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (cacheControl != null) {
            exchange.getResponseHeaders().set("Cache-Control", cacheControl);
        }
        // In this API a length of 0 would mean a chunked body; every body sent here is non-empty,
        // so the exact length is declared.
        exchange.sendResponseHeaders(status, body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the main looper (where answers are delivered) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once 10 seconds have passed without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives the network threads time to finish before the next idle delivers
            // their answers.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void jsonRequestGetsAndPostsJson() throws Exception {
        NetworkManager networkManager = NetworkManager.newInstance(context);
        Result get = new Result();
        // GET with no body and the ref "ref-a"; identifier 7 and the ref come back on the Request
        // passed to onResponse.
        networkManager.jsonRequest(7, base + "/echo", false, get, get, "ref-a", Request.Method.GET, null);
        Result post = new Result();
        JSONObject payload = new JSONObject().put("tokenId", "t1");
        networkManager.jsonRequest(8, base + "/echo", false, post, post, null, Request.Method.POST, payload);
        waitFor(() -> get.response != null && post.response != null);

        assertEquals("GET", get.response.getString("method"));
        assertEquals("", get.response.getString("body"));
        assertEquals(7, get.request.getIdentifier());
        assertEquals("ref-a", get.request.getRef());
        assertEquals("POST", post.response.getString("method"));
        // The echoed Content-Type must read exactly application/json; charset=utf-8 for a JSON
        // body.
        assertEquals("application/json; charset=utf-8", post.response.getString("contentType"));
        assertEquals("t1", new JSONObject(post.response.getString("body")).getString("tokenId"));
        assertEquals(8, post.request.getIdentifier());
    }

    @Test
    public void jsonStringRequestPostsFormBody() throws Exception {
        HashMap<String, Object> payload = new HashMap<>();
        // The space must arrive form-encoded, so the body read by the echo handler is
        // msisdn=98+76.
        payload.put("msisdn", "98 76");
        Result result = new Result();
        NetworkManager.newInstance(context).jsonStringRequest(3, base + "/echo", false, result, result, null, Request.Method.POST, payload);
        waitFor(() -> result.response != null);

        assertEquals("POST", result.response.getString("method"));
        assertEquals("msisdn=98+76", result.response.getString("body"));
        assertEquals(3, result.request.getIdentifier());
    }

    @Test
    public void cancelAllRequestsCancelsOnlyThatInstancesRequests() throws Exception {
        NetworkManager first = NetworkManager.newInstance(context);
        NetworkManager second = NetworkManager.newInstance(context);
        Result cancelled = new Result();
        Result kept = new Result();
        first.jsonRequest(1, base + "/slow", false, cancelled, cancelled, null, Request.Method.GET, null);
        second.jsonRequest(2, base + "/slow", false, kept, kept, null, Request.Method.GET, null);
        // Both are on the server when the first manager cancels.
        assertTrue(slowArrived.await(10, TimeUnit.SECONDS));
        first.cancelAllRequests();
        slowRelease.countDown();
        waitFor(() -> kept.response != null);
        // The extra sleep and idle give any late delivery to the cancelled request a chance to
        // land before the checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(cancelled.response);
        // A cancelled request reaches neither listener: no response and no error.
        assertNull(cancelled.error);
    }

    @Test
    public void clearCacheEmptiesTheDiskCache() throws Exception {
        String url = base + "/cacheable";
        Result result = new Result();
        // With the third argument true, the answer is expected in the static queue's cache under
        // its URL.
        NetworkManager.newInstance(context).jsonRequest(4, url, true, result, result, null, Request.Method.GET, null);
        waitFor(() -> result.response != null);
        assertNotNull(NetworkManager.requestQueue.getCache().get(url));

        NetworkManager.clearCache();

        assertNull(NetworkManager.requestQueue.getCache().get(url));
    }

    @Test
    public void imageLoadsIntoNetworkImageViewAndIsCached() throws Exception {
        String url = base + "/cover.png";
        ImageLoader imageLoader = ImageRequestManager.getInstance(context).getImageLoader();
        // Two calls must return the same ImageLoader, so every view shares one image cache.
        assertSame(imageLoader, ImageRequestManager.getInstance(context).getImageLoader());
        NetworkImageViewPlus imageView = new NetworkImageViewPlus(context);
        imageView.setDefaultImageResId(-1);
        imageView.setImageUrl(url, imageLoader);
        waitFor(() -> imageView.getDrawable() != null);

        // The width of 40 matches the PNG served by /cover.png, so the drawable is the downloaded
        // image.
        assertEquals(40, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        // The 0, 0 sizes ask for the entry stored without a maximum width or height.
        assertTrue(imageLoader.isCached(url, 0, 0));
    }
}
