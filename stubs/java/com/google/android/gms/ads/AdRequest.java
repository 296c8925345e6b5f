// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (Google's ad server can't be
// reached here). It also holds the stand-in ad server's one setting: the ad unit ids it fills; any
// other ad unit answers ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Ad units the stand-in ad server has placeholder ads for. */
    static final Set<String> KNOWN_AD_UNITS = new HashSet<>(Arrays.asList(
            "admob-banner-1", "admob-interstitial-1", "admob-native-1"));

    private AdRequest() {
    }

    /** The ad server's answer for an ad unit: -1 when it fills, else an ERROR_CODE_*. */
    static int answerFor(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return ERROR_CODE_INVALID_REQUEST;
        }
        return KNOWN_AD_UNITS.contains(adUnitId) ? -1 : ERROR_CODE_NO_FILL;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
