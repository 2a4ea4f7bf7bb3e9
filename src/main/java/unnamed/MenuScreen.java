/*
 * Runs the front-end menus as a state machine over nine screens, numbered 0 to 8 and held in mode.
 * handleKey turns input into cursor moves or actions, update advances per-frame timers and counts,
 * and paint draws the current screen. Screen changes go through pushMode and popMode, which keep a
 * bounded stack of earlier modes, save each mode's cursor and then call beginTransition. That
 * transition closes a frame over the screen, and update calls setMode only once the frame is fully
 * closed, so the new screen is revealed as it reopens. Input is ignored while a transition runs,
 * and most screens share Game's text, line-break and sprite buffers.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * One menu instance holds the per-mode cursor, mode stack and transition state, while the entry
 * lists and the continue and optional-entry flags are static and refreshed by setMode.
 */
public final class MenuScreen {
    /**
     * Cursor of the current mode: a row index in modes 0 to 3, a visible-objective row in mode 4,
     * a levelTable index in mode 6 and a page number in mode 7.
     */
    public int selectedIndex;
    private int mode;
    /**
     * Heading image for mode 7, set by applyEntry; null means no heading is drawn.
     */
    private com.ea.sdk.b titleImage = null;
    /**
     * Wrapped body text for mode 7, set by applyEntry; null means no body is drawn.
     */
    private com.ea.sdk.b banner = null;
    /**
     * Message id shown by mode 8 and passed on by requestMode; -1 means none.
     */
    public int pendingId = -1;
    public boolean animating;
    public boolean animReverse;
    /**
     * Mode that update applies through setMode once the closing half of a transition ends.
     */
    public int pendingMode;
    /**
     * Half the open gap of the transition frame in pixels: 90 is fully open and 0 is fully closed.
     */
    public int slideOffset;
    /**
     * Set when the closing half ends; together with slideOffset == 0 it tells update to switch
     * modes.
     */
    public boolean animDone;
    /**
     * Last cursor of each mode, indexed by mode number, so nine slots cover modes 0 to 8.
     */
    private byte[] savedCursors;
    /**
     * Stack of modes to return to; stackDepth is incremented before writing, so only slots 1 to 7
     * are ever used.
     */
    private byte[] modeStack;
    public int stackDepth;
    /**
     * First visible row in the scrolling lists of modes 4 and 5.
     */
    public int scrollTop = 0;
    /**
     * objectives index of the highlighted row, written by paintItems so a confirm in mode 4 can
     * track the right objective even though selectedIndex counts only shown rows.
     */
    private int highlightIndex = 0;
    /**
     * Objectives with a non-zero status, recounted in update while in mode 4.
     */
    public int itemCount = 0;
    /**
     * Rows that fit on screen in mode 4; update resets it to itemCount and paintItems lowers it
     * when the list overflows.
     */
    public int visibleCount = 0;
    /**
     * Award entries listable in mode 5, counted in setMode.
     */
    private int entryCount = 0;
    /**
     * Award rows drawn on the last mode 5 paint, used as the scroll limit.
     */
    private int visibleRows = 0;
    private int returnMode = -1;
    private int altReturnMode = -1;
    public int subMode = 0;
    /**
     * Pixel offset of the main-menu cursor from its row; moveCursor sets it one row away and
     * update eases it back to 0 by 7 per frame, which animates the move.
     */
    private int scrollPixels = 0;
    /**
     * Main-menu row height, the font height minus 4, recomputed in setMode and paint.
     */
    private int rowHeight = 0;
    /**
     * Entry ids of the main menu; each id both picks the action in handleKey and is used as the
     * text id when painting.
     */
    public static int[] mainItems;
    public static int[] subItems;
    public static int[] settingItems;
    /**
     * When false, entries with id 12 are hidden and skipped in the main menu.
     */
    public static boolean noContinue = false;
    /**
     * When true, entries with id 7 are hidden and skipped; setMode sets it when Game.services
     * reports it is not available.
     */
    private static boolean hideOptional = false;
    private static int itemTotal = 0;
    /**
     * Frames left before the music restarts after the sound is switched on; -1 means idle.
     */
    public static int delayTimer = -1;

    /**
     * Prepares the paged text screen: loads the heading image and wraps the body into
     * Game.lineBreaks at width 220, then pushes mode 7. A -1 id leaves that part null, so paint
     * skips it.
     */
    private boolean applyEntry(int imageId, int textId) {
        // A -1 image id clears titleImage instead of keeping the previous one.
        titleImage = (imageId != -1)
                ? com.ea.sdk.g.a(imageId, titleImage) : null;
        if (textId != -1) {
            Game.text = com.ea.sdk.g.a(textId, Game.text);
            // this entry shows the application version
            if (textId == 205) {
                String version = SDKMIDlet.a("MIDlet-Version");
                banner = Game.text.b(version);
            } else {
                banner = com.ea.sdk.g.a(textId, banner);
            }
            // Font 0 is selected before wrapping, the same font mode 7 selects before drawing.
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.lineBreaks = com.ea.sdk.g.a(banner, Game.lineBreaks, 220,
                    (short) 124);
        } else {
            banner = null;
        }
        // Returns false when the mode stack is full, in which case no screen change starts.
        return pushMode(7);
    }

