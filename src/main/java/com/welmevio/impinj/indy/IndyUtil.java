package com.welmevio.impinj.indy;

import com.welmevio.impinj.indy.pck.IndyPacket;
import com.welmevio.impinj.indy.pck.IndyPacket.Type;
import com.welmevio.impinj.indy.pck.IndyPacketException;
import com.welmevio.impinj.indy.pck.IndyRFIDPacket;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6C_INVENTORY;
import com.welmevio.impinj.indy.pck.IndyRFID_GPIO_READ;
import com.welmevio.spec.model.TagData;
import com.welmevio.spec.model.TagDataSetter;
import com.welmevio.spec.protocol.EpcGen2;
import com.welmevio.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.HexStringX;
import net.ihg.util.log.ClassLog;

/**
 * Utility class for Impinj Indy devices. Includes conversions to protocol bytes, parameters and definitions.
 *
 */
public class IndyUtil {
	/**
	 * Region code maps keyed by translateEPCgen2Region(REGION) and read by getFrequency. Only FCC,
	 * ETSI and JAPAN have entries.
	 */
	private static Map<Integer, Integer> DivideRatioMap;
	private static Map<Integer, Integer> MultiplyRatioMap;
	private static Map<Integer, Integer> BaseMultiplyRatioMap;

	/**
	 * Reference clock in Hz used by getFrequency.
	 */
	private static int Ftxco = 24000000;//24MHz
	/**
	 * Caches frequencies in kHz by getFreqKey(channel, region), so each pair is computed once.
	 */
	private static Map<String, Integer> freqsCache = new HashMap<String, Integer>();
		
	
	/**
	 * Maps the 16-bit wire type code to its Type and is filled in the static initializer. A code
	 * with no entry yields null from getPacketType.
	 */
	private static final Map<Integer, Type> typeMap = new HashMap<Integer, IndyPacket.Type>();
	public static final int MAX_AVAILABLE_SELECT_FILTERS = 8;
	public static final int MAX_ALLOWED_SELECT_FILTERS = 1;
	
	private static final BigDecimal POWER_MAX = new BigDecimal("31.5");
	public static final BigDecimal POWER_MIN = new BigDecimal("5");
	public static final BigDecimal MAX_SENSITIVITY = new BigDecimal("-80");
	public static final BigDecimal MIN_SENSITIVITY = new BigDecimal("-35");
	
	/**
	 * Replaced at class load by the configured value, so later changes to the property have no
	 * effect until the class is reloaded.
	 */
	private static BigDecimal maxAllowedPower = POWER_MAX;
	
	/**
	 * The maximum allowed power configured. This is read from the {@link ConfigurationHelper} property "com.welmevio.adrdc.MaxAllowedPower" (if any)
	 * @return the configured max allowed power, or {@link #POWER_MAX} by default
	 */
	public static final BigDecimal getMaxAllowedPower() {
		return maxAllowedPower;
	}
	
