package com.welmevio.adrd_150;

import com.welmevio.adrd_m4_100.WelmevioSerialReader;
import com.welmevio.os.io.IOADCEvent;
import com.welmevio.os.io.IOEvent;
import com.welmevio.os.io.IOGPIEvent;
import com.welmevio.os.io.IOListener;
import com.thingmagic.ReaderException;

import java.util.Collection;

/**
 * Reader variant without GPIO: every IO callback is empty and destroy tears down only the RFID
 * side, so no GPIO manager is initialised or released.
 */
public class ADRD_10_Series_SerialReader extends WelmevioSerialReader implements IOListener {
	
	public ADRD_10_Series_SerialReader(String path) throws ReaderException {
		super(path);
	}

	/**
	 * Left empty on purpose so no GPIO manager is touched for this reader.
	 */
	protected void initGPIO() {
		// Reader only supports RFID
	}

	@Override
	public void notify(IOEvent event) {
		// Do nothing for inputs or interruptions	
	}

	@Override
	public void notify(Collection<IOEvent> events) {
		// Do nothing for inputs or interruptions	
	}

	@Override
	public void notifyADC(Collection<IOADCEvent> events) {
		//Do nothing for ADC conversions
	}

	@Override
	public void notifyGPI(Collection<IOGPIEvent> events) {
		// Do nothing for GPI events
	}

	@Override
	public void destroy() {
		// Reader only supports RFID
		super.destroy();
	}

}
