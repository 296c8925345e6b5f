/*
 * Parses a GetAdRequest answer: after ApiResponse's common fields, create copies every key of the
 * params object into a string map and passes it to the private constructor.
 */
package com.privito.sdk.network.response;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Answer to GetAdRequest: the server ad's "params" object (adNetworkId, html, videoUrl, vast and
 * the native ad fields), as strings. Empty when the answer has none.
 */
public class GetAdResponse extends ApiResponse {

    @NonNull
    private final Map<String, String> params;

    private GetAdResponse(@NonNull Builder builder, @NonNull Map<String, String> params) {
        super(builder);
        this.params = params;
    }

    @NonNull
    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder extends ApiResponse.Builder {

        public Builder(@NonNull String json) {
            super(json);
        }

        @NonNull
        @Override
        protected ApiResponse create(@NonNull JSONObject object) throws JSONException {
            Map<String, String> params = new HashMap<>();
            JSONObject paramsJson = object.optJSONObject("params");
            // Without a params object the map stays empty, never null; values are read with
            // getString, and the map is wrapped unmodifiable before it is stored.
            if (paramsJson != null) {
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, paramsJson.getString(key));
                }
            }
            return new GetAdResponse(this, Collections.unmodifiableMap(params));
        }
    }
}
