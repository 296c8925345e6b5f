/*
 * Each load starts its own thread, which copies the ad data with every URL-only image replaced by
 * one holding a downloaded BitmapDrawable, then posts the outcome to the main looper. The icon,
 * the cover image and the ad-choice icon download one after another in that order. The first
 * IOException stops the rest and becomes the reported failure. A volatile generation counter
 * shared by the threads lets cancel or a newer load silence an older load's callback, though that
 * load's downloads still run to the end.
 */
package com.privito.sdk.mediation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the images of a native ad that have a URL but no drawable (icon, cover, ad-choice icon)
 * on a background thread, then calls back on the main thread with the completed ad data, or with
 * the first failure.
 */
public class NativeAdResourceLoader {

    static final int TIMEOUT_MILLIS = 15 * 1000;

    public interface Listener {
        void onAllResourceLoaded(@NonNull NativeAdData.AdData adData);

        void onFailedToLoad(@NonNull IOException e);
    }

    @NonNull
    private final Context context;
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Bumped by cancel and by each load, so only the latest load may call back. */
    private volatile int generation;

    public NativeAdResourceLoader(@NonNull Context context) {
        // Only the application context is kept, so a running download holds no activity. It
        // supplies the resources for each BitmapDrawable.
        this.context = context.getApplicationContext();
    }

    public void load(@NonNull final NativeAdData.AdData adData, @NonNull final Listener listener) {
        // The first load takes generation 1. A second load or a cancel moves the counter to 2, so
        // load 1's posted callback sees 1 != 2 and returns.
        final int loadGeneration = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeAdData.AdData result = null;
                IOException error = null;
                try {
                    result = loadImages(adData);
                } catch (IOException e) {
                    error = e;
                }
                final NativeAdData.AdData loaded = result;
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compared on the main thread at delivery time, so a cancel made after the
                        // download ends but before this runs still suppresses the callback.
                        if (loadGeneration != generation) {
                            return;
                        }
                        if (failure != null) {
                            listener.onFailedToLoad(failure);
                        } else {
                            listener.onAllResourceLoaded(loaded);
                        }
                    }
                });
            }
        }, "AdSdk_NativeResources").start();
    }

    public void cancel() {
        generation++;
    }

    @NonNull
    private NativeAdData.AdData loadImages(@NonNull NativeAdData.AdData data) throws IOException {
        final NativeAdData.AdData.AdChoice adChoice = data.getAdChoice();
        // Java evaluates the arguments left to right, which sets the download order. The given
        // AdData is left unchanged, and its text, rating and click URL are reused.
        return new NativeAdData.AdData(data.getTitle(), data.getText(), data.getCallToAction(),
                loadImage(data.getIcon()), loadImage(data.getImage()), data.getStarRating(),
                adChoice == null ? null : new NativeAdData.AdData.AdChoice(loadImage(adChoice.icon), adChoice.clickUrl));
    }

    @Nullable
    private NativeAdData.AdData.Image loadImage(@Nullable NativeAdData.AdData.Image image) throws IOException {
        // A null image, one that already has a drawable, or one without a URL is returned as is
        // and costs no request.
        if (image == null || image.drawable != null || TextUtils.isEmpty(image.url)) {
            return image;
        }
        return new NativeAdData.AdData.Image(image.url, download(image.url));
    }

    @NonNull
    private Drawable download(@NonNull String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            final int status = connection.getResponseCode();
            // Any code but 200, such as 404, fails the whole load.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Image " + url + " answered " + status);
            }
            final InputStream in = connection.getInputStream();
            try {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and that is turned into a
                // failure too.
                if (bitmap == null) {
                    throw new IOException("Image " + url + " could not be decoded");
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
