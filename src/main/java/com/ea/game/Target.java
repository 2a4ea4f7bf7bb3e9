/*
 * Drives an aiming reticle for one character. Each update either parks it ahead of the owner,
 * pulls it toward the nearest visible enemy, or, once it is close enough, locks it and sweeps it
 * up and down the enemy's body between head and leg offsets read from the enemy's sprite.
 * Positions are fixed point with 256 units per pixel. The update, setState and moveTo methods
 * share the state, height, sign and speed fields, so setState(2) must load the body offsets before
 * update sweeps between them. In grenade mode update leaves the position alone and draw shows a
 * dotted arc from the owner to the reticle, while shoot sets a recoil offset that update then
 * shrinks.
 */
package com.ea.game;

import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGraphics;

public class Target implements Constants.TargetConstants,Constants,SpriteConstants {
    public Character owner;
    Enemy enemyTarget;
    /**
     * Reticle position in world fixed point, shifted right by 8 to get pixels for drawing and
     * range checks.
     */
    int posX, posY;
    int state, mode;
    /**
     * Direction of the sweep in state 2: -1 moves toward the head (smaller y), 1 moves toward the
     * legs, and 0 freezes the sweep while blockTarget holds it.
     */
    int sign = -1;
    /**
     * Sweep offset added to the enemy's y, in fixed point; it starts at the midpoint between the
     * neck and leg lines.
     */
    public int height;
    int[] targetRect;
    Animator animator,stealthAnimator;
    public int speed;
    public int pistolHeadSpeed;
    public int pistolBodySpeed;
    public int rifleHeadSpeed;
    public int rifleBodySpeed;
    public boolean isBurst;
    public int previousSign = -1;
    /**
     * Pixel y offsets of the enemy's head, neck and leg lines, filled by setState(2) or
     * refreshLimits. Update treats head as the upper bound and legs as the lower bound, so head is
     * expected to hold the smaller value.
     */
    public int head = 0;
    public int neck = 0;
    public int legs = 0;

    /**
     * Added only to the drawn reticle. A positive 7168 halves each update to 3584, 1792 and so on,
     * reaching 0 after 13 updates; a negative value settles at -1 because the shift is arithmetic.
     */
    public int drawDeviationX, drawDeviationY; //These are in scaled coordinates

    // Target mode for each weapon type: 0 = normal aiming, 1 = grenade throw
    static final int WEPON_TARGET_MODE_MAPPING[] = {
        0,
        0,
        0,
        1,
        0
    };

    /**
     * Starts the reticle on the owner. The setMode(0) call returns at once because mode already
     * defaults to 0, so the target begins in state 0 with normal aiming.
     */
    Target(Character owner) {
        animator = new Animator();
        animator._sprite = 5;
        stealthAnimator = new Animator();
        stealthAnimator._sprite = 7;

        this.owner = owner;
        this.posX = this.owner.posX;
        this.posY = this.owner.posY;
        isBurst = false;
        enemyTarget = null;
        setState(0);
        setMode(0);
    }

