/*
 * Names each displayable text string with a fixed integer id, and tags each id, in the comment
 * above it, with one of three chunk groups: CHUNK_HDR, CHUNK_GAME or CHUNK_MG. The ids run from 0
 * to 395 in declaration order, one step at a time. The header group holds ids 0 to 2, the game
 * group holds 3 to 381, and the MG group holds 382 to 395. The closing constants give the size of
 * a table that can hold every id, and the number and ids of the chunk groups. Each id and each
 * group comment must be kept consistent with these closing constants.
 */
package com.ea.game;

/**
 * Interface fields are implicitly public, static and final, so the "final static" on each constant
 * only restates that. A class that implements this interface can use the names without a prefix,
 * and the values are compile-time constants. Because the ids are positional, inserting an entry in
 * the middle shifts the meaning of every later number. The safe way to add a string is to append
 * it after MG_BUY (395) as 396 and then raise MAX_STRING_ARRAY_SIZE to match.
 */
public interface IStringConstants
{
    
    // CHUNK_HDR
    final static int
    LANGUAGE_NAME_DISPLAYED = 0;
    
    // CHUNK_HDR
    final static int
    STR_LANGUAGE = 1;
    
    // CHUNK_HDR
    final static int
    STR_SELECT = 2;
    
    // CHUNK_GAME
    final static int
    STR_MENU = 3;
    
    // CHUNK_GAME
    final static int
    STR_MAIN_MENU = 4;
    
    // CHUNK_GAME
    final static int
    STR_NEW_GAME = 5;
    
    // CHUNK_GAME
    final static int
    STR_MORE_GAMES = 6;
    
    // CHUNK_GAME
    final static int
    STR_PAUSE = 7;
    
    // CHUNK_GAME
    final static int
    STR_GAME_OVER = 8;
    
    // CHUNK_GAME
    final static int
    STR_LOADING = 9;
    
    // CHUNK_GAME
    final static int
    STR_BACK = 10;
    
    // CHUNK_GAME
    final static int
    STR_CONTINUE = 11;
    
    // CHUNK_GAME
    final static int
    STR_EXIT = 12;
    
    // CHUNK_GAME
    final static int
    STR_OPTIONS = 13;
    
    // CHUNK_GAME
    final static int
    STR_STATS = 14;
    
    // CHUNK_GAME
    final static int
    STR_SOUND = 15;
    
    // CHUNK_GAME
    final static int
    STR_VIBRATION = 16;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVES = 17;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_1_START = 18;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_1_END = 19;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_2_START = 20;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_2_END = 21;
    
    // CHUNK_GAME
    final static int
    STR_BOMBING = 22;
    
    // CHUNK_GAME
    final static int
    STR_BOMBING2 = 23;
    
    // CHUNK_GAME
    final static int
    STR_BOMBING3 = 24;
    
    // CHUNK_GAME
    final static int
    STR_NO_CURRENT_OBJECTIVES = 25;
    
    // CHUNK_GAME
    final static int
    STR_TODO = 26;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_HEADSHOT1 = 27;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_HEADSHOT2 = 28;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_HEADSHOT3 = 29;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_HEADSHOT4 = 30;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_STEALTH1 = 31;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_STEALTH2 = 32;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_STEALTH3 = 33;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_STEALTH4 = 34;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_GRENADE1 = 35;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_GRENADE2 = 36;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_GRENADE3 = 37;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_PISTOL = 38;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_BOMB1 = 39;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_BOMB2 = 40;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_MACHINEGUN1 = 41;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_MACHINEGUN2 = 42;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_SNIPER1 = 43;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_SNIPER2 = 44;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_SNIPER3 = 45;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENTS = 46;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_UNLOCKED = 47;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_TALIBAN = 48;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_TALIBAN_GRENADE = 49;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_TALIBAN_WARNING = 50;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_CRATE = 51;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_MG = 52;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_1_1 = 53;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_1_2 = 54;
    
    // CHUNK_GAME
    final static int
    STR_FIRSTENEMY_1 = 55;
    
    // CHUNK_GAME
    final static int
    STR_STARTPATROL_1 = 56;
    
    // CHUNK_GAME
    final static int
    STR_STARTPATROL_2 = 57;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_COVER = 58;
    
    // CHUNK_GAME
    final static int
    STR_DESCR_AAGUN = 59;
    
    // CHUNK_GAME
    final static int
    STR_TARGETS = 60;
    
    // CHUNK_GAME
    final static int
    STR_BOMBS = 61;
    
    // CHUNK_GAME
    final static int
    STR_SOUND_ON = 62;
    
    // CHUNK_GAME
    final static int
    STR_YES = 63;
    
