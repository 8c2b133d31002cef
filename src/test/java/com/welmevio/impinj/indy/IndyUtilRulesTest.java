/*
 * Checks IndyUtil's pure conversions with no device: channel numbers to frequencies per region,
 * EpcGen2 enums to module values and back, the rejection of unsupported values, and the hex error
 * formatting. Each round trip converts an enum value one way and back, and must return the same
 * constant.
 */
package com.welmevio.impinj.indy;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.spec.protocol.EpcGen2;

import org.junit.jupiter.api.Test;

class IndyUtilRulesTest {

	@Test
	void frequencies() throws Exception {
		// FCC channels 0 and 1 differ by 500, while the ETSI channels below differ by 200.
		assertEquals(902750, IndyUtil.getFrequency(0, EpcGen2.REGION.FCC));
		assertEquals(903250, IndyUtil.getFrequency(1, EpcGen2.REGION.FCC));
		assertEquals(865300, IndyUtil.getFrequency(1, EpcGen2.REGION.ETSI));
		assertEquals(865100, IndyUtil.getFrequency(0, EpcGen2.REGION.ETSI));
	}

	@Test
	void gen2TranslationsBothWays() throws Exception {
		for (EpcGen2.REGION r : EpcGen2.REGION.values()) {
			// Every constant of each enum must survive the trip to the module value and back.
			assertEquals(r, IndyUtil.translateEPCgen2Region(IndyUtil.translateEPCgen2Region(r)));
		}
		for (EpcGen2.SESSION s : EpcGen2.SESSION.values()) {
			assertEquals(s, IndyUtil.translateEPCgen2Session(IndyUtil.translateEPCgen2Session(s)));
		}
		for (EpcGen2.ENCODING e : EpcGen2.ENCODING.values()) {
			assertEquals(e, IndyUtil.translateEPCgen2Encoding(IndyUtil.translateEPCgen2Encoding(e)));
		}
		for (EpcGen2.TARI t : EpcGen2.TARI.values()) {
			assertEquals(t, IndyUtil.translateEPCgen2Tari(IndyUtil.translateEPCgen2Tari(t)));
		}
		for (EpcGen2.TARGET t : EpcGen2.TARGET.values()) {
			assertEquals(t, IndyUtil.translateEPCgen2Target(IndyUtil.translateEPCgen2Target(t)));
		}
		assertEquals(EpcGen2.BLF.BLF640, IndyUtil.translateEPCgen2Blf(IndyUtil.translateEPCgen2Blf(EpcGen2.BLF.BLF640)));
		assertEquals(EpcGen2.BLF.BLF250, IndyUtil.translateEPCgen2Blf(250000));
		assertEquals(EpcGen2.BLF.BLF300, IndyUtil.translateEPCgen2Blf(300000));
	}

	@Test
	void unsupportedGen2ValuesGive514() {
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Region(3)).getCode());
		// A null region is rejected with the same code as an unknown number.
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Region((EpcGen2.REGION) null)).getCode());
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Session(4)).getCode());
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Blf(EpcGen2.BLF.BLF300)).getCode());
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Blf(64000)).getCode());
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Encoding(4)).getCode());
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Tari(12000)).getCode());
		assertEquals(IndyConstants.ERROR_RF_UNSUPPORTED_OPTION, assertThrows(IndyException.class, () -> IndyUtil.translateEPCgen2Target(2)).getCode());
		// 514 is 2 × 256 + 2 = 0x202, padded to eight hex digits.
		assertEquals("0x00000202", IndyUtil.printErrorInHex(514));
	}
}
