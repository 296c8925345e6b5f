/*
 * Holds the fields every ad server answer shares, along with the parsing scheme used for all of
 * them. Builder.build parses the JSON text, fills status, error message and handshake on the
 * builder, then calls the create hook; subclasses override create to read their own fields and
 * pass the builder to a constructor that chains to this one, which copies the builder's fields.
 * Any JSON failure becomes a ResponseParseException.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.ResponseStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad server answer: {"status": "OK"|"EMPTY"|"ERROR", "errorMessage": "...",
 * "handshake": {"key": "...", "expiry": seconds}, ...}. Every OK answer carries the ad unit's
 * current handshake, which the request stores.
 */
public class ApiResponse {

    @NonNull
    private final ResponseStatus status;
    @Nullable
    private final String errorMessage;
    @Nullable
    private final Handshake handshake;

    protected ApiResponse(@NonNull Builder builder) {
        this.status = builder.status;
        this.errorMessage = builder.errorMessage;
        this.handshake = builder.handshake;
    }

    @NonNull
    public ResponseStatus getStatus() {
        return status;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public Handshake getHandshake() {
        return handshake;
    }

    /**
     * The key the later requests of an ad unit send, valid until expiresAtMillis (wall clock).
     */
    public static final class Handshake {
        @NonNull
        public final String key;
        public final long expiresAtMillis;

        Handshake(@NonNull String key, long expiresAtMillis) {
            this.key = key;
            this.expiresAtMillis = expiresAtMillis;
        }
    }

    /**
     * Parses the common part; subclasses read their own fields in create(JSONObject).
     */
    public static class Builder {
        @NonNull
        private final String json;
        /**
         * These fields are package-private and filled by build before create runs, so the
         * constructor chain always finds them set.
         */
        ResponseStatus status;
        @Nullable
        String errorMessage;
        @Nullable
        Handshake handshake;

        public Builder(@NonNull String json) {
            this.json = json;
        }

        @NonNull
        public ApiResponse build() throws ResponseParseException {
            try {
                JSONObject object = new JSONObject(json);
                String statusName = object.getString("status");
                try {
                    status = ResponseStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    // A status outside ResponseStatus's constants fails parsing instead of falling
                    // back to a default.
                    throw new ResponseParseException("Unknown status <" + statusName + ">");
                }
                // A missing errorMessage is replaced by a generic text, whatever the status.
                errorMessage = object.optString("errorMessage", "Ad server error");
                JSONObject handshakeJson = object.optJSONObject("handshake");
                if (handshakeJson != null) {
                    // The expiry is relative, in seconds, and becomes an absolute wall-clock time
                    // at parse time: an expiry of 3600 read at time now gives now plus 3,600,000
                    // ms. An answer without a handshake object leaves it null.
                    handshake = new Handshake(handshakeJson.getString("key"),
                            System.currentTimeMillis() + handshakeJson.getLong("expiry") * 1000L);
                }
                return create(object);
            } catch (JSONException e) {
                throw new ResponseParseException(e);
            }
        }

        @NonNull
        protected ApiResponse create(@NonNull JSONObject object) throws JSONException {
            return new ApiResponse(this);
        }
    }
}
