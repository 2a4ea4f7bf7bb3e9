/*
 * Keeps up to four lazily created instances, each holding a reusable short array and int array, so
 * callers can borrow scratch space instead of allocating it. A caller gets an instance with
 * getIndexed or getInstance, borrows a buffer, then releases it, each step setting or clearing a
 * bit in inUseFlags. A borrowed array may be longer than requested and still holds earlier
 * contents.
 */
package unnamed;

import java.util.Vector;

public final class ScratchBuffers {
    private static ScratchBuffers[] instances;
    private short[] shortBuffer;
    private int[] intBuffer;
    private int inUseFlags;

    public final short[] borrowShortBuffer(int size) {
        // Grows to a fixed 600 elements whatever size is passed; the new array starts zeroed.
        if (shortBuffer.length < 600) {
            shortBuffer = new short[600];
        }
        inUseFlags |= 0x1;
        return shortBuffer;
    }

    public final void releaseShortBuffer() {
        inUseFlags &= 0xFFFFFFFE;
    }

    public final int[] borrowIntBuffer(int size) {
        // Reallocates only when too small, so asking for 50 after 100 returns the same 100-long
        // array.
        if (intBuffer.length < size) {
            intBuffer = new int[size];
        }
        inUseFlags |= 0x2;
        return intBuffer;
    }

    public final void releaseIntBuffer() {
        inUseFlags &= 0xFFFFFFFD;
    }

    public static ScratchBuffers getIndexed(final int index) {
        // Only slots 0 to 3 exist; any other index yields null rather than an exception.
        if (index < 0 || index >= 4) {
            return null;
        }
        ScratchBuffers instance;
        if ((instance = ScratchBuffers.instances[index]) == null) {
            instance = new ScratchBuffers();
            ScratchBuffers.instances[index] = instance;
        }
        return instance;
    }

    public static ScratchBuffers getInstance() {
        return getIndexed(0);
    }

    private ScratchBuffers() {
        shortBuffer = new short[10];
        intBuffer = new int[10];
        new Vector(10);
        inUseFlags = 0;
    }

    static {
        ScratchBuffers.instances = new ScratchBuffers[4];
    }
}
