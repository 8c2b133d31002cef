/*
 * Checks the reader class WelmevioSerialReaderFactory.createReader returns when the model property
 * is 0091401: an adrd150 serial URI gives ADRD_10_Series_SerialReader, and an adrd100 network URI
 * gives ADRD_M4_100_Ethernet.
 */
package com.welmevio.thingmagic;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.adrd_150.ADRD_10_Series_SerialReader;
import com.welmevio.adrd_m4_100.ADRD_M4_100_Ethernet;
import com.welmevio.standin.ReaderModuleStandIn;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The model property is read once, when the factory class loads; this JVM has model 0091401. */
class WelmevioSerialReaderFactoryModelTest {

	static {
		// Set in the static block so that it is in place before anything here loads the factory
		// class.
		System.setProperty("com.welmevio.system.model", "0091401");
	}

	@Test
	void modelWinsOverTheSchemeButNotOverAdrd50And100() throws Exception {
		// No tags are needed, and the module is closed by the try block.
		try (ReaderModuleStandIn module = new ReaderModuleStandIn(List.of())) {
			WelmevioSerialReaderFactory factory = new WelmevioSerialReaderFactory();
			// The module's terminal name is appended after the adrd150 scheme.
			assertEquals(ADRD_10_Series_SerialReader.class, factory.createReader("adrd150:" + module.openPty(null)).getClass());
			assertEquals(ADRD_M4_100_Ethernet.class, factory.createReader("adrd100://127.0.0.1:4001").getClass());
		}
	}
}
