package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;
import java.util.Vector;

public class GameImpl implements SDKGame, ResourceLoader, Constants,
		IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {

	public static byte playState;
	public static byte gameMode;

	public static Character player;

	public static Enemy[] enemies;

	public static byte[] areaEnemies;

	public static int areaEnemiesFrames;

	public static int areaCamX, areaCamY;

	public static AlliedCharacter[] allies;

	public static Entity[] entities;

	public static Entity[] triggers;

	public static AnimatedEntity[] explodables;

	public static Vector tempEntities;

	public static int numEnemies;
	public static int numAreaEnemies;

	public static int numEntities;

	public static int numAllies;

	public static int numTriggers;

	public static int numExplodables;

	static int numStaticDecorators;

	static short[] staticDecoratorEosOrder;

	static int[] staticDecoratorData = new int[1153];

	public static boolean raceLevel;

	public static int raceTime = -1;

	public static long raceLastUpdateTime;

	public static int sniperBulletTimeCounter;

	public static int currentMaxUnlockedLevel = 0;

	public static int currentLanguage = 0;

	public static int state;

	public static int transitionToState;

	public static boolean isTransitionToGameState = false;

	public static XScriptVirtualMachine vm;

	public static int currentLevel;

	public static long frames;

	public static boolean postponeEndLevel = false;
	public static boolean postponeChangeLevelMode = false;

	public static int continueNextLevel = -1;

	public static int postponedTransition = -1;

	public static int saveTimer = 0;

	// ------------------------------------------------------------------
	// GAME //
	// ------------------------------------------------------------------

	public static Animator hudAnimator;

	public static Animator writingAnimator;

	public static Menu menu;

	public static byte dialogMode;

	public static boolean msgSkip;

	public static byte tutorialPhase;

	public static int previousCameraPosX;

	public static int previousCameraPosY;

	// ------------------------------------------------------------------
	// Objectives and messages //
	// ------------------------------------------------------------------

	public static short objTitle;

	public static short objText;

	public static short objTimer;

	public static boolean displayHints = true;

	// ------------------------------------------------------------------
	// FADE //
	// ------------------------------------------------------------------

	public static boolean fadingFinished;

	public static boolean faded;

	// ------------------------------------------------------------------
	// OBJECTIVES //
	// ------------------------------------------------------------------

	public static Objective[] objectives;

	public static int numObjectives;

	public static int currentObjective;

	public static int currentGrenadeKillCount, currentBombKillCount,
			sniperKillCount;

	public static int machinegunKillCount = 0;

	public static boolean shouldCheckAchievements;

	public static boolean achievementCompleted[] = null;

	public static boolean continueAchievementCompleted[] = null;

	public static int achievementCount;

	// save/load data
	public static byte[] saveData = new byte[1024];

	public static byte[] saveDataPart = null;

	public static int saveCursor, saveCursor2, saveCount;

	public static int numDestroyedCollisions, numLoadedEnemies;

	public static short[] destroyedCollisionsPosX = new short[64];

	public static short[] destroyedCollisionsPosY = new short[64];

	public static int playAreaLeftLimit = -1;

	public static int playAreaRightLimit = -1;

	public static int playAreaTopLimit = -1;

	public static int playAreaBottomLimit = -1;

	public static int cutSceneScript = -1;

	public static int skipSceneScript = -1;

	public static boolean bCleanMemory = true;

	/**
	 * Writes record 1 in the exact order loadLevel reads it back: seven blocks, each a short count
	 * followed by its entries, then player, allies, objectives, script globals, explodables,
	 * camera, race time and play area. A field added here must be added at the same spot in
	 * loadLevel.
	 */
	public static void saveLevel() {
		// Cleared so the settings record written at the end stores -1. saveTimer counts down one
		// per frame in updateGame.
		continueNextLevel = -1;
		saveTimer = 40;
		saveCursor = 0;

		saveStartCounting();
		for (int i = 0; i < numLoadedEnemies; i++) {
			if (enemies[i].state == 1) {
				savePutShort(i);
				saveCount++;
			}
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < numLoadedEnemies; i++) {
			if (enemies[i].state == 17) {
				savePutShort(i);
				saveCount++;
			}
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < numStaticDecorators; i++) {
			// Bits 16 to 23 hold a flag byte, and the 0x70 mask tests bits 20 to 22. loadLevel
			// sets bit 22 or bit 20 again.
			if ((((staticDecoratorData[i]) >> 16) & 255 & 0x70) != 0) {
				savePutShort(staticDecoratorEosOrder[i]);
				saveCount++;
			}
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < tempEntities.size(); i++) {
			Entity e = ((Entity) tempEntities.elementAt(i));
			if (e.type == 25) {
				savePutShort(((AnimatedEntity) e).posX >> 8);
				savePutShort(((AnimatedEntity) e).posY >> 8);
				savePutByte(e.state);

				saveCount++;
			}
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < numDestroyedCollisions; i++) {
			savePutShort((int) destroyedCollisionsPosX[i]);
			savePutShort((int) destroyedCollisionsPosY[i]);
			saveCount++;
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < numTriggers; i++) {
			if (triggers[i].state == 1) {

				savePutShort(i);
				saveCount++;
			}
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < numEntities; i++) {
			if (entities[i].type == 11) {
				savePutShort(entities[i].state);
				saveCount++;
			} else if (entities[i].type == 15) {
				savePutShort(entities[i].sData[1]);
				saveCount++;
			}
		}
		saveEndCounting();

		// saveDataPart lives only in memory and is created only on levels 3, 5 and 7. loadLevel
		// applies it before checking record 1, so life and weapons come back from it even when
		// that record is empty.
		saveDataPart = null;
		saveCursor2 = 0;
		if (currentLevel == 7 || currentLevel == 3
				|| currentLevel == 5) {
			saveDataPart = new byte[1024];
		}

		// Positions are fixed point with 8 fractional bits and are saved as whole units. For
		// example, 4736 (0x1280) saves as 18 and reloads as 4608, so the fraction is dropped.
		savePutShort(player.posX >> 8);
		savePutShort(player.posY >> 8);
		savePutByte(player.orientation);

		if (saveDataPart != null) {
			// The savePart writers are followed here by a manual cursor advance of the width just
			// written, 1 for a byte and 2 for a short. loadLevel advances the same way, so both
			// sides must stay in step.
			saveCursor2 = 0;
			savePartPutByte(player.life);
			saveCursor2++;
			savePartPutByte(player.currentWeapon);
			saveCursor2++;
			savePartPutByte(player.numWeapons);
			saveCursor2++;
		}

		savePutByte((int) player.life);
		savePutByte(player.currentWeapon);
		savePutByte(player.numWeapons);

		for (int i = 0; i < player.numWeapons; i++) {
			savePutByte(player.weaponClass[i].bData[0]);
			savePutShort((int) player.weaponAmmunition[i]);
			savePutShort(player.weaponMagazine[i]);

			if (saveDataPart != null) {
				savePartPutByte(player.weaponClass[i].bData[0]);
				saveCursor2++;
				savePartPutShort((int) player.weaponAmmunition[i]);
				saveCursor2 += 2;
				savePartPutShort(player.weaponMagazine[i]);
				saveCursor2 += 2;
			}
		}

		for (int i = 0; i < numAllies; i++) {
			AlliedCharacter a = allies[i];
			if (gameMode != 1 && gameMode != 3) {
				savePutShort(a.posX >> 7);
				savePutShort(a.posY >> 7);
			} else {
				savePutShort(a.posX >> 8);
				savePutShort(a.posY >> 8);
			}
			savePutByte(a.currentWaypoint);
			savePutByte(a.flags);
			savePutByte(a.state);
			savePutByte(a.orientation);
		}

		savePutInt(currentObjective);
		for (int i = 0; i < numObjectives; i++) {
			savePutByte(objectives[i].state);
			savePutShort(objectives[i].posX >> 8);
			savePutShort(objectives[i].posY >> 8);
		}

		// The count is not stored. loadLevel reads exactly vm.gVars.length ints, so the script
		// global count must match between save and load.
		for (int i = 0; i < vm.gVars.length; i++) {
			savePutInt(vm.gVars[i]);
		}

		for (int i = 0; i < numExplodables; i++) {
			savePutByte(explodables[i].state);
			savePutByte(explodables[i].bData[2]);
		}

		savePutShort(Camera.posX);
		savePutShort(Camera.posY);

		savePutInt(raceTime);
		savePutInt(playAreaTopLimit);
		savePutInt(playAreaBottomLimit);
		savePutInt(playAreaLeftLimit);
		savePutInt(playAreaRightLimit);

		// save completed
		SDKUtils.saveRecord(1, saveData);

		// Reuses saveData from cursor 0. This is fine only because record 1 was already written.
		// It also stores the continueNextLevel of -1 set above.
		saveSettings();
	}

	public static void loadLevel() {

		if (saveDataPart != null) {
			saveCursor2 = 0;
			player.life = savePartGetByte();
			saveCursor2++;
			player.currentWeapon = savePartGetByte();
			saveCursor2++;
			player.numWeapons = savePartGetByte();
			saveCursor2++;
			for (int i = 0; i < player.numWeapons; i++) {
				player.weaponClass[i] = getWeaponClassByType(savePartGetByte());
				saveCursor2++;
				player.weaponAmmunition[i] = (short) savePartGetShort();
				saveCursor2 += 2;
				player.weaponMagazine[i] = (byte) savePartGetShort();
				saveCursor2 += 2;
			}
			player.setWeapon(player.currentWeapon);
		}

		// With no saved level, the play area limits go back to -1, the value they start with.
		if (SDKUtils.isRecordEmpty(1)) {
			playAreaBottomLimit = -1;
			playAreaTopLimit = -1;
			playAreaLeftLimit = -1;
			playAreaRightLimit = -1;

			return;
		}

		byte[] data = SDKUtils.loadRecord(1);

		if (data != null) {
			System.arraycopy(data, 0, saveData, 0, data.length);

			saveCursor = 0;

			// enemies
			int enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				int activeEnemy = saveGetShort();
				enemies[activeEnemy].state = 1;
				enemies[activeEnemy].substate = 2;
			}

			enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				int activeEnemy = saveGetShort();
				enemies[activeEnemy].setState(17);
			}

			// static decorators
			enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				int activeEnemy = saveGetShort();
				// x sits in bits 0 to 7 and y in bits 8 to 15. Whether a destructible is found at
				// that tile decides which flag bit is restored.
				int x = (((staticDecoratorData[activeEnemy]) >> 0) & 255);
				int y = (((staticDecoratorData[activeEnemy]) >> 8) & 255);
				if (getDestructibleArrayIndex(x, y) != -1) {
					staticDecoratorData[activeEnemy] |= (4 << 20);
				} else {
					staticDecoratorData[activeEnemy] |= (1 << 20);
				}
			}

			// temporary entities of type 25
			enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				Entity p = new AnimatedEntity(25);
				p.posX = (saveGetShort()) << 8;
				p.posY = (saveGetShort()) << 8;
				p.state = saveGetByte();
				tempEntities.addElement(p);
			}

			// destroyed collisions
			enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				int collisionX = saveGetShort();
				int collisionY = saveGetShort();
				destroyCollisionAndSavePos(collisionX, collisionY);
			}

			// triggers
			enemiesLoop = saveGetShort();
			for (int i = 0; i < enemiesLoop; i++) {
				int index = saveGetShort();
				triggers[index].state = 1;
			}

			// entities
			enemiesLoop = saveGetShort();

			// This walks entities in array order and stops after the saved count. It depends on
			// types 11 and 15 appearing in the same order as when saveLevel wrote them.
			if (enemiesLoop > 0) {
				// restore the saved values of entities of type 11 and 15
				int nrEntitiesWithStates = 0;
				for (int i = 0; i < entities.length; i++) {
					if (entities[i].type == 11) {
						((AnimatedEntity) entities[i]).setState(saveGetShort());
						nrEntitiesWithStates++;
						if (nrEntitiesWithStates == enemiesLoop) {
							break;
						}
					} else if (entities[i].type == 15) {
						entities[i].sData[1] = (short) saveGetShort();
						nrEntitiesWithStates++;
						if (nrEntitiesWithStates == enemiesLoop) {
							break;
						}
					}
				}
			}

			// position
			player.posX = (saveGetShort()) << 8;
			player.posY = (saveGetShort()) << 8;
			player.orientation = saveGetByte();
			// weapon
			player.life = saveGetByte();
			player.currentWeapon = saveGetByte();
			player.numWeapons = saveGetByte();

			for (int i = 0; i < player.numWeapons; i++) {
				player.weaponClass[i] = getWeaponClassByType(saveGetByte());
				player.weaponAmmunition[i] = (short) saveGetShort();
				player.weaponMagazine[i] = (byte) saveGetShort();
			}

			player.setWeapon(player.currentWeapon);

			// allies
			for (int i = 0; i < numAllies; i++) {
				allies[i].posX = (saveGetShort()) << 8;
				allies[i].posY = (saveGetShort()) << 8;
				allies[i].currentWaypoint = saveGetByte();
				allies[i].flags = (byte) saveGetByte();
				int savedState = saveGetByte();
				if (savedState == 5) {
					allies[i].gotoXY(
							allies[i].waypoints[2 * allies[i].currentWaypoint],
							allies[i].waypoints[2 * allies[i].currentWaypoint
									+ 1]);
				} else if (savedState == 11) {
					allies[i].state = 11;
				} else if (savedState == 13) {
					allies[i].state = 13;
				} else if (savedState == 6) {
					allies[i].state = 6;
				} else {
					allies[i].state = 0;
				}
				allies[i].orientation = saveGetByte();
			}

			// objectives
			currentObjective = saveGetInt();

			for (int i = 0; i < numObjectives; i++) {
				objectives[i].state = saveGetByte();
				objectives[i].posX = (saveGetShort()) << 8;
				objectives[i].posY = (saveGetShort()) << 8;
			}

			// scripts
			for (int i = 0; i < vm.gVars.length; i++) {
				vm.gVars[i] = saveGetInt();
			}

			// explodables
			for (int i = 0; i < numExplodables; i++) {
				explodables[i].state = saveGetByte();
				// A saved state of 2 jumps the animation to the frame stored in bData[0]. A state
				// of 1 restarts its timer from now, truncated to int.
				if (explodables[i].state == 2) {
					explodables[i].animator._crt_aframe = explodables[i].bData[0];
				}
				explodables[i].bData[2] = (byte) saveGetByte();

				if (explodables[i].state == 1) {
					explodables[i].iData[0] = (int) System.currentTimeMillis();
				}
			}

			// camera
			Camera.posX = (saveGetShort());
			Camera.posY = (saveGetShort());

			// race time
			raceTime = (saveGetInt());

			// play area
			playAreaTopLimit = saveGetInt();
			playAreaBottomLimit = saveGetInt();
			playAreaLeftLimit = saveGetInt();
			playAreaRightLimit = saveGetInt();
		} else {

			playAreaBottomLimit = -1;
			playAreaTopLimit = -1;
			playAreaLeftLimit = -1;
			playAreaRightLimit = -1;
		}

	}

	public static void saveSettings() {
		saveCursor = 0;
		savePutByte(currentLevel);
		savePutByte(currentMaxUnlockedLevel);
		savePutBoolean(displayHints);
		savePutInt(continueNextLevel);
		// In state 9, -1 is stored in place of the current language.
		if (state != 9) {
			savePutInt(SDKUtils.getCurrentLanguage());
		} else {
			savePutInt(-1);
		}
		SDKUtils.saveRecord(0, saveData);
	}

	public static void loadSettings() {
		if (SDKUtils.isRecordEmpty(0)) {
			return;
		}
		byte[] data = SDKUtils.loadRecord(0);

		if (data != null) {
			System.arraycopy(data, 0, saveData, 0, data.length);
			saveCursor = 0;
			currentLevel = saveGetByte();
			currentMaxUnlockedLevel = saveGetByte();
			displayHints = saveGetBoolean();
			continueNextLevel = saveGetInt();
			currentLanguage = saveGetInt();
		}
	}

	/**
	 * Also writes over saveData from cursor 0. Records 0, 1 and 2 share this one buffer.
	 */
	public static void saveAchievements() {
		saveCursor = 0;

		for (int i = 0; i < achievementCount; i++) {
			savePutBoolean(achievementCompleted[i]);
		}

		for (int i = 0; i < achievementCount; i++) {
			savePutBoolean(continueAchievementCompleted[i]);
		}

		savePutInt(sniperKillCount);
		savePutInt(machinegunKillCount);

		SDKUtils.saveRecord(2, saveData);
	}

	public static void loadAchievements() {
		if (SDKUtils.isRecordEmpty(2)) {
			return;
		}
		byte[] data = SDKUtils.loadRecord(2);
		System.arraycopy(data, 0, saveData, 0, data.length);
		saveCursor = 0;

		for (int i = 0; i < achievementCount; i++) {
			achievementCompleted[i] = saveGetBoolean();
		}
		for (int i = 0; i < achievementCount; i++) {
			continueAchievementCompleted[i] = saveGetBoolean();
		}

		sniperKillCount = saveGetInt();
		machinegunKillCount = saveGetInt();
	}

	/**
	 * Rebuilds the list of enemies near the camera, called every 30 frames from updateGame. The
	 * window spans from half a width before the camera to one and a half widths after it. For
	 * example, x runs from camX-160 to camX+480, or from -320 to +960 in game mode 2. The bounds
	 * are exclusive.
	 */
	public static void constructVisibleEnemies() {
		areaEnemiesFrames = 0;

		// a wide margin around the camera, so that fast moving enemies
		// are still caught
		int halfWidth = 320, halfHeight = 240;
		if (gameMode == 2) {
			halfWidth <<= 1;
			halfHeight <<= 1;
		}

		int xStart = Camera.posX - (halfWidth >> 1);
		int yStart = Camera.posY - (halfHeight >> 1);
		int xEnd = Camera.posX + halfWidth + (halfWidth >> 1);
		int yEnd = Camera.posY + halfHeight + (halfHeight >> 1);

		areaCamX = Camera.posX;
		areaCamY = Camera.posY;

		numAreaEnemies = 0;
		for (int i = 0; i < numEnemies; i++) {
			Entity e = enemies[i];
			if ((e.posX >> 8) > xStart
					&& (e.posX >> 8) < xEnd
					&& (e.posY >> 8) > yStart
					&& (e.posY >> 8) < yEnd) {
				// Enemies in state 1 are left out. The list holds at most 25, and enemies past
				// that are not scanned.
				if (e.state != 1) {

					if (numAreaEnemies >= 25) {
						break;
					}
					// Stored as a byte, so only indices 0 to 127 stay non-negative.
					areaEnemies[numAreaEnemies++] = (byte) i;
				}
			}
		}
	}

	/**
	 * Counts down one second per call that finds 1000 ms or more elapsed. Leftover milliseconds
	 * are dropped, so a long gap counts as one second. It stops at 0.
	 */
	private void updateRaceLevelTimer() {
		if (raceLevel && raceTime > 0) {
			long now = System.currentTimeMillis();
			long diff = now - raceLastUpdateTime;
			if (diff >= 1000) {
				raceTime--;
				raceLastUpdateTime = now;
			}
		}
	}

	private void updateGame() {
		if (saveTimer > 0) {
			saveTimer--;
		}

		frames++;

		if (++areaEnemiesFrames >= 30) {
			constructVisibleEnemies();
		}

		// -----------------------------------------------------
		// GAMESTATE
		// -----------------------------------------------------
		switch (playState) {
		case 0:
			currentBombKillCount = 0;
			currentGrenadeKillCount = 0;
			shouldCheckAchievements = false;

			// While the sniper bullet time runs, every odd frame updates only the sniper and
			// collisions and returns. Scripts and entities therefore run at half speed.
			if (sniperBulletTimeCounter > 0) {
				sniperBulletTimeCounter--;
				if ((frames & 1) != 0) {
					updateSniper();
					Map.CDB_Update();
					return;
				}
			}

			// The script runs first and may change state. The rest of the update is skipped unless
			// state is still 1.
			vm.cycle();

			if (state != 1) {
				break;
			}

			updateEntities();
			updateBombingRun();

			if (gameMode == 1
					|| gameMode == 3) {
				updateAllies();
			}

			// delayed objective message
			if (objTimer > 0) {
				objTimer--;
			} else if (objTimer == 0) {
				objTimer = -1;
				showMessage(objTitle, objText, 8);
			}

			updateSniper();
			Map.CDB_Update();

			updateRaceLevelTimer();
			updateAchievements();

			break;

		case 1:

			vm.cycle();

			// Skipping needs both a cutscene and a skip script set. The skip script replaces the
			// cutscene, and entities are not updated that frame.
			if (cutSceneScript != -1 && skipSceneScript != -1) {
				if (SDKCanvas.isNewKeyPressed(32)) {
					vm.stopInstancesByID(cutSceneScript);
					vm.spawnInstanceByID(skipSceneScript, -1);
					return;
				}
			}

			updateEntities();
			updateAllies();
			Map.CDB_Update();
			updateRaceLevelTimer();

			break;

		case 2:

			if (SDKCanvas.isNewKeyPressed(32)) {
				setState(2);
				menu.setMenuState(1);
			}
			break;

		case 3:

			if (hudAnimator != null && dialogMode != 9
					&& dialogMode != 10) {
				hudAnimator.UpdateCrtAnim();
			}

			if (dialogMode == 8 && hudAnimator.IsCrtAnimEnded()) {
				writingAnimator.UpdateCrtAnim();
			}
			// Both keys dismiss the message. A pending level end takes priority over a pending
			// mode change, and otherwise play resumes. Key 32 also sets msgSkip.
			if (SDKCanvas.isNewKeyPressed(4112)) {
				if (postponeEndLevel) {
					postponeEndLevel = false;
					setPlayState(9);
				} else if (postponeChangeLevelMode) {
					postponeChangeLevelMode = false;
					fadeOutToPlayState(postponedTransition);
				} else {
					setPlayState(0);
				}
			}
			if (SDKCanvas.isNewKeyPressed(32)) {
				msgSkip = true;
				if (postponeEndLevel) {
					postponeEndLevel = false;
					setPlayState(9);
				} else if (postponeChangeLevelMode) {
					postponeChangeLevelMode = false;
					fadeOutToPlayState(postponedTransition);
				} else {
					setPlayState(0);
				}
			}

			break;

		case 4:

			updateCamera();

			Map.CDB_Update();
			writingAnimator.UpdateCrtAnim();

			if (dialogMode == 7) {
				hudAnimator.UpdateCrtAnim();

				if (SDKCanvas.isNewKeyPressed(4144)) {
					setPlayState(0);
				}

			} else {
				// Camera state 0 means the camera has settled. In phase 0 the hint animates. Phase
				// 1, set when the key pans back to the saved position, ends the tutorial view.
				if (Camera.state == 0) {
					if (tutorialPhase == 0) {
						hudAnimator.UpdateCrtAnim();
					} else {
						setPlayState(0);
					}
				}
				if (SDKCanvas.isNewKeyPressed(4144)) {

					Camera.moveCenterToWithSpeed(previousCameraPosX,
							previousCameraPosY, 4);
					tutorialPhase = 1;
				}
			}
			break;

		case 6:
		case 7:

			if (!fadingFinished) {
				menu.updateTransitionAnimation();

				if (menu.transitionFinished) {
					fadingFinished = true;

					if (playState == 7) {
						faded = true;
					}

					// A pending game state change wins over a play state change. bCleanMemory is
					// set before switching.
					if (isTransitionToGameState) {
						bCleanMemory = true;
						isTransitionToGameState = false;
						setState(transitionToState);
						break;
					}

					if ((playState != transitionToState)
							&& (transitionToState != -1)) {

						// Negative targets are mode changes: -4 to mode 1, -2 to mode 2 and -3 to
						// mode 3. -1 means no transition.
						if (transitionToState == -4) {
							changeGameMode((byte) 1, true, true);
							break;
						}

						if (transitionToState == -2) {
							changeGameMode((byte) 2, false, true);
							break;
						}

						if (transitionToState == -3) {
							changeGameMode((byte) 3, true, true);
							break;
						}

						// Modes 2 and 3 draw sprites scaled. Mode 1 draws them unscaled.
						switch (gameMode) {
						case 1:
							XSprite.setDrawScaled(false);
							break;

						case 2:
						case 3:

							XSprite.setDrawScaled(true);
							break;

						default:
							break;
						}
						setPlayState(transitionToState);
					}
				}
				break;
			}

			// Scripts run only once the fade has finished.
			vm.cycle();
			break;

		case 9:

			if (SDKCanvas.isNewKeyPressed(513)) {
				// menuIndex moves by 2 per row while startListPos moves by 1.
				if (menu.menuIndex > 0) {
					menu.menuIndex -= 2;
					menu.startListPos--;
				}
			} else if (SDKCanvas.isNewKeyPressed(32770)) {
				if (menu.menuIndex < menu.numShownObjectives - 1) {
					menu.menuIndex += 2;
					menu.startListPos++;
				}
			}
			break;

		case 10:

			hudAnimator.UpdateCrtAnim();

			if (SDKCanvas.isNewKeyPressed(32)) {
				continueNextLevel = currentLevel + 1;
				setPlayState(9);

			} else if (SDKCanvas.isNewKeyPressed(64)) {
				continueNextLevel = currentLevel + 1;
				currentMaxUnlockedLevel = Math.max(currentLevel + 1,
						currentMaxUnlockedLevel);

				setState(2);
				menu.setMenuState(1);

			}

			break;

		// Clears any continue point and returns to the menu.
		case 12:
			Menu.isContinueEnabled = false;
			continueNextLevel = -1;

			setState(2);
			menu.setMenuState(1);
			break;

		default:
			break;
		}
	}
}
