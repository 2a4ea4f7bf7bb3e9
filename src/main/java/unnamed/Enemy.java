/*
 * An enemy actor reads its spawn record in load, then on each update ranks how well it perceives
 * the player and each entry of Battlefield.actors2 (chooseMode gives a level from 0 to 3), turns
 * that level into state changes, and runs the current state's behaviour. Positions are fixed point
 * with 8 fractional bits, while paths are tile indices that findPath writes into pathXs/pathYs and
 * walkPath steps along. setState resets the per-state timers, applies the entry effects and calls
 * chooseAnimation, which sets the body animation and, through updateAnimFrame, the upper-body
 * overlay. Most tuning values come from the template entity that getPlayerActor returns for the
 * enemy's slot.
 */
package unnamed;

/**
 * Enemy actor driven by its own AI state machine.
 */
public final class Enemy extends Entity
{

    /**
     * Compares the entity's kind field with 4, the same value this class's constructor passes to
     * super.
     */
    public static boolean isKind4(Entity entity)
    {
        if (entity.kind == 4)
            return true;
        return false;
    }

    /**
     * Sets up path buffers of 96 tile entries, three animations and the default flags. homeX/homeY
     * of -1 mean no home position has been recorded, and the rest of the class tests for that
     * value.
     */
    public Enemy()
    {
        // Populate this enemy/entity with its initial state and assets before use.
        super(4);
        // Tile coordinates of the current path. pathLength counts the valid entries and pathIndex
        // is the tile the enemy is leaving.
        pathXs = new short[96];
        pathYs = new short[96];
        pathLength = 0;
        pathIndex = 0;
        homeX = -1;
        homeY = -1;
        pickup = null;
        bodyAnim = new Animation();
        overlayAnim = new Animation();
        effectAnim = new Animation();
        effectAnim.spriteSet = 5;
        marker = null;
        // Perception starts with the player as target, and update resets it to the player on every
        // tick before it scans the other actors.
        target = Battlefield.player;
        hurt = false;
        alerted = false;
        canMove = false;
        busy = false;
        pendingDeath = false;
        alarmed = false;
        previousTarget = null;
        searchAllowed = true;
        flashing = false;
        flashX = 0;
        shot = null;
    }

    /**
     * Determines whether canAttack.
     */
    private boolean canAttack()
    {
        // Check whether attack.
        if ((slot == 2 || slot == 7 || slot == 10) && !canMove)
            return true;
        else
            return false;
    }

    /**
     * Read spawn data.
     */
    public final void load(com.ea.sdk.a stream)
    {
        // Fields are read in a fixed order that must match the record layout. a_5 yields a
        // short-sized value (the id is masked with 0xffff to make it unsigned) and read yields
        // single bytes.
        try
        {
            super.id = stream.a_5() & 0xffff;
            // Coordinates become fixed point here, so a map coordinate of 40 is stored as 40 << 8
            // = 10240.
            super.posX = stream.a_5() << 8;
            super.posY = stream.a_5() << 8;
            // The slot is masked to 0..255 and picks the template entity in Battlefield.crates
            // that getPlayerActor returns.
            slot = stream.read() & 0xff;
            // startFacing is kept so that a finished return home (state 6) and leaving state 17
            // can restore it.
            startFacing = facing = stream.read();
            maxHealth = health = getPlayerActor().params[0];
            bodyAnim.spriteSet = ((Entity)getPlayerActor()).stats[6];
            overlayAnim.spriteSet = bodyAnim.spriteSet;
            bodyAnim.setAnim(Player.idleAnims[facing]);
            overlayAnim.setAnim(Player.upperIdleAnims[facing]);
            // mode is a set of bit flags tested elsewhere: 0x20 drives the alarm marker, 0x10 the
            // text label, 0x4 throwing, 0x2 patrolling instead of idling, and 0x1 chasing.
            mode = (byte)stream.read();
            // A marker exists only for canAttack enemies or those with mode bit 0x20. draw and
            // updateAlarm only use it under those conditions, and state 4, which uses it, is only
            // requested while canAttack holds.
            if (canAttack() || (mode & 0x20) != 0)
            {
                marker = new Animation();
                marker.spriteSet = 0;
                marker.setAnim(336);
            }
            setAnimFrame((byte)stream.read());
            // stats[0] is the threshold that rollNotice compares against, stats[1] the number of
            // throws left, which state 13 decrements, and stats[2] the percentage used by
            // rollAttackChance.
            super.stats[0] = (byte)stream.read();
            super.stats[1] = (byte)stream.read();
            super.stats[2] = (byte)stream.read();
            super.stats[3] = (byte)stream.read();
            // This enemy's params[0] holds the sound that setState plays on death unless it is -1.
            params[0] = stream.a_5();
            // The shot budget comes from template stats[8]. Each entry into state 2 uses one shot,
            // and reload state 12 refills it.
            reloadTimer = ((Entity)getPlayerActor()).stats[8];
            // Each record adds an x and a y to waypoints, so count is twice the record count. A
            // byte of 3 gives 6.
            int count = (stream.read() & 0xff) << 1;
            // For canAttack enemies the first record is the target that state 4 walks to. Its
            // pause and flag bytes are skipped, its sound becomes params[1], and it uses up two of
            // count.
            if (count > 0 && canAttack())
            {
                patrolX = stream.a_5();
                patrolY = stream.a_5();
                stream.read();
                params[1] = stream.a_5();
                stream.read();
                count -= 2;
            }
            // The remaining records fill waypoints as interleaved x,y pairs with one pause, sound
            // and flag each. A count of 4 gives four coordinates and two entries in each
            // per-waypoint array.
            if (count > 0)
            {
                waypoints = new int[count];
                pauseTimes = new byte[count >> 1];
                sounds = new short[count >> 1];
                waypointFlags = new byte[count >> 1];
                for (int i = 0; i < waypoints.length >> 1; i++)
                {
                    waypoints[i << 1] = stream.a_5();
                    waypoints[(i << 1) + 1] = stream.a_5();
                    pauseTimes[i] = (byte)stream.read();
                    sounds[i] = stream.a_5();
                    waypointFlags[i] = (byte)stream.read();
                }

                waypointIndex = 0;
                // A step of +1 walks the waypoints forward, and state 7 negates it at each end.
                waypointStep = 1;
            }
            return;
        } catch (Exception exception)
        {
            // A read failure is only printed, which leaves the fields read so far set and the rest
            // at the constructor's defaults.
            exception.printStackTrace();
        }
    }

    /**
     * Sets the animation frame.
     */
    public final void setAnimFrame(int i)
    {
        // Move to the requested frame on the animation.
        bodyAnim.layer = i;
        // Both animations get the same layer and a changed flag of 1, which keeps the overlay in
        // step with the body.
        overlayAnim.layer = i;
        bodyAnim.layerChanged = 1;
        overlayAnim.layerChanged = 1;
    }

    /**
     * Updates the alarm marker shown above the enemy.
     */
    private void updateAlarm()
    {
        // Only enemies with mode bit 0x20 can be alarmed. The marker shows 335 while awareness is
        // non-zero and 336 while lostTicks is below 30; in every other case alarmed is cleared.
        if ((mode & 0x20) != 0 && Battlefield.player != null)
        {
            if (awareness != 0)
            {
                if (marker.animId != 335)
                    marker.setAnim(335);
                alarmed = true;
                return;
            }
            // lostTicks starts at 0, and chooseMode sets it to 30 and counts it down. This branch
            // therefore holds before any contact and again once the countdown has begun.
            if (lostTicks < 30)
            {
                if (marker.animId != 336)
                    marker.setAnim(336);
                alarmed = true;
                return;
            }
        }
        alarmed = false;
    }

