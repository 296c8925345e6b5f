// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdLoader: loads a native content ad for
// an ad unit the stand-in ad server knows (AdRequest's known ad units), a placeholder with
// solid-colour images; any other ad unit fails with the server's error code.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final AdListener adListener;
    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        adListener = builder.adListener;
        contentAdListener = builder.contentAdListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        // A loader that asks for no ad format is an invalid request.
        final int answer = contentAdListener == null ? AdRequest.ERROR_CODE_INVALID_REQUEST : AdRequest.answerFor(adUnitId);
        handler.post(() -> {
            loading = false;
            if (answer < 0) {
                contentAdListener.onContentAdLoaded(new NativeContentAd(adUnitId, adListener));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(answer);
            }
        });
    }

    public static final class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
