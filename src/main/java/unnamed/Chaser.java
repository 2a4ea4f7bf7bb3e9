/*
 * Drives an aiming point that follows the player, locks onto a nearby scene object, sweeps along
 * it, and draws its markers; the point is kept in 8-bit fixed-point coordinates. Each update runs
 * a three-state machine. Idle parks the point ahead of the player and scans for a target.
 * Targeting halves the gap to a spot near the target until it is within 7 units. Attack sweeps
 * patrolOffset between limits read from the target's sprite sheet. A separate mode, chosen per
 * player stance through modeTable, selects patrol, where update leaves the point alone and render
 * draws a dotted arc to it. update, acquireTarget and setMode change state through setState, which
 * runs each state's setup.
 */
package unnamed;

import com.ea.sdk.Graphics;
import com.ea.sdk.Input;

public final class Chaser {

    // Chase modes
    static final int MODE_DEFAULT  = 0;
    /**
     * In patrol mode the attack case of update does nothing, so the point stays where steerByInput
     * or setMode put it, and render draws the arc trail instead of target markers.
     */
    static final int MODE_PATROL   = 1;

    // Chase states
    static final int STATE_IDLE    = 0;
    static final int STATE_TARGET  = 1;
    static final int STATE_ATTACK  = 2;

    /**
     * One of the STATE_ constants; setState assigns it last, after that state's setup has run.
     */
    int state;
    int mode;

    // Player reference
    private Actor player;

    // Target & position
    Projectile target;
    /**
     * Fixed-point position with 8 fraction bits: render shifts right by 8 before subtracting the
     * camera offset, so 256 is one drawn pixel.
     */
    int posX, posY;

    // Marker sprite animator
    SpriteAnimator pathSprite;

    // Target indicator and patrol animation
    private SpriteAnimator indicatorSprite;
    /**
     * Sign of the sweep along the target: -1 heads toward minRange and 1 toward maxRange.
     * setPaused sets it to 0, which stops the sweep because the step is multiplied by it and
     * neither bounce test matches 0.
     */
    private int direction = -1;
    /**
     * Per-frame sweep steps in fixed point. Stance 1 picks the A pair and any other stance the B
     * pair; the Run value is used at or below midRange and the Walk value above it.
     */
    public int animRunA;
    public int animWalkA;
    public int animRunB;
    public int animWalkB;
    /**
     * When true, render halves the jitter added to the aim marker.
     */
    private boolean halfOffset;
    /**
     * Fixed-point distance of the attack point from target.y, held between minRange and maxRange
     * (whole units) by the bounce in update; entering idle resets it to 0.
     */
    private int patrolOffset;
    /**
     * Current sweep step, not a frame number. setState zeroes it on entering attack, so the first
     * attack update adds nothing before a step is chosen.
     */
    public int animFrame;
    /**
     * Direction held while paused; setPaused(false) restores it unchanged.
     */
    private int savedDirection = -1;

    // Patrol range
    private int minRange = 0;
    /**
     * Sweep limits in whole units, read from the target's sprite-sheet frame values by
     * resetPatrolRange or setState and compared against patrolOffset >> 8.
     */
    private int midRange = 0;
    private int maxRange = 0;

    // Idle jitter
    private int jitterX, jitterY;

    static {
        // Mode per stance: default, default, default, patrol, default
        int[] table = new int[5];
        table[0] = 0;
        table[1] = 0;
        table[2] = 0;
        // Stance 3 is the only table entry mapped to patrol; updateMode sends stances 5 and above
        // to default.
        table[3] = 1;
        table[4] = 0;
        // The assignment survives because the later declaration of modeTable has no initializer to
        // overwrite it in static-initializer order.
        modeTable = table;
    }

    private static int[] modeTable;

    // ── Constructor ──────────