    public void update() {
        if (owner.state == 6) {
            return;
        }

        // Halving every frame makes the recoil from shoot fade out within a few frames.
        drawDeviationX >>= 1;
        drawDeviationY >>= 1;

        animator.UpdateCrtAnim();
        stealthAnimator.UpdateCrtAnim();

        int newHeight;
        switch (state) {
            case 0:
                // In state 0, a successful seek switches to state 1 and leaves the reticle where
                // it is; otherwise the reticle is placed 80 times the owner's orientation factors
                // away from the owner.
                if (!seekEnemyTarget()) {
                    this.posX = owner.posX + 80 * GameImpl.X_ORIENTATION_FACTOR[owner.orientation];
                    this.posY = owner.posY + 80 * GameImpl.Y_ORIENTATION_FACTOR[owner.orientation];
                }
                break;
            case 1:
                // Locks once the reticle is within 7 pixels of a point 20 pixels above the enemy.
                // The fixed-point distance is shifted down to pixels before the compare.
                if ((Utils.Distance(enemyTarget.posX - this.posX, enemyTarget.posY - 20 * 256 - this.posY) >> 8) <= 7) {
                    setState(2);
                } else {
                    // The approach goes on only while the enemy stays in sight, on screen and out
                    // of states 1 and 17. Because moveTo halves the gap each frame, a gap of 100
                    // pixels straight across shrinks to 50, 25, 13 and then 7, which locks.
                    if (GameImpl.isInSight(owner.posX, owner.posY, owner.orientation, enemyTarget.posX, enemyTarget.posY) &&
                            enemyTarget.state != 1 &&
                            enemyTarget.state != 17 &&
                            (enemyTarget.isOnScreen())
                    ) {
                        moveTo(enemyTarget.posX, enemyTarget.posY - 20 * 256);
                    } else {
                        setState(0);
                    }
                }
                break;
            case 2:
                if (mode == 0) {
                    if (GameImpl.isInSight(owner.posX, owner.posY, owner.orientation, enemyTarget.posX, enemyTarget.posY) &&
                            isEnemyInRange(enemyTarget) &&
                            enemyTarget.state != 1 &&
                            (enemyTarget.isOnScreen())) {

                        // Sweep the aim up and down between head and legs
                        newHeight = height + sign * speed;
                        // Reaching either bound clamps height to that bound and reverses the
                        // sweep. Example: with head at -60 and moving up from -58 at 768 units (3
                        // pixels) a frame, the next value is -61, so it is clamped to -60 and sign
                        // becomes 1.
                        if ((sign < 0 && (newHeight >> 8) <= head) || (sign > 0 && (newHeight >> 8) >= legs)) {
                            newHeight = ((sign > 0) ? legs : head) << 8;
                            sign = -sign;
                        }
                        height = newHeight;

                        // Speed is chosen after the move, so it takes effect on the next frame.
                        // Points at or above the neck line use the head speed and the rest use the
                        // body speed, with the pistol values for weapon type 1 and the rifle
                        // values for any other type. Entering state 2 sets speed to 0, so the
                        // first locked frame does not move.
                        if ((height >> 8) <= neck) {
                            speed = (owner.getWeponType() == 1) ? pistolHeadSpeed : rifleHeadSpeed;
                        } else {
                            speed = (owner.getWeponType() == 1) ? pistolBodySpeed : rifleBodySpeed;
                        }

                        // While locked, the reticle follows the enemy's base position plus the
                        // sweep offset, not the point 20 pixels above it that was used during the
                        // approach.
                        this.posX = enemyTarget.posX;
                        this.posY = enemyTarget.posY + height;
                    } else {
                        // Losing the lock first tries to pick another enemy, which puts the target
                        // back into state 1; only if none is found does it drop to state 0.
                        if (!seekEnemyTarget()) {
                            setState(0);
                        }
                    }
                }
                break;
        }
    }

    public boolean isHeadshot() {
        // Counts as a head shot when the reticle is at or above the neck line; needs enemyTarget
        // to be set.
        return this.posY <= (enemyTarget.posY + (neck << 8));
    }

    /**
     * Returns 30 for a head shot and 1 otherwise.
     */
    public int getShootingMultiplicator() {
        int shootingMultiplicator = 1;
        if (isHeadshot()) {
            shootingMultiplicator = 30;
        }

        return shootingMultiplicator;
    }


    public void setUpdatedStealthAnimation() {
        // A combo stealth kill takes priority and shows animation 5, while a plain stealth kill
        // shows animation 0. SetCrtAnim is called only when the animation changes, and when
        // neither flag is set the current animation is left as it is.
        if (owner.canComboStealthKill) {
            if (stealthAnimator._crt_anim != 5) {
                stealthAnimator.SetCrtAnim(5);
            }
        } else {
            if (owner.canStealthKill) {
                if (stealthAnimator._crt_anim != 0) {
                    stealthAnimator.SetCrtAnim(0);
                }
            }
        }
    }


