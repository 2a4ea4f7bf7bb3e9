/*
 * Drives an enemy that keeps its position and moves through four numbered states. State 0 is idle:
 * the car may link a nearby actor and pulls the player when close. State 1 waits for a target,
 * state 2 tracks one with an eased aim point and deals periodic 50-point damage, and state 3 fires
 * a beam along its heading that damages road objects lying between two parallel edges. update runs
 * the state logic and drops back to state 0 when the actor linked in slots[1] is missing or not in
 * state 10 or 11, except in state 3; setState does each state's entry work. Positions carry 8
 * fractional bits, so they are shifted right by 8 before being compared with distances in whole
 * units.
 */
package unnamed;

public final class CopCar extends Enemy {
  /**
   * Animator used only to draw the eight spokes, with each spoke's timer as the frame.
   */
  private SpriteAnimator bodyPart;

  /**
   * Drawn and advanced in state 0 while the player is near.
   */
  private SpriteAnimator sirenPart;

  /**
   * Set by findTarget to the player or an effect, and null when the last search found nothing.
   */
  private Actor target;

  /**
   * Aim point with 8 fractional bits. It is set on entering states 2 and 3, eased toward the
   * target in state 2 and moved by steerTowardWaypoint.
   */
  public int targetX;

  public int targetY;

  /**
   * Eight-way direction. readState and the state-0 entry set frameIndex to twice this value.
   */
  public int heading;

  /**
   * Counts updates. It is negative while the linked actor is held back, and every fifth tick
   * triggers trail and damage checks.
   */
  private int timer;

  private boolean engaged = false;

  private boolean drawTrail;

  private int trailX1;

  private int trailY1;

  private int trailX2;

  private int trailY2;

  /**
   * setTrail resets this to 0, so update clears the trail on the first update after it is set.
   */
  private int trailTimer;

  /**
   * Player position saved when onChaseToggle starts state 3, used to put the player back.
   */
  private int savedX;

  private int savedY;

  /**
   * Spoke positions in whole units, stored as shorts.
   */
  private short[] spokeX;

  private short[] spokeY;

  /**
   * Per-spoke counter that also serves as the frame drawn; a spoke respawns once its counter
   * passes 5.
   */
  private short[] spokeTimer;

  /**
   * Sixteen-way animation group, which also indexes the offset tables.
   */
  private int frameIndex;

  /**
   * Per-frameIndex offsets used by getX and getY; they start null and must be assigned before
   * those methods run.
   */
  static int offsetXTable[] = null;

  static int offsetYTable[] = null;

