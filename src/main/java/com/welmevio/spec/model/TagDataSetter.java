package com.welmevio.spec.model;

/**
 * Adds read events to a {@link TagData}.
 */
public interface TagDataSetter {

	/**
	 * Adds one read event as a new layer.
	 * 
	 * @throws Exception with the message "MAX_TAG_DATA_LAYERS" when the tag holds no more layers
	 */
	void addNewLayer(long ts, int readCount, int rssi, int phase, int antenna, int frequency, int mux, int mux2, String tid)
			throws Exception;
}
