/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * The module answered a command with a non-zero status.
 */
public class ReaderCodeException extends ReaderException {

	private final int code;

	public ReaderCodeException(int code) {
		super(String.format("Module status 0x%04X", code));
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
