/*
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics): the served artifact is
 * unusable here (its -impl part is not served). Only the builders and setters the app calls; a
 * built hit is a map of plain keys (HIT_TYPE, CATEGORY, ...) to values, unset values left out.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static final String HIT_TYPE = "hitType";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String VALUE = "value";

    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> mHit = new LinkedHashMap<>();

        public EventBuilder() {
            mHit.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            return set(CATEGORY, category);
        }

        public EventBuilder setAction(String action) {
            return set(ACTION, action);
        }

        public EventBuilder setLabel(String label) {
            return set(LABEL, label);
        }

        public EventBuilder setValue(long value) {
            return set(VALUE, Long.toString(value));
        }

        private EventBuilder set(String key, String value) {
            if (value == null) {
                mHit.remove(key);
            } else {
                mHit.put(key, value);
            }
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(mHit);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put(HIT_TYPE, "screenview");
            return hit;
        }
    }
}
