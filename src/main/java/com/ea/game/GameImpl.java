package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKMoreGames;
import com.ea.sdk.SDKSoundManager;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {
	public static byte playState;
	public static byte savedPlayState;
	public static byte gameMode;
	public static Character player;
	public static Enemy enemies[];
	public static byte[] areaEnemies;
	public static int areaEnemiesFrames;
	public static int areaCamX;
	public static int areaCamY;
	public static AlliedCharacter allies[];
	public static Entity entities[];
	public static Entity triggers[];
	public static Machinegun machineguns[];
	public static AnimatedEntity barracks[];
	public static AnimatedEntity hidingPlaces[];
	public static AnimatedEntity explodables[];
	public static Entity[] enemyClasses;
	public static Entity[] weaponClasses;
	public static Entity[] crateClasses;
	public static Vector tempEntities;
	public static int numEnemies;
	public static int numAreaEnemies;
	public static int numEntities;
	public static int numAllies;
	public static int numTriggers;
	public static int numBarracks;
	public static int numHidingPlaces;
	public static int numExplodables;
	public static int numMachineguns;
	public static int numWeponClasses;
	public static int numCrateClasses;
	public static int cameraLastPOrientation;
	public static int cameraLastPState;
	public static int cameraFrameCounter;
	static int numStaticDecorators;
	static int[] destructibleDecorators;
	static short[] staticDecoratorEosOrder;
	static int numNodes;
	static short[] kdIndices;
	static int[] kdChildren;
	/**
	 * 1153 entries. Step 1 of level loading reallocates this and staticDecoratorData at the same
	 * size.
	 */
	static int[] staticDecoratorPos = new int[1153];
	static int[] staticDecoratorData = new int[1153];
	static Animator[] decoratorsAnim = new Animator[12];
	static int[] decoratorsAnimID = new int[12];
	static short[] staticDecoratorIds = new short[1153];
	static int[] fixedWeights = new int[100];
	static int[] fixedIdx = new int[100];
	static int fixedCount;
	static int dynamicCount;
	static int[] dynamicWeights = new int[50];
	static int[] dynamicIdx = new int[50];
	static int[] rectScreen = new int[4];
	static int[] rectClip = new int[4];
	static int[] rectTemp = new int[4];
	static boolean findBackgroundDecorators;
	public static boolean runEnemyAI;
	public static boolean raceLevel;
	public static int raceStartMessage;
	public static int raceTime = -1;
	public static long raceLastUpdateTime;
	public static boolean scopeDraw;
	public static int sniperMsgLenght = -1;
	public static int sniperMsgPos = 0;
	public static int sniperMsgInc = -1;
	public static int sniperMsgLenght2 = -1;
	public static int sniperMsgPos2 = 0;
	public static int sniperMsgInc2 = -1;
	public static AlliedCharacter protectedAllied;
	public static Enemy enemySniperTarget;
	public static int[] sniperMessages = new int[2];
	public static final int[] sniperReboundPositions = { -2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024 };
	public static int sniperReboundCounter;
	public static int sniperBulletTimeCounter;
	public static boolean sniperScopeOn;
	public static int sniperScopeOutCounter;
	public static boolean sniperGoingOut;
	/**
	 * Each step adds 40 and 30, keeping the 4:3 shape of the 320×240 screen.
	 */
	public static final int[][] sniperScopeOutPositions = { { 200, 120 }, { 240, 150 }, { 280, 180 }, { 320, 210 } };
	public static int sniperCoolDownTimer = 0;
	public static int sniperScopeSpeed = 0;
	public static int currentMaxUnlockedLevel = 0;
	public static int currentLanguage = 0;
	public static int state;
	public static int levelType;
	public static boolean showUI;
	public static int transitionToState;
	public static boolean isTransitionToGameState = false;
	static final int[] tileSets = { 6 };

	public static SDKMoreGames mgInstance;

	public static SDKSoundManager soundManager;

	public static XScriptVirtualMachine vm;

	public static Object fonts[];
	public static SDKString string = new SDKString("");

	public static SDKString stringBuffer = new SDKString(64, 0);

	public static short wrapOffsets[] = new short[128];
	public static Entity cameraTarget;
	public static int numLangsLoaded;
	public static int spriteToLoad;
	public static int scriptsList[][][];
	public static int levels[][];
	public static int currentLevel;

	public static long frames;
	public static int loadingAnimState;
	public static long loadingAnimTime;
	public static boolean pGodMode = false;
	public static boolean godMode = false;
	public static boolean postponeEndLevel = false;
	public static boolean postponeChangeLevelMode = false;
	public static boolean forceCinematicBars = false;
	public static int continueNextLevel = -1;
	public static int standbyTimer = 0;
	public static int postponedTransition = -1;
	public static int cinematicBarHeight = 0;
	public static int saveTimer = 0;
	public static short hudModel[] = new short[6];
	public static boolean hudChangeToNextWeapon;
	public static long hudChangeToNextWeaponStartFrame;
	public static Animator hudAnimator;
	public static Animator writingAnimator;
	public static SDKString bombingHudFakeCodes[] = new SDKString[2];
	public static Menu menu;
	public static int loadingPercent;
	public static int loadingAnimOffset;
	public static int loadState;
	public static int loadLevelState;
	public static int briefingPage;
	public static boolean skipBriefing;
	public static int currentDialogTextID;
	public static int currentDialogTitleID;
	public static short dialogHeight;
	public static short dialogWidth;
	public static short dialogTitleWidth;
	public static short dialogTitleHeight;
	public static short dialogOffsetY;
	public static short dialogPositionX;
	public static short dialogTitlePositionY;
	public static short dialogTitlePositionX;
	public static byte dialogMode;
	public static short dialogImagePosX;
	public static short dialogImagePosY;
	public static boolean msgSkip;
	public static short tutorialBoxX;
	public static short tutorialBoxY;
	public static short tutorialText;
	public static byte tutorialPhase;
	public static int previousCameraPosX;
	public static int previousCameraPosY;
	public static short objTitle;
	public static short objText;
	public static short objTimer;
	public static boolean displayHints = true;
	static XSprite[] sprites;
	static int[][] sprInfo;
	static int[][] sprLevelInfo;
	static int[] deltaSpritePalettes;
	public static boolean hideTarget;
	public static int[] bombingPath;
	public static int[] bombingTargets;
	public static int targetX;
	public static int targetY;
	public static int[] bombingTargetsAnims;
	public static byte[] bombingTargetsFlags;
	public static int bombingPathIdx;
	public static int bombingSkipScript;
	public static int numBombs;
	public static int[] firedBombs;
	public static int numFiredBombs;
	public static int numTargetsDestroyed;
	public static int bombingRunBombArea;
	public static int bombingRunBombDamage;
	public static long splashDisplayTime;
	private static SDKImage splashEA;
	public static boolean fadingFinished;
	public static boolean faded;
	public static Objective objectives[];
	public static int numObjectives;
	public static int currentObjective;
	public static int objectiveOrientation;
	public static boolean objectiveShowMsg = true;
	public static int currentConsecutiveHeadshots = 0;
	public static int currentConsecutiveStealthKills = 0;
	public static int currentGrenadeKillCount;
	public static int currentBombKillCount;
	public static int sniperKillCount;
	public static int pistolKillCount;
	public static int machinegunKillCount = 0;
	public static boolean shouldCheckAchievements;
	public static boolean[] achievementCompleted = null;
	public static boolean[] beforeLevelAchievementCompleted = null;
	public static boolean[] continueAchievementCompleted = null;
	public static int[] achievementName = null;
	public static int lastCompletedAchievementIDX;
	public static long achievementDisplayTime;
	public static int achievementCount;
	public static int endLevelAchievementsPage = 0;
	public static int endLevelAchievementsCounter = 0;
	public static byte[] saveData = new byte[1024];
	public static byte[] saveDataPart = null;
	public static int saveCursor;
	public static int saveCursor2;
	public static int saveCountPosition;
	public static int saveCount;
	public static int numDestroyedCollisions;
	public static int numLoadedEnemies;
	public static short[] destroyedCollisionsPosX = new short[64];
	public static short[] destroyedCollisionsPosY = new short[64];
	public static int playAreaLeftLimit = -1;
	public static int playAreaRightLimit = -1;
	public static int playAreaTopLimit = -1;
	public static int playAreaBottomLimit = -1;
	public static final int[][] MAP_KP_ORIENTATION = { { 513, 8, 0 }, { 513, 2, 1 }, { 513, 6, 7 }, { 513, 4, 8 }, { 32770, 8, 4 },
			{ 32770, 2, 3 }, { 32770, 6, 5 }, { 32770, 0, 8 }, { 2052, 8, 6 }, { 2052, 0, 7 }, { 2052, 4, 5 }, { 2052, 2, 8 },
			{ 8200, 8, 2 }, { 8200, 7, 0 }, { 8200, 5, 4 }, { 8200, 0, 1 }, { 8200, 4, 3 }, { 8200, 6, 8 }, { 65536, 8, 3 },
			{ 16384, 8, 5 }, { 256, 8, 7 }, { 1024, 8, 1 } };
	/**
	 * Unit vectors per orientation in 8.8 fixed point. 256 is 1.0 and 179 is about 256/√2 for the
	 * diagonals. 0 is up, 2 right, 4 down, 6 left, and 8 means no direction.
	 */
	public static final int[] X_ORIENTATION_FACTOR = { 0, 179, 256, 179, 0, -179, -256, -179, 0 };
	public static final int[] Y_ORIENTATION_FACTOR = { -256, -179, 0, 179, 256, 179, 0, -179, 0 };
	/**
	 * One offset per orientation 0 to 7. Entries i and 8 − i mirror each other in x, for example
	 * 18974 and −18974 at 1 and 7.
	 */
	public static final int[][] CAMERA_OFFSET = { { 0, -26880 }, { 18974, -22375 }, { 27136, 0 }, { 18974, 14320 }, { 0, 15360 },
			{ -18974, 14320 }, { -27136, 0 }, { -18974, -22375 } };
	public static int[] GRENADE_FRAME_ORIENTATION_MAPPING;
	public static int[] BULLET_DUST_ANIM;
	public static int[] WEAPON_TYPE_HUD_MAPPING;
	public static int[] X_ORIENTATION_DX_FACTOR;
	public static int[] Y_ORIENTATION_DY_FACTOR;
	public static SDKImage[] imgs_font_mg;
	private static SDKImage[] imgs_font_cool;
	private static long lastHealthLootTime = 0L;
	private static long lastAmmoLootTime = 0L;
	public static int cutSceneScript = -1;
	public static int skipSceneScript = -1;
	public static SDKImage dImg = null;
	public static boolean bCleanMemory = true;
	static int currentSpriteToLoad = 0;
	public static final int[] SHOTGUN_LEFT_LINE_OFFSET_X = { -53, 16, 78, 90, 53, -15, -78, -90 };
	public static final int[] SHOTGUN_RIGHT_LINE_OFFSET_X = { 54, 90, 78, 16, -54, -90, -79, -16 };
	public static final int[] SHOTGUN_LEFT_LINE_OFFSET_Y = { -77, -91, -55, 15, 78, 90, 53, -16 };
	public static final int[] SHOTGUN_RIGHT_LINE_OFFSET_Y = { -77, -16, 52, 90, 78, 16, -54, -90 };
	public static boolean bSetStateMenu = false;
	private static final int[] dialogPercentages = { 5, 25, 50, 70, 90 };
	private static int dialogFrame = 0;
	static boolean[] soundsLoaded = new boolean[6];
	public static boolean machineGunPlaying = false;

	public GameImpl(SDKCanvas canvas) {
	}

	public void init() {
		// Screen centre in 8.8 fixed point for the 320×240 canvas: 160 × 256 = 40960 and 120 × 256
		// = 30720.
		targetX = 40960;
		targetY = 30720;
		objTimer = -1;
		fonts = new Object[4];
		for (int i = 0; i < 4; i++) {
			fonts[i] = null;
		}
		mgInstance = new SDKMoreGames(320, 240);
		soundManager = SDKSoundManager.getManager();
		soundManager.setLoader(this);
		soundManager.setPlaybackType(1);
		menu = new Menu(1);
		sprites = new XSprite[20];
		hudAnimator = new Animator();
		int bytesLoaded = 0;
		byte[] textHeader = new byte[1024];
		try {
			InputStream resourceAsStream = getClass().getResourceAsStream("/hdr1");
			resourceAsStream.read(textHeader);
			resourceAsStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		numLangsLoaded = SDKUtils.loadTextHeader(textHeader);
		SDKUtils.loadStringsChunk(1);
		byte[] fontData = SDKInputStream.loadResourceAsByteArray(280);
		int totalBytesLoaded = bytesLoaded + fontData.length;
		imgs_font_mg = SDKInputStream.loadImageObjectWithPalette(281, new int[] { -1, 282 });
		// Both fonts share the same glyph data and differ only in their image, loaded with two
		// palette choices.
		fonts[0] = SDKUtils.loadFont(imgs_font_mg[0], fontData);
		fonts[1] = SDKUtils.loadFont(imgs_font_mg[1], fontData);
		SDKInputStream.purgeCache();
		// Continue is offered when record 1 holds data or a pending next level is set.
		Menu.isContinueEnabled = !SDKUtils.isRecordEmpty(1) || continueNextLevel != -1;
		saveDataPart = null;
		// No saved settings yet: ask the SDK for a language first
		if (SDKUtils.isRecordEmpty(0)) {
			int chosenLanguage = SDKUtils.chooseLanguage(-1);
			// A negative result means no language was picked, so state 9 is entered instead of 5.
			if (chosenLanguage < 0) {
				setState(9);
			} else {
				SDKUtils.setCurrentLanguage(chosenLanguage);
				setState(5);
			}
		} else {
			loadSettings();
			// Same rule as the first-run path: a negative stored language leads to state 9.
			if (currentLanguage < 0) {
				setState(9);
			} else {
				SDKUtils.setCurrentLanguage(currentLanguage);
				setState(5);
			}
		}
		// Font 0 is made current only after the language is set, whichever path was taken.
		SDKUtils.setFont(fonts[0]);
		savedPlayState = 0;
		forceCinematicBars = false;
		dImg = SDKUtils.createImage(320, 240);
	}

	public static void initData() {
	}

	public static void cleanStructures() {
	}

	/**
	 * Only the k-d tree arrays are released here. The decorator position and data arrays are
	 * replaced during level loading instead.
	 */
	public static void cleanDecorators() {
		kdIndices = null;
		kdChildren = null;
	}

	public static void cleanMemory() {
		if (player != null) {
			player = null;
		}
		if (enemies != null) {
			// These loop bounds equal the array sizes allocated in step 1 of doGameLoading (89,
			// 14, 5, 5, 24, 5, 16, 16, 23, 8, 8, 8). Making an array smaller there would throw
			// ArrayIndexOutOfBoundsException here.
			for (int i = 0; i < 89; i++) {
				if (enemies[i] != null) {
					enemies[i] = null;
				}
			}
			enemies = null;
		}
		if (enemyClasses != null) {
			for (int i = 0; i < 14; i++) {
				if (enemyClasses[i] != null) {
					enemyClasses[i] = null;
				}
			}
			enemyClasses = null;
		}
		if (weaponClasses != null) {
			for (int i = 0; i < 5; i++) {
				if (weaponClasses[i] != null) {
					weaponClasses[i] = null;
				}
			}
			weaponClasses = null;
		}
		if (crateClasses != null) {
			for (int i = 0; i < 5; i++) {
				if (crateClasses[i] != null) {
					crateClasses[i] = null;
				}
			}
			crateClasses = null;
		}
		if (triggers != null) {
			for (int i = 0; i < 24; i++) {
				if (triggers[i] != null) {
					triggers[i] = null;
				}
			}
			triggers = null;
		}
		if (barracks != null) {
			for (int i = 0; i < 5; i++) {
				if (barracks[i] != null) {
					barracks[i] = null;
				}
			}
			barracks = null;
		}
		if (machineguns != null) {
			for (int i = 0; i < 16; i++) {
				if (machineguns[i] != null) {
					machineguns[i] = null;
				}
			}
			machineguns = null;
		}
		if (entities != null) {
			for (int i = 0; i < 16; i++) {
				if (entities[i] != null) {
					entities[i] = null;
				}
			}
			entities = null;
		}
		if (tempEntities != null) {
			int i = -1;
			while (true) {
				i++;
				if (i >= tempEntities.size()) {
					break;
				}
				tempEntities.removeElementAt(i);
			}
			tempEntities = null;
		}
		if (allies != null) {
			for (int i = 0; i < 23; i++) {
				if (allies[i] != null) {
					allies[i] = null;
				}
			}
			allies = null;
		}
		if (hidingPlaces != null) {
			for (int i = 0; i < 8; i++) {
				if (hidingPlaces[i] != null) {
					hidingPlaces[i] = null;
				}
			}
			hidingPlaces = null;
		}
		if (explodables != null) {
			for (int i = 0; i < 8; i++) {
				if (explodables[i] != null) {
					explodables[i] = null;
				}
			}
			explodables = null;
		}
		if (areaEnemies != null) {
			areaEnemies = null;
		}
		if (objectives != null) {
			for (int i = 0; i < 8; i++) {
				if (objectives[i] != null) {
					objectives[i] = null;
				}
			}
			objectives = null;
		}
		// Map data is dropped together with the entities, and a single collection runs once every
		// reference is gone.
		Map.clearRegions();
		Map._CDB_regions = null;
		Map._tilePalette = null;
		Map._map = null;
		Map._coll_map = null;
		Map._imgBB = null;
		Map._CDB_regions = null;
		Map._gBB = null;
		System.gc();
	}

	// Runs one step of the level loading sequence per call, selected by loadLevelState
	private void doGameLoading() {
		try {
			switch (loadLevelState) {
			case 0: {
				// Sprite 13, fonts 2 and 3 and the sounds are released before collecting, so their
				// memory is free before the new scripts load.
				sprites[13] = null;
				fonts[3] = null;
				fonts[2] = null;
				unloadSounds();
				System.gc();
				tickLoading(50000);
				// Everything the VM holds is removed before any script is loaded, so scripts and
				// instances of the last level do not survive into the new one.
				vm.unloadEverything();
				vm.deleteAllInstances();
				clean();
				for (int i = 0; i < scriptsList[0].length; i++) {
					vm.loadScript(scriptsList[0][i][0]);
				}
				// scriptsList[0] holds the common scripts, the level's own scripts follow
				int levelScripts = currentLevel + 1;
				// A null entry means the level has no scripts of its own.
				if (scriptsList[levelScripts] != null) {
					for (int j = 0; j < scriptsList[levelScripts].length; j++) {
						vm.loadScript(scriptsList[levelScripts][j][0]);
					}
				}
				SDKInputStream.purgeCache();
				tickLoading(150000);
				break;
			}
			case 1:
				staticDecoratorData = new int[1153];
				for (int i = 0; i < staticDecoratorData.length; i++) {
					staticDecoratorData[i] = 0;
				}
				staticDecoratorPos = new int[1153];
				for (int i = 0; i < staticDecoratorData.length; i++) {
					staticDecoratorPos[i] = 0;
				}
				for (int i = 0; i < decoratorsAnim.length; i++) {
					decoratorsAnim[i] = null;
				}
				// The decorator buffers are replaced first. cleanMemory then drops the previous
				// level's entity arrays and map data before the new arrays are allocated, so the
				// old and new sets are not referenced at the same time.
				cleanMemory();
				numStaticDecorators = 0;
				enemies = new Enemy[89];
				areaEnemies = new byte[25];
				numEnemies = 0;
				numDestroyedCollisions = 0;
				enemyClasses = new Entity[14];
				weaponClasses = new Entity[5];
				crateClasses = new Entity[5];
				numWeponClasses = 0;
				numCrateClasses = 0;
				triggers = new Entity[24];
				numTriggers = 0;
				barracks = new AnimatedEntity[5];
				numBarracks = 0;
				hidingPlaces = new AnimatedEntity[8];
				for (int i = 0; i < 8; i++) {
					hidingPlaces[i] = null;
				}
				numHidingPlaces = 0;
				explodables = new AnimatedEntity[8];
				for (int i = 0; i < 8; i++) {
					explodables[i] = null;
				}
				numExplodables = 0;
				machineguns = new Machinegun[16];
				numMachineguns = 0;
				entities = new Entity[16];
				allies = new AlliedCharacter[23];
				numAllies = 0;
				numEntities = 0;
				objectives = new Objective[8];
				numObjectives = 0;
				currentObjective = -1;
				forceCinematicBars = false;
				tempEntities = new Vector<>();
				initData();
				tickLoading(50000);
				break;
			case 2:
				cleanSprites();
				tickLoading(50000);
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				// The level sprites are spread over five loading steps
				int spritesLeftInStep = sprLevelInfo[gameMode].length / 5;
				// Starting from currentSpriteToLoad lets each of the five calls resume where the
				// previous one stopped. The loop still walks to the end but loads nothing once the
				// step's budget is spent.
				for (int spriteIdx = GameImpl.currentSpriteToLoad; spriteIdx < sprLevelInfo[gameMode].length; spriteIdx++) {
					// The test is ">= 0", so each step loads up to length / 5 + 1 sprites. With 12
					// sprites that is 3 per step: steps 3 to 6 load all 12 and step 7 finds none
					// left.
					if (spritesLeftInStep >= 0) {
						GameImpl.currentSpriteToLoad++;
						loadSprite(sprLevelInfo[gameMode][spriteIdx]);
						tickLoading(50000);
						SDKInputStream.purgeCache();
						spritesLeftInStep--;
					}
				}
				break;
			}
			case 8:
				Map.Init();
				loadEntities(239);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				// The shared entity file 239 is loaded first, then this level's own file.
				// Collision and tile maps come from columns 0 and 1 of the same levels row.
				loadEntities(levels[currentLevel][2]);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				Map.LoadCollisionMap(levels[currentLevel][0]);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				Map.LoadTileMap(levels[currentLevel][1]);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				for (int i = 0; i < numEnemies; i++) {
					// Positions are 8.8 fixed point, so a posX of 2560 becomes tile coordinate 10.
					// Runs for every enemy loaded above, after both maps are in place.
					enemies[i].setCoverState(canCover(enemies[i].posX >> 8, enemies[i].posY >> 8, enemies[i].orientation, enemies[i].isCovered));
				}
				System.out.println("currentLevel : " + currentLevel);
				System.out.println("numStaticDecorators : " + numStaticDecorators);
				System.out.println("numEnemies : " + numEnemies);
				System.out.println("numBarracks : " + numBarracks);
				System.out.println("numMachineguns : " + numMachineguns);
				System.out.println("numHidingPlaces : " + numHidingPlaces);
				System.out.println("numTriggers : " + numTriggers);
				System.out.println("numEntities : " + numEntities);
				System.out.println("numObjectives : " + numObjectives);
				System.out.println("numAllies : " + numAllies);
				System.out.println("numCrateClasses : " + numCrateClasses);
				System.out.println("levelType : " + levelType);
				// Palette per level type. Type 1 uses 1, 1, 0 and sets Map.fillTile. Type 2 uses
				// 2, 2, 1. Any other type uses 0 for all three sprites.
				if (levelType == 1) {
					Map.fillTile = true;
					sprites[6].SetCurrentPalette(1);
					sprites[1].SetCurrentPalette(1);
					sprites[16].SetCurrentPalette(0);
					break;
				}
				if (levelType == 2) {
					sprites[6].SetCurrentPalette(2);
					sprites[1].SetCurrentPalette(2);
					sprites[16].SetCurrentPalette(1);
					break;
				}
				sprites[6].SetCurrentPalette(0);
				sprites[1].SetCurrentPalette(0);
				sprites[16].SetCurrentPalette(0);
				break;
			case 9:
				// Takes the collision map loaded in step 8, so this step must stay after it.
				PathFinder.Init(Map._coll_map_tw, Map._coll_map_th, Map._coll_map);
				Map.InitBackBuffer();
				break;
			case 10:
				// Snapshot of the enemy count taken before loadLevel runs.
				numLoadedEnemies = numEnemies;
				loadLevel();
				// This runs after loadLevel, so in game mode 2 any play-area limits set during
				// loading are put back to their initial -1.
				if (gameMode == 2) {
					playAreaBottomLimit = -1;
					playAreaLeftLimit = -1;
					playAreaRightLimit = -1;
					playAreaTopLimit = -1;
				}
				loadSounds();
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The state advances after every call, including one whose step threw IOException, so a
		// failed step is not retried. Values past 10 reach the default case and do nothing.
		loadLevelState++;
		System.gc();
	}
}
