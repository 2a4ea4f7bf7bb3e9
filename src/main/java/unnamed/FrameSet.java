/*
 * Stores a sprite made of tiles and draws or measures it. readFrom loads four layers: tile
 * rectangles in the image, segments that place tiles at offsets with per-tile flags, groups that
 * list segments as animation frames, and optional palettes that remap tile indices. drawFrame
 * resolves a group's frame to a segment and calls drawSegment, which mirrors or rotates each
 * placement and then draws it, or, in measure mode, merges its rectangle into colorBuffer. The
 * draw target and the mode are static, so every instance shares them.
 */
package unnamed;

import com.ea.sdk.ArchiveEntryStream;
import com.ea.sdk.GraphicsApi;
import com.ea.sdk.SdkImage;

public final class FrameSet {
    private int spriteId;
    private static int drawMode;
    static int[] colorBuffer = new int[4];
    private static GraphicsApi graphics;
    /**
     * Maps the 3-bit tile flags, bit 1 mirror X, bit 2 mirror Y and bit 4 rotate, to the transform
     * code passed to drawImage.
     */
    private static int[] flipTable = new int[]{0, 2, 1, 3, 5, 7, 4, 6};
    private int partCount;
    private short[] baseX;
    private short[] baseY;
    private short[] tileW;
    private short[] tileH;
    private int segmentCount;
    private short[] segmentStarts;
    private int vertexCount;
    private short[] offsetX;
    private short[] offsetY;
    private byte[] tileIndex;
    private byte[] tileFlags;
    private int groupCount;
    private short[] groupStarts;
    private int frameTotal;
    private short[] frameIndex;
    private byte[] frameTable;
    private byte[] frameFlags;
    /**
     * imageIndex picks the source image and paletteIndex the tile remap, with -1 meaning none;
     * callers set them around a draw.
     */
    int imageIndex;
    SdkImage[] images;
    int paletteIndex = -1;
    private int paletteCount = 0;
    private byte[][] palettes;

    static void setGraphics(GraphicsApi graphics) { FrameSet.graphics = graphics; }

    FrameSet(int id, int spriteId) { this.spriteId = spriteId; }

    /**
     * For an unrotated tile the flips simply XOR. For a rotated tile the axes are swapped, so an
     * outer X-mirror toggles the tile's Y bit and the reverse; for example flags 4 with flip 1
     * give 6.
     */
    private static int applyFlip(int flags, int flip) {
        if ((flags & 4) == 0) {
            return flags ^ flip;
        }
        if ((flip & 1) != 0) {
            flags ^= 2;
        }
        if ((flip & 2) != 0) {
            flags ^= 1;
        }
        if ((flip & 4) != 0) {
            flags ^= 7;
        }
        return flags;
    }

    final void drawFrame(int group, int frameOffset, int x, int y, int flip) {
        // groupStarts gives where the group begins in the frame arrays, and the frame's own flags
        // are combined with the caller's flip.
        int index = groupStarts[group] + frameOffset;
        drawSegment(frameIndex[index], x, y, applyFlip(frameFlags[index], flip));
    }

    final void drawSegment(int segment, int x, int y, int flip) {
        try {
            // The vertices of a segment occupy the range from segmentStarts[segment] up to
            // segmentStarts[segment + 1], so segment + 1 must stay within segmentCount.
            int count = segmentStarts[segment + 1] - segmentStarts[segment];
            for (int k = 0; k < count; k++) {
                int idx = segmentStarts[segment] + k;
                int px = offsetX[idx];
                int py = offsetY[idx];
                int ti = tileIndex[idx] & 255;
                int tf = tileFlags[idx] & 255;
                short tw = tileW[ti];
                short th = tileH[ti];
                if ((flip & 7) != 0) {
                    short w = 0;
                    short h = 0;
                    // A rotated tile swaps its width and height.
                    if ((tf & 4) == 0) {
                        w = tw;
                        h = th;
                    } else {
                        w = th;
                        h = tw;
                    }
                    if ((flip & 1) != 0) {
                        // Mirrors the offset about the anchor and keeps the tile's far edge in
                        // place: px=3 and w=8 become -11.
                        px = -px - w;
                    }
                    if ((flip & 2) != 0) {
                        py = -py - h;
                    }
                    if ((flip & 4) != 0) {
                        // Rotation maps (px, py) to (-py - h, px), using the height from before
                        // the swap.
                        int t = px;
                        px = -py - h;
                        py = t;
                    }
                    tf = applyFlip(tf, flip);
                }
                int yBase2 = py + y;
                int xBase2 = px + x;
                int ti2 = ti;
                // The palette only changes which tile is drawn; the flip above used the size of
                // the original tile.
                if (paletteIndex >= 0) {
                    ti2 = palettes[paletteIndex][ti2] & 255;
                }
                short bx = baseX != null ? baseX[ti2] : 0;
                short by = baseY != null ? baseY[ti2] : 0;
                short width = tileW[ti2];
                short height = tileH[ti2];
                int tileAlt = tf & 7;
                // Mode 0 draws; mode 2 is set only while measureFrame runs.
                if (drawMode == 0) {
                    if (images != null) {
                        graphics.drawImage(images[imageIndex], bx, by, width, height, flipTable[tileAlt], xBase2, yBase2, 20);
                    }
                } else if (drawMode == 2) {
                    // Measuring only: the tile's area is merged into the bounds instead of being drawn.
                    if ((tileAlt & 4) != 0) {
                        short t = width;
                        width = height;
                        height = t;
                    }
                    GameEngine.mapColor(colorBuffer, colorBuffer, GameEngine.setBounds(GameEngine.colorTable, xBase2, yBase2, width, height));
                }
            }
            return;
        }
        catch (Exception e) {
            new StringBuffer().append("DrawFrame sprite=").append(spriteId).append(", frame=").append(segment).toString();
            ExceptionLogger.logException(e);
            return;
        }
    }

