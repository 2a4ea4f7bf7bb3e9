/*
 * Models a map actor of entity kind 4 that loads its setup from a data stream, reacts each frame
 * to how well it can see the player or other actors, and draws itself as a body animation plus a
 * separate upper-body animation. load fills position, type, stance, stats and an optional alarm
 * point and patrol route. Each update call rates awareness with evaluateAwareness, picks a
 * reaction (shoot, throw, take cover, chase, raise the alarm), runs one step of the current
 * numbered state, and then advances the animations. setState is the single transition point: it
 * resets the state timer and does per-state setup such as path searches, the shot tracer and the
 * death animation. applyAnimation picks body groups, and advancePath walks the tile path that
 * findPathTo fills, vaulting over type-1 tiles. Positions are fixed point with 8 fractional bits,
 * so x >> 8 is the pixel coordinate.
 */
package unnamed;

public final class Projectile extends Entity {

   /**
    * Compares the entity's kind with 4, the same value this class hands to its superclass
    * constructor.
    */
   public static boolean isHuman(Entity entity) {
      return entity.kind == 4;
   }

   public int typeIndex;
   /**
    * World position in fixed point: load shifts the stored pixel value left by 8, and drawing
    * shifts it back.
    */
   public int x;
   public int y;
   /**
    * Fixed-point spot to return to after a chase or alarm run; -1 means none is recorded, and
    * states 0 and 6 test that sentinel.
    */
   public int homeX;
   public int homeY;
   /**
    * Fixed-point goal for chase, move and cover states; it is shifted back to pixels before it
    * goes to findPathTo.
    */
   public int destX;
   public int destY;
   /**
    * Alarm point in pixel units, read raw from the stream and passed straight to findPathTo, which
    * divides it by the tile size.
    */
   private int alarmX;
   private int alarmY;
   /**
    * Frames since the last setState call. Patrol state 7 sets it negative to count down a wait at
    * a patrol point.
    */
   private int stateTimer;
   /**
    * Decremented every update. A hit only starts the flinch state 14 when this is zero or below,
    * and entering 14 sets it back to 10.
    */
   private int hitCooldown;
   /**
    * Result of evaluateAwareness, from 0 (nothing noticed) to 3 (target visible at close range).
    */
   private int awareness;
   public int facing;
   public int health;
   public int maxHealth;
   /**
    * Shots left before the reload state 12. Each shot in setState(2) takes one, and reloading
    * restores the species value stats[8].
    */
   private int ammo;
   public SpriteAnimator bodyAnim;
   public SpriteAnimator shadowAnim;
   private SpriteAnimator markerAnim;
   /**
    * Created in load only for alarm-capable types or when flag bit 32 is set; it stays null
    * otherwise.
    */
   private SpriteAnimator alertIcon;
   /**
    * Set when a shot starts, and cleared by render after one draw, so the tracer shows for a
    * single frame.
    */
   private boolean drawShotLine;
   private int lineStartX;
   private int lineStartY;
   private int lineEndX;
   private int lineEndY;
   private int throwTargetX;
   private int throwTargetY;
   /**
    * Object returned by spawnGrenade. It is dropped once it stops being active, and while it is
    * held no new throw starts.
    */
   private Enemy grenade;
   /**
    * Actor currently being rated or attacked. Each update resets it to the player before scanning
    * the other actors.
    */
   private Actor target;
   public int pathLength;
   private int pathIndex;
   /**
    * Tile x coordinates of the current path, filled by Pathfinder.findPath; pathLength says how
    * many entries are valid, and pathIndex is the node just passed.
    */
   private short[] pathXs;
   private short[] pathYs;
   /**
    * Patrol points stored as consecutive x,y pairs in pixel units. The wait, sound and flag arrays
    * hold one entry per pair.
    */
   public int[] patrolPoints;
   private byte[] patrolWaits;
   private short[] patrolSounds;
   public byte[] patrolFlags;
   private int patrolIndex;
   /**
    * +1 or -1, the direction of travel along the patrol route; it flips at either end so the route
    * is walked back and forth.
    */
   private int patrolStep;
   public int initialFacing;
   public boolean sneaking;
   private boolean alerted;
   public boolean shotFired;
   private boolean alarmTriggered;
   private boolean hidden;
   private boolean mayDodge;
   private boolean pendingDeath;
   private boolean showAlertIcon;
   /**
    * Last actor that rated 2 or 3. Such an actor stays rated when it is off screen or outside the
    * view cone, and it cannot count as concealed by cover.
    */
   private Actor trackedTarget;
   /**
    * World x pixel of the edge that render clips the sprite against while hidden is set.
    */
   private int hideEdgeX;
   private int stepScale;
   /**
    * Bit flags read in load. As used here: 1 chases when alerted, 2 patrols, 4 may throw, 16 shows
    * speech text, 32 shows the alert icon.
    */
   public byte flags;
   /**
    * Sub-step of multi-stage states: the alarm run in state 4 and the death sequence in state 1.
    */
   public int phase;
   public boolean vaulting;
   private int vaultEndX;
   private int vaultEndY;
   private int vaultEndIndex;
   /**
    * Pixel offset from the actor's origin to the last frame of the upper-body aim animation. Shots
    * and throws start from this point.
    */
   private int muzzleOffsetX;
   private int muzzleOffsetY;
   public CopCar vehicle = null;
   public static int[] hitGroups;
   public static int[] stealthDeathGroups;
   public static int[] alarmEndGroups;
   public static int[] alarmStartGroups;
   /**
    * Frames spent in death phase 1; a pickup spawn is tried once it reaches 20.
    */
   private int deathTimer = 0;
   /**
    * Set to 30 when the target is noticed but not properly seen, then counted down while the
    * target stays outside the view cone; updateAlertIcon shows the searching icon only while it is
    * below 30.
    */
   private int searchTimer = 0;
   public int speechTextId = -1;


   // Only types 21, 26 and 29 raise an alarm, and only once.
   private boolean canRaiseAlarm() {
      return (this.typeIndex == 21 || this.typeIndex == 26 || this.typeIndex == 29) && !this.alarmTriggered;
   }

   /**
    * Path buffers hold 196 nodes and are reused by every findPathTo call. The home sentinel starts
    * at -1, and the target starts as the player.
    */
   public Projectile() {
      super(4);
      this.pathXs = new short[196];
      this.pathYs = new short[196];
      this.pathLength = 0;
      this.pathIndex = 0;
      this.homeX = -1;
      this.homeY = -1;
      this.bodyAnim = new SpriteAnimator();
      this.shadowAnim = new SpriteAnimator();
      this.markerAnim = new SpriteAnimator();
      this.markerAnim.sequenceIndex = 6;
      this.alertIcon = null;
      this.target = GameScreen.player;
      this.alerted = false;
      this.sneaking = false;
      this.alarmTriggered = false;
      this.vaulting = false;
      this.drawShotLine = false;
      this.pendingDeath = false;
      this.showAlertIcon = false;
      this.trackedTarget = null;
      this.mayDodge = true;
      this.hidden = false;
      this.hideEdgeX = 0;
      this.vehicle = null;
      this.grenade = null;
   }

