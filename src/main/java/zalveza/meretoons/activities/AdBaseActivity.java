/*
 * Runs Privito ads for the activities that extend it. onCreate loads the stored BaseAdConfig, then
 * requests an interstitial for MainActivity or ViewComicActivity. For ViewComicActivity only, it
 * also requests a video ad and starts a repeating timer that shows it. Each lifecycle callback is
 * forwarded to every ad object held here, so subclasses must create ads through these methods for
 * them to be resumed, paused and destroyed. Subclasses call showBottomBannerAd, showAdInComic and
 * addPrivitoNativeAd once their views exist. Interstitial and video ads request themselves again
 * after failing or closing, replacing the field that the show methods read.
 */
package zalveza.meretoons.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privito.sdk.banner.InterstitialAd;
import com.privito.sdk.banner.NativeAd;
import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.banner.StandardAd;
import com.privito.sdk.banner.VideoAd;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.BannerSize;
import com.privito.sdk.mediation.ResponseStatus;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zalveza.meretoons.R;
import zalveza.meretoons.utils.EasyPref;

/**
 * Base for ad-showing screens. Owns every Privito ad object its subclass uses, forwards resume,
 * pause and destroy to each, and chooses in onCreate which ads to request by checking whether it
 * is MainActivity or ViewComicActivity.
 */
