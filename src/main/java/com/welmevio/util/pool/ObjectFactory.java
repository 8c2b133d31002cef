package com.welmevio.util.pool;

/**
 * Makes the objects of a pool.
 */
public interface ObjectFactory<T> {

	/**
	 * Any exception thrown here reaches the borrower wrapped in an ObjectPoolException.
	 */
	T instantiate() throws Exception;
}
