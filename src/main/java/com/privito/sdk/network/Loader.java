/*
 * Runs blocking loads on one named background thread and hands each outcome back on the main
 * thread. startLoading queues a Runnable on a single-thread executor, so loads run one at a time
 * in the order they were started; the worker calls load unless the Loadable is already canceled,
 * then deliver posts the outcome to the main looper. The volatile released flag is shared by both
 * threads: once release sets it, startLoading throws and pending deliveries return without calling
 * the Callback.
 */
package com.privito.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.privito.sdk.utils.PrivitoLogger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs Loadables one after another on its own thread and reports each outcome to its Callback on
 * the main thread. After release nothing more is delivered.
 */
public class Loader {

    public interface Loadable {
        void cancelLoad();

        boolean isLoadCanceled();

        @WorkerThread
        void load() throws IOException, InterruptedException;
    }

    public interface Callback {
        @UiThread
        void onLoadCompleted(@NonNull Loadable loadable);

        @UiThread
        void onLoadCanceled(@NonNull Loadable loadable);

        @UiThread
        void onLoadError(@NonNull Loadable loadable, @NonNull IOException exception);
    }

    @NonNull
    private final ExecutorService executor;
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    public Loader(@NonNull final String threadName) {
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                return new Thread(runnable, threadName);
            }
        });
    }

    public void startLoading(@NonNull final Loadable loadable, @NonNull final Callback callback) {
        if (released) {
            throw new IllegalStateException("Loader is released");
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                boolean interrupted = false;
                // Each failure kind becomes an outcome instead of escaping the thread: an
                // IOException is passed on, an InterruptedException (for instance after
                // shutdownNow interrupts the thread) marks the load canceled, and any
                // RuntimeException is logged and wrapped in an IOException so the Callback still
                // hears of it.
                try {
                    if (!loadable.isLoadCanceled()) {
                        loadable.load();
                    }
                } catch (IOException e) {
                    error = e;
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (RuntimeException e) {
                    PrivitoLogger.error("Unexpected exception loading", e);
                    error = new IOException(e);
                }
                deliver(loadable, callback, error, interrupted);
            }
        });
    }

    /**
     * Interrupts the loading thread and drops every outcome not yet delivered. The Loadables are
     * left as they are, so a banner can hand the same one to a new Loader.
     */
    public void release() {
        released = true;
        executor.shutdownNow();
    }

    private void deliver(@NonNull final Loadable loadable, @NonNull final Callback callback,
                         final IOException error, final boolean interrupted) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                // The cancel flag is read again here, so a Loadable canceled while loading is
                // reported as canceled even if load finished or failed; cancellation wins over an
                // error, and an error over success.
                if (interrupted || loadable.isLoadCanceled()) {
                    callback.onLoadCanceled(loadable);
                } else if (error != null) {
                    callback.onLoadError(loadable, error);
                } else {
                    callback.onLoadCompleted(loadable);
                }
            }
        });
    }
}
