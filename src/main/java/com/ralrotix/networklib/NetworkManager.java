/*
 * Sends Volley requests through one static RequestQueue that the first instance creates, with a
 * disk cache under the app cache directory and two network threads. Every instance tags each
 * request it builds with itself and acts as the queue's RequestFilter, so cancelAllRequests
 * cancels only that instance's requests. Instances are obtained through newInstance. Because
 * clearCache is static and uses the queue, it needs newInstance to have been called first.
 */
package com.ralrotix.networklib;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.cache.DiskBasedCache;
import com.android.volley.request.StringJsonRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class NetworkManager implements RequestQueue.RequestFilter{
    private static final String CUSTOM_CACHE_DIR_NAME = "networkLibDir";
    public static DefaultRetryPolicy defaultRetryPolicy;
    private static String mToken;
    private static String mUserId;
    public static RequestQueue requestQueue;
    /**
     * Used as the initial timeout in milliseconds (60000 is 60 seconds) only when the queue is
     * first built. Changing it later leaves the existing policy as it is.
     */
    public static int retryTime = 60000;
    private Context mContext;

    public enum ERROR_TYPE{
        NETWORK,
        SERVER,
        VALIDATION,
        AUTHENTICATION
    }

    private NetworkManager(Context context){
        mContext = context;
        // The queue and retry policy are static, so only the first instance builds them and later
        // instances reuse them.
        if (requestQueue == null){
            File cacheDir = new File(context.getCacheDir(), CUSTOM_CACHE_DIR_NAME);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, 2);
            // Two retries with a backoff multiplier of 1.0 keep each of the up to three attempts
            // at the same timeout.
            defaultRetryPolicy = new DefaultRetryPolicy(retryTime, 2, 1.0f);
            requestQueue.start();
        }
    }

    public static NetworkManager newInstance(Context context){
        return new NetworkManager(context);
    }

    public void cancelAllRequests(){
        requestQueue.cancelAll(this);
    }

    public void addRequest(Request<?> request){
        if (requestQueue != null){
            requestQueue.add(request);
        }
    }

    public static void setLoggedInHeaders(String token, String userId){
        mToken = token;
        mUserId = userId;
    }

    /**
     * Compares by identity, so requests tagged by another NetworkManager instance are never
     * matched.
     */
    public boolean apply(Request<?> request){
        return request.getTag() == this;
    }

    /**
     * Gives the request the shared retry policy and this instance as its tag before enqueuing it.
     * The request is returned so the caller can keep or cancel it.
     */
    public Request<?> jsonRequest(int identifier, String url, boolean shouldCache, Response.Listener responseListener, Response.ErrorListener errorListener, Object ref, int method, JSONObject payload){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, payload, responseListener, errorListener);
        jsonObjectRequest.setRetryPolicy(defaultRetryPolicy);
        jsonObjectRequest.setIdentifier(identifier);
        jsonObjectRequest.setShouldCache(shouldCache);
        jsonObjectRequest.setTag(this);
        jsonObjectRequest.setRef(ref);
        addRequest(jsonObjectRequest);
        return jsonObjectRequest;
    }

    public Request<?> jsonStringRequest(int identifier, String url, boolean shouldCache, Response.Listener responseListener, Response.ErrorListener errorListener, Object ref, int method, HashMap<String, Object> payload){
        // StringJsonRequest iterates the payload, so a null POST payload becomes an empty map,
        // which sends no body.
        if (method == Request.Method.POST && payload == null){
            payload = new HashMap<>();
        }
        StringJsonRequest stringJsonRequest = new StringJsonRequest(method, url, payload, responseListener, errorListener);
        stringJsonRequest.setRetryPolicy(defaultRetryPolicy);
        stringJsonRequest.setIdentifier(identifier);
        stringJsonRequest.setShouldCache(shouldCache);
        stringJsonRequest.setTag(this);
        stringJsonRequest.setRef(ref);
        addRequest(stringJsonRequest);
        return stringJsonRequest;
    }

    /**
     * Acts on the shared queue's cache, so it affects the cached responses of every instance.
     */
    public static void clearCache(){
        requestQueue.getCache().flush();
        requestQueue.getCache().clear();
    }

    private String randomString(){
        char[] ar = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 16; i++){
            sb.append(ar[random.nextInt(ar.length)]);
        }
        return sb.toString();
    }
}
