/*
 * Drives a unit through a four-state machine held in kind. State 0 links a nearby sprite, state 1
 * watches the forward arc, state 2 tracks a found target with a smoothed aim point, and state 3
 * damages enemies inside a 50-pixel-wide band that runs along a fixed line. load sets the
 * position, the range in params[0] and the linked sprite index in params[1]. update runs once per
 * tick and changes state only through setState, which also sets and clears Battlefield.busy,
 * resets the decoder and toggles camera following. Positions are fixed point with 8 fractional
 * bits, so >> 8 gives pixels.
 */
package unnamed;

public final class PoliceCar extends Building {
  private boolean active;
  private int counter;
  public int direction;
  private int frame;
  private int savedX;
  private int savedY;
  /**
   * Per-point age of the eight trail points; a point is re-placed once its age passes 5.
   */
  private short[] tailTimer;
  private Animation trailSprite;
  private Animation attackSprite;
  /**
   * Aim point in fixed point; in state 2 it eases toward the target, and in state 3 it sits
   * params[0] pixels ahead of the unit.
   */
  public int targetX;
  public int targetY;
  private Player target;
  private boolean hasTarget = false;
  /**
   * Counts ticks; it starts negative after load to delay the link, and timer % 5 throttles the hit
   * checks in states 2 and 3.
   */
  private int timer;
  private short[] tailX;
  private short[] tailY;

  /**
   * The unit reads these by frame index in getCenterX/getCenterY, so both must be assigned before
   * either is called.
   */
  static int[] cosTable = null;
  static int[] sinTable = null;

  public PoliceCar(int id) {
    super(14);
    trailSprite = new Animation();
    trailSprite.speed = 8;
    attackSprite = new Animation();
    attackSprite.speed = 7;
    attackSprite.setStep(4);
    // setState(0) runs before the tail arrays exist, which is fine because state 0 never touches
    // them.
    layer.flags = 3;
    setState(0);
    tailX = new short[8];
    tailY = new short[8];
    tailTimer = new short[8];
    timer = 0;
    counter = 0;
    active = false;
  }

