/*
 * Draws one frame of the whole game screen from static state that other code in the class fills
 * in, choosing the picture by currentState: loading bars, a level briefing with paged text, menus,
 * a boot list, or the in-game view. The in-game view then branches on mode for a targeting sight,
 * a radar view or the normal side view, and on gameState for overlays such as a pause banner, an
 * achievement list or a popup. Most drawing goes through the Layer sprite banks and the shared
 * scratch buffers textBuffer, fontBuffer and charWidths, which are overwritten on each use. render
 * also changes a little state as it runs: it clears the one-shot paused2, steps the blink counter
 * hudValues[5], and times out the achievement popup through lastAchievement and soundStart.
 */
package unnamed;

public final class Battlefield
{

    public static byte gameState;
    public static byte borderStyle;
    public static byte mode;
    public static Player player;
    /**
     * Indexed through dataBuffer: render draws sprites[dataBuffer[k]] for k below activeSoldiers,
     * so dataBuffer holds indices into this array.
     */
    public static Enemy sprites[];
    public static byte dataBuffer[];
    public static int levelIndex;
    public static Tower actors2[];
    public static Building mines[];
    /**
     * Number of leading dataBuffer entries render treats as live soldiers.
     */
    public static int activeSoldiers;
    public static int frameCounter2;
    public static int frameCount2;
    public static int energy;
    public static int crateClassCount;
    /**
     * Each entry packs a spot position, with x in the low 16 bits and y in the next 16; activeIds
     * picks the entry for each active unit.
     */
    private static int cellCoords[] = new int[1153];
    private static int cellInfo[] = new int[1153];
    /**
     * Twelve slots kept in step with activeIds; render's ellipse loop runs over all 12 and skips
     * null slots.
     */
    private static Animation activeUnits[] = new Animation[12];
    private static int activeIds[] = new int[12];
    private static int entryY[] = new int[100];
    private static int queueA[] = new int[50];
    private static int buttonFlags[] = new int[4];
    public static boolean flipped;
    public static int currentLevel = -1;
    private static boolean redrawPending;
    private static Tower backdrop;
    private static Enemy cursor;
    private static int frameDeltas[] = {
        -2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024
    };
    private static boolean jumpHeld;
    private static int selectedSlot;
    private static boolean fireHeld;
    /**
     * Screen positions for the scan frame in mode 3, one {x, y} pair per selectedSlot, so
     * selectedSlot must stay within 0..3 when used as an index.
     */
    private static int levelRanges[][] = {
        {
            150, 150
        }, {
            180, 187
        }, {
            210, 225
        }, {
            240, 262
        }
    };
    /**
     * Drives the vertical bar in the radar view; 25 is the full-scale value that yields a 50 pixel
     * bar.
     */
    private static int hitCounter = 0;
    /**
     * Index of the highlighted boot-list item in state 9; it also selects the header and footer
     * strings.
     */
    private static int bootIndex = 0;
    /**
     * Chooses which screen render draws: 0 to 9, with 1 being in-game play.
     */
    private static int currentState;
    /**
     * When true, mode 3 and the default mode draw their HUD panels (weapon icons, health bar,
     * softkeys).
     */
    private static boolean gameOver;
    public static com.ea.sdk.l canvas;
    public static Object cachedObjects[];
    /**
     * Scratch string reused by most text drawing; each com.ea.sdk.j.a(id, textBuffer) call stores
     * its result back here, so its content only lasts until the next lookup.
     */
    public static com.ea.sdk.g textBuffer = new com.ea.sdk.g("");
    /**
     * Second scratch string for numbers and composed lines; fontBuffer.a_5(0) empties it before
     * each new line is built.
     */
    public static com.ea.sdk.g fontBuffer = new com.ea.sdk.g(64, 0);
    /**
     * Receives the wrap result for text drawn in a width; render reads charWidths[0] as the number
     * of wrapped lines and passes 1 as the first line to draw.
     */
    public static short charWidths[] = new short[128];
    public static int itemCount;
    /**
     * Rows indexed by level; render uses column 4 as a heading string id, column 5 as the briefing
     * body string id, and column 6 as flag bits checked with Util.hasFlag (2, 4, 8 and 16).
     */
    public static int levelData[][];
    public static int levelIndex2;
    /**
     * Only bit 1 is read here, to blink the weapon icon when cheatsEnabled is set.
     */
    private static long lastTick;
    /**
     * Positive while the hint is shown; its value also drives a 15-step blink of the hint icon.
     */
    private static int hintTimer = 0;
    /**
     * Shared HUD values: [1] current weapon icon id, [2] the number shown beside it, [4] blink
     * bits and [5] the blink countdown, which render both decrements and increments.
     */
    public static short hudValues[] = new short[6];
    public static boolean cheatsEnabled;
    private static Animation cursor2;
    /**
     * Two prepared lines shown under the cursor coordinates in the targeting view.
     */
    private static com.ea.sdk.g hudTexts[] = new com.ea.sdk.g[2];
    private static LevelMenu menu;
    /**
     * Percentage passed to drawProgressBar on the state 0 loading screen.
     */
    private static int exitTimer;
    /**
     * Loading step for the briefing screen: below 11 a progress bar shows, and at 11 the continue
     * prompt and page arrows appear.
     */
    private static int idleCount;
    /**
     * Current briefing page, counted from 0; each page shows 11 wrapped lines.
     */
    private static int countdown;
    /**
     * When true the briefing screen draws neither its text nor its prompt, only the progress bar.
     */
    private static boolean autoReplay;
    private static byte subState;
    private static short aimX2;
    private static short aimY2;
    private static short hudY2;
    static Layer layers[];
    public static boolean edgeEnabled;
    /**
     * Flat x, y pairs in world pixels for each enemy marker; render subtracts the camera offset
     * before drawing.
     */
    private static int enemyHomes[];
    /**
     * Cursor position in screen space with 8 fractional bits, hence the >> 8 before drawing.
     */
    private static int cursorX2;
    private static int cursorY2;
    /**
     * Flat x, y pairs with 8 fractional bits that render draws as marker positions for enemies in
     * state 1.
     */
    private static int enemyVelocities[];
    /**
     * One state per enemy marker: 1 uses the enemyVelocities position, 2 and 3 use enemyHomes; the
     * remaining count shown is its length minus killedEnemies.
     */
    private static byte enemyStates[];
    /**
     * Together with checkpointIndex gives the remaining count in the targeting HUD:
     * checkpointCount - checkpointIndex - 1, so 5 and 2 show 2.
     */
    private static int checkpointCount;
    private static int checkpointIndex;
    private static int killedEnemies;
    private static com.ea.sdk.b currentView;
    /**
     * When set, drawBackground is called again at the end of the in-game view, so it paints over
     * the overlays.
     */
    private static boolean hudDirty;
    /**
     * achievementUnlocked, achievementShown, achievementNew and achievementIds are parallel arrays
     * indexed by slot, with achievementSlots entries; slots from 20 on are linked to level slot -
     * 20.
     */
    public static boolean achievementUnlocked[] = null;
    private static boolean achievementShown[] = null;
    public static boolean achievementNew[] = null;
    public static int achievementIds[] = null;
    /**
     * Slot of the achievement popup to show, or -1 for none.
     */
    private static int lastAchievement;
    /**
     * Clock reading taken on the popup's first frame, or -1 before it starts; render resets it to
     * -1 once the popup ends.
     */
    private static long soundStart;
    public static int achievementSlots;
    /**
     * Scroll page of the achievement list: each step hides four more qualifying rows.
     */
    private static int keyRepeat = 0;
    /**
     * Eight-entry offset tables indexed by player.direction; each line of the aim guide runs from
     * the player to (cosAngles, angleX) or (projectileDx2, angleY) added to the player position,
     * so direction must be 0..7.
     */
    private static int cosAngles[] = {
        -53, 16, 78, 90, 53, -15, -78, -90
    };
    private static int projectileDx2[] = {
        54, 90, 78, 16, -54, -90, -79, -16
    };
    private static int angleX[] = {
        -77, -91, -55, 15, 78, 90, 53, -16
    };
    private static int angleY[] = {
        -77, -16, 52, 90, 78, 16, -54, -90
    };
    /**
     * One-shot flag: the next menu paint in state 2 clears it and queues key override 6.
     */
    private static boolean paused2 = false;
    
