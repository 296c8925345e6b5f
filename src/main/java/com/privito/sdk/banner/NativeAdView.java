/*
 * Base class for native ad layouts. The constructor creates every part in code, applies the app's
 * Attributes and then renders an empty ad, so the optional parts start hidden. renderAdData is the
 * path that fills the parts: it hides any part the ad lacks and puts in a network's media or
 * ad-choice view when one is given. getClickableViews then reports only the clickable parts left
 * visible. Subclasses only place the protected views into their layout, Builder lets NativeAd
 * create the chosen layout on demand, and Attributes collects the app's styling through Setter
 * callbacks.
 */
package com.privito.sdk.banner;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privito.sdk.mediation.NativeAdData;
import com.privito.sdk.utils.PrivitoLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The view a native adapter renders its ad into. It builds the ad's parts in code (title, text,
 * icon, cover image, star rating, call to action, attribution label, ad-choice mark) and styles them
 * with the Attributes; a subclass arranges them into its card layout.
 */
public abstract class NativeAdView extends FrameLayout {

    /**
     * Makes the view of one card layout (FeedCardNativeAdView.BUILDER, StoryCardNativeAdView.BUILDER).
     */
    public interface Builder {
        @NonNull
        NativeAdView build(@NonNull Context context, @NonNull Attributes attributes);
    }

    /**
     * The part views are created once and reused on every render; a subclass adds each of them to
     * its layout exactly once, because a view cannot have two parents.
     */
    @NonNull
    protected final TextView titleView;
    @NonNull
    protected final TextView textView;
    @NonNull
    protected final ImageView iconView;
    @NonNull
    protected final ImageView coverImageView;
    /** Holds the cover image, or the network's media view in its place. */
    @NonNull
    protected final FrameLayout coverContainer;
    @NonNull
    protected final RatingBar starRatingView;
    /**
     * Typed as TextView but created as a Button in the constructor.
     */
    @NonNull
    protected final TextView callToActionView;
    @NonNull
    protected final TextView adAttributionView;
    /** Holds the ad-choice mark; subclasses place it over a corner. */
    @NonNull
    protected final FrameLayout adChoiceContainer;

