package net.ihg.util;

import java.math.BigDecimal;

/**
 * Settings read from the JVM system properties. The global helper reads keys as they are; a
 * helper made with a prefix reads "prefix.key", so an object's settings can be given one by one.
 */
public class ConfigurationHelper {

	private static final ConfigurationHelper global = new ConfigurationHelper(null);

	private final String prefix;

	public ConfigurationHelper(String prefix) {
		this.prefix = prefix;
	}

	public static ConfigurationHelper getGlobal() {
		return global;
	}

	private String get(String key) {
		// With prefix "com.x.Reader" and key "Port", the property read is "com.x.Reader.Port".
		// Values are trimmed, so " 9 " reads as 9.
		String value = System.getProperty(prefix == null ? key : prefix + "." + key);
		return value == null ? null : value.trim();
	}

	public boolean existsKey(String key) {
		return get(key) != null;
	}

	public String getString(String key, String def) {
		String value = get(key);
		return value == null ? def : value;
	}

	public int getInt(String key, int def) {
		try {
			// Integer.parseInt(null) throws NumberFormatException, so a missing key and a
			// non-number both give def.
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Reads key1, or key2 when key1 is not set.
	 */
	public int getIntX(String key1, String key2, int def) {
		// When key1 is set but unparsable, the result is def and key2 is not consulted.
		return existsKey(key1) ? getInt(key1, def) : getInt(key2, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return ObjectHelper.figureOutBoolean(get(key), def);
	}

	public boolean getBooleanX(String key1, String key2, boolean def) {
		return existsKey(key1) ? getBoolean(key1, def) : getBoolean(key2, def);
	}

	public BigDecimal getBigDecimal(String key, BigDecimal def) {
		try {
			String value = get(key);
			// Text such as "1,5" is not a BigDecimal and gives def.
			return value == null ? def : new BigDecimal(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