    Chaser(Actor targetPlayer) {
        // Both animators exist before setState runs, since its patrol branch calls setGroup on
        // pathSprite.
        pathSprite = new SpriteAnimator();
        pathSprite.sequenceIndex = 6;
        indicatorSprite = new SpriteAnimator();
        indicatorSprite.sequenceIndex = 8;

        player = targetPlayer;
        // The point starts on the player, so the first idle update moves it straight to the follow
        // spot.
        posX = player.x;
        posY = player.y;
        halfOffset = false;
        target = null;

        // Mode already holds 0 here, so setMode returns without change; patrol begins when
        // updateMode maps a stance to it.
        setState(STATE_IDLE);
        setMode(MODE_DEFAULT);
    }

    // ── public void update() ──

    public final void update() {
        // Player state 6 freezes the chaser: no jitter decay, no animation and no state change.
        // render also skips this state.
        if (player.state == 6) return;

        // Decay jitter
        jitterX >>= 1;
        // Arithmetic shifts halve both jitter values each frame. A positive value reaches 0 (7168
        // takes 13 frames), while a negative one settles at -1.
        jitterY >>= 1;

        // Advance animators
        pathSprite.advance();
        // Both animators advance every frame, even when the state logic below returns early.
        indicatorSprite.advance();

        switch (state) {
            // Idle re-scans every update. Without a hit, it parks the point 60 times the facing's
            // direction-table entries beyond the player.
            case STATE_IDLE:
                // Try to acquire a target
                if (acquireTarget()) return;
                // No target — follow at distance 60
                posX = player.x + 60 * GameScreen.dirDeltaX[player.facing];
                posY = player.y + 60 * GameScreen.dirDeltaY[player.facing];
                return;

            case STATE_TARGET:
                // Check if on target
                if ((MathUtil2.distance(target.x - posX, target.y - 5120 - posY) >> 8) <= 7) {
                    setState(STATE_ATTACK);
                    return;
                }
                // Re-validate target
                if (GameScreen.isBelowLine(player.x, player.y, player.facing, target.x, target.y)
                        && ((Entity) target).state != 1
                        && ((Entity) target).state != 17
                        && target.isTargetable()) {
                    // Same checks as acquireTarget except the distance limit. Each update closes
                    // half the remaining gap: from 100 units away the gap goes 50, 25, 13, 7.
                    moveTowards(target.x, target.y - 5120);
                    return;
                }
                // A target that fails any check drops the chaser to idle, which scans again on the
                // next update.
                setState(STATE_IDLE);
                return;

            case STATE_ATTACK:
                // Patrol mode keeps the state at attack but leaves the point untouched here.
                if (mode != MODE_DEFAULT) return;

                // Default attack mode
                if (!GameScreen.isBelowLine(player.x, player.y, player.facing, target.x, target.y)
                        || MathUtil2.distance((target.x >> 8) - (player.x >> 8), ((target.y >> 8) - (player.y >> 8))) > player.getReach()
                        || ((Entity) target).state == 1
                        || !target.isTargetable()) {
                    // Reach is checked in whole units from the player, not from the aim point. On
                    // losing the target, the scan may pick a new one and enter targeting;
                    // otherwise the chaser goes idle.
                    if (!acquireTarget())
                        setState(STATE_IDLE);
                    return;
                }

                // Patrol back and forth around target
                patrolOffset += direction * animFrame;
                // Bounce: past either end the offset is clamped back to that end and the direction
                // flips. With minRange 10, direction -1, offset 2816 (11 units) and step 512, 2304
                // >> 8 gives 9, so the offset becomes 2560 and direction 1.
                if ((direction < 0 && patrolOffset >> 8 <= minRange) || (direction > 0 && patrolOffset >> 8 >= maxRange)) {
                    patrolOffset = (direction > 0 ? maxRange : minRange) << 8;
                    direction = -direction;
                }
                // Run step at or below midRange, walk step above it. The same threshold decides
                // isBehindTarget, since posY here is target.y plus the offset.
                if (patrolOffset >> 8 <= midRange) {
                    animFrame = player.getStance() == 1 ? animRunA : animRunB;
                } else {
                    animFrame = player.getStance() == 1 ? animWalkA : animWalkB;
                }
                // The point takes the target's x and tracks it as it moves, offset only along y.
                posX = target.x;
                posY = target.y + patrolOffset;
                return;
        }
    }

