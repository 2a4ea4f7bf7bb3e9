package unnamed;
import javax.microedition.lcdui.Image;

/**
 * Positions, offsets and rates are plain ints, and many thresholds are multiples of 65536 (655360
 * is 10 << 16), the same scale that dt << 16 gives in steerTowardTarget.
 */
final class RaceScreen extends GameCanvas {
    private static final int[] scratchA = new int[4];
    private static final int[] scratchB = new int[4];
    private static final int[] scratchC = new int[2];
    private static int counterA;
    private int baseY;
    private boolean ready;
    private static short[] scaleTable;
    private static short[] clipTable;
    private static short[] stepTable;
    private static final int LIMIT_A = MathUtil.fixedDiv(65536, MathUtil.clampTo(131, 4194304));
    private static final int LIMIT_B = MathUtil.fixedDiv(4194304, 655360);
    private static int counterB;
    private static int counterC;
    private static final short[] dirFrames = {221, 220, 219, 218, 216, 222, 223, 224, 225};
    private static final short[] angleFrames = {165, 158, 151, 144, 200, 172, 179, 186, 193};
    private static final short[] colorTableA;
    private static final short[] colorTableB;
    private static final short[] curveI;
    private static final short[] curveJ;
    private static final short[] frameOffsets;
    private static final int[][] curveTable;
    private int heading;
    private int[] bandOffsets;
    private int barOffsetA;
    private int barOffsetB;
    private int barOffset;
    private int[] bandData;
    private int rowColor;
    private int colorDark;
    private int[] bandB;
    private int selectedIndex = -1;
    private Image backImage;
    private int markerTimer = 0;
    private int cameraIndex;
    private int accentA;
    private int accentB;
    private int colorLight;
    private int fireCooldown;
    private boolean paused = false;
    private Target buttonB;
    private Target buttonC;
    private short groupIndex;
    private static int activeCount;
    private static int spawnTotal;
    private int countdownTime;
    private Body bestTarget;
    private int mode;
    private byte flagBits;
    private int endPosition;
    private boolean dirtyFlag;
    private int[] hitZones;
    private int[] deltas;
    private int[] chanBuffer;
    private int index;
    private int lastBurst = 0;
    private int roadWidth;
    private int lastTicks;
    private int[] counters = new int[4];
    private int[] stageValues = {0, 0, 0};
    private Body player;
    private Body[] actors;
    private Body[] animatedActors;
    private Body bestNear;
    private Body bestFar;
    private Body leftRival;
    private Body cursor;
    private int lastDelta;
    private int brakeForce;
    private byte difficulty;
    private Body currentBody;
    private Grid track;
    private int[] columnHeights;
    private int laneOffset;
    private int curX;
    private int bonusCount;
    private int curY;
    private int lastX2;
    private static int[][] cornerMatrices;
    private int burstCount;
    private short code;
    private int momentum = 0;
    private int alarmTimer = 0;
    private Body[] bulletPool = new Body[4];
    private boolean finished = false;
    private byte facing = -1;
    private boolean clipFlag = false;
    private boolean active;
    private int aimAngle;
    private boolean hasBonus;
    private boolean farZone;
    private int effectCount;
    private int holdCount;
    private int exitCount;
    private int lastIndex = -1;
    private int releaseTimer = -1;
    private int delayMs;
    private int basePos;
    private int budget;
    private int streak;
    private static final Menu TEMPLATE;

