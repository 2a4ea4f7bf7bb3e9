/*
 * A controllable combat unit that is loaded from a data stream, advanced once per tick by
 * updateUnit and drawn by render. updateUnit runs a numbered state machine: state 1 moves the
 * unit, entering state 2 fires or grabs, state 3 reloads, state 7 slides toward targetX/targetY
 * and state 8 follows a vehicle. Every change of state goes through setState, which runs exit
 * actions for the old state and entry actions for the new one, then calls applyStateAnimation;
 * that picks the body animation and calls updateFrameSelection to pick the overlay animation.
 * Weapon slots hold clip and reserve ammo; fireShot spends it and enterReload refills the clip.
 * Positions carry 8 fractional bits, so ">> 8" turns them into pixels and "<< 8" turns pixels back
 * into position units.
 */
package unnamed;

public class CombatUnit extends Building2 {
   /**
    * Base step per tick, multiplied by the direction tables; every movement path halves it while
    * altStance is set.
    */
   public int speed;
   public int direction;
   /**
    * Lowered by takeDamage and takeDirectDamage and raised by regeneration in updateUnit, which
    * caps it at maxHealth; it can fall to zero or below before the death state is entered.
    */
   public int health;
   public int maxHealth;
   public int regenAmount;
   /**
    * Used as a modulus of frameCounter in updateUnit, so it must be nonzero; health gains
    * regenAmount once every regenInterval ticks.
    */
   public int regenInterval;
   public int frameCounter;
   /**
    * frameCounter value at the last fireShot; state 2 fires again only when exactly three ticks
    * have passed since then.
    */
   private int lastAttackTick;
   /**
    * Set to 5 by each takeDamage; render draws the hit marker for the player while it is above
    * zero.
    */
   private int effectTimer;
   private int hitDirection;
   public int statusTimer;
   /**
    * Counts ticks while attacking is set; once it passes 25, updateUnit clears attacking and
    * resets it to zero.
    */
   private int invulnTimer;
   /**
    * The body and overlay animators share spriteSet and bank through loadFromStream and
    * setAnimMode; render draws the overlay on top of the body.
    */
   public Animator bodyAnim = new Animator();
   public Animator effectAnim = new Animator();
   public int animDefault;
   private int animType1;
   private int animSpecial;
   private int animType2;
   public UnitController controller;
   /**
    * Actor grabbed in state 13 or when state 2 is entered while engaged; it is triggered and
    * counted as a kill when released.
    */
   public Actor carriedTarget;
   boolean altStance;
   boolean guarding;
   private boolean heavyDeath;
   boolean pendingDeath;
   boolean engaged;
   boolean attacking;
   private boolean attackPending;
   /**
    * Weapon definitions per slot, packed from index 0 up to slotCount; the code reads data[0] as
    * weapon type, data[1] and data[2] as damage, data[4] as clip capacity and params[0] as range.
    */
   public Building2[] unitTypes;
   /**
    * Reserve counts all rounds of a slot, including those already in the clip; clipAmmo never
    * exceeds it after a reload.
    */
   public short[] reserveAmmo;
   public byte[] clipAmmo;
   public int slotCount;
   public int currentSlot;
   public int pathLength;
   public int pathIndex;
   /**
    * Tile column and row of each path node written by AStar.findPath; pathLength nodes are valid
    * and pathIndex is the node being left.
    */
   private short[] pathX;
   private short[] pathY;
   /**
    * Phase 0 plays the attack animation, phase 1 the cast animation, and phase 2, set by
    * finishAttack, ends state 4 once its animation finishes.
    */
   private byte attackPhase;
   /**
    * Landing point of a state 7 jump, in position units, set by the jump look-ahead in updateUnit
    * or by followPath.
    */
   public int targetX;
   public int targetY;
   public static boolean debugMode = false;
   public Effect vehicle;
   private Building hoverTarget;
   private int bubbleId;
   private int bubbleTimer;
   /**
    * Ring buffer of queued bubble ids; a zero entry marks an empty slot, queueHead is read by
    * advanceEventQueue and queueTail is written by enqueueEvent.
    */
   private short[] eventQueue;
   private int queueHead;
   private int queueTail;
   private int tauntCooldown;
   private boolean aimLineVisible;
   private int aimLineX1;
   private int aimLineY1;
   private int aimLineX2;
   private int aimLineY2;
   /**
    * Muzzle offset in pixels, read from the model by updateFrameSelection and used by fireShot for
    * the aim point and the tracer start.
    */
   private int offsetX;
   public int offsetY;
   /**
    * Set to 6 by setDirection; while walking, a new direction is taken only after it has counted
    * down to zero.
    */
   private int directionDelay;
   public static int[] dashAnims;
   public static int[] attackAnims;
   public static int[] castAnims;
   public static int[] idleAnims;
   public static int[] walkAnims;
   public static int[] aimAnims;
   public static int[] altAimAnims;
   public static int[] altIdleAnims;
   public static int[] altWalkAnims;
   public static int[] defaultFrames;
   public static int[] moveFrames;
   public static int[] reloadFrames;
   public static int[] altReloadFrames;
   public static int[] aimFrames;
   public static int[] extraFrames;
   public static int[] fireFrames;
   public static int[] altFireFrames;
   public static int[] aimFramesType2;
   public static int[] fireFramesType2;
   public static int[] altFireFramesType2;
   public static int[] reloadFramesType2;
   public static int[] altReloadFramesType2;
   public static int[] aimFramesType1;
   public static int[] fireFramesType1;
   public static int[] altFireFramesType1;
   public static int[] reloadFramesType1;
   public static int[] altReloadFramesType1;
   public static int[] aimFramesType3;
   public static int[] fireFramesType3;
   public static int[] altFireFramesType3;
   public static int[] deathAnims;
   public static int[] heavyDeathAnims;
   public static int[] vehicleFrames;
   public static int[] hitMarkerFrames;
   public static int[] extraAnims;
   public static int[] grabAnims;
   public static int[] throwAnims;
   public static int[] transitionAnims;
   public static int[] weaponIcons;
   /**
    * Bubble ids chosen at random by index through MathUtil.random(length) and passed to
    * enqueueEvent by announceHealth and fireShot.
    */
   private static final int[] fullHealthSounds = new int[]{84, 85, 86};
   private static final int[] hpMidSounds = new int[]{87, 88, 89};
   private static final int[] hpLowSounds = new int[]{90, 91, 92};
   private static final int[] deathSounds = new int[]{96, 97, 98};
   private static final int[] tauntSounds = new int[]{93, 94, 95};

   {
      // Instance initializer; it runs after the superclass constructor and before the constructor
      // body, so every unit starts idle with empty queues and slots.
      this.state = 0;
      this.direction = 0;
      this.frameCounter = 0;
      this.altStance = false;
      this.guarding = false;
      this.heavyDeath = false;
      this.aimLineVisible = false;
      this.pendingDeath = false;
      this.engaged = false;
      this.attacking = false;
      this.attackPending = false;
      this.pathLength = 0;
      this.attackPhase = 0;
      this.effectTimer = 0;
      this.invulnTimer = 0;
      this.bubbleId = 0;
      this.bubbleTimer = 0;
      // Sixteen entries; the modulo-16 index arithmetic in enqueueEvent and advanceEventQueue
      // depends on this size.
      this.eventQueue = new short[16];
      this.queueHead = 0;
      this.queueTail = 0;
      this.tauntCooldown = 0;
      // Room for 96 path nodes, shared by planPath and followPath.
      this.pathX = new short[96];
      this.pathY = new short[96];
      // Five slots are allocated, although loadFromStream fills at most three.
      this.unitTypes = new Building2[5];

      for (int slot = 0; slot < 5; slot++) {
         this.unitTypes[slot] = null;
      }

      this.reserveAmmo = new short[5];
      this.clipAmmo = new byte[5];
      this.vehicle = null;
      this.hoverTarget = null;
      this.carriedTarget = null;
      this.currentSlot = 0;
   }

   /**
    * Passes 2 to the Building2 constructor; all per-unit fields come from the instance initializer
    * and later from loadFromStream.
    */
   CombatUnit() {
      super(2);
   }

