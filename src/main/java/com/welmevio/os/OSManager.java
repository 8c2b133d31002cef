package com.welmevio.os;

import com.welmevio.os.io.GPIOManagement;

/**
 * The operating system services of the board: its GPIO managers.
 */
public class OSManager {

	private static final OSManager global = new OSManager();

	public static OSManager getGlobal() {
		return global;
	}

	public GPIOManagement getGPIOManagement(String type) {
		throw new UnsupportedOperationException("GPIO profile " + type);
	}

	public GPIOManagement getGPIOManagement() {
		throw new UnsupportedOperationException("GPIO");
	}
}
