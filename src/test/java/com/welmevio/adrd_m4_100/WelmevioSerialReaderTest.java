/*
 * Drives WelmevioSerialReader over a pseudo-terminal from ReaderModuleStandIn.openPty, holding two
 * tags. The tests cover synchronous reads, background reading through a MultiReadPlan, continuous
 * reading, delivery of errors, recovery from a silent module, and teardown. seen gathers the hex
 * EPC of every tag that reaches the read listener. readAntennas rebuilds, from the frames the
 * module received, the order of read commands and their antennas. Each test starts from a fresh
 * module and reader, and the reader is destroyed before the module is closed.
 */
package com.welmevio.adrd_m4_100;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.standin.ReaderModuleStandIn;
import com.thingmagic.MultiReadPlan;
import com.thingmagic.ReadPlan;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;
import com.thingmagic.SimpleReadPlan;
import com.thingmagic.TagReadData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.ihg.util.HexStringX;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WelmevioSerialReaderTest {

	static final String EPC1 = "E20000000000000000000001";
	static final String EPC2 = "E20000000000000000000002";

	/** The reader, able to turn the module's CRC off. */
	static class CrcReader extends WelmevioSerialReader {
		CrcReader(String port) throws ReaderException {
			super(port);
		}

		void crcOff() throws ReaderException {
			cmdSetReaderConfiguration(Configuration.SEND_CRC, false);
		}
	}

	ReaderModuleStandIn module;
	CrcReader reader;
	List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	@BeforeEach
	void open() throws Exception {
		// The third Tag argument is the RSSI and the fourth the read count, as
		// connectAndReadSynchronously checks for EPC1.
		module = new ReaderModuleStandIn(List.of(new ReaderModuleStandIn.Tag(1, EPC1, -40, 3), new ReaderModuleStandIn.Tag(2, EPC2, -60, 1)));
		reader = new CrcReader(module.openPty(null));
		// Probing only the default rate keeps connect from trying other rates.
		reader.paramSet("/reader/probeBaudRates", new int[] { WelmevioSerialReader.DEFAULT_BAUDRATE });
		// Called for every tag of every read, including reads made on the background thread.
		reader.addReadListener((r, t) -> seen.add(HexStringX.printHex(t.getTag().epcBytes())));
	}

	@AfterEach
	void close() throws Exception {
		reader.destroy();
		module.close();
	}

	static Set<String> epcs(TagReadData[] tags) {
		Set<String> s = new TreeSet<String>();
		for (TagReadData t : tags) {
			s.add(HexStringX.printHex(t.getTag().epcBytes()));
		}
		return s;
	}

	/** The antennas of each read command the module received. */
	List<String> readAntennas() {
		List<String> reads = new ArrayList<String>();
		for (byte[] f : module.received()) {
			// Frames with opcode 0x20 are read commands; byte 4 holds how many antenna bytes
			// follow from index 5, so a read on antenna 1 gives 01.
			if (f[0] == 0x20) {
				reads.add(HexStringX.printHex(f, 5, f[4]));
			}
		}
		return reads;
	}

	void waitFor(java.util.function.BooleanSupplier c) throws InterruptedException {
		// Polls up to 300 times, 10 ms apart, which is about three seconds; the final assert
		// evaluates the condition once more.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	@Test
	void connectAndReadSynchronously() throws Exception {
		reader.connect();
		TagReadData[] tags = reader.read(100);
		assertEquals(Set.of(EPC1, EPC2), epcs(tags));
		// The test expects EPC1, with its 3 reads and RSSI of -40, to be the first entry.
		assertEquals(3, tags[0].getReadCount());
		assertEquals(-40, tags[0].getRssi());
	}

	@Test
	void backgroundReadingPlanByPlanThenStop() throws Exception {
		reader.connect();
		SimpleReadPlan p1 = new SimpleReadPlan();
		p1.antennas = new int[] { 1 };
		SimpleReadPlan p2 = new SimpleReadPlan();
		p2.antennas = new int[] { 2 };
		MultiReadPlan plan = new MultiReadPlan(new ReadPlan[] { p1, p2 });
		reader.paramSet("/reader/read/plan", plan);
		reader.paramSet("/reader/read/asyncOnTime", 50);
		reader.paramSet("/reader/read/asyncOffTime", 100);
		reader.startReading();
		waitFor(() -> seen.contains(EPC1) && seen.contains(EPC2) && readAntennas().size() >= 4);
		assertTrue(reader.stopReading());
		List<String> reads = readAntennas();
		// The two sub-plans take turns, one read each, starting with antenna 1.
		assertEquals(List.of("01", "02", "01", "02"), reads.subList(0, 4));
		Thread.sleep(300);
		// No read command may arrive in the 300 ms after stopReading returns.
		assertEquals(reads.size(), readAntennas().size());
		// the configured plan is kept for the next start
		assertSame(plan, reader.paramGet("/reader/read/plan"));
		reader.startReading();
		waitFor(() -> readAntennas().size() >= reads.size() + 2);
		// A restart runs the kept plan again from its first sub-plan.
		assertEquals(List.of("01", "02"), readAntennas().subList(reads.size(), reads.size() + 2));
	}

	@Test
	void destroyWhileBackgroundReadingEndsTheReaderThread() throws Exception {
		reader.connect();
		reader.paramSet("/reader/read/asyncOnTime", 100);
		reader.paramSet("/reader/read/asyncOffTime", 50);
		reader.startReading();
		waitFor(() -> readAntennas().size() >= 2);
		reader.destroy();
		// After destroy, no thread with the background reader's name may be left.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Welmevio.background reader")));
		// A new reader on the same pty path connects and reads both tags, which shows that destroy
		// released the port.
		reader = new CrcReader(reader.getPath());
		reader.connect();
		assertEquals(2, reader.read(20).length);
	}

	@Test
	void continuousReadingKeepsReadingUntilStopped() throws Exception {
		// An identity set counts distinct tag objects rather than equal ones, so a total well
		// under 30 across at least 30 reads shows the objects are reused.
		Set<Object> tagObjects = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
		reader.addReadListener((r, t) -> tagObjects.add(t.getTag()));
		reader.connect();
		reader.paramSet("/reader/read/asyncOnTime", 50);
		// An off time of 0 makes reading continuous.
		reader.paramSet("/reader/read/asyncOffTime", 0);
		reader.startReading();
		waitFor(() -> readAntennas().size() >= 30);
		assertTrue(reader.stopReading());
		Thread.sleep(200);
		int reads = readAntennas().size();
		Thread.sleep(200);
		// Two counts taken 200 ms apart must match, which shows reading has ended.
		assertEquals(reads, readAntennas().size());
		assertEquals(List.of(EPC1, EPC2), new ArrayList<String>(new TreeSet<String>(seen)));
		// each read's tags are delivered once
		assertTrue(seen.size() <= 2 * reads, seen.size() + " tags from " + reads + " reads");
		// the pooled tag data go back to their pool
		assertTrue(tagObjects.size() < 30, tagObjects.size() + " tag data objects for " + seen.size() + " tags");
	}

	@Test
	void readErrorReachesExceptionListeners() throws Exception {
		List<ReaderException> errors = Collections.synchronizedList(new ArrayList<ReaderException>());
		reader.addReadExceptionListener((r, e) -> errors.add(e));
		reader.connect();
		module.leaveReading(false);
		reader.startReading();
		waitFor(() -> !errors.isEmpty());
		assertTrue(errors.get(0) instanceof ReaderCommException);
		// The timeout reaches the listener with the message Timeout.
		assertEquals("Timeout", errors.get(0).getMessage());
	}

	@Test
	void connectRecoversFromASilentModule() throws Exception {
		module.leaveReading(false);
		reader.connect();
		assertTrue(module.isFiltering());
		// Against the silent module, connect is expected to send opcode 0x10 twice and still end
		// with filtering on and reads working.
		assertEquals(2, module.received().stream().filter(f -> f[0] == 0x10).count());
		assertEquals(2, reader.read(20).length);
	}

	@Test
	void eachReaderOpensAndClosesItsOwnPort() throws Exception {
		ReaderModuleStandIn other = new ReaderModuleStandIn(List.of());
		CrcReader second = new CrcReader(other.openPty(null));
		// Shutting down and reconnecting this reader must leave the second reader's port alone,
		// and destroying the second reader must leave this one working.
		reader.getSerialTransport().shutdown();
		reader.connect();
		assertEquals(Set.of(EPC1, EPC2), epcs(reader.read(20)));
		second.destroy();
		other.close();
		// the port closes even when the module does not answer the CRC restore
		reader.crcOff();
		module.leaveReading(false);
		reader.destroy();
		// The new reader on the same path is the one the AfterEach method destroys.
		reader = new CrcReader(reader.getPath());
	}

	@Test
	void destroyRestoresCrcAndCloses() throws Exception {
		reader.connect();
		reader.crcOff();
		assertEquals(2, reader.read(20).length);
		reader.destroy();
		// The last 0x9A frame is the CRC setting restored by destroy, compared byte for byte.
		assertArrayEquals(new byte[] { (byte) 0x9A, 0x01, 0x1A, 0x01 }, module.lastReceived(0x9A));
		// After destroy, stopReading still returns true and the reader holds no transport.
		assertTrue(reader.stopReading());
		assertNull(reader.getSerialTransport());
	}
}
