/*
 * Runs the ADRD serial readers against a ReaderModuleStandIn on a pseudo-terminal that answers
 * with four tag reads, while GPIO pins live as files in the directory named by GPIO_STUB_DIR. Pin
 * levels are read from those files and inputs are driven by writing them. The tests check the pin
 * each reader kind pulses when built, GPI event forwarding, which reader stops the shared
 * scheduler, mux line cycling during fast mux reading, and the mux ports stamped on sequential
 * reads.
 */
package com.welmevio.adrd_150;

import static org.junit.jupiter.api.Assertions.*;

import com.welmevio.os.io.IOEvent;
import com.welmevio.os.io.IOGPIEvent;
import com.welmevio.standin.ReaderModuleStandIn;
import com.thingmagic.ReaderException;
import com.thingmagic.SimpleReadPlan;
import com.thingmagic.TagReadData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.ihg.framework.service.ServiceManager;
import net.ihg.framework.service.services.SchedulerService;
import net.ihg.util.HexStringX;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The GPIO readers on the module stand-in's pty and the libGpio stand-in's pin files. */
class GpioReadersTest {

	static final String EPC_A = "E200000000000000000000AA";
	static final String EPC_B = "E200000000000000000000BB";
	/**
	 * Resolved when the class loads, so an unset GPIO_STUB_DIR hands null to Paths.get and class
	 * initialisation fails.
	 */
	static final Path PINS = Paths.get(System.getenv("GPIO_STUB_DIR"));
	/**
	 * The same global instance the readers start and stop, so isRunning shows the scheduler's
	 * state across all readers.
	 */
	static final SchedulerService SCHEDULER = (SchedulerService) ServiceManager.getGlobal().getService("Scheduler");

	/**
	 * Lets the constructor references in the kinds table be called alike with the pty path.
	 */
	interface Maker {
		ADRD_150_Series_SerialReader make(String port) throws ReaderException;
	}

	ReaderModuleStandIn module;
	String port;

	@BeforeEach
	void start() throws IOException {
		// A new module and pty for each test, closed in stop, so no buffered reply carries over to
		// the next test.
		module = new ReaderModuleStandIn(List.of(new ReaderModuleStandIn.Tag(1, EPC_A, -40, 3),
				new ReaderModuleStandIn.Tag(2, EPC_A, -60, 1), new ReaderModuleStandIn.Tag(2, EPC_B, -50, 2), new ReaderModuleStandIn.Tag(1, EPC_B, -85, 2)));
		port = module.openPty(null);
	}

	@AfterEach
	void stop() throws IOException {
		module.close();
	}

	/**
	 * A missing or unreadable pin file reads as "-", so a pin deleted before a reader starts shows
	 * "-" until it is first written.
	 */
	static String level(String pin) {
		try {
			return Files.readString(PINS.resolve(pin)).trim();
		} catch (IOException e) {
			return "-";
		}
	}

	static void setInput(String pin, boolean high) throws IOException {
		Files.writeString(PINS.resolve(pin), high ? "1" : "0");
	}

	/** Samples pin files every millisecond and keeps the successive levels of them all. */
	static class PinWatch extends Thread {
		final String[] pins;
		final List<String> states = Collections.synchronizedList(new ArrayList<String>());
		volatile boolean done;

		/**
		 * The thread starts in the constructor, so sampling is already running when the reader
		 * under test is built.
		 */
		PinWatch(String... pins) {
			this.pins = pins;
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			while (!done) {
				sample();
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
			// One last sample after done, so a level written just before finish is still recorded.
			sample();
		}

		private void sample() {
			StringBuilder s = new StringBuilder();
			for (String p : pins) {
				s.append(level(p));
			}
			// Only changes are kept, so a steady pin gives one entry; with several pins each entry
			// joins their levels, e.g. "1111" when PA6 to PA9 are all 1.
			if (states.isEmpty() || !states.get(states.size() - 1).equals(s.toString())) {
				states.add(s.toString());
			}
		}

		/**
		 * done is volatile and join waits for the final sample, so the returned list is complete.
		 */
		List<String> finish() throws InterruptedException {
			done = true;
			join();
			return states;
		}
	}

