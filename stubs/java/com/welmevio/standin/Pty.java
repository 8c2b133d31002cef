/*
 * Stand-in support: a pseudo-terminal pair, made with libc through JNA, for the device stand-ins.
 * The device stand-in talks on the master side; the driver opens the slave by its name as it
 * would open a real serial port, and RXTX finds it through gnu.io.rxtx.SerialPorts.
 */
package com.welmevio.standin;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Unlike a real serial line, the pseudo-terminal moves bytes at no line speed, so the baud rate
 * and framing the driver sets have no effect and timing that depends on them is not reproduced.
 */
public class Pty implements Closeable {

	interface LibC extends Library {
		LibC INSTANCE = Native.load("c", LibC.class);

		int posix_openpt(int flags);

		int grantpt(int fd);

		int unlockpt(int fd);

		String ptsname(int fd);

		int open(String path, int flags);

		int close(int fd);

		/** fds holds struct pollfd {int fd; short events; short revents} as two ints. */
		int poll(int[] fds, int nfds, int timeout);

		NativeLong read(int fd, byte[] buf, NativeLong count);

		NativeLong write(int fd, byte[] buf, NativeLong count);
	}

	private static final int O_RDWR = 2;
	private static final int O_NOCTTY = 0400;
	private static final int POLLIN = 1;

	private final int master;
	private final int slave;
	private final String slaveName;
	private Path link;
	private volatile boolean closed;

	public Pty() throws IOException {
		LibC c = LibC.INSTANCE;
		master = c.posix_openpt(O_RDWR | O_NOCTTY);
		if (master < 0 || c.grantpt(master) != 0 || c.unlockpt(master) != 0) {
			throw new IOException("cannot open a pseudo-terminal");
		}
		slaveName = c.ptsname(master);
		// held open so that the master never sees a hang-up while the driver reopens the port
		slave = c.open(slaveName, O_RDWR | O_NOCTTY);
		try {
			if (new ProcessBuilder("stty", "-F", slaveName, "raw", "-echo").inheritIO().start().waitFor() != 0) {
				throw new IOException("stty failed on " + slaveName);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		// RXTX opens only the ports it finds: it reads this list at each lookup. A name listed twice
		// makes its port list circular, and pseudo-terminal names are reused.
		String ports = System.getProperty("gnu.io.rxtx.SerialPorts", "");
		if (!Arrays.asList(ports.split(":")).contains(slaveName)) {
			System.setProperty("gnu.io.rxtx.SerialPorts", ports.isEmpty() ? slaveName : ports + ":" + slaveName);
		}
	}

	public String getSlaveName() {
		return slaveName;
	}

	/**
	 * Makes path a symbolic link to the slave, e.g. /dev/ttyUSB0; close removes it.
	 */
	public void link(String path) throws IOException {
		link = Paths.get(path);
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(slaveName));
	}

	/**
	 * The bytes the driver writes; read blocks until some arrive, -1 once closed.
	 */
	public InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				byte[] buf = new byte[len];
				while (!closed) {
					if (LibC.INSTANCE.poll(new int[] { master, POLLIN }, 1, 100) > 0) {
						int n = LibC.INSTANCE.read(master, buf, new NativeLong(len)).intValue();
						if (n > 0) {
							System.arraycopy(buf, 0, b, off, n);
							return n;
						}
					}
				}
				return -1;
			}
		};
	}

	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				byte[] buf = new byte[len];
				System.arraycopy(b, off, buf, 0, len);
				for (int done = 0; done < len;) {
					byte[] rest = new byte[len - done];
					System.arraycopy(buf, done, rest, 0, rest.length);
					int n = LibC.INSTANCE.write(master, rest, new NativeLong(rest.length)).intValue();
					if (n < 0 || closed) {
						throw new IOException("pseudo-terminal closed");
					}
					done += n;
				}
			}
		};
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			closed = true;
			LibC.INSTANCE.close(slave);
			LibC.INSTANCE.close(master);
			if (link != null) {
				Files.deleteIfExists(link);
			}
		}
	}
}
