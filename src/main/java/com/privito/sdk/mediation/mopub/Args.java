/*
 * Builder.build accepts the adUnitId parameter only when it is present and non-empty and otherwise
 * throws InvalidConfigurationException, so every Args carries a usable id.
 */
package com.privito.sdk.mediation.mopub;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.mediation.InvalidConfigurationException;

import java.util.Map;

/**
 * Adapter configuration from the command's parameters: the MoPub ad unit id, which is required.
 */
class Args {

    @NonNull
    final String adUnitId;

    private Args(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    static class Builder {
        @VisibleForTesting
        @NonNull
        static final String AD_UNIT_ID = "adUnitId";
        @Nullable
        private final String adUnitId;

        Builder(@NonNull Map<String, String> params) {
            // Stored unchecked: a missing key gives null until build checks it.
            adUnitId = params.get(AD_UNIT_ID);
        }

        @NonNull
        Args build() throws InvalidConfigurationException {
            if (TextUtils.isEmpty(adUnitId)) {
                // An empty value shows as "adUnitId=[]" in the message, and a missing one as
                // "adUnitId=[null]".
                throw new InvalidConfigurationException(
                        String.format("Illegal parameter value %s=[%s]", AD_UNIT_ID, adUnitId));
            }
            return new Args(adUnitId);
        }
    }
}