	@Test
	void eachKindPulsesItsLineAndForwardsGpiEvents() throws Exception {
		// Each row holds the constructor, the pin the reader is expected to pulse while being
		// built, and the levels expected from a deleted file; e.g. PC3 goes "-" then "1" then "0",
		// while ADRD_200_01 only writes "0".
		Object[][] kinds = {
				{ (Maker) ADRD_M_150_02_SerialReader::new, "PC3", List.of("-", "1", "0") },
				{ (Maker) ADRD_M_150_03_SerialReader::new, "PC3", List.of("-", "1", "0") },
				{ (Maker) ADRD_M2_150_04_SerialReader::new, "PC2", List.of("-", "0", "1") },
				{ (Maker) ADRD_M4_150_04_SerialReader::new, "PC2", List.of("-", "0", "1") },
				{ (Maker) ADRD_M_60_01_SerialReader::new, "PC3", List.of("-", "1", "0") },
				{ (Maker) ADRD_M_60_02_SerialReader::new, "PC0", List.of("-", "1", "0") },
				{ (Maker) ADRD_M_60_03_SerialReader::new, "PC0", List.of("-", "1", "0") },
				{ (Maker) ADRD_200_01_SerialReader::new, "PC3", List.of("-", "0") } };
		// Flipped every round so PB0 really changes each time; the first round writes "1" and the
		// second "0".
		boolean high = false;
		for (Object[] kind : kinds) {
			Files.deleteIfExists(PINS.resolve((String) kind[1]));
			PinWatch watch = new PinWatch((String) kind[1]);
			ADRD_150_Series_SerialReader reader = ((Maker) kind[0]).make(port);
			assertEquals(kind[2], watch.finish(), reader.getClass().getSimpleName());
			assertTrue(SCHEDULER.isRunning());

			List<IOEvent> events = Collections.synchronizedList(new ArrayList<IOEvent>());
			reader.registerIOListener((r, e) -> events.add(e));
			high = !high;
			setInput("PB0", high);
			// Leaves time for the input change to reach the listener.
			Thread.sleep(300);
			if (reader instanceof ADRD_200_01_SerialReader) {
				assertTrue(events.isEmpty());
			} else {
				assertEquals(1, events.size(), reader.getClass().getSimpleName());
				assertEquals(1, ((IOGPIEvent) events.get(0)).getLine());
				assertEquals(high, ((IOGPIEvent) events.get(0)).isHigh());
			}
			reader.destroy();
			assertFalse(SCHEDULER.isRunning());
		}
	}

	@Test
	void onlyTheReaderThatStartedTheSchedulerStopsIt() throws Exception {
		ADRD_150_Series_SerialReader first = new ADRD_M_150_02_SerialReader(port);
		ADRD_150_Series_SerialReader second = new ADRD_M_150_02_SerialReader(module.openPty(null));
		// The second reader did not start the scheduler, so destroying it must leave the scheduler
		// running for the first.
		second.destroy();
		assertTrue(SCHEDULER.isRunning());
		first.destroy();
		assertFalse(SCHEDULER.isRunning());
	}

	@Test
	void adrd10TouchesNoGpioAndFreesItsPort() throws Exception {
		// Snapshot of every pin file; the reader must leave them all as they were.
		Map<Path, String> before = new HashMap<Path, String>();
		for (Path p : Files.list(PINS).toArray(Path[]::new)) {
			before.put(p, Files.readString(p));
		}
		ADRD_10_Series_SerialReader reader = new ADRD_10_Series_SerialReader(port);
		reader.connect();
		// One read for each of the module's four tag records.
		assertEquals(4, reader.read(20).length);
		reader.destroy();
		// destroy frees the port for the next reader
		reader = new ADRD_10_Series_SerialReader(port);
		reader.connect();
		reader.destroy();
		Map<Path, String> after = new HashMap<Path, String>();
		for (Path p : Files.list(PINS).toArray(Path[]::new)) {
			after.put(p, Files.readString(p));
		}
		assertEquals(before, after);
		assertFalse(SCHEDULER.isRunning());
	}

