package unnamed;
import javax.microedition.lcdui.Image;

final class RaceScreen extends GameCanvas {

    private static final int[] tempBoundsA = new int[4];
    private static final int[] tempBoundsB = new int[4];
    private static final int[] tempPoint = new int[2];
    private int state;
    private boolean initialized;
    private static short[] curveTable;
    private static short[] heightTable;
    private static final int depthScale = MathUtil.div(65536, MathUtil.mul(131, 4194304));
    private static final int viewRatio = MathUtil.div(4194304, 655360);
    private static int viewWidth;
    private static int viewHeight;
    private static final short[] paletteSky;
    private static final short[] paletteRoad;
    private static final short[] paletteGrass;
    private static final short[] paletteEdge;
    private static final short[] paletteLine;
    private static final int[][] spriteFrames;
    private Image skyImage;
    private int horizonOffset;
    private int horizonLevel;
    private int[] rowOffsets;
    private int curve;
    private int[] rowWidths;
    private int selection = -1;
    private Image backgroundImage;
    private int backgroundScroll = 0;
    private int hudOffset = 0;
    private int hudTimer = 0;
    private Target engineAnimation;
    private int cameraX;
    private int cameraY;
    private int cameraZ;
    private int viewStart = 0;
    private int viewSegment = 0;
    private Target effectAnimation;
    private Target crashAnimation;
    private Target signAnimation;
    private Target wheelAnimation;
    private static int baseRoadWidth;
    private static int curveFactor;
    private int raceMode;
    private int[] lapTimes;
    private int[] hitBox = new int[4];
    private int[] shakeOffsets = new int[]{0, 0, 0};
    private Body player;
    private int steerTime;
    private int highlightState;
    private int highlightTimer;
    private Body highlightedBody;
    private Grid track;
    private int lapCount;
    private int racePosition;
    private int spawnFlags;
    private int momentum = 0;
    private int momentumTime = 0;
    private byte introPhase = -1;
    private Target introAnimation;
    private int introTimer;
    private static final int[] largeBounds;
    private static final int[] defaultBounds;
    private int fadeTime;
    private int fadeStrength;
    private int spawnMode;
    private int sideSpawnTime;
    private int laneSpawnTime;
    private int sideSpawnDistance;
    private int laneSpawnDistance;
    private boolean spawnBlocked;
    private int trafficDistance;
    private int trafficMinGap;
    private int trafficMaxGap;
    private int trafficBias;
    private int pieceCount;
    private int effectCount;
    private int obstacleMode;
    private int obstacleDelay;
    private int cooldown;

    private void applyMomentum(int amount) {
        // Momentum is clamped to ±6553600 (100 << 16), and the timer restarts at 3000 even when
        // the value is clamped.
        momentum = Math.min(amount, 6553600);
        momentum = Math.max(momentum, -6553600);
        momentumTime = 3000;
    }

