/*
 * Shared base for the 150-04 boards: binds their GPIO manager and runs initGPIO, which dispatches
 * to the concrete subclass override using SHUTDOWN_LINE.
 */
package com.welmevio.adrd_150;

import com.welmevio.os.OSManager;
import com.thingmagic.ReaderException;

public abstract class ADRD_M_150_04_SerialReader extends ADRD_150_Series_SerialReader {

	protected static final int SHUTDOWN_LINE = 13;
	
	public ADRD_M_150_04_SerialReader(String path) throws ReaderException {
		super(path);
		io = OSManager.getGlobal().getGPIOManagement("PRPB_ADRD_M_150_04_GPIO");
		initGPIO();
	}
	
}
