/*
 * Drives one ad through request, mediation and display. loadAd checks the banner state and the ad
 * unit's throttling and TTL rules in AdUnitStorage, then requestAd runs a MediationLoadable on a
 * Loader whose callbacks land in onLoadCompleted, onLoadCanceled or onLoadError. A successful
 * response is wrapped in a CommandChain, and the subclass's adapter factory turns the current
 * command into a pending adapter. AdapterListener reacts to adapter events: a load makes the
 * pending adapter the loaded one, a failure moves to the next command, and impressions and clicks
 * start request timeouts and are reported through CallbackService. The fields state,
 * loadedAdapter, pendingAdapter and commandChain are shared by these paths, and most app callbacks
 * are posted to the main thread.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.privito.sdk.CallbackService;
import com.privito.sdk.listeners.AdCallback;
import com.privito.sdk.listeners.AdEventCallback;
import com.privito.sdk.mediation.AdapterStatus;
import com.privito.sdk.mediation.InvalidConfigurationException;
import com.privito.sdk.mediation.Latency;
import com.privito.sdk.mediation.Latent;
import com.privito.sdk.mediation.MediationAdapter;
import com.privito.sdk.mediation.MediationAdapterRegistry;
import com.privito.sdk.mediation.NetworkTimeout;
import com.privito.sdk.mediation.ResponseStatus;
import com.privito.sdk.network.Loader;
import com.privito.sdk.network.NetworkException;
import com.privito.sdk.network.mediation.MediationLoadable;
import com.privito.sdk.network.mediation.MediationResponse;
import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * Implements Loader.Callback so the network loader reports the mediation request result back to
 * this banner.
 */
abstract class AbstractBanner implements Loader.Callback {

    /**
     * Shared by all banners and bound to the main looper, so anything posted here runs on the main
     * thread whichever thread posts it.
     */
    @NonNull
    static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A random UUID per instance, shown in the creation log to tell banners of the same ad unit
     * apart.
     */
    @NonNull
    public final String id;
    /**
     * Holds the application context rather than the caller's context, so the banner keeps no
     * reference to an Activity.
     */
    @NonNull
    protected final Context appContext;
    @NonNull
    protected final BannerConfig config;
    /**
     * Sends each event to both the AdCallback and the AdEventCallback given to the constructor.
     */
    @Nullable
    protected final CallbackDispatcher eventCallback;
    /**
     * Uptime in milliseconds of the last successful load. It stays null until onBannerLoaded and
     * is reset by requestAd, and loadAd treats null as a reason to request again.
     */
    @VisibleForTesting
    @Nullable
    Long loadedAtMillis;
    /**
     * Adapter whose ad is loaded and used by showAd. When a newer pending adapter finishes
     * loading, this one is invalidated and replaced.
     */
    @Nullable
    MediationAdapter loadedAdapter;
    /**
     * Stays null if the service check in the constructor fails; loadAd then does nothing and
     * isReady returns false.
     */
    @Nullable
    BannerState state;
    /**
     * Per ad unit store of request throttling, TTL checks and the handshake key, looked up by ad
     * unit id and banner type.
     */
    @NonNull
    private final AdUnitStorage adUnitStorage;
    /**
     * Current position in the server's command list. A click sets it to null.
     */
    @Nullable
    private CommandChain commandChain;
    @NonNull
    private final Loader.Loadable loadable;
    /**
     * Created lazily by getLoader; clear and onActivityDestroyed release it and set it back to
     * null.
     */
    @Nullable
    private Loader loader;
    /**
     * Adapter that is still loading. It becomes loadedAdapter on success, and it is the one the
     * load timeout interrupts.
     */
    @Nullable
    private MediationAdapter pendingAdapter;
    /**
     * Armed by AdapterListener.onStartLoad with the network's delay; when it expires, the pending
     * adapter is interrupted with ERROR.
     */
    @NonNull
    private final LoadTimeout timeout;

    /**
     * Factory that turns one MediationCommand into an adapter; it is used for the first command
     * and for each fallback command.
     */
    @NonNull
    protected abstract MediationAdapterRegistry.AdapterParams getAdapterParams();

