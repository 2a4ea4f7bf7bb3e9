package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKMoreGames;
import com.ea.vm.XSVMUInvokeInterface;
import com.ea.vm.XScriptVirtualMachine;

import java.io.IOException;
import java.io.InputStream;

/**
 * Central game state and loader. It holds the static world, mode and achievement data, loads
 * resources in stages, and resets a level in initGame.
 */
public class GameImpl
		implements SDKGame,
		ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates
{

	public static byte						gameMode;							/*
																				 * * * chosen game mode [single-player campaign,
																				 * bombing mission or sniper mode] * * *
																				 */

	public static Character					player;								/*
																				 * * * Singleton player character instance. * *
																				 * *
																				 */

	public static Enemy[]					enemies;							/*
																				 * * * enemies[]; numEnemies stores how many
																				 * are in use
																				 */
	public static AlliedCharacter[]			allies;								/*
																				 * * * allies[]; numAllies stores how many
																				 * are in use
																				 */
	public static int						numEnemies;
	public static int						numAllies;

	static int[]							destructibleDecorators;
	public static AlliedCharacter			protectedAllied;
	public static Enemy						enemySniperTarget;
	public static int[]						sniperMessages						= new int[2];

	public static final int[]				sniperReboundPositions				= { -40 * 64, -40 * 64, 36 * 64, 36 * 64,
			36 * 64, -32 * 64, -32 * 64, 20 * 64, 16 * 64							};

	public static int						sniperReboundCounter;

	public static int						sniperBulletTimeCounter;
	public static boolean					sniperScopeOn;

	public static int						sniperScopeOutCounter;
	public static boolean					sniperGoingOut;

	public static boolean					showUI;

	public static SDKMoreGames				mgInstance;

	public static XScriptVirtualMachine		vm;

	public static Object[]					fonts;

	public static Entity					cameraTarget						= null;

	public static int						spriteToLoad;
	public static int[][][]					scriptsList;
	public static int[][]					levels;
	public static int						currentLevel;
	public static long						frames;
	public static boolean					godMode								= false;
	public static int						saveTimer							= 0;
	public static boolean					hudChangeToNextWeapon;

	public static Animator					writingAnimator;

	public static int						loadingPercent;

	public static int						loadState;

	static int[][]							sprInfo, sprLevelInfo;
	static int[]							deltaSpritePalettes;
	public static int[]						bombingPath;

	public static int						bombingSkipScript;

	public static int						numFiredBombs;

	public static int						numTargetsDestroyed;

	public static int						objectiveOrientation;

	public static boolean					shouldCheckAchievements;

	public static boolean[]					achievementCompleted				= null,
			beforeLevelAchievementCompleted = null, continueAchievementCompleted = null;

	public static int[]						achievementName						= null;

	public static int						lastCompletedAchievementIDX;

	public static long						achievementDisplayTime;

	public static int						achievementCount;

	public static int[]						GRENADE_FRAME_ORIENTATION_MAPPING, BULLET_DUST_ANIM;

	public static int[]						WEAPON_TYPE_HUD_MAPPING, X_ORIENTATION_DX_FACTOR,
			Y_ORIENTATION_DY_FACTOR;

	public static SDKImage[]				imgs_font_mg;

	private static long						lastAmmoLootTime					= 0L;

	public static int						cutSceneScript						= -1;
	public static int						skipSceneScript						= -1;

	/**
	 * Resets per-level state for gameMode and currentLevel. The enemies, allies and their counts
	 * must already be filled in.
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
		// Only the first numEnemies slots are initialised, because later slots are unused.
		for(int i = 0; i < numEnemies; i++)
			enemies[i].init();
		writingAnimator = new Animator();
		writingAnimator._sprite = 15;
		writingAnimator.SetCrtAnim(3);
		switch(gameMode)
		{
		case 2:
			for(int i = 0; i < sniperMessages.length; i++)
				sniperMessages[i] = -1;
			// Positions are scaled before the camera is placed, so the first bombingPath point
			// (indices 0 and 1) is already in scaled units.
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

			// With flag 4 set in the level's entry 6, no ally is protected and all allies are
			// initialised. Otherwise only allies[0] is, and at least one ally must exist.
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
			// The counter starts at the table length, which is 9.
			sniperReboundCounter = sniperReboundPositions.length;
			break;

		default:
			// The player is initialised only in this default branch. Modes 2 and 3 leave it as it
			// was.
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

		initKDTree();
		setState(1);
		// Mode 1 draws unscaled and modes 2 and 3 draw scaled, but only for the collision update
		// below. Other modes keep the current setting.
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

		// The reset flag is set right before the update that reads it, while the temporary draw
		// scale is still in effect.
		Map._bResetCDB = true;
		Map.CDB_Update();
		// The draw scale is restored only after the update, so later drawing does not keep the
		// temporary setting.
		XSprite.restoreDrawScaled();
		constructVisibleEnemies();
		bombingSkipScript = -1;
		cutSceneScript = -1;
		skipSceneScript = -1;
		SDKCanvas.disableInput(0);

		// fadeInToPlayState is always called with 0 first. A second call then uses 1 only for
		// level 2 in mode 1, and 0 in every other case.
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
		case 0x1:
		{
			tickLoading(50000);
			byte[] data = new byte[1024];
			try
			{
				InputStream data_stream = getClass().getResourceAsStream("/moregames");
				// At most 1024 bytes are read in one call, and any bytes not filled stay zero.
				data_stream.read(data);
				data_stream.close();
				data_stream = null;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			mgInstance.setProductData(data);
			// Five font slots are filled from only two fonts, so fonts needs at least two entries.
			mgInstance.setFonts(new Object[] { fonts[0], fonts[0], fonts[1], fonts[0], fonts[1] });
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
			tickLoading(5000);
		}
			break;

		case 0x3:
		{
			try
			{
				SDKInputStream in = new SDKInputStream(12);

				// Each array is read with a short length prefix, in the same order it was written
				// to the resource, so reordering or removing a line shifts every later read.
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
				// The multi-dimensional reads take no length argument; the serializer reads their
				// sizes from the stream.
				scriptsList = BinarySerializer.BS_ReadIntArray(in, (int[][][]) (int[][][]) null);
				levels = BinarySerializer.BS_ReadIntArray(in, (int[][]) (int[][]) null);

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

				// There are 18 fixed achievements plus one per level, e.g. 5 levels give 23 slots.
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

				// The achievement arrays must exist before loading, since loadAchievements runs
				// right after they are allocated.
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
			vm = new XScriptVirtualMachine();
			// GameImpl implements XSVMUInvokeInterface, so scripts run by the VM call back into
			// this instance.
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
					sprInfo = BinarySerializer.BS_ReadIntArray(in, (int[][]) (int[][]) null);
					deltaSpritePalettes = BinarySerializer.BS_ReadIntArray(in, in.readShort(), (int[]) null, 0);
					sprLevelInfo = BinarySerializer.BS_ReadIntArray(in, (int[][]) (int[][]) null);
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
					// Row 0 of sprLevelInfo lists the sprite IDs to load, in load order.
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
			// Stage 6 runs over several calls. The first call (spriteToLoad == -1) reads the
			// sprite tables, and each later call loads one sprite. The stage ends once the index
			// passes the last entry of sprLevelInfo[0], so spriteToLoad is expected to be -1 when
			// stage 6 starts.
			if(++spriteToLoad >= sprLevelInfo[0].length)
				loadState++;
		}
			break;

		// Stage 0 and any unknown stage do no work and just advance, so the first call always
		// moves to stage 1.
		default:
		{
			loadState++;
			break;
		}
		}

		// Once every stage has run, the bar is forced to 100 whatever the ticks added up to.
		if(loadState >= 7)
		{
			loadingPercent = 100;
			SDKInputStream.purgeCache();
		}
	}

	public static void tickLoading(int percent)
	{
		// percent is in millionths of the bar: 50000 adds 5 points, 100000 adds 10, and 5000 adds
		// nothing because integer division rounds 0.5 down. Values above about 21 million overflow
		// the multiplication.
		loadingPercent += (percent * 100) / 1000000;
		if(loadingPercent > 100)
			loadingPercent = 100;
	}

}
