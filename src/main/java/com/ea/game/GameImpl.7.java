package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;
import java.util.Vector;

/**
 * Game-wide state kept in statics, plus the blast, loot, grenade and drawing routines that act on
 * it.
 */
public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {

    //////////////  variables used as statics
    public static byte playState;
    public static byte gameMode;
    public static Character player;
    public static Enemy[] enemies;
    public static byte[] areaEnemies;
    public static AlliedCharacter[] allies;
    public static Entity[] entities;
    public static Entity[] triggers;
    public static AnimatedEntity[] barracks;
    public static Entity[] weaponClasses;
    public static Vector tempEntities;
    public static int numEnemies, numAreaEnemies, numEntities, numAllies, numTriggers, numBarracks, numWeponClasses;
    static int[] destructibleDecorators;
    static int[] staticDecoratorPos = new int[1153];
    static int[] staticDecoratorData = new int[1153];
    static int[] fixedIdx = new int[100];
    static int fixedCount;
    public static boolean raceLevel;
    public static int raceTime = -1;
    public static boolean scopeDraw;
    public static boolean sniperScopeOn;
    public static int state;
    public static Object[] fonts;
    public static SDKString string = new SDKString("");
    public static SDKString stringBuffer = new SDKString(64, 0);
    public static short[] wrapOffsets = new short[128];
    public static int[][] levels;
    public static int currentLevel;
    //Autosave static data 
    public static int saveTimer = 0;
    public static short[] hudModel = new short[6];
    public static Animator hudAnimator;
    public static Menu menu;
    public static byte dialogMode;
    public static short tutorialBoxX, tutorialBoxY;
    static XSprite[] sprites;
    public static boolean faded;
    public static int currentGrenadeKillCount;
    public static int currentBombKillCount;
    public static boolean shouldCheckAchievements;
    public static boolean[] achievementCompleted = null;
    public static boolean[] beforeLevelAchievementCompleted = null;
    public static boolean[] continueAchievementCompleted = null;
    public static int[] achievementName = null;
    public static int lastCompletedAchievementIDX;
    public static long achievementDisplayTime;
    public static int achievementCount;
    public static int endLevelAchievementsPage = 0;
    public static int[] GRENADE_FRAME_ORIENTATION_MAPPING;
    private static long lastHealthLootTime = 0L;
    private static long lastAmmoLootTime = 0L;

    /**
     * Plays the blast and applies damage within radius pixels of x, y: the player in mode 1,
     * allies in modes 1 and 3, enemies always. Type 15 entities chain in mode 1, then decorators
     * are handled.
     */
    public static void spawnBlastAnimation(int x, int y, int frame, int flip, int radius, int dmg, byte type) {
        // frame and flip are passed on as the sprite index and the animation index.
        spawnTempAnimation(x, y, frame, flip);
        int rad;
        if (gameMode == 1) {
            // Positions carry 8 fractional bits; shifting the distance by 8 gives pixels to
            // compare against radius.
            rad = Utils.Distance(player.posX - x, player.posY - y) >> 8;
            if (rad < radius) {
                // Half damage in the open, a quarter behind cover: dmg 40 gives 20, or 10 when
                // covered.
                player.getBlasted(dmg >> (player.isCovered ? 2 : 1));
            }
        }
        if (gameMode == 1 || gameMode == 3) {
            for (int i = 0; i < numAllies; i++) {
                rad = Utils.Distance(allies[i].posX - x, allies[i].posY - y) >> 8;
                if (rad < radius) {
                    allies[i].getBlasted(dmg >> 1);
                }
            }
        }
        int localKillCount = 0;
        for (int i = 0; i < numEnemies; i++) {
            Enemy en = enemies[i];
            // Enemies in state 1 or 17 take no damage and add nothing to the kill count.
            if (en.state != 1 && en.state != 17) {
                int distance = Utils.Distance(en.posX - x, en.posY - y) >> 8;
                if (distance < radius) {
                    if (frame == 9) { // big explosion
                        Character.bigExpl = true;
                    }
                    en.takeDamage(dmg, x, y);
                    if (en.life <= 0) {
                        localKillCount++;
                    }
                }
            }
        }
        // Only grenade (1) and bomb (3) blasts touch the trackers; chained blasts from line 119
        // pass type 0, so their kills are not credited. The flag is assigned, not ORed, so a later
        // blast with one kill or fewer clears it.
        if (type == 1) {
            // killed more enemies with a grenade, increase the tracker
            currentGrenadeKillCount += localKillCount;
            // only check achievements if we killed more than one enemy with the grenade		
            shouldCheckAchievements = localKillCount > 1;
        } else if (type == 3) {
            // killed more enemies with a bomb, increase the tracker
            currentBombKillCount += localKillCount;
            // only check achievements if we killed more than one enemy with the bomb		
            shouldCheckAchievements = localKillCount > 1;
        }

        if (gameMode == 1) {
            for (int i = 0; i < numEntities; i++) {
                Entity en = entities[i];
                if (en.type == 15 && en.sData[1] != 1) {
                    if (Utils.Distance(((AnimatedEntity) en).posX - x, ((AnimatedEntity) en).posY - y) >> 8 < radius) {
                        // Marked before the recursive call; otherwise the nested blast, centred on
                        // this same entity at distance 0 < 106, would find it again and recurse
                        // without end.
                        en.sData[1] = 1;
                        spawnBlastAnimation(((AnimatedEntity) en).posX, ((AnimatedEntity) en).posY, 9, Utils.random(1), 106, dmg, (byte) 0);
                    }
                }
            }
        }
        // Decorator destruction runs only when flip is 1, that is for blasts drawn with animation
        // 1.
        if (flip == 1) {
            int collIdxPos;
            int j;
            // Two ints per recorded tile, so at most 45 positions.
            int[] collWhatToDstr = new int[90];
            int[] bb;
            int oa2 = 0;
            for (int oa = 0; oa < 2; oa++) {
                XSprite crtSprite;
                // Clip square centred on the blast, four radii wide in pixels: centre 500 with
                // radius 50 gives 400 to 600.
                setDecoratorsClip((x >> 8) - (radius << 1), (y >> 8) - (radius << 1), (radius << 1) << 1, (radius << 1) << 1);
                clipDecorators(oa == 0);
                for (int i = 0; i < fixedCount; i++) {
                    collIdxPos = fixedIdx[i];
                    // Packed word: sprite in bits 0-7, animation in bits 8-15, frame byte in bits
                    // 16-23. The frame byte also carries the 0x20 and 0x40 flags tested below and
                    // in activateBarracks.
                    int spriteIdx = (staticDecoratorData[collIdxPos] >> 0) & 255;
                    int animIdx = (staticDecoratorData[collIdxPos] >> 8) & 255;
                    int frameIdx = (staticDecoratorData[collIdxPos] >> 16) & 255;
                    // Position word: X in the low 16 bits, Y in the high 16; 0x00C80064 gives X
                    // 100, Y 200.
                    int decPosX = staticDecoratorPos[collIdxPos] & 65535;
                    int decPosY = (staticDecoratorPos[collIdxPos] >> 16) & 65535;
                    if (Map.getCollisionAt(decPosX, decPosY) == 3) {
                        // static collision decorator, destroy it
                        crtSprite = sprites[spriteIdx];
                        bb = crtSprite.RectFrame(animIdx, decPosX, decPosY, frameIdx);
                        // RectFrame returns left, top, right, bottom, while collBoxCircle takes
                        // width and height, hence the subtractions.
                        if (Utils.collBoxCircle(bb[0], bb[1], bb[2] - bb[0], bb[3] - bb[1], x >> 8, y >> 8, radius)) {
                            setFlagStaticDecorator(collIdxPos, 16);
                            // Removal is deferred until both passes finish because line 141
                            // classifies decorators by reading the collision map; clearing a tile
                            // now would make later decorators on that tile count as destructible.
                            collWhatToDstr[oa2 << 1] = decPosX;
                            collWhatToDstr[(oa2 << 1) + 1] = decPosY;
                            oa2++;
                            Map._bResetCDB = true;
                        }
                    } else {
                        // destructible decorator
                        int destructIdx = getDestructibleArrayIndex(spriteIdx, animIdx);
                        if ((frameIdx & 0x20) == 0) {
                            if (destructIdx != -1) {
                                crtSprite = sprites[spriteIdx];
                                bb = crtSprite.RectFrame(animIdx, decPosX, decPosY, frameIdx);
                                if (Utils.collBoxCircle(bb[0], bb[1], bb[2] - bb[0], bb[3] - bb[1], x >> 8, y >> 8, radius)) {
                                    // Four ints per destructible entry. Field 3 equal to 1 selects
                                    // delayed destruction through a type 105 entity carrying the
                                    // blast parameters; any other value destroys at once.
                                    if (destructibleDecorators[(destructIdx << 2) + 3] == 1) {
                                        setFlagStaticDecorator(collIdxPos, 32);
                                        // delayed destruction entity
                                        Entity tmpEnt = new Entity(105);
                                        // Stored as shorts: the decorator index (below 1153) fits,
                                        // but coordinates above 32767 would wrap negative.
                                        tmpEnt.sData[0] = (short) decPosX;
                                        tmpEnt.sData[1] = (short) decPosY;
                                        tmpEnt.sData[2] = (short) frame;
                                        tmpEnt.sData[3] = (short) flip;
                                        tmpEnt.sData[5] = (short) radius;
                                        tmpEnt.sData[4] = (short) dmg;
                                        tmpEnt.sData[6] = (short) collIdxPos;
                                        tmpEnt.sData[7] = (short) animIdx;
                                        tempEntities.addElement(tmpEnt);
                                    } else {
                                        // sparge direct
                                        setFlagStaticDecorator(collIdxPos, 64);
                                        Map._bResetCDB = true;
                                    }

                                    if (animIdx == 0 && spriteIdx == 14) { // activate triggers
                                        // Box half-size is half the radius, so radius 40 gives a
                                        // 40-pixel square around the blast. Radius 0 or 1 would
                                        // give an empty box, hence the clamp to 1.
                                        int rSize = radius >> 1;
                                        if (rSize <= 0) {
                                            rSize = 1;
                                        }
                                        // Byte casts: rSize << 1 stays positive only up to rSize
                                        // 63, that is radius up to 127.
                                        byte[] collBB = {2, (byte) -rSize, (byte) -rSize, (byte) (rSize << 1), (byte) (rSize << 1)};
                                        for (j = 0; j < numTriggers; j++) {
                                            if (triggers[j].type != 24) {
                                                continue;
                                            }
                                            if (Utils.isColliding(triggers[j].sData[0],
                                                    triggers[j].sData[1], triggers[j].bData, x >> 8, y >> 8, collBB)) {
                                                triggers[j].state = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // delete explosion collision
            for (int i = 0; i < oa2; i++) {
                // A position recorded in both passes appears twice in the list, so each entry is
                // re-checked before destruction.
                if (Map.getCollisionAt(collWhatToDstr[i << 1], collWhatToDstr[(i << 1) + 1]) == 3) {
                    destroyCollisionAndSavePos(collWhatToDstr[i << 1], collWhatToDstr[(i << 1) + 1]);
                }
            }
            collWhatToDstr = null;
            bb = null;
        }
    }

    public static void spawnLoot(int x, int y) {
        if (gameMode != 1) {
            return;
        }

        // too far
        if (Utils.Distance(player.posX - x, player.posY - y) > 150 << 8 << 2) {
            return;
        }

        int random = Utils.random(100);
        int type = -1;
        long crtTime = SDKCanvas.getInstance().getAppTime();

        // health
        if (player.life <= 50 && random >= 50 && crtTime - lastHealthLootTime > 24000L) {
            type = 6;
            lastHealthLootTime = crtTime;
        } else if (player.life <= 20 && random >= 10 && crtTime - lastHealthLootTime > 24000L) {
            type = 6;
            lastHealthLootTime = crtTime;
        } // ammunition
        else if (!Utils.isFlagSet(levels[currentLevel][6], 2)) {
            for (int i = 0; i < player.numWeapons; i++) {
                // skip weapons with enough ammo, melee weapons, or if ammo was dropped recently
                if ((player.weaponAmmunition[i] != 0
                        && (player.weaponAmmunition[i] > (player.weaponClass[i].bData[4] >> 1) || random < 50))
                        || player.weaponClass[i].bData[0] == 1 || crtTime - lastAmmoLootTime <= 24000L) {
                    continue;
                }
                switch (player.weaponClass[i].bData[0]) {
                    case 0:
                        type = 0;
                        lastAmmoLootTime = crtTime;
                        break;
                    default:
                        break;
                }
                // Only the first weapon that passes the checks is considered; if its class is not
                // type 0, no ammo is dropped.
                break;
            }
        }

        if (type == -1) {
            return;
        }
        // findColision packs the column in the low byte and the row from bit 16; both are scaled
        // by tile size and moved into 8-bit fixed point.
        int pos = findColision(x >> 8, y >> 8, 50, 15);
        Entity loot = new AnimatedEntity(25);
        loot.posX = Map.collision_tile_h * (pos & 255) << 8;
        loot.posY = Map.collision_tile_w * (pos >> 16) << 8;
        // state carries the loot kind: 6 for health, 0 for ammo.
        loot.state = type;
        tempEntities.addElement(loot);

    }

    public static void spawnTempAnimationWithRandomFrame(int x, int y, int spriteIdx, int animIdx) {
        AnimatedEntity newAni = spawnTempAnimation(x, y, spriteIdx, animIdx);
        // Starting somewhere in the first half of the animation keeps copies spawned together out
        // of step.
        newAni.animator._crt_aframe = Utils.random(sprites[spriteIdx].GetAnimLength(animIdx) >> 1);
    }

    public static AnimatedEntity spawnTempAnimation(int x, int y, int spriteIdx, int animIdx) {
        AnimatedEntity newAni = new AnimatedEntity(104);
        newAni.posX = x;
        newAni.posY = y;
        newAni.animator._sprite = spriteIdx;
        newAni.animator._flags |= 0x800;
        newAni.animator.SetCrtAnim(animIdx);
        tempEntities.addElement(newAni);
        return newAni;
    }

    public static void activateAssist(int x, int y, int lastX, int lastY, int radius) {
    }

    public static void activateBarracks(int x, int y, int radius) {
        int totalCover;
        for (int j = 0; j < numBarracks; j++) {
            if (barracks[j].state != 0) {
                continue;
            }
            // Compared in pixels, so x, y and radius here are pixel values.
            int bX = barracks[j].posX >> 8;
            int bY = barracks[j].posY >> 8;
            if (Utils.Distance(x - bX, y - bY) >= radius) {
                continue;
            }
            int decIdx;
            XSprite crtSprite;
            int[] decArray;
            totalCover = 1;
            for (int o = 0; o < 2; o++) {
                clipDecorators(o == 0);
                if (totalCover == 0) {
                    break;
                }
                for (int i = 0; i < fixedCount; i++) {
                    decIdx = fixedIdx[i];
                    int spriteIdx = (staticDecoratorData[decIdx] >> 0) & 255;
                    int animIdx = (staticDecoratorData[decIdx] >> 8) & 255;
                    int frameIdx = (staticDecoratorData[decIdx] >> 16) & 255;
                    int decX = staticDecoratorPos[decIdx] & 65535;
                    int decY = (staticDecoratorPos[decIdx] >> 16) & 65535;
                    crtSprite = sprites[spriteIdx];
                    decArray = crtSprite.RectFrame(animIdx, decX, decY, frameIdx);

                    // decorators flagged 0x40 block barracks
                    if ((frameIdx & 0x40) != 0) {
                        // Any decorator with frame bit 0x40 whose rectangle contains the barrack's
                        // pixel position blocks activation. totalCover 0 means blocked and ends
                        // the search across both passes.
                        if (bX >= decArray[0] && bX <= decArray[2] && bY >= decArray[1] && bY <= decArray[3]) {
                            totalCover = 0;
                            break;
                        }
                    }
                }    //i                        
            }   // o  
            if (totalCover != 0) {
                barracks[j].activateBarrack(x, y);
            }
        }   // j   barrack count
        activateAssist(x, y, player.posX >> 8, player.posY >> 8, radius);

    }

    public static AnimatedEntity createGrenade(int x, int y, int dstX, int dstY, int height, int frame, int type) {
        AnimatedEntity newGrnd = new AnimatedEntity(103);
        // GRENADE_FRAME_ORIENTATION_MAPPING must be filled before any grenade is created, and
        // frame must index it.
        newGrnd.animator.SetCrtFrame(GRENADE_FRAME_ORIENTATION_MAPPING[frame]);
        newGrnd.bData[0] = 3;				//base orientation
        newGrnd.bData[1] = 0;				// current orientation
        newGrnd.bData[3] = 1;				// parabola-linear
        newGrnd.iData[0] = x;				// initial position
        newGrnd.iData[1] = y;
        newGrnd.iData[7] = newGrnd.iData[4] = height;	// HEIGHTs
        newGrnd.iData[2] = dstX - x;		// grenade must follow this vector
        // The vector aims at dstY from the release point raised by height.
        newGrnd.iData[3] = dstY - (y - height);
        int dist = Utils.Distance(newGrnd.iData[2], newGrnd.iData[3]);
        // Steps along the path: a distance of 45000 gives 30 for type 1 and 15 otherwise. The byte
        // cast wraps past 127 steps, and the clamp below keeps 0 out of the division at line 350.
        newGrnd.bData[2] = (byte) (dist / (type == 1 ? 1500 : 3000));
        if (newGrnd.bData[2] == 0) {
            newGrnd.bData[2] = 1;      // must not be 0, used as a divisor
        }
        // 240*3000>>8 = 2812 for type 1 and 300*3000>>8 = 3515 otherwise; line 350 then gives
        // 2812*2/30 = 187 in the example above.
        newGrnd.iData[5] = newGrnd.iData[8] = ((type == 1 ? 240 : 300) * 3000) >> 8;
        newGrnd.iData[6] = (newGrnd.iData[5] << 1) / newGrnd.bData[2];
        newGrnd.bData[4] = (byte) type;
        tempEntities.addElement(newGrnd);
        return newGrnd;
    }

    public static Entity getWeaponClassByType(int type) {
        for (int i = 0; i < numWeponClasses; i++) {
            if (weaponClasses[i].bData[0] == type) {
                return weaponClasses[i];
            }
        }
        // No class of that type: callers get null.
        return null;
    }

    public void drawEndLevelHeader(SDKGraphics graph) {
        SDKUtils.setFont(fonts[1]);
        string = SDKUtils.getString(216, string);
        wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, 320, (short) 124);
        SDKUtils.drawWrappedString(string, wrapOffsets, 1, wrapOffsets[0], 160, 41, 17);
    }

    public void drawEndLevelAchievements(SDKGraphics graph, int startY) {
        // determine index where we start and valius on what to base our position 
        final int ACHIEVEMENT_START_IDX = -1 * (endLevelAchievementsPage * 3);
        int xPos = 38;
        int yPos = startY;
        int index = ACHIEVEMENT_START_IDX;
        SDKUtils.setFont(fonts[0]);

        for (int i = 0; i < achievementCount; i++) {
            // draw the new ones
            if (!continueAchievementCompleted[i]) {
                // don't draw completed achievements from the menu
                if (beforeLevelAchievementCompleted[i] || !achievementCompleted[i]) {
                    continue;
                }
            }
            index++;
            // if we are on index 0, 1, 2 we can start drawing 
            if (index > 3) {
                return;
            }
            if (index > 0) {
                string = SDKUtils.getString(achievementName[i], string);
                stringBuffer.setLength(0);
                stringBuffer.append(string);
                // From index 18 on, achievements belong to level i - 18 and carry its name in
                // quotes.
                if (i >= 18) {
                    if (!Utils.isFlagSet(levels[i - 18][6], 8) || i == 21 || i == 23) {
                        // Undoes the count so an entry whose level lacks flag 8, or entry 21 or
                        // 23, takes no slot.
                        index--;
                        continue;
                    } else if ((i == 22 && achievementCompleted[21] == false)
                            || (i == 24 && achievementCompleted[23] == false)) {
                        // dependency needed check
                        continue;
                    }
                    stringBuffer.append("\"");
                    string = SDKUtils.getString(levels[i - 18][4], string);
                    stringBuffer.append(string);
                    stringBuffer.append("\"");
                }
                sprites[10].DrawFrame(5, 118, yPos, 0);
                wrapOffsets = SDKUtils.wrapString(stringBuffer, wrapOffsets, 280, (short) 124);
                SDKUtils.drawWrappedString(stringBuffer, wrapOffsets, 1, wrapOffsets[0], xPos, yPos + 21 - 4, 6);
                yPos += 18 + 25;
            }
        }
    }

    public void drawGame(SDKGraphics graph) {

        // End-level screens return before the map is drawn.
        if (playState == 9) {
            XSprite.setTempDrawScaled(false);
            drawEndLevelHeader(graph);
            menu.drawObjectivesStartingFrom(graph, 83, false);
            drawSoftkeys(graph);
            XSprite.restoreDrawScaled();

            return;
        }

        if (playState == 11) {
            XSprite.setTempDrawScaled(false);
            drawEndLevelHeader(graph);
            drawEndLevelAchievements(graph, 83);
            drawSoftkeys(graph);
            XSprite.restoreDrawScaled();
            return;
        }
        graph.setClip(0, 0, 320, 240);
        Map.CDB_Draw(graph);

        XSprite.SetGraphics(graph);
        SDKUtils.setFont(fonts[0]);
        switch (gameMode) {
            case 2:

                XSprite.setDrawScaled(true);
                drawEntities(graph);
                // Returns after the fade rectangle, so nothing later in this method draws in state
                // 12.
                if (playState == 12) {
                    fakeFillRect(graph, 0, 0, 320, 240);
                    return;
                }
                if (!Utils.isFlagSet(levels[currentLevel][6], 16)) {
                    drawBombingHud(graph);
                }
                drawCinematicBars(graph);
                drawSoftkeys(graph);
                drawBombingTarget(graph);
                break;
            case 3:
                XSprite.setDrawScaled(true);
                drawEntities(graph);
                if (!scopeDraw) {
                    XSprite.setTempDrawScaled(false);
                    drawCinematicBars(graph);
                    drawSoftkeys(graph);
                    drawSniper(graph);
                    drawSniperHud(graph);
                    XSprite.restoreDrawScaled();
                }
                break;

            default:
                if (player.getWeponType() == 2 && player.state != 8
                        && !player.canStealthKill && !player.canComboStealthKill) {
                    drawShotgunArea(graph);
                }
                for (int i = 0; i < numAreaEnemies; i++) {
                    enemies[areaEnemies[i]].drawTargetGrenade(graph);
                }
                drawFireRange(graph);

                if (player.target != null) {
                    // Target mode 1 is drawn beneath the entities, other modes above them.
                    if (player.target.mode == 1) {
                        player.target.draw(graph);
                        drawEntities(graph);
                    } else {
                        drawEntities(graph);
                        player.target.draw(graph);
                    }
                }
                // The HUD shows in state 0 and in state 4 with dialog mode 7; state 1 keeps the
                // race timer but no HUD.
                if (playState == 0 || (playState == 4 && dialogMode == 7) || playState == 1) {
                    if (playState != 1) {
                        drawHud(graph);
                    }
                }
                drawCinematicBars(graph);
                if ((playState == 0 || (playState == 4 && dialogMode == 7) || playState == 1) && raceLevel && raceTime >= 0) {
                    Object cr = SDKUtils.getFont();
                    SDKUtils.setFont(fonts[0]);
                    convertTimeIntoString(raceTime, stringBuffer);
                    SDKUtils.drawString(stringBuffer, 320 >> 1, 0, 1);
                    SDKUtils.setFont(cr);
                }
                drawSoftkeys(graph);
                break;
        }
        if (playState == 2) {
            fakeFillRect(graph, 0, 0, 320, 240);
            string = SDKUtils.getString(8, string);
            SDKUtils.setFont(fonts[1]);
            SDKUtils.drawString(string, 160, 120, 3);
            drawSoftkeys(graph);
            return;
        }
        if (playState == 10) {
            fakeFillRect(graph, 0, 0, 320, 240);
            string = SDKUtils.getString(216, string);
            SDKUtils.setFont(fonts[1]);
            XSprite.setTempDrawScaled(false);
            graph.setColor(0);
            fakeFillRect(graph, 0, 117, 320, 40);
            sprites[10].DrawFrame(0, 20, 146, 0);
            XSprite.restoreDrawScaled();
            drawSoftkeys(graph);
            SDKUtils.drawString(string, 160, 120, 3);
            return;
        }
        // In sniper mode with the scope on, dialogs wait for scopeDraw.
        if (playState == 3 && (gameMode != 3 || scopeDraw || !sniperScopeOn)) {
            drawDialog(graph);
        }
        if (playState == 4 && (gameMode != 3 || scopeDraw || !sniperScopeOn)) {
            // animation tutorial
            if (Camera.state == 0) {
                XSprite.setTempDrawScaled(false);
                // Once the animation has ended it blinks: hudModel[5] counts frames and the box
                // shows while count % 14 < 7, seven frames on and seven off.
                if (!hudAnimator.IsCrtAnimEnded() || ((hudModel[5]++) % 14) < 7) {
                    if (dialogMode == 7) {
                        hudAnimator.DrawCrtAnimOnScreenCoordinates(graph, tutorialBoxX, tutorialBoxY);
                    } else {
                        hudAnimator.DrawCrtAnim(graph, tutorialBoxX, tutorialBoxY);
                    }
                }

                XSprite.restoreDrawScaled();
                // text box tutorial
                if (hudAnimator.IsCrtAnimEnded()) {
                    drawDialog(graph);
                }
            }
        }
        // draw achievement notification message if necessary
        if (lastCompletedAchievementIDX != -1) {
            // Level achievements on level 6 are dropped unshown; the return also skips the save
            // indicator, transition and fade for this frame.
            if (currentLevel == 6 && lastCompletedAchievementIDX >= 18) {
                lastCompletedAchievementIDX = -1;
                return;
            } else {
                // -1 marks a notification not yet shown. The clock starts on its first drawn
                // frame, and after 6000 both fields reset.
                if (achievementDisplayTime == -1) {
                    achievementDisplayTime = SDKCanvas.getInstance().getAppTime();
                }
                if (SDKCanvas.getInstance().getAppTime() < achievementDisplayTime + 6000) {
                    graph.setColor(0);
                    fakeFillRect(graph, 0, 20, 320, 57);
                    XSprite.setTempDrawScaled(false);
                    sprites[10].DrawFrame(0, 20, 49, 0);
                    XSprite.restoreDrawScaled();

                    string = SDKUtils.getString(achievementName[lastCompletedAchievementIDX], string);
                    stringBuffer.setLength(0);
                    stringBuffer.append(string);
                    if (lastCompletedAchievementIDX >= 18) {
                        // level name
                        stringBuffer.append("\"");
                        string = SDKUtils.getString(levels[currentLevel][4], string);
                        stringBuffer.append(string);
                        stringBuffer.append("\"");

                    }
                    SDKUtils.setFont(fonts[0]);
                    wrapOffsets = SDKUtils.wrapString(stringBuffer, wrapOffsets, 280, (short) 124);
                    SDKUtils.drawWrappedString(stringBuffer, wrapOffsets, 1, wrapOffsets[0], 178, 55, 3);
                    string = SDKUtils.getString(47, string);
                    SDKUtils.setFont(fonts[0]);
                    SDKUtils.drawString(string, 160, 20, 17);
                } else {
                    lastCompletedAchievementIDX = -1;
                    achievementDisplayTime = -1;
                }
            }//else
        }

        // The save icon blinks: saveTimer / 5 % 3 is 0 for 0 to 4 and nonzero for 5 to 14, so it
        // shows for ten of every fifteen counts.
        if ((saveTimer / 5) % 3 > 0) {
            XSprite.setTempDrawScaled(false);
            sprites[7].DrawFrame(45, 16, 9, 0);
            XSprite.restoreDrawScaled();
        }
        if (saveTimer > 0) {
            SDKUtils.setFont(fonts[0]);
            string = SDKUtils.getString(319, string);
            SDKUtils.drawString(string, 31, 6, 6);
        }
        XSprite.setTempDrawScaled(false);
        if (playState == 6 || playState == 7) {
            menu.drawTransitionAnimation(graph);
        }
        // Drawn last so the fade covers everything above it.
        if (faded) {
            clearScreen(graph, 0);
        }
        XSprite.restoreDrawScaled();
    }
}
