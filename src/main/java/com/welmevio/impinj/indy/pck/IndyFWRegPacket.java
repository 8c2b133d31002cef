package com.welmevio.impinj.indy.pck;

import net.ihg.util.HexStringX;

/** Base abstract class for all other packets related with FW register requests
 * @see IndyFWRegRequestPacket
 * @see IndyFWRegReadRequestPacket
 * @see IndyFWRegWriteRequestPacket
 * @see IndyFWRegResponsePacket
 */
public abstract class IndyFWRegPacket extends IndyPacket{

	/** Constant containing the packet's length  */
	public final static int PACKET_LENGTH = 8;
	/** address where the set value will be written */
	protected int address;
	
	public IndyFWRegPacket(){
		// The superclass allocates PACKET_LENGTH bytes; length is kept equal so getLength reports
		// the fixed 8.
		super(PACKET_LENGTH);
		this.length=PACKET_LENGTH;
	}
	
	public void clear(){
		// Replaces the buffer with zeros, so the address bytes are lost while the address field
		// keeps its old value.
		this.data = new byte[PACKET_LENGTH];
	}

	/** sets the address of the register to be read
	 * @param address address of the register to be read
	 */
	public void setAddress( int address ){
		this.address = address;
		// The address is stored little-endian in bytes 2 and 3; only the low 16 bits are kept, so
		// 0x12345 goes out as 0x2345.
		data[2] = (byte) ((address >> 0) & 0xff);
		data[3] = (byte) ((address >> 8) & 0xff);
		this.readIndex = 0;
	}
	
	/** gets the address
	 * @return address of the register to be read
	 */
	public int getAddress(){
		return this.address;
	}
	
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(type != null ? type.toString() : "Type not defined");
        if( data != null ) {
            sb.append(":");
            sb.append(HexStringX.printHex( data ));
        }
        return sb.toString();
    }

}
