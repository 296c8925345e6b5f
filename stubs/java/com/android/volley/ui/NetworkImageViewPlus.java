// Stand-in for the modified Volley's com.android.volley.ui.NetworkImageViewPlus: an ImageView that
// shows the image at a url through an ImageLoader (full size, the key UpgradeLoader preloads with),
// and a default image while it loads.
package com.android.volley.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.cache.plus.ImageLoader;
import com.android.volley.error.VolleyError;

public class NetworkImageViewPlus extends ImageView {
    private int mDefaultImageId;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageViewPlus(Context context) {
        super(context);
    }

    public NetworkImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A resource shown while loading or on failure; 0 or -1 shows nothing. */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mImageContainer != null) {
            if (imageLoader == mImageLoader && TextUtils.equals(url, mImageContainer.getRequestUrl())) {
                return;
            }
            // A reused view (list row) drops the image it waited for before.
            mImageContainer.cancelRequest();
            mImageContainer = null;
        }
        mImageLoader = imageLoader;
        setDefaultImageOrNull();
        if (TextUtils.isEmpty(url) || imageLoader == null) {
            return;
        }
        mImageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    // Own drawable per view: the cached one is shared between views.
                    setImageBitmap(response.getBitmap().getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                setDefaultImageOrNull();
            }
        }, 0, 0);
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId > 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageDrawable(null);
        }
    }
}
