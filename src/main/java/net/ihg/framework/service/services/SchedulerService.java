package net.ihg.framework.service.services;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The shared scheduler: a pool of daemon threads for timed tasks, running between start and stop.
 */
public class SchedulerService {

	private ScheduledExecutorService executor;

	public synchronized boolean isRunning() {
		return executor != null;
	}

	public synchronized void start() {
		// Repeated starts keep the running executor. Its single thread is a daemon, so it does not
		// keep the JVM alive.
		if (executor == null) {
			executor = Executors.newScheduledThreadPool(1, r -> {
				Thread t = new Thread(r, "Scheduler");
				t.setDaemon(true);
				return t;
			});
		}
	}

	public synchronized void stop() {
		if (executor != null) {
			// shutdownNow interrupts running tasks and drops queued ones; a later start creates a
			// fresh executor.
			executor.shutdownNow();
			executor = null;
		}
	}
}
