/*
 * Holds the static state of one game session and drives its drawing and key handling from two
 * switch values: currentState picks the top-level screen, and gameState picks the phase within
 * play. drawStatus and drawPanel read gameState, mode and subState to choose which layer frames to
 * draw. drawPanel hands the animated bar to drawBar, which opens it over several calls through the
 * shared pendingSteps counter. onKeyPressed and pauseGame move between states and hand keys to the
 * menu. releaseResources and clearLayers drop level data and layer references when play ends.
 */
package unnamed;

public final class Game {

    public static byte gameState;
    /**
     * Takes the value of gameState just before a pause or restart, so the phase that was
     * interrupted is kept.
     */
    public static byte borderStyle;
    public static byte mode;
    public static Entity[] entities;
    private static Resource[] resources;
    public static int energy;
    public static int frameCount2;
    private static short[] towers;
    private static int[] buffer2;
    private static int[] workBuffer = new int[12];
    private static int[] listBuffer = new int[100];
    private static int[] rectBuffer = new int[4];
    /**
     * Top-level screen: 1 is play, 2 passes keys to the menu, 3 swallows keys, 4 is a scrolling
     * page, and onExit skips saving when it is 9.
     */
    private static int currentState;
    private static boolean gameOver;
    private static int counter;
    public static com.ea.sdk.l canvas;
    public static com.ea.sdk.d decoder;
    public static ScriptInterpreter levelData;
    public static Object[] cachedObjects;
    public static com.ea.sdk.g textBuffer = new com.ea.sdk.g("");
    public static short[] charWidths = new short[128];
    private static Animation cursor2;
    private static Animation cursorNode;
    private static LevelMenu menu;
    private static int idleCount;
    private static int countdown;
    private static boolean autoReplay;
    private static int bonusTime;
    private static int bonusCount;
    private static short barX;
    private static short barWidth;
    private static short panelOffsetY;
    private static byte subState;
    private static boolean backRequested;
    private static boolean exitRequested = false;
    static Layer[] layers;
    private static int difficulty;
    public static boolean[] achievementUnlocked = null;
    private static boolean[] achievementShown = null;
    public static int achievementSlots;
    private static int keyRepeat = 0;
    private static int goalsMet = 0;
    public static int selectedItem = -1;
    private static int cursorX = -1;
    private static int cursorY = -1;
    // heights, in percent, of the bar while it opens
    private static final int[] barSteps = {5, 25, 50, 70, 90};
    /**
     * Index into barSteps. drawBar advances it once per call, so the bar takes five calls to open
     * and then stays at 100 until this is set back to 0.
     */
    private static int pendingSteps = 0;
    /**
     * Indexed by slot - 6, so the queue methods accept only slots 6 to 11.
     */
    private static boolean[] buttonHeld = new boolean[6];
    /**
     * While true, queueKey queues nothing, and pauseGame sets exitRequested.
     */
    public static boolean busy = false;

