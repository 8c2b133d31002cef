/*
 * Packet classes for an Impinj Indy reader are built on ByteArray, whose data buffer each subclass
 * fills or replaces. The nested Type enum gives each packet kind a numeric code, a flag saying
 * whether its length varies, and a fixed expected length. The constructor hands the length only to
 * ByteArray, so the type and length fields stay null and 0 until a subclass assigns them, as
 * IndyRFIDPacket.loadContent does.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.util.ByteArray;

public abstract class IndyPacket extends ByteArray {
	
	/**
	 * Every constant marked variableLength carries an expectedLength of 0, so a fixed size is only
	 * meaningful when the flag is false.
	 */
	static public enum Type {
		RFID_PACKET_TYPE_COMMAND_BEGIN                (0x0000, false, 16),
		RFID_PACKET_TYPE_COMMAND_END                  (0x0001, false, 16),
		RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN          (0x0002, false,  8),
		RFID_PACKET_TYPE_ANTENNA_BEGIN                (0x0003, false, 12),
		RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN  (0x0004, false,  8),
		RFID_PACKET_TYPE_18K6C_INVENTORY              (0x0005, true,   0),
		RFID_PACKET_TYPE_18K6C_TAG_ACCESS             (0x0006, true,   0),
		RFID_PACKET_TYPE_ANTENNA_CYCLE_END            (0x0007, false,  8),
		RFID_PACKET_TYPE_ANTENNA_END                  (0x0008, false,  8),
		RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END    (0x0009, false,  8),
		RFID_PACKET_TYPE_INVENTORY_CYCLE_BEGIN        (0x000a, false, 12),
		RFID_PACKET_TYPE_INVENTORY_CYCLE_END          (0x000b, false, 12),
		RFID_PACKET_TYPE_CARRIER_INFO                 (0x000c, false, 20),
		RFID_PACKET_TYPE_COMMAND_ACTIVE               (0x000e, false, 12),
		
		RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN_DIAGS (0x1004, false, 16),
		RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END_DIAGS   (0x1005, false, 36),
		RFID_PACKET_TYPE_18K6C_INVENTORY_DIAGS             (0x1006, false, 12),
		RFID_PACKET_TYPE_INVENTORY_CYCLE_END_DIAGS         (0x1008, false, 32),
		RFID_PACKET_TYPE_SJC_SCANRESULT                    (0x1009, false, 28),
		RFID_PACKET_TYPE_TX_RANDOM_DATA_STATUS 			   (0x100A, false, 16),
		RFID_PACKET_TYPE_CSM_PROTSCHED_SM_STATUS 		   (0x100B, false, 30),
		RFID_PACKET_TYPE_CSM_PROTSCHED_LBT_STATUS          (0x100C, false, 24),
		
		RFID_PACKET_TYPE_NONCRITICAL_FAULT            (0x2000, true,   0),

		RFID_PACKET_TYPE_GPIO_READ                    (0x3006, false, 12),
		RFID_PACKET_TYPE_OEMCFG_READ                  (0x3007, false, 16);
		
		/**
		 * Numeric packet code, for example 0x0005 for an inventory packet.
		 */
		private int    type;
		private boolean variableLength;
		private int expectedLength;

		Type( int type, boolean variableLength, int expectedLength ){
			this.type = type;
			this.variableLength = variableLength;
			this.expectedLength = expectedLength;
		}
		
		public boolean getVariableLength(){
			return variableLength;
		}

		public int getExpectedLength() {
			return expectedLength;
		}

		public int getType(){
			return this.type;
		}

	}
	
	/**
	 * Stays null until a subclass sets it, which is why toString falls back to "Type not defined".
	 */
	protected Type type;
	/**
	 * Not set here; RFID packets take it from the length argument of loadContent.
	 */
	protected int length;
	
	/**
	 * The length goes only to the ByteArray constructor and is not copied into the length field.
	 */
	public IndyPacket(int length) {
		super(length);
	}

	public Type getType() {
		return type;
	}

    public int getLength(){
        return this.length;
    }
    /**
     * Prints only the type name; subclasses override this to append the packet bytes in hex.
     */
    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(type != null ? type.toString() : "Type not defined");
        return sb.toString();
    }
	
}
