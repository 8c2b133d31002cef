package com.welmevio.spec.device;

/**
 * Descriptions of a device.
 */
public interface DeviceSpec {

	/**
	 * A firmware version, e.g. "2.4.0" with the minor revision "1".
	 */
	public interface FirmwareVersion {

		/**
		 * Both parts are returned as text, not numbers.
		 */
		String getVersionMajor();

		String getCompleteVersion();
	}
}
