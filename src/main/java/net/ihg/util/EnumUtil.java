package net.ihg.util;

public class EnumUtil {

	/**
	 * Returns the constant whose name matches s, ignoring case, spaces, '_' and '-'; null when
	 * none does.
	 */
	public static Object getEnumForString(Class<?> enumClass, String s) {
		if (s == null || enumClass.getEnumConstants() == null) {
			return null;
		}
		for (Object o : enumClass.getEnumConstants()) {
			// "fast-mux", "Fast Mux" and "FAST_MUX" all match FAST_MUX; the first match in
			// declaration order wins.
			if (normalize(((Enum<?>) o).name()).equals(normalize(s))) {
				return o;
			}
		}
		return null;
	}

	private static String normalize(String s) {
		return s.replaceAll("[\\s_-]", "").toUpperCase();
	}
}
