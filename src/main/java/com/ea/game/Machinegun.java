/*
 * Runs a mounted machine gun that an enemy gunner or the player can operate, using fixed-point
 * coordinates with 8 fractional bits. load reads its placement, range and facing, and may schedule
 * a gunner. update then drives a state machine (0 idle, 1 manned and waiting, 2 enemy firing at
 * the player or an ally, 3 player firing). setState enters and leaves these states, starting and
 * stopping the looping sound and the camera shake. The aim point targetPosX/targetPosY drives both
 * the impact marks scattered along the fire line and the hit tests in shootEnemy and
 * shootCharacter. Aiming is limited to an arc around the placed base facing kept in bData[0].
 */
package com.ea.game;

import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;

public class Machinegun extends AnimatedEntity
{

    /**
     * Current 8-way facing (0 to 7) toward the aim point; setState(0) resets it to the base facing
     * in bData[0].
     */
    public int orientation;

    /**
     * 16-way facing used as the animation index; at rest it is twice orientation.
     */
    public int extendedOrientation;

    /**
     * Aim point in fixed-point world units, set when entering states 2 and 3 and moved by update
     * or updateControl.
     */
    public int targetPosX;

    public int targetPosY;

    public Character characterTarget;

    public Animator targetAnimator;

    public Animator fiveAnimator;

    /**
     * Incremented on every update; a negative value delays the gunner call until it reaches zero,
     * and multiples of 5 gate each shot.
     */
    public int timer;

    public boolean callGunner = false;

    public boolean showTracer;

    public int startTracerX;

    public int startTracerY;

    public int endTracerX;

    public int endTracerY;

    public int tracerTimer;

    /**
     * World pixel positions and frame counters of the 8 impact marks scattered along the aim line.
     */
    public short targetBulletPosX[];

    public short targetBulletPosY[];

    public short targetBulletFrame[];

    /**
     * Player position saved when the player mounts, used to place the player again on dismount.
     */
    public int playerPreviousPosX;

    public int playerPreviousPosY;

    static int X_GUNNER_MACHINEGUN_OFFSET[] = null;

    static int Y_GUNNER_MACHINEGUN_OFFSET[] = null;

    /**
     * Gives the gun, the impact marks and the activation prompt separate animators, each bound to
     * its own sprite index.
     */
    public Machinegun(int i)
    {
        super(i);
        targetAnimator = new Animator();
        targetAnimator._sprite = 8;
        fiveAnimator = new Animator();
        fiveAnimator._sprite = 7;
        fiveAnimator.SetCrtAnim(4);
        animator._sprite = 3;
        setState(0);
        targetBulletPosX = new short[8];
        targetBulletPosY = new short[8];
        targetBulletFrame = new short[8];
        timer = 0;
        tracerTimer = 0;
        showTracer = false;
    }

