package com.privito.sdk.mediation;

import android.support.annotation.NonNull;
import android.util.Printer;
import android.view.View;

import java.util.Map;
import java.util.HashMap;

/**
 * The impression trackers of one adapter, one per view.
 */
public class ViewImpressionTrackerManager implements Dumpable {

    private final Map<View, ViewImpressionTracker> trackers = new HashMap<>();

    /**
     * Starts tracking the view; a view whose impression was already recorded is not tracked again
     * (false), an unfinished tracker of the view is replaced.
     */
    public boolean add(@NonNull View view, @NonNull ViewImpressionTracker.Listener listener,
                       @NonNull ImpressionOptions options, @NonNull VisibilityChecker visibilityChecker) {
        final ViewImpressionTracker old = trackers.get(view);
        if (old != null) {
            if (old.isRecorded()) {
                return false;
            }
            old.stop();
        }
        final ViewImpressionTracker tracker = new ViewImpressionTracker(view, listener, options, visibilityChecker);
        trackers.put(view, tracker);
        tracker.start();
        return true;
    }

    public void clear() {
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.stop();
        }
        trackers.clear();
    }

    @Override
    public void dump(@NonNull Printer pw, @NonNull String prefix) {
        pw.println(prefix + "ViewImpressionTrackerManager (" + trackers.size() + " views)");
        for (ViewImpressionTracker tracker : trackers.values()) {
            tracker.dump(pw, prefix + "  ");
        }
    }
}
