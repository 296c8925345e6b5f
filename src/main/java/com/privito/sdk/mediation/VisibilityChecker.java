package com.privito.sdk.mediation;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * Tells whether enough of a view is on screen: shown (it and its parents visible, attached) and
 * the given share of its area inside the window's visible part.
 */
public class VisibilityChecker {

    private final Rect visibleRect = new Rect();

    public boolean isVisible(@NonNull View view, int minVisiblePercent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        final long area = (long) view.getWidth() * view.getHeight();
        final long visibleArea = (long) visibleRect.width() * visibleRect.height();
        return area > 0 && visibleArea * 100 >= area * minVisiblePercent;
    }
}
