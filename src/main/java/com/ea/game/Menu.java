/*
 * Drives the game's front-end menus as a small state machine: menuState picks the screen (0
 * language, 1 main, 2 pause, 3 options, 4 objectives, 5 achievements, 6 level choice, 7 paged
 * text, 8 confirmation), and menuIndex is the cursor within it. Key presses arrive through
 * appKeyPressed, which moves the cursor or calls the click handlers, and those push screens with
 * goToState and pop them with goBackState. A screen change is never immediate:
 * setMenuStateWithAnimation starts a closing shutter, and update() applies the new state through
 * setMenuState only once the shutter is fully shut, before it reopens. paint dispatches on the
 * same menuState, and several draw methods write back counts and selections that the key handler
 * reads on the next press.
 */
package com.ea.game;

import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKMIDlet;
import com.ea.sdk.TextBuffer;
import com.ea.sdk.SDKUtils;

public class Menu implements Constants, IStringConstants, IInputListener, SpriteConstants, Constants.MenuConstants {
	/* Menu states and variables */
	// Current state and selected item position
	public int menuState;
	/**
	 * Cursor in the current screen; for the text screen (7) it is the page number, not an item.
	 */
	public int menuIndex;
	// States stack
	public byte[] stack;
	// Current stack position 
	public int stackPos;
	
	// Current saved indexes positions per menu
	public byte[] menuIndexPositions;
	
	/*  Text display */
	public TextBuffer titleStr = null;
	public TextBuffer textStr = null;
	/**
	 * String id passed to the confirmation drawer; the confirm helpers set it before switching
	 * state.
	 */
	public int textDisplay = -1;
	
	/**
	 * Loads an optional title and body (-1 means none), wraps the body into GameImpl.wrapOffsets
	 * at width 290 with font 0, then pushes the text screen 7. The result is goToState's, so it is
	 * false when the stack is full.
	 */
	public boolean diplayTextState(int titleStrId, int textStrId) {
		
		if (titleStrId != -1)
			titleStr = SDKUtils.getString(titleStrId, titleStr);
		else titleStr = null;
		
		if (textStrId != -1) {
			// For id 204 the text is read into the shared GameImpl.string so the MIDlet-Version
			// property can be appended to it. Other ids are read straight into textStr.
			GameImpl.string = SDKUtils.getString(textStrId, GameImpl.string);
			if (textStrId == 204) {
				String ver = SDKMIDlet.getAppProp("MIDlet-Version");
				textStr = GameImpl.string.concat(ver);
			} else textStr = SDKUtils.getString(textStrId, textStr);
			SDKUtils.setFont(GameImpl.fonts[0]);
			// The text screen pages through these offsets later; they stay valid only until
			// another caller rewraps into the shared array, as the objectives screen does.
			GameImpl.wrapOffsets = SDKUtils.wrapString(textStr, GameImpl.wrapOffsets, 290, (short) 124);
		} else {
			textStr = null;
		}
		return goToState(7);
	}
	
	/**
	 * Push the current state to the stack and transit to another
	 * returns false if the stack is full; true otherwise
	 */
	public boolean goToState(int state) {
		// Pushes go to indexes 1..7. A push past 7 pins stackPos at 7, stores nothing and makes no
		// state change, so the caller sees false.
		if (++stackPos > 7) {
			stackPos = 7;
			return false;
		}
		// Remembers the cursor of the screen being left, so setMenuState can restore it on return.
		menuIndexPositions[menuState] = (byte) menuIndex;
		stack[stackPos] = (byte) menuState;
		setMenuStateWithAnimation(state);
		// Any list screen entered this way starts scrolled to its top.
		startListPos = 0;
		return true;
	}
	
	/** Level chosen for the new level confirmation */
	public int levelToStart = 0;
	/**
	 * Records the confirmation text and the level, then hands control to game state 8 rather than
	 * to the menu stack. Example: asking for level 6 stores levelToStart = 5.
	 */
	public void goToConfirmNewLevelState(int textYes, int level) {
		textDisplay = textYes;
		/// Levels 4, 6 and 8 are started from the level before them
		if (level == 4 || level == 6 || level == 8)
			level--;
		levelToStart = level;
		GameImpl.setState(8);
	}
	
	/**
	 * Set the current state to the state saved in the stack at stackPos
	 * and decrement stackPos
	 * returns false if there's no previous state; true otherwise
	 */
	public boolean goBackState() {
		// Underflow case: with nothing left to pop, it resets the current screen's saved cursor
		// and falls back to the main menu, reporting false.
		if (stackPos < 0) {
			stackPos = 0;
			/// If we go back from the top menu we go to the main menu
			menuIndexPositions[menuState] = 0;
			setMenuStateWithAnimation(1);
			return false;
		}
		// Saves the cursor before popping so re-entering this screen resumes at the same item.
		menuIndexPositions[menuState] = (byte) menuIndex;
		setMenuStateWithAnimation(stack[stackPos]);
		// After popping index 0 stackPos becomes -1, which is what makes the next goBackState take
		// the fallback branch above.
		stackPos--;
		return true;
	}
	
	/* Animation */
	public boolean transitionAnimation;
	/**
	 * transitionOpen is the phase (false while closing, true while opening); transitionFinished
	 * marks that the closing phase reached 0.
	 */
	public boolean transitionOpen, transitionFinished;
	/**
	 * transitionState is the screen to apply when fully closed; transitionPos is the half gap
	 * between the shutters, from 0 (shut) to 67 (open).
	 */
	public int transitionState, transitionPos;
	
	public Menu(int initState) {
		menuState = initState;
		// Eight stack slots match the cap of 7 checked in goToState.
		stack = new byte[8];
		stackPos = 0;
		// One saved cursor per menu state, states 0 to 8.
		menuIndexPositions = new byte[9];
		transitionAnimation = false;
		transitionOpen = false;
		transitionPos = 0;
		transitionFinished = false;
	}
	
