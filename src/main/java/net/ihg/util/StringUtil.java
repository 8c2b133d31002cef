package net.ihg.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Splits s at each separator and trims the parts; empty parts are left out.
	 */
	public static List<String> toList(String s, String separator) {
		List<String> list = new ArrayList<String>();
		// Pattern.quote makes "." or "|" split literally. "a,, b" split on "," gives [a, b].
		for (String part : s.split(Pattern.quote(separator))) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}
}
