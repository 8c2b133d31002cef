package com.welmevio.os;

public class OSUtil {

	/**
	 * Loads the native library lib from java.library.path, or fallbackLib when that differs and lib
	 * cannot be loaded.
	 * 
	 * @throws UnsatisfiedLinkError when neither can be loaded
	 */
	public static void loadNative(String lib, String fallbackLib) {
		try {
			System.loadLibrary(lib);
		} catch (UnsatisfiedLinkError e) {
			// A null or identical fallback rethrows the original error. A failing fallback throws
			// its own UnsatisfiedLinkError instead.
			if (fallbackLib == null || fallbackLib.equals(lib)) {
				throw e;
			}
			System.loadLibrary(fallbackLib);
		}
	}
}
