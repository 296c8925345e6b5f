// Stand-in for the modified Volley's com.android.volley.RequestQueue: requests run on network
// threads (answered from the cache when it holds a fresh entry) and are delivered on the main looper.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final Cache mCache;
    private final Network mNetwork;
    private final Thread[] mDispatchers;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private final PriorityBlockingQueue<Request<?>> mQueue = new PriorityBlockingQueue<>();
    private final Set<Request<?>> mCurrentRequests = new HashSet<>();
    private final AtomicInteger mSequence = new AtomicInteger();

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        mCache = cache;
        mNetwork = network;
        mDispatchers = new Thread[threadPoolSize];
    }

    /**
     * Volley's start first stops any running dispatchers, then starts one cache dispatcher and
     * threadPoolSize network dispatchers; this stub only fills empty slots with network threads,
     * and each of those threads reads the cache itself.
     */
    public void start() {
        for (int i = 0; i < mDispatchers.length; i++) {
            if (mDispatchers[i] == null) {
                mDispatchers[i] = new Thread(this::dispatch, "Volley-network-" + i);
                mDispatchers[i].setDaemon(true);
                mDispatchers[i].start();
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        request.setRequestQueue(this, mSequence.incrementAndGet());
        mQueue.add(request);
        return request;
    }

    /** Cancels every pending request the filter accepts; none of them delivers anything. */
    public void cancelAll(RequestFilter filter) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public Cache getCache() {
        return mCache;
    }

    void finish(Request<?> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.remove(request);
        }
    }

    private void dispatch() {
        while (true) {
            Request<?> request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            process(request);
        }
    }

    private <T> void process(final Request<T> request) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        Response<T> response;
        try {
            Cache.Entry entry = request.shouldCache() ? mCache.get(request.getCacheKey()) : null;
            // Volley serves an entry that only needs a refresh and then refreshes it, and it
            // revalidates an expired entry with conditional headers; this stub serves only
            // unexpired entries and otherwise makes a plain network request.
            if (entry != null && !entry.isExpired()) {
                response = request.parseNetworkResponse(new NetworkResponse(200, entry.data, entry.responseHeaders));
            } else {
                response = request.parseNetworkResponse(mNetwork.performRequest(request));
                if (response.isSuccess() && request.shouldCache() && response.cacheEntry != null) {
                    mCache.put(request.getCacheKey(), response.cacheEntry);
                }
            }
        } catch (VolleyError error) {
            response = Response.error(error);
        } catch (Exception e) {
            VolleyLog.e(e, "Unhandled exception for %s", request.getUrl());
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    if (result.isSuccess()) {
                        request.deliverResponse(result.result);
                    } else {
                        request.deliverError(result.error);
                    }
                }
                request.finish();
            }
        });
    }
}
