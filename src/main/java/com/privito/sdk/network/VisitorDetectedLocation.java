package com.privito.sdk.network;

import android.support.annotation.Nullable;

/**
 * The device's last known position; both stay null when there is none.
 */
public class VisitorDetectedLocation {

    @Nullable
    public Double latitude;
    @Nullable
    public Double longitude;
}
