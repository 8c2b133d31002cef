package com.welmevio.util;

/**
 * A byte buffer with unsigned getters at given offsets.
 */
public abstract class ByteArray {

	/**
	 * Public and replaceable; the getters always read the array currently held here.
	 */
	public byte[] data;

	/** The read cursor. */
	protected int readIndex;

	protected ByteArray(int size) {
		data = new byte[size];
	}

	/**
	 * & 0xFF maps a signed byte to 0..255, e.g. (byte) 0xF0 gives 240 rather than -16.
	 */
	public int getu8at(int offset) {
		return data[offset] & 0xFF;
	}

	public int getu16at(int offset, boolean littleEndian) {
		return (int) getUnsigned(offset, 2, littleEndian);
	}

	/**
	 * Returns a long, so values up to 0xFFFFFFFF stay positive.
	 */
	public long getu32at(int offset, boolean littleEndian) {
		return getUnsigned(offset, 4, littleEndian);
	}

	private long getUnsigned(int offset, int size, boolean littleEndian) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			// Bytes 01 02 read as 0x0102 = 258 big-endian, or 0x0201 = 513 little-endian.
			int b = getu8at(littleEndian ? offset + size - 1 - i : offset + i);
			value = (value << 8) | b;
		}
		return value;
	}

	/**
	 * A copy of the bytes from offset to the end.
	 */
	public byte[] getBytes(int offset) {
		return getBytes(offset, data.length - offset);
	}

	public byte[] getBytes(int offset, int length) {
		return ByteUtil.copy(data, offset, length);
	}
}
