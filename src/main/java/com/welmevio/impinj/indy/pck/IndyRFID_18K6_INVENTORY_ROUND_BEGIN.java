/*
 * Inventory round begin packet with a fixed type. The check is on the array length rather than the
 * length argument, and anything other than 8 bytes is rejected.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_18K6_INVENTORY_ROUND_BEGIN extends IndyRFIDPacket {

	public IndyRFID_18K6_INVENTORY_ROUND_BEGIN( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN,length);
		if (data.length!=8){
			throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		}
	}

}
