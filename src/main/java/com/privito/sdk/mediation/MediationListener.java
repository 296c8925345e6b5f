package com.privito.sdk.mediation;

import android.support.annotation.NonNull;

/**
 * What a network adapter reports about its ad. The registry binds each adapter's listener to the
 * mediation command it was built for.
 */
public interface MediationListener {

    void onStartLoad(@NonNull NetworkTimeout timeout);

    void onBannerLoaded();

    void onFailedToLoad(@NonNull AdapterStatus status);

    void onBannerShow();

    void onBannerClicked();

    void onBannerClose();

    void onVideoComplete();
}