    // ── public boolean isBehindTarget() ──

    public final boolean isBehindTarget() {
        // True when posY is at most target.y + midRange; during the default sweep this equals
        // patrolOffset <= midRange << 8. Needs a target.
        return posY <= target.y + (midRange << 8);
    }

    // ── public int getMoveSpeed() ──

    public final int getMoveSpeed() {
        // 30 on the side at or below midRange, 1 otherwise.
        int result = 1;
        if (isBehindTarget()) result = 30;
        return result;
    }

    // ── public void updateIndicator() ──

    public final void updateIndicator() {
        // Hurt wins over walking, and when neither holds the current group is kept. setGroup runs
        // only when the group differs.
        if (player.isHurt) {
            if (indicatorSprite.group != 5) indicatorSprite.setGroup(5);
        } else if (player.isWalking) {
            if (indicatorSprite.group != 0) indicatorSprite.setGroup(0);
        }
    }

    // ── public void render() ──

    public final void render(Graphics g) {
        // Nothing is drawn in player states 6 and 8 or while GameScreen.gameMode is 1.
        if (player.state == 6 || player.state == 8 || GameScreen.gameMode == 1)
            return;

        // Patrol mode draws only the marker and the dotted arc, never the target markers below.
        if (mode == MODE_PATROL) {
            // Marker at the chaser position
            pathSprite.paintCurrentAt(g, posX >> 8, posY >> 8);

            // Draw trail dots from player to path target
            Graphics graphics = g;
            // trailY is the arc's lift, starting at minus height * 128, and is subtracted from
            // each dot's y. deltaY adds this starting lift in, so the last dot lands on posY.
            int trailY = -(GameScreen.player.height << 7);
            int deltaX = posX - player.x;
            int deltaY = posY - (player.y - trailY);
            int segments;
            // One segment per 3000 fixed-point units of distance, and at least 1, so the divisions
            // below never divide by zero.
            if ((segments = MathUtil2.distance(deltaX, deltaY) / 3000) <= 0)
                segments = 1;
            int stepSize = 3515;
            // The lift step starts at 3515 and falls by 7030 / segments each dot, ending near
            // -3515, so the lift rises and then returns. With 2 segments the steps are 3515, 0,
            // -3515, and the lift ends where it began.
            int stepIncrement = 7030 / segments;
            int dotX = 0;
            int dotY = 0;
            for (int i = 0; i <= segments; i++) {
                trailY += stepSize;
                stepSize -= stepIncrement;
                dotX = player.x + deltaX * i / segments;
                dotY = player.y + deltaY * i / segments - trailY;
                // Dot 0, at the player's x, is skipped. Dots are 2 by 2 pixels in screen space
                // after the camera offset.
                if (i != 0) {
                    graphics.setColor(15728655);
                    graphics.fillRect((dotX >> 8) - Camera.offsetX, (dotY >> 8) - Camera.offsetY, 2, 2);
                }
            }
            return;
        }

        // Default mode rendering
        boolean showJitter = false;
        // Target markers need a target; without one, default mode draws nothing.
        if (target != null) {
            // Stance 2 and level flag 2 skip the aim and lock markers. The aim marker uses group
            // 26 when isBehindTarget and 0 otherwise; its jitter, halved under halfOffset, is
            // added before the shift to pixels.
            if (player.getStance() != 2 && !MathUtil2.hasFlag(GameScreen.levelTable[GameScreen.levelIndex][6], 2)) {
                // Aim marker, drawn only with a clear line of sight
                if (state != STATE_IDLE && !player.isWalking && !player.isHurt
                        && player.state != 13
                        && !MathUtil2.hasFlag(GameScreen.levelTable[GameScreen.levelIndex][6], 2)
                        && (showJitter = Projectile.hasLineOfSight(player.x >> 8, player.y >> 8, target.x >> 8, target.y >> 8, target)))
                    pathSprite.paintGroupAt(g, isBehindTarget() ? 26 : 0,
                            posX + (halfOffset ? jitterX >> 1 : jitterX) >> 8,
                            posY + (halfOffset ? jitterY >> 1 : jitterY) >> 8);
                // showJitter is true only when the line-of-sight test ran and passed, because &&
                // stops before the assignment; it picks group 14 over 15 for the lock marker on
                // the target.
                if (state == STATE_ATTACK)
                    pathSprite.paintGroupAt(g, showJitter && player.state != 13 ? 14 : 15, target.x >> 8, target.y >> 8);
            }

            // Alerted indicator
            if (((Entity) target).state != 1
                    && (player.isWalking || player.isHurt || target == player.lastTarget && player.state == 13)) {
                // Reached when the target's state is not 1 and the player is walking, hurt, or in
                // state 13 with this target as lastTarget (&& binds tighter than ||). In stance 2
                // or with flag 2, group 14 replaces the skipped lock marker.
                if (player.getStance() == 2 || MathUtil2.hasFlag(GameScreen.levelTable[GameScreen.levelIndex][6], 2))
                    pathSprite.paintGroupAt(g, 14, target.x >> 8, target.y >> 8);
                // The indicator is drawn 6 pixels left of the target's pixel x and 70 less in y.
                indicatorSprite.paintCurrentAt(g, (target.x >> 8) - 6, (target.y >> 8) - 70);
            }
        }
    }

