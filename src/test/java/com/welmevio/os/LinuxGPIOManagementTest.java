/*
 * Checks the GPIO managers that OSManager.getGlobal() returns by profile name. For each profile,
 * every line the profile drives maps to its own pin name, and back again, in each direction. For
 * one profile, init and two listeners are used: writing an input pin's file must produce one GPI
 * event for both listeners, and setGPO must write "1" or "0" into the output pin's file. Pins are
 * files under DIR, which is cleared before the event test.
 */
package com.welmevio.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmevio.os.io.GPIOManagement;
import com.welmevio.os.io.IOADCEvent;
import com.welmevio.os.io.IOEvent;
import com.welmevio.os.io.IOGPIEvent;
import com.welmevio.os.io.IOListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Tests of the GPIO managers that OSManager gives, over LinuxGPIONativeLib and the libGpio stand-in,
 * whose pins are files in GPIO_STUB_DIR.
 */
class LinuxGPIOManagementTest {

	/**
	 * Falls back to the relative gpio-pins directory when GPIO_STUB_DIR is unset.
	 */
	static final Path DIR = Path.of(Objects.requireNonNullElse(System.getenv("GPIO_STUB_DIR"), "gpio-pins"));

	@Test
	void eachProfileMapsTheLinesItsReadersDriveToDistinctPins() {
		int[] mux = { 1, 2, 3, 4 };
		Map<String, int[]> outs = Map.of(
				"ADRD_M_150_02_GPIO", new int[] { 14 },
				"ADRD_M_150_03_GPIO", new int[] { 5, 6, 7, 8, 14 },
				"PRPB_ADRD_M_150_04_GPIO", new int[] { 13 },
				"PRPB_ADRD_M_60_01_GPIO", new int[] { 14 },
				"PRPB_ADRD_M_60_02_GPIO", new int[] { 10 },
				"PRPB_ADRD_M_60_03_GPIO", new int[] { 10 },
				"ADRD_M_200_01_GPIO", new int[] { 14 });
		for (Map.Entry<String, int[]> p : outs.entrySet()) {
			GPIOManagement m = OSManager.getGlobal().getGPIOManagement(p.getKey());
			// Asking twice for the same name must give the same instance.
			assertSame(m, OSManager.getGlobal().getGPIOManagement(p.getKey()));
			// One set holds both output and input pins, so any pin shared between lines or
			// directions fails the add.
			Set<String> pins = new HashSet<String>();
			for (int line : IntStream.concat(IntStream.of(mux), IntStream.of(p.getValue())).toArray()) {
				String pin = m.getGPIOPinName(line, true);
				assertNotNull(pin, p.getKey() + " out " + line);
				assertTrue(pins.add(pin), p.getKey() + " reuses " + pin);
				assertEquals(line, m.getGPIOPinNumber(pin, true));
			}
			for (int line : mux) {
				String pin = m.getGPIOPinName(line, false);
				assertNotNull(pin, p.getKey() + " in " + line);
				assertTrue(pins.add(pin), p.getKey() + " reuses " + pin);
				assertEquals(line, m.getGPIOPinNumber(pin, false));
			}
			// An unknown line gives null, while an unknown pin name gives -1.
			assertNull(m.getGPIOPinName(99, true));
			assertEquals(-1, m.getGPIOPinNumber("NO_PIN", false));
		}
		// The no-argument form gives the ADRD_M_150_03_GPIO instance.
		assertSame(OSManager.getGlobal().getGPIOManagement("ADRD_M_150_03_GPIO"), OSManager.getGlobal().getGPIOManagement());
		assertThrows(IllegalArgumentException.class, () -> OSManager.getGlobal().getGPIOManagement("NO_SUCH_GPIO"));
	}

	@Test
	void initWatchesTheProfileInputsForItsListenersAndSetGPOWritesItsPins() throws Exception {
		// Old pin files are deleted first so that leftover levels cannot raise or mask events.
		Files.createDirectories(DIR);
		try (Stream<Path> files = Files.list(DIR)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.delete(f);
			}
		}
		// not the default profile, so its pins only resolve once init hands it to the native wrapper
		GPIOManagement m = OSManager.getGlobal().getGPIOManagement("PRPB_ADRD_M_60_02_GPIO");
		assertTrue(m.init());
		BlockingQueue<Collection<IOGPIEvent>> first = new LinkedBlockingQueue<Collection<IOGPIEvent>>();
		BlockingQueue<Collection<IOGPIEvent>> second = new LinkedBlockingQueue<Collection<IOGPIEvent>>();
		m.registerListener(listener(first));
		m.registerListener(listener(second));

		Path in2 = DIR.resolve(m.getGPIOPinName(2, false));
		Files.writeString(in2, "1");
		// Polling waits up to 3 s, and null means no event arrived.
		Collection<IOGPIEvent> events = first.poll(3, TimeUnit.SECONDS);
		assertNotNull(events, "no GPI event");
		assertEquals(1, events.size());
		IOGPIEvent e = events.iterator().next();
		assertEquals(2, e.getLine());
		assertTrue(e.isHigh());
		// Both listeners receive the very same collection object.
		assertSame(events, second.poll(3, TimeUnit.SECONDS));
		Files.writeString(in2, "0");
		e = first.poll(3, TimeUnit.SECONDS).iterator().next();
		assertEquals(2, e.getLine());
		assertTrue(!e.isHigh());

		Path out10 = DIR.resolve(m.getGPIOPinName(10, true));
		m.setGPO(10, true);
		assertEquals("1", Files.readString(out10));
		m.setGPO(10, false);
		assertEquals("0", Files.readString(out10));
		assertThrows(IllegalArgumentException.class, () -> m.setGPO(14, true));
	}

	/**
	 * Only GPI batches are queued, and the other callbacks do nothing.
	 */
	static IOListener listener(BlockingQueue<Collection<IOGPIEvent>> gpi) {
		return new IOListener() {
			public void notify(IOEvent event) {
			}

			public void notify(Collection<IOEvent> events) {
			}

			public void notifyADC(Collection<IOADCEvent> events) {
			}

			public void notifyGPI(Collection<IOGPIEvent> events) {
				gpi.add(events);
			}
		};
	}
}
