package com.welmevio.adrd_m4_100;

import com.welmevio.lantronix.LantronixUtil;
import com.thingmagic.ReaderException;

/**
 * Reader class to manage the communication with an AdvanReader readers. This class
 * allows for the setting of a proper login credentials to communicate with the
 * Lantronix device that manages Ethernet <=> Serial communication.
 * Without an explicit configuration, an XPORT Lantronix module without reboot handling is assumed.
 * 
 * @see WelmevioEthernetReader
 *
 */
public class ADRD_M2_50_Ethernet extends WelmevioEthernetReader {
	
	public ADRD_M2_50_Ethernet(EthernetToSerialTransport st, ADRD_LantronixConfig config) throws ReaderException {
		super(st, config);
	}

	public ADRD_M2_50_Ethernet(String ip, ADRD_LantronixConfig config) throws ReaderException {
		this(new EthernetToSerialTransport(ip), config);
	}

	public ADRD_M2_50_Ethernet(String ip, int port, ADRD_LantronixConfig config) throws ReaderException {
		this(new EthernetToSerialTransport(ip, port), config);
	}
	
	/**
	 * The default config is an XPORT model with no password, with reboot handling off, so
	 * ADRD_Executor never reprograms the module, and a reboot wait of 0 ms.
	 */
	public ADRD_M2_50_Ethernet(String ip, int port) throws ReaderException {
		this(ip, port, new ADRD_LantronixConfig(LantronixUtil.Devices.XPORT, null, false, 0));
	}

	public ADRD_M2_50_Ethernet(String ip) throws ReaderException {
		this(ip, new ADRD_LantronixConfig(LantronixUtil.Devices.XPORT, null, false, 0));
	}	
}
