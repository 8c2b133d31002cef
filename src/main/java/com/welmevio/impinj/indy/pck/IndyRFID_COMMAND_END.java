/*
 * Command end packet of exactly 16 bytes. The millis is at offset 8 and the 32-bit status at
 * offset 12, narrowed to int.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_COMMAND_END  extends IndyRFIDPacket {
	
	private long millis;
	private int status;
	
	
	public IndyRFID_COMMAND_END( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_COMMAND_END,length);
		if (data.length!=16) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		this.millis = getu32at(8,true);
		this.status = (int) getu32at(12,true);
	}

	public int getStatus() {
		return status;
	}

	public long getMillis() {
		return millis;
	}
	
	
}
