package com.privito.sdk.mediation;

/**
 * An interstitial adapter: it shows the network's full-screen ad.
 */
public interface FullscreenMediationAdapter extends MediationAdapter {
}
