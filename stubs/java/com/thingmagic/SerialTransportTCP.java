/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The module's serial line reached over TCP, at the host and port of a URI such as
 * welmevio://host:port (port 8081 when none is given).
 */
public class SerialTransportTCP implements SerialTransport {

	public static final int DEFAULT_PORT = 8081;

	private final String host;
	private final int port;
	private Socket socket;
	private InputStream in;
	private OutputStream out;
	private int baudRate = 115200;

	public SerialTransportTCP(String uri) throws ReaderException {
		try {
			URI u = new URI(uri);
			host = u.getHost();
			port = u.getPort() > 0 ? u.getPort() : DEFAULT_PORT;
		} catch (URISyntaxException e) {
			throw new ReaderException("Wrong URI: " + uri, e);
		}
	}

	@Override
	public void open() throws ReaderException {
		if (socket != null) {
			return;
		}
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			in = s.getInputStream();
			out = s.getOutputStream();
			socket = s;
		} catch (IOException e) {
			throw new ReaderCommException(e.getMessage(), e);
		}
	}

	@Override
	public void sendBytes(int length, byte[] message, int offset, int timeoutMs) throws ReaderException {
		try {
			out.write(message, offset, length);
			out.flush();
		} catch (IOException e) {
			throw new ReaderCommException(e.getMessage(), e);
		}
	}

	@Override
	public byte[] receiveBytes(int length, byte[] messageSpace, int offset, int timeoutMs) throws ReaderException {
		try {
			socket.setSoTimeout(Math.max(timeoutMs, 1));
			for (int n = 0; n < length;) {
				int r = in.read(messageSpace, offset + n, length - n);
				if (r < 0) {
					throw new ReaderCommException("Connection reset");
				}
				n += r;
			}
			return messageSpace;
		} catch (SocketTimeoutException e) {
			throw new ReaderCommException("Timeout", e);
		} catch (IOException e) {
			throw new ReaderCommException(e.getMessage(), e);
		}
	}

	@Override
	public int getBaudRate() {
		return baudRate;
	}

	@Override
	public void setBaudRate(int rate) {
		baudRate = rate;
	}

	@Override
	public void flush() throws ReaderException {
		try {
			out.flush();
		} catch (IOException e) {
			throw new ReaderCommException(e.getMessage(), e);
		}
	}

	@Override
	public void shutdown() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
		socket = null;
	}

	@Override
	public void clean() {
		try {
			if (in != null) {
				in.skip(in.available());
			}
		} catch (IOException e) {
			// nothing left to discard
		}
	}
}