   /**
    * The reads must follow the stream layout exactly: id, x and y, a type byte, a facing byte, a
    * flag byte, a stance byte, four stat bytes, a sound id, and then a record count. Each record
    * holds x, y, a wait byte, a sound id and a flag byte. Any exception is printed and loading
    * stops, leaving the fields set so far.
    */
   public final void load(com.ea.sdk.a in) {
      try {
         this.id = in.a_5() & '\uffff';
         this.x = in.a_5() << 8;
         this.y = in.a_5() << 8;
         this.typeIndex = in.read() & 255;
         this.initialFacing = this.facing = in.read();
         // Health starts full, taken from the species table for the type byte just read;
         // getSpecies depends on typeIndex being set first.
         this.maxHealth = this.health = this.getSpecies().params[0];
         this.bodyAnim.sequenceIndex = this.getSpecies().stats[6];
         this.shadowAnim.sequenceIndex = this.bodyAnim.sequenceIndex;
         this.bodyAnim.setGroup(Actor.idleGroups[this.facing]);
         this.shadowAnim.setGroup(Actor.upperIdleGroups[this.facing]);
         this.flags = (byte)in.read();
         // canRaiseAlarm works here because typeIndex is already set; the icon must exist before
         // updateAlertIcon or an alarm state uses it.
         if(this.canRaiseAlarm() || (this.flags & 32) != 0) {
            this.alertIcon = new SpriteAnimator();
            this.alertIcon.sequenceIndex = 0;
            this.alertIcon.setGroup(336);
         }

         // Sets a stance from nearby floor, but the stance byte read on the next line replaces
         // both blend settings immediately.
         this.setStance(GameScreen.hasNearbyFloor(this.x >> 8, this.y >> 8, this.facing, this.sneaking));
         this.setStance((byte)in.read());
         this.stats[0] = (byte)in.read();
         this.stats[1] = (byte)in.read();
         this.stats[2] = (byte)in.read();
         this.stats[3] = (byte)in.read();
         this.params[0] = in.a_5();
         this.ammo = this.getSpecies().stats[8];
         int count;
         // count is the number of shorts needed, two per record. For an alarm-capable type, the
         // first record is the alarm point: its wait and flag bytes are skipped, and its sound id
         // goes to params[1]. Example: 3 records give count 6, the alarm takes one, and 4 shorts
         // remain for 2 patrol points.
         if((count = (in.read() & 255) << 1) > 0 && this.canRaiseAlarm()) {
            this.alarmX = in.a_5();
            this.alarmY = in.a_5();
            in.read();
            this.params[1] = in.a_5();
            in.read();
            count -= 2;
         }

         if(count > 0) {
            this.patrolPoints = new int[count];
            this.patrolWaits = new byte[count >> 1];
            this.patrolSounds = new short[count >> 1];
            this.patrolFlags = new byte[count >> 1];

            for(int i = 0; i < this.patrolPoints.length >> 1; ++i) {
               this.patrolPoints[i << 1] = in.a_5();
               this.patrolPoints[(i << 1) + 1] = in.a_5();
               this.patrolWaits[i] = (byte)in.read();
               this.patrolSounds[i] = in.a_5();
               this.patrolFlags[i] = (byte)in.read();
            }

            // The patrol starts at the first point and moves forward through the list.
            this.patrolIndex = 0;
            this.patrolStep = 1;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The stance value becomes the blend color of both animations; only stances 5, 6, 7, 10 and 11
    * get a nonzero blend alpha (2, 3 or 4), and all others get 0.
    */
   public final void setStance(int stance) {
      int alpha = 0;
      this.bodyAnim.blendColor = stance;
      this.shadowAnim.blendColor = stance;
      switch(stance) {
      case 5:
         alpha = 2;
         break;
      case 6:
         alpha = 3;
         break;
      case 7:
      case 10:
      case 11:
         alpha = 4;
      }

      this.bodyAnim.blendAlpha = alpha;
      this.shadowAnim.blendAlpha = alpha;
   }

   /**
    * Only actors with flag bit 32 use this icon. Any awareness shows group 335; with none, group
    * 336 shows while searchTimer is below 30; otherwise the icon is hidden. It runs on every state
    * change and on the unseen paths of evaluateAwareness.
    */
   private void updateAlertIcon() {
      if((this.flags & 32) != 0 && GameScreen.player != null) {
         if(this.awareness != 0) {
            if(this.alertIcon.group != 335) {
               this.alertIcon.setGroup(335);
            }

            this.showAlertIcon = true;
            return;
         }

         if(this.searchTimer < 30) {
            if(this.alertIcon.group != 336) {
               this.alertIcon.setGroup(336);
            }

            this.showAlertIcon = true;
            return;
         }
      }

      this.showAlertIcon = false;
   }

   /**
    * Dying (1), moving to cover (11) and state 17 are left alone. Patrolling actors go back to
    * their route; the rest go idle.
    */
   final void resetState() {
      if(this.state != 11 && this.state != 1 && this.state != 17) {
         if(this.patrolPoints != null && (this.flags & 2) != 0) {
            this.setState(7);
            return;
         }

         this.setState(0);
      }

   }

   /**
    * Chooses the upper-body group from the state and direction. Walking states use the path
    * direction so the torso matches the legs.
    */
   private void updateUpperBodyAnim() {
      int dir = this.getFacing();
      int group;
      switch(this.state) {
      case 0:
      case 18:
         if(this.sneaking) {
            group = Actor.upperIdleGroups[dir];
         } else {
            group = Actor.upperIdleGroups[dir];
         }
         break;
      default:
         group = Actor.upperIdleGroups[dir];
         break;
      case 2:
         if(this.sneaking) {
            group = Actor.upperCrouchAimGroups[dir];
         } else {
            group = Actor.upperAimGroups[dir];
         }
         break;
      case 4:
      case 5:
      case 6:
      case 8:
      case 11:
         group = Actor.upperWalkGroups[this.pathDirection()];
         break;
      case 7:
         if(this.stateTimer < 0) {
            group = Actor.upperIdleGroups[this.pathDirection()];
         } else {
            group = Actor.upperWalkGroups[this.pathDirection()];
         }
         break;
      case 9:
         if(this.sneaking) {
            group = Actor.upperCrouchLookGroups[dir];
         } else {
            group = Actor.upperLookGroups[dir];
         }
         break;
      case 10:
         group = Actor.upperVehicleGroups[dir];
         break;
      case 12:
         if(this.sneaking) {
            group = Actor.upperCrouchReloadGroups[dir];
         } else {
            group = Actor.upperReloadGroups[dir];
         }
         break;
      case 13:
         if(this.sneaking) {
            group = Actor.upperCrouchAimGroups[dir];
         } else {
            group = Actor.upperAimGroups[dir];
         }
         break;
      case 15:
         group = Actor.upperCrouchLookGroups[dir];
         break;
      case 16:
         group = Actor.upperIdleGroups[dir];
      }

      // On a group change, the upper frame is resynchronized to the body frame modulo its own
      // length (body frame 7 into a 4-frame group gives frame 3). The muzzle offset is then read
      // again from the aim group for the current facing.
      if(group != this.shadowAnim.group) {
         this.shadowAnim.setGroup(group);
         this.shadowAnim.setFrame(this.bodyAnim.frame % this.shadowAnim.getFrameCount());
         SpriteSheet sheet;
         short part = (sheet = GameScreen.spriteSheets[this.shadowAnim.sequenceIndex]).partIndex[sheet.seqStart[Actor.upperAimGroups[this.getFacing()]]];
         this.muzzleOffsetX = sheet.pixelX[sheet.frameStart[part + 1] - 1];
         short partY = (sheet = GameScreen.spriteSheets[this.shadowAnim.sequenceIndex]).partIndex[sheet.seqStart[Actor.upperAimGroups[this.getFacing()]]];
         this.muzzleOffsetY = sheet.pixelY[sheet.frameStart[partY + 1] - 1];
      }

   }

   /**
    * While aware of a target, and not riding (10) or moving to cover (11), the actor faces the
    * target; the pixel delta between the two positions gives the direction.
    */
   private int getFacing() {
      return this.awareness != 0 && this.state != 10 && this.state != 11?GameScreen.directionFromDelta(this.target.x - this.x >> 8, this.target.y - this.y >> 8):this.facing;
   }

   /**
    * Direction of the next path step, or of the last step once at the final node. With no step to
    * measure, it falls back to getFacing. Tile deltas are shifted left by 8 to match the
    * fixed-point deltas used by other callers.
    */
   private int pathDirection() {
      int dx = 0;
      int dy = 0;
      if(this.pathIndex < this.pathLength - 1) {
         dx = this.pathXs[this.pathIndex + 1] - this.pathXs[this.pathIndex];
         dy = this.pathYs[this.pathIndex + 1] - this.pathYs[this.pathIndex];
      } else {
         if(this.pathIndex <= 0) {
            return this.getFacing();
         }

         dx = this.pathXs[this.pathIndex] - this.pathXs[this.pathIndex - 1];
         dy = this.pathYs[this.pathIndex] - this.pathYs[this.pathIndex - 1];
      }

      return GameScreen.directionFromDelta(dx << 8, dy << 8);
   }

   /**
    * Speech text is drawn above the actor (27 pixels higher on screen) when flag 16 is set and a
    * text id is assigned, using font 9 in state 17 and font 8 otherwise. While dying with the text
    * showing, only group 297 is drawn after it.
    */
   public final void render(com.ea.sdk.h g) {
      if((this.flags & 16) != 0 && this.speechTextId != -1) {
         if(this.state != 17) {
            com.ea.sdk.j.a(GameScreen.fonts[8]);
         } else {
            com.ea.sdk.j.a(GameScreen.fonts[9]);
         }

         com.ea.sdk.j.a(this.speechTextId, GameScreen.textBuffer);
         GameScreen.lineWidths = com.ea.sdk.j.a(GameScreen.textBuffer, GameScreen.lineWidths, 960, (short)124);
         com.ea.sdk.j.a(GameScreen.textBuffer, GameScreen.lineWidths, 1, GameScreen.lineWidths[0], (this.x >> 8) - Camera.x, (this.y >> 8) - Camera.y - 27, 33);
         if(this.state == 1 && this.phase != 0) {
            this.bodyAnim.paintGroupAt(g, 297, this.x >> 8, this.y >> 8);
            return;
         }
      }

      // Death phase 3 (entered when leaving state 19) draws group 297, death phase 2 draws
      // nothing, and state 17 draws nothing beyond the speech text.
      if(this.state == 1 && this.phase == 3) {
         this.bodyAnim.paintGroupAt(g, 297, this.x >> 8, this.y >> 8);
      } else if(this.state != 1 || this.phase != 2) {
         if(this.state != 17) {
            // Clips the 240x320 view to one side of the hiding edge, keeping a 3-pixel gap. Facing
            // above 4 keeps the left side, otherwise the right side. Example: edge at screen x 100
            // with facing 2 gives clip x 103 and width 137. The full clip is restored at the end.
            if(this.hidden) {
               int clipX;
               int clipWidth;
               if(this.facing > 4) {
                  clipX = 0;
                  clipWidth = this.hideEdgeX - Camera.x - 3;
               } else {
                  clipX = this.hideEdgeX - Camera.x + 3;
                  clipWidth = 240 - (this.hideEdgeX - Camera.x + 3);
               }

               g.c(clipX, 0, clipWidth, 320);
            }

            if(GameScreen.mode == 1 && this.state != 1) {
               GameScreen.spriteSheets[9].drawFrame(34, (this.x >> 8) - Camera.x, (this.y >> 8) - Camera.y, 0);
            }

            int drawX = this.x >> 8;
            int drawY = this.y >> 8;
            // Doubles the offset from screen centre: the result is 2*drawX - 120 - Camera.x, so
            // drawX 200 with Camera.x 50 becomes 230.
            if(GameScreen.drawing) {
               drawX -= 120 - drawX + Camera.x;
               drawY -= 160 - drawY + Camera.y;
            }

            this.bodyAnim.paintCurrentAt(g, drawX, drawY);
            // The upper body is drawn only when the current state can shoot, which hides it while
            // crouched idle, flinching, dying or vaulting.
            if(this.canShoot()) {
               this.shadowAnim.paintCurrentAt(g, drawX, drawY);
            }

            // The alert icon sits 60 pixels above the actor and is hidden while dying or while the
            // busy player is grabbing this actor.
            if((this.canRaiseAlarm() || this.showAlertIcon) && this.state != 1 && (!GameScreen.player.busy || GameScreen.player.grab.victim != this)) {
               this.alertIcon.paintCurrentAt(g, drawX, drawY - 60);
            }

            // Target marker for the player in mode 2: frame 14 when canPass lets the player reach
            // this actor, frame 15 when it does not.
            if(this.isOnScreen() && GameScreen.player != null && GameScreen.player.state != 6 && this.state != 1 && this.state != 17 && GameScreen.player.currentMode() == 2 && GameScreen.player.canTarget(this) && !GameScreen.player.engaged && !GameScreen.player.busy) {
               if(canPass(GameScreen.player.x >> 8, GameScreen.player.y >> 8, this.x >> 8, this.y >> 8, this)) {
                  GameScreen.spriteSheets[6].drawFrame(14, drawX - Camera.x, drawY - Camera.y, 0);
               } else {
                  GameScreen.spriteSheets[6].drawFrame(15, drawX - Camera.x, drawY - Camera.y, 0);
               }
            }

            if(this.drawShotLine) {
               g.a(16777215);
               g.a((this.lineStartX >> 8) - Camera.x, (this.lineStartY >> 8) - Camera.y, (this.lineEndX >> 8) - Camera.x, (this.lineEndY >> 8) - Camera.y);
               this.drawShotLine = false;
            }

            // Health bar, shown only at half health or below outside game mode 1. The fill is 36
            // pixels wide at full health, so health 30 of 100 gives a width of 10.
            if(GameScreen.gameMode != 1 && GameScreen.mode == 1 && this.state != 1 && this.health <= this.maxHealth >> 1) {
               GameScreen.drawTileRow(g, (int)-2147483648, (this.x >> 8) - Camera.x - 20, (this.y >> 8) - Camera.y - 55, 40, 5);
               int barWidth = 36 * this.health / this.maxHealth;
               GameScreen.drawTileRow(g, (int)-2147418368, (this.x >> 8) - Camera.x - 18, (this.y >> 8) - Camera.y - 54, barWidth, 3);
            }

            if(this.hidden) {
               g.c(0, 0, 240, 320);
            }

         }
      }
   }

   /**
    * Draws the throw marker at the target point. During aiming (state 13) it adds group 28. While
    * a thrown grenade is live, it adds group 29, 30 or 31 depending on where grenade.stats[1]
    * falls among thirds of grenade.stats[2]. Example: with stats[2] at 90, values 20, 45 and 70
    * pick groups 29, 30 and 31.
    */
   public final void renderOverlay(com.ea.sdk.h g) {
      if(this.state == 13) {
         this.markerAnim.paintCurrentAt(g, this.throwTargetX >> 8, this.throwTargetY >> 8);
         this.markerAnim.paintGroupAt(g, 28, this.throwTargetX >> 8, this.throwTargetY >> 8);
      } else if(this.grenade != null && this.grenade.isActive()) {
         this.markerAnim.paintCurrentAt(g, this.throwTargetX >> 8, this.throwTargetY >> 8);
         if(this.grenade.stats[1] < this.grenade.stats[2] / 3) {
            this.markerAnim.paintGroupAt(g, 29, this.throwTargetX >> 8, this.throwTargetY >> 8);
         } else if(this.grenade.stats[1] < 2 * this.grenade.stats[2] / 3) {
            this.markerAnim.paintGroupAt(g, 30, this.throwTargetX >> 8, this.throwTargetY >> 8);
         } else {
            this.markerAnim.paintGroupAt(g, 31, this.throwTargetX >> 8, this.throwTargetY >> 8);
         }
      }

   }

   /**
    * False while vaulting, dying, flinching, crouched idle (16), crouched in idle or wait states
    * (0/18), or in the alarm run outside its walking phase. State 4 in phase 1 falls through to
    * the default case and returns true.
    */
   public final boolean canShoot() {
      if(this.vaulting) {
         return false;
      } else {
         switch(this.state) {
         case 0:
         case 18:
            if(this.sneaking) {
               return false;
            }
            break;
         case 1:
         case 14:
         case 16:
            return false;
         case 4:
            if(this.phase != 1) {
               return false;
            }
         default:
            return true;
         }

         return true;
      }
   }

   /**
    * State 17 skips the whole update. The parts before the state check also run while dying.
    */
   public final void update() {
      if(this.state != 17) {
         super.update();
         --this.hitCooldown;
         // Hiding ends after 8 frames in a state or on death.
         if(this.hidden && (this.stateTimer > 8 || this.state == 1)) {
            this.hidden = false;
         }

         if(this.grenade != null) {
            if(this.grenade.isActive()) {
               this.markerAnim.advance();
            } else {
               this.grenade = null;
            }
         }

         if(this.state != 1) {
            // Flinch: the actor slides one direction step opposite its facing each frame until the
            // hit animation ends, and no awareness check is made.
            if(this.state == 14) {
               if(this.bodyAnim.isEnded()) {
                  this.setState(0);
               } else {
                  this.x -= GameScreen.dirDeltaX[this.facing];
                  this.y -= GameScreen.dirDeltaY[this.facing];
               }

               this.bodyAnim.advance();
               return;
            }

            if(this.alertIcon != null) {
               this.alertIcon.advance();
            }

            // The player is rated first. Unless that reaches 3, each actor not in state 6 or 9 is
            // rated in turn; a 3 stops the scan and keeps that actor as the target, and the first
            // actor rated 2 is remembered. evaluateAwareness also changes trackedTarget and
            // searchTimer for every actor it rates.
            int bestAwareness = 0;
            int bestIndex = 0;
            this.target = GameScreen.player;
            int previousAwareness = this.awareness;
            this.awareness = this.evaluateAwareness();
            if(this.awareness != 3) {
               for(int i = 0; i < GameScreen.enemyCount; ++i) {
                  if(GameScreen.actors[i].state != 6 && GameScreen.actors[i].state != 9) {
                     Actor previous = this.target;
                     this.target = GameScreen.actors[i];
                     int level;
                     if((level = this.evaluateAwareness()) == 3) {
                        this.awareness = level;
                        break;
                     }

                     if(bestAwareness != 2 && level == 2) {
                        bestAwareness = level;
                        bestIndex = i;
                     }

                     this.target = previous;
                  }
               }
            }

            // An actor at level 2 replaces the player as target only when the player rated 0 or 1.
            if(this.target == GameScreen.player && (this.awareness == 0 || this.awareness == 1) && bestAwareness == 2) {
               this.awareness = bestAwareness;
               this.target = GameScreen.actors[bestIndex];
            }

            switch(this.awareness) {
            case 0:
               // Having lost sight while chasing or shooting, the actor turns toward the target if
               // it is within 55 pixels (14080 in fixed point); otherwise it starts looking
               // around.
               if((this.state == 5 || this.state == 2) && !this.vaulting) {
                  if(MathUtil2.distance(this.target.x - this.x, this.target.y - this.y) < 14080) {
                     int dir = GameScreen.directionFromDelta(this.target.x - this.x, this.target.y - this.y);
                     this.setFacing(dir);
                  } else {
                     this.setState(9);
                  }
               }

               this.mayDodge = true;
               break;
            case 1:
            default:
               break;
            case 2:
               // Alarm-capable types run for the alarm. Repeating setState(4) each frame does
               // nothing, because setState ignores a request for the current state.
               if(this.canRaiseAlarm()) {
                  this.setState(4);
                  break;
               }

               // A throw needs flag 4, grenades left in stats[1], no live grenade, no aim already
               // under way, and the actor not riding, on an alarm run or vaulting. Otherwise it
               // tries cover once per alert (verifyTarget uses up mayDodge), or chases when flag 1
               // is set or it is already alerted.
               boolean canThrow = this.state != 10 && this.state != 4 && !this.vaulting && this.grenade == null && (this.flags & 4) != 0 && this.stats[1] > 0 && this.state != 13;
               if(canThrow) {
                  int throwX = this.target.x;
                  int throwY = this.target.y;
                  this.throwTargetX = throwX;
                  this.throwTargetY = throwY;
                  this.setState(13);
               } else if(this.state != 13 && this.grenade == null && this.state != 10 && this.state != 11) {
                  if(!this.sneaking && this.mayDodge && this.verifyTarget()) {
                     this.tryTakeCover(this.target.x, this.target.y);
                  } else if(((this.flags & 1) != 0 || this.alerted) && this.state != 10 && this.state != 11) {
                     this.destX = this.target.x;
                     this.destY = this.target.y;
                     this.setState(5);
                  }
               }
               break;
            case 3:
               if(this.canRaiseAlarm()) {
                  this.setState(4);
               } else if(!this.vaulting && this.state != 10 && this.state != 11 && this.state != 12 && this.state != 13 && this.state != 2) {
                  if(!this.sneaking && this.mayDodge && this.verifyTarget()) {
                     this.tryTakeCover(this.target.x, this.target.y);
                  } else if(this.ammo > 0) {
                     if(this.sneaking) {
                        if(this.state != 16) {
                           this.setState(15);
                        }
                     } else {
                        this.setState(18);
                     }
                  } else {
                     this.setState(12);
                  }
               }
            }

            switch(this.state) {
            // Idle actors turn toward where getFacing points. An idle actor with a home recorded
            // has just finished an action, so it looks around before walking back.
            case 0:
               int dir;
               if((dir = this.getFacing()) != this.facing) {
                  this.setFacing(dir);
               }

               if(this.homeX != -1) {
                  this.setState(9);
               }
               break;
            case 1:
               return;
            case 2:
               // Once the upper aim animation ends, the shot counts as fired and the timer
               // restarts. After the species delay in stats[10], the actor returns to idle, or to
               // crouched idle when sneaking.
               if(!this.shotFired && this.shadowAnim.isEnded()) {
                  this.stateTimer = 0;
                  this.shotFired = true;
                  this.shadowAnim.advance();
               }

               if(this.stateTimer > this.getSpecies().stats[10] && this.shotFired) {
                  this.shotFired = false;
                  if(!this.sneaking) {
                     this.setState(0);
                  } else {
                     this.setState(16);
                  }
               }
               break;
            case 4:
               // Alarm run: phase 0 plays the start animation and then paths to the alarm point,
               // phase 1 walks there, and phase 2 plays the end animation. It then calls explodeAt
               // with species params[7], marks the alarm as used, and plays the stored sound if
               // one was read.
               switch(this.phase) {
               case 0:
                  if(this.bodyAnim.isEnded()) {
                     this.phase = 1;
                     this.findPathTo(this.alarmX, this.alarmY);
                     this.applyAnimation();
                  }
                  break;
               case 1:
                  if(this.advancePath()) {
                     this.phase = 2;
                     this.applyAnimation();
                  }
                  break;
               case 2:
                  if(this.bodyAnim.isEnded()) {
                     GameScreen.explodeAt(this.x >> 8, this.y >> 8, this.getSpecies().params[7]);
                     this.alarmTriggered = true;
                     if(this.params[1] > 0) {
                        GameScreen.hud.play(this.params[1], -1);
                     }

                     this.setState(0);
                  }
               }
               break;
            case 5:
               if(this.advancePath()) {
                  this.setState(0);
               } else if(MathUtil2.distance(this.destX - this.target.x, this.destY - this.target.y) >> 8 > 100) {
                  this.scatterFrom(this.target.x, this.target.y);
               }
               break;
            case 6:
               if(this.advancePath()) {
                  // Back home: the home is cleared so state 0 no longer sends the actor to look
                  // around, and the original facing is restored.
                  this.homeX = -1;
                  this.homeY = -1;
                  this.alerted = false;
                  this.setFacing(this.initialFacing);
                  this.setState(0);
               }
               break;
            case 7:
               // A negative timer is a wait at a point, counting up. At exactly 0, applyAnimation
               // switches from the idle group back to the walking group.
               if(this.patrolPoints != null && this.patrolPoints.length > 0 && this.stateTimer >= 0) {
                  if(this.stateTimer == 0) {
                     this.applyAnimation();
                  }

                  if(this.advancePath()) {
                     // Arrival sets the wait for this point and plays its sound if the point's
                     // flag bit 1 is set and a sound id is present. It then moves the index one
                     // step in the patrol direction.
                     this.stateTimer = -this.patrolWaits[this.patrolIndex];
                     this.applyAnimation();
                     if((this.patrolFlags[this.patrolIndex] & 1) != 0 && this.patrolSounds[this.patrolIndex] > 0) {
                        GameScreen.hud.play(this.patrolSounds[this.patrolIndex], -1);
                     }

                     this.patrolIndex += this.patrolStep;
                     boolean inRange;
                     if(this.patrolStep > 0) {
                        inRange = this.patrolIndex < this.patrolPoints.length >> 1;
                     } else {
                        inRange = this.patrolIndex > -1;
                     }

                     if(inRange) {
                        this.findPathTo(this.patrolPoints[2 * this.patrolIndex], this.patrolPoints[2 * this.patrolIndex + 1]);
                     } else {
                        // reverse direction at the end of the patrol route
                        this.patrolIndex = this.patrolStep > 0?(this.patrolPoints.length >> 1) - 1:0;
                        // At a turnaround, the index is clamped to the end just reached, so the
                        // next path leads to that same point before the route is walked the other
                        // way.
                        this.patrolStep = -this.patrolStep;
                        this.findPathTo(this.patrolPoints[2 * this.patrolIndex], this.patrolPoints[2 * this.patrolIndex + 1]);
                     }
                  }
               }
               break;
            case 8:
               if(this.advancePath()) {
                  this.setState(9);
               }
               break;
            case 9:
               // Turns one direction step every 6 frames. After 48 frames in mode 1, with even
               // odds, it drops its home and heads for a tile from findTargetTile; otherwise it
               // walks home.
               if(this.stateTimer > 48) {
                  int tile;
                  if(GameScreen.mode == 1 && MathUtil2.random() % 2 == 0 && (tile = GameScreen.findTargetTile(this.x, this.y, this.target.x, this.target.y)) != -1) {
                     this.homeX = -1;
                     this.homeY = -1;
                     this.alerted = false;
                     // The tile id packs x in the low 8 bits and y from bit 16 up. Example: x 3
                     // and y 5 become the fixed-point pixel position of tile (3, 5).
                     this.destX = TileMap.tileWidth * (tile & 255) << 8;
                     this.destY = TileMap.tileHeight * (tile >> 16) << 8;
                     this.setState(11);
                     break;
                  }

                  this.setState(6);
                  break;
               }

               if(this.stateTimer % 6 == 0) {
                  this.setFacing((this.facing + 1) % 8);
               }
               break;
            case 10:
               // Riding copies the vehicle's position and heading each frame. At awareness 2 or 3,
               // a false findTarget result drops the vehicle and the actor goes idle.
               if(this.awareness != 0 && this.awareness != 1 && !this.vehicle.findTarget()) {
                  this.vehicle = null;
                  this.setState(0);
               } else {
                  this.x = this.vehicle.getX();
                  this.y = this.vehicle.getY();
                  this.setFacing(this.vehicle.heading);
               }
               break;
            case 11:
               // Once the vehicle's state is no longer 0, the trip to it is abandoned. On arrival
               // the actor either boards the vehicle or, with no vehicle, goes idle facing its
               // target.
               if(this.vehicle != null && this.vehicle.state != 0) {
                  this.setState(0);
               } else if(this.advancePath()) {
                  if(this.vehicle != null) {
                     this.setState(10);
                  } else {
                     this.setState(0);
                     if(this.target != null) {
                        int targetDir = GameScreen.directionFromDelta(this.target.x - this.x, this.target.y - this.y);
                        this.setFacing(targetDir);
                     }
                  }
               }
               break;
            case 12:
               // Reloading ends when the upper animation ends, and the clip is refilled to the
               // species size.
               if(this.shadowAnim.isEnded()) {
                  this.ammo = this.getSpecies().stats[8];
                  this.setState(0);
               }
               break;
            case 13:
               // The grenade leaves from the actor's position toward the stored target point, with
               // the muzzle height as its vertical offset, and uses up one grenade from stats[1].
               if(this.shadowAnim.isEnded()) {
                  this.grenade = GameScreen.spawnGrenade(this.x, this.y, this.throwTargetX, this.throwTargetY, -(this.muzzleOffsetY << 8), this.facing, 1);
                  this.stats[1]--;
                  this.setState(0);
               }

               this.markerAnim.advance();
               break;
            case 15:
               // Crouched aiming holds 20 frames before firing, and crouched idle holds 40 frames
               // before returning to idle.
               if(this.stateTimer > 20) {
                  this.setState(2);
               }
               break;
            case 16:
               if(this.stateTimer > 40) {
                  this.setState(0);
               }
               break;
            case 18:
               // A standing actor waits the species delay in stats[11] before firing.
               if(this.stateTimer > this.getSpecies().stats[11]) {
                  this.setState(2);
               }
            }

            // The upper body is updated after the state step so it shows any state just entered.
            // It stays frozen while riding unless the vehicle is in state 2.
            this.updateUpperBodyAnim();
            this.bodyAnim.advance();
            if(this.state != 10 || this.vehicle.state == 2) {
               this.shadowAnim.advance();
            }

            // Whenever awareness changes to 2 or 3, applyAreaDamage is called between actor and
            // target with half of species params[6].
            if(previousAwareness != this.awareness && this.awareness != 0 && this.awareness != 1) {
               GameScreen.applyAreaDamage(this.x >> 8, this.y >> 8, this.target.x >> 8, this.target.y >> 8, this.getSpecies().params[6] >> 1);
            }

            this.stateTimer++;
         } else {
            // Death sequence: phase 0 plays the death animation, phase 1 waits 20 frames and then
            // tries to spawn a pickup, and phase 2 does nothing more.
            switch(this.phase) {
            case 0:
               if(this.bodyAnim.isEnded()) {
                  this.phase = 1;
               } else {
                  this.bodyAnim.advance();
               }
               break;
            case 1:
               if(++this.deathTimer >= 20) {
                  GameScreen.trySpawnPickup(this.x, this.y);
                  this.phase = 2;
               }
            }

         }
      }
   }

   /**
    * A spot is free only if it is at least 100 pixels (25600 in fixed point) from the player and
    * from every enemy actor.
    */
   private static boolean isSpotFree(int spotX, int spotY) {
      if(GameScreen.player != null && MathUtil2.distance(spotX - GameScreen.player.x, spotY - GameScreen.player.y) < 25600) {
         return false;
      } else {
         for(int i = 0; i < GameScreen.enemyCount; ++i) {
            if(MathUtil2.distance(spotX - GameScreen.actors[i].x, spotY - GameScreen.actors[i].y) < 25600) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Asks findTargetTile for a tile relative to the threat, and accepts it only when it is free
    * and within species params[3] pixels of the threat; it then moves there through state 11.
    * Returns false and leaves the state unchanged otherwise.
    */
   private boolean tryTakeCover(int fromX, int fromY) {
      int tile;
      if((tile = GameScreen.findTargetTile(this.x, this.y, fromX, fromY)) != -1) {
         int coverX = TileMap.tileWidth * (tile & 255) << 8;
         int coverY = TileMap.tileHeight * (tile >> 16) << 8;
         if(isSpotFree(coverX, coverY) && MathUtil2.distance(fromX - coverX, fromY - coverY) <= this.getSpecies().params[3] << 8) {
            this.destX = coverX;
            this.destY = coverY;
            this.setState(11);
            return true;
         }
      }

      return false;
   }

   /**
    * Uses up the single dodge chance until mayDodge is set again, then rolls random() % 100
    * against stats[2].
    */
   private boolean verifyTarget() {
      this.mayDodge = false;
      return MathUtil2.random() % 100 < this.stats[2];
   }

   /**
    * Rolls random(n) against stats[0], where n = 100 - (params[3] - distance in pixels) / 2.
    * Example: params[3] 120 at 80 pixels gives n = 80. A closer target gives a smaller n and so
    * fewer true results; setState(2) treats true as a miss.
    */
   public final boolean shouldFlee(int distance) {
      return MathUtil2.random(100 - (this.getSpecies().params[3] - (distance >> 8) >> 1)) > this.stats[0];
   }

   /**
    * Checks both line-of-sight layers. A result on layer 0 returns false, and none on either
    * returns true. A result only on layer 1 protects a sneaking actor unless it is flinching, has
    * fired in state 2, or is crouch-aiming in state 15.
    */
   public static boolean canPass(int fromX, int fromY, int toX, int toY, Projectile guard) {
      boolean blocked = GameScreen.hasLineOfSight(fromX, fromY, toX, toY, 0);
      boolean lowBlocked = GameScreen.hasLineOfSight(fromX, fromY, toX, toY, 1);
      if(!blocked && !lowBlocked) {
         return true;
      } else if(blocked) {
         return false;
      } else {
         if(guard.state != 14) {
            if(guard.state == 2 && guard.shotFired) {
               return true;
            }

            if(guard.state == 15) {
               return true;
            }

            if(guard.sneaking) {
               return false;
            }
         }

         return true;
      }
   }

   /**
    * Picks the body group from state, facing and sneaking, then refreshes the upper body. States
    * not listed keep their group; the death groups are set in setState.
    */
   private void applyAnimation() {
      switch(this.state) {
      case 0:
      case 18:
         if(!this.sneaking) {
            this.bodyAnim.setGroup(Actor.idleGroups[this.facing]);
         } else {
            this.bodyAnim.setGroup(Actor.crouchIdleGroups[this.facing]);
         }
         break;
      default:
         break;
      case 2:
      case 9:
      case 13:
         if(!this.sneaking) {
            this.bodyAnim.setGroup(Actor.aimGroups[this.facing]);
         } else {
            this.bodyAnim.setGroup(Actor.crouchAimGroups[this.facing]);
         }
         break;
      case 4:
         switch(this.phase) {
         case 0:
            this.bodyAnim.setGroup(alarmStartGroups[this.facing]);
            break;
         case 1:
            if(this.vaulting) {
               this.bodyAnim.setGroup(Actor.vaultGroups[this.facing]);
            } else {
               this.bodyAnim.setGroup(Actor.walkGroups[this.facing]);
            }
            break;
         case 2:
            this.bodyAnim.setGroup(alarmEndGroups[this.facing]);
         }
         break;
      case 5:
      case 6:
      case 8:
      case 11:
         if(this.vaulting) {
            this.bodyAnim.setGroup(Actor.vaultGroups[this.facing]);
         } else {
            this.bodyAnim.setGroup(Actor.walkGroups[this.facing]);
         }
         break;
      case 7:
         if(this.vaulting) {
            this.bodyAnim.setGroup(Actor.vaultGroups[this.facing]);
         } else if(this.stateTimer < 0) {
            this.bodyAnim.setGroup(Actor.idleGroups[this.facing]);
         } else {
            this.bodyAnim.setGroup(Actor.walkGroups[this.facing]);
         }
         break;
      case 10:
         this.bodyAnim.setGroup(Actor.aimGroups[this.facing]);
         break;
      case 12:
         if(!this.sneaking) {
            this.bodyAnim.setGroup(Actor.aimGroups[this.facing]);
         } else {
            this.bodyAnim.setGroup(Actor.crouchAimGroups[this.facing]);
         }
         break;
      case 14:
         this.bodyAnim.setGroup(hitGroups[this.facing]);
         break;
      case 15:
         this.bodyAnim.setGroup(Actor.crouchAimGroups[this.facing]);
         break;
      case 16:
         this.bodyAnim.setGroup(Actor.crouchIdleGroups[this.facing]);
      }

      this.updateUpperBodyAnim();
   }

   /**
    * Returns true on arrival, clearing the path, and false while still moving. A type-1 tile ahead
    * starts a vault to the next type-15 tile on the path. With no such tile, the walk ends as if
    * arrived.
    */
   private boolean advancePath() {
      if(this.vaulting) {
         this.settleAtWaypoint();
         return false;
      } else if(this.pathIndex >= this.pathLength - 1) {
         this.pathIndex = 0;
         this.pathLength = 0;
         return true;
      } else if(TileMap.getTileType(this.pathYs[this.pathIndex + 1] * TileMap.width + this.pathXs[this.pathIndex + 1]) == 1) {
         // obstacle ahead: look for the tile where the vault lands
         for(int i = this.pathIndex + 2; i < this.pathLength; ++i) {
            if(TileMap.getTileType(this.pathYs[i] * TileMap.width + this.pathXs[i]) == 15) {
               this.vaultEndX = this.pathXs[i] * TileMap.tileWidth << 8;
               this.vaultEndY = this.pathYs[i] * TileMap.tileHeight << 8;
               this.vaultEndIndex = i;
               this.vaulting = true;
               this.setFacing(this.pathDirection());
               this.applyAnimation();
               this.settleAtWaypoint();
               if(GameScreen.player != null && GameScreen.player.grab != null && GameScreen.player.grab.victim == this) {
                  GameScreen.player.grab.refresh();
               }

               return false;
            }
         }

         this.vaulting = false;
         return true;
      } else {
         // While checkAggression holds, the actor stays in place and the walk does not finish.
         if(this.checkAggression()) {
            return false;
         }

         int dx = this.pathXs[this.pathIndex + 1] - this.pathXs[this.pathIndex];
         int dy = this.pathYs[this.pathIndex + 1] - this.pathYs[this.pathIndex];
         this.setFacing(this.pathDirection());
         // Speed is species stats[9] pixels per frame. Diagonal steps scale each axis by 179/256
         // (about 0.7), so speed 2 moves 358 units per axis instead of 512.
         byte speed = this.getSpecies().stats[9];
         if(dx * dy != 0) {
            this.x += dx * speed * 179;
            this.y += dy * speed * 179;
         } else {
            this.x += dx * speed << 8;
            this.y += dy * speed << 8;
         }

         // A node counts as passed once the position crosses the next tile's pixel origin along
         // the axis being moved.
         if(dx > 0 && this.x >> 8 > this.pathXs[this.pathIndex + 1] * TileMap.tileWidth) {
            ++this.pathIndex;
         } else if(dx < 0 && this.x >> 8 < this.pathXs[this.pathIndex + 1] * TileMap.tileWidth) {
            ++this.pathIndex;
         } else if(dy > 0 && this.y >> 8 > this.pathYs[this.pathIndex + 1] * TileMap.tileHeight) {
            ++this.pathIndex;
         } else if(dy < 0 && this.y >> 8 < this.pathYs[this.pathIndex + 1] * TileMap.tileHeight) {
            ++this.pathIndex;
         }

         // The stance is refreshed after every step so the blend follows the floor under the new
         // position.
         this.setStance(GameScreen.hasNearbyFloor(this.x >> 8, this.y >> 8, this.facing, this.sneaking));
         return false;
      }
   }

   /**
    * Moves the actor through a vault. From frame 4 on, each frame covers the remaining distance
    * divided by the frames left, so 64 pixels with 4 frames left gives 16 per frame. When the
    * animation ends, a death deferred during the vault happens now; otherwise the actor snaps to
    * the landing tile and the path continues from that node.
    */
   private void settleAtWaypoint() {
      if(this.bodyAnim.isEnded()) {
         this.setSneaking(false);
         if(this.pendingDeath) {
            this.setState(1);
            return;
         }

         this.x = this.vaultEndX;
         this.y = this.vaultEndY;
         this.pathIndex = this.vaultEndIndex;
         this.vaulting = false;
         this.applyAnimation();
         if(GameScreen.player != null && GameScreen.player.grab != null && GameScreen.player.grab.victim == this) {
            GameScreen.player.grab.refresh();
         }
      } else if(this.bodyAnim.frame > 3) {
         int remaining;
         if((remaining = this.bodyAnim.getFrameCount() - this.bodyAnim.frame - 1) > 0) {
            this.x += (this.vaultEndX - this.x) / remaining;
            this.y += (this.vaultEndY - this.y) / remaining;
         } else {
            this.x = this.vaultEndX;
            this.y = this.vaultEndY;
         }
      }

   }

   /**
    * Targets are in pixels and the actor's position in fixed point; both are converted to tile
    * coordinates. The path restarts from node 0.
    */
   private void findPathTo(int toX, int toY) {
      int[] tileTypes = new int[]{15, 1};
      this.pathLength = Pathfinder.findPath((this.x >> 8) / TileMap.tileWidth, (this.y >> 8) / TileMap.tileHeight, toX / TileMap.tileWidth, toY / TileMap.tileHeight, this.pathXs, this.pathYs, tileTypes);
      this.pathIndex = 0;
   }

   /**
    * The goal is (fromX, fromY) moved along the vector (dy, dx) built from the actor's offset,
    * scaled to params[3]*side/3 pixels. Side 0 leaves the goal on the point itself. Example: 100
    * px east of the point with params[3] 90 and side 3 gives a y shift of 90 pixels. Math.max
    * keeps the divisor above zero.
    */
   private void scatterFrom(int fromX, int fromY) {
      int dx = this.x - fromX;
      int dy = this.y - fromY;
      int distance = Math.max(1, MathUtil2.distance(dx, dy));
      int side = MathUtil2.randomRange(-3, 3);
      this.destX = fromX + dy * (this.getSpecies().params[3] << 8) * side / (distance * 3);
      this.destY = fromY + dx * (this.getSpecies().params[3] << 8) * side / (distance * 3);
      this.findPathTo(this.destX >> 8, this.destY >> 8);
   }

   /**
    * Requests for the current state, and all requests once dead (state 1), are ignored. Otherwise
    * it resets the timer, refreshes the alert icon, ends any vault and clears bit 2048 of the body
    * animation flags. Leaving state 17 restores the initial facing.
    */
   public final void setState(int newState) {
      if(this.state != newState && this.state != 1) {
         this.stateTimer = 0;
         this.updateAlertIcon();
         this.vaulting = false;
         this.bodyAnim.flags &= -2049;
         switch(this.state) {
         case 17:
            this.setFacing(this.initialFacing);
         }

         switch(newState) {
         case 0:
            // Idle requests for patrolling actors become a patrol.
            if((this.flags & 2) != 0) {
               newState = 7;
            }
            break;
         case 1:
            // Death animation choice: a pending blastDeath is consumed once; otherwise the
            // target's grab mode 1 also gives the blast variant, a stealthy target gives the
            // stealth variant, and anything else gives the normal one. A stored death sound is
            // then played unless it is -1.
            this.bodyAnim.flags |= 2048;
            if(Actor.blastDeath) {
               Actor.blastDeath = false;
               this.bodyAnim.setGroup(Actor.blastDeathGroups[this.facing]);
            } else if(this.target.grab.mode == 1) {
               this.bodyAnim.setGroup(Actor.blastDeathGroups[this.facing]);
            } else if(this.target.stealthy) {
               this.bodyAnim.setGroup(stealthDeathGroups[this.facing]);
            } else {
               this.bodyAnim.setGroup(Actor.deathGroups[this.facing]);
            }

            this.phase = 0;
            if(this.params[0] != -1) {
               GameScreen.hud.play(this.params[0], -1);
            }
            break;
         case 2: {
            // Firing is skipped in mode 2. Otherwise each shot spends ammo, alerts enemies around
            // the shooter, and plays sound 21 when the shooter is within 120/160 pixels of the
            // camera view's edges.
            if(GameScreen.mode == 2) {
               newState = 0;
               break;
            }

            this.shotFired = false;
            int aimX = this.target.x;
            int aimY = this.target.y + (this.target.height << 8);
            --this.ammo;
            GameScreen.alertEnemies(this.x, this.y);
            if(MathUtil2.inRect(this.x >> 8, this.y >> 8, Camera.x - 120, Camera.y - 160, 480, 640)) {
               GameScreen.playSound(21);
            }

            // On a miss, the aim point moves 15 to 25 pixels on each axis with random signs. On a
            // hit, a target in cover may be shielded via moveAlongPath; an unshielded target on an
            // unblocked path takes species stats[7] damage, and a health change adds sprite 9 at
            // the target.
            if(this.shouldFlee(MathUtil2.distance(this.x - this.target.x, this.y - this.target.y))) {
               int offsetX = MathUtil2.randomRange(15, 25);
               aimX += MathUtil2.random(2) == 0?offsetX << 8:-(offsetX << 8);
               int offsetY = MathUtil2.randomRange(15, 25);
               aimY += MathUtil2.random(2) == 0?offsetY << 8:-(offsetY << 8);
            } else {
               boolean covered = false;
               if(this.target.inCover && this.target.state != 2 && this.target.state != 7) {
                  covered = GameScreen.moveAlongPath(this.target.x >> 8, this.target.y >> 8, this.x >> 8, this.y >> 8, true);
               }

               if(!covered && !GameScreen.isPathBlocked(this.x >> 8, this.y >> 8, this.target.x >> 8, this.target.y >> 8)) {
                  int healthBefore = this.target.health;
                  this.target.takeDamage(this.getSpecies().stats[7], this.x, this.y);
                  if(this.target.health != healthBefore) {
                     SpriteSheet sheet;
                     short part = (sheet = GameScreen.spriteSheets[this.target.anim.sequenceIndex]).partIndex[sheet.seqStart[this.target.anim.group]];
                     short offsetY = sheet.pixelY[sheet.frameStart[part] + 1];
                     GameScreen.addSprite(this.target.x, this.target.y + (offsetY << 8), 9, 16);
                  }
               }
            }

            int tile;
            // If findPathCost returns a tile, that tile replaces the aim point, so the tracer ends
            // there.
            if((tile = GameScreen.findPathCost(this.x >> 8, this.y >> 8, this.target.x >> 8, this.target.y >> 8, 0)) != -1) {
               aimX = TileMap.tileWidth * (tile & 255) << 8;
               aimY = TileMap.tileHeight * (tile >> 16) << 8;
            }

            int startX = this.x + (this.muzzleOffsetX << 8);
            int startY = this.y + (this.muzzleOffsetY << 8);
            // The tracer covers a random part of the segment from muzzle to aim point. Example:
            // 100 px apart gives reach 16000; a length factor of 128 gives length 8000; a start
            // roll of 4000 gives fractions 40 and 80. The line then runs from 120/256 to 200/256
            // of the way, both including the fixed 80/256 skip.
            int distance = MathUtil2.distance(aimX - startX, startY - aimY);
            int reach = distance * 160 >> 8;
            int length = reach * MathUtil2.randomRange(50, 200) >> 8;
            int startFraction = (MathUtil2.random(reach - length) << 8) / distance;
            int lengthFraction = (length << 8) / distance;
            this.lineStartX = startX - ((startFraction + 80) * (startX - aimX) >> 8);
            this.lineEndX = startX - ((startFraction + 80 + lengthFraction) * (startX - aimX) >> 8);
            this.lineStartY = startY - ((startFraction + 80) * (startY - aimY) >> 8);
            this.lineEndY = startY - ((startFraction + 80 + lengthFraction) * (startY - aimY) >> 8);
            this.drawShotLine = true;
            break;
         }
         case 4:
            // The alarm run shows icon group 335, keeps any existing home, and starts at phase 0.
            this.alertIcon.setGroup(335);
            if(this.homeX == -1) {
               this.homeX = this.x;
               this.homeY = this.y;
            }

            this.phase = 0;
            break;
         case 5:
         case 8:
            // Chasing or moving records the starting spot as home, marks the actor alerted, and
            // replaces the goal with a scattered point near it.
            if(this.homeX == -1) {
               this.homeX = this.x;
               this.homeY = this.y;
            }

            this.alerted = true;
            this.scatterFrom(this.destX, this.destY);
            break;
         case 6:
            // With no home recorded there is nowhere to return to, so the request becomes idle.
            if(this.homeX != -1) {
               this.findPathTo(this.homeX >> 8, this.homeY >> 8);
            } else {
               newState = 0;
            }
            break;
         case 7:
            if(this.patrolPoints != null) {
               this.findPathTo(this.patrolPoints[0], this.patrolPoints[1]);
            }
            break;
         case 15:
         case 16:
            // Crouch states refresh the player's grab on this actor, then fall through to reset
            // the timer.
            if(GameScreen.player != null && GameScreen.player.grab != null && GameScreen.player.grab.victim == this) {
               GameScreen.player.grab.refresh();
            }
         case 9:
            this.stateTimer = 0;
            break;
         case 10:
            this.vehicle.enter();
            break;
         case 11:
            this.findPathTo(this.destX >> 8, this.destY >> 8);
            break;
         case 13:
            this.markerAnim.setGroup(1);
            break;
         case 14:
            this.hitCooldown = 10;
            break;
         default:
            break;
         }

         // Leaving state 19 always ends in death phase 3, whatever state was requested.
         // notifyStateChange runs only for a death that did not come from state 19.
         if(this.state != 19) {
            this.state = newState;
            this.applyAnimation();
         } else {
            this.state = 1;
            this.phase = 3;
         }

         if(this.state == 1 && this.phase != 3) {
            GameScreen.notifyStateChange(1);
         }

      }
   }

   /**
    * Animations are only reselected when the facing actually changes.
    */
   public final void setFacing(int facing) {
      if(this.facing != facing) {
         this.facing = facing;
         this.applyAnimation();
      }

   }

   /**
    * Species table entry shared by all actors of this type. As used here, params[0] is health,
    * params[3]/[4]/[5] are the pixel ranges for awareness 3/2/1, stats[6] is the sprite sequence,
    * stats[7] shot damage, stats[8] clip size, stats[9] speed, and stats[10]/[11] the delays after
    * and before a shot.
    */
   public final Entity getSpecies() {
      return GameScreen.buildings[this.typeIndex];
   }

   /**
    * Turns toward the source unless vaulting. A fatal hit during a vault is deferred through
    * pendingDeath until the landing. The first hit from full health in mode 1 calls
    * applyAreaDamage, at half value if the hit kills. A surviving actor becomes alerted and may
    * dodge again.
    */
   public final void takeDamage(int damage, int fromX, int fromY) {
      int previousHealth = this.health;
      if(!this.vaulting) {
         this.setFacing(GameScreen.directionFromDelta(fromX - this.x, fromY - this.y));
      }

      this.health -= damage;
      if(this.health <= 0) {
         if(GameScreen.mode == 1 && previousHealth == this.maxHealth) {
            GameScreen.applyAreaDamage(this.x >> 8, this.y >> 8, this.target.x >> 8, this.target.y >> 8, this.getSpecies().params[6] >> 1);
         }

         if(this.vaulting) {
            this.pendingDeath = true;
            return;
         }

         this.setState(1);
      } else {
         if(previousHealth == this.maxHealth && this.target != null && GameScreen.mode == 1) {
            GameScreen.applyAreaDamage(this.x >> 8, this.y >> 8, this.target.x >> 8, this.target.y >> 8, this.getSpecies().params[6]);
         }

         this.alerted = true;
         this.mayDodge = true;
         // A flinch needs nonzero damage, no vault and an expired cooldown. An alarm-capable actor
         // hit by a non-stealthy target then overrides the flinch with the alarm run.
         if(damage > 0 && !this.vaulting && this.hitCooldown <= 0) {
            this.setState(14);
         }

         if(this.target != null && !this.target.stealthy && this.canRaiseAlarm()) {
            this.setState(4);
         }
      }

   }

   /**
    * Mode 1 tests the 240x320 view from the camera origin; other modes test a 480x640 area.
    */
   public final boolean isOnScreen() {
      int screenX = (this.x >> 8) - Camera.x;
      int screenY = (this.y >> 8) - Camera.y;
      if(GameScreen.mode == 1) {
         return screenX >= 0 && screenX <= 240 && screenY >= 0 && screenY <= 320;
      }

      return screenX >= 0 && screenX <= 480 && screenY >= 0 && screenY <= 640;
   }

   /**
    * Halves stepScale when starting to sneak and doubles it when stopping, then reselects
    * animations and refreshes the player's grab on this actor.
    */
   public final void setSneaking(boolean sneaking) {
      if(this.sneaking != sneaking) {
         this.sneaking = sneaking;
         this.stepScale = this.sneaking?this.stepScale >> 1:this.stepScale << 1;
         this.applyAnimation();
         if(GameScreen.player != null && GameScreen.player.grab != null && GameScreen.player.grab.victim == this) {
            GameScreen.player.grab.refresh();
         }

      }
   }

   /**
    * Level 0 for the tracked actor stops tracking it, and level 2 or 3 for another actor starts
    * tracking that one; any other result leaves tracking unchanged.
    */
   private void updateTrackedTarget(int level) {
      if(this.target == this.trackedTarget && level == 0) {
         this.trackedTarget = null;
      } else if(this.target != this.trackedTarget && (level == 3 || level == 2)) {
         this.trackedTarget = this.target;
      }

   }

   /**
    * Within the view range, the target must lie within 2 fine steps of the facing on a 16-step
    * circle, with the wraparound measured both ways. Example: facing 7 (fine 14) and fine
    * direction 0 give a difference of 14, wrapped to 2, so it is in range.
    */
   private boolean isInRange(int targetX, int targetY, int distance) {
      if(distance > this.getSpecies().params[5]) {
         return false;
      } else {
         int diff = Math.abs(GameScreen.directionFromDeltaFine(targetX - this.x, targetY - this.y) - (this.facing << 1));
         return Math.min(diff, 16 - diff) <= 2;
      }
   }

   /**
    * True while the player is in state 2, engaged, and has this actor as grab victim.
    */
   private boolean checkAggression() {
      return GameScreen.player != null && GameScreen.player.state == 2 && GameScreen.player.engaged && GameScreen.player.grab.victim == this;
   }

   /**
    * Rates targets only outside mode 2, for a target not in state 6, 13 or 15 that is on screen or
    * tracked. Distance is in pixels and doubled in mode 3. Beyond the view range the result is 0.
    * Within 50 pixels the view cone no longer matters; farther out, an untracked target outside
    * the cone starts the search timer and rates 0.
    */
   private int evaluateAwareness() {
      if(GameScreen.mode != 2 && this.target != null && this.target.state != 6 && this.target.state != 13 && this.target.state != 15 && (this.isOnScreen() || this.target == this.trackedTarget)) {
         int distance = MathUtil2.distance(this.x - this.target.x >> 8, this.y - this.target.y >> 8);
         if(GameScreen.mode == 3) {
            distance <<= 1;
         }

         if(distance > this.getSpecies().params[5]) {
            this.updateTrackedTarget(0);
            return 0;
         } else if(distance >= 50 && !this.isInRange(this.target.x, this.target.y, distance) && this.target != this.trackedTarget) {
            this.searchTimer = 30;
            this.updateTrackedTarget(0);
            this.updateAlertIcon();
            return 0;
         } else if(this.checkAggression()) {
            this.searchTimer = 30;
            this.updateTrackedTarget(0);
            this.updateAlertIcon();
            return 0;
         } else if(!this.isInRange(this.target.x, this.target.y, distance) && this.searchTimer > 0) {
            --this.searchTimer;
            this.updateTrackedTarget(0);
            this.updateAlertIcon();
            return 0;
         } else {
            boolean clear;
            // The target is concealed when the path is clear but it sits in cover, is not in state
            // 2, moveAlongPath reports cover, and it is not tracked. Visible means a clear path
            // without that concealment.
            boolean concealed = (clear = GameScreen.isPathClear(this.x >> 8, this.y >> 8, this.target.x >> 8, this.target.y >> 8)) && this.target.inCover && this.target.state != 2 && GameScreen.moveAlongPath(this.target.x >> 8, this.target.y >> 8, this.x >> 8, this.y >> 8, false) && this.target != this.trackedTarget;
            boolean visible = clear && !concealed;
            // Levels follow the species ranges, with a chase also keeping a tracked target at
            // level 2 when unseen. Example: ranges 60/120/200 with a visible target at 90 pixels
            // give 2.
            if(distance <= this.getSpecies().params[3] && visible) {
               this.updateTrackedTarget(3);
               return 3;
            } else if(distance <= this.getSpecies().params[4] && (visible || this.state == 5 && this.target == this.trackedTarget)) {
               this.updateTrackedTarget(2);
               return 2;
            } else if(distance <= this.getSpecies().params[5] && visible) {
               this.updateTrackedTarget(1);
               return 1;
            } else {
               this.updateTrackedTarget(0);
               return 0;
            }
         }
      } else {
         this.updateTrackedTarget(0);
         return 0;
      }
   }

   /**
    * Accepted only while idle, patrolling or looking around. The arguments are used as pixels:
    * they are shifted into fixed point here and divided by the tile size in findPathTo.
    */
   public final void moveToward(int tileX, int tileY) {
      if(this.state == 0 || this.state == 7 || this.state == 9) {
         this.destX = tileX << 8;
         this.destY = tileY << 8;
         this.setState(8);
      }

   }

   /**
    * Overwrites any recorded home with the given pixel spot and walks there; arrival clears the
    * home again.
    */
   public final void retreatTo(int tileX, int tileY) {
      this.homeX = tileX << 8;
      this.homeY = tileY << 8;
      this.setState(6);
   }

   /**
    * Acts only when random(100) exceeds stats[3]. It first tries cover from the source; failing
    * that, it steps 50 - stats[3]/4 pixels directly away (40 for stats[3] of 40), but only to a
    * free spot.
    */
   public final void approachCarefully(int fromX, int fromY) {
      if(MathUtil2.random(100) > this.stats[3]) {
         if(this.homeX == -1) {
            this.homeX = this.x;
            this.homeY = this.y;
         }

         if(!this.tryTakeCover(fromX << 8, fromY << 8)) {
            int sourceX = fromX << 8;
            int sourceY = fromY << 8;
            int distance = MathUtil2.distance(sourceX - this.x, sourceY - this.y) >> 8;
            int stepAway = 50 - (this.stats[3] >> 2);
            if(distance > 0) {
               int awayX = this.x + (this.x - sourceX) * stepAway / distance;
               int awayY = this.y + (this.y - sourceY) * stepAway / distance;
               if(isSpotFree(awayX, awayY)) {
                  this.destX = awayX;
                  this.destY = awayY;
                  this.setState(11);
               }
            }
         }
      }
   }

   /**
    * Only the x edge is stored; render clips against it, and update clears hiding after 8 frames
    * in a state.
    */
   public final void setHidden(int edgeX, int edgeY) {
      this.hidden = true;
      this.hideEdgeX = edgeX;
   }

   /**
    * Records the current spot as home and paths to the vehicle's position through state 11;
    * arrival there boards the vehicle in state 10.
    */
   public final void setPrey(CopCar vehicle) {
      this.homeX = this.x;
      this.homeY = this.y;
      this.destX = vehicle.getX();
      this.destY = vehicle.getY();
      this.vehicle = vehicle;
      this.setState(11);
   }
}