public class AdBaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseAd";

    /**
     * The field initializer captures whatever instance exists before onCreate loads the stored
     * config, which is why onCreate reads it again after load.
     */
    private BaseAdConfig mBaseAdConfig = BaseAdConfig.getInstance();

    // Instance of Privito classes
    private StandardAd mStandardAdBanner;
    private InterstitialAd mInterstitialAd;
    private VideoAd mVideoAd;
    /**
     * Holds every NativeAd created by addPrivitoNativeAd so the lifecycle callbacks can reach ads
     * that live inside list item views; entries are never removed.
     */
    private List<NativeAd> nativeAdList = new ArrayList<>();

    // Other variables
    private Timer mVideoAdTimer;
    /**
     * Created only for ViewComicActivity; being non-null is what makes onSaveInstanceState and
     * onRestoreInstanceState persist its slot map.
     */
    private InterleaveInterstitial mInterleaveInterstitial;
    /**
     * Set in onPause and cleared at the end of onResume; the video timer checks it so no video ad
     * is shown while the screen is not in front.
     */
    private boolean isPaused;
    /**
     * totalRead counts pages newly reached in showAdInComic, and maxRead is the highest position
     * seen so far, so scrolling back never counts a page twice.
     */
    private int totalRead;
    private int maxRead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        // load replaces the shared instance only when a non-empty stored JSON string parses;
        // reading getInstance afterwards picks up that replacement.
        BaseAdConfig.load();
        mBaseAdConfig = BaseAdConfig.getInstance();

        if (this instanceof MainActivity || this instanceof ViewComicActivity) {
            requestNewInterstitialAd(); // Request Privito's Interstitial
        }

        if (this instanceof ViewComicActivity) {
            requestVideoAd(); // Request Privito's Video Ad
            mInterleaveInterstitial = new InterleaveInterstitial();
            // A zero or negative interval means initVideoAdTimer schedules nothing, so the video
            // ad is then shown only through showAdInComic.
            initVideoAdTimer(mBaseAdConfig.intervalVideoAdSeconds); // Start time interval to show Video Ad
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Native Ads
        for (NativeAd nativeAd : nativeAdList) {
            if (nativeAd != null) {
                nativeAd.onActivityResumed();
            }
        }

        // Banner
        if (mStandardAdBanner != null) {
            mStandardAdBanner.onActivityResumed();
        }

        // Video Ad
        if (mVideoAd != null) {
            mVideoAd.onActivityResumed();
        }

        // Interstitial
        if (mInterstitialAd != null) {
            mInterstitialAd.onActivityResumed();
        }

        isPaused = false;
    }

    @Override
    protected void onPause() {
        // A timer tick that reaches the UI thread after this point sees the flag and skips
        // showVideoAd.
        isPaused = true;
        super.onPause();
        // Native Ads
        for (NativeAd nativeAd : nativeAdList) {
            if (nativeAd != null) {
                nativeAd.onActivityPaused();
            }
        }

        // Banner
        if (mStandardAdBanner != null) {
            mStandardAdBanner.onActivityPaused();
        }

        // Video Ad
        if (mVideoAd != null) {
            mVideoAd.onActivityPaused();
        }

        // Interstitial
        if (mInterstitialAd != null) {
            mInterstitialAd.onActivityPaused();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only ViewComicActivity starts the timer; cancelling it stops further ticks from posting
        // showVideoAd to a destroyed activity.
        if (this instanceof ViewComicActivity) {
            if (mVideoAdTimer != null) mVideoAdTimer.cancel();
        }

        // Native Ads
        for (NativeAd nativeAd : nativeAdList) {
            if (nativeAd != null) {
                nativeAd.onActivityDestroyed();
            }
        }

        // Banner
        if (mStandardAdBanner != null) {
            mStandardAdBanner.onActivityDestroyed();
        }

        // Video Ad
        if (mVideoAd != null) {
            mVideoAd.onActivityDestroyed();
        }

        // Interstitial
        if (mInterstitialAd != null) {
            mInterstitialAd.onActivityDestroyed();
        }
    }

    /**
     * Runs only for ViewComicActivity with a positive interval. The seconds are turned into
     * milliseconds and used as both initial delay and period: 180 seconds gives a first tick at
     * 180000 ms and another every 180000 ms after. java.util.Timer runs its task on its own
     * thread, so the show call is posted to the UI thread.
     */
    private void initVideoAdTimer(int intervalVideoAdSeconds) {
        if (this instanceof ViewComicActivity && intervalVideoAdSeconds > 0) {
            intervalVideoAdSeconds = intervalVideoAdSeconds * 1000;
            Log.d(TAG, "initVideoAdTimer() called with: intervalVideoAdSeconds = [" + intervalVideoAdSeconds + "]");
            mVideoAdTimer = new Timer("VideoAdTimer");
            mVideoAdTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "run: VideoAdTimer...");
                    AdBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPaused) showVideoAd();
                        }
                    });
                }
            }, intervalVideoAdSeconds, intervalVideoAdSeconds);
        }
    }
    // ************************************ //
    //        Video - Ad
    // ************************************ //

    public boolean isVideoAdReady() {
        // False when no video ad has been created, for example when video ads are disabled in the
        // config.
        boolean isReady = false;
        if (mVideoAd != null) {
            isReady = mVideoAd.isReady();
        }
        Log.d(TAG, "isVideoAdReady() returned: " + isReady);
        return isReady;
    }

    public void showVideoAd() {
        // Does nothing unless the current video ad reports ready, so callers may call it at any
        // time.
        if (isVideoAdReady()) {
            mVideoAd.showAd();
            Log.i(TAG, "showVideoAd: ");
        }
    }

    /**
     * Builds the VideoAd only when enabled. The callback below calls this method again on failure
     * or close, so each new request replaces mVideoAd with a fresh object that the ready check and
     * lifecycle forwarding then use. With video ads disabled, mVideoAd stays null and every video
     * call becomes a no-op.
     */
    public void requestVideoAd() {
        if (mBaseAdConfig.isVideoAdEnabled) {
            Log.i(TAG, "requestVideoAd: ");
            mVideoAd = new VideoAd(this,
                    getString(R.string.privito_adunit_id_video),
                    true,
                    new PrivitoAdEventCallback(PrivitoAdEventCallback.Type.VideoAd) {
                        @Override
                        public void onAdFailed(ResponseStatus responseStatus) {
                            super.onAdFailed(responseStatus);
                            requestVideoAd();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            requestVideoAd();
                        }
                    });
        }
    }

    // ************************************ //
    //        Interstitial Ad
    // ************************************ //

    // Interstitial
    public void requestNewInterstitialAd() {
        // Builds and at once loads a new interstitial. On failure, or after the user closes it,
        // the callback calls this method again, so mInterstitialAd is replaced by a fresh, loading
        // ad for the next show.
        if (mBaseAdConfig.isInterstitialEnabled) {
            Log.i(TAG, "requestNewInterstitial: ");
            mInterstitialAd = new InterstitialAd(this,
                    getString(R.string.privito_adunit_id_interstitial),
                    new PrivitoAdEventCallback(PrivitoAdEventCallback.Type.Interstitial) {
                        @Override
                        public void onAdFailed(ResponseStatus responseStatus) {
                            super.onAdFailed(responseStatus);
                            requestNewInterstitialAd();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            requestNewInterstitialAd();
                        }
                    });
            mInterstitialAd.loadAd();
        }
    }

    /**
     * A no-op until the current interstitial reports ready.
     */
    public void showInterstitialAd() {
        if (isInterstitialAdReady()) {
            mInterstitialAd.showAd();
            Log.d(TAG, "showInterstitialAd() called");
        }
    }

    public boolean isInterstitialAdReady() {
        boolean isReady = false;
        if (mInterstitialAd != null) {
            isReady = mInterstitialAd.isReady();
        }
        Log.d(TAG, "isInterstitialAdReady() returned: " + isReady);
        return isReady;
    }

    // ************************************ //
    //        Banner Ad
    // ************************************ //

    public void showBottomBannerAd() {
        // Needs the subclass layout to contain ad_banner_container; without it nothing happens.
        // Both the general banner flag and the bottom-banner flag must be true, otherwise the
        // container is hidden with GONE so it takes no space.
        ViewGroup adView = (ViewGroup) findViewById(R.id.ad_banner_container);
        if (adView != null) {
            if (mBaseAdConfig != null && mBaseAdConfig.isBannerEnabled && mBaseAdConfig.isBottomBannerEnabled) {
                adView.setVisibility(View.VISIBLE);
                mStandardAdBanner = new StandardAd(this,
                        adView,
                        getString(R.string.privito_adunit_id_banner),
                        BannerSize.BANNER_SIZE_320x50,
                        new PrivitoAdEventCallback(PrivitoAdEventCallback.Type.Banner));
                mStandardAdBanner.loadAd();
                Log.d(TAG, "showBottomBannerAd() called");
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    // ************************************ //
    //        Interleave Interstitial
    // ************************************ //

    public void setupInterleave(int totalPage) {
        // Resets maxRead so that the next showAdInComic call with any position above zero counts
        // as a new page; totalRead keeps its value.
        maxRead = 0;
    }

    /**
     * Ads are placed only when both positions are positive. A position counts once, when it
     * exceeds every earlier one; each such page raises totalRead, and the video rule is checked
     * before the interstitial rule. Example with video 30 and interstitial 10: the 10th and 20th
     * new pages show an interstitial, while the 30th tries the video ad and falls back to an
     * interstitial if the video is not ready.
     */
    public void showAdInComic(int position) {
        if (mBaseAdConfig.positionVideoAd > 0 &&
                mBaseAdConfig.positionInterstitialAd > 0) {
            // Check maxRead So that ad will be shown once on a single page.
            if (position > maxRead) {
                maxRead = position;
                totalRead++;

            if ((totalRead % mBaseAdConfig.positionVideoAd) == 0) {
                if (isVideoAdReady()) {
                    showVideoAd();
                } else {
                    showInterstitialAd();
                }
            } else if ((totalRead % mBaseAdConfig.positionInterstitialAd) == 0) {
                showInterstitialAd();
            }
            }
        }
    }

    /**
     * Plans ad slots by page position: keys are positions and values say which ad type goes there.
     */
    private class InterleaveInterstitial {
        // Constants to hold different ad types
        public static final int AD_INTERSTITIAL = 1;
        public static final int AD_VIDEO = 2;

        // Map to hold the ad types
        private HashMap<Integer, Integer> interstitialHashMap = new HashMap<>();

        // Check if the map is not null and contains a value at the given position
        public boolean canShowInterstitial(int position) {
            boolean canShow = false;
            if (interstitialHashMap != null) {
                canShow = interstitialHashMap.containsKey(position);
            }
            Log.d(TAG, "canShowInterstitial() called with: position = [" + position + "]");
            Log.d(TAG, "canShowInterstitial() returned: " + canShow);
            return canShow;
        }

        /**
         * Fills the map only while it is empty, so a map restored in onRestoreInstanceState or
         * filled earlier is kept. Interstitial slots are put first and video slots second, so a
         * shared position ends as video. With total 35, interstitial 10 and video 30, positions 10
         * and 20 become interstitial and 30 becomes video; a position equal to total is excluded.
         */
        public void setupInterstitial(int total) {
            Log.d(TAG, "setupInterstitial() called with: total = [" + total + "]");
            if (mInterleaveInterstitial.interstitialHashMap.size() <= 0) {
                Log.i(TAG, "setupInterstitial: Already completed.");

                // Put Interstitial into Position defined.
                if (mBaseAdConfig.positionInterstitialAd > 0) {
                    for (int i = mBaseAdConfig.positionInterstitialAd; i < total; i = i + mBaseAdConfig.positionInterstitialAd) {
                        interstitialHashMap.put(i, AD_INTERSTITIAL);
                    }
                } else {
                    Log.i(TAG, "setupInterstitial: skipped all interstitial ad.");
                }

                // Put Video Ad into Position defined.
                if (mBaseAdConfig.positionVideoAd > 0) {
                    for (int i = mBaseAdConfig.positionVideoAd; i < total; i = i + mBaseAdConfig.positionVideoAd) {
                        interstitialHashMap.put(i, AD_VIDEO);
                    }
                } else {
                    Log.i(TAG, "setupInterstitial: skipped all video ad.");
                }
            }
        }

        /**
         * A slot is removed only when an ad is actually shown, so an ad that is not ready leaves
         * the slot for a later call; a video slot falls back to an interstitial when the video is
         * not ready.
         */
        public void showInterstitialInterleave(int position) {
            Log.d(TAG, "showInterstitialInterleave() called with: position = [" + position + "]");
            Integer adType = interstitialHashMap.get(position);
            if (adType == AD_INTERSTITIAL) {
                if (isInterstitialAdReady()) {
                    interstitialHashMap.remove(position);
                    showInterstitialAd();
                }
            } else if (adType == AD_VIDEO) {
                if (isVideoAdReady()) {
                    interstitialHashMap.remove(position);
                    showVideoAd();
                } else if (isInterstitialAdReady()) {
                    interstitialHashMap.remove(position);
                    showInterstitialAd();
                }
            }
        }
    }

    // ************************************ //
    //        Custom Helpers
    // ************************************ //

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the slot map with Java serialization to a file named map in the app-private data
        // directory rather than into the Bundle; this happens only when the interleave helper
        // exists, that is for ViewComicActivity.
        super.onSaveInstanceState(outState);
        if (mInterleaveInterstitial != null) {
            try {
                File file = new File(getDir("data", MODE_PRIVATE), "map");
                ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file));
                outputStream.writeObject(mInterleaveInterstitial.interstitialHashMap);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the map back from that file and then deletes the file. If the file is missing or
        // unreadable, the exception is printed and the current map is kept.
        super.onRestoreInstanceState(savedInstanceState);
        if (mInterleaveInterstitial != null) {
            try {
                File file = new File(getDir("data", MODE_PRIVATE), "map");
                ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file));
                mInterleaveInterstitial.interstitialHashMap = (HashMap<Integer, Integer>) inputStream.readObject();
                inputStream.close();
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * itemView must be a ViewGroup, since it is cast to one and used as the ad container. The
     * NativeAd is stored as a tag on the view, so a reused list view that already carries one is
     * only resumed and shown, and no new request is made.
     */
    public void addPrivitoNativeAd(final View itemView, final NativeAdView.Builder builder) {
        if (BaseAdConfig.getInstance().isNativeAdEnabled) {
            // Getting saved Ad and initialize it for gridview item.
            Object nativeAdObject = itemView.getTag(R.id.PrivitoNativeAd);
            final ViewGroup adContainerView = (ViewGroup) itemView;
            if (nativeAdObject instanceof NativeAd) {
                Log.d("PrivitoNativeAd", "Already Added.");
                final NativeAd nativeAd = (NativeAd) nativeAdObject;
                nativeAd.onActivityResumed();
                adContainerView.setVisibility(View.VISIBLE);
            } else {
                Log.d("PrivitoNativeAd", "Adding...");
                // Create native ad object.
                final NativeAd nativeAd = new NativeAd.Builder().
                        setAdUnitId(getString(R.string.privito_adunit_id_native))
                        .setAdViewBuilder(builder)
                        .setAdViewAttributes(
                                new NativeAdView.Attributes()
                                        .setTitle(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.Title>() {
                                            @NonNull
                                            @Override
                                            public NativeAdView.Attributes.Title set(@NonNull NativeAdView.Attributes.Title builder) {
                                                return (NativeAdView.Attributes.Title) builder.setTextColor(Color.RED);
                                            }
                                        }).setStarRating(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.StarRating>() {
                                    @NonNull
                                    @Override
                                    public NativeAdView.Attributes.StarRating set(@NonNull NativeAdView.Attributes.StarRating builder) {
                                        return builder.setStarRatingStyle(NativeAdView.Attributes.StarRating.Style.MEDIUM);
                                    }
                                }).setAdAttribution(new NativeAdView.Attributes.Setter<NativeAdView.Attributes.AdAttribution>() {
                                    @NonNull
                                    @Override
                                    public NativeAdView.Attributes.AdAttribution set(@NonNull NativeAdView.Attributes.AdAttribution adAttribution) {
                                        return adAttribution.setDefaultText(R.string.ad_attribution_text);
                                    }
                                }))
                        .setCallback(new PrivitoAdEventCallback(PrivitoAdEventCallback.Type.NativeAd) {
                            // Looks the ad up from the view tag when the callback fires, then
                            // replaces the container's children with the rendered ad view.
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Placed ad view to item view and display it.
                                ViewGroup adContainerView = (ViewGroup) itemView;
                                Object nativeAdObject = itemView.getTag(R.id.PrivitoNativeAd);
                                if (nativeAdObject instanceof NativeAd) {
                                    NativeAd nativeAd = (NativeAd) nativeAdObject;
                                    nativeAd.onActivityResumed();
                                    adContainerView.removeAllViews();
                                    adContainerView.addView(nativeAd.renderAdView());
                                    adContainerView.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAdFailed(ResponseStatus responseStatus) {
                                // Retries by calling loadAd again on whichever ad is tagged on the
                                // view.
                                super.onAdFailed(responseStatus);
                                Object nativeAdObject = itemView.getTag(R.id.PrivitoNativeAd);
                                if (nativeAdObject instanceof NativeAd) {
                                    Log.d("PrivitoNativeAd", "Already Added.");
                                    NativeAd nativeAd = (NativeAd) nativeAdObject;
                                    nativeAd.loadAd();
                                }
                            }
                        })
                        .build(this);
                nativeAd.loadAd();
                // The callbacks above find the ad only through this tag, which is set right after
                // loadAd is called.
                itemView.setTag(R.id.PrivitoNativeAd, nativeAd);
                // Registered so that onResume, onPause and onDestroy reach this ad too.
                nativeAdList.add(nativeAd);
            }
        }
    }
    // ******************* //
    //    Configurations
    // ******************* //

    public static class BaseAdConfig {
        public static final String KEY = "BaseAdConfig_Privito";
        /**
         * The single shared configuration, parsed by Gson from the stored JSON. Its defaults, with
         * every flag false and every number -1, keep all ad types off until a config is loaded.
         */
        private static BaseAdConfig sBaseAdConfig = new BaseAdConfig();
        // Banner enabled
        public boolean isBannerEnabled = false;
        // Interstitial enabled
        public boolean isInterstitialEnabled = false;
        // Video Ad enabled
        public boolean isVideoAdEnabled = false;
        // Native Ad enabled
        public boolean isNativeAdEnabled = false;
        // Number of pages skipped to show native ad in each list
        public int positionNativeAd = -1;
        // Number of pages skipped to show interstitial
        public int positionInterstitialAd = -1;
        // Number of pages skipped to show video ad
        public int positionVideoAd = -1;
        // Store time interval in seconds. (time after which video ad should get shown)
        public int intervalVideoAdSeconds = -1;
        // Bottom banner enabled
        public boolean isBottomBannerEnabled = false;
        // To show interstitial when user wants to exit App.
        public boolean isExitInterstitialEnabled = false;

        /**
         * Stores the raw JSON string only; the shared instance does not change until load is
         * called.
         */
        public static void save(String configString) {
            EasyPref.BaseAdConfig.put(configString);
        }

        public static void load() {
            load(EasyPref.BaseAdConfig.getString());
        }

        /**
         * An empty string, or one that Gson parses to null, leaves the previous instance in place;
         * JSON keys map onto the public fields by name.
         */
        public static void load(String configString) {
            if (!TextUtils.isEmpty(configString)) {
                BaseAdConfig config = new Gson().fromJson(configString, BaseAdConfig.class);
                if (config != null) {
                    sBaseAdConfig = config;
                }
            }
        }

        public static BaseAdConfig getInstance() {
            return sBaseAdConfig;
        }

        /**
         * Changes the shared instance itself, so every later getInstance call sees these values:
         * all ad types on, interstitial every 10 pages, video every 30, native every 3 and a 180
         * second video interval.
         */
        public static BaseAdConfig getTestInstance() {
            sBaseAdConfig.isBannerEnabled = true;
            sBaseAdConfig.isInterstitialEnabled = true;
            sBaseAdConfig.isVideoAdEnabled = true;
            sBaseAdConfig.isNativeAdEnabled = true;
            sBaseAdConfig.isBottomBannerEnabled = true;
            sBaseAdConfig.isExitInterstitialEnabled = true;
            sBaseAdConfig.positionNativeAd = 3;
            sBaseAdConfig.positionInterstitialAd = 10;
            sBaseAdConfig.positionVideoAd = 30;
            sBaseAdConfig.intervalVideoAdSeconds = 180;
            Log.d(TAG, "getTestInstance() returned: \n" + new Gson().toJson(sBaseAdConfig));
            return sBaseAdConfig;
        }
    }

    /**
     * Logging base for the ad callbacks in this file; the anonymous subclasses override
     * onAdFailed, onAdClosed or onAdLoaded and call super first so the log line is kept.
     */
    public static class PrivitoAdEventCallback implements AdEventCallback {
        /**
         * A per-object tag that hides the outer TAG inside this class, so each callback logs under
         * its own ad type.
         */
        protected String TAG = "BaseAd";

        public enum Type {
            Banner, Interstitial, NativeAd, VideoAd
        }

        public PrivitoAdEventCallback(Type type) {
            // Appends to the base tag; for example, Type.VideoAd gives "BaseAdPrivitoVideoAd".
            TAG += "Privito" + type.name();
        }

        @Override
        public void onAdLoaded() {
            Log.d(TAG, "onAdLoaded() called");
        }

        @Override
        public void onAdFailed(ResponseStatus responseStatus) {
            Log.d(TAG, "onAdFailed() called with: responseStatus = [" + responseStatus + "]");
        }

        @Override
        public void onAdOpened() {
            Log.d(TAG, "onAdOpened() called");
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "onAdClicked() called");
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "onAdClosed() called");
        }

        @Override
        public void onAdCompleted() {
            Log.d(TAG, "onAdCompleted() called");
        }
    }
}
