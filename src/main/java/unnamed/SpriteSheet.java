/*
 * Loads and draws sprite sheets in which each frame is a list of pieces, and each piece places one
 * sprite rectangle at an offset with its own flip and axis-swap flags. load reads sprite sizes,
 * frame, sequence and remap tables; loadPalettes and loadAlpha add per-sprite palette-indexed
 * pixel and alpha data; compile then builds half-scale copies, so that call order is needed before
 * half-scale drawing. drawFrame walks a frame's pieces and, depending on the static renderMode,
 * draws them through the SDK graphics, blits them into a shared int color table, or only grows a
 * bounding box. The static state (halfScale, renderMode, clip, color table and add table) is
 * shared by every instance, so callers set it before drawing.
 */
package unnamed;

import com.ea.sdk.DataStream;
import com.ea.sdk.ImageFactory;
import com.ea.sdk.SdkGraphics;
import com.ea.sdk.SdkImage;
import java.io.IOException;

public final class SpriteSheet {
    /**
     * Selects what drawFrame does with each piece: 0 draws through graphics, 2 only merges piece
     * rectangles into pixelBuffer, and 3 and 4 write into the static color table, each only while
     * the matching TileMap switch is on. Shared by all sheets.
     */
    static int renderMode;
    /**
     * When true, piece offsets and sizes are halved and the half-scale images or packed data built
     * by compile are used instead of the full-size ones.
     */
    public static boolean halfScale = false;
    private static boolean savedHalfScale;
    public static boolean halfScaleStacked = false;
    /**
     * Three bytes used by tintColor as percentage weights for red (bits 16-23), green (bits 8-15)
     * and blue (bits 0-7).
     */
    public int tint = 0;
    /**
     * Bounds record filled in mode 2 through MathUtil2 and returned by renderFrame, so a returned
     * result is overwritten by the next renderFrame on any sheet.
     */
    static int[] pixelBuffer = new int[4];
    /**
     * Target of drawRegion and drawRGB in mode 0; setGraphics must be called before drawing in
     * that mode.
     */
    static SdkGraphics graphics;
    static void setGraphics(SdkGraphics g) {
        graphics = g;
    }
    /**
     * Pushes a half-scale value while remembering the previous one in savedHalfScale; only one
     * saved level exists, and restoreHalfScale pops it.
     */
    public static void setHalfScale(boolean enabled) {
        // In GameScreen mode 1 half scale is forced off, whatever the caller asks.
        if (GameScreen.mode == 1) {
            enabled = false;
        }
        // An unrestored earlier call is undone first, so the value saved below is the one from
        // before that earlier call rather than the value it pushed.
        if (halfScaleStacked) {
            restoreHalfScale();
        }
        savedHalfScale = halfScale;
        halfScale = enabled;
        halfScaleStacked = true;
    }
    /**
     * Sets the flag without touching savedHalfScale or halfScaleStacked, so a later
     * restoreHalfScale still returns to what setHalfScale saved.
     */
    public static void setHalfScaleDirect(boolean enabled) {
        if (GameScreen.mode == 1) {
            enabled = false;
        }
        halfScale = enabled;
    }
    public static void restoreHalfScale() {
        // In mode 1 the flag is only cleared and halfScaleStacked stays set, so the next
        // setHalfScale restores once more before saving.
        if (GameScreen.mode == 1) {
            halfScale = false;
        } else {
            halfScaleStacked = false;
            halfScale = savedHalfScale;
        }
    }
    /**
     * Maps the three-bit piece orientation used in this class (1 mirrors x, 2 mirrors y, 4 swaps
     * axes) to the transform code passed to drawRegion.
     */
    private static int[] subTileOrder = { 0, 2, 1, 3, 5, 7, 4, 6 };
    /**
     * Compared against 0, 2 and 17 to pick special cases in drawFrame and renderSpriteBuffer.
     */
    int kind;
    /**
     * Bit 1 selects palette-indexed data instead of rawImages, bit 2 makes drawFrame cache pieces
     * as images instead of drawing RGB buffers, and bit 4 means per-pixel alpha data is used.
     */
    int flags;
    int unitSize;
    private int spriteCount;
    /**
     * Source position of each sprite inside rawImages; only read when flag bit 1 is clear, and
     * when null drawFrame uses 0.
     */
    private short[] originX;
    private short[] originY;
    /**
     * Full-size width and height of each sprite, indexed by sprite.
     */
    private short[] widths;
    private short[] heights;
    private int frameTableSize;
    /**
     * Prefix sums of per-frame piece counts: the pieces of frame f are indices frameStart[f] to
     * frameStart[f+1]-1 in the pixel arrays below.
     */
    short[] frameStart;
    private int pixelCount;
    /**
     * Per-piece offset, sprite index and orientation flags, all indexed by piece.
     */
    short[] pixelX;
    short[] pixelY;
    private short[] pixelSprite;
    private byte[] pixelFlags;
    private int seqCount;
    /**
     * Prefix sums like frameStart, giving each sequence's range in partIndex and partFlags.
     */
    short[] seqStart;
    private int partCount;
    short[] partIndex;
    private byte[] partFlags;
    /**
     * Selects the entry of rawImages, images, palettes, paletteAlpha and imageCache used while
     * drawing, so the same shapes can be drawn in several colorings.
     */
    public int currentFrame;
    SdkImage[] rawImages;
    SdkImage[] images;
    /**
     * Indexed as [0 for full scale, 1 for half scale][palette][sprite]; levels are created lazily
     * by getSpriteImage.
     */
    SdkImage[][][] imageCache;
    private int colorDepth;
    /**
     * Byte offset of each sprite in pixelData, with one extra end entry so sprite k spans
     * dataOffsets[k] up to dataOffsets[k+1].
     */
    private int[] dataOffsets;
    byte[] pixelData;
    /**
     * Half-scale counterparts built by compile: packedData with packedOffsets for pixels,
     * packedAlpha with packedAlphaOffsets for alpha.
     */
    private int[] packedOffsets;
    private byte[] packedData;
    private int[][] palettes;
    private byte[] alphaData;
    private int[] alphaOffsets;
    private byte[] packedAlpha;
    private int[] packedAlphaOffsets;
    /**
     * Per palette, a table mapping a pixel's alpha byte from alphaData to the opacity level used
     * when drawing.
     */
    private byte[][] paletteAlpha;
    /**
     * When 0 or more, selects a table in remaps that replaces each piece's sprite index before
     * drawing; -1 turns remapping off.
     */
    int remapIndex = -1;
    private int remapCount = 0;
    private short[][] remaps;
    SpriteSheet(int flags, int kind) {
        this.flags = flags;
        this.kind = kind;
    }
    /**
     * Combines a piece's own orientation with an outer transform. Without the swap bit a plain XOR
     * works; with it, the outer x and y mirrors act on the other axis, so they toggle bits 2 and 1
     * instead, and an outer swap toggles all three bits. Example: mask 4 with transform 1 gives 4
     * ^ 2 = 6.
     */
    private static int applyTransform(int mask, int transform) {
        if ((mask & 0x4) == 0) {
            return mask ^ transform;
        }
        if ((transform & 0x1) != 0) {
            mask ^= 0x2;
        }
        if ((transform & 0x2) != 0) {
            mask ^= 0x1;
        }
        if ((transform & 0x4) != 0) {
            mask ^= 0x7;
        }
        return mask;
    }
    /**
     * Draws entry offset of sequence seq; applyTransform(0, t) returns t unchanged because 0 has
     * no swap bit, so transformMask is passed through.
     */
    final void drawPart(int seq, int offset, int x, int y, int transformMask) {
        int index = seqStart[seq] + offset;
        drawFrame(partIndex[index], x, y, applyTransform(0, transformMask));
    }
    final void drawFrame(int frame, int x, int y, int transform) {
        // Frame 96 of kind 2 sheets is skipped while GameScreen effects are disabled.
        if (!GameScreen.effectsEnabled && frame == 96 && this.kind == 2) {
            return;
        }

        try {
            // The piece count comes from consecutive prefix sums; e.g. frameStart values 7 and 10
            // give pieces 7, 8 and 9.
            int npixel = frameStart[frame + 1] - frameStart[frame];
            for (int i = 0; i < npixel; ++i) {
                int pidx = this.frameStart[frame] + i;
                // Halving uses an arithmetic shift, so negative offsets round toward minus
                // infinity, e.g. -5 becomes -3.
                int offX = halfScale ? (this.pixelX[pidx] >> 1) : this.pixelX[pidx];
                int offY = halfScale ? (this.pixelY[pidx] >> 1) : this.pixelY[pidx];
                short pfrm = this.pixelSprite[pidx];
                int pflags = this.pixelFlags[pidx] & 255;
                // These halved sizes round up and are only used to mirror the offsets in the
                // transform branch below.
                int wp = halfScale ? (this.widths[pfrm] >> 1) + (this.widths[pfrm] & 1) : this.widths[pfrm];
                int hp = halfScale ? (this.heights[pfrm] >> 1) + (this.heights[pfrm] & 1) : this.heights[pfrm];
                if ((transform & 7) != 0) {
                    int tmpW;
                    int tmpH;
                    // A piece with its own swap bit occupies height by width, so mirroring must
                    // use the swapped extents.
                    if ((pflags & 4) == 0) {
                        tmpW = wp;
                        tmpH = hp;
                    } else {
                        tmpW = hp;
                        tmpH = wp;
                    }

                    // Mirroring reflects the piece's rectangle about the frame origin: a piece at
                    // x 4 that is 10 wide moves to x -14, so its right edge lands at -4.
                    if ((transform & 1) != 0) {
                        offX = -offX - tmpW;
                    }

                    if ((transform & 2) != 0) {
                        offY = -offY - tmpH;
                    }

                    // Swapping axes maps the offset (x, y) to (-y - h, x) with h the piece's
                    // current height.
                    if ((transform & 4) != 0) {
                        int swap = offX;
                        offX = -offY - tmpH;
                        offY = swap;
                    }

                    // The piece's own flags are composed only after its position, because the
                    // offsets above use the piece's original swap bit.
                    pflags = applyTransform(pflags, transform);
                }

                int drawY = y + offY;
                int drawX = x + offX;
                int spriteIdx = pfrm;
                // In mode 3, sprites 2 and 3 of kind 17 are not drawn at all.
                if (renderMode != 3 || kind != 17 || spriteIdx != 2 && spriteIdx != 3) {
                    // Remapping changes only the image drawn; the offsets and the rounded sizes
                    // above keep using the piece's original sprite index.
                    if (remapIndex >= 0) {
                        spriteIdx = remaps[remapIndex][spriteIdx];
                    }

                    int srcX = originX == null ? 0 : (halfScale ? (originX[spriteIdx] >> 1) : originX[spriteIdx]);
                    int srcY = originY == null ? 0 : (halfScale ? (originY[spriteIdx] >> 1) : originY[spriteIdx]);
                    int tmpW = widths[spriteIdx];
                    int tmpH = heights[spriteIdx];
                    // For kind 0 the origin rounds up and the size rounds down, while other kinds
                    // round the origin down and the size up; e.g. origin 3 and width 5 give 2 and
                    // 2 for kind 0, but 1 and 3 otherwise.
                    if (halfScale) {
                        if (kind == 0) {
                            srcX = originX == null ? 0 : (originX[spriteIdx] >> 1) + (originX[spriteIdx] & 1);
                            srcY = originY == null ? 0 : (originY[spriteIdx] >> 1) + (originY[spriteIdx] & 1);
                            tmpW = widths[spriteIdx] >> 1;
                            tmpH = heights[spriteIdx] >> 1;
                        } else {
                            srcX = originX == null ? 0 : originX[spriteIdx] >> 1;
                            srcY = originY == null ? 0 : originY[spriteIdx] >> 1;
                            tmpW = (widths[spriteIdx] >> 1) + (widths[spriteIdx] & 1);
                            tmpH = (heights[spriteIdx] >> 1) + (heights[spriteIdx] & 1);
                        }
                    }

                    int tmpFlag = pflags & 7;
                    if (renderMode == 0) {
                        // Without flag bit 1 the piece is cut from the whole sheet image of the
                        // current frame, taking the half-scale copy built by compile when
                        // halfScale is set.
                        if ((flags & 1) == 0) {
                            SdkImage img = halfScale ? images[currentFrame] : rawImages[currentFrame];
                            graphics.drawRegion(img, srcX, srcY, tmpW, tmpH, subTileOrder[tmpFlag], drawX, drawY, 20);
                        } else {
                            SdkImage imgCache = null;
                            int halfIdx = halfScale ? 1 : 0;
                            // A missing level at any depth of the cache counts as a miss.
                            if (imageCache != null && imageCache[halfIdx] != null && imageCache[halfIdx][currentFrame] != null) {
                                imgCache = imageCache[halfIdx][currentFrame][spriteIdx];
                            }

                            if (imgCache == null) {
                                // Without flag bit 2 the piece is decoded into a fresh RGB buffer
                                // on every draw; with swapped axes the buffer is height pixels
                                // wide, matching the scan length renderSpriteBuffer used.
                                if ((flags & 2) == 0) {
                                    final int[] buffer = renderSpriteBuffer(spriteIdx, tmpFlag);
                                    if ((tmpFlag & 4) == 0) {
                                        graphics.drawRGB(buffer, 0, tmpW, drawX, drawY, tmpW, tmpH, true);
                                    } else {
                                        graphics.drawRGB(buffer, 0, tmpH, drawX, drawY, tmpH, tmpW, true);
                                    }
                                    // The piece is already drawn, so the drawRegion below is
                                    // skipped for it.
                                    continue;
                                }
                                // With flag bit 2 a miss builds and stores the image, so later
                                // draws of this sprite, palette and scale reuse it.
                                imgCache = getSpriteImage(spriteIdx);
                            }

                            // Cached images hold one sprite in its stored orientation, so the
                            // piece's orientation is applied here by drawRegion.
                            graphics.drawRegion(imgCache, 0, 0, tmpW, tmpH, subTileOrder[tmpFlag], drawX, drawY, 20);
                        }
                    } else if ((TileMap.modeThreeEnabled && renderMode == 3) || (TileMap.modeFourEnabled && renderMode == 4)) {
                        if ((flags & 1) != 0) {
                            final int[] palette = palettes[currentFrame];
                            if (!halfScale) {
                                final byte[] paletteAlpha = this.paletteAlpha == null ? null : this.paletteAlpha[this.currentFrame];
                                final int alphaDataOffset = alphaOffsets == null ? 0 : alphaOffsets[spriteIdx];
                                blitRows(colorDepth, palette, paletteAlpha, pixelData, alphaData, dataOffsets[spriteIdx], alphaDataOffset, tmpW, tmpH, colorTable, colorTableOffset, drawX, drawY, tmpFlag);
                            } else {
                                final byte[] paletteAlpha = this.paletteAlpha == null ? null : this.paletteAlpha[this.currentFrame];
                                final int alphaDataOffset = packedAlphaOffsets == null ? 0 : packedAlphaOffsets[spriteIdx];
                                blitRows(colorDepth, palette, paletteAlpha, packedData, packedAlpha, packedOffsets[spriteIdx], alphaDataOffset, tmpW, tmpH, colorTable, colorTableOffset, drawX, drawY, tmpFlag);
                            }
                        }
                    } else if (renderMode == 2) {
                        // Mode 2 draws nothing; it grows pixelBuffer by the piece's on-screen
                        // rectangle, using swapped extents for pieces with the swap bit.
                        int boundWidth = tmpW;
                        int boundHeight = tmpH;
                        if ((tmpFlag & 4) != 0) {
                            boundWidth = tmpH;
                            boundHeight = tmpW;
                        }

                        MathUtil2.mergeBounds(pixelBuffer, pixelBuffer, MathUtil2.setBounds(MathUtil2.tempBounds, drawX, drawY, boundWidth, boundHeight));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuffer().append("DrawFrame sprite=").append(kind).append(", frame=").append(frame).toString();
            ErrorLog.report(e);
        }

    }
    /**
     * Clip rectangle for blitRows as start (inclusive) and end (exclusive) coordinates in the
     * target buffer, shared by all sheets.
     */
    private static int clipStartX;
    private static int clipStartY;
    private static int clipEndX;
    private static int clipEndY;
    /**
     * The clip always starts at 0, 0 and ends at (right, bottom).
     */
    static void setClip(int left, int top, int right, int bottom) {
        clipStartX = 0;
        clipStartY = 0;
        clipEndX = right + 0;
        clipEndY = bottom + 0;
    }
    /**
     * Target int buffer for modes 3 and 4; colorTableOffset is passed to blitRows as its row
     * length.
     */
    private static int[] colorTable;
    private static int colorTableOffset;
    static void setColorTable(int[] table, int offset) {
        colorTable = table;
        colorTableOffset = offset;
    }
    /**
     * Used only in mode 4: addTable maps an intensity level to a packed value to add or subtract,
     * addMode 1 adds and any other value subtracts, and alphaThreshold is subtracted from a
     * palette color's low byte to get the level.
     */
    private static int[] addTable;
    private static int alphaThreshold;
    private static int addMode;
    /**
     * The threshold argument becomes addMode, and effect sets alphaThreshold to 255 - effect, so
     * effect 55 only lets low bytes above 200 produce a level.
     */
    static void setAddTable(int[] table, int effect, int threshold) {
        addTable = table;
        addMode = threshold;
        alphaThreshold = 255 - effect;
    }
    // Decodes palette-indexed bit-packed pixels into the target buffer, clipped and transformed.
    private void blitRows(int depth, int[] palette, byte[] alphaMap, byte[] data, byte[] alpha, int dataOffset, int alphaOffset, int width, int height, int[] target, int scan, int x, int y, int transform) {
        // The destination rectangle is intersected with the clip; if the intersection is empty
        // nothing is written.
        int left = Math.max(clipStartX, x);
        int top = Math.max(clipStartY, y);
        int right;
        int bottom;
        // With the swap bit the sprite covers height columns and width rows in the target.
        if ((transform & 4) != 0) {
            right = x + height;
            bottom = y + width;
        } else {
            right = x + width;
            bottom = y + height;
        }

        int clipRight = Math.min(clipEndX, right);
        int clipBottom = Math.min(clipEndY, bottom);
        int clipW = clipRight - left;
        int clipH = clipBottom - top;
        if (clipW > 0 && clipH > 0) {
            int srcPos = 0;
            int srcSkip = 0;
            int rows = 0;
            int dst = 0;
            int dstSkip = 0;
            int dstStep = 0;
            // Each case sets where writing starts (dst), the step between pixels of one source row
            // (dstStep), the jump at the end of a row (dstSkip), the first source pixel and the
            // per-row source skip. Example for case 0 with scan 100, x 10, y 5, an 8 by 4 sprite
            // and no clipping: dst 510, dstStep 1, dstSkip 92, srcPos 0, srcSkip 0, rows 4.
            switch (transform) {
                case 0:
                    dst = top * scan + left;
                    dstSkip = scan - clipW;
                    dstStep = 1;
                    srcPos = (top - y) * width + (left - x);
                    srcSkip = width - clipW;
                    rows = clipH;
                    break;
                // Mirrored cases start at the far end of a destination row and walk back; after
                // clipW steps of -1, adding scan + clipW lands at the right end of the next row.
                case 1:
                    dst = top * scan + left + clipW - 1;
                    dstSkip = scan + clipW;
                    dstStep = -1;
                    srcPos = (top - y) * width + width - (left - x) - clipW;
                    srcSkip = width - clipW;
                    rows = clipH;
                    break;
                case 2:
                    dst = (top + clipH - 1) * scan + left;
                    dstSkip = -scan - clipW;
                    dstStep = 1;
                    srcPos = (height - (top - y) - clipH) * width + (left - x);
                    srcSkip = width - clipW;
                    rows = clipH;
                    break;
                case 3:
                    dst = (top + clipH - 1) * scan + left + clipW - 1;
                    dstSkip = -scan + clipW;
                    dstStep = -1;
                    srcPos = (height - (top - y) - clipH) * width + width - (left - x) - clipW;
                    srcSkip = width - clipW;
                    rows = clipH;
                    break;
                // Swapped cases write each source row down a destination column with dstStep scan,
                // so rows counts columns and each source row gives clipH pixels; dstSkip moves
                // back to the top of the neighbouring column.
                case 4:
                    dst = top * scan + left + clipW - 1;
                    dstSkip = -clipH * scan - 1;
                    dstStep = scan;
                    srcPos = (height - (left - x) - clipW) * width + (top - y);
                    srcSkip = width - clipH;
                    rows = clipW;
                    break;
                case 5:
                    dst = (top + clipH - 1) * scan + left + clipW - 1;
                    dstSkip = clipH * scan - 1;
                    dstStep = -scan;
                    srcPos = (height - (left - x) - clipW) * width + width - (top - y) - clipH;
                    srcSkip = width - clipH;
                    rows = clipW;
                    break;
                case 6:
                    dst = top * scan + left;
                    dstSkip = -clipH * scan + 1;
                    dstStep = scan;
                    srcPos = (left - x) * width + (top - y);
                    srcSkip = width - clipH;
                    rows = clipW;
                    break;
                case 7:
                    dst = (top + clipH - 1) * scan + left;
                    dstSkip = clipH * scan + 1;
                    dstStep = -scan;
                    srcPos = (left - x) * width + width - (top - y) - clipH;
                    srcSkip = width - clipH;
                    rows = clipW;
                    break;
                default:
                    break;
            }

            // Pixels taken from each source row: clipW for the unswapped cases and clipH for the
            // swapped ones.
            int cols = width - srcSkip;
            switch (depth) {
                case 17:
                case 18:
                case 20:
                case 24: {
                    // Bits per pixel: depths 17, 18, 20 and 24 give 1, 2, 4 and 8; any other depth
                    // draws nothing.
                    int bits = depth - 17 + 1;
                    if (renderMode == 0) {
                        if ((flags & 4) == 0) {
                            // Pixels are packed most significant bit first. Example with 2 bits at
                            // bitPos 10: byte 1 is shifted right by 8 - 2 - 2 = 4 and masked with
                            // 3; the mask also drops sign bits from the signed byte.
                            int mask = (1 << bits) - 1;
                            // Skipped source pixels are counted in bits because the read position
                            // is a bit index.
                            int srcRowSkip = srcSkip * bits;
                            int bitPos = (dataOffset << 3) + srcPos * bits;
                            int row = 0;
                            do {
                                for (int col = 0; col < cols; col++) {
                                    target[dst] = palette[data[bitPos >> 3] >> 8 - bits - (bitPos & 7) & mask];
                                    dst += dstStep;
                                    bitPos += bits;
                                }
                                dst += dstSkip;
                                bitPos += srcRowSkip;
                            } while (++row < rows);
                            return;
                        }

                        // With per-pixel alpha the palette color keeps its RGB while its alpha
                        // byte is replaced by the level alphaMap gives for the pixel's alpha byte;
                        // the alpha stream holds one byte per pixel, so it advances by pixels, not
                        // bits.
                        int mask = (1 << bits) - 1;
                        int bitPos = (dataOffset << 3) + srcPos * bits;
                        int alphaPos = alphaOffset + srcPos;
                        int alphaSkip = srcSkip;
                        int srcRowSkip = srcSkip * bits;
                        int row = 0;
                        do {
                            for (int col = 0; col < cols; col++) {
                                int color = palette[data[bitPos >> 3] >> 8 - bits - (bitPos & 7) & mask];
                                target[dst] = (alphaMap[alpha[alphaPos] & 0xff] & 0xff) << 24 | color & 0xffffff;
                                dst += dstStep;
                                bitPos += bits;
                                alphaPos++;
                            }
                            dst += dstSkip;
                            bitPos += srcRowSkip;
                            alphaPos += alphaSkip;
                        } while (++row < rows);
                        return;
                    }

                    // Mode 3 draws over the existing colorTable contents instead of filling a
                    // fresh buffer.
                    if (renderMode == 3) {
                        if ((flags & 4) == 0) {
                            int mask = (1 << bits) - 1;
                            int srcRowSkip = srcSkip * bits;
                            int bitPos = (dataOffset << 3) + srcPos * bits;
                            int row = 0;
                            do {
                                for (int col = 0; col < cols; col++) {
                                    int color;
                                    // only pixels with the top alpha bit set are drawn
                                    if ((color = palette[data[bitPos >> 3] >> 8 - bits - (bitPos & 7) & mask]) < 0) {
                                        target[dst] = color;
                                    }
                                    dst += dstStep;
                                    bitPos += bits;
                                }
                                dst += dstSkip;
                                bitPos += srcRowSkip;
                            } while (++row < rows);
                            return;
                        }

                        int mask = (1 << bits) - 1;
                        int bitPos = (dataOffset << 3) + srcPos * bits;
                        int alphaPos = alphaOffset + srcPos;
                        int alphaSkip = srcSkip;
                        int srcRowSkip = srcSkip * bits;
                        int row = 0;
                        do {
                            for (int col = 0; col < cols; col++) {
                                int level;
                                // Pixels with level 0 are left unchanged; others are mixed per
                                // channel as (src * level + dest * (255 - level)) >> 8, e.g. level
                                // 128 with source blue 200 over destination blue 100 gives 149,
                                // and the result's alpha byte is 0.
                                if ((level = alphaMap[alpha[alphaPos] & 0xff] & 0xff) != 0) {
                                    int color;
                                    int red = (color = palette[data[bitPos >> 3] >> 8 - bits - (bitPos & 7) & mask]) >> 16 & 0xff;
                                    int green = color >> 8 & 0xff;
                                    int blue = color & 0xff;
                                    int dest;
                                    int destRed = (dest = target[dst]) >> 16 & 0xff;
                                    target[dst] = blue * level + (dest & 0xff) * (255 - level) >> 8 & 0xff
                                            | (green * level + (dest >> 8 & 0xff) * (255 - level) >> 8 & 0xff) << 8
                                            | (red * level + destRed * (255 - level) >> 8 & 0xff) << 16;
                                }
                                dst += dstStep;
                                bitPos += bits;
                                alphaPos++;
                            }
                            dst += dstSkip;
                            bitPos += srcRowSkip;
                            alphaPos += alphaSkip;
                        } while (++row < rows);
                        return;
                    }

                    // Mode 4 only touches pixels whose palette color has its top bit set or is 0
                    // and whose low byte exceeds alphaThreshold; that excess indexes addTable.
                    if (renderMode == 4) {
                        int mask = (1 << bits) - 1;
                        int srcRowSkip = srcSkip * bits;
                        int bitPos = (dataOffset << 3) + srcPos * bits;
                        int row = 0;
                        do {
                            for (int col = 0; col < cols; col++) {
                                int color;
                                int level;
                                if ((color = palette[data[bitPos >> 3] >> 8 - bits - (bitPos & 7) & mask]) <= 0
                                        && (level = (color & 0xff) - alphaThreshold) > 0) {
                                    int add = addTable[level];
                                    if (addMode == 1) {
                                        // additive blend on the packed channel layout
                                        int sum;
                                        int carry;
                                        // Channels sit at bits 18, 9 and 0 with a spare bit above
                                        // each, so an overflowing channel sets its spare bit (26,
                                        // 17 or 8); subtracting that bit shifted down by 8 turns
                                        // it into all ones for the channel, saturating at 255.
                                        // Example: blue 200 plus 100 gives 300, bit 8 set, fill
                                        // 0xFF, and the final mask clears the spare bits, leaving
                                        // 255.
                                        int fill = (carry = (sum = target[dst] + add) & 0x4020100) - (carry >> 8);
                                        int result;
                                        target[dst] = (result = sum | fill) & 0x3fdfeff;
                                    } else {
                                        // subtractive blend, each channel clamped at zero
                                        int dest;
                                        // Red is read from bit 18 up and green from bit 9 up, 8
                                        // bits each, matching the additive layout.
                                        int destRed = (dest = target[dst]) >> 18 & 0xff;
                                        int destGreen = dest >> 9 & 0xff;
                                        int destBlue = dest & 0xff;
                                        int addRed = add >> 18 & 0xff;
                                        int addGreen = add >> 9 & 0xff;
                                        int addBlue = add & 0xff;
                                        int newRed;
                                        if ((newRed = destRed - addRed) < 0) {
                                            newRed = 0;
                                        }
                                        int newGreen;
                                        if ((newGreen = destGreen - addGreen) < 0) {
                                            newGreen = 0;
                                        }
                                        int newBlue;
                                        if ((newBlue = destBlue - addBlue) < 0) {
                                            newBlue = 0;
                                        }
                                        target[dst] = newRed << 18 | newGreen << 9 | newBlue;
                                    }
                                }
                                dst += dstStep;
                                bitPos += bits;
                            }
                            dst += dstSkip;
                            bitPos += srcRowSkip;
                        } while (++row < rows);
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
    }

    /**
     * Turns a color into gray using tint's bytes as percentage weights and keeps the alpha byte.
     * Example: weights 30, 59 and 11 with red 200, green 100 and blue 50 give (6000 + 5900 + 550)
     * / 100 = 124; sums above 255 are clamped.
     */
    private int tintColor(int color) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        int blue = color & 255;
        int alpha = color & -16777216;

        int gray = (red * (this.tint >> 16 & 255) + green * (this.tint >> 8 & 255) + blue * (this.tint & 255)) / 100;
        if (gray > 255) {
            gray = 255;
        }

        return alpha | (gray << 16 | gray << 8 | gray);
    }

    /**
     * Reads the layout block; loadPalettes and loadAlpha depend on the spriteCount set here. An
     * exception is reported and leaves the remaining fields unset.
     */
    public final void load(DataStream reader) {
        try {
            // The first byte is read and not used.
            reader.read();
            this.spriteCount = reader.readShort() & '\uffff';
            // Origins are present only for image-based sheets, those with flag bit 1 clear.
            if ((this.flags & 1) == 0) {
                this.originX = MathUtil2.readShorts(reader, this.spriteCount, null, 0);
                this.originY = MathUtil2.readShorts(reader, this.spriteCount, null, 0);
            }

            this.widths = MathUtil2.readShorts(reader, this.spriteCount, null, 0);
            this.heights = MathUtil2.readShorts(reader, this.spriteCount, null, 0);
            // Each frame's piece count is one unsigned byte, so a frame holds at most 255 pieces;
            // the running sum becomes frameStart.
            this.frameTableSize = reader.readShort() & '\uffff';
            this.frameStart = new short[this.frameTableSize + 1];
            this.frameStart[0] = 0;
            int pos = 0;
            for (int i = 1; i <= this.frameTableSize; ++i) {
                pos += reader.read() & 255;
                this.frameStart[i] = (short) pos;
            }

            this.pixelCount = reader.readShort() & '\uffff';
            this.pixelX = MathUtil2.readShorts(reader, this.pixelCount, null, 0);
            this.pixelY = MathUtil2.readShorts(reader, this.pixelCount, null, 0);
            // Sprite indices take two bytes each only when there are more than 255 sprites,
            // otherwise one byte each; the remap tables below follow the same rule.
            if (this.spriteCount > 255) {
                this.pixelSprite = MathUtil2.readShorts(reader, this.pixelCount, null, 0);
            } else {
                this.pixelSprite = MathUtil2.readShortsFromBytes(reader, this.pixelCount, (short[]) null);
            }

            this.pixelFlags = MathUtil2.readBytes(reader, this.pixelCount, (byte[]) null);
            this.seqCount = reader.readShort() & '\uffff';
            this.seqStart = new short[this.seqCount + 1];
            this.seqStart[0] = 0;
            int seqPos = 0;
            for (int i = 1; i <= this.seqCount; ++i) {
                seqPos += reader.read() & 255;
                this.seqStart[i] = (short) seqPos;
            }
            this.partCount = reader.readShort() & '\uffff';
            // Two blocks of partCount bytes are skipped before the indices and a third after the
            // flags.
            reader.skip(this.partCount);
            reader.skip(this.partCount);
            this.partIndex = MathUtil2.readShorts(reader, this.partCount, null, 0);
            this.partFlags = MathUtil2.readBytes(reader, this.partCount, (byte[]) null);
            reader.skip(this.partCount);
            // remapCount is read as a signed short; zero or a negative value leaves remaps null,
            // so remapIndex must then stay -1.
            this.remapCount = (short) reader.readShort();
            if (this.remapCount > 0) {
                this.remaps = new short[this.remapCount][];

                for (int r = 0; r < this.remapCount; ++r) {
                    if (this.spriteCount > 255) {
                        this.remaps[r] = MathUtil2.readShorts(reader, this.spriteCount, null, 0);
                    } else {
                        this.remaps[r] = MathUtil2.readShortsFromBytes(reader, this.spriteCount, (short[]) null);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    /**
     * Must follow load, since spriteCount sizes the offset table. Reads depth, palette format,
     * palette count and colors per palette as unsigned bytes, then the palettes and every sprite's
     * pixel data; errors are reported, not thrown.
     */
    public final void loadPalettes(DataStream reader) {
        try {
            this.colorDepth = reader.read() & 255;
            int format = reader.read() & 255;
            int paletteCount = reader.read() & 255;
            int colorCount = reader.read() & 255;
            this.palettes = new int[paletteCount][];

            int i;
            for (i = 0; i < paletteCount; ++i) {
                this.palettes[i] = new int[colorCount];
                switch (format) {
                    // Formats 5 and 69 hold 16-bit colors with 5, 6 and 5 bits for red, green and
                    // blue, widened into opaque ARGB by moving each field to the top of its byte;
                    // e.g. 0xFFFF becomes 0xFFF8FCF8. One reserved value maps to a fixed color
                    // whose alpha bits are 0.
                    case 5:
                    case 69:
                        short[] paletteColorsShort = MathUtil2.readShorts(reader, colorCount, null, 0);

                        for (int k = 0; k < colorCount; ++k) {
                            short color = paletteColorsShort[k];
                            int argb;
                            if ((color & '\uffff') == 63519) {
                                argb = 16711935;
                            } else {
                                argb = -16777216 | (color & '\uf800') << 8 | (color & 2016) << 5 | (color & 31) << 3;
                            }

                            this.palettes[i][k] = argb;
                        }
                        break;
                    // Format 129 reads full 32-bit colors; any other format leaves the palette
                    // filled with 0.
                    case 129:
                        for (int k = 0; k < colorCount; ++k) {
                            this.palettes[i][k] = reader.readInt();
                        }
                        break;
                    default:
                        break;
                }
            }

            // Each sprite's byte length is summed into dataOffsets, whose last entry is the total,
            // and the whole pixel block is then read at once.
            this.dataOffsets = new int[this.spriteCount + 1];
            int length = 0;

            for (i = 0; i < this.spriteCount; ++i) {
                this.dataOffsets[i] = length;
                length += reader.readShort() & '\uffff';
            }

            this.dataOffsets[this.spriteCount] = length;
            this.pixelData = MathUtil2.readBytes(reader, length, (byte[]) null);
        } catch (Exception e) {
            ErrorLog.report(e);
        }
    }

    /**
     * Must follow load. Reads the per-palette alpha tables (after two unused bytes, a table count
     * and size) and the per-sprite alpha data, with offsets built like dataOffsets; unlike the
     * other loaders it passes read errors to the caller.
     */
    public final void loadAlpha(DataStream reader) throws IOException {
        reader.read();
        reader.read();
        int length = reader.read() & 255;
        int i = reader.read() & 255;
        this.paletteAlpha = new byte[length][];

        int r;
        for (r = 0; r < length; ++r) {
            this.paletteAlpha[r] = new byte[i];

            for (int j = 0; j < i; ++j) {
                this.paletteAlpha[r][j] = (byte) reader.read();
            }
        }

        this.alphaOffsets = new int[this.spriteCount + 1];
        r = 0;

        for (i = 0; i < this.spriteCount; ++i) {
            this.alphaOffsets[i] = r;
            r += reader.readShort() & '\uffff';
        }

        this.alphaOffsets[this.spriteCount] = r;
        this.alphaData = MathUtil2.readBytes(reader, r, (byte[]) null);
    }
    /**
     * Measures a frame without drawing it: pixelBuffer is reset to extreme values, drawFrame runs
     * in mode 2 so each piece merges its rectangle in, and the previous mode is restored before
     * the shared buffer is returned.
     */
    final int[] renderFrame(int frame, int x, int y, int transformMask) {
        MathUtil2.setBounds(pixelBuffer, 1073741824, 1073741824, -1073741824, -1073741824);
        int savedMode = renderMode;
        renderMode = 2;
        drawFrame(frame, x, y, transformMask);
        renderMode = savedMode;
        return pixelBuffer;
    }
    /**
     * Number of entries in sequence seq, from consecutive seqStart values.
     */
    final int getPartCount(int seq) {
        return seqStart[seq + 1] - seqStart[seq];
    }
    /**
     * Flags of one sequence entry, read as an unsigned byte.
     */
    final int getPartFlags(int seq, int offset) {
        return partFlags[seqStart[seq] + offset] & 255;
    }
    /**
     * Decodes one sprite into a new ARGB buffer through blitRows at origin 0, 0 in the given
     * orientation; with the swap bit the buffer is laid out height pixels wide. Returns null for
     * sprites 2 and 3 of kind 17.
     */
    private int[] renderSpriteBuffer(int spriteIndex, int transformMask) {
        if (this.kind == 17 && (spriteIndex == 2 || spriteIndex == 3)) {
            return null;
        } else {
            int spriteWidth = halfScale ? (this.widths[spriteIndex] >> 1) + (this.widths[spriteIndex] & 1) : this.widths[spriteIndex];
            int spriteHeight = halfScale ? (this.heights[spriteIndex] >> 1) + (this.heights[spriteIndex] & 1) : this.heights[spriteIndex];
            int[] palette = this.palettes[this.currentFrame];
            int[] buffer = new int[spriteWidth * spriteHeight];
            byte[] alpha = this.paletteAlpha == null ? null : this.paletteAlpha[this.currentFrame];
            int bufW = spriteWidth;
            int bufH = spriteHeight;
            if ((transformMask & 4) != 0) {
                bufW = spriteHeight;
                bufH = spriteWidth;
            }
            // The clip is static, so it stays at this buffer's size for later blitRows calls until
            // setClip is called again.
            setClip(0, 0, bufW, bufH);
            // Full scale reads the loaded data; half scale reads the packed copy made by compile.
            if (!halfScale) {
                int alphaOffset = this.alphaOffsets == null ? 0 : this.alphaOffsets[spriteIndex];
                blitRows(this.colorDepth, palette, alpha, this.pixelData, this.alphaData, this.dataOffsets[spriteIndex], alphaOffset, spriteWidth, spriteHeight, buffer, bufW, 0, 0, transformMask);
            } else {
                int alphaOffset = this.packedAlphaOffsets == null ? 0 : this.packedAlphaOffsets[spriteIndex];
                blitRows(this.colorDepth, palette, alpha, this.packedData, this.packedAlpha, this.packedOffsets[spriteIndex], alphaOffset, spriteWidth, spriteHeight, buffer, bufW, 0, 0, transformMask);
            }
            return buffer;
        }
    }
    /**
     * Builds the image of one sprite under the current palette and scale and stores it in
     * imageCache, creating cache levels as needed; it re-renders on every call, and drawFrame only
     * calls it on a miss.
     */
    private SdkImage getSpriteImage(int spriteIndex) {
        if (this.imageCache == null) {
            this.imageCache = new SdkImage[2][][];
        }
        int cacheIdx = halfScale ? 1 : 0;
        if (this.imageCache[cacheIdx] == null) {
            this.imageCache[cacheIdx] = new SdkImage[this.palettes.length][];
        }
        if (this.imageCache[cacheIdx][this.currentFrame] == null) {
            this.imageCache[cacheIdx][this.currentFrame] = new SdkImage[this.spriteCount];
        }
        // A 1 by 1 placeholder stays in the cache when renderSpriteBuffer returns null.
        if (this.imageCache[cacheIdx][this.currentFrame][spriteIndex] == null) {
            this.imageCache[cacheIdx][this.currentFrame][spriteIndex] = ImageFactory.createImage(1, 1);
        }
        int spriteWidth = halfScale ? (this.widths[spriteIndex] >> 1) + (this.widths[spriteIndex] & 1) : this.widths[spriteIndex];
        int spriteHeight = halfScale ? (this.heights[spriteIndex] >> 1) + (this.heights[spriteIndex] & 1) : this.heights[spriteIndex];
        int[] pixels;
        if ((pixels = this.renderSpriteBuffer(spriteIndex, 0)) != null) {
            this.imageCache[cacheIdx][this.currentFrame][spriteIndex] = ImageFactory.createRGBImage(pixels, spriteWidth, spriteHeight, 256);
        }

        return this.imageCache[cacheIdx][this.currentFrame][spriteIndex];
    }
    /**
     * Renders every sprite for every palette at both scales, then drops the source data; compile
     * must have run first because half-scale rendering reads packedData. Afterwards
     * palette-indexed pieces can only be drawn from images already in imageCache.
     */
    public final void buildAllFrames() {
        if ((this.flags & 1) == 0) {
            return;
        }
        int length = this.palettes.length;
        for (int i = 0; i < length; i++) {
            this.buildFrame(i);
        }
        this.freeSourceData();
    }
    /**
     * Drops all palette, pixel and alpha arrays so they can be collected; the cache and the layout
     * tables are kept.
     */
    public final void freeSourceData() {
        this.palettes = null;
        this.paletteAlpha = null;
        this.pixelData = null;
        this.packedData = null;
        this.dataOffsets = null;
        this.packedOffsets = null;
        this.alphaData = null;
        this.packedAlpha = null;
        this.alphaOffsets = null;
        this.packedAlphaOffsets = null;
        System.gc();
    }
    public final void setCurrentFrame(int frameIndex) {
        this.currentFrame = frameIndex;
    }
    /**
     * Fills the cache for one palette at both scales, temporarily switching the static halfScale
     * and currentFrame and restoring both afterwards.
     */
    public final void buildFrame(int frameIndex) {
        boolean savedHalf = halfScale;
        int savedFrame = this.currentFrame;
        this.currentFrame = frameIndex;

        int i;
        for (i = 0; i < this.spriteCount; ++i) {
            halfScale = false;
            this.getSpriteImage(i);
            halfScale = true;
            this.getSpriteImage(i);
        }

        this.currentFrame = savedFrame;
        halfScale = savedHalf;
    }
    /**
     * Prepares half-scale data by keeping every other pixel of every other row. Image sheets get
     * one downsampled image per raw image; palette-indexed sheets get packedData, packedAlpha when
     * flag bit 4 is set, and optional tinting of the palettes. Unless keepSource is true the
     * full-size source is released.
     */
    public final void compile(boolean keepSource, boolean applyTint) {
        if ((this.flags & 1) == 0) {
            int count = this.rawImages.length;
            this.images = new SdkImage[count];
            // The rgb buffer is sized from the first raw image and reused for every image.
            int width = this.rawImages[0].getWidth();
            int height = this.rawImages[0].getHeight();
            int[] rgb = new int[width * height];

            for (int i = 0; i < count; ++i) {
                this.rawImages[i].getRGB(rgb, 0, width, 0, 0, width, height);
                int j = 0;
                int k = width * height;
                // Output is written into the array being read; j never passes p, so no source
                // pixel is overwritten before it is read. Example: width 5 keeps columns 0, 2 and
                // 4, giving the rounded-up width 3.
                for (int row = 0; row < k; row += width << 1) {
                    int rowEnd = row + width;
                    for (int p = row; p < rowEnd; p += 2) {
                        rgb[j++] = applyTint ? this.tintColor(rgb[p]) : rgb[p];
                    }
                }

                this.images[i] = ImageFactory.createRGBImage(rgb, (width >> 1) + (width & 1), (height >> 1) + (height & 1), 256);
            }

            if (!keepSource) {
                this.rawImages = null;
            }
            System.gc();
            return;
        }

        this.packedOffsets = new int[this.spriteCount + 1];
        int bits = this.colorDepth - 17 + 1;
        int length = 0;

        // packedData is sized from the rounded-up half dimensions in bits converted to bytes, plus
        // heights / 2 extra bytes per sprite when a pixel is not a whole byte.
        for (int i = 0; i < this.spriteCount; ++i) {
            length += ((this.widths[i] >> 1) + (this.widths[i] & 1)) * ((this.heights[i] >> 1) + (this.heights[i] & 1)) * bits >> 3;
            if ((bits & 7) != 0) {
                length += this.heights[i] >> 1;
            }
        }

        this.packedData = new byte[length];
        int mask = (1 << bits) - 1;
        int dataLength = 0;

        for (int k = 0; k < this.spriteCount; ++k) {
            int rowBits = this.widths[k] * bits;

            // Walks the source two rows at a time, copying every second pixel of the first row bit
            // by bit, most significant bit first, into packedData.
            for (int j = this.dataOffsets[k] << 3; j < this.dataOffsets[k + 1] << 3; j += rowBits << 1) {
                int rowEnd = j + rowBits;
                for (int l = j; l < rowEnd; l += bits << 1) {
                    this.packedData[dataLength >> 3] |= (this.pixelData[l >> 3] >> 8 - bits - (l & 7) & mask)
                            << 8
                            - bits
                            - (dataLength & 7);
                    dataLength += bits;
                }

                if (((dataLength = dataLength >> 3 << 3) & 7) != 0) {
                    dataLength += 8;
                }
            }

            // packedOffsets[0] keeps its default 0; each later entry is the byte where the next
            // sprite starts.
            this.packedOffsets[k + 1] = dataLength >> 3;
        }

        if ((this.flags & 4) != 0) {
            this.packedAlphaOffsets = new int[this.spriteCount + 1];
            int total = 0;

            for (int i = 0; i < this.spriteCount; ++i) {
                total += ((this.widths[i] >> 1) + (this.widths[i] & 1)) * ((this.heights[i] >> 1) + (this.heights[i] & 1));
            }

            this.packedAlpha = new byte[total];
            int pos = 0;

            for (int j = 0; j < this.spriteCount; ++j) {
                // Alpha has one byte per pixel, so the same every-other-pixel, every-other-row
                // selection works directly on bytes.
                for (int start = this.alphaOffsets[j]; start < this.alphaOffsets[j + 1]; start += this.widths[j] << 1) {
                    int rowEnd = start + this.widths[j];
                    for (int p = start; p < rowEnd; p += 2) {
                        this.packedAlpha[pos++] = this.alphaData[p];
                    }
                }

                this.packedAlphaOffsets[j + 1] = pos;
            }
        }

        // Tinting rewrites palette entries in place, so each call with applyTint tints the
        // already-tinted colors again.
        for (int i = 0; i < this.palettes.length; ++i) {
            for (int c = 0; c < this.palettes[i].length; ++c) {
                this.palettes[i][c] = applyTint ? this.tintColor(this.palettes[i][c]) : this.palettes[i][c];
            }
        }

        // Only full-size data is released; palettes and the packed copies stay because drawing
        // still reads them.
        if (!keepSource) {
            this.pixelData = null;
            this.dataOffsets = null;
            if ((this.flags & 4) != 0) {
                this.alphaData = null;
                this.alphaOffsets = null;
            }
        }
        System.gc();
    }
}
