/*
 * Checks the packet byte layouts with no device attached. Two helpers build raw arrays: an 8-byte
 * RFID header, and a full inventory packet with fixed EPC, RSSI, phase and channel bytes and an
 * optional TID. The arrays are fed to IndyUtil's header checks, the IndyRFID_18K6C_INVENTORY
 * parser and the firmware-register request and response packets. The tests check decoded fields,
 * exact encodings and the error code for each malformed case.
 */
package com.welmevio.impinj.indy;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.impinj.indy.pck.IndyFWRegReadRequestPacket;
import com.welmevio.impinj.indy.pck.IndyFWRegResponsePacket;
import com.welmevio.impinj.indy.pck.IndyFWRegWriteRequestPacket;
import com.welmevio.impinj.indy.pck.IndyPacket.Type;
import com.welmevio.impinj.indy.pck.IndyPacketException;
import com.welmevio.impinj.indy.pck.IndyRFID_18K6C_INVENTORY;

import org.junit.jupiter.api.Test;

class IndyPacketTest {

	/** An 8-byte RFID packet header: version 1, flags, type and length in 32-bit words. */
	static byte[] header(int flags, int type, int words) {
		// Type and word count are little-endian, and bytes 6 and 7 stay zero. For example,
		// header(0, 0x0005, 7) gives {1, 0, 5, 0, 7, 0, 0, 0}.
		return new byte[] { 1, (byte) flags, (byte) type, (byte) (type >> 8), (byte) words, (byte) (words >> 8), 0, 0 };
	}

	/** An inventory packet of EPC 0x01..0x0C on antenna port 2 with the given RSSI in tenths of dBm; fast ID adds a TID. */
	static byte[] inventory(boolean fastId, int rssi) {
		// 36 bytes without a TID, or 48 with the 12-byte TID appended.
		int length = fastId ? 48 : 36;
		byte[] p = new byte[length];
		// The word count excludes the header: (36 - 8) / 4 = 7, or 10 for 48 bytes. Flag 0x04
		// marks fast ID.
		System.arraycopy(header(fastId ? 0x04 : 0x00, 0x0005, (length - 8) / 4), 0, p, 0, 8);
		// The RSSI goes little-endian into bytes 16 and 17. For example, -550 is 0xFDDA, stored as
		// 0xDA then 0xFD.
		p[16] = (byte) rssi;
		p[17] = (byte) (rssi >> 8);
		p[18] = 0x33;
		// The parser is expected to read channel index 5 from this byte.
		p[19] = (byte) (0x80 | 0x05);
		p[20] = 0x30;
		// The EPC bytes 1 to 12 fill offsets 22 to 33.
		for (int i = 0; i < 12; i++) {
			p[22 + i] = (byte) (i + 1);
		}
		p[34] = (byte) 0xAB;
		p[35] = (byte) 0xCD;
		if (fastId) {
			// The TID bytes 0xE0 to 0xEB fill offsets 36 to 47, which the test checks at both
			// ends.
			for (int i = 0; i < 12; i++) {
				p[36 + i] = (byte) (0xE0 + i);
			}
		}
		return p;
	}

	@Test
	void headerRules() throws Exception {
		byte[] begin = header(0, 0x0000, 2);
		assertEquals(Type.RFID_PACKET_TYPE_COMMAND_BEGIN, IndyUtil.getPacketType(begin));
		// 8 header bytes plus 2 words of 4 bytes each gives 16.
		assertEquals(16, IndyUtil.getPacketLength(begin));
		IndyUtil.verifyPacketHeader(begin);
		// 62 words is 8 + 248 = 256 bytes and is accepted, while 63 words (260 bytes) fails at 236
		// as too long.
		IndyUtil.verifyPacketHeader(header(0, 0x0005, 62));

		// An unknown type gives null from getPacketType but an exception from verifyPacketHeader.
		assertNull(IndyUtil.getPacketType(header(0, 0x0F00, 2)));
		assertEquals(IndyConstants.ERROR_PCK_TYPE_NOT_FOUND, assertThrows(IndyPacketException.class, () -> IndyUtil.verifyPacketHeader(header(0, 0x0F00, 2))).getCode());
		// A BEGIN packet must be exactly 2 words, so 3 words fails on length rather than on type.
		assertEquals(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH, assertThrows(IndyPacketException.class, () -> IndyUtil.verifyPacketHeader(header(0, 0x0000, 3))).getCode());
		assertEquals(IndyConstants.ERROR_PCK_TOO_LONG, assertThrows(IndyPacketException.class, () -> IndyUtil.verifyPacketHeader(header(0, 0x0005, 63))).getCode());
		// An all-zero array reads as type 0 with zero words, and fails with the same length code.
		assertEquals(IndyConstants.ERROR_PCK_UNEXPECTED_LENGTH, assertThrows(IndyPacketException.class, () -> IndyUtil.verifyPacketHeader(new byte[16])).getCode());
	}

