/*
 * Command active packet of exactly 12 bytes. Its only payload is the 32-bit millis value at offset
 * 8.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_COMMAND_ACTIVE extends IndyRFIDPacket {
	private long millis;

	public IndyRFID_COMMAND_ACTIVE( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_COMMAND_ACTIVE, length);
		if (data.length!=12) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		this.millis = getu32at(8,true);
	}

	public long getMillis() {
		return millis;
	}
	
}
