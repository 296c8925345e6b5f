/*
 * Lays out a native ad as a story card in code, placing the view's inherited child views (title,
 * attribution, star rating, icon, cover, text, call to action and ad-choice container) into nested
 * LinearLayouts. BUILDER is the factory that code holding only a context and attributes uses to
 * get this layout, since the constructor is package-private. All arrangement happens once in the
 * constructor; nothing is rebuilt later.
 */
package com.privito.sdk.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Native ad as a story card: icon beside title, attribution and rating; a large cover; the text;
 * the call to action across the card; the ad-choice mark in the top right corner.
 */
public class StoryCardNativeAdView extends NativeAdView {

    public static final Builder BUILDER = new Builder() {
        @NonNull
        @Override
        public NativeAdView build(@NonNull Context context, @NonNull Attributes attributes) {
            return new StoryCardNativeAdView(context, attributes);
        }
    };

    StoryCardNativeAdView(@NonNull Context context, @NonNull Attributes attributes) {
        super(context, attributes);
        // One spacing value serves as the header padding, the icon's right margin and the text and
        // button margins.
        final int pad = dp(8);

        final LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.addView(titleView);
        titles.addView(adAttributionView);
        // Explicit WRAP_CONTENT params keep the rating at its own width; a vertical LinearLayout's
        // default params would stretch it across the column.
        titles.addView(starRatingView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setPadding(pad, pad, pad, pad);
        final LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.rightMargin = pad;
        header.addView(iconView, iconParams);
        // Width 0 with weight 1 gives the title column all the header width left after the 40 by
        // 40 icon and its margin.
        header.addView(titles, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        final LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.addView(header);
        // The cover spans the card's width at a fixed height, whatever the loaded image's
        // proportions.
        card.addView(coverContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(180)));
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // No bottom margin here, since the call to action's top margin already supplies the gap
        // below the text.
        textParams.setMargins(pad, pad, pad, 0);
        card.addView(textView, textParams);
        final LinearLayout.LayoutParams ctaParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ctaParams.setMargins(pad, pad, pad, pad);
        card.addView(callToActionView, ctaParams);

        // The card is added before the ad-choice container, so the later child draws on top of the
        // card's top right corner.
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(adChoiceContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }
}