    /**
     * Pushes the current mode and moves to nextMode. Depth is capped at 7; the eighth push
     * restores the depth and returns false without saving anything or starting a transition.
     */
    private boolean pushMode(int nextMode) {
        if (++stackDepth > 7) {
            stackDepth = 7;
            return false;
        }
        // The cursor is saved before beginTransition so setMode can restore it when this mode is
        // popped back to.
        savedCursors[mode] = (byte) selectedIndex;
        modeStack[stackDepth] = (byte) mode;
        beginTransition(nextMode);
        // The new screen starts scrolled to its top.
        scrollTop = 0;
        return true;
    }

    /**
     * Hands control to Game state 8 with a message id and a sub-mode. Sub-modes 4, 6 and 8 are
     * lowered by one, so a 4 is stored as 3, 6 as 5 and 8 as 7, while other values pass through
     * unchanged.
     */
    private void requestMode(int id, int subMode) {
        pendingId = id;
        if (subMode == 4 || subMode == 6 || subMode == 8) {
            subMode--;
        }
        this.subMode = subMode;
        Game.setState(8);
    }

    /**
     * Returns to the mode on top of the stack and reports true, or reports false when the stack
     * was empty. Callers in modes 4 and 5 use that false to change the Game state instead.
     */
    private boolean popMode() {
        // an empty stack falls back to the main menu
        if (stackDepth <= 0) {
            stackDepth = 0;
            // The cursor of the mode being left is reset to 0, so it reopens at its first row.
            savedCursors[mode] = 0;
            beginTransition(1);
            return false;
        }
        savedCursors[mode] = (byte) selectedIndex;
        // The mode is read before the depth is decremented because stackDepth points at the top
        // filled slot.
        beginTransition(modeStack[stackDepth]);
        stackDepth--;
        return true;
    }

    /**
     * The argument is not read. The menu starts in mode 1 with an empty stack and no transition,
     * and the first screen shown is whatever setMode later sets up.
     */
    public MenuScreen(int unused) {
        mode = 1;
        modeStack = new byte[8];
        stackDepth = 0;
        savedCursors = new byte[9];
        animating = false;
        animReverse = false;
        slideOffset = 0;
        animDone = false;
    }

    /**
     * Starts play at the given level: clears level state, discards the menu stack, records the
     * level as both current and resume level, then initialises it and loads the area from column 3
     * of its levelTable row.
     */
    public final void startLevel(int level) {
        Game.levelFinished = false;
        Game.resetLevelState();
        Game.activeEvent = -1;
        Game.levelCache = null;
        // Clearing the stack means the next menu opened starts with no history to pop back into.
        stackDepth = 0;
        Game.currentLevel = level;
        Game.resumeLevel = level;
        Game.initLevel();
        Game.loadArea((byte) Game.levelTable[Game.currentLevel][3], false, false);
        com.ea.sdk.i.a_4(1);
    }

    // moves the cursor, skipping entries hidden in the current state
    private void moveCursor(boolean down, int count) {
        if (down) {
            scrollPixels += rowHeight;
            while (true) {
                if (--selectedIndex < 0) {
                    selectedIndex = count - 1;
                    scrollPixels = 0;
                }
                // Keeps stepping past id 12 while noContinue is false and past id 7 while
                // hideOptional is true, matching the rows paint leaves out.
                if (noContinue || mainItems[selectedIndex] != 12) {
                    if (!hideOptional) break;
                    if (mainItems[selectedIndex] != 7) break;
                }
            }
        } else {
            scrollPixels -= rowHeight;
            do {
                if (++selectedIndex > count - 1) {
                    selectedIndex = 0;
                    scrollPixels = 0;
                }
            } while (!noContinue && mainItems[selectedIndex] == 12
                    || hideOptional && mainItems[selectedIndex] == 7);
        }
    }

