package com.dordero.push;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the push service.
 */
public class PushUtils {

	/** The tags in originalText, which separates them by commas or spaces; e.g. "android" gives [android]. */
	public static List<String> getTagsList(String originalText) {
		List<String> tags = new ArrayList<String>();
		// A null text gives an empty list rather than null.
		if (originalText == null) {
			return tags;
		}
		// A run of commas (ASCII or full-width) and whitespace is one separator. A leading
		// separator leaves an empty first piece, which is skipped below.
		for (String tag : originalText.split("[,，\\s]+")) {
			if (tag.length() > 0) {
				tags.add(tag);
			}
		}
		return tags;
	}
}
