/*
 * Places the parts that NativeAdView builds into a vertical card and overlays the ad-choice
 * container on it. BUILDER is the factory NativeAd.Builder falls back to when the app picks no
 * layout.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Native ad as a list card: cover on top; icon beside title, rating and text; attribution and
 * call to action at the bottom; the ad-choice mark in the top right corner.
 */
public class FeedCardNativeAdView extends NativeAdView {

    /**
     * The factory holds no state, so one shared instance serves every NativeAd.
     */
    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView build(@NonNull Context context, @NonNull Attributes attributes) {
            return new FeedCardNativeAdView(context, attributes);
        }
    };

    FeedCardNativeAdView(@NonNull Context context, @NonNull Attributes attributes) {
        super(context, attributes);
        // 8 dp, converted to pixels for the current screen by dp().
        final int pad = dp(8);

        final LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.addView(titleView);
        // Children of a vertical LinearLayout default to full width, which the title and text
        // views keep; the rating bar gets wrap-content so it stays at its own width.
        texts.addView(starRatingView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        texts.addView(textView);

        final LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setPadding(pad, pad, pad, 0);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = pad;
        header.addView(iconView, iconParams);
        // Zero width with weight 1 gives the text column all the width left after the 40 dp icon
        // and its 8 dp margin.
        header.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        final LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setPadding(pad, 0, pad, pad);
        // Same weight trick: the attribution takes the free width and pushes the call to action to
        // the right end.
        footer.addView(adAttributionView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        footer.addView(callToActionView);

        final LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // The cover has a fixed 120 dp height; when renderAdData sets coverContainer to GONE, the
        // card shrinks by that height.
        card.addView(coverContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(120)));
        card.addView(header);
        card.addView(footer);

        // Card and ad-choice container are both children of this FrameLayout; the container is
        // added last, so its mark is drawn over the card's top right corner.
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(adChoiceContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }
}
