/*
 * Binds the ADRD_M_150_02_GPIO manager after the base constructor and initialises it, then holds
 * GPO 14 high for 20 ms before driving it low; a failure is only printed and construction
 * continues.
 */
package com.welmevio.adrd_150;

import com.welmevio.os.OSManager;
import com.thingmagic.ReaderException;

public class ADRD_M_150_02_SerialReader extends ADRD_150_Series_SerialReader {

	public ADRD_M_150_02_SerialReader(String path) throws ReaderException {
		super(path);
		io = OSManager.getGlobal().getGPIOManagement("ADRD_M_150_02_GPIO");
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
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
}
