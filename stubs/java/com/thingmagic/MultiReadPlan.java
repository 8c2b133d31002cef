/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * Reads its sub-plans one after another.
 */
public class MultiReadPlan extends ReadPlan {

	public ReadPlan[] plans;

	public MultiReadPlan(ReadPlan[] plans) {
		this.plans = plans;
	}
}