    /**
     * Routes a key to the current mode. Keys are dropped during a transition, so a screen cannot
     * be changed twice before the first change lands. Within each mode, 32, 4096 and 16 form the
     * group that triggers the row's action, 64 and 524288 the group that goes back, and 1/512 and
     * 2/32768 move the cursor.
     */
    public final void handleKey(int key) {
        if (animating) return;
        switch (mode) {
        default: return;
        case 0:
            switch (key) {
            case 32, 4096, 16 -> {
                // The chosen index is passed to com.ea.sdk.g.a_3 before leaving; setMode then
                // calls Game.reloadTexts because the mode being left is 0.
                com.ea.sdk.g.a_3(selectedIndex);
                popMode();
            }
            case 64, 524288 -> {
                popMode();
            }
            case 1, 512 -> {
                // Moves the cursor with wrap-around: from 0 it goes to the last row, and the other
                // key wraps through the modulo.
                if (--selectedIndex < 0) {
                    selectedIndex = Game.languageCount - 1;
                }
            }
            case 2, 32768 -> {
                selectedIndex = (selectedIndex + 1) % Game.languageCount;
            }
            default -> { }
            }
            break;
        case 1:
            switch (key) {
            case 32, 4096, 16 -> {
                switch (mainItems[selectedIndex]) {
                case 6 -> {
                    // With noContinue set, the action is handed to Game state 8 with message 138
                    // instead of starting a run.
                    if (noContinue) {
                        requestMode(138, 0);
                    } else {
                        // A new run clears the awards earned this run before resetting the run and
                        // starting level 0.
                        for (int l = 0; l < Game.awardCount; l++)
                            Game.awardsThisRun[l] = false;
                        Game.resetRun();
                        startLevel(0);
                    }
                }
                case 14 -> pushMode(3);
                case 12 -> {
                    // Resumes the recorded level if there is one; otherwise only the area of the
                    // current level is reloaded.
                    stackDepth = 0;
                    if (Game.resumeLevel != -1) {
                        startLevel(Game.resumeLevel);
                    } else {
                        Game.loadArea((byte) Game.levelTable[Game.currentLevel][3], false, false);
                    }
                    com.ea.sdk.i.a_4(1);
                }
                case 120 -> pushMode(6);
                case 18 -> pushMode(4);
                case 47 -> pushMode(5);
                // Entries 204 and 203 both open the paged text screen; 203 pairs with text 205,
                // which applyEntry replaces with the version attribute.
                case 204 -> applyEntry(204, 206);
                case 203 -> applyEntry(203, 205);
                case 7 -> Game.setState(3);
                default -> { }
                }
            }
            case 64, 524288 -> {
                // Going back from the main menu leaves the menu screens through Game state 7
                // instead of popping the stack.
                Game.setState(7);
            }
            case 1, 512 -> {
                moveCursor(true, mainItems.length);
            }
            case 2, 32768 -> {
                moveCursor(false, mainItems.length);
            }
            default -> { }
            }
            break;
        case 2:
            switch (key) {
            case 32, 4096, 16 -> {
                switch (subItems[selectedIndex]) {
                // Opens message 314 in mode 8; confirming there pushes mode 1 because returnMode
                // is 1, while going back pops because altReturnMode is -1.
                case 5 -> {
                    returnMode = 1;
                    altReturnMode = -1;
                    pendingId = 314;
                    pushMode(8);
                }
                // Passes the current level as sub-mode, so levels 4, 6 and 8 reach requestMode's
                // lowering.
                case 317 -> requestMode(316, Game.currentLevel);
                case 12 -> {
                    com.ea.sdk.i.a_4(1);
                    // The state is read before setState(1) overwrites it, so setReturnState gets
                    // the state the menu was opened from.
                    byte savedFrame = Game.state;
                    Game.setState(1);
                    Game.setReturnState(savedFrame);
                }
                case 14 -> pushMode(3);
                case 18 -> pushMode(4);
                case 47 -> pushMode(5);
                case 204 -> applyEntry(204, 206);
                default -> { }
                }
            }
            case 64, 524288 -> {
                com.ea.sdk.i.a_4(1);
                byte savedFrame = Game.state;
                Game.setState(1);
                Game.setReturnState(savedFrame);
            }
            case 1, 512 -> {
                if (--selectedIndex < 0) {
                    selectedIndex = subItems.length - 1;
                }
            }
            case 2, 32768 -> {
                selectedIndex = (selectedIndex + 1) % subItems.length;
            }
            default -> { }
            }
            break;
        case 3:
            switch (key) {
            case 32, 4096, 16 -> {
                switch (settingItems[selectedIndex]) {
                case 1 -> pushMode(0);
                case 16 -> {
                    // Turning sound on plays sound 7 and starts a 20-frame delay, after which
                    // update stops it and starts music 6.
                    Game.sound.setEnabled(!Game.sound.isEnabled());
                    if (Game.sound.isEnabled()) {
                        Game.playSound(7);
                        delayTimer = 20;
                    }
                }
                case 71 -> {
                    Game.extraOptionEnabled = !Game.extraOptionEnabled;
                }
                default -> { }
                }
            }
            case 64, 524288 -> {
                popMode();
            }
            case 1, 512 -> {
                if (--selectedIndex < 0) {
                    selectedIndex = settingItems.length - 1;
                }
            }
            case 2, 32768 -> {
                selectedIndex = (selectedIndex + 1) % settingItems.length;
            }
            default -> { }
            }
            break;
        case 4:
            switch (key) {
            case 1, 512 -> {
                // Moves within the shown objectives and scrolls by one row when the cursor leaves
                // the window; visibleCount comes from the last paintItems call.
                if (selectedIndex > 0) selectedIndex--;
                if (selectedIndex < scrollTop) scrollTop--;
            }
            case 2, 32768 -> {
                if (selectedIndex < itemCount - 1) selectedIndex++;
                if (selectedIndex > scrollTop + visibleCount) scrollTop++;
            }
            case 64, 524288 -> {
                // When the stack is empty, popMode has already started a move to mode 1 and the
                // Game state is also set to 1.
                if (!popMode()) Game.setState(1);
            }
            case 32, 4096, 16 -> {
                // Tracks the objective under the highlight, using the objectives index paintItems
                // recorded rather than the row number.
                Game.trackedObjective = highlightIndex;
            }
            default -> { }
            }
            break;
        case 5:
            switch (key) {
            case 1, 512 -> {
                // Scrolls up by at least one row and keeps going until isItemEnabled accepts the
                // new top index or the top is reached.
                while (scrollTop > 0) {
                    scrollTop--;
                    if (isItemEnabled(scrollTop)) break;
                }
            }
            case 2, 32768 -> {
                // Scrolls down until the row just past the window is accepted, never beyond
                // entryCount - visibleRows; for example, with 12 entries and 4 rows shown,
                // scrollTop stops at 8.
                while (scrollTop < entryCount - visibleRows) {
                    scrollTop++;
                    if (isItemEnabled(scrollTop + visibleRows)) break;
                }
            }
            case 64, 524288 -> {
                if (!popMode()) Game.setState(1);
            }
            case 32, 4096, 16 -> { }
            default -> { }
            }
            break;
        case 6:
            switch (key) {
            case 32, 4096, 16 -> {
                if (noContinue) {
                    // With noContinue set, the chosen level index goes to requestMode as the
                    // sub-mode, alongside message 315.
                    requestMode(315, selectedIndex);
                } else {
                    for (int l = 0; l < Game.awardCount; l++)
                        Game.awardsThisRun[l] = false;
                    Game.resetRun();
                    startLevel(selectedIndex);
                }
            }
            case 64, 524288 -> {
                popMode();
            }
            case 1, 512 -> {
                // Cycles only over levels 0 to highestUnlockedLevel, skipping those whose
                // levelTable column 7 is 0; at least one level in that range must be listable for
                // the loop to end.
                do {
                    if (--selectedIndex < 0) {
                        selectedIndex = Game.highestUnlockedLevel;
                    }
                } while (Game.levelTable[selectedIndex][7] == 0);
            }
            case 2, 32768 -> {
                do {
                    // The modulo wraps past the highest unlocked level; for example, with
                    // highestUnlockedLevel 2 the order is 0, 1, 2, 0.
                    selectedIndex = (selectedIndex + 1) % (Game.highestUnlockedLevel + 1);
                } while (Game.levelTable[selectedIndex][7] == 0);
            }
            default -> { }
            }
            break;
        case 7:
            switch (key) {
            case 32, 4096, 16 -> { }
            case 64, 524288 -> {
                popMode();
            }
            case 1, 512, 4, 2048 -> {
                // Pages back, stopping at page 0.
                if (selectedIndex > 0) selectedIndex--;
            }
            case 2, 32768, 8, 8192 -> {
                // one page holds 14 lines
                if (Game.lineBreaks[0] > (selectedIndex + 1) * 14) {
                    selectedIndex++;
                }
            }
            default -> { }
            }
            break;
        case 8:
            switch (key) {
            case 32, 4096, 16 -> {
                // returnMode and altReturnMode are set only by the sub-menu message entry;
                // otherwise -1 makes both key groups simply pop.
                if (returnMode != -1) {
                    pushMode(returnMode);
                } else {
                    popMode();
                }
            }
            case 64, 524288 -> {
                if (altReturnMode != -1) {
                    pushMode(altReturnMode);
                } else {
                    popMode();
                }
            }
            default -> { }
            }
            break;
        }
    }

