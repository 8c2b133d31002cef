package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

/** Class used to represent a write register request to a FW register using the register R/W module
 * 
 */

public class IndyFWRegWriteRequestPacket extends IndyFWRegRequestPacket{

	/** principal constructor. Sets the address and the value to set.

	 * @param address address to write.
	 * @param value value to write.
	 */
	public IndyFWRegWriteRequestPacket(int address,int value ) {
		super(address);
		setValue( value );
	}
	
	/** sets the value to be written in the device
	 * @param value value to be written in device
	 */
	public void setValue( int value ){
		// Marks the packet as a write, overriding the 0 set by the request constructor.
		data[0] = IndyConstants.HOST_REG_REQ_ACCESS_WRITE;
		// Value is written little-endian: 0x11223344 becomes bytes 44 33 22 11 in positions 4 to
		// 7.
		data[4] = (byte) ((value >> 0) & 0xff);
		data[5] = (byte) ((value >> 8) & 0xff);
		data[6] = (byte) ((value >> 16) & 0xff);
		data[7] = (byte) ((value >> 24) & 0xff);
	}
}
