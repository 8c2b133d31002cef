/*
 * Decodes an inventory packet. The flag bits in byte 1, the timestamp, the two log-scale RSSI
 * bytes, the signed RSSI, the phase, the channel and the antenna are all read before the variable
 * tail is split into PC, EPC, CRC and an optional TID. Validation comes last and throws
 * IndyPacketException.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyConstants;
import com.welmevio.util.ByteUtil;

public class IndyRFID_18K6C_INVENTORY extends IndyRFIDPacket {

	private static final int TID_WORD_SIZE = 6;
	private static final int MANTISSA_SIZE_1 = 3;
	private static final int MANTISSA_SIZE_2 = 4;
	private static final short MIN_RSSI = -900;
	private static final short MAX_RSSI = -100;

	private long millis;

	private boolean crc_flag; 
	private int  ana_ctl_format;
	private int  fast_id;
	private boolean phase;
	private int pad_bytes;

	private float wb_rssi;
	private int   phase_value;
	private int   channel_index;
	private int   antenna;

	private byte[] pc;
	private byte[] epc;
	private byte[] crc;
	private byte[] tid;

	private float nb_rssi;
	private int ana_ctl;
	private short rssi;
	

	/**
	 * The type argument is ignored; the type is always RFID_PACKET_TYPE_18K6C_INVENTORY.
	 */
	public IndyRFID_18K6C_INVENTORY( byte[] data,Type type,int length) throws IndyPacketException {
		super(data,Type.RFID_PACKET_TYPE_18K6C_INVENTORY,length);

		// Byte 1 is split into bit 0 (CRC flag), bit 1 (format), bits 2-3 (fast id), bit 4 (phase)
		// and bits 6-7 (count of pad bytes at the end).
		crc_flag        = (data[1]&0x1) == 0x1;
		ana_ctl_format  = (data[1]>>1)&0x1;
		fast_id         = (data[1]>>2)&0x3;
		phase           = ((data[1]>>4)&0x1) == 0x1;
		pad_bytes		= (data[1]>>6)&0x3;
		if (pad_bytes>0) System.out.println("pad: "+pad_bytes);

		millis = getu32at(8,true);

		// For byte 12, bits 0-2 are the mantissa and bits 4-7 the exponent, giving
		// 20*log10(2^(exp*(1+m/8))). For 0x52, exp is 5 and m is 2, so 5*1.25 = 6.25 and the
		// result is about 37.6.
		float mantissa = (data[12]&0x7);
		float exp      = ((data[12]&0xFF)>>4);
		
		nb_rssi = (float) (20*Math.log10( Math.pow(2, exp * (1 + (mantissa/Math.pow(2, MANTISSA_SIZE_1))))));
		
		// The same formula applies to byte 13, but with a 4-bit mantissa divided by 16.
		mantissa = (data[13]&0xF);
		exp = ((data[13]&0xFF)>>4);
		
		wb_rssi = (float) (20*Math.log10( Math.pow(2, exp * (1 + (mantissa/Math.pow(2, MANTISSA_SIZE_2))))));

		ana_ctl         = (data[14]>>3)&0x7;

		// A signed 16-bit value read from bytes 16 and 17, low byte first, so 0xFE70 reads as
		// -400.
		rssi            = (short) ((data[16]>>0)&0xFF | (data[17]<<8)&0xFF00);
		phase_value     = ((data[18]>>0)&0xFF);
		// Bits 0-4 of byte 19 hold the channel and bits 6-7 the zero-based antenna.
		channel_index   = ((data[19]>>0)&0x1F);
		antenna         = ((data[19]>>6)&0x3);

		// Pad bytes are trimmed off the end first. With fast id 1 the last 12 bytes are the TID
		// and the CRC sits just before it. For length 52 that puts the TID at 40-51, the CRC at
		// 38-39 and the EPC at 22-37.
		int realLength = length-pad_bytes;
		if (fast_id == 0x01){
			tid = ByteUtil.copy(data, realLength-12, 12);
			crc = ByteUtil.copy(data, realLength-2-12, 2);

			pc  = ByteUtil.copy(data,20,2);
			epc = ByteUtil.copy(data,22,realLength-22-12-2);
		} else  {
			// For length 40 without fast id, the CRC is at 38-39 and the EPC takes the 16 bytes
			// from 22 to 37.
			crc = ByteUtil.copy(data, realLength-2, 2);
			pc  = ByteUtil.copy(data,20,2);
			epc = ByteUtil.copy(data,22,realLength-22-2);
		}
		// Checks run only after every field has been parsed. The reserved bytes 6 and 7 must both
		// be zero.
		if (!(data[6]==0 && data[7]==0)){
		    throw new IndyPacketException( IndyConstants.ERROR_PCK_INVALID_RESERVED ); 
		}
		if (!(antenna>=0 && antenna<=3)){
		    throw new IndyPacketException( IndyConstants.ERROR_PCK_INVALID_ANTENNA ); 
		}
		// RSSI must fall within -900 to -100.
		if ( !(rssi>=MIN_RSSI && rssi<=MAX_RSSI) ){
		    throw new IndyPacketException( IndyConstants.ERROR_PCK_INVALID_RSSI ); 
		}

	}
	public byte [] getEPC() {
		return epc;
	}
	public byte [] getTID() {
		return tid;
	}
	/**
	 * Returns the antenna 1-based, so the raw value 0 maps to 1.
	 */
	public int getAntenna() {
		return antenna+1;
	}
	public int getChannelIndex() {
		return channel_index;
	}
	public int getRssi() {
		return rssi;
	}

	public float getWBRssi() {
		return wb_rssi;
	}
	public int getPhase() {
		return phase_value;
	}
}
