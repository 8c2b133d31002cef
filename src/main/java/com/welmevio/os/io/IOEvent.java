package com.welmevio.os.io;

/**
 * An event of the board's inputs and outputs.
 */
public abstract class IOEvent {
}
