package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race view. Kind 1 of paint draws the whole scene: the sky, the tiled backdrop, ground bands, the
 * road rows and the actor and traffic sprites. The other kinds each draw one HUD element at the
 * given x, y. Values built from 65536 are 16.16 fixed point, and "+ 32768 >> 16" rounds them to
 * the nearest pixel.
 */
final class RaceScreen extends GameCanvas {

    private static final int[] scratchA = new int[4];
    private static final int[] scratchB = new int[4];
    private static final int[] scratchC = new int[2];
    private static int activeCount;
    private int baseY;
    private static short[] scaleTable2;
    private static short[] clipTable;
    private static short[] frameTable;
    private static short[] stepTable;
    /**
     * This is 64 / 10 in 16.16, about 6.4. The 10.0 units of road split across the rows therefore
     * map to 64 scanlines, the same height used for the single flat row during the countdown.
     */
    private static final int LIMIT_B = MathUtil.div(4194304, 655360);
    private static int counterA;
    private static int counterB;
    private static final short[] dirFrames = {221, 220, 219, 218, 216, 222, 223, 224, 225};
    private static final short[] angleFrames = {165, 158, 151, 144, 200, 172, 179, 186, 193};
    private static final short[] fireTable;
    private static final short[] curveI;
    private static final short[] curveJ;
    private static final short[] carColorsA;
    private static final short[] carColorsB;
    private static final short[] ammoTable;
    private static final int[][] curveTable;
    private int currentLevel;
    private Image hudImage;
    private int[] bandData;
    private int bandCount;
    private int bandIndex;
    private int[] bandA;
    private int[] bandB;
    private int[] rowHeights;
    private int[] angles;
    private int lives;
    private int phase;
    private int[] offsets;
    private int roadState;
    private int[] roadTable;
    private int roadCounter;
    private int[] cols;
    private int selectedSlot = -1;
    private Image backImage;
    private int cameraIndex = 0;
    private int lockedTarget = 0;
    private int combo = 0;
    private int accumX = 0;
    private int accumY = 0;
    private int[] curve = null;
    private Target glideTarget;
    private short[] bodyFrames;
    private short[] overlayFrames;
    private int poseIndex;
    private int stageValue;
    private int stageLimit;
    private int stageStep;
    private int countdownTime;
    private int bonusTimer;
    private int bonus = 0;
    private int bonusExtra = 0;
    private boolean paused = false;
    private int gaugeX = 0;
    private int gaugeY = 0;
    private Target brakeGauge;
    private Target colorSpriteA;
    private Target colorSpriteB;
    private Target dirSprite;
    private Target extraSprite;
    private Target dirSpriteAlt;
    private Target overlaySprite;
    private Target angleSprite;
    private short leanLeftAnim;
    private short leanRightAnim;
    private static int screenWidth;
    private static int cameraOffset;
    private Body focusBody;
    private int mode;
    private int[] deltas;
    private int index;
    private int markerTimer = 0;
    private int steerTarget;
    private int steerCurrent;
    private int[] mixLevels = {0, 0, 0};
    private Body player;
    private Body[] actors;
    private int[][] commandQueue;
    private Body[] actorOrder;
    private Body[] spareBodies;
    private Body bestNear;
    private Body bestFar;
    private Body leftRival;
    private Body cursor;
    private int boost;
    private boolean boostUsed;
    private int ammo;
    private Grid track;
    private int trackLap;
    private int raceTick;
    private int[] drawOffset = new int[2];
    private int burstCount;
    private int momentum = 0;
    private int crashCount = 0;
    private int alarmTimer = 0;
    private int damageFlash;
    private boolean crossfade;
    private Target bannerSprite;
    private int bannerTime;
    private int maxPieces;
    /**
     * Field initialisers run after the GameCanvas constructor, so controller must already be set
     * there.
     */
    private final int canvasWidth = controller.getWidth();
    private final int canvasHeight = controller.getHeight();
    private int effectTimer;
    private int shadeTimer;
    private int coinsCollected;
    private int fadeMode;
    private int fadeAmount;
    private static int gravity;
    private int jumpPower;

