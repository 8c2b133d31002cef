package com.welmevio.gpio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmevio.gpio.LinuxGPIONativeLib.GpiChangeInterruption;
import com.welmevio.gpio.LinuxGPIONativeLib.GpoStateInterruption;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests of LinuxGPIONativeLib over the libGpio stand-in, whose pins are files in GPIO_STUB_DIR. Lines
 * resolve through the default GPIO profile.
 */
class LinuxGPIONativeLibTest {

	static final Path DIR = Path.of(Objects.requireNonNullElse(System.getenv("GPIO_STUB_DIR"), "gpio-pins"));
	static final LinuxGPIONativeLib lib = LinuxGPIONativeLib.getInstance();
	static final BlockingQueue<String> gpiChanges = new LinkedBlockingQueue<String>();
	static final BlockingQueue<String> gpoStates = new LinkedBlockingQueue<String>();

	/** "pin=value" per changed input. */
	static final GpiChangeInterruption onGpi = (names, values, length) -> {
		String[] n = names.getStringArray(0, length);
		int[] v = values.getIntArray(0, length);
		for (int i = 0; i < length; i++) {
			gpiChanges.add(n[i] + "=" + v[i]);
		}
	};

	/** "action:gpo=value,gpo=value" per applied action. */
	static final GpoStateInterruption onGpo = (action, gposValue, gposName, length, gpis, gpisValues, gpisLength) -> {
		String[] n = gposName.getStringArray(0, length);
		int[] v = gposValue.getIntArray(0, length);
		List<String> s = new ArrayList<String>();
		for (int i = 0; i < length; i++) {
			s.add(n[i] + "=" + v[i]);
		}
		gpoStates.add(action + ":" + String.join(",", s));
	};

	@BeforeAll
	static void register() {
		lib.registerGPIChange(onGpi);
		lib.registerGPIAction(onGpo);
	}

	@BeforeEach
	void clean() throws IOException {
		lib.stop();
		lib.deleteGPIActions();
		lib.deleteGPIs();
		lib.invertGPI(false);
		lib.invertGPO(false);
		Files.createDirectories(DIR);
		try (Stream<Path> files = Files.list(DIR)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.delete(f);
			}
		}
		gpiChanges.clear();
		gpoStates.clear();
	}

	@AfterAll
	static void stop() {
		lib.stop();
	}

	static String in(int line) {
		return lib.getGPIOString(line, false);
	}

	static String out(int line) {
		return lib.getGPIOString(line, true);
	}

	static void write(String pin, int level) throws IOException {
		Files.writeString(DIR.resolve(pin), Integer.toString(level));
	}

	static String read(String pin) throws IOException {
		Path f = DIR.resolve(pin);
		return Files.exists(f) ? Files.readString(f).trim() : null;
	}

	/** Waits for the GPI change; returns the changes reported before it. */
	static List<String> awaitChange(String expected) throws InterruptedException {
		List<String> before = new ArrayList<String>();
		for (String s; (s = gpiChanges.poll(3, TimeUnit.SECONDS)) != null; before.add(s)) {
			if (s.equals(expected)) {
				return before;
			}
		}
		throw new AssertionError("no GPI change " + expected + ", got " + before);
	}

	static String nextGpoState() throws InterruptedException {
		String s = gpoStates.poll(3, TimeUnit.SECONDS);
		assertNotNull(s, "no GPO-state callback");
		return s;
	}

	@Test
	void gpoAndGpiLevelsAreThePinFilesWithInversion() throws IOException {
		lib.setGPO(1, true);
		assertEquals("1", read(out(1)));
		assertTrue(lib.getGPO(1));
		lib.setGPO(1, false);
		assertEquals("0", read(out(1)));
		assertFalse(lib.getGPO(1));

		lib.invertGPO(true);
		lib.setGPO(1, true);
		assertEquals("0", read(out(1)));
		assertTrue(lib.getGPO(1));

		write(in(1), 1);
		assertTrue(lib.getGPI(1));
		lib.invertGPI(true);
		assertFalse(lib.getGPI(1));
		write(in(1), 0);
		assertTrue(lib.getGPI(1));
	}

	@Test
	void gpiActionStepsItsSequenceOnEachInputChangeUntilDeleted() throws Exception {
		lib.addGPIAction(List.of(1), List.of(1, 2), List.of(1, 2, 3));
		// the first value is put at once, bit 0 on the last GPO
		assertEquals("0", read(out(1)));
		assertEquals("1", read(out(2)));
		lib.start();

		write(in(1), 1);
		awaitChange(in(1) + "=1");
		assertEquals(in(1) + ":" + out(1) + "=1," + out(2) + "=0", nextGpoState());
		assertEquals("1", read(out(1)));
		assertEquals("0", read(out(2)));

		write(in(1), 0);
		assertEquals(in(1) + ":" + out(1) + "=1," + out(2) + "=1", nextGpoState());
		write(in(1), 1);
		assertEquals(in(1) + ":" + out(1) + "=0," + out(2) + "=1", nextGpoState());
		assertEquals("0", read(out(1)));

		assertEquals(List.of(1), List.copyOf(lib.listGPIActions()));
		lib.deleteGPIAction(1);
		assertTrue(lib.listGPIActions().isEmpty());
		write(in(1), 0);
		// still watched, but it drives nothing now
		awaitChange(in(1) + "=0");
		assertNull(gpoStates.poll(100, TimeUnit.MILLISECONDS));
		assertEquals("0", read(out(1)));
		assertEquals("1", read(out(2)));
	}

	@Test
	void mirrorActionPairsLinesByPositionUntilActionsAreDeleted() throws Exception {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> lib.addGPIMirrorAction(List.of(2, 3), List.of(3)));
		assertEquals("LENGTH_MISMATCH", e.getMessage());

		lib.addGPIMirrorAction(List.of(2, 3), List.of(3, 4));
		lib.start();
		write(in(3), 1);
		assertEquals(in(3) + ":" + out(4) + "=1", nextGpoState());
		assertEquals("1", read(out(4)));
		assertNull(read(out(3)));
		write(in(2), 1);
		assertEquals(in(2) + ":" + out(3) + "=1", nextGpoState());
		write(in(2), 0);
		assertEquals(in(2) + ":" + out(3) + "=0", nextGpoState());
		assertEquals("0", read(out(3)));

		lib.deleteGPIActions();
		assertTrue(lib.listGPIActions().isEmpty());
		write(in(3), 0);
		awaitChange(in(3) + "=0");
		assertEquals("1", read(out(4)));
	}

	@Test
	void listChangesWhileRunningRestartTheMonitorWithTheNewList() throws Exception {
		lib.addGPIs(List.of(1));
		lib.start();
		write(in(1), 1);
		awaitChange(in(1) + "=1");

		lib.addGPIs(List.of(5));
		write(in(5), 1);
		awaitChange(in(5) + "=1");
		write(in(1), 0);
		awaitChange(in(1) + "=0");

		lib.deleteGPIs();
		write(in(1), 1);
		lib.addGPIs(List.of(6));
		write(in(6), 1);
		List<String> before = awaitChange(in(6) + "=1");
		assertTrue(before.isEmpty(), "line 1 is no longer watched: " + before);
		assertEquals(List.of(6), List.copyOf(lib.getGPIs()));
	}
}
