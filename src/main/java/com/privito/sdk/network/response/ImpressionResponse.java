/*
 * Parses the answer to an impression report, which carries nothing beyond ApiResponse's status,
 * error message and handshake.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Answer to an impression report (ImpressionRequest). Status and handshake only.
 */
public class ImpressionResponse extends ApiResponse {

    private ImpressionResponse(@NonNull Builder builder) {
        super(builder);
    }

    public static class Builder extends ApiResponse.Builder {

        public Builder(@NonNull String json) {
            super(json);
        }

        @NonNull
        @Override
        protected ApiResponse create(@NonNull JSONObject object) {
            // The JSON object is not read again; the builder already holds everything this answer
            // has.
            return new ImpressionResponse(this);
        }
    }
}
