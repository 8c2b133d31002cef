/*
 * Holds an RFID packet received from the reader and decodes the two header bytes common to all
 * such packets. Subclasses pass their own fixed Type to the constructor and then parse further
 * fields from the same array.
 */
package com.welmevio.impinj.indy.pck;

import net.ihg.util.HexStringX;

public class IndyRFIDPacket extends IndyPacket {
	
	public static final int VERSION = 1;
	public static final int MAX_VARIABLE_PACKET_LENGHT = 256;
	
	private int version;
	private int flags;
	
	
	/**
	 * Here super(length) sizes the ByteArray buffer, which loadContent then swaps for the caller's
	 * array.
	 */
	public IndyRFIDPacket(byte[] data,Type type,int length) throws IndyPacketException {
		super(length);
		loadContent( data,type,length );
	}

	/**
	 * Keeps a reference to the caller's array rather than a copy. Byte 0 is read as the version
	 * and byte 1 as the flags.
	 */
	protected void loadContent( byte[] response,Type type,int length ) throws IndyPacketException{
		this.data = response;
		this.version   = getu8at(0);
		this.flags     = getu8at(1);
		this.type = type;
		this.length = length;
	}

	public int getVersion() {
		return version;
	}
	public int getFlags() {
		return flags;
	}

	/**
	 * Delegates to ByteArray.getBytes with 8, the size of the header that sits ahead of the
	 * payload in these packets.
	 */
	public byte [] getData() {
		return getBytes( 8 );
	}
    /**
     * Prints only the first length bytes, so trailing bytes in a larger buffer are left out.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(type != null ? type.toString() : "Type not defined");
        if( data != null ) {
            sb.append(":");
            sb.append(HexStringX.printHex( data, 0, length ));
        }
        return sb.toString();
    }
}
