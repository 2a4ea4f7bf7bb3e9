/*
 * Holds a level object whose behaviour depends on its type code: 15 is a trigger that counts down,
 * plays an animation, hits nearby units and sets off neighbouring type-15 objects; 11 is a pickup
 * that boosts the player when touched; 103 flies along an arc and then spawns an effect; 104 plays
 * its sprite once and then removes itself. load2 fills the type-specific fields from a stream,
 * update runs the per-tick logic, setState performs the work tied to each phase change, and handle
 * draws the object. Positions and distances use 8.8 fixed point, so a pixel value is shifted left
 * by 8.
 */
package unnamed;

import com.ea.sdk.ArchiveEntryStream;
import com.ea.sdk.GraphicsApi;
import com.ea.sdk.ResourceUtil;

public final class AnimatedEntity extends Entity {
    /**
     * Stored in 8.8 fixed point: load2 shifts the stored pixel value left by 8 and handle shifts
     * it right by 8, so 256 units make one pixel.
     */
    public int posX;
    public int posY;
    public AnimationPlayer sprite = new AnimationPlayer();

    public AnimatedEntity(int type) {
        super(type);
        switch (type) {
            // Case 15 has no break and falls into the return of case 103; nothing follows the
            // switch, so this ends the constructor the same way break would.
            case 15:

                setState(0);
            case 103:
                return;
            case 11:

                setState(0);
                break;
            default:

                break;
        }
    }

    public final void load2(ArchiveEntryStream in) {
        try {
            switch (entityType) {
                case 15:

                    // Record layout for type 15: param, x, y, three bytes, a short used as the
                    // effect radius in pixels, a byte whose upper bits give the push direction, a
                    // second short, then the flags byte and two animation ids, where -1 means
                    // none.
                    param = in.read() & 255;
                    posX = in.readShort() << 8;
                    posY = in.readShort() << 8;
                    bytes[0] = (byte)in.read();
                    bytes[1] = (byte)in.read();
                    bytes[2] = (byte)in.read();
                    shorts[0] = in.readShort();
                    bytes[3] = (byte)in.read();
                    shorts[1] = in.readShort();
                    bytes[4] = (byte)in.read();
                    bytes[5] = (byte)in.read();
                    bytes[6] = (byte)in.read();
                    // The sprite started in setState(1) reads its first tick count from
                    // frameSets[sequenceId], so type 15 always uses set 5.
                    sprite.sequenceId = 5;
                    return;
                case 11:

                    posX = in.readShort() << 8;
                    posY = in.readShort() << 8;
                    bytes[0] = (byte)in.read();
                    bytes[1] = (byte)in.read();
                    bytes[2] = (byte)in.read();
                    bytes[3] = (byte)in.read();
                    // Type 11 stores its own sprite sequence and frame as signed bytes read
                    // straight from the record.
                    sprite.sequenceId = (byte)in.read();
                    byte frame = (byte)in.read();
                    sprite.frame = frame;
                    break;
                default:

                    return;
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("animated entity load(): ").append(entityType).append(" ").append(ex.toString()).toString());
            ex.printStackTrace();
        }
    }

