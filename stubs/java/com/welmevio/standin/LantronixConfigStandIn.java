/*
 * Stand-in for the configuration port of a Lantronix Ethernet-to-serial module (a device). It
 * takes the dialogue of LantronixUtil on a loopback port: "PASSWORD pw" when it has a password,
 * "SET channel setting", "SAVE"; it keeps the settings, and can refuse them.
 */
package com.welmevio.standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LantronixConfigStandIn implements Closeable {

	/** The saved settings, e.g. "LINE1 FLUSH" -> "ON". */
	public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	public volatile boolean refuse;

	private final String password;
	private final Runnable onFlush;
	private final ServerSocket server;

	/**
	 * @param password null for none
	 * @param onFlush run when a saved setting turns the serial buffer flush on
	 */
	public LantronixConfigStandIn(String password, Runnable onFlush) throws IOException {
		this.password = password;
		this.onFlush = onFlush;
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					dialogue(new BufferedReader(new InputStreamReader(s.getInputStream())), new PrintWriter(s.getOutputStream(), true));
				} catch (IOException e) {
					// closed, or the client left
				}
			}
		}, "lantronix stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void dialogue(BufferedReader in, PrintWriter out) throws IOException {
		boolean loggedIn = password == null;
		Map<String, String> pending = new ConcurrentHashMap<String, String>();
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" ");
			if (w[0].equals("PASSWORD")) {
				loggedIn |= w.length == 2 && w[1].equals(password);
				out.println(loggedIn ? "OK" : "ERROR password");
			} else if (w[0].equals("SET") && w.length == 4 && loggedIn && !refuse) {
				pending.put(w[1] + " " + w[2], w[3]);
				out.println("OK");
			} else if (w[0].equals("SAVE") && loggedIn) {
				settings.putAll(pending);
				out.println("OK rebooting");
				if ("ON".equals(pending.get("LINE1 FLUSH")) || "ON".equals(pending.get("CHANNEL1 FLUSH"))) {
					onFlush.run();
				}
				// After SAVE it drops the connection but accepts new ones at once, whereas a
				// device that reboots stays unreachable for a while.
				return;
			} else {
				out.println("ERROR " + line);
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