    /**
     * Advances the transition one frame by halving the gap. Closing halves slideOffset from 90:
     * 45, 22, 11, 5, 2, then snaps to 0 and marks the close done. Opening moves halfway to 90: 45,
     * 67, 78, 84, 87, then snaps to 90 and ends the transition. The 4-pixel snap stops the halving
     * from creeping on without reaching its end.
     */
    public final void animateSlide() {
        if (animReverse) {
            slideOffset = (slideOffset + 90) / 2;
            if (90 - slideOffset < 4) {
                slideOffset = 90;
                // animDone stays true during the opening half, but slideOffset has already left 0,
                // so update does not switch modes again.
                animDone = true;
                animating = false;
            }
        } else {
            slideOffset = slideOffset / 2;
            if (slideOffset < 4) {
                slideOffset = 0;
                animDone = true;
                animReverse = true;
            }
        }
    }

    /**
     * Runs once per frame: first the music delay, then the transition, then the current mode's
     * bookkeeping. Because the mode switch happens before the switch below, the new mode's step
     * runs in the same frame.
     */
    public final void update() {
        if (delayTimer > 0) {
            delayTimer--;
            // If sound was turned off during the delay, the timer stays at 0 and no music starts.
            if (delayTimer == 0 && Game.sound.isEnabled()) {
                Game.sound.stop();
                Game.playMusic(6);
                delayTimer = -1;
            }
        }
        if (animating) {
            animateSlide();
            // switch screens while the frame is fully closed
            if (animDone && slideOffset == 0) {
                // Switching here means the new screen is only drawn behind a fully closed frame.
                setMode(pendingMode);
            }
        }
        switch (mode) {
        case 1:
            // Eases the main-menu cursor offset toward 0 by 7 pixels a frame, clamping rather than
            // overshooting.
            if (scrollPixels > 0) {
                scrollPixels -= 7;
                if (scrollPixels < 0) {
                    scrollPixels = 0;
                    return;
                }
            } else if (scrollPixels < 0) {
                scrollPixels += 7;
                if (scrollPixels > 0) {
                    scrollPixels = 0;
                    return;
                }
            }
            break;
        case 4:
            // Recounted every frame so objective status changes show without reopening the screen;
            // visibleCount is reset so paintItems can lower it again.
            itemCount = 0;
            for (int l = 0; l < Game.objectiveCount; l++) {
                if (Game.objectives[l].status != 0)
                    itemCount++;
            }
            visibleCount = itemCount;
            break;
        case 5:
            // Starts as the full count; paint then replaces it with the number of rows actually
            // drawn.
            visibleRows = entryCount;
            break;
        default:
            break;
        case 2:
        case 3:
            break;
        }
    }

