/*
 * Byte-level link to the reader: open, send and receive byte ranges with a timeout, read or set
 * the baud rate, flush, drain with clean, and shut down.
 */
package com.welmevio.impinj.indy;

public interface IndyTransport {
	public void open() throws IndyCommException;
	public void sendBytes(int length, byte[] message, int offset, int timeout) throws  IndyCommException;
	public byte[] receiveBytes(int expectedLength, byte[] messageSpace, int offset, int timeout) throws IndyCommException;

	public int getBaudRate() throws IndyCommException;
	public void setBaudRate(int rate) throws IndyCommException;
	public void flush() throws IndyCommException;
	public void shutdown() throws IndyCommException;
	public void clean();
}