	@Test
	void fastMuxReadingCyclesTheMuxLines() throws Exception {
		ADRD_150_Series_SerialReader reader = new ADRD_M_150_03_SerialReader(port);
		reader.connect();
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		reader.addReadListener((r, t) -> seen.add(HexStringX.printHex(t.getTag().epcBytes())));
		PinWatch watch = new PinWatch("PA6", "PA7", "PA8", "PA9");
		int[][] ports = { { 1, 1 }, { 1, 6 } };
		reader.startFastMuxReading(ports);
		Thread.sleep(800);
		// a start that comes after the switch thread saw it stopped and before its wait
		synchronized (reader.switchThread) {
			reader.stopFastMuxReading();
			while (reader.switchThread.getState() != Thread.State.BLOCKED) {
				Thread.sleep(1);
			}
			reader.startFastMuxReading(ports);
		}
		int restarted = watch.states.size();
		Thread.sleep(500);
		// More than one new state within 500 ms shows switching resumed after the restart.
		assertTrue(watch.states.size() > restarted + 1, watch.states.toString());
		reader.stopFastMuxReading();
		// 200 ms for the last switch to finish; after that the next 400 ms must add no state.
		Thread.sleep(200);
		int switches = watch.states.size();
		Thread.sleep(400);
		List<String> states = watch.finish();
		reader.destroy();

		assertEquals(switches, states.size());
		// Starts at the first "1111" to skip the "-" levels from before the lines were written,
		// and drops the states sampled while lines change one at a time; at least four entries
		// means two full alternations.
		List<String> cycle = new ArrayList<String>(states.subList(states.indexOf("1111"), states.size()));
		cycle.removeIf(s -> !s.equals("1111") && !s.equals("0101"));
		assertTrue(cycle.size() >= 4, states.toString());
		for (int i = 0; i < cycle.size(); i++) {
			assertEquals(i % 2 == 0 ? "1111" : "0101", cycle.get(i));
		}
		assertTrue(seen.contains(EPC_A));
	}

	@Test
	void sequentialReadSwitchesAndTagsEachEntry() throws Exception {
		// Collects WARNING records of the logger named "Log", which the static Log facade writes
		// to.
		List<String> warnings = new ArrayList<String>();
		Logger.getLogger("Log").addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				if (r.getLevel() == Level.WARNING) {
					warnings.add(r.getMessage());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		ADRD_150_Series_SerialReader reader = new ADRD_M_150_03_SerialReader(port);
		reader.connect();
		// The expected tags show each read stamped with the entry's second and third values as
		// mux1/mux2, a missing third value as 0 ({2,0} gives 0/0). The values 17 and 20 each log
		// one warning yet still tag the reads.
		Collection<TagReadData> reads = ADRD_M_150_Util.doSequentialRead(reader, new SimpleReadPlan(),
				new int[][] { { 1, 2, 3 }, { 2, 0 }, { 2, 17, 20 } }, 20);
		// The mux lines are expected to hold the last entry's levels after the run.
		assertEquals("0111", level("PA6") + level("PA7") + level("PA8") + level("PA9"));
		assertEquals("1011", level("PA10") + level("PA11") + level("PA12") + level("PA13"));
		assertEquals(List.of("Mux1 port bigger than maximum allowed: 17", "Mux2 port bigger than maximum allowed: 20"), warnings);
		List<String> tagged = new ArrayList<String>();
		for (TagReadData r : reads) {
			// substring(22) keeps the last two of the 24 hex digits, so "AA" or "BB".
			tagged.add(HexStringX.printHex(r.getTag().epcBytes()).substring(22) + ":" + r.getMux1() + "/" + r.getMux2());
		}
		assertEquals(List.of("AA:2/3", "BB:2/3", "AA:0/0", "BB:0/0", "AA:17/20", "BB:17/20"), tagged);

		Map<String, TagReadData> location = ADRD_M_150_Util.estimateLocation(reads);
		assertEquals(2, location.get(EPC_A).getMux1());
		// equal read counts: the stronger RSSI wins
		assertEquals(0, location.get(EPC_B).getMux1());
		reader.destroy();

		// mux2 is switched on ADRD_M_150_03 only, yet each read keeps its ports
		reader = new ADRD_M_150_02_SerialReader(port);
		reader.connect();
		// PA10 to PA13 are expected to stay at the levels left by the previous reader, while the
		// read still reports mux2 4.
		reads = ADRD_M_150_Util.doSequentialRead(reader, new SimpleReadPlan(), new int[][] { { 1, 1, 4 } }, 20);
		assertEquals("1111", level("PA6") + level("PA7") + level("PA8") + level("PA9"));
		assertEquals("1011", level("PA10") + level("PA11") + level("PA12") + level("PA13"));
		assertEquals(4, reads.iterator().next().getMux2());
		reader.destroy();
	}
}