    /**
     * Draws the current mode between PaintState.begin and end, then draws the transition frame on
     * top while it runs. Several modes omit the soft keys during a transition.
     */
    public final void paint(com.ea.sdk.d graphics) {
        PaintState.begin(false);
        switch (mode) {
        case 1:
            if (Game.sprites[13] != null) {
                Game.sprites[13].paint(2, 0, 0, 0);
                Game.sprites[13].paint(1, 0, 0, 0);
            }
            com.ea.sdk.g.a(Game.fonts[3]);
            rowHeight = com.ea.sdk.g.b() - 4;
            // Converts selectedIndex into a position among shown rows by subtracting the hidden
            // entries before it, so the cursor sprite lines up with the drawn text.
            int visibleIndex = selectedIndex;
            for (int l = 0; l < selectedIndex; l++) {
                if ((!noContinue && mainItems[l] == 12)
                        || (hideOptional && mainItems[l] == 7)) {
                    visibleIndex--;
                }
            }
            int y = 110;
            // The cursor's y is its row position plus the sliding scrollPixels, so it glides
            // between rows while the text rows stay fixed.
            int cy = y + visibleIndex * rowHeight + scrollPixels + 13;
            Game.sprites[10].paint(31, 217, cy, 0);
            for (int j = 0; j < mainItems.length; j++) {
                if (noContinue || mainItems[j] != 12) {
                    if (!hideOptional || mainItems[j] != 7) {
                        if (j == selectedIndex) {
                            com.ea.sdk.g.a(Game.fonts[2]);
                        } else {
                            com.ea.sdk.g.a(Game.fonts[3]);
                        }
                        Game.text = com.ea.sdk.g.a(mainItems[j], Game.text);
                        // rows near the cursor are shifted to the left
                        int distY = Math.abs(y + 13 - cy);
                        // Rows within one rowHeight of the cursor shift by up to 17 pixels: a row
                        // level with the cursor ends at x 208, and the shift shrinks to 0 as the
                        // distance reaches rowHeight.
                        int rightX = 225 - (distY < rowHeight ? 17 - distY : 0);
                        com.ea.sdk.g.a(Game.text, rightX, y, 9);
                        if (mainItems[j] == 7) {
                            // Entry 7 gets a two-pixel underline whose width is the text width,
                            // ending at rightX.
                            graphics.a(6903635);
                            graphics.a(rightX - com.ea.sdk.g.a(Game.text), y
                                            + com.ea.sdk.g.b(), rightX,
                                    y + com.ea.sdk.g.b());
                            graphics.a(rightX - com.ea.sdk.g.a(Game.text),
                                    y + com.ea.sdk.g.b() + 1, rightX,
                                    y + com.ea.sdk.g.b() + 1);
                        }
                        y += rowHeight;
                    }
                }
            }
            if (!animating) {
                paintSoftKeys(true, true);
            }
            break;
        case 0:
            hideCursor(0);
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.text = com.ea.sdk.g.a(com.ea.sdk.g.c(), 1, Game.text);
            com.ea.sdk.g.a(Game.text, 120, 18, 17);
            int itemHeight = com.ea.sdk.g.b();
            // Centres the list on y 160; for example, 4 rows of height 20 start at 160 - 40 = 120.
            int startY = 160 - (itemHeight * Game.languageCount >> 1);
            for (int j = 0; j < Game.languageCount; j++) {
                com.ea.sdk.g.a(j, 0, Game.text);
                if (j == selectedIndex) {
                    com.ea.sdk.g.a(Game.fonts[1]);
                    com.ea.sdk.g.a(Game.text, 120, startY, 17);
                    com.ea.sdk.g.a(Game.fonts[0]);
                } else {
                    com.ea.sdk.g.a(Game.text, 120, startY, 1);
                }
                startY += itemHeight;
            }
            paintSoftKeys(true, true);
            break;
        case 2:
            y = 90;
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.text = com.ea.sdk.g.a(8, Game.text);
            com.ea.sdk.g.a(Game.text, 120, 18, 17);
            com.ea.sdk.g.a(Game.fonts[0]);
            int r1 = com.ea.sdk.g.b() + 5;
            for (int j = 0; j < subItems.length; j++) {
                if (j == selectedIndex) {
                    com.ea.sdk.g.a(Game.fonts[1]);
                } else {
                    com.ea.sdk.g.a(Game.fonts[0]);
                }
                Game.text = com.ea.sdk.g.a(subItems[j], Game.text);
                com.ea.sdk.g.a(Game.text, 67, y, 20);
                if (j == selectedIndex) {
                    Game.sprites[10].paint(19, 67, y, 0);
                }
                y += r1;
            }
            paintSoftKeys(true, true);
            break;
        case 3:
            hideCursor(0);
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.text = com.ea.sdk.g.a(14, Game.text);
            com.ea.sdk.g.a(Game.text, 120, 18, 17);
            com.ea.sdk.g.a(Game.fonts[0]);
            r1 = com.ea.sdk.g.b() + 5;
            y = 120;
            for (int j = 0; j < settingItems.length; j++) {
                if (j == selectedIndex) {
                    com.ea.sdk.g.a(Game.fonts[1]);
                } else {
                    com.ea.sdk.g.a(Game.fonts[0]);
                }
                // Entry 1 takes its text from com.ea.sdk.g.c() rather than from the text table.
                if (settingItems[j] == 1) {
                    Game.text = com.ea.sdk.g.a(com.ea.sdk.g.c(),
                            settingItems[j], Game.text);
                } else {
                    Game.text = com.ea.sdk.g.a(settingItems[j], Game.text);
                }
                com.ea.sdk.g.a(Game.text, 67, y, 20);
                // Toggle entries show a value column at x 150, using text 68 when on and 69 when
                // off.
                switch (settingItems[j]) {
                case 16:
                    if (Game.sound.isEnabled()) {
                        Game.text = com.ea.sdk.g.a(68,
                                Game.text);
                    } else {
                        Game.text = com.ea.sdk.g.a(69,
                                Game.text);
                    }
                    com.ea.sdk.g.a(Game.text, 150, y, 20);
                    break;
                case 71:
                    if (Game.extraOptionEnabled) {
                        Game.text = com.ea.sdk.g.a(68,
                                Game.text);
                    } else {
                        Game.text = com.ea.sdk.g.a(69,
                                Game.text);
                    }
                    com.ea.sdk.g.a(Game.text, 150, y, 20);
                    break;
                case 1:
                    Game.text = com.ea.sdk.g.a(com.ea.sdk.g.c(), 0,
                            Game.text);
                    com.ea.sdk.g.a(Game.text, 150, y, 20);
                    break;
                default:
                    break;
                }
                if (j == selectedIndex) {
                    Game.sprites[10].paint(19, 67, y, 0);
                }
                y += r1;
            }
            if (!animating) {
                paintSoftKeys(true, true);
            }
            break;
        case 4:
            hideCursor(0);
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.text = com.ea.sdk.g.a(18, Game.text);
            com.ea.sdk.g.a(Game.text, 120, 18, 17);
            paintItems(graphics, 80, true);
            if (!animating) {
                if (itemCount > 1) {
                    paintSoftKeys(true, true);
                } else {
                    // With at most one objective, the left soft key is left out because there is
                    // nothing to move between.
                    paintSoftKeys(false, true);
                }
            }
            break;
        case 5:
            hideCursor(0);
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.text = com.ea.sdk.g.a(47, Game.text);
            com.ea.sdk.g.a(Game.text, 120, 18, 17);
            int j = 0;
            boolean more = true;
            y = 83;
            // An arrow above the list shows when rows are scrolled off the top.
            if (scrollTop > 0) {
                Game.sprites[10].paint(32, 120, 71, 0);
            }
            for (int l = 0; l < Game.awardCount; l++) {
                if (more) {
                    // The first 20 awards are always listed; from index 20 on, an award is listed
                    // only when isItemEnabled accepts it and it is not 23 or 25, the same filter
                    // setMode uses for entryCount.
                    if (l >= 20 && (!isItemEnabled(l) || l == 23 || l == 25)) {
                        continue;
                    }
                    // Rows before scrollTop are counted in j but not drawn, so j stays a row
                    // number that matches scrollTop.
                    if (j >= scrollTop) {
                        Game.text = com.ea.sdk.g.a(Game.awardTextIds[l],
                                Game.text);
                        Game.textBuilder.a_4(0);
                        Game.textBuilder.a(Game.text);
                        // entries from 20 on belong to a level and quote its name
                        if (l >= 20) {
                            if (!isItemEnabled(l)
                                    || l == 23 || l == 25) {
                                continue;
                            }
                            Game.textBuilder.a("\"");
                            Game.text = com.ea.sdk.g.a(
                                    Game.levelTable[l - 20][4], Game.text);
                            Game.textBuilder.a(Game.text);
                            Game.textBuilder.a("\"");
                        }
                        Game.lineBreaks = com.ea.sdk.g.a(Game.textBuilder,
                                Game.lineBreaks, 200, (short) 124);
                        int iconFrame = 6;
                        // The icon uses frame 5 for unlocked awards and frame 6 otherwise.
                        if (Game.awardsUnlocked[l])
                            iconFrame = 5;
                        Game.sprites[10].paint(iconFrame, 118, y, 0);
                        // Each row takes 45 pixels; after the row that reaches past y 250 no more
                        // rows are drawn, but the loop continues to see whether any further
                        // enabled entry needs a down arrow.
                        if (y + 45 > 250)
                            more = false;
                        com.ea.sdk.g.a(Game.textBuilder, Game.lineBreaks, 1,
                                Game.lineBreaks[0], 38,
                                y + 22 - 2, 6);
                        y += 45;
                    }
                    j++;
                } else {
                    if (isItemEnabled(l)) {
                        Game.sprites[10].paint(33, 120, y + 11, 0);
                        break;
                    }
                }
            }
            // Records how many rows were drawn so the down key knows where scrolling must stop.
            visibleRows = j - scrollTop;
            if (!animating) {
                paintSoftKeys(false, true);
            }
            break;
        case 6:
            hideCursor(0);
            com.ea.sdk.g.a(Game.fonts[0]);
            Game.text = com.ea.sdk.g.a(120, Game.text);
            com.ea.sdk.g.a(Game.text, 120, 20, 17);
            j = 0;
            // Only levels with a non-zero column 7 are listed; j counts shown rows, so the rows
            // stay packed at 26-pixel steps while l stays the levelTable index that selectedIndex
            // is compared with.
            for (int l = 0; l < Game.levelTable.length; l++) {
                if (Game.levelTable[l][7] != 0) {
                    if (l == selectedIndex) {
                        Game.fillRect(graphics, 15658734, 0, 70 + j * 26 + 3,
                                240, 19);
                    }
                    // Levels above highestUnlockedLevel use frame 43 instead of 42.
                    Game.sprites[10].paint(l > Game.highestUnlockedLevel ? 43 : 42, 0,
                            70 + j * 26, 0);
                    if (l == selectedIndex) {
                        com.ea.sdk.g.a(Game.fonts[1]);
                    } else {
                        com.ea.sdk.g.a(Game.fonts[0]);
                    }
                    Game.text = com.ea.sdk.g.a(Game.levelTable[l][4], Game.text);
                    com.ea.sdk.g.a(Game.text, 45, 70 + j * 26, 20);
                    j++;
                }
            }
            if (!animating) {
                paintSoftKeys(true, true);
            }
            break;
        case 7:
            hideCursor(0);
            if (titleImage != null) {
                com.ea.sdk.g.a(Game.fonts[0]);
                com.ea.sdk.g.a(titleImage, 120, 18, 17);
            }
            if (banner != null) {
                int h = 0;
                int itemsPerPage = Game.lineBreaks[0] - selectedIndex * 14 > 14
                        ? 14 : Game.lineBreaks[0] - selectedIndex * 14;
                com.ea.sdk.g.a(banner, Game.lineBreaks, selectedIndex * 14 + 1,
                        itemsPerPage, 10, 60, 20);
            }
            if (!animating) {
                // Page total is the line count divided by 14, rounded up: 30 lines gives 3 pages
                // and 28 gives 2.
                int htotal = Game.lineBreaks[0] % 14 > 0
                        ? Game.lineBreaks[0] / 14 + 1 : Game.lineBreaks[0] / 14;
                Game.textBuilder.a_4(0);
                Game.textBuilder.a(selectedIndex + 1).a(" / ");
                Game.textBuilder.a(htotal);
                com.ea.sdk.g.a(Game.textBuilder, 120, 319, 33);
                // Arrows show only when there is a previous or a next page.
                if (selectedIndex > 0) {
                    Game.sprites[7].paint(43, 98, 311, 0);
                }
                if (selectedIndex < htotal - 1) {
                    Game.sprites[7].paint(44, 142, 311, 0);
                }
                paintSoftKeys(false, true);
            }
            break;
        case 8:
            Game.paintMessage(pendingId);
            break;
        }
        if (animating) {
            paintFrame(graphics);
        }
        PaintState.end();
    }

