/*
 * Shares one lazily created int buffer that grows on demand, with bit 2 of flags set while it is
 * acquired.
 */
package unnamed;

import java.util.Vector;

public final class Pool {

    private static Pool[] pool = new Pool[4];
    private int[] previousCycleSource = new int[10];
    private int flags;

    public final int[] acquireBuffer(int size) {
        // Never shrinks and copies nothing: a size of 12 on a 10-long array gives a fresh 12-long
        // one.
        if (previousCycleSource.length < size) {
            previousCycleSource = new int[size];
        }
        flags |= 2;
        return previousCycleSource;
    }

    public final void release() {
        flags &= 0xFFFFFFFD;
    }

    public static Pool getInstance() {
        Pool anPool = pool[0];
        if (anPool == null) {
            anPool = new Pool();
            pool[0] = anPool;
        }
        return anPool;
    }

    private Pool() {
        new Vector<>(10);
        this.flags = 0;
    }
}