    /**
     * Updates the overlay animation for the current state.
     */
    private void updateAnimFrame()
    {
        // Update the current frame of the relevant animation.
        int facing8 = currentTile();
        int i = 0;
        // Maps the state to an upper-body table indexed by the 8-way direction from currentTile.
        // Walking states use patrolDirection so the torso follows the path step, and alerted
        // selects the crouch variants.
        switch(super.state)
        {
         case 2: // '\002'
             i = alerted ? Player.upperCrouchShootAnims[facing8] : Player.upperShootAnims[facing8];
          break;

          case 9: // '\t'
             i = alerted ? Player.upperCrouchLookAnims[facing8] : Player.upperLookAnims[facing8];
          break;

        case 13: // '\r'
             i = alerted ? Player.upperCrouchShootAnims[facing8] : Player.upperShootAnims[facing8];
          break;

        case 15: // '\017'
             i = Player.upperCrouchLookAnims[facing8];
          break;

          case 0: // '\0'
        default:
             i = Player.upperIdleAnims[facing8];
          break;

        case 12: // '\f'
             i = alerted ? Player.upperCrouchReloadAnims[facing8] : Player.upperReloadAnims[facing8];
          break;

          case 10: // '\n'
             i = Player.upperRideAnims[facing8];
          break;

          case 18: // '\022'
              i = alerted ? Player.upperIdleAnims[facing8] : Player.upperIdleAnims[facing8];
          break;

          case 16: // '\020'
              i = Player.upperIdleAnims[facing8];
          break;

          case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 8: // '\b'
        case 11: // '\013'
             i = Player.upperWalkAnims[patrolDirection()];
          break;

          case 7: // '\007'
             // stateTicks is negative during a waypoint pause because state 7 sets it to minus the
             // pause time, so the torso idles until the count climbs back to 0.
             i = stateTicks >= 0 ? Player.upperWalkAnims[patrolDirection()] : Player.upperIdleAnims[patrolDirection()];
          break;
        }
        int anim = i;
        // The overlay is reset only on a real change and restarts at the body's frame wrapped to
        // its own length. Body frame 7 on a 6-frame overlay gives frame 1.
        if (anim != overlayAnim.animId)
        {
            overlayAnim.setAnim(anim);
            overlayAnim.setFrame(bodyAnim.frame % overlayAnim.frameCount());
            // aimOffset is the Y offset of the last module of the first frame of the shoot
            // animation for the current direction. State 13 uses it as the projectile's starting
            // height, -(aimOffset << 8).
            int dir = currentTile();
            SpriteSet sprites = Battlefield.layers[overlayAnim.spriteSet];
            short frameId = sprites.frameIds[sprites.animFrameStart[Player.upperShootAnims[dir]]];
            aimOffset = sprites.moduleOffsetY[sprites.frameModuleStart[frameId + 1] - 1];
        }
    }

    /**
     * Returns the direction toward the target when aware of it, else the current facing.
     */
    private int currentTile()
    {
        // Faces the target only while aware of it and outside states 10 and 11. Positions are
        // shifted down to whole units before the direction lookup.
        if (awareness != 0 && super.state != 10 && super.state != 11)
            return Battlefield.getDirection8(((Entity)target).posX - super.posX >> 8, ((Entity)target).posY - super.posY >> 8);
        else
            return facing;
    }

    /**
     * Grabs patrolDirection.
     */
    private int patrolDirection()
    {
        // Retrieve the patrol direction.
        int i = 0;
        int j = 0;
        // Uses the step from the current tile to the next one, or at the last tile the step just
        // taken. With fewer than two path entries it falls back to currentTile.
        if (pathIndex < pathLength - 1)
        {
            i = pathXs[pathIndex + 1] - pathXs[pathIndex];
            j = pathYs[pathIndex + 1] - pathYs[pathIndex];
        } else
        if (pathIndex > 0)
        {
            i = pathXs[pathIndex] - pathXs[pathIndex - 1];
            j = pathYs[pathIndex] - pathYs[pathIndex - 1];
        } else
        {
            return currentTile();
        }
        // The tile delta is shifted up by 8, the same scale the fixed-point offsets passed to
        // getDirection8 elsewhere use.
        return Battlefield.getDirection8(i << 8, j << 8);
    }

    /**
     * Draws the enemy with its overlays, markers and health bar.
     */
    public final void draw(com.ea.sdk.h graphics)
    {
        // Draw or layout the current actor.
        if ((mode & 0x10) != 0 && itemRecord != -1)
        {
            // Enemies with mode bit 0x10 and an itemRecord draw a text label 27 units above their
            // position. The cached object passed first depends on whether the enemy is in state
            // 17.
            if (super.state != 17)
                com.ea.sdk.j.a(Battlefield.cachedObjects[1]);
            else
                com.ea.sdk.j.a(Battlefield.cachedObjects[0]);
            com.ea.sdk.j.a(itemRecord, Battlefield.textBuffer);
            Battlefield.charWidths = com.ea.sdk.j.a(Battlefield.textBuffer, Battlefield.charWidths, 960, (short)124);
            com.ea.sdk.j.a(Battlefield.textBuffer, Battlefield.charWidths, 1, Battlefield.charWidths[0], (super.posX >> 8) - Camera.x, ((super.posY >> 8) - Camera.y) - 27, 33);
            // A labelled enemy in state 1 with a non-zero subState draws only its body, with 297
            // as an extra argument, and skips the rest.
            if (super.state == 1 && subState != 0)
            {
                bodyAnim.draw(graphics, 297, super.posX >> 8, super.posY >> 8);
                return;
            }
        }
        // subState 3 of state 1 is produced only by setState when the previous state was 19, and
        // it is drawn as the body alone.
        if (super.state == 1 && subState == 3)
        {
            bodyAnim.draw(graphics, 297, super.posX >> 8, super.posY >> 8);
            return;
        }
        // Nothing more is drawn in state 17 or once the death sequence has reached subState 2.
        if ((super.state != 1 || subState != 2) && super.state != 17)
        {
            if (flashing)
            {
                int x1 = 0;
                int x2 = 0;
                if (facing > 4)
                {
                    x1 = 0;
                    x2 = flashX - Camera.x - 3;
                } else
                {
                    x1 = (flashX - Camera.x) + 3;
                    x2 = 240 - x1;
                }
                graphics.d(x1, 0, x2, 300);
            }
            int i = super.posX >> 8;
            int j = super.posY >> 8;
            bodyAnim.draw(graphics, i, j);
            // isOverlayVisible hides the torso in poses where the body animation already covers
            // it.
            if (isOverlayVisible())
                overlayAnim.draw(graphics, i, j);
            // The marker is drawn 60 units above the enemy, but not while it is dead or while the
            // player is aiming at this enemy.
            if ((canAttack() || alarmed) && super.state != 1 && (!Battlefield.player.aiming || ((Player) Battlefield.player).weapon.target != this))
                marker.draw(graphics, i, j - 60);
            // With weapon type 2 and the player free to target, an on-screen enemy gets indicator
            // frame 14 when canReachTarget succeeds from the player's position, and frame 15
            // otherwise.
            if (isOnScreen() && Battlefield.player != null && ((Entity) Battlefield.player).state != 6 && super.state != 1 && super.state != 17 && Battlefield.player.getWeaponType() == 2 && Battlefield.player.canTarget(this) && !((Player) Battlefield.player).grappling && !Battlefield.player.aiming)
                if (canReachTarget(((Entity) Battlefield.player).posX >> 8, ((Entity) Battlefield.player).posY >> 8, super.posX >> 8, super.posY >> 8, this))
                    Battlefield.layers[5].drawFrame(14, i - Camera.x, j - Camera.y, 0);
                else
                    Battlefield.layers[5].drawFrame(15, i - Camera.x, j - Camera.y, 0);
            // The health bar appears only in mode 1, outside gameState 1, once health is at most
            // half of maxHealth. With maxHealth 10 and health 5 the fill is 36 * 5 / 10 = 18 units
            // of its 36-unit width.
            if (Battlefield.gameState != 1 && Battlefield.mode == 1 && super.state != 1 && health <= maxHealth >> 1)
            {
                Battlefield.drawSprite(graphics, 0, (super.posX >> 8) - Camera.x - 20, ((super.posY >> 8) - Camera.y) - 55, 40, 5);
                int k = (36 * health) / maxHealth;
                Battlefield.drawSprite(graphics, 65280, ((super.posX >> 8) - Camera.x) - 18, ((super.posY >> 8) - Camera.y) - 54, k, 3);
            }
            if (flashing)
                graphics.d(0, 0, 240, 300);
            return;
        } else
        {
            return;
        }
    }