    // CHUNK_GAME
    final static int
    STR_NO = 64;
    
    // CHUNK_GAME
    final static int
    STR_ALLIEDMESSAGE_1 = 65;
    
    // CHUNK_GAME
    final static int
    STR_PRESS_5 = 66;
    
    // CHUNK_GAME
    final static int
    STR_ON = 67;
    
    // CHUNK_GAME
    final static int
    STR_OFF = 68;
    
    // CHUNK_GAME
    final static int
    STR_CHANGE = 69;
    
    // CHUNK_GAME
    final static int
    STR_HINTS = 70;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_LSK = 71;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_RSK = 72;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_AMMO = 73;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_ICONS = 74;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_COMPASS = 75;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_MGS = 76;
    
    // CHUNK_GAME
    final static int
    STR_ALLY1 = 77;
    
    // CHUNK_GAME
    final static int
    STR_ALLY2 = 78;
    
    // CHUNK_GAME
    final static int
    STR_NEW_OBJECTIVE = 79;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_COMPLETED = 80;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_FAILED = 81;
    
    // CHUNK_GAME
    final static int
    STR_ALLIEDMESSAGE_2 = 82;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_100_1 = 83;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_100_2 = 84;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_100_3 = 85;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_60_1 = 86;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_60_2 = 87;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_60_3 = 88;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_30_1 = 89;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_30_2 = 90;
    
    // CHUNK_GAME
    final static int
    STR_LIFE_UNDER_30_3 = 91;
    
    // CHUNK_GAME
    final static int
    STR_HIT_ENEMY_1 = 92;
    
    // CHUNK_GAME
    final static int
    STR_HIT_ENEMY_2 = 93;
    
    // CHUNK_GAME
    final static int
    STR_HIT_ENEMY_3 = 94;
    
    // CHUNK_GAME
    final static int
    STR_KILL_ENEMY_1 = 95;
    
    // CHUNK_GAME
    final static int
    STR_KILL_ENEMY_2 = 96;
    
    // CHUNK_GAME
    final static int
    STR_KILL_ENEMY_3 = 97;
    
    // CHUNK_GAME
    final static int
    STR_ALLY1_BR_CHAT = 98;
    
    // CHUNK_GAME
    final static int
    STR_ALLY2_BR_CHAT = 99;
    
    // CHUNK_GAME
    final static int
    STR_LEVEL1_END = 100;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_START = 101;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_END = 102;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_4_START = 103;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_4_END = 104;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_5_START = 105;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_5_END = 106;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_6_START = 107;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_6_END = 108;
    
    // CHUNK_GAME
    final static int
    STR_UI_1 = 109;
    
    // CHUNK_GAME
    final static int
    STR_UI_2 = 110;
    
    // CHUNK_GAME
    final static int
    STR_UI_3 = 111;
    
    // CHUNK_GAME
    final static int
    STR_UI_4 = 112;
    
    // CHUNK_GAME
    final static int
    STR_UI_5 = 113;
    
    // CHUNK_GAME
    final static int
    STR_BRUI_1 = 114;
    
    // CHUNK_GAME
    final static int
    STR_BRUI_2 = 115;
    
    // CHUNK_GAME
    final static int
    STR_BARREL_1 = 116;
    
    // CHUNK_GAME
    final static int
    STR_BARREL_2 = 117;
    
    // CHUNK_GAME
    final static int
    STR_BARREL_3 = 118;
    
    // CHUNK_GAME
    final static int
    STR_CHOOSE_LEVEL = 119;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_1 = 120;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_2 = 121;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_1 = 122;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_2 = 123;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_1_START = 124;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_1_END = 125;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_2_START = 126;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_2_END = 127;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_3 = 128;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_4 = 129;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_5 = 130;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_6 = 131;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_7 = 132;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_8 = 133;
    
    // CHUNK_GAME
    final static int
    STR_BRIEFING_3_9 = 134;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_3_START = 135;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_3_3_END = 136;
    
    // CHUNK_GAME
    final static int
    STR_CONFIRM_NEW_GAME = 137;
    
    // CHUNK_GAME
    final static int
    STR_CONFIRM_EXIT = 138;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_3 = 139;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_4 = 140;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_5 = 141;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_6 = 142;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_7 = 143;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_8 = 144;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_1 = 145;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_2 = 146;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_3 = 147;
    
    // CHUNK_GAME
    final static int
    STR_L2_OBJECTIVE1 = 148;
    
    // CHUNK_GAME
    final static int
    STR_L2_OBJECTIVE2 = 149;
    
    // CHUNK_GAME
    final static int
    STR_L2_OBJECTIVE3 = 150;
    