    // ── public void randomizeJitter() ──

    public final void randomizeJitter() {
        // ±7168 fixed-point units is ±28 whole units; update halves it each frame afterwards.
        jitterX = MathUtil2.randomRange(-7168, 7168);
        jitterY = MathUtil2.randomRange(-7168, 7168);
    }

    // ── public void resetPatrolRange() ──

    public final void resetPatrolRange() {
        // Takes the first frame of the target's current body-animation group and uses that frame's
        // values as sweep limits; target must be set.
        SpriteSheet sheet = GameScreen.spriteSheets[target.bodyAnimator.sequenceIndex];
        short frameIndex = sheet.sequenceFrames[sheet.groupStarts[target.bodyAnimator.group]];

        // A flying target takes maxRange from the body frame and minRange and midRange from the
        // indicator animator's frame; other targets take three consecutive values from the body
        // frame.
        if (target.isFlying()) {
            maxRange = sheet.frameValues[sheet.frameStarts[frameIndex]];
            frameIndex = (sheet = GameScreen.spriteSheets[target.indicatorAnimator.sequenceIndex]).sequenceFrames[sheet.groupStarts[target.indicatorAnimator.group]];
            minRange = sheet.frameValues[sheet.frameStarts[frameIndex]];
            midRange = sheet.frameValues[sheet.frameStarts[frameIndex] + 1];
        } else {
            minRange = sheet.frameValues[sheet.frameStarts[frameIndex]];
            midRange = sheet.frameValues[sheet.frameStarts[frameIndex] + 1];
            maxRange = sheet.frameValues[sheet.frameStarts[frameIndex] + 2];
        }
        // + binds before <<, so this is (maxRange + midRange) * 128, the fixed-point midpoint of
        // midRange and maxRange: 20 and 60 give 10240, which is 40 << 8.
        patrolOffset = maxRange + midRange << 7;
    }

    // ── public void setState(int newState) ──