    /**
     * Determines whether overlayVisible.
     */
    public final boolean isOverlayVisible()
    {
        // Return whether overlay visible.
        if (busy)
            return false;
        // The overlay is hidden during a busy move, in states 1, 14 and 16, in state 4 except
        // while walking (subState 1), and in states 0 and 18 while crouched.
        switch(super.state)
        {
        case 16: // '\020'
        case 1: // '\001'
        case 14: // '\016'
            return false;

        case 4: // '\004'
            if (subState != 1)
                return false;
          break;

          case 0: // '\0'
          case 18: // '\022'
            if (alerted)
                return false;
          break;
        }
        return true;
    }

    /**
     * Updates the actor state.
     */
    public final void update()
    {
        // Advance this actor by one gameplay tick.

        // Skip disabled or inactive actors for the current frame.
        if (super.state == 17)
            return;
        // The superclass update runs before any state logic. cooldown drops every tick and gates
        // the hit reaction in takeHit.
        super.update();
        cooldown--;
        // The flash ends after 8 ticks in the current state or on death.
        if (flashing && (stateTicks > 8 || super.state == 1))
            flashing = false;
        // effectAnim advances while the thrown shot is active. Dropping the reference once the
        // shot is inactive matters because throwing requires shot to be null.
        if (shot != null)
            if (shot.isActive())
                effectAnim.tick();
            else
                shot = null;
        // Death runs in three steps. subState 0 plays the death animation to its end, subState 1
        // waits 20 ticks in dwellTicks and then spawns a drop, and subState 2 only returns, so a
        // dead enemy never reaches the perception code.
        if (super.state == 1)
        {
            switch(subState)
            {
            case 0: // '\0'
                if (bodyAnim.isFinished())
                {
                    subState = 1;
                    return;
                }
                bodyAnim.tick();
                return;

            case 1: // '\001'
                // dwellTicks reaches 20 on the twentieth tick in subState 1. The case then falls
                // into case 2 only to return.
                if (++dwellTicks >= 20)
                {
                    Battlefield.spawnDrop(super.posX, super.posY);
                    subState = 2;
                }

            case 2: // '\002'
            default:
                return;
            }
        }
        // Hit reaction: the enemy is pushed against its facing by the dirCos/cosTable entries each
        // tick until the body animation ends, and then it returns to idle.
        if (super.state == 14)
        {
            if (bodyAnim.isFinished())
                setState(0);
            else
            {
                super.posX -= Battlefield.dirCos[facing];
                super.posY -= Battlefield.cosTable[facing];
            }
            bodyAnim.tick();
            return;
        }
        if (marker != null)
            marker.tick();

        int bestMode = 0;
        int bestIndex = 0;
        // chooseMode returns 0 for no contact, 1 for seen within params[5], 2 within params[4] (or
        // chasing a remembered target), and 3 for visible within params[3].
        target = Battlefield.player;
        int k = awareness;
        awareness = chooseMode();
        // Unless the player already gives level 3, each actors2 entry not in state 6 or 9 is tried
        // as the target. A level-3 entry stays the target and ends the scan; otherwise the target
        // is restored and the first level-2 entry is remembered.
        if (awareness != 3)
        {
            for (int index = 0; index < Battlefield.frameCounter2; index++)
            {
                if (((Entity)Battlefield.actors2[index]).state == 6 || ((Entity)Battlefield.actors2[index]).state == 9)
                    continue;
                Player player = target;
                target = Battlefield.actors2[index];
                int j = 0;
                j = chooseMode();
                if (j == 3)
                {
                    awareness = j;
                    break;
                }
                if (bestMode != 2 && j == 2)
                {
                    bestMode = j;
                    bestIndex = index;
                }
                target = player;
            }
        }
        // A remembered level-2 actor replaces the player only when the player itself gave level 0
        // or 1.
        if (target == Battlefield.player && (awareness == 0 || awareness == 1) && bestMode == 2)
        {
            awareness = bestMode;
            target = Battlefield.actors2[bestIndex];
        }
        switch(awareness)
        {
        default:
            break;

        // At level 2 a non-canAttack enemy throws if mode bit 0x4 is set, stats[1] is positive, no
        // shot is in flight and it is not in state 4, 10 or 13. The throw aims at the target's
        // current position.
        case 2: // '\002'
            if (!canAttack())
            {
                boolean canThrow = false;
                if (super.state != 10 && ((Entity) this).state != 4 && !busy && shot == null && (mode & 4) != 0 && ((Entity) this).stats[1] > 0 && ((Entity) this).state != 13)
                    canThrow = true;
                if (canThrow)
                {
                    int targetX = ((Entity)target).posX;
                    int targetY = ((Entity)target).posY;
                    int throwX = targetX;
                    ((Enemy)this).hitX = throwX;
                    ((Enemy)this).hitY = targetY;
                    setState(13);
                } else
                if (super.state != 13 && shot == null && super.state != 10 && super.state != 11)
                {
                    // rollAttackChance also clears searchAllowed, so this roll happens at most
                    // once until awareness drops to 0 or a hit sets the flag again.
                    if (!alerted && searchAllowed && rollAttackChance())
                    {
                        tryMoveTo(((Entity)target).posX, ((Entity)target).posY);
                    } else
                    if (((mode & 1) != 0 || hurt) && super.state != 10 && super.state != 11)
                    {
                        // A chase needs mode bit 0x1 or an earlier hit. setState(5) then builds
                        // the wander goal from goalX/goalY set here.
                        goalX = ((Entity)target).posX;
                        goalY = ((Entity)target).posY;
                        setState(5);
                    }
                }
            } else
            {
                // canAttack enemies react to any level 2 or 3 contact by entering state 4.
                setState(4);
            }
            break;

        // At level 3, outside a busy move and states 2 and 10–13, the enemy first tries one
        // tryMoveTo roll. Otherwise it fires through state 15 (crouched, unless already in 16) or
        // state 18 (standing) while reloadTimer is positive, and reloads in state 12 when it is
        // not.
        case 3: // '\003'
            if (!canAttack())
            {
                if (!busy && super.state != 10 && super.state != 11 && super.state != 12 && super.state != 13 && super.state != 2)
                    if (!alerted && searchAllowed && rollAttackChance())
                    {
                        tryMoveTo(((Entity)target).posX, ((Entity)target).posY);
                    } else
                    if (reloadTimer > 0)
                    {
                        if (alerted)
                        {
                            if (super.state != 16)
                                setState(15);
                        } else
                        {
                            setState(18);
                        }
                    } else
                    {
                        setState(12);
                    }
            } else
            {
                setState(4);
            }
            break;

        // When contact is lost, a chasing or shooting enemy turns toward the target if it is
        // within 0x3700 fixed point (55 whole units) and otherwise starts searching in state 9.
        case 0: // '\0'
            searchAllowed = true;
            if ((super.state == 5 || super.state == 2) && !busy)
                if (MathUtil.distance(((Entity)target).posX - super.posX, ((Entity)target).posY - super.posY) < 0x3700)
                    setFacing(Battlefield.getDirection8(((Entity)target).posX - super.posX, ((Entity)target).posY - super.posY));
                else
                    setState(9);
            break;
        }
        switch(super.state)
        {

        case 1: // '\001'
            return;

        // State 18 waits template stats[11] ticks standing before the shot in state 2.
        case 18: // '\022'
            if (stateTicks > ((Entity)getPlayerActor()).stats[11])
                setState(2);
            break;

        case 0: // '\0'
            int dir = currentTile();
            if (dir != facing)
                setFacing(dir);
            // An enemy with a recorded home searches first, and the search later walks it home
            // through state 6.
            if (homeX != -1)
                setState(9);
            break;

        // aimReady is set and stateTicks restarted when the overlay's shoot animation first
        // finishes. After template stats[10] more ticks the enemy leaves state 2, going to 16 when
        // crouched. The hit itself is resolved when state 2 is entered.
        case 2: // '\002'
            if (!aimReady && overlayAnim.isFinished())
            {
                stateTicks = 0;
                aimReady = true;
                overlayAnim.tick();
            }
            if (stateTicks > ((Entity)getPlayerActor()).stats[10] && aimReady)
            {
                aimReady = false;
                if (!alerted)
                    setState(0);
                else
                    setState(16);
            }
            break;

        // State 4 waits for chaseAnims in subState 0, walks to patrolX/patrolY in subState 1, and
        // in subState 2 plays finishAnims and then raises the alarm with template params[7].
        case 4: // '\004'
            switch(subState)
            {
            case 0: // '\0'
                if (bodyAnim.isFinished())
                {
                    subState = 1;
                    findPath(patrolX, patrolY);
                    chooseAnimation();
                }
                break;

            case 1: // '\001'
                if (walkPath())
                {
                    subState = 2;
                    chooseAnimation();
                }
                break;

            case 2: // '\002'
                if (bodyAnim.isFinished())
                {
                    Battlefield.raiseAlarm(super.posX >> 8, super.posY >> 8, getPlayerActor().params[7]);
                    // Setting canMove makes canAttack false, so the enemy uses the ordinary level
                    // 2 and 3 responses from then on.
                    canMove = true;
                    if (params[1] > 0)
                        Battlefield.levelData.playSound(params[1], -1);
                    setState(0);
                }
                break;
            }
            break;

        // The chase builds a new goal once the target has moved more than 100 whole units from the
        // old one.
        case 5: // '\005'
            if (walkPath())
            {
                setState(0);
            } else
            if (MathUtil.distance(goalX - ((Entity)target).posX, goalY - ((Entity)target).posY) >> 8 > 100)
                setWanderGoal(((Entity)target).posX, ((Entity)target).posY);
            break;

        case 6: // '\006'
            if (walkPath())
            {
                // Reaching home clears the home record and the hurt flag, so later idling no
                // longer starts a search.
                homeX = -1;
                homeY = -1;
                hurt = false;
                setFacing(startFacing);
                setState(0);
            }
            break;

        // During a pause stateTicks is negative and rises through the stateTicks++ at the end of
        // update. When it reaches 0 the walk animation is chosen again.
        case 7: // '\007'
            if (waypoints != null && waypoints.length > 0 && stateTicks >= 0)
            {
                if (stateTicks == 0)
                    chooseAnimation();
                if (walkPath())
                {
                    // A pause byte of 10 sets stateTicks to -10, so the walk resumes 10 ticks
                    // later.
                    stateTicks = -pauseTimes[waypointIndex];
                    chooseAnimation();
                    // A waypoint sound plays only when its flag has bit 1 set and its id is
                    // positive.
                    if ((waypointFlags[waypointIndex] & 1) != 0 && sounds[waypointIndex] > 0)
                        Battlefield.levelData.playSound(sounds[waypointIndex], -1);
                    waypointIndex += waypointStep;
                    boolean hasNext = false;
                    // At either end the index is clamped to the last valid waypoint and the step
                    // is negated. With 3 waypoints walked forward, index 3 is invalid, so it
                    // becomes 2 with a step of -1, and the route then runs back through 1 and 0.
                    if (((waypointStep <= 0) ? waypointIndex > -1 : waypointIndex < waypoints.length >> 1))
                        hasNext = true;
                    if (hasNext)
                    {
                        findPath(waypoints[2 * waypointIndex], waypoints[2 * waypointIndex + 1]);
                    } else
                    {
                        waypointIndex = (waypointStep <= 0) ? 0 : (waypoints.length >> 1) - 1;
                        waypointStep = -waypointStep;
                        findPath(waypoints[2 * waypointIndex], waypoints[2 * waypointIndex + 1]);
                    }
                }
            }
            break;

        // A lured enemy searches once it reaches the lure point.
        case 8: // '\b'
            if (walkPath())
            {
                setState(9);
            }
            break;

        // The search turns one facing step every 6 ticks. After 48 ticks, in mode 1 with a
        // one-in-two chance, it moves to a tile from findNearestTarget through state 11; otherwise
        // it heads home through state 6, which becomes idle when no home is recorded.
        case 9: // '\t'
            if (stateTicks > 48)
            {
                int tile = 0;
                if (Battlefield.mode == 1 && MathUtil.random() % 2 == 0 && (tile = Battlefield.findNearestTarget(super.posX, super.posY, ((Entity)target).posX, ((Entity)target).posY)) != -1)
                {
                    homeX = -1;
                    homeY = -1;
                    hurt = false;
                    // The tile value packs the column in its low 8 bits and the row from bit 16
                    // up. A value of 0x00030005 gives column 5 and row 3, and goalX becomes (5 *
                    // tileWidth) << 8.
                    goalX = (TileMap.tileWidth * (tile & 0xff)) << 8;
                    goalY = (TileMap.tileHeight * (tile >> 16)) << 8;
                    setState(11);
                } else
                {
                    setState(6);
                }
                break;
            }
            if (stateTicks % 6 == 0)
                setFacing((facing + 1) % 8);
            break;

        case 13: // '\r'
            if (overlayAnim.isFinished())
            {
                // The projectile is spawned only when the overlay's throw animation ends, and each
                // throw uses up one of stats[1].
                shot = Battlefield.spawnProjectile(super.posX, super.posY, hitX, hitY, -(aimOffset << 8), facing, 1);
                super.stats[1]--;
                setState(0);
            }
            effectAnim.tick();
            break;

        case 15: // '\017'
            if (stateTicks > 20)
                setState(2);
            break;

        case 16: // '\020'
            if (stateTicks > 40)
                setState(0);
            break;

        // While riding, position and facing follow the pickup effect. The ride ends only at
        // awareness 2 or 3 with the pickup no longer active.
        case 10: // '\n'
            if (awareness != 0 && awareness != 1 && !pickup.isActive())
            {
                pickup = null;
                setState(0);
            } else
            {
                super.posX = pickup.getX();
                super.posY = pickup.getY();
                setFacing(pickup.direction);
            }
            break;

        case 11: // '\013'
            // Moving to a goal is abandoned when the pickup's state leaves 0. On arrival with a
            // pickup the ride starts; without one the enemy idles facing the target.
            if (pickup != null && ((Entity) pickup).state != 0)
            {
                setState(0);
            } else
            if (walkPath())
            {
                if (pickup != null)
                {
                    setState(10);
                } else
                {
                    setState(0);
                    if (target != null)
                        setFacing(Battlefield.getDirection8(((Entity)target).posX - super.posX, ((Entity)target).posY - super.posY));
                }
            }
            break;

        case 12: // '\f'
            if (overlayAnim.isFinished())
            {
                // Reloading refills the shot budget from template stats[8] once the reload
                // animation ends.
                reloadTimer = ((Entity)getPlayerActor()).stats[8];
                setState(0);
            }
            break;
        }
        // The overlay is re-chosen after the state logic and then both animations advance. In
        // state 10 the overlay only advances while the pickup is in state 2.
        updateAnimFrame();
        bodyAnim.tick();
        if (super.state != 10 || ((Entity) pickup).state == 2)
            overlayAnim.tick();
        // A rise to level 2 or 3 alerts nearby units within half of template params[6].
        if (k != awareness && awareness != 0 && awareness != 1)
            Battlefield.pushNearbySoldiers(super.posX >> 8, super.posY >> 8, ((Entity)target).posX >> 8, ((Entity)target).posY >> 8, getPlayerActor().params[6] >> 1);
        // setState resets stateTicks to 0, so the tick counts start at 1 on the next update after
        // a change.
        stateTicks++;
    }

