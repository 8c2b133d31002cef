/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * The link to the module failed: timeout, bad frame, or a reply to another command.
 */
public class ReaderCommException extends ReaderException {

	public ReaderCommException(String message) {
		super(message);
	}

	public ReaderCommException(String message, Throwable cause) {
		super(message, cause);
	}
}
