/*
 * Defines the integer keys that a level script and the game share: slot indices into a block of
 * global script variables, indices into a block of game properties, and numeric ids for the
 * functions a script can call. The first two groups number their slots from zero upward and end
 * with a count one past the highest slot, so an array sized by that count has room for each slot.
 * The function ids are listed out of numeric order, so they must be matched by value, not by
 * position.
 */
package com.ea.game;

/**
 * Holds only constants. Interface fields are implicitly public, static and final, so any class
 * that implements this interface can use every name below without qualification. Each value is a
 * compile-time constant and is inlined into the code that reads it, so changing a number means
 * recompiling every user.
 */
public interface ScriptConstants {

	//Global variables
	static final int GLOBALS_BOMBINGRUN	    = 0;
	/**
	 * Global slots run from 0 through 49 with no gaps or repeats. If two names were given one
	 * number, they would read and write the same slot.
	 */
	static final int GLOBALS_DEATHCOUNTER1	= 1;
	static final int GLOBALS_DEATHCOUNTER31	= 2;
	static final int GLOBALS_DEATHCOUNTER32	= 3;
	static final int GLOBALS_DEATHCOUNTER33	= 4;
	static final int GLOBALS_OBJECTIVE2		= 5;
	static final int GLOBALS_DEATHCOUNTER21	= 6;
	static final int GLOBALS_DEATHCOUNTER22	= 7;
	static final int GLOBALS_DEATHCOUNTER23	= 8;
	static final int GLOBALS_DEATHCOUNTER24	= 9;
	static final int GLOBALS_DEATHCOUNTER25	= 10;
	static final int GLOBALS_ALLIES_WP25	= 11;
	static final int GLOBALS_DEATHCOUNTER41	= 12;
	static final int GLOBALS_DEATHCOUNTER42	= 13;
	static final int GLOBALS_DEATHCOUNTER26	= 14;
	static final int GLOBALS_DEATHCOUNTER27	= 15;
	static final int GLOBALS_DEATHCOUNTER228	= 16;
	static final int GLOBALS_BARRACKSTOP	= 17;
	static final int GLOBALS_DEATHCOUNTER43	= 18;
	static final int GLOBALS_DEATHCOUNTER44	= 19;
	static final int GLOBALS_DEATHCOUNTER45	= 20;
	static final int GLOBALS_DEATHCOUNTER91	= 21;
	static final int GLOBALS_DEATHCOUNTER92	= 22;
	static final int GLOBALS_DEATHCOUNTER93	= 23;
	static final int GLOBALS_DEATHCOUNTER94	= 24;
	static final int GLOBALS_PACT			= 25;
	static final int GLOBALS_SYNC1			= 26;
	static final int GLOBALS_SYNC2			= 27;
	static final int GLOBALS_ROADBLOCK		= 28;
	static final int GLOBALS_SYNC11			= 29;
	static final int GLOBALS_SYNC22			= 30;
	static final int GLOBALS_DEATHCOUNTER81	= 31;
	static final int GLOBALS_DEATHCOUNTER82	= 32;
	static final int GLOBALS_DEATHCOUNTER83	= 33;
	static final int GLOBALS_DEATHCOUNTER84	= 34;
	static final int GLOBALS_DEATHCOUNTER34	= 35;
	static final int GLOBALS_DEATHCOUNTER28	= 36;
	static final int GLOBALS_DEATHCOUNTER29	= 37;
	static final int GLOBALS_BR_SCENE		= 38;
	static final int GLOBALS_DEATHCOUNTER12	= 39;
	static final int GLOBALS_DEATHCOUNTER99	= 40;
	static final int GLOBALS_DEATHCOUNTER100 = 41;
	static final int GLOBALS_DEATHCOUNTER101 = 42;
	static final int GLOBALS_DEATHCOUNTER102 = 43;
	static final int GLOBALS_ASSAULT_COMPL	= 44;
	static final int GLOBALS_DEATHCOUNTER35	= 45;
	static final int GLOBALS_DEATHCOUNTER36	= 46;
	static final int GLOBALS_PACT_ENDED		= 47;
	static final int GLOBALS_AMBUSHING		= 48;
	/**
	 * Last global slot, 49; a new global takes the next number, and GLOBAL_VARS_COUNT has to grow
	 * with it.
	 */
	static final int GLOBALS_INST_ID	= 49;


	/**
	 * Number of global slots, one more than the highest index 49, so it can be used directly as an
	 * array length.
	 */
	static final int	GLOBAL_VARS_COUNT	= 50;

	//Game properties
	static final int GAME_NUMENEMIES			= 0;
	/**
	 * Game property slots have their own numbering from 0 through 6, separate from the globals, so
	 * index 0 here and index 0 above name different values.
	 */
	static final int GAME_ENEMYAIRUNNING		= 1;
	static final int GAME_FADEFINISHED			= 2;
	static final int GAME_SCREENW				= 3;
	static final int GAME_SCREENH				= 4;
	static final int GAME_HIDEBOMBINGTARGET		= 5;
	static final int GAME_BOMBINGSKIPSCRIPT		= 6;
	/**
	 * One past the last game property index, 6, in the same way as GLOBAL_VARS_COUNT.
	 */
	static final int GAME_VARS_COUNT			= 7;

