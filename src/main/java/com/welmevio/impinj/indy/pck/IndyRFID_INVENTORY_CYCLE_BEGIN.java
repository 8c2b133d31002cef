/*
 * Inventory cycle begin packet of exactly 12 bytes. The 32-bit millis at offset 8 is narrowed to
 * int before being stored in the long field, so values of 2^31 and above come out negative.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_INVENTORY_CYCLE_BEGIN extends IndyRFIDPacket {

	private long millis;

	public IndyRFID_INVENTORY_CYCLE_BEGIN( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_INVENTORY_CYCLE_BEGIN,length);

		if (data.length!=12) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		millis = (int) getu32at(8,true);
	}
	public long getMillis() {
		return millis;
	}
}
