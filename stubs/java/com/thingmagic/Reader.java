/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A reader: its parameters, its listeners, and the frame of its reading threads. Reading goes in
 * background mode (timed read cycles, the tags queued by the reading thread) when
 * /reader/read/asyncOffTime is above 0, in continuous mode otherwise (the read itself queues the
 * tags it finds); a notifier thread hands queued tags to the read listeners.
 */
public abstract class Reader {

	protected boolean connected;

	protected ContinuousReader continuousReader;
	protected BackgroundReader backgroundReader;
	protected BackgroundNotifier backgroundNotifier;
	protected ExceptionNotifier exceptionNotifier;
	protected Thread readerThread;
	protected Thread notifierThread;
	protected Thread exceptionNotifierThread;

	protected BlockingQueue<TagReadData> tagReadQueue = new LinkedBlockingQueue<TagReadData>();
	protected BlockingQueue<ReaderException> exceptionQueue = new LinkedBlockingQueue<ReaderException>();

	protected final List<ReadListener> readListeners = new ArrayList<ReadListener>();
	protected final List<ReadExceptionListener> readExceptionListeners = new ArrayList<ReadExceptionListener>();

	/** Start and end of the last read, in ms. */
	protected long timeStart;
	protected long timeEnd;

	/** True while reading was started in continuous mode. */
	protected boolean continuousReading;

	protected final Log logger = new Log(getClass().getName());

	private final Map<String, Param> params = new HashMap<String, Param>();

	protected Reader() {
		addParam("/reader/read/plan", ReadPlan.class, new SimpleReadPlan(), true, null);
		addParam("/reader/read/asyncOnTime", Integer.class, 250, true, null);
		addParam("/reader/read/asyncOffTime", Integer.class, 250, true, null);
		addParam("/reader/gen2/target", Gen2.Target.class, Gen2.Target.A, true, null);
		addParam("/reader/radio/portReadPowerList", int[][].class, new int[0][], true, null);
	}

	public abstract void connect() throws ReaderException;

	public abstract void destroy();

	public abstract TagReadData[] read(long timeoutMs) throws ReaderException;

	protected abstract void startReadingGivenRead(boolean isContinuous);

	protected abstract void stopReadingGivenRead() throws InterruptedException;

	public void startReading() throws ReaderException {
		continuousReading = (Integer) paramGet("/reader/read/asyncOffTime") == 0;
		startReadingGivenRead(continuousReading);
	}

	public boolean stopReading() {
		try {
			stopReadingGivenRead();
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Registers a parameter, or replaces one of the same key.
	 */
	protected void addParam(String key, Class<?> type, Object initialValue, boolean writable, Object validator) {
		synchronized (params) {
			params.put(key, new Param(type, initialValue, writable));
		}
	}

	public Object paramGet(String key) throws ReaderException {
		synchronized (params) {
			return param(key).value;
		}
	}

	public void paramSet(String key, Object value) throws ReaderException {
		synchronized (params) {
			Param p = param(key);
			if (!p.writable) {
				throw new ReaderException("Parameter " + key + " is read-only");
			}
			if (!p.type.isInstance(value)) {
				throw new ReaderException("Parameter " + key + " takes " + p.type.getSimpleName());
			}
			p.value = value;
		}
	}

	private Param param(String key) throws ReaderException {
		Param p = params.get(key);
		if (p == null) {
			throw new ReaderException("No parameter named " + key);
		}
		return p;
	}

	public void addReadListener(ReadListener l) {
		synchronized (readListeners) {
			readListeners.add(l);
		}
	}

	public void addReadExceptionListener(ReadExceptionListener l) {
		synchronized (readExceptionListeners) {
			readExceptionListeners.add(l);
		}
	}

	/**
	 * Hands the tag to every read listener, then disposes of it.
	 */
	protected void notifyReadListeners(TagReadData t) {
		synchronized (readListeners) {
			for (ReadListener l : readListeners) {
				l.tagRead(this, t);
			}
		}
		disposeTagReadData(t);
	}

	protected void notifyExceptionListeners(ReaderException re) {
		synchronized (readExceptionListeners) {
			for (ReadExceptionListener l : readExceptionListeners) {
				l.tagReadException(this, re);
			}
		}
	}

	/**
	 * Takes back a tag object that the listeners are done with.
	 */
	protected void disposeTagReadData(TagReadData t) {
	}

	private static final class Param {
		final Class<?> type;
		Object value;
		final boolean writable;

		Param(Class<?> type, Object value, boolean writable) {
			this.type = type;
			this.value = value;
			this.writable = writable;
		}
	}

	public static class GpioPin {
		public int id;
		public boolean high;
		public boolean output;

		public GpioPin(int id, boolean high, boolean output) {
			this.id = id;
			this.high = high;
			this.output = output;
		}
	}

	/**
	 * Reads in continuous mode; readOn starts it, readOff stops it.
	 */
	public abstract static class ContinuousReader implements Runnable {
		protected boolean running;
		protected boolean enabled;
		protected boolean trueReading;

		public abstract void readOn();

		public abstract void readOff();
	}

	/**
	 * Reads in background mode; readOn starts it, readOff stops it.
	 */
	public abstract static class BackgroundReader implements Runnable {

		public abstract void readOn();

		public abstract void readOff();
	}

	/**
	 * Hands the queued tags to the read listeners.
	 */
	public abstract static class BackgroundNotifier implements Runnable {

		public abstract void drainQueue() throws InterruptedException;
	}

	/**
	 * Hands the queued exceptions to the exception listeners.
	 */
	public abstract static class ExceptionNotifier implements Runnable {

		public abstract void drainQueue() throws InterruptedException;
	}

	public static class Log {
		private final Logger logger;

		Log(String name) {
			logger = Logger.getLogger(name);
		}

		public boolean isDebugEnabled() {
			return logger.isLoggable(Level.FINE);
		}

		public void debug(String msg) {
			logger.fine(msg);
		}
	}
}
