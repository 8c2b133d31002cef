package net.ihg.util;

/**
 * Upper-case hexadecimal text of bytes and numbers.
 */
public class HexStringX {

	public static String printHex(byte[] b) {
		return printHex(b, 0, b.length, false);
	}

	public static String printHex(byte[] b, int offset, int length) {
		return printHex(b, offset, length, false);
	}

	/**
	 * @param spaced separates the bytes with a space
	 */
	public static String printHex(byte[] b, int offset, int length, boolean spaced) {
		StringBuilder sb = new StringBuilder();
		for (int i = offset; i < offset + length; i++) {
			// A space goes before every byte except the first, e.g. "01 A0".
			if (spaced && i > offset) {
				sb.append(' ');
			}
			sb.append(printHex(b[i]));
		}
		return sb.toString();
	}

	/**
	 * The low byte of v as two digits.
	 */
	public static String printHex(int v) {
		// Only the low byte is kept: -1 gives "FF", and 0x1A3 gives "A3".
		return String.format("%02X", v & 0xFF);
	}

	/**
	 * All 32 bits of v as eight digits.
	 */
	public static String printFullHex(int v) {
		// Negative values print in two's complement, e.g. -1 gives "FFFFFFFF".
		return String.format("%08X", v);
	}
}
