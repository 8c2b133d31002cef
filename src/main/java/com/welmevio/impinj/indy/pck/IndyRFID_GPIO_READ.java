/*
 * GPIO read packet of exactly 12 bytes, with the line states held as bits of byte 8.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;

public class IndyRFID_GPIO_READ extends IndyRFIDPacket {

	private byte gpioData;

	public IndyRFID_GPIO_READ( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_GPIO_READ,length);
		
		if (data.length!=12) throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
		this.gpioData = data[8];
	}
	
	public boolean getLine(int line){
		return ((gpioData>>line)&0x01)==0x01;
	}
	
	/**
	 * Only the four lowest bits are returned, with index i holding bit i.
	 */
	public boolean[] getLines (){
		return new boolean[]{
				((gpioData>>0)&0x01)==0x01,
				((gpioData>>1)&0x01)==0x01,
				((gpioData>>2)&0x01)==0x01,
				((gpioData>>3)&0x01)==0x01
		};
	}

}
