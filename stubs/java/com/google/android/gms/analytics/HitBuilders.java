// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders: builds a hit's
// parameter map with Analytics' own keys (&t hit type: event or screenview, &ec category, &ea action, &el label).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        /**
         * Analytics' set is public and returns the builder; here it is protected and returns
         * nothing.
         */
        protected final void set(String key, String value) {
            params.put(key, value);
        }

        @SuppressWarnings("unchecked")
        public final T setAll(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    /**
     * Lacks Analytics' setValue, so no event value (&ev) can be set.
     */
    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            set("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("&el", label);
            return this;
        }
    }
}
