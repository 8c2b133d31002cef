package net.ihg.util;

public class ObjectHelper {

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isVoid(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Reads true/yes/on/1 or false/no/off/0, ignoring case; anything else gives def.
	 */
	public static boolean figureOutBoolean(String s, boolean def) {
		if (s == null) {
			return def;
		}
		// Input is trimmed and lower-cased, so " YES " reads true, while "2" gives def.
		switch (s.trim().toLowerCase()) {
		case "true": case "yes": case "on": case "1":
			return true;
		case "false": case "no": case "off": case "0":
			return false;
		default:
			return def;
		}
	}
}
