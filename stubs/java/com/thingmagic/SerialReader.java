/*
 * Stand-in for the forked vendor reader API (com.thingmagic) that this library is built on.
 * Written from the calls this library makes; it holds only the members that it uses.
 */
package com.thingmagic;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A reader module behind a {@link SerialTransport}. Requests go out as FF len opcode data CRC(2)
 * and replies come back as FF len opcode status(2) data CRC(2), where len counts the data bytes
 * and the CRC (CCITT polynomial 0x1021, seed 0xFFFF) covers len to the end of the data. The
 * module commands used here: 0x10 version, 0x20 read, 0x2F stop continuous reading, 0x30 GPI
 * get, 0x31 GPO set, 0x32 GPIO direction get, 0x33 GPIO direction set, 0x9A reader configuration.
 */
public abstract class SerialReader extends Reader {

	static final int OPCODE_VERSION = 0x10;
	static final int OPCODE_READ = 0x20;
	static final int OPCODE_STOP_CONTINUOUS_READING = 0x2F;
	static final int OPCODE_GPI_GET = 0x30;
	static final int OPCODE_GPO_SET = 0x31;
	static final int OPCODE_GPIO_DIRECTION_GET = 0x32;
	static final int OPCODE_GPIO_DIRECTION_SET = 0x33;
	static final int OPCODE_READER_CONFIGURATION = 0x9A;

	protected SerialTransport st;
	protected String model;
	protected VersionInfo versionInfo;
	protected PowerMode powerMode = PowerMode.INVALID;
	protected boolean supportsPreamble;
	protected int baudRate;
	/** Added to each command's own timeout when waiting for its reply. */
	protected int transportTimeout = 1000;
	protected boolean hasSerialListeners;
	protected final List<TransportListener> serialListeners = new ArrayList<TransportListener>();
	/** Whether the module ends its replies with a CRC. */
	protected boolean isCRCEnabled = true;

	protected SerialReader(String uri, SerialTransport st) throws ReaderException {
		this.st = st;
		addParam("/reader/probeBaudRates", int[].class, new int[0], true, null);
	}

	public SerialTransport getSerialTransport() {
		return st;
	}

	public void addTransportListener(TransportListener l) {
		serialListeners.add(l);
		hasSerialListeners = true;
	}

	/**
	 * Opens the transport and asks the module its version, at the transport's current rate, then
	 * at each rate of /reader/probeBaudRates.
	 */
	@Override
	public void connect() throws ReaderException {
		st.open();
		Set<Integer> rates = new LinkedHashSet<Integer>();
		rates.add(st.getBaudRate());
		for (int rate : (int[]) paramGet("/reader/probeBaudRates")) {
			rates.add(rate);
		}
		ReaderCommException last = null;
		for (int rate : rates) {
			try {
				if (rate != st.getBaudRate()) {
					st.setBaudRate(rate);
				}
				st.clean();
				cmdGetVersion();
				baudRate = rate;
				connected = true;
				return;
			} catch (ReaderCommException e) {
				last = e;
			}
		}
		throw new ReaderCommException("No response from reader at any baud rate", last);
	}

	private void cmdGetVersion() throws ReaderException {
		Message m = new Message();
		m.setu8(OPCODE_VERSION);
		send(m);
		VersionInfo vi = new VersionInfo();
		vi.hardware = new VersionNumber(m.getu8(), m.getu8(), m.getu8(), m.getu8());
		byte[] name = new byte[m.writeIndex - m.readIndex];
		m.getbytes(name, name.length);
		versionInfo = vi;
		model = new String(name);
	}

	/**
	 * Without a connection the reader was only prepared to stop a module left reading on its own,
	 * so the stop command goes out; frames the module sent before its reply are dropped.
	 */
	@Override
	public boolean stopReading() {
		boolean stopped = super.stopReading();
		if (!connected && st != null) {
			try {
				Message m = new Message();
				m.setu8(OPCODE_STOP_CONTINUOUS_READING);
				m.setu8(0x00);
				m.setu8(0x00);
				m.setu8(0x02);
				sendMessage(0, m);
				do {
					receiveFrame(0, m);
				} while ((m.data[2] & 0xFF) != OPCODE_STOP_CONTINUOUS_READING);
			} catch (ReaderException | RuntimeException e) {
				return false;
			}
		}
		return stopped;
	}

	protected void checkConnection() throws ReaderException {
		if (!connected) {
			throw new ReaderException("Reader is not connected");
		}
	}

	/**
	 * Sends m and reads the reply into it: readIndex at the first data byte, writeIndex at its end.
	 */
	protected Message send(Message m) throws ReaderException {
		return sendTimeout(0, m);
	}

