package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;

import java.io.IOException;

public class GameImpl
    implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates
{

    /**
     * Reads a level as a run of records, each one a tag byte followed by that type's fields. A tag
     * with no case reads nothing more, so the next byte is taken as a tag. Any exception is
     * printed and ends the load, and then the close and the cache purge below do not run.
     */
    private static void loadEntities(int scriptID)
    {
        int num = 0;
        try
        {
            SDKInputStream stream = new SDKInputStream(scriptID);
            while(stream.available() != 0)
            {
                int t = stream.read() & 0xff;
                // num is tested before it is incremented, so the loading tick fires on the first
                // record and then on every 400th (0, 400, 800 and so on).
                if(num++ % 400 == 0)
                    tickLoading(50000);
                switch(t)
                {
                case 2:
                    player = new Character();
                    // The target is attached before load(), so it is in place while the player
                    // reads its fields.
                    player.target = new Target(player);
                    player.load(stream);
                    break;

                case 4:
                    Enemy e = new Enemy();
                    e.load(stream);
                    addEnemy(e);
                    break;

                case 16:
                    allies[numAllies] = new AlliedCharacter();
                    allies[numAllies].target = new Target(allies[numAllies]);
                    // The index is taken before the increment, so load() runs on the slot that was
                    // just filled.
                    allies[numAllies++].load(stream);
                    break;

                case 6:
                    Entity trigger = new Entity(6);
                    trigger.load(stream);
                    triggers[numTriggers++] = trigger;
                    break;

                case 5:
                    // This first byte is read only to advance the stream. The value kept is the
                    // one read further down.
                    byte playerOffs = (byte)(stream.read() & 0xff);
                    if(player != null)
                    {
                        // Level positions are stored in 8-bit fixed point, so a stored 100 becomes
                        // 25600.
                        player.posX = stream.readShort() << 8;
                        player.posY = stream.readShort() << 8;
                        Camera.setCenter(player.posX, player.posY);
                    } else
                    {
                        // Both shorts are read even without a player, so the following fields stay
                        // aligned.
                        Camera.setCenter(stream.readShort() << 8, stream.readShort() << 8);
                    }
                    levelType = stream.read();
                    bombingRunBombArea = stream.readShort();
                    bombingRunBombDamage = stream.readShort();
                    numBombs = stream.read();
                    // Three ints are kept for each bomb.
                    firedBombs = new int[numBombs * 3];
                    playerOffs = (byte)stream.read();
                    if(player != null)
                        player.orientation = playerOffs;
                    raceTime = -1;
                    // Only a byte equal to 1 marks a race level.
                    raceLevel = stream.read() == 1;
                    raceStartMessage = stream.readShort();
                    break;

                case 3:
                    Entity enemyClass = new Entity(3);
                    enemyClass.load(stream);
                    addEnemyClass(enemyClass);
                    break;

                case 9:
                    Entity weponClass = new Entity(9);
                    weponClass.load(stream);
                    addWeaponClas(weponClass);
                    break;

                case 10:
                    Entity crateClass = new Entity(10);
                    crateClass.load(stream);
                    addCrateClass(crateClass);
                    break;

                case 11:
                case 15:
                    // The record tag is passed through, so 11 and 15 keep their own type.
                    AnimatedEntity entity = new AnimatedEntity(t);
                    entity.load(stream);
                    AddEntity(entity);
                    break;

                case 13:
                    AnimatedEntity barrack = new AnimatedEntity(13);
                    barrack.load(stream);
                    addBarrack(barrack);
                    break;

                case 26:
                    AnimatedEntity place = new AnimatedEntity(t);
                    place.load(stream);
                    addHidingPlace(place);
                    break;

                case 27:
                    AnimatedEntity explodable = new AnimatedEntity(t);
                    explodable.load(stream);
                    addExplodable(explodable);
                    break;

                case 14:
                    Machinegun machinegun = new Machinegun(14);
                    machinegun.load(stream);
                    addMachinegun(machinegun);
                    break;

                case 1:
                case 8:
                    staticDecoratorIds[numStaticDecorators] = (short)stream.readShort();
                    staticDecoratorPos[numStaticDecorators] = stream.readShort();
                    // The first short fills the low 16 bits and the second fills the high 16 bits.
                    staticDecoratorPos[numStaticDecorators] |= stream.readShort() << 16;
                    staticDecoratorData[numStaticDecorators] = 0;
                    staticDecoratorData[numStaticDecorators] |= stream.read() << 0;
                    staticDecoratorData[numStaticDecorators] |= stream.read() << 8;
                    // Type 8 records are two bytes shorter: bits 23 and 24 are set instead of
                    // reading the top two bytes.
                    if(t == 8)
                    {
                        staticDecoratorData[numStaticDecorators] |= 8388608;
                        staticDecoratorData[numStaticDecorators] |= 0x1000000;
                    } else
                    {
                        staticDecoratorData[numStaticDecorators] |= stream.read() << 16;
                        staticDecoratorData[numStaticDecorators] |= stream.read() << 24;
                    }
                    // The decorator arrays hold 1153 entries. One more record throws, and the
                    // catch above ends the load.
                    numStaticDecorators++;
                    break;

                case 24:
                    Entity entity2 = new Entity(24);
                    entity2.load(stream);
                    // Type 24 records share the trigger list with type 6.
                    triggers[numTriggers++] = entity2;
                    break;

                case 22:
                    int bombsNum = stream.read() & 0xff;
                    // A count of zero keeps whatever target arrays were set before.
                    if(bombsNum > 0)
                    {
                        bombingTargets = new int[bombsNum << 1];
                        bombingTargetsAnims = new int[bombsNum << 1];
                        bombingTargetsFlags = new byte[bombsNum];
                        for(int bomb = 0; bomb < bombingTargets.length >> 1; bomb++)
                        {
                            // Target coordinates are halved but not shifted into fixed point,
                            // unlike the path points.
                            bombingTargets[2 * bomb] = stream.readShort() >> 1;
                            bombingTargets[2 * bomb + 1] = stream.readShort() >> 1;
                            bombingTargetsAnims[2 * bomb] = Utils.random(320) << 8;
                            // 61440 is 240 << 8. The first value of each pair is a random 0..319,
                            // also shifted by 8.
                            bombingTargetsAnims[2 * bomb + 1] = 61440;
                        }

                    }
                    break;

                case 20:
                    int pathSize = stream.read() & 0xff;
                    // Each path point takes four ints: x, y, then two raw shorts.
                    bombingPath = new int[pathSize << 2];
                    for(int guy = 0; guy < bombingPath.length >> 2; guy++)
                    {
                        // Path x and y become 8-bit fixed point, then are halved: a stored 100
                        // gives 100 << 8 >> 1 = 12800.
                        bombingPath[guy << 2] = stream.readShort() << 8 >> 1;
                        bombingPath[(guy << 2) + 1] = stream.readShort() << 8 >> 1;
                        bombingPath[(guy << 2) + 2] = stream.readShort();
                        bombingPath[(guy << 2) + 3] = stream.readShort();
                        // Only the first point's fourth value is used here. It is read before the
                        // spawn, so the script instance exists as soon as the path is loaded.
                        if(guy == 0)
                            vm.spawnInstanceByID(bombingPath[3], -1);
                    }

                    // Starts at index 1, the second path point. An empty path still sets this.
                    bombingPathIdx = 1;
                    break;

                case 18:
                    Objective objective = new Objective();
                    objective.load(stream);
                    addObjective(objective);
                    break;
                }
            }

            stream.close();
            Object result = null;
            SDKInputStream.purgeCache();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the palette list for the image load. The first entry is always -1. Sprites 1, 6 and
     * 16 get extra fixed palettes except in game mode 3. Sprite 0 uses the shared array. For other
     * sprites a palID of 0 means no extra palette.
     */
    public static void loadSpriteGraphics(XSprite currentSprite, int spriteID, int palID)
        throws IOException
    {
        int palettes[] = null;
        if(currentSprite._index == 0)
        {
            palettes = deltaSpritePalettes;
        } else
        if(currentSprite._index == 1)
        {
            if(gameMode == 3)
            {
                palettes = new int[1];
                palettes[0] = -1;
            } else
            {
                palettes = new int[3];
                palettes[0] = -1;
                palettes[1] = 22;
                palettes[2] = 23;
            }
        } else
        if(currentSprite._index == 6)
        {
            if(gameMode == 3)
            {
                palettes = new int[1];
                palettes[0] = -1;
            } else
            {
                palettes = new int[3];
                palettes[0] = -1;
                palettes[1] = 35;
                palettes[2] = 36;
            }
        } else
        if(currentSprite._index == 16)
        {
            if(gameMode == 3)
            {
                palettes = new int[1];
                palettes[0] = -1;
            } else
            {
                palettes = new int[2];
                palettes[0] = -1;
                palettes[1] = 26;
            }
        } else
        if(palID == 0)
        {
            palettes = new int[1];
            palettes[0] = -1;
        } else
        {
            palettes = new int[2];
            palettes[0] = -1;
            palettes[1] = palID;
        }
        currentSprite._images = SDKInputStream.loadImageObjectWithPalette(spriteID, palettes);
    }

    public byte[] loadResource(int resID)
    {
        return SDKInputStream.loadResourceAsByteArray(resID);
    }

    /**
     * sprInfo row layout: [0] data resource, [1] image resource, [2] palette id, [3] gray percent.
     * Exceptions are swallowed, so the sprite stays in the array with whatever was loaded before
     * the failure.
     */
    public static void loadSpriteData(int spriteID)
        throws IOException
    {
        try
        {
            XSprite spr = sprites[spriteID];
            SDKInputStream sprStream = new SDKInputStream(sprInfo[spriteID][0]);
            spr.LoadData(sprStream);
            sprStream.close();
            sprStream = null;
            loadSpriteGraphics(spr, sprInfo[spriteID][1], sprInfo[spriteID][2]);
        }
        catch(Exception ex)
        {
        }
    }

    public static XSprite loadSprite(int spriteID)
        throws IOException
    {
        sprites[spriteID] = new XSprite(spriteID);
        sprites[spriteID].grayPercent = sprInfo[spriteID][3];
        loadSpriteData(spriteID);
        if(gameMode == 2)
        {
            if(spriteID == 5)
                sprites[spriteID].scaleImages(true, true);
            else
                sprites[spriteID].scaleImages(false, true);
        } else
        if(gameMode == 3)
            if(spriteID != 11)
                sprites[spriteID].scaleSniperImages(false, false);
        // Runs after scaling. Each index is a palette variant in the order built by
        // loadSpriteGraphics, and the variants this level does not use are dropped.
        if(currentLevel == 11)
        {
            if(spriteID == 6 || spriteID == 1)
            {
                sprites[spriteID]._images[0] = null;
                sprites[spriteID]._images[2] = null;
            }
            if(spriteID == 16)
                sprites[spriteID]._images[1] = null;
        } else
        if(currentLevel == 7 || currentLevel == 8)
        {
            if(spriteID == 6 || spriteID == 1)
            {
                sprites[spriteID]._images[0] = null;
                sprites[spriteID]._images[1] = null;
            }
            if(spriteID == 16)
                sprites[spriteID]._images[0] = null;
        } else
        {
            if((spriteID == 6 || spriteID == 1) && (gameMode != 3 && gameMode != 2))
            {
                sprites[spriteID]._images[1] = null;
                sprites[spriteID]._images[2] = null;
            }
            if(spriteID == 16)
                if(gameMode != 3 && gameMode != 2)
                    sprites[spriteID]._images[1] = null;
        }
        sprites[spriteID].gameMode = gameMode;
        return sprites[spriteID];
    }

    public static void addObjective(Objective newObjective)
    {
        // This and the other add methods append at the count without a bounds check.
        objectives[numObjectives++] = newObjective;
    }

    public static void addEnemy(Enemy newEnemy)
    {
        enemies[numEnemies++] = newEnemy;
    }

    private static void addEnemyClass(Entity enemy)
    {
        // Indexed by id rather than appended, so a duplicate id replaces the earlier class.
        enemyClasses[enemy.id] = enemy;
    }

    private static void addWeaponClas(Entity weapon)
    {
        weaponClasses[numWeponClasses++] = weapon;
    }

    private static void addCrateClass(Entity crate)
    {
        crateClasses[numCrateClasses++] = crate;
    }

    public static void AddEntity(Entity entity)
    {
        entities[numEntities++] = entity;
    }

    public static void addBarrack(AnimatedEntity barrack)
    {
        barracks[numBarracks++] = barrack;
    }

    public static void addMachinegun(Machinegun machinegun)
    {
        machineguns[numMachineguns++] = machinegun;
    }

    public static void addHidingPlace(AnimatedEntity place)
    {
        hidingPlaces[numHidingPlaces++] = place;
    }

    public static void addExplodable(AnimatedEntity explodable)
    {
        explodables[numExplodables++] = explodable;
    }

    public void drawSniper(SDKGraphics g)
    {
        // true while the scope is off and its slide-out animation still has frames to show
        boolean drawScopeOut = !sniperScopeOn && (sniperGoingOut && sniperScopeOutCounter < sniperScopeOutPositions.length
                || !sniperGoingOut && sniperScopeOutCounter >= 0);
        if(sniperScopeOn && !drawScopeOut)
        {
            scopeDraw = true;
            XSprite.setTempDrawScaled(false);
            g.setClip(0, 0, 320, 240);
            sprites[11].DrawFrame(0, 160, 120, 0);
            XSprite.restoreDrawScaled();
            if(enemySniperTarget != null)
            {
                int deltaX = enemySniperTarget.posX - Camera.getCenterX();
                int deltaY = enemySniperTarget.posY - Camera.getCenterY();
                // Clamping to ±70000 keeps the product below within int. With mDist 100, 70000 *
                // (100 << 8) = 1.79e9, which is under 2^31.
                if(deltaX > 70000)
                    deltaX = 70000;
                if(deltaX < -70000)
                    deltaX = -70000;
                if(deltaY > 70000)
                    deltaY = 70000;
                if(deltaY < -70000)
                    deltaY = -70000;
                int dist = Utils.Distance(deltaX, deltaY);
                // A marker appears only when the target is more than 8320 fixed-point units from
                // the screen center.
                if(dist > 8320)
                {
                    XSprite.setTempDrawScaled(true);
                    sprites[11].RectFrame(0, 0, 0, 0);
                    XSprite.restoreDrawScaled();
                    int mDist = 20 + (XSprite._rect[2] - XSprite._rect[0]) / 4;
                    // Places the marker mDist pixels from the center along the direction to the
                    // target. Dividing by dist normalizes the vector, and >> 8 returns to pixels.
                    int enX = (Camera.getCenterX() + (deltaX * (mDist << 8)) / dist) >> 8;
                    int enY = (Camera.getCenterY() + (deltaY * (mDist << 8)) / dist) >> 8;
                    g.setColor(0xff0000);
                    g.fillArc(enX - Camera.posX - 4, enY - Camera.posY - 4, 8, 8, 0, 360);
                }
            }
            if(protectedAllied != null)
            {
                int deltaX = protectedAllied.posX - Camera.getCenterX();
                int deltaY = protectedAllied.posY - Camera.getCenterY();
                if(deltaX > 70000)
                    deltaX = 70000;
                if(deltaX < -70000)
                    deltaX = -70000;
                if(deltaY > 70000)
                    deltaY = 70000;
                if(deltaY < -70000)
                    deltaY = -70000;
                int dist = Utils.Distance(deltaX, deltaY);
                if(dist > 8320)
                {
                    XSprite.setTempDrawScaled(true);
                    sprites[11].RectFrame(0, 0, 0, 0);
                    XSprite.restoreDrawScaled();
                    int mDist = 20 + (XSprite._rect[2] - XSprite._rect[0]) / 4;
                    int enX = (Camera.getCenterX() + (deltaX * (mDist << 8)) / dist) >> 8;
                    int enY = (Camera.getCenterY() + (deltaY * (mDist << 8)) / dist) >> 8;
                    // 65280 is 0x00ff00, green, for the ally. The enemy marker above is red.
                    g.setColor(65280);
                    g.fillArc(enX - Camera.posX - 4, enY - Camera.posY - 4, 8, 8, 0, 360);
                }
            }
            if(sniperCoolDownTimer > 0)
            {
                // Integer steps scale the timer to a bar: 25 gives 100 and then 50 pixels, 10
                // gives 40 and then 20.
                int sniperCoolDownHeight = (sniperCoolDownTimer * 100) / 25;
                sniperCoolDownHeight = (50 * sniperCoolDownHeight) / 100;
                g.setColor(65280);
                g.drawLine(160, 200, 160, 200 - sniperCoolDownHeight);
            }
            XSprite.restoreDrawScaled();
        } else
        if(drawScopeOut)
        {
            XSprite.setTempDrawScaled(false);
            sprites[11].DrawFrame(0, sniperScopeOutPositions[sniperScopeOutCounter][0], sniperScopeOutPositions[sniperScopeOutCounter][1], 0);
            XSprite.restoreDrawScaled();
        }
    }

    public void drawSniperHud(SDKGraphics g)
    {
        if(!showUI)
            return;
        XSprite.setTempDrawScaled(false);
        if(raceLevel && raceTime >= 0)
        {
            Object font = SDKUtils.getFont();
            SDKUtils.setFont(fonts[0]);
            convertTimeIntoString(raceTime, stringBuffer);
            SDKUtils.drawString(stringBuffer, 160, 0, 1);
            // Restores the caller's font after drawing the race time. Race time is shown only
            // while it is 0 or more.
            SDKUtils.setFont(font);
        }
        if(!Utils.isFlagSet(levels[currentLevel][6], 4))
        {
            sprites[10].RectFrame(30, 0, 0, 0);
            sprites[10].DrawFrame(30, 320 - XSprite._rect[2], -XSprite._rect[1], 0);
            int w = XSprite._rect[2] - XSprite._rect[0];
            int h = XSprite._rect[3] - XSprite._rect[1];
            // Needs protectedAllied to be set and its maxLife to be non-zero whenever flag 4 is
            // clear. For example w 60, life 50, maxLife 100 gives 30.
            int lifeWidth = (w * protectedAllied.life) / protectedAllied.maxLife;
            // The bar is hidden in state 6, but the frame is still drawn.
            if(protectedAllied.state != 6)
            {
                g.setColor(0x11ee11);
                g.fillRect(320 - w, h, lifeWidth, 10);
            }
        }
        sprites[10].RectFrame(29, 0, 0, 0);
        sprites[10].DrawFrame(29, 0 - XSprite._rect[0], 162, 0);
        drawSniperMessages(g);
        XSprite.restoreDrawScaled();
    }

    /**
     * The box sits directly above y = 222. In mode 3 it holds a fixed label, the newest message,
     * then older ones. Other modes show only the newest message, wrapped to 320 px, and the box
     * grows upward with the line count.
     */
    public static void drawSniperMessages(SDKGraphics g)
    {
        SDKUtils.setFont(fonts[0]);
        int msgBoxHeight = 2 * SDKUtils.getLineSize() + 6;
        int area = 222 - msgBoxHeight;
        int airstrikePlusMessagePos = area + 2;
        if(gameMode == 3)
        {
            g.setColor(0);
            fakeFillRect(g, 0, area, 320, msgBoxHeight);
            string = SDKUtils.getString(182, string);
            SDKUtils.drawString(string, 0, airstrikePlusMessagePos, 36);
            if(sniperMessages[sniperMessages.length - 1] != -1)
            {
                string = SDKUtils.getString(sniperMessages[sniperMessages.length - 1], string);
                sniperMsgLenght = SDKUtils.getStringSize(string) - 325;
                // Text wider than the screen bounces one pixel per frame between -len and +len
                // around the center.
                if(sniperMsgLenght > 0)
                {
                    SDKUtils.drawString(string, 160 + sniperMsgPos, area, 1);
                    if(sniperMsgPos < -sniperMsgLenght)
                        sniperMsgInc = 1;
                    if(sniperMsgPos > sniperMsgLenght)
                        sniperMsgInc = -1;
                    sniperMsgPos += sniperMsgInc;
                    area += SDKUtils.getLineSize();
                } else
                {
                    SDKUtils.drawString(string, 160, area, 1);
                    area += SDKUtils.getLineSize();
                }
            }
            // All older rows share one scroll position and one direction.
            for(int i = sniperMessages.length - 2; i >= 0; i--)
                if(sniperMessages[i] != -1)
                {
                    string = SDKUtils.getString(sniperMessages[i], string);
                    sniperMsgLenght2 = SDKUtils.getStringSize(string) - 320;
                    if(sniperMsgLenght2 > 0)
                    {
                        SDKUtils.drawString(string, 160 + sniperMsgPos2, area, 1);
                        if(sniperMsgPos2 < -sniperMsgLenght2)
                            sniperMsgInc2 = 1;
                        if(sniperMsgPos2 > sniperMsgLenght2)
                            sniperMsgInc2 = -1;
                        sniperMsgPos2 += sniperMsgInc2;
                        area += SDKUtils.getLineSize();
                    } else
                    {
                        SDKUtils.drawString(string, 160, area, 1);
                        area += SDKUtils.getLineSize();
                    }
                }

        } else
        if(sniperMessages[sniperMessages.length - 1] != -1)
        {
            string = SDKUtils.getString(sniperMessages[sniperMessages.length - 1], string);
            wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, 320, (short)124);
            // wrapOffsets[0] holds the number of wrapped lines.
            area = 222 - wrapOffsets[0] * SDKUtils.getLineSize();
            g.setColor(0);
            fakeFillRect(g, 0, area, 320, wrapOffsets[0] * SDKUtils.getLineSize());
            SDKUtils.drawWrappedString(string, wrapOffsets, 1, wrapOffsets[0], 160, area, 17);
        }
    }

    /**
     * Shifts out the oldest slot, appends the new id, and restarts both scrolls. A value of -1
     * first clears every slot, so the queue ends up all -1.
     */
    public void addSniperMessage(int messageID)
    {
        if(messageID == -1)
        {
            for(int i = 0; i < sniperMessages.length; i++)
                sniperMessages[i] = -1;

        }
        for(int i = 0; i < sniperMessages.length - 1; i++)
            sniperMessages[i] = sniperMessages[i + 1];

        sniperMessages[sniperMessages.length - 1] = messageID;
        sniperMsgPos = 0;
        sniperMsgInc = -1;
        sniperMsgPos2 = 0;
        sniperMsgInc2 = -1;
    }

    public static byte gameMode;
    public static Character player;
    public static Enemy enemies[];
    public static AlliedCharacter allies[];
    public static Entity entities[];
    public static Entity triggers[];
    public static Machinegun machineguns[];
    public static AnimatedEntity barracks[];
    public static AnimatedEntity hidingPlaces[];
    public static AnimatedEntity explodables[];
    public static Entity enemyClasses[];
    public static Entity weaponClasses[];
    public static Entity crateClasses[];
    public static int numEnemies;
    public static int numEntities;
    public static int numAllies;
    public static int numTriggers;
    public static int numBarracks;
    public static int numHidingPlaces;
    public static int numExplodables;
    public static int numMachineguns;
    public static int numWeponClasses;
    public static int numCrateClasses;
    static int numStaticDecorators;
    static int staticDecoratorPos[] = new int[1153];
    static int staticDecoratorData[] = new int[1153];
    static short staticDecoratorIds[] = new short[1153];
    public static boolean raceLevel;
    public static int raceStartMessage;
    /**
     * -1 means the race timer is not running.
     */
    public static int raceTime = -1;
    public static boolean scopeDraw;
    public static int sniperMsgLenght = -1;
    public static int sniperMsgPos = 0;
    public static int sniperMsgInc = -1;
    public static int sniperMsgLenght2 = -1;
    public static int sniperMsgPos2 = 0;
    public static int sniperMsgInc2 = -1;
    public static AlliedCharacter protectedAllied;
    public static Enemy enemySniperTarget;
    /**
     * Slot order runs oldest to newest. A value of -1 marks an empty slot.
     */
    public static int sniperMessages[] = new int[2];
    public static boolean sniperScopeOn;
    public static int sniperScopeOutCounter;
    public static boolean sniperGoingOut;
    /**
     * Screen positions of the scope frame for each step of the slide-out animation.
     */
    public static final int sniperScopeOutPositions[][] = {
        {
            200, 120
        }, {
            240, 150
        }, {
            280, 180
        }, {
            320, 210
        }
    };
    public static int sniperCoolDownTimer = 0;
    public static int levelType;
    public static boolean showUI;
    public static XScriptVirtualMachine vm;
    public static Object fonts[];
    public static SDKString string = new SDKString("");
    public static SDKString stringBuffer = new SDKString(64, 0);
    public static short wrapOffsets[] = new short[128];
    public static int levels[][];
    public static int currentLevel;
    static XSprite sprites[];
    static int sprInfo[][];
    static int deltaSpritePalettes[];
    public static int bombingPath[];
    public static int bombingTargets[];
    public static int bombingTargetsAnims[];
    public static byte bombingTargetsFlags[];
    public static int bombingPathIdx;
    public static int numBombs;
    public static int firedBombs[];
    public static int bombingRunBombArea;
    public static int bombingRunBombDamage;
    public static Objective objectives[];
    public static int numObjectives;

}
