/*
 * Runs one race screen. setFrame switches on the audio state. In state 36 it loads the track in
 * steps, and in the race states it calls step, which spawns traffic and side units, moves the
 * player sideways in updateVoice, resolves contacts among a pool of thirty Vehicle actors and
 * refreshes the scenery packets in commandQueue. paintLayer projects the track ahead into road
 * rows over 64 depth steps, then draws actors and packets from far to near by walking actorOrder
 * and commandQueue, both kept sorted by track position. setMode reacts when a state is entered,
 * setStage drives the mode 7 tutorial, and getChild and paintSprite feed the HUD.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.ea.sdk.TextBuffer;

/**
 * The inherited members scene, audio, input, camera, stateCode and buttonCodes are read
 * throughout. audio.getCurrent() returns the state code that most methods switch on, and the
 * scheduleAdvance, scheduleChoice and scheduleMove calls are how this class asks for the next
 * state.
 */
final class RaceScreen extends ActorBase {
    /**
     * Height in pixels of the road view, copied from viewHeight in the constructor. paintLayer
     * clips the scene to it and measures every road row top upward from its bottom edge.
     */
    private static int activeCount;
    /**
     * The four 64-entry tables below are filled by loadShadeTables and shared by every instance.
     * scaleTable2 gives the scale at each depth step: entry 32 projects the player's offset,
     * entries 0 and 63 set counterA, and drawStrip uses it as the source x and width of road
     * lines.
     */
    private static short[] scaleTable2;
    /**
     * clipTable and stepTable shift the road line left on even and odd cells in drawStrip, and
     * frameTable gives the width of odd-cell lines.
     */
    private static short[] clipTable;
    private static short[] frameTable;
    private static short[] stepTable;
    /**
     * Sky colours for track types 0 to 2, packed as 0xRRGGBB. paintLayer draws them upward from
     * the top of the horizon strip, each stripe twice as tall as the one below, and the last
     * colour also fills one more stripe above.
     */
    private static final int[][] THEME_GRADIENTS = new int[][]{
            {7708660, 7052529, 6133742, 5870828, 5738467, 5474519},
            {7183592, 6723040, 6656224, 5867226, 4815573, 3828937},
            {15705993, 15048327, 14062983, 12880775, 11436680, 10518150}
    };
    /**
     * Loaded from resource 71 by loadNextResource. drawStrip copies one-pixel-high regions of it
     * to draw each road scanline.
     */
    private Image backgroundImage;
    private int[] gradientBuffer;
    private int topColor;
    private int bottomColor;
    /**
     * Loaded from any resource whose group flags include 0x20. It is the horizon strip tiled
     * across the screen in paintLayer, and its width sets the wrap length of backgroundScroll.
     */
    private Image decalImage;
    /**
     * Sixty-four fixed-point cotangents, built once by buildSlopeTable.
     */
    private int[] slopeTable = null;
    /**
     * The view rectangle is set in the constructor: left and top are 0, width and height are the
     * canvas size, and viewCenterX is the horizontal middle.
     */
    private static int viewLeft;
    private static int viewTop;
    private static int screenWidth;
    private static int viewHeight;
    private static int viewCenterX;
    /**
     * Event type from Context.getCurrentEventType, which picks the race rules. Modes 0 to 2 rank
     * by place, mode 3 by speed at type 21 markers, modes 4 and 5 by time, and mode 6 by flyTotal
     * within a time limit. Mode 7 runs the tutorial stages.
     */
    private int mode;
    /**
     * Track flag byte. With bit 0, a lap counts when a lapped racer's position wraps. Bit 1 makes
     * the course point to point, with start and finish taken from items of type 18 and 19; the
     * loader also uses it to build an open curve.
     */
    private byte courseId;
    private int maxHealth;
    private int health;
    private int[] raceCounters = new int[]{0, 0, 0};
    /**
     * The player's car, taken from the actor pool in setMode(40) as kind 0. Most per-frame methods
     * assume it exists.
     */
    private Vehicle player;
    /**
     * Pool of thirty vehicles built once in the constructor. acquireUnit reuses the first inactive
     * one, so at most thirty units exist at a time and a spawn can fail when all are busy.
     */
    private Vehicle[] actors;
    /**
     * The same thirty vehicles sorted by track position by sortBallsByKey. paintLayer and
     * sweepNodes walk it backwards as a ring, starting from the farthest visible one, so it must
     * be re-sorted after any spawn.
     */
    private Vehicle[] actorOrder;
    private byte vehicleId;
    private int score;
    private int bonusScore;
    /**
     * Two side bits, 1 and 2, tested by hasOnlySide and cleared on each race reset.
     */
    private int sideFlags;
    /**
     * Number of non-null entries in slots, kept in step by addSlot, removeSlot and clearSlots.
     */
    private int slotCount;
    /**
     * Index into slots of the chosen entry, or -1 when selectSlot finds no held vehicle.
     */
    private int selectedSlot = 0;
    private int selectionTimer = 0;
    /**
     * Up to four held vehicles. addSlot fills the first null entry and ignores any vehicle beyond
     * four.
     */
    private Vehicle[] slots = new Vehicle[4];
    /**
     * Stays -1 until getRandomVariant first picks 0, 3 or 2, which is then kept for the race.
     */
    private int randomVariant = -1;
    /**
     * One bit per resource group. buildResourceMask sets it, and loadNextResource loads only the
     * entries of Context.RESOURCE_GROUPS whose flag word shares a bit with it.
     */
    private long resourceMask;
    /**
     * Milliseconds to wait before loadNextResource tries again; it is reset to 64 after each
     * attempt.
     */
    private int loadDelay;
    /**
     * Next entry of Context.RESOURCE_GROUPS to consider. It moves past skipped and loaded entries
     * but stays on one whose load failed.
     */
    private int loadIndex;
    /**
     * Read only by reset, which counts it down while the audio state is 36.
     */
    private int resumeCountdown;
    private boolean pausedInRace = false;
   /**
    * Set by stop when it asks for the pause state 52, so a second stop does nothing; closeMenu
    * clears it.
    */
   private boolean paused = false;
    private boolean resumed;
    private int lapCount;
    /**
     * currentSpeed goes back to defaultSpeed whenever clearSlots releases the held vehicles.
     */
    private int defaultSpeed;
    private int currentSpeed;
    private int shieldCount;
    private int slotEnergy;
    private int slotCharge;
    /**
     * Field initializers run after the ActorBase constructor returns, so scene is already set
     * here.
     */
    private final int canvasWidth = this.scene.getScreenWidth();
    private final int canvasHeight = this.scene.getScreenHeight();
    private int eventCount;
	/**
	 * Shared four-int scratch. The track loader uses it for transformed points and projections,
	 * and drawCar, drawLabel and computeLabelPosition use it for screen coordinates. Each user
	 * reads its result before the next call refills it.
	 */
	private static final int[] scratchA = new int[4];
	/**
	 * Per-section transform, reused while the track is read in loading step 2 of setFrame.
	 */
	private static Matrix4 scratchMatrix = new Matrix4();
	private int raceTime;
	private int lapTime;
	/**
	 * A scaled packet at depth row r draws at scale counterA + r × counterB. Both are set once the
	 * shade tables load: row 0 gets counterA and row 63 gets exactly 1.0.
	 */
	private static int counterA;
	private static int counterB;
	/**
	 * Intro length in ms, set to 3000 in state 38. While introElapsed is below it, paintLayer
	 * draws a single zooming road row.
	 */
	private int introDuration;
	/**
	 * Four 16-entry row arrays. The loader aliases them as bandA (row spans), bandB (row slopes),
	 * angles (row tops) and rowHeights, so paintLayer splits the road into at most 16 rows.
	 */
	private int[] stripLeft;
	private int[] stripRight;
	private int[] stripTop;
	private int[] stripBottom;
	private int trackPosition;
	/**
	 * Sixty-four lateral shifts, one per depth step, aliased as rowOffsets and offsets.
	 * computeOffsets fills them, and the renderer adds them to every road line and sprite x at
	 * that depth.
	 */
	private int[] depthTable;
	/**
	 * Per section, read from the track stream: a 16.16 value spread over the section's points into
	 * pointDistances (used as road height), a short of gate bits that pick scenery in
	 * refreshLayers, and the template object id.
	 */
	private int[] sectionDistances;
	private short[] sectionValues;
	private int[] sectionObjectIds;
	/**
	 * Per track point, the section value blended toward the next section's. Aliased as cols, it
	 * gives each segment's height in paintLayer and the horizon level in lookupInterpolated.
	 */
	private int[] pointDistances;
	/**
	 * Frame tables of the chosen car, indexed by pose 0 to 8 with entry 4 as the straight pose.
	 * They are aliased as bodyFrames and overlayFrames.
	 */
	private short[] carColors;
	private short[] carShades;
	private int finishEase;
	private int introElapsed;
	private int finishElapsed;
	/**
	 * Intro zoom in 16.16, up to 52.0; it is added to the top of the single intro row in
	 * paintLayer.
	 */
	private int introZoom;
	/**
	 * Two animation ids of the chosen car, aliased as leanLeftAnim and leanRightAnim for the
	 * spinning pose.
	 */
	private short carPrimaryColor;
	private short carSecondaryColor;
	/**
	 * Tutorial stage, written only by setStage and setMode(40); 0 means no stage has started.
	 */
	private int stage;
	/**
	 * Unit spawned 10.0 ahead at stage 14. That stage ends once this is null or its yaw drops
	 * below 9.0.
	 */
	private Vehicle rivalCar;
	/**
	 * Random car spawned 40.0 ahead at stage 24. Stages 26 to 31 wait on its yaw.
	 */
	private Vehicle guideCar;
	private int remainingTargets;
	/**
	 * Number of track sections, read first from the track stream; checkpointCount copies it.
	 */
	private byte sectionCount;
	private int trackStart;
	private int trackEnd;
	private int targetDistance;
	private byte startMode;
	private int shakeTimer;
	/**
	 * The track spline. Loading step 2 adds every section's points and builds the curve, and every
	 * vehicle measures its position along it.
	 */
	private SplinePath track;
	/**
	 * Axis-aligned footprint of each section in track space (min x, min z, max x, max z).
	 * findSensorIndex uses it, through checkpointSegments, to assign items to sections.
	 */
	private Rect[] sectionBounds;
	/**
	 * Item arrays with one entry per item in the track stream: lateral offset, track distance,
	 * section, type, and whether it has been spawned.
	 */
	private int[] itemX;
	private int[] itemY;
	private short[] itemSections;
	private byte[] itemTypes;
	private boolean[] itemCollected;
	/**
	 * Scratch for the four footprint corners of one section, each stored as (x, 0, z, 1.0).
	 */
	private static int[][] corners = new int[4][4];
	/**
	 * Only tutorial stage 30 reads it, moving on once it is above 20.0.
	 */
	private int boostDistance = 0;
	private int blinkTimer = 0;
	private int flashTimer = 0;
	private TextBuffer textBuffer;
	/**
	 * Tutorial countdown in ms, set by setStage. setFrame lowers it only while it is non-negative,
	 * and it is parked at Integer.MAX_VALUE when loading ends.
	 */
	private int countdownTimer;
	/**
	 * Step of the loading switch in setFrame, 0 to 13. Each step sets stateCode, the progress
	 * value from 3 to 100.
	 */
	private int loadStep;
	private int lightPhase;
	private boolean messagePending;
	/**
	 * Makes handleStageEvent run only once after the 4000 ms finish window. It is cleared again
	 * while the window is still running.
	 */
	private boolean finishHandled = false;
	private MenuCursor warningIcon;
	private MenuCursor bonusIcon;
	private int totalItems;
	/**
	 * Asks setFrame to show the event hint on the main line once the audio reaches a state that
	 * allows it.
	 */
	private boolean showMessagePending;
	private boolean wasPaused = false;
	/**
	 * Timers in ms, lowered by setFrame while not paused and clamped at 0.
	 */
	private int hitTimer;
	private int boostTimer;
	/**
	 * Copy of isRunning taken each tutorial frame; it becomes true after endStage.
	 */
	private boolean actionPressed;
	/**
	 * Copy of countdownTimer read by the tutorial stage checks.
	 */
	private int stageTimer;
	private int cooldownTimer;
	/**
	 * Delay of 1 ms set by closeMenu. When it runs out, setFrame calls scheduleEnd once if
	 * resumePending is still true.
	 */
	private int pauseDelay;
	private boolean resumePending;
    private int state;
    /**
     * Constant factor that scales the per-depth lateral shift in computeOffsets.
     */
    private static final int LIMIT_A = FixedMath.divide(65536, FixedMath.multiply(131, 4194304));
    private int horizonLevel;
    private int[] rowOffsets;
    /**
     * Curve of the road over the 10.0 ahead, summed by integrateTrack. It scrolls the horizon
     * strip and bends the road rows.
     */
    private int trackCurve;
    /**
     * Horizon strip scroll in 16.16 pixels, kept in [0, strip width) by scrollBackground.
     */
    private int backgroundScroll = 0;
    /**
     * Track distance 0.8 behind the player, wrapped into the track, plus the player's segment.
     * updateWindow sets both, and integrateTrack starts its walk from them.
     */
    private int viewStart = 0;
    private int viewSegment = 0;
    private static int curveFactor;
    /**
     * Three random offsets of up to ±8 pixels while a contact fade runs, shrinking as fadeTime
     * falls.
     */
    private int[] shakeOffsets = new int[]{0, 0, 0};
    /**
     * Counts up in ms while the player's state is 0 and down while it is not. Each change of sign
     * restarts it from 0.
     */
    private int steerTime;
    private int highlightState;
    private int highlightTimer;
    private Vehicle highlightedBody;
    /**
     * Its low 16 bits, read as a short, make traffic favour pieces while fewer units exist than
     * cops plus roadblocks. It is set from the cop count.
     */
    private int spawnFlags;
    /**
     * Chase meter, clamped to ±6553600 (±100.0) by applyMomentum. Reaching +100.0 or -100.0 ends
     * the chase in updateUnits.
     */
    private int momentum = 0;
    private int momentumTime = 0;
    /**
     * Intro banner phase for step: -1 none, 0 slide in, 1 play the banner, 2 slide out.
     */
    private byte introPhase = -1;
    /**
     * Rises to 1250 ms in phase 0 and falls back in phase 2; paintLayer eases the banner's y by
     * it.
     */
    private int introTimer;
    /**
     * Contact boxes as {lateral min, track min, lateral max, track max} offsets. The first is for
     * kinds 23 and 24, the second for every other body without flag 1 (see computeBounds).
     */
    private static final int[] CORNER_OFFSETS_X = new int[]{-29491, -22937, 29491, 42598};
    private static final int[] CORNER_OFFSETS_Y = new int[]{-22937, -16384, 22937, 16384};
    /**
     * Length of a contact fade. startFade sets 32768 and step removes ms << 6 each frame, so a
     * fade lasts 512 ms.
     */
    private int fadeTime;
    private int fadeStrength;
    /**
     * Bit 0 stops side and lane unit spawns in step. It is set from the cop count, or to 3 when
     * there is no traffic.
     */
    private int spawnMode;
    /**
     * Side and lane spawn countdowns. The time ones fall by ms below speed 2.5 and the distance
     * ones by distance travelled above it; whichever reaches 0 first spawns a unit.
     */
    private int sideSpawnTime;
    private int laneSpawnTime;
    private int sideSpawnDistance;
    private int laneSpawnDistance;
    private boolean spawnBlocked;
    /**
     * Distance left to the next traffic spawn, reset to a random gap in [trafficMinGap,
     * trafficMaxGap]. trafficBias is the spikes' share of roadblocks plus spikes and caps the
     * share of effects.
     */
    private int trafficDistance;
    private int trafficMinGap;
    private int trafficMaxGap;
    private int trafficBias;
    /**
     * Pieces and effects spawned since the race reset; pieceCount mirrors crossCount.
     */
    private int pieceCount;
    private int effectCount;
    /**
     * Mode 6 delay in ms before the next random obstacle car.
     */
    private int obstacleDelay;
    private int cooldown;
    /**
     * Scoring a contact needs baseY ≥ 500, and passing achievements need baseY > 250. Touching any
     * rival resets it to 0.
     */
    private int baseY;
    private boolean ready;
    /**
     * Where, and which way round, the contact spark is drawn; set when a pursuer is hit.
     */
    private boolean sparkFlipped = false;
    private int sparkX = 0;
    private int sparkY = 0;
    private MenuCursor brakeGauge;
    private MenuCursor buttonB;
    private MenuCursor buttonC;
    private MenuCursor boostGauge;
    private MenuCursor boostFlag;
    /**
     * Contact boxes of the two bodies tested in the collision loop, filled by computeBounds.
     */
    private int[] colorCache = new int[4];
    private int[] counters = new int[4];
    /**
     * Three random pixel jitters while boosting. Entry 0 shifts the horizon strip and the road
     * centre.
     */
    private int[] mixLevels = {0, 0, 0};
    /**
     * Racers, the opponents plus the player, sorted by sortDrawList to give each its place. It
     * stays null in modes without opponents.
     */
    private Vehicle[] animatedActors;
    /**
     * Nitro reserve from 0 to 6553600 (100.0). A boost needs more than 1310720 (20.0); the reserve
     * drains while boosting and refills slowly otherwise.
     */
    private int boost;
    /**
     * True from the frame a boost starts until it ends, so the start sound and achievement fire
     * once per boost.
     */
    private boolean boostUsed;
    /**
     * Boost time recorded when the current boost started.
     */
    private int depth;
    /**
     * Ms the nitro bar blinks after the reserve changes (1000); updateVoice counts it down.
     */
    private int ammo;
    /**
     * True until the player's first contact. updateAiming grants achievement 16384 if it lasts to
     * the finish.
     */
    private boolean firstFrame;
    /**
     * Contact combo used for prizes: 1 at reset, +2 for each new opponent while below 5 (1, 3, 5),
     * then back to 1.
     */
    private int kills;
    private int misses;
    /**
     * Last opponent the player touched; touching a different one advances kills.
     */
    private Vehicle altNode;
    /**
     * The player's lateral steering velocity, clamped to ±limit in updateVoice.
     */
    private int accentA;
    /**
     * Steering target, -1/8 of accentA, which steerTowardTarget eases into bonusCount.
     */
    private int curX;
    private int bonusCount;
    /**
     * 1 / top speed in 16.16; it scales down the bend push when steering into the curve.
     */
    private int panDelta;
    /**
     * Lateral acceleration: the grip stat × 0.7 (45875).
     */
    private int accentB;
    /**
     * The acceleration stat. It limits lateral speed and, shifted right by 5, sets the pose
     * thresholds of bucketNear.
     */
    private int fireCooldown;
    /**
     * The braking stat, used as the lateral slowdown when no steering key is held.
     */
    private int fuel;
    /**
     * Steering wheel value. It ramps by 1.0 per step unit in the held key's direction and snaps to
     * 0 on a change of direction or on release.
     */
    private int maxFuel;
    /**
     * Bend drift added to the offset each step, eased toward the curve push.
     */
    private int drawX;
    /**
     * Nitro count from Context.getNitro. Boosting and the nitro bar need it above 0.
     */
    private int damageFlash;
    private boolean flashing;
    /**
     * Latch so that sound 7 plays once when the steering limit is first hit. It is cleared when
     * bonusCount changes sign or is 0.
     */
    private boolean clipFlag = false;
    /**
     * Previous bonusCount, kept for the sign test that clears clipFlag.
     */
    private int killStreak = 0;
    /**
     * Set when an off-road stint drops a held vehicle, so only one is dropped until
     * clearActiveFlag.
     */
    private boolean active;
    /**
     * Bend push factor for |curve| 0 to 3: 0, 1.0, 1.2 and 1.4.
     */
    private static final int[] SPEED_FACTORS = new int[]{0, 65536, 78643, 91750};
    /**
     * Set to 500 on a contact with a pursuer or on a near miss; near-miss effects need it at or
     * below 0.
     */
    private int mergeCooldown;
    /**
     * Sideways kick from a rival contact (±1.5 or ±1.8). It is added to the offset each step and
     * decays toward 0 by 0.6 per step unit.
     */
    private int bendRate;
    /**
     * Bend statistics: the curve being measured, -1 in maxHits once off road or on the wrong side,
     * and counts of steps near the inside edge and away from it.
     */
    private int hitPoints;
    private int maxHits;
    private int scoreBase;
    private int downCount;
    private int cameraIndex = 0;
    private int countdownTime;
    private Vehicle bestTarget;
    /**
     * Track distance of the finish: the total length on circuits, the type 19 item on
     * point-to-point courses.
     */
    private int endPosition;
    /**
     * Closeness flag written by setSoundOn; it switches the minimap icon in paintSprite.
     */
    private boolean dirtyFlag;
    /**
     * Mode 3 only: the item indexes of the type 21 markers, the speed scored at each (0 until
     * passed), and the scores in passing order, with index as the next free slot.
     */
    private int[] hitZones;
    private int[] deltas;
    private int[] chanBuffer;
    private int index;
    private int lastBurst = 0;
    /**
     * Lateral extent of the track at the player's body, taken from the track slope.
     */
    private int roadWidth;
    private int lastTicks;
    private Vehicle bestNear;
    private Vehicle bestFar;
    private Vehicle leftRival;
    private Vehicle cursor;
    private int lastDelta;
    /**
     * The player's best lap time in ms; 0 until the first lap.
     */
    private int brakeForce;
    private byte totalLaps;
    private int alarmTimer = 0;
    private boolean finished = false;
    private int aimAngle;
    /**
     * Set by updateUnits when a flag-1 car is about 10.0 ahead (hasBonus) or 7.0 behind (farZone),
     * each within 2.0.
     */
    private boolean hasBonus;
    private boolean farZone;
    /**
     * Counters changed through incHold, decHold, incSide and decSide. Mode 6 spawns obstacles only
     * while holdCount is 1, and tutorial stage 7 waits for exitCount to reach 0.
     */
    private int holdCount;
    private int exitCount;
    /**
     * Kind of the last random car, so spawnRandomUnit can avoid repeating it.
     */
    private int lastIndex = -1;
    /**
     * Ms until a mode 6 lock is released; -1 when no release is pending.
     */
    private int releaseTimer = -1;
    /**
     * Mode 6 time left in ms, counted down in state 41. At 0 the run ends.
     */
    private int basePos;
    /**
     * Ms left on the main message line; while it is above 0, queueMessage drops side messages.
     */
    private int budget;
    private int streak;
    /** Number of live packets in {@link #commandQueue}. */
    private int spriteCount;
    /**
     * Sections last seen behind and ahead of the player by refreshLayers; -1 makes the first call
     * treat both as new.
     */
    private int lastIndex2 = -1;
    private int lastPhase = -1;
    /** Ring cursor used by {@link #sweepCommands}. */
    private int accumX = 0;
    /**
     * Distance ahead of the view for each of the 64 depth steps, farthest first; curve[0] is the
     * draw horizon.
     */
    private int[] curve = null;
    /**
     * Tutorial stage 11 flag, set when a boost starts there; checkFinish then ends the stage.
     */
    private boolean dirty;
    private byte checkpointCount;
    /**
     * Start distance: 0 on circuits, the type 18 item on point-to-point courses.
     */
    private int frontPos;
    /**
     * Sections that hold the start and the finish. refreshLayers queues the line sprite when one
     * of them comes into view ahead.
     */
    private int posY;
    private int lastSlot;
    /**
     * 100 packets of 10 ints: [0] sprite id (-1 empty), [1] scaled flag, [2] track distance, [3]
     * lateral offset, [4] depth row, [5] cover, [6] distance ahead, [7] and [8] screen x and y,
     * [9] owning section (-1 free).
     */
    private int[][] commandQueue;
    /**
     * Steering keys of this frame: bit 1 is left, bit 2 is right.
     */
    private int hitFlags;
    private int crossCount;
    /**
     * Number of racers (the length of animatedActors); it is the denominator in the place text.
     */
    private int racerCount;
    private int[] colorsB = new int[4];
    /**
     * Counts down from 4000 and wraps while the audio is not busy.
     */
    private int maxTime = 4000;
    /**
     * Flag word rebuilt by setFlags and clearFlags every frame.
     */
    private int minTime;
    /**
     * Bits that setFlags(-1) keeps even though it would normally leave them clear.
     */
    private int baseFlags;
    /**
     * Counting display: in bonusState 2, bonusValue counts up toward a camera threshold.
     * bonusOffset and bonusKind come from setMoveTarget.
     */
    private int bonusState;
    private int bonusValue;
    private int bonusOffset;
    private int bonusKind;
    /**
     * Total of all clock changes passed to advanceClock; it is added to the prize in the career
     * result.
     */
    private int boostDelta;
	private static final int[] scratchB = new int[4];
	private static final int[] scratchC = new int[2];
	private Vehicle cop2;
	private int reserve;
	/**
	 * Tutorial step number, shown by getChild(103) as this out of 8 (or out of 5 after stage 23).
	 */
	private int limit;
	private boolean abortSent;
	/**
	 * Minimap: track lines plus one marker node per actor, drawn by paintSprite through
	 * currentShape.
	 */
	private Joint renderer;
	private Transform2D currentShape;
	private Rect[] checkpointSegments;
	private short code;
	/**
	 * Compared with ±6553600 in getRankTier; outside that range no rank is given.
	 */
	private int accelKeyCount = 0;
	private int hitCount;
	private MenuCursor buttonJ;
	private int timeLimit;
	/**
	 * Mode 6 count, raised by onFire and ranked against the medal targets.
	 */
	private int flyTotal;
	private static int cameraX;
	private boolean soundsStopped;
	/**
	 * Main and side message lines. playCue fills the main one for 3000 ms, queueMessage fills the
	 * side one for 750 or 3000 ms, and getChild returns them for keys 169 and 107.
	 */
	private final TextBuffer messageBuffer = new TextBuffer(32, 0);
	private final TextBuffer auxBuffer = new TextBuffer(32, 0);
	private int auxTime;
	/**
	 * Set by endStage and cleared by the setStage cases that wait for an action, so endStage runs
	 * once per such stage.
	 */
	private boolean isRunning;
	private TextBuffer currentBuffer;
  private int elapsedTotal;
  /**
   * Ground colour bands, stored as triples of colour, top and height. drawStrip records them and
   * paintLayer fills them. Aliased to gradientBuffer, which holds 48 ints, so 16 bands.
   */
  private int[] bandData;
  private int bandCount;
  private int bandIndex;
  /**
   * Ground colours of the even and odd road cells, taken from the track theme in
   * buildResourceMask.
   */
  private int colorLight;
  private int burstLeft;
  private int rowColor;
  private int[] bandA;
  private int[] bandB;
  private int[] rowHeights;
  private int[] angles;
  private int[] offsets;
  private int bendTarget;
  private int garbageCount;
  private int[] cols;
  /**
   * Cursor into actorOrder for sweepNodes; paintLayer starts it at the farthest visible actor.
   */
  private int combo = 0;
  private short[] gearRatioSecondary;
  /**
   * bucketNear thresholds derived from the acceleration stat with n = acceleration >> 5: aimAngle
   * is n, burnTimer 3n, carSpeed 7n and dodgeMeter 11n.
   */
  private int burnTimer;
  private int carSpeed;
  private int dodgeMeter;
  private int introTime;
  /**
   * The player's lateral velocity in the last step. It turns the minimap and is returned by
   * getRoadAngle.
   */
  private int heading;
  private int swapCount;
  private int spawnRate;
  private int[] baseAngles;
  private int crashCount = 0;
  private Object font;
  private int bonus2;
  private int bestTime;
  private int assetIndex;
  private int lastCommand;
  /**
   * Allows the one restart in setMode(38). controlsLocked then makes getX(52) return -1 and keeps
   * setMode(40) from writing the stored value.
   */
  private boolean awaitingRestart = false;
  private boolean controlsLocked;
  /**
   * Forces one full scene redraw while in states 52 to 54. Set by setSpeed(52) and cleared by
   * paintLayer.
   */
  private boolean crossfade;
  private byte facing = -1;
  private int bestTime2;
  private int timerA;
  private int boostScale;
  private int minSpeed;
  private int flagsA;
  private int countdownA;
  private int countdownB;
  private int countdownC;
  private int countdownD;
  /**
   * First traffic gap and its range, from the distance between start and finish divided by the
   * obstacle count.
   */
  private int midPoint;
  private int rangeLow;
  private int rangeHigh;
  private int density;
  /**
   * Last rank tier shown by the medal icon; a change starts its blink.
   */
  private int coinsCollected;
  /**
   * Prize money of the finished event, also shown by getChild.
   */
  private int bestLap;
  private boolean isFinal;
  /**
   * Paused flag from setPaused, returned by isFinished.
   */
  private boolean flagged;
    private static final TextBuffer PLACEHOLDER_TEXT = new TextBuffer("XXX");
   private MenuCursor buttonK;
   /**
    * Ms of blinking after setPaused; while it runs, getValue(22) shows a 100 ms on, 100 ms off
    * blink.
    */
   private int pulse;
   private final TextBuffer hitBuffer = new TextBuffer(32, 0);
    /**
     * 64.0 / 10.0 = 6.4. It converts a road span in track units to a row height in pixels, so the
     * 10.0 units ahead fill 64 pixels.
     */
    private static final int LIMIT_B = FixedMath.divide(4194304, 655360);
    /**
     * Frame ids indexed by pose 0 to 8, for the wheels, for the three boost overlays (picked by
     * variant in paintLayer), and for sparks and dust.
     */
    private static final short[] WHEEL_FRAMES = {221, 220, 219, 218, 216, 222, 223, 224, 225};
    private static final short[] BODY_FRAMES = {165, 158, 151, 144, 200, 172, 179, 186, 193};
    private static final short[] SHADOW_FRAMES = new short[]{168, 161, 154, 147, 203, 175, 182, 189, 196};
    private static final short[] LIGHT_FRAMES = new short[]{170, 163, 156, 149, 205, 177, 184, 191, 198};
    private static final short[] SMOKE_FRAMES = new short[]{167, 160, 153, 146, 202, 174, 181, 188, 195};
    private static final short[] SPARK_FRAMES = new short[]{137, 136, 135, 134, 142, 138, 139, 140, 141};
    private static final short[] DUST_FRAMES = new short[]{210, 209, 208, 207, 215, 211, 212, 213, 214};
    /**
     * Frame ids indexed by depth bucket 0 to 7, used for the model 3 effect.
     */
    private static final short[] DIGIT_FRAMES = new short[]{77, 76, 75, 74, 73, 72, 71, 70};
    private int currentLevel;
    private Image hudImage;
    private int lives;
    private int phase;
    private Image backImage;
    /**
     * Index in actorOrder of the farthest visible actor. accumY holds the same for commandQueue;
     * the back-to-front draw starts from both.
     */
    private int lockedTarget = 0;
    private int accumY = 0;
    /**
     * Animation cursor of the player's car body; overlaySprite draws the second layer.
     */
    private MenuCursor glideTarget;
    private short[] bodyFrames;
    private short[] overlayFrames;
    /**
     * Player pose 0 to 8 from bucketNear; 4 is straight ahead.
     */
    private int poseIndex;
    private int bonusTimer;
    /**
     * Copy of viewStart taken by updateWindow; the renderer measures every distance from it.
     */
    private int bonus = 0;
    private int gaugeX = 0;
    private int gaugeY = 0;
    private MenuCursor dirSprite;
    private MenuCursor extraSprite;
    private MenuCursor dirSpriteAlt;
    private MenuCursor overlaySprite;
    private MenuCursor angleSprite;
    private short leanLeftAnim;
    private short leanRightAnim;
    private static int cameraOffset;
    /**
     * Gates the extra marker frame in paintLayer case 16.
     */
    private int markerTimer = 0;
    private int steerTarget;
    private int steerCurrent;
    /**
     * Anchor offset of the effect sprite, filled by SpriteRenderer.findAnchor.
     */
    private int[] drawOffset = new int[2];
    private MenuCursor bannerSprite;
    private int bannerTime;
    private int effectTimer;
    private int shadeTimer;
    private int fadeMode;
    private int fadeAmount;
    /**
     * jumpPower takes gravity when the medal tier changes. While it is positive, the medal icon is
     * drawn only in odd 200 ms windows.
     */
    private static int gravity;
    private int jumpPower;


    static {
        new TextBuffer(" ");
        new TextBuffer("/");
    }

