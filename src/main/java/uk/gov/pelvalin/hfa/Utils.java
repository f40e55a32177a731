/*
 * Formats a Bundle as text for log lines.
 */
package uk.gov.pelvalin.hfa;

import android.os.Bundle;

/**
 * Small helpers for the app.
 */
public class Utils {

	/**
	 * For logging: "{key=value, ...}", or "null" for a null bundle.
	 */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder("{");
		for (String key : bundle.keySet()) {
			// No separator goes before the first pair, because the builder then holds only the
			// opening brace and its length is 1.
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(key).append('=').append(bundle.get(key));
		}
		return sb.append('}').toString();
	}
}
