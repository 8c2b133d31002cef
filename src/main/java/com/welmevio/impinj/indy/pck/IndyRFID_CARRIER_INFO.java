/*
 * Carrier info packet of exactly 20 bytes. After the 8-byte header it reads the millis at offset 8
 * and plldivmult at 12, both 32-bit, then the channel at 16 and the CW state at 18, both 16-bit.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_CARRIER_INFO extends IndyRFIDPacket {
	
	private long millis;
	private long plldivmult;
	private int channel;
	private int cw_state;

	public IndyRFID_CARRIER_INFO( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_CARRIER_INFO, length);
		if (data.length!=20) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		
		millis = getu32at(8,true);
		plldivmult = getu32at(12,true);
		channel = getu16at(16,true);
		cw_state = getu16at(18,true);
	}

	public long getMillis() {
		return millis;
	}

	public long getPlldivmult() {
		return plldivmult;
	}

	public int getChannel() {
		return channel;
	}

	public int getCWState() {
		return cw_state;
	}

	
}
