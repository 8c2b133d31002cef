/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * Reads the listed antennas; an empty list reads all of them.
 */
public class SimpleReadPlan extends ReadPlan {

	public int[] antennas = new int[0];
}
