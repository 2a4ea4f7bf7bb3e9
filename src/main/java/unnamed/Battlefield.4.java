/*
 * Keeps the level's object arrays and counts in shared static state and works on them each frame.
 * The camera follows the player or a pending actor, in a way chosen by the player's kind and
 * target. A blast pushes back the player and actors, hurts enemies, sets off kind-15 entities in a
 * chain and, when dmg is 1, breaks map cells found by a two-pass node traversal. Drawing sorts the
 * visible map nodes and the queued objects by depth key and merges the two lists. beginTraversal
 * fills pendingCount, entryX and entryY, so it must run before those buffers are read.
 */
package unnamed;
import java.util.Vector;

// Camera tracking, blast handling, effect spawning and depth-sorted drawing of the level objects.
public final class Battlefield {
    public static byte gameState;
    public static byte borderStyle;
    public static byte mode;
    public static Player player;
    public static Enemy[] sprites;
    public static byte[] soldierIndex;
    public static Canvas[] actors2;
    public static Sprite[] entities;
    private static Sprite[] decorations;
    private static PoliceCar[] blocks;
    private static Building[] towers;
    public static Building[] mines;
    public static Building[] animFrames;
    public static Sprite[] bunkers;
    private static Vector effects;
    public static int unitCount;
    public static int activeSoldiers;
    public static int entityCount;
    public static int frameCounter2;
    private static int decorationCount;
    private static int towerCount;
    public static int mineCount;
    public static int lootCount;
    private static int blockCount;
    public static int bunkerCount;
    private static int lastTarget;
    private static int lastMoveType;
    private static int moveTicks;
    private static int[] spawnSlots;
    private static short[] flagIndices;
    /**
     * Indexed by node numbers from entryY. cellCoords packs x in its low 16 bits and y in its high
     * 16 bits. cellInfo packs the layer index in its low byte, the sub index in the next byte and
     * the flags in the third byte.
     */
    private static int[] cellCoords = new int[1153];
    private static int[] cellInfo = new int[1153];
    /**
     * After beginTraversal, entryX holds sort keys and entryY holds node indices for the first
     * pendingCount entries. MathUtil.sort reorders both arrays together.
     */
    private static int[] entryX = new int[100];
    private static int[] entryY = new int[100];
    private static int pendingCount;
    private static int drawCount;
    /**
     * These hold the depth keys and the packed kind/index entries for the drawCount objects queued
     * in renderScene, with room for 50.
     */
    private static int[] drawKeys = new int[50];
    private static int[] drawItems = new int[50];
    /**
     * buttonFlags receives the 240x300 view rectangle in renderScene, and rangeHigh is that
     * rectangle grown by 100 for visibility tests.
     */
    private static int[] buttonFlags = new int[4];
    private static int[] rangeHigh = new int[4];
    private static Canvas selectedActor;
    private static int[] frameDeltas = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
    public static Object[] cachedObjects;
    public static com.ea.sdk.g textBuffer = new com.ea.sdk.g("");
    public static short[] charWidths = new short[128];
    private static Sprite pendingActor;
    public static int[][] levelData2;
    public static int levelIndex2;
    public static boolean sceneActive = false;
    private static boolean autoMode = false;
    private static int actionCount = 0;
    private static boolean exitRequested = false;
    static Layer[] layers;
    private static int[] workBuffer;
    private static int primaryKills;
    private static int secondaryKills;
    public static boolean achievementPending;
    /**
     * These are unit offsets at 45-degree steps scaled by 256 (179 is about 256 times cos 45).
     * Index 8 gives no offset. updateCamera uses dirCos for x and cosTable for y.
     */
    public static final int[] dirCos = {0, 179, 256, 179, 0, -179, -256, -179, 0};
    public static final int[] cosTable = {-256, -179, 0, 179, 256, 179, 0, -179, 0};
    /**
     * This is a look-ahead offset per facing, in world units (pixels shifted left by 8). Facing 0
     * gives -30720, which is 120 pixels up, and facing 2 gives +20480, which is 80 pixels right.
     */
    private static int[][] jumpTable = {{0, -30720}, {14320, -25955}, {20480, 0}, {14320, 17900}, {0, 19200}, {-14320, 17900},
            {-20480, 0}, {-14320, -25955}};
    private static int[] dxTable;
    /**
     * Both hold times from com.ea.sdk.k.a(). trySpawnEvent keeps events of each kind more than
     * 24000 of those units apart.
     */
    private static long lastSpawnTick = 0L;
    private static long lastFireTick = 0L;

