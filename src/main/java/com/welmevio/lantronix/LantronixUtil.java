package com.welmevio.lantronix;

import java.util.Map;

/**
 * Configuration of the Lantronix Ethernet-to-serial modules.
 */
public class LantronixUtil {

	public enum Devices { XPORT, MATCHPORT_AR }

	public static boolean enableSerialFlush(String model, String ip) throws Exception {
		throw new UnsupportedOperationException();
	}

	public static boolean setBaudrate(String model, String ip, Map<String, Object> params) throws Exception {
		throw new UnsupportedOperationException();
	}
}
