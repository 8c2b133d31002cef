package com.welmevio.os;

import com.welmevio.gpio.LinuxGPIONativeLib;
import com.welmevio.os.io.GPIOManagement;
import com.welmevio.os.io.IOGPIEvent;
import com.welmevio.os.io.IOListener;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import net.ihg.util.log.Log;

/**
 * The GPIO manager of one board profile over LinuxGPIONativeLib. The profile's line-to-pin map is
 * read from gpio.properties beside this class ("profile.out.line=pin", "profile.in.line=pin").
 * init() hands the manager to the native wrapper and starts watching the profile's inputs; each
 * GPI change reaches the registered listeners as IOGPIEvents.
 */
final class LinuxGPIOManagement implements GPIOManagement {

	private final String profile;
	private final Map<Integer, String> outs = new HashMap<Integer, String>();
	private final Map<Integer, String> ins = new HashMap<Integer, String>();
	/**
	 * Copy-on-write, so a listener can be registered while gpiChanged is iterating the list.
	 */
	private final Collection<IOListener> listeners = new CopyOnWriteArrayList<IOListener>();

	/** Held here so that JNA does not free the native callback while the library holds it. */
	private final LinuxGPIONativeLib.GpiChangeInterruption gpiChange = this::gpiChanged;

	/**
	 * @throws IllegalArgumentException when gpio.properties has no line for the profile
	 */
	LinuxGPIOManagement(String profile) {
		this.profile = profile;
		Properties p = new Properties();
		try (InputStream in = LinuxGPIOManagement.class.getResourceAsStream("gpio.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("gpio.properties: " + e.getMessage(), e);
		}
		String prefix = profile + ".";
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				// For profile "P", the key "P.out.3" leaves "out.3" and splits into ["out", "3"];
				// a line part that is not a number throws NumberFormatException.
				String[] dirLine = key.substring(prefix.length()).split("\\.");
				// Any direction other than "out" counts as an input.
				Map<Integer, String> map = dirLine[0].equals("out") ? outs : ins;
				map.put(Integer.valueOf(dirLine[1]), p.getProperty(key).trim());
			}
		}
		// A profile with neither outputs nor inputs is treated as unknown, so no manager is built
		// for a misspelled profile.
		if (outs.isEmpty() && ins.isEmpty()) {
			throw new IllegalArgumentException("Unknown GPIO profile " + profile);
		}
	}

	/**
	 * @return false when the native library cannot be loaded or the monitor cannot start
	 */
	@Override
	public boolean init() {
		// The manager and callback are handed over before the inputs are added and start() runs,
		// so the callback is in place once monitoring begins.
		try {
			LinuxGPIONativeLib lib = LinuxGPIONativeLib.getInstance();
			lib.setGPIOManagement(this);
			lib.registerGPIChange(gpiChange);
			lib.addGPIs(ins.keySet());
			lib.start();
			return true;
		} catch (LinkageError | RuntimeException e) {
			Log.warn("GPIO profile " + profile + " not started: " + e);
			return false;
		}
	}

	@Override
	public void registerListener(IOListener l) {
		listeners.add(l);
	}

	@Override
	public void setGPO(int line, boolean high) throws Exception {
		// An unmapped line is rejected here, before the native library is touched.
		if (!outs.containsKey(line)) {
			throw new IllegalArgumentException("GPO line " + line + " has no pin in " + profile);
		}
		try {
			LinuxGPIONativeLib.getInstance().setGPO(line, high);
		} catch (LinkageError e) {
			throw new IOException("GPIO library not available", e);
		}
	}

	@Override
	public String getGPIOPinName(int line, boolean isOut) {
		return (isOut ? outs : ins).get(line);
	}

	@Override
	public int getGPIOPinNumber(String name, boolean isOut) {
		// This is a linear search over pin names. If two lines share a name, whichever the HashMap
		// yields first is returned.
		for (Map.Entry<Integer, String> e : (isOut ? outs : ins).entrySet()) {
			if (e.getValue().equals(name)) {
				return e.getKey();
			}
		}
		return -1;
	}

	/**
	 * names and values are native arrays with length entries each. Pins that are not inputs of
	 * this profile are dropped.
	 */
	private void gpiChanged(Pointer names, Pointer values, int length) {
		String[] pinNames = names.getStringArray(0, length);
		int[] levels = values.getIntArray(0, length);
		List<IOGPIEvent> events = new ArrayList<IOGPIEvent>();
		for (int i = 0; i < length; i++) {
			int line = getGPIOPinNumber(pinNames[i], false);
			if (line >= 0) {
				// Any nonzero level counts as high.
				events.add(new IOGPIEvent(line, levels[i] != 0));
			}
		}
		// When no pin belonged to the profile, no listener is called, so listeners never get an
		// empty collection.
		if (events.isEmpty()) {
			return;
		}
		// One unmodifiable list is shared by all listeners, so no listener can change what the
		// next one sees.
		Collection<IOGPIEvent> all = Collections.unmodifiableList(events);
		for (IOListener l : listeners) {
			try {
				l.notifyGPI(all);
			} catch (RuntimeException e) {
				Log.warn("GPI listener failed: " + e);
			}
		}
	}
}
