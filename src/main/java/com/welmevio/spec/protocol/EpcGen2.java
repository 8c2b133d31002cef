/*
 * Gen 2 settings grouped as enums. Only REGION carries a text value, and that value equals the
 * constant's name.
 */
package com.welmevio.spec.protocol;

/**
 * EPC Class 1 Gen 2 air protocol settings.
 */
public class EpcGen2 {

	public enum REGION {
		FCC("FCC"), ETSI("ETSI"), JAPAN("JAPAN");

		private final String value;

		REGION(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum SESSION { S0, S1, S2, S3 }

	public enum BLF { BLF250, BLF300, BLF640 }

	public enum ENCODING { FM0, M2, M4, M8 }

	public enum TARI { TARI6_25, TARI12_5, TARI25 }

	public enum TARGET { A, B }
}
