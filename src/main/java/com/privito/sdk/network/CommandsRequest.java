/*
 * Shapes the commands call for one ad unit and banner type. prepare refuses while the unit is in
 * do-not-disturb and runs the handshake request when no valid handshake is stored. buildBody sends
 * the stored handshake key plus the banner type, and the answer is parsed into a
 * MediationResponse. Both methods read the same adUnitStorage, so the key sent is the one prepare
 * found valid.
 */
package com.privito.sdk.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.consts.BannerType;
import com.privito.sdk.network.mediation.MediationResponse;
import com.privito.sdk.network.response.ResponseParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Asks the ad server for an ad unit's mediation commands, handshaking first when the unit has no
 * valid handshake. ApiRequest.execute applies the storage rules (do-not-disturb, error answers).
 */
public class CommandsRequest extends ApiRequest<MediationResponse> {

    public CommandsRequest(@NonNull String adUnitId, @NonNull BannerType bannerType) {
        super(adUnitId, bannerType);
    }

    @Nullable
    @Override
    String buildUrl(@NonNull Context context) {
        // Null when the unit has no stored endpoint, as ApiUrls returns then.
        return ApiUrls.getCommandsUrl(adUnitId);
    }

    @NonNull
    @Override
    protected MediationResponse parseResponse(@NonNull String json) throws ResponseParseException {
        return (MediationResponse) new MediationResponse.Builder(json).build();
    }

    @Override
    protected void onEmptyResponse() {
        // no actions: an EMPTY answer simply has no commands
    }

    @Override
    protected void prepare(@NonNull Context context) throws IOException {
        if (adUnitStorage.isDoNotDisturb()) {
            throw new NetworkException("DoNotDisturb for <" + adUnitId + ">");
        }
        if (!adUnitStorage.hasValidHandshake()) {
            getHandshakeRequest().execute(context);
            // Checked again after the handshake, so a failed or expired answer ends in
            // NetworkException instead of a body with no valid key.
            if (!adUnitStorage.hasValidHandshake()) {
                throw new NetworkException("Handshake is empty or expired <" + adUnitId + ">");
            }
        }
    }

    /**
     * {"inventory", "adPlace": {"id", "type"}, "handshake": {"key"}}.
     */
    @NonNull
    @Override
    protected String buildBody(@NonNull Context context) throws IOException {
        HandshakeRequestBase body = new HandshakeRequestBase() {
            @Override
            protected void addExtras(@NonNull Context context, JSONObject json) throws JSONException {
                // Added to the base JSON as the banner type's enum constant name.
                json.put("type", bannerType.name());
            }
        };
        body.adUnitId = adUnitId;
        body.handshakeKey = adUnitStorage.getHandshakeKey();
        try {
            return body.buildBaseJson(context).toString();
        } catch (JSONException e) {
            // Wrapping keeps IOException as the method's only checked failure.
            throw new IOException(e);
        }
    }
}
