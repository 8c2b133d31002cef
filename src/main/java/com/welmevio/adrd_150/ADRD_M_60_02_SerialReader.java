/*
 * Binds the PRPB_ADRD_M_60_02_GPIO manager after the base constructor and initialises it, then
 * holds GPO 10 high for 20 ms before driving it low; failures are only printed.
 */
package com.welmevio.adrd_150;

import com.welmevio.os.OSManager;
import com.thingmagic.ReaderException;

public class ADRD_M_60_02_SerialReader extends ADRD_60_Series_SerialReader {

	public ADRD_M_60_02_SerialReader(String path) throws ReaderException {
		super(path);
		io = OSManager.getGlobal().getGPIOManagement("PRPB_ADRD_M_60_02_GPIO");
		initGPIO();
	}
	
	@Override
	protected void initGPIO() {
		super.initGPIO();
		
	      try {
			// Environment off
	  		getGPIO().setGPO(10, true);
	        Thread.sleep(20);
	        getGPIO().setGPO(10, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		    
	}
	
}
