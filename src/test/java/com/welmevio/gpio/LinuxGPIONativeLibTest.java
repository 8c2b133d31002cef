/*
 * Drives the shared LinuxGPIONativeLib through its public calls and two registered callbacks, and
 * checks the results by writing and reading pin files. The callbacks turn each native report into
 * strings queued on gpiChanges and gpoStates, which tests take with polls of up to three seconds.
 * hold lets a test keep the monitor thread inside the GPI callback. The instance and its callbacks
 * outlive each test, so clean() stops the monitor, removes actions and watched inputs, clears
 * inversion, deletes pin files and empties both queues first.
 */
package com.welmevio.gpio;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welmevio.gpio.LinuxGPIONativeLib.GpiChangeInterruption;
import com.welmevio.gpio.LinuxGPIONativeLib.GpoStateInterruption;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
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

	/**
	 * Without GPIO_STUB_DIR the pin files go in gpio-pins under the working directory.
	 */
	static final Path DIR = Path.of(Objects.requireNonNullElse(System.getenv("GPIO_STUB_DIR"), "gpio-pins"));
	static final LinuxGPIONativeLib lib = LinuxGPIONativeLib.getInstance();
	static final BlockingQueue<String> gpiChanges = new LinkedBlockingQueue<String>();
	static final BlockingQueue<String> gpoStates = new LinkedBlockingQueue<String>();
	/** Holds the monitor thread in the GPI-change callback while a test holds it. */
	static final ReentrantLock hold = new ReentrantLock();

	/** "pin=value" per changed input. */
	static final GpiChangeInterruption onGpi = (names, values, length) -> {
		// Copies the names and values, length of each, out of native memory, then queues one entry
		// per input.
		String[] n = names.getStringArray(0, length);
		int[] v = values.getIntArray(0, length);
		for (int i = 0; i < length; i++) {
			gpiChanges.add(n[i] + "=" + v[i]);
		}
		// Locking and unlocking at once returns straight away, unless a test holds hold; then the
		// monitor thread waits here, inside the callback.
		hold.lock();
		hold.unlock();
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
		// Registered once for the whole class; the callbacks stay in place for every test.
		lib.registerGPIChange(onGpi);
		lib.registerGPIAction(onGpo);
	}

	@BeforeEach
	void clean() throws IOException {
		// The monitor is stopped before the lists, inversion and pin files are reset.
		lib.stop();
		lib.deleteGPIActions();
		lib.deleteGPIs();
		lib.invertGPI(false);
		lib.invertGPO(false);
		Files.createDirectories(DIR);
		try (Stream<Path> files = Files.list(DIR)) {
			// The cast lets a for-each loop walk the stream, and try-with-resources closes the
			// directory listing.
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
		// false selects a line's input pin name, and true, in out(), its output pin name.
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
		// A pin that was never written has no file and reads as null.
		return Files.exists(f) ? Files.readString(f).trim() : null;
	}

	/** Waits for the GPI change; returns the changes reported before it. */
	static List<String> awaitChange(String expected) throws InterruptedException {
		List<String> before = new ArrayList<String>();
		// Each poll waits up to three seconds; other changes are collected until the expected one
		// arrives, and are listed in the failure if it never does.
		for (String s; (s = gpiChanges.poll(3, TimeUnit.SECONDS)) != null; before.add(s)) {
			if (s.equals(expected)) {
				return before;
			}
		}
		throw new AssertionError("no GPI change " + expected + ", got " + before);
	}

	static Thread monitorOf(LinuxGPIONativeLib l) throws ReflectiveOperationException {
		// Reads the private monitorThread field by reflection, so tests can watch that thread's
		// state.
		Field f = LinuxGPIONativeLib.class.getDeclaredField("monitorThread");
		f.setAccessible(true);
		return (Thread) f.get(l);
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
		// With GPO inversion, true is written as 0, yet getGPO still reports true.
		assertEquals("0", read(out(1)));
		assertTrue(lib.getGPO(1));

		write(in(1), 1);
		assertTrue(lib.getGPI(1));
		lib.invertGPI(true);
		// With GPI inversion, a file holding 1 reads as false and a file holding 0 reads as true.
		assertFalse(lib.getGPI(1));
		write(in(1), 0);
		assertTrue(lib.getGPI(1));
	}

	@Test
	void gpiActionStepsItsSequenceOnEachInputChangeUntilDeleted() throws Exception {
		// The values 1, 2 and 3 are shown on outputs 1 and 2, with output 2 as bit 0: 1 is 01, so
		// output 1 gets 0 and output 2 gets 1.
		lib.addGPIAction(List.of(1), List.of(1, 2), List.of(1, 2, 3));
		// the first value is put at once, bit 0 on the last GPO
		assertEquals("0", read(out(1)));
		assertEquals("1", read(out(2)));
		lib.start();

		write(in(1), 1);
		awaitChange(in(1) + "=1");
		// The first change steps to 2, binary 10, so output 1 becomes 1 and output 2 becomes 0.
		assertEquals(in(1) + ":" + out(1) + "=1," + out(2) + "=0", nextGpoState());
		assertEquals("1", read(out(1)));
		assertEquals("0", read(out(2)));

		write(in(1), 0);
		// Any change steps on, whatever the new level: 3 sets both outputs, and the sequence then
		// wraps back to 1.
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
		// No GPO callback comes within 100 ms, and the outputs keep the last value of the
		// sequence.
		assertNull(gpoStates.poll(100, TimeUnit.MILLISECONDS));
		assertEquals("0", read(out(1)));
		assertEquals("1", read(out(2)));
		// a line without a pin name is refused without stopping the monitor
		assertThrows(RuntimeException.class, () -> lib.deleteGPIAction(99));
		// Earlier changes are cleared so the next await sees only the write that follows.
		gpiChanges.clear();
		write(in(1), 1);
		awaitChange(in(1) + "=1");
	}

	@Test
	void mirrorActionPairsLinesByPositionUntilActionsAreDeleted() throws Exception {
		// Input and output lists of unequal length are refused with LENGTH_MISMATCH.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> lib.addGPIMirrorAction(List.of(2, 3), List.of(3)));
		assertEquals("LENGTH_MISMATCH", e.getMessage());

		lib.addGPIMirrorAction(List.of(2, 3), List.of(3, 4));
		lib.start();
		write(in(3), 1);
		// Lines pair by position: input 3 drives output 4 and input 2 drives output 3; output 3
		// has no file yet because only input 3 has changed.
		assertEquals(in(3) + ":" + out(4) + "=1", nextGpoState());
		assertEquals("1", read(out(4)));
		assertNull(read(out(3)));
		write(in(2), 1);
		assertEquals(in(2) + ":" + out(3) + "=1", nextGpoState());
		write(in(2), 0);
		assertEquals(in(2) + ":" + out(3) + "=0", nextGpoState());
		assertEquals("0", read(out(3)));

		// line 99 has no pin name, so it gets no action
		lib.addGPIAction(List.of(99), List.of(1), List.of(1));
		assertDoesNotThrow(lib::deleteGPIActions);
		assertTrue(lib.listGPIActions().isEmpty());
		write(in(3), 0);
		awaitChange(in(3) + "=0");
		// After deletion the change is still reported, but output 4 keeps its 1.
		assertEquals("1", read(out(4)));
	}

	@Test
	void listChangesWhileRunningRestartTheMonitorWithTheNewList() throws Exception {
		lib.addGPIs(List.of(1));
		lib.start();
		write(in(1), 1);
		awaitChange(in(1) + "=1");

		// Adding an input while running restarts the monitor, and both the new input 5 and the old
		// input 1 are reported afterwards.
		lib.addGPIs(List.of(5));
		write(in(5), 1);
		awaitChange(in(5) + "=1");
		write(in(1), 0);
		awaitChange(in(1) + "=0");

		lib.deleteGPIs();
		// This write to input 1 happens while nothing watches it, so it must not be reported
		// before the change on input 6.
		write(in(1), 1);
		lib.addGPIs(List.of(6));
		write(in(6), 1);
		List<String> before = awaitChange(in(6) + "=1");
		assertTrue(before.isEmpty(), "line 1 is no longer watched: " + before);
		assertEquals(List.of(6), List.copyOf(lib.getGPIs()));
	}

	@Test
	void startWakesAMonitorThatStoppedJustBeforeItsWait() throws Exception {
		lib.addGPIs(List.of(1));
		lib.start();
		Thread monitor = monitorOf(lib);
		// Holding hold keeps the monitor thread inside the GPI callback once the change has been
		// reported.
		hold.lock();
		write(in(1), 1);
		awaitChange(in(1) + "=1");
		synchronized (monitor) {
			// the native loop ends after the callback, and the thread then waits for this lock
			lib.stop();
			hold.unlock();
			// Waiting for BLOCKED makes sure the thread has reached the lock this test holds, so
			// start() runs before the thread can wait; the change reported later shows that
			// start() still woke it.
			while (monitor.getState() != Thread.State.BLOCKED) {
				Thread.sleep(1);
			}
			lib.start();
		}
		write(in(1), 0);
		awaitChange(in(1) + "=0");
	}

	@Test
	void destroyEndsTheMonitorThreadRunningOrIdle() throws Exception {
		// The private constructor gives separate instances, so destroying them leaves the shared
		// instance alone.
		Constructor<LinuxGPIONativeLib> make = LinuxGPIONativeLib.class.getDeclaredConstructor();
		make.setAccessible(true);
		for (boolean running : new boolean[] { true, false }) {
			LinuxGPIONativeLib other = make.newInstance();
			// The monitor thread exists from construction, so it is taken before start(), and it
			// must end within a second of destroy() whether it was running or idle.
			Thread monitor = monitorOf(other);
			if (running) {
				other.start();
			}
			Thread.sleep(100);
			other.destroy();
			monitor.join(1000);
			assertFalse(monitor.isAlive(), running ? "running" : "idle");
		}
	}
}
