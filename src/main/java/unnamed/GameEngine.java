package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class GameEngine {
    /**
     * Sub-state of mode 1, read by update, paint and keyPressed. 0 is normal play, 1 is play with
     * the camera on cameraFollow, 2 halts updates until a confirm key returns to the main menu, 3
     * is a dialog and 4 a hint with its own camera move. 5 and 6 are the opening and closing bars,
     * 7 opens the pause menu, and 8 to 10 are the level-end screens. Change it through
     * setLevelState so transition and dialog fields stay consistent.
     */
    public static int levelState;
    public static Soldier hero;
    /**
     * Every enemy of the level in load order, with unitCount valid entries. The array index is
     * what executeCommand 27 writes for units in phase 1 and what stageSetup step 70 reads back,
     * so load order must match between saving and restoring.
     */
    public static final Enemy[] units = new Enemy[80];
    /**
     * Units that updateLevel, drawEntities, explode and alertUnits work on, filled by
     * refreshNearbyUnits up to 36. During a cutscene this reference is pointed at units itself
     * while the previous array waits in savedNearbyUnits.
     */
    public static Enemy[] nearbyUnits = new Enemy[36];
    /**
     * Objects from type-11 records. The save stores broken ones by their rank among type-11
     * entries rather than by array index.
     */
    public static final Entity[] objects = new Entity[200];
    private static Entity[] items = new Entity[64];
    /**
     * Objects from type-15 records. Their phase, plus bytes[7] and shorts[2] in phase 2, is saved
     * and restored in array order, so both sides must see the same destructibleCount.
     */
    public static final MapObject[] destructibles = new MapObject[32];
    public static final Entity[] buildings = new Entity[16];
    /**
     * Indexed by each weapon's own bytes[0], not by load order, so slot i lines up with
     * hero.ammo[i] and hero.clipAmmo[i] in the HUD; weaponCount only counts how many records
     * arrived.
     */
    public static final Entity[] weapons = new Entity[3];
    public static int unitCount;
    public static int buildingCount;
    public static int nearbyCount;
    public static int objectCount;
    private static int itemCount;
    public static int destructibleCount;
    public static int weaponCount;
    /**
     * Hero position at the last refreshNearbyUnits call, used by updateLevel to decide when the
     * nearby list is stale.
     */
    private static int lastRefreshX;
    private static int lastRefreshY;
    /**
     * Number of decor records from type 1 and 8 records held in the three parallel arrays below,
     * which have room for 720.
     */
    private static int sortCount;
    /**
     * Load position of each decor record, carried along while the records are re-sorted by x so
     * drawTiles can draw overlapping decor in file order.
     */
    private static short[] sortOrder = new short[720];
    /**
     * Decor key: low 16 bits are the world x in pixels, high 16 bits the world y. Step 60 sorts by
     * the low half only, which the bucket table and the early exit in drawTiles rely on.
     */
    private static int[] sortKeys = new int[720];
    /**
     * Decor data: sprite slot in bits 0 to 7, frame in bits 8 to 15, draw flags in bits 16 to 23.
     * loadEntities ORs bytes into it, so stageSetup step 0 must zero it first.
     */
    private static int[] sortData = new int[720];
    public static boolean cutsceneActive;
    public static boolean inputLocked;
    /**
     * Countdown started by script command 24. timerSeconds drops by one per elapsed second while
     * levelState is 0; once it goes below zero, script timerScript is called once with -1 (unless
     * it is -1) and the timer stops.
     */
    private static boolean timerActive;
    private static short timerScript;
    private static short timerSeconds;
    /**
     * Time of the last countdown tick. A tick needs more than 1000 ms since this value, and at
     * most one tick happens per frame.
     */
    private static long lastTickMillis;
    /**
     * Rectangle given by script command 26 and set to -1 on every side by finishLevelStage step
     * 80; this class only writes it.
     */
    public static short viewLeft;
    public static short viewTop;
    public static short viewRight;
    public static short viewBottom;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Current top-level mode. setMode runs its leave actions while this still holds the old value
     * and assigns the new one last.
     */
    private static int mode;
    private static boolean hudVisible;
    /**
     * State that a finished closing transition (levelState 6) switches to. keyPressed sets 7 so
     * the bars close before the pause menu appears; -1 or the state already current means no
     * switch.
     */
    private static int nextLevelState;
    /**
     * Maps the tileset byte at the start of a map file to a sprite slot; the one entry answers
     * byte 0.
     */
    private static int[] tilesetSprites = {2};
    private static com.ea.sdk.l moreGamesScreen;
    private static com.ea.sdk.d soundPlayer;
    public static Script script;
    private static com.ea.sdk.k canvas;
    public static Object[] fonts;
    private static com.ea.sdk.g text = new com.ea.sdk.g("");
    public static com.ea.sdk.g textBuilder = new com.ea.sdk.g(100, 0);
    /**
     * Wrapped-text result shared by the text helpers; element 0 is the line count that
     * drawPagedText, drawDialog, drawMessage and the credits use to size and page text.
     */
    private static short[] lineBreaks = new short[100];
    private static com.ea.sdk.g creditsText = new com.ea.sdk.g("");
    /**
     * Credits roll offset, lowered by 10 each menu frame in updateMenu and added to 650 to give
     * the draw y. creditsEndY is the y of the closing line that slides up after the roll, and
     * creditsDistance counts the same frames upward.
     */
    private static int creditsScroll = 0;
    private static int creditsEndY = 120;
    private static int creditsDistance = 0;
    /**
     * Entity the camera tracks while levelState is 1, set by script command 21 and cleared by
     * commands 20 and 21. A type-4 entity is read as an Enemy, any other as the Soldier.
     */
    private static Entity cameraFollow;
    private static int languageCount;
    private static int spriteLoadIndex;
    /**
     * HUD snapshot copied from the hero at the end of each updateLevel: 0 health, 1 weapon type, 2
     * ammo of the held weapon, 3 its clip count. paint reads only these copies.
     */
    private static short[] hudValues = new short[6];
    private static int[] scriptIds;
    /**
     * One row per level: 0 collision file, 1 tile map file, 2 entity file, 3 text id of the title
     * shown in the level list and loading screen, 4 text id of the paged loading-screen text. Its
     * length bounds levelIndex.
     */
    private static int[][] levelTable;
    public static int levelIndex;
    private static long levelEndMillis = -1L;
    private static int maxLevelReached = 0;
    /**
     * Frames left to show the save notice. Command 27 sets 25 and each mode-1 update lowers it;
     * the countdown clock is hidden meanwhile.
     */
    private static int saveMessageTimer = 0;
    private static int cursorIndex;
    private static int menuState;
    /**
     * Bars animation shared by menu changes and levelStates 5 and 6. transitionProgress runs 0 to
     * 60 as the band opens, transitionOpening gives the direction, and transitionDone marks the
     * end of a phase. transitionTarget is the menu installed once the bars have fully closed.
     */
    private static boolean transitioning;
    private static boolean transitionOpening;
    private static int transitionTarget;
    private static int transitionProgress;
    private static boolean transitionDone;
    /**
     * Cursor position saved per menu id 0 to 14, so setMenu can put the cursor back where the
     * player left that menu.
     */
    private static byte[] savedCursors;
    /**
     * Menus to return to. pushMenu increments menuDepth before storing, so the first push writes
     * index 1; depth is capped at 7.
     */
    private static byte[] menuStack;
    private static int menuDepth;
    /**
     * First visible row of the objective and achievement lists, reset to 0 before each list opens.
     */
    private static int scrollIndex = 0;
    /**
     * Objective array index of the highlighted row, picked up while drawObjectives paints;
     * confirming in menu 4 copies it to currentObjective.
     */
    private static int selectedObjective = 0;
    /**
     * Objectives whose phase is not 0, counted each frame by updateMenu in menu 4; it bounds the
     * cursor there.
     */
    private static int revealedObjectiveCount = 0;
    /**
     * Set by updateMenu to revealedObjectiveCount, then lowered by drawObjectives, when the list
     * is cut off, to the last fitting row counted from scrollIndex.
     */
    private static int lastVisibleObjective = 0;
    private static int achievementCapacity = 0;
    /**
     * Rows of achievements that fit, or the number newly earned when levelState 8 begins; it
     * bounds scrolling in menu 5 and levelState 10.
     */
    private static int visibleAchievementCount = 0;
    /**
     * Main-menu filters refreshed by setMenu(1): hideMoreGames hides entry 6 and noSavedGame hides
     * entry 11, and the cursor loops step over hidden entries.
     */
    private static boolean hideMoreGames = false;
    private static boolean noSavedGame = false;
    /**
     * Text bank selected for each level index in stageSetup step 20, so it needs an entry for
     * every levelTable row.
     */
    private static final int[] levelTextBanks = {2, 3, 4, 5};
    private static int language = 0;
    /**
     * loadProgress is the percent shown by the loading bars. In mode 0 it grows through
     * addProgress and is forced to 100 at the end. In mode 5 it rises 10 per frame and also
     * selects the stage run by stageSetup and finishLevelStage. loadStep is the mode-0 step.
     */
    private static int loadProgress;
    private static int loadStep;
    private int[] zoomSteps = {256, 512, 1024};
    /**
     * Pending dialog: text and title ids, -1 meaning none. dialogAnchor places the title, and
     * anchor 3 turns it into a hint (levelState 4). dialogStyle separates hints that move the
     * camera (0) from hints with their own box (1).
     */
    private static int dialogTextId;
    private static int dialogTitleId;
    private static byte dialogAnchor;
    private static byte dialogStyle;
    /**
     * Box outlined around a style-1 hint, in screen pixels, from script command 29.
     */
    private static int hintX;
    private static int hintY;
    private static int hintWidth;
    private static int hintHeight;
    /**
     * Set when mask 32 closes a dialog. Script command 1 then drops further dialogs until command
     * 11 clears it or levelState 3 is entered again.
     */
    private static boolean skipRequested;
    /**
     * Camera center to return to when a style-0 hint closes. It is captured as cameraFine plus
     * half the screen, so moveCameraTo, which subtracts half the screen, lands back on the old
     * view.
     */
    private static int returnCameraX;
    private static int returnCameraY;
    /**
     * Saved with the settings; when false, script commands 12 and 29 show nothing.
     */
    private static boolean hintsEnabled = true;
    /**
     * True while images 0 of sprites 1 and 2 have been swapped by a kind-4 hero placement;
     * cleanLevel swaps them back.
     */
    private static boolean altSpritesLoaded;
    /**
     * Six sprite slots filled in spriteTable order during mode-0 step 6. Code here draws HUD and
     * menu frames from slot 3, a cutscene frame from slot 4, and tiles from tilesetSprite.
     */
    static Sprite[] sprites;
    /**
     * Rows per sprite: 0 data file, 1 image file, 2 palette file where 0 means none, 3 the first
     * Sprite constructor argument.
     */
    private static int[][] spriteTable;
    /**
     * Mode 7 lasts 3000 ms from splashStartMillis. The splash image is released when the menus
     * start.
     */
    private static long splashStartMillis;
    private static com.ea.sdk.b splashImage;
    /**
     * endTransitionStarted makes a finished level transition act only once. screenBlanked keeps
     * the level view black after a closing transition until levelState 7 clears it.
     */
    private static boolean endTransitionStarted;
    private static boolean screenBlanked;
    /**
     * Objective entities from type-18 records. objectiveTargets[i] holds the param ids objective i
     * watches, with their count in shorts[5]; currentObjective indexes the one the arrow follows,
     * or is -1.
     */
    private static Entity[] objectives = new Entity[16];
    public static final short[][] objectiveTargets = new short[16][];
    public static int objectiveCount;
    private static int currentObjective;
    /**
     * Direction to the current objective, computed in updateLevel. 0 is toward smaller y, 1 larger
     * x, 2 larger y, 3 smaller x, 8 and 5 are the two upper diagonals (right, left), and 6 and 7
     * the two lower (right, left). 4 is set at level start.
     */
    public static int objectiveDirection;
    public static int[] tileOrder = {17, 19, 21, 23, 17, 24, 20, 22, 18};
    /**
     * Scratch for every save and load: writers start at offset 0 and readers first copy the stored
     * bytes in, so only one format occupies it at a time and saveOffset is the shared cursor.
     */
    private static byte[] saveBuffer = new byte[570];
    private static int saveOffset;
    /**
     * beginCount leaves a two-byte hole at saveMarkOffset; callers bump saveMarkCount per entry
     * and endCount writes it into the hole.
     */
    private static int saveMarkOffset;
    private static int saveMarkCount;
    /**
     * Pairs of an input mask and a direction index. The same masks are passed to com.ea.sdk.k.b in
     * the menus, and the index selects from stepDx and stepDy.
     */
    public static final int[][] directionKeys = {{513, 0}, {32770, 2}, {2052, 3}, {8200, 1}};
    /**
     * One-cell step per direction in 1/256 pixels: 0 smaller y, 1 larger x, 2 larger y, 3 smaller
     * x, 4 no move.
     */
    public static final int[] stepDx = {0, 256, 0, -256, 0};
    public static final int[] stepDy = {-256, 0, 256, 0, 0};
    /**
     * Lead ahead of the hero per facing, in 1/256 pixels: 60 pixels up, 42 right, 40 down, 42
     * left. The camera aims at this point.
     */
    private static int[][] dirVectors = {{0, -15360}, {10752, 0}, {0, 10240}, {-10752, 0}};
    /**
     * Text ids of the main, pause and options menu entries, read in mode-0 step 3. keyPressed acts
     * on the id under the cursor, so reordering the files keeps behavior.
     */
    private static int[] mainMenuItems;
    private static int[] pauseMenuItems;
    private static int[] optionsMenuItems;
    private static com.ea.sdk.b[] fontImages;
    /**
     * Entities created during play, such as blasts from explode (type 104) and projectiles from
     * throwProjectile (type 103). updateLevel copes with entries that leave the list while it
     * iterates.
     */
    public static Vector dynamicObjects;
    /**
     * Decor is split into 50 x ranges of bucketSize pixels. sortBuckets[b] is the first decor
     * index whose x is at least b * bucketSize, so drawTiles can start near the left edge of the
     * area it draws.
     */
    private static int bucketSize = 1;
    private static int[] sortBuckets = new int[50];
    /**
     * Gauge images pre-drawn in mode-0 step 7. paint shows only a top part of each, its height set
     * by weapon type or by clip count.
     */
    private static com.ea.sdk.b gaugeImage = null;
    private static com.ea.sdk.b clipGaugeImage = null;
    /**
     * Scratch for decor overlapping an area being drawn: decor array index, plus its load order as
     * sort key.
     */
    private static int[] visibleKeys = new int[96];
    private static int[] visibleIndices = new int[96];
    private static int visibleDecorCount = 0;
    /**
     * Draw list for the current frame. Each entry carries its kind in the low 16 bits and the
     * array index in the high 16, keyed by a packSortKey value; there are 36 slots.
     */
    private static int renderCount = 0;
    private static int[] renderSortKeys = new int[36];
    private static int[] renderEntries = new int[36];
    /**
     * Scratch rectangles stored as left, top, right, bottom edges (see setRect).
     */
    private static int[] viewRect = new int[4];
    private static int[] cullRect = new int[4];
    /**
     * Current page of paged text and the page count found by the last drawPagedText call.
     */
    private static int page = 0;
    private static int pageCount = 1;
    /**
     * Frames of play since the level started, reset in finishLevelStage step 80.
     */
    private static long frameCounter = 0L;
    /**
     * Nearby array set aside while a cutscene points nearbyUnits at units, restored on the first
     * frame after.
     */
    private Enemy[] savedNearbyUnits = null;
    /**
     * levelState when pause was requested, restored by setMode(1) when leaving the pause menu.
     */
    private static int savedLevelState = 0;
    /**
     * Set when loading ends and play starts, so exactly one paint is skipped at the switch.
     */
    private static boolean skipNextPaint = false;
    /**
     * Hero facing and phase at the previous camera update, and how many pixels the camera target
     * has advanced toward the point ahead; a facing change restarts the advance.
     */
    private static int lastHeroFacing;
    private static int lastHeroPhase;
    private static int cameraStep;
    /**
     * Kills in the current level, zeroed in step 0. The changed flag lets update check
     * achievements only on frames where the count moved.
     */
    public static int killCount = 0;
    public static boolean killCountChanged = false;
    /**
     * Earned achievements as seven booleans. Entries 0 to 2 unlock at 1, 3 and 5 kills; entries 3
     * to 6 share text 57 with a number appended when shown.
     */
    public static final boolean[] achievements = new boolean[7];
    /**
     * Copy of achievements taken when a level starts, so the level-end screens can list only those
     * earned since.
     */
    private static boolean[] achievementsAtLevelStart = new boolean[7];
    private static int[] achievementTextIds = new int[7];
    /**
     * Achievement being announced, or -1. popupStartMillis is taken at the first paint that shows
     * it, and newAchievementCount is the number new since level start.
     */
    public static int achievementPopup = -1;
    private static long popupStartMillis = -1L;
    private static int newAchievementCount = 0;
    static int[] statLabels = new int[4];
    /**
     * State of nextRandom, advanced with the multiplier, addend and 48-bit mask that
     * java.util.Random uses.
     */
    private static long randomSeed = 0L;
    /**
     * Arrays the generic sort works on; decor sorting ignores them and uses the global decor
     * arrays.
     */
    private static int[] sortKeysRef = null;
    private static int[] sortDataRef = null;
    /**
     * Tile map: tileFrames maps each tile number to a frame of the tileset sprite, and tileMap
     * holds two bytes per cell, tile number then draw flags, row by row over mapCols by mapRows.
     */
    private static int tileCount;
    private static short[] tileFrames;
    private static byte[] tileMap;
    private static int tileWidth;
    private static int tileHeight;
    private static int mapCols;
    private static int mapRows;
    private static int mapTileCount;
    /**
     * Map size in pixels, the bound that camera clamping keeps the 128 by 160 view inside.
     */
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    /**
     * Collision grid of collisionCols by collisionRows cells of 6 by 6 pixels, two bits per cell.
     * The values tested here are 0, 1 (isCoverAt), 3 (isSolidAt), and 2, which cellAt returns
     * outside the grid.
     */
    private static int collisionPixelWidth;
    private static int collisionPixelHeight;
    private static byte[] collisionMap;
    public static int collisionCols;
    public static int collisionRows;
    private static int collisionCells;
    public static int cellHeight;
    public static int cellWidth;
    /**
     * Sprite slot used for tiles, chosen by the map file.
     */
    private static int tilesetSprite = -1;
    /**
     * Ring back buffer of viewCols by viewRows tiles. Buffer column viewBufX holds map column
     * viewTileX and the columns after it wrap round; rows work the same way with viewBufY and
     * viewTileY. viewReset forces a full redraw at the next scroll.
     */
    private static com.ea.sdk.b backBuffer;
    private static com.ea.sdk.h backBufferGraphics;
    private static boolean viewReset;
    private static int viewCols;
    private static int viewRows;
    private static int viewPixelW;
    private static int viewPixelH;
    private static int viewTileX;
    private static int viewTileY;
    private static int viewBufX;
    private static int viewBufY;
    /**
     * Camera top-left, as cameraFine in 1/256 pixels and cameraPixel in whole pixels. With
     * cameraMoveState 1, updateCamera eases the fine values toward cameraTargetFine.
     */
    public static int cameraPixelX;
    public static int cameraPixelY;
    private static int cameraFineX;
    private static int cameraFineY;
    private static int cameraMoveState;
    private static int cameraTargetFineX;
    private static int cameraTargetFineY;
    /**
     * Level picked in the level list, waiting for the confirm in menu 13; levelLoaded tells menu
     * 10 whether a level needs cleaning.
     */
    private static int chosenLevel = 0;
    private static boolean levelLoaded = false;
    /**
     * Waypoints of the last findPath, collected goal-first and then reversed into the caller's
     * arrays; room for 64.
     */
    private static short[] pathX = new short[64];
    private static short[] pathY = new short[64];
    private static short pathLength;
    /**
     * Nodes of the current search keyed by (y << 16) + x in cells; cleared at the start of each
     * search and by cleanLevel.
     */
    private static Hashtable pathNodes = new Hashtable(256);
    private static boolean pathAborted = false;
    /**
     * Marks for open and closed nodes. Each search bumps both by 2 so they differ from earlier
     * values, and if closedMark wraps to 0 both are bumped again so 0 is never a live mark.
     */
    private static byte openMark = 1;
    private static byte closedMark = 2;
    private static short pathHeuristic = 0;
    /**
     * Working values of the search kept as fields: current and neighbor cell and key, goal key,
     * tentative cost and heuristic, and the count of expanded nodes.
     */
    private static int pathCurrentKey = 0;
    private static short pathCurX = 0;
    private static short pathCurY = 0;
    private static int pathNeighborKey = 0;
    private static short pathNeighborX = 0;
    private static short pathNeighborY = 0;
    private static int pathGoalKey = 0;
    private static short pathNewCost = 0;
    private static short pathExpansions = 0;
    private static boolean pathFound = false;
    /**
     * Neighbor offsets: the four straight steps first, then the four diagonals, all costed alike
     * by cellCost.
     */
    private static byte[][] pathDirections = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
    /**
     * Grid size the search stays inside, copied from the collision grid in step 50.
     */
    private static int pathMapWidth = 0;
    private static int pathMapHeight = 0;
    /**
     * One-based binary min-heap of node keys ordered by their node's score; pathHeapSize is the
     * last used slot.
     */
    private static int[] pathHeap = new int[1024];
    private static int pathHeapSize = 0;

    static {
        new com.ea.sdk.g("");
    }

    /**
     * Keeps the canvas that supplies the screen size; initialize must run before update, paint or
     * keyPressed.
     */
    public GameEngine(com.ea.sdk.k gameCanvas) {
        canvas = gameCanvas;
    }

    /**
     * Sets up state that lives for the whole run, builds the fonts from the /hdr1 header and image
     * resources, and picks the first mode: the language menu (8) or the start screen (6).
     */
    public final void initialize() {
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
        fonts = new Object[2];
        dynamicObjects = new Vector();
        moreGamesScreen = new com.ea.sdk.l(screenWidth, screenHeight);
        (soundPlayer = com.ea.sdk.d.a()).a(this);
        menuState = 1;
        menuStack = new byte[8];
        menuDepth = 0;
        savedCursors = new byte[15];
        transitioning = false;
        transitionOpening = false;
        transitionProgress = 0;
        transitionDone = false;
        sprites = new Sprite[6];
        altSpritesLoaded = false;
        // /hdr1 is read into a 1024-byte buffer, and com.ea.sdk.j.a derives languageCount from it.
        byte[] header = new byte[1024];
        try {
            InputStream in;
            (in = getClass().getResourceAsStream("/hdr1")).read(header);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        languageCount = com.ea.sdk.j.a(header);
        com.ea.sdk.j.a_4(1);
        // fonts[1] is what the level list uses for levels beyond maxLevelReached; everything else
        // drawn here uses fonts[0].
        byte[] palette = com.ea.sdk.a.a_3(0);
        fontImages = com.ea.sdk.a.a(1, new int[]{-1, 2});
        fonts[0] = com.ea.sdk.j.a(fontImages[0], palette);
        fonts[1] = com.ea.sdk.j.a(fontImages[1], palette);
        // Entries 3 to 6 share text 57; paint and drawAchievements append index - 2 to tell them
        // apart.
        achievementTextIds[0] = 19;
        achievementTextIds[1] = 20;
        achievementTextIds[2] = 21;
        achievementTextIds[3] = 57;
        achievementTextIds[4] = 57;
        achievementTextIds[5] = 57;
        achievementTextIds[6] = 57;
        // When com.ea.sdk.j.b_3(0) is true, com.ea.sdk.j.b(-1) decides: a negative result starts
        // the language menu with the cursor at -1 - last (so -3 puts it on 2); otherwise that
        // language is applied and the start screen follows.
        if (com.ea.sdk.j.b_3(0)) {
            int last;
            if ((last = com.ea.sdk.j.b(-1)) < 0) {
                cursorIndex = -1 - last;
                setMode(8);
            } else {
                com.ea.sdk.j.a_5(last);
                setMode(6);
            }
        } else {
            byte[] saved;
            // The bytes from slot 0 hold levelIndex, maxLevelReached, hintsEnabled and language in
            // the order saveSettings writes them.
            if (!com.ea.sdk.j.b_3(0) && (saved = com.ea.sdk.j.a_6(0)) != null) {
                System.arraycopy(saved, 0, saveBuffer, 0, saved.length);
                saveOffset = 0;
                levelIndex = readByte();
                maxLevelReached = readByte();
                hintsEnabled = readBoolean();
                com.ea.sdk.j.a_5(language = readByte());
            }
            setMode(6);
        }
        textBuilder.a(0);
    }

    /**
     * Runs one stage of building a level for the current loadProgress. Mode 5 calls it every frame
     * and then adds 10, so starting from 0 each of the stages 0 to 70 runs once on its own frame,
     * and other values do nothing here.
     */
    private static void stageSetup() {
        switch (loadProgress) {
            case 0:
                // Stage 0 drops the previous level and zeroes the decor arrays, which loadEntities
                // fills by OR.
                cleanLevel();
                for (int i = 0; i < sortData.length; i++) {
                    sortData[i] = 0;
                    sortKeys[i] = 0;
                }
                sortCount = 0;
                unitCount = 0;
                nearbyCount = 0;
                buildingCount = 0;
                weaponCount = 0;
                itemCount = 0;
                destructibleCount = 0;
                objectCount = 0;
                objectiveCount = 0;
                killCount = 0;
                return;
            // Stage 10 loads entity file 127 for every level, before the level's own file in stage
            // 50. A type-5 hero placement uses hero, so the type-2 record must come earlier in
            // this order.
            case 10:
                loadEntities(127);
                return;
            // Stage 20 selects the level's text bank from levelTextBanks.
            case 20:
                com.ea.sdk.j.a_4(levelTextBanks[levelIndex]);
                return;
            // Stage 30 reads the tile map. mapPixelWidth and mapPixelHeight use the tile size
            // fixed in mode-0 step 2.
            case 30: {
                int fileId = levelTable[levelIndex][1];
                try {
                    com.ea.sdk.a stream = new com.ea.sdk.a(fileId);
                    // The first byte indexes tilesetSprites, followed by the tile count and one
                    // short frame number per tile.
                    tilesetSprite = tilesetSprites[stream.read()];
                    tileFrames = new short[tileCount = stream.read() & 0xff];
                    for (int i = 0; i < tileCount; i++) {
                        tileFrames[i] = stream.a_5();
                    }
                    mapCols = stream.read() & 0xff;
                    mapRows = stream.read() & 0xff;
                    mapTileCount = mapCols * mapRows;
                    mapPixelWidth = mapCols * tileWidth;
                    mapPixelHeight = mapRows * tileHeight;
                    // Two bytes per cell, so a 50 by 40 map reads 4000 bytes.
                    byte[] buffer = new byte[mapTileCount << 1];
                    tileMap = readBytes(stream, mapTileCount << 1, buffer);
                    stream.close();
                    break;
                } catch (Exception e) {
                    ErrorLog.report(e);
                    return;
                }
            }
            case 40: {
                int fileId = levelTable[levelIndex][0];
                try {
                    com.ea.sdk.a stream;
                    (stream = new com.ea.sdk.a(fileId)).a_5();
                    stream.a_5();
                    // Stage 40 reads the collision grid; the two shorts before the size are
                    // skipped.
                    collisionCols = stream.a_5();
                    collisionRows = stream.a_5();
                    // two bits per cell
                    collisionMap = new byte[(collisionCells = collisionCols * collisionRows) << 1 >> 3];
                    // Each stream byte carries two cells, one per nibble, of which only the low
                    // two bits are kept. readNext fetches a fresh byte every second column and
                    // resets at each row, so a row of odd width starts on a new byte.
                    int packed = 0;
                    for (int row = 0; row < collisionRows; row++) {
                        boolean readNext = true;
                        for (int col = 0; col < collisionCols; col++) {
                            if (readNext) {
                                packed = stream.read();
                            }
                            readNext = !readNext;
                            int cell = packed & 3;
                            int bitPos;
                            // Cell i lands in byte (i * 2) / 8 at bit (i * 2) % 8, four cells per
                            // byte with the lowest bits first. Row 1, column 3 of a 10-wide grid
                            // is cell 13, giving byte 3 and shift 2. The += relies on the new
                            // array starting at zero.
                            int byteIndex = (bitPos = row * collisionCols + col << 1) >> 3;
                            collisionMap[byteIndex] += (byte) (cell << (bitPos & 7));
                            packed >>= 4;
                        }
                    }
                    stream.close();
                    collisionPixelWidth = collisionCols * cellHeight;
                    collisionPixelHeight = collisionRows * cellWidth;
                    break;
                } catch (Exception e) {
                    ErrorLog.report(e);
                    return;
                }
            }
            // Stage 50 loads the level's own entity file, then bounds the path search by the
            // collision grid read in stage 40.
            case 50:
                loadEntities(levelTable[levelIndex][2]);
                com.ea.sdk.a.a();
                System.gc();
                pathMapWidth = collisionCols;
                pathMapHeight = collisionRows;
                return;
            // Stage 60 records each decor's load position in sortOrder before sorting by x, so
            // drawTiles can restore file order among what it draws.
            case 60:
                for (int i = 0; i < sortCount; i++) {
                    sortOrder[i] = (short) i;
                }
                sort(null, null, 0, sortCount - 1, true);
                return;
            // For a 900-pixel-wide map bucketSize is 18, and sortBuckets[2] becomes the first
            // decor index with x of at least 36. The inner loop only moves forward, which needs
            // decor already sorted by stage 60.
            case 70: {
                bucketSize = mapPixelWidth / 50;
                int index = 0;
                for (int bucket = 0; bucket < 50; bucket++) {
                    for (; (sortKeys[index] & 0xffff) < bucket * bucketSize && index < sortCount; index++) {
                    }
                    sortBuckets[bucket] = index;
                }
                // Per-level play flags reset here, before a level save may override them.
                cutsceneActive = false;
                inputLocked = false;
                currentObjective = -1;
                objectiveDirection = 4;
                timerActive = false;
                timerScript = -1;
                timerSeconds = 0;
                savedLevelState = 0;
                byte[] saved;
                // A level save exists: it is read in exactly the order executeCommand 27 writes
                // it, and needs units, items, objects and destructibles already loaded by stages
                // 10 and 50.
                if (!com.ea.sdk.j.b_3(1) && (saved = com.ea.sdk.j.a_6(1)) != null) {
                    System.arraycopy(saved, 0, saveBuffer, 0, saved.length);
                    saveOffset = 0;
                    int deadUnits = readShort();
                    System.out.println("n ___________________ 1" + deadUnits);
                    // Saved unit and item entries are array indexes; those entities get phase 1
                    // again.
                    for (int i = 0; i < deadUnits; i++) {
                        int id = readShort();
                        ((Entity) units[id]).phase = 1;
                    }
                    int takenItems = readShort();
                    System.out.println("n ___________________ 2" + takenItems);
                    for (int i = 0; i < takenItems; i++) {
                        int id = readShort();
                        ((Entity) items[id]).phase = 1;
                    }
                    // Broken objects are stored by rank among type-11 entries. The scan counts
                    // type-11 entries from the start of objects until the count reaches the saved
                    // rank, then sets phase 3 on the entry just before where it stopped; levels 0
                    // and 2 skip this.
                    int found = 0;
                    int brokenObjects = readShort();
                    System.out.println("n ___________________ 3" + brokenObjects);
                    for (int i = 0; i < brokenObjects; i++) {
                        int target = readShort();
                        int position = found;
                        while (found != target) {
                            if (((Entity) objects[position++]).entityType == 11) {
                                found++;
                            }
                        }
                        if (levelIndex != 2 && levelIndex != 0) {
                            ((Entity) objects[position != 0 ? position - 1 : position]).phase = 3;
                        }
                    }
                    // Hero position is stored in whole pixels and shifted back to 1/256 pixels.
                    hero.posX = readShort() << 8;
                    hero.posY = readShort() << 8;
                    hero.health = readByte();
                    hero.weaponIndex = readByte();
                    // readShort returns 0 to 65535, and the casts to the field types restore
                    // negative values.
                    for (int i = 0; i < 3; i++) {
                        hero.ammo[i] = (short) readShort();
                        hero.clipAmmo[i] = (byte) readShort();
                    }
                    // currentObjective is stored as a full int so -1 survives. Objective phases,
                    // script variables and three flags follow, and the timer values appear only if
                    // the timer was running.
                    currentObjective = readInt();
                    System.out.println("currentObjective ___________________ " + currentObjective);
                    for (int i = 0; i < objectiveCount; i++) {
                        ((Entity) objectives[i]).phase = readByte();
                    }
                    for (int i = 0; i < script.variables.length; i++) {
                        script.variables[i] = readInt();
                    }
                    cutsceneActive = readBoolean();
                    inputLocked = readBoolean();
                    if (timerActive = readBoolean()) {
                        timerSeconds = (short) readShort();
                        timerScript = (short) readShort();
                    }
                    // Destructibles restore their phase and, in phase 2, bytes[7] and shorts[2],
                    // matching the writer.
                    for (int i = 0; i < destructibleCount; i++) {
                        Entity object;
                        ((Entity) (object = destructibles[i])).phase = readByte();
                        if (object.phase == 2) {
                            object.bytes[7] = (byte) readByte();
                            object.shorts[2] = (short) readShort();
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Converts a byte count into percent of a 600000-byte total: 100000 bytes add 16, and amounts
     * under 6000 add nothing.
     */
    private static void addProgress(int amount) {
        loadProgress += amount * 100 / 600000;
    }

    /**
     * Swaps one decor record in all three parallel arrays so key, data and load order stay
     * together.
     */
    private static void swapDecor(int first, int second) {
        int key = sortKeys[first];
        sortKeys[first] = sortKeys[second];
        sortKeys[second] = key;
        int data = sortData[first];
        sortData[first] = sortData[second];
        sortData[second] = data;
        short order = sortOrder[first];
        sortOrder[first] = sortOrder[second];
        sortOrder[second] = (short) order;
    }

    /**
     * Last two stages, run on the same frames as stageSetup. At 80 the HUD is shown and every unit
     * not in phase 1 gets its opening event; at 90 the nearby list is built and play can begin in
     * levelState 0.
     */
    private static void finishLevelStage() {
        switch (loadProgress) {
            case 80:
                hudVisible = true;
                for (int i = 0; i < unitCount; i++) {
                    Enemy unit;
                    if (((Entity) (unit = units[i])).phase != 1) {
                        // Units with a path and flag bit 2 start with event 7, the others with
                        // event 0.
                        if (unit.path != null && (unit.flags & 2) != 0) {
                            unit.onEvent(7);
                        } else {
                            unit.onEvent(0);
                        }
                    }
                }
                frameCounter = 0L;
                // -1 on each side marks the view rectangle as unset until script command 26
                // supplies one.
                viewLeft = -1;
                viewTop = -1;
                viewRight = -1;
                viewBottom = -1;
                return;
            case 90:
                refreshNearbyUnits();
                lastRefreshX = hero.posX;
                lastRefreshY = hero.posY;
                levelState = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Passes 1 to soundPlayer.b and then id to soundPlayer.d; playMusic passes -1 to b and then 24
     * to d.
     */
    public static void playSound(int id) {
        soundPlayer.b(1);
        soundPlayer.d(id);
    }

    private static void playMusic(int unused) {
        soundPlayer.b(-1);
        soundPlayer.d(24);
    }

    /**
     * Places the layer in the high 16 bits above y, so every layer-2 key beats every layer-1 key.
     * For example, layer 1 at y 100 gives 65636 and layer 2 at y 5 gives 131077, so characters
     * sort after objects and, within a layer, by y. Layer 0 gives 0.
     */
    private static int packSortKey(int layer, int unused, int y) {
        if (layer == 0) {
            return 0;
        }
        return layer << 16 | y & 0xffff;
    }

    /**
     * Appends one draw entry with its key; drawEntities resets renderCount to 0 each frame before
     * filling up to 36.
     */
    private static void addRenderEntry(int entry, int sortKey) {
        renderEntries[renderCount] = entry;
        renderSortKeys[renderCount] = sortKey;
        renderCount++;
    }

    /**
     * Reads typed records until the stream is empty. The first byte picks the type and the created
     * entity's load reads the rest, so an unrecognized type consumes only its type byte and the
     * next byte is taken as a type. An exception is printed and whatever was read stays loaded.
     */
    private static void loadEntities(int fileId) {
        try {
            com.ea.sdk.a stream = new com.ea.sdk.a(fileId);
            while (stream.available() != 0) {
                int type;
                switch (type = stream.read() & 0xff) {
                    case 1:
                    case 8:
                        // x then y as shorts, then four data bytes lowest first; sortData must
                        // already be zero for the ORs.
                        sortKeys[sortCount] = stream.a_5();
                        sortKeys[sortCount] |= stream.a_5() << 16;
                        sortData[sortCount] |= stream.read();
                        sortData[sortCount] |= stream.read() << 8;
                        sortData[sortCount] |= stream.read() << 16;
                        sortData[sortCount] |= stream.read() << 24;
                        sortCount++;
                        continue;
                    case 2:
                        (hero = new Soldier(type)).load(stream);
                        continue;
                    case 3: {
                        Entity building;
                        (building = new Entity(3)).load(stream);
                        buildings[buildingCount++] = building;
                        continue;
                    }
                    case 4: {
                        Enemy unit;
                        (unit = new Enemy()).load(stream);
                        units[unitCount++] = unit;
                        continue;
                    }
                    case 5: {
                        int heroKind = stream.read() & 0xff;
                        hero.posX = stream.a_5() << 8;
                        hero.posY = stream.a_5() << 8;
                        // The facing byte is halved, so values 0 to 7 in the file map to facings 0
                        // to 3. The camera is centered on the point dirVectors puts ahead of that
                        // facing.
                        byte facing = (byte) (stream.read() / 2);
                        hero.facing = facing;
                        centerCamera(hero.posX + dirVectors[hero.facing][0], hero.posY + dirVectors[hero.facing][1]);
                        // Kind 4 replaces image 0 of sprites 1 and 2 once per level. The old
                        // images are released and collected first, so both versions are never held
                        // at once.
                        if (heroKind == 4 && !altSpritesLoaded) {
                            sprites[1].images[0] = null;
                            sprites[2].images[0] = null;
                            System.gc();
                            sprites[1].images[0] = com.ea.sdk.a.a(13, 14);
                            sprites[2].images[0] = com.ea.sdk.a.a(16, 17);
                            altSpritesLoaded = true;
                        }
                        continue;
                    }
                    case 6: {
                        Entity item;
                        (item = new Entity(6)).load(stream);
                        items[itemCount++] = item;
                        continue;
                    }
                    case 9: {
                        Entity weapon;
                        (weapon = new Entity(9)).load(stream);
                        // Stored at the slot its own bytes[0] names, not at weaponCount.
                        weapons[weapon.bytes[0]] = weapon;
                        weaponCount++;
                        continue;
                    }
                    case 11: {
                        MapObject object;
                        (object = new MapObject(type)).load(stream);
                        objects[objectCount++] = object;
                        continue;
                    }
                    case 15: {
                        MapObject object;
                        (object = new MapObject(type)).load(stream);
                        destructibles[destructibleCount++] = object;
                        continue;
                    }
                    case 18: {
                        Entity objective;
                        (objective = new Entity(18)).load(stream);
                        objectives[objectiveCount++] = objective;
                        continue;
                    }
                    // Unknown types fall through; only the type byte has been read.
                    default:
                        continue;
                }
            }
            stream.close();
        } catch (Exception e) {
            System.out.println("loadEntities(): " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Advances one frame of the current mode. Any exception is printed and ends the frame, so the
     * next frame still runs.
     */
    public final void update(long now) {
        try {
            switch (mode) {
                case 0: {
                    // Mode 0 loads one step per frame. Steps 1 to 7 read the menu tables, set up
                    // sound ids, and load scripts, sprites and the gauges while loadProgress grows
                    // with bytes read; step 0 only advances. At 8 loading is marked 100 and the
                    // next frame opens the menus.
                    if (loadStep >= 8) {
                        setMode(2);
                        break;
                    }
                    int loaded = 0;
                    switch (loadStep) {
                        case 1: {
                            com.ea.sdk.j.a_4(2);
                            byte[] buffer = new byte[1024];
                            try {
                                InputStream in;
                                (in = getClass().getResourceAsStream("/moregames")).read(buffer);
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            moreGamesScreen.a(buffer);
                            // The more-games screen gets five slots, all fonts[0] except slot 1.
                            Object[] screenFonts;
                            (screenFonts = new Object[5])[0] = fonts[0];
                            screenFonts[2] = fonts[0];
                            screenFonts[3] = fonts[0];
                            screenFonts[4] = fonts[0];
                            screenFonts[1] = fonts[1];
                            moreGamesScreen.a(screenFonts);
                            loadStep++;
                            addProgress(0);
                            break;
                        }
                        // Tiles are 18 by 18 and cells 6 by 6. The ring is (128 + 17) / 18 + 1 = 9
                        // columns by (160 + 17) / 18 + 1 = 10 rows, 162 by 180 pixels, one tile
                        // more each way than the 128 by 160 view spans.
                        case 2:
                            tileWidth = 18;
                            tileHeight = 18;
                            cellHeight = 6;
                            cellWidth = 6;
                            viewCols = (128 + tileWidth - 1) / tileWidth + 1;
                            viewRows = (160 + tileHeight - 1) / tileHeight + 1;
                            viewPixelW = viewCols * tileWidth;
                            viewPixelH = viewRows * tileHeight;
                            backBufferGraphics = (backBuffer = com.ea.sdk.j.a(viewPixelW, viewPixelH)).a();
                            soundPlayer.a(1);
                            soundPlayer.c(24);
                            soundPlayer.c(26);
                            soundPlayer.c(25);
                            loadStep++;
                            addProgress(100000);
                            break;
                        // Menu ids and Soldier animation tables are read as counted int arrays in
                        // a fixed order that must match the files; stream.b_2() values are added
                        // to the progress.
                        case 3:
                            try {
                                com.ea.sdk.a stream = new com.ea.sdk.a(3);
                                loaded = 0 + stream.b_2();
                                mainMenuItems = readInts(stream, (int) stream.a_5(), (int[]) null);
                                pauseMenuItems = readInts(stream, (int) stream.a_5(), (int[]) null);
                                optionsMenuItems = readInts(stream, (int) stream.a_5(), (int[]) null);
                                stream.close();
                                com.ea.sdk.a animStream = new com.ea.sdk.a(4);
                                loaded += animStream.b_2();
                                Soldier.idleAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.idleAnimsAlt = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.walkAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.walkAnimsAlt = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.attackAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.attackAnimsAlt = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.fireAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.fireAnimsAlt = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.hitAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.deathAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.specialAnims = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                Soldier.hitEffects = readInts(animStream, (int) animStream.a_5(), (int[]) null);
                                animStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            loadStep++;
                            addProgress(loaded);
                            break;
                        case 4: {
                            try {
                                com.ea.sdk.a stream = new com.ea.sdk.a(5);
                                loaded = 0 + stream.b_2();
                                scriptIds = readInts(stream, (int) stream.a_5(), (int[]) null);
                                levelTable = readIntTable(stream, null);
                                stream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            byte[] saved;
                            // Slot 2 holds seven booleans in the order saveAchievements writes
                            // them.
                            if (!com.ea.sdk.j.b_3(2) && (saved = com.ea.sdk.j.a_6(2)) != null) {
                                System.arraycopy(saved, 0, saveBuffer, 0, saved.length);
                                saveOffset = 0;
                                for (int i = 0; i < 7; i++) {
                                    achievements[i] = readBoolean();
                                }
                            }
                            loadStep++;
                            addProgress(loaded);
                            break;
                        }
                        // Creates the script host and loads every script listed in scriptIds;
                        // progress gets a fixed 3000.
                        case 5:
                            (script = new Script()).setHost(this);
                            for (int i = 0; i < scriptIds.length; i++) {
                                script.load(scriptIds[i]);
                            }
                            System.gc();
                            addProgress(3000);
                            loadStep++;
                            break;
                        // spriteLoadIndex starts at -1, where the sprite table is read; each later
                        // frame builds the sprite at that index. The step ends once the index
                        // passes the table. A failing sprite is printed and leaves its slot empty.
                        case 6:
                            switch (spriteLoadIndex) {
                                case -1:
                                    try {
                                        com.ea.sdk.a stream;
                                        spriteTable = readIntTable(stream = new com.ea.sdk.a(8), null);
                                        // Progress for the table counts rows times the width of
                                        // row 0 times 4 bytes.
                                        loaded = 0 + (spriteTable.length * spriteTable[0].length << 2);
                                        stream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    addProgress(loaded);
                                    break;
                                default:
                                    try {
                                        int spriteIndex = spriteLoadIndex;
                                        System.out.println("LOAD SPRITE " + spriteIndex);
                                        Sprite sprite = new Sprite(spriteTable[spriteIndex][3], spriteIndex);
                                        com.ea.sdk.a stream = new com.ea.sdk.a(spriteTable[spriteIndex][0]);
                                        sprite.load(stream);
                                        stream.close();
                                        int imageFile = spriteTable[spriteIndex][1];
                                        int paletteFile = spriteTable[spriteIndex][2];
                                        int[] palettes;
                                        // Palette file 0 means only the -1 palette entry is
                                        // passed.
                                        if (paletteFile == 0) {
                                            palettes = new int[]{-1};
                                        } else {
                                            palettes = new int[]{-1, paletteFile};
                                        }
                                        sprite.images = com.ea.sdk.a.a(imageFile, palettes);
                                        sprites[spriteIndex] = sprite;
                                        addProgress(sprite.images[0].b() * sprite.images[0].a_3() << 2);
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                            }
                            if (++spriteLoadIndex >= spriteTable.length) {
                                loadStep++;
                            }
                            break;
                        // Pre-draws the gauges. clipGaugeImage stacks frame 6 of sprite 3 twenty
                        // times 2 pixels apart; gaugeImage, 10 by 43, stacks frame 4 twenty times
                        // with frame 5 on top. computeBounds gives the offsets that put each
                        // frame's corner at 0. paint later shows only a top slice of each.
                        case 7: {
                            sprites[3].computeBounds(6, 0, 0, 0);
                            clipGaugeImage = com.ea.sdk.j.a(Sprite.bounds[2] - Sprite.bounds[0], 41);
                            int offsetX = -Sprite.bounds[0];
                            int offsetY = -Sprite.bounds[1];
                            Sprite.setGraphics(clipGaugeImage.a());
                            for (int i = 0; i < 20; i++) {
                                sprites[3].draw(6, offsetX, offsetY + (i << 1), 0);
                            }
                            sprites[3].computeBounds(4, 0, 0, 0);
                            int gaugeX = -Sprite.bounds[0];
                            int gaugeY = -Sprite.bounds[1];
                            com.ea.sdk.h gaugeGraphics;
                            Sprite.setGraphics(gaugeGraphics = (gaugeImage = com.ea.sdk.j.a(10, 43)).a());
                            gaugeGraphics.a(0);
                            gaugeGraphics.c(0, 0, 10, gaugeImage.b());
                            for (int i = 0; i < 20; i++) {
                                sprites[3].draw(4, gaugeX, gaugeY + (i << 1) + 1, 0);
                            }
                            sprites[3].draw(5, gaugeX, gaugeY + 1, 0);
                            loadStep++;
                            break;
                        }
                        default:
                            loadStep++;
                            break;
                    }
                    // Reaching step 8 forces the bar to 100 whatever addProgress summed.
                    if (loadStep >= 8) {
                        loadProgress = 100;
                    }
                    break;
                }
                case 1: {
                    // Mode 1: counts down the save notice, advances frameCounter and the script
                    // timer, then acts on levelState.
                    if (saveMessageTimer > 0) {
                        saveMessageTimer--;
                    }
                    frameCounter += 1L;
                    if (timerActive && levelState == 0) {
                        if (timerSeconds >= 0) {
                            long currentMillis;
                            if ((currentMillis = System.currentTimeMillis()) - lastTickMillis > 1000L) {
                                lastTickMillis = currentMillis;
                                timerSeconds--;
                            }
                        } else {
                            // Below zero the timer is clamped, its script called once with -1, and
                            // the timer stopped; paint stops showing the clock at the same point.
                            timerSeconds = 0;
                            if (timerScript != -1) {
                                script.call(timerScript, -1);
                            }
                            timerActive = false;
                        }
                    }
                    switch (levelState) {
                        case 0:
                            killCountChanged = false;
                            // A script command can change mode, for example command 19 with state
                            // 7 opens the pause menu; when that happens the rest of the frame is
                            // skipped.
                            script.run();
                            if (mode != 1) {
                                System.out.println("changing levels");
                                return;
                            }
                            updateLevel();
                            // Kill achievements are checked only on frames where killCount
                            // changed, and each break allows one unlock per frame. Because the
                            // flag is cleared at the start of the next frame, jumping from 0 to 3
                            // kills unlocks entry 0 now and entry 1 only at a later kill.
                            if (killCountChanged) {
                                if (killCount >= 1 && !achievements[0]) {
                                    achievements[0] = true;
                                    achievementPopup = 0;
                                    saveAchievements();
                                    break;
                                }
                                if (killCount >= 3 && !achievements[1]) {
                                    achievements[1] = true;
                                    achievementPopup = 1;
                                    saveAchievements();
                                    break;
                                }
                                if (killCount >= 5 && !achievements[2]) {
                                    achievements[2] = true;
                                    achievementPopup = 2;
                                    saveAchievements();
                                    break;
                                }
                            }
                            killCountChanged = false;
                            return;
                        // State 1 runs scripts and the world like state 0 but skips the
                        // achievement checks.
                        case 1:
                            script.run();
                            updateLevel();
                            return;
                        case 2:
                            return;
                        // A dialog waits. com.ea.sdk.k.b(4112) closes it; com.ea.sdk.k.b(32)
                        // closes it and sets skipRequested, which drops later script dialogs.
                        case 3:
                            if (com.ea.sdk.k.b(4112)) {
                                setLevelState(0);
                            }
                            if (com.ea.sdk.k.b(32)) {
                                System.out.println("in msgSkip");
                                skipRequested = true;
                                setLevelState(0);
                                return;
                            }
                            break;
                        // The camera keeps moving to the hint. Only once it has arrived
                        // (cameraMoveState 0) can com.ea.sdk.k.b(4144) close the hint and send the
                        // camera back to returnCamera.
                        case 4:
                            updateCameraTarget();
                            scrollBackBuffer();
                            if (cameraMoveState == 0 && com.ea.sdk.k.b(4144)) {
                                moveCameraTo(returnCameraX, returnCameraY);
                                setLevelState(0);
                                return;
                            }
                            break;
                        // Bars run until done; state 6 then blanks the view, and nextLevelState
                        // takes over unless it is -1 or the current state.
                        case 5:
                        case 6:
                            if (!endTransitionStarted) {
                                updateTransition();
                                if (transitionDone) {
                                    endTransitionStarted = true;
                                    if (levelState == 6) {
                                        screenBlanked = true;
                                    }
                                    if (levelState != nextLevelState && nextLevelState != -1) {
                                        setLevelState(nextLevelState);
                                    }
                                }
                            }
                            break;
                        // The level-end screen waits for com.ea.sdk.k.b(4144) or 3000 ms after
                        // levelEndMillis, then opens the objective summary and raises
                        // maxLevelReached to include the next level.
                        case 8:
                            if (!com.ea.sdk.k.b(4144) && com.ea.sdk.k.a() - levelEndMillis <= 3000L) {
                                break;
                            }
                            scrollIndex = 0;
                            setLevelState(9);
                            maxLevelReached = Math.max(levelIndex + 1, maxLevelReached);
                            return;
                        // The objective summary moves on at once when there are no objectives;
                        // masks 513 and 32770 scroll it.
                        case 9:
                            if (com.ea.sdk.k.b(4144) || objectiveCount == 0) {
                                scrollIndex = 0;
                                setLevelState(10);
                            }
                            if (com.ea.sdk.k.b(513) && scrollIndex > 0) {
                                scrollIndex--;
                            }
                            if (com.ea.sdk.k.b(32770) && lastVisibleObjective != 0 && scrollIndex + lastVisibleObjective < objectiveCount - 3) {
                                scrollIndex++;
                                return;
                            }
                            break;
                        // The achievement list scrolls while new entries exist; it moves on when
                        // com.ea.sdk.k.b(4144) is true or nothing is new. The level save is
                        // discarded, and then either the next level loads (mode 5) or, after the
                        // last one, the credits open as menu 14.
                        case 10: {
                            if (!com.ea.sdk.k.b(4144) && newAchievementCount != 0) {
                                if (com.ea.sdk.k.b(513) && scrollIndex > 0) {
                                    scrollIndex--;
                                }
                                if (com.ea.sdk.k.b(32770) && scrollIndex < visibleAchievementCount - 1) {
                                    scrollIndex++;
                                    return;
                                }
                                break;
                            }
                            if (levelIndex < levelTable.length - 1) {
                                try {
                                    cleanLevel();
                                    deleteLevelSave();
                                } catch (Exception e) {
                                }
                                advanceLevel();
                                setMode(5);
                                return;
                            }
                            try {
                                cleanLevel();
                                deleteLevelSave();
                            } catch (Exception e) {
                            }
                            // Credits restart from the top with the closing line at y 100; the
                            // version string from SDKMIDlet.a is appended to text 51 before
                            // wrapping.
                            creditsEndY = 100;
                            creditsScroll = 0;
                            creditsDistance = 0;
                            page = 0;
                            setMode(2);
                            creditsText = com.ea.sdk.j.a(51, creditsText);
                            String version = SDKMIDlet.a("MIDlet-Version");
                            lineBreaks = com.ea.sdk.j.a(creditsText = creditsText.b(version), null, screenWidth, (short) 124);
                            setMode(2);
                            setMenu(14);
                            return;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case 2:
                    updateMenu();
                    break;
                // Mode 3 hands frames to moreGamesScreen while its a_3 is true, then returns to
                // the main menu.
                case 3:
                    if (moreGamesScreen.a_3()) {
                        moreGamesScreen.a();
                        break;
                    }
                    setMode(2);
                    setMenu(1);
                    break;
                // Once loadProgress is 100, com.ea.sdk.k.b(4112) enters play with the camera
                // snapped to the hero. Until then each frame handles paging, runs the stage for
                // the current value and adds 10, so the ten stages take ten frames.
                case 5:
                    if (loadProgress == 100 && com.ea.sdk.k.b(4112)) {
                        setMode(1);
                        centerCamera(hero.posX, hero.posY);
                        levelLoaded = true;
                        break;
                    }
                    handlePageKeys();
                    stageSetup();
                    finishLevelStage();
                    if (loadProgress < 100) {
                        loadProgress += 10;
                    }
                    return;
                // Either mask leads to the splash with its start time; the first one also calls
                // com.ea.sdk.d.a().a(false) before.
                case 6:
                    if (com.ea.sdk.k.a_4(524352)) {
                        com.ea.sdk.d.a().a(false);
                        setMode(7);
                        splashStartMillis = now;
                    }
                    if (com.ea.sdk.k.a_4(4144)) {
                        setMode(7);
                        splashStartMillis = now;
                        break;
                    }
                    return;
                // The splash lasts 3000 ms from splashStartMillis, then mode 0 loading begins.
                case 7:
                    if (now - splashStartMillis > 3000L) {
                        setMode(0);
                        break;
                    }
                    return;
                // The language screen stays until com.ea.sdk.j.b_3(0) turns false.
                case 8:
                    if (!com.ea.sdk.j.b_3(0)) {
                        setMode(6);
                        break;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            String message = e.toString();
            System.out.print("Exception in update(): ");
            System.out.println(message);
            e.printStackTrace();
        }
    }

    /**
     * Draws the current mode after clearing the screen. skipNextPaint drops exactly one frame, and
     * an exception is printed so the next frame still draws.
     */
    public final void paint(com.ea.sdk.h g) {
        if (skipNextPaint) {
            skipNextPaint = false;
            return;
        }
        try {
            clearScreen(g, 0);
            com.ea.sdk.j.a(g);
            Sprite.setGraphics(g);
            switch (mode) {
                case 0:
                    com.ea.sdk.j.a(fonts[0]);
                    // The bar width follows loadProgress: 50 percent on a 128-pixel screen is 64
                    // pixels.
                    fillRect(g, 9079434, -1, 120, screenWidth * loadProgress / 100, com.ea.sdk.j.b());
                    g.a(16777215);
                    text = com.ea.sdk.j.a(9, text);
                    g.a(splashImage, screenWidth >> 1, 60, 3);
                    com.ea.sdk.j.a(text, screenWidth - com.ea.sdk.j.a(text) >> 1, 120, 6);
                    break;
                case 1: {
                    // the back buffer wraps around, so it is drawn in up to four pieces
                    int originX = cameraPixelX - (viewTileX - viewBufX) * tileWidth;
                    int originY = cameraPixelY - (viewTileY - viewBufY) * tileHeight;
                    int leftWidth;
                    // leftWidth is how much buffer lies right of originX. Below 0 the view lies
                    // wholly in the wrapped part; above 128 it fits with no seam; otherwise it
                    // splits. For example, with originX 100 and a 162-wide buffer, screen x 0 to
                    // 61 show buffer x 100 to 161, and from screen x 62 the buffer starts again at
                    // 0.
                    if ((leftWidth = viewPixelW - originX) < 0) {
                        int offX = 0 + viewPixelW - originX;
                        int topHeight;
                        // The same three cases are then applied vertically with viewPixelH and the
                        // 160-pixel height, giving up to four pieces.
                        if ((topHeight = viewPixelH - originY) < 0) {
                            int offY = 0 + viewPixelH - originY;
                            g.d(0, 0, 128, 160);
                            g.a(backBuffer, offX, offY, 0);
                        } else if (topHeight > 160) {
                            int offY = 0 - originY;
                            g.d(0, 0, 128, 160);
                            g.a(backBuffer, offX, offY, 0);
                        } else {
                            int bottomHeight = 160 - topHeight;
                            int topY = 0 - originY;
                            int bottomY = 0 + viewPixelH - originY;
                            g.d(0, 0, 128, topHeight);
                            g.a(backBuffer, offX, topY, 0);
                            g.d(0, bottomY, 128, bottomHeight);
                            g.a(backBuffer, offX, bottomY, 0);
                        }
                    } else if (leftWidth > 128) {
                        int offX = 0 - originX;
                        int topHeight;
                        if ((topHeight = viewPixelH - originY) < 0) {
                            int offY = 0 + viewPixelH - originY;
                            g.d(0, 0, 128, 160);
                            g.a(backBuffer, offX, offY, 0);
                        } else if (topHeight > 160) {
                            int offY = 0 - originY;
                            g.d(0, 0, 128, 160);
                            g.a(backBuffer, offX, offY, 0);
                        } else {
                            int bottomHeight = 160 - topHeight;
                            int topY = 0 - originY;
                            int bottomY = 0 + viewPixelH - originY;
                            g.d(0, 0, 128, topHeight);
                            g.a(backBuffer, offX, topY, 0);
                            g.d(0, bottomY, 128, bottomHeight);
                            g.a(backBuffer, offX, bottomY, 0);
                        }
                    } else {
                        int rightWidth = 128 - leftWidth;
                        int leftX = 0 - originX;
                        int rightX = 0 + viewPixelW - originX;
                        int topHeight;
                        if ((topHeight = viewPixelH - originY) < 0) {
                            int offY = 0 + viewPixelH - originY;
                            g.d(0, 0, leftWidth, 160);
                            g.a(backBuffer, leftX, offY, 0);
                            g.d(rightX, 0, rightWidth, 160);
                            g.a(backBuffer, rightX, offY, 0);
                        } else if (topHeight > 160) {
                            int offY = 0 - originY;
                            g.d(0, 0, leftWidth, 160);
                            g.a(backBuffer, leftX, offY, 0);
                            g.d(rightX, 0, rightWidth, 160);
                            g.a(backBuffer, rightX, offY, 0);
                        } else {
                            int bottomHeight = 160 - topHeight;
                            int topY = 0 - originY;
                            int bottomY = 0 + viewPixelH - originY;
                            g.d(0, 0, leftWidth, topHeight);
                            g.a(backBuffer, leftX, topY, 0);
                            g.d(0, bottomY, leftWidth, bottomHeight);
                            g.a(backBuffer, leftX, bottomY, 0);
                            g.d(rightX, 0, rightWidth, topHeight);
                            g.a(backBuffer, rightX, topY, 0);
                            g.d(rightX, bottomY, rightWidth, bottomHeight);
                            g.a(backBuffer, rightX, bottomY, 0);
                        }
                    }
                    // The full 128 by 160 region is set again before entities and HUD are drawn
                    // over the tiles.
                    g.d(0, 0, 128, 160);
                    Sprite.setGraphics(g);
                    com.ea.sdk.j.a(fonts[0]);
                    layer: {
                        // In a cutscene the hero is left out of drawEntities, and frame 13 of
                        // sprite 4 goes at the screen center.
                        if (cutsceneActive) {
                            drawEntities(g);
                            sprites[4].draw(13, 64, 80, 0);
                        } else {
                            // With weapon type 2 the hero's overlay is drawn before the entities,
                            // otherwise after, which decides whether they cover it.
                            if (hero.getWeaponType() == 2) {
                                hero.drawOverlay(g);
                                drawEntities(g);
                            } else {
                                drawEntities(g);
                                hero.drawOverlay(g);
                            }
                            // State 2 lays the hatch and text 8 over the scene and skips the HUD
                            // and the other overlays.
                            if (levelState == 2) {
                                g.a(0);
                                drawHatch(g, 0, 0, 128, 160);
                                com.ea.sdk.j.a(text = com.ea.sdk.j.a(8, text), screenWidth >> 1, screenHeight >> 1, 3);
                                break layer;
                            }
                        }
                        // The HUD shows in plain play, or under a style-1 hint; inputLocked swaps
                        // the whole panel for frame 29 of sprite 1.
                        if (levelState == 0 && !cutsceneActive || levelState == 4 && dialogStyle == 1) {
                            if (hudVisible) {
                                if (inputLocked) {
                                    sprites[1].draw(29, 15, 140, 0);
                                } else {
                                    // Weapon type sets how much of gaugeImage shows: (level << 1)
                                    // + 3 rows, so type 0 shows all 43, type 1 shows 23 and type 2
                                    // shows 7. The clip gauge shows (clip << 1) + 1 rows, 11 for a
                                    // clip of 5, and type 2 shows frame 7 instead.
                                    short weaponType = hudValues[1];
                                    int gaugeLevel = 0;
                                    switch (weaponType) {
                                        case 0:
                                            gaugeLevel = 20;
                                            break;
                                        case 1:
                                            gaugeLevel = 10;
                                            break;
                                        case 2:
                                            gaugeLevel = 2;
                                            break;
                                        default:
                                            break;
                                    }
                                    g.a(gaugeImage, 0, 0, 10, (gaugeLevel << 1) + 3, 0, 2, 139, 36);
                                    if (weaponType != 2) {
                                        g.a(clipGaugeImage, 0, 0, clipGaugeImage.a_3(), (hudValues[3] << 1) + 1, 0, 4, 139, 36);
                                    } else {
                                        sprites[3].draw(7, 4, 104, 0);
                                    }
                                    // Weapons with ammo are laid out 27 pixels apart from x 15,
                                    // empty ones taking no space, and the held one gets a box. The
                                    // weapon's bytes[0] picks the icon frame.
                                    int slotX = 15;
                                    for (int i = 0; i < weaponCount; i++) {
                                        if (hero.ammo[i] > 0) {
                                            int icon = 0;
                                            switch (((Entity) weapons[i]).bytes[0]) {
                                                case 0:
                                                    icon = 1;
                                                    break;
                                                case 1:
                                                    icon = 3;
                                                    break;
                                                case 2:
                                                    icon = 2;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            if (i == hero.weaponIndex) {
                                                g.a(1080592);
                                                g.c(slotX, 140, 27, 13);
                                                g.a(16777215);
                                                g.b(slotX, 140, 27, 13);
                                            }
                                            sprites[3].draw(icon, slotX, 140, 0);
                                            slotX += 27;
                                        }
                                    }
                                    // Weapon type 1 shows frame 16 in place of the ammo number.
                                    if (hudValues[1] != 1) {
                                        com.ea.sdk.j.a(fonts[0]);
                                        textBuilder.a_5(0);
                                        textBuilder.a(hudValues[2]);
                                        com.ea.sdk.j.a(textBuilder, 7, 138, 17);
                                    } else {
                                        sprites[3].draw(16, 7, 138, 0);
                                    }
                                    sprites[3].draw(8, 6, 153, 6);
                                }
                            }
                        }
                        if (levelState == 3) {
                            drawDialog(g);
                        }
                        if (levelState == 4) {
                            if (dialogStyle == 0) {
                                if (cameraMoveState == 0) {
                                    g.a(1080592);
                                    g.b(64, 10, 48, 60);
                                    g.b(63, 9, 50, 62);
                                    drawDialog(g);
                                }
                            } else {
                                g.a(1080592);
                                g.b(hintX, hintY, hintWidth, hintHeight);
                                g.b(hintX - 1, hintY - 1, hintWidth + 2, hintHeight + 2);
                                drawDialog(g);
                            }
                        }
                        // The save notice is a hatch strip over the top eighth of the screen with
                        // text 61.
                        if (saveMessageTimer > 0) {
                            g.a(16711680);
                            drawHatch(g, 0, 0, screenWidth, screenHeight >> 3);
                            com.ea.sdk.j.a(fonts[0]);
                            com.ea.sdk.j.a(text = com.ea.sdk.j.a(61, text), 0, 0, 20);
                        }
                        // An achievement notice lasts 4000 ms from the first paint that shows it
                        // and is held back while a dialog or hint is up. Entries 3 and up get
                        // index - 2 appended, so entry 3 reads with 1.
                        if (achievementPopup != -1 && levelState != 3 && levelState != 4) {
                            if (popupStartMillis == -1L) {
                                popupStartMillis = com.ea.sdk.k.a();
                            }
                            if (com.ea.sdk.k.a() < popupStartMillis + 4000L) {
                                g.a(0);
                                drawHatch(g, 1, 1, screenWidth - 1 - 1, 1 + (com.ea.sdk.j.b() << 1) + 2);
                                sprites[3].draw(13, 2, 2 + com.ea.sdk.j.b(), 0);
                                textBuilder.a_5(0);
                                text = com.ea.sdk.j.a(achievementTextIds[achievementPopup], text);
                                textBuilder.a(text);
                                if (achievementPopup >= 3) {
                                    textBuilder.a(achievementPopup - 3 + 1);
                                }
                                com.ea.sdk.j.a(textBuilder, lineBreaks, screenWidth - 17 - 1 - 1, (short) 124);
                                com.ea.sdk.j.a(textBuilder, lineBreaks, 1, lineBreaks[0], (screenWidth - 17 >> 1) + 17, 1 + com.ea.sdk.j.b(), 3);
                            } else {
                                achievementPopup = -1;
                                popupStartMillis = -1L;
                            }
                        }
                        if (levelState == 5 || levelState == 6) {
                            drawTransition(g);
                        }
                        if (screenBlanked) {
                            clearScreen(g, 0);
                        }
                        // The clock pads seconds to two digits, so 125 seconds reads 2 : 05. It is
                        // hidden while bars close, while the save notice shows and while an
                        // achievement is announced.
                        if (timerActive && timerSeconds >= 0 && levelState != 6 && saveMessageTimer == 0 && achievementPopup == -1) {
                            int minutes = timerSeconds / 60;
                            int seconds = timerSeconds - minutes * 60;
                            com.ea.sdk.j.a(fonts[0]);
                            textBuilder.a_5(0);
                            textBuilder.a(minutes).a(" : ");
                            if (seconds > 9) {
                                textBuilder.a(seconds);
                            } else {
                                textBuilder.a("0").a(seconds);
                            }
                            com.ea.sdk.j.a(textBuilder, 64, 10, 17);
                        }
                        // States 8 to 10 cover the scene with hatch and two bands; 9 and 10 add
                        // title 36 with the objective or achievement list.
                        if (levelState == 8) {
                            g.a(0);
                            drawHatch(g, 0, 0, 128, 160);
                            fillRect(g, 0, 0, 0, 128, 30);
                            fillRect(g, 0, 0, 142, 128, 28);
                            com.ea.sdk.j.a(text, 64, 80, 3);
                        }
                        if (levelState == 9) {
                            g.a(0);
                            drawHatch(g, 0, 0, 128, 160);
                            fillRect(g, 0, 0, 0, 128, 28);
                            fillRect(g, 0, 0, 142, 128, 28);
                            com.ea.sdk.j.a(text = com.ea.sdk.j.a(36, (com.ea.sdk.g) null), 64, 1, 17);
                            drawObjectives(g, false, true, false, false);
                        }
                        if (levelState == 10) {
                            g.a(0);
                            drawHatch(g, 0, 0, 128, 160);
                            fillRect(g, 0, 0, 0, 128, 28);
                            fillRect(g, 0, 0, 142, 128, 28);
                            com.ea.sdk.j.a(text = com.ea.sdk.j.a(36, (com.ea.sdk.g) null), 64, 1, 17);
                            drawAchievements(true, false, false);
                        }
                    }
                    drawSoftKeyIcons();
                    break;
                }
                case 2: {
                    // Menus each draw their own title, rows and soft keys; bars from a running
                    // transition are drawn over any of them.
                    switch (menuState) {
                        case 0:
                            drawLanguageMenu(g);
                            break;
                        case 1: {
                            if (!transitioning) {
                                drawMenuFrame(g);
                            }
                            com.ea.sdk.j.a(-2);
                            com.ea.sdk.j.a(fonts[0]);
                            com.ea.sdk.j.a(com.ea.sdk.j.a(3, text), screenWidth >> 1, 1, 17);
                            int itemY = 25;
                            for (int i = 0; i < mainMenuItems.length; i++) {
                                // Hidden entries are skipped when drawing but keep their index, so
                                // cursorIndex still compares with the array position while visible
                                // rows close up.
                                if ((!noSavedGame || mainMenuItems[i] != 11) && (!hideMoreGames || mainMenuItems[i] != 6)) {
                                    if (i == cursorIndex) {
                                        sprites[3].draw(9, 18, itemY + 6, 0);
                                    }
                                    // Entry 6 gets a filled strip behind its label, sized from the
                                    // label's width.
                                    if (mainMenuItems[i] == 6) {
                                        fillRect(g, 9079434, 30, itemY + 2,
                                                com.ea.sdk.j.a(com.ea.sdk.j.a(mainMenuItems[i], (com.ea.sdk.g) null)) + 5,
                                                com.ea.sdk.j.b());
                                    }
                                    com.ea.sdk.j.a(mainMenuItems[i], text);
                                    com.ea.sdk.j.a(text, 32, itemY, 20);
                                    itemY += com.ea.sdk.j.b();
                                }
                            }
                            com.ea.sdk.j.a(0);
                            drawSoftKeys(2, 12);
                            break;
                        }
                        case 2: {
                            int itemY = 25;
                            if (!transitioning) {
                                drawMenuFrame(g);
                            }
                            fillRect(g, 0, 0, 0, screenWidth, screenHeight);
                            g.a(16777215);
                            com.ea.sdk.j.a(fonts[0]);
                            com.ea.sdk.j.a(com.ea.sdk.j.a(7, text), screenWidth >> 1, 1, 17);
                            for (int i = 0; i < pauseMenuItems.length; i++) {
                                if (i == cursorIndex) {
                                    sprites[3].draw(9, 18, itemY + 6, 0);
                                }
                                com.ea.sdk.j.a(pauseMenuItems[i], text);
                                com.ea.sdk.j.a(text, 32, itemY, 20);
                                itemY += com.ea.sdk.j.b();
                            }
                            // The pause menu puts text 10 at the right and the language-dependent
                            // text at the left of the bottom row.
                            com.ea.sdk.j.a(text = com.ea.sdk.j.a(10, text), screenWidth - com.ea.sdk.j.a(text),
                                    screenHeight - com.ea.sdk.j.b(), 0);
                            com.ea.sdk.j.a(text = com.ea.sdk.j.a(language, 2, text), 0, screenHeight - com.ea.sdk.j.b(), 0);
                            break;
                        }
                        case 3: {
                            if (!transitioning) {
                                drawMenuFrame(g);
                            }
                            fillRect(g, 0, 0, 0, screenWidth, screenHeight);
                            g.a(16777215);
                            com.ea.sdk.j.a(fonts[0]);
                            com.ea.sdk.j.a(com.ea.sdk.j.a(13, text), screenWidth >> 1, 1, 17);
                            int itemY = 25;
                            for (int i = 0; i < optionsMenuItems.length; i++) {
                                if (i == cursorIndex) {
                                    sprites[3].draw(9, 4, itemY + 6, 0);
                                }
                                // Entry 1 shows the language-dependent label; entries 15 and 31
                                // show text 28 when their setting is on and 29 otherwise, and
                                // entry 16 always shows 29.
                                if (optionsMenuItems[i] == 1) {
                                    com.ea.sdk.j.a(language, 1, text);
                                } else {
                                    com.ea.sdk.j.a(optionsMenuItems[i], text);
                                }
                                com.ea.sdk.j.a(text, 14, itemY, 20);
                                switch (optionsMenuItems[i]) {
                                    case 15:
                                        if (soundPlayer.a_5()) {
                                            com.ea.sdk.j.a(28, text);
                                        } else {
                                            com.ea.sdk.j.a(29, text);
                                        }
                                        com.ea.sdk.j.a(text, 126, itemY, 24);
                                        break;
                                    case 16:
                                        com.ea.sdk.j.a(29, text);
                                        com.ea.sdk.j.a(text, 126, itemY, 24);
                                        break;
                                    case 31:
                                        if (hintsEnabled) {
                                            com.ea.sdk.j.a(28, text);
                                            com.ea.sdk.j.a(text, 126, itemY, 24);
                                            break;
                                        }
                                        com.ea.sdk.j.a(29, text);
                                        com.ea.sdk.j.a(text, 126, itemY, 24);
                                        break;
                                    default:
                                        break;
                                }
                                itemY += com.ea.sdk.j.b();
                            }
                            drawSoftKeys(30, 10);
                            break;
                        }
                        case 4:
                            drawObjectives(g, true, false, true, true);
                            break;
                        case 5:
                            drawAchievements(false, true, true);
                            break;
                        case 6: {
                            if (!transitioning) {
                                drawMenuFrame(g);
                            }
                            fillRect(g, 0, 0, 0, screenWidth, screenHeight);
                            g.a(16777215);
                            com.ea.sdk.j.a(fonts[0]);
                            com.ea.sdk.j.a(com.ea.sdk.j.a(35, text), screenWidth >> 1, 1, 17);
                            int itemY = 25;
                            // Levels up to maxLevelReached are drawn with fonts[0], later ones
                            // with fonts[1].
                            for (int i = 0; i < levelTable.length; i++) {
                                if (i == cursorIndex) {
                                    sprites[3].draw(9, 18, itemY + 6, 0);
                                }
                                text = com.ea.sdk.j.a(levelTable[i][3], text);
                                if (i <= maxLevelReached) {
                                    com.ea.sdk.j.a(fonts[0]);
                                    com.ea.sdk.j.a(text, 32, itemY, 20);
                                } else {
                                    com.ea.sdk.j.a(fonts[1]);
                                    com.ea.sdk.j.a(text, 32, itemY, 20);
                                }
                                itemY += com.ea.sdk.j.b();
                            }
                            com.ea.sdk.j.a(fonts[0]);
                            drawSoftKeys(2, 10);
                            break;
                        }
                        case 7:
                        case 8: {
                            if (!transitioning) {
                                drawMenuFrame(g);
                            }
                            com.ea.sdk.j.a(fonts[0]);
                            // Menu 8 appends the version string to its text; both menus page their
                            // text with handlePageKeys.
                            com.ea.sdk.j.a(com.ea.sdk.j.a(menuState == 8 ? 49 : 48, text), screenWidth >> 1, 1, 17);
                            text = com.ea.sdk.j.a(menuState == 8 ? 51 : 50, text);
                            if (menuState == 8) {
                                String version = SDKMIDlet.a("MIDlet-Version");
                                text = text.b(version);
                            }
                            lineBreaks = com.ea.sdk.j.a(text, lineBreaks, screenWidth - 2, (short) 124);
                            // On a 160-pixel screen the text area is 80 + 60 - 25 - 4 = 111 pixels
                            // tall.
                            int areaHeight = (screenHeight >> 1) + 60 - 25 - 4;
                            drawPagedText(areaHeight, 25, screenHeight - 1);
                            drawSoftKeys(-1, 10);
                            break;
                        }
                        case 9:
                            drawMessage(55);
                            break;
                        case 10:
                        case 11:
                            drawMessage(54);
                            break;
                        case 12:
                            drawMessage(56);
                            break;
                        case 13:
                            drawMessage(53);
                            break;
                        case 14: {
                            if (!transitioning) {
                                drawMenuFrame(g);
                            }
                            com.ea.sdk.j.a(fonts[0]);
                            com.ea.sdk.j.a(com.ea.sdk.j.a(62, text), screenWidth >> 1, 1, 17);
                            drawSoftKeys(-1, 10);
                            g.d(0, 20, 128, 90);
                            // Credits are drawn at y creditsScroll + 650 inside the 20 to 110
                            // band. After the roll has moved 1150 pixels (115 frames), text 60
                            // rises 10 pixels per paint until creditsEndY drops below a third of
                            // the screen height.
                            com.ea.sdk.j.a(creditsText, lineBreaks, 1, lineBreaks[0], (screenWidth >> 1) - 2, creditsScroll + 650, 3);
                            com.ea.sdk.j.a(0);
                            if (Math.abs(creditsScroll) >= 1150) {
                                if (creditsEndY >= screenHeight / 3) {
                                    creditsEndY -= 10;
                                }
                                com.ea.sdk.j.a(com.ea.sdk.j.a(60, (com.ea.sdk.g) null), screenWidth / 2, creditsEndY, 3);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    if (transitioning) {
                        drawTransition(g);
                    }
                    break;
                }
                case 3:
                    if (moreGamesScreen.a_3()) {
                        moreGamesScreen.a(g);
                        break;
                    }
                    return;
                case 5:
                    // The loading screen shows the bar with text 27 once loading is done (9
                    // before), the level title and its paged text.
                    if (loadProgress == 100) {
                        text = com.ea.sdk.j.a(27, text);
                    } else {
                        text = com.ea.sdk.j.a(9, text);
                    }
                    g.a(9079434);
                    g.c(0, screenHeight - com.ea.sdk.j.b(), screenWidth * loadProgress / 100, com.ea.sdk.j.b());
                    com.ea.sdk.j.a(text, screenWidth - com.ea.sdk.j.a(text) >> 1, screenHeight - com.ea.sdk.j.b(), 6);
                    com.ea.sdk.j.a(text = com.ea.sdk.j.a(levelTable[levelIndex][3], text), screenWidth >> 1, 0, 17);
                    g.a(16777215);
                    g.a(0, com.ea.sdk.j.b(), screenWidth, com.ea.sdk.j.b());
                    lineBreaks = com.ea.sdk.j.a(text = com.ea.sdk.j.a(levelTable[levelIndex][4], text), lineBreaks, screenWidth - 2, (short) 124);
                    drawPagedText(screenHeight - (com.ea.sdk.j.b() << 2), com.ea.sdk.j.b() * 3 / 2, screenHeight - com.ea.sdk.j.b());
                    return;
                case 6:
                    com.ea.sdk.j.a(fonts[0]);
                    com.ea.sdk.j.a(text = com.ea.sdk.j.a(24, text), screenWidth >> 1, screenHeight >> 1, 3);
                    com.ea.sdk.j.a(text = com.ea.sdk.j.a(25, text), 2, screenHeight, 36);
                    com.ea.sdk.j.a(text = com.ea.sdk.j.a(26, text), screenWidth - 2, screenHeight, 40);
                    break;
                case 7:
                    g.a(splashImage, screenWidth >> 1, screenHeight >> 1, 3);
                    break;
                case 8:
                    drawLanguageMenu(g);
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            String message = e.toString();
            System.out.print("Exception in draw(SDKGraphics g): ");
            System.out.println(message);
            e.printStackTrace();
        }
    }

    /**
     * Masks 2052 and 8200 move page within 0 to pageCount - 1; pageCount comes from the last
     * drawPagedText, so paging follows the text drawn the frame before.
     */
    private static void handlePageKeys() {
        if (com.ea.sdk.k.b(2052) && page > 0) {
            page--;
        }
        if (com.ea.sdk.k.b(8200) && page < pageCount - 1) {
            page++;
        }
    }

    /**
     * Splits the text in lineBreaks into pages of areaHeight / row-height lines and draws the
     * current page at top. For example, 23 lines at 7 per page give 4 pages and the last shows 2.
     * The page footer appears only with more than one page.
     */
    private static void drawPagedText(int areaHeight, int top, int footerY) {
        com.ea.sdk.j.a(-5);
        int linesPerPage = areaHeight / com.ea.sdk.j.b();
        pageCount = lineBreaks[0] / linesPerPage;
        if (lineBreaks[0] % linesPerPage != 0) {
            pageCount++;
        }
        com.ea.sdk.j.a(text, lineBreaks, page * linesPerPage + 1,
                page == pageCount - 1 ? lineBreaks[0] - page * linesPerPage : linesPerPage, 1, top, 20);
        com.ea.sdk.j.a(0);
        if (pageCount > 1) {
            textBuilder.a_5(0);
            if (page != 0) {
                textBuilder.a("< ");
            }
            textBuilder.a(com.ea.sdk.j.a(47, text));
            textBuilder.a(" ");
            textBuilder.a(page + 1);
            textBuilder.a("/");
            textBuilder.a(pageCount);
            if (page != pageCount - 1) {
                textBuilder.a(" >");
            }
            com.ea.sdk.j.a(textBuilder, screenWidth >> 2, footerY, 33);
        }
    }

    /**
     * In a level, remembers the state and enters levelState 7, which opens the pause menu at once.
     * soundPlayer.a_4 is called before and after a 600 ms sleep.
     */
    public final void pause() {
        try {
            soundPlayer.a_4();
            if (mode == 1) {
                savedLevelState = levelState;
                setLevelState(7);
                viewReset = false;
            }
            Thread.sleep(600L);
            soundPlayer.a_4();
            if (mode == 5 || mode == 0 || mode == 6 || mode == 7) {
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * When soundPlayer.a_5 is true, music restarts except during loading and the start and splash
     * screens; then waits 600 ms.
     */
    public final void resume() {
        try {
            if (soundPlayer.a_5()) {
                if (mode == 5 || mode == 0 || mode == 6 || mode == 7) {
                    return;
                }
                playMusic(24);
            }
            Thread.sleep(600L);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the settings record on shutdown.
     */
    public final void onDestroy() {
        saveSettings();
    }

    /**
     * Handles one key event for the current mode; nothing reacts while loading in mode 0 or while
     * bars move. In the list menus 32, 16 and 4096 select, 64 and 524288 go back, 1 and 512 move
     * to the previous entry, and 2 and 32768 to the next.
     */
    public final void keyPressed(int key, long time) {
        if (mode == 0) {
            return;
        }
        if (transitioning) {
            return;
        }
        // In the main menu and mode 3 the key goes to moreGamesScreen first; a result of 1
        // refreshes hideMoreGames.
        if ((mode == 2 && menuState == 1 || mode == 3) && moreGamesScreen.a(key) == 1) {
            hideMoreGames = !moreGamesScreen.b();
        }
        keys: switch (mode) {
            case 1:
                // Back keys start the closing bars with nextLevelState 7, so the pause menu opens
                // once they close. This is ignored while bars run, in state 2 and on the level-end
                // screens.
                if ((key == 64 || key == 524288) && levelState != 5 && levelState != 6 && levelState != 2
                        && levelState != 8 && levelState != 10 && levelState != 9) {
                    savedLevelState = levelState;
                    nextLevelState = 7;
                    screenBlanked = false;
                    endTransitionStarted = false;
                    setLevelState(6);
                }
                // In state 2 a select key returns to the menus and starts bars toward the main
                // menu.
                if (levelState == 2 && (key == 32 || key == 16 || key == 4096)) {
                    setMode(2);
                    startMenuTransition(1);
                }
                return;
            case 2: {
                switch (menuState) {
                    case 0:
                        handleLanguageKey(key);
                        break keys;
                    case 1:
                        if (key != 32 && key != 16 && key != 4096) {
                            if (key != 64 && key != 524288) {
                                if (key != 1 && key != 512) {
                                    if (key != 2 && key != 32768) {
                                        break;
                                    }
                                    // Next entry with wraparound, stepping past 11 while no save
                                    // exists and past 6 while more games is hidden.
                                    while (true) {
                                        cursorIndex = (cursorIndex + 1) % mainMenuItems.length;
                                        if (noSavedGame && mainMenuItems[cursorIndex] == 11) {
                                            continue;
                                        }
                                        if (!hideMoreGames) {
                                            break;
                                        }
                                        if (mainMenuItems[cursorIndex] != 6) {
                                            break keys;
                                        }
                                    }
                                    break;
                                }
                                while (true) {
                                    if (--cursorIndex < 0) {
                                        cursorIndex = mainMenuItems.length - 1;
                                    }
                                    if (noSavedGame && mainMenuItems[cursorIndex] == 11) {
                                        continue;
                                    }
                                    if (!hideMoreGames) {
                                        break;
                                    }
                                    if (mainMenuItems[cursorIndex] != 6) {
                                        break keys;
                                    }
                                }
                                break;
                            }
                            pushMenu(11);
                            break keys;
                        }
                        // Entry 5 starts level 0 directly when com.ea.sdk.j.b_3(1) is true, the
                        // same test that sets noSavedGame, after snapshotting achievements;
                        // otherwise menu 9 asks first.
                        switch (mainMenuItems[cursorIndex]) {
                            case 5:
                                if (com.ea.sdk.j.b_3(1)) {
                                    for (int i = 0; i < 7; i++) {
                                        achievementsAtLevelStart[i] = achievements[i];
                                    }
                                    levelIndex = 0;
                                    menuDepth = 0;
                                    setMode(5);
                                    com.ea.sdk.k.a_5(1);
                                    break;
                                }
                                pushMenu(9);
                                break;
                            case 6:
                                setMode(3);
                                break keys;
                            // Entry 11 loads levelIndex from the settings, and stage 70 applies
                            // the level save.
                            case 11:
                                menuDepth = 0;
                                setMode(5);
                                com.ea.sdk.k.a_5(1);
                                break;
                            case 13:
                                pushMenu(3);
                                break;
                            case 17:
                                scrollIndex = 0;
                                cursorIndex = 0;
                                pushMenu(4);
                                break;
                            case 22:
                                scrollIndex = 0;
                                pushMenu(5);
                                break;
                            case 35:
                                pushMenu(6);
                                break;
                            case 48:
                                pushMenu(7);
                                break;
                            case 49:
                                pushMenu(8);
                                break;
                            default:
                                break keys;
                        }
                        break;
                    case 2:
                        if (key != 32 && key != 16 && key != 4096) {
                            if (key != 64 && key != 524288) {
                                if (key != 1 && key != 512) {
                                    if (key != 2 && key != 32768) {
                                        break;
                                    }
                                    // The pause menu cursor wraps at both ends without hidden
                                    // entries.
                                    cursorIndex = (cursorIndex + 1) % pauseMenuItems.length;
                                    break keys;
                                }
                                if (--cursorIndex < 0) {
                                    cursorIndex = pauseMenuItems.length - 1;
                                    break keys;
                                }
                                break;
                            }
                            // Back from the pause menu resumes play, and setMode(1) restores
                            // savedLevelState.
                            setMode(1);
                            break keys;
                        }
                        // Entry 4 asks through menu 10 before leaving, 11 resumes, and 52 asks
                        // through menu 12 before restarting the level.
                        switch (pauseMenuItems[cursorIndex]) {
                            case 4:
                                pushMenu(10);
                                break;
                            case 11:
                                setMode(1);
                                com.ea.sdk.k.a_5(1);
                                break;
                            case 13:
                                pushMenu(3);
                                break;
                            case 17:
                                scrollIndex = 0;
                                cursorIndex = 0;
                                pushMenu(4);
                                break;
                            case 22:
                                scrollIndex = 0;
                                pushMenu(5);
                                break;
                            case 48:
                                pushMenu(7);
                                break keys;
                            case 52:
                                pushMenu(12);
                                break;
                            default:
                                break keys;
                        }
                        break;
                    case 3:
                        if (key != 32 && key != 16 && key != 4096) {
                            if (key != 64 && key != 524288) {
                                if (key != 1 && key != 512) {
                                    if (key != 2 && key != 32768) {
                                        break;
                                    }
                                    // Entry 16 is never selectable; the cursor steps over it in
                                    // both directions.
                                    do {
                                        cursorIndex = (cursorIndex + 1) % optionsMenuItems.length;
                                    } while (optionsMenuItems[cursorIndex] == 16);
                                    break keys;
                                }
                                do {
                                    if (--cursorIndex < 0) {
                                        cursorIndex = optionsMenuItems.length - 1;
                                    }
                                } while (optionsMenuItems[cursorIndex] == 16);
                                break keys;
                            }
                            popMenu();
                            break keys;
                        }
                        // Entry 1 opens the language menu (0). Entry 15 waits 500 ms, flips
                        // soundPlayer's a_5 setting, and restarts music or calls a_4. Entry 31
                        // flips hintsEnabled and saves the settings.
                        switch (optionsMenuItems[cursorIndex]) {
                            case 1:
                                pushMenu(0);
                                break keys;
                            case 15:
                                try {
                                    Thread.sleep(500L);
                                } catch (Exception e) {
                                }
                                soundPlayer.a(!soundPlayer.a_5());
                                if (soundPlayer.a_5()) {
                                    playMusic(24);
                                    break;
                                }
                                soundPlayer.a_4();
                                break;
                            case 16:
                                break;
                            case 31:
                                hintsEnabled = !hintsEnabled;
                                saveSettings();
                                break;
                            default:
                                break keys;
                        }
                        break;
                    case 4:
                        if (key != 32 && key != 16 && key != 4096) {
                            if (key != 64 && key != 524288) {
                                if (key != 1 && key != 512) {
                                    if (key != 2 && key != 32768) {
                                        break;
                                    }
                                    // The cursor stays within the revealed objectives, and
                                    // scrollIndex follows when it leaves the visible rows.
                                    if (cursorIndex < revealedObjectiveCount - 1) {
                                        cursorIndex++;
                                    }
                                    if (cursorIndex > scrollIndex + lastVisibleObjective) {
                                        scrollIndex++;
                                        break keys;
                                    }
                                    break;
                                }
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                }
                                if (cursorIndex < scrollIndex) {
                                    scrollIndex--;
                                    break keys;
                                }
                                break;
                            }
                            if (!popMenu()) {
                                setMode(1);
                                break keys;
                            }
                            break;
                        }
                        // Select makes the highlighted objective current, using the index
                        // drawObjectives recorded.
                        currentObjective = selectedObjective;
                        break keys;
                    case 5:
                        // Scrolling here tests masks through com.ea.sdk.k.b rather than the key
                        // argument; back returns to the previous menu, or to play when none is
                        // stacked.
                        if (key != 64 && key != 524288) {
                            if (com.ea.sdk.k.b(513) && scrollIndex > 0) {
                                scrollIndex--;
                            }
                            if (com.ea.sdk.k.b(32770) && scrollIndex + visibleAchievementCount < 7) {
                                scrollIndex++;
                                break keys;
                            }
                            break;
                        }
                        if (!popMenu()) {
                            setMode(1);
                            break keys;
                        }
                        break;
                    case 6: {
                        if (key != 32 && key != 16 && key != 4096) {
                            if (key != 64 && key != 524288) {
                                if (key != 1 && key != 512) {
                                    // The cursor moves only among levels up to maxLevelReached.
                                    // That value can equal the table length after the last level,
                                    // so a result equal to the length wraps to 0 going down and to
                                    // maxLevelReached - 1 going up.
                                    if (key != 2 && key != 32768
                                            || (cursorIndex = (cursorIndex + 1) % (maxLevelReached + 1)) != levelTable.length) {
                                        break;
                                    }
                                    cursorIndex = 0;
                                    break keys;
                                }
                                if (--cursorIndex < 0) {
                                    cursorIndex = maxLevelReached;
                                }
                                if (cursorIndex == levelTable.length) {
                                    cursorIndex = maxLevelReached - 1;
                                    break keys;
                                }
                                break;
                            }
                            popMenu();
                            break keys;
                        }
                        // Picking the level already in progress while no save exists starts it at
                        // once; anything else goes through menu 13, which discards the level save.
                        if ((chosenLevel = cursorIndex) == levelIndex && noSavedGame) {
                            for (int i = 0; i < 7; i++) {
                                achievementsAtLevelStart[i] = achievements[i];
                            }
                            menuDepth = 0;
                            setMode(5);
                            com.ea.sdk.k.a_5(1);
                            break keys;
                        }
                        pushMenu(13);
                        break keys;
                    }
                    case 7:
                    case 8:
                        if (key != 64 && key != 524288) {
                            break;
                        }
                        popMenu();
                        break keys;
                    // Menu 9 confirms a new game: the level and its save are dropped and level 0
                    // loads.
                    case 9:
                        if (key != 64 && key != 524288) {
                            if (key != 32 && key != 16 && key != 4096) {
                                break;
                            }
                            try {
                                cleanLevel();
                                deleteLevelSave();
                                Thread.sleep(500L);
                            } catch (Exception e) {
                            }
                            levelIndex = 0;
                            menuDepth = 0;
                            setMode(5);
                            com.ea.sdk.k.a_5(1);
                            break keys;
                        }
                        popMenu();
                        break keys;
                    // Menu 10 confirms leaving the level: the main menu is pushed and a loaded
                    // level is cleaned.
                    case 10:
                        if (key != 64 && key != 524288) {
                            if (key != 32 && key != 16 && key != 4096) {
                                break;
                            }
                            pushMenu(1);
                            if (levelLoaded) {
                                cleanLevel();
                                break keys;
                            }
                            break;
                        }
                        popMenu();
                        break keys;
                    // Menu 11 confirms by calling SDKMIDlet.c(); back pops.
                    case 11:
                        if (key != 64 && key != 524288) {
                            if (key != 32 && key != 16 && key != 4096) {
                                break;
                            }
                            SDKMIDlet.c();
                            break keys;
                        }
                        popMenu();
                        break keys;
                    // Menu 12 confirms restarting: the level save is deleted and the same
                    // levelIndex loads afresh.
                    case 12:
                        if (key != 64 && key != 524288) {
                            if (key != 32 && key != 16 && key != 4096) {
                                break;
                            }
                            deleteLevelSave();
                            menuDepth = 0;
                            setMode(5);
                            com.ea.sdk.k.a_5(1);
                            break keys;
                        }
                        popMenu();
                        break keys;
                    // Menu 13 confirms the picked level: the current level and its save are
                    // dropped, achievements snapshotted and chosenLevel loaded.
                    case 13:
                        if (key != 64 && key != 524288) {
                            if (key != 32 && key != 16 && key != 4096) {
                                break;
                            }
                            try {
                                cleanLevel();
                                deleteLevelSave();
                                Thread.sleep(500L);
                            } catch (Exception e) {
                            }
                            for (int i = 0; i < 7; i++) {
                                achievementsAtLevelStart[i] = achievements[i];
                            }
                            menuDepth = 0;
                            levelIndex = chosenLevel;
                            setMode(5);
                            com.ea.sdk.k.a_5(1);
                            break keys;
                        }
                        popMenu();
                        break keys;
                    // Back from the credits returns to the main menu and parks levelState at -1.
                    case 14:
                        if (key != 64 && key != 524288) {
                            break;
                        }
                        setMode(2);
                        pushMenu(1);
                        creditsText = null;
                        levelState = -1;
                        break;
                    default:
                        break;
                }
                return;
            }
            case 3:
                return;
            case 8:
                handleLanguageKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Reserves two bytes for a count at the current offset. For 3 entries, endCount later writes
     * 0x0003 there, with the entries at offsets 2 to 7.
     */
    private static void beginCount() {
        saveMarkCount = 0;
        saveMarkOffset = saveOffset;
        saveOffset += 2;
    }

    /**
     * Writes saveMarkCount into the reserved hole and puts the cursor back after the entries.
     */
    private static void endCount() {
        int offset = saveOffset;
        saveOffset = saveMarkOffset;
        writeShort(saveMarkCount);
        saveOffset = offset;
    }

    private static void writeBoolean(boolean value) {
        saveBuffer[saveOffset++] = (byte) (value ? 1 : 0);
    }

    private static void writeByte(int value) {
        saveBuffer[saveOffset++] = (byte) value;
    }

    /**
     * Big-endian, high byte first. readShort reads it back unsigned, so -1 returns as 65535 unless
     * the reader casts to short.
     */
    private static void writeShort(int value) {
        saveBuffer[saveOffset++] = (byte) (value >> 8);
        saveBuffer[saveOffset++] = (byte) value;
    }

    /**
     * Big-endian; readInt restores the sign, which currentObjective's -1 relies on.
     */
    private static void writeInt(int value) {
        saveBuffer[saveOffset++] = (byte) (value >>> 24);
        saveBuffer[saveOffset++] = (byte) (value >> 16);
        saveBuffer[saveOffset++] = (byte) (value >> 8);
        saveBuffer[saveOffset++] = (byte) value;
    }

    /**
     * Only a stored 1 reads as true.
     */
    private static boolean readBoolean() {
        if (saveBuffer[saveOffset++] == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 to 255.
     */
    private static int readByte() {
        return saveBuffer[saveOffset++] & 0xff;
    }

    /**
     * Unsigned big-endian 16 bits, the counterpart of writeShort.
     */
    private static int readShort() {
        int value = (saveBuffer[saveOffset] & 0xff) << 8 | saveBuffer[saveOffset + 1] & 0xff;
        saveOffset += 2;
        return value;
    }

    private static int readInt() {
        int value = (saveBuffer[saveOffset] & 0xff) << 24 | (saveBuffer[saveOffset + 1] & 0xff) << 16
                | (saveBuffer[saveOffset + 2] & 0xff) << 8 | saveBuffer[saveOffset + 3] & 0xff;
        saveOffset += 4;
        return value;
    }

    /**
     * Drops the level save kept under 1; errors are ignored.
     */
    private static void deleteLevelSave() {
        try {
            com.ea.sdk.j.b_2(1);
        } catch (Exception e) {
        }
    }

    /**
     * Writes levelIndex, maxLevelReached, hintsEnabled and language from offset 0, the order
     * initialize reads, and hands the whole buffer to com.ea.sdk.j.a under 0; errors are ignored.
     */
    private static void saveSettings() {
        try {
            saveOffset = 0;
            writeByte(levelIndex);
            writeByte(maxLevelReached);
            writeBoolean(hintsEnabled);
            writeByte(language);
            com.ea.sdk.j.a(0, saveBuffer);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the seven flags from offset 0 and hands the buffer over under 2; mode-0 step 4 reads
     * them back.
     */
    public static void saveAchievements() {
        saveOffset = 0;
        for (int i = 0; i < 7; i++) {
            writeBoolean(achievements[i]);
        }
        com.ea.sdk.j.a(2, saveBuffer);
    }

    /**
     * Snapshots achievements so the next level's end screens count only new ones. Before the last
     * level it moves on, drops the level save, raises maxLevelReached and saves the settings; at
     * the last level it opens the menus.
     */
    private static void advanceLevel() {
        for (int i = 0; i < 7; i++) {
            achievementsAtLevelStart[i] = achievements[i];
        }
        if (levelIndex < levelTable.length - 1) {
            levelIndex++;
            deleteLevelSave();
            maxLevelReached = Math.max(levelIndex, maxLevelReached);
            saveSettings();
            menuDepth = 0;
            com.ea.sdk.k.a_5(1);
            return;
        }
        setMode(2);
    }

    /**
     * True for a unit not in phase 1 whose position lies within 102400 units (400 pixels) of the
     * hero on both axes, a square rather than a circle.
     */
    private static boolean isUnitNear(int index) {
        if (((Entity) units[index]).phase != 1 && hero.posX - 102400 < units[index].posX && hero.posX + 102400 > units[index].posX
                && hero.posY - 102400 < units[index].posY && hero.posY + 102400 > units[index].posY) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the nearby list in units order; matches after the 36th wait for a later rebuild.
     */
    private static void refreshNearbyUnits() {
        nearbyCount = 0;
        for (int i = 0; i < unitCount && nearbyCount < 36; i++) {
            if (isUnitNear(i)) {
                nearbyUnits[nearbyCount++] = units[i];
            }
        }
    }

    /**
     * One frame of world logic. It picks the units to update, updates units, destructibles, items,
     * objects, transient entities and the hero in that order, copies the HUD values, points the
     * objective arrow, and moves the camera and back buffer.
     */
    private void updateLevel() {
        // A cutscene updates every unit by pointing nearbyUnits at units, and keeps the previous
        // array to restore later.
        if (cutsceneActive) {
            if (nearbyUnits != units) {
                savedNearbyUnits = nearbyUnits;
            }
            nearbyUnits = units;
            nearbyCount = unitCount;
        } else if (distance(hero.posX - lastRefreshX, hero.posY - lastRefreshY) > 20480 || nearbyUnits == units) {
            if (nearbyUnits == units) {
                nearbyUnits = savedNearbyUnits;
                savedNearbyUnits = null;
            }
            refreshNearbyUnits();
            lastRefreshX = hero.posX;
            lastRefreshY = hero.posY;
        }
        for (int i = 0; i < nearbyCount; i++) {
            nearbyUnits[i].update();
        }
        // Cleared before destructibles, items and objects update, so it holds only what this
        // frame's updates set.
        hero.touchedObject = null;
        for (int i = 0; i < destructibleCount; i++) {
            destructibles[i].update();
        }
        for (int i = 0; i < itemCount; i++) {
            items[i].update();
        }
        for (int i = 0; i < objectCount; i++) {
            objects[i].update();
        }
        // size is lowered when an entity drops out, so entities added during the loop wait for the
        // next frame.
        int size = dynamicObjects.size();
        for (int i = 0; i < size; i++) {
            Entity entity;
            (entity = (Entity) dynamicObjects.elementAt(i)).update();
            // the entity may have removed itself from the list
            if (i < dynamicObjects.size() && dynamicObjects.elementAt(i) != entity) {
                i--;
                size--;
            }
        }
        hero.update();
        // Copied after hero.update so the HUD reflects this frame's ammo and health.
        hudValues[1] = (short) hero.getWeaponType();
        hudValues[2] = hero.ammo[hero.weaponIndex];
        hudValues[3] = (short) hero.clipAmmo[hero.weaponIndex];
        hudValues[0] = (short) hero.health;
        // The arrow is measured in pixels from the hero to shorts[3] and shorts[4] of the current
        // objective; with no current objective it keeps its last value.
        if (currentObjective != -1) {
            int dx = objectives[currentObjective].shorts[3] - (hero.posX >> 8);
            int dy = objectives[currentObjective].shorts[4] - (hero.posY >> 8);
            int dist;
            int direction;
            if ((dist = distance(dx, dy)) > 0) {
                int ratio;
                // ratio is -dy * 256 / dist. Below 97 in size the target counts as level, at 237
                // or more as straight up or down, and in between as diagonal. For dx 100 and dy
                // -100, distance gives 135 and ratio 189, so the arrow is 8; for dx 0 and dy -100,
                // ratio is 266 and the arrow is 0.
                if ((ratio = (-dy << 8) / dist) < 97 && ratio > -97 && dx > 0) {
                    direction = 1;
                } else if (ratio < 97 && ratio > -97 && dx < 0) {
                    direction = 3;
                } else if (ratio <= -237) {
                    direction = 2;
                } else if (ratio < 237) {
                    if (ratio >= 97 && ratio < 237 && dx > 0) {
                        direction = 8;
                    } else if (ratio >= 97 && ratio < 237 && dx < 0) {
                        direction = 5;
                    } else if (ratio <= -97 && ratio > -237 && dx > 0) {
                        direction = 6;
                    } else if (ratio <= -97 && ratio > -237 && dx < 0) {
                        direction = 7;
                    } else {
                        direction = 0;
                    }
                } else {
                    direction = 0;
                }
            } else {
                direction = 0;
            }
            objectiveDirection = direction;
        }
        // Camera and back buffer move after everything else, so the view matches the final
        // positions of the frame.
        updateCameraTarget();
        scrollBackBuffer();
    }

    /**
     * Soft-key marks per level state: frame 12 at the left and frame 10 at the right as each state
     * needs; in play the right mark needs the HUD shown.
     */
    private static void drawSoftKeyIcons() {
        switch (levelState) {
            case 2:
                sprites[3].draw(12, 8, 152, 0);
                return;
            case 3:
            case 4:
                sprites[3].draw(10, 120, 152, 0);
                sprites[3].draw(12, 8, 152, 0);
                return;
            case 8:
            case 9:
            case 10:
                sprites[3].draw(12, 8, 152, 0);
                return;
            default:
                if (hudVisible) {
                    sprites[3].draw(10, 120, 152, 0);
                }
                return;
        }
    }

    /**
     * Draws the pending title and text. The title sits just above y 40 at the left, right or
     * center for anchors 1, 2 and 4. The text block starts at y 40, or for hints (anchor 3) at 60
     * in style 0 and 0 in style 1, with its background sized to the wrapped line count.
     */
    private static void drawDialog(com.ea.sdk.h g) {
        g.a(0);
        com.ea.sdk.j.a(-3);
        int lineHeight = com.ea.sdk.j.b();
        if (dialogTitleId != -1) {
            int titleWidth = com.ea.sdk.j.a(text = com.ea.sdk.j.a(dialogTitleId, text));
            switch (dialogAnchor) {
                case 1:
                    g.c(0, 40 - lineHeight, titleWidth, lineHeight + 3);
                    com.ea.sdk.j.a(text, 0, 40 - lineHeight - 3, 20);
                    break;
                case 2:
                    g.c(screenWidth - titleWidth, 40 - lineHeight, titleWidth, lineHeight + 3);
                    com.ea.sdk.j.a(text, screenWidth, 40 - lineHeight - 3, 24);
                    break;
                case 4:
                    g.c(screenWidth - titleWidth >> 1, 40 - lineHeight, titleWidth + 1, lineHeight + 3);
                    com.ea.sdk.j.a(text, screenWidth >> 1, 40 - lineHeight - 3, 17);
                    break;
                default:
                    break;
            }
        }
        if (dialogTextId != -1) {
            int top;
            if (dialogAnchor == 3) {
                if (dialogStyle == 0) {
                    top = 60;
                } else {
                    top = 0;
                }
            } else {
                top = 40;
            }
            lineBreaks = com.ea.sdk.j.a(text = com.ea.sdk.j.a(dialogTextId, text), lineBreaks, screenWidth, (short) 124);
            g.a(0);
            g.c(0, top, screenWidth, lineHeight * lineBreaks[0] + 3);
            com.ea.sdk.j.a(text, lineBreaks, 1, lineBreaks[0], 0, top, 20);
            g.a(16777215);
            g.a(0, top, screenWidth, top);
        }
        com.ea.sdk.j.a(0);
    }

    /**
     * Collects the hero, nearby units, blasts and projectiles, destructibles, and type 11 and 15
     * objects whose position falls in a margin around the view. It sorts them with packSortKey
     * values, so objects go before characters and lower y before higher, then draws them.
     */
    private static void drawEntities(com.ea.sdk.h g) {
        Sprite.setGraphics(g);
        // The view rectangle in world pixels is widened 38 left, 26 right, 40 up and 56 down
        // before positions are tested.
        setRect(cullRect, cameraPixelX, cameraPixelY, 128, 160);
        cullRect[1] -= 40;
        cullRect[3] += 56;
        cullRect[0] -= 38;
        cullRect[2] += 26;
        renderCount = 0;
        // The hero is left out during cutscenes and is keyed as layer 2 by its y.
        if (!cutsceneActive && rectContains(cullRect, hero.posX >> 8, hero.posY >> 8)) {
            addRenderEntry(1, packSortKey(2, 0, hero.posY >> 8));
        }
        for (int i = 0; i < nearbyCount; i++) {
            Enemy unit;
            int x = (unit = nearbyUnits[i]).posX >> 8;
            int y = unit.posY >> 8;
            if (rectContains(cullRect, x, y)) {
                addRenderEntry(2 | i << 16, packSortKey(2, 0, y));
            }
        }
        // Only types 103 and 104 are drawn from dynamicObjects; the entry keeps the list position.
        for (int i = 0; i < dynamicObjects.size(); i++) {
            Entity entity;
            if (((Entity) (entity = (Entity) dynamicObjects.elementAt(i))).entityType == 103 || entity.entityType == 104) {
                int x = ((MapObject) entity).posX >> 8;
                int y = ((MapObject) entity).posY >> 8;
                if (rectContains(cullRect, x, y)) {
                    addRenderEntry(8 | i << 16, packSortKey(1, 0, y));
                }
            }
        }
        for (int i = 0; i < destructibleCount; i++) {
            int x = destructibles[i].posX >> 8;
            int y = destructibles[i].posY >> 8;
            if (rectContains(cullRect, x, y)) {
                addRenderEntry(0x10 | i << 16, packSortKey(1, 0, y));
            }
        }
        for (int i = 0; i < objectCount; i++) {
            Entity entity = objects[i];
            if (entity.entityType == 11 || entity.entityType == 15) {
                int x = ((MapObject) entity).posX >> 8;
                int y = ((MapObject) entity).posY >> 8;
                if (rectContains(cullRect, x, y)) {
                    addRenderEntry(4 | i << 16, packSortKey(1, 0, y));
                }
            }
        }
        // The sort runs before any drawing, so draw order depends only on the keys, not on the
        // order entries were added.
        sort(renderSortKeys, renderEntries, 0, renderCount - 1, false);
        for (int i = 0; i < renderCount; i++) {
            int kind = renderEntries[i] & 0xffff;
            int index = renderEntries[i] >> 16 & 0xffff;
            switch (kind) {
                case 1:
                    hero.draw(g);
                    break;
                case 2:
                    nearbyUnits[index].draw(g);
                    break;
                case 4:
                    objects[index].draw(g);
                    break;
                case 8:
                    ((Entity) dynamicObjects.elementAt(index)).draw(g);
                    break;
                case 16:
                    destructibles[index].draw(g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches levelState with the side effects each state needs; com.ea.sdk.k.a_5(0) is called on
     * every change.
     */
    public static void setLevelState(int newState) {
        switch (levelState) {
            case 3:
                // Leaving a dialog clears its ids unless the new state is 7 or 6, which keep them.
                if (newState != 7 && newState != 6) {
                    dialogTextId = -1;
                    dialogTitleId = -1;
                }
                break;
            default:
                break;
        }
        switch (newState) {
            case 3:
                skipRequested = false;
                break;
            // 5 opens the bars from 0 and 6 closes them from 60; transitioning stays true until an
            // opening run ends.
            case 5:
                transitioning = true;
                transitionOpening = true;
                transitionTarget = mode;
                transitionDone = false;
                transitionProgress = 0;
                break;
            case 6:
                transitioning = true;
                transitionOpening = false;
                transitionTarget = mode;
                transitionDone = false;
                transitionProgress = 60;
                break;
            // 7 opens the pause menu. newState is 7 here, so the menu picked is 2, with the cursor
            // on its first entry.
            case 7:
                screenBlanked = false;
                setMode(2);
                setMenu(newState == 2 ? 1 : 2);
                cursorIndex = 0;
                break;
            // 8 starts the level-end wait and counts achievements earned since level start; that
            // count also becomes visibleAchievementCount.
            case 8:
                text = com.ea.sdk.j.a(36, (com.ea.sdk.g) null);
                levelEndMillis = com.ea.sdk.k.a();
                newAchievementCount = 0;
                for (int i = 0; i < 7; i++) {
                    if (achievements[i] && !achievementsAtLevelStart[i]) {
                        visibleAchievementCount = ++newAchievementCount;
                    }
                }
                break;
            default:
                break;
        }
        levelState = newState;
        com.ea.sdk.k.a_5(0);
    }

    /**
     * Changes the top-level mode, running actions for the mode being left and then for the one
     * being entered; com.ea.sdk.k.a_5(0) is called first.
     */
    private static void setMode(int newMode) {
        com.ea.sdk.k.a_5(0);
        switch (mode) {
            case 0:
            case 5:
                loadProgress = 0;
                loadStep = 0;
                page = 0;
                com.ea.sdk.a.a();
                System.gc();
                // Leaving a loading mode resets the counters for next time; going straight into
                // play skips one paint.
                if (newMode == 1) {
                    skipNextPaint = true;
                }
                break;
            case 2:
                // Leaving the menus for anything but mode 3 calls soundPlayer.e(24), the id
                // playMusic uses; coming back from mode 3 skips playMusic.
                if (newMode != 3) {
                    soundPlayer.e(24);
                }
                break;
            case 7:
                System.gc();
                break;
            default:
                break;
        }
        switch (newMode) {
            case 0:
                splashImage = com.ea.sdk.a.a_4(7);
                loadStep = 0;
                spriteLoadIndex = -1;
                break;
            // Returning from the pause menu restores the level state saved when pause was
            // requested.
            case 1:
                viewReset = true;
                if (mode == 2 && menuState == 2) {
                    levelState = savedLevelState;
                }
                break;
            // Entering the menus drops the splash image and shows the main menu behind opening
            // bars.
            case 2:
                if (splashImage != null) {
                    splashImage = null;
                    System.gc();
                }
                if (mode != 3) {
                    playMusic(24);
                }
                cursorIndex = 0;
                setMenu(1);
                transitioning = true;
                transitionOpening = true;
                transitionProgress = 0;
                transitionDone = false;
                break;
            // Mode 3 switches to text bank 6 and tells moreGamesScreen "mnu".
            case 3:
                com.ea.sdk.j.a_4(6);
                moreGamesScreen.a("mnu");
                break;
            case 5:
                com.ea.sdk.a.a();
                System.gc();
                break;
            case 7:
                splashImage = com.ea.sdk.a.a_4(6);
                break;
            default:
                break;
        }
        // mode is assigned last so the switches above could compare the mode being left.
        mode = newMode;
    }

    /**
     * Chooses where the camera should go this frame and eases it there. Cutscenes aim at hero.aimX
     * and aimY, play follows the hero with a lead, and state 1 follows cameraFollow.
     */
    private static void updateCameraTarget() {
        if (cutsceneActive) {
            moveCameraTo(hero.aimX, hero.aimY);
            updateCamera();
            return;
        }
        // Outside states 0 and 1 only updateCamera runs, so an earlier target such as a hint's is
        // kept.
        if (levelState == 0) {
            if (hero.getWeaponType() != 2) {
                // With aiMode 2 the camera aims at the midpoint between the hero and its target.
                if (hero.aiMode == 2) {
                    Enemy target;
                    int dx = (target = hero.target).posX - hero.posX;
                    int dy = target.posY - hero.posY;
                    moveCameraTo(hero.posX + (dx >> 1), hero.posY + (dy >> 1));
                } else if (lastHeroFacing != hero.facing) {
                    lastHeroFacing = hero.facing;
                    cameraStep = 0;
                } else {
                    // The target walks from the current screen center toward the point ahead of
                    // the hero, cameraStep pixels along the line, and cameraStep grows by one per
                    // frame; once it reaches the remaining distance the target is the point ahead.
                    // centerX and centerY add half the screen, 64 and 80 pixels, in 1/256 units.
                    int aheadX = hero.posX + dirVectors[hero.facing][0];
                    int aheadY = hero.posY + dirVectors[hero.facing][1];
                    int centerX = cameraFineX + 16384;
                    int centerY = cameraFineY + 20480;
                    int dist;
                    if ((dist = distance(aheadX - centerX >> 8, aheadY - centerY >> 8)) == 0) {
                        dist = 1;
                    }
                    // When the hero stays in phase 1 across frames and the lead has not started,
                    // it starts at six times the hero's speed.
                    if (cameraStep == 0 && lastHeroPhase == 1 && ((Entity) hero).phase == 1) {
                        cameraStep = hero.speed * 6;
                    }
                    int stepX = cameraStep * (aheadX - centerX) / dist;
                    int stepY = cameraStep * (aheadY - centerY) / dist;
                    if (cameraStep < dist) {
                        moveCameraTo(centerX + stepX, centerY + stepY);
                    } else {
                        moveCameraTo(aheadX, aheadY);
                    }
                    cameraStep++;
                }
                lastHeroPhase = ((Entity) hero).phase;
            } else {
                moveCameraTo(hero.aimX, hero.aimY);
            }
        } else if (levelState == 1 && cameraFollow != null) {
            // A type-4 entity is read as an Enemy, anything else as the Soldier, for its position.
            moveCameraTo(((Entity) cameraFollow).entityType == 4 ? ((Enemy) cameraFollow).posX : ((Soldier) cameraFollow).posX,
                    ((Entity) cameraFollow).entityType == 4 ? ((Enemy) cameraFollow).posY : ((Soldier) cameraFollow).posY);
        }
        updateCamera();
    }

    private static void clearScreen(com.ea.sdk.h g, int unused) {
        g.d(0, 0, screenWidth, screenHeight);
        g.a(0);
        g.c(0, 0, screenWidth, screenHeight);
    }

    /**
     * Adds a blast entity at x, y (1/256 pixels), then tests what lies within radius pixels,
     * comparing distances after >> 8. The hero gets onEvent(damage >> 1), units not in phase 1 get
     * takeDamage with the blast point, and destructibles with bit 0 of bytes[4] and not in phase 3
     * get event 1. With radius 30, a unit 20 pixels away is hit.
     */
    public static void explode(int x, int y, int unused1, int unused2, int radius, int damage) {
        playSound(25);
        MapObject blast;
        (blast = new MapObject(104)).posX = x;
        blast.posY = y;
        blast.anim.frameDelay = 5;
        blast.anim.flags |= 0x800;
        blast.anim.play(0);
        dynamicObjects.addElement(blast);
        if (distance(hero.posX - x, hero.posY - y) >> 8 < radius) {
            hero.onEvent(damage >> 1);
        }
        for (int i = 0; i < nearbyCount; i++) {
            Enemy unit;
            if (((Entity) (unit = nearbyUnits[i])).phase != 1 && distance(unit.posX - x, unit.posY - y) >> 8 < radius) {
                unit.takeDamage(damage, x, y);
            }
        }
        for (int i = 0; i < destructibleCount; i++) {
            if (((Entity) destructibles[i]).phase != 3 && (((Entity) destructibles[i]).bytes[4] & 1) != 0
                    && distance(destructibles[i].posX - x, destructibles[i].posY - y) >> 8 < radius) {
                destructibles[i].onEvent(1);
            }
        }
    }

    /**
     * x and y are pixels; outside the grid cellAt gives 2, so such points are neither solid nor
     * cover here.
     */
    public static boolean isSolidAt(int x, int y) {
        if (cellAt(x, y) == 3) {
            return true;
        }
        return false;
    }

    public static boolean isCoverAt(int x, int y) {
        if (cellAt(x, y) == 1) {
            return true;
        }
        return false;
    }

    /**
     * Walks cells from (x0, y0) to (x1, y1) stepping along the longer axis with an integer error
     * term. It returns the first cell whose value equals cellType, packed as y << 16 | x, or -1;
     * both end cells are tested. Coordinates are cell indexes and must lie inside the grid.
     */
    private static int traceLine(int x0, int y0, int x1, int y1, int cellType) {
        int x = x0;
        int y = y0;
        int dx = x1 - x0;
        int dy = y1 - y0;
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        int stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0;
        int cell = y * collisionCols + x;
        int rowStep = stepY * collisionCols;
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        // error decides when the shorter axis steps; the flat cell index moves with it by rowStep
        // or by one column.
        if (absDx > absDy) {
            int error = absDy - absDx;
            for (; cellValue(cell) != cellType; cell += stepX) {
                if (x == x1) {
                    return -1;
                }
                if (error >= 0) {
                    error -= absDx;
                    y += stepY;
                    cell += rowStep;
                }
                x += stepX;
                error += absDy;
            }
            return y << 16 | x;
        }
        int error = absDx - absDy;
        for (; cellValue(cell) != cellType; cell += rowStep) {
            if (y == y1) {
                return -1;
            }
            if (error >= 0) {
                error -= absDy;
                x += stepX;
                cell += stepX;
            }
            y += stepY;
            error += absDx;
        }
        return y << 16 | x;
    }

    /**
     * Looks for a cover cell (value 1) around the point a quarter of the way from (x0, y0) toward
     * (x1, y1), then returns the first solid cell beyond it as seen from (x1, y1), packed y << 16
     * | x, or -1. Inputs are 1/256 pixels, so (3 * x0 + x1) >> 10 is that quarter point in pixels.
     */
    public static int findCoverSpot(int x0, int y0, int x1, int y1) {
        int cellX = (x0 * 3 + x1 >> 10) / cellWidth;
        int cellY = (y0 * 3 + y1 >> 10) / cellHeight;
        int sign = -1;
        // spiral outwards looking for a cover cell
        for (int ring = 1; ring < 10; ring++) {
            for (int k = 1; k < ring; k++) {
                int index;
                // Cells off the top or left edge are skipped.
                if ((index = (cellY + sign * k) * collisionCols + cellX) < collisionCells && index >= 0 && cellX >= 0
                        && cellValue(index) == 1) {
                    return findSolidBehind((x1 >> 8) / cellWidth, (y1 >> 8) / cellHeight, cellX, cellY + sign * k);
                }
                int index2;
                if ((index2 = (cellY + sign * (ring - 1)) * collisionCols + (cellX + sign * k)) < collisionCells
                        && index2 >= 0 && cellX + sign * k >= 0
                        && cellValue(index2) == 1) {
                    return findSolidBehind((x1 >> 8) / cellWidth, (y1 >> 8) / cellHeight, cellX + sign * k, cellY + sign * (ring - 1));
                }
            }
            // After each ring the corner moves diagonally and sign flips, so rings alternate
            // direction as they grow, up to ring 9.
            cellX += sign * (ring - 1);
            cellY += sign * (ring - 1);
            sign = -sign;
        }
        return -1;
    }

    /**
     * Steps from the cover cell in the direction from (fromX, fromY) to it, up to 7 cells, and
     * returns the first solid cell. Coming from (2, 5) to cover at (5, 5), it tests (6, 5) through
     * (12, 5).
     */
    private static int findSolidBehind(int fromX, int fromY, int toX, int toY) {
        int stepX = toX > fromX ? 1 : toX < fromX ? -1 : 0;
        int stepY = toY > fromY ? 1 : toY < fromY ? -1 : 0;
        for (int step = 1; step < 8; step++) {
            if (cellValue((toY + stepY * step) * collisionCols + (toX + stepX * step)) == 3) {
                return toY + stepY * step << 16 | toX + stepX * step;
            }
        }
        return -1;
    }

    /**
     * Takes pixel coordinates, converts them to cells and reports whether any cell of cellType
     * lies on the line.
     */
    public static boolean lineHits(int x0, int y0, int x1, int y1, int cellType) {
        if (traceLine(x0 / cellWidth, y0 / cellHeight, x1 / cellWidth, y1 / cellHeight, cellType) == -1) {
            return false;
        }
        return true;
    }

    /**
     * True when no cell of value 0 lies on the line between the two pixel points; isLineBlocked is
     * its negation.
     */
    public static boolean isLineClear(int x0, int y0, int x1, int y1) {
        if (traceLine(x0 / cellWidth, y0 / cellHeight, x1 / cellWidth, y1 / cellHeight, 0) == -1) {
            return true;
        }
        return false;
    }

    public static boolean isLineBlocked(int x0, int y0, int x1, int y1) {
        if (traceLine(x0 / cellWidth, y0 / cellHeight, x1 / cellWidth, y1 / cellHeight, 0) == -1) {
            return false;
        }
        return true;
    }

    /**
     * True when a cover cell lies on the line and, on at least one axis, within 2 cells of the
     * start. Starting at (10, 10), a hit at (13, 11) counts, since its row is 1 away.
     */
    public static boolean coverNearLine(int x0, int y0, int x1, int y1) {
        int cellX = x0 / cellWidth;
        int cellY = y0 / cellHeight;
        int hit;
        if ((hit = traceLine(cellX, cellY, x1 / cellWidth, y1 / cellHeight, 1)) == -1) {
            return false;
        }
        if (Math.abs((hit >> 16 & 0xffff) - cellY) > 2 && Math.abs((hit & 0xffff) - cellX) > 2) {
            return false;
        }
        return true;
    }

    /**
     * Scans the 5 by 5 cells centered on the pixel point for value 1, skipping flat indexes
     * outside 1 to collisionCells - 1.
     */
    public static boolean isNearCover(int x, int y) {
        int startX = x / cellWidth - 2;
        int startY = y / cellHeight - 2;
        int index = startY * collisionCols + startX;
        int row = 0;
        while (row <= 4) {
            for (int col = 0; col <= 4; col++) {
                if (index + col > 0 && index + col < collisionCells && cellValue(index + col) == 1) {
                    return true;
                }
            }
            row++;
            index += collisionCols;
        }
        return false;
    }

    /**
     * Same trace as isLineBlocked, but returns the packed first cell of value 0, or -1.
     */
    public static int traceBlocking(int x0, int y0, int x1, int y1, int unused) {
        return traceLine(x0 / cellWidth, y0 / cellHeight, x1 / cellWidth, y1 / cellHeight, 0);
    }

    /**
     * Four-way direction of (dx, dy): ratio -dy * 256 / distance at or beyond 181 picks 2 or 0
     * (larger or smaller y), else the sign of dx picks 1 or 3; a zero vector gives 0.
     */
    static int directionTo(int dx, int dy) {
        int dist;
        if ((dist = distance(dx, dy)) > 0) {
            int ratio;
            if ((ratio = (-dy << 8) / dist) <= -181) {
                return 2;
            }
            if (ratio >= 181) {
                return 0;
            }
            if (dx > 0) {
                return 1;
            }
            return 3;
        }
        return 0;
    }

    /**
     * Calls alert with the target point on nearby units in phases 0, 7 or 9 that are within range
     * pixels of (x, y).
     */
    public static void alertUnits(int x, int y, int targetX, int targetY, int range) {
        for (int i = 0; i < nearbyCount; i++) {
            Enemy unit;
            int unitX = (unit = nearbyUnits[i]).posX >> 8;
            int unitY = unit.posY >> 8;
            if ((((Entity) unit).phase == 0 || ((Entity) unit).phase == 7 || ((Entity) unit).phase == 9 || ((Entity) unit).phase == 5)
                    && distance(x - unitX, y - unitY) < range) {
                if (((Entity) unit).phase == 0 || ((Entity) unit).phase == 7 || ((Entity) unit).phase == 9) {
                    unit.alert(targetX, targetY);
                }
            }
        }
    }

    /**
     * Creates a type-103 projectile and adds it to dynamicObjects. motion holds the start, the
     * offset to the target measured from the raised start y0 - height, and the height. bytes[2] is
     * the flight frame count, distance / speed with a minimum of 1. motion[6] is 2 * 937 spread
     * over those frames: 5000 units at speed 1000 gives 5 frames and 374.
     */
    public static MapObject throwProjectile(int x0, int y0, int x1, int y1, int height, int speed) {
        MapObject shot;
        ((Entity) (shot = new MapObject(103))).bytes[0] = 3;
        ((Entity) shot).bytes[1] = 0;
        ((Entity) shot).bytes[3] = 1;
        shot.motion[0] = x0;
        shot.motion[1] = y0;
        shot.motion[4] = height;
        shot.motion[2] = x1 - x0;
        shot.motion[3] = y1 - (y0 - height);
        int dist = distance(shot.motion[2], shot.motion[3]);
        ((Entity) shot).bytes[2] = (byte) (dist / speed);
        if (((Entity) shot).bytes[2] == 0) {
            ((Entity) shot).bytes[2] = 1;
        }
        shot.motion[5] = 937;
        shot.motion[6] = (shot.motion[5] << 1) / ((Entity) shot).bytes[2];
        ((Entity) shot).bytes[4] = 1;
        dynamicObjects.addElement(shot);
        return shot;
    }

    /**
     * Returns the first of the first weaponCount slots whose bytes[0] is 2, or null.
     */
    public static Entity findSpecialWeapon(int unused) {
        for (int i = 0; i < weaponCount; i++) {
            if (((Entity) weapons[i]).bytes[0] == 2) {
                return weapons[i];
            }
        }
        return null;
    }

    /**
     * Sets the status of the first objective whose param equals id; an unknown id changes nothing.
     */
    public static void setObjectiveStatus(int id, int status) {
        for (int i = 0; i < objectiveCount; i++) {
            if (((Entity) objectives[i]).param == id) {
                objectives[i].setStatus(status);
                return;
            }
        }
    }

    /**
     * Makes the first objective with this param current; an unknown id leaves currentObjective as
     * it was.
     */
    public static void setCurrentObjective(int id) {
        for (int i = 0; i < objectiveCount; i++) {
            if (((Entity) objectives[i]).param == id) {
                currentObjective = i;
                return;
            }
        }
    }

    /**
     * Completes active objectives (phase 1) of the given kind whose targets are all done. Kind 1
     * waits for every listed unit to reach phase 1, kind 3 for every listed destructible to reach
     * phase 3, and kind 4 for every listed objective to reach phase 2. One unmet target returns
     * from the whole method, so later objectives wait for the next call.
     */
    public static void checkObjectives(int kind) {
        for (int i = 0; i < objectiveCount; i++) {
            if (((Entity) objectives[i]).phase == 1 && ((Entity) objectives[i]).entityType == kind) {
                switch (kind) {
                    case 1:
                        for (int j = 0; j < unitCount; j++) {
                            for (int k = 0; k < objectives[i].shorts[5]; k++) {
                                if (objectiveTargets[i][k] == ((Entity) units[j]).param && ((Entity) units[j]).phase != 1) {
                                    return;
                                }
                            }
                        }
                        objectives[i].setStatus(2);
                        break;
                    case 3:
                        for (int j = 0; j < destructibleCount; j++) {
                            for (int k = 0; k < objectives[i].shorts[5]; k++) {
                                if (objectiveTargets[i][k] == ((Entity) destructibles[j]).param && ((Entity) destructibles[j]).phase != 3) {
                                    return;
                                }
                            }
                        }
                        objectives[i].setStatus(2);
                        break;
                    case 4:
                        for (int j = 0; j < objectives[i].shorts[5]; j++) {
                            if (((Entity) objectives[objectiveTargets[i][j]]).phase != 2) {
                                return;
                            }
                        }
                        objectives[i].setStatus(2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Carries out one script command: arguments are read from reader in a fixed order and values
     * pushed back. Commands ending in break also get the four zero pushes at the bottom, while
     * those ending in return do not, so changing how a command exits changes what it pushes.
     * Unknown commands push nothing.
     */
    public final void executeCommand(int command, Script reader) {
        switch (command) {
            case 0:
                // Java evaluates the operands left to right, so the first two arguments are x
                // values and the next two y values, and the result is their approximate distance.
                reader.push(distance(reader.readArg() - reader.readArg(), reader.readArg() - reader.readArg()));
                break;
            case 1: {
                // Shows a dialog unless a skip was requested since the last command 11.
                int titleId = reader.readArg();
                int textId = reader.readArg();
                int anchor = reader.readFlag();
                if (!skipRequested) {
                    showDialog(titleId, textId, anchor);
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 2:
                // Commands 2, 3 and 4 set objective status 1, 2 and 3 by param id.
                setObjectiveStatus(reader.readArg(), 1);
                reader.push(0);
                reader.push(0);
                return;
            case 3:
                setObjectiveStatus(reader.readArg(), 2);
                reader.push(0);
                reader.push(0);
                return;
            case 4:
                setObjectiveStatus(reader.readArg(), 3);
                reader.push(0);
                reader.push(0);
                return;
            case 5: {
                int id = reader.readArg();
                // Puts the first type-6 item with this param into phase 1; command 14 puts one
                // back into phase 0.
                for (int i = 0; i < itemCount; i++) {
                    if (((Entity) items[i]).param == id && ((Entity) items[i]).entityType == 6) {
                        ((Entity) items[i]).phase = 1;
                        break;
                    }
                }
                reader.push(0);
                reader.push(0);
                return;
            }
            case 6: {
                // Sends the first nearby unit with this param, not in phase 1, to the given point;
                // units outside the nearby list are not found.
                int id = reader.readArg();
                int targetX = reader.readArg();
                int targetY = reader.readArg();
                for (int i = 0; i < nearbyCount; i++) {
                    if (((Entity) nearbyUnits[i]).param == id && ((Entity) nearbyUnits[i]).phase != 1) {
                        nearbyUnits[i].moveTo(targetX, targetY);
                        break;
                    }
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 7: {
                // Pushes the phase of the first unit with this param, or -1 when none exists.
                int id = reader.readArg();
                boolean found = false;
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).param == id) {
                        reader.push(((Entity) units[i]).phase);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    reader.push(-1);
                    return;
                }
                return;
            }
            case 8: {
                // Gives the first unit with this param, not in phase 1, the event named by the
                // second argument.
                int id = reader.readArg();
                int state = reader.readArg();
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).param == id && ((Entity) units[i]).phase != 1) {
                        units[i].onEvent(state);
                        break;
                    }
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 9:
                // Two arguments are consumed, then 0 and the hero's pixel position are pushed.
                reader.readArg();
                reader.readArg();
                reader.push(0);
                reader.push(hero.posX >> 8);
                reader.push(hero.posY >> 8);
                return;
            case 10: {
                // Pushes 0, the pixel position of the first unit with the param given in the third
                // argument (or -1, -1), and 0.
                reader.readArg();
                reader.readArg();
                int id = reader.readArg();
                int foundX = -1;
                int foundY = -1;
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).param == id) {
                        foundX = units[i].posX >> 8;
                        foundY = units[i].posY >> 8;
                        break;
                    }
                }
                reader.push(0);
                reader.push(foundX);
                reader.push(foundY);
                reader.push(0);
                return;
            }
            case 11:
                // Shows or hides the HUD and clears any pending dialog skip.
                if (reader.readFlag() == 0) {
                    hudVisible = false;
                    skipRequested = false;
                } else {
                    hudVisible = true;
                    skipRequested = false;
                }
                reader.push(0);
                reader.push(0);
                return;
            case 12: {
                // On a 128 by 160 screen the target is (x - 36, y + 45) in pixels, and
                // moveCameraTo takes off half the screen, so the camera's corner goes to (x - 100,
                // y - 35) and the point shows at (100, 35), inside the box paint outlines at 64 to
                // 112 by 10 to 70.
                int textId = reader.readArg();
                int x = reader.readArg();
                int y = reader.readArg();
                if (hintsEnabled) {
                    int targetX = x - ((screenWidth >> 2) + (screenWidth >> 5)) << 8;
                    int targetY = y + (screenHeight >> 2) + (screenHeight >> 5) << 8;
                    // The current view center is kept so closing the hint can bring the camera
                    // back.
                    returnCameraX = cameraFineX + (screenWidth << 7);
                    returnCameraY = cameraFineY + (screenHeight << 7);
                    moveCameraTo(targetX, targetY);
                    dialogStyle = 0;
                    showDialog(-1, textId, 3);
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 13: {
                // Moves the first unit with this param, not in phase 1, to the pixel point with
                // the given direction, and lists it as nearby if now in range and not yet listed.
                int id = reader.readArg();
                int x = reader.readArg();
                int y = reader.readArg();
                int direction = reader.readFlag();
                int i = 0;
                while (i < unitCount) {
                    if (((Entity) units[i]).param != id || ((Entity) units[i]).phase == 1) {
                        i++;
                        continue;
                    }
                    units[i].posX = x << 8;
                    units[i].posY = y << 8;
                    Enemy unit = units[i];
                    units[i].targetDirection = direction;
                    unit.direction = direction;
                    if (isUnitNear(i)) {
                        boolean listed = false;
                        for (int j = 0; j < nearbyCount; j++) {
                            if (nearbyUnits[j] == units[i]) {
                                listed = true;
                                break;
                            }
                        }
                        if (!listed) {
                            nearbyUnits[nearbyCount++] = units[i];
                        }
                    }
                    break;
                }
                reader.push(0);
                break;
            }
            case 14: {
                // Puts the first type-6 item with this param back into phase 0.
                int id = reader.readArg();
                for (int i = 0; i < itemCount; i++) {
                    if (((Entity) items[i]).param == id && ((Entity) items[i]).entityType == 6) {
                        ((Entity) items[i]).phase = 0;
                        break;
                    }
                }
                reader.push(0);
                reader.push(0);
                return;
            }
            case 16: {
                // Triggers event 1 on the first destructible with this param in phase 0 or 2.
                int id = reader.readArg();
                for (int i = 0; i < destructibleCount; i++) {
                    if (((Entity) destructibles[i]).param == id
                            && (((Entity) destructibles[i]).phase == 0 || ((Entity) destructibles[i]).phase == 2)) {
                        destructibles[i].onEvent(1);
                        break;
                    }
                }
                reader.push(0);
                reader.push(0);
                return;
            }
            case 17: {
                // Sets the flag bits on every unit with this param, not only the first; command 18
                // clears them the same way.
                int id = reader.readArg();
                byte flag = (byte) reader.readFlag();
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).param == id) {
                        units[i].flags |= flag;
                    }
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 18: {
                int id = reader.readArg();
                byte flag = (byte) reader.readFlag();
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).param == id) {
                        units[i].flags &= ~flag;
                    }
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 19:
                // Switches levelState to the value given.
                setLevelState(reader.readFlag());
                reader.push(0);
                reader.push(0);
                return;
            case 20:
                // Aims the camera at a pixel point and stops following any entity.
                moveCameraTo(reader.readArg() << 8, reader.readArg() << 8);
                cameraFollow = null;
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            case 21: {
                // Follow target 1 is the hero, 0 the first unit with the id, and more than 1
                // nothing.
                int target = reader.readFlag();
                int id = reader.readArg();
                if (target > 1) {
                    cameraFollow = null;
                    reader.push(0);
                    reader.push(0);
                    reader.push(0);
                    return;
                }
                if (target == 1) {
                    cameraFollow = hero;
                    reader.push(0);
                    reader.push(0);
                    reader.push(0);
                    return;
                }
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).param == id) {
                        cameraFollow = units[i];
                        reader.push(0);
                        reader.push(0);
                        reader.push(0);
                        return;
                    }
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 22:
                // Both coordinates are read either way so the arguments stay in step; only turning
                // the cutscene on uses them as the aim point.
                if (reader.readFlag() == 0) {
                    cutsceneActive = false;
                    reader.readArg();
                    reader.readArg();
                } else {
                    cutsceneActive = true;
                    hero.aimX = reader.readArg() << 8;
                    hero.aimY = reader.readArg() << 8;
                }
                reader.push(0);
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            case 23:
                if (reader.readFlag() == 0) {
                    inputLocked = false;
                } else {
                    inputLocked = true;
                }
                reader.push(0);
                reader.push(0);
                return;
            case 24: {
                // Starts the countdown from the given seconds with the script to call when it runs
                // out.
                int seconds = reader.readArg();
                int scriptId = reader.readArg();
                timerActive = true;
                lastTickMillis = System.currentTimeMillis();
                timerSeconds = (short) seconds;
                timerScript = (short) scriptId;
                reader.push(0);
                reader.push(0);
                reader.push(0);
                return;
            }
            case 25: {
                // Places the hero at a pixel point with a new facing.
                int x = reader.readArg();
                int y = reader.readArg();
                int facing = reader.readFlag();
                hero.posX = x << 8;
                hero.posY = y << 8;
                hero.facing = facing;
                break;
            }
            case 26:
                // Stores the view rectangle; finishLevelStage resets it at level start.
                viewLeft = (short) reader.readArg();
                viewTop = (short) reader.readArg();
                viewRight = (short) reader.readArg();
                viewBottom = (short) reader.readArg();
                reader.push(0);
                break;
            case 27: {
                // Writes a level save in the order stageSetup step 70 reads it. That is counted
                // lists of unit and item indexes in phase 1 and type-11 ranks in phase 3; hero
                // pixel position, health, weapon and three ammo and clip pairs; currentObjective,
                // objective phases and script variables; three flags and, when running, the timer
                // values; then each destructible's phase, with two more values in phase 2.
                deleteLevelSave();
                saveOffset = 0;
                beginCount();
                for (int i = 0; i < unitCount; i++) {
                    if (((Entity) units[i]).phase == 1) {
                        writeShort(i);
                        saveMarkCount++;
                    }
                }
                endCount();
                beginCount();
                for (int i = 0; i < itemCount; i++) {
                    if (((Entity) items[i]).phase == 1) {
                        writeShort(i);
                        saveMarkCount++;
                    }
                }
                endCount();
                beginCount();
                // Objects are saved by rank among type-11 entries, counting every type-11 object,
                // broken or not.
                int objectIndex = 0;
                for (int i = 0; i < objectCount; i++) {
                    if (((Entity) objects[i]).entityType == 11) {
                        if (((Entity) objects[i]).phase == 3) {
                            writeShort(objectIndex);
                            saveMarkCount++;
                        }
                        objectIndex++;
                    }
                }
                endCount();
                writeShort(hero.posX >> 8);
                writeShort(hero.posY >> 8);
                writeByte(hero.health);
                writeByte(hero.weaponIndex);
                for (int i = 0; i < 3; i++) {
                    writeShort(hero.ammo[i]);
                    writeShort(hero.clipAmmo[i]);
                }
                writeInt(currentObjective);
                for (int i = 0; i < objectiveCount; i++) {
                    writeByte(((Entity) objectives[i]).phase);
                }
                for (int i = 0; i < script.variables.length; i++) {
                    writeInt(script.variables[i]);
                }
                writeBoolean(cutsceneActive);
                writeBoolean(inputLocked);
                writeBoolean(timerActive);
                if (timerActive) {
                    writeShort(timerSeconds);
                    writeShort(timerScript);
                }
                for (int i = 0; i < destructibleCount; i++) {
                    Entity object;
                    writeByte(((Entity) (object = destructibles[i])).phase);
                    if (object.phase == 2) {
                        writeByte(object.bytes[7]);
                        writeShort(object.shorts[2]);
                    }
                }
                // The settings are saved too, and the notice shows for 25 frames.
                com.ea.sdk.j.a(1, saveBuffer);
                saveSettings();
                saveMessageTimer = 25;
                reader.push(0);
                return;
            }
            case 28: {
                // Moves the marker of the objective with this param to a pixel point that the
                // arrow then follows.
                int id = reader.readArg();
                int x = reader.readArg();
                int y = reader.readArg();
                int i = 0;
                while (true) {
                    if (i >= objectiveCount) {
                        break;
                    }
                    if (((Entity) objectives[i]).param == id) {
                        objectives[i].shorts[3] = (short) x;
                        objectives[i].shorts[4] = (short) y;
                        break;
                    }
                    i++;
                }
                break;
            }
            case 29: {
                // Shows a hint with its own outlined box at the given screen rectangle, only when
                // hints are enabled.
                int textId = reader.readArg();
                int x = reader.readArg();
                int y = reader.readArg();
                int width = reader.readArg();
                int height = reader.readArg();
                if (hintsEnabled) {
                    hintX = x;
                    hintY = y;
                    hintWidth = width;
                    hintHeight = height;
                    dialogStyle = 1;
                    showDialog(-1, textId, 3);
                }
                reader.push(0);
                reader.push(0);
                break;
            }
            default:
                return;
        }
        // Commands that reached here with break push four more zeros.
        reader.push(0);
        reader.push(0);
        reader.push(0);
        reader.push(0);
    }

    /**
     * Anchor 3 makes a hint (levelState 4); any other anchor makes a dialog (levelState 3).
     */
    public static void showDialog(int titleId, int textId, int anchor) {
        dialogTitleId = titleId;
        dialogTextId = textId;
        dialogAnchor = (byte) anchor;
        if (anchor == 3) {
            setLevelState(4);
            return;
        }
        setLevelState(3);
    }

    /**
     * Returns 160 for index 0, 128 for index 1 and 0 otherwise.
     */
    public final int getDimension(int index) {
        int value = 0;
        switch (index) {
            case 0:
                value = 160;
                break;
            case 1:
                value = 128;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Reads count bytes into buffer, allocating it when null. With count 0 or less the buffer
     * comes back as passed, possibly null.
     */
    public static byte[] readBytes(com.ea.sdk.a stream, int count, byte[] buffer) throws IOException {
        if (count > 0) {
            if (buffer == null) {
                buffer = new byte[count];
            }
            for (int i = 0; i < count; i++) {
                buffer[i] = (byte) stream.read();
            }
        }
        return buffer;
    }

    /**
     * Allocates a new array whenever count is positive, whatever buffer was passed; otherwise
     * returns buffer unchanged.
     */
    public static short[] readShorts(com.ea.sdk.a stream, int count, short[] buffer, int unused) throws IOException {
        if (count > 0) {
            buffer = new short[count];
            for (int i = 0; i < count; i++) {
                buffer[i] = stream.a_5();
            }
        }
        return buffer;
    }

    /**
     * Stores edges, not size: setRect(r, 10, 20, 128, 160) gives 10, 20, 138, 180.
     */
    public static int[] setRect(int[] rect, int x, int y, int width, int height) {
        rect[0] = x;
        rect[1] = y;
        rect[2] = x + width;
        rect[3] = y + height;
        return rect;
    }

    /**
     * Smallest rectangle holding both; dest may be one of the inputs since each edge is read
     * before it is written.
     */
    public static void unionRect(int[] dest, int[] first, int[] second) {
        dest[0] = Math.min(first[0], second[0]);
        dest[1] = Math.min(first[1], second[1]);
        dest[2] = Math.max(first[2], second[2]);
        dest[3] = Math.max(first[3], second[3]);
    }

    /**
     * Inclusive on every edge.
     */
    private static boolean rectContains(int[] rect, int x, int y) {
        if (x >= rect[0] && y >= rect[1] && x <= rect[2] && y <= rect[3]) {
            return true;
        }
        return false;
    }

    /**
     * Sets the color with g.a and fills the area with g.c.
     */
    private static void fillRect(com.ea.sdk.h g, int color, int x, int y, int width, int height) {
        g.a(color);
        g.c(x, y, width, height);
    }

    /**
     * Advances the 48-bit state and returns its top 32 bits as an int, which can be negative.
     */
    public static final int nextRandom() {
        return (int) ((randomSeed = randomSeed * 25214903917L + 11L & 0xffffffffffffL) >>> 16);
    }

    /**
     * Gives 0 to bound - 1 for a positive bound.
     */
    public static final int randomInt(int bound) {
        return Math.abs(nextRandom()) % bound;
    }

    /**
     * Inclusive at both ends: randomRange(3, 5) gives 3 + r % 3, one of 3, 4 or 5.
     */
    public static int randomRange(int min, int max) {
        return min + Math.abs(nextRandom()) % (max - min + 1);
    }

    /**
     * Sorts entries 0 to last; with decor true the global decor arrays are sorted by x, otherwise
     * keys with data following.
     */
    private static void sort(int[] keys, int[] data, int first, int last, boolean decor) {
        sortKeysRef = keys;
        sortDataRef = data;
        quickSort(0, last, decor);
    }

    /**
     * The first element is the pivot, parked at high; every element not above it moves to the left
     * part, and the pivot lands at store between the halves before both sides recurse.
     */
    private static void quickSort(int low, int high, boolean decor) {
        if (high <= low) {
            return;
        }
        int pivotIndex = low;
        int pivot;
        if (decor) {
            pivot = sortKeys[pivotIndex] & 0xffff;
            swapDecor(pivotIndex, high);
        } else {
            pivot = sortKeysRef[pivotIndex];
            swapSortData(pivotIndex, high);
        }
        int store = low;
        for (int i = low; i < high; i++) {
            if (decor) {
                if ((sortKeys[i] & 0xffff) <= pivot) {
                    swapDecor(store, i);
                    store++;
                }
            } else if (sortKeysRef[i] <= pivot) {
                swapSortData(store, i);
                store++;
            }
        }
        if (decor) {
            swapDecor(store, high);
        } else {
            swapSortData(store, high);
        }
        quickSort(low, store - 1, decor);
        quickSort(store + 1, high, decor);
    }

    /**
     * data may be null, in which case only the keys move.
     */
    private static void swapSortData(int first, int second) {
        int key = sortKeysRef[first];
        sortKeysRef[first] = sortKeysRef[second];
        sortKeysRef[second] = key;
        if (sortDataRef != null) {
            int data = sortDataRef[first];
            sortDataRef[first] = sortDataRef[second];
            sortDataRef[second] = data;
        }
    }

    /**
     * Tests two shapes placed at (x1, y1) and (x2, y2). Byte 0 is the type, 0 meaning no shape,
     * and bytes 1 and 2 are signed offsets. A box against a circle goes to rectCircleIntersect
     * with the box first whichever argument it was. Touching edges count as a hit.
     */
    public static boolean collides(int x1, int y1, byte[] shape1, int x2, int y2, byte[] shape2) {
        byte type1 = shape1[0];
        byte type2 = shape2[0];
        if (type1 == 0 || type2 == 0) {
            return false;
        }
        if (type1 == type2) {
            // Shape type 2 is a box using byte 3 for width and byte 4 for height; other types are
            // circles whose diameter is byte 3.
            if (type1 == 2) {
                int ax = x1 + shape1[1];
                int ay = y1 + shape1[2];
                int aw = shape1[3] & 0xff;
                int ah = shape1[4] & 0xff;
                int bx = x2 + shape2[1];
                int by = y2 + shape2[2];
                int bw = shape2[3] & 0xff;
                int bh = shape2[4] & 0xff;
                if (ay + ah < by) {
                    return false;
                }
                if (ay > by + bh) {
                    return false;
                }
                if (ax + aw < bx) {
                    return false;
                }
                if (ax > bx + bw) {
                    return false;
                }
                return true;
            }
            int ax = x1 + shape1[1];
            int ay = y1 + shape1[2];
            int ar = (shape1[3] & 0xff) >> 1;
            int bx = x2 + shape2[1];
            int by = y2 + shape2[2];
            int br = (shape2[3] & 0xff) >> 1;
            int dx = ax - bx;
            int dy = ay - by;
            int radii = ar + br;
            // Diameters 10 and 6 give radii 5 and 3, so centers up to 8 apart collide.
            if (dx * dx + dy * dy <= radii * radii) {
                return true;
            }
            return false;
        }
        if (type1 == 2) {
            return rectCircleIntersect(x1 + shape1[1], y1 + shape1[2], shape1[3] & 0xff, shape1[4] & 0xff, x2 + shape2[1], y2 + shape2[2],
                    (shape2[3] & 0xff) >> 1);
        }
        return rectCircleIntersect(x2 + shape2[1], y2 + shape2[2], shape2[3] & 0xff, shape2[4] & 0xff, x1 + shape1[1], y1 + shape1[2],
                (shape1[3] & 0xff) >> 1);
    }

    /**
     * Sums, per axis, the squared distance from the circle center to the box's span (0 inside it)
     * and compares with radius squared. A center 3 right of the box and 4 below it gives 25, a hit
     * for radius 5.
     */
    private static boolean rectCircleIntersect(int x, int y, int width, int height, int cx, int cy, int radius) {
        int dist = 0;
        int right = x + width;
        int dx = cx - x;
        if (cx > right) {
            int ex = dx - width;
            dist = 0 + ex * ex;
        } else if (cx < x) {
            dist = 0 + dx * dx;
        }
        int bottom = y + height;
        int dy = cy - y;
        if (cy > bottom) {
            int ey = dy - height;
            dist += ey * ey;
        } else if (cy < y) {
            dist += dy * dy;
        }
        if (dist <= radius * radius) {
            return true;
        }
        return false;
    }

    // integer approximation of the euclidean length
    public static int distance(int dx, int dy) {
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        int low;
        int high;
        if (dx < dy) {
            low = dx;
            high = dy;
        } else {
            low = dy;
            high = dx;
        }
        return (high << 8) + (high << 3) - (high << 4) - (high << 1) + (low << 7) - (low << 5) + (low << 3) - (low << 1) >> 8;
    }

    /**
     * Reads count ints through stream.a_6 into buffer, allocating it when null; with count 0 or
     * less the buffer is returned untouched.
     */
    private static int[] readInts(com.ea.sdk.a stream, int count, int[] buffer) throws IOException {
        if (count > 0) {
            if (buffer == null) {
                buffer = new int[count];
            }
            for (int i = 0; i < count; i++) {
                buffer[i] = stream.a_6();
            }
        }
        return buffer;
    }

    /**
     * A short row count, then per row a short length and that many ints; rows with length 0 or
     * less stay null, and a row count of 0 or less returns table as passed.
     */
    private static int[][] readIntTable(com.ea.sdk.a stream, int[][] table) throws IOException {
        short rows;
        if ((rows = stream.a_5()) > 0) {
            table = new int[rows][];
            for (int i = 0; i < rows; i++) {
                short length;
                if ((length = stream.a_5()) > 0) {
                    table[i] = readInts(stream, length, table[i]);
                }
            }
        }
        return table;
    }

    /**
     * Keeps the ring buffer covering the view by redrawing only the columns and rows that came
     * into range. If the camera jumped a full buffer or more, or viewReset is set, everything is
     * redrawn around the camera.
     */
    private static void scrollBackBuffer() {
        if (!viewReset) {
            int offsetX;
            // A negative offset means the view's left edge is left of the loaded columns; (17 -
            // offsetX) / 18 rounds up the columns needed, so -5 needs 1.
            if ((offsetX = cameraPixelX - viewTileX * tileWidth) < 0) {
                int tiles;
                if ((tiles = (tileWidth - 1 - offsetX) / tileWidth) >= viewCols) {
                    viewReset = true;
                } else {
                    viewBufX -= tiles;
                    viewTileX -= tiles;
                    // When viewBufX goes below 0 the new columns straddle the ring's end: wrapped
                    // of them go at the buffer's start and the rest at its end.
                    if (viewBufX < 0) {
                        int wrapped;
                        if ((wrapped = tiles + viewBufX) != 0) {
                            redrawColumns(0, wrapped, viewTileX - viewBufX);
                        }
                        redrawColumns(viewBufX += viewCols, tiles - wrapped, viewTileX);
                    } else {
                        redrawColumns(viewBufX, tiles, viewTileX);
                    }
                }
            } else if (offsetX > viewPixelW - 128) {
                // Past viewPixelW - 128 = 34 the view's right edge leaves the loaded columns; an
                // offset of 40 needs (40 - 34 + 17) / 18 = 1 new column after the last one.
                int tiles;
                if ((tiles = (offsetX - (viewPixelW - 128) + (tileWidth - 1)) / tileWidth) >= viewCols) {
                    viewReset = true;
                } else {
                    int overflow;
                    // New columns that run past the ring's end continue from buffer column 0,
                    // which then becomes the new start.
                    if ((overflow = viewBufX + tiles - viewCols) >= 0) {
                        redrawColumns(viewBufX, viewCols - viewBufX, viewTileX + viewCols);
                        if (overflow != 0) {
                            redrawColumns(0, overflow, viewTileX + viewCols + viewCols - viewBufX);
                        }
                        viewBufX = overflow;
                    } else {
                        redrawColumns(viewBufX, tiles, viewTileX + viewCols);
                        viewBufX += tiles;
                    }
                    viewTileX += tiles;
                }
            }
        }
        if (!viewReset) {
            int offsetY;
            // Rows repeat the same logic with viewPixelH - 160 = 20 as the slack.
            if ((offsetY = cameraPixelY - viewTileY * tileHeight) < 0) {
                int tiles;
                if ((tiles = (tileHeight - 1 - offsetY) / tileHeight) >= viewRows) {
                    viewReset = true;
                } else {
                    viewBufY -= tiles;
                    viewTileY -= tiles;
                    if (viewBufY < 0) {
                        int wrapped;
                        if ((wrapped = tiles + viewBufY) != 0) {
                            redrawRows(0, wrapped, viewTileY - viewBufY);
                        }
                        redrawRows(viewBufY += viewRows, tiles - wrapped, viewTileY);
                    } else {
                        redrawRows(viewBufY, tiles, viewTileY);
                    }
                }
            } else if (offsetY > viewPixelH - 160) {
                int tiles;
                if ((tiles = (offsetY - (viewPixelH - 160) + (tileHeight - 1)) / tileHeight) >= viewRows) {
                    viewReset = true;
                } else {
                    int overflow;
                    if ((overflow = viewBufY + tiles - viewRows) >= 0) {
                        redrawRows(viewBufY, viewRows - viewBufY, viewTileY + viewRows);
                        if (overflow != 0) {
                            redrawRows(0, overflow, viewTileY + viewRows + viewRows - viewBufY);
                        }
                        viewBufY = overflow;
                    } else {
                        redrawRows(viewBufY, tiles, viewTileY + viewRows);
                        viewBufY += tiles;
                    }
                    viewTileY += tiles;
                }
            }
        }
        // A full redraw puts the map tile under the camera at buffer slot 0, clamped so the buffer
        // does not run past the map's last column or row.
        if (viewReset) {
            viewReset = false;
            if ((viewTileX = cameraPixelX / tileWidth) > mapCols - viewCols) {
                viewTileX = mapCols - viewCols;
            }
            if ((viewTileY = cameraPixelY / tileHeight) > mapRows - viewRows) {
                viewTileY = mapRows - viewRows;
            }
            viewBufX = 0;
            viewBufY = 0;
            drawTiles(0, 0, viewCols, viewRows, viewTileX, viewTileY);
        }
    }

    /**
     * The buffer's rows are rotated by viewBufY, so a strip of columns is drawn as two pieces
     * whenever the rotation is not 0.
     */
    private static void redrawColumns(int bufX, int count, int tileX) {
        if (viewBufY > 0) {
            drawTiles(bufX, 0, count, viewBufY, tileX, viewTileY + viewRows - viewBufY);
            drawTiles(bufX, viewBufY, count, viewRows - viewBufY, tileX, viewTileY);
            return;
        }
        drawTiles(bufX, 0, count, viewRows, tileX, viewTileY);
    }

    /**
     * The columns are rotated by viewBufX, so a strip of rows is drawn as two pieces whenever the
     * rotation is not 0.
     */
    private static void redrawRows(int bufY, int count, int tileY) {
        if (viewBufX > 0) {
            drawTiles(0, bufY, viewBufX, count, viewTileX + viewCols - viewBufX, tileY);
            drawTiles(viewBufX, bufY, viewCols - viewBufX, count, viewTileX, tileY);
            return;
        }
        drawTiles(0, bufY, viewCols, count, viewTileX, tileY);
    }

    /**
     * Draws cols by rows map tiles, starting at map tile (tileX, tileY), into buffer cell (bufX,
     * bufY), then draws the decor overlapping that block into the buffer too, so decor scrolls
     * with the tiles.
     */
    private static void drawTiles(int bufX, int bufY, int cols, int rows, int tileX, int tileY) {
        int pixelX = bufX * tileWidth;
        int pixelY = bufY * tileHeight;
        int pixelWidth = cols * tileWidth;
        int pixelHeight = rows * tileHeight;
        int worldX = tileX * tileWidth;
        int worldY = tileY * tileHeight;
        backBufferGraphics.d(pixelX, pixelY, pixelWidth, pixelHeight);
        Sprite.setGraphics(backBufferGraphics);
        int endX = pixelX + pixelWidth;
        int endY = pixelY + pixelHeight;
        int rowIndex = tileX + tileY * mapCols;
        int y = pixelY;
        while (y < endY) {
            int index = rowIndex;
            int x = pixelX;
            while (x < endX) {
                // Each cell is cleared first, so tile 255, a negative frame or a cell outside the
                // map comes out blank.
                backBufferGraphics.a(0);
                backBufferGraphics.c(x, y, tileWidth, tileHeight);
                int offset;
                int tile;
                short frame;
                if ((offset = index << 1) >= 0 && offset < tileMap.length && (tile = tileMap[offset] & 0xff) != 255
                        && (frame = tileFrames[tile]) >= 0) {
                    // The flags byte is passed to draw, and the draw point is moved by a tile
                    // width or height depending on bits 1, 2 and 4.
                    int flags = tileMap[offset + 1] & 0xff;
                    int drawX = x;
                    int drawY = y;
                    if ((flags & 4) != 0) {
                        if ((flags & 1) != 0) {
                            drawY += tileHeight;
                        }
                        if ((flags & 2) == 0) {
                            drawX += tileWidth;
                        }
                    } else {
                        if ((flags & 1) != 0) {
                            drawX += tileWidth;
                        }
                        if ((flags & 2) != 0) {
                            drawY += tileHeight;
                        }
                    }
                    sprites[tilesetSprite].draw(frame, drawX, drawY, flags);
                }
                x += tileWidth;
                index++;
            }
            y += tileHeight;
            rowIndex += mapCols;
        }
        // The camera is set for a moment so that world x minus cameraPixelX is a buffer x; the
        // real values are put back at the end.
        int savedCameraX = cameraPixelX;
        int savedCameraY = cameraPixelY;
        cameraPixelX = worldX - pixelX;
        cameraPixelY = worldY - pixelY;
        setRect(viewRect, worldX, worldY, pixelWidth, pixelHeight);
        // Decor is tested against the drawn block widened 49 left and right, 45 up and 74 down,
        // since decor sprites extend away from their key point.
        cullRect[0] = viewRect[0] - 49;
        cullRect[2] = viewRect[2] + 49;
        cullRect[1] = viewRect[1] - 45;
        cullRect[3] = viewRect[3] + 74;
        visibleDecorCount = 0;
        int bucket;
        // The scan starts at the bucket of the widened left edge and stops at the first decor
        // beyond the right edge, relying on the x order.
        if ((bucket = cullRect[0] / bucketSize) < 0) {
            bucket = 0;
        }
        int keyX;
        for (int i = sortBuckets[bucket]; i < sortCount && (keyX = sortKeys[i] & 0xffff) <= cullRect[2]; i++) {
            int keyY = sortKeys[i] >> 16 & 0xffff;
            if (keyX >= cullRect[0] && keyY >= cullRect[1] && keyY <= cullRect[3]) {
                int decorX = sortKeys[i] & 0xffff;
                int decorY = sortKeys[i] >> 16 & 0xffff;
                int spriteId = sortData[i] & 0xff;
                int frame = sortData[i] >> 8 & 0xff;
                int flags = sortData[i] >> 16 & 0xff;
                sprites[spriteId].computeBounds(frame, decorX, decorY, flags);
                int[] bounds = Sprite.bounds;
                int left = Math.max(viewRect[0], bounds[0]);
                int top = Math.max(viewRect[1], bounds[1]);
                int right = Math.min(viewRect[2], bounds[2]);
                int bottom = Math.min(viewRect[3], bounds[3]);
                // Only decor whose computed bounds really overlap the drawn block is kept.
                if (left <= right && top <= bottom) {
                    visibleIndices[visibleDecorCount] = i;
                    visibleKeys[visibleDecorCount] = sortOrder[i];
                    visibleDecorCount++;
                }
            }
        }
        // Kept decor is drawn in load order, so overlaps look the same whichever strip of the
        // buffer is redrawn.
        sort(visibleKeys, visibleIndices, 0, visibleDecorCount - 1, false);
        for (int i = 0; i < visibleDecorCount; i++) {
            int entry = visibleIndices[i];
            int decorX = sortKeys[entry] & 0xffff;
            int decorY = sortKeys[entry] >> 16 & 0xffff;
            int spriteId = sortData[entry] & 0xff;
            int frame = sortData[entry] >> 8 & 0xff;
            int flags = sortData[entry] >> 16 & 0xff;
            sprites[spriteId].draw(frame, decorX - cameraPixelX, decorY - cameraPixelY, flags);
        }
        cameraPixelX = savedCameraX;
        cameraPixelY = savedCameraY;
    }

    /**
     * Pixel coordinates; anything outside the grid reads as 2.
     */
    private static int cellAt(int x, int y) {
        if (x >= 0 && y >= 0 && x < collisionPixelWidth && y < collisionPixelHeight) {
            return cellValue(y / cellHeight * collisionCols + x / cellWidth);
        }
        return 2;
    }

    /**
     * Reads two bits of the packed grid: cell 13 is in byte 3 at shift 2.
     */
    static int cellValue(int index) {
        return collisionMap[index << 1 >> 3] >> (index << 1 & 7) & 3;
    }

    /**
     * Eases 1/6 of the remaining gap per frame and snaps when within 768 units (3 pixels); from
     * 600 pixels away the first step covers 100.
     */
    private static void updateCamera() {
        switch (cameraMoveState) {
            case 1:
                cameraFineX += (cameraTargetFineX - cameraFineX) / 6;
                cameraFineY += (cameraTargetFineY - cameraFineY) / 6;
                if (distance(cameraTargetFineX - cameraFineX, cameraTargetFineY - cameraFineY) <= 768) {
                    cameraFineX = cameraTargetFineX;
                    cameraFineY = cameraTargetFineY;
                    cameraMoveState = 0;
                }
                break;
            default:
                break;
        }
        cameraPixelX = cameraFineX >> 8;
        cameraPixelY = cameraFineY >> 8;
    }

    /**
     * Snaps the camera so (x, y), in 1/256 pixels, sits 64 and 80 pixels into the view, clamped to
     * the map. The target is set the same, so no easing follows.
     */
    private static void centerCamera(int x, int y) {
        int fineX = x - 16384;
        int fineY = y - 20480;
        if (fineX < 0) {
            fineX = 0;
        }
        if ((fineX >> 8) + 128 > mapPixelWidth) {
            fineX = mapPixelWidth - 128 << 8;
        }
        if (fineY < 0) {
            fineY = 0;
        }
        if ((fineY >> 8) + 160 > mapPixelHeight) {
            fineY = mapPixelHeight - 160 << 8;
        }
        cameraFineX = fineX;
        cameraFineY = fineY;
        cameraTargetFineX = cameraFineX;
        cameraTargetFineY = cameraFineY;
        cameraPixelX = cameraFineX >> 8;
        cameraPixelY = cameraFineY >> 8;
        cameraMoveState = 0;
    }

    /**
     * Sets the easing target so (x, y) sits 64 and 80 pixels into the view, clamped to the map;
     * updateCamera then moves there.
     */
    private static void moveCameraTo(int x, int y) {
        int fineX = x - 16384;
        int fineY = y - 20480;
        if (fineX >= 0 && (fineX >> 8) + 128 <= mapPixelWidth) {
            cameraTargetFineX = fineX;
        } else if (fineX < 0) {
            cameraTargetFineX = 0;
        } else {
            cameraTargetFineX = mapPixelWidth - 128 << 8;
        }
        if (fineY >= 0 && (fineY >> 8) + 160 <= mapPixelHeight) {
            cameraTargetFineY = fineY;
        } else if (fineY < 0) {
            cameraTargetFineY = 0;
        } else {
            cameraTargetFineY = mapPixelHeight - 160 << 8;
        }
        cameraMoveState = 1;
    }

    /**
     * Handles the language list, used both as menu 0 and as first-run mode 8. Select applies the
     * cursor's language, returns to the previous menu or the start screen, and saves the settings.
     * 524288 leaves without a change, and the other keys move the cursor with wraparound.
     */
    private static void handleLanguageKey(int key) {
        if (key != 32 && key != 4096 && key != 16) {
            if (key == 524288) {
                if (mode == 2) {
                    popMenu();
                    return;
                }
                setMode(6);
                return;
            }
            if (key != 1 && key != 512) {
                if (key == 2 || key == 32768) {
                    cursorIndex = (cursorIndex + 1) % languageCount;
                }
            } else if (--cursorIndex < 0) {
                cursorIndex = languageCount - 1;
                return;
            }
            return;
        }
        System.out.println("in processLSMKey");
        com.ea.sdk.j.a_5(language = cursorIndex);
        if (mode == 2) {
            popMenu();
        } else {
            setMode(6);
        }
        saveSettings();
    }

    /**
     * Opening moves progress two thirds of the way toward 60 each frame: 0, 20, 33, 42, 48, 52,
     * 54, 56, 57, then a snap to 60 and the end of the transition. Closing keeps two thirds: 60,
     * 40, 26, 17, 11, 7, 4, 2, 1, then 0, done, and turned around to open, while transitioning
     * stays true.
     */
    private static void updateTransition() {
        if (transitionOpening) {
            transitionProgress = ((transitionProgress << 1) + 60) / 3;
            if (60 - transitionProgress < 4) {
                transitionProgress = 60;
                transitionDone = true;
                transitioning = false;
                return;
            }
        } else if ((transitionProgress = (transitionProgress << 1) / 3) <= 1) {
            transitionProgress = 0;
            transitionDone = true;
            transitionOpening = true;
        }
    }

    /**
     * Runs menu animations and list bookkeeping. When a closing phase ends at 0, the target menu
     * is installed on that single frame while the same bars reopen.
     */
    private static void updateMenu() {
        if (transitioning) {
            updateTransition();
            if (transitionDone && transitionProgress == 0) {
                setMenu(transitionTarget);
            }
        }
        switch (menuState) {
            case 1:
                return;
            case 2:
            case 3:
            case 6:
                return;
            case 4:
                revealedObjectiveCount = 0;
                for (int i = 0; i < objectiveCount; i++) {
                    if (((Entity) objectives[i]).phase != 0) {
                        revealedObjectiveCount++;
                    }
                }
                lastVisibleObjective = revealedObjectiveCount;
                return;
            case 5:
                achievementCapacity = 7;
                visibleAchievementCount = 7;
                return;
            case 7:
            case 8:
                handlePageKeys();
                return;
            case 14:
                creditsScroll -= 10;
                creditsDistance += 10;
                break;
            default:
                break;
        }
    }

    /**
     * Drops the current level: resets the script and its variables, clears every entity array, the
     * transient list and the path nodes, puts back swapped sprite images, and releases the maps
     * and the hero.
     */
    private static void cleanLevel() {
        Script levelScript;
        (levelScript = script).reset();
        if (levelScript.variables != null) {
            for (int i = 0; i < levelScript.variables.length; i++) {
                levelScript.variables[i] = 0;
            }
        }
        for (int i = 0; i < objectiveTargets.length; i++) {
            objectiveTargets[i] = null;
        }
        for (int i = 0; i < units.length; i++) {
            units[i] = null;
        }
        for (int i = 0; i < nearbyUnits.length; i++) {
            nearbyUnits[i] = null;
        }
        for (int i = 0; i < weapons.length; i++) {
            weapons[i] = null;
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
        for (int i = 0; i < destructibles.length; i++) {
            destructibles[i] = null;
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i] = null;
        }
        for (int i = 0; i < objectives.length; i++) {
            objectives[i] = null;
        }
        for (int i = 0; i < buildings.length; i++) {
            buildings[i] = null;
        }
        dynamicObjects.removeAllElements();
        if (altSpritesLoaded) {
            sprites[1].images[0] = null;
            sprites[2].images[0] = null;
            System.gc();
            sprites[1].images[0] = com.ea.sdk.a.a_4(13);
            sprites[2].images[0] = com.ea.sdk.a.a_4(16);
            altSpritesLoaded = false;
        }
        pathNodes.clear();
        tileFrames = null;
        tileMap = null;
        collisionMap = null;
        hero = null;
        System.gc();
        levelLoaded = false;
        System.out.println("clean Level");
    }

    /**
     * Switches the visible menu, restores its saved cursor and goes to page 0; the main menu also
     * refreshes its two hiding flags.
     */
    private static void setMenu(int newMenu) {
        menuState = newMenu;
        cursorIndex = savedCursors[menuState];
        if (menuState == 1) {
            hideMoreGames = !moreGamesScreen.b();
            noSavedGame = com.ea.sdk.j.b_3(1);
        }
        page = 0;
    }

    /**
     * Starts closing bars toward newMenu; the menu changes only once they have closed, and asking
     * for the menu already shown does nothing.
     */
    private static void startMenuTransition(int newMenu) {
        if (newMenu != menuState) {
            transitioning = true;
            transitionOpening = false;
            transitionTarget = newMenu;
            transitionDone = false;
            transitionProgress = 60;
        }
    }

    /**
     * Saves the cursor, stacks the current menu and starts the change. Beyond depth 7 it returns
     * false and nothing changes.
     */
    private static boolean pushMenu(int newMenu) {
        if (++menuDepth > 7) {
            menuDepth = 7;
            return false;
        }
        savedCursors[menuState] = (byte) cursorIndex;
        menuStack[menuDepth] = (byte) menuState;
        startMenuTransition(newMenu);
        return true;
    }

    /**
     * Saves the cursor and heads back to the menu stacked at the current depth; returns false only
     * when menuDepth is already below 0.
     */
    private static boolean popMenu() {
        if (menuDepth < 0) {
            menuDepth = 0;
            return false;
        }
        savedCursors[menuState] = (byte) cursorIndex;
        startMenuTransition(menuStack[menuDepth]);
        menuDepth--;
        return true;
    }

    /**
     * Confirm screens: the message is wrapped to the screen width minus 4, centered at (64, 80),
     * with soft keys 25 and 26.
     */
    private static void drawMessage(int textId) {
        lineBreaks = com.ea.sdk.j.a(text = com.ea.sdk.j.a(textId, text), lineBreaks, screenWidth - 4, (short) 124);
        com.ea.sdk.j.a(text, lineBreaks, 1, lineBreaks[0], 64, 80, 3);
        drawSoftKeys(25, 26);
    }

    /**
     * Covers all but a band 2 * transitionProgress tall around y 80 and marks its edges. At 60 the
     * band runs from 20 to 140; at 0 the screen is covered.
     */
    private static void drawTransition(com.ea.sdk.h g) {
        g.a(0);
        g.c(0, 0, screenWidth, 80 - transitionProgress);
        g.c(0, 80 + transitionProgress, screenWidth, 80 - transitionProgress);
        g.a(16777215);
        g.a(0, (screenHeight >> 1) - transitionProgress, screenWidth, (screenHeight >> 1) - transitionProgress);
        g.a(0, (screenHeight >> 1) + transitionProgress, screenWidth, (screenHeight >> 1) + transitionProgress);
    }

    /**
     * Marks y 20 and 140, the same edges a fully open band has.
     */
    private static void drawMenuFrame(com.ea.sdk.h g) {
        g.a(16777215);
        g.a(0, (screenHeight >> 1) - 60, screenWidth, (screenHeight >> 1) - 60);
        g.a(0, (screenHeight >> 1) + 60, screenWidth, (screenHeight >> 1) + 60);
    }

    /**
     * Draws the soft-key labels unless bars are moving; -1 leaves a side empty and id 2 is
     * replaced by the language-dependent text.
     */
    private static void drawSoftKeys(int left, int right) {
        if (!transitioning) {
            if (left != -1) {
                if (left != 2) {
                    com.ea.sdk.j.a(left, text);
                } else {
                    com.ea.sdk.j.a(language, 2, text);
                }
                com.ea.sdk.j.a(text, 1, screenHeight - 3, 36);
            }
            if (right != -1) {
                if (right != 2) {
                    com.ea.sdk.j.a(right, text);
                } else {
                    com.ea.sdk.j.a(language, 2, text);
                }
                com.ea.sdk.j.a(text, screenWidth - 5, screenHeight - 3, 40);
            }
        }
    }

    /**
     * Lists objectives from scrollIndex down: all of them when showAll, else only those whose
     * phase is not 0. Done ones (phase 2) get frame 15, others frame 14, and the current one is
     * marked when selectable. Arrows appear when rows are scrolled off above or cut off below.
     */
    private static void drawObjectives(com.ea.sdk.h g, boolean showTitle, boolean showAll, boolean selectable, boolean showSoftKeys) {
        int itemY = 25;
        int count = 0;
        boolean fits = true;
        if (showTitle) {
            com.ea.sdk.j.a(fonts[0]);
            com.ea.sdk.j.a(com.ea.sdk.j.a(17, text), screenWidth >> 1, 1, 17);
        }
        if (objectiveCount > 0) {
            if (scrollIndex > 0) {
                sprites[3].draw(26, 64, 20, 0);
            }
            com.ea.sdk.j.a(-4);
            for (int i = 0; i < objectiveCount; i++) {
                if (showAll || ((Entity) objectives[i]).phase != 0) {
                    if (!fits) {
                        break;
                    }
                    if (count >= scrollIndex) {
                        com.ea.sdk.j.a(objectives[i].shorts[0], text);
                        short[] lines = com.ea.sdk.j.a(text, null, 103, (short) 124);
                        // Rows stop once one would end below y 140; the first row that does not
                        // fit records lastVisibleObjective and ends the list.
                        if (itemY + com.ea.sdk.j.b() * lines[0] > 140) {
                            fits = false;
                            lastVisibleObjective = count - scrollIndex - 1;
                            continue;
                        }
                        // The highlighted row stores its objective index, which a select key in
                        // menu 4 then uses.
                        if (selectable && count == cursorIndex) {
                            selectedObjective = i;
                            fillRect(g, 2236962, 0, itemY, screenWidth, com.ea.sdk.j.b() * lines[0] + 5);
                        }
                        g.a(16777215);
                        com.ea.sdk.j.a(text, lines, 1, lines[0], screenWidth - 103, itemY, 20);
                        if (((Entity) objectives[i]).phase == 2) {
                            sprites[3].draw(15, 15, itemY + (com.ea.sdk.j.b() * lines[0] + 5 >> 1), 0);
                        } else {
                            sprites[3].draw(14, 15, itemY + (com.ea.sdk.j.b() * lines[0] + 5 >> 1), 0);
                        }
                        if (currentObjective == i && selectable) {
                            sprites[3].draw(9, 3, itemY + (com.ea.sdk.j.b() * lines[0] + 5 >> 1), 0);
                        }
                        itemY += com.ea.sdk.j.b() * lines[0] + 5;
                    }
                    count++;
                }
            }
            if (revealedObjectiveCount != lastVisibleObjective && count != objectiveCount) {
                sprites[3].draw(25, 64, 158, 0);
            }
        }
        if (showSoftKeys) {
            drawSoftKeys(-1, 10);
        }
        com.ea.sdk.j.a(0);
    }

    /**
     * Lists achievements, only those earned since level start when onlyNew, each two rows tall
     * plus 6 pixels. Earned ones get frame 13, and entries 3 and up get index - 2 appended.
     */
    private static void drawAchievements(boolean onlyNew, boolean showTitle, boolean showSoftKeys) {
        int itemY = 25;
        int count = 0;
        boolean fits = true;
        if (showTitle) {
            com.ea.sdk.j.a(fonts[0]);
            com.ea.sdk.j.a(com.ea.sdk.j.a(22, text), screenWidth >> 1, 1, 17);
        }
        if (scrollIndex > 0) {
            sprites[3].draw(26, 64, 20, 0);
        }
        for (int i = 0; i < 7; i++) {
            if (onlyNew && (!achievements[i] || achievementsAtLevelStart[i])) {
                continue;
            } else {
                if (!fits) {
                    sprites[3].draw(25, 64, 158, 0);
                    break;
                }
                if (count >= scrollIndex) {
                    textBuilder.a_5(0);
                    text = com.ea.sdk.j.a(achievementTextIds[i], text);
                    textBuilder.a(text);
                    if (i >= 3) {
                        text = com.ea.sdk.j.a(levelTable[i - 3][3], text);
                        textBuilder.a(i - 3 + 1);
                    }
                    if (itemY + 2 * com.ea.sdk.j.b() > 140) {
                        fits = false;
                        visibleAchievementCount = count - scrollIndex;
                        continue;
                    }
                    if (achievements[i]) {
                        sprites[3].draw(13, 1, itemY + 30, 0);
                    }
                    short[] lines = com.ea.sdk.j.a(textBuilder, null, screenWidth - 17 - 5, (short) 124);
                    com.ea.sdk.j.a(textBuilder, lines, 1, lines[0], 22, itemY + 20 + 7, 6);
                    itemY += 2 * com.ea.sdk.j.b() + 6;
                }
                count++;
            }
        }
        // The down arrow rule differs between the level-end screen (levelState 10) and the menu.
        if (scrollIndex != visibleAchievementCount - 1 && levelState == 10) {
            sprites[3].draw(25, 64, 158, 0);
        } else if (count != visibleAchievementCount && levelState != 10) {
            sprites[3].draw(25, 64, 158, 0);
        }
        if (showSoftKeys) {
            drawSoftKeys(-1, 10);
        }
    }

    /**
     * Centers the language list vertically and shows the cursor's language-dependent title and
     * soft key; the cursor mark is a sprite in the menus and a small shape on first run.
     */
    private static void drawLanguageMenu(com.ea.sdk.h g) {
        com.ea.sdk.j.a(fonts[0]);
        int lineHeight = com.ea.sdk.j.b();
        int itemY = (screenHeight >> 1) - (lineHeight * languageCount >> 1);
        com.ea.sdk.j.a(com.ea.sdk.j.a(cursorIndex, 1, text), screenWidth >> 1, 0, 17);
        for (int i = 0; i < languageCount; i++) {
            com.ea.sdk.j.a(i, 0, text);
            if (i == cursorIndex) {
                if (mode == 2) {
                    sprites[3].draw(9, 18, itemY + (com.ea.sdk.j.b() >> 1), 0);
                } else {
                    g.a(16711680);
                    g.a(38, itemY + (com.ea.sdk.j.b() >> 1), 35, itemY + (com.ea.sdk.j.b() >> 1) - 3, 35,
                            itemY + (com.ea.sdk.j.b() >> 1) + 3);
                }
            }
            com.ea.sdk.j.a(text, screenWidth >> 1, itemY, 1);
            itemY += lineHeight;
        }
        com.ea.sdk.j.a(cursorIndex, 2, text);
        com.ea.sdk.j.a(text, 2, screenHeight - 1, 36);
    }

    // A* search over the collision grid; returns the number of waypoints written
    public static int findPath(int startX, int startY, int goalX, int goalY, short[] outX, short[] outY, int[] walkable) {
        pathFound = false;
        pathAborted = false;
        pathExpansions = 0;
        // New marks per search leave nodes of earlier searches neither open nor closed.
        openMark += 2;
        closedMark += 2;
        if (closedMark == 0) {
            openMark += 2;
            closedMark += 2;
        }
        pathHeapSize = 0;
        pathCurrentKey = (startY << 16) + startX;
        pathGoalKey = (goalY << 16) + goalX;
        pathNodes.clear();
        PathNode start;
        (start = new PathNode()).cost = 0;
        start.score = 2;
        start.parentX = (short) startX;
        start.parentY = (short) startY;
        start.mark = openMark;
        pathNodes.put(new Integer(pathCurrentKey), start);
        heapPush(pathCurrentKey);
        while (pathHeapSize > 0 && !pathAborted) {
            pathCurX = (short) (pathCurrentKey = heapPop());
            pathCurY = (short) (pathCurrentKey >> 16);
            Integer key = new Integer(pathCurrentKey);
            PathNode node;
            if ((node = (PathNode) pathNodes.get(key)).mark == closedMark) {
                continue;
            }
            if (pathCurrentKey == pathGoalKey) {
                node.mark = closedMark;
                pathFound = true;
                break;
            }
            // More than 256 expansions stop the search with pathAborted set.
            if (pathExpansions > 256) {
                System.out.println("nu ba");
                pathAborted = true;
                break;
            }
            for (int dir = 0; dir < 8; dir++) {
                pathNeighborX = (short) (pathCurX + pathDirections[dir][0]);
                pathNeighborKey = ((pathNeighborY = (short) (pathCurY + pathDirections[dir][1])) << 16) + pathNeighborX;
                Integer neighborKey = new Integer(pathNeighborKey);
                if (pathNeighborX < pathMapWidth && pathNeighborY < pathMapHeight && pathNeighborX >= 0 && pathNeighborY >= 0) {
                    PathNode neighbor;
                    if (!pathNodes.containsKey(neighborKey)) {
                        neighbor = new PathNode();
                        pathNodes.put(neighborKey, neighbor);
                    } else {
                        neighbor = (PathNode) pathNodes.get(neighborKey);
                    }
                    int stepCost;
                    // Closed or impassable neighbors are skipped; a cheaper route to an open node
                    // pushes it again, and the stale heap copy is skipped when it is popped after
                    // closing.
                    if (neighbor.mark != closedMark && (stepCost = cellCost(pathNeighborX, pathNeighborY, walkable)) != -1) {
                        pathNewCost = (short) (node.cost + stepCost);
                        if (neighbor.mark != openMark && neighbor.mark != closedMark || neighbor.cost > pathNewCost) {
                            neighbor.parentX = pathCurX;
                            neighbor.parentY = pathCurY;
                            neighbor.cost = pathNewCost;
                            // The estimate is twice the Manhattan distance while each step costs
                            // 1, so the search leans toward the goal rather than guaranteeing the
                            // shortest route.
                            pathHeuristic = (short) (2 * (Math.abs(pathNeighborX - goalX) + Math.abs(pathNeighborY - goalY)));
                            neighbor.score = (short) (pathNewCost + pathHeuristic);
                            heapPush(pathNeighborKey);
                            neighbor.mark = openMark;
                        }
                    }
                }
            }
            pathExpansions++;
            node.mark = closedMark;
        }
        pathLength = 0;
        // With no path and an empty open set there is nothing to return; otherwise the walk back
        // starts at the goal, or at the best open node after an abort.
        if (!pathFound && (pathFound || pathHeapSize <= 0)) {
            return 0;
        }
        int stepX = 0;
        int stepY = 0;
        short x = (short) goalX;
        int y = (short) goalY;
        if (!pathFound) {
            x = (short) (pathCurrentKey = heapPop());
            y = pathCurrentKey >> 16;
        }
        Integer key = new Integer((y << 16) + x);
        Integer parentKey;
        // walk back to the start, keeping only the points where the direction changes
        for (PathNode node = (PathNode) pathNodes.get(key); x != node.parentX || y != node.parentY; node = (PathNode) pathNodes.get(parentKey)) {
            // Steps in the same direction overwrite the last stored point, so each straight run
            // keeps only its end nearest the start; a 64th turn stops the walk.
            if (pathLength > 0) {
                if (x - pathX[pathLength - 1] != stepX || y - pathY[pathLength - 1] != stepY) {
                    stepX = x - pathX[pathLength - 1];
                    stepY = y - pathY[pathLength - 1];
                    if (++pathLength > 63) {
                        pathLength--;
                        break;
                    }
                }
                pathX[pathLength - 1] = x;
                pathY[pathLength - 1] = (short) y;
            } else {
                pathX[0] = x;
                pathY[0] = (short) y;
                pathLength++;
            }
            x = node.parentX;
            y = node.parentY;
            parentKey = new Integer((y << 16) + x);
        }
        // The start is appended, then the list is reversed into the caller's arrays, which need
        // room for the returned count.
        pathX[pathLength] = x;
        pathY[pathLength] = (short) y;
        pathLength++;
        for (int i = 0; i < pathLength; i++) {
            outX[i] = pathX[pathLength - i - 1];
            outY[i] = pathY[pathLength - i - 1];
        }
        return pathLength;
    }

    /**
     * 1 when the cell's value appears in walkable, -1 otherwise; diagonal steps cost the same.
     */
    private static int cellCost(int x, int y, int[] walkable) {
        int cell = cellValue(y * collisionCols + x);
        for (int i = 0; i < walkable.length; i++) {
            if (cell == walkable[i]) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Sifts the new key up from the last slot while its node scores below the parent's; ties stay
     * below.
     */
    private static void heapPush(int key) {
        int slot = ++pathHeapSize;
        Integer boxed = new Integer(key);
        PathNode node = (PathNode) pathNodes.get(boxed);
        for (; slot != 1; slot >>= 1) {
            Integer parentBoxed = new Integer(pathHeap[slot >> 1]);
            PathNode parent = (PathNode) pathNodes.get(parentBoxed);
            if (node.score >= parent.score) {
                break;
            }
            pathHeap[slot] = pathHeap[slot >> 1];
        }
        pathHeap[slot] = key;
    }

    /**
     * Removes and returns the key with the lowest score, moving the last key down from the top;
     * needs a non-empty heap.
     */
    private static int heapPop() {
        int top = pathHeap[1];
        int last = pathHeap[pathHeapSize];
        Integer lastBoxed = new Integer(last);
        PathNode lastNode = (PathNode) pathNodes.get(lastBoxed);
        pathHeapSize--;
        int hole;
        int child;
        for (hole = 1; hole << 1 <= pathHeapSize; hole = child) {
            child = hole << 1;
            Integer leftBoxed = new Integer(pathHeap[child]);
            PathNode left = (PathNode) pathNodes.get(leftBoxed);
            Integer rightBoxed = new Integer(pathHeap[child + 1]);
            PathNode right = (PathNode) pathNodes.get(rightBoxed);
            PathNode smaller = left;
            if (child < pathHeapSize && left.score > right.score) {
                smaller = right;
                child++;
            }
            if (lastNode.score <= smaller.score) {
                break;
            }
            pathHeap[hole] = pathHeap[child];
        }
        pathHeap[hole] = last;
        return top;
    }

    /**
     * Returns com.ea.sdk.a.a_3(index) for the index asked.
     */
    public final byte[] loadResource(int index) {
        return com.ea.sdk.a.a_3(index);
    }

    private static void drawHatch(com.ea.sdk.h g, int x, int y, int width, int height) {
        g.d(x, y, width, height);
        for (int i = x; i < width; i += 2) {
            g.a(i, y, width, y + width - i);
        }
        for (int i = y; i < height; i += 2) {
            g.a(x, i, x + height - i, height);
        }
    }
}
