/*
 * Abstract grouping for the 60-series boards; adds nothing to the 150-series base.
 */
package com.welmevio.adrd_150;

import com.thingmagic.ReaderException;

public abstract class ADRD_60_Series_SerialReader extends ADRD_150_Series_SerialReader {

	public ADRD_60_Series_SerialReader(String path) throws ReaderException {
		super(path);
	}
	
}
