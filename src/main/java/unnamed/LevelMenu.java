/*
 * Runs a stack-based menu of nine screens (0 to 8): it reads keys, advances timers and slide
 * animations, and draws the active screen. handleKey turns each key into a cursor move or a call
 * to pushState or popState. Those calls save the cursor per screen, record the screen to return to
 * and start a slide. update animates the slide and calls setScreen only on the tick the panels
 * fully meet, which swaps the screen and restores its cursor. The static arrays menuItems,
 * submenuItems and optionItems are read but not filled here; their ids serve both as text ids and
 * as the actions handleKey dispatches on.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;
import com.ea.sdk.h;
import com.ea.sdk.j;
import com.ea.sdk.k;

public final class LevelMenu {

    /**
     * Highlighted entry on the current screen: a menu slot on screens 1 to 3, a list row on screen
     * 4, a level index on screen 6 and a page index on screen 7.
     */
    public int cursor;
    /**
     * Current screen number; only setScreen changes it, so during a slide it still names the old
     * screen until the panels meet.
     */
    private int screen;
    /**
     * Title image for screen 7, set by loadScreen, or null when no header id is given.
     */
    private com.ea.sdk.g headerImage = null;
    /**
     * Body text for screen 7; loadScreen wraps it into lines described by Battlefield.charWidths.
     */
    private com.ea.sdk.g infoImage = null;
    /**
     * Message id drawn by screen 8 through Battlefield.drawMessage.
     */
    public int focusId = -1;
    /**
     * True from beginTransition or resetTransition until the opening half of the slide ends;
     * handleKey drops every key while it is set.
     */
    public boolean animating;
    /**
     * False while the two panels move together and true while they move apart again.
     */
    public boolean closing;
    public int pendingScreen;
    /**
     * Half the gap between the two panels around y 150: 84 when fully open and 0 when the screen
     * is fully covered.
     */
    public int slideOffset;
    public boolean slideDone;
    /**
     * Cursor kept for each screen number 0 to 8, stored as a byte so values outside -128..127
     * would wrap.
     */
    private byte[] savedCursor;
    /**
     * Screens to return to; pushState increments stackDepth before writing, so slots 1 to 7 are
     * used and slot 0 is never written.
     */
    private byte[] stateStack;
    public int stackDepth;
    /**
     * Number of rows scrolled past on screens 4 and 5; pushState resets it on every successful
     * push.
     */
    public int scrollOffset = 0;
    /**
     * Actor index of the row drawn at the cursor, recorded by drawList and used by the select key
     * on screen 4.
     */
    private int lastItem = 0;
    /**
     * Listed actors (kind not 0), recounted by update on screen 4.
     */
    public int itemCount = 0;
    /**
     * Rows of screen 4 that fit on one page; update sets it to itemCount and drawList lowers it
     * when a row overflows.
     */
    public int visibleCount = 0;
    /**
     * Achievement rows that can be listed, counted by setScreen(5).
     */
    private int totalEntries = 0;
    /**
     * Achievement rows drawn in the last frame, which the down key on screen 5 uses as its limit.
     */
    private int visibleRows = 0;
    /**
     * Screen pushed by the select key on screen 8; -1 makes that key pop instead.
     */
    private int lastLevel = -1;
    /**
     * Screen pushed by the back key on screen 8; -1 makes that key pop instead.
     */
    private int lastTarget = -1;
    /**
     * Set by setNextScreen from values that callers pass as a level index or 0.
     */
    public int nextScreen = 0;
    /**
     * Pixel offset added to the screen 1 list after a cursor move; update eases it back to 0.
     */
    private int scrollPosition = 0;
    /**
     * Row height on screen 1: the height of font 3 minus 4.
     */
    private int cellWidth = 0;
    public static int[] menuItems;
    public static int[] submenuItems;
    public static int[] optionItems;
    /**
     * Set by setScreen(1); when true, entry 11 is listed and the start entries go through
     * setNextScreen instead of starting a level.
     */
    public static boolean showLocked = false;
    /**
     * True when Battlefield.featureFlag is inactive; entry 6 is then hidden from screen 1.
     */
    private static boolean restricted = false;
    private static int itemTotal = 0;
    /**
     * Update ticks left before the option 15 playback is stopped; -1 means the timer is idle.
     */
    public static int autoTimer = -1;
    /**
     * Prepares screen 7: loads the header text and the body text, wraps the body, then pushes
     * screen 7.
     */
    private boolean loadScreen(int headerId, int infoId) {
        headerImage = headerId != -1 ? j.a(headerId, headerImage) : null;
        if (infoId != -1) {
            Battlefield.textBuffer = j.a(infoId, Battlefield.textBuffer);
            // Text 204 is built by calling b on the loaded text with the MIDlet-Version property,
            // instead of being loaded directly.
            if (infoId == 204) {
                String version = SDKMIDlet.a("MIDlet-Version");
                infoImage = Battlefield.textBuffer.b(version);
            } else {
                infoImage = j.a(infoId, infoImage);
            }
            // Wraps the body at width 220 with font 0 selected; screen 7 reads charWidths[0] as
            // the total number of lines.
            j.a(Battlefield.cachedObjects[0]);
            Battlefield.charWidths =
                    j.a(infoImage, Battlefield.charWidths, 220, (short) 124);
        } else {
            infoImage = null;
        }
        // Returns false, and screen 7 is not opened, when the stack is already at depth 7.
        return pushState(7);
    }

    /**
     * Opens newScreen on top of the current one and returns whether the push happened.
     */
    private boolean pushState(int newScreen) {
        // The depth is raised first; at the cap it is clamped back to 7 and nothing else changes.
        if (++stackDepth > 7) {
            stackDepth = 7;
            return false;
        }
        // The cursor of the screen being left is stored so that returning to it through setScreen
        // restores the same entry.
        savedCursor[screen] = (byte) cursor;
        stateStack[stackDepth] = (byte) screen;
        beginTransition(newScreen);
        // Scrolling is reset at once, while the old screen is still drawn under the closing
        // panels.
        scrollOffset = 0;
        return true;
    }

    /**
     * Stores a message id and a value, then leaves the menu through changeState(8).
     */
    private void setNextScreen(int focus, int screen) {
        this.focusId = focus;
        // Values 4, 6 and 8 are lowered by one: setNextScreen(315, 6) stores 5, and 5 stays 5.
        if (screen == 4 || screen == 6 || screen == 8) {
            screen--;
        }
        this.nextScreen = screen;
        Battlefield.changeState(8);
    }

    /**
     * Pops the screen saved at the current depth. At depth 0 nothing is saved: it clears the saved
     * cursor, falls back to screen 1 and returns false, which lets screens 4 and 5 leave with
     * changeState(1).
     */
    private boolean popState() {
        if (stackDepth <= 0) {
            stackDepth = 0;
            savedCursor[screen] = 0;
            beginTransition(1);
            return false;
        }
        // The cursor is saved and the recorded screen targeted before the depth drops, mirroring
        // the pre-increment in pushState.
        savedCursor[screen] = (byte) cursor;
        beginTransition(stateStack[stackDepth]);
        --stackDepth;
        return true;
    }

    /**
     * Starts on screen 1 with an empty stack and no slide running; every saved cursor starts at 0.
     */
    public LevelMenu(int startScreen) {
        screen = 1;
        stateStack = new byte[8];
        stackDepth = 0;
        savedCursor = new byte[9];
        animating = false;
        closing = false;
        slideOffset = 0;
        slideDone = false;
    }

    /**
     * Leaves the menu for a level. It clears the current level, empties the screen stack, records
     * the level in levelIndex2 and pendingLevel, saves goals, then calls setMode with column 3 of
     * that level's levelData2 row before k.a_5(1).
     */
    public final void enterLevel(int level) {
        Battlefield.edgeEnabled = false;
        Battlefield.resetInput();
        Battlefield.currentLevel = -1;
        Battlefield.currentLevelData = null;
        stackDepth = 0;
        Battlefield.levelIndex2 = level;
        Battlefield.pendingLevel = level;
        Battlefield.saveCompletedGoals();
        Battlefield.setMode(
                (byte) Battlefield.levelData2[Battlefield.levelIndex2][3],
                false,
                false);
        k.a_5(1);
    }

    /**
     * With forward true the cursor steps toward index 0 (the up key); with false it steps toward
     * the end. Both directions wrap and skip hidden entries: id 11 unless showLocked is set, and
     * id 6 when restricted is set. At least one entry must stay visible or the loop does not end.
     */
    private void moveCursor(boolean forward, int count) {
        if (forward) {
            // Each step adds one row of offset that update eases back to 0, so the list slides.
            // With cellWidth 20 it goes 20, 13, 6, 0. A wrap sets it to 0 so the cursor jumps
            // instead.
            scrollPosition += cellWidth;
            do {
                if (--cursor < 0) {
                    cursor = count - 1;
                    scrollPosition = 0;
                }
            } while (!showLocked && menuItems[cursor] == 11 || (restricted && menuItems[cursor] == 6));
        } else {
            scrollPosition -= cellWidth;
            do {
                if (++cursor > count - 1) {
                    cursor = 0;
                    scrollPosition = 0;
                }
            } while (!showLocked && menuItems[cursor] == 11 || (restricted && menuItems[cursor] == 6));
        }
    }

    /**
     * Keys come in groups: 32, 4096 or 16 activate the entry, 64 or 524288 go back, 1 or 512 move
     * up, and 2 or 32768 move down. Screen 7 also treats 4 or 2048 and 8 or 8192 as page keys.
     */
    public final void handleKey(int key) {
        if (animating) {
            return;
        }

        switch (screen) {
            case 0:
                // Select hands the cursor to j.a_4; the choice is then persisted by saveSettings
                // when setScreen leaves screen 0.
                if (key == 32 || key == 4096 || key == 16) {
                    j.a_4(cursor);
                    popState();
                    return;
                } else if (key == 64 || key == 524288) {
                    popState();
                    return;
                } else if (key == 1 || key == 512) {
                    // Up wraps from 0 to the last choice; down uses modulo choiceCount, so
                    // choiceCount must be above zero.
                    if (--cursor < 0) {
                        cursor = Battlefield.choiceCount - 1;
                        return;
                    }
                    break;
                } else if (key == 2 || key == 32768) {
                    cursor = (cursor + 1) % Battlefield.choiceCount;
                    return;
                }
                break;

            case 1:
                if (key == 32 || key == 4096 || key == 16) {
                    // Entry ids are also the text ids drawn for them. The ids that open a screen
                    // (13, 17, 46, 119) are the same text ids those screens draw as their titles.
                    switch (menuItems[cursor]) {
                        case 13:
                            pushState(3);
                            return;
                        case 5:
                            // Without showLocked, every new-achievement flag is cleared, progress
                            // is saved and level 0 starts; otherwise message 137 is shown through
                            // setNextScreen.
                            if (!showLocked) {
                                for (int i = 0; i < Battlefield.achievementSlots; i++) {
                                    Battlefield.achievementNew[i] = false;
                                }
                                Battlefield.saveProgress();
                                enterLevel(0);
                                return;
                            }
                            setNextScreen(137, 0);
                            return;
                        case 11:
                            // Resumes pendingLevel if one is set, else reapplies the mode of
                            // levelIndex2; in both cases the stack is emptied first.
                            stackDepth = 0;
                            if (Battlefield.pendingLevel != -1) {
                                enterLevel(Battlefield.pendingLevel);
                            } else {
                                Battlefield.setMode(
                                        (byte) Battlefield.levelData2[Battlefield.levelIndex2][3],
                                        false,
                                        false);
                            }
                            k.a_5(1);
                            return;
                        case 17:
                            pushState(4);
                            return;
                        case 6:
                            Battlefield.changeState(3);
                            return;
                        case 46:
                            pushState(5);
                            return;
                        case 202:
                            loadScreen(202, 204);
                            return;
                        case 203:
                            loadScreen(203, 205);
                            return;
                        case 119:
                            pushState(6);
                            return;
                        default:
                            return;
                    }
                } else if (key == 64 || key == 524288) {
                    // Back on screen 1 leaves the menu through changeState(7) instead of popping,
                    // because screen 1 is the bottom of the stack.
                    Battlefield.changeState(7);
                    return;
                } else if (key == 1 || key == 512) {
                    moveCursor(true, menuItems.length);
                    return;
                } else if (key == 2 || key == 32768) {
                    moveCursor(false, menuItems.length);
                    return;
                }
                break;

            case 2:
                if (key == 32 || key == 4096 || key == 16) {
                    switch (submenuItems[cursor]) {
                        // Opens message 313 on screen 8; its select key then pushes screen 1, and
                        // its back key pops back here.
                        case 4:
                            lastLevel = 1;
                            lastTarget = -1;
                            focusId = 313;
                            pushState(8);
                            return;
                        case 13:
                            pushState(3);
                            return;
                        case 11: {
                            // borderStyle is read before changeState(1) runs, so startLevel
                            // receives the value from before the state change; the back key
                            // repeats the same steps.
                            k.a_5(1);
                            byte style = Battlefield.borderStyle;
                            Battlefield.changeState(1);
                            Battlefield.startLevel(style);
                            return;
                        }
                        case 17:
                            pushState(4);
                            return;
                        case 46:
                            pushState(5);
                            return;
                        case 203:
                            loadScreen(203, 205);
                            return;
                        case 316:
                            setNextScreen(315, Battlefield.levelIndex2);
                            return;
                        default:
                            return;
                    }
                } else if (key == 64 || key == 524288) {
                    k.a_5(1);
                    byte style = Battlefield.borderStyle;
                    Battlefield.changeState(1);
                    Battlefield.startLevel(style);
                    return;
                } else if (key == 1 || key == 512) {
                    if (--cursor < 0) {
                        cursor = submenuItems.length - 1;
                        return;
                    }
                    break;
                } else if (key == 2 || key == 32768) {
                    cursor = (cursor + 1) % submenuItems.length;
                    return;
                }
                break;

            case 3:
                if (key == 32 || key == 4096 || key == 16) {
                    switch (optionItems[cursor]) {
                        case 1:
                            pushState(0);
                            return;
                        case 15:
                            // Turning option 15 on queues key 7 and arms autoTimer for 20 updates;
                            // update then stops the decoder if it is still on.
                            Battlefield.decoder.setEnabled(!Battlefield.decoder.isEnabled());
                            if (Battlefield.decoder.isEnabled()) {
                                Battlefield.queueKey(7);
                                autoTimer = 20;
                            }
                            return;
                        case 70:
                            Battlefield.enabled = !Battlefield.enabled;
                            return;
                    }
                } else if (key == 64 || key == 524288) {
                    popState();
                    return;
                } else if (key == 1 || key == 512) {
                    // Up and down wrap within optionItems the same way screen 0 wraps its choices.
                    if (--cursor < 0) {
                        cursor = optionItems.length - 1;
                        return;
                    }
                    break;
                } else if (key == 2 || key == 32768) {
                    cursor = (cursor + 1) % optionItems.length;
                    return;
                }
                break;
            case 7:
                // Select does nothing on the paged text screen.
                if (key == 32 || key == 4096 || key == 16) {
                    break;
                } else if (key == 64 || key == 524288) {
                    popState();
                    return;
                } else if (key == 1 || key == 512 || key == 4 || key == 2048) {
                    if (cursor > 0) {
                        cursor -= 1;
                        return;
                    }
                    break;
                } else if (key == 2 || key == 32768 || key == 8 || key == 8192) {
                    // Paging forward is allowed only while lines remain past the current page:
                    // with 30 lines the cursor stops at page index 2.
                    if (Battlefield.charWidths[0] > (cursor + 1) * 14) {
                        cursor += 1;
                        return;
                    }
                    break;
                }
                break;

            case 4:
                if (key == 32 || key == 4096 || key == 16) {
                    // Marks the actor drawn at the cursor row in the last drawList call as the
                    // active objective.
                    Battlefield.activeObjective = lastItem;
                    return;
                } else if (key == 64 || key == 524288) {
                    // At depth 0, popState has already started a slide to screen 1 before
                    // returning false, and changeState(1) follows.
                    if (!popState()) {
                        Battlefield.changeState(1);
                        return;
                    }
                } else if (key == 1 || key == 512) {
                    // The cursor counts every listed row, including rows scrolled off, and stays
                    // within 0..itemCount-1; the window scrolls by one when the cursor leaves it.
                    if (cursor > 0) {
                        cursor -= 1;
                    }
                    if (cursor < scrollOffset) {
                        scrollOffset -= 1;
                        return;
                    }
                    break;
                } else if (key == 2 || key == 32768) {
                    if (cursor < itemCount - 1) {
                        cursor += 1;
                    }
                    // With scrollOffset 0 and visibleCount 3, the window first scrolls when the
                    // cursor reaches 4.
                    if (cursor > scrollOffset + visibleCount) {
                        scrollOffset += 1;
                        return;
                    }
                    break;
                }
                break;

            case 5:
                if (key == 32 || key == 4096 || key == 16) {
                    break;
                } else if (key == 64 || key == 524288) {
                    if (!popState()) {
                        Battlefield.changeState(1);
                        return;
                    }
                } else if (key == 1 || key == 512) {
                    // Steps up until isAvailable accepts the new offset or 0 is reached; every
                    // offset below 20 passes, so one step is usual there.
                    while (scrollOffset > 0) {
                        scrollOffset--;
                        if (isAvailable(scrollOffset)) {
                            return;
                        }
                    }
                    break;
                } else if (key == 2 || key == 32768) {
                    // Stops at totalEntries - visibleRows so the last page stays full: 10 entries
                    // with 4 rows drawn allow offsets up to 6.
                    while (scrollOffset < totalEntries - visibleRows) {
                        scrollOffset++;
                        if (isAvailable(scrollOffset + visibleRows)) {
                            return;
                        }
                    }
                    break;
                }
                break;
            case 6:
                if (key == 32 || key == 4096 || key == 16) {
                    // Works like the start entry on screen 1, but starts the level under the
                    // cursor or passes it with message 314.
                    if (!showLocked) {
                        for (int i = 0; i < Battlefield.achievementSlots; i++) {
                            Battlefield.achievementNew[i] = false;
                        }
                        Battlefield.saveProgress();
                        enterLevel(cursor);
                        return;
                    }
                    setNextScreen(314, cursor);
                    return;
                } else if (key == 64 || key == 524288) {
                    popState();
                    return;
                } else if (key == 1 || key == 512) {
                    // Up wraps from 0 to levelIndex and down takes modulo levelIndex + 1, so the
                    // cursor stays within 0..levelIndex and skips levels whose column 7 is 0. At
                    // least one level in that range must have a non-zero column 7 or the loop does
                    // not end.
                    do {
                        if (--cursor < 0) {
                            cursor = Battlefield.levelIndex;
                        }
                    } while (Battlefield.levelData2[cursor][7] == 0);
                    return;
                } else if (key == 2 || key == 32768) {
                    do {
                        cursor = (cursor + 1) % (Battlefield.levelIndex + 1);
                    } while (Battlefield.levelData2[cursor][7] == 0);
                    return;
                }
                break;
            case 8:
                if (key == 32 || key == 4096 || key == 16) {
                    // lastLevel and lastTarget choose the screen pushed on select and on back; -1
                    // pops instead.
                    if (lastLevel != -1) {
                        pushState(lastLevel);
                        return;
                    } else {
                        popState();
                    }
                } else if (key == 64 || key == 524288) {
                    if (lastTarget != -1) {
                        pushState(lastTarget);
                        return;
                    } else {
                        popState();
                    }
                }
                break;
        }
    }

    /**
     * While closing is false, slideOffset halves on each call: 84, 42, 21, 10, 5, 2. It then snaps
     * to 0, sets slideDone and flips closing. After that it moves halfway toward 84 on each call:
     * 42, 63, 73, 78, 81. It then snaps to 84 and ends the animation.
     */
    public final void updateSlide() {
        if (closing) {
            slideOffset = (slideOffset + 84) / 2;
            if (84 - slideOffset < 4) {
                slideOffset = 84;
                slideDone = true;
                animating = false;
                return;
            }
        } else {
            slideOffset /= 2;
            if (slideOffset < 4) {
                slideOffset = 0;
                slideDone = true;
                closing = true;
            }
        }
    }

    public final void update() {
        // The timer counts down only while positive. On reaching 0 with the decoder still on, it
        // stops the decoder, queues override 6 and parks at -1. If the decoder was switched off
        // first, the timer stays at 0.
        if (autoTimer > 0 && --autoTimer == 0 && Battlefield.decoder.isEnabled()) {
            Battlefield.decoder.stop();
            Battlefield.queueKeyOverride(6);
            autoTimer = -1;
        }

        if (animating) {
            updateSlide();
            // The screen swaps on the tick the panels meet, hidden behind them; slideDone stays
            // true during the opening half, but the offset is above 0 by then.
            if (slideDone && slideOffset == 0) {
                setScreen(pendingScreen);
            }
        }

        switch (screen) {
            case 1:
                // Eases the list offset toward 0 by 7 pixels per tick, from either side, without
                // overshooting.
                if (scrollPosition > 0) {
                    scrollPosition -= 7;
                    if (scrollPosition < 0) {
                        scrollPosition = 0;
                    }
                } else if (scrollPosition < 0) {
                    scrollPosition += 7;
                    if (scrollPosition > 0) {
                        scrollPosition = 0;
                    }
                }
                return;
            case 2:
            case 3:
                return;
            case 4:
                // Recounts listed actors every tick and resets visibleCount to all of them;
                // drawList lowers it again when it draws.
                itemCount = 0;
                for (int i = 0; i < Battlefield.actorCount; i++) {
                    if (Battlefield.actors[i].kind != 0) {
                        itemCount++;
                    }
                }
                visibleCount = itemCount;
                return;
            case 5:
                // Starts from the full count; draw replaces it with the number of rows that fit.
                visibleRows = totalEntries;
                return;
        }
    }

    /**
     * Draws the current screen between RenderState.begin and end, with the slide panels last so
     * they cover it.
     */
    public final void draw(h graphics) {
        RenderState.begin(false);
        switch (screen) {
            case 0: {
                clearBackground(0);
                j.a(Battlefield.cachedObjects[0]);
                j.a(Battlefield.textBuffer = j.a(j.c(), 1, Battlefield.textBuffer), 120, 16, 17);
                int lineHeight = j.b();
                // Choices are centred on y 150: with line height 20 and 3 choices, the rows are at
                // 120, 140 and 160.
                int y = 150 - (lineHeight * Battlefield.choiceCount >> 1);
                for (int i = 0; i < Battlefield.choiceCount; i++) {
                    j.a(i, 0, Battlefield.textBuffer);
                    if (i == cursor) {
                        // The highlighted choice uses font 1, and font 0 is restored for the rows
                        // after it.
                        j.a(Battlefield.cachedObjects[1]);
                        j.a(Battlefield.textBuffer, 120, y, 17);
                        j.a(Battlefield.cachedObjects[0]);
                    } else {
                        j.a(Battlefield.textBuffer, 120, y, 1);
                    }
                    y += lineHeight;
                }
                drawSoftKeys(true, true);
                break;
            }
            case 1: {
                if (Battlefield.layers[13] != null) {
                    Battlefield.layers[13].drawFrame(2, 0, 0, 0);
                    Battlefield.layers[13].drawFrame(1, 0, 0, 0);
                }
                j.a(Battlefield.cachedObjects[3]);
                cellWidth = j.b() - 4;
                // position of the cursor among the entries actually shown
                int visibleIndex = cursor;
                for (int i = 0; i < cursor; i++) {
                    if (!showLocked && menuItems[i] == 11 || restricted && menuItems[i] == 6) {
                        visibleIndex--;
                    }
                }
                int y = 102;
                // The arrow sits at the cursor's visible slot plus the easing offset. Entries
                // shift left by up to 17 pixels as they near the arrow. With cellWidth 20 and no
                // offset, the cursor entry is at x 208 and its neighbours, 20 away, stay at 225.
                // With offset 10 the cursor entry is at 218.
                int cursorY = 102 + visibleIndex * cellWidth + scrollPosition + 13;
                Battlefield.layers[10].drawFrame(31, 217, cursorY, 0);
                for (int i = 0; i < menuItems.length; i++) {
                    if ((showLocked || menuItems[i] != 11) && (!restricted || menuItems[i] != 6)) {
                        if (i == cursor) {
                            j.a(Battlefield.cachedObjects[2]);
                        } else {
                            j.a(Battlefield.cachedObjects[3]);
                        }
                        Battlefield.textBuffer = j.a(menuItems[i], Battlefield.textBuffer);
                        int distance = Math.abs(y + 13 - cursorY);
                        j.a(Battlefield.textBuffer, 225 - (distance < cellWidth ? 17 - distance : 0), y, 9);
                        // Entry 6 gets a two-pixel line under its text, running from its right
                        // edge leftward by the width j.a reports for the text.
                        if (menuItems[i] == 6) {
                            int right = 225 - (distance < cellWidth ? 17 - distance : 0);
                            graphics.a(6903635);
                            graphics.a(right - j.a(Battlefield.textBuffer), y + j.b(), right, y + j.b());
                            graphics.a(right - j.a(Battlefield.textBuffer), y + j.b() + 1, right,
                                    y + j.b() + 1);
                        }
                        y += cellWidth;
                    }
                }
                if (!animating) {
                    drawSoftKeys(true, true);
                }
                break;
            }
            case 2: {
                int y = 84;
                j.a(Battlefield.cachedObjects[0]);
                j.a(Battlefield.textBuffer = j.a(7, Battlefield.textBuffer), 120, 16, 17);
                j.a(Battlefield.cachedObjects[0]);
                // Rows are the font height plus 5 apart from y 84 at x 67, and frame 19 marks the
                // cursor row.
                int rowHeight = j.b() + 5;
                for (int i = 0; i < submenuItems.length; i++) {
                    if (i == cursor) {
                        j.a(Battlefield.cachedObjects[1]);
                    } else {
                        j.a(Battlefield.cachedObjects[0]);
                    }
                    j.a(Battlefield.textBuffer = j.a(submenuItems[i], Battlefield.textBuffer), 67, y, 20);
                    if (i == cursor) {
                        Battlefield.layers[10].drawFrame(19, 67, y, 0);
                    }
                    y += rowHeight;
                }
                drawSoftKeys(true, true);
                break;
            }
            case 3: {
                clearBackground(0);
                j.a(Battlefield.cachedObjects[0]);
                j.a(Battlefield.textBuffer = j.a(13, Battlefield.textBuffer), 120, 16, 17);
                j.a(Battlefield.cachedObjects[0]);
                int rowHeight = j.b() + 5;
                int y = 112;
                for (int i = 0; i < optionItems.length; i++) {
                    if (i == cursor) {
                        j.a(Battlefield.cachedObjects[1]);
                    } else {
                        j.a(Battlefield.cachedObjects[0]);
                    }
                    if (optionItems[i] == 1) {
                        Battlefield.textBuffer = j.a(j.c(), optionItems[i], Battlefield.textBuffer);
                    } else {
                        Battlefield.textBuffer = j.a(optionItems[i], Battlefield.textBuffer);
                    }
                    j.a(Battlefield.textBuffer, 67, y, 20);
                    // current value of the option
                    switch (optionItems[i]) {
                        // The value column is at x 150. Option 1 shows j.a(j.c(), 0, ...), and
                        // options 15 and 70 show text 67 when on and 68 when off.
                        case 1:
                            j.a(Battlefield.textBuffer = j.a(j.c(), 0, Battlefield.textBuffer), 150, y, 20);
                            break;
                        case 15:
                            if (Battlefield.decoder.isEnabled()) {
                                Battlefield.textBuffer = j.a(67, Battlefield.textBuffer);
                            } else {
                                Battlefield.textBuffer = j.a(68, Battlefield.textBuffer);
                            }
                            j.a(Battlefield.textBuffer, 150, y, 20);
                            break;
                        case 70:
                            if (Battlefield.enabled) {
                                Battlefield.textBuffer = j.a(67, Battlefield.textBuffer);
                            } else {
                                Battlefield.textBuffer = j.a(68, Battlefield.textBuffer);
                            }
                            j.a(Battlefield.textBuffer, 150, y, 20);
                            break;
                        default:
                            break;
                    }
                    if (i == cursor) {
                        Battlefield.layers[10].drawFrame(19, 67, y, 0);
                    }
                    y += rowHeight;
                }
                if (!animating) {
                    drawSoftKeys(true, true);
                }
                break;
            }
            case 4: {
                clearBackground(0);
                j.a(Battlefield.cachedObjects[0]);
                j.a(Battlefield.textBuffer = j.a(17, Battlefield.textBuffer), 120, 16, 17);
                drawList(graphics, 75, true);
                if (!animating) {
                    // The left soft key is offered only when more than one actor is listed.
                    if (itemCount > 1) {
                        drawSoftKeys(true, true);
                        break;
                    }
                    drawSoftKeys(false, true);
                }
                break;
            }
            case 5: {
                int y = 79;
                int rowIndex = 0;
                boolean stillFits = true;
                clearBackground(0);
                j.a(Battlefield.cachedObjects[0]);
                j.a(Battlefield.textBuffer = j.a(46, Battlefield.textBuffer), 120, 16, 17);
                if (scrollOffset > 0) {
                    Battlefield.layers[10].drawFrame(32, 120, 67, 0);
                }
                for (int i = 0; i < Battlefield.achievementSlots; i++) {
                    if (stillFits) {
                        // Slots from 20 on are skipped unless their level passes isAvailable, and
                        // slots 23 and 25 are always skipped, the same rule setScreen counts with.
                        // Rows before scrollOffset are counted but not drawn.
                        if (i >= 20 && (!isAvailable(i) || i == 23 || i == 25)) {
                            continue;
                        }
                        if (rowIndex >= scrollOffset) {
                            Battlefield.textBuffer = j.a(Battlefield.achievementNames[i], Battlefield.textBuffer);
                            Battlefield.scratchText.a_5(0);
                            Battlefield.scratchText.a(Battlefield.textBuffer);
                            // entries from 20 on are tied to a level and show its name
                            if (i >= 20) {
                                if (!isAvailable(i) || i == 23 || i == 25) {
                                    continue;
                                }
                                Battlefield.scratchText.a("\"");
                                Battlefield.textBuffer = j.a(Battlefield.levelData2[i - 20][4], Battlefield.textBuffer);
                                Battlefield.scratchText.a(Battlefield.textBuffer);
                                Battlefield.scratchText.a("\"");
                            }
                            Battlefield.charWidths = j.a(Battlefield.scratchText, Battlefield.charWidths, 200, (short) 124);
                            int frame = 6;
                            // Unlocked entries use frame 5; the others use frame 6.
                            if (Battlefield.achievementUnlocked[i]) {
                                frame = 5;
                            }
                            Battlefield.layers[10].drawFrame(frame, 118, y, 0);
                            // Rows are 45 pixels tall from y 79. The row that crosses 230 is still
                            // drawn but is the last: rows at 79, 124, 169 and 214 are drawn, then
                            // the next available slot only adds arrow frame 33 at y 270.
                            if (y + 45 > 230) {
                                stillFits = false;
                            }
                            j.a(Battlefield.scratchText, Battlefield.charWidths, 1, Battlefield.charWidths[0], 38, y + 22 - 2, 6);
                            y += 45;
                        }
                        rowIndex++;
                    } else if (isAvailable(i)) {
                        Battlefield.layers[10].drawFrame(33, 120, y + 11, 0);
                        break;
                    }
                }
                // Becomes the number of rows drawn this frame, the limit the down key uses.
                visibleRows = rowIndex - scrollOffset;
                if (!animating) {
                    drawSoftKeys(false, true);
                }
                break;
            }
            case 6: {
                clearBackground(0);
                j.a(Battlefield.cachedObjects[0]);
                j.a(Battlefield.textBuffer = j.a(119, Battlefield.textBuffer), 120, 18, 17);
                int row = 0;
                for (int i = 0; i < Battlefield.levelData2.length; i++) {
                    // Only levels with a non-zero column 7 get a row, 25 pixels apart from y 66.
                    // Levels above levelIndex use frame 43 instead of 42, and the cursor row gets
                    // a bar behind it.
                    if (Battlefield.levelData2[i][7] != 0) {
                        if (i == cursor) {
                            Battlefield.drawSprite(graphics, 0xEEEEEE, 0, 66 + row * 25 + 3, 240, 19);
                        }
                        Battlefield.layers[10].drawFrame(i > Battlefield.levelIndex ? 43 : 42, 0, 66 + row * 25, 0);
                        if (i == cursor) {
                            j.a(Battlefield.cachedObjects[1]);
                        } else {
                            j.a(Battlefield.cachedObjects[0]);
                        }
                        j.a(Battlefield.textBuffer = j.a(Battlefield.levelData2[i][4], Battlefield.textBuffer), 45, 66 + row * 25, 20);
                        row++;
                    }
                }
                if (!animating) {
                    drawSoftKeys(true, true);
                }
                break;
            }
            case 7: {
                clearBackground(0);
                if (headerImage != null) {
                    j.a(Battlefield.cachedObjects[0]);
                    j.a(headerImage, 120, 16, 17);
                }
                // 14 text lines per page
                if (infoImage != null) {
                    int lines = Battlefield.charWidths[0] - cursor * 14 > 14 ? 14 : Battlefield.charWidths[0] - cursor * 14;
                    j.a(infoImage, Battlefield.charWidths, cursor * 14 + 1, lines, 10, 55, 20);
                }
                if (!animating) {
                    // The page count rounds up, so 30 lines give 3 pages; the page arrows show
                    // only when a page exists before or after.
                    int pages = Battlefield.charWidths[0] % 14 > 0 ? Battlefield.charWidths[0] / 14 + 1 : Battlefield.charWidths[0] / 14;
                    Battlefield.scratchText.a_5(0);
                    Battlefield.scratchText.a(cursor + 1).a(" / ");
                    Battlefield.scratchText.a(pages);
                    j.a(Battlefield.scratchText, 120, 299, 33);
                    if (cursor > 0) {
                        Battlefield.layers[7].drawFrame(43, 98, 291, 0);
                    }
                    if (Battlefield.charWidths[0] > (cursor + 1) * 14) {
                        Battlefield.layers[7].drawFrame(44, 142, 291, 0);
                    }
                    drawSoftKeys(false, true);
                }
                break;
            }
            case 8:
                Battlefield.drawMessage(focusId);
                break;
            default:
                break;
        }
        if (animating) {
            drawSlide(graphics);
        }
        RenderState.end();
    }

    /**
     * Fills the band from 0 down to 150 - slideOffset and a band of the same height from 150 +
     * slideOffset, with frame 2 at each inner edge. At offset 84 each band is 66 pixels tall; at 0
     * they meet and cover all 300 rows.
     */
    public final void drawSlide(h graphics) {
        Battlefield.drawSprite(graphics, 0, 0, 0, 240, 150 - slideOffset);
        Battlefield.drawSprite(graphics, 0, 0, 150 + slideOffset, 240, 150 - slideOffset);
        Battlefield.layers[10].drawFrame(2, 120, 150 - slideOffset, 0);
        Battlefield.layers[10].drawFrame(2, 120, 150 + slideOffset, 0);
    }

    /**
     * Completes a switch: saves settings when leaving screen 0, restores the saved cursor and
     * prepares screens 1 and 5.
     */
    public final void setScreen(int newScreen) {
        if (screen == 0) {
            Battlefield.saveSettings();
        }

        screen = newScreen;
        // Screen 7 always opens on its first page; other screens get back the cursor they had when
        // left.
        cursor = newScreen == 7 ? 0 : savedCursor[screen];

        if (screen == 1) {
            Battlefield.busy = false;
            // showLocked holds when j.b_2(1) is false or a level is pending.
            showLocked = !j.b_2(1) || Battlefield.pendingLevel != -1;
            // When Battlefield.redraw is set, tile data is dropped and System.gc is requested
            // before the layers are cleared.
            if (Battlefield.redraw) {
                TileData.tileIds = null;
                TileData.tileCache = null;
                System.gc();
                Battlefield.clearLayers();
            }
            restricted = !Battlefield.featureFlag.isActive();
            itemTotal = menuItems.length;
            if (restricted) {
                itemTotal--;
            }
            Battlefield.loadResources();
            j.a(Battlefield.cachedObjects[3]);
            // cellWidth is also recomputed in draw with the same font, so the height used by keys
            // and by drawing agrees.
            cellWidth = j.b() - 4;
        }

        if (screen == 5) {
            // Counts available slots except 23 and 25, the same rule draw uses for its rows.
            totalEntries = 0;
            for (int i = 0; i < Battlefield.achievementSlots; i++) {
                if (isAvailable(i) && i != 23 && i != 25) {
                    totalEntries++;
                }
            }
        }
    }

    /**
     * Starts a slide from fully open toward target; it does nothing when target is already the
     * current screen.
     */
    private void beginTransition(int target) {
        if (target != screen) {
            animating = true;
            closing = false;
            pendingScreen = target;
            slideDone = false;
            slideOffset = 84;
        }
    }

    /**
     * Starts only the opening half with the panels fully closed, so the current screen is revealed
     * without a switch.
     */
    public final void resetTransition() {
        animating = true;
        closing = true;
        slideOffset = 0;
        slideDone = false;
    }

    /**
     * Draws frame 0 of layer 13 as the backdrop when that layer is loaded.
     */
    private static void clearBackground(int i) {
        if (Battlefield.layers[13] != null) {
            Battlefield.layers[13].drawFrame(0, 0, 0, 0);
        }
    }

    /**
     * Draws the left key icon only when showLeft is set, and the right one on every call. k.a_4 is
     * asked about 32 and 64, the codes handleKey treats as select and back, to choose between each
     * key's two frames.
     */
    private static void drawSoftKeys(boolean showLeft, boolean showRight) {
        if (showLeft) {
            if (k.a_4(32)) {
                Battlefield.layers[7].drawFrame(38, 13, 286, 0);
            } else {
                Battlefield.layers[7].drawFrame(37, 13, 286, 0);
            }
        }
        if (k.a_4(64)) {
            Battlefield.layers[7].drawFrame(40, 226, 286, 0);
        } else {
            Battlefield.layers[7].drawFrame(39, 226, 286, 0);
        }
    }

    /**
     * Lists actors whose kind is not 0 from y downward and skips the first scrollOffset of them.
     * Each text is wrapped at width 195, and rows take the line height times the line count plus
     * 3. With highlight set, the cursor row gets a bar and sets lastItem, and the active objective
     * gets a marker.
     */
    public final void drawList(h graphics, int y, boolean highlight) {
        int rowIndex = 0;
        boolean stillFits = true;
        j.a(Battlefield.cachedObjects[0]);

        if (Battlefield.actorCount > 0) {
            if (scrollOffset > 0) {
                Battlefield.layers[10].drawFrame(15, 230, 234, 0);
            }

            for (int i = 0; i < Battlefield.actorCount; i++) {
                if (Battlefield.actors[i].kind != 0) {
                    if (!stillFits) {
                        if (visibleCount < itemCount) {
                            Battlefield.layers[10].drawFrame(17, 230, 243, 0);
                        }
                        break;
                    }
                    if (rowIndex >= scrollOffset) {
                        if (Battlefield.actors[i].kind == 2) {
                            j.a(Battlefield.cachedObjects[0]);
                        } else {
                            j.a(Battlefield.cachedObjects[1]);
                        }

                        Battlefield.textBuffer =
                                j.a(Battlefield.actors[i].textId, Battlefield.textBuffer);
                        Battlefield.charWidths =
                                j.a(
                                        Battlefield.textBuffer,
                                        Battlefield.charWidths,
                                        195,
                                        (short) 124);

                        // A row whose bottom passes 225 is still drawn but ends the list;
                        // visibleCount becomes the rows drawn before it, and the next listed actor
                        // only adds the down arrow.
                        if (y + j.b() * Battlefield.charWidths[0] > 225) {
                            stillFits = false;
                            visibleCount = rowIndex - scrollOffset;
                        }

                        if (rowIndex == cursor && highlight) {
                            lastItem = i;
                            Battlefield.drawSprite(
                                    graphics,
                                    0x555555,
                                    0,
                                    y,
                                    240,
                                    j.b() * Battlefield.charWidths[0]);
                        }

                        j.a(
                                Battlefield.textBuffer,
                                Battlefield.charWidths,
                                1,
                                Battlefield.charWidths[0],
                                45,
                                y,
                                20);

                        // Icons are centred in the row: with line height 12 and 2 lines the row
                        // takes 27 pixels, and the icon sits at y + 13.
                        if (Battlefield.actors[i].kind == 2) {
                            Battlefield.layers[10].drawFrame(
                                    3,
                                    22,
                                    y + (j.b() * Battlefield.charWidths[0] + 3 >> 1),
                                    0);
                        } else {
                            Battlefield.layers[10].drawFrame(
                                    4,
                                    22,
                                    y + (j.b() * Battlefield.charWidths[0] + 3 >> 1),
                                    0);
                        }

                        if (Battlefield.activeObjective == i && highlight) {
                            Battlefield.layers[7].drawFrame(
                                    44,
                                    6,
                                    y + (j.b() * Battlefield.charWidths[0] + 3 >> 1) - 1,
                                    0);
                        }

                        y += j.b() * Battlefield.charWidths[0] + 3;
                    }
                    rowIndex++;
                }
            }
        }
    }

    /**
     * Slots below 20 are always available; slot i from 20 on maps to level i - 20 and needs
     * MathUtil.hasBit to report 8 for column 6 of that level.
     */
    private static boolean isAvailable(int i) {
        return i < 20 || MathUtil.hasBit(Battlefield.levelData2[i - 20][6], 8);
    }
}
