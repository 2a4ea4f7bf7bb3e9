package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import com.ea.sdk.TextBuffer;

final class RaceScreen extends GameCanvas {

    private static final int[] TMP_RECT = new int[4];
    private static final int[] TMP_CLIP = new int[4];
    private static final int[] TMP_POINT = new int[2];
    private static Matrix sharedMatrix = new Matrix();
    private static int viewBottom;
    private int offsetX;
    private int offsetY;
    private boolean dirty;
    private static short[] firstShadeTable;
    private static short[] secondShadeTable;
    private static short[] thirdShadeTable;
    private static short[] fourthShadeTable;
    private static final int DEPTH_SCALE = MathUtil.divide(65536, MathUtil.multiply(131, 4194304));
    private static final int DEPTH_RANGE = MathUtil.divide(4194304, 655360);
    private static int depthNear;
    private static int depthFar;
    private static final short[] WHEEL_FRAMES = {221, 220, 219, 218, 216, 222, 223, 224, 225};
    private static final short[] BODY_FRAMES = {165, 158, 151, 144, 200, 172, 179, 186, 193};
    private static final short[] SHADOW_FRAMES = new short[]{168, 161, 154, 147, 203, 175, 182, 189, 196};
    private static final short[] LIGHT_FRAMES = new short[]{170, 163, 156, 149, 205, 177, 184, 191, 198};
    private static final short[] SMOKE_FRAMES = new short[]{167, 160, 153, 146, 202, 174, 181, 188, 195};
    private static final short[] SPARK_FRAMES = new short[]{137, 136, 135, 134, 142, 138, 139, 140, 141};
    private static final short[] DUST_FRAMES = new short[]{210, 209, 208, 207, 215, 211, 212, 213, 214};
    private static final short[] DIGIT_FRAMES = new short[]{77, 76, 75, 74, 73, 72, 71, 70};
    private static final int[][] THEME_GRADIENTS = new int[][]{
            {7708660, 7052529, 6133742, 5870828, 5738467, 5474519},
            {7183592, 6723040, 6656224, 5867226, 4815573, 3828937},
            {15705993, 15048327, 14062983, 12880775, 11436680, 10518150}
    };
    private int frameCounter;
    private Image backgroundImage;
    private int[] gradientBuffer;
    private int scrollX;
    private int scrollY;
    private int topColor;
    private int bottomColor;
    private int laneCount;
    private int[] laneLeft;
    private int[] laneRight;
    private int[] laneTop;
    private int[] laneBottom;
    private int laneStart;
    private int laneEnd;
    private int[] segmentOffsets;
    private int segmentCount;
    private int[] segmentHeights;
    private short[] segmentSprites;
    private int[] segmentColors;
    private int visibleSegments;
    private int[] segmentDepths;
    private int highlightIndex = -1;
    private int pendingIndex = -1;
    private Image decalImage;
    private int shakeX = 0;
    private int shakeY = 0;
    private int shakeTime = 0;
    private int flashTime = 0;
    private int fadeLevel = 0;
    private int[] slopeTable = null;
    private Target cursorTarget;
    private short[] trackLeftEdge;
    private short[] trackRightEdge;
    private int trackMinX;
    private int trackMaxX;
    private int trackMinY;
    private int trackMaxY;
    private int goalX;
    private int goalY;
    private int startX;
    private int startY;
    private int bonusCount = 0;
    private int bonusTimer = 0;
    private boolean bonusActive = false;
    private int comboCount = 0;
    private int comboTimer = 0;
    private Target finishTarget;
    private Target checkpointTarget;
    private Target boostTarget;
    private Target leftArrowTarget;
    private Target rightArrowTarget;
    private Target hazardTarget;
    private Target itemTarget;
    private Target bonusTarget;
    private short statusIcon;
    private short statusFrame;
    private static int viewLeft;
    private static int viewTop;
    private static int viewWidth;
    private static int viewHeight;
    private static int viewCenterX;
    private int countdownValue;
    private boolean countdownActive;
    private Body leaderBody;
    private Body rivalBody;
    private Body followBody;
    private int cameraTargetX;
    private int cameraTargetY;
    private boolean cameraLocked;
    private int raceType;
    private byte laneIndex;
    private byte courseId;
    private int finishTime;
    private int bestTime;
    private int elapsedTime;
    private int penaltyTime;
    private Overlay hud;
    private Shape trackShape;
    private boolean shapeReady;
    private int[] shapeX;
    private int[] shapeY;
    private int[] shapeZ;
    private int shapePointCount;
    private int shapeOffset = 0;
    private int maxHealth;
    private int health;
    private int[] laneTimes = new int[4];
    private int[] laneScores = new int[4];
    private int[] raceCounters = new int[]{0, 0, 0};
    private Body playerBody;
    private Body[] bodyPool;
    private int[][] bodyPositions;
    private Body[] activeBodies;
    private Body[] sortedBodies;
    private Body frontBody;
    private Body backBody;
    private Body nearestBody;
    private Body farthestBody;
    private int bodyCount;
    private int activeBodyCount;
    private boolean bodiesSorted;
    private int spawnTimer;
    private int spawnInterval;
    private int spawnLimit;
    private byte vehicleId;
    private int vehicleSpeed;
    private boolean boosting;
    private int boostTime;
    private int boostLevel;
    private int boostMax;
    private Body ghostBody;
    private StageData stageData;
    private Marker[] markers;
    private int[] markerX;
    private int[] markerY;
    private short[] markerFrames;
    private byte[] markerTypes;
    private boolean[] markerHit;
    private int targetScore;
    private int score;
    private int bonusScore;
    private int displayScore;
    private int scoreStep;
    private int multiplier;
    private int streak;
    private int bestStreak;
    private int hitCount;
    private int[] scoreHistory;
    private int historyLength;
    private int sideFlags;
    private int[] touchPoint = new int[2];
    private static int[][] cornerTable = new int[4][4];
    private int slotCount;
    private short slotIcon;
    private int selectedSlot = 0;
    private int selectionTimer = 0;
    private int slotScroll = 0;
    private TextBuffer slotLabel;
    private int slotLabelWidth;
    private Body[] slots = new Body[4];
    private int randomVariant = -1;
    private long resourceMask;
    private int loadDelay;
    private int loadIndex;
    private int resumeCountdown;
    private int introTimer;
    private boolean pausedInRace = false;
    private boolean paused;
    private boolean resumed;
    private boolean finished = false;
    private byte lastKey = -1;
    private Target pauseTarget;
    private Target retryTarget;
    private Target quitTarget;
    private int menuIndex;
    private static final int[] CORNER_OFFSETS_X = new int[]{-29491, -22937, 29491, 42598};
    private static final int[] CORNER_OFFSETS_Y = new int[]{-22937, -16384, 22937, 16384};
    private int lapCount;
    private int totalLaps;
    private boolean lastLap;
    private boolean newRecord = false;
    private int recordTimer = 0;
    private boolean recordShown;
    private static final int[] SPEED_FACTORS = new int[]{0, 65536, 78643, 91750};
    private int speedX;
    private int speedY;
    private int defaultSpeed;
    private int currentSpeed;
    private int acceleration;
    private int braking;
    private int steering;
    private int drift;
    private boolean accelPressed;
    private boolean brakePressed;
    private int pickupX;
    private int pickupY;
    private int pickupType;
    private int shieldCount;
    private int shieldTimer;
    private int slotEnergy;
    private int slotCharge;
    private int chargeMax;
    private int chargeRate;
    private int hoverIndex = -1;
    private int pressedIndex = -1;
    private int pointerX;
    private int pointerY;
    private int pointerTime;
    /**
     * Field initializers run after the GameCanvas constructor returns, so game is already set
     * here.
     */
    private final int screenWidth = this.game.getScreenWidth();
    private final int screenHeight = this.game.getScreenHeight();
    private int panelX;
    private int panelY;
    private static int globalFrame;
    private int[] panelBounds = new int[4];
    private int messageDuration = 4000;
    private int messageTimer;
    private int messageId;
    private boolean messageVisible;
    private boolean messageQueued = false;
    private final TextBuffer timeText = new TextBuffer(32, 0);
    private int timeTextWidth;
    private final TextBuffer scoreText = new TextBuffer(32, 0);
    private int scoreTextWidth;
    private int eventTimer;
    private int eventCount;
    private int eventType;
    private int eventX;
    private int eventY;
    private boolean eventActive;
    private int eventValue;
    private static int tickInterval = 1000;
    private int popupX;
    private int popupY;
    private int popupTime;
    private TextBuffer popupText;
    private int popupWidth;
    private int popupHeight;
    private int popupColor;
    private int popupAlpha;
    private boolean popupVisible;
    private static final TextBuffer PLACEHOLDER_TEXT = new TextBuffer("XXX");
    private int exitTimer;
    private boolean exitRequested;

