/*
 * Adapts the Vungle publisher SDK to the mediation adapter contract for full-screen video. The
 * constructor reads and checks the app id from the parameter map. loadAd then initializes
 * VunglePub, applies the close-button setting and registers this object as its event listener, and
 * either reports a load at once or starts a video timeout. Vungle events arrive through the
 * EventListener methods and are forwarded to the MediationListener on the activity's UI thread.
 * The isNotified flag makes a ready ad be announced once, whether it becomes playable before or
 * after loadAd. The teardown methods all unregister this listener from VunglePub.
 */
package com.privito.sdk.mediation.vungle;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Map;

public class VungleVideoMediationAdapter implements VideoMediationAdapter, EventListener {
    @NonNull
    private final VunglePub vunglePub;
    private final String vungleId;
    private boolean isNotified;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final Activity activity;
    @NonNull
    private final MediationLogger mediationLogger;
    /**
     * Passed to Vungle's global ad config in loadAd to set whether the back button can close the
     * ad immediately; the test constructor fixes it to true.
     */
    final boolean closeButtonEnabled;

    public VungleVideoMediationAdapter(@NonNull Activity activity,
                                       @NonNull Map<String, String> parameters,
                                       boolean closeButtonEnabled,
                                       @NonNull MediationListener mediationListener,
                                       @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;
        // Args checks the parameters before the Vungle instance is fetched, so a missing or empty
        // "app_id" throws InvalidConfigurationException and no adapter is built.
        Args args = new Args.Builder(parameters).build();
        this.activity = activity;
        this.mediationListener = mediationListener;
        this.vungleId = args.appId;
        this.closeButtonEnabled = closeButtonEnabled;
        this.vunglePub = VunglePub.getInstance();
    }

    /**
     * Test-only constructor that takes the id and VunglePub directly, skipping the Args check, so
     * the id is used as given.
     */
    @VisibleForTesting
    VungleVideoMediationAdapter(@NonNull Activity activity,
                                @NonNull MediationListener mediationListener,
                                @NonNull MediationLogger mediationLogger,
                                @NonNull String vungleId,
                                @NonNull VunglePub vunglePub) throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;
        this.activity = activity;
        this.mediationListener = mediationListener;
        this.vungleId = vungleId;
        this.vunglePub = vunglePub;
        this.closeButtonEnabled = true;
    }

    @UiThread
    @Override
    public void onActivityPaused() {
        vunglePub.onPause();
    }

    @UiThread
    @Override
    public void onActivityResumed() {
        vunglePub.onResume();
    }

    @UiThread
    @Override
    public void onActivityDestroyed() {
        vunglePub.removeEventListeners(this);
    }

    @UiThread
    @Override
    public void loadAd() {
        // Init, config and listener registration share one try block: an exception in any of them
        // reports ERROR and returns before the playable check, so onStartLoad is not called after
        // a failure.
        try {
            this.vunglePub.init(activity, vungleId);
            vunglePub.getGlobalAdConfig().setBackButtonImmediatelyEnabled(this.closeButtonEnabled);
            vunglePub.setEventListeners(this);
        } catch (Exception e) {
            mediationLogger.error("Vungle Banner Controller initialization error: ", e);
            mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            return;
        }
        // If an ad is already playable it is reported at once and isNotified is set, so a later
        // onAdPlayableChanged(true) does not report it a second time. Otherwise the listener is
        // told loading started with the VIDEO timeout, and the result comes later from
        // onAdPlayableChanged or onAdUnavailable.
        if (vunglePub.isAdPlayable()) {
            isNotified = true;
            mediationListener.onBannerLoaded();
            mediationLogger.info("Vungle Available");
        } else {
            mediationListener.onStartLoad(NetworkTimeout.VIDEO);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus cause) {
        // Unregisters before reporting the failure, so the adapter is already detached when the
        // listener hears of it; onAdUnavailable also comes here, with EMPTY.
        this.vunglePub.removeEventListeners(this);
        mediationListener.onFailedToLoad(cause);
    }

    @UiThread
    @Override
    public void showAd() {
        vunglePub.playAd();
    }

    @UiThread
    @Override
    public void renderAdView(@NonNull NativeAdView nativeAdView, @NonNull VisibilityChecker visibilityChecker, @NonNull ImpressionOptions impressionOptions) {
        // Vungle ads play full screen through showAd, so this adapter has no native view to render
        // into.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        vunglePub.removeEventListeners(this);
    }

    @Override
    public void clear() {
        vunglePub.removeEventListeners(this);
    }

    /**
     * Listener calls are posted to the activity's UI thread. A click is reported before the close
     * and completion after it: for example (true, true) gives clicked, close, complete, while
     * (false, false) gives only close.
     */
    @Override
    public void onAdEnd(final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediationLogger.info("Vungle AdEnd Is Clicked View: " + wasCallToActionClicked);
                if (wasCallToActionClicked) {
                    mediationListener.onBannerClicked();
                    mediationLogger.info("Vungle banner was clicked");
                }
                mediationListener.onBannerClose();
                mediationLogger.info("Vungle video was view. Is Completed View: " + wasSuccessfulView);
                if (wasSuccessfulView) {
                    mediationListener.onVideoComplete();
                }
            }
        });
    }

    @Override
    public void onAdStart() {
        mediationLogger.info("Vungle AdStart");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediationListener.onBannerShow();
            }
        });
    }

    /**
     * Progress is not forwarded; completion is taken from the wasSuccessfulView flag in onAdEnd
     * instead.
     */
    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

    }

    @Override
    public void onAdUnavailable(String reason) {
        // A Vungle report that no ad is available is treated as an empty fill rather than an
        // error.
        mediationLogger.info("Vungle is unavailable bacause: " + reason);
        interruptLoadAd(AdapterStatus.EMPTY);
    }

    @Override
    public void onAdPlayableChanged(final boolean isAdPlayable) {
        // Only the first change to playable is reported. Changes to not playable are ignored.
        // Checked on the UI thread, where loadAd sets the flag too, so only one of them reports.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isNotified && isAdPlayable) {
                    isNotified = true;
                    mediationListener.onBannerLoaded();
                    mediationLogger.info("Vungle Available");
                }
            }
        });
    }

    /**
     * Holder for the Vungle app id, built only through Builder, which rejects a missing or empty
     * value.
     */
    @VisibleForTesting
    static class Args {
        @NonNull
        private final String appId;

        private Args(@NonNull String appId) {
            this.appId = appId;
        }

        @VisibleForTesting
        static class Builder {
            @VisibleForTesting
            @NonNull
            static final String APP_ID = "app_id";
            @Nullable
            private final String appId;

            private Builder(@NonNull Map<String, String> params) {
                this.appId = params.get(APP_ID);
            }

            @NonNull
            private Args build() throws InvalidConfigurationException {
                // Both an absent key (null) and an empty string are rejected; the message shows
                // the raw value, for example "Illegal parameter value app_id=[null]".
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException(
                            String.format("Illegal parameter value %s=[%s]", APP_ID, appId));
                }
                return new Args(appId);
            }
        }
    }
}
