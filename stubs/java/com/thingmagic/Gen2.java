/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

public class Gen2 {

	public enum Target { A, B }

	public static class TagData extends com.thingmagic.TagData {

		protected byte[] pc;
		protected byte[] crc;

		public void setValues(byte[] pc, byte[] epc, byte[] crc) {
			this.pc = pc;
			this.epc = epc;
			this.crc = crc;
		}
	}
}
