// Stand-in for MoPub's ad server (reached through com.mopub.common.MoPub's SDK here): its one
// setting, the ad unit ids it fills. Any other ad unit answers NETWORK_NO_FILL.
package com.mopub.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class MoPub {
    private static final Set<String> KNOWN_AD_UNITS = new HashSet<>(Arrays.asList(
            "mopub-banner-1", "mopub-interstitial-1", "mopub-native-1"));

    private MoPub() {
    }

    public static boolean fills(String adUnitId) {
        return KNOWN_AD_UNITS.contains(adUnitId);
    }
}
