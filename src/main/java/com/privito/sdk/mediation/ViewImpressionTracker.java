/*
 * Every 250 ms a reusable Runnable on the main looper asks the VisibilityChecker about
 * options.minVisiblePercent and keeps the time the current visible stretch began. Once that
 * stretch reaches options.minVisibleMillis, the tracker marks itself recorded, stops and calls the
 * listener; after that, start does nothing. Any invisible check or a stop resets the stretch, so
 * the full duration is needed again.
 */
package com.privito.sdk.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Printer;
import android.view.View;

/**
 * Watches one view on the main thread and records its impression once, when the view has stayed
 * visible as the options say. A break in visibility starts the wait over.
 */
public class ViewImpressionTracker implements Dumpable {

    /**
     * Visibility is sampled at this interval. With minVisibleMillis 1000 and the view first seen
     * visible at check time 0, recording happens at the check near 1000 ms.
     */
    static final long CHECK_INTERVAL_MILLIS = 250;

    public interface Listener {
        void recordImpression(@NonNull View view);
    }

    @NonNull
    private final View view;
    @NonNull
    private final Listener listener;
    @NonNull
    private final ImpressionOptions options;
    @NonNull
    private final VisibilityChecker visibilityChecker;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkVisibility();
        }
    };
    /** Uptime since which the view is visible, -1 while it is not. */
    private long visibleSince = -1;
    private boolean recorded;
    private boolean started;

    public ViewImpressionTracker(@NonNull View view, @NonNull Listener listener,
                                 @NonNull ImpressionOptions options, @NonNull VisibilityChecker visibilityChecker) {
        this.view = view;
        this.listener = listener;
        this.options = options;
        this.visibilityChecker = visibilityChecker;
    }

    public void start() {
        if (!started && !recorded) {
            started = true;
            handler.post(check);
        }
    }

    public void stop() {
        started = false;
        visibleSince = -1;
        handler.removeCallbacks(check);
    }

    public boolean isRecorded() {
        return recorded;
    }

    private void checkVisibility() {
        // A check already dequeued when stop was called ends here without posting the next one.
        if (!started) {
            return;
        }
        if (visibilityChecker.isVisible(view, options.minVisiblePercent)) {
            final long now = SystemClock.uptimeMillis();
            if (visibleSince < 0) {
                visibleSince = now;
            }
            if (now - visibleSince >= options.minVisibleMillis) {
                // recorded and stop come before the listener call, so a listener that calls start
                // finds the tracker finished.
                recorded = true;
                stop();
                listener.recordImpression(view);
                return;
            }
        } else {
            visibleSince = -1;
        }
        handler.postDelayed(check, CHECK_INTERVAL_MILLIS);
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "ViewImpressionTracker {view=" + view + ", started=" + started
                + ", visibleSince=" + visibleSince + ", recorded=" + recorded + "}");
    }
}
