package com.welmevio.os.io;

import java.util.Collection;

/**
 * Receives the events of a {@link GPIOManagement}.
 */
public interface IOListener {

	void notify(IOEvent event);

	void notify(Collection<IOEvent> events);

	void notifyADC(Collection<IOADCEvent> events);

	/**
	 * LinuxGPIOManagement passes an unmodifiable collection that is never empty.
	 */
	void notifyGPI(Collection<IOGPIEvent> events);
}
