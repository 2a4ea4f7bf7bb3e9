/*
 * Runs the whole game as one static hub: update and draw switch on state to drive staged resource
 * loading, the splash and language prompts, the menu, per-level loading with its briefing, and
 * play. Within play, playState picks the sub-screen: live action, cut scene, dialog, tutorial,
 * fade or end-of-level page. Level content is read from entity scripts into fixed-size static
 * arrays, with positions in 8-bit fixed point. Static decorators are indexed by a k-d tree that
 * both drawing and blast destruction query. Scripts call back through callFunction, getVariable
 * and setVariable. Progress, settings and achievements are packed big-endian into the shared
 * saveData buffer and stored as records 1, 0 and 2.
 */
package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKMIDlet;
import com.ea.sdk.SDKSoundManager;
import com.ea.sdk.SDKUtils;
import com.ea.sdk.TextBuffer;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;
import unnamed.Screen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Central game state and loader. It holds the static world, mode and achievement data, loads
 * resources in stages, and resets a level in initGame.
 *
 * Game-wide state kept in statics, plus the blast, loot, grenade and drawing routines that act on
 * it.
 *
 * Most positions here are fixed point with 8 fractional bits: script values are shifted left by 8
 * on the way in and right by 8 on the way out. For example, a script coordinate of 100 is stored
 * as 25600.
 *
 * Central game object: holds the shared game state in static fields, draws the current top-level
 * state, routes key presses and handles pause, resume and exit. The value in state picks the
 * screen drawn and the keys accepted.
 */
