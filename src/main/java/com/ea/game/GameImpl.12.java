package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;

public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface,
        SpriteConstants, Constants.GameStates
{
    public static Character player;

    public static Enemy[] enemies;

    public static AlliedCharacter[] allies;

    public static int numEnemies;

    public static int numAllies;

    public static boolean runEnemyAI;

    public static boolean showUI;

    public static Object[] fonts;

    public static SDKString string = new SDKString("");
    public static SDKString stringBuffer = new SDKString(64, 0);

    public static int[][] levels;
    public static int currentLevel;
    public static long frames;

    public static short[] hudModel = new short[6];
    public static boolean hudChangeToNextWeapon;
    public static long hudChangeToNextWeaponStartFrame;
    public static Animator hudAnimator;
    public static Animator writingAnimator;
    public static SDKString[] bombingHudFakeCodes = new SDKString[2];

    public static int currentDialogTextID;

    public static int currentDialogTitleID;

    public static short dialogOffsetY;

    public static short tutorialBoxX;
    public static short tutorialBoxY;
    public static short tutorialText;

    public static int previousCameraPosX;
    public static int previousCameraPosY;

    static XSprite[] sprites;

    public static boolean hideTarget;
    public static int targetX;
    public static int targetY;
    public static byte[] bombingTargetsFlags;
    public static int bombingSkipScript;
    public static int numBombs;
    public static int numFiredBombs;
    public static int numTargetsDestroyed;
    public static boolean fadingFinished;

    public static Objective[] objectives;
    public static int currentObjective;
    public static int objectiveOrientation;
    public static long achievementDisplayTime;

    public void tutorialMessage(int what, int x, int y, int dtype, int layoutIndex)
    {
		hudAnimator._sprite = 15;
		hudAnimator.SetCrtAnim(layoutIndex);
		hudAnimator._flags |= 0x800;

        if(dtype == 6)
        {
            // The target is converted to fixed point with 67 added to y. For example, y = 20 gives
            // 87 << 8 = 22272.
            int x1 = x << 8;
            int y1 = (y + 60 + 7) << 8;

            tutorialBoxX = (short) x;
            tutorialBoxY = (short) y;
            tutorialText = (short) what;

            // remember the current camera center so it can be restored later
            previousCameraPosX = Camera.fracPosX + (160 << 8);
            previousCameraPosY = Camera.fracPosY + (120 << 8);

            Camera.moveCenterToWithSpeed(x1, y1, 4);
        }
        else
        {
            tutorialBoxX = (short) x;
            tutorialBoxY = (short) y;
            tutorialText = (short) what;
        }

        showTutorialMessage(tutorialText, dtype, layoutIndex);

        // Tutorials use play state 4, while plain messages use state 3.
        setPlayState(4);
    }

    public void alertEnemy(int id, int x, int y)
    {
        for(int i = 0; i < numEnemies; i++)
        {
            if((enemies[i]).id == id)
            {
                // Matching enemies in state 1 or 17 are skipped. Only the first other match is
                // alerted, and if there is none, nothing happens.
                if((enemies[i]).state == 1 || (enemies[i]).state == 17)
                {
                    continue;
                }

                (enemies[i]).destX = x << 8;
                (enemies[i]).destY = y << 8;
                (enemies[i]).setState(11);
                return;
            }
        }
    }

    public void setEnemyFlag(int id, byte flag)
    {
        for(int i = 0; i < numEnemies; i++)
        {
            // Every enemy with this id is changed, not just the first.
            if(enemies[i].id == id)
            {
                enemies[i].flags |= flag;
            }
        }
    }

    public void unsetEnemyFlag(int id, byte flag)
    {
        for(int i = 0; i < numEnemies; i++)
        {
            if(enemies[i].id == id)
            {
                enemies[i].flags &= ~flag;
            }
        }
    }

    /**
     * This returns the first enemy with the id, or null when none matches, so callers must check.
     */
    public Enemy getEnemy(int id)
    {
        int i;

        for(i = 0; i < numEnemies; i++)
        {
            if(enemies[i].id == id)
            {
                return enemies[i];
            }
        }

        return null;
    }

    public static void signalTeam(byte teamID, byte signal)
    {
        for(int i = 0; i < numAllies; i++)
        {
            // Null slots below numAllies are skipped.
            if(allies[i] != null && allies[i].teamID == teamID)
            {
                signalAlly(allies[i], signal);
            }
        }
    }

    private static void signalAlly(AlliedCharacter a, byte signal)
    {
        if(a == null)
        {
            return;
        }

        switch(signal)
        {
            case 0:
                a.flags |= 1;
                break;
            case 1:
                a.flags &= ~1;
                break;
            case 2:
                // Signal 2 clears bit 0 of the current waypoint's flags, but only while waypoints
                // remain. Signals other than 0, 1 and 2 are ignored.
                if(a.currentWaypoint < a.numWaypoints)
                {
                    a.waypointsFlags[a.currentWaypoint] &= ~1;
                }

                break;
            default:
                break;
        }
    }

    public static void showMessage(int what, int id)
    {
        // The second argument goes through as the dialog type, with -1 as the title.
        showMessage(-1, what, id);
    }

    public static void showMessage(int title, int text, int dtype)
    {
        showMessageWithAnimation(title, text, dtype, 0);
    }

    public static void showMessageWithAnimation(int title, int text, int dtype, int animFrame)
    {
        // The dialog is shifted by 22 while achievementDisplayTime holds any value other than -1.
        if(achievementDisplayTime != -1L)
		{
			dialogOffsetY = 11 * 2;
		}
        else
		{
			dialogOffsetY = 0;
		}

		currentDialogTitleID = title;
		currentDialogTextID = text;

		hudAnimator._sprite = 15;
		hudAnimator.SetCrtAnim(animFrame);
		hudAnimator._flags |= 0x800;

		// writingAnimator may be null. When present, it restarts from its first frame for the new
		// text.
		if(writingAnimator != null)
			writingAnimator.SetCrtAFrame(0);

		doDialogLayout(dtype, animFrame);

		setPlayState(3);
    }

    public static void showTutorialMessage(int text, int dtype, int layoutIndex)
    {
        showTutorialMessage(-1, text, dtype, layoutIndex);
    }


    /**
     * Unlike showMessageWithAnimation, this leaves the HUD animator and play state alone.
     * tutorialMessage sets both itself.
     */
    public static void showTutorialMessage(int title, int text, int dtype, int layoutIndex)
    {
        currentDialogTitleID = title;
        currentDialogTextID = text;

        doDialogLayout(dtype, layoutIndex);
    }

    public int getVariable(int id)
    {
        int ret = 0;

        switch(id)
        {
            case 0:
                ret = numEnemies;
                break;
            case 1:
                ret = (runEnemyAI ? 1 : 0);
                break;
            case 2:
                ret = (fadingFinished ? 1 : 0);
                break;
            case 3:
                // Ids 3 and 4 report the fixed 320 by 240 screen size. Unknown ids return 0.
                ret = 320;
                break;
            case 4:
                ret = 240;
                break;
            case 5:
                ret = (hideTarget ? 1 : 0);
                break;
            case 6:
                ret = bombingSkipScript;
                break;
        }

        return ret;
    }

    public void setVariable(int id, int value)
    {
        switch(id)
        {
            // These ids are read-only, and writes to them and to unknown ids are ignored.
            case 0:
            case 2:
            case 3:
            case 4:
                break;
            case 1:
                runEnemyAI = (value != 0);
                break;
            case 5:
                hideTarget = (value != 0);
                break;
            case 6:
                bombingSkipScript = value;
                break;
        }
    }

    public int getNumberOfGlobalVars()
    {
        return 50;
    }

    public void drawHud(SDKGraphics g)
    {
        drawNormalHud(g);
    }

    public void drawNormalHud(SDKGraphics g)
    {
        if(!showUI)
        {
            return;
        }

        XSprite sprite = sprites[7];

        sprite.RectFrame(0, 0, 0, 0);
        sprite.DrawFrame(0, 5, 231 - XSprite._rect[3], 0);

        // XSprite._rect is shared and overwritten by every RectFrame call, so frame 0's width and
        // height are copied here before the other frames are measured.
        int dx = XSprite._rect[2];
        int dy = XSprite._rect[3];

        // State 8 shows icon -1. Stealth kills, state 13 and bit 2 of the level's field 6 show
        // icon -3.
        if(player.state == 8)
        {
            drawHudWeapon(g, -1, dx, dy, true, false);
        }
        else if(!player.canStealthKill && !player.canComboStealthKill && player.state != 13 && !Utils.isFlagSet(levels[currentLevel][6], 2))
        {
            // While a weapon change is pending, the icon shows only when bit 1 of frames is set,
            // which is 2 frames on and 2 off.
            drawHudWeapon(g, hudModel[1], dx, dy, !hudChangeToNextWeapon || (frames & 2) != 0, false);
        }
        else
        {
            drawHudWeapon(g, -3, dx, dy, true, false);
        }

        // The ammo number is drawn only for the same cases that draw the normal weapon. Otherwise
        // sprite frame 20 takes its place.
        if(hudModel[1] != 1
                && player.state != 8
                && player.state != 13
                && !player.canStealthKill
                && !player.canComboStealthKill
                && !Utils.isFlagSet(levels[currentLevel][6], 2))
        {
            SDKUtils.setFont(fonts[0]);

            sprite.RectFrame(8, 0, 0, 0);

            stringBuffer.setLength(0);
            stringBuffer.append(hudModel[2]);

            SDKUtils.drawString(stringBuffer, 5 + (XSprite._rect[2] >> 1), getBulletBarOffsetY(), 17);
        }
        else
        {
            sprite.RectFrame(8, 0, 0, 0);

            sprites[5].DrawFrame(20, 5 + (XSprite._rect[2] >> 1), getBulletBarOffsetY(), 17);
        }

        // blinking: hidden during the first half of every 14 frames
        boolean canDraw = true;
        if(hudModel[4] != 0)
        {
            canDraw = (hudModel[5] % 14) >= 7;

            // The test uses the value before the decrement, so the branch runs as the counter goes
            // from 0 to -1. With the machine gun in state 0 the blink restarts at 28; otherwise
            // all blink flags are cleared.
            if(hudModel[5]-- == 0)
            {
                if(player.machinegun != null && player.machinegun.state == 0)
                {
                    hudModel[5] = 28;
                }
                else
                {
                    hudModel[4] = 0;
                }
            }
        }

        if((player.numWeapons > 1
                || player.state == 8
                || player.machinegun != null && player.machinegun.state == 0)
                && !Utils.isFlagSet(levels[currentLevel][6], 2)
                && (canDraw || (hudModel[4] & 1) == 0))
        {
            sprite.RectFrame(7, 0, 0, 0);
            sprite.DrawFrame(7, 10, 239 - XSprite._rect[3], 0);
        }

        if(!Utils.isFlagSet(levels[currentLevel][6], 2))
        {
            if(player.machinegun != null && player.machinegun.state == 0)
            {
                if(canDraw) drawHudSmallWeapon(-1, dx, dy);
            }
            else
            {
                for(int i = 0; i < player.numWeapons; i++)
                {
                    // hudIsFlashingWeapon is true for weapons whose bit is clear, so only flagged
                    // weapons vanish in the hidden blink phase.
                    if(i != player.currentWeapon && (canDraw || hudIsFlashingWeapon(player.weaponClass[i].bData[0])))
                    {
                        drawHudSmallWeapon(player.weaponClass[i].bData[0], dx, dy);
                    }
                }

                if(player.state == 8)
                {
                    drawHudSmallWeapon(player.weaponClass[player.currentWeapon].bData[0], dx, dy);
                }
            }
        }
    }

    public static void drawBombingHud(SDKGraphics g)
    {
        XSprite.setTempDrawScaled(false);

        // This is drawn unscaled, and the previous scaling is restored right after, before any
        // text is drawn.
        sprites[5].DrawFrame(23, 160, 240 >> 1, 3);

        XSprite.restoreDrawScaled();

        // A new random value is drawn every frame, so the reading jitters.
        int value1 = Utils.random(567790, 567990);

        stringBuffer.setLength(0);
        stringBuffer.append("ANG:");
        stringBuffer.append(value1);
        SDKUtils.drawString(stringBuffer, 320, 0, 24);

        stringBuffer.setLength(0);
        stringBuffer.append("GBU-28 : ");
        // For example, with numBombs 3 and numFiredBombs 1, this shows 1.
        stringBuffer.append(numBombs - numFiredBombs - 1);

        int lineHeight = SDKUtils.getLineSize();
        int width = SDKUtils.getStringSize(stringBuffer);

        int xLeft = 2;
        // The box spans lineHeight + 4, so its bottom edge is at 220.
        int yTop = 216 - lineHeight;

        int color = 0x777777;

        if(!hideTarget)
		{
			// Draw bombs left.
			FillRect(g, color, xLeft, yTop, width + 4, lineHeight + 4);
			SDKUtils.drawString(stringBuffer, xLeft + 2 + (width / 2), yTop + 2, 17);

			if(bombingTargetsFlags != null)
			{
				stringBuffer.setLength(0);

				string = SDKUtils.getString(60, string);

				stringBuffer.append(string).append(" : ");
				stringBuffer.append(bombingTargetsFlags.length - numTargetsDestroyed);

				lineHeight = SDKUtils.getLineSize();
				width = SDKUtils.getStringSize(stringBuffer);

				// The box is 4 pixels wider than the text, so xLeft = 314 - width ends it at 318,
				// mirroring the 2-pixel left margin.
				xLeft = 314 - width;
				yTop = 216 - lineHeight;

				FillRect(g, color, xLeft, yTop, width + 4, lineHeight + 4);
				SDKUtils.drawString(stringBuffer, xLeft + 2 + (width / 2), yTop + 2, 17);
			}
		}

        // This centres four lines with three 2-pixel gaps. With a 12-pixel line it gives (240 - 48
        // - 6) / 2 = 93.
        int newY = (240 - 4 * lineHeight - 6) >> 1;
        int newX = 0;

        stringBuffer.setLength(0);
        stringBuffer.append(Camera.fracPosX + targetX);
        SDKUtils.drawString(stringBuffer, newX, newY, 20);

        newY += lineHeight + 2;

        stringBuffer.setLength(0);
        stringBuffer.append(Camera.fracPosX + targetY);
        SDKUtils.drawString(stringBuffer, newX, newY, 20);

        newY += lineHeight + 2;
        SDKUtils.drawString(bombingHudFakeCodes[0], newX, newY, 20);

        newY += lineHeight + 2;
        SDKUtils.drawString(bombingHudFakeCodes[1], newX, newY, 20);

        // This centres nine letters vertically. The eight gaps are five of 2 and three of 14,
        // which is 52 = 10 + 42. With a 12-pixel line this gives (240 - 108 - 52) / 2 = 40.
        newY = (240 - 9 * lineHeight - 10 - 42) >> 1;
        newX = 320;

        stringBuffer.setLength(0);
        stringBuffer.append("N");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("T");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 14;
        stringBuffer.setLength(0);
        stringBuffer.append("S");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("F");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 14;
        stringBuffer.setLength(0);
        stringBuffer.append("O");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("Z");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 14;
        stringBuffer.setLength(0);
        stringBuffer.append("T");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("G");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("T");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        drawSniperMessages(g);
    }

    // Draws the icon of an inactive weapon next to the weapon slot.
    private void drawHudSmallWeapon(int weapon, int width, int height)
    {
        // Frame 16 is the fallback for ids outside 0 to 3. Each case measures its own frame so the
        // icon's right edge lands near x 84.
        int frame = 16;
        sprites[7].RectFrame(frame, 0, 0, 0);
        int x = 84 - XSprite._rect[2] + 6;
        int y = 240 - ((9 + height) >> 2) - 5;

        switch(weapon)
        {
            case 0:
                frame = 13;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] + 0;
                y = 240 - ((9 + height) >> 2) - 2;
                break;
            case 1:
                frame = 4;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] - 2;
                y = 240 - (9 + height) + 3;
                break;
            case 2:
                frame = 6;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] + 0;
                y = 240 - ((9 + height) >> 1) + 3;
                break;
            case 3:
                frame = 5;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] - 2;
                y = 240 - ((9 + height) >> 2) - ((9 + height) >> 1) + 0;
                break;
            default:
                break;
        }

        sprites[7].DrawFrame(frame, x, y, 0);
    }

    public static boolean hudIsFlashingWeapon(int weaponID)
    {
        // Weapon ids 0 to 3 map to bits 4 down to 1 of hudModel[4]. Any other id counts as not
        // flagged.
        switch(weaponID)
        {
            case 0:
                return (hudModel[4] & (1 << 4)) == 0;
            case 1:
                return (hudModel[4] & (1 << 3)) == 0;
            case 2:
                return (hudModel[4] & (1 << 2)) == 0;
            case 3:
                return (hudModel[4] & (1 << 1)) == 0;
        }

        return true;
    }

    public void drawHudWeapon(SDKGraphics g, int weapon, int x, int y, boolean drawWeapon, boolean asSwitch)
    {
        int icon = 0;
        int ammoIcon = -1;
        int ammoCount = 0;

        // Ids -2 and -1 share icon 17. Unknown ids keep icon 0 and get no clip.
        switch(weapon)
        {
            case -3:
                icon = 28;
                break;
            case -2:
                icon = 17;
                break;
            case -1:
                icon = 17;
                break;
            case 0:
                ammoCount = 20;
                icon = 3;
                ammoIcon = 56;
                break;
            case 1:
                ammoCount = 10;
                icon = 10;
                ammoIcon = 56;
                break;
            case 2:
                ammoCount = 6;
                icon = 12;
                ammoIcon = 57;
                break;
            case 3:
                ammoCount = 2;
                icon = 11;
                ammoIcon = 15;
                break;
        }

        if(!asSwitch)
        {
            int bulletsY = getBulletBarOffsetY();

            sprites[7].RectFrame(8, 0, 0, 0);
            int height = XSprite._rect[3];
            int width = XSprite._rect[2];

            if(weapon == 1)
            {
                sprites[7].DrawFrame(54, 5, bulletsY - 11 * height, 0);
            }
            else
            {
                if(weapon == 0)
                {
                    sprites[7].DrawFrame(55, 5, bulletsY - 21 * height, 0);
                }
                else
                {
                    if(weapon == 2)
                    {
                        sprites[7].DrawFrame(54, 5, bulletsY - 8 * height, 0);
                    }
                    else
                    {
                        // Weapons with no ammo count, such as -1 and -3, skip this loop, so only
                        // the cap frame 9 is drawn at the bar base.
                        for(int p = 1; p <= ammoCount; ++p)
                        {
                            sprites[7].DrawFrame(8, 5, bulletsY - (p * height), 0);
                        }

                        sprites[7].RectFrame(9, 0, 0, 0);
                        sprites[7].DrawFrame(9, 5, bulletsY - (ammoCount * height) - XSprite._rect[3], 0);
                    }
                }
            }

            // draw clip
            if(ammoIcon > 0)
            {
                boolean canDraw = true;
                // drawNormalHud calls this before its own countdown, so while bit 6 is set
                // hudModel[5] can drop by two in one frame. When the count passes zero, the whole
                // flag set is cleared, which also ends the other blinks.
                if((hudModel[4] & (1 << 6)) != 0)
                {
                    canDraw = (hudModel[5] % 14) >= 7;

                    if(hudModel[5]-- == 0)
                    {
                        hudModel[4] = 0;
                    }
                }

                if(canDraw)
                {
                    bulletsY = getBulletBarOffsetY();
                    sprites[7].RectFrame(ammoIcon, 0, 0, 0);

                    int bulletsX = 5 + ((width - XSprite._rect[2]) >> 1);

                    // frame 15 is always drawn whole
                    if( ammoIcon != 15 )
                        {

                        if(weapon == 1)
                        {
                            // The current clip is read before narrowing it, and Utils.iClip is put
                            // back after the draw, so later HUD drawing is not cut to the magazine
                            // window.
                            Utils.getClip(g);

                            // The clip shows 3 pixels per round in the magazine. For example, 4
                            // rounds give a 12-pixel window pushed down by 30 - 12 = 18, so the
                            // filled part sits at the bottom of the sprite.
                            int offset = 30 - 3 * hudModel[3];

                            Utils.setClip(g, new int[]{bulletsX, bulletsY - XSprite._rect[3] + 30 + offset, 12, 3 * hudModel[3]});
                            sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);

                            Utils.setClip(g, Utils.iClip);
                        }
                        else
                        {
                            if(weapon == 0)
                            {
                                Utils.getClip(g);

                                int offset = 60 - 3 * hudModel[3];

                                Utils.setClip(g, new int[]{bulletsX, bulletsY - XSprite._rect[3] + offset, 12, 3 * hudModel[3]});
                                sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);

                                Utils.setClip(g, Utils.iClip);
                            }
                            else if (weapon == 2)
                            {
								Utils.getClip(g);

								// Here it is 4 pixels per round. For example, 2 rounds give an
								// 8-pixel window offset by 12.
								int offset = 20 - 4 * hudModel[3];

								Utils.setClip(g, new int[]{bulletsX, bulletsY - XSprite._rect[3] + offset, 12, 4 * hudModel[3]});
								sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);

								Utils.setClip(g, Utils.iClip);
							} else {
                                for(int p = 1; p <= hudModel[3]; ++p)
                                {
                                    sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - p * XSprite._rect[3], 0);
                                }
                            }
                        }
                    } else {
                        sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);
                    }
                }
            }
        }

        sprites[7].RectFrame(icon, 0, 0, 0);

        if(drawWeapon)
        {
            // As a switch, the icon is right-aligned 5 pixels from the 320 edge. Otherwise it is
            // centred on x.
            int icon_x = asSwitch ? 320 - 5 - (XSprite._rect[2] - XSprite._rect[0]) : 5 - ((XSprite._rect[2] - x) >> 1);
            int icon_y = asSwitch ? 217 - (y << 1) : 231 - ((XSprite._rect[3] - y) >> 1) - y;

            sprites[7].DrawFrame(icon, icon_x, icon_y, 0);
        }
    }

    public int getBulletBarOffsetY()
    {
        // This overwrites XSprite._rect with frame 0's bounds, so callers must call RectFrame
        // again for their own frame after calling this.
        sprites[7].RectFrame(0, 0, 0, 0);

        return 231 - XSprite._rect[3];
    }

    public static void initbombingHudFakeCodes()
    {
        for(int i = 0; i < 2; i++)
        {
            bombingHudFakeCodes[i] = new SDKString(5, 0);
            // Codes 65 to 90 are 'A' to 'Z', and two letters are followed by a number from
            // Utils.random(100, 1000).
            bombingHudFakeCodes[i].setCharAt(0, (char)Utils.random(65, 90));
            bombingHudFakeCodes[i].setCharAt(1, (char)Utils.random(65, 90));
            bombingHudFakeCodes[i].append (Utils.random(100, 1000));
        }
    }

    public void updateHudModel()
    {
        // When the current weapon runs dry, a pending switch starts and its start frame is
        // recorded.
        if(player.weaponAmmunition[player.currentWeapon] == 0 && hudChangeToNextWeapon == false)
        {
            hudChangeToNextWeapon = true;
            hudChangeToNextWeaponStartFrame = frames;
        }

        // Ammo was added before the weapon swap already happened.
        if(hudChangeToNextWeapon && player.weaponAmmunition[player.currentWeapon] != 0)
        {
            hudChangeToNextWeapon = false;
            return;
        }

        // The switch fires once more than 10 frames have passed since the start, and the weapon
        // icon blinks meanwhile.
        if(hudChangeToNextWeapon && (frames - hudChangeToNextWeaponStartFrame) > 10L)
        {
            hudChangeToNextWeapon = false;
            changeToNextWeapon();
        }
        // The model is refreshed after any switch, so the HUD reflects the new weapon in the same
        // frame.
        hudModel[1] = (short)player.getWeponType();
        hudModel[2] = player.weaponAmmunition[player.currentWeapon];
        hudModel[3] = (short)player.weaponMagazine[player.currentWeapon];
        hudModel[0] = (short) player.life;

        // -1 means there is no current objective, and then the orientation is left unchanged.
        if(currentObjective != -1)
        {
            objectiveOrientation = getExtendedOrientation( (objectives[currentObjective].posX - player.posX), (objectives[currentObjective].posY - player.posY) );
        }
    }

    public static void drawConfirmation(SDKGraphics g, int textID)
    {
        SDKUtils.setFont(fonts[0]);

        string = SDKUtils.getString(textID, string);
        SDKUtils.drawString(string, 320 >> 1, 240 >> 1, 3);

        // Text 63 goes at the bottom-left with "(Q)", and text 64 is mirrored at the bottom-right
        // with "(P)".
        string = SDKUtils.getString(63, string);
        stringBuffer.setLength(0);
        stringBuffer.append(string).append(" (Q)");

        SDKUtils.drawString(stringBuffer, 0, 240, 36);

        string = SDKUtils.getString(64, string);

        stringBuffer.setLength(0);
        stringBuffer.append("(P) ").append(string);

        SDKUtils.drawString(stringBuffer, 320, 240, 40);
    }

    public void drawLoadingProgress(SDKGraphics g, int percent)
    {
        g.setColor(0xFFFFFF);
        // The width scales 0 to 100 onto 320 pixels, so 50 gives 160. Values above 100 run past
        // the screen.
        g.fillRect(0, 210, (percent * 320) / 100, 10);
    }
}