    // Reads up to four 64-entry shade tables from resource 69.
    private void loadShadeTables() {
        InputStream stream = null;
        try {
            stream = this.scene.getResources().openStream(69);
            DataInputStream stream2 = new DataInputStream(stream);
            // The count is a signed byte and each table is 64 shorts. Only the first four land in
            // fields, so a count below 4 leaves the later tables as they were.
            byte readByte = stream2.readByte();
            for (int i1 = 0; i1 < readByte; ++i1) {
                short[] ashort = new short[64];
                for (int j1 = 0; j1 < 64; ++j1) {
                    ashort[j1] = stream2.readShort();
                }
                switch (i1) {
                    case 0:
                        scaleTable2 = ashort;
                        break;
                    case 1:
                        clipTable = ashort;
                        break;
                    case 2:
                        frameTable = ashort;
                        break;
                    case 3:
                        stepTable = ashort;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public final int getRaceType() {
        return this.mode;
    }

    public final byte getCourseId() {
        return this.courseId;
    }

    public final int getScore() {
        return this.score;
    }

    public final boolean isNetworked() {
        return false;
    }

    // True when the given side bit is set and the opposite one is not.
    private boolean hasOnlySide(int i) {
        // The other side's bit: 1 pairs with 2, and any other value pairs with 1.
        int j = i == 1 ? 2 : 1;
        return (this.sideFlags & i) != 0 && (this.sideFlags & j) == 0;
    }

    /**
     * selectSlot wraps the index, so stepping past either end lands on the next held slot; from 3,
     * +1 checks slot 0 first.
     */
    private void moveSelection(int i) {
        this.selectedSlot += i;
        this.selectSlot(this.selectedSlot);
    }

    public final int getSelectedSlot() {
        return this.selectedSlot;
    }

    /**
     * Locks onto a body. The player's offset limits are reset and it gets flag 2097152, which the
     * mode 5 to 7 rules test. The body gets flag 32, and the selection restarts at the first held
     * slot.
     */
    private void selectBody(Vehicle a1) {
        this.player.resetOffsetLimits();
        this.player.setFlag(2097152);
        a1.setFlag(32);
        this.selectSlot(0);
        this.selectionTimer = 0;
    }

    public final void addSlot(Vehicle a1) {
        boolean flag = false;
        // When four are already held the vehicle is not stored, and the method returns before
        // touching the selection.
        if (this.slotCount < 4) {
            for (int i = 0; i < 4; ++i) {
                if (this.slots[i] == null) {
                    this.slots[i] = a1;
                    ++slotCount;
                    flag = true;
                    break;
                }
            }
        }
        if (!flag) {
            return;
        }
        // The selection moves to the first held slot when none was chosen or this is the only one.
        if (this.selectedSlot < 0 || this.slotCount == 1) {
            this.selectSlot(0);
            this.selectionTimer = 0;
        }
    }

    public final void removeSlot(Vehicle a1) {
        // Clears the first matching entry only; the selection is not changed here.
        for (int i = 0; i < 4; ++i) {
            if (this.slots[i] == a1) {
                this.slots[i] = null;
                --slotCount;
                return;
            }
        }
    }

    private void clearSlots() {
        // Deactivates each held vehicle before dropping it, then restores the speed and shows cue
        // 242 on the main message line.
        for (int i = 0; i < 4; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].deactivate();
                this.slots[i] = null;
            }
        }
        this.slotCount = 0;
        this.slotEnergy = 0;
        this.slotCharge = 0;
        this.currentSpeed = this.defaultSpeed;
        this.playCue(242, true);
    }

    public final Vehicle[] getSlots() {
        return this.slots;
    }

    /**
     * Reads the event setup from the context and builds the actor pool and the resource mask.
     * Track data and sprites load later, in the state 36 steps of setFrame.
     */
    public RaceScreen(Context o1, TextView ae1, ActionTree d1, MapRenderer m1) {
        super(o1, ae1, d1, m1);
        new TextBuffer(32, 0);
        this.mode = o1.getCurrentEventType();
        this.vehicleId = (byte) o1.getRaceCar();
        this.courseId = o1.getTrackFlags(o1.getCurrentTrack());
        this.totalLaps = o1.getCurrentLaps();
        this.damageFlash = o1.getNitro();
        this.shieldCount = o1.getCops();
        // The track comes first: each new Vehicle takes a slot on it.
        this.track = new SplinePath();
        if (actors == null) {
            // Each Vehicle gets its pool index as owner id.
            Vehicle[] aBody = new Vehicle[30];
            for (int i1 = 0; i1 < 30; ++i1) {
                aBody[i1] = new Vehicle(this);
                aBody[i1].setOwnerId(i1);
            }
            actors = aBody;
            actorOrder = new Vehicle[30];
        }
        // No slot is held yet, so this leaves selectedSlot at -1.
        this.selectSlot(0);
        viewLeft = 0;
        viewTop = 0;
        screenWidth = this.canvasWidth;
        viewHeight = this.canvasHeight;
        viewCenterX = (viewLeft + (screenWidth >> 1));
        // The road and the starting lights are drawn about the view's centre.
        cameraOffset = viewCenterX;
        // Builds the slope table and the resource mask. buildResourceMask reads shieldCount and
        // mode, so both are set above first.
        this.initLayout();
        activeCount = viewHeight;
    }

    public final void start() {
        // State 36 runs the loading steps in setFrame.
        this.audio.scheduleAdvance(36);
    }

    // Picks one of the variants 0, 3 or 2 at random on first use and keeps it.
    private final int getRandomVariant() {
        if (randomVariant != -1) {
            return this.randomVariant;
        }
        // Three outcomes, mapped to 0, 3 and 2; the default keeps 0 should the range give anything
        // else.
        int choice = this.scene.randomRange(0, 2);
        switch (choice) {
            case 0:
                this.randomVariant = 0;
                break;
            case 1:
                this.randomVariant = 3;
                break;
            case 2:
                this.randomVariant = 2;
                break;
            default:
                this.randomVariant = 0;
                break;
        }
        return this.randomVariant;
    }

    private static void collectGarbage() {
        // Asks for a collection, then sleeps 100 ms on the calling thread; an interrupt just cuts
        // the sleep short.
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e1) {
        }
    }

    private void buildResourceMask() {
        // Bit 4 is always set. One theme bit and the theme's two ground colours follow from the
        // track type, and a type outside 0 to 2 adds neither.
        this.resourceMask = 4L;
        Context world = this.scene;
        world.prepareOpponents();
        final byte theme = world.getTrackType();
        this.gradientBuffer = new int[48];
        switch (theme) {
            case 0: {
                this.resourceMask |= 2048l;
                this.topColor = 14922121;
                this.bottomColor = 13804414;
                break;
            }
            case 1: {
                this.resourceMask |= 512l;
                this.topColor = 6850074;
                this.bottomColor = 6389271;
                break;
            }
            case 2: {
                this.resourceMask |= 4096l;
                this.topColor = 11633507;
                this.bottomColor = 9990486;
                break;
            }
        }
        // Special events use season index 3; other events use the event's time.
        int i = world.isSpecialEvent(world.getCurrentEvent()) ? 3 : world.getEventTime(world.getCurrentEvent());
        this.resourceMask |= world.getSeasonMask(i);
        // Cops in the event add the item mask of car 3.
        if (this.shieldCount > 0) {
            this.resourceMask |= world.getItemMask(3);
        }
        // The random car list is reshuffled before its masks are added, so the masks cover the
        // list read next.
        world.shuffleRandomCars();
        final int[] ownedItems = world.getOpponents();
        final int[] defaultItems = Context.getRandomCars();
        final int[] ownedList = ownedItems;
        for (int j = 0; j < ownedList.length; ++j) {
            final int item = ownedList[j];
            this.resourceMask |= world.getItemMask(item);
        }
        final int[] defaultList = defaultItems;
        for (int length = defaultList.length, k = 0; k < length; ++k) {
            final int item = defaultList[k];
            this.resourceMask |= world.getItemMask(item);
        }
        // The tutorial also loads car 0's group.
        if (this.mode == 7) {
            this.resourceMask |= world.getItemMask(0);
        }
        // The ground bands of the road take the theme's two colours.
        this.bandData = this.gradientBuffer;
        // burstLeft and colorLight become the even and odd ground colours in drawStrip, and
        // bandData shares gradientBuffer.
        this.burstLeft = this.topColor;
        this.colorLight = this.bottomColor;
    }

    // Loads the next resource selected by the mask; a failed load is retried without advancing.
    private boolean loadNextResource(final int elapsed) {
        ResourceLoader animator = this.scene.getResources();
        // At most one resource loads per call. Entries outside the mask are passed over in the
        // same call without counting.
        if (this.loadDelay <= 0) {
            int loaded = 0;
            while (loaded < 1 && this.loadIndex < this.scene.resourceCount) {
                final int entry = this.loadIndex << 1;
                final int resourceId = (int) Context.RESOURCE_GROUPS[entry];
                final long flags = Context.RESOURCE_GROUPS[entry + 1];
                boolean failed = false;
                if ((flags & this.resourceMask) != 0x0L) {
                    // Resource 71 becomes the road line image, resources flagged 0x20 become the
                    // horizon strip, and the rest go to SpriteRenderer.
                    if (resourceId == 71) {
                        this.backgroundImage = ResourceLoader.loadImage(resourceId);
                        if (this.backgroundImage != null) {
                            ++loaded;
                        } else {
                            failed = true;
                        }
                    } else if ((flags & 0x20l) != 0x0L) {
                        this.decalImage = ResourceLoader.loadImage(resourceId);
                        if (this.decalImage != null) {
                            ++loaded;
                        } else {
                            failed = true;
                        }
                    } else if (SpriteRenderer.loadImage(animator, resourceId)) {
                        ++loaded;
                    } else {
                        failed = true;
                    }
                }
                // A failure breaks out with loadIndex unchanged, so the same entry is tried again
                // after the next 64 ms wait.
                if (!failed) {
                    ++this.loadIndex;
                } else {
                    break;
                }
                // Maps progress to 40..50: with 20 entries, loadIndex 10 gives 45.
                this.stateCode = 40 + 10 * this.loadIndex / this.scene.resourceCount;
            }
            this.loadDelay = 64;
        } else {
            this.loadDelay -= elapsed;
        }
        // True only once every entry is done, which makes stateCode exactly 50.
        return this.stateCode == 50;
    }

    private void buildSlopeTable() {
        // Sixty-four angles from 17157 up to the angle of (13.0, 1.0), each stored as cos / sin.
        // Filling from index 63 down puts the smallest angle's value last.
        final int maxAngle = FixedMath.angleOf(851968, 65536);
        final int span = maxAngle - 17157;
        final int[] table = new int[64];
        for (int i = 0; i < 64; ++i) {
            final int angle = 17157 + i * span / 64;
            table[63 - i] = FixedMath.divide(FixedMath.cosine(angle), FixedMath.sine(angle));
        }
        this.slopeTable = table;
    }

    private void resetRaceState() {
        // Needs the player and the HUD sprites to exist (after loading step 10 and setMode(40)).
        // resetRace resets the same counters without touching them.
        this.eventCount = 0;
        Context.clearInts(this.raceCounters, 0);
        this.lapCount = 0;
        this.score = 0;
        this.bonusScore = 0;
        this.health = this.maxHealth;
        this.sideFlags = 0;
        this.setStage(0);
        this.player.setVisible(false);
        this.angleSprite.setActive(false);
        this.buttonB.setActive(false);
        this.buttonC.setActive(false);
        this.dirSpriteAlt.setActive(false);
        this.dirSprite.setActive(false);
        this.extraSprite.setActive(false);
    }

    public final void stop() {
        if (this.paused) {
            return;
        }
        // The scene is marked paused from any state, but pause state 52 is pushed only from the
        // listed ones.
        this.scene.stopMusic(true);
        int state;
        // Records whether the pause came during loading.
        if ((state = this.audio.getCurrent()) == 36) {
            this.pausedInRace = true;
        }
        switch (state) {
            case 38:
            case 39:
            case 41:
            case 42:
            case 43:
            case 44:
            case 48:
            case 49: {
                this.paused = true;
                this.audio.scheduleChoice(52);
                break;
            }
        }
    }

    public final void reset() {
        this.resumed = true;
        // During state 36, each resume lowers resumeCountdown by one while it is above 3 and
        // zeroes it otherwise: 5 gives 4, then 3, then 0.
        switch (this.audio.getCurrent()) {
            case 36:
                if (this.resumeCountdown > 3) {
                    --this.resumeCountdown;
                    break;
                }
                this.resumeCountdown = 0;
                break;
        }
    }

    public final void update() {
        final Context world;
        (world = this.scene).getSoundManager().stopCurrent();
        // Releases every resource group bit except the lowest two (-4L is ...11111100 in binary).
        Context.releaseResources(-4L, 0);
        world.setAchievementsEnabled(false);
    }

	public final void setFrame(int delta) {
		audio.update(delta);
		// pulse counts down the blink started by setPaused.
		if (pulse > 0) {
			pulse -= delta;
		}
		// After the delay runs out, a pending resume restores the saved audio exactly once.
		if (pauseDelay > 0) {
			pauseDelay -= delta;
			if (pauseDelay <= 0 && resumePending) {
				audio.scheduleEnd();
				resumePending = false;
			}
		}
		// Key 4 leads to audio 42; key 5 leads to 44 in mode 4 and to 43 otherwise.
		if (audio.getCurrent() == 41 || audio.getCurrent() == 49) {
			if (scene.isCheatActive(4)) {
				audio.scheduleAdvance(42);
			} else if (scene.isCheatActive(5)) {
				audio.scheduleAdvance(mode == 4 ? 44 : 43);
			}
		}
		// Stays pending until the audio is one of these, so a message asked for during loading is
		// shown later.
		if (showMessagePending) {
			switch (audio.getCurrent()) {
			case 38:
			case 41:
			case 42:
			case 43:
			case 44:
			case 48:
			case 49:
				playCue(currentMessageId(), true);
				showMessagePending = false;
				messagePending = false;
				break;
			default:
				break;
			}
		}
		switch (audio.getCurrent()) {
		case 36:
			// Loading advances one step per update, and only while the audio isn't busy. Case 2
			// reads the whole track in one call.
			if (stateCode < 100) {
				if (!audio.isBusy()) {
					refreshLoading();
					switch (loadStep) {
					case 0:
						// Step 0 takes a text buffer. Each step sets stateCode, the progress that
						// paint shows while it is below 100.
						textBuffer = input.nextBuffer();
						stateCode = 3;
						loadStep++;
						break;
					case 1:
						stateCode = 10;
						loadStep++;
						break;
					case 2:
						InputStream stream = null;
						try {
							short trackId = scene.currentTrackId();
							ResourceLoader archive = scene.getResources();
							track.reset();
							stream = archive.openStream(trackId);
							DataInputStream input = new DataInputStream(stream);
							int[] vector = scratchA;
							int[][] cornerPoints = corners;
							// Section record: x and z ints, an angle short, a flags byte (bit 0
							// means flipped), an object index short mapped through buttonCodes,
							// then a distance int and a gate value short.
							sectionCount = input.readByte();
							sectionDistances = new int[sectionCount];
							sectionValues = new short[sectionCount];
							sectionObjectIds = new int[sectionCount];
							boolean reversed = (scene.getTrackFlags(scene.getCurrentTrack()) & 4) != 0;
							boolean mirrored = (scene.getTrackFlags(scene.getCurrentTrack()) & 8) != 0;
							sectionBounds = new Rect[sectionCount];
							checkpointSegments = sectionBounds;
							checkpointCount = sectionCount;
							Matrix4 matrix = scratchMatrix;
							for (int section = 0; section < sectionCount; section++) {
								int x = input.readInt();
								int z = input.readInt();
								short angle = input.readShort();
								byte flags = input.readByte();
								boolean flipped = (flags & 1) != 0;
								short objectId = buttonCodes[input.readShort()];
								sectionObjectIds[section] = objectId;
								matrix.reset();
								// Template points are placed by translating to (x, 0, z), applying
								// (-1, 1, 1) to flipped sections and rotating by minus the section
								// angle.
								Context.setVector(matrix, x, 0, z);
								if (flipped) {
									Context.addVector(matrix, -65536, 65536, 65536);
								}
								Context.setQuad(matrix, -(angle << 16), 0, 65536, 0);
								sectionDistances[section] = input.readInt();
								sectionValues[section] = input.readShort();
								int[][] points = scene.getTableRows(objectId);
								// Each template point is transformed into track space. Its heading
								// flips once each for flipped, mirrored and reversed, so any two
								// of these cancel.
								for (int k = 0; k < points.length; k++) {
									System.arraycopy(points[k], 0, vector, 0, 3);
									vector[3] = 65536;
									Context.setArray(matrix, vector);
									int heading = points[k][3];
									if (flipped) {
										heading = -heading;
									}
									if (mirrored) {
										vector[0] = -vector[0];
										heading = -heading;
									}
									if (reversed) {
										heading = -heading;
									}
									// The section index travels with each point as its extra
									// value, read back later by getExtra.
									track.addPoint(vector[0], vector[1], vector[2], heading, flags, section);
								}
								// the four corners of the object's footprint, in track space
								int[] bounds = scene.getTableHeader(objectId);
								cornerPoints[0][0] = bounds[0];
								cornerPoints[0][1] = 0;
								cornerPoints[0][2] = bounds[1];
								cornerPoints[0][3] = 65536;
								cornerPoints[1][0] = bounds[0];
								cornerPoints[1][1] = 0;
								cornerPoints[1][2] = bounds[3];
								cornerPoints[1][3] = 65536;
								cornerPoints[2][0] = bounds[2];
								cornerPoints[2][1] = 0;
								cornerPoints[2][2] = bounds[1];
								cornerPoints[2][3] = 65536;
								cornerPoints[3][0] = bounds[2];
								cornerPoints[3][1] = 0;
								cornerPoints[3][2] = bounds[3];
								cornerPoints[3][3] = 65536;
								Context.setArray(matrix, cornerPoints[0]);
								Context.setArray(matrix, cornerPoints[1]);
								Context.setArray(matrix, cornerPoints[2]);
								Context.setArray(matrix, cornerPoints[3]);
								// Mirroring negates x after the transform, as for the points
								// above.
								if (mirrored) {
									cornerPoints[0][0] = -cornerPoints[0][0];
									cornerPoints[1][0] = -cornerPoints[1][0];
									cornerPoints[2][0] = -cornerPoints[2][0];
									cornerPoints[3][0] = -cornerPoints[3][0];
								}
								// Min and max are taken over all four corners, because the
								// rotation can reorder them.
								sectionBounds[section] = new Rect();
								int minX = Math.min(Math.min(cornerPoints[0][0], cornerPoints[1][0]),
										Math.min(cornerPoints[2][0], cornerPoints[3][0]));
								int minZ = Math.min(Math.min(cornerPoints[0][2], cornerPoints[1][2]),
										Math.min(cornerPoints[2][2], cornerPoints[3][2]));
								int maxX = Math.max(Math.max(cornerPoints[0][0], cornerPoints[1][0]),
										Math.max(cornerPoints[2][0], cornerPoints[3][0]));
								int maxZ = Math.max(Math.max(cornerPoints[0][2], cornerPoints[1][2]),
										Math.max(cornerPoints[2][2], cornerPoints[3][2]));
								sectionBounds[section].setBounds(minX, minZ, maxX, maxZ);
							}
							refreshLoading();
							// Runs only after every section's points have been added. The same bit
							// 2 of courseId also picks the start and end items below.
							track.buildCurve((courseId & 2) == 0, reversed);
							int pointCount = track.getCount();
							pointDistances = new int[pointCount];
							cols = pointDistances;
							int currentSection = -1;
							int nextSection = -1;
							int pointsInSection = 0;
							int pointIndex = 0;
							// spread each section's distance evenly over its points
							for (int n = 0; n < pointCount; n++) {
								if (currentSection != track.getExtra(n)) {
									currentSection = track.getExtra(n);
									// The last section's next is section 0, so its points blend
									// back toward the first value. Example: values 100.0 and 130.0
									// over 3 points give a step of 10.0, so 100.0, 110.0 and
									// 120.0.
									nextSection = (currentSection + 1) % sectionCount;
									pointIndex = 0;
									pointsInSection = 0;
									// Counts the run of points sharing this section. The count
									// relies on each section's points being contiguous, as
									// addPoint added them.
									int m = n;
									while (m < pointCount && currentSection == track.getExtra(m)) {
										m++;
										pointsInSection++;
									}
								}
								int step = FixedMath.divide(
										sectionDistances[nextSection] - sectionDistances[currentSection],
										pointsInSection << 16);
								pointDistances[n] = sectionDistances[currentSection] + step * pointIndex;
								pointIndex++;
							}
							short itemCount = input.readShort();
							int[] projected = scratchA;
							int[] xs = new int[itemCount];
							int[] ys = new int[itemCount];
							byte[] types = new byte[itemCount];
							short[] sections = new short[itemCount];
							boolean[] collected = new boolean[itemCount];
							// Item record: x and z ints and a type index short mapped through
							// buttonCodes.
							for (int n = 0; n < itemCount; n++) {
								int x = input.readInt();
								int z = input.readInt();
								types[n] = (byte) buttonCodes[input.readShort()];
								// Mirroring swaps types 11 and 12 and types 13 and 14. Reversing
								// swaps 13 and 14 again, so a mirrored and reversed track keeps 13
								// and 14.
								if (mirrored) {
									x = -x;
									if (types[n] == 11) {
										types[n] = 12;
									} else if (types[n] == 12) {
										types[n] = 11;
									}
									if (types[n] == 13) {
										types[n] = 14;
									} else if (types[n] == 14) {
										types[n] = 13;
									}
								}
								if (reversed) {
									if (types[n] == 13) {
										types[n] = 14;
									} else if (types[n] == 14) {
										types[n] = 13;
									}
								}
								byte section;
								// Items outside every section footprint keep section 0, position 0
								// and not-collected.
								if ((section = findSensorIndex(x, z, -1)) != -1) {
									sections[n] = (short) section;
									// Projects the item onto the track: [0] becomes its lateral
									// offset and [1] its track distance. Types 11 and 12 have
									// their offset negated again on a mirrored track.
									track.solveClosest(projected, x, z, section, reversed);
									xs[n] = projected[0];
									ys[n] = projected[1];
									if (mirrored && (types[n] == 11 || types[n] == 12)) {
										xs[n] = -xs[n];
									}
									collected[n] = false;
								}
							}
							itemX = xs;
							itemY = ys;
							itemSections = sections;
							itemTypes = types;
							itemCollected = collected;
							int startPosition = 0;
							int endPosition = track.getTotalLength();
							if ((courseId & 2) != 0) {
								// The first item of each type is used.
								int startItem = Context.indexOf(18, itemTypes);
								startPosition = itemY[startItem];
								int endItem = Context.indexOf(19, itemTypes);
								endPosition = itemY[endItem];
								startMode = 1;
							}
							frontPos = startPosition;
							this.endPosition = endPosition;
							int markerCount;
							// Mode 3 collects every type 21 item as a scoring marker, in stream
							// order.
							if (mode == 3 && (markerCount = Context.countEntries(21, itemTypes)) > 0) {
								hitZones = new int[markerCount];
								int index = -1;
								for (int n = 0; n < markerCount; n++) {
									index = Context.indexOfFrom(21, itemTypes, index + 1);
									hitZones[n] = index;
								}
								deltas = new int[markerCount];
								chanBuffer = new int[markerCount];
							}
							totalItems = 0;
							for (int n = 0; n < itemTypes.length; n++) {
								// Types 4 and 5 count toward the total, along with the scene's
								// shop, bonus, secret and trophy counts.
								if (itemTypes[n] == 4 || itemTypes[n] == 5) {
									totalItems++;
								}
							}
							totalItems += scene.getRoadblocks();
							totalItems += scene.getSpikes();
							totalItems += scene.getHelicopters();
							totalItems += scene.getDamage();
						} catch (IOException e) {
							// read errors are ignored
						} finally {
							if (stream != null) {
								try {
									stream.close();
								} catch (IOException e) {
								}
							}
						}
						loadShadeTables();
						// Needs loadShadeTables() to have run, because it reads scaleTable2. counterA
						// is entry 0 over entry 63.
						counterA = FixedMath.divide(scaleTable2[0] << 16, scaleTable2[63] << 16);
						// 4128768 is 63 << 16, so the gap from 1.0 down to counterA is split
						// into 63 steps, one between each pair of the 64 depthTable entries.
						counterB = FixedMath.divide(65536 - counterA, 4128768);
						depthTable = new int[64];
						stripLeft = new int[16];
						stripRight = new int[16];
						stripBottom = new int[16];
						stripTop = new int[16];
						// The road rows and the depth steps of the renderer: 64 steps over the
						// 10.0 units ahead of the view, the farthest first.
						offsets = rowOffsets = depthTable;
						bandA = stripLeft;
						bandB = stripRight;
						angles = stripBottom;
						rowHeights = stripTop;
						curve = new int[64];
						for (int i = 0; i < 64; i++) {
							// curve[0] = 64 × 10240 = 655360 (10.0) is the draw horizon, and the
							// last entry is 10240 (0.15625).
							curve[i] = (64 - i) * 10240;
						}

						// The race counters and the view scroll are reset before any race frame
						// runs.
						resetRace();
						resetView();
						stateCode = 35;
						loadStep++;
						break;
					case 3:
						stateCode = 40;
						loadStep++;
						break;
					case 4:
						// Loading waits here until every resource is in. The countdown parked at
						// Integer.MAX_VALUE keeps the tutorial checks from firing early.
						if (loadNextResource(delta)) {
							countdownTimer = Integer.MAX_VALUE;
							loadStep++;
						}
						break;
					case 5:
						scene.playMusic(4);
						stateCode = 60;
						loadStep++;
						// falls through
					case 6:
						lightPhase = 1;
						stateCode = 75;
						loadStep++;
						break;
					case 7:
						stateCode = 80;
						loadStep++;
						break;
					case 8:
						stateCode = 85;
						loadStep++;
						break;
					case 9:
						stateCode = 88;
						loadStep++;
						break;
					case 10: {
						// Reversed mode always uses car 3's frames and sounds.
						int carIndex = scene.isReversed() ? 3 : scene.getRaceCar();
						carColors = scene.getCarFrontFrames(carIndex);
						carShades = scene.getCarSideFrames(carIndex);
						carPrimaryColor = scene.getCarEngineSound(carIndex);
						carSecondaryColor = scene.getCarHornSound(carIndex);
						bodyFrames = gearRatioSecondary = carColors;
						overlayFrames = carShades;
						leanLeftAnim = carPrimaryColor;
						leanRightAnim = carSecondaryColor;
						// Builds every HUD animation. resetRaceState and setMode(40) touch them,
						// so this step has to run before either.
						brakeGauge = new MenuCursor();
						brakeGauge.select(143, 16);
						brakeGauge.setActive(false);
						glideTarget = new MenuCursor();
						glideTarget.select(carColors[4], 20);
						overlaySprite = new MenuCursor();
						overlaySprite.select(carShades[4], 20);
						// boostFlag is never null; it is only set up when there is nitro.
						if (scene.getNitro() > 0) {
							boostFlag = new MenuCursor();
							boostFlag.select(200, 20);
							boostFlag.setActive(false);
						} else {
							boostFlag = new MenuCursor();
						}
						buttonB = new MenuCursor();
						buttonB.select(142, 4);
						buttonB.setActive(false);
						buttonC = new MenuCursor();
						buttonC.select(215, 4);
						buttonC.setActive(false);
						dirSpriteAlt = new MenuCursor();
						dirSpriteAlt.select(216, 4);
						dirSpriteAlt.setActive(false);
						dirSprite = new MenuCursor();
						extraSprite = new MenuCursor();
						extraSprite.select(217, 4);
						extraSprite.setActive(false);
						bannerSprite = new MenuCursor();
						warningIcon = new MenuCursor();
						bonusIcon = new MenuCursor();
						setupHud();
						stateCode = 90;
						loadStep++;
						break;
					}
					case 11:
						stateCode = 93;
						loadStep++;
						break;
					case 12:
						stateCode = 99;
						loadStep++;
						break;
					case 13:
						stateCode = 100;
						// In state 36 this schedules state 40, which builds the grid.
						handleStageEvent();
						break;
					default:
						// A step out of range restarts loading from step 0.
						loadStep = 0;
						stateCode = 0;
						break;
					}
					new StringBuffer().append("updateLoadingState: (").append(loadStep).append(")").toString();
				}
			}
			// The camera keeps animating during loading, even while the audio is busy.
			camera.update(delta);
			break;
		case 37:
			// State 37 passes straight on to 38.
			audio.scheduleAdvance(38);
			break;
		case 38:
			introDuration = 3000;
			trackPosition = computeTrackPosition();
			introElapsed += delta;
			// introZoom ramps toward 3407872 as introElapsed approaches the 3000 intro length;
			// after that the audio advances.
			if (introElapsed < introDuration) {
				introZoom = FixedMath.multiply(FixedMath.fraction(0, introDuration, introElapsed), 3407872);
			} else {
				// From state 38 this moves to 41 in modes 4 to 7 (mode 6 first sets its time
				// limit) and to 39 otherwise.
				handleStageEvent();
			}
			updateWindow();
			break;
		case 39:
			step(delta);
			break;
		case 41:
		case 49:
			if (mode == 7) {
				if (stage != 0) {
					step(delta);
				}
				Vehicle player = this.player;
				// The countdown stops once it is negative. Stages that test stageTimer <= 0 move
				// on when it reaches 0; stages that test < 0 need it to pass below.
				if (countdownTimer >= 0) {
					countdownTimer -= delta;
				}
				stageTimer = countdownTimer;
				actionPressed = isRunning;
				// Stage 0 starts at stage 1, or at 24 in reversed mode.
				if (mode == 7 && stage == 0) {
					setStage(scene.isReversed() ? 24 : 1);
				}
				// tutorial: each stage waits for its condition, then moves on
				switch (stage) {
				case 1:
					// Each test names its exit: stage 1 leaves at speed 6.25, stage 3 on braking
					// below 3.75, stage 21 with the offset within 5.0 of the centre. The action
					// stages also need endStage to have set isRunning.
					if (player.getSpeed() >= 409600) {
						setStage(3);
					}
					break;
				case 2:
					if (stageTimer <= 0) {
						setStage(3);
					}
					break;
				case 3:
					if (player.isBraking() && player.getSpeed() < 245760) {
						setStage(4);
					}
					break;
				case 4:
					if (stageTimer <= 0) {
						setStage(5);
					}
					break;
				case 5:
					if (actionPressed && stageTimer < 0) {
						setStage(6);
					}
					break;
				case 6:
					if (stageTimer <= 0) {
						setStage(7);
					}
					break;
				case 7:
					if (exitCount == 0) {
						setStage(8);
					}
					break;
				case 8:
					if (stageTimer <= 0) {
						setStage(11);
					}
					break;
				case 9:
					if (actionPressed && stageTimer < 0) {
						setStage(10);
					}
					break;
				case 10:
					if (stageTimer <= 0) {
						setStage(11);
					}
					break;
				case 11:
					if (actionPressed && stageTimer < 0) {
						setStage(12);
					}
					break;
				case 12:
					if (stageTimer <= 0) {
						setStage(14);
					}
					break;
				case 13:
					// Waits while targets remain and targetDistance is not exactly 100.0.
					if (remainingTargets > 0 && targetDistance != 6553600) {
						break;
					}
					setStage(14);
					break;
				case 14:
					if (rivalCar == null || rivalCar.getYaw() < 589824) {
						setStage(15);
					}
					break;
				case 15:
					if (slotCount > 0) {
						setStage(16);
					}
					break;
				case 16:
					if (stageTimer <= 0) {
						setStage(17);
					}
					break;
				case 17:
					if (stageTimer < 0) {
						setStage(18);
					}
					break;
				case 18:
					if (stageTimer <= 0) {
						setStage(19);
					}
					break;
				case 19:
					if (stageTimer < 0) {
						setStage(20);
					}
					break;
				case 20:
					if (stageTimer <= 0) {
						setStage(23);
					}
					break;
				case 21:
					if (Math.abs(0 - player.getOffset()) <= 327680) {
						setStage(22);
					}
					break;
				case 22:
					if (stageTimer <= 0) {
						setStage(23);
					}
					break;
				case 23:
					if (audio.getCurrent() != 41 && audio.getCurrent() != 49) {
						break;
					}
					finishTutorial();
					break;
				case 24:
					if (stageTimer < 0) {
						setStage(25);
					}
					break;
				case 25:
					if (stageTimer <= 0) {
						setStage(26);
					}
					break;
				case 26:
					// The guide car stages wait for a yaw below 8.0, then below about 1.33, then a
					// boost distance above 20.0, then a yaw of at least 2.0.
					if (Math.abs(guideCar.getYaw()) < 524288) {
						setStage(28);
					}
					break;
				case 28:
					if (Math.abs(guideCar.getYaw()) < 87381) {
						setStage(30);
					}
					break;
				case 30:
					if (boostDistance > 1310720) {
						setStage(31);
					}
					break;
				case 31:
					if (guideCar.getYaw() >= 131072) {
						setStage(36);
					}
					break;
				case 32:
					if (actionPressed && stageTimer < 0) {
						setStage(33);
					}
					break;
				case 33:
					if (stageTimer <= 0) {
						setStage(34);
					}
					break;
				case 34:
					if (actionPressed && stageTimer < 0) {
						setStage(35);
					}
					break;
				case 35:
					if (stageTimer <= 0) {
						setStage(36);
					}
					break;
				case 36:
					if (actionPressed && stageTimer < 0) {
						setStage(37);
					}
					break;
				case 37:
					if (stageTimer <= 0) {
						setStage(38);
					}
					break;
				case 38:
					if (audio.getCurrent() != 41 && audio.getCurrent() != 49) {
						break;
					}
					finishTutorial();
					Context.setCompleted(true);
					break;
				default:
					break;
				}
				// Mode 7 ends the case here, so the step call below is for the other modes; in
				// mode 7, step runs only once a stage is set.
				break;
			}
			step(delta);
			break;
		case 42:
		case 43:
		case 44:
			// The finish plays out for 4000 ms. finishElapsed << 6 reaches 256000 at 4000 ms, the
			// end of easeOut's input range.
			finishElapsed += delta;
			if (finishElapsed < 4000) {
				finishEase = easeOut(finishElapsed << 6);
				// In mode 4 the audio reached by key 4 brakes the car; every other case coasts.
				if (mode == 4 && audio.getCurrent() == 42) {
					player.setBraking(true);
				} else {
					player.setBraking(false);
				}
				// Units and scenery keep moving, but step does not run.
				updateUnits(delta);
				updateScenery(delta);
				finishHandled = false;
				break;
			}
			if (!finishHandled) {
				finishHandled = true;
				handleStageEvent();
			}
			break;
		case 50:
			scene.stopCurrentMusic();
			// Asked every frame until the menus take over; scheduling the transfer each frame
			// left one pending after the switch, which built the menus twice.
			Context.setPendingScreen(0, 6);

			break;
		default:
			break;
		}
		updateCommon(delta);
		// Timers advance only while the pause state 52 is not on the stack.
		if (!isPaused()) {
			if (wasPaused) {
				wasPaused = false;
			}
			raceTime += delta;
			lapTime += delta;
			if (cooldownTimer >= 0) {
				cooldownTimer -= delta;
			}
			if (boostTimer > 0) {
				boostTimer -= delta;
				if (boostTimer < 0) {
					boostTimer = 0;
				}
			}
			if (hitTimer > 0) {
				hitTimer -= delta;
				if (hitTimer < 0) {
					hitTimer = 0;
				}
			}
			if (shakeTimer > 0) {
				shakeTimer -= delta;
			}
			// Blinks on a 600 ms cycle: it rises by delta until above 300, then drops by 600.
			if (blinkTimer > 300) {
				blinkTimer -= 600;
			} else {
				blinkTimer += delta;
			}
			if (flashTimer > 0) {
				flashTimer -= delta;
			}
			return;
		}
		if (!wasPaused) {
			wasPaused = true;
		}
	}

    /**
     * Sets rather than adds: 7000000 becomes 6553600.
     */
    private void applyMomentum(int amount) {
        momentum = Math.min(amount, 6553600);
        momentum = Math.max(momentum, -6553600);
        momentumTime = 3000;
    }

    private void step(int ticks) {
        if (introPhase != -1) {
            int t = ticks;
            switch (introPhase) {
                case 0:
                    // Phase 0 slides the banner in over 1250 ms, phase 1 plays it until it stops
                    // and then starts state 41, and phase 2 slides it out.
                    introTimer += t;
                    if (introTimer > 1250) {
                        introTimer = 1250;
                        introPhase = 1;
                    }
                    break;
                case 1:
                    if (bannerSprite.isActive()) {
                        bannerSprite.advance(t);
                    } else {
                        introPhase = 2;
                        audio.scheduleAdvance(41);
                    }
                    break;
                case 2:
                    introTimer -= t;
                    if (introTimer < 0) {
                        introTimer = 0;
                        introPhase = -1;
                    }
                    break;
            }
            // While the intro runs, only phase 2 lets the rest of the step go on.
            if (introPhase != 2) return;
        }
        if (cooldown > 0) cooldown -= ticks;
        if (player.getState() == 0) {
            if (steerTime < 0) steerTime = 0;
            steerTime += ticks;
        } else {
            if (steerTime > 0) steerTime = 0;
            steerTime -= ticks;
        }
        // Everything below runs only in states 41 and 49.
        if (audio.getCurrent() != 41 && audio.getCurrent() != 49) return;
        // Mode 6 obstacles: once obstacleDelay runs out, a random car is spawned 10.0 to 40.0
        // ahead on each frame this runs, until onFire or a loss sets a new delay.
        if (mode == 6 && holdCount == 1) {
            if (obstacleDelay > 0) {
                obstacleDelay -= ticks;
            } else {
                int pos = player.getPosition() + scene.randomRange(655360, 2621440);
                spawnRandomUnit(player.getTrack().wrap(pos));
            }
        }
        // Traffic spawning, skipped in the tutorial. Units spawn 10.0 ahead, never in a section
        // flagged 2, and only above speed 6.25 outside reversed mode.
        if (mode != 7) {
            {
                int tic = ticks;
            int dt = tic << 6;
            Context ctl = scene;
            int pos = player.getPosition();
            int rate = player.getSpeed();
            // Distance moved this frame: speed × (ms << 6).
            int advance = FixedMath.multiply(rate, dt);
            SplinePath road = player.getTrack();
            int segIdx = road.wrap(pos + 655360);
            int segType = road.getFlag(road.findSegment(segIdx));
            boolean canSpawn = !spawnBlocked && (segType & 2) == 0;
            trafficDistance -= advance;
            if (canSpawn && rate > 409600 && !ctl.isReversed()) {
                int mobs = effectCount + pieceCount;
                int maxMobs = ctl.getCops() + ctl.getRoadblocks();
                // Share of effects among the units spawned so far: 1 of 4 gives 16384 (0.25).
                int ratio = (mobs > 0) ? (effectCount << 16) / mobs : 0;
                int spawned = 0;
                if (trafficDistance <= 0) {
                    choose: {
                        // While the count is below cops plus roadblocks and spawnFlags is
                        // positive, light traffic (below 60) always gets a piece; otherwise pieces
                        // come first up to the roadblock count, then effects up to the cop count.
                        if (mobs < maxMobs && (short) spawnFlags > 0) {
                            if (ctl.getTraffic() < 60) {
                                spawnPiece(segIdx);
                                spawned = 1;
                                break choose;
                            }
                            if (pieceCount < ctl.getRoadblocks()) {
                                spawnPiece(segIdx);
                                spawned = 1;
                                break choose;
                            }
                            if (effectCount < ctl.getCops()) {
                                spawnEffect(segIdx);
                                spawned = 1;
                            }
                            break choose;
                        }
                        // Otherwise an effect spawns while its share is at most 1 - trafficBias
                        // and a lane countdown is near (under 2000 ms or under 6.0); failing the
                        // share test, a piece spawns while under the roadblock count. A bias of
                        // 0.25 allows effects up to a 0.75 share.
                        if (effectCount < ctl.getCops()
                            && ratio <= (65536 - trafficBias)) {
                            if (laneSpawnTime < 2000 || laneSpawnDistance < 393216) {
                                spawnEffect(segIdx);
                                spawned = 1;
                            }
                        } else if (pieceCount < ctl.getRoadblocks()) {
                            spawnPiece(segIdx);
                            spawned = 1;
                        }
                    }
                    // Any spawn restarts the countdowns and re-sorts actorOrder, which must stay
                    // sorted for the renderer.
                    if (spawned != 0) {
                        laneSpawnTime = rollSpread(4000, 15000);
                        laneSpawnDistance = rollSpreadRange(786432, 5324800);
                        trafficDistance = rollRandom(trafficMinGap, trafficMaxGap);
                        sortBallsByKey();
                    }
                }
            }
            }
            {
                // Side units: kind 7 at an offset of -1.1 to -0.3, and kind 6 at 1.1 down to 0.3
                // once faster than 6.25.
                int tic = ticks;
            int dt = tic << 6;
            Context ctl = scene;
            Vehicle part = player;
            boolean paused = (spawnMode & 1) != 0;
            int pos = part.getPosition();
            int rate = part.getSpeed();
            int advance = FixedMath.multiply(rate, dt);
            SplinePath road = part.getTrack();
            int segIdx = road.wrap(pos + 655360);
            int segType = road.getFlag(road.findSegment(segIdx));
            boolean canSpawn = !spawnBlocked && (segType & 2) == 0;
            if (!paused && canSpawn) {
                // Below speed 2.5 the countdowns run by time, above it by distance; either
                // reaching 0 spawns a unit.
                if (rate < 163840) {
                    sideSpawnTime -= tic;
                } else {
                    sideSpawnDistance -= advance;
                }
                if (sideSpawnTime <= 0 || sideSpawnDistance <= 0) {
                    acquireUnit(7, -1, segIdx, -72089 + ctl.randomRange(0, 52428));
                    sideSpawnTime = rollSpread(4000, 15000);
                    sideSpawnDistance = rollSpreadRange(786432, 5324800);
                }
                if (rate > 409600) {
                    if (rate < 163840) {
                        laneSpawnTime -= tic;
                    } else {
                        laneSpawnDistance -= advance;
                    }
                    if (laneSpawnTime <= 0 || laneSpawnDistance <= 0) {
                        acquireUnit(6, -1, segIdx, 72089 - ctl.randomRange(0, 52428));
                        laneSpawnTime = rollSpread(4000, 15000);
                        laneSpawnDistance = rollSpreadRange(786432, 5324800);
                    }
                }
                sortBallsByKey();
            }
            }
        }
        // Player steering, boost, unit updates and contacts.
        updateVoice(ticks);
        int t = ticks;
        int scroll = FixedMath.multiply(t << 16, 65);
        // The background scrolls by the trackCurve from the previous step, because trackCurve is recomputed
        // only on the next line.
        if (trackCurve != 0 && player.getSpeed() > 0) {
            int dir = FixedMath.multiply(trackCurve << 12, player.getLateralVelocity());
            scrollBackground(FixedMath.multiply(dir, scroll));
        }
        trackCurve = integrateTrack();
        // computeOffsets reads trackCurve, so it must run after integrateTrack.
        computeOffsets();
        // The horizon level follows the interpolated road height at the player.
        phase = horizonLevel = lookupInterpolated();
        tickControls(ticks);
        int dt = t << 6;
        // A contact fade runs 32768 down in steps of ms << 6, which takes 512 ms. The jitter range
        // shrinks from ±8 pixels to 0.
        if (fadeTime > 0) {
            fadeTime -= dt;
            fadeTime = Math.max(0, fadeTime);
            int fade = FixedMath.fraction(0, 32768, fadeTime);
            for (int i = 0; i < 3; i++)
                shakeOffsets[i] = scene.randomRange(-fade >> 13, fade >> 13);
        }
        refreshLayers();
        // When the highlight runs out, the body is dropped and highlightState becomes 1.
        if (highlightTimer > 0) {
            highlightTimer -= t;
            if (highlightTimer < 0) {
                highlightedBody = null;
                highlightTimer = 0;
                highlightState = 1;
            }
        }
    }

    private void updateWindow() {
        SplinePath grid = track;
        // 0.8 behind the player, wrapped: at distance 0.5 on a 100.0 track it gives 99.7.
        viewStart = player.getPosition() - 52428;
        if (viewStart < 0) viewStart += grid.getTotalLength();
        viewSegment = player.getSegmentIndex();
        bonus = viewStart;
    }

    private void scrollBackground(int amount) {
        backgroundScroll += amount;
        // Wraps into [0, width << 16): width 240 and a scroll of -5.0 give 235.0.
        int loop = decalImage.getWidth() << 16;
        while (backgroundScroll < 0) backgroundScroll += loop;
        while (backgroundScroll >= loop) backgroundScroll -= loop;
    }

    private void computeOffsets() {
        int segFrac = trackCurve;
        // z is the player's offset projected at the middle depth step, scaled by 0.8 and rounded
        // to whole pixels. With a zero z, only the bend term remains in each column.
        int scaledQuant = FixedMath.multiply(player.getOffset(), scaleTable2[32] << 15) + (1 << 15);
        int partial = FixedMath.multiply(scaledQuant, 52428);
        int z = partial >> 16;
        int zStep = curveFactor * z;
        for (int col = 0; col < 64; col++) {
            int scaledQ = 0;
            if (z != 0)
                scaledQ = FixedMath.multiply((64 - col) * zStep, LIMIT_A) >> 16;
            // Each column adds 1/16 of the fading curve to a lateral term that shrinks linearly
            // toward column 63.
            rowOffsets[col] = (segFrac >> 4) + scaledQ;
            // Each column keeps 7/8 of the previous trackCurve value (1/2 + 1/4 + 1/8), so the bend
            // fades toward the horizon; a value of 1024 becomes 896, then 784.
            int next = (segFrac >> 1) + (segFrac >> 2) + (segFrac >> 3);
            segFrac = next;
        }
    }

    // Sums segment slopes over a fixed stretch ahead of the view start, wrapping around the track.
    private int integrateTrack() {
        SplinePath grid = track;
        // Walks 10.0 ahead of viewStart, adding each segment's type times its length >> 11: a type
        // 2 segment spanning 5.0 adds 2 × 160 = 320.
        int remaining = 0;
        int dx = 655360;
        int dz = viewStart;
        int seg = viewSegment;
        int lastSeg = grid.getCount();
        int segWidth = grid.getDistance(seg + 1) - dz;
        if (segWidth < 0) segWidth += grid.getTotalLength();
        while (segWidth < dx) {
            int nextOff = grid.getDistance(seg + 1);
            int stepWidth = nextOff - dz;
            if (stepWidth < 0) stepWidth += grid.getTotalLength();
            int slope = grid.getType(seg);
            dx -= stepWidth;
            remaining += slope * (stepWidth >> 11);
            dz += stepWidth;
            seg++;
            // Passing the last segment wraps both the index and dz, which keeps the distances
            // comparable.
            if (seg >= lastSeg) {
                seg -= lastSeg;
                dz -= grid.getTotalLength();
            }
            segWidth = grid.getDistance(seg + 1) - dz;
            if (segWidth < 0) segWidth += grid.getTotalLength();
        }
        // The segment where the stretch ends covers whatever is left of the 10.0.
        remaining += grid.getType(seg) * (dx >> 11);
        return remaining;
    }

    private void tickControls(int ticks) {
        // Player animations advance only while moving or accelerating, and never once the car has
        // finished and stands still.
        boolean active = (!player.isFinished() || player.getSpeed() != 0) && (player.isAccelerating() || player.getSpeed() > 0);
        if (active) {
            glideTarget.advance(ticks);
            dirSprite.advance(ticks);
        }
        if (brakeGauge.isActive()) brakeGauge.advance(ticks);
        if (buttonC.isActive()) buttonC.advance(ticks);
    }

    private void computeBounds(Vehicle body, int[] bounds) {
        int by = body.getTrackPosition();
        int tx = track.wrap(by);
        int bh = body.getOffset();
        int[] src;
        // Cars with flag 1 use their model's bounds. The box is {lateral min, track min, lateral
        // max, track max} around the body's offset and wrapped track position.
        if (body.hasFlag(1)) {
            src = scene.getCarBounds(body.getModel());
        } else {
            // Types 23 and 24 use CORNER_OFFSETS_X; every other body without flag 1 uses CORNER_OFFSETS_Y.
            switch (body.getKind()) {
                case 23:
                case 24:
                    {
                    int[] s = new int[4];
                    s[0] = CORNER_OFFSETS_X[0];
                    s[1] = CORNER_OFFSETS_X[1];
                    s[2] = CORNER_OFFSETS_X[2];
                    s[3] = CORNER_OFFSETS_X[3];
                    src = s;
                    break;
                }
                default:
                    {
                    int[] s = new int[4];
                    s[0] = CORNER_OFFSETS_Y[0];
                    s[1] = CORNER_OFFSETS_Y[1];
                    s[2] = CORNER_OFFSETS_Y[2];
                    s[3] = CORNER_OFFSETS_Y[3];
                    src = s;
                    break;
                }
            }
        }
        bounds[1] = tx + src[1];
        bounds[3] = tx + src[3];
        bounds[2] = bh + src[2];
        bounds[0] = bh + src[0];
    }

    private void startFade(int flags) {
        // A fade already running is not restarted. The strength is 0.05 times the input clamped to
        // 0..1.
        if (fadeTime > 0) return;
        int target = Math.min(65536, Math.max(0, flags));
        fadeTime = 32768;
        fadeStrength = FixedMath.multiply(3276, target);
    }


    private void updateVoice(int frame) {
        Vehicle car = this.player;
        // step is ms << 6, close to seconds in 16.16: 1000 ms gives 64000, about 0.98.
        int step = frame << 6;

        // lateral slide driven by the steering keys
        int grip = car.getSpeedRatio();
        int accel = this.accentB;
        int decel = this.fuel;
        int maxLateral = this.fireCooldown << 3;
        int lateral = this.accentA;
        int limit;
        // The lateral limit is acceleration / speed ratio, capped at 8 × acceleration: a ratio of
        // 0.5 gives 2 × acceleration, and a standing car gets the cap.
        if (grip == 0) {
            limit = maxLateral;
        } else {
            limit = Math.min(FixedMath.divide(this.fireCooldown, grip), maxLateral);
        }
        // Steering applies unless the car has flag 1024 and stands still.
        if (!car.hasFlag(1024) || car.getSpeed() > 0) {
            // A held key pushes lateral speed by grip × step toward its side, stopping at the
            // limit with one sound 7.
            if (testFlag(1, hitFlags)) {
                lateral -= FixedMath.multiply(accel, step);
                if (lateral < -limit) {
                    if (!this.clipFlag) {
                        this.scene.playSound(7);
                    }
                    this.clipFlag = true;
                    lateral = -limit;
                }
            } else if (testFlag(2, hitFlags)) {
                lateral += FixedMath.multiply(accel, step);
                if (lateral > limit) {
                    if (!this.clipFlag) {
                        this.scene.playSound(7);
                    }
                    this.clipFlag = true;
                    lateral = limit;
                }
            } else if (lateral != 0) {
                if (lateral > 0) {
                    lateral -= FixedMath.multiply(decel, step);
                    if (lateral < 0) {
                        lateral = 0;
                    }
                } else {
                    lateral += FixedMath.multiply(decel, step);
                    if (lateral > 0) {
                        lateral = 0;
                    }
                }
            }
            if (this.bonusCount > 0 && this.killStreak < 0 || this.bonusCount < 0 && this.killStreak > 0 || this.bonusCount == 0) {
                this.clipFlag = false;
            }
            this.killStreak = this.bonusCount;
        }
        int worldX = car.getOffset();
        int minX = car.getMinOffset();
        int maxX = car.getMaxOffset();
        // Pushing against a current offset limit keeps only 0.7 of the lateral speed each step.
        if (lateral > 0 && worldX >= maxX || lateral < 0 && worldX <= minX) {
            lateral = FixedMath.multiply(lateral, 45875);
        }
        this.accentA = lateral;
        this.curX = -(lateral >> 3);
        car.clampPosition();

        // position update: steering slide, curve push and drift
        int speedFactor = car.getSpeedRatio();
        // slide = (accentA / acceleration) × speed ratio × 2 × step; it is halved below when speed
        // is limited.
        int slide = FixedMath.multiply(FixedMath.multiply(FixedMath.multiply(FixedMath.divide(this.accentA, this.fireCooldown), speedFactor), 131072), step);
        int steerInput = car.getCurve();
        int curve = car.getCurve();
        int centrifugal;
        if (curve == 0) {
            centrifugal = 0;
        } else {
            // The bend push is the factor for |curve| × 0.148 of the speed, applied against the
            // curve's sign.
            int speedScale = FixedMath.multiply(car.getSpeed(), 9709);
            // SPEED_FACTORS is indexed by the absolute curve, so curve values must stay inside the
            // table.
            int push = FixedMath.multiply(SPEED_FACTORS[Math.abs(curve)], speedScale);
            centrifugal = curve > 0 ? -push : push;
        }
        int steerOffset = FixedMath.multiply(centrifugal, step);
        // Steering into the bend scales the push by 1 / top speed and then by 0.8.
        if (steerInput < 0 && testFlag(1, hitFlags) || steerInput > 0 && testFlag(2, hitFlags)) {
            steerOffset = FixedMath.multiply(FixedMath.multiply(steerOffset, this.panDelta), 52428);
        }
        int steerSpeed;
        // The drift follows the push at 0.75 per step unit in a bend and 0.225 on a straight; a
        // push of the other sign first snaps the drift to 0.
        if (steerInput == 0) {
            steerSpeed = 14745;
        } else {
            steerSpeed = 49152;
        }
        if (steerOffset < 0 && this.drawX > 0 || steerOffset > 0 && this.drawX < 0) {
            this.drawX = 0;
        }
        if (this.drawX < steerOffset) {
            this.drawX += FixedMath.multiply(steerSpeed, step);
            if (this.drawX > steerOffset) {
                this.drawX = steerOffset;
            }
        } else if (this.drawX > steerOffset) {
            this.drawX -= FixedMath.multiply(steerSpeed, step);
            if (this.drawX < steerOffset) {
                this.drawX = steerOffset;
            }
        }
        int oldX = car.getOffset();
        int newX;
        if (car.isSpeedLimited()) {
            newX = oldX + (slide >> 1);
        } else {
            newX = oldX + slide;
        }
        newX = newX + this.drawX + FixedMath.multiply(car.getPushVelocity(), step);
        if (this.bendRate != 0) {
            // The rival kick moves the car and decays toward 0 by 0.6 per step unit.
            newX += FixedMath.multiply(this.bendRate, step);
            if (this.bendRate > 0) {
                this.bendRate -= FixedMath.multiply(39321, step);
                if (this.bendRate < 0) {
                    this.bendRate = 0;
                }
            } else {
                this.bendRate += FixedMath.multiply(39321, step);
                if (this.bendRate > 0) {
                    this.bendRate = 0;
                }
            }
        }
        // The lateral velocity is the move divided by step, and it is kept as heading for the
        // minimap.
        car.setLateralVelocity(FixedMath.divide(newX - oldX, step));
        this.setLastHeading(car.getLateralVelocity());
        car.setOffset(newX);
        // Off road means beyond ±1.1. atEdge means beyond 0.5 on the bend's own side, and
        // againstCurve means anywhere on the other side of the centre.
        boolean offRoad = !(newX >= -72089 && newX <= 72089);
        boolean atEdge = steerInput < 0 && newX < -32768 || steerInput > 0 && newX > 32768;
        boolean againstCurve = steerInput < 0 && newX > 0 || steerInput > 0 && newX < 0;

        // statistics for the current bend
        if (steerInput != this.hitPoints) {
            this.hitPoints = steerInput;
            this.maxHits = 0;
            this.scoreBase = 0;
            this.downCount = 0;
        }
        if (steerInput != 0) {
            if (offRoad || againstCurve) {
                this.maxHits = -1;
            }
            if (atEdge) {
                this.scoreBase++;
            } else {
                this.downCount++;
            }
        }
        // Going off road sets flag 2048 and drops one held vehicle moving above speed ratio 0.1,
        // once per stint.
        if (offRoad) {
            car.setFlag(2048);
            if (this.slotCount > 0 && !this.active) {
                for (int j = 0; j < 4; j++) {
                    Vehicle bullet = this.slots[j];
                    if (bullet != null && bullet.getSpeedRatio() > 6553) {
                        bullet.deactivate();
                        this.active = true;
                        break;
                    }
                }
            }
        } else {
            car.clearFlag(2048);
        }

        // boost handling
        if (this.ammo > 0) {
            this.ammo -= frame;
            if (this.ammo < 0) {
                this.ammo = 0;
            }
        }
        // A boost start plays its sound once, records the boost time and counts achievement
        // 131072; the nitro count must be above 0.
        if (this.player.isBoosting() && !this.boostUsed && this.damageFlash > 0) {
            this.boostUsed = true;
            this.scene.playSoundEffect(9, true);
            this.depth = this.player.getBoostTime();
            this.scene.updateAchievement(131072, 1);
        } else if (!this.player.isBoosting()) {
            this.ready = false;
            if (this.boostUsed) {
                this.boostUsed = false;
                for (int i = 0; i < 3; i++) {
                    this.mixLevels[i] = 0;
                }
            }
            int level;
            if (this.canRecharge() && (level = this.boost) < 6553600) {
                int refilled = level + FixedMath.multiply(36044, step);
                if (refilled > 6553600) {
                    refilled = 6553600;
                }
                this.boost = refilled;
            }
        } else {
            this.boost -= FixedMath.multiply(1091829, step);
            if (this.boost < 0) {
                this.boost = 0;
                this.player.setBoost(false);
            }
            int boostLevel = this.player.getBoostTime();
            // Achievement 16 counts every step in which the boost time is more than 1 below its
            // starting value.
            if (this.depth - boostLevel > 1) {
                this.scene.updateAchievement(16, 1);
            }
        }
        int boostGrip = this.player.getSpeedRatio();
        boolean inBoost = this.player.isBoosting();
        // A heavy boost is a speed ratio above 0.6, and it shows boostGauge.
        boolean heavyBoost = inBoost && boostGrip > 39321;
        if (inBoost && !this.boostFlag.isActive()) {
            this.boostFlag.setActive(true);
        } else if (!inBoost && this.boostFlag.isActive()) {
            this.boostFlag.setActive(false);
        } else if (inBoost && this.player.isBlinking()) {
            this.boostFlag.advance(frame);
        }
        if (heavyBoost && !this.boostGauge.isActive()) {
            this.boostGauge.setActive(true);
        } else if (!heavyBoost && this.boostGauge.isActive()) {
            this.boostGauge.setActive(false);
        } else if (heavyBoost) {
            this.boostGauge.advance(frame);
        }
        if (inBoost) {
            // Shake spans 0 to 12582912 (192.0) over the boost time left (3.0 s at most, taken
            // >> 10), so the three mix levels get random offsets of up to 4 pixels.
            int shake = FixedMath.lerp(0, 12582912, this.player.getBoostTime() >> 10);

            for (int k = 0; k < 3; k++) {
                this.mixLevels[k] = this.scene.randomRange(-(shake >> 13), shake >> 13);
            }
        }

        // tyre and gravel sounds
        int turn = car.getCurve();
        int posX = car.getOffset();
        boolean gravelLeft = false;
        boolean gravelRight = false;
        boolean squealLeft = false;
        boolean squealRight = false;
        // On road, braking at a ratio below 0.2 squeals both sides, and a curve of magnitude above
        // 1 at a speed above 5.625 squeals the side away from the held key. A spinning car squeals
        // both sides.
        if (!car.isSpinning() && !car.isSpinning()) {
            if (posX >= -72089 && posX <= 72089) {
                if (car.isBraking() && !car.isAccelerating() && car.getSpeedRatio() < 13107) {
                    squealLeft = true;
                    squealRight = true;
                } else if (turn != 0 && car.getSpeed() > 368640) {
                    if (turn < -1 && testFlag(1, hitFlags)) {
                        squealRight = true;
                    } else if (turn > 1 && testFlag(2, hitFlags)) {
                        squealLeft = true;
                    }
                } else {
                    squealLeft = false;
                    squealRight = false;
                }
            } else if (car.getSpeed() > 122880) {
                if (posX < -72089) {
                    int overshoot = -72089 - posX;
                    gravelLeft = true;
                    if (overshoot > 19660) {
                        gravelRight = true;
                    }
                } else {
                    int overshoot = posX - 72089;
                    gravelRight = true;
                    if (overshoot > 19660) {
                        gravelLeft = true;
                    }
                }
            }
        } else if (car.isSpinning()) {
            squealLeft = true;
            squealRight = true;
        }
        boolean gravel = gravelLeft || gravelRight;
        boolean squeal = squealLeft || squealRight;
        // Gravel shows buttonC; squeal shows buttonB only when there is no gravel.
        if (gravel && !this.buttonC.isActive()) {
            this.buttonC.setActive(true);
        }
        if (squeal && !gravel && !this.buttonB.isActive()) {
            this.buttonB.setActive(true);
        }
        if (!gravel && this.buttonC.isActive()) {
            this.buttonC.setActive(false);
        }
        if ((!squeal || gravel) && this.buttonB.isActive()) {
            this.buttonB.setActive(false);
        }
        this.buttonB.advance(frame);
        this.buttonC.advance(frame);

        // steering wheel position
        int wheel = this.maxFuel;
        int newWheel;
        if (testFlag(1, hitFlags)) {
            if (wheel > 0) {
                wheel = 0;
            }
            newWheel = wheel - FixedMath.multiply(65536, step);
        } else if (testFlag(2, hitFlags)) {
            if (wheel < 0) {
                wheel = 0;
            }
            newWheel = wheel + FixedMath.multiply(65536, step);
        } else {
            newWheel = 0;
        }
        this.maxFuel = newWheel;

        int speed;
        // A new top speed is kept and reported as speed >> 12.
        if ((speed = car.getSpeed()) > car.getSavedSpeed()) {
            car.setSavedSpeed(speed);
            this.scene.updateAchievement(32768, speed >> 12);
        }
        // In state 41, a standing car without flag 1024 plays effect 7 on every frame.
        if (this.audio.getCurrent() == 41 && speed == 0 && !car.hasFlag(1024)) {
            this.scene.playSoundEffect(7, true);
        }
        // flashing turns on above speed 9.0 when no boost is running, and off below 1.0.
        if (speed > 589824 && !this.flashing && !this.boostUsed) {
            this.flashing = true;
        } else if (this.flashing && speed < 65536) {
            this.flashing = false;
        }
        // updateUnits moves every unit, and both sort orders are rebuilt before the contact pass
        // reads positions.
        this.updateUnits(frame);
        this.sortBallsByKey();
        if (this.animatedActors != null) {
            this.sortDrawList();
        }

        // collisions between actors and leader/follower links
        Context game = this.scene;
        Vehicle[] all = this.actors;
        int count = all.length;
        for (int idx = 0; idx < count; idx++) {
            Vehicle body = all[idx];
            if (body.isActive()) {
                if (!body.hasFlag(16)) {
                    int offset = 0;
                    int checked = 0;
                    // checked counts only active others, so each body is tested against at most
                    // the next three active entries, wrapping past the end. Meeting idx again
                    // stops the scan when fewer actors exist.
                    while (checked < 3) {
                        int otherIdx = idx + offset + 1;
                        if (otherIdx >= count) {
                            otherIdx -= count;
                        }
                        if (otherIdx == idx) {
                            break;
                        }
                        Vehicle other = all[otherIdx];
                        if (other.isActive()) {
                            boolean notify = true;
                            checked++;
                            boolean touching = false;
                            // A pair is tested only when both can be hit, both are at yaw 3.0 or
                            // below, the other is 0 to 0.9 ahead and within 0.9 sideways, and
                            // their boxes overlap.
                            if (body.canBeHit() && other.canBeHit()
                                    && body.getYaw() <= 196608 && other.getYaw() <= 196608) {
                                int ahead = body.distanceTo(other);
                                if (ahead <= 58982 && ahead >= 0) {
                                    int side = body.getOffsetDifference(other);
                                    if (Math.abs(side) <= 58982) {
                                        this.computeBounds(body, this.colorCache);
                                        this.computeBounds(other, this.counters);
                                        int[] boxA = this.colorCache;
                                        int[] boxB = this.counters;
                                        touching = boxA[1] <= boxB[3] && boxB[1] <= boxA[3] && boxA[0] <= boxB[2]
                                                && boxB[0] <= boxA[2];
                                    }
                                }
                            }
                            if (touching) {
                                // Any contact with a pursuer vibrates for 250 ms and holds off
                                // near-miss effects.
                                if (body.isPursuer() || other.isPursuer()) {
                                    game.vibrate(250);
                                    this.mergeCooldown = 500;
                                }
                                if (other.hasFlag(16)) {
                                    int otherType = other.getKind();
                                    // This reduces to: notify when the body is a pursuer, in
                                    // reversed mode, or when the body has flag 1 and the other is
                                    // not of kind 23 or 24.
                                    notify = !(!body.isPursuer() && !game.isReversed()
                                            && (!body.hasFlag(1) || body.isPursuer() || otherType == 24 || otherType == 23));
                                    if (notify) {
                                        if (other.getKind() == 24) {
                                            this.scene.playSound(11);
                                        } else {
                                            this.scene.playSound(10);
                                        }
                                        body.addHit();
                                        other.addHit();
                                        // impact is the damage percent as a fraction. Damage 25
                                        // gives 0.25: the body keeps 0.75 of its speed and the
                                        // obstacle takes 1.1 times that. At damage 0 the obstacle
                                        // stops.
                                        int impact = (this.scene.getDamage() << 16) / 100;
                                        int keep = 65536 - impact;
                                        int pushFactor = impact > 0 ? 72089 : 0;
                                        Vehicle playerCar = this.player;
                                        if (body == playerCar) {
                                            this.startFade(impact);
                                            this.firstFrame = false;
                                        }
                                        int bodySpeed = body.getSpeed();
                                        // The player keeps its full speed against an obstacle
                                        // carrying the sign flag.
                                        boolean keepSpeed = body == playerCar && other.hasFlag(Integer.MIN_VALUE);
                                        int newBodySpeed = keepSpeed ? bodySpeed
                                                : Math.max(0, FixedMath.multiply(bodySpeed, keep));
                                        int newOtherSpeed = Math.max(0, FixedMath.multiply(newBodySpeed, pushFactor));
                                        body.setSpeed(newBodySpeed);
                                        other.setSpeed(newOtherSpeed);
                                        // Above 0.5 impact the body plays command 6, and any
                                        // impact spins the obstacle.
                                        if (impact > 32768) {
                                            body.applyCommand(6, 1);
                                        }
                                        if (impact > 0) {
                                            other.startSpin(1);
                                        }
                                    }
                                } else {
                                    Vehicle playerCar = this.player;
                                    int bodyWidth = body.getProjectedWidth();
                                    int bodyLength = body.getEffectiveLength();
                                    int otherWidth = other.getProjectedWidth();
                                    int otherLength = other.getEffectiveLength();
                                    int trackLength = this.track.getTotalLength();
                                    int columnGap = other.getOffset() - body.getOffset();
                                    int trackGap;
                                    // Wraps the gap the shorter way round: on a 100.0 track, a gap
                                    // of 90.0 becomes -10.0.
                                    if (Math.abs(trackGap = other.getTrackPosition() - body.getTrackPosition()) > trackLength >> 1) {
                                        if (trackGap > 0) {
                                            trackGap -= trackLength;
                                        } else {
                                            trackGap += trackLength;
                                        }
                                    }
                                    boolean involvesPlayer = body == playerCar || other == playerCar;
                                    body.addHit();
                                    other.addHit();
                                    // When a pursuer is involved and no spark is showing, the
                                    // spark sits midway between the cars, 12 pixels above the
                                    // other.
                                    if ((body.isPursuer() || other.isPursuer()) && !this.brakeGauge.isActive()) {
                                        this.sparkX = body.getDrawX() + other.getDrawX() >> 1;
                                        if (body.isPursuer()) {
                                            this.sparkFlipped = true;
                                            this.sparkY = other.getDrawY() - 12;
                                        } else if (other.isPursuer()) {
                                            this.sparkFlipped = false;
                                            this.sparkY = other.getDrawY() - 12;
                                        }
                                        this.brakeGauge.select(143, 16);
                                        this.brakeGauge.setActive(true);
                                    }
                                    int hitKind;
                                    // Overlapping sideways but apart along the track counts as an
                                    // end-on hit; anything else is a side hit.
                                    if (Math.abs(columnGap) < bodyWidth + otherWidth >> 1
                                            && Math.abs(trackGap) > bodyLength + otherLength >> 1) {
                                        // front or rear hit
                                        int bodyX = body.getOffset();
                                        int otherX = other.getOffset();
                                        int bodyAnim;
                                        int otherAnim;
                                        int bodyDir;
                                        int otherDir;
                                        // In the same direction the commands are 6 and 5 (6 at
                                        // difficulty 0.4 or above), both toward the other's side;
                                        // opposed, they are 6 and 7 on opposite sides. A flag-4
                                        // body hitting a direction-1 car other than kinds 8 and 9
                                        // above speed 7.5 uses 11.
                                        if (!Vehicle.differentDirection(body, other)) {
                                            bodyAnim = 6;
                                            if (this.scene.getDifficulty() < 26214) {
                                                otherAnim = 5;
                                            } else {
                                                otherAnim = 6;
                                            }
                                            otherDir = bodyDir = otherX > bodyX ? 1 : 0;
                                            if (body.hasFlag(4)) {
                                                if (other.getKind() != 8 && other.getKind() != 9
                                                        ? other.getDirection() == 1 && body.getSpeed() > 491520 : false) {
                                                    bodyAnim = 11;
                                                }
                                            }
                                        } else {
                                            bodyAnim = 6;
                                            otherAnim = 7;
                                            bodyDir = otherX < bodyX ? 1 : 0;
                                            otherDir = bodyDir == 0 ? 1 : 0;
                                        }
                                        // Bodies with flag 8388608 push the other away and skip
                                        // their own command.
                                        if (body.hasFlag(8388608) || other.hasFlag(8388608)) {
                                            if (body.hasFlag(8388608)) {
                                                this.pushApart(body, other);
                                                bodyAnim = -1;
                                            }
                                            if (other.hasFlag(8388608)) {
                                                this.pushApart(other, body);
                                                otherAnim = -1;
                                            }
                                        }
                                        if (bodyAnim != -1) {
                                            body.applyCommand(bodyAnim, bodyDir);
                                        }
                                        if (otherAnim != -1) {
                                            other.applyCommand(otherAnim, otherDir);
                                        }
                                        // hitKind is the body's command when the body is the
                                        // player, and the other's command otherwise.
                                        hitKind = body == this.player ? bodyAnim : otherAnim;

                                        int bodySpeed = body.getSpeed();
                                        int otherSpeed = other.getSpeed();
                                        Vehicle self = this.player;
                                        // For the player, a direction-1 car hit above 7.5 starts
                                        // crash 11. Otherwise the fade strength is the closing
                                        // speed × 0.133, capped at 1.0.
                                        if (body == self) {
                                            if (other.getKind() != 8 && other.getKind() != 9
                                                    ? other.getDirection() == 1 && this.player.getSpeed() > 491520 : false) {
                                                this.player.startCrash(11);
                                                this.scene.checkAchievement(8192);
                                            } else {
                                                int closing;
                                                if (!Vehicle.differentDirection(body, other)) {
                                                    closing = bodySpeed + otherSpeed;
                                                } else {
                                                    closing = bodySpeed - otherSpeed;
                                                }
                                                this.startFade(Math.min(65536, FixedMath.multiply(closing, 8738)));
                                            }
                                        }
                                        int newBodySpeed;
                                        int newOtherSpeed;
                                        if (!body.hasFlag(8388608) && !other.hasFlag(8388608)) {
                                            if (!Vehicle.differentDirection(body, other)) {
                                                // Same direction with the other not the player: the
                                                // body keeps 0.3 of its speed, the other is sent
                                                // back at the body's speed and placed half a body
                                                // length plus 0.1 ahead of it.
                                                if (other != this.player) {
                                                    newBodySpeed = FixedMath.multiply(bodySpeed, 19660);
                                                    newOtherSpeed = -FixedMath.multiply(bodySpeed, 65536);
                                                    body.setSpeed(newBodySpeed);
                                                    other.setSpeed(newOtherSpeed);
                                                    other.setTrackPosition(body.getPosition() + (body.getEffectiveLength() / 2 + 6553));
                                                }
                                            } else {
                                                if (body == self) {
                                                    this.startFade(Math.min(65536, FixedMath.multiply(bodySpeed - otherSpeed, 8738)));
                                                }
                                                // Vehicle takes 0.9 of other's speed and other gains
                                                // 0.05 of body's, never negative.
                                                newBodySpeed = Math.max(0, FixedMath.multiply(otherSpeed, 58982));
                                                newOtherSpeed = otherSpeed + Math.max(0, FixedMath.multiply(bodySpeed, 3276));
                                                if (other != self) {
                                                    int fromX = body.getOffset();
                                                    int toX = other.getOffset();
                                                    int strength = Math.min(FixedMath.divide(Math.abs(fromX - toX), 19660), 65536);
                                                    if (fromX > toX) {
                                                        other.setPushVelocity(-FixedMath.multiply(216268, strength));
                                                    } else {
                                                        other.setPushVelocity(FixedMath.multiply(216268, strength));
                                                    }
                                                }
                                                body.setSpeed(newBodySpeed);
                                                other.setSpeed(newOtherSpeed);
                                                other.setTrackPosition(body.getPosition() + (body.getEffectiveLength() / 2 + 6553));
                                            }
                                        } else {
                                            // With a flag-8388608 bumper: in the same direction it
                                            // gets -0.8 of the hit speed, otherwise 0.8 plus 0.3
                                            // of 0.55. The other carries on at 0.55, and the
                                            // bumper is pushed sideways, away from it, by 2.2 ×
                                            // 0.16 of the hit speed.
                                            Vehicle bumper;
                                            Vehicle target;
                                            int hitSpeed;
                                            if (body.hasFlag(8388608)) {
                                                bumper = body;
                                                target = other;
                                                hitSpeed = otherSpeed;
                                            } else {
                                                bumper = other;
                                                target = body;
                                                hitSpeed = bodySpeed;
                                            }
                                            int rebound = FixedMath.multiply(hitSpeed, 52428);
                                            int carried = FixedMath.multiply(hitSpeed, 36044);
                                            int bumperSpeed;
                                            if (!Vehicle.differentDirection(bumper, target)) {
                                                bumperSpeed = -rebound;
                                            } else {
                                                bumperSpeed = rebound + FixedMath.multiply(carried, 19660);
                                            }
                                            int bumperX = bumper.getOffset();
                                            int targetX = target.getOffset();
                                            int push = FixedMath.multiply(144179, FixedMath.multiply(hitSpeed, 10485));
                                            if (bumperX > targetX) {
                                                bumper.setPushVelocity(push);
                                            } else {
                                                bumper.setPushVelocity(-push);
                                            }
                                            if (body == bumper) {
                                                newBodySpeed = bumperSpeed;
                                                newOtherSpeed = carried;
                                            } else {
                                                newBodySpeed = carried;
                                                newOtherSpeed = bumperSpeed;
                                            }
                                            body.setSpeed(newBodySpeed);
                                            other.setSpeed(newOtherSpeed);
                                            other.setTrackPosition(body.getPosition() + (body.getEffectiveLength() / 2 + 6553));
                                        }
                                    } else {
                                        // side hit
                                        int bodyCurve = body.getCurve();
                                        int bodyX = body.getOffset();
                                        int otherX = other.getOffset();
                                        int bodySide = body.getLateralVelocity();
                                        int otherSide = other.getLateralVelocity();
                                        int absBodySide = Math.abs(bodySide);
                                        int absOtherSide = Math.abs(otherSide);
                                        int sideDiff = Math.abs(bodySide - otherSide);
                                        Vehicle leftBody;
                                        Vehicle rightBody;
                                        if (bodyX > otherX) {
                                            leftBody = other;
                                            rightBody = body;
                                        } else {
                                            leftBody = body;
                                            rightBody = other;
                                        }
                                        Vehicle inside = null;
                                        if (bodyCurve > 0) {
                                            inside = leftBody;
                                        } else if (bodyCurve < 0) {
                                            inside = rightBody;
                                        }
                                        int severity;
                                        // Side severity from the lateral speed difference: below
                                        // 1.0 gives 0, below 2.0 gives 1, otherwise 2. The faster
                                        // mover gets one less, and -1 means no command.
                                        if (sideDiff < 65536) {
                                            severity = 0;
                                        } else if (sideDiff < 131072) {
                                            severity = 1;
                                        } else {
                                            severity = 2;
                                        }
                                        int bodySeverity = severity;
                                        int otherSeverity = severity;
                                        if (absBodySide > absOtherSide) {
                                            bodySeverity--;
                                        } else if (absOtherSide > absBodySide) {
                                            otherSeverity--;
                                        }
                                        // Below difficulty 0.4, the car on the inside of a bend,
                                        // moving above 5.0, takes severity 2 even on a light hit.
                                        if (inside != null && this.scene.getDifficulty() < 26214 && inside.getSpeed() > 327680 && severity < 2) {
                                            if (body == inside) {
                                                bodySeverity = 2;
                                            } else {
                                                otherSeverity = 2;
                                            }
                                        }
                                        if (body.hasFlag(8388608)) {
                                            this.pushApart(body, other);
                                        } else if (other.hasFlag(8388608)) {
                                            this.pushApart(other, body);
                                        } else {
                                            int bodyDir;
                                            int otherDir;
                                            if (body == leftBody) {
                                                bodyDir = 1;
                                                otherDir = 0;
                                            } else {
                                                bodyDir = 0;
                                                otherDir = 1;
                                            }
                                            if (bodySeverity != -1) {
                                                body.applyCommand(bodySeverity, bodyDir);
                                            }
                                            if (otherSeverity != -1) {
                                                other.applyCommand(otherSeverity, otherDir);
                                            }
                                        }
                                        hitKind = severity;

                                        int fromX = body.getOffset();
                                        int toX = other.getOffset();
                                        Vehicle self = this.player;
                                        Vehicle opponent = body == this.player ? other : body;
                                        boolean withPlayer = body == this.player || other == this.player;
                                        boolean special = body.isRival() || other.isRival();
                                        boolean shoving = opponent.isRival() && opponent.hasFlag(16777216);
                                        // Player against rival: above speed 1.875 the player is
                                        // kicked 1.5 away from the rival, or 1.8 when the rival is
                                        // shoving.
                                        if (withPlayer && special) {
                                            int playerSpeed = self.getSpeed();
                                            int kick = 98304;
                                            if (shoving) {
                                                kick = 117964;
                                            }
                                            int playerX = body == self ? fromX : toX;
                                            int opponentX = body == self ? toX : fromX;
                                            if (playerSpeed > 122880) {
                                                if (playerX > opponentX) {
                                                    this.bendRate = kick;
                                                } else {
                                                    this.bendRate = -kick;
                                                }
                                            }
                                        }
                                        int bodyHalf = bodyWidth >> 1;
                                        int otherHalf = otherWidth >> 1;
                                        // The boolean passed to resolveCollision is true exactly
                                        // when its first body has the smaller x. The player goes
                                        // first unless the opponent is shoving, in which case the
                                        // opponent goes first. Between two non-player actors, the
                                        // one nearer the player's x goes first.
                                        if (fromX < toX) {
                                            if (body == self) {
                                                if (!shoving) {
                                                    this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, true);
                                                } else {
                                                    this.resolveCollision(other, toX, otherHalf, body, bodyHalf, false);
                                                }
                                            } else if (other == self) {
                                                if (!shoving) {
                                                    this.resolveCollision(other, toX, otherHalf, body, bodyHalf, false);
                                                } else {
                                                    this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, true);
                                                }
                                            } else {
                                                int playerX = self.getOffset();
                                                if (Math.abs(playerX - fromX) < Math.abs(playerX - toX)) {
                                                    this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, true);
                                                } else {
                                                    this.resolveCollision(other, toX, otherHalf, body, bodyHalf, false);
                                                }
                                            }
                                        } else if (body == self) {
                                            if (!shoving) {
                                                this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, false);
                                            } else {
                                                this.resolveCollision(other, toX, otherHalf, body, bodyHalf, true);
                                            }
                                        } else if (other == self) {
                                            if (shoving) {
                                                this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, false);
                                            } else {
                                                this.resolveCollision(other, toX, otherHalf, body, bodyHalf, true);
                                            }
                                        } else {
                                            int playerX = self.getOffset();
                                            if (Math.abs(playerX - fromX) < Math.abs(playerX - toX)) {
                                                this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, false);
                                            } else {
                                                this.resolveCollision(other, toX, otherHalf, body, bodyHalf, true);
                                            }
                                        }
                                        // A side contact cancels both lateral velocities.
                                        body.setLateralVelocity(0);
                                        other.setLateralVelocity(0);
                                    }
                                    if (involvesPlayer) {
                                        Vehicle opponent = body == playerCar ? other : body;
                                        // A new opponent raises kills by 2 while it is below 5 (1,
                                        // 3, 5) and resets it to 1 at 5. The first opponent
                                        // touched only records itself.
                                        if (opponent != this.altNode) {
                                            if (this.altNode != null && this.kills < 5) {
                                                this.kills += 2;
                                            } else if (this.kills == 5) {
                                                this.kills = 1;
                                            }
                                            this.misses = 5000;
                                            this.altNode = opponent;
                                        }
                                        if (!opponent.isFinished()) {
                                            if (opponent.isRival()) {
                                                this.playHitEffect(4, hitKind);
                                            } else {
                                                this.playHitEffect(6, hitKind);
                                            }
                                        }
                                        this.firstFrame = false;
                                    }
                                    if (involvesPlayer) {
                                        boolean scoring = false;
                                        boolean hitSpecial = false;
                                        // Scoring needs a pursuer in reversed mode or a shoving
                                        // rival otherwise, plus baseY ≥ 500 and a hit kind other
                                        // than 7.
                                        if (this.scene.isReversed()) {
                                            if (body.isPursuer() || other.isPursuer()) {
                                                scoring = true;
                                                if (this.baseY >= 500) {
                                                    this.scene.updateAchievement(512, 1);
                                                }
                                            }
                                        } else {
                                            Vehicle specialBody;
                                            if ((specialBody = body.isRival() ? body : other.isRival() ? other : null) != null) {
                                                hitSpecial = true;
                                                scoring = specialBody.hasFlag(16777216);
                                            }
                                        }
                                        if (scoring && this.baseY >= 500 && hitKind != 7) {
                                            int bonus;
                                            // The combo prize comes first. Without one, mode 6
                                            // gives 40 points and other modes 18, since
                                            // awardPoints drops the low 16 bits.
                                            if ((bonus = this.scene.getPrize(this.scene.getCurrentEvent(), this.kills)) != 0) {
                                                this.awardPoints(bonus);
                                            } else if (this.mode == 6) {
                                                this.awardPoints(2621440);
                                            } else {
                                                this.awardPoints(1179648);
                                            }
                                        }
                                        if (hitSpecial) {
                                            // Touching any rival restarts baseY.
                                            this.baseY = 0;
                                        }
                                    }
                                    this.scene.playSound(8);
                                }
                                if (notify) {
                                    body.onCollision(other);
                                    other.onCollision(body);
                                }
                            } else if (this.mergeCooldown <= 0) {
                                // near miss of a heavy body at speed
                                boolean heavyPass;
                                // A near miss: a pursuer at 6.0 or more passes an unfinished body
                                // without flag 1, within 0.3 along and 0.7 across, closing faster
                                // than 6.0.
                                if (body.isPursuer()) {
                                    if (other.hasFlag(1) || other.isFinished()) {
                                        heavyPass = false;
                                    } else if (body.getSpeed() >= 393216) {
                                        boolean close;
                                        if (body.canBeHit() && other.canBeHit()) {
                                            close = Math.abs(body.distanceTo(other)) <= 19660
                                                    && Math.abs(body.getOffsetDifference(other)) <= 45875;
                                        } else {
                                            close = false;
                                        }
                                        if (close) {
                                            int closing;
                                            if (!Vehicle.differentDirection(body, other)) {
                                                closing = body.getSpeed() + other.getSpeed();
                                            } else {
                                                closing = Math.abs(body.getSpeed() - other.getSpeed());
                                            }
                                            heavyPass = closing > 393216;
                                        } else {
                                            heavyPass = false;
                                        }
                                    } else {
                                        heavyPass = false;
                                    }
                                } else {
                                    heavyPass = false;
                                }
                                if (heavyPass) {
                                    this.playHitEffect(1, 0);
                                    this.mergeCooldown = 500;
                                }
                            }
                        }
                        offset++;
                    }
                    int leaderGap = 0;
                    int followerGap = 0;
                    // Links are searched only for actors with state 1, below altitude 3.0, still
                    // missing a leader or follower, and passing hasState(14).
                    if (body.hasFlag(1) && body.getYaw() < 196608
                            && (body.getFirstBlocker() == null || body.getSecondBlocker() == null) && body.hasFlag(14)) {
                        // Direction 0 scans every other pool entry in index order for flag-1 cars
                        // between 0.9 behind and 6.4 ahead, within 0.8 sideways.
                        if (body.getDirection() == 0) {
                            int ahead = 0;
                            while (true) {
                                if (body.hasFlag(2) && body.getFirstBlocker() != null) {
                                    break;
                                }
                                int otherIdx = idx + ahead + 1;
                                if (otherIdx >= count) {
                                    otherIdx -= count;
                                }
                                if (otherIdx == idx) {
                                    break;
                                }
                                Vehicle other = all[otherIdx];
                                if (other.hasFlag(1)) {
                                    int distance = body.distanceTo(other);
                                    int side = Math.abs(other.getOffsetDifference(body));
                                    if (distance > -58982 && distance < 419430 && side < 52428) {
                                        // Bodies with flag 12 take the nearest-sideways flag-2 car
                                        // that is neither flag-12 nor a pursuer as second blocker,
                                        // and the nearest other as first. Flag-2 bodies take the
                                        // first match, and the scan stops.
                                        if (body.hasFlag(12)) {
                                            if (!other.hasFlag(12) && !other.isPursuer()) {
                                                if (other.hasFlag(2)) {
                                                    int sideGap = Math.abs(body.getOffsetDifference(other));
                                                    if (body.getSecondBlocker() == null) {
                                                        body.setSecondBlocker(other);
                                                        followerGap = sideGap;
                                                    } else if (sideGap < followerGap) {
                                                        body.setSecondBlocker(other);
                                                        followerGap = sideGap;
                                                    }
                                                }
                                            } else if (body.getFirstBlocker() == null) {
                                                body.setFirstBlocker(other);
                                                leaderGap = side;
                                            } else if (side < leaderGap) {
                                                body.setFirstBlocker(other);
                                                leaderGap = side;
                                            }
                                        } else if (body.hasFlag(2)) {
                                            body.setFirstBlocker(other);
                                        }
                                    }
                                }
                                ahead++;
                            }
                        } else {
                            // The other direction looks back through at most three state-1 actors
                            // and takes the first inside the window.
                            int found = 0;
                            int behind = 0;
                            while (found < 3) {
                                int otherIdx = idx - (behind + 1);
                                if (otherIdx < 0) {
                                    otherIdx += count;
                                }
                                if (otherIdx == idx) {
                                    break;
                                }
                                Vehicle other = all[otherIdx];
                                if (other.hasFlag(1)) {
                                    found++;
                                    int distance = other.distanceTo(body);
                                    int side = Math.abs(other.getOffsetDifference(body));
                                    if (distance > 0 && distance < 419430 && side < 52428) {
                                        body.setFirstBlocker(other);
                                        break;
                                    }
                                }
                                behind++;
                            }
                        }
                    }
                }
                // Every active body is updated right after its own checks, so actors earlier in
                // the array have already moved when later ones are tested.
                body.update(0);
            }
        }
    }

    private void steerTowardTarget(int dt) {
        Vehicle car = player;
        int[] steerDelta;
        // roadWidth is the absolute difference between the slope's [0] and [2] at the player's
        // body.
        roadWidth = FixedMath.abs(FixedMath.difference((steerDelta = track.getSlope(car.getBodyId()))[0], steerDelta[2]));
        int currentSteer = curX;
        // bonusCount eases toward curX by 80 per ms while nonzero and 200 from 0, never
        // overshooting: a gap of 1000 over 20 ms at 80 closes fully.
        int signedDiff = currentSteer - bonusCount;
        int maxStep;
        if (bonusCount != 0) {
            maxStep = 80;
        } else {
            maxStep = 200;
        }
        if (signedDiff < 0) {
            maxStep = -maxStep;
        }
        int stepValue = FixedMath.multiply(maxStep, dt << 16);
        if ((maxStep > 0 && stepValue > signedDiff) || (maxStep < 0 && stepValue < signedDiff)) {
            stepValue = signedDiff;
        }
        bonusCount += stepValue;
        currentSteer = bonusCount + car.getOffset();
        lastTicks = FixedMath.abs(roadWidth + currentSteer);
        // The pose bucket comes from how far the steered offset moves the car from the road
        // extent.
        poseIndex = bucketNear(FixedMath.abs(roadWidth - lastTicks));
        // A held key plays sound 7 once per latch, as in updateVoice.
        if (testFlag(1, hitFlags)) {
            if (!clipFlag) {
                scene.playSound(7);
            }
            clipFlag = true;
            return;
        }
        if (testFlag(2, hitFlags)) {
            if (!clipFlag) {
                scene.playSound(7);
            }
            clipFlag = true;
        }
    }

    public final void clearActiveFlag() {
        active = false;
    }

    private Vehicle acquireUnit(int kind, int subKind, int lane, int lateral) { //Try to acquire unit
        Vehicle unit = null;
        int slot = -1;
        // Takes the first inactive pool entry. The result is null when all thirty are in use or
        // configure refuses the kind.
        for (int i = 0; i < actors.length; ++i) {
            if (!actors[i].isActive()) {
                slot = i;
                break;
            }
        }
        if (slot != -1 && actors[slot].configure(kind)) {
            unit = actors[slot];
            if (subKind != -1) {
                unit.setMarker((short) subKind);
            }
            // The player gets its car, stats and gears from the context. Flag-8 units take their
            // opponent tier's speed, car and skill, using the marker as the tier.
            if (unit.isPlayer()) {
                Context ctl = scene;
                unit.setSavedSpeed(ctl.getTopSpeed());
                unit.setModel(ctl.getRaceCar());
                unit.setSpeed(ctl.getEventStartSpeed(ctl.getCurrentEvent()));
                unit.setSkill(ctl.getGrip());
                unit.setGearCount(ctl.getGearCount());
                unit.setAccelerations(ctl.getGearRatios());
                unit.setMinSpeeds(ctl.getGearStartSpeeds());
                unit.setDistances(ctl.getGearTopSpeeds());
            } else if (unit.hasFlag(8)) {
                Context ctl = scene;
                int tier = unit.getMarker();
                unit.setSavedSpeed(ctl.getOpponentSpeed(tier));
                unit.setModel(ctl.getOpponentCar(tier));
                unit.setSpeed(ctl.getEventStartSpeed(ctl.getCurrentEvent()));
                unit.setSkill(ctl.getOpponentSkill(tier));
            }
            // Racers and pursuers drive with the gears of their car.
            int car = unit.getModel();
            if (!unit.isPlayer() && (unit.isRacer() || unit.isPursuer()) && car >= 0) {
                unit.setGearCount(scene.getCarGearCount(car));
                unit.setAccelerations(scene.getCarGearRatios(car));
                unit.setMinSpeeds(scene.getCarGearStartSpeeds(car));
                unit.setDistances(scene.getCarGearTopSpeeds(car));
            }


            // lane is a track distance and lateral is an offset; kind 5 always ends with marker 1.
            unit.place(lane, lateral);
            switch (kind) {
                case 5:
                    unit.setMarker((short) 1);
                    break;
                default:
                    break;
            }
            // A racer placed at a non-negative lane is past the start line: its next crossing
            // counts as a lap.
            if (unit.isRacer() && lane >= 0) {
                unit.markLapped();
            }
        }
        return unit;
    }

    /**
     * Always rolls 4000 to 15000 ms whatever the arguments, then scales by boostScale (1 /
     * traffic): traffic 2 gives 2000 to 7500.
     */
    private final int rollSpread(int unused, int b) {
        int rolled;
        int result;
        rolled = scene.randomRange(4000, 15000);
        return result = FixedMath.multiply(rolled, boostScale);
    }

    /**
     * Rolls in [lo, hi] and scales by boostScale in the same way.
     */
    private final int rollSpreadRange(int lo, int hi) {
        int rolled;
        int result;
        rolled = scene.randomRange(lo, hi);
        return result = FixedMath.multiply(rolled, boostScale);
    }

    private int rollRandom(int lo, int hi) {
        return scene.randomRange(lo, hi);
    }

    private final void updateUnits(int dt) {
        Vehicle rivalAhead = null;
        Vehicle rivalBehind = null;
        Vehicle targetAhead = null;
        Vehicle targetBehind = null;
        int rivalAheadDist = Integer.MAX_VALUE;
        int rivalBehindDist = Integer.MIN_VALUE;
        int targetAheadDist = Integer.MAX_VALUE;
        int targetBehindDist = Integer.MIN_VALUE;
        hasBonus = false;
        farZone = false;

        // Each active unit is updated. Lap counting runs only in state 41, and the loop also finds
        // the nearest flag-4 units and racers ahead (offset ≥ 0) and behind.
        for (int i = 0; i < actors.length; ++i) {
            Vehicle unit;
            if (!(unit = actors[i]).isActive()) {
                continue;
            }
            int oldX = unit.getPosition();
            // Once the player has finished, units far behind are no longer updated
            if (player.isFinished() && unit != player && unit.getDistanceToPlayer() < -52428) {
                continue;
            }
            unit.update(dt);
            if (!unit.isActive()) {
                continue;
            }
            int newX = unit.getPosition();
            if (audio.getCurrent() == 41) {
                // A lap counts when a lapped racer's position wraps on a circuit, or when it
                // reaches endPosition on a point-to-point course.
                if (totalLaps > 0 && unit.isRacer() && !unit.isFinished()
                        && ((courseId & 1) != 0 && unit.isLapped() && oldX > newX
                        || (courseId & 2) != 0 && newX >= endPosition)) {
                    unit.setPoints(unit.getPoints() + 1);
                    unit.setHighlighted(false);
                    int lapMode = mode;
                    int laps = unit.getPoints();
                    boolean isPlayer = unit == player;

                    // Mode 2: when the racer completing lap n sits in place racers - n - 1, the
                    // racer at index n - 1 of animatedActors is out. If that is the player the
                    // race ends; otherwise it is removed and a message shows the exit count.
                    if (lapMode == 2 && laps > 0) {
                        int remaining = animatedActors.length - laps;
                        if (unit.getPlace() == remaining - 1) {
                            Vehicle previous;
                            if ((previous = animatedActors[laps - 1]).isPlayer()) {
                                updateAiming();
                            } else {
                                previous.deactivate();
                                if (exitCount > 1) {
                                    TextBuffer menu = input.nextBuffer();
                                    int[] args;
                                    (args = ScratchBuffers.getInstance().borrowIntBuffer(1))[0] = exitCount;
                                    TextBuffer item = input.obtainBuffer(246);
                                    input.formatTemplate(menu, item, args);
                                    ScratchBuffers.getInstance().releaseIntBuffer();
                                    queueMessage(menu, false);
                                }
                            }
                        }
                    }
                    // The lap's time joins the total and the lap clock restarts.
                    int charge = unit.getEventTime();
                    if (laps > 0) {
                        unit.setTotalTime(unit.getTotalTime() + charge);
                        unit.resetEventTime(0);
                    }

                    if (mode != 6 && laps >= totalLaps) {
                        unit.setFinished(true);
                    }

                    // For the player, outside mode 5, the best lap is kept, and finishing ends the
                    // race through updateAiming.
                    if (isPlayer && laps != 0 && lapMode != 5) {
                        if (brakeForce <= 0 || charge < brakeForce) {
                            brakeForce = charge;
                        }

                        if (unit.isFinished()) {
                            streak = 0;
                            resetBonus();
                            updateAiming();
                        }

                        if (lapMode == 1) {
                            TextBuffer menu = input.nextBuffer();
                            if (laps == totalLaps - 1) {
                                input.appendToken(191);
                            } else {
                                menu = buildLapText();
                            }
                            if (!unit.isFinished()) {
                                queueMessage(menu, false);
                            }
                        } else if (lapMode == 3) {
                            if (getRankTier() == -1) {
                                audio.scheduleAdvance(43);
                            } else {
                                audio.scheduleAdvance(42);
                            }
                        } else if (lapMode == 4) {
                            if (getRankTier() == -1) {
                                playCue(239, true);
                            } else {
                                playCue(242, true);
                            }
                        }
                    }

                    // Mode 5: any other racer completing a lap sets momentum to -100.0 and ends
                    // the chase.
                    if (!isPlayer && lapMode == 5) {
                        subtractTicks(-6553600);
                        audio.scheduleAdvance(43);
                    }
                }

                // Marks the unit past the start line when oldX is more than twice newX (it has
                // wrapped). For example, oldX 300 and newX 140 gives 300 > 280.

                if (oldX > newX << 1 || (courseId & 2) != 0) {
                    unit.markLapped();
                }
                if (!unit.isLapped() && unit.hasContact() && unit.getHitCount() > 2) {
                    unit.setHighlighted(true);
                }
            }
            if (unit.isPlayer()) {
                // Mode 3 markers are scored once each. Cue 257 plays when crossing 20.0 before a
                // marker; at 2.0 before it, speed >> 12 (at least 1) is stored and shown in the
                // chosen units.
                if (hitZones != null) {
                    lastBurst += dt;
                    lastBurst = (lastBurst > 200) ? -200 : lastBurst;
                    int[] array = deltas;

                    for (int zone = 0; zone < hitZones.length; ++zone) {
                        if (array[zone] > 0) {
                            continue;
                        }

                        int warnLine = itemY[hitZones[zone]] - 1310720;
                        if (oldX < warnLine && newX >= warnLine) {
                            playCue(257, true);
                        }
                        int scoreLine = itemY[hitZones[zone]] - 131072;
                        if (oldX < scoreLine && newX >= scoreLine) {
                            int shifted;
                            int score = (shifted = unit.getSpeed() >> 12) > 0 ? shifted : 1;

                            deltas[zone] = score;
                            chanBuffer[index] = score;
                            ++index;

                            TextBuffer menu = input.nextBuffer();
                            input.appendInt(scene.convertUnits(score));
                            input.appendBuffer(new TextBuffer(" "));
                            if (Context.isDefaultUnits()) {
                                input.appendBuffer(input.obtainBuffer(220));
                            } else {
                                input.appendBuffer(input.obtainBuffer(221));
                            }

                            budget = 0;
                            queueMessage(menu, false);

                            // Unlock 8 needs the top tier while markers remain ahead.
                            if (!Context.isUnlocked(8) && zone < hitZones.length - 1 && getRankTier() == 3) {
                                scene.unlock(8);
                            }
                        }
                    }
                }
                steerTowardTarget(dt);
                unit.stopBlinking();
            } else {
                int offset = unit.getDistanceToPlayer();
                int lateral = Math.abs(unit.getLateralVelocity());

                // Hidden units appear once their lateral velocity is below 10.0.
                if (!unit.isVisible()) {
                    unit.setVisible(lateral < 655360);
                }
                if (unit.hasFlag(4)) {
                    if (offset >= 0 && (offset < rivalAheadDist || rivalAhead == null)) {
                        rivalAhead = unit;
                        rivalAheadDist = offset;
                    } else if (offset < 0 && (offset > rivalBehindDist || rivalBehind == null)) {
                        rivalBehind = unit;
                        rivalBehindDist = offset;
                    }
                }
                if (unit.isRacer()) {
                    if (offset >= 0 && (offset < targetAheadDist || targetAhead == null)) {
                        targetAhead = unit;
                        targetAheadDist = offset;
                    } else if (offset < 0 && (offset > targetBehindDist || targetBehind == null)) {
                        targetBehind = unit;
                        targetBehindDist = offset;
                    }
                }
                // Flag-1 cars near 10.0 ahead or 7.0 behind set the flags for this frame.
                if (unit.hasFlag(1)) {
                    if (offset > 0) {
                        if (Math.abs(offset - 655360) < 131072) {
                            hasBonus = true;
                        }
                    } else if (Math.abs(offset + 458752) < 131072) {
                        farZone = true;
                    }
                }
                // Units with the sign flag, and kind 4 units in state 1, are dropped once more
                // than 20.0 behind.
                if ((unit.hasFlag(Integer.MIN_VALUE) || unit.getKind() == 4 && unit.getState() == 1) && offset < -1310720) {
                    if (null == unit) {
                        bestTarget = null;
                    }
                    unit.deactivate();
                }
                // Passing a sign-flagged unit counts its achievement once, marked by flag
                // 536870912.
                if (!player.isPursuer() && !scene.isReversed() && unit.hasFlag(Integer.MIN_VALUE) && offset < 0 && unit.lacksFlag(536870912)) {
                    if (baseY > 250) {
                        if (unit.getKind() == 24) {
                            scene.updateAchievement(33554432, 1);
                        } else if (unit.getKind() == 23) {
                            scene.updateAchievement(16777216, 1);
                        }
                    }
                    unit.setFlag(536870912);
                }
            }

            // Flag 32768 lasts one frame.
            unit.clearFlag(32768);
        }

        // Chase momentum in state 41. When not reversed and a vehicle is held, the pressure comes
        // from the nearest flag-4 rival.
        if (audio.getCurrent() == 41) {
            if (!scene.isReversed()) {
                if (slotCount < 1) {
                    if (dirtyFlag) {
                        dirtyFlag = false;
                    }
                } else {
                    int pushStep;
                    int pushSpeed = (pushStep = scene.getEventStartSpeed(scene.getCurrentEvent())) != 0 ? pushStep : 393216;
                    Vehicle nearest;
                    if (rivalBehind != null && rivalAhead != null) {
                        nearest = Math.abs(rivalBehind.getDistanceToPlayer()) < Math.abs(rivalAhead.getDistanceToPlayer()) ? rivalBehind : rivalAhead;
                    } else if (rivalBehind != null) {
                        nearest = rivalBehind;
                    } else {
                        nearest = rivalAhead;
                    }

                    if (nearest != null) {
                        boolean touching;
                        if (!player.isPlayer() && !nearest.isPlayer()) {
                            touching = false;
                        } else {
                            Vehicle drone = player.isPlayer() ? player : nearest;
                            touching = Math.abs(player.distanceTo(nearest)) <= 98304
                                    && (drone.hasFlag(2048) || Math.abs(player.getOffsetDifference(nearest)) <= 65536);
                        }
                        if (touching) {
                            // Touching adds pushSpeed per second: 6.0 over 50 ms adds 0.3.
                            addTicks(dt * pushSpeed / 1000);
                        } else if (mode != 4) {
                            int max;
                            if ((max = Math.max(rivalAhead != null ? rivalAheadDist : 0,
                                    rivalBehind != null ? -rivalBehindDist : 0)) < 524288) {
                                // Within 8.0, a negative momentum resets to 0. Beyond that it
                                // drains up to 16.0 per second, ramping over 8.0 to 12.0, so 10.0
                                // away drains 8.0 per second.
                                int min = Math.min(0, momentum);
                                addTicks(-min);
                            } else {
                                int step = dt * FixedMath.multiply(Math.min(65536, FixedMath.divide(max - 524288, 262144)), 1048576)
                                        / 1000;
                                addTicks(-step);
                            }
                            // Within 18.0, momentum never sits below -90.0.
                            if (momentum < -5898240 && max < 1179648) {
                                addTicks(-5898240 - momentum);
                            }
                        }
                        setSoundOn(isCloseWide(player, nearest));
                        if (mode == 7) {
                            // Mode 7 clamps momentum to ±90.0.
                            subtractTicks(Math.min(momentum, 5898240));
                            subtractTicks(Math.max(momentum, -5898240));
                        }
                        // A stalled player (below 2.5) near a rival gains at twice the rate.
                        if (player.getSpeed() < 163840 && Math.abs(nearest.getDistanceToPlayer()) < 524288) {
                            addTicks(dt * pushSpeed / 500);
                        }
                        if (momentum >= 6553600) {
                            audio.scheduleAdvance(44);
                        } else if (momentum <= -6553600) {
                            stopAll();
                        }
                        // With two held, flag-4 units more than 18.0 behind are released, except
                        // the nearest behind when no rival is ahead; never in mode 4.
                        if (slotCount >= 2) {
                            for (int k = 0; k < actors.length; ++k) {
                                Vehicle other;
                                if ((other = actors[k]).isActive() && other.hasFlag(4) && other.getDistanceToPlayer() < -1179648
                                        && (other != rivalBehind || rivalAhead != null) && mode != 4) {
                                    removeSlot(other);
                                    other.deactivate();
                                }
                            }
                        }
                    }
                }
            } else if (mode == 5) {
                if (player.lacksFlag(2097152) && targetAhead != null && leftRival == null) {
                    selectBody(targetAhead);
                }
                int pushStep;
                int pushSpeed = (pushStep = scene.getEventStartSpeed(scene.getCurrentEvent())) != 0 ? pushStep : 1310720;
                if (targetBehind != null && isClose(player, targetBehind)) {
                    addTicks(dt * pushSpeed / 1000);
                } else if (targetAhead != null && isClose(player, targetAhead)) {
                    addTicks(dt * pushSpeed / 1000);
                } else {
                    int max;
                    if ((max = Math.max(targetAhead != null ? targetAheadDist : 0,
                            targetBehind != null ? -targetBehindDist : 0)) < 262144) {
                        addTicks(-(dt * 6553 / 1000));
                    } else {
                        int step = dt * (6553 + FixedMath.multiply(Math.min(65536, FixedMath.divide(max - 262144, 393216)), 255591)) / 1000;
                        addTicks(-step);
                    }
                }
                setSoundOn(isCloseWide(player, targetBehind != null ? targetBehind : targetAhead));
                if (momentum >= 6553600) {
                    onFire();
                } else if (momentum <= -6553600) {
                    playCue(243, true);
                    audio.scheduleAdvance(43);
                }
            } else if (mode == 6 || mode == 7) {
                if (player.lacksFlag(2097152)) {
                    if (targetAhead != null && targetAhead.lacksFlag(32) && Math.abs(targetAhead.getDistanceToPlayer()) < 262144) {
                        selectBody(targetAhead);
                    }
                } else if (releaseTimer >= 0 && (releaseTimer -= dt) < 0) {
                    releaseTimer = -1;
                    player.clearFlag(2097152);
                    player.stopBlinking();
                    if (budget > 0) {
                        alarmTimer = budget;
                    }
                }

                boolean close = false;
                if (player.hasFlag(2097152)) {
                    int pushStep;
                    int pushSpeed = (pushStep = scene.getEventStartSpeed(scene.getCurrentEvent())) != 0 ? pushStep : 2293760;
                    if (targetBehind != null && isClose(player, targetBehind)) {
                        addTicks(dt * pushSpeed / 1000);
                        close = true;
                    } else if (targetAhead != null && isClose(player, targetAhead)) {
                        addTicks(dt * pushSpeed / 1000);
                        close = true;
                    } else {
                        int max;
                        if ((max = Math.max(targetAhead != null ? targetAheadDist : 0,
                                targetBehind != null ? -targetBehindDist : 0)) < 655360) {
                            addTicks(0);
                        } else {
                            int step = dt * FixedMath.multiply(Math.min(65536, FixedMath.divide(max - 655360, 655360)), 983040) / 1000;
                            addTicks(-step);
                        }
                    }

                    if (mode == 7) {
                        if (countdownTime < 36) {
                            subtractTicks(Math.min(momentum, 5898240));
                        }
                        subtractTicks(Math.max(momentum, -5898240));
                    }

                    // Full momentum spins the target (13 or 14 at even odds) unless it is a
                    // pursuer. Empty momentum drops the target and restarts the obstacle delay.
                    if (momentum >= 6553600) {
                        Vehicle target;
                        if ((target = targetAhead != null ? targetAhead : targetBehind) != null && !target.isPursuer()) {
                            target.startSpin(scene.randomPercent() < 50 ? 13 : 14);
                        }
                    } else if (momentum <= -6553600) {
                        releaseTimer = 1;
                        Vehicle target;
                        if ((target = targetAhead != null ? targetAhead : targetBehind) != null) {
                            target.clearFlag(32);
                            playCue(242, true);
                            target.deactivate();
                            obstacleDelay = scene.randomRange(1000, 5000);
                        }
                    }
                }
                setSoundOn(close);
                // Mode 6 time limit in state 41: at 0 the lock is released and the state moves to
                // 42.
                if (audio.getCurrent() == 41 && mode != 7) {
                    basePos -= dt;
                    if (basePos <= 0) {
                        System.out.println("time up");
                        basePos = 0;
                        player.clearFlag(2097152);
                        player.stopBlinking();
                        audio.scheduleAdvance(42);
                    }
                }
            }
        }

        // Kept for drawing and getLeadDistance: the nearest rival ahead and behind, the racer
        // ahead and behind, and the distance to the one behind.
        bestNear = rivalAhead;
        bestFar = rivalBehind;
        leftRival = targetAhead;
        cursor = targetBehind;
        lastDelta = targetBehindDist;
    }

    public final void incHold() {
        ++holdCount;
    }

    public final void decHold() {
        --holdCount;
    }

    public final void incSide() {
        ++exitCount;
    }

    public final void decSide() {
        --exitCount;
    }

    /**
     * lane is the track distance. A kind 3 unit starts at a random offset of 0 to 0.8 and a random
     * speed between the event start speed and the top speed.
     */
    private Vehicle spawnRandomUnit(int lane) {
        int[] c;
        int len;
        if ((len = (c = scene.getRandomCars()).length) > 0) {
            int kind = c[0];
            if (len > 1) {
                // Avoid spawning the same kind twice in a row
                while ((kind = c[scene.randomRange(0, len - 1)]) == lastIndex && lastIndex != -1) {
                }
            }
            Vehicle unit;
            if (null != (unit = acquireUnit(3, kind, lane, scene.randomRange(0, 52428)))) {
                int minTarget = scene.getEventStartSpeed(scene.getCurrentEvent());
                int maxTarget = scene.getTopSpeed();
                unit.setSpeed(scene.randomRange(minTarget, maxTarget));
                unit.resetEventTime(0);
                lastIndex = kind;
            }
            return unit;
        }
        return null;
    }

    private Vehicle spawnEffect(int lane) {
        // effectCount rises even when no pool entry is free.
        int lateral = scene.randomRange(0, 52428);
        effectCount++;
        return acquireUnit(4, -1, lane, lateral);
    }

    private Vehicle spawnPiece(int b) {
        // A piece sits at the road edge, at -1.1 or 1.1 at random, in state 1.
        boolean useB = scene.randomRange(0, 1) == 1;
        int off;
        if (useB) {
            off = 72089;
        } else {
            off = -72089;
        }
        Vehicle n = acquireUnit(5, -1, b, off);
        if (n != null) {
            n.setState((short) 1);
        }
        pieceCount = ++crossCount;
        return n;
    }

    /** Queues one sprite at each corner of a box. */
    private void queueBox(int leftA, boolean leftHorizontal, int rightA, boolean rightHorizontal,
                               int x0, int x1, int y0, int y1, int arg) {
        enqueueCommand(leftA, true, x0, y0, arg);
        enqueueCommand(rightA, true, x0, y1, arg);
        enqueueCommand(rightA, true, x1, y0, arg);
        enqueueCommand(leftA, true, x1, y1, arg);
    }

    /** Push a packet into the ring, filling it from the top. Drops silently once 100 packets are live. */
    private void enqueueCommand(int spriteId, boolean flag, int trackPosition, int sideOffset, int segmentTag) {
        if (spriteCount >= 100) return;
        // Fills downward from row 99: the first packet takes row 99, the next 98.
        int head = 99 - spriteCount;
        int[] row = commandQueue[head];
        row[0] = spriteId;
        row[1] = flag ? 1 : 0;
        row[2] = trackPosition;
        row[3] = sideOffset;
        row[4] = 0;
        row[5] = 0;
        row[6] = 0;
        row[7] = 0;
        row[8] = 0;
        row[9] = segmentTag;
        spriteCount++;
    }

    /**
     * Walks the command ring backwards from the cursor, filling in draw data for
     * each packet whose distance lies in (minDistance, maxDistance], until one falls outside or
     * the ring wraps around.
     */
    private void sweepCommands(int segIdx, int lineY, int roadX, int minDistance, int maxDistance,
                                       int cover, int roadPosition, int[] lineOffsets) {
        int head = accumX;
        int stopAt = head;
        int[] flags = commandQueue[head];
        // segIdx indexes both scaleTable2 and lineOffsets, and it is stored in the packet as [4].
        int pivot = scaleTable2[segIdx] << 15;
        int offX = lineOffsets[segIdx];
        int bestDist;
        // Nothing is swept when the cursor's packet lies beyond the horizon, curve[0]. The loop
        // stops at the first packet outside (minDistance, maxDistance].
        if ((bestDist = wrappedDelta(roadPosition, flags[2])) >= curve[0]) return;
        while (true) {
            if (bestDist <= minDistance) break;
            if (bestDist > maxDistance) break;
            int dx = FixedMath.multiply(flags[3], pivot);
            int jitter = FixedMath.multiply(dx, 52428);
            // Screen x is the road centre plus 0.8 of the projected offset plus the depth's bend
            // shift.
            int px = roadX + (jitter >> 16) + offX;
            flags[7] = px;
            flags[8] = lineY;
            flags[6] = bestDist;
            flags[5] = cover;
            flags[4] = segIdx;
            if (--head < 0) head += 100;
            if (stopAt == head) break;
            bestDist = wrappedDelta(roadPosition, (flags = commandQueue[head])[2]);
        }
        accumX = head;
    }

    /** Bubble-sort actorOrder ascending by {@link Vehicle#getPosition()} (ties stable). */
    private void sortBallsByKey() {
        Vehicle[] elements = actorOrder;
        int size = elements.length;
        boolean swapped = false;
        // Each pass settles the largest remaining key at the end, so passes shrinks, and a pass
        // without swaps ends the sort. Every entry must be non-null.
        int passes = size - 1;
        while (!swapped) {
            swapped = true;
            for (int j = 0; j < passes; j++) {
                int depthA = elements[j].getPosition();
                int depthB = elements[j + 1].getPosition();
                if (depthB < depthA) {
                    Vehicle tmp = elements[j];
                    elements[j] = elements[j + 1];
                    elements[j + 1] = tmp;
                    swapped = false;
                }
            }
            passes--;
        }
    }

    /**
     * Bubble-sort animatedActors (airborne ones last, otherwise by lap then position
     * when flag bit 0 is set, else by position), then give each its rank. A change of
     * the player's rank raises the base flags.
     */
    private void sortDrawList() {
        Vehicle[] elements = animatedActors;
        int size = elements.length;
        boolean swapped = false;
        int passes = size - 1;
        while (!swapped) {
            swapped = true;
            for (int j = 0; j < passes; j++) {
                int depthA = elements[j].getPosition();
                int depthB = elements[j + 1].getPosition();
                int layerA = elements[j].getPoints();
                int layerB = elements[j + 1].getPoints();
                boolean airA = elements[j].isSpinning();
                boolean airB = elements[j + 1].isSpinning();
                boolean shouldSwap;
                if (airA && !airB) shouldSwap = true;
                else if (airA || !airB) {
                    if ((courseId & 1) != 0) {
                        if (layerB < layerA) shouldSwap = true;
                        else if (layerA == layerB && depthB < depthA) shouldSwap = true;
                        else shouldSwap = false;
                    }
                    else if (depthB < depthA) shouldSwap = true;
                    else shouldSwap = false;
                }
                else shouldSwap = false;
                if (shouldSwap) {
                    Vehicle tmp = elements[j];
                    elements[j] = elements[j + 1];
                    elements[j + 1] = tmp;
                    swapped = false;
                }
            }
            passes--;
        }
        // The last element gets place 0, so place 0 leads.
        int prevKey = player.getPlace();
        for (int i = 0; i < size; i++) {
            elements[i].setPlace(size - i - 1);
        }
        if (prevKey != player.getPlace()) setFlags(baseFlags);
    }

    /** Despawn and spawn pieces and scenery on segment transitions, then re-sort the command ring. */
    private void refreshLayers() {
        boolean boolA = false;

        SplinePath grid = track;
        int playerPx = player.getPosition();
        // Behind is 0.8 back from the player and ahead is 9.2 forward; sections are compared
        // through the extra value of their segments.
        int gcell1 = grid.findSegment(playerPx - 52428);
        int gcell2 = grid.findSegment(playerPx - 52428 + 655360);

        int band1 = grid.getExtra(gcell1);
        int band2 = grid.getExtra(gcell2);

        int slotA = band1;
        int slotB = band2;

        // --- Despawn pieces and drop packets of the segment left behind. ---
        if (slotA != lastIndex2) {
            int depSlot = lastIndex2;
            Vehicle[] snap = actors;
            for (int i = 0; i < snap.length; i++) {
                Vehicle n = snap[i];
                short anchor = n.getMarker();
                // Active flag-16 units whose item marker lies in the section left behind are
                // removed.
                if (n.isActive() && n.hasFlag(16) && anchor >= 0) {
                    if (itemSections[anchor] == depSlot) n.deactivate();
                }
            }
            if (depSlot >= 0) {
                int[][] pkts = commandQueue;
                int activeLen = spriteCount;
                for (int i = 0; i < 100; i++) {
                    int[] pkt = pkts[i];
                    // Freed rows keep distance 0, so the sort below moves them to the front of the
                    // ring.
                    if (pkt[9] == depSlot) {
                        pkt[0] = -1;
                        pkt[2] = 0;
                        pkt[9] = -1;
                        activeLen--;
                    }
                }
                spriteCount = activeLen;
            }
            boolA = true;
        }
        lastIndex2 = slotA;

        // --- Spawn pieces and scenery of the segment ahead. ---
        if (slotB != lastPhase) {
            int slot = slotB;
            Context packsRef = scene;
            int pCount = itemX.length;
            for (int i = 0; i < pCount; i++) {
                if (itemSections[i] != slot) continue;
                // Track flag 0x10 turns every item off.
                if ((packsRef.getTrackFlags(packsRef.getCurrentTrack()) & 0x10) != 0) continue;

                // Pickups of types 4 and 5 stay gone once collected, and types 11 to 14 never
                // spawn as units.
                if ((itemTypes[i] == 4 || itemTypes[i] == 5) && itemCollected[i]) continue;
                if (itemTypes[i] == 11) continue;
                if (itemTypes[i] == 12) continue;
                if (itemTypes[i] == 13) continue;
                if (itemTypes[i] == 14) continue;
                Vehicle pack = acquireUnit(itemTypes[i], -1, itemY[i], itemX[i]);
                if (pack == null) continue;
                pack.setMarker((short) i);
                // Every spawned item is marked, which matters only for the pickups.
                itemCollected[i] = true;
            }
            if (actorOrder != null && actorOrder[0] != null) {
                sortBallsByKey();
            }

            SplinePath layers = track;
            int slotOffset = slot;
            byte aoe = checkpointCount;
            short[] gates = sectionValues;
            // Lateral offsets: 1.4 × 1.4 ≈ 1.96 for the roadside rows and 1.4 × 2.0 = 2.8 for the
            // far ones.
            int gapOffset1 = FixedMath.multiply(91749, 91750);
            int gapOffset2 = -gapOffset1;
            int skyOffset1 = FixedMath.multiply(91749, 131072);
            int skyOffset2 = -skyOffset1;
            // Track flags of exactly 1 measure the section back to the previous one, any other
            // value forward to the next. A wrapped span is measured to the track end.
            boolean swapGround = (1 == scene.getTrackFlags(scene.getCurrentTrack()));
            int lane1X = layers.getDistance(slotOffset);
            int interSlot = swapGround
                    ? layers.getDistance((slotOffset + aoe - 1) % aoe)
                    : layers.getDistance((slotOffset + 1) % aoe);
            int half = interSlot - lane1X;
            if (half < 0) half = layers.getTotalLength() - lane1X;
            // Scenery stands at the start, quarter, middle and three-quarter points of the span.
            int photoCtr = lane1X + (half >> 1);
            int photoQ1 = lane1X + (half >> 2);
            int photoQ3 = photoCtr + (half >> 2);
            int gateId = gates[slotOffset];
            // Each gate bit adds a scenery pattern chosen by track type, and odd sections swap
            // sprites or sides.
            if ((gateId & 1) != 0) {
                switch (scene.getTrackType()) {
                    case 1:
                        enqueueCommand(230, true, photoQ1, skyOffset2, slotOffset);
                        enqueueCommand(230, true, photoQ3, skyOffset1, slotOffset);
                        break;
                    case 2: {
                        int careA = 230;
                        int careB = 231;
                        enqueueCommand(230, true, lane1X, skyOffset1, slotOffset);
                        enqueueCommand(231, true, photoQ1, skyOffset2, slotOffset);
                        if ((slotOffset & 1) != 0) {
                            careA = 232;
                            careB = 230;
                        }
                        enqueueCommand(careA, true, photoCtr, skyOffset1, slotOffset);
                        enqueueCommand(careB, true, photoQ3, skyOffset2, slotOffset);
                        break;
                    }
                    default: break;
                }
            }
            if ((gateId & 2) != 0) {
                int rvs;
                switch (scene.getTrackType()) {
                    case 0:
                        rvs = gapOffset2;
                        if ((slotOffset & 1) == 0) rvs = gapOffset1;
                        enqueueCommand(243, true, lane1X, rvs, slotOffset);
                        enqueueCommand(243, true, photoQ1, rvs, slotOffset);
                        enqueueCommand(243, true, photoCtr, rvs, slotOffset);
                        enqueueCommand(243, true, photoQ3, rvs, slotOffset);
                        break;
                    case 1:
                        queueBox(243, true, 243, true,
                                photoQ1 - 78643, photoQ3 - 78643,
                                gapOffset2, gapOffset1, slotOffset);
                        break;
                    case 2:
                        queueBox(233, true, 233, true,
                                photoQ1 - 78643, photoQ3 - 78643,
                                gapOffset2, gapOffset1, slotOffset);
                        break;
                    default: break;
                }
            }
            if ((gateId & 4) != 0) {
                byte theme = scene.getTrackType();
                if (theme == 2 || theme == 1) {
                    int sandX = lane1X;
                    for (int i = 0; i < 6; i++) {
                        sandX += 65536;
                        enqueueCommand(240, true,
                                sandX, gapOffset2, slotOffset);
                    }
                }
            }
            if ((gateId & 8) != 0) {
                int ovX = 229;
                switch (scene.getTrackType()) {
                    case 0: ovX = 235; break;
                    case 1: ovX = 244; break;
                    case 2: ovX = 234; break;
                    default: break;
                }
                enqueueCommand(ovX, true, lane1X, gapOffset2, slotOffset);
                enqueueCommand(ovX, true, photoCtr, gapOffset1, slotOffset);
                enqueueCommand(ovX, true, photoQ1, gapOffset2, slotOffset);
                enqueueCommand(ovX, true, photoQ3, gapOffset1, slotOffset);
            }
            if ((gateId & 0x10) != 0) {
                if (scene.getTrackType() == 0) {
                    if ((slotOffset & 1) == 0) {
                        enqueueCommand(237, true,
                                photoQ1, gapOffset2, slotOffset);
                        enqueueCommand(238, true,
                                photoQ3, gapOffset1, slotOffset);
                    }
                    else {
                        enqueueCommand(237, true,
                                photoQ1, gapOffset1, slotOffset);
                        enqueueCommand(238, true,
                                photoQ3, gapOffset2, slotOffset);
                    }
                }
                else {
                    if ((slotOffset & 1) == 0) {
                        enqueueCommand(241, true,
                                photoQ1, gapOffset2, slotOffset);
                        enqueueCommand(242, true,
                                photoQ3, gapOffset1, slotOffset);
                    }
                    else {
                        enqueueCommand(241, true,
                                photoQ1, gapOffset1, slotOffset);
                        enqueueCommand(242, true,
                                photoQ3, gapOffset2, slotOffset);
                    }
                }
            }
            if ((gateId & 0x20) != 0) {
                if ((slotOffset & 1) == 0) {
                    enqueueCommand(236, true,
                            photoQ1, gapOffset2, slotOffset);
                    enqueueCommand(236, true,
                            photoQ3, gapOffset1, slotOffset);
                }
                else {
                    enqueueCommand(236, true,
                            photoQ1, gapOffset1, slotOffset);
                    enqueueCommand(236, true,
                            photoQ3, gapOffset2, slotOffset);
                }
            }
            if ((gateId & 0x40) != 0) {
                queueBox(246, true, 246, true,
                        photoQ1 - 78643, photoQ3 - 78643,
                        gapOffset2, gapOffset1, slotOffset);
            }
            // Outside mode 6, the line sprite is queued at the start when the start section comes
            // ahead on a circuit with a racing player, or at the finish on courses with a separate
            // finish.
            if (mode != 6) {
                int markerPx = -1;
                if (posY == slot && ((courseId & 2) == 0)
                        && player.isRacer()) {
                    markerPx = frontPos;
                } else if (lastSlot == slot && endPosition != track.getTotalLength()) {
                    markerPx = endPosition;
                }
                if (markerPx != -1) {
                    enqueueCommand(245, true,
                            markerPx, 0, slot);
                }
            }
            boolA = true;
        }
        lastPhase = slotB;

        // --- Sort packets by position ascending (bubble sort, stable). ---
        if (boolA) {
            int[][] queue = commandQueue;
            boolean sorted = false;
            while (!sorted) {
                sorted = true;
                for (int i = 0; i < 99; i++) {
                    int[] a = queue[i];
                    int[] b = queue[i + 1];
                    if (a[2] > b[2]) {
                        int[] tmp = a;
                        queue[i] = b;
                        queue[i + 1] = tmp;
                        sorted = false;
                    }
                }
            }
        }
    }

    public final void paint(Graphics g) {
        // States 40 and 37 draw nothing here.
        int current;
        if ((current = audio.getCurrent()) != 40 && current != 37) {
            audio.render(g, 0, 0, canvasWidth, canvasHeight);
            // The camera overlay is drawn only while stateCode is below 100.
            if (stateCode < 100) {
                camera.drawFrame(g, 68, 0, 0, canvasWidth, canvasHeight, 0);
            }
        }
    }

    public final void handleEvent(int restartIndex, int[] initData) {
        audio.handleKey(0, initData);
        // While the audio blocks, keys are still read but not acted on.
        if (audio.isBusy()) {
            return;
        }
        // initData[1] holds the key bits tested here, and initData[0] the flags passed to
        // updateIfMasked.
        int x = initData[1];
        int keyFlags = initData[0];
        switch (audio.getCurrent()) {
            case 36:
            case 37:
                return;
            case 41:
            case 49: {
                Vehicle body = player;
                // Controls apply only while the player is not in contact, and accelerating is the
                // default.
                if (!body.hasContact()) {
                    body.setAccelerating(true);
                    body.setBraking(false);
                    hitFlags = 0;
                    if (testFlag(0x8010, x)) {
                        hitFlags |= 1;
                    }
                    if (testFlag(0x10040, x)) {
                        hitFlags |= 2;
                    }
                    // A boost on key press needs the reserve above 20.0, nitro, state 41 or 49, no
                    // boost running and a playable stage; in tutorial stage 11 it also marks the
                    // stage.
                    boolean justPressed = updateIfMasked(x, keyFlags, 0x2004, 0);
                    if (justPressed && boost > 1310720 && damageFlash > 0
                            && (audio.getCurrent() == 41
                            || audio.getCurrent() == 49)
                            && !body.isBoosting() && isPlayable()) {
                        body.setBoost(true);
                        ready = false;
                        if (mode == 7 && stage == 11) dirty = true;
                    }
                    if (testFlag(0x4100, x)) {
                        if (body.getSpeed() >> 12 > 0) {
                            scene.playSound(7);
                        }
                        body.setBraking(true);
                    }
                }
                // Mode 7 returns here after the stage 5 check.
                if (mode == 7) {
                    switch (stage) {
                        case 5:
                            if (testFlag(0x18150, x)) endStage();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            }
            case 47:
                // State 47 moves on when its keys are pressed.
                if (updateIfMasked(x, keyFlags, 0x1020, 1)) {
                    handleStageEvent();
                }
                break;
            default:
                break;
        }
    }

    private static boolean testFlag(int mask, int bits) {
        return (mask & bits) != 0;
    }

    /** False in mode 7 while the stage is below 11 or at least 24. */
    private boolean isPlayable() {
        if (mode == 7 && (stage < 11 || stage >= 24)) return false;
        return true;
    }

    /**
     * Separates two bodies along the track: sets their bounds, gives {@code b} a
     * sideways push scaled by their weight difference, and moves {@code b} clear
     * of {@code a} when they still overlap.
     */
    private static void resolveCollision(Vehicle a, int aOldX, int aOldY,
                                                 Vehicle b, int bOldY, boolean fromTop) {
        // b's limit lies beside a's old x, separated by the two half-widths.
        int bNewX = fromTop ? aOldX + aOldY + bOldY : aOldX - aOldY - bOldY;

        // Push = 10.0 × min(1, |Δv| × 0.205): a speed gap of 2.0 gives 4.1.
        int absDif0 = FixedMath.multiply(655360, Math.min(65536, FixedMath.multiply(Math.abs(a.getSpeed() - b.getSpeed()), 13429)));

        if (fromTop) {
            a.setMaxOffset(aOldX);
            b.setMinOffset(bNewX);
            b.setLateralVelocity(absDif0);
        } else {
            a.setMinOffset(aOldX);
            b.setMaxOffset(bNewX);
            b.setLateralVelocity(-absDif0);
        }

        // If they still overlap within a quarter of their summed lengths, b is moved beyond a by
        // 1.5 of each half-width.
        if (a.distanceTo(b) < (a.getEffectiveLength() + b.getEffectiveLength()) >> 2) {
            int newX = a.getOffset();
            int backX = b.getOffset();
            int frontGap = FixedMath.multiply(aOldY, 98304);
            int backGap = FixedMath.multiply(bOldY, 98304);
            if (fromTop && newX + frontGap > backX - backGap) {
                b.setOffset(newX + frontGap + backGap);
                return;
            }
            if (!fromTop && newX - frontGap < backX + backGap) {
                b.setOffset(newX - frontGap - backGap);
            }
        }
    }

    /** True when one of the bodies is solid and both are within the near distance on both axes. */
    private static boolean isClose(Vehicle a, Vehicle b) {
        if (!a.canBeHit() && !b.canBeHit()) return false;
        int dx;
        if ((dx = Math.abs(a.distanceTo(b))) > 78643) return false;
        int dy;
        if ((dy = Math.abs(a.getOffsetDifference(b))) > 45875) return false;
        return true;
    }

    /** Same as isClose but with wider gates; false when either body is null. */
    private static boolean isCloseWide(Vehicle a, Vehicle b) {
        if (a == null || b == null) return false;
        if (!a.canBeHit() && !b.canBeHit()) return false;
        int dx;
        if ((dx = Math.abs(a.distanceTo(b))) > 196608) return false;
        int dy;
        if ((dy = Math.abs(a.getOffsetDifference(b))) > 131072) return false;
        return true;
    }

    /** Pushes {@code a} away from {@code b} by an impulse scaled from their relative speed, then stops it. */
    private static void pushApart(Vehicle a, Vehicle b) {
        int aX = a.getOffset();
        int bX = b.getOffset();
        int dx = b.getSpeed();
        // Opposed directions use the difference of the speeds.
        if (!!Vehicle.differentDirection(a, b)) dx -= a.getSpeed();

        // The push is 3.5 × min(speed, 9.375) / 9.375, directed away from b.
        int jitter = FixedMath.multiply(229376, FixedMath.divide(Math.min(dx, 614400), 614400));

        if (aX > bX) {
            a.setPushVelocity(-jitter);
        } else if (aX < bX) {
            a.setPushVelocity(jitter);
        }

        FixedMath.squareRoot(a.getPushVelocity());
        a.setLateralVelocity(0);
    }

    /** Adds {@code dt} to the clock. */
    private void advanceClock(int dt) {
        if (dt != 0) {
            // While bonus kind 4 is counting, the new change is added onto the offset shown.
            if (4 == bonusKind && bonusState != 0) {
                setMoveTarget(bonusOffset + dt, 4);
            } else {
                setMoveTarget(dt, 4);
            }
            boostDelta += dt;
        }
    }

    /** Lays out the bottom strip rectangle and refreshes the input pad. */
    private final void updateHud() {
        int wPx = canvasWidth;
        int hPx = canvasHeight;
        int[] imgSt = colorsB;
        imgSt[2] = canvasWidth;
        imgSt[3] = 0;
        imgSt[0] = wPx;
        imgSt[1] = hPx - colorsB[3];
        input.scrollBy(3);
    }

    /** Sets flag bits; -1 sets all but the bits cleared by 0xffdffdff, unless in the base flags. */
    private final void setFlags(int mask) {
        if (mask == -1) mask &= 0xffdffdff | baseFlags;
        // 0xffdffdff clears 0x200 and 0x200000; with baseFlags 0x200, only 0x200000 stays clear.
        minTime |= mask;
    }

    /** Clears flag bits. */
    private final void clearFlags(int mask) {
        minTime &= ~mask;
    }

    /** Per-frame update of the flag bits, the timer and the bonus counter. */
    private final void applyInputState(int g) {
        // States 36, 38, 42 and 50 reset the word and return after their own bits; state 39 sets
        // 0x20000 and goes on to the rest.
        switch (audio.getCurrent()) {
            case 36:
                minTime = 0;
                setFlags(0x40000);
                return;
            case 38:
                minTime = 0;
                setFlags(0x60000);
                return;
            case 39:
                setFlags(0x20000);
                break;
            case 42:
                minTime = 0;
                setFlags(0x20000);
                return;
            case 50:
                minTime = 0;
                return;
            default:
                break;
        }

        setFlags(0x10);
        if ((audio.getCurrent() == 41
                || audio.getCurrent() == 39) && mode != 7) {
            setFlags(0x1);
        }

        if (!isActionKey()) {
            maxTime -= g;
            if (maxTime < 0) maxTime += 4000;
            // State 2 counts the bonus value up to its limit, then stops.
            if (bonusState != 0) {
                if (bonusState == 2) {
                    int current = bonusValue;
                    int limit = camera.findThresholdValue(37, current);
                    int next;
                    // The value stops exactly at the limit. With current 90, g 20 and limit 100,
                    // the value becomes 100 and the audio returns to 0.
                    if (limit <= current + g) {
                        next = limit;
                        bonusState = 0;
                    } else {
                        next = current + g;
                    }
                    bonusValue = next;
                }
            }
        }

        // Mode 7 sets 0x80000 once a stage runs; other modes always set 0x200, which setFlags(-1)
        // then keeps.
        switch (mode) {
            case 7:
                baseFlags = 0;
                if (stage > 0) setFlags(0x80000);
                else clearFlags(0x80000);
                if (mode == 7) clearFlags(0x100000);
                break;
            default:
                baseFlags = 0x200;
                setFlags(baseFlags);
                break;
        }

        clearFlags(2);

        if (player != null) {
            setFlags(0x4);
        }
    }

    /** TextBuffer with text 204, showing the player's rank out of {@link #racerCount}. */
    private TextBuffer buildPositionText() {
        TextView pad = input;
        TextBuffer text = pad.nextBuffer();
        int place = player.getPlace() + 1;
        int racers = racerCount;
        // The shown rank is clamped to 1..racerCount. Rank 0 shows as 1.
        int shown = Math.min(Math.max(place, 1), racers);

        int[] args = ScratchBuffers.getInstance().borrowIntBuffer(2);
        args[0] = shown;
        args[1] = racers;
        pad.formatTemplate(text, pad.obtainBuffer(204), args);
        ScratchBuffers.getInstance().releaseIntBuffer();
        return text;
    }

    /** TextBuffer with text 203, showing the player's lap out of {@link #totalLaps}. */
    private TextBuffer buildLapText() {
        TextView pad = input;
        TextBuffer text = pad.nextBuffer();
        int lap = player.getPoints() + 1;
        byte laps = totalLaps;
        // The shown lap is clamped to 1..totalLaps.
        int shown = Math.min(Math.max(lap, 1), laps);

        int[] args = ScratchBuffers.getInstance().borrowIntBuffer(2);
        args[0] = shown;
        args[1] = laps;
        pad.formatTemplate(text, pad.obtainBuffer(203), args);
        ScratchBuffers.getInstance().releaseIntBuffer();
        return text;
    }

	private boolean isEndState() {
		switch (audio.getCurrent()) {
			case 45:
			case 46:
			case 47:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
				// the sounds are stopped only once per end screen
				if (!soundsStopped) {
					scene.stopCurrentMusic();
					soundsStopped = true;
				}
				return true;
			case 48:
				return true;
			default:
				return false;
		}
	}

	private void queueMessage(TextBuffer message, boolean fast) {
		// Side messages are dropped while the main line is showing.
		if (budget > 0) {
			return;
		}
		auxBuffer.setLength(0);
		auxBuffer.append(message);
		this.auxTime = fast ? 750 : 3000;
	}

	public final void playEffect(int effect) {
		playCue(effect, false);
	}

	private void playCue(int cue, boolean loop) {
		TextBuffer message = input.nextBuffer();
		input.appendToken(cue);
		if (loop) {
			// goes to the main message line and clears the side one
			messageBuffer.setLength(0);
			messageBuffer.append(message);
			budget = 3000;
			auxTime = 0;
			return;
		}
		queueMessage(message, false);
	}

	private final int sumPositiveDeltas() {
		int sum = 0;
		for (int j = 0; j < deltas.length; j++) {
			// Markers not yet scored hold 0 and add nothing.
			sum += deltas[j] > 0 ? deltas[j] : 0;
		}
		return sum;
	}

	private final void setMoveTarget(int target, int unit) {
		// Starts a count from 0 in state 2.
		bonusOffset = target;
		bonusKind = unit;
		bonusState = 2;
		bonusValue = 0;
	}

	private void buildTrackModel() {
		// Minimap lines in whole track units: the centre line, a start line outside mode 6, and a
		// finish line on point-to-point courses.
		boolean finalStrip = (courseId & 2) != 0;

		SplinePath grid = track;
		int stripCount = finalStrip ? 3 : 2;
		if (mode == 6) {
			stripCount--;
		}
		short[][] strips = new short[stripCount][];
		int[] colors = new int[stripCount];

		int r = 0;
		int[] points = scratchA;
		int[] normal = scratchB;

		{
			final int size = grid.getCount();
			// an open track gets its first point again at the end
			strips[0] = new short[size + (finalStrip ? 0 : 1) << 1];
			colors[0] = 0xCCCCCC;
			int lz = 0;
			for (int i = 0; i < size; i++) {
				grid.sample(grid.getDistance(i), points, null, null);
				strips[0][lz] = (short) (points[0] >> 16);
				strips[0][lz + 1] = (short) (points[2] >> 16);
				lz += 2;
			}
			if (!finalStrip) {
				strips[0][lz] = strips[0][0];
				strips[0][lz + 1] = strips[0][1];
			}
		}

		r++;
		if (mode != 6) {
			// start line across the track
			strips[1] = new short[4];
			colors[1] = 0xFFFFFF;
			grid.sample(frontPos, points, normal, null);
			FixedMath.normalizeVector(normal);
			// The start line's ends lie 3.5 on each side along the normal.
			strips[1][0] = (short) (points[0] + FixedMath.multiply(normal[2], -229376) >> 16);
			strips[1][1] = (short) (points[2] - FixedMath.multiply(normal[0], -229376) >> 16);
			strips[1][2] = (short) (points[0] + FixedMath.multiply(normal[2], 229376) >> 16);
			strips[1][3] = (short) (points[2] - FixedMath.multiply(normal[0], 229376) >> 16);
			r++;
		}

		if (finalStrip) {
			// finish line across the track
			strips[r] = new short[4];
			colors[r] = 0xFFFFFF;
			grid.sample(endPosition, points, normal, null);
			FixedMath.normalizeVector(normal);
			strips[r][0] = (short) (points[0] + FixedMath.multiply(normal[2], -229376) >> 16);
			strips[r][1] = (short) (points[2] - FixedMath.multiply(normal[0], -229376) >> 16);
			strips[r][2] = (short) (points[0] + FixedMath.multiply(normal[2], 229376) >> 16);
			strips[r][3] = (short) (points[2] - FixedMath.multiply(normal[0], 229376) >> 16);
		}

		{
			renderer = new Joint();
			renderer.setLines(strips, colors);

			currentShape = new Transform2D();

			Vehicle[] actors = this.actors;
			// Each actor's map marker hangs under the minimap, disabled until placeMapMarkers
			// turns it on.
			for (int w = 0; w < actors.length; w++) {
				Joint next = actors[w].getMapNode();
				renderer.addChild(next);
				next.setMarker(3);
				next.setEnabled(false);
			}
		}

		{
			// half = 22.5² / 2, and cameraX is its square root shifted right by 15, about 31.
			final int half = FixedMath.multiply(1474560, 1474560) >> 1;
			cameraX = FixedMath.squareRoot(half) >> 15;
		}
	}

	private void setSoundOn(boolean on) {
		if (dirtyFlag != on) {
			dirtyFlag = on;
		}
	}

	private final void computeCarBounds(int[] bounds, Vehicle body) {
		bounds[0] = body.getDrawX();
		final int order = body.getModel();
		// The marker sits 3 pixels above the top of the car sprite at its depth frame.
		final int h = SpriteRenderer.getWidth(scene.getCarModelId(order), bucketRange(body.getDrawWidth()));

		bounds[1] = body.getDrawY() - 3 - h;
	}

	private final void drawCar(Graphics g, Vehicle t) {
		final int[] coords = scratchA;
		if (t == cursor) {
			computeLabelPosition(coords, t);
		} else {
			computeCarBounds(coords, t);
		}
		final int px = coords[0];
		final int py = coords[1];
		SpriteRenderer.drawFrame(g, 227, 0, px, py);
		// The place number above the marker is left out in the tutorial.
		if (mode != 7) {
			final int pos = t.getPlace() + 1;
			final TextBuffer number = input.nextBuffer();
			scene.formatNumber(pos, false, number);
			input.drawBuffer(number, 2, px, py - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	private void computeLabelPosition(int[] coords, Vehicle t) {
		final int py = canvasHeight - SpriteRenderer.getWidth(227, 0);
		final int offset = t.getOffset() - player.getOffset();
		// Projects the offset at the nearest depth step and clamps it to the screen.
		final int px = FixedMath.multiply(scaleTable2[63] << 15, offset) + 32768 >> 16;
		int csx = (screenWidth >> 1) + px;
		csx = (csx < 0)
				? 0 : (csx >= screenWidth) ? screenWidth - 1 : csx;

		// close cars are labelled at their own place on screen
		if (player.getTrackPosition() - t.getTrackPosition() < 52428) {
			computeCarBounds(coords, t);
			return;
		}

		coords[0] = csx;
		coords[1] = py;
	}

	private void drawLabel(Graphics g, Vehicle t) {
		final int[] coords = scratchA;
		if (t == cursor) {
			computeLabelPosition(coords, t);
		} else {
			computeCarBounds(coords, t);
		}
		final int px = coords[0];
		final int py = coords[1];
		SpriteRenderer.drawFrame(g, 227, 0, px, py);
		// The label is distance travelled >> 12, followed by text 132.
		final int startPos = t.getDistanceTravelled() >> 12;
		final TextBuffer name = input.nextBuffer();
		scene.formatNumber(startPos, false, name);
		name.append(" ");
		name.append(getChild(132));
		input.drawBuffer(name, 2, px, py - 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void drawIcon(Graphics g, Vehicle t) {
		final int[] coords = scratchC;
		if (t == cursor || t == bestFar) {
			computeLabelPosition(coords, t);
		} else {
			computeCarBounds(coords, t);
		}

		final int px = coords[0];
		final int py = coords[1];
		// buttonJ is selected on the first call and painted from the next call on.
		if (buttonJ.getIndex() != -1) {
			buttonJ.paint(g, px, py);
		} else {
			buttonJ.select(247, 4);
		}
	}

	private byte findSensorIndex(int x, int y, int margin) {
		// Returns the first section whose box holds the point, or -1.
		for (byte k = 0; k < checkpointCount; k++) {
			if (checkpointSegments[k].contains(x, y)) {
				return k;
			}
		}
		return -1;
	}

	public final Vehicle getPlayerCar() {
		return player;
	}

	public final SplinePath getTrack() {
		return track;
	}

	public final void onPulse() {
		code++;
		applyStatChange(5, 0);
	}

	public final void onFire() {
		applyStatChange(7, 0);
		// Mode 6: a hit schedules the release, draws a new obstacle delay and adds one to
		// flyTotal. Mode 7 ends the stage, and other modes finish in state 42.
		if (mode == 6) {
			releaseTimer = 1500;
			int ms = scene.randomRange(1000, 5000);
			obstacleDelay = ms;
			flyTotal = flyTotal + 1;
			return;
		}
		if (mode == 7) {
			endStage();
		} else {
			audio.scheduleAdvance(42);
		}
	}

	private void resetToStart() {
		// When audio is not ready, nothing happens.
		if (audio.isIdle()) {
			scene.stopCurrentMusic();
			audio.scheduleTransfer(0, 6);
		}
	}

	private void updateAiming() {
		// Finishes in state 42 with a rank or the win cheat, and in 43 otherwise.
		if (hasTurnInput()) {
			audio.scheduleAdvance(42);
		} else {
			audio.scheduleAdvance(43);
		}

		if (mode != 7) {
			if (firstFrame) {
				scene.checkAchievement(16384);
			}
			if (cursor != null && !scene.hasAchievement(64) && getRankTier() == 3) {
				// Achievement 64 takes the target's speed over its top speed, shifted right by 6.
				final int awe = FixedMath.divide(Math.abs(cursor.getSpeed()), cursor.getSavedSpeed()) >> 6;
				if (awe > 0) {
					scene.updateAchievement(64, awe);
				}
			}

			// Outside the tutorial, the finish cue follows the tier: 249, 248 or 247, or 239
			// without a tier.
			switch (getRankTier()) {
				case 1:
					playCue(249, true);
					break;
				case 2:
					playCue(248, true);
					break;
				case 3:
					playCue(247, true);
					break;
				default:
					playCue(239, true);
					break;
			}
		}
	}

	private final void handleStageEvent() {
		final int etype = audio.getCurrent();
		switch (etype) {
			case 36:
				audio.scheduleAdvance(40);
				abortSent = false;
				break;

			case 38:
				if (mode == 7 || mode == 5 || mode == 4 || mode == 6) {
					if (mode == 6) {
						final int diff = scene.getEventTimeLimit(scene.getCurrentEvent());
						// The limit comes in seconds; a zero from the scene falls back to
						// 240000 ms, four minutes.
						timeLimit = diff * 1000;
						if (timeLimit == 0) {
							timeLimit = 240000;
						}
						// The takedown clock (basePos) counts the limit down from here.
						basePos = timeLimit;

					}
					audio.scheduleAdvance(41);
				} else {
					audio.scheduleAdvance(39);
				}
				break;
			case 39:
				audio.scheduleAdvance(41);
				break;
			case 42:
			case 43:
			case 44: {
				// Tutorial finish: reversed mode goes through resetToStart, otherwise the tutorial
				// is marked completed and the stack moves on. Quick races go to state 47, others
				// to 46.
				if (mode == 7) {
					if (scene.isReversed()) {
						resetToStart();
					} else {
						scene.stopCurrentMusic();
						Context.setCompleted(true);
						audio.scheduleTransfer(0, 6);
					}
				} else {
					if (scene.isQuickRaceMode()) {
						audio.scheduleAdvance(47);
					} else {
						audio.scheduleAdvance(46);
					}
				}
				break;
			}
		}
	}

	public final void checkFinish() {
		if (mode == 7 && stage == 11 && dirty) {
			endStage();
		}
	}

	public final boolean isCountdownPhase() {
		if (mode == 7) {
			if (stage >= 31 && stage < 35) {
				return true;
			}
		}
		return false;
	}

	public final int getFloorValue() {
		// 2 << 30 overflows to Integer.MIN_VALUE.
		return (2 << 30);
	}

	public final boolean isBonusPhase() {
		if (mode == 7 && stage == 32) {
			return true;
		}
		return false;
	}

	public final boolean isFinalPhase() {
		if (mode == 7 && stage == 34) {
			return true;
		}
		return false;
	}

	public final void endStage() {
		// Runs once per stage; setStage clears isRunning on the stages that wait for an action.
		if (isRunning) {
			return;
		}

		switch (stage) {
			// Stages 5 and 11 get a 2000 ms countdown before the next stage.
			case 5:
				countdownTimer = 2000;
				break;
			case 11:
				countdownTimer = 2000;
				break;
			default:
				break;
		}
		isRunning = true;
	}

	private final void setStage(int newstage) {
		switch (newstage) {
			// Most odd stages show the stage text (state 48) and raise the step number; the even
			// ones start a countdown, usually 2000 ms.
			case 1:
				limit = 1;
				audio.scheduleChoice(48);
				boost = 6553600;
				break;
			case 2:
				countdownTimer = 2000;
				break;
			case 3:
				audio.scheduleChoice(48);
				limit = limit + 1;
				break;
			case 4:
				countdownTimer = 2000;
				break;
			case 5:
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 6:
				countdownTimer = 2000;
				break;
			case 7: {
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;

				// Three kind 7 units 10.0 ahead, each 2.0 behind the last, at offset -0.8.
				final Vehicle car = player;
				final int trackPos = car.getTrackPosition();
				int position = car.getTrack().wrap(trackPos + 655360);
				final int lateral = -52428;
				int count = 3;
				// three units in a row, each one further back
				while (--count >= 0) {
					acquireUnit(7, -1, position, lateral);
					position -= 131072;
				}
				sortBallsByKey();
				break;
			}
			case 8:
				countdownTimer = 2000;
				break;
			case 9:
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 10:
				countdownTimer = 2000;
				break;
			case 11:
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;
				dirty = false;
				// Stage 11 fills the reserve and starts the bar's blink.
				boost = 6553600;
				ammo = 1000;
				break;
			case 12:
				countdownTimer = 2000;
				break;
			case 13:
				audio.scheduleChoice(48);
				limit = limit + 1;
				// Stage 13 sets reserve to 12.0.
				reserve = 786432;
				break;
			case 14:
				countdownTimer = 2000;
				{
					final Vehicle car = player;
					final int trackPos = car.getTrackPosition();
					// Stage 14 places a piece 10.0 ahead.
					rivalCar = spawnPiece(car.getTrack().wrap(trackPos + 655360));
				}
				break;
			case 15:
				audio.scheduleChoice(48);
				limit = limit + 1;
				break;
			case 16:
				countdownTimer = 4000;
				break;
			case 17:
				audio.scheduleChoice(48);
				limit = limit + 1;
				countdownTimer = 5000;
				break;
			case 18:
				countdownTimer = 2000;
				break;
			case 19:
				audio.scheduleChoice(48);
				limit = limit + 1;
				countdownTimer = 5000;
				break;
			case 20:
				countdownTimer = 2000;
				break;
			case 23:
				audio.scheduleChoice(48);
				break;
			case 24:
				audio.scheduleChoice(48);
				limit = 1;
				countdownTimer = 5000;
				boost = 0;
				{
					final Vehicle car = player;
					final int trackPos = car.getTrackPosition();
					// Stage 24 empties the reserve and spawns the guide car 40.0 ahead.
					guideCar = spawnRandomUnit(car.getTrack().wrap(trackPos + 2621440));
					cop2 = null;
				}
				break;
			case 25:
				countdownTimer = 2000;
				break;
			case 26:
				audio.scheduleChoice(48);
				limit = limit + 1;
				break;
			case 27:
				countdownTimer = 2000;
				break;
			case 28:
				audio.scheduleChoice(48);
				limit = limit + 1;
				break;
			case 29:
				countdownTimer = 2000;
				break;
			case 30:
				audio.scheduleChoice(48);
				limit = limit + 1;
				break;
			case 31:
				countdownTimer = 2000;
				break;
			case 32:
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 33:
				countdownTimer = 2000;
				cop2 = null;
				break;
			case 34:
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 35:
				countdownTimer = 2000;
				cop2 = null;
				break;
			case 36:
				audio.scheduleChoice(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 37:
				countdownTimer = 2000;
				break;
			case 38:
				audio.scheduleChoice(48);
				countdownTimer = 5000;
				break;
			default:
				break;
		}
		// The stage is stored after its setup, so the setup still sees the old stage.
		stage = newstage;
	}

	private final int getStageIcon() {
		// Modes 0 to 6 have one icon each; in the tutorial each pair of stages shares one.
		switch (mode) {
			case 0:
				return 103;
			case 1:
				return 104;
			case 2:
				return 108;
			case 3:
				return 109;
			case 4:
				return 106;
			case 5:
				return 105;
			case 6:
				return 107;
			default:
				break;
		}
		if (mode != 7) {
			return -1;
		}

		switch (stage) {
			case 1:
				return 81;
			case 2:
				return 81;
			case 3:
				return 82;
			case 4:
				return 82;
			case 5:
				return 83;
			case 6:
				return 83;
			case 7:
				return 84;
			case 8:
				return 84;
			case 9:
				return 85;
			case 10:
				return 85;
			case 11:
				return 86;
			case 12:
				return 86;
			case 13:
				return 87;
			case 14:
				return 87;
			case 15:
				return 88;
			case 16:
				return 88;
			case 17:
				return 89;
			case 18:
				return 89;
			case 19:
				return 90;
			case 20:
				return 90;
			case 21:
				return 91;
			case 22:
				return 91;
			case 23:
				return 92;
			case 24:
				return 93;
			case 25:
				return 93;
			case 26:
				return 94;
			case 27:
				return 94;
			case 28:
				return 95;
			case 29:
				return 95;
			case 30:
				return 96;
			case 31:
				return 96;
			case 32:
				return 97;
			case 33:
				return 97;
			case 34:
				return 98;
			case 35:
				return 98;
			case 36:
				return 99;
			case 37:
				return 99;
			case 38:
				return 100;
			default:
				break;
		}
		return -1;
	}

	private byte getBoostTier() {
		final int rank = getRankTier();
		int index = 0;
		// Tiers 1, 2 and 3 give 1, 3 and 7 (one, two or three bits) for the event flags; no tier
		// gives 0.
		switch (rank) {
			case 1:
				index = 1;
				break;
			case 2:
				index = 3;
				break;
			case 3:
				index = 7;
				break;
		}
		return (byte) index;
	}

	private boolean hasTurnInput() {
		// Cheat 5 forces a loss and cheat 4 a win; otherwise any rank wins.
		if (scene.isCheatActive(5)) {
			return false;
		}
		if (scene.isCheatActive(4)) {
			return true;
		}
		return getRankTier() != -1;
	}

	private byte getRankTier() {
		final int r = mode;
		final int rank = player.getPlace();
		final byte tilt = (byte) scene.getCurrentTrack();
		// No tier is given while accelKeyCount is out of range: at or above 100.0 on normal
		// tracks, or at or below -100.0 on reversed ones outside mode 6.
		final boolean negTilt = (scene.getTrackFlags(tilt) & 4) != 0;
		if (!((negTilt && (accelKeyCount > -6553600 || r == 6))
				|| (!negTilt && accelKeyCount < 6553600))) {
			return -1;
		}
		byte zone = -1;
		switch (r) {
			case 6: {
				// Medal targets are 16.16 values with [2] the highest; mode 6 compares flyTotal
				// with each in turn.
				final int[] time = scene.getMedalTargets(scene.getCurrentEvent());
				if (flyTotal >= (time[2] >> 16)) {
					zone = 3;
				} else if (flyTotal >= (time[1] >> 16)) {
					zone = 2;
				} else if (flyTotal >= (time[0] >> 16)) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			case 4:
			case 5: {
				// Times are cut to whole seconds: 62750 ms becomes 62000 and beats a 62-second
				// target.
				int q = readDelta();
				q /= 1000;
				q *= 1000;
				final int time[] = scene.getMedalTargets(scene.getCurrentEvent());
				if (q <= ((time[2] >> 16) * 1000)) {
					zone = 3;
				} else if (q <= ((time[1] >> 16) * 1000)) {
					zone = 2;
				} else if (q <= ((time[0] >> 16) * 1000)) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			case 3: {
				final int score = sumPositiveDeltas();
				final int[] target = scene.getMedalTargets(scene.getCurrentEvent());
				if (score >= (target[2] >> 16)) {
					zone = 3;
				} else if (score >= (target[1] >> 16)) {
					zone = 2;
				} else if (score >= (target[0] >> 16)) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			case 0:
			case 1:
			case 2: {
				// Places 0 to 2 give tiers 3 to 1.
				if (rank == 0) {
					zone = 3;
				} else if (rank == 1) {
					zone = 2;
				} else if (rank == 2) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			default:
				break;
		}
		return zone;
	}

	public final void applyEvent(int event) {
		applyStatChange(event, 0);
	}

	public final void applyStatChange(int type, int size) {

		// Each type sets a reserve gain, a clock change and a text id. In reversed mode, clock
		// penalties replace the gains.
		int timeChange = 0;
		int avlChange = 0;
		int movBase = 0;
		int type2 = 0;
		scoring: {
			switch (type) {
				case 1:
					if (scene.isReversed()) {
						avlChange = 0;
						timeChange -= 10;
						movBase = 234;
						break scoring;
					}
					avlChange = 655360;
					timeChange += 10;
					movBase = 234;
					break scoring;

				case 2: {
					final int bonus = scene.getPrize(scene.getCurrentEvent(), size);
					if (scene.isReversed()) {
						avlChange = 0;
						timeChange = -bonus;
						movBase = 253;
					} else {
						avlChange = 327680;
						timeChange = bonus;
						movBase = 254;
					}
					hitCount++;
					scene.updateAchievement(8388608, 1);
					break scoring;
				}

				case 3:
					if (!scene.isReversed()) {
						avlChange = 1310720;
						timeChange += 50;
						movBase = 238;
						break scoring;
					}
					avlChange = 0;
					timeChange -= 50;
					movBase = 256;
					break scoring;

				case 4:
					// Type 4 counts only when the player can be hit, and then joins type 6 below.
					if (player.canBeHit()) {
						if (scene.isReversed()) {
							timeChange -= 20;
							avlChange = 0;
							movBase = 256;
						}
						scene.updateAchievement(4, 1);
						break;
					}
					break scoring;

				case 5:
					if (!scene.isReversed()) {
						avlChange = 3276800;
						timeChange += 500;
						movBase = 240;
						break scoring;
					}
					avlChange = 0;
					timeChange -= 500;
					movBase = 256;
					break scoring;

				case 6:
					break;

				case 7:
					if (scene.isReversed()) {
						timeChange = 0;
						avlChange = 6553600;
						movBase = 231;
					}
					scene.updateAchievement(1024, 1);
					break scoring;

				default:
					break scoring;
			}

			// reached from types 4 and 6 only: a bonus that depends on the size
			if (!scene.isReversed()) {
				switch (size) {
					case 0:
					case 1:
					case 2:
					case 6:
						timeChange += 20;
						break;
					case 7:
						timeChange = 0;
						break;
					default:
						break;
				}
				movBase = 252;
				type2 = 1;
			}
		}

		if (avlChange != 0) {
			if (!isPlayable()) {
				avlChange = 0;
			}
			// The gain is dropped outside playable stages. reserve falls by the gain, the nitro
			// reserve is capped at 100.0, and the bar blinks when it changed.
			int nBst = boost + avlChange;
			reserve -= avlChange;

			if (nBst > 6553600) {
				nBst = 6553600;
			}
			if (nBst != boost) {
				ammo = 1000;
				boost = nBst;
			}
			// With no clock change, the text goes straight to the main line.
			if (timeChange == 0) {
				playCue(movBase, true);
			}
		}
		if (timeChange != 0) {
			if (bonusState == 2 && type2 != 0) {
				advanceClock(timeChange);
			} else {
				advanceClock(timeChange);
				if (movBase != 0) {
					// The text of a clock change is kept for getChild(106).
					currentBuffer = new TextBuffer("\\0");
					TextBuffer next = input.obtainBuffer(movBase);
					currentBuffer = currentBuffer.concat(next);
				}
			}
		}
	}

  private final int readDelta() {
    int modeValue = mode;
    Vehicle player = this.player;
    int result = 0;
    int delta;
    // Mode 2 reads the lap time alone for kind 0, total plus lap time before the player is lapped,
    // and the total after. Other modes read total plus lap time.
    switch (modeValue) {
      case 2:
        if (player.getKind() == 0) {
          delta = player.getEventTime();
        } else if (!player.isLapped()) {
          int value;
          delta = (value = player.getTotalTime()) + player.getEventTime();
        } else {
          delta = player.getTotalTime();
        }
        break;
      default:
        delta = player.getTotalTime() + player.getEventTime();

        break;
    }
    return delta;
  }

  private void drawStrip(
    Graphics graphics,
    Image image,
    int lane,
    int y,
    int x,
    int offset,
    int width,
    int span,
    int[] base) {
    int wrapped;
    // Wraps span + x into the track length before taking the cell.
    if ((wrapped = span + x) > width) {
      wrapped -= width;
    }
    int start = offset + base[lane];
    short srcX = 0;
    bandIndex += 2;
    int prevColor = this.rowColor;
    int color;
    int drawY;
    short regionW;
    // Odd 16.16 cells draw the mirrored lane
    if ((wrapped >> 16 & 1) == 0) {
      color = this.burstLeft;
      drawY = start - clipTable[lane];
      regionW = scaleTable2[lane];
    } else {
      int mirror = 63 - lane;
      color = colorLight;
      drawY = start - stepTable[lane];
      srcX = scaleTable2[mirror];
      regionW = frameTable[lane];
      lane = mirror;
    }
    // The source row is lane / 2 of the image, and the line is drawn on two scanlines.
    int half = lane >> 1;
    if (regionW > 0) {
      graphics.drawRegion(image, srcX, half, regionW, 1, 0, drawY, y, 20);
      graphics.drawRegion(image, srcX, half, regionW, 1, 0, drawY, y + 1, 20);
    }
    int[] data;
    // After the first row, a change of colour closes the previous band. paintLayer fills the bands
    // recorded here on its next paint.
    if ((data = this.bandData)[1] == -1) {
      data[1] = y;
    } else if (color != prevColor) {
      int at = bandCount * 3;
      data[at] = prevColor;
      data[at + 2] = bandIndex;
      data[at + 1 + 3] = y;
      bandIndex = 0;
      bandCount++;
    }
    this.rowColor = color;
  }

  private void sweepNodes(
    int lane, int y, int x, int near, int far, int speed, int origin, int[] table) {
    int start;
    int cursor = start = this.combo;
    Vehicle[] order = this.actorOrder;
    int shift = scaleTable2[lane] << 15;
    int offset = table[lane];
    int dist;
    // Walk the ring backwards while bodies stay within the visible range
    if ((dist = wrappedDelta(origin, order[cursor].getTrackPosition())) < curve[0]) {
      Vehicle body;
      for (; dist > near && dist <= far; dist = wrappedDelta(origin, (body = order[cursor]).getTrackPosition())) {
        Vehicle hit;
        if ((hit = order[cursor]).isActive()) {
          int scaled;
          // Screen x is the road centre plus 0.8 of the offset scaled at this depth, plus the
          // bend. The distance goes to draw width and the cover to draw height.
          hit.setDrawX(x + (FixedMath.multiply(scaled = FixedMath.multiply(hit.getOffset(), shift), 52428) >> 16) + offset);
          hit.setDrawY(y);
          hit.setDrawWidth(dist);
          hit.setDrawHeight(speed);
        }
        if (--cursor < 0) {
          cursor += order.length;
        }
        if (start == cursor) {
          break;
        }
      }
    }
    this.combo = cursor;
  }

  private int bucketNear(int value) {
    // Nine pose buckets around 0, with edges at ±n, ±3n, ±7n and ±11n: within ±n gives 4, and
    // above 11n gives 8.
    if (value < -dodgeMeter) {
      return 0;
    }
    if (value < -carSpeed) {
      return 1;
    }
    if (value < -burnTimer) {
      return 2;
    }
    if (value < -aimAngle) {
      return 3;
    }
    if (value <= aimAngle) {
      return 4;
    }
    if (value <= burnTimer) {
      return 5;
    }
    if (value <= carSpeed) {
      return 6;
    }
    if (value <= dodgeMeter) {
      return 7;
    }
    return 8;
  }

  private int bucketRange(int value) {
    // Depth frame 0 to 7 from distance: farther than about 6.02 gives 0, nearer than about 0.94
    // gives 7.
    if (value > 394723) {
      return 0;
    }
    if (value > 274006) {
      return 1;
    }
    if (value > 202309) {
      return 2;
    }
    if (value > 153288) {
      return 3;
    }
    if (value > 116523) {
      return 4;
    }
    if (value > 86966) {
      return 5;
    }
    if (value > 61800) {
      return 6;
    }
    return 7;
  }

  private int lookupInterpolated() {
    SplinePath track = this.track;
    int position = player.getTrackPosition();
    int segment = track.findSegment(position);
    int[] cols = this.cols;
    int next;
    int nextPos;
    if ((next = segment + 1) == track.getCount()) {
      nextPos = track.getTotalLength();
    } else {
      nextPos = track.getDistance(next);
    }
    int span;
    // Blend toward the next segment's value within the last 5.0 units
    if ((span = nextPos - position) <= 327680) {
      int segLen;
      if (segment == track.getCount() - 1) {
        segLen = cols[0] - cols[segment];
      } else {
        segLen = cols[segment + 1] - cols[segment];
      }
      int blend = FixedMath.multiply(segLen, FixedMath.divide(327680 - span, 327680));
      return cols[segment] + blend;
    }
    return cols[segment];
  }

  private int wrappedDelta(int from, int to) {
    int delta;
    if ((delta = to - from) < 0) {
      delta += track.getTotalLength();
    }
    return delta;
  }

  private void maybeSendStop() {
    if (mode != 7 && !scene.isSpecialEvent(scene.getCurrentEvent()) && !abortSent) {
      abortSent = true;
      audio.scheduleChoice(48);
    }
  }

  public final void setMode(int command) {
    Context scene = this.scene;
    TextView input;
    (input = this.input).resetCache();
    switch (command) {
      case 36:
        {
          RaceScreen race = this;
          lastCommand = -1;
          race.stateCode = 0;
          race.assetIndex = 0;
          race.bestTime = 0;
          race.offsets = null;
          race.bandA = null;
          race.bandB = null;
          race.angles = null;
          race.rowHeights = null;
          if (race.font != null) {
            race.font = null;
          }
          race.scene.setAchievementsEnabled(false);
          scene.scheduleGc(true);
        }
        break;
      case 37:
        break;
      case 38:
        // A restart is accepted only once, and only when stateCode is 100. Locking the controls
        // makes key 52 report -1 in queryKeyAction.
        if (awaitingRestart && stateCode == 100) {
          awaitingRestart = false;
          controlsLocked = true;
          audio.scheduleChoice(52);
        }
        break;
      case 39:
        for (int i = actors.length - 1; i >= 0; i--) {
          actors[i].setVisible(false);
        }
        facing = 0;
        bestTime2 = 0;
        bannerSprite.select(226, 16);
        maybeSendStop();
        break;
      case 40:
        {
          audio.scheduleChoice(37);
          RaceScreen race = this;
          resetRace();
          race.setLayer(0);
          race.crashCount = 0;
          race.alarmTimer = 0;
          race.releaseTimer = -1;
          race.obstacleDelay = 0;
          race.flyTotal = 0;
          race.crossCount = 0;
          race.exitCount = 0;
          race.mergeCooldown = 0;
          race.boostDelta = 0;
          RaceScreen race2 = race;
          Context ctl = race.scene;
          Vehicle[] actors = race2.actors;
          for (int i = 0; i < 30; i++) {
            if (actors[i].isActive()) {
              actors[i].deactivate();
            }
          }
          int mode = race2.mode;
          race2.timerA = ctl.getTraffic();
          race2.minSpeed = race2.flagsA = ctl.getCops();
          int[] steps;
          int length = (steps = ctl.getOpponents()).length;
          int u = race2.frontPos;
          int[] sideA = { 26214, -26214, 26214, -26214 };
          int[] sideB = { u, u, u - 78643, u - 78643 };
          int side;
          if (race2.scene.getEventStartLane(race2.scene.getCurrentEvent()) == 0) {
            side = 0;
          } else {
            side = 1;
          }
          int sideSpeed = sideA[side];
          int sideX = sideB[side];
          switch (mode) {
            case 5:
              sideX += 65536;
              length = 1;
              break;
            case 6:
            case 7:
              length = 0;
              break;
          }
          race2.player = race2.acquireUnit(0, -1, sideX, sideSpeed);
          ctl.prepareOpponents();
          if ((race2.courseId & 2) != 0) {
            race2.player.startAnimation();
          }
          if (length > 0) {
            int[] slots = new int[length];
            int[] values = new int[length];
            if (length > 1) {
              for (int i = 0; i < length; i++) {
                slots[i] = -1;
              }
              int endPos;
              int startPos = ctl.getEventStartPosition(ctl.getCurrentEvent());
              int step = FixedMath.divide(
                  (endPos = ctl.getEventStartLane(ctl.getCurrentEvent())) - startPos,
                  length - 1 << 16);
              int pos = startPos;
              // Spread the units evenly, placing each in a random free slot
              for (int i = 0; i < length; i++) {
                int slot = ctl.randomRange(0, length - 1);
                while (slots[slot] != -1) {
                  if (++slot == length) {
                    slot = 0;
                  }
                }
                slots[slot] = pos;
                values[slot] = steps[i];
                pos += step;
              }
            } else {
              slots[0] = ctl.getEventStartLane(ctl.getCurrentEvent());
              values[0] = steps[0];
            }
            Object unused = null;
            int k = 0;
            int i = 0;
            while (i < length) {
              if (k == side) {
                k++;
              }
              Vehicle unit;
              if ((unit = race2.acquireUnit(3, values[i], sideB[k], sideA[k])) != null) {
                unit.setTrackPosition(slots[i]);
                if (race2.mode == 5) {
                  unit.setDrawWidth(409600);
                  unit.setDrawHeight(409600);
                }
              }
              if ((race2.courseId & 2) != 0) {
                unit.startAnimation();
              }
              i++;
              k++;
            }
            if (race2.animatedActors == null) {
              race2.animatedActors = new Vehicle[length + 1];
            }
            race2.racerCount = race2.animatedActors.length;
          }
          if (mode == 4) {
            Vehicle unit = race2.acquireUnit(4, -1, sideX - 131072, 52428);
            race2.exitCount++;
            unit.setState((short) 3);
            unit.setDrawWidth(655360);
            unit.setDrawHeight(655360);
          }
          SplinePath track = race2.track;
          race2.posY = track.getExtra(track.findSegment(race2.frontPos));
          race2.lastSlot = track.getExtra(track.findSegment(race2.endPosition));
          if (race2.timerA > 0) {
            race2.boostScale = FixedMath.divide(65536, race2.timerA);
            race2.countdownA = race2.rollSpread(4000, 15000);
            race2.countdownC = race2.rollSpreadRange(786432, 5324800);
            race2.countdownB = race2.rollSpread(4000, 15000);
            race2.countdownD = race2.rollSpreadRange(786432, 5324800);
          } else {
            race2.flagsA = race2.minSpeed = 3;
          }
          int span = race2.endPosition - race2.frontPos;
          int total;
          if ((total = ctl.getRoadblocks() + ctl.getSpikes()) > 0) {
            int segment;
            int half = (segment = span / (total + 2)) >> 2;
            race2.rangeLow = segment - half;
            race2.rangeHigh = segment + half;
            race2.midPoint = race2.rollRandom(race2.rangeLow, race2.rangeHigh);
            if (total > 0) {
              race2.density = (ctl.getSpikes() << 16) / total;
            } else {
              race2.density = 0;
            }
          }
          // The spawn timers and traffic gaps of step().
          race2.sideSpawnTime = race2.countdownA;
          race2.laneSpawnTime = race2.countdownB;
          race2.sideSpawnDistance = race2.countdownC;
          race2.laneSpawnDistance = race2.countdownD;
          race2.spawnMode = race2.flagsA;
          race2.spawnFlags = race2.minSpeed;
          race2.trafficMinGap = race2.rangeLow;
          race2.trafficMaxGap = race2.rangeHigh;
          race2.trafficDistance = race2.midPoint;
          race2.trafficBias = race2.density;

          RaceScreen race3 = race;
          int[][] queue;
          if ((queue = race.commandQueue) == null) {
            queue = new int[100][10];
            race3.commandQueue = queue;
          }
          for (int i = 0; i < 100; i++) {
            queue[i][0] = -1;
            queue[i][9] = -1;
          }
          race3.garbageCount = 0;
          race.collectGarbage();
          race.elapsedTotal = 0;
          race.bestTarget = null;
          race.stage = 0;
          if (race.deltas != null) {
            Context.clearInts(race.deltas, 0);
            Context.clearInts(race.chanBuffer, 0);
          }
          race.index = 0;
          race.facing = -1;
          race.boost = 6553600;
          race.boostUsed = false;
          race.ammo = 0;
          race.firstFrame = true;
          race.flashing = false;
          race.swapCount = 0;
          race.kills = 1;
          Context.clearFlags(race.itemCollected, false);
          race.accentA = 0;
          race.curX = 0;
          race.bonusCount = 0;
          race.lastTicks = 0;
          race.drawX = 0;
          race.bonus2 = 0;
          race.scene.loadSprites(0);
          race.brakeGauge.setActive(false);
          race.glideTarget.select(race.gearRatioSecondary[4], 20);
          race.boostFlag.setActive(false);
          race.buttonB.setActive(false);
          race.buttonC.setActive(false);
          race.extraSprite.setActive(false);
          RaceScreen race4 = race;
          if (race.mode == 7 && race4.stage == 9) {
            race4.updateHud();
          }
          RaceScreen race5 = race;
          Context ctl2 = race.scene;
          Vehicle p = race5.player;
          race5.spawnRate = ctl2.getTopSpeed();
          race5.panDelta = FixedMath.divide(65536, race5.spawnRate);
          race5.accentB = ctl2.getGrip();
          race5.fireCooldown = ctl2.getAcceleration();
          race5.fuel = ctl2.getBraking();
          race5.accentB = FixedMath.multiply(race5.accentB, 45875);
          // Thresholds used by bucketNear
          int notch = race5.fireCooldown >> 5;
          race5.aimAngle = notch;
          race5.burnTimer = race5.aimAngle + (notch << 1);
          race5.carSpeed = race5.burnTimer + (notch << 2);
          race5.dodgeMeter = race5.carSpeed + (notch << 2);
          int[] baseAngles;
          (baseAngles = new int[ctl2.getGearCount()])[0] = 0;
          baseAngles[1] = 0;
          for (int i = 2; i < baseAngles.length; i++) {
            baseAngles[i] = p.getGearMaxSpeed(i - 2);
          }
          race5.baseAngles = baseAngles;
          int[] deltaVals = new int[ctl2.getGearCount()];
          for (int i = 0; i < deltaVals.length; i++) {
            deltaVals[i] = FixedMath.divide(65536,
                p.getGearMaxSpeed(i) - race5.baseAngles[i]);
          }
          race.buildTrackModel();
          RaceScreen race6 = race;
          int n = 0;
          for (int i = 0; i < race6.actors.length; i++) {
            Vehicle body = race6.actors[race6.actors.length - i - 1];
            race6.actorOrder[i] = body;
            if (race6.animatedActors != null && body.isRacer()) {
              race6.animatedActors[n] = body;
              n++;
            }
          }
          race.sortBallsByKey();
          if (race.animatedActors != null) {
            race.sortDrawList();
          }
          for (int i = 0; i < race.actors.length; i++) {
            Vehicle body;
            if ((body = race.actors[i]).isActive()) {
              body.setDrawY(0);
            }
          }
          race.lastTicks = race.heading;
          race.active = false;
          race.bendRate = 0;
          race.flashTimer = 0;
          race.budget = 0;
          race.updateUnits(0);
          race.baseFlags = 0;
          race.setFlags(-1);
          race.applyInputState(0);
          race.refreshLayers();
          race.player.stopBlinking();
          race.dirtyFlag = false;
          race.updateWindow();
          race.bendTarget = race.computeSeed();
          race.updateFlags();
          race.introTime = 0;
          if (race.stateCode == 100 && !race.controlsLocked) {
            race.scene.setStoredValue(race.restartCode());
          }
          race.scene.unloadSound(5);
          race.scene.unloadSound(4);
          race.coinsCollected = race.getRankTier();
        }
        break;
      case 41:
        setFlags(131072);
        maybeSendStop();
        break;
      case 42:
        isFinal = false;
        updateFlags();
        refreshLayers();
        if (mode == 6) {
          playCue(244, true);
        }
        break;
      case 43:
        isFinal = false;
        updateFlags();
        refreshLayers();
        if (mode == 5) {
          playCue(243, true);
        } else if (mode == 2) {
          playCue(236, true);
        }
        break;
      case 44:
        {
          isFinal = true;
          updateFlags();
          refreshLayers();
          playCue(231, true);
          this.scene.updateAchievement(2097152, 1);
        }
        break;
      case 45:
      case 46:
      case 47:
        {
          RaceScreen race = this;
          Context ctl = this.scene;
          race.scene.setAchievementsEnabled(true);
          if (ctl.isCareerMode()) {
            byte slot;
            byte slotA = Context.getEventResult(slot = ctl.getCurrentEvent());
            int countA = ctl.getPrize(slot, slotA);
            byte modeB = race.getRankTier();
            race.bestLap = Math.max(0,
              ctl.getPrize(slot, modeB) + race.boostDelta);
            if (race.bestLap > countA) {
              ctl.addMoney(race.bestLap - countA);
            }
            if (race.hasTurnInput()) {
              ctl.completeEvent(race.scene.getCurrentEvent());
              byte found;
              if ((found = ctl.getRewardCar(slot)) != -1
                  && !ctl.isCarOwned(found)) {
                ctl.addCar(found);
              }
            }
            ctl.addRecentResult(0, 0, modeB);
            ctl.addEventFlags(slot, race.getBoostTier());
            ctl.setPrizeLevel(modeB);
            ctl.submitResult(modeB);
            if (!race.isFinal) {
              ctl.submitRaceTime(race.readDelta());
              ctl.submitLapTime(race.brakeForce);
            }
            ctl.setLastRaceTime(race.readDelta());
            switch (race.mode) {
              case 3:
                ctl.submitScore(race.sumPositiveDeltas());
                break;
              case 6:
                ctl.submitPoints(race.flyTotal);
                break;
            }
          }
          ctl.saveProgress();
        }
        break;
    }
  }

  public final void handleKeyPress(int key) {
    int keyAction;
    // Only actions 19, 24 and 35 unlock audio. Every other action locks it.
    switch (keyAction = audio.getGroup(key)) {
      case 19:
      case 24:
      case 35:
        scene.setAchievementsEnabled(true);
        break;
      default:
        scene.setAchievementsEnabled(false);
        break;
    }
  }

  public final void setSpeed(int key) {
    if (audio.getGroup(key) != -1) {
      setPaused(false);
    }
    if (key == 52) {
      crossfade = true;
    }
  }

  public final void refresh() {
  }

  public final int getX(int key) {
    switch (key) {
      case 36:
        return -4;
      case 37:
      case 39:
      case 41:
        return -1;
      case 52:
        if (controlsLocked) {
          return -1;
        }
        break;
      default:
        break;
    }
    return -2;
  }

  public final int getY(int key) {
    // A busy audio state overrides the per-key policy.
    if (audio.isBusy()) {
      return -5;
    }
    switch (key) {
      case 37:
      case 39:
      case 41:
      case 55:
      case 56:
        return -1;
      default:
        return -3;
    }
  }

  public final boolean isFinished() {
    return flagged;
  }

  public final void pause() {
    setPaused(true);
  }

   public final TextBuffer getChild(int key) {
      TextView pad;
      TextBuffer buffer = (pad = this.input).nextBuffer();
      if (key == 101) {
         pad.appendInt(this.scene.convertUnits(this.player.getSpeed() >> 12));
         buffer.append(" ");
         if (Context.isDefaultUnits()) {
            pad.appendBuffer(this.input.obtainBuffer(220));
         } else {
            pad.appendBuffer(this.input.obtainBuffer(221));
         }
      } else {
         if (key == 103) {
            TextBuffer result = buffer;
            int[] fields = this.scene.getMedalTargets(this.scene.getCurrentEvent());
            pad = this.input;
            switch (this.mode) {
               case 0: {
                  TextBuffer valueBuffer = this.input.nextBuffer();
                  (result = pad.nextBuffer()).append(this.input.obtainBuffer(195));
                  result.append(" ");
                  this.scene.formatTime(this.readDelta(), 0, valueBuffer);
                  result.append(valueBuffer);
                  result.append(" ");
                  result.append(this.buildPositionText());
                  result.append(" ");
                  result.append(this.input.obtainBuffer(226));
                  break;
               }
               case 1:
               case 2: {
                  TextBuffer valueBuffer = this.input.nextBuffer();
                  result = pad.nextBuffer();
                  result.append(this.input.obtainBuffer(195));
                  result.append(" ");
                  this.scene.formatTime(this.readDelta(), 0, valueBuffer);
                  result.append(valueBuffer);
                  result.append(" ");
                  result.append(this.buildPositionText());
                  result.append(" ");
                  result.append(this.buildLapText());
                  break;
               }
               case 3: {
                  result = pad.nextBuffer();
                  result.append(this.input.obtainBuffer(196));
                  result.append(" ");
                  result.appendInt(this.scene.convertUnits(fields[2]) >> 16);
                  result.append(" ");
                  result.append(this.input.obtainBuffer(29));
                  result.append(" ");
                  TextBuffer valueBuffer = this.input.nextBuffer();
                  int delta = this.sumPositiveDeltas();
                  int scaled = this.scene.convertUnits(delta);
                  this.scene.formatNumber(scaled, false, valueBuffer);
                  result.append(valueBuffer);
                  break;
               }
               case 4:
               case 5: {
                  TextBuffer valueBuffer = this.input.nextBuffer();
                  result = pad.nextBuffer();
                  result.append(this.input.obtainBuffer(195));
                  result.append(" ");
                  this.scene.formatTime(this.readDelta(), 0, valueBuffer);
                  result.append(valueBuffer);
                  break;
               }
               case 6: {
                  TextBuffer valueBuffer = this.input.nextBuffer();
                  result = pad.nextBuffer();
                  result.append(this.input.obtainBuffer(195));
                  result.append(" ");
                  this.scene.formatTime(this.basePos, 0, valueBuffer);
                  result.append(valueBuffer);
                  result.append(" ");
                  result.append(this.input.obtainBuffer(183));
                  result.append(" ");
                  result.appendInt(this.flyTotal);
                  result.append(" ");
                  break;
               }
               case 7:
                  if (this.limit <= 0) {
                     result.append("");
                     return result;
                  }

                  int[] args;
                  (args = ScratchBuffers.getInstance().borrowIntBuffer(2))[0] = this.limit;
                  args[1] = this.stage > 23 ? 5 : 8;
                  pad.formatTemplate(result, pad.obtainBuffer(228), args);
                  ScratchBuffers.getInstance().releaseIntBuffer();
                  return result;
               default:
                  return result;
            }

            return result;
         }

         if (key == 168) {
            TextBuffer text = buffer;
            switch (this.mode) {
               case 0:
                  int ratio = this.player == null ? 0 : (this.player.isSpinning() ? 65536 : FixedMath.divide(this.player.getBoostTime(),
                          this.scene.getBoostFactor()));
                  int percent = FixedMath.multiply(ratio, 6553600);
                  text.appendInt(percent >> 16);
                  text.append("%");
                  return text;
               default:
                  return text.append("");
            }
         }

         if (key == 153) {
            if (this.getRankTier() != -1) {
               buffer = this.scene.getMedalTargetText(this.getRankTier(), buffer);
            }

            return buffer;
         }

         if (key != 104) {
            if (key == 106) {
               switch (this.bonusKind) {
                  case 3:
                  case 4:
                     return this.currentBuffer;
                  default:
                     return buffer;
               }
            }

            if (key == 105) {
               return this.input.obtainBuffer(207).concat(this.bonusOffset);
            }

            if (key == 107) {
               return this.auxBuffer;
            }

            if (key == 169) {
               // This returns the shared messageBuffer field (playCue's main line). Edits by the
               // caller persist.
               return this.messageBuffer;
            }

            if (key == 157) {
               buffer.append("");
               return buffer;
            }

            if (key == 158) {
               buffer.append("");
               return buffer;
            }

            if (key == 140) {
               return buffer.append(this.input.obtainBuffer(195));
            }

            if (key == 147) {
               byte precision = 0;
               this.scene.formatTime(this.readDelta(), precision, buffer);
               return buffer;
            }

            if (key == 141) {
               return buffer.append(this.input.obtainBuffer(194));
            }

            if (key == 148) {
               byte tier;
               if ((tier = this.getRankTier()) == 3) {
                  return this.input.obtainBuffer(121);
               }

               if (tier == 2) {
                  return this.input.obtainBuffer(120);
               }

               if (tier == 1) {
                  return this.input.obtainBuffer(119);
               }

               return this.input.obtainBuffer(6);
            }

            if (key == 142) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 4:
                  case 5:
                  case 6:
                     buffer.append(this.input.obtainBuffer(188));
                     break;
                  case 3:
                     buffer.append(this.input.obtainBuffer(189));
                     break;
                  default:
                     return buffer;
               }

               return buffer;
            }

            if (key == 149) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 4:
                  case 5:
                  case 6:
                     pad.appendInt(this.scene.convertUnits(this.player.getSpeed() >> 12));
                     pad.appendText(" ");
                     if (Context.isDefaultUnits()) {
                        buffer.append(this.input.obtainBuffer(220));
                     } else {
                        buffer.append(this.input.obtainBuffer(221));
                     }

                     return buffer;
                  case 3:
                     TextBuffer valueBuffer = this.input.nextBuffer();
                     int delta = this.sumPositiveDeltas();
                     int scaled = this.scene.convertUnits(delta);
                     this.scene.formatNumber(scaled, false, valueBuffer);
                     buffer.append(valueBuffer);
                     buffer.append(" ");
                     if (Context.isDefaultUnits()) {
                        buffer.append(this.input.obtainBuffer(220));
                     } else {
                        buffer.append(this.input.obtainBuffer(221));
                     }

                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 143) {
               switch (this.mode) {
                  case 1:
                  case 2:
                     buffer.append(this.input.obtainBuffer(177));
                     return buffer;
                  default:
                     buffer.append("");
                     return buffer;
               }
            }

            if (key == 150) {
               switch (this.mode) {
                  case 1:
                  case 2:
                     this.scene.formatTime(this.brakeForce, 0, buffer);
                     return buffer;
                  default:
                     buffer.append("");
                     return buffer;
               }
            }

            if (key == 144) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                     buffer.append(this.input.obtainBuffer(186));
                     return buffer;
                  case 5:
                  case 6:
                     buffer.append(this.input.obtainBuffer(187));
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 151) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     this.scene.formatMoney(this.boostDelta, buffer);
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 145) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     buffer.append(this.input.obtainBuffer(185));
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 152) {
               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     this.scene.formatMoney(this.bestLap, buffer);
                     return buffer;
                  default:
                     return buffer;
               }
            }

            if (key == 146) {
               if (this.isFinal) {
                  return buffer.append("");
               }

               switch (this.mode) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 5:
                     if (Context.getEventResult(this.scene.getCurrentEvent()) > this.scene.previousResult) {
                        return buffer.append(this.input.obtainBuffer(184));
                     }

                     if (Context.getBestTime(this.scene.getCurrentEvent()) < this.scene.previousBestTime) {
                        return buffer.append(this.input.obtainBuffer(184));
                     }
                     break;
                  case 4:
                  case 6:
                     if (Context.getEventResult(this.scene.getCurrentEvent()) > this.scene.previousResult) {
                        return buffer.append(this.input.obtainBuffer(184));
                     }
                     break;
                  default:
                     break;
               }

               return buffer.append("");
            }

            if (key == 159) {
               if (this.getRankTier() == -1) {
                  buffer.append(this.input.obtainBuffer(192));
               } else {
                  buffer.append(this.input.obtainBuffer(193));
               }

               return buffer;
            }

            // Keys still unmatched go to this switch. Keys 103 and 105 to 107 never get here
            // because earlier branches return for them. Key 104 skips this switch and ends at the
            // appendInt(0) below. Listed and unknown codes both go to scene.appendFor.
            TextBuffer out = buffer;
            final int code = key;
            RaceScreen me = this;
            switch (code) {
               case 66:
                  return me.input.formatPageLabel(out);
               case 67:
                  me.scene.formatNumber(me.player.getDisplaySpeed(), false, out);
                  return out;
               case 69:
               case 70:
               case 71:
               case 72:
               case 73:
               case 74:
               case 75:
               case 76:
               case 77:
               case 78:
               case 79:
               case 80:
               case 81:
               case 82:
               case 83:
               case 84:
               case 85:
               case 87:
               case 90:
               case 91:
               case 94:
               case 95:
               case 98:
               case 99:
               case 102:
               case 103:
               case 104:
               case 105:
               case 106:
               case 107:
               case 111:
               default:
                  return me.scene.getDynamicText(code, out);
               case 86:
                  int level;
                  switch (level = me.player.getModel()) {
                     case 0:
                        me.input.appendToken(179);
                        return out;
                     case 1:
                        me.input.appendToken(180);
                        return out;
                     case 2:
                        me.input.appendToken(181);
                        return out;
                     default:
                        me.input.appendInt(level + 1);
                        return out;
                  }
               case 88:
                  return me.input.obtainBuffer(195);
               case 89:
                  if (me.scene.isCareerMode()) {
                     int lap = me.bestLap;
                     me.scene.formatMoney(lap, out);
                  }
                  break;
               case 92:
                  me.input.appendInt(0);
                  break;
               case 93:
                  me.scene.formatLapTime(me.brakeForce, out);
                  break;
               case 96:
               case 110:
                  if (me.stage != 0) {
                     me.input.appendToken(me.getStageIcon());
                  }
                  break;
               case 97:
               case 109:
                  if (me.stage != 0) {
                     me.input.appendToken(79);
                  }
                  break;
               case 100:
                  Context.appendStars(me.getBoostTier(), out);
                  break;
               case 108:
                  if (me.mode == 7) {
                     return me.input.obtainBuffer(214);
                  } else {
                     return me.input.obtainBuffer(48);
                  }
               case 112:
                  if (me.audio.getCurrent() == 48) {
                     me.input.appendToken(me.getStageIcon());
                  } else if (me.audio.getCurrent() == 55 || me.audio.getCurrent() == 56 || me.audio.getCurrent() == 57) {
                     TextView labels = me.input;
                     int textId;
                     switch (me.audio.getCurrent()) {
                        case 55:
                           textId = 47;
                           break;
                        case 56:
                           textId = 198;
                           break;
                        case 57:
                           textId = 52;
                           break;
                        default:
                           textId = -1;
                           break;
                     }

                     return labels.obtainBuffer(textId);
                  }
                  break;
               case 113:
                  if (me.audio.getCurrent() == 48) {
                     me.input.appendToken(79);
                  } else {
                     TextView labels = me.input;
                     // Keys 55 and 56 share string 205. An unmatched key returns the static
                     // PLACEHOLDER_TEXT, which is shared by every instance.
                     switch (me.audio.getCurrent()) {
                        case 55:
                           return labels.obtainBuffer(205);
                        case 56:
                           return labels.obtainBuffer(205);
                        case 57:
                           return labels.obtainBuffer(48);
                        default:
                           return PLACEHOLDER_TEXT;
                     }
                  }
            }

            return out;
         }

         pad.appendInt(0);
      }

      return buffer;
   }

   private void updateFlags() {
      if (this.scene.isCareerMode()) {
         this.scene.updateAchievement(1048576, Context.getMoney());
      }

      if (!this.scene.isReversed()) {
         // Lap count and health flags are written only while the scene is unlocked. The live
         // mask above does not depend on the lock.
         this.scene.updateAchievement(128, this.player.getPoints());
         this.scene.updateAchievement(262144, this.player.getHitCount());
      }

   }

   private void setPaused(boolean flagged) {
      this.pulse = 600;
      this.flagged = flagged;
   }

   public final int getValue(int opcode) {
      int currentKey = this.audio.getCurrent();
      switch (opcode) {
         case 3:
            return -1;
         case 2:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 20:
         case 23:
         case 24:
         default:
            break;
         case 18:
            if (!this.input.canScroll(-1)) {
               return -1;
            }
            break;
         case 19:
            if (!this.input.canScroll(1)) {
               return -1;
            }
            break;
         case 21:
            if (currentKey != 41 && currentKey != 39 && currentKey != 49) {
               return -1;
            }
            break;
         case 22:
            // blinks while the pulse timer runs, otherwise follows the key state
            boolean visible;
            if (this.pulse > 0) {
               visible = this.pulse / 100 % 2 == 0;
            } else {
               int key = this.audio.getCurrent();
               ActionTree keys;
               if ((keys = this.audio).getGroup(key) != -1) {
                  visible = !this.audio.isBusy();
               } else {
                  visible = true;
               }
            }

            if (!visible) {
               return -1;
            }
            break;
         case 25:
            if (this.mode == 7) {
               return -1;
            }
            break;
         case 26:
            // Opcode 26 is kept only outside mode 7 and only while the scene is live.
            if (this.mode != 7 && this.scene.isCareerMode()) {
               return 0;
            }

            return -1;
      }

      return 0;
   }

   public final void paintSprite(Graphics g, int item, int left, int top, int right, int bottom) {
      switch (item) {
         case 2:
            int height = bottom - top;
            int width = right - left;
            int x = left;
            int y = top;
            RaceScreen me = this;
            if (me.dirtyFlag) {
               if (me.buttonK.isActive()) {
                  me.buttonK.paint(g, x - 6, y - 6);
               } else {
                  me.buttonK.select(255, 4);
               }
            } else {
               SpriteRenderer.drawFrame(g, 254, 0, x - 6, y - 6);
            }

            // fixed-point map zoom: 1.5 at rest, easing down to 0.8
            int playerSpeed;
            int zoom;
            if ((playerSpeed = this.player.getSpeed()) < 491520) {
               // Zoom falls linearly from 98304 (1.5) and reaches 52428 (0.8) right at the
               // threshold, so the two branches meet. 491520 is 7.5 in 16.16, 8738 is about 2/15,
               // and -45876 is -0.7. The factor mul(playerSpeed, 8738) runs 0 to 1 and the zoom is 1.5 -
               // 0.7 times it. For example, playerSpeed 245760 (3.75) gives a factor of 0.5 and a zoom of
               // about 75366 (1.15).
               zoom = 98304 + FixedMath.multiply(FixedMath.multiply(playerSpeed, 8738), -45876);
            } else {
               zoom = 52428;
            }

            this.placeMapMarkers();
            int sizeX = this.player.getMapNode().getX();
            int sizeY = this.player.getMapNode().getY();
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            this.currentShape.setIdentity();
            this.currentShape.translate((x << 16) + (width >> 1 << 16), (y << 16) + (height >> 1 << 16));
            this.currentShape.setHeading(this.heading);
            this.currentShape.translate(FixedMath.multiply(sizeX, zoom), FixedMath.multiply(sizeY, zoom));
            this.currentShape.scale(-zoom, -zoom);
            this.renderer.update(this.currentShape);
            g.setClip(x, y, width, height);
            this.renderer.draw(g, null);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.setColor(16776960);
            g.fillRect(x + (width >> 1) - 1, y + (height >> 1) - 1, 3, 3);
            return;
         case 3:
         case 4:
         case 5:
         default:
            return;
         case 6:
            this.input.drawLayout(left, top, right, bottom, 26);
      }

   }


    public final void paintLayer(Graphics graphics, int kind, int x, int y) {
        switch (kind) {
            case 1: {
                int state = audio.getCurrent();
                boolean drawCurtain = !audio.isOnStack((short) 41);
                // In states 52, 53 and 54 the scene is redrawn only on request or during a
                // crossfade. In every other state it is redrawn every frame. The camera below
                // are drawn in both cases.
                if (audio.isBusy() || crossfade || state != 52 && state != 54 && state != 53) {
                    graphics.setClip(0, 0, screenWidth, activeCount);
                    updateWindow();
                    Image back = decalImage;
                    int bgWidth = back.getWidth();
                    int bgHeight = back.getHeight();
                    int horizonY = 0 + activeCount - 64 + (FixedMath.multiply(phase - 65536, 2097152) + 32768 >> 16);
                    int highest = 0;
                    int[] rowTops = angles;
                    for (int row = 0; row < lives; row++) {
                        if (rowTops[row] > highest) {
                            highest = rowTops[row];
                        }
                    }
                    if (horizonY < activeCount - highest) {
                        horizonY = activeCount - highest;
                    }
                    int skyBottom;
                    if ((skyBottom = horizonY - bgHeight) > 0) {
                        // sky gradient: stripes doubling in height towards the top
                        int[] palette = THEME_GRADIENTS[scene.getTrackType()];
                        int stripe = 3;
                        int stripeY = skyBottom - 3;
                        for (int k = 0; k < palette.length; k++) {
                            graphics.setColor(palette[k] >> 16 & 0xff, palette[k] >> 8 & 0xff, palette[k] & 0xff);
                            graphics.fillRect(0, stripeY, screenWidth, stripe);
                            stripe <<= 1;
                            stripeY -= stripe;
                        }
                        graphics.fillRect(0, stripeY, screenWidth, stripe);
                    }
                    int scrollX;
                    for (scrollX = (backgroundScroll >> 16) - mixLevels[0]; scrollX < 0; scrollX += bgWidth) {}
                    for (; scrollX >= bgWidth; scrollX -= bgWidth) {}
                    int drawX = 0;
                    do {
                        graphics.drawRegion(back, scrollX, 0, bgWidth - scrollX, bgHeight, 0, drawX, horizonY, 36);
                        drawX += bgWidth - scrollX;
                        scrollX = 0;
                    } while (drawX < screenWidth);
                    if (introElapsed < introDuration) {
                        rowHeights[0] = 64;
                        angles[0] = 12 + (introZoom + 32768 >> 16);
                        lives = 1;
                    } else {
                        // split the visible road into rows, one per track segment
                        SplinePath road = track;
                        int roadLength = road.getTotalLength();
                        int segments = road.getCount();
                        int position = bonus;
                        int segment = road.findSegment(player.getTrackPosition());
                        int remaining = 655360;
                        int slope = 65536;
                        int base = phase - 65536;
                        int rows = 0;
                        int next;
                        int span;
                        if ((next = segment + 1) == segments) {
                            span = roadLength - position;
                        } else if ((span = road.getDistance(next) - position) < 0) {
                            span += roadLength;
                        }
                        int[] spans = bandA;
                        int[] slopes = bandB;
                        int[] heights = cols;
                        while (span <= remaining) {
                            spans[rows] = span;
                            slopes[rows] = slope;
                            rows++;
                            remaining -= span;
                            position += span;
                            if (++segment >= segments) {
                                segment -= segments;
                                position -= roadLength;
                            }
                            if ((next = segment + 1) == segments) {
                                span = roadLength - position;
                            } else if ((span = road.getDistance(next) - position) < 0) {
                                span += roadLength;
                            }
                            slope = heights[segment] - base;
                        }
                        spans[rows] = remaining;
                        slopes[rows] = slope;
                        rows++;
                        lives = rows;
                        int accumulated = 0;
                        int count = lives;
                        for (int row = 0; row < count; row++) {
                            int rowSlope = bandB[row];
                            int height = FixedMath.multiply(bandA[row], LIMIT_B);
                            rowHeights[row] = height + 32768 >> 16;
                            accumulated += FixedMath.multiply(height, rowSlope);
                            angles[row] = accumulated + 32768 >> 16;
                        }
                    }
                    int bands = bandCount;
                    int[] data = bandData;
                    for (int band = 0; band < bands; band++) {
                        int base = band * 3;
                        int color = data[base];
                        int top = data[base + 1];
                        int height;
                        if (band != bands - 2) {
                            height = data[base + 2];
                        } else {
                            height = activeCount - top;
                        }
                        graphics.setColor(color);
                        graphics.fillRect(0, top, screenWidth, height);
                    }
                    bandCount = 0;
                    bandIndex = 0;
                    data[1] = -1;
                    // farthest visible actor
                    int actorFrom = bonus;
                    Vehicle[] order = actorOrder;
                    int bestAhead = -1;
                    int bestActor = -1;
                    int actorHorizon = curve[0];
                    for (int n = 0; n < 30; n++) {
                        int ahead;
                        if ((ahead = wrappedDelta(actorFrom, order[n].getTrackPosition())) <= actorHorizon && ahead >= bestAhead) {
                            bestAhead = ahead;
                            bestActor = n;
                        }
                    }
                    lockedTarget = bestActor;
                    combo = lockedTarget;
                    // farthest visible traffic entry
                    int trafficFrom = bonus;
                    int[][] queue = commandQueue;
                    int bestTrafficAhead = -1;
                    int bestTraffic = -1;
                    int trafficHorizon = curve[0];
                    for (int n = 0; n < 100; n++) {
                        int ahead;
                        if ((ahead = wrappedDelta(trafficFrom, queue[n][2])) <= trafficHorizon && ahead >= bestTrafficAhead) {
                            bestTrafficAhead = ahead;
                            bestTraffic = n;
                        }
                    }
                    accumY = bestTraffic;
                    accumX = accumY;
                    int shift = FixedMath.multiply(player.getOffset(), scaleTable2[32] << 15) + 32768;
                    int horizonShift = FixedMath.multiply(shift, 52428) >> 16;
                    int roadX = mixLevels[0] - horizonShift + cameraOffset;
                    int drawn = 0;
                    int segIdx = 0;
                    int[] points = curve;
                    int[] rowTopsNow = angles;
                    int[] heights = rowHeights;
                    int roadLength = track.getTotalLength();
                    Image lineImage = backgroundImage;
                    int roadPosition = bonus;
                    int wave = FixedMath.multiply(roadPosition, 78643);
                    int[] lineOffsets = offsets;
                    // road rows from far to near, stepping scanlines with a line-drawing error term
                    for (int row = lives - 1; row >= 0; row--) {
                        int rowHeight;
                        if ((rowHeight = heights[row]) > 0) {
                            int current = points[segIdx];
                            int next = 0;
                            if (segIdx < 63) {
                                next = points[segIdx + 1];
                            }
                            int rowTop = rowTopsNow[row];
                            int cover = 0;
                            if (row > 0) {
                                for (int k = row - 1; k >= 0; k--) {
                                    if (rowTopsNow[k] > rowTopsNow[row]) {
                                        cover = rowTopsNow[k];
                                    }
                                }
                            }
                            segIdx = drawn;
                            int previousTop = 0;
                            if (row > 0) {
                                previousTop = rowTopsNow[row - 1];
                            }
                            int rise = rowTop - previousTop;
                            int error = rowHeight;
                            int twiceHeight = rowHeight << 1;
                            int twiceRise = rise << 1;
                            int lineY = 0 + activeCount - rowTop;
                            int endY = lineY + rise;
                            int startY = lineY;
                            if (rise > 0) {
                                if (rowHeight < rise) {
                                    for (; lineY < endY; lineY++) {
                                        if ((lineY - startY & 1) == 0) {
                                            drawStrip(graphics, lineImage, segIdx, lineY, next, roadX, roadLength, wave, lineOffsets);
                                        }
                                        if ((error += twiceHeight) >= twiceRise) {
                                            if (combo >= 0) {
                                                sweepNodes(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            if (accumX >= 0) {
                                                sweepCommands(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            error -= twiceRise;
                                            segIdx++;
                                            current = next;
                                            if (segIdx < 63) {
                                                next = points[segIdx + 1];
                                            } else {
                                                next = 0;
                                            }
                                        }
                                    }
                                } else {
                                    while (lineY < endY) {
                                        if (segIdx >= clipTable.length) {
                                            segIdx = clipTable.length - 1;
                                        }
                                        if ((error += twiceRise) > twiceHeight) {
                                            if ((lineY - startY & 1) == 0) {
                                                drawStrip(graphics, lineImage, segIdx, lineY, next, roadX, roadLength, wave, lineOffsets);
                                            }
                                            lineY++;
                                            error -= twiceHeight;
                                        }
                                        if (combo >= 0) {
                                            sweepNodes(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                        }
                                        if (accumX >= 0) {
                                            sweepCommands(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                        }
                                        segIdx++;
                                        current = next;
                                        if (segIdx < 63) {
                                            next = points[segIdx + 1];
                                            continue;
                                        }
                                        next = 0;
                                    }
                                }
                            } else if (rise < 0) {
                                int fall = -rise;
                                int twiceFall = fall << 1;
                                if (rowHeight < fall) {
                                    for (; lineY > endY; lineY--) {
                                        if ((error += twiceHeight) >= twiceFall) {
                                            if (combo >= 0) {
                                                sweepNodes(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            if (accumX >= 0) {
                                                sweepCommands(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            error -= twiceFall;
                                            segIdx++;
                                            current = next;
                                            if (segIdx < 63) {
                                                next = points[segIdx + 1];
                                            } else {
                                                next = 0;
                                            }
                                        }
                                    }
                                } else {
                                    while (lineY > endY) {
                                        if ((error += twiceFall) > twiceHeight) {
                                            if (combo >= 0) {
                                                sweepNodes(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            if (accumX >= 0) {
                                                sweepCommands(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            lineY--;
                                            error -= twiceHeight;
                                        }
                                        segIdx++;
                                        current = next;
                                        if (segIdx < 63) {
                                            next = points[segIdx + 1];
                                            continue;
                                        }
                                        next = 0;
                                    }
                                }
                            } else if (rise == 0) {
                                int end = segIdx + rowHeight;
                                for (; segIdx < end; segIdx++) {
                                    next = 0;
                                    if (segIdx < 63) {
                                        next = points[segIdx + 1];
                                    }
                                }
                                if (combo >= 0) {
                                    sweepNodes(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                }
                                if (accumX >= 0) {
                                    sweepCommands(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                }
                            }
                            drawn += rowHeight;
                        }
                    }
                    // draw actors and traffic back to front
                    int actorsLeft = 0;
                    int actorSlot = lockedTarget;
                    int trafficLeft = 0;
                    int trafficSlot = accumY;
                    int clipBottom = 0;
                    Vehicle[] bodies = actorOrder;
                    graphics.setClip(0, 0, screenWidth, activeCount);
                    if (lockedTarget >= 0 && (actorsLeft = lockedTarget - combo) <= 0) {
                        actorsLeft += bodies.length;
                    }
                    if (accumY >= 0 && (trafficLeft = accumY - accumX) <= 0) {
                        trafficLeft += 100;
                    }
                    while (actorsLeft > 0 || trafficLeft > 0) {
                        Vehicle body = null;
                        int trafficIndex = -1;
                        boolean drawActor = true;
                        if (actorsLeft > 0 && trafficLeft > 0) {
                            int trafficDepth = commandQueue[trafficSlot][6];
                            if (bodies[actorSlot].getDrawWidth() <= trafficDepth) {
                                drawActor = false;
                            }
                        } else if (trafficLeft > 0) {
                            drawActor = false;
                        }
                        if (drawActor) {
                            body = bodies[actorSlot];
                            actorsLeft--;
                            if (--actorSlot < 0) {
                                actorSlot += bodies.length;
                            }
                        } else {
                            trafficIndex = trafficSlot;
                            trafficLeft--;
                            if (--trafficSlot < 0) {
                                trafficSlot += 100;
                            }
                        }
                        if (body != null) {
                            if (clipBottom != body.getDrawHeight()) {
                                clipBottom = body.getDrawHeight();
                                graphics.setClip(0, 0, screenWidth, activeCount - clipBottom);
                            }
                            if (drawActor && body.isActive() && body.isVisible()) {
                                if (body.getKind() == 0) {
                                    int bodyX = body.getDrawX();
                                    int bodyY = body.getDrawY();
                                    if (player.isSpinning()) {
                                        int animation;
                                        if ((animation = glideTarget.getIndex()) != 90 && animation != 91) {
                                            if (animation != leanLeftAnim && animation != leanRightAnim) {
                                                short lean;
                                                if (FixedMath.normalizeAngle(steerTarget - steerCurrent) < 0) {
                                                    lean = leanLeftAnim;
                                                } else {
                                                    lean = leanRightAnim;
                                                }
                                                glideTarget.select(lean, 16);
                                            } else if (!glideTarget.isActive()) {
                                                int hold;
                                                if (animation == leanLeftAnim) {
                                                    hold = 90;
                                                } else {
                                                    hold = 91;
                                                }
                                                glideTarget.select(hold, 16);
                                            }
                                        }
                                        glideTarget.paint(graphics, bodyX, bodyY);
                                        continue;
                                    }
                                    int pose = poseIndex;
                                    if (brakeGauge.isActive() && paused && brakeGauge.getPosition() < 3) {
                                        brakeGauge.paint(graphics, gaugeX, gaugeY);
                                    }
                                    glideTarget.select(bodyFrames[pose], 4);
                                    glideTarget.paint(graphics, bodyX, bodyY);
                                    if (pose != 0 && pose != 8) {
                                        overlaySprite.select(overlayFrames[pose], 4);
                                        if (player.isBlinking()) {
                                            overlaySprite.paint(graphics, bodyX, bodyY);
                                        }
                                    }
                                    if (dirSprite.isActive()) {
                                        short frame;
                                        if ((frame = WHEEL_FRAMES[pose]) == -1) {
                                            dirSprite.setActive(false);
                                        } else {
                                            dirSprite.select(frame, 4);
                                            dirSprite.paint(graphics, bodyX, bodyY);
                                        }
                                    }
                                    if (extraSprite.isActive()) {
                                        extraSprite.paint(graphics, bodyX, bodyY);
                                    }
                                    if (dirSpriteAlt.isActive()) {
                                        short frame = WHEEL_FRAMES[pose];
                                        dirSpriteAlt.select(frame, 4);
                                        dirSpriteAlt.paint(graphics, bodyX, bodyY);
                                    }
                                    if (angleSprite != null && angleSprite.isActive()) {
                                        short[] frames = BODY_FRAMES;
                                        // Alt mode always uses BODY_FRAMES. Otherwise the variant
                                        // picks the table, and variants above 2 also use
                                        // BODY_FRAMES.
                                        switch (scene.isReversed() ? 3 : this.getRandomVariant()) {
                                            case 0:
                                                frames = LIGHT_FRAMES;
                                                break;
                                            case 1:
                                                frames = SMOKE_FRAMES;
                                                break;
                                            case 2:
                                                frames = SHADOW_FRAMES;
                                                break;
                                            default:
                                                break;
                                        }
                                        angleSprite.select(frames[pose], 4);
                                        angleSprite.paint(graphics, bodyX, bodyY);
                                    }
                                    short colorFrameA;
                                    if (buttonB.isActive() && (colorFrameA = SPARK_FRAMES[pose]) > -1) {
                                        buttonB.select(colorFrameA, 4);
                                        buttonB.paint(graphics, bodyX, bodyY);
                                    }
                                    short colorFrameB;
                                    if (buttonC.isActive() && (colorFrameB = DUST_FRAMES[pose]) > -1) {
                                        buttonC.select(colorFrameB, 4);
                                        buttonC.paint(graphics, bodyX, bodyY);
                                    }
                                    if (brakeGauge.isActive() && !paused || brakeGauge.getPosition() >= 3 && brakeGauge.isActive()) {
                                        brakeGauge.paint(graphics, gaugeX, gaugeY);
                                    }
                                    MenuCursor effect;
                                    if ((effect = player.getAnimation()) != null && effect.isActive()
                                            && SpriteRenderer.findAnchor(drawOffset, glideTarget.getIndex(), glideTarget.getPosition(), 0)) {
                                        effect.paint(graphics, player.getDrawX() + drawOffset[0], player.getDrawY() + drawOffset[1]);
                                    }
                                    continue;
                                }
                                Context ctrl = scene;
                                if (body.hasFlag(1)) {
                                    int model = body.getModel();
                                    int depthFrame = bucketRange(body.getDrawWidth());
                                    short frameId;
                                    if (body.getKind() != 7 && body.getKind() != 9) {
                                        frameId = ctrl.getCarModelId(model);
                                    } else {
                                        frameId = ctrl.getCarShadowId(model);
                                    }
                                    SpriteRenderer.drawFrame(graphics, frameId, depthFrame, body.getDrawX(), body.getDrawY());
                                    MenuCursor effect;
                                    if ((effect = body.getAnimation()) != null) {
                                        if (model == 3) {
                                            short effectFrame = DIGIT_FRAMES[depthFrame];
                                            int crash;
                                            if ((crash = body.getState()) != 1 && crash != 2) {
                                                effect.select(effectFrame, 4);
                                                SpriteRenderer.findAnchor(drawOffset, frameId, depthFrame, 0);
                                                effect.paint(graphics, body.getDrawX() + drawOffset[0], body.getDrawY() + drawOffset[1]);
                                            }
                                        }
                                    }
                                    continue;
                                }
                                SpriteRenderer.drawFrame(graphics, -1, bucketRange(body.getDrawWidth()), body.getDrawX(), body.getDrawY());
                            }
                            continue;
                        }
                        if (trafficIndex != -1) {
                            int[] entry = commandQueue[trafficIndex];
                            int frameId = entry[0];
                            int type = entry[1];
                            int depth = entry[6];
                            int size = entry[4];
                            int entryX = entry[7];
                            int entryY = entry[8];
                            int flip = entry[3];
                            if (frameId >= 0) {
                                if (type == 1) {
                                    int scale = counterA + FixedMath.multiply(size << 16, counterB);
                                    SpriteRenderer.drawScaledFrame(graphics, frameId, 0, entryX, entryY, scale, scale, flip > 0);
                                    continue;
                                }
                                int far = depth;
                                SpriteRenderer.drawFrame(graphics, frameId,
                                        depth > 537591 ? 0
                                        : far > 458752 ? 1
                                        : far > 393216 ? 2
                                        : far > 327680 ? 3
                                        : far > 262144 ? 4 : far > 196608 ? 5 : far > 65536 ? 6 : 7, entryX, entryY);
                            }
                        }
                    }
                    if (audio.getCurrent() == 41 || audio.getCurrent() == 49) {
                        if (Context.isTutorialEnabled()) {
                            if (leftRival != null && Math.abs(leftRival.getDistanceToPlayer()) < 602932) {
                                if (!scene.isReversed()) {
                                    drawLabel(graphics, leftRival);
                                } else {
                                    drawIcon(graphics, leftRival);
                                }
                            }
                            if (cursor != null && Math.abs(cursor.getDistanceToPlayer()) < 301466) {
                                if (!scene.isReversed()) {
                                    drawLabel(graphics, cursor);
                                } else {
                                    drawIcon(graphics, cursor);
                                }
                            }
                            if (bestNear != null && Math.abs(bestNear.getDistanceToPlayer()) < 301466 && !scene.isReversed()) {
                                drawCar(graphics, bestNear);
                            }
                            if (bestFar != null && Math.abs(bestFar.getDistanceToPlayer()) < 301466 && !scene.isReversed()) {
                                drawCar(graphics, bestFar);
                            }
                        }
                    }
                    // Restores the full-canvas clip for the HUD and camera, then clears
                    // crossfade so that only one forced redraw happens.
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    crossfade = false;
                }
                if (state == 39) {
                    // banner slides down from above the screen
                    int bannerHeight = SpriteRenderer.getWidth(226, 0);
                    int bannerTop = SpriteRenderer.getMinX(226, 0) + (bannerHeight >> 1);
                    int startY = -(bannerTop + bannerHeight << 16);
                    int progress = FixedMath.smoothStep(0, 1250, introTimer);

                    int bannerX = cameraOffset;
                    int bannerY = startY + FixedMath.multiply(progress, 0 - startY) >> 16;
                    bannerSprite.paint(graphics, bannerX, bannerY);
                }
                if (drawCurtain) {
                    int alpha = camera.getKeyframeValue(24, 0);
                    camera.drawFrame(graphics, 24, 0, 0, canvasWidth, canvasHeight, alpha);
                }
                switch (fadeMode) {
                    case 1:
                    case 2:
                        camera.drawFrame(graphics, 37, 0, 0, canvasWidth, canvasHeight, fadeAmount);
                        break;
                    default:
                        break;
                }
                if (shadeTimer > 0) {
                    camera.drawFrame(graphics, 36, 0, 0, canvasWidth, canvasHeight, 0);
                }
                if (effectTimer > 0) {
                    camera.drawFrame(graphics, 89, 0, 0, canvasWidth, canvasHeight, 0);
                }
                return;
            }
            case 3:
                this.scene.drawBackground(graphics, true);
                return;
            case 4: {
                int health = player.getHitCount() << 4;
                int maxHealth = player.getPoints() << 4;
                int lastFrame = SpriteRenderer.getGroupCount(265) - 1;
                int frameIndex;
                if (health != 0) {
                    frameIndex = FixedMath.multiply(FixedMath.divide(health, maxHealth), lastFrame << 16) >> 16;
                    if (++frameIndex > lastFrame) {
                        frameIndex = lastFrame;
                    }
                } else {
                    frameIndex = 0;
                }
                SpriteRenderer.drawFrame(graphics, 265, frameIndex, x, y);
                return;
            }
            case 7: {
                int ratio;
                if ((ammo <= 0 || ammo / 200 % 2 != 0) && damageFlash > 0
                        && (ratio = FixedMath.multiply(655360, FixedMath.divide(boost, 6553600)) >> 16) >= 0) {
                    for (int k = 0; k < ratio; k++) {
                        graphics.setColor(16746564);
                        graphics.fillRect(x + k * 6, y, 5, 3);
                    }
                    for (int k = ratio; k < 10; k++) {
                        graphics.setColor(4473924);
                        graphics.fillRect(x + k * 6, y, 5, 3);
                    }
                }
                return;
            }
            case 8: {
                if (boost > 1310720 && !boostUsed) {
                    SpriteRenderer.drawFrame(graphics, 257, 1, x, y);
                    break;
                }
                SpriteRenderer.drawFrame(graphics, 257, 0, x, y);
                return;
            }
            case 16:
                if (mode == 3) {
                    int frame;
                    if ((frame = index) < deltas.length && markerTimer > 0) {
                        int nearest = Integer.MAX_VALUE;
                        Vehicle[] rivals = actors;
                        for (int n = 0; n < rivals.length; n++) {
                            Vehicle rival;
                            if ((rival = rivals[n]).isActive() && rival.getKind() == 21) {
                                int gap = -rival.getDistanceToPlayer();
                                if (n == 0 || Math.abs(gap) < Math.abs(nearest)) {
                                    nearest = gap;
                                }
                            }
                        }
                        if (nearest > 131072 && nearest < 655360) {
                            frame++;
                        }
                    }
                    SpriteRenderer.drawFrame(graphics, 266, frame, x, y);
                    return;
                }
                break;
            case 17:
                switch (mode) {
                    case 2: {
                        for (int piece = 0; piece < racerCount; piece++) {
                            if (piece == player.getMarker()) {
                                SpriteRenderer.drawFrame(graphics, 251, piece + 4, x, y + piece * 10);
                            } else {
                                SpriteRenderer.drawFrame(graphics, 251, piece, x, y + piece * 10);
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 18: {
                if (jumpPower <= 0 || jumpPower / 200 % 2 != 0) {
                    byte tier;
                    switch (tier = getRankTier()) {
                        case 1:
                            SpriteRenderer.drawFrame(graphics, 256, 2, x, y);
                            break;
                        case 2:
                            SpriteRenderer.drawFrame(graphics, 256, 1, x, y);
                            break;
                        case 3:
                            SpriteRenderer.drawFrame(graphics, 256, 0, x, y);
                            break;
                        default:
                            break;
                    }
                    if (coinsCollected != tier) {
                        jumpPower = gravity;
                        coinsCollected = tier;
                    }
                }
                return;
            }
            case 20:
                return;
            case 21:
                return;
            case 23:
                switch (mode) {
                    case 0:
                        SpriteRenderer.drawFrame(graphics, 268, 0, x, y);
                        break;
                    default:
                        break;
                }
                return;
            case 31: {
                if (!this.scene.isReversed() || !player.hasFlag(2097152)) {
                    if (slotCount <= 0 && alarmTimer <= 0) {
                        break;
                    }
                }
                if (audio.getCurrent() == 41) {
                    int frames = SpriteRenderer.getGroupCount(258);
                    int slide = momentum;
                    int maxStep = frames - 3 - 2;
                    int ratio;
                    if (slide < 0) {
                        ratio = FixedMath.divide(slide, -6553600);
                    } else {
                        ratio = FixedMath.divide(slide, 6553600);
                    }
                    int amount = Math.min(ratio, 65536);
                    int frame;
                    if (slide < 0) {
                        frame = 3 - (amount * 3 >> 16);
                    } else {
                        frame = 4 + (amount * maxStep >> 16);
                    }
                    if (frame > 0 && frame < frames - 1 && crashCount > 0) {
                        frame++;
                    }
                    SpriteRenderer.drawFrame(graphics, 258, frame, x, y);
                    int warning = 0;
                    if (momentum > 4915200 && crashCount > 0) {
                        warning++;
                    }
                    SpriteRenderer.drawFrame(graphics, 259, warning, x, y);
                }
                break;
            }
            default:
                break;
        }
    }

    public final boolean isVisible(int input) {
        return true;
    }

    public final void setParam(int keyCode, short value) {
        Context ctrl = this.scene;
        switch (keyCode) {
            case 7:
                input.scrollBy(1);
                break;
            case 8:
                input.scrollBy(-1);
                return;
            case 14:
                ctrl.cycleSoundMode(true);
                return;
            case 15:
                ctrl.cycleSoundMode(false);
                return;
            case 16:
                ctrl.setVibrationEnabled(!Context.isVibrationEnabled());
                return;
            case 17:
                ctrl.setTutorialEnabled(!Context.isTutorialEnabled());
                return;
            case 45:
                // A restart starts the stack afresh at the grid, as the race began.
                audio.scheduleMove(40);
                return;
            case 46:
                if (canCloseMenu()) {
                    closeMenu();
                    return;
                }
                audio.scheduleAdvance(56);
                return;
            case 47:
                this.resetRaceState();
                closeMenu();
                return;
            default:
                break;
        }
    }

    // ---- Helpers called above, and the ActorBase and Vehicle members without a twin.

    private int enemyHits;
    private int bossHits;

    /** ActorBase: a node move has completed; the race has nothing to do then. */
    public final void finish() {
    }

    /** Puts each active car's minimap marker at its place on the track (x, z); hides the rest. */
    private void placeMapMarkers() {
        int[] point = scratchB;
        for (int i = 0; i < this.actors.length; i++) {
            Vehicle car = this.actors[i];
            Joint marker = car.getMapNode();
            marker.setEnabled(car.isActive() && car.hasFlag(1));
            if (car.isActive()) {
                this.track.sample(car.getTrackPosition(), point, null, null);
                marker.setPosition(point[0], point[2]);
            }
        }
    }

    /** Picks the held pursuer at index, or the next held one after it; -1 when none is held. */

    private void selectSlot(int index) {
        this.selectedSlot = -1;
        for (int n = 0; n < 4; ++n) {
            int i = ((index + n) % 4 + 4) % 4;
            if (this.slots[i] != null) {
                this.selectedSlot = i;
                return;
            }
        }
    }

    /** Screen layout done once per screen: the road slope table and the resources of the race. */
    private void initLayout() {
        this.buildSlopeTable();
        this.buildResourceMask();
    }

    /**
     * The counters of resetRaceState, for the loading step and the grid, where the player car and
     * the HUD animations do not exist yet.
     */
    private void resetRace() {
        this.eventCount = 0;
        Context.clearInts(this.raceCounters, 0);
        this.lapCount = 0;
        this.score = 0;
        this.bonusScore = 0;
        this.health = this.maxHealth;
        this.sideFlags = 0;
        this.setStage(0);
    }

    /** Momentum is set (clamped by applyMomentum) rather than subtracted. */
    private void subtractTicks(int value) {
        this.applyMomentum(value);
    }

    private void addTicks(int delta) {
        this.applyMomentum(this.momentum + delta);
    }

    private void awardPoints(int points) {
        this.score += points >> 16;
    }

    private boolean canRecharge() {
        return !this.player.isBoosting() && this.isPlayable();
    }

    private void playHitEffect(int kind, int hitKind) {
        this.scene.vibrate(kind * 50);
    }

    private void setLastHeading(int value) {
        this.heading = value;
    }

    private int computeSeed() {
        return this.scene.randomRange(0, 65535);
    }

    /**
     * The node the menus open at after the race (Context.setStoredValue): the career map after a
     * career event, else the node the menus stored when they started the race.
     */
    private int restartCode() {
        return this.scene.isCareerMode() ? 28 : this.scene.getStoredValue();
    }

    private void setLayer(int phase) {
        this.introPhase = (byte) phase;
    }

    private void resetBonus() {
        this.bonusState = 0;
        this.bonusValue = 0;
    }

    /** Momentum ran out: the race is lost. */
    private void stopAll() {
        this.scene.stopCurrentMusic();
        this.audio.scheduleAdvance(43);
    }

    private void updateScenery(int dt) {
        this.updateWindow();
        this.trackCurve = this.integrateTrack();
        this.computeOffsets();
        this.refreshLayers();
    }

    private void updateCommon(int dt) {
        this.applyInputState(dt);

        // The main message line (budget) and the side one (auxTime) show for their time.
        if (this.budget > 0 && (this.budget -= dt) <= 0) {
            this.messageBuffer.setLength(0);
        }
        if (this.auxTime > 0 && (this.auxTime -= dt) <= 0) {
            this.auxBuffer.setLength(0);
        }

    }

    private boolean isPaused() {
        return this.audio.isOnStack((short) 52);
    }

    private void refreshLoading() {
        this.scene.scheduleGc(false);
    }

    private void resetView() {
        this.backgroundScroll = 0;
        this.trackCurve = 0;
    }

    /**
     * The HUD animations under their other names: the nitro flames (frame 200, drawn
     * by pose while boosting) and the wheels at a heavy boost (216); the rest select a frame on
     * first use.
     */
    private void setupHud() {
        this.boostGauge = this.dirSpriteAlt;
        this.angleSprite = this.boostFlag;

        this.buttonJ = new MenuCursor();
        this.buttonK = new MenuCursor();
    }

    private int computeTrackPosition() {
        return this.player.getTrackPosition();
    }

    private int currentMessageId() {
        return this.scene.getEventHintText(this.scene.getCurrentEvent());
    }

    /** 1 - (1 - t)^2 over the 4000 ms finish window (input 0 to 256000). */
    private int easeOut(int x) {
        int rest = 65536 - FixedMath.fraction(0, 256000, x);
        return 65536 - FixedMath.multiply(rest, rest);
    }

    private void finishTutorial() {
        this.audio.scheduleAdvance(42);
    }

    private boolean isActionKey() {
        return this.audio.isBusy();
    }

    /** The pause menu (52) closes from itself; elsewhere act 46 asks whether to quit (56). */
    private boolean canCloseMenu() {
        return this.audio.getCurrent() == 52;
    }

    /** Leaves the pause menu; the resume waits out pauseDelay (see setFrame). */
    private void closeMenu() {
        this.paused = false;
        this.resumePending = true;
        this.pauseDelay = 1;
    }

    // Vehicle's calls on its race screen.

    public final int getRaceFlags() {
        return this.courseId;
    }

    /** The player's lead over the racer behind, else over the racer ahead (negative), else 0. */
    public final int getLeadDistance() {
        return cursor != null ? -this.lastDelta : leftRival != null ? -leftRival.getDistanceToPlayer() : 0;
    }

    public final int getRoadAngle() {
        return this.heading;
    }

    public final boolean countEnemyHit() {
        return ++this.enemyHits >= this.scene.getEventTargetScore(this.scene.getCurrentEvent());
    }

    public final boolean countBossHit() {
        return ++this.bossHits >= 3;
    }
}
