package com.welmevio.os.io;

/**
 * The GPIO lines of a board. Lines are numbered from 1; each maps to an OS pin name.
 */
public interface GPIOManagement {

	/**
	 * @return false when the lines cannot be initialised
	 */
	boolean init();

	void registerListener(IOListener l);

	/**
	 * high is the level to drive. LinuxGPIOManagement throws IllegalArgumentException for a line
	 * without a pin.
	 */
	void setGPO(int line, boolean high) throws Exception;

	/**
	 * @return the OS pin name of the line, or null when it has none
	 */
	String getGPIOPinName(int line, boolean isOut);

	/**
	 * @return the line of the OS pin name, or -1 when it has none
	 */
	int getGPIOPinNumber(String name, boolean isOut);
}
