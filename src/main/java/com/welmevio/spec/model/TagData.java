package com.welmevio.spec.model;

/**
 * A tag seen by a reader, with one layer per read event.
 */
public interface TagData {

	/**
	 * @return the number of layers
	 */
	int getLength();
}
