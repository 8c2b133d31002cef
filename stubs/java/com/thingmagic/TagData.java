/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

public abstract class TagData {

	protected byte[] epc = new byte[0];

	public byte[] epcBytes() {
		return epc;
	}
}
