package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceScreen extends GameCanvas {
    private static final int[] scratchA = new int[4];
    private static final int[] scratchB = new int[4];
    private static final int[] scratchC = new int[2];

    private boolean ready;

    private static short[] scaleTable2;

    private static short[] stepTable;

    private static final int LIMIT_A = MathUtil.div(65536, MathUtil.mul(131, 4194304));

    private static final int LIMIT_B = MathUtil.div(4194304, 655360);

    private static int counterA;

    private static final short[] dirFrames = {221, 220, 219, 218, 216, 222, 223, 224, 225};
    private static final short[] altFrames = {165, 158, 151, 144, 200, 172, 179, 186, 193};
    private static final short[] laneFrames;
    private static final short[] propFrames;
    private static final short[] signFrames;

    private int currentLevel;
    private Image hudImage;
    private int[] bandA;
    private int phase;
    private int bendTarget;
    private short[] cellFlags;

    /** Number of live packets in {@link #commandQueue}. */
    private int spriteCount;

    /**
     * Both start at -1, so the first refreshLayers call spawns the segment ahead without dropping
     * anything.
     */
    private int lastIndex2 = -1;
    private int lastPhase = -1;
    /** Ring cursor used by {@link #sweepCommands}. */
    private int accumX = 0;
    private int backCursor = 0;
    private int[] curve = null;

    private Target glideTarget;
    private int cameraIndex;
    private int aimAngle;
    private int countdownTime;
    private boolean targetHeld = false;
    private Target buttonB;

    private short groupIndex;
    private short groupCount;

    private static int screenWidth;

    private int stage;
    private boolean dirty;
    private Body focusBody;
    private int mode;
    private byte checkpointCount;
    private byte flagBits;

    private int frontPos;
    private int posY;
    private int endPosition;
    private int lastSlot;
    private int[] mixLevels = {0, 0, 0};

    private Body player;
    private Body[] actors;
    /**
     * Each row is one packet of 10 ints: [0] sprite id (-1 once dropped), [1] flag, [2] track
     * position, [3] side offset, [4]..[8] draw data written by sweepCommands, [9] segment tag (-1
     * once dropped). refreshLayers drops packets by their segment tag.
     */
    private int[][] commandQueue;
    /** Sorted by {@link Body#getPosition()} ascending in {@link #sortBallsByKey}. */
    private Body[] actorOrder;
    /** Draw list, ordered in {@link #sortDrawList}. */
    private Body[] animatedActors;
    private Body bestFar;
    private int boost;
    private int boostCap;
    private byte difficulty;
    private Grid track;
    private int[] pieceSizes;
    private int[] columnHeights;
    private short[] pieceLinks;
    private byte[] codeBytes;
    private boolean[] pieceSpawned;
    private int accentA;
    private int accentB;
    private int fireCooldown;
    private int hitFlags;
    private int damageFlash;
    private boolean paused = false;
    private int crossCount;
    private int maxPieces;

    private final int canvasWidth = controller.getScreenWidth();
    private final int canvasHeight = controller.getScreenHeight();
    private int[] colorsB = new int[4];

    private int maxTime = 4000;
    private int minTime;
    private int baseFlags;
    private int bonusState;
    private int bonusValue;
    private int bonusOffset;
    private int bonusKind;
    private int boostDelta;

    private Body spawnPiece(int b) {
        // The side offset is chosen at random. crossCount counts every spawn made here.
        boolean useB = controller.randomInt(0, 1) == 1;
        int off;
        if (useB) {
            off = 72089;
        } else {
            off = -72089;
        }
        Body n = acquireUnit(5, -1, b, off);
        n.setKind((short) 1);
        crossCount++;
        return n;
    }

    /** Queues one sprite at each corner of a box. */
    private void queueBox(int leftA, boolean leftHorizontal, int rightA, boolean rightHorizontal,
                               int x0, int x1, int y0, int y1, int arg) {
        // leftA goes on one diagonal, (x0, y0) and (x1, y1), and rightA on the other.
        enqueueCommand(leftA, true, x0, y0, arg);
        enqueueCommand(rightA, true, x0, y1, arg);
        enqueueCommand(rightA, true, x1, y0, arg);
        enqueueCommand(leftA, true, x1, y1, arg);
    }

    /** Push a packet into the ring, filling it from the top. Drops silently once 100 packets are live. */
    private void enqueueCommand(int arg1, boolean arg2, int arg3, int arg4, int arg5) {
        if (spriteCount >= 100) return;
        // Rows fill from the top down, so the first packet lands in row 99. With 3 packets live,
        // the next one goes to row 96.
        int head = 99 - spriteCount;
        int[] row = commandQueue[head];
        row[0] = arg1;
        row[1] = arg2 ? 1 : 0;
        row[2] = arg3;
        row[3] = arg4;
        // The draw fields are zeroed here and filled in later by sweepCommands.
        row[4] = 0;
        row[5] = 0;
        row[6] = 0;
        row[7] = 0;
        row[8] = 0;
        row[9] = arg5;
        spriteCount++;
    }

    /**
     * Walks the command ring backwards from the cursor, filling in draw data for
     * each packet whose distance lies in (arg4, arg5], until one falls outside or
     * the ring wraps around.
     */
    private void sweepCommands(int arg1, int arg2, int arg3, int arg4, int arg5,
                                       int arg6, int arg7, int[] arg8) {
        // The sweep starts at the cursor saved by the last call. It stops on the first packet out
        // of range, leaves the cursor on that unprocessed packet, and resumes from it on the next
        // call.
        int head = accumX;
        int stopAt = head;
        int[] flags = commandQueue[head];
        // arg1 indexes both scaleTable2 and arg8, and it is stored in the packet as [4].
        int pivot = scaleTable2[arg1] << 15;
        int offX = arg8[arg1];
        int bestDist;
        // curve starts null and must be set before this runs. If the packet at the cursor is
        // already at or beyond curve[0], the cursor does not move.
        if ((bestDist = wrappedDelta(arg7, flags[2])) >= curve[0]) return;
        while (true) {
            if (bestDist <= arg4) break;
            if (bestDist > arg5) break;
            int dx = MathUtil.mul(flags[3], pivot);
            int jitter = MathUtil.mul(dx, 52428);
            int px = arg3 + (jitter >> 16) + offX;
            flags[7] = px;
            flags[8] = arg2;
            flags[6] = bestDist;
            flags[5] = arg6;
            flags[4] = arg1;
            // The index wraps from 0 to 99. Returning to the start row ends the sweep, so each row
            // is visited at most once per call.
            if (--head < 0) head += 100;
            if (stopAt == head) break;
            bestDist = wrappedDelta(arg7, (flags = commandQueue[head])[2]);
        }
        accumX = head;
    }

    /** Bubble-sort actorOrder ascending by {@link Body#getPosition()} (ties stable). */
    private void sortBallsByKey() {
        Body[] elements = actorOrder;
        int size = elements.length;
        boolean swapped = false;
        int passes = size - 1;
        // swapped is inverted: it stays true only when a pass makes no swap. Each pass fixes the
        // largest key at the end, so the range shrinks by one. Arrays of 0 or 1 element finish
        // after one empty pass.
        while (!swapped) {
            swapped = true;
            for (int j = 0; j < passes; j++) {
                int depthA = elements[j].getPosition();
                int depthB = elements[j + 1].getPosition();
                if (depthB < depthA) {
                    Body tmp = elements[j];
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
        Body[] elements = animatedActors;
        int size = elements.length;
        boolean swapped = false;
        int passes = size - 1;
        while (!swapped) {
            swapped = true;
            for (int j = 0; j < passes; j++) {
                int depthA = elements[j].getPosition();
                int depthB = elements[j + 1].getPosition();
                int layerA = elements[j].getLap();
                int layerB = elements[j + 1].getLap();
                boolean airA = elements[j].isAirborne();
                boolean airB = elements[j + 1].isAirborne();
                boolean shouldSwap;
                // Airborne bodies sink toward the end of the array. A pair where both are
                // airborne, or neither is, falls through to the lap and position comparison.
                if (airA && !airB) shouldSwap = true;
                else if (airA || !airB) {
                    if ((flagBits & 1) != 0) {
                        if (layerB < layerA) shouldSwap = true;
                        else if (layerA == layerB && depthB < depthA) shouldSwap = true;
                        else shouldSwap = false;
                    }
                    else if (depthB < depthA) shouldSwap = true;
                    else shouldSwap = false;
                }
                else shouldSwap = false;
                if (shouldSwap) {
                    Body tmp = elements[j];
                    elements[j] = elements[j + 1];
                    elements[j + 1] = tmp;
                    swapped = false;
                }
            }
            passes--;
        }
        int prevKey = player.getRank();
        for (int i = 0; i < size; i++) {
            // The last element gets rank 0 and the first gets size - 1.
            elements[i].setRank(size - i - 1);
        }
        // In mode 7 baseFlags is 0, so a rank change sets nothing there.
        if (prevKey != player.getRank()) setFlags(baseFlags);
    }

    /** Despawn and spawn pieces and scenery on segment transitions, then re-sort the command ring. */
    private void refreshLayers() {
        boolean boolA = false;

        Grid grid = track;
        int playerPx = player.getPosition();
        int gcell1 = grid.cellAt(playerPx - 52428);
        int gcell2 = grid.cellAt(playerPx - 52428 + 655360);

        int band1 = grid.bandOf(gcell1);
        int band2 = grid.bandOf(gcell2);

        int slotA = grid.segmentOf(band1);
        int slotB = grid.segmentOf(band2);

        // --- Despawn pieces and drop packets of the segment left behind. ---
        if (slotA != lastIndex2) {
            int depSlot = lastIndex2;
            Body[] snap = actors;
            for (int i = 0; i < snap.length; i++) {
                Body n = snap[i];
                short anchor = n.getPieceIndex();
                if (n.isActive() && n.hasFlag(16) && anchor >= 0) {
                    if (pieceLinks[anchor] == depSlot) n.despawn();
                }
            }
            // A negative previous slot means nothing was spawned yet, so there are no packets to
            // drop.
            if (depSlot >= 0) {
                int[][] pkts = commandQueue;
                int activeLen = spriteCount;
                for (int i = 0; i < 100; i++) {
                    int[] pkt = pkts[i];
                    // Dropped packets get position 0, so the sort below moves them toward row 0,
                    // ahead of live packets.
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
            Controller packsRef = controller;
            int pCount = pieceSizes.length;
            for (int i = 0; i < pCount; i++) {
                if (pieceLinks[i] != slot) continue;
                if ((packsRef.getItemFlags(codeBytes[i]) & 0x10) != 0) continue;
                if ((codeBytes[i] == 4 || codeBytes[i] == 5) && pieceSpawned[i]) continue;
                if (codeBytes[i] == 11) continue;
                if (codeBytes[i] == 12) continue;
                if (codeBytes[i] == 13) continue;
                if (codeBytes[i] == 14) continue;
                Body pack = acquireUnit(codeBytes[i], -1, columnHeights[i], pieceSizes[i]);
                if (pack == null) continue;
                pack.setPieceIndex((short) i);
                pieceSpawned[i] = true;
            }
            // Only element 0 is checked for null. sortBallsByKey reads every element, so the whole
            // array must be filled.
            if (actorOrder != null && actorOrder[0] != null) {
                sortBallsByKey();
            }

            Grid layers = track;
            int slotOffset = slot;
            byte aoe = checkpointCount;
            short[] gates = cellFlags;
            int gapOffset1 = MathUtil.mul(91749, 91750);
            int gapOffset2 = -gapOffset1;
            int skyOffset1 = MathUtil.mul(91749, 131072);
            int skyOffset2 = -skyOffset1;
            boolean swapGround = (1 == controller.getDirection(controller.getTrackId()));
            int lane1X = layers.segmentStart(slotOffset);
            int interSlot = swapGround
                    ? layers.segmentStart((slotOffset + aoe - 1) % aoe)
                    : layers.segmentStart((slotOffset + 1) % aoe);
            int half = interSlot - lane1X;
            // The next segment's start can lie past the wrap point. In that case the span runs
            // only to the end of the track.
            if (half < 0) half = layers.getLength() - lane1X;
            // Quarter points of the span: start 1000 and half 400 give Q1 1100, centre 1200 and Q3
            // 1300.
            int photoCtr = lane1X + (half >> 1);
            int photoQ1 = lane1X + (half >> 2);
            int photoQ3 = photoCtr + (half >> 2);
            // Each gate bit adds one group of packets, chosen by theme. Slot parity swaps the
            // sides, so neighbouring segments alternate. Every packet is tagged with the slot so
            // it is dropped when that segment is left.
            int gateId = gates[slotOffset];
            if ((gateId & 1) != 0) {
                switch (controller.getTheme()) {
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
                switch (controller.getTheme()) {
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
                byte theme = controller.getTheme();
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
                switch (controller.getTheme()) {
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
                if (controller.getTheme() == 0) {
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
            if (mode != 6) {
                int markerPx = -1;
                // The marker goes at frontPos for the player's own slot while flag bit 1 is clear
                // and the player is racing. Otherwise it goes at endPosition on lastSlot, unless
                // that equals the track length.
                if (posY == slot && ((flagBits & 2) == 0)
                        && player.isRacing()) {
                    markerPx = frontPos;
                } else if (lastSlot == slot && endPosition != track.getLength()) {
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
                    // The strict comparison keeps packets with equal positions in their order.
                    // After the sort, the farthest packet sits in row 99.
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
        if ((current = state.getState()) != 40 && current != 37) {
            state.draw(g, 0, 0, canvasWidth, canvasHeight);
            // The effect overlay is drawn only while skipCount is below 100.
            if (skipCount < 100) {
                effect.draw(g, 68, 0, 0, canvasWidth, canvasHeight, 0);
            }
        }
    }

    public final void handleInput(int restartIndex, int[] initData) {
        state.readKeys(0, initData);
        // While the state blocks, keys are still read but not acted on.
        if (state.isBlocking()) {
            return;
        }
        int x = initData[1];
        int keyFlags = initData[0];
        switch (state.getState()) {
            case 36:
            case 37:
                return;
            case 41:
            case 49: {
                Body body = player;
                if (!body.isInputLocked()) {
                    body.setThrottle(true);
                    body.setBraking(false);
                    hitFlags = 0;
                    if (testFlag(0x8010, x)) {
                        hitFlags |= 1;
                    }
                    if (testFlag(0x10040, x)) {
                        hitFlags |= 2;
                    }
                    boolean justPressed = isKeyEvent(x, keyFlags, 0x2004, 0);
                    // A boost needs a press event, boost above 1310720, damageFlash above 0, a
                    // playable stage, and no boost already running.
                    if (justPressed && boost > 1310720 && damageFlash > 0
                            && (state.getState() == 41
                            || state.getState() == 49)
                            && !body.isBoosting() && isPlayable()) {
                        body.setBoosting(true);
                        ready = false;
                        if (mode == 7 && stage == 11) dirty = true;
                    }
                    if (testFlag(0x4100, x)) {
                        // The sound plays only when speed >> 12 is positive, that is, speed of at
                        // least 4096. A speed of 4095 brakes silently.
                        if (body.getSpeed() >> 12 > 0) {
                            controller.playSound(7);
                        }
                        body.setBraking(true);
                    }
                }
                // In mode 7 this returns after the stage check. In stage 5 any key in 0x18150 ends
                // the stage.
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
                if (isKeyEvent(x, keyFlags, 0x1020, 1)) {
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
        // In mode 7, play is allowed only for stages 11 through 23.
        if (mode == 7 && (stage < 11 || stage >= 24)) return false;
        return true;
    }

    /**
     * Separates two bodies along the track: sets their bounds, gives {@code b} a
     * sideways push scaled by their weight difference, and moves {@code b} clear
     * of {@code a} when they still overlap.
     */
    private static void resolveCollision(Body a, int aOldX, int aOldY,
                                                 Body b, int bOldY, boolean fromTop) {
        // b's new bound is offset from a's old one by the sum of the two Y values, upward when
        // fromTop and downward otherwise.
        int bNewX = fromTop ? aOldX + aOldY + bOldY : aOldX - aOldY - bOldY;

        // The weight difference is absolute, so the push size does not depend on argument order.
        // Only fromTop sets its sign. The inner factor is capped at 65536.
        int absDif0 = MathUtil.mul(655360, Math.min(65536, MathUtil.mul(Math.abs(a.getWeight() - b.getWeight()), 13429)));

        if (fromTop) {
            a.setUpperBound(aOldX);
            b.setLowerBound(bNewX);
            b.setSideSpeed(absDif0);
        } else {
            a.setLowerBound(aOldX);
            b.setUpperBound(bNewX);
            b.setSideSpeed(-absDif0);
        }

        // Separation along X happens only while the bodies overlap by more than a quarter of their
        // summed lengths. Lengths 100 and 60 give a threshold of 40.
        if (a.deltaX(b) < (a.getLength() + b.getLength()) >> 2) {
            int newX = a.getX();
            int backX = b.getBackX();
            int frontGap = MathUtil.mul(aOldY, 98304);
            int backGap = MathUtil.mul(bOldY, 98304);
            if (fromTop && newX + frontGap > backX - backGap) {
                b.setBackX(newX + frontGap + backGap);
                return;
            }
            if (!fromTop && newX - frontGap < backX + backGap) {
                b.setBackX(newX - frontGap - backGap);
            }
        }
    }

    /** True when one of the bodies is solid and both are within the near distance on both axes. */
    private static boolean isClose(Body a, Body b) {
        // Two non-solid bodies are never close.
        if (!a.isSolid() && !b.isSolid()) return false;
        int dx;
        // The bounds are inclusive: a distance exactly at the gate still counts as close.
        if ((dx = Math.abs(a.deltaX(b))) > 78643) return false;
        int dy;
        if ((dy = Math.abs(a.deltaY(b))) > 45875) return false;
        return true;
    }

    /** Same as isClose but with wider gates; false when either body is null. */
    private static boolean isCloseWide(Body a, Body b) {
        if (a == null || b == null) return false;
        if (!a.isSolid() && !b.isSolid()) return false;
        int dx;
        if ((dx = Math.abs(a.deltaX(b))) > 196608) return false;
        int dy;
        if ((dy = Math.abs(a.deltaY(b))) > 131072) return false;
        return true;
    }

    /** Pushes {@code a} away from {@code b} by an impulse scaled from their relative speed, then stops it. */
    private static void pushApart(Body a, Body b) {
        int aX = a.getX();
        int bX = b.getX();
        int dx = b.getSpeed();
        if (!Body.isSameHeading(a, b)) dx -= a.getSpeed();

        // The speed difference is capped at 614400, so the impulse never exceeds that at the cap.
        // A negative difference is not clamped.
        int jitter = MathUtil.mul(229376, MathUtil.div(Math.min(dx, 614400), 614400));

        // Bodies at equal X get no impulse, but they are still stopped below.
        if (aX > bX) {
            a.addImpulse(-jitter);
        } else if (aX < bX) {
            a.addImpulse(jitter);
        }

        MathUtil.sqrt(a.getImpact());
        a.setVelocity(0, 0);
    }

    /** Adds {@code dt} to the clock. */
    private void advanceClock(int dt) {
        if (dt != 0) {
            // The bonus offset is added only while a kind 4 bonus is active. A zero dt changes
            // neither the clock nor boostDelta.
            if (4 == bonusKind && bonusState != 0) {
                betweenStages(bonusOffset + dt, 4);
            } else {
                betweenStages(dt, 4);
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
        // imgSt is colorsB, and [3] was just zeroed, so [1] equals the canvas height and the strip
        // has zero height. Reordering these two lines changes that.
        imgSt[1] = hPx - colorsB[3];
        inputPad.refresh(3);
    }

    /** Sets flag bits; -1 sets all but the bits cleared by 0xffdffdff, unless in the base flags. */
    private final void setFlags(int mask) {
        // -1 becomes all bits except 0x200 and 0x200000, unless baseFlags holds them. With
        // baseFlags 0x200, bit 0x200 is kept and 0x200000 is cleared.
        if (mask == -1) mask &= 0xffdffdff | baseFlags;
        minTime |= mask;
    }

    /** Clears flag bits. */
    private final void clearFlags(int mask) {
        minTime &= ~mask;
    }

    /** Per-frame update of the flag bits, the timer and the bonus counter. */
    private final void applyInputState(int g) {
        switch (state.getState()) {
            // These states reset the flag word and return before the timer and bonus update. State
            // 39 falls through after setting its bit.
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
        if ((state.getState() == 41
                || state.getState() == 39) && mode != 7) {
            setFlags(0x1);
        }

        if (!isActionKey()) {
            maxTime -= g;
            // This keeps maxTime in 0..3999 as long as g is at most 4000. For example, 100 - 250
            // gives 3850.
            if (maxTime < 0) maxTime += 4000;
            // State 2 counts the bonus value up to its limit, then stops.
            if (bonusState != 0) {
                if (bonusState == 2) {
                    int current = bonusValue;
                    int limit = effect.getLimit(37, current);
                    int next;
                    // The value stops exactly at the limit. With current 90, g 20 and limit 100,
                    // the value becomes 100 and the state returns to 0.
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

        switch (mode) {
            case 7:
                baseFlags = 0;
                if (stage > 0) setFlags(0x80000);
                else clearFlags(0x80000);
                if (mode == 7) clearFlags(0x100000);
                break;
            default:
                // baseFlags is refreshed every frame. setFlags(-1) and sortDrawList read it.
                baseFlags = 0x200;
                setFlags(baseFlags);
                break;
        }

        clearFlags(2);

        if (player != null) {
            setFlags(0x4);
        }
    }

    /** Menu with text 204, showing the player's rank out of {@link #maxPieces}. */
    private Menu buildUpgradeMenu() {
        InputPad pad = inputPad;
        Menu menu = pad.newMenu();
        int games = player.getRank() + 1;
        int rows = maxPieces;
        // The shown rank is clamped to 1..maxPieces. Rank 0 shows as 1.
        int graphic = Math.min(Math.max(games, 1), rows);

        int[] args = ScratchBuffers.getInstance().borrowIntBuffer(2);
        args[0] = graphic;
        args[1] = rows;
        pad.format(menu, pad.getString(204), args);
        // Each borrow is paired with one release after format, so args must not be used past this
        // point.
        ScratchBuffers.getInstance().releaseIntBuffer();
        return menu;
    }

    /** Menu with text 203, showing the player's lap out of {@link #difficulty}. */
    private Menu buildRepairMenu() {
        InputPad pad = inputPad;
        Menu menu = pad.newMenu();
        int wave = player.getLap() + 1;
        byte cap = difficulty;
        // The shown lap is clamped to 1..difficulty.
        int graphic = Math.min(Math.max(wave, 1), cap);

        int[] args = ScratchBuffers.getInstance().borrowIntBuffer(2);
        args[0] = graphic;
        args[1] = cap;
        pad.format(menu, pad.getString(203), args);
        ScratchBuffers.getInstance().releaseIntBuffer();
        return menu;
    }
}
