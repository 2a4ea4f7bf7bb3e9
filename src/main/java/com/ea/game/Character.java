/*
 * Runs one soldier each frame, either steered by the keys or walking a found path: a numbered
 * state machine covers running, firing, reloading, cover, jumps, pick-up, hiding places, stealth
 * kills and mounted machineguns, and the class also draws two layered animations with health,
 * tracer and speech overlays. update() is the per-frame entry. It ticks timers, regenerates life,
 * looks for a nearby hiding place, advances the animators, handles the weapon and reload keys,
 * then dispatches on state. setState() runs exit actions for the old state and then entry actions
 * for the new one. setBaseAnimation() reads state, orientation, cover and stealth flags and then
 * re-derives the turret animation, so those must be set before it runs. Positions are fixed point
 * with 8 fractional bits (posX >> 8 is the pixel), and the map, enemies and level flags are read
 * from GameImpl.
 */
package com.ea.game;

import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKUtils;

/**
 * The type field picks the branches. Type 2 gets god-mode protection, headshot counting and
 * hiding-place entry. Type 16 is cast to AlliedCharacter for accuracy, damage, waypoint scripts
 * and a flag that keeps it alive at 1 life.
 */
public class Character extends Entity implements Constants, SpriteConstants, Constants.CharacterConstants, IStringConstants
{
    // Properties
    public int speed;
    /**
     * Direction index 0 to 7, used as an index into the per-direction animation tables and
     * movement factors; (orientation + 4) % 8 is the opposite direction, and 8 is returned by the
     * search methods to mean no direction.
     */
    public int orientation;
    
    /**
     * Current hit points; it may go to zero or below before the death state is entered, and
     * regeneration caps it at maxLife.
     */
    public int life;
    public int maxLife;
    /**
     * Life added every regenerationInterval frames; the interval is used as a modulus of timer in
     * update(), so it must be nonzero.
     */
    public int regenerationAmount;
    public int regenerationInterval;
    
    /**
     * Frame counter incremented once per update(); shot timing and regeneration are both measured
     * against it.
     */
    public int timer;
    /**
     * Value of timer at the last shot; holding fire repeats a shot only when timer is exactly 3
     * past it.
     */
    public int lastShotTime;
    /**
     * Frames left for the damage-direction indicator; getShot sets it to 5, and draw shows the
     * indicator for the player while it is above zero.
     */
    public int damageTimer;
    /**
     * Direction from this character toward the last shooter, used as an index into
     * F_DAMAGE_SOURCE.
     */
    public int damageOrientation;
    /**
     * Decremented each frame; bit 1 of it makes the health bar background blink while it counts
     * down.
     */
    public int lifeTimer;
    /**
     * Frames elapsed in the combo stealth-kill window; update() closes the window once it passes
     * 25.
     */
    public int comboTimer;
    
    /**
     * Lower-body animation, always drawn and always advanced by update().
     */
    public Animator baseAnimator;
    /**
     * Upper-body weapon animation drawn over the base one when drawTurret() allows; it shares the
     * base sprite and is kept frame-synchronised by updateTurretAnimation().
     */
    public Animator turretAnimator;    
    /**
     * Module mappings read from the stream as signed bytes; setWeapon picks one by weapon type or
     * level flag and passes it to setModuleMapping.
     */
    public int rifleModuleMapping;
    public int gunModuleMapping;
    public int stealthModuleMapping;
    public int shModuleMapping;
    
    /**
     * Aiming companion that holds the aim point, the locked enemy and the shot logic; it must be
     * assigned before load() or init(), both of which dereference it.
     */
    public Target target;    
    /**
     * Enemy queued for a silent kill; it dies when the stealth animation ends, or at once during a
     * combo.
     */
    public Enemy silentKillEnemyTarget;
    /**
     * True while standing in cover; it halves speed and switches to cover animations, and changes
     * go through setCoverState so that state resets.
     */
    boolean isCovered;
    /**
     * Set while the weapon of type 0 is held on fire; it speeds up the turret animation, shakes
     * the camera and uses the burst damage value.
     */
    boolean isBurst;
    boolean isBlasted;
    /**
     * Set when the character dies during a cover jump, so the death state is entered only after
     * landing.
     */
    boolean isDyingAfterJump;
    
    /**
     * A stealth kill is available; outside state 2 it is recomputed every frame from the locked
     * target's distance.
     */
    boolean canStealthKill;
    boolean canComboStealthKill;
    boolean hasDoneComboStealthKill;

    /**
     * Up to five weapon slots, of which load() fills at most three; the fields are kept in step by
     * index, and only the first numWeapons entries are valid.
     */
    public Entity[] weaponClass;
    /**
     * Rounds left for each slot including those loaded, since a shot decrements both this and the
     * magazine (except weapon type 1) and reload does not subtract from it.
     */
    public short[] weaponAmmunition;
    /**
     * Rounds loaded in each slot; firing needs it above zero, otherwise a reload is started while
     * this reserve remains.
     */
    public byte[] weaponMagazine;
    public int numWeapons;
    public int currentWeapon;
    
    /**
     * Path in collision-tile coordinates filled by gotoXY; pathIndex is the node last passed, and
     * nodes are consumed until pathIndex reaches pathLength - 1.
     */
    public int pathLength;
    public int pathIndex;
    public short[] pathX;
    public short[] pathY;
    
    /**
     * Step of the pick-up sequence: 0 plays the put-down animation, 1 loops the browsing
     * animation, and 2 (set by endPickUp) plays the final put-down before returning to state 0.
     */
    byte pickUpPhase;
    byte counterDustFrames;
    
    /**
     * Fixed-point landing spot for the jump state, written by canJump or updatePath before state 7
     * is entered.
     */
    public int jumpLandingX;
    public int jumpLandingY;
    
    public int enterCoverX;
    public int enterCoverY;

    public static boolean bigExpl = false;
    
    /**
     * Mounted gun offered by canUseMachinegun; it is dropped once the gun is idle and the player
     * is out of its activation range.
     */
    public Machinegun machinegun;
    
    /**
     * Nearest hiding place within its range, searched each frame unless the character is entering,
     * inside or leaving one.
     */
    public AnimatedEntity usableHidingPlace;

    /**
     * String id now shown above the head, and the frames it stays visible.
     */
    public int speechStr;
    public int speechTimer;
    /**
     * Ring buffer of 16 pending string ids; a slot holding 0 counts as empty, so id 0 can't be
     * queued.
     */
    public short[] speechMessagesQueue;
    public int speechMessageStart;
    public int speechMessageEnd;
    /**
     * Frames during which hit-enemy speech is suppressed, so hits in quick succession do not each
     * add a message.
     */
    public int speechInhibitor;
    
    /**
     * Tracer line from the last shot, in fixed point; draw renders it for one frame and then
     * clears showTracer.
     */
    boolean showTracer;
    public int startTracerX, startTracerY, endTracerX, endTracerY;
    
    /**
     * Pixel offset of the muzzle for the current turret direction, taken from sprite data and used
     * as the start of tracers and grenades.
     */
    public int weaponPosX;
    public int weaponPosY;
    /**
     * Frames before a running character may turn again; setOrientation sets it to 6, and update
     * counts it down to -1.
     */
    public int orientationChangeTimer;
    
    // Constants for anims
    public static int[] A_JUMP_OVER_COVER;
    public static int[] A_PUT_WEAPON_DOWN;
    public static int[] A_BROWSING;
    
    /**
     * Animation tables indexed by orientation 0 to 7 that hold animation ids; they are static and
     * must be filled before init() or any animation change reads them.
     */
    public static int[] A_BASE_STAND;
    public static int[] A_BASE_RUN;
    public static int[] A_BASE_AIM;
    public static int[] A_BASE_COVER_AIM;
    public static int[] A_BASE_COVER_STAND;
    public static int[] A_BASE_COVER_RUN;
    
    public static int[] A_TURRET_IDLE;
    public static int[] A_TURRET_RUN;
    public static int[] A_TURRET_RELOAD;
    public static int[] A_TURRET_COVER_RELOAD;
    public static int[] A_TURRET_AIM;
    public static int[] A_TURRET_COVER_AIM;
    public static int[] A_TURRET_SHOOT;
    public static int[] A_TURRET_COVER_SHOOT;
        
    public static int[] A_TURRET_SHOTGUN_AIM;
    public static int[] A_TURRET_SHOTGUN_COVER_AIM;
    public static int[] A_TURRET_SHOTGUN_SHOOT;
    public static int[] A_TURRET_SHOTGUN_COVER_SHOOT;
    public static int[] A_TURRET_SHOTGUN_RELOAD;
    public static int[] A_TURRET_SHOTGUN_COVER_RELOAD;
    
    public static int[] A_TURRET_GUN_AIM;
    public static int[] A_TURRET_GUN_COVER_AIM;
    public static int[] A_TURRET_GUN_SHOOT;
    public static int[] A_TURRET_GUN_COVER_SHOOT;
    public static int[] A_TURRET_GUN_RELOAD;
    public static int[] A_TURRET_GUN_COVER_RELOAD;

    public static int[] A_TURRET_GRENADE_AIM;
    public static int[] A_TURRET_GRENADE_COVER_AIM;
    public static int[] A_TURRET_GRENADE_SHOOT;
    public static int[] A_TURRET_GRENADE_COVER_SHOOT;

    public static int[] A_DELTA_ANIM_DIE_RIFLE;
    public static int[] A_DELTA_ANIM_DIE_EXPLOSION;
    
    public static int[] A_TURRET_MACHINEGUN_SHOOT;
    
    public static int[] A_DELTA_ANIM_DIE_RIFLE_BURST;
    
    /**
     * Frame tables for overlays: F_DAMAGE_SOURCE is indexed by damage direction, and
     * F_SELECTION_PLAYER by an objective direction below 16.
     */
    public static int[] F_DAMAGE_SOURCE;
    public static int[] F_SHOTGUN_DAMAGE_AREA;
    public static int[] A_STEALTH_KILL;
    public static int[] A_STEALTH_COMBO_KILL;
    public static int[] A_SLIDE_IN_COVER;
    public static int[] F_SELECTION_PLAYER;
    
    // Constants for anims

    long timePressed = 0;