    public final void update() {
        switch (entityType) {
            case 103:

                // bytes[3] is a start delay; the old value is tested before the decrement, so a
                // delay of 2 waits for three ticks.
                if (bytes[3]-- < 0) {
                    // bytes[1] counts steps up to bytes[2], which must be nonzero because both
                    // coordinates divide by it; ints[4] is a rising height whose increment ints[5]
                    // shrinks by ints[6] each step, giving a parabolic arc.
                    if (bytes[1] <= bytes[2]) {
                        ints[4] += ints[5];
                        ints[5] -= ints[6];
                        // Linear interpolation from the start point ints[0],ints[1] by the offset
                        // ints[2],ints[3]: with bytes[1]=2 and bytes[2]=4, posX is ints[0] +
                        // ints[2]/2.
                        posX = ints[0] + ints[2] * bytes[1] / bytes[2];
                        posY = ints[1] + ints[3] * bytes[1] / bytes[2] - ints[4];
                        bytes[1]++;
                    } else {
                        // Once the step count passes bytes[2], an effect is spawned at the last
                        // position and the object takes itself out of removalList.
                        GameEngine.spawnEffect(posX, posY, 5, 0, GameEngine.getEntity(2).bytes[2], GameEngine.getEntity(2).bytes[1]);
                        bytes[4] = 0;
                        GameEngine.removalList.removeElement(this);
                    }
                }
                return;
            case 11:

                // The pickup radius bytes[0] is in pixels and is shifted into fixed point before
                // it is compared with the distance; it only fires while in phase 0.
                if (phase == 0 && GameEngine.distance(GameEngine.player.x - posX, GameEngine.player.y - posY) < bytes[0] << 8) {
                    if (bytes[1] > 0) {
                        GameEngine.player.speedA = GameEngine.player.speedB;
                    }
                    if (bytes[2] > 0) {
                        GameEngine.player.velocity[0] += bytes[2];
                    }
                    if (bytes[3] > 0) {
                        GameEngine.player.velocity[2] += bytes[3];
                    }
                    setState(3);
                }
                return;
            case 15:

                switch (phase) {
                    case 0:
                        // 7680 is 30 pixels in fixed point; bit 2 of the flags makes the object a
                        // target the player can lock onto.
                        if ((bytes[4] & 2) != 0 && GameEngine.distance(posX - GameEngine.player.x, posY - GameEngine.player.y) < 7680) {
                            GameEngine.player.target = this;
                        }
                        return;
                    case 2:
                        // bytes[7] divides ticks into groups of 11, and shorts[2] counts those
                        // groups; when that counter runs out the object goes to phase 1.
                        if (bytes[7]-- <= 0) {
                            if (shorts[2]-- <= 0) {
                                setState(1);
                            }
                            bytes[7] = 10;
                        }
                        return;
                    case 1:
                        // The sound is requested on every tick of phase 1, not only once at the
                        // start.
                        GameEngine.playSound(25);
                        if (sprite.isDone()) {
                            // The sprite is checked before advance, so the last frame is drawn on
                            // one tick before phase 3 is entered.
                            setState(3);
                        }
                        sprite.advance();
                        return;
                }

                return;
            case 104:
                if (sprite.isDone()) {
                    GameEngine.removalList.removeElement(this);
                } else {
                    sprite.advance();
                }
                return;
        }
    }

    public final void setState(int newState) {
        // Re-entering the current phase does nothing, so the hit and chain logic below runs only
        // on a real change.
        if (phase == newState) {
            return;
        }
        switch (entityType) {
            case 15:
                int i;
                switch (newState) {
                    case 1:

                        // Plays the animation given by bytes[2]; frame -1 with ticks read for
                        // frame -1 appears to prime the sprite so its first advance steps onto
                        // frame 0.
                        sprite.start(bytes[2]);
                        sprite.flags = 2048;
                        sprite.frame = -1;
                        sprite.ticks = GameEngine.frameSets[sprite.sequenceId].getPartValue(sprite.param, sprite.frame);
                        // Clears bit 32 of the sprite flags and leaves every other bit set.
                        sprite.flags &= -33;
                        // The player is pushed in the direction given by bytes[3] >> 1 if within
                        // shorts[0] pixels, and every unit in that radius not already in phase 1
                        // gets applyHit.
                        if (GameEngine.distance(posX - GameEngine.player.x, posY - GameEngine.player.y) < shorts[0] << 8) {
                            GameEngine.player.setDirection(bytes[3] >> 1);
                        }
                        i = 0;
                        while (i < GameEngine.unitCount) {
                            if (GameEngine.distance(posX - GameEngine.units[i].posX, posY - GameEngine.units[i].posY) < shorts[0] << 8 && GameEngine.units[i].phase != 1) {
                                GameEngine.units[i].applyHit(bytes[3], posX, posY);
                            }
                            i++;
                        }
                        break;
                    case 2:

                        if (bytes[5] != -1) {
                            GameEngine.animationStates.setAnimation(bytes[5], -1);
                        }
                        break;
                    case 3:

                        // Chain reaction: each animated entity within the radius that has not
                        // reached phase 3 is moved to phase 1. setState(1) never leads straight to
                        // phase 3, so this does not recurse; the neighbours reach phase 3 later
                        // through update.
                        i = 0;
                        while (i < GameEngine.animatedCount) {
                            if (GameEngine.distance(posX - GameEngine.animatedEntities[i].posX, posY - GameEngine.animatedEntities[i].posY) < shorts[0] << 8 && GameEngine.animatedEntities[i].phase != 3) {
                                AnimatedEntity entity = GameEngine.animatedEntities[i];
                                entity.setState(1);
                            }
                            i++;
                        }
                        if (bytes[6] != -1) {
                            GameEngine.animationStates.setAnimation(bytes[6], -1);
                        }
                        break;
                }

                break;
            default:

                break;
        }
        // The phase is written only after the transition work, so while the work runs, this object
        // still reports its previous phase.
        phase = newState;
        switch (entityType) {
            case 15:
                if (phase == 3) {
                    GameEngine.changeState(3);
                }
                break;
            case 11:
                // Because this pickup's phase is already 3, the scan finds only other type-11
                // objects still active; when none remain, slot 3 + slotBase is marked used and
                // activated, and this happens once, when the last pickup is taken.
                if (phase == 3 && !GameEngine.slotUsed[3 + GameEngine.slotBase]) {
                    boolean remaining = false;
                    for (int i = 0; i < GameEngine.entityCount; i++) {
                        if (GameEngine.entities[i].entityType == 11 && GameEngine.entities[i].phase != 3) {
                            remaining = true;
                            break;
                        }
                    }
                    if (remaining) {
                        break;
                    }
                    GameEngine.slotUsed[3 + GameEngine.slotBase] = true;
                    GameEngine.activeSlot = 3 + GameEngine.slotBase;
                    GameEngine.onSlotChanged();
                }

                break;
            default:

                break;
        }
    }

