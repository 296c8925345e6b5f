// Stand-in for MoPub's com.mopub.nativeads.MoPubNative: makeRequest asks the stand-in ad server
// (com.mopub.common.MoPub) and answers a StaticNativeAd drawn by the registered renderer that
// supports it; an unknown ad unit answers NETWORK_NO_FILL.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

import java.util.ArrayList;
import java.util.List;

public class MoPubNative {
    // Placeholder images of the stand-in ad server, served by the stand-in server process.
    static final String IMAGE_BASE_URL = "http://comics.example/images/";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (!MoPub.fills(adUnitId)) {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                return;
            }
            final StaticNativeAd ad = new StaticNativeAd(adUnitId);
            for (MoPubAdRenderer renderer : renderers) {
                if (renderer.supports(ad)) {
                    listener.onNativeLoad(new NativeAd(ad, renderer));
                    return;
                }
            }
            listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
