/*
 * Holds one native ad parsed from the ad server's string parameters: its assets, its click target
 * and its impression URLs. Builder.build reads the map, rejects an ad without a title, and hands
 * each image URL and the star rating to AdData.Builder as Setter callbacks. AdData.Builder applies
 * each callback at once to a fresh part builder and builds the part. AdData and its Image, Rating
 * and AdChoice parts are immutable once built, and any of their fields may be null. Images built
 * here carry only a URL; NativeAdResourceLoader later makes a copy of the AdData with drawables
 * added.
 */
package com.privito.sdk.mediation;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A native ad the ad server delivers: its assets (AdData), where a click goes and the URLs to call
 * on an impression. AdData is also what the network adapters fill from their network's ad and hand
 * to NativeAdView.
 */
public class NativeAdData {

    @NonNull
    public final AdData adData;
    @Nullable
    public final String clickUrl;
    @NonNull
    public final List<String> impressionUrls;

    /**
     * Package-private, so code outside the package gets instances only from Builder.build. The
     * list is stored as passed, and build always passes an unmodifiable or empty one.
     */
    NativeAdData(@NonNull AdData adData, @Nullable String clickUrl, @NonNull List<String> impressionUrls) {
        this.adData = adData;
        this.clickUrl = clickUrl;
        this.impressionUrls = impressionUrls;
    }

    /**
     * Fills a part builder in place of the caller, e.g. an image from the network's ad.
     */
    public interface Setter<T> {
        /**
         * Called once with a new, empty part builder, and the returned builder is built straight
         * away. An implementation normally sets fields on the argument and returns it.
         */
        T set(@NonNull T builder);
    }

    /**
     * Reads the server ad's params: title, text, callToAction, iconUrl, imageUrl, starRating,
     * clickUrl and impressionUrls (comma separated). build() gives null without a title.
     */
    public static class Builder {
        @NonNull
        private final Map<String, String> params;

        public Builder(@NonNull Map<String, String> params) {
            this.params = params;
        }

        @Nullable
        public NativeAdData build() {
            final String title = params.get("title");
            // A missing key and an empty value both count as no title. In that case build returns
            // null before any other asset is read, so callers must handle that null.
            if (TextUtils.isEmpty(title)) {
                return null;
            }
            // Icon and image are always set, even without a URL: urlSetter(null) yields an Image
            // whose url and drawable are both null, not a null Image.
            final AdData.Builder builder = new AdData.Builder()
                    .setTitle(title)
                    .setText(params.get("text"))
                    .setCallToAction(params.get("callToAction"))
                    .setIcon(urlSetter(params.get("iconUrl")))
                    .setImage(urlSetter(params.get("imageUrl")));
            final String rating = params.get("starRating");
            // A missing or empty rating leaves starRating null.
            if (!TextUtils.isEmpty(rating)) {
                try {
                    // Double.valueOf gives 4.5 for "4.5". No range is applied, so "7" is kept as
                    // 7.0. Text like "five" throws, is skipped below and leaves no rating.
                    final Double value = Double.valueOf(rating);
                    // The parsed value is captured by the anonymous Setter, which setStarRating
                    // runs immediately on a new Rating.Builder.
                    builder.setStarRating(new Setter<AdData.Rating.Builder>() {
                        @Override
                        public AdData.Rating.Builder set(@NonNull AdData.Rating.Builder builder) {
                            return builder.setValue(value);
                        }
                    });
                } catch (NumberFormatException e) {
                    // no rating
                }
            }
            final String impressions = params.get("impressionUrls");
            // The string is split on commas with no trimming. For example, "u1,u2" gives two URLs
            // and "u1, u2" keeps the space before u2. A trailing comma, as in "u1,u2,", adds
            // nothing because String.split drops trailing empty strings. The copy is wrapped as
            // unmodifiable so callers cannot change the list.
            final List<String> impressionUrls = TextUtils.isEmpty(impressions)
                    ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(Arrays.asList(impressions.split(","))));
            // clickUrl is null when the key is absent, and no URL is checked for form.
            return new NativeAdData(builder.build(), params.get("clickUrl"), impressionUrls);
        }