	protected Message sendTimeout(int timeout, Message m) throws ReaderException {
		sendMessage(timeout, m);
		receiveMessage(timeout, m);
		return m;
	}

	protected void sendMessage(int timeout, Message m) throws ReaderException {
		m.data[0] = (byte) 0xFF;
		m.data[1] = (byte) (m.writeIndex - 3);
		m.setu16(crc(m.data, 1, m.writeIndex - 1));
		if (hasSerialListeners) {
			notifyTransportListeners(true, m.data, m.writeIndex, timeout + transportTimeout);
		}
		st.sendBytes(m.writeIndex, m.data, 0, timeout + transportTimeout);
	}

	/**
	 * Reads the reply to the command in m.
	 * 
	 * @throws ReaderCommException when the reply is to another command
	 * @throws ReaderCodeException when the module reports a failure
	 */
	protected void receiveMessage(int timeout, Message m) throws ReaderException {
		int opcode = m.data[2] & 0xFF;
		receiveFrame(timeout, m);
		int replied = m.data[2] & 0xFF;
		if (replied != opcode) {
			throw new ReaderCommException(String.format(
					"Reply opcode 0x%02X did not match command opcode 0x%02X", replied, opcode));
		}
		int status = ((m.data[3] & 0xFF) << 8) | (m.data[4] & 0xFF);
		if (status != 0) {
			throw new ReaderCodeException(status);
		}
	}

	private void receiveFrame(int timeout, Message m) throws ReaderException {
		byte[] d = m.data;
		st.receiveBytes(5, d, 0, timeout + transportTimeout);
		if (d[0] != (byte) 0xFF) {
			throw new ReaderCommException(String.format("Invalid frame header 0x%02X", d[0] & 0xFF));
		}
		int length = d[1] & 0xFF;
		st.receiveBytes(length + (isCRCEnabled ? 2 : 0), d, 5, timeout + transportTimeout);
		if (isCRCEnabled && crc(d, 1, length + 4) != (((d[5 + length] & 0xFF) << 8) | (d[6 + length] & 0xFF))) {
			throw new ReaderCommException("CRC error");
		}
		if (hasSerialListeners) {
			notifyTransportListeners(false, d, length + 5 + (isCRCEnabled ? 2 : 0), timeout + transportTimeout);
		}
		m.readIndex = 5;
		m.writeIndex = 5 + length;
	}

	private void notifyTransportListeners(boolean tx, byte[] data, int length, int timeout) {
		byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		for (TransportListener l : serialListeners) {
			l.message(tx, copy, timeout);
		}
	}

