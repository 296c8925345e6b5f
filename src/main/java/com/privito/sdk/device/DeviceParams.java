/*
 * Immutable set of screen size, locale, optional user agent and device identity, filled through
 * Builder and checked in build(). The setters may be called in any order and each overwrites the
 * earlier value; build throws IllegalStateException unless screen size, locale and identity are
 * all set, while the user agent may stay null. The getters return the stored objects themselves.
 */
package com.privito.sdk.device;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The device facts that do not change while the process lives (see DeviceInfo.getDeviceParams).
 */
public class DeviceParams {

    @NonNull
    private final Point screenSize;
    @NonNull
    private final DeviceLocale locale;
    @Nullable
    private final String userAgent;
    @NonNull
    private final DeviceIdentityProvider.DeviceIdentity identifiers;

    /**
     * Reads the builder's current fields; setting new values on the builder later does not change
     * an instance already built.
     */
    private DeviceParams(@NonNull Builder builder) {
        this.screenSize = builder.screenSize;
        this.locale = builder.locale;
        this.userAgent = builder.userAgent;
        this.identifiers = builder.identity;
    }

    @NonNull
    public Point getScreenSize() {
        return screenSize;
    }

    @NonNull
    public DeviceLocale getLocale() {
        return locale;
    }

    /**
     * Null when the builder was never given a user agent or was given null.
     */
    @Nullable
    public String getUserAgent() {
        return userAgent;
    }

    @NonNull
    public DeviceIdentityProvider.DeviceIdentity getIdentifiers() {
        return identifiers;
    }

    public static class Builder {
        private Point screenSize;
        private DeviceLocale locale;
        private String userAgent;
        private DeviceIdentityProvider.DeviceIdentity identity;

        @NonNull
        public Builder setScreenSize(@NonNull Point screenSize) {
            this.screenSize = screenSize;
            return this;
        }

        @NonNull
        public Builder setLocale(@NonNull DeviceLocale locale) {
            this.locale = locale;
            return this;
        }

        @NonNull
        public Builder setUserAgent(@Nullable String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @NonNull
        public Builder setDeviceIdentity(@NonNull DeviceIdentityProvider.DeviceIdentity identity) {
            this.identity = identity;
            return this;
        }

        @NonNull
        public DeviceParams build() {
            // The user agent is left out of this check on purpose of the type: it is the only
            // field the object allows to be null.
            if (screenSize == null || locale == null || identity == null) {
                throw new IllegalStateException("Screen size, locale and device identity are required");
            }
            return new DeviceParams(this);
        }
    }
}
