package com.privito.sdk.mediation;

/**
 * A video adapter: it plays the network's full-screen video and reports its completion.
 */
public interface VideoMediationAdapter extends FullscreenMediationAdapter {
}