	/**
	 * Resets run-scoped progress, saved level data and the menu stack, then makes newLevel both
	 * the current level and the continue point. Finally it switches to that level's game mode,
	 * taken from column 3 of its levels row.
	 */
	public void startNewLevel(int newLevel) {
		/// Reset the achievements completed since the last continue point
		for (int i=0; i<GameImpl.achievementCount; i++) {
			GameImpl.continueAchievementCompleted[i] = false;
		}
		/// Reset the hidden target
		GameImpl.hideTarget = false;
		GameImpl.deleteLevelSave();
		GameImpl.raceTime = -1;
		GameImpl.saveDataPart = null;
		/// Clear the menu stack
		stackPos = 0;
		GameImpl.currentLevel = newLevel;
		/// The continueNextLevel value marks the level to continue from
		GameImpl.continueNextLevel = GameImpl.currentLevel;
		// Runs after continueNextLevel is set, so the stored record already names the new level.
		GameImpl.storeCompletedAchievements();
		/// Switch to the game mode of the new level
		GameImpl.changeGameMode((byte) GameImpl.levels[GameImpl.currentLevel][3], false, false);
		// Blocks input briefly so the key that chose the level does not carry into play.
		SDKCanvas.disableInput(1);
	}
	
	/*					MAIN MENU					*/
	public int startListPos = 0; // MENU all lists
	/**
	 * Item string ids in screen order; both the click switch and the draw loop key on these ids,
	 * not on positions.
	 */
	public static int[] MAIN_MENU_ITEMS;
	
	/**
	 * Recomputed each time the main menu is entered; when false the Continue item (id 11) is
	 * skipped and not drawn.
	 */
	public static boolean isContinueEnabled = false;
	public static boolean skipMoreGames = false;
	public static int numMainMenuItems = 0;
	public int mainMenuSpaceBetweenItems = 0;
	/**
	 * Frames left before the menu music starts after sound is turned on; -1 means idle.
	 */
	public static int soundStartTimer = -1;
	
	/**
	 * Acts on the item under the cursor. New Game and the Continue item start play directly, the
	 * rest push a submenu, text screen or other game state.
	 */
	public void clickMainMenu() {
		switch(MAIN_MENU_ITEMS[menuIndex]) {
			case 11: // Continue
				stackPos = 0;
				// With a stored continue point the level is restarted from it; otherwise play
				// resumes in the current level's mode without resetting progress.
				if (GameImpl.continueNextLevel != -1)
					startNewLevel(GameImpl.continueNextLevel);
				else
					GameImpl.changeGameMode((byte) GameImpl.levels[GameImpl.currentLevel][3], false, false);
				SDKCanvas.disableInput(1);
				break;
				
			case 5: // New Game
				// With saved progress present, New Game first asks for confirmation (text 137,
				// level 0); otherwise it clears the run's achievements and starts level 0 at once.
				if (isContinueEnabled) goToConfirmNewLevelState(137, 0);
				else {
					for (int iAchi=0; iAchi<GameImpl.achievementCount; iAchi++) {
						GameImpl.continueAchievementCompleted[iAchi] = false;
					}
					GameImpl.saveAchievements();
					startNewLevel(0);
				}
				break;
	
			case 6: // More games
				GameImpl.setState(3);
				break;
				
			case 13: // Options
				goToState(3);
				break;
			
			case 17: // Objectives
				goToState(4);
				break;
				
			case 46: // ACHIEVEMENTS
				goToState(5);
				break;
				
			case 119: // Choose level
				goToState(6);
				break;
				
			case 	202:	// Help
				diplayTextState(202, 204);
				break;
			case 	203:	// About
				diplayTextState(203, 205);
				break;
		}
	}
	
	/**
	 * Achievements below 18 are always visible. From 18 up, each one is tied to level achi-18 and
	 * shows only when flag 8 is set in column 6 of that level's row; for example achi 20 checks
	 * level 2.
	 */
	public static boolean isAchievementVisible(int achi) {
		return (!(achi>=18 && !Utils.isFlagSet(GameImpl.levels[achi-18][6], 8)));
	}
	
	/**
	 * Pixel offset of the highlight from its resting place; update() eases it back to 0 by 7 per
	 * frame, which makes the cursor slide.
	 */
	public int menuSelectionOffsetIndex = 0;
	/**
	 * Passing true moves the cursor up (index decreases), false moves it down, wrapping at
	 * incrementLimit. The do-while keeps stepping past Continue when it is disabled and past More
	 * Games when skipMoreGames is set.
	 */
	public void mainMenuMove(boolean increment, int incrementLimit) {
		if (increment == true) { // INCREMENT MENU INDEX
			menuSelectionOffsetIndex += mainMenuSpaceBetweenItems;
			do {
				menuIndex--;
				if (menuIndex < 0) {
					menuIndex = incrementLimit-1;
					// On wrap-around the slide offset is dropped, since the jump spans the whole
					// list.
					menuSelectionOffsetIndex = 0;
				}
			} while ((!isContinueEnabled && MAIN_MENU_ITEMS[menuIndex] == 11)
					||(skipMoreGames && MAIN_MENU_ITEMS[menuIndex] == 6));
		}
		else { 
			menuSelectionOffsetIndex -= mainMenuSpaceBetweenItems; 
			do {
				++menuIndex;
				if (menuIndex > incrementLimit - 1) { menuIndex = 0; menuSelectionOffsetIndex = 0; }
			} while ((!isContinueEnabled && MAIN_MENU_ITEMS[menuIndex] == 11)
			 || (skipMoreGames && MAIN_MENU_ITEMS[menuIndex] == 6));
		}
	}
	
	/*				PAUSE MENU						*/
	public int confirmationYesState=-1, confirmationNoState=-1;
	public static int[] PAUSE_MENU_ITEMS;
	/**
	 * yesState and noState are the screens pushed on select and on back; -1 makes that key go back
	 * instead.
	 */
	public void goToConfirmationState(int yesState, int noState, int confirmText) {
		confirmationYesState = yesState;
		confirmationNoState = noState;
		textDisplay = confirmText;
		goToState(8);
	}
	