    /**
     * Fills two bands in colour 0 above and below a gap of 2 * slideOffset around y 160, and marks
     * each edge with a sprite. At offset 0 the bands cover y 0 to 320 and at 90 the gap runs from
     * 70 to 250.
     */
    public final void paintFrame(com.ea.sdk.d graphics) {
        Game.fillRect(graphics, 0, 0, 0, 240, 160 - slideOffset);
        Game.fillRect(graphics, 0, 0, 160 + slideOffset, 240, 160 - slideOffset);
        Game.sprites[10].paint(2, 120, 160 - slideOffset, 0);
        Game.sprites[10].paint(2, 120, 160 + slideOffset, 0);
    }

    /**
     * Switches to newMode and prepares it. Leaving mode 0 reloads the texts. Mode 7 always opens
     * at page 0, and other modes restore their saved cursor. Mode 1 refreshes its flags and
     * assets, and mode 5 recounts its entries.
     */
    public final void setMode(int newMode) {
        if (mode == 0)
            Game.reloadTexts();
        mode = newMode;
        // restore the cursor the mode had when it was left
        selectedIndex = (newMode == 7) ? 0 : savedCursors[mode];

        if (mode == 1) {
            Game.inGame = false;
            // noContinue becomes true when com.ea.sdk.g.b_2(1) is false or a resume level is
            // recorded, which decides whether entries with id 12 are shown.
            noContinue = !com.ea.sdk.g.b_2(1)
                    || Game.resumeLevel != -1;
            // Level caches are dropped and collected before the menu assets are reloaded, so both
            // sets are not held at once.
            if (Game.levelAssetsLoaded) {
                LevelData.primaryCache = null;
                LevelData.secondaryCache = null;
                System.gc();
                Game.reloadMenuAssets();
            }
            hideOptional = !Game.services.isAvailable();
            // Counts main entries, minus one when id 7 is hidden.
            itemTotal = mainItems.length;
            if (hideOptional)
                itemTotal--;
            Game.prepareMainMenu();
            com.ea.sdk.g.a(Game.fonts[3]);
            rowHeight = com.ea.sdk.g.b() - 4;
        }
        if (mode == 5) {
            // Counts with the same filter paint uses, so the down-scroll limit matches the rows
            // paint can show.
            entryCount = 0;
            for (int l = 0; l < Game.awardCount; l++) {
                if (isItemEnabled(l)
                        && l != 23 && l != 25)
                    entryCount++;
            }
        }
    }