    // CHUNK_GAME
    final static int
    STR_L2_OBJECTIVE4 = 151;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_9 = 152;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_10 = 153;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_11 = 154;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_12 = 155;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_13 = 156;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_14 = 157;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_15 = 158;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_16 = 159;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_17 = 160;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_18 = 161;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_19 = 162;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_20 = 163;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_21 = 164;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_22 = 165;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_23 = 166;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_24 = 167;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_25 = 168;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_26 = 169;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_27 = 170;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_28 = 171;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_29 = 172;
    
    // CHUNK_GAME
    final static int
    STR_ALLIEDMESSAGE_3 = 173;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_PRIORITY_UP = 174;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_PRIORITY_RIGHT = 175;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_PRIORITY_DOWN = 176;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_PRIORITY_LEFT = 177;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_GRENADIER_UP = 178;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_GRENADIER_RIGHT = 179;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_GRENADIER_DOWN = 180;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_GRENADIER_LEFT = 181;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_SPOTTER = 182;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_4_1_START = 183;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_TUTORIAL_1 = 184;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_TUTORIAL_2 = 185;
    
    // CHUNK_GAME
    final static int
    STR_SNIPER_TUTORIAL_3 = 186;
    
    // CHUNK_GAME
    final static int
    STR_L4_ENEMY_WAVE_1 = 187;
    
    // CHUNK_GAME
    final static int
    STR_L4_ENEMY_WAVE_2 = 188;
    
    // CHUNK_GAME
    final static int
    STR_L4_ENEMY_WAVE_3 = 189;
    
    // CHUNK_GAME
    final static int
    STR_L4_BRIEFING41 = 190;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_30 = 191;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_31 = 192;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_32 = 193;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_33 = 194;
    
    // CHUNK_GAME
    final static int
    STR_L4_SPOTTER_1 = 195;
    
    // CHUNK_GAME
    final static int
    STR_L4_SPOTTER_2 = 196;
    
    // CHUNK_GAME
    final static int
    STR_L4_SPOTTER_3 = 197;
    
    // CHUNK_GAME
    final static int
    STR_PACT_ENTRY_1 = 198;
    
    // CHUNK_GAME
    final static int
    STR_PACT_ENTRY_2 = 199;
    
    // CHUNK_GAME
    final static int
    STR_PACT_OBJECTIVE_1 = 200;
    
    // CHUNK_GAME
    final static int
    STR_PACT_OBJECTIVE_2 = 201;
    
    // CHUNK_GAME
    final static int
    STR_ABOUT = 202;
    
    // CHUNK_GAME
    final static int
    STR_HELP = 203;
    
    // CHUNK_GAME
    final static int
    STR_ABOUT_TEXT = 204;
    
    // CHUNK_GAME
    final static int
    STR_HELP_TEXT = 205;
    
    // CHUNK_GAME
    final static int
    STR_PACT_END_1 = 206;
    
    // CHUNK_GAME
    final static int
    STR_PACT_END_2 = 207;
    
    // CHUNK_GAME
    final static int
    STR_PACT_END_3 = 208;
    
    // CHUNK_GAME
    final static int
    STR_PACT_END_4 = 209;
    
    // CHUNK_GAME
    final static int
    STR_PACT_END_5 = 210;
    
    // CHUNK_GAME
    final static int
    STR_PACT_END_6 = 211;
    
    // CHUNK_GAME
    final static int
    STR_PACT_INFO_1 = 212;
    
    // CHUNK_GAME
    final static int
    STR_PACT_OBJECTIVE_3 = 213;
    
    // CHUNK_GAME
    final static int
    STR_PACT_OBJECTIVE_4 = 214;
    
    // CHUNK_GAME
    final static int
    STR_PACT_OBJECTIVE_5 = 215;
    
    // CHUNK_GAME
    final static int
    STR_LEVEL_COMPLETED = 216;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_CRATE = 217;
    
    // CHUNK_GAME
    final static int
    STR_MISSION = 218;
    
    // CHUNK_GAME
    final static int
    STR_L1_TITLE = 219;
    
    // CHUNK_GAME
    final static int
    STR_L2_TITLE = 220;
    
    // CHUNK_GAME
    final static int
    STR_L3_TITLE = 221;
    
    // CHUNK_GAME
    final static int
    STR_L4_TITLE = 222;
    
    // CHUNK_GAME
    final static int
    STR_L5_TITLE = 223;
    
    // CHUNK_GAME
    final static int
    STR_L6_TITLE = 224;
    
    // CHUNK_GAME
    final static int
    STR_L7_TITLE = 225;
    
