package net.ihg.util.log;

/**
 * Static facade over one application-wide log.
 */
public class Log {

	/**
	 * Everything goes through the logger named "Log"; handlers added to it see every Log message.
	 */
	private static final ClassLog log = ClassLog.getClassLog("Log");

	public static void info(String msg) {
		log.info(msg);
	}

	public static void warn(String msg) {
		log.warn(msg);
	}
}