    public final void setState(int newState) {
        // Each case prepares its state before state is assigned at the end; targeting needs no
        // setup.
        switch (newState) {
            case STATE_ATTACK:
                // In patrol mode, entering attack only resets the marker group, so target may be
                // null here.
                if (mode == MODE_PATROL) {
                    pathSprite.setGroup(0);
                    break;
                }
                // Default mode needs a target. The point first closes half the gap to it, then the
                // sweep limits are read as in resetPatrolRange.
                moveTowards(target.x, target.y);
                // Inline resetPatrolRange for this target
                SpriteSheet sheet = GameScreen.spriteSheets[target.bodyAnimator.sequenceIndex];
                short frameIndex = sheet.sequenceFrames[sheet.groupStarts[target.bodyAnimator.group]];
                if (target.isFlying()) {
                    maxRange = sheet.frameValues[sheet.frameStarts[frameIndex]];
                    frameIndex = (sheet = GameScreen.spriteSheets[target.indicatorAnimator.sequenceIndex]).sequenceFrames[sheet.groupStarts[target.indicatorAnimator.group]];
                    minRange = sheet.frameValues[sheet.frameStarts[frameIndex]];
                    midRange = sheet.frameValues[sheet.frameStarts[frameIndex] + 1];
                } else {
                    minRange = sheet.frameValues[sheet.frameStarts[frameIndex]];
                    midRange = sheet.frameValues[sheet.frameStarts[frameIndex] + 1];
                    maxRange = sheet.frameValues[sheet.frameStarts[frameIndex] + 2];
                }
                patrolOffset = maxRange + midRange << 7;
                // The sweep starts at the midpoint heading toward minRange with a zero step, which
                // the first attack update replaces.
                direction = -1;
                animFrame = 0;
                break;
            case STATE_IDLE:
                // Leaving for idle clears the sweep offset.
                patrolOffset = 0;
                break;
        }
        state = newState;
    }

    // ── private void moveTowards(int targetX, int targetY) ──

    private void moveTowards(int targetX, int targetY) {
        // - binds before >>, so the deltas are the gaps in whole units.
        int deltaX = targetX - posX >> 8;
        int deltaY = targetY - posY >> 8;
        int dist;
        // Moves half the distance along the gap's direction, in whole units, with the shift by 8
        // applied after the division. A gap of 40, 30 with a distance of 50 gives half 25 and a
        // move of 20, 15.
        if ((dist = MathUtil2.distance(deltaX, deltaY)) != 0) {
            int half = dist >> 1;
            posX += half * deltaX / dist << 8;
            posY += half * deltaY / dist << 8;
        } else {
            // When the distance is 0 the point snaps onto the target, which also covers gaps under
            // one whole unit.
            posX = targetX;
            posY = targetY;
        }
    }

    // ── private boolean acquireTarget() ──

    private boolean acquireTarget() {
        // Column 6 of the current level's row is tested as flags; flag 2 replaces the player's
        // reach with a fixed 80-unit radius.
        int flags = GameScreen.levelTable[GameScreen.levelIndex][6];
        // Shifted to fixed point because candidate distances are measured on raw coordinates; only
        // objects strictly closer than this count.
        int bestDist = (MathUtil2.hasFlag(flags, 2) ? 80 : player.getReach()) << 8;
        int bestIdx = -1;

        // Scans the first frameCounter entries of altSceneObjects; on equal distances the earlier
        // index wins because the test is strict.
        for (int i = 0; i < GameScreen.frameCounter; i++) {
            Projectile candidate = GameScreen.altSceneObjects[i];
            if (GameScreen.isBelowLine(player.x, player.y, player.facing, candidate.x, candidate.y)
                    && ((Entity) candidate).state != 1
                    && ((Entity) candidate).state != 17
                    && candidate.isTargetable()) {
                int dist;
                // Distance is measured from the player, not from the chaser's point.
                if ((dist = MathUtil2.distance(candidate.x - player.x, candidate.y - player.y)) < bestDist) {
                    bestIdx = i;
                    bestDist = dist;
                }
            }
        }

        // The nearest candidate becomes target and targeting begins; the point stays put until the
        // next update moves it.
        if (bestIdx != -1) {
            target = GameScreen.altSceneObjects[bestIdx];
            setState(STATE_TARGET);
            return true;
        }
        return false;
    }

