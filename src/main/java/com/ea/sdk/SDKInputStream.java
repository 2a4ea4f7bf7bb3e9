/*
 * Reads numbered entries packed into data files described by one index resource. The first
 * constructor call loads the index into static tables, and findEntry turns an id into a file
 * number, start offset and byte count that bound every read. close parks the underlying stream in
 * a one-slot static cache, so a later entry further on in the same file skips forward instead of
 * reopening.
 */
package com.ea.sdk;

import java.io.IOException;
import java.io.InputStream;

public final class SDKInputStream extends InputStream {

    private static String indexName = null;
    private static boolean indexLoaded = false;
    private static int entryCount;
    private static int offsetSize;
    private static int chunkCount;
    private static int[] entryIds;
    private static int[][] entryOffsets;
    private static int groupCount;
    private static boolean[][] groupFlags;
    private static int[] groupOffsets;
    private static int[][] groupEntries;
    private static InputStream cachedStream = null;
    /**
     * cachedEntry holds the parked stream's file number and cachedChunk its flags number, compared
     * with entryChunk and entryFlags in the constructor; cachedOffset is the stream's position in
     * that file.
     */
    private static int cachedEntry = -1;
    private static int cachedOffset = -1;
    private static int cachedChunk = -1;

    // PNG palette chunk tag
    private static final byte[] tagBytes = {
        80, 76, 84, 69
    };
    private InputStream stream;
    private int readPos = 0;

    private int entryOffset;

    private int entrySize;

    private int entryChunk;
    private int entryFlags;

    private String entryPath;

    /**
     * Assembles n bytes low byte first, so bytes 0x34, 0x12 give 0x1234; past end of stream read()
     * gives -1, which the mask turns into 0xff.
     */
    private static int readLittleEndian(InputStream inputstream, int n) throws IOException {
        int j = 0;
        try {
            int k = n << 3;
            for (int l = 0; l < k; l += 8) {
                j |= (inputstream.read() & 0xff) << l;
            }
        } catch (IOException ioexception) {
            throw ioexception;
        }
        return j;
    }

    private static void loadIndex() {
        InputStream stream = SDKMIDlet.instance.getClass().getResourceAsStream(
                new StringBuffer().append("/").append(SDKUtils.resourcePrefix).append("index").toString());
        try {
            // Index layout: one skipped byte, a 2-byte entry count, a 1-byte offset size and a
            // 1-byte chunk count, then per entry a 2-byte id, chunkCount + 1 offsets and one more
            // offset that is read and dropped.
            readLittleEndian(stream, 1);
            entryCount = readLittleEndian(stream, 2);
            offsetSize = readLittleEndian(stream, 1);
            chunkCount = readLittleEndian(stream, 1);

            entryIds = new int[entryCount];
            entryOffsets = new int[entryCount][chunkCount + 1];
            for (int i = 0; i < entryCount; i++) {
                entryIds[i] = readLittleEndian(stream, 2);

                for (int j = 0; j < chunkCount + 1; j++) {
                    entryOffsets[i][j] = readLittleEndian(stream, offsetSize);
                }
                readLittleEndian(stream, offsetSize);
            }

            groupCount = readLittleEndian(stream, 2);
            // Bitmask width in bytes, rounded up: chunkCount 10 gives 10 / 8 = 1, plus 1 for the
            // remainder, so 2 bytes.
            int k = chunkCount / 8;
            if (chunkCount % 8 > 0) {
                k++;
            }

            groupFlags = new boolean[groupCount][chunkCount];
            groupOffsets = new int[groupCount];
            groupEntries = new int[groupCount][];
            for (int l = 0; l < groupCount; l++) {
                int i1 = readLittleEndian(stream, k);
                int j1 = 0;
                for (int k1 = 0; k1 < chunkCount; k1++) {
                    groupFlags[l][k1] = (i1 & 1 << k1) != 0;
                    if (groupFlags[l][k1]) {
                        j1++;
                    }
                }

                groupOffsets[l] = readLittleEndian(stream, offsetSize);

                groupEntries[l] = new int[j1];
                j1 = 0;
                for (int l1 = 0; l1 < chunkCount; l1++) {
                    if (groupFlags[l][l1]) {
                        groupEntries[l][j1++] = readLittleEndian(stream, offsetSize);
                    }
                }

            }

        } catch (IOException ioexception) {
        } finally {
            try {
                stream.close();
            } catch (IOException ioexception) {
            }
        }
        // Set even after a read error, so the index is never read a second time.
        indexLoaded = true;
    }

