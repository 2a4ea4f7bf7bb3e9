/*
 * Runs a stack of menu screens: handleKey acts on the current screen (baseIndex), pushes or pops
 * screens on a small stack and starts a two-band fade, update advances timers, the fade and
 * per-screen animation, and paint draws the current screen with the fade on top. A screen change
 * is deferred: pushState and popState only record a target, and update calls setScreen to swap
 * baseIndex and restore that screen's saved cursor once the fade has fully closed, while handleKey
 * ignores keys until the fade has reopened. State is shared through static GameScreen fields and
 * the static id arrays here, which must be filled before screens 1 to 3 are handled or painted.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;

public final class Dialog {

	/**
	 * Highlighted row of the current screen; in screen 7 it is the page number instead, and
	 * setScreen restores it from savedCursors.
	 */
	public int cursor;
	// states:
	//  0: selection list
	//  1: main menu
	//  2: in-game menu
	//  3: settings
	//  4: marker list
	//  5: achievements
	//  6: level select
	//  7: text page viewer
	//  8: confirmation prompt
	private int baseIndex;
	// info for backtracking menu states:
	private byte[] savedCursors;
	/**
	 * Slot k holds the screen that was current when the stack reached depth k; slot 0 is never
	 * written because pushState increments stackTop first.
	 */
	private byte[] stateStack;
	/**
	 * Stack depth, kept in 0..7.
	 */
	public int stackTop;
	/**
	 * First list row shown in screens 4 and 5; every successful push resets it to 0.
	 */
	public int scrollOffset;
	private SpriteAnimator menuCursor;
	private SpriteAnimator itemCursor;
	/**
	 * Marker array index of the highlighted row, set while paintList draws, so screen 4's action
	 * uses the value from the last paint.
	 */
	private int selectedIndex;
	/**
	 * Set to the full marker count each update in screen 4, then lowered by paintList when the
	 * list overflows the screen.
	 */
	private int visibleRows;
	/**
	 * Text ids of the main menu rows; handleKey switches on these ids, not on row positions.
	 */
	public static int[] menuItems;
	public static int[] itemIds;
	public static int[] settingIds;
	/**
	 * Set in setScreen(1); when false, rows with id 11 are hidden and skipped, and choosing id 5
	 * or a level skips the pending confirmation through GameScreen state 8.
	 */
	private static boolean firstRun;
	/**
	 * True when the cutscene reports it is not available; rows with id 6 are then hidden and
	 * skipped.
	 */
	private static boolean optionsLocked;
	private com.ea.sdk.g titleImage;
	private com.ea.sdk.g bodyText;
	/**
	 * Value passed along with GameScreen state 8 by setPending, and the label id that screen 8
	 * paints; -1 when unset.
	 */
	public int pendingState;
	public int pendingArg;
	/**
	 * True while a fade runs; handleKey returns at once while it is set.
	 */
	public boolean transitioning;
	/**
	 * False during the closing half of a fade, true during the opening half.
	 */
	public boolean fadingOut;
	public int pendingTarget;
	/**
	 * Half the gap between the two fade bands in pixels: 100 is open, 0 fully closed.
	 */
	public int fadeOffset;
	public boolean fadeDone;
	/**
	 * Count of unlocked entries, computed when screen 5 is entered.
	 */
	private int listCount;
	/**
	 * Markers with nonzero status, recounted each update in screen 4; bounds cursor movement
	 * there.
	 */
	private int visibleCount;
	/**
	 * Screen 5 row count: update sets it to listCount each frame and paint overwrites it with the
	 * rows actually drawn.
	 */
	private int scrollMax;
	/**
	 * Screens that screen 8 pushes for the 32/4096/16 keys (lastSlot) and the 64/524288 keys
	 * (altSlot); -1 means pop instead.
	 */
	private int lastSlot;
	private int altSlot;
	/**
	 * Vertical offset of the main menu rows and pointer; moveCursor shifts it by one row and
	 * update eases it back to 0 by 7 each frame.
	 */
	private int scrollPixels;
	private int rowHeight;
	private static int menuCount;
	/**
	 * Frames left before update stops audio and pauses the game; -1 when idle.
	 */
	public static int autoExitTimer = -1;

	/**
	 * Loads the title and body text by id and opens screen 7; an id of -1 leaves that part null
	 * and paint skips it. Returns false when the stack is full.
	 */
	private boolean openPage(int titleId, int bodyId) {
		if (titleId != -1) {
			titleImage = com.ea.sdk.j.a(titleId, titleImage);
		}
		else {
			titleImage = null;
		}
		if (bodyId != -1) {
			GameScreen.textBuffer = com.ea.sdk.j.a(bodyId, GameScreen.textBuffer);
			String version = SDKMIDlet.a("MIDlet-Version");
			// Body id 204 is derived from textBuffer and the "MIDlet-Version" value instead of
			// being loaded by id.
			if (bodyId == 204) {
				bodyText = GameScreen.textBuffer.b(version);
			}
			else {
				bodyText = com.ea.sdk.j.a(bodyId, bodyText);
			}
			com.ea.sdk.j.a(GameScreen.fonts[0]);
			// paint and handleKey treat lineWidths[0] as the line count of the body, shown 14
			// lines per page.
			GameScreen.lineWidths = com.ea.sdk.j.a(bodyText, GameScreen.lineWidths, 220, (short)124);
		}
		else {
			bodyText = null;
		}
		return pushState(7);
	}

	/**
	 * Saves the current screen and cursor and fades to state; at depth 7 it changes nothing and
	 * returns false. Example: from screen 1 at depth 0, pushState(3) sets stackTop 1,
	 * stateStack[1] = 1 and savedCursors[1] = cursor.
	 */
	private boolean pushState(int state) {
		stackTop++;
		if (stackTop > 7) {
			stackTop = 7;
			return false;
		}
		savedCursors[baseIndex] = (byte)cursor;
		stateStack[stackTop] = (byte)baseIndex;
		startTransition(state);
		scrollOffset = 0;
		return true;
	}

	private void setPending(int state, int arg) {
		pendingState = state;
		pendingArg = arg;
		GameScreen.changeState(8);
	}

	/**
	 * At depth 0 it clears the current screen's saved cursor, fades to the main menu and returns
	 * false, so screens 4 and 5 also call GameScreen.changeState(1). Otherwise it fades to
	 * stateStack[stackTop] and drops one level; after the push example above, stackTop 1 returns
	 * to screen 1 at depth 0.
	 */
	private boolean popState() {
		if (stackTop <= 0) {
			stackTop = 0;
			savedCursors[baseIndex] = 0;
			startTransition(1);
			return false;
		}
		savedCursors[baseIndex] = (byte)cursor;
		startTransition(stateStack[stackTop]);
		stackTop--;
		return true;
	}

	/**
	 * With forward true the cursor decrements, otherwise it increments, wrapping at both ends and
	 * repeating while the row is hidden. Each step shifts scrollPixels by one row so the list
	 * slides into place; a wrap zeroes it. Example: 4 rows, cursor 0, forward gives cursor 3 and
	 * scrollPixels 0.
	 */
	private void moveCursor(boolean forward, int count) {
		if (forward) {
			scrollPixels += rowHeight;
			while (true) {
				cursor--;
				if (cursor < 0) {
					cursor = count - 1;
					scrollPixels = 0;
				}
				if (!(!firstRun && menuItems[cursor] == 11) && (!optionsLocked || menuItems[cursor] != 6)) break;
			}
		}
		else {
			scrollPixels -= rowHeight;
			do {
				cursor++;
				if (cursor > count - 1) {
					cursor = 0;
					scrollPixels = 0;
				}
			}
			while ((!firstRun && menuItems[cursor] == 11) || (optionsLocked && menuItems[cursor] == 6));
		}
	}

	/**
	 * Starts on the main menu at depth 0; the two cursor animators use sequences 13 and 12.
	 */
	public Dialog(int index) {
		lastSlot = -1;
		altSlot = -1;
		pendingState = -1;
		baseIndex = 1;
		stateStack = new byte[8];
		stackTop = 0;
		savedCursors = new byte[9];
		transitioning = false;
		fadingOut = false;
		fadeOffset = 0;
		fadeDone = false;
		menuCursor = new SpriteAnimator();
		menuCursor.sequenceIndex = 13;
		itemCursor = new SpriteAnimator();
		itemCursor.sequenceIndex = 12;
	}

	/**
	 * Tears down the old level before the new index is set, then builds the level and sets the
	 * game mode from column 3 of its levelTable row; the menu stack is cleared.
	 */
	public final void openLevel(int level) {
		GameScreen.levelReady = false;
		GameScreen.clearLevel();
		stackTop = 0;
		GameScreen.levelIndex = level;
		GameScreen.lastScene = level;
		GameScreen.initLevel();
		GameScreen.setGameMode((byte) GameScreen.levelTable[GameScreen.levelIndex][3], false, false);
		com.ea.sdk.k.a_6(1);
	}

	/**
	 * Dispatches on the current screen. Keys come in groups: 32/4096/16 run the highlighted
	 * action, 64/524288 go back, 1/512 move up and 2/32768 move down; screen 7 also pages with
	 * 4/2048 and 8/8192.
	 */
	public final void handleKey(int key) {
		if (transitioning) {
			return;
		}
		switch (baseIndex) {
		case 0: {
			// Row count here is GameScreen.headerVersion; the cursor is passed to com.ea.sdk.j.a_4
			// before popping.
			if (key == 32 || key == 4096 || key == 16) {
				com.ea.sdk.j.a_4(cursor);
				popState();
				return;
			}
			if (key == 64 || key == 524288) {
				popState();
				return;
			}
			if (key != 1 && key != 512) {
				if (key == 2 || key == 32768) {
					cursor = (cursor + 1) % GameScreen.headerVersion;
					return;
				}
				break;
			}
			--cursor;
			if (cursor < 0) {
				cursor = GameScreen.headerVersion - 1;
				return;
			}
			break;
		}
		case 1: {
			if (key == 32 || key == 4096 || key == 16) {
				switch (menuItems[cursor]) {
					case 5: {
						// With firstRun set, row 5 goes through GameScreen state 8 with pending
						// value 137 instead of opening level 0.
						if (firstRun) {
							setPending(137, 0);
						} else {
							openLevel(0);
						}
						return;
					}
					case 202: {
						openPage(202, 204);
						return;
					}
					case 13: {
						pushState(3);
						return;
					}
					case 17: {
						pushState(4);
						return;
					}
					case 46: {
						pushState(5);
						return;
					}
					case 119: {
						pushState(6);
						return;
					}
					case 6: {
						GameScreen.changeState(3);
						return;
					}
					case 11: {
						// Resumes the recorded scene when there is one, otherwise only re-enters
						// the mode of the current level.
						stackTop = 0;
						if (GameScreen.lastScene != -1) {
							openLevel(GameScreen.lastScene);
						} else {
							GameScreen.setGameMode((byte) GameScreen.levelTable[GameScreen.levelIndex][3], false, false);
						}
						com.ea.sdk.k.a_6(1);
						return;
					}
					case 203: {
						openPage(203, 205);
						return;
					}
					default:
						return;
				}
			}
			else {
				if (key != 64 && key != 524288) {
					if (key != 1 && key != 512) {
						if (key != 2 && key != 32768) {
							break;
						}
						moveCursor(false, menuItems.length);
					}
					else {
						moveCursor(true, menuItems.length);
					}
				}
				else {
					// Back from the main menu leaves to GameScreen state 7 rather than popping.
					GameScreen.changeState(7);
				}
			}
			return;
		}
		case 2: {
			if (key == 32 || key == 4096 || key == 16) {
				switch (itemIds[cursor]) {
					case 4: {
						// Opens confirmation screen 8 showing label 313: the 32/4096/16 keys there
						// push the main menu and 64/524288 pop back here.
						lastSlot = 1;
						altSlot = -1;
						pendingState = 313;
						pushState(8);
						break;
					}
					case 11: {
						com.ea.sdk.k.a_6(1);
						int homeMode = GameScreen.homeMode;
						GameScreen.changeState(1);
						GameScreen.startLevel(homeMode);
						return;
					}
					case 203: {
						openPage(203, 205);
						return;
					}
					case 13: {
						pushState(3);
						return;
					}
					case 17: {
						pushState(4);
						return;
					}
					case 46: {
						pushState(5);
						return;
					}
					case 316: {
						// Hands off to GameScreen state 8 with value 315 and the current level as
						// argument.
						setPending(315, GameScreen.levelIndex);
						return;
					}
					default:
						return;
				}
			}
			else if (key == 64 || key == 524288) {
				com.ea.sdk.k.a_6(1);
				int homeMode = GameScreen.homeMode;
				GameScreen.changeState(1);
				GameScreen.startLevel(homeMode);
				return;
			}
			else {
				if (key == 1 || key == 512) {
					--cursor;
					if (cursor < 0) {
						cursor = itemIds.length - 1;
						return;
					}
				}
				else {
					if (key != 2 && key != 32768) break;
					cursor = (cursor + 1) % itemIds.length;
				}
			}
			return;
		}
		case 3: {
			if (key == 32 || key == 4096 || key == 16) {
				switch (settingIds[cursor]) {
					case 15: {
						// Toggles audio; enabling plays sound 17 and arms autoExitTimer for 20
						// frames.
						GameScreen.audioPlayer.setEnabled(!GameScreen.audioPlayer.isEnabled());
						if (!GameScreen.audioPlayer.isEnabled()) return;
						else {
							GameScreen.playSound(17);
							autoExitTimer = 20;
							return;
						}
					}
					case 70: {
						GameScreen.effectsEnabled = !GameScreen.effectsEnabled;
						return;
					}
					case 1: {
						// Row id 1 opens screen 0.
						pushState(0);
						return;
					}
					default:
						return;
				}
			}
			else if (key == 64 || key == 524288) {
				popState();
				return;
			}
			else {
				if (key == 1 || key == 512) {
					--cursor;
					if (cursor < 0) {
						cursor = settingIds.length - 1;
						return;
					}
				}
				else {
					if (key != 2 && key != 32768) break;
					cursor = (cursor + 1) % settingIds.length;
				}
			}
			return;
		}
		case 4: {
			if (key == 32 || key == 4096 || key == 16) {
				// Records the marker last highlighted by paintList; paintList then marks that
				// marker's row.
				GameScreen.scrollSpeedX = selectedIndex;
				return;
			}
			else if (key == 64 || key == 524288) {
				if (!popState()) {
					GameScreen.changeState(1);
				}
			}
			else {
				if (key == 1 || key == 512) {
					if (cursor > 0) {
						--cursor;
					}
					// Moves one row at a time and shifts scrollOffset so the cursor stays between
					// scrollOffset and scrollOffset + visibleRows.
					if (cursor < scrollOffset) {
						--scrollOffset;
					}
					return;
				}
				if (key == 2 || key == 32768) {
					if (cursor < visibleCount - 1) {
						++cursor;
					}
					if (cursor > scrollOffset + visibleRows) {
						++scrollOffset;
					}
				}
			}
			return;
		}
		case 5: {
			if (key == 32 || key == 4096 || key == 16) {
				return;
			}
			else if (key == 64 || key == 524288) {
				if (!popState()) {
					GameScreen.changeState(1);
				}
			}
			else {
				if (key == 1 || key == 512) {
					// Steps scrollOffset until isUnlocked holds for the new offset or it reaches
					// 0; scrolling down stops at the first unlocked scrollOffset + scrollMax or at
					// listCount - scrollMax. Example: listCount 25, scrollMax 6 gives a limit of
					// 19.
					while (scrollOffset > 0) {
						--scrollOffset;
						if (isUnlocked(scrollOffset)) {
							return;
						}
					}
				}
				else if (key == 2 || key == 32768) {
					while (scrollOffset < listCount - scrollMax) {
						++scrollOffset;
						if (isUnlocked(scrollOffset + scrollMax)) {
							return;
						}
					}
				}
			}
			return;
		}
		case 6: {
			if (key == 32 || key == 4096 || key == 16) {
				if (!firstRun) {
					// With firstRun set, the level choice goes through GameScreen state 8 with
					// value 314 and the cursor as argument.
					openLevel(cursor);
				} else {
					setPending(314, cursor);
				}
			} else if (key == 64 || key == 524288) {
				popState();
			} else if (key == 1 || key == 512) {
				// Steps over levels 0..maxLevel with wrap, skipping rows whose column 7 is 0, the
				// same rows screen 6 paints. Example: maxLevel 4, cursor 0, up gives 4 if that row
				// is listed.
				while (true) {
					cursor--;
					if (cursor < 0) {
						cursor = GameScreen.maxLevel;
					}
					if (GameScreen.levelTable[cursor][7] != 0) break;
				}
			} else if (key == 2 || key == 32768) {
				while (true) {
					cursor = (cursor + 1) % (GameScreen.maxLevel + 1);
					if (GameScreen.levelTable[cursor][7] != 0) break;
				}
			}
			return;
		}
		case 7: {
			if (key == 32 || key == 4096 || key == 16) {
				return;
			} else if (key == 64 || key == 524288) {
				popState();
			} else if (key == 1 || key == 512 || key == 4 || key == 2048) {
				if (cursor > 0) {
					cursor--;
				}
			} else if (key == 2 || key == 32768 || key == 8 || key == 8192) {
				// Advances only while lines remain beyond the current page: with 30 lines, page 2
				// stops because 30 > 42 is false.
				if (GameScreen.lineWidths[0] > (cursor + 1) * 14) {
					cursor++;
				}
			}
			return;
		}
		case 8: {
			if (key == 32 || key == 4096 || key == 16) {
				if (lastSlot != -1) {
					pushState(lastSlot);
				} else {
					popState();
				}
			} else if (key == 64 || key == 524288) {
				if (altSlot != -1) {
					pushState(altSlot);
				} else {
					popState();
				}
			}
			return;
		}
		}
	}

	/**
	 * Closing halves the gap toward 0, snapping below 4 (100, 50, 25, 12, 6, 3, then 0) and
	 * switches to opening. Opening halves the distance to 100 (50, 75, 87, 93, 96, 98, then 100)
	 * and ends the transition.
	 */
	public final void updateFade() {
		if (fadingOut) {
			fadeOffset = (fadeOffset + 100) / 2;
			if (100 - fadeOffset < 4) {
				fadeOffset = 100;
				fadeDone = true;
				transitioning = false;
				return;
			}
		} else {
			fadeOffset = fadeOffset / 2;
			if (fadeOffset < 4) {
				fadeOffset = 0;
				fadeDone = true;
				fadingOut = true;
			}
		}
	}

	/**
	 * Runs once per frame before paint.
	 */
	public final void update() {
		if (autoExitTimer > 0) {
			autoExitTimer--;
			// The stop and pause happen only if audio is still enabled when the count hits 0; the
			// timer then returns to -1.
			if (autoExitTimer == 0 && GameScreen.audioPlayer.isEnabled()) {
				GameScreen.audioPlayer.stop();
				GameScreen.pauseGame(true);
				autoExitTimer = -1;
			}
		}
		if (transitioning) {
			updateFade();
			// fadeOffset 0 with fadeDone marks the end of the closing half, so the screen is
			// swapped while fully covered; on later frames the offset is above 0, so setScreen
			// runs only once.
			if (fadeDone && fadeOffset == 0) {
				setScreen(pendingTarget);
			}
		}

		switch (baseIndex) {
		case 1: {
			// Example: scrollPixels 20 goes 13, 6, then 0 after clamping from -1.
			if (scrollPixels > 0) {
				scrollPixels -= 7;
				if (scrollPixels < 0) {
					scrollPixels = 0;
				}
			} else if (scrollPixels < 0) {
				scrollPixels += 7;
				if (scrollPixels > 0) {
					scrollPixels = 0;
				}
			}
			menuCursor.advance();
			break;
		}

		case 2:
		case 3: {
			itemCursor.advance();
			break;
		}

		case 4: {
			// Recounted each frame so markers changing status take effect without re-entering the
			// screen.
			visibleCount = 0;
			for (int i = 0; i < GameScreen.markerCount; i++) {
				if (GameScreen.markers[i].status != 0) {
					visibleCount++;
				}
			}
			visibleRows = visibleCount;
			break;
		}

		case 5: {
			scrollMax = listCount;
			break;
		}
		}
	}

	/**
	 * Half-scale sprite drawing is turned off for the whole paint and restored at the end; the
	 * fade is drawn last so it covers the screen.
	 */
	public final void paint(com.ea.sdk.h graphics) {
		SpriteSheet.setHalfScale(false);
		switch(baseIndex) {
		case 0: {
			drawTitleBar(0, 33);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			drawHeader();
			com.ea.sdk.j.a(GameScreen.fonts[3]);
			GameScreen.textBuffer = com.ea.sdk.j.a(com.ea.sdk.j.c(), 1, GameScreen.textBuffer);
			com.ea.sdk.j.a(GameScreen.textBuffer, 120, 18, 17);
			com.ea.sdk.j.a(GameScreen.fonts[0]);
			int lineHeight = com.ea.sdk.j.b();
			// Centres the rows on y 160: 3 rows of height 20 start at y 130.
			int y = 160 - (lineHeight * GameScreen.headerVersion >> 1);
			for (int i = 0; i < GameScreen.headerVersion; i++) {
				com.ea.sdk.j.a(i, 0, GameScreen.textBuffer);
				if (i == cursor) {
					com.ea.sdk.j.a(GameScreen.fonts[2]);
					com.ea.sdk.j.a(GameScreen.textBuffer, 120, y, 17);
					com.ea.sdk.j.a(GameScreen.fonts[0]);
				}
				else {
					com.ea.sdk.j.a(GameScreen.textBuffer, 120, y, 1);
				}
				y += lineHeight;
			}
			drawSoftKeys(true, true);
			break;
		}

		case 1: {
			GameScreen.spriteSheets[14].drawFrame(2, 0, 0, 0);
			menuCursor.paintCurrent(graphics, 0, 0);
			GameScreen.spriteSheets[14].drawFrame(1, 0, 0, 0);
			// position of the cursor among the items actually shown
			int visibleCursor = cursor;
			for (int i = 0; i < cursor; i++) {
				if ((!firstRun && menuItems[i] == 11) || (optionsLocked && menuItems[i] == 6)) {
					--visibleCursor;
				}
			}

			int y = 110;
			// Pointer y uses the visible row index plus the sliding scrollPixels; example:
			// rowHeight 30, visibleCursor 2 and no scroll give 110 + 60 + 13 = 183.
			int cursorY = 110 + visibleCursor * rowHeight + scrollPixels + 13;
			GameScreen.spriteSheets[12].drawFrame(47, 210, cursorY, 0);
			for (int i = 0; i < menuItems.length; i++) {
				// Hidden rows are skipped without advancing y, matching the count used for
				// visibleCursor.
				if ((firstRun || menuItems[i] != 11) && (!optionsLocked || menuItems[i] != 6)) {
					if (i == cursor) {
						com.ea.sdk.j.a(GameScreen.fonts[8]);
					}
					else {
						com.ea.sdk.j.a(GameScreen.fonts[9]);
					}

					GameScreen.textBuffer = com.ea.sdk.j.a(menuItems[i], GameScreen.textBuffer);
					// Rows within one rowHeight of the pointer are drawn at x reduced by 17 minus
					// their distance: distance 5 gives x 213.
					int distance = Math.abs(y + 13 - cursorY);
					com.ea.sdk.j.a(GameScreen.textBuffer, 225 - (distance < rowHeight ? 17 - distance : 0), y, 9);
					// Row id 6 gets two one-pixel lines below it ending at the text's x.
					if (menuItems[i] == 6) {
						int right = 225 - (distance < rowHeight ? 17 - distance : 0);
						graphics.a(6903635);
						graphics.a(right - com.ea.sdk.j.a(GameScreen.textBuffer), y + rowHeight + 3, right, y + rowHeight + 3);
						graphics.a(right - com.ea.sdk.j.a(GameScreen.textBuffer), y + rowHeight + 4, right, y + rowHeight + 4);
					}

					y += rowHeight;
				}
			}

			if (!transitioning) {
				drawSoftKeys(true, true);
			}
			break;
		}

		case 2: {
			int y = 85;
			drawTitleBar(0, 33);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			drawHeader();
			com.ea.sdk.j.a(GameScreen.fonts[3]);
			GameScreen.textBuffer = com.ea.sdk.j.a(7, GameScreen.textBuffer);
			com.ea.sdk.j.a(GameScreen.textBuffer, 120, 18, 17);
			com.ea.sdk.j.a(GameScreen.fonts[0]);
			int spacing = com.ea.sdk.j.b() + 5;
			for (int i = 0; i < itemIds.length; i++) {
				if (i == cursor) {
					com.ea.sdk.j.a(GameScreen.fonts[2]);
				}
				else {
					com.ea.sdk.j.a(GameScreen.fonts[0]);
				}

				GameScreen.textBuffer = com.ea.sdk.j.a(itemIds[i], GameScreen.textBuffer);
				com.ea.sdk.j.a(GameScreen.textBuffer, 67, y, 20);
				// The highlighted row gets the animated cursor and frame 31 at the row's own
				// position.
				if (i == cursor) {
					itemCursor.paintCurrent(graphics, 67, y);
					GameScreen.spriteSheets[12].drawFrame(31, 67, y, 0);
				}

				y += spacing;
			}

			drawSoftKeys(true, true);
			break;
		}

		case 3: {
			drawTitleBar(0, 33);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			drawHeader();
			com.ea.sdk.j.a(GameScreen.fonts[3]);
			GameScreen.textBuffer = com.ea.sdk.j.a(13, GameScreen.textBuffer);
			com.ea.sdk.j.a(GameScreen.textBuffer, 120, 18, 17);
			com.ea.sdk.j.a(GameScreen.fonts[0]);
			int spacing = com.ea.sdk.j.b() + 5;
			int y = 120;
			for (int i = 0; i < settingIds.length; i++) {
				if (i == cursor) {
					com.ea.sdk.j.a(GameScreen.fonts[2]);
				}
				else {
					com.ea.sdk.j.a(GameScreen.fonts[0]);
				}

				if (settingIds[i] == 1) {
					GameScreen.textBuffer = com.ea.sdk.j.a(com.ea.sdk.j.c(), settingIds[i], GameScreen.textBuffer);
				}
				else {
					GameScreen.textBuffer = com.ea.sdk.j.a(settingIds[i], GameScreen.textBuffer);
				}

				com.ea.sdk.j.a(GameScreen.textBuffer, 67, y, 20);
				// Value column at x 150: settings 70 and 15 show text 67 when on and 68 when off.
				switch (settingIds[i]) {
					case 1: {
						GameScreen.textBuffer = com.ea.sdk.j.a(com.ea.sdk.j.c(), 0, GameScreen.textBuffer);
						com.ea.sdk.j.a(GameScreen.textBuffer, 150, y, 20);
						break;
					}
					case 70: {
						if (GameScreen.effectsEnabled) {
							GameScreen.textBuffer = com.ea.sdk.j.a(67, GameScreen.textBuffer);
						}
						else {
							GameScreen.textBuffer = com.ea.sdk.j.a(68, GameScreen.textBuffer);
						}

						com.ea.sdk.j.a(GameScreen.textBuffer, 150, y, 20);
						break;
					}
					case 15: {
						if (GameScreen.audioPlayer.isEnabled()) {
							GameScreen.textBuffer = com.ea.sdk.j.a(67, GameScreen.textBuffer);
						}
						else {
							GameScreen.textBuffer = com.ea.sdk.j.a(68, GameScreen.textBuffer);
						}

						com.ea.sdk.j.a(GameScreen.textBuffer, 150, y, 20);
						break;
					}
				}

				if (i == cursor) {
					itemCursor.paintCurrent(graphics, 67, y);
					GameScreen.spriteSheets[12].drawFrame(31, 67, y, 0);
				}

				y += spacing;
			}

			if (!transitioning) {
				drawSoftKeys(true, true);
			}
			break;
		}

		case 4: {
			drawTitleBar(0, 33);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			com.ea.sdk.j.a(GameScreen.fonts[3]);
			GameScreen.textBuffer = com.ea.sdk.j.a(17, GameScreen.textBuffer);
			com.ea.sdk.j.a(GameScreen.textBuffer, 120, 18, 17);
			paintList(graphics, 80, true);
			if (!transitioning) {
				drawSoftKeys(false, true);
			}
			break;
		}

		case 5: {
			int y = 73;
			int row = 0;
			boolean fits = true;
			drawTitleBar(0, 33);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			com.ea.sdk.j.a(GameScreen.fonts[3]);
			GameScreen.textBuffer = com.ea.sdk.j.a(46, GameScreen.textBuffer);
			com.ea.sdk.j.a(GameScreen.textBuffer, 120, 18, 17);
			com.ea.sdk.j.a(GameScreen.fonts[0]);
			if (scrollOffset > 0) {
				GameScreen.spriteSheets[12].drawFrame(48, 120, 61, 0);
			}

			// Entries below 20 always list; later ones only when isUnlocked holds. Rows are 40
			// pixels from y 73; the row whose bottom passes 270 (at y 233) is the last drawn, so a
			// page holds five rows, and a later unlocked entry then adds the frame 49 arrow.
			for (int i = 0; i < GameScreen.entryCount; i++) {
				if (fits) {
					if (i >= 20 && !isUnlocked(i)) {
						continue;
					}
					if (row >= scrollOffset) {
						GameScreen.textBuffer = com.ea.sdk.j.a(GameScreen.keyRepeat[i], GameScreen.textBuffer);
						GameScreen.buffer.a_5(0);
						GameScreen.buffer.a(GameScreen.textBuffer);
						// Level entries append the level's name text (column 4) in quotes.
						if (i >= 20) {
							if (!isUnlocked(i)) {
								continue;
							}

							GameScreen.buffer.a("\"");
							GameScreen.textBuffer = com.ea.sdk.j.a(GameScreen.levelTable[i - 20][4], GameScreen.textBuffer);
							GameScreen.buffer.a(GameScreen.textBuffer);
							GameScreen.buffer.a("\"");
						}

						GameScreen.lineWidths = com.ea.sdk.j.a(GameScreen.buffer, GameScreen.lineWidths, 180, (short)124);
						int frame = 11;
						if (GameScreen.achievementFlags[i]) {
							frame = 10;
						}

						GameScreen.spriteSheets[12].drawFrame(frame, 118, y, 0);
						if (y + 40 > 270) {
							fits = false;
						}

						com.ea.sdk.j.a(GameScreen.buffer, GameScreen.lineWidths, 1, GameScreen.lineWidths[0], 50, y + 20 - 4, 6);
						y += 40;
					}

					++row;
				}
				else if (isUnlocked(i)) {
					GameScreen.spriteSheets[12].drawFrame(49, 120, y + 11, 0);
					break;
				}
			}

			// row counts rows skipped above the offset too, so subtracting scrollOffset leaves the
			// rows painted.
			scrollMax = row - scrollOffset;
			if (!transitioning) {
				drawSoftKeys(false, true);
			}
			break;
		}

		case 6: {
			drawTitleBar(0, 35);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			com.ea.sdk.j.a(GameScreen.fonts[3]);
			GameScreen.textBuffer = com.ea.sdk.j.a(119, GameScreen.textBuffer);
			com.ea.sdk.j.a(GameScreen.textBuffer, 120, 20, 17);
			int row = 0;
			for (int i = 0; i < GameScreen.levelTable.length; i++) {
				// Only levels with column 7 nonzero are listed, 26 pixels apart from y 70; rows
				// past maxLevel use frame 59.
				if (GameScreen.levelTable[i][7] != 0) {
					if (i == cursor) {
						GameScreen.drawTileRow(graphics, -1594954002, 0, 70 + row * 26 + 3, 240, 19);
					}

					GameScreen.spriteSheets[12].drawFrame(i > GameScreen.maxLevel ? 59 : 58, 0, 70 + row * 26, 0);
					if (i == cursor) {
						com.ea.sdk.j.a(GameScreen.fonts[8]);
					}
					else {
						com.ea.sdk.j.a(GameScreen.fonts[9]);
					}

					GameScreen.textBuffer = com.ea.sdk.j.a(GameScreen.levelTable[i][4], GameScreen.textBuffer);
					com.ea.sdk.j.a(GameScreen.textBuffer, 45, 70 + row * 26, 20);
					++row;
				}
			}

			if (!transitioning) {
				drawSoftKeys(true, true);
			}
			break;
		}

		case 7: {
			drawTitleBar(0, 33);
			GameScreen.drawTileRow(graphics, -2147483648, 0, 0, 240, 320);
			if (titleImage != null) {
				com.ea.sdk.j.a(GameScreen.fonts[3]);
				com.ea.sdk.j.a(titleImage, 120, 18, 17);
			}

			if (bodyText != null) {
				com.ea.sdk.j.a(GameScreen.fonts[0]);
				int lines = GameScreen.lineWidths[0] - cursor * 14;
				if (GameScreen.lineWidths[0] - cursor * 14 > 14) {
					lines = 14;
				}

				com.ea.sdk.j.a(bodyText, GameScreen.lineWidths, cursor * 14 + 1, lines, 10, 60, 20);
			}

			if (!transitioning) {
				com.ea.sdk.j.a(GameScreen.fonts[0]);
				int pages;
				// Pages round up: 30 lines make 3 pages, shown as "1 / 3" at the bottom.
				if (GameScreen.lineWidths[0] % 14 > 0) {
					pages = GameScreen.lineWidths[0] / 14 + 1;
				}
				else {
					pages = GameScreen.lineWidths[0] / 14;
				}

				GameScreen.buffer.a_5(0);
				GameScreen.buffer.a(cursor + 1).a(" / ");
				GameScreen.buffer.a(pages);
				com.ea.sdk.j.a(GameScreen.buffer, 120, 319, 33);
				if (cursor > 0) {
					GameScreen.spriteSheets[8].drawFrame(54, 98, 311, 0);
				}
				if (GameScreen.lineWidths[0] > (cursor + 1) * 14) {
					GameScreen.spriteSheets[8].drawFrame(55, 142, 311, 0);
				}

				drawSoftKeys(false, true);
			}
			break;
		}

		case 8: {
			GameScreen.drawLabel(pendingState);
			break;
		}
		}

		if (transitioning) {
			paintFade(graphics);
		}
		SpriteSheet.restoreHalfScale();
	}

	/**
	 * Draws two bands that leave a gap of 2 * fadeOffset around y 160, with frame 5 on each inner
	 * edge: at 100 each band is 60 pixels tall, at 0 they cover all 320.
	 */
	public final void paintFade(com.ea.sdk.h graphics) {
		GameScreen.drawTileRow(graphics, -16777216, 0, 0, 240, 160 - fadeOffset);
		GameScreen.drawTileRow(graphics, -16777216, 0, 160 + fadeOffset, 240, 160 - fadeOffset);
		GameScreen.spriteSheets[12].drawFrame(5, 120, 160 - fadeOffset, 0);
		GameScreen.spriteSheets[12].drawFrame(5, 120, 160 + fadeOffset, 0);
	}

	private static void drawHeader() {
		GameScreen.spriteSheets[12].drawFrame(2, 119, 60, 0);
		GameScreen.spriteSheets[12].drawFrame(2, 121, 260, 3);
	}

	/**
	 * Entered when a fade closes. The old baseIndex is tested before being replaced, so
	 * resetCrates runs only when leaving screen 0. Screen 7 always opens at page 0; other screens
	 * get their saved cursor back.
	 */
	public final void setScreen(int screen) {
		GameScreen.resetFlags();
		if (baseIndex == 0) {
			GameScreen.resetCrates();
		}
		this.baseIndex = screen;
		cursor = (screen == 7) ? 0 : savedCursors[this.baseIndex];
		// Main menu setup recomputes firstRun, rowHeight and optionsLocked on each entry; mode 2
		// is switched to 1 and section 13 loaded, and an IOException is only printed.
		if (baseIndex == 1) {
			GameScreen.ensureSplashPage();
			com.ea.sdk.a.a();
			firstRun = (!(com.ea.sdk.j.b_2(1))) || GameScreen.lastScene != -1;
			com.ea.sdk.j.a(GameScreen.fonts[9]);
			rowHeight = com.ea.sdk.j.b() - 6;
			if (GameScreen.mode == 2) {
				try {
					GameScreen.mode = 1;
					GameScreen.getSection(13);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			menuCursor.setGroup(3);
			optionsLocked = !(GameScreen.cutscene.isAvailable());
			menuCount = menuItems.length;
			if (optionsLocked) {
				menuCount--;
			}
		}
		itemCursor.setGroup(1);
		// listCount is fixed on entry, so flags that change while screen 5 is open do not change
		// it.
		if (baseIndex == 5) {
			listCount = 0;
			for (int i = 0; i < GameScreen.entryCount; i++) {
				if (isUnlocked(i)) {
					listCount++;
				}
			}
		}
	}

	/**
	 * Does nothing when target is already the current screen, so a push to the same screen updates
	 * the stack without a fade.
	 */
	private void startTransition(int target) {
		if (target != baseIndex) {
			transitioning = true;
			fadingOut = false;
			pendingTarget = target;
			fadeDone = false;
			fadeOffset = 100;
		}
	}

	/**
	 * Starts in the opening half from fully covered with fadeDone false, so update reopens the
	 * current screen without calling setScreen.
	 */
	public final void startFadeIn() {
		transitioning = true;
		fadingOut = true;
		fadeOffset = 0;
		fadeDone = false;
	}

	/**
	 * Draws frame 0 of sheet 14 as the background, then frame 20 of sheet 12 at x 120 and the
	 * given y.
	 */
	public static void drawTitleBar(int pad, int y) {
		GameScreen.spriteSheets[14].drawFrame(0, 0, 0, 0);
		GameScreen.spriteSheets[12].drawFrame(20, 120, y, 0);
	}

	/**
	 * Each soft key uses its alternate frame (49 or 51) when GameScreen.checkHit holds for its 50
	 * by 30 box at y 290 or com.ea.sdk.k.a_5 returns true for 32 or 64.
	 */
	private static void drawSoftKeys(boolean showLeft, boolean showRight) {
		if (showLeft) {
			if (GameScreen.checkHit(0, 290, 50, 30) || com.ea.sdk.k.a_5(32)) {
				GameScreen.spriteSheets[8].drawFrame(49, 13, 305, 0);
			} else {
				GameScreen.spriteSheets[8].drawFrame(48, 13, 305, 0);
			}
		}
		if (GameScreen.checkHit(190, 290, 50, 30) || com.ea.sdk.k.a_5(64)) {
			GameScreen.spriteSheets[8].drawFrame(51, 226, 305, 0);
		} else {
			GameScreen.spriteSheets[8].drawFrame(50, 226, 305, 0);
		}
	}

	// entries from index 20 on belong to levels and need flag 8 of that level
	private static boolean isUnlocked(int index) {
		// Example: index 23 checks flag 8 in column 6 of levelTable[3].
		if (index >= 20) {
			if (!MathUtil2.hasFlag(GameScreen.levelTable[index - 20][6], 8)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lists markers with nonzero status from y top, each row its wrapped line count times the line
	 * height plus 3. Status 2 rows use fonts[0] and frame 6, others fonts[2] and frame 7. Once a
	 * row's bottom passes 280, visibleRows is set, and the next listed marker draws the frame 23
	 * arrow and ends the paint.
	 */
	public final void paintList(com.ea.sdk.h graphics, int top, boolean showCursor) {
		int row = 0;
		boolean fits = true;
		com.ea.sdk.j.a(GameScreen.fonts[0]);
		if (GameScreen.markerCount > 0) {
			if (scrollOffset > 0) {
				GameScreen.spriteSheets[12].drawFrame(21, 230, 250, 0);
			}
			for (int i = 0; i < GameScreen.markerCount; i++) {
				if (GameScreen.markers[i].status != 0) {
					if (!fits) {
						GameScreen.spriteSheets[12].drawFrame(23, 230, 260, 0);
						return;
					}
					if (row >= scrollOffset) {
						if (GameScreen.markers[i].status == 2) {
							com.ea.sdk.j.a(GameScreen.fonts[0]);
						} else {
							com.ea.sdk.j.a(GameScreen.fonts[2]);
						}
						GameScreen.textBuffer = com.ea.sdk.j.a(GameScreen.markers[i].textId, GameScreen.textBuffer);
						GameScreen.lineWidths = com.ea.sdk.j.a(GameScreen.textBuffer, GameScreen.lineWidths, 195, (short)124);
						if (top + com.ea.sdk.j.b() * GameScreen.lineWidths[0] > 280) {
							fits = false;
							visibleRows = row - scrollOffset;
						}
						// Only the painted rows update selectedIndex, so it reflects the cursor
						// row as of this frame.
						if (row == cursor && showCursor) {
							selectedIndex = i;
							GameScreen.drawTileRow(graphics, -1437248171, 0, top, 240, com.ea.sdk.j.b() * GameScreen.lineWidths[0]);
						}
						com.ea.sdk.j.a(GameScreen.textBuffer, GameScreen.lineWidths, 1, GameScreen.lineWidths[0], 45, top, 20);
						if (GameScreen.markers[i].status == 2) {
							GameScreen.spriteSheets[12].drawFrame(6, 22, top + (com.ea.sdk.j.b() * GameScreen.lineWidths[0] + 3 >> 1), 0);
						} else {
							GameScreen.spriteSheets[12].drawFrame(7, 22, top + (com.ea.sdk.j.b() * GameScreen.lineWidths[0] + 3 >> 1), 0);
						}
						if (GameScreen.scrollSpeedX == i && showCursor) {
							GameScreen.spriteSheets[8].drawFrame(55, 6, top + (com.ea.sdk.j.b() * GameScreen.lineWidths[0] + 3 >> 1) - 1, 0);
						}
						top += com.ea.sdk.j.b() * GameScreen.lineWidths[0] + 3;
					}
					row++;
				}
			}
		}
	}
}