    /**
     * Draws the soft-key icons from layer 7 for the current gameState, with the layer switched off
     * unless play is in state 0 with mode 1.
     */
    private static void drawStatus() {
        if (gameState != 0 || mode != 1) Layer.setEnabled(false);
        softKeys:
        {
            switch (gameState) {
                case 2:
                    decoder.a_4();
                    break;

                case 3:
                case 4:
                case 10:
                    if (gameState == 10) {
                        busy = false;
                        layers[7].draw(39, 226, 288, 0);
                        decoder.a_4();
                        break;
                    }
                    layers[7].setFrame(1, 0, 0, 0);
                    // Positions are offset by Layer.origin entries 2 and 3, so the icon stays put
                    // when the origin moves.
                    layers[7].draw(1, 230 - Layer.origin[2], 299 - Layer.origin[3], 0);
                    decoder.a_4();
                    break;

                case 9:
                case 11:
                    break;

                default:
                    // && binds before ||, so this means either play state 1 with a cursor cell
                    // set, or mode 2 with a difficulty chosen.
                    if (gameState == 1 && cursorX != -1 && cursorY != -1 || mode == 2 && difficulty != -1) {
                        layers[7].setFrame(18, 0, 0, 0);
                        layers[7].draw(18, 10, 299 - Layer.origin[3] + 2, 0);
                    }

                    if (gameOver) {
                        layers[7].setFrame(1, 0, 0, 0);
                        layers[7].draw(1, 230 - Layer.origin[2], 299 - Layer.origin[3], 0);
                    }
                    // Leaves the labeled block, so the default case never reaches the shared
                    // drawing below.
                    break softKeys;
            }

            // Only the non-default cases reach here. States 3 and 4 with subState 7 draw icon 1;
            // every other case here, including 2, 9, 10 and 11, draws icon 18 at the left.
            if (gameState != 10 && gameState != 2 && gameState != 9 && gameState != 11 &&
                    subState == 7) {
                layers[7].setFrame(1, 0, 0, 0);
                layers[7].draw(1, 230 - Layer.origin[2], 299 - Layer.origin[3], 0);
            } else {
                layers[7].setFrame(18, 0, 0, 0);
                layers[7].draw(18, 10, 299 - Layer.origin[3] + 2, 0);
            }
        }
        if (gameState != 0 || mode != 1) Layer.restore();
    }

    /**
     * Draws a bar centred on barY whose height is barValue percent of the panel, scaled again by
     * the opening step. Text appears only once the bar is fully open.
     */
    private static void drawBar(com.ea.sdk.h graphics, int startX, int endX, int barY, int barValue) {
        int barHeight = 100;
        if (pendingSteps < barSteps.length) {
            barHeight = barSteps[pendingSteps];
            pendingSteps++;
        }

        // Half the step height is scaled by barValue. For example, step 50 and barValue 100 give
        // top = barY - 25 and bottom = barY + 25. Integer division rounds toward zero.
        int top = barY - (barHeight >> 1) * barValue / 100;
        int bottom = barY + (barHeight >> 1) * barValue / 100;

        graphics.a(0);
        // The rectangle starts one pixel left of and above the striped area and is one pixel
        // larger in each direction. Its height, 50 * 115 / 100 = 57 in the example, adds 15
        // percent below the centred span.
        graphics.b(startX - 1, top - 1, endX - startX + 1, barHeight * (barValue + 15) / 100 + 1);

        drawStriped(graphics, startX, top, endX, barHeight * (barValue + 15) / 100);
        layers[7].draw(19, endX - 17, bottom - 17 + 15, 0);

        // text is only drawn once the bar is fully open
        if (barHeight == 100) {
            // A value of -1 in bonusCount or bonusTime hides that line of text.
            if (bonusCount != -1) {
                textBuffer = com.ea.sdk.j.a(bonusCount, textBuffer);
                com.ea.sdk.j.a(cachedObjects[1]);
                com.ea.sdk.j.a(textBuffer, startX + 5, top + 4, 0);
            }

            if (bonusTime != -1) {
                com.ea.sdk.j.a(cachedObjects[0]);
                textBuffer = com.ea.sdk.j.a(bonusTime, textBuffer);
                // Wraps the time text to barWidth - 10 pixels. charWidths[0] then drives the count
                // passed to the draw call below.
                charWidths = com.ea.sdk.j.a(textBuffer, charWidths, barWidth - 10, (short) 124);
                com.ea.sdk.j.a(textBuffer, charWidths, 1, charWidths[0], startX + 5, bottom - 4, 36);
            }
        }

    }