    /**
     * Treats entryIds as ascending file boundaries: k is the first l above 0 with entryIds[l - 1]
     * < id <= entryIds[l], else 0. The offset is groupOffsets[id], and the size runs to the next
     * id's offset, or to entryOffsets[k][0] when id equals the boundary. Example: entryIds {4, 9}
     * and id 6 give k 1 and size groupOffsets[7] - groupOffsets[6].
     */
    private static int[] findEntry(int i) {
        int j = groupOffsets[i];
        int k = 0;
        for (int l = 0; l < entryCount; l++) {
            if (entryIds[l] < i || l <= 0 || entryIds[l - 1] >= i) {
                continue;
            }
            k = l;
            break;
        }

        int i1 = 0;
        if (i == entryIds[k]) {
            i1 = entryOffsets[k][0] - j;
        } else {
            i++;
            if (i < groupCount) {
                i1 = groupOffsets[i] - j;
            }
        }
        // The fourth element, used as the flags number, is always 0, so file paths end in _0.
        return (new int[]{
            k, j, i1, 0
        });
    }

    public static void purgeCache() {
        if (cachedStream != null) {
            try {
                cachedStream.close();
            } catch (IOException ioexception) {
            }
            cachedStream = null;
        }
    }

    /**
     * Reads the whole entry with one read call; on a read error the stream is closed directly
     * instead of parked and null is returned, as when the constructor fails.
     */
    public static byte[] loadResourceAsByteArray(int i) {
        try {
            SDKInputStream instance = new SDKInputStream(i);
            try {
                byte[] abyte0 = new byte[instance.entrySize];
                instance.read(abyte0);
                instance.close();
                return abyte0;
            } catch (IOException ioexception) {
                try {
                    instance.stream.close();
                } catch (IOException ioexception1) {
                }
                return null;
            }
        } catch (IOException ioexception) {
            return null;
        }
    }

