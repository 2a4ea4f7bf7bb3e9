/*
 * Holds one game session as static state: updates it each frame, switches game states and saves it
 * to three storage records. saveGame writes entity states, the player, towers, objectives, script
 * globals, loot, camera and clip values in a fixed order into the shared byte buffer and stores it
 * as record 1. loadGame reads the same fields back in that same order, so the two methods must
 * change together. saveSettings (record 0) and saveProgress (record 2) reuse the same buffer.
 * changeState resets per-state fields before it stores the new gameState, and startLevel and
 * restartLevel enter it through states 6 and 7.
 */
package unnamed;
import java.util.Vector;

public final class Battlefield {
   public static byte gameState;
   public static byte borderStyle;
   public static byte mode;
   public static Player player;
   public static Enemy[] sprites;
   /**
    * Filled by collectVisible with indices of visible sprites, at most 25 per call, so it needs
    * room for 25 entries.
    */
   public static byte[] dataBuffer;
   private static int frameCounter;
   public static int spawnCount;
   public static int livesLeft;
   public static Tower[] actors2;
   public static Entity[] entities;
   private static Entity[] decorations;
   private static Effect[] blocks;
   private static Building[] towers;
   public static Building[] animFrames;
   public static Entity[] crates;
   private static Vector effects;
   public static int unitCount;
   public static int activeSoldiers;
   public static int entityCount;
   public static int frameCounter2;
   private static int decorationCount;
   private static int barracksCount;
   public static int frameCount2;
   public static int lootCount;
   private static int blockCount;
   public static int energy;
   public static int crateClassCount;
   private static int flagCount;
   private static short[] flagIndices;
   /**
    * Packed per cell: bits 0-7 and 8-15 are passed to findSpawnIndex as a coordinate pair, and
    * bits 16-23 are flags; save keeps a cell when any flag in 0x70 (bits 20-22) is set.
    */
   private static int[] cellInfo = new int[1153];
   private static int[] activeIds = new int[12];
   private static int[] entryX = new int[100];
   private static int[] entryY = new int[100];
   private static int[] queueA = new int[50];
   private static int[] queueB = new int[50];
   private static int[] buttonFlags = new int[4];
   public static boolean flipped;
   /**
    * tickTimer lowers this by one per elapsed second while flipped is set, stopping at zero; it is
    * also saved and restored with the game.
    */
   public static int currentLevel = -1;
   public static long lastTickTime;
   private static Enemy cursor;
   private static int[] scratch = new int[2];
   private static int[] frameDeltas = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
   public static int levelIndex = 0;
   private static int currentState;
   private static boolean gameOver;
   private static int counter;
   public static com.ea.sdk.Decoder decoder;
   public static ScriptInterpreter levelData;
   public static Object[] cachedObjects;
   public static int[][] levelData2;
   public static int levelIndex2;
   private static long lastTick;
   private static boolean debugMode = false;
   public static boolean aiEnabled = false;
   private static boolean flagA = false;
   private static boolean autoMode = false;
   public static int pendingLevel = -1;
   private static int actionCount = 0;
   private static int hintTimer = 0;
   public static short[] hudValues = new short[6];
   public static boolean cheatsEnabled;
   private static long landedSince;
   private static LevelMenu menu;
   private static boolean backRequested;
   private static boolean exitRequested = false;
   private static byte fireStage;
   private static short alarmTimer;
   public static boolean enabled = true;
   static Sprite[] layers;
   private static int[] enemyVelocities;
   private static boolean cancelled;
   private static boolean hudDirty;
   public static Wave[] actors;
   public static int actorCount;
   public static int activeObjective;
   public static int gravity;
   private static int finishedCount;
   public static int hostagesSaved = 0;
   public static boolean[] achievementUnlocked = null;
   private static boolean[] achievementShown = null;
   public static boolean[] achievementNew = null;
   public static int achievementSlots;
   private static int goalsMet = 0;
   /**
    * Shared by saveGame, loadGame, saveSettings and saveProgress; bufferPos is its read/write
    * cursor and each method rewinds it to 0 first.
    */
   private static byte[] buffer = new byte[1024];
   /**
    * Carry-over copy of the player's health and weapons, allocated only in levels 3, 5 and 7;
    * bufferEnd is its cursor, advanced by the caller after each writeLevel/readLevel call.
    */
   public static byte[] levelBuffer = null;
   private static int bufferPos;
   private static int bufferEnd;
   private static int animFrame;
   private static int animCount;
   private static int animTotal;
   /**
    * Pairs with cacheY; animCount entries are saved as coordinate pairs and replayed through
    * markCell on load.
    */
   private static short[] cacheX = new short[64];
   private static short[] cacheY = new short[64];
   /**
    * All four clip values are set to -1 when no saved game can be read.
    */
   public static int clipY = -1;
   public static int clipX = -1;
   public static int clipW = -1;
   public static int clipH = -1;
   public static boolean redraw = true;
   public static boolean busy = false;