	static {
		// typeMap must be filled here, before any packet header is parsed.
		maxAllowedPower = ConfigurationHelper.getGlobal().getBigDecimal("com.welmevio.adrdc.MaxAllowedPower", POWER_MAX);
		for (Type t : Type.values()) {
			typeMap.put(t.getType(), t);
		}
		// Only FCC, ETSI and JAPAN are registered, and translateEPCgen2Region accepts all three,
		// so the catch is not reached with these entries.
		try {
			DivideRatioMap = new HashMap<Integer, Integer>();
			DivideRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.FCC),24);
			DivideRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.ETSI), 60);
			DivideRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.JAPAN), 60);
			
			MultiplyRatioMap = new HashMap<Integer, Integer>();
			MultiplyRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.FCC), 2);
			MultiplyRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.ETSI), 2);
			MultiplyRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.JAPAN), 2);
			
			BaseMultiplyRatioMap = new HashMap<Integer, Integer>();
			BaseMultiplyRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.FCC), 3611);
			BaseMultiplyRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.ETSI), 8651);
			BaseMultiplyRatioMap.put(translateEPCgen2Region(EpcGen2.REGION.JAPAN), 9522);
			
		} catch (IndyException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Region codes used on the wire: FCC=0, ETSI=1, JAPAN=2. Any other region, including null,
	 * throws IndyException 514.
	 */
	public static int translateEPCgen2Region(EpcGen2.REGION r) throws IndyException {
		if (EpcGen2.REGION.ETSI.equals(r)) {
			return IndyConstants.RF_REGION_ETSI;
		}
		if (EpcGen2.REGION.FCC.equals(r)) {
			return IndyConstants.RF_REGION_FCC;
		}
		if (EpcGen2.REGION.JAPAN.equals(r)) {
			return IndyConstants.RF_REGION_JAPAN;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 region "+r+" not supported.");
	}

	public static EpcGen2.REGION translateEPCgen2Region(int value) throws IndyException {
		if (value == IndyConstants.RF_REGION_ETSI) {
			return EpcGen2.REGION.ETSI;
		}
		if (value == IndyConstants.RF_REGION_FCC) {
			return EpcGen2.REGION.FCC;
		}
		if (value == IndyConstants.RF_REGION_JAPAN) {
			return EpcGen2.REGION.JAPAN;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 region "+value+" not supported.");
	}

	
	/**
	 * Session codes S0..S3 map to 0..3. Anything else throws 514.
	 */
	public static int translateEPCgen2Session(EpcGen2.SESSION s) throws IndyException {
		if (EpcGen2.SESSION.S0.equals(s)) {
			return 0;
		}
		if (EpcGen2.SESSION.S1.equals(s)) {
			return 1;
		}		
		if (EpcGen2.SESSION.S2.equals(s)) {
			return 2;
		}		
		if (EpcGen2.SESSION.S3.equals(s)) {
			return 3;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 session "+s+" not supported.");
	}
	
	public static EpcGen2.SESSION translateEPCgen2Session(int value) throws IndyException {
		if (value == 0) {
			return EpcGen2.SESSION.S0;
		}
		if (value == 1) {
			return EpcGen2.SESSION.S1;
		}		
		if (value == 2) {
			return EpcGen2.SESSION.S2;
		}		
		if (value == 3) {
			return EpcGen2.SESSION.S3;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 session "+value+" not supported.");
	}
	
	/**
	 * Returns the backscatter link frequency in Hz. Only BLF250 and BLF640 are accepted here.
	 */
	public static int translateEPCgen2Blf(EpcGen2.BLF b) throws IndyException {
		if (EpcGen2.BLF.BLF250.equals(b)) {
			return 250000;
		}
		if (EpcGen2.BLF.BLF640.equals(b)) {
			return 640000;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 blf "+b+" not supported.");
	}
	
	public static EpcGen2.BLF translateEPCgen2Blf(int value) throws IndyException {
		if (value == 250000) {
			return EpcGen2.BLF.BLF250;
		}
		if (value == 300000) {
			return EpcGen2.BLF.BLF300;
		}
		if (value == 640000) {
			return EpcGen2.BLF.BLF640;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 blf "+value+" not supported.");
	}

	/**
	 * Encoding codes FM0=0, M2=1, M4=2, M8=3.
	 */
	public static int translateEPCgen2Encoding(EpcGen2.ENCODING e) throws IndyException {
		if (EpcGen2.ENCODING.FM0.equals(e)) {
			return 0;
		}
		if (EpcGen2.ENCODING.M2.equals(e)) {
			return 1;
		}
		if (EpcGen2.ENCODING.M4.equals(e)) {
			return 2;
		}
		if (EpcGen2.ENCODING.M8.equals(e)) {
			return 3;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 encoding "+e+" not supported.");
	}
	
	public static EpcGen2.ENCODING translateEPCgen2Encoding(int value) throws IndyException {
		if (value == 0) {
			return EpcGen2.ENCODING.FM0;
		}
		if (value == 1) {
			return EpcGen2.ENCODING.M2;
		}
		if (value == 2) {
			return EpcGen2.ENCODING.M4;
		}
		if (value == 3) {
			return EpcGen2.ENCODING.M8;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 encoding "+value+" not supported.");
	}

	/**
	 * Tari is expressed in nanoseconds, e.g. TARI12_5 -> 12500.
	 */
	public static int translateEPCgen2Tari(EpcGen2.TARI t) throws IndyException {
		if (EpcGen2.TARI.TARI6_25.equals(t)) {
			return 6250;
		}
		if (EpcGen2.TARI.TARI12_5.equals(t)) {
			return 12500;
		}
		if (EpcGen2.TARI.TARI25.equals(t)) {
			return 25000;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 tari "+t+" not supported.");
	}
	
	public static EpcGen2.TARI translateEPCgen2Tari(int value) throws IndyException {
		if (value == 6250) {
			return EpcGen2.TARI.TARI6_25;
		}
		if (value == 12500) {
			return EpcGen2.TARI.TARI12_5;
		}
		if (value == 25000) {
			return EpcGen2.TARI.TARI25;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 tari "+value+" not supported.");
	}

	/**
	 * Target A=0, B=1.
	 */
	public static int translateEPCgen2Target(EpcGen2.TARGET t) throws IndyException {
		if (EpcGen2.TARGET.A.equals(t)) {
			return 0;
		}
		if (EpcGen2.TARGET.B.equals(t)) {
			return 1;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 target "+t+" not supported.");
	}

	public static EpcGen2.TARGET translateEPCgen2Target(int value) throws IndyException {
		if (value == 0) {
			return EpcGen2.TARGET.A;
		}
		if (value == 1) {
			return EpcGen2.TARGET.B;
		}
		throw new IndyException(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION,"EPCGen2 target "+value+" not supported.");
	}


	/**
	 * Compares a {@link IndyRFIDPacket} with an expected {@link Type}
	 * @param packet the packet to compare 
	 * @param expected type.
	 * @throws IndyPacketException
	 */
	public static void verifyRFIDPacket(IndyRFIDPacket packet, Type expected) throws IndyPacketException {
		// A null packet type does not match, so it throws code 2 and does not return normally.
		if (!expected.equals(packet.getType())) {
			throw new IndyPacketException(IndyConstants.ERROR_PCK_TYPE_MISMATCH,"Expecting: "+expected+" received: "+packet.getType());
		}		
	}
	
	/**
	 * Returns the packet length in bytes of a RFID byte array. RFID packet header length is included.
	 * @param data the packet bytes to inspect. 
	 * @return the packet length in bytes.
	 * @throws IndyPacketException
	 */
	public static int getPacketLength(byte[] data) throws IndyPacketException {
		// Bytes 4-5 hold a little-endian count of 32-bit words that follow the 8-byte header.
		// Example: 3 words -> 8 + 3*4 = 20 bytes.
		int length = ((data[5] << 8) | (data[4]&0xFF));
		length = 8+(length*4);
		return length;
	}
	
	public static Type getPacketType(byte[] data) throws IndyPacketException {
		// Bytes 2-3 hold the little-endian type code. Returns null when the code is not in
		// typeMap.
		int typeInt = ((data[3] << 8) | (data[2]&0xFF));
		return typeMap.get(typeInt);		
	}
	
	/**
	 * Verifies a packet header looking at type to be available and header length to be correct.
	 * @param data the packet header bytes to inspect.
	 * @throws IndyPacketException thrown if either the type is not found at the packet MAP, or the packet header length is not correct.
	 */
	public static void verifyPacketHeader(byte[] data) throws IndyPacketException {
		// Only the bare 8-byte header is accepted, not a full packet.
		if (data.length != 8) {
			throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH,"IndyRFIDPacket header must be 8 bytes length. Received: "+data.length);
		}
		
		int typeInt = ((data[3] << 8) | (data[2]&0xFF));
		Type type = typeMap.get(typeInt);
		if (type == null) {
			throw new IndyPacketException(IndyConstants.ERROR_PCK_TYPE_NOT_FOUND,HexStringX.printHex(data)+" type: "+HexStringX.printFullHex(typeInt));
		}
		// This is the same length formula as getPacketLength: 8 header bytes plus 4 bytes per
		// word.
		int pckLength = ((data[5] << 8) | (data[4]&0xFF));
		pckLength = 8+(pckLength*4);		
		// Variable-length types only need to fit in 256 bytes. Fixed-length types must match their
		// expected length exactly.
		if (type.getVariableLength()) {
			if (pckLength > IndyRFIDPacket.MAX_VARIABLE_PACKET_LENGHT) {
				throw new IndyPacketException(IndyConstants.ERROR_PCK_TOO_LONG);
			}
		}
		else {			
			if (type.getExpectedLength() != pckLength) {				
				throw new IndyPacketException(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH);
			}			
		}		
	}
	
	/**
	 * Converts an error code into a hexadecimal String
	 * @param code the error code.
	 * @return the hexadecimal String, prefixed with "0x".
	 */
	public static String printErrorInHex(int code) {
		// Emits the four bytes most significant first, prefixed with "0x".
		StringBuffer sb = new StringBuffer();
		sb.append(HexStringX.printHex((code >> 24 &0xFF)));
		sb.append(HexStringX.printHex((code >> 16 &0xFF)));
		sb.append(HexStringX.printHex((code >> 8  &0xFF)));
		sb.append(HexStringX.printHex((code >> 0  &0xFF)));
		return "0x"+sb.toString();		
	}
		
	/**
	 * Configures the diagnostic flags of the Indy device.
	 * @param internal
	 * @param diagPackets Receive Inventory RF diagnostic packets.
	 * @param statusPackets Receive Inventory status packets.
	 * @param cyclePackets Receive Inventory cycle packets.
	 * @param roundPackets Receive Inventory round packets.
	 * @param enableAccessInInvs Enable access operations in inventories.  
	 * @param cwDiagPackets Receive diagnostic packets during continuous wave mode.
	 * @param accessDiagPackets Receive diagnostic packets for access operations.
	 * @param randomCWPackets Receive random packets during continuous wave mode.
	 * @param corePackets Receive core packets.
	 * @param activePackets Receive active packets.
	 * @throws IndyException
	 */
	public static void configureInvDiags(IndyPlatform internal, boolean diagPackets, boolean statusPackets, boolean cyclePackets,
			boolean roundPackets, boolean enableAccessInInvs, boolean cwDiagPackets, boolean accessDiagPackets,
			boolean randomCWPackets, boolean corePackets, boolean activePackets) throws IndyException {
		
		// Register 0x201 holds one diagnostic flag per bit, 0..9. The old and new values are
		// printed around the write.
		int value = internal.readFWRegister(IndyConstants.HST_CMNDIAGS);
		System.out.println("OLD DIAG ");
		
		System.out.println("diagPackets "+((value >>0)&0x1));
		System.out.println("statusPackets "+((value >>1)&0x1));
		System.out.println("cyclePackets "+((value >>2)&0x1));
		System.out.println("roundPackets "+((value >>3)&0x1));
		System.out.println("enableAccessInInvs "+((value >>4)&0x1));
		System.out.println("cwPackets "+((value >>5)&0x1));
		System.out.println("accessPackets "+((value >>6)&0x1));
		System.out.println("randomCWPackets "+((value >>7)&0x1));
		System.out.println("corePackets "+((value >>8)&0x1));		
		System.out.println("activePackets "+((value >>9)&0x1));
		
		// The value is rebuilt from zero rather than merged, so bits above 9 are written as 0.
		value = 0;
		value = value | (((diagPackets?1:0)&0x1)<<0);
		value = value | (((statusPackets?1:0)&0x1)<<1);
		value = value | (((cyclePackets?1:0)&0x1)<<2);
		value = value | (((roundPackets?1:0)&0x1)<<3);
		value = value | (((enableAccessInInvs?1:0)&0x1)<<4);
		value = value | (((cwDiagPackets?1:0)&0x1)<<5);
		value = value | (((accessDiagPackets?1:0)&0x1)<<6);		
		value = value | (((randomCWPackets?1:0)&0x1)<<7);	
		value = value | (((corePackets?1:0)&0x1)<<8);	
		value = value | (((activePackets?1:0)&0x1)<<9);	
		
		internal.writeFWRegister(IndyConstants.HST_CMNDIAGS,value);
		
		
		value = internal.readFWRegister(IndyConstants.HST_CMNDIAGS);
		System.out.println("NEW DIAG ");
		
		System.out.println("diagPackets "+((value >>0)&0x1));
		System.out.println("statusPackets "+((value >>1)&0x1));
		System.out.println("cyclePackets "+((value >>2)&0x1));
		System.out.println("roundPackets "+((value >>3)&0x1));
		System.out.println("enableAccessInInvs "+((value >>4)&0x1));
		System.out.println("cwPackets "+((value >>5)&0x1));
		System.out.println("accessPackets "+((value >>6)&0x1));
		System.out.println("randomCWPackets "+((value >>7)&0x1));
		System.out.println("corePackets "+((value >>8)&0x1));
		System.out.println("activePackets "+((value >>9)&0x1));
	}
	
	/**
	 * Configures the Indy Device with the antenna parameters.
	 * @param internal Indy Platform.
	 * @param debug whether to print the read back antenna registers.
	 * @param logicalAntenna the logical antenna.
	 * @param channel the channel.
	 * @param enabled enabled configuration status.
	 * @param rfPower RF Power configuration.
	 * @param dwell The dwell time.
	 * @param invCount number of inventory commands.
	 * @throws IndyException.
	 */
	public static void configureAntenna(IndyPlatform internal, boolean debug, int logicalAntenna, int channel, boolean enabled,
			int rfPower, int dwell, int invCount) throws IndyException {
		
		// 0x701 selects the logical antenna, and the following 0x70x writes apply to that
		// selection, so it must be written first.
		internal.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, logicalAntenna);
		internal.writeFWRegister(IndyConstants.HST_ANT_DESC_CFG, enabled?1:0);
		internal.writeFWRegister(IndyConstants.HST_ANT_DESC_DWELL, dwell);
		internal.writeFWRegister(IndyConstants.HST_ANT_DESC_INV_CNT, invCount);		
		internal.writeFWRegister(IndyConstants.HST_ANT_DESC_PORTDEF, channel); // Set the channel
		internal.writeFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER, rfPower); // Set hw power
		int antennaState = internal.readFWRegister(IndyConstants.HST_ANT_DESC_STAT);
		// Keeps the low 18 bits of the antenna status. These are printed as the resistance when
		// debug is on.
		int antennaR = (antennaState & 0x3FFFF);
		
		
		
				
		
		if (debug) {
						
			int port = internal.readFWRegister(IndyConstants.HST_ANT_DESC_PORTDEF);// Channel/current port
			port = (port &0x03);
			
			dwell = internal.readFWRegister(IndyConstants.HST_ANT_DESC_DWELL);
			
			int rfpower = internal.readFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER);
			
			int selection = internal.readFWRegister(IndyConstants.HST_ANT_DESC_SEL);			
			
			int stat = internal.readFWRegister(IndyConstants.HST_ANT_DESC_STAT);// Antenna resistance
			int inv= internal.readFWRegister(IndyConstants.HST_ANT_DESC_INV_CNT);
			int cfg = internal.readFWRegister(IndyConstants.HST_ANT_DESC_CFG);// Antenna is Enabled (1) or Disabled (0)
			int power = internal.readFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER);
			
			System.out.println();
			System.out.println("Antenna "+logicalAntenna+" R "+antennaR);
			System.out.println("Antenna "+logicalAntenna+" port "+port);
			System.out.println("Antenna "+logicalAntenna+" dwell "+dwell);
			System.out.println("Antenna "+logicalAntenna+" rf power "+rfpower);
			System.out.println("Antenna "+logicalAntenna+" sel "+selection);
			System.out.println("Antenna ohm "+logicalAntenna+" stat "+stat);
			System.out.println("Antenna "+logicalAntenna+" inv "+inv);
			System.out.println("Antenna "+logicalAntenna+" power (deci dBm) "+power);
			System.out.println("Antenna "+logicalAntenna+" enabled "+cfg);
		}
	}
	
	/**
	 * For each listed port, the port is selected via 0x701 before its enable, power, dwell and
	 * count are written. Ports 0-3 that are not listed are then disabled.
	 */
	public static void configureAntennas(IndyPlatform internal, int[] antennaPort, BigDecimal rfPower, int dwell, int invCount)
			throws IndyException {
		Set<Integer> enabled = new HashSet<Integer>();

		for (int i = 0; i < antennaPort.length; i++) {
			internal.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, antennaPort[i]);
			internal.writeFWRegister(IndyConstants.HST_ANT_DESC_CFG, 1);
			// A null rfPower leaves each port's power unchanged.
			if (rfPower != null) {
				// dBm to deci-dBm, truncated toward zero. Example: 27.55 -> 275.
				internal.writeFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER, (int)(rfPower.floatValue()*10)); // power in deci dBm
			}
			internal.writeFWRegister(IndyConstants.HST_ANT_DESC_DWELL, dwell); // dwell time
			internal.writeFWRegister(IndyConstants.HST_ANT_DESC_INV_CNT, invCount); // inventory count
			internal.writeFWRegister(IndyConstants.HST_ANT_DESC_PORTDEF, antennaPort[i]);
			enabled.add(antennaPort[i]);
		}
		// Only ports 0-3 are swept, matching the four antenna registers addressed here.
		for (int i=0; i<4; i++) {
			if (!enabled.contains(i)) {
				// Disable the rest of the Ant's that are not used
				internal.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, i);
				internal.writeFWRegister(IndyConstants.HST_ANT_DESC_CFG, 0);
			}
		}

	}
	/**
	 * Convencience method for Impinj Indy. Returns the current GPI states configured on the device readers.
	 * @param indy Indy platform.
	 * @return the current GPI states configured on the device readers.
	 * @throws IndyException
	 */
	public static boolean[] getGPI(IndyPlatform indy) throws IndyException {
		List<IndyPacket> list = new ArrayList<IndyPacket>();
		// Command 12 must return status 0 and exactly one GPIO_READ packet. Anything else throws
		// 1537.
		int status = indy.executeCommandSynch(IndyConstants.CMD_RDGPIO, list);
		if (status != 0) {
			throw new IndyOperationException(IndyConstants.ERROR_GPIO_OP_FAILED, status);
		}
		if (list.size() != 1) {
			throw new IndyOperationException(IndyConstants.ERROR_GPIO_OP_FAILED);
		}
		IndyPacket pck = list.get(0);
		if (!(pck instanceof IndyRFID_GPIO_READ)) {
			throw new IndyOperationException(IndyConstants.ERROR_GPIO_OP_FAILED);
		}
		return ((IndyRFID_GPIO_READ)pck).getLines();
	}
	
	
	/**
	 * Configures the GPIO pins for input/output on the Indy device.
	 * @param internal the Indy platform.
	 * @param gpoNumber the number of output GPIOs configured, at most 4
	 * @throws IndyException
	 */
	public static void configureGPIOs(IndyPlatform internal, int gpoNumber) throws IndyException {		
		// Only 0-4 output lines are handled. A negative count passes the check but matches no
		// branch, so nothing is written.
		if (gpoNumber > 4) {
			throw new IndyException(IndyConstants.ERROR_GPIO_WRONG_NUMBER);
		}
		// 0x603 marks output lines and 0x600 enables the remaining lines. The two masks are
		// complementary over 4 bits, e.g. 1 output -> 0x01 and 0x0E.
		if (gpoNumber == 0) {
			// Only GPI
			internal.writeFWRegister(IndyConstants.HST_GPIO_CFG, 0x00); // Write all 0's
			internal.executeCommandSynch(IndyConstants.CMD_CFGGPIO);
			internal.writeFWRegister(IndyConstants.HST_GPIO_INMSK,0x0F); // Enable all lines
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTMSK, 0x00);
		}
		else if (gpoNumber == 1) {
			// 3 x GPI
			internal.writeFWRegister(IndyConstants.HST_GPIO_CFG, 0x01);
			internal.executeCommandSynch(IndyConstants.CMD_CFGGPIO);
			internal.writeFWRegister(IndyConstants.HST_GPIO_INMSK,0x0E);// Enable all lines but first
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTMSK, 0x01);
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTVAL, 0x01);
			int status = internal.executeCommandSynch(IndyConstants.CMD_WRGPIO);
			if (status != 0) {
				throw new IndyProtocolException(status);
			}
		}
		else if (gpoNumber == 2) {
			// 2 x GPI
			internal.writeFWRegister(IndyConstants.HST_GPIO_CFG, 0x03);
			internal.executeCommandSynch(IndyConstants.CMD_CFGGPIO);
			internal.writeFWRegister(IndyConstants.HST_GPIO_INMSK, 0x0C);// Enable last 2 line
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTMSK, 0x03);
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTVAL, 0x03);
			int status = internal.executeCommandSynch(IndyConstants.CMD_WRGPIO);
			if (status != 0) {
				throw new IndyProtocolException(status);
			}
		}
		else if (gpoNumber == 3) {
			// 1 x GPI
			internal.writeFWRegister(IndyConstants.HST_GPIO_CFG, 0x07);
			internal.executeCommandSynch(IndyConstants.CMD_CFGGPIO);
			internal.writeFWRegister(IndyConstants.HST_GPIO_INMSK, 0x08);// Enable only last line
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTMSK, 0x07);
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTVAL, 0x07);
			int status = internal.executeCommandSynch(IndyConstants.CMD_WRGPIO);
			if (status != 0) {
				throw new IndyProtocolException(status);
			}
		}
		else if (gpoNumber == 4) {
			// 0 x GPI
			internal.writeFWRegister(IndyConstants.HST_GPIO_CFG, 0x0F);
			internal.executeCommandSynch(IndyConstants.CMD_CFGGPIO);
			internal.writeFWRegister(IndyConstants.HST_GPIO_INMSK, 0x00);// Disable all line
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTMSK, 0x0F);
			internal.writeFWRegister(IndyConstants.HST_GPIO_OUTVAL, 0x0F);
			int status = internal.executeCommandSynch(IndyConstants.CMD_WRGPIO);
			if (status != 0) {
				throw new IndyProtocolException(status);
			}
		}
	}
	
	/**
	 * Sets the Readers GPOs. Current device supports only 4 GPO. The structure of the array is: <p> LSB -> MSB <p>
	 * index: 0  1  2  3	
	 * .....: -- -- -- --
	 * key..: 1  2  4  8   
	 * 
	 */
	public static void setGPO(IndyPlatform internal, boolean[] gpo) throws IndyException {
		// Index i maps to bit i. Example: {true,false,true} -> 0b101 = 5. An array shorter than 4
		// leaves the higher lines low.
		if (gpo.length > 4) {
			throw new IndyException(IndyConstants.ERROR_GPIO_WRONG_NUMBER);
		}
		int value = 0;
		for (int i = 0; i < gpo.length; i++) {
			if (gpo[i])
				value = value | 0x01 << i;
		}
		internal.writeFWRegister(IndyConstants.HST_GPIO_OUTVAL, value);
		int status = internal.executeCommandSynch(IndyConstants.CMD_WRGPIO);
		if (status != 0) {
			throw new IndyProtocolException(status);
		}
	}
	
	/**
	 * Sets an output pin in the range [0:3], to the provide level [TRUE, FALSE].
	 * @param internal the Indy platform connection.
	 * @param line The output pin in the range [0:3].
	 * @param high TRUE for high level, FALSE for low.
	 * @throws IndyException thrown if error setting the GPO.
	 */
	public static void setGPO(IndyPlatform internal, int line, boolean high) throws IndyException {
		// Only the upper bound is checked. The current value is read first so the other lines keep
		// their level.
		if (line > 3) {
			throw new IndyException(IndyConstants.ERROR_GPIO_WRONG_NUMBER);
		}
		int value = internal.readFWRegister(IndyConstants.HST_GPIO_OUTVAL);
		if (high) {
			value = value | (0x01 << line);
		}
		else {
			value = value & ~(0x01 << line);
		}
		internal.writeFWRegister(IndyConstants.HST_GPIO_OUTVAL, value);
		internal.executeCommandSynch(IndyConstants.CMD_WRGPIO);
	}
	
	/**
	 * Counts the set bits in the low nibble of 0x603. Example: 0x07 -> 3 outputs.
	 */
	public static int getGPOPorts(IndyPlatform indy) throws IndyException {
		int value = indy.readFWRegister(IndyConstants.HST_GPIO_CFG);
		value = (value & 0x0F);
		value = ((value >> 0) &		0x01)+
				((value >> 1) &	    0x01)+
				((value >> 2) & 	0x01)+
				((value >> 3) &		0x01);		
		return value;
	}
	
	public static int getGPIPorts(IndyPlatform indy) throws IndyException {
		int value = indy.readFWRegister(IndyConstants.HST_GPIO_CFG);
		value = (value & 0x0F);
		// Inverts the nibble before counting, so this counts the lines not marked as outputs.
		// Example: 0x07 -> 1.
		value = value ^ 0xFFFFFFFF;
		value = ((value >> 0) &		0x01)+
				((value >> 1) &	    0x01)+
				((value >> 2) & 	0x01)+
				((value >> 3) &		0x01);		
		return value;
	}
	
	public static int[][] getPortPowerList(IndyPlatform indy) throws IndyException {
		// Each row holds one value: the port's power in whole dBm.
		int[][] map = new int[4][1];
		for (int i = 0; i < 4; i++) {
			// Each port must be selected before its power register is read.
			indy.writeFWRegister(IndyConstants.HST_ANT_DESC_SEL, i); // antenna port selection
			int value = indy.readFWRegister(IndyConstants.HST_ANT_DESC_RFPOWER);
			// Integer division truncates deci-dBm. Example: 275 -> 27.
			map[i][0] = (value/10);
		}
		return map;
	}
	

	
	/**
	 * Consolidates the reading event info in the corresponding {@link TagData} instance.
	 * @param destination The tag model which will include the new read event.
	 * @param inv Indy inventory event.
	 */
	public static void consolidateReadEvent(String readerIP, TagData destination, IndyRFID_18K6C_INVENTORY inv, int mux, int mux2, long ts, ClassLog log) {		
		// destination must also implement TagDataSetter, or this cast throws ClassCastException.
		TagDataSetter setter = (TagDataSetter)destination;
		destination.getLength();
		String tid = null;				
		try {
			// RSSI is divided by 10 with integer truncation.
			setter.addNewLayer(ts, 1, inv.getRssi()/10, inv.getPhase(), inv.getAntenna(),0,mux,mux2, null);
		} catch (Exception e) {
			// Only the max-layers failure is logged, and at most once per 600000 ms (10 minutes).
			// Other exceptions are dropped silently.
			if("MAX_TAG_DATA_LAYERS".equals(e.getMessage()) && 
					LogUtil.shouldLogWithTimeFrequency(IndyUtil.class.getName()+"MAX_LAYER", 600000L))
				log.warn("TagData: max layers reached.");					
		}
	}
			
	/**
	 * This method convert channel id and region to frequency in kHz
	 * @param channel the channel of the frequency
	 * @param region the region 
	 * @return int the frequency in kHz
	 * @throws IndyException
	 */
	public static int getFrequency(int channel, EpcGen2.REGION region) throws IndyException {
		String key = getFreqKey(channel, region);
		Integer freq = freqsCache.get(key);
		int r = translateEPCgen2Region(region);
		if (freq == null) {
			// freq_kHz = (base + mult*channel) * 24 MHz / (4*divide) / 1000. Example: FCC ch 0 ->
			// 3611*24e6/96/1000 = 902750. ETSI ch 1 -> (8651+2)*24e6/240/1000 = 865300.
			int pll_n = (BaseMultiplyRatioMap.get(r)+MultiplyRatioMap.get(r)*channel);
			// The product is computed in long because 3611*24000000 exceeds the int range.
			freq = ((int) (((long) pll_n*Ftxco)/(4*DivideRatioMap.get(r))))/1000;
			freqsCache.put(key, freq);						
		}
		return freq;
	}
	
	/**
	 * Builds the key by concatenating the region value and the channel.
	 */
	private static String getFreqKey(int channel, EpcGen2.REGION region) {
		return region.getValue()+channel;
	}
	
	/**
	 * Prints to the provided log the Indy's hardware OEM options.
	 * @param indy
	 * @param log
	 * @throws IndyException
	 */
	public static void printHardwareOOptions(IndyPlatform indy, ClassLog log) throws IndyException {
		// OEM register 0x09F packs the hardware options into bit fields. Each field is masked and
		// logged separately.
		int value = indy.readOEMRegister(IndyConstants.OEMCFGADDR_HW_OPTIONS0);
		
		int tmp = (value & 0x0F);
		log.info("Forward power control options: "+tmp);
		
		tmp = (value >> 4) & 0x03;
		log.info("Reverse power control options: "+tmp);

		tmp = (value >> 8) & 0x03;
		log.info("DRM filter (0 = Enable External DRM filter switching (R1000), Enable Internal DRM filter switching (R2000/R500). 1 = Disable All DRM filter switching, 2 = Enable External DRM filter switching (R2000 Only), 3 = Enable Internal and External DRM filter switching (R2000 Only)): "+tmp);

		boolean bool = (((value >> 11) & 0x01) == 0x01);
		log.info("DRM Filter GPO Level Option. Active high?" + bool);
		
		bool = (((value >> 12) & 0x01) == 0x01);
		// A set bit is logged as false and a clear bit as true, for this and the two sensors
		// below.
		log.info("PA temperature sensor enabled?: "+!bool);
		
		bool = (((value >> 16) & 0x01) == 0x01);
		log.info("Ambient temperature sensor enabled?: "+!bool);
		
		bool = (((value >> 20) & 0x01) == 0x01);
		log.info("IC temperature sensor enabled?: "+!bool);
		
		tmp = (value >> 24) & 0x7F;
		// This field is logged as enabled only when it is 0.
		log.info("Antenna resistance enabled["+tmp+"]?: "+(tmp==0));
		
		tmp = (value >> 28) & 0x03;
		log.info("Gain options: "+tmp);
	}
		
	/**
	 * Reads the reverse power at the provided frequency. 
	 * @param indy Indy hardware access.
	 * @param frequencyKHz the frequency to turn on the Continuous Wave,in KHz (ie 867800)
	 * @param log Logging facility.
	 * @return the forward and reverse power readings.
	 * @throws IndyException
	 */
	public static int[] readReversePower(IndyPlatform indy, int frequencyKHz, ClassLog log) throws IndyException {
		// -1 marks "not read yet". If the first read throws, finally has nothing to restore.
		int oldFreqCfg = -1;
		try {
			oldFreqCfg = indy.readFWRegister(IndyConstants.HST_SET_FREQUENCY_CFG);
			// The frequency configuration is overwritten here and put back in finally, even when a
			// command fails.
			indy.writeFWRegister(IndyConstants.HST_SET_FREQUENCY_CFG, 0x0100);// frequency configuration, restored in finally
			indy.writeFWRegister(IndyConstants.HST_SET_FREQUENCY_KHZ, frequencyKHz); // frequency in KHz
			int ret = indy.executeCommandSynch(IndyConstants.CMD_SET_FREQUENCY);
			if (ret != 0) {				
				log.info("CMD_SET_FREQUENCY ret: "+IndyUtil.printErrorInHex(ret));
				throw new IndyException(ret);
			}			
			ret = indy.executeCommandSynch(IndyConstants.CMD_CWON);// CW on
			if (ret != 0) {
				log.info("CMD_CWON ret: "+IndyUtil.printErrorInHex(ret));
				throw new IndyException(ret);
			}			
			
			// Keeps the carrier on for 32 ms before it is switched off. Power is read after CW
			// off.
			try {Thread.sleep(32);} catch (InterruptedException e) {e.printStackTrace();}			
						
			indy.executeCommandSynch(IndyConstants.CMD_CWOFF);// CW off
						
			int forwardPwr = indy.readFWRegister(IndyConstants.MAC_RFTC_PAPWRLEV); //Forward status
			int reversePwr = indy.readFWRegister(IndyConstants.MAC_RFTC_REVPWRLEV); //Reverse status
			
			// Returns {forward, reverse} in that order.
			return new int []{forwardPwr,reversePwr};
		}
		finally {
			if (oldFreqCfg != -1) {
				indy.writeFWRegister(IndyConstants.HST_SET_FREQUENCY_CFG, oldFreqCfg);
			}			
		}
	}
	
	public static void calibrate(IndyPlatform oem, ClassLog log) throws IndyException {
		// Logs the gross-gain bounds from 0xB1C and the OEM copy at 0x3FF before running the
		// calibration command.
		int value = oem.readFWRegister(IndyConstants.HST_RFTC_GROSSGAIN_CONFIG);
		log.info("calibrate() HST_RFTC_GROSSGAIN_CONFIG Min index: "+(value & 0x07));
		log.info("calibrate() HST_RFTC_GROSSGAIN_CONFIG Max index: "+((value >> 7) & 0x07));
		
		value = oem.readOEMRegister(IndyConstants.OEMCFGADDR_GROSSGAIN_CONFIG);
		log.info("calibrate() OEMCFGADDR_GROSSGAIN_CONFIG Min index: "+(value & 0x07));
		log.info("calibrate() OEMCFGADDR_GROSSGAIN_CONFIG Max index: "+((value >> 7) & 0x07));
		
		int oemAddress = IndyConstants.OEMCFGADDR_CAL_GROSSGAIN_VALUE;
		// Walks 32 gain entries. The FW value is read via the index register 0xB1D, and the OEM
		// value at 0x400+i. Indexes are logged 1-based.
		for (int i = 0; i < IndyConstants.OEMCFGLEN_CAL_GROSSGAIN_VALUE; i++) {
			oem.writeFWRegister(IndyConstants.HST_RFTC_CAL_GROSSGAIN_SEL, i);
			value = oem.readFWRegister(IndyConstants.HST_RFTC_CAL_GROSSGAIN_VALUE);
			log.info("calibrate() HST_RFTC_CAL_GROSSGAIN_VALUE index "+(i+1));
			log.info("\tunity pwr: "+(value & 0x0F));
			log.info("\tunity minus 2 dB pwr: "+((value >> 15) & 0x0F));
		
			value = oem.readOEMRegister(oemAddress + i);
			log.info("calibrate() OEMCFGADDR_CAL_GROSSGAIN_VALUE index "+(i+1));
			log.info("\tunity pwr: "+(value & 0x0F));
			log.info("\tunity minus 2 dB pwr: "+((value >> 15) & 0x0F));			
		}
		
		// A nonzero result is only logged, not thrown.
		int ret = oem.executeCommandSynch(IndyConstants.CMD_CALIBRATE_GG);
		if (ret != 0) {				
			log.info("calibrate() ret: "+IndyUtil.printErrorInHex(ret));
		}
	}
}
