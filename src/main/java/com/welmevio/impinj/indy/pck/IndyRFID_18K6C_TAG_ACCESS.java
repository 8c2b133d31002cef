/*
 * Tag access packet; only the shared header is parsed, and its type is always TAG_ACCESS.
 */
package com.welmevio.impinj.indy.pck;

public class IndyRFID_18K6C_TAG_ACCESS extends IndyRFIDPacket {

	public IndyRFID_18K6C_TAG_ACCESS( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_18K6C_TAG_ACCESS,length);
	}
}
