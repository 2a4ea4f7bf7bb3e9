/*
 * Runs the game's full-screen front end as one shared canvas. It loads level, world and offset
 * tables from the resource manager, keeps settings and world progress in two record stores, and
 * drives splash, menu, paged-text, message and results screens from one state byte. The key
 * callbacks queue events, processInput folds them into bit masks once per frame (its argument is
 * treated as the time since the last frame), and handleInput either passes the masks to the
 * MenuPanel in state 0 or walks the menus and calls changeState. paint draws whatever screen the
 * state selects. create must run before getInstance returns anything but null.
 */
package unnamed;

import com.ea.nfs10.MonkeyApp;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameScreen extends FullCanvas {
    /**
     * Screens are grouped by state / 25. State 0 hands input and drawing to the MenuPanel; 1, 2, 3
     * and 5 are timed splash screens and 4 is the results screen; 25 to 31 are list menus; 50 and
     * 51 are paged text; 75 and up are message screens answered with soft keys. Confirming the
     * exit prompt stores -1 here.
     */
    private byte state;
    /**
     * Highlighted row of the current list. On the language screens 30 and 31 it indexes the
     * language table instead of menuItems.
     */
    private int cursor;
    /**
     * Main menu cursor, saved when leaving state 25 for a submenu. It is put back, then cleared,
     * when state 25 is entered again.
     */
    private int savedCursor = 0;
    /**
     * Label id that drawBox draws as the title of the next box. changeState sets it for every
     * list, text and message screen.
     */
    private short pendingAction;
    /**
     * Set on every state change. When it is true and a MenuPanel exists, the panel's frame is
     * painted underneath the menu screens.
     */
    private boolean drawOverlay = true;
    /**
     * True while a run is loaded. It changes the main menu's entries, the layout margins and the
     * lines per text page, and it decides whether the saved info bar is restored when state 0 is
     * re-entered.
     */
    private boolean inPlayMode = false;
    /**
     * Label ids for the rows of the current list. Navigation steps over a single -1 entry. The
     * array can be worldIds, or a row of stageSubtypes itself rather than a copy.
     */
    private short[] menuItems;
    private TextBuffer[] itemLabels;
    private TextBuffer[] itemValues;
    /**
     * Page shown on the paged text screens, from 0 to pageCount - 1.
     */
    private byte pageNum;
    private byte pageCount;
    /**
     * Hold the right and left info bar kinds saved when leaving state 0, so returning to a run
     * restores the soft keys it had.
     */
    private int scrollPos = 0;
    private int savedScroll = 0;
    /**
     * Top-left corner of the content area of the last box drawn by drawBox. paint reads them right
     * after each drawBox call.
     */
    private int drawX = 0;
    private int drawY = 0;
    /**
     * Countdown for the timed splash states. It is set to 3000 on entry and reduced by
     * handleInput's first argument each frame.
     */
    private int timeLeft;
    /**
     * Set by setMenuItems. For stages of type 2 it decides whether the run counts as completed and
     * which message the results screen shows.
     */
    private boolean canRetry;
    /**
     * Text lines per paged screen: 10 normally and 7 in play mode, chosen each time a paged state
     * is entered.
     */
    private static byte gridStep;
    public final short menuCount;
    /**
     * Pairs of a resource id and a group bit mask, ended by -1. waitForResources and
     * releaseResources act on every id whose mask shares a bit with the mask they are given. The
     * constructor counts the 38 pairs into menuCount.
     */
    static final int[] resourceTable;
    /**
     * minX, scaleX, minY and scaleY map a level's first x coordinate and its time onto a 0 to 100
     * bar on the level select screen. computeBounds sets them.
     */
    private static int minX;
    private static int scaleX;
    private static int minY;
    private static int scaleY;
    private static int clampMin;
    /**
     * maxValue is the top of those bars. maxFixed is the same value in 16.16 fixed point: 100 <<
     * 16 = 6553600.
     */
    private static int maxValue;
    private static int maxFixed;
    /**
     * Factor applied to every path coordinate that loadLevels reads.
     */
    private static int scale;
    private int slotCount = 10;
    private TextBuffer numberBuffer;
    /**
     * Bits of the keys currently held, built by processInput from mapKey values. prevInputBits
     * latches the info bar kind of the last soft key pressed until that key is released.
     */
    private static int inputBits;
    private static int prevInputBits;
    /**
     * Two key queues used as a double buffer. The key callbacks append to keyQueue, positive for a
     * press and negative for a release. processInput swaps the arrays before reading, so events
     * that arrive meanwhile land in the other array.
     */
    private int[] keyQueue;
    private int[] keyQueueAlt;
    private int keyCount;
    private byte subState;
    /**
     * Position among the levels whose flag bit 0 is set, not an index into the level tables.
     * findSelectedLevel converts it.
     */
    private int selectedRow;
    private boolean hasSaved = false;
    /**
     * Info bar kinds for the left and right soft keys. 0 hides an icon and 1 to 12 pick a label in
     * drawIcon. A soft key press reports its kind to handleInput as the held mask.
     */
    private int infoLeft;
    private int infoRight;
    private MonkeyApp app;
    private boolean running;
    private MenuPanel menu;
    private Random random;
    private boolean paused;
    private boolean vibrationEnabled;
    public boolean soundEnabled;
    public boolean useMiles;
    /**
     * Language index stored in the settings record. It stays -1 until one is chosen, which makes
     * onActivate open the language screen.
     */
    private static int currentLevel;
    /**
     * Length of the language list, read from resource 67.
     */
    private static int maxPage;
    private int windowOffset;
    private int rowCount;
    private boolean[] unlocked;
    /**
     * Count of worlds whose stages are all completed. The world list lets the cursor reach
     * starsCount + 1 worlds.
     */
    private byte starsCount;
    /**
     * Completion flag of the chosen stage, captured by selectLevel before the run, so the results
     * screen can tell a first completion from a repeat.
     */
    private boolean isPerfect = true;
    private byte[][] stars;
    /**
     * Set when a world's last open stage is completed for the first time. State 78 consumes it to
     * show world message 79 once.
     */
    private boolean pendingConfirm = false;
    /**
     * Completion flags per world and per stage, sized from stageCounts. saveProgress writes these
     * flags.
     */
    private boolean[][] completed;
    private byte difficulty;
    private int levelIndex;
    /**
     * Times from the last setMenuItems call, or null. State 4 lists them, and bestIndex marks the
     * row to highlight.
     */
    private int[] timesRef = null;
    private int bestIndex = 0;
    /**
     * Parallel tables indexed by level, filled by loadLevels from resource 1. xCoords, yCoords and
     * tCoords hold trackCount entries per level.
     */
    private short[] levelIds;
    private int[] levelTimes;
    private int[] goldTimes;
    private int[] silverTimes;
    private int[] bronzeTimes;
    private byte[] trackCount;
    private int[][] xCoords;
    private int[][] yCoords;
    private int[][] tCoords;
    private int[] flags;
    private int[] iconIds;
    private int[] menuIds;
    private int[] groupIds;
    private int[] lengths;
    private int[][] spriteLists;
    private int[] widths;
    private int[] heights;
    private int[] offsets;
    private int[] speeds;
    /**
     * Values of the selected level, copied by selectLevel and read by the getters below.
     */
    private int levelTime;
    private int goldTime;
    private int silverTime;
    private int bronzeTime;
    /**
     * Copies of the selected level's path arrays, so the run can change them without touching the
     * level tables.
     */
    private int[] pathX;
    private int[] pathY;
    private int[] pathT;
    private int frame;
    /**
     * Identify the stage being played. advanceStage and the results screen use them.
     */
    private int worldIndex;
    private int stageIndex;
    private byte worldCount;
    /**
     * Parallel tables indexed by world and then by stage, filled by loadWorlds from resource 41.
     */
    private short[] worldIds;
    private short[] stageCounts;
    private short[][] stageTypes;
    private short[][] stageParams;
    private short[][] stageSubtypes;
    private short[][] stageValues;
    /**
     * Page counter text, made of the page number, the separator and the page count. showStars
     * builds it and the paged screens draw it.
     */
    private static TextBuffer hudText;
    public ResourceManager resources = null;
    /**
     * Ring of the last eight clamped frame times, averaged for MenuPanel.update. Every slot starts
     * at 70, so the first average is 70.
     */
    private int[] frameTimes = {70, 70, 70, 70, 70, 70, 70, 70};
    private int frameIndex = 0;
    /**
     * Per-index offsets read in pairs from resource 52, y before x.
     */
    private byte[] xTable;
    private byte[] yTable;
    private int currentValue;
    private int tableLength;
    private boolean gcPending;
    private static GameScreen instance;
    private Timer timer = null;
    private boolean drawing = false;
    /**
     * Shared line table for wrapped text. Entry 0 is the line count written by wrapText, and
     * drawLines reads lines from entry 1 on.
     */
    private static short[] scratchShorts;
    /**
     * Text that the line table was last built from.
     */
    private static TextBuffer currentText;
    private static short[][] scoreTable;
    private Object bgImage;
    private Object bgImageMask;
    private Image logoImage;
    private Image logoMask;

    static {
        new TextBuffer();
        new TextBuffer();
        new TextBuffer();
        // Default lines per page until a paged state picks 7 or 10.
        gridStep = 10;
        resourceTable = new int[]{51, 16777216, 46, 16777216, 49, 1, 48, 2, 15, 4, 23, 16777220, 25, 64, 33, 16777280, 2, 256, 3, 256, 39, 256, 5, 16, 13, 16777232, 4, 524287, 15, 8, 16, 8, 17, 8, 18, 8, 19, 8, 20, 8, 21, 8, 22, 8, 25, 128, 26, 128, 27, 128, 28, 128, 29, 128, 30, 128, 31, 128, 32, 128, 5, 32, 6, 32, 7, 32, 8, 32, 9, 32, 10, 32, 11, 32, 12, 32, -1};
        maxValue = 100;
        // 100 in 16.16 fixed point.
        maxFixed = maxValue << 16;
        scale = 30;
        inputBits = 0;
        prevInputBits = 0;
        instance = null;
        new TextBuffer();
    }

    public final boolean isMenuVisible() {
        return false;
    }

    /**
     * Marks the current stage completed and saves progress. While any stage in the world is still
     * open, it stops there. Otherwise the world counts in starsCount only if this call was the
     * stage's first completion. Example: in a world of three stages with two done, finishing the
     * third raises starsCount by one and sets pendingConfirm; replaying it later changes neither
     * count and clears pendingConfirm.
     */
    private void advanceStage() {
        int wi = worldIndex;
        // A worldIndex beyond the loaded worlds leaves progress untouched.
        if (wi >= completed.length) return;

        boolean[] row;
        boolean wasDone = (row = completed[wi])[stageIndex];
        row[stageIndex] = true;

        // Scans from the last stage down. The first open stage found ends the call, with the new
        // flag already saved.
        for (int i = row.length - 1; i != -1; i--) {
            if (!row[i]) {
                saveProgress();
                return;
            }
        }

        if (!wasDone) starsCount++;
        pendingConfirm = !wasDone;
        saveProgress();
    }

    public byte getDifficulty() {
        return difficulty;
    }

    /**
     * Copies each entry's time in order. bestIndex becomes the position of the last entry of type
     * 1, and keeps its earlier value when no entry has that type. A null array clears timesRef and
     * leaves canRetry unchanged.
     */
    public void setMenuItems(ResultEntry[] entries, boolean canRetry) {
        if (entries == null) {
            timesRef = null;
        } else {
            this.canRetry = canRetry;
            timesRef = new int[entries.length];

            for (int i = 0, n = 0; i < entries.length; i++) {
                if (entries[i].type == 1) {
                    bestIndex = n;
                }
                timesRef[n++] = entries[i].time;
            }
        }
    }

    public int getSpriteWidth(int index) {
        return widths[index];
    }

    public int[] getSpriteParts(int index) {
        return spriteLists[index];
    }

    /**
     * Length scaled by four; for example, 25 becomes 100.
     */
    public int getSpriteLengthPx(int index) {
        return lengths[index] << 2;
    }

    /**
     * Group value scaled by four, the same way as getSpriteLengthPx.
     */
    public int getGroupPx(int index) {
        return groupIds[index] << 2;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getXOffset(int index) {
        return xTable[index];
    }

    public int getYOffset(int index) {
        return yTable[index];
    }

    public int getWorldIndex() {
        return worldIndex;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    /**
     * Builds the single screen. getInstance returns null until this has run.
     */
    public static void create(MonkeyApp app) {
        instance = new GameScreen(app);
    }

    public static GameScreen getInstance() {
        return instance;
    }

    /**
     * Loads every table in dependency order, reads the settings record, builds and loads the
     * progress arrays, and prepares fonts and logos. It then enters state 75 and blocks until the
     * resources of group 1 << 24 are loaded.
     */
    private GameScreen(MonkeyApp app) {
        // UI initialization
        ((FullCanvas) this).setFullScreenMode(true);

        this.app = app;
        this.running = false;
        this.canRetry = false;
        this.keyQueue = new int[8];
        this.keyQueueAlt = new int[8];
        this.keyCount = 0;
        this.gcPending = false;

        ResourceManager manager = new ResourceManager("");
        resources = manager;

        // Initialization happens before any table is loaded, because every load below goes through
        // the manager.
        ResourceManager.initialize();
        this.random = new Random();

        hudText = new TextBuffer(this.slotCount, 0);
        this.numberBuffer = new TextBuffer(this.slotCount, 0);

        resources.loadTables();
        resources.loadPalette();
        resources.loadSprites();

        ResourceManager.preload(1, manager);
        ResourceManager.preload(4, manager);

        short count;
        // Counts id/mask pairs up to the -1 sentinel; the shown table gives 38.
        for (count = 0; resourceTable[count << 1] != -1; count++) {
        }

        menuCount = count;

        // computeBounds reads the levels that loadLevels fills, and initLevelState below sizes its
        // arrays from levelIds, worldCount and stageCounts. These four calls must therefore stay
        // ahead of it.
        this.loadOffsets();
        this.loadLevels();
        this.computeBounds();
        this.loadWorlds();

        RecordStore recordStore = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream dataInputStream = null;

        try {
            // Settings record layout: an int 166, vibration, sound, the language byte and the
            // distance flag. saveSettings writes them in the same order.
            byte[] data = (recordStore = RecordStore.openRecordStore("gamesett", false))
                    .getRecord(1);

            byteStream = new ByteArrayInputStream(data);

            if ((dataInputStream = new DataInputStream(byteStream)).readInt() == 166) {
                this.vibrationEnabled = dataInputStream.readBoolean();
                this.soundEnabled = dataInputStream.readBoolean();
                currentLevel = dataInputStream.readByte();
                this.useMiles = dataInputStream.readBoolean();
            } else {
                // A record whose first int is not 166 is replaced with defaults and rewritten.
                this.resetSettings();
                this.saveSettings();
            }
        } catch (RecordStoreNotFoundException e) {
            // No store yet: defaults are set, but nothing is written until a setting changes.
            this.resetSettings();
        } catch (Exception e) {
            // no-op
        }

        // Each close has its own try, so a stream left null by an earlier failure throws and is
        // ignored without skipping the later closes.
        try {
            dataInputStream.close();
        } catch (Exception e) {
            // no-op
        }

        try {
            byteStream.close();
        } catch (Exception e) {
            // no-op
        }

        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                // no-op
            }
        }

        // initLevelState must come first, because loadProgress writes into the completed rows and
        // falls back to initLevelState.
        this.initLevelState();
        this.loadProgress();
        initScratchTables();

        maxPage = GraphicsUtil.readCount(resources.getBytes(67));

        byte pageValue;
        // resolveIndex converts the stored language to an index. A negative result loads the fonts
        // with index 0, while currentLevel is later set back to the unclamped value, so a first
        // run still reaches the language screen through onActivate.
        byte savedPage
                = pageValue =
                (byte) GraphicsUtil.resolveIndex(currentLevel);

        if (pageValue < 0) {
            pageValue = 0;
        }

        try {
            this.logoImage =
                    Image.createImage(ImageIds.paths[54]);

            this.logoMask =
                    Image.createImage(ImageIds.paths[56]);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] maskBytes = this.resources.getBytes(57);
        this.bgImageMask = GraphicsUtil.createFont(this.logoMask, maskBytes);
        GraphicsUtil.register(this.bgImageMask);

        byte[] imageBytes = this.resources.getBytes(55);
        // The mask font is built before the language is applied, and the main font after it.
        applySetting(pageValue);
        this.bgImage = GraphicsUtil.createFont(this.logoImage, imageBytes);
        GraphicsUtil.register(this.bgImage);

        currentLevel = savedPage;

        this.changeState(75);
        // Loads the ids whose mask has bit 1 << 24 set: 51, 46, 23, 33 and 13.
        this.waitForResources(16777216);
    }

    public int getHalfWidth() {
        return ((FullCanvas) this).getWidth() >> 1;
    }

    public final ResourceManager getResources() {
        return this.resources;
    }

    /**
     * On a first run, with no language stored, it opens the language list before clearing the
     * pause flag.
     */
    public final synchronized void onActivate() {
        if (currentLevel == -1) {
            this.changeState(30);
        }

        this.paused = false;
    }

    /**
     * Clears running, then waits in 20 ms steps for the MenuPanel to report ready before releasing
     * it; any exception ends the wait. It unloads the UnloadOrder ids from last to first, collects
     * garbage and stops audio.
     */
    public final void unloadResources() {
        this.running = false;
        if (this.menu != null) {
            boolean waiting = !this.menu.isReady();
            while (waiting) {
                try {
                    this.wait(20L);
                    waiting = !this.menu.isReady();
                } catch (Exception e) {
                    waiting = false;
                }
            }

            this.menu.release();
        }

        for (int i = UnloadOrder.ids.length - 1; i >= 0; i--) {
            this.resources.unload(UnloadOrder.ids[i]);
        }

        System.gc();
        this.gcPending = false;
        ResourceManager.stopAudio();
    }

    /**
     * Defaults: vibration, sound and the distance flag on, and no language chosen.
     */
    private void resetSettings() {
        this.vibrationEnabled = true;
        this.soundEnabled = true;
        currentLevel = -1;
        this.useMiles = true;
    }

    /**
     * Resets progress so only level 0 is unlocked, with no completed stages, zero starsCount and a
     * zeroed stars table. It reuses arrays that already exist and allocates only the missing ones.
     * Each completed row has stageCounts[w] entries.
     */
    private void initLevelState() {
        this.worldIndex = 0;
        this.cursor = 0;
        this.windowOffset = 0;
        this.rowCount = 1;
        this.unlocked = new boolean[this.levelIds.length];
        this.unlocked[0] = true;

        for (int i = 1; i < this.unlocked.length; i++) {
            this.unlocked[i] = false;
        }

        this.starsCount = 0;
        if (this.completed == null) {
            this.completed = new boolean[this.worldCount][];
        }

        for (int w = 0; w < this.completed.length; w++) {
            if (this.completed[w] == null) {
                this.completed[w] = new boolean[stageCounts[w]];
            }

            for (int s = 0; s < stageCounts[w]; s++) {
                this.completed[w][s] = false;
            }
        }

        if (this.stars == null) {
            this.stars = new byte[this.levelIds.length][4];
        }

        for (int i = 0; i < this.levelIds.length; i++) {
            for (int j = 0; j < 4; j++) {
                this.stars[i][j] = 0;
            }
        }
    }

    /**
     * Reads progress: the tag, starsCount, then one boolean per stage, world by world, in
     * stageCounts order. A record with another tag resets and rewrites progress. A missing store
     * resets without writing. Any other failure keeps whatever was read before it.
     */
    private void loadProgress() {
        RecordStore recordStore = null;
        ByteArrayInputStream byteStream = null;
        DataInputStream dataInputStream = null;
        try {
            byte[] data = (recordStore = RecordStore.openRecordStore("gamedata", false))
                    .getRecord(1);
            byteStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteStream);
            // The record must have exactly the layout saveProgress writes; a different stage count
            // would shift every later flag.
            if (dataInputStream.readInt() == 166) {

                this.starsCount = dataInputStream.readByte();

                for (byte i = 0; i < this.completed.length; ++i) {
                    short stageCount = stageCounts[i];
                    boolean[] row = this.completed[i];

                    for (byte j = 0; j != stageCount; ++j) {
                        row[j] = dataInputStream.readBoolean();
                    }
                }
            } else {
                this.initLevelState();
                this.saveProgress();
            }
        } catch (RecordStoreNotFoundException e) {
            this.initLevelState();
        } catch (Exception e) {
            // no-op
        }

        try {
            dataInputStream.close();
        } catch (Exception e) {
            // no-op
        }

        try {
            byteStream.close();
        } catch (Exception e) {
            // no-op
        }

        // The store is closed in its own try; either way the method ends there.
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Writes the settings record. It adds record 1 when the store is empty and overwrites record 1
     * otherwise. Returns false if any step threw, including a close.
     */
    private boolean saveSettings() {
        boolean hasError = false;
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(166);
            dataOutputStream.writeBoolean(this.vibrationEnabled);
            dataOutputStream.writeBoolean(this.soundEnabled);
            dataOutputStream.writeByte(currentLevel);
            dataOutputStream.writeBoolean(this.useMiles);
            byte[] data = byteArrayOutputStream.toByteArray();
            // Creating the store on demand lets the first save succeed after a first run.
            if ((recordStore = RecordStore.openRecordStore("gamesett", true)).getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            hasError = true;
        }

        try {
            dataOutputStream.close();
        } catch (Exception e) {
            hasError = true;
        }

        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            hasError = true;
        }

        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                hasError = true;
            }
        }

        if (hasError) {
            return false;
        }

        return true;
    }

    /**
     * Writes progress with the layout loadProgress expects: tag, starsCount, then each world's
     * completion flags in order. Returns false if any step threw.
     */
    private boolean saveProgress() {
        boolean hasError = false;
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeInt(166);
            dataOutputStream.writeByte(this.starsCount);
            for (byte i = 0; i < this.completed.length; i += 1) {
                for (byte j = 0; j < this.completed[i].length; j += 1) {
                    dataOutputStream.writeBoolean(this.completed[i][j]);
                }
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            if ((recordStore = RecordStore.openRecordStore("gamedata", true)).getNumRecords() == 0) {
                recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            hasError = true;
        }
        try {
            dataOutputStream.close();
        } catch (Exception e) {
            hasError = true;
        }
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
            hasError = true;
        }
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                hasError = true;
            }
        }
        if (hasError) {
            return false;
        }
        return true;
    }

    /**
     * Resumes and restarts the timer only after a pause. paint calls this on every portrait frame,
     * so when not paused it does nothing.
     */
    public final void showNotify() {
        if (this.paused) {
            this.resume();
            this.startTimer();
        }
    }

    public final void hideNotify() {
        this.pause();
    }

    /**
     * Sets running, cancels any earlier timer so that only one task ticks, and schedules a
     * GameTimerTask with no delay and a 10 ms period.
     */
    public final void startTimer() {
        this.running = true;

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            System.gc();
        }

        this.timer = new Timer();
        this.timer.schedule(new GameTimerTask(this), 0L, 10L);
    }

    /**
     * Turns the queued key events of the last frame into masks for handleInput. newBits starts
     * from the keys held at frame start and gains every key pressed this frame, so a press and
     * release inside one frame is still seen. addedBits starts from the latched soft key kind and
     * takes the kind of any soft key pressed this frame, even if it was released again.
     */
    public final void processInput(int frameKeys) {

        // Swaps the two queues before reading, so events queued during this call go to the other
        // array and are read next frame.
        int[] prevQueue = this.keyQueue;
        int prevCount = this.keyCount;
        this.keyQueue = this.keyQueueAlt;
        this.keyCount = 0;
        this.keyQueueAlt = prevQueue;
        int bits = inputBits;
        int prevBits = prevInputBits;
        int newBits = bits;
        int addedBits = prevBits;

        for (int i = 0; i != prevCount; i++) {
            int mask;
            if ((mask = prevQueue[i]) < 0) {
                // A negative entry is a release: its bit is cleared from the held mask.
                bits &= ~-mask;
                // Releasing any of the three soft key bits drops the latched kind, so it is not
                // reported again on later frames.
                if (-mask == 131072 || -mask == 262144 || -mask == 524288) {
                    prevBits = 0;
                }
            } else {
                int value = bits | mask;
                newBits |= mask;
                bits = value;
                // The right soft key reports infoRight and the left one infoLeft, the kinds shown
                // in the info bar at the moment of the press.
                if (mask == 262144) {
                    addedBits = prevBits = this.infoRight;
                } else if (mask == 131072) {
                    addedBits = prevBits = this.infoLeft;
                }
            }
        }

        inputBits = bits;
        prevInputBits = prevBits;
        this.handleInput(frameKeys, newBits, addedBits);
        // A collection requested during handling runs only after input is processed.
        if (this.gcPending) {
            System.gc();
            this.gcPending = false;
        }
    }

    /**
     * Drops the latched soft key and every held bit, so keys held when focus was lost do not stay
     * pressed. It then stops audio and pauses the panel before setting paused.
     */
    public final void pause() {
        this.resetInputBits();
        inputBits = 0;

        ResourceManager.stopAudio();
        if (this.menu != null) {
            this.menu.pause();
        }

        this.paused = true;
    }

    /**
     * Resumes the panel only when it reports ready, and from state 0 enters the state the panel
     * returns. Without a panel, audio is resumed instead. Held bits, the latch and queued events
     * are all discarded.
     */
    public final void resume() {
        if (this.menu != null) {
            if (this.menu.isReady()) {
                this.menu.resume();
                if (this.state == 0) {
                    this.changeState(this.menu.getReturnState());
                }
            }
        } else {
            ResourceManager.resumeAudio();
        }

        this.resetInputBits();
        inputBits = 0;
        this.keyCount = 0;
        this.paused = false;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Inclusive on both ends. The sign bit is masked off so the remainder is never negative; for
     * example, min 2 and max 5 take the remainder modulo 4 and give 2 to 5.
     */
    public final int randomRange(int min, int max) {
        return min + (this.random.nextInt() & 0x7FFFFFFF) % (max - min + 1);
    }

    /**
     * Runs at intensity 100 only when vibration is enabled; device errors are ignored.
     */
    public final void vibrate(int duration) {
        if (this.vibrationEnabled) {
            try {
                DeviceControl.startVibra(100, duration);
            } catch (Exception e) {
                // no-op
            }
        }
    }

    /**
     * Advances the splash timer, records the frame time, and then routes the masks: to the
     * MenuPanel in state 0, otherwise to the current menu group. In the menu branch, every frame
     * ends by clearing the held bits, so each key press is acted on once.
     */
    private synchronized void handleInput(int frameKeys, int newBits, int heldBits) {
        byte curState;
        // Timed splash chain: 1 goes to 2, 2 to 3, 3 to 5, and 5 saves settings and goes to the
        // main menu 25.
        if ((curState = this.state) == 1 || curState == 2 || curState == 3 || curState == 5) {
            this.timeLeft -= frameKeys;

            if (this.timeLeft < 0) {
                int nextState = 25;
                if (curState == 1) {
                    nextState = 2;
                } else if (curState == 2) {
                    nextState = 3;
                } else if (curState == 3) {
                    nextState = 5;
                } else if (curState == 5) {
                    this.saveSettings();
                }

                this.changeState(nextState);
            }
        }

        // Clamped so one long pause cannot swamp the average; a 900 is recorded as 250.
        if (frameKeys > 250) {
            frameKeys = 250;
        }

        int sample = frameKeys;
        GameScreen self = this;
        self.frameTimes[self.frameIndex] = sample;

        if (++self.frameIndex > 7) {
            self.frameIndex = 0;
        }

        // Average of the eight samples; seven 70s and one 250 give 740 >> 3 = 92.
        int avg = (self.frameTimes[0] + self.frameTimes[1] + self.frameTimes[2] + self.frameTimes[3] + self.frameTimes[4] + self.frameTimes[5] + self.frameTimes[6] + self.frameTimes[7]) >> 3;
        if (this.state == 0) {
            this.menu.handleKeys(newBits, heldBits);
            this.menu.update(avg);
        } else {
            int heldKeys = heldBits;
            int newKeys = newBits;
            GameScreen s2 = this;
            byte st;
            // 25 to 49 give 1 (lists), 50 to 74 give 2 (paged text), 75 and up give 3 (messages);
            // splash and results screens give 0.
            int menuKind = (st = this.state) / 25;

            // Keys pressed during a splash are dropped.
            if (st == 1 || st == 2 || st == 5 || st == 3) {
                inputBits = 0;
                s2.resetInputBits();
            } else {
                int nextState;
                // Soft key kind 3 is Back. 25 resumes play, 27 returns to 26, 28 to 27 and 31 to
                // 29. 26 clears subState and falls through to the default, so it and every other
                // state go to 25.
                if (heldKeys == 3) {
                    switch (st) {
                        case 25:
                            nextState = 0;
                            break;
                        case 26:
                            s2.subState = 0;
                        default:
                            nextState = 25;
                            break;
                        case 27:
                            nextState = 26;
                            break;
                        case 28:
                            nextState = 27;
                            break;
                        case 31:
                            nextState = 29;
                    }

                    s2.changeState(nextState);
                } else if (heldKeys == 7) {
                    s2.changeState(89);
                } else if (st == 28) {
                    // 32784 is the LEFT game action bit (32768) plus digit 4 (16); 65600 below is
                    // RIGHT (65536) plus digit 6 (64).
                    if ((newKeys & 32784) != 0) {
                        --s2.selectedRow;

                        if (s2.selectedRow < 0) {
                            // Wraps among the flagged levels; from row 0 it goes to the last one.
                            s2.selectedRow = s2.countUnlocked() - 1;
                        }

                        // Loads the resource of the newly shown level so the screen can draw its
                        // icon.
                        s2.resources.loadResource(s2.resources, s2.menuIds[s2.findSelectedLevel()]);
                    } else if ((newKeys & 65600) != 0) {
                        ++s2.selectedRow;

                        if (s2.selectedRow >= s2.countUnlocked()) {
                            s2.selectedRow = 0;
                        }

                        s2.resources.loadResource(s2.resources, s2.menuIds[s2.findSelectedLevel()]);
                    } else if ((newKeys & 4128) != 0 || heldKeys == 6) {
                        s2.levelIndex = s2.selectedRow;
                        s2.selectLevel();
                        s2.changeState(0);
                    }
                } else if (st != 30 && st != 31) {
                    if (menuKind == 1) {
                        int min;
                        if (st == 26) {
                            // Only starsCount + 1 worlds are reachable; with no finished world,
                            // both directions keep the cursor at 0.
                            min = Math.min(this.menuItems.length, this.starsCount + 1);
                            short action = this.menuItems[this.cursor];
                            // 8196 is UP (8192) plus digit 2 (4), and 16640 is DOWN (16384) plus
                            // digit 8 (256).
                            if ((newKeys & 8196) != 0) {
                                // Adding min - 1 keeps the result non-negative; with 5 rows, up
                                // from 0 gives (0 + 4) % 5 = 4.
                                this.cursor = (this.cursor + min - 1) % min;
                            } else if ((newKeys & 16640) != 0) {
                                this.cursor = (this.cursor + 1) % min;
                            } else if ((newKeys & 4128) != 0 || heldKeys == 6) {
                                handleMenuAction(st, action);
                            }
                        } else {
                            min = this.menuItems.length;
                            short action = this.menuItems[this.cursor];
                            if ((newKeys & 8196) != 0) {
                                this.cursor = (this.cursor + min - 1) % min;
                                // A separator entry of -1 is skipped by one more step; two
                                // separators in a row would still be landed on.
                                if (this.menuItems[this.cursor] == -1) {
                                    this.cursor = (this.cursor + min - 1) % min;
                                }
                            } else if ((newKeys & 16640) != 0) {
                                this.cursor = (this.cursor + 1) % min;
                                if (this.menuItems[this.cursor] == -1) {
                                    this.cursor = (this.cursor + 1) % min;
                                }
                            } else if ((newKeys & 4128) != 0 || heldKeys == 6) {
                                handleMenuAction(st, action);
                            }
                        }
                    } else if (menuKind == 2) {
                        byte oldPage = this.pageNum;
                        if ((newKeys & 32784) != 0 && oldPage > 0) {
                            --this.pageNum;
                        }

                        // Soft key kind 12 also turns the page; it is shown only while a later
                        // page exists.
                        if (((newKeys & 65600) != 0 || heldKeys == 12) && oldPage < this.pageCount - 1) {
                            ++this.pageNum;
                        }

                        if (oldPage != this.pageNum) {
                            this.showStars(this.pageNum + 1);
                            // The right key shows Back (3); the left key shows 12 until the last
                            // page, then nothing.
                            this.setInfoBar(3, this.pageNum == this.pageCount - 1 ? 0 : 12);
                        }
                    } else if (menuKind == 3) {
                        // A press with no soft key gives heldKeys 0. When infoRight is also 0, as
                        // on screens 78 to 80, that press takes the decline branch, which those
                        // states answer by re-entering themselves.
                        if (heldKeys != 0 || newKeys != 0) {
                            if ((newKeys & 4128) != 0 || heldKeys == this.infoLeft) {
                                this.handleSoftKey(st, true);
                            } else if (heldKeys == this.infoRight) {
                                this.handleSoftKey(st, false);
                            }
                        }
                    } else if (st == 4 && (heldKeys == 4 || (newKeys & 4128) != 0)) {
                        int next = 82;
                        if (!this.isPerfect && this.completed[this.worldIndex][this.stageIndex]) {
                            next = 78;
                        }

                        this.changeState(next);
                    }
                } else {
                    // Language lists 30 and 31 wrap over maxPage entries. Choosing one applies it,
                    // saves, and tells a running MenuPanel. 30 (first run) continues to the sound
                    // prompt 75, and 31 returns to settings 29.
                    int nItems = maxPage;
                    if ((newKeys & 8196) != 0) {
                        this.cursor = (this.cursor + nItems - 1) % nItems;
                    } else if ((newKeys & 16640) != 0) {
                        this.cursor = (this.cursor + 1) % nItems;
                    } else if ((newKeys & 4128) != 0 || heldKeys == 6) {
                        applySetting(this.cursor);
                        this.saveSettings();
                        if (this.inPlayMode) {
                            this.menu.onLanguageChanged();
                        }

                        if (st == 30) {
                            this.changeState(75);
                        } else {
                            this.changeState(29);
                        }
                    }
                }

                inputBits = 0;
                s2.resetInputBits();
            }
        }
    }

    /**
     * Draws every non-play screen over the optional panel frame. Menus are clipped between a top
     * and a bottom margin, and the soft key bar is drawn last. Landscape orientation gets a plain
     * message and pauses the game instead.
     */
    public final synchronized void paint(Graphics graphics) {
        // A wider than tall screen shows the rotate message and pauses; a later portrait paint
        // calls showNotify, which resumes.
        if (((FullCanvas) this).getWidth() > ((FullCanvas) this).getHeight()) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, ((FullCanvas) this).getWidth(), ((FullCanvas) this).getHeight());
            graphics.setColor(255, 255, 255);
            graphics.drawString("PLEASE ROTATE THE SCREEN TO", 35, 100, 20);
            graphics.drawString("VIEW THIS APPLICATION.", 55, 120, 20);
            GameScreen self = this;
            self.pause();
        } else {
            this.showNotify();
            GraphicsUtil.setGraphics(graphics);
            if (this.state != 0) {
                if (this.drawOverlay && this.menu != null) {
                    this.menu.paint(graphics);
                }

                Graphics g = graphics;
                GameScreen self = this;
                int rowH = GraphicsUtil.getLineHeight();
                int width = ((FullCanvas) self).getWidth();
                int height = ((FullCanvas) self).getHeight();
                int halfW = width >> 1;
                int halfH = height >> 1;
                byte curState;
                int menuKind = (curState = self.state) / 25;
                // Outside a run the whole screen is cleared to color 43; the top-level menus also
                // get a header band with frame 0 of sprite 46 centred.
                if (!self.inPlayMode) {
                    g.setClip(0, 0, width, height);
                    self.resources.setColor(g, 43);
                    g.fillRect(0, 0, width, height);
                    switch (curState) {
                        case 25:
                        case 29:
                        case 31:
                        case 75:
                        case 89:
                            self.resources.setColor(g, 45);
                            g.fillRect(0, 1, width, 40);
                            self.resources.setColor(g, 48);
                            g.fillRect(0, 0, width, 40);
                            self.resources.drawFrame(g, 46, 0, halfW, 6);
                            break;
                        default:
                            break;
                    }
                }

                // Margins for the clipped content area. In play mode the bottom margin grows to
                // 78, so in a 208-pixel-high screen the area shrinks from 164 to 111 rows.
                int topH = 26;
                int bottomH = 18;
                if (self.inPlayMode) {
                    topH = 19;
                    bottomH += 60;
                }

                int areaH = height - topH - bottomH;
                int areaMid = topH + (areaH >> 1);
                g.setClip(0, topH, width, areaH);
                if (menuKind == 1) {
                    // World list: each row shows its name and label 81 or 82, depending on whether
                    // the cursor may reach it.
                    if (curState == 26) {
                        int itemW = self.resources.getFrameWidth(69, 0);
                        int itemH = self.resources.getFrameHeight(69, 0) + 4;
                        int x0 = halfW - (itemW >> 1);
                        int textX = x0 + self.resources.getPointX(69, 0, 0) + 25;
                        int txtY = self.resources.getPointY(69, 0, 0);
                        int iconX = x0 + self.resources.getPointX(69, 0, 1);
                        int iconY = self.resources.getPointY(69, 0, 1);
                        int count = self.menuItems.length;
                        int unlockedCount = self.starsCount + 1;
                        int y = Math.max(topH, halfH - topH - (itemH >> 1));
                        self.resources.setColor(g, 3);
                        self.drawPanel(g, x0, y - 2, itemW - 5, 18, 44, 46);
                        self.drawLabel(g, 46, x0 + 2, y - 1, 20);
                        self.resources.setColor(g, 3);
                        y += 10;

                        for (int idx = 0; idx != count; ++idx) {
                            self.resources.drawFrame(g, 69, 0, x0, y + 15);
                            if (idx == self.cursor) {
                                self.resources.drawFrame(g, 69, 1, x0, y + 15);
                            }

                            self.drawLabel(g, self.menuItems[idx], textX - 9, y + txtY + 17, 20);
                            self.drawLabel(g, (idx < unlockedCount) ? 81 : 82, iconX, y + iconY + 11, 20);
                            y += itemH + 5;
                        }
                    } else if (curState == 28) {
                        int width1 = ((FullCanvas) self).getWidth();
                        int height1 = ((FullCanvas) self).getHeight();
                        int centerX = width1 >> 1;
                        // Arrows sit just inside the edges; with centerX 88, arrowOffset is 88 - 1
                        // = 87.
                        int arrowOffset = centerX - (centerX >> 6);
                        int sel = self.findSelectedLevel();
                        int titleId = 89;
                        int titleW = ((FullCanvas) self).getWidth();
                        int titleH = ((FullCanvas) self).getHeight();
                        int titleBarW = ((FullCanvas) self).getWidth() - 20;
                        g.setClip(0, 4, titleW, titleH);
                        self.resources.setColor(g, 42);
                        g.fillRect(10, 10, titleBarW, 17);
                        self.drawLabel(g, titleId, ((FullCanvas) self).getWidth() >> 1, 9, 17);
                        int nameBoxW = width1 - 14;
                        int nameBoxX = width1 - nameBoxW >> 1;
                        self.resources.setColor(g, 42);
                        g.fillRect(nameBoxX, 28, nameBoxW, 19);
                        int arrowW = self.resources.getFrameWidth(72, 0);
                        short nameId = self.levelIds[sel];
                        int nameRight = centerX + arrowOffset - arrowW;
                        int nameLeft = centerX - arrowOffset + arrowW;
                        if (nameId >= 0) {
                            TextBuffer levelName = loadText(nameId);
                            if (levelName != null) {
                                int nameW = GraphicsUtil.getTextWidth(levelName);
                                int space = nameRight - nameLeft + 1;
                                // A name that fits is centred between the arrows; a longer one
                                // scrolls inside a narrowed clip.
                                if (nameW <= space) {
                                    drawText(levelName, (nameLeft + nameRight) / 2, 30, 17);
                                } else {
                                    // name too wide: slide it back and forth inside the box
                                    int clipX = g.getClipX();
                                    int clipY = g.getClipY();
                                    int clipW = g.getClipWidth();
                                    int clipH = g.getClipHeight();
                                    g.setClip(nameLeft + 3, 0, space - 6, self.getHeight());
                                    long time = System.currentTimeMillis();
                                    int startX = nameRight - nameW - 3;
                                    int endX = nameLeft + 3;
                                    int phase;
                                    // In each 1500 ms cycle the name slides from right-aligned
                                    // (startX) to left-aligned (endX) over 1000 ms and then holds
                                    // for 500 ms. At 500 ms it is halfway.
                                    int nameX = (phase = (int) (time % 1500L)) >= 1000 ? endX
                                            : startX + (endX - startX) * phase / 1000;
                                    // Every second 1500 ms cycle mirrors the position, so the name
                                    // slides back from left to right.
                                    if (time % 3000L >= 1500L) {
                                        nameX = -nameX + startX + endX;
                                    }

                                    drawText(levelName, nameX, 30, 20);
                                    // Restores the clip so the rest of the screen is not cut to
                                    // the name box.
                                    g.setClip(clipX, clipY, clipW, clipH);
                                }
                            }
                        }

                        self.resources.drawFrame(g, 72, 0, centerX - arrowOffset, 33);
                        self.resources.drawFrame(g, 72, 1, centerX + arrowOffset, 33);
                        self.resources.setColor(g, 42);
                        g.fillRect(10, 48, 140, 67);
                        // The last path entry gives the distance shown.
                        byte lastTrack = (byte) (self.trackCount[sel] - 1);
                        self.appendNumber(self.formatDistance(self.yCoords[sel][lastTrack]), false, self.numberBuffer);
                        self.drawLabel(g, 75, 13, 50, 20);
                        drawText(self.numberBuffer, 147, 45, 24);
                        // Maps the level time onto 0 to 100. Example: with v - minY = 500 and
                        // range 1000, scaleY = 4294967, the first product is 32767 and the second
                        // is 3276700, so >> 16 shows 49.
                        self.appendNumber(mulFixed(mulFixed(self.levelTimes[sel] - minY, scaleY), maxFixed) >> 16, false, self.numberBuffer);
                        self.drawLabel(g, 76, 13, 68, 20);
                        drawText(self.numberBuffer, 147, 63, 24);
                        self.appendNumber(mulFixed(mulFixed(self.xCoords[sel][0] - minX, scaleX), maxFixed) >> 16, false, self.numberBuffer);
                        self.drawLabel(g, 77, 13, 86, 20);
                        drawText(self.numberBuffer, 147, 86, 24);
                        // Icon centred in the space below the stats, above the two 18-pixel bars.
                        self.resources.drawFrame(g, self.iconIds[sel], 0, width1 >> 1, 99 + (height1 - 99 - 18 - 18 >> 1));
                    } else if (curState != 30 && curState != 31) {
                        int a1 = self.resources.getPointX(71, 0, 0);
                        int b1 = self.resources.getPointY(71, 0, 0);
                        int itemW = self.resources.getPointX(70, 0, 0) + 20;
                        int b2 = self.resources.getPointY(70, 0, 0);
                        int count = this.menuItems.length;
                        if (this.menuItems == this.levelIds) {
                            --count;
                        }

                        int rowW = self.resources.getFrameWidth(71, 0);
                        int b3 = self.resources.getFrameHeight(71, 0);
                        // Height of the rows; the stage list 27 doubles it because each stage
                        // takes two rows.
                        int i9 = count * b3 + 1;
                        if (curState == 27) {
                            i9 <<= 1;
                        }

                        if (curState == 27) {
                            self.drawBox(g, 148, i9, halfW, areaMid - 10);
                        } else if (curState == 29) {
                            self.drawBox(g, 146, i9, halfW - 10, areaMid);
                        } else {
                            self.drawBox(g, 137, i9, halfW, areaMid);
                        }

                        int e = self.drawX;
                        int f = self.drawY;

                        for (int i10 = 0; i10 != count; ++i10) {
                            short s = this.menuItems[i10];
                            int i11 = -1;
                            // Toggle rows show a value label: 13 or 11 for the on/off flags, and
                            // 52 or 51 for the distance flag.
                            if (s == 30) {
                                i11 = ResourceManager.isAudioOn() ? 13 : 11;
                            } else if (s == 31) {
                                i11 = this.vibrationEnabled ? 13 : 11;
                            } else if (s == 54) {
                                i11 = this.soundEnabled ? 13 : 11;
                            } else if (s == 50) {
                                i11 = this.useMiles ? 52 : 51;
                            }

                            if (i10 == this.cursor) {
                                // The cursor uses frame 1 of sprite 71 on value rows and frame 0
                                // elsewhere; plain rows in 27 and 29 also get a second frame
                                // shifted right.
                                int i12 = (i11 == -1) ? 0 : 1;
                                if ((curState == 29 || curState == 27) && i12 == 0) {
                                    this.resources.drawFrame(g, 71, 0, (width - 143 >> 1) + 143 - (rowW - 6) + 5 + 10, f);
                                }

                                this.resources.drawFrame(g, 71, i12, e, f);
                            }

                            if (curState == 27) {
                                this.drawLabel(g, s, e + a1 - 2, f + b1, 20);
                            } else {
                                this.drawLabel(g, s, e + a1, f + b1, 20);
                            }

                            if (i11 != -1) {
                                this.resources.drawFrame(g, 70, 0, e + 30, f);
                                this.drawLabel(g, i11, e + itemW + 40, f + b2, 24);
                            }

                            // Row 23 of the main menu is outlined in a fixed color.
                            if (curState == 25 && s == 23) {
                                g.setColor(16365349);
                                g.drawRect((width - 120) / 2 - 11, f + 1 + 2, 154, b3 - 1);
                            }

                            f += b3;
                            // The stage list adds a second row showing label 64 or 86 for the
                            // stage's completion flag.
                            if (curState == 27) {
                                this.drawLabel(g, this.completed[this.worldIndex][i10] ? 64 : 86, e + 120 + 23, f - b1 + 4, 24);
                                f += b3;
                            }
                        }
                    } else {
                        // Language list, drawn from the current language table, with the box
                        // placed a little lower in play mode.
                        int listTop = 26;
                        int listBottom = 18;
                        if (self.inPlayMode) {
                            listTop = 19;
                            listBottom += 60;
                        }

                        int listY = listTop + (((FullCanvas) self).getHeight() - listTop - listBottom - 10 >> 1);
                        int a1 = self.resources.getPointX(71, 0, 0);
                        int b1 = self.resources.getPointY(71, 0, 0);
                        self.resources.getPointX(70, 0, 0);
                        self.resources.getPointY(70, 0, 0);
                        int count = maxPage;
                        int i11 = self.resources.getFrameHeight(71, 0) - 1;
                        int i12 = count * i11 + 1;
                        if (self.inPlayMode) {
                            self.drawBox(g, 138, i12, ((FullCanvas) self).getWidth() >> 1, listY + 15);
                        } else {
                            self.drawBox(g, 138, i12, ((FullCanvas) self).getWidth() >> 1, listY + 2);
                        }

                        int e = self.drawX;
                        int f = self.drawY;

                        for (int i13 = 0; i13 != count; ++i13) {
                            TextBuffer item = GraphicsUtil.getTableString(i13, 0, null);
                            if (i13 == self.cursor) {
                                self.resources.drawFrame(g, 71, 0, e, f);
                            }

                            drawText(item, e + a1, f + b1, 20);
                            f += i11;
                        }
                    }
                } else if (menuKind == 2) {
                    g.setClip(0, 4, width, height);
                    int boxCenterY = halfH;
                    int dy = 0;
                    if (self.inPlayMode) {
                        dy = -3;
                        boxCenterY = 140;
                    }

                    // Box height for gridStep + 1 rows; with gridStep 10 and rowH 12 it is 11 * 14
                    // + 6 = 160.
                    int boxH = (gridStep + 1) * (rowH + 2) + 2 + 4;
                    self.drawBox(g, 102, boxH + dy, halfW, boxCenterY);
                    int listX = self.drawX + 5;
                    int listY = self.drawY + 2;
                    int offset = self.pageNum * gridStep;
                    byte step = gridStep;
                    // The last page shows only the remaining lines; 23 lines on page 2 with a step
                    // of 10 give 3.
                    int cnt = Math.min(scratchShorts[0] - offset, step);
                    GraphicsUtil.drawLines(currentText, scratchShorts, offset + 1, cnt, listX, listY, 20);
                    int pageX = self.drawX + 100 - 5;
                    int pageY = self.drawY + boxH - 2 - rowH + dy;
                    int arrowW = self.resources.getFrameWidth(72, 0);
                    // The page label, left arrow and counter are laid out leftwards from the right
                    // arrow, each spaced by its own width.
                    int counterX = pageX - arrowW - 4 - GraphicsUtil.getTextWidth(hudText);
                    int leftArrowX = counterX - 2 - arrowW;
                    TextBuffer pageLabel = GraphicsUtil.getString(26, null);
                    self.drawLabel(g, 26, leftArrowX - 2 - GraphicsUtil.getTextWidth(pageLabel), pageY, 20);
                    if (self.pageNum != 0) {
                        self.resources.drawFrame(g, 72, 0, leftArrowX, pageY);
                    }

                    drawText(hudText, counterX, pageY, 20);
                    if (self.pageNum < self.pageCount - 1) {
                        self.resources.drawFrame(g, 72, 1, pageX, pageY);
                    }
                } else if (menuKind == 3) {
                    // Message screens size their box from the wrapped line count and draw the text
                    // centred at the top of it.
                    self.drawBox(g, 130, scratchShorts[0] * (rowH + 2) - 2 + 4, halfW, areaMid);
                    drawCurrentText(halfW, self.drawY + 2, 17);
                } else if (curState == 1) {
                    g.setClip(0, 0, width, height);
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    self.resources.drawFrame(g, 44, 0, halfW, halfH);
                    self.drawing = false;
                    return;
                } else if (curState == 2) {
                    g.setClip(0, 0, width, height);
                    g.setColor(10472395);
                    g.fillRect(0, 0, width, height);
                    self.resources.drawFrame(g, 45, 0, halfW, halfH);
                    self.drawing = false;
                    return;
                } else if (curState == 3) {
                    g.setClip(0, 0, width, height);
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    drawCurrentText(halfW, halfH, 3);
                } else if (curState == 5) {
                    g.setClip(0, 0, width, height);
                    g.setColor(0);
                    g.fillRect(0, 0, width, height);
                    drawCurrentText(halfW, halfH, 3);
                } else if (curState == 4) {
                    short type = self.getStageType((byte) self.worldIndex, (byte) self.stageIndex);
                    int length = self.timesRef.length;
                    self.drawBox(g, 145, length * (rowH + 2) - 2 + 8, halfW, areaMid);
                    int e = self.drawX;
                    int y = self.drawY + 15;
                    y += 2;
                    // A type 2 stage shows one message chosen by canRetry instead of a time list.
                    if (type == 2) {
                        if (self.canRetry) {
                            self.drawLabel(g, 69, e + 5, y, 20);
                        } else {
                            self.drawLabel(g, 70, e + 5, y, 20);
                        }
                    } else {
                        drawText(self.menu.getResultText(), e + 120 - 30, y - 15, 24);

                        for (int i9 = 0; i9 != length; ++i9) {
                            // The row at bestIndex gets the highlight frame.
                            if (i9 == self.bestIndex) {
                                self.resources.drawFrame(g, 71, 0, e, y - 2);
                            }

                            drawText(self.itemLabels[i9], e + 5, y, 20);
                            drawText(self.itemValues[i9], e + 120 - 14, y, 24);
                            y += rowH + 2;
                        }
                    }
                }

                // Drawn only when at least one soft key kind is set; the left icon is anchored
                // left and the right icon right.
                if (self.infoLeft != 0 || self.infoRight != 0) {
                    int width1 = ((FullCanvas) self).getWidth();
                    int height1 = ((FullCanvas) self).getHeight();
                    int barY = height1 - 18;
                    g.setClip(0, barY, width1, 18);
                    self.resources.setColor(g, 44);
                    g.fillRect(0, barY, width1, 18);
                    self.drawIcon(g, self.infoLeft, 73, 0, height1, 20, false);
                    self.drawIcon(g, self.infoRight, 74, width1, height1, 24, false);
                }
            } else {
                this.menu.paint(graphics);
            }

            this.drawing = false;
        }
    }

    /**
     * Codes -10 and -11 are ignored on press only; their releases still reach mapKey. Events
     * beyond eight per frame are dropped.
     */
    public final void keyPressed(int keyCode) {
        int key;
        if (keyCode == -10 || keyCode == -11) {
            return;
        }

        if ((key = this.mapKey(keyCode)) != -1 && this.keyCount < this.keyQueue.length) {
            this.keyQueue[this.keyCount++] = key;
        }
    }

    public final void keyReleased(int keyCode) {
        int key;
        if ((key = this.mapKey(keyCode)) != -1 && this.keyCount < this.keyQueue.length) {
            this.keyQueue[this.keyCount++] = -key;
        }
    }

    /**
     * Digits '0' to '9' map to bits 1 to 512, '#' to 1024 and '*' to 2048, and codes -8, -7 and -6
     * to the three highest bits. Other keys go through getGameAction: UP 8192, LEFT 32768, RIGHT
     * 65536, DOWN 16384 and FIRE 4096. Anything else, or a failing lookup, returns -1.
     */
    private int mapKey(int keyCode) {
        switch (keyCode) {
            case -8:
                return 524288;
            case -7:
                return 262144;
            case -6:
                return 131072;
            case 35:
                return 1024;
            case 42:
                return 2048;
            case 48:
                return 1;
            case 49:
                return 2;
            case 50:
                return 4;
            case 51:
                return 8;
            case 52:
                return 16;
            case 53:
                return 32;
            case 54:
                return 64;
            case 55:
                return 128;
            case 56:
                return 256;
            case 57:
                return 512;
            default:
                try {
                    switch (this.getGameAction(keyCode)) {
                        case 1:
                            return 8192;
                        case 2:
                            return 32768;
                        case 5:
                            return 65536;
                        case 6:
                            return 16384;
                        case 8:
                            return 4096;
                        default:
                            return -1;
                    }
                } catch (Exception e) {
                    return -1;
                }
        }
    }

    public static void clearInputBits(int mask) {
        inputBits &= ~mask;
    }

    /**
     * Clears the soft key latch and only the 524288 bit; the other soft key bits stay held until
     * released.
     */
    private void resetInputBits() {
        prevInputBits = 0;
        clearInputBits(524288);
    }

    /**
     * Takes the right kind first and the left kind second.
     */
    public final void setInfoBar(int right, int left) {
        this.infoLeft = left;
        this.infoRight = right;
    }

    /**
     * Room for 254 line entries after the count; progress starts with zero lines.
     */
    private static void initScratchTables() {
        scratchShorts = new short[255];
        scratchShorts[0] = 0;
        scoreTable = new short[10][5];

        for (int i = 0; i < 10; i += 1) {
            scoreTable[i][0] = 0;
        }
    }

    /**
     * Loads a text by id, wraps it to maxWidth into the shared line table and returns the line
     * count. Ids of 0 or less return 0 and leave the table unchanged. 124 is the '|' character,
     * the same separator changeState puts between parts of a message.
     */
    private int layoutText(int textId, int maxWidth) {
        if (textId <= 0) {
            return 0;
        } else {
            currentText = loadText(textId);
            // Text 33 gets the MIDlet-Version property appended.
            if (textId == 33) {
                String version = ((MIDlet) this.app).getAppProperty("MIDlet-Version");
                currentText = (currentText.concat(version));
            }

            GraphicsUtil.wrapText(currentText, scratchShorts, maxWidth, (short) 124);
            return scratchShorts[0];
        }
    }

    /**
     * Wraps an already built text at width 120 and returns its line count; null gives 0 and keeps
     * the previous text.
     */
    private static int measureText(TextBuffer text, int maxWidth) {
        if (text == null) {
            return 0;
        } else {
            currentText = text;
            GraphicsUtil.wrapText(text, scratchShorts, 120, (short) 124);
            return scratchShorts[0];
        }
    }

    private static void drawCurrentText(int x, int y, int align) {
        GraphicsUtil.drawLines(currentText, scratchShorts, 1, scratchShorts[0], x, y, align);
    }

    public final void drawLabel(Graphics graphics, int labelId, int x, int y, int anchor) {
        if (labelId >= 0) {
            TextBuffer text;
            drawText(text = loadText(labelId), x, y, anchor);
        }
    }

    /**
     * With the VCENTER bit (2) set, y is raised by half the font height before drawing; the anchor
     * is passed on unchanged.
     */
    public static void drawText(TextBuffer text, int x, int y, int anchor) {
        if (text != null) {
            if ((anchor & 2) != 0) {
                y -= GraphicsUtil.getFontHeight() >> 1;
            }

            GraphicsUtil.drawText(text, x, y, anchor);
        }
    }

    /**
     * Stores the language index, switches the font tables to it and refreshes them.
     */
    private static void applySetting(int level) {
        currentLevel = level;
        GraphicsUtil.setLanguage(level);
        GraphicsUtil.refresh(1);
    }

    /**
     * Writes the decimal digits into buffer from position 0 and sets its length. Leading zeros are
     * skipped by dividing from 1000000000 down. Example: 305 writes '3' at div 100, then '0' and
     * '5', giving length 3.
     */
    public final void appendNumber(int value, boolean padZero, TextBuffer buffer) {
        loadText(17);
        boolean negative = value < 0;
        if (negative) {
            value = -value;
        }

        int idx = 0;
        if (value == 0) {
            buffer.setChar(0, '0');
            ++idx;
        } else {
            boolean started = false;
            int div = 1000000000;

            while (div > 0) {
                int digit = value / div;
                if (digit != 0 || started) {
                    if (negative && !started) {
                        buffer.setChar(0, '-');
                    }

                    started = true;
                    buffer.setChar(idx, (char) (48 + digit));
                    ++idx;
                }

                value -= digit * div;
                div /= 10;
            }
        }

        buffer.setLength(idx);
    }

    /**
     * Ids 0 and 1 come from the current language table; larger ids come from the string table.
     */
    public static TextBuffer loadText(int id) {
        return id <= 1 ? GraphicsUtil.getTableString(GraphicsUtil.getCurrentTable(), id, (TextBuffer) null) : GraphicsUtil.getString(id, (TextBuffer) null);
    }

    /**
     * Padding for a field of two digits (isUnit) or three digits. Example: 7 gives "0" or "00", 42
     * gives "" or "0", and 500 gives "".
     */
    private static String zeroPad(int value, boolean isUnit) {
        if (value < 10) {
            return isUnit ? "0" : "00";
        }
        // three-digit fields also need one leading zero below 100
        if (!isUnit && value < 100) {
            return "0";
        }
        return "";
    }

    /**
     * Shifts the input right by 6, then splits the result into minutes, seconds and a three-digit
     * remainder. Example: 4000000 gives 62500 ticks, 62 seconds and 500, shown as "1:02", then
     * label 90, then "500".
     */
    public final TextBuffer formatTime(long timeMs, boolean includeMillis) {
        long ticks = timeMs >> 6;
        int rawSeconds = (int) (ticks / 1000L);
        int millis = (int) ticks - rawSeconds * 1000;
        int minutes = rawSeconds / 60;
        int seconds = rawSeconds - minutes * 60;
        String secPad = zeroPad(seconds, true);
        String msPad = zeroPad(millis, false);
        String milliUnit = loadText(90).toString();
        return new TextBuffer(Integer.toString(minutes) + ":" + secPad + Integer.toString(seconds) + milliUnit + msPad + Integer.toString(millis));
    }

    /**
     * Kinds 1 to 12 select a label id; any other non-zero kind gives -1, which drawLabel skips.
     * The label sits at the sprite's first point, 10 pixels up, and the frame is skipped when
     * noFrame is set.
     */
    public final void drawIcon(Graphics graphics, int kind, int sprite, int x, int y, int anchor, boolean noFrame) {
        if (kind != 0) {
            int iconId = -1;
            switch (kind) {
                case 1:
                    iconId = 21;
                    break;
                case 2:
                    iconId = 9;
                    break;
                case 3:
                    iconId = 2;
                    break;
                case 4:
                    iconId = 12;
                    break;
                case 5:
                    iconId = 7;
                    break;
                case 6:
                    iconId = 15;
                    break;
                case 7:
                    iconId = 5;
                    break;
                case 8:
                    iconId = 6;
                    break;
                default:
                    switch (kind) {
                        case 9:
                            iconId = 18;
                            break;
                        case 10:
                            iconId = 10;
                            break;
                        case 11:
                            iconId = 16;
                            break;
                        case 12:
                            iconId = 22;
                            break;
                    }
                    break;
            }

            if (!noFrame) {
                this.resources.drawFrame(graphics, sprite, 0, x, y);
            }

            this.drawLabel(graphics, iconId, x + this.resources.getPointX(sprite, 0, 0), y + this.resources.getPointY(sprite, 0, 0) - 10, anchor);
        }
    }

    /**
     * Fills the screen and draws label 8 between two 2-pixel bars. Each bar is split at progress
     * percent of the width: with width 176 and progress 50, the left 88 pixels use color 46 and
     * the rest color 45.
     */
    public final void drawTransition(Graphics g, int progress) {
        ResourceManager manager = this.resources;
        int sw = ((FullCanvas) this).getWidth();
        int sh = ((FullCanvas) this).getHeight();
        int barH = 8 + GraphicsUtil.getLineHeight();
        int topY = (sh - barH >> 1) - 2;
        int bottomY = sh + barH >> 1;
        int textY = topY + 2 + 4;
        int px = progress * sw / 100;
        this.resources.setColor(g, 43);
        g.fillRect(0, 0, sw, sh);
        this.drawLabel(g, 8, sw >> 1, textY, 17);
        manager.setColor(g, 46);
        g.fillRect(0, topY, px, 2);
        g.fillRect(0, bottomY, px, 2);
        this.resources.setColor(g, 45);
        g.fillRect(px, topY, sw - px, 2);
        g.fillRect(px, bottomY, sw - px, 2);
    }

    /**
     * Reads a count byte, then that many y,x byte pairs. An IO error keeps the pairs read so far.
     */
    private void loadOffsets() {
        try {
            InputStream stream = this.resources.openStream(52);
            DataInputStream dataIn = new DataInputStream(stream);

            this.tableLength = dataIn.readByte();
            this.xTable = new byte[this.tableLength];
            this.yTable = new byte[this.tableLength];

            for (int i = 0; i < this.tableLength; ++i) {
                this.yTable[i] = dataIn.readByte();
                this.xTable[i] = dataIn.readByte();
            }
        } catch (IOException e) {
            // no-op
        }
    }

    /**
     * Collects garbage and sleeps a fixed 20 ms.
     */
    public static void pauseFrame(int delayMs) {
        System.gc();

        try {
            Thread.sleep(20L);
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Opens resource 1 twice: first to read only the level count and size every table, then again
     * to read every record. Each record holds ids, group, length, sizes, five sprite parts, timing
     * values and a path of pointCount points.
     */
    private void loadLevels() {
        try {
            InputStream stream = this.resources.openStream(1);
            DataInputStream dataIn = new DataInputStream(stream);
            byte count = dataIn.readByte();
            dataIn.close();
            System.gc();

            this.levelIds = new short[count];
            this.levelTimes = new int[count];
            this.goldTimes = new int[count];
            this.silverTimes = new int[count];
            this.bronzeTimes = new int[count];
            this.trackCount = new byte[count];
            this.xCoords = new int[count][];
            this.tCoords = new int[count][];
            this.yCoords = new int[count][];
            this.flags = new int[count];
            this.iconIds = new int[count];
            this.menuIds = new int[count];
            this.widths = new int[count];
            this.lengths = new int[count];
            this.spriteLists = new int[count][];
            this.heights = new int[count];
            this.offsets = new int[count];
            this.groupIds = new int[count];
            this.speeds = new int[count];

            stream = this.resources.openStream(1);
            dataIn = new DataInputStream(stream);
            byte n = dataIn.readByte();

            for (int i = 0; i < n; ++i) {
                this.levelIds[i] = dataIn.readShort();
                this.groupIds[i] = dataIn.readInt();
                this.lengths[i] = dataIn.readInt();
                this.widths[i] = dataIn.readShort();
                this.speeds[i] = dataIn.readShort();
                this.iconIds[i] = dataIn.readShort();
                this.menuIds[i] = dataIn.readShort();
                this.spriteLists[i] = new int[5];

                for (int j = 0; j < 5; ++j) {
                    this.spriteLists[i][j] = dataIn.readShort();
                }

                this.heights[i] = dataIn.readShort();
                this.offsets[i] = dataIn.readShort();
                this.flags[i] = dataIn.readInt();
                this.levelTimes[i] = dataIn.readInt();
                this.goldTimes[i] = dataIn.readInt();
                this.silverTimes[i] = dataIn.readInt();
                this.bronzeTimes[i] = dataIn.readInt();
                byte pointCount = dataIn.readByte();
                this.trackCount[i] = pointCount;

                int[] xs = new int[pointCount];
                this.xCoords[i] = xs;
                int[] ts = new int[pointCount];
                this.tCoords[i] = ts;
                int[] ys = new int[pointCount];
                this.yCoords[i] = ys;

                for (int j = 0; j < this.trackCount[i]; ++j) {
                    // Every point is multiplied by scale as it is read.
                    xs[j] = dataIn.readInt() * scale;
                    ys[j] = dataIn.readInt() * scale;
                    if (j == 0) {
                        ts[j] = 0;
                    } else {
                        // The t value of each point after the first is derived from the previous
                        // point's y through mulFixed; the first is 0.
                        ts[j] = mulFixed(ys[j - 1], 54591);
                    }
                }
            }
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Finds the range of first x coordinates and of times over flagged levels only. The minimums
     * are then multiplied by 58982 in 16.16, a factor below one, so even the smallest level maps
     * above 0. Each scale is 65536 << 16 divided by its range, so mulFixed by it divides by that
     * range.
     */
    private void computeBounds() {
        int levelCount = this.levelIds.length;
        int maxX = 0;
        int maxY = 0;
        minX = Integer.MAX_VALUE;
        minY = Integer.MAX_VALUE;

        for (int i = 0; i < levelCount; ++i) {
            if ((this.flags[i] & 1) != 0) {
                maxX = Math.max(maxX, this.xCoords[i][0]);
                minX = Math.min(minX, this.xCoords[i][0]);
                maxY = Math.max(maxY, this.levelTimes[i]);
                minY = Math.min(minY, this.levelTimes[i]);
            }
        }

        minX = mulFixed(minX, 58982);
        minY = mulFixed(minY, 58982);
        scaleX = divFixed(65536, maxX - minX);
        scaleY = divFixed(65536, maxY - minY);
        clampMin = -32768;
    }

    /**
     * Loads every id whose mask shares a bit with mask, retrying each one every 16 ms until
     * loadResource reports success. This blocks the calling thread for as long as that takes.
     */
    private void waitForResources(int mask) {
        ResourceManager manager = this.resources;

        for (int i = 0; resourceTable[i << 1] != -1; ++i) {
            if ((resourceTable[(i << 1) + 1] & mask) != 0) {
                while (!manager.loadResource(manager, resourceTable[i << 1])) {
                    try {
                        Thread.sleep(16L);
                        System.gc();
                    } catch (InterruptedException e) {
                        // no-op
                    }
                }
            }
        }

        System.gc();

        try {
            Thread.sleep(16L);
        } catch (InterruptedException e) {
            // no-op
        }
    }

    /**
     * Unloads every id whose mask shares a bit with mask, then collects garbage and pauses 16 ms.
     */
    final void releaseResources(int mask) {
        ResourceManager manager = this.resources;

        for (int i = 0; resourceTable[i << 1] != -1; ++i) {
            if ((resourceTable[(i << 1) + 1] & mask) != 0) {
                manager.unload(resourceTable[i << 1]);
            }
        }

        System.gc();

        try {
            Thread.sleep(16L);
        } catch (InterruptedException e) {
            // no-op
        }
    }

    /**
     * Counts levels with flag bit 0 set; the level select screen cycles over this many rows.
     */
    private int countUnlocked() {
        int count = 0;
        for (int i = 0; i < this.flags.length; ++i) {
            if ((this.flags[i] & 1) != 0) {
                ++count;
            }
        }
        return count;
    }

    public final byte getPathCount() {
        return this.trackCount[this.levelIndex];
    }

    public final int getLevelIndex() {
        return this.levelIndex;
    }

    /**
     * Opens resource 41 twice: first to size the world tables from the count, then to read, for
     * each world, its id, its stage count, and four values per stage.
     */
    private void loadWorlds() {
        try {
            InputStream stream = this.resources.openStream(41);
            DataInputStream dataIn = new DataInputStream(stream);
            this.worldCount = dataIn.readByte();
            dataIn.close();
            System.gc();

            this.worldIds = new short[this.worldCount];
            this.stageCounts = new short[this.worldCount];
            this.stageTypes = new short[this.worldCount][];
            this.stageParams = new short[this.worldCount][];
            this.stageSubtypes = new short[this.worldCount][];
            this.stageValues = new short[this.worldCount][];

            stream = this.resources.openStream(41);
            dataIn = new DataInputStream(stream);
            dataIn.readByte();

            for (int i = 0; i < this.worldCount; ++i) {
                this.worldIds[i] = dataIn.readShort();
                byte stageN = dataIn.readByte();
                this.stageCounts[i] = stageN;
                this.stageTypes[i] = new short[stageN];
                this.stageParams[i] = new short[stageN];
                this.stageSubtypes[i] = new short[stageN];
                this.stageValues[i] = new short[stageN];

                for (int j = 0; j < stageN; ++j) {
                    this.stageTypes[i][j] = dataIn.readByte();
                    this.stageParams[i][j] = dataIn.readByte();
                    // The subtype is stored as a short but cast to byte, so only the low 8 bits
                    // survive; 300 becomes 44.
                    this.stageSubtypes[i][j] = (byte) dataIn.readShort();
                    this.stageValues[i][j] = dataIn.readByte();
                }
            }
        } catch (Exception e) {
            // no-op
        }
    }

    public final short getStageType(byte world, byte stage) {
        return this.stageTypes[world][stage];
    }

    /**
     * Stage types 0, 1 and 2 map to labels 61, 62 and 63; any other type gives -1.
     */
    private int getStageIcon(byte world, byte stage) {
        switch (this.stageTypes[world][stage]) {
            case 0:
                return 61;
            case 1:
                return 62;
            case 2:
                return 63;
            default:
                return -1;
        }
    }

    public final int getLevelTime() {
        return this.levelTime;
    }

    public final int getGoldTime() {
        return this.goldTime;
    }

    public final int getSilverTime() {
        return this.silverTime;
    }

    public final int getBronzeTime() {
        return this.bronzeTime;
    }

    public final int[] getPathX() {
        return this.pathX;
    }

    public final int[] getPathT() {
        return this.pathT;
    }

    public final int[] getPathY() {
        return this.pathY;
    }

    public final int getBonusCount() {
        return 0;
    }

    /**
     * Prepares the screen for newState and stores it at the end, so this.state still holds the
     * previous state throughout. List states build their items and info bar, text states wrap
     * their text, splash states load their images and set the timer, and results state 4 formats
     * the times and may advance progress.
     */
    public final void changeState(int newState) {
        this.drawOverlay = true;

        if (this.menu != null) {
            this.menu.onStateChange();
        }

        int kind = newState / 25;
        // Leaving play saves the info bar kinds, which are restored when state 0 is re-entered
        // during a run.
        if (this.state == 0) {
            this.scrollPos = this.infoRight;
            this.savedScroll = this.infoLeft;
        }

        if (newState == 0) {
            if (this.inPlayMode) {
                this.setInfoBar(this.scrollPos, this.savedScroll);
            }

            this.menu.resume();
            ResourceManager.resumeAudio();
        } else if (kind == 1) {
            int nextType = newState;
            GameScreen self = this;
            boolean playing = this.inPlayMode;
            short title = 0;
            short[] items = null;
            int nextPage = 3;

            // Main menu: progress is saved, the old cursor restored, and audio stopped in a run or
            // the title track played outside one, after dropping the panel. The right soft key
            // becomes kind 3 (resume) in a run and kind 7 (exit) outside it.
            if (nextType == 25) {
                self.saveProgress();
                self.cursor = self.savedCursor;
                self.savedCursor = 0;
                if (playing) {
                    title = 36;
                    ResourceManager.stopAudio();
                } else {
                    self.menu = null;
                    title = 20;
                    ResourceManager.playTrack(1);
                }

                items = new short[5];
                if (playing) {
                    items[0] = 38;
                } else {
                    items[0] = 25;
                }

                items[1] = 24;
                items[2] = 34;
                if (playing) {
                    items[3] = 37;
                    items[4] = 39;
                    nextPage = 3;
                } else {
                    items[3] = 32;
                    items[4] = 5;
                    nextPage = 7;
                }
            } else {
                // Only the main menu's cursor is remembered when entering a submenu.
                if (self.state == 25) {
                    self.savedCursor = self.cursor;
                }

                self.cursor = 0;
                if (nextType == 26) {
                    title = 46;
                    items = self.worldIds;
                    self.cursor = self.worldIndex;
                } else if (nextType == 27) {
                    title = self.worldIds[self.worldIndex];
                    items = self.stageSubtypes[self.worldIndex];

                    // Writes stage labels into the stageSubtypes row itself, so after this its
                    // values are label ids from getStageIcon.
                    for (byte item = 0; item < items.length; ++item) {
                        items[item] = (short) self.getStageIcon((byte) self.worldIndex, item);
                    }
                } else if (nextType == 28) {
                    // Level select starts at the first flagged level and loads its resource.
                    self.selectedRow = 0;
                    int level = self.menuIds[self.findSelectedLevel()];
                    self.resources.loadResource(self.resources, level);
                } else if (nextType == 29) {
                    title = 24;
                    int itemCount = 5;
                    // Outside a run, settings gain a sixth row, 28, which leads to the progress
                    // reset prompt.
                    if (!playing) {
                        ++itemCount;
                    }

                    items = new short[itemCount];
                    items[0] = 30;
                    items[1] = 31;
                    items[2] = 54;
                    items[3] = 50;
                    items[4] = 1;
                    if (!playing) {
                        items[5] = 28;
                    }
                } else if (nextType == 30 || nextType == 31) {
                    title = 1;
                    // On the first-run language screen 30 the right soft key is hidden, so a
                    // language must be picked.
                    nextPage = nextType == 30 ? 0 : 3;
                }
            }

            self.pendingAction = title;
            self.menuItems = items;
            // Every list gets kind 6 on the left soft key (select) and nextPage on the right.
            self.setInfoBar(nextPage, 6);
        } else if (newState == 50) {
            this.pendingAction = 34;
            this.layoutText(35, 90);
        } else if (newState == 51) {
            this.pendingAction = 32;
            this.layoutText(33, 90);
        } else if (kind == 3) {
            int nextType = newState;
            GameScreen self = this;
            int page = -1;
            int pageCnt = 10;
            int infoKind = 9;
            if (nextType == 78) {
                // Messages 78 and 79 join several labels with '|' and are wrapped by measureText.
                measureText(loadText(85).append("|").appendText(loadText(self.worldIds[self.worldIndex])).append("|").appendText(loadText(self.getStageIcon((byte) self.worldIndex, (byte) self.stageIndex))), 120);
                page = 79;
                pageCnt = 0;
                infoKind = 4;
            } else if (nextType == 79) {
                measureText(loadText(64).append("|").appendText(loadText(self.worldIds[self.worldIndex])), 120);
                page = 79;
                pageCnt = 0;
                infoKind = 4;
            } else if (nextType == 80) {
                self.layoutText(78, 120);
                page = 79;
                pageCnt = 0;
                infoKind = 4;
            } else {
                int textId = -1;
                if (nextType == 75) {
                    page = 4;
                    textId = 45;
                } else if (nextType == 76) {
                    page = 28;
                    textId = 29;
                } else if (nextType == 77) {
                    page = 4;
                    textId = 80;
                    pageCnt = 0;
                    infoKind = 4;
                    self.inPlayMode = false;
                } else if (nextType == 81) {
                    page = 4;
                    textId = 42;
                } else if (nextType == 82) {
                    page = 4;
                    textId = 84;
                } else if (nextType == 88) {
                    page = 4;
                    textId = 43;
                } else if (nextType == 89) {
                    page = 5;
                    textId = 44;
                }

                // Other message states wrap their text id; an id of -1 leaves the previous text in
                // the line table.
                self.layoutText(textId, 120);
            }

            self.pendingAction = (short) page;
            // Message states default to kinds 9 and 10; 77 to 80 show only kind 4 on the left key.
            self.setInfoBar(pageCnt, infoKind);
        } else if (newState == 1) {
            // Each splash loads its own image and unloads the previous one, so at most one splash
            // image is held.
            this.resources.loadResource(this.resources, 40);
            this.timeLeft = 3000;
            this.setInfoBar(0, 0);
        } else if (newState == 2) {
            this.resources.unload(40);
            this.resources.loadResource(this.resources, 47);
            this.timeLeft = 3000;
            this.setInfoBar(0, 0);
        } else if (newState == 3) {
            this.resources.unload(47);
            this.timeLeft = 3000;
            this.layoutText(3, this.getWidth() - 20);
            this.setInfoBar(0, 0);
        } else if (newState == 5) {
            this.timeLeft = 3000;
            this.layoutText(19, this.getWidth() - 20);
            this.setInfoBar(0, 0);
        } else if (newState == 4) {
            int[] times = this.timesRef;
            int length = times.length;
            TextBuffer[] labels = new TextBuffer[length];
            TextBuffer[] values = new TextBuffer[length];
            this.itemLabels = labels;
            this.itemValues = values;

            // Row labels are text 53 plus the row number; values go through formatTime.
            for (int i = 0; i != length; ++i) {
                labels[i] = loadText(53).append(" ").appendNumber(i + 1);
                values[i] = this.formatTime((long) times[i], true);
            }

            short stageType;
            // Type 2 stages count as completed only with canRetry set; other stages only when
            // bestIndex is 0.
            if ((stageType = this.getStageType((byte) this.worldIndex, (byte) this.stageIndex)) == 2) {
                if (this.canRetry) {
                    this.advanceStage();
                }
            } else if (this.bestIndex < 1) {
                this.advanceStage();
            }

            this.pendingAction = 47;
            this.inPlayMode = false;
            this.setInfoBar(0, 4);
        }

        if (kind == 2) {
            if (this.inPlayMode) {
                gridStep = 7;
            } else {
                gridStep = 10;
            }

            this.pageNum = 0;
            // Page count rounds up; 23 lines at 10 per page give 22 / 10 + 1 = 3, and 0 lines
            // still give 1 page.
            this.pageCount = (byte) ((scratchShorts[0] - 1) / gridStep + 1);
            this.showStars(1);
            this.setInfoBar(3, this.pageCount == 1 ? 0 : 12);
        }

        // Stored last, so the branches above could read the previous state.
        this.state = (byte) newState;
    }

    /**
     * Fills with color 44 and outlines with color 46; the outline reaches srcX + width and srcY +
     * height.
     */
    private void drawPanel(Graphics graphics, int srcX, int srcY, int width, int height, int color1, int color2) {
        this.resources.setColor(graphics, 44);
        graphics.fillRect(srcX, srcY, width, height);
        this.resources.setColor(graphics, 46);
        graphics.drawLine(srcX, srcY, srcX + width, srcY);
        graphics.drawLine(srcX + width, srcY, srcX + width, srcY + height);
        graphics.drawLine(srcX + width, srcY + height, srcX, srcY + height);
        graphics.drawLine(srcX, srcY + height, srcX, srcY);
    }

    /**
     * Returns the table index of the selectedRow-th flagged level, or -1 when there are fewer.
     * Example: flags 1, 0, 1, 1 and row 1 give index 2.
     */
    private int findSelectedLevel() {
        int selected = this.selectedRow;

        for (int i = 0; i < this.flags.length; ++i) {
            if ((this.flags[i] & 1) != 0) {
                if (selected == 0) {
                    return i;
                }
                --selected;
            }
        }
        return -1;
    }

    /**
     * Draws a box centred on centerX and centerY, 30 wider and 30 taller than the inner size, with
     * an 18-high title bar showing pendingAction. The content origin goes to drawX and drawY.
     * Example: innerW 137 and centerX 88 give boxW 167, boxX 5 and drawX 20.
     */
    private void drawBox(Graphics graphics, int innerW, int innerH, int centerX, int centerY) {
        int boxW = innerW + 30;
        int boxH = innerH + 20 + 10;
        int boxX = centerX - (boxW >> 1);
        int boxY = centerY - (boxH >> 1);

        this.drawPanel(graphics, boxX, boxY, boxW, boxH, 44, 46);
        this.drawPanel(graphics, boxX, boxY, boxW, 18, 44, 46);

        this.resources.setColor(graphics, 45);
        graphics.fillRect(boxX + 15 - 13, boxY + 20 - 1, boxW - 30 + 28, boxH - 28 + 8);

        this.drawLabel(graphics, this.pendingAction, boxX + 5, boxY + 2, 20);
        this.drawX = boxX + 15;
        this.drawY = boxY + 20;
    }

    /**
     * Builds the page counter text from the page number, the separator and pageCount, replacing
     * hudText.
     */
    private void showStars(int page) {
        appendNumber(page, false, hudText);
        hudText = hudText.append(ResourceManager.separator);
        hudText = hudText.appendValue(this.pageCount);
    }

    /**
     * Copies the chosen level's times and path into the current-run fields, creates or resets the
     * panel, captures the stage's completion flag, clears the saved info bar and enters play mode.
     * Callers set levelIndex first and then move to state 0.
     */
    private void selectLevel() {
        int idx = this.levelIndex;
        this.levelTime = this.levelTimes[idx];
        idx = this.levelIndex;
        this.goldTime = this.goldTimes[idx];
        idx = this.levelIndex;
        this.silverTime = this.silverTimes[idx];
        idx = this.levelIndex;
        this.bronzeTime = this.bronzeTimes[idx];
        idx = this.levelIndex;
        int[] copy = new int[this.xCoords[idx].length];
        System.arraycopy(this.xCoords[idx], 0, copy, 0, copy.length);
        this.pathX = copy;
        idx = this.levelIndex;
        copy = new int[this.tCoords[idx].length];
        System.arraycopy(this.tCoords[idx], 0, copy, 0, copy.length);
        this.pathT = copy;
        idx = this.levelIndex;
        copy = new int[this.yCoords[idx].length];
        System.arraycopy(this.yCoords[idx], 0, copy, 0, copy.length);
        this.pathY = copy;
        this.frame = 0;
        if (this.menu == null) {
            this.menu = new MenuPanel();
        } else {
            this.menu.reset();
        }

        this.isPerfect = this.completed[this.worldIndex][this.stageIndex];
        this.scrollPos = 0;
        this.savedScroll = 0;
        this.inPlayMode = true;
    }

    /**
     * Acts on a confirmed list row. The world and stage lists use the cursor; the other lists use
     * the row's label id either to pick the next state or to toggle a setting. Toggles stay on the
     * same screen, and every setting other than audio is saved at once.
     */
    private void handleMenuAction(int state, short action) {
        int next = -1;

        if (state == 26 && this.cursor == 0) {
            this.worldIndex = this.cursor;
            next = 27;
        } else if (state == 26 && this.cursor == 1) {
            if (this.starsCount >= 1) {
                this.worldIndex = this.cursor;
            } else {
                this.cursor = 0;
            }
            next = 27;
        } else if (state == 27) {
            int wi = this.worldIndex;
            int si = this.cursor;
            this.stageIndex = si;

            short type = this.stageTypes[wi][si];
            short value = this.stageValues[wi][si];
            this.currentValue = value;

            byte sIdx = (byte) si;
            byte wIdx = (byte) wi;
            byte diff = (byte) this.stageParams[wIdx][sIdx];
            this.difficulty = diff;

            if (type == 2) {
                this.levelIndex = 3;
                this.selectLevel();
                this.changeState(0);
            } else {
                this.subState = 0;
                next = 28;
            }
        } else if (action == 2) {
            next = 25;
        } else if (action == 5) {
            next = 89;
        } else if (action == 25) {
            next = 26;
        } else if (action == 38) {
            next = 0;
        } else if (action == 37) {
            next = 81;
        } else if (action == 24) {
            next = 29;
        } else if (action == 34) {
            next = 50;
        } else if (action == 32) {
            next = 51;
        } else if (action == 23) {
            // no-op
        } else if (action == 39) {
            next = 88;
        } else if (action == 30) {
            ResourceManager.setAudioOn(!ResourceManager.isAudioOn());
        } else if (action == 31) {
            this.vibrationEnabled = !this.vibrationEnabled;
            // A 500 vibration confirms turning it on; vibrate does nothing when it was just turned
            // off.
            this.vibrate(500);
            this.saveSettings();
        } else if (action == 54) {
            this.soundEnabled = !this.soundEnabled;
            this.saveSettings();
        } else if (action == 50) {
            this.useMiles = !this.useMiles;
            this.saveSettings();
        } else if (action == 28) {
            next = 76;
        } else if (action == 1) {
            next = 31;
        }

        if (next != -1) {
            this.changeState(next);
        }
    }

    /**
     * Answers a message screen: confirm is the select key or the left soft key, and decline is the
     * right soft key. 78 to 80 re-enter themselves on decline. Confirming exit on 89 leaves next
     * at -1, so changeState stores -1 after running is cleared.
     */
    private void handleSoftKey(int state, boolean confirm) {
        int next = -1;

        if (state == 75) {
            ResourceManager.setAudioOn(confirm);
            next = 1;
        } else if (state == 76) {
            // Confirming the reset prompt clears all progress and saves it before returning to
            // settings.
            if (confirm) {
                this.initLevelState();
                this.saveProgress();
            }
            next = 29;
        } else if (state == 77) {
            next = 82;
        } else if (state == 78) {
            if (confirm) {
                if (this.pendingConfirm) {
                    next = 79;
                    this.pendingConfirm = false;
                } else {
                    next = 27;
                }
            } else {
                next = 78;
            }
        } else if (state == 79) {
            if (confirm) {
                // After the world message, all worlds done leads to 80; otherwise the world list.
                next = (this.starsCount >= this.completed.length) ? 80 : 26;
            } else {
                next = 79;
            }
        } else if (state == 80) {
            if (!confirm) {
                next = 80;
            } else {
                next = 25;
            }
        } else if (state == 81 || state == 82) {
            if (confirm) {
                // 81 and 82 resume or restart the run on confirm; a decline goes to the world list
                // outside a run and to the main menu inside one.
                this.menu.reset();
                this.inPlayMode = true;
                next = 0;
                this.scrollPos = 0;
                this.savedScroll = 0;
            } else if (!this.inPlayMode) {
                next = 26;
            } else {
                next = 25;
            }
        } else if (state == 88) {
            if (confirm) {
                this.inPlayMode = false;
            }
            next = 25;
        } else if (state == 89) {
            if (confirm) {
                ResourceManager.stopAudio();
                this.running = false;
            } else {
                next = 25;
            }
        }

        this.changeState(next);
    }

    /**
     * Multiplies two 16.16 values through a long; 98304 (1.5) times 131072 (2.0) gives 196608
     * (3.0).
     */
    public static final int mulFixed(int a, int b) {
        return (int) (((long) a * (long) b) >> 16);
    }

    /**
     * Divides two 16.16 values; divFixed(65536, 131072) gives 32768 (0.5). A zero b throws
     * ArithmeticException.
     */
    public static final int divFixed(int a, int b) {
        return (int) (((long) a << 16) / (long) b);
    }

    /**
     * Returns 3t² - 2t³ in 16.16, with t = x / width and clamped ends. Example: x = width / 2
     * gives t 32768, tt 16384 and t³ 8192, so -16384 + 49152 = 32768.
     */
    public static final int smoothStep(int edge, int width, int x) {
        if (x < 0) return 0;
        if (x >= width) return 65536;

        int t = divFixed(x, width);
        int tt = mulFixed(t, t);
        return -2 * mulFixed(tt, t) + tt * 3;
    }

    /**
     * Multiplies 1.0 by base power times; base 131072 (2.0) and power 3 give 524288 (8.0). A power
     * of 0 or less returns 65536.
     */
    public static final int powFixed(int base, int power) {
        int result = 65536;
        for (int i = 1; i <= power; i++) {
            result = mulFixed(result, base);
        }
        return result;
    }

    /**
     * Divides the distance by 131072, then scales by 1609 / 1000 when useMiles is false. Example:
     * 2621440 gives 20, or 32 with the flag off.
     */
    public final int formatDistance(int distance) {
        int km = distance >> 17;

        if (this.useMiles) {
            return km;
        }

        return km * 1609 / 1000;
    }

    static boolean isRunning(GameScreen screen) {
        return screen.running;
    }

    static MonkeyApp getApp(GameScreen screen) {
        return screen.app;
    }

    static boolean isPausedState(GameScreen screen) {
        return screen.paused;
    }

    static boolean isDrawing(GameScreen screen) {
        return screen.drawing;
    }

    static boolean setDrawing(GameScreen screen, boolean value) {
        screen.drawing = true;
        return true;
    }
}
