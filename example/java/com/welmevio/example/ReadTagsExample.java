package com.welmevio.example;

import com.welmevio.adrd_m4_100.ADRD_M4_100_Ethernet;
import com.welmevio.thingmagic.WelmevioSerialReaderFactory;
import com.thingmagic.SerialReader;

import net.ihg.util.HexStringX;

/**
 * Example: makes a reader from a URI, reads tags for a second with a read listener, then reads
 * the light sensor of an ADRD-M4-100 board.
 * Usage: ReadTagsExample adrd100://127.0.0.1:10001
 */
public class ReadTagsExample {

	public static void main(String[] args) throws Exception {
		// args[0] is required; running without an argument throws ArrayIndexOutOfBoundsException
		// before any connection is made.
		SerialReader reader = new WelmevioSerialReaderFactory().createReader(args[0]);
		reader.connect();
		reader.addReadListener((r, t) -> System.out.println("tag " + HexStringX.printHex(t.getTag().epcBytes())
				+ " rssi " + t.getRssi() + " count " + t.getReadCount()));
		reader.startReading();
		// Reads run for one second between startReading and stopReading, and the listener prints
		// each tag as it arrives.
		Thread.sleep(1000);
		reader.stopReading();
		// Only the ADRD-M4-100 Ethernet reader has cmdGetSensor, so other readers skip the light
		// sensor.
		if (reader instanceof ADRD_M4_100_Ethernet) {
			System.out.println("light sensor " + ((ADRD_M4_100_Ethernet) reader).cmdGetSensor(ADRD_M4_100_Ethernet.SENSOR_ID.SENSOR_LIGHT.getValue()));
		}
		reader.destroy();
	}
}
