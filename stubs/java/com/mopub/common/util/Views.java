// Stand-in for MoPub's com.mopub.common.util.Views: view helpers.
package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class Views {
    private Views() {
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