   private static void saveGame() {
      // pendingLevel is cleared here because saveSettings, called at the end, writes it into
      // record 0.
      pendingLevel = -1;
      hintTimer = 40;
      bufferPos = 0;
      beginSection();
      // loadGame reads a short count before each section's entries, so each
      // beginSection/endSection pair must leave a count equal to the entries written between them.
      // This first section lists sprites in state 1, which are restored with state 1 and phase 2.
      for (int i = 0; i < animTotal; i++) {
         if (((Entity) sprites[i]).state == 1) {
            writeShort(i);
            animFrame++;
         }
      }
      endSection();
      beginSection();
      for (int i = 0; i < animTotal; i++) {
         if (((Entity) sprites[i]).state == 17) {
            writeShort(i);
            animFrame++;
         }
      }
      endSection();
      beginSection();
      // The value written is flagIndices[i], but loadGame uses it directly as an index into
      // cellInfo.
      for (int i = 0; i < flagCount; i++) {
         int flags = cellInfo[i] >> 16 & 0xff;
         if ((flags & 0x70) != 0) {
            writeShort(flagIndices[i]);
            animFrame++;
         }
      }
      endSection();
      beginSection();
      // Only type 25 effects are saved, as whole-unit positions plus state; loadGame recreates
      // each one as a new Building(25).
      for (int i = 0; i < effects.size(); i++) {
         Entity effect = (Entity) effects.elementAt(i);
         if (effect.type == 25) {
            writeShort(((Building) effect).x >> 8);
            writeShort(((Building) effect).y >> 8);
            writeByte(effect.state);
            animFrame++;
         }
      }
      endSection();
      beginSection();
      for (int i = 0; i < animCount; i++) {
         writeShort(cacheX[i]);
         writeShort(cacheY[i]);
         animFrame++;
      }
      endSection();
      beginSection();
      for (int i = 0; i < decorationCount; i++) {
         if (decorations[i].state == 1) {
            writeShort(i);
            animFrame++;
         }
      }
      endSection();
      beginSection();
      // One short is written per type 11 or type 15 entity. loadGame walks the entity array in the
      // same order and stops once it has matched the saved count, so the order of entities must
      // not change between save and load.
      for (int i = 0; i < entityCount; i++) {
         if (entities[i].type == 11) {
            writeShort(entities[i].state);
            animFrame++;
         } else if (entities[i].type == 15) {
            writeShort(entities[i].values[1]);
            animFrame++;
         }
      }
      endSection();
      levelBuffer = null;
      bufferEnd = 0;
      // Saving in level 7 allocates the carry-over buffer. advanceLevel then keeps it when moving
      // to level 8 and deletes record 1, so the next load restores the player's loadout from it.
      if (levelIndex2 == 7 || levelIndex2 == 3 || levelIndex2 == 5) {
         levelBuffer = new byte[1024];
      }

      // Everything after the sections has a fixed order and no counts. Positions drop their low 8
      // bits, so x = 0x1280 is stored as 0x12 = 18 and reloaded as 0x1200, losing the fractional
      // part.
      writeShort(((Entity) player).x >> 8);
      writeShort(((Entity) player).y >> 8);
      writeByte(player.direction);
      if (levelBuffer != null) {
         bufferEnd = 0;
         writeLevelByte(player.health);
         ++bufferEnd;
         writeLevelByte(player.currentWeapon);
         ++bufferEnd;
         writeLevelByte(player.weaponCount);
         ++bufferEnd;
      }

      writeByte(player.health);
      writeByte(player.currentWeapon);
      writeByte(player.weaponCount);

      // Per weapon: the id from attributes[0] as a byte, then ammo and clips as shorts; loadGame
      // casts clips back to a byte.
      for (int i = 0; i < player.weaponCount; i++) {
         writeByte(((Entity) player.weapons[i]).attributes[0]);
         writeShort(player.ammo[i]);
         writeShort(player.clips[i]);
         if (levelBuffer != null) {
            writeLevelByte(((Entity) player.weapons[i]).attributes[0]);
            ++bufferEnd;
            writeLevelShort(player.ammo[i]);
            bufferEnd += 2;
            writeLevelShort(player.clips[i]);
            bufferEnd += 2;
         }
      }

      for (int i = 0; i < frameCounter2; i++) {
         Tower tower = actors2[i];
         // Tower coordinates are shifted by 8 in modes 1 and 3 and by 7 in every other mode.
         // Waypoint index, direction, state and hit points follow as bytes.
         if (mode != 1 && mode != 3) {
            writeShort(((Entity) tower).x >> 7);
            writeShort(((Entity) tower).y >> 7);
         } else {
            writeShort(((Entity) tower).x >> 8);
            writeShort(((Entity) tower).y >> 8);
         }

         writeByte(tower.waypointIndex);
         writeByte(tower.direction);
         writeByte(((Entity) tower).state);
         writeByte(tower.hitPoints);
      }

      writeInt(activeObjective);

      for (int i = 0; i < actorCount; i++) {
         writeByte(actors[i].state);
         writeShort(actors[i].x >> 8);
         writeShort(actors[i].y >> 8);
      }

      // The number of globals comes from the loaded script, so the same level script must be
      // active when the game is loaded.
      for (int i = 0; i < levelData.globals.length; i++) {
         writeInt(levelData.globals[i]);
      }

      for (int i = 0; i < lootCount; i++) {
         writeByte(((Entity) animFrames[i]).state);
         writeByte(((Entity) animFrames[i]).attributes[2]);
      }

      writeShort(Camera.x);
      writeShort(Camera.y);
      writeInt(currentLevel);
      writeInt(clipW);
      writeInt(clipH);
      writeInt(clipY);
      writeInt(clipX);
      // saveSettings rewinds bufferPos and overwrites the start of this buffer, so record 1 has to
      // be written before that call.
      com.ea.sdk.Storage.write(1, buffer);
      saveSettings();
   }