    /**
     * Checks whether farFromActors.
     */
    public static boolean isFarFromActors(int x, int y)
    {
        // Check whether far from actors.
        if (Battlefield.player != null && MathUtil.distance(x - ((Entity) Battlefield.player).posX, y - ((Entity) Battlefield.player).posY) < 25600)
            return false;
        // 25600 is 100 << 8, so the point must be at least 100 whole units from the player and
        // from every actors2 entry.
        for (int i = 0; i < Battlefield.frameCounter2; i++)
            if (MathUtil.distance(x - ((Entity)Battlefield.actors2[i]).posX, y - ((Entity)Battlefield.actors2[i]).posY) < 25600)
                return false;

        return true;
    }

    /**
     * Checks whether moveTo.
     */
    public final boolean tryMoveTo(int i, int j)
    {
        // The tile from findNearestTarget is decoded as in update and accepted only when no actor
        // is within 100 units of it and it lies within template params[3] whole units of (i, j).
        // Only then does state 11 walk there.
        int tile = Battlefield.findNearestTarget(super.posX, super.posY, i, j);
        if (tile != -1)
        {
            int tileX = (TileMap.tileWidth * (tile & 0xff)) << 8;
            int tileY = (TileMap.tileHeight * (tile >> 16)) << 8;
            if (isFarFromActors(tileX, tileY) && MathUtil.distance(i - tileX, j - tileY) <= getPlayerActor().params[3] << 8)
            {
                goalX = tileX;
                goalY = tileY;
                setState(11);
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether attackChance.
     */
    private boolean rollAttackChance()
    {
        // Check whether attack chance.
        searchAllowed = false;
        // stats[2] works as a percentage. With 30, results 0 to 29 of random() % 100 succeed.
        if (MathUtil.random() % 100 < super.stats[2])
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Computes roll notice.
     */
    public final boolean rollNotice(int i)
    {
        // Determine roll notice.
        if (MathUtil.randomBelow(100 - (getPlayerActor().params[3] - (i >> 8) >> 1)) > super.stats[0])
        {
            // The bound grows smaller as the distance nears params[3]. With params[3] 120 and a
            // distance of 40 units, it is 100 - ((120 - 40) >> 1) = 60. A true result makes
            // setState(2) skip the damage branch.
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Determines whether reachTarget.
     */
    public static boolean canReachTarget(int x1, int y1, int x2, int y2, Enemy enemy)
    {
        // Check whether reach target.
        boolean blockedFull = Battlefield.isPathBlocked(x1, y1, x2, y2, 0);
        // Two line tests at levels 0 and 1. Clear on both means reachable, and blocked at level 0
        // means not.
        boolean blockedLow = Battlefield.isPathBlocked(x1, y1, x2, y2, 1);
        if (!blockedFull && !blockedLow)
        {
            return true;
        }
        if (blockedFull)
        {
            return false;
        }
        // Blocked only at level 1, the target is unreachable while the enemy is crouched, unless
        // it is in state 14, in state 15, or in state 2 with aimReady set.
        if (((Entity) enemy).state != 14 && (((Entity) enemy).state != 2 || !enemy.aimReady) && ((Entity) enemy).state != 15 && enemy.alerted)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Picks the body animation for the current state and facing.
     */
    private void chooseAnimation()
    {
        // Chooses the body animation from state, facing, alerted and busy. Every state change and
        // facing change comes through here.
        switch(super.state)
        {
        case 18: // '\022'
        case 0: // '\0'
            if (alerted)
                bodyAnim.setAnim(Player.crouchIdleAnims[facing]);
            else
                bodyAnim.setAnim(Player.idleAnims[facing]);
            break;

        case 2: // '\002'
        case 13: // '\r'
        case 9: // '\t'
            if (alerted)
                bodyAnim.setAnim(Player.crouchAnims[facing]);
            else
                bodyAnim.setAnim(Player.standAnims[facing]);
            break;

        // State 4 uses this class's own tables: chaseAnims before the walk, finishAnims after it,
        // and the walk or climb animation during it.
        case 4: // '\004'
            switch(subState)
            {
            case 2: // '\002'
                bodyAnim.setAnim(finishAnims[facing]);
            break;

            case 0: // '\0'
                bodyAnim.setAnim(chaseAnims[facing]);
            break;

            case 1: // '\001'
                if (busy)
                    bodyAnim.setAnim(Player.climbAnims[facing]);
                else
                    bodyAnim.setAnim(Player.walkAnims[facing]);
            break;
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
        case 8: // '\b'
        case 11: // '\013'
            // States 5, 6, 8 and 11 pick the walk or climb animation and then fall through to the
            // break shared with states 3 and 17.
            if (busy)
                bodyAnim.setAnim(Player.climbAnims[facing]);
            else
                bodyAnim.setAnim(Player.walkAnims[facing]);

        case 3: // '\003'
        case 17: // '\021'
        default:
            break;

        case 7: // '\007'
            if (busy)
                bodyAnim.setAnim(Player.climbAnims[facing]);
            else
                if (stateTicks < 0)
                    bodyAnim.setAnim(Player.idleAnims[facing]);
                else
                    bodyAnim.setAnim(Player.walkAnims[facing]);
            break;

        case 10: // '\n'
            bodyAnim.setAnim(Player.standAnims[facing]);
            break;

        case 12: // '\f'
            if (alerted)
                bodyAnim.setAnim(Player.crouchAnims[facing]);
            else
                bodyAnim.setAnim(Player.standAnims[facing]);
            break;

        case 14: // '\016'
            bodyAnim.setAnim(hitAnims[facing]);
            break;

        case 15: // '\017'
            bodyAnim.setAnim(Player.crouchAnims[facing]);
            break;

        case 16: // '\020'
            bodyAnim.setAnim(Player.crouchIdleAnims[facing]);
            break;
        }
        // Re-selecting the overlay here keeps the torso matched to the new body animation.
        updateAnimFrame();
    }

    /**
     * Advances walk path.
     */
    private boolean walkPath()
    {
        // Advance the walk path.
        if (busy)
        {
            // While busy, finishMove animates the crossing and the walk does not report arrival.
            finishMove();
            return false;
        }
        // At the last tile, or with an empty path, the path is cleared and arrival is reported.
        if (pathIndex >= pathLength - 1)
        {
            pathIndex = 0;
            pathLength = 0;
            return true;
        }
        // If the next tile has value 1, the path is searched for the first later tile of value 15,
        // and the enemy makes a busy move straight to it. nextIndex records where the path
        // resumes. If no such tile exists, busy is cleared and arrival is reported.
        if (TileMap.tileAt(pathYs[pathIndex + 1] * TileMap.columns + pathXs[pathIndex + 1]) == 1)
        {
            for (int i = pathIndex + 2; i < pathLength; i++)
                if (TileMap.tileAt(pathYs[i] * TileMap.columns + pathXs[i]) == 15)
                {
                    nextX = (pathXs[i] * TileMap.tileWidth) << 8;
                    nextY = (pathYs[i] * TileMap.tileHeight) << 8;
                    nextIndex = i;
                    busy = true;
                    setFacing(patrolDirection());
                    chooseAnimation();
                    finishMove();
                    // A weapon aimed at this enemy is refreshed because its pose has changed.
                    if (Battlefield.player != null && ((Player) Battlefield.player).weapon != null && Battlefield.player.weapon.target == this)
                        ((Player) Battlefield.player).weapon.refresh();
                    return false;
                }

            busy = false;
            return true;
        }
        // A grappling player holding this enemy keeps it from moving.
        if (isEngagedWithPlayer())
            return false;
        int j = pathXs[pathIndex + 1] - pathXs[pathIndex];
        int k = pathYs[pathIndex + 1] - pathYs[pathIndex];
        setFacing(patrolDirection());
        // Speed is template stats[9] whole units per tick. At speed 2 a straight step adds 2 << 8
        // = 512 per axis and a diagonal step adds 2 * 179 = 358.
        byte speed = ((Entity)getPlayerActor()).stats[9];
        // Diagonal steps are scaled by 179/256 (about 1/sqrt(2)).
        if (j * k != 0)
        {
            super.posX += j * speed * 179;
            super.posY += k * speed * 179;
        } else
        {
            super.posX += (j * speed) << 8;
            super.posY += (k * speed) << 8;
        }
        // pathIndex advances once the position passes the next tile's origin along the direction
        // of travel. Only one axis is tested per tick, x first.
        if (j > 0 && super.posX >> 8 > pathXs[pathIndex + 1] * TileMap.tileWidth)
            pathIndex++;
        else
        if (j < 0 && super.posX >> 8 < pathXs[pathIndex + 1] * TileMap.tileWidth)
            pathIndex++;
        else
        if (k > 0 && super.posY >> 8 > pathYs[pathIndex + 1] * TileMap.tileHeight)
            pathIndex++;
        else
        if (k < 0 && super.posY >> 8 < pathYs[pathIndex + 1] * TileMap.tileHeight)
            pathIndex++;

        // The animation layer follows the terrain under the new position.
        setAnimFrame(Battlefield.terrainFrame(super.posX >> 8, super.posY >> 8, facing, alerted));
        return false;
    }

    /**
     * Finishes move.
     */
    private void finishMove()
    {
        // Finish the move.
        if (bodyAnim.isFinished())
        {
            // When the crossing animation ends, the crouch is dropped, and a death deferred by
            // takeHit takes effect now. Otherwise the enemy snaps to nextX/nextY and resumes the
            // path at nextIndex.
            setAlerted(false);
            if (pendingDeath)
            {
                setState(1);
                return;
            }
            super.posX = nextX;
            super.posY = nextY;
            pathIndex = nextIndex;
            busy = false;
            chooseAnimation();
            if (Battlefield.player != null && ((Player) Battlefield.player).weapon != null && Battlefield.player.weapon.target == this)
               ((Player) Battlefield.player).weapon.refresh();
        } else
        if (bodyAnim.frame > 3)
        {
            int i;
            if ((i = bodyAnim.frameCount() - bodyAnim.frame - 1) > 0)
            {
                super.posX += (nextX - super.posX) / i;
                super.posY += (nextY - super.posY) / i;
                return;
            }
            super.posX = nextX;
            super.posY = nextY;
        }
    }

    /**
     * Finds path.
     */
    private void findPath(int i, int j)
    {
        // Tile values 15 and 1 are walkable, the same values walkPath treats specially.
        int walkableTiles[] = {
            15, 1
        };
        // The current position is shifted out of fixed point before division, while the goal is
        // taken in whole units. A posX of 0x5000 (80 units) with a tileWidth of 16 gives column 5.
        // The count returned becomes pathLength.
        pathLength = Pathfinder.findPath((super.posX >> 8) / TileMap.tileWidth, (super.posY >> 8) / TileMap.tileHeight, i / TileMap.tileWidth, j / TileMap.tileHeight, pathXs, pathYs, walkableTiles);
        pathIndex = 0;
    }

    /**
     * Sets the wander goal.
     */
    private void setWanderGoal(int i, int j)
    {
        // Moves the point by dy for x and dx for y, scaled by template params[3] times side / 3
        // over the distance. A side of 0 leaves the goal on the point itself.
        int dx = (super.posX - i) * 1;
        int dy = (super.posY - j) * 1;
        // The max with 1 avoids dividing by zero when the enemy stands on the point.
        int dist = Math.max(1, MathUtil.distance(dx, dy));
        int side = MathUtil.randomRange(-3, 3);
        goalX = i + (dy * (getPlayerActor().params[3] << 8) * side) / (dist * 3);
        goalY = j + (dx * (getPlayerActor().params[3] << 8) * side) / (dist * 3);
        // The fixed-point goal is shifted to whole units, which is what findPath expects.
        findPath(goalX >> 8, goalY >> 8);
    }

    /**
     * Sets this object state.
     */
    public final void setState(int i)
    {
        // Set this object state.
        if (super.state == i || super.state == 1)
            return;
        // Every real transition restarts stateTicks, refreshes the alarm, ends any busy move and
        // clears body flag 0x800, which only death sets again.
        stateTicks = 0;
        updateAlarm();
        busy = false;
        bodyAnim.flags &= ~0x800;
        switch(super.state)
        {
          case 17: // '\021'
           // Leaving state 17 restores the facing from the spawn record.
           setFacing(startFacing);
          break;
        }
        switch(i)
        {
         case 0: // '\0'
           // Idle requests become patrol (state 7) for enemies with mode bit 0x2.
           if ((mode & 2) != 0)
               i = 7;
          break;

          case 1: // '\001'
            bodyAnim.flags |= 0x800;
            // The alternate death animation is used when forced, and the force flag is consumed,
            // or when the target's weapon kind is 1. Otherwise a silent target gives alertAnims
            // and any other target gives deathAnims.
            if (Player.forceAltDeath || target.weapon.kind == 1)
            {
                Player.forceAltDeath = false;
                bodyAnim.setAnim(Player.altDeathAnims[facing]);
            }
            else
            {
                if (((Player)target).silent)
                    bodyAnim.setAnim(alertAnims[facing]);
                else
                    bodyAnim.setAnim(Player.deathAnims[facing]);
            }
            subState = 0;
            if (params[0] != -1)
                Battlefield.levelData.playSound(params[0], -1);
          break;

          case 2: // '\002'
            // In mode 2 a shot request becomes idle instead.
            if (Battlefield.mode == 2)
            {
                i = 0;
                break;
            }
            aimReady = false;
            // Each shot uses one of the reload budget.
            reloadTimer--;
            // Key 11 is queued when the enemy is inside a 480x600 box reaching 120 and 150 units
            // beyond each side of the 240x300 area that isOnScreen uses in modes 1 and 3.
            if (MathUtil.pointInRect(((Entity) this).posX >> 8, ((Entity) this).posY >> 8, Camera.x - 120, Camera.y - 150, 480, 600))
                Battlefield.queueKey(11);
            if (rollNotice(MathUtil.distance(((Entity) this).posX - ((Entity)target).posX, ((Entity) this).posY - ((Entity)target).posY)))
            {
                MathUtil.randomRange(15, 25);
                MathUtil.randomBelow(2);
                MathUtil.randomRange(15, 25);
                MathUtil.randomBelow(2);
            } else
            {
                // When the notice roll fails, the target takes damage unless it is covered (it can
                // hide, is not in state 2 or 7, and moveAlongPath returns true) or hasPath returns
                // true between enemy and target.
                boolean covered = false;
                if (target.canHide && ((Entity)target).state != 2 && ((Entity)target).state != 7)
                    covered = Battlefield.moveAlongPath(((Entity)target).posX >> 8, ((Entity)target).posY >> 8, ((Entity) this).posX >> 8, ((Entity) this).posY >> 8, true);
                if (!covered && !Battlefield.hasPath(((Entity) this).posX >> 8, ((Entity) this).posY >> 8, ((Entity)target).posX >> 8, ((Entity)target).posY >> 8))
                {
                    // Damage is template stats[7]. The hit effect is placed only when health
                    // actually changed, at the height of the module offset from the target's
                    // current overlay frame.
                    int oldHealth = ((Player)target).health;
                    ((Player)target).takeHit(((Entity)getPlayerActor()).stats[7], ((Entity) this).posX, ((Entity) this).posY);
                    if (((Player)target).health != oldHealth)
                    {
                        SpriteSet sprites = Battlefield.layers[((Player)target).overlayAnim.spriteSet];
                        short frameId = sprites.frameIds[sprites.animFrameStart[((Player)target).overlayAnim.animId]];
                        short offsetY = sprites.moduleOffsetY[sprites.frameModuleStart[frameId] + 1];
                        Battlefield.addEffect(((Entity)target).posX, ((Entity)target).posY + (offsetY << 8), 8, 16);
                    }
                }
            }
          break;

          case 4: // '\004'
            // Entering state 4 switches the marker to 335 and records a home position if none
            // exists.
            marker.setAnim(335);
            if (homeX == -1)
            {
                homeX = super.posX;
                homeY = super.posY;
            }
            subState = 0;
          break;

          case 5: // '\005'
          case 8: // '\b'
            if (homeX == -1)
            {
                homeX = super.posX;
                homeY = super.posY;
            }
            // Chase and lure record a home and mark the enemy hurt, then build their walk goal
            // from goalX/goalY.
            hurt = true;
            setWanderGoal(goalX, goalY);
          break;

          case 6: // '\006'
            // Returning home needs a recorded home; without one the request becomes idle.
            if (homeX != -1)
                findPath(homeX >> 8, homeY >> 8);
            else
                i = 0;
          break;

          case 7: // '\007'
            // Patrol always starts by heading to the first waypoint.
            if (waypoints != null)
                findPath(waypoints[0], waypoints[1]);
          break;

          case 15: // '\017'
          case 16: // '\020'
           // Shooting poses 15 and 16 refresh a player weapon aimed at this enemy, then fall
           // through to the state-9 reset of stateTicks.
           if (Battlefield.player != null && Battlefield.player.weapon != null && Battlefield.player.weapon.target == this)
               ((Player) Battlefield.player).weapon.refresh();

          case 9: // '\t'
            stateTicks = 0;
          break;

          case 10: // '\n'
            pickup.activate();
          break;

          case 11: // '\013'
            findPath(goalX >> 8, goalY >> 8);
          break;

          case 13: // '\r'
            effectAnim.setAnim(1);
          break;

          case 14: // '\016'
           // The 10-tick cooldown keeps takeHit from restarting the hit reaction until update has
           // counted it down.
           cooldown = 10;
          break;

          default:
          break;
        }
        // If the previous state was 19, any request becomes a death in subState 3, which draw
        // shows body-only and which reportKill skips. Otherwise the new state is stored and its
        // animation chosen.
        if (super.state != 19)
        {
            super.state = i;
            chooseAnimation();
        } else
        {
            super.state = 1;
            subState = 3;
        }
        if (super.state == 1 && subState != 3)
            Battlefield.reportKill(1);
    }

    /**
     * Sets the facing direction.
     */
    public final void setFacing(int i)
    {
        // Set the facing direction.
        // Apply the new facing and refresh any animation tied to it.
        if (facing == i)
        {
            return;
        } else
        {
            // facing indexes the 8-way tables, from 0 to 7. Callers pass getDirection8 results or
            // (facing + 1) % 8.
            facing = i;
            chooseAnimation();
            return;
        }
    }

    /**
     * Returns the template actor for this enemy's slot.
     */
    public final Entity getPlayerActor()
    {
        // The template entity for this slot supplies health, ranges, speed, damage and timings to
        // every enemy sharing the slot.
        return Battlefield.crates[slot];
    }

    /**
     * Applies a hit.
     */
    public final void takeHit(int damage, int fromX, int fromY)
    {
        // oldHealth shows whether this is the first hit, taken while health was still full.
        int oldHealth = health;
        // The enemy turns toward the source of the hit unless it is in a busy move.
        if (!busy)
            setFacing(Battlefield.getDirection8(fromX - super.posX, fromY - super.posY));
        health -= damage;
        if (health <= 0)
        {
            // In mode 1, a killing blow from full health alerts nearby units within half of
            // template params[6].
            if (Battlefield.mode == 1 && oldHealth == maxHealth)
                Battlefield.pushNearbySoldiers(super.posX >> 8, super.posY >> 8, ((Entity)target).posX >> 8, ((Entity)target).posY >> 8, getPlayerActor().params[6] >> 1);
            // A death during a busy move is deferred through pendingDeath until finishMove ends
            // the crossing.
            if (busy)
            {
                pendingDeath = true;
            } else
            {
                setState(1);
            }
            return;
        }
        // The first non-lethal hit in mode 1 alerts nearby units within the full params[6] radius.
        if (oldHealth == maxHealth && target != null && Battlefield.mode == 1)
            Battlefield.pushNearbySoldiers(super.posX >> 8, super.posY >> 8, ((Entity)target).posX >> 8, ((Entity)target).posY >> 8, getPlayerActor().params[6]);
        hurt = true;
        searchAllowed = true;
        // The hit reaction needs positive damage, no busy move and an expired cooldown.
        if (damage > 0 && !busy && cooldown <= 0)
            setState(14);
        // canAttack enemies hit by a non-silent target go to state 4, which replaces a hit
        // reaction entered just before.
        if (target != null && !((Player)target).silent && canAttack())
            setState(4);
    }

    /**
     * Checks on screen.
     */
    public final boolean isOnScreen()
    {
        // Check whether the enemy lies inside the visible area.
        int sx = (super.posX >> 8) - Camera.x;
        // Screen-relative position in whole units. In modes 1 and 3 the box is 240x300, otherwise
        // 480x600, and the edges count as inside.
        int sy = (super.posY >> 8) - Camera.y;
        if (Battlefield.mode == 1 || Battlefield.mode == 3)
        {
            if (sx >= 0 && sx <= 240 && sy >= 0 && sy <= 300)
            {
                return true;
            } else
            {
                return false;
            }
        } else
        if (sx >= 0 && sx <= 480 && sy >= 0 && sy <= 600)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Sets the alerted.
     */
    public final void setAlerted(boolean flag)
    {
        // Set the alerted.
        // Sync the alertness flag and refresh the visuals that depend on it.
        if (alerted != flag)
        {
            alerted = flag;
            // Crouching halves moveDelay and standing doubles it, so 6 becomes 3 and then 6 again.
            moveDelay = alerted ? moveDelay >> 1 : moveDelay << 1;
            chooseAnimation();
            if (Battlefield.player != null && ((Player) Battlefield.player).weapon != null && Battlefield.player.weapon.target == this)
                ((Player) Battlefield.player).weapon.refresh();
        }
    }

    /**
     * Updates the last-target tracking state.
     */
    private void updateLastTarget(int i)
    {
        // Record the last target this actor interacted with or noticed.
        if (target == previousTarget && i == 0)
        {
            // previousTarget remembers the target that last gave level 2 or 3, and a level-0
            // result for that same target clears it. chooseMode uses it to keep tracking a target
            // that is off screen, outside the view cone or hidden.
            previousTarget = null;
            return;
        }
        if (target != previousTarget && (i == 3 || i == 2))
            previousTarget = target;
    }

    /**
     * Checks whether in attack range.
     */
    private boolean isInAttackRange(int i, int j, int k)
    {
        // Check whether attack range.
        if (k > getPlayerActor().params[5])
            return false;
        // The target must lie within the facing's view cone.
        int diff = Math.abs(Battlefield.getDirection16(i - super.posX, j - super.posY) - (facing << 1));
        // The 16-way direction to the target is compared with the doubled facing, wrapping at 16,
        // and a gap of at most 2 steps passes. Facing 1 (2 in 16 steps) with the target at 15
        // gives a gap of min(13, 3) = 3, so the target is outside the cone.
        if (Math.min(diff, 16 - diff) <= 2)
            return true;
        return false;
    }

    /**
     * Determines whether engagedWithPlayer.
     */
    private boolean isEngagedWithPlayer()
    {
        // Check whether engaged with player.
        if (Battlefield.player != null && ((Entity) Battlefield.player).state == 2 && ((Player) Battlefield.player).grappling && Battlefield.player.weapon.target == this)
        {
            // A grappled enemy counts as engaged, and both walkPath and chooseMode then hold it
            // still and unaware.
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Determines the mode.
     */
    private int chooseMode()
    {
        // Determine mode.
        if (Battlefield.mode == 2 || target == null || ((Entity)target).state == 6 || ((Entity)target).state == 13 || ((Entity)target).state == 15)
        {
            // No contact in mode 2, without a target, or while the target is in state 6, 13 or 15.
            updateLastTarget(0);
            return 0;
        }
        // Off-screen targets are perceived only if they are the remembered one.
        if (!isOnScreen() && target != previousTarget)
        {
            updateLastTarget(0);
            return 0;
        }
        // The distance is in whole units, which is the scale of the params range thresholds.
        int i = MathUtil.distance((super.posX - ((Entity)target).posX) >> 8, (super.posY - ((Entity)target).posY) >> 8);
        if (i > getPlayerActor().params[5])
        {
          updateLastTarget(0);
           return 0;
        }
        // Beyond 50 units a target outside the view cone is lost unless it is remembered. Losing
        // it sets lostTicks to 30, which restarts the countdown below.
        if (i >= 50 && !isInAttackRange(((Entity)target).posX, ((Entity)target).posY, i) && target != previousTarget)
        {
            lostTicks = 30;
            updateLastTarget(0);
            updateAlarm();
           return 0;
        }
        if (isEngagedWithPlayer())
        {
            lostTicks = 30;
            updateLastTarget(0);
            updateAlarm();
           return 0;
        }
        // While lostTicks counts down, targets outside the cone are ignored even within 50 units.
        // Once it reaches 0 they can be seen again.
        if (!isInAttackRange(((Entity)target).posX, ((Entity)target).posY, i) && lostTicks > 0)
        {
           lostTicks--;
            updateLastTarget(0);
            updateAlarm();
           return 0;
        }
        boolean clear = Battlefield.isPathClear(super.posX >> 8, super.posY >> 8, ((Entity)target).posX >> 8, ((Entity)target).posY >> 8);
        // A target counts as hidden only with a clear line, canHide set, state other than 2, a
        // true moveAlongPath result, and when it is not the remembered target.
        boolean hidden = clear && target.canHide && ((Entity)target).state != 2 && Battlefield.moveAlongPath(((Entity)target).posX >> 8, ((Entity)target).posY >> 8, super.posX >> 8, super.posY >> 8, false) && target != previousTarget;
        boolean visible = clear && !hidden;

        // The level comes from the first range threshold the distance meets. With params[3], [4]
        // and [5] of 60, 120 and 200, a visible target at 80 units gives level 2.
        if (i <= getPlayerActor().params[3] && visible)
        {
            updateLastTarget(3);
            return 3;
        }
        // A chasing enemy (state 5) keeps level 2 on its remembered target even without line of
        // sight.
        if (i <= getPlayerActor().params[4] && (visible || super.state == 5 && target == previousTarget))
        {
            updateLastTarget(2);
            return 2;
        }
        if (i <= getPlayerActor().params[5] && visible)
        {
            updateLastTarget(1);
            return 1;
        } else
        {
            updateLastTarget(0);
            return 0;
        }
    }

    /**
     * Lures the actor to another location.
     */
    public final void lureTo(int i, int j)
    {
        // Lure the actor to another location.
        if (super.state == 0 || super.state == 7 || super.state == 9)
        {
            // The lure point arrives in whole units and is stored in fixed point, so (30, 40)
            // becomes (7680, 10240). Only idle, patrolling or searching enemies respond.
            goalX = i << 8;
            goalY = j << 8;
            setState(8);
        }
    }

    /**
     * Performs the pick up action.
     */
    public final void pickUp(Effect effect)
    {
        // The current position becomes home before the enemy walks to the effect in state 11, and
        // the ride in state 10 follows it from there.
        homeX = super.posX;
        homeY = super.posY;
        goalX = effect.getX();
        goalY = effect.getY();
        pickup = effect;
        setState(11);
    }
    public Effect pickup;
    public int slot;
    /**
     * A value of -1 means no home is recorded. Search, chase, lure and state 4 set it; a finished
     * return clears it.
     */
    public int homeX;
    public int homeY;
    public int goalX;
    public int goalY;
    private int patrolX;
    private int patrolY;
    /**
     * Ticks since the last state change. State 7 stores a negative pause here.
     */
    private int stateTicks;
    private int cooldown;
    /**
     * The level from 0 to 3 that chooseMode produced on the last update.
     */
    private int awareness;
    public int facing;
    public int health;
    public int maxHealth;
    private int reloadTimer;
    public Animation bodyAnim;
    public Animation overlayAnim;
    public Animation effectAnim;
    private Animation marker;
    public int hitX;
    public int hitY;
    /**
     * The thrown projectile while it is in flight. No new throw starts until this is null.
     */
    public Building shot;
    /**
     * The entity currently perceived: the player or an entry of actors2 chosen during the scan.
     */
    private Player target;
    public int pathLength;
    private int pathIndex;
    private short[] pathXs;
    private short[] pathYs;
    public int[] waypoints;
    private byte[] pauseTimes;
    private short[] sounds;
    public byte[] waypointFlags;
    private int waypointIndex;
    /**
     * +1 or -1, the direction of travel through the waypoints.
     */
    private int waypointStep;
    public int startFacing;
    public boolean alerted;
    private boolean hurt;
    public boolean aimReady;
    private boolean canMove;
    public boolean flashing;
    private boolean searchAllowed;
    private boolean pendingDeath;
    private boolean alarmed;
    private Player previousTarget;
    public int flashX;
    private int moveDelay;
    private int dwellTicks = 0;
    public static int hitAnims[];
    public static int alertAnims[];
    /**
     * The step inside multi-step states. It is used by death (states 1) and by state 4.
     */
    public int subState;
    public static int finishAnims[];
    /**
     * True during a special tile crossing handled by finishMove. Walking, hit reactions and
     * several state choices wait while it is set.
     */
    public boolean busy;
    public static int chaseAnims[];
    /**
     * Destination of the busy crossing, in fixed point, together with the path index where the
     * walk resumes.
     */
    private int nextX;
    private int nextY;
    private int nextIndex;
    private int aimOffset;
    /**
     * The countdown after a target is lost from view. It is set to 30 and decremented by
     * chooseMode.
     */
    private int lostTicks = 0;
    public byte mode;

    /**
     * Label record drawn with mode bit 0x10. A value of -1 means no label.
     */
    public int itemRecord = -1;
}