    public void draw(SDKGraphics gr) {
        // Nothing is drawn while the owner is in state 6 or 8, or while playState is 1.
        if (owner.state == 6 ||
                owner.state == 8 ||
                GameImpl.playState == 1) {
            return;
        }

        if (mode == 1) {
            animator.DrawCrtAnim(gr, this.posX >> 8, this.posY >> 8);
            drawGrenadeTrajectory(gr);
            return;
        }

        boolean canShoot = false;
        if (enemyTarget != null) {
            //NOTE: This is the part where we draw the target
            if ((owner.getWeponType() != 2) && !Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2)) {
                if (this.state != 0) {
                    if (!owner.canStealthKill && !owner.canComboStealthKill && owner.state != 13 && !Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2)) {

                        // canShoot stays false whenever this branch is skipped, so the lock frame
                        // below falls back to frame 15.
                        canShoot = Enemy.canEnemyBeShoot(owner.posX >> 8, owner.posY >> 8, enemyTarget.posX >> 8, enemyTarget.posY >> 8, enemyTarget, GameImpl.player);
                        if (canShoot) {
                            // Frame 25 marks a head shot and frame 0 a body shot. The recoil
                            // offset is halved again in burst mode and is added before the shift,
                            // so an offset of 7168 moves the drawing by 28 pixels.
                            animator.DrawFrame(gr, isHeadshot() ? 25 : 0, this.posX + (isBurst ? drawDeviationX >> 1 : drawDeviationX) >> 8, this.posY + (isBurst ? drawDeviationY >> 1 : drawDeviationY) >> 8);
                        }
                    }
                }

                if (this.state == 2) {
                    animator.DrawFrame(gr, (canShoot && owner.state != 13) ? 14 : 15, enemyTarget.posX >> 8, enemyTarget.posY >> 8);
                }
            }
            // Stealth marker, shown while the enemy is not in state 1 and either a stealth kill is
            // possible or the owner, in state 13, is silently killing this very enemy. It is drawn
            // 6 pixels left of and 70 pixels above the enemy position.
            if (enemyTarget.state != 1 && (owner.canStealthKill || owner.canComboStealthKill || (enemyTarget == owner.silentKillEnemyTarget && owner.state == 13))) {
                if (((owner.getWeponType() == 2) || Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2))) {
                    animator.DrawFrame(gr, 14, enemyTarget.posX >> 8, enemyTarget.posY >> 8);
                }