    /**
     * Acts only in mode 1. When the player has no target it applies the camera unchanged.
     * Otherwise it picks a target point, passes it to Camera.moveTo, then calls Camera.apply.
     */
    private static void updateCamera() {
        if (mode != 1) {
            return;
        }
        if (gameState == 0) {
            if (player.target == null) {
                Camera.apply();
                return;
            }
            if (((Sprite) player).kind == 8) {
                // For kind 8, the camera takes the midpoint of the player and the anchor of
                // player.mines, because the sum is halved.
                Camera.moveTo(((Sprite) player).x + player.mines.anchorX >> 1, ((Sprite) player).y + player.mines.anchorY >> 1);
            } else if (((Sprite) player).kind == 13) {
                int tileX = ((Sprite) player).x >> 8;
                int tileY = ((Sprite) player).y >> 8;
                int offX = 150;
                int offY = 120;
                int curY = tileY;
                int curX = tileX;
                int dir = 8;
                // Each row of directionTable whose first value passes com.ea.sdk.k.a_4 and whose
                // second value equals the current dir replaces dir with its third value. Starting
                // from 8 means no offset, and one pass can chain several rows.
                for (int k = 0; k < directionTable.length; k++) {
                    if (com.ea.sdk.k.a_4(directionTable[k][0]) && dir == directionTable[k][1]) {
                        dir = directionTable[k][2];
                    }
                }
                if (dir != 8) {
                    // The camera point starts at the view center plus 20 pixels in direction dir.
                    // For example, dir 2 adds 256*20>>8, which is 20 pixels to x.
                    int camX = Camera.viewX + 120 + (dirCos[dir] * 20 >> 8);
                    int camY = Camera.viewY + 150 + (cosTable[dir] * 20 >> 8);
                    // If the player is more than 120 pixels from that point horizontally, or 150
                    // vertically, the offset is dropped on that axis. The camera then holds the
                    // current view center there.
                    if (curX - camX > 120 || curX - camX < -120) {
                        camX = Camera.viewX + 120;
                    }
                    if (curY - camY > 150 || curY - camY < -150) {
                        camY = Camera.viewY + 150;
                    }
                    Camera.moveTo(camX << 8, camY << 8);
                }
            } else if (player.target.state != 1) {
                if (!player.target.isDone() && player.target.phase != 1) {
                    // A change of facing restarts the glide: moveTicks is reset and the camera
                    // does not move this frame.
                    if (lastTarget != player.facing) {
                        lastTarget = player.facing;
                        moveTicks = 0;
                    } else {
                        int tx = ((Sprite) player).x + jumpTable[player.facing][0];
                        int ty = ((Sprite) player).y + jumpTable[player.facing][1];
                        // Adding 30720 and 38400 (120 and 150 pixels) turns the view origin into
                        // the center of the 240x300 view.
                        int cx = Camera.worldX + 30720;
                        int cy = Camera.worldY + 38400;
                        int dist;
                        // The distance is in pixels and is forced to at least 1, because the next
                        // steps divide by it.
                        if ((dist = MathUtil.distance(tx - cx >> 8, ty - cy >> 8)) == 0) {
                            dist = 1;
                        }
                        // If the last frame also had kind 1 and the glide just restarted, it
                        // begins speed*6 pixels in rather than at zero.
                        if (moveTicks == 0 && lastMoveType == 1 && ((Sprite) player).kind == 1) {
                            moveTicks = ((Player) player).speed * 6;
                        }
                        // The offset in world units divided by the distance in pixels is about 256
                        // per pixel, so each step moves moveTicks pixels toward the target. For
                        // example, with dist 100 and moveTicks 10 the camera moves 10 pixels.
                        // Since moveTicks grows each frame, the glide speeds up until it snaps
                        // onto the target.
                        int stepX = moveTicks * (tx - cx) / dist;
                        int stepY = moveTicks * (ty - cy) / dist;
                        if (moveTicks < dist) {
                            Camera.moveTo(cx + stepX, cy + stepY);
                        } else {
                            Camera.moveTo(tx, ty);
                        }
                        moveTicks++;
                    }
                } else {
                    Sprite target;
                    // While the target is done or in phase 1, the camera frames the midpoint
                    // between the player and the target's sprite.
                    int dx = ((Sprite) (target = player.target.sprite)).x - ((Sprite) player).x;
                    int dy = target.y - ((Sprite) player).y;
                    Camera.moveTo(((Sprite) player).x + (dx >> 1), ((Sprite) player).y + (dy >> 1));
                }
                // The kind is saved so the next frame can test whether the player was kind 1 when
                // the glide restarted.
                lastMoveType = ((Sprite) player).kind;
            } else {
                Camera.moveTo(player.target.x, player.target.y);
            }
        } else if (gameState == 1 && pendingActor != null) {
            // During gameState 1 the camera follows pendingActor, reading x and y through
            // whichever type Enemy.isKind4 or Canvas.isActor selects, and through Player
            // otherwise.
            Camera.moveTo(Enemy.isKind4(pendingActor) ? ((Sprite) (Enemy) pendingActor).x : Canvas.isActor(pendingActor) ? ((Sprite) (Canvas) pendingActor).x : ((Sprite) (Player) pendingActor).x,
                    Enemy.isKind4(pendingActor) ? ((Sprite) (Enemy) pendingActor).y : Canvas.isActor(pendingActor) ? ((Sprite) (Canvas) pendingActor).y : ((Sprite) (Player) pendingActor).y);
        }
        Camera.apply();
    }

