/*
 * Runs map objects whose behaviour is chosen by the integer type: crates (11), barracks (13),
 * explodables (27), grenades (103), and types 15, 25, 26 and 104. The constructor sets up the
 * animators, load reads each type's fields from a level stream, update advances the type's state
 * machine once per frame, and draw renders the current state. Positions are kept scaled by 256:
 * they are loaded with << 8 and drawn with >> 8. The inherited bData, sData and iData arrays hold
 * per-type fields, so the same index means different things for different types. Within this class
 * every state change goes through setState, which applies the side effects of each transition and
 * reads shared GameImpl globals such as the player, game mode and camera.
 */
package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKUtils;

public class AnimatedEntity extends Entity implements SpriteConstants {

    /**
     * Main animator; for crates and pickups its DrawFrame calls also supply the item icon frames.
     */
    public Animator animator;
    /**
     * Created only for types 11 and 27, where it plays the prompt animation shown while the player
     * is in range; it stays null for every other type, and only those two types' code paths touch
     * it.
     */
    public Animator fiveAnimator;

    public AnimatedEntity() {

    }

    /**
     * Picks the animator sprite and starting state per type; types not listed keep a fresh
     * animator with no sprite chosen here.
     */
    public AnimatedEntity(int type) {
        super(type);

        animator = new Animator();
        fiveAnimator = null;

        switch (type) {
            case 11:
                // crate
                animator._sprite = 4;
                setState(0);
                fiveAnimator = new Animator();
                fiveAnimator._sprite = 7;
                fiveAnimator.SetCrtAnim(3);
                break;
            case 13:
                // barrack
                setState(0);
                break;
            case 25:
                animator._sprite = 4;
                break;
            case 26:
                animator._sprite = 7;
                animator.SetCrtAnim(1);
                setState(0);
                break;
            case 27:
                // explodable
                setState(0);
                fiveAnimator = new Animator();
                fiveAnimator._sprite = 7;
                fiveAnimator.SetCrtAnim(3);
                break;
            case 103:
                // grenade
                animator._sprite = 5;
                break;
        }
    }

    /**
     * Only types 11, 13 and 15 count here, not every type this class handles, such as 25, 26, 27,
     * 103 and 104.
     */
    public static boolean isAnimatedEntity(Entity entity) {
        return (entity.type == 11
                || entity.type == 13
                || entity.type == 15);
    }

