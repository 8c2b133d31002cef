/*
 * Command begin packet of exactly 16 bytes. The command code is at offset 8 and the millis at
 * offset 12, which is the reverse of the layout in COMMAND_END.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_COMMAND_BEGIN extends IndyRFIDPacket {

	private long millis;
	private int command;

	public IndyRFID_COMMAND_BEGIN( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_COMMAND_BEGIN,length);
		if (data.length!=16) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		this.millis = getu32at(12,true);
		this.command = (int) getu32at(8,true);
	}

	public int getCommand() {
		return command;
	}

	public long getMillis() {
		return millis;
	}
}