    /**
     * x and y are world units, and radius is in pixels, since each distance is shifted right by 8
     * before the test. Kind-15 entities recurse into this method. Their shorts[1] is set to 1
     * before the call, so each one goes off once and the chain ends.
     */
    public static void applyBlast(int x, int y, int kind, int dmg, int radius, int power, byte tag) {
        spawnBlastEffect(x, y, kind, dmg);
        if (mode == 1 && MathUtil.distance(((Sprite) player).x - x, ((Sprite) player).y - y) >> 8 < radius) {
            // The push is half the power, or a quarter when crouched. For example, power 40 gives
            // 20 standing and 10 crouched.
            player.knockBack(power >> (player.crouched ? 2 : 1));
        }
        if (mode == 1 || mode == 3) {
            for (int k = 0; k < frameCounter2; k++) {
                if (MathUtil.distance(((Sprite) actors2[k]).x - x, ((Sprite) actors2[k]).y - y) >> 8 < radius) {
                    actors2[k].knockBack(power >> 1);
                }
            }
        }
        int killed = 0;
        for (int k = 0; k < unitCount; k++) {
            Enemy enemy;
            int dist;
            // Enemies of kind 1 or 17 are skipped, and any others inside the radius take the hit.
            if (((Sprite) (enemy = sprites[k])).kind != 1 && ((Sprite) enemy).kind != 17
                    && (dist = MathUtil.distance(((Sprite) enemy).x - x, ((Sprite) enemy).y - y)) >> 8 < radius) {
                if (kind == 9) {
                    Player.shooting = true;
                }
                enemy.takeHit(power, x, y);
                if (enemy.health <= 0) {
                    killed++;
                }
            }
        }
        // Tags 1 and 3 add this blast's kills to their own counters. achievementPending then shows
        // only whether this blast killed more than one enemy. Other tags leave both untouched.
        if (tag == 1) {
            primaryKills += killed;
            achievementPending = killed > 1;
        } else if (tag == 3) {
            secondaryKills += killed;
            achievementPending = killed > 1;
        }
        if (mode == 1) {
            for (int k = 0; k < entityCount; k++) {
                Sprite sprite;
                int dist;
                if (((Sprite) (sprite = entities[k])).typeId == 15 && sprite.shorts[1] != 1
                        && (dist = MathUtil.distance(((Building) sprite).x - x, ((Building) sprite).y - y)) >> 8 < radius) {
                    sprite.shorts[1] = 1;
                    // The chained blast uses kind 9, so an enemy it hits sets Player.shooting. It
                    // also uses radius 106 and the same power, and tag 0 keeps its kills out of
                    // the counters.
                    applyBlast(((Building) sprite).x, ((Building) sprite).y, 9, MathUtil.random(1), 106, power, (byte) 0);
                }
            }
        }
        if (dmg == 1) {
            // Room for 45 cell coordinate pairs whose expansion waits until both passes end.
            int[] hits = new int[90];
            int hitCount = 0;
            for (int pass = 0; pass < 2; pass++) {
                // The search area is a square of side 4*radius centred on the blast. For example,
                // radius 20 at pixel (500,300) gives origin (460,260) and size 80x80.
                setViewport((x >> 8) - (radius << 1), (y >> 8) - (radius << 1), radius << 2, radius << 2);
                beginTraversal(pass == 0);
                for (int j = 0; j < pendingCount; j++) {
                    int idx = entryY[j];
                    int layerIdx = cellInfo[idx] & 0xff;
                    int sub = cellInfo[idx] >> 8 & 0xff;
                    int flags = cellInfo[idx] >> 16 & 0xff;
                    int cx = cellCoords[idx] & 0xffff;
                    int cy = cellCoords[idx] >> 16 & 0xffff;
                    // Type-3 tiles inside the circle get flag 16, and their coordinates are saved
                    // for markAndExpand.
                    if (TileMap.getTile(cx, cy) == 3) {
                        int[] bounds;
                        if (MathUtil.hitsCircle((bounds = layers[layerIdx].getBounds(sub, cx, cy, flags))[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1],
                                x >> 8, y >> 8, radius)) {
                            setNodeFlag(idx, 16);
                            hits[hitCount * 2] = cx;
                            hits[hitCount * 2 + 1] = cy;
                            hitCount++;
                            TileMap.dirty = true;
                        }
                    } else {
                        int slot = findSpawnIndex(layerIdx, sub);
                        int[] bounds;
                        // Other cells count only when flag 0x20 is clear and findSpawnIndex finds
                        // a slot for their layer and sub index.
                        if ((flags & 0x20) == 0 && slot != -1 && MathUtil.hitsCircle((bounds = layers[layerIdx].getBounds(sub, cx, cy, flags))[0],
                                bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1], x >> 8, y >> 8, radius)) {
                            // When the slot's fourth value is 1, a typeId 105 sprite is queued
                            // that carries the cell, the blast parameters and the node index.
                            // Otherwise the cell gets flag 64 and the map is marked dirty.
                            if (spawnSlots[slot * 4 + 3] == 1) {
                                setNodeFlag(idx, 32);
                                Sprite sprite;
                                (sprite = new Sprite(105)).shorts[0] = (short) cx;
                                sprite.shorts[1] = (short) cy;
                                sprite.shorts[2] = (short) kind;
                                sprite.shorts[3] = (short) dmg;
                                sprite.shorts[5] = (short) radius;
                                sprite.shorts[4] = (short) power;
                                sprite.shorts[6] = (short) idx;
                                sprite.shorts[7] = (short) sub;
                                effects.addElement(sprite);
                            } else {
                                setNodeFlag(idx, 64);
                                TileMap.dirty = true;
                            }
                            // For sub 0 of layer 14, type-24 decorations whose path overlaps a box
                            // of side radius centred on the blast get kind 2. The box spans half
                            // the radius each way, at least 1.
                            if (sub == 0 && layerIdx == 14) {
                                int halfRadius;
                                if ((halfRadius = radius >> 1) <= 0) {
                                    halfRadius = 1;
                                }
                                byte[] box;
                                (box = new byte[5])[0] = 2;
                                box[1] = (byte) -halfRadius;
                                box[2] = (byte) -halfRadius;
                                box[3] = (byte) (halfRadius << 1);
                                box[4] = (byte) (halfRadius << 1);
                                for (int d = 0; d < decorationCount; d++) {
                                    if (((Sprite) decorations[d]).typeId == 24 && MathUtil.overlapsPath(decorations[d].shorts[0], decorations[d].shorts[1],
                                            ((Sprite) decorations[d]).bytes, x >> 8, y >> 8, box)) {
                                        ((Sprite) decorations[d]).kind = 2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Expansion waits until after both passes and runs only if the saved cell is still
            // tile type 3 at that point.
            for (int k = 0; k < hitCount; k++) {
                if (TileMap.getTile(hits[k * 2], hits[k * 2 + 1]) == 3) {
                    markAndExpand(hits[k * 2], hits[k * 2 + 1]);
                }
            }
        }
    }

    /**
     * Runs only in mode 1, and only when the point is within 153600 world units (600 pixels) of
     * the player.
     */
    public static void trySpawnEvent(int x, int y) {
        if (mode != 1) {
            return;
        }
        if (MathUtil.distance(((Sprite) player).x - x, ((Sprite) player).y - y) > 153600) {
            return;
        }
        int roll = MathUtil.random(100);
        int kind = -1;
        long now = com.ea.sdk.k.a();
        // Kind 6 comes when ammo is at most 50 and the roll is at least 50, or ammo is at most 20
        // and the roll is at least 10. Both need 24000 units since lastSpawnTick.
        if (player.ammo <= 50 && roll >= 50 && now - lastSpawnTick > 24000L) {
            kind = 6;
            lastSpawnTick = now;
        } else if (player.ammo <= 20 && roll >= 10 && now - lastSpawnTick > 24000L) {
            kind = 6;
            lastSpawnTick = now;
        } else if (!MathUtil.chance(levelData2[levelIndex2][6], 2)) {
            int k = 0;
            while (k < player.actorCount) {
                if (player.hitCounts[k] != 0 && (player.hitCounts[k] > ((Sprite) player.actors[k]).bytes[4] >> 1 || roll < 50)
                        || ((Sprite) player.actors[k]).bytes[0] == 1 || now - lastFireTick <= 24000L) {
                    k++;
                    continue;
                }
                // The first actor not skipped ends the scan. Only bytes[0] equal to 0 yields kind
                // 0 and restarts the fire cooldown.
                switch (((Sprite) player.actors[k]).bytes[0]) {
                    case 0:
                        kind = 0;
                        lastFireTick = now;
                        break;
                    default:
                        break;
                }
                break;
            }
        }
        if (kind == -1) {
            return;
        }
        // The result packs the tile x in its low byte and the tile y in its high 16 bits. For
        // example, 0x00030005 places the sprite at 5*tileWidth and 3*tileHeight pixels, shifted
        // left by 8 into world units.
        int spot = findTileOfType(x >> 8, y >> 8, 50, 15);
        Sprite sprite;
        ((Sprite) (sprite = new Building(25))).x = TileMap.tileWidth * (spot & 0xff) << 8;
        sprite.y = TileMap.tileHeight * (spot >> 16) << 8;
        sprite.kind = kind;
        effects.addElement(sprite);
    }

    /**
     * Creates a typeId 104 effect at a world position, starting at frame type with flag 0x800 set,
     * and plays it for life. renderScene draws it in depth group 2.
     */
    public static Building addEffect(int x, int y, int type, int life) {
        Building b;
        ((Sprite) (b = new Building(104))).x = x;
        b.y = y;
        b.anim.frame = type;
        b.anim.flags |= 0x800;
        b.anim.play(life);
        effects.addElement(b);
        return b;
    }

    public static void pushNearbySoldiers(int x, int y, int tx, int ty, int range) {
        // A zero range lures nobody.
        if (range == 0) {
            return;
        }
        int count = 0;
        for (int k = 0; k < activeSoldiers; k++) {
            Enemy enemy;
            int ex = ((Sprite) (enemy = sprites[soldierIndex[k]])).x >> 8;
            int ey = ((Sprite) enemy).y >> 8;
            if (((Sprite) enemy).kind != 1 && ((Sprite) enemy).kind != 17 && ((Sprite) enemy).kind != 8 && MathUtil.distance(x - ex, y - ey) < range) {
                // At most three soldiers are lured: the fourth one found in range ends the method.
                if (++count > 3) {
                    return;
                }
                enemy.lureTo(tx, ty);
            }
        }
    }

    /**
     * Each tower of kind 0 within range, in pixels, fires at the point unless a node flagged 0x40
     * covers the tower. That test reads nodes from both traversal passes over the viewport set
     * last. Soldiers near the point are then lured toward the player.
     */
    public static void fireTowers(int x, int y, int range) {
        for (int k = 0; k < towerCount; k++) {
            if (((Sprite) towers[k]).kind == 0) {
                int tx = ((Sprite) towers[k]).x >> 8;
                int ty = ((Sprite) towers[k]).y >> 8;
                if (MathUtil.distance(x - tx, y - ty) < range) {
                    int clear = 1;
                    for (int pass = 0; pass < 2; pass++) {
                        beginTraversal(pass == 0);
                        // A blocker found in the first pass skips the second.
                        if (clear == 0) {
                            break;
                        }
                        for (int j = 0; j < pendingCount; j++) {
                            int idx = entryY[j];
                            int layerIdx = cellInfo[idx] & 0xff;
                            int sub = cellInfo[idx] >> 8 & 0xff;
                            int flags = cellInfo[idx] >> 16 & 0xff;
                            int cx = cellCoords[idx] & 0xffff;
                            int cy = cellCoords[idx] >> 16 & 0xffff;
                            int[] bounds = layers[layerIdx].getBounds(sub, cx, cy, flags);
                            if ((flags & 0x40) != 0 && tx >= bounds[0] && tx <= bounds[2] && ty >= bounds[1] && ty <= bounds[3]) {
                                clear = 0;
                                break;
                            }
                        }
                    }
                    if (clear != 0) {
                        towers[k].fireAt(x, y);
                    }
                }
            }
        }
        pushNearbySoldiers(x, y, ((Sprite) player).x >> 8, ((Sprite) player).y >> 8, range);
    }

    /**
     * Creates a typeId 103 projectile from (x1,y1) toward (x2,y2). ints[3] is y2 minus y1 plus vx,
     * so vx shifts the vertical span. bytes[2] is the step count, distance/1500 when flags is 1
     * and distance/3000 otherwise, at least 1.
     */
    public static Building addMissile(int x1, int y1, int x2, int y2, int vx, int speedIndex, int flags) {
        Building b;
        Animation anim = ((Building) (b = new Building(103))).anim;
        int angle = dxTable[speedIndex];
        Animation animAlias = anim;
        anim.subFrame = angle;
        b.bytes[0] = 3;
        b.bytes[1] = 0;
        b.bytes[3] = 1;
        b.ints[0] = x1;
        b.ints[1] = y1;
        int[] ints = b.ints;
        b.ints[7] = vx;
        ints[4] = vx;
        b.ints[2] = x2 - x1;
        b.ints[3] = y2 - (y1 - vx);
        int dist = MathUtil.distance(b.ints[2], b.ints[3]);
        b.bytes[2] = (byte) (dist / (flags == 1 ? 1500 : 3000));
        if (b.bytes[2] == 0) {
            b.bytes[2] = 1;
        }
        // The start value is 240*3000>>8 = 2812 when flags is 1, else 300*3000>>8 = 3515. ints[6]
        // spends twice that evenly over the steps, for example 5624/4 = 1406 for four steps.
        b.ints[5] = b.ints[8] = (flags == 1 ? 240 : 300) * 3000 >> 8;
        b.ints[6] = (b.ints[5] << 1) / b.bytes[2];
        b.bytes[4] = (byte) flags;
        effects.addElement(b);
        return b;
    }

    /**
     * A linear search that returns the first bunker whose bytes[0] equals kind, or null when none
     * matches.
     */
    public static Sprite findSpecial(int kind) {
        for (int k = 0; k < bunkerCount; k++) {
            if (((Sprite) bunkers[k]).bytes[0] == kind) {
                return bunkers[k];
            }
        }
        return null;
    }

    private static void initAssets() {
        com.ea.sdk.j.a(cachedObjects[1]);
        charWidths = com.ea.sdk.j.a(textBuffer = com.ea.sdk.j.a(216, textBuffer), charWidths, 240, (short) 124);
        com.ea.sdk.j.a(textBuffer, charWidths, 1, charWidths[0], 120, 16, 17);
    }

    private static void drawFade(com.ea.sdk.h g) {
        // The bars grow by 3 per call while actionCount is under 17, so they stop at 18. They are
        // drawn at the top and bottom of the 240x300 screen.
        if (gameState == 1 || autoMode) {
            if (actionCount < 17) {
                actionCount += 3;
            }
            drawStriped(g, 0, 0, 240, actionCount);
            drawStriped(g, 0, 300 - actionCount, 240, actionCount);
        }
    }

    /**
     * Draws only map nodes in key order, with no objects mixed in.
     */
    public static void renderWorld() {
        beginTraversal(true);
        MathUtil.sort(entryX, entryY, 0, pendingCount - 1);
        for (int k = 0; k < pendingCount; k++) {
            drawNode(entryY[k]);
        }
    }

    private static void renderScene(com.ea.sdk.h g) {
        Layer.renderAll(g);
        // The viewport must be set before beginTraversal, which fills the node buffers from it.
        setViewport(Camera.viewX, Camera.viewY, 240, 300);
        beginTraversal(false);
        MathUtil.sort(entryX, entryY, 0, pendingCount - 1);
        MathUtil.copyRect(buttonFlags, Camera.viewX, Camera.viewY, 240, 300);
        // Objects are tested against the view grown by 100, so ones just off screen are still
        // queued.
        MathUtil.expand(rangeHigh, buttonFlags, 100);
        drawCount = 0;
        if (mode == 1) {
            if (MathUtil.inRect(rangeHigh, ((Sprite) player).x >> 8, ((Sprite) player).y >> 8)) {
                // packKey takes a group number and a screen y. Mines use group 0, blocks and the
                // 103/104 effects use group 2, and everything else uses group 1.
                enqueue(1, packKey(1, 0, ((Sprite) player).y >> 8));
            }
            for (int k = 0; k < mineCount; k++) {
                Sprite sprite;
                int tx = ((Sprite) (sprite = mines[k])).x >> 8;
                int ty = sprite.y >> 8;
                if (MathUtil.inRect(rangeHigh, tx, ty)) {
                    enqueue(0x40 | k << 16, packKey(0, 0, ty));
                }
            }
        }
        if (mode == 1 || mode == 3) {
            for (int k = 0; k < frameCounter2; k++) {
                Sprite sprite = actors2[k];
                if (MathUtil.inRect(rangeHigh, sprite.x >> 8, sprite.y >> 8)) {
                    enqueue(0x10 | k << 16, packKey(1, 0, sprite.y >> 8));
                }
            }
        }
        for (int k = 0; k < lootCount; k++) {
            Building b;
            int tx = ((Sprite) (b = animFrames[k])).x >> 8;
            int ty = b.y >> 8;
            // Loot uses the overlap of its layer bounds with the grown view, held in Layer.rect,
            // rather than a point test.
            layers[b.anim.frame].getBounds(b.anim.subFrame, tx, ty, 0);
            if (MathUtil.overlapsRect(rangeHigh, Layer.rect)) {
                enqueue(0x80 | k << 16, packKey(1, 0, ty));
            }
        }
        for (int k = 0; k < activeSoldiers; k++) {
            Sprite sprite;
            int tx = ((Sprite) (sprite = sprites[soldierIndex[k]])).x >> 8;
            int ty = sprite.y >> 8;
            if (MathUtil.inRect(rangeHigh, tx, ty)) {
                enqueue(2 | soldierIndex[k] << 16, packKey(1, 0, ty));
            }
        }
        for (int k = 0; k < blockCount; k++) {
            Sprite sprite;
            int tx = ((Sprite) (sprite = blocks[k])).x >> 8;
            int ty = sprite.y >> 8;
            if (MathUtil.inRect(rangeHigh, tx, ty)) {
                enqueue(0x20 | k << 16, packKey(2, 0, ty));
            }
        }
        for (int k = 0; k < effects.size(); k++) {
            Sprite sprite;
            if (((Sprite) (sprite = (Sprite) effects.elementAt(k))).typeId == 103 || sprite.typeId == 104 || sprite.typeId == 25) {
                int tx = ((Building) sprite).x >> 8;
                int ty = ((Building) sprite).y >> 8;
                if (MathUtil.inRect(rangeHigh, tx, ty)) {
                    // Effects are queued by their position in the Vector, so the Vector must not
                    // change before drawSlot reads them.
                    enqueue(8 | k << 16, packKey(sprite.typeId == 25 ? 1 : 2, 0, ty));
                }
            }
        }
        for (int k = 0; k < entityCount; k++) {
            Sprite sprite;
            if (Building.isTower(sprite = entities[k])) {
                int tx = ((Building) sprite).x >> 8;
                int ty = ((Building) sprite).y >> 8;
                if (MathUtil.inRect(rangeHigh, tx, ty)) {
                    enqueue(4 | k << 16, packKey(1, 0, ty));
                }
            }
        }
        MathUtil.sort(drawKeys, drawItems, 0, drawCount - 1);
        // Merge the sorted map nodes and the sorted objects by depth.
        int nodePos = 0;
        int itemPos = 0;
        while (nodePos < pendingCount && itemPos < drawCount) {
            // A node is drawn first only when its key is strictly smaller, so objects win ties.
            if (entryX[nodePos] < drawKeys[itemPos]) {
                drawNode(entryY[nodePos++]);
                continue;
            }
            drawSlot(itemPos++, g);
        }
        while (nodePos < pendingCount) {
            drawNode(entryY[nodePos++]);
        }
        while (itemPos < drawCount) {
            drawSlot(itemPos++, g);
        }
    }

    // An entry holds the object kind in its low 16 bits and the object index in its high 16 bits.
    private static void drawSlot(int index, com.ea.sdk.h g) {
        int kind = drawItems[index] & 0xffff;
        int id = drawItems[index] >> 16 & 0xffff;
        // Each kind is a single bit matching the tag added in renderScene, and any other kind
        // draws nothing.
        switch (kind) {
            case 1:
                player.render(g);
                return;
            case 2:
                sprites[id].render(g);
                return;
            case 4:
                entities[id].render(g);
                return;
            case 8:
                ((Sprite) effects.elementAt(id)).render(g);
                return;
            case 16:
                actors2[id].render(g);
                return;
            case 32:
                blocks[id].render(g);
                return;
            case 64:
                mines[id].render(g);
                return;
            case 128:
                animFrames[id].render(g);
                break;
            default:
                break;
        }
    }
}