	/**
	 * Resume and the back key share the same path. The Choose Level item asks for confirmation to
	 * restart the current level, with text 315.
	 */
	public void clickPauseMenu() {
		switch(PAUSE_MENU_ITEMS[menuIndex]) {
		case 316: // Choose Level
			goToConfirmNewLevelState(315, GameImpl.currentLevel);
			break;
		case 11: // RESUME
			SDKCanvas.disableInput(1);
			/// Resume with the play state saved before the pause
			byte savedState = GameImpl.savedPlayState;
			GameImpl.setState(1);
			GameImpl.fadeInToPlayState(savedState);
			break;
		case 203:
			diplayTextState(203, 205);
			break;
		case 13: // OPTIONS
			goToState(3);
			break;
		case 17: // OBJECTIVES
			goToState(4);
			break;
		case 4: // RETURN TO MAIN MENU
			// Select on the confirmation pushes the main menu (1); back just pops to the pause
			// menu.
			goToConfirmationState(1, -1, 313);
			break;
		case 46: // ACHIEVEMENTS
			goToState(5);
			break;
		}
	}
	
	/* 				OPTIONS MENU */
	public static int[] OPTIONS_MENU_ITEMS;
	/**
	 * Acts on the options item under the cursor: language opens screen 0, sound is toggled, hints
	 * are flipped.
	 */
	private void clickOptionsMenu() {
		switch(OPTIONS_MENU_ITEMS[menuIndex]) {
		case 1: // LANGUAGE
			goToState(0);
			break;
		case 15: // SOUND SWITCH
			/* PLAY/STOP MUSIC */
			GameImpl.soundManager.setSoundEnabled(!GameImpl.soundManager.isSoundEnabled());
			if (GameImpl.soundManager.isSoundEnabled()) {
				// When sound is turned on, a short cue plays, and the timer hands over to repeated
				// music 20 updates later in update().
				GameImpl.playSound(7);
				soundStartTimer = 20;
			}
			break;
		case 70: // Turn Hints On/Off
			GameImpl.displayHints = !GameImpl.displayHints;
			break;
		}
	}
	
