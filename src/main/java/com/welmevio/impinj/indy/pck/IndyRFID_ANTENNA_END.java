/*
 * Antenna end packet with a fixed type. It holds only the header, and any array that is not
 * exactly 8 bytes long is rejected.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_ANTENNA_END extends IndyRFIDPacket {

	public IndyRFID_ANTENNA_END( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_ANTENNA_END, length);
		if (data.length!=8) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
	}

}