    /**
     * Draws the popup panel chosen by subState. Odd states 1 to 5 put the icon at x 36 with the
     * bar to its right. States 2 and 4 put the icon at x 204 with the bar to its left. States 6 to
     * 10 use a fixed y of 150, except state 8.
     */
    private void drawPanel(com.ea.sdk.h graphics) {
        Layer.setEnabled(false);
        switch (subState) {
            case 1:
            case 3:
            case 5:
                layers[10].draw(23, 36, 100 + panelOffsetY, 0);

                // The overlay frame for each subState appears only after cursor2 has passed frame
                // 6.
                if (cursor2.frame > 6) {
                    if (subState == 1) {
                        layers[10].draw(21, 36, 100 + panelOffsetY, 0);
                    } else if (subState == 3) {
                        layers[10].draw(28, 36, 100 + panelOffsetY, 0);
                    } else {
                        layers[10].draw(30, 36, 100 + panelOffsetY, 0);
                    }
                }

                cursor2.draw(graphics, 36, 100 + panelOffsetY);

                drawBar(graphics, 70, 230, 100 + panelOffsetY, barX);
                break;

            case 2:
            case 4:
                layers[10].draw(24, 204, 100 + panelOffsetY, 0);

                if (cursor2.frame > 6) {
                    if (subState == 2) {
                        layers[10].draw(20, 204, 100 + panelOffsetY, 0);
                    } else {
                        layers[10].draw(29, 204, 100 + panelOffsetY, 0);
                    }
                }

                cursor2.draw(graphics, 204, 100 + panelOffsetY);

                drawBar(graphics, 10, 170, 100 + panelOffsetY, barX);
                break;

            case 6:
            case 7:
                layers[10].draw(23, 36, 150, 0);
                drawBar(graphics, 70, 230, 150, barX);
                cursorNode.draw(graphics, 36, 150);
                break;

            case 8:
                layers[10].draw(23, 36, 100 + panelOffsetY, 0);
                cursor2.draw(graphics, 36, 100 + panelOffsetY);

                // cursorNode is layered over cursor2 only once cursor2 has finished.
                if (cursor2.isFinished()) {
                    cursorNode.draw(graphics, 36, 100 + panelOffsetY);
                }

                drawBar(graphics, 70, 230, 100 + panelOffsetY, barX);
                break;

            case 9:
            case 10:
                drawBar(graphics, 10, 230, 150, barX);
                break;

            default:
                break;
        }
        Layer.restore();
    }

    public final void pauseGame() {
        if (decoder != null) {
            decoder.a_4();
        }

        // Pausing applies only during play, and not in states 10, 9, 11 or 2. It is also skipped
        // while the menu is animating with counter at 8.
        if (currentState == 1 && gameState != 10 && gameState != 9 &&
                gameState != 11 && gameState != 2 && (!menu.animating || counter != 8)) {
            // States 6 and 7 go to the pause menu without touching busy or saving the state into
            // borderStyle.
            if (gameState != 6 && gameState != 7) {
                if (busy) exitRequested = true;
                try {
                    // Waits 200 ms before clearing busy. An interrupt only cuts the wait short.
                    Thread.sleep(200L);
                } catch (Exception exception) {
                }
                busy = false;
                borderStyle = gameState;
            }
            changeState2(2);
            menu.setScreen(2);
        }

        if (decoder != null) {
            decoder.a_4();
        }
    }

    public final void updateMenu() {
        decoder.a_4();
        if (currentState == 2 && decoder.a_5()) {
            // On the menu screen, when the decoder reports true, the menu's autoTimer is set back
            // to 20.
            LevelMenu.autoTimer = 20;
        }
    }

    public final void onExit() {
        if (currentState != 9) {
            saveSettings();
        }
        releaseResources();
    }

