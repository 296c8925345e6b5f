package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * Answer to the handshake: besides the handshake it names the endpoint (base URL) of the ad unit's
 * other calls, the debug flag and the ad unit's settings.
 */
public class HandshakeResponse extends ApiResponse {

    @Nullable
    private final String endpoint;
    private final boolean debugEnabled;
    @Nullable
    public final Settings settings;

    private HandshakeResponse(@NonNull Builder builder, @Nullable String endpoint, boolean debugEnabled,
                              @Nullable Settings settings) {
        super(builder);
        this.endpoint = endpoint;
        this.debugEnabled = debugEnabled;
        this.settings = settings;
    }

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * The ad unit's timing rules, in seconds: request throttle after an impression and after a
     * click, the loaded ad's TTL and the do-not-disturb pause after an error answer.
     */
    public static final class Settings {
        public final long impressionTimeoutSeconds;
        public final long clickTimeoutSeconds;
        public final long ttlSeconds;
        public final long doNotDisturbSeconds;

        Settings(@NonNull JSONObject json) {
            impressionTimeoutSeconds = json.optLong("impressionTimeout");
            clickTimeoutSeconds = json.optLong("clickTimeout");
            ttlSeconds = json.optLong("ttl");
            doNotDisturbSeconds = json.optLong("doNotDisturb");
        }
    }

    public static class Builder extends ApiResponse.Builder {

        public Builder(@NonNull String json) {
            super(json);
        }

        @NonNull
        @Override
        protected ApiResponse create(@NonNull JSONObject object) {
            JSONObject settingsJson = object.optJSONObject("settings");
            String endpoint = object.optString("endpoint", null);
            return new HandshakeResponse(this, endpoint, object.optBoolean("debug"),
                    settingsJson == null ? null : new Settings(settingsJson));
        }
    }
}
