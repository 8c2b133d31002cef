/*
 * Antenna begin packet of exactly 12 bytes. The logical antenna comes from the 32-bit field at
 * offset 8, is narrowed to int, and is widened back to long by the getter.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_ANTENNA_BEGIN extends IndyRFIDPacket {
	
	private int logicalAntenna;
	
	public IndyRFID_ANTENNA_BEGIN( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_ANTENNA_BEGIN,length);
		
		if (data.length!=12) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		logicalAntenna = (int) getu32at(8,true);
	}

	public long getLogicalAntenna(){
		return logicalAntenna;
	}
}
