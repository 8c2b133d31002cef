package com.welmevio.os.io;

/**
 * An analog-to-digital conversion.
 */
public class IOADCEvent extends IOEvent {
}
