package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the race state and handles its commands, key policies and track strip drawing.
 */
final class RaceScreen extends GameState {
  private static final int[] scratchA = new int[4];
  private static final int[] scratchB = new int[4];
  private static final int[] scratchC = new int[2];
  private int elapsedTotal;
  private boolean ready;
  private static short[] scaleTable2;
  private static short[] clipTable;
  private static short[] frameTable;
  private static short[] stepTable;
  private static final int LIMIT_A = MathUtil.fixedDiv(65536, MathUtil.fixedMul(131, 4194304));
  private static final int LIMIT_B = MathUtil.fixedDiv(4194304, 655360);
  private static int counterA;
  private static int counterB;
  private static final short[] angleFrames = new short[] {
    165, 158, 151, 144, 200, 172, 179, 186, 193
  };
  private static final short[] curveI;
  private static final short[] carColorsA;
  private static final short[] carColorsB;
  private static final short[] ammoTable;
  private static final int[][] curveTable;
  private int currentLevel;
  private int[] bandData;
  private int bandCount;
  private int bandIndex;
  private int colorLight;
  private int burstLeft;
  private int rowColor;
  private int[] bandA;
  private int[] bandB;
  private int[] rowHeights;
  private int[] angles;
  private int phase;
  private int[] offsets;
  private int bendTarget;
  private int[] bandOffsets;
  private int garbageCount;
  private int[] cols;
  private int lastIndex2 = -1;
  private int pauseTimer = 0;
  private int hitCount = 0;
  private int combo = 0;
  private int accumX = 0;
  private int accumY = 0;
  private int[] curve = null;
  private short[] gearRatioSecondary;
  private int cameraIndex;
  private int aimAngle;
  private int burnTimer;
  private int carSpeed;
  private int dodgeMeter;
  private int introTime;
  private int bonusTimer;
  private Target brakeGauge;
  private Target buttonB;
  private Target buttonC;
  private Target boostGauge;
  private Target buttonF;
  private Target buttonG;
  private Target boostFlag;
  private int stage;
  private boolean dirty;
  private Body bestTarget;
  private boolean abortSent;
  private int mode;
  private byte checkpointCount;
  private byte flagBits;
  private int frontPos;
  private int posY;
  private int endPosition;
  private int lastSlot;
  private Shape currentShape;
  private boolean dirtyFlag;
  private int[] hitZones;
  private int[] deltas;
  private int[] chanBuffer;
  private int index;
  private int heading;
  private int lastTicks;
  private int[] colorCache = new int[4];
  private int[] mixLevels = new int[] { 0, 0, 0 };
  private Body player;
  private Body[] actors;
  private int[][] commandQueue;
  private Body[] actorOrder;
  private Body[] animatedActors;
  private int boost;
  private boolean boostUsed;
  private int depth;
  private int ammo;
  private int brakeForce;
  private boolean firstFrame;
  private int swapCount;
  private int kills;
  private Grid track;
  private int[] columnHeights;
  private boolean[] pieceSpawned;
  private int accentA;
  private int curX;
  private int bonusCount;
  private int spawnRate;
  private int panDelta;
  private int accentB;
  private int fireCooldown;
  private int fuel;
  private int[] baseAngles;
  private int drawX;
  private int crashCount = 0;
  private int alarmTimer = 0;
  private FontData font;
  private int bonus2;
  private Body[] bulletPool = new Body[4];
  private int bestTime;
  private int assetIndex;
  private int lastCommand;
  private boolean awaitingRestart = false;
  private boolean controlsLocked;
  private boolean crossfade;
  private byte facing = -1;
  private Target audioFlag;
  private Target buttonK;
  private int bestTime2;
  private boolean flashing;
  private boolean active;
  private int timerA;
  private int boostScale;
  private int minSpeed;
  private int flagsA;
  private int countdownA;
  private int countdownB;
  private int countdownC;
  private int countdownD;

  private int midPoint;
  private int rangeLow;
  private int rangeHigh;
  private int density;
  private int crossCount;
  private int exitCount;
  private int lastBurst = -1;
  private int delayMs;
  private int gridZ;
  private int mergeCooldown;
  private int bendRate;
  private int baseFlags;
  private boolean blinking = false;
  private int budget;
  private int flashTimer;
  private int coinsCollected;
  private boolean isRunning;
  private int bestLap;
  private int boostDelta;
  private boolean isFinal;
  private boolean flagged;

