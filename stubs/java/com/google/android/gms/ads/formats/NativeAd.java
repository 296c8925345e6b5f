// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd: the base of native
// ads; a click on a registered asset view leaves the app (reported to the loader's AdListener)
// until the ad is destroyed.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;

public abstract class NativeAd {
    private final AdListener adListener;
    private boolean destroyed;

    NativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    public void destroy() {
        destroyed = true;
    }

    void performClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    public static class Image {
        private final Drawable drawable;
        private final Uri uri;

        Image(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
