package unnamed;

/**
 * Values combined through FixedMath use 65536 as 1.0. The decimal figures in these comments follow
 * that scale.
 */
final class RaceScreen extends GameCanvas {
    private static final int[] quadX = new int[4];
    private static final int[] quadY = new int[4];
    private static Matrix matrix = new Matrix();
    private static int activeCount;
    private int elapsedTotal;
    private int baseY;
    private boolean ready;
    private static short[] shapeXs;
    private static short[] shapeYs;
    /**
     * 0x400000 / 0xA0000 is 64.0 / 10.0 = 6.4, which is 419430, the same value as the link window.
     */
    private static final int LIMIT_B = FixedMath.div(0x400000, 0xA0000);
    private static int counterA;
    private static int counterB;
    private static final short[] wheelXs;
    private static final short[] wheelYs;
    private static final short[] roofXs;
    private static final short[] roofYs;
    private static final short[] lightXs;
    private static final short[] lightYs;
    private static final int[][] palettes;
    private int currentLevel;
    private int[] levelData;
    private int bandCount;
    private int bandIndex;
    private int colorLight;
    private int[] laneWidths;
    private int[] laneColors;
    private int phase;
    private int bendTarget;
    private int[] bandOffsets;
    private short[] cellFlags;
    private int collectGarbage;
    private int lastIndex2 = -1;
    private int accumX = 0;
    private int accumY = 0;
    private Target glideTarget;
    private short[] roadEdgeXs;
    private short[] roadEdgeYs;
    private int viewLeft;
    private int viewTop;
    private int viewRight;
    private int viewBottom;
    private int horizon;
    private int roadWidth;
    private int roadHeight;
    private int sparkTimer = 0;
    private boolean sparkFlipped = false;
    private int sparkX = 0;
    private int sparkY = 0;
    private Target brakeGauge;
    private Target buttonB;
    private Target buttonC;
    private Target boostGauge;
    private Target buttonG;
    private Target boostFlag;
    private short stateBits;
    private static int baseCounter;
    private static int screenWidth;
    private Body bestTarget;
    private int mode;
    private Hud hud;
    private int[] scoreDigits;
    /**
     * Four-int scratch boxes reused for every collision pair, which avoids allocating per test.
     */
    private int[] colorCache = new int[4];
    private int[] counters = new int[4];
    private int[] mixLevels = {0, 0, 0};
    private Body player;
    private Body[] bodies;
    private Body[] animatedActors;
    private int boost;
    private boolean boostUsed;
    private int depth;
    private int ammo;
    private boolean firstFrame;
    private int kills;
    private int misses;
    private Body altNode;
    private Grid track;
    private int[] pieceSizes;
    private int accentA;
    private int curX;
    private int bonusCount;
    private int panDelta;
    private int accentB;
    private int fireCooldown;
    private int fuel;
    private int maxFuel;
    private int drawX;
    private int burstCount;
    /**
     * The off-road loop walks exactly these four slots and skips null entries.
     */
    private Body[] bulletPool = new Body[4];
    private int damageFlash;
    private boolean crossfade;
    private boolean flashing;
    private boolean clipFlag = false;
    private int killStreak = 0;
    private boolean active;
    private static final int[] scaleTable;
    private int mergeCooldown;
    private int bendRate;
    private int hitPoints;
    private int maxHits;
    private int scoreBase;
    private int downCount;