	static int crc(byte[] data, int offset, int length) {
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++) {
			for (int bit = 7; bit >= 0; bit--) {
				boolean carry = (crc & 0x8000) != 0;
				crc = ((crc << 1) | ((data[i] >> bit) & 1)) & 0xFFFF;
				if (carry) {
					crc ^= 0x1021;
				}
			}
		}
		return crc;
	}

	protected void cmdSetReaderConfiguration(Configuration key, Object value) throws ReaderException {
		Message m = new Message();
		m.setu8(OPCODE_READER_CONFIGURATION);
		m.setu8(0x01);
		m.setu8(key.code);
		m.setu8(Boolean.TRUE.equals(value) ? 1 : 0);
		send(m);
		if (key == Configuration.SEND_CRC) {
			isCRCEnabled = Boolean.TRUE.equals(value);
		}
	}

	/**
	 * Reads the tags that the antennas of /reader/read/plan see for timeoutMs; a MultiReadPlan is
	 * read plan by plan. On the continuous reading thread the module keeps reading, timeoutMs at a
	 * time, and the tags of each read go to the read listeners, until reading is turned off.
	 */
	@Override
	public TagReadData[] read(long timeoutMs) throws ReaderException {
		boolean continuous = continuousReading && Thread.currentThread() == readerThread;
		List<TagReadData> tags = new ArrayList<TagReadData>();
		do {
			tags.clear();
			timeStart = System.currentTimeMillis();
			read((ReadPlan) paramGet("/reader/read/plan"), (int) timeoutMs, tags);
			timeEnd = System.currentTimeMillis();
			if (continuous) {
				tagReadQueue.addAll(tags);
			}
		} while (continuous && isReadOn());
		return tags.toArray(new TagReadData[0]);
	}

	private boolean isReadOn() {
		synchronized (continuousReader) {
			return continuousReader.enabled;
		}
	}

	private void read(ReadPlan plan, int timeout, List<TagReadData> tags) throws ReaderException {
		if (plan instanceof MultiReadPlan) {
			for (ReadPlan p : ((MultiReadPlan) plan).plans) {
				read(p, timeout, tags);
			}
			return;
		}
		int[] antennas = ((SimpleReadPlan) plan).antennas;
		Message m = new Message();
		m.setu8(OPCODE_READ);
		m.setu16(timeout);
		m.setu8(((Gen2.Target) paramGet("/reader/gen2/target")).ordinal());
		m.setu8(antennas.length);
		for (int a : antennas) {
			m.setu8(a);
		}
		sendTimeout(timeout, m);
		for (int count = m.getu8(); count > 0; count--) {
			int readCount = m.getu8();
			int rssi = (byte) m.getu8();
			byte[] pc = new byte[2];
			m.getbytes(pc, 2);
			byte[] epc = new byte[m.getu8()];
			m.getbytes(epc, epc.length);
			byte[] crc = new byte[2];
			m.getbytes(crc, 2);
			TagReadData t = getTagReadData();
			t.setValues(getTagData(epc, crc, pc), readCount, rssi);
			tags.add(t);
		}
	}

	protected TagData getTagData(byte[] epc, byte[] crc, byte[] pc) {
		Gen2.TagData td = new Gen2.TagData();
		td.setValues(pc, epc, crc);
		return td;
	}

	protected TagReadData getTagReadData() {
		return new TagReadData();
	}

	/**
	 * The module's own pins, with their directions.
	 */
	public Reader.GpioPin[] gpiGet() throws ReaderException {
		checkConnection();
		Message m = new Message();
		m.setu8(OPCODE_GPI_GET);
		send(m);
		List<Reader.GpioPin> pins = new ArrayList<Reader.GpioPin>();
		while (m.readIndex < m.writeIndex) {
			int id = m.getu8();
			boolean output = m.getu8() == 1;
			pins.add(new Reader.GpioPin(id, m.getu8() == 1, output));
		}
		return pins.toArray(new Reader.GpioPin[0]);
	}

	public void gpoSet(Reader.GpioPin[] state) throws ReaderException {
		checkConnection();
		Message m = new Message();
		m.setu8(OPCODE_GPO_SET);
		for (Reader.GpioPin p : state) {
			m.setu8(p.id);
			m.setu8(p.high ? 1 : 0);
		}
		send(m);
	}

	/**
	 * @return true for an output
	 */
	public boolean cmdGetGPIODirection(int pin) throws ReaderException {
		checkConnection();
		Message m = new Message();
		m.setu8(OPCODE_GPIO_DIRECTION_GET);
		m.setu8(pin);
		send(m);
		return m.getu8() == 1;
	}

	public void cmdSetGPIODirection(int pin, boolean out) throws ReaderException {
		checkConnection();
		Message m = new Message();
		m.setu8(OPCODE_GPIO_DIRECTION_SET);
		m.setu8(pin);
		m.setu8(out ? 1 : 0);
		send(m);
	}

	/**
	 * A frame being built (from writeIndex 2, after the header and length) or a reply being read
	 * (at readIndex). Multi-byte values are big-endian.
	 */
	public static class Message {
		public byte[] data = new byte[264];
		public int writeIndex = 2;
		public int readIndex;

		public void setu8(int v) {
			data[writeIndex++] = (byte) v;
		}

		public void setu16(int v) {
			setu8(v >> 8);
			setu8(v);
		}

		public void setu32(int v) {
			setu16(v >> 16);
			setu16(v);
		}

		public int getu8() {
			return data[readIndex++] & 0xFF;
		}

		public int getu16() {
			return (getu8() << 8) | getu8();
		}

		public void getbytes(byte[] dst, int length) {
			System.arraycopy(data, readIndex, dst, 0, length);
			readIndex += length;
		}

		public Message copy() {
			Message m = new Message();
			m.data = data.clone();
			m.writeIndex = writeIndex;
			m.readIndex = readIndex;
			return m;
		}
	}

	public enum PowerMode { INVALID, SLEEP }

	/**
	 * Reader configuration keys with their codes.
	 */
	public enum Configuration {
		SEND_CRC(0x1A);

		final int code;

		Configuration(int code) {
			this.code = code;
		}
	}

	public static class VersionInfo {
		public VersionNumber hardware;
	}

	public static class VersionNumber {
		final int part1, part2, part3, part4;

		public VersionNumber(int part1, int part2, int part3, int part4) {
			this.part1 = part1;
			this.part2 = part2;
			this.part3 = part3;
			this.part4 = part4;
		}
	}
}
