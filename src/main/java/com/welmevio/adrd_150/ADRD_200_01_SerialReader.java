/*
 * Binds the ADRD_M_200_01_GPIO manager after the base constructor and initialises it, then drives
 * GPO 14 low; ADC and GPI batches are dropped instead of reaching listeners.
 */
package com.welmevio.adrd_150;

import com.welmevio.os.OSManager;
import com.welmevio.os.io.IOADCEvent;
import com.welmevio.os.io.IOGPIEvent;
import com.thingmagic.ReaderException;

import java.util.Collection;

public class ADRD_200_01_SerialReader extends ADRD_150_Series_SerialReader {

	public ADRD_200_01_SerialReader(String path) throws ReaderException {
		super(path);
		io = OSManager.getGlobal().getGPIOManagement("ADRD_M_200_01_GPIO");
		initGPIO();
	}
	
	protected void initGPIO() {
	     super.initGPIO();
	      try {
	    	  // A failure here is only printed, so construction still succeeds.
	    	  getGPIO().setGPO(14, false);
	      } catch (Exception e) {
	    	  e.printStackTrace();
	      }
	}

	@Override
	public void notifyADC(Collection<IOADCEvent> events) {
		// There are no ADCs to notify in 200_01
	}

	@Override
	public void notifyGPI(Collection<IOGPIEvent> events) {
		// GPI events are not notified in 200_01
	}

}
