package com.privito.sdk.network.mediation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.privito.sdk.banner.BannerConfig;
import com.privito.sdk.network.CommandsRequest;
import com.privito.sdk.network.Loader;

import java.io.IOException;

/**
 * Gets a banner's mediation commands through CommandsRequest: a handshake first when the ad unit
 * has no valid one, then the commands call at the endpoint the handshake gave.
 */
public class MediationLoadable implements Loader.Loadable {

    @NonNull
    private final Context context;
    @NonNull
    private final BannerConfig config;
    @Nullable
    private volatile MediationResponse response;
    private volatile boolean canceled;

    public MediationLoadable(@NonNull Context context, @NonNull BannerConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
    }

    @Nullable
    public MediationResponse getResponse() {
        return response;
    }

    @Override
    public void cancelLoad() {
        canceled = true;
    }

    @Override
    public boolean isLoadCanceled() {
        return canceled;
    }

    @WorkerThread
    @Override
    public void load() throws IOException {
        response = null;
        response = new CommandsRequest(config.getAdUnitId(), config.getType()).execute(context);
    }
}
