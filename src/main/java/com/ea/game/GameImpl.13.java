package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKMoreGames;
import com.ea.sdk.SDKSoundManager;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;

/**
 * Central game object: holds the shared game state in static fields, draws the current top-level
 * state, routes key presses and handles pause, resume and exit. The value in state picks the
 * screen drawn and the keys accepted.
 */
public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {
    public static byte playState;
    public static byte savedPlayState;
    public static byte gameMode;
    public static Character player;
    public static AlliedCharacter[] allies;
    public static int numAllies;
    public static boolean scopeDraw;
    public static int currentLanguage;
    public static boolean showUI;
    public static int transitionToState;
    public static boolean isTransitionToGameState;
    public static SDKMoreGames mgInstance;
    public static SDKSoundManager soundManager;
    public static XScriptVirtualMachine vm;
    public static Object[] fonts;
    public static SDKString string;
    public static SDKString stringBuffer;
    public static short[] wrapOffsets;
    public static int numLangsLoaded;
    public static int[][] levels;
    public static int currentLevel;
    public static Animator hudAnimator;
    public static Animator writingAnimator;
    public static Menu menu;
    public static int loadingPercent;
    public static int loadLevelState;
    public static int briefingPage;
    public static boolean skipBriefing;
    public static int currentDialogTextID;
    public static int currentDialogTitleID;
    public static short dialogHeight;
    public static short dialogWidth;
    public static short dialogOffsetY;
    public static byte dialogMode;
    static XSprite[] sprites;
    public static int bombingSkipScript;
    private static SDKImage splashEA;
    public static boolean[] achievementCompleted;
    public static boolean[] beforeLevelAchievementCompleted;
    public static int achievementCount;
    public static int endLevelAchievementsPage;
    public static int endLevelAchievementsCounter;
    public static int cutSceneScript;
    public static int skipSceneScript;
    public static int state;
    public static boolean bSetStateMenu;
    private static final int[] dialogPercentages;
    private static int dialogFrame;
    static boolean[] soundsLoaded;
    public static boolean machineGunPlaying;

    static {
        GameImpl.currentLanguage = 0;
        GameImpl.isTransitionToGameState = false;
        GameImpl.string = new SDKString("");
        // wrapString returns the offsets array it filled, and every caller stores that result back
        // here, so the array may be swapped for another one.
        GameImpl.stringBuffer = new SDKString(64, 0);
        GameImpl.wrapOffsets = new short[128];
        GameImpl.achievementCompleted = null;
        GameImpl.beforeLevelAchievementCompleted = null;
        GameImpl.endLevelAchievementsPage = 0;
        GameImpl.endLevelAchievementsCounter = 0;
        GameImpl.cutSceneScript = -1;
        GameImpl.skipSceneScript = -1;
        GameImpl.bSetStateMenu = false;
        // Opening heights of a dialog box in percent, one entry per drawn frame. Once the table is
        // used up the box is drawn at 100 percent.
        dialogPercentages = new int[] { 5, 25, 50, 70, 90 };
        GameImpl.dialogFrame = 0;
        // One flag per cached sound. Index i stands for sound ID i + 6, so only IDs 6 to 11 can be
        // recorded.
        GameImpl.soundsLoaded = new boolean[6];
        GameImpl.machineGunPlaying = false;
    }

    /**
     * Clears the screen, then draws whatever the current state needs. Any exception is printed and
     * that frame is dropped rather than passed on.
     */
    public void draw(final SDKGraphics graphics) {
        try {
            this.clearScreen(graphics, 0);
            SDKUtils.setGraphics(graphics);
            XSprite.SetGraphics(graphics);
            switch (GameImpl.state) {
                case 0: {
                    GameImpl.string = SDKUtils.getString(9, GameImpl.string);
                    XSprite.setTempDrawScaled(false);
                    if (GameImpl.sprites[13] != null) {
                        GameImpl.sprites[13].DrawFrame(2, 0, 0, 0);
                    }
                    XSprite.restoreDrawScaled();
                    drawLoadingProgress(graphics, GameImpl.loadingPercent);
                    break;
                }
                case 1: {
                    // Cleared before and after the game draw so a scope view set during one frame
                    // does not carry into the next.
                    GameImpl.scopeDraw = false;
                    drawGame(graphics);
                    GameImpl.scopeDraw = false;
                    break;
                }
                case 2: {
                    GameImpl.menu.paint(graphics);
                    // The flag is raised elsewhere, so the looping sound 6 starts once, on the
                    // first menu paint after it is set.
                    if (GameImpl.bSetStateMenu) {
                        GameImpl.bSetStateMenu = false;
                        playSoundRepeated(6);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameImpl.mgInstance.isActive()) {
                        GameImpl.mgInstance.paint(graphics);
                        break;
                    }
                    break;
                }
                case 4: {
                    if (!GameImpl.skipBriefing) {
                        SDKUtils.setFont(GameImpl.fonts[0]);
                        if (GameImpl.levels != null && GameImpl.levels[GameImpl.currentLevel] != null) {
                            GameImpl.string = SDKUtils.getString(GameImpl.levels[GameImpl.currentLevel][4], GameImpl.string);
                            if (GameImpl.string != null) {
                                // Only these two title IDs are wrapped. The first wrapped line is
                                // drawn one line height above y = 30.
                                if (GameImpl.levels[GameImpl.currentLevel][4] == 223 || GameImpl.levels[GameImpl.currentLevel][4] == 220) {
                                    GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string, GameImpl.wrapOffsets, 280, (short)124);
                                    SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, 1, GameImpl.wrapOffsets[0], 160, 30 - SDKUtils.getLineSize(), 17);
                                }
                                else {
                                    SDKUtils.drawString(GameImpl.string, 160, 30, 17);
                                }
                            }
                            GameImpl.string = SDKUtils.getString(GameImpl.levels[GameImpl.currentLevel][5], GameImpl.string);
                            if (GameImpl.string != null) {
                                GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string, GameImpl.wrapOffsets, 280, (short)124);
                                final int srdX = 20;
                                final int srdY = 60;
                                // wrapOffsets[0] holds the wrapped line count, and each page shows
                                // up to 8 lines. For example, 19 lines on page 2 gives 19 - 16 = 3
                                // lines.
                                int lines = GameImpl.wrapOffsets[0] - GameImpl.briefingPage * 8 > 8 ? 8 : (GameImpl.wrapOffsets[0] - GameImpl.briefingPage * 8);
                                SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, GameImpl.briefingPage * 8 + 1, lines, srdX, srdY, 20);
                                lines = 1;
                                // Page count is the line count divided by 8, rounded up, with a
                                // minimum of 1. For example, 19 lines gives 3 pages and 8 lines
                                // gives 1 page.
                                for (int remaining = GameImpl.wrapOffsets[0]; remaining - 8 > 0; remaining -= 8, ++lines) {}
                                if (lines > 1) {
                                    GameImpl.stringBuffer.setLength(0);
                                    GameImpl.stringBuffer.append(GameImpl.briefingPage + 1).append(" / ");
                                    GameImpl.stringBuffer.append(lines);
                                    SDKUtils.drawString(GameImpl.stringBuffer, 160, 239, 33);
                                    // Page arrows are drawn only after loading reaches step 11,
                                    // the only step at which the page keys are accepted.
                                    if (GameImpl.loadLevelState == 11) {
                                        XSprite.setTempDrawScaled(false);
                                        if (GameImpl.briefingPage > 0) {
                                            GameImpl.sprites[7].DrawFrame(43, 130, 231, 0);
                                        }
                                        if (GameImpl.briefingPage < lines - 1) {
                                            GameImpl.sprites[7].DrawFrame(44, 190, 231, 0);
                                        }
                                    }
                                }
                                XSprite.restoreDrawScaled();
                            }
                        }
                    }
                    // A progress bar is shown while loading or when the briefing is skipped. For
                    // example, step 5 gives 6 * 100 / 12 = 50. Step 11 reaches 100 and switches to
                    // the prompt.
                    if (GameImpl.loadLevelState < 11 || GameImpl.skipBriefing) {
                        this.drawLoadingProgress(graphics, (GameImpl.loadLevelState + 1) * 100 / 12);
                        break;
                    }
                    SDKUtils.setFont(GameImpl.fonts[0]);
                    GameImpl.string = SDKUtils.getString(66, GameImpl.string);
                    // Subtraction binds tighter than the shift, so this is (320 - width) / 2,
                    // which centres the string horizontally.
                    SDKUtils.drawString(GameImpl.string, 320 - SDKUtils.getStringSize(GameImpl.string) >> 1, 203, 6);
                    break;
                }
                case 5: {
                    drawConfirmation(graphics, 62);
                    break;
                }
                case 6: {
                    graphics.drawImage(GameImpl.splashEA, 160, 120, 3);
                    break;
                }
                case 7: {
                    drawConfirmation(graphics, 138);
                    break;
                }
                case 8: {
                    drawConfirmation(graphics, GameImpl.menu.textDisplay);
                    break;
                }
                case 9: {
                    SDKUtils.setFont(GameImpl.fonts[0]);
                    SDKUtils.getHeaderString(GameImpl.currentLanguage, 1, GameImpl.string);
                    SDKUtils.drawString(GameImpl.string, 160, 61, 17);
                    SDKUtils.setFont(GameImpl.fonts[0]);
                    final int lineHeight = SDKUtils.getLineSize();
                    // Centres the language list on y = 120. For example, 4 languages at a 20-pixel
                    // line height start at 120 - 40 = 80.
                    int y = 120 - (lineHeight * GameImpl.numLangsLoaded >> 1);
                    for (int l = 0; l < GameImpl.numLangsLoaded; ++l) {
                        SDKUtils.getHeaderString(l, 0, GameImpl.string);
                        if (l == GameImpl.currentLanguage) {
                            SDKUtils.setFont(GameImpl.fonts[1]);
                            SDKUtils.drawString(GameImpl.string, 160, y, 17);
                            SDKUtils.setFont(GameImpl.fonts[0]);
                        }
                        else {
                            SDKUtils.drawString(GameImpl.string, 160, y, 1);
                        }
                        y += lineHeight;
                    }
                    SDKUtils.getHeaderString(GameImpl.currentLanguage, 2, GameImpl.string);
                    SDKUtils.drawString(GameImpl.string, 0, 240, 36);
                    break;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the softkey icons: frame 1 at the bottom right and frame 18 at the bottom left.
     */
    private void drawSoftkeys(final SDKGraphics graphics) {
        // Scaled drawing stays on only in play state 0 of game mode 1. The restore at the end must
        // test the same condition so the two calls stay paired.
        if (GameImpl.playState != 0 || GameImpl.gameMode != 1) {
            XSprite.setTempDrawScaled(false);
        }
        softkeys: {
            switch (GameImpl.playState) {
                case 2:
                case 9:
                case 11: {
                    break;
                }
                case 3:
                case 4:
                case 10: {
                    if (GameImpl.playState == 10) {
                        GameImpl.machineGunPlaying = false;
                        GameImpl.sprites[7].DrawFrame(39, 301, 230, 0);
                    }
                    else {
                        GameImpl.sprites[7].RectFrame(1, 0, 0, 0);
                        GameImpl.sprites[7].DrawFrame(1, 310 - XSprite._rect[2], 239 - XSprite._rect[3], 0);
                    }
                    break;
                }
                default: {
                    // The bottom-left icon appears only when a skip script is set: for a cut scene
                    // in play state 1, or in game mode 2 for bombing.
                    if ((GameImpl.playState == 1 && GameImpl.cutSceneScript != -1 && GameImpl.skipSceneScript != -1) || (GameImpl.gameMode == 2 && GameImpl.bombingSkipScript != -1)) {
                        GameImpl.sprites[7].RectFrame(18, 0, 0, 0);
                        GameImpl.sprites[7].DrawFrame(18, 10, 239 - XSprite._rect[3] + 2, 0);
                    }
                    if (showUI) {
                        GameImpl.sprites[7].RectFrame(1, 0, 0, 0);
                        GameImpl.sprites[7].DrawFrame(1, 310 - XSprite._rect[2], 239 - XSprite._rect[3], 0);
                    }
                    // Leaves the labelled block, so the default case skips the dialog-mode check
                    // below.
                    break softkeys;
                }
            }
            // Play states 2, 9 and 11 also reach this check. Since it excludes them and 10, only
            // states 3 and 4 in dialog mode 7 draw the right icon here.
            if (GameImpl.playState != 10 && GameImpl.playState != 2 && GameImpl.playState != 9 && GameImpl.playState != 11 && GameImpl.dialogMode == 7) {
                GameImpl.sprites[7].RectFrame(1, 0, 0, 0);
                GameImpl.sprites[7].DrawFrame(1, 310 - XSprite._rect[2], 239 - XSprite._rect[3], 0);
            }
            else {
                GameImpl.sprites[7].RectFrame(18, 0, 0, 0);
                GameImpl.sprites[7].DrawFrame(18, 10, 239 - XSprite._rect[3] + 2, 0);
            }
        }
        if (GameImpl.playState != 0 || GameImpl.gameMode != 1) {
            XSprite.restoreDrawScaled();
        }
    }

    public void drawHeavyLine(final SDKGraphics g, final int c, final int x0, final int y0, final int x1, final int y1) {
        g.setColor(c);
        // Draws three parallel lines offset by one pixel on x. Non-horizontal lines come out about
        // three pixels wide, while horizontal lines only get longer.
        g.drawLine(x0 - 1, y0, x1 - 1, y1);
        g.drawLine(x0, y0, x1, y1);
        g.drawLine(x0 + 1, y0, x1 + 1, y1);
    }

    /**
     * Draws a box centred on y that grows over successive frames. Text is drawn only once the box
     * is fully open.
     */
    public void drawDialogBox(final SDKGraphics graphics, final int x0, final int x1, final int y, final int h) {
        int percentage = 100;
        if (GameImpl.dialogFrame < GameImpl.dialogPercentages.length) {
            percentage = GameImpl.dialogPercentages[GameImpl.dialogFrame];
            ++GameImpl.dialogFrame;
        }
        // The half-height is scaled by the current percentage. For example, 50 percent with h = 60
        // gives 25 * 60 / 100 = 15, so the box spans y - 15 to y + 15.
        final int ym = y - (percentage >> 1) * h / 100;
        final int yM = y + (percentage >> 1) * h / 100;
        graphics.setColor(0);
        // The outline sits one pixel outside the fill on every side. Both heights include an extra
        // 15 pixels below the text area.
        graphics.drawRect(x0 - 1, ym - 1, x1 - x0 + 1, percentage * (h + 15) / 100 + 1);
        this.fakeFillRect(graphics, x0, ym, x1, percentage * (h + 15) / 100);
        GameImpl.sprites[7].DrawFrame(19, x1 - 17, yM - 17 + 15, 0);
        if (percentage == 100) {
            if (GameImpl.currentDialogTitleID != -1) {
                GameImpl.string = SDKUtils.getString(GameImpl.currentDialogTitleID, GameImpl.string);
                SDKUtils.setFont(GameImpl.fonts[1]);
                SDKUtils.drawString(GameImpl.string, x0 + 5, ym + 4, 0);
            }
            if (GameImpl.currentDialogTextID != -1) {
                SDKUtils.setFont(GameImpl.fonts[0]);
                GameImpl.string = SDKUtils.getString(GameImpl.currentDialogTextID, GameImpl.string);
                // Text is wrapped to the dialog width minus a 5-pixel margin on each side.
                GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string, GameImpl.wrapOffsets, GameImpl.dialogWidth - 10, (short)124);
                SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, 1, GameImpl.wrapOffsets[0], x0 + 5, yM - 4, 36);
            }
        }
    }

    /**
     * Picks the portrait side, its overlay frame and the box position from dialogMode. Scaled
     * drawing is turned off for the whole dialog.
     */
    public void drawDialog(final SDKGraphics graphics) {
        final int drawScaledDialog = 100;
        XSprite.setTempDrawScaled(false);
        switch (GameImpl.dialogMode) {
            case 1:
            case 3:
            case 5: {
                GameImpl.sprites[10].DrawFrame(23, 36, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                // Overlay frames appear only after the portrait animation passes frame 6.
                if (GameImpl.hudAnimator._crt_aframe > 6) {
                    if (GameImpl.dialogMode == 1) {
                        GameImpl.sprites[10].DrawFrame(21, 36, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                    }
                    else if (GameImpl.dialogMode == 3) {
                        GameImpl.sprites[10].DrawFrame(28, 36, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                    }
                    else {
                        GameImpl.sprites[10].DrawFrame(30, 36, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                    }
                }
                GameImpl.hudAnimator.DrawCrtAnimOnScreenCoordinates(graphics, 36, drawScaledDialog + GameImpl.dialogOffsetY);
                this.drawDialogBox(graphics, 70, 310, drawScaledDialog + GameImpl.dialogOffsetY, GameImpl.dialogHeight);
                break;
            }
            case 2:
            case 4: {
                GameImpl.sprites[10].DrawFrame(24, 284, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                if (GameImpl.hudAnimator._crt_aframe > 6) {
                    if (GameImpl.dialogMode == 2) {
                        GameImpl.sprites[10].DrawFrame(20, 284, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                    }
                    else {
                        GameImpl.sprites[10].DrawFrame(29, 284, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                    }
                }
                GameImpl.hudAnimator.DrawCrtAnimOnScreenCoordinates(graphics, 284, drawScaledDialog + GameImpl.dialogOffsetY);
                this.drawDialogBox(graphics, 10, 250, drawScaledDialog + GameImpl.dialogOffsetY, GameImpl.dialogHeight);
                break;
            }
            case 6:
            case 7: {
                GameImpl.sprites[10].DrawFrame(23, 36, 120, 0);
                this.drawDialogBox(graphics, 70, 310, 120, GameImpl.dialogHeight);
                GameImpl.writingAnimator.DrawCrtAnimOnScreenCoordinates(graphics, 36, 120);
                break;
            }
            case 8: {
                GameImpl.sprites[10].DrawFrame(23, 36, drawScaledDialog + GameImpl.dialogOffsetY, 0);
                GameImpl.hudAnimator.DrawCrtAnimOnScreenCoordinates(graphics, 36, drawScaledDialog + GameImpl.dialogOffsetY);
                // The writing animation starts only after the portrait animation has ended.
                if (GameImpl.hudAnimator.IsCrtAnimEnded()) {
                    GameImpl.writingAnimator.DrawCrtAnimOnScreenCoordinates(graphics, 36, drawScaledDialog + GameImpl.dialogOffsetY);
                }
                this.drawDialogBox(graphics, 70, 310, drawScaledDialog + GameImpl.dialogOffsetY, GameImpl.dialogHeight);
                break;
            }
            case 9:
            case 10: {
                this.drawDialogBox(graphics, 10, 310, 120, GameImpl.dialogHeight);
                break;
            }
        }
        XSprite.restoreDrawScaled();
    }

    public void pause() {
        if (GameImpl.soundManager != null) {
            GameImpl.soundManager.stopSounds();
        }
        // Pausing opens the menu only during play. It is skipped in play states 2, 9, 10 and 11,
        // and during a menu transition that is going to state 8 rather than to the game.
        if (GameImpl.state == 1 && GameImpl.playState != 10 && GameImpl.playState != 9 && GameImpl.playState != 11 && GameImpl.playState != 2 && (!GameImpl.menu.transitionAnimation || GameImpl.isTransitionToGameState || GameImpl.transitionToState != 8)) {
            // Play states 6 and 7 are not saved, so the earlier saved state is kept and restored.
            if (GameImpl.playState != 6 && GameImpl.playState != 7) {
                GameImpl.savedPlayState = GameImpl.playState;
            }
            setState(2);
            GameImpl.menu.setMenuState(2);
        }
    }

    public void resume() {
        GameImpl.soundManager.stopSounds();
        // Sounds stay stopped on resume. In the menu they restart after a 20-tick timer, and only
        // if sound is enabled.
        if (GameImpl.state == 2) {
            if (GameImpl.soundManager.isSoundEnabled()) {
                Menu.soundStartTimer = 20;
            }
        }
    }

    public void exiting() {
        // Settings are not saved while on the language screen, state 9.
        if (GameImpl.state != 9) {
            saveSettings();
        }
        clean();
    }

    public void appKeyPressed(final int key, final long timestamp) {
        // Volume keys are handled before the transition check, so they work even during menu
        // animations.
        if (key == 4194304) {
            Utils.soundVolumeDown();
        }
        else if (key == 2097152) {
            Utils.soundVolumeUp();
        }
        else if (!GameImpl.menu.transitionAnimation) {
            if (GameImpl.state == 2 || GameImpl.state == 3) {
                final int action = GameImpl.mgInstance.processKey(key);
                if (action == 1) {}
            }
            switch (GameImpl.state) {
                case 2: {
                    GameImpl.menu.appKeyPressed(key, timestamp);
                    break;
                }
                case 1: {
                    if (GameImpl.playState == 11) {
                        if (key == 32 || key == 4096 || key == 16 || key == 524288) {
                            // Shows 3 achievements per page. For example, with 7 achievements,
                            // page 2 gives 3 * 3 = 9, which is not below 7, so the next level
                            // loads.
                            if ((GameImpl.endLevelAchievementsPage + 1) * 3 < GameImpl.endLevelAchievementsCounter) {
                                ++GameImpl.endLevelAchievementsPage;
                            }
                            else {
                                GameImpl.endLevelAchievementsPage = 0;
                                incrementLevel();
                            }
                        }
                    }
                    else if (GameImpl.playState == 9) {
                        if (key == 32 || key == 4096 || key == 16 || key == 524288) {
                            // The achievements screen is skipped when no achievements were earned
                            // this level.
                            if (GameImpl.endLevelAchievementsCounter > 0) {
                                setPlayState(11);
                                break;
                            }
                            incrementLevel();
                            break;
                        }
                    }
                    else {
                        // The pause key saves the current play state and stops camera shake before
                        // fading out to play state 8.
                        if ((key == 64 || key == 524288) && GameImpl.playState != 2 && GameImpl.playState != 9 && GameImpl.playState != 11 && GameImpl.playState != 10) {
                            GameImpl.savedPlayState = GameImpl.playState;
                            Camera.setShake(false);
                            fadeOutToPlayState(8);
                        }
                        if (GameImpl.bombingSkipScript != -1 && key == 32) {
                            GameImpl.vm.spawnInstanceByID(GameImpl.bombingSkipScript, -1);
                        }
                        if (GameImpl.playState == 2 && key == 32) {
                            setState(2);
                            GameImpl.menu.setMenuState(1);
                        }
                        break;
                    }
                    break;
                }
                case 4: {
                    if (!GameImpl.skipBriefing) {
                        if (key == 4096 || key == 16) {
                            // Confirm keys page forward through the briefing. On the last page,
                            // once loading has finished, they start the level.
                            if (GameImpl.wrapOffsets[0] > (GameImpl.briefingPage + 1) * 8) {
                                ++GameImpl.briefingPage;
                            }
                            else {
                                if (GameImpl.loadLevelState == 11) {
                                    Camera.state = 0;
                                    Camera.setShake(false);
                                    initGame();
                                    // Records which achievements were already complete when the
                                    // level starts.
                                    for (int ac = 0; ac < GameImpl.achievementCount; ++ac) {
                                        GameImpl.beforeLevelAchievementCompleted[ac] = GameImpl.achievementCompleted[ac];
                                    }
                                    break;
                                }
                                break;
                            }
                        }
                        else if (GameImpl.loadLevelState == 11) {
                            if (key == 1 || key == 512 || key == 4 || key == 2048) {
                                if (GameImpl.briefingPage > 0) {
                                    --GameImpl.briefingPage;
                                }
                            }
                            else if ((key == 2 || key == 32768 || key == 8 || key == 8192) && GameImpl.wrapOffsets[0] > (GameImpl.briefingPage + 1) * 8) {
                                ++GameImpl.briefingPage;
                            }
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    public void appKeyReleased(final int key, final long timestamp) {
    }

    public void appLetterPressed(final int letter, final long timestamp) {
    }

    public void appLetterReleased(final int letter, final long timestamp) {
    }

    public void updateSoftKeyLabels(final String left, final String right) {
    }

    public void appScreenChanged(final int width, final int height) {
    }

    public static void loadSounds() {
    }

    /**
     * Unloads every cached sound still flagged, mapping flag index i to sound ID i + 6.
     */
    private void unloadSounds() {
        for (int i = 0; i < 6; ++i) {
            if (GameImpl.soundsLoaded[i]) {
                GameImpl.soundManager.unloadCachedSound(i + 6);
                GameImpl.soundsLoaded[i] = false;
            }
        }
    }

    /**
     * Unlike playSound, this ignores game mode 3 and an active machine gun.
     */
    public static void playSoundSniper(final int soundID) {
        if (GameImpl.soundManager != null && GameImpl.soundManager.isSoundEnabled()) {
            GameImpl.soundManager.setCurrentLoop(1);
            GameImpl.soundManager.playSound(soundID);
            return;
        }
    }

    public static void playSound(final int soundID) {
        // Game mode 3 plays no sound during gameplay through this method or playSoundRepeated.
        if (GameImpl.gameMode == 3 && GameImpl.state == 1) {
            return;
        }
        // One-shot sounds are dropped while the machine gun sound is playing.
        if (GameImpl.soundManager != null && GameImpl.soundManager.isSoundEnabled() && !GameImpl.machineGunPlaying) {
            GameImpl.soundManager.setCurrentLoop(1);
            GameImpl.soundManager.setSoundVolume(Utils.soundVolume);
            GameImpl.soundManager.playSound(soundID);
            // soundID must be between 6 and 11, or this index falls outside the 6-entry flag
            // array.
            GameImpl.soundsLoaded[soundID - 6] = true;
            GameImpl.soundManager.setSoundVolume(Utils.soundVolume);
            return;
        }
    }

    public static void playSoundRepeated(final int soundID) {
        if (GameImpl.gameMode == 3 && GameImpl.state == 1) {
            return;
        }
        if (GameImpl.soundManager != null && GameImpl.soundManager.isSoundEnabled()) {
            // Stops every playing sound first, so only one sound loops at a time.
            GameImpl.soundManager.stopSounds();
            GameImpl.soundManager.setCurrentLoop(-1);
            GameImpl.soundManager.setSoundVolume(Utils.soundVolume);
            GameImpl.soundManager.playSound(soundID);
            GameImpl.soundsLoaded[soundID - 6] = true;
            GameImpl.soundManager.setSoundVolume(Utils.soundVolume);
            return;
        }
    }

    /**
     * Releases the script VM, the characters and the level structures. Each step is skipped when
     * its object is null.
     */
    public static void clean() {
        if (GameImpl.vm != null) {
            GameImpl.vm.clean();
        }
        if (GameImpl.player != null) {
            GameImpl.player.clean();
        }
        if (GameImpl.allies != null) {
            // Only the first numAllies entries are cleaned; later slots are not touched.
            for (int i = 0; i < GameImpl.numAllies; ++i) {
                GameImpl.allies[i].clean();
            }
        }
        cleanStructures();
        cleanDecorators();
        if (PathFinder.mCalcGrid != null) {
            PathFinder.mCalcGrid.clear();
        }
    }

    public void appPointerPressed(final int x, final int y, final long timestamp) {
    }

    public void appPointerReleased(final int x, final int y, final long timestamp) {
    }

    public void appPointerDragged(final int x, final int y, final long timestamp) {
    }

    public static void cleanSprites() {
        // Indices 7, 10, 13 and 15 are not cleared. Indices 7, 10 and 13 are drawn by the loading,
        // briefing, dialog and softkey code in this class.
        GameImpl.sprites[0] = null;
        GameImpl.sprites[1] = null;
        GameImpl.sprites[2] = null;
        GameImpl.sprites[16] = null;
        GameImpl.sprites[19] = null;
        GameImpl.sprites[3] = null;
        GameImpl.sprites[4] = null;
        GameImpl.sprites[6] = null;
        GameImpl.sprites[8] = null;
        GameImpl.sprites[5] = null;
        GameImpl.sprites[9] = null;
        GameImpl.sprites[11] = null;
        GameImpl.sprites[12] = null;
        GameImpl.sprites[14] = null;
        GameImpl.sprites[17] = null;
        GameImpl.sprites[18] = null;
        // Asks the VM to reclaim the released sprite memory before the next load.
        System.gc();
    }
}
