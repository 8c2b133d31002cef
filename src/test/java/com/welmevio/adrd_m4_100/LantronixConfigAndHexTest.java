/*
 * Checks how ADRD_LantronixConfig fills in the model, password and reset defaults, and how
 * EthernetToSerialTransport.printMessage writes a slice of bytes as hex to a logger.
 */
package com.welmevio.adrd_m4_100;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class LantronixConfigAndHexTest {

	@Test
	void configFromModelName() {
		// A lower-case model name is stored in upper case, and a null password becomes an empty
		// string.
		ADRD_LantronixConfig c = new ADRD_LantronixConfig("matchport_ar", null, true, 500);
		assertEquals("MATCHPORT_AR", c.getModel());
		assertEquals("", c.getPassword());
		assertTrue(c.isHandleReboot());
		assertEquals(500, c.getRebootWaitTime());
		assertEquals(2000, c.getAutonomousModeResetWaitTime());
		assertEquals(3, c.getAutonomousModeResetRetries());
		assertEquals("secret", new ADRD_LantronixConfig("XPORT", "secret", false, 0).getPassword());

		// UDS1100 is rejected with a NullPointerException.
		assertThrows(NullPointerException.class, () -> new ADRD_LantronixConfig("UDS1100", null, false, 0));
	}

	@Test
	void transportHexOutput() {
		List<String> lines = new ArrayList<String>();
		Handler h = new Handler() {
			@Override
			public void publish(LogRecord r) {
				lines.add(r.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Messages are captured through a handler on the logger named SerialTransport.
		Logger.getLogger("SerialTransport").addHandler(h);
		// Offset 1 and length 2 select 0xA3 and 0x5C, each printed in lower-case hex and followed
		// by a space after the tx prefix.
		new EthernetToSerialTransport("127.0.0.1").printMessage("tx", new byte[] { 0, (byte) 0xA3, 0x5C, (byte) 0xFF }, 1, 2);
		assertEquals(List.of("tx a3 5c "), lines);
	}
}
