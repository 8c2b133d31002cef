/*
 * Checked exception that keeps the cause when a pool cannot create an object.
 */
package com.welmevio.util.pool;

public class ObjectPoolException extends Exception {

	public ObjectPoolException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
