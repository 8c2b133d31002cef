package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

/** Class used to represent a response from a FW register using the register R/W module
 */

public class IndyFWRegResponsePacket extends IndyFWRegPacket{

	/** value retrieved by the register */
	private int value;
	
	/** construct object with the reposne indicated

	 * @param response
	 * @throws IndyPacketException
	 */
	public IndyFWRegResponsePacket( byte[] response ) throws IndyPacketException{
		super();
		setResponse( response );
	}
	
	/** sets the response data
	 * @param response response data
	 */
	public void setResponse( byte[] response ) throws IndyPacketException{
		// Responses must be exactly 8 bytes; null or any other size fails with code 4 before
		// anything is stored.
		if (response==null || response.length!=PACKET_LENGTH){
			throw new IndyPacketException(IndyConstants.ERROR_PCK_INVALID_DATA,"INVALID_RESPONSE");//INVALID_RESPONSE
		}
		
		this.data = response;
		// Little-endian 16-bit address from bytes 2 and 3, masked so sign extension of negative
		// bytes cannot spill into the result.
		this.address = (((data[2]) << 0) & 0xff) | (((data[3]) << 8) & 0xff00);
		// Bytes 4 to 7 hold the register value; the cast keeps the 32 bits, so values above
		// 0x7FFFFFFF become negative.
		this.value = (int) getu32at(4, true);
	}
	
	/** returns read value
	 * @return read value
	 */
	public int getValue(){
		return this.value;
	}
	
}
