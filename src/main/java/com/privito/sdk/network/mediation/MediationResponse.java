/*
 * Parses the mediation answer on top of ApiResponse's common status and handshake fields. The
 * Builder's create hook, run by ApiResponse.Builder.build after status and handshake are set,
 * turns the commands array into MediationCommand objects and passes them with the builder to the
 * private constructor. Any JSONException thrown here comes out of build as a
 * ResponseParseException.
 */
package com.privito.sdk.network.mediation;

import android.support.annotation.NonNull;

import com.privito.sdk.banner.CommandType;
import com.privito.sdk.banner.MediationCommand;
import com.privito.sdk.network.response.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The ad server's mediation answer: status, handshake and the commands to try in order, each
 * {"network", "token", "type", "parameters": {...}}.
 */
public class MediationResponse extends ApiResponse {

    @NonNull
    private final List<MediationCommand> commands;

    private MediationResponse(@NonNull Builder builder, @NonNull List<MediationCommand> commands) {
        super(builder);
        this.commands = commands;
    }

    @NonNull
    public List<MediationCommand> getCommands() {
        return commands;
    }

    public static class Builder extends ApiResponse.Builder {

        public Builder(@NonNull String json) {
            super(json);
        }

        @NonNull
        @Override
        protected ApiResponse create(@NonNull JSONObject object) throws JSONException {
            List<MediationCommand> commands = new ArrayList<>();
            JSONArray array = object.optJSONArray("commands");
            // A missing commands array yields an empty list, and the array order is kept, so the
            // first entry stays first.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject command = array.getJSONObject(i);
                Map<String, String> parameters = new HashMap<>();
                JSONObject parametersJson = command.optJSONObject("parameters");
                if (parametersJson != null) {
                    Iterator<String> keys = parametersJson.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        parameters.put(key, parametersJson.getString(key));
                    }
                }
                CommandType type;
                try {
                    type = CommandType.valueOf(command.getString("type"));
                } catch (IllegalArgumentException e) {
                    throw new JSONException("Unknown command type <" + command.getString("type") + ">");
                }
                // network and type are required, while a missing token becomes null.
                commands.add(new MediationCommand(command.getString("network"),
                        command.optString("token", null), type, parameters));
            }
            // The list is wrapped unmodifiable, so callers of getCommands cannot change it.
            return new MediationResponse(this, Collections.unmodifiableList(commands));
        }
    }
}
