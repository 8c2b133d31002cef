package com.welmevio.os;

import com.welmevio.os.io.GPIOManagement;

import java.util.HashMap;
import java.util.Map;

import net.ihg.util.ConfigurationHelper;

/**
 * The operating system services of the board: its GPIO managers, one per profile.
 */
public class OSManager {

	private static final OSManager global = new OSManager();

	private final Map<String, GPIOManagement> gpio = new HashMap<String, GPIOManagement>();

	public static OSManager getGlobal() {
		return global;
	}

	/**
	 * @throws IllegalArgumentException for a profile without lines in gpio.properties
	 */
	public synchronized GPIOManagement getGPIOManagement(String profile) {
		GPIOManagement m = gpio.get(profile);
		if (m == null) {
			m = new LinuxGPIOManagement(profile);
			gpio.put(profile, m);
		}
		return m;
	}

	/**
	 * The manager of the profile named by the setting com.welmevio.os.GPIOProfile.
	 */
	public GPIOManagement getGPIOManagement() {
		// The setting is read on every call; ADRD_M_150_03_GPIO is used when it is absent.
		return getGPIOManagement(ConfigurationHelper.getGlobal().getString("com.welmevio.os.GPIOProfile",
				"ADRD_M_150_03_GPIO"));
	}
}
