package com.privito.sdk.banner;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.response.ApiResponse;
import com.privito.sdk.network.response.HandshakeResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * State kept per ad unit and format for the whole process: the handshake and its expiry, the
 * request throttle after an impression or a click, the loaded ad's TTL and the do-not-disturb
 * pause after an error answer. The timings come from the handshake's settings. Requests use it on
 * their loader thread and banners on the main thread, hence synchronized.
 */
public class AdUnitStorage {

    static final long DEFAULT_TTL_MILLIS = 60 * 60 * 1000L;
    static final long DEFAULT_DO_NOT_DISTURB_MILLIS = 60 * 1000L;

    private static final Map<String, AdUnitStorage> INSTANCES = new HashMap<>();

    @Nullable
    private ApiResponse.Handshake handshake;
    private long impressionTimeoutMillis;
    private long clickTimeoutMillis;
    private long ttlMillis = DEFAULT_TTL_MILLIS;
    private long doNotDisturbMillis = DEFAULT_DO_NOT_DISTURB_MILLIS;
    /** elapsedRealtime until which no new ad is requested. */
    private long requestTimeoutUntil;
    /** elapsedRealtime until which the ad server is not called. */
    private long doNotDisturbUntil;

    AdUnitStorage() {
    }

    @NonNull
    public static AdUnitStorage getInstance(@NonNull String adUnitId, @NonNull BannerType type) {
        synchronized (INSTANCES) {
            final String key = type.name() + ':' + adUnitId;
            AdUnitStorage storage = INSTANCES.get(key);
            if (storage == null) {
                storage = new AdUnitStorage();
                INSTANCES.put(key, storage);
            }
            return storage;
        }
    }

    // Handshake

    /**
     * An answer without a handshake keeps the current one.
     */
    public synchronized void setHandshake(@Nullable ApiResponse.Handshake handshake) {
        if (handshake != null) {
            this.handshake = handshake;
        }
    }

    public synchronized void resetHandshake() {
        handshake = null;
    }

    public synchronized boolean hasValidHandshake() {
        return handshake != null && !TextUtils.isEmpty(handshake.key)
                && System.currentTimeMillis() < handshake.expiresAtMillis;
    }

    /**
     * The key of a valid handshake; null when there is none or it has expired.
     */
    @Nullable
    public synchronized String getHandshakeKey() {
        return hasValidHandshake() ? handshake.key : null;
    }

    /**
     * Applies the timing rules the handshake sent (seconds). A missing TTL or do-not-disturb pause
     * keeps the default; a missing throttle means none.
     */
    public synchronized void set(@NonNull HandshakeResponse.Settings settings) {
        impressionTimeoutMillis = settings.impressionTimeoutSeconds * 1000L;
        clickTimeoutMillis = settings.clickTimeoutSeconds * 1000L;
        ttlMillis = settings.ttlSeconds > 0 ? settings.ttlSeconds * 1000L : DEFAULT_TTL_MILLIS;
        doNotDisturbMillis = settings.doNotDisturbSeconds > 0
                ? settings.doNotDisturbSeconds * 1000L : DEFAULT_DO_NOT_DISTURB_MILLIS;
    }

    // Request throttle

    public synchronized void startRequestTimeoutByImpression() {
        requestTimeoutUntil = Math.max(requestTimeoutUntil, SystemClock.elapsedRealtime() + impressionTimeoutMillis);
    }

    public synchronized void startRequestTimeoutByClick() {
        requestTimeoutUntil = Math.max(requestTimeoutUntil, SystemClock.elapsedRealtime() + clickTimeoutMillis);
    }

    public synchronized boolean isRequestTimeoutElapsed() {
        return SystemClock.elapsedRealtime() >= requestTimeoutUntil;
    }

    /**
     * Whole seconds left, rounded up.
     */
    public synchronized long getRequestTimeoutRemainingSeconds() {
        final long left = requestTimeoutUntil - SystemClock.elapsedRealtime();
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    // TTL

    /**
     * True once an ad loaded at the given uptime is older than the ad unit's TTL.
     */
    public synchronized boolean isTtlExpired(long loadedAtUptimeMillis) {
        return SystemClock.uptimeMillis() - loadedAtUptimeMillis >= ttlMillis;
    }

    // Do not disturb

    public synchronized void setDoNotDisturbByErrorResponse() {
        doNotDisturbUntil = SystemClock.elapsedRealtime() + doNotDisturbMillis;
    }

    public synchronized boolean isDoNotDisturb() {
        return SystemClock.elapsedRealtime() < doNotDisturbUntil;
    }
}