    // CHUNK_GAME
    final static int
    STR_L1_BRIEFING = 226;
    
    // CHUNK_GAME
    final static int
    STR_L2_BRIEFING = 227;
    
    // CHUNK_GAME
    final static int
    STR_L3_BRIEFING = 228;
    
    // CHUNK_GAME
    final static int
    STR_L4_BRIEFING = 229;
    
    // CHUNK_GAME
    final static int
    STR_L5_BRIEFING = 230;
    
    // CHUNK_GAME
    final static int
    STR_L6_BRIEFING = 231;
    
    // CHUNK_GAME
    final static int
    STR_L7_BRIEFING = 232;
    
    // CHUNK_GAME
    final static int
    STR_L8_TITLE = 233;
    
    // CHUNK_GAME
    final static int
    STR_L8_BRIEFING = 234;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_KILL = 235;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_KILLCOMBO = 236;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_TIP = 237;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_HIDE = 238;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_ROADBLOCK1 = 239;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_DIVERSION = 240;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_ROADBLOCK2 = 241;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_1 = 242;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_2 = 243;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_3 = 244;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_4 = 245;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_5 = 246;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_6 = 247;
    
    // CHUNK_GAME
    final static int
    STR_L8_START = 248;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH1 = 249;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH2 = 250;
    
    // CHUNK_GAME
    final static int
    STR_L8_TUTORIAL = 251;
    
    // CHUNK_GAME
    final static int
    STR_L8_OBJ1_START = 252;
    
    // CHUNK_GAME
    final static int
    STR_L8_OBJ1_END = 253;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH3 = 254;
    
    // CHUNK_GAME
    final static int
    STR_L8_OBJ2_START = 255;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH4 = 256;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH5 = 257;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH6 = 258;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD1 = 259;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD2 = 260;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD3 = 261;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD4 = 262;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD5 = 263;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD6 = 264;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD7 = 265;
    
    // CHUNK_GAME
    final static int
    STR_L8_DEAD8 = 266;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH7 = 267;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH8 = 268;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH9 = 269;
    
    // CHUNK_GAME
    final static int
    STR_L8_START2 = 270;
    
    // CHUNK_GAME
    final static int
    STR_L8_START3 = 271;
    
    // CHUNK_GAME
    final static int
    STR_L8_GETAWAY = 272;
    
    // CHUNK_GAME
    final static int
    STR_L8_OBJ2_START2 = 273;
    
    // CHUNK_GAME
    final static int
    STR_L8_OBJ2_END = 274;
    
    // CHUNK_GAME
    final static int
    STR_L8_OBJ2_FAIL = 275;
    
    // CHUNK_GAME
    final static int
    STR_L8_BRIEF = 276;
    
    // CHUNK_GAME
    final static int
    STR_TUTORIAL_GRENADE = 277;
    
    // CHUNK_GAME
    final static int
    STR_L8_RETREAT = 278;
    
    // CHUNK_GAME
    final static int
    STR_L8_END = 279;
    
    // CHUNK_GAME
    final static int
    STR_L9_END = 280;
    
    // CHUNK_GAME
    final static int
    STR_L9_MSG1 = 281;
    
    // CHUNK_GAME
    final static int
    STR_L9_MSG2 = 282;
    
    // CHUNK_GAME
    final static int
    STR_L9_MSG3 = 283;
    
    // CHUNK_GAME
    final static int
    STR_L9_MSG4 = 284;
    
    // CHUNK_GAME
    final static int
    STR_L9_MSG5 = 285;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_11 = 286;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_22 = 287;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_33 = 288;
    
    // CHUNK_GAME
    final static int
    STR_L3_SPEECH_44 = 289;
    
    // CHUNK_GAME
    final static int
    STR_ACHIEVEMENT_CUSTOM_SNIPER = 290;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_34 = 291;
    
    // CHUNK_GAME
    final static int
    STR_OBJECTIVE_TUTORIAL = 292;
    
    // CHUNK_GAME
    final static int
    STR_L1_SPEECH_ENDGAME = 293;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH10 = 294;
    
    // CHUNK_GAME
    final static int
    STR_L8_SPEECH11 = 295;
    
    // CHUNK_GAME
    final static int
    STR_ALLY3 = 296;
    
    // CHUNK_GAME
    final static int
    STR_ALLY5 = 297;
    
    // CHUNK_GAME
    final static int
    STR_SKIP = 298;
    
    // CHUNK_GAME
    final static int
    STR_L2_SPEECH_35 = 299;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_1 = 300;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_2 = 301;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_3 = 302;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_4 = 303;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_5 = 304;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_FIRES = 305;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_HIDEFAST = 306;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_OBJ1START = 307;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_OBJ1END = 308;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_OBJ2START = 309;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_OBJ2END = 310;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_OBJ3START = 311;
    
