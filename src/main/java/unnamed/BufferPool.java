/*
 * Provides up to four lazily created pools, indexed 0 to 3, each owning one reusable short array,
 * int array and Vector that start with 10 entries. An acquire call returns the pool's current
 * object, enlarging or resizing it first, and sets a bit in flags that the matching release
 * clears; the objects stay with the pool.
 */
package unnamed;

import java.util.Vector;

public final class BufferPool {
  private static BufferPool[] instances = new BufferPool[4];

	private short[] shortBuffer;

	private int[] intBuffer;

	private Vector vectorBuffer;

	private int flags;

	public final short[] acquireShorts(int size) {
		if (shortBuffer.length < 600)
			shortBuffer = new short[600];

		flags |= 1;
		return shortBuffer;
	}

	public final void releaseShorts() {
		flags &= ~1;
	}

	public final int[] acquireInts(int size) {
		// The array is replaced only when too small, so it may be longer than size and keeps
		// earlier contents.
		if (intBuffer.length < size)
			intBuffer = new int[size];

		flags |= 2;
		return intBuffer;
	}

	public final void releaseInts() {
		flags &= ~2;
	}

	public final Vector acquireVector(int size) {
		vectorBuffer.setSize(size);
		flags |= 8;
		return vectorBuffer;
	}

	public final void releaseVector() {
		flags &= ~8;
	}

	public static BufferPool getInstance(int index) {
    // An index outside 0 to 3 returns null instead of throwing.
    if(index < 0 || index >= instances.length) return null;
      
    BufferPool pool;
    if ((pool = instances[index]) == null) {
          pool = new BufferPool();
          instances[index] = pool;
    }

    return pool;
	}

	public static BufferPool getInstance() {
		return getInstance(0);
	}

	private BufferPool() {
		flags = 0;
		shortBuffer = new short['\n'];
		intBuffer = new int['\n'];
		vectorBuffer = new Vector('\n');
	}
}
