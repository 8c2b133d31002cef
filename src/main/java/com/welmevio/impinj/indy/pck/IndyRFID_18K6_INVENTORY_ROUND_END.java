/*
 * Inventory round end packet with a fixed type. Any array that is not exactly 8 bytes long throws
 * ERROR_PCK_UNEXPECTED_LENGTH, after the header has already been loaded.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_18K6_INVENTORY_ROUND_END extends IndyRFIDPacket {

	public IndyRFID_18K6_INVENTORY_ROUND_END( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END,length);
		if (data.length!=8){
			throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		}
	}

}
