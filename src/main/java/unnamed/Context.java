/*
 * Acts as the game's single full-screen Canvas and its central state holder: it loads the car,
 * event, track, opponent, upgrade and table data from resource streams, keeps settings and career
 * progress in two record stores, and serves both to the screens through getInstance(). The
 * constructor is reached through create(), and it loads every data table before resetProgress and
 * loadProgress run, because those size their arrays from carNameIds and eventCount. Key callbacks
 * only queue bits; update drains that queue, performs any screen switch requested through
 * setPendingScreen, feeds the key state to the current screen and shows queued achievements. paint
 * draws either the menu or the current screen, and sound, music and vibration all go through the
 * SoundPlayer according to the mode chosen in cycleSoundMode.
 */
package unnamed;

import com.ea.nfs10.MonkeyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import com.ea.sdk.SDKUtils;
import com.ea.sdk.TextBuffer;

/**
 * Much of the career state is static and read through static getters, so it can be reached without
 * an instance. The loaded tables are instance fields and are reached through getInstance().
 */
public final class Context extends Canvas implements KeyCodeTable {
	private MonkeyApp app;
	private boolean initialized;
	private ActorBase currentScreen;
	private boolean paused;
	private boolean started;

	/**
	 * Text ids indexed from 0 to 25. update also indexes this array by the bit position of an
	 * achievement id, so achievement 2048 (bit 11) shows text 143.
	 */
	private static final int[] LEFT_MENU_IDS = new int[] { 175, 122, 124,
			126, 128, 130, 132, 134, 137, 139, 141, 143, 145, 147, 149, 151,
			154, 156, 158, 161, 163, 165, 167, 169, 171, 173 };
	/**
	 * Has the same length as LEFT_MENU_IDS, and getRightMenuText indexes it with the same index.
	 */
	private static final int[] RIGHT_MENU_IDS = new int[] { 176, 123,
			125, 127, 129, 131, 133, 135, 138, 140, 142, 144, 146, 148, 150,
			152, 155, 157, 159, 162, 164, 166, 168, 170, 172, 174 };

	/**
	 * createMenu builds this lazily. A screen switch sets it back to null, and the switch to
	 * screen 0 builds it again, so any code that uses it must first check it or run after
	 * createMenu.
	 */
	private ScreenBackground menu = null;
	/**
	 * True only while the menu both was asked for and reports itself active. While it is true,
	 * paint draws nothing but the menu and keyPressed sends every key to the menu.
	 */
	private boolean menuVisible = false;
	private ResourceLoader resources = null;
	private int currentMusic;
	private final boolean unusedFlag;
	private SoundPlayer soundManager;
	private Random random;
	private TextView textTable;
	private ActionTree inputHandler;
	private MapRenderer loader;
	private boolean gcRequested;
	/**
	 * Assigned at the start of the constructor, before any loading begins, so helpers called
	 * during construction already find it.
	 */
	private static Context instance = null;
	public int selectedEvent = 0;
	/**
	 * Static, so startTimer can cancel the timer from an earlier call, and only one repaint task
	 * runs at a time.
	 */
	private static Timer timer = null;
	private static boolean repaintPending = false;
	/**
	 * Bitmask of the keys held down, using the single-bit values from mapKey. update rebuilds it
	 * from the key queue, and pause, resume and screen switches clear it.
	 */
	private int keyState;
	/**
	 * Bit 1 is set while the key mapped to 131072 is down, and bit 2 while the key mapped to
	 * 262144 is down. update clears both when either soft key or 524288 is released.
	 */
	private int softKeyState;
	/**
	 * Eight pending key events, filled by keyPressed and keyReleased: a press is stored as its
	 * positive bit and a release as the negated bit. Events that arrive while eight are already
	 * waiting are dropped.
	 */
	private int[] keyQueue;
	/**
	 * Reused on every frame as the argument to handleEvent: slot 0 holds softKeyState and slot 1
	 * holds keyState.
	 */
	private int[] inputState = new int[2];
	private static int keyQueueSize;
	private static final TextBuffer PLUS_TEXT = new TextBuffer("+");
	private static final TextBuffer STAR_TEXT = new TextBuffer("*");
	private static final TextBuffer CARET_TEXT = new TextBuffer("^");
	private static final TextBuffer UNDERSCORE_TEXT = new TextBuffer("_");
	/**
	 * formatRating uses these three pips: this one for an empty pip, then a half pip and a full
	 * pip.
	 */
	private final TextBuffer pipEmptyText = new TextBuffer("{");
	private final TextBuffer pipHalfText = new TextBuffer("|");
	private final TextBuffer pipFullText = new TextBuffer("}");
	private boolean backgroundRequested;
	/**
	 * Set to -1 once a switch has run. Any other value makes the next update with a positive
	 * elapsed time tear down the current screen and build the requested one.
	 */
	private static int pendingScreen;
	private static int pendingScreenMode;
	/**
	 * Six flags, one for each entry of CHEAT_CODES. Flag 0 makes every event available and flag 2
	 * makes every car count as owned.
	 */
	private boolean[] cheats;
	/**
	 * Element 0 of each row is overwritten while keys are pressed, so the array is shared mutable
	 * state even though the field is final.
	 */
	private static final int[][] CHEAT_CODES;
	private boolean effectsEnabled = false;
	private int soundMode = 0;
	private int soundTime;
	private boolean musicPlaying = false;
	/**
	 * Read in pairs by loadSprites and unloadSprites, which stop at the -1 sentinel.
	 */
	private static short[] spriteGroups;
	/**
	 * The number of id and mask pairs in RESOURCE_GROUPS before the sentinel. The constructor
	 * counts them, which for the table shown gives 35.
	 */
	public final short resourceCount;
	public static final long[] RESOURCE_GROUPS;
	private static boolean soundEnabled;
	private static boolean vibrationEnabled;
	private static boolean tutorialEnabled;
	private static boolean defaultUnits;
	private static boolean completed;
	private int languageId;
	private static int[] randomCars;
	private int randomCarIndex = 0;
	private static byte settingsByte;
	private static int[][] upgradeCosts;
	private static int[][] upgradeFactors;
	private static boolean introShown;
	private static byte garageCar;
	private static int money;
	private static byte[] ownedCars;
	private static byte ownedCarCount;
	private static byte[] lockedCars;
	/**
	 * One row per car with four upgrade levels, indexed by upgrade category. Level 0 means nothing
	 * is bought, and level n uses entry n-1 of that category's cost and factor arrays.
	 */
	private static byte[][] carUpgrades;
	private static int[] bestLapTimes;
	private static int[] bestTimes;
	private static byte[] eventResults;
	private static int[] bestScores;
	private static int[] bestPoints;
	private int lastRaceTime;
	private byte prizeLevel;
	private static byte[] eventFlags;
	/**
	 * The five most recent results, newest first. Each int packs two 16-bit halves, as
	 * addRecentResult writes them and updateRecentStats reads them.
	 */
	private static int[] recentResults;
	private static byte[] recentRatings;
	private static int totalScore;
	/**
	 * One bit per unlock index, written by unlock and saved with the progress record.
	 */
	private static byte unlockBits;
	public int previousBestTime;
	public int previousResult;
	/**
	 * A stack of newly gained cars that are waiting to be announced. addCar pushes, doubling the
	 * capacity when the stack is full, and nextMessage pops the most recent car first.
	 */
	private byte[] newCarQueue = new byte[4];
	private int newCarCount = 0;
	private byte currentLaps;
	private int currentTrack;
	private byte trackCount;
	private byte[] trackTypes;
	private short[] trackNameIds;
	private byte[] trackFlags;
	private int gameMode;
	private byte currentEvent;
	private int topSpeed;
	private int acceleration;
	private int braking;
	private int grip;
	private int[] currentGearRatios;
	private int[] currentGearTopSpeeds;
	private int[] currentGearStartSpeeds;
	private int boostFactor;
	private static final TextBuffer BAR_EMPTY_TEXT;
	private static final TextBuffer BAR_FULL_TEXT;
	private int[][] tableHeaders;
	private int[][][] tableRows;
	private byte[] carIds;
	private short[] carNameIds;
	private int[] carMaxSpeeds;
	private int[] carAccelerations;
	private short[] carSpriteIds;
	private short[] carIconIds;
	private short[] carModelIds;
	private short[] carShadowIds;
	private short[][] carFrontFrames;
	private short[][] carSideFrames;
	private short[] carEngineSounds;
	private short[] carHornSounds;
	private int[] carPrices;
	private int[] carCostFactors;
	private int[] carFlags;
	private int[][] carBounds;
	private int[] carWidths;
	private int[] carHeights;
	private int[] carTopSpeeds;
	private int[] carAccelerationRates;
	private int[] carBrakings;
	private int[] carGrips;
	private int[] carUnlockPoints;
	private short[] carRewardEvents;
	private byte[] gearCounts;
	private int[][] gearRatios;
	private int[][] gearTopSpeeds;
	private int[][] gearStartSpeeds;
	private short[] opponentNameIds;
	private short[] opponentSkills;
	private short[] opponentCars;
	private int[] opponentSpeeds;
	private int raceCar;
	private boolean reversed;
	private byte eventCount;
	private byte[] eventGroups;
	private byte[] eventStages;
	private byte[] eventOrders;
	private byte[] eventTypes;
	private byte[] eventTracks;
	private short[] eventNameIds;
	private byte[] eventWeathers;
	private byte[] eventTimes;
	private byte[] eventDifficulties;
	private byte[] eventLaps;
	private int[] eventDistances;
	private int[] goldPrizes;
	private int[] silverPrizes;
	private int[] bronzePrizes;
	private int[] eventTraffic;
	private int[] eventCops;
	private int[] eventOpponentCounts;
	private byte[] eventOptions;
	private byte[] eventNitro;
	private byte[] eventDamage;
	private byte[] eventRoadblocks;
	private byte[] eventSpikes;
	private byte[] eventHelicopters;
	private int[][] medalTargets;
	private int[] eventStartPositions;
	private int[] eventStartLanes;
	private int[] eventStartSpeeds;
	private int[] eventMusic;
	private int[] eventIntroTexts;
	private int[] eventOutroTexts;
	private int[] eventHintTexts;
	private int[] eventTimeLimits;
	private int[] eventTargetScores;
	private int[] eventIcons;
	private int[][] eventOpponents;
	private int[] currentOpponents;
	private int[] requiredEvents;
	private int[] alternateRequiredEvents;
	private int[] requiredPoints;
	/**
	 * loadEvents allocates five empty slots for each event.
	 */
	private short[][][][] eventCache;
	private int points;
	/**
	 * Bit i is set once event i has been completed, so this mask covers event indices 0 to 31.
	 */
	private int completedEvents;
	/**
	 * Eleven counters, one for each achievement that progressSlot maps to a slot from 0 to 10.
	 */
	private int[] achievementProgress = new int[11];
	/**
	 * The ids of earned achievements ORed together. Each id is a single bit, so hasAchievement
	 * tests it with a plain AND.
	 */
	private int earnedAchievements;
	/**
	 * A ring buffer of achievement ids waiting to be shown. queueHead is the next entry to show,
	 * and queueTail is the last entry written, or -1 when the buffer is empty.
	 */
	private int[] achievementQueue = new int[5];
	private int queueHead;
	private int queueTail;
	/**
	 * Milliseconds left before the next queued achievement may be shown. update counts it down,
	 * and it is negative once expired.
	 */
	private int achievementDelay;
	private boolean achievementsEnabled;
	/**
	 * A snapshot of which events were already available. completeEvent compares against it to find
	 * events that have just opened, then marks them here.
	 */
	private boolean[] knownAvailable;
	private int[] newEvents = null;
	private boolean newEventsPending = false;
	private boolean lastEventPending = false;
	private int remainingEvents = 0;
	/**
	 * nextMessage reuses this one buffer for every message, so a caller must use a returned
	 * message before asking for the next one.
	 */
	private final TextBuffer messageBuffer = new TextBuffer(256, 0);
	private int recentWins;
	private int recentLosses;
	private int recentRatingSum;
	private int recentNegatives;
	private int achievementTime;
	private boolean showingAchievement;
	private int achievementTextId;
	private boolean firstQuery = true;
	private int storedValue;

	static {
		new TextBuffer("[");
		new TextBuffer("\\");
		new TextBuffer("]");
		new TextBuffer("~");
		// each code starts with its progress counter, followed by the key codes
		CHEAT_CODES = new int[][] { { 0, 42, 42, 51, 56, 51, 54, 56, 55, 35, 35 },
				{ 0, 42, 42, 50, 54, 56, 54, 56, 57, 35, 35 },
				{ 0, 42, 42, 50, 50, 55, 55, 35, 35 }, { 0, 42, 42, 48, 48, 42, 48, 48, 35, 35 },
				{ 0, 42, 42, 57, 52, 54 }, { 0, 42, 42, 53, 54, 55, 51 } };
		// pairs of sprite id and group mask, terminated by -1
		spriteGroups = new short[] { 1, 34, 57, 4, 42, 8, 59, 34, 58, 2, 68, 2, 35, 6, -1 };
		// pairs of resource id and group mask, terminated by -1
		RESOURCE_GROUPS = new long[] { 51L, 1L, 71L, 4L, 66L, 544L, 64L,
				4128L, 65L, 2080L, 4L, 0xc0000000L, 5L, 0xc0000000L, 26L,
				0x200000000L, 27L, 0x200000000L, 24L, 0x100000000L, 25L,
				0x100000000L, 19L, 0x3000000L, 20L, 0x2000000L, 14L, 0xc0000L, 15L,
				0x80000L, 9L, 0x300000L, 10L, 0x200000L, 11L, 0x100000L, 12L,
				0x100000L, 6L, 0x40000000L, 7L, 0x40000000L, 16L, 0x40000L, 17L,
				0x40000L, 21L, 0x1000000L, 22L, 0x1000000L, 60L, 4L, 63L, 4L, 52L,
				4L, 41L, 4L, 62L, 4L, 8L, 4L, 54L, 4L, 2L, 4L, 73L, 4L, 34L,
				0x80000000L, -1L };
		// With length 1, shuffleRandomCars copies only a single shuffled candidate, and
		// nextRandomCar always returns that one car.
		randomCars = new int[1];
		BAR_EMPTY_TEXT = new TextBuffer("{");
		BAR_FULL_TEXT = new TextBuffer("|");
	}

	/**
	 * Index from 0 to 25; the result is whatever text buffer the text view keeps for that id.
	 */
	public final TextBuffer getLeftMenuText(int index) {
		return this.textTable.obtainBuffer(LEFT_MENU_IDS[index]);
	}

	public final TextBuffer getRightMenuText(int index) {
		return this.textTable.obtainBuffer(RIGHT_MENU_IDS[index]);
	}

	/**
	 * Reads the attribute through MIDlet.getAppProperty, which returns null when the descriptor
	 * and manifest do not define it.
	 */
	public final String getVersion() {
		return this.app.getAppProperty("MIDlet-Version");
	}

	public final boolean isMenuActive() {
		if (this.menu != null && this.menu.isActive())
			return true;
		return false;
	}

	/**
	 * Returns at once if a menu already exists, so repeated calls from start and from the screen-0
	 * switch do not rebuild it. The new menu takes its size from the canvas, its items from text
	 * slots 2 and 3, and its data from the /moregames resource.
	 */
	private void createMenu() {
		if (this.menu != null)
			return;

		this.menu = new ScreenBackground(this.getWidth(), this.getHeight());
		Object items[] = this.textTable.getSlots();
		Object items2[] = new Object[5];
		items2[0] = items[2];
		items2[1] = items[2];
		items2[2] = items[3];
		items2[3] = items[2];
		items2[4] = items[3];
		this.menu.setItems(items2);

		// readResource returns null when the resource is missing or empty, so the menu can receive
		// null data here.
		this.menu.setData(readResource("/moregames"));

		this.menu.setItems(items2);
		collectGarbage();
	}

