/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * Records the multiplexer ports a read was made on.
 */
public interface TagReadDataSetter {

	void setMux1(int port);

	void setMux2(int port);
}