    /**
     * Starts the closing half of a transition toward target from a fully open frame; a target
     * equal to the current mode starts nothing.
     */
    private void beginTransition(int target) {
        if (target != mode) {
            animating = true;
            animReverse = false;
            pendingMode = target;
            animDone = false;
            slideOffset = 90;
        }
    }

    /**
     * Starts at the closed point with the opening half already selected, so the frame only opens
     * and no mode switch is queued.
     */
    public final void startCloseAnimation() {
        animating = true;
        animReverse = true;
        slideOffset = 0;
        animDone = false;
    }

    /**
     * Paints frame 0 of sprite 13 when that sprite is loaded; the argument is not read.
     */
    private static void hideCursor(int unused) {
        if (Game.sprites[13] != null) {
            Game.sprites[13].paint(0, 0, 0, 0);
        }
    }

    /**
     * The left key sprite is drawn only when showLeft is true, and the right one every time; each
     * uses its alternate frame when com.ea.sdk.i.a_3 returns true for that key's code.
     */
    private static void paintSoftKeys(boolean showLeft, boolean showRight) {
        if (showLeft) {
            if (com.ea.sdk.i.a_3(32)) {
                Game.sprites[7].paint(38, 13, 305, 0);
            } else {
                Game.sprites[7].paint(37, 13, 305, 0);
            }
        }
        if (com.ea.sdk.i.a_3(64)) {
            Game.sprites[7].paint(40, 226, 305, 0);
        } else {
            Game.sprites[7].paint(39, 226, 305, 0);
        }
    }

