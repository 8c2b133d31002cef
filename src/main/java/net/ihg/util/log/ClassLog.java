/*
 * Thin wrapper that maps debug, info, warn and error to FINE, INFO, WARNING and SEVERE on a
 * java.util.logging Logger.
 */
package net.ihg.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger over java.util.logging; debug is logged at FINE.
 */
public class ClassLog {

	private final Logger logger;

	/**
	 * Logger.getLogger returns one Logger per name, so ClassLogs made with the same name share
	 * level and handlers.
	 */
	protected ClassLog(String name) {
		logger = Logger.getLogger(name);
	}

	public static ClassLog getClassLog(String name) {
		return new ClassLog(name);
	}

	/**
	 * Lets callers skip building debug text when FINE is not logged.
	 */
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void debug(String msg) {
		logger.fine(msg);
	}

	public void debug(String msg, Throwable t) {
		logger.log(Level.FINE, msg, t);
	}

	public void info(String msg) {
		logger.info(msg);
	}

	public void warn(String msg) {
		logger.warning(msg);
	}

	public void error(String msg) {
		logger.severe(msg);
	}

	public void error(String msg, Throwable t) {
		logger.log(Level.SEVERE, msg, t);
	}
}