    /**
     * Per-frame update: player steering, drift, boost, tyre sounds, then pairwise collisions and
     * leader/follower links over all bodies. Rates are multiplied by step, so they scale with
     * frame.
     */
    private void updateVoice(int frame) {
        Body car = this.player;
        // With frame 20, step is 1280. Every rate below is multiplied by it.
        int step = frame << 6;

        // lateral slide driven by the steering keys
        int grip = car.getSpeedFactor();
        int accel = this.accentB;
        int decel = this.fuel;
        int maxLateral = this.fireCooldown << 3;
        int lateral = this.accentA;
        int limit;
        // A grip of zero would divide by zero, so the limit falls back to eight times
        // fireCooldown, which is also the cap otherwise.
        if (grip == 0) {
            limit = maxLateral;
        } else {
            limit = Math.min(FixedMath.div(this.fireCooldown, grip), maxLateral);
        }
        if (!car.hasState(1024) || car.getSpeed() > 0) {
            if (this.hasFlag(1)) {
                lateral -= FixedMath.mul(accel, step);
                if (lateral < -limit) {
                    // clipFlag limits sound 7 to once per clip until it is re-armed below.
                    if (!this.clipFlag) {
                        this.session.playSfx(7);
                    }
                    this.clipFlag = true;
                    lateral = -limit;
                }
            } else if (this.hasFlag(2)) {
                lateral += FixedMath.mul(accel, step);
                if (lateral > limit) {
                    if (!this.clipFlag) {
                        this.session.playSfx(7);
                    }
                    this.clipFlag = true;
                    lateral = limit;
                }
            } else if (lateral != 0) {
                // Without input the slide decays toward zero by decel per step and stops at zero
                // rather than reversing.
                if (lateral > 0) {
                    lateral -= FixedMath.mul(decel, step);
                    if (lateral < 0) {
                        lateral = 0;
                    }
                } else {
                    lateral += FixedMath.mul(decel, step);
                    if (lateral > 0) {
                        lateral = 0;
                    }
                }
            }
            // killStreak still holds the previous bonusCount here. clipFlag re-arms when
            // bonusCount changes sign or is zero, which lets sound 7 play again on the next clip.
            if (this.bonusCount > 0 && this.killStreak < 0 || this.bonusCount < 0 && this.killStreak > 0 || this.bonusCount == 0) {
                this.clipFlag = false;
            }
            this.killStreak = this.bonusCount;
        }
        int worldX = car.getX();
        int minX = car.getMinX();
        int maxX = car.getMaxX();
        // Pushing outward against the car's bound scales the slide by 45875 (about 0.7) each frame
        // instead of stopping it dead.
        if (lateral > 0 && worldX >= maxX || lateral < 0 && worldX <= minX) {
            lateral = FixedMath.mul(lateral, 45875);
        }
        this.accentA = lateral;
        this.curX = -(lateral >> 3);
        car.clampPosition();

        // position update: steering slide, curve push and drift
        int speedFactor = car.getSpeedFactor();
        // Slide equals accentA / fireCooldown times speed factor times 2.0 times step. A damped
        // car takes half.
        int slide = FixedMath.mul(FixedMath.mul(FixedMath.mul(FixedMath.div(this.accentA, this.fireCooldown), speedFactor), 131072), step);
        int steerInput = car.getCurve();
        int curve = car.getCurve();
        int centrifugal;
        if (curve == 0) {
            centrifugal = 0;
        } else {
            int speedScale = FixedMath.mul(car.getSpeed(), 9709);
            // scaleTable is indexed by the absolute curve, so curve values must stay inside the
            // table.
            int push = FixedMath.mul(scaleTable[Math.abs(curve)], speedScale);
            centrifugal = curve > 0 ? -push : push;
        }
        int steerOffset = FixedMath.mul(centrifugal, step);
        if (steerInput < 0 && this.hasFlag(1) || steerInput > 0 && this.hasFlag(2)) {
            // Holding the key that matches the curve's sign scales the curve push by panDelta and
            // 0.8.
            steerOffset = FixedMath.mul(FixedMath.mul(steerOffset, this.panDelta), 52428);
        }
        int steerSpeed;
        if (steerInput == 0) {
            steerSpeed = 14745;
        } else {
            steerSpeed = 49152;
        }
        // When the target drift reverses sign, drawX snaps to zero so the car does not first ramp
        // back through the old direction.
        if (steerOffset < 0 && this.drawX > 0 || steerOffset > 0 && this.drawX < 0) {
            this.drawX = 0;
        }
        // drawX moves toward steerOffset at steerSpeed per step without overshooting. In a bend it
        // uses 49152 (0.75), on a straight 14745 (about 0.225).
        if (this.drawX < steerOffset) {
            this.drawX += FixedMath.mul(steerSpeed, step);
            if (this.drawX > steerOffset) {
                this.drawX = steerOffset;
            }
        } else if (this.drawX > steerOffset) {
            this.drawX -= FixedMath.mul(steerSpeed, step);
            if (this.drawX < steerOffset) {
                this.drawX = steerOffset;
            }
        }
        int oldX = car.getX();
        int newX;
        if (car.isDamped()) {
            newX = oldX + (slide >> 1);
        } else {
            newX = oldX + slide;
        }
        newX = newX + this.drawX + FixedMath.mul(car.getDrift(), step);
        // bendRate is a sideways kick set by side hits. It decays by 39321 (0.6) per step toward
        // zero and never crosses it.
        if (this.bendRate != 0) {
            newX += FixedMath.mul(this.bendRate, step);
            if (this.bendRate > 0) {
                this.bendRate -= FixedMath.mul(39321, step);
                if (this.bendRate < 0) {
                    this.bendRate = 0;
                }
            } else {
                this.bendRate += FixedMath.mul(39321, step);
                if (this.bendRate > 0) {
                    this.bendRate = 0;
                }
            }
        }
        // Side speed comes from the displacement actually applied this frame, including drift and
        // kick, not from the key input alone.
        car.setSideSpeed(FixedMath.div(newX - oldX, step));
        this.setLastHeading(car.getSideSpeed());
        car.setX(newX);
        // 72089 (about 1.1) is the road edge. The same bound is used by the tyre and gravel sounds
        // below, so change them together.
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
        if (offRoad) {
            car.setState(2048);
            // Off-road detaches at most one pooled body with throttle above 6553 (0.1), and only
            // while active is still false.
            if (this.burstCount > 0 && !this.active) {
                for (int j = 0; j < 4; j++) {
                    Body bullet = this.bulletPool[j];
                    if (bullet != null && bullet.getThrottle() > 6553) {
                        bullet.detach();
                        this.active = true;
                        break;
                    }
                }
            }
        } else {
            car.clearState(2048);
        }

        // boost handling
        if (this.ammo > 0) {
            this.ammo -= frame;
            if (this.ammo < 0) {
                this.ammo = 0;
            }
        }
        // A boost registers once, and only with damageFlash above zero. depth keeps the boost
        // level at that moment for the comparison below.
        if (this.player.isBoosting() && !this.boostUsed && this.damageFlash > 0) {
            this.boostUsed = true;
            this.session.playSound(9, true);
            this.depth = this.player.getBoostLevel();
            this.session.addStat(131072, 1);
        } else if (!this.player.isBoosting()) {
            this.ready = false;
            if (this.boostUsed) {
                this.boostUsed = false;
                for (int i = 0; i < 3; i++) {
                    this.mixLevels[i] = 0;
                }
            }
            int level;
            // The boost level is read only when canRecharge allows it. Recharge is 36044 (0.55)
            // per step, capped at 6553600 (100.0).
            if (this.canRecharge() && (level = this.boost) < 6553600) {
                int refilled = level + FixedMath.mul(36044, step);
                if (refilled > 6553600) {
                    refilled = 6553600;
                }
                this.boost = refilled;
            }
        } else {
            // 1091829 (about 16.7) per step drains a full 100.0 tank in about six steps' worth. At
            // zero, boosting is switched off.
            this.boost -= FixedMath.mul(1091829, step);
            if (this.boost < 0) {
                this.boost = 0;
                this.player.setBoosting(false);
            }
            int boostLevel = this.player.getBoostLevel();
            // This counts every frame while the level stays more than 1 below where the boost
            // started.
            if (this.depth - boostLevel > 1) {
                this.session.addStat(16, 1);
            }
        }
        int boostGrip = this.player.getSpeedFactor();
        boolean inBoost = this.player.isBoosting();
        boolean heavyBoost = inBoost && boostGrip > 39321;
        // Each gauge switches on or off on the frame its condition changes and is only updated on
        // later frames. boostFlag additionally waits for isTicking.
        if (inBoost && !this.boostFlag.isActive()) {
            this.boostFlag.setActive(true);
        } else if (!inBoost && this.boostFlag.isActive()) {
            this.boostFlag.setActive(false);
        } else if (inBoost && this.player.isTicking()) {
            this.boostFlag.update(frame);
        }
        if (heavyBoost && !this.boostGauge.isActive()) {
            this.boostGauge.setActive(true);
        } else if (!heavyBoost && this.boostGauge.isActive()) {
            this.boostGauge.setActive(false);
        } else if (heavyBoost) {
            this.boostGauge.update(frame);
        }
        if (inBoost) {
            // Shake spans 0 to 12582912 (192.0). The three mix levels get random offsets within
            // plus or minus shake >> 13.
            int shake = FixedMath.lerp(0, 12582912, this.player.getShake() << 6);
            for (int k = 0; k < 3; k++) {
                this.mixLevels[k] = this.session.randomRange(-(shake >> 13), shake >> 13);
            }
        }

        // tyre and gravel sounds
        int turn = car.getCurve();
        int posX = car.getX();
        boolean gravelLeft = false;
        boolean gravelRight = false;
        boolean squealLeft = false;
        boolean squealRight = false;
        // An airborne car that is not skidding makes no tyre or gravel sound. A skid always
        // squeals both sides.
        if (!car.isAirborne() && !car.isSkidding()) {
            if (posX >= -72089 && posX <= 72089) {
                if (car.isBraking() && !car.isThrottling() && car.getSpeedFactor() < 13107) {
                    squealLeft = true;
                    squealRight = true;
                } else if (turn != 0 && car.getSpeed() > 368640) {
                    // Squeal needs a turn of magnitude 2 or more, sounds on the side opposite the
                    // held key, and needs speed above 368640 (5.625).
                    if (turn < -1 && this.hasFlag(1)) {
                        squealRight = true;
                    } else if (turn > 1 && this.hasFlag(2)) {
                        squealLeft = true;
                    }
                } else {
                    squealLeft = false;
                    squealRight = false;
                }
            } else if (car.getSpeed() > 122880) {
                // Overshooting the edge by more than 19660 (0.3) puts gravel on both sides.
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
        } else if (car.isSkidding()) {
            squealLeft = true;
            squealRight = true;
        }
        boolean gravel = gravelLeft || gravelRight;
        boolean squeal = squealLeft || squealRight;
        // Gravel overrides squeal: buttonB is only on while squealing without gravel.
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
        this.buttonB.update(frame);
        this.buttonC.update(frame);

        // steering wheel position
        int wheel = this.maxFuel;
        int newWheel;
        if (this.hasFlag(1)) {
            if (wheel > 0) {
                wheel = 0;
            }
            newWheel = wheel - FixedMath.mul(65536, step);
        } else if (this.hasFlag(2)) {
            if (wheel < 0) {
                wheel = 0;
            }
            newWheel = wheel + FixedMath.mul(65536, step);
        } else {
            newWheel = 0;
        }
        this.maxFuel = newWheel;

        int speed;
        // speed is assigned inside the condition and reused by the checks below whether or not a
        // new top speed is set.
        if ((speed = car.getSpeed()) > car.getTopSpeed()) {
            car.setTopSpeed(speed);
            this.session.addStat(32768, speed >> 12);
        }
        if (this.stage.getLevelId() == 41 && speed == 0 && !car.hasState(1024)) {
            this.session.playSound(7, true);
        }
        // Hysteresis: flashing starts above 589824 (9.0) without a boost and ends only below 65536
        // (1.0).
        if (speed > 589824 && !this.flashing && !this.boostUsed) {
            this.flashing = true;
        } else if (this.flashing && speed < 65536) {
            this.flashing = false;
        }
        this.updateUnits(frame);
        this.sortBallsByKey();
        if (this.animatedActors != null) {
            this.sortDrawList();
        }

        // collisions between bodies and leader/follower links
        Session game = this.session;
        Body[] all = this.bodies;
        int count = all.length;
        for (int idx = 0; idx < count; idx++) {
            Body body = all[idx];
            if (body.isActive()) {
                // Bodies with state 16 never start a check, but they can still be the other side
                // of a pair.
                if (!body.hasState(16)) {
                    int offset = 0;
                    int checked = 0;
                    // checked counts only active others, so each body is tested against at most
                    // the next three active entries, wrapping past the end. Meeting idx again
                    // stops the scan when fewer bodies exist.
                    while (checked < 3) {
                        int otherIdx = idx + offset + 1;
                        if (otherIdx >= count) {
                            otherIdx -= count;
                        }
                        if (otherIdx == idx) {
                            break;
                        }
                        Body other = all[otherIdx];
                        if (other.isActive()) {
                            boolean notify = true;
                            checked++;
                            boolean touching = false;
                            if (body.isCollidable() && other.isCollidable()
                                    && body.getAltitude() <= 196608 && other.getAltitude() <= 196608) {
                                int ahead = body.distanceTo(other);
                                // Only others ahead by 0 to 58982 (0.9) are tested. Each pair is
                                // normally seen once, from the body behind.
                                if (ahead <= 58982 && ahead >= 0) {
                                    int side = body.offsetTo(other);
                                    if (Math.abs(side) <= 58982) {
                                        // colorCache and counters are reused as four-int scratch
                                        // boxes. Overlap is inclusive on both axes, indices 0/2
                                        // and 1/3.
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
                                if (body.isHeavy() || other.isHeavy()) {
                                    game.vibrate(250);
                                    this.mergeCooldown = 500;
                                }
                                if (other.hasState(16)) {
                                    int otherType = other.getType();
                                    // This reduces to: notify when body is heavy, or in arcade
                                    // mode, or when body has state 1 and other's type is neither
                                    // 23 nor 24. When notify is false there is no sound, no speed
                                    // change and no onCollide for either body.
                                    notify = !(!body.isHeavy() && !game.isArcadeMode()
                                            && (!body.hasState(1) || body.isHeavy() || otherType == 24 || otherType == 23));
                                    if (notify) {
                                        if (other.getType() == 24) {
                                            this.session.playSfx(11);
                                        } else {
                                            this.session.playSfx(10);
                                        }
                                        body.setHit(true);
                                        other.setHit(true);
                                        // impact is in 16.16, so keep is 1.0 - impact. pushFactor
                                        // 72089 (about 1.1) hands other slightly more than body
                                        // keeps. With body speed 655360 (10.0) and impact 16384
                                        // (0.25), body drops to 491520 (7.5) and other gets about
                                        // 540672 (8.25).
                                        int impact = this.session.impactStrength(other.getType());
                                        int keep = 65536 - impact;
                                        int pushFactor = impact > 0 ? 72089 : 0;
                                        Body playerCar = this.player;
                                        if (body == playerCar) {
                                            this.applyImpact(impact);
                                            this.firstFrame = false;
                                        }
                                        int bodySpeed = body.getSpeed();
                                        // The Integer.MIN_VALUE mode bit on other lets the player
                                        // keep full speed through this impact.
                                        boolean keepSpeed = body == playerCar && other.hasMode(Integer.MIN_VALUE);
                                        int newBodySpeed = keepSpeed ? bodySpeed
                                                : Math.max(0, FixedMath.mul(bodySpeed, keep));
                                        int newOtherSpeed = Math.max(0, FixedMath.mul(newBodySpeed, pushFactor));
                                        body.setSpeed(newBodySpeed);
                                        other.setSpeed(newOtherSpeed);
                                        if (impact > 32768) {
                                            body.react(6, 1);
                                        }
                                        if (impact > 0) {
                                            other.stun(1);
                                        }
                                    }
                                } else {
                                    Body playerCar = this.player;
                                    int bodyWidth = body.getWidth();
                                    int bodyLength = body.getLength();
                                    int otherWidth = other.getWidth();
                                    int otherLength = other.getLength();
                                    int trackLength = this.track.getLength();
                                    int columnGap = other.getColumn() - body.getColumn();
                                    int trackGap;
                                    // Takes the shorter way round the looped track. With length
                                    // 1000, a raw gap of 900 becomes -100.
                                    if (Math.abs(trackGap = other.getTrackPos() - body.getTrackPos()) > trackLength >> 1) {
                                        if (trackGap > 0) {
                                            trackGap -= trackLength;
                                        } else {
                                            trackGap += trackLength;
                                        }
                                    }
                                    boolean involvesPlayer = body == playerCar || other == playerCar;
                                    body.setHit(true);
                                    other.setHit(true);
                                    // The spark starts only while brakeGauge is idle, so
                                    // overlapping hits do not restart it. The x is the midpoint of
                                    // the two screen positions.
                                    if ((body.isHeavy() || other.isHeavy()) && !this.brakeGauge.isActive()) {
                                        this.sparkX = body.getScreenX() + other.getScreenX() >> 1;
                                        if (body.isHeavy()) {
                                            this.sparkFlipped = true;
                                            this.sparkY = other.getScreenY() - 12;
                                        } else if (other.isHeavy()) {
                                            this.sparkFlipped = false;
                                            this.sparkY = other.getScreenY() - 12;
                                        }
                                        this.brakeGauge.start(143, 16);
                                        this.brakeGauge.setActive(true);
                                    }
                                    int hitKind;
                                    // Columns overlap (gap under the mean of the two widths) but
                                    // the track gap exceeds the mean of the two lengths, so this
                                    // is an end-on hit; anything else is a side hit. Shift binds
                                    // looser than plus, so both sides compare against (a + b) >>
                                    // 1.
                                    if (Math.abs(columnGap) < bodyWidth + otherWidth >> 1
                                            && Math.abs(trackGap) > bodyLength + otherLength >> 1) {
                                        // front or rear hit
                                        int bodyX = body.getX();
                                        int otherX = other.getX();
                                        int bodyAnim;
                                        int otherAnim;
                                        int bodyDir;
                                        int otherDir;
                                        if (Body.sameDirection(body, other)) {
                                            bodyAnim = 6;
                                            if (this.session.getSkill() < 40) {
                                                otherAnim = 5;
                                            } else {
                                                otherAnim = 6;
                                            }
                                            otherDir = bodyDir = otherX > bodyX ? 1 : 0;
                                            // The ternary means: other's kind is neither 8 nor 9,
                                            // other's direction is 1, and body faster than 491520
                                            // (7.5).
                                            if (body.hasState(4)) {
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
                                        // An animation of -1 marks a body whose reaction
                                        // applyBumper already handled, so react is not called for
                                        // it.
                                        if (body.hasState(8388608) || other.hasState(8388608)) {
                                            if (body.hasState(8388608)) {
                                                this.applyBumper(body, other);
                                                bodyAnim = -1;
                                            }
                                            if (other.hasState(8388608)) {
                                                this.applyBumper(other, body);
                                                otherAnim = -1;
                                            }
                                        }
                                        if (bodyAnim != -1) {
                                            body.react(bodyAnim, bodyDir);
                                        }
                                        if (otherAnim != -1) {
                                            other.react(otherAnim, otherDir);
                                        }
                                        // hitKind feeds playHitEffect. A value of 7 comes only
                                        // from the opposite-direction case and is what suppresses
                                        // scoring further down.
                                        hitKind = body == this.player ? bodyAnim : otherAnim;

                                        int bodySpeed = body.getSpeed();
                                        int otherSpeed = other.getSpeed();
                                        Body self = this.player;
                                        if (body == self) {
                                            if (other.getKind() != 8 && other.getKind() != 9
                                                    ? other.getDirection() == 1 && this.player.getSpeed() > 491520 : false) {
                                                this.player.setCrashType(11);
                                                this.session.awardBonus(8192);
                                            } else {
                                                int closing;
                                                // 8738 is about 0.133, so a closing speed near
                                                // 491520 (7.5) already reaches the 65536 cap.
                                                if (Body.sameDirection(body, other)) {
                                                    closing = bodySpeed + otherSpeed;
                                                } else {
                                                    closing = bodySpeed - otherSpeed;
                                                }
                                                this.applyImpact(Math.min(65536, FixedMath.mul(closing, 8738)));
                                            }
                                        }
                                        int newBodySpeed;
                                        int newOtherSpeed;
                                        if (!body.hasState(8388608) && !other.hasState(8388608)) {
                                            if (Body.sameDirection(body, other)) {
                                                // When other is the player, same-direction end hits
                                                // leave both speeds and positions alone.
                                                if (other != this.player) {
                                                    newBodySpeed = FixedMath.mul(bodySpeed, 19660);
                                                    newOtherSpeed = -FixedMath.mul(bodySpeed, 65536);
                                                    body.setSpeed(newBodySpeed);
                                                    other.setSpeed(newOtherSpeed);
                                                    // Other is placed half of body's length plus 6553
                                                    // (0.1) past body's position, which separates the
                                                    // pair along the track.
                                                    other.setPosition(body.getPosition() + (body.getHalfLength() + 6553));
                                                }
                                            } else {
                                                if (body == self) {
                                                    this.applyImpact(Math.min(65536, FixedMath.mul(bodySpeed - otherSpeed, 8738)));
                                                }
                                                // Body takes 0.9 of other's speed and other gains
                                                // 0.05 of body's, never negative.
                                                newBodySpeed = Math.max(0, FixedMath.mul(otherSpeed, 58982));
                                                newOtherSpeed = otherSpeed + Math.max(0, FixedMath.mul(bodySpeed, 3276));
                                                if (other != self) {
                                                    int fromX = body.getX();
                                                    int toX = other.getX();
                                                    // Full push strength is reached at 19660 (0.3) of
                                                    // lateral separation and is capped at 1.0. The push
                                                    // of 216268 (about 3.3) is aimed away from body.
                                                    int strength = Math.min(FixedMath.div(Math.abs(fromX - toX), 19660), 65536);
                                                    if (fromX > toX) {
                                                        other.setPush(-FixedMath.mul(216268, strength));
                                                    } else {
                                                        other.setPush(FixedMath.mul(216268, strength));
                                                    }
                                                }
                                                body.setSpeed(newBodySpeed);
                                                other.setSpeed(newOtherSpeed);
                                                other.setPosition(body.getPosition() + (body.getHalfLength() + 6553));
                                            }
                                        } else {
                                            Body bumper;
                                            Body target;
                                            int hitSpeed;
                                            if (body.hasState(8388608)) {
                                                bumper = body;
                                                target = other;
                                                hitSpeed = otherSpeed;
                                            } else {
                                                bumper = other;
                                                target = body;
                                                hitSpeed = bodySpeed;
                                            }
                                            // rebound is 0.8 and carried is 0.55 of the non-bumper
                                            // body's speed. A same-direction bumper bounces back
                                            // at -rebound.
                                            int rebound = FixedMath.mul(hitSpeed, 52428);
                                            int carried = FixedMath.mul(hitSpeed, 36044);
                                            int bumperSpeed;
                                            if (Body.sameDirection(bumper, target)) {
                                                bumperSpeed = -rebound;
                                            } else {
                                                bumperSpeed = rebound + FixedMath.mul(carried, 19660);
                                            }
                                            int bumperX = bumper.getX();
                                            int targetX = target.getX();
                                            // 144179 (about 2.2) times 10485 (0.16) of hitSpeed,
                                            // signed to send the bumper away from its target.
                                            int push = FixedMath.mul(144179, FixedMath.mul(hitSpeed, 10485));
                                            if (bumperX > targetX) {
                                                bumper.setPush(push);
                                            } else {
                                                bumper.setPush(-push);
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
                                            other.setPosition(body.getPosition() + (body.getHalfLength() + 6553));
                                        }
                                    } else {
                                        // side hit
                                        int bodyCurve = body.getCurve();
                                        int bodyX = body.getX();
                                        int otherX = other.getX();
                                        int bodySide = body.getSideSpeed();
                                        int otherSide = other.getSideSpeed();
                                        int absBodySide = Math.abs(bodySide);
                                        int absOtherSide = Math.abs(otherSide);
                                        int sideDiff = Math.abs(bodySide - otherSide);
                                        Body leftBody;
                                        Body rightBody;
                                        if (bodyX > otherX) {
                                            leftBody = other;
                                            rightBody = body;
                                        } else {
                                            leftBody = body;
                                            rightBody = other;
                                        }
                                        Body inside = null;
                                        // Positive curve makes the lower-x body the inside one and
                                        // negative makes the higher-x one inside. A straight has
                                        // no inside body.
                                        if (bodyCurve > 0) {
                                            inside = leftBody;
                                        } else if (bodyCurve < 0) {
                                            inside = rightBody;
                                        }
                                        int severity;
                                        if (sideDiff < 65536) {
                                            severity = 0;
                                        } else if (sideDiff < 131072) {
                                            severity = 1;
                                        } else {
                                            severity = 2;
                                        }
                                        // The body sliding faster sideways takes one level less.
                                        // From severity 0 that gives -1, which skips its react
                                        // call.
                                        int bodySeverity = severity;
                                        int otherSeverity = severity;
                                        if (absBodySide > absOtherSide) {
                                            bodySeverity--;
                                        } else if (absOtherSide > absBodySide) {
                                            otherSeverity--;
                                        }
                                        // On skill below 40, the car on the inside of the bend
                                        // going above 327680 (5.0) is forced to full severity
                                        // unless severity is already 2.
                                        if (inside != null && this.session.getSkill() < 40 && inside.getSpeed() > 327680 && severity < 2) {
                                            if (body == inside) {
                                                bodySeverity = 2;
                                            } else {
                                                otherSeverity = 2;
                                            }
                                        }
                                        if (body.hasState(8388608)) {
                                            this.applyBumper(body, other);
                                        } else if (other.hasState(8388608)) {
                                            this.applyBumper(other, body);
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
                                                body.react(bodySeverity, bodyDir);
                                            }
                                            if (otherSeverity != -1) {
                                                other.react(otherSeverity, otherDir);
                                            }
                                        }
                                        hitKind = severity;

                                        int fromX = body.getX();
                                        int toX = other.getX();
                                        Body self = this.player;
                                        Body opponent = body == this.player ? other : body;
                                        boolean withPlayer = body == this.player || other == this.player;
                                        boolean special = body.isSpecial() || other.isSpecial();
                                        boolean shoving = opponent.isSpecial() && opponent.hasState(16777216);
                                        // A side hit between the player and a special body at
                                        // player speed above 122880 (1.875) starts a bendRate kick
                                        // away from the opponent. The kick is stronger when the
                                        // opponent is shoving.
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
                                        // opponent goes first. Between two non-player bodies, the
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
                                                int playerX = self.getX();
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
                                            int playerX = self.getX();
                                            if (Math.abs(playerX - fromX) < Math.abs(playerX - toX)) {
                                                this.resolveCollision(body, fromX, bodyHalf, other, otherHalf, false);
                                            } else {
                                                this.resolveCollision(other, toX, otherHalf, body, bodyHalf, true);
                                            }
                                        }
                                        // Both side speeds are zeroed after a side hit, so the
                                        // next frame rebuilds them from fresh movement.
                                        body.setSideSpeed(0);
                                        other.setSideSpeed(0);
                                    }
                                    // altNode remembers the last opponent. A new opponent steps
                                    // kills by 2 while it is below 5, and kills returns to 1 only
                                    // from exactly 5.
                                    if (involvesPlayer) {
                                        Body opponent = body == playerCar ? other : body;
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
                                        if (this.session.isArcadeMode()) {
                                            if (body.isTarget() || other.isTarget()) {
                                                scoring = true;
                                                // Scoring needs baseY of at least 500. Hitting a
                                                // special resets it to 0.
                                                if (this.baseY >= 500) {
                                                    this.session.addStat(512, 1);
                                                }
                                            }
                                        } else {
                                            Body specialBody;
                                            if ((specialBody = body.isSpecial() ? body : other.isSpecial() ? other : null) != null) {
                                                hitSpecial = true;
                                                scoring = specialBody.hasState(16777216);
                                            }
                                        }
                                        if (scoring && this.baseY >= 500 && hitKind != 7) {
                                            int bonus;
                                            // A combo bonus takes precedence. Otherwise mode 6
                                            // pays 2621440 (40.0) and other modes pay 1179648
                                            // (18.0).
                                            if ((bonus = this.session.bonusFor(this.session.currentCombo())) != 0) {
                                                this.awardPoints(bonus);
                                            } else if (this.mode == 6) {
                                                this.awardPoints(2621440);
                                            } else {
                                                this.awardPoints(1179648);
                                            }
                                        }
                                        if (hitSpecial) {
                                            this.baseY = 0;
                                        }
                                    }
                                    this.session.playSfx(8);
                                }
                                // notify only turns false in the state-16 branch, so every other
                                // touching pair gets onCollide both ways.
                                if (notify) {
                                    body.onCollide(other);
                                    other.onCollide(body);
                                }
                            } else if (this.mergeCooldown <= 0) {
                                // near miss of a heavy body at speed
                                boolean heavyPass;
                                if (body.isHeavy()) {
                                    if (other.hasMode(1) || other.isFinished()) {
                                        heavyPass = false;
                                    } else if (body.getSpeed() >= 393216) {
                                        boolean close;
                                        if (body.isCollidable() && other.isCollidable()) {
                                            close = Math.abs(body.distanceTo(other)) <= 19660
                                                    && Math.abs(body.offsetTo(other)) <= 45875;
                                        } else {
                                            close = false;
                                        }
                                        if (close) {
                                            int closing;
                                            if (Body.sameDirection(body, other)) {
                                                closing = body.getSpeed() + other.getSpeed();
                                            } else {
                                                closing = Math.abs(body.getSpeed() - other.getSpeed());
                                            }
                                            // The closing speed must exceed 393216 (6.0), with the
                                            // pair within 19660 along the track and 45875 across.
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
                        // offset advances for inactive entries too, so they are stepped over
                        // without using up one of the three checks.
                        offset++;
                    }
                    int leaderGap = 0;
                    int followerGap = 0;
                    // Links are searched only for bodies with state 1, below altitude 3.0, still
                    // missing a leader or follower, and passing hasState(14).
                    if (body.hasState(1) && body.getAltitude() < 196608
                            && (body.getLeader() == null || body.getFollower() == null) && body.hasState(14)) {
                        if (body.getDirection() == 0) {
                            int ahead = 0;
                            // Direction 0 scans forward with no count limit until it wraps back to
                            // idx. A body with state 2 stops as soon as it has a leader.
                            while (true) {
                                if (body.hasState(2) && body.getLeader() != null) {
                                    break;
                                }
                                int otherIdx = idx + ahead + 1;
                                if (otherIdx >= count) {
                                    otherIdx -= count;
                                }
                                if (otherIdx == idx) {
                                    break;
                                }
                                Body other = all[otherIdx];
                                if (other.hasState(1)) {
                                    int distance = body.distanceTo(other);
                                    int side = Math.abs(other.offsetTo(body));
                                    // Window is -58982 to 419430 (-0.9 to 6.4) along the track and
                                    // under 52428 (0.8) across. Among candidates, the smallest
                                    // side offset wins.
                                    if (distance > -58982 && distance < 419430 && side < 52428) {
                                        if (body.hasState(12)) {
                                            if (!other.hasState(12) && !other.isHeavy()) {
                                                if (other.hasState(2)) {
                                                    int sideGap = Math.abs(body.offsetTo(other));
                                                    if (body.getFollower() == null) {
                                                        body.setFollower(other);
                                                        followerGap = sideGap;
                                                    } else if (sideGap < followerGap) {
                                                        body.setFollower(other);
                                                        followerGap = sideGap;
                                                    }
                                                }
                                            } else if (body.getLeader() == null) {
                                                body.setLeader(other);
                                                leaderGap = side;
                                            } else if (side < leaderGap) {
                                                body.setLeader(other);
                                                leaderGap = side;
                                            }
                                        } else if (body.hasState(2)) {
                                            body.setLeader(other);
                                        }
                                    }
                                }
                                ahead++;
                            }
                        } else {
                            // The other direction looks back through at most three state-1 bodies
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
                                Body other = all[otherIdx];
                                if (other.hasState(1)) {
                                    found++;
                                    int distance = other.distanceTo(body);
                                    int side = Math.abs(other.offsetTo(body));
                                    if (distance > 0 && distance < 419430 && side < 52428) {
                                        body.setLeader(other);
                                        break;
                                    }
                                }
                                behind++;
                            }
                        }
                    }
                }
                // Every active body is updated right after its own checks, so bodies earlier in
                // the array have already moved when later ones are tested.
                body.update();
            }
        }
    }
}
