/*
 * Stand-in for the Impinj Indy reader module (a device), written from what IndyOEM and IndyUtil
 * send and expect. It talks on the master side of a pseudo-terminal: 8-byte register reads and
 * writes on its register file (0x702-0x707 kept per antenna port, selected by 0x701); a command
 * written to 0xF000 runs as COMMAND_BEGIN, its packets, COMMAND_END (OEM read/write, GPIO read,
 * set GPO, GPIO config, inventory of its tags until cancelled, CW on/off, set frequency,
 * calibration, clear error); the messages 0x40 0x01 (cancel), 0x40 0x03 (abort) and 0xC0 0x06
 * (serial number). It holds its own tags, registers, OEM registers, input lines and statuses.
 */
package com.welmevio.standin;

import com.welmevio.impinj.indy.IndyConstants;
import com.welmevio.util.ByteUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndyModuleStandIn implements Closeable {

	/** A tag the module inventories: antenna port 0-3, EPC, RSSI in tenths of dBm (-900 to -100). */
	public static final class Tag {
		final int port;
		final byte[] epc;
		final int rssi;

		public Tag(int port, String epcHex, int rssi) {
			this.port = port;
			this.epc = new byte[epcHex.length() / 2];
			for (int i = 0; i < epc.length; i++) {
				epc[i] = (byte) Integer.parseInt(epcHex.substring(2 * i, 2 * i + 2), 16);
			}
			this.rssi = rssi;
		}
	}

		private static final int COMMAND_BEGIN = 0x0000, COMMAND_END = 0x0001, INVENTORY = 0x0005;
	private static final int GPIO_READ = 0x3006, OEMCFG_READ = 0x3007;
	
	private final List<Tag> tags;
	private final Map<Integer, Integer> registers = new HashMap<Integer, Integer>();
	/** Registers 0x700-0x707 of each antenna port; only 0x702-0x707 are kept per port. */
	private final int[][] ports = new int[4][8];
	private final Map<Integer, Integer> oemRegisters = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> statuses = new HashMap<Integer, Integer>();
	private final long started = System.currentTimeMillis();

	/** The serial number returned to 0xC0 0x06. */
	public final byte[] serial = new byte[36];
	/** The commands written to 0xF000, in order. */
	public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());
	/** The number of cancel messages received. */
	public volatile int cancels;
	/** The GPIO lines reported by command 12, bit i = line i. */
	public volatile int inputs;
	/** The output lines set by command 13 from register 0x602. */
	public volatile int outputs;

	private volatile int wrongMajor = -1;
	private volatile byte[] garbage;
	private volatile boolean inventory;
	private Thread inventoryThread;
	private Pty pty;
	private OutputStream out;

	public IndyModuleStandIn(List<Tag> tags) {
		this.tags = new ArrayList<Tag>(tags);
		registers.put(IndyConstants.MAC_VER, 0x02010300); // firmware 2.1.3
		registers.put(IndyConstants.MAC_INFO, 0x12000000); // UART interface, R2000 chip
		registers.put(IndyConstants.MAC_BL_VER, 0x01000500); // bootloader 1.0.5
		registers.put(IndyConstants.HST_SET_FREQUENCY_CFG, 0x0003); // frequency configuration
		registers.put(IndyConstants.MAC_RFTC_PAPWRLEV, 250); // forward power
		registers.put(IndyConstants.MAC_RFTC_REVPWRLEV, 40); // reverse power
		for (int p = 0; p < 4; p++) {
			ports[p][2] = p == 0 ? 1 : 0; // enabled
			ports[p][4] = p; // physical port
			ports[p][5] = 2000; // dwell
			ports[p][6] = 300; // power in deci-dBm
			ports[p][7] = 8; // inventory count
		}
		byte[] s = "INDY-STAND-IN-0001".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(s, 0, serial, 0, s.length);
	}

	/**
	 * Serves on a new pseudo-terminal.
	 * 
	 * @param link a symbolic link to make to the pseudo-terminal (e.g. /dev/ttyUSB0), or null
	 * @return the name of the serial port to open
	 */
	public String openPty(String link) throws IOException {
		pty = new Pty();
		if (link != null) {
			pty.link(link);
		}
		out = pty.getOutputStream();
		InputStream in = pty.getInputStream();
		Thread t = new Thread(() -> serve(in), "indy-stand-in");
		t.setDaemon(true);
		t.start();
		return pty.getSlaveName();
	}

	public synchronized int register(int address) {
		if (address >= 0x702 && address <= 0x707) {
			return ports[selectedPort()][address - 0x700];
		}
		Integer v = registers.get(address);
		return v == null ? 0 : v;
	}

	/** Sets a register, e.g. the error register 0x0005. */
	public synchronized void setRegister(int address, int value) {
		if (address >= 0x702 && address <= 0x707) {
			ports[selectedPort()][address - 0x700] = value;
		} else {
			registers.put(address, value);
		}
	}

	public synchronized int portRegister(int port, int address) {
		return ports[port][address - 0x700];
	}

	public synchronized int oemRegister(int address) {
		Integer v = oemRegisters.get(address);
		return v == null ? 0 : v;
	}

	public synchronized void setOemRegister(int address, int value) {
		oemRegisters.put(address, value);
	}

	/** Makes each later run of command end with status (0 = success). */
	public synchronized void setStatus(int command, int status) {
		statuses.put(command, status);
	}

	/** The next read of register 0x0000 reports this firmware major. */
	public void reportMajorOnce(int major) {
		wrongMajor = major;
	}

	/** Sends these bytes just before the next packet. */
	public void sendBeforeNextPacket(byte[] bytes) {
		garbage = bytes;
	}

	private int selectedPort() {
		Integer p = registers.get(IndyConstants.HST_ANT_DESC_SEL);
		return p == null ? 0 : p & 0x03;
	}

	private void serve(InputStream in) {
		byte[] m = new byte[8];
		try {
			while (true) {
				for (int n = 0; n < 8;) {
					int r = in.read(m, n, 8 - n);
					if (r < 0) {
						return;
					}
					n += r;
				}
				handle(m);
			}
		} catch (IOException e) {
			// the pseudo-terminal was closed
		}
	}

	private void handle(byte[] m) throws IOException {
		int address = (m[2] & 0xFF) | (m[3] & 0xFF) << 8;
		if (m[0] == IndyConstants.HOST_REG_REQ_ACCESS_READ) {
			int value;
			synchronized (this) {
				value = register(address);
				if (address == IndyConstants.MAC_VER && wrongMajor >= 0) {
					value = wrongMajor << 24 | value & 0xFFFFFF;
					wrongMajor = -1;
				}
			}
			write(new byte[] { 0, 0, m[2], m[3], (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
		} else if (m[0] == IndyConstants.HOST_REG_REQ_ACCESS_WRITE) {
			int value = ByteUtil.getInt(m, 4, true);
			setRegister(address, value);
			if (address == IndyConstants.HST_CMD) {
				run(value);
			}
		} else if (m[0] == 0x40 && m[1] == 0x01) {
			// cancelRF(true) waits for an END, so a cancel is answered with one even when idle
			cancels++;
			int status = inventory ? status(IndyConstants.CMD_18K6CINV) : 0;
			stopInventory();
			packet(0, COMMAND_END, word(millis()), word(status));
		} else if (m[0] == 0x40 && m[1] == 0x03) {
			stopInventory();
		} else if (m[0] == (byte) 0xC0 && m[1] == 0x06) {
			write(serial);
		}
	}

	private void run(int command) throws IOException {
		commands.add(command);
		packet(0, COMMAND_BEGIN, word(command), word(millis()));
		switch (command) {
		case IndyConstants.CMD_WROEM:
			setOemRegister(register(IndyConstants.HST_OEM_ADDR), register(IndyConstants.HST_OEM_DATA));
			break;
		case IndyConstants.CMD_RDOEM:
			int a = register(IndyConstants.HST_OEM_ADDR);
			packet(0, OEMCFG_READ, word(a), word(oemRegister(a)));
			break;
		case IndyConstants.CMD_RDGPIO:
			packet(0, GPIO_READ, word(inputs & 0x0F));
			break;
		case IndyConstants.CMD_WRGPIO:
			outputs = register(IndyConstants.HST_GPIO_OUTVAL) & 0x0F;
			break;
		case IndyConstants.CMD_CLRERR:
			setRegister(IndyConstants.MAC_ERROR, 0);
			break;
		case IndyConstants.CMD_18K6CINV: // runs until cancelled, which sends the END
			stopInventory();
			startInventory();
			return;
		// These commands only get a BEGIN and an END with the set status here, while a real module
		// would also change its radio or GPIO setup.
		default: // CMD_CFGGPIO, CMD_CWON, CMD_CWOFF, CMD_CALIBRATE_GG, CMD_SET_FREQUENCY
		}
		packet(0, COMMAND_END, word(millis()), word(status(command)));
	}

	private synchronized int status(int command) {
		Integer s = statuses.get(command);
		return s == null ? 0 : s;
	}

	private void startInventory() {
		inventory = true;
		inventoryThread = new Thread(() -> {
			try {
				while (inventory) {
					for (Tag t : tags) {
						if (inventory) {
							sendInventory(t);
						}
					}
					Thread.sleep(20);
				}
			} catch (IOException | InterruptedException e) {
				// closed
			}
		}, "indy-stand-in-inventory");
		inventoryThread.setDaemon(true);
		inventoryThread.start();
	}

	private void stopInventory() {
		inventory = false;
		Thread t = inventoryThread;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		inventoryThread = null;
	}

	/**
	 * An 18K6C inventory packet: time at 8, RSSI at 16-17, antenna in bits 6-7 of 19, PC at 20,
	 * EPC from 22, CRC, then pad bytes (counted in bits 6-7 of the flags) to a whole word.
	 */
	private void sendInventory(Tag t) throws IOException {
		int length = 24 + t.epc.length;
		int pad = (4 - length % 4) % 4;
		byte[] body = new byte[length + pad - 8];
		System.arraycopy(word(millis()), 0, body, 0, 4);
		body[4] = 0x44; // narrow-band RSSI
		body[5] = 0x44; // wide-band RSSI
		body[8] = (byte) t.rssi;
		body[9] = (byte) (t.rssi >> 8);
		body[11] = (byte) (t.port << 6);
		body[12] = (byte) (t.epc.length / 2 << 3); // PC: EPC length in words
		System.arraycopy(t.epc, 0, body, 14, t.epc.length);
		packet(pad << 6, INVENTORY, body);
	}

	/** Header: version 1, flags, type, length in 32-bit words after the header, two zero bytes. */
	private void packet(int flags, int type, byte[]... fields) throws IOException {
		int n = 0;
		for (byte[] f : fields) {
			n += f.length;
		}
		byte[] p = new byte[8 + n];
		p[0] = 1;
		p[1] = (byte) flags;
		p[2] = (byte) type;
		p[3] = (byte) (type >> 8);
		p[4] = (byte) (n / 4);
		p[5] = (byte) (n / 4 >> 8);
		n = 8;
		for (byte[] f : fields) {
			System.arraycopy(f, 0, p, n, f.length);
			n += f.length;
		}
		synchronized (out) {
			byte[] g = garbage;
			if (g != null) {
				garbage = null;
				write(g);
			}
			write(p);
		}
	}

	private void write(byte[] b) throws IOException {
		synchronized (out) {
			out.write(b, 0, b.length);
		}
	}

	private int millis() {
		return (int) (System.currentTimeMillis() - started);
	}

	private static byte[] word(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	@Override
	public void close() throws IOException {
		inventory = false;
		if (pty != null) {
			pty.close();
		}
	}

	/**
	 * start [link [port:EPC:rssi ...]]: serves on a pseudo-terminal linked from link (default
	 * /dev/ttyUSB0, "-" for none) until killed.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !"start".equals(args[0])) {
			System.err.println("usage: IndyModuleStandIn start [link|- [port:EPC:rssi ...]]");
			System.exit(2);
		}
		String link = args.length > 1 ? args[1] : "/dev/ttyUSB0";
		List<Tag> tags = new ArrayList<Tag>();
		for (int i = 2; i < args.length; i++) {
			String[] p = args[i].split(":");
			tags.add(new Tag(Integer.parseInt(p[0]), p[1], p.length > 2 ? Integer.parseInt(p[2]) : -550));
		}
		IndyModuleStandIn module = new IndyModuleStandIn(tags);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				module.close();
			} catch (IOException e) {
				// exiting
			}
		}));
		String port = module.openPty("-".equals(link) ? null : link);
		System.out.println("Indy module stand-in on " + port + ("-".equals(link) ? "" : " (" + link + ")"));
		Thread.currentThread().join();
	}
}