    AbstractBanner(@NonNull Context context, @NonNull BannerConfig config, @Nullable AdEventCallback adEventCallback) {
        this(context, config, null, adEventCallback);
    }

    AbstractBanner(@NonNull Context context, @NonNull BannerConfig config, @Nullable AdCallback adCallback, @Nullable AdEventCallback adEventCallback) {
        // Looks up the shared storage for this config's ad unit id and type before delegating to
        // the full constructor.
        this(context, config, adCallback, adEventCallback, AdUnitStorage.getInstance(config.getAdUnitId(), config.getType()));
    }

    @VisibleForTesting
    AbstractBanner(@NonNull Context context, @NonNull BannerConfig config, @Nullable AdCallback adCallback, @Nullable AdEventCallback adEventCallback, @NonNull AdUnitStorage storage) {
        this.id = UUID.randomUUID().toString();
        this.appContext = context.getApplicationContext();
        this.config = config;
        this.adUnitStorage = storage;
        this.eventCallback = new CallbackDispatcher(adCallback, adEventCallback);
        // Builds the request from the context and config once; every later requestAd reuses this
        // same loadable.
        this.loadable = new MediationLoadable(context, config);
        // The timeout may fire on the handler's thread, so the interrupt is posted to the main
        // thread. pendingAdapter is read again there, so if it has been cleared by then nothing is
        // interrupted.
        this.timeout = new LoadTimeout(new LoadTimeout.TimeoutListener() {
            @Override
            public void onTimeout() {
                AbstractBanner.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (AbstractBanner.this.pendingAdapter != null) {
                            AbstractBanner.this.pendingAdapter.interruptLoadAd(AdapterStatus.ERROR);
                        }
                    }
                });
            }
        });
        // If the service check throws InvalidConfigurationException, the error is only logged and
        // state stays null, which leaves the banner inert.
        try {
            CallbackService.checkIfServiceAvailable(context);
            this.state = BannerState.INITIAL;
            PrivitoLogger.info("Created " + config.getType() + " banner: \nwith id: " + this.id + "\nwith adUnit id: " + config.getAdUnitId() + "\nwith size: " + config.getSize());
        } catch (InvalidConfigurationException e) {
            PrivitoLogger.error(e.getMessage());
        }
    }

    @CallSuper
    @UiThread
    public void onActivityResumed() {
        // Forwards the lifecycle event to both the loaded and the loading adapter, so an ad that
        // is still loading also sees resume and pause.
        if (this.loadedAdapter != null) {
            this.loadedAdapter.onActivityResumed();
        }
        if (this.pendingAdapter != null) {
            this.pendingAdapter.onActivityResumed();
        }
    }

    @CallSuper
    @UiThread
    public void onActivityPaused() {
        if (this.loadedAdapter != null) {
            this.loadedAdapter.onActivityPaused();
        }
        if (this.pendingAdapter != null) {
            this.pendingAdapter.onActivityPaused();
        }
    }

    @CallSuper
    @UiThread
    public void onActivityDestroyed() {
        // Besides forwarding the event, this releases the loader and cancels the load timeout, so
        // no interrupt is posted after the screen is gone. The adapter references themselves are
        // kept.
        if (this.loadedAdapter != null) {
            this.loadedAdapter.onActivityDestroyed();
        }
        if (this.pendingAdapter != null) {
            this.pendingAdapter.onActivityDestroyed();
        }
        if (this.loader != null) {
            this.loader.release();
            this.loader = null;
        }
        this.timeout.cancelTimeout();
    }

    public boolean isReady() {
        // Returns false while state is null; otherwise readiness is whatever BannerState.isReady
        // decides for the current state.
        return this.state != null && this.state.isReady();
    }

    @RequiresPermission("android.permission.INTERNET")
    @UiThread
    public void loadAd() {
        // With a null state, nothing is logged and no callback fires.
        if (this.state != null) {
            PrivitoLogger.info("Loading ad ID: " + this.config.getAdUnitId());
            PrivitoLogger.info(String.format("Ad state is [%s]", this.state));
            // Example: the state is INITIAL and the storage reports 30 seconds left in the request
            // timeout. The banner logs this and calls onAdLoadFailed(ERROR); the state is not
            // LOADING, so it stays INITIAL, and the app gets onAdFailed.
            switch (this.state) {
                case INITIAL:
                case IMPRESSION:
                case CLICK:
                    if (!this.adUnitStorage.isRequestTimeoutElapsed()) {
                        long remainingSeconds = this.adUnitStorage.getRequestTimeoutRemainingSeconds();
                        PrivitoLogger.info(String.format("Too many requests. Next loading after %s seconds", remainingSeconds));
                        onAdLoadFailed(ResponseStatus.ERROR);
                        break;
                    } else {
                        requestAd();
                        break;
                    }
                // A LOADED ad still within its TTL is reported again through a synchronous
                // onAdLoaded with no new request. A null loadedAtMillis or an expired TTL triggers
                // a fresh request.
                case LOADED:
                    if (this.loadedAtMillis != null && !this.adUnitStorage.isTtlExpired(this.loadedAtMillis)) {
                        PrivitoLogger.info("Ad has been loaded already");
                        if (this.eventCallback != null) {
                            this.eventCallback.onAdLoaded();
                            break;
                        }
                    } else {
                        requestAd();
                        break;
                    }
                    break;
                // LOADING and any other state land here, so a second loadAd while a request is
                // running only logs.
                default:
                    PrivitoLogger.info(String.format("Ad state is in [%s] state, can't load", this.state));
                    break;
            }
        }
    }

    @CallSuper
    @UiThread
    public void clear() {
        // Asks both adapters to clear and drops the loader. The state, the adapter references and
        // the load timeout stay as they are.
        if (this.loadedAdapter != null) {
            this.loadedAdapter.clear();
        }
        if (this.pendingAdapter != null) {
            this.pendingAdapter.clear();
        }
        if (this.loader != null) {
            this.loader.release();
            this.loader = null;
        }
    }

    @UiThread
    protected void showAd() {
        // Shows only when the state reports ready. When it is ready but no adapter is loaded, it
        // returns silently; when it is not ready, it only logs.
        if (isReady()) {
            if (this.loadedAdapter != null) {
                this.loadedAdapter.showAd();
                return;
            }
            return;
        }
        PrivitoLogger.info("Can't show ad ID: " + this.config.getAdUnitId() + ". Cause it's not ready. State is " + this.state);
    }

    @UiThread
    @VisibleForTesting
    void requestAd() {
        // Clearing loadedAtMillis first means that if this request fails, a later loadAd in the
        // LOADED state requests again instead of reusing a stale ad. The LOADING state blocks
        // further loadAd calls until a result arrives.
        this.loadedAtMillis = null;
        setState(BannerState.LOADING);
        getLoader().startLoading(this.loadable, this);
    }

    @CallSuper
    @UiThread
    protected void loadMediationSuccess(@NonNull MediationResponse response) {
        try {
            // Starts at index 0. The CommandChain constructor throws for an empty list or a null
            // first command; for example, an empty list gives 0 >= 0, which becomes
            // onAdLoadFailed(ERROR) and moves the state from LOADING back to INITIAL.
            this.commandChain = new CommandChain(response.getCommands(), 0);
            this.pendingAdapter = getAdapterParams().create(this.commandChain.getCommand());
            this.pendingAdapter.loadAd();
        } catch (InvalidConfigurationException e) {
            PrivitoLogger.error("Exception in mediation response", e);
            onAdLoadFailed(ResponseStatus.ERROR);
        }
    }

    @Override
    @UiThread
    public void onLoadCompleted(@NonNull Loader.Loadable loadable) {
        // The cast depends on requestAd always passing this banner's MediationLoadable. A null
        // response or any status other than OK is reported as EMPTY.
        MediationResponse response = ((MediationLoadable) loadable).getResponse();
        if (response != null && response.getStatus() == ResponseStatus.OK) {
            loadMediationSuccess(response);
        } else {
            onAdLoadFailed(ResponseStatus.EMPTY);
        }
    }

    @Override
    @UiThread
    public void onLoadCanceled(@NonNull Loader.Loadable loadable) {
        // A canceled load is reported to the app as EMPTY, not as an error.
        onAdLoadFailed(ResponseStatus.EMPTY);
    }

    @Override
    @UiThread
    public void onLoadError(@NonNull Loader.Loadable loadable, @NonNull IOException exception) {
        // A NetworkException is logged by its message alone, while other I/O errors also log the
        // stack trace; both are reported as ERROR.
        if (exception instanceof NetworkException) {
            PrivitoLogger.error(exception.getMessage());
        } else {
            PrivitoLogger.error(exception.getMessage(), exception);
        }
        onAdLoadFailed(ResponseStatus.ERROR);
    }

    @CallSuper
    @UiThread
    protected void onAdLoadFailed(@NonNull ResponseStatus status) {
        // Only LOADING is rolled back to INITIAL, so a throttled loadAd in the IMPRESSION or CLICK
        // state keeps that state. The callback here runs synchronously on the caller's thread.
        if (this.state == BannerState.LOADING) {
            setState(BannerState.INITIAL);
        }
        if (this.eventCallback != null) {
            this.eventCallback.onAdFailed(status);
        }
    }

    @VisibleForTesting
    void setState(@NonNull BannerState state) {
        this.state = state;
        PrivitoLogger.debug("Banner in " + state.name() + " state");
    }

    @NonNull
    private Loader getLoader() {
        // Creates the loader on first use after construction, clear or destroy.
        if (this.loader == null) {
            this.loader = new Loader("AdSdk_Loader_Ad");
        }
        return this.loader;
    }

    /**
     * Forwards ad events to both the banner-aware callback and the plain event callback.
     */
    private final class CallbackDispatcher implements AdEventCallback {
        @Nullable
        private final AdCallback adCallback;
        @Nullable
        private final AdEventCallback eventCallback;

        private CallbackDispatcher(@Nullable AdCallback adCallback, @Nullable AdEventCallback eventCallback) {
            this.adCallback = adCallback;
            this.eventCallback = eventCallback;
        }

        @Override
        public void onAdLoaded() {
            if (this.adCallback != null) {
                this.adCallback.onAdLoaded(AbstractBanner.this);
            }
            if (this.eventCallback != null) {
                this.eventCallback.onAdLoaded();
            }
        }

        @Override
        public void onAdFailed(ResponseStatus status) {
            if (this.adCallback != null) {
                this.adCallback.onAdFailed(AbstractBanner.this, status);
            }
            if (this.eventCallback != null) {
                this.eventCallback.onAdFailed(status);
            }
        }

        @Override
        public void onAdOpened() {
            if (this.adCallback != null) {
                this.adCallback.onAdOpened(AbstractBanner.this);
            }
            if (this.eventCallback != null) {
                this.eventCallback.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            if (this.adCallback != null) {
                this.adCallback.onAdClicked(AbstractBanner.this);
            }
            if (this.eventCallback != null) {
                this.eventCallback.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            if (this.adCallback != null) {
                this.adCallback.onAdClosed(AbstractBanner.this);
            }
            if (this.eventCallback != null) {
                this.eventCallback.onAdClosed();
            }
        }

        @Override
        public void onAdCompleted() {
            if (this.adCallback != null) {
                this.adCallback.onAdCompleted(AbstractBanner.this);
            }
            if (this.eventCallback != null) {
                this.eventCallback.onAdCompleted();
            }
        }
    }

    /**
     * Notifies the listener once per started timeout when a pending adapter takes too long to
     * load.
     */
    private static final class LoadTimeout {
        @NonNull
        private final Handler handler;
        /**
         * Reset by startTimeout and set by the task, so one armed timeout notifies at most once
         * even when several delayed runs are queued.
         */
        private boolean fired;
        @NonNull
        private final Runnable timeoutTask;

        private interface TimeoutListener {
            void onTimeout();
        }

        private LoadTimeout(@NonNull final TimeoutListener listener) {
            this.handler = new Handler();
            this.timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // Removing the task here drops any other queued runs of the same task, so
                    // overlapping startTimeout calls collapse into one notification.
                    LoadTimeout.this.handler.removeCallbacks(this);
                    // Guards the listener so it runs at most once per startTimeout.
                    if (!LoadTimeout.this.fired) {
                        LoadTimeout.this.fired = true;
                        listener.onTimeout();
                    }
                }
            };
        }

        /**
         * Each call posts another delayed run and arms the listener again. cancelTimeout removes
         * all of them.
         */
        public void startTimeout(int delayMillis) {
            this.fired = false;
            this.handler.postDelayed(this.timeoutTask, delayMillis);
        }

        void cancelTimeout() {
            // Removes every queued run but leaves fired unchanged; only startTimeout resets it.
            this.handler.removeCallbacks(this.timeoutTask);
        }
    }

    /**
     * Deduplicates events per loaded ad with impressionShown and clickHandled, which
     * onBannerLoaded resets. latencyBuilder measures client load time from onStartLoad until the
     * load succeeds or fails.
     */
    abstract class AdapterListener implements MediationAdapter.Listener {
        boolean clickHandled;
        @NonNull
        private final Latency.Builder latencyBuilder = new Latency.Builder();
        boolean impressionShown;

        AdapterListener() {
        }

        @Override
        @CallSuper
        public void onStartLoad(@NonNull final MediationCommand command, @NonNull NetworkTimeout timeout) {
            PrivitoLogger.info(String.format("Ad from [%s] network is start load", command.getNetwork()));
            PrivitoLogger.debug("With token: " + command.getToken());
            this.latencyBuilder.startClientMeasure();
            // Called for each command that starts loading, so each fallback adapter gets its own
            // limit from its NetworkTimeout.
            AbstractBanner.this.timeout.startTimeout(timeout.delayMillis);
        }

        @Override
        @CallSuper
        public void onBannerLoaded(@NonNull MediationCommand command) {
            PrivitoLogger.info(String.format("Ad from [%s] network is loaded", command.getNetwork()));
            String token = command.getToken();
            PrivitoLogger.debug("With token: " + token);
            this.latencyBuilder.stopClientMeasure();
            // Invalidates the previous ad before the promotion, so at most one adapter is held as
            // loaded.
            if (AbstractBanner.this.loadedAdapter != null) {
                AbstractBanner.this.loadedAdapter.invalidateAd();
                AbstractBanner.this.loadedAdapter = null;
            }
            AbstractBanner.this.loadedAdapter = AbstractBanner.this.pendingAdapter;
            AbstractBanner.this.pendingAdapter = null;
            // The pending adapter is now loaded, so the timeout must not interrupt it later.
            AbstractBanner.this.timeout.cancelTimeout();
            this.clickHandled = false;
            this.impressionShown = false;
            AbstractBanner.this.setState(BannerState.LOADED);
            // Uses uptimeMillis, the clock later passed to isTtlExpired through loadedAtMillis, so
            // changes to the wall clock do not affect the TTL.
            AbstractBanner.this.loadedAtMillis = SystemClock.uptimeMillis();
            if (AbstractBanner.this.eventCallback != null) {
                AbstractBanner.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractBanner.this.eventCallback.onAdLoaded();
                    }
                });
            }
            String handshakeKey = AbstractBanner.this.adUnitStorage.getHandshakeKey();
            // Only GET_CLIENT_AD commands that have a non-empty token and a handshake key report
            // their measured latency. All other loads stop after notifying the app.
            if (command.getType() != CommandType.GET_CLIENT_AD || TextUtils.isEmpty(token) || TextUtils.isEmpty(handshakeKey)) {
                return;
            }
            CallbackService.postExternalNetwork(AbstractBanner.this.appContext, AbstractBanner.this.config.getAdUnitId(), AbstractBanner.this.config.getType(), handshakeKey, command.getNetwork(), token, AdapterStatus.OK, this.latencyBuilder.build());
        }

        @Override
        @CallSuper
        public void onFailedToLoad(@NonNull MediationCommand command, @NonNull final AdapterStatus adapterStatus) {
            PrivitoLogger.info(String.format("Ad from [%s] network is failed to load", command.getNetwork()));
            String token = command.getToken();
            PrivitoLogger.debug("With status: " + adapterStatus + ", with token: " + token);
            this.latencyBuilder.stopClientMeasure();
            // Stops the timer for the failed adapter. If a fallback follows, its own onStartLoad
            // arms the timer again.
            AbstractBanner.this.timeout.cancelTimeout();
            if (AbstractBanner.this.state == BannerState.LOADING) {
                AbstractBanner.this.setState(BannerState.INITIAL);
            }
            String handshakeKey = AbstractBanner.this.adUnitStorage.getHandshakeKey();
            if (command.getType() == CommandType.GET_CLIENT_AD && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshakeKey)) {
                CallbackService.postExternalNetwork(AbstractBanner.this.appContext, AbstractBanner.this.config.getAdUnitId(), AbstractBanner.this.config.getType(), handshakeKey, command.getNetwork(), token, adapterStatus, this.latencyBuilder.build());
            }
            // With no chain or no further command, the failure is final. The adapter status maps
            // one to one onto the response status, and any other value becomes null. Example:
            // three commands and the chain at index 2 gives 3 < 3, which is false, so the failure
            // is final.
            if (AbstractBanner.this.commandChain == null || !AbstractBanner.this.commandChain.hasNext()) {
                if (AbstractBanner.this.eventCallback != null) {
                    AbstractBanner.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResponseStatus responseStatus;
                            switch (adapterStatus) {
                                case OK:
                                    responseStatus = ResponseStatus.OK;
                                    break;
                                case EMPTY:
                                    responseStatus = ResponseStatus.EMPTY;
                                    break;
                                case ERROR:
                                    responseStatus = ResponseStatus.ERROR;
                                    break;
                                default:
                                    responseStatus = null;
                                    break;
                            }
                            AbstractBanner.this.eventCallback.onAdFailed(responseStatus);
                        }
                    });
                    return;
                }
                return;
            }
            // Fall back to the next mediation command in the chain
            AbstractBanner.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AbstractBanner.this.commandChain = AbstractBanner.this.commandChain.next();
                        AbstractBanner.this.pendingAdapter = AbstractBanner.this.getAdapterParams().create(AbstractBanner.this.commandChain.getCommand());
                        AbstractBanner.this.pendingAdapter.loadAd();
                    } catch (InvalidConfigurationException e) {
                        PrivitoLogger.error("Exception in mediation response", e);
                        if (AbstractBanner.this.eventCallback != null) {
                            AbstractBanner.this.eventCallback.onAdFailed(ResponseStatus.ERROR);
                        }
                    }
                }
            });
        }

        @Override
        @CallSuper
        public void onBannerShow(@NonNull MediationCommand command, @NonNull List<String> impressionUrls) {
            // Counted once per loaded ad. The impression starts the storage's request timeout, so
            // a loadAd in the IMPRESSION state within that window fails with ERROR.
            if (!this.impressionShown) {
                this.impressionShown = true;
                PrivitoLogger.info(String.format("Ad from [%s] network is shown", command.getNetwork()));
                String token = command.getToken();
                PrivitoLogger.debug("With token: " + token);
                // Starts the storage's impression-based request timeout that loadAd checks before
                // any new request.
                AbstractBanner.this.adUnitStorage.startRequestTimeoutByImpression();
                AbstractBanner.this.setState(BannerState.IMPRESSION);
                if (AbstractBanner.this.eventCallback != null) {
                    AbstractBanner.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AbstractBanner.this.eventCallback.onAdOpened();
                        }
                    });
                }
                String handshakeKey = AbstractBanner.this.adUnitStorage.getHandshakeKey();
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshakeKey)) {
                    CallbackService.postImpression(AbstractBanner.this.appContext, AbstractBanner.this.config.getAdUnitId(), AbstractBanner.this.config.getType(), handshakeKey, command.getNetwork(), token, impressionUrls, getLatency());
                }
            }
        }

        /**
         * Reads latency from the loaded adapter when it implements Latent, and returns null
         * otherwise; latencyBuilder is not used here.
         */
        @Nullable
        private Latency getLatency() {
            return AbstractBanner.this.loadedAdapter instanceof Latent ? ((Latent) AbstractBanner.this.loadedAdapter).getLatency() : null;
        }

        @Override
        @CallSuper
        public final void onBannerClicked(@NonNull MediationCommand command, @NonNull List<String> clickUrls, @NonNull List<String> impressionUrls) {
            // Handled once per loaded ad. A missing impression is reported first, so an impression
            // is recorded before the click. Clearing commandChain stops any later failure from
            // falling back to another command.
            if (!this.clickHandled) {
                this.clickHandled = true;
                if (!this.impressionShown) {
                    onBannerShow(command, impressionUrls);
                }
                PrivitoLogger.info(String.format("Ad from [%s] network is clicked", command.getNetwork()));
                String token = command.getToken();
                PrivitoLogger.debug("With token: " + token);
                // Starts the click-based request timeout that loadAd checks in the CLICK state.
                AbstractBanner.this.adUnitStorage.startRequestTimeoutByClick();
                AbstractBanner.this.setState(BannerState.CLICK);
                AbstractBanner.this.commandChain = null;
                if (AbstractBanner.this.eventCallback != null) {
                    AbstractBanner.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AbstractBanner.this.eventCallback.onAdClicked();
                        }
                    });
                }
                String handshakeKey = AbstractBanner.this.adUnitStorage.getHandshakeKey();
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshakeKey)) {
                    CallbackService.postClick(AbstractBanner.this.appContext, AbstractBanner.this.config.getAdUnitId(), AbstractBanner.this.config.getType(), handshakeKey, command.getNetwork(), token, clickUrls);
                }
            }
        }

        @Override
        @CallSuper
        public final void onBannerClose(@NonNull MediationCommand command) {
            PrivitoLogger.info(String.format("Ad from [%s] network is closed", command.getNetwork()));
            PrivitoLogger.debug("With token: " + command.getToken());
            // Returning to INITIAL means the next loadAd still has to pass the request timeout
            // check. This event is not deduplicated.
            AbstractBanner.this.setState(BannerState.INITIAL);
            if (AbstractBanner.this.eventCallback != null) {
                AbstractBanner.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractBanner.this.eventCallback.onAdClosed();
                    }
                });
            }
        }

        @Override
        @CallSuper
        public final void onVideoComplete(@NonNull MediationCommand command) {
            PrivitoLogger.info(String.format("Ad video from [%s] network is completed", command.getNetwork()));
            String token = command.getToken();
            PrivitoLogger.debug("With token: " + token);
            if (AbstractBanner.this.eventCallback != null) {
                AbstractBanner.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AbstractBanner.this.eventCallback.onAdCompleted();
                    }
                });
            }
            String handshakeKey = AbstractBanner.this.adUnitStorage.getHandshakeKey();
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(handshakeKey)) {
                CallbackService.postVideoCompleted(AbstractBanner.this.appContext, AbstractBanner.this.config.getAdUnitId(), AbstractBanner.this.config.getType(), handshakeKey, command.getNetwork(), token);
            }
        }
    }

    /**
     * Position within the list of mediation commands returned by the server.
     */
    private static final class CommandChain {
        @NonNull
        private final MediationCommand command;
        @NonNull
        private final List<MediationCommand> commands;
        private final int index;

        private CommandChain(@NonNull List<MediationCommand> commands, int index) throws InvalidConfigurationException {
            // The check makes index a valid position and the entry non-null, so getCommand never
            // returns null.
            if (index >= commands.size()) {
                throw new InvalidConfigurationException("Command index [" + index + "] out of bounds, total [" + commands.size() + "]");
            }
            MediationCommand command = commands.get(index);
            if (command == null) {
                throw new InvalidConfigurationException("Empty command at [" + index + "], total [" + commands.size() + "]");
            }
            this.commands = commands;
            this.command = command;
            this.index = index;
        }

        @NonNull
        private MediationCommand getCommand() {
            return this.command;
        }

        @NonNull
        private CommandChain next() throws InvalidConfigurationException {
            return new CommandChain(this.commands, this.index + 1);
        }

        /**
         * Example: with two commands, index 0 gives 1 < 2, which is true, and index 1 gives 2 < 2,
         * which is false.
         */
        private boolean hasNext() {
            return this.index + 1 < this.commands.size();
        }
    }
}
