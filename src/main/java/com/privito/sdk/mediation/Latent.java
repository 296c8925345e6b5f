package com.privito.sdk.mediation;

import android.support.annotation.Nullable;

/**
 * An adapter that measures its own latency (e.g. the time spent fetching the ad's images).
 */
public interface Latent {

    @Nullable
    Latency getLatency();
}
