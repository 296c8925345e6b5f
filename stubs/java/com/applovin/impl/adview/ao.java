// Stand-in for AppLovin's com.applovin.impl.adview.ao: the view an interstitial ad is drawn in
// (a solid-colour placeholder) and the close control thresholds it takes from its ad.
package com.applovin.impl.adview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.impl.sdk.AppLovinAdImpl;

public class ao extends View {
    private final AppLovinAdImpl ad;

    public ao(Context context, AppLovinAdImpl ad) {
        super(context);
        this.ad = ad;
        setBackgroundColor(Color.rgb(0, 150, 136));
    }

    /** Milliseconds before the close control shows first. */
    public long g() {
        return ad.getCloseDelayMillis();
    }

    /** Milliseconds before the close control shows again after the landing page. */
    public long h() {
        return ad.getReturnCloseDelayMillis();
    }
}
