/*
 * Loads a compact binary scene description and draws any of its frames onto a MIDP Graphics. load
 * splits the stream into flat arrays for palette, image ids, typed key values, points, animation
 * tracks and commands, with a per-frame start table into each. drawFrame copies one frame's points
 * into workVertices, applies the tracks for the given time, then walks the frame's commands,
 * taking one or two points per command. Images are loaded and dropped on demand, and the
 * MenuCursor slots are handed out to cursor commands between updatePlayers calls. update drives
 * the scroll time used by overlong single-line text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.ea.sdk.TextBuffer;

/**
 * Bytecode-driven map renderer.
 *
 * The map binary interleaves three concerns:
 *  - vertex data per frame,
 *  - keyframes that animate single vertex values over time,
 *  - draw calls (rectangles, sprites, text, images) with per-call
 *    parameters.
 */
public final class MapRenderer {
    /**
     * When false, opcodes 5 and 10 in frame 1 skip elements whose left edge lies left of a quarter
     * of scaleX.
     */
    private boolean fullDetail = true;
    /**
     * Flat RGB triples read as unsigned bytes; colour index n occupies entries 3n to 3n+2.
     */
    private int[] palette;
    /**
     * Image ids and loaded images share an index; an images entry stays null until loadImage fills
     * it.
     */
    private int[] imageIds;
    private Image[] images;
    /**
     * Cursors handed out in order by opcode 3; nextPlayer is the next free slot and is rewound by
     * updatePlayers.
     */
    private MenuCursor[] players;
    private int nextPlayer;
    /**
     * Typed entries of three shorts each (value, type, extra byte), queried by getKeyframeValue,
     * findKeyValue and findThresholdValue; drawing never reads them.
     */
    private short[] keyframes;
    /**
     * Four shorts per point: x, y, and two factors from 0 to 255 that add a share of the draw size
     * in drawFrame.
     */
    private short[] vertices;
    /**
     * Same layout as vertices; drawFrame overwrites one frame's range with animated values, so
     * each frame, including nested ones, writes only its own range.
     */
    private short[] workVertices;
    /**
     * Track entries of three shorts: mode in the top two bits over a 14-bit component offset, then
     * key time and key value.
     */
    private short[] edges;
    private short[] commands;
    /**
     * Each start table has frameCount + 1 entries; frame f spans start[f] up to start[f + 1],
     * because load writes the final position as a closing sentinel.
     */
    private short[] keyframeStart;
    private short[] vertexStart;
    private short[] edgeStart;
    private short[] commandStart;
    private TextView renderer;
    private ResourceLoader imageLoader;
    private ActorBase sprites;
    /**
     * Scroll time with 16 fractional bits; drawItem uses time >> 16 as a pixel offset.
     */
    private int time;
    /**
     * Delay, in elapsed units, before time starts advancing; reset sets it to 500.
     */
    private int tickCounter;
    // Number of points (1 or 2) each command opcode takes from the vertex list
    private static final int[] paramCounts = new int[12];

    static {
        paramCounts[2] = 1;
        paramCounts[8] = 1;
        paramCounts[10] = 1;
        paramCounts[3] = 1;
        paramCounts[4] = 1;
        paramCounts[5] = 1;
        paramCounts[1] = 2;
        paramCounts[0] = 2;
        paramCounts[7] = 2;
        paramCounts[6] = 2;
        paramCounts[9] = 2;
        paramCounts[11] = 2;
    }

    /**
     * Any IOException during load is swallowed; the fields keep whatever was allocated before the
     * failure, and players is created only after every frame has been read.
     */
    public MapRenderer(DataInputStream in, TextView v, ResourceLoader img) {
        renderer = v;
        imageLoader = img;
        try {
            load(in);
        } catch (IOException e) {
        }
    }