   private static void loadGame() {
      // The carry-over loadout is applied first; if record 1 exists, the player fields read from
      // it later overwrite these values.
      if (levelBuffer != null) {
         bufferEnd = 0;
         player.health = readLevelByte();
         ++bufferEnd;
         player.currentWeapon = readLevelByte();
         ++bufferEnd;
         player.weaponCount = readLevelByte();
         ++bufferEnd;

         for (int i = 0; i < player.weaponCount; i++) {
            player.weapons[i] = createWeapon(readLevelByte());
            ++bufferEnd;
            player.ammo[i] = (short) readLevelShort();
            bufferEnd += 2;
            player.clips[i] = (byte) readLevelShort();
            bufferEnd += 2;
         }

         player.selectWeapon(player.currentWeapon);
      }

      // With no saved game, only the clip values are reset and the world keeps its freshly built
      // state.
      if (com.ea.sdk.Storage.isEmpty(1)) {
         clipH = -1;
         clipW = -1;
         clipY = -1;
         clipX = -1;
         return;
      }

      byte[] saved;
      if ((saved = com.ea.sdk.Storage.read(1)) != null) {
         System.arraycopy(saved, 0, buffer, 0, saved.length);
         bufferPos = 0;
         int count = readShort();

         for (int i = 0; i < count; i++) {
            int index = readShort();
            ((Entity) sprites[index]).state = 1;
            sprites[index].phase = 2;
         }

         count = readShort();

         for (int i = 0; i < count; i++) {
            int index = readShort();
            sprites[index].setState(17);
         }

         count = readShort();

         for (int i = 0; i < count; i++) {
            int index = readShort();
            // A restored cell gets flag 0x400000 when a spawn exists at its coordinates, otherwise
            // 0x100000; both bits lie inside the 0x70 flag mask that save checks.
            if (findSpawnIndex(cellInfo[index] & 0xff, cellInfo[index] >> 8 & 0xff) != -1) {
               cellInfo[index] |= 0x400000;
            } else {
               cellInfo[index] |= 0x100000;
            }
         }

         count = readShort();

         for (int i = 0; i < count; i++) {
            Entity effect = new Building(25);
            ((Entity) effect).x = readShort() << 8;
            effect.y = readShort() << 8;
            effect.state = readByte();
            effects.addElement(effect);
         }

         count = readShort();

         for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the first short read is the x that save
            // wrote first.
            markCell(readShort(), readShort());
         }

         count = readShort();

         for (int i = 0; i < count; i++) {
            int index = readShort();
            decorations[index].state = 1;
         }

         int restored;
         // A count of zero skips the loop entirely, so no entity is touched.
         if ((restored = readShort()) > 0) {
            int found = 0;

            for (int i = 0; i < entities.length; i++) {
               if (entities[i].type == 11) {
                  ((Building) entities[i]).restoreState(readShort());
                  if (++found == restored) {
                     break;
                  }
               } else if (entities[i].type == 15) {
                  entities[i].values[1] = (short) readShort();
                  if (++found == restored) {
                     break;
                  }
               }
            }
         }

         ((Entity) player).x = readShort() << 8;
         ((Entity) player).y = readShort() << 8;
         player.direction = readByte();
         player.health = readByte();
         player.currentWeapon = readByte();
         player.weaponCount = readByte();

         for (int i = 0; i < player.weaponCount; i++) {
            player.weapons[i] = createWeapon(readByte());
            player.ammo[i] = (short) readShort();
            player.clips[i] = (byte) readShort();
         }

         player.selectWeapon(player.currentWeapon);

         for (int i = 0; i < frameCounter2; i++) {
            ((Entity) actors2[i]).x = readShort() << 8;
            ((Entity) actors2[i]).y = readShort() << 8;
            actors2[i].waypointIndex = readByte();
            actors2[i].direction = (byte) readByte();
            int savedState;
            // A saved state of 5 reissues the move toward the tower's current waypoint. States 11,
            // 13 and 6 are kept as they were, and any other state is reset to 0.
            if ((savedState = readByte()) == 5) {
               actors2[i].moveTo(actors2[i].waypoints[2 * actors2[i].waypointIndex], actors2[i].waypoints[2 * actors2[i].waypointIndex + 1]);
            } else if (savedState == 11) {
               ((Entity) actors2[i]).state = 11;
            } else if (savedState == 13) {
               ((Entity) actors2[i]).state = 13;
            } else if (savedState != 6) {
               ((Entity) actors2[i]).state = 0;
            } else {
               ((Entity) actors2[i]).state = 6;
            }

            actors2[i].hitPoints = readByte();
         }

         activeObjective = readInt();

         for (int i = 0; i < actorCount; i++) {
            actors[i].state = readByte();
            actors[i].x = readShort() << 8;
            actors[i].y = readShort() << 8;
         }

         for (int i = 0; i < levelData.globals.length; i++) {
            levelData.globals[i] = readInt();
         }

         for (int i = 0; i < lootCount; i++) {
            ((Entity) animFrames[i]).state = readByte();
            // State 2 loot shows the frame stored in attributes[0]. State 1 loot restarts
            // timers[0] from the load time rather than from the saved moment.
            if (((Entity) animFrames[i]).state == 2) {
               ((Building) animFrames[i]).animation.frame = ((Entity) animFrames[i]).attributes[0];
            }

            ((Entity) animFrames[i]).attributes[2] = (byte) readByte();
            if (((Entity) animFrames[i]).state == 1) {
               ((Entity) animFrames[i]).timers[0] = (int) System.currentTimeMillis();
            }
         }

         Camera.x = readShort();
         Camera.y = readShort();
         currentLevel = readInt();
         clipW = readInt();
         clipH = readInt();
         clipY = readInt();
         clipX = readInt();
         return;
      }