  public final void load(com.ea.sdk.a loader) {
    try {
      // Stored coordinates are whole pixels, and the shift turns them into fixed point.
      x = loader.a_5() << 8;
      y = loader.a_5() << 8;
      params[0] = loader.a_5();
      direction = angles[0] = (byte) loader.read();
      // Sprites use 16 facing frames against 8 directions, so direction 3 maps to frame 6.
      frame = 2 * direction;
      short targetId;
      // A positive id is matched against sprite ids to store the sprite's index. If no sprite
      // matches, params[1] keeps its previous value and hasTarget stays false.
      if ((targetId = loader.a_5()) > 0) {
        for (int i = 0; i < Battlefield.unitCount; i++) {
          if (Battlefield.sprites[i].id == targetId) {
            params[1] = (short) i;
            hasTarget = true;
            // The negative start makes update return early until timer climbs back to 0, about two
            // to five ticks.
            timer = -MathUtil.randomRange(2, 5);
            break;
          }
        }

      } else {
        params[1] = -1;
      }
      layer.setFrame(frame);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private boolean isPlayerInView() {
    if (Battlefield.player != null) {
      int dx = Battlefield.player.x - x >> 8;
      int dy = Battlefield.player.y - y >> 8;
      // The box spans 25 pixels to each side and 15 to 85 pixels below the unit. A player inside
      // it is drawn again after the unit, so the player appears on top.
      if (dx > -25 && dx < 25 && dy > 15 && dy < 85) {
        return true;
      }
      return false;
    }
    return false;
  }

  public final void render(com.ea.sdk.h g) {
    // x and y are written back at the end, so render leaves the position as it found it.
    int px = x;
    int py = y;
    if (kind == 2 || kind == 3) {
      layer.draw(g, x >> 8, y >> 8);
      for (int i = 0; i < 8; i++) {
        trailSprite.draw(g, 0, tailTimer[i], tailX[i], tailY[i]);
      }
      // In state 3 the player is also redrawn while the frame is below 6 or the player's pickup
      // frame is past 10.
      if ((kind == 3 && (frame < 6 || Battlefield.player.pickup.frame > 10)) || isPlayerInView()) {
        Battlefield.player.draw(g);
      }
    } else {
      layer.draw(g, frame, 0, x >> 8, y >> 8);
      if (isPlayerInView()) {
        Battlefield.player.draw(g);
      }
    }
    if (Battlefield.mode == 1 && kind == 0) {
      if (isPlayerClose()) {
        attackSprite.draw(g, x >> 8, y >> 8);
      } else {
        // Positions are converted to screen space by subtracting the camera offset.
        Battlefield.layers[7].draw(46, (x >> 8) - Camera.offsetX, (y >> 8) - Camera.offsetY, 0);
      }
    }
    x = px;
    y = py;
  }

  public final void update() {
    timer++;
    if (hasTarget) {
      // The linked sprite gets pickUp(this) only on the first tick that timer is non-negative,
      // after which hasTarget is cleared.
      if (timer < 0) {
        return;
      } else {
        hasTarget = false;
        if (params[1] != -1) {
          Battlefield.sprites[params[1]].pickUp(this);
        }
      }
    }
    switch (kind) {
      case 0: // '\0'
      {
        int dist;
        if (params[1] == -1 && findTarget()) {
          for (int i = 0; i < Battlefield.unitCount; i++) {
            // Candidates are skipped if they are one of four kinds, already carry a pickup, lack
            // behavior bit 8, or are 50 pixels or more away. The first remaining sprite is linked.
            if (Battlefield.sprites[i].kind == 1 || Battlefield.sprites[i].kind == 17 || Battlefield.sprites[i].kind == 14 || Battlefield.sprites[i].kind == 10 || Battlefield.sprites[i].pickup != null || (Battlefield.sprites[i].behaviorFlags & 8) == 0 || ((dist = MathUtil.distance(x - Battlefield.sprites[i].x, y - Battlefield.sprites[i].y)) >> 8) >= 50) {
              continue;
            }
            params[1] = (short) i;
            Battlefield.sprites[i].pickUp(this);
            break;
          }

        }
        if (isPlayerClose()) {
          attackSprite.update();
          Battlefield.player.attachCar(this);
        }
        break;
      }

      case 1: // '\001'
      {
        if (findTarget()) {
          setState(2);
        }
        break;
      }

      case 2: // '\002'
      {
        if (findTarget()) {
          // The aim point closes 1/32 of its gap to the target each tick, so the aim lags behind
          // fast movement.
          targetX += target.x - targetX >> 5;
          targetY += target.y - targetY >> 5;
          int dir;
          // The aim is rejected when it falls outside the forward arc; while rejected, nothing is
          // updated and no hit is tried.
          if ((dir = getDirectionTo(targetX, targetY)) != 8) {
            // The rotation read before setFrame is written back after it, so changing the frame
            // does not alter the rotation.
            int rot = layer.rotation;
            if (dir != direction) {
              direction = dir;
            }
            frame = Battlefield.getDirection16(targetX - x, targetY - y);
            layer.setFrame(frame);
            layer.setRotation(rot);
            if (params[1] != -1 && timer % 5 == 0) {
              alertNearbyCars();
              // A hit is tried only when rollNotice on the linked sprite returns false and the aim
              // point is within 50 pixels of the target.
              if (!Battlefield.sprites[params[1]].rollNotice(MathUtil.distance(x - targetX, y - targetY)) && (MathUtil.distance(targetX - target.x, targetY - target.y) >> 8) < 50) {
                boolean blocked = false;
                if (target.visible && (target.kind != 2 || target.getState() == 3) && target.kind != 7) {
                  blocked = Battlefield.moveAlongPath(target.x >> 8, target.y >> 8, x >> 8, y >> 8, true);
                }
                if (!blocked && !Battlefield.hasPath(x >> 8, y >> 8, target.x >> 8, target.y >> 8)) {
                  int hitCount = target.shotCount;
                  target.takeHit(50, x, y);
                  // A change in shotCount is how a landed hit is detected; only then is the effect
                  // added.
                  if (target.shotCount != hitCount) {
                    Layer floor;
                    // The effect is offset vertically by a floor height taken from the layer and
                    // tile under the target's body animation.
                    short tile = (floor = Battlefield.layers[target.bodyAnim.speed]).tiles[floor.tileIndex[target.bodyAnim.sequence]];
                    short floorH = floor.heights[floor.indexMap[tile] + 1];
                    Battlefield.addEffect(target.x, target.y + (floorH << 8), 8, 16);
                  }
                }
              }
            }
            updateTails();
            layer.commit();
          }
        } else {
          setState(1);
        }
        break;
      }

      case 3: // '\003'
      {
        if (timer % 5 == 0) {
          alertNearbyCars();
          int dist1 = MathUtil.distance(targetX - x, targetY - y);
          for (int i = 0; i < Battlefield.activeSoldiers; i++) {
            Enemy enemy;
            if (!(enemy = Battlefield.sprites[Battlefield.dataBuffer[i]]).isOnScreen() || enemy.kind == 1 || enemy.kind == 17) {
              continue;
            }
            int dist2 = MathUtil.distance(enemy.x - x, enemy.y - y);
            // Ordinary enemies within range are turned to face the unit even when they are not
            // hit.
            if (enemy.kind == 0 && (dist2 >> 8) < params[0]) {
              enemy.setFacing(Battlefield.getDirection8(x - enemy.x, y - enemy.y));
            }
            // Enemies farther from the unit than the aim point are beyond the end of the band.
            if (dist2 >= dist1) {
              continue;
            }
            // side test against both edges of the beam
            int proj1 = (targetX - x >> 8) * (enemy.y - y >> 8) - (targetY - y >> 8) * (enemy.x - (x - 6400) >> 8);
            int proj2 = (targetX - x >> 8) * (enemy.y - y >> 8) - (targetY - y >> 8) * (enemy.x - (x + 6400) >> 8);
            int dist3 = MathUtil.distance(targetX - enemy.x, targetY - enemy.y);
            // A dist3 at least as large as dist1 places the enemy behind the unit.
            if (proj1 * proj2 > 0 || dist3 >= dist1) {
              continue;
            }
            boolean blocked = false;
            if (enemy.alerted && !enemy.disabled && (enemy.kind != 2 || enemy.kind == 2 && enemy.aimReady)) {
              blocked = Battlefield.moveAlongPath(enemy.x >> 8, enemy.y >> 8, x >> 8, y >> 8, true);
            }
            if (!(blocked || Battlefield.hasPath(x >> 8, y >> 8, enemy.x >> 8, enemy.y >> 8))) {
              int hitHp = enemy.health;
              enemy.takeHit(100, x, y);
              if (enemy.health != hitHp) {
                Battlefield.addEffect(targetX, targetY, 8, 16);
              }
              // Each enemy whose health reaches 0 or below adds one to hostagesSaved.
              if (enemy.health <= 0) {
                Battlefield.hostagesSaved++;
                Battlefield.achievementPending = true;
              }
            }
          }

        }
        updateTails();
        layer.commit();
        break;
      }
    }
    // States 0, 1 and 2 need a linked sprite of kind 10 or 11. Without one, the link is cleared
    // and the unit drops back to state 0, while state 3 is left alone.
    if (params[1] == -1 || Battlefield.sprites[params[1]].kind != 10 && Battlefield.sprites[params[1]].kind != 11) {
      if (kind != 3) {
        params[1] = -1;
        setState(0);
      }
    }
  }

  private void initTails() {
    // One fifteenth of the vector to the aim point, in pixels. Point i sits at (i+4)/15 of the
    // way, so with an aim point 300 pixels to the right, dx is 20 and the points fall from 80 to
    // 220 pixels out, each jittered by up to 25 pixels.
    int dx = (targetX - x) / 15 >> 8;
    int dy = (targetY - y) / 15 >> 8;
    for (int i = 0; i < 8; i++) {
      tailX[i] = (short) ((x >> 8) + (i + 4) * dx + MathUtil.randomRange(-25, 25));
      tailY[i] = (short) ((y >> 8) + (i + 4) * dy + MathUtil.randomRange(-25, 25));
      // Random starting ages stagger the points, so they are re-placed on different ticks.
      tailTimer[i] = (short) MathUtil.random(5);
    }

  }

  private void updateTails() {
    int dx = (targetX - x) / 15 >> 8;
    int dy = (targetY - y) / 15 >> 8;
    for (int i = 0; i < 8; i++) {
      // The post-increment compares the old age, so a point is re-placed when it reaches 6,
      // roughly every seventh tick.
      if (tailTimer[i]++ > 5) {
        tailX[i] = (short) ((x >> 8) + (i + 4) * dx + MathUtil.randomRange(-25, 25));
        tailY[i] = (short) ((y >> 8) + (i + 4) * dy + MathUtil.randomRange(-25, 25));
        tailTimer[i] = 0;
      }
    }

  }

  private void alertNearbyCars() {
    for (int i = 0; i < Battlefield.entityCount; i++) {
      Sprite car = Battlefield.entities[i];
      // Entities of type 15 within 50 pixels of the aim point are marked with params[1] = 1 and
      // blasted once; the mark keeps them from being blasted again.
      if (car.typeId == 15 && car.params[1] != 1) {
        int dist = MathUtil.distance(car.x - targetX, car.y - targetY);
        if ((dist >> 8) < 50) {
          car.params[1] = 1;
          Battlefield.applyBlast(car.x, car.y, 9, MathUtil.random(1), 106, 100, (byte) 0);
        }
      }
    }

  }

  public final void setState(int state) {
    // This cleanup runs on every call, even when the state is unchanged and the method returns
    // early.
    if (kind == 2 || kind == 3) {
      Battlefield.decoder.reset();
      Battlefield.busy = false;
    }
    if (kind == 3) {
      Camera.setFollowing(false);
    }
    if (kind == state) {
      return;
    }
    switch (state) {
      case 0: // '\0'
      {
        layer.setFrame(2 * angles[0]);
        direction = angles[0];
        frame = 2 * direction;
        if (params[1] != -1) {
          // The linked sprite's pickup is cleared before the link is dropped, so it no longer
          // refers to this unit.
          Battlefield.sprites[params[1]].pickup = null;
        }
        params[1] = -1;
        break;
      }

      case 1: // '\001'
      {
        layer.setFrame(2 * angles[0]);
        break;
      }

      case 2: // '\002'
      {
        // The aim starts a quarter of the way from the unit to the player. For example, with the
        // unit at 0 and the player at 400 pixels, the aim starts at (400 + 0) / 4 = 100 pixels.
        targetX = Battlefield.player.x + 3 * x >> 2;
        targetY = Battlefield.player.y + 3 * y >> 2;
        frame = Battlefield.getDirection16(targetX - x, targetY - y);
        layer.setFrame(frame);
        Battlefield.queueKeyOverride(8);
        Battlefield.busy = true;
        initTails();
        break;
      }

      case 3: // '\003'
      {
        // The aim is placed params[0] pixels from the unit along the stored facing.
        targetX = x + Battlefield.dirOffsetX[direction] * (params[0] << 8);
        targetY = y + Battlefield.dirOffsetY[direction] * (params[0] << 8);
        frame = Battlefield.getDirection16(targetX - x, targetY - y);
        layer.setFrame(frame);
        Battlefield.queueKeyOverride(8);
        Battlefield.busy = true;
        initTails();
        Camera.setFollowing(true);
        break;
      }
    }
    kind = state;
  }

  public final boolean isPlayerClose() {
    // The distance is measured from the point three quarters of the way from x,y to the center,
    // and counts as close under 30 pixels.
    int dist = MathUtil.distance(Battlefield.player.x - (3 * getCenterX() + x >> 2), Battlefield.player.y - (3 * getCenterY() + y >> 2)) >> 8;
    if (dist < 30) {
      return true;
    }
    return false;
  }

  public final boolean findTarget() {
    target = null;
    // The player is preferred. Other actors are tried in order only when the player is of kind 6,
    // out of range, or outside the forward arc.
    if (Battlefield.player.kind != 6 && (MathUtil.distance(Battlefield.player.x - x, Battlefield.player.y - y) >> 8) < params[0] && getDirectionTo(Battlefield.player.x, Battlefield.player.y) != 8) {
      target = Battlefield.player;
      return true;
    } else {
      for (int i = 0; i < Battlefield.actors2Count; i++) {
        Canvas a2;
        if ((a2 = Battlefield.actors2[i]).kind != 6 && a2.kind != 9 && a2.kind != 8 && (MathUtil.distance(a2.x - x, a2.y - y) >> 8) < params[0] && getDirectionTo(a2.x, a2.y) != 8) {
          target = a2;
          return true;
        }
      }

      return false;
    }
  }

  // 8 means the point lies outside the forward arc
  private int getDirectionTo(int tx, int ty) {
    // The arc holds the facing and its two neighbours, with wrap-around; a facing of 0 accepts 7,
    // 0 and 1.
    int d = Battlefield.getDirection8(tx - x, ty - y);
    int left = (angles[0] + 8 - 1) % 8;
    int right = (angles[0] + 1) % 8;
    if (d != left && d != right && d != angles[0]) {
      return 8;
    } else {
      return d;
    }
  }

  public final void setIdle() {
    setState(1);
  }

  public final boolean setRetreat(boolean retreat) {
    if (!retreat) {
      int tile;
      // The tile value packs the column in its low byte and the row from bit 16. When no tile of
      // the requested type is found, the player returns to the exact saved position.
      if ((tile = Battlefield.findTileOfType(savedX >> 8, savedY >> 8, 4, 15)) != -1) {
        Battlefield.player.x = TileMap.tileWidth * (tile & 0xff) << 8;
        Battlefield.player.y = TileMap.tileHeight * (tile >> 16) << 8;
      } else {
        Battlefield.player.x = savedX;
        Battlefield.player.y = savedY;
      }
      setState(0);
      return true;
    }
    // A return to state 3 is allowed only from state 0. The player position saved here is where
    // setRetreat(false) later sends the player back.
    if (kind == 0) {
      savedX = Battlefield.player.x;
      savedY = Battlefield.player.y;
      setState(3);
      return true;
    }
    return false;
  }

  public final int getCenterX() {
    if (Battlefield.mode == 1) {
      // The table offset counts as whole pixels in mode 1 and as half pixels otherwise.
      return x + (cosTable[frame] << 8);
    }
    return x + (cosTable[frame] << 7);
  }

  public final int getCenterY() {
    if (Battlefield.mode == 1) {
      return y + (sinTable[frame] << 8);
    }
    return y + (sinTable[frame] << 7);
  }

  public final void steerTowardsTarget() {
    int dir = 8;
    for (int i = 0; i < Battlefield.directionTable.length; i++) {
      // Each directionTable row holds a key, a required current value and a new value. dir starts
      // at 8, so the rows are checked in order and can chain, with a later row matching a value
      // set by an earlier one.
      if (com.ea.sdk.k.a_4(Battlefield.directionTable[i][0]) && dir == Battlefield.directionTable[i][1]) {
        dir = Battlefield.directionTable[i][2];
      }
    }

    if (dir != 8) {
      // The candidate aim is pushed 7 steps past the current aim in the chosen direction.
      int tx = targetX + Battlefield.dirCos[dir] * 7;
      int ty = targetY + Battlefield.dirSin[dir] * 7;
      if ((MathUtil.distance(x - tx, y - ty) >> 8) > params[0]) {
        int dx = x + params[0] * Battlefield.dirCos[dir] - targetX;
        int dy = y + params[0] * Battlefield.dirSin[dir] - targetY;
        int dist;
        // 1792 is 7 << 8, so the aim moves 7 pixels toward the point params[0] steps out along the
        // chosen direction. This is skipped when that point is 3 pixels or less away.
        if ((dist = MathUtil.distance(dx, dy)) >> 8 > 3) {
          tx = targetX + dx * 1792 / dist;
          ty = targetY + dy * 1792 / dist;
        }
      }
      int oldDir;
      int d = Battlefield.getDirection16(tx - x, ty - y);
      int left3 = (angles[0] * 2 + 16 - 1) % 16;
      int right3 = (angles[0] * 2 + 1) % 16;
      int left2 = (angles[0] * 2 + 16 - 2) % 16;
      int right2 = (angles[0] * 2 + 2) % 16;
      int left = (angles[0] * 2 + 16 - 3) % 16;
      int right = (angles[0] * 2 + 3) % 16;
      int forward = angles[0] * 2;
      // The candidate is kept only within three 16-way steps of the facing frame; the value 16
      // marks a rejected candidate, which leaves the aim unchanged.
      if (d != left3 && d != right3 && d != left2 && d != right2 && d != left && d != right && d != forward) {
        oldDir = 16;
      } else {
        oldDir = d;
      }
      if (oldDir != 16) {
        int oldRot = layer.rotation;
        targetX = tx;
        targetY = ty;
        frame = oldDir;
        layer.setFrame(frame);
        layer.setRotation(oldRot);
        int d8 = Battlefield.getDirection8(targetX - x, targetY - y);
        if (direction != d8) {
          direction = d8;
        }
      }
    }
  }
}
