/*
 * Runs one shooter unit. load reads its stats and per-slot ammunition from a data stream. update
 * runs once per tick: it regenerates health, reads keys, moves with collision checks and steps a
 * state machine (idle 0, walking 1, firing 2, reloading 3, dying 6, landing jump 7). A separate
 * aiMode machine slides the aim point onto the nearest enemy in front, locks on and sways the aim
 * vertically, and the sway depth decides whether a shot is charged. State changes go through
 * setState, which restarts the matching animation. Each state's branch in update waits for
 * animator.isDone, so animations pace firing, reloading and death.
 */
package unnamed;

/**
 * Positions and aim points are fixed point with 8 fractional bits; >> 8 gives the pixel values
 * that the draw calls offset by the camera.
 */
public final class Soldier extends Entity {
    /**
     * Fixed-point step taken per walking tick along the facing direction; it is one less than
     * defaultSpeed while on a road tile.
     */
    public int speed;
    /**
     * Static, so the value from the most recent load is shared by every Soldier and is what the
     * road check restores speed to.
     */
    private static int defaultSpeed = 0;
    public int posX;
    public int posY;
    /**
     * Index 0..3 into the direction tables and per-facing animation arrays; the tile search treats
     * 0 as up, 1 as right, 2 as down and 3 as left.
     */
    public int facing;
    public int health;
    public int maxHealth;
    /**
     * Every healInterval ticks, health grows by healAmount and is capped at maxHealth.
     */
    private int healAmount;
    private int healInterval;
    private int tickCount;
    /**
     * Set to 5 by takeDamageAt and counted down once per update; while it is positive the hero
     * draws hitEffects[hitDirection].
     */
    private int hitFlashTimer;
    private int hitDirection;
    private Animator animator;
    /**
     * True while on a road tile; it selects the Alt animation sets, lowers speed and changes the
     * sway range and charge threshold.
     */
    boolean onRoad;
    /**
     * Recomputed at the end of each update: true only in lock-on mode within 0x1600 (22 pixels) of
     * the target.
     */
    private boolean nearTarget;
    /**
     * When set, key 4112 commands an idle pet instead of firing.
     */
    public Minion pet;
    /**
     * Total rounds per slot, including those in the clip; fireWeapon lowers both counters per
     * shot.
     */
    public short[] ammo;
    public byte[] clipAmmo; // current clip remaining per weapon slot
    public int weaponIndex; // currently equipped weapon slot
    /**
     * Landing point from the walking tile search; state 7 glides here and snaps onto it when the
     * animation ends.
     */
    private int safeX;
    private int safeY;
    /**
     * fireWeapon sets the tracer segment and handle draws it once, then clears it, so each shot
     * shows for one frame.
     */
    private boolean showTrail;
    private int trailX1;
    private int trailY1;
    private int trailX2;
    private int trailY2;
    /**
     * 0 searches for a target, 1 slides the aim toward it, 2 is locked on; this class assigns it
     * only through setAiMode.
     */
    public int aiMode;
    public Enemy target;
    /**
     * For weapon type 2 this is a reticle moved by keys within weapon range; for other types the
     * AI modes move it.
     */
    public int aimX;
    public int aimY;
    /**
     * swayDir is -1, 0 or +1 and moves swayOffset (pixels added to aimY) by swayStep per locked
     * tick; setSwaying freezes it by saving and zeroing swayDir.
     */
    private int swayDir;
    private int savedSwayDir;
    private int swayOffset;
    private int swayStep;
    /**
     * Per-facing animation ids indexed by facing, with the Alt sets used on roads; they must be
     * filled before load, which starts idleAnims[facing].
     */
    public static int[] idleAnims;
    public static int[] idleAnimsAlt;
    public static int[] walkAnims;
    public static int[] walkAnimsAlt;
    public static int[] fireAnims;
    public static int[] fireAnimsAlt;
    public static int[] attackAnims;
    public static int[] attackAnimsAlt;
    public static int[] hitAnims;
    public static int[] deathAnims;
    public static int[] specialAnims;
    public static int[] hitEffects;
    /**
     * Ticks before the next shot or cutscene action: type-1 weapons set 5, the cutscene trigger
     * sets 15, and update counts it down first.
     */
    private int cooldown;
    /**
     * Candidate position for the current walking step, checked against enemies and tiles before it
     * is committed.
     */
    private int nextX;
    private int nextY;

    /**
     * Starts idle, facing 0, with three empty ammo slots and target search mode; stats arrive
     * later through load.
     */
    Soldier(int typeIdx) {
        super(typeIdx);

        animator = new Animator();
        // A starting swayDir of -1 makes the first locked sway move the offset negative, raising
        // the aim on screen.
        swayDir = -1;
        savedSwayDir = -1;
        cooldown = 0;

        super.state = 0;
        facing = 0;
        tickCount = 0;
        hitFlashTimer = 0;
        onRoad = false;
        showTrail = false;
        nearTarget = false;
        pet = null;
        ammo = new short[3];
        clipAmmo = new byte[3];
        aimX = posX;
        aimY = posY;
        swayStep = 2;
        setAiMode(0);
    }

