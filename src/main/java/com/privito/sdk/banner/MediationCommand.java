package com.privito.sdk.banner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.Map;

/**
 * One step of the ad server's mediation answer: the network to try, the token its results are
 * reported with, the command type and the network's parameters (ids, keys).
 */
public class MediationCommand {

    @NonNull
    private final String network;
    @Nullable
    private final String token;
    @NonNull
    private final CommandType type;
    @NonNull
    private final Map<String, String> parameters;

    public MediationCommand(@NonNull String network, @Nullable String token, @NonNull CommandType type,
                            @NonNull Map<String, String> parameters) {
        this.network = network;
        this.token = token;
        this.type = type;
        this.parameters = Collections.unmodifiableMap(parameters);
    }

    @NonNull
    public String getNetwork() {
        return network;
    }

    @Nullable
    public String getToken() {
        return token;
    }

    @NonNull
    public CommandType getType() {
        return type;
    }

    @NonNull
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return type + " " + network + " " + parameters;
    }
}
