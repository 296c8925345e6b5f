// Stand-in for AdColony's com.jirbo.adcolony.AdColony: configure, zone status, listeners and the
// host activity. It holds the stand-in ad server's settings: the app id it serves and that app's
// zones (video and V4VC); after configure every listed zone is "unknown" until the zone answer
// arrives: "active" with a filled zone, "invalid" (and unavailable) for any other.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdColony {
    private static final String KNOWN_APP_ID = "adcolony-app-1";
    private static final Set<String> VIDEO_ZONES = new HashSet<>(Arrays.asList("adcolony-zone-video"));
    private static final Set<String> V4VC_ZONES = new HashSet<>(Arrays.asList("adcolony-zone-reward"));

    static final String ACTIVE = "active";
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    static final Map<String, String> ZONE_STATUS = new HashMap<>();
    private static final List<AdColonyAdAvailabilityListener> AVAILABILITY_LISTENERS = new ArrayList<>();
    private static final List<AdColonyV4VCListener> V4VC_LISTENERS = new ArrayList<>();
    private static String appId;
    static Activity activity;

    private AdColony() {
    }

    /** Configures once per app id; later calls only update the host activity. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.activity = activity;
        if (appId.equals(AdColony.appId)) {
            return;
        }
        AdColony.appId = appId;
        ZONE_STATUS.clear();
        for (String zoneId : zoneIds) {
            ZONE_STATUS.put(zoneId, "unknown");
        }
        HANDLER.post(() -> {
            for (String zoneId : zoneIds) {
                final boolean filled = KNOWN_APP_ID.equals(appId)
                        && (VIDEO_ZONES.contains(zoneId) || V4VC_ZONES.contains(zoneId));
                setAvailable(zoneId, filled);
            }
        });
    }

    public static String statusForZone(String zoneId) {
        final String status = ZONE_STATUS.get(zoneId);
        return status == null ? "invalid" : status;
    }

    public static boolean isZoneV4VC(String zoneId) {
        return V4VC_ZONES.contains(zoneId);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        AVAILABILITY_LISTENERS.remove(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        V4VC_LISTENERS.remove(listener);
    }

    /** The host activity went to the background: no video can be shown until resume. */
    public static void pause() {
        activity = null;
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }

    static void setAvailable(String zoneId, boolean available) {
        ZONE_STATUS.put(zoneId, available ? ACTIVE : "invalid");
        for (AdColonyAdAvailabilityListener listener : new ArrayList<>(AVAILABILITY_LISTENERS)) {
            listener.onAdColonyAdAvailabilityChange(available, zoneId);
        }
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : new ArrayList<>(V4VC_LISTENERS)) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
