package com.privito.sdk.mediation;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * Measured times of one ad, in milliseconds: "client" is the network SDK's load, "cdn" the fetch of
 * the ad's resources. An unmeasured value is -1 and is left out of the JSON. Serializable, so a
 * report can carry it to CallbackService.
 */
public class Latency implements Serializable {

    public final long clientMillis;
    public final long cdnMillis;

    Latency(long clientMillis, long cdnMillis) {
        this.clientMillis = clientMillis;
        this.cdnMillis = cdnMillis;
    }

    @NonNull
    public JSONObject asJson() throws JSONException {
        final JSONObject json = new JSONObject();
        if (clientMillis >= 0) {
            json.put("client", clientMillis);
        }
        if (cdnMillis >= 0) {
            json.put("cdn", cdnMillis);
        }
        return json;
    }

    /**
     * Each stop records the time since the matching start; a stop without a start records nothing.
     */
    public static class Builder {
        private long clientStart = -1;
        private long clientMillis = -1;
        private long cdnStart = -1;
        private long cdnMillis = -1;

        public synchronized void startClientMeasure() {
            clientStart = SystemClock.elapsedRealtime();
        }

        public synchronized void stopClientMeasure() {
            if (clientStart >= 0) {
                clientMillis = SystemClock.elapsedRealtime() - clientStart;
                clientStart = -1;
            }
        }

        public synchronized void startCdnMeasure() {
            cdnStart = SystemClock.elapsedRealtime();
        }

        public synchronized void stopCdnMeasure() {
            if (cdnStart >= 0) {
                cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
                cdnStart = -1;
            }
        }

        @NonNull
        public synchronized Latency build() {
            return new Latency(clientMillis, cdnMillis);
        }
    }
}