	@Test
	void inventoryParsing() throws Exception {
		IndyRFID_18K6C_INVENTORY inv = new IndyRFID_18K6C_INVENTORY(inventory(false, -550), Type.RFID_PACKET_TYPE_18K6C_INVENTORY, 36);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, inv.getEPC());
		// With the fast-ID flag clear there is no TID at all, rather than an empty one.
		assertNull(inv.getTID());
		assertEquals(3, inv.getAntenna());
		assertEquals(5, inv.getChannelIndex());
		assertEquals(-550, inv.getRssi());
		assertEquals(0x33, inv.getPhase());

		inv = new IndyRFID_18K6C_INVENTORY(inventory(true, -550), Type.RFID_PACKET_TYPE_18K6C_INVENTORY, 48);
		assertEquals(12, inv.getEPC().length);
		assertEquals((byte) 0xE0, inv.getTID()[0]);
		assertEquals(12, inv.getTID().length);
		assertEquals((byte) 0xEB, inv.getTID()[11]);

		byte[] reserved = inventory(false, -550);
		// Any non-zero reserved header byte rejects the whole packet.
		reserved[7] = 1;
		assertEquals(IndyConstants.ERROR_PCK_INVALID_RESERVED, assertThrows(IndyPacketException.class,
				() -> new IndyRFID_18K6C_INVENTORY(reserved, Type.RFID_PACKET_TYPE_18K6C_INVENTORY, 36)).getCode());
		// -550 parses but -50 is rejected as an invalid RSSI.
		assertEquals(IndyConstants.ERROR_PCK_INVALID_RSSI, assertThrows(IndyPacketException.class,
				() -> new IndyRFID_18K6C_INVENTORY(inventory(false, -50), Type.RFID_PACKET_TYPE_18K6C_INVENTORY, 36)).getCode());
	}

	@Test
	void wideBandRssiExponentIsUnsignedAndMantissaFourBits() throws Exception {
		byte[] p = inventory(false, -550);
		// Byte 13 carries the wide-band RSSI. The 0.05 tolerance covers the rounded expected
		// values.
		p[13] = (byte) 0x84;
		assertEquals(60.2, new IndyRFID_18K6C_INVENTORY(p, Type.RFID_PACKET_TYPE_18K6C_INVENTORY, 36).getWBRssi(), 0.05);
		p[13] = 0x48;
		assertEquals(36.1, new IndyRFID_18K6C_INVENTORY(p, Type.RFID_PACKET_TYPE_18K6C_INVENTORY, 36).getWBRssi(), 0.05);
	}

	@Test
	void registerPackets() throws Exception {
		// A read request has first byte 0 and the address little-endian in bytes 2 and 3, so 0x105
		// becomes 05 01.
		assertArrayEquals(new byte[] { 0, 0, 0x05, 0x01, 0, 0, 0, 0 }, new IndyFWRegReadRequestPacket(0x105).data);
		// A write request has first byte 1 and the value little-endian in bytes 4 to 7: 0x11223344
		// becomes 44 33 22 11.
		assertArrayEquals(new byte[] { 1, 0, 0x01, 0x07, 0x44, 0x33, 0x22, 0x11 },
				new IndyFWRegWriteRequestPacket(0x701, 0x11223344).data);

		IndyFWRegResponsePacket r = new IndyFWRegResponsePacket(new byte[] { 0, 0, 0x06, 0x07, 0x01, 0, 0, (byte) 0x80 });
		assertEquals(0x706, r.getAddress());
		// Bytes 01 00 00 80 decode little-endian to 0x80000001, a negative int.
		assertEquals(0x80000001, r.getValue());
		// A response shorter than 8 bytes is rejected.
		assertEquals(IndyConstants.ERROR_PCK_INVALID_DATA, assertThrows(IndyPacketException.class, () -> new IndyFWRegResponsePacket(new byte[7])).getCode());
	}
}