    private void step(int ticks) {
        if (introPhase != -1) {
            int t = ticks;
            switch (introPhase) {
                case 0:
                    introTimer += t;
                    if (introTimer > 1250) {
                        introTimer = 1250;
                        introPhase = 1;
                    }
                    break;
                case 1:
                    if (introAnimation.isRunning()) {
                        introAnimation.update(t);
                    } else {
                        introPhase = 2;
                        game.setState(41);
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
            // Intro phases 0 and 1 return here, which freezes spawning, scrolling and timers; only
            // phase 2, entered after the state switch to 41, runs the rest of the step.
            if (introPhase != 2) return;
        }
        if (cooldown > 0) cooldown -= ticks;
        // steerTime is signed: it counts up while turn state is 0 and down otherwise, and restarts
        // from zero whenever the sign flips.
        if (player.getTurnState() == 0) {
            if (steerTime < 0) steerTime = 0;
            steerTime += ticks;
        } else {
            if (steerTime > 0) steerTime = 0;
            steerTime -= ticks;
        }
        if (game.getState() != 41 && game.getState() != 49) return;
        if (raceMode == 6 && obstacleMode == 1) {
            if (obstacleDelay > 0) {
                obstacleDelay -= ticks;
            } else {
                int pos = player.getPosition() + controller.randomRange(655360, 2621440);
                spawnObstacle(player.getTrack().segmentAt(pos));
            }
        }
        if (raceMode != 7) {
            {
                int tic = ticks;
            int dt = tic << 6;
            Controller ctl = controller;
            int pos = player.getPosition();
            int rate = player.getSpeed();
            int advance = MathUtil.mul(rate, dt);
            Grid road = player.getTrack();
            int segIdx = road.segmentAt(pos + 655360);
            int segType = road.getTileFlags(road.getTile(segIdx));
            // Tiles with flag bit 2 never get spawns, and neither does any tile while spawnBlocked
            // is set.
            boolean canSpawn = !spawnBlocked && (segType & 2) == 0;
            trafficDistance -= advance;
            if (canSpawn && rate > 409600 && !ctl.isSpawningBlocked()) {
                int mobs = effectCount + pieceCount;
                int maxMobs = ctl.getMaxEffects() + ctl.getMaxPieces();
                // Share of effects among live mobs scaled to 65536; 1 effect out of 4 mobs gives
                // 16384. No mobs gives 0, which avoids a divide by zero.
                int ratio = (mobs > 0) ? (effectCount << 16) / mobs : 0;
                int spawned = 0;
                if (trafficDistance <= 0) {
                    choose: {
                        // Only the low 16 bits of spawnFlags count here, read as a signed short.
                        if (mobs < maxMobs && (short) spawnFlags > 0) {
                            if (ctl.getProgress() < 60) {
                                spawnPiece(segIdx);
                                spawned = 1;
                                break choose;
                            }
                            if (pieceCount < ctl.getMaxPieces()) {
                                spawnPiece(segIdx);
                                spawned = 1;
                                break choose;
                            }
                            if (effectCount < ctl.getMaxEffects()) {
                                spawnEffect(segIdx);
                                spawned = 1;
                            }
                            break choose;
                        }
                        if (effectCount < ctl.getMaxEffects()
                            && ratio <= (65536 - trafficBias)) {
                            if (laneSpawnTime < 2000 || laneSpawnDistance < 393216) {
                                spawnEffect(segIdx);
                                spawned = 1;
                            }
                        } else if (pieceCount < ctl.getMaxPieces()) {
                            spawnPiece(segIdx);
                            spawned = 1;
                        }
                    }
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
                int tic = ticks;
            int dt = tic << 6;
            Controller ctl = controller;
            Body part = player;
            boolean paused = (spawnMode & 1) != 0;
            int pos = part.getPosition();
            int rate = part.getSpeed();
            int advance = MathUtil.mul(rate, dt);
            Grid road = part.getTrack();
            int segIdx = road.segmentAt(pos + 655360);
            int segType = road.getTileFlags(road.getTile(segIdx));
            boolean canSpawn = !spawnBlocked && (segType & 2) == 0;
            if (!paused && canSpawn) {
                // Below 163840 the side spawner counts down by time, and at higher speed by
                // distance covered.
                if (rate < 163840) {
                    sideSpawnTime -= tic;
                } else {
                    sideSpawnDistance -= advance;
                }
                if (sideSpawnTime <= 0 || sideSpawnDistance <= 0) {
                    // Side units get an offset in -72089 plus 0..52428 and lane units the mirrored
                    // range, so the two kinds appear on opposite sides.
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
        updateVoice(ticks);
        int t = ticks;
        int scroll = MathUtil.mul(t << 16, 65);
        // The background scrolls by the curve from the previous step, because curve is recomputed
        // only on the next line.
        if (curve != 0 && player.getSpeed() > 0) {
            int dir = MathUtil.mul(curve << 12, player.getSteer());
            scrollBackground(MathUtil.mul(dir, scroll));
        }
        curve = integrateTrack();
        // computeOffsets reads curve, so it must run after integrateTrack.
        computeOffsets();
        horizonLevel = lookupInterpolated();
        tickControls(ticks);
        int dt = t << 6;
        if (fadeTime > 0) {
            fadeTime -= dt;
            fadeTime = Math.max(0, fadeTime);
            int fade = MathUtil.interpolate(0, 32768, fadeTime);
            for (int i = 0; i < 3; i++)
                shakeOffsets[i] = controller.randomRange(-fade >> 13, fade >> 13);
        }
        refreshLayers();
        if (highlightTimer > 0) {
            highlightTimer -= t;
            // When the highlight expires, the body reference is dropped and the state returns to
            // 1.
            if (highlightTimer < 0) {
                highlightedBody = null;
                highlightTimer = 0;
                highlightState = 1;
            }
        }
    }

    private void updateWindow() {
        Grid grid = track;
        // The window starts 52428 behind the player and wraps to the track end when that would be
        // negative.
        viewStart = player.getPosition() - 52428;
        if (viewStart < 0) viewStart += grid.getLength();
        viewSegment = player.getSegment();
    }

    private void scrollBackground(int amount) {
        backgroundScroll += amount;
        // The scroll is kept in [0, width << 16) so the background tiles seamlessly in both
        // directions.
        int loop = backgroundImage.getWidth() << 16;
        while (backgroundScroll < 0) backgroundScroll += loop;
        while (backgroundScroll >= loop) backgroundScroll -= loop;
    }

    private void computeOffsets() {
        int segFrac = curve;
        int scaledQuant = MathUtil.mul(player.getX(), curveTable[32] << 15) + (1 << 15);
        int partial = MathUtil.mul(scaledQuant, 52428);
        int z = partial >> 16;
        int zStep = curveFactor * z;
        for (int col = 0; col < 64; col++) {
            int scaledQ = 0;
            if (z != 0)
                scaledQ = MathUtil.mul((64 - col) * zStep, depthScale) >> 16;
            rowOffsets[col] = (segFrac >> 4) + scaledQ;
            // Each column keeps 7/8 of the previous curve value (1/2 + 1/4 + 1/8), so the bend
            // fades toward the horizon; a value of 1024 becomes 896, then 784.
            int next = (segFrac >> 1) + (segFrac >> 2) + (segFrac >> 3);
            segFrac = next;
        }
    }

    // Sums segment slopes over a fixed stretch ahead of the view start, wrapping around the track.
    private int integrateTrack() {
        Grid grid = track;
        int remaining = 0;
        int dx = 655360;
        int dz = viewStart;
        int seg = viewSegment;
        int lastSeg = grid.getSegmentCount();
        int segWidth = grid.getSegmentStart(seg + 1) - dz;
        // A negative width means the next segment start lies past the track end, so one track
        // length is added.
        if (segWidth < 0) segWidth += grid.getLength();
        while (segWidth < dx) {
            int nextOff = grid.getSegmentStart(seg + 1);
            int stepWidth = nextOff - dz;
            if (stepWidth < 0) stepWidth += grid.getLength();
            int slope = grid.getSlope(seg);
            dx -= stepWidth;
            // The width is shifted right by 11 before multiplying by the slope, which keeps the
            // product small enough for an int over the whole 655360 stretch.
            remaining += slope * (stepWidth >> 11);
            dz += stepWidth;
            seg++;
            // Past the last segment the index wraps and dz moves back by one track length, so
            // segment starts stay comparable with dz.
            if (seg > lastSeg) {
                seg -= lastSeg;
                dz -= grid.getLength();
            }
            segWidth = grid.getSegmentStart(seg + 1) - dz;
            if (segWidth < 0) segWidth += grid.getLength();
        }
        remaining += grid.getSlope(seg) * (dx >> 11);
        return remaining;
    }

    private void tickControls(int ticks) {
        // Engine and wheel animations advance only while the player moves or runs, and stop once
        // finished at zero speed.
        boolean active = (!player.isFinished() || player.getSpeed() != 0) && (player.isRunning() || player.getSpeed() > 0);
        if (active) {
            engineAnimation.update(ticks);
            wheelAnimation.update(ticks);
        }
        if (effectAnimation.isRunning()) effectAnimation.update(ticks);
        if (signAnimation.isRunning()) signAnimation.update(ticks);
    }

    private void computeBounds(Body body, int[] bounds) {
        int by = body.getDistance();
        int tx = track.project(by);
        int bh = body.getX();
        int[] src;
        if (body.hasFlag(1)) {
            src = controller.getBounds(body.getSpriteId());
        } else {
            // Types 23 and 24 use largeBounds; every other body without flag 1 uses defaultBounds.
            switch (body.getType()) {
                case 23:
                case 24:
                    {
                    int[] s = new int[4];
                    s[0] = largeBounds[0];
                    s[1] = largeBounds[1];
                    s[2] = largeBounds[2];
                    s[3] = largeBounds[3];
                    src = s;
                    break;
                }
                default:
                    {
                    int[] s = new int[4];
                    s[0] = defaultBounds[0];
                    s[1] = defaultBounds[1];
                    s[2] = defaultBounds[2];
                    s[3] = defaultBounds[3];
                    src = s;
                    break;
                }
            }
        }
        // Entries 1 and 3 are offset by the projected distance and entries 0 and 2 by the body's
        // x.
        bounds[1] = tx + src[1];
        bounds[3] = tx + src[3];
        bounds[2] = bh + src[2];
        bounds[0] = bh + src[0];
    }

    private void startFade(int flags) {
        // A new fade is ignored while one is still running; the strength input is clamped to
        // 0..65536.
        if (fadeTime > 0) return;
        int target = Math.min(65536, Math.max(0, flags));
        fadeTime = 32768;
        fadeStrength = MathUtil.mul(3276, target);
    }

}
