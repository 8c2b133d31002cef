/*
 * Inventory cycle end packet of exactly 12 bytes. Its millis at offset 8 goes through the same int
 * cast, so it reads as a signed 32-bit value.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_INVENTORY_CYCLE_END extends IndyRFIDPacket {
	private long millis;

	public IndyRFID_INVENTORY_CYCLE_END( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_INVENTORY_CYCLE_END, length);
		if (data.length!=12) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		millis = (int) getu32at(8,true);
	}

	public long getMillis() {
		return millis;
	}
}
