/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

public interface ReaderFactory {

	Reader createReader(String uri) throws ReaderException;
}
