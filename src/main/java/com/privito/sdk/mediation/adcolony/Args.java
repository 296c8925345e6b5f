/*
 * Gathers AdColony configuration from two sources into one immutable value. Server settings come
 * from a string map: app id, zone id and a comma-separated zone list. Local settings are store and
 * version. Args.Builder builds the local part first, which fills defaults and cannot fail, then
 * the server part, which throws InvalidConfigurationException when a required setting is missing
 * or empty. A builder left unset is replaced by an empty one, so missing server args always fail
 * on the app id.
 */
package com.privito.sdk.mediation.adcolony;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class Args {

    @NonNull
    final String appId;
    @NonNull
    final String zoneId;
    @NonNull
    final List<String> zoneIds;

    @NonNull
    final String store;
    @NonNull
    final String version;

    /**
     * Copies references from both parts; the zone list is the same read-only list that ServerArgs
     * holds.
     */
    private Args(@NonNull LocalArgs localArgs,
                 @NonNull ServerArgs serverArgs) {
        appId = serverArgs.appId;
        zoneId = serverArgs.zoneId;
        zoneIds = serverArgs.zoneIds;

        store = localArgs.store;
        version = localArgs.version;
    }

    @NonNull
    public String[] getZoneIds() {
        // Copies the list into a new array in settings order for AdColony.configure, e.g. "z1,z2"
        // gives ["z1", "z2"].
        return zoneIds.toArray(new String[zoneIds.size()]);
    }

    static class LocalArgs {

        @NonNull
        final String store;
        @NonNull
        final String version;

        private LocalArgs(@NonNull String store, @NonNull String version) {
            this.store = store;
            this.version = version;
        }

        /**
         * Starts a builder from these values so one field can be changed and the others kept.
         */
        @NonNull
        Builder newBuilder() {
            return new Builder(this);
        }

        static class Builder {
            @Nullable
            private String store;
            @Nullable
            private String version;

            Builder() {
            }

            public Builder(@NonNull LocalArgs origin) {
                store = origin.store;
                version = origin.version;
            }

            @NonNull
            Builder setStore(@Nullable String store) {
                this.store = store;
                return this;
            }

            @NonNull
            Builder setVersion(@Nullable String version) {
                this.version = version;
                return this;
            }

            @NonNull
            LocalArgs build() {
                // Null or empty values are replaced with defaults, which also stay in the
                // builder's fields after build; for example setStore("") builds store "google"
                // with version "1.0".
                if (TextUtils.isEmpty(store)) {
                    store = "google";
                }
                if (TextUtils.isEmpty(version)) {
                    version = "1.0";
                }
                return new LocalArgs(store, version);
            }
        }
    }

    static class ServerArgs {

        @NonNull
        private final String appId;

        @NonNull
        private final String zoneId;

        @NonNull
        private final List<String> zoneIds;

        private ServerArgs(@NonNull String appId,
                           @NonNull String zoneId,
                           @NonNull List<String> zoneIds) {
            this.appId = appId;
            this.zoneId = zoneId;
            // Wrapped read-only, so holders of Args cannot change the zone list.
            this.zoneIds = Collections.unmodifiableList(zoneIds);
        }
        static class Builder {
            @NonNull
            @VisibleForTesting
            public static final String APP_ID = "appid";
            @NonNull
            public static final String ZONES_IDS = "allZoneIds";
            @NonNull
            @VisibleForTesting
            public static final String ZONE_ID = "zoneid";

            @Nullable
            private String appId;
            @Nullable
            private String zoneId;
            @Nullable
            private List<String> zoneIds;

            Builder() {
            }

            /**
             * Reads the keys appid, zoneid and allZoneIds; an absent key gives null, which build
             * then rejects.
             */
            Builder(@NonNull Map<String, String> settings) {
                appId = settings.get(Builder.APP_ID);
                zoneId = settings.get(Builder.ZONE_ID);
                zoneIds = Builder.parseZoneIds(settings.get(Builder.ZONES_IDS));
            }

            @NonNull
            private static List<String> parseZoneIds(@Nullable String value) {
                // Splits on commas without trimming. For example, "z1, z2" gives "z1" and " z2". An
                // empty value gives no zones.
                return TextUtils.isEmpty(value) ? Collections.<String>emptyList() : Arrays.asList(value.split(","));
            }

            @NonNull
            ServerArgs build() throws InvalidConfigurationException {
                // Checks run in this order and the first failure is thrown, e.g. a missing app id
                // gives "Illegal parameter value appid=[null]". build does not check that zoneid
                // is among allZoneIds.
                if (TextUtils.isEmpty(appId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", Builder.APP_ID, appId));
                }
                if (TextUtils.isEmpty(zoneId)) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", Builder.ZONE_ID, zoneId));
                }
                if (zoneIds == null || zoneIds.isEmpty()) {
                    throw new InvalidConfigurationException(String.format("Illegal parameter value %s=[%s]", Builder.ZONES_IDS, zoneIds));
                }
                return new ServerArgs(appId, zoneId, zoneIds);
            }
        }
    }

    static class Builder {

        @Nullable
        private ServerArgs.Builder serverArgs;
        @Nullable
        private LocalArgs.Builder localArgs;

        @NonNull
        Builder setServerArgs(@Nullable ServerArgs.Builder serverArgs) {
            this.serverArgs = serverArgs;
            return this;
        }

        @NonNull
        Builder setLocalArgs(@Nullable LocalArgs.Builder localArgs) {
            this.localArgs = localArgs;
            return this;
        }

        @NonNull
        Args build() throws InvalidConfigurationException {
            if (serverArgs == null) {
                serverArgs = new ServerArgs.Builder();
            }
            if (localArgs == null) {
                localArgs = new LocalArgs.Builder();
            }
            // Java evaluates arguments left to right, so the local args are built before the
            // server args; only the server build can throw.
            return new Args(localArgs.build(), serverArgs.build());
        }
    }
}
