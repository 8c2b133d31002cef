package com.welmevio.thingmagic;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.adrd_m4_100.ADRD_M2_50_Ethernet;
import com.welmevio.adrd_m4_100.ADRD_M4_100_Ethernet;
import com.welmevio.adrd_m4_100.RxTxSerialTransport;
import com.welmevio.adrd_m4_100.WelmevioSerialReader;
import com.welmevio.standin.ReaderModuleStandIn;
import com.thingmagic.ReaderException;
import com.thingmagic.SerialReader;
import com.thingmagic.SerialTransportTCP;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WelmevioSerialReaderFactoryTest {

	ReaderModuleStandIn module;
	WelmevioSerialReaderFactory factory = new WelmevioSerialReaderFactory();

	@BeforeEach
	void start() {
		// Rebuilt before every test and closed after it, so no test sees another test's listener
		// or pseudo-terminal.
		module = new ReaderModuleStandIn(List.of(new ReaderModuleStandIn.Tag(1, "E20000000000000000000001", -50, 1)));
	}

	@AfterEach
	void stop() throws Exception {
		module.close();
	}

	@Test
	void tcpUriGivesAReaderThatReads() throws Exception {
		SerialReader r = factory.createReader("welmevio://127.0.0.1:" + module.listenTcp(0));
		assertEquals(TMSerialReader.class, r.getClass());
		assertTrue(r.getSerialTransport() instanceof SerialTransportTCP);
		r.connect();
		assertEquals(1, r.read(20).length);
		r.destroy();
	}

	@Test
	void schemesPickTheReaderClass() throws Exception {
		// With a host after "//", adrd100 and adrd50 pick their Ethernet reader classes, while tmr
		// gives TMSerialReader.
		assertEquals(ADRD_M4_100_Ethernet.class, factory.createReader("adrd100://127.0.0.1:4001").getClass());
		assertEquals(ADRD_M2_50_Ethernet.class, factory.createReader("adrd50://127.0.0.1").getClass());
		assertEquals(TMSerialReader.class, factory.createReader("tmr://127.0.0.1:4001").getClass());

		String port = module.openPty(null);
		// Without "//" the rest of the URI is taken as a serial port name, giving an RxTx
		// transport whose rate depends on the scheme.
		SerialReader r = factory.createReader("adrd100:" + port);
		assertEquals(TMSerialReader.class, r.getClass());
		assertTrue(r.getSerialTransport() instanceof RxTxSerialTransport);
		assertEquals(TMSerialReader.DEFAULT_ADRD100_BAUDRATE, r.getSerialTransport().getBaudRate());
		r.destroy();
		r = factory.createReader("tmr:" + port);
		assertEquals(TMSerialReader.DEFAULT_BAUDRATE, r.getSerialTransport().getBaudRate());
		// a reopened port is back at its default rate, and a new rate is applied again
		r.getSerialTransport().setBaudRate(115200);
		r.getSerialTransport().shutdown();
		r.getSerialTransport().open();
		assertEquals(TMSerialReader.DEFAULT_BAUDRATE, r.getSerialTransport().getBaudRate());
		r.getSerialTransport().setBaudRate(115200);
		assertEquals(115200, r.getSerialTransport().getBaudRate());
		r.destroy();
		// An adrd150 serial URI gives WelmevioSerialReader rather than TMSerialReader.
		r = factory.createReader("adrd150:" + port);
		assertEquals(WelmevioSerialReader.class, r.getClass());
		r.destroy();
	}

	@Test
	void uriErrors() {
		// An unparseable host must give a message starting "Wrong URI[", and an adrd60 URI with a
		// path must give this exact message.
		assertTrue(assertThrows(ReaderException.class, () -> factory.createReader("adrd10://bad host/x")).getMessage().startsWith("Wrong URI["));
		assertEquals("WRON URI: adrd60://127.0.0.1/dev/ttyS0",
				assertThrows(ReaderException.class, () -> factory.createReader("adrd60://127.0.0.1/dev/ttyS0")).getMessage());
	}
}