    public final boolean isDone() {
        // Only type 103 can report done, and only when bytes[4] holds 1; every other type returns
        // false.
        if (entityType == 103) {
            if (bytes[4] == 1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void handle(GraphicsApi g) {
        switch (entityType) {
            case 103:

                // The arc projectile stays hidden for its first steps and is drawn once bytes[1]
                // passes 2.
                if (bytes[1] > 2) {
                    GameEngine.frameSets[4].drawSegment(8, (posX >> 8) - GameEngine.cameraX, (posY >> 8) - GameEngine.cameraY, 0);
                }
                return;
            case 15:

                // bytes[0] is the image for phases 0 and 2 and bytes[1] the image for the other
                // phases; -1 skips the drawing.
                if (phase == 0 || phase == 2) {
                    if (bytes[0] != -1) {
                        GameEngine.frameSets[1].drawSegment(bytes[0], (posX >> 8) - GameEngine.cameraX, (posY >> 8) - GameEngine.cameraY, 0);
                    }
                } else if (bytes[1] != -1) {
                    GameEngine.frameSets[1].drawSegment(bytes[1], (posX >> 8) - GameEngine.cameraX, (posY >> 8) - GameEngine.cameraY, 0);
                }
                switch (phase) {
                    case 0:
                        if ((bytes[4] & 2) != 0) {
                            GameEngine.frameSets[3].drawSegment(11, (posX >> 8) - GameEngine.cameraX, (posY >> 8) - GameEngine.cameraY, 0);
                        }
                        break;
                    case 2:
                        // Bit 4 of the flags shows the countdown, using shorts[2] as the frame of
                        // the shared effect image.
                        if ((bytes[4] & 4) != 0) {
                            ResourceUtil.select(GameEngine.resources[0]);
                            GameEngine.effectImage.reset(0);
                            GameEngine.effectImage.setFrame(shorts[2]);
                            ResourceUtil.drawImage(GameEngine.effectImage, (posX >> 8) - GameEngine.cameraX, (posY >> 8) - GameEngine.cameraY, 17);
                        }
                        break;
                    case 1:
                        sprite.draw(g, posX >> 8, posY >> 8);
                        break;
                }

                return;
            case 11:
                int x = posX >> 8;
                int y = posY >> 8;
                FrameSet frames = GameEngine.frameSets[sprite.sequenceId];
                FrameSet.setGraphics(g);
                // The frame set is shared through GameEngine.frameSets, so the palette and image
                // overrides are set only for this draw and then put back to -1 and 0.
                frames.paletteIndex = sprite.overlay;
                frames.imageIndex = sprite.alpha;
                frames.drawSegment(sprite.frame, x - GameEngine.cameraX, y - GameEngine.cameraY, sprite.flags & 7);
                frames.paletteIndex = -1;
                frames.imageIndex = 0;
                if (phase == 0) {
                    // While uncollected, one icon is drawn for each boost the pickup carries:
                    // speed, the first velocity part and the third velocity part, each at its own
                    // offset.
                    if (bytes[1] > 0) {
                        GameEngine.frameSets[1].drawSegment(10, (posX >> 8) - GameEngine.cameraX - 3, (posY >> 8) - GameEngine.cameraY - 19, 0);
                    }
                    if (bytes[2] > 0) {
                        GameEngine.frameSets[1].drawSegment(23, (posX >> 8) - GameEngine.cameraX - 10, (posY >> 8) - GameEngine.cameraY - 5, 0);
                    }
                    if (bytes[3] > 0) {
                        GameEngine.frameSets[1].drawSegment(11, (posX >> 8) - GameEngine.cameraX + 6, (posY >> 8) - GameEngine.cameraY - 9, 0);
                    }
                }
                return;
            case 104:

                sprite.draw(g, posX >> 8, posY >> 8);
                return;
        }
    }
}
