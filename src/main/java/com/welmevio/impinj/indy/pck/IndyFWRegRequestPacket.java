package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

/** Class defining the types of requests available for register R/W module
 */

public abstract class IndyFWRegRequestPacket extends IndyFWRegPacket{
	
	public IndyFWRegRequestPacket(int address){
		super();
		// Byte 0 selects the operation: 0 here, and the write subclass overwrites it with 1.
		data[0] = IndyConstants.HOST_REG_REQ_ACCESS_READ;
		// Must run after super(), which allocates the data buffer this writes into.
		setAddress( address );
	}
	
}