    // CHUNK_GAME
    final static int
    STR_L5_STEALTH_OBJ3END = 312;
    
    // CHUNK_GAME
    final static int
    STR_CONFIRM_RETURN_TO_MAIN_MENU = 313;
    
    // CHUNK_GAME
    final static int
    STR_CONFIRM_NEW_LEVEL = 314;
    
    // CHUNK_GAME
    final static int
    STR_CONFIRM_RESTART_LEVEL = 315;
    
    // CHUNK_GAME
    final static int
    STR_RESTART_LEVEL = 316;
    
    // CHUNK_GAME
    final static int
    STR_L10_TITLE = 317;
    
    // CHUNK_GAME
    final static int
    STR_L10_BRIEFING = 318;
    
    // CHUNK_GAME
    final static int
    STR_SAVE_CHECKPOINT = 319;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_END = 320;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG01 = 321;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG02 = 322;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG03 = 323;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG04 = 324;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG05 = 325;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG08 = 326;
    
    // CHUNK_GAME
    final static int
    STR_PACT_MSG09 = 327;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_1 = 328;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_2 = 329;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_3 = 330;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_4 = 331;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_5 = 332;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_6 = 333;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_7 = 334;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_8 = 335;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_9 = 336;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_10 = 337;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_11 = 338;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_12 = 339;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_13 = 340;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_14 = 341;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_15 = 342;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_16 = 343;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_17 = 344;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_18 = 345;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_19 = 346;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_20 = 347;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_21 = 348;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_22 = 349;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_23 = 350;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_24 = 351;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_25 = 352;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_26 = 353;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_27 = 354;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_28 = 355;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_29 = 356;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_30 = 357;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_31 = 358;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_32 = 359;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_33 = 360;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_34 = 361;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_35 = 362;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_36 = 363;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_37 = 364;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_38 = 365;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_39 = 366;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_40 = 367;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_41 = 368;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_42 = 369;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_43 = 370;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_44 = 371;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_45 = 372;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_46 = 373;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_47 = 374;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_48 = 375;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_49 = 376;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_50 = 377;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_51 = 378;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_52 = 379;
    
    // CHUNK_GAME
    final static int
    STR_CREDITS_53 = 380;
    
    // CHUNK_GAME
    final static int
    STR_L8_LASTMSG = 381;
    
    // CHUNK_MG
    final static int
    MG_NAME_24171 = 382;
    
    // CHUNK_MG
    final static int
    MG_CTG_24171 = 383;
    
    // CHUNK_MG
    final static int
    MG_TAG_24171 = 384;
    
    // CHUNK_MG
    final static int
    MG_STATIC = 385;
    
    // CHUNK_MG
    final static int
    MG_GENERIC = 386;
    
    // CHUNK_MG
    final static int
    MG_GENERIC_BTN = 387;
    
    // CHUNK_MG
    final static int
    MG_GENERIC_NAME = 388;
    
    // CHUNK_MG
    final static int
    MG_CONFIRM = 389;
    
    // CHUNK_MG
    final static int
    MG_SELECT = 390;
    
    // CHUNK_MG
    final static int
    MG_BACK = 391;
    
    // CHUNK_MG
    final static int
    MG_YES = 392;
    
    // CHUNK_MG
    final static int
    MG_NO = 393;
    
    // CHUNK_MG
    final static int
    MG_TITLE = 394;
    
    // CHUNK_MG
    final static int
    MG_BUY = 395;
    
    /**
     * Set to one more than the largest id, so an array of this length has a slot for every string.
     * The last id, MG_BUY = 395, is the final valid index, and 396 would be out of range. If a new
     * id is appended without raising this value, an index equal to the old size no longer fits in
     * the table.
     */
    final static int
    MAX_STRING_ARRAY_SIZE = 396;
    
    /**
     * Matches the three chunk ids declared below, 0 through 2, so an array indexed by chunk id
     * needs exactly this length. A fourth group would require raising this count as well as adding
     * its id.
     */
    final static int
    NUM_CHUNKS = 3;
    
    /**
     * These are the numeric values of the chunk tags written above each string id. For example,
     * STR_MENU = 3 is tagged CHUNK_GAME, which is 1. The groups cover contiguous id ranges: 0 to
     * 2, 3 to 381, and 382 to 395. Because of that, each group can be described by its first and
     * last id.
     */
    final static int
    CHUNK_HDR = 0,
    CHUNK_GAME = 1,
    CHUNK_MG = 2;

};
