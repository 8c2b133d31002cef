/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

/**
 * A byte link to the reader module.
 */
public interface SerialTransport {

	void open() throws ReaderException;

	void sendBytes(int length, byte[] message, int offset, int timeoutMs) throws ReaderException;

	/**
	 * Reads exactly length bytes into messageSpace at offset.
	 */
	byte[] receiveBytes(int length, byte[] messageSpace, int offset, int timeoutMs) throws ReaderException;

	int getBaudRate() throws ReaderException;

	void setBaudRate(int rate) throws ReaderException;

	void flush() throws ReaderException;

	void shutdown() throws ReaderException;

	/**
	 * Discards pending input.
	 */
	void clean();
}