	//List of all supported methods
	static final int FUNC_SETCAMERAON							= 18;
	static final int FUNC_GETCAMERAPOSITION						= 22;
	static final int FUNC_EXPLODEEXPLODABLE						= 69;
	static final int FUNC_GETENEMYSTATE							= 26;
	static final int FUNC_SETENEMYSTATE							= 27;
	static final int FUNC_ACTIVATBULLETTIME						= 45;
	static final int FUNC_RANDOM								= 7;
	static final int FUNC_PLAYERGOTOXY							= 20;
	static final int FUNC_CHANGELEVELMODE						= 16;
	static final int FUNC_FADEOUT								= 29;
	static final int FUNC_GETGAMESTATE							= 25;
	static final int FUNC_SETPLAYERPOS							= 17;
	static final int FUNC_COMPLETESNIPERACHIEVEMENT				= 62;
	static final int FUNC_SETCUTSCENESKIPSCRIPT					= 57;
	static final int FUNC_SAVE									= 41;
	static final int FUNC_CAMERACENTERON						= 34;
	static final int FUNC_SIGNALALLIES							= 8;
	static final int FUNC_SHOWMESSAGE							= 10;
	static final int FUNC_ENEMYGOTOXY							= 14;
	static final int FUNC_DISTANCE								= 0;
	static final int FUNC_ACTIVATEBARRACK						= 50;
	static final int FUNC_SETDRAWLIGHTS							= 53;
	static final int FUNC_GETALLIEDSTATE						= 35;
	static final int FUNC_GAMEOVER								= 40;
	static final int FUNC_SETGAMESTATE							= 24;
	static final int FUNC_FORCECINEMATICBARS					= 65;
	static final int FUNC_DISABLETRIGGER						= 33;
	static final int FUNC_LOADNEXTLEVEL							= 63;
	static final int FUNC_SETENEMYFLAG							= 19;
	static final int FUNC_SETALLIEDLIFE							= 38;
	static final int FUNC_SETSNIPERSCOPEON						= 46;
	static final int FUNC_CLEARALLIEDFLAG						= 48;
	static final int FUNC_GETPLAYERPOS							= 1;
	static final int FUNC_ENEMYCANHIDE							= 5;
	static final int FUNC_SETALLIEDFLAG							= 47;
	static final int FUNC_EXPLODEBARREL							= 9;
	static final int FUNC_COMPLETEOBJECTIVE						= 12;
	static final int FUNC_SETALLIEDSTATE						= 36;
	static final int FUNC_SETENEMYORIENTATION					= 49;
	static final int FUNC_FADEIN								= 28;
	static final int FUNC_GETSNIPERSCOPESTATE					= 67;
	static final int FUNC_SETENEMYSCRIPTSTART					= 56;
	static final int FUNC_SETRACETIME							= 32;
	static final int FUNC_SETALLIEDCURRENTWAYPOINT				= 44;
	static final int FUNC_SHOWHIDDENDECORATORS					= 59;
	static final int FUNC_SETPLAYAREA							= 60;
	static final int FUNC_ENEMYSETCOVER							= 6;
	static final int FUNC_TUTORIALMESSAGE						= 15;
	static final int FUNC_SETSTEALTHMODE						= 55;
	static final int FUNC_ENEMYSHOOT							= 3;
	static final int FUNC_DESTROYBLUECOLLISION					= 54;
	static final int FUNC_SETCAMERAPOSITION						= 23;
	static final int FUNC_CAMERACENTERONWITHSPEED				= 58;
	static final int FUNC_ACTIVATEOBJECTIVE						= 11;
	static final int FUNC_GETENEMYPOS							= 2;
	static final int FUNC_COLLBOXBOX							= 42;
	static final int FUNC_GETSCREENWIDTHHEIGHT					= 68;
	static final int FUNC_UITUTORIALMESSAGE						= 31;
	static final int FUNC_DISPLAYSPEECH							= 39;
	static final int FUNC_SETUI									= 30;
	static final int FUNC_ADDSNIPERMESSAGE						= 51;
	static final int FUNC_SIGNALTEAM							= 13;
	static final int FUNC_MOVEOBJECTIVE							= 64;
	static final int FUNC_ACTIVATEOBJECTIVENOMSG				= 70;
	static final int FUNC_SETALLIEDPOSITION						= 37;
	static final int FUNC_UNSETENEMYFLAG						= 52;
	static final int FUNC_GETALLIEDCURRENTWAYPOINT				= 43;
	static final int FUNC_ENEMYRUNTOXY							= 66;
	static final int FUNC_ACTIVATEEXPLODABLE					= 61;
	static final int FUNC_SPAWNEXPLOSION						= 21;

	/**
	 * Kept by hand apart from the id list; nothing derives it from the values above, so adding a
	 * function means reviewing this number too.
	 */
	static final int FUNC_COUNT									= 70;

}
