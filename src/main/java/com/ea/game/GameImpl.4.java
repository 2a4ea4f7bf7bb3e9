package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;

public class GameImpl implements SDKGame , ResourceLoader , Constants , IStringConstants , XSVMUInvokeInterface, SpriteConstants, Constants.GameStates
{
    public static byte gameMode;
    public static Character player;
    public static Enemy[] enemies;

    public static byte[] areaEnemies;

    public static AlliedCharacter[] allies;
    public static Entity[] entities;
    public static Machinegun[] machineguns;
    public static AnimatedEntity[] explodables;
    public static int numEnemies;
    public static int numAreaEnemies;
    public static int numEntities;
     public static int numAllies;
    public static int numExplodables;
    public static int numMachineguns;

    public static AlliedCharacter protectedAllied;

    public static Enemy enemySniperTarget;
    /**
     * Per-frame vertical camera offsets in 1/256 pixel units, applied after a shot. They sum to
     * zero, so the view returns to where it was: -5120 + 6912 - 4096 + 2304 = 0.
     */
    public static final int sniperReboundPositions[] = new int[] { -2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024 };
    public static int sniperReboundCounter;
    public static boolean sniperScopeOn;
    public static int sniperScopeOutCounter;
    public static boolean sniperGoingOut;
    public static final int sniperScopeOutPositions[][] = new int[][] { { 200, 120 }, { 240, 150 }, { 280, 180 }, { 320, 210 } };
    public static int sniperCoolDownTimer = 0;
    public static int sniperScopeSpeed = 0;

    public static int[][] levels; 
    public static int currentLevel;

    public static short objTitle;
    public static short objText;
    public static short objTimer;

	static XSprite[]				sprites;
	
	public static byte bombingTargetsFlags[];
	public static int numTargetsDestroyed;

    public static Objective objectives[];
    public static int numObjectives;
    public static int currentObjective;

    public static int currentConsecutiveHeadshots = 0;
    public static int currentConsecutiveStealthKills = 0;
    public static int currentGrenadeKillCount;
    public static int currentBombKillCount;
    public static int sniperKillCount;
    public static int pistolKillCount;
    public static int machinegunKillCount = 0;
    public static boolean shouldCheckAchievements;
    public static boolean achievementCompleted[] = null;
    public static boolean continueAchievementCompleted[] = null;
    public static int lastCompletedAchievementIDX;

    public static byte[] saveData = new byte[1024];
    public static byte[] saveDataPart = null;
    public static int saveCursor;
    public static int saveCursor2;
    public static int saveCountPosition;
    public static int saveCount;
    