	/**
	 * Reads a class-path resource with one read call into a 10000-byte scratch array and returns a
	 * copy trimmed to the bytes that call delivered. It returns null when the resource is missing,
	 * when the first read hits end of stream, or when an IOException occurs; the stream is always
	 * closed.
	 */
	private static byte[] readResource(String path) {
		byte[] bytes = null;
		byte[] data = new byte[10000];
		TextBuffer anchor = new TextBuffer("");
		InputStream in = null;
		try {
			int len;
			// The path starts with '/', so the TextBuffer class only supplies the class loader
			// here, and its package does not change the lookup.
			if ((in = anchor.getClass().getResourceAsStream(path)) != null
					&& (len = in.read(data)) != -1) {
				bytes = new byte[len];
				System.arraycopy(data, 0, bytes, 0, len);
			}
		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return bytes;
	}

	/**
	 * menu must already exist. Showing the menu swaps sprite group 2 out for the resources with
	 * group bit 16 and lays the menu out at the current canvas size. Hiding it releases those
	 * resources and loads group 2 back. A garbage collection sits between each release and load,
	 * so the two sets are not held in memory together.
	 */
	public final void showMenu(boolean flag) {
		// If the menu is not active, the resources are still swapped but menuVisible stays false,
		// so paint and keyPressed keep treating the menu as hidden.
		menuVisible = flag && menu.isActive();
		if (flag) {
			unloadSprites(2);
			collectGarbage();
			loadResources(16L);
			menu.setPosition(this.getWidth(), this.getHeight());
			menu.setTitle("mnu");
			return;
		}
		releaseResources(16L, 0);
		collectGarbage();
		loadSprites(2);
	}

	public final ResourceLoader getResources() {
		return resources;
	}

	public final SoundPlayer getSoundManager() {
		return soundManager;
	}

	/**
	 * Must run before getInstance() is used anywhere, because only this call creates the instance.
	 */
	public static void create(MonkeyApp midlet) {
		instance = new Context(midlet);
	}

	public static Context getInstance() {
		return instance;
	}

	/**
	 * The order of steps matters. The ResourceLoader comes first because the sound backend, the
	 * sprite tables and every load* method read through it. The cars, upgrades and events are
	 * loaded before the saved progress is applied. The text view is loaded before the MapRenderer
	 * and ActionTree are built from it.
	 */
	private Context(MonkeyApp midlet) {
		// Set first: the constructor reaches getInstance() through TextView.load().
		instance = this;
		SDKUtils.init(midlet);
		this.app = midlet;
		this.initialized = false;
		this.keyQueue = new int[8];
		keyQueueSize = 0;
		gcRequested = false;
		this.resources = new ResourceLoader();
		this.textTable = new TextView();
		// The wrapped-line table the text view fills when it wraps text.
		textTable.initShorts();
		SoundPlayer sound = SoundPlayer.getInstance();
		this.soundManager = sound;
		// Sound starts disabled and at level 0, so nothing plays before the settings decide the
		// mode.
		sound.setEnabled(false);
		this.soundManager.setLevel2(0);
		sound.setBackend(resources);
		currentMusic = -1;
		this.languageId = -1;
		this.unusedFlag = false;
		this.random = new Random();
		this.started = false;
		this.resetAchievements();
		// Counts the id and mask pairs up to the -1 sentinel; each pair occupies two longs, so
		// index count << 1 is the id of pair count.
		short count;
		for (count = 0; RESOURCE_GROUPS[count << 1] != -1L; count++) {
		}
		resourceCount = count;
		SpriteRenderer.loadCommands(resources);
		SpriteRenderer.loadFrameTable(resources);
		SpriteRenderer.loadPalette(resources);
		// The remaining loaders can run in any order among themselves. All of them must finish
		// before resetProgress, which reads carNameIds, carPrices, carCostFactors, upgradeCosts
		// and eventCount.
		loadTracks();
		loadTables();
		loadCars();
		loadOpponents();
		loadUpgrades();
		loadEvents();
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			// Opens the store without creating it. A missing store throws
			// RecordStoreNotFoundException, and the catch below loads default settings; they are
			// written back the next time a setting is saved.
			rs = RecordStore.openRecordStore("nfs10set", false);
			byte[] data = rs.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			int version = dis.readInt();
			// Only a record written with version 173 is read. Any other version resets the
			// settings and overwrites the record at once in the current layout.
			if (version == 173) {
				soundEnabled = dis.readBoolean();
				// The stored flag is still read so that the fields after it stay aligned, and
				// sound then starts off whatever was saved.
				soundEnabled = false;
				vibrationEnabled = dis.readBoolean();
				tutorialEnabled = dis.readBoolean();
				defaultUnits = dis.readBoolean();
				settingsByte = dis.readByte();
				languageId = dis.readByte();
			} else {
				resetSettings();
				saveSettings();
			}
		} catch (RecordStoreNotFoundException e) {
			resetSettings();
		} catch (Exception e) {
		}
		// Each close has its own try block because dis, bais or rs may still be null when opening
		// failed, and that exception must not stop the other closes.
		try {
			dis.close();
		} catch (Exception e) {
		}
		try {
			bais.close();
		} catch (Exception e) {
		}
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
		// resetProgress allocates and clears every progress array first, so loadProgress only has
		// to overwrite them, and a missing or mismatched record still leaves a complete new
		// career.
		resetProgress();
		loadProgress();
		// Loads the RESOURCE_GROUPS entries whose mask has bit 1, which in the table shown is only
		// resource 51.
		loadResources(1L);
		// textTable.load is called after resource group 1 has been loaded, and the MapRenderer and
		// ActionTree below are built only after that call.
		textTable.load();
		loader = new MapRenderer(new DataInputStream(resources.openStream(56)),
				textTable, resources);
		// Mask 41 selects the spriteGroups entries with bit 1, 8 or 32, which are sprites 1, 42
		// and 59. loader must already exist, because loadSprites loads through it.
		loadSprites(41);
		inputHandler = new ActionTree(
				new DataInputStream(resources.openStream(44)), loader, (short) -1);
	}

	/**
	 * Synchronized with paint, so a repaint cannot run while the first screen is being set up. A
	 * language code of -1 from chooseLanguage picks mode 0 for screen 0; any other result picks
	 * mode 1. update then builds screen 0 on its next run with a positive elapsed time.
	 */
	public final synchronized void start() {
		this.textTable.resetCache();
		int mode = 1;
		if (SDKUtils.chooseLanguage(languageId) == -1) {
			mode = 0;
		}
		setPendingScreen(0, mode);
		createMenu();
		this.menu.setPosition(this.getWidth(), this.getHeight());
		new RaceScreen(this, this.textTable, this.inputHandler, this.loader);
		collectGarbage();
		paused = false;
		// paint fills the screen with the plain background colour until this flag is set.
		started = true;
	}

	/**
	 * Clearing initialized stops paint from drawing the screen. Both records are then written,
	 * whether or not anything changed, before sound is stopped.
	 */
	public final void shutdown() {
		initialized = false;
		if (this.currentScreen != null) {
			this.currentScreen.update();
		}
		saveSettings();
		saveProgress();
		this.scheduleGc(true);
		soundManager.stopCurrent();
	}

	/**
	 * Only resumes and restarts the timer when the canvas was paused, so a show that follows no
	 * hide does not reset the screen.
	 */
	public final void showNotify() {
		if (paused) {
			resume();
			startTimer();
		}
		collectGarbage();
	}

	public final void hideNotify() {
		pause();
	}