    /**
     * Reads fields in a fixed per-type order that must match the level data byte for byte. If a
     * read throws, the trace is printed and the fields read so far are kept. Types without a case
     * read nothing.
     */
    public void load(SDKInputStream inputStream) {
        try {
            switch (type) {
                case 11:
                    // Crate layout: bData[0] is the open radius, and bData[1..6] are three (class
                    // id, amount) slot pairs; bData[7] is the hand-out frame counter, reset to 0.
                    posX = inputStream.readShort() << 8;
                    posY = inputStream.readShort() << 8;
                    bData[0] = (byte) inputStream.read();
                    bData[1] = (byte) inputStream.read();
                    bData[2] = (byte) inputStream.read();
                    bData[3] = (byte) inputStream.read();
                    bData[4] = (byte) inputStream.read();
                    bData[5] = (byte) inputStream.read();
                    bData[6] = (byte) inputStream.read();
                    bData[7] = 0;
                    break;
                case 13:
                    // Barrack layout: bData[0] is the number of enemies left to spawn, bData[1]
                    // the delay before the first spawn, and bData[2] the delay between spawns;
                    // sData[2] is copied into each spawned enemy's sData[0].
                    id = inputStream.read() & 255;
                    posX = inputStream.readShort() << 8;
                    posY = inputStream.readShort() << 8;
                    bData[0] = (byte) inputStream.read();
                    bData[1] = (byte) inputStream.read();
                    bData[2] = (byte) inputStream.read();
                    sData[2] = inputStream.readShort();
                    break;
                case 15:
                    id = inputStream.read() & 255;
                    posX = inputStream.readShort() << 8;
                    posY = inputStream.readShort() << 8;
                    // Frame index drawn from sprite 2.
                    sData[0] = inputStream.readShort();
                    break;
                case 26:
                    posX = inputStream.readShort() << 8;
                    posY = inputStream.readShort() << 8;
                    // Two (sprite, frame) pairs: bData[0..1] are drawn in state 0 and bData[2..3]
                    // in state 1.
                    bData[0] = (byte) inputStream.read();
                    bData[1] = (byte) inputStream.read();
                    bData[2] = (byte) inputStream.read();
                    bData[3] = (byte) inputStream.read();
                    bData[4] = (byte) inputStream.read();
                    bData[5] = (byte) inputStream.read();
                    break;
                case 27:
                    // Explodable layout: bData[0] is the destroyed frame, bData[1] the activation
                    // radius, and bData[2] the fuse in seconds. sData[0] and sData[2] are the
                    // objective and instance used when armed; sData[1] and sData[3] are used when
                    // it blows up.
                    id = inputStream.readShort();
                    posX = inputStream.readShort() << 8;
                    posY = inputStream.readShort() << 8;
                    animator._sprite = inputStream.read();
                    animator._crt_aframe = inputStream.read();
                    bData[0] = (byte) inputStream.read();
                    bData[1] = (byte) inputStream.read();
                    bData[2] = (byte) inputStream.read();
                    sData[0] = inputStream.readShort();
                    sData[1] = inputStream.readShort();
                    sData[2] = inputStream.readShort();
                    sData[3] = inputStream.readShort();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Redraws the arc the grenade has travelled so far by replaying the same steps as
     * updateGrenade from the starting height values in iData[7] and iData[8]. Step i lies
     * i/bData[2] of the way along the straight line, with the vertical offset taken away from y.
     */
    private void drawGrenadeTrail(SDKGraphics g2d) {
        int x;
        int y;
        int vy = iData[7];
        int dvy = iData[8];
        g2d.setColor(0x00FF0000);

        // Covers steps 1 to bData[1]-1, so the trail ends just behind the grenade's current step.
        for (int i = 1; i < bData[1]; i++) {
            vy += dvy;
            dvy -= iData[6];
            x = iData[0] + (i * iData[2]) / bData[2];
            y = iData[1] + (i * iData[3]) / bData[2] - vy;

            // Plotting only odd steps gives a dotted line of 2x2 pixels.
            if (i % 2 != 0) {
                g2d.fillRect((x >> 8) - Camera.posX, (y >> 8) - Camera.posY, 2, 2);
            }
        }
    }

    @Override
    public void draw(SDKGraphics g2d) {
        // The field values are put back after the switch. Case 26 declares a local posX that
        // shadows the field, so any use there of the field needs this.posX.
        int tmpPosX = posX;
        int tmpPosY = posY;

        switch (type) {
            case 11:
                // Crates, pickups and type 26 are drawn only in game mode 1; these early returns
                // skip the restore below, which is harmless because nothing has been changed yet.
                if (GameImpl.gameMode != 1) {
                    return;
                }

                switch (state) {
                    case 0:
                        // Closed crate: the prompt animation plays while the player is within
                        // opening range, and otherwise a static frame 19 of sprite 7 is drawn.
                        animator.DrawCrtFrame(g2d, posX >> 8, posY >> 8);

                        if (isPlayerInOpenCrateRange()) {
                            fiveAnimator.DrawCrtAnim(g2d, posX >> 8, posY >> 8);
                        } else {
                            GameImpl.sprites[7].DrawFrame(19,
                                    (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
                        }
                        break;
                    case 1:
                        animator.DrawCrtAnim(g2d, posX >> 8, posY >> 8);

                        // Contents appear once the opening animation passes its midpoint; with a
                        // length of 8, frames 5 and later show them.
                        if (animator._crt_aframe > (animator.GetCrtAnimLength() >> 1)) {
                            drawCrateContents(g2d);
                        }
                        break;
                    case 2:
                        animator.DrawCrtFrame(g2d, posX >> 8, posY >> 8);
                        drawCrateContents(g2d);
                        break;
                    case 3:
                        animator.DrawCrtFrame(g2d, posX >> 8, posY >> 8);
                }
                break;
            case 15:
                // An sData[1] of 1 hides this object; it is never set in this class.
                if (sData[1] == 1) {
                    break;
                }

                GameImpl.sprites[2].DrawFrame(sData[0],
                        (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
                break;
            case 25:
                if (GameImpl.gameMode != 1) {
                    return;
                }

                switch (state) {
                    case 0:
                    case 1:
                    case 2:
                        // States 0 to 2 all show the ammunition icon, state 3 shows the grenade
                        // icon and state 6 the health icon; only states 0 and 6 can be collected
                        // in update.
                        drawAmmunition(g2d);
                        break;
                    case 3:
                        drawGrenade(g2d);
                        break;
                    case 6:
                        drawHealth(g2d);
                        break;
                }
                break;
            case 27:
                drawExplodable(g2d);
                break;
            case 26:
                if (GameImpl.gameMode != 1) {
                    return;
                }

                switch (state) {
                    case 0:
                        GameImpl.sprites[bData[0]].DrawFrame(bData[1],
                                (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
                        break;
                    case 1:
                        GameImpl.sprites[bData[2]].DrawFrame(bData[3],
                                (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
                        break;
                }

                // centre the animation horizontally on the idle frame
                GameImpl.sprites[bData[0]].RectFrame(bData[1], 0, 0, 0);
                // RectFrame fills XSprite._rect with the idle frame's bounds, so left + (right -
                // left)/2 is its horizontal centre, shifted into the scaled units before being
                // added. For example, bounds 4..20 give 12 pixels, added as 3072.
                int posX = this.posX + ((XSprite._rect[0] + (((XSprite._rect[2] - XSprite._rect[0]) >> 1))) << 8);
                animator.DrawCrtAnim(g2d, posX >> 8, this.posY >> 8);
                break;
            case 103:
                // Nothing is drawn for the first two steps of the throw.
                if (bData[1] > 2) {
                    animator.DrawCrtFrame(g2d, this.posX >> 8, this.posY >> 8);
                    // Frame 13 is drawn at posY + iData[4], which cancels the arc offset taken
                    // away in updateGrenade, so it marks the grenade's position along the straight
                    // line.
                    animator.DrawFrame(g2d, 13, this.posX >> 8, (this.posY + iData[4]) >> 8);

                    if (bData[4] == 1) {
                        drawGrenadeTrail(g2d);
                    }
                }
                break;
            case 104:
                animator.DrawCrtAnim(g2d, this.posX >> 8, this.posY >> 8);
                break;
            default:
        }

        this.posX = tmpPosX;
        this.posY = tmpPosY;
    }

    /**
     * The current animator frame is used as a fixed image: it holds the frame read by load and,
     * after the blast, the destroyed frame bData[0]. A value of -1 draws no body.
     */
    public void drawExplodable(SDKGraphics g2d) {
        int x = posX >> 8;
        int y = posY >> 8;

        if (animator._crt_aframe != -1) {
            animator.DrawFrame(g2d, animator._crt_aframe, x, y);
        }

        switch (state) {
            case 0:
                if (GameImpl.gameMode != 1) {
                    return;
                }

                // As with crates, the prompt animation plays in range and static frame 19 of
                // sprite 7 is drawn otherwise.
                if (isPlayerInActivateExplodableRange()) {
                    fiveAnimator.DrawCrtAnim(g2d, posX >> 8, posY >> 8);
                } else {
                    GameImpl.sprites[7].DrawFrame(19,
                            (x) - Camera.posX, (y) - Camera.posY, 0);
                }
                break;
            case 1:
                if (GameImpl.gameMode == 3) {
                    break;
                }

                // Armed state: draws a timer icon with the remaining fuse, treating bData[2] as
                // unsigned, written in font 1. The previous font is put back afterwards so other
                // drawing is not affected.
                GameImpl.sprites[10].DrawFrame(22, x - Camera.posX + 3, y - Camera.posY + 3, 0);
                Object oldFont = SDKUtils.getFont();
                SDKUtils.setFont(GameImpl.fonts[1]);
                GameImpl.convertTimeIntoString(bData[2] & 255, GameImpl.stringBuffer);
                SDKUtils.drawString(GameImpl.stringBuffer, x - Camera.posX, y - Camera.posY, 0);
                SDKUtils.setFont(oldFont);
        }
    }

    /**
     * Unlike getItemFromCrate, this draws an icon for every slot that is still filled, so several
     * items can show at once.
     */
    private void drawCrateContents(SDKGraphics g2d) {
        int i;
        Entity crateClass = null;

        for (i = 1; i <= 3; i++) {
            crateClass = getCrateClass(i);

            if (crateClass != null) {
                switch (crateClass.bData[0]) {
                    case 0:
                        drawRifle(g2d);
                        break;
                    case 1:
                        drawPistol(g2d);
                        break;
                    case 2:
                        drawShotgun(g2d);
                        break;
                    case 3:
                        drawGrenade(g2d);
                        break;
                    case 6:
                        drawHealth(g2d);
                        break;
                }
            }
        }
    }

    /**
     * Each icon has its own fixed pixel offset from the object's position.
     */
    private void drawRifle(SDKGraphics g2d) {
        animator.DrawFrame(g2d, 5, (posX >> 8) - 15, (posY >> 8) - 5);
    }

    private void drawShotgun(SDKGraphics g2d) {
        animator.DrawFrame(g2d, 2, (posX >> 8) + 10, (posY >> 8) + 5);
    }

    private void drawPistol(SDKGraphics g2d) {
        animator.DrawFrame(g2d, 4, (posX >> 8) + 8, (posY >> 8) - 15);
    }

    private void drawHealth(SDKGraphics g2d) {
        animator.DrawFrame(g2d, 3, (posX >> 8) - 5, (posY >> 8) - 25);
    }

    private void drawAmmunition(SDKGraphics g2d) {
        animator.DrawFrame(g2d, 8, (posX >> 8) - 5, (posY >> 8) - 25);
    }

    private void drawGrenade(SDKGraphics g2d) {
        animator.DrawFrame(g2d, 6, (posX >> 8) - 10, (posY >> 8) + 10);
    }

    /**
     * Moves the grenade one step along its throw, then explodes it once the last step has been
     * passed. iData[0..1] are the start position, iData[2..3] the total displacement, and bData[2]
     * the number of steps. iData[4] is the vertical offset, iData[5] its velocity and iData[6] the
     * amount the velocity loses each step.
     */
    public void updateGrenade() {
        // Post-decrement start delay: with bData[3] = 2 the calls see 2, 1 and 0 and return, and
        // the fourth call sees -1 and moves on.
        if (bData[3]-- >= 0) {
            return;
        }

        if (bData[1] <= bData[2]) {
            iData[4] += iData[5];
            iData[5] -= iData[6];

            // Linear interpolation from start to end. For example, a start of 0, a displacement of
            // 2560, 10 steps and step 5 give posX = 1280.
            posX = iData[0] + (bData[1] * iData[2]) / bData[2];
            posY = iData[1] + (bData[1] * iData[3]) / bData[2] - iData[4];
            ++bData[1];
        } else {
            GameImpl.playSound(10);

            // The blast uses values from the type-3 weapon class, and its last argument depends on
            // whether bData[4] was 0.
            GameImpl.spawnBlastAnimation(posX, posY, 9, 0,
                    GameImpl.getWeaponClassByType(3).bData[3],
                    GameImpl.getWeaponClassByType(3).bData[1],
                    bData[4] == 0 ? (byte) 1 : (byte) 2);
            // A bData[4] of 2 makes isActive return false from now on.
            bData[4] = 2;
            GameImpl.scareEnemiesAround(posX >> 8, posY >> 8, 100);
            finished = true;
        }
    }

    /**
     * Crate states: 0 is closed and waiting, 1 plays the opening animation, 2 hands out items, and
     * 3 is empty. Crates do nothing outside game mode 1.
     */
    public void updateCrate() {
        if (GameImpl.gameMode != 1) {
            return;
        }

        switch (state) {
            case 0:
                if (isPlayerInOpenCrateRange()) {
                    fiveAnimator.UpdateCrtAnim();

                    // Opening needs both the range check and a fresh press of input 4112;
                    // startPickUp here is paired with endPickUp once the crate is empty.
                    if (Character.playerIsNewKeyPressed(4112)) {
                        setState(1);
                        GameImpl.player.startPickUp();
                    }
                }
                break;
            case 1:
                animator.UpdateCrtAnim();

                if (animator.IsCrtAnimEnded()) {
                    setState(2);
                }
                break;
            case 2:
                // setState(2) resets this counter to 0, so items come out on counts 3, 6 and 9,
                // one slot each time.
                bData[7]++;

                // hand out one item every third frame
                if (bData[7] % 3 == 0) {
                    getItemFromCrate();

                    if (isCrateEmpty()) {
                        setState(3);
                        GameImpl.player.endPickUp();
                        GameImpl.shouldCheckAchievements = true;
                    }
                }
                break;
            case 3:
        }
    }

    /**
     * Only acts while active (state 1): bData[3] counts down frames, and when it reaches 0 one
     * enemy is spawned. For example, with bData[1] = 5, bData[2] = 20 and bData[0] = 3, the first
     * enemy appears on the sixth update, the others 21 updates apart, and the barrack moves to
     * state 2 after the third.
     */
    public void updateBarrack() {
        if (state == 1) {
            if (bData[3] <= 0) {
                spawnEnemy();

                if (bData[0] <= 0) {
                    setState(2);
                } else {
                    bData[3] = bData[2];
                }
            } else {
                bData[3]--;
            }
        }
    }

    @Override
    public void update() {
        switch (type) {
            case 11:
                updateCrate();
                break;
            case 104:
                if (animator.IsCrtAnimEnded()) {
                    finished = true;
                } else {
                    animator.UpdateCrtAnim();
                }
                break;
            case 13:
                updateBarrack();
                break;
            case 25:
                // Pickups are collected only in game mode 1 and within a distance of 6400, which
                // is 25 << 8 in the same scale as the positions.
                if (GameImpl.gameMode != 1
                        || Utils.Distance(GameImpl.player.posX - posX, GameImpl.player.posY - posY) >= 6400) {
                    break;
                }

                switch (state) {
                    case 0:
                        // Looks only at the first weapon of type 0. The inner break leaves the
                        // loop whether or not ammunition was added, so a full weapon (99) leaves
                        // the pickup on the map.
                        for (int i = 0; i < GameImpl.player.numWeapons; i++) {
                            if (GameImpl.player.weaponClass[i].bData[0] == 0) {
                                if (GameImpl.player.weaponAmmunition[i] < 99) {
                                    addSupply(0, getWeaponClass(0).bData[4]);
                                    finished = true;
                                }
                                break;
                            }
                        }
                        break;
                    case 6:
                        if (GameImpl.player.life != GameImpl.player.maxLife) {
                            restoreHealth();
                            // Health is taken only when the player is not already at full life.
                            finished = true;
                        }
                        break;
                }
                break;
            case 103:
                updateGrenade();
                break;
            case 26:
                if (GameImpl.gameMode != 1) {
                    break;
                }

                animator.UpdateCrtAnim();
                break;
            case 27:
                if (state == 0 && isPlayerInActivateExplodableRange()) {
                    fiveAnimator.UpdateCrtAnim();
                }

                if (state == 1) {
                    long now = System.currentTimeMillis();

                    // count the fuse down once per second
                    if ((int) now - iData[0] > 1000) {
                        bData[2]--;
                        iData[0] = (int) now;
                    }

                    // The fuse is read as unsigned, so a stored byte of -1 counts as 255 seconds;
                    // the move to state 2 triggers the blast.
                    if ((bData[2] & 255) == 0) {
                        setState(2);
                    }
                }
                break;
        }
    }

    /**
     * Uses one of the remaining spawns and builds an enemy at the barrack's position, taking its
     * life, sprite and wander radius from the enemy class.
     */
    private void spawnEnemy() {
        bData[0]--;

        Enemy enemy = new Enemy();
        enemy.sData[0] = sData[2];
        enemy.posX = posX;
        enemy.posY = posY;
        enemy.classId = 1;
        enemy.maxLife = enemy.life = enemy.getEnemyClass().sData[0];
        enemy.bData[0] = 50;
        enemy.initialOrientation = Utils.random(8);
        enemy.baseAnimator._sprite = enemy.getEnemyClass().bData[6];
        enemy.turretAnimator._sprite = enemy.baseAnimator._sprite;
        enemy.setModuleMapping(Utils.random(2) == 0 ? 10 : 11);
        enemy.flags |= 1;
        enemy.setState(0);
        enemy.activateFadeIn(posX >> 8, posY >> 8);
        // The return point is randomised within plus or minus the class's sData[3] (scaled by 256)
        // around the barrack on each axis.
        enemy.returnX = posX + Utils.random(
                -(enemy.getEnemyClass().sData[3] << 8), enemy.getEnemyClass().sData[3] << 8);
        enemy.returnY = posY + Utils.random(
                -(enemy.getEnemyClass().sData[3] << 8), enemy.getEnemyClass().sData[3] << 8);
        GameImpl.addEnemy(enemy);
        // The visible list is rebuilt right after adding, before goAssist is called with the
        // target stored by activateBarrack.
        GameImpl.constructVisibleEnemies();
        enemy.goAssist(sData[0], sData[1]);
    }

    /**
     * Hands out at most one item per call: the first slot with a known class is applied and
     * emptied, then the method returns. A slot with an unhandled class type is emptied and the
     * scan goes on to the next slot in the same call.
     */
    private void getItemFromCrate() {
        int i;
        Entity crateClass = null;

        for (i = 1; i <= 3; i++) {
            crateClass = getCrateClass(i);

            if (crateClass != null) {
                switch (crateClass.bData[0]) {
                    case 0:
                        addSupply(0, getAmmoForCrate(i));
                        emptyCrateSlot(i);
                        return;
                    case 1:
                        addSupply(1, getAmmoForCrate(i));
                        emptyCrateSlot(i);
                        return;
                    case 2:
                        addSupply(2, getAmmoForCrate(i));
                        emptyCrateSlot(i);
                        return;
                    case 3:
                        addSupply(3, getAmmoForCrate(i));
                        emptyCrateSlot(i);
                        return;
                    case 6:
                        restoreHealth();
                        emptyCrateSlot(i);
                        return;
                    default:
                }

                emptyCrateSlot(i);
            }
        }
    }

    /**
     * A slot counts as empty when its id is -1 or when no crate class matches the id.
     */
    private boolean isCrateEmpty() {
        for (int i = 1; i <= 3; i++) {
            if (getCrateClass(i) != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Fills life to maximum and sets the player's lifeTimer to 30.
     */
    private void restoreHealth() {
        GameImpl.player.lifeTimer = 30;
        GameImpl.player.life = GameImpl.player.maxLife;
    }

    /**
     * Adds ammunition to an owned weapon of the same type, or appends a new weapon when none
     * matches. Either way, HUD bit 6 is set and 28 is added to hudModel[5].
     */
    private void addSupply(int supplyType, int amount) {
        GameImpl.hudModel[4] |= 1 << 6;
        GameImpl.hudModel[5] += 28;

        for (int i = 0; i < GameImpl.player.numWeapons; i++) {
            if (GameImpl.player.weaponClass[i].bData[0] == supplyType) {
                GameImpl.player.weaponAmmunition[i] += amount;

                // For type 3 the magazine is set to the whole ammunition count.
                if (supplyType == 3) {
                    GameImpl.player.weaponMagazine[i] = (byte) GameImpl.player.weaponAmmunition[i];
                }

                if (supplyType == 0) {
                    // Only type 0 is capped at 99; the other types are not capped here.
                    if (GameImpl.player.weaponAmmunition[i] > 99) {
                        GameImpl.player.weaponAmmunition[i] = 99;
                    }
                }

                return;
            }
        }

        // HUD bit 0 is set only when the player held exactly one weapon before this new one is
        // added.
        if (GameImpl.player.numWeapons == 1) {
            GameImpl.hudModel[4] |= 1;
        }

        GameImpl.player.weaponClass[GameImpl.player.numWeapons] = getWeaponClass(supplyType);
        GameImpl.player.weaponAmmunition[GameImpl.player.numWeapons] = (short) amount;
        // The new weapon's magazine is the smaller of the amount and its class's bData[4]; for
        // example, 30 ammunition with a bData[4] of 12 gives a magazine of 12.
        GameImpl.player.weaponMagazine[GameImpl.player.numWeapons] = (byte) Math.min(amount,
                (getWeaponClass(supplyType)).bData[4]);
        ++GameImpl.player.numWeapons;
        GameImpl.hudModel[4] |= GameImpl.WEAPON_TYPE_HUD_MAPPING[supplyType];
    }

    /**
     * Returns the first weapon class of the given type, or falls back to weaponClasses[0] when
     * none matches.
     */
    private Entity getWeaponClass(int weaponType) {
        for (int i = 0; i < GameImpl.numWeponClasses; i++) {
            if (GameImpl.weaponClasses[i].bData[0] == weaponType) {
                return GameImpl.weaponClasses[i];
            }
        }

        return GameImpl.weaponClasses[0];
    }

    /**
     * Slots 1 to 3 map to bData[2], [4] and [6]; any other slot gives 0.
     */
    private int getAmmoForCrate(int slot) {
        int ammo = 0;

        switch (slot) {
            case 1:
                ammo = bData[2];
                break;
            case 2:
                ammo = bData[4];
                break;
            case 3:
                ammo = bData[6];
        }

        return ammo;
    }

    /**
     * Slots 1 to 3 map to the class ids in bData[1], [3] and [5]. An id of -1 marks an empty slot;
     * a slot number outside 1 to 3 also returns null.
     */
    public Entity getCrateClass(int slot) {
        byte id = -1;

        switch (slot) {
            case 1:
                id = bData[1];
                break;
            case 2:
                id = bData[3];
                break;
            case 3:
                id = bData[5];
        }

        if (id == -1) {
            return null;
        }

        for (int i = 0; i < GameImpl.numCrateClasses; i++) {
            if (GameImpl.crateClasses[i].bData[0] == id) {
                return GameImpl.crateClasses[i];
            }
        }

        return null;
    }

    /**
     * Writing -1 makes getCrateClass return null for the slot, which is how isCrateEmpty sees it
     * as done.
     */
    public void emptyCrateSlot(int slot) {
        switch (slot) {
            case 1:
                bData[1] = -1;
                break;
            case 2:
                bData[3] = -1;
                break;
            case 3:
                bData[5] = -1;
        }
    }

    /**
     * Asking for the current state does nothing, so the per-type side effects below run only on a
     * real change. The new state is stored after those effects, so code called from them still
     * sees the old state.
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }

        switch (type) {
            case 11:
                switch (state) {
                    case 0:
                        animator.SetCrtFrame(0);
                        break;
                    case 1:
                        animator.SetCrtAnim(0);
                        break;
                    case 2:
                    case 3:
                        // States 2 and 3 both reset the hand-out counter and show frame 1, the
                        // open crate.
                        bData[7] = 0;
                        animator.SetCrtFrame(1);
                }
                break;
            case 26:
                switch (state) {
                    case 0:
                        animator.SetCrtAnim(1);
                        break;
                    case 1:
                        animator.SetCrtAnim(2);
                }
                break;
            case 13:
                switch (state) {
                    case 1:
                        // Starting a barrack loads its countdown with the initial delay bData[1].
                        bData[3] = bData[1];
                }
                break;
            case 27:
                if (state == 1) {
                    long now = System.currentTimeMillis();
                    // Arming stores the start time for the once-per-second fuse countdown in
                    // update.
                    iData[0] = (int) now;

                    if (sData[2] != -1) {
                        GameImpl.vm.spawnInstanceByID(sData[2], -1);
                    }

                    if (sData[0] != -1) {
                        GameImpl.objectiveSetState(sData[0], 2);
                    }

                    // On race levels the first armed explodable starts the race clock at its fuse
                    // length, in seconds, if the clock is not yet running.
                    if (GameImpl.raceLevel && GameImpl.raceTime == -1) {
                        GameImpl.raceTime = bData[2] & 255;
                        GameImpl.raceLastUpdateTime = now;

                        if (GameImpl.raceStartMessage != -1) {
                            GameImpl.showMessage(-1, GameImpl.raceStartMessage, 10);
                        }
                    }
                    break;
                }
                if (state == 2) {
                    // Switching to the destroyed frame bData[0] makes drawExplodable draw the
                    // wreck from now on.
                    animator._crt_aframe = bData[0];
                    GameImpl.spawnBlastAnimation(posX, posY, 9, 1, 106, 100, (byte) 0);

                    if (sData[3] != -1) {
                        GameImpl.vm.spawnInstanceByID(sData[3], -1);
                    }

                    if (sData[1] != -1) {
                        GameImpl.objectiveSetState(sData[1], 2);
                    }

                    GameImpl.scareEnemiesAround(posX >> 8, posY >> 8, 100);
                    break;
                }

                break;
        }

        this.state = state;

        // Explodables call updateObjectives(3) after every state change, including the return to
        // 0.
        if (type == 27) {
            GameImpl.updateObjectives(3);
        }
    }

    /**
     * Puts the object back to state 0; for a crate this shows the closed frame again.
     */
    public void cancelBrowsing() {
        setState(0);
    }

    /**
     * Stores the two values later passed to goAssist for every enemy this barrack spawns, then
     * starts spawning.
     */
    public void activateBarrack(int param1, int param2) {
        sData[0] = (short) param1;
        sData[1] = (short) param2;
        setState(1);
    }

    /**
     * Only grenades can be active; they stay active until they explode and bData[4] becomes 2.
     */
    public boolean isActive() {
        if (type == 103) {
            return bData[4] != 2;
        }

        return false;
    }

    /**
     * True only for an unarmed explodable (state 0) within bData[1] pixels, compared after scaling
     * by 256.
     */
    public boolean isPlayerInActivateExplodableRange() {
        if (type == 27 && state == 0) {
            int d = Utils.Distance(posX - GameImpl.player.posX, posY - GameImpl.player.posY);

            if (d <= (bData[1] << 8)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for a closed crate (state 0) within bData[0] pixels; for example, a bData[0] of 30
     * is compared as 7680.
     */
    public boolean isPlayerInOpenCrateRange() {
        if (type == 11 && state == 0) {
            int d = Utils.Distance(posX - GameImpl.player.posX, posY - GameImpl.player.posY);

            if (d <= (bData[0]) << 8) {
                return true;
            }
        }

        return false;
    }
}
