package com.privito.sdk.mediation;

/**
 * A native adapter: it renders the network's ad into a NativeAdView.
 */
public interface NativeMediationAdapter extends MediationAdapter {
}
