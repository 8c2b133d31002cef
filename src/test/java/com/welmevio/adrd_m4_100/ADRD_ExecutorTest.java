/*
 * Checks how ADRD_Executor.start() brings up an ADRD_M4_100_Ethernet reader: it calls run() again
 * after a failed try, stops a module left reading or reprograms the Lantronix serial server as
 * needed, and turns exceptions from run() into the ones callers see. Each test gets a fresh
 * ReaderModuleStandIn on a free TCP port and a LantronixConfigStandIn that is handed the module's
 * flushSerialBuffer and whose port is published through a system property. The runs counter is
 * shared between the executor that connectWith builds and the assertions on how many tries start()
 * made.
 */
package com.welmevio.adrd_m4_100;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.lantronix.LantronixUtil;
import com.welmevio.standin.LantronixConfigStandIn;
import com.welmevio.standin.ReaderModuleStandIn;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ADRD_ExecutorTest {

	static {
		// Set in a static initializer so the timeout property is in place before any test method
		// builds a transport.
		System.setProperty("com.welmevio.lantronix.tcp.Timeout", "3000");
	}

	ReaderModuleStandIn module;
	LantronixConfigStandIn lantronix;
	int port;
	/**
	 * JUnit Jupiter makes a new instance for each test method by default, so this count starts at
	 * zero in every test.
	 */
	AtomicInteger runs = new AtomicInteger();

	@BeforeEach
	void start() throws Exception {
		module = new ReaderModuleStandIn(List.of(new ReaderModuleStandIn.Tag(1, "E20000000000000000000001", -50, 1)));
		// Port 0 lets the system pick a free port, and every reader in this class connects to the
		// port returned.
		port = module.listenTcp(0);
		lantronix = new LantronixConfigStandIn("pw", module::flushSerialBuffer);
		// The Lantronix side also listens on a free port, so its number is passed through this
		// property for the code under test to find.
		System.setProperty("com.welmevio.lantronix.config.Port", String.valueOf(lantronix.getPort()));
	}

	@AfterEach
	void stop() throws Exception {
		module.close();
		lantronix.close();
	}

	/** An executor whose run() connects the reader, as a program's would. */
	boolean connectWith(ADRD_LantronixConfig config) throws Exception {
		ADRD_M4_100_Ethernet reader = new ADRD_M4_100_Ethernet("127.0.0.1", port, config);
		// The executor gets the same transport object the reader uses, so any Lantronix step that
		// start() takes acts on this reader's line.
		return new ADRD_Executor(reader, (EthernetToSerialTransport) reader.getSerialTransport(), config) {
			@Override
			public void run() throws Exception {
				// Counted before connect() so that failed tries are included in the totals the
				// tests check.
				runs.incrementAndGet();
				reader.connect();
			}
		}.start();
	}

	/** What start() throws when run() throws e. */
	Exception translated(String ip, Exception e) {
		EthernetToSerialTransport transport = new EthernetToSerialTransport(ip, port);
		ADRD_LantronixConfig config = new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, false, 0, 0, 0);
		// assertThrows returns what start() threw, so each caller can check its class, message and
		// cause.
		return assertThrows(Exception.class, () -> new ADRD_Executor(new ADRD_M4_100_Ethernet(transport, config), transport, config) {
			@Override
			public void run() throws Exception {
				throw e;
			}
		}.start());
	}

	@Test
	void startsOnTheFirstTry() throws Exception {
		// With a null config and a module that answers normally, one call to run() is enough.
		assertTrue(connectWith(null));
		assertEquals(1, runs.get());
	}

	@Test
	void stopsAModuleLeftReading() throws Exception {
		module.leaveReading(true);
		// Two tries are expected: one that meets the module reading on its own, and one after
		// start() has stopped it.
		assertTrue(connectWith(new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, false, 0, 100, 2)));
		assertFalse(module.isAutonomous());
		assertEquals(2, runs.get());
	}

	@Test
	void reprogramsTheLantronixModuleOnce() throws Exception {
		module.setStaleReplies(true);
		// The first Lantronix server is closed and replaced by one with a null password, and the
		// new server's port must be published again in the property.
		lantronix.close();
		lantronix = new LantronixConfigStandIn(null, module::flushSerialBuffer);
		System.setProperty("com.welmevio.lantronix.config.Port", String.valueOf(lantronix.getPort()));
		// With stale replies from the module, start() takes four tries and must leave the serial
		// server's LINE1 FLUSH setting on.
		assertTrue(connectWith(new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, true, 100, 100, 1)));
		assertEquals("ON", lantronix.settings.get("LINE1 FLUSH"));
		assertEquals(4, runs.get());
	}

	@Test
	void failuresAreTranslated() {
		// Each case maps one run() failure: a ConnectException cause becomes an IOException naming
		// the IP, a ReaderCommException is wrapped in an IOException, an IO_EXCEPTION message
		// becomes a generic connecting error, and any other ReaderException stays a plain
		// Exception with its own message.
		Exception e = translated("127.0.0.1", new ReaderException("refused", new ConnectException("Connection refused")));
		assertTrue(e instanceof IOException && e.getMessage().startsWith("Connection refused at 127.0.0.1"));
		e = translated("127.0.0.1", new ReaderCommException("did not match command"));
		assertTrue(e instanceof IOException && e.getCause() instanceof ReaderCommException);
		e = translated("127.0.0.1", new ReaderException("IO_EXCEPTION broken pipe"));
		assertEquals("Error connecting at 127.0.0.1", e.getMessage());
		e = translated("127.0.0.1", new ReaderException("plain"));
		assertEquals(Exception.class, e.getClass());
		assertEquals("plain", e.getMessage());
		// Names under .invalid never resolve, so the same plain failure is reported as an
		// unreachable host instead.
		e = translated("host.invalid", new ReaderException("plain"));
		assertEquals("AdvanReader at IP: host.invalid cannot be reached.", e.getMessage());
	}

	@Test
	void baudRateGoesThroughTheLantronixModule() throws Exception {
		ADRD_M4_100_Ethernet reader = new ADRD_M4_100_Ethernet("127.0.0.1", port,
				new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, "pw", false, 0));
		reader.connect();
		EthernetToSerialTransport transport = (EthernetToSerialTransport) reader.getSerialTransport();
		// The rate change goes through the Lantronix server's LINE1 BAUDRATE setting, and the
		// cmdGetInfo that follows shows the line still works at the new rate.
		transport.setBaudRate(230400);
		assertEquals("230400", lantronix.settings.get("LINE1 BAUDRATE"));
		assertEquals(230400, transport.getBaudRate());
		assertEquals(5, reader.cmdGetInfo().length);

		// While the server refuses, asking again for the current rate still succeeds; only a real
		// change to 9600 fails, and the stored rate stays 230400.
		lantronix.refuse = true;
		transport.setBaudRate(230400);
		assertEquals("Cannot change baudrate", assertThrows(ReaderException.class, () -> transport.setBaudRate(9600)).getMessage());
		assertEquals(230400, transport.getBaudRate());
		reader.destroy();
	}
}