    protected NativeAdView(@NonNull Context context, @NonNull Attributes attributes) {
        super(context);
        titleView = new TextView(context);
        // The title is 16 sp, at most two lines and cut with an ellipsis; its colour is set only
        // when the app chose one, and otherwise the theme's colour stays.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        if (attributes.title.textColor != null) {
            titleView.setTextColor(attributes.title.textColor);
        }
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setMaxLines(3);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverImageView = new ImageView(context);
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverContainer = new FrameLayout(context);
        coverContainer.addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The style comes from Attributes.StarRating and defaults to the small rating bar. A
        // RatingBar takes its default style attribute only at construction, so changing it later
        // needs a new view.
        starRatingView = new RatingBar(context, null, attributes.starRating.style.styleAttr);
        // Five stars in half-star steps; setIsIndicator makes the bar display-only, so the user
        // cannot change the rating.
        starRatingView.setNumStars(5);
        starRatingView.setStepSize(0.5f);
        starRatingView.setIsIndicator(true);
        callToActionView = new Button(context);
        adAttributionView = new TextView(context);
        adAttributionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // 0 is the int field's default and means no string resource was set, so the literal label
        // is used instead.
        if (attributes.adAttribution.defaultText != 0) {
            adAttributionView.setText(attributes.adAttribution.defaultText);
        } else {
            adAttributionView.setText("Ad");
        }
        adChoiceContainer = new FrameLayout(context);
        // Nothing shows until an ad is rendered.
        renderAdData(new NativeAdData.AdData.Builder().build());
    }

    public void renderAdData(@NonNull NativeAdData.AdData adData) {
        // For ads that bring neither a network media view nor an ad-choice view.
        renderAdData(adData, null, null);
    }

    /**
     * Shows the ad's parts; a part the ad lacks is hidden. adChoiceView (the network's own mark)
     * replaces the mark built from the data, mediaView (the network's media) replaces the cover.
     */
    public void renderAdData(@NonNull NativeAdData.AdData adData, @Nullable View adChoiceView, @Nullable View mediaView) {
        // Null or zero-length text hides a text part; any other text shows it.
        showText(titleView, adData.getTitle());
        showText(textView, adData.getText());
        showText(callToActionView, adData.getCallToAction());
        showImage(iconView, adData.getIcon());

        // The container still holds the cover image or a media view from the previous render, so
        // it is emptied first.
        coverContainer.removeAllViews();
        if (mediaView != null) {
            // A view can have only one parent, so the media view is first taken from any earlier
            // parent, such as another view that rendered the same ad.
            detach(mediaView);
            coverContainer.addView(mediaView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            coverContainer.setVisibility(VISIBLE);
        } else {
            coverContainer.addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            showImage(coverImageView, adData.getImage());
            // Without media the container follows the cover image, so an ad without an image
            // drawable hides the whole cover area.
            coverContainer.setVisibility(coverImageView.getVisibility());
        }

        final NativeAdData.AdData.Rating rating = adData.getStarRating();
        // A rating whose value is null hides the bar just like a missing rating does.
        if (rating != null && rating.value != null) {
            starRatingView.setRating(rating.value.floatValue());
            starRatingView.setVisibility(VISIBLE);
        } else {
            starRatingView.setVisibility(GONE);
        }

        // Emptied on each render so that a mark from an earlier ad does not stay.
        adChoiceContainer.removeAllViews();
        final NativeAdData.AdData.AdChoice adChoice = adData.getAdChoice();
        if (adChoiceView != null) {
            detach(adChoiceView);
            adChoiceContainer.addView(adChoiceView);
        } else if (adChoice != null && adChoice.icon != null && adChoice.icon.drawable != null) {
            // The fallback mark needs an icon drawable; with neither that nor an adChoiceView, the
            // container stays empty and is hidden below.
            final ImageView mark = new ImageView(getContext());
            mark.setImageDrawable(adChoice.icon.drawable);
            // The mark reacts to taps only when the ad gives a non-empty click URL.
            if (!TextUtils.isEmpty(adChoice.clickUrl)) {
                mark.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUrl(adChoice.clickUrl);
                    }
                });
            }
            // The mark is a 20 dp square.
            adChoiceContainer.addView(mark, new LayoutParams(dp(20), dp(20)));
        }
        // Visible exactly when one of the two branches above added a child.
        adChoiceContainer.setVisibility(adChoiceContainer.getChildCount() > 0 ? VISIBLE : GONE);
        // The attribution label depends on the title alone: an ad without a title shows no label,
        // so the constructor's empty render hides it too.
        adAttributionView.setVisibility(TextUtils.isEmpty(adData.getTitle()) ? GONE : VISIBLE);
    }

    @NonNull
    public TextView getTitleView() {
        return titleView;
    }

    @NonNull
    public TextView getTextView() {
        return textView;
    }

    @NonNull
    public ImageView getIconView() {
        return iconView;
    }

    @NonNull
    public ImageView getCoverImageView() {
        return coverImageView;
    }

    @NonNull
    public TextView getCallToActionView() {
        return callToActionView;
    }

    /**
     * The shown parts a tap on which opens the ad.
     */
    @NonNull
    public Collection<View> getClickableViews() {
        // Only these five parts can be returned, and only while visible; the rating, the
        // attribution and the ad-choice mark are never included.
        final List<View> views = new ArrayList<>();
        for (View view : new View[]{titleView, textView, iconView, coverImageView, callToActionView}) {
            if (view.getVisibility() == VISIBLE) {
                views.add(view);
            }
        }
        return views;
    }

    protected final int dp(int value) {
        // Scales by screen density and rounds to whole pixels, so 8 dp at density 2.0 gives 16 px
        // and 40 dp at density 1.5 gives 60 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private static void showText(@NonNull TextView view, @Nullable String text) {
        view.setText(text);
        // The text is set even when the view is then hidden, so the previous ad's text does not
        // stay on the view.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private static void showImage(@NonNull ImageView view, @Nullable NativeAdData.AdData.Image image) {
        // A missing image, or one without a drawable, clears the view and hides it.
        final Drawable drawable = image == null ? null : image.drawable;
        view.setImageDrawable(drawable);
        view.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    private static void detach(@NonNull View view) {
        // Only a ViewGroup can remove a child; a view without a parent is left as it is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void openUrl(@NonNull String url) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the browser start from any context this view was built
            // with, not only from an Activity.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, the tap only logs this.
            PrivitoLogger.error("No activity for " + url);
        }
    }

    /**
     * Looks of the ad's parts, set by the app through Setters.
     */
    public static class Attributes {

        /**
         * Gets the current settings object and returns the one to keep, which may be the same
         * object after editing it or a new one.
         */
        public interface Setter<T> {
            @NonNull
            T set(@NonNull T builder);
        }

        /**
         * Package-private so the NativeAdView constructor can read them directly. They are read
         * only there, so changing Attributes later does not restyle views already built.
         */
        @NonNull
        Title title = new Title();
        @NonNull
        StarRating starRating = new StarRating();
        @NonNull
        AdAttribution adAttribution = new AdAttribution();

        @NonNull
        public Attributes setTitle(@NonNull Setter<Title> setter) {
            title = setter.set(title);
            return this;
        }

        @NonNull
        public Attributes setStarRating(@NonNull Setter<StarRating> setter) {
            starRating = setter.set(starRating);
            return this;
        }

        @NonNull
        public Attributes setAdAttribution(@NonNull Setter<AdAttribution> setter) {
            adAttribution = setter.set(adAttribution);
            return this;
        }

        public static class Text {
            /**
             * Null means no colour was chosen; the constructor applies the colour only for the
             * title.
             */
            @Nullable
            Integer textColor;

            @NonNull
            public Text setTextColor(int color) {
                textColor = color;
                return this;
            }
        }

        public static class Title extends Text {
        }

        public static class StarRating {
            public enum Style {
                /**
                 * Each style passes a framework rating bar style attribute to the RatingBar
                 * constructor; MEDIUM uses the indicator style, and SMALL is the default.
                 */
                SMALL(android.R.attr.ratingBarStyleSmall),
                MEDIUM(android.R.attr.ratingBarStyleIndicator),
                LARGE(android.R.attr.ratingBarStyle);

                final int styleAttr;

                Style(int styleAttr) {
                    this.styleAttr = styleAttr;
                }
            }

            @NonNull
            Style style = Style.SMALL;

            @NonNull
            public StarRating setStarRatingStyle(@NonNull Style style) {
                this.style = style;
                return this;
            }
        }

        public static class AdAttribution {
            /**
             * A string resource id; the default 0 makes the constructor fall back to the literal
             * label.
             */
            @StringRes
            int defaultText;

            @NonNull
            public AdAttribution setDefaultText(@StringRes int defaultText) {
                this.defaultText = defaultText;
                return this;
            }
        }
    }
}
