/*
 * Binds the ADRD_M_150_03_GPIO manager and initialises it, then holds GPO 14 high for 20 ms,
 * drives it low and waits another 20 ms; failures are printed without aborting construction.
 */
package com.welmevio.adrd_150;

import com.welmevio.os.OSManager;
import com.thingmagic.ReaderException;

public class ADRD_M_150_03_SerialReader extends ADRD_150_Series_SerialReader {

	public ADRD_M_150_03_SerialReader(String path) throws ReaderException {
		super(path);
		io = OSManager.getGlobal().getGPIOManagement("ADRD_M_150_03_GPIO");
		initGPIO();
	}
	
	@Override
	protected void initGPIO() {
		super.initGPIO();
		
	      try {
			// Environment off
	  		getGPIO().setGPO(14, true);
	        Thread.sleep(20);
	        getGPIO().setGPO(14, false);
	        Thread.sleep(20);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