    /**
     * Reads the record in fixed order: kind byte, whatever readLittleEndian consumes, unsigned
     * short health (also maxHealth), heal amount, heal interval, speed, animation sequence, alpha,
     * then one ammo byte per slot. On an exception it prints the error and keeps whatever fields
     * were already set.
     */
    public final void load(com.ea.sdk.DataReader reader) {
        try {
            super.kind = reader.read() & 0xFF; // unsigned byte
            readLittleEndian(reader);
            maxHealth = health = reader.readShort() & 0xFFFF; // unsigned short
            healAmount = reader.read() & 0xFF;
            healInterval = reader.read() & 0xFF;
            defaultSpeed = reader.read() & 0xFF;
            speed = defaultSpeed;
            animator.sequenceId = reader.read();
            animator.alpha = reader.read();
            for (int i = 0; i < 3; i++) {
                ammo[i] = (short) reader.read();
                // The clip holds the lesser of total rounds and the slot's clip size in
                // specials[i].bytes[3]; for example, 40 rounds with a clip of 12 gives 12, and 5
                // rounds gives 5.
                clipAmmo[i] = (byte) Math.min((int) ammo[i],
                        (int) GameWorld.specials[i].bytes[3]);
            }
            // Slot 0 is chosen if it has rounds; otherwise slot 1 is chosen whatever its count.
            if (ammo[0] != 0) {
                weaponIndex = 0;
            } else {
                weaponIndex = 1;
            }
            animator.start(idleAnims[facing]);
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("character load(): ").append(e.toString()).toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns the value paired with the first held key in GameWorld.weaponKeys, scanning in table
     * order; callers use it as a direction index, and 4 means no key is held.
     */
    private static int getPressedWeapon() {
        for (int i = 0; i < GameWorld.weaponKeys.length; i++) {
            if (isKeyHeld(GameWorld.weaponKeys[i][0])) {
                return GameWorld.weaponKeys[i][1];
            }
        }
        return 4;
    }

    /**
     * Called from the idle and walking states, in priority order: pet command, key 128 to reload
     * (not for type 2), then key 4112 to fire once the cooldown is zero. Each branch that changes
     * state returns at once.
     */
    private void handleInput() {
        if (pet != null && isKeyHeld(4112)) {
            // Only an idle pet (state 0) is started; the key is consumed either way, so the
            // soldier does not also fire.
            if (pet.state == 0) {
                pet.setState(2);
                pet.stats[2] = pet.stats[1];
                pet.bytes[7] = 10;
            }
            com.ea.sdk.KeyInput.setKeyState(0);
            return;
        }
        if (isKeyPressed(128) && !GameWorld.inputLocked && getWeaponType() != 2) {
            setState(3);
            return;
        }
        if (super.state != 2 && super.state != 3) {
            if (isKeyHeld(4112) && cooldown == 0) {
                // && binds tighter than ||, so being next to a locked target starts state 2 even
                // with an empty clip or locked input.
                if (clipAmmo[weaponIndex] > 0 && !GameWorld.inputLocked || nearTarget) {
                    setState(2);
                    return;
                }
                if (!GameWorld.inputLocked) {
                    if (ammo[weaponIndex] > 0) {
                        setState(3);
                        return;
                    }
                    // With no reserve in this slot, it switches to slot 1, and advance resets the
                    // AI for that slot's weapon type.
                    weaponIndex = 1;
                    advance();
                }
            }
        }
    }

    public final void update() {
        if (cooldown > 0) {
            cooldown--;
        }
        // Healing is counted in ticks: with an interval of 10 and amount 3, health rises by 3 on
        // every tenth update.
        tickCount++;
        if (tickCount % healInterval == 0) {
            health += healAmount;
            if (health > maxHealth) {
                health = maxHealth;
            }
        }
        // During a cutscene the normal state machine is skipped. Key 4112 triggers the first
        // building within 3328 (13 pixels) of the aim point shifted 0xF00 in y, plus every idle
        // effect within 13 pixels of the aim, then waits 15 ticks. Direction keys move the aim 7
        // units per tick.
        if (GameWorld.cutsceneActive) {
            if (isKeyHeld(4112) && cooldown == 0) {
                GameWorld.playSound(26);
                for (int i = 0; i < GameWorld.buildingCount; i++) {
                    if (GameWorld.magnitude(GameWorld.buildings[i].posX - aimX, GameWorld.buildings[i].posY - aimY - 0xF00) < 3328) {
                        GameWorld.buildings[i].setState(1);
                        break;
                    }
                }
                for (int i = 0; i < GameWorld.effectCount; i++) {
                    if (GameWorld.magnitude(GameWorld.effects[i].posX - aimX, GameWorld.effects[i].posY - aimY) < 3328 && GameWorld.effects[i].state == 0) {
                        GameWorld.effects[i].setState(1);
                    }
                }
                cooldown = 15;
            }
            int key = getPressedWeapon();
            if (key != 4) {
                int aimNextX = aimX + GameWorld.dirX[key] * 7;
                int aimNextY = aimY + GameWorld.dirY[key] * 7;
                if (GameWorld.mapLeft != -1) {
                    // Precedence shifts each whole sum into fixed point, and mapLeft of -1 turns
                    // the clamp off. Each axis is rejected separately, so the aim can still slide
                    // along an edge.
                    if (aimNextX < GameWorld.mapLeft << 8 || aimNextX > GameWorld.mapLeft + GameWorld.viewRight << 8) {
                        aimNextX = aimX;
                    }
                    if (aimNextY < GameWorld.viewTop << 8 || aimNextY > GameWorld.viewTop + GameWorld.viewBottom << 8) {
                        aimNextY = aimY;
                    }
                }
                aimX = aimNextX;
                aimY = aimNextY;
            }
            return;
        }
        // Key 32 moves to the next slot with rounds, wrapping modulo specialCount; for example,
        // counts {0,5,3} at slot 2 skip slot 0 and land on 1. After specialCount tries with no
        // rounds found, it comes back to the start slot and advance is not called.
        if (super.state != 6 && isKeyPressed(32)) {
            System.out.println("in setNextWeapon");
            if (!GameWorld.inputLocked) {
                int loopCount = 0;
                int oldIndex = weaponIndex;
                do {
                    loopCount++;
                    weaponIndex = (weaponIndex + 1) % GameWorld.specialCount;
                    System.out.println("in currentWeapon");
                } while (ammo[weaponIndex] == 0 && loopCount < GameWorld.specialCount);
                if (oldIndex != weaponIndex) {
                    advance();
                    System.out.println("in targetWeaponChange");
                }
                // Any cycle attempt drops to idle, which also cancels a reload or firing in
                // progress.
                setState(0);
                com.ea.sdk.KeyInput.setKeyState(1);
            }
            System.out.println("out setNextWeapon");
        }
        super.update();
        if (hitFlashTimer > 0) {
            hitFlashTimer--;
        }
        animator.advance();
        switch (super.state) {
            case 0:
                handleInput();
                // Type 2 weapons never walk: the clip refills on every idle tick and direction
                // keys move the reticle 6 units per tick.
                if (getWeaponType() == 2) {
                    reloadClip();
                    int key = getPressedWeapon();
                    if (key != 4) {
                        int aimNextX = aimX + GameWorld.dirX[key] * 6;
                        int aimNextY = aimY + GameWorld.dirY[key] * 6;
                        // The distance is shifted to pixels to compare with the range, which is in
                        // pixels. Past the range, the reticle is pulled 1536 units (6 pixels) per
                        // tick along the unit vector toward the range point in the key's
                        // direction.
                        if (GameWorld.magnitude(posX - aimNextX, posY - aimNextY) >> 8 < getWeaponRange()) {
                            aimX = aimNextX;
                            aimY = aimNextY;
                        } else {
                            int dx = posX + getWeaponRange() * GameWorld.dirX[key] - aimX;
                            int dy = posY + getWeaponRange() * GameWorld.dirY[key] - aimY;
                            int dist = GameWorld.magnitude(dx, dy);
                            // It moves only while more than 3 pixels away, which also keeps dist
                            // nonzero for the division.
                            if (dist >> 8 > 3) {
                                aimX += (dx * 1536) / dist;
                                aimY += (dy * 1536) / dist;
                            }
                        }
                    }
                    int dx, dy;
                    if (aiMode == 2 && getWeaponType() != 2) {
                        dx = target.posX - posX;
                        dy = target.posY - posY;
                    } else {
                        dx = aimX - posX;
                        dy = aimY - posY;
                    }
                    // Facing follows the direction from the soldier to whichever point was chosen.
                    setFacing(GameWorld.directionOf(dx, dy));
                } else {
                    // Other weapon types: a direction key turns the soldier and starts walking.
                    int key = getPressedWeapon();
                    if (key != 4) {
                        setFacing(key);
                        setState(1);
                    }
                }
                updateAi();
                break;
            case 1:
                handleInput();
                int key = getPressedWeapon();
                if (key != 4) {
                    setFacing(key);
                    nextX = posX + speed * GameWorld.dirX[facing];
                    nextY = posY + speed * GameWorld.dirY[facing];
                    boolean wallHit = false;
                    // The step is refused, and the soldier goes idle, when lineOfSight is true for
                    // the new position against a non-state-1 enemy but false for the current one.
                    // Units that already meet that test can still move.
                    for (int i = 0; i < GameWorld.unitCount; i++) {
                        Enemy enemy = GameWorld.enemies[i];
                        if (enemy.state == 1) {
                            continue;
                        }
                        if (GameWorld.lineOfSight(nextX >> 8, nextY >> 8, bytes,
                                enemy.posX >> 8, enemy.posY >> 8, enemy.getType().bytes) &&
                                !GameWorld.lineOfSight(posX >> 8, posY >> 8, bytes,
                                        enemy.posX >> 8, enemy.posY >> 8, enemy.getType().bytes)) {
                            setState(0);
                            wallHit = true;
                            break;
                        }
                    }
                    if (!wallHit) {
                        // A blocked step searches up to four tiles further in the facing direction
                        // for a tile of type 3. The first one found, if inside the map, becomes
                        // the landing point and starts state 7.
                        if (GameWorld.isBlocked(nextX >> 8, nextY >> 8)) {
                            // look up to four tiles ahead for a landing tile
                            int tx = nextX / GameWorld.tileWidth >> 8;
                            int ty = nextY / GameWorld.tileHeight >> 8;
                            for (int i = 0; i < 4; i++) {
                                switch (facing) {
                                    case 0: ty--; break;
                                    case 1: tx++; break;
                                    case 2: ty++; break;
                                    case 3: tx--; break;
                                }
                                if (tx >= 0 && ty >= 0 &&
                                        tx < GameWorld.mapCols && ty < GameWorld.mapRows) {
                                    if (GameWorld.tileAt(ty * GameWorld.mapCols + tx) == 3) {
                                        // Tile indices convert back to fixed point at the tile's
                                        // top-left corner.
                                        safeX = tx * GameWorld.tileWidth << 8;
                                        safeY = ty * GameWorld.tileHeight << 8;
                                        wallHit = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (wallHit) {
                            setState(7);
                        } else if (!GameWorld.isPassable(nextX >> 8, nextY >> 8)) {
                            nextX = posX;
                            nextY = posY;
                        }
                        // The position is committed, then clamped to stay 0x0A00 (10 pixels)
                        // inside every map edge.
                        posX = nextX;
                        posY = nextY;
                        if (posY < 0x0A00) {
                            posY = 0x0A00;
                        }
                        if (posY > (GameWorld.mapHeight << 8) - 0x0A00) {
                            posY = (GameWorld.mapHeight << 8) - 0x0A00;
                        }
                        if (posX < 0x0A00) {
                            posX = 0x0A00;
                        }
                        if (posX > (GameWorld.mapWidth << 8) - 0x0A00) {
                            posX = (GameWorld.mapWidth << 8) - 0x0A00;
                        }
                    }
                } else {
                    setState(0);
                }
                // Entering or leaving a road resets to idle, which restarts the animation from the
                // right set, and adjusts speed; for example, defaultSpeed 3 becomes 2 on a road.
                boolean newOnRoad = GameWorld.isRoad(posX >> 8, posY >> 8);
                if (onRoad != newOnRoad) {
                    onRoad = newOnRoad;
                    setState(0);
                    speed = onRoad ? defaultSpeed - 1 : defaultSpeed;
                }
                updateAi();
                break;
            case 2:
                if (GameWorld.inputLocked) {
                    showTrail = false;
                }
                // Next to a locked target, the special animation plays, and when it ends the
                // target is put into state 1 instead of taking shot damage.
                if (nearTarget) {
                    showTrail = false;
                    if (animator.isDone()) {
                        target.setState(1);
                        nearTarget = false;
                        setState(0);
                    }
                    break;
                }
                // Each time the shot animation ends: a released key or pending cooldown returns to
                // idle, a loaded clip fires again, an empty clip with reserve reloads, and no
                // rounds at all falls back to slot 0 or 1.
                if (animator.isDone()) {
                    if (!isKeyHeld(4112) || cooldown != 0) {
                        setState(0);
                    } else if (clipAmmo[weaponIndex] > 0) {
                        fireWeapon();
                    } else if (ammo[weaponIndex] > 0) {
                        setState(3);
                    } else {
                        if (ammo[0] > 0) {
                            weaponIndex = 0;
                        } else {
                            weaponIndex = 1;
                        }
                        advance();
                    }
                }
                updateAi();
                break;
            case 3:
                // The clip refills only when the reload animation completes, so leaving state 3
                // early skips the refill.
                if (animator.isDone()) {
                    reloadClip();
                    setState(0);
                }
                updateAi();
                break;
            case 6:
                if (animator.isDone()) {
                    // The end of the death animation changes the game mode to 2; AI updates stop
                    // in this state.
                    GameWorld.changeMode(2);
                }
                break;
            case 7:
                if (animator.isDone()) {
                    posX = safeX;
                    posY = safeY;
                    setState(0);
                } else if (animator.frame > 1) {
                    int frameRemain = GameWorld.animators[animator.sequenceId].get(animator.param) - animator.frame - 1;
                    if (frameRemain > 0) {
                        posX += (safeX - posX) / frameRemain;
                        posY += (safeY - posY) / frameRemain;
                    } else {
                        posX = safeX;
                        posY = safeY;
                    }
                }
                break;
        }
        // Proximity is decided after the state machine, so the next tick's input and firing see
        // this value.
        nearTarget = false;
        if (aiMode == 2 && target != null &&
                GameWorld.magnitude(posX - target.posX, posY - target.posY) < 0x1600) {
            nearTarget = true;
        }
    }

    /**
     * Fills the current slot's clip to the lesser of total rounds and clip size; the total is not
     * lowered here because shots lower it.
     */
    private void reloadClip() {
        byte maxClip = (byte) Math.min((int) ammo[weaponIndex], (int) GameWorld.specials[weaponIndex].bytes[3]);
        clipAmmo[weaponIndex] = maxClip;
    }

    /**
     * Draws the hero's direction marker, then the sprite. Unless the soldier is dying, it then
     * draws the pending tracer and a health bar: a 24x4 black frame 29 pixels above the position
     * with a green fill of 20*health/maxHealth pixels (30 of 120 health gives 5).
     */
    public final void handle(com.ea.sdk.GraphicsContext g) {
        if (!GameWorld.cutsceneActive && GameWorld.hero == this) {
            if (GameWorld.heroDirection != 4) {
                GameWorld.animators[3].draw(GameWorld.directionFrames[GameWorld.heroDirection],
                        (posX >> 8) - GameWorld.cameraX, (posY >> 8) - GameWorld.cameraY, 0);
            }
        }
        animator.draw(g, posX >> 8, posY >> 8);
        if (super.state == 6) {
            return;
        }
        if (showTrail && !nearTarget && !GameWorld.inputLocked) {
            g.setColor(0xFFFFFF);
            g.drawLine((trailX1 >> 8) - GameWorld.cameraX, (trailY1 >> 8) - GameWorld.cameraY,
                    (trailX2 >> 8) - GameWorld.cameraX, (trailY2 >> 8) - GameWorld.cameraY);
            showTrail = false;
        }
        g.setColor(0);
        g.fillRect((posX >> 8) - GameWorld.cameraX - 12, (posY >> 8) - GameWorld.cameraY - 29, 24, 4);
        int healthWidth = 20 * health / maxHealth;
        g.setColor(0xAA00);
        g.fillRect((posX >> 8) - GameWorld.cameraX - 10, (posY >> 8) - GameWorld.cameraY - 28, healthWidth, 2);
        if (hitFlashTimer > 0 && GameWorld.hero == this) {
            GameWorld.animators[4].draw(hitEffects[hitDirection], (posX >> 8) - GameWorld.cameraX, (posY >> 8) - GameWorld.cameraY, 0);
        }
    }

    /**
     * Repeat requests are ignored, so the current animation is not restarted. Leaving state 2
     * restores the saved sway. Entering state 2 fires at once and freezes sway unless near the
     * target. Entering state 6 returns the AI to target search.
     */
    private void setState(int newState) {
        if (newState == super.state) {
            return;
        }
        switch (super.state) {
            case 2:
                setSwaying(false);
                break;
        }
        super.state = newState;
        switch (super.state) {
            case 2:
                if (!nearTarget) {
                    fireWeapon();
                    setSwaying(true);
                }
                updateAnimation();
                return;
            case 6:
                setAiMode(0);
                break;
        }
        updateAnimation();
    }

    /**
     * Only a real change restarts the animation, so holding a direction does not reset the walk
     * cycle; 4 (no key) is ignored.
     */
    private void setFacing(int newFacing) {
        if (facing != newFacing && newFacing != 4) {
            facing = newFacing;
            updateAnimation();
        }
    }

    /**
     * Starts the clip for the current state and facing, using the Alt set while onRoad; states
     * with no case keep their current animation.
     */
    private void updateAnimation() {
        switch (super.state) {
            case 0:
                if (!onRoad) {
                    animator.start(idleAnims[facing]);
                } else {
                    animator.start(idleAnimsAlt[facing]);
                }
                return;
            case 1:
                if (tickCount < 0) {
                    animator.start(idleAnims[facing]);
                    return;
                }
                if (!onRoad) {
                    animator.start(walkAnims[facing]);
                } else {
                    animator.start(walkAnimsAlt[facing]);
                }
                return;
            case 2:
                if (!nearTarget) {
                    if (!onRoad) {
                        animator.start(attackAnims[facing]);
                    } else {
                        animator.start(attackAnimsAlt[facing]);
                    }
                    return;
                }
                // fall through
            case 8:
                animator.start(specialAnims[facing]);
                break;
            case 3:
                if (!onRoad) {
                    animator.start(fireAnims[facing]);
                } else {
                    animator.start(fireAnimsAlt[facing]);
                }
                return;
            case 6:
                animator.start(deathAnims[facing]);
                animator.flags |= 0x0800;
                return;
            case 7:
                animator.start(hitAnims[facing]);
                return;
        }
    }

    /**
     * Byte 0 of the slot's specials entry gives the type: type 1 spends only clip rounds, and type
     * 2 uses the keyed reticle, the arc overlay and the camera snap.
     */
    public final int getWeaponType() {
        return GameWorld.specials[weaponIndex].bytes[0];
    }

    private int getWeaponRange() {
        return GameWorld.specials[weaponIndex].attackRange[0];
    }

    /**
     * Does nothing while cooldown is running. Otherwise it spends a clip round, plus a reserve
     * round unless the type is 1. Types other than 2 set the cooldown, deal damage when locked on
     * and build a tracer; type 2 only snaps the camera between the soldier and the aim.
     */
    private void fireWeapon() {
        if (cooldown > 0) {
            return;
        }
        int targetX = aimX;
        int targetY = aimY;
        clipAmmo[weaponIndex]--;
        if (getWeaponType() != 1) {
            ammo[weaponIndex]--;
        }
        if (getWeaponType() != 2) {
            switch (getWeaponType()) {
                case 0:
                    // resets cooldown=0 and plays sound
                    if (!GameWorld.inputLocked && !nearTarget) {
                        GameWorld.playSound(26);
                    }
                    cooldown = 0;
                    break;
                case 1:
                    if (!GameWorld.inputLocked && !nearTarget) {
                        GameWorld.playSound(26);
                    }
                    cooldown = 5;
                    break;
            }
            // When locked on and canHit allows, the shot is traced and deals the slot's bytes[1]
            // damage, times 30 if the sway is charged. A charged hit extends GameWorld.killStreak
            // and sets bonusPending; an uncharged hit resets the streak to 0.
            if (aiMode == 2) {
                boolean canHit = Enemy.canHit(posX >> 8, posY >> 8,
                        target.posX >> 8, target.posY >> 8, target);
                if (canHit) {
                    GameWorld.traceShot(target.posX >> 8, target.posY >> 8,
                            posX >> 8, posY >> 8);
                    if (isCharged()) {
                        GameWorld.killStreak++;
                        GameWorld.bonusPending = true;
                    } else {
                        GameWorld.killStreak = 0;
                    }
                    target.takeDamage(GameWorld.specials[weaponIndex].bytes[1] *
                            (isCharged() ? 30 : 1), posX, posY);
                }
                // findTarget packs the tile column in the low byte and the row from bit 16 up; a
                // found tile moves the tracer end to that tile's corner.
                int barrelTile = GameWorld.findTarget(posX >> 8, posY >> 8,
                        target.posX >> 8, target.posY >> 8, 0);
                if (barrelTile != -1) {
                    targetX = GameWorld.tileWidth * (barrelTile & 0xFF) << 8;
                    targetY = GameWorld.tileHeight * (barrelTile >> 16) << 8;
                }
            } else {
                // Without a lock, the shot runs half a screen in the facing direction from a point
                // 0xF00 (15 pixels) above the position.
                targetX = posX + GameWorld.dirX[facing] * (GameWorld.screenWidth >> 1);
                targetY = posY - 0xF00 + GameWorld.dirY[facing] * (GameWorld.screenHeight >> 1);
            }
            // tracer segment placed at a random distance along the shot line
            int sx = posX;
            int sy = posY - 0xF00;
            int tx = targetX;
            int ty = targetY;
            int magnitude = GameWorld.magnitude(tx - sx, sy - ty);
            int angle = (magnitude * 160) >> 8;
            int offset = (angle * GameWorld.randomRange(50, 200)) >> 8;
            int px = (GameWorld.sineOf(angle - offset) << 8) / magnitude;
            int py = (offset << 8) / magnitude;
            // The segment runs from (px+80)/256 to (px+80+py)/256 of the way from the start to the
            // target, with py = offset*256/magnitude. For example, magnitude 25600 with a random
            // factor of 128 gives angle 16000, offset 8000 and py 80, a segment about 31% of the
            // shot long.
            trailX1 = sx - (((px + 80) * (sx - tx)) >> 8);
            trailX2 = sx - (((px + 80 + py) * (sx - tx)) >> 8);
            trailY1 = sy - (((px + 80) * (sy - ty)) >> 8);
            trailY2 = sy - (((px + 80 + py) * (sy - ty)) >> 8);
            showTrail = true;
        } else {
            cooldown = 0;
            GameWorld.snapCamera(posX, posY, aimX, aimY, -0x780, 0x4B0);
        }
    }

    /**
     * Ignored for team 2 while GameWorld.mode is 1. The direction from the source to the soldier,
     * turned around by +2 mod 4 (1 becomes 3), picks the hit effect. Health at or below zero
     * enters state 6, and later hits leave it there because setState ignores repeats.
     */
    public final void takeDamageAt(int amount, int knockX, int knockY) {
        if (GameWorld.mode == 1 && super.team == 2) {
            return;
        }
        health -= amount;
        hitFlashTimer = 5;
        hitDirection = (GameWorld.directionOf(posX - knockX, posY - knockY) + 2) % 4;
        if (health <= 0) {
            setState(6);
        }
    }

    /**
     * Same as takeDamageAt, but without the hit flash or hit direction.
     */
    public final void takeDamage(int amount) {
        if (GameWorld.mode == 1 && super.team == 2) {
            return;
        }
        health -= amount;
        if (health <= 0) {
            setState(6);
        }
    }

    private void updateAi() {
        if (super.state == 6) {
            return;
        }
        switch (aiMode) {
            // Searching picks the nearest live enemy in front, not in state 1, strictly within
            // weapon range in fixed point. If one is found, it becomes the target and the aim
            // starts sliding; otherwise the aim rests at 32 times the facing vector ahead.
            case 0:
                Soldier sol = this;
                int power = sol.getWeaponRange() << 8;
                int bestIdx = -1;
                int minDist = power;
                for (int i = 0; i < GameWorld.unitCount; i++) {
                    Enemy enemy = GameWorld.enemies[i];
                    if (enemy.isAlive() && sol.isInFront(enemy) && enemy.state != 1) {
                        int dist = GameWorld.magnitude(enemy.posX - sol.posX, enemy.posY - sol.posY);
                        if (dist < minDist) {
                            minDist = dist;
                            bestIdx = i;
                        }
                    }
                }
                boolean found = false;
                if (bestIdx != -1) {
                    target = GameWorld.enemies[bestIdx];
                    setAiMode(1);
                    found = true;
                }
                if (!found) {
                    aimX = posX + 32 * GameWorld.dirX[facing];
                    aimY = posY + 32 * GameWorld.dirY[facing];
                }
                break;
            case 1:
                // Within 8 pixels of the target the lock engages; if the target turns invalid,
                // search restarts; otherwise the aim closes about half its gap each tick.
                if (GameWorld.magnitude(target.posX - aimX, target.posY - aimY) >> 8 <= 8) {
                    setAiMode(2);
                } else if (!isInFront(target) || target.state == 1 || !target.isAlive()) {
                    setAiMode(0);
                } else {
                    moveTowards(target.posX, target.posY);
                }
                break;
            case 2:
                if (getWeaponType() == 2) {
                    break;
                }
                // The lock drops when the target leaves the front half-plane or range, or enters
                // state 1 or dies; type 2 leaves mode 2 untouched.
                if (!isInFront(target) || GameWorld.magnitude(target.posX - posX, target.posY - posY) > (getWeaponRange() << 8) || target.state == 1 || !target.isAlive()) {
                    setAiMode(0);
                } else {
                    swayOffset += swayDir * swayStep;
                    if (onRoad || target.flying) {
                        // On roads or against flying targets, the sway bounces between 0 and -19,
                        // moving 1 pixel per tick at or below -12 and 2 above. Elsewhere it
                        // bounces between -2 and -22, slowing at or below -18. The slow band
                        // matches the charged zone, so it stays open longer.
                        if ((swayDir < 0 && swayOffset <= -0x13) || (swayDir > 0 && swayOffset >= 0)) {
                            swayOffset = (swayDir > 0) ? 0 : -0x13;
                            swayDir = -swayDir;
                        }
                        swayStep = (swayOffset <= -0xc) ? 1 : 2;
                    } else {
                        if ((swayDir < 0 && swayOffset <= -0x16) || (swayDir > 0 && swayOffset >= -2)) {
                            swayOffset = (swayDir > 0) ? -2 : -0x16;
                            swayDir = -swayDir;
                        }
                        swayStep = (swayOffset <= -0x12) ? 1 : 2;
                    }
                    aimX = target.posX;
                    aimY = target.posY + (swayOffset << 8);
                }
                break;
        }
    }

    /**
     * A shot is charged when the sway is deep in its range: below -18 normally, or below -12 on
     * roads or against flying targets.
     */
    private boolean isCharged() {
        if (!onRoad && !target.flying) {
            return swayOffset < -0x12;
        } else {
            return swayOffset < -0xC;
        }
    }

    /**
     * Draws the aiming overlays, none while dying.
     */
    public final void handleRender(com.ea.sdk.GraphicsContext g) {
        if (super.state == 6) {
            return;
        }
        // Type 2 draws the reticle and a dotted arc of divisor+1 points, skipping the first, with
        // divisor = dist/1200 and at least 1. The lift starts at -0x780 and grows by h while h
        // shrinks by 1874/divisor. For example, dist 6000 gives lifts -983, -420, -231, -416,
        // -975, -1908, highest mid-path.
        if (getWeaponType() == 2) {
            GameWorld.animators[4].draw(1, (aimX >> 8) - GameWorld.cameraX, (aimY >> 8) - GameWorld.cameraY, 0);
            int sx = posX;
            int sy = posY;
            int offset = -0x780;
            int dx = aimX - sx;
            int dy = aimY - (sy - offset);
            int dist = GameWorld.magnitude(dx, dy);
            int divisor = Math.max(1, dist / 1200);
            int offsetH = 1874 / divisor;
            int h = 937;
            for (int i = 0; i <= divisor; i++) {
                offset += h;
                h -= offsetH;
                int px = sx + (dx * i / divisor);
                int py = sy + (dy * i / divisor) - offset;
                if (i != 0) {
                    g.setColor(0xF0000F);
                    g.fillRect((px >> 8) - GameWorld.cameraX, (py >> 8) - GameWorld.cameraY, 2, 2);
                }
            }
            return;
        }
        // Other types, when a target exists: if canHit allows from GameWorld.hero's position, a
        // charged or uncharged marker is drawn at the aim. Mode 2 also marks the target by canHit,
        // and a marker sits 37 pixels above a near target.
        boolean canHit = false;
        if (aiMode != 0 && !nearTarget && !GameWorld.inputLocked) {
            canHit = Enemy.canHit(GameWorld.hero.posX >> 8, GameWorld.hero.posY >> 8,
                    target.posX >> 8, target.posY >> 8, target);
            if (canHit) {
                if (isCharged()) {
                    GameWorld.animators[4].draw(0, (aimX >> 8) - GameWorld.cameraX, (aimY >> 8) - GameWorld.cameraY, 0);
                } else {
                    GameWorld.animators[4].draw(2, (aimX >> 8) - GameWorld.cameraX, (aimY >> 8) - GameWorld.cameraY, 0);
                }
            }
        }
        if (aiMode == 2) {
            GameWorld.animators[4].draw(canHit ? 4 : 3,
                    (target.posX >> 8) - GameWorld.cameraX, (target.posY >> 8) - GameWorld.cameraY, 0);
        }
        if (nearTarget) {
            GameWorld.animators[3].draw(11,
                    (target.posX >> 8) - GameWorld.cameraX, (target.posY >> 8) - GameWorld.cameraY - 37, 0);
        }
    }

    /**
     * Entering lock-on first pulls the aim halfway to the target and resets the sway to -2; other
     * modes only store the value.
     */
    private void setAiMode(int mode) {
        switch (mode) {
            case 2:
                if (target != null) {
                    moveTowards(target.posX, target.posY);
                    swayOffset = -2;
                }
                break;
        }
        aiMode = mode;
    }

    /**
     * Works in whole pixels: the aim moves by (magnitude/2)*d/magnitude on each axis, about half
     * the gap, however magnitude is scaled. A zero pixel distance snaps exactly onto the point.
     */
    private void moveTowards(int tx, int ty) {
        int dx = tx - aimX >> 8;
        int dy = ty - aimY >> 8;
        int dist = GameWorld.magnitude(dx, dy);
        if (dist != 0) {
            int dh = dist >> 1;
            aimX += (dh * dx / dist) << 8;
            aimY += (dh * dy / dist) << 8;
        } else {
            aimX = tx;
            aimY = ty;
        }
    }

    /**
     * Half-plane test: dirY*dy + 2*dirX*dx must be at least zero, so the boundary counts as in
     * front and the x offset weighs double.
     */
    private boolean isInFront(Enemy enemy) {
        return (GameWorld.dirY[facing] * (enemy.posY - posY)) >= -(GameWorld.dirX[facing] << 1) * (enemy.posX - posX);
    }

    /**
     * After a weapon change, type 2 moves the reticle halfway toward a point ahead and enters mode
     * 2, which updateAi leaves alone; other types restart the search.
     */
    private void advance() {
        if (getWeaponType() == 2) {
            moveTowards(posX + 32 * GameWorld.dirX[facing], posY + 32 * GameWorld.dirY[facing]);
            setAiMode(2);
        } else {
            setAiMode(0);
        }
    }

    /**
     * Freeze and unfreeze must alternate, because a second freeze would save 0 and unfreezing
     * would then leave the sway stopped.
     */
    private void setSwaying(boolean swaying) {
        if (swaying) {
            savedSwayDir = swayDir;
            swayDir = 0;
        } else {
            swayDir = savedSwayDir;
        }
    }

    // no player input is read while GameWorld.mode is 1
    private static boolean isKeyHeld(int key) {
        if (GameWorld.mode == 1) return false;
        return com.ea.sdk.KeyInput.isHeld(key);
    }

    /**
     * Same gate as isKeyHeld, for the press check instead of the hold check.
     */
    private static boolean isKeyPressed(int key) {
        if (GameWorld.mode == 1) return false;
        return com.ea.sdk.KeyInput.wasPressed(key);
    }
}
