package com.welmevio.lantronix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.ObjectHelper;

/**
 * Configuration of the Lantronix Ethernet-to-serial modules through their configuration port
 * (setting "com.welmevio.lantronix.config.Port", 9999 by default). The dialogue is one line per
 * command, each answered by a line starting with "OK" when accepted: "PASSWORD pw" when a password
 * is set, "SET channel setting" for the model's serial channel, then "SAVE", after which the
 * module reboots.
 */
public class LantronixUtil {

	/**
	 * Model strings must match these names exactly, because Devices.valueOf throws
	 * IllegalArgumentException for any other text.
	 */
	public enum Devices { XPORT, MATCHPORT_AR }

	/**
	 * In milliseconds, used both for the connect and for each reply line.
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * Makes the module discard its serial buffer, so no old data reaches a new connection.
	 * 
	 * @return true when the module took the setting
	 */
	public static boolean enableSerialFlush(String model, String ip) throws Exception {
		// No PASSWORD line is sent here, so this works only where the module accepts SET without
		// one.
		return configure(model, ip, null, "FLUSH ON");
	}

	/**
	 * Sets the module's serial baud rate; params holds "baudrate" and "password".
	 * 
	 * @return true when the module took the setting
	 */
	public static boolean setBaudrate(String model, String ip, Map<String, Object> params) throws Exception {
		// A missing or blank "password" skips the PASSWORD line; a non-String value throws
		// ClassCastException.
		return configure(model, ip, (String) params.get("password"), "BAUDRATE " + params.get("baudrate"));
	}

	private static boolean configure(String model, String ip, String password, String setting) throws IOException {
		// XPORT calls its serial port CHANNEL1; every other model uses LINE1.
		String channel = Devices.valueOf(model) == Devices.XPORT ? "CHANNEL1" : "LINE1";
		// The port is read on each call, so a changed setting applies to the next configuration.
		int port = ConfigurationHelper.getGlobal().getInt("com.welmevio.lantronix.config.Port", 9999);
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, port), TIMEOUT);
			s.setSoTimeout(TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
			// A rejected password returns before any SET is sent.
			if (!ObjectHelper.isVoid(password) && !accepted(in, out, "PASSWORD " + password)) {
				return false;
			}
			// && stops at the first refusal, so SAVE (and the reboot) only follows an accepted
			// SET.
			return accepted(in, out, "SET " + channel + " " + setting) && accepted(in, out, "SAVE");
		}
	}

	/**
	 * One command, one reply line. A closed connection (null) or any reply not starting with "OK"
	 * gives false, and a reply slower than TIMEOUT throws SocketTimeoutException.
	 */
	private static boolean accepted(BufferedReader in, Writer out, String command) throws IOException {
		out.write(command + "\r\n");
		out.flush();
		String reply = in.readLine();
		return reply != null && reply.startsWith("OK");
	}
}