    /**
     * Moves bonusCount toward curX by a bounded step each frame, then derives lastTicks and
     * cameraIndex from the row span under the player.
     */
    private void steerTowardTarget(int dt) {
        Body car = player;
        int[] steerDelta;
        roadWidth = MathUtil.abs(MathUtil.difference((steerDelta = track.getRowSpan(car.y()))[0], steerDelta[2]));
        int currentSteer = curX;
        int signedDiff = currentSteer - bonusCount;
        int maxStep;
        // The rate is picked from bonusCount before it moves: 80 while it is nonzero, 200 once it
        // sits at zero.
        if (bonusCount != 0) {
            maxStep = 80;
        } else {
            maxStep = 200;
        }
        // The step takes the sign of the remaining gap, so bonusCount always moves toward curX.
        if (signedDiff < 0) {
            maxStep = -maxStep;
        }
        int stepValue = MathUtil.clampTo(maxStep, dt << 16);
        // Snapping to signedDiff keeps bonusCount from passing curX. With a gap of zero, maxStep
        // stays positive and any positive step snaps to 0, so nothing moves.
        if ((maxStep > 0 && stepValue > signedDiff) || (maxStep < 0 && stepValue < signedDiff)) {
            stepValue = signedDiff;
        }
        bonusCount += stepValue;
        currentSteer = bonusCount + car.getSteerOffset();
        lastTicks = MathUtil.abs(roadWidth + currentSteer);
        cameraIndex = bucketNear(MathUtil.abs(roadWidth - lastTicks));
        // clipFlag latches, so notifyEvent(7) fires only on the first frame either flag is seen.
        // This method never clears it.
        if (hasFlag(1)) {
            if (!clipFlag) {
                platform.notifyEvent(7);
            }
            clipFlag = true;
            // Flag 1 returns here, so flag 2 is not checked on the same frame.
            return;
        }
        if (hasFlag(2)) {
            if (!clipFlag) {
                platform.notifyEvent(7);
            }
            clipFlag = true;
        }
    }

    public final void clearActiveFlag() {
        active = false;
    }

    private Body acquireUnit(int kind, int subKind, int lane, int lateral) { //Try to acquire unit
        Body unit = null;
        int slot = -1;
        // Only the first dead slot is considered. If that slot cannot spawn this kind, null is
        // returned even if a later slot could.
        for (int i = 0; i < actors.length; ++i) {
            if (!actors[i].isAlive()) {
                slot = i;
                break;
            }
        }
        // Returns null when every actor is alive.
        if (slot != -1 && actors[slot].canSpawn(kind)) {
            unit = actors[slot];
            if (subKind != -1) {
                unit.setTier(subKind);
            }
            if (unit.isDrone()) {
                Controller ctl = platform;
                unit.setVelocity(ctl.getDroneVelocity());
                unit.setOrigin(ctl.getDroneOrigin());
                unit.setSpeed(ctl.getDroneSpeed());
                unit.setRange(ctl.getDroneRange());
            } else if (unit.hasFlag(1)) {
                Controller ctl = platform;
                int tier = unit.getTier();
                unit.setVelocity(ctl.getUnitVelocity(tier));
                unit.setOrigin(ctl.getUnitOrigin(tier));
                unit.setSpeed(ctl.getUnitSpeed(tier));
                unit.setRange(ctl.getUnitRange(tier));
            }

            unit.add(lane, lateral);
            switch (kind) {
                case 5:
                    unit.setPriority((short) 1);
                    break;
                default:
                    break;
            }
            // A targetable unit placed at a non-negative lane has destroy() called right after
            // add(), and is still returned to the caller.
            if (unit.isTargetable() && lane >= 0) {
                unit.destroy();
            }
        }
        return unit;
    }

    /**
     * Both arguments are ignored. The roll range is fixed at 4000 to 15000 before aimAngle is
     * applied.
     */
    private final int rollSpread(int unused, int b) {
        int rolled;
        int result;
        rolled = platform.randomInt(4000, 15000);
        return result = MathUtil.clampTo(rolled, aimAngle);
    }

    private final int rollSpreadRange(int lo, int hi) {
        int rolled;
        int result;
        rolled = platform.randomInt(lo, hi);
        return result = MathUtil.clampTo(rolled, aimAngle);
    }

    private int rollRandom(int lo, int hi) {
        return platform.randomInt(lo, hi);
    }

