/*
 * Reached from the parent constructor through the override: after the base GPIO setup it pulses
 * the shutdown line low then high, waiting 20 ms after each edge; errors are only printed.
 */
package com.welmevio.adrd_150;

import com.thingmagic.ReaderException;

public class ADRD_M2_150_04_SerialReader extends ADRD_M_150_04_SerialReader {

	public ADRD_M2_150_04_SerialReader(String path) throws ReaderException {
		super(path);
	}
	
	@Override
	protected void initGPIO() {
		super.initGPIO();

		  try {
		      // Toggle the shutdown line
		      getGPIO().setGPO(SHUTDOWN_LINE, false);
		      Thread.sleep(20);
		      getGPIO().setGPO(SHUTDOWN_LINE, true);
		      Thread.sleep(20);		      
		    } catch (Exception e) {
		      e.printStackTrace();
		    }  
	}
	
	
}
