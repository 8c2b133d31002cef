package net.ihg.framework.service;

import java.util.HashMap;
import java.util.Map;

import net.ihg.framework.service.services.SchedulerService;

/**
 * Holds the process-wide services by name; the global manager has the "Scheduler".
 */
public class ServiceManager {

	private static final ServiceManager global = new ServiceManager();

	private final Map<String, Object> services = new HashMap<String, Object>();

	private ServiceManager() {
		// The scheduler is created stopped; callers start it. getService returns null for any
		// other name.
		services.put("Scheduler", new SchedulerService());
	}

	public static ServiceManager getGlobal() {
		return global;
	}

	public synchronized Object getService(String name) {
		return services.get(name);
	}
}
