/*
 * Turns a reader URI into a SerialReader. The adrd50 and adrd100 schemes are checked first: a URI
 * with a host gives an Ethernet reader, and one without gives a TMSerialReader at 115200 baud on
 * the path. Next, the model property picks a model-specific serial reader whatever the scheme.
 * With no matching model, adrd10, adrd60, adrd150 and adrd200 must be serial, and welmevio or any
 * other scheme gets a TMSerialReader over TCP when a host is given, or over serial at 921600 baud.
 */
package com.welmevio.thingmagic;

import com.welmevio.adrd_150.ADRD_10_Series_SerialReader;
import com.welmevio.adrd_150.ADRD_200_01_SerialReader;
import com.welmevio.adrd_150.ADRD_M2_150_04_SerialReader;
import com.welmevio.adrd_150.ADRD_M4_150_04_SerialReader;
import com.welmevio.adrd_150.ADRD_M_150_02_SerialReader;
import com.welmevio.adrd_150.ADRD_M_150_03_SerialReader;
import com.welmevio.adrd_150.ADRD_M_60_01_SerialReader;
import com.welmevio.adrd_150.ADRD_M_60_02_SerialReader;
import com.welmevio.adrd_150.ADRD_M_60_03_SerialReader;
import com.welmevio.adrd_m4_100.ADRD_M2_50_Ethernet;
import com.welmevio.adrd_m4_100.ADRD_M4_100_Ethernet;
import com.welmevio.adrd_m4_100.WelmevioSerialReader;
import com.welmevio.adrd_m4_100.RxTxSerialTransport;
import com.thingmagic.ReaderException;
import com.thingmagic.ReaderFactory;
import com.thingmagic.SerialReader;
import com.thingmagic.SerialTransportTCP;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds a SerialReader from a URI; the scheme and the com.welmevio.system.model system property
 * together pick the reader class.
 */
public class WelmevioSerialReaderFactory implements ReaderFactory {

	/**
	 * Read once when the class loads, so later changes to the property are not seen; when the
	 * property is unset it is null and no model branch matches.
	 */
	private static final String MODEL=System.getProperty("com.welmevio.system.model");

	/**
	 * Creates the reader, chosen from the URI scheme and the configured system model.
	 * 
	 * @param uriString
	 *            the reader URI
	 * @return the reader
	 * @throws ReaderException
	 *             if the URI is malformed or not valid for the scheme
	 */
	@Override
	public SerialReader createReader(String uriString) throws ReaderException {
		String scheme = null;
		String path = null;
		String host = null;
		try {
			URI uri = new URI(uriString);

			scheme = uri.getScheme();
			path = uri.getPath();
			host = uri.getHost();
			int port = uri.getPort();

			if ("adrd50".equals(scheme)) {
				if (host != null) {//Ethernet connection
					if (port > 0) {
						return new ADRD_M2_50_Ethernet(host,port);
					} else {
						return new ADRD_M2_50_Ethernet(host);
					}
				} else {
					return new TMSerialReader(path, new RxTxSerialTransport(path, TMSerialReader.DEFAULT_ADRD100_BAUDRATE));
				}
			} else if ("adrd100".equals(scheme)) {
				if (host != null) {//Ethernet connection
					if (port > 0) {
						return new ADRD_M4_100_Ethernet(host,port);
					} else {
						return new ADRD_M4_100_Ethernet(host);
					}
				} else {
					return new TMSerialReader(path, new RxTxSerialTransport(path, TMSerialReader.DEFAULT_ADRD100_BAUDRATE));
				}
			} else if ("0091002".equals(MODEL) || "0091102".equals(MODEL)
					|| "0030502".equals(MODEL) || "0030602".equals(MODEL)) {
				return new ADRD_M_150_02_SerialReader(path);
			} else if ("0091003".equals(MODEL) || "0091103".equals(MODEL)
					|| "0030503".equals(MODEL) || "0030603".equals(MODEL)) {
				return new ADRD_M_150_03_SerialReader(path);
			} else if ("0091004".equals(MODEL) || "0030504".equals(MODEL)) {
				return new ADRD_M2_150_04_SerialReader(path);
			} else if ("0091104".equals(MODEL) || "0030604".equals(MODEL)) {
				return new ADRD_M4_150_04_SerialReader(path);
			} else if ("0091701".equals(MODEL) || "0091801".equals(MODEL)
					|| "0092001".equals(MODEL) || "0092101".equals(MODEL)) {
				return new ADRD_M_60_01_SerialReader(path);
			} else if ("0091702".equals(MODEL) || "0091802".equals(MODEL)
					|| "0092002".equals(MODEL) || "0092102".equals(MODEL)) {
				return new ADRD_M_60_02_SerialReader(path);
			} else if ("0091703".equals(MODEL) || "0091803".equals(MODEL)
					|| "0092003".equals(MODEL) || "0092103".equals(MODEL)) {
				return new ADRD_M_60_03_SerialReader(path);
			} else if ("0091201".equals(MODEL) || "0091301".equals(MODEL)) {
				return new ADRD_200_01_SerialReader(path);
			} else if ("0091401".equals(MODEL)) {
				return new ADRD_10_Series_SerialReader(path);
			} else if ("adrd10".equals(scheme) || "adrd60".equals(scheme)
					|| "adrd150".equals(scheme) || "adrd200".equals(scheme)) {
				// With no matching model, these schemes accept only a serial path, and a URI with
				// a host is rejected.
				if (host != null) {
					throw new ReaderException("WRON URI: " + uriString);
				} else {
					return new WelmevioSerialReader(path);
				}
			} else if ("welmevio".equals(scheme)) {
				if (host != null) {
					// Over TCP the whole URI string becomes the reader's path and is also given to
					// the transport.
					return new TMSerialReader(uriString,new SerialTransportTCP(uriString));
				} else {
					return new TMSerialReader(path,new RxTxSerialTransport(path,TMSerialReader.DEFAULT_BAUDRATE));
				}
			} else {//generic URI: TCP when a host is given, serial otherwise
				if (host != null) {
					return new TMSerialReader(uriString,new SerialTransportTCP(uriString));
				} else {
					return new TMSerialReader(path,new RxTxSerialTransport(path,TMSerialReader.DEFAULT_BAUDRATE));
				}
			}
		} catch (URISyntaxException ex) {
			throw new ReaderException("Wrong URI[" + ex.getMessage() + "]: "
					+ uriString);
		}
	}

}