    /**
     * One pass over all actors: updates each live unit, handles crossing and lap events, and
     * tracks the nearest flagged rival and targetable unit on each side of the player. Momentum
     * changes for the current mode follow the loop.
     */
    private final void updateUnits(int dt) {
        Body rivalAhead = null;
        Body rivalBehind = null;
        Body targetAhead = null;
        Body targetBehind = null;
        // Ahead means offset >= 0 and the smallest offset wins. Behind means a negative offset and
        // the one closest to zero wins. The null checks let the first candidate win regardless of
        // these start values.
        int rivalAheadDist = Integer.MAX_VALUE;
        int rivalBehindDist = Integer.MIN_VALUE;
        int targetAheadDist = Integer.MAX_VALUE;
        int targetBehindDist = Integer.MIN_VALUE;
        hasBonus = false;
        farZone = false;

        for (int i = 0; i < actors.length; ++i) {
            Body unit;
            if (!(unit = actors[i]).isAlive()) {
                continue;
            }
            // Read before update() so crossings can be found by comparing against the value read
            // after it.
            int oldX = unit.getPosition();
            // Once the player has finished, units far behind are no longer updated
            if (player.isFinishedFlag() && unit != player && unit.getOffset() < -52428) {
                continue;
            }
            unit.update(dt);
            // update() can kill the unit, so liveness is checked again before it is used further.
            if (!unit.isAlive()) {
                continue;
            }
            int newX = unit.getTimer();
            if (sound.getState() == 41) {
                if (difficulty > 0 && unit.isTargetable() && !unit.isFinishedFlag()
                        && ((flagBits & 1) != 0 && unit.isReady() && oldX > newX
                        || (flagBits & 2) != 0 && newX >= endPosition)) {
                    unit.resetState();
                    unit.setActiveFlag(false);
                    int lapMode = mode;
                    int laps = unit.getCounter();
                    boolean isPlayer = unit == player;

                    // laps > 0 keeps animatedActors[laps - 1] in range.
                    if (lapMode == 2 && laps > 0) {
                        int remaining = animatedActors.length - laps;
                        if (unit.getSlot() == remaining - 1) {
                            Body previous;
                            if ((previous = animatedActors[laps - 1]).isDrone()) {
                                updateAiming();
                            } else {
                                previous.kill();
                                if (exitCount > 1) {
                                    Menu menu = menus.buildMenu();
                                    int[] args;
                                    (args = ScratchBuffers.getInstance().borrowIntBuffer(1))[0] = exitCount;
                                    Menu item = menus.buildItem(246);
                                    menus.fill(menu, item, args);
                                    ScratchBuffers.getInstance().releaseIntBuffer();
                                    queueMessage(menu, false);
                                }
                            }
                        }
                    }
                    int charge = unit.getCharge();
                    if (laps > 0) {
                        unit.setCharge(unit.getStamina() + charge);
                        unit.setLap(0);
                    }

                    if (mode != 6 && laps >= difficulty) {
                        unit.setCaptured(true);
                    }

                    if (isPlayer && laps != 0 && lapMode != 5) {
                        // A brakeForce of zero or less counts as unset. Otherwise only a smaller
                        // charge replaces it, so it keeps the lowest charge seen.
                        if (brakeForce <= 0 || charge < brakeForce) {
                            brakeForce = charge;
                        }

                        if (unit.isFinishedFlag()) {
                            streak = 0;
                            resetBonus();
                            updateAiming();
                        }

                        if (lapMode == 1) {
                            Menu menu = menus.buildMenu();
                            if (laps == difficulty - 1) {
                                menus.buildLabel(191);
                            } else {
                                menu = buildRepairMenu();
                            }
                            if (!unit.isFinishedFlag()) {
                                queueMessage(menu, false);
                            }
                        } else if (lapMode == 3) {
                            if (getRankTier() == -1) {
                                sound.play(43);
                            } else {
                                sound.play(42);
                            }
                        } else if (lapMode == 4) {
                            if (getRankTier() == -1) {
                                playCue(239, true);
                            } else {
                                playCue(242, true);
                            }
                        }
                    }

                    if (!isPlayer && lapMode == 5) {
                        subtractTicks(-6553600);
                        sound.play(43);
                    }
                }

                // Destroys the unit when oldX is more than twice newX. For example, oldX 300 and
                // newX 140 gives 300 > 280.
                if (oldX > newX << 1 || (flagBits & 2) != 0) {
                    unit.destroy();
                }
                if (!unit.isReady() && unit.isEngaged() && unit.getLife() > 2) {
                    unit.setActiveFlag(true);
                }
            }
            if (unit.isDrone()) {
                if (hitZones != null) {
                    lastBurst += dt;
                    // lastBurst climbs by dt and wraps to -200 once past 200, so it cycles over
                    // about 400 units of dt.
                    lastBurst = (lastBurst > 200) ? -200 : lastBurst;
                    int[] array = deltas;

                    for (int zone = 0; zone < hitZones.length; ++zone) {
                        // A positive delta marks a zone as already scored. Each zone scores at
                        // most once.
                        if (array[zone] > 0) {
                            continue;
                        }

                        int warnLine = columnHeights[hitZones[zone]] - 1310720;
                        // Fires only on the frame the value moves from below the line to at or
                        // past it, not on every frame past it.
                        if (oldX < warnLine && newX >= warnLine) {
                            playCue(257, true);
                        }
                        int scoreLine = columnHeights[hitZones[zone]] - 131072;
                        if (oldX < scoreLine && newX >= scoreLine) {
                            int shifted;
                            // The score is speed >> 12 with a floor of 1, so it is always positive
                            // and the zone is marked done. Speed 8192 gives 2, and speed 4000
                            // gives 0, which becomes 1.
                            int score = (shifted = unit.getSpeed() >> 12) > 0 ? shifted : 1;

                            deltas[zone] = score;
                            // index is only ever incremented here.
                            chanBuffer[index] = score;
                            ++index;

                            Menu menu = menus.buildMenu();
                            menus.addText(platform.getScoreText(score));
                            menus.addMenu(new Menu(" "));
                            if (Controller.useAltLabel()) {
                                menus.addMenu(menus.buildItem(220));
                            } else {
                                menus.addMenu(menus.buildItem(221));
                            }

                            budget = 0;
                            queueMessage(menu, false);

                            if (!platform.isTipShown(8) && zone < hitZones.length - 1 && getRankTier() == 3) {
                                platform.showTip(8);
                            }
                        }
                    }
                }
                steerTowardTarget(dt);
                unit.applySteering();
            } else {
                int offset = unit.getOffset();
                int lateral = Math.abs(unit.getLateral());

                if (!unit.isGrounded()) {
                    unit.setGrounded(lateral < 655360);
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
                if (unit.isTargetable()) {
                    if (offset >= 0 && (offset < targetAheadDist || targetAhead == null)) {
                        targetAhead = unit;
                        targetAheadDist = offset;
                    } else if (offset < 0 && (offset > targetBehindDist || targetBehind == null)) {
                        targetBehind = unit;
                        targetBehindDist = offset;
                    }
                }
                if (unit.hasFlag(1)) {
                    if (offset > 0) {
                        // Only units flagged 1 count: hasBonus when the offset is within 131072 of
                        // +655360, farZone when within 131072 of -458752. Both are cleared at the
                        // top of every pass.
                        if (Math.abs(offset - 655360) < 131072) {
                            hasBonus = true;
                        }
                    } else if (Math.abs(offset + 458752) < 131072) {
                        farZone = true;
                    }
                }
                if ((unit.hasFlag(Integer.MIN_VALUE) || unit.getKind() == 4 && unit.getSubKind() == 1) && offset < -1310720) {
                    if (null == unit) {
                        bestTarget = null;
                    }
                    unit.kill();
                }
                if (!player.isBoss() && !platform.isDemoMode() && unit.hasFlag(Integer.MIN_VALUE) && offset < 0 && unit.hasFlagBit(536870912)) {
                    if (baseY > 250) {
                        if (unit.getKind() == 24) {
                            platform.awardFlag(33554432, 1);
                        } else if (unit.getKind() == 23) {
                            platform.awardFlag(16777216, 1);
                        }
                    }
                    unit.setFlagBit(536870912);
                }
            }

            unit.setHandled(false);
        }

        if (sound.getState() == 41) {
            if (!platform.isDemoMode()) {
                if (burstCount < 1) {
                    if (dirtyFlag) {
                        dirtyFlag = false;
                    }
                } else {
                    int pushStep;
                    // A track push speed of 0 falls back to 393216. Each mode branch below has its
                    // own fallback.
                    int pushSpeed = (pushStep = platform.getPushSpeed(platform.getCurrentTrack())) != 0 ? pushStep : 393216;
                    Body nearest;
                    // With rivals on both sides, the one with the smaller absolute offset is used.
                    // A tie goes to the rival ahead.
                    if (rivalBehind != null && rivalAhead != null) {
                        nearest = Math.abs(rivalBehind.getOffset()) < Math.abs(rivalAhead.getOffset()) ? rivalBehind : rivalAhead;
                    } else if (rivalBehind != null) {
                        nearest = rivalBehind;
                    } else {
                        nearest = rivalAhead;
                    }

                    if (nearest != null) {
                        boolean touching;
                        // Contact needs at least one of the pair to be a drone. Two non-drone
                        // bodies never count as touching.
                        if (!player.isDrone() && !nearest.isDrone()) {
                            touching = false;
                        } else {
                            Body drone = player.isDrone() ? player : nearest;
                            touching = Math.abs(player.getDistance(nearest)) <= 98304
                                    && (drone.hasFlag(2048) || Math.abs(player.getGap(nearest)) <= 65536);
                        }
                        if (touching) {
                            // The rate is per 1000 units of dt. With dt 50 and 393216 this adds
                            // 19660. dt * pushSpeed passes the int range once dt exceeds about
                            // 5461 at 393216, or about 936 at 2293760.
                            addTicks(dt * pushSpeed / 1000);
                        } else if (mode != 4) {
                            int max;
                            if ((max = Math.max(rivalAhead != null ? rivalAheadDist : 0,
                                    rivalBehind != null ? -rivalBehindDist : 0)) < 524288) {
                                int min = Math.min(0, momentum);
                                addTicks(-min);
                            } else {
                                int step = dt * MathUtil.clampTo(Math.min(65536, MathUtil.fixedDiv(max -= 524288, 262144)), 1048576)
                                        / 1000;
                                addTicks(-step);
                            }
                            // When well behind and still within 1179648 of a rival, this passes
                            // the shortfall below -5898240 to addTicks.
                            if (momentum < -5898240 && max < 1179648) {
                                addTicks(-5898240 - momentum);
                            }
                        }
                        setSoundOn(isCloseWide(player, nearest));
                        if (mode == 7) {
                            subtractTicks(Math.min(momentum, 5898240));
                            subtractTicks(Math.max(momentum, -5898240));
                        }
                        if (player.getSpeed() < 163840 && Math.abs(nearest.getOffset()) < 524288) {
                            // A slow player near a rival gets the push at twice the rate (divided
                            // by 500 instead of 1000).
                            addTicks(dt * pushSpeed / 500);
                        }
                        // Reaching +6553600 or -6553600 momentum triggers the outcome for this
                        // mode. Values in between do nothing.
                        if (momentum >= 6553600) {
                            sound.play(44);
                        } else if (momentum <= -6553600) {
                            stopAll();
                        }
                        // With two or more bursts, flagged rivals more than 1179648 behind are
                        // removed. The rival behind is kept when it is the only one nearby.
                        if (burstCount >= 2) {
                            for (int k = 0; k < actors.length; ++k) {
                                Body other;
                                if ((other = actors[k]).isAlive() && other.hasFlag(4) && other.getOffset() < -1179648
                                        && (other != rivalBehind || rivalAhead != null) && mode != 4) {
                                    removeSprite(other);
                                    other.kill();
                                }
                            }
                        }
                    }
                }
            } else if (mode == 5) {
                if (player.hasFlagBit(2097152) && targetAhead != null && leftRival == null) {
                    resetWith(targetAhead);
                }
                int pushStep;
                int pushSpeed = (pushStep = platform.getPushSpeed(platform.getCurrentTrack())) != 0 ? pushStep : 1310720;
                if (targetBehind != null && isClose(player, targetBehind)) {
                    addTicks(dt * pushSpeed / 1000);
                } else if (targetAhead != null && isClose(player, targetAhead)) {
                    addTicks(dt * pushSpeed / 1000);
                } else {
                    int max;
                    if ((max = Math.max(targetAhead != null ? targetAheadDist : 0,
                            targetBehind != null ? -targetBehindDist : 0)) < 262144) {
                        // The close-range drain is fixed at 6553 per 1000 units of dt. dt 100
                        // subtracts 655.
                        addTicks(-(dt * 6553 / 1000));
                    } else {
                        int step = dt * (6553 + MathUtil.clampTo(Math.min(65536, MathUtil.fixedDiv(max - 262144, 393216)), 255591)) / 1000;
                        addTicks(-step);
                    }
                }
                setSoundOn(isCloseWide(player, targetBehind != null ? targetBehind : targetAhead));
                if (momentum >= 6553600) {
                    onFire();
                } else if (momentum <= -6553600) {
                    playCue(243, true);
                    sound.play(43);
                }
            } else if (mode == 6 || mode == 7) {
                if (player.hasFlagBit(2097152)) {
                    if (targetAhead != null && targetAhead.hasFlagBit(32) && Math.abs(targetAhead.getOffset()) < 262144) {
                        resetWith(targetAhead);
                    }
                } else if (releaseTimer >= 0 && (releaseTimer -= dt) < 0) {
                    releaseTimer = -1;
                    player.setFlags(2097152);
                    player.resetWorld();
                    if (budget > 0) {
                        alarmTimer = budget;
                    }
                }

                boolean close = false;
                if (player.hasFlag(2097152)) {
                    int pushStep;
                    int pushSpeed = (pushStep = platform.getPushSpeed(platform.getCurrentTrack())) != 0 ? pushStep : 2293760;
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
                            // addTicks(0) is passed on purpose, so in this band momentum is left
                            // unchanged.
                            addTicks(0);
                        } else {
                            int step = dt * MathUtil.clampTo(Math.min(65536, MathUtil.fixedDiv(max - 655360, 655360)), 983040) / 1000;
                            addTicks(-step);
                        }
                    }

                    if (mode == 7) {
                        if (countdownTime < 36) {
                            subtractTicks(Math.min(momentum, 5898240));
                        }
                        subtractTicks(Math.max(momentum, -5898240));
                    }

                    if (momentum >= 6553600) {
                        Body target;
                        if ((target = targetAhead != null ? targetAhead : targetBehind) != null && !target.isBoss()) {
                            target.setAnim(platform.rollPercent() < 50 ? 13 : 14);
                        }
                    } else if (momentum <= -6553600) {
                        // A timer of 1 expires on the next update with dt of at least 2. With dt 1
                        // it reaches 0 and needs one more update.
                        releaseTimer = 1;
                        Body target;
                        if ((target = targetAhead != null ? targetAhead : targetBehind) != null) {
                            target.setFlags(32);
                            playCue(242, true);
                            target.kill();
                            // A fresh delay of 1000 to 5000 is drawn only when a target was
                            // present.
                            delayMs = platform.randomInt(1000, 5000);
                        }
                    }
                }
                setSoundOn(close);
                if (sound.getState() == 41 && mode != 7) {
                    basePos -= dt;
                    // basePos is clamped at zero after it runs out.
                    if (basePos <= 0) {
                        System.out.println("time up");
                        basePos = 0;
                        player.setFlags(2097152);
                        player.resetWorld();
                        sound.play(42);
                    }
                }
            }
        }

