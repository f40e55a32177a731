/*
 * Joins lists of strings, and builds lists from optional strings.
 */
package uk.gov.pelvalin.lib.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class Strings {

    /**
     * Joins the strings with the separator between them; an empty list gives "".
     */
    public static String concatenate(List<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.size(); i++) {
            // The separator goes before every element but the first, so [a, b, c] with ", " gives
            // "a, b, c".
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(strings.get(i));
        }
        return sb.toString();
    }

    /**
     * Collects the strings in order, leaving out nulls, and empty strings too unless keepEmpty is
     * set. For example (false, "a", "", "b") gives [a, b].
     */
    public static List<String> sparseStringsToList(boolean keepEmpty, String... strings) {
        List<String> result = new ArrayList<String>();
        for (String s : strings) {
            // A null is left out even when keepEmpty is set.
            if (s != null && (keepEmpty || s.length() > 0)) {
                result.add(s);
            }
        }
        return result;
    }
}
