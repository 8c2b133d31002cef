/*
 * Keeps a tag's read events as immutable layers in the order they are added. Once maxLayers are
 * held, any further add is refused. Both methods synchronize on the tag, so a count taken while
 * another thread adds is never torn.
 */
package com.welmevio.spec.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag that keeps its read events as layers, up to a maximum.
 */
public class SimpleTagData implements TagData, TagDataSetter {

	/**
	 * The cap used by the no-argument constructor.
	 */
	public static final int DEFAULT_MAX_LAYERS = 32;

	private final int maxLayers;
	private final List<Layer> layers = new ArrayList<Layer>();

	public SimpleTagData() {
		this(DEFAULT_MAX_LAYERS);
	}

	/**
	 * A maxLayers of zero or less makes every addNewLayer throw, because size() >= maxLayers holds
	 * from the start.
	 */
	public SimpleTagData(int maxLayers) {
		this.maxLayers = maxLayers;
	}

	@Override
	public synchronized int getLength() {
		return layers.size();
	}

	@Override
	public synchronized void addNewLayer(long ts, int readCount, int rssi, int phase, int antenna, int frequency, int mux,
			int mux2, String tid) throws Exception {
		// Checked before adding, so with the default 32 the 33rd call throws and the list stays at
		// 32 layers.
		if (layers.size() >= maxLayers) {
			throw new Exception("MAX_TAG_DATA_LAYERS");
		}
		layers.add(new Layer(ts, readCount, rssi, phase, antenna, frequency, mux, mux2, tid));
	}

	private static final class Layer {
		final long ts;
		final int readCount, rssi, phase, antenna, frequency, mux, mux2;
		final String tid;

		Layer(long ts, int readCount, int rssi, int phase, int antenna, int frequency, int mux, int mux2, String tid) {
			this.ts = ts;
			this.readCount = readCount;
			this.rssi = rssi;
			this.phase = phase;
			this.antenna = antenna;
			this.frequency = frequency;
			this.mux = mux;
			this.mux2 = mux2;
			this.tid = tid;
		}
	}
}