        // Results are published after the loop. When nothing is behind, lastDelta stays
        // Integer.MIN_VALUE and cursor is null.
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

    private Body spawnRandomUnit(int lane) {
        int[] c;
        int len;
        // Returns null when no kinds are configured or no slot could be acquired.
        if ((len = (c = platform.getSpawnKinds()).length) > 0) {
            int kind = c[0];
            // A single kind is used without the repeat check.
            if (len > 1) {
                // Avoid spawning the same kind twice in a row
                while ((kind = c[platform.randomInt(0, len - 1)]) == lastIndex && lastIndex != -1) {
                }
            }
            Body unit;
            if (null != (unit = acquireUnit(3, kind, lane, platform.randomInt(0, 52428)))) {
                int minTarget = platform.getMinTarget();
                int maxTarget = platform.getMaxTarget();
                unit.setMoveTarget(platform.randomInt(minTarget, maxTarget));
                unit.resetState();
                // lastIndex changes only when a unit was acquired, so a failed spawn does not
                // affect the next reroll.
                lastIndex = kind;
            }
            return unit;
        }
        return null;
    }

    private Body spawnEffect(int lane) {
        int lateral = platform.randomInt(0, 52428);
        // Counted per attempt, including attempts where acquireUnit returns null.
        effectCount++;
        return acquireUnit(4, -1, lane, lateral);
    }
}