    // ── public boolean isChasing() ──

    public final boolean isChasing() {
        // True only in attack, in either mode.
        return state == STATE_ATTACK;
    }

    // ── public void updateMode() ──

    public final void updateMode() {
        int stance = player.getStance();
        // Stances without a table entry fall back to default instead of indexing past the table.
        if (stance >= modeTable.length) { setMode(MODE_DEFAULT); return; }
        setMode(modeTable[stance]);
    }

    // ── private void setMode(int newMode) ──

    private void setMode(int newMode) {
        // Repeating the current mode does nothing, so repeated updateMode calls leave the state
        // machine undisturbed.
        if (newMode != mode) {
            mode = newMode;
            if (newMode == MODE_PATROL) {
                // Entering patrol first pulls the point halfway toward the idle follow spot, then
                // sets attack, whose patrol branch needs no target. Leaving patrol returns to
                // idle.
                moveTowards(player.x + 60 * GameScreen.dirDeltaX[player.facing], 
                        player.y + 60 * GameScreen.dirDeltaY[player.facing]);
                setState(STATE_ATTACK);
            } else
                setState(STATE_IDLE);
        }
    }

    // ── public void steerByInput() ──

    public final void steerByInput() {
        // 8 means no direction
        int direction = 8;
        // Rows are read as key, required current direction and new direction. Starting from 8,
        // each held key whose row matches the direction found so far replaces it, so later rows
        // can build on earlier matches.
        for (int i = 0; i < GameScreen.neighborOffsets.length; i++)
            if (Input.isKeyDown(GameScreen.neighborOffsets[i][0]) && direction == GameScreen.neighborOffsets[i][1])
                direction = GameScreen.neighborOffsets[i][2];

        if (direction != 8) {
            // One step is the direction table entry times 8, in fixed point.
            int offsetX = posX + (GameScreen.dirDeltaX[direction] << 3);
            int offsetY = posY + (GameScreen.dirDeltaY[direction] << 3);
            // A step that stays inside the player's reach (whole units) is taken as is.
            if ((MathUtil2.distance(player.x - offsetX, player.y - offsetY) >> 8) >= player.getReach()) {
                int deltaX = player.x + player.getReach() * GameScreen.dirDeltaX[direction] - posX;
                int deltaY = player.y + player.getReach() * GameScreen.dirDeltaY[direction] - posY;
                int dist;
                // Outside reach, the point is pulled toward the full-reach spot in the chosen
                // direction by 2048 fixed-point units (8 whole units) per call. It does not move
                // when within 4 whole units of that spot.
                if ((dist = MathUtil2.distance(deltaX, deltaY)) >> 8 > 4) {
                    posX += deltaX * 2048 / dist;
                    posY += deltaY * 2048 / dist;
                }
            } else {
                posX = offsetX;
                posY = offsetY;
            }
        }
    }

    // ── public void setHalfOffset(boolean half) ──

    public final void setHalfOffset(boolean half) {
        // Only the flag changes; render reads it when drawing the aim marker.
        if (half != halfOffset) halfOffset = half;
    }

    // ── public void setPaused(boolean paused) ──

    public final void setPaused(boolean paused) {
        // Pausing zeroes the sweep direction so patrolOffset holds still, and resuming restores
        // it. Two pauses in a row save 0, so a later resume keeps the sweep stopped.
        if (paused) {
            savedDirection = direction;
            direction = 0;
        } else
            direction = savedDirection;
    }

    // ── public int getHeading() ──

    public final int getHeading() {
        int targetX, targetY;
        // During the default sweep, the heading points from the player to the target itself;
        // otherwise it points to the chaser's point.
        if (target != null && state == STATE_ATTACK && mode == MODE_DEFAULT) {
            targetX = target.x - player.x;
            targetY = target.y - player.y;
        } else {
            targetX = posX - player.x;
            targetY = posY - player.y;
        }
        return GameScreen.directionFromDelta(targetX , targetY);
    }
}
