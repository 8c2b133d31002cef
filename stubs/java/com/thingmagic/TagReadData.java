/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * One tag seen by a read: its data, how often and how strongly it answered, and the ports of
 * the antenna multiplexers.
 */
public class TagReadData implements TagReadDataSetter {

	TagData tag;
	int readCount;
	int rssi;
	int mux1;
	int mux2;

	/**
	 * Overwrites every field, since pooled objects come back holding old values.
	 */
	void setValues(TagData tag, int readCount, int rssi) {
		this.tag = tag;
		this.readCount = readCount;
		this.rssi = rssi;
		this.mux1 = 0;
		this.mux2 = 0;
	}

	public TagData getTag() {
		return tag;
	}

	public int getReadCount() {
		return readCount;
	}

	public int getRssi() {
		return rssi;
	}

	public int getMux1() {
		return mux1;
	}

	public int getMux2() {
		return mux2;
	}

	@Override
	public void setMux1(int port) {
		mux1 = port;
	}

	@Override
	public void setMux2(int port) {
		mux2 = port;
	}
}