    public final void onKeyPressed(int key, long time) {
        // All keys are ignored while the menu is animating, including the canvas forwarding below.
        if (menu.animating) return;

        if (currentState == 2 || currentState == 3) {
            canvas.a(key);

            int i = 0;
        }

        switch (currentState) {
            case 1:
                if (gameState == 11) {
                    if (key == 32 || key == 0x1000 || key == 16 || key == 0x80000) {
                        // The shift binds after the addition, so this is (keyRepeat + 1) * 4. With
                        // goalsMet = 10, the first two presses only count up, since 4 and 8 are
                        // below 10. The third press, where 12 is not below 10, resets the count
                        // and advances.
                        if ((keyRepeat + 1 << 2) < goalsMet) {
                            keyRepeat++;
                            break;
                        }
                        keyRepeat = 0;
                        advanceLevel();
                    }
                } else if (gameState == 9) {
                    if (key == 32 || key == 0x1000 || key == 16 || key == 0x80000) {
                        // From the result state, the goals page is shown only when at least one
                        // goal was met; otherwise the level advances at once.
                        if (goalsMet > 0)
                            changeState(11);
                        else advanceLevel();
                    }

                } else {
                    if (key == 64 || key == 0x80000) {
                        if (gameState != 2 && gameState != 9 && gameState != 11 &&
                                gameState != 10) {
                            borderStyle = gameState;
                            Camera.setFrozen(false);
                            restartLevel(8);
                        }
                    }

                    if (difficulty != -1) {
                        if (key == 32)
                            levelData.createInstance(difficulty, -1);
                    }

                    if (gameState == 2 && key == 32) { changeState2(2); menu.setScreen(1); }
                    // Returns early so other play states skip the shared break.
                    return;
                }
                break;

            case 2:
                menu.handleKey(key);
                return;

            case 3:
                return;

            case 4:
                // The page ignores keys while autoReplay is set.
                if (autoReplay) return;
                if (key == 0x1000 || key == 16) {
                    // countdown scrolls in steps of 11 against the total in charWidths[0]. With a
                    // total of 30, countdown can rise from 0 to 2, since 33 is not above 30.
                    if (charWidths[0] > (countdown + 1) * 11) {
                        countdown++;
                        return;
                    }
                    // Once scrolled to the end on page 11, confirm resets the level and marks
                    // every unlocked achievement as shown.
                    if (idleCount == 11) {
                        Camera.shake = 0;
                        Camera.setFrozen(false);
                        resetLevel();
                        for (int i = 0; i < achievementSlots; i++) achievementShown[i] = achievementUnlocked[i];
                        return;
                    }
                } else if (idleCount == 11) {
                    if (key == 1 || key == 0x200 || key == 4 || key == 0x800) {
                        if (countdown > 0) {
                            countdown--;
                            return;
                        }
                    } else if (key == 2 || key == 0x8000 || key == 8 || key == 0x2000) {
                        if (charWidths[0] > (countdown + 1) * 11) {
                            countdown++;
                            return;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    public static void queueKey(int slot) {
        // Slot keys are dropped during play in mode 3.
        if (mode == 3 && currentState == 1) return;

        if (decoder != null && decoder.a_5() && !busy) {
            decoder.b(1);
            decoder.d(slot);
            buttonHeld[slot - 6] = true;
        }
    }

    /**
     * Unlike queueKey, this ignores busy, calls a_4 on the decoder first and passes -1 instead of
     * 1.
     */
    public static void queueKeyOverride(int slot) {
        if (mode == 3 && currentState == 1) return;

        if (decoder != null && decoder.a_5()) {
            decoder.a_4();
            decoder.b(-1);
            decoder.d(slot);
            buttonHeld[slot - 6] = true;
        }
    }

    /**
     * Each step is null-guarded, so this is harmless before a level has loaded or when called
     * twice.
     */
    private static void releaseResources() {
        if (levelData != null) {
            levelData.killAll();
        }

        towers = null;
        buffer2 = null;

        if (Pathfinder.openList != null) {
            Pathfinder.openList.clear();
        }
    }

    /**
     * Clears 16 of the layer slots but keeps 7 and 10, which drawStatus and drawPanel use, along
     * with 13 and 15. It then asks the VM to collect garbage.
     */
    public static void clearLayers() {
        layers[0] = null;
        layers[1] = null;
        layers[2] = null;
        layers[16] = null;
        layers[19] = null;
        layers[3] = null;
        layers[4] = null;
        layers[6] = null;
        layers[8] = null;
        layers[5] = null;
        layers[9] = null;
        layers[11] = null;
        layers[12] = null;
        layers[14] = null;
        layers[17] = null;
        layers[18] = null;
        System.gc();
    }

}