    public final void readFrom(ArchiveEntryStream in) {
        try {
            in.read();
            // A leading byte is skipped, and every count is read as an unsigned 16-bit value.
            partCount = in.readShort() & 65535;
            baseX = GameEngine.readShorts(in, partCount, null, 0);
            baseY = GameEngine.readShorts(in, partCount, null, 0);
            tileW = GameEngine.readShorts(in, partCount, null, 0);
            tileH = GameEngine.readShorts(in, partCount, null, 0);
            int offset = 0;
            segmentCount = in.readShort() & 65535;
            segmentStarts = new short[segmentCount + 1];
            segmentStarts[0] = 0;
            int i = 1;
            // Start tables are prefix sums of unsigned byte lengths: lengths 2 and 3 give {0, 2,
            // 5}. A segment or group therefore holds at most 255 entries.
            while (i <= segmentCount) {
                offset += in.read() & 255;
                segmentStarts[i] = (short)offset;
                i++;
            }
            vertexCount = in.readShort() & 65535;
            offsetX = GameEngine.readShorts(in, vertexCount, null, 0);
            offsetY = GameEngine.readShorts(in, vertexCount, null, 0);
            tileIndex = GameEngine.readBytes(in, vertexCount, null);
            tileFlags = GameEngine.readBytes(in, vertexCount, null);
            groupCount = in.readShort() & 65535;
            groupStarts = new short[groupCount + 1];
            groupStarts[0] = 0;
            offset = 0;
            int k = 1;
            while (k <= groupCount) {
                offset += in.read() & 255;
                groupStarts[k] = (short)offset;
                k++;
            }
            frameTotal = in.readShort() & 65535;
            // Two blocks of one byte per frame are skipped and not kept.
            in.skip(frameTotal);
            in.skip(frameTotal);
            frameIndex = GameEngine.readShorts(in, frameTotal, null, 0);
            frameTable = GameEngine.readBytes(in, frameTotal, null);
            frameFlags = GameEngine.readBytes(in, frameTotal, null);
            // Read as a signed short, so a zero or negative count leaves palettes unloaded.
            paletteCount = (short)in.readShort();
            if (paletteCount > 0) {
                palettes = null;
                palettes = new byte[paletteCount][partCount];
                int p = 0;
                while (p < paletteCount) {
                    palettes[p] = GameEngine.readBytes(in, partCount, null);
                    p++;
                }
            }
            return;
        }
        catch (Exception e) {
            ExceptionLogger.logException(e);
            return;
        }
    }

    final int[] measureFrame(int segment, int x, int y, int flip) {
        // 2^30 and -2^30 start the box as empty, inverted bounds, so the first tile sets it.
        GameEngine.setBounds(colorBuffer, 1073741824, 1073741824, -1073741824, -1073741824);
        int savedMode = drawMode;
        drawMode = 2;
        // drawSegment catches its own exceptions, so the saved mode is always restored; the
        // returned array is shared and is overwritten by the next call.
        drawSegment(segment, x, y, flip);
        drawMode = savedMode;
        return colorBuffer;
    }

    final int getPartCount(int group) { return groupStarts[group + 1] - groupStarts[group]; }
    /**
     * Per-frame unsigned byte, used by AnimatedEntity as the tick count of a frame.
     */
    final int getPartValue(int group, int index) { return frameTable[groupStarts[group] + index] & 255; }
}
