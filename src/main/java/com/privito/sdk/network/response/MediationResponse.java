/*
 * Parses the answer to a mediation report, which carries nothing beyond ApiResponse's status,
 * error message and handshake.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * Answer to a mediation report (MediationRequest). Status and handshake only.
 */
public class MediationResponse extends ApiResponse {

    private MediationResponse(@NonNull Builder builder) {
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
            return new MediationResponse(this);
        }
    }
}
