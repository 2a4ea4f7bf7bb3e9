package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKGame;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;

/**
 * Most positions here are fixed point with 8 fractional bits: script values are shifted left by 8
 * on the way in and right by 8 on the way out. For example, a script coordinate of 100 is stored
 * as 25600.
 */
public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {

	public static byte playState;

	public static byte gameMode;

	public static Character player;

	public static Enemy[] enemies;

	public static AlliedCharacter[] allies;

	public static Entity[] entities;

	public static Entity[] triggers;

	public static AnimatedEntity[] barracks;

	public static AnimatedEntity[] explodables;

	public static int numEnemies;

	public static int numEntities;

	public static int numAllies;

	public static int numTriggers;

	public static int numBarracks;

	public static int numExplodables;

	/**
	 * Starts at -1. Only case 32 sets it from a script.
	 */
	public static int raceTime = -1;

	public static int sniperBulletTimeCounter;

	public static boolean sniperScopeOn;

	public static int sniperScopeOutCounter;

	public static boolean sniperGoingOut;

	/**
	 * The four steps of the scope transition. sniperScopeOutCounter indexes this table: it counts
	 * up from 0 when going out and down from 3 when going in.
	 */
	public static final int[][] sniperScopeOutPositions = new int[][] { { 200, 120 }, { 240, 150 }, { 280, 180 }, { 320, 210 } };

	public static boolean showUI;

	public static Entity cameraTarget;

	public static int[][] levels;

	public static int currentLevel;

	public static boolean forceCinematicBars = false;

	public static int cinematicBarHeight = 0;

	public static boolean skipBriefing;

	public static boolean msgSkip;

	public static boolean displayHints = true;

	public static Objective[] objectives;

	public static int numObjectives;

	public static boolean objectiveShowMsg = true;

	public static boolean[] achievementCompleted = null;

	public static int lastCompletedAchievementIDX;

	/**
	 * Each limit starts at -1 and only changes through case 60.
	 */
	public static int playAreaLeftLimit = -1;

	public static int playAreaRightLimit = -1;

	public static int playAreaTopLimit = -1;

	public static int playAreaBottomLimit = -1;

	/**
	 * Both script ids start at -1 and are set together by case 57.
	 */
	public static int cutSceneScript = -1;

	public static int skipSceneScript = -1;


	/**
	 * Native calls from the script VM: pops the arguments from the VM and pushes the results back.
	 */
	public void callFunction(int functionId, XScriptVirtualMachine vm) {
		// Each case reads its arguments in a fixed order and pushes a fixed number of values.
		// Usually that is one more than it read, with the result pushed first. Scripts rely on
		// both the counts and the order, so changing them shifts the script's stack.
		switch (functionId) {
			case 0: {
				int x1 = vm.getParam16();
				int x2 = vm.getParam16();
				int y1 = vm.getParam16();
				int y2 = vm.getParam16();
				vm.putParam(Utils.Distance(x1 - x2, y1 - y2));
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 1: {
				vm.getParam16();
				vm.getParam16();
				vm.putParam(0);
				vm.putParam(player.posX >> 8);
				vm.putParam(player.posY >> 8);
				break;
			}
			case 2: {
				vm.getParam16();
				vm.getParam16();
				int entityNum = vm.getParam16();
				int x = -1, y = -1;
				// An index outside 0..numEnemies-1, or an enemy in state 1, returns (-1, -1).
				if (entityNum >= 0 && entityNum < numEnemies) {
					if (enemies[entityNum].state != 1) {
						x = enemies[entityNum].posX >> 8;
						y = enemies[entityNum].posY >> 8;
					}
				}
				vm.putParam(0);
				vm.putParam(x);
				vm.putParam(y);
				vm.putParam(0);
				break;
			}
			case 3: {
				int entityNum = vm.getParam16();
				Enemy entity = enemies[entityNum];
				entity.setState(2);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}

			case 6: {
				int flag = vm.getParam16();
				int enemy = vm.getParam16();
				enemies[enemy].setCoverState(flag == 1);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 7: {
				int range = vm.getParam16();
				vm.putParam(Utils.random(range));
				vm.putParam(0);
				break;
			}
			case 8: {
				int radius = vm.getParam16();
				int character = vm.getParam();
				for (int i = 0; i < numAllies; i++) {
					Character ally = allies[i];
					// Distance is shifted back to whole units, so radius is compared in script
					// units, not fixed point.
					int dist = Utils.Distance(player.posX - ally.posX, player.posY - ally.posY) >> 8;
					if (dist < radius) {
						signalAlly(allies[i], (byte) character);
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 9: {
				int entityId = vm.getParam16();
				for (int i = 0; i < numEntities; i++) {
					AnimatedEntity entity = (AnimatedEntity) entities[i];
					if (entities[i].type == 15) {
						if (entities[i].id == entityId && entities[i].sData[1] != 1) {
							spawnBlastAnimation(entity.posX, entity.posY, 9, Utils.random(1), 106, 100, (byte) 0);
						}
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 10: {
				int col = vm.getParam16();
				int tileId = vm.getParam16();
				int messageString = vm.getParam();
				// The arguments are still popped when msgSkip suppresses the message, which keeps
				// the stack balanced.
				if (!msgSkip) {
					showMessage(col, tileId, messageString);
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 11: {
				// Case 70 does the same with the message flag cleared. Either way the flag is set
				// before objectiveSetState runs.
				objectiveShowMsg = true;
				int col = vm.getParam16();
				objectiveSetState(col, 1);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 12: {
				int col = vm.getParam16();
				objectiveSetState(col, 2);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 13: {
				byte character1 = (byte) (vm.getParam() & 0xFF);
				byte signal = (byte) (vm.getParam() & 0xFF);
				signalTeam(character1, signal);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 14: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				int time = vm.getParam16();
				alertEnemy(x, y, time);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 15: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				int messageId = vm.getParam16();
				tutorialMessage(x, y, messageId, 6, 0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 16: {
				int mode = vm.getParam16();
				if (mode == 1) {
					changeGameMode((byte) 1, true, true);
				} else if (mode == 2) {
					changeGameMode((byte) 2, false, true);
				} else {
					changeGameMode((byte) 3, true, true);
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 17: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				// The player is reset to state 0 before the move. The camera snaps only in modes 1
				// and 3.
				player.setState(0);
				player.posX = x << 8;
				player.posY = y << 8;
				player.update();
				if (gameMode == 1 || gameMode == 3) {
					Camera.setCenter(player.posX, player.posY);
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 18: {
				int character = vm.getParam();
				int entityId = vm.getParam16();
				// 0 selects from enemies, 1 from allies, 2 is the player, and anything above 2
				// clears the target.
				if (character > 2) {
					cameraTarget = null;
					vm.putParam(0);
					vm.putParam(0);
					vm.putParam(0);
				} else if (character == 2) {
					cameraTarget = player;
					vm.putParam(0);
					vm.putParam(0);
					vm.putParam(0);
				} else {
					// Only the first enemy or ally with a matching id becomes the target.
					int count = (character == 0) ? numEnemies : numAllies;
					Entity[] array = (character == 0) ? enemies : allies;
					for (int i = 0; i < count; i++) {
						if (array[i].id == entityId) {
							cameraTarget = array[i];
							vm.putParam(0);
							vm.putParam(0);
							vm.putParam(0);
							return;
						}
					}
				}
				break;
			}
			case 19: {
				int id = vm.getParam16();
				byte value = (byte) vm.getParam();
				setEnemyFlag(id, value);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 20: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				player.gotoXY(x, y);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 21: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				int frame = vm.getParam16();
				int extraFrame = vm.getParam16();
				// In mode 2, script coordinates are halved before the fixed-point conversion. For
				// example, x = 100 becomes 50, which is stored as 12800. Cases 23, 34 and 58 do
				// the same.
				if (gameMode == 2) {
					x >>= 1;
					y >>= 1;
				}
				spawnBlastAnimation(x << 8, y << 8, 9, 1, frame, extraFrame, (byte) 0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 22: {
				vm.getParam16();
				vm.getParam16();
				vm.putParam(0);
				// This returns the view centre from the camera's top-left, using a 320x240 view
				// (the size case 68 reports).
				vm.putParam(Camera.posX + 160);
				vm.putParam(Camera.posY + 120);
				break;
			}
			case 23: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				cameraTarget = null;
				if (gameMode == 2) {
					x >>= 1;
					y >>= 1;
				}
				Camera.setCenter(x << 8, y << 8);
				updateCamera();
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 24: {
				int state = vm.getParam16();
				setPlayState(state);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 25: {
				vm.putParam(playState);
				break;
			}
			case 26: {
				int id = vm.getParam16();
				boolean valid = false;
				for (int i = 0; i < numEnemies; i++) {
					if (enemies[i].id == id) {
						vm.putParam(enemies[i].state);
						valid = true;
						break;
					}
				}
				// -1 tells the script that no enemy has this id.
				if (!valid) {
					vm.putParam(-1);
				}
				break;
			}
			case 27: {
				int id = vm.getParam16();
				int value = vm.getParam16();
				// Only the first enemy with the id is changed. The three pushes happen whether or
				// not one matched.
				for (int i = 0; i < numEnemies; i++) {
					if (enemies[i].id == id) {
						enemies[i].setState(value);
						break;
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 28: {
				fadeInToPlayState(-1);
				vm.putParam(0);
				break;
			}
			case 29: {
				fadeOutToPlayState(-1);
				vm.putParam(0);
				break;
			}
			case 30: {
				// msgSkip is cleared in both branches. Only showUI follows the argument.
				int on = vm.getParam();
				if (on == 0) {
					showUI = false;
					msgSkip = false;
				} else {
					showUI = true;
					msgSkip = false;
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 31: {
				int font = vm.getParam16();
				int x = vm.getParam16();
				int y = vm.getParam16();
				int value = vm.getParam();
				if (displayHints) {
					tutorialMessage(font, x, y, 7, value);
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 32: {
				int time = vm.getParam16();
				raceTime = time;
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 33: {
				int triggerID = vm.getParam16();
				for (int i = 0; i < numTriggers; i++) {
					if (triggers[i].type == 6) {
						if (triggers[i].id == triggerID) {
							triggers[i].state = 1;
						}
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 34: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				int speed = 4;
				cameraTarget = null;
				if (gameMode == 2) {
					x >>= 1;
					y >>= 1;
				}
				Camera.moveCenterToWithSpeed(x << 8, y << 8, speed);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 35: {
				int id = vm.getParam16();
				vm.putParam(getAllied(id).state);
				vm.putParam(0);
				break;
			}
			case 36: {
				int id = vm.getParam16();
				int state = vm.getParam16();
				AlliedCharacter allied = getAllied(id);
				// An unknown id is ignored here.
				if (allied != null) {
					allied.setState(state);
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 37: {
				// The id is popped before x and y, because getAllied's argument is evaluated
				// first.
				AlliedCharacter allied = getAllied(vm.getParam16());
				int x = vm.getParam16();
				int y = vm.getParam16();
				allied.posX = x << 8;
				allied.posY = y << 8;
				// Cover, state and path are cleared so the ally stands at the new spot instead of
				// resuming an old route.
				allied.isCovered = false;
				allied.setState(0);
				allied.pathLength = 0;
				allied.pathIndex = 0;
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 38: {
				int id = vm.getParam16();
				AlliedCharacter allied = getAllied(id);
				int value = vm.getParam16();
				allied.life = value;
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 39: {
				int character = vm.getParam();
				int ID = vm.getParam16();
				int sound = vm.getParam16();
				if (character == 1) {
					player.addSpeechMessage(sound);
				} else if (character == 2) {
					Character ally = getAllied(ID);
					if (ally != null) {
						ally.addSpeechMessage(sound);
					}
				} else if (character == 3) {
					for (int i = 0; i < numEnemies; i++) {
						if (enemies[i].id == ID) {
							enemies[i].speechMessage = sound;
							break;
						}
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 40: {
				setPlayState(2);
				vm.putParam(0);
				break;
			}
			case 41: {
				saveLevel();
				vm.putParam(0);
				break;
			}
			case 42: {
				int x1 = vm.getParam16();
				int y1 = vm.getParam16();
				int w1 = vm.getParam16();
				int h1 = vm.getParam16();
				int x2 = vm.getParam16();
				int y2 = vm.getParam16();
				int w2 = vm.getParam16();
				int h2 = vm.getParam16();
				boolean result = Utils.collBoxBox(x1, y1, w1, h1, x2, y2, w2, h2);
				vm.putParam(result ? 1 : 0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 43: {
				int slaveID = vm.getParam16();
				AlliedCharacter p = getAllied(slaveID);
				vm.putParam(p.currentWaypoint);
				vm.putParam(0);
				break;
			}
			case 44: {
				int slaveID = vm.getParam16();
				int wpId = vm.getParam16();
				AlliedCharacter allied = getAllied(slaveID);
				allied.currentWaypoint = wpId;
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 45: {
				int count = vm.getParam16();
				sniperBulletTimeCounter = count;
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 46: {
				boolean on = (vm.getParam() == 1 ? true : false);
				// A transition is running while the counter is still inside the table in its
				// direction: below 4 when going out, at or above 0 when going in.
				boolean transition = (sniperGoingOut && sniperScopeOutCounter < sniperScopeOutPositions.length) || (!sniperGoingOut && sniperScopeOutCounter >= 0);
				// A request made during a transition is dropped, not queued. Turning off clears
				// sniperScopeOn at once and starts counting out from 0. Turning on starts counting
				// in from 3 and leaves sniperScopeOn unchanged here.
				if (on != sniperScopeOn && !transition) {
					sniperGoingOut = sniperScopeOn;
					sniperScopeOutCounter = sniperGoingOut ? 0 : sniperScopeOutPositions.length - 1;
					if (sniperScopeOn) {
						sniperScopeOn = false;
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 47: {
				int id = vm.getParam16();
				int wp = vm.getParam16();
				int flag = vm.getParam16();
				AlliedCharacter a = getAllied(id);
				// flag is a bit number, not a mask. For example, flag 3 sets bit value 8. Case 48
				// clears the same bit.
				a.waypointsFlags[wp] |= (1 << flag);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 48: {
				int id = vm.getParam16();
				int wp = vm.getParam16();
				int flag = vm.getParam16();
				AlliedCharacter a = getAllied(id);
				a.waypointsFlags[wp] &= ~(1 << flag);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 49: {
				int id = vm.getParam16();
				// The id is popped first, then the orientation.
				getEnemy(id).setOrientation(vm.getParam());
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}

			case 50: {
				int garID = vm.getParam16();
				for (int i = 0; i < numBarracks; i++) {
					if (barracks[i].id == garID && barracks[i].state == 0) {
						barracks[i].activateBarrack(player.posX >> 8, player.posY >> 8);
						break;
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 51: {
				int id = vm.getParam16();
				addSniperMessage(id);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 52: {
				int eventID = vm.getParam16();
				byte flag = (byte) vm.getParam();
				unsetEnemyFlag(eventID, flag);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 53: {
				// sets background lighting type
				int mode = vm.getParam();
				boolean on = (mode==1);
				if (Map.useLights!=on) {
					Map.useLights=false;
					Map._bResetCDB = true;
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 54: {
				// Java evaluates arguments left to right, so the first value popped becomes the
				// first argument.
				destroyCollisionAndSavePos(vm.getParam16(),vm.getParam16());
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 55: {
				// An argument of 0 means visible and clears flag 2 of the level's entry 6. Any
				// other value sets it.
				boolean visible = vm.getParam()==0;
				if (visible) {
					levels[currentLevel][6]=Utils.clearFlag(levels[currentLevel][6],2);
				} else {
					levels[currentLevel][6]=Utils.setFlag(levels[currentLevel][6],2);
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 56: {
				int garID = vm.getParam16();
				int wp = vm.getParam();
				int teleport = vm.getParam();
				boolean allowTeleport = (teleport==1);
				Enemy enemy = getEnemy(garID);
				// Waypoints past the end of the enemy's flag array are ignored. Bit 0 marks
				// whether teleport is allowed.
				if (wp<enemy.waypointsFlags.length) {
					if (allowTeleport) {
						enemy.waypointsFlags[wp]|=1;
					} else {
						enemy.waypointsFlags[wp]&=~1;
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 57: {
				int cutSceneId = vm.getParam16();
				int skipSceneId = vm.getParam16();
				GameImpl.cutSceneScript=cutSceneId;
				GameImpl.skipSceneScript=skipSceneId;
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 58: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				int speed = vm.getParam16();
				cameraTarget = null;
				if (gameMode == 2) {
					x >>= 1;
					y >>= 1;
				}
				Camera.moveCenterToWithSpeed(x << 8, y << 8, speed);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 59: {
				showHiddenDecorators();
				vm.putParam(0);
				break;
			}
			case 60: {
				int left=vm.getParam16();
				int top=vm.getParam16();
				int right=vm.getParam16();
				int bottom=vm.getParam16();
				playAreaLeftLimit=left;
				playAreaTopLimit=top;
				playAreaRightLimit=right;
				playAreaBottomLimit=bottom;
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 61: {
				int id=vm.getParam16();
				for (int i=0;i<numExplodables;i++) {
					if (explodables[i].id==id) {
						explodables[i].setState(1);
					}
				}
				break;
			}
			case 62: {
				// Achievement 17 is recorded and saved only the first time. Later calls just push
				// the result.
				if (!achievementCompleted[17]) {
					achievementCompleted[17]=true;
					lastCompletedAchievementIDX=17;
					GameImpl.saveAchievements();
				}
				vm.putParam(0);
				break;
			}
			case 63: {
				incrementLevel();
				// skipBriefing is set after the level advances.
				GameImpl.skipBriefing = true;
				vm.putParam(0);
				break;
			}
			case 64: {
				int id = vm.getParam16();
				int iWorldPosX = vm.getParam16();
				int iWorldPosY = vm.getParam16();
				moveObjective(id, iWorldPosX, iWorldPosY);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 65: {
				int b = vm.getParam();
				if (b==0) {
					forceCinematicBars=false;
				} else {
					forceCinematicBars=true;
					// The bar height restarts from 0 each time bars are forced on.
					cinematicBarHeight = 0;
				}
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 66: {
				int id=vm.getParam16();
				int tilex=vm.getParam16();
				int tiley=vm.getParam16();
				for (int i=0;i<numEnemies;i++) {
					// Enemies in state 1 or 17 are skipped. Only the first eligible match is sent
					// back.
					if (enemies[i].id==id && enemies[i].state!=1 && enemies[i].state!=17) {
						enemies[i].returnTo(tilex,tiley);
						break;
					}
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			case 67 : {
				// The argument is read only to keep the stack in step.
				vm.getParam();
				vm.putParam(0);
				vm.putParam(sniperScopeOn?1:0);
				break;
			}
			case 68 : {
				vm.getParam16();
				vm.getParam16();
				vm.putParam(0);
				// These are the fixed 320x240 view size.
				vm.putParam(320);
				vm.putParam(240);
				break;
			}
			case 69: {
				int id=vm.getParam16();
				for (int i=0;i<numExplodables;i++) {
					if (explodables[i].id==id) {
						explodables[i].setState(2);
					}
				}
				break;
			}
			case 70: {
				objectiveShowMsg=false;
				int col=vm.getParam16();
				objectiveSetState(col, 1);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Moves global world coordinates of a persistant objective
	 */
	public void moveObjective(int id, int iWorldPosX, int iWorldPosY) {
		// Every objective with the id is moved, not just the first. World units are converted to
		// fixed point.
		for (int i = 0; i < numObjectives; i++) {
			if (objectives[i].id == id) {
				objectives[i].posX = (iWorldPosX << 8);
				objectives[i].posY = (iWorldPosY << 8);
			}
		}
	}

	/**
	 * Retrieves an allied by its id
	 */
	public AlliedCharacter getAllied(int id) {
		// Returns the first ally with the id, or null if none matches.
		for (int i = 0; i < numAllies; i++) {
			if (allies[i].id == id) {
				return allies[i];
			}
		}
		return null;
	}
}
