package com.privito.sdk.mediation;

/**
 * A banner adapter: it puts the network's view into the banner's container when loaded.
 */
public interface StandardMediationAdapter extends MediationAdapter {
}