	/* Key handling */
	/// Keys: 32/4096/16 select, 64/524288 back, 1/512 up, 2/32768 down
	public void appKeyPressed(int keyCode, long timeStamp) {
		// Keys are ignored while a shutter is moving, so no state change can start midway through
		// another.
		if (transitionAnimation) return;
		
		switch (menuState) {
		case 0: // Language selection
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
				// The cursor is the language index. Going back leaves state 0, and setMenuState
				// saves settings as it does.
				SDKUtils.setCurrentLanguage(menuIndex);
				goBackState();
			}
			else if (keyCode == 64 || keyCode == 524288) {
				goBackState();
			}
			else if (keyCode == 1 || keyCode == 512) {
				--menuIndex;
				if (menuIndex < 0) menuIndex = GameImpl.numLangsLoaded - 1;
			}
			else if (keyCode == 2 || keyCode == 32768) {
				// Wraps modulo the number of loaded languages.
				menuIndex = (menuIndex + 1) % GameImpl.numLangsLoaded;
			}
			break;
		case 1: // Main menu
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
	        	//MENU CLICK
				clickMainMenu();
			}
			/* Move up */
			else if (keyCode == 1 || keyCode == 512) {
				mainMenuMove(true, MAIN_MENU_ITEMS.length);
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768) {
				mainMenuMove(false, MAIN_MENU_ITEMS.length);
			} else if (keyCode == 64 || keyCode == 524288) {
				// Back on the main menu leaves the menu for game state 7 instead of popping the
				// stack.
				GameImpl.setState(7);
			}
			break;
		case 3: // Options
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
	        	//MENU CLICK
				clickOptionsMenu();
			}
			/* Move up */
			else if (keyCode == 1 || keyCode == 512) {
				--menuIndex;
				if (menuIndex < 0) menuIndex = OPTIONS_MENU_ITEMS.length - 1;
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768) {
				menuIndex = (menuIndex + 1) % OPTIONS_MENU_ITEMS.length;
			} else if (keyCode == 64 || keyCode == 524288) {
				goBackState();
			}
			break;
		case 2: // Pause menu
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
	        	//MENU CLICK
				clickPauseMenu();
			}
			/* Move up */
			else if (keyCode == 1 || keyCode == 512) {
				--menuIndex;
				if (menuIndex < 0) menuIndex = PAUSE_MENU_ITEMS.length - 1;
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768) {
				menuIndex = (menuIndex + 1) % PAUSE_MENU_ITEMS.length;
			} else if (keyCode == 64 || keyCode == 524288) {
				SDKCanvas.disableInput(1);
				/// Resume with the play state saved before the pause
				byte savedState = GameImpl.savedPlayState;
				GameImpl.setState(1);
				GameImpl.fadeInToPlayState(savedState);
			}
			
			break;
		case 4: // Objectives
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
				// Takes the objective that the last paint found under the cursor;
				// selectedObjective is set only by drawing.
				GameImpl.currentObjective = selectedObjective;
			}
			/* Move up */
			else if (keyCode == 1 || keyCode == 512) {
				if (menuIndex > 0) menuIndex--;
				if (menuIndex < startListPos) startListPos--;
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768) {
				if (menuIndex < numShownObjectives-1) menuIndex++;
				// Scrolls once the cursor passes the last row that paint found would fit.
				if (menuIndex > startListPos+numVisibleObjectives) startListPos++;
			} else if (keyCode == 64 || keyCode == 524288) {
				if (!goBackState())
					GameImpl.setState(1);
			}
			break;
		case 5: // Achievements
			/* Move up */
			if (keyCode == 1 || keyCode == 512) {
				// Steps the top of the list up, repeating while the achievement at the new index
				// is hidden, and stops at 0.
				do {
					if (startListPos > 0) startListPos--;
					else break;
				} while (!isAchievementVisible(startListPos));
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768) {
				do {
					// Stops once the last page is reached, where startListPos equals
					// numShownAchievements minus numVisibleAchievements.
					if (startListPos < numShownAchievements-numVisibleAchievements) startListPos++;
					else break;
				} while (!isAchievementVisible(startListPos + numVisibleAchievements));
			} else if (keyCode == 64 || keyCode == 524288) {
				if (!goBackState())
					GameImpl.setState(1);
			}
			break;
			
		case 6: // Choose level
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
				
				// Without saved progress the chosen level starts at once. Otherwise the player
				// confirms first with text 314.
				if (!isContinueEnabled) {
					for (int i=0; i<GameImpl.achievementCount; i++) {
						GameImpl.continueAchievementCompleted[i] = false;
					}
					GameImpl.saveAchievements();
					startNewLevel(menuIndex);
				} else goToConfirmNewLevelState(314, menuIndex);
			}
			else if (keyCode == 64 || keyCode == 524288) {
				goBackState();
			}
			/* Move up */
			/// Levels that are not listed are skipped
			else if (keyCode == 1 || keyCode == 512) {
				// Wraps from 0 to currentMaxUnlockedLevel, so only levels up to the highest
				// unlocked one are reachable; rows with column 7 equal to 0 are stepped over.
				do {
					--menuIndex;
					if (menuIndex < 0) {
						menuIndex = GameImpl.currentMaxUnlockedLevel;
					}
				} while (GameImpl.levels[menuIndex][7] == 0);
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768) {
				// The modulo by currentMaxUnlockedLevel + 1 keeps the cursor in
				// 0..currentMaxUnlockedLevel. Example: max 3 at index 3 gives 0.
				do
					menuIndex = (menuIndex + 1) % (GameImpl.currentMaxUnlockedLevel + 1);
				while (GameImpl.levels[menuIndex][7] == 0);
			} 
			
			break;
			
		case 8: // Confirmation
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
				if (confirmationYesState != -1)
					goToState(confirmationYesState);
				else goBackState();
			} else if (keyCode == 64 || keyCode == 524288) {
				if (confirmationNoState != -1)
					goToState(confirmationNoState);
				else goBackState();
			}
			break;

		case 7: // Text display, pages also turn with 4/2048 and 8/8192
			if (keyCode == 32 || keyCode == 4096 || keyCode == 16) {
			}
			else if (keyCode == 64 || keyCode == 524288) {
				goBackState();
			}
			/* Move up */
			else if (keyCode == 1 || keyCode == 512 || keyCode == 4 || keyCode == 2048) {
				--menuIndex;
				if (menuIndex < 0) {
					menuIndex = 0;
				}
			}
			/* Move down */
			else if (keyCode == 2 || keyCode == 32768 || keyCode == 8 || keyCode == 8192) {
				// Nine lines per page, and wrapOffsets[0] is used as the line count. With 20
				// lines, pages 0 and 1 can advance (20 > 9, 20 > 18) but page 2 cannot (20 > 27
				// fails).
				if(GameImpl.wrapOffsets[0] > (menuIndex+1)*9)
					menuIndex++;
			}
		}
	}
	
	public void appKeyReleased(int keyCode, long timeStamp) {
	}

	/*		MENU UPDATE & DRAWING			*/
	
	public void updateTransitionAnimation() {
		if (transitionOpen) {
			// Opening moves halfway toward 67 each frame: 33, 50, 58, 62, 64, then snaps to 67
			// once within 4 and ends the animation.
			transitionPos = transitionPos + 67;
			transitionPos /= 2; 
			// transitionFinished also becomes true here, but transitionPos is 67, so update() does
			// not apply a state a second time.
			if ((67 - transitionPos) < 4) {
				transitionPos = 67;
				transitionAnimation = false;
				transitionFinished = true;
			}
		} else {
			transitionPos /= 2; 
			if (transitionPos < 4) {
				transitionPos = 0;
				transitionFinished = true;
				transitionOpen = true;
			}
		}
	}
	
	/**
	 * Recounted by update() each frame while the objectives screen is active.
	 */
	public int numShownObjectives = 0;
	/**
	 * Reset to the shown count by update(); paint lowers it when the list overflows.
	 */
	public int numVisibleObjectives = 0;
	public int selectedObjective = 0;
	public int numShownAchievements = 0;
	public int numVisibleAchievements = 0;
	
	/**
	 * Runs once per frame: it advances the music timer and the shutter, then per-screen
	 * bookkeeping.
	 */
	public void update(){
		if (soundStartTimer > 0) {
			soundStartTimer--;
			// If sound was turned off before the countdown ended, the timer stays at 0 and no
			// music starts.
			if (soundStartTimer == 0) {
				if (GameImpl.soundManager.isSoundEnabled()) {
					GameImpl.soundManager.stopSounds();
					GameImpl.playSoundRepeated(6);
					soundStartTimer = -1;
				}
			}
		}
		if (transitionAnimation) {
			updateTransitionAnimation();
			// Set new state
			if (transitionFinished==true && transitionPos==0) setMenuState(transitionState);
		}
		switch (menuState) {
		case 1: {
			// Eases the slide offset toward 0 by 7 per frame from either side, clamping so it
			// never overshoots. Example: 18 becomes 11, 4, then 0.
			if (menuSelectionOffsetIndex > 0) {
				menuSelectionOffsetIndex-=7;
				if (menuSelectionOffsetIndex<0) menuSelectionOffsetIndex=0;
			} else if (menuSelectionOffsetIndex < 0) {
				menuSelectionOffsetIndex+=7;
				if (menuSelectionOffsetIndex > 0) menuSelectionOffsetIndex=0;
			}
		}
		break;
		case 4: {
			int i = 0;
			numShownObjectives = 0;
			// Objectives with state 0 are not listed; this count bounds cursor movement on the
			// objectives screen.
			for (i=0; i<GameImpl.numObjectives; i++) {
				if (GameImpl.objectives[i].state != 0) {
					numShownObjectives++;
				}
			}
			numVisibleObjectives = numShownObjectives;
		}
		break;
		case 5: {
				numVisibleAchievements = numShownAchievements;
		}
		}
	}
	
	/**
	 * Draws the current screen, then the shutters on top while a transition runs, with scaled
	 * sprite drawing turned off for the whole menu.
	 */
	public void paint (SDKGraphics g) {
		XSprite.setTempDrawScaled(false);
		switch (menuState) {
			case 1:
				drawMainMenu(g);
				break;
			case 3:
				drawOptionsMenu(g);
				break;
			case 2:
				drawPauseMenu(g);
				break;
			case 4:
				drawObjectivesMenu(g);
				break;
			case 5:
				drawAchievementsMenu(g);
				break;
			case 6:
				drawChooseLevelMenu(g);
				break;
			case 7:
				drawTextDisplayMenu(g);
				break;
			case 8:
				GameImpl.drawConfirmation(g, textDisplay);
				break;
			case 0:
				drawLSM(g);
		}
		if (transitionAnimation) {
			drawTransitionAnimation(g);
		}
		XSprite.restoreDrawScaled();
	}	
	
	/**
	 * Two 320-wide bars close in on row 120 from above and below; each is 120 - transitionPos
	 * high. At 0 they meet and cover rows 0 to 240; at 67 they leave a 134-pixel gap with a sprite
	 * on each edge.
	 */
	public void drawTransitionAnimation(SDKGraphics g) {
		GameImpl.FillRect(g, 0, 0, 0, 320, 120-transitionPos);
		GameImpl.FillRect(g, 0, 0, 120+transitionPos, 320, 120-transitionPos);
		GameImpl.sprites[10].DrawFrame(2, 160, 120-transitionPos, 0);
		GameImpl.sprites[10].DrawFrame(2, 160, 120+transitionPos, 0);
	}
	
	/**
	 * Applies a state directly, with no animation. Leaving state 0 saves settings, the cursor is
	 * restored from menuIndexPositions, and entering states 1 or 5 recomputes their flags and
	 * counts.
	 */
	public void setMenuState(int newState) {
		if (menuState == 0) {
			GameImpl.saveSettings();
		}
		menuState = newState;
		/// The text display always starts from its first page
		menuIndex = menuState == 7 ? 0 : (int) menuIndexPositions[menuState];
		if (menuState == 1) {
			GameImpl.machineGunPlaying = false;
			// Continue is offered when record 1 holds data or a continue point is set.
			isContinueEnabled = (!SDKUtils.isRecordEmpty(1)) || GameImpl.continueNextLevel != -1;
			// When requested, the off-screen map buffers are dropped and the heap collected before
			// sprites are cleaned.
			if (GameImpl.bCleanMemory) {
				/// Drop the buffered image surface before collecting garbage
				Map._imgBB  = null;
				Map._gBB = null;
				System.gc();
				GameImpl.cleanSprites();
			}
			skipMoreGames = !GameImpl.mgInstance.hasFocus();
			// numMainMenuItems counts the items actually listed, one fewer when More Games is
			// hidden.
			numMainMenuItems = MAIN_MENU_ITEMS.length;
			if (skipMoreGames) {
				--numMainMenuItems;
			}
			GameImpl.loadSplashSprite();
			SDKUtils.setFont(GameImpl.fonts[3]);
			// The same spacing is used by mainMenuMove for the slide and by drawMainMenu for
			// layout.
			mainMenuSpaceBetweenItems = SDKUtils.getLineSize()-4;
		}
		if (menuState == 5) {
			// Counts the achievements that get a row: visible ones other than 21 and 23. Key
			// scrolling and the achievements draw loop follow the same rule.
			numShownAchievements = 0;
			for (int i=0; i<GameImpl.achievementCount; i++) {
				if (isAchievementVisible(i) && i != 21
						&& i != 23) {
					numShownAchievements++;
				}
			}
		}
	}
	
	/**
	 * Requesting the current state does nothing. Otherwise it starts the closing phase from fully
	 * open (67), and update() applies animState later.
	 */
	public void setMenuStateWithAnimation(int animState) {
		if (animState != menuState) {
			transitionAnimation = true;
			transitionOpen = false;
			transitionState = animState;
			transitionFinished = false;
			transitionPos = 67;
		}
	}
	
	/**
	 * Plays only the opening half from shut; transitionFinished stays false until the end, so no
	 * pending state is applied.
	 */
	public void openMenuWithAnimation() {
		transitionAnimation = true;
		transitionOpen = true;
		transitionPos = 0;
		transitionFinished = false;
	}
	
	public void drawMenuBackground(SDKGraphics g, int frame, int textureId) {
		if (GameImpl.sprites[13] != null) {
			GameImpl.sprites[13].DrawFrame(frame, 0, 0, 0);
		}
	}
	
	/**
	 * Frames 38 and 40 are used while select (32) or back (64) is held, and 37 and 39 otherwise.
	 */
	public void drawMenuSoftkeys(boolean select, boolean back) {
		if (select) {
			if (SDKCanvas.isKeyPressed(32))
				GameImpl.sprites[7].DrawFrame(38, 18, 228, 0);
			else GameImpl.sprites[7].DrawFrame(37, 18, 228, 0);
		}
		if (back) {
			if (SDKCanvas.isKeyPressed(64))
				GameImpl.sprites[7].DrawFrame(40, 301, 228, 0);
			else GameImpl.sprites[7].DrawFrame(39, 301, 228, 0);
		}
	}
	
	/**
	 * Lists the pause items in a fixed column from y 67; each row is the line height plus 5, and
	 * the selected row gets font 1 and a marker sprite.
	 */
	private void drawPauseMenu(SDKGraphics g) {
		int x = 90; int y = 67;
		SDKUtils.setFont(GameImpl.fonts[0]);
		GameImpl.string = SDKUtils.getString(7, GameImpl.string);
		SDKUtils.drawString(GameImpl.string, 160, 41, 17);
		
		SDKUtils.setFont(GameImpl.fonts[0]);
		
		/* Height of a single menu line */
		int s = SDKUtils.getLineSize() + 5;
		
		for (int i=0; i<PAUSE_MENU_ITEMS.length; i++) {
			if (i == menuIndex) {
				SDKUtils.setFont(GameImpl.fonts[1]); 
			}
			else {
				SDKUtils.setFont(GameImpl.fonts[0]);
			}
			GameImpl.string = SDKUtils.getString(PAUSE_MENU_ITEMS[i], GameImpl.string);
			/* Draw the menu string */
			SDKUtils.drawString(GameImpl.string, x, y, 20);
			
			if (i == menuIndex) 
				GameImpl.sprites[10].DrawFrame(19, x, y, 0);
			y += s;
		}
		drawMenuSoftkeys(true, true);
	}
	
	/**
	 * Draws the main menu right-aligned at x 288 from y 53, leaving out hidden items so the listed
	 * rows stay contiguous.
	 */
	private void drawMainMenu(SDKGraphics g) {
		if (GameImpl.sprites[13] != null) {
			GameImpl.sprites[13].DrawFrame(2, 0, 0, 0);
			GameImpl.sprites[13].DrawFrame(1, 0, 0, 0);
		}
		SDKUtils.setFont(GameImpl.fonts[3]);
		mainMenuSpaceBetweenItems = SDKUtils.getLineSize()-4;
		// menuIndex counts hidden items too, so each hidden item before the cursor is subtracted
		// to get the on-screen row. Example: cursor 2 with disabled Continue at 0 draws on row 1.
		int actualMenuIndex = menuIndex;
		for (int i=0; i<menuIndex; i++) {
			if ((!isContinueEnabled && MAIN_MENU_ITEMS[i] == 11) ||
				(skipMoreGames && MAIN_MENU_ITEMS[i] == 6))
				actualMenuIndex--;
		}
		int y = 53;
		int targetY = y + actualMenuIndex*mainMenuSpaceBetweenItems + menuSelectionOffsetIndex + 13;
		int sx=0;
		for (int i=0; i<MAIN_MENU_ITEMS.length; i++) {
			if ((!isContinueEnabled && MAIN_MENU_ITEMS[i] == 11) ||
					(skipMoreGames && MAIN_MENU_ITEMS[i] == 6))
					continue;
			if (i == menuIndex) {
				SDKUtils.setFont(GameImpl.fonts[2]);
				GameImpl.sprites[10].DrawFrame(31, 292, y+12, 0);
			} else {
				SDKUtils.setFont(GameImpl.fonts[3]);
			}
			GameImpl.string = SDKUtils.getString(MAIN_MENU_ITEMS[i], GameImpl.string);
			int sy1 = Math.abs((y+13) - targetY);
			SDKUtils.drawString(GameImpl.string, 288, y, 9);

			/// Underline the more games item
			if (MAIN_MENU_ITEMS[i] == 6) {
				int x = 288;
				// More Games is underlined with two one-pixel lines spanning its text width, just
				// under the baseline row.
				g.setColor(0x695753);
				g.drawLine(x - SDKUtils.getStringSize(GameImpl.string), y + SDKUtils.getLineSize(), x, y + SDKUtils.getLineSize());
				g.drawLine(x - SDKUtils.getStringSize(GameImpl.string), y + SDKUtils.getLineSize() + 1, x, y + SDKUtils.getLineSize() + 1);
			}
			y += mainMenuSpaceBetweenItems;
		}
		if (!transitionAnimation) {
			drawMenuSoftkeys(true, true);			
		}
	}
	
		
	/**
	 * Options rows run from y 100 with the value of each setting drawn 110 pixels right of its
	 * label; strings 67 and 68 serve as the two switch values for both sound and hints.
	 */
	private void drawOptionsMenu(SDKGraphics g) {
		drawMenuBackground(g, 0, 45);
		SDKUtils.setFont(GameImpl.fonts[0]);
		GameImpl.string = SDKUtils.getString(13, GameImpl.string);
		SDKUtils.drawString(GameImpl.string, 160, 71, 17);
		
		SDKUtils.setFont(GameImpl.fonts[0]);
		
		/* Height of a single menu line */
		int s = SDKUtils.getLineSize() + 5;
		int x = 90; int y = 100;
		
		for (int i=0; i<OPTIONS_MENU_ITEMS.length; i++) {
			if (i == menuIndex) 
				SDKUtils.setFont(GameImpl.fonts[1]);
			else SDKUtils.setFont(GameImpl.fonts[0]);
			if (OPTIONS_MENU_ITEMS[i] == 1) {
				// MODIFY LANGUAGE STRING
				GameImpl.string = SDKUtils.getHeaderString(SDKUtils.getCurrentLanguage(), OPTIONS_MENU_ITEMS[i], GameImpl.string);
			} else
				GameImpl.string = SDKUtils.getString(OPTIONS_MENU_ITEMS[i], GameImpl.string);
			/* Draw the menu string */
			SDKUtils.drawString(GameImpl.string, x, y, 20);
			
			switch(OPTIONS_MENU_ITEMS[i]) {
			case 1: // LANGUAGE
				GameImpl.string = SDKUtils.getHeaderString(SDKUtils.getCurrentLanguage(), 0, GameImpl.string);
				SDKUtils.drawString(GameImpl.string, x+110, y, 20);
				break;
			case 15: // SOUND SWITCH
				if (GameImpl.soundManager.isSoundEnabled())
					GameImpl.string = SDKUtils.getString(67, GameImpl.string);
				else
					GameImpl.string = SDKUtils.getString(68, GameImpl.string);
				SDKUtils.drawString(GameImpl.string, x+110, y, 20);
				break;
			case 70: // HINTS FLASHER
				if (GameImpl.displayHints)
					GameImpl.string = SDKUtils.getString(67, GameImpl.string);
				else
					GameImpl.string = SDKUtils.getString(68, GameImpl.string);
				SDKUtils.drawString(GameImpl.string, x+110, y, 20);
				break;
			}
			if (i == menuIndex) 
				GameImpl.sprites[10].DrawFrame(19, x, y, 0);
			y += s;
		}
		if (!transitionAnimation) {
			drawMenuSoftkeys(true, true);			
		}
	}
	
	/**
	 * Shows up to four listed levels from a window that begins at index 0, or at 6 once the cursor
	 * passes 5. Locked levels above currentMaxUnlockedLevel use frame 43 and the others frame 42.
	 */
	private void drawChooseLevelMenu(SDKGraphics g) {
		drawMenuBackground(g, 0, 25);
		SDKUtils.setFont(GameImpl.fonts[0]);
		GameImpl.string = SDKUtils.getString(119, GameImpl.string);
		SDKUtils.drawString(GameImpl.string, 160, 65, 17);
		GameImpl.sprites[10].DrawFrame(32, 160, 86, 0);
		
		/* Height of a single menu line */
		int s = 25;
		int x = 0;
		int y = 98;
		
		int j = 0;
		int boxHeight = 19, bar;
		int start = 0;
		if (menuIndex > 5) start = 6;
		for (int i=start;  i<GameImpl.levels.length; i++) {
			if (GameImpl.levels[i][7] != 0) {
				if (i == menuIndex) {
					bar = y + j*s + 3;
					GameImpl.FillRect(g, 0xEEEEEE, x, bar, 320, boxHeight);
				}
				GameImpl.sprites[10].DrawFrame((i>GameImpl.currentMaxUnlockedLevel)?43:42, 0, y+j*s, 0);
				if (i == menuIndex) {
					SDKUtils.setFont(GameImpl.fonts[1]); 
				}
				else {
					SDKUtils.setFont(GameImpl.fonts[0]);
				}
				GameImpl.string = SDKUtils.getString(GameImpl.levels[i][4], GameImpl.string);
				SDKUtils.drawString(GameImpl.string, x+60, y+j*s, 20);
				// j counts only drawn rows, so unlisted levels take no space; the fifth drawn row
				// stops the loop.
				if (++j > 3) break;
			}
		}
		
		GameImpl.sprites[10].DrawFrame(33, 160, 208, 0);
		if (!transitionAnimation) {
			drawMenuSoftkeys(true, true);
		}
	}
	
	//*  
	//* OBJECTIVES MENU 
	//*/
	
	public void drawObjectivesStartingFrom(SDKGraphics g, int s, boolean highlight) {
		int n = 0;
		int nmax = s;
		boolean allfits = true; 
		SDKUtils.setFont(GameImpl.fonts[0]);
		if (GameImpl.numObjectives > 0) {
			/// Arrow shown when the list is scrolled down
			if (startListPos > 0) {
				GameImpl.sprites[10].DrawFrame(15, 305, 187, 0);
			}
			for (int i=0; i<GameImpl.numObjectives; i++) {
				if (GameImpl.objectives[i].state != 0) {
					/// If it doesn't all fit onto the screen, then stop at the first objective that didn't fit
					if (!allfits) {
						// Reached only on the next listed objective after an overflow, so the down
						// arrow appears only when more remain.
						if (numVisibleObjectives < numShownObjectives)
							GameImpl.sprites[10].DrawFrame(17, 305, 195, 0);
						return;
					}
					/// Ignore objectives from the startpos backwards
					if (n++ < startListPos) continue;
					if (GameImpl.objectives[i].state == 2) {
						SDKUtils.setFont(GameImpl.fonts[0]);
					} else {
						SDKUtils.setFont(GameImpl.fonts[1]);
					}
					GameImpl.string = SDKUtils.getString(GameImpl.objectives[i].textActivate, GameImpl.string);
					GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string, GameImpl.wrapOffsets, 260, (short) 124);
					if ((nmax + SDKUtils.getLineSize()*GameImpl.wrapOffsets[0]) > 180) {
						allfits = false;
						/// Record the fact this must be scrolled
						numVisibleObjectives = n - 1 - startListPos;
					}
					if (n == menuIndex+1 && highlight == true) {
						selectedObjective = i;
						// The highlight band is as tall as the wrapped text, one line height per
						// wrapped line.
						GameImpl.FillRect(g, 0x555555, 0, nmax, 320, SDKUtils.getLineSize()*GameImpl.wrapOffsets[0]);
					}
					SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, 1, GameImpl.wrapOffsets[0], 60, nmax, 20);
					if (GameImpl.objectives[i].state == 2) {
						GameImpl.sprites[10].DrawFrame(3, 20+10, nmax+((SDKUtils.getLineSize()*GameImpl.wrapOffsets[0]+3)>>1), 0);
					} else {
						GameImpl.sprites[10].DrawFrame(4, 20+10, nmax+((SDKUtils.getLineSize()*GameImpl.wrapOffsets[0]+3)>>1), 0);
					}
					/// Draw an arrow indicating which objective is to be completed next
					if (GameImpl.currentObjective == i && highlight) {
						GameImpl.sprites[7].DrawFrame(44, 6, nmax+((SDKUtils.getLineSize()*GameImpl.wrapOffsets[0]+3)>>1)-1, 0);
					}
					// Advances by the wrapped height plus 3 pixels of spacing.
					nmax += (SDKUtils.getLineSize() * GameImpl.wrapOffsets[0]+3);
					
				}
			}
		}
	}
	private void drawObjectivesMenu(SDKGraphics g) {
		drawMenuBackground(g, 0, 45);
		SDKUtils.setFont(GameImpl.fonts[0]);
		GameImpl.string = SDKUtils.getString(17, GameImpl.string);
		SDKUtils.drawString(GameImpl.string, 160, 36, 17);
		
		int s = 60;
		drawObjectivesStartingFrom(g, s, true);
		if (!transitionAnimation) {
			// Select is shown only when there is more than one objective to pick from.
			if (numShownObjectives > 1)
				drawMenuSoftkeys(true, true);
			else drawMenuSoftkeys(false, true);			
		}
	}
	
	/**
	 * Rows are 24 pixels apart, starting 15 pixels below the up-arrow slot at y 79. A row starting
	 * past 146 marks the list as full, and after it only one more visible achievement is looked
	 * for, to show the down arrow.
	 */
	private void drawAchievementsMenu(SDKGraphics g) {
        int s = 79;

		boolean allfits = true;
		drawMenuBackground(g, 0, 45);
		SDKUtils.setFont(GameImpl.fonts[0]);
		GameImpl.string = SDKUtils.getString(46, GameImpl.string);
		SDKUtils.drawString(GameImpl.string, 160, 61, 17);
		
		int n = 0;
		/// Arrow shown when the list is scrolled down
		if (startListPos > 0) {
			GameImpl.sprites[10].DrawFrame(32, 160, s, 0);
		}
		s += 15;
		
		int lineSpacing = SDKUtils.getLeadingSpacing();
		// Lines are drawn 4 pixels tighter within a row; the caller's spacing is restored after
		// the loop.
		SDKUtils.setLeadingSpacing(-4);
		
		/// Display all the achievements, starting at the one which is the first in sequence
		for (int i=0; i<GameImpl.achievementCount; i++) {
			if (!allfits) {
				/// Arrow shown when a further visible achievement exists
				if (isAchievementVisible(i)) {
					GameImpl.sprites[10].DrawFrame(33, 160, s+16, 0);
					break;
				}
				continue;
			}
			// Hidden level achievements and 21 and 23 take no row, as in numShownAchievements.
			if (i >= 18 && (!isAchievementVisible(i) || i == 21 || i == 23)) continue;
			if (n < startListPos) {
				n++;
				continue;
			} else {
				/// First draw the achievement description
				GameImpl.string = SDKUtils.getString(GameImpl.achievementName[i], GameImpl.string);
				GameImpl.stringBuffer.setLength(0);
				GameImpl.stringBuffer.append(GameImpl.string);
				/// Draw the level name for the level completed achievement
				if (i >= 18) {
					if (!isAchievementVisible(i) || i == 21
						|| i == 23) continue;
					GameImpl.stringBuffer.append("\"");
					GameImpl.string = SDKUtils.getString(GameImpl.levels[i-18][4], GameImpl.string);
					GameImpl.stringBuffer.append(GameImpl.string);
					GameImpl.stringBuffer.append("\"");
				}
				GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.stringBuffer, GameImpl.wrapOffsets, 280, (short) 124);
				/// Frame 42 marks a completed achievement, frame 43 an open one
				int frame = 43;
				if (GameImpl.achievementCompleted[i]) frame = 42;
				GameImpl.sprites[10].DrawFrame(frame, -2, s, 0);
				if (s + 24 > 170) {
					allfits = false;
				}	
				SDKUtils.drawWrappedString(GameImpl.stringBuffer, GameImpl.wrapOffsets, 1, GameImpl.wrapOffsets[0], 38, s+12-2, 6);
				s+=24;
				n++;
			}
		}
		// Rows drawn this frame; the down-scroll limit in appKeyPressed depends on it.
		numVisibleAchievements = n - startListPos;
		SDKUtils.setLeadingSpacing(lineSpacing);
		if (!transitionAnimation) drawMenuSoftkeys(false, true);
	}
	
	/**
	 * Shows page menuIndex of the wrapped text, 9 lines per page, starting at line menuIndex*9 + 1
	 * in wrapOffsets.
	 */
	private void drawTextDisplayMenu(SDKGraphics g) {
		drawMenuBackground(g, 0, 45);
		if (titleStr != null) {
			SDKUtils.setFont(GameImpl.fonts[0]);
			SDKUtils.drawString(titleStr, 160, 61, 17);
		}
		if (textStr != null) {
			int x = 15;
			int y = 80;
			// The last page may be short. Example: 20 lines on page 2 gives 20 - 18 = 2 lines.
			int maxLines = GameImpl.wrapOffsets[0] - menuIndex*9 > 9 ? 9 : GameImpl.wrapOffsets[0] - menuIndex*9; 
			SDKUtils.drawWrappedString(textStr, GameImpl.wrapOffsets, (menuIndex*9)+1, maxLines, x, y, 20);
		}
		if (!transitionAnimation) {
			// Ceiling of lines / 9; 20 lines give 3 pages, 18 lines give 2.
			int numPages = GameImpl.wrapOffsets[0]%9 > 0 ? (GameImpl.wrapOffsets[0]/9)+1 : (GameImpl.wrapOffsets[0]/9);
			
			GameImpl.stringBuffer.setLength(0);
			GameImpl.stringBuffer.appendInt(menuIndex+1).append(" / ");
			GameImpl.stringBuffer.appendInt(numPages);
			SDKUtils.drawString(GameImpl.stringBuffer, 160, 239, 33);
			if (menuIndex > 0)
				GameImpl.sprites[7].DrawFrame(43, 130, 231, 0);
			if (menuIndex < numPages - 1)
				GameImpl.sprites[7].DrawFrame(44, 190, 231, 0);
			drawMenuSoftkeys(false, true);			
		}
	}

	/**
	 * Lists every loaded language centred vertically around y 120, one line height apart, with the
	 * selected one in font 1.
	 */
	private void drawLSM(SDKGraphics g) {
		drawMenuBackground(g, 0, 45);
		SDKUtils.setFont(GameImpl.fonts[0]);
		// MODIFY LANGUAGE STRING
		GameImpl.string = SDKUtils.getHeaderString(SDKUtils.getCurrentLanguage(), 1, GameImpl.string);
		SDKUtils.drawString(GameImpl.string, 160, 61, 17);
		
		int s = SDKUtils.getLineSize();
		int x = 160;
		int y = 120 - ((s*GameImpl.numLangsLoaded)>>1);
		for (int i=0; i<GameImpl.numLangsLoaded; i++) {
			// The name is then drawn from GameImpl.string.
			SDKUtils.getHeaderString(i, 0, GameImpl.string);
			if (i == menuIndex) {
				SDKUtils.setFont(GameImpl.fonts[1]);
				SDKUtils.drawString(GameImpl.string, x, y, 17);
				SDKUtils.setFont(GameImpl.fonts[0]);
			}
			else {
				SDKUtils.drawString(GameImpl.string, x, y, 1);
			}
			y += s;
		}
		drawMenuSoftkeys(true, true);
	}
}