  private final int readDelta() {
    // In mode 2, kind 0 uses the offset alone and the last body uses the value alone. Every other
    // case sums the two.
    int modeValue = mode;
    Body player = this.player;
    int result = 0;
    int delta;
    switch (modeValue) {
      case 2:
        if (player.getKind() == 0) {
          delta = player.readOffset();
        } else if (!player.isLast()) {
          int value;
          delta = (value = player.readValue()) + player.readOffset();
        } else {
          delta = player.readValue();
        }
        break;
      default:
        delta = player.readValue() + player.readOffset();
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
    // The width is subtracted only once, so the result stays below width only while span + x < 2 *
    // width.
    if ((wrapped = span + x) > width) {
      wrapped -= width;
    }
    int start = offset + base[lane];
    short srcX = 0;
    // Counts screen rows, two per strip.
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
      // The tables hold 64 lanes (0..63), and a mirrored cell reads its source from the opposite
      // lane.
      int mirror = 63 - lane;
      color = colorLight;
      drawY = start - stepTable[lane];
      srcX = scaleTable2[mirror];
      regionW = frameTable[lane];
      lane = mirror;
    }
    int half = lane >> 1;
    if (regionW > 0) {
      // Each strip is one source row drawn twice, covering screen rows y and y + 1. Anchor 20 is
      // TOP | LEFT and transform 0 is TRANS_NONE.
      graphics.drawRegion(image, srcX, half, regionW, 1, 0, drawY, y, 20);
      graphics.drawRegion(image, srcX, half, regionW, 1, 0, drawY, y + 1, 20);
    }
    int[] data;
    // bandData holds triples. data[1] == -1 means no band has been opened yet, so the first strip
    // only records its y.
    if ((data = this.bandData)[1] == -1) {
      data[1] = y;
    } else if (color != prevColor) {
      // A colour change closes the current triple with the previous colour and its row count. It
      // also writes this y as the start of the next triple, so the array needs room for bandCount
      // * 3 + 5 entries.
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
    Body[] order = this.actorOrder;
    int shift = scaleTable2[lane] << 15;
    int offset = table[lane];
    int dist;
    // Walk the ring backwards while bodies stay within the visible range
    if ((dist = wrappedDelta(origin, order[cursor].readIndex())) < curve[0]) {
      Body body;
      // Stops once a body leaves the (near, far] range, or after a full lap of the ring back to
      // the start cursor.
      for (; dist > near && dist <= far; dist = wrappedDelta(origin, (body = order[cursor]).readIndex())) {
        Body hit;
        if ((hit = order[cursor]).isActive()) {
          int scaled;
          // The net X scale is getX * scaleTable2[lane] * 0.4: the << 15 halves the value and
          // 52428 is 0.8. The result is then truncated to whole pixels.
          hit.setX(x + (MathUtil.fixedMul(scaled = MathUtil.fixedMul(hit.getX(), shift), 52428) >> 16) + offset);
          hit.setY(y);
          hit.setDist(dist);
          hit.setSpeed(speed);
        }
        if (--cursor < 0) {
          cursor += order.length;
        }
        if (start == cursor) {
          break;
        }
      }
    }
    // Stores where the walk stopped, so the next sweep resumes from there.
    this.combo = cursor;
  }

  private int bucketNear(int value) {
    // Sorts a value into buckets 0 to 8 around zero, with 4 covering -aimAngle..aimAngle
    // inclusive. Negative bounds are strict and positive bounds inclusive, so ±300 with the
    // numbers above map to 3 and 5.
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
    // Larger values give lower buckets. A value equal to a threshold falls into the next bucket
    // down, and anything at or below 61800 is bucket 7.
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
    Grid track = this.track;
    int position = player.readIndex();
    int segment = track.indexAt(position);
    int[] cols = this.cols;
    int next;
    int nextPos;
    if ((next = segment + 1) == track.count()) {
      // After the last segment, the next boundary is the track length.
      nextPos = track.length();
    } else {
      nextPos = track.posAt(next);
    }
    int span;
    // Blend toward the next segment's value within the last 5.0 units
    if ((span = nextPos - position) <= 327680) {
      int segLen;
      if (segment == track.count() - 1) {
        // The last segment blends back toward cols[0], because the track loops.
        segLen = cols[0] - cols[segment];
      } else {
        segLen = cols[segment + 1] - cols[segment];
      }
      // Linear blend toward the next segment's column. For example, 2.0 units left (131072) gives
      // a fraction of 3.0/5.0, or 39321. With a 10.0 segment length that adds 6.0. At 5.0 left the
      // blend is zero, and at 0 it reaches the next value.
      int blend = MathUtil.fixedMul(segLen, MathUtil.fixedDiv(327680 - span, 327680));
      return cols[segment] + blend;
    }
    return cols[segment];
  }

  private int wrappedDelta(int from, int to) {
    // Returns the forward distance around the looping track. For example, with length 100, going
    // from 90 to 10 gives 20. This assumes both positions are in 0..length.
    int delta;
    if ((delta = to - from) < 0) {
      delta += track.length();
    }
    return delta;
  }

  private void maybeSendStop() {
    // abortSent makes command 48 queue at most once while it stays set. Mode 7 and final phases
    // never send it.
    if (mode != 7 && !platform.isFinalPhase2(mode) && !abortSent) {
      abortSent = true;
      input.queue(48);
    }
  }

  public final void handleCommand(int command) {
    Controller platform = this.platform;
    InputPad pad;
    (pad = this.pad).clear();
    switch (command) {
      case 36:
        {
          RaceScreen race = this;
          lastCommand = -1;
          race.canSkip = 0;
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
          race.platform.setLocked(true);
          platform.reset();
        }
        break;
      case 37:
        break;
      case 38:
        // A restart is accepted only once, and only when canSkip is 100. Locking the controls
        // makes key 52 report -1 in queryKeyAction.
        if (awaitingRestart && canSkip == 100) {
          awaitingRestart = false;
          controlsLocked = true;
          input.queue(52);
        }
        break;
      case 39:
        for (int i = actors.length - 1; i >= 0; i--) {
          actors[i].setVisible(false);
        }
        facing = 0;
        bestTime2 = 0;
        audioFlag.trigger(226, 16);
        maybeSendStop();
        break;
      case 40:
        {
          input.queue(37);
          RaceScreen race = this;
          resetState();
          race.setLayer(0);
          race.crashCount = 0;
          race.alarmTimer = 0;
          race.lastBurst = -1;
          race.delayMs = 0;
          race.gridZ = 0;
          race.crossCount = 0;
          race.exitCount = 0;
          race.mergeCooldown = 0;
          race.boostDelta = 0;
          RaceScreen race2 = race;
          Controller ctl = race.platform;
          Body[] actors = race2.actors;
          // Assumes actors holds at least 30 bodies.
          for (int i = 0; i < 30; i++) {
            if (actors[i].isActive()) {
              actors[i].stop();
            }
          }
          int mode = race2.mode;
          race2.timerA = ctl.getInitialBoost();
          race2.minSpeed = race2.flagsA = ctl.getBaseTime();
          int[] steps;
          int length = (steps = ctl.getSteps()).length;
          int u = race2.frontPos;
          int[] sideA = { 26214, -26214, 26214, -26214 };
          // There are four grid spots. Spots 0 and 1 are at frontPos and spots 2 and 3 are 1.2
          // behind it. Even spots get +0.4 and odd spots get -0.4 as their side value.
          int[] sideB = { u, u, u - 78643, u - 78643 };
          int side;
          if (race2.platform.isLeftSide()) {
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
          ctl.clearBuffers();
          if ((race2.flagBits & 2) != 0) {
            race2.player.activate();
          }
          if (length > 0) {
            int[] slots = new int[length];
            int[] values = new int[length];
            if (length > 1) {
              for (int i = 0; i < length; i++) {
                slots[i] = -1;
              }
              int endPos;
              int startPos = ctl.getStartPos();
              // Converts the unit count to 16.16 before dividing. For example, three units from 0
              // to 10.0 (655360) give a step of 5.0, placing them at 0, 5.0 and 10.0. The first
              // and last units land exactly on the start and end positions.
              int step = MathUtil.fixedDiv(
                  (endPos = ctl.getEndPos()) - startPos,
                  length - 1 << 16);
              int pos = startPos;
              // Spread the units evenly, placing each in a random free slot
              for (int i = 0; i < length; i++) {
                // Picks a random slot and probes forward, wrapping at the end, until it finds a
                // free one (-1). Only i of the length slots are filled at this point, so the probe
                // always ends.
                int slot = ctl.randomIndex(0, length - 1);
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
              slots[0] = ctl.getEndPos();
              values[0] = steps[0];
            }
            Object unused = null;
            int k = 0;
            int i = 0;
            while (i < length) {
              // Other units take the grid spots in order, skipping the spot the player took. Only
              // the player's side (0 or 1) is ever skipped.
              if (k == side) {
                k++;
              }
              Body unit;
              if ((unit = race2.acquireUnit(3, values[i], sideB[k], sideA[k])) != null) {
                unit.setPhase(slots[i]);
                if (race2.mode == 5) {
                  unit.setSizeX(409600);
                  unit.setSizeY(409600);
                }
              }
              if ((race2.flagBits & 2) != 0) {
                unit.activate();
              }
              i++;
              k++;
            }
            if (race2.animatedActors == null) {
              // Allocated only when null, so it keeps the size from the first time it was created.
              race2.animatedActors = new Body[length + 1];
            }
          }
          if (mode == 4) {
            Body unit = race2.acquireUnit(4, -1, sideX - 131072, 52428);
            race2.exitCount++;
            unit.setKind((short) 3);
            unit.setSizeX(655360);
            unit.setSizeY(655360);
          }
          Grid track = race2.track;
          race2.posY = track.startOf(track.indexAt(race2.frontPos));
          race2.lastSlot = track.startOf(track.indexAt(race2.endPosition));
          if (race2.timerA > 0) {
            race2.boostScale = MathUtil.fixedDiv(65536, race2.timerA);
            race2.countdownA = race2.rollSpread(4000, 15000);
            race2.countdownC = race2.rollSpreadRange(786432, 5324800);
            race2.countdownB = race2.rollSpread(4000, 15000);
            race2.countdownD = race2.rollSpreadRange(786432, 5324800);
          } else {
            // With no initial boost, both values are forced to 3.
            race2.flagsA = race2.minSpeed = 3;
          }
          int span = race2.endPosition - race2.frontPos;
          int total;
          if ((total = ctl.getBonusA() + ctl.getBonusB()) > 0) {
            int segment;
            // Splits the span into total + 2 parts and allows ±25% around one part. For example,
            // span 100 with total 3 gives a part of 20 and a range of 15..25.
            int half = (segment = span / (total + 2)) >> 2;
            race2.rangeLow = segment - half;
            race2.rangeHigh = segment + half;
            race2.midPoint = race2.rollRandom(race2.rangeLow, race2.rangeHigh);
            if (total > 0) {
              // This is bonusB's share of the total as a 16.16 fraction. For example, 1 out of 4
              // gives 16384.
              race2.density = (ctl.getBonusB() << 16) / total;
            } else {
              race2.density = 0;
            }
          }
          RaceScreen race3 = race;
          int[][] queue;
          if ((queue = race.commandQueue) == null) {
            queue = new int[100][10];
            race3.commandQueue = queue;
          }
          // A queue entry counts as empty while index 0 and index 9 hold -1.
          for (int i = 0; i < 100; i++) {
            queue[i][0] = -1;
            queue[i][9] = -1;
          }
          race3.garbageCount = 0;
          race.collectGarbageStub();
          race.elapsedTotal = 0;
          race.bestTarget = null;
          race.stage = 0;
          if (race.deltas != null) {
            Controller.fill(race.deltas, 0);
            Controller.fill(race.chanBuffer, 0);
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
          Controller.fill(race.pieceSpawned, false);
          race.accentA = 0;
          race.curX = 0;
          race.bonusCount = 0;
          race.lastTicks = 0;
          race.drawX = 0;
          race.bonus2 = 0;
          race.platform.load(0, race.font);
          race.brakeGauge.setEnabled(false);
          race.buttonG.trigger(race.gearRatioSecondary[4], 20);
          race.boostFlag.setEnabled(false);
          race.buttonB.setEnabled(false);
          race.buttonC.setEnabled(false);
          race.buttonF.setEnabled(false);
          RaceScreen race4 = race;
          if (race.mode == 7 && race4.stage == 9) {
            race4.updateHud();
          }
          RaceScreen race5 = race;
          Controller ctl2 = race.platform;
          Body p = race5.player;
          race5.spawnRate = ctl2.getCoinRate();
          race5.panDelta = MathUtil.fixedDiv(65536, race5.spawnRate);
          race5.accentB = ctl2.getWidth();
          race5.fireCooldown = ctl2.getAccel();
          race5.fuel = ctl2.getBrake();
          race5.accentB = MathUtil.fixedMul(race5.accentB, 45875);
          // Thresholds used by bucketNear
          int notch = race5.fireCooldown >> 5;
          race5.aimAngle = notch;
          race5.burnTimer = race5.aimAngle + (notch << 1);
          race5.carSpeed = race5.burnTimer + (notch << 2);
          race5.dodgeMeter = race5.carSpeed + (notch << 2);
          int[] baseAngles;
          (baseAngles = new int[ctl2.getSegments()])[0] = 0;
          baseAngles[1] = 0;
          for (int i = 2; i < baseAngles.length; i++) {
            baseAngles[i] = p.getStep(i - 2);
          }
          race5.baseAngles = baseAngles;
          int[] deltaVals = new int[ctl2.getSegments()];
          for (int i = 0; i < deltaVals.length; i++) {
            deltaVals[i] = MathUtil.fixedDiv(65536,
                p.getStep(i) - race5.baseAngles[i]);
          }
          race.setupTrack(0);
          RaceScreen race6 = race;
          int n = 0;
          // actorOrder is actors in reverse. The flagged bodies are collected into animatedActors
          // in that same order.
          for (int i = 0; i < race6.actors.length; i++) {
            Body body = race6.actors[race6.actors.length - i - 1];
            race6.actorOrder[i] = body;
            if (race6.animatedActors != null && body.isFlagged()) {
              race6.animatedActors[n] = body;
              n++;
            }
          }
          race.sortBallsByKey();
          if (race.animatedActors != null) {
            race.sortDrawList();
          }
          for (int i = 0; i < race.actors.length; i++) {
            Body body;
            if ((body = race.actors[i]).isActive()) {
              body.setY(0);
            }
          }
          race.lastTicks = race.heading;
          race.active = false;
          race.bendRate = 0;
          race.flashTimer = 0;
          race.budget = 0;
          race.updateUnits2();
          race.baseFlags = 0;
          race.setFlags(-1);
          race.applyInputState(0);
          race.refreshLayers();
          race.player.resetMotion();
          race.dirtyFlag = false;
          race.updateVoiceStub();
          race.bendTarget = race.computeSeed();
          race.updateFlags();
          race.introTime = 0;
          if (race.canSkip == 100 && !race.controlsLocked) {
            race.platform.setRestartCode(race.restartCode());
          }
          race.platform.sendCommand(5);
          race.platform.sendCommand(4);
          race.coinsCollected = race.getRankTier();
        }
        break;
      case 41:
        setFlags(131072);
        maybeSendStop();
        break;
      case 42:
        isFinal = false;
        updateFlagsAll();
        refreshLayers();
        if (mode == 6) {
          playCue(244, true);
        }
        break;
      case 43:
        isFinal = false;
        updateFlagsAll();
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
          updateFlagsAll();
          refreshLayers();
          playCue(231, true);
          this.platform.applyOption(2097152, 1);
        }
        break;
      case 45:
      case 46:
      case 47:
        {
          RaceScreen race = this;
          Controller ctl = this.platform;
          race.platform.setBlocked(false);
          if (ctl.isReady()) {
            byte slot;
            byte slotA = Controller.slotFor(slot = ctl.getSlot());
            int countA = ctl.countOf(slot, slotA);
            byte modeB = race.getRankTier();
            // Clamped at zero. Only the gain over the stored count is added.
            race.bestLap = Math.max(0,
              ctl.countOf(slot, modeB) + race.boostDelta);
            if (race.bestLap > countA) {
              ctl.addCount(race.bestLap - countA);
            }
            if (race.hasTurnInput()) {
              ctl.setCount(race.platform.getSlot());
              byte found;
              if ((found = ctl.findSlot(slot)) != -1
                  && !ctl.isLocked(found)) {
                ctl.removeSlot(found);
              }
            }
            ctl.setRange(0, 0, modeB);
            ctl.setValue(slot, race.readDelta2());
            ctl.setLevel(modeB);
            ctl.setMode(modeB);
            // Frames and brake are stored only for a race that is not final, but the delta is
            // always recorded.
            if (!race.isFinal) {
              ctl.setFrames(race.readDelta());
              ctl.setBrake(race.brakeForce);
            }
            ctl.recordDelta(race.readDelta());
            switch (race.mode) {
              case 3:
                ctl.setTarget(race.sumPositiveDeltas2());
                break;
              case 6:
                ctl.setBand(race.gridZ);
                break;
            }
          }
          ctl.commit();
        }
        break;
    }
  }

  public final void handleKeyPress(int key) {
    int keyAction;
    // Only actions 19, 24 and 35 unlock input. Every other action locks it.
    switch (keyAction = input.keyAction(key)) {
      case 19:
      case 24:
      case 35:
        input.setLocked(false);
        break;
      default:
        input.setLocked(true);
        break;
    }
  }

  public final void onKeyReleased(int key) {
    if (input.keyIndex(key) != -1) {
      setPaused(false);
    }
    // Key 52 sets crossfade whether or not it maps to a key index.
    if (key == 52) {
      crossfade = true;
    }
  }

  public final void onHide() {
  }

  public final int queryKeyAction(int key) {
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

  public final int queryKeyPolicy(int key) {
    // A busy input state overrides the per-key policy.
    if (input.isBusy()) {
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

  public final void onReset() {
    setPaused(true);
  }
}