    public final void paint(Graphics graphics, int kind, int x, int y) {
        switch (kind) {
            case 1: {
                int state = getLevel.currentState();
                boolean drawCurtain = !getLevel.wasEntered((short) 41);
                // In states 52, 53 and 54 the scene is redrawn only on request or during a
                // crossfade. In every other state it is redrawn every frame. The overlays below
                // are drawn in both cases.
                if (getLevel.needsRedraw() || crossfade || state != 52 && state != 54 && state != 53) {
                    graphics.setClip(0, 0, screenWidth, activeCount);
                    updateView();
                    Image back = backImage;
                    int bgWidth = back.getWidth();
                    int bgHeight = back.getHeight();
                    // 2097152 is 32.0, so every 1.0 of phase above 1.0 lowers the horizon by 32
                    // pixels. When phase is 1.0, the horizon sits 64 pixels above the bottom of
                    // the road area.
                    int horizonY = 0 + activeCount - 64 + (MathUtil.mul(phase - 65536, 2097152) + 32768 >> 16);
                    int highest = 0;
                    int[] rowTops = angles;
                    for (int row = 0; row < lives; row++) {
                        if (rowTops[row] > highest) {
                            highest = rowTops[row];
                        }
                    }
                    // The horizon is never allowed below the highest road row, so the backdrop
                    // cannot cover the road.
                    if (horizonY < activeCount - highest) {
                        horizonY = activeCount - highest;
                    }
                    int skyBottom;
                    if ((skyBottom = horizonY - bgHeight) > 0) {
                        // sky gradient: stripes doubling in height towards the top
                        int[] palette = curveTable[controller.skyIndex()];
                        // Sky stripes start 3 pixels tall directly above the backdrop, and each
                        // one doubles. Example: the stripes cover skyBottom-3..skyBottom, then
                        // skyBottom-9..skyBottom-3, then a 12-pixel stripe above that. After the
                        // loop, the last colour is repeated once more at double height.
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
                    // Brings the scroll into 0..bgWidth-1. Repeated adds and subtracts are used
                    // instead of %, which would stay negative for negative values.
                    for (scrollX = (cameraIndex >> 16) - mixLevels[0]; scrollX < 0; scrollX += bgWidth) {}
                    for (; scrollX >= bgWidth; scrollX -= bgWidth) {}
                    int drawX = 0;
                    // The first tile starts mid-image at scrollX, and every later tile is full
                    // width until the screen is covered. Anchor 36 is BOTTOM|LEFT, so the image's
                    // bottom edge sits on horizonY and its top is at skyBottom.
                    do {
                        graphics.drawRegion(back, scrollX, 0, bgWidth - scrollX, bgHeight, 0, drawX, horizonY, 36);
                        drawX += bgWidth - scrollX;
                        scrollX = 0;
                    } while (drawX < screenWidth);
                    if (countdownTime < currentLevel) {
                        rowHeights[0] = 64;
                        angles[0] = 12 + (bonusTimer + 32768 >> 16);
                        lives = 1;
                    } else {
                        // split the visible road into rows, one per track segment
                        Grid road = track;
                        int roadLength = road.length();
                        int segments = road.segmentCount();
                        int position = bonus;
                        int segment = road.segmentAt(player.trackPosition());
                        int remaining = 655360;
                        int slope = 65536;
                        int base = phase - 65536;
                        int rows = 0;
                        int next;
                        int span;
                        // The first row runs from the player's position to the start of the next
                        // segment. The last segment runs to the end of the lap, and a negative
                        // distance is wrapped by the road length.
                        if ((next = segment + 1) == segments) {
                            span = roadLength - position;
                        } else if ((span = road.segmentStart(next) - position) < 0) {
                            span += roadLength;
                        }
                        int[] spans = bandA;
                        int[] slopes = bandB;
                        int[] heights = cols;
                        // Every whole segment that fits in the remaining 10.0 units gets its own
                        // row, and the leftover distance becomes the last row. bandA, bandB,
                        // rowHeights and angles must hold one entry per segment that can fit, plus
                        // one. The first row always uses slope 1.0, and each later row uses its
                        // segment height relative to phase.
                        while (span <= remaining) {
                            spans[rows] = span;
                            slopes[rows] = slope;
                            rows++;
                            remaining -= span;
                            position += span;
                            // Crossing the last segment wraps both the segment index and the
                            // position back to the start of the lap.
                            if (++segment >= segments) {
                                segment -= segments;
                                position -= roadLength;
                            }
                            if ((next = segment + 1) == segments) {
                                span = roadLength - position;
                            } else if ((span = road.segmentStart(next) - position) < 0) {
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
                        // Converts each row's road span into scanlines and stacks the rows upward.
                        // The top of a row is the running sum of height × slope. Example: spans of
                        // 5.0 and 5.0 with slopes 1.0 and 0.5 give heights 32 and 32 and tops 32
                        // and 48.
                        for (int row = 0; row < count; row++) {
                            int rowSlope = bandB[row];
                            int height = MathUtil.mul(bandA[row], LIMIT_B);
                            rowHeights[row] = height + 32768 >> 16;
                            accumulated += MathUtil.mul(height, rowSlope);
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
                        // Bands are stored as triples of colour, top and height. The
                        // second-to-last band ignores its stored height and runs to the bottom of
                        // the road area. The list is emptied after drawing.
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
                    Body[] order = actorOrder;
                    int bestAhead = -1;
                    int bestActor = -1;
                    int actorHorizon = curve[0];
                    // Takes the farthest actor whose distance ahead is within curve[0]. On a tie
                    // the later index wins because the test uses >=. The result is -1 when none
                    // qualify. actorOrder must hold at least 30 bodies.
                    for (int n = 0; n < 30; n++) {
                        int ahead;
                        if ((ahead = distanceAhead(actorFrom, order[n].trackPosition())) <= actorHorizon && ahead >= bestAhead) {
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
                    // The same scan over the 100 traffic entries, where entry[2] is the track
                    // position. commandQueue must hold 100 entries.
                    for (int n = 0; n < 100; n++) {
                        int ahead;
                        if ((ahead = distanceAhead(trafficFrom, queue[n][2])) <= trafficHorizon && ahead >= bestTrafficAhead) {
                            bestTrafficAhead = ahead;
                            bestTraffic = n;
                        }
                    }
                    accumY = bestTraffic;
                    accumX = accumY;
                    // 52428 is about 0.8 in 16.16. The road's horizontal offset follows the
                    // player's steering at that fraction.
                    int shift = MathUtil.mul(player.steering(), scaleTable2[32] << 15) + 32768;
                    int horizonShift = MathUtil.mul(shift, 52428) >> 16;
                    int roadX = mixLevels[0] - horizonShift + cameraOffset;
                    int drawn = 0;
                    int segIdx = 0;
                    int[] points = curve;
                    int[] rowTopsNow = angles;
                    int[] heights = rowHeights;
                    int roadLength = track.length();
                    Image lineImage = hudImage;
                    int roadPosition = bonus;
                    // 78643 is about 1.2 in 16.16, so wave advances 1.2 for each unit of track
                    // position.
                    int wave = MathUtil.mul(roadPosition, 78643);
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
                            // cover ends as the top of the nearest row, the lowest index, whose
                            // top is higher than this row's top. It is 0 when no nearer row rises
                            // above this one.
                            if (row > 0) {
                                for (int k = row - 1; k >= 0; k--) {
                                    if (rowTopsNow[k] > rowTopsNow[row]) {
                                        cover = rowTopsNow[k];
                                    }
                                }
                            }
                            // Depth steps are numbered from the far end. The farthest row starts
                            // at 0, and each row starts after the steps of the rows drawn before
                            // it. The points array is read only up to index 63, and next becomes 0
                            // past that.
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
                            // Only rising rows emit road lines. Falling rows and flat rows only
                            // place sprites. In a flat row all its depth steps are skipped at once
                            // and the sprites are placed a single time.
                            if (rise > 0) {
                                if (rowHeight < rise) {
                                    for (; lineY < endY; lineY++) {
                                        // Only every second scanline counted from the row's first
                                        // line calls drawRoadLine.
                                        if ((lineY - startY & 1) == 0) {
                                            drawRoadLine(graphics, lineImage, segIdx, lineY, next, roadX, roadLength, wave, lineOffsets);
                                        }
                                        if ((error += twiceHeight) >= twiceRise) {
                                            if (combo >= 0) {
                                                placeActors(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            if (accumX >= 0) {
                                                placeTraffic(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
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
                                        // Only this branch clamps segIdx to the last clipTable
                                        // entry.
                                        if (segIdx >= clipTable.length) {
                                            segIdx = clipTable.length - 1;
                                        }
                                        if ((error += twiceRise) > twiceHeight) {
                                            if ((lineY - startY & 1) == 0) {
                                                drawRoadLine(graphics, lineImage, segIdx, lineY, next, roadX, roadLength, wave, lineOffsets);
                                            }
                                            lineY++;
                                            error -= twiceHeight;
                                        }
                                        if (combo >= 0) {
                                            placeActors(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                        }
                                        if (accumX >= 0) {
                                            placeTraffic(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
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
                                                placeActors(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            if (accumX >= 0) {
                                                placeTraffic(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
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
                                                placeActors(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                            }
                                            if (accumX >= 0) {
                                                placeTraffic(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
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
                                    placeActors(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
                                }
                                if (accumX >= 0) {
                                    placeTraffic(segIdx, lineY, roadX, next, current, cover, roadPosition, lineOffsets);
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
                    Body[] bodies = actorOrder;
                    graphics.setClip(0, 0, screenWidth, activeCount);
                    // If the end index equals the start, the difference is 0 and is wrapped to the
                    // full ring size, so every entry is visited. When the start is -1, nothing is
                    // visible and the count stays 0.
                    if (lockedTarget >= 0 && (actorsLeft = lockedTarget - combo) <= 0) {
                        actorsLeft += bodies.length;
                    }
                    if (accumY >= 0 && (trafficLeft = accumY - accumX) <= 0) {
                        trafficLeft += 100;
                    }
                    // Merges the actor ring and the traffic ring back to front. At each step the
                    // farther sprite is drawn, judged by depth. On equal depth the traffic entry
                    // goes first. Both rings are walked backwards from the farthest visible entry
                    // and wrap around their sizes.
                    while (actorsLeft > 0 || trafficLeft > 0) {
                        Body body = null;
                        int trafficIndex = -1;
                        boolean drawActor = true;
                        if (actorsLeft > 0 && trafficLeft > 0) {
                            int trafficDepth = commandQueue[trafficSlot][6];
                            if (bodies[actorSlot].depth() <= trafficDepth) {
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
                            // setClip is called only when clipBottom changes. The clip cuts each
                            // body off at its own bottom line above the road edge.
                            if (clipBottom != body.clipBottom()) {
                                clipBottom = body.clipBottom();
                                graphics.setClip(0, 0, screenWidth, activeCount - clipBottom);
                            }
                            if (drawActor && body.isActive() && body.isVisible()) {
                                if (body.kind() == 0) {
                                    int bodyX = body.screenX();
                                    int bodyY = body.screenY();
                                    if (player.isSpinning()) {
                                        int animation;
                                        // While spinning, a lean animation is started toward the
                                        // side given by the wrapped steering difference.
                                        // Animations 90 and 91 are left running once they are set.
                                        // When a lean finishes, the matching hold is started: 90
                                        // after a left lean, 91 after a right lean.
                                        if ((animation = glideTarget.currentAnimation()) != 90 && animation != 91) {
                                            if (animation != leanLeftAnim && animation != leanRightAnim) {
                                                short lean;
                                                if (MathUtil.wrap(steerTarget - steerCurrent) < 0) {
                                                    lean = leanLeftAnim;
                                                } else {
                                                    lean = leanRightAnim;
                                                }
                                                glideTarget.setAnimation(lean, 16);
                                            } else if (!glideTarget.isActive()) {
                                                int hold;
                                                if (animation == leanLeftAnim) {
                                                    hold = 90;
                                                } else {
                                                    hold = 91;
                                                }
                                                glideTarget.setAnimation(hold, 16);
                                            }
                                        }
                                        glideTarget.draw(graphics, bodyX, bodyY);
                                        continue;
                                    }
                                    // poseIndex indexes every 9-entry pose table, so it must stay
                                    // within 0..8. Poses 0 and 8 draw no overlay.
                                    int pose = poseIndex;
                                    // The brake gauge is drawn exactly once per frame. It goes
                                    // behind the car while paused and its frame is below 3, and in
                                    // front of the car in every other case, as the matching test
                                    // after the layers shows.
                                    if (brakeGauge.isActive() && paused && brakeGauge.currentFrame() < 3) {
                                        brakeGauge.draw(graphics, gaugeX, gaugeY);
                                    }
                                    glideTarget.setAnimation(bodyFrames[pose], 4);
                                    glideTarget.draw(graphics, bodyX, bodyY);
                                    if (pose != 0 && pose != 8) {
                                        overlaySprite.setAnimation(overlayFrames[pose], 4);
                                        if (player.hasOverlay()) {
                                            overlaySprite.draw(graphics, bodyX, bodyY);
                                        }
                                    }
                                    if (dirSprite.isActive()) {
                                        short frame;
                                        if ((frame = dirFrames[pose]) == -1) {
                                            dirSprite.setActive(false);
                                        } else {
                                            dirSprite.setAnimation(frame, 4);
                                            dirSprite.draw(graphics, bodyX, bodyY);
                                        }
                                    }
                                    if (extraSprite.isActive()) {
                                        extraSprite.draw(graphics, bodyX, bodyY);
                                    }
                                    if (dirSpriteAlt.isActive()) {
                                        short frame = dirFrames[pose];
                                        dirSpriteAlt.setAnimation(frame, 4);
                                        dirSpriteAlt.draw(graphics, bodyX, bodyY);
                                    }
                                    if (angleSprite != null && angleSprite.isActive()) {
                                        short[] frames = angleFrames;
                                        // Alt mode always uses angleFrames. Otherwise the variant
                                        // picks the table, and variants above 2 also use
                                        // angleFrames.
                                        switch (controller.isAltMode() ? 3 : controller.variant()) {
                                            case 0:
                                                frames = curveI;
                                                break;
                                            case 1:
                                                frames = curveJ;
                                                break;
                                            case 2:
                                                frames = fireTable;
                                                break;
                                            default:
                                                break;
                                        }
                                        angleSprite.setAnimation(frames[pose], 4);
                                        angleSprite.draw(graphics, bodyX, bodyY);
                                    }
                                    short colorFrameA;
                                    // A -1 in a colour table skips that layer for the pose.
                                    if (colorSpriteA.isActive() && (colorFrameA = carColorsA[pose]) > -1) {
                                        colorSpriteA.setAnimation(colorFrameA, 4);
                                        colorSpriteA.draw(graphics, bodyX, bodyY);
                                    }
                                    short colorFrameB;
                                    if (colorSpriteB.isActive() && (colorFrameB = carColorsB[pose]) > -1) {
                                        colorSpriteB.setAnimation(colorFrameB, 4);
                                        colorSpriteB.draw(graphics, bodyX, bodyY);
                                    }
                                    if (brakeGauge.isActive() && !paused || brakeGauge.currentFrame() >= 3 && brakeGauge.isActive()) {
                                        brakeGauge.draw(graphics, gaugeX, gaugeY);
                                    }
                                    Target effect;
                                    if ((effect = player.effectSprite()) != null && effect.isActive()
                                            && Sprites.anchorOffset(drawOffset, glideTarget.currentAnimation(), glideTarget.currentFrame(), 0)) {
                                        effect.draw(graphics, player.screenX() + drawOffset[0], player.screenY() + drawOffset[1]);
                                    }
                                    continue;
                                }
                                Controller ctrl = controller;
                                if (body.hasFlag(1)) {
                                    int model = body.model();
                                    int depthFrame = depthFrame(body.depth());
                                    short frameId;
                                    // Kinds 7 and 9 take their frame from wreckFrame, and all
                                    // other kinds from bodyFrame.
                                    if (body.kind() != 7 && body.kind() != 9) {
                                        frameId = ctrl.bodyFrame(model);
                                    } else {
                                        frameId = ctrl.wreckFrame(model);
                                    }
                                    Sprites.drawFrame(graphics, frameId, depthFrame, body.screenX(), body.screenY());
                                    Target effect;
                                    if ((effect = body.effectSprite()) != null) {
                                        // Only model 3 draws its effect sprite, and not while
                                        // crashState is 1 or 2.
                                        if (model == 3) {
                                            short effectFrame = ammoTable[depthFrame];
                                            int crash;
                                            if ((crash = body.crashState()) != 1 && crash != 2) {
                                                effect.setAnimation(effectFrame, 4);
                                                Sprites.anchorOffset(drawOffset, frameId, depthFrame, 0);
                                                effect.draw(graphics, body.screenX() + drawOffset[0], body.screenY() + drawOffset[1]);
                                            }
                                        }
                                    }
                                    continue;
                                }
                                Sprites.drawFrame(graphics, -1, depthFrame(body.depth()), body.screenX(), body.screenY());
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
                                    // Type 1 entries are scaled instead: the scale is counterA
                                    // plus size × counterB.
                                    int scale = counterA + MathUtil.mul(size << 16, counterB);
                                    Sprites.drawScaled(graphics, frameId, 0, entryX, entryY, scale, scale, flip > 0);
                                    continue;
                                }
                                // Depth picks one of 8 prescaled frames, with frame 0 for the
                                // farthest. The cut-offs are about 8.2, 7.0, 6.0, 5.0, 4.0, 3.0
                                // and 1.0.
                                int far = depth;
                                Sprites.drawFrame(graphics, frameId,
                                        depth > 537591 ? 0
                                        : far > 458752 ? 1
                                        : far > 393216 ? 2
                                        : far > 327680 ? 3
                                        : far > 262144 ? 4 : far > 196608 ? 5 : far > 65536 ? 6 : 7, entryX, entryY);
                            }
                        }
                    }
                    if (getLevel.currentState() == 41 || getLevel.currentState() == 49) {
                        if (Controller.isIndicatorEnabled()) {
                            // The left rival marker shows within about 9.2 units. The other
                            // markers show within about 4.6 units, half that range. Best markers
                            // are never drawn in alt mode.
                            if (leftRival != null && Math.abs(leftRival.distance()) < 602932) {
                                if (!controller.isAltMode()) {
                                    drawRivalMarker(graphics, leftRival);
                                } else {
                                    drawRivalMarkerAlt(graphics, leftRival);
                                }
                            }
                            if (cursor != null && Math.abs(cursor.distance()) < 301466) {
                                if (!controller.isAltMode()) {
                                    drawRivalMarker(graphics, cursor);
                                } else {
                                    drawRivalMarkerAlt(graphics, cursor);
                                }
                            }
                            if (bestNear != null && Math.abs(bestNear.distance()) < 301466 && !controller.isAltMode()) {
                                drawBestMarker(graphics, bestNear);
                            }
                            if (bestFar != null && Math.abs(bestFar.distance()) < 301466 && !controller.isAltMode()) {
                                drawBestMarker(graphics, bestFar);
                            }
                        }
                    }
                    // Restores the full-canvas clip for the HUD and overlays, then clears
                    // crossfade so that only one forced redraw happens.
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    crossfade = false;
                }
                if (state == 39) {
                    // banner slides down from above the screen
                    int bannerHeight = Sprites.frameHeight(226, 0);
                    int bannerTop = Sprites.frameOffsetY(226, 0) + (bannerHeight >> 1);
                    // The banner starts with its bottom edge just above the screen. It eases down
                    // until the eased progress reaches 1.0, where it ends at y 0. bannerY is
                    // converted from 16.16 to pixels only after the interpolation.
                    int startY = -(bannerTop + bannerHeight << 16);
                    int progress = MathUtil.ease(0, 1250, bannerTime);
                    int bannerX = cameraOffset;
                    int bannerY = startY + MathUtil.mul(progress, 0 - startY) >> 16;
                    bannerSprite.draw(graphics, bannerX, bannerY);
                }
                if (drawCurtain) {
                    int alpha = overlays.alphaFor(24, 0);
                    overlays.draw(graphics, 24, 0, 0, canvasWidth, canvasHeight, alpha);
                }
                switch (fadeMode) {
                    case 1:
                    case 2:
                        overlays.draw(graphics, 37, 0, 0, canvasWidth, canvasHeight, fadeAmount);
                        break;
                    default:
                        break;
                }
                if (shadeTimer > 0) {
                    overlays.draw(graphics, 36, 0, 0, canvasWidth, canvasHeight, 0);
                }
                if (effectTimer > 0) {
                    overlays.draw(graphics, 89, 0, 0, canvasWidth, canvasHeight, 0);
                }
                return;
            }
            case 3:
                this.controller.paintHud(graphics, true);
                return;
            case 4: {
                int health = player.health() << 4;
                int maxHealth = player.maxHealth() << 4;
                int lastFrame = Sprites.frameCount(265) - 1;
                int frameIndex;
                if (health != 0) {
                    // Any non-zero health shows at least frame 1, and frame 0 means health is
                    // exactly 0. Example: 50 of 100 with 11 frames gives 0.5 × 10 = 5, then 6.
                    frameIndex = MathUtil.mul(MathUtil.div(health, maxHealth), lastFrame << 16) >> 16;
                    if (++frameIndex > lastFrame) {
                        frameIndex = lastFrame;
                    }
                } else {
                    frameIndex = 0;
                }
                Sprites.drawFrame(graphics, 265, frameIndex, x, y);
                return;
            }
            case 7: {
                int ratio;
                // The bar shows while ammo is at or below 0. Otherwise it shows only during the
                // 200-unit intervals where ammo / 200 is odd, so it blinks as ammo counts down.
                // ratio is boost out of 100.0, scaled to 10 segments that are 5 pixels wide at a
                // 6-pixel pitch.
                if ((ammo <= 0 || ammo / 200 % 2 != 0) && damageFlash > 0
                        && (ratio = MathUtil.mul(655360, MathUtil.div(boost, 6553600)) >> 16) >= 0) {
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
                // 1310720 is 20.0. The lit icon needs more than that and a boost that has not been
                // used yet.
                if (boost > 1310720 && !boostUsed) {
                    Sprites.drawFrame(graphics, 257, 1, x, y);
                    break;
                }
                Sprites.drawFrame(graphics, 257, 0, x, y);
                return;
            }
            case 16:
                if (mode == 3) {
                    int frame;
                    if ((frame = index) < deltas.length && markerTimer > 0) {
                        int nearest = Integer.MAX_VALUE;
                        Body[] rivals = actors;
                        for (int n = 0; n < rivals.length; n++) {
                            Body rival;
                            if ((rival = rivals[n]).isActive() && rival.kind() == 21) {
                                int gap = -rival.relativeDistance();
                                if (n == 0 || Math.abs(gap) < Math.abs(nearest)) {
                                    nearest = gap;
                                }
                            }
                        }
                        // The marker steps to the next frame when the nearest active kind-21
                        // rival's gap lies strictly between 2.0 and 10.0.
                        if (nearest > 131072 && nearest < 655360) {
                            frame++;
                        }
                    }
                    Sprites.drawFrame(graphics, 266, frame, x, y);
                    return;
                }
                break;
            case 17:
                switch (mode) {
                    case 2: {
                        for (int piece = 0; piece < maxPieces; piece++) {
                            if (piece == player.selectedPiece()) {
                                // Selected pieces use the frame 4 after their plain frame, and
                                // pieces are stacked 10 pixels apart.
                                Sprites.drawFrame(graphics, 251, piece + 4, x, y + piece * 10);
                            } else {
                                Sprites.drawFrame(graphics, 251, piece, x, y + piece * 10);
                            }
                        }
                        return;
                    }
                    default:
                        return;
                }
            case 18: {
                // This blinks on jumpPower in the same way as the ammo bar. A tier change is seen
                // only while the icon is showing, and it restarts the blink from gravity.
                if (jumpPower <= 0 || jumpPower / 200 % 2 != 0) {
                    byte tier;
                    switch (tier = getRankTier()) {
                        case 1:
                            Sprites.drawFrame(graphics, 256, 2, x, y);
                            break;
                        case 2:
                            Sprites.drawFrame(graphics, 256, 1, x, y);
                            break;
                        case 3:
                            Sprites.drawFrame(graphics, 256, 0, x, y);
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
                        Sprites.drawFrame(graphics, 268, 0, x, y);
                        break;
                    default:
                        break;
                }
                return;
            case 31: {
                // Shown when alt mode has flag 2097152 set, or while bursts or the alarm are
                // running, and only in state 41.
                if (!this.controller.isAltMode() || !player.hasFlag(2097152)) {
                    if (burstCount <= 0 && alarmTimer <= 0) {
                        break;
                    }
                }
                if (getLevel.currentState() == 41) {
                    int frames = Sprites.frameCount(258);
                    int slide = momentum;
                    int maxStep = frames - 3 - 2;
                    int ratio;
                    // Momentum is taken as a fraction of 100.0, capped at 1.0. Negative values map
                    // to frames 3 down to 0, and positive values to 4 up to frames - 2. Example:
                    // 12 frames and momentum 50.0 give 4 + 0.5 × 7, so frame 7.
                    if (slide < 0) {
                        ratio = MathUtil.div(slide, -6553600);
                    } else {
                        ratio = MathUtil.div(slide, 6553600);
                    }
                    int amount = Math.min(ratio, 65536);
                    int frame;
                    if (slide < 0) {
                        frame = 3 - (amount * 3 >> 16);
                    } else {
                        frame = 4 + (amount * maxStep >> 16);
                    }
                    // With crashes, interior frames are shifted up by one. The first and last
                    // frames are never shifted.
                    if (frame > 0 && frame < frames - 1 && crashCount > 0) {
                        frame++;
                    }
                    Sprites.drawFrame(graphics, 258, frame, x, y);
                    int warning = 0;
                    // 4915200 is 75.0. The warning frame needs momentum above that and at least
                    // one crash.
                    if (momentum > 4915200 && crashCount > 0) {
                        warning++;
                    }
                    Sprites.drawFrame(graphics, 259, warning, x, y);
                }
                break;
            }
            default:
                break;
        }
    }

    public final boolean allowsAction(int input) {
        return true;
    }

    public final void handleKey(int keyCode, short value) {
        Controller ctrl = this.controller;
        switch (keyCode) {
            case 7:
                sound.changeVolume(1);
                break;
            case 8:
                sound.changeVolume(-1);
                return;
            case 14:
                ctrl.setMusicEnabled(true);
                return;
            case 15:
                ctrl.setMusicEnabled(false);
                return;
            case 16:
                ctrl.setAssistEnabled(!Controller.isAssistEnabled());
                return;
            case 17:
                ctrl.setIndicatorEnabled(!Controller.isIndicatorEnabled());
                return;
            case 45:
                getLevel.changeState(40);
                return;
            case 46:
                // Closes the menu when allowed, and only otherwise enters state 56.
                if (canCloseMenu()) {
                    closeMenu();
                    return;
                }
                getLevel.enterState(56);
                return;
            case 47:
                // Resets the race before closing the menu.
                this.controller.resetRace();
                closeMenu();
                return;
            default:
                break;
        }
    }
}
