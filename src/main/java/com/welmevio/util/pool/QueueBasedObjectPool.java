/*
 * Lends objects from a lock-free queue of idle ones, so borrowing and returning need no lock.
 * Borrowing polls the queue and calls the factory when the queue is empty, so the pool has no
 * upper size. Factory failures reach callers as ObjectPoolException.
 */
package com.welmevio.util.pool;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A queue of idle objects, filled with initSize objects when built. Borrowing takes an idle
 * object or makes a new one; returning puts the object back.
 */
public class QueueBasedObjectPool<T> {

	private final String name;
	private final ObjectFactory<T> factory;
	private final ConcurrentLinkedQueue<T> idle = new ConcurrentLinkedQueue<T>();

	private QueueBasedObjectPool(String name, ObjectFactory<T> factory) {
		this.name = name;
		this.factory = factory;
	}

	/**
	 * Each borrow wraps the object in a new PoolObject; the caller hands back the object itself,
	 * taken from getPoolObject.
	 */
	public PoolObject<T> borrowObject() throws ObjectPoolException {
		T o = idle.poll();
		if (o == null) {
			o = create();
		}
		return new PoolObject<T>(o);
	}

	public void returnObject(T obj) {
		idle.offer(obj);
	}

	/**
	 * Any exception from the factory is wrapped with the pool name, which makes failures of
	 * different pools distinguishable in logs.
	 */
	private T create() throws ObjectPoolException {
		try {
			return factory.instantiate();
		} catch (Exception e) {
			throw new ObjectPoolException("Pool " + name + " cannot create an object", e);
		}
	}

	public static class Builder<T> {

		private final String poolName;
		private final ObjectFactory<T> factory;
		private int initSize;

		public Builder(String poolName, ObjectFactory<T> factory) {
			this.poolName = poolName;
			this.factory = factory;
		}

		public Builder<T> setInitSize(int initSize) {
			this.initSize = initSize;
			return this;
		}

		/**
		 * Creates initSize objects up front, so the first borrows cost no factory call; the
		 * default initSize 0 gives an empty queue. A factory failure here aborts the build with an
		 * unchecked exception carrying the pool's message.
		 */
		public QueueBasedObjectPool<T> build() {
			QueueBasedObjectPool<T> pool = new QueueBasedObjectPool<T>(poolName, factory);
			for (int i = 0; i < initSize; i++) {
				try {
					pool.idle.offer(pool.create());
				} catch (ObjectPoolException e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
			}
			return pool;
		}
	}
}
