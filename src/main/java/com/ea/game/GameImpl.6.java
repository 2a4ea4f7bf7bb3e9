package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKSoundManager;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;
import java.util.Vector;

public class GameImpl implements SDKGame, ResourceLoader, Constants,
        IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {

    public static byte playState;
    public static byte gameMode;

    // Instances
    public static Character player;
    public static Enemy[] enemies;
    public static AlliedCharacter[] allies;
    public static Entity[] entities;
    public static Entity[] triggers;
    public static Machinegun[] machineguns;
    public static AnimatedEntity[] barracks;
    public static AnimatedEntity[] explodables;
    public static Vector tempEntities;
    public static int numEnemies, numEntities, numAllies, numTriggers, numBarracks, numExplodables, numMachineguns;
    public static int cameraLastPOrientation;
    public static int cameraLastPState;
    public static int cameraFrameCounter;

    // Progress saving
    public static int currentMaxUnlockedLevel = 0;

    public static int state;
    public static boolean showUI;
    public static int transitionToState;
    public static boolean isTransitionToGameState = false;

    public static SDKSoundManager soundManager;

    public static  XScriptVirtualMachine vm;

    public static Object[] fonts;
    public static Entity cameraTarget;

    public static int[][] levels;
    public static int currentLevel;

    public static boolean pGodMode = false;
    public static boolean godMode = false;

    public static boolean postponeEndLevel = false;

    public static boolean forceCinematicBars = false;

    public static int cinematicBarHeight = 0;

    public static Menu menu;

    public static boolean msgSkip;

    public static byte tutorialPhase;
    public static short objTimer;

    static XSprite[] sprites;

    public static int[] bombingPath;
    public static int[] bombingTargets;
    public static int targetX, targetY;
    public static int[] bombingTargetsAnims;
    public static byte[] bombingTargetsFlags;
    public static int bombingPathIdx;
    public static int numBombs;
    public static int[] firedBombs;
    public static int numFiredBombs;
    public static int numTargetsDestroyed;
    public static int bombingRunBombArea, bombingRunBombDamage;

    public static boolean fadingFinished;
    public static boolean faded;

    public static Objective[] objectives;
    public static int numObjectives;

    public static boolean[] achievementCompleted                 = null;
    public static boolean[] beforeLevelAchievementCompleted      = null;
    public static boolean[] continueAchievementCompleted         = null;
    public static int achievementCount;

    public static int endLevelAchievementsCounter = 0;

    public static byte[] saveDataPart = null;

    // direction vectors scaled by 256
    public static final int[] X_ORIENTATION_FACTOR = {
        0, 179, 256, 179, 0, -179, -256, -179, 0,
    };
    public static final int[] Y_ORIENTATION_FACTOR = {
        -256, -179, 0, 179, 256, 179, 0, -179, 0,
    };
    public static final int[][] CAMERA_OFFSET = {
        {0, -26880},
        {18974, -22375},
        {27136, 0},
        {18974, 14320},
        {0, 15360},
        {-18974, 14320},
        {-27136, 0},
        {-18974, -22375}
    };

    public static boolean bCleanMemory = true;

    public static boolean machineGunPlaying = false;


    /**
     * Drives one frame of the bombing run (gameMode 2): moves the aim, ticks falling bombs, fires,
     * moves the plane along bombingPath and animates target markers. Positions are fixed point
     * with 8 fractional bits, so 256 units make one pixel.
     */
    private void updateBombingRun() {
        if (gameMode == 2) {

            // Update aiming target
            if (SDKCanvas.isKeyPressed(32770))
             {
                // 2000 units is about 7.8 pixels of aim movement per frame while the key is held.
                targetY += 2000;
            }
            if (SDKCanvas.isKeyPressed(513))
             {
                targetY -= 2000;
            }
            if (SDKCanvas.isKeyPressed(8200))
             {
                targetX += 2000;
            }
            if (SDKCanvas.isKeyPressed(2052))
             {
                targetX -= 2000;
            }
            // Keeps the aim inside 0..320 by 0..240 pixels. Negative values are caught by the
            // arithmetic shift, which keeps the sign.
            if ((targetX >> 8) < 0) {
                targetX = 0;
            }
            if ((targetY >> 8) < 0) {
                targetY = 0;
            }
            if ((targetX >> 8) > 320) {
                targetX = 320 << 8;
            }
            if ((targetY >> 8) > 240) {
                targetY = 240 << 8;
            }


            // Update falling bombs
            for (int i = 0; i <= numFiredBombs; i++) {
                // firedBombs holds triples [x, y, fall timer]. numFiredBombs is the index of the
                // last used triple, so the loop is inclusive, and this check keeps i inside the
                // array.
                if (3 * i + 2 < firedBombs.length) {
                    firedBombs[3 * i + 2]--;	// i+2 keeps count of bomb's fall time
                    if (firedBombs[3 * i + 2] == 0) {
                        spawnBlastAnimation(firedBombs[3 * i],
                                firedBombs[3 * i + 1],
                                9,
                                1,
                                bombingRunBombArea,
                                bombingRunBombDamage,
                                (byte) 3);
                        scareEnemiesAround(firedBombs[3 * i] >> 8, firedBombs[3 * i + 1] >> 8, 100);
                    }
                    // After the blast frame the timer is pinned at -1, so it never reaches 0 again
                    // and each bomb explodes once.
                    if (firedBombs[3 * i + 2] < 0) {
                        firedBombs[3 * i + 2] = -1;
                    }
                }
            }

            // Fire bomb!
            if (SDKCanvas.isNewKeyPressed(4112) && numFiredBombs < (numBombs - 1)) {
                // Pre-increment: the new triple goes one slot past the last used one. The guard
                // above caps that index at numBombs - 1. Firing happens after the tick loop, so a
                // new bomb first counts down next frame and explodes eight updates after firing.
                firedBombs[3 * ++numFiredBombs] = Camera.fracPosX + targetX;
                firedBombs[3 * numFiredBombs + 1] = Camera.fracPosY + targetY;
                firedBombs[3 * numFiredBombs + 2] = 8; // 8 frames fall time

                // Check if a target has been destroyed
                if (bombingTargetsAnims != null) {
                    // A hit is decided when the bomb is released, not when it lands: any target
                    // not flagged 3 or 4 within 20 pixels of the on-screen aim is marked
                    // destroyed.
                    for (int i = 0; i < (bombingTargetsAnims.length >> 1); i++) {
                        if (bombingTargetsFlags[i] != 3 && bombingTargetsFlags[i] != 4) {
                            if (Utils.Distance((targetX >> 8) - (bombingTargets[2 * i] - Camera.posX), (targetY >> 8) - (bombingTargets[2 * i + 1] - Camera.posY)) <= 20) {
                                bombingTargetsFlags[i] = 3; // destroyed
                                numTargetsDestroyed++;
                                updateObjectives(5);
                            }
                        }
                    }
                }
            }

            // Update plane position
            if (bombingPathIdx < (bombingPath.length >> 2)) {	//bombingpath =[x,y,speed,script]*N
                // Moves along the segment from point idx-1 to point idx, so bombingPathIdx must be
                // at least 1 here. Once it passes the last point the plane stops.
                int dX = -(bombingPath[(bombingPathIdx - 1) << 2] - bombingPath[bombingPathIdx << 2]);
                int dY = -(bombingPath[((bombingPathIdx - 1) << 2) + 1] - bombingPath[(bombingPathIdx << 2) + 1]);
                int d = Utils.Distance((bombingPath[(bombingPathIdx - 1) << 2] >> 8) - (bombingPath[bombingPathIdx << 2] >> 8), (bombingPath[((bombingPathIdx - 1) << 2) + 1] >> 8) - (bombingPath[(bombingPathIdx << 2) + 1] >> 8));
                int speed = bombingPath[((bombingPathIdx - 1) << 2) + 2];
                // dX is in fixed point and d in pixels, so the step is `speed` pixels long.
                // Example: segment (0,0) to (100,0) pixels, speed 3 gives dX 25600, d 100, sX 768,
                // which is 3 pixels per frame. Consecutive points must differ by at least one
                // pixel or d is 0.
                int sX = ((speed * dX) / d);
                int sY = ((speed * dY) / d);
                // 40960 and 30720 are 160 and 120 pixels, turning the camera's top-left corner
                // into the view centre.
                int oldPX = Camera.fracPosX + sX + 40960;
                int oldPY = Camera.fracPosY + sY + 30720;
                Camera.setCenter(oldPX, oldPY);
                Camera.update();
                d = Utils.Distance((bombingPath[bombingPathIdx << 2] - (oldPX)) >> 8, (bombingPath[(bombingPathIdx << 2) + 1] - (oldPY)) >> 8);
                // A point counts as reached within speed * 16 pixels, e.g. 48 pixels at speed 3. A
                // script id of -1 spawns nothing.
                if (d <= (speed << 4)) {
                    // Spawn the script instance of this path point
                    if (bombingPath[(bombingPathIdx << 2) + 3] != -1) {
                        vm.spawnInstanceByID(bombingPath[(bombingPathIdx << 2) + 3], -1);
                    }
                    bombingPathIdx++;

                    // Complete objective if completed
                    if (bombingPathIdx >= (bombingPath.length / 4)) {
                        int id = getObjectiveOfType(5);
                        if (id != -1) {
                            if (isBombingObjectiveCompleted()) {
                                objectives[id].setState(2);
                            } else {
                                objectives[id].setState(3);
                            }
                        }
                    }
                }
            }

            // Update animations
            if (bombingTargetsFlags != null) {
                for (int i = 0; i < bombingTargetsFlags.length; i++) {
                    if (bombingTargetsFlags[i] == 0) {	//target is not active

                        // A waiting target becomes active only once it lies strictly inside the
                        // 320 by 240 view.
                        if (bombingTargets[2 * i] - Camera.posX > 0 && bombingTargets[2 * i] - Camera.posX < 320) {
                            if (bombingTargets[2 * i + 1] - Camera.posY > 0 && bombingTargets[2 * i + 1] - Camera.posY < 240) {
                                bombingTargetsFlags[i] = 1;	// falling!
                                // Its marker starts at a random x on the bottom edge.
                                bombingTargetsAnims[2 * i] = Utils.random(320) << 8;
                                bombingTargetsAnims[2 * i + 1] = 240 << 8;

                            }
                        }

                    } else if (bombingTargetsFlags[i] == 1) { // target is active
                        // bombingTargetsAnims[2*i] -> X Anim position
                        // bombingTargetsAnims[2*i+1] -> Y Anim position

                        // Move towards destination
                        int tX = bombingTargets[2 * i] - Camera.posX - (bombingTargetsAnims[2 * i] >> 8);
                        int tY = bombingTargets[2 * i + 1] - Camera.posY - (bombingTargetsAnims[2 * i + 1] >> 8);
                        int tD = Utils.Distance(tX, tY);
                        // The marker covers half the remaining distance each frame, but at least 5
                        // pixels: 40 pixels away gives a step of 20, 8 pixels away gives 5.
                        int tS = (tD >> 1);
                        if (tS < 5) {
                            tS = 5;
                        }
                        tX = (tS * tX) / tD;
                        tY = (tS * tY) / tD;

                        bombingTargetsAnims[2 * i] += (tX) << 8;
                        bombingTargetsAnims[2 * i + 1] += (tY) << 8;

                        tD = Utils.Distance((bombingTargetsAnims[2 * i] >> 8) - (bombingTargets[2 * i] - Camera.posX), (bombingTargetsAnims[2 * i + 1] >> 8) - (bombingTargets[2 * i + 1] - Camera.posY));
                        if (tD < 5) {
                            bombingTargetsFlags[i] = 2; // animation has reached the target
                            bombingTargetsAnims[2 * i] += bombingTargets[2 * i] - Camera.posX;
                            bombingTargetsAnims[2 * i + 1] += bombingTargets[2 * i + 1] - Camera.posY;
                        }
                    }
                }
            }
        }
    }

    private void updateAllies() {
        for (int i = 0; i < numAllies; i++) {
            allies[i].update();
        }
    }

    /**
     * Update order is enemies, barracks, machineguns and triggers (only in gameMode 1),
     * explodables, entities, temporary entities, then the player and HUD. The camera goes last so
     * it follows positions from this frame.
     */
    public void updateEntities() {

        for (int i = 0; i < numEnemies; i++) {
            enemies[i].update();
        }
        for (int i = 0; i < numBarracks; i++) {
            barracks[i].update();
        }

        if (gameMode == 1) {
            for (int i = 0; i < numMachineguns; i++) {
                machineguns[i].update();
            }
            for (int i = 0; i < numTriggers; i++) {
                triggers[i].update();
            }
        }

        for (int i = 0; i < numExplodables; i++) {
            explodables[i].update();
        }

        for (int i = 0; i < numEntities; i++) {
            entities[i].update();
        }

        // Update all temporary entities
        int i = -1;
        // After a removal the next element shifts into index i and is not checked until a later
        // frame.
        while ((++i) < tempEntities.size()) {
            Entity e = (Entity) tempEntities.elementAt(i);
            if (e.finished) {
                tempEntities.removeElement(e);
            }
        }

        int s = tempEntities.size();
        for (int j = 0; j < s; ++j) {
            Entity e = (Entity) tempEntities.elementAt(j);
            e.update();

            // An update may remove entities from the vector. If slot j now holds another entity,
            // step back so it is not skipped. Entities added during this loop wait until next
            // frame because s is fixed.
            if (j < tempEntities.size() && tempEntities.elementAt(j) != e) // if the entity has been deleted from the vector
            {
                --j;
                --s;
            }
        }

        if (gameMode == 1) {
            player.update();
            updateHudModel();
        }
        updateCamera();
    }

    public void changeToNextWeapon()
    {
        // Flag 2 in column 6 of the level row locks weapon switching.
        if (Utils.isFlagSet(levels[currentLevel][6], 2)) {
            return;
        }
        int i = 0;
        // Cycles until a weapon with ammunition is found, with at most numWeapons + 1 tries, so it
        // ends even when every weapon is empty.
        do {
            player.setNextWeapon();
            i++;
        } while (player.weaponAmmunition[player.currentWeapon] <= 0 && i <= player.numWeapons);
    }

    public static void setPlayState(int newState) {
        // Every state change silences all sounds first, and a looping machinegun sound is stopped
        // as well.
        soundManager.stopSounds();
        if (machineGunPlaying) {
            playSoundRepeated(8);
        } // Stop machinegun sound

        // The state being left is restored before the new one saves godMode. Entering 1 from 1
        // therefore still keeps the pre-cinematic value in pGodMode.
        switch (playState) {
            case 1:
                godMode = pGodMode;
                break;
            default:
                break;
        }

        switch (newState) {
            case 1:
                pGodMode = godMode;
                godMode = true;
                if (!forceCinematicBars && playState != 3) {
                    cinematicBarHeight = 0;
                }
                break;

            case 0:
                if (gameMode == 1) {
                    showUI = true;
                }

                // release folding briefing sprites
                if (sprites[13] != null || fonts[3] != null) {
                    // Only these three references are dropped before collecting. Anything else
                    // holding the objects keeps them alive.
                    sprites[13] = null;
                    fonts[3] = null;
                    fonts[2] = null;
                    System.gc();
                }
                break;
            case 3:
                msgSkip = false;
                reworkDialogLayout();
                break;
            case 4:
                tutorialPhase = 0;
                reworkDialogLayout();
                break;
            case 6:
                menu.transitionAnimation = true;
                menu.transitionOpen = true;
                menu.transitionState = state;
                menu.transitionFinished = false;
                menu.transitionPos = 0;
                fadingFinished = false;
                break;
            case 7:
                menu.transitionAnimation = true;
                menu.transitionOpen = false;
                menu.transitionState = state;
                menu.transitionFinished = false;
                // Closing starts from the fully open position, 67; opening starts from 0.
                menu.transitionPos = 67;
                fadingFinished = false;
                break;
            case 8:
                faded = false;
                setState(2);
                menu.setMenuState(2);
                menu.menuIndex = 0;
                break;
            case 9:
                menu.startListPos = 0;
                menu.menuIndex = 0;
                endLevelAchievementsCounter = 0;
                // Count the number of shown objectives
                menu.numShownObjectives = 0;
                for (int i = 0; i < numObjectives; i++) {
                    if (objectives[i].state != 0) {
                        menu.numShownObjectives++;
                    }
                }
                menu.numVisibleObjectives = menu.numShownObjectives;
                // Count the achievements completed during this level or the continued game
                for (int i = 0; i < achievementCount; i++) {
                    // Counts achievements earned in the continued game, or earned since
                    // storeCompletedAchievements took its baseline.
                    if (continueAchievementCompleted[i] == true
                            || (beforeLevelAchievementCompleted[i] == false && achievementCompleted[i] == true)) {
                        endLevelAchievementsCounter++;
                    }
                }
                break;
            case 10:
                if (objTimer != -1) // objective timer still running, postpone end state
                {
                    // Returns before playState changes and before input is disabled. The end state
                    // is taken later through postponeEndLevel.
                    objTimer = 0;
                    postponeEndLevel = true;
                    return;
                } else if (newState == 3) {
                    postponeEndLevel = true;
                    return;
                }
                bCleanMemory = true;
                break;
            case 11:
            case 12:
                bCleanMemory = true;
                break;
            default:
                break;
        }

        playState = (byte) newState;
        SDKCanvas.disableInput(0);
    }

    public static void storeCompletedAchievements()
    {
        // Store complete achievements to beforeLevelAchievementCompleted to know
        // which ones where already completed to know which one has been completed during this level.
        for(int i=0; i<achievementCount; i++)
        {
            beforeLevelAchievementCompleted[i] = achievementCompleted[i];
        }
    }


    public static void incrementLevel() {
        if (currentLevel < levels.length - 1) {
            currentLevel++;

            // Levels 4, 6 and 8 keep the partial save data and the continued-game achievement
            // flags. Every other level clears both.
            if (currentLevel != 8 && currentLevel != 4 && currentLevel != 6)
            {
                saveDataPart = null;
            }
            deleteLevelSave();

            // Reset the achievements completed in a continued game
            if(currentLevel != 8 && currentLevel != 4 && currentLevel != 6) {
                for(int i=0; i<achievementCount; i++)
                {
                    continueAchievementCompleted[i] = false;
                }
                saveAchievements();
            }


            currentMaxUnlockedLevel = Math.max(currentLevel, currentMaxUnlockedLevel);
            saveSettings();
            menu.stackPos = 0;

            // Store complete achievements to beforeLevelAchievementCompleted to know
            // which ones where already completed to know which one has been completed during this level.
            storeCompletedAchievements();

            // The achievement baseline is stored before the mode change, so the end-of-level count
            // covers only the new level. Column 3 of the level row is its game mode.
            changeGameMode((byte) levels[currentLevel][3], false, false);
            SDKCanvas.disableInput(1);
        } else {
            // On the last level there is no next one, so the game goes to state 2.
            setState(2);
        }
    }

    public static void fadeInToPlayState(int state) {
        transitionToState = state;
        faded = false;
        fadingFinished = false;
        setPlayState(6);
    }

    public static void fadeOutToPlayState(int state) {
        transitionToState = state;
        faded = false;
        fadingFinished = false;
        setPlayState(7);
    }

    public static void fadeOutToGameState(int state) {
        transitionToState = state;
        faded = false;
        fadingFinished = false;
        // Makes the end of the fade lead to a game state rather than a play state.
        isTransitionToGameState = true;
        setPlayState(7);
    }

    public static void cameraManualControl(int posX, int posY, int maxDX, int maxDY) {
        int direction = 8;
        // Rows are tested in order, each applying only when the direction built so far equals its
        // second column. The start is 8, which means no direction and indexes the zero vector.
        for (int i = 0; i < MAP_KP_ORIENTATION.length; i++) {
            if (SDKCanvas.isKeyPressed(MAP_KP_ORIENTATION[i][0])) {
                if (direction == MAP_KP_ORIENTATION[i][1]) {
                    direction = MAP_KP_ORIENTATION[i][2];
                }
            }
        }
        if (direction != 8) {
            // Pans 20 pixels per step: 256 * 20 >> 8 = 20 straight, 179 * 20 >> 8 = 13 per axis
            // diagonally.
            int tX = Camera.posX + 160 + ((X_ORIENTATION_FACTOR[direction] * 20) >> 8);
            int tY = Camera.posY + 120 + ((Y_ORIENTATION_FACTOR[direction] * 20) >> 8);

            // An axis that would leave the allowed distance from (posX, posY) stays at the current
            // centre.
            if (posX - tX > maxDX || posX - tX < -maxDX) {
                tX = Camera.posX + 160;
            }
            if (posY - tY > maxDY || posY - tY < -maxDY) {
                tY = Camera.posY + 120;
            }

            Camera.moveCenterTo(tX << 8, tY << 8);
        }

    }

    public void updateCamera() {
        if (gameMode != 1) {
            return;
        }

        if (playState == 0) {
            if (player.target == null) {
                Camera.update();
                return;
            }
            if (player.state == 8) {
                // center between the player and the machinegun crosshair
                int tX = player.posX + player.machinegun.targetPosX >> 1;
                int tY = player.posY + player.machinegun.targetPosY >> 1;
                Camera.moveCenterTo(tX, tY);
            } else if (player.state == 13) {
                cameraManualControl(player.posX >> 8, player.posY >> 8, 160, 120);
            } else if (player.target.mode != 1) {
                if (player.target.isLocked() || player.target.state == 1) {
                    Entity e = player.target.enemyTarget;
                    int dX = e.posX - player.posX;
                    int dY = e.posY - player.posY;
                    Camera.moveCenterTo(player.posX + (dX >> 1), player.posY + (dY >> 1));
                } else // Track player using a transition to the next position
                {
                    // When orientation changes the counter restarts and the camera holds still for
                    // that frame.
                    if (cameraLastPOrientation != player.orientation) {
                        cameraLastPOrientation = player.orientation;
                        cameraFrameCounter = 0;
                    } else {
                        int newPX = player.posX + CAMERA_OFFSET[player.orientation][0];
                        int newPY = player.posY + CAMERA_OFFSET[player.orientation][1];
                        int oldPX = Camera.fracPosX + 40960;
                        int oldPY = Camera.fracPosY + 30720;

                        int d = Utils.Distance((newPX - oldPX) >> 8, (newPY - oldPY) >> 8);
                        // Avoids division by zero when the camera already sits on the offset
                        // point.
                        if (d == 0) {
                            d = 1;
                        }

                        // While the player keeps walking (state 1 before and now), the counter
                        // jumps to speed * 6, so the camera catches up faster.
                        if (cameraFrameCounter == 0 && cameraLastPState == 1 && player.state == 1) {
                            cameraFrameCounter = (player.speed) * 6;
                        }
                        // The step is cameraFrameCounter pixels toward the target and grows by one
                        // pixel each frame. When it would overshoot (counter >= d) the camera
                        // snaps to the target.
                        int sX = (cameraFrameCounter * (newPX - oldPX)) / d;
                        int sY = (cameraFrameCounter * (newPY - oldPY)) / d;

                        if (cameraFrameCounter < d) {
                            Camera.moveCenterTo(oldPX + sX, oldPY + sY);
                        } else {
                            Camera.moveCenterTo(newPX, newPY);
                        }

                        cameraFrameCounter++;
                    }
                }


                // Recorded after use, so the next frame compares against this frame's state.
                cameraLastPState = player.state;
            } else {
                Camera.moveCenterTo(player.target.posX, player.target.posY);
            }

        } else if (playState == 1 && cameraTarget != null) {
            // Reads the position through the matching type. Anything that is neither Enemy nor
            // AlliedCharacter is cast to Character.
            Camera.moveCenterTo(Enemy.isEnemy(cameraTarget) ? ((Enemy) cameraTarget).posX : AlliedCharacter.isCharacter(cameraTarget) ? ((AlliedCharacter) cameraTarget).posX : ((Character) cameraTarget).posX,
                    Enemy.isEnemy(cameraTarget) ? ((Enemy) cameraTarget).posY : AlliedCharacter.isCharacter(cameraTarget) ? ((AlliedCharacter) cameraTarget).posY : ((Character) cameraTarget).posY);
        }

        Camera.update();
    }

}