    private void updateSniper()
    {
        if(gameMode != 3)
        return;
        boolean scopeMoving = false;
        sniperScopeSpeed++;
        // Scope speed ramps by 1 per frame up to 10 pixels per frame. It drops back to 0 when no
        // direction key is held.
        sniperScopeSpeed = sniperScopeSpeed <= 10 ? sniperScopeSpeed : 10;
        if(!sniperScopeOn)
        {
            // Going out counts 0 up to 4. Going in counts 3 down to -1, where the scope turns on.
            if(sniperGoingOut)
            {
                if(sniperScopeOutCounter < sniperScopeOutPositions.length)
                {
                    sniperScopeOutCounter++;
                    scopeMoving = true;
                }
            } else
            if(sniperScopeOutCounter >= 0)
            {
                sniperScopeOutCounter--;
                if(sniperScopeOutCounter < 0)
                    sniperScopeOn = true;
                else
                    scopeMoving = true;
            }
        }
        // During the scope transition, aiming, shooting and target scanning are all skipped.
        if(scopeMoving)
            return;
        int moveX = 0;
        int moveY = 0;
        // A counter below the table length means recoil is playing. Aiming and the scope toggle
        // are locked until it finishes.
        if(sniperReboundCounter >= sniperReboundPositions.length)
        {
            if(SDKCanvas.isKeyPressed(2052) || SDKCanvas.isKeyPressed(8200))
                moveX = SDKCanvas.isKeyPressed(2052) ? -sniperScopeSpeed : sniperScopeSpeed;
            if(SDKCanvas.isKeyPressed(513) || SDKCanvas.isKeyPressed(32770))
                moveY = SDKCanvas.isKeyPressed(513) ? -sniperScopeSpeed : sniperScopeSpeed;
            if(!SDKCanvas.isKeyPressed(513) && !SDKCanvas.isKeyPressed(32770) && !SDKCanvas.isKeyPressed(2052) && !SDKCanvas.isKeyPressed(8200))
                sniperScopeSpeed = 0;
            if(moveX != 0 || moveY != 0)
                Camera.setCenter(Camera.getCenterX() + (moveX << 8), Camera.getCenterY() + (moveY << 8));
            else
            if(SDKCanvas.isKeyPressed(128) && !Utils.isFlagSet(levels[currentLevel][6], 4))
                Camera.moveCenterTo(protectedAllied.posX, protectedAllied.posY);
            if(SDKCanvas.isNewKeyPressed(0x10000))
            {
                sniperGoingOut = sniperScopeOn;
                sniperScopeOutCounter = sniperGoingOut ? 0 : sniperScopeOutPositions.length - 1;
                if(sniperScopeOn)
                    sniperScopeOn = false;
            }
        } else
        {
            // recoil after a shot
            Camera.setCenter(Camera.getCenterX(), Camera.getCenterY() + sniperReboundPositions[sniperReboundCounter]);
            sniperReboundCounter++;
        }
        Camera.update();
        // The cooldown only runs down on frames that reach this point. Shots are therefore at
        // least 25 such frames apart.
        sniperCoolDownTimer--;
        if(sniperCoolDownTimer <= 0 && SDKCanvas.isNewKeyPressed(4112) && sniperScopeOn)
        {
            sniperCoolDownTimer = 25;
            playSoundSniper(11);
            sniperReboundCounter = 0;
            // The aim point is at offset (160, 120) from the camera position, in pixels.
            int aimX = 160 + Camera.posX;
            int aimY = 120 + Camera.posY;
            if(Map.getCollisionAt(aimX, aimY) == 15)
                spawnTempAnimation(aimX << 8, aimY << 8, 8, 0);
            for(int idx = 0; idx < numAreaEnemies; idx++)
            {
                Enemy enemy = enemies[areaEnemies[idx]];
                if(enemy.state == 1 || enemy.state == 17 || !enemy.isOnScreen())
                    continue;
                int enemyX = enemy.posX >> 8;
                int enemyY = enemy.posY >> 8;
                int rect[] = sprites[5].RectFrame(14, enemyX, enemyY, 0);
                // Splits the sprite rect into thirds of height and halves of width after margins.
                // For a 40x60 rect: partWidth = (40 - 12) >> 1 = 14 and partHeight = (60 - 9) / 3
                // = 17.
                int partHeight = ((rect[3] - rect[1]) - 9) / 3;
                int partWidth = ((rect[2] - rect[0]) - 12) >> 1;
                // head box
                int headX = rect[0] + 6 + (partWidth >> 1);
                int headY = rect[1] + 3 + (enemy.isCovered ? partHeight + 3 : 0);
                if(enemy.state == 10)
                    headY = rect[1] + 10;
                // body box
                int bodyX = rect[0] + 6;
                int bodyY = rect[1] + 3 + partHeight + (enemy.isCovered ? partHeight + 3 : 0);
                if(enemy.state == 10)
                    bodyY = (rect[1] + 10) + partHeight;
                // The head is tested before the body, and break limits a shot to one enemy. Only
                // headshots count toward sniperKillCount.
                if(Utils.collPointBox(aimX, aimY, headX, headY, partWidth, partHeight))
                {
                    sniperKillCount++;
                    shouldCheckAchievements = true;
                    addSniperMessage(97);
                    enemy.takeDamage(100, aimX << 8,(aimY + (enemy.isCovered ? 35 : 50)) << 8);
                    break;
                }
                // A covered enemy exposes one part of body height, an uncovered one two.
                if(Utils.collPointBox(aimX, aimY, bodyX, bodyY, partWidth << 1, enemy.isCovered ? partHeight : partHeight << 1))
                {
                    enemy.takeDamage(100, aimX << 8,(aimY + (enemy.isCovered ? 35 : 50)) << 8);
                    break;
                }
            }

            // Nearby on-screen enemies run from every shot, hit or miss.
            scareEnemiesAround(aimX, aimY, 100);
            for(int idx = 0; idx < numEntities; idx++)
            {
                Entity entity = entities[idx];
                // sData[1] marks an entity as already blown, so each one reacts to a shot only
                // once.
                if(entity.type != 15 || entity.sData[1] == 1)
                    continue;
                int frame = entity.sData[0];
                int entityX = ((AnimatedEntity)entity).posX >> 8;
                int entityY = ((AnimatedEntity)entity).posY >> 8;
                int entityRect[] = sprites[2].RectFrame(frame, entityX, entityY, 0);
                if(Utils.collPointBox(aimX, aimY, entityRect[0], entityRect[1], entityRect[2] - entityRect[0], entityRect[3] - entityRect[1]))
                {
                    entity.sData[1] = 1;
                    spawnBlastAnimation(((AnimatedEntity)entity).posX, ((AnimatedEntity)entity).posY, 9, Utils.random(1), 53, 100, (byte)0);
                    break;
                }
            }

        }
        // First pass: living enemies with flag 4 within 200 px and within their class range,
        // sData[3].
        int closestDistance = 0xffffff;
        Enemy closestEnemy = null;
        for(int idx = 0; idx < numEnemies; idx++)
        {
            if(enemies[idx].state == 1 || enemies[idx].state == 17 || (enemies[idx].flags & 4) == 0)
                continue;
            int distance = Utils.Distance(enemies[idx].posX - protectedAllied.posX >> 8, enemies[idx].posY - protectedAllied.posY >> 8);
            if(distance < 200 && enemies[idx].getEnemyClass().sData[3] >= distance && distance < closestDistance)
            {
                closestDistance = distance;
                closestEnemy = enemies[idx];
            }
        }

        // Fallback when nothing threatens: the nearest living enemy within 200 px, unless level
        // flag 4 is set.
        if(closestEnemy == null && !Utils.isFlagSet(levels[currentLevel][6], 4))
        {
            closestDistance = 0xffffff;
            for(int idx = 0; idx < numEnemies; idx++)
            {
                if(enemies[idx].state == 1 || enemies[idx].state == 17)
                    continue;
                int distance = Utils.Distance(enemies[idx].posX - protectedAllied.posX >> 8, enemies[idx].posY - protectedAllied.posY >> 8);
                if(distance < 200 && distance < closestDistance)
                {
                    closestDistance = distance;
                    closestEnemy = enemies[idx];
                }
            }

        }
        // Candidates are always under 200, so this holds exactly when closestEnemy is non-null.
        if(closestDistance < 240)
        {
            boolean threatening = (closestEnemy.flags & 4) != 0;
            // A message is posted only when the target changes to an enemy with flag 4. The
            // fallback target is taken silently.
            if(enemySniperTarget != closestEnemy && threatening)
            {
                int messageId = -1;
                int dx = closestEnemy.posX - Camera.getCenterX();
                int dy = closestEnemy.posY - Camera.getCenterY();
                // message pointing towards the enemy's direction
                if(Math.abs(dx) > Math.abs(dy))
                    messageId = dx <= 0 ? 181 : 179;
                else
                    messageId = dy <= 0 ? 178 : 180;
                addSniperMessage(messageId);
            }
            enemySniperTarget = closestEnemy;
        } else
        {
            enemySniperTarget = null;
        }
        for(int idx = 0; idx < numMachineguns; idx++)
            machineguns[idx].update();

    }
    /**
     * x, y and range are in pixels. Enemy positions are 1/256 pixel, hence the shifts. Skips dead
     * (state 1) and off-screen enemies.
     */
    public static void scareEnemiesAround(int x, int y, int range)
    {
        for (int i = 0; i < GameImpl.numEnemies; i++)
        {
            if(GameImpl.enemies[i].state == 1 || !GameImpl.enemies[i].isOnScreen())
            continue;
            int distance = Utils.Distance(GameImpl.enemies[i].posX - (x << 8), GameImpl.enemies[i].posY - (y << 8));
            
            if (distance < (range << 8))
                GameImpl.enemies[i].runFrom(x, y);


        }
    }