	/**
	 * Sets initialized, which paint requires before it draws the current screen. Any previous
	 * Timer is cancelled, so two repaint tasks never run together. The new task runs at once and
	 * then every 15 ms.
	 */
	public final void startTimer() {
		initialized = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
			collectGarbage();
		}
		timer = new Timer();
		timer.schedule(new RepaintTask(this), 0L, 15L);
	}

	/**
	 * The per-tick step, given the elapsed milliseconds. It drains the key queue, lets a visible
	 * menu take the frame, performs any pending screen switch, passes the keys and the clamped
	 * time to the screen, and advances the achievement display. With elapsed at 0 or below, only
	 * the key handling, the clearing of released keys and the deferred collection run.
	 */
	public final void update(int elapsed) {
		int[] queue = this.keyQueue;
		// apply releases first, then presses, of the keys queued since the last update
		for (int i = keyQueueSize - 1; i >= 0; i--) {
			if (queue[i] < 0) {
				keyState &= ~-queue[i];
				// Releasing either soft key, or the 524288 bit, clears both soft-key bits
				// together.
				if (-queue[i] == 131072 || -queue[i] == 262144 || -queue[i] == 524288) {
					softKeyState = 0;
				}
			}
		}
		for (int i = keyQueueSize - 1; i >= 0; i--) {
			if (queue[i] > 0) {
				keyState |= queue[i];
				if (queue[i] == 262144) {
					// Soft-key presses are not recorded while the action tree's current node is 36
					// or 6. The key mapped to 262144 sets bit 2 and the key mapped to 131072 sets
					// bit 1.
					if (inputHandler.getCurrent() != 36 && inputHandler.getCurrent() != 6) {
						softKeyState |= 2;
					}
				} else if (queue[i] == 131072 && inputHandler.getCurrent() != 36 && inputHandler.getCurrent() != 6) {
					softKeyState |= 1;
				}
			}
		}
		// released gathers the bits released in this batch, and clearKeys removes them only after
		// the screen has handled the frame. So a key pressed and released within one 15 ms tick
		// still reaches the screen as held for exactly one frame. Example: the queue [32, -32]
		// clears bit 32, sets it again, hands 32 to the screen, and then clears it. Every queue
		// entry is zeroed as it is read.
		int released = 0;
		for (int bit = 1; bit <= 18; bit++) {
			for (int i = 0; i < keyQueueSize; i++) {
				if (queue[i] < 0) {
					released |= -queue[i];
				} else if (released == 1 << bit && queue[i] > 0) {
					released &= ~queue[i];
				}
				queue[i] = 0;
			}
		}
		keyQueueSize = 0;
		int releasedKeys = released;
		if (elapsed > 0) {
			int time = elapsed;
			soundTime += time;
			boolean menuHandled;
			// While the visible menu keeps focus it takes the whole tick, so neither the screen
			// nor the achievement queue advance. Once it loses focus it is hidden, and the rest of
			// the tick runs as usual.
			if (menuVisible) {
				menu.refresh();
				if (menu.hasFocus()) {
					menuHandled = true;
				} else {
					showMenu(false);
					menuHandled = false;
				}
			} else {
				menuHandled = false;
			}
			if (!menuHandled) {
				// Clamps the step to 200 ms, so a long stall such as a pause does not hand the
				// screen one huge time step.
				if (time > 200) {
					time = 200;
				}
				// The switch first tears the old screen down completely (its sprite groups, the
				// menu, update(), the loader's sprite link and the input handler) and collects
				// garbage. Only then is the new screen allocated, so the two are never held in
				// memory together.
				if (pendingScreen != -1) {
					int mode = pendingScreenMode;
					int screen = pendingScreen;
					if (currentScreen != null) {
						unloadSprites(14);
						menuVisible = false;
						menu = null;
						collectGarbage();
						currentScreen.update();
						currentScreen = null;
						loader.setSprites(null);
						inputHandler.reset();
					}
					scheduleGc(true);
					// Only screen 0 (RouteScreen) and screen 1 (RaceScreen) are handled.
					switch (screen) {
					case 0:
						// Screen 0 is RouteScreen and runs the event chosen through selectedEvent.
						currentEvent = (byte) selectedEvent;
						currentScreen = new RouteScreen(this, textTable, inputHandler, loader);
						createMenu();
						break;
					case 1:
						currentScreen = new RaceScreen(this, textTable, inputHandler, loader);
						break;
					default:
						break;
					}
					// The new screen is linked to the map renderer and entered in the action tree
					// before start() runs on it.
					loader.setSprites(currentScreen);
					inputHandler.enter(currentScreen, mode);
					currentScreen.start();
					// Keys and soft keys held across the switch are dropped, so the new screen
					// does not see a stale press.
					keyState = 0;
					clearSoftKeys();
					repaint();
					// Cleared afterwards, so the switch runs only once per request.
					pendingScreen = -1;
					pendingScreenMode = -1;
				}
				if (currentScreen != null) {
					inputState[1] = keyState;
					inputState[0] = softKeyState;
					currentScreen.handleEvent(0, inputState);
					currentScreen.setFrame(time);
				}
				// achievementTime runs on every frame and is reset when an achievement appears;
				// paint passes it to drawFrame as the banner's animation time.
				achievementTime += time;
				if (achievementDelay >= 0) {
					achievementDelay -= time;
				}
				// show the next queued achievement once the previous one has expired
				if (achievementsEnabled && !isQueueEmpty() && achievementDelay < 0) {
					int achievement = -1;
					if (!isQueueEmpty()) {
						achievement = achievementQueue[queueHead];
						// When head equals tail, the entry just taken was the last one, and a tail
						// of -1 marks the ring as empty.
						if (queueTail == queueHead) {
							queueTail = -1;
						}
						queueHead = (queueHead + 1) % achievementQueue.length;
					}
					// An empty queue leaves achievement at -1, and -1 fails isValidAchievement
					// because it has every bit set, so nothing is shown.
					if (isValidAchievement(achievement)) {
						showingAchievement = true;
						achievementTime = 0;
						int index = 0;
						// Turns the single-bit id into its bit position. Example: 2048 shifts
						// eleven times to reach 1, giving index 11 and the text id
						// LEFT_MENU_IDS[11], which is 143.
						for (; achievement != 1 && achievement > 0; achievement >>= 1) {
							index++;
						}
						achievementTextId = LEFT_MENU_IDS[index];
					}
					// Each shown achievement holds the display for 3000 ms before the next one in
					// the queue can appear.
					achievementDelay = 3000;
				}
			}
		}
		clearKeys(releasedKeys);
		// A collection requested through scheduleGc(false) runs here, at the end of the tick,
		// instead of in the middle of other work.
		if (gcRequested) {
			collectGarbage();
			gcRequested = false;
		}
	}

	public final void stop() {
		soundManager.stopCurrent();
		initialized = false;
	}

	/**
	 * Calling this again while paused does nothing. Keys are cleared so nothing stays held through
	 * the pause, then the screen is stopped and the current sound is stopped.
	 */
	public final void pause() {
		if (paused) {
			return;
		}
		clearSoftKeys();
		keyState = 0;
		if (currentScreen != null) {
			currentScreen.stop();
		}
		soundManager.stopCurrent();
		paused = true;
	}

	/**
	 * Drops any keys queued while the canvas was hidden and resets the screen. The timer is
	 * restarted by showNotify, not here.
	 */
	public final void resume() {
		if (currentScreen != null) {
			currentScreen.reset();
		}
		clearSoftKeys();
		keyState = 0;
		keyQueueSize = 0;
		paused = false;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final int getScreenWidth() {
		return this.getWidth();
	}

	public final int getScreenHeight() {
		return this.getHeight();
	}

	/**
	 * Synchronized with start. A visible menu is drawn alone, and the screen is skipped for that
	 * frame. Until start has finished, the whole canvas is first filled with palette colour 234.
	 * The screen itself is painted only after startTimer has set initialized, and a requested
	 * background is drawn once before it.
	 */
	public final synchronized void paint(Graphics graphics) {
		boolean menuDrawn;
		if (menuVisible) {
			menu.render(graphics);
			// repaintPending is cleared on both paths, so a new repaint can be requested whether
			// the menu or the screen was drawn.
			repaintPending = false;
			menuDrawn = true;
		} else {
			menuDrawn = false;
		}
		if (menuDrawn) {
			return;
		}
		SDKUtils.setGraphics(graphics);
		if (!started) {
			SpriteRenderer.setPaletteColor(graphics, 234);
			graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
		}
		if (currentScreen != null && initialized) {
			if (backgroundRequested) {
				drawBackground(graphics, true);
				backgroundRequested = false;
			}
			currentScreen.paint(graphics);
			if (showingAchievement) {
				int time = achievementTime;
				loader.drawFrame(graphics, 89, 0, this.getHeight() >> 1, this.getWidth(), this.getHeight(), time);
			}
		}
		repaintPending = false;
	}

	/**
	 * Maps the standard Canvas key codes for 0 to 9 (48 to 57) to the bits 1 to 512, # (35) to
	 * 1024 and * (42) to 2048. The codes -7 and -6 map to 262144 and 131072. Any other key goes
	 * through getGameAction: UP to 8192, LEFT to 32768, RIGHT to 65536, DOWN to 16384 and FIRE to
	 * 4096. Every result is a single bit, so keyState can OR them together; 0 means the key is not
	 * mapped, and callers drop it.
	 */
	private int mapKey(int keyCode) {
		switch (keyCode) {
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
				return 0;
			}
		}
	}

	/**
	 * Presses are ignored while the action tree's current node is 2 to 6, and while it reports
	 * itself busy. While the menu is visible, every key goes to the menu instead of the queue,
	 * with -8 and -11 simply swallowed. A press that is dropped because the queue is full also
	 * skips the cheat tracking.
	 */
	public final void keyPressed(int keyCode) {
		boolean blocked;
		switch (inputHandler.getCurrent()) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			blocked = true;
			break;
		default:
			blocked = false;
			break;
		}
		if (blocked) {
			return;
		}
		boolean handled;
		if (menuVisible) {
			if (keyCode == -8) {
				handled = true;
			} else if (keyCode == -11) {
				handled = true;
			} else {
				menu.getKind(keyCode);
				handled = true;
			}
		} else {
			handled = false;
		}
		if (handled) {
			return;
		}
		if (inputHandler.isBusy()) {
			return;
		}
		int key;
		if ((key = mapKey(keyCode)) != 0 && keyQueueSize < keyQueue.length) {
			keyQueue[keyQueueSize++] = key;
			// advance every cheat code that expects this key, restart the others
			for (byte cheat = 0; cheat < CHEAT_CODES.length; cheat++) {
				int[] code = CHEAT_CODES[cheat];
				int last = code.length - 1;
				int progress = code[0];
				// Compares the raw key code, not the mapped bit, with the next expected key. When
				// progress reaches the last index, the whole sequence has matched. Example: a row
				// of length 11 holds ten keys, and the tenth match brings progress to 10. A
				// mismatching key resets the counter to 0 without being tested as the first key of
				// a new attempt.
				if (code[progress + 1] == keyCode) {
					if (++progress == last) {
						boolean activated = false;
						code[0] = 0;
						// Cheats 0 to 2 take effect only on RouteScreen, and cheats 4 and 5 only
						// on RaceScreen. Outside those screens the sequence is consumed with no
						// effect. Cheat 1 also adds 1,000,000 points, which may unlock cars
						// through addPoints, and the same amount of money, capped at 99,999,999.
						switch (cheat) {
						case 0:
						case 1:
						case 2:
							if (currentScreen instanceof RouteScreen) {
								if (cheat == 0) {
									activated = true;
									break;
								}
								if (cheat == 1) {
									activated = true;
									addPoints(1000000);
									if ((money += 1000000) > 99999999) {
										money = 99999999;
									}
									break;
								}
								if (cheat == 2) {
									activated = true;
								}
							}
							break;
						// Completes the first incomplete event in index order and gives it event
						// flags 7. It does nothing once every event is complete, and it does not
						// set a cheat flag or vibrate.
						case 3: {
							int found;
							int index = 0;
							while (true) {
								if (index >= eventCount) {
									found = -1;
									break;
								}
								if (!isEventCompleted(index)) {
									found = index;
									break;
								}
								index++;
							}
							if (found != -1) {
								completeEvent(found);
								addEventFlags(found, (byte) 7);
							}
							break;
						}
						case 4:
						case 5:
							if (currentScreen instanceof RaceScreen) {
								if (cheat == 4) {
									activated = true;
									break;
								}
								if (cheat == 5) {
									activated = true;
								}
							}
							break;
						default:
							break;
						}
						// Only a cheat that took effect is stored and confirmed with a vibration.
						if (activated) {
							cheats[cheat] = true;
							vibrate(250);
						}
					} else {
						code[0] = progress;
					}
				} else {
					code[0] = 0;
				}
			}
		}
	}

	/**
	 * Releases are queued as the negated bit, so update can tell them apart from presses. A
	 * release that arrives when the queue is full is lost, and that key stays held until something
	 * clears keyState.
	 */
	public final void keyReleased(int keyCode) {
		int key;
		if ((key = mapKey(keyCode)) != 0 && keyQueueSize < keyQueue.length) {
			keyQueue[keyQueueSize++] = -key;
		}
	}

	public final void clearKeys(int keys) {
		keyState &= ~keys;
	}

	/**
	 * Also clears the 524288 bit from keyState.
	 */
	public final void clearSoftKeys() {
		softKeyState = 0;
		clearKeys(524288);
	}

	/**
	 * Writes the decimal digits from 10^9 downward into out from position 0, skipping leading
	 * zeros, with a '-' before the first digit when value is negative. When grouped, text 3 is
	 * appended after the digits in the billions, millions and thousands places. Example: 1234567
	 * gives 1, separator, 234, separator, 567. Zero writes a single '0'.
	 */
	public final void formatNumber(int value, boolean grouped, TextBuffer out) {
		TextBuffer separator = textTable.obtainBuffer(3);
		boolean negative;
		if (negative = value < 0) {
			value = -value;
		}
		int length = 0;
		if (value == 0) {
			out.setChar(0, '0');
			length = 1;
		} else {
			boolean printing = false;
			for (int divisor = 1000000000; divisor > 0; divisor /= 10) {
				int digit;
				if ((digit = value / divisor) != 0 || printing) {
					if (negative && !printing) {
						out.setChar(0, '-');
						length++;
					}
					printing = true;
					out.setChar(length, (char) (digit + 48));
					length++;
					if (grouped && (divisor == 1000000000 || divisor == 1000000 || divisor == 1000)) {
						out.setLength(length);
						out.append(separator);
						length = out.getLength();
					}
				}
				// Subtracting the digit's share leaves only the lower places for the next, smaller
				// divisor.
				value -= digit * divisor;
			}
		}
		out.setLength(length);
	}

	/**
	 * Writes [h:]mm, text 2, ss, and then, when decimals is above 0, text 4 and the fraction
	 * truncated to min(decimals, 3) digits. Example: 3723456 ms with 2 decimals gives hours 1,
	 * minutes 2, seconds 3 and fraction 456 / 10 = 45, so "01:02", text 2, "03", text 4, "45".
	 * Hours appear only when non-zero, and negative times get a leading '-'.
	 */
	public final void formatTime(int millis, int decimals, TextBuffer out) {
		boolean negative = false;
		if (millis < 0) {
			millis = -millis;
			negative = true;
		}
		int seconds;
		int minutes;
		int hours = (minutes = (seconds = millis / 1000) / 60) / 60;
		int fraction = millis % 1000;
		int secondPart = seconds % 60;
		int minutePart = minutes % 60;
		int digits = decimals <= 3 ? decimals : 3;
		int divisor = 1000;
		for (int i = 0; i < digits; i++) {
			divisor /= 10;
		}
		int fractionPart = fraction / divisor;
		// temp comes from the text view's rotating buffers and is used only inside this call.
		TextBuffer temp = textTable.nextBuffer();
		out.setLength(0);
		if (negative) {
			out.setChar(0, '-');
			out.setLength(1);
		}
		if (hours > 0) {
			formatNumber(hours, false, temp);
			if (temp.getLength() == 1) {
				out.setChar(out.getLength(), '0');
				out.setLength(out.getLength() + 1);
			}
			out.append(temp);
			out.setChar(out.getLength(), ':');
			out.setLength(out.getLength() + 1);
		}
		formatNumber(minutePart, false, temp);
		if (temp.getLength() == 1) {
			out.setChar(out.getLength(), '0');
			out.setLength(out.getLength() + 1);
		}
		out.append(temp);
		out.append(textTable.obtainBuffer(2));
		formatNumber(secondPart, false, temp);
		if (temp.getLength() == 1) {
			out.setChar(out.getLength(), '0');
			out.setLength(out.getLength() + 1);
		}
		out.append(temp);
		if (digits > 0) {
			formatNumber(fractionPart, false, temp);
			out.append(textTable.obtainBuffer(4));
			int length;
			// Pads the fraction on the left, so 5 with two digits becomes "05" and not "5".
			if ((length = temp.getLength()) < digits) {
				int i;
				for (i = 0; i + length < digits; i++) {
					out.setChar(out.getLength() + i, '0');
				}
				out.setLength(out.getLength() + i);
			}
			out.append(temp);
		}
	}

	/**
	 * -1 means no time has been set: text 6 is appended as a token through the text view, and out
	 * is left untouched. Any other value is shown with one decimal.
	 */
	public final void formatLapTime(int millis, TextBuffer out) {
		if (millis == -1) {
			textTable.appendToken(6);
			return;
		}
		formatTime(millis, 1, out);
	}

	/**
	 * Drops the 16 fractional bits and converts whole seconds to milliseconds, so any part of a
	 * second is lost.
	 */
	private static int fixedSecondsToMillis(int value) {
		return (value >> 16) * 1000;
	}

	/**
	 * Formats with grouping, removes the '-' that formatNumber placed first, puts text 5 in front
	 * of the digits, and then sets the '-' before that prefix. Example: -1500 becomes "-1",
	 * separator, "500"; the sign is removed, text 5 is added in front, and '-' goes before text 5.
	 */
	public final void formatMoney(int value, TextBuffer out) {
		formatNumber(value, true, out);
		boolean negative;
		if (negative = value < 0) {
			int length = out.getLength();
			for (int i = 0; i < length - 1; i++) {
				out.setChar(i, out.charAt(i + 1));
			}
			out.setLength(length - 1);
		}
		TextBuffer text = textTable.obtainBuffer(5).concat(out);
		out.setLength(0);
		if (negative) {
			out.setChar(0, '-');
			out.setLength(1);
		}
		out.append(text);
	}

	/**
	 * After the three star marks, bits 8 and 16 each add an underscore when set or a caret when
	 * clear. Example: flags 5 gives star, plus, star, then caret, caret.
	 */
	public static void appendFlags(byte flags, TextBuffer out) {
		appendStars(flags, out);
		for (int bit = 8; bit < 32; bit <<= 1) {
			if ((bit & flags) != 0) {
				out.append(UNDERSCORE_TEXT);
			} else {
				out.append(CARET_TEXT);
			}
		}
	}

	/**
	 * Bits 1, 2 and 4 each add a star when set or a plus when clear, always three marks.
	 */
	public static void appendStars(byte flags, TextBuffer out) {
		for (int bit = 1; bit < 8; bit <<= 1) {
			if ((bit & flags) != 0) {
				out.append(STAR_TEXT);
			} else {
				out.append(PLUS_TEXT);
			}
		}
	}

	/**
	 * Clears out and writes four pips: filled full pips, then one half pip if half is set and
	 * there is room, then empty pips up to four. Example: filled 2 with half set gives full, full,
	 * half, empty.
	 */
	public final void formatRating(int filled, int unused, boolean half, TextBuffer out) {
		out.setLength(0);
		for (int i = 0; i < filled; i++) {
			out.append(pipFullText);
		}
		if (half && filled < 4) {
			out.append(pipHalfText);
			filled++;
		}
		for (int i = filled; i < 4; i++) {
			out.append(pipEmptyText);
		}
	}

	/**
	 * Draws renderer frame 41 across the whole canvas on RouteScreen and frame 43 on any other
	 * screen.
	 */
	public final void drawBackground(Graphics graphics, boolean flag) {
		int height = this.getHeight();
		if (currentScreen instanceof RouteScreen) {
			loader.drawFrame(graphics, 41, 0, 0, this.getWidth(), height, 0);
			return;
		}
		loader.drawFrame(graphics, 43, 0, 0, this.getWidth(), height, 0);
	}

	/**
	 * paint consumes the request on its next frame once the screen is initialized.
	 */
	public final void requestBackground() {
		backgroundRequested = true;
	}

	/**
	 * Each call blocks its caller for about 15 ms after the collection. It runs inside loops such
	 * as loadSprites, so those loops cost roughly 15 ms for each item.
	 */
	public static final void collectGarbage() {
		System.gc();
		Thread.yield();
		try {
			Thread.sleep(15L);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * true collects at once and cancels any deferred request; false leaves the collection to the
	 * end of the next update.
	 */
	public final void scheduleGc(boolean now) {
		if (now) {
			collectGarbage();
			gcRequested = false;
			return;
		}
		gcRequested = true;
	}

	public final ActorBase getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Static, so it can be called without an instance. The switch happens on the next update with
	 * a positive elapsed time.
	 */
	public static void setPendingScreen(int screen, int mode) {
		pendingScreen = screen;
		pendingScreenMode = mode;
	}

	/**
	 * Both ends are inclusive. Example: randomRange(3, 5) calls nextInt(3) and returns 3, 4 or 5.
	 * max must not be less than min, since Random.nextInt rejects a bound of 0 or less.
	 */
	public final int randomRange(int min, int max) {
		return min + random.nextInt((max + 1) - min);
	}

	public final int randomPercent() {
		return randomRange(0, 99);
	}

	/**
	 * When vibration is enabled, it passes a fixed 250 to the sound player's onUpdate.
	 */
	public final void vibrate(int duration) {
		if (vibrationEnabled) {
			soundManager.onUpdate(250);
		}
	}

	public static boolean isVibrationEnabled() {
		return vibrationEnabled;
	}

	/**
	 * Turning vibration on gives an immediate sample vibration. The flag is written to the
	 * settings store either way.
	 */
	public final void setVibrationEnabled(boolean flag) {
		vibrationEnabled = flag;
		if (flag) {
			vibrate(250);
		}
		saveSettings();
	}

	public final boolean isCheatActive(int index) {
		return cheats[index];
	}

	public final void clearCheat(int index) {
		cheats[index] = false;
	}

	/**
	 * Steps through three modes in a cycle: 0 plays nothing, 1 allows music only and 2 allows
	 * sound effects only. Stepping backward from 0 gives -1, then +3 gives 2. Each change is
	 * saved, and entering mode 1 or 2 plays a sample so the change can be heard.
	 */
	public final void cycleSoundMode(boolean forward) {
		int step = forward ? 1 : -1;
		soundMode += step;
		if (soundMode < 0) {
			soundMode += 3;
		}
		soundMode %= 3;
		switch (soundMode) {
		case 0:
			soundEnabled = false;
			soundManager.setEnabled(soundEnabled);
			effectsEnabled = false;
			musicPlaying = false;
			soundMode = 0;
			saveSettings();
			return;

		case 1:
			soundEnabled = true;
			soundManager.setEnabled(soundEnabled);
			// With no track recorded, effects are switched on just long enough to play effect 4 as
			// a sample. Otherwise the recorded track is restarted, and musicPlaying is cleared
			// first so that playMusic does not skip it as already playing.
			if (currentMusic == -1) {
				effectsEnabled = true;
				playSoundEffect(4, true);
				effectsEnabled = false;
			} else {
				effectsEnabled = false;
				musicPlaying = false;
				playMusic(currentMusic);
			}
			soundMode = 1;
			saveSettings();
			return;

		case 2:
			soundEnabled = true;
			soundManager.setEnabled(soundEnabled);
			effectsEnabled = true;
			musicPlaying = false;
			playSoundEffect(4, true);
			soundMode = 2;
			saveSettings();
			break;

		default:
			break;
		}
	}

	/**
	 * A keyCodes entry of -1 means that id has no sound, so nothing is loaded. id must be a valid
	 * index into keyCodes.
	 */
	public final void loadSound(int id) {
		if (KeyCodeTable.keyCodes[id] != -1) {
			soundManager.loadSound(id);
		}
	}

	public final void unloadSound(int id) {
		if (KeyCodeTable.keyCodes[id] != -1) {
			soundManager.unloadSound(id);
		}
	}

	public final void playSound(int id) {
		playSoundEffect(id, false);
	}

	/**
	 * Plays only in effect mode and only for an id inside keyCodes with a non-negative entry. flag
	 * chooses level 0 when true and level 1 when false. soundTime restarts from 0 at each effect.
	 */
	public final void playSoundEffect(int id, boolean flag) {
		if (KeyCodeTable.keyCodes.length > id && KeyCodeTable.keyCodes[id] >= 0 && effectsEnabled) {
			collectGarbage();
			soundManager.setGain(1);
			soundManager.setLevel2(flag ? 0 : 1);
			soundManager.playSound(id);
			soundTime = 0;
		}
	}

	/**
	 * Records key as the current track even when it is not started, so cycleSoundMode can restart
	 * it later. It skips playing when the same track is already playing or when effect mode is on,
	 * stops a different previous track, and for -1 only restores the gain.
	 */
	public final void playMusic(int key) {
		int previous = currentMusic;
		currentMusic = key;
		if (musicPlaying && key == previous || effectsEnabled) {
			return;
		}
		if (previous != key && previous != -1) {
			soundManager.stopSound(previous);
		}
		if (key == -1) {
			soundManager.setGain(1);
			return;
		}
		if (KeyCodeTable.keyCodes.length <= key || KeyCodeTable.keyCodes[key] >= 0 && soundEnabled) {
			collectGarbage();
			soundManager.setGain(-1);
			soundManager.setLevel2(0);
			soundManager.playSound(key);
			musicPlaying = true;
		}
	}

	public final void stopCurrentMusic() {
		stopMusic(false);
	}

	/**
	 * Unless force is set, it does nothing when music is not marked as playing. It forgets the
	 * current track, so a later cycleSoundMode plays the sample instead of restarting that track.
	 */
	public final void stopMusic(boolean force) {
		if (!force && !musicPlaying)
			return;
		musicPlaying = false;
		if (currentMusic != -1) {
			soundManager.stopSound(currentMusic);
			currentMusic = -1;
			collectGarbage();
		}
	}

	/**
	 * Loads every RESOURCE_GROUPS image whose mask shares a bit with bits. Each image is retried
	 * every 16 ms, with a collection between attempts, until it loads, so the call does not return
	 * until all selected images are in memory.
	 */
	private void loadResources(long bits) {
		ResourceLoader res = this.resources;
		for (int index = 0; RESOURCE_GROUPS[index << 1] != -1L; index++) {
			if ((RESOURCE_GROUPS[(index << 1) + 1] & bits) != 0L) {
				int resourceId = (int) RESOURCE_GROUPS[index << 1];
				for (boolean isLoaded = SpriteRenderer.loadImage(res, resourceId); !isLoaded; isLoaded = SpriteRenderer
						.loadImage(res, resourceId)) {
					try {
						Thread.sleep(16L);
						System.gc();
					} catch (InterruptedException interruptedexception) {
					}
				}
			}
		}
	}

	/**
	 * Releases the same selection of images that loadResources would load for these bits.
	 */
	public static void releaseResources(long bits, int unused) {
		for (int index = 0; RESOURCE_GROUPS[index << 1] != -1L; index++) {
			if ((RESOURCE_GROUPS[(index << 1) + 1] & bits) != 0L) {
				SpriteRenderer.releaseImage((int) RESOURCE_GROUPS[index << 1], 0);
			}
		}
	}

	/**
	 * Loads through the map renderer each spriteGroups entry whose mask shares a bit with groups,
	 * collecting garbage before each load. Example: groups 2 selects sprites 1, 59, 58, 68 and 35.
	 */
	public final void loadSprites(int groups) {
		collectGarbage();
		for (int index = 0; spriteGroups[index] != -1; index += 2) {
			if ((spriteGroups[index + 1] & groups) != 0) {
				collectGarbage();
				loader.loadImage(spriteGroups[index]);
			}
		}
	}

	/**
	 * Unloads the same selection that loadSprites would load, then collects garbage once.
	 */
	public final void unloadSprites(int groups) {
		for (int index = 0; spriteGroups[index] != -1; index += 2) {
			if ((spriteGroups[index + 1] & groups) != 0)
				loader.unloadImage(spriteGroups[index]);
		}
		collectGarbage();
	}

	public static final void clearFlags(boolean flags[], boolean value) {
		for (int index = 0; index < flags.length; index++)
			flags[index] = false;
	}

	private static void clearBytes(byte array[], int value) {
		for (int index = 0; index < array.length; index++)
			array[index] = 0;
	}

	public static final void clearInts(int[] array, int value) {
		for (int index = 0; index < array.length; index++)
			array[index] = 0;
	}

	public static final int indexOf(int search, byte[] data) {
		return indexOfFrom(search, data, 0);
	}

	/**
	 * Returns the first index at or after start whose byte equals search, or -1 when there is
	 * none.
	 */
	public static final int indexOfFrom(int search, byte[] data, int start) {
		for (int index = start; index < data.length; index++)
			if (data[index] == search)
				return index;

		return -1;
	}

	public static final int countEntries(int search, byte[] data) {
		int count = 0;
		for (int index = 0; index < data.length; index++)
			if (data[index] == 21)
				count++;

		return count;
	}

	/**
	 * Returns a new array, so a caller can scale the copy without changing the loaded table it
	 * came from; null gives null.
	 */
	private static int[] copyOf(int[] source) {
		if (source == null)
			return null;
		int[] dest = new int[source.length];
		System.arraycopy(source, 0, dest, 0, source.length);
		return dest;
	}

	public static void setCompleted(boolean enabled) {
		completed = true;
	}

	public static boolean isCompleted() {
		return completed;
	}

	/**
	 * The defaults used when no settings record exists: vibration, tutorial and default units on,
	 * sound off, and language -1.
	 */
	private void resetSettings() {
		soundEnabled = false;
		vibrationEnabled = true;
		tutorialEnabled = true;
		defaultUnits = true;
		settingsByte = 0;
		languageId = -1;
	}

	/**
	 * Requires the car, upgrade and event tables to be loaded. Arrays are allocated only once and
	 * then cleared, so loadProgress can fill the same arrays. A new career gets the price of car
	 * 0, plus the cost of category 3 level 1 for car 0, plus 5000. Every car starts locked, then
	 * addCar(0) gives car 0; newCarCount is cleared afterwards so the starting car is not
	 * announced.
	 */
	public final void resetProgress() {
		int length = carNameIds.length;
		if (cheats == null) {
			cheats = new boolean[6];
		}
		for (byte index = 0; index < 6; index++)
			cheats[index] = false;

		introShown = false;
		unlockBits = 0;
		garageCar = 0;
		money = carPrices[0] + getUpgradeCost(0, 3, 1) + 5000;
		if (bestLapTimes == null)
			bestLapTimes = new int[eventCount];
		clearInts(bestLapTimes, 0);
		if (bestTimes == null)
			bestTimes = new int[eventCount];
		clearInts(bestTimes, 0);
		if (eventResults == null)
			eventResults = new byte[eventCount];
		clearBytes(eventResults, 0);
		if (bestScores == null)
			bestScores = new int[eventCount];
		clearInts(bestScores, 0);
		if (bestPoints == null)
			bestPoints = new int[eventCount];
		clearInts(bestPoints, 0);
		completedEvents = 0;
		points = 0;
		if (eventFlags == null)
			eventFlags = new byte[eventCount];
		clearBytes(eventFlags, 0);
		if (recentResults == null)
			recentResults = new int[5];
		clearInts(recentResults, 0);
		if (recentRatings == null)
			recentRatings = new byte[5];
		clearBytes(recentRatings, 0);
		totalScore = 0;

		if (ownedCars == null)
			ownedCars = new byte[length];
		if (lockedCars == null)
			lockedCars = new byte[length];
		// ownedCars is filled with -1, meaning an empty slot, and lockedCars lists every car index
		// in order.
		for (byte index = 0; index < length; index++) {
			ownedCars[index] = -1;
			lockedCars[index] = index;
		}

		ownedCarCount = 0;
		if (carUpgrades == null)
			carUpgrades = new byte[length][4];
		for (int index = 0; index < length; index++)
			clearBytes(carUpgrades[index], 0);

		completed = false;
		updateRecentStats();
		// Builds the availability snapshot from the cleared progress, so events that are open from
		// the start are not reported as new.
		initAvailability();
		resetAchievements();
		addCar((byte) 0);
		newCarCount = 0;
		selectedEvent = 0;
	}

	/**
	 * The record is used only when both the version (173) and the stored event count match.
	 * Otherwise the reset progress is written back at once. A missing store keeps the reset
	 * progress without writing it. The reads must follow exactly the order saveProgress writes.
	 */
	private void loadProgress() {
		RecordStore rs = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			rs = RecordStore.openRecordStore("nfs10dat", false);
			byte[] data = rs.getRecord(1);
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			int version = dis.readInt();
			byte size = dis.readByte();
			if (version == 173 && size == eventCount) {
				introShown = dis.readBoolean();
				unlockBits = dis.readByte();
				completed = dis.readBoolean();
				garageCar = dis.readByte();
				int length = carNameIds.length;
				ownedCarCount = 0;
				// Each owned car read from the record is also removed from the full locked list
				// that resetProgress built.
				for (byte index = 0; index < length; index++) {
					ownedCars[index] = dis.readByte();
					if (ownedCars[index] != -1) {
						ownedCarCount++;
						removeCar(lockedCars, ownedCars[index]);
					}
				}
				money = dis.readInt();
				for (int index = 0; index < length; index++)
					for (int subIndex = 0; subIndex < 4; subIndex++) {
						carUpgrades[index][subIndex] = dis.readByte();
					}

				completedEvents = dis.readInt();
				for (int index = 0; index < eventCount; index++)
					eventFlags[index] = dis.readByte();

				for (int index = 0; index < 5; index++)
					recentResults[index] = dis.readInt();

				for (int index = 0; index < 5; index++)
					recentRatings[index] = dis.readByte();

				totalScore = dis.readInt();
				for (int index = 0; index < eventCount; index++) {
					bestLapTimes[index] = dis.readInt();
					bestTimes[index] = dis.readInt();
					eventResults[index] = dis.readByte();
					bestScores[index] = dis.readInt();
					bestPoints[index] = dis.readInt();
				}

				points = dis.readInt();
				earnedAchievements = dis.readInt();
				for (int index = 0; index < 11; index++) {
					achievementProgress[index] = dis.readInt();
				}

				// The recent stats and the availability snapshot are rebuilt from the loaded data,
				// because neither is stored in the record.
				updateRecentStats();
				initAvailability();
			} else {
				resetProgress();
				saveProgress();
			}
		} catch (RecordStoreNotFoundException e) {
			resetProgress();
		} catch (Exception e) {
		}
		try {
			dis.close();
		} catch (Exception e) {
		}
		try {
			bais.close();
		} catch (Exception e) {
		}
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the fields in the order the constructor reads them, as record 1 of the settings
	 * store, adding the record when the store is empty and overwriting it otherwise. It returns
	 * false if any write or close failed.
	 */
	public final boolean saveSettings() {
		boolean error = false;
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeInt(173);
			dos.writeBoolean(soundEnabled);
			dos.writeBoolean(vibrationEnabled);
			dos.writeBoolean(tutorialEnabled);
			dos.writeBoolean(defaultUnits);
			dos.writeByte(settingsByte);
			dos.writeByte(languageId);
			byte data[] = baos.toByteArray();
			rs = RecordStore.openRecordStore("nfs10set", true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			error = true;
		}
		try {
			dos.close();
		} catch (Exception e) {
			error = true;
		}
		try {
			baos.close();
		} catch (Exception e) {
			error = true;
		}
		if (rs != null)
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				error = true;
			}
		if (!error)
			return true;
		else
			return false;
	}

	/**
	 * Record layout: version, event count, intro flag, unlock bits, completed flag, garage car,
	 * one byte per car slot, money, four upgrade levels per car, the completed-events mask, the
	 * event flags, five packed recent results, five ratings, total score, five values per event,
	 * points, the earned mask and eleven progress counters. Adding a field means changing
	 * loadProgress to match and changing the version check in both.
	 */
	public final boolean saveProgress() {
		boolean error = false;
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			int length = carNameIds.length;
			dos.writeInt(173);
			dos.writeByte(eventCount);
			dos.writeBoolean(introShown);
			dos.writeByte(unlockBits);
			dos.writeBoolean(completed);
			dos.writeByte(garageCar);
			for (int index = 0; index < length; index++)
				dos.writeByte(ownedCars[index]);

			dos.writeInt(money);
			for (int index = 0; index < length; index++)
				for (int subIndex = 0; subIndex < 4; subIndex++) {
					dos.writeByte(carUpgrades[index][subIndex]);
				}

			dos.writeInt(completedEvents);
			for (int index = 0; index < eventCount; index++)
				dos.writeByte(eventFlags[index]);

			for (int index = 0; index < 5; index++)
				dos.writeInt(recentResults[index]);

			for (int index = 0; index < 5; index++)
				dos.writeByte(recentRatings[index]);

			dos.writeInt(totalScore);
			for (int subIndex = 0; subIndex < eventCount; subIndex++) {
				dos.writeInt(bestLapTimes[subIndex]);
				dos.writeInt(bestTimes[subIndex]);
				dos.writeByte(eventResults[subIndex]);
				dos.writeInt(bestScores[subIndex]);
				dos.writeInt(bestPoints[subIndex]);
			}

			dos.writeInt(points);
			dos.writeInt(earnedAchievements);
			for (int subIndex = 0; subIndex < 11; subIndex++)
				dos.writeInt(achievementProgress[subIndex]);

			byte data[] = baos.toByteArray();
			rs = RecordStore.openRecordStore("nfs10dat", true);
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			error = true;
		}
		try {
			dos.close();
		} catch (Exception e) {
			error = true;
		}
		try {
			baos.close();
		} catch (Exception e) {
			error = true;
		}
		if (rs != null)
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				error = true;
			}
		if (!error)
			return true;
		else
			return false;
	}

	public final int getLanguage() {
		return languageId;
	}

	public final void setLanguage(int type) {
		languageId = type;
		saveProgress();
	}

	/**
	 * The stream is opened twice: the first pass reads only the count to size the arrays, and the
	 * second reads the records from the start. Each record is a short id, a byte level count, and
	 * that many pairs of cost and factor ints. The record's position is its upgrade category, and
	 * the ids are not kept.
	 */
	private void loadUpgrades() {
		try {
			InputStream is = resources.openStream(72);
			DataInputStream dis = new DataInputStream(is);
			byte count = dis.readByte();
			dis.close();
			System.gc();
			short ids[] = new short[count];
			int costs[][] = new int[count][];
			int factors[][] = new int[count][];
			InputStream is2 = resources.openStream(72);
			DataInputStream dis2 = new DataInputStream(is2);
			byte count2 = dis2.readByte();
			for (int index = 0; index < count2; index++) {
				ids[index] = dis2.readShort();
				byte levels = dis2.readByte();
				costs[index] = new int[levels];
				factors[index] = new int[levels];
				for (int level = 0; level < levels; level++) {
					costs[index][level] = dis2.readInt();
					factors[index][level] = dis2.readInt();
				}
			}
			upgradeCosts = costs;
			upgradeFactors = factors;
		} catch (Exception exception) {
		}
	}

	public static byte getUpgradeLevel(int car, int category) {
		return carUpgrades[car][category];
	}

	/**
	 * The next level must not exceed the number of levels in the category. Buying charges the cost
	 * of that level scaled for the car, with no check of the balance, and the progress is saved
	 * even when nothing was bought.
	 */
	public final void buyUpgrade(int car, int category) {
		byte upgradeLevel;
		if ((upgradeLevel = (byte) (carUpgrades[car][category] + 1)) <= upgradeCosts[category].length) {
			money -= getUpgradeCost(car, category, (int) upgradeLevel);
			carUpgrades[car][category] = upgradeLevel;
		}
		saveProgress();
	}

	/**
	 * upgradeLevel counts from 1. Example: level 1 of category 3 uses upgradeCosts[3][0], scaled
	 * by FixedMath.multiply with the car's cost factor.
	 */
	public final int getUpgradeCost(int car, int category, int upgradeLevel) {
		return FixedMath.multiply(upgradeCosts[category][upgradeLevel - 1], carCostFactors[car]);
	}

	public static boolean isTutorialEnabled() {
		return tutorialEnabled;
	}

	public static boolean isDefaultUnits() {
		return defaultUnits;
	}

	public final void setTutorialEnabled(boolean tf) {
		tutorialEnabled = tf;
		saveSettings();
	}

	public final void setDefaultUnits(boolean tf) {
		defaultUnits = tf;
		saveSettings();
	}

	public static boolean isIntroShown() {
		return introShown;
	}

	public final void setIntroShown(boolean tf) {
		introShown = true;
		saveProgress();
	}

	/**
	 * index runs from 0 to 7. Bit 7 makes the byte negative, but the int AND still tests it
	 * correctly.
	 */
	public static boolean isUnlocked(int index) {
		if ((unlockBits & (1 << index)) != 0) {
			return true;
		}
		return false;
	}

	public final void unlock(int index) {
		unlockBits |= (1 << index);
		saveProgress();
	}

	public static byte getGarageCar() {
		return garageCar;
	}

	public static void setGarageCar(byte car) {
		garageCar = car;
	}

	public static int getMoney() {
		return money;
	}

	public static int getBestTime(int event) {
		return bestTimes[event];
	}

	/**
	 * Scans the events from the last index down and reports whether any event of this type has a
	 * recorded best time, where 0 means none.
	 */
	public final boolean hasBestTimeForType(int type) {
		int index = eventCount;
		while (--index >= 0) {
			if (eventTypes[index] == type && bestTimes[index] != 0) {
				return true;
			}
		}
		return false;
	}

	public static byte getEventResult(int event) {
		return eventResults[event];
	}

	/**
	 * Returns the highest result byte over all events, or 0 when none is above 0.
	 */
	public static int getBestResult() {
		byte ranks[] = eventResults;
		byte maxRank = 0;
		for (int index = eventResults.length - 1; index >= 0; index--) {
			if (ranks[index] > maxRank) {
				maxRank = ranks[index];
			}
		}
		return maxRank;
	}

	/**
	 * Shifts both histories one place, dropping the oldest of the five, and stores the new entry
	 * at index 0. Example: 2 and 5 are packed as 0x00020005; the low half is larger, so
	 * updateRecentStats counts a win. totalScore grows by both values together.
	 */
	public final void addRecentResult(int position, int points, byte rating) {
		System.arraycopy(recentResults, 0, recentResults, 1, 4);
		System.arraycopy(recentRatings, 0, recentRatings, 1, 4);
		// both values packed into one int: high half first, low half second
		recentResults[0] = position << 16 & ~0xffff | points & 0xffff;
		recentRatings[0] = rating;
		totalScore += position + points;
		updateRecentStats();
	}

	public final void addEventFlags(int event, byte flags) {
		eventFlags[event] |= flags;
		saveProgress();
	}

	public static byte getEventFlags(int event) {
		return eventFlags[event];
	}

	/**
	 * A stored best of 0 or below means no lap has been recorded yet, so the first lap always
	 * counts.
	 */
	public final void submitLapTime(int timeMs) {
		int best;
		if ((best = bestLapTimes[currentEvent]) <= 0 || timeMs < best)
			bestLapTimes[currentEvent] = timeMs;
	}

	/**
	 * previousBestTime keeps the old best so the result screen can compare against it. A new best
	 * that beats an existing time checks achievement 65536 on events whose type is not 2.
	 */
	public final void submitRaceTime(int timeMs) {
		int best = bestTimes[currentEvent];
		previousBestTime = bestTimes[currentEvent];
		if (best == 0 || timeMs < best) {
			bestTimes[currentEvent] = timeMs;
			if (timeMs < best && best != 0) {
				if (eventTypes[currentEvent] != 2) {
					updateAchievement(65536, -1);
				}
			}
		}
	}

	public final void submitScore(int score) {
		int best;
		if ((best = bestScores[currentEvent]) < score)
			bestScores[currentEvent] = score;
	}

	public final void submitPoints(int value) {
		int best;
		if ((best = bestPoints[currentEvent]) < value)
			bestPoints[currentEvent] = value;
	}

	public final void setLastRaceTime(int time) {
		lastRaceTime = time;
	}

	/**
	 * The old result is kept in previousResult. A result is stored only when no result exists (0)
	 * or the new one is higher. A gold (3) checks achievement 1 and also either the reversed pair
	 * or the normal pair. Any stored result other than -1 checks achievement 2.
	 */
	public final void submitResult(byte rank) {
		byte previous = eventResults[currentEvent];
		previousResult = eventResults[currentEvent];
		if (previous == 0 || rank > previous) {
			eventResults[currentEvent] = rank;
			if (rank == 3) {
				updateAchievement(1, -1);
				if (reversed) {
					updateAchievement(4194304, -1);
					updateAchievement(524288, -1);
				} else {
					updateAchievement(4096, -1);
					updateAchievement(2048, -1);
				}
			}
			if (rank != -1) {
				updateAchievement(2, -1);
				if (eventTypes[currentEvent] == 2 && previous != 0) {
					updateAchievement(65536, -1);
				}
			}
		}
	}

	public final void setPrizeLevel(byte level) {
		prizeLevel = level;
	}

	/**
	 * Fills the first empty (-1) slot of ownedCars, removes the car from the locked list, makes it
	 * the garage car, and pushes it for nextMessage to announce. The new car count can complete
	 * achievements 256 and 32.
	 */
	public final void addCar(byte car) {
		byte owned[] = ownedCars;
		int index;
		for (index = 0; owned[index] != -1 && index < owned.length; index++) {
		}
		owned[index] = car;
		removeCar(lockedCars, car);
		ownedCarCount++;
		garageCar = car;
		if (newCarCount == newCarQueue.length) {
			byte[] grown = new byte[newCarCount * 2];
			System.arraycopy(newCarQueue, 0, grown, 0, newCarCount);
			newCarQueue = grown;
		}
		newCarQueue[newCarCount] = car;
		newCarCount++;
		updateAchievement(256, -1);
		updateAchievement(32, -1);
	}

	/**
	 * Half of the price plus the cost of each category's current upgrade level, not of every level
	 * bought. Example: a price of 10000 plus a level cost of 2000 in one category gives 12000 >> 1
	 * = 6000.
	 */
	public final int getCarValue(byte car) {
		int[][] costs = upgradeCosts;
		int factor = carCostFactors[car];
		int value = carPrices[car];
		for (int category = 0; category < 4; category++) {
			byte level;
			if ((level = carUpgrades[car][category]) > 0) {
				value += FixedMath.multiply(costs[category][level - 1], factor);
			}
		}
		return value >> 1;
	}

	/**
	 * Returns the first car whose reward event is this event, or -1 when no car is a reward for
	 * it.
	 */
	public final byte getRewardCar(int event) {
		for (int index = 0; index < carIds.length; index++) {
			short car = (short) carIds[index];
			if (carRewardEvents[car] == event)
				return carIds[index];
		}
		return -1;
	}

	public final boolean isCarOwned(byte car) {
		if (cheats[2])
			return true;
		for (int index = 0; index < ownedCars.length; index++)
			if (ownedCars[index] == car)
				return true;

		return false;
	}

	public static byte getFirstOwnedCar(byte car) {
		return ownedCars[0];
	}

	public final byte[] getCarIds() {
		return carIds;
	}

	/**
	 * Removes the first occurrence of car by shifting the later entries down one place and putting
	 * -1 in the last slot. An absent car leaves the array unchanged.
	 */
	private void removeCar(byte cars[], byte car) {
		int length = carNameIds.length;
		int found = -1;
		for (int index = 0; index < length; index++)
			if (cars[index] == car) {
				found = index;
				break;
			}

		if (found >= 0) {
			for (int index = found; index < ownedCars.length - 1; index++)
				cars[index] = cars[index + 1];

			cars[length - 1] = -1;
		}
	}

	public final byte getCurrentLaps() {
		return currentLaps;
	}

	/**
	 * Reads the count first, then reopens the stream and reads each record as a type byte, a name
	 * short, a flags byte and a value int. The values are read only to stay aligned and are not
	 * kept; currentTrackId reads them again when needed.
	 */
	private void loadTracks() {
		try {
			InputStream stream = resources.openStream(70);
			DataInputStream istream = new DataInputStream(stream);
			this.trackCount = istream.readByte();
			istream.close();
			System.gc();
			byte count;
			byte types[] = new byte[count = this.trackCount];
			short names[] = new short[count];
			byte flags[] = new byte[count];
			int values[] = new int[count];
			InputStream stream2 = resources.openStream(70);
			DataInputStream istream2 = new DataInputStream(stream2);
			istream2.readByte();
			for (int index = 0; index < count; index++) {
				types[index] = istream2.readByte();
				names[index] = istream2.readShort();
				flags[index] = istream2.readByte();
				values[index] = istream2.readInt();
			}
			trackTypes = types;
			trackNameIds = names;
			trackFlags = flags;
		} catch (IOException ioexception) {
		}
	}

	public final int getCurrentTrack() {
		return currentTrack;
	}

	public final byte getTrackType() {
		return trackTypes[currentTrack];
	}

	public final short getTrackNameId() {
		return trackNameIds[currentTrack];
	}

	public final byte getTrackFlags(int track) {
		return trackFlags[track];
	}

	/**
	 * Appends 17 cells to out without clearing it. Example: percent 50 gives 50 * 17 / 100 = 8
	 * full cells and 9 empty ones.
	 */
	public static TextBuffer formatBar(int percent, TextBuffer out) {
		int filled = percent * 17 / 100;
		for (int index = 0; index < filled; index++)
			out.append(BAR_FULL_TEXT);

		for (int index = filled; index < 17; index++)
			out.append(BAR_EMPTY_TEXT);

		return out;
	}

	/**
	 * Each table has a four-int header and then a byte row count. Each row holds three ints and a
	 * byte, stored in the row's fourth slot.
	 */
	private void loadTables() {
		try {
			InputStream stream = resources.openStream(67);
			DataInputStream istream = new DataInputStream(stream);
			byte count = istream.readByte();
			int headers[][] = new int[count][4];
			int rows[][][] = new int[count][][];
			for (byte i = 0; i < count; i++) {
				headers[i][0] = istream.readInt();
				headers[i][1] = istream.readInt();
				headers[i][2] = istream.readInt();
				headers[i][3] = istream.readInt();
				byte rowCount = istream.readByte();
				rows[i] = new int[rowCount][4];
				for (byte j = 0; j < rowCount; j++) {
					rows[i][j][0] = istream.readInt();
					rows[i][j][1] = istream.readInt();
					rows[i][j][2] = istream.readInt();
					rows[i][j][3] = istream.readByte();
				}
			}
			tableHeaders = headers;
			tableRows = rows;
		} catch (IOException ioexception) {
		}
	}

	public final int[] getTableHeader(int index) {
		return tableHeaders[index];
	}

	public final int[][] getTableRows(int index) {
		return tableRows[index];
	}

	/**
	 * A car's index in the file is its id. The four bounds ints are each scaled by
	 * FixedMath.multiply with 78643, and width and height are taken from the scaled box. The
	 * braking value is doubled. Each gear's top speed is shifted left by 12 bits. Any read failure
	 * leaves the tables unset.
	 */
	private void loadCars() {
		try {
			InputStream stream = resources.openStream(3);
			DataInputStream istream = new DataInputStream(stream);
			int count = istream.readUnsignedByte();
			System.gc();
			byte ids[] = new byte[count];
			short unusedValues[] = new short[count];
			short names[] = new short[count];
			int maxSpeeds[] = new int[count];
			int accelerations[] = new int[count];
			short sprites[] = new short[count];
			short icons[] = new short[count];
			short models[] = new short[count];
			short shadows[] = new short[count];
			short frontFrames[][] = new short[count][];
			short sideFrames[][] = new short[count][];
			short engineSounds[] = new short[count];
			short hornSounds[] = new short[count];
			int prices[] = new int[count];
			int costFactors[] = new int[count];
			int flags[] = new int[count];
			int bounds[][] = new int[count][];
			int heights[] = new int[count];
			int widths[] = new int[count];
			int topSpeeds[] = new int[count];
			int accelerationRates[] = new int[count];
			int brakings[] = new int[count];
			int grips[] = new int[count];
			int unlockPoints[] = new int[count];
			short rewardEvents[] = new short[count];
			byte gears[] = new byte[count];
			int ratios[][] = new int[count][];
			int startSpeeds[][] = new int[count][];
			int gearSpeeds[][] = new int[count][];
			for (int car = 0; car < count; car++) {
				ids[car] = (byte) car;
				unusedValues[car] = istream.readShort();
				names[car] = istream.readShort();
				maxSpeeds[car] = istream.readInt();
				accelerations[car] = istream.readInt();
				sprites[car] = istream.readShort();
				icons[car] = istream.readShort();
				models[car] = istream.readShort();
				shadows[car] = istream.readShort();
				short front[] = new short[9];
				for (int i = 0; i < 9; i++)
					front[i] = istream.readShort();
				frontFrames[car] = front;
				short side[] = new short[9];
				for (int i = 0; i < 9; i++)
					side[i] = istream.readShort();
				sideFrames[car] = side;
				engineSounds[car] = istream.readShort();
				hornSounds[car] = istream.readShort();
				prices[car] = istream.readInt();
				costFactors[car] = istream.readInt();
				flags[car] = istream.readInt();
				int box[] = new int[4];
				for (int i = 0; i < 4; i++)
					box[i] = FixedMath.multiply(istream.readInt(), 78643);
				bounds[car] = box;
				// The box is stored as left, top, right, bottom, so height is index 3 minus index
				// 1 and width is index 2 minus index 0.
				heights[car] = box[3] - box[1];
				widths[car] = box[2] - box[0];
				topSpeeds[car] = istream.readInt();
				accelerationRates[car] = istream.readInt();
				brakings[car] = 2 * istream.readInt();
				grips[car] = istream.readInt();
				unlockPoints[car] = istream.readInt();
				rewardEvents[car] = istream.readShort();
				byte gearCount = istream.readByte();
				gears[car] = gearCount;
				ratios[car] = new int[gearCount];
				startSpeeds[car] = new int[gearCount];
				gearSpeeds[car] = new int[gearCount];
				for (int gear = 0; gear < gearCount; gear++) {
					ratios[car][gear] = istream.readInt();
					gearSpeeds[car][gear] = istream.readInt() << 12;
					// each gear starts at a fixed fraction of the previous gear's top speed
					if (gear == 0)
						startSpeeds[car][gear] = 0;
					else
						startSpeeds[car][gear] = FixedMath.multiply(gearSpeeds[car][gear - 1], 54613);
				}
			}
			carIds = ids;
			carNameIds = names;
			carMaxSpeeds = maxSpeeds;
			carAccelerations = accelerations;
			carSpriteIds = sprites;
			carIconIds = icons;
			carModelIds = models;
			carShadowIds = shadows;
			carFrontFrames = frontFrames;
			carSideFrames = sideFrames;
			carEngineSounds = engineSounds;
			carHornSounds = hornSounds;
			carPrices = prices;
			carCostFactors = costFactors;
			carFlags = flags;
			carBounds = bounds;
			carHeights = heights;
			carWidths = widths;
			carTopSpeeds = topSpeeds;
			carAccelerationRates = accelerationRates;
			carBrakings = brakings;
			carGrips = grips;
			carUnlockPoints = unlockPoints;
			carRewardEvents = rewardEvents;
			gearCounts = gears;
			gearRatios = ratios;
			gearStartSpeeds = startSpeeds;
			gearTopSpeeds = gearSpeeds;
		} catch (Exception exception) {
		}
	}

	public final short getCarNameId(int car) {
		return carNameIds[car];
	}

	/**
	 * Starts after index 0, walks the events in a circle and counts down a random number from 0 to
	 * eventCount of qualifying events, returning the one where the count runs out. Type 7 never
	 * counts. In reversed mode only special events (types 5 and 6) count; otherwise only the other
	 * types do.
	 */
	public final int pickRandomEvent() {
		int remaining = randomRange(0, eventCount);
		int index = 0;
		while (remaining >= 0) {
			index++;
			if (index >= eventCount)
				index = 0;
			if (eventTypes[index] != 7) {
				if (!reversed || !isSpecialEvent(index)) {
					if (reversed || isSpecialEvent(index))
						continue;
				}
				remaining--;
			}
		}
		return index;
	}

	public final int getCarPrice(int car) {
		return carPrices[car];
	}

	public final int countBonusCars() {
		int count = 0;
		for (int i = 0; i < carFlags.length; i++)
			if (hasCarFlag(i, 1))
				count++;

		return count;
	}

	private boolean hasCarFlag(int car, int flag) {
		if ((carFlags[car] & flag) != 0)
			return true;
		return false;
	}

	/**
	 * Cycles through randomCars, wrapping the index first so it stays in range.
	 */
	public final int nextRandomCar() {
		randomCarIndex %= randomCars.length;
		return randomCars[randomCarIndex++];
	}

	public static int[] getRandomCars() {
		return randomCars;
	}

	/**
	 * Collects the cars with flag 8, mixes them with 128 random swaps (a swap of a slot with
	 * itself is skipped), and copies the first randomCars.length of them. There must be at least
	 * that many candidates.
	 */
	public final void shuffleRandomCars() {
		int carCount = carNameIds.length;
		int candidateCount = 0;
		for (int i = 0; i < carCount; i++)
			if (hasCarFlag(i, 8))
				candidateCount++;

		int candidates[] = new int[candidateCount];
		int candidateIndex = 0;
		for (int i = 0; i < carCount; i++)
			if (hasCarFlag(i, 8)) {
				candidates[candidateIndex] = i;
				candidateIndex++;
			}

		for (int i = 0; i < 128; i++) {
			int firstSwap = randomRange(0, candidates.length - 1);
			int secondSwap = randomRange(0, candidates.length - 1);
			if (firstSwap != secondSwap) {
				int saved = candidates[firstSwap];
				candidates[firstSwap] = candidates[secondSwap];
				candidates[secondSwap] = saved;
			}
		}

		for (int i = 0; i < randomCars.length; i++)
			randomCars[i] = candidates[i];
	}

	public final short getCarSpriteId(int car) {
		return carSpriteIds[car];
	}

	public final short getCarIconId(int car) {
		return carIconIds[car];
	}

	public final short getCarModelId(int car) {
		return carModelIds[car];
	}

	public final short getCarShadowId(int car) {
		return carShadowIds[car];
	}

	public final short[] getCarFrontFrames(int car) {
		return carFrontFrames[car];
	}

	/**
	 * Widens the stored value to a long before shifting it left by 14 bits, so large values do not
	 * overflow an int.
	 */
	public final long getCarMaxSpeed(int car) {
		return (long) carMaxSpeeds[car] << 14;
	}

	public final long getCarAcceleration(int car) {
		return (long) carAccelerations[car] << 14;
	}

	public final short[] getCarSideFrames(int car) {
		return carSideFrames[car];
	}

	public final short getCarEngineSound(int car) {
		return carEngineSounds[car];
	}

	public final short getCarHornSound(int car) {
		return carHornSounds[car];
	}

	public final int[] getCarBounds(int car) {
		return carBounds[car];
	}

	public final int getCarWidth(int car) {
		return carWidths[car];
	}

	public final int getCarHeight(int car) {
		return carHeights[car];
	}

	public final int getCarTopSpeed(int car) {
		return carTopSpeeds[car];
	}

	/**
	 * Uses raceCar, so it describes the car currently set for the race.
	 */
	public final byte getGearCount() {
		return gearCounts[raceCar];
	}

	public final byte getCarGearCount(int car) {
		return gearCounts[car];
	}

	public final int[] getCarGearRatios(int car) {
		return gearRatios[car];
	}

	public final int[] getCarGearStartSpeeds(int car) {
		return gearStartSpeeds[car];
	}

	public final int[] getCarGearTopSpeeds(int car) {
		return gearTopSpeeds[car];
	}

	public final int getCarGearTopSpeed(int car, byte gear) {
		return gearTopSpeeds[car][gear];
	}

	/**
	 * Like the other loaders, it reads the count, reopens the stream and reads each record as a
	 * name short, a skill byte, a car short and a speed int.
	 */
	private void loadOpponents() {
		try {
			InputStream stream = resources.openStream(61);
			DataInputStream istream = new DataInputStream(stream);
			byte count = istream.readByte();
			istream.close();
			System.gc();
			opponentNameIds = new short[count];
			opponentSkills = new short[count];
			opponentCars = new short[count];
			opponentSpeeds = new int[count];
			InputStream stream2 = resources.openStream(61);
			DataInputStream istream2 = new DataInputStream(stream2);
			byte count2 = istream2.readByte();
			for (int k = 0; k < count2; k++) {
				opponentNameIds[k] = istream2.readShort();
				opponentSkills[k] = (short) istream2.readByte();
				opponentCars[k] = istream2.readShort();
				opponentSpeeds[k] = istream2.readInt();
			}
		} catch (Exception exception) {
		}
	}

	public final int getOpponentSkill(int opponent) {
		return opponentSkills[opponent];
	}

	public final int getOpponentCar(int opponent) {
		return opponentCars[opponent];
	}

	public final int getOpponentSpeed(int opponent) {
		return opponentSpeeds[opponent];
	}

	public final int getRaceCar() {
		return raceCar;
	}

	public final void setRaceCar(int car) {
		raceCar = car;
	}

	public final boolean isReversed() {
		return reversed;
	}

	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * The count sets eventCount before the arrays are allocated from it, and the stream is then
	 * reopened and the count byte skipped. The track id is read as a short and kept as a byte. One
	 * unnamed byte comes just before the opponent count and is skipped. A failed read stops the
	 * loading and keeps the arrays filled so far.
	 */
	private void loadEvents() {
		try {
			InputStream stream = resources.openStream(43);
			DataInputStream istream = new DataInputStream(stream);
			byte count = istream.readByte();
			eventCount = count;
			istream.close();
			System.gc();
			eventGroups = new byte[count];
			eventStages = new byte[count];
			eventOrders = new byte[count];
			eventTypes = new byte[count];
			eventTracks = new byte[count];
			eventWeathers = new byte[count];
			eventTimes = new byte[count];
			eventDifficulties = new byte[count];
			eventNameIds = new short[count];
			eventLaps = new byte[count];
			eventDistances = new int[count];
			goldPrizes = new int[count];
			silverPrizes = new int[count];
			bronzePrizes = new int[count];
			eventTraffic = new int[count];
			eventCops = new int[count];
			eventOpponentCounts = new int[count];
			eventOptions = new byte[count];
			eventNitro = new byte[count];
			eventDamage = new byte[count];
			eventRoadblocks = new byte[count];
			eventSpikes = new byte[count];
			eventHelicopters = new byte[count];
			eventOpponents = new int[count][];
			medalTargets = new int[count][3];
			eventStartPositions = new int[count];
			eventStartLanes = new int[count];
			eventStartSpeeds = new int[count];
			eventMusic = new int[count];
			eventIntroTexts = new int[count];
			eventOutroTexts = new int[count];
			eventHintTexts = new int[count];
			eventTimeLimits = new int[count];
			eventTargetScores = new int[count];
			eventIcons = new int[count];
			requiredEvents = new int[count];
			alternateRequiredEvents = new int[count];
			requiredPoints = new int[count];
			eventCache = new short[count][][][];
			InputStream stream2 = resources.openStream(43);
			DataInputStream istream2 = new DataInputStream(stream2);
			istream2.readByte();
			for (int i = 0; i < count; i++) {
				eventGroups[i] = istream2.readByte();
				eventStages[i] = istream2.readByte();
				eventOrders[i] = istream2.readByte();
				eventTypes[i] = istream2.readByte();
				eventTracks[i] = (byte) istream2.readShort();
				eventNameIds[i] = istream2.readShort();
				eventWeathers[i] = istream2.readByte();
				eventTimes[i] = istream2.readByte();
				eventDifficulties[i] = istream2.readByte();
				eventLaps[i] = istream2.readByte();
				eventDistances[i] = istream2.readInt();
				goldPrizes[i] = istream2.readInt();
				silverPrizes[i] = istream2.readInt();
				bronzePrizes[i] = istream2.readInt();
				eventTraffic[i] = istream2.readInt();
				eventCops[i] = istream2.readInt();
				eventOpponentCounts[i] = istream2.readInt();
				eventOptions[i] = istream2.readByte();
				eventNitro[i] = istream2.readByte();
				eventRoadblocks[i] = istream2.readByte();
				eventDamage[i] = istream2.readByte();
				eventSpikes[i] = istream2.readByte();
				eventHelicopters[i] = istream2.readByte();
				for (int j = 0; j < 3; j++) {
					medalTargets[i][j] = istream2.readInt();
				}
				eventStartPositions[i] = istream2.readInt();
				eventStartLanes[i] = istream2.readInt();
				eventStartSpeeds[i] = istream2.readInt();
				eventTimeLimits[i] = istream2.readInt();
				eventTargetScores[i] = istream2.readInt();
				eventMusic[i] = istream2.readInt();
				eventIntroTexts[i] = istream2.readInt();
				eventOutroTexts[i] = istream2.readInt();
				eventHintTexts[i] = istream2.readInt();
				eventIcons[i] = istream2.readShort();
				requiredEvents[i] = istream2.readShort();
				alternateRequiredEvents[i] = istream2.readShort();
				requiredPoints[i] = istream2.readInt();
				eventCache[i] = new short[5][][];
				istream2.readByte();
				byte opponentCount = istream2.readByte();
				eventOpponents[i] = new int[opponentCount];
				for (int j = 0; j < opponentCount; j++) {
					eventOpponents[i][j] = istream2.readShort();
				}
			}
		} catch (Exception exception) {
		}
	}

	public final short getEventNameId(int event) {
		return eventNameIds[event];
	}

	public final byte getEventType(int event) {
		return eventTypes[event];
	}

	public static short getEventTypeNameId(int type) {
		switch (type) {
		case 0:
			return 111;
		case 1:
			return 112;
		case 2:
			return 113;
		case 3:
			return 114;
		case 4:
			return 115;
		case 5:
			return 116;
		case 6:
			return 117;
		default:
			return 24;
		}
	}

	public final byte getEventWeather(int event) {
		return eventWeathers[event];
	}

	public final byte getEventTime(int event) {
		return eventTimes[event];
	}

	/**
	 * Returns value unchanged in default units; otherwise it scales it by FixedMath.multiply with
	 * 105447.
	 */
	public final int convertUnits(int value) {
		if (defaultUnits) {
			return value;
		}
		return FixedMath.multiply(value, 105447);
	}

	/**
	 * Medal 1 is bronze, 2 silver and 3 gold; anything else pays 0.
	 */
	public final int getPrize(int event, int medal) {
		switch (medal) {
		case 1:
			return bronzePrizes[event];
		case 2:
			return silverPrizes[event];
		case 3:
			return goldPrizes[event];
		default:
			return 0;
		}
	}

	public final int[] getMedalTargets(int event) {
		return medalTargets[event];
	}

	public final int getEventStartPosition(int event) {
		return eventStartPositions[event];
	}

	public final int getEventStartLane(int event) {
		return eventStartLanes[event];
	}

	public final int moveLeft(int event) {
		return findEventToward(event, -1, 0);
	}

	public final int moveRight(int event) {
		return findEventToward(event, 1, 0);
	}

	public final int moveUp(int event) {
		return findEventToward(event, 0, -1);
	}

	public final int moveDown(int event) {
		return findEventToward(event, 0, 1);
	}

	/**
	 * The career map cursor: the event whose map point (start position, start lane) lies nearest
	 * in the direction (dx, dy), with sideways distance counting double. Type 7, the quick race,
	 * has no map point. With no event that way, the cursor stays on event.
	 */
	private int findEventToward(int event, int dx, int dy) {
		int best = event;
		int bestCost = Integer.MAX_VALUE;
		for (int i = 0; i < eventCount; i++) {
			int x = eventStartPositions[i] - eventStartPositions[event];
			int y = eventStartLanes[i] - eventStartLanes[event];
			int ahead = x * dx + y * dy;
			if (i == event || eventTypes[i] == 7 || ahead <= 0) {
				continue;
			}
			// Distance ahead plus twice the sideways distance. Example: from (10, 0) moving right,
			// (14, 1) costs 4 + 2 = 6 and (12, 3) costs 2 + 6 = 8, so the cursor moves to (14, 1).
			int cost = ahead + 2 * Math.abs(x * dy + y * dx);
			if (cost < bestCost) {
				bestCost = cost;
				best = i;
			}
		}
		return best;
	}

	public final int getEventStartSpeed(int event) {
		return eventStartSpeeds[event];
	}

	/**
	 * The table stores each id plus one, so a stored 0 comes back as -1, which playMusic treats as
	 * no track. The three text getters below use the same offset.
	 */
	public final int getEventMusic(int event) {
		return eventMusic[event] - 1;
	}

	public final int getEventIntroText(int event) {
		return eventIntroTexts[event] - 1;
	}

	public final int getEventOutroText(int event) {
		return eventOutroTexts[event] - 1;
	}

	public final int getEventHintText(int event) {
		return eventHintTexts[event] - 1;
	}

	public final int getEventTimeLimit(int event) {
		return eventTimeLimits[event];
	}

	public final int getEventTargetScore(int event) {
		return eventTargetScores[event];
	}

	public final byte getCurrentEventType() {
		return eventTypes[currentEvent];
	}

	/**
	 * Types 5 and 6 are the special events. The achievement checks and pickRandomEvent use this to
	 * separate them from the other types.
	 */
	public final boolean isSpecialEvent(int event) {
		byte type;
		if ((type = eventTypes[event]) != 5 && type != 6) {
			return false;
		}
		return true;
	}

	public final int getTraffic() {
		if (reversed) {
			return FixedMath.multiply(eventTraffic[currentEvent], 0);
		}
		return eventTraffic[currentEvent];
	}

	public final int getCops() {
		if (reversed) {
			return FixedMath.multiply(eventCops[currentEvent], 0);
		}
		return eventCops[currentEvent];
	}

	public final int getOpponentCount() {
		return eventOpponentCounts[currentEvent];
	}

	public final int getNitro() {
		return eventNitro[currentEvent];
	}

	public final int getDamage() {
		if (reversed) {
			return 0;
		}
		return eventDamage[currentEvent];
	}

	public final int getRoadblocks() {
		if (reversed) {
			return 0;
		}
		return eventRoadblocks[currentEvent];
	}

	public final int getSpikes() {
		return eventSpikes[currentEvent];
	}

	public final int getHelicopters() {
		return eventHelicopters[currentEvent];
	}

	/**
	 * Only reversed races use the list prepared by prepareOpponents; otherwise the table row is
	 * returned directly, and callers must not change it.
	 */
	public final int[] getOpponents() {
		if (reversed)
			return currentOpponents;
		return eventOpponents[currentEvent];
	}

	/**
	 * Must run after raceCar and currentEvent are set. In reversed mode, each opponent entry equal
	 * to the player's car is replaced by a random one of the other entries. Example: [3, 5, 3, 7]
	 * with car 3 builds others = [7, 5], and each 3 becomes 5 or 7.
	 */
	public final void prepareOpponents() {
		currentOpponents = copyOf(eventOpponents[currentEvent]);
		if (!reversed) {
			return;
		}
		// replace the player's own car among the opponents with one of the others
		int length = currentOpponents.length;
		for (int i = 0; i < currentOpponents.length; i++) {
			if (currentOpponents[i] == raceCar)
				length--;
		}
		int others[] = new int[length];
		for (int i = 0; i < currentOpponents.length; i++) {
			if (currentOpponents[i] != raceCar) {
				length--;
				others[length] = currentOpponents[i];
			}
		}
		for (int i = 0; i < currentOpponents.length; i++) {
			if (currentOpponents[i] == raceCar) {
				currentOpponents[i] = others[randomRange(0, others.length - 1)];
			}
		}
	}

	/**
	 * Setting the mode and event also recomputes the race stats, so raceCar must already be set.
	 */
	public final void setMode(int mode, int event) {
		gameMode = mode;
		currentEvent = (byte) event;
		applyCarStats();
	}

	/**
	 * Copies the race car's base stats. In career mode (mode 3) the bought upgrades are applied:
	 * category 2 scales top speed and acceleration, category 1 the gear ratios, category 0 the
	 * gear top speeds, and category 3 gives the boost factor. Other modes use the level-1 boost
	 * factor. The start speeds are the table's own array and not a copy, so they must not be
	 * changed.
	 */
	public final void applyCarStats() {
		topSpeed = carTopSpeeds[raceCar];
		acceleration = carAccelerationRates[raceCar];
		braking = carBrakings[raceCar];
		grip = carGrips[raceCar];
		currentGearRatios = copyOf(gearRatios[raceCar]);
		currentGearStartSpeeds = gearStartSpeeds[raceCar];
		currentGearTopSpeeds = copyOf(gearTopSpeeds[raceCar]);
		boostFactor = 65536;
		if (isCareerMode()) {
			topSpeed = FixedMath.multiply(topSpeed, getUpgradeFactor(2));
			acceleration = FixedMath.multiply(acceleration, getUpgradeFactor(2));
			int ratioFactor = getUpgradeFactor(1);
			int speedFactor = getUpgradeFactor(0);
			byte gears = getGearCount();
			// Only the ratio and top-speed arrays are scaled, and both are private copies made by
			// copyOf above.
			for (int i = 0; i < gears; i++) {
				currentGearRatios[i] = FixedMath.multiply(currentGearRatios[i], ratioFactor);
				currentGearTopSpeeds[i] = FixedMath.multiply(currentGearTopSpeeds[i], speedFactor);
			}
			boostFactor = getUpgradeFactor(3);
			return;
		}
		boostFactor = lookupUpgradeFactor(3, 1);
	}

	public final int getTopSpeed() {
		return topSpeed;
	}

	public final int getAcceleration() {
		return acceleration;
	}

	public final int getBraking() {
		return braking;
	}

	public final int getGrip() {
		return grip;
	}

	public final int getBoostUpgradeLevel() {
		return carUpgrades[raceCar][3];
	}

	public final int getBoostFactor() {
		return boostFactor;
	}

	public final int[] getGearRatios() {
		return currentGearRatios;
	}

	public final int[] getGearStartSpeeds() {
		return currentGearStartSpeeds;
	}

	public final int[] getGearTopSpeeds() {
		return currentGearTopSpeeds;
	}

	private int getUpgradeFactor(int category) {
		return lookupUpgradeFactor(category, carUpgrades[raceCar][category]);
	}

	/**
	 * Level 0 gives 65536, the same value boostFactor starts from; level n reads entry n-1 of the
	 * category's factor table.
	 */
	private static int lookupUpgradeFactor(int category, int level) {
		if (level > 0)
			return upgradeFactors[category][level - 1];
		return 65536;
	}

	public final boolean isCareerMode() {
		if (gameMode == 3)
			return true;
		return false;
	}

	public final boolean isQuickRaceMode() {
		if (gameMode == 1)
			return true;
		return false;
	}

	public final byte getCurrentEvent() {
		return currentEvent;
	}

	/**
	 * Takes the track and lap count from the event, stops any music that is playing, and asks the
	 * action tree to move to node 36 via transfer 1.
	 */
	public final void selectEvent(int event) {
		byte laps = eventLaps[event];
		byte track = eventTracks[event];
		currentTrack = track;
		currentLaps = laps;
		stopMusic(false);
		inputHandler.scheduleTransfer(1, 36);
	}

	public static void setQuad(Matrix4 graphics, int i, int j, int k, int l) {
		graphics.rotate(i, 0, k, 0);
	}

	public static void setVector(Matrix4 graphics, int x, int y, int z) {
		graphics.translate(x, 0, z);
	}

	public static void addVector(Matrix4 graphics, int x, int y, int z) {
		graphics.scale(x, y, z);
	}

	public static void setArray(Matrix4 graphics, int values[]) {
		graphics.transform(values);
	}

	public final int getPoints() {
		return points;
	}

	/**
	 * Adding points can unlock cars: every car with an unlock threshold other than -1 that is now
	 * reached, and that is not owned yet, is given through addCar.
	 */
	public final void addPoints(int amount) {
		points += amount;
		for (int i = 0; i < carIds.length; i++) {
			byte car = carIds[i];
			int required;
			if ((required = carUnlockPoints[car]) != -1 && required <= points && !isCarOwned(car))
				addCar(car);
		}
	}

	/**
	 * A negative event is ignored. The count of incomplete events is taken before the event is
	 * marked. Events that are now available but were not known before go into newEvents and become
	 * known. lastEventPending is set only when this call brought the incomplete count from two
	 * down to one. Example: completing an already completed event leaves both counts equal, so
	 * nothing is flagged.
	 */
	public final void completeEvent(int event) {
		if (event >= 0) {
			remainingEvents = countIncompleteEvents();
			completedEvents |= 1 << event;
			newEventsPending = false;
			int count = 0;
			for (int i = 0; i < eventCount; i++) {
				if (!knownAvailable[i] && isEventAvailable(i))
					count++;
			}
			if (count > 0) {
				newEvents = new int[count];
				int n = 0;
				for (int i = 0; i < eventCount; i++) {
					if (!knownAvailable[i] && isEventAvailable(i)) {
						knownAvailable[i] = true;
						newEvents[n++] = i;
					}
				}
				newEventsPending = true;
			}
			lastEventPending = false;
			int remaining;
			if ((remaining = countIncompleteEvents()) == 1 && remainingEvents == remaining + 1)
				lastEventPending = true;
		}
	}

	public final boolean isEventCompleted(int event) {
		if ((completedEvents & 1 << event) != 0)
			return true;
		return false;
	}

	public final boolean checkAchievement(int id) {
		return updateAchievement(id, -1);
	}

	/**
	 * Does nothing for invalid or already earned ids. An id with a progress slot first updates it:
	 * 1048576 sets bit arg, shifted by the number of bonus cars in reversed races, and every other
	 * id adds arg. The id's own condition is then checked. Returns true only when the achievement
	 * is earned now.
	 */
	public final boolean updateAchievement(int id, int arg) {
		if (isValidAchievement(id) && !hasAchievement(id)) {
			if (hasProgressSlot(id)) {
				int progress = getProgress(id);
				int value;
				if (id == 1048576) {
					int bonusCars = countBonusCars();
					value = progress | 1 << (arg + (reversed ? bonusCars : 0));
				} else {
					value = progress + arg;
				}
				int slot;
				if ((slot = progressSlot(id)) >= 0 && slot < achievementProgress.length) {
					achievementProgress[slot] = value;
				}
			}
			boolean achieved = false;
			if (isValidAchievement(id)) {
				switch (id) {
				case 1:
					achieved = true;
					// Every event except the last index must be completed with a gold (3).
					for (int i = 0; i < eventCount - 1; i++) {
						if (!isEventCompleted(i) || eventResults[i] != 3) {
							achieved = false;
							break;
						}
					}
					break;
				case 2:
					achieved = true;
					for (int i = 0; i < eventCount - 1; i++) {
						if (!isEventCompleted(i) || eventResults[i] == -1) {
							achieved = false;
							break;
						}
					}
					break;
				case 4:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 100;
					}
					break;
				case 8:
					achieved = true;
					break;
				case 16:
					achieved = true;
					break;
				case 32:
					// Met only when the owned count is exactly two.
					achieved = ownedCarCount == 2;
					break;
				case 64:
					achieved = arg < 250;
					break;
				case 128:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 13107200;
					}
					break;
				case 256:
					// Met when the locked-list slot that sits the bonus-car count back from the
					// end is empty.
					achieved = lockedCars[lockedCars.length - countBonusCars()] == -1;
					break;
				case 512:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 50;
					}
					break;
				case 1024:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 30;
					}
					break;
				case 2048:
					achieved = true;
					for (int i = 0; i < eventCount - 1; i++) {
						if (!isSpecialEvent(i) && (!isEventCompleted(i) || eventResults[i] != 3)) {
							achieved = false;
							break;
						}
					}
					break;
				case 4096: {
					int golds = 0;
					// Counts non-special completed golds, stopping at two, and is met only with
					// exactly one.
					for (int i = 0; i < eventCount && golds < 2; i++) {
						if (!isSpecialEvent(i) && isEventCompleted(i) && eventResults[i] == 3) {
							golds++;
						}
					}
					achieved = golds == 1;
					break;
				}
				case 8192:
					achieved = true;
					break;
				case 16384:
					achieved = true;
					break;
				case 32768:
					achieved = arg > 250;
					break;
				case 65536:
					achieved = true;
					break;
				case 131072:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 100;
					}
					break;
				case 262144:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 6553600;
					}
					break;
				case 524288:
					achieved = true;
					break;
				case 1048576: {
					int bonusCars = countBonusCars();
					int progress = getProgress(id);
					achieved = true;
					// Met when each of the first bonusCars bits of the progress mask is set.
					for (int i = 0; i < bonusCars && achieved; i++) {
						if ((progress & 1 << i) == 0) {
							achieved = false;
						}
					}
					break;
				}
				case 2097152:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 10;
					}
					break;
				case 4194304:
					achieved = true;
					for (int i = 0; i < eventCount; i++) {
						if (isSpecialEvent(i) && (!isEventCompleted(i) || eventResults[i] != 3)) {
							achieved = false;
							break;
						}
					}
					break;
				case 8388608:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 500;
					}
					break;
				case 16777216:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 10;
					}
					break;
				case 33554432:
					if (hasProgressSlot(id)) {
						achieved = getProgress(id) >= 10;
					}
					break;
				default:
					break;
				}
			}
			if (achieved) {
				if (isValidAchievement(id) && !hasAchievement(id)) {
					earnedAchievements |= id;
				}
				// queue the achievement for display unless the ring buffer is full
				boolean full = !isQueueEmpty() && (queueTail + 1) % achievementQueue.length == queueHead;
				if (!full) {
					// The first entry goes into the head slot. If the display delay had expired it
					// restarts from 0, so update shows the entry after the next tick's elapsed
					// time.
					if (isQueueEmpty()) {
						achievementQueue[queueHead] = id;
						queueTail = queueHead;
						if (achievementDelay < 0) {
							achievementDelay = 0;
						}
					} else {
						queueTail = (queueTail + 1) % achievementQueue.length;
						achievementQueue[queueTail] = id;
					}
				}
				return true;
			}
		}
		return false;
	}

	public final boolean hasAchievement(int id) {
		if (isValidAchievement(id) && (earnedAchievements & id) != 0)
			return true;
		return false;
	}

	/**
	 * Clears every earned bit and progress counter, empties the display queue, and enables
	 * achievement display.
	 */
	private void resetAchievements() {
		earnedAchievements = 0;
		for (int i = 0; i < achievementProgress.length; i++)
			achievementProgress[i] = 0;
		queueHead = 0;
		queueTail = -1;
		achievementDelay = 0;
		achievementsEnabled = true;
	}

	/**
	 * Maps each counting achievement to its own slot in achievementProgress; the eleven slots 0 to
	 * 10 are each used exactly once, and any other id gives -1.
	 */
	private static int progressSlot(int id) {
		switch (id) {
		case 4:
			return 0;
		case 128:
			return 2;
		case 512:
			return 3;
		case 1024:
			return 4;
		case 131072:
			return 7;
		case 262144:
			return 8;
		case 1048576:
			return 9;
		case 2097152:
			return 10;
		case 8388608:
			return 1;
		case 16777216:
			return 5;
		case 33554432:
			return 6;
		default:
			return -1;
		}
	}

	private boolean hasProgressSlot(int id) {
		if (isValidAchievement(id)) {
			int slot;
			if ((slot = progressSlot(id)) >= 0 && slot < achievementProgress.length)
				return true;
			return false;
		}
		return false;
	}

	private int getProgress(int id) {
		if (isValidAchievement(id) && hasProgressSlot(id)) {
			int slot = progressSlot(id);
			return achievementProgress[slot];
		}
		return -1;
	}

	/**
	 * An id with bit 23, 24 or 25 set is invalid. This includes -1, which has every bit set.
	 */
	public static boolean isValidAchievement(int id) {
		if ((0x3800000 & id) == 0)
			return true;
		return false;
	}

	private boolean isQueueEmpty() {
		if (queueTail == -1)
			return true;
		return false;
	}

	/**
	 * Turning display back on resets the delay to 0, so a queued achievement can appear on the
	 * next ticks instead of waiting out an old delay.
	 */
	public final void setAchievementsEnabled(boolean enabled) {
		if (achievementsEnabled != enabled) {
			if (!achievementsEnabled)
				achievementDelay = 0;
			achievementsEnabled = enabled;
		}
	}

	/**
	 * Cheat 0 opens every event. Otherwise both prerequisite events (-1 means none) must be
	 * completed, and the career points must reach the event's requirement.
	 */
	public final boolean isEventAvailable(int event) {
		if (cheats[0]) {
			return true;
		}
		int required = requiredEvents[event];
		int alternate = alternateRequiredEvents[event];
		int pointsNeeded = requiredPoints[event];
		boolean firstDone = required == -1 || isEventCompleted(required);
		boolean secondDone = alternate == -1 || isEventCompleted(alternate);
		boolean enoughPoints = pointsNeeded <= points;
		if (firstDone && secondDone && enoughPoints) {
			return true;
		}
		return false;
	}

	/**
	 * Takes a new snapshot of availability, so completeEvent later reports only events that opened
	 * after this point.
	 */
	private void initAvailability() {
		knownAvailable = new boolean[eventCount];
		for (int i = 0; i < eventCount; i++) {
			knownAvailable[i] = isEventAvailable(i);
		}
	}

	private int countIncompleteEvents() {
		int count = 0;
		for (int i = 0; i < eventCount; i++) {
			if (!isEventCompleted(i)) {
				count++;
			}
		}
		return count;
	}

	public final int[] getNewEvents() {
		return newEvents;
	}

	public final void clearNewEvents() {
		newEvents = null;
	}

	/**
	 * Returns one message per call, in this order of priority: the final-event notice, then each
	 * new car (the latest first, using text 212 followed by the car name), then the new-events
	 * notice. It returns null when nothing is pending. Every message is built in the shared
	 * messageBuffer.
	 */
	public final TextBuffer nextMessage() {
		TextView texts = this.textTable;
		if (lastEventPending) {
			lastEventPending = false;
			messageBuffer.setLength(0);
			messageBuffer.append(texts.obtainBuffer(213));
			return messageBuffer;
		}
		if (newCarCount > 0) {
			newCarCount--;
			byte car = newCarQueue[newCarCount];
			short name = carNameIds[car];
			TextBuffer text = texts.obtainBuffer(212).concat(this.textTable.obtainBuffer(name));
			messageBuffer.setLength(0);
			messageBuffer.append(text);
			return messageBuffer;
		}
		if (newEventsPending) {
			newEventsPending = false;
			messageBuffer.setLength(0);
			messageBuffer.append(texts.obtainBuffer(211));
			return messageBuffer;
		}
		return null;
	}

	/**
	 * A result whose high half is larger counts as a loss, and one whose low half is larger as a
	 * win; equal halves count as neither. Negative ratings are counted, and all five ratings are
	 * summed.
	 */
	private void updateRecentStats() {
		int wins = 0;
		int losses = 0;
		int ratingSum = 0;
		int negatives = 0;
		for (int i = 0; i < 5; i++) {
			int high = recentResults[i] >> 16;
			int low = recentResults[i] & 0xffff;
			byte rating = recentRatings[i];
			if (high > low) {
				losses++;
			}
			if (low > high) {
				wins++;
			}
			if (rating < 0) {
				negatives++;
			}
			ratingSum += rating;
		}
		recentWins = wins;
		recentLosses = losses;
		recentRatingSum = ratingSum;
		recentNegatives = negatives;
	}

	/**
	 * Fills two triangles that form a diamond around the box centre. Wins push the left point out,
	 * losses the right point, the rating sum divided by three the top point (never below the
	 * centre), and negatives the bottom point. Any point that would stay on the centre moves 5
	 * pixels out. Example: in a 0 to 100 box the centre is 51, and 3 wins put the left point at 51
	 * - 50 * 3 / 5 = 21.
	 */
	public final void drawRecentChart(Graphics graphics, int left, int top, int right, int bottom) {
		int centerX = (left + right) / 2 + 1;
		int centerY = (top + bottom) / 2 + 1;
		int halfWidth = (right - left) / 2;
		int halfHeight = (bottom - top) / 2;
		int leftX = centerX - halfWidth * recentWins / 5;
		int rightX = centerX + halfWidth * recentLosses / 5;
		int topY = centerY - Math.max(0, halfHeight * recentRatingSum / 5 / 3);
		int bottomY = centerY + halfHeight * recentNegatives / 5;
		if (leftX == centerX) {
			leftX -= 5;
		}
		if (rightX == centerX) {
			rightX += 5;
		}
		if (topY == centerY) {
			topY -= 5;
		}
		if (bottomY == centerY) {
			bottomY += 5;
		}
		SpriteRenderer.setPaletteColor(graphics, 235);
		graphics.fillTriangle(leftX, centerY, centerX, topY, rightX, centerY);
		graphics.fillTriangle(leftX, centerY, centerX, bottomY, rightX, centerY);
	}

	public final int getTotalScore() {
		return totalScore;
	}

	/**
	 * Categories 16 to 22 map to four text ids; any other category gets a new "XXX" buffer.
	 */
	public final TextBuffer getEventCategoryText(int category) {
		TextView texts = this.textTable;
		switch (category) {
		case 16:
		case 17:
		case 20:
			return texts.obtainBuffer(51);
		case 18:
		case 19:
			return texts.obtainBuffer(110);
		case 21:
			return texts.obtainBuffer(50);
		case 22:
			return texts.obtainBuffer(53);
		default:
			return new TextBuffer("XXX");
		}
	}

	/**
	 * Types 0 to 2 return a fixed text for each medal. Type 3 appends the distance target (its
	 * integer part after unit conversion) and the unit text to out. Types 4 and 5 write the target
	 * time, read as fixed-point seconds, with two decimals. Type 6 fills template 182 with the
	 * integer target. Index 2 of the targets is gold, 1 silver and 0 bronze.
	 */
	public final TextBuffer getMedalTargetText(byte medal, TextBuffer out) {
		byte type = eventTypes[currentEvent];
		TextView texts = this.textTable;
		int[] targets = medalTargets[currentEvent];
		switch (type) {
		case 0:
		case 1:
		case 2:
			if (medal == 3) {
				return texts.obtainBuffer(179);
			}
			if (medal == 2) {
				return texts.obtainBuffer(180);
			}
			if (medal == 1) {
				return texts.obtainBuffer(181);
			}
			return out;
		case 3: {
			int value = 0;
			if (medal == 3) {
				value = convertUnits(medalTargets[currentEvent][2]);
			} else if (medal == 2) {
				value = convertUnits(medalTargets[currentEvent][1]);
			} else if (medal == 1) {
				value = convertUnits(medalTargets[currentEvent][0]);
			}
			formatNumber(value >> 16, false, out);
			out.append(" ");
			out.append(getDynamicText(132, out));
			return out;
		}
		case 4:
		case 5:
			if (medal == 3) {
				formatTime(fixedSecondsToMillis(targets[2]), 2, out);
			} else if (medal == 2) {
				formatTime(fixedSecondsToMillis(targets[1]), 2, out);
			} else if (medal == 1) {
				formatTime(fixedSecondsToMillis(targets[0]), 2, out);
			}
			return out;
		case 6: {
			int[] eventTargets = medalTargets[currentEvent];
			// The borrowed int buffer must be released after formatTemplate, so the borrow and the
			// release stay paired within this case.
			int[] args = ScratchBuffers.getInstance().borrowIntBuffer(1);
			if (medal == 3) {
				args[0] = eventTargets[2] >> 16;
			} else if (medal == 2) {
				args[0] = eventTargets[1] >> 16;
			} else if (medal == 1) {
				args[0] = eventTargets[0] >> 16;
			}
			TextBuffer template = this.textTable.obtainBuffer(182);
			this.textTable.formatTemplate(out, template, args);
			ScratchBuffers.getInstance().releaseIntBuffer();
			return out;
		}
		default:
			return texts.obtainBuffer(24);
		}
	}

	/**
	 * Returns the text for gold, silver or bronze from the stored result, or text 6 when the event
	 * has no medal.
	 */
	private TextBuffer getMedalText() {
		if (eventResults[currentEvent] == 3) {
			return this.textTable.obtainBuffer(121);
		}
		if (eventResults[currentEvent] == 2) {
			return this.textTable.obtainBuffer(120);
		}
		if (eventResults[currentEvent] == 1) {
			return this.textTable.obtainBuffer(119);
		}
		return this.textTable.obtainBuffer(6);
	}

	/**
	 * Returns the text for a screen placeholder id. Some cases return a text-table buffer and
	 * others fill and return out, so callers must use the returned buffer. Unknown ids, and event
	 * types that a case does not list, fall through to a new "XXX" buffer.
	 */
	public final TextBuffer getDynamicText(int id, TextBuffer out) {
		switch (id) {
		case 1:
			switch (soundMode) {
			case 0:
				return this.textTable.obtainBuffer(9);
			case 1:
				return this.textTable.obtainBuffer(14);
			case 2:
				return this.textTable.obtainBuffer(15);
			default:
				return this.textTable.obtainBuffer(9);
			}
		case 2:
			if (vibrationEnabled) {
				return this.textTable.obtainBuffer(10);
			}
			return this.textTable.obtainBuffer(9);
		case 3:
			if (tutorialEnabled) {
				return this.textTable.obtainBuffer(10);
			}
			return this.textTable.obtainBuffer(9);
		case 68: {
			TextView texts = this.textTable;
			int textId;
			switch (eventTypes[currentEvent]) {
			case 0:
				textId = 111;
				break;
			case 1:
				textId = 112;
				break;
			case 2:
				textId = 113;
				break;
			case 3:
				textId = 114;
				break;
			case 4:
				textId = 115;
				break;
			case 5:
				textId = 116;
				break;
			case 6:
				textId = 117;
				break;
			default:
				textId = 24;
				break;
			}
			return texts.obtainBuffer(textId);
		}
		case 70: {
			TextView texts = this.textTable;
			int textId;
			switch (getTrackType()) {
			case 0:
				textId = 209;
				break;
			case 1:
				textId = 208;
				break;
			case 2:
				textId = 210;
				break;
			default:
				textId = -1;
				break;
			}
			return texts.obtainBuffer(textId);
		}
		case 71:
			return this.textTable.obtainBuffer(getEventTypeNameId(eventTypes[currentEvent]));
		case 72:
			if (isCareerMode()) {
				appendFlags(eventFlags[currentEvent], out);
			}
			return out;
		case 74:
			return getMedalTargetText((byte) 3, out);
		case 75:
			return getMedalTargetText((byte) 2, out);
		case 76:
			return getMedalTargetText((byte) 1, out);
		case 87:
			formatLapTime(lastRaceTime, out);
			return out;
		case 94:
			formatMoney(getPrize(this.currentEvent, prizeLevel), out);
			return out;
		case 122:
			return out;
		case 130:
			return this.textTable.obtainBuffer(eventNameIds[currentEvent]);
		case 131:
			return new TextBuffer("");
		case 132:
			if (defaultUnits) {
				return this.textTable.obtainBuffer(220);
			}
			return this.textTable.obtainBuffer(221);
		case 133:
			if (isEventAvailable(this.currentEvent)) {
				return getMedalText();
			}
			return out.append("");
		case 134:
			if (isEventAvailable(this.currentEvent)) {
				formatLapTime(bestTimes[currentEvent], out);
			} else {
				out.append("");
			}
			return out;
		case 135:
			return out.appendInt(eventLaps[currentEvent]);
		case 136:
			out.append(FixedMath.formatFixed(convertUnits(eventDistances[currentEvent])));
			out.append(" ");
			if (defaultUnits) {
				out.append(this.textTable.obtainBuffer(218));
			} else {
				out.append(this.textTable.obtainBuffer(219));
			}
			return out;
		case 137:
			formatMoney(getPrize(this.currentEvent, 1), out);
			return out;
		case 138:
			formatMoney(getPrize(this.currentEvent, 2), out);
			return out;
		case 139:
			formatMoney(getPrize(this.currentEvent, 3), out);
			return out;
		case 156:
			if (isEventAvailable(this.currentEvent)) {
				return out.append("");
			}
			return this.textTable.obtainBuffer(118);
		case 162:
			return this.textTable.obtainBuffer(achievementTextId);
		case 171:
			if (isEventAvailable(this.currentEvent)) {
				return out.append(this.textTable.obtainBuffer(194));
			}
			return out.append("");
		case 172:
			switch (eventTypes[currentEvent]) {
			case 0:
			case 4:
				if (isEventAvailable(this.currentEvent)) {
					return out.append(this.textTable.obtainBuffer(178));
				}
				return out.append("");
			case 1:
			case 2:
				return out.append(this.textTable.obtainBuffer(37));
			case 3:
			case 5:
				if (isEventAvailable(this.currentEvent)) {
					return out.append(this.textTable.obtainBuffer(194));
				}
				return out.append("");
			case 6:
				if (isEventAvailable(this.currentEvent)) {
					return out.append(this.textTable.obtainBuffer(43));
				}
				return out.append("");
			default:
				break;
			}
			break;
		case 173:
			switch (eventTypes[currentEvent]) {
			case 0:
			case 2:
			case 4:
			case 6:
				if (isEventAvailable(this.currentEvent)) {
					return out.append(this.textTable.obtainBuffer(194));
				}
				return out.append("");
			case 1:
				if (isEventAvailable(this.currentEvent)) {
					return out.append(this.textTable.obtainBuffer(178));
				}
				return out.append("");
			case 3:
			case 5:
				return out.append("");
			default:
				break;
			}
			break;
		case 174:
			switch (eventTypes[currentEvent]) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return out.append("");
			case 1:
				if (isEventAvailable(this.currentEvent)) {
					return out.append(this.textTable.obtainBuffer(194));
				}
				return out.append("");
			default:
				break;
			}
			break;
		case 176:
			if (isEventAvailable(this.currentEvent)) {
				return getMedalText();
			}
			return out.append("");
		case 177:
			switch (eventTypes[currentEvent]) {
			case 0:
			case 4:
				if (isEventAvailable(this.currentEvent)) {
					formatLapTime(bestTimes[currentEvent], out);
					return out;
				}
				return out.append("");
			case 1:
			case 2:
				return out.appendInt(eventLaps[currentEvent]);
			case 3:
			case 5:
				if (isEventAvailable(this.currentEvent)) {
					return getMedalText();
				}
				return out.append("");
			case 6:
				if (isEventAvailable(this.currentEvent)) {
					return out.appendInt(bestPoints[currentEvent]);
				}
				return out.append("");
			default:
				break;
			}
			break;
		case 178:
			switch (eventTypes[currentEvent]) {
			case 0:
			case 2:
			case 4:
			case 6:
				if (isEventAvailable(this.currentEvent)) {
					return getMedalText();
				}
				return out.append("");
			case 1:
				if (isEventAvailable(this.currentEvent)) {
					formatLapTime(bestTimes[currentEvent], out);
					return out;
				}
				return out.append("");
			case 3:
			case 5:
				return out.append("");
			default:
				break;
			}
			break;
		case 179:
			switch (eventTypes[currentEvent]) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return out.append("");
			case 1:
				if (isEventAvailable(this.currentEvent)) {
					return getMedalText();
				}
				return out.append("");
			default:
				break;
			}
			break;
		case 184:
			out.append("");
			return out;
		case 185:
			out.append("");
			return out;
		default:
			break;
		}
		return new TextBuffer("XXX");
	}

	/**
	 * True only on the first call after construction, and false on every later call.
	 */
	public final boolean consumeFirstQuery() {
		if (firstQuery) {
			firstQuery = false;
			return true;
		}
		return false;
	}

	public final int getStoredValue() {
		return storedValue;
	}

	public final void setStoredValue(int value) {
		storedValue = value;
	}

	/**
	 * Package-level accessors that let other classes in this package read the canvas state without
	 * public getters.
	 */
	static boolean initializedOf(Context context) {
		return context.initialized;
	}

	static MonkeyApp appOf(Context context) {
		return context.app;
	}

	static boolean pausedOf(Context context) {
		return context.paused;
	}

	static boolean isRepaintPending() {
		return repaintPending;
	}

	static boolean setRepaintPending(boolean value) {
		repaintPending = true;
		return true;
	}

	// Members the race screen (RaceScreen, Vehicle) calls.

	/**
	 * The track data resource id of the current track, the value field of its tracks.bin (70)
	 * record, read again here since loadTracks keeps only types, names and flags; -1 on a read
	 * error.
	 */
	public final short currentTrackId() {
		try {
			DataInputStream istream = new DataInputStream(resources.openStream(70));
			istream.readByte();
			int value = -1;
			// Reads records 0 to currentTrack in order, field by field, and keeps only the last
			// value, which is the current track's.
			for (int index = 0; index <= currentTrack; index++) {
				istream.readByte();
				istream.readShort();
				istream.readByte();
				value = istream.readInt();
			}
			istream.close();
			return (short) value;
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * RESOURCE_GROUPS bits of a car's images (its sprite and shadow resources), for loading only
	 * the cars of a race.
	 */
	public final long getItemMask(int car) {
		long mask = 0L;
		for (int index = 0; RESOURCE_GROUPS[index << 1] != -1L; index++) {
			long id = RESOURCE_GROUPS[index << 1];
			if (id == carSpriteIds[car] || id == carShadowIds[car]) {
				mask |= RESOURCE_GROUPS[(index << 1) + 1];
			}
		}
		return mask;
	}

	/**
	 * RESOURCE_GROUPS bits for a time of day; no entry of the table is flagged by time of day, so
	 * none is added.
	 */
	public final long getSeasonMask(int season) {
		return 0L;
	}

	/**
	 * The current event's difficulty (a percentage) as a 16.16 fraction, 65536 at 100.
	 */
	public final int getDifficulty() {
		// Example: a difficulty of 50 gives (50 << 16) / 100 = 32768.
		return (eventDifficulties[currentEvent] << 16) / 100;
	}

	/**
	 * Adds prize money, kept within the eight digits the money display shows.
	 */
	public final void addMoney(int amount) {
		if ((money += amount) > 99999999) {
			money = 99999999;
		}
	}
}
