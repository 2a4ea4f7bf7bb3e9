/*
 * Loads an uncompressed 8-bit palettized BMP from a stream into a top-down array of palette
 * indices plus an R,G,B palette, and writes that state back out as BMP bytes. The constructor
 * parses the stream once. An unsupported format or any read failure leaves width, height and
 * colorCount at zero and the arrays null. In that state toBmpBytes returns only the 54 header
 * bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BmpImage {
    private int width;
    private int height;
    private byte[] pixels;
    private int colorCount;
    private byte[] palette;

    public BmpImage(InputStream stream) {
        readBitmap(stream);
    }

    public final int getHeight() { return height; }
    public final int getWidth() { return width; }

    /**
     * Assembles four bytes little-endian, with the first byte lowest; e.g. bytes 0x10 0x00 0x00
     * 0x00 give 16.
     */
    private static final int readInt32(DataInputStream stream) throws IOException {
        return stream.readUnsignedByte()
                | (stream.readUnsignedByte() << 8)
                | (stream.readUnsignedByte() << 16)
                | (stream.readUnsignedByte() << 24);
    }

    /**
     * Two bytes, little-endian, narrowed to short, so values above 0x7FFF come out negative.
     */
    private static final short readInt16(DataInputStream stream) throws IOException {
        return (short) (stream.readUnsignedByte() | (stream.readUnsignedByte() << 8));
    }

    /**
     * Reads the file header and info header field by field, in order, because the stream cannot
     * seek. The palette is taken to start straight after the fields read here, since the
     * headerSize and dataOffset values are discarded.
     */
    private void readBitmap(InputStream stream) {
        DataInputStream stream1 = new DataInputStream(stream);
        try {
            stream1.readByte(); // B
            stream1.readByte(); // M
            readInt32(stream1); // fileSize
            readInt16(stream1); // reserved1
            readInt16(stream1); // reserved2
            readInt32(stream1); // dataOffset
            readInt32(stream1); // headerSize
            int bmpWidth = readInt32(stream1);
            int bmpHeight = readInt32(stream1);
            readInt16(stream1); // planes
            short bitsPerPixel = readInt16(stream1);
            int compression = readInt32(stream1);
            readInt32(stream1); // dataSize
            readInt32(stream1); // hPpm
            readInt32(stream1); // vPpm
            int paletteEntries = readInt32(stream1);
            readInt32(stream1); // importantColors
            // A palette count of zero on an 8-bit image means a full 256-entry palette.
            if (bitsPerPixel == 8 && paletteEntries == 0) paletteEntries = 256;
            // Anything other than 8 bits per pixel with no compression returns early, leaving
            // every field at its default.
            if (bitsPerPixel != 8 || compression != 0) return;

            colorCount = paletteEntries;
            // The palette is kept as R,G,B triples. File entries are B,G,R plus one unused byte,
            // hence the reversed indices and the skip.
            palette = new byte[colorCount * 3];
            for (int p = 0; p < colorCount; p++) {
                palette[p * 3 + 2] = (byte) stream1.readUnsignedByte();
                palette[p * 3 + 1] = (byte) stream1.readUnsignedByte();
                palette[p * 3]     = (byte) stream1.readUnsignedByte();
                stream1.skip(1);
            }
            width  = bmpWidth;
            height = bmpHeight;
            pixels = new byte[width * height];
            // File rows are padded to a multiple of four bytes; e.g. width 5 gives (4 - 1) & 3 = 3
            // pad bytes, and width 8 gives 0.
            int pad = (4 - (width & 3)) & 3;
            if (pad <= 0) {
                // File rows run bottom-up, so the first row read fills the last row of the array.
                for (int row = bmpHeight - 1; row >= 0; row--) {
                    stream1.readFully(pixels, row * width, width);
                }
            } else {
                for (int row = bmpHeight - 1; row >= 0; row--) {
                    stream1.readFully(pixels, row * width, width);
                    stream1.skip(pad);
                }
            }
        } catch (Exception e) {
            // Any exception, including end of stream partway through, resets everything so the
            // object reads as an empty image.
            width = 0;
            height = 0;
            pixels = null;
            colorCount = 0;
            palette = null;
        }
    }

    private static final void writeInt32(byte[] bs, int pos, int value) {
        bs[pos]     = (byte) value;
        bs[pos + 1] = (byte) (value >> 8);
        bs[pos + 2] = (byte) (value >> 16);
        bs[pos + 3] = (byte) (value >>> 24);
    }

    private static final void writeInt16(byte[] bs, int pos, short value) {
        bs[pos]     = (byte) value;
        bs[pos + 1] = (byte) (value >> 8);
    }

    /**
     * Output is 54 header bytes, then 4 bytes per palette entry, then padded rows; e.g. width 5,
     * height 2 and 256 colors give pad 3 and fileSize 54 + 1024 + 16 = 1094.
     */
    public final byte[] toBmpBytes() {
        int pad      = (4 - (width & 3)) & 3;
        int fileSize = 54 + colorCount * 4 + (width + pad) * height;
        int dataOffset = 54 + colorCount * 4;

        byte[] bs = new byte[fileSize];

        bs[0] = 66;
        bs[1] = 77;
        writeInt32(bs, 2, fileSize);
        writeInt16(bs, 6, (short) 0);
        writeInt16(bs, 8, (short) 0);
        writeInt32(bs, 10, dataOffset);
        // Writes info header size 40, then width, height, one plane, 8 bits per pixel, compression
        // 0 at offset 30 and image size 0 at 34.
        writeInt32(bs, 14, 40);
        writeInt32(bs, 18, width);
        writeInt32(bs, 22, height);
        writeInt16(bs, 26, (short) 1);
        writeInt16(bs, 28, (short) 8);
        writeInt32(bs, 30, 0);
        writeInt32(bs, 34, 0);
        writeInt32(bs, 38, 2835);
        writeInt32(bs, 42, 2835);
        // Both the colors-used and the important-colors fields are set to colorCount.
        writeInt32(bs, 46, colorCount);
        writeInt32(bs, 50, colorCount);

        int pos = 54;
        for (int k = 0; k < colorCount; k++) {
            // Converts each entry back to the file order B,G,R with a zero fourth byte.
            bs[pos]     = palette[k * 3 + 2];
            bs[pos + 1] = palette[k * 3 + 1];
            bs[pos + 2] = palette[k * 3];
            bs[pos + 3] = 0;
            pos += 4;
        }
        // Writes the bottom row first. Pad bytes stay zero from the array allocation.
        for (int k = height - 1; k >= 0; k--) {
            System.arraycopy(pixels, k * width, bs, pos, width);
            pos += width + pad;
        }
        return bs;
    }
}