public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {
	//////////////  variables used as statics
	public static byte playState;
	/**
	 * Play state remembered by pause and by the pause key in appKeyPressed; setState(1) copies it
	 * back into playState when play resumes.
	 */
	public static byte savedPlayState;
	/*
	 * * * chosen game mode [single-player campaign,
	 * bombing mission or sniper mode] * * *
	 */
	public static byte gameMode;
	/*
	 * * * Singleton player character instance. * *
	 * *
	 */
	// Instances
	//
	// Game entities
	//
	public static Character player;
	/*
	 * * * enemies[]; numEnemies stores how many
	 * are in use
	 */
	public static Enemy enemies[];
	/**
	 * Indices into enemies of the live enemies near the camera, rebuilt by
	 * constructVisibleEnemies. Byte storage is enough because enemies is allocated with 89 slots.
	 */
	public static byte[] areaEnemies;
	/**
	 * Frames since the last rebuild of areaEnemies; updateGame triggers a rebuild when it reaches
	 * 30, and the rebuild sets it back to 0.
	 */
	public static int areaEnemiesFrames;
	/**
	 * Camera position recorded at the last rebuild of areaEnemies.
	 */
	public static int areaCamX;
	public static int areaCamY;
	/*
	 * * * allies[]; numAllies stores how many
	 * are in use
	 */
	public static AlliedCharacter allies[];
	/**
	 * Holds the type 11 and type 15 animated entities read by loadEntities, at most 16. Type 15
	 * entities blow up once, marked by sData[1] == 1, and type 11 states feed the per-level
	 * achievement.
	 */
	public static Entity entities[];
	/**
	 * Holds both type 6 and type 24 entities, at most 24; script function 33 arms type 6 entries,
	 * and blasts on sprite 14 decorators set type 24 entries to state 2.
	 */
	public static Entity triggers[];
	public static Machinegun machineguns[];
	public static AnimatedEntity barracks[];
	public static AnimatedEntity hidingPlaces[];
	public static AnimatedEntity explodables[];
	/**
	 * Indexed by each class entity's own id rather than in load order, so unused slots stay null;
	 * scaleWorldPositions checks for null before halving bData[9].
	 */
	public static Entity[] enemyClasses;
	/**
	 * Filled in load order; getWeaponClassByType searches it by bData[0] when a save is restored.
	 */
	public static Entity[] weaponClasses;
	public static Entity[] crateClasses;
	/**
	 * Short-lived entities added while playing: type 25 pickups, 103 grenades, 104 one-shot
	 * animations and 105 delayed decorator destruction. updateEntities drops the ones marked
	 * finished before updating the rest.
	 */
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
	/**
	 * Count of used weaponClasses slots; the spelling is used as it stands throughout the class.
	 */
	public static int numWeponClasses;
	public static int numCrateClasses;
	/**
	 * These three drive the smoothed camera in updateCamera. A change of player orientation
	 * restarts the counter, and the counter then sets how far the camera steps toward the new
	 * offset point each frame.
	 */
	public static int cameraLastPOrientation;
	public static int cameraLastPState;
	public static int cameraFrameCounter;
	/**
	 * Count of used slots in the parallel decorator arrays. loadEntities appends to them, and the
	 * k-d tree build then reorders all four arrays together.
	 */
	static int numStaticDecorators;
	/**
	 * Four ints per entry: sprite index, animation index, frame drawn once the decorator is
	 * destroyed, and a value that, when 1, delays destruction through a type 105 temporary entity.
	 * getDestructibleArrayIndex matches the first two.
	 */
	static int[] destructibleDecorators;
	/**
	 * Load index of each decorator before the tree build reordered the arrays.
	 * switchStaticDecorators carries it along, so it stays a stable id for saveLevel and the draw
	 * order weight of background decorators.
	 */
	static short[] staticDecoratorEosOrder;
	static int numNodes;
	/**
	 * Per tree node: (split coordinate << 1) | axis for inner nodes, (decorator index << 1) | axis
	 * for leaves; bit 0 is 0 for a split on x and 1 for a split on y.
	 */
	static short[] kdIndices;
	/**
	 * Per tree node: left child index in the low 16 bits and right child in the high 16 bits, or 0
	 * for a leaf. No child can be node 0 because node 0 is the root, so 0 marks a leaf.
	 */
	static int[] kdChildren;
	/**
	 * World x in the low 16 bits and world y in the high 16 bits, in whole pixels. The 1153 slots
	 * are the most decorators one level can load.
	 */
	static int[] staticDecoratorPos = new int[1153];
	/**
	 * Packed decorator state: bits 0-7 sprite, 8-15 animation, 16-23 flags and 24-31 a layer type.
	 * Flag 0x08 hides it, 0x10 stops drawing, 0x20 marks destruction pending, 0x40 draws the
	 * destroyed frame and 0x80 marks it animated. Layer 0 is selected only by background passes.
	 */
	static int[] staticDecoratorData = new int[1153];
	/**
	 * Animators for at most 12 animated decorators; decoratorsAnimID gives the decorator slot each
	 * one belongs to.
	 */
	static Animator[] decoratorsAnim = new Animator[12];
	static int[] decoratorsAnimID = new int[12];
	static short[] staticDecoratorIds = new short[1153];
	/**
	 * Output of clipDecorators: up to 100 selected decorator indices with their sort weights,
	 * sorted together by Utils.QuickSort before drawing.
	 */
	static int[] fixedWeights = new int[100];
	static int[] fixedIdx = new int[100];
	// Decorators clipping
	static int fixedCount;
	// Entities clipping
	static int dynamicCount;
	/**
	 * Output of clipDynamicEntities: up to 50 packed entity references, class bit in the low 16
	 * bits and array index in the high 16, with their weights.
	 */
	static int[] dynamicWeights = new int[50];
	static int[] dynamicIdx = new int[50];
	/**
	 * Scratch rectangles shared by the decorator and entity clips. setDecoratorsClip and
	 * clipDynamicEntities overwrite them, and clipDecorators tests against whatever they hold at
	 * the time.
	 */
	static int[] rectScreen = new int[4];
	static int[] rectClip = new int[4];
	static int[] rectTemp = new int[4];
	/**
	 * Set by clipDecorators: true selects only layer 0 decorators, false only the others.
	 */
	static boolean findBackgroundDecorators;
	/**
	 * Exposed to scripts as variable 1 through getVariable and setVariable.
	 */
	public static boolean runEnemyAI;
	/**
	 * Read from the level header record; when true, a raceTime of 0 or more is drawn as mm:ss on
	 * screen.
	 */
	public static boolean raceLevel;
	public static int raceStartMessage;
	/**
	 * Seconds left on the race clock, or -1 for none; script function 32 starts it and
	 * updateRaceLevelTimer counts it down to 0.
	 */
	public static int raceTime = -1;
	public static long raceLastUpdateTime;
	/**
	 * Reset to false before and after each drawGame call in state 1; drawGame skips the sniper
	 * overlays when it is true.
	 */
	public static boolean scopeDraw;
	/**
	 * Scrolling state for the newest sniper message line: how far the text is wider than the
	 * screen, the current offset, and a step of plus or minus one pixel per frame. The three
	 * fields below do the same for the older line.
	 */
	public static int sniperMsgLenght = -1;
	public static int sniperMsgPos = 0;
	public static int sniperMsgInc = -1;
	public static int sniperMsgLenght2 = -1;
	public static int sniperMsgPos2 = 0;
	public static int sniperMsgInc2 = -1;
	/**
	 * Ally the sniper must guard, set to allies[0] by initGame, or null when level flag 4 is set.
	 */
	public static AlliedCharacter protectedAllied;
	/**
	 * Enemy chosen in updateSniper as the current threat; drawSniper points a red marker at it
	 * when it is off the scope centre.
	 */
	public static Enemy enemySniperTarget;
	/**
	 * Message string ids, newest in the last slot and -1 for an empty slot; addSniperMessage
	 * shifts older entries toward index 0.
	 */
	public static int[] sniperMessages = new int[2];
	/**
	 * Vertical camera offsets applied on successive frames after a shot, in 1/256 pixel. They add
	 * up to 0, so the camera ends the recoil where it started: -5120 + 6912 - 4096 + 2304 = 0.
	 */
	public static final int[] sniperReboundPositions = { -2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024 };
	/**
	 * Index into sniperReboundPositions; a value equal to its length means no recoil is running,
	 * and only then are the pan keys read.
	 */
	public static int sniperReboundCounter;
	/**
	 * Frames of slow motion requested by script function 45. While it is positive, updateGame runs
	 * only updateSniper on odd frames, so the scope moves every frame but the rest of the game
	 * advances every second frame.
	 */
	public static int sniperBulletTimeCounter;
	public static boolean sniperScopeOn;
	/**
	 * Index into sniperScopeOutPositions during the slide of the scope overlay. It counts up while
	 * the scope goes away and down while it comes back; a negative value with sniperGoingOut false
	 * means the slide is over.
	 */
	public static int sniperScopeOutCounter;
	public static boolean sniperGoingOut;
	/**
	 * Screen positions of the scope overlay on the four frames of its slide, moving right and down
	 * from the centred position (160, 120) used while aiming.
	 */
	public static final int[][] sniperScopeOutPositions = { { 200, 120 }, { 240, 150 }, { 280, 180 }, { 320, 210 } };
	/**
	 * Set to 25 on each shot and decremented every sniper update; a new shot needs it at 0 or
	 * below, so shots are at least 25 updates apart.
	 */
	public static int sniperCoolDownTimer = 0;
	/**
	 * Pan speed in pixels per frame. It rises by 1 each update up to 10 and drops to 0 as soon as
	 * no pan key is held, so panning accelerates from rest.
	 */
	public static int sniperScopeSpeed = 0;
	// Progress saving
	public static int currentMaxUnlockedLevel = 0;
	public static int currentLanguage = 0;
	/**
	 * Top-level state dispatched by update and draw: 0 start-up loading, 1 play, 2 menu, 3 the
	 * Screen object, 4 level loading and briefing, 5 sound prompt, 6 splash image, 7 exit prompt,
	 * 8 new-game prompt, 9 language choice.
	 */
	public static int state;
	/**
	 * Read from the level header: 1 and 2 choose alternative palettes for sprites 1, 6 and 16 in
	 * loading step 8, and 1 also sets Map.fillTile.
	 */
	public static int levelType;
	public static boolean showUI;
	/**
	 * Target of the running fade. The negative values -2, -3 and -4 request a change to game mode
	 * 2, 3 or 1 when the fade ends, and -1 means no state change.
	 */
	public static int transitionToState;
	/**
	 * When set, the end of the fade calls setState with transitionToState instead of setPlayState.
	 */
	public static boolean isTransitionToGameState = false;
	static final int[] tileSets = { 6 };

	/**
	 * 320x240 Screen object shown in state 3; loadData fills it with data and fonts, and
	 * appKeyPressed asks it to classify keys.
	 */
	public static Screen mgInstance;

	public static SDKSoundManager soundManager;

	public static XScriptVirtualMachine vm;

	public static Object fonts[];
	/**
	 * Shared scratch buffer for localized strings. Most draw routines refill it, so it holds
	 * nothing meaningful between calls.
	 */
	public static TextBuffer string = new TextBuffer("");

	public static TextBuffer stringBuffer = new TextBuffer(64, 0);

	/**
	 * Filled by SDKUtils.wrapString; element 0 is read as the number of wrapped lines throughout
	 * this class.
	 */
	public static short wrapOffsets[] = new short[128];
	/**
	 * Entity the camera follows in play state 1, set by script function 18 and cleared by the
	 * camera script functions.
	 */
	public static Entity cameraTarget;
	public static int numLangsLoaded;
	/**
	 * Cursor for loadData stage 6: -1 first reads the sprite tables, then it counts through
	 * sprLevelInfo[0], loading one sprite per call.
	 */
	public static int spriteToLoad;
	/**
	 * Per-level script id lists: index 0 holds scripts loaded for every level and index level + 1
	 * the level's own. Element 0 of each entry is the script id passed to vm.loadScript.
	 */
	public static int scriptsList[][][];
	/**
	 * One row per level: 0 collision map, 1 tile map, 2 entity script, 3 game mode, 4 name string,
	 * 5 briefing string, 6 flag bits. Flag 2 hides weapon handling, 4 removes the protected ally,
	 * 8 enables the level achievement, and 16 hides the bombing HUD.
	 */
	public static int levels[][];
	public static int currentLevel;

	/**
	 * Frame counter of the current level, reset in initGame; drives blinking in the HUD and the
	 * weapon-change delay.
	 */
	public static long frames;
	public static int loadingAnimState;
	public static long loadingAnimTime;
	/**
	 * Value of godMode saved when play state 1 is entered, since that state forces god mode; it is
	 * restored when play state 1 is left.
	 */
	public static boolean pGodMode = false;
	public static boolean godMode = false;
	/**
	 * Set when the level end or a mode change arrives while a dialog is shown; the key that closes
	 * the dialog then goes to play state 9 or runs the postponed fade instead of returning to
	 * play.
	 */
	public static boolean postponeEndLevel = false;
	public static boolean postponeChangeLevelMode = false;
	public static boolean forceCinematicBars = false;
	/**
	 * Level to continue from, or -1. It is saved in the settings record and enables the menu's
	 * continue entry together with a level save.
	 */
	public static int continueNextLevel = -1;
	public static int standbyTimer = 0;
	public static int postponedTransition = -1;
	public static int cinematicBarHeight = 0;
	//Autosave static data
	public static int saveTimer = 0;
	/**
	 * HUD snapshot refreshed by updateHudModel: 0 life, 1 weapon type, 2 ammunition, 3 magazine.
	 * Index 4 holds flash bits and 5 a blink counter that the draw code counts down.
	 */
	public static short hudModel[] = new short[6];
	/**
	 * Set once the current weapon runs dry; after more than 10 frames updateHudModel switches
	 * weapon, and meanwhile the weapon icon blinks.
	 */
	public static boolean hudChangeToNextWeapon;
	public static long hudChangeToNextWeaponStartFrame;
	// ------------------------------------------------------------------
	// GAME //
	// ------------------------------------------------------------------
	public static Animator hudAnimator;
	/**
	 * Animator on sprite 15, animation 3, drawn beside dialog modes 6, 7 and 8; initGame creates
	 * it.
	 */
	public static Animator writingAnimator;
	/**
	 * Two labels of two random letters and a number, built by initbombingHudFakeCodes and printed
	 * in the bombing HUD.
	 */
	public static TextBuffer bombingHudFakeCodes[] = new TextBuffer[2];
	public static Menu menu;
	/**
	 * Start-up progress, 0 to 100, raised through tickLoading and drawn by drawLoadingProgress.
	 */
	public static int loadingPercent;
	public static int loadingAnimOffset;
	// Loading Sequence
	public static int loadState;
	/**
	 * Step of doGameLoading; 11 means every step has run and the briefing can be left.
	 */
	public static int loadLevelState;
	/**
	 * Briefing page shown in state 4; each page holds eight wrapped lines.
	 */
	public static int briefingPage;
	/**
	 * When true, state 4 starts the level as soon as loading finishes instead of waiting for a key
	 * on the briefing screen.
	 */
	public static boolean skipBriefing;
	/**
	 * String ids of the dialog text and title; -1 means that part is absent, and the layout code
	 * then leaves room only for what is present.
	 */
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
	/**
	 * Layout chosen for drawDialog: 1 to 5 and 8 put a sprite frame beside the box, 6 and 7 centre
	 * the box with the writing animation, and 9 and 10 draw a wide box alone.
	 */
	public static byte dialogMode;
	public static short dialogImagePosX;
	public static short dialogImagePosY;
	/**
	 * Set when a dialog is skipped with key 32; script function 10 then drops further messages
	 * until script function 30 clears it.
	 */
	public static boolean msgSkip;
	public static short tutorialBoxX;
	public static short tutorialBoxY;
	public static short tutorialText;
	/**
	 * 0 while the tutorial camera shows its target, 1 once key 4144 has sent the camera back to
	 * previousCameraPos.
	 */
	public static byte tutorialPhase;
	/**
	 * Camera centre in fixed point saved by tutorialMessage so the tutorial can pan back to it.
	 */
	public static int previousCameraPosX;
	public static int previousCameraPosY;
	// ------------------------------------------------------------------
	// Objectives and messages //
	// ------------------------------------------------------------------
	public static short objTitle;
	public static short objText;
	public static short objTimer;
	/**
	 * Saved in the settings record; when false, script function 31 shows no hints.
	 */
	public static boolean displayHints = true;
	/**
	 * Twenty sprite slots indexed by sprite id. cleanSprites frees most of them between levels and
	 * loadSprite reloads them from sprInfo.
	 */
	static XSprite[] sprites;
	/**
	 * One row per sprite id: data resource, image resource, palette id and gray percent.
	 */
	static int[][] sprInfo;
	/**
	 * Sprite ids to load per game mode; row 0 is also the list loaded at start-up.
	 */
	static int[][] sprLevelInfo;
	static int[] deltaSpritePalettes;
	/**
	 * Script variable 5; when set, the crosshair and the bomb and target counters are not drawn.
	 */
	public static boolean hideTarget;
	/**
	 * Four ints per point: x and y in half-scale fixed point, speed, and a script id spawned when
	 * the plane arrives, with -1 for none.
	 */
	public static int[] bombingPath;
	/**
	 * Target positions as x, y pairs in half-scale world pixels, halved while loading to match the
	 * bombing world.
	 */
	public static int[] bombingTargets;
	public static int targetX;
	public static int targetY;
	/**
	 * Screen position, in fixed point, of each target's marker while it flies in from the bottom
	 * edge.
	 */
	public static int[] bombingTargetsAnims;
	/**
	 * Per target: 0 not yet on screen, 1 marker flying in, 2 marker arrived, 3 destroyed; values 3
	 * and 4 are skipped by the hit test.
	 */
	public static byte[] bombingTargetsFlags;
	/**
	 * Next path point the plane heads for; starts at 1 because point 0 is where the camera begins.
	 */
	public static int bombingPathIdx;
	public static int bombingSkipScript;
	public static int numBombs;
	/**
	 * Three ints per bomb: world x, world y and frames until impact. Sized numBombs * 3 from the
	 * level header.
	 */
	public static int[] firedBombs;
	public static int numFiredBombs;
	public static int numTargetsDestroyed;
	/**
	 * Blast radius and damage of each bomb, read from the level header.
	 */
	public static int bombingRunBombArea;
	public static int bombingRunBombDamage;
	public static long splashDisplayTime;
	private static SDKImage splashEA;
	// ------------------------------------------------------------------
	// FADE //
	// ------------------------------------------------------------------
	public static boolean fadingFinished;
	public static boolean faded;
	// ------------------------------------------------------------------
	// OBJECTIVES //
	// ------------------------------------------------------------------
	public static Objective objectives[];
	public static int numObjectives;
	/**
	 * Index into objectives of the one the HUD arrow points at, or -1 for none.
	 */
	public static int currentObjective;
	/**
	 * One of the 16 sectors from getExtendedOrientation, pointing from the player to the current
	 * objective; initGame starts it at 16, outside that range.
	 */
	public static int objectiveOrientation;
	public static boolean objectiveShowMsg = true;
	/**
	 * Run counters read by updateAchievements; the grenade and bomb counts are reset at the start
	 * of every live-play frame.
	 */
	public static int currentConsecutiveHeadshots = 0;
	public static int currentConsecutiveStealthKills = 0;
	public static int currentGrenadeKillCount;
	public static int currentBombKillCount;
	public static int sniperKillCount;
	public static int pistolKillCount;
	public static int machinegunKillCount = 0;
	/**
	 * Request for updateAchievements to run its checks; it stays set until a call finds nothing
	 * more to unlock.
	 */
	public static boolean shouldCheckAchievements;
	/**
	 * All-time completion flags; the next two arrays hold a snapshot taken at level start and the
	 * flags earned since the current run was continued.
	 */
	public static boolean[] achievementCompleted = null;
	public static boolean[] beforeLevelAchievementCompleted = null;
	public static boolean[] continueAchievementCompleted = null;
	public static int[] achievementName = null;
	/**
	 * Achievement whose banner drawGame shows for 6000 ms, or -1 for none.
	 */
	public static int lastCompletedAchievementIDX;
	public static long achievementDisplayTime;
	public static int achievementCount;
	/**
	 * Page and count for the end-of-level achievement list, three entries per page.
	 */
	public static int endLevelAchievementsPage = 0;
	public static int endLevelAchievementsCounter = 0;
	// save/load data
	public static byte[] saveData = new byte[1024];
	/**
	 * Second copy of the player's life and weapons. It is created only when saving in levels 3, 5
	 * and 7 and kept across the step into levels 4, 6 and 8, where loadLevel applies it.
	 */
	public static byte[] saveDataPart = null;
	/**
	 * Position in saveData of the next byte; saveCursor2 plays the same part for saveDataPart,
	 * where the caller advances it by hand.
	 */
	public static int saveCursor;
	public static int saveCursor2;
	/**
	 * Where saveStartCounting reserved two bytes for the count written later by saveEndCounting.
	 */
	public static int saveCountPosition;
	public static int saveCount;
	/**
	 * Number of entries in the two position arrays below, which hold at most 64 removed collision
	 * tiles.
	 */
	public static int numDestroyedCollisions;
	/**
	 * Enemies that came from the level files, fixed before loadLevel runs; saveLevel records only
	 * these.
	 */
	public static int numLoadedEnemies;
	public static short[] destroyedCollisionsPosX = new short[64];
	public static short[] destroyedCollisionsPosY = new short[64];
	/**
	 * Play area bounds set by script function 60; -1 on all four means none. They are saved and
	 * restored with the level.
	 */
	public static int playAreaLeftLimit = -1;
	public static int playAreaRightLimit = -1;
	public static int playAreaTopLimit = -1;
	public static int playAreaBottomLimit = -1;
	/**
	 * Rows of {key code, required current direction, new direction}. cameraManualControl walks the
	 * rows in order starting from 8, no direction, so a second key refines the first. Holding 513
	 * and 8200: row 0 turns 8 into 0, then the row {8200, 0, 1} turns 0 into 1.
	 */
	public static final int[][] MAP_KP_ORIENTATION = { { 513, 8, 0 }, { 513, 2, 1 }, { 513, 6, 7 }, { 513, 4, 8 }, { 32770, 8, 4 },
			{ 32770, 2, 3 }, { 32770, 6, 5 }, { 32770, 0, 8 }, { 2052, 8, 6 }, { 2052, 0, 7 }, { 2052, 4, 5 }, { 2052, 2, 8 },
			{ 8200, 8, 2 }, { 8200, 7, 0 }, { 8200, 5, 4 }, { 8200, 0, 1 }, { 8200, 4, 3 }, { 8200, 6, 8 }, { 65536, 8, 3 },
			{ 16384, 8, 5 }, { 256, 8, 7 }, { 1024, 8, 1 } };
	// direction vectors scaled by 256
	public static final int[] X_ORIENTATION_FACTOR = { 0, 179, 256, 179, 0, -179, -256, -179, 0 };
	/**
	 * Index 8 is the zero vector for no direction. The diagonal 179 is 256 times cos 45 degrees,
	 * rounded, so every vector has a length of about 256.
	 */
	public static final int[] Y_ORIENTATION_FACTOR = { -256, -179, 0, 179, 256, 179, 0, -179, 0 };
	/**
	 * Per orientation 0..7, where updateCamera puts the camera centre relative to the player, in
	 * fixed point. Orientation 2 places it 27136, or 106 pixels, to the right.
	 */
	public static final int[][] CAMERA_OFFSET = { { 0, -26880 }, { 18974, -22375 }, { 27136, 0 }, { 18974, 14320 }, { 0, 15360 },
			{ -18974, 14320 }, { -27136, 0 }, { -18974, -22375 } };
	/**
	 * These tables are read from resource 14 in loadData stage 4 rather than declared here.
	 */
	public static int[] GRENADE_FRAME_ORIENTATION_MAPPING;
	public static int[] BULLET_DUST_ANIM;
	public static int[] WEAPON_TYPE_HUD_MAPPING;
	public static int[] X_ORIENTATION_DX_FACTOR;
	public static int[] Y_ORIENTATION_DY_FACTOR;
	public static SDKImage[] imgs_font_mg;
	private static SDKImage[] imgs_font_cool;
	/**
	 * App times of the last health and ammunition drops; spawnLoot allows a new drop of each kind
	 * only 24000 ms after the previous one.
	 */
	private static long lastHealthLootTime = 0L;
	private static long lastAmmoLootTime = 0L;
	/**
	 * Script ids set by script function 57. With both set, key 32 in play state 1 stops the cut
	 * scene and spawns the skip script.
	 */
	public static int cutSceneScript = -1;
	public static int skipSceneScript = -1;
	public static SDKImage dImg = null;
	public static boolean bCleanMemory = true;
	/**
	 * Cursor over sprLevelInfo[gameMode] across doGameLoading steps 3 to 7; setState(4) resets it.
	 */
	static int currentSpriteToLoad = 0;
	/**
	 * End points, relative to the player, of the two edges of the shotgun cone for each
	 * orientation 0..7.
	 */
	public static final int[] SHOTGUN_LEFT_LINE_OFFSET_X = { -53, 16, 78, 90, 53, -15, -78, -90 };
	public static final int[] SHOTGUN_RIGHT_LINE_OFFSET_X = { 54, 90, 78, 16, -54, -90, -79, -16 };
	public static final int[] SHOTGUN_LEFT_LINE_OFFSET_Y = { -77, -91, -55, 15, 78, 90, 53, -16 };
	public static final int[] SHOTGUN_RIGHT_LINE_OFFSET_Y = { -77, -16, 52, 90, 78, 16, -54, -90 };
	/**
	 * Set when the menu state is entered; the next menu draw starts looping sound 6 and clears it.
	 */
	public static boolean bSetStateMenu = false;
	/**
	 * Heights of the dialog box as percentages on its first five frames, before it is drawn at
	 * 100.
	 */
	private static final int[] dialogPercentages = { 5, 25, 50, 70, 90 };
	private static int dialogFrame = 0;
	/**
	 * Which of the sound ids 6 to 11 have been played, so unloadSounds knows which cached sounds
	 * to release.
	 */
	static boolean[] soundsLoaded = new boolean[6];
	public static boolean machineGunPlaying = false;

	/**
	 * The canvas is not stored; all setup happens in init.
	 */
	public GameImpl(SDKCanvas canvas) {
	}

	/**
	 * Sets up what the loader needs before the first frame: the Screen object, the sound manager
	 * with this class as its resource loader, the menu and the sprite table. It then reads the
	 * text header, string chunk 1 and the two main fonts, and chooses state 9 or state 5.
	 */
	public void init() {
		// 40960 is 160 << 8 and 30720 is 120 << 8, so the bombing crosshair starts at the screen
		// centre in fixed point.
		targetX = 40960;
		targetY = 30720;
		objTimer = -1;
		fonts = new Object[4];
		for (int i = 0; i < 4; i++) {
			fonts[i] = null;
		}
		mgInstance = new Screen(320, 240);
		soundManager = SDKSoundManager.getManager();
		soundManager.setLoader(this);
		soundManager.setPlaybackType(1);
		menu = new Menu(1);
		sprites = new XSprite[20];
		hudAnimator = new Animator();
		int bytesLoaded = 0;
		byte[] textHeader = new byte[1024];
		try {
			// One read call into a 1024-byte buffer, so the header resource has to fit in 1024
			// bytes.
			InputStream resourceAsStream = getClass().getResourceAsStream("/hdr1");
			resourceAsStream.read(textHeader);
			resourceAsStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The header yields the number of languages that the language screen cycles through.
		numLangsLoaded = SDKUtils.loadTextHeader(textHeader);
		SDKUtils.loadStringsChunk(1);
		// One font description from resource 280 serves both fonts; image resource 281 is built
		// with palettes -1 and 282, giving the images for fonts 0 and 1.
		byte[] fontData = SDKInputStream.loadResourceAsByteArray(280);
		int totalBytesLoaded = bytesLoaded + fontData.length;
		imgs_font_mg = SDKInputStream.loadImageObjectWithPalette(281, new int[] { -1, 282 });
		fonts[0] = SDKUtils.loadFont(imgs_font_mg[0], fontData);
		fonts[1] = SDKUtils.loadFont(imgs_font_mg[1], fontData);
		SDKInputStream.purgeCache();
		// Continue is offered when a level save exists in record 1 or the settings name a level to
		// continue.
		Menu.isContinueEnabled = !SDKUtils.isRecordEmpty(1) || continueNextLevel != -1;
		saveDataPart = null;
		// No saved settings yet: ask the SDK for a language first
		if (SDKUtils.isRecordEmpty(0)) {
			// A negative result leaves the choice to the language screen, state 9.
			int chosenLanguage = SDKUtils.chooseLanguage(-1);
			if (chosenLanguage < 0) {
				setState(9);
			} else {
				SDKUtils.setCurrentLanguage(chosenLanguage);
				setState(5);
			}
		} else {
			// loadSettings restores currentLanguage, which is -1 when the game was left from the
			// language screen.
			loadSettings();
			// A saved -1 sends the player back to the language screen.
			if (currentLanguage < 0) {
				setState(9);
			} else {
				SDKUtils.setCurrentLanguage(currentLanguage);
				setState(5);
			}
		}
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
	 * Drops the k-d tree; initGame builds a new one through initKDTree for the next level.
	 */
	public static void cleanDecorators() {
		kdIndices = null;
		kdChildren = null;
	}

	/**
	 * Releases every per-level entity array and the map data so the next level can allocate fresh
	 * ones. The loop bounds are the capacities used in doGameLoading step 1, not the used counts,
	 * so every slot is cleared.
	 */
	public static void cleanMemory() {
		if (player != null) {
			player = null;
		}
		if (enemies != null) {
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
		// Map region data and buffers are dropped here too; loading step 8 calls Map.Init and
		// reloads them.
		Map.clearRegions();
		Map._CDB_regions = null;
		Map._tilePalette = null;
		Map._map = null;
		Map._coll_map = null;
		Map._imgBB = null;
		Map._CDB_regions = null;
		Map._gBB = null;
		// Asks the VM to reclaim the released level data before step 1 allocates new arrays.
		System.gc();
	}

	// Runs one step of the level loading sequence per call, selected by loadLevelState
	private void doGameLoading() {
		try {
			switch (loadLevelState) {
			// Frees briefing-only assets and loaded sounds, empties the script VM, then loads the
			// scripts shared by all levels followed by the current level's own.
			case 0: {
				sprites[13] = null;
				fonts[3] = null;
				fonts[2] = null;
				unloadSounds();
				System.gc();
				// Adds 5 percent to loadingPercent; tickLoading(150000) below adds 15.
				tickLoading(50000);
				vm.unloadEverything();
				vm.deleteAllInstances();
				clean();
				for (int i = 0; i < scriptsList[0].length; i++) {
					vm.loadScript(scriptsList[0][i][0]);
				}
				// scriptsList[0] holds the common scripts, the level's own scripts follow
				int levelScripts = currentLevel + 1;
				if (scriptsList[levelScripts] != null) {
					for (int j = 0; j < scriptsList[levelScripts].length; j++) {
						vm.loadScript(scriptsList[levelScripts][j][0]);
					}
				}
				SDKInputStream.purgeCache();
				tickLoading(150000);
				break;
			}
			// Allocates empty per-level arrays at fixed capacities. The add methods write at the
			// running count, so a level file must not hold more entities of a kind than these
			// sizes.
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
				// Runs after the decorator arrays are reset and before the new entity arrays are
				// created, so it clears the previous level's objects.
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
				// Releases the level sprites so the next five steps can load the set for the
				// current game mode.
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
				// The loop keeps scanning after the quota is spent but loads nothing more;
				// currentSpriteToLoad remembers where the next step resumes.
				for (int spriteIdx = GameImpl.currentSpriteToLoad; spriteIdx < sprLevelInfo[gameMode].length; spriteIdx++) {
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
				// Entity script 239 is read before the level's own script, then the collision and
				// tile maps.
				Map.Init();
				loadEntities(239);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				loadEntities(levels[currentLevel][2]);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				Map.LoadCollisionMap(levels[currentLevel][0]);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				Map.LoadTileMap(levels[currentLevel][1]);
				SDKInputStream.purgeCache();
				tickLoading(50000);
				// Cover states are set only after the collision map has loaded, because canCover
				// reads it.
				for (int i = 0; i < numEnemies; i++) {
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
				// levelType 1 and 2 pick palette variants of sprites 6, 1 and 16; any other value
				// uses palette 0.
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
				// The path finder and the back buffer are built from the collision and tile maps
				// loaded in the previous step.
				PathFinder.Init(Map._coll_map_tw, Map._coll_map_th, Map._coll_map);
				Map.InitBackBuffer();
				break;
			case 10:
				// Recorded before loadLevel so saveLevel later stores only enemies that came from
				// the level files.
				numLoadedEnemies = numEnemies;
				loadLevel();
				// The bombing mode ignores any saved play-area limits.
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
		// Advances even when a step threw, so a failed step is not retried.
		loadLevelState++;
		System.gc();
	}

	/**
	 * Prepares the loaded level for play: resets per-level counters, initialises enemies, then per
	 * mode sets up the player and allies, the half-scale bombing world, or the sniper scope. It
	 * then builds the decorator tree, picks the visible enemies and fades into play.
	 */
	public static void initGame()
	{
		showUI = true;
		cameraTarget = null;
		shouldCheckAchievements = false;
		lastCompletedAchievementIDX = -1;
		achievementDisplayTime = -1;
		lastAmmoLootTime = 0L;
		godMode = false;
		saveTimer = 0;
		// Only the numEnemies used slots are initialised; the rest of the array stays null.
		for(int i = 0; i < numEnemies; i++)
			enemies[i].init();
		writingAnimator = new Animator();
		writingAnimator._sprite = 15;
		writingAnimator.SetCrtAnim(3);
		switch(gameMode)
		{
		case 2:
			// Mode 2 clears the sniper messages too, because drawBombingHud also draws them.
			for(int i = 0; i < sniperMessages.length; i++)
				sniperMessages[i] = -1;
			// Positions are halved before initKDTree runs, so the tree is built on the scaled
			// coordinates.
			scaleWorldPositions();
			initbombingHudFakeCodes();
			Camera.setCenter(bombingPath[0], bombingPath[1]);
			break;

		case 3:
			for(int i = 0; i < sniperMessages.length; i++)
				sniperMessages[i] = -1;
			sniperScopeOn = false;
			sniperGoingOut = false;
			sniperScopeOutCounter = -1;
			enemySniperTarget = null;

			// With level flag 4 there is no protected ally and the camera starts at a fixed point;
			// otherwise it starts on allies[0].
			if(Utils.isFlagSet(levels[currentLevel][6], 4))
			{
				protectedAllied = null;
				for(int i = 0; i < numAllies; i++)
					allies[i].init();
				// fixed camera start when no ally has to be protected
				Camera.setCenter(56960, 380032);
			}
			else
			{
				protectedAllied = allies[0];
				protectedAllied.init();
				Camera.setCenter(protectedAllied.posX, protectedAllied.posY);
			}

			sniperBulletTimeCounter = 0;
			// Setting the counter to the table length means no recoil is running.
			sniperReboundCounter = sniperReboundPositions.length;
			break;

		default:
			player.init();
			for(int i = 0; i < numAllies; i++)
				allies[i].init();
			Camera.setCenter(player.posX, player.posY);
			break;
		}

		frames = 0;
		hudChangeToNextWeapon = false;
		numFiredBombs = 0;
		numTargetsDestroyed = 0;
		objectiveOrientation = 16;

		// Built after every position is final, because the tree stores positions in its split
		// values.
		initKDTree();
		// setState(1) copies savedPlayState into playState; the fade calls below then replace it
		// with the fade state.
		setState(1);
		// Scaled drawing is chosen per mode only for the CDB update that follows, then restored.
		switch(gameMode)
		{
		case 1:
			XSprite.setTempDrawScaled(false);
			break;

		case 2:
		case 3:
			XSprite.setTempDrawScaled(true);
			break;
		}

		// Forces the map's CDB to rebuild for the new level.
		Map._bResetCDB = true;
		Map.CDB_Update();
		XSprite.restoreDrawScaled();
		constructVisibleEnemies();
		bombingSkipScript = -1;
		cutSceneScript = -1;
		skipSceneScript = -1;
		SDKCanvas.disableInput(0);

		// The call in each branch below replaces this one. Only level 2 in mode 1 fades into play
		// state 1; every other case fades into 0.
		fadeInToPlayState(0);
		if(currentLevel == 2)
		{
			if(gameMode == 1)
				fadeInToPlayState(1);
			else
				fadeInToPlayState(0);
		}
		else
		{
			fadeInToPlayState(0);
		}
	}

	/*
	 * Loads the game resources in stages; each call runs the stage given by
	 * loadState and advances the loading percentage.
	 */
	public void loadData()
	{
		switch(loadState)
		{
		// Stage 1 fills the Screen object with its data resource and five font slots, then
		// releases the font images, which the fonts still reference.
		case 0x1:
		{
			tickLoading(50000);
			byte[] data = new byte[1024];
			try
			{
				InputStream data_stream = getClass().getResourceAsStream("/moregames");
				data_stream.read(data);
				data_stream.close();
				data_stream = null;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			mgInstance.setData(data);
			mgInstance.setItems(new Object[] { fonts[0], fonts[0], fonts[1], fonts[0], fonts[1] });
			Debug.setFont(fonts[0]);
			imgs_font_mg = null;
			loadState++;
			tickLoading(50000);
		}
			break;

		case 0x2:
		{
			loadSounds();
			loadState++;
			// 5000 * 100 / 1000000 is 0 in integer division, so this call leaves the percentage
			// unchanged.
			tickLoading(5000);
		}
			break;

		case 0x3:
		{
			try
			{
				SDKInputStream in = new SDKInputStream(12);

				Menu.MAIN_MENU_ITEMS = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Menu.PAUSE_MENU_ITEMS = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Menu.OPTIONS_MENU_ITEMS = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				in.close();
				SDKInputStream.purgeCache();
				tickLoading(50000);

				in = new SDKInputStream(13);

				Character.F_DAMAGE_SOURCE = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.F_SHOTGUN_DAMAGE_AREA = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_JUMP_OVER_COVER = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_PUT_WEAPON_DOWN = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BROWSING = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BASE_STAND = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BASE_RUN = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BASE_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BASE_COVER_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BASE_COVER_STAND = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_BASE_COVER_RUN = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_IDLE = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_RUN = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_MACHINEGUN_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_DELTA_ANIM_DIE_RIFLE_BURST = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_DELTA_ANIM_DIE_RIFLE = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_DELTA_ANIM_DIE_EXPLOSION = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_RELOAD = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_COVER_RELOAD = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_COVER_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_COVER_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
				tickLoading(50000);
				Character.A_TURRET_SHOTGUN_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_SHOTGUN_COVER_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_SHOTGUN_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_SHOTGUN_COVER_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_SHOTGUN_RELOAD = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_SHOTGUN_COVER_RELOAD = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GUN_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GUN_COVER_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GUN_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GUN_COVER_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GUN_RELOAD = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GUN_COVER_RELOAD = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GRENADE_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GRENADE_COVER_AIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GRENADE_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_TURRET_GRENADE_COVER_SHOOT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_STEALTH_KILL = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_STEALTH_COMBO_KILL = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.A_SLIDE_IN_COVER = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Character.F_SELECTION_PLAYER = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Enemy.A_ENEMY_DIE_RIFLE_BURST = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Enemy.A_ENEMY_RIFLE_BURST = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Enemy.A_ENEMY_ALERT = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				Enemy.A_ENEMY_NOTICE = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				in.close();
				SDKInputStream.purgeCache();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			loadState++;
			tickLoading(5000);
		}
			break;

		case 0x4:
		{
			try
			{
				SDKInputStream in = new SDKInputStream(14);

				destructibleDecorators = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
				scriptsList = BinarySerializer.BS_ReadIntArray(in, (int[][][]) null);
				levels = BinarySerializer.BS_ReadIntArray(in, (int[][]) null);

				GRENADE_FRAME_ORIENTATION_MAPPING = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null,
						0);
				BULLET_DUST_ANIM = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
				Machinegun.X_GUNNER_MACHINEGUN_OFFSET = BinarySerializer.BS_ReadIntArray(in, in.readShort(),
						(int[]) null, 0);
				Machinegun.Y_GUNNER_MACHINEGUN_OFFSET = BinarySerializer.BS_ReadIntArray(in, in.readShort(),
						(int[]) null, 0);
				WEAPON_TYPE_HUD_MAPPING = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
				X_ORIENTATION_DX_FACTOR = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
				Y_ORIENTATION_DY_FACTOR = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);

				in.close();
				SDKInputStream.purgeCache();

				tickLoading(50000);

				// 18 fixed achievements plus one per level; with 12 levels the count is 30 and
				// indices 18 to 29 belong to levels 0 to 11.
				achievementCount = 0x12 + levels.length;
				achievementCompleted = new boolean[achievementCount];
				beforeLevelAchievementCompleted = new boolean[achievementCount];
				continueAchievementCompleted = new boolean[achievementCount];
				achievementName = new int[achievementCount];

				achievementName[0] = 27;
				achievementName[1] = 28;
				achievementName[2] = 29;
				achievementName[3] = 30;
				achievementName[4] = 31;
				achievementName[5] = 32;
				achievementName[6] = 33;
				achievementName[7] = 34;
				achievementName[8] = 35;
				achievementName[9] = 36;
				achievementName[10] = 43;
				achievementName[11] = 44;
				achievementName[12] = 45;
				achievementName[13] = 38;
				achievementName[14] = 39;
				achievementName[15] = 41;
				achievementName[16] = 42;
				achievementName[17] = 290;
				// one achievement per level after the fixed ones
				for(int i = 0x12; i < achievementCount; i++)
					achievementName[i] = 217;

				// Must run after the arrays above are allocated, because it fills them from record
				// 2.
				loadAchievements();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			loadState++;
			tickLoading(50000);
		}
			break;

		case 0x5:
		{
			// Stage 5 creates the script VM and registers this object, so scripts reach
			// callFunction, getVariable and setVariable.
			vm = new XScriptVirtualMachine();
			vm.registerUserFunctions(this);

			System.gc();
			tickLoading(50000);
			loadState++;
		}
			break;

		case 0x6:
		{
			switch(spriteToLoad)
			{
			case -1:
			{
				try
				{
					SDKInputStream in = new SDKInputStream(15);
					sprInfo = BinarySerializer.BS_ReadIntArray(in, (int[][]) null);
					deltaSpritePalettes = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
					sprLevelInfo = BinarySerializer.BS_ReadIntArray(in, (int[][]) null);
					in.close();
					SDKInputStream.purgeCache();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				tickLoading(50000);
			}
				break;

			default:
			{
				try
				{
					int spriteID = sprLevelInfo[0][spriteToLoad];
					loadSprite(spriteID);

					SDKInputStream.purgeCache();
					tickLoading(100000);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			}
			// After the table read the counter becomes 0, so each following call loads one sprite
			// until row 0 is exhausted.
			if(++spriteToLoad >= sprLevelInfo[0].length)
				loadState++;
		}
			break;

		default:
		{
			loadState++;
			break;
		}
		}

		// Once all stages are done the bar is forced to 100 regardless of the ticks collected.
		if(loadState >= 7)
		{
			loadingPercent = 100;
			SDKInputStream.purgeCache();
		}
	}

	/**
	 * Adds percent / 10000 points: 50000 adds 5, 150000 adds 15, and anything under 10000 adds
	 * nothing. The result is capped at 100.
	 */
	public static void tickLoading(int percent)
	{
		loadingPercent += (percent * 100) / 1000000;
		if(loadingPercent > 100)
			loadingPercent = 100;
	}

    /**
     * Parses an entity stream record by record. Each record starts with a type byte, and the
     * matching class reads its own fields from the stream. A type with no case consumes only its
     * type byte. Any exception ends parsing with what was read so far.
     */
    private static void loadEntities(int scriptID)
    {
        int num = 0;
        try
        {
            SDKInputStream stream = new SDKInputStream(scriptID);
            while(stream.available() != 0)
            {
                int t = stream.read() & 0xff;
                // Every 400th record adds 5 percent to the loading bar.
                if(num++ % 400 == 0)
                    tickLoading(50000);
                switch(t)
                {
                case 2:
                    player = new Character();
                    // The Target is attached before load, so it exists when the character reads
                    // its fields.
                    player.target = new Target(player);
                    player.load(stream);
                    break;

                case 4:
                    Enemy e = new Enemy();
                    e.load(stream);
                    addEnemy(e);
                    break;

                case 16:
                    allies[numAllies] = new AlliedCharacter();
                    allies[numAllies].target = new Target(allies[numAllies]);
                    allies[numAllies++].load(stream);
                    break;

                case 6:
                    Entity trigger = new Entity(6);
                    trigger.load(stream);
                    triggers[numTriggers++] = trigger;
                    break;

                case 5:
                    // Level header record: this first byte is read and then overwritten. Then come
                    // start x and y as shorts, level type, bomb area and damage, number of bombs,
                    // player orientation, the race flag and the race start message.
                    byte playerOffs = (byte)(stream.read() & 0xff);
                    // Without a player in this stream the start position only centres the camera.
                    if(player != null)
                    {
                        player.posX = stream.readShort() << 8;
                        player.posY = stream.readShort() << 8;
                        Camera.setCenter(player.posX, player.posY);
                    } else
                    {
                        Camera.setCenter(stream.readShort() << 8, stream.readShort() << 8);
                    }
                    levelType = stream.read();
                    bombingRunBombArea = stream.readShort();
                    bombingRunBombDamage = stream.readShort();
                    numBombs = stream.read();
                    // Three ints per bomb: x, y and the fall timer used by updateBombingRun.
                    firedBombs = new int[numBombs * 3];
                    playerOffs = (byte)stream.read();
                    if(player != null)
                        player.orientation = playerOffs;
                    raceTime = -1;
                    raceLevel = stream.read() == 1;
                    raceStartMessage = stream.readShort();
                    break;

                case 3:
                    Entity enemyClass = new Entity(3);
                    enemyClass.load(stream);
                    addEnemyClass(enemyClass);
                    break;

                case 9:
                    Entity weponClass = new Entity(9);
                    weponClass.load(stream);
                    addWeaponClas(weponClass);
                    break;

                case 10:
                    Entity crateClass = new Entity(10);
                    crateClass.load(stream);
                    addCrateClass(crateClass);
                    break;

                case 11:
                case 15:
                    // Types 11 and 15 share the animated entity list; the type byte is kept in the
                    // entity.
                    AnimatedEntity entity = new AnimatedEntity(t);
                    entity.load(stream);
                    AddEntity(entity);
                    break;

                case 13:
                    AnimatedEntity barrack = new AnimatedEntity(13);
                    barrack.load(stream);
                    addBarrack(barrack);
                    break;

                case 26:
                    AnimatedEntity place = new AnimatedEntity(t);
                    place.load(stream);
                    addHidingPlace(place);
                    break;

                case 27:
                    AnimatedEntity explodable = new AnimatedEntity(t);
                    explodable.load(stream);
                    addExplodable(explodable);
                    break;

                case 14:
                    Machinegun machinegun = new Machinegun(14);
                    machinegun.load(stream);
                    addMachinegun(machinegun);
                    break;

                case 1:
                case 8:
                    // Decorator record: id, x and y as shorts packed into one int, then sprite and
                    // animation bytes.
                    staticDecoratorIds[numStaticDecorators] = stream.readShort();
                    staticDecoratorPos[numStaticDecorators] = stream.readShort();
                    staticDecoratorPos[numStaticDecorators] |= stream.readShort() << 16;
                    staticDecoratorData[numStaticDecorators] = 0;
                    staticDecoratorData[numStaticDecorators] |= stream.read() << 0;
                    staticDecoratorData[numStaticDecorators] |= stream.read() << 8;
                    // Type 8 carries no flag or layer bytes. 8388608 is 0x80 << 16, the animated
                    // flag, and 0x1000000 sets layer 1, so it is never a background decorator.
                    if(t == 8)
                    {
                        staticDecoratorData[numStaticDecorators] |= 8388608;
                        staticDecoratorData[numStaticDecorators] |= 0x1000000;
                    } else
                    {
                        staticDecoratorData[numStaticDecorators] |= stream.read() << 16;
                        staticDecoratorData[numStaticDecorators] |= stream.read() << 24;
                    }
                    numStaticDecorators++;
                    break;

                case 24:
                    Entity entity2 = new Entity(24);
                    entity2.load(stream);
                    triggers[numTriggers++] = entity2;
                    break;

                case 22:
                    int bombsNum = stream.read() & 0xff;
                    if(bombsNum > 0)
                    {
                        // Targets are stored at half scale to match the bombing world; each marker
                        // starts at a random x and at 61440, which is 240 << 8, the bottom edge.
                        bombingTargets = new int[bombsNum << 1];
                        bombingTargetsAnims = new int[bombsNum << 1];
                        bombingTargetsFlags = new byte[bombsNum];
                        for(int bomb = 0; bomb < bombingTargets.length >> 1; bomb++)
                        {
                            bombingTargets[2 * bomb] = stream.readShort() >> 1;
                            bombingTargets[2 * bomb + 1] = stream.readShort() >> 1;
                            bombingTargetsAnims[2 * bomb] = Utils.random(320) << 8;
                            bombingTargetsAnims[2 * bomb + 1] = 61440;
                        }

                    }
                    break;

                case 20:
                    int pathSize = stream.read() & 0xff;
                    // Four ints per path point. Coordinates go to fixed point and are then halved:
                    // a stored 400 becomes 102400 >> 1 = 51200, which is 200 pixels.
                    bombingPath = new int[pathSize << 2];
                    for(int guy = 0; guy < bombingPath.length >> 2; guy++)
                    {
                        bombingPath[guy << 2] = stream.readShort() << 8 >> 1;
                        bombingPath[(guy << 2) + 1] = stream.readShort() << 8 >> 1;
                        bombingPath[(guy << 2) + 2] = stream.readShort();
                        bombingPath[(guy << 2) + 3] = stream.readShort();
                        // The script of the first point is spawned at load time, because the plane
                        // starts there.
                        if(guy == 0)
                            vm.spawnInstanceByID(bombingPath[3], -1);
                    }

                    // Path point 0 is the start, so the plane first heads for point 1.
                    bombingPathIdx = 1;
                    break;

                case 18:
                    Objective objective = new Objective();
                    objective.load(stream);
                    addObjective(objective);
                    break;
                }
            }

            stream.close();
            Object result = null;
            SDKInputStream.purgeCache();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the palettes to build images for. Sprite 0 uses the table from resource 15. Sprites
     * 1, 6 and 16 get level palettes except in sniper mode. Others get the base entry, plus palID
     * when it is non-zero. loadSprite later frees the image slots a level does not use by their
     * position in this list.
     */
    public static void loadSpriteGraphics(XSprite currentSprite, int spriteID, int palID)
        throws IOException
    {
        int palettes[] = null;
        if(currentSprite._index == 0)
        {
            palettes = deltaSpritePalettes;
        } else
        if(currentSprite._index == 1)
        {
            if(gameMode == 3)
            {
                palettes = new int[1];
                palettes[0] = -1;
            } else
            {
                palettes = new int[3];
                palettes[0] = -1;
                palettes[1] = 22;
                palettes[2] = 23;
            }
        } else
        if(currentSprite._index == 6)
        {
            if(gameMode == 3)
            {
                palettes = new int[1];
                palettes[0] = -1;
            } else
            {
                palettes = new int[3];
                palettes[0] = -1;
                palettes[1] = 35;
                palettes[2] = 36;
            }
        } else
        if(currentSprite._index == 16)
        {
            if(gameMode == 3)
            {
                palettes = new int[1];
                palettes[0] = -1;
            } else
            {
                palettes = new int[2];
                palettes[0] = -1;
                palettes[1] = 26;
            }
        } else
        if(palID == 0)
        {
            palettes = new int[1];
            palettes[0] = -1;
        } else
        {
            palettes = new int[2];
            palettes[0] = -1;
            palettes[1] = palID;
        }
        currentSprite._images = SDKInputStream.loadImageObjectWithPalette(spriteID, palettes);
    }

    /**
     * ResourceLoader callback; init registers this object with the sound manager, so sound data is
     * read here through SDKInputStream.
     */
    public byte[] loadResource(int resID)
    {
        return SDKInputStream.loadResourceAsByteArray(resID);
    }

    /**
     * Loads animation data and images into the XSprite already stored in sprites[spriteID]. Any
     * exception is swallowed, so a failure leaves the sprite partly loaded.
     */
    public static void loadSpriteData(int spriteID)
        throws IOException
    {
        try
        {
            XSprite spr = sprites[spriteID];
            SDKInputStream sprStream = new SDKInputStream(sprInfo[spriteID][0]);
            spr.LoadData(sprStream);
            sprStream.close();
            sprStream = null;
            loadSpriteGraphics(spr, sprInfo[spriteID][1], sprInfo[spriteID][2]);
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Creates and loads a sprite, then scales it for mode 2, or for mode 3 except the scope sprite
     * 11, and frees the palette variants this level does not use. The created sprite is stored in
     * sprites before it is returned.
     */
    public static XSprite loadSprite(int spriteID)
        throws IOException
    {
        sprites[spriteID] = new XSprite(spriteID);
        sprites[spriteID].grayPercent = sprInfo[spriteID][3];
        loadSpriteData(spriteID);
        if(gameMode == 2)
        {
            if(spriteID == 5)
                sprites[spriteID].scaleImages(true, true);
            else
                sprites[spriteID].scaleImages(false, true);
        } else
        if(gameMode == 3)
            if(spriteID != 11)
                sprites[spriteID].scaleSniperImages(false, false);
        // Keeps one variant. In level 11 that is slot 1 of sprites 1 and 6 and slot 0 of sprite
        // 16. In levels 7 and 8 it is slot 2 and slot 1. Elsewhere in modes other than 2 and 3 it
        // is slot 0 of each.
        if(currentLevel == 11)
        {
            if(spriteID == 6 || spriteID == 1)
            {
                sprites[spriteID]._images[0] = null;
                sprites[spriteID]._images[2] = null;
            }
            if(spriteID == 16)
                sprites[spriteID]._images[1] = null;
        } else
        if(currentLevel == 7 || currentLevel == 8)
        {
            if(spriteID == 6 || spriteID == 1)
            {
                sprites[spriteID]._images[0] = null;
                sprites[spriteID]._images[1] = null;
            }
            if(spriteID == 16)
                sprites[spriteID]._images[0] = null;
        } else
        {
            if((spriteID == 6 || spriteID == 1) && (gameMode != 3 && gameMode != 2))
            {
                sprites[spriteID]._images[1] = null;
                sprites[spriteID]._images[2] = null;
            }
            if(spriteID == 16)
                if(gameMode != 3 && gameMode != 2)
                    sprites[spriteID]._images[1] = null;
        }
        sprites[spriteID].gameMode = gameMode;
        return sprites[spriteID];
    }

    /**
     * These add methods append at the running count without a bounds check; the capacities are the
     * sizes allocated in loading step 1.
     */
    public static void addObjective(Objective newObjective)
    {
        objectives[numObjectives++] = newObjective;
    }

    public static void addEnemy(Enemy newEnemy)
    {
        enemies[numEnemies++] = newEnemy;
    }

    private static void addEnemyClass(Entity enemy)
    {
        // Stored by the class's own id, so ids must stay below 14.
        enemyClasses[enemy.id] = enemy;
    }

    private static void addWeaponClas(Entity weapon)
    {
        weaponClasses[numWeponClasses++] = weapon;
    }

    private static void addCrateClass(Entity crate)
    {
        crateClasses[numCrateClasses++] = crate;
    }

    public static void AddEntity(Entity entity)
    {
        entities[numEntities++] = entity;
    }

    public static void addBarrack(AnimatedEntity barrack)
    {
        barracks[numBarracks++] = barrack;
    }

    public static void addMachinegun(Machinegun machinegun)
    {
        machineguns[numMachineguns++] = machinegun;
    }

    public static void addHidingPlace(AnimatedEntity place)
    {
        hidingPlaces[numHidingPlaces++] = place;
    }

    public static void addExplodable(AnimatedEntity explodable)
    {
        explodables[numExplodables++] = explodable;
    }

    /**
     * Draws the scope overlay and, while aiming, direction markers for the sniper target in red
     * and the protected ally in green. The markers sit on a circle around the screen centre.
     * During the slide only the overlay is drawn, at its current slide position.
     */
    public void drawSniper(SDKGraphics g)
    {
        // true while the scope is off and its slide-out animation still has frames to show
        boolean drawScopeOut = !sniperScopeOn && (sniperGoingOut && sniperScopeOutCounter < sniperScopeOutPositions.length
                || !sniperGoingOut && sniperScopeOutCounter >= 0);
        if(sniperScopeOn && !drawScopeOut)
        {
            scopeDraw = true;
            XSprite.setTempDrawScaled(false);
            g.setClip(0, 0, 320, 240);
            sprites[11].DrawFrame(0, 160, 120, 0);
            XSprite.restoreDrawScaled();
            if(enemySniperTarget != null)
            {
                int deltaX = enemySniperTarget.posX - Camera.getCenterX();
                int deltaY = enemySniperTarget.posY - Camera.getCenterY();
                // Clamping to plus or minus 70000 keeps deltaX * (mDist << 8) within int range as
                // long as mDist is at most 119.
                if(deltaX > 70000)
                    deltaX = 70000;
                if(deltaX < -70000)
                    deltaX = -70000;
                if(deltaY > 70000)
                    deltaY = 70000;
                if(deltaY < -70000)
                    deltaY = -70000;
                int dist = Utils.Distance(deltaX, deltaY);
                // 8320 is 32.5 pixels in fixed point, so no marker is drawn for a target already
                // near the scope centre.
                if(dist > 8320)
                {
                    XSprite.setTempDrawScaled(true);
                    sprites[11].RectFrame(0, 0, 0, 0);
                    XSprite.restoreDrawScaled();
                    // The marker radius grows with the scope frame: a frame 200 pixels wide puts
                    // markers 20 + 50 = 70 pixels from the centre.
                    int mDist = 20 + (XSprite._rect[2] - XSprite._rect[0]) / 4;
                    // Moves from the camera centre along the unit direction deltaX / dist for
                    // mDist pixels, then converts to world pixels; subtracting Camera.posX below
                    // gives screen coordinates.
                    int enX = (Camera.getCenterX() + (deltaX * (mDist << 8)) / dist) >> 8;
                    int enY = (Camera.getCenterY() + (deltaY * (mDist << 8)) / dist) >> 8;
                    g.setColor(0xff0000);
                    g.fillArc(enX - Camera.posX - 4, enY - Camera.posY - 4, 8, 8, 0, 360);
                }
            }
            if(protectedAllied != null)
            {
                int deltaX = protectedAllied.posX - Camera.getCenterX();
                int deltaY = protectedAllied.posY - Camera.getCenterY();
                if(deltaX > 70000)
                    deltaX = 70000;
                if(deltaX < -70000)
                    deltaX = -70000;
                if(deltaY > 70000)
                    deltaY = 70000;
                if(deltaY < -70000)
                    deltaY = -70000;
                int dist = Utils.Distance(deltaX, deltaY);
                if(dist > 8320)
                {
                    XSprite.setTempDrawScaled(true);
                    sprites[11].RectFrame(0, 0, 0, 0);
                    XSprite.restoreDrawScaled();
                    int mDist = 20 + (XSprite._rect[2] - XSprite._rect[0]) / 4;
                    int enX = (Camera.getCenterX() + (deltaX * (mDist << 8)) / dist) >> 8;
                    int enY = (Camera.getCenterY() + (deltaY * (mDist << 8)) / dist) >> 8;
                    g.setColor(65280);
                    g.fillArc(enX - Camera.posX - 4, enY - Camera.posY - 4, 8, 8, 0, 360);
                }
            }
            // Cooldown bar under the crosshair: a timer of 25 gives (25 * 100 / 25) * 50 / 100 =
            // 50 pixels, and 10 gives 20 pixels.
            if(sniperCoolDownTimer > 0)
            {
                int sniperCoolDownHeight = (sniperCoolDownTimer * 100) / 25;
                sniperCoolDownHeight = (50 * sniperCoolDownHeight) / 100;
                g.setColor(65280);
                g.drawLine(160, 200, 160, 200 - sniperCoolDownHeight);
            }
            XSprite.restoreDrawScaled();
        } else
        if(drawScopeOut)
        {
            // While sliding, only the overlay frame is drawn at the current slide position.
            XSprite.setTempDrawScaled(false);
            sprites[11].DrawFrame(0, sniperScopeOutPositions[sniperScopeOutCounter][0], sniperScopeOutPositions[sniperScopeOutCounter][1], 0);
            XSprite.restoreDrawScaled();
        }
    }

    /**
     * Draws the race clock, the protected ally's health bar and icon when that ally exists, a
     * fixed icon on the left, and the sniper messages, all unscaled.
     */
    public void drawSniperHud(SDKGraphics g)
    {
        if(!showUI)
            return;
        XSprite.setTempDrawScaled(false);
        if(raceLevel && raceTime >= 0)
        {
            Object font = SDKUtils.getFont();
            SDKUtils.setFont(fonts[0]);
            convertTimeIntoString(raceTime, stringBuffer);
            SDKUtils.drawString(stringBuffer, 160, 0, 1);
            SDKUtils.setFont(font);
        }
        if(!Utils.isFlagSet(levels[currentLevel][6], 4))
        {
            sprites[10].RectFrame(30, 0, 0, 0);
            sprites[10].DrawFrame(30, 320 - XSprite._rect[2], -XSprite._rect[1], 0);
            int w = XSprite._rect[2] - XSprite._rect[0];
            int h = XSprite._rect[3] - XSprite._rect[1];
            // Bar width in proportion to remaining life: a frame 60 wide with life 30 of 100 gives
            // 18 pixels.
            int lifeWidth = (w * protectedAllied.life) / protectedAllied.maxLife;
            if(protectedAllied.state != 6)
            {
                g.setColor(0x11ee11);
                g.fillRect(320 - w, h, lifeWidth, 10);
            }
        }
        sprites[10].RectFrame(29, 0, 0, 0);
        sprites[10].DrawFrame(29, 0 - XSprite._rect[0], 162, 0);
        drawSniperMessages(g);
        XSprite.restoreDrawScaled();
    }

    /**
     * In mode 3 this draws a hatched box two lines high ending at y 222, with fixed string 182 on
     * the left, the newest message, and the older ones below it. Text wider than the screen
     * scrolls back and forth. Other modes draw only the newest message, wrapped in a box above y
     * 222.
     */
    public static void drawSniperMessages(SDKGraphics g)
    {
        SDKUtils.setFont(fonts[0]);
        int msgBoxHeight = 2 * SDKUtils.getLineSize() + 6;
        int area = 222 - msgBoxHeight;
        int airstrikePlusMessagePos = area + 2;
        if(gameMode == 3)
        {
            g.setColor(0);
            fakeFillRect(g, 0, area, 320, msgBoxHeight);
            string = SDKUtils.getString(182, string);
            SDKUtils.drawString(string, 0, airstrikePlusMessagePos, 36);
            if(sniperMessages[sniperMessages.length - 1] != -1)
            {
                string = SDKUtils.getString(sniperMessages[sniperMessages.length - 1], string);
                // A positive value is how far the text exceeds 325 pixels. The offset bounces
                // between minus and plus that value one pixel per frame: text 400 wide swings from
                // -75 to 75.
                sniperMsgLenght = SDKUtils.getStringSize(string) - 325;
                if(sniperMsgLenght > 0)
                {
                    SDKUtils.drawString(string, 160 + sniperMsgPos, area, 1);
                    if(sniperMsgPos < -sniperMsgLenght)
                        sniperMsgInc = 1;
                    if(sniperMsgPos > sniperMsgLenght)
                        sniperMsgInc = -1;
                    sniperMsgPos += sniperMsgInc;
                    area += SDKUtils.getLineSize();
                } else
                {
                    SDKUtils.drawString(string, 160, area, 1);
                    area += SDKUtils.getLineSize();
                }
            }
            for(int i = sniperMessages.length - 2; i >= 0; i--)
                if(sniperMessages[i] != -1)
                {
                    string = SDKUtils.getString(sniperMessages[i], string);
                    sniperMsgLenght2 = SDKUtils.getStringSize(string) - 320;
                    if(sniperMsgLenght2 > 0)
                    {
                        SDKUtils.drawString(string, 160 + sniperMsgPos2, area, 1);
                        if(sniperMsgPos2 < -sniperMsgLenght2)
                            sniperMsgInc2 = 1;
                        if(sniperMsgPos2 > sniperMsgLenght2)
                            sniperMsgInc2 = -1;
                        sniperMsgPos2 += sniperMsgInc2;
                        area += SDKUtils.getLineSize();
                    } else
                    {
                        SDKUtils.drawString(string, 160, area, 1);
                        area += SDKUtils.getLineSize();
                    }
                }

        } else
        if(sniperMessages[sniperMessages.length - 1] != -1)
        {
            string = SDKUtils.getString(sniperMessages[sniperMessages.length - 1], string);
            wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, 320, (short)124);
            area = 222 - wrapOffsets[0] * SDKUtils.getLineSize();
            g.setColor(0);
            fakeFillRect(g, 0, area, 320, wrapOffsets[0] * SDKUtils.getLineSize());
            SDKUtils.drawWrappedString(string, wrapOffsets, 1, wrapOffsets[0], 160, area, 17);
        }
    }

    /**
     * Pushes a message id, dropping the oldest. Passing -1 clears every slot first, so the queue
     * ends up empty. Both lines restart their scrolling from the centre.
     */
    public void addSniperMessage(int messageID)
    {
        if(messageID == -1)
        {
            for(int i = 0; i < sniperMessages.length; i++)
                sniperMessages[i] = -1;

        }
        for(int i = 0; i < sniperMessages.length - 1; i++)
            sniperMessages[i] = sniperMessages[i + 1];

        sniperMessages[sniperMessages.length - 1] = messageID;
        sniperMsgPos = 0;
        sniperMsgInc = -1;
        sniperMsgPos2 = 0;
        sniperMsgInc2 = -1;
    }
    

    /**
     * Runs the sniper mode each update: the scope slide, panning, recoil, shooting, choosing the
     * threat to mark, and the machine guns, which updateEntities updates only in mode 1.
     */
    private void updateSniper()
    {
        if(gameMode != 3)
        return;
        boolean scopeMoving = false;
        // Speed grows by one per update up to 10 while a pan key stays held.
        sniperScopeSpeed++;
        sniperScopeSpeed = sniperScopeSpeed <= 10 ? sniperScopeSpeed : 10;
        // While the scope is away, the slide counter climbs to the table length and stops. While
        // it comes back, the counter falls and the scope turns on when it drops below 0.
        if(!sniperScopeOn)
        {
            if(sniperGoingOut)
            {
                if(sniperScopeOutCounter < sniperScopeOutPositions.length)
                {
                    sniperScopeOutCounter++;
                    scopeMoving = true;
                }
            } else
            if(sniperScopeOutCounter >= 0)
            {
                sniperScopeOutCounter--;
                if(sniperScopeOutCounter < 0)
                    sniperScopeOn = true;
                else
                    scopeMoving = true;
            }
        }
        // No panning or shooting while the overlay is sliding.
        if(scopeMoving)
            return;
        int moveX = 0;
        int moveY = 0;
        if(sniperReboundCounter >= sniperReboundPositions.length)
        {
            // Key 2052 pans left and 8200 right, key 513 up and 32770 down, by sniperScopeSpeed
            // pixels.
            if(SDKCanvas.isKeyPressed(2052) || SDKCanvas.isKeyPressed(8200))
                moveX = SDKCanvas.isKeyPressed(2052) ? -sniperScopeSpeed : sniperScopeSpeed;
            if(SDKCanvas.isKeyPressed(513) || SDKCanvas.isKeyPressed(32770))
                moveY = SDKCanvas.isKeyPressed(513) ? -sniperScopeSpeed : sniperScopeSpeed;
            // Releasing every pan key resets the speed, so the next pan starts slowly again.
            if(!SDKCanvas.isKeyPressed(513) && !SDKCanvas.isKeyPressed(32770) && !SDKCanvas.isKeyPressed(2052) && !SDKCanvas.isKeyPressed(8200))
                sniperScopeSpeed = 0;
            if(moveX != 0 || moveY != 0)
                Camera.setCenter(Camera.getCenterX() + (moveX << 8), Camera.getCenterY() + (moveY << 8));
            else
            if(SDKCanvas.isKeyPressed(128) && !Utils.isFlagSet(levels[currentLevel][6], 4))
                Camera.moveCenterTo(protectedAllied.posX, protectedAllied.posY);
            if(SDKCanvas.isNewKeyPressed(0x10000))
            {
                // Key 0x10000 starts a slide: out from the first position when the scope was on,
                // or back in from the last when it was off.
                sniperGoingOut = sniperScopeOn;
                sniperScopeOutCounter = sniperGoingOut ? 0 : sniperScopeOutPositions.length - 1;
                if(sniperScopeOn)
                    sniperScopeOn = false;
            }
        } else
        {
            // recoil after a shot
            Camera.setCenter(Camera.getCenterX(), Camera.getCenterY() + sniperReboundPositions[sniperReboundCounter]);
            // The counter reaching the table length ends the recoil and returns control to the
            // keys.
            sniperReboundCounter++;
        }
        Camera.update();
        sniperCoolDownTimer--;
        // A shot needs the cooldown spent, the scope on and a fresh press of key 4112.
        if(sniperCoolDownTimer <= 0 && SDKCanvas.isNewKeyPressed(4112) && sniperScopeOn)
        {
            sniperCoolDownTimer = 25;
            playSoundSniper(11);
            sniperReboundCounter = 0;
            // The aim point is the screen centre converted to world pixels.
            int aimX = 160 + Camera.posX;
            int aimY = 120 + Camera.posY;
            // A shot landing on collision value 15, which isCollisionPassable treats as open
            // ground, leaves a hit animation.
            if(Map.getCollisionAt(aimX, aimY) == 15)
                spawnTempAnimation(aimX << 8, aimY << 8, 8, 0);
            for(int idx = 0; idx < numAreaEnemies; idx++)
            {
                // Only enemies near the camera, listed in areaEnemies, can be hit.
                Enemy enemy = enemies[areaEnemies[idx]];
                if(enemy.state == 1 || enemy.state == 17 || !enemy.isOnScreen())
                    continue;
                int enemyX = enemy.posX >> 8;
                int enemyY = enemy.posY >> 8;
                // Hit boxes come from frame 14 of sprite 5. Six pixels of margin at each side and
                // three on top, and the rest split into a head third and a body two thirds. A 36
                // by 48 rect gives partWidth 12 and partHeight 13.
                int rect[] = sprites[5].RectFrame(14, enemyX, enemyY, 0);
                int partHeight = ((rect[3] - rect[1]) - 9) / 3;
                int partWidth = ((rect[2] - rect[0]) - 12) >> 1;
                // head box
                int headX = rect[0] + 6 + (partWidth >> 1);
                // A covered enemy's boxes sit partHeight + 3 lower; state 10 places the head at a
                // fixed 10 pixels below the top.
                int headY = rect[1] + 3 + (enemy.isCovered ? partHeight + 3 : 0);
                if(enemy.state == 10)
                    headY = rect[1] + 10;
                // body box
                int bodyX = rect[0] + 6;
                int bodyY = rect[1] + 3 + partHeight + (enemy.isCovered ? partHeight + 3 : 0);
                if(enemy.state == 10)
                    bodyY = (rect[1] + 10) + partHeight;
                // The head is tested first; a headshot counts toward the sniper achievements and
                // posts message 97.
                if(Utils.collPointBox(aimX, aimY, headX, headY, partWidth, partHeight))
                {
                    sniperKillCount++;
                    shouldCheckAchievements = true;
                    addSniperMessage(97);
                    // Damage is given a point 35 or 50 pixels below the aim, depending on cover.
                    enemy.takeDamage(100, aimX << 8,(aimY + (enemy.isCovered ? 35 : 50)) << 8);
                    break;
                }
                // The body box is twice partWidth wide and one or two partHeight tall, covered or
                // not.
                if(Utils.collPointBox(aimX, aimY, bodyX, bodyY, partWidth << 1, enemy.isCovered ? partHeight : partHeight << 1))
                {
                    enemy.takeDamage(100, aimX << 8,(aimY + (enemy.isCovered ? 35 : 50)) << 8);
                    break;
                }
            }

            // Every shot scares on-screen enemies within 100 pixels of the aim point, hit or miss.
            scareEnemiesAround(aimX, aimY, 100);
            for(int idx = 0; idx < numEntities; idx++)
            {
                Entity entity = entities[idx];
                // Only type 15 entities not yet blown up (sData[1] != 1) can be shot; the first
                // one hit explodes with radius 53 and damage 100.
                if(entity.type != 15 || entity.sData[1] == 1)
                    continue;
                int frame = entity.sData[0];
                int entityX = ((AnimatedEntity)entity).posX >> 8;
                int entityY = ((AnimatedEntity)entity).posY >> 8;
                int entityRect[] = sprites[2].RectFrame(frame, entityX, entityY, 0);
                if(Utils.collPointBox(aimX, aimY, entityRect[0], entityRect[1], entityRect[2] - entityRect[0], entityRect[3] - entityRect[1]))
                {
                    entity.sData[1] = 1;
                    spawnBlastAnimation(((AnimatedEntity)entity).posX, ((AnimatedEntity)entity).posY, 9, Utils.random(1), 53, 100, (byte)0);
                    break;
                }
            }

        }
        // The threat is the nearest enemy with flag bit 4 set, within 200 pixels of the ally and
        // within the range in its class's sData[3]. Without one, and when an ally is protected,
        // any live enemy within 200 pixels counts.
        int closestDistance = 0xffffff;
        Enemy closestEnemy = null;
        for(int idx = 0; idx < numEnemies; idx++)
        {
            if(enemies[idx].state == 1 || enemies[idx].state == 17 || (enemies[idx].flags & 4) == 0)
                continue;
            int distance = Utils.Distance(enemies[idx].posX - protectedAllied.posX >> 8, enemies[idx].posY - protectedAllied.posY >> 8);
            if(distance < 200 && enemies[idx].getEnemyClass().sData[3] >= distance && distance < closestDistance)
            {
                closestDistance = distance;
                closestEnemy = enemies[idx];
            }
        }

        if(closestEnemy == null && !Utils.isFlagSet(levels[currentLevel][6], 4))
        {
            closestDistance = 0xffffff;
            for(int idx = 0; idx < numEnemies; idx++)
            {
                if(enemies[idx].state == 1 || enemies[idx].state == 17)
                    continue;
                int distance = Utils.Distance(enemies[idx].posX - protectedAllied.posX >> 8, enemies[idx].posY - protectedAllied.posY >> 8);
                if(distance < 200 && distance < closestDistance)
                {
                    closestDistance = distance;
                    closestEnemy = enemies[idx];
                }
            }

        }
        // Any enemy found is within 200 pixels, so this holds whenever closestEnemy was set.
        if(closestDistance < 240)
        {
            // A message is posted only when the threat changes to a flagged enemy.
            boolean threatening = (closestEnemy.flags & 4) != 0;
            if(enemySniperTarget != closestEnemy && threatening)
            {
                int messageId = -1;
                // The larger offset axis chooses the message: 181 for dx <= 0 and 179 otherwise,
                // or 178 for dy <= 0 and 180 otherwise.
                int dx = closestEnemy.posX - Camera.getCenterX();
                int dy = closestEnemy.posY - Camera.getCenterY();
                // message pointing towards the enemy's direction
                if(Math.abs(dx) > Math.abs(dy))
                    messageId = dx <= 0 ? 181 : 179;
                else
                    messageId = dy <= 0 ? 178 : 180;
                addSniperMessage(messageId);
            }
            enemySniperTarget = closestEnemy;
        } else
        {
            enemySniperTarget = null;
        }
        // Machine guns are updated here in mode 3, because updateEntities updates them only in
        // mode 1.
        for(int idx = 0; idx < numMachineguns; idx++)
            machineguns[idx].update();

    }
    /**
     * Range is in pixels and is compared in fixed point; dead and off-screen enemies are not
     * scared.
     */
    public static void scareEnemiesAround(int x, int y, int range)
    {
        for (int i = 0; i < GameImpl.numEnemies; i++)
        {
            if(GameImpl.enemies[i].state == 1 || !GameImpl.enemies[i].isOnScreen())
            continue;
            int distance = Utils.Distance(GameImpl.enemies[i].posX - (x << 8), GameImpl.enemies[i].posY - (y << 8));
            
            if (distance < (range << 8))
                GameImpl.enemies[i].runFrom(x, y);


        }
    }

    /**
     * Queues an objective message to appear after 30 updates of live play.
     */
    public static void postponeObjectiveMessage(int title,int text)
    {
        objText = (short) text;
        objTitle = (short) title;
        objTimer = 30;
    }

    /**
     * Setting state 1 on an objective that is already active makes it the current objective
     * instead of changing its state. Only the first objective with the id is affected.
     */
    public static void objectiveSetState(int id, int state)
    {
        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].id != id)
            continue;

            if(objectives[i].state == 1 && state == 1)
            setCurrentObjective(i);
            else
            objectives[i].setState(state);
            break;
        }
        
    }
    
    public static void setCurrentObjective(int i)
    {
        currentObjective = i;
    }

    public static void setCurrentObjectiveById(int id)
    {
        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].id == id)
            {
                currentObjective = i;
                return;
            }
        }
        
    }

    /**
     * True once every target has been destroyed; bombingTargetsFlags must have been loaded.
     */
    public static boolean isBombingObjectiveCompleted()
    {
        if(bombingTargetsFlags.length - numTargetsDestroyed > 0)
        return false;

        return true;
    }

    public static int getObjectiveOfType(int type)
    {
        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].type == type)
            return i;
            
        }
        return -1;
    }

    /**
     * Re-checks active objectives of one type. Types 1 and 3 complete when every listed enemy or
     * explodable is down; type 2 fails when every listed ally reaches state 6; type 4 completes
     * when the objectives at its listed indices are complete; type 6 fails once the player's life
     * is below its maximum.
     */
    public static void updateObjectives(int type)
    {

        for (int i = 0; i < numObjectives; i++)
        {
            if(objectives[i].state != 1)
            continue;
            if(objectives[i].type != type)
            continue;
            
            switch (type)
            {
                // A listed target still standing returns from the whole method, so later
                // objectives of this type wait for the next call.
                case 3:
                    for (int j = 0; j < numExplodables; j++)
                    {
                        for (int k = 0; k < objectives[i].numberIds; k++)
                        {
                            if(objectives[i].ids[k] != explodables[j].id)
                            continue;
                            if(explodables[j].state != 2)
                            return;
                        }
                        
                    }

                    objectives[i].setState(2);
                    break;
                case 1:
                    for (int j = 0; j < numEnemies; j++)
                    {
                        for (int k = 0; k < objectives[i].numberIds; k++)
                        {
                            if(objectives[i].ids[k] != enemies[j].id)
                            continue;
                            if(enemies[j].state != 1)
                            return;
                        }
                        
                    }

                    objectives[i].setState(2);
                    break;
                case 2:
                    for (int j = 0; j < numAllies; j++)
                    {
                        for (int k = 0; k < objectives[i].numberIds; k++)
                        {
                            if(objectives[i].ids[k] != allies[j].id)
                            continue;
                            if(allies[j].state != 6)
                            return;

                        }
                        
                    }
                    objectives[i].setState(3);
                    break;
                case 4:
                    // completed once all referenced objectives are completed
                    for (int k = 0; k < objectives[i].numberIds; k++)
                    {
                        // Type 4 uses its ids as indices into objectives, not as objective ids.
                        int subState = objectives[objectives[i].ids[k]].state;
                        if(subState != 2)
                        return;
                    }

                    objectives[i].setState(2);
                    break;

                case 6:
                    if(player.life != player.maxLife)
                    objectives[i].setState(3);
            
                    break;
            }
        }
        
    }

    /**
     * Unlocks at most one achievement per call. The return after an unlock leaves
     * shouldCheckAchievements set, so the next call continues the checks, and the flag clears only
     * when a call unlocks nothing.
     */
    public void updateAchievements()
    {
        if(shouldCheckAchievements)
        {
            if(currentConsecutiveHeadshots >= 1 && !achievementCompleted[0])
            {
                achievementCompleted[0] = true;
                continueAchievementCompleted[0] = true;
                lastCompletedAchievementIDX = 0;
                saveAchievements();
                return;
            }

            if(currentConsecutiveHeadshots >= 3 && !achievementCompleted[1])
            {
                achievementCompleted[1] = true;
                continueAchievementCompleted[1] = true;
                lastCompletedAchievementIDX = 1;
                saveAchievements();
                return;
            }

            if(currentConsecutiveHeadshots >= 5 && !achievementCompleted[2])
            {
                achievementCompleted[2] = true;
                continueAchievementCompleted[2] = true;
                lastCompletedAchievementIDX = 2;
                saveAchievements();
                return;
            }

            if(currentConsecutiveHeadshots >= 10 && !achievementCompleted[3])
            {
                achievementCompleted[3] = true;
                continueAchievementCompleted[3] = true;
                lastCompletedAchievementIDX = 3;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 1 && !achievementCompleted[4])
            {
                achievementCompleted[4] = true;
                continueAchievementCompleted[4] = true;
                lastCompletedAchievementIDX = 4;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 3 && !achievementCompleted[5])
            {
                achievementCompleted[5] = true;
                continueAchievementCompleted[5] = true;
                lastCompletedAchievementIDX = 5;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 5 && !achievementCompleted[6])
            {
                achievementCompleted[6] = true;
                continueAchievementCompleted[6] = true;
                lastCompletedAchievementIDX = 6;
                saveAchievements();
                return;
            }

            if(currentConsecutiveStealthKills >= 10 && !achievementCompleted[7])
            {
                achievementCompleted[7] = true;
                continueAchievementCompleted[7] = true;
                lastCompletedAchievementIDX = 7;
                saveAchievements();
                return;
            }

            // Three grenade kills also mark the two-kill achievement, in case both thresholds are
            // passed at once.
            if(currentGrenadeKillCount >= 3 && !achievementCompleted[9])
            {
                achievementCompleted[9] = true;
                achievementCompleted[8] = true;
                continueAchievementCompleted[9] = true;
                continueAchievementCompleted[8] = true;
                lastCompletedAchievementIDX = 9;
                saveAchievements();
                return;
            }

            if(currentGrenadeKillCount >= 2 && !achievementCompleted[8])
            {
                achievementCompleted[8] = true;
                continueAchievementCompleted[8] = true;
                lastCompletedAchievementIDX = 8;
                saveAchievements();
                return;
            }

            if(currentBombKillCount >= 3 && !achievementCompleted[14])
            {
                achievementCompleted[14] = true;
                continueAchievementCompleted[14] = true;
                lastCompletedAchievementIDX = 14;
                saveAchievements();
                return;
            }

            // Ten sniper kills also mark the five and three kill achievements; the next check does
            // the same for five.
            if(sniperKillCount >= 10 && !achievementCompleted[12])
            {
                achievementCompleted[12] = true;
                achievementCompleted[11] = true;
                achievementCompleted[10] = true;
                continueAchievementCompleted[12] = true;
                continueAchievementCompleted[11] = true;
                continueAchievementCompleted[10] = true;
                lastCompletedAchievementIDX = 12;
                saveAchievements();
                return;
            }

            if(sniperKillCount >= 5 && !achievementCompleted[11])
            {
                achievementCompleted[11] = true;
                achievementCompleted[10] = true;
                continueAchievementCompleted[11] = true;
                continueAchievementCompleted[10] = true;
                lastCompletedAchievementIDX = 11;
                saveAchievements();
                return;
            }

            if(sniperKillCount >= 3 && !achievementCompleted[10])
            {
                achievementCompleted[10] = true;
                continueAchievementCompleted[10] = true;
                lastCompletedAchievementIDX = 10;
                saveAchievements();
                return;
            }

            if(pistolKillCount >= 15 && !achievementCompleted[13])
            {
                achievementCompleted[13] = true;
                continueAchievementCompleted[13] = true;
                lastCompletedAchievementIDX = 13;
                saveAchievements();
                return;
            }

            if(machinegunKillCount >= 3 && !achievementCompleted[15])
            {
                achievementCompleted[15] = true;
                continueAchievementCompleted[15] = true;
                lastCompletedAchievementIDX = 15;
                saveAchievements();
                return;
            }

            // Five machine gun kills also mark the three-kill achievement.
            if(machinegunKillCount >= 5 && !achievementCompleted[16])
            {
                achievementCompleted[15] = true;
                achievementCompleted[16] = true;
                continueAchievementCompleted[15] = true;
                continueAchievementCompleted[16] = true;
                lastCompletedAchievementIDX = 16;
                saveAchievements();
                return;
            }

            // Per-level achievement 18 + level, for levels with flag 8, is earned once no type 11
            // entity is outside state 3.
            if(Utils.isFlagSet(levels[currentLevel][6], 8) && !achievementCompleted[18 + currentLevel])
            {
                boolean pendingFound = false;
                boolean doneFound = true;
                for(int i = 0; i < numEntities; i++)
                {
                    if(entities[i].type != 11)
                        continue;
                    if(entities[i].state != 3)
                        pendingFound = true;
                    else
                        doneFound = true;
                    if(pendingFound && doneFound)
                        break;
                }

                if(!pendingFound && doneFound)
                {
                    achievementCompleted[18 + currentLevel] = true;
                    continueAchievementCompleted[18 + currentLevel] = true;
                    // Level 3's achievement is recorded and saved without showing the banner.
                    if(currentLevel != 3)
                        lastCompletedAchievementIDX = 18 + currentLevel;
                    saveAchievements();
                    return ;
                }
            }
        }
        shouldCheckAchievements = false;
    }

     /**
      * Starts a counted list: remembers where the count goes and skips two bytes for it.
      */
     public static void saveStartCounting()
    {
        saveCount = 0;
        saveCountPosition = saveCursor;
        // reserve room for the count written by saveEndCounting
        saveCursor += 2;
    }

    /**
     * Writes saveCount as a short into the reserved slot and puts the cursor back at the end of
     * the list.
     */
    public static void saveEndCounting()
    {
        int savedCursor = saveCursor;
        saveCursor = saveCountPosition;
        savePutShort(saveCount);
        saveCursor = savedCursor;
    }

    /**
     * The writers below store big-endian at saveCursor and advance it. There is no bounds check,
     * so a record must fit in 1024 bytes.
     */
    public static void savePutBoolean(boolean flag)
    {
        saveData[saveCursor++] = (byte)(flag ? 1 : 0);
    }

    public static void savePutByte(int byteValue)
    {
        saveData[saveCursor++] = (byte)(byteValue & 0xff);
    }

    /**
     * The savePart writers do not advance saveCursor2; callers add 1 or 2 after each call.
     */
    public static void savePartPutByte(int byteValue)
    {
        saveDataPart[saveCursor2] = (byte)(byteValue & 0xff);
    }

    /**
     * Big-endian: 0x1234 is stored as 0x12 then 0x34.
     */
    public static void savePutShort(int shortValue)
    {
        saveData[saveCursor++] = (byte)(shortValue >> 8 & 0xff);
        saveData[saveCursor++] = (byte)(shortValue & 0xff);
    }

    public static void savePartPutShort(int shortValue)
    {
        saveDataPart[saveCursor2 + 0] = (byte)(shortValue >> 8 & 0xff);
        saveDataPart[saveCursor2 + 1] = (byte)(shortValue & 0xff);
    }

    public static void savePutInt(int intValue)
    {
        saveData[saveCursor++] = (byte)(intValue >> 24 & 0xff);
        saveData[saveCursor++] = (byte)(intValue >> 16 & 0xff);
        saveData[saveCursor++] = (byte)(intValue >> 8 & 0xff);
        saveData[saveCursor++] = (byte)(intValue & 0xff);
    }

    public static boolean saveGetBoolean()
    {
        return saveData[saveCursor++] == 1;
    }

    public static int saveGetByte()
    {
        return saveData[saveCursor++] & 0xff;
    }


    public static int savePartGetByte()
    {
        return saveDataPart[saveCursor2] & 0xff;
    }

    public static int savePartGetShort()
    {
        return (saveDataPart[saveCursor2] & 0xff) << 8 | saveDataPart[saveCursor2 + 1] & 0xff;
    }

    /**
     * Reads the value back unsigned, so a negative short written earlier comes back as the value
     * plus 65536.
     */
    public static int saveGetShort()
    {
        int value = (saveData[saveCursor] & 0xff) << 8 | saveData[saveCursor + 1] & 0xff;
        saveCursor += 2;
        return value;
    }

    /**
     * Reads four bytes big-endian, so any int, including -1, survives a round trip.
     */
    public static int saveGetInt()
    {
        int value = (saveData[saveCursor] & 0xff) << 24 | (saveData[saveCursor + 1] & 0xff) << 16 | (saveData[saveCursor + 2] & 0xff) << 8 | saveData[saveCursor + 3] & 0xff;
        saveCursor += 4;
        return value;
    }

    public static void deleteLevelSave()
    {
        SDKUtils.removeRecord(1);
     }

	/**
	 * Writes record 1 as seven counted lists: dead enemies, state-17 enemies, destroyed decorators
	 * by load index, pickups, removed collision tiles, triggers in state 1, and the values of type
	 * 11 and 15 entities. Then come player, allies, objectives, script globals, explodables,
	 * camera, race time and play area. loadLevel reads the same order, so the two must change
	 * together.
	 */
	public static void saveLevel() {
		// The level save now carries progress, so the continue-from level is cleared.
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
			// Flags 0x10, 0x20 or 0x40 mark a decorator as destroyed in any way; it is saved by
			// load index because the tree build reorders the slots.
			if ((((staticDecoratorData[i]) >> 16) & 255 & 0x70) != 0) {
				savePutShort(staticDecoratorEosOrder[i]);
				saveCount++;
			}
		}
		saveEndCounting();

		saveStartCounting();
		for (int i = 0; i < tempEntities.size(); i++) {
			Entity e = ((Entity) tempEntities.elementAt(i));
			// Only type 25 pickups are saved among the temporary entities, with position in pixels
			// and state.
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
		// Values are written in entity order; loadLevel walks entities in the same order to hand
		// them back.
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

		saveDataPart = null;
		saveCursor2 = 0;
		// Levels 3, 5 and 7 also keep the player's life and weapons in saveDataPart, which
		// incrementLevel keeps when moving into levels 4, 6 and 8.
		if (currentLevel == 7 || currentLevel == 3
				|| currentLevel == 5) {
			saveDataPart = new byte[1024];
		}

		// Positions are stored in whole pixels as unsigned shorts.
		savePutShort(player.posX >> 8);
		savePutShort(player.posY >> 8);
		savePutByte(player.orientation);

		if (saveDataPart != null) {
			saveCursor2 = 0;
			savePartPutByte(player.life);
			saveCursor2++;
			savePartPutByte(player.currentWeapon);
			saveCursor2++;
			savePartPutByte(player.numWeapons);
			saveCursor2++;
		}

		savePutByte(player.life);
		savePutByte(player.currentWeapon);
		savePutByte(player.numWeapons);

		// Per weapon: class type byte, ammunition and magazine as shorts; loadLevel finds the
		// class again by type.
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
			// In mode 2 ally positions were halved, so >> 7 stores full-scale pixels: 1000 pixels
			// is 256000, halved 128000, and 128000 >> 7 = 1000.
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

		// Every script global is stored as a full int, in the VM's own order.
		for (int i = 0; i < vm.gVars.length; i++) {
			savePutInt(vm.gVars[i]);
		}

		for (int i = 0; i < numExplodables; i++) {
			savePutByte(explodables[i].state);
			savePutByte(explodables[i].bData[2]);
		}

		// The camera's top-left position in pixels.
		savePutShort(Camera.posX);
		savePutShort(Camera.posY);

		savePutInt(raceTime);
		savePutInt(playAreaTopLimit);
		savePutInt(playAreaBottomLimit);
		savePutInt(playAreaLeftLimit);
		savePutInt(playAreaRightLimit);

		// save completed
		SDKUtils.saveRecord(1, saveData);

		// saveSettings reuses saveData from offset 0, so it must run after record 1 has been
		// written.
		saveSettings();
	}

	/**
	 * Runs in loading step 10, before initGame scales positions and builds the decorator tree.
	 * Saved indices and full-scale coordinates therefore match the freshly loaded arrays.
	 */
	public static void loadLevel() {

		// The carried-over player stats are applied first; a level record, if present, overwrites
		// them below.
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

		// No level record: the play-area limits are cleared and the level starts fresh.
		if (SDKUtils.isRecordEmpty(1)) {
			playAreaBottomLimit = -1;
			playAreaTopLimit = -1;
			playAreaLeftLimit = -1;
			playAreaRightLimit = -1;

			return;
		}

		byte[] data = SDKUtils.loadRecord(1);

		if (data != null) {
			// Copies the record into saveData; data.length is assumed to fit in its 1024 bytes.
			System.arraycopy(data, 0, saveData, 0, data.length);

			saveCursor = 0;

			// enemies
			int enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				int activeEnemy = saveGetShort();
				// Dead enemies get state 1 and substate 2 directly, without calling setState.
				enemies[activeEnemy].state = 1;
				enemies[activeEnemy].substate = 2;
			}

			enemiesLoop = saveGetShort();

			for (int i = 0; i < enemiesLoop; i++) {
				int activeEnemy = saveGetShort();
				// The state-17 list is restored through setState.
				enemies[activeEnemy].setState(17);
			}

			// static decorators
			enemiesLoop = saveGetShort();

			// The tree is not yet built, so each saved load index is also the current slot.
			for (int i = 0; i < enemiesLoop; i++) {
				int activeEnemy = saveGetShort();
				// Sprite and animation bytes choose the restore: a destructible decorator gets
				// flag 0x40 (4 << 20), drawn destroyed; any other gets 0x10 (1 << 20), not drawn.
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

			// Pickups are recreated as new type 25 entities.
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
				// Goes through destroyCollisionAndSavePos, so the positions are recorded again for
				// the next save.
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

			if (enemiesLoop > 0) {
				// restore the saved values of entities of type 11 and 15
				int nrEntitiesWithStates = 0;
				// Values are handed back in entity order, the order saveLevel wrote them, and the
				// walk stops once the saved count is used up.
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
			// Player data follows in the order saveLevel wrote it.
			player.posY = (saveGetShort()) << 8;
			player.orientation = saveGetByte();
			// weapon
			player.life = saveGetByte();
			player.currentWeapon = saveGetByte();
			player.numWeapons = saveGetByte();

			// Weapon classes are found by type; a type with no loaded class gives a null entry.
			for (int i = 0; i < player.numWeapons; i++) {
				player.weaponClass[i] = getWeaponClassByType(saveGetByte());
				player.weaponAmmunition[i] = (short) saveGetShort();
				player.weaponMagazine[i] = (byte) saveGetShort();
			}

			player.setWeapon(player.currentWeapon);

			// allies
			for (int i = 0; i < numAllies; i++) {
				// Positions are restored at full scale; mode 2 halves them later in initGame.
				allies[i].posX = (saveGetShort()) << 8;
				allies[i].posY = (saveGetShort()) << 8;
				allies[i].currentWaypoint = saveGetByte();
				allies[i].flags = (byte) saveGetByte();
				int savedState = saveGetByte();
				// An ally saved in state 5 resumes walking to its current waypoint; states 11, 13
				// and 6 are restored as they were, and any other state becomes 0.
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

			// Objectives are matched by slot, so the level file must load them in the same order.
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
				// An explodable already in state 2 jumps to its final frame bData[0]; one in state
				// 1 restarts its timer from the current time.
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
			// The camera is restored in pixels, as saveLevel wrote it.
			Camera.posY = (saveGetShort());

			// race time
			raceTime = (saveGetInt());

			// play area
			playAreaTopLimit = saveGetInt();
			playAreaBottomLimit = saveGetInt();
			playAreaLeftLimit = saveGetInt();
			playAreaRightLimit = saveGetInt();
		} else {

			// The record could not be loaded: the play area is cleared as when no record exists.
			playAreaBottomLimit = -1;
			playAreaTopLimit = -1;
			playAreaLeftLimit = -1;
			playAreaRightLimit = -1;
		}

	}

	/**
	 * Record 0 layout: current level byte, max unlocked level byte, hints flag, continueNextLevel
	 * as int, language as int.
	 */
	public static void saveSettings() {
		saveCursor = 0;
		savePutByte(currentLevel);
		savePutByte(currentMaxUnlockedLevel);
		savePutBoolean(displayHints);
		savePutInt(continueNextLevel);
		// From the language screen -1 is stored, so the next start shows that screen again.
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
	 * Record 2 layout: completion flags, then continue flags, one byte each, then the sniper and
	 * machine gun kill totals as ints.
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

	/**
	 * Needs achievementCount and the arrays from loadData stage 4; the flags are read back one
	 * byte each in the order saved.
	 */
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
	 * Lists live enemies inside a box reaching half a screen beyond each side of the view. With
	 * the camera at x 1000 in mode 1 the box spans 840 to 1480; mode 2 doubles the margins. At
	 * most 25 enemies are kept, the size of areaEnemies.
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
				// Dead enemies are skipped, and the scan stops once 25 are listed.
				if (e.state != 1) {

					if (numAreaEnemies >= 25) {
						break;
					}
					areaEnemies[numAreaEnemies++] = (byte) i;
				}
			}
		}
	}

	/**
	 * Counts the race clock down by one per second of wall time; it stops at 0 and does nothing
	 * while raceTime is -1.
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

	/**
	 * Advances one frame of play according to playState. Live play runs scripts, entities, the
	 * bombing run, allies, sniper logic, the race clock and achievement checks; the other play
	 * states handle cut scenes, dialogs, tutorials, fades and end-of-level pages.
	 */
	private void updateGame() {
		if (saveTimer > 0) {
			saveTimer--;
		}

		frames++;

		// The visible enemy list is rebuilt every 30 frames, because constructVisibleEnemies
		// resets the counter.
		if (++areaEnemiesFrames >= 30) {
			constructVisibleEnemies();
		}

		// -----------------------------------------------------
		// GAMESTATE
		// -----------------------------------------------------
		switch (playState) {
		case 0:
			// Resetting the blast kill counters every frame means the grenade and bomb
			// achievements count only kills made by blasts within one frame.
			currentBombKillCount = 0;
			currentGrenadeKillCount = 0;
			shouldCheckAchievements = false;

			// Slow motion: odd frames update only the scope and the map, so the rest of play
			// advances on even frames.
			if (sniperBulletTimeCounter > 0) {
				sniperBulletTimeCounter--;
				if ((frames & 1) != 0) {
					updateSniper();
					Map.CDB_Update();
					return;
				}
			}

			vm.cycle();

			// A script may have changed the top-level state, for example through a game mode
			// change, and then the rest of the frame is skipped.
			if (state != 1) {
				break;
			}

			updateEntities();
			updateBombingRun();

			// Allies are updated only in modes 1 and 3.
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

			// Dialog: the portrait animation runs except in the wide layouts 9 and 10; in mode 8
			// the writing animation starts once it ends.
			if (hudAnimator != null && dialogMode != 9
					&& dialogMode != 10) {
				hudAnimator.UpdateCrtAnim();
			}

			if (dialogMode == 8 && hudAnimator.IsCrtAnimEnded()) {
				writingAnimator.UpdateCrtAnim();
			}
			// Key 4112 or 32 closes the dialog and continues with whatever was postponed while it
			// was open; 32 also sets msgSkip.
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

		// Fades: when the menu transition finishes, either the top-level state changes or the
		// requested play state is entered, with the negative targets changing game mode.
		case 6:
		case 7:

			if (!fadingFinished) {
				menu.updateTransitionAnimation();

				if (menu.transitionFinished) {
					fadingFinished = true;

					if (playState == 7) {
						faded = true;
					}

					if (isTransitionToGameState) {
						bCleanMemory = true;
						isTransitionToGameState = false;
						setState(transitionToState);
						break;
					}

					if ((playState != transitionToState)
							&& (transitionToState != -1)) {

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

						// Scaled drawing is set to match the mode before entering the new play
						// state.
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

			// Scripts run only after the fade has finished.
			vm.cycle();
			break;

		case 9:

			// The objectives page scrolls by two rows of menuIndex per key press.
			if (SDKCanvas.isNewKeyPressed(513)) {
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

			// Level complete: key 32 opens the objectives page; key 64 unlocks the next level and
			// returns to the menu.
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

		case 12:
			// Leaves to the menu and removes the continue option.
			Menu.isContinueEnabled = false;
			continueNextLevel = -1;

			setState(2);
			menu.setMenuState(1);
			break;

		default:
			break;
		}
	}


    /**
     * Runs the bombing run in mode 2: moves the crosshair, counts down falling bombs, drops new
     * ones, advances the plane along its path and animates the target markers.
     */
    private void updateBombingRun() {
        if (gameMode == 2) {

            // Update aiming target
            if (SDKCanvas.isKeyPressed(32770))
             {
                // The crosshair moves 2000, about 7.8 pixels, per update while a direction key is
                // held.
                targetY += 2000;
            }
            if (SDKCanvas.isKeyPressed(513))
             {
                targetY -= 2000;
            }
            if (SDKCanvas.isKeyPressed(8200))
             {
                targetX += 2000;
            }
            if (SDKCanvas.isKeyPressed(2052))
             {
                targetX -= 2000;
            }
            // The crosshair is kept in screen coordinates from 0 to 320 by 0 to 240.
            if ((targetX >> 8) < 0) {
                targetX = 0;
            }
            if ((targetY >> 8) < 0) {
                targetY = 0;
            }
            if ((targetX >> 8) > 320) {
                targetX = 320 << 8;
            }
            if ((targetY >> 8) > 240) {
                targetY = 240 << 8;
            }


            // Update falling bombs
            for (int i = 0; i <= numFiredBombs; i++) {
                // A bomb explodes when its counter reaches exactly 0 and then stays at -1. Slot 0
                // is never filled, because the index is raised before each write.
                if (3 * i + 2 < firedBombs.length) {
                    firedBombs[3 * i + 2]--;	// i+2 keeps count of bomb's fall time
                    if (firedBombs[3 * i + 2] == 0) {
                        spawnBlastAnimation(firedBombs[3 * i],
                                firedBombs[3 * i + 1],
                                9,
                                1,
                                bombingRunBombArea,
                                bombingRunBombDamage,
                                (byte) 3);
                        scareEnemiesAround(firedBombs[3 * i] >> 8, firedBombs[3 * i + 1] >> 8, 100);
                    }
                    if (firedBombs[3 * i + 2] < 0) {
                        firedBombs[3 * i + 2] = -1;
                    }
                }
            }

            // Fire bomb!
            if (SDKCanvas.isNewKeyPressed(4112) && numFiredBombs < (numBombs - 1)) {
                // With numBombs 4 the test allows three drops, filling slots 1 to 3; the HUD shows
                // numBombs - numFiredBombs - 1 to match.
                firedBombs[3 * ++numFiredBombs] = Camera.fracPosX + targetX;
                firedBombs[3 * numFiredBombs + 1] = Camera.fracPosY + targetY;
                // The drop position is the crosshair added to the camera origin, in fixed point
                // world coordinates.
                firedBombs[3 * numFiredBombs + 2] = 8; // 8 frames fall time

                // Check if a target has been destroyed
                if (bombingTargetsAnims != null) {
                    // The hit is decided when the bomb is dropped: a target not yet destroyed
                    // within 20 pixels of the crosshair counts as destroyed.
                    for (int i = 0; i < (bombingTargetsAnims.length >> 1); i++) {
                        if (bombingTargetsFlags[i] != 3 && bombingTargetsFlags[i] != 4) {
                            if (Utils.Distance((targetX >> 8) - (bombingTargets[2 * i] - Camera.posX), (targetY >> 8) - (bombingTargets[2 * i + 1] - Camera.posY)) <= 20) {
                                bombingTargetsFlags[i] = 3; // destroyed
                                numTargetsDestroyed++;
                                updateObjectives(5);
                            }
                        }
                    }
                }
            }

            // Update plane position
            if (bombingPathIdx < (bombingPath.length >> 2)) {	//bombingpath =[x,y,speed,script]*N
                // Plane step: speed times the unit vector of the current segment. On a segment 200
                // pixels to the right with speed 2, dX is 51200 and d is 200, so sX is 512, two
                // pixels per update.
                int dX = -(bombingPath[(bombingPathIdx - 1) << 2] - bombingPath[bombingPathIdx << 2]);
                int dY = -(bombingPath[((bombingPathIdx - 1) << 2) + 1] - bombingPath[(bombingPathIdx << 2) + 1]);
                int d = Utils.Distance((bombingPath[(bombingPathIdx - 1) << 2] >> 8) - (bombingPath[bombingPathIdx << 2] >> 8), (bombingPath[((bombingPathIdx - 1) << 2) + 1] >> 8) - (bombingPath[(bombingPathIdx << 2) + 1] >> 8));
                int speed = bombingPath[((bombingPathIdx - 1) << 2) + 2];
                int sX = ((speed * dX) / d);
                int sY = ((speed * dY) / d);
                // 40960 and 30720 add half the screen, turning the camera origin into its centre.
                int oldPX = Camera.fracPosX + sX + 40960;
                int oldPY = Camera.fracPosY + sY + 30720;
                Camera.setCenter(oldPX, oldPY);
                Camera.update();
                d = Utils.Distance((bombingPath[bombingPathIdx << 2] - (oldPX)) >> 8, (bombingPath[(bombingPathIdx << 2) + 1] - (oldPY)) >> 8);
                // A point counts as reached within speed << 4 pixels, 32 pixels at speed 2.
                if (d <= (speed << 4)) {
                    // Spawn the script instance of this path point
                    if (bombingPath[(bombingPathIdx << 2) + 3] != -1) {
                        vm.spawnInstanceByID(bombingPath[(bombingPathIdx << 2) + 3], -1);
                    }
                    bombingPathIdx++;

                    // Complete objective if completed
                    if (bombingPathIdx >= (bombingPath.length / 4)) {
                        // Reaching the last point ends the run: the type 5 objective completes
                        // when all targets were destroyed and fails otherwise.
                        int id = getObjectiveOfType(5);
                        if (id != -1) {
                            if (isBombingObjectiveCompleted()) {
                                objectives[id].setState(2);
                            } else {
                                objectives[id].setState(3);
                            }
                        }
                    }
                }
            }

            // Update animations
            if (bombingTargetsFlags != null) {
                // A target whose position enters the screen gets its marker launched from a random
                // x at the bottom edge.
                for (int i = 0; i < bombingTargetsFlags.length; i++) {
                    if (bombingTargetsFlags[i] == 0) {	//target is not active

                        if (bombingTargets[2 * i] - Camera.posX > 0 && bombingTargets[2 * i] - Camera.posX < 320) {
                            if (bombingTargets[2 * i + 1] - Camera.posY > 0 && bombingTargets[2 * i + 1] - Camera.posY < 240) {
                                bombingTargetsFlags[i] = 1;	// falling!
                                bombingTargetsAnims[2 * i] = Utils.random(320) << 8;
                                bombingTargetsAnims[2 * i + 1] = 240 << 8;

                            }
                        }

                    } else if (bombingTargetsFlags[i] == 1) { // target is active
                        // bombingTargetsAnims[2*i] -> X Anim position
                        // bombingTargetsAnims[2*i+1] -> Y Anim position

                        // Move towards destination
                        int tX = bombingTargets[2 * i] - Camera.posX - (bombingTargetsAnims[2 * i] >> 8);
                        int tY = bombingTargets[2 * i + 1] - Camera.posY - (bombingTargetsAnims[2 * i + 1] >> 8);
                        int tD = Utils.Distance(tX, tY);
                        // Each update the marker covers half the remaining distance, but at least
                        // 5 pixels.
                        int tS = (tD >> 1);
                        if (tS < 5) {
                            tS = 5;
                        }
                        tX = (tS * tX) / tD;
                        tY = (tS * tY) / tD;

                        bombingTargetsAnims[2 * i] += (tX) << 8;
                        bombingTargetsAnims[2 * i + 1] += (tY) << 8;

                        tD = Utils.Distance((bombingTargetsAnims[2 * i] >> 8) - (bombingTargets[2 * i] - Camera.posX), (bombingTargetsAnims[2 * i + 1] >> 8) - (bombingTargets[2 * i + 1] - Camera.posY));
                        // Within 5 pixels the marker counts as arrived and drawBombingTarget
                        // switches to the target frames.
                        if (tD < 5) {
                            bombingTargetsFlags[i] = 2; // animation has reached the target
                            bombingTargetsAnims[2 * i] += bombingTargets[2 * i] - Camera.posX;
                            bombingTargetsAnims[2 * i + 1] += bombingTargets[2 * i + 1] - Camera.posY;
                        }
                    }
                }
            }
        }
    }

    private void updateAllies() {
        for (int i = 0; i < numAllies; i++) {
            allies[i].update();
        }
    }

    /**
     * Updates enemies, barracks, explodables and scene entities every frame; machine guns,
     * triggers and the player only in mode 1. Temporary entities are pruned and updated, then the
     * camera follows.
     */
    public void updateEntities() {

        for (int i = 0; i < numEnemies; i++) {
            enemies[i].update();
        }
        for (int i = 0; i < numBarracks; i++) {
            barracks[i].update();
        }

        if (gameMode == 1) {
            for (int i = 0; i < numMachineguns; i++) {
                machineguns[i].update();
            }
            for (int i = 0; i < numTriggers; i++) {
                triggers[i].update();
            }
        }

        for (int i = 0; i < numExplodables; i++) {
            explodables[i].update();
        }

        for (int i = 0; i < numEntities; i++) {
            entities[i].update();
        }

        // Update all temporary entities
        int i = -1;
        // After a removal i steps back, so the element shifted into index i is checked too.
        while ((++i) < tempEntities.size()) {
            Entity e = (Entity) tempEntities.elementAt(i);
            if (e.finished) {
                tempEntities.removeElement(e);
                --i;
            }
        }

        // An update can remove entities from the vector; when the element at j changed, j and the
        // size are stepped back so the next element is not skipped.
        int s = tempEntities.size();
        for (int j = 0; j < s; ++j) {
            Entity e = (Entity) tempEntities.elementAt(j);
            e.update();

            if (j < tempEntities.size() && tempEntities.elementAt(j) != e) // if the entity has been deleted from the vector
            {
                --j;
                --s;
            }
        }

        if (gameMode == 1) {
            player.update();
            updateHudModel();
        }
        updateCamera();
    }

    /**
     * Steps through weapons until one has ammunition or numWeapons + 1 steps have been made; level
     * flag 2 blocks switching entirely.
     */
    public void changeToNextWeapon()
    {
        if (Utils.isFlagSet(levels[currentLevel][6], 2)) {
            return;
        }
        int i = 0;
        do {
            player.setNextWeapon();
            i++;
        } while (player.weaponAmmunition[player.currentWeapon] <= 0 && i <= player.numWeapons);
    }

    /**
     * Enters a play state. It stops sounds, restores godMode when leaving play state 1, runs the
     * entry work for the new state and disables input once. Entering state 10 can instead be
     * postponed while a message is pending or shown.
     */
    public static void setPlayState(int newState) {
        soundManager.stopSounds();
        if (machineGunPlaying) {
            playSoundRepeated(8);
        } // Stop machinegun sound

        // Play state 1 forces god mode; leaving it puts back the value saved on entry.
        switch (playState) {
            case 1:
                godMode = pGodMode;
                break;
            default:
                break;
        }

        switch (newState) {
            case 1:
                pGodMode = godMode;
                godMode = true;
                // Cinematic bars restart from zero height unless forced by script or coming back
                // from a dialog.
                if (!forceCinematicBars && playState != 3) {
                    cinematicBarHeight = 0;
                }
                break;

            case 0:
                if (gameMode == 1) {
                    showUI = true;
                }

                // release folding briefing sprites
                if (sprites[13] != null || fonts[3] != null) {
                    sprites[13] = null;
                    fonts[3] = null;
                    fonts[2] = null;
                    System.gc();
                }
                break;
            case 3:
                msgSkip = false;
                reworkDialogLayout();
                break;
            case 4:
                tutorialPhase = 0;
                reworkDialogLayout();
                break;
            case 6:
                // Fade in opens the transition from position 0; fade out below closes it from 67.
                menu.transitionAnimation = true;
                menu.transitionOpen = true;
                menu.transitionState = state;
                menu.transitionFinished = false;
                menu.transitionPos = 0;
                fadingFinished = false;
                break;
            case 7:
                menu.transitionAnimation = true;
                menu.transitionOpen = false;
                menu.transitionState = state;
                menu.transitionFinished = false;
                menu.transitionPos = 67;
                fadingFinished = false;
                break;
            case 8:
                faded = false;
                setState(2);
                menu.setMenuState(2);
                menu.menuIndex = 0;
                break;
            case 9:
                menu.startListPos = 0;
                menu.menuIndex = 0;
                endLevelAchievementsCounter = 0;
                // Count the number of shown objectives
                menu.numShownObjectives = 0;
                // Only objectives that were ever activated, state other than 0, are listed on the
                // page.
                for (int i = 0; i < numObjectives; i++) {
                    if (objectives[i].state != 0) {
                        menu.numShownObjectives++;
                    }
                }
                menu.numVisibleObjectives = menu.numShownObjectives;
                // Count the achievements completed during this level or the continued game
                for (int i = 0; i < achievementCount; i++) {
                    if (continueAchievementCompleted[i] == true
                            || (beforeLevelAchievementCompleted[i] == false && achievementCompleted[i] == true)) {
                        endLevelAchievementsCounter++;
                    }
                }
                break;
            case 10:
                if (objTimer != -1) // objective timer still running, postpone end state
                {
                    objTimer = 0;
                    postponeEndLevel = true;
                    return;
                } else if (playState == 3) {
                    postponeEndLevel = true;
                    return;
                }
                bCleanMemory = true;
                break;
            case 11:
            case 12:
                bCleanMemory = true;
                break;
            default:
                break;
        }

        playState = (byte) newState;
        SDKCanvas.disableInput(0);
    }

    /**
     * Snapshot of completed achievements at level start, compared later to find those earned
     * during the level.
     */
    public static void storeCompletedAchievements()
    {
        // Store complete achievements to beforeLevelAchievementCompleted to know
        // which ones where already completed to know which one has been completed during this level.
        for(int i=0; i<achievementCount; i++)
        {
            beforeLevelAchievementCompleted[i] = achievementCompleted[i];
        }
    }


    /**
     * Moves to the next level and starts loading it in its own game mode; after the last level it
     * returns to the menu. Levels 4, 6 and 8 keep saveDataPart and the continue achievements from
     * the level before.
     */
    public static void incrementLevel() {
        if (currentLevel < levels.length - 1) {
            currentLevel++;

            if (currentLevel != 8 && currentLevel != 4 && currentLevel != 6)
            {
                saveDataPart = null;
            }
            // The level save always belongs to the level just finished, so it is deleted.
            deleteLevelSave();

            // Reset the achievements completed in a continued game
            if(currentLevel != 8 && currentLevel != 4 && currentLevel != 6) {
                for(int i=0; i<achievementCount; i++)
                {
                    continueAchievementCompleted[i] = false;
                }
                saveAchievements();
            }


            currentMaxUnlockedLevel = Math.max(currentLevel, currentMaxUnlockedLevel);
            saveSettings();
            menu.stackPos = 0;

            // Store complete achievements to beforeLevelAchievementCompleted to know
            // which ones where already completed to know which one has been completed during this level.
            storeCompletedAchievements();

            // Changes mode without saving and with the briefing shown; script function 63 sets
            // skipBriefing after this call.
            changeGameMode((byte) levels[currentLevel][3], false, false);
            SDKCanvas.disableInput(1);
        } else {
            setState(2);
        }
    }

    /**
     * These three set the fade target and start play state 6, a fade in, or 7, a fade out; the
     * updateGame fade case applies the target when the animation ends.
     */
    public static void fadeInToPlayState(int state) {
        transitionToState = state;
        faded = false;
        fadingFinished = false;
        setPlayState(6);
    }

    public static void fadeOutToPlayState(int state) {
        transitionToState = state;
        faded = false;
        fadingFinished = false;
        setPlayState(7);
    }

    public static void fadeOutToGameState(int state) {
        transitionToState = state;
        faded = false;
        fadingFinished = false;
        isTransitionToGameState = true;
        setPlayState(7);
    }

    /**
     * Moves the camera centre 20 pixels from the screen centre in the held direction. An axis
     * snaps back to the centre if that would put it more than maxDX or maxDY from the given point.
     * Direction 2 gives tX = Camera.posX + 160 + 20.
     */
    public static void cameraManualControl(int posX, int posY, int maxDX, int maxDY) {
        int direction = 8;
        for (int i = 0; i < MAP_KP_ORIENTATION.length; i++) {
            if (SDKCanvas.isKeyPressed(MAP_KP_ORIENTATION[i][0])) {
                if (direction == MAP_KP_ORIENTATION[i][1]) {
                    direction = MAP_KP_ORIENTATION[i][2];
                }
            }
        }
        if (direction != 8) {
            int tX = Camera.posX + 160 + ((X_ORIENTATION_FACTOR[direction] * 20) >> 8);
            int tY = Camera.posY + 120 + ((Y_ORIENTATION_FACTOR[direction] * 20) >> 8);

            if (posX - tX > maxDX || posX - tX < -maxDX) {
                tX = Camera.posX + 160;
            }
            if (posY - tY > maxDY || posY - tY < -maxDY) {
                tY = Camera.posY + 120;
            }

            Camera.moveCenterTo(tX << 8, tY << 8);
        }

    }

    /**
     * Steers the camera only in mode 1. In live play it follows the player's state; in play state
     * 1 it follows cameraTarget. Camera.update runs at the end.
     */
    public void updateCamera() {
        if (gameMode != 1) {
            return;
        }

        if (playState == 0) {
            if (player.target == null) {
                Camera.update();
                return;
            }
            // At a machine gun the camera centres halfway between the player and the gun's
            // crosshair, both in fixed point.
            if (player.state == 8) {
                // center between the player and the machinegun crosshair
                int tX = player.posX + player.machinegun.targetPosX >> 1;
                int tY = player.posY + player.machinegun.targetPosY >> 1;
                Camera.moveCenterTo(tX, tY);
            } else if (player.state == 13) {
                // State 13 lets the keys look around within 160 by 120 pixels of the player.
                cameraManualControl(player.posX >> 8, player.posY >> 8, 160, 120);
            } else if (player.target.mode != 1) {
                // With a locked target the camera centres halfway between player and enemy.
                if (player.target.isLocked() || player.target.state == 1) {
                    Entity e = player.target.enemyTarget;
                    int dX = e.posX - player.posX;
                    int dY = e.posY - player.posY;
                    Camera.moveCenterTo(player.posX + (dX >> 1), player.posY + (dY >> 1));
                } else // Track player using a transition to the next position
                {
                    // A new orientation resets the step counter and skips movement for that frame.
                    if (cameraLastPOrientation != player.orientation) {
                        cameraLastPOrientation = player.orientation;
                        cameraFrameCounter = 0;
                    } else {
                        int newPX = player.posX + CAMERA_OFFSET[player.orientation][0];
                        int newPY = player.posY + CAMERA_OFFSET[player.orientation][1];
                        int oldPX = Camera.fracPosX + 40960;
                        int oldPY = Camera.fracPosY + 30720;

                        // Distance in pixels from the current camera centre to the offset point
                        // ahead of the player.
                        int d = Utils.Distance((newPX - oldPX) >> 8, (newPY - oldPY) >> 8);
                        // A zero distance becomes 1 so the divisions below stay defined.
                        if (d == 0) {
                            d = 1;
                        }

                        // Moving on from an already moving state starts the step at speed * 6
                        // pixels instead of 0.
                        if (cameraFrameCounter == 0 && cameraLastPState == 1 && player.state == 1) {
                            cameraFrameCounter = (player.speed) * 6;
                        }
                        // The camera is aimed cameraFrameCounter pixels along the line to the
                        // offset point, and at the point itself once the counter reaches the
                        // distance.
                        int sX = (cameraFrameCounter * (newPX - oldPX)) / d;
                        int sY = (cameraFrameCounter * (newPY - oldPY)) / d;

                        if (cameraFrameCounter < d) {
                            Camera.moveCenterTo(oldPX + sX, oldPY + sY);
                        } else {
                            Camera.moveCenterTo(newPX, newPY);
                        }

                        cameraFrameCounter++;
                    }
                }


                cameraLastPState = player.state;
            } else {
                // In aiming mode 1 the camera follows the aim marker.
                Camera.moveCenterTo(player.target.posX, player.target.posY);
            }

        } else if (playState == 1 && cameraTarget != null) {
            // The target is cast by kind, enemy, ally or player, to read its position.
            Camera.moveCenterTo(Enemy.isEnemy(cameraTarget) ? ((Enemy) cameraTarget).posX : AlliedCharacter.isCharacter(cameraTarget) ? ((AlliedCharacter) cameraTarget).posX : ((Character) cameraTarget).posX,
                    Enemy.isEnemy(cameraTarget) ? ((Enemy) cameraTarget).posY : AlliedCharacter.isCharacter(cameraTarget) ? ((AlliedCharacter) cameraTarget).posY : ((Character) cameraTarget).posY);
        }

        Camera.update();
    }

    /**
     * Plays a blast animation and applies its effects: damage to the player, allies and live
     * enemies within radius pixels, kill counting by blast type, chain explosions of type 15
     * entities in mode 1, and, when flip is 1, destruction of decorators and their collision.
     */
    public static void spawnBlastAnimation(int x, int y, int frame, int flip, int radius, int dmg, byte type) {
        spawnTempAnimation(x, y, frame, flip);
        int rad;
        if (gameMode == 1) {
            rad = Utils.Distance(player.posX - x, player.posY - y) >> 8;
            if (rad < radius) {
                // The player takes half damage, or a quarter behind cover: dmg 100 gives 50 or 25.
                player.getBlasted(dmg >> (player.isCovered ? 2 : 1));
            }
        }
        if (gameMode == 1 || gameMode == 3) {
            for (int i = 0; i < numAllies; i++) {
                rad = Utils.Distance(allies[i].posX - x, allies[i].posY - y) >> 8;
                if (rad < radius) {
                    // Allies always take half damage.
                    allies[i].getBlasted(dmg >> 1);
                }
            }
        }
        int localKillCount = 0;
        for (int i = 0; i < numEnemies; i++) {
            Enemy en = enemies[i];
            if (en.state != 1 && en.state != 17) {
                int distance = Utils.Distance(en.posX - x, en.posY - y) >> 8;
                if (distance < radius) {
                    if (frame == 9) { // big explosion
                        Character.bigExpl = true;
                    }
                    // Enemies take full damage and are given the blast centre.
                    en.takeDamage(dmg, x, y);
                    if (en.life <= 0) {
                        localKillCount++;
                    }
                }
            }
        }
        // Type 1 blasts feed the grenade counter and type 3 the bomb counter; type 0, used for
        // chain and script blasts, feeds neither.
        if (type == 1) {
            // killed more enemies with a grenade, increase the tracker
            currentGrenadeKillCount += localKillCount;
            // only check achievements if we killed more than one enemy with the grenade		
            shouldCheckAchievements = localKillCount > 1;
        } else if (type == 3) {
            // killed more enemies with a bomb, increase the tracker
            currentBombKillCount += localKillCount;
            // only check achievements if we killed more than one enemy with the bomb		
            shouldCheckAchievements = localKillCount > 1;
        }

        if (gameMode == 1) {
            for (int i = 0; i < numEntities; i++) {
                Entity en = entities[i];
                if (en.type == 15 && en.sData[1] != 1) {
                    if (Utils.Distance(((AnimatedEntity) en).posX - x, ((AnimatedEntity) en).posY - y) >> 8 < radius) {
                        // The entity is marked as exploded before the recursive blast, so the
                        // chain cannot trigger it again.
                        en.sData[1] = 1;
                        spawnBlastAnimation(((AnimatedEntity) en).posX, ((AnimatedEntity) en).posY, 9, Utils.random(1), 106, dmg, (byte) 0);
                    }
                }
            }
        }
        if (flip == 1) {
            int collIdxPos;
            int j;
            // Room for 45 collision positions, stored as x, y pairs.
            int[] collWhatToDstr = new int[90];
            int[] bb;
            int oa2 = 0;
            // Two passes over the decorators: background layer first, then the rest.
            for (int oa = 0; oa < 2; oa++) {
                XSprite crtSprite;
                // Selects decorators around a square four radii wide centred on the blast;
                // setDecoratorsClip widens it by 100.
                setDecoratorsClip((x >> 8) - (radius << 1), (y >> 8) - (radius << 1), (radius << 1) << 1, (radius << 1) << 1);
                clipDecorators(oa == 0);
                for (int i = 0; i < fixedCount; i++) {
                    collIdxPos = fixedIdx[i];
                    int spriteIdx = (staticDecoratorData[collIdxPos] >> 0) & 255;
                    int animIdx = (staticDecoratorData[collIdxPos] >> 8) & 255;
                    int frameIdx = (staticDecoratorData[collIdxPos] >> 16) & 255;
                    int decPosX = staticDecoratorPos[collIdxPos] & 65535;
                    int decPosY = (staticDecoratorPos[collIdxPos] >> 16) & 65535;
                    // A decorator standing on collision value 3 is hidden with flag 16 and its
                    // position queued; its collision is removed after both passes.
                    if (Map.getCollisionAt(decPosX, decPosY) == 3) {
                        // static collision decorator, destroy it
                        crtSprite = sprites[spriteIdx];
                        bb = crtSprite.RectFrame(animIdx, decPosX, decPosY, frameIdx);
                        if (Utils.collBoxCircle(bb[0], bb[1], bb[2] - bb[0], bb[3] - bb[1], x >> 8, y >> 8, radius)) {
                            setFlagStaticDecorator(collIdxPos, 16);
                            collWhatToDstr[oa2 << 1] = decPosX;
                            collWhatToDstr[(oa2 << 1) + 1] = decPosY;
                            oa2++;
                            Map._bResetCDB = true;
                        }
                    } else {
                        // destructible decorator
                        int destructIdx = getDestructibleArrayIndex(spriteIdx, animIdx);
                        // Decorators already pending destruction, flag 0x20, are skipped.
                        if ((frameIdx & 0x20) == 0) {
                            if (destructIdx != -1) {
                                crtSprite = sprites[spriteIdx];
                                bb = crtSprite.RectFrame(animIdx, decPosX, decPosY, frameIdx);
                                if (Utils.collBoxCircle(bb[0], bb[1], bb[2] - bb[0], bb[3] - bb[1], x >> 8, y >> 8, radius)) {
                                    // Destruction is either delayed through a type 105 entity or
                                    // immediate, drawing the destroyed frame with flag 64.
                                    if (destructibleDecorators[(destructIdx << 2) + 3] == 1) {
                                        setFlagStaticDecorator(collIdxPos, 32);
                                        // delayed destruction entity
                                        Entity tmpEnt = new Entity(105);
                                        // The delayed entity carries the blast's position, frame,
                                        // flip, damage, radius, decorator slot and animation in
                                        // its sData.
                                        tmpEnt.sData[0] = (short) decPosX;
                                        tmpEnt.sData[1] = (short) decPosY;
                                        tmpEnt.sData[2] = (short) frame;
                                        tmpEnt.sData[3] = (short) flip;
                                        tmpEnt.sData[5] = (short) radius;
                                        tmpEnt.sData[4] = (short) dmg;
                                        tmpEnt.sData[6] = (short) collIdxPos;
                                        tmpEnt.sData[7] = (short) animIdx;
                                        tempEntities.addElement(tmpEnt);
                                    } else {
                                        // sparge direct
                                        setFlagStaticDecorator(collIdxPos, 64);
                                        Map._bResetCDB = true;
                                    }

                                    // Destroying animation 0 of sprite 14 sets every type 24
                                    // trigger within half the radius (at least 1) of the blast to
                                    // state 2.
                                    if (animIdx == 0 && spriteIdx == 14) { // activate triggers
                                        int rSize = radius >> 1;
                                        if (rSize <= 0) {
                                            rSize = 1;
                                        }
                                        // Collision shape for Utils.isColliding: a square of side
                                        // 2 * rSize centred on the blast.
                                        byte[] collBB = {2, (byte) -rSize, (byte) -rSize, (byte) (rSize << 1), (byte) (rSize << 1)};
                                        for (j = 0; j < numTriggers; j++) {
                                            if (triggers[j].type != 24) {
                                                continue;
                                            }
                                            if (Utils.isColliding(triggers[j].sData[0],
                                                    triggers[j].sData[1], triggers[j].bData, x >> 8, y >> 8, collBB)) {
                                                triggers[j].state = 2;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // delete explosion collision
            for (int i = 0; i < oa2; i++) {
                // The check repeats because one flood fill in destroyCollision may already have
                // cleared a later queued tile.
                if (Map.getCollisionAt(collWhatToDstr[i << 1], collWhatToDstr[(i << 1) + 1]) == 3) {
                    destroyCollisionAndSavePos(collWhatToDstr[i << 1], collWhatToDstr[(i << 1) + 1]);
                }
            }
            collWhatToDstr = null;
            bb = null;
        }
    }

    /**
     * Maybe drops a pickup in mode 1 when something dies within 600 pixels (150 << 8 << 2 = 153600
     * fixed) of the player. Health comes first, then ammunition, each at most once per 24000 ms.
     */
    public static void spawnLoot(int x, int y) {
        if (gameMode != 1) {
            return;
        }

        // too far
        if (Utils.Distance(player.posX - x, player.posY - y) > 150 << 8 << 2) {
            return;
        }

        int random = Utils.random(100);
        int type = -1;
        long crtTime = SDKCanvas.getInstance().getAppTime();

        // health
        if (player.life <= 50 && random >= 50 && crtTime - lastHealthLootTime > 24000L) {
            // At life 50 or less a drop has a 50 percent chance; the next case gives 90 percent at
            // life 20 or less.
            type = 6;
            lastHealthLootTime = crtTime;
        } else if (player.life <= 20 && random >= 10 && crtTime - lastHealthLootTime > 24000L) {
            type = 6;
            lastHealthLootTime = crtTime;
        } // ammunition
        else if (!Utils.isFlagSet(levels[currentLevel][6], 2)) {
            // The first weapon that is empty, or low (at most half of bData[4]) and passing the
            // random check, ends the search; only class type 0 yields ammunition, class type 1 is
            // never considered.
            for (int i = 0; i < player.numWeapons; i++) {
                // skip weapons with enough ammo, melee weapons, or if ammo was dropped recently
                if ((player.weaponAmmunition[i] != 0
                        && (player.weaponAmmunition[i] > (player.weaponClass[i].bData[4] >> 1) || random < 50))
                        || player.weaponClass[i].bData[0] == 1 || crtTime - lastAmmoLootTime <= 24000L) {
                    continue;
                }
                switch (player.weaponClass[i].bData[0]) {
                    case 0:
                        type = 0;
                        lastAmmoLootTime = crtTime;
                        break;
                    default:
                        break;
                }
                break;
            }
        }

        if (type == -1) {
            return;
        }
        // Places the pickup on the nearest tile of collision 15 within 50 tiles; the result packs
        // the row in the high 16 bits and the column in the low.
        int pos = findColision(x >> 8, y >> 8, 50, 15);
        Entity loot = new AnimatedEntity(25);
        loot.posX = Map.collision_tile_h * (pos & 255) << 8;
        loot.posY = Map.collision_tile_w * (pos >> 16) << 8;
        loot.state = type;
        tempEntities.addElement(loot);

    }

    /**
     * Starts the animation at a random frame in its first half.
     */
    public static void spawnTempAnimationWithRandomFrame(int x, int y, int spriteIdx, int animIdx) {
        AnimatedEntity newAni = spawnTempAnimation(x, y, spriteIdx, animIdx);
        newAni.animator._crt_aframe = Utils.random(sprites[spriteIdx].GetAnimLength(animIdx) >> 1);
    }

    /**
     * Creates a one-shot type 104 animation at a fixed point position and queues it for update and
     * drawing.
     */
    public static AnimatedEntity spawnTempAnimation(int x, int y, int spriteIdx, int animIdx) {
        AnimatedEntity newAni = new AnimatedEntity(104);
        newAni.posX = x;
        newAni.posY = y;
        newAni.animator._sprite = spriteIdx;
        newAni.animator._flags |= 0x800;
        newAni.animator.SetCrtAnim(animIdx);
        tempEntities.addElement(newAni);
        return newAni;
    }

    public static void activateAssist(int x, int y, int lastX, int lastY, int radius) {
    }

    /**
     * Activates each idle barrack within radius pixels unless it stands inside the frame of a
     * decorator flagged 0x40. The decorators tested are those selected by clipDecorators inside
     * the current rectClip.
     */
    public static void activateBarracks(int x, int y, int radius) {
        int totalCover;
        for (int j = 0; j < numBarracks; j++) {
            if (barracks[j].state != 0) {
                continue;
            }
            int bX = barracks[j].posX >> 8;
            int bY = barracks[j].posY >> 8;
            if (Utils.Distance(x - bX, y - bY) >= radius) {
                continue;
            }
            int decIdx;
            XSprite crtSprite;
            int[] decArray;
            totalCover = 1;
            for (int o = 0; o < 2; o++) {
                clipDecorators(o == 0);
                if (totalCover == 0) {
                    break;
                }
                for (int i = 0; i < fixedCount; i++) {
                    decIdx = fixedIdx[i];
                    int spriteIdx = (staticDecoratorData[decIdx] >> 0) & 255;
                    int animIdx = (staticDecoratorData[decIdx] >> 8) & 255;
                    int frameIdx = (staticDecoratorData[decIdx] >> 16) & 255;
                    int decX = staticDecoratorPos[decIdx] & 65535;
                    int decY = (staticDecoratorPos[decIdx] >> 16) & 65535;
                    crtSprite = sprites[spriteIdx];
                    decArray = crtSprite.RectFrame(animIdx, decX, decY, frameIdx);

                    // decorators flagged 0x40 block barracks
                    if ((frameIdx & 0x40) != 0) {
                        if (bX >= decArray[0] && bX <= decArray[2] && bY >= decArray[1] && bY <= decArray[3]) {
                            totalCover = 0;
                            break;
                        }
                    }
                }    //i                        
            }   // o  
            if (totalCover != 0) {
                barracks[j].activateBarrack(x, y);
            }
        }   // j   barrack count
        activateAssist(x, y, player.posX >> 8, player.posY >> 8, radius);

    }

    /**
     * Creates a type 103 grenade flying from (x, y) to (dstX, dstY), raised by height. bData[2] is
     * the step count, distance / 1500 for type 1 and / 3000 otherwise, at least 1. For type 0 over
     * 9000, the count is 3, iData[5] is (300 * 3000) >> 8 = 3515 and iData[6] is 7030 / 3 = 2343.
     */
    public static AnimatedEntity createGrenade(int x, int y, int dstX, int dstY, int height, int frame, int type) {
        AnimatedEntity newGrnd = new AnimatedEntity(103);
        newGrnd.animator.SetCrtFrame(GRENADE_FRAME_ORIENTATION_MAPPING[frame]);
        newGrnd.bData[0] = 3;				//base orientation
        newGrnd.bData[1] = 0;				// current orientation
        newGrnd.bData[3] = 1;				// parabola-linear
        newGrnd.iData[0] = x;				// initial position
        newGrnd.iData[1] = y;
        newGrnd.iData[7] = newGrnd.iData[4] = height;	// HEIGHTs
        newGrnd.iData[2] = dstX - x;		// grenade must follow this vector
        newGrnd.iData[3] = dstY - (y - height);
        int dist = Utils.Distance(newGrnd.iData[2], newGrnd.iData[3]);
        newGrnd.bData[2] = (byte) (dist / (type == 1 ? 1500 : 3000));
        if (newGrnd.bData[2] == 0) {
            newGrnd.bData[2] = 1;      // must not be 0, used as a divisor
        }
        newGrnd.iData[5] = newGrnd.iData[8] = ((type == 1 ? 240 : 300) * 3000) >> 8;
        newGrnd.iData[6] = (newGrnd.iData[5] << 1) / newGrnd.bData[2];
        newGrnd.bData[4] = (byte) type;
        tempEntities.addElement(newGrnd);
        return newGrnd;
    }

    /**
     * First weapon class whose bData[0] equals type, or null when none is loaded.
     */
    public static Entity getWeaponClassByType(int type) {
        for (int i = 0; i < numWeponClasses; i++) {
            if (weaponClasses[i].bData[0] == type) {
                return weaponClasses[i];
            }
        }
        return null;
    }

    /**
     * Draws string 216 wrapped and centred near the top, in font 1.
     */
    public void drawEndLevelHeader(SDKGraphics graph) {
        SDKUtils.setFont(fonts[1]);
        string = SDKUtils.getString(216, string);
        wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, 320, (short) 124);
        SDKUtils.drawWrappedString(string, wrapOffsets, 1, wrapOffsets[0], 160, 41, 17);
    }

    /**
     * Lists achievements earned this level or since the continue, three per page. The index starts
     * at -3 * page, so page 1 draws the 4th to 6th entries. Level achievements also show the level
     * name, and levels without flag 8 are left out.
     */
    public void drawEndLevelAchievements(SDKGraphics graph, int startY) {
        // determine index where we start and valius on what to base our position 
        final int ACHIEVEMENT_START_IDX = -1 * (endLevelAchievementsPage * 3);
        int xPos = 38;
        int yPos = startY;
        int index = ACHIEVEMENT_START_IDX;
        SDKUtils.setFont(fonts[0]);

        for (int i = 0; i < achievementCount; i++) {
            // draw the new ones
            if (!continueAchievementCompleted[i]) {
                // don't draw completed achievements from the menu
                if (beforeLevelAchievementCompleted[i] || !achievementCompleted[i]) {
                    continue;
                }
            }
            index++;
            // if we are on index 0, 1, 2 we can start drawing 
            if (index > 3) {
                return;
            }
            if (index > 0) {
                string = SDKUtils.getString(achievementName[i], string);
                stringBuffer.setLength(0);
                stringBuffer.append(string);
                if (i >= 18) {
                    if (!Utils.isFlagSet(levels[i - 18][6], 8) || i == 21 || i == 23) {
                        index--;
                        continue;
                    } else if ((i == 22 && achievementCompleted[21] == false)
                            || (i == 24 && achievementCompleted[23] == false)) {
                        // dependency needed check
                        continue;
                    }
                    stringBuffer.append("\"");
                    string = SDKUtils.getString(levels[i - 18][4], string);
                    stringBuffer.append(string);
                    stringBuffer.append("\"");
                }
                sprites[10].DrawFrame(5, 118, yPos, 0);
                wrapOffsets = SDKUtils.wrapString(stringBuffer, wrapOffsets, 280, (short) 124);
                SDKUtils.drawWrappedString(stringBuffer, wrapOffsets, 1, wrapOffsets[0], xPos, yPos + 21 - 4, 6);
                yPos += 18 + 25;
            }
        }
    }

    /**
     * Draws a play frame. End-of-level pages are drawn alone. Otherwise it draws the map and the
     * sorted scene, then the mode's HUD. Overlays follow in order: pause, level complete, dialog,
     * tutorial, achievement banner, save indicator, transition and fade.
     */
    public void drawGame(SDKGraphics graph) {

        if (playState == 9) {
            XSprite.setTempDrawScaled(false);
            drawEndLevelHeader(graph);
            menu.drawObjectivesStartingFrom(graph, 83, false);
            drawSoftkeys(graph);
            XSprite.restoreDrawScaled();

            return;
        }

        if (playState == 11) {
            XSprite.setTempDrawScaled(false);
            drawEndLevelHeader(graph);
            drawEndLevelAchievements(graph, 83);
            drawSoftkeys(graph);
            XSprite.restoreDrawScaled();
            return;
        }
        graph.setClip(0, 0, 320, 240);
        Map.CDB_Draw(graph);

        XSprite.SetGraphics(graph);
        SDKUtils.setFont(fonts[0]);
        switch (gameMode) {
            case 2:

                XSprite.setDrawScaled(true);
                drawEntities(graph);
                // In play state 12 the whole screen is hatched over and nothing else is drawn.
                if (playState == 12) {
                    fakeFillRect(graph, 0, 0, 320, 240);
                    return;
                }
                if (!Utils.isFlagSet(levels[currentLevel][6], 16)) {
                    drawBombingHud(graph);
                }
                drawCinematicBars(graph);
                drawSoftkeys(graph);
                drawBombingTarget(graph);
                break;
            case 3:
                XSprite.setDrawScaled(true);
                drawEntities(graph);
                if (!scopeDraw) {
                    XSprite.setTempDrawScaled(false);
                    drawCinematicBars(graph);
                    drawSoftkeys(graph);
                    drawSniper(graph);
                    drawSniperHud(graph);
                    XSprite.restoreDrawScaled();
                }
                break;

            default:
                // The shotgun cone shows only when no stealth kill is offered and the player is
                // not at a machine gun.
                if (player.getWeponType() == 2 && player.state != 8
                        && !player.canStealthKill && !player.canComboStealthKill) {
                    drawShotgunArea(graph);
                }
                for (int i = 0; i < numAreaEnemies; i++) {
                    enemies[areaEnemies[i]].drawTargetGrenade(graph);
                }
                drawFireRange(graph);

                if (player.target != null) {
                    // In aiming mode 1 the target is drawn under the entities, otherwise over
                    // them.
                    if (player.target.mode == 1) {
                        player.target.draw(graph);
                        drawEntities(graph);
                    } else {
                        drawEntities(graph);
                        player.target.draw(graph);
                    }
                }
                if (playState == 0 || (playState == 4 && dialogMode == 7) || playState == 1) {
                    if (playState != 1) {
                        drawHud(graph);
                    }
                }
                drawCinematicBars(graph);
                if ((playState == 0 || (playState == 4 && dialogMode == 7) || playState == 1) && raceLevel && raceTime >= 0) {
                    Object cr = SDKUtils.getFont();
                    SDKUtils.setFont(fonts[0]);
                    convertTimeIntoString(raceTime, stringBuffer);
                    SDKUtils.drawString(stringBuffer, 320 >> 1, 0, 1);
                    SDKUtils.setFont(cr);
                }
                drawSoftkeys(graph);
                break;
        }
        // Pause overlay: string 8 centred over the hatched screen.
        if (playState == 2) {
            fakeFillRect(graph, 0, 0, 320, 240);
            string = SDKUtils.getString(8, string);
            SDKUtils.setFont(fonts[1]);
            SDKUtils.drawString(string, 160, 120, 3);
            drawSoftkeys(graph);
            return;
        }
        if (playState == 10) {
            fakeFillRect(graph, 0, 0, 320, 240);
            string = SDKUtils.getString(216, string);
            SDKUtils.setFont(fonts[1]);
            XSprite.setTempDrawScaled(false);
            graph.setColor(0);
            fakeFillRect(graph, 0, 117, 320, 40);
            sprites[10].DrawFrame(0, 20, 146, 0);
            XSprite.restoreDrawScaled();
            drawSoftkeys(graph);
            SDKUtils.drawString(string, 160, 120, 3);
            return;
        }
        // Dialogs are hidden while the sniper scope covers the screen.
        if (playState == 3 && (gameMode != 3 || scopeDraw || !sniperScopeOn)) {
            drawDialog(graph);
        }
        if (playState == 4 && (gameMode != 3 || scopeDraw || !sniperScopeOn)) {
            // animation tutorial
            if (Camera.state == 0) {
                XSprite.setTempDrawScaled(false);
                // Once its animation has ended the tutorial frame blinks, shown 7 of every 14
                // frames.
                if (!hudAnimator.IsCrtAnimEnded() || ((hudModel[5]++) % 14) < 7) {
                    if (dialogMode == 7) {
                        hudAnimator.DrawCrtAnimOnScreenCoordinates(graph, tutorialBoxX, tutorialBoxY);
                    } else {
                        hudAnimator.DrawCrtAnim(graph, tutorialBoxX, tutorialBoxY);
                    }
                }

                XSprite.restoreDrawScaled();
                // text box tutorial
                if (hudAnimator.IsCrtAnimEnded()) {
                    drawDialog(graph);
                }
            }
        }
        // draw achievement notification message if necessary
        if (lastCompletedAchievementIDX != -1) {
            // Level achievement banners are dropped in level 6 without drawing.
            if (currentLevel == 6 && lastCompletedAchievementIDX >= 18) {
                lastCompletedAchievementIDX = -1;
                return;
            } else {
                if (achievementDisplayTime == -1) {
                    achievementDisplayTime = SDKCanvas.getInstance().getAppTime();
                }
                // The banner stays for 6000 ms of app time from its first draw.
                if (SDKCanvas.getInstance().getAppTime() < achievementDisplayTime + 6000) {
                    graph.setColor(0);
                    fakeFillRect(graph, 0, 20, 320, 57);
                    XSprite.setTempDrawScaled(false);
                    sprites[10].DrawFrame(0, 20, 49, 0);
                    XSprite.restoreDrawScaled();

                    string = SDKUtils.getString(achievementName[lastCompletedAchievementIDX], string);
                    stringBuffer.setLength(0);
                    stringBuffer.append(string);
                    if (lastCompletedAchievementIDX >= 18) {
                        // level name
                        stringBuffer.append("\"");
                        string = SDKUtils.getString(levels[currentLevel][4], string);
                        stringBuffer.append(string);
                        stringBuffer.append("\"");

                    }
                    SDKUtils.setFont(fonts[0]);
                    wrapOffsets = SDKUtils.wrapString(stringBuffer, wrapOffsets, 280, (short) 124);
                    SDKUtils.drawWrappedString(stringBuffer, wrapOffsets, 1, wrapOffsets[0], 178, 55, 3);
                    string = SDKUtils.getString(47, string);
                    SDKUtils.setFont(fonts[0]);
                    SDKUtils.drawString(string, 160, 20, 17);
                } else {
                    lastCompletedAchievementIDX = -1;
                    achievementDisplayTime = -1;
                }
            }//else
        }

        // The save icon blinks: saveTimer 40 gives 40 / 5 = 8 and 8 % 3 = 2, shown, while 34 to 30
        // give 6 % 3 = 0, hidden.
        if ((saveTimer / 5) % 3 > 0) {
            XSprite.setTempDrawScaled(false);
            sprites[7].DrawFrame(45, 16, 9, 0);
            XSprite.restoreDrawScaled();
        }
        if (saveTimer > 0) {
            SDKUtils.setFont(fonts[0]);
            string = SDKUtils.getString(319, string);
            SDKUtils.drawString(string, 31, 6, 6);
        }
        XSprite.setTempDrawScaled(false);
        // The transition and the black fade are drawn last, over everything else.
        if (playState == 6 || playState == 7) {
            menu.drawTransitionAnimation(graph);
        }
        if (faded) {
            clearScreen(graph, 0);
        }
        XSprite.restoreDrawScaled();
    }

	/**
	 * Draws the damage area frame for the player's orientation and the two edge lines of the cone
	 * in dark red.
	 */
	public static void drawShotgunArea(SDKGraphics graphics) {
		if (playState == 0) {
			int posX = (player.posX >> 8) - Camera.posX;
			int posY = (player.posY >> 8) - Camera.posY;
			sprites[10].DrawFrame(Character.F_SHOTGUN_DAMAGE_AREA[player.orientation], posX, posY, 0);
			graphics.setColor(0x990000);
			graphics.drawLine(posX + SHOTGUN_LEFT_LINE_OFFSET_X[player.orientation], posY + SHOTGUN_LEFT_LINE_OFFSET_Y[player.orientation], posX, posY);
			graphics.drawLine(posX + SHOTGUN_RIGHT_LINE_OFFSET_X[player.orientation], posY + SHOTGUN_RIGHT_LINE_OFFSET_Y[player.orientation], posX, posY);
		}
	}

	/**
	 * Bars grow 3 pixels per frame while below 13, so they settle at 15 pixels top and bottom.
	 */
	public static void drawCinematicBars(SDKGraphics graphics) {
		if ((playState == 1) || forceCinematicBars) {
			if (cinematicBarHeight < 13)
				cinematicBarHeight += 3;
			fakeFillRect(graphics, 0, 0, 320, cinematicBarHeight);
			fakeFillRect(graphics, 0, 240 - cinematicBarHeight, 320, cinematicBarHeight);
		}
	}

	/**
	 * Selects background layer decorators over the current rectClip and draws them sorted by
	 * weight, which for layer 0 is their load order.
	 */
	public static void drawCDBEntities() {
		int idx;
		clipDecorators(true);
		Utils.QuickSort(fixedWeights, fixedIdx, 0, fixedCount - 1);
		for (idx = 0; idx < fixedCount; idx++)
			drawStaticDecorator(fixedIdx[idx]);
	}

	/**
	 * Selects decorators and entities around the screen, sorts each list by weight and merges
	 * them, so objects lower on screen draw over those above within a layer.
	 */
	public static void drawEntities(SDKGraphics graphics) {
		int idx1, idx2;
		XSprite.SetGraphics(graphics);
		setDecoratorsClip(Camera.posX, Camera.posY, 320, 240);
		clipDecorators(false);
		Utils.QuickSort(fixedWeights, fixedIdx, 0, fixedCount - 1);
		clipDynamicEntities();
		Utils.QuickSort(dynamicWeights, dynamicIdx, 0, dynamicCount - 1);
		for (idx2 = 0, idx1 = 0; idx2 < fixedCount && idx1 < dynamicCount; ) {
			// On equal weights the dynamic entity draws first and the decorator over it.
			if (fixedWeights[idx2] < dynamicWeights[idx1])
				drawStaticDecorator(fixedIdx[idx2++]);
			else
				drawDynamicEntity(idx1++, graphics);
		}
		while (idx2 < fixedCount)
			drawStaticDecorator(fixedIdx[idx2++]);
		while (idx1 < dynamicCount)
			drawDynamicEntity(idx1++, graphics);
	}

	/**
	 * Decodes a packed reference: class bit in the low 16 bits chooses the array, the high 16 bits
	 * the index.
	 */
	public static void drawDynamicEntity(int idx, SDKGraphics graphics) {
		int classId = dynamicIdx[idx] & 0xffff;
		int objIndex = (dynamicIdx[idx] >> 16) & 0xffff;
		switch (classId) {
		case 1:
			player.draw(graphics);
			break;
		case 2:
			enemies[objIndex].draw(graphics);
			break;
		case 4:
			entities[objIndex].draw(graphics);
			break;
		case 8:
			((Entity)tempEntities.elementAt(objIndex)).draw(graphics);
			break;
		case 16:
			allies[objIndex].draw(graphics);
			break;
		case 32:
			machineguns[objIndex].draw(graphics);
			break;
		case 64:
			hidingPlaces[objIndex].draw(graphics);
			break;
		case 128:
			explodables[objIndex].draw(graphics);
			break;
		}
	}

	public static void drawStaticDecorator(int idx) {
		int		posX = staticDecoratorPos[idx] & 0xffff;
		int		posY = (staticDecoratorPos[idx] >> 16) & 0xffff;

    	// Animated decorators draw through their matching animator and advance only when drawn;
    	// flag 0x10 hides them.
    	if (isDecoratorAnimated(idx)) {
			if ((((staticDecoratorData[idx] >> 16) & 0xff) & 0x10) == 0)
				for (int i = 0; i < 12; i++) {
					if (decoratorsAnimID[i] == idx) {
						decoratorsAnim[i].DrawCrtAnim(XSprite._g, posX, posY);
						decoratorsAnim[i].UpdateCrtAnim();
						return;
					}
				}
			return;
		} else {
			int spriteSet = (staticDecoratorData[idx] >> 0) & 0xff;
			int frame = (staticDecoratorData[idx] >> 8) & 0xff;
			int flags = (staticDecoratorData[idx] >> 16) & 0xff;
			// Flag 0x40 draws the destroyed frame from the destruction table; flag 0x10 without it
			// draws nothing.
			if ((flags & 0x40) != 0) {
				idx = getDestructibleArrayIndex(spriteSet, frame);
				if (idx == -1)
					return;
				sprites[spriteSet].DrawFrame(destructibleDecorators[4 * idx + 2], posX - Camera.posX, posY - Camera.posY, flags);
			} else if ((flags & 0x10) == 0)
				sprites[spriteSet].DrawFrame(frame, posX - Camera.posX, posY - Camera.posY, flags);
		}
	}

	/**
	 * In levels 7 and 8 draws five nested ellipses, 160 by 80 shrinking inward, around each
	 * animated decorator, fading from bright to dark green.
	 */
	public static void drawFireRange(SDKGraphics graphics) {
		int i, k;

		if ((currentLevel != 7) && (currentLevel != 8))
			return;
		for (i = 0; i < 12; i++) {
			if (decoratorsAnim[i] != null) {
				int posX = staticDecoratorPos[decoratorsAnimID[i]] & 0xffff;
				int posY = (staticDecoratorPos[decoratorsAnimID[i]] >> 16) & 0xffff;
				int colors[] = { 0xAACC22, 0x95AC27, 0x7F8C2D, 0x696B33, 0x534A39 };
				for (k = 0; k < 5; k++) {
					graphics.setColor(colors[k]);
					graphics.drawArc(posX - Camera.posX - 80 + k * 1, posY - Camera.posY - 40 -5 + k * 1, 160 - k * 2 * 1,
							80 - k * 2, 0, 360);
				}
			}
		}
	}

    /**
     * Draws the crosshair, then each target marker by state: frame 0 flying in, 21 or 22 once
     * arrived (22 when the crosshair is within 20 pixels), and 1 when destroyed. Level flag 16
     * hides the markers.
     */
    private void drawBombingTarget(SDKGraphics graphics) {
		int	idx;

		if (hideTarget)
			return;
		XSprite.setTempDrawScaled(false);
		sprites[5].DrawFrame(24, targetX >> 8, targetY >> 8, 0);
		if (!Utils.isFlagSet(levels[currentLevel][6], 16) && bombingTargetsFlags != null && bombingTargetsAnims != null)
			for (idx = 0; idx < bombingTargetsAnims.length >> 1; idx++)
				if (bombingTargetsFlags[idx] == 1)
					sprites[5].DrawFrame(0, bombingTargetsAnims[2 * idx] >> 8, bombingTargetsAnims[2 * idx + 1] >> 8, 0);
				else if (bombingTargetsFlags[idx] == 2)
					if (Utils.Distance((targetX >> 8) - (bombingTargets[2 * idx] - Camera.posX),
							(targetY >> 8) - (bombingTargets[2 * idx + 1] - Camera.posY)) > 20)
						sprites[5].DrawFrame(21, bombingTargets[2 * idx] - Camera.posX,
								bombingTargets[2 * idx + 1] - Camera.posY, 0);
					else
						sprites[5].DrawFrame(22, bombingTargets[2 * idx] - Camera.posX,
								bombingTargets[2 * idx + 1] - Camera.posY, 0);
				else if (bombingTargetsFlags[idx] == 3)
					sprites[5].DrawFrame(1, bombingTargets[2 * idx] - Camera.posX,
							bombingTargets[2 * idx + 1] - Camera.posY, 0);
		XSprite.restoreDrawScaled();
	}

	private void clearScreen(SDKGraphics graphics, int color) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 240);
	}

	/**
	 * Formats seconds as mm:ss with leading zeros: 125 gives 02:05.
	 */
	public static void convertTimeIntoString(int time, TextBuffer string) {
		int minutes, seconds;

		string.setLength(0);
		minutes = time / 60;
		seconds = time % 60;
		if (minutes < 10)
			string.append("0");
		string.appendInt(minutes);
		string.append(":");
		if (seconds < 10)
			string.append("0");
		string.appendInt(seconds);
	}

    /**
     * Records the position first, so the removal is saved with the level; room for 64 positions.
     */
    public static boolean destroyCollisionAndSavePos(int x, int y)
	{
		destroyedCollisionsPosX[numDestroyedCollisions] = (short)x;
		destroyedCollisionsPosY[numDestroyedCollisions] = (short)y;
		numDestroyedCollisions++;
		return destroyCollision(x, y);
	}

    /**
     * Flood fill: turns a tile of collision 3 into 15 and spreads to the four neighbours a tile
     * away. Returns true if the starting tile was 3.
     */
    public static boolean destroyCollision(int x, int y)
	{
		boolean destroyed = false;
		if (Map.getCollisionAt(x, y) == 3)
		{
			Map.setCollisionAt(x, y, 15);
			destroyCollision(x - Map.collision_tile_w, y);
			destroyCollision(x + Map.collision_tile_w, y);
			destroyCollision(x, y - Map.collision_tile_h);
			destroyCollision(x, y + Map.collision_tile_h);
			destroyed = true;
		}
		return destroyed;
	}

    public static boolean isCollisionPassable(int x, int y) {
		return Map.getCollisionAt(x, y) == 15;
	}

    public static boolean isCollisionCover(int x, int y)
	{
		return Map.getCollisionAt(x, y) == 1;
	}

    // Walks the tile line from (x1, y1) to (x2, y2); returns (y << 16) | x of the first tile of the given type, or -1
    public static int getFirstCollision(int x1, int y1, int x2, int y2, int type)
	{
		// Coordinates are tile units; i is the flat index into the collision map, moved in step
		// with x and y.
		int x = x1;
		int y = y1;
		int dx = x2 - x1;
		int dy = y2 - y1;
		int dx2 = dx > 0 ? 1 : (dx < 0 ? -1 : 0);
		int dy2 = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
		int i = y * Map._coll_map_tw + x;
		int i2 = dy2 * Map._coll_map_tw;
		int longest = Math.abs(dx);
		int shortest = Math.abs(dy);
		// Steps along the longer axis one tile at a time, stepping the other axis when the error
		// term reaches 0, as in Bresenham's line algorithm.
		if(longest > shortest)
		{
			int numerator = shortest - longest;
			for(;;)
			{
				// The start tile is tested too, so a line starting inside a matching tile returns
				// it at once.
				if(Map.getCollision(i) == type)
				{
					return (y << 16) | x;
				}
				else if(x == x2)
				{
					return -1;
				}
				if(numerator >= 0)
				{
					numerator -= longest;
					y += dy2;
					i += i2;
				}
				x += dx2;
				numerator += shortest;
				i += dx2;
			}
		}
		else
		{
			// Same walk with y as the long axis; the search ends on the last row even if x has not
			// yet reached x2.
			int numerator = longest - shortest;
			for(;;)
			{
				if(Map.getCollision(i) == type)
				{
					return (y << 16) | x;
				}
				else if(y == y2)
				{
					return -1;
				}
				if(numerator >= 0)
				{
					numerator -= shortest;
					x += dx2;
					i += dx2;
				}
				y += dy2;
				numerator += longest;
				i += i2;
			}
		}
    }

    /**
     * Looks for cover tiles (value 1) within 24 tiles of a point three quarters of the way from
     * (x, y) toward (x1, y1), both fixed point, then returns the first open tile beyond that
     * cover, packed (row << 16) | column, or -1.
     */
    public static int getCoverPosition(int x1, int y1, int x, int y)
	{
		int p = findColision((3 * x1 + x) >> 10, (3 * y1 + y) >> 10, 24, 1);
		if(p == -1)
		{
			return -1;
		}
		return findCoverLimit((x >> 8) / Map.collision_tile_h, (y >> 8)/ Map.collision_tile_w, p & 0xFF, p >> 16);
    }

    /**
     * Searches outward from the tile under (x, y) for a tile with the given collision, alternating
     * sides as the ring grows, up to range tiles. Returns (row << 16) | column or -1; bounds are
     * checked only against the map size and a negative column.
     */
    public static int findColision(int x, int y, int range, int collision)
	{
		int h = x / Map.collision_tile_h;
		int w = y / Map.collision_tile_w;
		int z = w * Map._coll_map_tw + h;
		int signum = -1;
		for (int i = 1; i < range; i++)
		{
			for (int j = 1; j < i; j++)
			{
				z = (w + signum * j) * Map._coll_map_tw + h;
				if ((z < Map._coll_map_size) && h >= 0
						&& Map.getCollision(z) == collision)
				{
					return ((w + signum * j) << 16) | h;
				}
				z = (w + signum * (i - 1)) * Map._coll_map_tw + (h + signum * j);
				if ((z < Map._coll_map_size) && h + signum * j >= 0
						&& Map.getCollision(z) == collision)
				{
					return ((w + signum * (i - 1)) << 16) | (h + signum * j);
				}
			}

			h += signum * (i - 1);
			w += signum * (i - 1);
			signum = -signum;
		}
		return -1;
	}

	/**
	 * Walks up to nine tiles from the cover tile, away from the start tile, and returns the first
	 * open tile (collision 15), or -1.
	 */
	private static int findCoverLimit(int x1, int y1, int x, int y)
	{
		int h = x > x1 ? 1 : (x < x1 ? -1 : 0);
		int w = y > y1 ? 1 : (y < y1 ? -1 : 0);

		for (int i = 1; i < 10; i++)
		{
			int	tempX = x + h * i;
			int	tempY = y + w * i;
			if (Map.getCollision(tempY * Map._coll_map_tw + tempX) == 15)
				return (tempY << 16) | tempX;
		}
		return -1;
	}

    /**
     * Arguments are pixels; true when a tile of the given collision lies on the tile line between
     * the two points.
     */
    public static boolean isSomethingInBetween(int x1, int y1, int x2, int y2, int type)
	{
		return getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, type) != -1;
	}

	/**
	 * Example for orientation 4, Y factor 256 and X factor 0: the test is 256 * (targety - y) >=
	 * 0, so targets level with or below the point pass.
	 */
	public static boolean isInSight(int x, int y, int orientation, int targetx, int targety) {
		// True when the target lies in the half-plane in front of (x, y) for the given orientation
		return Y_ORIENTATION_FACTOR[orientation] * (targety - y) >= -(X_ORIENTATION_FACTOR[orientation] << 1) * (targetx - x);
	}

	/**
	 * Collision 0 blocks sight: true when no such tile lies on the tile line between the points.
	 */
	public static boolean isVisible(int x1, int y1, int x2, int y2) {
		return getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, 0) == -1;
	}

	/**
	 * True when a collision 0 tile lies between the points.
	 */
	public static boolean collideBullet(int x1, int y1, int x2, int y2)
	{
		int longest = getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, 0);
		if(longest == -1)
		{
			return false;
		}
		return true;
    }

    /**
     * A bullet stops at cover only if the first cover tile on its path is within two tiles of the
     * shooter on at least one axis and a straight run of cover joins it to the shooter's row or
     * column. A hit can spawn a dust animation two tiles above.
     */
    public static boolean collideBulletWithCover(int x1, int y1, int x2, int y2, boolean decalEffect)
    {
		int x1_t = x1 / Map.collision_tile_h;
		int y1_t = y1 / Map.collision_tile_w;
		int x2_t = x2 / Map.collision_tile_h;
		int y2_t = y2 / Map.collision_tile_w;
		int collision = getFirstCollision(x1_t, y1_t, x2_t, y2_t, 1);
		if (collision == -1)
			return false;

		int x3_t = collision & 0xFFFF;
		int y3_t = (collision >> 16) & 0xFFFF;
		if (Math.abs(y3_t - y1_t) > 2 && Math.abs(x3_t - x1_t) > 2)
			return false;
		if (isCoverLine(x3_t, y1_t, x3_t, y3_t))
		{
			// animation
			if (decalEffect)
				spawnTempAnimation(x3_t * Map.collision_tile_h << 8, ((y3_t - 2) * Map.collision_tile_w) << 8, 8, BULLET_DUST_ANIM[getBulletOrientation(x2_t, y2_t, x1_t, y1_t)]);
			return true;
		}
		else if (isCoverLine(x1_t, y3_t, x3_t, y3_t)) {
			// animation
			if (decalEffect)
				spawnTempAnimation(x3_t * Map.collision_tile_h << 8, (((y3_t - 2) * Map.collision_tile_w) << 8), 8, BULLET_DUST_ANIM[getBulletOrientation(x2_t, y2_t, x1_t, y1_t)]);
			return true;
		}
		return false;
    }

	/**
	 * Only checks a straight run: the column x1 from y1 to y2 when x1 equals x2, otherwise row y1
	 * from x1 to x2. True when every tile is cover (1).
	 */
	public static boolean isCoverLine(int x1, int y1, int x2, int y2)
	{
		int tmp;

		if (x1 > x2)
		{
			tmp = x1;
			x1 = x2;
			x2 = tmp;
		}
		if (y1 > y2)
		{
			tmp = y1;
			y1 = y2;
			y2 = tmp;
		}
		int i = y1 * Map._coll_map_tw + x1;
		if (x1 == x2)
		{
			for (int j = y1; j <= y2; j++)
			{
				if (Map.getCollision(i) != 1)
					return false;
				i += Map._coll_map_tw;
			}
		}
		else
		{
			for (int j = x1; j <= x2; j++)
			{
				if (Map.getCollision(i) != 1)
					return false;
				i++;
			}
		}
		return true;
	}

    public static int getBulletOrientation(int x1, int y1, int x2, int y2)
	{
		return getOrientation(x1 - x2, y1 - y2);
	}

	/**
	 * Without tooClose, looks one and two tiles ahead in the facing direction for cover. With it,
	 * scans the 5 by 5 tile block around the position. Coordinates are pixels.
	 */
	public static boolean canCover(int x, int y, int orientation, boolean tooClose)
	{
		if (!tooClose)
		{
			int	h = x / Map.collision_tile_h;
			int	z = (y / Map.collision_tile_w) * Map._coll_map_tw + h;
			int firstStep = X_ORIENTATION_DX_FACTOR[orientation] + Y_ORIENTATION_DY_FACTOR[orientation] * Map._coll_map_tw;
			for (int i = 0; i < 2; i++)
			{
				z += firstStep;
				if (z > 0 && z < Map._coll_map_size && Map.getCollision(z) == 1)
					return true;
			}
		}
		else
		{
			int h = (x / Map.collision_tile_h) - 2;
			int z = ((y / Map.collision_tile_w) - 2) * Map._coll_map_tw + h;
			int range = 4;
			for (int i = 0; i <= range; i++)
			{
				for (int j = 0; j <= range; j++)
				{
					if (z + j > 0 && z + j < Map._coll_map_size && Map.getCollision(z + j) == 1)
						return true;
				}
				z += Map._coll_map_tw;
			}
		}
		return false;
	}

    public static int getCollisionPosition(int x1, int y1, int x2, int y2, int collision)
    {
    	return getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, collision);
    }

	/**
	 * Eight 45 degree sectors from the cosine with the up vector, scaled by 256; 97 and 237 are
	 * about 256 times cos 67.5 and 22.5 degrees. (0, -10) gives cos 256 and sector 0; (10, 0)
	 * gives cos 0 with x > 0 and sector 2.
	 */
	static int getOrientation(int x, int y)
	{
		int sol = 0;
		int norm = Utils.Distance(x, y);
		if (norm > 0)
		{
			int cos = (-y << 8) / norm;
			if (cos < 97 && cos > -97 && x > 0)
				sol = 2;
			else if (cos < 97 && cos > -97 && x < 0)
				sol = 6;
			else if (cos <= -237)
				sol = 4;
			else if (cos >= 237)
				sol = 0;
			else if (cos >= 97 && cos < 237 && x > 0)
				sol = 1;
			else if (cos >= 97 && cos < 237 && x < 0)
				sol = 7;
			else if (cos <= -97 && cos > -237 && x > 0)
				sol = 3;
			else if (cos <= -97 && cos > -237 && x < 0)
				sol = 5;
		}
		return sol;
	}

	/**
	 * Sixteen sectors of 22.5 degrees, numbered clockwise from 0 straight up; 49, 140, 212 and 250
	 * are roughly 256 times the cosines of the sector borders. A zero vector returns 0.
	 */
	static int getExtendedOrientation(int x, int y)
	{
		int sol = 0;
		int norm = Utils.Distance(x, y);
		if (norm > 0)
		{
			int cos = (-y << 8) / norm;
			if (cos > -49 && cos < 49 && x > 0)
				sol = 4;
			else if (cos > -49 && cos < 49 && x < 0)
				sol = 12;
			else if (cos <= -250)
				sol = 8;
			else if (cos >= 250)
				sol = 0;
			else if (cos >= 49 && cos < 140 && x > 0)
				sol = 3;
			else if (cos >= 140 && cos < 212 && x > 0)
				sol = 2;
			else if (cos >= 212 && cos < 250 && x > 0)
				sol = 1;
			else if (cos >= 49 && cos < 140 && x < 0)
				sol = 13;
			else if (cos >= 140 && cos < 212 && x < 0)
				sol = 14;
			else if (cos >= 212 && cos < 250 && x < 0)
				sol = 15;
			else if (cos <= -49 && cos > -140 && x > 0)
				sol = 5;
			else if (cos <= -140 && cos > -212 && x > 0)
				sol = 6;
			else if (cos <= -212 && cos > -250 && x > 0)
				sol = 7;
			else if (cos <= -49 && cos > -140 && x < 0)
				sol = 11;
			else if (cos <= -140 && cos > -212 && x < 0)
				sol = 10;
			else if (cos <= -212 && cos > -250 && x < 0)
				sol = 9;
		}
		return sol;
	}

    static void FillRect(SDKGraphics g, int color, int x, int y, int w, int h)
    {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	/**
	 * Covers the rectangle with black diagonal lines two pixels apart, giving a hatched darkening
	 * instead of a solid fill; the clip is reset to the full 320 by 240 screen afterwards.
	 */
	public static void fakeFillRect(SDKGraphics g, int x, int y, int w, int h)
	{
		int i;

		g.setClip(x, y, w, h);
		g.setColor(0x000000);
		for (i = x - h; i < w; i += 2)
			g.drawLine(i, y, w, y + w - i);
		g.setClip(0, 0, 320, 240);
	}

	// KD Tree construction
    static void initKDTree()
    {
        // Init indices
        kdIndices = new short[numStaticDecorators*2+1];
        // A tree over n leaves has 2n - 1 nodes, so 2n + 1 entries leave room for every node.
        kdChildren = new int[numStaticDecorators*2+1];
        staticDecoratorEosOrder = new short[numStaticDecorators];
        for(int i=0; i<numStaticDecorators; i++)
            staticDecoratorEosOrder[i] = (short)i;
        // The seed only affects pivot choice in findMedian.
        Utils.setRandomSeed(System.currentTimeMillis());
        // Build it
        numNodes = 0;
        // Builds the tree over all decorators, splitting on x at the root.
        buildKDTree(0, numStaticDecorators-1, 0);
        // Init animator
        int crt = 0;
        // Animators are assigned after the build, so decoratorsAnimID holds the reordered slot
        // indices; at most 12 slots exist.
        for(int i=0; i<numStaticDecorators; i++)
        {
			if(!isDecoratorAnimated(i)) continue;
            // Decorator is animated
            Animator anim = new Animator();
            anim._sprite = (staticDecoratorData[i]>>0) & 0xFF;
            anim.SetCrtAnim((staticDecoratorData[i]>>8) & 0xFF);
            decoratorsAnimID[crt] = i;
            decoratorsAnim[crt] = anim;
            crt++;
        }
    }

    /**
     * Builds a node over decorators l..r and returns its index. A range of one becomes a leaf.
     * Otherwise the median along the axis splits it into l..median and median + 1..r, and the
     * children split on the other axis. Nodes are numbered in creation order, so node 0 is the
     * root.
     */
    static int buildKDTree(int l, int r, int axis)
    {
        int nodeIndex = numNodes;
        numNodes++;
        // Leaf node?
        if(r <= l)
        {
            kdIndices[nodeIndex] = (short)((l<<1)+axis);
            kdChildren[nodeIndex] = 0;
            return nodeIndex;
        }
        // Get the median
        int median = findMedian(l, r, (axis<<4), l + ((r-l)>>1));
        int medianPos = (staticDecoratorPos[median]>>(axis<<4)) & 0xFFFF;
        // The left subtree is built first and so gets the lower node numbers.
        kdChildren[nodeIndex] = buildKDTree(l, median, (~axis)&1) + (buildKDTree(median+1, r, (~axis)&1)<<16);
        kdIndices[nodeIndex] = (short)((medianPos<<1)+axis);
        return nodeIndex;
    }
    
    /**
     * Quickselect with a random pivot: partitions l..r around the pivot and recurses into the side
     * holding position n, leaving the element of rank n at n.
     */
    static int findMedian(int l, int r, int shift, int n)
    {
        switchStaticDecorators(r, Utils.random(l, r));
        int pivot = (staticDecoratorPos[r]>>shift)&0xFFFF;
        int i=l;
        for(int j=l; j<r; j++)
        {
            if(((staticDecoratorPos[j]>>shift)&0xFFFF) <= pivot)
            {
                switchStaticDecorators(i, j);
                i++;
            }
        }
        switchStaticDecorators(i, r);
        if(n == i)
        {
            return i;
        }
        if(n < i)
        {
            return findMedian(l, i-1, shift, n);
        }
        return findMedian(i+1, r, shift, n);
    }

    /**
     * Swaps slots in all four parallel arrays, keeping each decorator's data together.
     */
    static void switchStaticDecorators(int a, int b)
    {
        int temp;
        // Position
        temp = staticDecoratorPos[a];
        staticDecoratorPos[a] = staticDecoratorPos[b];
        staticDecoratorPos[b] = temp;
        // Data
        temp = staticDecoratorData[a];
        staticDecoratorData[a] = staticDecoratorData[b];
        staticDecoratorData[b] = temp;
        // z-order
        temp = staticDecoratorEosOrder[a];
        staticDecoratorEosOrder[a] = staticDecoratorEosOrder[b];
        staticDecoratorEosOrder[b] = (short)temp;
        // Id
        temp = staticDecoratorIds[a];
        staticDecoratorIds[a] = staticDecoratorIds[b];
        staticDecoratorIds[b] = (short)temp;
        
    }

    /**
     * Lists dynamic objects whose position lies within 20 pixels of the screen, each with a weight
     * from calcWeight, into dynamicIdx and dynamicWeights.
     */
    static void clipDynamicEntities()
    {
    	Utils.CreateRect(rectScreen, Camera.posX, Camera.posY, 320, 240);
    	Utils.RectExpand(rectClip, rectScreen, 20);

        dynamicCount = 0;
        // Player
        if(gameMode == 1)
        {
            // Add to clip list
	        if(Utils.PointInRect(rectClip, player.posX>>8, player.posY>>8))
	        {
                addDynamicEntity(0x01, calcWeight(1, 0, player.posY>>8));
            }
        }
        // Hiding places
        if(gameMode == 1)
        {
            for(int i=0; i<numHidingPlaces; i++)
	        {
                Entity e = hidingPlaces[i];
                int x = e.posX>>8;
                int y = e.posY>>8;
                if(Utils.PointInRect(rectClip, x, y))
                {
                    // Add to clip list
                    addDynamicEntity(0x40 | (i<<16), calcWeight(0, 0, y));
                }
            }
        }
        // Allies
        if(gameMode == 1 || gameMode == 3)
        {
            for(int i=0; i<numAllies; i++)
	        {
                Entity e = allies[i];
                if(Utils.PointInRect(rectClip, e.posX>>8, e.posY>>8))
                {
                    // Add to clip list
                    addDynamicEntity(0x10 | (i<<16), calcWeight(1, 0, e.posY>>8));
                }
            }
        }
        // Explodables
        for(int i=0; i<numExplodables; i++)
        {
            AnimatedEntity e = explodables[i];
            int x = e.posX>>8;
            int y = e.posY>>8;
    		// Explodables use their frame rectangle rather than their position, so large ones stay
    		// listed while partly on screen.
    		sprites[e.animator._sprite].RectFrame(e.animator._crt_aframe, x, y, 0);
            if(Utils.RectIntersect(rectClip, XSprite._rect))
            {
                addDynamicEntity(0x80 | (i<<16), calcWeight(1, 0, y));
            }
        }
        // Enemies
        for(int i=0; i<numAreaEnemies; i++)
	    {
            Entity e = enemies[areaEnemies[i]];
            int x = e.posX>>8;
            int y = e.posY>>8;
            if(Utils.PointInRect(rectClip, x, y))
            {
        			// Add to clip list
        			addDynamicEntity(0x02 | (areaEnemies[i]<<16), calcWeight(1, 0, y));
        	}
        }
        // Machineguns
        for(int i=0; i<numMachineguns; i++)
	    {
            Entity e = machineguns[i];
            int x = e.posX>>8;
            int y = e.posY>>8;
            if(Utils.PointInRect(rectClip, x, y))
            {
        			// Add to clip list
        			addDynamicEntity(0x20 | (i<<16), calcWeight(2, 0, y));
        	}
        }
        // Temp entities
        for(int i=0; i<tempEntities.size(); i++)
        {
            Entity e = (Entity)tempEntities.elementAt(i);
            if(e.type == 103 || e.type == 104 || e.type == 25)
            {
                int x = ((AnimatedEntity)e).posX>>8;
                int y = ((AnimatedEntity)e).posY>>8;
                if(Utils.PointInRect(rectClip, x, y))
                {
                    // Pickups sort with layer 1, grenades and animations with layer 2 above them.
                    int type = (e.type == 25) ? 1 : 2;
        			// Add to clip list
        			addDynamicEntity(0x08 | (i<<16), calcWeight(type, 0, y));
        		}
        	}
        } // for(int i=0; i<tempEntities.size(); i++)
        // Animated entities
        for(int i=0; i<numEntities; i++)
	    {
            Entity e = entities[i];
	        if(AnimatedEntity.isAnimatedEntity(e))
	        {
		        int x = ((AnimatedEntity)e).posX >> 8;
		        int y = ((AnimatedEntity)e).posY >> 8;

		        if(Utils.PointInRect(rectClip, x, y))
		        {
			        // Add to clip list
			        addDynamicEntity(0x04 | (i<<16), calcWeight(1, 0, y));
		        }
		    }
        } // for(int i=0; i<numEntities; i++)
    }

    /**
     * Layer 0 weights by order alone; other layers by (layer << 16) | y. A layer 1 object at y 300
     * weighs 65836, and any layer 2 object sorts after every layer 1 object.
     */
    static int calcWeight(int type, int order, int y)
    {
		if(type == 0) return order;
		return (type<<16) | (y&0xFFFF);
    }

    /**
     * Entries beyond 50 are dropped silently.
     */
    static void addDynamicEntity(int type, int weight)
    {
        if(dynamicCount >= 50)
            return;

        // Add it to the list
        dynamicIdx[dynamicCount] = type;
        dynamicWeights[dynamicCount] = weight;
        dynamicCount++;
    }

    static void setDecoratorsClip(int l, int t, int w, int h)
    {
        Utils.CreateRect(rectScreen, l, t, w, h);
        Utils.RectExpand(rectClip, rectScreen, 100);
    }

    /**
     * Fills fixedIdx from the k-d tree, starting from a region covering every possible position.
     */
    static void clipDecorators(boolean findBackgroundDecorators)
    {
        // Clip the decorators
        fixedCount = 0;
        GameImpl.findBackgroundDecorators = findBackgroundDecorators;
        // Go through the k-d tree, starting with an unbounded region
        findClippedDecorators(0, 0, 0, 268435455, 268435455);
    }

    /**
     * Walks the tree from a node whose region is given. A child region fully inside rectClip is
     * taken whole; one that only overlaps is searched further; a leaf is tested on its own.
     */
    static void findClippedDecorators(int nodeIdx, int l, int t, int r, int b)
    {
        int children = kdChildren[nodeIdx]; // leftChild + (rightChild<<16)
        int leftChild = children & 0xFFFF;
        int rightChild = (children>>16) & 0xFFFF;

        if(children == 0) // No children
        {
            if(isDecoratorInRect(kdIndices[nodeIdx]>>1, rectClip))
            {
                selectDecorator(kdIndices[nodeIdx]>>1);
            }
            return;
        }
        // Check the first child
        Utils.RectAssign(rectTemp, l, t, r, b);
        if(computeChildRegion(nodeIdx, true, rectTemp))
        {
            if(Utils.IsRectInRect(Utils.rect, rectClip)) // Completely in - automatic selection
            {
                selectTree(leftChild);
            }
            else if(Utils.RectIntersect(Utils.rect, rectClip)) // Intersects - recurse
            {
                findClippedDecorators(leftChild, Utils.rect[0], Utils.rect[1], Utils.rect[2], Utils.rect[3]);
            }
        }
        // Check the second child
        Utils.RectAssign(rectTemp, l, t, r, b);
        if(computeChildRegion(nodeIdx, false, rectTemp))
        {
            if(Utils.IsRectInRect(Utils.rect, rectClip)) // Completely in - automatic selection
            {
                selectTree(rightChild);
            }
            else if(Utils.RectIntersect(Utils.rect, rectClip)) // Intersects - recurse
            {
                findClippedDecorators(rightChild, Utils.rect[0], Utils.rect[1], Utils.rect[2], Utils.rect[3]);
            }
        }
    }

    /**
     * Computes a child's region into Utils.rect by splitting the parent region at the node's
     * median. Returns false when the median lies outside the parent region.
     */
    static boolean computeChildRegion(int nodeIdx, boolean first, int[] region)
    {
        int axis = kdIndices[nodeIdx] & 1;
        int median = kdIndices[nodeIdx]>>1;
        if(axis == 0) // X-axis split
        {
            // Child valid region (inside bounds (l, r))
            if(median < region[0] || median > region[2]) return false;
            Utils.RectAssign(Utils.rect, (first?region[0]:median), region[1], (first?median:region[2]), region[3]);
        }
        else
        {
            // Child valid region (inside bounds (t, b))
            if(median < region[1] || median > region[3]) return false;
            Utils.RectAssign(Utils.rect, region[0], (first?region[1]:median), region[2], (first?median:region[3]));
        }
        return true;
    }

	static boolean isDecoratorHidden(int idx)
	{
		return (((staticDecoratorData[idx]>>16)&0xFF)&0x08) != 0;
	}

	static boolean isDecoratorAnimated(int idx)
	{
		return (((staticDecoratorData[idx]>>16)&0xFF)&0x80) != 0;
	}

    /**
     * Clears flag 0x08 on every hidden decorator so the next clip can select it; script function
     * 59 calls this.
     */
    static void showHiddenDecorators()
    {
        for(int i=0; i<numStaticDecorators; i++)
        {
            if(isDecoratorHidden(i))
            {
			    staticDecoratorData[i] = (staticDecoratorData[i] & ~(0x08<<16));
            }
        }
    }
    
    /**
     * Tests the decorator's frame against rect; animated decorators use their animator's current
     * frame.
     */
    static boolean isDecoratorInRect(int idx, int[] rect)
    {
        int sprite = (staticDecoratorData[idx]>>0)&0xFF;
        int posX = (staticDecoratorPos[idx])&0xFFFF;
        int posY = (staticDecoratorPos[idx]>>16)&0xFFFF;
        int frame = (staticDecoratorData[idx]>>8)&0xFF;
		int flags;
		if(isDecoratorAnimated(idx))
		{
			for(int i=0; i<12; i++)
			{
				if(decoratorsAnimID[i] == idx)
				{
					frame = decoratorsAnim[i].GetCrtAFrameIdx();
					break;
				}
			}
		}
		flags = ((staticDecoratorData[idx]>>16)&0xFF);
		sprites[sprite].RectFrame(frame, posX, posY, flags);
        if(Utils.RectIntersect(rect, XSprite._rect))
        {
            return true;
        }
        return false;
    }

    static void selectTree(int nodeIdx)
    {
        int children = kdChildren[nodeIdx]; // leftChild + (rightChild<<16)
        if(children == 0) // No children
        {
            selectDecorator(kdIndices[nodeIdx]>>1);
        }
        else
        {
            int leftChild = children & 0xFFFF;
            int rightChild = (children>>16) & 0xFFFF;
            selectTree(leftChild);
            selectTree(rightChild);
        }
    }

    /**
     * Adds a decorator if there is room, its frame touches rectScreen, it is not hidden, and its
     * layer matches the current pass.
     */
    static void selectDecorator(int idx)
    {
        if(fixedCount >= 100)
            return;

		if(isDecoratorInRect(idx, rectScreen))
		{
			// If hidden, exclude it
			if(isDecoratorHidden(idx)) return;
			// Add to the list
			int type = ((staticDecoratorData[idx]>>24)&0xFF);
			if(findBackgroundDecorators && type!=0) return;
			if(!findBackgroundDecorators && type==0) return;
			int posY = (staticDecoratorPos[idx]>>16)&0xFFFF;
			fixedIdx[fixedCount] = idx;
			fixedWeights[fixedCount] = calcWeight(type, staticDecoratorEosOrder[idx], posY);
			fixedCount++;
		}
    }
    
	/**
	 * ORs a flag into bits 16-23: flags 0x80 with flag 16 become 0x90.
	 */
	public static void setFlagStaticDecorator(int index, int flag)
	{
	    staticDecoratorData[index] |= (((staticDecoratorData[index]>>16)&0xFF)|flag)<<16;
	}

	/**
	 * Linear search of the destruction table for a sprite and animation pair; -1 when absent.
	 */
	public static int getDestructibleArrayIndex(int col, int row)
	{
	    for(int i=0; i<destructibleDecorators.length>>2; i++)
	    {
	    	if(col == destructibleDecorators[i*4] && row == destructibleDecorators[i*4+1]) return i;
	    }
	    return -1;
	}

	/**
	 * Per-frame update of the top-level state: loading stages, play, menu, the Screen object,
	 * level loading and briefing, and the prompts and splash. Exceptions are printed so one bad
	 * frame does not stop the loop.
	 */
	public void update(long currentTime)
	{
		Debug.startTimer(0);
		try
		{
		  switch (state)
		  {
			case 0:
			  // When start-up loading is done the menu opens; until then each frame runs one
			  // loader stage.
			  if (loadState >= 7)
			  {
			    setState(2);
			    menu.setMenuState(1);
		  	  }
			  else
			  {
			    loadData();
			  }
			break;

			case 1:
			  updateGame();
			break;

			case 2:
			  menu.update();
			break;

			case 3:
			  // While the Screen object is active it is refreshed; once inactive the menu returns.
			  if (mgInstance.isActive())
			  {
			    mgInstance.refresh();
			  }
			  else
			  {
			    setState(2);
			  }

			  if (Menu.soundStartTimer > 0)
			  {
			    Menu.soundStartTimer--;

			    if ((Menu.soundStartTimer == 0) && soundManager.isSoundEnabled())
			    {
			      soundManager.stopSounds();
			      playSoundRepeated(6);
			      Menu.soundStartTimer = -1;
			    }
			  }
			break;

			case 4:
				// One loading step per frame, eleven in all; afterwards the level starts here only
				// when the briefing is skipped.
				if (loadLevelState < 11)
				{
					doGameLoading();
				}
				else
				{
					if (skipBriefing)
					{
						Camera.state = 0;
						initGame();
					}
				}
			break;

			case 5:
				// Key 524352 starts without sound and key 32 with sound; both go to the splash
				// image.
				if (SDKCanvas.isKeyPressed(524352))
				{
					soundManager.setSoundEnabled(false);
					setState(6);
					splashDisplayTime = currentTime;
				}

				if (SDKCanvas.isKeyPressed(32))
				{
					soundManager.setSoundEnabled(true);
					setState(6);
					splashDisplayTime = currentTime;
				}
			break;

			case 6:
				// The splash image stays for 2500 ms of app time.
				if ((currentTime - splashDisplayTime) > 2500)
				{
				    setState(0);
				}
				Thread.sleep(10);
				break;

			case 7:
				if (SDKCanvas.isKeyPressed(524352))
				{
			        setState(2);
				}

				if (SDKCanvas.isKeyPressed(32))
				{
			        SDKMIDlet.exit();
				}
				break;

			case 8:
				// Key 32 confirms a new game: continue achievements are reset and saved before the
				// chosen level starts.
				if (SDKCanvas.isKeyPressed(524352))
				{
					setState(2);
				}

				if (SDKCanvas.isKeyPressed(32))
				{
					machineGunPlaying = false;
					for(int i = 0; i < achievementCount; i++)
						continueAchievementCompleted[i] = false;
					saveAchievements();
			        menu.startNewLevel(menu.levelToStart);
				}
				break;

			case 9:
				// Language choice wraps around: up from the first language goes to the last.
				if (SDKCanvas.isNewKeyPressed(513))
				{
					currentLanguage--;
					if(currentLanguage < 0) currentLanguage = numLangsLoaded-1;
				}
				else if (SDKCanvas.isNewKeyPressed(32770))
				{
					currentLanguage++;
					currentLanguage = currentLanguage%numLangsLoaded;
				}
				if (SDKCanvas.isKeyPressed(32))
				{
					// Set language.
					SDKUtils.setCurrentLanguage(currentLanguage);
					setState(5);
				}
				break;

			default:
			break;
		  }

		  Debug.stopTimer(0);
	  	}
	  	catch(Exception e)
	  	{
	  		e.printStackTrace();
	  	}
	}

	/**
	 * Switches game mode, optionally saving the level first, and returns to state 4 so the level
	 * reloads for the new mode. skipBrief chooses whether the briefing waits for a key.
	 */
	public static void changeGameMode(byte mode, boolean saveLevel, boolean skipBrief)
	{
		if (saveLevel)
		{
			saveLevel();
		}

		Map.fillTile = false;
		Map.useSmallCDB = false;
		Map.useLights = false;

		skipBriefing = skipBrief;

		gameMode = mode;

		switch (gameMode)
		{
			case 2:
				Map.useLights = false;
				XSprite.setDrawScaled(true);
				break;
			case 3:
				Map.useLights = false;
				XSprite.setDrawScaled(true);
				break;

			default:
				XSprite.setDrawScaled(false);
				break;
		}
		setState(4);
	}

	/**
	 * Halves every world position loaded for the level, for mode 2. This covers enemies and their
	 * waypoints, enemy class bData[9], allies with speed and waypoints, decorators, animated
	 * entities, machine guns and barracks. Enemies in state 7 drop their path.
	 */
	public static void scaleWorldPositions()
	{
		for (int i = 0; i < numEnemies; i++)
		{
			enemies[i].posX >>= 1;
			enemies[i].posY >>= 1;

			if (enemies[i].waypoints != null)
			{
				int length = enemies[i].waypoints.length;

				for (int j = 0; j < (length >> 1); j++)
				{
					enemies[i].waypoints[j << 1] >>= 1;
					enemies[i].waypoints[(j << 1) + 1] >>= 1;
				}
			}

			if (enemies[i].state == 7)
			{
				enemies[i].pathLength = 0;
			}
		}

		// enemy classes
		for (int i = 0; i < enemyClasses.length; i++)
		{
			if(enemyClasses[i] != null) enemyClasses[i].bData[9] >>=  1;
		}

		// allies

		for (int i = 0; i < numAllies; i++)
		{
			allies[i].posX >>= 1;
			allies[i].posY >>= 1;

			allies[i].speed >>= 1;

			if (allies[i].waypoints != null)
			{
				int length = allies[i].waypoints.length;

				for (int j = 0; j < (length >> 1); j++)
				{
					allies[i].waypoints[j << 1] >>= 1;
					allies[i].waypoints[(j << 1) + 1] >>= 1;
				}
			}
		}

		// static decorators
		for (int i = 0; i < numStaticDecorators; i++)
		{
			int posX = (staticDecoratorPos[i]) & 0xFFFF;
			int posY = staticDecoratorPos[i] >> 16;

			// Repacks the halved coordinates: x 300, y 500 become 150, 250.
			staticDecoratorPos[i] = (posY >> 1) << 16 | posX >> 1;
		}

		// Scene dynamic entities
		for (int i = 0; i < numEntities; i++)
		{
			if (AnimatedEntity.isAnimatedEntity(entities[i]))
			{
				((AnimatedEntity)entities[i]).posX >>= 1;
				((AnimatedEntity)entities[i]).posY >>= 1;
			}
		}

		// Machineguns
		for (int i = 0; i < numMachineguns; i++)
		{
			machineguns[i].posX >>= 1;
			machineguns[i].posY >>= 1;
		}

		// Barracks
		for (int i = 0; i < numBarracks; i++)
		{
			barracks[i].posX >>= 1;
			barracks[i].posY >>= 1;
		}
	}

	/**
	 * Sets the dialog width (300 for layouts 9 and 10, 235 otherwise) and height. Height is 8,
	 * plus 4 and a line for a title, plus a line per wrapped line of text: with 12-pixel lines, a
	 * title and three lines give 60.
	 */
	public static void doDialogLayout(int dialogID, int fDrawOptions)
	{
	    dialogFrame = 0;
        if(dialogID==10 || dialogID==9)
        {
            dialogWidth = 300;
        }
        else
        {
            dialogWidth = 235;
        }
		dialogHeight = 8;
		dialogMode = (byte)dialogID;
		SDKUtils.setFont(fonts[0]);
		if(currentDialogTitleID != -1)
		{
			dialogHeight += 4;
			dialogHeight += SDKUtils.getLineSize();
		}

		if(currentDialogTextID != -1)
		{
			string = SDKUtils.getString(currentDialogTextID, string);

			wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, dialogWidth - 10, (short)124);
			dialogHeight += wrapOffsets[0] * SDKUtils.getLineSize();
		}
	}

	/**
	 * Recomputes only the height with the current width, as setPlayState does when a dialog or
	 * tutorial starts.
	 */
	public static void reworkDialogLayout()
	{
		dialogHeight = 8;
		SDKUtils.setFont(fonts[0]);
		if(currentDialogTitleID != -1)
		{
			dialogHeight += 4;
			dialogHeight += SDKUtils.getLineSize();
		}

		if(currentDialogTextID != -1)
		{
			string = SDKUtils.getString(currentDialogTextID, string);

			wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, dialogWidth - 10, (short)124);
			dialogHeight += wrapOffsets[0] * SDKUtils.getLineSize();
		}
	}

	/**
	 * Loads sprite 13 from resources 1 and 2, and fonts 2 and 3 from one description with two
	 * palette images.
	 */
	public static void loadSplashSprite() {
		if (sprites[13] == null) {
			try {
				if (sprites[13] == null) {
					SDKInputStream stream = new SDKInputStream(1);
					XSprite sprite = new XSprite(13);
					sprite.LoadData(stream);
					stream.close();
					stream = null;
					loadSpriteGraphics(sprite, 2, 0);
					sprites[13] = sprite;
					sprite = null;
					SDKInputStream.purgeCache();
				}
				// fonts 2 and 3 share one font description, drawn with two palettes
				if (fonts[2] == null || fonts[3] == null) {
					int palettes[] = { 0xffffffff, 5 };
					byte fontData[] = SDKInputStream.loadResourceAsByteArray(3);
					imgs_font_cool = SDKInputStream.loadImageObjectWithPalette(4, palettes);
					fonts[2] = SDKUtils.loadFont(imgs_font_cool[0], fontData);
					fonts[3] = SDKUtils.loadFont(imgs_font_cool[1], fontData);
					imgs_font_cool = null;
					fontData = null;
					SDKInputStream.purgeCache();
				}
				SDKInputStream.purgeCache();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Switches the top-level state. It does nothing when the state is unchanged. Otherwise it
	 * disables input, stops sounds, runs the leave work for the old state, then the entry work for
	 * the new one.
	 */
	public static void setState(int p_state) {
		if (state == p_state) {
			return;
		}
		SDKCanvas.disableInput(0);
		try {
			Thread.sleep(10L);
		} catch (Exception ex) {
		}
		if (soundManager != null) {
			soundManager.stopSounds();
		}
		XSprite.saved = false;
		// This switch still sees the old state, because state is assigned only at the end.
		switch (state) {
		case 0:
			loadingPercent = 0;
			loadingAnimOffset = 0;
			loadState = 0;
			splashEA = null;
			SDKInputStream.purgeCache();
			break;

		case 4:
			briefingPage = 0;
			break;
		}
		switch (p_state) {
		case 0:
			loadSplashSprite();
			loadState = 0;
			// 0xffffffff is -1, so loadData stage 6 first reads the sprite tables.
			spriteToLoad = 0xffffffff;
			loadingAnimState = 0;
			break;
		case 1:
			sprites[13] = null;
			fonts[3] = null;
			fonts[2] = null;
			System.gc();
			// Entering play restores the saved play state and frees the briefing sprite and fonts.
			playState = savedPlayState;
			break;
		case 2:
			menu.openMenuWithAnimation();
			bSetStateMenu = true;
			break;
		case 3:
			SDKUtils.loadStringsChunk(2);
			mgInstance.setTitle("mnu");
			Menu.soundStartTimer = 20;
			break;
		case 4:
			loadingAnimState = 0;
			// Loading restarts at step 0 with the sprite cursor at the start.
			loadLevelState = 0;
			currentSpriteToLoad = 0;
			break;
		case 6:
			splashEA = SDKInputStream.loadImageObject(0);
			break;
		}
		state = p_state;
	}


	/**
	 * Native calls from the script VM: pops the arguments from the VM and pushes the results back.
	 */
	public void callFunction(int functionId, XScriptVirtualMachine vm) {
		switch (functionId) {
			// Returns the distance between two points; the parameters arrive as x1, x2, y1, y2.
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
			// Returns the player's position in pixels.
			case 1: {
				vm.getParam16();
				vm.getParam16();
				vm.putParam(0);
				vm.putParam(player.posX >> 8);
				vm.putParam(player.posY >> 8);
				break;
			}
			// Returns the position of the enemy at this index, or -1, -1 when the index is out of
			// range or the enemy is dead.
			case 2: {
				vm.getParam16();
				vm.getParam16();
				int entityNum = vm.getParam16();
				int x = -1, y = -1;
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
			// Sends a signal to every ally within radius pixels of the player.
			case 8: {
				int radius = vm.getParam16();
				int character = vm.getParam();
				for (int i = 0; i < numAllies; i++) {
					Character ally = allies[i];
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
			// Blows up type 15 entities with this id not yet exploded, using radius 106 and damage
			// 100.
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
			// Shows a dialog unless the player has skipped messages.
			case 10: {
				int col = vm.getParam16();
				int tileId = vm.getParam16();
				int messageString = vm.getParam();
				if (!msgSkip) {
					showMessage(col, tileId, messageString);
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			// Activates an objective with its message; function 70 does the same without it.
			case 11: {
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
			// 1 switches to mode 1 with a save, 2 to the bombing mode without one, and any other
			// value to mode 3 with a save.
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
			// Places the player at pixel coordinates in state 0; in modes 1 and 3 the camera
			// centres on them.
			case 17: {
				int x = vm.getParam16();
				int y = vm.getParam16();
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
			// Chooses what the cut scene camera follows: 0 an enemy by id, 1 an ally by id, 2 the
			// player, anything higher nothing.
			case 18: {
				int character = vm.getParam();
				int entityId = vm.getParam16();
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
					vm.putParam(0);
					vm.putParam(0);
					vm.putParam(0);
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
			// The third and fourth script values become the blast radius and damage; in mode 2
			// coordinates are halved to match the scaled world.
			case 21: {
				int x = vm.getParam16();
				int y = vm.getParam16();
				int frame = vm.getParam16();
				int extraFrame = vm.getParam16();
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
			// Returns the camera centre in pixels.
			case 22: {
				vm.getParam16();
				vm.getParam16();
				vm.putParam(0);
				vm.putParam(Camera.posX + 160);
				vm.putParam(Camera.posY + 120);
				break;
			}
			case 23: {
				// Centres the camera at once on a point and stops following any target.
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
			// Returns the state of the enemy with this id, or -1 when no enemy has it.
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
				if (!valid) {
					vm.putParam(-1);
				}
				break;
			}
			case 27: {
				int id = vm.getParam16();
				int value = vm.getParam16();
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
			// Fades with target -1, so the play state stays as it was when the fade ends.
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
			// Shows or hides the HUD; either way the message skip is cleared.
			case 30: {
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
			// Shows a hint with dialog layout 7 when hints are on; the first value is the text id.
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
			// Starts the race clock with a number of seconds.
			case 32: {
				int time = vm.getParam16();
				raceTime = time;
				raceLastUpdateTime = System.currentTimeMillis();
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
			// Pans the camera to a point at speed 4; function 58 takes the speed from the script.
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
				if (allied != null) {
					allied.setState(state);
				}
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			// Places an ally at pixel coordinates, out of cover, in state 0 and with no path.
			case 37: {
				AlliedCharacter allied = getAllied(vm.getParam16());
				int x = vm.getParam16();
				int y = vm.getParam16();
				allied.posX = x << 8;
				allied.posY = y << 8;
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
			// Plays a speech message on the player (1), an ally (2) or an enemy (3) chosen by id.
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
			// Starts slow motion for this many frames.
			case 45: {
				int count = vm.getParam16();
				sniperBulletTimeCounter = count;
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			// Turns the scope on or off; a request while the overlay is sliding is ignored.
			case 46: {
				boolean on = (vm.getParam() == 1 ? true : false);
				boolean transition = (sniperGoingOut && sniperScopeOutCounter < sniperScopeOutPositions.length) || (!sniperGoingOut && sniperScopeOutCounter >= 0);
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
			// Functions 47 and 48 set and clear bit flag of an ally's waypoint flags.
			case 47: {
				int id = vm.getParam16();
				int wp = vm.getParam16();
				int flag = vm.getParam16();
				AlliedCharacter a = getAllied(id);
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
				getEnemy(id).setOrientation(vm.getParam());
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}

			// Activates the first idle barrack with this id as if the player were at its position.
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
			// When the requested lighting differs from Map.useLights, lighting is turned off and
			// the map is rebuilt.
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
				// Java evaluates arguments left to right, so the first value read is x.
				destroyCollisionAndSavePos(vm.getParam16(),vm.getParam16());
				vm.putParam(0);
				vm.putParam(0);
				vm.putParam(0);
				break;
			}
			// Sets or clears flag 2 of the level, which suppresses weapon switching, ammunition
			// loot and the weapon HUD.
			case 55: {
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
			// Sets or clears bit 0 of an enemy's waypoint flags when the waypoint exists.
			case 56: {
				int garID = vm.getParam16();
				int wp = vm.getParam();
				int teleport = vm.getParam();
				boolean allowTeleport = (teleport==1);
				Enemy enemy = getEnemy(garID);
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
			// Reveals hidden decorators.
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
			// Functions 61 and 69 put explodables with this id into states 1 and 2.
			case 61: {
				int id=vm.getParam16();
				for (int i=0;i<numExplodables;i++) {
					if (explodables[i].id==id) {
						explodables[i].setState(1);
					}
				}
				break;
			}
			// Grants achievement 17 once, without the continue flag.
			case 62: {
				if (!achievementCompleted[17]) {
					achievementCompleted[17]=true;
					lastCompletedAchievementIDX=17;
					GameImpl.saveAchievements();
				}
				vm.putParam(0);
				break;
			}
			case 63: {
				// incrementLevel sets skipBriefing false through changeGameMode; the line after it
				// makes the next level start without its briefing.
				incrementLevel();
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
			// Forces the cinematic bars on, growing from 0, or releases them.
			case 65: {
				int b = vm.getParam();
				if (b==0) {
					forceCinematicBars=false;
				} else {
					forceCinematicBars=true;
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
			// Returns whether the scope is on; function 68 returns the 320 by 240 screen size.
			case 67 : {
				vm.getParam();
				vm.putParam(0);
				vm.putParam(sniperScopeOn?1:0);
				break;
			}
			case 68 : {
				vm.getParam16();
				vm.getParam16();
				vm.putParam(0);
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
		for (int i = 0; i < numAllies; i++) {
			if (allies[i].id == id) {
				return allies[i];
			}
		}
		return null;
	}

    /**
     * Opens a tutorial box and enters play state 4. Layout 6 also saves the camera centre and pans
     * to a point 67 pixels below the box, so the tutorial case can pan back later.
     */
    public void tutorialMessage(int what, int x, int y, int dtype, int layoutIndex)
    {
		hudAnimator._sprite = 15;
		hudAnimator.SetCrtAnim(layoutIndex);
		hudAnimator._flags |= 0x800;

        if(dtype == 6)
        {
            int x1 = x << 8;
            int y1 = (y + 60 + 7) << 8;

            tutorialBoxX = (short) x;
            tutorialBoxY = (short) y;
            tutorialText = (short) what;

            // remember the current camera center so it can be restored later
            previousCameraPosX = Camera.fracPosX + (160 << 8);
            previousCameraPosY = Camera.fracPosY + (120 << 8);

            Camera.moveCenterToWithSpeed(x1, y1, 4);
        }
        else
        {
            tutorialBoxX = (short) x;
            tutorialBoxY = (short) y;
            tutorialText = (short) what;
        }

        showTutorialMessage(tutorialText, dtype, layoutIndex);

        setPlayState(4);
    }

    /**
     * Sends the first live enemy with this id to a pixel destination in state 11.
     */
    public void alertEnemy(int id, int x, int y)
    {
        for(int i = 0; i < numEnemies; i++)
        {
            if((enemies[i]).id == id)
            {
                if((enemies[i]).state == 1 || (enemies[i]).state == 17)
                {
                    continue;
                }

                (enemies[i]).destX = x << 8;
                (enemies[i]).destY = y << 8;
                (enemies[i]).setState(11);
                return;
            }
        }
    }

    public void setEnemyFlag(int id, byte flag)
    {
        for(int i = 0; i < numEnemies; i++)
        {
            if(enemies[i].id == id)
            {
                enemies[i].flags |= flag;
            }
        }
    }

    public void unsetEnemyFlag(int id, byte flag)
    {
        for(int i = 0; i < numEnemies; i++)
        {
            if(enemies[i].id == id)
            {
                enemies[i].flags &= ~flag;
            }
        }
    }

    /**
     * Returns the first enemy with this id, or null.
     */
    public Enemy getEnemy(int id)
    {
        int i;

        for(i = 0; i < numEnemies; i++)
        {
            if(enemies[i].id == id)
            {
                return enemies[i];
            }
        }

        return null;
    }

    /**
     * Signals every ally of the team.
     */
    public static void signalTeam(byte teamID, byte signal)
    {
        for(int i = 0; i < numAllies; i++)
        {
            if(allies[i] != null && allies[i].teamID == teamID)
            {
                signalAlly(allies[i], signal);
            }
        }
    }

    /**
     * Signal 0 sets flag bit 1, 1 clears it, and 2 clears bit 0 of the current waypoint's flags
     * when that waypoint exists.
     */
    private static void signalAlly(AlliedCharacter a, byte signal)
    {
        if(a == null)
        {
            return;
        }

        switch(signal)
        {
            case 0:
                a.flags |= 1;
                break;
            case 1:
                a.flags &= ~1;
                break;
            case 2:
                if(a.currentWaypoint < a.numWaypoints)
                {
                    a.waypointsFlags[a.currentWaypoint] &= ~1;
                }

                break;
            default:
                break;
        }
    }

    public static void showMessage(int what, int id)
    {
        showMessage(-1, what, id);
    }

    public static void showMessage(int title, int text, int dtype)
    {
        showMessageWithAnimation(title, text, dtype, 0);
    }

    /**
     * Opens a dialog with a title, text, layout and portrait animation. While an achievement
     * banner shows, the dialog moves 22 pixels down.
     */
    public static void showMessageWithAnimation(int title, int text, int dtype, int animFrame)
    {
        if(achievementDisplayTime != -1L)
		{
			dialogOffsetY = 11 * 2;
		}
        else
		{
			dialogOffsetY = 0;
		}

		currentDialogTitleID = title;
		currentDialogTextID = text;

		hudAnimator._sprite = 15;
		hudAnimator.SetCrtAnim(animFrame);
		hudAnimator._flags |= 0x800;

		if(writingAnimator != null)
			writingAnimator.SetCrtAFrame(0);

		doDialogLayout(dtype, animFrame);

		setPlayState(3);
    }

    public static void showTutorialMessage(int text, int dtype, int layoutIndex)
    {
        showTutorialMessage(-1, text, dtype, layoutIndex);
    }


    public static void showTutorialMessage(int title, int text, int dtype, int layoutIndex)
    {
        currentDialogTitleID = title;
        currentDialogTextID = text;

        doDialogLayout(dtype, layoutIndex);
    }

    /**
     * Script variables: 0 enemy count, 1 enemy AI flag, 2 fade finished, 3 and 4 screen size, 5
     * hidden crosshair, 6 bombing skip script. Other ids return 0.
     */
    public int getVariable(int id)
    {
        int ret = 0;

        switch(id)
        {
            case 0:
                ret = numEnemies;
                break;
            case 1:
                ret = (runEnemyAI ? 1 : 0);
                break;
            case 2:
                ret = (fadingFinished ? 1 : 0);
                break;
            case 3:
                ret = 320;
                break;
            case 4:
                ret = 240;
                break;
            case 5:
                ret = (hideTarget ? 1 : 0);
                break;
            case 6:
                ret = bombingSkipScript;
                break;
        }

        return ret;
    }

    /**
     * Ids 0, 2, 3 and 4 are read-only and writes to them are ignored.
     */
    public void setVariable(int id, int value)
    {
        switch(id)
        {
            case 0:
            case 2:
            case 3:
            case 4:
                break;
            case 1:
                runEnemyAI = (value != 0);
                break;
            case 5:
                hideTarget = (value != 0);
                break;
            case 6:
                bombingSkipScript = value;
                break;
        }
    }

    /**
     * The script VM gets 50 global variables, all saved with the level.
     */
    public int getNumberOfGlobalVars()
    {
        return 50;
    }

    public void drawHud(SDKGraphics g)
    {
        drawNormalHud(g);
    }

    /**
     * Draws the mode 1 HUD: the health panel, the current weapon and its ammunition, the
     * weapon-switch hint and the icons of the other weapons, with blinking driven by hudModel[4]
     * and [5].
     */
    public void drawNormalHud(SDKGraphics g)
    {
        if(!showUI)
        {
            return;
        }

        XSprite sprite = sprites[7];

        sprite.RectFrame(0, 0, 0, 0);
        sprite.DrawFrame(0, 5, 231 - XSprite._rect[3], 0);

        int dx = XSprite._rect[2];
        int dy = XSprite._rect[3];

        // At a machine gun the icon is -1; while a stealth kill is offered, in state 13 or with
        // level flag 2 it is -3.
        if(player.state == 8)
        {
            drawHudWeapon(g, -1, dx, dy, true, false);
        }
        else if(!player.canStealthKill && !player.canComboStealthKill && player.state != 13 && !Utils.isFlagSet(levels[currentLevel][6], 2))
        {
            // While a weapon change is pending the icon blinks two frames on, two off.
            drawHudWeapon(g, hudModel[1], dx, dy, !hudChangeToNextWeapon || (frames & 2) != 0, false);
        }
        else
        {
            drawHudWeapon(g, -3, dx, dy, true, false);
        }

        if(hudModel[1] != 1
                && player.state != 8
                && player.state != 13
                && !player.canStealthKill
                && !player.canComboStealthKill
                && !Utils.isFlagSet(levels[currentLevel][6], 2))
        {
            SDKUtils.setFont(fonts[0]);

            sprite.RectFrame(8, 0, 0, 0);

            stringBuffer.setLength(0);
            stringBuffer.appendInt(hudModel[2]);

            SDKUtils.drawString(stringBuffer, 5 + (XSprite._rect[2] >> 1), getBulletBarOffsetY(), 17);
        }
        else
        {
            sprite.RectFrame(8, 0, 0, 0);

            sprites[5].DrawFrame(20, 5 + (XSprite._rect[2] >> 1), getBulletBarOffsetY(), 17);
        }

        // blinking: hidden during the first half of every 14 frames
        boolean canDraw = true;
        // Flash bits hide icons during the first 7 of every 14 frames; at a machine gun the count
        // restarts at 28, otherwise the flashing ends when it runs out.
        if(hudModel[4] != 0)
        {
            canDraw = (hudModel[5] % 14) >= 7;

            if(hudModel[5]-- == 0)
            {
                if(player.machinegun != null && player.machinegun.state == 0)
                {
                    hudModel[5] = 28;
                }
                else
                {
                    hudModel[4] = 0;
                }
            }
        }

        // The switch hint appears when there is another weapon to switch to or a machine gun to
        // use.
        if((player.numWeapons > 1
                || player.state == 8
                || player.machinegun != null && player.machinegun.state == 0)
                && !Utils.isFlagSet(levels[currentLevel][6], 2)
                && (canDraw || (hudModel[4] & 1) == 0))
        {
            sprite.RectFrame(7, 0, 0, 0);
            sprite.DrawFrame(7, 10, 239 - XSprite._rect[3], 0);
        }

        if(!Utils.isFlagSet(levels[currentLevel][6], 2))
        {
            if(player.machinegun != null && player.machinegun.state == 0)
            {
                if(canDraw) drawHudSmallWeapon(-1, dx, dy);
            }
            else
            {
                for(int i = 0; i < player.numWeapons; i++)
                {
                    if(i != player.currentWeapon && (canDraw || hudIsFlashingWeapon(player.weaponClass[i].bData[0])))
                    {
                        drawHudSmallWeapon(player.weaponClass[i].bData[0], dx, dy);
                    }
                }

                if(player.state == 8)
                {
                    drawHudSmallWeapon(player.weaponClass[player.currentWeapon].bData[0], dx, dy);
                }
            }
        }
    }

    /**
     * Draws the bombing HUD: the sight frame, a random bearing readout, bomb and target counts
     * unless hidden, the crosshair's world coordinates, two labels, a column of letters on the
     * right, and the sniper messages.
     */
    public static void drawBombingHud(SDKGraphics g)
    {
        XSprite.setTempDrawScaled(false);

        sprites[5].DrawFrame(23, 160, 240 >> 1, 3);

        XSprite.restoreDrawScaled();

        int value1 = Utils.random(567790, 567990);

        stringBuffer.setLength(0);
        stringBuffer.append("ANG:");
        stringBuffer.appendInt(value1);
        SDKUtils.drawString(stringBuffer, 320, 0, 24);

        stringBuffer.setLength(0);
        stringBuffer.append("GBU-28 : ");
        stringBuffer.appendInt(numBombs - numFiredBombs - 1);

        int lineHeight = SDKUtils.getLineSize();
        int width = SDKUtils.getStringSize(stringBuffer);

        int xLeft = 2;
        int yTop = 216 - lineHeight;

        int color = 0x777777;

        if(!hideTarget)
		{
			// Draw bombs left.
			FillRect(g, color, xLeft, yTop, width + 4, lineHeight + 4);
			SDKUtils.drawString(stringBuffer, xLeft + 2 + (width / 2), yTop + 2, 17);

			if(bombingTargetsFlags != null)
			{
				stringBuffer.setLength(0);

				string = SDKUtils.getString(60, string);

				stringBuffer.append(string).append(" : ");
				stringBuffer.appendInt(bombingTargetsFlags.length - numTargetsDestroyed);

				lineHeight = SDKUtils.getLineSize();
				width = SDKUtils.getStringSize(stringBuffer);

				xLeft = 314 - width;
				yTop = 216 - lineHeight;

				FillRect(g, color, xLeft, yTop, width + 4, lineHeight + 4);
				SDKUtils.drawString(stringBuffer, xLeft + 2 + (width / 2), yTop + 2, 17);
			}
		}

        // The left column of four lines is centred vertically.
        int newY = (240 - 4 * lineHeight - 6) >> 1;
        int newX = 0;

        stringBuffer.setLength(0);
        stringBuffer.appendInt(Camera.fracPosX + targetX);
        SDKUtils.drawString(stringBuffer, newX, newY, 20);

        newY += lineHeight + 2;

        stringBuffer.setLength(0);
        stringBuffer.appendInt(Camera.fracPosY + targetY);
        SDKUtils.drawString(stringBuffer, newX, newY, 20);

        newY += lineHeight + 2;
        SDKUtils.drawString(bombingHudFakeCodes[0], newX, newY, 20);

        newY += lineHeight + 2;
        SDKUtils.drawString(bombingHudFakeCodes[1], newX, newY, 20);

        newY = (240 - 9 * lineHeight - 10 - 42) >> 1;
        newX = 320;

        stringBuffer.setLength(0);
        stringBuffer.append("N");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("T");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 14;
        stringBuffer.setLength(0);
        stringBuffer.append("S");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("F");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 14;
        stringBuffer.setLength(0);
        stringBuffer.append("O");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("Z");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 14;
        stringBuffer.setLength(0);
        stringBuffer.append("T");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("G");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        newY += lineHeight + 2;
        stringBuffer.setLength(0);
        stringBuffer.append("T");
        SDKUtils.drawString(stringBuffer, newX, newY, 24);

        drawSniperMessages(g);
    }

    // Draws the icon of an inactive weapon next to the weapon slot.
    private void drawHudSmallWeapon(int weapon, int width, int height)
    {
        int frame = 16;
        sprites[7].RectFrame(frame, 0, 0, 0);
        int x = 84 - XSprite._rect[2] + 6;
        int y = 240 - ((9 + height) >> 2) - 5;

        switch(weapon)
        {
            case 0:
                frame = 13;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] + 0;
                y = 240 - ((9 + height) >> 2) - 2;
                break;
            case 1:
                frame = 4;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] - 2;
                y = 240 - (9 + height) + 3;
                break;
            case 2:
                frame = 6;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] + 0;
                y = 240 - ((9 + height) >> 1) + 3;
                break;
            case 3:
                frame = 5;
                sprites[7].RectFrame(frame, 0, 0, 0);
                x = 84 - XSprite._rect[2] - 2;
                y = 240 - ((9 + height) >> 2) - ((9 + height) >> 1) + 0;
                break;
            default:
                break;
        }

        sprites[7].DrawFrame(frame, x, y, 0);
    }

    /**
     * Weapons 0 to 3 map to flash bits 4 to 1; a weapon whose bit is clear stays visible while the
     * others blink.
     */
    public static boolean hudIsFlashingWeapon(int weaponID)
    {
        switch(weaponID)
        {
            case 0:
                return (hudModel[4] & (1 << 4)) == 0;
            case 1:
                return (hudModel[4] & (1 << 3)) == 0;
            case 2:
                return (hudModel[4] & (1 << 2)) == 0;
            case 3:
                return (hudModel[4] & (1 << 1)) == 0;
        }

        return true;
    }

    /**
     * Draws the current weapon's ammunition bar and magazine and, when drawWeapon is set, its
     * icon. Weapons 0, 1 and 2 show the magazine by clipping one picture; others stack an icon per
     * round.
     */
    public void drawHudWeapon(SDKGraphics g, int weapon, int x, int y, boolean drawWeapon, boolean asSwitch)
    {
        int icon = 0;
        int ammoIcon = -1;
        int ammoCount = 0;

        switch(weapon)
        {
            case -3:
                icon = 28;
                break;
            case -2:
                icon = 17;
                break;
            case -1:
                icon = 17;
                break;
            case 0:
                ammoCount = 20;
                icon = 3;
                ammoIcon = 56;
                break;
            case 1:
                ammoCount = 10;
                icon = 10;
                ammoIcon = 56;
                break;
            case 2:
                ammoCount = 6;
                icon = 12;
                ammoIcon = 57;
                break;
            case 3:
                ammoCount = 2;
                icon = 11;
                ammoIcon = 15;
                break;
        }

        if(!asSwitch)
        {
            int bulletsY = getBulletBarOffsetY();

            sprites[7].RectFrame(8, 0, 0, 0);
            int height = XSprite._rect[3];
            int width = XSprite._rect[2];

            if(weapon == 1)
            {
                sprites[7].DrawFrame(54, 5, bulletsY - 11 * height, 0);
            }
            else
            {
                if(weapon == 0)
                {
                    sprites[7].DrawFrame(55, 5, bulletsY - 21 * height, 0);
                }
                else
                {
                    if(weapon == 2)
                    {
                        sprites[7].DrawFrame(54, 5, bulletsY - 8 * height, 0);
                    }
                    else
                    {
                        for(int p = 1; p <= ammoCount; ++p)
                        {
                            sprites[7].DrawFrame(8, 5, bulletsY - (p * height), 0);
                        }

                        sprites[7].RectFrame(9, 0, 0, 0);
                        sprites[7].DrawFrame(9, 5, bulletsY - (ammoCount * height) - XSprite._rect[3], 0);
                    }
                }
            }

            // draw clip
            if(ammoIcon > 0)
            {
                boolean canDraw = true;
                if((hudModel[4] & (1 << 6)) != 0)
                {
                    canDraw = (hudModel[5] % 14) >= 7;

                    if(hudModel[5]-- == 0)
                    {
                        hudModel[4] = 0;
                    }
                }

                if(canDraw)
                {
                    bulletsY = getBulletBarOffsetY();
                    sprites[7].RectFrame(ammoIcon, 0, 0, 0);

                    int bulletsX = 5 + ((width - XSprite._rect[2]) >> 1);

                    // frame 15 is always drawn whole
                    if( ammoIcon != 15 )
                        {

                        if(weapon == 1)
                        {
                            Utils.getClip(g);

                            // Reveals a slice 3 pixels per round: with 10 rounds, offset 0 and
                            // height 30 show the full picture, and with 4 rounds only the lower 12
                            // pixels.
                            int offset = 30 - 3 * hudModel[3];

                            Utils.setClip(g, new int[]{bulletsX, bulletsY - XSprite._rect[3] + 30 + offset, 12, 3 * hudModel[3]});
                            sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);

                            Utils.setClip(g, Utils.iClip);
                        }
                        else
                        {
                            if(weapon == 0)
                            {
                                Utils.getClip(g);

                                // Weapon 0 uses 3 pixels per round of a 60-pixel picture: 20
                                // rounds show it all, 10 only the lower half.
                                int offset = 60 - 3 * hudModel[3];

                                Utils.setClip(g, new int[]{bulletsX, bulletsY - XSprite._rect[3] + offset, 12, 3 * hudModel[3]});
                                sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);

                                Utils.setClip(g, Utils.iClip);
                            }
                            else if (weapon == 2)
                            {
								Utils.getClip(g);

								int offset = 20 - 4 * hudModel[3];

								Utils.setClip(g, new int[]{bulletsX, bulletsY - XSprite._rect[3] + offset, 12, 4 * hudModel[3]});
								sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);

								Utils.setClip(g, Utils.iClip);
							} else {
                                for(int p = 1; p <= hudModel[3]; ++p)
                                {
                                    sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - p * XSprite._rect[3], 0);
                                }
                            }
                        }
                    } else {
                        sprites[7].DrawFrame(ammoIcon, bulletsX, bulletsY - XSprite._rect[3], 0);
                    }
                }
            }
        }

        sprites[7].RectFrame(icon, 0, 0, 0);

        if(drawWeapon)
        {
            // The icon is placed bottom-left beside the panel, or bottom-right when drawn as a
            // switch.
            int icon_x = asSwitch ? 320 - 5 - (XSprite._rect[2] - XSprite._rect[0]) : 5 - ((XSprite._rect[2] - x) >> 1);
            int icon_y = asSwitch ? 217 - (y << 1) : 231 - ((XSprite._rect[3] - y) >> 1) - y;

            sprites[7].DrawFrame(icon, icon_x, icon_y, 0);
        }
    }

    public int getBulletBarOffsetY()
    {
        sprites[7].RectFrame(0, 0, 0, 0);

        return 231 - XSprite._rect[3];
    }

    /**
     * Each label is two characters from Utils.random(65, 90), the upper-case letter codes,
     * followed by a number from Utils.random(100, 1000).
     */
    public static void initbombingHudFakeCodes()
    {
        for(int i = 0; i < 2; i++)
        {
            bombingHudFakeCodes[i] = new TextBuffer(5, 0);
            bombingHudFakeCodes[i].setChar(0, (char)Utils.random(65, 90));
            bombingHudFakeCodes[i].setChar(1, (char)Utils.random(65, 90));
            bombingHudFakeCodes[i].appendInt(Utils.random(100, 1000));
        }
    }

    /**
     * Copies the player's stats into hudModel and updates the objective arrow. An empty weapon
     * starts a wait; new ammunition cancels it, otherwise the weapon changes after more than 10
     * frames.
     */
    public void updateHudModel()
    {
        if(player.weaponAmmunition[player.currentWeapon] == 0 && hudChangeToNextWeapon == false)
        {
            hudChangeToNextWeapon = true;
            hudChangeToNextWeaponStartFrame = frames;
        }

        // Ammo was added before the weapon swap already happened.
        if(hudChangeToNextWeapon && player.weaponAmmunition[player.currentWeapon] != 0)
        {
            hudChangeToNextWeapon = false;
            return;
        }

        if(hudChangeToNextWeapon && (frames - hudChangeToNextWeaponStartFrame) > 10L)
        {
            hudChangeToNextWeapon = false;
            changeToNextWeapon();
        }
        hudModel[1] = (short)player.getWeponType();
        hudModel[2] = player.weaponAmmunition[player.currentWeapon];
        hudModel[3] = (short)player.weaponMagazine[player.currentWeapon];
        hudModel[0] = (short) player.life;

        if(currentObjective != -1)
        {
            objectiveOrientation = getExtendedOrientation( (objectives[currentObjective].posX - player.posX), (objectives[currentObjective].posY - player.posY) );
        }
    }

    /**
     * Draws a prompt string centred, with string 63 and (Q) bottom-left and (P) with string 64
     * bottom-right.
     */
    public static void drawConfirmation(SDKGraphics g, int textID)
    {
        SDKUtils.setFont(fonts[0]);

        string = SDKUtils.getString(textID, string);
        SDKUtils.drawString(string, 320 >> 1, 240 >> 1, 3);

        string = SDKUtils.getString(63, string);
        stringBuffer.setLength(0);
        stringBuffer.append(string).append(" (Q)");

        SDKUtils.drawString(stringBuffer, 0, 240, 36);

        string = SDKUtils.getString(64, string);

        stringBuffer.setLength(0);
        stringBuffer.append("(P) ").append(string);

        SDKUtils.drawString(stringBuffer, 320, 240, 40);
    }

    public void drawLoadingProgress(SDKGraphics g, int percent)
    {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 210, (percent * 320) / 100, 10);
    }

    /**
     * Draws the frame for the top-level state: loading screen, play, menu, Screen object, briefing
     * with progress, prompts, splash image or language list.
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
                    GameImpl.scopeDraw = false;
                    drawGame(graphics);
                    GameImpl.scopeDraw = false;
                    break;
                }
                case 2: {
                    GameImpl.menu.paint(graphics);
                    if (GameImpl.bSetStateMenu) {
                        GameImpl.bSetStateMenu = false;
                        playSoundRepeated(6);
                        break;
                    }
                    break;
                }
                case 3: {
                    if (GameImpl.mgInstance.isActive()) {
                        GameImpl.mgInstance.render(graphics.getGraphics());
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
                                int lines = GameImpl.wrapOffsets[0] - GameImpl.briefingPage * 8 > 8 ? 8 : (GameImpl.wrapOffsets[0] - GameImpl.briefingPage * 8);
                                SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, GameImpl.briefingPage * 8 + 1, lines, srdX, srdY, 20);
                                lines = 1;
                                // Counts pages of eight lines: 19 lines give 3 pages.
                                for (int remaining = GameImpl.wrapOffsets[0]; remaining - 8 > 0; remaining -= 8, ++lines) {}
                                if (lines > 1) {
                                    GameImpl.stringBuffer.setLength(0);
                                    GameImpl.stringBuffer.appendInt(GameImpl.briefingPage + 1).append(" / ");
                                    GameImpl.stringBuffer.appendInt(lines);
                                    SDKUtils.drawString(GameImpl.stringBuffer, 160, 239, 33);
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
                    if (GameImpl.loadLevelState < 11 || GameImpl.skipBriefing) {
                        // Loading step s fills (s + 1) * 100 / 12 percent: step 0 gives 8, step 10
                        // gives 91.
                        this.drawLoadingProgress(graphics, (GameImpl.loadLevelState + 1) * 100 / 12);
                        break;
                    }
                    SDKUtils.setFont(GameImpl.fonts[0]);
                    GameImpl.string = SDKUtils.getString(66, GameImpl.string);
                    // Shift binds looser than subtraction, so this centres string 66 horizontally.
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
                    // The language list is centred vertically on y 120, with the selected one in
                    // font 1.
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
     * Draws the softkey hints for the current play state, unscaled except during live play in mode
     * 1.
     */
    private void drawSoftkeys(final SDKGraphics graphics) {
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
                    if ((GameImpl.playState == 1 && GameImpl.cutSceneScript != -1 && GameImpl.skipSceneScript != -1) || (GameImpl.gameMode == 2 && GameImpl.bombingSkipScript != -1)) {
                        GameImpl.sprites[7].RectFrame(18, 0, 0, 0);
                        GameImpl.sprites[7].DrawFrame(18, 10, 239 - XSprite._rect[3] + 2, 0);
                    }
                    if (showUI) {
                        GameImpl.sprites[7].RectFrame(1, 0, 0, 0);
                        GameImpl.sprites[7].DrawFrame(1, 310 - XSprite._rect[2], 239 - XSprite._rect[3], 0);
                    }
                    break softkeys;
                }
            }
            // For dialog and tutorial states the hint depends on the layout: layout 7 shows frame
            // 1, the others frame 18.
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
        g.drawLine(x0 - 1, y0, x1 - 1, y1);
        g.drawLine(x0, y0, x1, y1);
        g.drawLine(x0 + 1, y0, x1 + 1, y1);
    }

    /**
     * Draws the hatched dialog box growing over its first five frames from 5 to 90 percent, then
     * at full height with title and wrapped text. At 50 percent and h 60 the box top is y - 15.
     */
    public void drawDialogBox(final SDKGraphics graphics, final int x0, final int x1, final int y, final int h) {
        int percentage = 100;
        if (GameImpl.dialogFrame < GameImpl.dialogPercentages.length) {
            percentage = GameImpl.dialogPercentages[GameImpl.dialogFrame];
            ++GameImpl.dialogFrame;
        }
        final int ym = y - (percentage >> 1) * h / 100;
        final int yM = y + (percentage >> 1) * h / 100;
        graphics.setColor(0);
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
                GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string, GameImpl.wrapOffsets, GameImpl.dialogWidth - 10, (short)124);
                SDKUtils.drawWrappedString(GameImpl.string, GameImpl.wrapOffsets, 1, GameImpl.wrapOffsets[0], x0 + 5, yM - 4, 36);
            }
        }
    }

    /**
     * Places the box and its side frames by dialogMode: 1, 3, 5 and 8 on the left at x 36, 2 and 4
     * on the right at x 284, 6 and 7 centred with the writing animation, and 9 and 10 wide with no
     * frame.
     */
    public void drawDialog(final SDKGraphics graphics) {
        final int drawScaledDialog = 100;
        XSprite.setTempDrawScaled(false);
        switch (GameImpl.dialogMode) {
            case 1:
            case 3:
            case 5: {
                GameImpl.sprites[10].DrawFrame(23, 36, drawScaledDialog + GameImpl.dialogOffsetY, 0);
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

    /**
     * Pausing during play opens the pause menu, except on end-of-level pages, the pause screen, or
     * a fade out to play state 8; the play state is remembered unless a fade is running.
     */
    public void pause() {
        if (GameImpl.soundManager != null) {
            GameImpl.soundManager.stopSounds();
        }
        if (GameImpl.state == 1 && GameImpl.playState != 10 && GameImpl.playState != 9 && GameImpl.playState != 11 && GameImpl.playState != 2 && (!GameImpl.menu.transitionAnimation || GameImpl.isTransitionToGameState || GameImpl.transitionToState != 8)) {
            if (GameImpl.playState != 6 && GameImpl.playState != 7) {
                GameImpl.savedPlayState = GameImpl.playState;
            }
            setState(2);
            GameImpl.menu.setMenuState(2);
        }
    }

    /**
     * Sounds stop on resume; in the menu the music restarts after 20 frames through
     * Menu.soundStartTimer.
     */
    public void resume() {
        GameImpl.soundManager.stopSounds();
        if (GameImpl.state == 2) {
            if (GameImpl.soundManager.isSoundEnabled()) {
                Menu.soundStartTimer = 20;
            }
        }
    }

    /**
     * Settings are saved unless the game is left from the language screen.
     */
    public void exiting() {
        if (GameImpl.state != 9) {
            saveSettings();
        }
        clean();
    }

    /**
     * Handles key presses: volume keys always, otherwise only when no menu transition is running.
     * It pages end-of-level achievements, opens pause, skips bombing cut scenes and pages the
     * briefing.
     */
    public void appKeyPressed(final int key, final long timestamp) {
        if (key == 4194304) {
            Utils.soundVolumeDown();
        }
        else if (key == 2097152) {
            Utils.soundVolumeUp();
        }
        else if (!GameImpl.menu.transitionAnimation) {
            if (GameImpl.state == 2 || GameImpl.state == 3) {
                final int action = GameImpl.mgInstance.getKind(key);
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
                            // Pages through earned achievements three at a time, then moves to the
                            // next level.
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
                            if (GameImpl.endLevelAchievementsCounter > 0) {
                                setPlayState(11);
                                break;
                            }
                            incrementLevel();
                            break;
                        }
                    }
                    else {
                        // Key 64 or 524288 pauses: the camera shake stops and a fade out leads to
                        // play state 8.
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
                            // Paging forward goes on while lines remain beyond the current page;
                            // after the last page the level starts, once loading has finished.
                            if (GameImpl.wrapOffsets[0] > (GameImpl.briefingPage + 1) * 8) {
                                ++GameImpl.briefingPage;
                            }
                            else {
                                if (GameImpl.loadLevelState == 11) {
                                    Camera.state = 0;
                                    Camera.setShake(false);
                                    initGame();
                                    // Snapshot of achievements at level start, as
                                    // storeCompletedAchievements also takes.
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
     * Releases the cached sounds 6 to 11 that have been played.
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
     * Sniper sounds play even in mode 3, where playSound and playSoundRepeated stay silent during
     * play.
     */
    public static void playSoundSniper(final int soundID) {
        if (GameImpl.soundManager != null && GameImpl.soundManager.isSoundEnabled()) {
            GameImpl.soundManager.setCurrentLoop(1);
            GameImpl.soundManager.playSound(soundID);
            return;
        }
    }

    /**
     * Plays once at the current volume. It is silent in sniper play and while the machine gun loop
     * plays. The id must be 6 to 11, the range soundsLoaded covers.
     */
    public static void playSound(final int soundID) {
        if (GameImpl.gameMode == 3 && GameImpl.state == 1) {
            return;
        }
        if (GameImpl.soundManager != null && GameImpl.soundManager.isSoundEnabled() && !GameImpl.machineGunPlaying) {
            GameImpl.soundManager.setCurrentLoop(1);
            GameImpl.soundManager.setSoundVolume(Utils.soundVolume);
            GameImpl.soundManager.playSound(soundID);
            GameImpl.soundsLoaded[soundID - 6] = true;
            GameImpl.soundManager.setSoundVolume(Utils.soundVolume);
            return;
        }
    }

    /**
     * Stops other sounds and plays one in an endless loop, loop count -1.
     */
    public static void playSoundRepeated(final int soundID) {
        if (GameImpl.gameMode == 3 && GameImpl.state == 1) {
            return;
        }
        if (GameImpl.soundManager != null && GameImpl.soundManager.isSoundEnabled()) {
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
     * Releases script, player, ally and decorator data and clears the path finder grid.
     */
    public static void clean() {
        if (GameImpl.vm != null) {
            GameImpl.vm.clean();
        }
        if (GameImpl.player != null) {
            GameImpl.player.clean();
        }
        if (GameImpl.allies != null) {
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

    /**
     * Frees the level sprites; slots 7, 10, 13 and 15 are kept.
     */
    public static void cleanSprites() {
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
        System.gc();
    }
}