    /**
     * Allocates the fixed buffers: a 16-slot speech ring, 96-node path arrays and 5 weapon slots.
     * target is not created here.
     */
    Character()
    {
        super(2);
        
        // Initialize animation structures
        baseAnimator = new Animator();
        
        turretAnimator = new Animator();
        
        state = 0;        
        orientation = 0;
        timer = 0;
        counterDustFrames = 0;
        
        isCovered = false;
        isBurst = false;
        isBlasted = false;
        showTracer = false;
        isDyingAfterJump = false;
        canStealthKill = false;
        canComboStealthKill = false;
        hasDoneComboStealthKill = false;
        
        pathLength = 0;
                 
        pickUpPhase = 0;
        
        damageTimer = 0;
        comboTimer = 0;
        
        speechStr = 0;
        speechTimer = 0;
        // The size 16 must match the modulus used by addSpeechMessage and getRemoveSpeechMessage.
        speechMessagesQueue = new short[16];
        speechMessageStart = 0;
        speechMessageEnd = 0;
        speechInhibitor = 0;
        
        // Capacity for the pathfinder output; gotoXY passes these arrays in directly.
        pathX = new short [96];
        pathY = new short [96];
        
        weaponClass = new Entity[5];
        for (int i=0; i < 5; i++)
            weaponClass[i] = null;
        
        weaponAmmunition = new short[5];
        weaponMagazine = new byte[5];
        
        machinegun = null;
        usableHidingPlace = null;
        silentKillEnemyTarget = null;
                
        currentWeapon = 0;        
    }
    
