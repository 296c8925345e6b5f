/*
 * Country and language of the device, either of which may be null, carried inside DeviceParams.
 */
package com.privito.sdk.device;

import android.support.annotation.Nullable;

public class DeviceLocale {

    @Nullable
    public final String country;
    @Nullable
    public final String language;

    public DeviceLocale(@Nullable String country, @Nullable String language) {
        this.country = country;
        this.language = language;
    }
}