    static {
        new TextBuffer(" ");
        new TextBuffer("/");
    }

    // Reads up to four 64-entry shade tables from resource 77.
    private void loadShadeTables() {
        // The tables are static, so any not present in the file, or not reached before a read
        // error, keep their earlier values.
        try {
            InputStream stream = this.game.getAnimator().openStream(77);
            DataInputStream stream2 = new DataInputStream(stream);
            // The count comes from the stream; tables past the fourth are still read but are
            // dropped.
            byte readByte = stream2.readByte();
            for (int i1 = 0; i1 < readByte; ++i1) {
                short[] ashort = new short[64];
                for (int j1 = 0; j1 < 64; ++j1) {
                    ashort[j1] = stream2.readShort();
                }
                switch (i1) {
                    case 0:
                        firstShadeTable = ashort;
                        break;
                    case 1:
                        secondShadeTable = ashort;
                        break;
                    case 2:
                        thirdShadeTable = ashort;
                        break;
                    case 3:
                        fourthShadeTable = ashort;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
        }
    }

    public final int getRaceType() {
        return this.raceType;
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
        // Any value other than 1 is checked against bit 1 as its opposite; with sideFlags 3 both
        // bits are set and the result is false for either side.
        int j = i == 1 ? 2 : 1;
        return (this.sideFlags & i) != 0 && (this.sideFlags & j) == 0;
    }

    private void moveSelection(int i) {
        this.selectedSlot += i;
        this.handleCommand(this.selectedSlot);
    }

    public final int getSelectedSlot() {
        return this.selectedSlot;
    }

    private void selectBody(Body a1) {
        // The player body is reset before the flag is set on it, and the selection then goes back
        // to slot 0.
        this.playerBody.reset();
        this.playerBody.setFlag(2097152);
        a1.setFlag(32);
        this.handleCommand(0);
        this.selectionTimer = 0;
    }

    public final void addSlot(Body a1) {
        boolean flag = false;
        // When all four slots are filled, the body is not added and the selection is left as it
        // is.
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
        // Selection returns to slot 0 when nothing is selected or this body is the only one held.
        if (this.selectedSlot < 0 || this.slotCount == 1) {
            this.handleCommand(0);
            this.selectionTimer = 0;
        }
    }

    public final void removeSlot(Body a1) {
        for (int i = 0; i < 4; ++i) {
            // Only the first matching slot is cleared; unlike in clearSlots, the body is not
            // released here.
            if (this.slots[i] == a1) {
                this.slots[i] = null;
                --slotCount;
                return;
            }
        }
    }

    /**
     * Releases every held body before dropping it, then restores the default speed and shows
     * message 242.
     */
    private void clearSlots() {
        for (int i = 0; i < 4; ++i) {
            if (this.slots[i] != null) {
                this.slots[i].release();
                this.slots[i] = null;
            }
        }
        this.slotCount = 0;
        this.slotEnergy = 0;
        this.slotCharge = 0;
        this.currentSpeed = this.defaultSpeed;
        this.showMessage(242, true);
    }

    public final Body[] getSlots() {
        return this.slots;
    }

    public RaceScreen(GameWorld o1, InputPad ae1, Grid d1, Menu m1) {
        super(o1, ae1, d1, m1);
        new TextBuffer(32, 0);
        this.raceType = o1.getRaceType();
        this.vehicleId = o1.getVehicleId();
        this.courseId = o1.getCourseId(o1.getLevel());
        this.stageData = new StageData();
        if (bodyPool == null) {
            Body[] aBody = new Body[30];
            // Each pooled body is given its own index in the 30-entry pool.
            for (int i1 = 0; i1 < 30; ++i1) {
                aBody[i1] = new Body(this);
                aBody[i1].setIndex(i1);
            }
            bodyPool = aBody;
            activeBodies = new Body[30];
        }
        this.handleCommand(0);
        // These view fields are static, so each new screen overwrites them for every instance.
        viewLeft = 0;
        viewTop = 0;
        viewWidth = this.screenWidth;
        viewHeight = this.screenHeight;
        // The center is half the width past the left edge; a 240-wide view starting at 0 gives
        // 120.
        viewCenterX = (viewLeft + (viewWidth >> 1));
        this.initLayout();
        // This is taken after initLayout, so it holds whatever viewHeight is once layout is done.
        viewBottom = viewHeight;
    }

    public final void start() {
        this.stateMachine.setState(36);
    }

    // Picks one of the variants 0, 3 or 2 at random on first use and keeps it.
    private final int getRandomVariant() {
        // A value of -1 means no variant has been chosen yet.
        if (randomVariant != -1) {
            return this.randomVariant;
        }
        int choice = this.game.randomInt(0, 2);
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
        System.gc();
        try {
            // The wait gives the collector time to run; an interrupt only ends it early.
            Thread.sleep(100L);
        } catch (InterruptedException e1) {
        }
    }

    private void buildResourceMask() {
        // Bit 4 is always set; the theme, season and item bits are added on top of it.
        this.resourceMask = 4L;
        GameWorld world = this.game;
        world.prepareResources();
        final byte theme = world.getTheme();
        this.gradientBuffer = new int[48];
        // A theme outside 0 to 2 adds no bit and leaves both colours unchanged.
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
        // A bonus stage uses season slot 3 whatever the current season is.
        int i = world.isBonusStage() ? 3 : world.getSeason();
        this.resourceMask |= world.getSeasonMask(i);
        // shieldCount must be set before this runs, or the item 3 resources are left out of the
        // mask.
        if (this.shieldCount > 0) {
            this.resourceMask |= world.getItemMask(3);
        }
        world.updateItems();
        final int[] ownedItems = world.getOwnedItems();
        final int[] defaultItems = GameWorld.getDefaultItems();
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
        if (this.raceType == 7) {
            this.resourceMask |= world.getItemMask(0);
        }
    }

    // Loads the next resource selected by the mask; a failed load is retried without advancing.
    private boolean loadNextResource(final int elapsed) {
        Animator animator = this.game.getAnimator();
        if (this.loadDelay <= 0) {
            int loaded = 0;
            // At most one selected resource is loaded per call, but entries whose flags miss the
            // mask are passed over in the same call, so one call can advance loadIndex by many.
            while (loaded < 1 && this.loadIndex < this.game.resourceCount) {
                // RESOURCES is a flat list of pairs, with the id at index 2n and its flag bits at
                // 2n+1.
                final int entry = this.loadIndex << 1;
                final int resourceId = (int) GameWorld.RESOURCES[entry];
                final long flags = GameWorld.RESOURCES[entry + 1];
                boolean failed = false;
                if ((flags & this.resourceMask) != 0x0L) {
                    if (resourceId == 79) {
                        this.backgroundImage = Animator.loadImage(resourceId);
                        if (this.backgroundImage != null) {
                            ++loaded;
                        } else {
                            failed = true;
                        }
                    } else if ((flags & 0x20l) != 0x0L) {
                        // Every entry flagged 0x20 lands in this one field, so the last one loaded
                        // is the one kept.
                        this.decalImage = Animator.loadImage(resourceId);
                        if (this.decalImage != null) {
                            ++loaded;
                        } else {
                            failed = true;
                        }
                    } else if (ResourceLoader.load(animator, resourceId)) {
                        ++loaded;
                    } else {
                        failed = true;
                    }
                }
                if (!failed) {
                    ++this.loadIndex;
                }
                // Progress runs from 40 to 50 as loadIndex grows; for example, 20 resources with
                // loadIndex 10 give 40 + 100 / 20 = 45.
                this.loadProgress = 40 + 10 * this.loadIndex / this.game.resourceCount;
            }
            // After a pass, further calls only count elapsed time down from 64 before the next
            // pass starts.
            this.loadDelay = 64;
        } else {
            this.loadDelay -= elapsed;
        }
        // This reaches 50 only once loadIndex equals resourceCount, since the integer division
        // stays below 10 before that.
        return this.loadProgress == 50;
    }

    private void buildSlopeTable() {
        final int maxAngle = MathUtil.angleOf(851968, 65536);
        final int span = maxAngle - 17157;
        final int[] table = new int[64];
        for (int i = 0; i < 64; ++i) {
            // The product is formed before dividing so rounding does not build up; the angles run
            // from 17157 up to just short of maxAngle.
            final int angle = 17157 + i * span / 64;
            // Entries are stored in reverse, so index 0 holds the largest angle and index 63 holds
            // 17157; each entry is cos divided by sin.
            table[63 - i] = MathUtil.divide(MathUtil.cos(angle), MathUtil.sin(angle));
        }
        this.slopeTable = table;
    }

    private void resetRaceState() {
        this.eventCount = 0;
        GameWorld.fill(this.raceCounters, 0);
        this.lapCount = 0;
        this.score = 0;
        this.bonusScore = 0;
        // maxHealth must already hold its value, since health is refilled from it.
        this.health = this.maxHealth;
        this.sideFlags = 0;
        this.setStage(0);
        this.playerBody.setActive(false);
        this.bonusTarget.setVisible(false);
        this.checkpointTarget.setVisible(false);
        this.boostTarget.setVisible(false);
        this.hazardTarget.setVisible(false);
        this.leftArrowTarget.setVisible(false);
        this.rightArrowTarget.setVisible(false);
    }

    public final void pause() {
        // This stops the pause state being pushed again while one is already pushed.
        if (this.paused) {
            return;
        }
        // The game is marked paused from any state, but pause state 52 is pushed only from the
        // listed ones.
        this.game.setPaused(true);
        int state;
        if ((state = this.stateMachine.getState()) == 36) {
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
                this.stateMachine.pushState(52);
                break;
            }
        }
    }

    public final void resume() {
        this.resumed = true;
        switch (this.stateMachine.getState()) {
            case 36:
                // Values above 3 drop by one per call; anything at 3 or below is cleared to zero.
                if (this.resumeCountdown > 3) {
                    --this.resumeCountdown;
                    break;
                }
                this.resumeCountdown = 0;
                break;
        }
    }

    public final void exit() {
        final GameWorld world;
        (world = this.game).getAudio().stop();
        GameWorld.postEvent(-4L, 0);
        world.setRunning(false);
    }
}
