package com.welmevio.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogUtil {

	private static final Map<String, Long> lastLogged = new ConcurrentHashMap<String, Long>();

	/**
	 * True on the first call for a key, then at most once every periodMs for that key.
	 */
	public static boolean shouldLogWithTimeFrequency(String key, long periodMs) {
		long now = System.currentTimeMillis();
		boolean[] log = new boolean[1];
		// compute runs atomically per key, so of two racing callers only one gets true. The array
		// carries the decision out of the lambda. With periodMs 1000, calls at 0, 500 and 1000 ms
		// give true, false, true.
		lastLogged.compute(key, (k, last) -> {
			log[0] = last == null || now - last >= periodMs;
			return log[0] ? now : last;
		});
		return log[0];
	}
}
