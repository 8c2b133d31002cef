/*
 * Runs ADRD_M4_100_Ethernet over TCP against a ReaderModuleStandIn and checks the board-specific
 * commands by the data bytes each frame carries. Refusals and mode switches are checked by which
 * frames never arrive, and the transport by its timeouts, its draining of stale bytes and its
 * ownership of the port. Each test connects a fresh Board on a free port and destroys it
 * afterwards. await polls the module's most recent frame of an opcode and strips the opcode byte,
 * so assertions compare payloads only.
 */
package com.welmevio.adrd_m4_100;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.standin.ReaderModuleStandIn;
import com.thingmagic.Reader;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ADRD_M4_100_EthernetTest {

	static {
		System.setProperty("com.welmevio.lantronix.tcp.Timeout", "3000");
	}

	/** The board reader, able to say that the module may be asleep. */
	static class Board extends ADRD_M4_100_Ethernet {
		Board(int port) throws ReaderException {
			super("127.0.0.1", port);
		}

		void mayBeAsleep() {
			// Turns on the inherited supportsPreamble flag, which the asynchronous-frame part of
			// moduleControlAndAsynchronousFrames relies on.
			supportsPreamble = true;
		}
	}

	ReaderModuleStandIn module;
	int port;
	Board reader;

	@BeforeEach
	void connect() throws Exception {
		module = new ReaderModuleStandIn(List.of(new ReaderModuleStandIn.Tag(1, "E20000000000000000000001", -50, 2)));
		port = module.listenTcp(0);
		reader = new Board(port);
		reader.connect();
	}

	@AfterEach
	void close() throws Exception {
		reader.destroy();
		module.close();
	}

	/** Waits for the module to receive a frame of opcode, and returns its data. */
	byte[] await(int opcode) throws InterruptedException {
		// Polls up to 100 times, 10 ms apart, which is about one second, and ends as soon as a
		// frame of that opcode is recorded.
		for (int i = 0; i < 100 && module.lastReceived(opcode) == null; i++) {
			Thread.sleep(10);
		}
		byte[] f = module.lastReceived(opcode);
		assertNotNull(f, "no frame 0x" + Integer.toHexString(opcode));
		// The first byte of a recorded frame is its opcode and is dropped: a frame 0xE0, 1 yields
		// the data {1}.
		byte[] data = new byte[f.length - 1];
		System.arraycopy(f, 1, data, 0, data.length);
		return data;
	}

	@Test
	void boardCommands() throws Exception {
		assertEquals(0.5f, reader.cmdGetSensor(1));
		assertArrayEquals(new byte[] { 1 }, await(0xE0));
		assertArrayEquals(module.info, reader.cmdGetInfo());

		reader.cmdSetBuzzer(100, 200, 1000);
		// Each of 100, 200 and 1000 goes out as two bytes, high byte first: 1000 is 0x03E8, which
		// gives 3, 0xE8.
		assertArrayEquals(new byte[] { 0, 100, 0, (byte) 200, 3, (byte) 0xE8 }, await(0xE1));
		reader.cmdSetSpeaker(440, 60, 1, 2, 3);
		// The last three arguments, 1, 2 and 3, also go out as two-byte values, high byte first.
		assertArrayEquals(new byte[] { (byte) 440, 60, 0, 1, 0, 2, 0, 3 }, await(0xE2));
		reader.cmdSetFastMuxModeOn(3, 4);
		assertArrayEquals(new byte[] { 3, 4 }, await(0xEA));
		reader.cmdSetMSPBaudrate(115200);
		// 115200 is 0x0001C200, which is sent as four bytes, high byte first.
		assertArrayEquals(new byte[] { 0, 1, (byte) 0xC2, 0 }, await(0xED));

		module.boardPins.get(6).high = true;
		// The inputs start at pin 5, so index 1 is the pin 6 that was set high just before.
		Reader.GpioPin[] inputs = reader.gpiGet();
		assertEquals(4, inputs.length);
		assertEquals(5, inputs[0].id);
		assertTrue(inputs[1].high);
		assertTrue(reader.cmdGetGPIODirection(1));
		assertFalse(reader.cmdGetGPIODirection(5));

		reader.gpoSet(new Reader.GpioPin[] { new Reader.GpioPin(2, true, true) });
		// One pair is sent for each board pin from 1 to 8, and only the pair for pin 2 differs
		// from the rest.
		assertArrayEquals(new byte[] { 1, 2, 2, 1, 3, 2, 4, 2, 5, 2, 6, 2, 7, 2, 8, 2 }, await(0xEF));
		assertTrue(module.boardPins.get(2).high);
	}

	@Test
	void refusals() throws Exception {
		int before = module.received().size();
		// The bad sensor id is refused before anything is written, so the module's frame count
		// stays the same.
		assertEquals(ADRD_M4_100_Ethernet.MSG_ERRORCODE_INVALID_SENSOR_ID, assertThrows(ReaderException.class, () -> reader.cmdGetSensor(5)).getMessage());
		assertEquals(before, module.received().size());

		reader.enableSpecificOps(false);
		reader.cmdSetGPIOAsynch(1, true);
		reader.cmdSetBuzzerAsynch(1, 1, 1);
		reader.cmdSetSpeakerAsynch(1, 1, 1, 1, 1);
		reader.cmdGPOKeepAlive(1, 500);
		// The keep-alive frame is sent last, so once it has arrived, the absence of the three
		// asynchronous frames means they were not sent.
		await(0xF3);
		assertNull(module.lastReceived(0xE5));
		assertNull(module.lastReceived(0xE6));
		assertNull(module.lastReceived(0xE7));

		reader.enableCompatibilityMode(true);
		// In compatibility mode the board-only commands fail, while gpiGet still works and sends a
		// frame with opcode 0x30.
		assertEquals("COMPATIBILITY MODE: NOT_IMPLEMENTED", assertThrows(ReaderException.class, () -> reader.cmdGetInfo()).getMessage());
		assertThrows(ReaderException.class, () -> reader.cmdSendSynch());
		assertEquals(4, reader.gpiGet().length);
		assertNotNull(module.lastReceived(0x30));
	}

	@Test
	void socketTimeoutRetriedWithSynchAndReported() throws Exception {
		// Listeners may be called from a thread other than the test's, so the list is
		// synchronized.
		List<ReaderException> errors = Collections.synchronizedList(new ArrayList<ReaderException>());
		reader.addReadExceptionListener((r, e) -> errors.add(e));
		module.leaveReading(false);
		// With the module silent, cmdGetInfo sends its 0xE4 frame twice, the second time after a
		// synch, and each timeout reaches the listener, which gives two errors.
		ReaderCommException e = assertThrows(ReaderCommException.class, () -> reader.cmdGetInfo());
		assertTrue(e.getCause() instanceof java.net.SocketTimeoutException);
		assertEquals(2, module.received().stream().filter(f -> (f[0] & 0xFF) == 0xE4).count());
		assertEquals(2, errors.size());
		assertTrue(errors.get(0) instanceof ReaderCommException);
	}

	@Test
	void transportKeepsItsPortDrainsStaleBytesAndTimesOutATrickle() throws Exception {
		// a transport made for another device leaves this reader's port alone
		reader.getSerialTransport().shutdown();
		new EthernetToSerialTransport("127.0.0.1", 1);
		// After the shutdown, cmdGetInfo must still return the module's info.
		assertArrayEquals(module.info, reader.cmdGetInfo());

		// A loopback server socket with a backlog of one plays the device end of a second reader's
		// line.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Board line = new Board(server.getLocalPort());
			List<ReaderException> errors = Collections.synchronizedList(new ArrayList<ReaderException>());
			line.addReadExceptionListener((r, e) -> errors.add(e));
			// Opened before accept(), so the connection waits in the backlog until the server
			// takes it.
			line.getSerialTransport().open();
			try (Socket device = server.accept()) {
				OutputStream out = device.getOutputStream();
				out.write(new byte[] { 1, 2, 3 });
				// The pause lets the three stale bytes arrive, and clean() must then return within
				// a second.
				Thread.sleep(100);
				assertTimeout(Duration.ofMillis(1000), () -> line.getSerialTransport().clean());
				new Thread(() -> {
					try {
						for (int i = 1; i <= 5; i++) {
							Thread.sleep(1100);
							out.write(i);
						}
					} catch (Exception e) {
						// closed
					}
				}).start();
				// The bytes come 1.1 seconds apart, about 5.5 seconds for all five, yet
				// receiveBytes, given a timeout of 100, must fail with a ReaderCommException and
				// report it to the listener once.
				assertThrows(ReaderCommException.class, () -> line.getSerialTransport().receiveBytes(5, new byte[5], 0, 100));
				assertEquals(1, errors.size());
			}
			line.destroy();
		}
	}

	@Test
	void moduleControlAndAsynchronousFrames() throws Exception {
		reader.cmdSetMSPMode(WelmevioEthernetReader.MSP_MODE_TRANSPARENT);
		// The mode byte is the whole data of the 0xF1 frame.
		assertArrayEquals(new byte[] { WelmevioEthernetReader.MSP_MODE_TRANSPARENT }, await(0xF1));

		// a reader only prepared to stop a module left reading on its own
		module.leaveReading(true);
		ADRD_M4_100_Ethernet stopper = new ADRD_M4_100_Ethernet("127.0.0.1", port);
		stopper.initForStopContinuousReading();
		stopper.cmdSendSynch();
		// stopReading reports success, and the module is no longer reading on its own.
		assertTrue(stopper.stopReading());
		assertFalse(module.isAutonomous());
		stopper.destroy();

		// asynchronous frames go out after the preamble when the module may be asleep
		List<Integer> sent = Collections.synchronizedList(new ArrayList<Integer>());
		reader.mayBeAsleep();
		// Records the size of each write so the preamble writes can be counted.
		reader.addTransportListener((tx, data, timeout) -> sent.add(data.length));
		reader.cmdSetGPIOAsynch(3, true);
		await(0xE5);
		assertTrue(module.boardPins.get(3).high);
		// 115200 / 50 = 2304, and 2304 / 64 = 36 writes, plus one for the frame itself, 37 in all;
		// the last write is the 7-byte GPIO frame.
		assertEquals(115200 / 50 / 64 + 1, sent.size());
		assertEquals(7, sent.get(sent.size() - 1));
	}

	@Test
	void m2_50DefaultConfiguration() throws Exception {
		// Without a config the M2_50 reader defaults to an XPORT without reboot handling, and it
		// reads the module's single tag.
		ADRD_M2_50_Ethernet m2 = new ADRD_M2_50_Ethernet("127.0.0.1", port);
		ADRD_LantronixConfig c = ((EthernetToSerialTransport) m2.getSerialTransport()).getLantronix();
		assertEquals("XPORT", c.getModel());
		assertFalse(c.isHandleReboot());
		assertEquals(0, c.getRebootWaitTime());
		m2.connect();
		assertEquals(1, m2.read(20).length);
		m2.destroy();
	}
}