  /**
   * Reads position, range (slots[0]) and facing, then searches the first bulletCount actors for
   * the stored spawn id. The first match is linked and held for 2 to 5 updates through a negative
   * timer, and an id of 0 or less unlinks. Any exception is printed and swallowed, keeping the
   * fields read so far.
   */
  public final void readState(com.ea.sdk.a istream) {
    try {
      posX = istream.a_5() << 8;
      posY = istream.a_5() << 8;
      slots[0] = istream.a_5();
      heading = (facings[0] = (byte) istream.read());
      frameIndex = heading * 2;
      short targetId;
      if ((targetId = istream.a_5()) > 0) {
        for (int i = 0; i < GameScreen.bulletCount; i++) {
          if (GameScreen.actors[i].spawnId != targetId)
            continue;
          slots[1] = (short) i;
          engaged = true;
          timer = -MathUtil2.randomRange(2, 5);
          break;
        }
      } else {
        slots[1] = -1;
      }
      animator.setGroup(frameIndex);
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Box test against the player: the x offset must lie between -24 and 24 and the y offset between
   * 16 and 84. For example, 10 across and 40 down returns true, and a null player gives false.
   */
  private boolean isPlayerInRange() {
    if (GameScreen.player != null) {
      int relX = GameScreen.player.x - posX >> 8;
      int relY = GameScreen.player.y - posY >> 8;
      if (relX > -25 && relX < 25 && relY > 15 && relY < 85) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Draws the car, the spokes, the siren or a fallback frame, and the trail. When the player
   * passes the overlap tests, the player is painted again after the car.
   */
  public final void paint(com.ea.sdk.h g) {
    int origX = posX;
    int origY = posY;
    // The offset applies only during this method and is undone at the end, so update never sees
    // it.
    if (GameScreen.drawing) {
      posX -= 30720 - origX + (Camera.x << 8);
      posY -= 40960 - origY + (Camera.y << 8);
    }
    if (state == 2 || state == 3) {
      animator.paintCurrentAt(g, posX >> 8, posY >> 8);
      for (int i = 0; i < 8; i++) {
        bodyPart.paintGroupFrameAt(g, 0, spokeTimer[i],
            spokeX[i], spokeY[i]);
      }
      // In state 3 the player is redrawn when the group is below 6 or the player's cell count
      // exceeds 10; otherwise only the box test decides.
      if ((state == 3 && (frameIndex < 6 || GameScreen.player.cell.count > 10))
          || isPlayerInRange()) {
        GameScreen.player.paint(g);
      }
    } else {
      animator.paintGroupFrameAt(g, frameIndex, 0, posX >> 8, posY >> 8);
      if (isPlayerInRange()) {
        GameScreen.player.paint(g);
      }
    }
    if (GameScreen.mode == 1 && state == 0) {
      if (isPlayerNear()) {
        sirenPart.paintCurrentAt(g, posX >> 8, posY >> 8);
      } else {
        // The fallback frame is placed relative to the camera, unlike the siren animator.
        GameScreen.spriteSheets[8].drawFrame(57,
            (posX >> 8) - Camera.x, (posY >> 8) - Camera.y, 0);
      }
    }
    // Trail endpoints are converted from fixed point to camera-relative units.
    if (drawTrail) {
      g.a(0xffffff);
      g.a((trailX1 >> 8) - Camera.x,
          (trailY1 >> 8) - Camera.y,
          (trailX2 >> 8) - Camera.x,
          (trailY2 >> 8) - Camera.y);
    }
    posX = origX;
    posY = origY;
  }

  public final void update() {
    // Counted on every call, including while held, so the hold lasts as many updates as the
    // negative start value.
    timer++;
    if (engaged) {
      if (timer < 0) {
        return;
      } else {
        engaged = false;
        if (slots[1] >= 0)
          GameScreen.actors[slots[1]].follow(this);
      }
    }
    // Because setTrail leaves trailTimer at 0, this clears the trail on the next update, after one
    // round of painting.
    if (drawTrail && trailTimer-- <= 0)
      drawTrail = false;
    switch (state) {
      case 0: // '\0'
        // Linking happens only when nothing is linked and a target is in range. The first eligible
        // actor within 210 units wins.
        if (slots[1] == -1 && findTarget()) {
          for (int i = 0; i < GameScreen.bulletCount; i++) {
            Projectile oil;
            if ((oil = GameScreen.actors[i]).state == 1 || oil.state == 17
                || oil.state == 14 || oil.state == 10 || oil.owner != null
                || (oil.flags & 8) == 0)
              continue;
            if (MathUtil2.distance(
                posX - oil.posX, posY - oil.posY) < 210 << 8) {
              slots[1] = (short) i;
              oil.follow(this);
              break;
            }
          }

        }
        // The player is pulled while within 30 units of the blended point from isPlayerNear.
        if (isPlayerNear()) {
          sirenPart.advance();
          GameScreen.player.follow(this);
        }
        break;

      case 1: // '\001'
        if (findTarget())
          setState(2);
        break;

      case 2: // '\002'
        if (findTarget()) {
          // The aim closes 1/32 of the gap per update, so a gap of 3200 moves it by 100.
          targetX += target.x - targetX >> 5;
          targetY += target.y - targetY >> 5;
          int sector = getSector(targetX, targetY);
          // A target outside the forward cone leaves the aim and animation unchanged for this
          // update.
          if (sector == 8) {
            break;
          }
          // The current frame is kept across the group change so the animation does not restart.
          int frame = animator.frame;
          if (sector != this.heading) {
            heading = sector;
          }
          frameIndex = GameScreen.directionFromDeltaFine(targetX - posX,
              targetY - posY);
          animator.setGroup(frameIndex);
          animator.setFrame(frame);
          // Damage checks run only every fifth update and only while an actor is linked.
          if (slots[1] != -1 && timer % 5 == 0) {
            setTrail(posX, posY, targetX, targetY);
            alertNearbyCars();
            if (!GameScreen.actors[slots[1]].isWithin(MathUtil2
                .distance(posX - targetX, posY - targetY))) {
              // Damage also needs the linked actor's isWithin to reject the aim distance, and the
              // aim to be within 50 units of the target.
              if (MathUtil2.distance(targetX - target.x,
                  targetY - target.y) >> 8 < 50) {
                boolean blocked = false;
                // moveAlongPath is consulted only for an active target that is not in state 7 and
                // is either not in state 2 or reports state 3; any other target counts as not
                // blocked.
                if (target.active
                    && (target.state != 2 || target.getState() == 3)
                    && target.state != 7) {
                  blocked = GameScreen.moveAlongPath(target.x >> 8,
                      target.y >> 8, posX >> 8, posY >> 8, true);
                }
                if (!blocked
                    && !GameScreen.isPathBlocked(posX >> 8, posY >> 8,
                        target.x >> 8, target.y >> 8)) {
                  int hp = target.hitCounter;
                  target.damage(50, posX, posY);
                  // The effect spawns only if damage changed hitCounter. It appears at the
                  // target's x and at its y plus the second y offset of its current frame.
                  if (target.hitCounter != hp) {
                    SpriteSheet sprite = GameScreen.spriteSheets[target.frameRef.sheet];
                    int mappedSequence = sprite.sequenceMappingTable[target.frameRef.index];
                    short frameId = sprite.indices2[mappedSequence];
                    short hy = sprite.yOffsets[sprite.indices1[frameId] + 1];
                    GameScreen.addSprite(target.x,
                        target.y + (hy << 8), 9, 16);
                  }
                }
              }
            }
          }
          updateSpokes();
          animator.advance();
          break;
        }
        // Losing the target drops back to waiting in state 1.
        setState(1);
        break;

      case 3: // '\003'
        if (timer % 5 == 0) {
          setTrail(posX, posY, targetX, targetY);
          alertNearbyCars();
          // d is the beam length; objects farther than d from the car or from the beam end are
          // skipped.
          int d = MathUtil2.distance(targetX - posX, targetY - posY);
          for (int i = 0; i < GameScreen.frameCounter; i++) {
            Projectile roadObject = GameScreen.altSceneObjects[i];
            if (!roadObject.isAlive()
                || roadObject.state == 1
                || roadObject.state == 17)
              continue;
            int r = MathUtil2.distance(
                roadObject.posX - posX,
                roadObject.posY - posY);
            // Idle objects within range are turned toward the car whether or not they are hit.
            if (roadObject.state == 0 && r >> 8 < slots[0]) {
              roadObject.setHeading(GameScreen.directionFromDelta(posX
                  - roadObject.posX, posY - roadObject.posY));
            }
            // The edges are lines parallel to the beam through points 25 units either side of the
            // car (100 * 64 >> 8 = 25). a * b <= 0 puts the object between them.
            if (r < d) {
              // sign test against both edges of the beam
              int a = (targetX - posX >> 8) * (roadObject.posY - posY >> 8)
                  - (targetY - posY >> 8)
                  * (roadObject.posX - (posX - 100 * 64) >> 8);
              int b = (targetX - posX >> 8) * (roadObject.posY - posY >> 8)
                  - (targetY - posY >> 8)
                  * (roadObject.posX - (posX + 100 * 64) >> 8);
              int hitbox = MathUtil2.distance(targetX - roadObject.posX,
                  targetY - roadObject.posY);
              if (a * b <= 0 && hitbox < d) {
                boolean blocked = false;
                // Path blocking is checked only for shootable, living objects that are not in
                // state 2 or are aiming.
                if (roadObject.canBeShot
                    && !roadObject.dead
                    && (roadObject.state != 2 || roadObject.state == 2
                        && roadObject.aiming)) {
                  blocked = GameScreen.moveAlongPath(
                      roadObject.posX >> 8,
                      roadObject.posY >> 8,
                      posX >> 8, posY >> 8, true);
                }
                if (!blocked
                    && !GameScreen.isPathBlocked(posX >> 8,
                        posY >> 8, roadObject.posX >> 8,
                        roadObject.posY >> 8)) {
                  int target2 = roadObject.health;
                  // Beam hits deal 100 damage, and the effect appears at the beam end rather than
                  // on the object.
                  roadObject.damage(100, posX, posY);
                  if (roadObject.health != target2) {
                    GameScreen.addSprite(targetX, targetY, 9,
                        16);
                  }
                  if (roadObject.health <= 0) {
                    GameScreen.itemSelected++;
                    GameScreen.isInputLocked = true;
                  }
                }
              }
            }
          }

        }
        updateSpokes();
        animator.advance();
        break;
    }
    // Runs after every state, so states 1 and 2 persist only while the linked actor is in state 10
    // or 11. State 3 is exempt.
    if (slots[1] == -1
        || (GameScreen.actors[slots[1]].state != 10 && GameScreen.actors[slots[1]].state != 11)) {
      if (state != 3) {
        slots[1] = -1;
        setState(0);
      }
    }
  }

  /**
   * Spoke i sits (i + 4) fifteenths of the way to the aim, plus up to 25 units of jitter on each
   * axis. With the aim 150 units to the right, spoke 0 is near 40 and spoke 7 near 110. Random
   * timers stagger the respawns.
   */
  private void initSpokes() {
    int cx = (targetX - posX) / 15 >> 8;
    int cy = (targetY - posY) / 15 >> 8;
    for (int i = 0; i < 8; i++) {
      spokeX[i] = (short) ((posX >> 8) + (i + 4) * cx + MathUtil2
          .randomRange(-25, 25));
      spokeY[i] = (short) ((posY >> 8) + (i + 4) * cy + MathUtil2
          .randomRange(-25, 25));
      spokeTimer[i] = (short) MathUtil2.randomValue(5);
    }
  }

  private void updateSpokes() {
    int cx = (targetX - posX) / 15 >> 8;
    int cy = (targetY - posY) / 15 >> 8;
    for (int i = 0; i < 8; i++) {
      // A counter value of 6 triggers a respawn and a reset to 0, so each spoke moves every
      // seventh update along the current aim.
      if (spokeTimer[i]++ > 5) {
        spokeX[i] = (short) ((posX >> 8) + (i + 4) * cx + MathUtil2
            .randomRange(-25, 25));
        spokeY[i] = (short) ((posY >> 8) + (i + 4) * cy + MathUtil2
            .randomRange(-25, 25));
        spokeTimer[i] = 0;
      }
    }

  }

  /**
   * Checks only typeId 15 entities not yet marked. Those within 50 units of the aim are marked
   * with slots[1] = 1, so each fires once from its own position.
   */
  private void alertNearbyCars() {
    for (int i = 0; i < GameScreen.hintCount; i++) {
      Entity car = GameScreen.itemsA[i];
      if (car.typeId != 15 || car.slots[1] == 1)
        continue;
      int dist;
      if ((dist = MathUtil2.distance(
          ((Enemy) car).posX - targetX, ((Enemy) car).posY - targetY)) >> 8 < 50) {
        car.slots[1] = 1;
        GameScreen.fireWeapon(((Enemy) car).posX,
            ((Enemy) car).posY, 11, MathUtil2.randomValue(0),
            106, 100, (byte) 0);
      }
    }

  }

  /**
   * Turns camera follow off whenever the current state is 3, before the unchanged-state early
   * return.
   */
  public final void setState(int state) {
    if (this.state == 2 || this.state == 3) {
      try {
        Thread.sleep(10L);
      } catch (InterruptedException interruptedexception) {
      }
    }
    if (this.state == 3)
      Camera.setFollow(false);
    if (this.state == state)
      return;
    switch (state) {
      case 0: // '\0'
        GameScreen.restoreAudio();
        animator.setGroup(facings[0] * 2);
        heading = facings[0];
        frameIndex = heading * 2;
        // Clears the linked actor's owner before unlinking it.
        if (slots[1] != -1)
          GameScreen.actors[slots[1]].owner = null;
        slots[1] = -1;
        break;

      case 1: // '\001'
        animator.setGroup(facings[0] * 2);
        GameScreen.restoreAudio();
        break;

      case 2: // '\002'
        GameScreen.playMusic(18);
        // The aim starts a quarter of the way to the player: with the car at 0 and the player at
        // 400 units, it lands at 100.
        targetX = (GameScreen.player.x + 3 * posX) >> 2;
        targetY = (GameScreen.player.y + 3 * posY) >> 2;
        frameIndex = GameScreen.directionFromDeltaFine(targetX - posX,
            targetY - posY);
        animator.setGroup(frameIndex);
        initSpokes();
        break;

      case 3: // '\003'
        GameScreen.playMusic(18);
        // The beam end is the car plus the per-heading pathDist and pathPrev multipliers times the
        // range slots[0].
        targetX = posX + (GameScreen.pathDist[heading] * (slots[0] << 8));
        targetY = posY + (GameScreen.pathPrev[heading] * (slots[0] << 8));
        frameIndex = GameScreen.directionFromDeltaFine(targetX - posX,
            targetY - posY);
        animator.setGroup(frameIndex);
        initSpokes();
        Camera.setFollow(true);
        break;
    }
    this.state = state;
  }

  /**
   * Blends the offset point with the raw position 3:1 and reports whether the player is within 30
   * units of that point.
   */
  public final boolean isPlayerNear() {
    int dist = MathUtil2.distance(GameScreen.player.x
        - (3 * getX() + posX >> 2), GameScreen.player.y
        - (3 * getY() + posY >> 2));
    dist >>= 8;
    if (dist < 30) {
      return true;
    } else {
      return false;
    }
  }

  public CopCar(int carId) {
    super(14);
    bodyPart = new SpriteAnimator();
    bodyPart.sequenceIndex = 9;
    sirenPart = new SpriteAnimator();
    sirenPart.sequenceIndex = 8;
    sirenPart.setGroup(4);
    animator.sequenceIndex = 4;
    // This runs before the spoke arrays exist; the state-0 entry does not use them.
    setState(0);
    spokeX = new short[8];
    spokeY = new short[8];
    spokeTimer = new short[8];
    timer = 0;
    trailTimer = 0;
    drawTrail = false;
  }

  /**
   * Tries the player first unless it is in state 6, then scans effects in order, skipping states
   * 6, 8 and 9. The first within slots[0] units and inside the forward cone becomes the target;
   * target is cleared first, so a false result leaves it null.
   */
  public final boolean findTarget() {
    target = null;
    if (GameScreen.player.state != 6) {
      if (MathUtil2.distance(GameScreen.player.x
          - posX, GameScreen.player.y - posY) >> 8 < slots[0]) {
        if (getSector(GameScreen.player.x, GameScreen.player.y) != 8) {
          target = GameScreen.player;
          return true;
        }
      }

    }
    for (int i = 0; i < GameScreen.enemyCount; i++) {
      Effect car = GameScreen.effects[i];
      if (car.state == 6 || car.state == 9 || car.state == 8)
        continue;
      if (MathUtil2.distance(car.x - posX,
          car.y - posY) >> 8 < slots[0]) {
        if (getSector(car.x, car.y) != 8) {
          target = car;
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the eight-way direction to the point if it equals the facing or a neighbour of it,
   * else 8; facing 0 accepts 7, 0 and 1.
   */
  private int getSector(int x, int y) {
    int targetHeading = GameScreen.directionFromDelta(x - posX,
        y - posY);
    int facing1 = (facings[0] + 7) % 8;
    int facing2 = (facings[0] + 1) % 8;
    if (targetHeading != facing1
        && targetHeading != facing2
        && targetHeading != facings[0]) {
      targetHeading = 8;
    }
    return targetHeading;
  }

  public final void resetTimer() {
    setState(1);
  }

  /**
   * Toggling on from state 0 saves the player position and starts the beam; toggling on in any
   * other state returns false. Toggling off returns the player to a found tile or to the saved
   * spot, then resets to state 0.
   */
  public final boolean onChaseToggle(boolean toggle) {
    if (toggle) {
      if (state == 0) {
        savedX = GameScreen.player.x;
        savedY = GameScreen.player.y;
        setState(3);
        return true;
      }
    } else {
      int tile;
      if ((tile = GameScreen.findTileOfType(
          savedX >> 8, savedY >> 8, 4, 15)) != -1) {
        // The tile value holds the column in its low byte and the row from bit 16 upward.
        GameScreen.player.x = (TileMap.tileWidth * (tile & 0xFF)) << 8;
        GameScreen.player.y = (TileMap.tileHeight * (tile >> 16)) << 8;
      } else {
        GameScreen.player.x = savedX;
        GameScreen.player.y = savedY;
      }
      setState(0);
      return true;
    }
    return false;
  }

  /**
   * Mode 1 applies the table offset in whole units, while other modes apply half of it (shift by
   * 7).
   */
  public final int getX() {
    if (GameScreen.mode == 1) {
      return posX + (offsetXTable[frameIndex] << 8);
    }
    return posX + (offsetXTable[frameIndex] << 7);
  }

  public final int getY() {
    if (GameScreen.mode == 1) {
      return posY + (offsetYTable[frameIndex] << 8);
    }
    return posY + (offsetYTable[frameIndex] << 7);
  }

  public final void steerTowardWaypoint() {

    int targetHeading = 8;
    // Starting from 8, a row whose first value passes com.ea.sdk.k.a_5 and whose second value
    // equals the current heading replaces it with its third value. Rows are visited once in order,
    // so matches can chain.
    for (int i = 0; i < GameScreen.neighborOffsets.length; i++) {
      if (com.ea.sdk.k.a_5(GameScreen.neighborOffsets[i][0])
          && targetHeading == GameScreen.neighborOffsets[i][1]) {
        targetHeading = GameScreen.neighborOffsets[i][2];

      }
    }
    if (targetHeading != 8) {

      int tx = targetX + GameScreen.dirDeltaX[targetHeading] * 7;
      int ty = targetY + GameScreen.dirDeltaY[targetHeading] * 7;
      int dist = MathUtil2.distance(posX - tx, posY - ty);
      // When the nudged aim is out of range, it is rebuilt as 7 units from the aim toward the
      // car's range point in that direction. This is skipped when that gap is 3 units or less.
      if (dist >> 8 > slots[0]) {
        int dx1 = posX + (slots[0] + 0)
            * GameScreen.dirDeltaX[targetHeading] - targetX;
        int dy1 = posY + (slots[0] + 0)
            * GameScreen.dirDeltaY[targetHeading] - targetY;
        dist = MathUtil2.distance(dx1, dy1);
        if (dist >> 8 > 3) {
          tx = targetX + 7 * dx1 * 256 / dist;
          ty = targetY + 7 * dy1 * 256 / dist;
        }
      }
      int tHeading = GameScreen.directionFromDeltaFine(tx - posX, ty - posY);

      // Accepts fine directions within three steps of twice the facing; facing 2 accepts 1 through
      // 7. Anything else becomes 16 and leaves the aim unchanged.
      int sector1 = (2 * facings[0] + 15) % 16;
      int sector2 = (2 * facings[0] + 1) % 16;
      int sector3 = (2 * facings[0] + 14) % 16;
      int sector4 = (2 * facings[0] + 2) % 16;
      int sector5 = (2 * facings[0] + 13) % 16;
      int sector6 = (2 * facings[0] + 3) % 16;
      int sector7 = 2 * facings[0];
      targetHeading = tHeading;
      if (targetHeading != sector1 && targetHeading != sector2
          && targetHeading != sector3 && targetHeading != sector4
          && targetHeading != sector5 && targetHeading != sector6
          && targetHeading != sector7) {
        targetHeading = 16;
      }
      if (targetHeading != 16) {
        int frame = animator.frame;
        targetX = tx;
        targetY = ty;
        frameIndex = targetHeading;
        animator.setGroup(frameIndex);
        animator.setFrame(frame);
        int newHeading = GameScreen.directionFromDelta(targetX - posX,
            targetY - posY);
        if (heading != newHeading)
          heading = newHeading;
      }
    }

  }

  /**
   * Picks a random piece of the line between the points: a is 160/256 of the distance, b is a
   * times 50 to 200 over 256, and c is a random start within a - b. For a distance of 100 units,
   * factor 128 and randomValue 4000, c = 40 and d = 80, so the trail spans 120/256 to 200/256 of
   * the way.
   */
  private void setTrail(int prevX, int prevY, int newX, int newY) {
    int dist = MathUtil2.distance(newX - prevX, prevY - newY);
    int a = dist * 160 >> 8;
    int b = a * MathUtil2.randomRange(50, 200) >> 8;
    int c = MathUtil2.randomValue(a - b) << 8;
    c /= dist;
    int d = (b << 8) / dist;
    trailX1 = prevX - ((c + 80) * (prevX - newX) >> 8);
    trailX2 = prevX - ((c + 80 + d) * (prevX - newX) >> 8);
    trailY1 = prevY - ((c + 80) * (prevY - newY) >> 8);
    trailY2 = prevY - ((c + 80 + d) * (prevY - newY) >> 8);
    trailTimer = 0;
    drawTrail = true;
  }

}