        @NonNull
        private static Setter<AdData.Image.Builder> urlSetter(@Nullable final String url) {
            return new Setter<AdData.Image.Builder>() {
                @Override
                public AdData.Image.Builder set(@NonNull AdData.Image.Builder builder) {
                    return builder.setUrl(url);
                }
            };
        }
    }

    /**
     * The assets of one native ad. Every part may be missing.
     */
    public static class AdData {
        @Nullable
        private final String title;
        @Nullable
        private final String text;
        @Nullable
        private final String callToAction;
        @Nullable
        private final Image icon;
        @Nullable
        private final Image image;
        @Nullable
        private final Rating starRating;
        @Nullable
        private final AdChoice adChoice;

        /**
         * Package-private, so instances come from code in this package, such as AdData.Builder and
         * the resource loader's completed copy.
         */
        AdData(@Nullable String title, @Nullable String text, @Nullable String callToAction,
               @Nullable Image icon, @Nullable Image image, @Nullable Rating starRating,
               @Nullable AdChoice adChoice) {
            this.title = title;
            this.text = text;
            this.callToAction = callToAction;
            this.icon = icon;
            this.image = image;
            this.starRating = starRating;
            this.adChoice = adChoice;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getText() {
            return text;
        }

        @Nullable
        public String getCallToAction() {
            return callToAction;
        }

        @Nullable
        public Image getIcon() {
            return icon;
        }

        @Nullable
        public Image getImage() {
            return image;
        }

        @Nullable
        public Rating getStarRating() {
            return starRating;
        }

        @Nullable
        public AdChoice getAdChoice() {
            return adChoice;
        }

        /**
         * Mutable and reusable: fields not set stay null and each setter replaces the previous
         * value. Each build returns a new AdData that shares the current parts.
         */
        public static class Builder {
            private String title;
            private String text;
            private String callToAction;
            private Image icon;
            private Image image;
            private Rating starRating;
            private AdChoice adChoice;

            @NonNull
            public Builder setTitle(@Nullable String title) {
                this.title = title;
                return this;
            }

            @NonNull
            public Builder setText(@Nullable String text) {
                this.text = text;
                return this;
            }

            @NonNull
            public Builder setCallToAction(@Nullable String callToAction) {
                this.callToAction = callToAction;
                return this;
            }

            @NonNull
            public Builder setIcon(@NonNull Setter<Image.Builder> setter) {
                // The setter runs at once on a new Image.Builder and the built Image is stored. A
                // Setter therefore has no later effect, and a second call replaces the first
                // image.
                this.icon = setter.set(new Image.Builder()).build();
                return this;
            }

            @NonNull
            public Builder setImage(@NonNull Setter<Image.Builder> setter) {
                this.image = setter.set(new Image.Builder()).build();
                return this;
            }

            @NonNull
            public Builder setStarRating(@NonNull Setter<Rating.Builder> setter) {
                // Same pattern as setIcon. A setter that never calls setValue still gives a
                // non-null Rating whose value is null.
                this.starRating = setter.set(new Rating.Builder()).build();
                return this;
            }

            @NonNull
            public Builder setAdChoice(@NonNull Setter<AdChoice.Builder> setter) {
                this.adChoice = setter.set(new AdChoice.Builder()).build();
                return this;
            }

            @NonNull
            public AdData build() {
                return new AdData(title, text, callToAction, icon, image, starRating, adChoice);
            }
        }

        /**
         * An image by URL, by drawable or both; NativeAdResourceLoader fetches the drawable of a
         * URL-only image.
         */
        public static class Image {
            /**
             * NativeAdResourceLoader downloads only when drawable is null and url is non-empty. It
             * returns a new Image rather than changing this one.
             */
            @Nullable
            public final String url;
            @Nullable
            public final Drawable drawable;

            Image(@Nullable String url, @Nullable Drawable drawable) {
                this.url = url;
                this.drawable = drawable;
            }

            public static class Builder {
                private String url;
                private Drawable drawable;

                @NonNull
                public Builder setUrl(@Nullable String url) {
                    this.url = url;
                    return this;
                }

                @NonNull
                public Builder setDrawable(@Nullable Drawable drawable) {
                    this.drawable = drawable;
                    return this;
                }

                @NonNull
                public Image build() {
                    return new Image(url, drawable);
                }
            }
        }

        public static class Rating {
            @Nullable
            public final Double value;

            Rating(@Nullable Double value) {
                this.value = value;
            }

            public static class Builder {
                private Double value;

                @NonNull
                public Builder setValue(@Nullable Double value) {
                    this.value = value;
                    return this;
                }

                @NonNull
                public Rating build() {
                    return new Rating(value);
                }
            }
        }

        /**
         * The network's "ad choices" mark: its icon and the page it opens.
         */
        public static class AdChoice {
            @Nullable
            public final Image icon;
            @Nullable
            public final String clickUrl;

            AdChoice(@Nullable Image icon, @Nullable String clickUrl) {
                this.icon = icon;
                this.clickUrl = clickUrl;
            }

            public static class Builder {
                private Image icon;
                private String clickUrl;

                @NonNull
                public Builder setIcon(@NonNull Setter<Image.Builder> setter) {
                    // Works like AdData.Builder.setIcon: the Setter runs at once and its result
                    // replaces any earlier icon.
                    this.icon = setter.set(new Image.Builder()).build();
                    return this;
                }

                @NonNull
                public Builder setClickUrl(@Nullable String clickUrl) {
                    this.clickUrl = clickUrl;
                    return this;
                }

                @NonNull
                public AdChoice build() {
                    return new AdChoice(icon, clickUrl);
                }
            }
        }
    }
}