      // Reached when the record exists but the read returned null; it resets the clip values the
      // same way the empty case does.
      clipH = -1;
      clipW = -1;
      clipY = -1;
      clipX = -1;
   }

   /**
    * Record 0 layout: level index, highest level reached, enabled flag, pendingLevel, then the
    * current storage record, or -1 while currentState is 9.
    */
   public static void saveSettings() {
      bufferPos = 0;
      writeByte(levelIndex2);
      writeByte(levelIndex);
      writeFlag(enabled);
      writeInt(pendingLevel);
      if (currentState != 9) {
         writeInt(com.ea.sdk.Storage.currentRecord());
      } else {
         writeInt(-1);
      }

      com.ea.sdk.Storage.write(0, buffer);
   }

   /**
    * Record 2 layout: all unlocked flags, then all new flags, then the finished and hostage
    * counters.
    */
   public static void saveProgress() {
      bufferPos = 0;

      for (int i = 0; i < achievementSlots; i++) {
         writeFlag(achievementUnlocked[i]);
      }

      for (int i = 0; i < achievementSlots; i++) {
         writeFlag(achievementNew[i]);
      }

      writeInt(finishedCount);
      writeInt(hostagesSaved);
      com.ea.sdk.Storage.write(2, buffer);
   }

   /**
    * The window runs from half a screen before the camera to one and a half screens after it. For
    * width 240 and Camera.x 1000, left is 880 and right is 1360. Sprites in state 1 are skipped,
    * and collection stops once 25 are found. The camera position is copied into spawnCount and
    * livesLeft.
    */
   public static void collectVisible() {
      frameCounter = 0;
      int width = 240;
      int height = 300;
      if (mode == 2) {
         width = 480;
         height = 600;
      }

      int left = Camera.x - (width >> 1);
      int top = Camera.y - (height >> 1);
      int right = Camera.x + width + (width >> 1);
      int bottom = Camera.y + height + (height >> 1);
      spawnCount = Camera.x;
      livesLeft = Camera.y;
      activeSoldiers = 0;

      for (int i = 0; i < unitCount; i++) {
         Entity sprite;
         if (((Entity) (sprite = sprites[i])).x >> 8 > left && sprite.x >> 8 < right && sprite.y >> 8 > top && sprite.y >> 8 < bottom && sprite.state != 1) {
            if (activeSoldiers >= 25) {
               return;
            }

            dataBuffer[activeSoldiers++] = (byte) i;
         }
      }
   }

   private static void tickTimer() {
      long now;
      // lastTickTime is reset to now on each decrement, so milliseconds past the full second are
      // dropped.
      if (flipped && currentLevel > 0 && (now = System.currentTimeMillis()) - lastTickTime >= 1000L) {
         --currentLevel;
         lastTickTime = now;
      }
   }

   private static void updateActors() {
      for (int i = 0; i < frameCounter2; i++) {
         actors2[i].update();
      }
   }

   /**
    * Update order per frame: sprites, towers, then blocks and decorations (mode 1 only), loot,
    * entities, effects, and finally the player and camera.
    */
   private void updateWorld() {
      for (int i = 0; i < unitCount; i++) {
         sprites[i].update();
      }

      for (int i = 0; i < barracksCount; i++) {
         towers[i].update();
      }

      if (mode == 1) {
         for (int i = 0; i < blockCount; i++) {
            blocks[i].update();
         }

         for (int i = 0; i < decorationCount; i++) {
            decorations[i].update();
         }
      }

      for (int i = 0; i < lootCount; i++) {
         animFrames[i].update();
      }

      for (int i = 0; i < entityCount; i++) {
         entities[i].update();
      }

      int index = -1;

      // Removed effects are pruned first; index steps back after each removal so the element that
      // slides into that slot is still checked.
      while (true) {
         ++index;
         if (index >= effects.size()) {
            break;
         }

         Entity effect;
         if ((effect = (Entity) effects.elementAt(index)).removed) {
            effects.removeElement(effect);
            --index;
         }
      }

      // The size is taken once, so effects added during this loop are first updated on the next
      // frame.
      int size = effects.size();

      for (int i = 0; i < size; i++) {
         Entity effect = (Entity) effects.elementAt(i);
         effect.update();
         // The update may have removed the effect itself
         if (i < effects.size() && effects.elementAt(i) != effect) {
            --i;
            --size;
         }
      }

      if (mode == 1) {
         player.update();
         // cheatsEnabled marks that the current weapon has run dry and records when that happened
         // in landedSince. If ammo returns, the mark is cleared.
         if (player.ammo[player.currentWeapon] == 0 && !cheatsEnabled) {
            cheatsEnabled = true;
            landedSince = lastTick;
         }

         if (cheatsEnabled && player.ammo[player.currentWeapon] != 0) {
            cheatsEnabled = false;
         } else {
            // After more than 10 ticks without ammo, and unless bit 2 of the level's sixth setting
            // is set, weapons are cycled until one has ammo or weaponCount + 1 tries are used.
            // With 3 weapons that is at most 4 calls.
            if (cheatsEnabled && lastTick - landedSince > 10L) {
               cheatsEnabled = false;
               if (!MathUtil.hasBit(levelData2[levelIndex2][6], 2)) {
                  int tries = 0;

                  do {
                     player.nextWeapon();
                     ++tries;
                  } while (player.ammo[player.currentWeapon] <= 0 && tries <= player.weaponCount);
               }
            }

            // The HUD values are refreshed only when the ammo check above did not just clear the
            // mark.
            hudValues[1] = (short) player.statusValue();
            hudValues[2] = player.ammo[player.currentWeapon];
            hudValues[3] = (short) player.clips[player.currentWeapon];
            hudValues[0] = (short) player.health;
            if (activeObjective != -1) {
               // Direction from the player to the active objective actor, used as a 16-way
               // heading.
               gravity = getDirection16(actors[activeObjective].x - ((Entity) player).x, actors[activeObjective].y - ((Entity) player).y);
            }
         }
      }

      updateCamera();
   }

   public static void changeState(int state) {
      // The calling thread blocks for half a second after pausing the decoder, on every state
      // change.
      decoder.pause();

      try {
         Thread.sleep(500L);
      } catch (Exception e) {
      }

      if (exitRequested && decoder.isFinished()) {
         busy = true;
         exitRequested = false;
      }

      if (busy) {
         queueKeyOverride(8);
      }

      // Leaving state 1 restores aiEnabled from debugMode, undoing what entering state 1 stored
      // below.
      switch (gameState) {
      case 1:
         aiEnabled = debugMode;
         break;
      default:
         break;
      }

      switch (state) {
      case 0:
         if (mode == 1) {
            gameOver = true;
         }

         // Dropping layer 13 and cached objects 2 and 3 before asking for a collection frees their
         // memory when returning to state 0.
         if (layers[13] != null || cachedObjects[3] != null) {
            layers[13] = null;
            cachedObjects[3] = null;
            cachedObjects[2] = null;
            System.gc();
         }
         break;
      case 1:
         debugMode = aiEnabled;
         aiEnabled = true;
         if (!autoMode && gameState != 3) {
            actionCount = 0;
         }
         break;
      case 3:
         backRequested = false;
         relayout();
         break;
      case 4:
         fireStage = 0;
         relayout();
         break;
      // States 6 and 7 start the same menu slide: 6 closes it from offset 0 and 7 opens it from
      // offset 84, both returning to currentState.
      case 6:
         menu.animating = true;
         menu.closing = true;
         menu.pendingScreen = currentState;
         menu.slideDone = false;
         menu.slideOffset = 0;
         cancelled = false;
         break;
      case 7:
         menu.animating = true;
         menu.closing = false;
         menu.pendingScreen = currentState;
         menu.slideDone = false;
         menu.slideOffset = 84;
         cancelled = false;
         break;
      case 8:
         hudDirty = false;
         changeState2(2);
         menu.setScreen(2);
         menu.cursor = 0;
         break;
      case 9:
         menu.scrollOffset = 0;
         menu.cursor = 0;
         goalsMet = 0;
         menu.itemCount = 0;

         // The list shows one item per actor whose state is non-zero.
         for (int i = 0; i < actorCount; i++) {
            if (actors[i].state != 0) {
               ++menu.itemCount;
            }
         }

         menu.visibleCount = menu.itemCount;

         for (int i = 0; i < achievementSlots; i++) {
            // A goal counts if it is marked new, or unlocked but not yet recorded as shown by
            // rememberAchievements.
            if (achievementNew[i] || !achievementShown[i] && achievementUnlocked[i]) {
               ++goalsMet;
            }
         }
         break;
      case 10:
         // Both early returns leave gameState unchanged and skip the engine reset, only setting
         // flagA.
         if (alarmTimer != -1) {
            alarmTimer = 0;
            flagA = true;
            return;
         }

         if (gameState == 3) {
            flagA = true;
            return;
         }

         redraw = true;
         break;
      case 11:
      case 12:
         redraw = true;
         break;
      default:
         break;
      }

      // Every branch that does not return ends here, so the engine is reset after each accepted
      // state change.
      gameState = (byte) state;
      com.ea.sdk.Engine.reset(0);
   }

   public static void rememberAchievements() {
      for (int i = 0; i < achievementSlots; i++) {
         achievementShown[i] = achievementUnlocked[i];
      }
   }

   /**
    * On the last level there is no next index and control goes to changeState2(2) instead.
    */
   private static void advanceLevel() {
      if (levelIndex2 < levelData2.length - 1) {
         ++levelIndex2;
         // The carry-over buffer survives only into levels 4, 6 and 8, the ones after the levels
         // that fill it.
         if (levelIndex2 != 8 && levelIndex2 != 4 && levelIndex2 != 6) {
            levelBuffer = null;
         }

         // Deleting the saved game makes the next level's loadGame take the empty-record path.
         com.ea.sdk.Storage.delete(1);
         if (levelIndex2 != 8 && levelIndex2 != 4 && levelIndex2 != 6) {
            for (int i = 0; i < achievementSlots; i++) {
               achievementNew[i] = false;
            }

            saveProgress();
         }

         // levelIndex keeps the highest level reached, so replaying an earlier level never lowers
         // it.
         levelIndex = Math.max(levelIndex2, levelIndex);
         saveSettings();
         menu.stackDepth = 0;
         rememberAchievements();
         setMode((byte) levelData2[levelIndex2][3], false, false);
         com.ea.sdk.Engine.reset(1);
         return;
      }

      changeState2(2);
   }

   public static void startLevel(int screen) {
      counter = screen;
      hudDirty = false;
      cancelled = false;
      changeState(6);
   }

   private static void restartLevel(int screen) {
      // Clearing busy before changeState means the key override is queued only if changeState
      // itself sets busy again.
      busy = false;
      counter = screen;
      hudDirty = false;
      cancelled = false;
      changeState(7);
   }
}
