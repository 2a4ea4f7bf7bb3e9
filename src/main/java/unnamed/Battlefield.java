/*
 * Holds the game's shared state in static fields and uses it to start the program, load a level
 * from a resource and reset that level for play. init builds the drawing and menu objects, reads a
 * header resource and sprite sheets, then picks the first state either from a stored slot or from
 * a saved progress record parsed out of buffer. readLevelData streams a level resource one record
 * at a time and dispatches on each record's type byte to append loaded objects to the arrays and
 * bump their counters. resetLevel then reads those counters and arrays: it puts entities back to
 * their start states, halves map coordinates in mode 2, builds the cell tables, creates animations
 * for pinned cells and starts the level.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// Shared game-logic core: level loading, level reset and the global state that
// the rest of the class works on.
public final class Battlefield {
    public static byte gameState;
    public static byte borderStyle;
    public static byte mode;
    public static Player player;
    public static Enemy[] sprites;
    public static byte[] dataBuffer;
    private static int frameCounter;
    public static int spawnCount;
    public static int livesLeft;
    public static Canvas[] actors2;
    public static Sprite[] entities;
    private static Sprite[] decorations;
    private static PoliceCar[] blocks;
    private static Building[] towers;
    public static Building[] mines;
    public static Building[] animFrames;
    public static Sprite[] crates;
    public static Sprite[] bunkers;
    public static Sprite[] gems;
    private static Vector effects;
    public static int unitCount;
    public static int activeSoldiers;
    public static int entityCount;
    public static int frameCounter2;
    private static int decorationCount;
    private static int barracksCount;
    public static int frameCount2;
    public static int lootCount;
    private static int blockCount;
    public static int energy;
    public static int crateClassCount;
    private static int lastTarget;
    private static int lastMoveType;
    private static int moveTicks;
    private static int flagCount;
    private static int[] sortKeys;
    private static short[] flagIndices;
    private static int nodeCount;
    private static short[] aiTable;
    private static int[] buffer2;
    /**
     * Packed cell positions, one int per cell loaded by readLevelData: the first value read sits
     * in the low 16 bits and the second is shifted into the high 16 bits. Capacity is 1153 cells,
     * indexed by flagCount.
     */
    private static int[] cellCoords = new int[1153];
    /**
     * Per-cell attributes: the low byte is the animation sequence id and the next byte its speed,
     * as resetLevel unpacks them. Bits 16 to 31 come from the record, except for type 8 records,
     * which set bits 23 and 24 instead.
     */
    private static int[] cellInfo = new int[1153];
    /**
     * Parallel to activeIds: resetLevel fills both for each pinned cell, so at most 12 pinned
     * cells fit.
     */
    private static Animation[] activeUnits = new Animation[12];
    private static int[] activeIds = new int[12];
    /**
     * One value per cell, taken from the first field of each cell record.
     */
    private static short[] nodeDepths = new short[1153];
    private static int[] entryX = new int[100];
    private static int[] entryY = new int[100];
    private static int pendingCount;
    private static int drawCount;
    private static int[] queueA = new int[50];
    private static int[] queueB = new int[50];
    private static int[] buttonFlags = new int[4];
    private static int[] rangeHigh = new int[4];
    private static int[] limits = new int[4];
    private static boolean loaded;
    private static boolean paused;
    public static boolean flipped;
    public static int timeLimit;
    public static int currentLevel = -1;
    public static long lastTickTime;
    private static boolean redrawPending;
    private static int lastKey = -1;
    private static int keyState = 0;
    private static int lastKeyDown = -1;
    private static int lastKeyUp = -1;
    private static int buttonState = 0;
    private static int lastButton = -1;
    private static Canvas backdrop;
    private static Enemy cursor;
    private static int[] scratch = new int[2];
    private static int[] frameDeltas = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
    private static int frameIndex;
    private static int cooldownTimer;
    private static boolean jumpHeld;
    private static int lastFrame;
    private static boolean fireHeld;
    private static int[][] levelRanges = {{150, 150}, {180, 187}, {210, 225}, {240, 262}};
    private static int hitCounter = 0;
    private static int scrollY = 0;
    public static int levelIndex = 0;
    private static int bootIndex = 0;
    private static int currentState;
    private static int cameraMode;
    private static boolean gameOver;
    private static int counter;
    private static boolean dialogOpen = false;
    static final int[] kindFilter = {6};
    public static com.ea.sdk.l canvas;
    public static com.ea.sdk.d decoder;
    public static ScriptInterpreter levelData;
    public static Object[] cachedObjects;
    public static com.ea.sdk.g textBuffer = new com.ea.sdk.g("");
    public static com.ea.sdk.g fontBuffer = new com.ea.sdk.g(64, 0);
    public static short[] charWidths = new short[128];
    private static Sprite pendingActor;
    public static int itemCount;
    private static int activeIndex;
    private static int[][][] tileGrid;
    public static int[][] levelData2;
    public static int levelIndex2;
    private static long lastTick;
    private static boolean debugMode = false;
    public static boolean aiEnabled = false;
    private static boolean flagA = false;
    private static boolean fireHeld2 = false;
    private static boolean autoMode = false;
    public static int pendingLevel = -1;
    private static int pauseIndex = -1;
    private static int actionCount = 0;
    private static int hintTimer = 0;
    public static short[] hudValues = new short[6];
    public static boolean cheatsEnabled;
    private static long landedSince;
    private static Animation cursor2;
    private static Animation cursorNode;
    private static com.ea.sdk.g[] hudTexts = new com.ea.sdk.g[2];
    private static LevelMenu menu;
    private static int exitTimer;
    private static int frameCount;
    private static int idleCount;
    private static int countdown;
    private static boolean autoReplay;
    private static int bonusTime;
    private static int bonusCount;
    private static short barX;
    private static short barY;
    private static short barWidth;
    private static byte subState;
    private static boolean backRequested;
    private static boolean exitRequested = false;
    private static short aimX2;
    private static short aimY2;
    private static short hudY2;
    private static byte fireStage;
    private static int aimX;
    private static int aimY;
    private static short alarmTimer;
    public static boolean enabled = true;
    static Layer[] layers;
    private static int[][] edgeTable;
    private static int[][] edgeTable2;
    private static int[] edgeLengths;
    public static boolean edgeEnabled;
    private static int[] patrolPath;
    private static int[] enemyHomes;
    private static int cursorX2;
    private static int cursorY2;
    private static int[] enemyVelocities;
    private static byte[] enemyStates;
    private static int patrolIndex;
    private static int difficulty;
    private static int checkpointCount;
    private static int[] checkpoints;
    private static int checkpointIndex;
    private static int killedEnemies;
    private static int spawnX;
    private static int spawnY;
    private static long lastInputTime;
    private static com.ea.sdk.b sheet;
    private static boolean cancelled;
    private static boolean hudDirty;
    public static Bonus[] actors;
    public static int actorCount;
    public static int activeObjective;
    public static int gravity;
    public static boolean firstPass = true;
    public static int killCount = 0;
    public static int bunkerKills = 0;
    private static int hudX;
    private static int hudY;
    private static int finishedCount;
    public static int headshots;
    public static int hostagesSaved = 0;
    public static boolean achievementPending;
    public static boolean[] achievementUnlocked = null;
    private static boolean[] achievementShown = null;
    public static boolean[] achievementNew = null;
    public static int[] achievementIds = null;
    private static int lastAchievement;
    private static long soundStart;
    public static int achievementSlots;
    private static int keyRepeat = 0;
    private static int goalsMet = 0;
    /**
     * Staging area for the saved progress record: init copies the record here and then reads it
     * field by field from bufferPos.
     */
    private static byte[] buffer = new byte[1024];
    public static byte[] levelBuffer = null;
    private static int bufferPos;
    private static int bufferEnd;
    private static int animStep;
    private static int animFrame;
    private static int animCount;
    private static int animTotal;
    private static short[] cacheX = new short[64];
    private static short[] cacheY = new short[64];
    public static int clipX = -1;
    public static int clipY = -1;
    public static int clipW = -1;
    public static int clipH = -1;
    public static final int[][] directionTable = {{513, 8, 0}, {513, 2, 1}, {513, 6, 7}, {513, 4, 8}, {32770, 8, 4},
            {32770, 2, 3}, {32770, 6, 5}, {32770, 0, 8}, {2052, 8, 6}, {2052, 0, 7}, {2052, 4, 5}, {2052, 2, 8},
            {8200, 8, 2}, {8200, 7, 0}, {8200, 5, 4}, {8200, 0, 1}, {8200, 4, 3}, {8200, 6, 8}, {65536, 8, 3},
            {16384, 8, 5}, {256, 8, 7}, {1024, 8, 1}};
    public static final int[] dirCos = {0, 179, 256, 179, 0, -179, -256, -179, 0};
    public static final int[] cosTable = {-256, -179, 0, 179, 256, 179, 0, -179, 0};
    private static int[][] jumpTable = {{0, -30720}, {14320, -25955}, {20480, 0}, {14320, 17900}, {0, 19200}, {-14320, 17900},
            {-20480, 0}, {-14320, -25955}};
    private static int[] dxTable;
    private static int[] dyTable;
    public static int[] mapTiles;
    public static int[] dirOffsetX;
    public static int[] dirOffsetY;
    private static com.ea.sdk.b[] sheets;
    private static com.ea.sdk.b[] spriteSheetsAlt;
    private static long lastSpawnTick = 0L;
    private static long lastFireTick = 0L;
    private static int cursorX = -1;
    private static int cursorY = -1;
    public static boolean redraw = true;
    private static int stepCounter = 0;
    private static int[] cosAngles = {-53, 16, 78, 90, 53, -15, -78, -90};
    private static int[] projectileDx2 = {54, 90, 78, 16, -54, -90, -79, -16};
    private static int[] angleX = {-77, -91, -55, 15, 78, 90, 53, -16};
    private static int[] angleY = {-77, -16, 52, 90, 78, 16, -54, -90};
    private static boolean paused2 = false;
    private static final int[] barSteps = {5, 25, 50, 70, 90};
    private static int pendingSteps = 0;
    private static boolean[] buttonHeld = new boolean[6];
    public static boolean busy = false;

    /**
     * Runs start-up in a fixed order: it creates the drawing, menu and layer objects, parses the
     * header resource, loads the sprite sheets into cachedObjects, and only then chooses the first
     * game state. State 9 is chosen when no slot or boot index is available, and state 5
     * otherwise.
     */
    public final void init() {
        cursorX2 = 30720;
        cursorY2 = 38400;
        alarmTimer = -1;
        cachedObjects = new Object[4];
        for (int i = 0; i < 4; i++) {
            cachedObjects[i] = null;
        }

        canvas = new com.ea.sdk.l(
                240, 300
        );
        (decoder = com.ea.sdk.d.a()).a(this);
        decoder.a(1);
        menu = new LevelMenu(1);
        layers = new Layer[20];
        cursor2 = new Animation();
        // The header is read with a single read call into this 1024-byte buffer. An IOException is
        // only printed, so the parse below still runs on whatever the buffer holds.
        byte[] header = new byte[1024];

        try {
            InputStream stream;
            (stream = this.getClass().getResourceAsStream(
                    "/hdr1"
            )).read(header);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        itemCount = com.ea.sdk.j.a(header);
        com.ea.sdk.j.a(1);
        byte[] sheetData = com.ea.sdk.a.a_3(
                280
        );
        sheets = com.ea.sdk.a.a(
                281, new int[]{-1, 282}
        );
        cachedObjects[0] = com.ea.sdk.j.a(
                sheets[0], sheetData
        );
        cachedObjects[1] = com.ea.sdk.j.a(
                sheets[1], sheetData
        );
        com.ea.sdk.a.a();
        // The locked entries are shown when flag 1 is not set or when a pending level has been
        // recorded.
        LevelMenu.showLocked = !com.ea.sdk.j.b_2(1) || pendingLevel != -1;
        levelBuffer = null;
        int slot;
        byte[] saved;
        // With flag 0 set, the slot comes from j.b(-1): a negative slot leads to state 9, and any
        // other slot is passed to a_4 before state 5.
        if (com.ea.sdk.j.b_2(0)) {
            if ((slot = com.ea.sdk.j.b(-1)) < 0) {
                changeState2(9);
            } else {
                com.ea.sdk.j.a_4(
                        slot
                );
                changeState2(5);
            }
        } else {
            // Restore the saved progress record, if there is one
            if (!com.ea.sdk.j.b_2(0) && (saved = com.ea.sdk.j.a_5(
                    0
            )) != null) {
                // The reads below must follow the record's layout: two ints (levelIndex2,
                // levelIndex), one boolean, then two byte values (pendingLevel, bootIndex).
                // bufferPos is reset first so reading starts at the record's first byte.
                System.arraycopy(saved, 0, buffer, 0, saved.length);
                bufferPos =
                        0;
                levelIndex2 = readInt();
                levelIndex = readInt();
                enabled = readBoolean();
                pendingLevel = readByteValue();
                bootIndex =
                        readByteValue();
            }

            // bootIndex keeps its initial 0 unless the saved record changes it. With no record,
            // start-up therefore goes to state 5 with index 0.
            if (bootIndex < 0) {
                changeState2(9);
            } else {
                com.ea.sdk.j.a_4(bootIndex);
                changeState2(5);
            }
        }
        com.ea.sdk.j.a(cachedObjects[0]);
        borderStyle = 0;
        autoMode = false;
    }

    /**
     * Returns the loaded level to its starting layout. It rewinds enemies and actors, rebuilds the
     * per-cell tables from flagCount, creates animations for pinned cells, switches to state 1 and
     * calls startLevel. It depends on the arrays and counters that readLevelData filled.
     */
    private static void resetLevel() {
        gameOver = true;
        pendingActor = null;
        achievementPending =
                false;
        lastAchievement = -1;
        soundStart = -1L;
        lastFireTick = 0L;
        aiEnabled = false;
        hintTimer =
                0;

        int i;
        // Enemies of kinds 11, 1 and 17 keep their current state. Every other enemy goes to state
        // 7 if it has waypoints and bit value 2 in behaviorFlags, and to state 0 otherwise.
        for (i = 0; i < unitCount; ++i) {
            Enemy enemy;
            if ((enemy = sprites[i]).kind != 11
                    && enemy.kind != 1 && enemy.kind != 17) {
                if (enemy.waypoints != null && (enemy.behaviorFlags
                        & 2) != 0) {
                    enemy.setState(7);
                } else {
                    enemy.setState(0);
                }
            }
        }

        // Each reset gets a fresh cursor animation, sequence 15 at speed 3.
        cursorNode =
                new Animation();
        cursorNode.sequenceId = 15;
        cursorNode.setSpeed(3);

        switch (mode) {
            case 2:
                for (i = 0; i < scratch.length; ++i) {
                    scratch[i] = -1;
                }

                // This mode works on a half-scale map: halve every stored coordinate
                for (i = 0; i < unitCount; ++i) {
                    ((Sprite) sprites[i]).posX >>= 1;
                    ((Sprite) sprites[i]).posY >>= 1;
                    if (sprites[i].waypoints != null) {
                        int length = sprites[i].waypoints.length;

                        // Waypoints are interleaved x,y pairs, so only length/2 pairs are halved.
                        // With length 5, indices 0 to 3 are halved and index 4 is left as it was.
                        for (int k = 0; k < (length >> 1); ++k) {
                            sprites[i].waypoints[k << 1] >>= 1;
                            sprites[i].waypoints[(k << 1) + 1] >>= 1;
                        }
                    }

                    // Kind 7 enemies also have their path length cleared.
                    if (((Sprite) sprites[i]).kind == 7) {
                        sprites[i].pathLength = 0;
                    }
                }

                // crates is indexed by each crate's own index, so it can contain gaps. Null slots
                // are skipped, and only values[9] is halved.
                for (i = 0; i < crates.length; ++i) {
                    if (crates[i] != null) {
                        ((Sprite) crates[i]).values[9] >>= 1;
                    }
                }

                for (i = 0; i < frameCounter2; ++i) {
                    ((Sprite) actors2[i]).posX >>= 1;
                    ((Sprite) actors2[i]).posY >>= 1;
                    ((Player) actors2[i]).scale >>= 1;
                    if (actors2[i].points != null) {
                        int length = actors2[i].points.length;

                        for (int k = 0; k < (length >> 1); ++k) {
                            actors2[i].points[k << 1] >>= 1;
                            actors2[i].points[(k << 1) + 1] >>= 1;
                        }
                    }
                }

                for (i = 0; i < flagCount; ++i) {
                    // Halves both 16-bit halves of each packed cell position. The high half uses
                    // >>17<<16 and the low half uses an unsigned >>1. Example: 0x00C80064 (high
                    // 200, low 100) becomes 0x00640032 (high 100, low 50).
                    cellCoords[i] = cellCoords[i] >> 17 << 16 | (cellCoords[i] & 0xffff) >> 1;
                }

                for (i = 0; i < entityCount; ++i) {
                    // Only buildings that Building.isActive accepts are rescaled.
                    if (
                            Building.isActive(entities[i])) {
                        ((Building) entities[i]).posX >>= 1;
                        ((Building) entities[i]).posY >>= 1;
                    }
                }

                for (i = 0; i < blockCount; ++i) {
                    ((Sprite) blocks[i]).posX >>= 1;
                    ((Sprite) blocks[i]).posY >>= 1;
                }

                for (i = 0; i < barracksCount; ++i) {
                    ((Sprite) towers[i]).posX >>= 1;
                    ((Sprite) towers[i]).posY >>= 1;
                }

                // Each of the two HUD texts is built with two random character codes from 65 to 90
                // (the ASCII upper-case letters) and one random number from 100 to 1000.
                for (i = 0; i < 2; ++i) {
                    hudTexts[i] = new com.ea.sdk.g(
                            5, 0
                    );
                    hudTexts[i].a(
                            0, (char) MathUtil.randomRange(65, 90)
                    );
                    hudTexts[i].a(
                            1, (char) MathUtil.randomRange(65, 90)
                    );
                    hudTexts[i].a(
                            MathUtil.randomRange(100, 1000)
                    );
                }

                // patrolPath coordinates are already halved when readLevelData loads them, so the
                // first patrol point is used here as it is.
                Camera.setPosition(
                        patrolPath[0], patrolPath[1]
                );
                break;
            case 3:
                for (i = 0; i < scratch.length; ++i) {
                    scratch[i] = -1;
                }

                jumpHeld = false;
                fireHeld =
                        false;
                lastFrame = -1;
                cursor = null;
                // When testBit reports flag 4 in entry 6 of the current level's row, no backdrop
                // is used: every actor is reset and the camera goes to a fixed point. Otherwise
                // the first actor serves as the backdrop, and the camera follows it.
                if (MathUtil.testBit((levelData2
                        [levelIndex2][6]), 4)) {
                    backdrop = null;

                    for (i = 0; i < frameCounter2;
                         ++i) {
                        actors2[i].reset();
                    }

                    Camera.setPosition(
                            56960, 380032
                    );
                } else {
                    backdrop = actors2[0];
                    backdrop.reset();
                    Camera.setPosition(((Sprite) backdrop).posX, ((Sprite) backdrop).posY);
                }

                cooldownTimer = 0;
                // frameIndex starts at the array length (9), one past the last entry of
                // frameDeltas.
                frameIndex =
                        frameDeltas.length;
                break;
            default:
                player.reset();

                for (i = 0;
                     i < frameCounter2; ++i) {
                    actors2[i].reset();
                }

                Camera.setPosition(((Sprite) player).posX, ((Sprite) player).posY);
        }

        lastTick = 0L;
        cheatsEnabled = false;
        checkpointIndex = 0;
        killedEnemies = 0;
        gravity = 16;
        // aiTable and buffer2 get 2*flagCount+1 entries. flagIndices starts as the identity order
        // 0..flagCount-1 before buildKdTree runs over that whole range.
        aiTable = new short[(flagCount
                << 1) + 1];
        buffer2 = new int[
                (flagCount << 1) + 1];
        flagIndices = new short[flagCount];

        for (i = 0; i < flagCount; ++i) {
            flagIndices[i] = (short) i;
        }

        // Seeding from the clock makes the random values differ from one reset to the next.
        MathUtil.seed(
                System.currentTimeMillis()
        );
        // nodeCount is zeroed so the build starts from an empty table. With flagCount 0, the range
        // passed is 0..-1.
        nodeCount = 0;
        buildKdTree(
                0, flagCount - 1, 0
        );
        int pinned = 0;

        for (int cell = 0; cell < flagCount; ++cell) {
            if (isPinned(cell)) {
                Animation animation;
                (animation = new Animation()).sequenceId = cellInfo[cell] & 255;
                animation.setSpeed(cellInfo[cell] >> 8 & 255);
                activeIds[pinned] = cell;
                activeUnits[pinned] =
                        animation;
                ++pinned;
            }
        }

        changeState2(1);
        // Mode 1 turns layer scrolling off and modes 2 and 3 turn it on. Any other mode leaves
        // scrolling as it was.
        switch (mode) {
            case 1:
                Layer.setScrolling(false);
                break;
            case 2:
            case 3:
                Layer.setScrolling(true);
        }

        TileMap.dirty = true;
        TileMap.rebuild();
        Layer.reset();
        collectVisible();
        difficulty = -1;
        cursorX =
                -1;
        cursorY = -1;
        com.ea.sdk.k.a_5(0);
        startLevel(0);
        // startLevel is always called with 0 first. It is then called again, with 1 only for level
        // 2 in mode 1, and with 0 in every other case.
        if (levelIndex2 == 2 && mode == 1) {
            startLevel(1);
        } else {
            startLevel(0);
        }
    }

    // Advances the loading progress value, capped at 100
    private static void addLoadProgress(int amount) {
        // The amount is scaled by 100/1000000. Example: 50000 * 100 / 1000000 = 5, so each call
        // from readLevelData adds 5.
        if ((exitTimer += amount * 100 / 1000000) > 100) {
            exitTimer = 100;
        }
    }

    /**
     * Reads records until the resource has no bytes left. Each record starts with an unsigned type
     * byte that selects how the following fields are parsed and which array receives the object,
     * after which that array's counter is post-incremented. The target arrays must already be
     * allocated with enough room. Any exception is printed and stops the load, and records already
     * read stay in place.
     */
    private static void readLevelData(int resourceId) {
        int recordCount = 0;

        try {
            com.ea.sdk.a reader = new com.ea.sdk.a(resourceId);

            while (reader.available() != 0) {
                int type = reader.read() & 255;
                // recordCount is tested before it is incremented, so progress advances on the 1st,
                // 401st, 801st record, and so on.
                if (recordCount++ % 400 == 0) {
                    addLoadProgress(
                            50000
                    );
                }

                int index;
                int count;
                Sprite sprite;
                Building building;
                switch (type) {
                    case 1:
                    case 8:
                        // A cell record holds a depth value, the two position values (low half
                        // first), then two bytes for sequence and speed. Type 1 cells carry two
                        // more bytes, while type 8 cells get bits 23 and 24 set instead.
                        nodeDepths[flagCount] = reader.a_5();
                        cellCoords[flagCount] = reader.a_5();
                        cellCoords[flagCount] |= reader.a_5() << 16;
                        cellInfo[flagCount] = 0;
                        cellInfo[flagCount] |= reader.read();
                        cellInfo[flagCount] |= reader.read() << 8;
                        if (type == 8) {
                            cellInfo[flagCount] |= 8388608;
                            cellInfo[flagCount] |= 16777216;
                        } else {
                            cellInfo[flagCount] |= reader.read() << 16;
                            cellInfo[flagCount] |= reader.read() << 24;
                        }

                        ++flagCount;
                        continue;
                    case 2:
                        (player = new Player()).spriteLink = new SpriteLink(player);
                        player.load(reader);
                        continue;
                    case 3:
                        Sprite crate;
                        (crate = new Sprite(3)).load(reader);
                        // Crates are stored at the index read from their own record, not appended.
                        crates[crate.index] = crate;
                        continue;
                    case 4:
                        Enemy enemy;
                        (enemy = new Enemy()).load(reader);
                        addEnemy(enemy);
                        continue;
                    case 5:
                        // The first byte of this record is read and discarded. The start position
                        // is then scaled by 256 and applied to the player and camera, but only if
                        // a player record came earlier. Otherwise only the camera moves.
                        reader.read();
                        int facing = 0;
                        if (player != null) {
                            ((Sprite) player).posX = reader.a_5() << 8;
                            ((Sprite) player).posY = reader.a_5() << 8;
                            Camera.setPosition(((Sprite) player).posX, ((Sprite) player).posY);
                        } else {
                            Camera.setPosition(reader.a_5() << 8, reader.a_5() << 8);
                        }

                        cameraMode = reader.read();
                        spawnX = reader.a_5();
                        spawnY = reader.a_5();
                        checkpointCount = reader.read();
                        // Three ints are reserved per checkpoint.
                        checkpoints = new int[3 * checkpointCount];
                        facing = (byte) reader.read();
                        if (player != null) {
                            player.direction = (byte) facing;
                        }

                        currentLevel = -1;
                        // Only a byte value of exactly 1 sets flipped.
                        flipped = reader.read() == 1;
                        timeLimit = reader.a_5();
                        continue;
                    case 6:
                        (sprite = new Sprite(6)).load(reader);
                        decorations[decorationCount++] = sprite;
                        continue;
                    case 9:
                        (sprite = new Sprite(9)).load(reader);
                        bunkers[energy++] = sprite;
                        continue;
                    case 10:
                        (sprite = new Sprite(10)).load(reader);
                        gems[crateClassCount++] = sprite;
                        continue;
                    case 11:
                    case 15:
                        (building = new Building(type)).load(reader);
                        entities[entityCount++] = building;
                        continue;
                    case 13:
                        (building = new Building(13)).load(reader);
                        towers[barracksCount++] = building;
                        continue;
                    case 14:
                        PoliceCar policeCar;
                        (policeCar = new PoliceCar(14)).load(reader);
                        blocks[blockCount++] = policeCar;
                        continue;
                    case 16:
                        actors2[frameCounter2] = new Canvas();
                        actors2[frameCounter2].spriteLink = new SpriteLink(actors2[frameCounter2]);
                        actors2[frameCounter2++].load(reader);
                        continue;
                    case 18:
                        Bonus bonus = new Bonus();

                        // A failure partway through a bonus record is only printed. The partly
                        // filled bonus is still appended.
                        try {
                            bonus.kind = reader.a_5();
                            bonus.slot = reader.read() & 255;
                            bonus.timer = 0;
                            bonus.delay = reader.a_5();
                            bonus.duration = reader.a_5();
                            bonus.count = reader.a_5();
                            bonus.extra = reader.a_5();
                            bonus.rate = reader.a_5();
                            bonus.limit = reader.a_5();
                            bonus.offsetX = reader.a_5() << 8;
                            bonus.offsetY = reader.a_5() << 8;
                            bonus.stepCount = reader.read() & 255;
                            if (bonus.stepCount > 0) {
                                bonus.steps = new short[bonus.stepCount];

                                for (int k = 0; k < bonus.stepCount; ++k) {
                                    bonus.steps[k] = reader.a_5();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        actors[actorCount++] = bonus;
                        continue;
                    case 20:
                        // Each patrol point takes four ints: x and y scaled by 256 and then
                        // halved, followed by two raw values. For example, x 100 becomes 100<<8>>1
                        // = 12800.
                        patrolPath = new int[(count = reader.read() & 255) << 2];

                        for (int k = 0; k < patrolPath.length >> 2; ++k) {
                            patrolPath[k << 2] = reader.a_5() << 8 >> 1;
                            patrolPath[(k << 2) + 1] = reader.a_5() << 8 >> 1;
                            patrolPath[(k << 2) + 2] = reader.a_5();
                            patrolPath[(k << 2) + 3] = reader.a_5();
                            // The first point's fourth value is passed to createInstance along
                            // with -1.
                            if (k == 0) {
                                levelData.createInstance(patrolPath[3],
                                        -1);
                            }
                        }

                        patrolIndex = 1;
                        continue;
                    case 22:
                        // A count of 0 leaves the earlier home, velocity and state arrays as they
                        // were.
                        if ((count = reader.read() & 255) > 0) {
                            enemyHomes =
                                    new int[count << 1];
                            enemyVelocities = new int[count << 1];
                            enemyStates = new byte[count];

                            for (index = 0; index < enemyHomes.length >> 1; ++index) {
                                enemyHomes[index * 2] = reader.a_5() >> 1;
                                enemyHomes[index * 2
                                        + 1] = reader.a_5() >> 1;
                                // Each enemy starts with a random horizontal value below 240,
                                // scaled by 256, and a fixed vertical value of 76800.
                                enemyVelocities[index * 2] = MathUtil.randomInt(240) << 8;
                                enemyVelocities[index * 2 + 1] = 76800;
                            }
                        }
                        continue;
                    // Type 24 records share the decorations array and counter with type 6 records.
                    case 24:
                        (sprite = new Sprite(24)).load(reader);
                        decorations[decorationCount++] = sprite;
                        continue;
                    case 26:
                        (building = new Building(type)).load(reader);
                        mines[frameCount2++] = building;
                        continue;
                    case 27:
                        (building = new Building(type)).load(reader);
                        animFrames[lootCount++] = building;
                        continue;
                    // Unknown types are skipped without reading any payload, so the next byte read
                    // is treated as the next type.
                    default:
                        continue;
                }
            }

            // close and the cleanup call run only when the loop ends without an exception.
            reader.close();
            com.ea.sdk.a.a();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