                stealthAnimator.DrawCrtAnim(gr, (enemyTarget.posX >> 8) - 6, (enemyTarget.posY >> 8) - 70);
            }
        }
    }

    public void shoot() {
        // Picks a new recoil offset of up to 28 pixels either way on both axes, which update then
        // fades out.
        drawDeviationX = Utils.random(-7 * 1024, 7 * 1024);
        drawDeviationY = Utils.random(-7 * 1024, 7 * 1024);
    }

    private void drawGrenadeTrajectory(SDKGraphics gr) {
        // weaponPosY << 7 equals weaponPosY * 128; it is negated so that the starting lift points
        // upward, and dY includes this lift.
        int speedY = -(GameImpl.player.weaponPosY << 7);
        int speedX = 0;
        int dX = this.posX - ((owner.posX) + speedX);
        int dY = this.posY - (owner.posY - speedY);
        int steps = Utils.Distance(dX, dY);
        // One dot per 3000 fixed-point units of distance, with at least one dot; for example,
        // 30000 units gives 10 steps.
        steps = steps / 3000;
        if (steps <= 0) {
            steps = 1;
        }

        // The vertical offset starts at the weapon height
        int yModifier = speedY;
        // The vertical speed runs from 3515 down toward -3515, dropping by 7030/steps per dot, so
        // the arc rises and then falls back. With 10 steps it drops 703 per dot, the eleven speeds
        // sum to 0, and the last dot lands exactly on the reticle because dY already includes the
        // starting lift.
        speedY = 3515;
        int initialSpeedYTimes2 = speedY << 1;
        int stepyModifier = initialSpeedYTimes2 / steps;
        int xModifier = 0;

        int newX = 0, newY = 0;

        for (int i = 0; i <= steps; ++i) {
            yModifier += speedY;
            speedY -= stepyModifier;
            xModifier += speedX;

            newX = owner.posX + (dX * i / steps) + xModifier;
            newY = owner.posY + (dY * i / steps) - yModifier;

            // Dot 0 sits on the owner and is skipped. The dots are 2x2 pixels, drawn in screen
            // space after subtracting the camera position.
            if (i != 0) {
                gr.setColor(0xF0000F);
                gr.fillRect(((newX) >> 8) - Camera.posX, ((newY) >> 8) - Camera.posY, 2, 2);
            }
        }
    }

    /**
     * Re-reads the head, neck and leg offsets from the first frame of the enemy's current
     * animation, as setState(2) does, and recentres height, but leaves the position, sign and
     * speed alone.
     */
    public void refreshLimits() {
        XSprite sprite = GameImpl.sprites[enemyTarget.baseAnimator._sprite];
        short frameId = sprite._aframes_id[sprite._animations_af_offset[enemyTarget.baseAnimator._crt_anim]];

        // A turret enemy takes its leg line from the first module of the base sprite, and its head
        // and neck from the first two modules of the turret frame. Other enemies take all three
        // from the first three modules of the base frame.
        if (enemyTarget.drawTurret()) {
            this.legs = sprite._fmodules_oy[sprite._frames_fm_offset[frameId]];
            XSprite turret = GameImpl.sprites[enemyTarget.turretAnimator._sprite];
            frameId = turret._aframes_id[turret._animations_af_offset[enemyTarget.turretAnimator._crt_anim]];
            this.head = turret._fmodules_oy[turret._frames_fm_offset[frameId]];
            this.neck = turret._fmodules_oy[turret._frames_fm_offset[frameId] + 1];
        } else {
            this.head = sprite._fmodules_oy[sprite._frames_fm_offset[frameId]];
            this.neck = sprite._fmodules_oy[sprite._frames_fm_offset[frameId] + 1];
            this.legs = sprite._fmodules_oy[sprite._frames_fm_offset[frameId] + 2];
        }

        // (legs + neck) << 7 is their average in fixed point: a neck of -50 and legs of 0 give
        // -6400, which is -25 pixels.
        this.height = (legs + neck) << 7;
    }

    /**
     * The new state is stored last, after the branch has prepared it; state 2 in mode 0 needs
     * enemyTarget to be set.
     */
    public void setState(int state) {
        switch (state) {
            case 0:
                height = 0;
                break;
            case 2:
                if (mode == 1) {
                    animator.SetCrtAnim(0);
                } else {
                    this.moveTo(enemyTarget.posX, enemyTarget.posY);
                    XSprite sprite = GameImpl.sprites[enemyTarget.baseAnimator._sprite];
                    short frameId = sprite._aframes_id[sprite._animations_af_offset[enemyTarget.baseAnimator._crt_anim]];

                    if (enemyTarget.drawTurret()) {
                        this.legs = sprite._fmodules_oy[sprite._frames_fm_offset[frameId]];
                        XSprite turret = GameImpl.sprites[enemyTarget.turretAnimator._sprite];
                        frameId = turret._aframes_id[turret._animations_af_offset[enemyTarget.turretAnimator._crt_anim]];
                        this.head = turret._fmodules_oy[turret._frames_fm_offset[frameId]];
                        this.neck = turret._fmodules_oy[turret._frames_fm_offset[frameId] + 1];
                    } else {
                        this.head = sprite._fmodules_oy[sprite._frames_fm_offset[frameId]];
                        this.neck = sprite._fmodules_oy[sprite._frames_fm_offset[frameId] + 1];
                        this.legs = sprite._fmodules_oy[sprite._frames_fm_offset[frameId] + 2];
                    }

                    height = (legs + neck) << 7;
                    // Each lock starts sweeping upward at speed 0, which also replaces any sign
                    // that blockTarget was holding at 0.
                    sign = -1;
                    speed = 0;
                }
                break;
        }

        this.state = state;
    }

    public void moveTo(int x, int y) {
        // Works in whole pixels. When both pixel differences are 0 the reticle snaps to the exact
        // destination; otherwise it moves half the gap, so 100 pixels straight to the right moves
        // it 50.
        int dx = (x - posX) >> 8, dy = (y - posY) >> 8;
        int d = Utils.Distance(dx, dy);
        if (d != 0) {
            // Move half of the way towards the destination
            int half = d >> 1;
            posX += ((half * dx / d) << 8);
            posY += ((half * dy / d) << 8);
        } else {
            posX = x;
            posY = y;
        }
    }

    public boolean seekEnemyTarget() {
        // The search radius is 80 pixels when level flag 2 is set and the weapon's range
        // otherwise, converted to fixed point; an enemy has to be strictly closer than this
        // radius.
        int minDist = (Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2)) ? 80 : owner.getWeponRange();
        minDist <<= 8;

        int target = -1;
        for (int i = 0; i < GameImpl.numAreaEnemies; ++i) {
            Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];
            if (!(GameImpl.isInSight(owner.posX, owner.posY, owner.orientation, enemy.posX, enemy.posY) &&
                    enemy.state != 1 &&
                    enemy.state != 17 &&
                    (enemy.isOnScreen())
            )) {
                continue;
            }

            int d = Utils.Distance(enemy.posX - owner.posX, enemy.posY - owner.posY);

            // The radius shrinks as closer enemies are found, so the nearest one wins, and the
            // strict compare keeps the first of two equally distant enemies.
            if (d < minDist) {
                minDist = d;
                target = i;
            }
        }

        // On failure, enemyTarget keeps its old value and the state is not changed.
        if (target != -1) {
            enemyTarget = GameImpl.enemies[GameImpl.areaEnemies[target]];
            setState(1);
            return true;
        }

        return false;
    }

    public boolean isEnemyInRange(Enemy enemy) {
        int range = owner.getWeponRange();
        // Measured in pixels and inclusive of the range, unlike the strict check in
        // seekEnemyTarget.
        return Utils.Distance((enemy.posX >> 8) - (owner.posX >> 8), (enemy.posY >> 8) - (owner.posY >> 8)) <= range;
    }

    public boolean isLocked() {
        return this.state == 2;
    }

    public void weponChange() {
        int wepon = owner.getWeponType();
        // Weapon types beyond the table fall back to normal aiming.
        if (wepon >= WEPON_TARGET_MODE_MAPPING.length) {
            setMode(0);
            return;
        }

        setMode(WEPON_TARGET_MODE_MAPPING[wepon]);
    }

    public void setMode(int mode) {
        // Asking for the current mode does nothing, so a repeated weapon change does not reset an
        // existing lock.
        if (mode == this.mode) {
            return;
        }

        this.mode = mode;
        if (mode == 1) {
            // Grenade mode pulls the reticle halfway to a point ahead of the owner and goes
            // straight to state 2, which in this mode only restarts animation 0.
            this.moveTo(owner.posX + 80 * GameImpl.X_ORIENTATION_FACTOR[owner.orientation],
                    owner.posY + 80 * GameImpl.Y_ORIENTATION_FACTOR[owner.orientation]);
            setState(2);
        } else {
            setState(0);
        }
    }

    public void updateControl() {
        // The value 8 means no direction has been pressed. A mapping row applies only when the
        // orientation built so far equals its second column, so in table order a later row can
        // refine an earlier match.
        int newOrientation = 8;
        for (int i = 0; i < GameImpl.MAP_KP_ORIENTATION.length; ++i) {
            if (SDKCanvas.isKeyPressed(GameImpl.MAP_KP_ORIENTATION[i][0])) {
                if (newOrientation == GameImpl.MAP_KP_ORIENTATION[i][1]) {
                    newOrientation = GameImpl.MAP_KP_ORIENTATION[i][2];
                }
            }
        }

        if (newOrientation != 8) {
            // Each call steps 8 times the orientation factor in the pressed direction.
            int targetPosX = this.posX + GameImpl.X_ORIENTATION_FACTOR[newOrientation] * 8;
            int targetPosY = this.posY + GameImpl.Y_ORIENTATION_FACTOR[newOrientation] * 8;

            int dist = Utils.Distance(owner.posX - targetPosX, owner.posY - targetPosY);
            dist >>= 8;
            // Inside the weapon range the step is taken as is. At the edge, the reticle is instead
            // pulled toward the point at full range along the pressed direction by 2048 units (8
            // pixels) per call, and it stops once within 4 pixels of that point.
            if (dist < owner.getWeponRange()) {
                this.posX = targetPosX;
                this.posY = targetPosY;
            } else {
                int maxPointX = owner.posX + owner.getWeponRange() * GameImpl.X_ORIENTATION_FACTOR[newOrientation];
                int maxPointY = owner.posY + owner.getWeponRange() * GameImpl.Y_ORIENTATION_FACTOR[newOrientation];
                int dX = maxPointX - this.posX;
                int dY = maxPointY - this.posY;
                int distance = Utils.Distance(dX, dY);
                if ((distance >> 8) > 4) {
                    this.posX += dX * 2048 / distance;
                    this.posY += dY * 2048 / distance;
                }
            }
        }
    }

    public void setBurst(boolean burst) {
        // The flag only changes how much of the recoil offset draw applies.
        if (burst != isBurst) {
            this.isBurst = burst;
        }
    }

    public void blockTarget(boolean block) {
        // Freezes the sweep by setting sign to 0 and restores it on release. Two blocks in a row
        // store 0 as the sign to restore.
        if (block) {
            previousSign = sign;
            sign = 0;
        } else {
            sign = previousSign;
        }
    }

    public int getTurretOrientationToTarget() {
        int distanceY;
        int distanceX;
        // While locked in normal mode the turret faces the enemy itself; otherwise it faces the
        // reticle.
        if (enemyTarget != null && this.state == 2 && mode == 0) {
            distanceX = enemyTarget.posX - owner.posX;
            distanceY = enemyTarget.posY - owner.posY;
        } else {
            distanceX = this.posX - owner.posX;
            distanceY = this.posY - owner.posY;
        }

        return GameImpl.getOrientation(distanceX, distanceY);
    }
}