    public static void postponeObjectiveMessage(int title,int text)
    {
        // Stored for later display. objTimer gives the delay of 30.
        objText = (short) text;
        objTitle = (short) title;
        objTimer = 30;
    }

    /**
     * Only the first objective with a matching id is changed. An unknown id does nothing.
     */
    public static void objectiveSetState(int id, int state)
    {
        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].id != id)
            continue;

            // Re-activating an already active objective only makes it current and does not call
            // setState.
            if(objectives[i].state == 1 && state == 1)
            setCurrentObjective(i);
            else
            objectives[i].setState(state);
            break;
        }
        
    }
    
    public static void setCurrentObjective(int i)
    {
        currentObjective = i;
    }

    /**
     * An unknown id leaves currentObjective unchanged.
     */
    public static void setCurrentObjectiveById(int id)
    {
        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].id == id)
            {
                currentObjective = i;
                return;
            }
        }
        
    }

    /**
     * True once destroyed targets reach the flag count, and also for an empty flag array.
     */
    public static boolean isBombingObjectiveCompleted()
    {
        if(bombingTargetsFlags.length - numTargetsDestroyed > 0)
        return false;

        return true;
    }

    /**
     * Returns the index of the first objective of that type, or -1.
     */
    public static int getObjectiveOfType(int type)
    {
        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].type == type)
            return i;
            
        }
        return -1;
    }

    /**
     * Checks only active (state 1) objectives of the given type. Any early return leaves the whole
     * method, so later objectives of that type wait until the next call.
     */
    public static void updateObjectives(int type)
    {

        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].state != 1)
            continue;
            if(objectives[i].type != type)
            continue;
            
            switch (type)
            {
                case 3:
                    // Referenced ids that match no explodable do not block completion. One
                    // referenced explodable not in state 2 does.
                    for (int j = 0; j < numExplodables; j++)
                    {
                        for (int k = 0; k < objectives[i].numberIds; k++)
                        {
                            if(objectives[i].ids[k] != explodables[j].id)
                            continue;
                            if(explodables[j].state != 2)
                            return;
                        }
                        
                    }

                    objectives[i].setState(2);
                    break;
                case 1:
                    for (int j = 0; j < numEnemies; j++)
                    {
                        for (int k = 0; k < objectives[i].numberIds; k++)
                        {
                            if(objectives[i].ids[k] != enemies[j].id)
                            continue;
                            if(enemies[j].state != 1)
                            return;
                        }
                        
                    }

                    objectives[i].setState(2);
                    break;
                case 2:
                    for (int j = 0; j < numAllies; j++)
                    {
                        for (int k = 0; k < objectives[i].numberIds; k++)
                        {
                            if(objectives[i].ids[k] != allies[j].id)
                            continue;
                            if(allies[j].state != 6)
                            return;

                        }

                        objectives[i].setState(3);
                        
                    }
                    break;
                // Here ids hold objective indices, not ids, and are used directly into
                // objectives[].
                case 4:
                    // completed once all referenced objectives are completed
                    for (int k = 0; k < objectives[i].numberIds; k++)
                    {
                        int subState = objectives[objectives[i].ids[k]].state;
                        if(subState != 2)
                        return;
                    }

                    objectives[i].setState(2);
                    break;

                // Set to 3 once the player's life differs from maxLife at all.
                case 6:
                    if(player.life != player.maxLife)
                    objectives[i].setState(3);
            
                    break;
            }
        }
        
    }

    /**
     * Grants at most one achievement per call and returns. shouldCheckAchievements stays set, so
     * the remaining checks run on later calls, and the flag clears only when nothing new is
     * granted.
     */
    public void updateAchievements()
    {
        if(shouldCheckAchievements)
        {
            if(currentConsecutiveHeadshots >= 1 && !achievementCompleted[0])
            {
                achievementCompleted[0] = true;
                continueAchievementCompleted[0] = true;
                lastCompletedAchievementIDX = 0;
                saveAchievements();
                return;
            }

            if(currentConsecutiveHeadshots >= 3 && !achievementCompleted[1])
            {
                achievementCompleted[1] = true;
                continueAchievementCompleted[1] = true;
                lastCompletedAchievementIDX = 1;
                saveAchievements();
                return;
            }

            if(currentConsecutiveHeadshots >= 5 && !achievementCompleted[2])
            {
                achievementCompleted[2] = true;
                continueAchievementCompleted[2] = true;
                lastCompletedAchievementIDX = 2;
                saveAchievements();
                return;
            }

            if(currentConsecutiveHeadshots >= 10 && !achievementCompleted[3])
            {
                achievementCompleted[3] = true;
                continueAchievementCompleted[3] = true;
                lastCompletedAchievementIDX = 3;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 1 && !achievementCompleted[4])
            {
                achievementCompleted[4] = true;
                continueAchievementCompleted[4] = true;
                lastCompletedAchievementIDX = 4;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 3 && !achievementCompleted[5])
            {
                achievementCompleted[5] = true;
                continueAchievementCompleted[5] = true;
                lastCompletedAchievementIDX = 5;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 5 && !achievementCompleted[6])
            {
                achievementCompleted[6] = true;
                continueAchievementCompleted[6] = true;
                lastCompletedAchievementIDX = 6;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 10 && !achievementCompleted[7])
            {
                achievementCompleted[7] = true;
                continueAchievementCompleted[7] = true;
                lastCompletedAchievementIDX = 7;
                saveAchievements();
                return;
            }

            // Index 9 is checked before 8 so that reaching 3 grenade kills at once also marks 8.
            if(currentGrenadeKillCount >= 3 && !achievementCompleted[9])
            {
                achievementCompleted[9] = true;
                achievementCompleted[8] = true;
                continueAchievementCompleted[9] = true;
                continueAchievementCompleted[8] = true;
                lastCompletedAchievementIDX = 9;
                saveAchievements();
                return;
            }

            if(currentGrenadeKillCount >= 2 && !achievementCompleted[8])
            {
                achievementCompleted[8] = true;
                continueAchievementCompleted[8] = true;
                lastCompletedAchievementIDX = 8;
                saveAchievements();
                return;
            }

            if(currentBombKillCount >= 3 && !achievementCompleted[14])
            {
                achievementCompleted[14] = true;
                continueAchievementCompleted[14] = true;
                lastCompletedAchievementIDX = 14;
                saveAchievements();
                return;
            }

            // Higher sniper tiers are checked first and also mark the lower tiers, so 10 kills at
            // once sets 12, 11 and 10 in one call.
            if(sniperKillCount >= 10 && !achievementCompleted[12])
            {
                achievementCompleted[12] = true;
                achievementCompleted[11] = true;
                achievementCompleted[10] = true;
                continueAchievementCompleted[12] = true;
                continueAchievementCompleted[11] = true;
                continueAchievementCompleted[10] = true;
                lastCompletedAchievementIDX = 12;
                saveAchievements();
                return;
            }

            if(sniperKillCount >= 5 && !achievementCompleted[11])
            {
                achievementCompleted[11] = true;
                achievementCompleted[10] = true;
                continueAchievementCompleted[11] = true;
                continueAchievementCompleted[10] = true;
                lastCompletedAchievementIDX = 11;
                saveAchievements();
                return;
            }

            if(sniperKillCount >= 3 && !achievementCompleted[10])
            {
                achievementCompleted[10] = true;
                continueAchievementCompleted[10] = true;
                lastCompletedAchievementIDX = 10;
                saveAchievements();
                return;
            }

            if(pistolKillCount >= 15 && !achievementCompleted[13])
            {
                achievementCompleted[13] = true;
                continueAchievementCompleted[13] = true;
                lastCompletedAchievementIDX = 13;
                saveAchievements();
                return;
            }

            if(machinegunKillCount >= 3 && !achievementCompleted[15])
            {
                achievementCompleted[15] = true;
                continueAchievementCompleted[15] = true;
                lastCompletedAchievementIDX = 15;
                saveAchievements();
                return;
            }

            // At 5 kills with 15 still open, the block above grants 15 first, and 16 follows on a
            // later call.
            if(machinegunKillCount >= 5 && !achievementCompleted[16])
            {
                achievementCompleted[15] = true;
                achievementCompleted[16] = true;
                continueAchievementCompleted[15] = true;
                continueAchievementCompleted[16] = true;
                lastCompletedAchievementIDX = 16;
                saveAchievements();
                return;
            }

            if(Utils.isFlagSet(levels[currentLevel][6], 8) && !achievementCompleted[18 + currentLevel])
            {
                boolean pendingFound = false;
                // doneFound starts true, so a level with no type-11 entities passes as soon as
                // level flag 8 is set.
                boolean doneFound = true;
                for(int i = 0; i < numEntities; i++)
                {
                    if(entities[i].type != 11)
                        continue;
                    if(entities[i].state != 3)
                        pendingFound = true;
                    else
                        doneFound = true;
                    if(pendingFound && doneFound)
                        break;
                }

                if(!pendingFound && doneFound)
                {
                    achievementCompleted[18 + currentLevel] = true;
                    continueAchievementCompleted[18 + currentLevel] = true;
                    // Level 3 still saves the achievement but does not change
                    // lastCompletedAchievementIDX.
                    if(currentLevel != 3)
                        lastCompletedAchievementIDX = 18 + currentLevel;
                    saveAchievements();
                    return ;
                }
            }
        }
        shouldCheckAchievements = false;
    }

     /**
      * Reserves a 2-byte slot that saveEndCounting fills with saveCount. There is one slot
      * position, so counted blocks cannot nest. Callers increment saveCount themselves.
      */
     public static void saveStartCounting()
    {
        saveCount = 0;
        saveCountPosition = saveCursor;
        // reserve room for the count written by saveEndCounting
        saveCursor += 2;
    }

    /**
     * Back-patches the count into the reserved slot, then restores the write position.
     */
    public static void saveEndCounting()
    {
        int savedCursor = saveCursor;
        saveCursor = saveCountPosition;
        savePutShort(saveCount);
        saveCursor = savedCursor;
    }

    public static void savePutBoolean(boolean flag)
    {
        saveData[saveCursor++] = (byte)(flag ? 1 : 0);
    }

    public static void savePutByte(int byteValue)
    {
        saveData[saveCursor++] = (byte)(byteValue & 0xff);
    }

    /**
     * Part accessors never move saveCursor2. The caller positions it.
     */
    public static void savePartPutByte(int byteValue)
    {
        saveDataPart[saveCursor2] = (byte)(byteValue & 0xff);
    }

    /**
     * Big-endian, keeping only the low 16 bits. Writes beyond the 1024-byte buffer throw.
     */
    public static void savePutShort(int shortValue)
    {
        saveData[saveCursor++] = (byte)(shortValue >> 8 & 0xff);
        saveData[saveCursor++] = (byte)(shortValue & 0xff);
    }

    public static void savePartPutShort(int shortValue)
    {
        saveDataPart[saveCursor2 + 0] = (byte)(shortValue >> 8 & 0xff);
        saveDataPart[saveCursor2 + 1] = (byte)(shortValue & 0xff);
    }

    public static void savePutInt(int intValue)
    {
        saveData[saveCursor++] = (byte)(intValue >> 24 & 0xff);
        saveData[saveCursor++] = (byte)(intValue >> 16 & 0xff);
        saveData[saveCursor++] = (byte)(intValue >> 8 & 0xff);
        saveData[saveCursor++] = (byte)(intValue & 0xff);
    }

    /**
     * Only the byte value 1 reads as true.
     */
    public static boolean saveGetBoolean()
    {
        return saveData[saveCursor++] == 1;
    }

    public static int saveGetByte()
    {
        return saveData[saveCursor++] & 0xff;
    }


    public static int savePartGetByte()
    {
        return saveDataPart[saveCursor2] & 0xff;
    }

    public static int savePartGetShort()
    {
        return (saveDataPart[saveCursor2] & 0xff) << 8 | saveDataPart[saveCursor2 + 1] & 0xff;
    }

    /**
     * Reads unsigned, in the range 0 to 65535. A negative short written earlier comes back
     * positive.
     */
    public static int saveGetShort()
    {
        int value = (saveData[saveCursor] & 0xff) << 8 | saveData[saveCursor + 1] & 0xff;
        saveCursor += 2;
        return value;
    }

    public static int saveGetInt()
    {
        int value = (saveData[saveCursor] & 0xff) << 24 | (saveData[saveCursor + 1] & 0xff) << 16 | (saveData[saveCursor + 2] & 0xff) << 8 | saveData[saveCursor + 3] & 0xff;
        saveCursor += 4;
        return value;
    }

    public static void deleteLevelSave()
    {
        SDKUtils.removeRecord(1);
     }
}
