package com.welmevio.impinj.indy.pck;

/** Class used to represent a read register request to a FW register using the register R/W module
 */

public class IndyFWRegReadRequestPacket extends IndyFWRegRequestPacket{

	/**
	 * Builds the request with byte 0 left at 0, the marker set by the request base class.
	 */
	public IndyFWRegReadRequestPacket( int address ) {
		super(address);
	}
	
}
