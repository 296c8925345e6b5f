// Stand-in for the modified Volley's com.android.volley.cache.plus.ImageLoader: images fetched
// through the request queue, decoded to fit the asked size (0 = as is) and kept in memory by url
// and size. Use it from the main thread.
package com.android.volley.cache.plus;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageLoader {

    public interface ImageListener extends Response.ErrorListener {
        /** Called at once from get (with no bitmap unless cached), then with the loaded image. */
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    private final RequestQueue mRequestQueue;
    private final Resources mResources;
    private final LruCache<String, BitmapDrawable> mCache;
    // Requests on their way, by cache key; a second get for the same key joins the first.
    private final HashMap<String, List<ImageContainer>> mInFlight = new HashMap<>();
    private final HashMap<String, Request<?>> mInFlightRequests = new HashMap<>();

    public ImageLoader(RequestQueue requestQueue, Resources resources, int maxCacheBytes) {
        mRequestQueue = requestQueue;
        mResources = resources;
        mCache = new LruCache<String, BitmapDrawable>(maxCacheBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount());
            }
        };
    }

    public boolean isCached(String url, int maxWidth, int maxHeight) {
        return mCache.get(cacheKey(url, maxWidth, maxHeight)) != null;
    }

    /**
     * Unlike Volley's ImageLoader, which throws IllegalStateException when get is called off the
     * main thread, this stub makes no thread check.
     */
    public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight) {
        final String key = cacheKey(url, maxWidth, maxHeight);
        BitmapDrawable cached = mCache.get(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, url, key, listener);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, url, key, listener);
        listener.onResponse(container, true);
        List<ImageContainer> waiting = mInFlight.get(key);
        if (waiting == null) {
            waiting = new ArrayList<>();
            mInFlight.put(key, waiting);
            Request<Bitmap> request = new ImageRequest(url, maxWidth, maxHeight, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap, Request request) {
                    onImageLoaded(key, bitmap);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onImageError(key, error);
                }
            });
            mInFlightRequests.put(key, request);
            mRequestQueue.add(request);
        }
        waiting.add(container);
        return container;
    }

    /**
     * Volley batches finished images and delivers them together after a short delay (100 ms by
     * default); this stub puts the image in the memory cache and calls every waiting listener at
     * once.
     */
    private void onImageLoaded(String key, Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
        mCache.put(key, drawable);
        mInFlightRequests.remove(key);
        List<ImageContainer> waiting = mInFlight.remove(key);
        if (waiting != null) {
            for (ImageContainer container : waiting) {
                container.mBitmap = drawable;
                container.mListener.onResponse(container, false);
            }
        }
    }

    private void onImageError(String key, VolleyError error) {
        mInFlightRequests.remove(key);
        List<ImageContainer> waiting = mInFlight.remove(key);
        if (waiting != null) {
            for (ImageContainer container : waiting) {
                container.mListener.onErrorResponse(error);
            }
        }
    }

    private static String cacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }

    public class ImageContainer {
        private BitmapDrawable mBitmap;
        private final String mRequestUrl;
        private final String mCacheKey;
        private final ImageListener mListener;

        ImageContainer(BitmapDrawable bitmap, String requestUrl, String cacheKey, ImageListener listener) {
            mBitmap = bitmap;
            mRequestUrl = requestUrl;
            mCacheKey = cacheKey;
            mListener = listener;
        }

        public BitmapDrawable getBitmap() {
            return mBitmap;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        /** Stops waiting for the image; the request is cancelled when nobody else waits for it. */
        public void cancelRequest() {
            List<ImageContainer> waiting = mInFlight.get(mCacheKey);
            if (waiting != null && waiting.remove(this) && waiting.isEmpty()) {
                mInFlight.remove(mCacheKey);
                mInFlightRequests.remove(mCacheKey).cancel();
            }
        }
    }

    /** Fetches an image and decodes it to fit maxWidth x maxHeight, never enlarging it. */
    private static class ImageRequest extends Request<Bitmap> {
        private final Response.Listener<Bitmap> mListener;
        private final int mMaxWidth;
        private final int mMaxHeight;

        ImageRequest(String url, int maxWidth, int maxHeight, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, Priority.LOW, errorListener, new DefaultRetryPolicy(1000, 2, 2f));
            mListener = listener;
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            try {
                Bitmap bitmap = decode(response.data);
                if (bitmap == null) {
                    return Response.error(new ParseError(new IOException("Undecodable image from " + getUrl())));
                }
                return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
            } catch (OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }

        /**
         * Volley's ImageRequest decodes one image at a time under a shared static lock to limit
         * memory use; this stub decodes on each network thread with no lock.
         */
        private Bitmap decode(byte[] data) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (mMaxWidth == 0 && mMaxHeight == 0) {
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width <= 0 || height <= 0) {
                return null;
            }
            double scale = 1;
            if (mMaxWidth > 0 && width > mMaxWidth) {
                scale = (double) mMaxWidth / width;
            }
            if (mMaxHeight > 0 && height > mMaxHeight) {
                scale = Math.min(scale, (double) mMaxHeight / height);
            }
            int targetWidth = Math.max(1, (int) (width * scale));
            int targetHeight = Math.max(1, (int) (height * scale));
            // Decode at the largest power-of-two reduction that stays above the target.
            int sampleSize = 1;
            while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (decoded != null && (decoded.getWidth() > targetWidth || decoded.getHeight() > targetHeight)) {
                Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
                if (scaled != decoded) {
                    decoded.recycle();
                }
                return scaled;
            }
            return decoded;
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            mListener.onResponse(response, this);
        }
    }
}