    /**
     * Reads, in order, the position (pixels shifted into fixed-point), the range in pixels into
     * sData[0], the base facing into bData[0], and a gunner id. A positive id is matched against
     * the ids of the enemies already loaded, so enemies must be loaded first. A match stores the
     * enemy index in sData[1] and sets a negative random delay before the gunner is called.
     */
    public void load(SDKInputStream stream)
    {
        try
        {
            posX = stream.readShort() << 8;
            posY = stream.readShort() << 8;
            sData[0] = stream.readShort();
            orientation = bData[0] = (byte)stream.read();
            extendedOrientation = 2 * orientation;
            short gunnerId = stream.readShort();
            if(gunnerId > 0)
            {
                for(int i = 0; i < GameImpl.numEnemies; i++)
                    if(GameImpl.enemies[i].id == gunnerId)
                    {
                        sData[1] = (short)i;
                        callGunner = true;
                        timer = -Utils.random(2, 5);
                        break;
                    }

            } else
            {
                sData[1] = -1;
            }
            animator.SetCrtAnim(extendedOrientation);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * True when the player is within 24 px either side horizontally and 16 to 84 px below the gun,
     * the zone where the player must be drawn over the gun.
     */
    public boolean isPlayerCloseAndUnder()
    {
        if(GameImpl.player != null)
        {
            int dx = GameImpl.player.posX - posX >> 8;
            int dy = GameImpl.player.posY - posY >> 8;
            return dx > -25 && dx < 25 && dy > 15 && dy < 85;
        } else
        {
            return false;
        }
    }

    /**
     * States 2 and 3 play the firing animation and draw the 8 impact marks; other states show
     * frame 0 of the current facing. The player is drawn again here, after the gun, so that it
     * overlaps the gun.
     */
    public void draw(SDKGraphics graphics)
    {
        int savedPosX = posX;
        int savedPosY = posY;
        if(state == 2 || state == 3)
        {
            animator.DrawCrtAnim(graphics, posX >> 8, posY >> 8);
            for(int i = 0; i < 8; i++)
                targetAnimator.DrawAnimFrame(graphics, 0, targetBulletFrame[i], targetBulletPosX[i], targetBulletPosY[i]);

            // draw the player over the gun when it should appear in front of it
            if((state == 3 && (extendedOrientation < 6 || GameImpl.player.machinegun.extendedOrientation > 10)) || isPlayerCloseAndUnder())
                GameImpl.player.draw(graphics);
        } else
        {
            animator.DrawAnimFrame(graphics, extendedOrientation, 0, posX >> 8, posY >> 8);
            if(isPlayerCloseAndUnder())
                GameImpl.player.draw(graphics);
        }
        // In game mode 1 an idle gun shows the animated prompt while the player is in activation
        // range, otherwise frame 46 of sprite 7 at the camera-relative position.
        if(GameImpl.gameMode == 1 && state == 0)
            if(isPlayerInActivationRange())
                fiveAnimator.DrawCrtAnim(graphics, posX >> 8, posY >> 8);
            else
                GameImpl.sprites[7].DrawFrame(46, (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
        // Tracer end points are fixed-point world coordinates, shifted to pixels and offset by the
        // camera.
        if(showTracer)
        {
            graphics.setColor(0xffffff);
            graphics.drawLine((startTracerX >> 8) - Camera.posX, (startTracerY >> 8) - Camera.posY, (endTracerX >> 8) - Camera.posX, (endTracerY >> 8) - Camera.posY);
        }
        posX = savedPosX;
        posY = savedPosY;
    }

    public void update()
    {
        timer++;
        // The gunner call waits until the negative delay set in load counts up to zero, then hands
        // the gun once to the stored enemy.
        if(callGunner)
        {
            if(timer < 0)
                return;
            callGunner = false;
            if(sData[1] >= 0)
                GameImpl.enemies[sData[1]].useMachinegun(this);
        }
        // Because of the post-decrement, a tracerTimer of n keeps the tracer shown for n more
        // updates before it hides.
        if(showTracer && tracerTimer-- <= 0)
            showTracer = false;
        switch(state)
        {
        case 0:
            // An unmanned gun with a character in its range and arc recruits the first enemy
            // within 50 px that has flag 8, holds no gun and is not in state 1, 17, 14 or 10.
            if(sData[1] == -1 && searchCharacterTarget())
                for(int i = 0; i < GameImpl.numEnemies; i++)
                {
                    Enemy enemy = GameImpl.enemies[i];
                    if(enemy.state != 1 && enemy.state != 17 && enemy.state != 14 && enemy.state != 10 && enemy.machinegun == null && (enemy.flags & 8) != 0 && Utils.Distance(posX - enemy.posX, posY - enemy.posY) >> 8 < 50)
                    {
                        sData[1] = (short)i;
                        enemy.useMachinegun(this);
                        break;
                    }
                }

            // While the player is near an idle gun, the prompt animates and the player is offered
            // the gun each tick.
            if(isPlayerInActivationRange())
            {
                fiveAnimator.UpdateCrtAnim();
                GameImpl.player.canUseMachinegun(this);
            }
            break;

        case 1:
            if(searchCharacterTarget())
                setState(2);
            break;

        case 2:
            if(searchCharacterTarget())
            {
                // The aim eases toward the character by 1/32 of the remaining gap per tick: a gap
                // of 3200 units (12.5 px) moves it 100 units.
                targetPosX += characterTarget.posX - targetPosX >> 5;
                targetPosY += characterTarget.posY - targetPosY >> 5;
                int acceptedOrientation = getAcceptedTargetOrientation(targetPosX, targetPosY);
                // A result of 8 means the lagging aim is outside the arc, so the gun neither turns
                // nor fires this tick.
                if(acceptedOrientation != 8)
                {
                    // Keeping the current animation frame across SetCrtAnim lets the firing loop
                    // continue while the facing changes.
                    int frame = animator._crt_aframe;
                    if(acceptedOrientation != orientation)
                        orientation = acceptedOrientation;
                    extendedOrientation = GameImpl.getExtendedOrientation(targetPosX - posX, targetPosY - posY);
                    animator.SetCrtAnim(extendedOrientation);
                    animator.SetCrtAFrame(frame);
                    // Fires on every fifth tick, and only while a gunner is assigned.
                    if(sData[1] != -1 && timer % 5 == 0)
                        shootCharacter();
                    updateTargetAnimation();
                    animator.UpdateCrtAnim();
                }
            } else
            {
                setState(1);
            }
            break;

        case 3:
            // The player fires on every fifth tick; the aim is moved separately by updateControl.
            if(timer % 5 == 0)
                shootEnemy();
            updateTargetAnimation();
            animator.UpdateCrtAnim();
            break;
        }
        // Returns the gun to idle whenever it is not player-controlled and either has no gunner or
        // the gunner has left states 10 and 11.
        if((sData[1] == -1 || GameImpl.enemies[sData[1]].state != 10 && GameImpl.enemies[sData[1]].state != 11) && state != 3)
        {
            sData[1] = -1;
            setState(0);
        }
    }

    /**
     * Takes one fifteenth of the gun-to-aim vector in pixels and places mark i at (i+4) of those
     * steps, so the marks span 4/15 to 11/15 of the way, each jittered by up to 25 px and given a
     * random start frame. Example: an aim point 150 px to the right gives 10 px steps, so the
     * marks sit from 40 to 110 px.
     */
    public void initTargetAnimation()
    {
        int xdif = targetPosX - posX;
        int ydif = targetPosY - posY;
        xdif = xdif / 15 >> 8;
        ydif = ydif / 15 >> 8;
        int spread = 25;
        for(int i = 0; i < 8; i++)
        {
            targetBulletPosX[i] = (short)((posX >> 8) + (i + 4) * xdif + Utils.random(-spread, spread));
            targetBulletPosY[i] = (short)((posY >> 8) + (i + 4) * ydif + Utils.random(-spread, spread));
            targetBulletFrame[i] = (short)Utils.random(5);
        }

    }

    /**
     * Advances each mark's frame. Once a counter has passed 5, the mark is moved to a fresh
     * jittered spot on the current aim line with frame 0, so the marks follow the aim as it moves.
     */
    public void updateTargetAnimation()
    {
        int xdif = targetPosX - posX;
        int ydif = targetPosY - posY;
        xdif = xdif / 15 >> 8;
        ydif = ydif / 15 >> 8;
        int spread = 25;
        for(int i = 0; i < 8; i++)
            if(targetBulletFrame[i]++ > 5)
            {
                targetBulletPosX[i] = (short)((posX >> 8) + (i + 4) * xdif + Utils.random(-spread, spread));
                targetBulletPosY[i] = (short)((posY >> 8) + (i + 4) * ydif + Utils.random(-spread, spread));
                targetBulletFrame[i] = 0;
            }

    }

    /**
     * Detonates each type-15 entity within 50 px of the aim point whose sData[1] is not yet 1.
     * Setting it to 1 keeps later shots from triggering the same entity again.
     */
    public void shootExplosives()
    {
        for(int i = 0; i < GameImpl.numEntities; i++)
        {
            Entity entity = GameImpl.entities[i];
            if(entity.type == 15 && entity.sData[1] != 1 && Utils.Distance(((AnimatedEntity) entity).posX - targetPosX, ((AnimatedEntity) entity).posY - targetPosY) >> 8 < 50)
            {
                entity.sData[1] = 1;
                GameImpl.spawnBlastAnimation(((AnimatedEntity) entity).posX, ((AnimatedEntity) entity).posY, 9, Utils.random(1), 106, 100, (byte)0);
            }
        }

    }

    /**
     * Sets off nearby explosives, then damages each on-screen area enemy that lies between the gun
     * and its aim point.
     */
    public void shootEnemy()
    {
        shootExplosives();
        int targetDistance = Utils.Distance(targetPosX - posX, targetPosY - posY);
        // Half-width of the fire band: 6400 units is 25 px.
        int offset = 6400;
        for(int i = 0; i < GameImpl.numAreaEnemies; i++)
        {
            Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];
            if(!enemy.isOnScreen() || enemy.state == 1 || enemy.state == 17)
                continue;
            int distance = Utils.Distance(enemy.posX - posX, enemy.posY - posY);
            // Idle enemies within the gun's range turn to face the gun when it fires.
            if(enemy.state == 0 && distance >> 8 < sData[0])
                enemy.setOrientation(GameImpl.getOrientation(posX - enemy.posX, posY - enemy.posY));
            // Distances stay in fixed-point here, so only enemies nearer to the gun than the aim
            // point are candidates.
            if(distance < targetDistance)
            {
                // cross products against the fire line shifted left and right; opposite signs mean the enemy lies in the fire band
                int sideLeft = (targetPosX - posX >> 8) * (enemy.posY - posY >> 8) - (targetPosY - posY >> 8) * (enemy.posX - (posX - offset) >> 8);
                int sideRight = (targetPosX - posX >> 8) * (enemy.posY - posY >> 8) - (targetPosY - posY >> 8) * (enemy.posX - (posX + offset) >> 8);
                int distanceToTarget = Utils.Distance(targetPosX - enemy.posX, targetPosY - enemy.posY);
                // A positive product means both cross products share a sign, so the enemy lies
                // outside the band. Enemies farther from the aim point than the gun itself are
                // behind the gun and are also skipped.
                if(sideLeft * sideRight > 0 || distanceToTarget >= targetDistance)
                    continue;
                boolean covered = false;
                // Cover can block the shot only when the enemy is covered, not jumping, and not in
                // state 2 unless it is shooting. The cover test runs from the enemy toward the
                // gun.
                if(enemy.isCovered && !enemy.isJumping && (enemy.state != 2 || enemy.state == 2 && enemy.isShooting))
                {
                    covered = GameImpl.collideBulletWithCover(enemy.posX >> 8, enemy.posY >> 8, posX >> 8, posY >> 8, true);
                }
                if(!covered && !GameImpl.collideBullet(posX >> 8, posY >> 8, enemy.posX >> 8, enemy.posY >> 8))
                {
                    // The hit effect spawns at the aim point only if the damage actually lowered
                    // life. Each kill raises the machine gun kill count and requests an
                    // achievement check.
                    int previousLife = enemy.life;
                    enemy.takeDamage(100, posX, posY);
                    if(enemy.life != previousLife)
                        GameImpl.spawnTempAnimation(targetPosX, targetPosY, 8, 16);
                    if(enemy.life <= 0)
                    {
                        GameImpl.machinegunKillCount++;
                        GameImpl.shouldCheckAchievements = true;
                    }
                }
            }
        }

    }

    /**
     * The gunner's didMiss roll, based on the gun-to-aim distance, can cancel the shot. Otherwise
     * the character must be within 50 px of the aim point and not blocked by cover or obstacles to
     * take 50 damage.
     */
    public void shootCharacter()
    {
        shootExplosives();
        Enemy enemy = GameImpl.enemies[sData[1]];
        if(enemy.didMiss(Utils.Distance(posX - targetPosX, posY - targetPosY)))
            return;
        if(Utils.Distance(targetPosX - characterTarget.posX, targetPosY - characterTarget.posY) >> 8 < 50)
        {
            boolean covered = false;
            // Cover counts only if the character is covered, not in state 7, and either not in
            // state 2 or holding weapon type 3.
            if(characterTarget.isCovered && (characterTarget.state != 2 || characterTarget.getWeponType() == 3) && characterTarget.state != 7)
            {
                covered = GameImpl.collideBulletWithCover(characterTarget.posX >> 8, characterTarget.posY >> 8, posX >> 8, posY >> 8, true);
            }
            if(!covered && !GameImpl.collideBullet(posX >> 8, posY >> 8, characterTarget.posX >> 8, characterTarget.posY >> 8))
            {
                int previousLife = characterTarget.life;
                characterTarget.getShot(50, posX, posY);
                if(characterTarget.life != previousLife)
                {
                    // The hit effect is placed at the character, shifted by the y offset of the
                    // second module of the first frame of the turret animator's current animation,
                    // converted to fixed-point.
                    XSprite sprite = GameImpl.sprites[characterTarget.turretAnimator._sprite];
                    short frame = sprite._aframes_id[sprite._animations_af_offset[characterTarget.turretAnimator._crt_anim]];
                    short offsetY = sprite._fmodules_oy[sprite._frames_fm_offset[frame] + 1];
                    GameImpl.spawnTempAnimation(characterTarget.posX, characterTarget.posY + (offsetY << 8), 8, 16);
                }
            }
        }
    }

    /**
     * Leaving state 2 or 3 stops sounds and the machine gun flag, and leaving state 3 stops the
     * shake; both happen before the same-state check. Entering 0 resets the facing to the base and
     * releases the gunner. Entering 2 or 3 picks a starting aim, starts the looping sound and
     * resets the impact marks.
     */
    public void setState(int newState)
    {
        if(state == 2 || state == 3)
        {
            GameImpl.soundManager.stopSounds();
            GameImpl.machineGunPlaying = false;
        }
        if(state == 3)
            Camera.setShake(false);
        if(state == newState)
            return;
        switch(newState)
        {
        case 0:
            animator.SetCrtAnim(2 * bData[0]);
            orientation = bData[0];
            extendedOrientation = 2 * orientation;
            if(sData[1] != -1)
                GameImpl.enemies[sData[1]].machinegun = null;
            sData[1] = -1;
            break;

        case 1:
            animator.SetCrtAnim(2 * bData[0]);
            break;

        case 2:
            // Enemy fire starts aimed a quarter of the way from the gun to the player: with the
            // gun at 100 px and the player at 200 px, the aim is at 125 px.
            targetPosX = GameImpl.player.posX + 3 * posX >> 2;
            targetPosY = GameImpl.player.posY + 3 * posY >> 2;
            extendedOrientation = GameImpl.getExtendedOrientation(targetPosX - posX, targetPosY - posY);
            animator.SetCrtAnim(extendedOrientation);
            GameImpl.playSoundRepeated(8);
            GameImpl.machineGunPlaying = true;
            initTargetAnimation();
            break;

        case 3:
            // Player fire starts straight ahead along the current facing, at the full range.
            targetPosX = posX + GameImpl.X_ORIENTATION_DX_FACTOR[orientation] * (sData[0] << 8);
            targetPosY = posY + GameImpl.Y_ORIENTATION_DY_FACTOR[orientation] * (sData[0] << 8);
            extendedOrientation = GameImpl.getExtendedOrientation(targetPosX - posX, targetPosY - posY);
            animator.SetCrtAnim(extendedOrientation);
            GameImpl.playSoundRepeated(8);
            GameImpl.machineGunPlaying = true;
            initTargetAnimation();
            Camera.setShake(true);
            break;
        }
        state = newState;
    }

    /**
     * The player can use the gun when within 30 px of a point three quarters of the way from the
     * gun to its gunner seat.
     */
    public boolean isPlayerInActivationRange()
    {
        int centerX = 3 * getGunnerPositionX() + posX >> 2;
        int centerY = 3 * getGunnerPositionY() + posY >> 2;
        int distance = Utils.Distance(GameImpl.player.posX - centerX, GameImpl.player.posY - centerY) >> 8;
        return distance < 30;
    }

    /**
     * The player has priority, then the first qualifying ally in list order. Targets must be
     * within range and inside the arc; the player is excluded in state 6, and allies in states 6,
     * 8 and 9.
     */
    public boolean searchCharacterTarget()
    {
        characterTarget = null;
        if(GameImpl.player.state != 6 && Utils.Distance(GameImpl.player.posX - posX, GameImpl.player.posY - posY) >> 8 < sData[0] && getAcceptedTargetOrientation(GameImpl.player.posX, GameImpl.player.posY) != 8)
        {
            characterTarget = GameImpl.player;
            return true;
        }
        for(int i = 0; i < GameImpl.numAllies; i++)
        {
            AlliedCharacter alliedCharacter = GameImpl.allies[i];
            if(alliedCharacter.state != 6 && alliedCharacter.state != 9 && alliedCharacter.state != 8 && Utils.Distance(alliedCharacter.posX - posX, alliedCharacter.posY - posY) >> 8 < sData[0] && getAcceptedTargetOrientation(alliedCharacter.posX, alliedCharacter.posY) != 8)
            {
                characterTarget = alliedCharacter;
                return true;
            }
        }

        return false;
    }

    public int getAcceptedTargetOrientation(int x, int y)
    {
        return getAcceptedTargetOrientation(GameImpl.getOrientation(x - posX, y - posY));
    }

    /**
     * Accepts the base 8-way facing and its two neighbours, wrapping around, and returns 8 for any
     * other facing. Example: base 0 accepts 7, 0 and 1.
     */
    public int getAcceptedTargetOrientation(int targetOrientation)
    {
        int previous = (bData[0] + 7) % 8;
        int next = (bData[0] + 1) % 8;
        if(targetOrientation != previous && targetOrientation != next && targetOrientation != bData[0])
            return 8;
        else
            return targetOrientation;
    }

    /**
     * Gives the player a wider arc: the base facing doubled on the 16-way wheel, plus 3 steps
     * either side (7 directions, wrapping), and 16 for any other direction. Example: base 0
     * accepts 13, 14, 15, 0, 1, 2 and 3.
     */
    public int getPlayerAcceptedExtendedOrientation(int x, int y)
    {
        int extOrientation = GameImpl.getExtendedOrientation(x - posX, y - posY);
        int left1 = ((bData[0] << 1) + 15) % 16;
        int right1 = ((bData[0] << 1) + 1) % 16;
        int left2 = ((bData[0] << 1) + 14) % 16;
        int right2 = ((bData[0] << 1) + 2) % 16;
        int left3 = ((bData[0] << 1) + 13) % 16;
        int right3 = ((bData[0] << 1) + 3) % 16;
        int center = bData[0] << 1;
        if(extOrientation != left1 && extOrientation != right1 && extOrientation != left2 && extOrientation != right2 && extOrientation != left3 && extOrientation != right3 && extOrientation != center)
            return 16;
        else
            return extOrientation;
    }

    public void activateMachinegun()
    {
        setState(1);
    }

    /**
     * Mounting (true) works only from idle and saves the player's position. Dismounting puts the
     * player back at that position. If findColision around the saved spot returns a value other
     * than -1, the player is placed on the tile it gives instead, with its low byte as column and
     * its bits from 16 up as row.
     */
    public boolean useMachinegun(boolean player_machinegun)
    {
        if(player_machinegun)
        {
            if(state == 0)
            {
                playerPreviousPosX = GameImpl.player.posX;
                playerPreviousPosY = GameImpl.player.posY;
                setState(3);
                return true;
            } else
            {
                return false;
            }
        } else
        {
            int collision = GameImpl.findColision(playerPreviousPosX >> 8, playerPreviousPosY >> 8, 4, 15);
            if(collision != -1)
            {
                GameImpl.player.posX = Map.collision_tile_h * (collision & 0xff) << 8;
                GameImpl.player.posY = Map.collision_tile_w * (collision >> 16) << 8;
            } else
            {
                GameImpl.player.posX = playerPreviousPosX;
                GameImpl.player.posY = playerPreviousPosY;
            }
            setState(0);
            return true;
        }
    }

    /**
     * Seat offsets are pixel tables indexed by extended orientation. Outside game mode 1 they are
     * halved by shifting by 7 instead of 8.
     */
    public int getGunnerPositionX()
    {
        if(GameImpl.gameMode == 1)
            return posX + (X_GUNNER_MACHINEGUN_OFFSET[extendedOrientation] << 8);
        else
            return posX + (X_GUNNER_MACHINEGUN_OFFSET[extendedOrientation] << 7);
    }

    public int getGunnerPositionY()
    {
        if(GameImpl.gameMode == 1)
            return posY + (Y_GUNNER_MACHINEGUN_OFFSET[extendedOrientation] << 8);
        else
            return posY + (Y_GUNNER_MACHINEGUN_OFFSET[extendedOrientation] << 7);
    }

    /**
     * Direction starts at 8 (none). A key-map row applies only when its key is pressed and the
     * direction equals the row's second column, so a later row can turn an earlier match into a
     * combined direction.
     */
    public void updateControl()
    {
        int direction = 8;
        for(int i = 0; i < GameImpl.MAP_KP_ORIENTATION.length; i++)
            if(SDKCanvas.isKeyPressed(GameImpl.MAP_KP_ORIENTATION[i][0]) && direction == GameImpl.MAP_KP_ORIENTATION[i][1])
                direction = GameImpl.MAP_KP_ORIENTATION[i][2];

        if(direction == 8)
            return;
        int newTargetX = targetPosX + GameImpl.X_ORIENTATION_FACTOR[direction] * 7;
        int newTargetY = targetPosY + GameImpl.Y_ORIENTATION_FACTOR[direction] * 7;
        // out of range: step toward the range limit in the pressed direction instead
        if(Utils.Distance(posX - newTargetX, posY - newTargetY) >> 8 > sData[0])
        {
            // The corrective step heads toward the range limit in the pressed direction with a
            // fixed length of 1792 units (7 px). Within 3 px of that point, the plain step is
            // kept.
            int dx = posX + sData[0] * GameImpl.X_ORIENTATION_FACTOR[direction] - targetPosX;
            int dy = posY + sData[0] * GameImpl.Y_ORIENTATION_FACTOR[direction] - targetPosY;
            int dist = Utils.Distance(dx, dy);
            if(dist >> 8 > 3)
            {
                newTargetX = targetPosX + (1792 * dx) / dist;
                newTargetY = targetPosY + (1792 * dy) / dist;
            }
        }
        int acceptedExtended;
        // The aim moves only inside the player's arc; otherwise the key press is ignored this
        // tick. The animation frame is kept so the firing loop continues.
        if((acceptedExtended = getPlayerAcceptedExtendedOrientation(newTargetX, newTargetY)) != 16)
        {
            int frame = animator._crt_aframe;
            targetPosX = newTargetX;
            targetPosY = newTargetY;
            extendedOrientation = acceptedExtended;
            animator.SetCrtAnim(extendedOrientation);
            animator.SetCrtAFrame(frame);
            int newOrientation = GameImpl.getOrientation(targetPosX - posX, targetPosY - posY);
            if(orientation != newOrientation)
                orientation = newOrientation;
        }
    }

}