    /**
     * Reads a character record in a fixed order: id, collision, life, regeneration, speed, sprite,
     * four module mappings, three weapon entries, then four target speeds. A read failure is only
     * printed, which leaves the fields read so far in place.
     */
    public void load(SDKInputStream stream)
    {
        try {
            id = stream.read() & 0xff;
            loadCollision(stream);
            // The unsigned 16-bit value starts both life and maxLife, so the character begins at
            // full health.
            maxLife = life = stream.readShort() & 0xffff;
            regenerationAmount = stream.read() & 0xff;
            regenerationInterval = stream.read() & 0xff;
            speed = stream.read() & 0xff;
            baseAnimator._sprite = stream.read();
            // The turret shares the base sprite; only the animation ids differ between the two.
            turretAnimator._sprite = baseAnimator._sprite;
            rifleModuleMapping = (byte)stream.read();
            gunModuleMapping = (byte)stream.read();
            shModuleMapping = (byte)stream.read();
            stealthModuleMapping = (byte)stream.read();
            
            // Read player weapon
            for (int i = 0; i < 3; i++)
            {
                // The byte is masked and cast back to a signed byte, so a stored 0xFF becomes -1
                // and marks an empty slot.
                byte wpnType = (byte)(stream.read() & 0xff);
            
                if (wpnType != -1)
                {
                    // Filled weapons are packed from slot 0 upward, so a gap in the stream leaves
                    // no hole in weaponClass.
                    weaponClass[numWeapons] = GameImpl.getWeaponClassByType(wpnType);
                    weaponAmmunition[numWeapons] = stream.readShort();
                    // The magazine starts full up to the weapon's capacity, for example 120 rounds
                    // with capacity 30 loads 30, and 12 rounds loads 12.
                    weaponMagazine[numWeapons] = (byte)Math.min(weaponAmmunition[numWeapons], weaponClass[numWeapons].bData[4]);
                    numWeapons++;
                }
                else
                {
                    // An empty slot still consumes its 2-byte ammunition field, which keeps the
                    // stream aligned for the next entry.
                    stream.readShort();
                }
            }
            // Slot 0 is selected first so that module mapping and target are set up before the
            // ammunition search below.
            setWeapon(currentWeapon);            
            
            // Check for any valid weapon.
            int i = 0;
            while (weaponAmmunition[currentWeapon] <= 0 && i < numWeapons)
            {
                // The loop tests before advancing, so a slot 0 with ammo is kept. If no slot has
                // ammo, it stops after numWeapons steps.
                setNextWeapon();
                ++i;
                
            }
            
            target.pistolHeadSpeed = stream.readShort() & 0xffff;
            // target.speed is assigned twice, so after these reads it holds the rifle body speed.
            target.pistolBodySpeed = target.speed = stream.readShort() & 0xffff;
            target.rifleHeadSpeed = stream.readShort() & 0xffff;
            target.rifleBodySpeed = target.speed = stream.readShort() & 0xffff;                                    

            // Any burst flag is cleared on load.
            isBurst = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one module mapping to both animators so that the body and weapon layers match.
     */
    public void setModuleMapping(int moduleMapping)
    {
        // Mappings 10 and 11 are drawn with mapping 7
        int currentModuleMapping = moduleMapping;
        
        if (moduleMapping == 10 ||
               moduleMapping == 11)
        {
            currentModuleMapping = 7;
        }
           
        baseAnimator.SetModuleMapping(currentModuleMapping);
        turretAnimator.SetModuleMapping(currentModuleMapping);

        // These mappings use palette 0
        if (moduleMapping == 2 ||
                moduleMapping == 3 ||
                moduleMapping == 4 ||
                moduleMapping == 8)
        {
            // For other mappings the palette is left as it was.
            baseAnimator.SetPalette(0);
            turretAnimator.SetPalette(0);
        }
    }
    
    /**
     * Shows one queued message at a time for 30 frames. A new message is taken only on a frame
     * when the timer is already 0, so there is a one-frame gap between messages. When the queue is
     * empty speechStr becomes -1 and the timer stays 0, so draw() shows nothing.
     */
    public void updateSpeech()
    {
        if (speechInhibitor > 0)
        {
            speechInhibitor--;
        }
        
        if (speechTimer > 0)
            speechTimer--;
        else if ((speechStr = getRemoveSpeechMessage()) != -1)
        {
            speechTimer = 30;
        }
    }
    
    /**
     * Stores at the end index and advances it modulo 16 without checking the start index.
     */
    public void addSpeechMessage(int str)
    {
        speechMessagesQueue[speechMessageEnd] = (short)str;
        speechMessageEnd = (speechMessageEnd + 1) % 16;
    }
    
    /**
     * Pops from the start index; the slot is zeroed on removal so that an empty queue reads 0 at
     * the start and returns -1.
     */
    public int getRemoveSpeechMessage()
    {
        short str = -1;
        
        if (speechMessagesQueue[speechMessageStart] != 0)
        {
            str = speechMessagesQueue[speechMessageStart];
            speechMessagesQueue[speechMessageStart] = 0;
            speechMessageStart = (speechMessageStart + 1) % 16;
        }
        
        return str;
    }

    /**
     * Sets the standing animations and caches the target rectangle from frame 15 of the target's
     * sprite; it needs target and the animation tables to be ready.
     */
    public void init()
    {
        baseAnimator.SetCrtAnim(A_BASE_STAND[orientation % 8]);
        turretAnimator.SetCrtAnim(A_TURRET_IDLE[orientation % 8]);
        
        target.targetRect = GameImpl.sprites[target.animator._sprite].RectFrame(15, 100, 100, 0);
    }
    
    /**
     * Folds the pressed keys into a direction. Each row of MAP_KP_ORIENTATION is [key,
     * fromDirection, toDirection] and applies only when its key is held and the running result
     * equals fromDirection. Starting from 8 (none), one row can set a plain direction and a later
     * row can turn that into a diagonal, so the row order decides the result. 8 is returned when
     * no row applies.
     */
    public int getMovingOrientation()
    {
        int newOrientation = 8;
        for (int i = 0; i < GameImpl.MAP_KP_ORIENTATION.length; i++)
        {
            if (playerIsKeyPressed(GameImpl.MAP_KP_ORIENTATION[i][0]))
            {
                if (newOrientation == GameImpl.MAP_KP_ORIENTATION[i][1])
                {
                    newOrientation = GameImpl.MAP_KP_ORIENTATION[i][2];
                }
            }
        }
        return newOrientation;
    }
    
    /**
     * Acts on a fresh fire press at most once every 200 ms. The choices are tried in order: leave
     * or strike from a hiding place, a combo kill, a stealth kill, a hiding place or explodable in
     * range, and finally firing or reloading. Every branch works by changing state.
     */
    public void updateCharacter()
    {         
        if ((System.currentTimeMillis() - timePressed) > 200 &&
                    playerIsNewKeyPressed(4112) ) // Fire / stealth kill key
        {
            timePressed = System.currentTimeMillis();
            // Inside a hiding place the key either starts the stealth kill on the enemy found by
            // state 13 or leaves with the state 15 animation.
            if (state == 13)
            {
                if (silentKillEnemyTarget != null) // Kill any enemy that is in range
                {
                    canStealthKill = true;
                    target.setUpdatedStealthAnimation();
                    setState(2);
                }
                else
                    setState(15);                                    
            }
            else if (canComboStealthKill)
            {         
                if (silentKillEnemyTarget != null)
                {
                    GameImpl.currentConsecutiveStealthKills++;
                    GameImpl.shouldCheckAchievements = true;
                    // During a combo the queued enemy dies at once, without waiting for the
                    // animation as state 2 does.
                    silentKillEnemyTarget.setState(1);
                    silentKillEnemyTarget = null;
                    // The detour through state 0 makes the following setState(2) run its entry
                    // actions again, since setState ignores a request for the current state.
                    setState(0);
                }
                setState(2);
                canStealthKill = false;
                hasDoneComboStealthKill = true;
            }
            else if (state != 2 && state != 3 && state != 8 && canStealthKill)
            {
                setState(2);
            }
            else
            {
                // Check if hiding place or explodable in range 
                if (target.state == 0)
                {
                    if (usableHidingPlace != null)
                    {
                        setState(14);
                        return;
                    }
                    for (int i = 0; i < GameImpl.numExplodables; i++)
                    {
                        if (GameImpl.explodables[i].isPlayerInActivateExplodableRange())
                        {
                            setState(16);
                            return;
                        }
                    }
                }
                
                // Firing and reloading are not started again while already shooting, reloading or
                // on the machinegun.
                if (state != 2 && state != 3 && state != 8)
                {   
                    if (weaponMagazine[currentWeapon] > 0)
                    {
                        setState(2);
                    }
                    else if (weaponAmmunition[currentWeapon] > 0)
                    {
                        setState(3);
                    }
                }
            }       
        }
    }

    /**
     * Called on each repeat while fire is held in state 2. It shoots if a round is loaded, reloads
     * if only the reserve is left, and otherwise drops back to state 0.
     */
    public void fire()
    {
        Debug.startTimer(1);
        
        if (weaponMagazine[currentWeapon] > 0)
        {
            shoot();
        }
        else if (weaponAmmunition[currentWeapon] > 0)
        {
           setState(3);
        }
        else
        {
           setState(0);
        }
        Debug.stopTimer(1);
    }
    
    /**
     * Both key helpers report no key at all while GameImpl.playState is 1, which blocks every
     * input path of this class in that play state.
     */
    public static boolean playerIsNewKeyPressed(int key)
    {
        if (GameImpl.playState == 1)
            return false;
        return SDKCanvas.isNewKeyPressed(key);
    }
 
    public static boolean playerIsKeyPressed(int key)
    {
        if (GameImpl.playState == 1)
            return false;
        return SDKCanvas.isKeyPressed(key);
    }


    /**
     * Per-frame update; super.update() runs first, then the timers, then the hiding-place search
     * and animation, and last the state switch, whose actions read the values refreshed above.
     */
    public void update()
    {
        super.update();
        
        // The check is >= 0, so the counter rests at -1 rather than 0.
        if (orientationChangeTimer >= 0)
        {
            orientationChangeTimer--;
        }
        
        if (damageTimer > 0)
        {
            damageTimer--;
        }
        
        if (lifeTimer > 0)
        {
            lifeTimer--;
        }        
        
        // The combo window counts frames only while canComboStealthKill is set. It closes on the
        // 27th frame (comboTimer goes 0..26 and the test is 26 > 25) or on the frame after a combo
        // kill is made.
        if ((canComboStealthKill && (comboTimer++ > 25)) || hasDoneComboStealthKill)
        {
            canComboStealthKill = false;
            hasDoneComboStealthKill = false;
            comboTimer = 0;
        }
        
        updateSpeech();

        timer++;
                
        // With an interval of 30 and an amount of 2, life gains 2 on every 30th frame, capped at
        // maxLife.
        if (timer % regenerationInterval == 0)
        {
            life += regenerationAmount;                    
            if (life > maxLife)
            {
                life = maxLife;
            }
        }
                                
        // The search is skipped while entering, inside or leaving a hiding place, so the place in
        // use is not lost.
        if (state != 13 && state != 14 &&
                state != 15)
        {            
            usableHidingPlace = null;
            for (int i = 0; i < GameImpl.numHidingPlaces; i++)
            {             
                // RectFrame is called for its side effect of filling XSprite._rect; the horizontal
                // centre (left plus half the width), in fixed point, is added to the place's x
                // before the distance test against the radius in bData[4] pixels.
                GameImpl.sprites[GameImpl.hidingPlaces[i].bData[0]].RectFrame(GameImpl.hidingPlaces[i].bData[1], 0, 0, 0);
                if (Utils.Distance(GameImpl.hidingPlaces[i].posX +
                        ((XSprite._rect[0] + ((XSprite._rect[2] - XSprite._rect[0]) >> 1)) << 8) - posX,
                        GameImpl.hidingPlaces[i].posY - posY) < GameImpl.hidingPlaces[i].bData[4] << 8)
                {
                    // The first place in range wins, even if another one is nearer.
                    usableHidingPlace = GameImpl.hidingPlaces[i];
                    break;
                }
            }            
        }

        if (usableHidingPlace != null)
        {
            usableHidingPlace.update();
        }
        
        baseAnimator.UpdateCrtAnim();

        // The turret animator and the weapon keys are skipped while dying, hidden or picking up.
        if (state != 6 && state != 13 &&
                    state != 4 )
        {
                   
            // Next to a machinegun the key mounts or leaves the gun, and the return ends this
            // frame's update early. Otherwise it cycles weapons unless GameImpl.player has a
            // stealth kill available.
            if (playerIsNewKeyPressed(32)) // Next weapon or use machinegun
            {   
                if (machinegun != null)
                {
                    if (state != 8)
                    {
                        if (machinegun.useMachinegun(true))
                        {                                
                            setState(8);                     
                        }
                    }                        
                    else
                    {
                        setState(0);
                    }
                    return;
                }
                else if (!GameImpl.player.canStealthKill && !GameImpl.player.canComboStealthKill)
                {
                    GameImpl.hudChangeToNextWeapon = false;
                    setNextWeapon();              
                }
            }

            // Manual reload is refused on the machinegun, when level flag 2 is set, and for weapon
            // type 3.
            if (playerIsNewKeyPressed(128) && 
                    state != 8 && 
                    !Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2) && 
                    getWeponType() != 3) // Reload
            { 
                setState(3);                
            }

            turretAnimator.UpdateCrtAnim();
            
            // During a burst the turret animation advances up to 4 extra frames (5 in all) per
            // update, stopping early at its end.
            if (isBurst)
            {                               
                for (int i = 0; i < 4; i++)
                {
                    if (!turretAnimator.IsCrtAnimEnded())
                        turretAnimator.UpdateCrtAnim();
                    else
                        break;
                }
            }
        }
        
        switch (state)
        {
            // Idle: in aim mode the body turns to the turret direction, otherwise a movement key
            // switches to running and the break skips firing for this frame.
            case 0:
                if (target.mode == 1)
                {
                    target.updateControl();
                    int turretOrientation = getTurretOrientation();
                    
                    if (turretOrientation != orientation)
                    {                                                
                        setOrientation(turretOrientation);
                    }
                }
                else
                {
                    int newOrientation = getMovingOrientation();
                    if (newOrientation != 8)
                    {
                        int oldOrientation = orientation;
                        setOrientation(newOrientation);
                        if (oldOrientation != newOrientation)
                        {
                            target.update();
                        }

                        setState(1);

                        break;
                    }
                }

                updateCharacter();
                updateTurretAnimation();
                target.update();
                
                break;
            // Running: no key returns to idle. Turns wait for orientationChangeTimer, which limits
            // changes of direction to about one every six frames.
            case 1:
                int newOrientation = getMovingOrientation();
                
                if (newOrientation == 8)
                {
                    setState(0);
                }
                else
                {
                    int oldOrientation = orientation;
                    
                    if (orientationChangeTimer <= 0)
                    {
                        setOrientation(newOrientation);
                    }
                    
                    if (oldOrientation != newOrientation)
                    {
                        target.update();                            
                    }
                    
                    updateMovement();
                }                    
                                
                // Cover is re-evaluated after moving; when it newly applies, the slide state runs
                // and the character keeps moving until blocked.
                boolean oldCoverState = isCovered;
                setCoverState(GameImpl.canCover(posX >> 8, posY >> 8, orientation, isCovered));
                                  
                if (isCovered && !oldCoverState)
                {
                    setState(10);
                }
                
                updateTurretAnimation();                
                target.update();
                updateCharacter();
                
                break;
            // Shooting or stealth kill. On the last frame of a stealth animation it looks for a
            // second live, on-screen enemy within 17920 (70 pixels in fixed point) to chain a
            // combo kill.
            case 2:
                updateCharacter();
                if (canStealthKill && !canComboStealthKill && 
                        baseAnimator._crt_aframe >= baseAnimator.GetCrtAnimLength() - 1)
                {
                    for (int i = 0; i < GameImpl.numAreaEnemies; i++)
                    {
                        Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];
                        
                        if (enemy.isOnScreen() && enemy.state != 1 &&
                                enemy.state != 17 && enemy != target.enemyTarget && 
                                Utils.Distance(posX - enemy.posX, posY - enemy.posY)
                                < 17920)
                        {                        
                            target.enemyTarget = enemy;                                                
                            setState(2);
                            canComboStealthKill = true;
                            target.setUpdatedStealthAnimation();
                            break;
                        }
                    }
                }
                
                // While a silent kill is pending, the enemy dies when the base animation ends, and
                // the break skips all firing logic meanwhile.
                if (silentKillEnemyTarget != null)
                {
                    if (baseAnimator.IsCrtAnimEnded())
                    {
                        GameImpl.currentConsecutiveStealthKills++;
                        GameImpl.shouldCheckAchievements = true;
                        silentKillEnemyTarget.setState(1);
                        silentKillEnemyTarget = null;
                        canStealthKill = false;
                        setState(0);
                    }
                    break;
                }
                
                // The repeat fire fires exactly 3 frames after the last shot, for example shots at
                // timer 100, 103 and 106. Weapon type 0 also turns on burst mode and camera shake.
                if (timer - lastShotTime == 3 && playerIsKeyPressed(4112)) // fire rate
                {
                    if (getWeponType() == 0)
                    {
                        isBurst = true;
                        target.setBurst(true);
                        Camera.setShake(true);
                    }
                    fire();
                }
                   
                // The state ends only when the shoot animation has finished and the key is
                // released.
                if (turretAnimator.IsCrtAnimEnded() && !playerIsKeyPressed(4112))
                {
                    setState(0);
                }
                
                target.update();
                
                break;
                
            // Reloading: the magazine is refilled when the turret reload animation ends.
            case 3:
                if (turretAnimator.IsCrtAnimEnded())
                {
                    reload();
                    setState(0);
                }

                target.update();

                break;        
                
            // Pick-up: the put-down animation leads into browsing (phase 1), which lasts until
            // endPickUp sets phase 2; the end of that animation returns to idle.
            case 4:
                if (baseAnimator.IsCrtAnimEnded() && pickUpPhase == 0)
                {
                    baseAnimator.SetCrtAnim(A_BROWSING[orientation]);
                    pickUpPhase = 1;
                }
                
                if (baseAnimator.IsCrtAnimEnded() && pickUpPhase == 2)
                {
                    // Clear the runtime animation flag set for this phase
                    baseAnimator._flags &= ~0x1000;
                    setState(0);
                }
                break;
                
            case 5:
                updatePath();
                break;
                
            case 6:
                if (baseAnimator.IsCrtAnimEnded())
                {
                    GameImpl.setPlayState(2);
                }
                break;
                
            // Jump: from frame 4 on, the character covers an equal share of the remaining distance
            // each frame. With 800 units left and 4 frames remaining it moves 200, then 600/3 =
            // 200, and so on, so it arrives linearly at the landing spot.
            case 7:
                if (baseAnimator.IsCrtAnimEnded()) // Enter cover by jump
                {
                    // Landing always leaves cover; a death received mid-jump is applied only now.
                    setCoverState(false);
                    if (isDyingAfterJump)
                    {
                        setState(6);
                    }
                    else
                    {                    
                        posX = jumpLandingX;
                        posY = jumpLandingY;
                        setState(0);
                    }
                }
                else if (baseAnimator._crt_aframe > 3)
                {
                    // Add movement for last frames
                    int nframesremaining = baseAnimator.GetCrtAnimLength() - 
                                                baseAnimator._crt_aframe - 1;
                    if (nframesremaining > 0)
                    {
                        posX += (jumpLandingX - posX) / (nframesremaining );
                        posY += (jumpLandingY - posY) / (nframesremaining );                    
                    }
                    else
                    {
                        posX = jumpLandingX;
                        posY = jumpLandingY;
                    }
                }
                break;
                
            // On the machinegun the character's position and facing are copied from the gun each
            // frame.
            case 8:
                updateCharacter();
                machinegun.updateControl();
                posX = machinegun.getGunnerPositionX();
                posY = machinegun.getGunnerPositionY();
                setOrientation(machinegun.orientation);
                break;
                
            // Slide into cover: it moves in a straight line each frame at half speed while
            // covered, until a wall or a colliding enemy stops it.
            case 10:
            {
                int speed2 = isCovered ? (speed >> 1) : speed;
                int d0 = posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[orientation]);
                int d1 = posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[orientation]);
                
                if (!GameImpl.isCollisionPassable(d0 >> 8, d1 >> 8)) // Collision
                {
                        setState(0);
                        return;
                }
                
                for (int i = 0; i < GameImpl.numAreaEnemies; i++) // Collision with enemies
                {
                    Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];

                    if (enemy.state != 1 && 
                            Utils.isColliding(d0 >> 8, d1 >> 8, bData,
                                            enemy.posX >> 8, enemy.posY >> 8, enemy.getEnemyClass().bData))
                    {
                        setState(0);
                        return;
                    }
                }
                