    public static SDKImage loadImageObject(int i) {
        try {
            SDKInputStream instance = new SDKInputStream(i);
            try {
                SDKImage image = SDKUtils.loadImage(instance);
                instance.close();
                return image;
            } catch (Throwable throwable) {
                try {
                    instance.stream.close();
                } catch (IOException ioexception) {
                }
                return null;
            }
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Single-palette form of loadImageObjectWithPalette; j is a palette entry, or -1 for the base
     * image as stored.
     */
    public static SDKImage readImage(int i, int j) {
        SDKImage[] images = loadImageObjectWithPalette(i, new int[]{j});
        return images == null ? null : images[0];
    }

    public static final SDKImage[] loadImageObjectWithPalette(int i, int[] aint) {
        try {
            SDKInputStream instance = new SDKInputStream(i);
            byte[] abyte0 = new byte[instance.entrySize];
            try {
                instance.read(abyte0);
            } catch (IOException ioexception) {
                instance.stream.close();
                throw ioexception;
            }
            instance.close();

            // Only the first -1 slot gets the base image, decoded before any palette is patched
            // in; any later -1 slot stays null.
            SDKImage[] images = new SDKImage[aint.length];
            for (int j = 0; j < images.length; j++) {
                if (aint[j] != -1) {
                    continue;
                }
                images[j] = SDKUtils.loadImage(abyte0, 0, abyte0.length);
                break;
            }

            for (int j = 0; j < images.length; j++) {
                if (aint[j] == -1) {
                    continue;
                }

                // Each palette id names an entry that is read whole and copied over the base bytes
                // from the palette chunk's length field on, four bytes before its tag. It
                // therefore replaces length, tag, data and CRC only when it spans the old chunk
                // exactly.
                SDKInputStream archiveentrystream1 = new SDKInputStream(aint[j]);
                byte[] abyte1 = new byte[archiveentrystream1.entrySize];
                archiveentrystream1.read(abyte1);
                archiveentrystream1.close();

                int l;
                for (l = 0; l < abyte0.length - 4
                        && (abyte0[l] != tagBytes[0] || abyte0[l + 1] != tagBytes[1]
                        || abyte0[l + 2] != tagBytes[2] || abyte0[l + 3] != tagBytes[3]); l++) {
                }

                // Step back to the chunk's length field and overwrite the palette chunk
                l -= 4;

                System.arraycopy(abyte1, 0, abyte0, l, abyte1.length);

                images[j] = SDKUtils.loadImage(abyte0, 0, abyte0.length);
            }
            return images;
        } catch (IOException ioexception) {
            return null;
        }
    }

    /**
     * Reuses the parked stream when it is in the same file, has the same flags number and has not
     * passed this entry: a stream parked at 500 serves an entry at 700 by skipping 200. Otherwise
     * the file is reopened.
     */
    public SDKInputStream(int i) throws IOException {
        if (!indexLoaded) {
            loadIndex();
        }

        int j[] = findEntry(i);

        entryChunk = j[0];
        entryOffset = j[1];
        entrySize = j[2];
        entryFlags = j[3];

        entryPath = new StringBuffer().append("/").append(SDKUtils.resourcePrefix).append("df").append(entryChunk).append("_").append(entryFlags).toString();

        if (cachedStream != null && entryChunk == cachedEntry && cachedChunk == entryFlags
                && cachedOffset <= entryOffset) {
            stream = cachedStream;
            cachedStream = null;
            SDKUtils.skipBytes(stream, entryOffset - cachedOffset);
        } else {
            stream = SDKMIDlet.instance.getClass().getResourceAsStream(entryPath);
            if (entryOffset > 0) {
                SDKUtils.skipBytes(stream, entryOffset);
            }
        }
        readPos = 0;
    }

    /**
     * Keeps its own stream open as the parked one, closing any other parked stream first. The
     * instance must not be read after this, since cachedOffset records where the stream stands
     * now.
     */
    public final void close() throws IOException {
        if (cachedStream != null && cachedStream != stream) {
            cachedStream.close();
        }
        cachedStream = stream;
        cachedEntry = entryChunk;
        cachedOffset = entryOffset + readPos;
        cachedChunk = entryFlags;
    }

    public final int read() throws IOException {
        if (readPos >= entrySize) {
            return -1;
        } else {
            readPos++;
            return stream.read();
        }
    }

    public final int read(byte[] abyte0) throws IOException {
        return read(abyte0, 0, abyte0.length);
    }

    public final int read(byte[] abyte0, int i, int j) throws IOException {
        if (readPos >= entrySize) {
            return -1;
        }
        // Clamps to what is left: with entrySize 10 and readPos 8, a request for 5 reads at most
        // 2.
        if (readPos + j > entrySize) {
            j = entrySize - readPos;
        }
        int k;
        if ((k = SDKUtils.readBytes(stream, abyte0, i, j)) != -1) {
            readPos += k;
        }
        return k;
    }

    public final short readShort() throws IOException {
        return (short) (read() & 0xff | (read() & 0xff) << 8);
    }

    public final int readInt() throws IOException {
        return read() | read() << 8 | read() << 16 | read() << 24;
    }

    public final int getSize() {
        return entrySize;
    }

    public final int available() {
        return entrySize - readPos;
    }

    public final long skip(long l) throws IOException {
        long l1;
        if ((l1 = SDKUtils.skipBytes(stream, l)) > 0L) {
            readPos = (int) (readPos + l1);
        }
        return l1;
    }

    /**
     * Reopens the entry's file and returns to its start; the static cache is left untouched.
     */
    public final void reset() throws IOException {
        stream.close();
        stream = SDKMIDlet.instance.getClass().getResourceAsStream(entryPath);
        SDKUtils.skipBytes(stream, entryOffset);
        readPos = 0;
    }
}