   /**
    * Reads the unit record in a fixed order: subtype, header, maximum health, regen amount, regen
    * interval, speed, sprite set, four animation modes, three weapon records and four aim values.
    * The controller must already be set, because the last reads write into it. Any exception is
    * printed and leaves the unit partly loaded.
    */
   public void loadFromStream(com.ea.sdk.a stream) {
      try {
         super.subtype = stream.read() & 255;
         this.readHeader(stream);
         // Masking with 0xFFFF reads the 16-bit value as unsigned, so a raw -1 becomes 65535;
         // health starts full.
         this.health = this.maxHealth = stream.a_5() & '\uffff';
         this.regenAmount = stream.read() & 255;
         this.regenInterval = stream.read() & 255;
         this.speed = stream.read() & 255;
         this.bodyAnim.spriteSet = stream.read();
         this.effectAnim.spriteSet = this.bodyAnim.spriteSet;
         // The byte casts keep these modes signed, so a stored 255 becomes -1.
         this.animDefault = (byte)stream.read();
         this.animType1 = (byte)stream.read();
         this.animType2 = (byte)stream.read();
         this.animSpecial = (byte)stream.read();

         for (int slot = 0; slot < 3; slot++) {
            byte weaponId;
            // A weapon id of -1 marks an empty record; present weapons are packed toward index 0,
            // so slotCount ends up as the number of weapons read.
            if ((weaponId = (byte)stream.read()) != -1) {
               this.unitTypes[this.slotCount] = Game.findMarker(weaponId);
               this.reserveAmmo[this.slotCount] = stream.a_5();
               // The clip starts at the smaller of reserve and capacity: a reserve of 5 with a
               // capacity of 12 loads 5 rounds.
               this.clipAmmo[this.slotCount] = (byte)Math.min(this.reserveAmmo[this.slotCount], this.unitTypes[this.slotCount].data[4]);
               this.slotCount++;
            } else {
               // The ammo field of an empty record is still read and discarded, so the records
               // that follow stay aligned in the stream.
               stream.a_5();
            }
         }

         // getWeaponType dereferences unitTypes[currentSlot], so at least one weapon record must
         // be present for this call and the loop below.
         this.selectSlot(this.currentSlot);

         // move on until a slot with reserve ammo is found
         int tries = 0;
         // Tests before advancing, so a slot 0 with ammo is kept. It stops after slotCount tries
         // if no slot has ammo.
         while (this.reserveAmmo[this.currentSlot] <= 0 && tries < this.slotCount) {
            this.advanceSlot();
            tries++;
         }

         // Aim limits and starting values are unsigned 16-bit reads, each assigned straight into
         // the controller.
         this.controller.minAim = stream.a_5() & '\uffff';
         this.controller.aimStart = this.controller.aimCurrent = stream.a_5() & '\uffff';
         this.controller.maxAim = stream.a_5() & '\uffff';
         this.controller.aimEnd = this.controller.aimCurrent = stream.a_5() & '\uffff';
         this.guarding = false;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Modes 10 and 11 share bank 7; every other mode is used directly as the bank number for both
    * animators.
    */
   public final void setAnimMode(int mode) {
      int bank = mode;
      if (mode == 10 || mode == 11) {
         bank = 7;
      }

      this.bodyAnim.bank = bank;
      this.effectAnim.bank = bank;
      // For modes 2, 3, 4 and 8 the bank offset of both animators is reset to zero; other modes
      // keep their current offset.
      if (mode == 2 || mode == 3 || mode == 4 || mode == 8) {
         this.bodyAnim.bankOffset = 0;
         this.effectAnim.bankOffset = 0;
      }
   }

   /**
    * Called once per tick from updateUnit. While a bubble is shown, bubbleTimer counts down; once
    * it reaches zero, the next queued id is taken, or bubbleId becomes -1 when the queue is empty.
    */
   public final void advanceEventQueue() {
      if (this.tauntCooldown > 0) {
         this.tauntCooldown--;
      }

      if (this.bubbleTimer > 0) {
         this.bubbleTimer--;
      } else {
         short next = -1;
         // A zero entry means nothing is queued, so an id of 0 can never be delivered; the slot is
         // zeroed after reading so it reads as empty once the ring wraps around.
         if (this.eventQueue[this.queueHead] != 0) {
            next = this.eventQueue[this.queueHead];
            this.eventQueue[this.queueHead] = 0;
            this.queueHead = (this.queueHead + 1) % 16;
         }

         this.bubbleId = next;
         if (next != -1) {
            // Each delivered id stays visible for 30 ticks before the next one is taken.
            this.bubbleTimer = 30;
         }
      }
   }

   /**
    * Stores the id at the tail and moves the tail on, wrapping from 15 back to 0.
    */
   public final void enqueueEvent(int audioId) {
      this.eventQueue[this.queueTail] = (short)audioId;
      this.queueTail = (this.queueTail + 1) % 16;
   }

   /**
    * Plays the idle body and default overlay animations for the current direction; direction % 8
    * keeps the index inside the eight-entry tables.
    */
   public void updateAnimation() {
      this.bodyAnim.play(idleAnims[this.direction % 8]);
      this.effectAnim.play(defaultFrames[this.direction % 8]);
      Game.layers[this.controller.marker.spriteSet].prepare(15, 100, 100, 0);
   }

   /**
    * Returns the new facing from the input rules, or 8 when there is none. Rules are applied in
    * array order, and each rule needs the stance produced so far, so rules can chain: a rule
    * mapping 8 to 2 followed by one mapping 2 to 1 yields 1 when both keys are pressed.
    */
   private static int lookupStanceIndex() {
      int stance = 8;

      for (int rule = 0; rule < Game.stanceRules.length; rule++) {
         if (isInputPressed(Game.stanceRules[rule][0]) && stance == Game.stanceRules[rule][1]) {
            stance = Game.stanceRules[rule][2];
         }
      }

      // An active pointer overrides the key rules; the stance becomes Game.hoverTarget minus one.
      if (Game.pointerActive) {
         stance = Game.hoverTarget - 1;
      }

      return stance;
   }

   /**
    * Turns released, held and pressed input into state changes. Several branches return early, so
    * their order decides priority: release handling, then vehicle and slot switching, then fire,
    * throw, overlay use and reload.
    */
   private void processCommands() {
      if (Game.consumeRelease()) {
         // On release while attacking without being engaged, or while engaged with a valid target:
         // in state 13 a carried target is engaged and state 2 entered; otherwise afterburnerOn is
         // set, which the fire branch below treats like holding key 4112.
         if (this.attacking && !this.engaged || this.engaged && this.hasValidTarget()) {
            if (super.state == 13) {
               if (this.carriedTarget != null) {
                  this.engaged = true;
                  this.controller.engage();
                  this.setState(2);
               }

               Game.afterburnerOn = false;
               return;
            }

            Game.afterburnerOn = true;
         }

         Building2 hover = this.hoverTarget;
         // The release must fall inside an 80 by 60 pixel box placed at the hover target's
         // position and reaching 30 pixels above it.
         if (hover != null && !this.attacking && !this.engaged
            && MathUtil.inRect(Camera.x + Game.cursorX, Camera.y + Game.cursorY, hover.posX >> 8, (hover.posY >> 8) - 30, 80, 60)) {
            // A release over the hover target enters state 14 from any state except 13 and 14;
            // from state 13 it enters state 15 instead.
            if (this.controller.targetMode == 0 && super.state != 13 && super.state != 14 && this.hoverTarget != null) {
               this.setState(14);
            }

            if (super.state == 13) {
               this.setState(15);
            }

            return;
         }

         // A vehicle that wants to be mounted sets scrollRequested, which the held-key branch
         // below handles in this same call.
         if (this.vehicle != null && this.vehicle.wantsMount()) {
            Game.scrollRequested = true;
         }
      }

      // Key 32 or a pending request toggles the vehicle: it enters state 8 only if setMounted
      // succeeds, and returns to state 0 when already in state 8.
      if (isInputHeld(32) || Game.scrollRequested) {
         Game.scrollRequested = false;
         if (this.vehicle != null) {
            if (super.state != 8) {
               if (this.vehicle.setMounted(true)) {
                  this.setState(8);
                  return;
               }
            } else {
               this.setState(0);
            }

            return;
         }

         // Without a vehicle the same input cycles to the next weapon slot, but only while the
         // player is not engaged, not attacking and not in state 13.
         if (!((CombatUnit)Game.player).engaged && !Game.player.attacking && ((Building2)Game.player).state != 13) {
            Game.hasRadar = false;
            this.advanceSlot();
         }
      }

      if (!isInputHeld(4112) && !Game.afterburnerOn) {
         // A plain press of 4096 starts state 2 only with ammo in the clip and outside states 2, 3
         // and 8.
         if (isInputPressed(4096) && super.state != 2 && super.state != 3 && super.state != 8 && this.clipAmmo[this.currentSlot] > 0) {
            this.setState(2);
         }
      } else {
         Game.afterburnerOn = false;
         // Throwing: a carried target is triggered and counted, then state 2 is entered with
         // attackPending, which makes updateUnit clear attacking on the next tick.
         if (this.attacking && this.hasValidTarget()) {
            if (this.carriedTarget != null) {
               Game.grenadeKills++;
               Game.awardPending = true;
               this.carriedTarget.trigger(1);
               this.carriedTarget = null;
               this.setState(0);
            }

            this.setState(2);
            this.engaged = false;
            this.attackPending = true;
            return;
         }

         if (super.state != 2 && super.state != 3 && super.state != 8 && this.engaged) {
            this.setState(2);
            return;
         }

         // In target mode 0, the first ready overlay takes priority over firing and starts state
         // 16.
         if (this.controller.targetMode == 0) {
            for (int index = 0; index < Game.counter2; index++) {
               if (Game.overlays[index].isReady()) {
                  this.setState(16);
                  return;
               }
            }
         }

         // Otherwise it fires if the clip has rounds, or reloads if only reserve is left; with
         // both empty nothing happens.
         if (super.state != 2 && super.state != 3 && super.state != 8) {
            if (this.clipAmmo[this.currentSlot] > 0) {
               this.setState(2);
            } else if (this.reserveAmmo[this.currentSlot] > 0) {
               this.setState(3);
            }
         }
      }
   }

   /**
    * Called after a shot to continue: it fires again from the clip, reloads from reserve through
    * state 3, or goes idle when both are empty.
    */
   public final void chooseNextAction() {
      if (this.clipAmmo[this.currentSlot] > 0) {
         this.fireShot();
      } else {
         if (this.reserveAmmo[this.currentSlot] > 0) {
            this.setState(3);
         } else {
            this.setState(0);
         }
      }
   }

   /**
    * Returns false for every key while Game.defaultStatus is 1, so all input is ignored in that
    * mode; isInputPressed below follows the same rule.
    */
   public static boolean isInputHeld(int key) {
      if (Game.defaultStatus == 1) {
         return false;
      } else {
         return com.ea.sdk.l.b(key);
      }
   }

   private static boolean isInputPressed(int key) {
      if (Game.defaultStatus == 1) {
         return false;
      } else {
         return com.ea.sdk.l.a_4(key);
      }
   }

   /**
    * Runs one tick: it counts down timers, drains the event queue, regenerates health, finds a
    * hover target, ticks both animators, runs the handler for the current state, then re-checks
    * engagement and drops an inactive vehicle.
    */
   public void updateUnit() {
      super.updateUnit();
      // Counts down to -1 and stops there, so the delay check in state 1 passes from the tick
      // after it reaches zero.
      if (this.directionDelay >= 0) {
         this.directionDelay--;
      }

      if (this.effectTimer > 0) {
         this.effectTimer--;
      }

      if (this.statusTimer > 0) {
         this.statusTimer--;
      }

      // Parsed as (attacking and invulnTimer++ > 25) or attackPending; the timer grows only while
      // attacking, so attacking clears on the call where the timer already holds 26, while
      // attackPending clears it at once.
      if (this.attacking && this.invulnTimer++ > 25 || this.attackPending) {
         this.attacking = false;
         this.attackPending = false;
         this.invulnTimer = 0;
      }

      this.advanceEventQueue();
      this.frameCounter++;
      // For example, an interval of 60 and an amount of 2 add 2 health on every 60th tick, never
      // above maxHealth.
      if (this.frameCounter % this.regenInterval == 0) {
         this.health = this.health + this.regenAmount;
         if (this.health > this.maxHealth) {
            this.health = this.maxHealth;
         }
      }

      // The hover search is skipped in states 13 to 15, so the hover target stays fixed while it
      // is being used.
      if (super.state != 13 && super.state != 14 && super.state != 15) {
         this.hoverTarget = null;

         for (int index = 0; index < Game.coinCount; index++) {
            // prepare is called first so that Model.bounds describes this coin's frame before its
            // centre is computed.
            Game.layers[((Building2)Game.coins[index]).data[0]].prepare(((Building2)Game.coins[index]).data[1], 0, 0, 0);
            // Centre X is the position plus the midpoint of the frame bounds in pixels, shifted
            // into position units: bounds from -10 to 30 add 10 pixels.
            int centerX = ((Building2)Game.coins[index]).posX + (Model.bounds[0] + (Model.bounds[2] - Model.bounds[0] >> 1) << 8);
            // The first coin within data[4] pixels of the unit becomes the hover target, and the
            // search stops there.
            if (MathUtil.distance(centerX - super.posX, ((Building2)Game.coins[index]).posY - super.posY) < ((Building2)Game.coins[index]).data[4] << 8) {
               this.hoverTarget = Game.coins[index];
               break;
            }
         }
      }

      if (this.hoverTarget != null) {
         this.hoverTarget.updateUnit();
      }

      this.bodyAnim.tick();
      // States 6, 13 and 4 skip both the reload key and the overlay tick, so the overlay freezes
      // in those states.
      if (super.state != 6 && super.state != 13 && super.state != 4) {
         if (isInputHeld(128) || Game.zoneDownReleased) {
            // Reload is refused inside a vehicle, on levels whose stats carry flag 2, and for
            // weapon type 3.
            if (super.state != 8 && !MathUtil.hasFlag(Game.unitStats[Game.currentLevel][6], 2) && this.getWeaponType() != 3) {
               Game.zoneDownReleased = false;
               this.setState(3);
            }
         }

         this.effectAnim.tick();
         if (this.guarding) {
            // While guarding, the overlay gets up to four extra ticks, so it plays up to five
            // times faster until it finishes.
            for (int step = 0; step < 4 && !this.effectAnim.isFinished(); step++) {
               this.effectAnim.tick();
            }
         }
      }

      switch (super.state) {
         case 0:
            // In input mode 1 the controller steers and the unit only turns to its stance;
            // otherwise a key direction turns the unit and starts state 1.
            if (this.controller.inputMode == 1) {
               this.controller.updateAuto();
               int stance = this.getStanceIndex();
               if (stance != this.direction) {
                  this.setDirection(stance);
               }
            } else {
               int stance = lookupStanceIndex();
               if (stance != 8) {
                  int previous = this.direction;
                  this.setDirection(stance);
                  if (previous != stance) {
                     this.controller.update();
                  }

                  // The break skips processCommands and the controller update for this tick,
                  // because state 1 runs them from the next tick on.
                  this.setState(1);
                  break;
               }
            }

            this.processCommands();
            this.updateFrameSelection();
            this.controller.update();
            break;
         case 1: {
            int stance = lookupStanceIndex();
            if (stance != 8) {
               int previous = this.direction;
               // While directionDelay is running, the old facing is kept, so the unit turns at
               // most once every few ticks while walking.
               if (this.directionDelay <= 0) {
                  this.setDirection(stance);
               }

               if (previous != stance) {
                  this.controller.update();
               }

               int step = this.altStance ? this.speed >> 1 : this.speed;
               int nextX = super.posX + step * Game.dxTable[this.direction];
               int nextY = super.posY + step * Game.dyTable[this.direction];
               int index = 0;

               // Scans the active enemies; only when the scan reaches the end without a collision
               // does the movement below run.
               while (true) {
                  if (index >= Game.activeEnemyCount) {
                     jumpCheck: {
                        if (Game.isRoad(nextX >> 8, nextY >> 8)) {
                           // look ahead along the facing for a tile to jump onto
                           int column = nextX / TileMap.tileWidth >> 8;
                           int row = nextY / TileMap.tileHeight >> 8;
                           int cell = row * TileMap.columns + column;
                           // Combines the per-direction column step from ambientData and row step
                           // from cutsceneIds into one flat cell offset: a column step of +1 and a
                           // row step of -1 on a 20-column map give -19.
                           int cellStep = Game.ambientData[this.direction] + Game.cutsceneIds[this.direction] * TileMap.columns;
                           boolean canJump = false;

                           // Looks at most six cells ahead, stopping at the map edge or at a tile
                           // of 0.
                           for (int tries = 0; tries < 6; tries++) {
                              if ((cell += cellStep) < 0 || cell >= TileMap.cellCount || TileMap.getTile(cell) == 0) {
                                 break;
                              }

                              if (TileMap.getTile(cell) == 15) {
                                 int landing;
                                 // The jump lands on the cell beyond the first 15 tile when that
                                 // cell is also 15, and otherwise on the first one.
                                 if ((landing = cell + cellStep) < 0 || landing >= TileMap.cellCount || TileMap.getTile(landing) != 15) {
                                    landing -= cellStep;
                                 }

                                 this.targetY = landing / TileMap.columns * TileMap.tileWidth << 8;
                                 this.targetX = landing % TileMap.columns * TileMap.tileHeight << 8;
                                 canJump = true;
                                 break;
                              }
                           }

                           if (canJump) {
                              this.setState(7);
                              break jumpCheck;
                           }
                        }

                        // When the next position fails isGoal, the unit sidesteps in the direction
                        // findOpenDirection returns, or stays put when it returns 8.
                        if (!Game.isGoal(nextX >> 8, nextY >> 8)) {
                           int openDir;
                           if ((openDir = this.findOpenDirection(nextX, nextY, nextX, nextY)) != 8) {
                              nextX = super.posX + step * Game.dxTable[openDir];
                              nextY = super.posY + step * Game.dyTable[openDir];
                           } else {
                              nextX = super.posX;
                              nextY = super.posY;
                           }
                        } else {
                           int openDir;
                           // When the next step passes but the one after would not, the side probe
                           // starts from that further point, so the turn begins one step early.
                           if (!Game.isGoal(nextX + step * Game.dxTable[this.direction] >> 8, nextY + step * Game.dyTable[this.direction] >> 8)
                              && (openDir = this.findOpenDirection(
                                    nextX + step * Game.dxTable[this.direction], nextY + step * Game.dyTable[this.direction], nextX, nextY
                                 ))
                                 != 8) {
                              nextX = super.posX + step * Game.dxTable[openDir];
                              nextY = super.posY + step * Game.dyTable[openDir];
                           }
                        }
                     }

                     super.posX = nextX;
                     super.posY = nextY;
                     int right = TileMap.pixelWidth;
                     int left = 0;
                     int top = 0;
                     int bottom = TileMap.pixelHeight;
                     // clipRight of -1 means no clip rectangle, so the whole map is the limit.
                     if (Game.clipRight != -1) {
                        right = Game.clipRight;
                        left = Game.clipLeft;
                        top = Game.clipTop;
                        bottom = Game.clipBottom;
                     }

                     // The position is clamped to stay at least 10 pixels inside the limits: with
                     // top 0, the Y pixel never goes below 10.
                     if (super.posY >> 8 < top + 10) {
                        super.posY = top + 10 << 8;
                     }

                     if (super.posY >> 8 > bottom - 10) {
                        super.posY = bottom - 10 << 8;
                     }

                     if (super.posX >> 8 < left + 10) {
                        super.posX = left + 10 << 8;
                     }

                     if (super.posX >> 8 > right - 10) {
                        super.posX = right - 10 << 8;
                     }
                     break;
                  }

                  Actor actor;
                  // Movement is blocked only when the new position overlaps an actor that the old
                  // one did not, so a unit already overlapping can still walk out.
                  if (((Building2)(actor = Game.sprites[Game.actorOrder[index]])).state != 1
                     && ((Building2)actor).state != 17
                     && MathUtil.overlaps(nextX >> 8, nextY >> 8, super.data, ((Building2)actor).posX >> 8, ((Building2)actor).posY >> 8, ((Building2)actor.getBody()).data)
                     && !MathUtil.overlaps(super.posX >> 8, super.posY >> 8, super.data, ((Building2)actor).posX >> 8, ((Building2)actor).posY >> 8, ((Building2)actor.getBody()).data)) {
                     this.setState(0);
                     break;
                  }

                  index++;
               }
            } else {
               this.setState(0);
            }

            this.updateFrameSelection();
            this.controller.update();
            this.processCommands();
            // setAltStance drops to state 0 on a change; gaining the alt stance while walking then
            // continues in state 10.
            boolean wasAlt = this.altStance;
            this.setAltStance(Game.isNearTarget(super.posX >> 8, super.posY >> 8, this.direction, this.altStance));
            if (this.altStance && !wasAlt) {
               this.setState(10);
            }
            break;
         }
         case 2:
            this.processCommands();
            // After the last body frame of a grab, the unit chains to another targetable actor
            // within 70 pixels (17920 in position units) that is not the current target.
            if (this.engaged && !this.attacking && this.bodyAnim.frame >= this.bodyAnim.getFrameCount() - 1) {
               for (int index = 0; index < Game.activeEnemyCount; index++) {
                  Actor actor;
                  if ((actor = Game.sprites[Game.actorOrder[index]]).isTargetable()
                     && ((Building2)actor).state != 1
                     && ((Building2)actor).state != 17
                     && actor != this.controller.target
                     && MathUtil.distance(super.posX - ((Building2)actor).posX, super.posY - ((Building2)actor).posY) < 17920) {
                     this.controller.target = actor;
                     this.setState(2);
                     this.attacking = true;
                     this.controller.engage();
                     break;
                  }
               }
            }

            // A carried target is released, triggered and counted as soon as the body animation
            // finishes.
            if (this.carriedTarget != null) {
               if (this.bodyAnim.isFinished()) {
                  Game.grenadeKills++;
                  Game.awardPending = true;
                  this.carriedTarget.trigger(1);
                  this.carriedTarget = null;
                  this.engaged = false;
                  this.setState(0);
               }
            } else {
               // The shot follows exactly three ticks after the last one; because fireShot resets
               // lastAttackTick, holding fire gives one shot every three ticks. Weapon type 0 also
               // enables guarding and the scope.
               if (this.frameCounter - this.lastAttackTick == 3 && (isInputPressed(4112) || Game.afterburnerOn)) {
                  Game.afterburnerOn = false;
                  if (this.getWeaponType() == 0) {
                     this.guarding = true;
                     this.controller.setScoped(true);
                     Camera.setScoped(true);
                  }

                  this.chooseNextAction();
               }

               // When the overlay finishes without fire held, the unit returns to state 0.
               if (this.effectAnim.isFinished() && !isInputPressed(4112)) {
                  this.setState(0);
               }

               this.controller.update();
            }
            break;
         case 3:
            // The reload takes effect only when the overlay animation ends; the clip is refilled
            // before returning to state 0.
            if (this.effectAnim.isFinished()) {
               this.enterReload();
               this.setState(0);
            }

            this.controller.update();
            break;
         case 4:
            if (this.bodyAnim.isFinished() && this.attackPhase == 0) {
               this.bodyAnim.play(castAnims[this.direction]);
               this.attackPhase = 1;
            }

            if (this.bodyAnim.isFinished() && this.attackPhase == 2) {
               // Clears bit 4096, which applyStateAnimation sets for phase 2, before the unit goes
               // idle.
               this.bodyAnim.flags = this.bodyAnim.flags & -4097;
               this.setState(0);
            }
            break;
         case 5:
            this.followPath();
            break;
         case 6:
            // Once the death animation has finished, Game.handleEvent(2) is called on every later
            // tick, since the state is never left here.
            if (this.bodyAnim.isFinished()) {
               Game.handleEvent(2);
            }
            break;
         case 7:
            if (this.bodyAnim.isFinished()) {
               this.setAltStance(false);
               // A death that takes effect during the jump is deferred through pendingDeath until
               // the landing animation ends.
               if (this.pendingDeath) {
                  this.setState(6);
                  break;
               }

               super.posX = this.targetX;
               super.posY = this.targetY;
               this.setState(0);
               break;
            }

            // After frame 3 the unit closes the gap evenly over the frames left: 60 pixels with 6
            // frames left moves 10 pixels this tick.
            if (this.bodyAnim.frame > 3) {
               int remaining;
               if ((remaining = this.bodyAnim.getFrameCount() - this.bodyAnim.frame - 1) > 0) {
                  super.posX = super.posX + (this.targetX - super.posX) / remaining;
                  super.posY = super.posY + (this.targetY - super.posY) / remaining;
                  break;
               }

               super.posX = this.targetX;
               super.posY = this.targetY;
            }
            break;
         case 8:
            this.processCommands();
            // While riding, the vehicle sets position and heading; processCommands still runs so
            // the rider can dismount.
            this.vehicle.updateRide();
            super.posX = this.vehicle.getX();
            super.posY = this.vehicle.getY();
            this.setDirection(this.vehicle.heading);
            break;
         case 10: {
            // State 10 keeps moving forward in the current stance until the path ahead fails
            // isGoal, the alt stance ends, or an actor blocks the way.
            int step = this.altStance ? this.speed >> 1 : this.speed;
            int nextX = super.posX + step * Game.dxTable[this.direction];
            int nextY = super.posY + step * Game.dyTable[this.direction];
            if (!Game.isGoal(nextX >> 8, nextY >> 8)) {
               this.setState(0);
               return;
            }

            boolean wasAlt = this.altStance;
            this.setAltStance(Game.isNearTarget(super.posX >> 8, super.posY >> 8, this.direction, this.altStance));
            if (!this.altStance && wasAlt) {
               this.setState(0);
               return;
            }

            for (int index = 0; index < Game.activeEnemyCount; index++) {
               Actor actor;
               if (((Building2)(actor = Game.sprites[Game.actorOrder[index]])).state != 1
                  && MathUtil.overlaps(nextX >> 8, nextY >> 8, super.data, ((Building2)actor).posX >> 8, ((Building2)actor).posY >> 8, ((Building2)actor.getBody()).data)) {
                  this.setState(0);
                  return;
               }
            }

            super.posX = nextX;
            super.posY = nextY;
            break;
         }
         case 13:
            // Grabs the first live actor within data[5] pixels of the hover target's reach; a
            // carried actor that moves beyond that distance is let go.
            if (this.carriedTarget == null) {
               for (int index = 0; index < Game.activeEnemyCount; index++) {
                  Actor actor;
                  if (((Building2)(actor = Game.sprites[Game.actorOrder[index]])).state != 1
                     && ((Building2)actor).state != 17
                     && MathUtil.distance(((Building2)actor).posX - super.posX, ((Building2)actor).posY - super.posY)
                        <= ((Building2)this.hoverTarget).data[5] << 8) {
                     this.carriedTarget = actor;
                     this.controller.target = this.carriedTarget;
                     this.controller.setMode(2);
                     this.engaged = true;
                     this.controller.engage();
                     break;
                  }
               }
            } else if (MathUtil.distance(((Building2)this.carriedTarget).posX - super.posX, ((Building2)this.carriedTarget).posY - super.posY)
               > ((Building2)this.hoverTarget).data[5] << 8) {
               this.carriedTarget = null;
               this.engaged = false;
            }

            this.processCommands();
            break;
         case 14:
            if (this.bodyAnim.isFinished()) {
               this.setState(13);
            }
            break;
         case 15:
            this.carriedTarget = null;
            this.controller.targetMode = 0;
            if (this.bodyAnim.isFinished()) {
               this.setState(0);
            }
            break;
         case 16:
            if (this.bodyAnim.isFinished()) {
               for (int index = 0; index < Game.counter2; index++) {
                  if (Game.overlays[index].isReady()) {
                     Game.overlays[index].setState(1);
                     break;
                  }
               }

               this.setState(0);
            } else {
               this.bodyAnim.tick();
            }
            break;
         default:
            break;
      }

      // engaged is cleared in every state except 2, then set again when the controller's live
      // target is within 40 pixels (10240 in position units).
      if (super.state != 2) {
         this.engaged = false;
         if (!this.attacking
            && !this.engaged
            && this.controller.hasTarget()
            && this.controller.inputMode != 1
            && this.controller.target != null
            && ((Building2)this.controller.target).state != 1
            && ((Building2)this.controller.target).state != 17
            && MathUtil.distance(super.posX - ((Building2)this.controller.target).posX, super.posY - ((Building2)this.controller.target).posY) < 10240) {
            this.engaged = true;
            this.controller.engage();
         }
      }

      // A vehicle in state 0 that is no longer active is detached.
      if (this.vehicle != null && ((Building2)this.vehicle).state == 0 && !this.vehicle.isActive()) {
         this.vehicle = null;
      }
   }

   /**
    * The clip becomes the smaller of reserve and capacity; reserve is not lowered here, because
    * fireShot already lowers it per shot for every weapon type except 1.
    */
   public final void enterReload() {
      this.clipAmmo[this.currentSlot] = (byte)Math.min(this.reserveAmmo[this.currentSlot], this.unitTypes[this.currentSlot].data[4]);
   }

   /**
    * Nothing is drawn in state 13.
    */
   public void render(com.ea.sdk.i graphics) {
      if (super.state != 13) {
         int drawX = super.posX >> 8;
         int drawY = super.posY >> 8;
         // With fireHeld the body is drawn at 2·x − 90 − Camera.x (and likewise for Y with 160):
         // pixel 200 with a camera at 100 draws at 210.
         if (Game.fireHeld) {
            drawX -= 90 - drawX + Camera.x;
            drawY -= 160 - drawY + Camera.y;
         }

         if (Game.currentMode == 1 && super.state != 6 && super.state != 9 && super.kind == 2) {
            int icon;
            // While an objective is active and waypointDist is below 16, the icon comes from
            // weaponIcons by distance; otherwise frame 34 is used.
            if (Game.activeObjective != -1 && Game.waypointDist < 16) {
               icon = weaponIcons[Game.waypointDist];
            } else {
               icon = 34;
            }

            Game.layers[8].drawFrame(icon, (super.posX >> 8) - Camera.x, (super.posY >> 8) - Camera.y, 0);
         }

         this.bodyAnim.draw(graphics, drawX, drawY);
         boolean drawOverlay;
         switch (super.state) {
            case 2:
               // In state 2 the overlay is hidden while grabbing or throwing; in the states listed
               // below it is always hidden, and in all other states it is hidden in the alt
               // stance.
               drawOverlay = !this.engaged && !this.attacking;
               break;
            case 3:
            case 8:
               drawOverlay = true;
               break;
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 14:
            case 15:
            case 16:
               drawOverlay = false;
               break;
            default:
               drawOverlay = !this.altStance;
         }

         if (drawOverlay) {
            this.effectAnim.draw(graphics, drawX, drawY);
         }

         if (super.state != 6 && super.state != 9) {
            if (Game.currentMode == 1) {
               // The tracer set by fireShot is drawn once and then cleared, so each shot shows its
               // line for a single frame.
               if (this.aimLineVisible) {
                  graphics.a(16777215);
                  graphics.a((this.aimLineX1 >> 8) - Camera.x, (this.aimLineY1 >> 8) - Camera.y, (this.aimLineX2 >> 8) - Camera.x, (this.aimLineY2 >> 8) - Camera.y);
                  this.aimLineVisible = false;
               }

               // The health bar shows for the player, and for other units at half health or below.
               if (Game.defaultStatus != 1 && (this == Game.player || this.health <= this.maxHealth >> 1)) {
                  // The background blinks while statusTimer counts down, being skipped whenever
                  // bit 1 of the timer is set.
                  if ((this.statusTimer & 2) == 0) {
                     Game.drawSprite(graphics, Integer.MIN_VALUE, (super.posX >> 8) - Camera.x - 20, (super.posY >> 8) - Camera.y - 55, 40, 5);
                  }

                  // The fill is scaled to 36 pixels: 45 health out of 90 gives 18.
                  int barWidth = 36 * this.health / this.maxHealth;
                  Game.drawSprite(graphics, -2147418368, (super.posX >> 8) - Camera.x - 18, (super.posY >> 8) - Camera.y - 54, barWidth, 3);
               }

               if (this.effectTimer > 0 && Game.player == this) {
                  Game.layers[10].drawFrame(hitMarkerFrames[this.hitDirection], (super.posX >> 8) - Camera.x, (super.posY >> 8) - Camera.y, 0);
               }

               // The queued bubble id is formatted into Game.textBuffer and drawn 55 pixels above
               // the unit.
               if (this.bubbleTimer > 0) {
                  com.ea.sdk.k.a(Game.args[7]);
                  com.ea.sdk.k.a(this.bubbleId, Game.textBuffer);
                  Game.buffer = com.ea.sdk.k.a(Game.textBuffer, Game.buffer, 90, (short)124);
                  com.ea.sdk.k.a(
                     Game.textBuffer,
                     Game.buffer,
                     1,
                     Game.buffer[0],
                     (super.posX >> 8) - Camera.x,
                     (super.posY >> 8) - Camera.y - 55,
                     33
                  );
               }
            }
         }
      }
   }

   /**
    * Chooses the overlay animation from state, stance, alt stance and weapon type, and restarts
    * the overlay only when the choice changes. Besides applyStateAnimation, states 0 and 1 call it
    * every tick so the overlay follows the aim.
    */
   final void updateFrameSelection() {
      int stance = this.getStanceIndex();
      int frames;
      switch (super.state) {
         case 0:
            if (this.altStance) {
               frames = defaultFrames[stance];
            } else if (this.controller.hasTarget() && !MathUtil.hasFlag(Game.unitStats[Game.currentLevel][6], 2)) {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = aimFramesType1[stance];
                     break;
                  case 2:
                     frames = aimFramesType2[stance];
                     break;
                  case 3:
                     frames = aimFramesType3[stance];
                     break;
                  default:
                     frames = aimFrames[stance];
               }
            } else {
               frames = defaultFrames[stance];
            }
            break;
         case 1:
         case 5:
            if (this.altStance) {
               frames = defaultFrames[stance];
            } else if (this.controller.hasTarget() && !MathUtil.hasFlag(Game.unitStats[Game.currentLevel][6], 2)) {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = aimFramesType1[stance];
                     break;
                  case 2:
                     frames = aimFramesType2[stance];
                     break;
                  case 3:
                     frames = aimFramesType3[stance];
                     break;
                  default:
                     frames = aimFrames[stance];
               }
            } else {
               frames = moveFrames[stance];
            }
            break;
         case 2:
            if (this.altStance) {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = altFireFramesType1[stance];
                     break;
                  case 2:
                     frames = altFireFramesType2[stance];
                     break;
                  case 3:
                     frames = altFireFramesType3[stance];
                     break;
                  default:
                     frames = altFireFrames[stance];
               }
            } else {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = fireFramesType1[stance];
                     break;
                  case 2:
                     frames = fireFramesType2[stance];
                     break;
                  case 3:
                     frames = fireFramesType3[stance];
                     break;
                  default:
                     frames = fireFrames[stance];
               }
            }
            break;
         // Reload frames have no type 3 variant; weapon type 3 falls back to the default reload
         // frames, and updateUnit never starts a reload for it.
         case 3:
            if (this.altStance) {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = altReloadFramesType1[stance];
                     break;
                  case 2:
                     frames = altReloadFramesType2[stance];
                     break;
                  default:
                     frames = altReloadFrames[stance];
               }
            } else {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = reloadFramesType1[stance];
                     break;
                  case 2:
                     frames = reloadFramesType2[stance];
                     break;
                  default:
                     frames = reloadFrames[stance];
               }
            }
            break;
         case 8:
            frames = vehicleFrames[stance];
            break;
         case 12:
            if (this.altStance) {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = altFireFramesType1[stance];
                     break;
                  case 2:
                     frames = altFireFramesType2[stance];
                     break;
                  case 3:
                     frames = altFireFramesType3[stance];
                     break;
                  default:
                     frames = altFireFrames[stance];
               }
            } else {
               switch (this.getWeaponType()) {
                  case 1:
                     frames = fireFramesType1[stance];
                     break;
                  case 2:
                     frames = fireFramesType2[stance];
                     break;
                  case 3:
                     frames = fireFramesType3[stance];
                     break;
                  default:
                     frames = fireFrames[stance];
               }
            }
            break;
         // Any state without its own case, including death and jumping, uses the default frames.
         default:
            frames = defaultFrames[stance];
      }

      // The new overlay keeps pace with the body: body frame 7 with a 4-frame overlay starts at
      // frame 3; an empty overlay is left at its start.
      if (frames != this.effectAnim.animId) {
         this.effectAnim.play(frames);
         if (this.effectAnim.getFrameCount() != 0) {
            this.effectAnim.setFrame(this.bodyAnim.frame % this.effectAnim.getFrameCount());
         }

         // muzzle offset taken from the last part of the first fire frame
         int aimStance;
         short partX;
         // The muzzle offset is recomputed only when the overlay changes; it is taken from the
         // fire animation's first frame in model layer 0 for the aim stance.
         if ((aimStance = this.getStanceIndex()) < 8) {
            Model model = Game.layers[0];
            short firstFrame = model.animFrames[model.animStart[fireFrames[aimStance]]];
            partX = model.partOffsetX[model.frameParts[firstFrame + 1] - 1];
         } else {
            partX = 0;
         }

         this.offsetX = partX;
         short partY;
         if ((aimStance = this.getStanceIndex()) < 8) {
            Model model = Game.layers[0];
            short firstFrame = model.animFrames[model.animStart[fireFrames[aimStance]]];
            partY = model.partOffsetY[model.frameParts[firstFrame + 1] - 1];
         } else {
            // A stance of 8 or above, which has no fire animation, uses an offset of 0 on X and 40
            // on Y.
            partY = 40;
         }

         this.offsetY = partY;
      }
   }

   /**
    * Uses the controller's aim direction, except in state 8, in state 5 and for weapon type 2,
    * where the body direction is used.
    */
   final int getStanceIndex() {
      return super.state != 8 && this.getWeaponType() != 2 && super.state != 5 ? this.controller.getAimDirection() : this.direction;
   }

   /**
    * Calling it with the current state does nothing, so entry actions such as the shot on entering
    * state 2 run only on a real change.
    */
   public void setState(int newState) {
      if (newState != super.state) {
         switch (super.state) {
            case 2:
               // Leaving state 2 stops firing and turns off the guarding scope on both the
               // controller and the camera.
               this.controller.setFiring(false);
               if (this.guarding) {
                  this.guarding = false;
                  this.controller.setScoped(false);
                  Camera.setScoped(false);
               }
               break;
            case 8:
               if (this.vehicle != null) {
                  this.vehicle.setMounted(false);
               }
               break;
            case 13:
               // Leaving state 13 puts the hover target back to state 0; hoverTarget must be
               // non-null at that point.
               this.hoverTarget.setState(0);
         }

         super.state = newState;
         switch (super.state) {
            case 1:
               this.applyStateAnimation();
               return;
            case 2:
               // Entering state 2 while engaged or attacking takes the controller's target as the
               // carried target instead of firing.
               if (this.engaged || this.attacking) {
                  this.carriedTarget = this.controller.target;
                  this.applyStateAnimation();
                  return;
               }

               // Entering state 2 otherwise fires at once, even before the state 2 handler runs.
               this.fireShot();
               this.controller.setFiring(true);
               this.applyStateAnimation();
               return;
            case 4:
               this.attackPhase = 0;
               this.applyStateAnimation();
               return;
            case 5:
               this.altStance = false;
               this.applyStateAnimation();
               return;
            case 6:
               this.applyStateAnimation();
               this.controller.setMode(6);
               return;
            case 13:
               // Units whose kind is not 2 enter state 13 without changing the hover target or the
               // animation.
               if (super.kind != 2) {
                  return;
               }

               this.hoverTarget.setState(1);
               this.applyStateAnimation();
               return;
            default:
               this.applyStateAnimation();
         }
      }
   }

   /**
    * A real turn restarts the animation for the new direction and starts the six-tick
    * directionDelay.
    */
   public final void setDirection(int newDir) {
      if (this.direction != newDir) {
         this.directionDelay = 6;
         this.direction = newDir;
         this.applyStateAnimation();
      }
   }

   /**
    * Bits 2048 and 4096 are cleared first so they do not carry over from the previous state; the
    * states that need them set them again.
    */
   private void applyStateAnimation() {
      this.bodyAnim.flags = this.bodyAnim.flags & -2049;
      this.bodyAnim.flags = this.bodyAnim.flags & -4097;
      switch (super.state) {
         case 0:
            if (this.altStance) {
               this.bodyAnim.play(altIdleAnims[this.direction]);
            } else if (this.controller.hasTarget()) {
               this.bodyAnim.play(aimAnims[this.direction]);
            } else {
               this.bodyAnim.play(idleAnims[this.direction]);
            }
            break;
         case 1:
            if (this.altStance) {
               this.bodyAnim.play(altWalkAnims[this.direction]);
            } else {
               this.bodyAnim.play(walkAnims[this.direction]);
            }
            break;
         case 2:
            if (this.attacking) {
               this.bodyAnim.play(throwAnims[this.direction]);
            } else if (this.engaged) {
               this.bodyAnim.play(grabAnims[this.direction]);
            } else if (this.altStance) {
               this.bodyAnim.play(altAimAnims[this.direction]);
            } else {
               this.bodyAnim.play(aimAnims[this.direction]);
            }
            break;
         case 3:
            if (this.altStance) {
               this.bodyAnim.play(altAimAnims[this.direction]);
            } else {
               this.bodyAnim.play(aimAnims[this.direction]);
            }
            break;
         case 4:
            switch (this.attackPhase) {
               case 0:
                  this.bodyAnim.play(attackAnims[this.direction]);
                  break;
               case 1:
                  this.bodyAnim.play(castAnims[this.direction]);
                  break;
               case 2:
                  this.bodyAnim.flags = this.bodyAnim.flags | 4096;
                  this.bodyAnim.play(attackAnims[this.direction]);
            }
            break;
         case 5:
            if (this.altStance) {
               this.bodyAnim.play(altWalkAnims[this.direction]);
            } else {
               this.bodyAnim.play(walkAnims[this.direction]);
            }
            break;
         case 6:
            if (this.heavyDeath) {
               this.bodyAnim.play(heavyDeathAnims[this.direction]);
               this.bodyAnim.flags = this.bodyAnim.flags | 2048;
            } else {
               this.bodyAnim.play(deathAnims[this.direction]);
               this.bodyAnim.flags = this.bodyAnim.flags | 2048;
            }
            break;
         case 7:
            this.bodyAnim.play(dashAnims[this.direction]);
            break;
         case 8:
            this.bodyAnim.play(aimAnims[this.direction]);
            break;
         case 10:
            this.bodyAnim.play(transitionAnims[this.direction]);
            break;
         case 12:
            if (this.engaged) {
               this.bodyAnim.play(castAnims[this.direction]);
            } else if (this.altStance) {
               this.bodyAnim.play(altAimAnims[this.direction]);
            } else {
               this.bodyAnim.play(aimAnims[this.direction]);
            }
            break;
         case 14:
            // States 14 and 15 use fixed animation ids 268 and 269 regardless of direction.
            this.bodyAnim.play(268);
            break;
         case 15:
            this.bodyAnim.play(269);
            break;
         case 16:
            this.bodyAnim.play(castAnims[this.direction]);
            this.bodyAnim.flags = this.bodyAnim.flags | 2048;
      }

      // The overlay is chosen after the body, so its starting frame can be matched to the body
      // frame.
      this.updateFrameSelection();
   }

   /**
    * Any change of stance resets to state 0, which also replays the animation for the new stance.
    */
   public final void setAltStance(boolean spin) {
      if (this.altStance != spin) {
         this.altStance = spin;
         this.setState(0);
      }
   }

   /**
    * Returns a direction in which the unit can sidestep around a blocked cell, or 8 when none is
    * found.
    */
   private int findOpenDirection(int probeX, int probeY, int originX, int originY) {
      int step = this.altStance ? this.speed >> 1 : this.speed;
      int sideX = 0;
      int sideY = 0;
      // With eight directions, +6 and +2 are quarter turns to either side and +7 and +1 the
      // neighbouring diagonals: facing 0 gives 6, 2, 7 and 1.
      int leftDir = (this.direction + 6) % 8;
      int rightDir = (this.direction + 2) % 8;
      int leftDiagonal = (this.direction + 7) % 8;
      int rightDiagonal = (this.direction + 1) % 8;

      // Probes 1 to 3 tiles out from the origin, checking the left side before the right at each
      // distance; for an open side it prefers the diagonal step, then the straight side step.
      for (int distance = 1; distance < 4; distance++) {
         if (Game.isGoal((originX >> 8) + distance * TileMap.tileWidth * Game.ambientData[leftDir], (originY >> 8) + distance * TileMap.tileHeight * Game.cutsceneIds[leftDir])) {
            if (Game.isGoal(super.posX + step * Game.dxTable[leftDiagonal] >> 8, super.posY + step * Game.dyTable[leftDiagonal] >> 8)) {
               return leftDiagonal;
            }

            if (Game.isGoal(super.posX + step * Game.dxTable[leftDir] >> 8, super.posY + step * Game.dyTable[leftDir] >> 8)) {
               return leftDir;
            }
         } else if (Game.isGoal((originX >> 8) + distance * TileMap.tileWidth * Game.ambientData[rightDir], (originY >> 8) + distance * TileMap.tileHeight * Game.cutsceneIds[rightDir])) {
            if (Game.isGoal(super.posX + step * Game.dxTable[rightDiagonal] >> 8, super.posY + step * Game.dyTable[rightDiagonal] >> 8)) {
               return rightDiagonal;
            }

            if (Game.isGoal(super.posX + step * Game.dxTable[rightDir] >> 8, super.posY + step * Game.dyTable[rightDir] >> 8)) {
               return rightDir;
            }
         }
      }

      return 8;
   }

   /**
    * Moves one step along the planned path per call. It starts a jump when the path crosses a gap,
    * and resets to state 0 when the last node is reached.
    */
   public final void followPath() {
      if (this.pathIndex >= this.pathLength - 1) {
         this.pathIndex = 0;
         this.pathLength = 0;
         AbilityUnit ability;
         // For ability units with bit 512 set on the current ability, reaching the end clears that
         // ability's pending effect and marks it -1.
         if (super.kind == 16
            && ((ability = (AbilityUnit)this).abilityFlags[ability.abilityIndex] & 512) != 0
            && ability.abilityEffects[ability.abilityIndex] > 0) {
            Game.effectManager.setEffect(ability.abilityEffects[ability.abilityIndex], -1);
            ability.abilityEffects[ability.abilityIndex] = -1;
         }

         this.setAltStance(Game.isNearTarget(super.posX >> 8, super.posY >> 8, this.direction, this.altStance));
         this.setState(0);
         this.applyStateAnimation();
         return;
      }

      // A next node on tile 1 followed by one on tile 15 is crossed in one jump: the target is set
      // two nodes ahead, the unit faces that way and skips both nodes.
      if (this.pathIndex < this.pathLength - 3
         && TileMap.getTile(this.pathY[this.pathIndex + 1] * TileMap.columns + this.pathX[this.pathIndex + 1]) == 1
         && TileMap.getTile(this.pathY[this.pathIndex + 2] * TileMap.columns + this.pathX[this.pathIndex + 2]) == 15) {
         this.targetX = this.pathX[this.pathIndex + 2] * TileMap.tileWidth << 8;
         this.targetY = this.pathY[this.pathIndex + 2] * TileMap.tileHeight << 8;
         this.setDirection(Game.getDirection8((this.pathX[this.pathIndex + 2] - this.pathX[this.pathIndex]) << 8, (this.pathY[this.pathIndex + 2] - this.pathY[this.pathIndex]) << 8));
         this.pathIndex += 2;
         this.setState(7);
      } else {
         int step = this.altStance ? this.speed >> 1 : this.speed;
         int deltaX = this.pathX[this.pathIndex + 1] - this.pathX[this.pathIndex];
         int deltaY = this.pathY[this.pathIndex + 1] - this.pathY[this.pathIndex];
         int heading;
         if (this.pathIndex < this.pathLength - 1) {
            int stepX = this.pathX[this.pathIndex + 1] - this.pathX[this.pathIndex];
            int stepY = this.pathY[this.pathIndex + 1] - this.pathY[this.pathIndex];
            heading = Game.getDirection8(stepX << 8, stepY << 8);
         } else if (this.pathIndex <= 0) {
            heading = this.getStanceIndex();
         } else {
            int stepX = this.pathX[this.pathIndex] - this.pathX[this.pathIndex - 1];
            int stepY = this.pathY[this.pathIndex] - this.pathY[this.pathIndex - 1];
            heading = Game.getDirection8(stepX << 8, stepY << 8);
         }

         this.setDirection(heading);
         // diagonal steps are scaled by about 1/sqrt(2)
         if (deltaX * deltaY != 0) {
            // A step of 4 moves 4 × 179 = 716 position units diagonally on each axis against 1024
            // straight, a ratio of about 0.70.
            super.posX += deltaX * step * 179;
            super.posY += deltaY * step * 179;
         } else {
            super.posX += deltaX * step << 8;
            super.posY += deltaY * step << 8;
         }

         // The node counts as passed once the position crosses its pixel coordinate in the
         // direction of travel; only one axis is tested per call, X before Y.
         if (deltaX > 0 && super.posX >> 8 > this.pathX[this.pathIndex + 1] * TileMap.tileWidth) {
            this.pathIndex++;
         } else if (deltaX < 0 && super.posX >> 8 < this.pathX[this.pathIndex + 1] * TileMap.tileWidth) {
            this.pathIndex++;
         } else if (deltaY > 0 && super.posY >> 8 > this.pathY[this.pathIndex + 1] * TileMap.tileHeight) {
            this.pathIndex++;
         } else if (deltaY < 0 && super.posY >> 8 < this.pathY[this.pathIndex + 1] * TileMap.tileHeight) {
            this.pathIndex++;
         }
      }

      // Checked again after moving, so a path finished during this step ends on the same tick.
      if (this.pathIndex >= this.pathLength - 1) {
         this.pathIndex = 0;
         this.pathLength = 0;
         AbilityUnit ability;
         if (super.kind == 16
            && ((ability = (AbilityUnit)this).abilityFlags[ability.abilityIndex] & 512) != 0
            && ability.abilityEffects[ability.abilityIndex] > 0) {
            Game.effectManager.setEffect(ability.abilityEffects[ability.abilityIndex], -1);
            ability.abilityEffects[ability.abilityIndex] = -1;
         }

         this.setAltStance(Game.isNearTarget(super.posX >> 8, super.posY >> 8, this.direction, this.altStance));
         this.setState(0);
         this.applyStateAnimation();
      }
   }

   /**
    * Plans a tile path from the unit's tile to the destination pixel and starts following it in
    * state 5; the node count returned by AStar becomes pathLength.
    */
   public final void planPath(int destX, int destY) {
      // Only tiles of type 15 and 1 may be part of the path.
      int[] tileTypes = new int[]{15, 1};
      this.pathLength = AStar.findPath(
         (super.posX >> 8) / TileMap.tileHeight,
         (super.posY >> 8) / TileMap.tileWidth,
         destX / TileMap.tileHeight,
         destY / TileMap.tileWidth,
         this.pathX,
         this.pathY,
         tileTypes
      );
      this.pathIndex = 0;
      this.setState(5);
   }

   /**
    * Wraps to the first slot after the last: with three slots, slot 2 goes to 0. slotCount must be
    * at least one.
    */
   public final void advanceSlot() {
      this.selectSlot((this.currentSlot + 1) % this.slotCount);
   }

   /**
    * The animation mode comes from level flag 2 first, then from weapon types 1 and 2, then from
    * the default mode; the unit is then reset to state 0 unless Game.defaultStatus is 1.
    */
   public final void selectSlot(int slot) {
      this.currentSlot = slot;
      if (this.controller != null) {
         this.controller.onWeaponChanged();
      }

      if (MathUtil.hasFlag(Game.unitStats[Game.currentLevel][6], 2)) {
         this.setAnimMode(this.animSpecial);
      } else if (this.getWeaponType() == 1) {
         this.setAnimMode(this.animType1);
      } else if (this.getWeaponType() == 2) {
         this.setAnimMode(this.animType2);
      } else {
         this.setAnimMode(this.animDefault);
      }

      if (Game.defaultStatus != 1) {
         this.setState(0);
      }
   }

   public final int getWeaponType() {
      return this.unitTypes[this.currentSlot].data[0];
   }

   public final int getWeaponRange() {
      return this.unitTypes[this.currentSlot].params[0];
   }

   /**
    * Spends one round, turns nearby actors, then resolves the shot by weapon type: 0 and 1 hit the
    * controller's target and draw a tracer, 2 hits every visible actor, and 3 launches a
    * projectile.
    */
   private void fireShot() {
      int aimX = this.controller.aimX;
      int aimY = this.controller.aimY;
      this.clipAmmo[this.currentSlot]--;
      // Weapon type 1 never lowers reserve, so its reserve only caps the clip size on reload.
      if (this.getWeaponType() != 1) {
         this.reserveAmmo[this.currentSlot]--;
      }

      this.lastAttackTick = this.frameCounter;

      // nearby actors turn towards the shooter
      for (int index = 0; index < Game.activeEnemyCount; index++) {
         // Actors within 210 pixels turn to the opposite of the shooter's facing: direction 1
         // turns them to 5.
         if (MathUtil.distance(
               super.posX - ((Building2)Game.sprites[Game.actorOrder[index]]).posX >> 8,
               super.posY - ((Building2)Game.sprites[Game.actorOrder[index]]).posY >> 8
            )
            < 210) {
            Game.sprites[Game.actorOrder[index]].facing = (this.direction + 4) % 8;
         }
      }

      if (this.getWeaponType() == 0 || this.getWeaponType() == 1) {
         this.controller.recoil();
         // The scroll effect runs only when the shooter is inside a 360 by 640 box starting 90
         // pixels left of and 160 pixels above the camera.
         if (MathUtil.inRect(super.posX >> 8, super.posY >> 8, Camera.x - 90, Camera.y - 160, 360, 640)) {
            switch (this.getWeaponType()) {
               case 0:
                  Game.scrollForward(19);
                  break;
               case 1:
                  Game.scrollForward(15);
            }
         }

         if (this.controller.targetMode == 2) {
            int multiplier = 1;
            // Damage is dealt only with a clear shot; the aim point is still updated below either
            // way.
            if (Actor.hasClearShot(
               super.posX >> 8, super.posY >> 8, ((Building2)this.controller.target).posX >> 8, ((Building2)this.controller.target).posY >> 8, this.controller.target
            )) {
               Game.isNearTarget2(((Building2)this.controller.target).posX >> 8, ((Building2)this.controller.target).posY >> 8, super.posX >> 8, super.posY >> 8, true);
               int previousHp = this.controller.target.hitPoints;
               byte npcDamage = 0;
               if (super.kind == 2) {
                  multiplier = this.controller.getHitMultiplier();
                  // Critical hits build a streak in rifleKills, and any other hit resets it to
                  // zero.
                  if (this.controller.isCriticalHit()) {
                     Game.rifleKills++;
                     Game.awardPending = true;
                  } else {
                     Game.rifleKills = 0;
                  }
               } else if (MathUtil.random(100) < ((AbilityUnit)this).hitChance) {
                  npcDamage = ((AbilityUnit)this).hitDamage;
               }

               // While guarding, the player deals the flat data[2] damage, ignoring the
               // multiplier.
               if (this.guarding && multiplier >= 1) {
                  this.controller
                     .target
                     .takeDamage(
                        super.kind == 2 ? (int)this.unitTypes[this.currentSlot].data[2] : (int)npcDamage,
                        super.posX,
                        super.posY
                     );
               } else {
                  this.controller
                     .target
                     .takeDamage(super.kind == 2 ? this.unitTypes[this.currentSlot].data[1] * multiplier : (int)npcDamage, super.posX, super.posY);
               }

               if (this == Game.player && this.getWeaponType() == 1 && this.controller.target.hitPoints <= 0) {
                  Game.specialKills++;
                  Game.awardPending = true;
               }

               if (this != Game.player) {
                  if (this.controller.target.hitPoints <= 0) {
                     this.enqueueEvent(deathSounds[MathUtil.random(deathSounds.length)]);
                  } else if (this.controller.target.hitPoints != previousHp && this.tauntCooldown == 0) {
                     this.enqueueEvent(tauntSounds[MathUtil.random(tauntSounds.length)]);
                     // After a taunt, further taunts wait 120 ticks, counted down in
                     // advanceEventQueue.
                     this.tauntCooldown = 120;
                  }
               }

               if (this.controller.target.hitPoints != previousHp) {
                  Game.spawnShot(this.controller.aimX, this.controller.aimY, 8, multiplier > 1 ? 17 : 16);
               }
            }

            int cell;
            if ((cell = Game.findPathCell(super.posX >> 8, super.posY >> 8, ((Building2)this.controller.target).posX >> 8, ((Building2)this.controller.target).posY >> 8, 0))
               != -1) {
               // The path cell packs the column in its low byte and the row from bit 16 up; the
               // aim point becomes that cell's corner.
               aimX = TileMap.tileWidth * (cell & 255) << 8;
               aimY = TileMap.tileHeight * (cell >> 16) << 8;
            }
         } else {
            // Without a locked target, the aim point lies ahead along the facing, scaled by 90 on
            // X and 160 on Y.
            aimX = super.posX + (this.offsetX << 8) + Game.dxTable[this.direction] * 90;
            aimY = super.posY + (this.offsetY << 8) + Game.dyTable[this.direction] * 160;
         }

         // place a tracer segment of random length somewhere along the shot
         int startX = super.posX + (this.offsetX << 8);
         int startY = super.posY + (this.offsetY << 8);
         int distance = MathUtil.distance(aimX - startX, startY - aimY);
         // The tracer runs as fractions in 256ths along the line, offset by 80: for a 100-pixel
         // shot, reach is 16000 units, a factor of 128 gives a length of 8000 and a span of 80,
         // and a random start of 4000 gives a start of 40, so the line runs from 120/256 to
         // 200/256 of the way to the aim point.
         int reach = distance * 160 >> 8;
         int tracerLength = reach * MathUtil.randomRange(50, 200) >> 8;
         int tracerStart = (MathUtil.random(reach - tracerLength) << 8) / distance;
         int tracerSpan = (tracerLength << 8) / distance;
         this.aimLineX1 = startX - ((tracerStart + 80) * (startX - aimX) >> 8);
         this.aimLineX2 = startX - ((tracerStart + 80 + tracerSpan) * (startX - aimX) >> 8);
         this.aimLineY1 = startY - ((tracerStart + 80) * (startY - aimY) >> 8);
         this.aimLineY2 = startY - ((tracerStart + 80 + tracerSpan) * (startY - aimY) >> 8);
         this.aimLineVisible = true;
      }

      if (this.getWeaponType() == 3) {
         // The projectile's height offset is minus half the muzzle offsetY, since << 7 gives half
         // a pixel per unit.
         Game.spawnProjectile(super.posX, super.posY, this.controller.aimX, this.controller.aimY, -(this.offsetY << 7), this.direction, 0);
      }

      if (this.getWeaponType() == 2) {
         Game.scrollForward(22);

         // Weapon type 2 damages every live, targetable actor inside the firing arc and range that
         // has a clear shot.
         for (int index = 0; index < Game.activeEnemyCount; index++) {
            Actor actor;
            if (((Building2)(actor = Game.sprites[Game.actorOrder[index]])).state != 1
               && ((Building2)actor).state != 17
               && actor.isTargetable()
               && this.canSeeTarget(actor)
               && Actor.hasClearShot(super.posX >> 8, super.posY >> 8, ((Building2)actor).posX >> 8, ((Building2)actor).posY >> 8, actor)) {
               int previousHp = actor.hitPoints;
               actor.takeDamage(this.unitTypes[this.currentSlot].data[1], super.posX, super.posY);
               if (actor.hitPoints != previousHp) {
                  Game.spawnShot(this.controller.aimX, this.controller.aimY, 8, 17);
               }
            }
         }
      }
   }

   /**
    * True only when points 10 pixels to either side of the target and 15 pixels above it are both
    * within range and inside the firing arc.
    */
   public final boolean canSeeTarget(Actor target) {
      if (this.hasLineOfSight(super.posX, super.posY, this.direction, ((Building2)target).posX - 2560, ((Building2)target).posY - 3840) == true
         && this.hasLineOfSight(super.posX, super.posY, this.direction, ((Building2)target).posX + 2560, ((Building2)target).posY - 3840) == true) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Fails beyond weapon range in pixels; otherwise the angle to the point must be within two
    * steps of the facing on a 16-step circle, counting wraparound, so angle 15 against facing 0
    * passes.
    */
   private boolean hasLineOfSight(int fromX, int fromY, int facing, int toX, int toY) {
      if (MathUtil.distance(toX - fromX, toY - fromY) >> 8 > this.getWeaponRange()) {
         return false;
      } else {
         int angle = Game.getDirectionDetailed(toX - fromX, toY - fromY);
         int facingAngle;
         return (angle - (facingAngle = facing << 1) == -2 || angle - facingAngle == -1 || angle - facingAngle == 0 || angle - facingAngle == 1 || angle - facingAngle == 2 || angle - facingAngle == 15 || angle - facingAngle == 14 || angle - facingAngle == -15 || angle - facingAngle == -14)
            ? true
            : false;
      }
   }

   /**
    * Applies a hit from a point: it updates the hit marker and player objectives, clamps protected
    * ability units, and starts death or announces the new health level.
    */
   public final void takeDamage(int amount, int fromX, int fromY) {
      // No damage is taken at all while Game.musicEnabled is set and the kind is 2.
      if (!Game.musicEnabled || super.kind != 2) {
         int previousHealth = this.health;
         this.health -= amount;
         if (this == Game.player) {
            Game.updateObjectives(6);
         }

         this.effectTimer = 5;
         this.hitDirection = Game.getDirection8(fromX - super.posX, fromY - super.posY);
         // Ability units with trait bit 2 never drop below 1 health.
         if (this.health <= 0 && super.kind == 16 && (((AbilityUnit)this).traits & 2) != 0) {
            this.health = 1;
         }

         if (this.health <= 0) {
            // Death during a jump is deferred through pendingDeath until the landing in state 7.
            if (super.state == 7) {
               this.pendingDeath = true;
            } else {
               this.setState(6);
            }
         } else if (this != Game.player) {
            this.announceHealth(previousHealth);
         }

         // A hit interrupts state 14 and returns to state 0.
         if (super.state == 14) {
            this.setState(0);
         }
      }
   }

   /**
    * Like takeDamage but without a source point: no hit marker, no objective update, no deferral
    * during jumps, and a death always uses the heavy death animation.
    */
   public final void takeDirectDamage(int amount) {
      if (!Game.musicEnabled || super.kind != 2) {
         int previousHealth = this.health;
         this.health -= amount;
         if (this.health <= 0 && super.kind == 16 && (((AbilityUnit)this).traits & 2) != 0) {
            this.health = 1;
         }

         if (this.health <= 0) {
            this.heavyDeath = true;
            this.setState(6);
         } else if (this != Game.player) {
            this.announceHealth(previousHealth);
         }

         if (super.state == 14) {
            this.setState(0);
         }
      }
   }

   /**
    * Queues one bubble when health first drops below a band: with maxHealth 100, going from 65 to
    * 55 queues a mid-level id, from 35 to 25 a low one, and a first hit taken from full health
    * above 60 queues a full-health id.
    */
   private void announceHealth(int previousHealth) {
      if (this.health < this.maxHealth * 3 / 10) {
         if (previousHealth >= this.maxHealth * 3 / 10) {
            this.enqueueEvent(hpLowSounds[MathUtil.random(hpLowSounds.length)]);
         }
      } else if (this.health < this.maxHealth * 6 / 10) {
         if (previousHealth >= this.maxHealth * 6 / 10) {
            this.enqueueEvent(hpMidSounds[MathUtil.random(hpMidSounds.length)]);
         }
      } else if (previousHealth == this.maxHealth) {
         this.enqueueEvent(fullHealthSounds[MathUtil.random(fullHealthSounds.length)]);
      }
   }

   /**
    * Starts state 4 at phase 0; setState applies the attack animation, and the state handler
    * advances to phase 1 when it ends.
    */
   public final void startAttack() {
      this.attackPhase = 0;
      this.setState(4);
   }

   /**
    * Sets phase 2 and restarts the attack animation; state 4 returns to idle when that animation
    * finishes.
    */
   public final void finishAttack() {
      this.attackPhase = 2;
      this.bodyAnim.play(attackAnims[this.direction]);
   }

   /**
    * Only the first vehicle is attached; later calls are ignored until updateUnit detaches the
    * current one. It also sets bit 0 of hudState[4] and adds 28 to hudState[5].
    */
   public final void attachVehicle(Effect newVehicle) {
      if (this.vehicle == null) {
         this.vehicle = newVehicle;
         Game.hudState[4] = (short)(Game.hudState[4] | 1);
         Game.hudState[5] += 28;
      }
   }

   /**
    * True when the controller has a target and either the unit is attacking without being engaged,
    * or it is engaged and the cursor lies in a 34 by 65 pixel box centred on the target and ending
    * at its feet.
    */
   private boolean hasValidTarget() {
      boolean valid = false;
      if (this.controller.target != null
         && (
            this.attacking && !this.engaged
               || this.engaged && MathUtil.inRect(Camera.x + Game.cursorX, Camera.y + Game.cursorY, (((Building2)this.controller.target).posX >> 8) - 17, (((Building2)this.controller.target).posY >> 8) - 65, 34, 65)
         )) {
         valid = true;
      }

      return valid;
   }
}
