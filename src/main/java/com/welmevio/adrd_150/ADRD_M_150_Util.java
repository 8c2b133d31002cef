package com.welmevio.adrd_150;

import com.thingmagic.SimpleReadPlan;
import com.thingmagic.TagReadData;
import com.thingmagic.TagReadDataSetter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.ihg.util.HexStringX;
import net.ihg.util.log.Log;

public class ADRD_M_150_Util {

	private static final int readWeight = 1;
	private static final int powerWeight = 1;

	/**
	 * Do a sequential reading over all the antennas
	 * 
	 * @param reader
	 * @param readPlan read plan whose antennas are set for each port
	 * @param antennas array that contains port information
	 * @param readTime time for reading each port
	 * @throws Exception
	 */
	public static Collection<TagReadData> doSequentialRead(ADRD_150_Series_SerialReader reader, SimpleReadPlan readPlan, int[][] antennas, int readTime) throws Exception {

		// Returns one list holding reads from every entry in order. Duplicate tags across ports
		// are kept for estimateLocation.
		List<TagReadData> list = new ArrayList<TagReadData>();

		// Set power for ports individually
		reader.paramSet("/reader/radio/portReadPowerList", new int[0][]);

		// Entry layout: [0] is the reader antenna, [1] the mux1 port, and the optional [2] the
		// mux2 port. Zero or less skips switching, and above 16 only logs a warning.
		for (int i=0; i<antennas.length; i++) {
			if (antennas[i][1] > 0) { // 1 is the mux 1 port

				if (antennas[i][1] > 16) {
					Log.warn("Mux1 port bigger than maximum allowed: "+antennas[i][1]);
				} else {
					// each IO from 1-4 set based on bit port
					int mux1 = antennas[i][1] - 1;
					for (int j=0; j<4; j++) {
						// Inverted bit mapping: port 1 gives 0, so every GPO is set high.
						boolean high = ((mux1>>j) & 0x01)==0;
						reader.getGPIO().setGPO(j+1, high);
					}
				}


			}

			// 2 is the mux 2 port, only switched on ADRD_M_150_03
			if ((antennas[i].length > 2) && (antennas[i][2] > 0) && (reader instanceof ADRD_M_150_03_SerialReader)) {

					if (antennas[i][2] > 16) {
						Log.warn("Mux2 port bigger than maximum allowed: "+antennas[i][2]);
					} else {
						// each IO from 5-8 set based on bit port minus 1
						int mux2 = antennas[i][2] - 1;
						for (int j=0; j<4; j++) {
							boolean high = ((mux2>>j) & 0x01)==0;
							reader.getGPIO().setGPO(j+5, high);
						}
					}
			}

			// Each pass reads only this entry's antenna for readTime, so the total time is about
			// entries times readTime.
			readPlan.antennas = new int[] {antennas[i][0]};
			reader.paramSet("/reader/read/plan", readPlan);
			TagReadData[] reads = reader.read(readTime);
			for (TagReadData r: reads) {
				((TagReadDataSetter) r).setMux1(antennas[i][1]);
				if (antennas[i].length > 2) {
					((TagReadDataSetter) r).setMux2(antennas[i][2]);
				}
				list.add(r);
			}
		}
		return list;
	}
	
	/**
	 * Picks one read per EPC, the one with the highest readCount times 10^(rssi/100/10).
	 */
	public static Map<String, TagReadData> estimateLocation(Collection<TagReadData> tags) {
		Map<String, TagReadData> locations = new HashMap<String, TagReadData>();
		Map<String, Collection<TagReadData>> tagsPerEpc = new HashMap<String, Collection<TagReadData>>();
		
		//group by tag
		for (TagReadData tag: tags) {
			String epc = HexStringX.printHex(tag.getTag().epcBytes());
			Collection<TagReadData> col = tagsPerEpc.get(epc);
			if (col == null) {
				col = new ArrayList<TagReadData>();
				tagsPerEpc.put(epc, col);
			}
			col.add(tag);
		}
		
		//estimate
		try {
			for (String epc: tagsPerEpc.keySet()) {
				TagReadData candidate = null;
				double bestScore = Double.NEGATIVE_INFINITY;
				for (TagReadData tag: tagsPerEpc.get(epc)) {
					int readCount = tag.getReadCount();
					int rssi = tag.getRssi();
					
					// read count and avgRssi boost factor
					double d = rssi / 100.0;

					if (!Double.isNaN(d)) {
						// Increase weight for close tags
						double score = Math.pow(readCount, readWeight) * Math.pow(10, (d * powerWeight) /10);
						if (score > bestScore) {
							candidate = tag;
							bestScore = score;
						}						
					}
				}
				// Fallback for when no score beats negative infinity; the first read for that EPC
				// is kept.
				if ((candidate == null) && (tagsPerEpc.get(epc).size()>0)) {
					candidate = tagsPerEpc.get(epc).iterator().next();
				}
				locations.put(epc, candidate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return locations;
	}

}
