/*
 * Builds a Map or a Bundle from a varargs array read as key, value pairs. Both methods step
 * through the array two entries at a time and cast each even entry to a String key.
 */
package uk.gov.pelvalin.lib.utils;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds maps and bundles from alternating keys and values.
 */
public class Collections {

    /**
     * The map keeps the order the keys are given in.
     */
    public static Map<String, Object> mapWithKeysAndValues(Object... keysAndValues) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        // An odd-length array throws ArrayIndexOutOfBoundsException at its last key, and a
        // non-String key throws ClassCastException. A repeated key keeps its first position in the
        // map but takes the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    /**
     * Values may be String, Integer, Double, Boolean, int[] or null; a null value is stored as a
     * null String, so any getter reads it back as null or its default.
     */
    public static Bundle bundleWithKeysAndValues(Object... keysAndValues) {
        Bundle result = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            // Null is tested first, since it passes none of the instanceof tests below.
            if (value == null || value instanceof String) {
                result.putString(key, (String) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (Boolean) value);
            } else if (value instanceof int[]) {
                result.putIntArray(key, (int[]) value);
            } else {
                // Long, Float and any other type end here; for example a Long value throws.
                throw new IllegalArgumentException("unsupported value for " + key + ": " + value.getClass());
            }
        }
        return result;
    }
}
