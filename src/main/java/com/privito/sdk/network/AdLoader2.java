/*
 * Fetches one ad for a banner placement and turns the server's key-value params into a BannerData.
 * A loader calls load on a worker thread. load runs a GetAdRequest, which covers the handshake,
 * the body, the HTTP POST and status handling, and then parses the returned params. Other threads
 * can read the result through getBanner or set the cancellation flag, so both fields are volatile.
 * getBanner returns null until load finishes, and stays null when the response carried no usable
 * ad.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.banner.BannerData;
import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.response.GetAdResponse;

import java.io.IOException;
import java.util.Map;

public class AdLoader2 implements Loader.Loadable {

    @NonNull private final Context context;
    @NonNull private final String mediationToken;
    @NonNull private final GetAdRequest adCall;

    /**
     * Written by load on the worker thread and read by getBanner from any thread. volatile makes
     * the latest assignment visible without locking.
     */
    @Nullable private volatile BannerData banner;
    /**
     * Set by cancelLoad and read back by isLoadCanceled. Nothing else in this class reads it.
     */
    private volatile boolean canceled;

    public AdLoader2(@NonNull Context context,
                     @NonNull BannerConfig adPlaceConfig,
                     @NonNull String mediationToken, @NonNull String requestData) {

        this(context, mediationToken,
                new GetAdRequest(adPlaceConfig.getAdUnitId(), adPlaceConfig.getType(),
                        adPlaceConfig.getSize(), mediationToken, requestData));
    }

    @VisibleForTesting
    AdLoader2(@NonNull Context context,
              @NonNull String mediationToken,
              @NonNull GetAdRequest getAdCall) {

        this.context = context;
        this.mediationToken = mediationToken;
        this.adCall = getAdCall;
    }

    @Nullable
    public BannerData getBanner() {
        return banner;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException, InterruptedException {
        // execute already throws for ERROR and unrecognised statuses, so the response reaching
        // this line is OK or EMPTY. The cast relies on GetAdRequest parsing into a GetAdResponse.
        final GetAdResponse response = (GetAdResponse) adCall.execute(context);
        final AdData params = new AdData.AdDataParser(response.getParams()).build();
        // An OK response must carry a usable ad. For example, an OK response whose params lack
        // adNetworkId makes build return null, and load fails with an IOException. An EMPTY
        // response with the same params leaves banner null without an error.
        if (response.getStatus() == ResponseStatus.OK && params == null) {
            throw new IOException("Parsing exception in server response");
        }
        if (params == null) {
            banner = null;
        } else {
            banner = new BannerData(mediationToken,
                    params.adNetworkId, params.html, params.videoUrl, params.vast, params.nativeData);
        }
    }

    private static class AdData {

        @NonNull private final String adNetworkId;
        @Nullable private final String html;
        @Nullable private final String videoUrl;
        @Nullable private final String vast;
        @Nullable private final NativeAdData nativeData;

        private AdData(@NonNull String adNetworkId, @Nullable String html,
                       @Nullable String videoUrl, @Nullable String vast,
                       @Nullable NativeAdData nativeData) {

            this.adNetworkId = adNetworkId;
            this.html = html;
            this.videoUrl = videoUrl;
            this.vast = vast;
            this.nativeData = nativeData;
        }

        private static class AdDataParser {

            @Nullable private final String adNetworkId;
            @Nullable private final String html;
            @Nullable private final String videoUrl;
            @Nullable private final String vast;
            @Nullable private final NativeAdData.Builder nativeDataBuilder;

            private AdDataParser(@NonNull Map<String, String> params) {
                adNetworkId = params.get("adNetworkId");
                html = params.get("html");
                videoUrl = params.get("videoUrl");
                vast = params.get("vast");
                // The builder receives the whole params map and reads its native fields from the
                // same keys as the four strings above.
                nativeDataBuilder = new NativeAdData.Builder(params);
            }

            @Nullable
            private AdData build() {
                // && binds tighter than ||, so this reads as: adNetworkId is non-empty AND (html,
                // videoUrl and vast are all empty OR a native builder exists). An empty or missing
                // adNetworkId returns null whatever else is present.
                return !TextUtils.isEmpty(adNetworkId)
                        && (TextUtils.isEmpty(html) && TextUtils.isEmpty(videoUrl)
                        && TextUtils.isEmpty(vast) || nativeDataBuilder != null)
                        ? new AdData(adNetworkId, html, videoUrl, vast,
                        nativeDataBuilder == null ? null : nativeDataBuilder.build())
                        : null;
            }
        }
    }

}
