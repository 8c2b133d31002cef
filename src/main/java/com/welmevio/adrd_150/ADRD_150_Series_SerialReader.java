/*
 * Relays IO manager events to registered ReaderIOListeners and runs a thread that steps the mux
 * GPO lines through an antenna table. The constructor starts the global Scheduler only if it is
 * idle, so destroy stops only a scheduler this reader started, and it starts the switch thread
 * paused. Subclasses assign io and then call initGPIO. startFastMuxReading loads the table and
 * wakes the thread before reading starts.
 */
package com.welmevio.adrd_150;

import com.welmevio.adrd_m4_100.WelmevioSerialReader;
import com.welmevio.os.io.GPIOManagement;
import com.welmevio.os.io.IOADCEvent;
import com.welmevio.os.io.IOEvent;
import com.welmevio.os.io.IOGPIEvent;
import com.welmevio.os.io.IOListener;
import com.welmevio.util.LogUtil;
import com.thingmagic.ReaderException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.ihg.framework.service.ServiceManager;
import net.ihg.framework.service.services.SchedulerService;

public abstract class ADRD_150_Series_SerialReader extends WelmevioSerialReader implements IOListener {

	/**
	 * Every access locks the set itself, so a registration cannot race a notification loop; a
	 * listener added twice is kept once.
	 */
	private Set<ReaderIOListener> ioListeners = new HashSet<ReaderIOListener>();

	protected GPIOManagement io;
	
	protected SwitchMuxThread switchThread = new SwitchMuxThread();
	
	private boolean stopScheduler = false;
	
	public ADRD_150_Series_SerialReader(String path) throws ReaderException {
		super(path);
		// Start scheduler
		SchedulerService service = (SchedulerService) ServiceManager.getGlobal().getService("Scheduler");
		if (!service.isRunning()) {
			service.start();
			// Left false when the scheduler was already running, so destroy leaves a scheduler
			// started elsewhere alone.
			stopScheduler = true;
		} else {
			stopScheduler = false;
		}
		
		// Start with stopped status
		switchThread.stopped = true;
	    switchThread.start();
	}

	@Override
	public void destroy() {
		if (switchThread != null) {
			switchThread.shutdown();
		}
		super.destroy();
		if (stopScheduler) {
			// stop scheduler if it was created here
			SchedulerService service = (SchedulerService) ServiceManager.getGlobal().getService("Scheduler");
			service.stop();
		}
	}

	protected void initGPIO() {
		// io must already be assigned by the subclass; if init fails only a warning is logged and
		// no events are ever relayed.
		if (!io.init()) {
			log.warn("Unable to initialize GPIO manager");
		} else {
			io.registerListener(this);
		}
	}

	public void registerIOListener(ReaderIOListener l) {
		synchronized (ioListeners) {
			this.ioListeners.add(l);
		}
	}
	
	public void removeIOListener(ReaderIOListener l) {
		synchronized (ioListeners) {
			this.ioListeners.remove(l);
		}
	}
	
	protected void notifyIOListeners(IOEvent event) {
		synchronized (ioListeners) {
			for (ReaderIOListener l: ioListeners) {
				l.onIOEvent(this, event);
			}
		}
	}

	protected void notifyIOListeners(Collection<IOEvent> events) {
		synchronized (ioListeners) {
			for (ReaderIOListener l: ioListeners) {
				// Each listener receives the whole batch in order before the next listener is
				// called.
				for (IOEvent e: events) {
					l.onIOEvent(this, e);
				}
			}
		}
	}

	@Override
	public void notify(IOEvent event) {
		notifyIOListeners(event);
	}

	@Override
	public void notify(Collection<IOEvent> events) {
		notifyIOListeners(events);
	}
	
	public GPIOManagement getGPIO() {
		return io;
	}
	
	public void startFastMuxReading(int[][] antennas) throws ReaderException {
		switchThread.antennas = antennas;
		// Element 1 of each row is the 1-based mux port; index is reset so the cycle starts at row
		// 0.
		switchThread.index = 0;
		switchThread.startRun();
		startReading();
	}
	
	public void stopFastMuxReading() throws ReaderException {
		// Only clears the run flag; the thread finishes its current pass, possibly switching once
		// more, then waits.
		switchThread.stopRun();
		stopReading();
	}
	
	protected class SwitchMuxThread extends Thread {
	
		/**
		 * Both flags are written by other threads, so volatile.
		 */
		protected volatile boolean shutdown = false;
		protected volatile boolean stopped = true;
		
		long ts;

		protected long lastSwitchTime = 150;
		
		protected long switchTime = 50;
		protected int lastNewReadTime;
		protected long maxInactivity = 50;
		
		
		protected int[][] antennas = new int[0][];
		protected int index = 0;

		public SwitchMuxThread() {
			super("Welmevio.SwitchMuxThread");
		}
		
		public void shutdown() {
			shutdown = true;
			// Clearing stopped lets the inner wait loop exit, so run reaches the shutdown check
			// and returns.
			stopped = false;
			synchronized (this) {
				notify();
			}
		}
		
		public void startRun() {
			stopped = false;
			synchronized (this) {
				notify();
			}
		}
		
		public void stopRun() {
			stopped = true;
		}
		
		public void run() {
			while (!shutdown) {
				while (stopped) {
					synchronized (this) {
						try {
							// Rechecked under the monitor: startRun sets the flag before
							// notifying, so a wake-up sent before wait is not lost.
							if (stopped) {
								wait();
							}
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				
				if (shutdown) {
					return;
				}
				
				try {
					ts = System.currentTimeMillis();
					
					if (ts - lastSwitchTime > switchTime) {
						switchMux(false);
					} else {
						if ((lastNewReadTime > 0) && (ts - lastNewReadTime > maxInactivity) && (ts - lastSwitchTime > maxInactivity)) {
							log.info("lastNewReadTime["+lastNewReadTime+"] lastSwitchTime: "+lastSwitchTime+" maxInactivity: "+maxInactivity+" ts: "+ts);
							switchMux(true);
						}
					}
					
					// An interrupt during this sleep is caught below as an ordinary error and the
					// loop keeps running.
					Thread.sleep(lastSwitchTime);
					
				} catch (Exception e) {
					if (LogUtil.shouldLogWithTimeFrequency(this.getClass().getName()+"X", 60000)) {
						log.error("Error changing GPO: " + e.getMessage());
						if (log.isDebugEnabled()) {
							log.error("", e);
						}
					}
				} 
			}
		}

		private void switchMux(boolean inactivity) throws Exception {
			// Needs a non-empty table with at least two columns per row, otherwise the exception
			// goes to the handler in run. Port 6 gives mux1 5, binary 0101, so GPO 1 and 3 go low
			// and GPO 2 and 4 high: a clear bit drives its line high.
			int mux1 = antennas[index][1] - 1;

			// each IO from 1-4 set based on bit port
			for (int j = 0; j < 4; j++) {
				boolean high = ((mux1 >> j) & 0x01) == 0;
				io.setGPO(j+1, high);
			}
			
			index++;
			if (index >= antennas.length) {
				index = 0;
			}
		}
		
	}

	@Override
	public void notifyADC(Collection<IOADCEvent> events) {
		synchronized (ioListeners) {
			for (ReaderIOListener l: ioListeners) {
				for (IOEvent e: events) {
					l.onIOEvent(this, e);
				}
			}
		}
	}

	@Override
	public void notifyGPI(Collection<IOGPIEvent> events) {
		synchronized (ioListeners) {
			for (ReaderIOListener l: ioListeners) {
				for (IOEvent e: events) {
					l.onIOEvent(this, e);
				}
			}
		}
	}

	
}