    /**
     * Draws the objectives with a non-zero status as wrapped rows starting at startY. It counts
     * shown rows in j from 0, draws those from scrollTop on, and records which objectives index
     * sits under selectedIndex.
     */
    public final void paintItems(com.ea.sdk.d graphics, int startY, boolean drawHighlight) {
        int j = 0;
        boolean fits = true;
        com.ea.sdk.g.a(Game.fonts[0]);
        if (Game.objectiveCount > 0) {
            if (scrollTop > 0) {
                // An arrow shows when rows are scrolled off the top.
                Game.sprites[10].paint(15, 230, 250, 0);
            }
            for (int l = 0; l < Game.objectiveCount; l++) {
                if (Game.objectives[l].status == 0)
                    continue;
                // Stops at the first listed objective after the one that overflowed, adding a down
                // arrow if not every item fit.
                if (!fits) {
                    if (visibleCount < itemCount) {
                        Game.sprites[10].paint(17, 230, 260,
                                0);
                    }
                    return;
                }
                if (j >= scrollTop) {
                    if (Game.objectives[l].status == 2) {
                        com.ea.sdk.g.a(Game.fonts[0]);
                    } else {
                        com.ea.sdk.g.a(Game.fonts[1]);
                    }
                    Game.text = com.ea.sdk.g.a(Game.objectives[l].textId,
                            Game.text);
                    Game.lineBreaks = com.ea.sdk.g.a(Game.text,
                            Game.lineBreaks, 195, (short) 124);
                    // A row whose bottom passes y 240 marks the list as full and fixes
                    // visibleCount at the rows from scrollTop onward counted so far; that row
                    // itself is still drawn.
                    if (startY + com.ea.sdk.g.b() * Game.lineBreaks[0] > 240) {
                        fits = false;
                        visibleCount = j - scrollTop;
                    }
                    // drawHighlight gates both the highlight and the recorded highlightIndex, so a
                    // call with false leaves the tracked choice unchanged.
                    if (j == selectedIndex && drawHighlight) {
                        highlightIndex = l;
                        Game.fillRect(graphics, 5592405, 0, startY,
                                240, com.ea.sdk.g.b() * Game.lineBreaks[0]);
                    }
                    com.ea.sdk.g.a(Game.text, Game.lineBreaks, 1,
                            Game.lineBreaks[0], 45, startY, 20);
                    // Objectives with status 2 use font 0 and icon frame 3; the others use font 1
                    // and frame 4. Icons are centred on the row's height.
                    if (Game.objectives[l].status == 2) {
                        Game.sprites[10].paint(3, 22, startY + (com.ea.sdk.g.b()
                                * Game.lineBreaks[0] + 3 >> 1), 0);
                    } else {
                        Game.sprites[10].paint(4, 22, startY + (com.ea.sdk.g.b()
                                * Game.lineBreaks[0] + 3 >> 1), 0);
                    }
                    if (Game.trackedObjective == l && drawHighlight) {
                        Game.sprites[7].paint(44, 6, startY + (com.ea.sdk.g.b()
                                * Game.lineBreaks[0] + 3 >> 1) - 1,
                                0);
                    }
                    // Each row's height is its line count times the font height, plus 3 pixels of
                    // spacing.
                    startY += com.ea.sdk.g.b() * Game.lineBreaks[0] + 3;
                }
                j++;
            }
        }
    }

    /**
     * Indices below 20 are always enabled. From 20 on, the index maps to levelTable row index - 20
     * and depends on BitUtil.isSet for column 6 with 8.
     */
    private static boolean isItemEnabled(int index) {
        return index < 20 || BitUtil.isSet(Game.levelTable[index - 20][6], 8);
    }
}