    private final void load(DataInputStream stream) throws IOException {
        // Counts read with readByte are signed, so frame, palette and image counts must stay
        // within 0 to 127; a larger byte gives a negative count.
        int frameCount = stream.readByte();
        palette = new int[stream.readByte() * 3];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = stream.readUnsignedByte();
        }
        imageIds = new int[stream.readByte()];
        images = new Image[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            imageIds[i] = readShortSafe(stream);
        }
        // Totals are array lengths in shorts, not entry counts: three per key entry, four per
        // point, three per track entry, and one per opcode plus one per operand.
        int commandTotal = stream.readShort();
        int vertexTotal = stream.readShort();
        int edgeTotal = stream.readShort();
        int keyframeTotal = stream.readShort();
        keyframeStart = new short[frameCount + 1];
        vertexStart = new short[frameCount + 1];
        edgeStart = new short[frameCount + 1];
        commandStart = new short[frameCount + 1];
        keyframes = new short[keyframeTotal];
        commands = new short[commandTotal];
        vertices = new short[vertexTotal];
        workVertices = new short[vertexTotal];
        edges = new short[edgeTotal];
        int keyframePos = 0;
        int vertexPos = 0;
        int edgePos = 0;
        int commandPos = 0;
        int frame = 0;
        // Each frame records its start offsets, then reads command count, keys, points, tracks and
        // commands in that fixed order; the command count comes first but its commands come last.
        while (frame < frameCount) {
            keyframeStart[frame] = (short) keyframePos;
            vertexStart[frame] = (short) vertexPos;
            edgeStart[frame] = (short) edgePos;
            commandStart[frame] = (short) commandPos;
            int commandCount = stream.readByte();
            int keyframeCount = stream.readByte();
            for (int i = 0; i < keyframeCount; i++) {
                keyframes[keyframePos++] = stream.readShort();
                keyframes[keyframePos++] = (short) stream.readByte();
                keyframes[keyframePos++] = (short) stream.readByte();
            }
            int vertexCount = stream.readByte();
            for (int i = 0; i < vertexCount; i++) {
                vertices[vertexPos++] = stream.readShort();
                vertices[vertexPos++] = stream.readShort();
                vertices[vertexPos++] = (short) stream.readUnsignedByte();
                vertices[vertexPos++] = (short) stream.readUnsignedByte();
            }
            int triangleCount = stream.readShort();
            for (int i = 0; i < triangleCount; i++) {
                // The component offset must be below 16384 so that the mode can occupy bits 14 and
                // 15.
                edges[edgePos] = stream.readShort();
                // Interpolation mode goes into the top two bits
                edges[edgePos] = (short) (edges[edgePos] | (stream.readByte() << 14));
                edgePos++;
                edges[edgePos++] = stream.readShort();
                edges[edgePos++] = stream.readShort();
            }
            int commandIndex = 0;
            while (commandIndex < commandCount) {
                // Operand counts here must match the cmdPos steps in drawFrame: opcodes 0, 1, 2, 3
                // and 8 take one, 11 takes two, 4 and 5 take three, 6 and 7 take four, 9 and 10
                // take five. An unknown opcode is stored with no operands.
                short opcode = (short) stream.readByte();
                commands[commandPos++] = opcode;
                switch (opcode) {
                    case 0:
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                    case 1:
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                    case 2:
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                    case 3:
                        commands[commandPos++] = readShortSafe(stream);
                        break;
                    case 4:
                        commands[commandPos++] = readShortSafe(stream);
                        commands[commandPos++] = stream.readShort();
                        commands[commandPos++] = stream.readShort();
                        break;
                    case 5:
                        commands[commandPos++] = stream.readShort();
                        commands[commandPos++] = stream.readShort();
                        commands[commandPos++] = readShortSafe(stream);
                        break;
                    case 6:
                        commands[commandPos++] = stream.readShort();
                        commands[commandPos++] = stream.readShort();
                        commands[commandPos++] = readShortSafe(stream);
                        commands[commandPos++] = (short) stream.readByte();
                        break;
                    case 7:
                        commands[commandPos++] = readShortSafe(stream);
                        commands[commandPos++] = stream.readShort();
                        commands[commandPos++] = readShortSafe(stream);
                        commands[commandPos++] = (short) stream.readByte();
                        break;
                    case 8:
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                    case 9:
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                    case 10:
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                    case 11:
                        commands[commandPos++] = readShortSafe(stream);
                        commands[commandPos++] = (short) stream.readUnsignedByte();
                        break;
                }
                commandIndex++;
            }
            frame++;
        }
        // The closing sentinels make start[frameCount] the total, so the last frame's range is
        // bounded like the others.
        keyframeStart[frame] = (short) keyframePos;
        vertexStart[frame] = (short) vertexPos;
        edgeStart[frame] = (short) edgePos;
        commandStart[frame] = (short) commandPos;
        players = new MenuCursor[8];
        for (int i2 = 0; i2 < players.length; i2++) {
            players[i2] = new MenuCursor();
        }
    }

    /**
     * Returns -1 instead of throwing when the stream runs out, so that id reads as -1; the next
     * plain read still throws EOFException.
     */
    private static short readShortSafe(DataInputStream dis) {
        try {
            return dis.readShort();
        } catch (IOException e) {
            return (short) -1;
        }
    }

    public final void setSprites(ActorBase sprites) {
        this.sprites = sprites;
    }

    /**
     * Scans frame level's entries in order, counts only type 0 entries, and returns the value of
     * the targetType-th one, counting from zero. With types 0, 1, 0 and targetType 1, the third
     * entry's value is returned. With too few type 0 entries it returns 0.
     */
    public final int getKeyframeValue(int level, int targetType) {
        int start = keyframeStart[level];
        int end = keyframeStart[level + 1];
        int count = 0;
        int pos = start;
        while (pos < end) {
            short value = keyframes[pos++];
            int type = keyframes[pos++];
            pos++;
            if (type == 0) {
                if (count == targetType) {
                    return value;
                }
                count++;
            }
        }
        return 0;
    }

    /**
     * Returns the value of the first type 1 entry whose extra byte equals key, or -1 if none does;
     * the byte was read signed, so a key above 127 never matches.
     */
    public final int findKeyValue(int level, int key) {
        int start = keyframeStart[level];
        int end = keyframeStart[level + 1];
        int pos = start;
        while (pos < end) {
            short value = keyframes[pos++];
            short type = keyframes[pos++];
            short firstByte = keyframes[pos++];
            if (type == 1 && firstByte == key) {
                return value;
            }
        }
        return -1;
    }

    /**
     * Returns the first type 2 value, in stored order, that is at least limit: with values 5, 40,
     * 20 and limit 10 it returns 40, not 20. Returns -1 when none qualifies.
     */
    public final int findThresholdValue(int level, int limit) {
        int start = keyframeStart[level];
        int end = keyframeStart[level + 1];
        int pos = start;
        while (pos < end) {
            int value = keyframes[pos++];
            int type = keyframes[pos++];
            pos++;
            if (type == 2 && value >= limit) {
                return value;
            }
        }
        return -1;
    }

    /**
     * Restarts scrolling text at offset 0; the 500-unit delay must be counted down by update
     * before time moves.
     */
    public final void reset() {
        time = 0;
        tickCounter = 500;
    }


    /**
     * Per-tick advance. Counts down the start delay first, then advances the
     * fixed-point scroll time used by clipped text.
     */
    public final void update(int timeElapsed) {
        // The call that brings the delay to zero or below still returns, so time starts on the
        // following call.
        if (tickCounter > 0) {
            tickCounter -= timeElapsed;
            return;
        }
        // Adds the elapsed time, shifted into 16.16 fixed point and scaled by a fixed factor
        // through FixedMath.multiply.
        time += FixedMath.multiply(timeElapsed << 16, 1092);
    }

    /**
     * Advances every cursor by ramp and rewinds nextPlayer, so the next drawFrame hands out
     * cursors from slot 0 again; between calls, at most eight opcode 3 commands can be drawn.
     */
    public final void updatePlayers(int ramp) {
        MenuCursor[] arr = players;
        int i2 = 0;
        while (i2 < arr.length) {
            arr[i2].advance(ramp);
            i2++;
        }
        nextPlayer = 0;
    }

    /**
     * Calls select(0, 16) on each cursor and deactivates it; nextPlayer is not touched.
     */
    public final void resetPlayers() {
        MenuCursor[] arr = players;
        int i2 = 0;
        while (i2 < arr.length) {
            arr[i2].select(0, 16);
            arr[i2].setActive(false);
            i2++;
        }
    }

    /**
     * Adds factor/255 of size to the coordinate, truncated: pos 10, factor 128, size 200 gives 10
     * + 25600 / 255 = 110. Factor 0 adds nothing, and 255 adds the full size.
     */
    private static int lerpX(int pos, int factor, int size) {
        return pos + size * factor / 255;
    }

    private static int lerpY(int pos, int factor, int size) {
        return pos + size * factor / 255;
    }

    /**
     * Loads the first empty slot whose id matches. A failed load is retried up to three times,
     * each after a garbage collection, a yield and a 50 ms sleep; the first success stores the
     * image and returns. If all three attempts fail, the scan moves on to later slots with the
     * same id.
     */
    public final void loadImage(int id) {
        Image[] _img = images;
        int[] _ids = imageIds;
        int _ilen = _ids.length;
        int _i = 0;
        while (_i < _ilen) {
            if (_ids[_i] == id && _img[_i] == null) {
                Image _held = null;
                int _retry = 3;
                while (_retry > 0) {
                    if ((_held = ResourceLoader.loadImage(_ids[_i])) == null) {
                        System.gc();
                        Thread.yield();
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                        }
                        _retry--;
                    } else {
                        _img[_i] = _held;
                        return;
                    }
                }
            }
            _i++;
        }
    }

    /**
     * Clears every slot with this id; draw commands for those images are then skipped until
     * loadImage runs again.
     */
    public final void unloadImage(int id) {
        int _i = 0;
        while (_i < imageIds.length) {
            if (imageIds[_i] == id && images[_i] != null) {
                images[_i] = null;
            }
            _i++;
        }
    }

    public final void setFullDetail(boolean full) {
        fullDetail = full;
    }


    /**
     * Draws frame frameIndex with its origin at (baseX, baseY); scaleX and scaleY are the size
     * that point factors refer to, and timeFrame is the animation time matched against key times.
     */
    public final void drawFrame(Graphics g, int frameIndex, int baseX, int baseY, int scaleX, int scaleY, int timeFrame) {
        int frameTime = timeFrame;
        int frame = frameIndex;
        int drawX = baseX;
        int drawY = baseY;
        int detailX = scaleX;
        int detailY = scaleY;
        MapRenderer mapRenderer = this;
        short sVertIdx = mapRenderer.vertexStart[frame];
        int nVertices = mapRenderer.vertexStart[frame + 1] - sVertIdx;
        // A fresh copy of the frame's base points on each call keeps animated values from an
        // earlier call from building up.
        System.arraycopy(mapRenderer.vertices, sVertIdx, mapRenderer.workVertices, sVertIdx, nVertices);
        short[] workArr = mapRenderer.workVertices;
        short[] masks = mapRenderer.edges;
        int edgePos = mapRenderer.edgeStart[frame];
        int edgeEnd = mapRenderer.edgeStart[frame + 1];
        int prevVertex = -1;
        short prevTime = 0;
        short prevValue = -1;
        // Each entry is (mode << 14 | vertex slot), key time, key value;
        // the slot takes the value interpolated between its surrounding keys.
        while (edgePos < edgeEnd) {
            short packed = masks[edgePos++];
            int mode = (packed >> 14) & 3;
            int vertex = packed & 0x3FFF;
            short keyTime = masks[edgePos++];
            short value = masks[edgePos++];
            // When the loop leaves a slot whose last key lies before frameTime, that key's value
            // is held past the end of its track.
            if (vertex != prevVertex && prevTime < frameTime && prevVertex != -1) {
                workArr[sVertIdx + prevVertex] = prevValue;
            }
            // A new slot starts its track at time 0 from its unanimated value, so the keys of one
            // slot must be consecutive and in ascending time.
            if (vertex != prevVertex) {
                prevTime = 0;
                prevValue = workArr[sVertIdx + vertex];
            }
            if (keyTime == frameTime) {
                workArr[sVertIdx + vertex] = value;
            } else if (prevTime < frameTime && keyTime > frameTime) {
                switch (mode) {
                    case 0:
                        workArr[sVertIdx + vertex] = prevValue;
                        break;
                    case 1:
                        // Example: keys at 10 (value 0) and 20 (value 100) with frameTime 15 give
                        // span 10 and elapsed 5, so (5 * 0 + 5 * 100) / 10 = 50.
                        int span = keyTime - prevTime;
                        int elapsed = frameTime - prevTime;
                        workArr[sVertIdx + vertex] = (short) (((span - elapsed) * prevValue + elapsed * value) / span);
                        break;
                    case 2:
                        // Times are shifted into 16.16 fixed point; interp serves as the later
                        // key's weight out of 65536, and the blend is shifted back down by 16.
                        int interp = FixedMath.smoothStep(prevTime << 16, keyTime << 16, frameTime << 16);
                        workArr[sVertIdx + vertex] = (short) (((65536 - interp) * prevValue + interp * value) >> 16);
                        break;
                }
            }
            prevVertex = vertex;
            prevTime = keyTime;
            prevValue = value;
        }
        // The last track gets the same hold as in the loop, because no slot change follows it.
        if (prevTime < frameTime && prevVertex != -1) {
            workArr[sVertIdx + prevVertex] = prevValue;
        }
        ActorBase actors = mapRenderer.sprites;
        short[] cmds = mapRenderer.commands;
        short[] verts = mapRenderer.workVertices;
        // Points are consumed in command order from the frame's first point, so the point block
        // must hold one or two points per command in the same order.
        int vertexPos = mapRenderer.vertexStart[frame];
        int cmdPos = mapRenderer.commandStart[frame];
        int cmdEnd = mapRenderer.commandStart[frame + 1];
        MenuCursor[] anims = mapRenderer.players;
        int limitY = 0;
        int endX2 = 0;
        int limitX = 0;
        int endY2 = 0;
        while (cmdPos < cmdEnd) {
            short opcode = cmds[cmdPos++];
            int paramCount = paramCounts[opcode];
            // Each point is the base offset plus x or y plus its factor's share of scaleX or
            // scaleY; one-point commands update only limitX and limitY.
            if (paramCount == 1) {
                short x = verts[vertexPos++];
                short y = verts[vertexPos++];
                limitX = lerpX(x, verts[vertexPos++], detailX) + drawX;
                limitY = lerpY(y, verts[vertexPos++], detailY) + drawY;
            } else {
                short x = verts[vertexPos++];
                short y = verts[vertexPos++];
                limitX = lerpX(x, verts[vertexPos++], detailX) + drawX;
                limitY = lerpY(y, verts[vertexPos++], detailY) + drawY;
                short x2 = verts[vertexPos++];
                short y2 = verts[vertexPos++];
                endX2 = lerpX(x2, verts[vertexPos++], detailX) + drawX;
                endY2 = lerpY(y2, verts[vertexPos++], detailY) + drawY;
            }
            switch (opcode) {
                case 0:
                    // Palette index times three selects the RGB triple; the rectangle spans the
                    // two points, and MIDP fills nothing when the second point is not right of and
                    // below the first.
                    int colorBaseIndex = cmds[cmdPos] * 3;
                    int[] palette = mapRenderer.palette;
                    g.setColor(palette[colorBaseIndex], palette[colorBaseIndex + 1], palette[colorBaseIndex + 2]);
                    g.fillRect(limitX, limitY, endX2 - limitX, endY2 - limitY);
                    cmdPos++;
                    break;
                case 1:
                    actors.paintSprite(g, cmds[cmdPos], limitX, limitY, endX2, endY2);
                    cmdPos++;
                    break;
                case 2:
                    actors.paintLayer(g, cmds[cmdPos], limitX, limitY);
                    cmdPos++;
                    break;
                case 3:
                    // Each cursor command takes the next free cursor, selects the stored id on it
                    // and paints it at the point.
                    anims[mapRenderer.nextPlayer].select(cmds[cmdPos], 4);
                    anims[mapRenderer.nextPlayer++].paint(g, limitX, limitY);
                    cmdPos++;
                    break;
                case 4:
                    renderer.drawAt(cmds[cmdPos], cmds[cmdPos + 2], limitX, limitY, cmds[cmdPos + 1]);
                    cmdPos += 3;
                    break;
                case 5:
                    // Reduced detail skips elements in the left quarter of frame 1
                    if (frame == 1 && !fullDetail && limitX < detailX >> 2) {
                        cmdPos += 3;
                        break;
                    }
                    renderer.drawBuffer(actors.getChild(cmds[cmdPos]), cmds[cmdPos + 2],
                            limitX, limitY, cmds[cmdPos + 1]);
                    cmdPos += 3;
                    break;
                case 6:
                    // Opcode 6 takes its text from an actor child and opcode 7 from
                    // renderer.obtainBuffer; both pass operands 1 to 3 as anchor, font and clip
                    // mode, with the two points as the text box.
                    drawItem(g, actors.getChild(cmds[cmdPos]), cmds[cmdPos + 1], cmds[cmdPos + 2], cmds[cmdPos + 3],
                            limitX, limitY, endX2, endY2);
                    cmdPos += 4;
                    break;
                case 7:
                    drawItem(g, renderer.obtainBuffer(cmds[cmdPos]), cmds[cmdPos + 1], cmds[cmdPos + 2], cmds[cmdPos + 3],
                            limitX, limitY, endX2, endY2);
                    cmdPos += 4;
                    break;
                case 8:
                    Image img4 = images[cmds[cmdPos]];
                    if (img4 != null) {
                        // Anchor 20 is TOP | LEFT, so the image's top-left corner sits on the
                        // point.
                        g.drawImage(img4, limitX, limitY, 20);
                    }
                    cmdPos++;
                    break;
                case 9:
                    // Tiles an image region over the rectangle
                    Image img5 = images[cmds[cmdPos]];
                    if (img5 != null) {
                        short srcX = cmds[cmdPos + 1];
                        short srcY = cmds[cmdPos + 2];
                        short srcEndX = cmds[cmdPos + 3];
                        short srcEndY = cmds[cmdPos + 4];
                        // The current clip is saved and restored afterwards, so the clip used to
                        // cut the tiles at the rectangle edge does not limit later drawing.
                        int prevClipX = g.getClipX();
                        int prevClipY = g.getClipY();
                        int prevClipW = g.getClipWidth();
                        int prevClipH = g.getClipHeight();
                        int regionW = srcEndX - srcX;
                        int regionH = srcEndY - srcY;
                        g.setClip(limitX, limitY, endX2 - limitX, endY2 - limitY);
                        // Tiles step by the region size: a rectangle 50 wide with a region 16 wide
                        // draws columns at offsets 0, 16, 32 and 48, the last cut by the clip.
                        // Region width and height must be positive or the loops never advance.
                        int rowY = limitY;
                        while (rowY < endY2) {
                            int colX = limitX;
                            while (colX < endX2) {
                                g.drawRegion(img5, srcX, srcY, regionW, regionH, 0, colX, rowY, 20);
                                colX += regionW;
                            }
                            rowY += regionH;
                        }
                        g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
                    }
                    cmdPos += 5;
                    break;
                case 10:
                    // Same reduced-detail skip as opcode 5, stepping over this opcode's five
                    // operands.
                    if (frame == 1 && !fullDetail && limitX < detailX >> 2) {
                        cmdPos += 5;
                        break;
                    }
                    Image img7 = images[cmds[cmdPos]];
                    if (img7 != null) {
                        short srcX = cmds[cmdPos + 1];
                        short srcY = cmds[cmdPos + 2];
                        short srcEndX = cmds[cmdPos + 3];
                        short srcEndY = cmds[cmdPos + 4];
                        if (srcX >= 0 && srcEndX <= img7.getWidth() && srcY >= 0) {
                            img7.getHeight();
                        }
                        // The source rectangle runs between the two corners stored in the operands
                        // and is drawn unclipped with its top-left at the point.
                        g.drawRegion(img7, srcX, srcY,
                                srcEndX - srcX, srcEndY - srcY, 0,
                                limitX, limitY, Graphics.TOP | Graphics.LEFT);
                    }
                    cmdPos += 5;
                    break;
                case 11:
                    // Operand 1 picks an actor value used as the nested frame's time, with -1
                    // meaning skip. Operand 0 is the frame, drawn with the rectangle's corner as
                    // origin and its size as scale. The nested call shares nextPlayer and writes
                    // only its own range in workVertices.
                    int v20 = actors.getValue(cmds[cmdPos + 1]);
                    if (v20 != -1) {
                        drawFrame(g, cmds[cmdPos], limitX, limitY, endX2 - limitX, endY2 - limitY, v20);
                    }
                    cmdPos += 2;
                    break;
            }
        }
    }

    /**
     * Draws text into the box from (x1, y1) to (x2, y2). Clip mode 1 draws a single line, centred
     * when it fits and otherwise scrolled with time; any other mode lays out wrapped lines placed
     * by the anchor bits. Empty text draws nothing.
     */
    private void drawItem(Graphics g, TextBuffer text, int anchor, int fontSel,
            int clipMode, int x1, int y1, int x2, int y2) {
        if (text.getLength() == 0) {
            return;
        }
        if (clipMode == 1) {
            TextView tv = renderer;
            Graphics gfx = g;
            int prevClipX = gfx.getClipX();
            int prevClipY = gfx.getClipY();
            int prevClipW = gfx.getClipWidth();
            int prevClipH = gfx.getClipHeight();
            int lineW = tv.measureText(text, fontSel);
            if (lineW < x2 - x1) {
                // 17 is HCENTER | TOP, anchored at the box's horizontal middle.
                tv.drawBuffer(text, fontSel, (x1 + x2) / 2, y1, 17);
            } else {
                // Text wider than the box scrolls through it, repeating after a 30 pixel gap
                int wrap = lineW + 30;
                // Example: lineW 100 gives wrap 130; at time >> 16 = 150 the offset is 20, so the
                // copies start at x1 - 20 and x1 + 110, and the second fills the box as the first
                // leaves.
                int cX = time >> 16;
                int off = cX % wrap;
                gfx.setClip(x1, y1, x2 - x1, y2 - y1);
                tv.drawBuffer(text, fontSel, x1 - off, y1, 20);
                tv.drawBuffer(text, fontSel, (x1 - off) + wrap, y1, 20);
                gfx.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
            }
            return;
        }
        // The line count for the box width is needed before vertical alignment, because the block
        // height is lines times measureAt(fontSel).
        int lineCount = renderer.countLines(text, fontSel, x2 - x1);
        // Bit 1 centres on the box middle and bit 8 anchors at the right edge; otherwise x1 stays
        // at the left.
        if ((anchor & 1) != 0) {
            x1 += (x2 - x1) >> 1;
        } else if ((anchor & 8) != 0) {
            x1 = x2;
        }
        // Example: a box 60 high holding 2 lines of 12 gives y1 += (60 - 24) >> 1 = 18; bit 32
        // instead puts the block's bottom on y2.
        if ((anchor & 2) != 0) {
            y1 += ((y2 - y1) - lineCount * renderer.measureAt(fontSel)) >> 1;
        } else if ((anchor & 32) != 0) {
            y1 = y2 - (lineCount * renderer.measureAt(fontSel));
        }
        // Vertical placement is already applied to y1, so those anchor bits are cleared.
        int drawAnchor = anchor & ~0x32;
        renderer.drawLines(fontSel, x1, y1, drawAnchor);
    }

}
