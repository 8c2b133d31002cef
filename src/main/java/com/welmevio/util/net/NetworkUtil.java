package com.welmevio.util.net;

import java.net.InetAddress;

public class NetworkUtil {

	/**
	 * True when the host answers within timeoutMs; false on any failure.
	 */
	public static boolean ping(String host, int timeoutMs) {
		try {
			// Unknown hosts, denied access and I/O errors all return false, the same as an
			// unreachable host.
			return InetAddress.getByName(host).isReachable(timeoutMs);
		} catch (Exception e) {
			return false;
		}
	}
}
