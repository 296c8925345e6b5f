// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView: the frame a
// native ad is shown in.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }
}
