package com.ralrotix.networklib;

import android.content.Context;

import com.android.volley.cache.plus.ImageLoader;

/**
 * Holds the app's one ImageLoader. Images go through NetworkManager's request queue (and its disk
 * cache); decoded bitmaps are kept in memory up to an eighth of the heap.
 */
public class ImageRequestManager{
    private static ImageRequestManager sInstance;
    private final ImageLoader mImageLoader;

    private ImageRequestManager(Context context){
        // Builds the shared queue if no NetworkManager did yet.
        NetworkManager.newInstance(context);
        int cacheBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        mImageLoader = new ImageLoader(NetworkManager.requestQueue, context.getResources(), cacheBytes);
    }

    public static synchronized ImageRequestManager getInstance(Context context){
        if (sInstance == null){
            Context appContext = context.getApplicationContext();
            sInstance = new ImageRequestManager(appContext != null ? appContext : context);
        }
        return sInstance;
    }

    public ImageLoader getImageLoader(){
        return mImageLoader;
    }
}
