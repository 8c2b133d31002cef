package com.welmevio.util.pool;

/**
 * An object lent by a pool.
 */
public class PoolObject<T> {

	private final T object;

	/**
	 * Package-private, so only the pool creates wrappers.
	 */
	PoolObject(T object) {
		this.object = object;
	}

	public T getPoolObject() {
		return object;
	}
}
