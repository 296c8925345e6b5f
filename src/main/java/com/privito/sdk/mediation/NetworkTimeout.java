package com.privito.sdk.mediation;

/**
 * How long a banner waits for an adapter's load before interrupting it.
 */
public enum NetworkTimeout {
    STANDARD(10 * 1000),
    VIDEO(30 * 1000);

    public final int delayMillis;

    NetworkTimeout(int delayMillis) {
        this.delayMillis = delayMillis;
    }
}
