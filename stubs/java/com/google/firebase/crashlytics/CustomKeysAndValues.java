/*
 * Values stay boxed (Boolean, Integer, Long, Float, Double), where the Crashlytics builder keeps
 * each as a string.
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics' custom keys (see FirebaseCrashlytics): the keys with their
 * values, each of the type it was put as.
 */
public class CustomKeysAndValues {
    final Map<String, Object> keysAndValues;

    private CustomKeysAndValues(Map<String, Object> keysAndValues) {
        this.keysAndValues = keysAndValues;
    }

    public static class Builder {
        private final Map<String, Object> keysAndValues = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putFloat(String key, float value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putDouble(String key, double value) {
            keysAndValues.put(key, value);
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(keysAndValues);
        }
    }
}
