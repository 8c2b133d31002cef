package com.welmevio.util;

public class ByteUtil {

	public static byte[] copy(byte[] src) {
		return copy(src, 0, src.length);
	}

	public static byte[] copy(byte[] src, int offset, int length) {
		byte[] b = new byte[length];
		// An offset or length outside src throws IndexOutOfBoundsException from System.arraycopy.
		System.arraycopy(src, offset, b, 0, length);
		return b;
	}

	/**
	 * A new array holding a[aOff..aOff+aLen) followed by b[bOff..bOff+bLen).
	 */
	public static byte[] aggregate(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
		byte[] r = new byte[aLen + bLen];
		System.arraycopy(a, aOff, r, 0, aLen);
		System.arraycopy(b, bOff, r, aLen, bLen);
		return r;
	}

	/**
	 * The first index of value in data, or -1.
	 */
	public static int getIndexOf(byte[] data, byte value) {
		// Bytes compare signed, so a value above 127 must be passed cast to byte.
		for (int i = 0; i < data.length; i++) {
			if (data[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The four bytes at offset as an int.
	 */
	public static int getInt(byte[] b, int offset, boolean littleEndian) {
		// Unlike ByteArray.getu32at, the result is signed: bytes FF FF FF FF give -1.
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value = (value << 8) | (b[littleEndian ? offset + 3 - i : offset + i] & 0xFF);
		}
		return value;
	}
}
