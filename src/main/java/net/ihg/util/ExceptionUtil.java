package net.ihg.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil {

	/**
	 * True when t or any of its causes is an instance of type.
	 */
	public static boolean containsCause(Throwable t, Class<?> type) {
		// t itself is checked first; a null t gives false.
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (type.isInstance(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the message of t or of any of its causes contains text.
	 */
	public static boolean containsMessage(Throwable t, String text) {
		for (Throwable c = t; c != null; c = c.getCause()) {
			if (c.getMessage() != null && c.getMessage().contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The full trace, including causes, as printStackTrace writes it.
	 */
	public static String stack2string(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