    public final void render(com.ea.sdk.h graphics)
    {
        // Any exception aborts the rest of this frame's drawing and is only printed, so a failure
        // in one branch leaves a partly drawn screen instead of stopping the caller.
        try {
            // Runs for every state before the switch, so each screen is drawn over a fresh
            // background with the graphics bound to both the text helper and Layer.
            drawBackground(graphics, 0);
            com.ea.sdk.j.a(graphics);
            Layer.bind(graphics);
            switch (currentState) {
                case 0: // '\0'
                    // Loading screen: fetches string 9 into the shared buffer and shows sprite
                    // frame 2 of bank 13 only once that bank is loaded.
                    textBuffer = com.ea.sdk.j.a(9, textBuffer);
                    Layer.setEnabled(false);
                    if (layers[13] != null) {
                        layers[13].drawFrame(2, 0, 0, 0);
                    }
                    Layer.restore();
                    drawProgressBar(graphics, exitTimer);
                    break;

                case 2: // '\002'
                    // The one-shot key override is queued only after the menu has painted at least
                    // once.
                    menu.paint(graphics);
                    if (paused2) {
                        paused2 = false;
                        queueKeyOverride(6);
                    }
                    break;

                case 3: // '\003'
                    // Only drawn when canvas.a_3() returns true; otherwise the frame keeps just
                    // the background.
                    if (canvas.a_3()) {
                        canvas.a(graphics);
                    }
                    break;

                case 4: // '\004'
                    // Briefing screen: heading from column 4, then the body from column 5 shown 11
                    // lines per page starting at page countdown.
                    if (!autoReplay) {
                        com.ea.sdk.j.a(cachedObjects[0]);
                        if (levelData != null && levelData[levelIndex2] != null) {
                            if ((textBuffer = com.ea.sdk.j.a(levelData[levelIndex2][4], textBuffer)) != null) {
                                // Headings 223 and 220 are wrapped to 210 pixels and lifted by one
                                // line height; any other heading is drawn as one line.
                                if (levelData[levelIndex2][4] == 223 || levelData[levelIndex2][4] == 220) {
                                    charWidths = com.ea.sdk.j.a(textBuffer, charWidths, 210, (short) 124);
                                    com.ea.sdk.j.a(textBuffer, charWidths, 1, charWidths[0], 120, 37 - com.ea.sdk.j.b(), 17);
                                } else {
                                    com.ea.sdk.j.a(textBuffer, 120, 37, 17);
                                }
                            }
                            if ((textBuffer = com.ea.sdk.j.a(levelData[levelIndex2][5], textBuffer)) != null)
                            {
                                charWidths = com.ea.sdk.j.a(textBuffer, charWidths, 210, (short) 124);
                                // Lines on the current page are the lines left, capped at 11: with
                                // 25 lines and countdown 2 that is 25 - 22 = 3.
                                int i1 = charWidths[0] - countdown * 11 <= 11 ? charWidths[0] - countdown * 11 : 11;
                                com.ea.sdk.j.a(textBuffer, charWidths, countdown * 11 + 1, i1, 15, 75, 20);
                                // Counts pages as one plus one per further full or partial block
                                // of 11 lines: 25 lines give k1 = 14 then 3, so j1 = 3; 11 or
                                // fewer lines give 1.
                                int j1 = 1;
                                for (int k1 = charWidths[0] - 11; k1 > 0; k1 -= 11) {
                                    j1++;
                                }

                                // The "n / total" page counter appears only for more than one
                                // page, and the arrows only once loading reached step 11: left
                                // when not on the first page, right when not on the last.
                                if (j1 > 1) {
                                    fontBuffer.a_5(0);
                                    fontBuffer.a(countdown + 1).a(" / ");
                                    fontBuffer.a(j1);
                                    com.ea.sdk.j.a(fontBuffer, 120, 299, 33);
                                    if (idleCount == 11) {
                                        Layer.setEnabled(false);
                                        if (countdown > 0) {
                                            layers[7].drawFrame(43, 98, 291, 0);
                                        }
                                        if (countdown < j1 - 1) {
                                            layers[7].drawFrame(44, 142, 291, 0);
                                        }
                                    }
                                }
                                Layer.restore();
                            }
                        }
                    }
                    // Once loading is done the prompt string 66 is centered by (240 - width) >> 1;
                    // before that the bar shows (idleCount + 1) * 100 / 12 percent, so step 5
                    // gives 50.
                    if (idleCount >= 11 && !autoReplay) {
                        com.ea.sdk.j.a(cachedObjects[0]);
                        textBuffer = com.ea.sdk.j.a(66, textBuffer);
                        com.ea.sdk.j.a(textBuffer, 240 - com.ea.sdk.j.a(textBuffer) >> 1, 255, 6);
                    } else {
                        drawProgressBar(graphics, (idleCount + 1) * 100 / 12);
                    }
                    break;

                case 5: // '\005'
                    showMenu(62);
                    break;

                case 6: // '\006'
                    // Draws currentView centered on the 240 by 300 screen.
                    graphics.a(currentView, 120, 150, 3);
                    break;

                case 7: // '\007'
                    showMenu(138);
                    break;

                case 8: // '\b'
                    showMenu(menu.focusId);
                    break;

                case 1: // '\001'
                    // Cleared at both ends of the in-game branch; the labeled block lets early
                    // exits with break draw still reach the reset after it.
                    redrawPending = false;
                    draw: {
                        // gameState 9 replaces the whole play view with the menu list drawn from y
                        // 78.
                        if (gameState == 9) {
                            Layer.setEnabled(false);
                            prepareOverlay();
                            menu.paintList(graphics, 78, false);
                            restoreClip();
                            Layer.restore();
                        } else if (gameState == 11) {
                            Layer.setEnabled(false);
                            prepareOverlay();
                            int rowY = 78;
                            // rows scrolled above the list are counted but not drawn
                            int row = -(keyRepeat << 2);
                            com.ea.sdk.j.a(cachedObjects[0]);
                            // A slot qualifies when it is new, or unlocked but not yet shown; the
                            // break after the fourth drawn row caps each page at four rows.
                            for (int slot = 0; slot < achievementSlots; slot++) {
                                if (achievementNew[slot] || !achievementShown[slot] && achievementUnlocked[slot]) {
                                    if (++row > 4) {
                                        break;
                                    }
                                    if (row > 0) {
                                        textBuffer = com.ea.sdk.j.a(achievementIds[slot], textBuffer);
                                        fontBuffer.a_5(0);
                                        fontBuffer.a(textBuffer);
                                        if (slot >= 20) {
                                            // Slots from 20 on belong to level slot - 20 and are
                                            // dropped, without using up a row, when that level
                                            // lacks flag 8; slots 23 and 25 are always dropped
                                            // this way.
                                            if (!Util.hasFlag(levelData[slot - 20][6], 8) || slot == 23 || slot == 25) {
                                                row--;
                                                continue;
                                            }
                                            // Slots 24 and 26 wait for slots 23 and 25 to unlock;
                                            // skipped here they still keep the row they counted,
                                            // so that page shows one entry fewer.
                                            if (slot == 24 && !achievementUnlocked[23] || slot == 26 && !achievementUnlocked[25]) {
                                                continue;
                                            }
                                            // Level-linked entries append the level's heading
                                            // string in quotes after the achievement name.
                                            fontBuffer.a("\"");
                                            textBuffer = com.ea.sdk.j.a(levelData[slot - 20][4], textBuffer);
                                            fontBuffer.a(textBuffer);
                                            fontBuffer.a("\"");
                                        }
                                        layers[10].drawFrame(5, 118, rowY, 0);
                                        charWidths = com.ea.sdk.j.a(fontBuffer, charWidths, 200, (short) 124);
                                        com.ea.sdk.j.a(fontBuffer, charWidths, 1, charWidths[0], 38, rowY + 21 - 4, 6);
                                        // Rows are 43 pixels apart, text sitting 17 pixels below
                                        // the row top.
                                        rowY += 43;
                                    }
                                }
                            }
                            restoreClip();
                            Layer.restore();
                        } else {
                            // Normal play view: clip to the full screen, draw the terrain, then
                            // bind Layer to the graphics again before the sprites.
                            graphics.d(0, 0, 240, 300);
                            Terrain.draw(graphics);
                            Layer.bind(graphics);
                            com.ea.sdk.j.a(cachedObjects[0]);
                            switch (mode) {
                                // Mode 2 is the targeting view: world, crosshair, readouts and
                                // enemy markers.
                                case 2:
                                    Layer.setCameraRelative(true);
                                    drawWorld(graphics);
                                    // gameState 12 shades the world and leaves the whole block, so
                                    // no HUD, markers or overlays are drawn.
                                    if (gameState == 12) {
                                        shadeRect(graphics, 0, 0, 240, 300);
                                        break draw;
                                    }
                                    // Level flag 16 hides the whole targeting HUD, including the
                                    // enemy markers further down.
                                    if (!Util.hasFlag(levelData[levelIndex2][6], 16)) {
                                        Layer.setEnabled(false);
                                        layers[5].drawFrame(24, 120, 150, 3);
                                        Layer.restore();
                                        // The angle readout is a fresh random value from 567790 to
                                        // 567990 every frame, so it flickers.
                                        int angle = Util.randomBetween(567790, 567990);
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("ANG:");
                                        fontBuffer.a(angle);
                                        com.ea.sdk.j.a(fontBuffer, 240, 0, 24);
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("GBU-28 : ");
                                        fontBuffer.a(checkpointCount - checkpointIndex - 1);
                                        int lineHeight = com.ea.sdk.j.b();
                                        int textWidth = com.ea.sdk.j.a(fontBuffer);
                                        int panelY = 276 - lineHeight;
                                        // edgeEnabled hides both bottom panels (remaining count
                                        // and enemy count) and the cursor and marker sprites
                                        // below.
                                        if (!edgeEnabled) {
                                            drawPanel(graphics, 7829367, 2, panelY, textWidth + 4, lineHeight + 4);
                                            com.ea.sdk.j.a(fontBuffer, 4 + textWidth / 2, panelY + 2, 17);
                                            if (enemyStates != null) {
                                                fontBuffer.a_5(0);
                                                textBuffer = com.ea.sdk.j.a(60, textBuffer);
                                                fontBuffer.a(textBuffer).a(" : ");
                                                fontBuffer.a(enemyStates.length - killedEnemies);
                                                lineHeight = com.ea.sdk.j.b();
                                                int countWidth = com.ea.sdk.j.a(fontBuffer);
                                                // The enemy count panel is right-aligned with a 6
                                                // pixel margin: x = 234 - width, box 4 pixels wider
                                                // than the text.
                                                int countX = 234 - countWidth;
                                                int countY = 276 - lineHeight;
                                                drawPanel(graphics, 7829367, countX, countY, countWidth + 4, lineHeight + 4);
                                                com.ea.sdk.j.a(fontBuffer, countX + 2 + countWidth / 2, countY + 2, 17);
                                            }
                                        }
                                        // Centers the four left-side lines, each line high with 2
                                        // pixel gaps: total 4 * lineHeight + 6, so a 12 pixel line
                                        // gives (300 - 48 - 6) >> 1 = 123.
                                        int textY = 300 - (lineHeight << 2) - 6 >> 1;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a(Camera.coordBase + cursorX2);
                                        com.ea.sdk.j.a(fontBuffer, 0, textY, 20);
                                        textY += lineHeight + 2;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a(Camera.offsetY + cursorY2);
                                        com.ea.sdk.j.a(fontBuffer, 0, textY, 20);
                                        textY += lineHeight + 2;
                                        com.ea.sdk.j.a(hudTexts[0], 0, textY, 20);
                                        com.ea.sdk.j.a(hudTexts[1], 0, textY + (lineHeight + 2), 20);
                                        // vertical lettering along the right edge
                                        int letterY = 300 - lineHeight * 9 - 10 - 51 >> 1;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("N");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 2;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("T");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 17;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("S");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 2;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("F");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 17;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("O");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 2;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("Z");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 17;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("T");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 2;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("G");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        letterY += lineHeight + 2;
                                        fontBuffer.a_5(0);
                                        fontBuffer.a("T");
                                        com.ea.sdk.j.a(fontBuffer, 240, letterY, 24);
                                        drawSoftkeys(graphics);
                                    }
                                    drawEffects(graphics);
                                    restoreClip();
                                    if (!edgeEnabled) {
                                        Layer.setEnabled(false);
                                        // Cursor and enemy positions are stored with 8 fractional
                                        // bits and shifted down here; enemyHomes values are
                                        // already whole pixels in world space.
                                        layers[5].drawFrame(25, cursorX2 >> 8, cursorY2 >> 8, 0);
                                        if (!Util.hasFlag(levelData[levelIndex2][6], 16) && enemyStates != null && enemyVelocities != null) {
                                            for (int k = 0; k < enemyVelocities.length >> 1; k++) {
                                                if (enemyStates[k] == 1) {
                                                    layers[5].drawFrame(0, enemyVelocities[k * 2] >> 8, enemyVelocities[k * 2 + 1] >> 8, 0);
                                                } else if (enemyStates[k] == 2) {
                                                    // An enemy in state 2 switches from frame 22 to
                                                    // frame 23 when the cursor comes within 20 pixels of
                                                    // its home by Util.distance.
                                                    if (Util.distance((cursorX2 >> 8) - (enemyHomes[k * 2] - Camera.offsetX),
                                                            (cursorY2 >> 8) - (enemyHomes[k * 2 + 1] - Camera.offsetY)) > 20) {
                                                        layers[5].drawFrame(22, enemyHomes[k * 2] - Camera.offsetX, enemyHomes[k * 2 + 1] - Camera.offsetY, 0);
                                                    } else {
                                                        layers[5].drawFrame(23, enemyHomes[k * 2] - Camera.offsetX, enemyHomes[k * 2 + 1] - Camera.offsetY, 0);
                                                    }
                                                } else if (enemyStates[k] == 3) {
                                                    layers[5].drawFrame(1, enemyHomes[k * 2] - Camera.offsetX, enemyHomes[k * 2 + 1] - Camera.offsetY, 0);
                                                }
                                            }
                                        }
                                        Layer.restore();
                                    }
                                    break;

                                // Mode 3: world plus scan overlays; holding jump shows the full
                                // radar and holding fire or not chooses which scan rule applies.
                                case 3:
                                    Layer.setCameraRelative(true);
                                    drawWorld(graphics);
                                    if (!redrawPending) {
                                        Layer.setEnabled(false);
                                        drawEffects(graphics);
                                        restoreClip();
                                        // Scanning needs jump released and a selectedSlot in range
                                        // for the fire state: below 4 with fire held, 0 or more
                                        // without it.
                                        boolean scanning = !jumpHeld && (fireHeld && selectedSlot < levelRanges.length || !fireHeld && selectedSlot >= 0);
                                        if (jumpHeld && !scanning) {
                                            // Set while the radar is drawn; the dialog and cursor
                                            // checks after the mode switch read it.
                                            redrawPending = true;
                                            Layer.setEnabled(false);
                                            graphics.d(0, 0, 240, 300);
                                            layers[11].drawFrame(0, 120, 150, 0);
                                            Layer.restore();
                                            // far-away targets get a marker on the edge of the radar
                                            if (cursor != null) {
                                                int dx = ((Entity) cursor).worldX - Camera.centerX();
                                                int dy = ((Entity) cursor).worldY - Camera.centerY();
                                                // Clamping to ±70000 keeps dx * radius inside int
                                                // range: 70000 * 17920 is about 1.25 billion.
                                                if (dx > 70000) {
                                                    dx = 70000;
                                                }
                                                if (dx < -70000) {
                                                    dx = -70000;
                                                }
                                                if (dy > 70000) {
                                                    dy = 70000;
                                                }
                                                if (dy < -70000) {
                                                    dy = -70000;
                                                }
                                                int dist;
                                                // Targets within 8320 get no edge marker; farther
                                                // ones are projected onto a circle a quarter of the
                                                // radar frame's width plus 20 pixels from the
                                                // center.
                                                if ((dist = Util.distance(dx, dy)) > 8320) {
                                                    Layer.setEnabled(true);
                                                    layers[11].measureFrame(0, 0, 0, 0);
                                                    Layer.restore();
                                                    // The radius has 8 fractional bits: a 200 pixel wide
                                                    // frame gives (50 + 20) << 8 = 17920, so a target
                                                    // straight right lands 70 pixels right of center
                                                    // after the final >> 8.
                                                    int radius = (Layer.frameBounds[2] - Layer.frameBounds[0]) / 4 + 20 << 8;
                                                    int markerX = Camera.centerX() + dx * radius / dist >> 8;
                                                    int markerY = Camera.centerY() + dy * radius / dist >> 8;
                                                    graphics.a(16711680);
                                                    graphics.b(markerX - Camera.offsetX - 4, markerY - Camera.offsetY - 4, 8, 8, 0, 360);
                                                }
                                            }
                                            if (backdrop != null) {
                                                // Same projection as for the cursor, for the
                                                // backdrop tower.
                                                int dx = ((Entity) backdrop).worldX - Camera.centerX();
                                                int dy = ((Entity) backdrop).worldY - Camera.centerY();
                                                if (dx > 70000) {
                                                    dx = 70000;
                                                }
                                                if (dx < -70000) {
                                                    dx = -70000;
                                                }
                                                if (dy > 70000) {
                                                    dy = 70000;
                                                }
                                                if (dy < -70000) {
                                                    dy = -70000;
                                                }
                                                int dist;
                                                if ((dist = Util.distance(dx, dy)) > 8320) {
                                                    Layer.setEnabled(true);
                                                    layers[11].measureFrame(0, 0, 0, 0);
                                                    Layer.restore();
                                                    int radius = (Layer.frameBounds[2] - Layer.frameBounds[0]) / 4 + 20 << 8;
                                                    int markerX = Camera.centerX() + dx * radius / dist >> 8;
                                                    int markerY = Camera.centerY() + dy * radius / dist >> 8;
                                                    graphics.a(65280);
                                                    graphics.b(markerX - Camera.offsetX - 4, markerY - Camera.offsetY - 4, 8, 8, 0, 360);
                                                }
                                            }
                                            if (hitCounter > 0) {
                                                // Scales hitCounter to at most 50 pixels: 25 gives
                                                // 100 * 50 / 100 = 50 and 10 gives 40 * 50 / 100 =
                                                // 20; the bar grows upward from y 230.
                                                int barLength = hitCounter * 100 / 25 * 50 / 100;
                                                graphics.a(65280);
                                                graphics.a(120, 230, 120, 230 - barLength);
                                            }
                                            Layer.restore();
                                        } else if (scanning) {
                                            Layer.setEnabled(false);
                                            layers[11].drawFrame(0, levelRanges[selectedSlot][0], levelRanges[selectedSlot][1], 0);
                                            Layer.restore();
                                        }
                                        if (gameOver) {
                                            Layer.setEnabled(false);
                                            if (flipped && currentLevel >= 0) {
                                                // The current font is saved and put back around the
                                                // message, so the rest of the HUD keeps its font.
                                                Object previousFont = com.ea.sdk.j.a();
                                                com.ea.sdk.j.a(cachedObjects[0]);
                                                formatMessage(currentLevel, fontBuffer);
                                                com.ea.sdk.j.a(fontBuffer, 120, 0, 1);
                                                com.ea.sdk.j.a(previousFont);
                                            }
                                            // Level flag 4 hides the backdrop health bar;
                                            // otherwise its fill is barWidth * health / maxHealth,
                                            // so an 80 pixel bar at 30 of 60 fills 40 pixels.
                                            if (!Util.hasFlag(levelData[levelIndex2][6], 4)) {
                                                layers[10].measureFrame(30, 0, 0, 0);
                                                layers[10].drawFrame(30, 240 - Layer.frameBounds[2], -Layer.frameBounds[1], 0);
                                                int barWidth = Layer.frameBounds[2] - Layer.frameBounds[0];
                                                int barY = Layer.frameBounds[3] - Layer.frameBounds[1];
                                                int filled = barWidth * backdrop.health / backdrop.maxHealth;
                                                // In state 6 only the empty bar frame is drawn.
                                                if (((Entity) backdrop).state != 6) {
                                                    graphics.a(1175057);
                                                    graphics.c(240 - barWidth, barY, filled, 10);
                                                }
                                            }
                                            layers[10].measureFrame(29, 0, 0, 0);
                                            layers[10].drawFrame(29, 0 - Layer.frameBounds[0], 235, 0);
                                            drawSoftkeys(graphics);
                                            Layer.restore();
                                        }
                                        Layer.restore();
                                    }
                                    break;

                                default:
                                    // Aim guide: only for a kind 2 player who is free to act, and
                                    // only in gameState 0; two lines fan out from the player's
                                    // position by direction.
                                    if (player.getKind() == 2 && ((Entity) player).state != 8 && !player.locked && !player.frozen) {
                                        if (gameState == 0) {
                                            int px = (((Entity) player).worldX >> 8) - Camera.offsetX;
                                            int py = (((Entity) player).worldY >> 8) - Camera.offsetY;
                                            layers[10].drawFrame(Player.aimFrames[player.direction], px, py, 0);
                                            graphics.a(10027008);
                                            graphics.a(px + cosAngles[player.direction], py + angleX[player.direction], px, py);
                                            graphics.a(px + projectileDx2[player.direction], py + angleY[player.direction], px, py);
                                        }
                                    }
                                    // Soldier overlays: state 13 adds frame 28; otherwise a
                                    // soldier with an active linked unit gets a health frame.
                                    for (int k = 0; k < activeSoldiers; k++) {
                                        Enemy enemy = sprites[dataBuffer[k]];
                                        if (((Entity) enemy).state == 13) {
                                            enemy.anim.draw(graphics, enemy.posX >> 8, enemy.posY >> 8);
                                            enemy.anim.draw(graphics, 28, enemy.posX >> 8, enemy.posY >> 8);
                                        } else if (enemy.linkedUnit != null && enemy.linkedUnit.isActive()) {
                                            enemy.anim.draw(graphics, enemy.posX >> 8, enemy.posY >> 8);
                                            // health bar frame by remaining third
                                            if (((Entity) enemy.linkedUnit).stats[1] < ((Entity) enemy.linkedUnit).stats[2] / 3) {
                                                enemy.anim.draw(graphics, 29, enemy.posX >> 8, enemy.posY >> 8);
                                            } else if (((Entity) enemy.linkedUnit).stats[1] < 2 * ((Entity) enemy.linkedUnit).stats[2] / 3) {
                                                enemy.anim.draw(graphics, 30, enemy.posX >> 8, enemy.posY >> 8);
                                            } else {
                                                enemy.anim.draw(graphics, 31, enemy.posX >> 8, enemy.posY >> 8);
                                            }
                                        }
                                    }
                                    // Levels 7 and 8 mark each active unit's spot with five nested
                                    // ellipses, each one pixel smaller on every side.
                                    if (levelIndex2 == 7 || levelIndex2 == 8) {
                                        for (int k = 0; k < 12; k++) {
                                            if (activeUnits[k] != null) {
                                                // Unpacks the spot: low 16 bits x, next 16 bits y.
                                                int spotX = cellCoords[activeIds[k]] & 0xffff;
                                                int spotY = cellCoords[activeIds[k]] >> 16 & 0xffff;
                                                int shades[] = {11193378, 9808935, 8358957, 6908723, 5458489};
                                                for (int ring = 0; ring < 5; ring++) {
                                                    graphics.a(shades[ring]);
                                                    // The outer ellipse is 160 by 80, centered 5 pixels
                                                    // above the spot.
                                                    graphics.a(spotX - Camera.offsetX - 80 + ring, spotY - Camera.offsetY - 40 - 5 + ring,
                                                            160 - (ring << 1), 80 - (ring << 1), 0, 360);
                                                }
                                            }
                                        }
                                    }
                                    if (player.mount != null) {
                                        // A mount with drawOrder 1 is drawn behind the world, any
                                        // other value in front.
                                        if (player.mount.drawOrder == 1) {
                                            player.mount.draw(graphics);
                                            drawWorld(graphics);
                                        } else {
                                            drawWorld(graphics);
                                            player.mount.draw(graphics);
                                        }
                                    } else {
                                        drawWorld(graphics);
                                    }
                                    // The trailing gameState != 1 rules out the state 1 case, so
                                    // the HUD only shows in gameState 0 or in gameState 4 with
                                    // subState 7.
                                    if ((gameState == 0 || gameState == 4 && subState == 7 || gameState == 1) && gameState != 1) {
                                        if (gameOver) {
                                            layers[7].measureFrame(0, 0, 0, 0);
                                            layers[7].drawFrame(0, 5, 291 - Layer.frameBounds[3], 0);
                                            int frameWidth = Layer.frameBounds[2];
                                            int frameHeight = Layer.frameBounds[3];
                                            short iconId;
                                            boolean highlighted;
                                            // Icon choice: -1 in state 8; the current weapon
                                            // hudValues[1] while the player can act and level flag
                                            // 2 is unset; -3 otherwise. With cheats on the weapon
                                            // icon follows bit 1 of lastTick.
                                            if (((Entity) player).state == 8) {
                                                iconId = -1;
                                                highlighted = true;
                                            } else if (!player.locked && !player.frozen && ((Entity) player).state != 13
                                                    && !Util.hasFlag(levelData[levelIndex2][6], 2)) {
                                                iconId = hudValues[1];
                                                highlighted = !cheatsEnabled || (lastTick & 2L) != 0L;
                                            } else {
                                                iconId = -3;
                                                highlighted = true;
                                            }
                                            drawWeaponIcon(iconId, frameWidth, frameHeight, highlighted, false);
                                            // The number hudValues[2] is shown beside the icon
                                            // except for weapon 1 or when the player cannot act;
                                            // then frame 21 of bank 5 takes its place.
                                            if (hudValues[1] != 1 && ((Entity) player).state != 8 && ((Entity) player).state != 13
                                                    && !player.locked && !player.frozen && !Util.hasFlag(levelData[levelIndex2][6], 2)) {
                                                com.ea.sdk.j.a(cachedObjects[0]);
                                                layers[7].measureFrame(8, 0, 0, 0);
                                                fontBuffer.a_5(0);
                                                fontBuffer.a(hudValues[2]);
                                                com.ea.sdk.j.a(fontBuffer, 5 + (Layer.frameBounds[2] >> 1), getBaseY(), 17);
                                            } else {
                                                layers[7].measureFrame(8, 0, 0, 0);
                                                layers[5].drawFrame(21, 5 + (Layer.frameBounds[2] >> 1), getBaseY(), 17);
                                            }
                                            boolean blinkOn = true;
                                            // While any blink bit is set the counter runs a
                                            // 14-frame cycle, off for the 7 frames where
                                            // hudValues[5] % 14 < 7.
                                            if (hudValues[4] != 0) {
                                                if (hudValues[5] % 14 < 7) {
                                                    blinkOn = false;
                                                }
                                                // When the countdown reaches 0 it restarts at 28 if
                                                // the companion is in state 0, else the blink bits
                                                // are cleared and blinking stops.
                                                if (hudValues[5]-- == 0) {
                                                    if (player.companion != null && ((Entity) player.companion).state == 0) {
                                                        hudValues[5] = 28;
                                                    } else {
                                                        hudValues[4] = 0;
                                                    }
                                                }
                                            }
                                            // The swap indicator needs several weapons, state 8 or
                                            // an active companion, and blinks only when bit 0 of
                                            // hudValues[4] is set.
                                            if ((player.weaponCount > 1 || ((Entity) player).state == 8
                                                    || player.companion != null && ((Entity) player.companion).state == 0)
                                                    && !Util.hasFlag(levelData[levelIndex2][6], 2) && (blinkOn || (hudValues[4] & 1) == 0)) {
                                                layers[7].measureFrame(7, 0, 0, 0);
                                                layers[7].drawFrame(7, 10, 299 - Layer.frameBounds[3], 0);
                                            }
                                            // An active companion replaces the weapon list with
                                            // its own slot -1, which blinks.
                                            if (!Util.hasFlag(levelData[levelIndex2][6], 2)) {
                                                if (player.companion != null && ((Entity) player.companion).state == 0) {
                                                    if (blinkOn) {
                                                        drawWeaponSlot(-1, frameHeight);
                                                    }
                                                } else {
                                                    for (int w = 0; w < player.weaponCount; w++) {
                                                        if (w != player.currentWeapon) {
                                                            if (!blinkOn) {
                                                                // each weapon type blinks by its own bit
                                                                boolean visible;
                                                                // Weapon types 0 to 3 map to blink bits 0x10, 8, 4
                                                                // and 2; a set bit hides that weapon during the off
                                                                // half of the cycle.
                                                                switch (((Entity) player.weapons[w]).stats[0]) {
                                                                    case 0:
                                                                        visible = (hudValues[4] & 0x10) == 0;
                                                                        break;
                                                                    case 1:
                                                                        visible = (hudValues[4] & 8) == 0;
                                                                        break;
                                                                    case 2:
                                                                        visible = (hudValues[4] & 4) == 0;
                                                                        break;
                                                                    case 3:
                                                                        visible = (hudValues[4] & 2) == 0;
                                                                        break;
                                                                    default:
                                                                        visible = true;
                                                                        break;
                                                                }
                                                                if (!visible) {
                                                                    continue;
                                                                }
                                                            }
                                                            drawWeaponSlot(((Entity) player.weapons[w]).stats[0], frameHeight);
                                                        }
                                                    }
                                                    // The current weapon is skipped in the loop and
                                                    // added back only in state 8.
                                                    if (((Entity) player).state == 8) {
                                                        drawWeaponSlot(((Entity) player.weapons[player.currentWeapon]).stats[0], frameHeight);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    drawEffects(graphics);
                                    // Unlike the HUD check above, this one includes gameState 1,
                                    // so the message also shows in that state.
                                    if ((gameState == 0 || gameState == 4 && subState == 7 || gameState == 1) && flipped && currentLevel >= 0) {
                                        Object previousFont = com.ea.sdk.j.a();
                                        com.ea.sdk.j.a(cachedObjects[0]);
                                        formatMessage(currentLevel, fontBuffer);
                                        com.ea.sdk.j.a(fontBuffer, 120, 0, 1);
                                        com.ea.sdk.j.a(previousFont);
                                    }
                                    restoreClip();
                                    break;
                            }
                            // After the mode view, gameState 2 shades the screen and centers
                            // string 8 in the second font.
                            if (gameState == 2) {
                                shadeRect(graphics, 0, 0, 240, 300);
                                textBuffer = com.ea.sdk.j.a(8, textBuffer);
                                com.ea.sdk.j.a(cachedObjects[1]);
                                com.ea.sdk.j.a(textBuffer, 120, 150, 3);
                                restoreClip();
                            } else if (gameState == 10) {
                                shadeRect(graphics, 0, 0, 240, 300);
                                textBuffer = com.ea.sdk.j.a(216, textBuffer);
                                com.ea.sdk.j.a(cachedObjects[1]);
                                Layer.setEnabled(false);
                                graphics.a(0);
                                shadeRect(graphics, 0, 141, 240, 40);
                                layers[10].drawFrame(0, 20, 170, 0);
                                Layer.restore();
                                restoreClip();
                                com.ea.sdk.j.a(textBuffer, 120, 150, 3);
                            } else {
                                // In mode 3 with jump held, the dialog only shows once the radar
                                // has been drawn this frame.
                                if (gameState == 3 && (mode != 3 || redrawPending || !jumpHeld)) {
                                    drawDialog(graphics);
                                }
                                // Cursor and flashing dialog only show when the camera is not
                                // scrolling.
                                if (gameState == 4 && (mode != 3 || redrawPending || !jumpHeld) && Camera.scrollState == 0) {
                                    Layer.setEnabled(false);
                                    // A flashing cursor advances the same hudValues[5] counter the
                                    // HUD blink decrements, showing on 7 of every 14 frames.
                                    if (!cursor2.isFlashing() || hudValues[5]++ % 14 < 7) {
                                        if (subState == 7) {
                                            cursor2.drawHighlighted(graphics, aimX2, aimY2);
                                        } else {
                                            cursor2.draw(graphics, aimX2, aimY2);
                                        }
                                    }
                                    Layer.restore();
                                    if (cursor2.isFlashing()) {
                                        drawDialog(graphics);
                                    }
                                }
                                if (lastAchievement != -1) {
                                    // In level 6 a level-linked achievement is dropped without a
                                    // popup, and leaving the block also skips the hint and menu
                                    // overlays for this frame.
                                    if (levelIndex2 == 6 && lastAchievement >= 20) {
                                        lastAchievement = -1;
                                        break draw;
                                    }
                                    if (soundStart == -1L) {
                                        soundStart = com.ea.sdk.k.a();
                                    }
                                    // the popup stays up for six seconds
                                    if (com.ea.sdk.k.a() < soundStart + 6000L) {
                                        graphics.a(0);
                                        shadeRect(graphics, 0, 20, 240, 57);
                                        Layer.setEnabled(false);
                                        layers[10].drawFrame(0, 20, 49, 0);
                                        Layer.restore();
                                        textBuffer = com.ea.sdk.j.a(achievementIds[lastAchievement], textBuffer);
                                        fontBuffer.a_5(0);
                                        fontBuffer.a(textBuffer);
                                        // The popup quotes the current level's heading, unlike the
                                        // list view, which uses level slot - 20.
                                        if (lastAchievement >= 20) {
                                            fontBuffer.a("\"");
                                            textBuffer = com.ea.sdk.j.a(levelData[levelIndex2][4], textBuffer);
                                            fontBuffer.a(textBuffer);
                                            fontBuffer.a("\"");
                                        }
                                        com.ea.sdk.j.a(cachedObjects[0]);
                                        charWidths = com.ea.sdk.j.a(fontBuffer, charWidths, 200, (short) 124);
                                        com.ea.sdk.j.a(fontBuffer, charWidths, 1, charWidths[0], 138, 55, 3);
                                        textBuffer = com.ea.sdk.j.a(47, textBuffer);
                                        com.ea.sdk.j.a(cachedObjects[0]);
                                        com.ea.sdk.j.a(textBuffer, 120, 20, 17);
                                    } else {
                                        lastAchievement = -1;
                                        soundStart = -1L;
                                    }
                                }
                                // The icon blinks on a 15-tick cycle: hidden while hintTimer / 5 %
                                // 3 is 0, so 0 to 4 are hidden and 5 to 14 shown.
                                if (hintTimer / 5 % 3 > 0) {
                                    Layer.setEnabled(false);
                                    layers[7].drawFrame(45, 11, 12, 0);
                                    Layer.restore();
                                }
                                if (hintTimer > 0) {
                                    com.ea.sdk.j.a(cachedObjects[0]);
                                    // The hint text stays up for as long as hintTimer is positive,
                                    // without blinking.
                                    com.ea.sdk.j.a(textBuffer = com.ea.sdk.j.a(319, textBuffer), 23, 8, 6);
                                }
                                Layer.setEnabled(false);
                                // Menu overlays for gameState 6 and 7 draw last, above the play
                                // view and popups.
                                if (gameState == 6 || gameState == 7) {
                                    menu.paintOverlay(graphics);
                                }
                                if (hudDirty) {
                                    drawBackground(graphics, 0);
                                }
                                Layer.restore();
                            }
                        }
                    }
                    redrawPending = false;
                    break;

                case 9: // '\t'
                    // Boot list: header text for the highlighted item at the top, all items in a
                    // column around the screen middle, footer at the bottom left.
                    com.ea.sdk.j.a(cachedObjects[0]);
                    com.ea.sdk.j.a(bootIndex, 1, textBuffer);
                    com.ea.sdk.j.a(textBuffer, 120, 16, 17);
                    com.ea.sdk.j.a(cachedObjects[0]);
                    int last = com.ea.sdk.j.b();
                    // Centers the item column on y 150: 5 items of 14 pixels start at 150 - 35 =
                    // 115.
                    int l2 = 150 - (last * itemCount >> 1);
                    for (int i3 = 0; i3 < itemCount; i3++) {
                        com.ea.sdk.j.a(i3, 0, textBuffer);
                        // The highlighted item uses the second font, which is then switched back
                        // for the next rows.
                        if (i3 == bootIndex) {
                            com.ea.sdk.j.a(cachedObjects[1]);
                            com.ea.sdk.j.a(textBuffer, 120, l2, 17);
                            com.ea.sdk.j.a(cachedObjects[0]);
                        } else {
                            com.ea.sdk.j.a(textBuffer, 120, l2, 1);
                        }
                        l2 += last;
                    }

                    com.ea.sdk.j.a(bootIndex, 2, textBuffer);
                    com.ea.sdk.j.a(textBuffer, 0, 300, 36);
                    break;
            }
        } catch (Exception e) {
            Exception exception1 = e;
            e.printStackTrace();
        }
    }

}
