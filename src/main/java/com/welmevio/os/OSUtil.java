package com.welmevio.os;

public class OSUtil {

	/**
	 * Loads the native library lib from java.library.path, or name2 when that differs and lib
	 * cannot be loaded.
	 * 
	 * @throws UnsatisfiedLinkError when neither can be loaded
	 */
	public static void loadNative(String lib, String name2) {
		try {
			System.loadLibrary(lib);
		} catch (UnsatisfiedLinkError e) {
			if (name2 == null || name2.equals(lib)) {
				throw e;
			}
			System.loadLibrary(name2);
		}
	}
}
