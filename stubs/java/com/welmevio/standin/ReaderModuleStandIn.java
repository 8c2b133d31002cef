/*
 * Stand-in for the reader module and its board (a device). It answers the framed protocol of the
 * com.thingmagic stand-in (module commands 0x10 version, 0x20 read, 0x2F stop continuous reading,
 * 0x30-0x33 module GPIO, 0x9A reader configuration) and the board opcodes 0xE0-0xF4 that
 * ADRD_M4_100_Ethernet sends, on a loopback TCP port (Ethernet readers) or on a pseudo-terminal
 * (serial readers). It holds its own tags per antenna, sensor values and pins.
 */
package com.welmevio.standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ReaderModuleStandIn implements Closeable {

	/** A tag the module sees on one antenna. */
	public static final class Tag {
		final int antenna;
		final byte[] epc;
		final int rssi;
		final int readCount;

		public Tag(int antenna, String epcHex, int rssi, int readCount) {
			this.antenna = antenna;
			this.epc = new byte[epcHex.length() / 2];
			for (int i = 0; i < epc.length; i++) {
				epc[i] = (byte) Integer.parseInt(epcHex.substring(2 * i, 2 * i + 2), 16);
			}
			this.rssi = rssi;
			this.readCount = readCount;
		}
	}

	/** A pin of the module or of the board. */
	public static final class Pin {
		public volatile boolean output;
		public volatile boolean high;

		Pin(boolean output, boolean high) {
			this.output = output;
			this.high = high;
		}
	}

	private static final int STATUS_UNKNOWN_OPCODE = 0x0101;
	private static final int[] NO_REPLY = { 0xE5, 0xE6, 0xE7, 0xEC, 0xED, 0xEF, 0xF3, 0xF4 };

	private final List<Tag> tags = new ArrayList<Tag>();
	/** Raw 12-bit values of the board's sensors 1 to 4. */
	public final int[] sensors = { 0, 2048, 1024, 3000, 2500 };
	public final byte[] info = { 1, 2, 0, 4, 5 };
	/** The board's pins 1-8 (1-4 outputs) and the module's own pins 1-4 (1-2 outputs). */
	public final Map<Integer, Pin> boardPins = new TreeMap<Integer, Pin>();
	public final Map<Integer, Pin> modulePins = new TreeMap<Integer, Pin>();
	private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

	private volatile boolean sendCrc = true;
	private volatile boolean filtering;
	private volatile boolean autonomous;
	private volatile boolean streaming;
	private volatile boolean staleReplies;
	private byte[] staleReply;

	private ServerSocket server;
	private final List<Closeable> links = Collections.synchronizedList(new ArrayList<Closeable>());

	public ReaderModuleStandIn(List<Tag> tags) {
		this.tags.addAll(tags);
		for (int i = 1; i <= 8; i++) {
			boardPins.put(i, new Pin(i <= 4, false));
		}
		for (int i = 1; i <= 4; i++) {
			modulePins.put(i, new Pin(i <= 2, false));
		}
	}

	/**
	 * Serves on the given loopback port (0 for a free one), one thread per connection.
	 * 
	 * @return the port
	 */
	public int listenTcp(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = server.accept();
					links.add(s);
					start(() -> serve(s.getInputStream(), s.getOutputStream()));
				}
			} catch (IOException e) {
				// closed
			}
		}, "module stand-in tcp");
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	/**
	 * Serves on a new pseudo-terminal.
	 * 
	 * @param link a symbolic link to make to the pseudo-terminal, or null
	 * @return the name of the serial port to open
	 */
	public String openPty(String link) throws IOException {
		Pty pty = new Pty();
		links.add(pty);
		if (link != null) {
			pty.link(link);
		}
		start(() -> serve(pty.getInputStream(), pty.getOutputStream()));
		return pty.getSlaveName();
	}

	private interface Link {
		void run() throws IOException;
	}

	private static void start(Link l) {
		Thread t = new Thread(() -> {
			try {
				l.run();
			} catch (IOException e) {
				// link closed
			}
		}, "module stand-in link");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Leaves the module reading on its own, as a previous session may have: it answers nothing
	 * but the stop frame (0x2F) and, when streaming, sends tag frames every 50 ms.
	 */
	public void leaveReading(boolean streaming) {
		this.streaming = streaming;
		autonomous = true;
	}

	/**
	 * Every command is answered with an old stop-reading reply, as when the Ethernet module was
	 * reset and replays what its serial buffer holds; {@link #flushSerialBuffer()} ends it.
	 */
	public void setStaleReplies(boolean stale) {
		staleReply = frame(0x2F, 0, new byte[0]);
		staleReplies = stale;
	}

	public void flushSerialBuffer() {
		setStaleReplies(false);
	}

	public boolean isFiltering() {
		return filtering;
	}

	public boolean isAutonomous() {
		return autonomous;
	}

	/**
	 * The frames received so far, each as its opcode followed by its data.
	 */
	public List<byte[]> received() {
		synchronized (received) {
			return new ArrayList<byte[]>(received);
		}
	}

	public byte[] lastReceived(int opcode) {
		List<byte[]> all = received();
		for (int i = all.size() - 1; i >= 0; i--) {
			if ((all.get(i)[0] & 0xFF) == opcode) {
				return all.get(i);
			}
		}
		return null;
	}

	private void serve(InputStream in, OutputStream out) throws IOException {
		Thread stream = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(50);
					if (autonomous && streaming) {
						write(out, frame(0x20, 0, tagRecords(new byte[0])));
					}
				}
			} catch (InterruptedException | IOException e) {
				// link closed
			}
		}, "module stand-in stream");
		stream.setDaemon(true);
		stream.start();
		try {
			byte[] f;
			while ((f = readFrame(in)) != null) {
				received.add(f);
				int opcode = f[0] & 0xFF;
				if (autonomous && opcode != 0x2F) {
					continue;
				}
				byte[] reply = handle(opcode, f);
				if (reply != null) {
					write(out, reply);
				}
			}
		} finally {
			stream.interrupt();
		}
	}

	private synchronized void write(OutputStream out, byte[] frame) throws IOException {
		out.write(staleReplies ? staleReply : frame);
		out.flush();
	}

	/**
	 * Reads the next frame with a good CRC, skipping sync bytes (0xFF) and damaged frames.
	 * 
	 * @return opcode and data, or null at the end of the stream
	 */
	private static byte[] readFrame(InputStream in) throws IOException {
		while (true) {
			int b;
			do {
				b = in.read();
			} while (b >= 0 && b != 0xFF);
			while (b == 0xFF) {
				b = in.read();
			}
			if (b < 0) {
				return null;
			}
			byte[] f = new byte[b + 4];
			f[0] = (byte) b;
			for (int n = 1; n < f.length;) {
				int r = in.read(f, n, f.length - n);
				if (r < 0) {
					return null;
				}
				n += r;
			}
			int crc = ((f[f.length - 2] & 0xFF) << 8) | (f[f.length - 1] & 0xFF);
			if (crc(f, 0, f.length - 2) == crc) {
				byte[] body = new byte[b + 1];
				System.arraycopy(f, 1, body, 0, body.length);
				return body;
			}
		}
	}

	/**
	 * FF len opcode status(2) data CRC(2), the CRC left out when the reader turned it off.
	 */
	private byte[] frame(int opcode, int status, byte[] data) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0xFF);
		f.write(data.length);
		f.write(opcode);
		f.write(status >> 8);
		f.write(status);
		f.write(data, 0, data.length);
		if (sendCrc) {
			byte[] b = f.toByteArray();
			int crc = crc(b, 1, b.length);
			f.write(crc >> 8);
			f.write(crc);
		}
		return f.toByteArray();
	}

	/** CCITT polynomial 0x1021 from 0xFFFF over b[from..to). */
	private static int crc(byte[] b, int from, int to) {
		int crc = 0xFFFF;
		for (int i = from; i < to; i++) {
			for (int bit = 7; bit >= 0; bit--) {
				int carry = crc & 0x8000;
				crc = ((crc << 1) | ((b[i] >> bit) & 1)) & 0xFFFF;
				crc ^= carry != 0 ? 0x1021 : 0;
			}
		}
		return crc;
	}

	private byte[] handle(int opcode, byte[] f) {
		for (int o : NO_REPLY) {
			if (o == opcode) {
				if (opcode == 0xE5) {
					setPin(boardPins, f[1], f[2]);
				} else if (opcode == 0xEF) {
					setPins(boardPins, f);
				}
				return null;
			}
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int status = 0;
		switch (opcode) {
		case 0x10:
			data.writeBytes(new byte[] { 0x18, 0, 0, 0 });
			data.writeBytes("M6e".getBytes());
			break;
		case 0x20:
			sleep(((f[1] & 0xFF) << 8) | (f[2] & 0xFF));
			byte[] antennas = new byte[f[4]];
			System.arraycopy(f, 5, antennas, 0, antennas.length);
			data.writeBytes(tagRecords(antennas));
			break;
		case 0x2F:
			autonomous = false;
			break;
		case 0x30:
			data.writeBytes(pinRecords(modulePins));
			break;
		case 0x31:
			setPins(modulePins, f);
			break;
		case 0x32:
			data.write(pin(modulePins, f[1]).output ? 1 : 0);
			break;
		case 0x33:
			pin(modulePins, f[1]).output = f[2] == 1;
			break;
		case 0x9A:
			byte[] reply = frame(opcode, 0, new byte[0]);
			if (f[2] == 0x1A) {
				sendCrc = f[3] == 1;
			} else if (f[2] == 0x0C) {
				filtering = f[3] == 1;
			}
			return reply;
		case 0xE0:
			data.write(sensors[f[1]] >> 8);
			data.write(sensors[f[1]]);
			break;
		case 0xE4:
			data.writeBytes(info);
			break;
		case 0xE8:
			if (f.length == 2) {
				data.write(f[1]);
				data.write(pin(boardPins, f[1]).output ? 1 : 0);
			} else {
				setPin(boardPins, f[1], f[2]);
			}
			break;
		case 0xE9:
			data.write(boardPins.size());
			data.writeBytes(pinRecords(boardPins));
			break;
		case 0xEE:
			setPins(boardPins, f);
			break;
		case 0xE1: case 0xE2: case 0xE3: case 0xEA: case 0xEB: case 0xF1: case 0xF2:
			break;
		default:
			status = STATUS_UNKNOWN_OPCODE;
		}
		return frame(opcode, status, data.toByteArray());
	}

	/**
	 * count, then per tag: read count, rssi, PC(2), EPC length, EPC, CRC(2); all antennas when
	 * none is given. As many tags as fit in one frame.
	 */
	private byte[] tagRecords(byte[] antennas) {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		int count = 0;
		for (Tag t : tags) {
			boolean wanted = antennas.length == 0;
			for (byte a : antennas) {
				wanted |= a == t.antenna;
			}
			if (wanted && records.size() + t.epc.length + 8 < 250) {
				records.write(t.readCount);
				records.write(t.rssi);
				records.write(t.epc.length << 2);
				records.write(0);
				records.write(t.epc.length);
				records.writeBytes(t.epc);
				// This CRC covers the EPC alone and is not complemented, unlike the CRC-16 a real
				// Gen2 tag stores, which covers PC and EPC and is inverted at the end.
				int crc = crc(t.epc, 0, t.epc.length);
				records.write(crc >> 8);
				records.write(crc);
				count++;
			}
		}
		byte[] r = records.toByteArray();
		byte[] data = new byte[r.length + 1];
		data[0] = (byte) count;
		System.arraycopy(r, 0, data, 1, r.length);
		return data;
	}

	/** (id, output, high) for each pin. */
	private static byte[] pinRecords(Map<Integer, Pin> pins) {
		ByteArrayOutputStream records = new ByteArrayOutputStream();
		for (Map.Entry<Integer, Pin> p : pins.entrySet()) {
			records.writeBytes(new byte[] { (byte) (int) p.getKey(), (byte) (p.getValue().output ? 1 : 0), (byte) (p.getValue().high ? 1 : 0) });
		}
		return records.toByteArray();
	}

	private static Pin pin(Map<Integer, Pin> pins, byte id) {
		Pin p = pins.get((int) id);
		return p == null ? new Pin(false, false) : p;
	}

	private static void setPin(Map<Integer, Pin> pins, byte id, byte state) {
		if (state != 2) {
			pin(pins, id).high = state == 1;
		}
	}

	/** (id, state) pairs after the opcode; state 2 leaves the pin as it is. */
	private static void setPins(Map<Integer, Pin> pins, byte[] f) {
		for (int i = 1; i + 1 < f.length; i += 2) {
			setPin(pins, f[i], f[i + 1]);
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void close() throws IOException {
		if (server != null) {
			server.close();
		}
		synchronized (links) {
			for (Closeable c : links) {
				c.close();
			}
		}
	}

	/**
	 * Runs the stand-in until killed: "tcp PORT" or "pty LINK|-", then its tags as
	 * ANTENNA:EPC[:RSSI[:COUNT]].
	 */
	public static void main(String[] args) throws Exception {
		List<Tag> tags = new ArrayList<Tag>();
		for (int i = 2; i < args.length; i++) {
			String[] p = args[i].split(":");
			tags.add(new Tag(Integer.parseInt(p[0]), p[1], p.length > 2 ? Integer.parseInt(p[2]) : -50, p.length > 3 ? Integer.parseInt(p[3]) : 1));
		}
		ReaderModuleStandIn module = new ReaderModuleStandIn(tags);
		if ("tcp".equals(args[0])) {
			System.out.println("module stand-in on 127.0.0.1:" + module.listenTcp(Integer.parseInt(args[1])));
		} else {
			System.out.println("module stand-in on " + module.openPty("-".equals(args[1]) ? null : args[1]));
		}
		Thread.currentThread().join();
	}
}