                posX = d0;
                posY = d1;
                break;
            }
            // Hidden: the first live enemy within the hiding place's bData[5] radius becomes the
            // silent-kill target, and the target is released when it walks out of that radius.
            case 13:
                if (silentKillEnemyTarget == null)
                {
                    for (int i = 0; i < GameImpl.numAreaEnemies; i++)
                    {
                        Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];
                        
                        if (enemy.state != 1 &&
                                enemy.state != 17 &&
                                Utils.Distance(enemy.posX - usableHidingPlace.posX, enemy.posY - usableHidingPlace.posY) <= 
                                usableHidingPlace.bData[5] << 8)
                        {
                            silentKillEnemyTarget = enemy;
                            target.enemyTarget = silentKillEnemyTarget;
                            target.setState(2);
                            canStealthKill = true;
                            target.setUpdatedStealthAnimation();
                            break;
                        }
                    }                        
                }
                else if (Utils.Distance(silentKillEnemyTarget.posX - usableHidingPlace.posX, 
                        silentKillEnemyTarget.posY - usableHidingPlace.posY) > 
                      usableHidingPlace.bData[5] << 8)
                {
                    silentKillEnemyTarget = null;
                    canStealthKill = false;
                }
                updateCharacter();
                break;
            // Entering and leaving a hiding place play fixed animations 268 and 269, then move on
            // to hidden or idle.
            case 14:
                if (baseAnimator.IsCrtAnimEnded())
                {
                    setState(13);
                }
                break;
            case 15:
                if (baseAnimator.IsCrtAnimEnded())
                {
                    setState(0);
                }
                break;
            // Explodable: base animation is advanced here as well as above, so it runs at double
            // speed; at its end the first explodable in range is set to state 1.
            case 16:
                if (baseAnimator.IsCrtAnimEnded())
                {
                    for (int i = 0; i < GameImpl.numExplodables; i++)
                    {                            
                        if (GameImpl.explodables[i].isPlayerInActivateExplodableRange())
                        {
                            GameImpl.explodables[i].setState(1);
                            break;
                        }
                    }
                    setState(0);
                }
                else
                    baseAnimator.UpdateCrtAnim();
                break;
            default:
                break;        
        }
        
        // Outside state 2 the stealth option is rebuilt each frame: it is offered when the target
        // is locked (not in aim mode) on a live enemy within 10240 (40 pixels in fixed point).
        if (state != 2)
        {
            canStealthKill = false;
            if (!canComboStealthKill && !canStealthKill && target.isLocked() && 
                    target.mode != 1)
            {
                if (target.enemyTarget != null && target.enemyTarget.state != 1 &&
                        target.enemyTarget.state != 17 && 
                        Utils.Distance(posX - target.enemyTarget.posX, posY - target.enemyTarget.posY)
                     < 10240)
                {
                    canStealthKill = true;
                    target.setUpdatedStealthAnimation();
                }                
            }
        }
        
        // An offered machinegun is forgotten once it is idle and the player has walked out of its
        // range.
        if (machinegun != null && 
                (machinegun.state == 0 &&
                 !machinegun.isPlayerInActivationRange()))
        {
            machinegun = null;            
        }        
    }
   
    /**
     * Refills the magazine to the lower of reserve and capacity without taking rounds from the
     * reserve, since the reserve already counts loaded rounds; for example a reserve of 7 with
     * capacity 30 loads 7.
     */
    public void reload()
    {
        byte magazine = (byte)Math.min(weaponAmmunition[currentWeapon], getWeponMagazine());
        
        weaponMagazine[currentWeapon] = magazine;
    }
    
    /**
     * Decides whether the weapon layer is drawn. State 2 falls through to true unless a stealth
     * kill is playing. The listed full-body states return false, and any other state shows the
     * layer unless the character is in cover.
     */
    public boolean drawTurret()
    {
        switch (state)
        {            
            case 2:
                if (canStealthKill || canComboStealthKill)
                    return false;
            case 3:
            case 8:
                return true;
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
                return false;                
        }
        
        if (isCovered)
            return false;
        
        return true;
    }
    
    /**
     * Draws the hidden state as nothing at all, then the optional selection marker, the base and
     * turret animations, and, unless dead or in state 9, the tracer, health bar, damage indicator
     * and speech.
     */
    public void draw(SDKGraphics gr)
    {
        if (state == 13)
        {
            return;
        }
        
        int xpos = posX >> 8;
        int ypos = posY >> 8;
        
        if (GameImpl.gameMode == 1 &&
                state != 6 && state != 9 &&
                type == 2)
        {
           int selectionIndex;
           int selectionFrame = 34;
           // The marker uses frame 34 unless an objective is active, in which case it shows the
           // frame for the objective's direction.
           if (GameImpl.currentObjective != -1 && GameImpl.objectiveOrientation < 16)
           {
               selectionIndex = GameImpl.objectiveOrientation;
               selectionFrame = F_SELECTION_PLAYER[selectionIndex];
           }
           
           GameImpl.sprites[8].DrawFrame(selectionFrame,
                (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
        }
        
        // Draw base
        baseAnimator.DrawCrtAnim(gr, xpos, ypos);
        
        // Draw turret
        if (drawTurret())
        {
            turretAnimator.DrawCrtAnim(gr, xpos, ypos);
        }       
      
        if (state == 6 || state == 9)
            return;
        
        if (GameImpl.gameMode == 1)
        {
            if (showTracer)
            {
                gr.setColor(0xffffff);
                gr.drawLine((startTracerX >> 8) - Camera.posX, 
                        (startTracerY >> 8) - Camera.posY,
                        (endTracerX >> 8) - Camera.posX, 
                        (endTracerY >> 8) - Camera.posY);
                // Cleared after one draw, so each shot's tracer is visible for a single frame.
                showTracer = false;
            }
            
            if (GameImpl.playState != 1)
            {               
                // The player always shows a bar; other characters show one only at half life or
                // below.
                if (this == GameImpl.player || life <= (maxLife >> 1))
                {                        
                    if ((lifeTimer & 0x2) == 0)
                        GameImpl.FillRect(gr, 0, (posX >> 8) - Camera.posX - 20, 
                            (posY >> 8) - Camera.posY - 55, 40, 5);

                    // The bar is 36 pixels at full life; for example life 50 of 100 gives 18.
                    int w = (life * 36) / maxLife;
                    GameImpl.FillRect(gr, 0xff00, (posX >> 8) - Camera.posX - 18,
                            (posY >> 8) - Camera.posY - 54, w, 3);
                }
            }
                
            if (damageTimer > 0 && GameImpl.player == this )
            {
            	GameImpl.sprites[10].DrawFrame(F_DAMAGE_SOURCE[damageOrientation],
            		(posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY, 0);
            }
            
            // Draw Speech
            if (speechTimer > 0)
            {
                SDKUtils.setFont(GameImpl.fonts[0]);
                // The string is fetched and wrapped to width 160 on each frame while it is shown.
                SDKUtils.getString(speechStr, GameImpl.string);
                GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string, GameImpl.wrapOffsets, 160, (short) 124);
                SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, 1, GameImpl.wrapOffsets[0], (posX >> 8) - Camera.posX, (posY >> 8) - Camera.posY - 55, 33);
            }
        }
    }
   
    /**
     * Reads the muzzle offset from sprite 0: the first animation frame of the shoot animation for
     * that direction, then the last module of that frame (the entry just before the next frame's
     * module offset). An orientation of 8 or more returns the fallback.
     */
    public static int getWeaponPosXOrientation(int orientaion)
    {
        if (orientaion < 8) // Bounds check on orientation
        {
            XSprite sprite = GameImpl.sprites[0];
            int aframe = sprite._aframes_id[sprite._animations_af_offset[A_TURRET_SHOOT[orientaion]]];
            int module = sprite._frames_fm_offset[aframe + 1];
            return sprite._fmodules_ox[module - 1];
        }
        
        return 0;
    }
    
    public static int getWeaponPosYOrientation(int orientaion)
    {
        if (orientaion < 8) // Bounds check on orientation
        {
            XSprite sprite = GameImpl.sprites[0];
            int aframe = sprite._aframes_id[sprite._animations_af_offset[A_TURRET_SHOOT[orientaion]]];
            int module = sprite._frames_fm_offset[aframe + 1];
            return sprite._fmodules_oy[module - 1];
        }
        
        return 40;
    }
    
    /**
     * Changes the turret animation only when the wanted id differs, which keeps a running
     * animation from restarting every frame.
     */
    void updateTurretAnimation()
    {
        int turretAnim = getTurretAnim(getTurretOrientation());
        
        if (turretAnim != turretAnimator._crt_anim)
        {
            turretAnimator.SetCrtAnim(turretAnim);
            
            //Force frame of this animation to anim frame of base animaton.
            if (turretAnimator.GetCrtAnimLength() != 0)
            {
                // The new animation starts at the base animation's frame modulo its own length,
                // for example base frame 7 with turret length 4 gives frame 3, so the two layers
                // stay in step.
                turretAnimator.SetCrtAFrame(baseAnimator._crt_aframe % turretAnimator.GetCrtAnimLength());
            }
            
            weaponPosX = getWeaponPosXOrientation(getTurretOrientation());
            weaponPosY = getWeaponPosYOrientation(getTurretOrientation());                        
        }
    }
    
    /**
     * Chooses the weapon-layer animation from state, cover, target lock, level flag 2 and weapon
     * type; reload has no grenade variant, so type 3 uses the default reload.
     */
    int getTurretAnim(int turretOrientation)
    {
        switch (state)
        {
            // The machinegun pose ignores cover and weapon type.
            case 8:
                return A_TURRET_MACHINEGUN_SHOOT[turretOrientation];
            case 5:
            case 1:
                if (!isCovered)
                {
                    if (target.isLocked())
                    {
                        if (Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2))
                        {
                            return A_TURRET_RUN[turretOrientation];
                        }
                        else
                        {
                            switch (getWeponType()) 
                            {
                                case 1:
                                    return A_TURRET_GUN_AIM[turretOrientation];
                                case 2:
                                    return A_TURRET_SHOTGUN_AIM[turretOrientation];
                                case 3:
                                    return A_TURRET_GRENADE_AIM[turretOrientation];         
                                default:
                                    return A_TURRET_AIM[turretOrientation];
                            }
                        }
                    }
                    else
                    {
                        return A_TURRET_RUN[turretOrientation];
                    }
                }
                
                // Reached whenever a running or path-walking character is in cover.
                return A_TURRET_IDLE[turretOrientation];                  
                
            case 0:
                if (!isCovered)
                {
                    if (target.isLocked())
                    {
                        if (Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2))
                        {
                            return A_TURRET_IDLE[turretOrientation];
                        }
                        else
                        {
                            switch (getWeponType()) 
                            {    
                                case 1:
                                    return A_TURRET_GUN_AIM[turretOrientation];
                                case 2:
                                    return A_TURRET_SHOTGUN_AIM[turretOrientation];
                                case 3:
                                    return A_TURRET_GRENADE_AIM[turretOrientation];
                                default:
                                    return A_TURRET_AIM[turretOrientation];
                            }
                        }
                    }
                    else
                    {
                        return A_TURRET_IDLE[turretOrientation];
                    }
                }
                
                return A_TURRET_IDLE[turretOrientation];             
            case 2:
            case 12:
                if (!isCovered)
                {
                    switch (getWeponType()) 
                    {                    
                        case 1:
                            return A_TURRET_GUN_SHOOT[turretOrientation];
                        case 2:
                            return A_TURRET_SHOTGUN_SHOOT[turretOrientation];
                        case 3:
                            return A_TURRET_GRENADE_SHOOT[turretOrientation];
                        default:
                            return A_TURRET_SHOOT[turretOrientation];
                    }
                }
                else
                {
                    switch (getWeponType()) 
                    {                    
                        case 1:
                            return A_TURRET_GUN_COVER_SHOOT[turretOrientation];
                        case 2:
                            return A_TURRET_SHOTGUN_COVER_SHOOT[turretOrientation];
                        case 3:
                            return A_TURRET_GRENADE_COVER_SHOOT[turretOrientation];                    
                        default:
                            return A_TURRET_COVER_SHOOT[turretOrientation];
                    }
                }
                         
            case 3:
                if (!isCovered)
                {
                    switch (getWeponType()) 
                    {                    
                        case 1:
                            return A_TURRET_GUN_RELOAD[turretOrientation];
                        case 2:
                            return A_TURRET_SHOTGUN_RELOAD[turretOrientation];
                        default:
                            return A_TURRET_RELOAD[turretOrientation];
                    }
                }
                else
                {
                    switch (getWeponType()) 
                    {                    
                        case 1:
                            return A_TURRET_GUN_COVER_RELOAD[turretOrientation];
                        case 2:
                            return A_TURRET_SHOTGUN_COVER_RELOAD[turretOrientation];
                        default:
                            return A_TURRET_COVER_RELOAD[turretOrientation];
                    }
                }
        }
        // Any state not listed uses the idle pose.
        return A_TURRET_IDLE[turretOrientation];
    }

    /**
     * The machinegun, weapon type 2 and path walking keep the weapon pointed along the body;
     * otherwise the target decides the direction.
     */
    int getTurretOrientation()
    {
        if (state == 8 || 
                getWeponType() == 2 ||
                state == 5)
        {
            return orientation;
        }

        return target.getTurretOrientationToTarget();
    }
    
    /**
     * Ignores a request for the current state, so entry actions such as firing in state 2 run only
     * on a real change.
     */
    public void setState(int stateID)
    {
        if (stateID == state)
            return;
                
        // previous state
        switch (state)
        {
            // Leaving the shooting state unlocks the target and ends any burst and camera shake.
            case 2:
                target.blockTarget(false);
                if (isBurst)
                {
                    isBurst = false;
                    target.setBurst(false);
                    Camera.setShake(false);                
                }
                break;
            case 8:
                if (machinegun != null)
                {
                    machinegun.useMachinegun(false);
                }
                break;
            // Leaving the hidden state releases the hiding place, so usableHidingPlace must still
            // be set at that moment.
            case 13:
                usableHidingPlace.setState(0);
                break;
        }
                
        // state is assigned before the entry actions because setBaseAnimation reads it.
        state = stateID;
                        
        // update states
        switch (state)
        {
            case 1:
                counterDustFrames = 0;
                setBaseAnimation();
                break;
            case 4:
                pickUpPhase = 0;
                setBaseAnimation();
                break;
            case 5:
                isCovered = false;
                counterDustFrames = 0;
                setBaseAnimation();
                break;
            case 6:
                setBaseAnimation();
                target.setState(6);
                break;
            // Entering the shooting state fires the first shot at once and locks the target,
            // unless a stealth kill is being started, in which case the target's enemy becomes the
            // silent-kill victim.
            case 2:
                if (!canStealthKill && !canComboStealthKill)
                {
                    shoot();
                    target.blockTarget(true);
                }
                else 
                {
                    silentKillEnemyTarget = target.enemyTarget;
                }

                setBaseAnimation();
                break;
            case 13:
                // Only type 2 occupies the hiding place and changes its animation; for other types
                // only the state number changes.
                if (type == 2)
                {
                    usableHidingPlace.setState(1);
                    setBaseAnimation();
                }
                break;
            default:
                setBaseAnimation();
                break;
        }        
    }

    /**
     * A real turn restarts the base animation and resets the six-frame turn delay used while
     * running.
     */
    public void setOrientation(int value)
    {
        if (orientation == value)
            return;
        
        orientationChangeTimer = 6;
        orientation = value;
        setBaseAnimation();
    }

    /**
     * Clears both runtime flags before choosing, so only states that set them again keep them; it
     * ends by re-deriving the turret animation.
     */
    public void setBaseAnimation()
    {
        // remove flags
        baseAnimator._flags &= ~0x800;
        baseAnimator._flags &= ~0x1000;
        // remove flags
        
        switch (state)
        {
            case 0:                
                if (!isCovered)
                {
                    if (target.isLocked())
                        baseAnimator.SetCrtAnim(A_BASE_AIM[orientation]);
                    else
                        baseAnimator.SetCrtAnim(A_BASE_STAND[orientation]);
                }
                else
                    baseAnimator.SetCrtAnim(A_BASE_COVER_STAND[orientation]);
                break; 
            case 8:
               baseAnimator.SetCrtAnim(A_BASE_AIM[orientation]);
               break;
            case 1:
                if (!isCovered)
                    baseAnimator.SetCrtAnim(A_BASE_RUN[orientation]);
                else 
                    baseAnimator.SetCrtAnim(A_BASE_COVER_RUN[orientation]);
                break;
            case 5:                
                if (!isCovered)
                    baseAnimator.SetCrtAnim(A_BASE_RUN[orientation]);
                else 
                    baseAnimator.SetCrtAnim(A_BASE_COVER_RUN[orientation]);
                break;
            case 2:
                // A combo kill takes precedence over a single stealth kill when both flags are
                // set.
                if (canComboStealthKill)
                {
                    baseAnimator.SetCrtAnim(A_STEALTH_COMBO_KILL[orientation]);
                }
                else if (canStealthKill)
                {
                    baseAnimator.SetCrtAnim(A_STEALTH_KILL[orientation]);
                }
                else
                {                    
                    if (!isCovered)
                    {
                        baseAnimator.SetCrtAnim(A_BASE_AIM[orientation]);
                    }
                    else
                    {
                        baseAnimator.SetCrtAnim(A_BASE_COVER_AIM[orientation]);
                    }
                }
                break;
            case 12:
                if (canStealthKill)
                {
                    baseAnimator.SetCrtAnim(A_BROWSING[orientation]);
                }
                else if (!isCovered)
                {
                    baseAnimator.SetCrtAnim(A_BASE_AIM[orientation]);
                }
                else
                {
                    baseAnimator.SetCrtAnim(A_BASE_COVER_AIM[orientation]);
                }
                break;
            case 3:
                if (!isCovered)
                {
                    baseAnimator.SetCrtAnim(A_BASE_AIM[orientation]);
                }
                else
                {
                    baseAnimator.SetCrtAnim(A_BASE_COVER_AIM[orientation]);
                }
                break;
            case 4:
                switch (pickUpPhase)
                {
                    case 2:
                        baseAnimator._flags |= 0x1000;
                        baseAnimator.SetCrtAnim(A_PUT_WEAPON_DOWN[orientation]);
                        break;
                    case 1:
                        baseAnimator.SetCrtAnim(A_BROWSING[orientation]);
                        break;
                    case 0:
                        baseAnimator.SetCrtAnim(A_PUT_WEAPON_DOWN[orientation]);
                        break;                    
                }                
                break;
            // Death uses the explosion animation when getBlasted set isBlasted, otherwise the
            // rifle death.
            case 6:
                if (isBlasted)
                {
                    baseAnimator.SetCrtAnim(A_DELTA_ANIM_DIE_EXPLOSION[orientation]);
                }
                else
                {
                    baseAnimator.SetCrtAnim(A_DELTA_ANIM_DIE_RIFLE[orientation]);
                }
                
                baseAnimator._flags |= 0x800;
                break;        
            case 7:
                baseAnimator.SetCrtAnim(A_JUMP_OVER_COVER[orientation]);
                break;   
            case 10:
                baseAnimator.SetCrtAnim(A_SLIDE_IN_COVER[orientation]);
                break;
            case 14:
                baseAnimator.SetCrtAnim(268);
                break;
            case 15:
                baseAnimator.SetCrtAnim(269);
                break;
            case 16:
                baseAnimator.SetCrtAnim(A_BROWSING[orientation]);
                baseAnimator._flags |= 0x800;
                break;
                
        }

        updateTurretAnimation();
    }

    /**
     * Any change of cover forces state 0, which runs the old state's exit actions and picks the
     * matching stand or cover animation.
     */
    public void setCoverState(boolean value)
    {
        if (isCovered != value)
        {              
            isCovered = value;
            setState(0);
        }
    }

    /**
     * Moves one step along orientation, at half speed in cover (speed 3 becomes 1). Enemies, cover
     * jumps and walls are checked, then the position is clamped to the map or play area.
     */
    public void updateMovement()
    {   
        int speed2 = isCovered  ? (speed >> 1) : speed;
        int d0 = posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[orientation]);
        int d1 = posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[orientation]);
        for (int i = 0; i < GameImpl.numAreaEnemies; i++) // Collision with enemies
        {
            Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];
            
            // An enemy blocks only if the new spot collides and the old one did not, so two
            // characters that already overlap can still move apart.
            if (enemy.state != 1 && enemy.state != 17 && 
                    Utils.isColliding(d0 >> 8, d1 >> 8, bData,
                                    enemy.posX >> 8, enemy.posY >> 8, enemy.getEnemyClass().bData) &&
                !Utils.isColliding(posX >> 8, posY >> 8, bData,
                                    enemy.posX >> 8, enemy.posY >> 8, enemy.getEnemyClass().bData))                                    
            {
                setState(0);
                return;
            }
        }
                       
        // A cover tile that canJump can clear starts a jump; canJump has already stored the
        // landing spot, and the step itself is still applied below.
        if (GameImpl.isCollisionCover(d0 >> 8 , d1 >> 8) && canJump(d0,d1))  // Jump over cover
        {
            setState(7);
        }
        else if (!GameImpl.isCollisionPassable(d0 >> 8, d1 >> 8)) // Collision
        {
            // Into a wall the character tries to slide sideways; if no side is open it stays where
            // it is.
            int newOrientation = getSlidingOrientation(d0, d1, d0, d1);
            
            if (newOrientation != 8)
            {
                d0 = posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[newOrientation]);
                d1 = posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[newOrientation]);
            }
            else
            {
                d0 = posX;
                d1 = posY;
            }
        }
        
        else if (!GameImpl.isCollisionPassable((d0 + (speed2 * GameImpl.X_ORIENTATION_FACTOR[orientation])) >> 8,
                                          (d1 + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[orientation])) >> 8))
        {        
            int newOrientation = getSlidingOrientation(d0 + (speed2 * GameImpl.X_ORIENTATION_FACTOR[orientation]),
                                                   d1 + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[orientation]),
                                                   d0, d1);
            
            if (newOrientation != 8)
            {
                d0 = posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[newOrientation]);
                d1 = posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[newOrientation]);
            }
        }
        
        posX = d0;
        posY = d1;
        
       // Map bounds
        int mapRpos = Map._map_w;
        int mapLpos = 0;
        int mapTpos = 0;
        int mapBpos = Map._map_h;
        
        // A play-area limit of -1 on the right means no limit, so the full map size is used.
        if (GameImpl.playAreaRightLimit != -1)
        {
            mapRpos = GameImpl.playAreaRightLimit;
            mapLpos = GameImpl.playAreaLeftLimit;
            mapTpos = GameImpl.playAreaTopLimit;
            mapBpos = GameImpl.playAreaBottomLimit;            
        }
        
        // A 10-pixel margin is kept from every edge; for example a map height of 480 limits y to
        // 10..470 pixels.
        if (posY >> 8 < 10 + mapTpos)
        {
            posY = (10 + mapTpos) << 8;
        }          
        if (posY >> 8 > mapBpos - 10)
        {
            posY = (mapBpos - 10) << 8;
        }
        
        if (posX >> 8 < mapLpos + 10)
        {
            posX = (mapLpos + 10) << 8;
        }
        if (posX >> 8 > mapRpos - 10)
        {
            posX = (mapRpos - 10) << 8;
        }        
    }

    /**
     * Finds a way round a wall. The sides are two steps either way round the eight-direction
     * circle, and the diagonals one step. For tiles 1 to 3 away on one side, the first open one
     * chooses that side; the diagonal toward it is preferred if the next step there is passable,
     * then the full sidestep. Returns 8 when nothing fits.
     */
    private int getSlidingOrientation(int xCheck, int yCheck, int fromX, int fromY)
    {   
        int speed2 = isCovered  ? (speed >> 1) : speed;
        int xCheckOrignial = xCheck;
        int yCheckOriginal = yCheck;
        
        int sideOrientation = (orientation + 6) % 8;        
        int sideOrientation2 = (orientation + 2) % 8;
        int sideOrientation3 = (orientation + 7) % 8;
        int sideOrientation4 = (orientation + 1) % 8;
        
        for (int i = 1; i < 4; i++) // check up to 3 tiles to each side
        {
            if (GameImpl.isCollisionPassable(
                    (fromX >> 8) + (i * Map.collision_tile_h *
                                        GameImpl.X_ORIENTATION_DX_FACTOR[sideOrientation]),
                    (fromY >> 8) + (i * Map.collision_tile_w * 
                                    GameImpl.Y_ORIENTATION_DY_FACTOR[sideOrientation])) )
            {
                if (GameImpl.isCollisionPassable((posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[sideOrientation3])) >> 8,
                                      (posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[sideOrientation3])) >> 8))
                    return sideOrientation3;
                else if (GameImpl.isCollisionPassable((posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[sideOrientation])) >> 8,
                                      (posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[sideOrientation])) >> 8))
                    return sideOrientation;
            }
            else if (GameImpl.isCollisionPassable(
                    (fromX >> 8) + (i * Map.collision_tile_h * 
                                        GameImpl.X_ORIENTATION_DX_FACTOR[sideOrientation2]),
                    (fromY >> 8) + (i * Map.collision_tile_w *
                                        GameImpl.Y_ORIENTATION_DY_FACTOR[sideOrientation2])))
            {
                if (GameImpl.isCollisionPassable((posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[sideOrientation4])) >> 8,
                                      (posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[sideOrientation4])) >> 8))
                    return sideOrientation4;
                else if (GameImpl.isCollisionPassable((posX + (speed2 * GameImpl.X_ORIENTATION_FACTOR[sideOrientation2])) >> 8,
                                      (posY + (speed2 * GameImpl.Y_ORIENTATION_FACTOR[sideOrientation2])) >> 8))
                    return sideOrientation2;
            }                        
        }
        
        return 8;
    }

    /**
     * Takes the direction of the next path segment, or of the previous one at the last node; a
     * single-node path keeps the turret direction.
     */
    int getMovementOrientation()
    {
        int dx, dy;
        if (pathIndex < pathLength - 1)
        {
            dx = pathX[pathIndex + 1] - pathX[pathIndex];
            dy = pathY[pathIndex + 1] - pathY[pathIndex];
        }
        else if (pathIndex > 0)
        {
            dx = pathX[pathIndex] - pathX[pathIndex -1];
            dy = pathY[pathIndex] - pathY[pathIndex -1];        
        }
        else
        {
            return getTurretOrientation();
        }
        
        return GameImpl.getOrientation(dx << 8, dy << 8);
    }
    
    /**
     * Walks the path one frame at a time. At the end it runs an allied character's waypoint script
     * once, re-checks cover and returns to idle; the same end block is repeated after moving so
     * that arrival is handled in the same frame.
     */
    public void updatePath()
    {    
        if (pathIndex >= pathLength - 1)
        {
            pathIndex = 0;
            pathLength = 0;
            
            if (type == 16)
            {
                AlliedCharacter character = (AlliedCharacter)this;

                if ((character.waypointsFlags[character.currentWaypoint] & 
                        0x200) != 0 &&
                            character.waypointsScripts[character.currentWaypoint] > 0)
                {
                    // The script id is set to -1 after spawning, so the waypoint does not run it
                    // again.
                    GameImpl.vm.spawnInstanceByID(character.waypointsScripts[character.currentWaypoint], -1);
                    character.waypointsScripts[character.currentWaypoint] = -1;
                }  
            }

            setCoverState(GameImpl.canCover(posX >> 8, posY >> 8, orientation, isCovered));
            setState(0);                    
            setBaseAnimation();

            return;
        }
        
        // A next tile of collision value 1 followed by one of value 15 starts a jump. The landing
        // spot is the second tile, and the path skips two nodes.
        if (pathIndex < pathLength - 3 && 
                Map.getCollision(pathY[pathIndex + 1] * Map._coll_map_tw + pathX[pathIndex + 1]) == 1 &&
                Map.getCollision(pathY[pathIndex + 2] * Map._coll_map_tw + pathX[pathIndex + 2]) == 15)
        {                        
            jumpLandingX = pathX[pathIndex + 2] * Map.collision_tile_h << 8;
            jumpLandingY = pathY[pathIndex + 2] * Map.collision_tile_w << 8;
            setOrientation(GameImpl.getOrientation(
                    (pathX[pathIndex + 2] - pathX[pathIndex]) << 8, 
                    (pathY[pathIndex + 2] - pathY[pathIndex]) << 8));
            pathIndex += 2;
            setState(7);            
        }        
        else
        {
            int speed2 = isCovered ? (speed >> 1) : speed;
            int dx, dy;
                         
            dx = pathX[pathIndex + 1] - pathX[pathIndex];
            dy = pathY[pathIndex + 1] - pathY[pathIndex];
            
            setOrientation(getMovementOrientation());
            
            // Diagonal steps use 179 in place of 256 (about 0.70, near 1/sqrt(2)), so diagonal
            // speed roughly matches straight speed; for example speed 2 moves 358 units on each
            // axis instead of 512.
            if (dx * dy != 0) // Diagonal
            {
                posX += ((dx * speed2 * 179));
                posY += ((dy * speed2 * 179));
            }
            else
            {
                posX += ((dx * speed2) << 8);
                posY += ((dy * speed2) << 8);
            }
            
            // A node is passed once the position crosses the next node's pixel coordinate along
            // the axis of motion, checking x first, then y.
            if (dx > 0 && (posX >> 8) > (pathX[pathIndex + 1] * Map.collision_tile_h))
            {
                pathIndex++;
            }
            else if (dx < 0 && (posX >> 8) < (pathX[pathIndex + 1] * Map.collision_tile_h) )
            {
                pathIndex++;
            }
            else if (dy > 0 && (posY >> 8) > (pathY[pathIndex + 1] * Map.collision_tile_w))
            {
                pathIndex++;
            }
            else if (dy < 0 && (posY >> 8) < (pathY[pathIndex + 1] * Map.collision_tile_w))
            {
                pathIndex++;
            }                        
        }
        
        if (pathIndex >= pathLength - 1)
        {
            pathIndex = 0;
            pathLength = 0;
            
            if (type == 16)
            {
                AlliedCharacter character = (AlliedCharacter)this;

                if ((character.waypointsFlags[character.currentWaypoint] & 
                        0x200) != 0 &&
                        character.waypointsScripts[character.currentWaypoint] > 0)
                {
                    GameImpl.vm.spawnInstanceByID(character.waypointsScripts[character.currentWaypoint], -1);
                    character.waypointsScripts[character.currentWaypoint] = -1;
                }                
            }
            
            setCoverState(GameImpl.canCover(posX >> 8, posY >> 8, orientation, isCovered));
            setState(0);                    
            setBaseAnimation();
        }        
    }
    
    /**
     * Converts the pixel goal to collision tiles, fills the path arrays from the current tile and
     * starts walking; a path of 0 or 1 nodes ends on the first updatePath call.
     */
    public void gotoXY(int x, int y)
    {
        int[] data = new int[]{15, 1};
        pathLength = PathFinder.FindPathOn((posX >> 8) / Map.collision_tile_w,
                                        (posY >> 8) / Map.collision_tile_h,
                                        x / Map.collision_tile_w,
                                        y / Map.collision_tile_h,
                                        pathX, pathY, data);

        pathIndex = 0;
    
        setState(5);    
    }
     
    /**
     * Cycles through the filled slots; for example with 3 weapons, slot 2 wraps to 0. numWeapons
     * must be above zero.
     */
    public void setNextWeapon()
    {
        setWeapon((currentWeapon + 1) % numWeapons);
    }
    
    /**
     * Switches weapon and informs the target. Level flag 2 forces the stealth mapping over the
     * weapon's own. It then returns to idle, except while playState is 1.
     */
    public void setWeapon(int weaponIndex)
    {
        currentWeapon = weaponIndex;
        
        if (target != null)
            target.weponChange();
        
         if (Utils.isFlagSet(GameImpl.levels[GameImpl.currentLevel][6], 2))
        {
            setModuleMapping(stealthModuleMapping);
        }
        else
        {
            if (getWeponType() == 1)
            {
                setModuleMapping(gunModuleMapping);
            }
            else if (getWeponType() == 2)
            {
                setModuleMapping(shModuleMapping);
            }
            else
            {
                setModuleMapping(rifleModuleMapping);
            } 
        }
        
        if (GameImpl.playState != 1)
            setState(0);
    }
    
    /**
     * The weapon getters read the current weapon class data: bData[0] type, bData[4] magazine
     * capacity, sData[0] range, and bData[3] damage area.
     */
    public int getWeponType()
    {
        return weaponClass[currentWeapon].bData[0];
    }
    
    public int getWeponMagazine()
    {
        return weaponClass[currentWeapon].bData[4];
    }
    
    public int getWeponRange()
    {
        return weaponClass[currentWeapon].sData[0];
    }
    
    public int getWeponDamageArea()
    {
        return weaponClass[currentWeapon].bData[3];
    }
       
    /**
     * Fires one shot. Ammunition is spent first and enemies within 210 pixels turn to face the
     * opposite of the shooter's direction. Types 0 and 1 hit the locked enemy and draw a tracer,
     * type 3 throws a grenade, and type 2 hits every enemy in the spread.
     */
    public void shoot()
    {        
        int d0 = target.posX;
        int d1 = target.posY;

        shootDecreaseAmmo();
        
        lastShotTime = timer;        
        
        for (int i = 0; i < GameImpl.numAreaEnemies; i++)
        {
            if (Utils.Distance(posX - GameImpl.enemies[GameImpl.areaEnemies[i]].posX >> 8, 
                       posY - GameImpl.enemies[GameImpl.areaEnemies[i]].posY >> 8) < 210)
            {
                GameImpl.enemies[GameImpl.areaEnemies[i]].orientation = (orientation + 4) % 8;
            }
        }

        if (getWeponType() == 0 || 
            getWeponType() == 1)
        {
            target.shoot();
            // The sound plays only when the shooter is inside a 640x480 box that starts 160 and
            // 120 pixels left of and above the camera.
            if (Utils.collPointBox((posX >> 8), (posY >> 8), Camera.posX - 160,
                    Camera.posY - 120, 640, 480))
            {
                switch (getWeponType())
                {
                    case 0:
                        if (isBurst)
                        {
                            GameImpl.playSound(11);                            
                        }
                        else
                            GameImpl.playSound(11);                         
                        break;
                        
                    case 1:
                        GameImpl.playSound(7);
                        break;
                }
            }
           
            // Damage is dealt only when the target is in state 2 and canEnemyBeShoot allows the
            // line; otherwise the tracer flies out along the facing direction.
            if (target.state == 2)
            {
                int bDamage = 1;

                if (Enemy.canEnemyBeShoot(posX >> 8, posY >> 8, target.enemyTarget.posX >> 8,
                                    target.enemyTarget.posY >> 8, target.enemyTarget, this))
                {
                    Debug.startTimer(3);
                    GameImpl.collideBulletWithCover(
                                target.enemyTarget.posX >> 8, target.enemyTarget.posY >> 8,
                                posX >> 8, posY >> 8, true);
                    Debug.stopTimer(3);

                    int lifePlayerTarget = target.enemyTarget.life;
                    int playerDamage = 0;
                    
                    // The player's damage is scaled by the target multiplier and counts headshots
                    // in a row; an allied character deals its fixed damage only when a random roll
                    // below 100 falls under its accuracy.
                    if (type == 2)
                    {
                        bDamage = target.getShootingMultiplicator();
                        
                        // target headshot
                        if (target.isHeadshot())
                        {
                            GameImpl.currentConsecutiveHeadshots++;
                            GameImpl.shouldCheckAchievements = true;
                        }
                        else
                        {
                            GameImpl.currentConsecutiveHeadshots = 0;
                        }
                        // target headshot
                    }
                    else // Allied Characters
                    {                                              
                        if (Utils.random(100) < ((AlliedCharacter)this).accuracy)
                        {                            
                            playerDamage = ((AlliedCharacter)this).damage;
                        }
                    }
                                        
                    // A burst uses the weapon's bData[2] damage without the multiplier; a single
                    // shot uses bData[1] times the multiplier.
                    if (isBurst && bDamage >= 1)
                    {
                        target.enemyTarget.takeDamage((type == 2) ?
                            weaponClass[currentWeapon].bData[2] : playerDamage,
                                posX, posY);  // Hit enemy
                    }
                    else
                    {
                        target.enemyTarget.takeDamage( (type == 2) ?
                            weaponClass[currentWeapon].bData[1] * bDamage : playerDamage,
                                posX, posY);  // Hit enemy
                    }
                    
                    // Count player kills with weapon type 1 for achievements
                    if ((this == GameImpl.player) && (getWeponType() == 1) &&
                            target.enemyTarget.life <= 0)
                    {
                        GameImpl.pistolKillCount++;
                        GameImpl.shouldCheckAchievements = true;
                    }

                    if (this != GameImpl.player)
                    {
                        //Kill enemy speech
                        if (target.enemyTarget.life <= 0)
                        {
                            addSpeechMessage(KILL_ENEMY[Utils.random(KILL_ENEMY.length)]);
                        }
                        //Hit enemy speech
                        else if (target.enemyTarget.life != lifePlayerTarget)
                        {
                            if (speechInhibitor == 0)
                            {
                                addSpeechMessage(HIT_ENEMY[Utils.random(HIT_ENEMY.length)]);
                                speechInhibitor = 120;
                            }
                        }
                    }
                    
                    // A hit effect is spawned only if the enemy's life changed, with animation 17
                    // for multiplied hits and 16 otherwise.
                    if (target.enemyTarget.life != lifePlayerTarget)
                    {                
                        GameImpl.spawnTempAnimation(target.posX, target.posY,
                                8, (bDamage > 1) ? 17 : 16);
                    }
                }
                
                // If cover blocks the line, the tracer ends at that tile; the packed value holds
                // the tile x in the low byte and the tile y from bit 16 up.
                int block = GameImpl.getCollisionPosition(posX >> 8, posY >> 8,
                                                    target.enemyTarget.posX >> 8, target.enemyTarget.posY >> 8, 0);
                if (block != -1)
                {            
                    d0 = (block & 0xff) * Map.collision_tile_h << 8;
                    d1 = (block >> 16) * Map.collision_tile_w << 8;
                }
            }
            else
            {
                d0 = posX + (weaponPosX << 8) + (GameImpl.X_ORIENTATION_FACTOR[orientation] * 160);
                d1 = posY + (weaponPosY << 8) + (GameImpl.Y_ORIENTATION_FACTOR[orientation] * 120);
            }                                                

            // The tracer starts from the muzzle offset added to the character's position.
            createTracer(posX + (weaponPosX << 8), posY + (weaponPosY << 8), d0, d1);
        }
        if (getWeponType() == 3)
        {
            shootGrenade();
        }
        if (getWeponType() == 2)
        {
            shootShotgun();
        }
        
    }
    
    /**
     * Damages every live on-screen enemy that is inside the spread and has a clear line, each
     * taking the full bData[1] damage on its own.
     */
    private void shootShotgun()
    {
        GameImpl.playSound(10);
        
        // Test enemies with cells
        
        for (int i = 0; i < GameImpl.numAreaEnemies; i++)
        {
            Enemy enemy = GameImpl.enemies[GameImpl.areaEnemies[i]];
            if (enemy.state != 1 && enemy.state != 17
                    && enemy.isOnScreen())
            {
                if (isInShotgunShootArea(enemy))
                {
                    if (Enemy.canEnemyBeShoot(posX >> 8, posY >> 8, enemy.posX >> 8, enemy.posY >> 8, enemy, this))
                    {
                        int lifeBeforeShoot = enemy.life;
                        enemy.takeDamage(weaponClass[currentWeapon].bData[1], posX, posY);

                        if (enemy.life != lifeBeforeShoot)
                        {                
                            GameImpl.spawnTempAnimation(target.posX, target.posY,
                                        8, 17);
                        }
                    }
                }

            }
        }
    }
    
    /**
     * Tests two points beside the enemy, 10 pixels left and right (2560 in fixed point) and 15
     * pixels up (3840); both must lie inside the arc, so an enemy at the edge of the spread is
     * missed.
     */
    public boolean isInShotgunShootArea(Enemy enemy)
    {
        int leftDamagePlayerPos = enemy.posX - 2560;
        int topDamagePlayerPos = enemy.posY - 3840;
        
        
        boolean leftTest = isInShotgunArc(posX, posY, orientation, leftDamagePlayerPos, topDamagePlayerPos);
        int rightDamagePlayerPos = enemy.posX + 2560;
        int rightDamagePlayerPosTop  = enemy.posY - 3840;
        boolean rightTest = isInShotgunArc(posX, posY, orientation, rightDamagePlayerPos, rightDamagePlayerPosTop);
        
        // enemy is in the shotgun area only if both the left and right points are inside the arc.
        
        return (leftTest && rightTest);
    }
    
    /**
     * Inside the arc means within range in pixels and within two steps of the facing on the
     * 16-step scale. The facing is doubled onto that scale. Differences of 14, 15, -14 and -15 are
     * the same two steps across the 0/15 wrap, so facing 0 accepts extended directions 14, 15, 0,
     * 1 and 2.
     */
    public boolean isInShotgunArc(int shotgunX, int shotgunY, int shotgunOrientaion, int enemyPosX, int enemyPosY)
    {
        int distance = Utils.Distance(enemyPosX - shotgunX, enemyPosY - shotgunY);
        distance = distance >> 8;
        
        if (distance > getWeponRange())
            return false;
        
        int orientationToEnemy = GameImpl.getExtendedOrientation(enemyPosX - shotgunX, 
                 enemyPosY - shotgunY);
        
        shotgunOrientaion <<= 1;
        
        return (orientationToEnemy - shotgunOrientaion == -2 ||
                orientationToEnemy - shotgunOrientaion == -1 ||
                orientationToEnemy - shotgunOrientaion == 0 ||
                orientationToEnemy - shotgunOrientaion == 1 ||
                orientationToEnemy - shotgunOrientaion == 2 ||
                orientationToEnemy - shotgunOrientaion == 15 ||
                orientationToEnemy - shotgunOrientaion == 14 ||
                orientationToEnemy - shotgunOrientaion == -15 ||
                orientationToEnemy - shotgunOrientaion == -14);                
    }
    
    /**
     * The magazine always loses a round.
     */
    private void shootDecreaseAmmo()
    {
        weaponMagazine[currentWeapon]--;
        
        // Weapon type 1 does not use up its ammunition reserve.
        if (getWeponType() != 1)
            weaponAmmunition[currentWeapon]--;        
    }
    
     /**
      * The grenade starts at the character and aims at the target point; the extra argument is the
      * negated muzzle y offset halved in fixed point (<<7 rather than <<8).
      */
     public void shootGrenade()
    {
        GameImpl.createGrenade(posX, posY, target.posX, target.posY, - (weaponPosY << 7), orientation, 0);
        
    }
    
    /**
     * Applies a bullet hit: it records the direction for the damage indicator, keeps a flagged
     * ally alive at 1 life, and enters the death state, deferred to landing if mid-jump. Other
     * characters announce their remaining health. A hit while entering a hiding place cancels the
     * entry.
     */
    public void getShot(int damage, int fromX, int fromY)
    {
        if (GameImpl.godMode && type == 2) // God mode
            return;
        
        int saveLife = life;
        
        life -= damage;
        
        if (this == GameImpl.player)
        {
            GameImpl.updateObjectives(6);
        }
        
        damageTimer = 5;
        // The direction points from this character toward the shooter, for use as an index into
        // F_DAMAGE_SOURCE.
        damageOrientation = GameImpl.getOrientation(fromX - posX, fromY - posY);
        
        if (life <= 0 && type == 16 && 
                (((AlliedCharacter)this).flags & 2) != 0)
        {
            life = 1;
        }
                
        if (life <= 0)
        {
            if (state == 7)
            {
                isDyingAfterJump = true;
            }
            else
            {
                setState(6);
            }
        }
        else
        {
            if (this != GameImpl.player)
            {
                displaySpeechDamageReceived(saveLife);
            }
        }
        
        if (state == 14)
        {
            setState(0);
        }
    }
    
    /**
     * Applies explosion damage in the same way as getShot, but without the damage indicator or the
     * objective update; dying marks the explosion death animation, and no mid-jump deferral
     * applies.
     */
    public void getBlasted(int damage)
    {
        if (GameImpl.godMode && type == 2) // God mode
            return;
        
        int saveLife = life;
                
        life -= damage;

        if (life <= 0 && type == 16 && 
                (((AlliedCharacter)this).flags & 2) != 0)
        {
            life = 1;
        }        
        
        if (life <= 0)
        {
            isBlasted = true;
            setState(6);
        }
        else
        {
            if (this != GameImpl.player)
            {
                displaySpeechDamageReceived(saveLife);
            }
        }
        
        if (state == 14)
        {
            setState(0);
        }
    }    
    
    /**
     * Adds speech only when life crosses a threshold. With maxLife 100 the lines are 30 and 60: a
     * drop from 65 to 50 adds an under-sixty line, a second hit down to 45 adds nothing, and the
     * first hit from full health that stays at 60 or above adds the lighter line.
     */
    public void displaySpeechDamageReceived(int oldLife)
    {
        if (life < ((maxLife * 3) / 10))
        {
            if (oldLife >= ((maxLife * 3) / 10))
            {
               addSpeechMessage(LIFE_UNDER_THIRTY[Utils.random(LIFE_UNDER_THIRTY.length)]);
            }
        }
        else if (life < ((maxLife * 6) / 10))
        {
            if (oldLife >= ((maxLife * 6) / 10))
            {
               addSpeechMessage(LIFE_UNDER_SIXTY[Utils.random(LIFE_UNDER_SIXTY.length)]);
            }
        }
        else
        {
            if (oldLife == maxLife)
            {
               addSpeechMessage(LIFE_UNDER_ONE_HUNDRED[Utils.random(LIFE_UNDER_ONE_HUNDRED.length)]);
            }
        }
    }
    
    /**
     * Starts the pick-up sequence at phase 0; endPickUp must be called later to leave the browsing
     * loop.
     */
    public void startPickUp()
    {
        pickUpPhase = 0;
        setState(4);
    }
    
    /**
     * Moves to the final phase and starts the put-down animation directly, without
     * setBaseAnimation.
     */
    public void endPickUp()
    {        
        pickUpPhase = 2;
        baseAnimator.SetCrtAnim(A_PUT_WEAPON_DOWN[orientation]);
    }
    
    /**
     * Walks up to 6 collision tiles ahead along orientation from the fixed-point point. It fails
     * at the map edge or on a value-0 tile. On the first tile of value 15 it succeeds, moving one
     * tile further if the next is also 15, and stores that tile's pixel corner as the landing
     * spot. With a map 40 tiles wide, one step right adds 1 to the tile index and one step down
     * adds 40.
     */
    public boolean canJump(int d0, int d1)
    {
        int coll = ((d0 / Map.collision_tile_h) >> 8) + 
                ((d1 / Map.collision_tile_w) >> 8) * Map._coll_map_tw;           
        
        int factor = GameImpl.X_ORIENTATION_DX_FACTOR[orientation]
                + GameImpl.Y_ORIENTATION_DY_FACTOR[orientation] * Map._coll_map_tw;
                   
        for (int i = 0; i < 6; i++)
        {
            coll += factor;
        
            if (coll < 0 || coll >= Map._coll_map_size || 
                    Map.getCollision(coll) == 0)
                return false;
            else if (Map.getCollision(coll) == 15)
            {
                if (coll + factor >= 0 && coll + factor < Map._coll_map_size &&
                        Map.getCollision(coll + factor) == 15)
                {                    
                    coll += factor;
                }

                jumpLandingY = ((coll / Map._coll_map_tw) * Map.collision_tile_h) << 8;
                jumpLandingX = ((coll % Map._coll_map_tw) * Map.collision_tile_w) << 8;
       
                return true;
            }   
        }
        
        return false;
    }
    
    /**
     * Only the first gun offered is kept; the HUD is updated once, when it is accepted.
     */
    public void canUseMachinegun(Machinegun weapon)
    {
        if (machinegun == null)
        {
            machinegun = weapon;
            GameImpl.hudModel[4] |= 1;
            GameImpl.hudModel[5] += 28;
        }        
    }

    /**
     * Places a randomly sized visible segment along the shot. The span is taken as 160/256 of the
     * distance, the visible length as 50/256 to 200/256 of that span, and a random unused part
     * decides where it starts. Both ends are offsets of 80/256 plus fractions in 1/256 of the
     * source-to-target vector. For 100 pixels (25600): span 16000, a roll of 128 gives 8000
     * visible, and an invisible 4000 gives offsets 40 and 80, so the line runs from 120/256 to
     * 200/256 of the way.
     */
    public void createTracer(int sourceX, int sourceY, int targetX, int targetY)
    {
        int distance = Utils.Distance(targetX - sourceX, sourceY - targetY);
        int distance2 = (distance * 160) >> 8;
        int visibleDistance = (distance2 * Utils.random(50, 200)) >> 8;
        int invisibleDistance = Utils.random(distance2 - visibleDistance);        
        int sourceOffset = (invisibleDistance << 8) / distance;
        int targetOffset = (visibleDistance << 8) / distance;
        
        startTracerX = sourceX - (((80 + sourceOffset) * ((sourceX - targetX))) >> 8);
        endTracerX = sourceX - (((80 + sourceOffset + targetOffset) * ((sourceX - targetX))) >> 8);
        
        startTracerY = sourceY - (((80 + sourceOffset) * ((sourceY - targetY))) >> 8);
        endTracerY = sourceY - (((80 + sourceOffset + targetOffset) * ((sourceY - targetY))) >> 8);
        
        showTracer = true; 
    }    
    /**
     * String id tables from which a line is chosen at random for health drops, kills and hits.
     */
    private static final int[] LIFE_UNDER_ONE_HUNDRED = new int[]
        {83, 84, 85};    
    private static final int[] LIFE_UNDER_SIXTY = new int[]
        {86, 87, 88};    
    private static final int[] LIFE_UNDER_THIRTY = new int[]
        {89, 90, 91};    
    private static final int[] KILL_ENEMY = new int[]
        {95, 96, 97};    
    private static final int[] HIT_ENEMY = new int[]
        {92, 93, 94};
    
    public void clean() {}
}
