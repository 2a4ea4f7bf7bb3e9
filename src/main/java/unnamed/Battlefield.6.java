/*
 * Holds the game's shared state in static fields and drives it through update, which is called
 * repeatedly and dispatches on currentState. States 0 and 4 are loaders that do one numbered step
 * per call, counted by frameCount and idleCount, so a long load is spread over many calls while
 * addLoadProgress reports each chunk. State 1 is play, switched again on gameState: scripts in
 * levelData run first, then the world, sprites, tiles and achievement checks, while other
 * gameState values handle slides, result screens and list scrolling. The other top-level states
 * wait on input and move on through changeState2, changeState or menu.setScreen. An exception that
 * escapes a step is printed and update returns, so whatever the fields hold at that point decides
 * what the next call does.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Battlefield {
    /**
     * Selects the branch run inside currentState 1. Values 0, 1, 2, 3, 4, 6, 7, 9, 10 and 12 have
     * cases, and any other value makes the play frame do nothing.
     */
    public static byte gameState;
    public static byte borderStyle;
    /**
     * Level variant. In gameState 0 a value of 2 turns on the cursor, checkpoint, patrol and
     * enemy-approach logic, while 1 and 3 run updateActors. It also picks the edgeTable2 row
     * spawned during level loading, and the slide code passes mode != 1 to Layer.setScrollMode.
     */
    public static byte mode;

    // Entity collections
    public static Player player;
    /**
     * Enemy slots, recreated with 89 entries at level-load step 1. Only the first unitCount
     * entries are filled, and load step 8 attaches an animation to each of them.
     */
    public static Enemy[] sprites;
    /**
     * Recreated as a 25-byte array at level-load step 1.
     */
    public static byte[] dataBuffer;
    /**
     * Counts play frames. collectVisible runs on each frame whose incremented value is at least
     * 30.
     */
    private static int frameCounter;
    public static int spawnCount;
    public static int livesLeft;
    public static Ally[] actors2;
    /**
     * The per-level pools from here down are dropped and recreated at level-load step 1 with fixed
     * sizes: entities 16, decorations 24, blocks 16, towers 5, mines and animFrames 8, crates 14,
     * bunkers and gems 5, actors2 23. The clean-up loops there hard-code the same sizes, so
     * resizing a pool means changing both its allocation and its loop.
     */
    public static Entity[] entities;
    private static Entity[] decorations;
    private static PoliceCar[] blocks;
    private static Structure[] towers;
    public static Structure[] mines;
    public static Structure[] animFrames;
    public static Entity[] crates;
    public static Entity[] bunkers;
    public static Entity[] gems;
    /**
     * Recreated as an empty Vector each time a level loads.
     */
    private static Vector effects;

    // Counters and indices
    public static int unitCount;
    public static int activeSoldiers;
    /**
     * Number of filled slots in entities. The per-level achievement scan looks only at this many
     * entries.
     */
    public static int entityCount;
    public static int frameCounter2;
    private static int decorationCount;
    private static int barracksCount;
    public static int frameCount2;
    public static int lootCount;
    private static int blockCount;
    public static int energy;
    public static int crateClassCount;
    private static int flagCount;

    /**
     * Read from loader 14 during boot step 4.
     */
    private static int[] sortKeys;
    private static short[] flagIndices;
    private static short[] aiTable;
    /**
     * Sized 1153 like cellInfo and nodeDepths. Level-load step 1 replaces cellCoords and cellInfo
     * with fresh zeroed arrays of that size.
     */
    private static int[] cellCoords = new int[1153];
    private static int[] cellInfo = new int[1153];

    /**
     * Twelve slots, all set to null at level-load step 1.
     */
    private static Animation[] activeUnits = new Animation[12];
    private static int[] activeIds = new int[12];
    private static short[] nodeDepths = new short[1153];

    private static int[] entryX = new int[100];
    private static int[] entryY = new int[100];
    private static int[] buttonFlags = new int[4];

    private static boolean loaded;
    private static boolean paused;
    public static int currentLevel = -1;
    private static int lastKey = -1;
    private static int keyState = 0;
    private static int[] scratch = new int[2];
    private static int[] frameDeltas = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
    private static int cooldownTimer;
    private static boolean jumpHeld;
    private static boolean fireHeld;
    /**
     * Highest level index reached. The result screen raises it with Math.max, so that path never
     * lowers it.
     */
    public static int levelIndex = 0;
    /**
     * Selection in currentState 9. It wraps over itemCount entries and is passed to
     * com.ea.sdk.j.a_4 on confirm.
     */
    private static int bootIndex = 0;
    /**
     * Top-level state read by update. 0 runs the boot loader, 1 play, 2 menu.update and 4 the
     * level loader, and 3 and 5 to 9 each wait on input or a timer.
     */
    private static int currentState;
    /**
     * Level type, printed at load step 8. The values 1 and 2 choose other levels for layers 6, 1
     * and 16, and 1 also sets TileMap.hasBorder.
     */
    private static int cameraMode;
    private static boolean gameOver;
    /**
     * Target for the slides in gameStates 6 and 7. A value of -1, or one equal to the current
     * gameState, leaves things as they are. -4, -2 and -3 call setMode with 1, 2 and 3, and any
     * other value is passed to changeState.
     */
    private static int counter;
    private static boolean dialogOpen = false;

    public static com.ea.sdk.l canvas;
    public static com.ea.sdk.d decoder;

    public static ScriptInterpreter levelData;
    public static Object[] cachedObjects;
    public static com.ea.sdk.g fontBuffer = new com.ea.sdk.g(64, 0);
    public static int itemCount;
    /**
     * Step cursor for boot step 6. At -1 the edge tables are loaded from loader 15; each other
     * value spawns item edgeTable2[0][activeIndex].
     */
    private static int activeIndex;
    /**
     * Row 0 lists scripts loaded for every level and row n + 1 those for level n. The first int of
     * each entry is the script id handed to levelData.loadScript.
     */
    private static int[][][] levelSpawnData;
    /**
     * One row per level, of which columns 0, 1, 2 and 6 are read here: overlay, backdrop, the id
     * for readLevelData, and a flag word whose bit 8 enables the per-level achievement. Its length
     * also sets how many per-level achievement slots exist.
     */
    public static int[][] levelData2;
    /**
     * Index of the level being played, used to pick rows from levelData2, levelSpawnData and the
     * per-level achievement slots.
     */
    public static int levelIndex2;

    /**
     * Incremented once per play frame. Its low bit decides which cooldown frames skip the scripts
     * and the world update.
     */
    private static long lastTick;
    private static boolean debugMode = false;
    private static boolean flagA = false;
    private static boolean fireHeld2 = false;
    private static boolean autoMode = false;

    public static int pendingLevel = -1;
    private static int pauseIndex = -1;
    /**
     * Decremented once per play frame while positive.
     */
    private static int hintTimer = 0;
    private static Animation cursor2;
    private static Animation cursorNode;
    private static LevelMenu menu;
    /**
     * Set to 100 when boot loading finishes.
     */
    private static int exitTimer;
    /**
     * Boot step counter for currentState 0. Steps 1 to 6 do the work, and reaching 7 hands over to
     * the menu.
     */
    private static int frameCount;
    /**
     * Level-load step counter for currentState 4. Steps 0 to 10 run one per call, and from 11 on
     * the state only checks autoReplay.
     */
    private static int idleCount;
    private static boolean autoReplay;
    private static int bonusTime;
    /**
     * Read by gameStates 3 and 4. In 3, cursor2 stops at 9 and 10 and cursorNode advances at 8
     * once cursor2 finishes; in 4, a value of 7 waits on input instead of the shake sequence.
     */
    private static byte subState;
    private static boolean backRequested;
    private static boolean exitRequested = false;

    private static short hudY2;
    /**
     * 0 until the confirm input in gameState 4, then 1. Once Camera.shakeTimer reaches 0 with this
     * set, the next frame calls changeState(0).
     */
    private static byte fireStage;
    private static int aimX;
    private static int aimY;
    /**
     * Counts down once per play frame. On reaching 0 it becomes -1 and resetState(0, 0, 8) runs
     * once, and negative values leave it idle.
     */
    private static short alarmTimer;

    static Layer[] layers;
    private static int[][] edgeTable;
    /**
     * Row 0 lists the items spawned during boot, and row mode those spawned when a level loads.
     */
    private static int[][] edgeTable2;
    private static int[] edgeLengths;
    /**
     * Four ints per waypoint: fixed-point x, fixed-point y, speed, and a script id to start on
     * arrival, where -1 means none. Movement always works from waypoint patrolIndex - 1 toward
     * waypoint patrolIndex.
     */
    private static int[] patrolPath;
    /**
     * Home point of each enemy as x, y pairs in world pixels. They are compared with the cursor
     * after subtracting Camera.viewX and Camera.viewY.
     */
    private static int[] enemyHomes;
    /**
     * Cursor position in 8-bit fixed point, kept within 0..240 by 0..300 pixels.
     */
    private static int cursorX2;
    private static int cursorY2;
    /**
     * Per-enemy x, y pairs in 8-bit fixed point. While an enemy is in state 1 they hold a position
     * that closes in on the enemy's home point as seen from the view.
     */
    private static int[] enemyVelocities;
    /**
     * Per-enemy state. 0 waits to come into view, 1 moves in, 2 has arrived, and 3 was hit by a
     * checkpoint. The checkpoint test also skips 4.
     */
    private static byte[] enemyStates;
    private static int patrolIndex;
    private static int checkpointCount;
    /**
     * Triplets of fixed-point x, fixed-point y and a countdown per checkpoint. checkpointIndex is
     * the last used triplet, and checkpointCount caps how many can be placed.
     */
    private static int[] checkpoints;
    private static int checkpointIndex;
    /**
     * Enemies put into state 3 by checkpoints. It decides whether the patrol's end starts the
     * objective with 2 or with 3.
     */
    private static int killedEnemies;
    /**
     * Origin passed to applyBlast when a checkpoint countdown expires.
     */
    private static int spawnX;
    private static int spawnY;
    /**
     * The now value recorded when currentState 5 takes a choice. State 6 measures its wait from
     * it.
     */
    private static long lastInputTime;
    /**
     * Set once a slide finishes. After that, gameStates 6 and 7 only run levelData.execute each
     * frame.
     */
    private static boolean cancelled;
    private static boolean hudDirty;

    // Wave / objective system
    public static Wave[] actors;
    /**
     * Filled slots in actors, scanned at the patrol's end for the first entry of type 5.
     */
    public static int actorCount;
    public static int activeObjective;

    // Stats for achievements
    public static int killCount = 0;
    public static int bunkerKills = 0;
    /**
     * Zeroed at the start of every gameState 0 frame, so the threshold checks only see what was
     * counted within that frame.
     */
    private static int finishedCount;
    /**
     * hudX is zeroed each gameState 0 frame like finishedCount. hudY is loaded from the save
     * record and written back by saveProgress.
     */
    private static int hudX;
    private static int hudY;
    public static int headshots;
    public static int hostagesSaved = 0;

    // Achievement state
    public static boolean achievementPending;
    /**
     * achievementUnlocked, achievementNew and achievementIds are all allocated with
     * achievementSlots entries at boot step 4.
     */
    public static boolean[] achievementUnlocked = null;
    private static boolean[] achievementShown = null;
    public static boolean[] achievementNew = null;
    /**
     * Slots 0 to 19 carry their own ids, and every per-level slot from 20 up carries 217.
     */
    public static int[] achievementIds = null;
    /**
     * Slot of the latest unlock. A combined tier stores its highest slot, and the per-level slot
     * for level 3 never stores anything here.
     */
    private static int lastAchievement;
    /**
     * 20 fixed slots plus one per row of levelData2. For example, 8 levels give 28 slots, with
     * slot 20 + n belonging to level n.
     */
    public static int achievementSlots;

    // Save data
    private static byte[] buffer = new byte[1024];
    /**
     * Read position in buffer. It is set to 0 before the flags and ints are read in a fixed order:
     * every unlocked flag, then every new flag, then hudY, then hostagesSaved.
     */
    private static int bufferPos;

    private static int animCount;
    private static int animTotal;
    /**
     * The four clip values are set back to -1 at level-load step 10 when mode is 2.
     */
    public static int clipX = -1;
    public static int clipY = -1;
    public static int clipW = -1;
    public static int clipH = -1;

    private static int[] dxTable;
    private static int[] dyTable;
    public static int[] mapTiles;
    public static int[] dirOffsetX;
    public static int[] dirOffsetY;
    private static com.ea.sdk.b[] soundEffects;

    private static int cursorX = -1;
    private static int cursorY = -1;
    public static boolean redraw = true;
    private static int stepCounter = 0;
    private static int[] cosAngles = {-53, 16, 78, 90, 53, -15, -78, -90};
    private static int[] projectileDx2 = {54, 90, 78, 16, -54, -90, -79, -16};
    private static int[] angleX = {-77, -91, -55, 15, 78, 90, 53, -16};
    private static int[] angleY = {-77, -16, 52, 90, 78, 16, -54, -90};
    private static final int[] barSteps = {5, 25, 50, 70, 90};
    /**
     * Six flags, all cleared at level-load step 0.
     */
    private static boolean[] buttonHeld = new boolean[6];
    /**
     * Cleared at level-load steps 8 and 9 and when currentState 8 confirms.
     */
    public static boolean busy = false;

    /**
     * Only currentStates 5 and 6 read now: 5 stores it and 6 compares against it. Every branch
     * does one step and returns, so callers must keep calling update for loading and waiting to
     * make progress.
     */
    public final void update(long now) {
        try {
            switch (currentState) {
                case 0: // loading, one step per call
                    // Checked both before and after the step switch. The check after the switch
                    // sets exitTimer in the same call as the last step, and the check here hands
                    // over to the menu on the call after that.
                    if (frameCount >= 7) {
                        changeState2(2);
                        menu.setScreen(1);
                        return;
                    }
                    switch (frameCount) {
                        case 1:
                            addLoadProgress(50000);
                            // Reads at most 1024 bytes of the resource into a zero-filled array. A
                            // single read may return fewer bytes, and the rest stay zero. A
                            // missing resource gives a null stream whose NullPointerException is
                            // not an IOException, so it reaches the outer handler before
                            // frameCount moves and this step runs again on the next call.
                            byte[] moregamesData = new byte[1024];
                            try {
                                InputStream mgIs = getClass().getResourceAsStream("/moregames");
                                mgIs.read(moregamesData);
                                mgIs.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            canvas.a(moregamesData);
                            canvas.a(new Object[]{
                                    cachedObjects[0],
                                    cachedObjects[0],
                                    cachedObjects[1],
                                    cachedObjects[0],
                                    cachedObjects[1]
                            });
                            soundEffects = null;
                            frameCount++;
                            addLoadProgress(50000);
                            break;
                        case 2:
                            // Step 2 only advances the counter and reports progress.
                            frameCount++;
                            addLoadProgress(5000);
                            break;
                        case 3:
                            try {
                                com.ea.sdk.a loaderA = new com.ea.sdk.a(12);
                                // Each readArray call takes the next array from the same loader in
                                // turn, so the assignment order here must follow the stored order.
                                // Reads whose result is thrown away still have to happen to move
                                // past their entries.
                                LevelMenu.menuItems = DataReader.readArray(loaderA, loaderA.a_5(), null);
                                LevelMenu.submenuItems = DataReader.readArray(loaderA, loaderA.a_5(), null);
                                LevelMenu.optionItems = DataReader.readArray(loaderA, loaderA.a_5(), null);
                                loaderA.close();
                                com.ea.sdk.a.a();
                                addLoadProgress(50000);
                                com.ea.sdk.a loaderB = new com.ea.sdk.a(13);
                                Player.walkSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.runSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.jumpSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.fallSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.climbSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.shootSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.deathSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.hurtSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.idleSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.crouchSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.slideSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.swimSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.ropeSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.hideSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.cheerSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.reloadSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.throwSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.meleeSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.grenadeSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.ladderSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.bowSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.wallSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                addLoadProgress(50000);
                                Player.landSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.pushSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.pullSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.reviveSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.spawnSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.victorySprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.taserSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.flameSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.sniperSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.knifeSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.bombSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.rifleSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.pistolSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.turnSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.exitSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.lookSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Player.signalSprites = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Enemy.alertAnims = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Enemy.chaseAnims = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Enemy.finishAnims = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                Enemy.fleeAnims = DataReader.readArray(loaderB, loaderB.a_5(), null);
                                loaderB.close();
                                com.ea.sdk.a.a();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // frameCount moves on even when a read threw, so a failed load leaves
                            // the remaining arrays as they were and booting continues.
                            frameCount++;
                            addLoadProgress(5000);
                            break;
                        case 4:
                            try {
                                com.ea.sdk.a loader = new com.ea.sdk.a(14);
                                sortKeys = DataReader.readArray(loader, loader.a_5(), null);
                                int[][][] spawnData = null;
                                // This local shadows the field of the same name, and the field
                                // spawnCount is not touched here. A count of 0 or less leaves
                                // levelSpawnData null.
                                short spawnCount = loader.a_5();
                                if (spawnCount > 0) {
                                    spawnData = new int[spawnCount][][];
                                    for (int i = 0; i < spawnCount; i++) {
                                        // Each row starts as null, so readTable gets no existing
                                        // table to fill.
                                        spawnData[i] = DataReader.readTable(loader, spawnData[i]);
                                    }
                                }
                                levelSpawnData = spawnData;
                                levelData2 = DataReader.readTable(loader, null);
                                dxTable = DataReader.readArray(loader, loader.a_5(), null);
                                dyTable = DataReader.readArray(loader, loader.a_5(), null);
                                PoliceCar.cosTable = DataReader.readArray(loader, loader.a_5(), null);
                                PoliceCar.sinTable = DataReader.readArray(loader, loader.a_5(), null);
                                mapTiles = DataReader.readArray(loader, loader.a_5(), null);
                                dirOffsetX = DataReader.readArray(loader, loader.a_5(), null);
                                dirOffsetY = DataReader.readArray(loader, loader.a_5(), null);
                                loader.close();
                                com.ea.sdk.a.a();
                                addLoadProgress(50000);
                                // The fixed 20 slots come first, then one slot per level. The
                                // threshold checks in gameState 0 rely on that layout, with
                                // per-level slots at 20 + levelIndex2.
                                achievementSlots = 20 + levelData2.length;
                                achievementUnlocked = new boolean[achievementSlots];
                                achievementShown = new boolean[achievementSlots];
                                achievementNew = new boolean[achievementSlots];
                                achievementIds = new int[achievementSlots];
                                achievementIds[0] = 27;
                                achievementIds[1] = 28;
                                achievementIds[2] = 29;
                                achievementIds[3] = 30;
                                achievementIds[4] = 31;
                                achievementIds[5] = 32;
                                achievementIds[6] = 33;
                                achievementIds[7] = 34;
                                achievementIds[8] = 35;
                                achievementIds[9] = 36;
                                achievementIds[10] = 37;
                                achievementIds[11] = 43;
                                achievementIds[12] = 44;
                                achievementIds[13] = 45;
                                achievementIds[14] = 38;
                                achievementIds[15] = 39;
                                achievementIds[16] = 40;
                                achievementIds[17] = 41;
                                achievementIds[18] = 42;
                                achievementIds[19] = 290;
                                for (int i = 20; i < achievementSlots; i++) {
                                    achievementIds[i] = 217;
                                }
                                // The save record is read only when com.ea.sdk.j.b_2(2) returns
                                // false. Otherwise every flag stays false and hudY and
                                // hostagesSaved keep their current values.
                                if (!com.ea.sdk.j.b_2(2)) {
                                    byte[] saveData = com.ea.sdk.j.a_5(2);
                                    // Copies the whole record into the 1024-byte buffer. A longer
                                    // record makes arraycopy throw, and the catch below leaves the
                                    // defaults in place.
                                    System.arraycopy(saveData, 0, buffer, 0, saveData.length);
                                    bufferPos = 0;
                                    for (int i = 0; i < achievementSlots; i++) {
                                        achievementUnlocked[i] = readFlag();
                                    }
                                    for (int i = 0; i < achievementSlots; i++) {
                                        achievementNew[i] = readFlag();
                                    }
                                    // Apart from the flags, only these two counters persist across
                                    // sessions. killCount, bunkerKills and the other counters are
                                    // not read here.
                                    hudY = readInt();
                                    hostagesSaved = readInt();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Like step 3, the step advances even after an exception, so booting
                            // never stalls here.
                            frameCount++;
                            addLoadProgress(50000);
                            break;
                        case 5:
                            levelData = new ScriptInterpreter();
                            levelData.setHost(this);
                            System.gc();
                            addLoadProgress(50000);
                            frameCount++;
                            break;
                        case 6:
                            // The step is left only when activeIndex passes the last item. Example
                            // with edgeTable2[0] holding 3 items and activeIndex at -1: the calls
                            // run with -1 (tables), 0, 1 and 2, and after the fourth call
                            // activeIndex is 3, which moves frameCount to 7.
                            switch (activeIndex) {
                                case -1:
                                    try {
                                        com.ea.sdk.a loader = new com.ea.sdk.a(15);
                                        edgeTable = DataReader.readTable(loader, null);
                                        edgeLengths = DataReader.readArray(loader, loader.a_5(), null);
                                        edgeTable2 = DataReader.readTable(loader, null);
                                        loader.close();
                                        com.ea.sdk.a.a();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    addLoadProgress(50000);
                                    break;
                                default:
                                    try {
                                        // Each item is spawned on its own call, and its exceptions
                                        // are caught here, so one bad item is skipped rather than
                                        // blocking the boot.
                                        spawnLevelItem(edgeTable2[0][activeIndex]);
                                        com.ea.sdk.a.a();
                                        addLoadProgress(100000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            activeIndex++;
                            if (activeIndex >= edgeTable2[0].length) {
                                frameCount++;
                            }
                            break;
                        default:
                            frameCount++;
                            break;
                    }
                    if (frameCount >= 7) {
                        exitTimer = 100;
                        com.ea.sdk.a.a();
                    }
                    return;
                case 1: // in game
                    // Only counts down here; hintTimer is not read in this method.
                    if (hintTimer > 0) {
                        hintTimer--;
                    }
                    lastTick++;
                    if (++frameCounter >= 30) {
                        collectVisible();
                    }
                    switch (gameState) {
                        case 0:
                            achievementPending = false;
                            hudX = 0;
                            finishedCount = 0;
                            // cooldownTimer is decremented before the parity test. With 4 frames
                            // of cooldown, two of them fall on odd ticks and skip scripts, world
                            // and achievements.
                            if (cooldownTimer > 0) {
                                cooldownTimer--;
                                // while cooling down, every other frame only redraws
                                if ((lastTick & 1L) != 0L) {
                                    updateSprites();
                                    TileMap.tick();
                                    return;
                                }
                            }
                            levelData.execute();
                            // A script run by execute can change the top-level state. Returning
                            // here keeps the play update from running against a state that has
                            // been left.
                            if (currentState != 1) return;
                            updateWorld();
                            if (mode == 2) {
                                // Each held input moves the cursor by 2000 fixed-point units,
                                // about 7.8 pixels per frame. Opposite inputs held together cancel
                                // out.
                                if (com.ea.sdk.k.a_4(32770)) {
                                    cursorY2 += 2000;
                                }
                                if (com.ea.sdk.k.a_4(513)) {
                                    cursorY2 -= 2000;
                                }
                                if (com.ea.sdk.k.a_4(8200)) {
                                    cursorX2 += 2000;
                                }
                                if (com.ea.sdk.k.a_4(2052)) {
                                    cursorX2 -= 2000;
                                }
                                // The bounds are tested in whole pixels but stored back in fixed
                                // point. For example, cursorX2 = 62000 is 242 pixels and is reset
                                // to 61440, exactly 240.
                                if (cursorX2 >> 8 < 0) {
                                    cursorX2 = 0;
                                }
                                if (cursorY2 >> 8 < 0) {
                                    cursorY2 = 0;
                                }
                                if (cursorX2 >> 8 > 240) {
                                    cursorX2 = 240 << 8;
                                }
                                if (cursorY2 >> 8 > 300) {
                                    cursorY2 = 300 << 8;
                                }
                                // Each live countdown drops by 1 per frame and fires when it
                                // reaches exactly 0, then stays at -1. A checkpoint placed with 8
                                // on frame f is first decremented on f + 1, so it blasts on frame
                                // f + 8. The length guard skips triplets that do not fit in the
                                // array.
                                for (int i = 0; i <= checkpointIndex; i++) {
                                    if (i * 3 + 2 < checkpoints.length) {
                                        if (--checkpoints[i * 3 + 2] == 0) {
                                            applyBlast(checkpoints[i * 3], checkpoints[i * 3 + 1], 9, 1, spawnX, spawnY, (byte) 3);
                                            spawnFx(checkpoints[i * 3] >> 8, checkpoints[i * 3 + 1] >> 8, 100);
                                        }
                                        if (checkpoints[i * 3 + 2] < 0) {
                                            checkpoints[i * 3 + 2] = -1;
                                        }
                                    }
                                }
                                // checkpointIndex is incremented before it is used, and the guard
                                // keeps the new index below checkpointCount. For example, with
                                // checkpointCount 3 and checkpointIndex 1, one more checkpoint
                                // goes to triplet 2 and then placing stops.
                                if ((com.ea.sdk.k.b(4112) || com.ea.sdk.k.b(16)) && checkpointIndex < checkpointCount - 1) {
                                    checkpoints[3 * ++checkpointIndex] = Camera.offsetX + cursorX2;
                                    checkpoints[3 * checkpointIndex + 1] = Camera.offsetY + cursorY2;
                                    checkpoints[3 * checkpointIndex + 2] = 8;
                                    // Placing a checkpoint also hits every enemy not in state 3 or
                                    // 4 whose home, seen from the view, lies within 20 pixels of
                                    // the cursor. There is one hit per enemy, and each hit plays
                                    // sound 5.
                                    if (enemyVelocities != null) {
                                        for (int i = 0; i < enemyVelocities.length >> 1; i++) {
                                            if (enemyStates[i] != 3 && enemyStates[i] != 4) {
                                                int dist = MathUtil.distance((cursorX2 >> 8) - (enemyHomes[i * 2] - Camera.viewX), (cursorY2 >> 8) - (enemyHomes[i * 2 + 1] - Camera.viewY));
                                                if (dist <= 20) {
                                                    enemyStates[i] = 3;
                                                    killedEnemies++;
                                                    playSound(5);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Runs while patrolIndex is below the waypoint count. The step is
                                // the segment from waypoint patrolIndex - 1 toward patrolIndex,
                                // with length scaled to speed. Example: a segment of 30 by 40
                                // pixels (dx 7680, dy 10240 in fixed point, dist 50) with speed 2
                                // gives moveX 307 and moveY 409, about 1.2 and 1.6 pixels.
                                if (patrolIndex < patrolPath.length >> 2) {
                                    int dx = -(patrolPath[patrolIndex - 1 << 2] - patrolPath[4 * patrolIndex]);
                                    int dy = -(patrolPath[(patrolIndex - 1 << 2) + 1] - patrolPath[4 * patrolIndex + 1]);
                                    int dist = MathUtil.distance((patrolPath[4 * (patrolIndex - 1)] >> 8) - (patrolPath[4 * patrolIndex] >> 8), (patrolPath[4 * (patrolIndex - 1) + 1] >> 8) - (patrolPath[4 * patrolIndex + 1] >> 8));
                                    int speed = patrolPath[4 * (patrolIndex - 1) + 2];
                                    int moveX = speed * dx / dist;
                                    int moveY = speed * dy / dist;
                                    // 30 << 10 equals 120 << 8, so the camera target is the
                                    // stepped offset plus 120 pixels in x and 150 pixels in y.
                                    int targetX = Camera.offsetX + moveX + (30 << 10);
                                    int targetY = Camera.offsetY + moveY + (150 << 8);
                                    Camera.moveTo(targetX, targetY);
                                    Camera.clamp();
                                    int remaining = MathUtil.distance((patrolPath[4 * patrolIndex] - targetX) >> 8, (patrolPath[4 * patrolIndex + 1] - targetY) >> 8);
                                    // Arrival is loose, at speed << 4 pixels. Speed 2 counts as
                                    // arrived within 32 pixels of the waypoint, and then that
                                    // waypoint's script starts, if it has one.
                                    if (remaining <= speed << 4) {
                                        if (patrolPath[(patrolIndex << 2) + 3] != -1) {
                                            levelData.createInstance(patrolPath[(patrolIndex << 2) + 3], -1);
                                        }
                                        // After the last waypoint, the first actor of type 5 is
                                        // started. If no such actor exists, nothing happens.
                                        if (++patrolIndex >= patrolPath.length / 4) {
                                            int soldierIdx = -1;
                                            for (int i = 0; i < actorCount; i++) {
                                                if (actors[i].type == 5) {
                                                    soldierIdx = i;
                                                    break;
                                                }
                                            }
                                            if (soldierIdx != -1) {
                                                // The objective starts with 2 when every enemy was
                                                // hit, and with 3 otherwise. For example, 4 enemies
                                                // and 4 hits give start(2), while 4 enemies and 3
                                                // hits give start(3).
                                                if (enemyStates.length - killedEnemies <= 0) {
                                                    actors[soldierIdx].start(2);
                                                } else {
                                                    actors[soldierIdx].start(3);
                                                }
                                            }
                                        }
                                    }
                                }
                                if (enemyStates != null) {
                                    for (int i = 0; i < enemyStates.length; i++) {
                                        if (enemyStates[i] == 0) {
                                            // The in-view test uses strict bounds of 0 to 240 and
                                            // 0 to 300 pixels, so a home exactly on an edge does
                                            // not trigger. The entry point is a random x with y at
                                            // 300.
                                            if (enemyHomes[i * 2] - Camera.viewX > 0 && enemyHomes[i * 2] - Camera.viewX < 240 && enemyHomes[i * 2 + 1] - Camera.viewY > 0 && enemyHomes[i * 2 + 1] - Camera.viewY < 300) {
                                                enemyStates[i] = 1;
                                                enemyVelocities[i * 2] = MathUtil.random(240) << 8;
                                                enemyVelocities[i * 2 + 1] = 300 << 8;
                                            }
                                        } else if (enemyStates[i] == 1) {
                                            int dx = -(enemyVelocities[i * 2] >> 8) + (enemyHomes[i * 2] - Camera.viewX);
                                            int dy = -(enemyVelocities[i * 2 + 1] >> 8) + (enemyHomes[i * 2 + 1] - Camera.viewY);
                                            int dist = MathUtil.distance(dx, dy);
                                            // Each frame the enemy covers half the remaining
                                            // distance, but never less than 5 pixels. For example,
                                            // 40 pixels gives a step of 20, then 10, then 5; at 8
                                            // pixels the step of 4 is raised to 5.
                                            int speed = dist / 2;
                                            if (speed < 5) {
                                                speed = 5;
                                            }
                                            int moveX = speed * dx / dist;
                                            int moveY = speed * dy / dist;
                                            enemyVelocities[i * 2] += moveX << 8;
                                            enemyVelocities[i * 2 + 1] += moveY << 8;
                                            // Within 5 pixels the enemy switches to state 2, and
                                            // the home position from the view is added onto its
                                            // stored pair.
                                            if (MathUtil.distance((enemyVelocities[i * 2] >> 8) - (enemyHomes[i * 2] - Camera.viewX), (enemyVelocities[i * 2 + 1] >> 8) - (enemyHomes[i * 2 + 1] - Camera.viewY)) < 5) {
                                                enemyStates[i] = 2;
                                                enemyVelocities[i * 2] += enemyHomes[i * 2] - Camera.viewX;
                                                enemyVelocities[i * 2 + 1] += enemyHomes[i * 2 + 1] - Camera.viewY;
                                            }
                                        }
                                    }
                                }
                            }
                            // Modes 1 and 3 run actor updates here, while mode 2 uses the block
                            // above. This runs after updateWorld either way.
                            if (mode == 1 || mode == 3) {
                                updateActors();
                            }
                            if (alarmTimer > 0) {
                                alarmTimer--;
                            } else if (alarmTimer == 0) {
                                alarmTimer = -1;
                                resetState(0, 0, 8);
                            }
                            // Sprites, tiles and the timer update on every frame that gets this
                            // far, including frames where nothing unlocked.
                            updateSprites();
                            TileMap.tick();
                            tickTimer();
                            // at most one achievement per frame; the pending flag stays set when one unlocks
                            if (achievementPending) {
                                // The chain is checked in priority order and the first matching
                                // branch wins. For example, with killCount at 10 and nothing
                                // unlocked yet, this frame unlocks only slot 0; slot 1 needs a
                                // later frame on which achievementPending is set again.
                                if (killCount >= 1 && !achievementUnlocked[0]) {
                                    achievementUnlocked[0] = true;
                                    achievementNew[0] = true;
                                    lastAchievement = 0;
                                    saveProgress();
                                    break;
                                } else if (killCount >= 3 && !achievementUnlocked[1]) {
                                    achievementUnlocked[1] = true;
                                    achievementNew[1] = true;
                                    lastAchievement = 1;
                                    saveProgress();
                                    break;
                                } else if (killCount >= 5 && !achievementUnlocked[2]) {
                                    achievementUnlocked[2] = true;
                                    achievementNew[2] = true;
                                    lastAchievement = 2;
                                    saveProgress();
                                    break;
                                } else if (killCount >= 10 && !achievementUnlocked[3]) {
                                    achievementUnlocked[3] = true;
                                    achievementNew[3] = true;
                                    lastAchievement = 3;
                                    saveProgress();
                                    break;
                                } else if (bunkerKills >= 1 && !achievementUnlocked[4]) {
                                    achievementUnlocked[4] = true;
                                    achievementNew[4] = true;
                                    lastAchievement = 4;
                                    saveProgress();
                                    break;
                                } else if (bunkerKills >= 3 && !achievementUnlocked[5]) {
                                    achievementUnlocked[5] = true;
                                    achievementNew[5] = true;
                                    lastAchievement = 5;
                                    saveProgress();
                                    break;
                                } else if (bunkerKills >= 5 && !achievementUnlocked[6]) {
                                    achievementUnlocked[6] = true;
                                    achievementNew[6] = true;
                                    lastAchievement = 6;
                                    saveProgress();
                                    break;
                                } else if (bunkerKills >= 10 && !achievementUnlocked[7]) {
                                    achievementUnlocked[7] = true;
                                    achievementNew[7] = true;
                                    lastAchievement = 7;
                                    saveProgress();
                                    break;
                                } else if (finishedCount >= 5 && !achievementUnlocked[10]) {
                                    achievementUnlocked[10] = true;
                                    achievementUnlocked[9] = true;
                                    achievementUnlocked[8] = true;
                                    achievementNew[10] = true;
                                    achievementNew[9] = true;
                                    achievementNew[8] = true;
                                    lastAchievement = 10;
                                    saveProgress();
                                    break;
                                } else if (finishedCount >= 3 && !achievementUnlocked[9]) {
                                    achievementUnlocked[9] = true;
                                    achievementUnlocked[8] = true;
                                    achievementNew[9] = true;
                                    achievementNew[8] = true;
                                    lastAchievement = 9;
                                    saveProgress();
                                    break;
                                } else if (finishedCount >= 2 && !achievementUnlocked[8]) {
                                    achievementUnlocked[8] = true;
                                    achievementNew[8] = true;
                                    lastAchievement = 8;
                                    saveProgress();
                                    break;
                                } else if (hudX >= 5 && !achievementUnlocked[16]) {
                                    achievementUnlocked[16] = true;
                                    achievementUnlocked[15] = true;
                                    achievementNew[16] = true;
                                    achievementNew[15] = true;
                                    lastAchievement = 16;
                                    saveProgress();
                                    break;
                                } else if (hudX >= 3 && !achievementUnlocked[15]) {
                                    achievementUnlocked[15] = true;
                                    achievementNew[15] = true;
                                    lastAchievement = 15;
                                    saveProgress();
                                    break;
                                } else if (hudY >= 10 && !achievementUnlocked[13]) {
                                    achievementUnlocked[13] = true;
                                    achievementUnlocked[12] = true;
                                    achievementUnlocked[11] = true;
                                    achievementNew[13] = true;
                                    achievementNew[12] = true;
                                    achievementNew[11] = true;
                                    lastAchievement = 13;
                                    saveProgress();
                                    break;
                                } else if (hudY >= 5 && !achievementUnlocked[12]) {
                                    achievementUnlocked[12] = true;
                                    achievementUnlocked[11] = true;
                                    achievementNew[12] = true;
                                    achievementNew[11] = true;
                                    lastAchievement = 12;
                                    saveProgress();
                                    break;
                                } else if (hudY >= 3 && !achievementUnlocked[11]) {
                                    achievementUnlocked[11] = true;
                                    achievementNew[11] = true;
                                    lastAchievement = 11;
                                    saveProgress();
                                    break;
                                } else if (headshots >= 15 && !achievementUnlocked[14]) {
                                    achievementUnlocked[14] = true;
                                    achievementNew[14] = true;
                                    lastAchievement = 14;
                                    saveProgress();
                                    break;
                                } else if (hostagesSaved >= 3 && !achievementUnlocked[17]) {
                                    achievementUnlocked[17] = true;
                                    achievementNew[17] = true;
                                    lastAchievement = 17;
                                    saveProgress();
                                    break;
                                } else if (hostagesSaved >= 5 && !achievementUnlocked[18]) {
                                    achievementUnlocked[17] = true;
                                    achievementUnlocked[18] = true;
                                    achievementNew[17] = true;
                                    achievementNew[18] = true;
                                    lastAchievement = 18;
                                    saveProgress();
                                    break;
                                } else if (MathUtil.hasFlag(levelData2[levelIndex2][6], 8) && !achievementUnlocked[20 + levelIndex2]) {
                                    boolean found = false;
                                    for (int i = 0; i < entityCount; i++) {
                                        if (((Entity) entities[i]).type == 11 && ((Entity) entities[i]).state != 3) {
                                            found = true;
                                        }
                                        if (found) {
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        achievementUnlocked[20 + levelIndex2] = true;
                                        achievementNew[20 + levelIndex2] = true;
                                        // Level 3's per-level unlock is saved but does not become
                                        // lastAchievement.
                                        if (levelIndex2 != 3) {
                                            lastAchievement = 20 + levelIndex2;
                                        }
                                        saveProgress();
                                        break;
                                    }
                                }
                            }
                            achievementPending = false;
                            return;
                        // Scripted play. Scripts run first; then, if both cursorX and cursorY are
                        // set and com.ea.sdk.k.b(48) holds, script cursorX is ended, script
                        // cursorY is started, and the world update is skipped for that frame.
                        case 1:
                            levelData.execute();
                            if (cursorX != -1 && cursorY != -1 && com.ea.sdk.k.b(48)) {
                                levelData.terminateById(cursorX);
                                levelData.createInstance(cursorY, -1);
                                return;
                            }
                            updateWorld();
                            updateActors();
                            TileMap.tick();
                            tickTimer();
                            return;
                        case 2:
                            // Waits for com.ea.sdk.k.b(4144), then returns to menu screen 1.
                            if (com.ea.sdk.k.b(4144)) {
                                changeState2(2);
                                menu.setScreen(1);
                                return;
                            }
                            return;
                        case 3:
                            // cursor2 is null-checked here but not in the subState 8 test below,
                            // so subState 8 must come with a cursor2.
                            if (cursor2 != null && subState != 9 && subState != 10) {
                                cursor2.advance();
                            }
                            if (subState == 8 && cursor2.isFinished()) {
                                cursorNode.advance();
                            }
                            // Both inputs lead to changeState(9) if flagA was set, clearing flagA,
                            // and otherwise to changeState(0). The second one also sets
                            // backRequested.
                            if (com.ea.sdk.k.b(4112) || com.ea.sdk.k.b(16)) {
                                if (flagA) {
                                    flagA = false;
                                    changeState(9);
                                } else {
                                    changeState(0);
                                }
                            }
                            if (com.ea.sdk.k.b(48)) {
                                backRequested = true;
                                if (flagA) {
                                    flagA = false;
                                    changeState(9);
                                    return;
                                }
                                changeState(0);
                                return;
                            }
                            return;
                        // The camera, tiles and cursorNode update every frame. Outside subState 7,
                        // the confirm input starts a shake at aimX, aimY and sets fireStage, and
                        // leaving happens only once Camera.shakeTimer is back at 0.
                        case 4:
                            updateCamera();
                            TileMap.tick();
                            cursorNode.advance();
                            if (subState == 7) {
                                cursor2.advance();
                                if (com.ea.sdk.k.b(4144)) {
                                    changeState(0);
                                    return;
                                }
                                return;
                            }
                            if (Camera.shakeTimer == 0) {
                                if (fireStage == 0) {
                                    cursor2.advance();
                                } else {
                                    changeState(0);
                                }
                            }
                            if (com.ea.sdk.k.b(4144)) {
                                Camera.startShake(aimX, aimY, 4);
                                fireStage = 1;
                                return;
                            }
                            return;
                        // gameStates 6 and 7 share this slide. Once menu.slideDone is set,
                        // cancelled makes later frames run only scripts, so the target in counter
                        // is acted on exactly once.
                        case 6:
                        case 7:
                            if (cancelled) {
                                levelData.execute();
                                return;
                            }
                            menu.updateSlide();
                            if (menu.slideDone) {
                                cancelled = true;
                                if (gameState == 7) {
                                    hudDirty = true;
                                }
                                if (gameState == counter || counter == -1) {
                                    return;
                                }
                                if (counter == -4) {
                                    setMode((byte) 1, true, true);
                                    return;
                                }
                                if (counter == -2) {
                                    setMode((byte) 2, false, true);
                                    return;
                                }
                                if (counter == -3) {
                                    setMode((byte) 3, true, true);
                                    return;
                                }
                                switch (mode) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        // Modes 2 and 3 turn scroll mode on, and mode 1 turns it
                                        // off. This is done just before changeState.
                                        Layer.setScrollMode(mode != 1);
                                        break;
                                }
                                changeState(counter);
                                return;
                            }
                            return;
                        case 9:
                            // The cursor stays within 0 to itemCount - 1. scrollOffset follows one
                            // step at a time. For example, with visibleCount 4 and scrollOffset 0,
                            // moving the cursor to 5 raises the offset to 1; the test uses
                            // greater-than, so the cursor can sit at scrollOffset + visibleCount.
                            if (com.ea.sdk.k.b(513)) {
                                if (menu.cursor > 0) {
                                    menu.cursor--;
                                }
                                if (menu.cursor < menu.scrollOffset) {
                                    menu.scrollOffset--;
                                }
                                return;
                            }
                            if (com.ea.sdk.k.b(32770)) {
                                if (menu.cursor < menu.itemCount - 1) {
                                    menu.cursor++;
                                }
                                if (menu.cursor > menu.scrollOffset + menu.visibleCount) {
                                    menu.scrollOffset++;
                                }
                                return;
                            }
                            return;
                        // Both inputs set pendingLevel to the next level. Only the second raises
                        // levelIndex, by taking the maximum with the next level, before going back
                        // to menu screen 1.
                        case 10:
                            cursor2.advance();
                            if (com.ea.sdk.k.b(4144)) {
                                pendingLevel = levelIndex2 + 1;
                                changeState(9);
                                return;
                            }
                            if (com.ea.sdk.k.b(64)) {
                                pendingLevel = levelIndex2 + 1;
                                levelIndex = Math.max(levelIndex2 + 1, levelIndex);
                                changeState2(2);
                                menu.setScreen(1);
                                return;
                            }
                            return;
                        default:
                            return;
                        // Clears the lock display and pendingLevel and saves settings before
                        // returning to the menu.
                        case 12:
                            LevelMenu.showLocked = false;
                            pendingLevel = -1;
                            saveSettings();
                            changeState2(2);
                            menu.setScreen(1);
                            return;
                    }
                    break;
                case 2:
                    menu.update();
                    return;
                case 3:
                    // Stays in this state while canvas.a_3() is true and goes back to the menu as
                    // soon as it is false.
                    if (canvas.a_3()) {
                        canvas.a();
                    } else {
                        changeState2(2);
                    }
                    // The short-circuit decrements autoTimer only while it is positive. When it
                    // reaches 0 and decoder.a_5() is true, key override 6 is queued and autoTimer
                    // is set to -1 so this cannot fire again.
                    if (LevelMenu.autoTimer > 0 && --LevelMenu.autoTimer == 0 && decoder.a_5()) {
                        decoder.a_4();
                        queueKeyOverride(6);
                        LevelMenu.autoTimer = -1;
                    }
                    return;
                // Level load, steps 0 to 10, one per call. Only IOException is caught inside; any
                // other exception reaches the outer handler before idleCount moves, so that step
                // runs again on the next call.
                case 4: // level loading, one step per call
                    if (idleCount < 11) {
                        try {
                            switch (idleCount) {
                                case 0:
                                    // Step 0 drops cached objects, clears the six button flags,
                                    // resets the interpreter and zeroes its globals. It then loads
                                    // the common scripts from levelSpawnData row 0 and this
                                    // level's scripts from row levelIndex2 + 1, skipping that row
                                    // when it is null.
                                    layers[13] = null;
                                    cachedObjects[3] = null;
                                    cachedObjects[2] = null;
                                    for (int i = 0; i < 6; i++) {
                                        if (buttonHeld[i]) {
                                            buttonHeld[i] = false;
                                        }
                                    }
                                    System.gc();
                                    addLoadProgress(50000);
                                    levelData.resetCodes();
                                    ScriptInterpreter transInterpreter = levelData;
                                    transInterpreter.reset();
                                    if (transInterpreter.globals != null) {
                                        for (int i = 0; i < transInterpreter.globals.length; i++) {
                                            transInterpreter.globals[i] = 0;
                                        }
                                    }
                                    releaseResources();
                                    for (int i = 0; i < levelSpawnData[0].length; i++) {
                                        levelData.loadScript(levelSpawnData[0][i][0]);
                                    }
                                    int nextLevel = levelIndex2 + 1;
                                    if (levelSpawnData[nextLevel] != null) {
                                        for (int i = 0; i < levelSpawnData[nextLevel].length; i++) {
                                            levelData.loadScript(levelSpawnData[nextLevel][i][0]);
                                        }
                                    }
                                    com.ea.sdk.a.a();
                                    addLoadProgress(150000);
                                    break;
                                case 1:
                                    // Step 1 drops every per-level pool and tile set and then
                                    // recreates them empty, with each count reset to 0 and
                                    // activeObjective to -1. Spawning in steps 3 to 7 fills these
                                    // fresh pools.
                                    cellInfo = new int[1153];
                                    for (int i = 0; i < cellInfo.length; i++) {
                                        cellInfo[i] = 0;
                                    }
                                    cellCoords = new int[1153];
                                    for (int i = 0; i < cellInfo.length; i++) {
                                        cellCoords[i] = 0;
                                    }
                                    for (int i = 0; i < activeUnits.length; i++) {
                                        activeUnits[i] = null;
                                    }
                                    if (player != null) {
                                        player = null;
                                    }
                                    if (sprites != null) {
                                        for (int i = 0; i < 89; i++) {
                                            if (sprites[i] != null) {
                                                sprites[i] = null;
                                            }
                                        }
                                        sprites = null;
                                    }
                                    if (crates != null) {
                                        for (int i = 0; i < 14; i++) {
                                            if (crates[i] != null) {
                                                crates[i] = null;
                                            }
                                        }
                                        crates = null;
                                    }
                                    if (bunkers != null) {
                                        for (int i = 0; i < 5; i++) {
                                            if (bunkers[i] != null) {
                                                bunkers[i] = null;
                                            }
                                        }
                                        bunkers = null;
                                    }
                                    if (gems != null) {
                                        for (int i = 0; i < 5; i++) {
                                            if (gems[i] != null) {
                                                gems[i] = null;
                                            }
                                        }
                                        gems = null;
                                    }
                                    if (decorations != null) {
                                        for (int i = 0; i < 24; i++) {
                                            if (decorations[i] != null) {
                                                decorations[i] = null;
                                            }
                                        }
                                        decorations = null;
                                    }
                                    if (towers != null) {
                                        for (int i = 0; i < 5; i++) {
                                            if (towers[i] != null) {
                                                towers[i] = null;
                                            }
                                        }
                                        towers = null;
                                    }
                                    if (blocks != null) {
                                        for (int i = 0; i < 16; i++) {
                                            if (blocks[i] != null) {
                                                blocks[i] = null;
                                            }
                                        }
                                        blocks = null;
                                    }
                                    if (entities != null) {
                                        for (int i = 0; i < 16; i++) {
                                            if (entities[i] != null) {
                                                entities[i] = null;
                                            }
                                        }
                                        entities = null;
                                    }
                                    if (effects != null) {
                                        int i = -1;
                                        while (true) {
                                            i++;
                                            if (i >= effects.size()) {
                                                break;
                                            }
                                            effects.removeElementAt(i);
                                        }
                                        effects = null;
                                    }
                                    if (actors2 != null) {
                                        for (int i = 0; i < 23; i++) {
                                            if (actors2[i] != null) {
                                                actors2[i] = null;
                                            }
                                        }
                                        actors2 = null;
                                    }
                                    if (mines != null) {
                                        for (int i = 0; i < 8; i++) {
                                            if (mines[i] != null) {
                                                mines[i] = null;
                                            }
                                        }
                                        mines = null;
                                    }
                                    if (animFrames != null) {
                                        for (int i = 0; i < 8; i++) {
                                            if (animFrames[i] != null) {
                                                animFrames[i] = null;
                                            }
                                        }
                                        animFrames = null;
                                    }
                                    if (dataBuffer != null) {
                                        dataBuffer = null;
                                    }
                                    if (actors != null) {
                                        for (int i = 0; i < 8; i++) {
                                            if (actors[i] != null) {
                                                actors[i] = null;
                                            }
                                        }
                                        actors = null;
                                    }
                                    TileMap.release();
                                    TileMap.tileSetA = null;
                                    TileMap.tileSetB = null;
                                    TileMap.tileSetC = null;
                                    TileMap.tileSetD = null;
                                    TileMap.tileSetE = null;
                                    TileMap.tileSetA = null;
                                    TileMap.tileSetF = null;
                                    System.gc();
                                    flagCount = 0;
                                    sprites = new Enemy[89];
                                    dataBuffer = new byte[25];
                                    unitCount = 0;
                                    animCount = 0;
                                    crates = new Entity[14];
                                    bunkers = new Entity[5];
                                    gems = new Entity[5];
                                    energy = 0;
                                    crateClassCount = 0;
                                    decorations = new Entity[24];
                                    decorationCount = 0;
                                    towers = new Structure[5];
                                    barracksCount = 0;
                                    mines = new Structure[8];
                                    for (int i = 0; i < 8; i++) {
                                        mines[i] = null;
                                    }
                                    frameCount2 = 0;
                                    animFrames = new Structure[8];
                                    for (int i = 0; i < 8; i++) {
                                        animFrames[i] = null;
                                    }
                                    lootCount = 0;
                                    blocks = new PoliceCar[16];
                                    blockCount = 0;
                                    entities = new Entity[16];
                                    actors2 = new Ally[23];
                                    frameCounter2 = 0;
                                    entityCount = 0;
                                    actors = new Wave[8];
                                    actorCount = 0;
                                    activeObjective = -1;
                                    autoMode = false;
                                    effects = new Vector();
                                    addLoadProgress(50000);
                                    break;
                                case 2:
                                    clearLayers();
                                    addLoadProgress(50000);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7: {
                                    // spread the level items over these five steps
                                    int perCall = edgeTable2[mode].length / 5;
                                    int i = stepCounter;
                                    while (i < edgeTable2[mode].length) {
                                        if (perCall < 0) {
                                            break;
                                        }
                                        stepCounter++;
                                        spawnLevelItem(edgeTable2[mode][i]);
                                        addLoadProgress(50000);
                                        com.ea.sdk.a.a();
                                        perCall--;
                                        i++;
                                    }
                                    break;
                                }
                                // Step 8 loads the common data with id 239, then the level's own
                                // data, overlay and backdrop. It then attaches an animation to
                                // each of the unitCount enemies, built from its pixel position,
                                // facing and alerted flag, and sets layer levels from cameraMode.
                                case 8:
                                    busy = false;
                                    TileMap.prepare();
                                    readLevelData(239);
                                    com.ea.sdk.a.a();
                                    addLoadProgress(50000);
                                    readLevelData(levelData2[levelIndex2][2]);
                                    com.ea.sdk.a.a();
                                    addLoadProgress(50000);
                                    TileMap.setOverlay(levelData2[levelIndex2][0]);
                                    com.ea.sdk.a.a();
                                    addLoadProgress(50000);
                                    TileMap.setBackdrop(levelData2[levelIndex2][1]);
                                    com.ea.sdk.a.a();
                                    addLoadProgress(50000);
                                    for (int i = 0; i < unitCount; i++) {
                                        sprites[i].setAnimFrame(addEffect(((Entity) sprites[i]).x >> 8, ((Entity) sprites[i]).y >> 8, sprites[i].facing, sprites[i].alerted));
                                    }
                                    System.out.println("currentLevel : " + levelIndex2);
                                    System.out.println("numStaticDecorators : " + flagCount);
                                    System.out.println("numEnemies : " + unitCount);
                                    System.out.println("numBarracks : " + barracksCount);
                                    System.out.println("numMachineguns : " + blockCount);
                                    System.out.println("numHidingPlaces : " + frameCount2);
                                    System.out.println("numTriggers : " + decorationCount);
                                    System.out.println("numEntities : " + entityCount);
                                    System.out.println("numObjectives : " + actorCount);
                                    System.out.println("numAllies : " + frameCounter2);
                                    System.out.println("numCrateClasses : " + crateClassCount);
                                    System.out.println("levelType : " + cameraMode);
                                    if (cameraMode == 1) {
                                        TileMap.hasBorder = true;
                                        layers[6].setLevel(1);
                                        layers[1].setLevel(1);
                                        layers[16].setLevel(0);
                                    } else if (cameraMode == 2) {
                                        layers[6].setLevel(2);
                                        layers[1].setLevel(2);
                                        layers[16].setLevel(1);
                                    } else {
                                        layers[6].setLevel(0);
                                        layers[1].setLevel(0);
                                        layers[16].setLevel(0);
                                    }
                                    break;
                                // Step 9 starts the pathfinder from TileMap's tile position and
                                // redraws the whole map.
                                case 9:
                                    busy = false;
                                    decoder.a_4();
                                    Pathfinder.setStart(TileMap.tileX, TileMap.tileY);
                                    TileMap.redrawMap();
                                    break;
                                case 10:
                                    // Records how many enemies the level started with, before
                                    // resetFlagsAndLoad runs.
                                    animTotal = unitCount;
                                    resetFlagsAndLoad();
                                    if (mode == 2) {
                                        clipH = -1;
                                        clipX = -1;
                                        clipY = -1;
                                        clipW = -1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The step counter moves and memory is collected after every step,
                        // including one whose IOException was caught.
                        idleCount++;
                        System.gc();
                        return;
                    }
                    // After loading, the state only waits, unless autoReplay is set; then the
                    // shake timer is cleared and resetLevel runs, on each call while the flag
                    // stays set.
                    if (autoReplay) {
                        Camera.shakeTimer = 0;
                        resetLevel();
                    }
                    return;
                case 5:
                    // Both inputs store now and move to state 6, passing false or true to
                    // decoder.a. If both hold in the same call, the second wins.
                    if (com.ea.sdk.k.a_4(524352)) {
                        decoder.a(false);
                        changeState2(6);
                        lastInputTime = now;
                    }
                    if (com.ea.sdk.k.a_4(4144)) {
                        decoder.a(true);
                        changeState2(6);
                        lastInputTime = now;
                        return;
                    }
                    return;
                case 6:
                    // Waits until now is more than 2500 past lastInputTime, in the units of now,
                    // then restarts the boot loader. Each call sleeps 10 ms, and an interruption
                    // is caught by the outer handler.
                    if (now - lastInputTime > 2500L) {
                        changeState2(0);
                    }
                    Thread.sleep(10L);
                    return;
                case 7:
                    // One input goes back to the menu; the other calls SDKMIDlet.c().
                    if (com.ea.sdk.k.a_4(524352)) {
                        changeState2(2);
                    }
                    if (com.ea.sdk.k.a_4(4144)) {
                        SDKMIDlet.c();
                        return;
                    }
                    return;
                case 8:
                    // Confirming clears every achievementNew flag and saves before entering
                    // menu.nextScreen. Cancelling goes back to the menu.
                    if (com.ea.sdk.k.a_4(524352)) {
                        changeState2(2);
                    }
                    if (com.ea.sdk.k.a_4(4144)) {
                        busy = false;
                        for (int i = 0; i < achievementSlots; i++) {
                            achievementNew[i] = false;
                        }
                        saveProgress();
                        menu.enterLevel(menu.nextScreen);
                        return;
                    }
                    return;
                case 9:
                    // The selection wraps both ways. For example, with itemCount 3, stepping back
                    // from 0 gives 2 and stepping forward from 2 gives (2 + 1) % 3 = 0.
                    if (com.ea.sdk.k.b(513)) {
                        bootIndex--;
                        if (bootIndex < 0) {
                            bootIndex = itemCount - 1;
                        }
                    } else if (com.ea.sdk.k.b(32770)) {
                        bootIndex = (bootIndex + 1) % itemCount;
                    }
                    if (com.ea.sdk.k.a_4(4144)) {
                        com.ea.sdk.j.a_4(bootIndex);
                        changeState2(5);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
