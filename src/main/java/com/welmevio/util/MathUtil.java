package com.welmevio.util;

public class MathUtil {

	/**
	 * value clamped to [min, max].
	 */
	public static int limit(int value, int min, int max) {
		// When min exceeds max, the result is always min.
		return Math.max(min, Math.min(max, value));
	}
}
