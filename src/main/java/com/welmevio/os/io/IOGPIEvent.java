/*
 * Immutable record of one general purpose input line and the level it changed to; toString gives
 * for example "GPI 1 high".
 */
package com.welmevio.os.io;

/**
 * A general purpose input line changed its level.
 */
public class IOGPIEvent extends IOEvent {

	private final int line;
	private final boolean high;

	public IOGPIEvent(int line, boolean high) {
		this.line = line;
		this.high = high;
	}

	public int getLine() {
		return line;
	}

	public boolean isHigh() {
		return high;
	}

	@Override
	public String toString() {
		return "GPI " + line + (high ? " high" : " low");
	}
}
