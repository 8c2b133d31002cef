/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * Sees each frame sent (tx) or received.
 */
public interface TransportListener {

	void message(boolean tx, byte[] data, int timeout);
}
