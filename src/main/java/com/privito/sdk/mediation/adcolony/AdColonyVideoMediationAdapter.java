/*
 * Plays AdColony interstitial or reward videos for one zone and reports each stage to the
 * mediation listener. The constructor configures AdColony's static SDK and registers this object
 * as availability and reward listener. loadAd then either reports a result from the zone status or
 * waits for an availability callback. The needNotify flag lets only the first availability result
 * after loadAd through; interruptLoadAd, ad start and that callback clear it. Listeners live in
 * AdColony's static lists, so they are removed on destroy, invalidate, clear and interrupt.
 */
package com.privito.sdk.mediation.adcolony;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;

import com.privito.sdk.banner.NativeAdView;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.ImpressionOptions;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.MediationListener;
import com.privito.sdk.mediation.MediationLogger;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.VideoMediationAdapter;
import com.privito.sdk.mediation.VisibilityChecker;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyVideoMediationAdapter implements VideoMediationAdapter, AdColonyAdListener,
        AdColonyAdAvailabilityListener, AdColonyV4VCListener {

    /**
     * Zone status strings compared with AdColony.statusForZone in loadAd.
     */
    @VisibleForTesting
    static final String ACTIVE = "active";
    @VisibleForTesting
    static final String UNKNOWN = "unknown";
    @VisibleForTesting
    static final String LOADING = "loading";

    @NonNull
    private final Activity activity;
    @NonNull
    private final MediationListener mediationListener;
    @NonNull
    private final String zoneId;
    @NonNull
    private final AdColonyV4VCAd v4VCAd;
    @NonNull
    private final AdColonyVideoAd videoAd;
    @NonNull
    private final MediationLogger mediationLogger;

    /**
     * Armed by loadAd and by the test constructor; an availability callback is reported as a load
     * result only while it is true. The main constructor leaves it false.
     */
    private boolean needNotify;

    public AdColonyVideoMediationAdapter(@NonNull Args args,
                                         @NonNull Activity activity,
                                         @NonNull MediationListener mediationListener,
                                         @NonNull MediationLogger mediationLogger) throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;
        this.activity = activity;
        this.mediationListener = mediationListener;

        zoneId = args.zoneId;

        try {
            // The options string joins the local args, e.g. version "1.0" and store "google" give
            // "version:1.0,store:google". A failure is logged and at once reported to the listener
            // as an ERROR load failure, yet the ad objects below are still built.
            AdColony.configure(activity, "version:" + args.version + ",store:" + args.store, args.appId, args.getZoneIds());
            AdColony.addAdAvailabilityListener(this);
            AdColony.addV4VCListener(this);
        } catch (Exception e) {
            mediationLogger.error("AdColony Banner Controller initialization error: ", e);
            interruptLoadAd(AdapterStatus.ERROR);
        }

        v4VCAd = new AdColonyV4VCAd(zoneId).withListener(this);
        videoAd = new AdColonyVideoAd(zoneId).withListener(this);
    }

    /**
     * Skips AdColony configuration and registration and takes the ad objects ready-made, so the
     * callbacks can be driven directly; it starts armed.
     */
    @VisibleForTesting
    AdColonyVideoMediationAdapter(@NonNull Activity activity,
                                  @NonNull MediationListener mediationListener,
                                  @NonNull MediationLogger mediationLogger,
                                  @NonNull String zoneId,
                                  @NonNull AdColonyV4VCAd v4VCAd,
                                  @NonNull AdColonyVideoAd videoAd) throws InvalidConfigurationException {
        this.mediationLogger = mediationLogger;
        this.activity = activity;
        this.mediationListener = mediationListener;

        this.zoneId = zoneId;

        this.v4VCAd = v4VCAd;
        this.videoAd = videoAd;

        needNotify = true;
    }

    @Override
    @UiThread
    public void onActivityPaused() {
        AdColony.pause();
    }

    @Override
    @UiThread
    public void onActivityResumed() {
        AdColony.resume(activity);
    }

    @Override
    @UiThread
    public void onActivityDestroyed() {
        removeListeners();
    }

    @Override
    @UiThread
    public void loadAd() {
        needNotify = true;
        // Registered again, as an interrupt removes the listeners; removed first, so this adapter
        // is registered once.
        removeListeners();
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
        // "unknown" or "loading" starts a load with the video timeout and waits for the
        // availability callback. "active" reports loaded at once, but stays armed. Any other
        // status (the zone is off or invalid) fails the load.
        String status = AdColony.statusForZone(zoneId);
        if (UNKNOWN.equals(status) || LOADING.equals(status)) {
            mediationListener.onStartLoad(NetworkTimeout.VIDEO);
        } else if (ACTIVE.equals(status)) {
            mediationListener.onBannerLoaded();
        } else {
            interruptLoadAd(AdapterStatus.ERROR);
        }
    }

    @Override
    public void interruptLoadAd(AdapterStatus status) {
        // Disarmed before unregistering, so a late availability callback is ignored. loadAd
        // registers the listeners again.
        needNotify = false;
        removeListeners();
        mediationListener.onFailedToLoad(status);
    }

    @Override
    @UiThread
    public void showAd() {
        // A V4VC zone plays the reward ad, any other zone the plain video ad; if the chosen ad is
        // not ready, nothing is shown and no callback is made.
        if (AdColony.isZoneV4VC(zoneId)) {
            if (v4VCAd.isReady()) {
                v4VCAd.show();
            }
        } else {
            if (videoAd.isReady()) {
                videoAd.show();
            }
        }
    }

    @Override
    @UiThread
    public void renderAdView(@NonNull NativeAdView nativeAdView,
                             @NonNull VisibilityChecker visibilityChecker,
                             @NonNull ImpressionOptions impressionOptions) {
        // Native view rendering is not supported by this video adapter; any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void invalidateAd() {
        // Only unregisters the listeners; needNotify is left as it is, and loadAd registers them
        // again.
        removeListeners();
    }

    @Override
    public void clear() {
        removeListeners();
    }

    /** No more availability or reward callbacks reach this adapter from AdColony's static lists. */
    private void removeListeners() {
        AdColony.removeAdAvailabilityListener(this);
        AdColony.removeV4VCListener(this);
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        // The first change while armed settles the load: available reports loaded, otherwise an
        // ERROR failure. Later changes are ignored until loadAd arms it again.
        if (needNotify) {
            needNotify = false;
            if (available) {
                mediationListener.onBannerLoaded(); // banner load callback
            } else {
                mediationListener.onFailedToLoad(AdapterStatus.ERROR);
            }
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(@NonNull AdColonyAd adColonyAd) {
        // Order matters: completion is reported only for a shown ad, a no-fill or not-shown
        // attempt becomes an EMPTY load failure, and close is always reported last. For example, a
        // no-fill attempt gives onFailedToLoad(EMPTY) then onBannerClose, with no onVideoComplete.
        if (adColonyAd.shown()) {
            mediationListener.onVideoComplete(); // banner complete callback
        }
        if (adColonyAd.noFill() || adColonyAd.notShown()) {
            interruptLoadAd(AdapterStatus.EMPTY);
        }
        mediationListener.onBannerClose(); // banner close callback
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        // Disarmed so an availability change during playback is not reported as a load result.
        needNotify = false;
        mediationListener.onBannerShow(); // banner show callback
    }

    @Override
    public void onAdColonyV4VCReward(@NonNull AdColonyV4VCReward adColonyV4VCReward) {
        // Only logs; the name line is written whether or not the reward succeeded, and the
        // listener is not told.
        if (adColonyV4VCReward.success()) {
            mediationLogger.info("AdColony V4VCR banner: success");
        }
        mediationLogger.info("AdColony V4VCR banner name: " + adColonyV4VCReward.name() + " rewarded");
    }
}
