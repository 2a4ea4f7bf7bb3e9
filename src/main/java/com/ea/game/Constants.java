/*
 * Holds the compile-time integer constants the game's code shares. They cover the fixed-point
 * scale, screen and tile geometry, sprite and font slots, bit flags, entity type codes,
 * state-machine values, and the slot layout of the int arrays that hold per-entity parameters. The
 * top level holds general values, and each nested interface groups the states, slot indexes and
 * tuning numbers of one subsystem; several interfaces reuse the same names with different values.
 * Many groups are consecutive indexes that end in a SIZE or NUM count equal to the last index plus
 * one, so adding an entry means moving that count too. The flag groups use distinct powers of two,
 * so members combine with OR and are tested with AND.
 */
package com.ea.game;

/**
 * Every field of an interface is implicitly public, static and final, and each one here is a
 * compile-time constant. javac therefore copies the value into every class that reads it, so after
 * changing a number, rebuild all dependent classes, not just this one. A class that implements
 * this interface can use the top-level names unqualified. Nested interface fields still need their
 * interface name unless that interface is also implemented.
 */
public interface Constants {
    // -------------------------------------
    // Floating Point
    // -------------------------------------

    public static final int FRAC_BITS = 8;

    // -------------------------------------
    // Render
    // -------------------------------------

    public static final int FONT_MG = 0;
    public static final int FONT_MG_YELLOW = 1;
    public static final int FONT_COOL_SELECT = 2;
    public static final int FONT_COOL = 3;
    /**
     * Font indices run 0 to 3 with no gap, and NUM_FONTS (4) is one past the last. A new font
     * takes index 4, and NUM_FONTS must rise to 5 so that any table sized by it gains the slot.
     */
    public static final int NUM_FONTS = 4;

    /**
     * Colours in this interface are written as 0xRRGGBB with no alpha byte, as the sniper red
     * circle (0xFF0000) and green circle (0x00FF00) show; 0x0 is black.
     */
    public static final int BACKGROUND_COLOR = 0x0;
    public static final int UNDERLINE_COLOR = 0x695753;
    /**
     * Stored as a short holding the UTF-16 code of '|', which is 124. SOFT_BREAK_CHAR further down
     * has exactly the same value, so the two constants are interchangeable when compared.
     */
    public static final short NEWLINE_CHAR = (short)'|';

    /**
     * Sprite slot indices, numbered from 0 to 19 with none repeated and none skipped.
     */
    public static final int SPRITE_DELTA = 0;
    public static final int SPRITE_MOUNTAIN_DECORATORS = 1;
    public static final int SPRITE_URBAN_DECORATORS = 2;
    public static final int SPRITE_MACHINEGUN = 3;
    public static final int SPRITE_CRATE = 4;
    public static final int SPRITE_CURSOR = 5;
    public static final int SPRITE_TILESET = 6;
    public static final int SPRITE_UI = 7;
    public static final int SPRITE_BULLET = 8;
    public static final int SPRITE_EXPL = 9;
    public static final int SPRITE_BLINK = 10;
    public static final int SPRITE_SNIPER = 11;
    public static final int SPRITE_SMOKE = 12;
    public static final int SPRITE_SPLASH = 13;
    public static final int SPRITE_AA_GUN = 14;
    public static final int SPRITE_INGAME = 15;
    public static final int SPRITE_TREE_DECORATORS = 16;
    public static final int SPRITE_MORTAR = 17;
    public static final int SPRITE_HELICOPTER = 18;
    public static final int SPRITE_SNOW_DECORATORS = 19;

    /**
     * One past the highest sprite index (19). A new sprite must take index 20 and raise this count
     * to 21, otherwise a table sized by NUM_SPRITES has no slot for it.
     */
    public static final int NUM_SPRITES = 20;

    // Debug renders
    public static final int SPRITE_DRAW = 0;
    /**
     * These debug-render values (0 and 1) equal SPRITE_DELTA and SPRITE_MOUNTAIN_DECORATORS
     * numerically. Keep them apart from sprite indices, because nothing in the type system stops
     * one from being passed as the other.
     */
    public static final int SPRITE_COMPUTE_RECT = 1;

    // Decoders -> it will decide implementations of other modules
    public static final boolean USE_SMALL_DECODER = false;

    /**
     * Because this flag and USE_SMALL_DECODER are constant booleans, a branch on either is decided
     * at compile time, and javac may leave the untaken branch out of the class file. Flipping one
     * therefore needs a rebuild of every class that tests it.
     */
    public static final boolean USE_CAVE_LEVELS = true;

    // render flags
    public static final int SPRITE_FLIP_X = 1;
    public static final int SPRITE_FLIP_Y = 2;
    /**
     * The flip and rotate flags are the single bits 1, 2 and 4, so they combine with OR; for
     * example, SPRITE_FLIP_X | SPRITE_ROT_90 is 5. EntityFlags repeats the same three values, and
     * its XSPRITE_MASK of 7 covers all three.
     */
    public static final int SPRITE_ROT_90 = 4;

    // draw attributes
    public static final int SPRITE_LEFT = 0;
    public static final int SPRITE_HCENTER = 1;
    public static final int SPRITE_RIGHT = 2;

    public static final int SPRITE_TOP =  0; 
    /**
     * Horizontal anchors use 0, 1 and 2 and vertical anchors use 0, 16 and 32, so one of each can
     * be added or ORed into a single attribute without overlap. The low two bits carry the
     * horizontal part and the 16 and 32 bits carry the vertical part.
     */
    public static final int SPRITE_VCENTER= 16;
    public static final int SPRITE_BOTTOM = 32;

    public static final int SPRITE_TOP_LEFT = 0;
    public static final int SPRITE_TOP_RIGHT = 2;
    /**
     * 17 is SPRITE_HCENTER (1) plus SPRITE_VCENTER (16). Likewise, BOTTOM_RIGHT is 32 + 2 = 34,
     * TOP_RIGHT is 0 + 2 and BOTTOM_LEFT is 32 + 0. TOP_LEFT is 0 because SPRITE_LEFT and
     * SPRITE_TOP are both 0, which is the same as an attribute with no anchor bits set.
     */
    public static final int SPRITE_CENTER = 17;
    public static final int SPRITE_BOTTOM_LEFT = 32;
    public static final int SPRITE_BOTTOM_RIGHT = 34;

    // For image flip
    public static final int RED_L_COLOR_SHIFT = 18;
    /**
     * The three shifts are 9 bits apart (18, 9, 0), so a value packed with them holds three 9-bit
     * fields in bits 0 to 26. One field comes back with (v >> shift) & 0x1FF; for example, green
     * is (v >> 9) & 0x1FF.
     */
    public static final int GREEN_L_COLOR_SHIFT = 9;
    public static final int BLUE_L_COLOR_SHIFT = 0;

    // sprite image types
    public static final int ORIGINAL_IMAGE = 0;
    public static final int SCALED_IMAGE = 1;
    /**
     * Image types 0 and 1 follow the index-then-count pattern, with NUM_IMAGES_TYPES (2) one past
     * the last. SpriteScaleFlags.KEEP_ORIGINAL_IMG is a flag bit, not one of these indices.
     */
    public static final int NUM_IMAGES_TYPES = 2;

    // -------------------------------------
    // Rectangle indecies
    // -------------------------------------

    public static final int RECT_LEFT = 0;
    /**
     * Positions inside a four-int rectangle array, in the order left, top, right, bottom. An array
     * of length RECT_BOTTOM + 1, which is 4, holds exactly one rectangle.
     */
    public static final int RECT_TOP = 1;
    public static final int RECT_RIGHT = 2;
    public static final int RECT_BOTTOM = 3;
    
    // -------------------------------------
    // Game World
    // -------------------------------------
    public static final int MAX_POSITION_VALUE = 1024*1024*1024;
    /**
     * MAP_VCELL_SIZE is a shift count, not a length: one VCELL spans 1 << 6 = 64 units.
     * MAX_POSITION_VALUE just above is 1024^3 = 2^30 = 1073741824, so adding two values of that
     * size reaches 2^31 and overflows int.
     */
    public static final int MAP_VCELL_SIZE = 6;
    /**
     * (1 << 6) - 1 = 63 keeps the low six bits. For non-negative x, x & 63 equals x % 64 and x >>
     * 6 equals x / 64; for x = 200 that gives cell 3 with offset 8. For negative x the mask and %
     * give different answers, so the two forms are not interchangeable there.
     */
    public static final int MAP_VCELL_MASK = (1 << MAP_VCELL_SIZE) - 1;

    // -------------------------------------
    // Screen Size definitions
    // -------------------------------------
    public static final int SVPY = 0;
    
    public static final int SCR_W = 320;
    public static final int SCR_H = 240;

    public static final int CDB_AX = 1;
    public static final int CDB_AY = 1;

    public static final int TILE_WIDTH = 32;
    /**
     * With 32-pixel tiles, the 320 by 240 screen is 10 tiles across and 7.5 tiles down. Covering
     * the full height therefore takes 8 tile rows (256 pixels), and the last row is only half
     * visible.
     */
    public static final int TILE_HEIGHT = 32;	

    public static final int SV_X = 0;
    public static final int SV_Y = SVPY;
    public static final int SV_W = SCR_W;
    /**
     * The view rectangle is derived from the screen and SVPY. With SVPY at 0 it starts at (0, 0)
     * and is 320 by 240, the whole screen. Raising SVPY moves its top down and shrinks SV_H by the
     * same amount; for example, SVPY = 20 gives SV_Y = 20 and SV_H = 220.
     */
    public static final int SV_H = SCR_H - SV_Y;

    /**
     * 12 * 1024 = 12288 entries. At 320 pixels per row that is 38.4 screen rows, well short of the
     * 76800 pixels of a full 320 by 240 frame.
     */
    public static final int RGB_BUFFER_SIZE = 12*1024;

    public static final int DECORATORS_MARGIN = 100;

    // -------------------------------------
    // Collision Map
    // -------------------------------------
    public static final int MAX_COLLISION_TILE = 16;
    public static final int COLLISION_WIDTH = 8;
    public static final int COLLISION_HEIGHT = 8;
    /**
     * Each collision value takes 4 bits and is read with the 0xF mask, so values run 0 to 15, and
     * MAX_COLLISION_TILE (16) is the number of distinct values. Eight such 4-bit fields fit in one
     * 32-bit int.
     */
    public static final int COLLISION_BIT_SIZE = 4;
    public static final int COLLISION_BIT_MASK = 0xF;

    /**
     * A shift of 2 divides by 4: pixel 100 >> 2 is 25. Also 32 >> 2 = 8, the same number as
     * COLLISION_WIDTH and COLLISION_HEIGHT, so one 32-pixel tile spans 8 units at this scale.
     */
    public static final int COLLISION_SCALE_SHIFT = 2;

    /**
     * NONE has all four mask bits set (15), the highest value a 4-bit field can hold. The other
     * levels use 0 to 3, and no name here uses 4 to 14.
     */
    public static final int COLLISION_LEVEL_NONE = COLLISION_BIT_MASK;
    public static final int COLLISION_LEVEL_BULLET = 0;
    public static final int COLLISION_LEVEL_COVER = 1;
    public static final int COLLISION_LEVEL_PASS = 2;
    public static final int COLLISION_LEVEL_DESTROYED = 3;

    // --------------------------------------------------------------
    // Entity indexes
    // --------------------------------------------------------------
    public static final int ENTITY_STATIC_DECORATOR = 1;
    /**
     * Entity type codes have gaps: 12, 17, 19, 21 and 23 have no constant, and the runtime-only
     * types start at 103. Lookups should therefore use a switch or explicit comparisons rather
     * than assume a dense range; a table indexed directly by code would need at least 106 slots.
     */
    public static final int ENTITY_CHARACTER  = 2;
    public static final int ENTITY_ENEMY_CLASS = 3;
    public static final int ENTITY_ENEMY = 4;
    public static final int ENTITY_LEVEL = 5;
    public static final int ENTITY_TRIGGER = 6;
    public static final int ENTITY_TRIGGER_PARAM = 7;
    public static final int ENTITY_ANIMATED_DECORATOR = 8;
    public static final int ENTITY_WEPON_CLASS = 9;
    public static final int ENTITY_CRATE_CLASS = 10;
    public static final int ENTITY_CRATE = 11;
    public static final int ENTITY_BARRACK = 13;
    public static final int ENTITY_MACHINEGUN = 14;
    public static final int ENTITY_EXPLOSIVE = 15;
    public static final int ENTITY_ALLIED_CHARACTER = 16;
    public static final int ENTITY_OBJECTIVE = 18;
    public static final int ENTITY_BOMBING_PATH = 20;
    public static final int ENTITY_BOMBING_TARGETS = 22;
    public static final int ENTITY_EVENT_TRIGGER = 24;

    public static final int ENTITY_LOOT = 25;
    public static final int ENTITY_HIDING_PLACE = 26;
    public static final int ENTITY_EXPLODABLE = 27;

    public static final int LOOT_RANGE = 25;
    /**
     * Shifting left by FRAC_BITS (8) multiplies by 256, so 600 << 8 is 153600, on a scale of 1/256
     * unit. Compare it only with values on the same scale, never with plain pixel counts such as
     * LOOT_RANGE.
     */
    public static final int LOOT_SPAWN_DISTANCE = 600 << FRAC_BITS;
    public static final int MAX_GRENADES_LOOT = 3;
    /**
     * 6000 * 4 = 24000. Health and ammo timeouts are separate constants with equal values, so
     * changing one leaves the other as it is.
     */
    public static final int HEALTH_LOOT_TIMEOUT = 6000*4;
    public static final int AMMO_LOOT_TIMEOUT = 6000*4;
    
    
    /**
     * The values from 103 up sit well above the entity codes 1 to 27 listed above, so a grenade,
     * temporary animation or explosion spawner code can never equal one of those.
     */
    public static final int ENTITY_GRENADE = 103;
    public static final int ENTITY_TEMP_ANIMATION = 104;

    public static final int ENTITY_EXPLOSION_SPAWNER = 105;
    
    
    /**
     * Layout of one explosion-spawner record: slots 0 to 8, with S_SIZE (9) as the record length.
     * If records sit back to back in one int array, record k starts at k * 9; for example, S_TIMER
     * of record 2 is at 2 * 9 + 8 = 26.
     */
    public static interface ExplosionSpawner {
        public static final int S_FRAME_POSX = 0;
        public static final int S_FRAME_POSY = 1;
        public static final int S_SPRITE = 2;
        public static final int S_ANIM = 3;
        public static final int S_DAMAGE = 4;
        public static final int S_RADIUS = 5;
        public static final int S_ID = 6;
        public static final int S_FRAME = 7;
        public static final int S_TIMER = 8;
        public static final int S_SIZE = 9;
    }
    
    // --------------------------------------------------------------
    // Sprite file structure
    // --------------------------------------------------------------
    public static final int SPRITE_FILE = 0;
    public static final int SPRITE_IMG = 1;
    public static final int SPRITE_NUM_PALS = 2;
    /**
     * Slots 0 to 3 of a sprite descriptor. SPRITE_IMG here shares the value 1 with
     * SPRITE_MOUNTAIN_DECORATORS, so a descriptor slot and a sprite index cannot be told apart by
     * value.
     */
    public static final int SPRITE_GRAY_PERCENT = 3;

    // --------------------------------------------------------------
    // Global Directions
    // --------------------------------------------------------------
    public static final int NUM_DIRECTIONS = 8;

    /**
     * The eight compass headings are numbered clockwise from north, one step per 45 degrees. NONE
     * equals NUM_DIRECTIONS (8), so it fails any bounds check against an eight-entry table. The
     * opposite heading is (o + 4) % 8, so NE (1) gives SW (5), and one step clockwise is (o + 1) %
     * 8.
     */
    public static final int ORIENTATION_N = 0;
    public static final int ORIENTATION_NE = 1;
    public static final int ORIENTATION_E = 2;
    public static final int ORIENTATION_SE = 3;
    public static final int ORIENTATION_S = 4;
    public static final int ORIENTATION_SW = 5;		
    public static final int ORIENTATION_W = 6;
    public static final int ORIENTATION_NW = 7;
    public static final int ORIENTATION_NONE = 8;

    // extended orientation N2NNE, N2NE, N2ENE, ... ie, it has 16 finer directions
    public static final int EXTENDED_ORIENTATION_N = 0;
    /**
     * Each of the eight main headings sits here at twice its ORIENTATION_* value (E: 2 becomes 4,
     * SW: 5 becomes 10), and odd values fall between them. Convert with ext = o << 1, and back
     * with o = ext >> 1, which maps an odd value to the main heading just before it clockwise (NNE
     * 1 gives N 0). The opposite heading is (ext + 8) & 15. NONE (16) lies outside 0 to 15, as
     * ORIENTATION_NONE lies outside 0 to 7.
     */
    public static final int EXTENDED_ORIENTATION_NNE = 1;
    public static final int EXTENDED_ORIENTATION_NE = 2;
    public static final int EXTENDED_ORIENTATION_NEE = 3;
    public static final int EXTENDED_ORIENTATION_E = 4;
    public static final int EXTENDED_ORIENTATION_SEE = 5;		
    public static final int EXTENDED_ORIENTATION_SE = 6;
    public static final int EXTENDED_ORIENTATION_SSE = 7;
    public static final int EXTENDED_ORIENTATION_S = 8;		
    public static final int EXTENDED_ORIENTATION_SSW = 9;
    public static final int EXTENDED_ORIENTATION_SW = 10;
    public static final int EXTENDED_ORIENTATION_SWW = 11;
    public static final int EXTENDED_ORIENTATION_W = 12;
    public static final int EXTENDED_ORIENTATION_NWW = 13;		
    public static final int EXTENDED_ORIENTATION_NW = 14;
    public static final int EXTENDED_ORIENTATION_NNW = 15;
    public static final int EXTENDED_ORIENTATION_NONE = 16;

    // --------------------------------------------------------------
    // Field of view
    // --------------------------------------------------------------

    public static final int FOV_NFOV = 0;
    public static final int FOV_NO_FOLLOW = 1;
    public static final int FOV_FOLLOW = 2;
    public static final int FOV_SHOOT = 3;

    public static final int FOV_MIN_DIST = 50;

    // how many positions to find
    public static final int ENEMY_FLANK_MAX_POSITIONS = 3;

    // max player -> waypoint distance allowed
    public static final int MAX_PLAYER_STRAY_DISTANCE = 100;
    
    //subpixel interpolation
    public static final int ENEMY_FADE_IN_ADJUSTMENT_WIDTH = 3;
    
    public static final int NUMBER_FRAMES_TODO_CLIPPING = 8;
    
    //weapon types shenanigans
    public static final int CRATE_RIFLE_OFFSET_X = -15;
    /**
     * Signed X/Y offset pairs, one per crate item type: rifle (-15, -5), health (-5, -25), pistol
     * (8, -15), shotgun (10, 5) and grenade (-10, 10). No two pairs are equal, so items placed
     * with them never land on the same point.
     */
    public static final int CRATE_RIFLE_OFFSET_Y = -5;
    
    public static final int CRATE_HEALTH_OFFSET_X = -5;
    public static final int CRATE_HEALTH_OFFSET_Y = -25;
    
    public static final int CRATE_PISTOL_OFFSET_X = 8;
    public static final int CRATE_PISTOL_OFFSET_Y = -15;
    
    public static final int CRATE_SHOTGUN_OFFSET_X = 10;
    public static final int CRATE_SHOTGUN_OFFSET_Y = 5;
    
    public static final int CRATE_GRENADE_OFFSET_X = -10;
    public static final int CRATE_GRENADE_OFFSET_Y = 10;
    
    //In order to accomplish 3D effect, it's necessary to reduce X and Y when moving on diagonal
    public static final int DIAGONAL_ORIENTATION_FACTOR = 179;

    //how many tiles 
    public static final int COVER_TILE_DISTANCE = 2; 

    // --------------------------------------------------------------
    // Main characters
    // --------------------------------------------------------------

    public static final int MM_SEAL_RIFLE      = -1;
    /**
     * MM_ codes run from -1 to 11 with no gaps. Because the first code is -1, using one as an
     * array index needs + 1: MM_SEAL_RIFLE + 1 = 0, and MM_ENEMY_RED_3 + 1 = 12 is the last of 13
     * slots.
     */
    public static final int MM_SEAL_GUN        =  0;
    public static final int MM_SEAL_STEALTH    =  1;
    public static final int MM_RANGER_RIFLE    =  2;
    public static final int MM_RANGER_GUN      =  3;
    public static final int MM_RANGER_STEALTH  =  4;
    public static final int MM_ENEMY_BLUE      =  5;
    public static final int MM_ENEMY_WHITE     =  6;
    public static final int MM_ENEMY_RED_1     =  7;
    public static final int MM_RANGER_SHOTGUN  =  8;
    public static final int MM_SEAL_SHOTGUN    =  9;
    public static final int MM_ENEMY_RED_2     =  10;
    public static final int MM_ENEMY_RED_3     =  11;


    //Indexes for char palette properties which is in effect located in the savebuffer
    public static final int PALETTE_SEAL = 0;
    public static final int PALETTE_RED_ENEMY = 1;
    
    // --------------------------------------------------------------
    //                          LEVEL03
    // --------------------------------------------------------------

    public static final int MAX_NUM_STATIC_DECORATORS = 1152 + 1;
    public static final int MAX_NUM_ANIMATED_DECORATORS = 12;

    public static final int MAX_VISIBLE_FIXED_ENTITIES = 100;
    public static final int MAX_VISIBLE_DYNAMIC_ENTITIES = 50;
    public static final int MAX_ENEMY_NR = 89;
    /**
     * A list sized by MAX_VISIBLE_ENEMY_NR holds 25 entries, far fewer than the 89 allowed by
     * MAX_ENEMY_NR, so it cannot hold every enemy at once.
     */
    public static final int MAX_VISIBLE_ENEMY_NR = 25;

    /**
     * Type flags are the eight bit positions 0 to 7 (values 1 to 128), so any combination fits in
     * one byte. A test is (flags & TYPE_FLAG_ENEMY) != 0, and a player that is also allied would
     * carry 1 | 16 = 17.
     */
    public static final int TYPE_FLAG_PLAYER = 1;
    public static final int TYPE_FLAG_ENEMY = 2;
    public static final int TYPE_FLAG_ENTITY = 4;
    public static final int TYPE_FLAG_TEMP_ENTITY = 8;
    public static final int TYPE_FLAG_ALLIED = 16;
    public static final int TYPE_FLAG_MACHINEGUN = 32;
    public static final int TYPE_FLAG_HIDING_PLACE = 64;
    public static final int TYPE_FLAG_EXPLODABLE = 128;

    public static final int MAX_NUM_BARRACKS = 5;
    public static final int MAX_NUM_MACHINEGUNS = 16;
    public static final int MAX_NUM_HIDING_PLACES = 8;
    public static final int MAX_NUM_EXPLODABLES = 8;
    public static final int MAX_ENEMY_CLASSES = 14;
    public static final int MAX_TRIGGERS = 24;
    public static final int MAX_WEAPON_CLASSES = 5;
    public static final int MAX_ENTITIES = 16;
    public static final int MAX_ALLIES = 23;
    public static final int MAX_CRATE_CLASSES = 5;
    public static final int MAX_OBJECTIVES = 8;
    
    /**
     * These top-level weapon types equal Weapon.TYPE_* exactly (0 to 4). CrateClassConstants
     * reuses 0 to 3 but puts TYPE_HEALTH at 6, so a value agrees across all three sets only in the
     * range 0 to 3.
     */
    public static final int TYPE_RIFLE = 0;
    public static final int TYPE_PISTOL = 1;
    public static final int TYPE_SHOTGUN = 2;
    public static final int TYPE_GRENADE = 3;
    public static final int TYPE_RPG = 4;

    // --------------------------------------------------------------
    //                           HUDObject LEVEL05
    // --------------------------------------------------------------

    public static final int BACKGROUND_LEFT_Y_OFFS = 9;
    public static final int BACKGROUND_LEFT_X_OFFS = 5;

    public static final int BUTTON_LEFT_X_OFFS = 10;
    public static final int BUTTON_RIGHT_X_OFFS = 10;

    public static final int BUTONS_Y_OFFS = 1;
    public static final int SMALL_WEAPONS_FINAL_X_OFFS = 84;

    public static final int HUD_FLASH_TIME = 14;/*must be even */;
    /**
     * Derived from HUD_FLASH_TIME: 14 * 2 = 28, so it follows any change to the flash time. With
     * an even flash time it is always a multiple of 4.
     */
    public static final int DEFAULT_FLASH_NUMBER_OF_TIMES = HUD_FLASH_TIME * 2;
    
    //compass 
    public static final int COMPASS_DISTANCE_BOTTOM_SCREEN = 28;
    public static final int COMPASS_DISTANCE_TEXT_BOTTOM_SCREEN = 18;
    public static final int COMPASS_DISTANCE_MIDDLE_SCREEN_HORIZONTAL_OFFSET = 20;
    public static final int COMPASS_BAR_WIDTH = 70;
    
    public static final int OBJECTIVE_DISPLAY_DELAY = 30; 
    
    //bombing hud
    public static final int BOMBING_HUD_ANGLE = 567890;
    public static final int BOMBING_HUD_ANGLE_MAX_VAR = 100;
    public static final int BOMBING_HUD_RECT_SPACING = 2;
    public static final int BOMBING_HUD_RECT_COLOR = 0x777777;
    public static final int BOMBING_HUD_LINE_SPACING = 2;
    public static final int BOMBING_HUD_CRAP_TEXT_SPACING = 14;
    public static final int BOMBING_HUD_FAKE_CODE_LENGTH = 5;
    public static final int BOMBING_HUD_NUM_FAKE_CODES = 2;
    
    // weapon hud
    public static final int HUD_PISTOL_NUM_BULLETS = 10;
    public static final int HUD_SHOTGUN_NUM_BULLETS = 6;
    public static final int HUD_RIFLE_NUM_BULLETS = 20;
    public static final int HUD_GRENADE_NUM_BULLETS = 2;
    public static final int HUD_MACHINEGUN_NUM_BULLETS = 10;
    
    /**
     * 160 is half of SCR_W (320), so this X offset is the horizontal centre of the screen.
     */
    public static final int LEVEL_FINISHED_BLINK_MEDAL_OFFSET_X = 160;
    public static final int LEVEL_FINISHED_BLINK_MEDAL_OFFSET_Y = 97;
    

    // sniper hud
    public static final int HUD_SNIPER_LIFE_BAR_COLOR = 0x11EE11;
    public static final int HUD_SNIPER_LIFE_BAR_HEIGHT = 10;
    public static final int HUD_SNIPER_RED_CIRCLE_DELTA = 20;
    public static final int HUD_SNIPER_RED_CIRCLE_DIM = 8;
    public static final int HUD_SNIPER_RED_CIRCLE_COLOR = 0xFF0000;
    public static final int HUD_SNIPER_GREEN_CIRCLE_COLOR = 0x00FF00;
    public static final int HUD_SNIPER_MESSAGE_BOX_YOFF = 18;
    public static final int HUD_NUM_SNIPER_MESSAGES = 2;
    public static final int HUD_SNIPER_SPOTTER_VERTICAL_OFFSET = 162;
    public static final int HUD_SNIPER_SPOTTER_NAME_OFFSET_X = 0;
    
    // general
    public static final int MAX_WRAPPED_OFFSETS = 128;
    public static final int MAX_STRING_BUFFER_SIZE = 64;
    public static final int MAX_CINEMATIC_BAR_HEIGHT = 13;
    /**
     * A bar grown by 3 from 0 goes 3, 6, 9, 12 and then 15, never landing on 13. A stop test
     * therefore needs >= and a clamp to MAX_CINEMATIC_BAR_HEIGHT, not an equality check.
     */
    public static final int CINEMATIC_BAR_STEP = 3;

    //weapons handshake simulation
    public static final int PISTOL_ADJUSTMENT_X = -2;
    public static final int PISTOL_ADJUSTMENT_Y = 3;
    
    public static final int GRENADE_ADJUSTMENT_X = -2;
    public static final int GRENADE_ADJUSTMENT_Y = 0;
    
    public static final int SHOTGUN_ADJUSTMENT_X = 0;
    public static final int SHOTGUN_ADJUSTMENT_Y = 3;
    
    public static final int RIFLE_ADJUSTMENT_X = 0;
    public static final int RIFLE_ADJUSTMENT_Y = -2;
    
    public static final int MACHINEGUN_ADJUSTMENT_X = 6;
    /**
     * Signed pixel X/Y offsets, one pair per weapon. The machine gun's (6, -5) is the largest, and
     * the rifle and shotgun pairs move on one axis only.
     */
    public static final int MACHINEGUN_ADJUSTMENT_Y = -5;

    // --------------------------------------------------------------
    //                              Save Buffer
    // --------------------------------------------------------------
    
    public static final int MAX_COLLISIONS_SLIDE =  4; 
    
    // Tracer visualization params
    public static final int TIME_TO_SHOW_TRACER = 1;
    
    public static final int MIN_TRACER_FACTOR = 50;
    public static final int MAX_TRACER_FACTOR = 200;
    
    public static final int START_TRACER_FACTOR = 80;
    public static final int END_TRACER_FACTOR = 240;

    public static final int SAVE_BUFFER_SIZE = 1024; // indexes in save buffer, and sizes (game saved variables)
    public static final int SAVE_PART_BUFFER_SIZE = 224; 
    public static final int NUM_DESTROYED_COLLISIONS = 64;

    /**
     * Each of these three ids names one stored record. They must stay distinct from one another,
     * since two equal ids would address the same record.
     */
    public static final int SAVE_SETTINGS_RECORD_ID = 0;
    public static final int SAVE_LEVEL_RECORD_ID = 1;
    public static final int SAVE_ACHIEVEMENTS_RECORD_ID = 2; 
        
    // --------------------------------------------------------------
    //                             ENEMIES SETTINGS
    // --------------------------------------------------------------

    //life bar
    public static final int ENEMY_LIFE_BAR_W  = 40;
    public static final int ENEMY_LIFE_BAR_WG = 36;
    public static final int ENEMY_LIFE_BAR_H  = 5;
    public static final int ENEMY_LIFE_BAR_HG = 3;

    public static final int ENEMY_LIFE_OFFS_X = ENEMY_LIFE_BAR_W / 2;
    /**
     * The G bar is 4 px narrower and 2 px shorter than the outer bar (36 by 3 against 40 by 5). If
     * both are placed by subtracting their offsets from one anchor, the left edges fall at anchor
     * - 20 and anchor - 18, and the tops at anchor - 55 and anchor - 54. The G bar then sits 2 px
     * inside horizontally and 1 px inside vertically on each side.
     */
    public static final int ENEMY_LIFE_OFFS_XG = ENEMY_LIFE_BAR_WG / 2;

    public static final int ENEMY_LIFE_OFFS_Y = 55;
    public static final int ENEMY_LIFE_OFFS_YG = 54;
    
    public static final int ENEMY_NAME_POSY = 3;
    
    //new enemy SHEETS
    public static final int ENEMY_ALERT_SIGN_OFFSET = 60;
    
    //sniper hud target collision tests

    public static final int TARGET_RECT_HEIGHT = 55 << FRAC_BITS;

    /**
     * The six test codes 0 to 5 are stored as bytes and are plain codes, not flags: TEST_PXYR (3)
     * equals TEST_XLYL | TEST_XRPY, so ORing them would be ambiguous. TARGET_RECT_HEIGHT just
     * above is 55 << 8 = 14080, on the 1/256 scale.
     */
    public static final byte TEST_XRYR = 0x0;
    public static final byte TEST_XLYL = 0x1;
    public static final byte TEST_XRPY = 0x2;
    public static final byte TEST_PXYR = 0x3;
    public static final byte TEST_XLPY = 0x4;
    public static final byte TEST_PXYL = 0x5;

    public static final int LOADINGBAR_POS = 210;
    public static final int LOADINGBAR_COLOR = 0x000000;
    public static final int LOADING_LIMIT = 1000000; 
    public static final int LOADINS_START_POS = 40;
    
    public static final int LOADINGBAR_SMOKE_TRAIL_SIZE = 120;
    /**
     * 120 / 6 = 20, so the smoke trail length splits evenly into 20 tiles of this size.
     */
    public static final int LOADINGBAR_SMOKE_TILE_SIZE = 6;

    public static final int LOADINGBAR_HELICOPTER_OFFSET = 15;
    
    //briefing   
    public static final int BRIEFING_TITLE_OFFSET_Y = 30;
    public static final int BRIEFING_TEXT_OFFSET_X = 20;
    public static final int BRIEFING_TEXT_OFFSET_Y = 60;
    public static final int BRIEFING_MAX_ROWS = 8;
    
    //camera shake here...
    public static final int FRAME_BORDER = 20;

    public static final int BIG_EXPL_DAMAGE_AREA = 106;	

    // --------------------------------------------------------------
    //                          WAYPOINT FLAGS
    // --------------------------------------------------------------
    public static final int FLAG_STOP = 1;
    /**
     * Each FLAG_TURN_* value equals 2 << ORIENTATION_* for the same heading, from N (2 << 0 = 2)
     * to NW (2 << 7 = 256). The heading of a single turn bit f is therefore
     * Integer.numberOfTrailingZeros(f) - 1.
     */
    public static final int FLAG_TURN_N = 2;
    public static final int FLAG_TURN_NE = 4;
    public static final int FLAG_TURN_E = 8;
    public static final int FLAG_TURN_SE = 16;
    public static final int FLAG_TURN_S = 32;
    public static final int FLAG_TURN_SW = 64;
    public static final int FLAG_TURN_W = 128;
    public static final int FLAG_TURN_NW = 256;
    // all FLAG_TURN_* bits
    public static final int FLAGS_TURN = 510;
    /**
     * FLAGS_TURN just above is 2 + 4 + ... + 256 = 510, which is bits 1 to 8. FLAG_STOP (bit 0)
     * and this flag (bit 9, value 512) lie outside it, so flags & FLAGS_TURN drops both of them.
     */
    public static final int FLAGS_START_SCRIPT = 512;

    // allied characters
    public static final int FLAG_ALLIED_CHAR_NONE = 0;
    public static final int FLAG_ALLIED_CHAR_STOP_FIRING = 1;
    /**
     * The allied-character flags are bits 1 and 2, so both can be set at once (value 3); NONE (0)
     * means neither is set.
     */
    public static final int FLAG_ALLIED_CHAR_INVINCIBLE = 2;

    /**
     * These action values are plain codes 0 to 2 rather than bits, so they must not be ORed. Note
     * that ACTION_ALLIED_CHAR_STOP_FIRING (0) differs from FLAG_ALLIED_CHAR_STOP_FIRING (1).
     */
    public static final int ACTION_ALLIED_CHAR_STOP_FIRING = 0;
    public static final int ACTION_ALLIED_CHAR_START_FIRING = 1;
    public static final int ACTION_ALLIED_CHAR_RESUME_WAYPOINTS = 2;

    // --------------------------------------------------------------
    //                              DIALOGS
    // --------------------------------------------------------------
    public static final int DIALOG_H_PADDING = 5;
    public static final int DIALOG_V_PADDING = 4;
    public static final int DIALOG_BKG_COLOR = 0x888888;
    public static final int DIALOG_IMG_X_OFFSET = 36;
    public static final int DIALOG_IMG_Y_OFFSET = 100;
    public static final int DIALOG_BOX_LEFT_OFFSET = 70;
    public static final int DIALOG_BOX_RIGHT_OFFSET = 10;
    public static final int DIALOG_BOX_VERTICAL_CENTER = 100;

    /**
     * Dialog modes run 1 to 10 and none is 0, so a zero mode field never matches a defined mode.
     */
    public static final int DIALOG_MODE_LEFT = 1;
    public static final int DIALOG_MODE_RIGHT = 2;
    public static final int DIALOG_MODE_CG = 3;
    public static final int DIALOG_MODE_CS = 4;
    public static final int DIALOG_MODE_SM = 5;
    public static final int DIALOG_MODE_TUTORIAL = 6;
    public static final int DIALOG_MODE_TUTORIAL_UI = 7;
    public static final int DIALOG_MODE_OBJECTIVE = 8;
    public static final int DIALOG_MODE_NORMAL = 9;
    public static final int DIALOG_MODE_CENTER = 10;

    public static final short SOFT_BREAK_CHAR = (short)'|';

    /**
     * The up and down arrows share X 305 and sit 8 pixels apart vertically (187 and 195).
     */
    public static final int MENU_ARROW_UP_POSX = 305;
    public static final int MENU_ARROW_UP_POSY = 187;
    public static final int MENU_ARROW_DOWN_POSX = 305;
    public static final int MENU_ARROW_DOWN_POSY = 195;

    // explosion types
    public static final byte EXPLOSION_GENERIC = 0;
    /**
     * Explosion kinds are byte codes 0 to 3. The grenade kinds are one higher than
     * Grenade.TYPE_PLAYER_GRENADE (0) and TYPE_ENEMY_GRENADE (1), so values from the two sets are
     * not interchangeable.
     */
    public static final byte EXPLOSION_GRENADE_PLAYER = 1;
    public static final byte EXPLOSION_GRENADE_ENEMY = 2;
    public static final byte EXPLOSION_BOMB = 3;

    // --------------------------------------------------------------
    //                            ACHIEVEMENTS
    // --------------------------------------------------------------
    public static final int ACHIEVEMENTS_HEADSHOTS1_IDX = 0;
    /**
     * Achievement indices run 0 to 18 with no gaps, 19 in all. A per-achievement array needs 19
     * entries, and because 19 is below 32, all of them fit as bits of one int.
     */
    public static final int ACHIEVEMENTS_HEADSHOTS2_IDX = 1;
    public static final int ACHIEVEMENTS_HEADSHOTS3_IDX = 2;
    public static final int ACHIEVEMENTS_HEADSHOTS4_IDX = 3;
    public static final int ACHIEVEMENT_STEALTH1_IDX = 4;
    public static final int ACHIEVEMENT_STEALTH2_IDX = 5;
    public static final int ACHIEVEMENT_STEALTH3_IDX = 6;
    public static final int ACHIEVEMENT_STEALTH4_IDX = 7;
    public static final int ACHIEVEMENT_GRENADE1_IDX = 8;
    public static final int ACHIEVEMENT_GRENADE2_IDX = 9;
    public static final int ACHIEVEMENT_SNIPER1_IDX = 10;
    public static final int ACHIEVEMENT_SNIPER2_IDX = 11;
    public static final int ACHIEVEMENT_SNIPER3_IDX = 12;
    public static final int ACHIEVEMENT_PISTOL_IDX = 13;
    public static final int ACHIEVEMENT_BOMB1_IDX = 14;
    public static final int ACHIEVEMENT_MACHINEGUN1_IDX = 15;
    public static final int ACHIEVEMENT_MACHINEGUN2_IDX = 16;
    public static final int ACHIEVEMENT_CUSTOM_SNIPER_IDX = 17;
    public static final int ACHIEVEMENT_CRATE_IDX = 18;

    /**
     * Within each family the thresholds rise with the tier number; headshots, for example, go 1,
     * 3, 5 and 10.
     */
    public static final int ACHIEVEMENTS_HEADSHOT1_THRESHOLD = 1;
    public static final int ACHIEVEMENTS_HEADSHOT2_THRESHOLD = 3;
    public static final int ACHIEVEMENTS_HEADSHOT3_THRESHOLD = 5;
    public static final int ACHIEVEMENTS_HEADSHOT4_THRESHOLD = 10;
    public static final int ACHIEVEMENTS_STEALTH1_THRESHOLD = 1;
    public static final int ACHIEVEMENTS_STEALTH2_THRESHOLD = 3;
    public static final int ACHIEVEMENTS_STEALTH3_THRESHOLD = 5;
    public static final int ACHIEVEMENTS_STEALTH4_THRESHOLD = 10;
    public static final int ACHIEVEMENTS_GRENADE1_THRESHOLD = 2;
    public static final int ACHIEVEMENTS_GRENADE2_THRESHOLD = 3;
    public static final int ACHIEVEMENTS_GRENADE3_THRESHOLD = 5;
    public static final int ACHIEVEMENTS_SNIPER1_THRESHOLD = 3;
    public static final int ACHIEVEMENTS_SNIPER2_THRESHOLD = 5;
    public static final int ACHIEVEMENTS_SNIPER3_THRESHOLD = 10;
    public static final int ACHIEVEMENTS_BOMB1_THRESHOLD = 3;
    public static final int ACHIEVEMENTS_BOMB2_THRESHOLD = 5;
    public static final int ACHIEVEMENTS_MACHINEGUN1_THRESHOLD = 3;
    public static final int ACHIEVEMENTS_MACHINEGUN2_THRESHOLD = 5;
    public static final int ACHIEVEMENTS_PISTOL_THRESHOLD = 15;

    /**
     * An int pair standing in for a boolean: 1 means with the crate achievement and 0 means
     * without.
     */
    public static final int WITH_CRATE_ACHIEVEMENT = 1;
    public static final int NO_CRATE_ACHIEVEMENT = 0;

    public static final int ACHIEVEMENTS_TOP_OFFSET = 0;
    public static final int ACHIEVEMENTS_LEFT_OFFSET = 15;
    public static final int ACHIEVEMENTS_RIGHT_OFFSET = 15;
    public static final int ACHIEVEMENTS_TITLE_TEXT_OFFSET = 8;
    public static final int ACHIEVEMENTS_TTL = 6000;
    public static final int ACHIEVEMENTS_ITEM_SIZE = 43;
    public static final int ACHIEVEMENTS_END_LEVEL_START_Y = 83;
    /**
     * A page of three 43-pixel items starting at Y 83 spans 3 * 43 = 129 pixels and ends at Y 212,
     * inside the 240-pixel screen.
     */
    public static final int ACHIEVEMENTS_END_LEVEL_MAX_PAGE_ITEMS = 3;

    // --------------------------------------------------------------
    //                           BOMBING RUN
    // --------------------------------------------------------------
    public static final int BOMBING_TARGET_MOVE_OFS = 2000;
    public static final int BOMBING_TARGET_AQUIRE_DIST = 20;

    /**
     * Target states increase in step with progress from inactive (0) to destroyed (4). A test such
     * as state >= BOMBING_TARGET_AQUIRED therefore covers acquired, to-destroy and destroyed.
     */
    public static final int BOMBING_TARGET_INACTIVE = 0;
    public static final int BOMBING_TARGET_TO_AQUIRE = 1;
    public static final int BOMBING_TARGET_AQUIRED = 2;
    public static final int BOMBING_TARGET_TO_DESTROY = 3;
    public static final int BOMBING_TARGET_DESTROYED = 4;

    public static final int BOMBING_TIME_UNTIL_EXPLODE = 8;

    public static final int HIDE_UI = 0;
    public static final int SPLASH_TIMEOUT = 2500;
    public static final int UI_FIVE_OFFSET = 17;

    // save icon
    public static final int SAVE_ICON_OFFSET_X = 16;
    public static final int SAVE_ICON_OFFSET_Y = 9;
    public static final int SAVE_CHECKPOINT_TEXT_OFFSET_X = 31;
    public static final int SAVE_CHECKPOINT_TEXT_OFFSET_Y = 6;
    public static final int NUM_FRAMES_FLASH_SAVE = 5;
    public static final int TOTAL_FRAMES_FLASH_SAVE = 40;

    // --------------------------------------------------------------
    //                          LEVEL DATA
    // --------------------------------------------------------------
    public static final int LEVEL_COLLISION = 0;
    public static final int LEVEL_TILESET = 1;
    public static final int LEVEL_GAMEWORLD = 2;
    public static final int LEVEL_MODE = 3;
    public static final int LEVEL_NAME = 4;
    public static final int LEVEL_BRIEFING = 5;
    public static final int LEVEL_FLAGS = 6;
    /**
     * Field positions 0 to 7 inside a level descriptor. LEVEL_VISIBILITY_HIDDEN (0) below is a
     * value for the field at LEVEL_VISIBILITY (7), not another index.
     */
    public static final int LEVEL_VISIBILITY = 7;

    public static final int LEVEL_VISIBILITY_HIDDEN = 0;

    // level flags
    public static final int FLAG_SHOW_DELTA_TRAIL = 1;
    public static final int FLAG_STEALTH_MODE = 2;
    public static final int FLAG_NO_ALLIE_PROTECT = 4;
    public static final int FLAG_CRATE_ACHIEVEMENT = 8;
    /**
     * Level flags are the single bits 1 to 16 and combine with OR; a stealth level with no HUD
     * would carry 2 | 16 = 18.
     */
    public static final int FLAG_NO_HUD_DISPLAY = 16;

    public static final int LEVEL_TYPE_NORMAL = 0;
    public static final int LEVEL_TYPE_CAVE = 1;
    public static final int LEVEL_TYPE_NIGHT = 2;

    public static final int ENEMIES_SHOOT_AWARE_RANGE = 210;

    // scripts
    public static final int SCRIPTS_CORE = 0;
    public static final int SCRIPT_RES = 0;
    public static final int SCRIPT_FLAGS = 1;

    public static final int MAX_RIFLE_AMMO = 99;

    // sniper
    public static final int SNIPER_SCOPE_SPEED = 10;
    public static final int SNIPER_SCOPE_SIZE = 130;
    public static final int MAX_SNIPER_ENEMY_SEARCH_RANGE = 200;
    public static final int SNIPER_DAMAGE = 100;

    // special weapons
    public static final int WEAPON_MACHINE_GUN = -1;
    /**
     * Special weapons use negative codes -1 to -3, so none of them can equal a Weapon.TYPE_* value
     * (0 to 4), and a sign test separates the two kinds.
     */
    public static final int WEAPON_SNIPER = -2;
    public static final int WEAPON_KNIFE = -3;
    
    // ---------------------------------------------------------------------
    //                         COLLISION PHYSICS
    // ---------------------------------------------------------------------
    public interface Collision {

        /* collision object types*/
        public static final int TYPE_NONE = 0;
        public static final int TYPE_CIRCLE = 1;
        public static final int TYPE_BOX = 2;

        /* collision body params */
        public static final int B_COLTYPE = 0;
        /**
         * A collision body is B_SIZE (5) ints: the shape type at 0, X and Y at 1 and 2, and two
         * slots named only by position. TYPE_NONE is 0, so a freshly zeroed body array has no
         * shape.
         */
        public static final int B_COLX = 1;
        public static final int B_COLY = 2;
        public static final int B_COL3 = 3;
        public static final int B_COL4 = 4;
        public static final int B_SIZE = 5;
    }

    // ---------------------------------------------------------------------
    //                             ENTITY AI
    // ---------------------------------------------------------------------
    public interface EntityFlags {

        public static final int FLIP_X = (1 << 0);
        public static final int FLIP_Y = (1 << 1);
        public static final int ROT90  = (1 << 2);

        public static final int XSPRITE_MASK = 7;            // mask to hack flip_x, flip_y, rot90 can be used as high bits of sprite number
        /* if this is set, that animation end, animation plays once and then dies */
        public static final int ANIM_ENDED = (1 << 5);
        public static final int ANIM_NOT_LOOPABLE = (1 << 11); //this is used to determine if the animation Loop or not similarly to Animation.NOT_LOOPABLE.
        /**
         * Bits 0 to 2 hold flip and rotate, bit 5 is ANIM_ENDED (32), bit 11 is 2048 and bit 12 is
         * 4096. Reverse order and non-looping are separate bits and can both be set.
         */
        public static final int ANIM_REVERSE_ORDER = (1 << 12);
    }

    // --------------------------------------------------------------
    //                              HUDObject STATIC ENTITY
    // --------------------------------------------------------------
    public interface StaticDecorator  {

        /**
         * The four values step by 8 from 0 to 24. Used as shift counts, they would split a 32-bit
         * int into four byte-wide fields, each limited to 0 to 255.
         */
        public static final int INDEX_SPRITE = 0;
        public static final int INDEX_FRAME = 8;
        public static final int INDEX_FLAGS = 16;
        public static final int INDEX_Z_ORDER = 24;
        
        /**
         * The status bits 3 to 7 (8 to 128) lie above the three flip and rotate bits covered by
         * EntityFlags.XSPRITE_MASK, so both sets fit together in one byte; HIDDEN | DESTROYED is
         * 24.
         */
        public static final int HIDDEN    = (1 << 3);
        public static final int DESTROYED = (1 << 4);
        public static final int CHANGING  = (1 << 5);
        public static final int CHANGED   = (1 << 6);
        public static final int ANIMATED  = (1 << 7);
    }
    
    public interface SpriteScaleFlags
    {    
        /**
         * The scale flags start at bit 6 (64), above the flip and rotate bits (1 to 4) and the
         * anchor values (highest 34, bits 1 and 5), so they can be ORed with either without
         * clashing. KEEP_ORIGINAL_IMG (256) needs more than a byte.
         */
        public static final int SCALE         = (1 << 6); 
        public static final int FILTER        = (1 << 7);
        public static final int KEEP_ORIGINAL_IMG = (1 << 8);
    }
 
    // --------------------------------------------------------------
    //                             GRENADES
    // --------------------------------------------------------------
    public interface Grenade {

        /*BODY PARAMS*/
        public static final int B_WEAPON_CLASS_INDEX = 0;
        public static final int B_TIME_STEP = 1;
        public static final int B_TOTAL_TIME_STEP = 2;
        public static final int B_DELAY_FRAMES = 3;
        public static final int B_TYPE = 4;
        public static final int B_SIZE = 5;

        // grenade parametrers, should be pattern calculated using throwing ability, closeness to enemy, speed, etc
        public static final int I_START_X = 0;
        /**
         * The nine per-throw values occupy slots 0 to 8, and I_SIZE (9) is the length of that
         * array. It is a separate layout from the five B_ slots above.
         */
        public static final int I_START_Y = 1;
        public static final int I_DISTANCE_X = 2;
        public static final int I_DISTANCE_Y = 3;
        public static final int I_POS_UP = 4;
        public static final int I_SPEED_UP = 5;
        public static final int I_ACC_UP = 6;
        public static final int I_INITIAL_POS_UP = 7;
        public static final int I_INITIAL_SPEED_UP = 8;
        public static final int I_SIZE = 9;

        /*GRENADE TYPES*/
        public static final int TYPE_PLAYER_GRENADE  = 0;
        public static final int TYPE_ENEMY_GRENADE   = 1;
        /**
         * A third value of the same type field, set apart from both the player (0) and enemy (1)
         * grenade types.
         */
        public static final int TYPE_EXPLODED_GRENADE = 2;
    }

    // -------------------------------------
    // Menu
    // -------------------------------------
    
    public interface MenuConstants{
        public static final int STATE_LSM = 0;
        public static final int STATE_MAIN_MENU = 1;
        public static final int STATE_PAUSE = 2;
        public static final int STATE_OPTIONS = 3;
        public static final int STATE_OBJECTIVES = 4;
        public static final int STATE_ACHIEVEMENTS = 5;
        public static final int STATE_CHOOSE_LEVEL = 6;
        public static final int STATE_TEXT_DISPLAY = 7;
        public static final int STATE_CONFIRMATION = 8;
        
        /**
         * The menu states run 0 to 8, so NUMBER_MENU_STATES (9) is the right length for a table
         * with one slot per state.
         */
        public static final int NUMBER_MENU_STATES = 9;
        
        //Main menu constants
        public static final int CHOOSE_LEVEL_MENU_VERTICAL_START = 98;
        public static final int OPTIONS_MENU_VERTICAL_START = 90;
        public static final int PAUSE_MENU_VERTICAL_START = 67;
        public static final int MAIN_MENU_VERTICAL_START = 53;
        
        public static final int MENU_LSK_BUTTON_X = 18;
        /**
         * The soft-key buttons sit 18 pixels from the left edge and 320 - 301 = 19 from the right,
         * on the same row at Y 228.
         */
        public static final int MENU_LSK_BUTTON_Y = 228;
        public static final int MENU_RSK_BUTTON_X = 301;
        public static final int MENU_RSK_BUTTON_Y = 228;;
        
        public static final int MAX_MENU_STACK_SIZE = 8;

        public static final int MENU_SELECTION_SPEED = 7;
        
        /**
         * The negative gap makes main-menu items overlap by 4 pixels instead of being spaced
         * apart; the general SPACE_BETWEEN_ITEMS is +5.
         */
        public static final int SPACE_BETWEEN_MAIN_MENU_ITEMS = -4;
        public static final int SPACE_BETWEEN_ITEMS = 5;
        
        public static final int SPACE_BETWEEN_OBJECTIVES = 3;
        public static final int OBJECTIVES_SELECTION_ARROW_HORIZONTAL_OFFSET = 6;
        /**
         * The objectives area runs from Y 60 to 180, 120 pixels tall, and is 260 pixels wide.
         * Centred on the 320-pixel screen, that leaves (320 - 260) / 2 = 30 pixels on each side.
         */
        public static final int START_OBJECTIVES = 60;
        public static final int END_OBJECTIVES = 180;
        public static final int OBJECTIVES_WIDTH = 260;
        
        public static final int MAX_OPEN_POSITION = 67;
        public static final int MOVEMENT_MARGIN = 4;
        public static final int OPEN_CLOSE_INVERSE_SPEED = 1;
        
        public static final int MAIN_MENU_TEXT_HORIZONTAL_OFFSET = 300;
        
        public static final int MENU_SELECTED_ITEM_ADDITIONAL_HORIZONTAL_OFFSET = 17;
       
        //achievements
        public static final int SPACE_ABOVE_ACHIEVEMENTS = 13;
        public static final int SPACE_LEFT_ACHIEVEMENTS = 38;
        public static final int SPACE_RIGHT_ACHIEVEMENTS = 2;
        public static final int SPACE_BETWEEN_ITEMS_ACHIEVEMENTS = 24;
        public static final int END_ACHIEVEMENTS = 170;
        
       
        public static final int TITLE_VERTICAL_OFFSET = 61; 
        public static final int CHOOSE_LEVEL_TITLE_VERTICAL_OFFSET = 65; 
        public static final int CHOOSE_LEVEL_TITLE_BAR_OFFSET = 25; 

        public static final int CHOOSE_LEVEL_SPACE_BETWEEN_ITEMS = 25;
        public static final int CHOOSE_LEVEL_WHITE_SPACE_SELECTION = 19;
        public static final int TITLE_BAR_VERTICAL_OFFSET = 45;
        public static final int MENU_ITEMS_HORIZONTAL_OFFSET = 90;
        public static final int CHOOSE_LEVEL_ITEMS_HORIZONTAL_OFFSET = 60;
        public static final int OPTIONS_MENU_ITEM_VALUES_OFFSET = 200;
        
        public static final int TEXT_DISPLAY_OFFSET_X = 15;
        public static final int TEXT_DISPLAY_OFFSET_Y = 80;
        
        
        
        public static final int NUMBER_TEXT_ROWS_PER_PAGE = 9;

        
        public static final int CHOOSE_LEVEL_ITEM_TRANSPARENCY = 0xEEEEEE;
    }
    
    // -------------------------------------
    // States
    // -------------------------------------
    public interface GameStates {
	public static final int STATE_LOAD_DATA = 0;
	public static final int STATE_GAME = 1;
	public static final int STATE_MENU = 2;
	public static final int STATE_MOREGAMES = 3;
	public static final int STATE_LEVEL_LOADING = 4;
        
        public static final int STATE_SOUND_SCREEN = 5;
        public static final int STATE_EA_LOGO = 6;
        public static final int STATE_CONFIRM_EXIT_SCREEN = 7;
        public static final int STATE_CONFIRM_NEW_LEVEL_SCREEN = 8;
        public static final int STATE_LANGUAGE_SELECTION = 9;
    }
    
    public interface GameModes {
        
        public static final int ALWAYS_LOADED = 0;
        public static final int COMBAT = 1;
        public static final int BOMBING_RUN = 2;
        /**
         * The modes run 0 to 3 and SIZE (4) is one past the last, so an array of SIZE entries has
         * one slot per mode, ALWAYS_LOADED included.
         */
        public static final int SNIPER = 3;
        
        /* other modes*/
        public static final int SIZE = 4;
    }
    
    public interface LoadStates {

        public static final int INIT = 0;
        public static final int FONT_LOADING = 1;
        public static final int SOUNDS = 2;
        public static final int ANIMS = 3;
        public static final int LISTS = 4;
        public static final int SCRIPTS = 5;
        public static final int SPRITES = 6;
        /**
         * The loading steps are consecutive from 0, so stepping by state + 1 until NUM_STATES (7)
         * visits each once. Inserting a step means renumbering everything after it and raising
         * NUM_STATES.
         */
        public static final int NUM_STATES = 7;
	}
	
	public interface LoadLevelStates {
		public static final int LOAD_VM_SCRIPTS = 0;
		public static final int CLEAN_STRUCTURES = 1;
		public static final int CLEAN_SPRITES  = 2;
		public static final int LOAD_SPRITES_0 = 3;
        public static final int LOAD_SPRITES_1 = 4;
        public static final int LOAD_SPRITES_2 = 5;
        public static final int LOAD_SPRITES_3 = 6;
        /**
         * The five sprite-loading steps occupy 3 to 7, so LOAD_SPRITES_0 + k gives step k for k
         * from 0 to 4.
         */
        public static final int LOAD_SPRITES_4 = 7;
		public static final int LOAD_LEVEL = 8;        
		public static final int INIT_LEVEL = 9;
        public static final int LOAD_SAVE = 10;
		public static final int LOAD_FINISHED = 11;
		/**
		 * This NUM_STATES (12) shares its name with LoadStates.NUM_STATES (7). A class
		 * implementing both interfaces would find a bare NUM_STATES ambiguous, and the reference
		 * would not compile.
		 */
		public static final int NUM_STATES = 12;
	}

	
	public interface PlayStates {
		public static final int STATE_PLAY = 0;
		public static final int STATE_CINEMATIC = 1;
		public static final int STATE_GAME_OVER = 2;
        public static final int STATE_DIALOG = 3;
        public static final int STATE_TUTORIAL = 4;
        /**
         * No PlayStates constant takes the value 5; the set runs 0 to 4 and then 6 to 12.
         */
        public static final int STATE_FADE_IN = 6;
        public static final int STATE_FADE_OUT = 7;
        public static final int STATE_PAUSE = 8;
        public static final int STATE_LEVEL_COMPLETE_DISPLAY_OBJECTIVES = 9;
        public static final int STATE_MISSION_ACCOMPLISHED = 10;
        public static final int STATE_LEVEL_COMPLETE_DISPLAY_ACHIEVEMENTS = 11;
		public static final int STATE_GAME_FINISHED = 12;
	}
	
	// -------------------------------------
	// Entities
	// -------------------------------------
	
    public interface CharacterConstants {
        /* states */
        public static final int STATE_IDLE = 0;
        public static final int STATE_RUN  = 1;
        public static final int STATE_SHOOTING = 2;
        public static final int STATE_RELOADING = 3;
        public static final int STATE_OPENING = 4;
        public static final int STATE_GOTO = 5;
        public static final int STATE_DEAD = 6;
        public static final int STATE_JUMP = 7;
        public static final int STATE_GUNNER = 8;        
        public static final int STATE_STAY_DEAD = 9;
        public static final int STATE_ENTER_COVER = 10;
        public static final int STATE_LOOK_DEAD = 11;
        public static final int STATE_FAKE_SHOOT = 12;
        /**
         * Character states run 0 to 16. They repeat names used in EnemyConstants with different
         * values, so STATE_DEAD is 6 here but 1 there.
         */
        public static final int STATE_HIDDEN = 13;


        public static final int STATE_HIDE = 14;
        public static final int STATE_UNHIDE = 15;

        public static final int STATE_PLACE_CHARGE = 16;

        public static final int MOVEMENT_MARGIN = 10;

        public static final int B_COLLLISION = 5;
        /**
         * B_COLLLISION is 5 and B_SIZE is 6, so the collision entry is the last slot of a
         * character's B record.
         */
        public static final int B_SIZE = 6;                

        public static final int SHOOTING_TIME = 4;

        public static final int MAX_NUM_WEAPONS = 5;

        public static final int MAX_JUMPING_DISTANCE = 6;

        public static final int ANIM_JUMP_SKIP_NUMBER_FRAMES_START = 3;
        public static final int ANIM_JUMP_SKIP_NUMBER_FRAMES_END = 1;
        public static final int DAMAGE_TIMER_DISPLAY_FRAMES = 5;
        public static final int LIFE_LOOTING_DISPLAY_FRAMES = 30;

        public static final int STEALTH_MODE_SEEK_TARGET = 80;
        /**
         * The kill range (40) is half of STEALTH_MODE_SEEK_TARGET (80), so a target inside kill
         * range is also inside seek range.
         */
        public static final int STEALTH_KILL_RANGE = 40;
        
        public static final int SPEECH_TIMER_DEFAULT_VALUE = 30;
        /**
         * 16 is a power of two. A ring buffer of this size can wrap its index with index & (SIZE -
         * 1), which is index & 15; for example, 17 & 15 = 1.
         */
        public static final int SPEECH_MESSAGES_QUEUE_SIZE = 16;
        public static final int SPEECH_INHIBIT_TIME = 120;
        
        public static final int SPEECH_TEXT_MAX_WIDTH = 160;
    };
	
    public interface EnemyConstants {

        /* states */
        public static final int STATE_IDLE = 0;
        /**
         * Enemy states run 0 to 19, and no constant takes 3. A class implementing both
         * EnemyConstants and CharacterConstants gets two STATE_DEAD values (1 and 6), so a bare
         * reference to it fails to compile.
         */
        public static final int STATE_DEAD = 1;
        public static final int STATE_SHOOTING = 2;
        public static final int STATE_ALERTING = 4;
        public static final int STATE_FOLLOW = 5;
        public static final int STATE_RETURN = 6;
        public static final int STATE_PATROL = 7;
        public static final int STATE_ASSIST = 8;
        public static final int STATE_LOOKAROUND = 9;
        public static final int STATE_GUNNER = 10;
        public static final int STATE_GOTO = 11;
        public static final int STATE_RELOADING = 12;
        public static final int STATE_THROW_GRENADE = 13;
        public static final int STATE_SHAKING = 14;
        public static final int STATE_COVER_LOOK = 15;
        public static final int STATE_COVER_STAY = 16;
        public static final int STATE_HIDDEN = 17;  
        public static final int STATE_LOOK = 18;
        public static final int STATE_LOOK_DEAD = 19;
        
        /* substates */
        public static final int SUBSTATE_NOTICE = 0;
        public static final int SUBSTATE_RUN = 1;
        public static final int SUBSTATE_ALERT = 2;     
        
        /**
         * This second substate set restarts at 0, so a substate number means something only
         * together with the set it came from.
         */
        public static final int SUBSTATE_DYING = 0;
        public static final int SUBSTATE_FADING = 1;
        public static final int SUBSTATE_FADED = 2;
        public static final int SUBSTATE_LOOK_DEAD = 3;

        /* default parameters for fixed point calculations */
        public static final int MIN_PLAYER_ENEMY_DISTANCE = 25600;

        // how many tiles around enemy we are looking for, this determines size of matrix
        //  distance tiles left/right and up/down to analyze for covers
        public static final int MAX_ENEMY_SEARCH_AREA_FOR_COVER = 24;
        //  how thick covers are when close to radar, in tiles
        public static final int MAX_COVER_THICKNESS = 10;		
        /* Absolute distance that enemy will go on straight line behind enemy to find cover */
        public static final int MAX_RUNNING_AWAY_DISTANCE = 50;
        /**
         * This distance and the three scare distances below are all 100 but are separate
         * constants, so each can be tuned without moving the others.
         */
        public static final int SNIPER_SHOOT_SCARE_DISTANCE = 100;

        /* SCARE DISTANCES */
        public static final int EXPLOSIVE_SCARE_DISTANCE = 100;
        public static final int GRENADE_SCARE_DISTANCE = 100;
        public static final int BOMB_SCARE_DISTANCE = 100;

        /* probability (0-100) that enemy will throw a grenade (when he can)*/
        public static final int MAX_ENEMY_THROW_GRENADE = 100;
        public static final int MAX_ENEMY_ACCURACY = 100;
        public static final int MIN_MISS_RANGE = 15;
        public static final int MAX_MISS_RANGE = 25;
        public static final int SHOOTING_TIME = 4;
        public static final int TURNING_TIME = 6;
        public static final int NUMBER_TURNS = 1;
        /**
         * 55 << 8 is 14080. The 55 in the trailing comment is the value before the shift, so
         * compare it only with positions on the 1/256 scale. MIN_PLAYER_ENEMY_DISTANCE above,
         * 25600, is 100 << 8 on that same scale.
         */
        public static final int ENEMY_INTUITION_RANGE = 55 << FRAC_BITS; //if the main character is nearer than 55 pixels, then the enemy knows where the main chactacter is even if he cannot see him behind the covers

        /**
         * 6 * 250 = 1500, half of TargetConstants.GRENADE_SPEED (3000). The enemy initial factor
         * of 240 sits below the target's 50 * 6 = 300.
         */
        public static final int ENEMY_GRENADE_SPEED = 6*250;
        public static final int ENEMY_GRENADE_SPEED_UP_INITIAL_FACTOR = 240;

        /* flags */
        public static final int FLAGS_FOLLOW = (1 << 0);
        public static final int FLAGS_PATROL = (1 << 1);
        public static final int FLAGS_GRENADIER = (1 << 2);
        public static final int FLAGS_MACHINEGUNNER = (1 << 3);
        public static final int FLAGS_CREDITS_ENEMY = (1 << 4);
        /**
         * The enemy flags are bits 0 to 5 (1 to 32) and combine with OR; an enemy that patrols and
         * throws grenades would carry 2 | 4 = 6.
         */
        public static final int FLAGS_DISPLAY_SIGNS = (1 << 5);
        public static final int COVER_LOOK_TIME = 20;
        public static final int COVER_STAY_TIME = 40;
        
        /**
         * This start-script bit is 1, while the top-level FLAGS_START_SCRIPT is 512, and 1 is also
         * FLAG_STOP there. Check which flag word a value came from before testing it.
         */
        public static final int WAYPOINT_FLAG_START_SCRIPT = (1 << 0);

        public static final int FADE_OUT_FRAMES = 20;

        public static final int MAX_ASSISTING_ENEMIES = 3;
        public static final int ENEMY_HEAR_REACT_DELAY = 30;

        /* entity 's index */
        public static final int B_ACCURACY = 0;
        public static final int B_NUMBER_GRENADES = 1;
        public static final int B_COVER_AFFINITY = 2;
        public static final int B_COURAGE = 3;
        /**
         * An enemy record has four B slots (0 to 3) and two S slots (0 to 1). Both layouts start
         * at 0 and are separate arrays, each with its own SIZE.
         */
        public static final int B_SIZE = 4;

        /* entity 's index */
        public static final int S_SCRIPT_ON_DEATH = 0;
        public static final int S_SCRIPT_ON_ALERT = 1;
        public static final int S_SIZE = 2;
    }

    public interface EnemyClassConstants {

        /* b_params */
        public static final int B_COLLLISION = 5;
        public static final int B_SPRITE = 6;
        public static final int B_DAMAGE = 7;
        public static final int B_MAGAZINE = 8;
        public static final int B_SPEED = 9;
        public static final int B_RATE_OF_FIRE = 10;
        public static final int B_DELAY_SHOOTING = 11;      
        /**
         * The B indexes run 5 to 11, so B_SIZE (12) is one past the last. The collision slot at 5
         * is the same index as CharacterConstants.B_COLLLISION.
         */
        public static final int B_SIZE = 12;
        
        /* s_params*/
        public static final int S_HP = 0;
        public static final int S_NAME = 1;
        public static final int S_ALLAROUND_RANGE = 2;
        public static final int S_SHOOTING_RANGE = 3;
        public static final int S_FOLLOW_RANGE = 4;
        public static final int S_NFOLLOW_RANGE = 5;
        public static final int S_ASSIST_RANGE = 6;
        public static final int S_ALERT_RANGE = 7;
        /**
         * Eight S slots, 0 to 7: hit points, name, and six range values.
         */
        public static final int S_SIZE = 8;
    }
	
    public interface TargetConstants {
        public static final int STATE_UNLOCKED = 0;
        public static final int STATE_LOCKING  = 1;
        public static final int STATE_LOCKED   = 2;

        public static final int MODE_RIFLE = 0;
        public static final int MODE_GRENADE = 1;

        //distance between 2 targets!!!
        public static final int BURST_MAX_TARGET_DEVIATION = 28;//20+8
        //distance in pixels from an enemy for trying to stealth kill
        public static final int STEALTH_KILL_ICON_DISTANCE_Y = 70; 
        public static final int STEALTH_KILL_ICON_DISTANCE_X = 6;

        /**
         * 70 << 8 = 17920 on the 1/256 scale. STEALTH_KILL_ICON_DISTANCE_Y is the plain 70, so the
         * two cannot be compared directly.
         */
        public static final int STEALTH_KILL_COMBO_RANGE = (70 << FRAC_BITS);//70
        public static final int STEALTH_KILL_COMBO_WINDOW_NUMBER_FRAMES = 25;
        public static final int STEALTH_KILL_FRAMES_BEFORE = 1;
        
        public static final int SIZE = 20;
        public static final int DISTANCE_FROM_PLAYER = 80;
        public static final int SPEED = 26;
        public static final int LOCK_DISTANCE_ERROR = 7;
        public static final int GRENADE_TARGET_SPEED = 8;

        /**
         * 20 << 8 = 5120 on the 1/256 scale; twice that, 10240, is a whole height on the same
         * scale.
         */
        public static final int HALF_ENEMY_HEIGHT = 20 << FRAC_BITS;
        public static final int GRENADE_SPEED = 3000;
        public static final int GRENADE_SPEED_UP_INITIAL_FACTOR = 50*6;
    }

    public interface CrateClassConstants {
        public static final int B_TYPE = 0;
        public static final int B_SPRITE = 1;
        public static final int B_SIZE = 2;

        public static final int TYPE_RIFLE = 0;
        public static final int TYPE_PISTOL = 1;
        public static final int TYPE_SHOTGUN = 2;
        public static final int TYPE_GRENADE = 3;
        /**
         * TYPE_HEALTH is 6, and no constant here takes 4 or 5; in Weapon, 4 is TYPE_RPG.
         */
        public static final int TYPE_HEALTH = 6;
    }

    public interface CrateConstants {

        public static final int STATE_CLOSED    =  0;        
        public static final int STATE_OPENING   =  1;
        public static final int STATE_BROWSING  =  2;
        public static final int STATE_EMPTY     =  3;
        
        public static final int B_RANGE = 0;
        /**
         * Three content entries, each a class index followed by its ammo. Entry k (0 to 2) keeps
         * its class at 1 + 2k and its ammo at 2 + 2k, so k = 2 gives slots 5 and 6.
         */
        public static final int B_CRATE_CLASS_INDEX_1 = 1; /*ARSENAL*/
        public static final int B_CRATE_AMMO_1 = 2;
        public static final int B_CRATE_CLASS_INDEX_2 = 3;
        public static final int B_CRATE_AMMO_2 = 4;
        public static final int B_CRATE_CLASS_INDEX_3 = 5;
        public static final int B_CRATE_AMMO_3 = 6;
        public static final int B_CRATE_TIMER = 7;
        public static final int B_SIZE = 8;

        public static final int BROWSING_TIME_FOR_AN_ITEM = 3; /*every number of frames it jumps to the next item*/
    }

    public interface Weapon {
        public static final int B_TYPE = 0;
        public static final int B_DAMAGE = 1;
        public static final int B_BURST_DAMAGE = 2;
        public static final int B_DAMAGE_AREA = 3;
        public static final int B_MAGAZINE = 4;
        /**
         * Weapon records have five B slots and one S slot. The TYPE_* values below repeat the
         * top-level TYPE_* constants value for value.
         */
        public static final int B_SIZE = 5;
        
        public static final int S_RANGE = 0;
        public static final int S_SIZE = 1;

        public static final int TYPE_RIFLE = 0;
        public static final int TYPE_PISTOL = 1;
        public static final int TYPE_SHOTGUN = 2;
        public static final int TYPE_GRENADE = 3;
        public static final int TYPE_RPG = 4;
    }

    public interface Trigger {

        public static final int B_CHILDREN = 5;
        public static final int B_SIZE = 6;

        /*S_DATA IS STORED AS FOLLOWS:
        */
        public static final int S_POSX = 0;
        public static final int S_POSY = 1;
        public static final int S_SCRIPT = 2;
        public static final int S_SIZE = 3;


        public static final int STATE_ACTIVE   = 0;
        public static final int STATE_DISABLED = 1;
    }

    public interface EventTrigger {
        public static final int B_CHILDREN = 5;
        public static final int B_ON_ENTER_PARAMS = 6;
        public static final int B_ON_LEAVE_PARAMS = 7;
        /**
         * B_CHILDREN is 5 in both Trigger and EventTrigger. Event triggers add their enter and
         * leave parameters at 6 and 7, so B_SIZE grows to 8.
         */
        public static final int B_SIZE = 8;

        /*S_DATA IS STORED AS FOLLOWS:*/
        public static final int S_POSX = 0;
        public static final int S_POSY = 1;
        public static final int S_ONENTER_SID = 2;
        public static final int S_ONLEAVE_SID = 3;
        public static final int S_SIZE = 4;


        public static final int STATE_NORMAL   = 0;        
        public static final int STATE_COLLIDED   = 1;
        /**
         * STATE_DISABLED is 2 here but 1 in Trigger, so a disabled check written against one
         * interface does not hold for the other.
         */
        public static final int STATE_DISABLED = 2;
    }

    public interface BarrackConstants {

        /*STATE*/
        public static final int STATE_IDLE	= 0;
        public static final int STATE_ACTIVATED = 1;
        public static final int STATE_EMPTY		= 2;

        /* b_params */
        public static final int B_NUMBER_ENEMIES	= 0;
        public static final int B_FIRST_SPAWN_DELAY	= 1;
        public static final int B_SPAWN_DELAY		= 2; 
        public static final int B_TIMER 		= 3;
        public static final int B_SIZE			= 4;

        /* s_params*/
        public static final int S_RALLY_POINT_X = 0;
        public static final int S_RALLY_POINT_Y = 1;
        public static final int S_SCRIPT_ON_DEATH = 2;
        public static final int S_SIZE = 3;
    };

    public interface MachinegunConstants 
    {
        /*states*/
        public static final int STATE_IDLE = 0;
        public static final int STATE_ACTIVATED = 1;
        public static final int STATE_SHOOTING = 2;
        public static final int STATE_PLAYER_CONTROLLED = 3;

        /* b_params */
        public static final int B_INITIAL_ORIENTATION = 0;
        public static final int B_SIZE                = 1;

        /* s_params*/
        public static final int S_RANGE =  0;
        public static final int S_GUNNER = 1;
        public static final int S_SIZE   = 2;       


        /*accessability range in 8x8 tiles*/
        public static final int ACCESSIBILITY_RANGE = 50;

        // keep ACTIVATION_RANGE < DAMAGE_RANGE
        public static final int ACTIVATION_RANGE = 30; 
        public static final int DAMAGE_RANGE = 50;

        public static final int ENEMY_MACHINEGUN_DAMAGE = 100;

        /*character has better chances then a normal enemy*/
        public static final int CHARACTER_MACHINEGUN_DAMAGE = 50; 

        /* in pixel representation 
         * rof = 50 ==> 50 fps / 50 = 1 ups
         * rof = 25 ==> 50 fps / 25 = 2 ups
         * ...
         * ups = fps/rof
         */
        public static final int INVERSE_RATE_OF_FIRE = 5;
        /**
         * INVERSE_RATE_OF_FIRE above is 5; by the formula in its comment, that gives 50 / 5 = 10
         * ups at 50 fps.
         */
        public static final int MACHINEGUN_TARGET_SPEED = 7;
        public static final int MACHINEGUN_ENEMY_INVERSE_TARGET_SPEED = 5;
        public static final int MACHINEGUN_TARGET_BULLETS = 8;

        /*player has a very close range after/before which he can't use the machinegun */
        public static final int MACHINEGUN_PLAYER_CLOSE_RANGE_X = 25;
        public static final int MACHINEGUN_PLAYER_CLOSE_RANGE_MAX_Y = 85;
        public static final int MACHINEGUN_PLAYER_CLOSE_RANGE_MIN_Y = 15; 

        /*character offsets which are used for positioning the target circle so that it reflects the proper gun direction*/
        public static final int MACHINEGUN_GUNNER_OFFSET_X_N = 0;
        /**
         * The X offsets follow the EXTENDED_ORIENTATION order 0 to 15. Eastern headings are
         * negative and western ones positive, with the largest magnitude, 42, at E and W and 0 at
         * N and S. The sides nearly mirror each other; for example, NE is -27 and NW is 26.
         */
        public static final int MACHINEGUN_GUNNER_OFFSET_X_NNE = -16;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_NE = -27;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_NEE = -39;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_E = -42;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_SEE = -39;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_SE = -28;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_SSE = -15;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_S = 0;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_SSW = 15;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_SW = 28;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_SWW = 39;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_W = 42;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_NWW = 39;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_NW = 26;
        public static final int MACHINEGUN_GUNNER_OFFSET_X_NNW = 15;

        /**
         * The Y offsets also follow the EXTENDED_ORIENTATION order 0 to 15. They peak at N (68),
         * fall to S (-8), and are 30 at both E and W.
         */
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_N = 68;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_NNE = 65;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_NE = 59;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_NEE = 45;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_E = 30;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_SEE = 16;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_SE = 4;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_SSE = -7;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_S = -8;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_SSW = -7;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_SW = 2;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_SWW = 16;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_W = 30;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_NWW = 44;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_NW = 56;
        public static final int MACHINEGUN_GUNNER_OFFSET_Y_NNW = 67;
    };

    public interface ExplosiveConstants {

        /*states*/
        public static final int STATE_STATIC = 0;
        public static final int STATE_DEAD = 1;

        /* s_params */
        public static final int S_FRAME = 0;
        public static final int S_STATE = 1;
        public static final int S_SIZE  = 2;

        public static final int EXPLOSIVE_DAMAGE = 100;
    }

    public interface CameraConstants {
        public static final int STATE_IDLE = 0;
        public static final int STATE_MOVE = 1;
        /*number of frames to increase or decrease from linear to free movement*/
        public static final int LINEAR_MOVING_FRAMES = 5;
        /*speed_factor goes from 0 to SPEED_FACTOR_STEADY_MOVEMENT_STATE*/
        public static final int STANDARD_SPEED_FACTOR = 15;
        /*tolerance in pixels for camera centering*/
        public static final int DISTANCE_TOLERANCE = 5;
        /*speed of camera when you are in the tutorial*/
        public static final int TUTORIAL_CAMERA_SPEED = 4;
        /*serves to control the camera during the level (temporarily*/
        public static final int MANUAL_CONTROL_CAMERA_SPEED = 20;
        /*camera shake offset*/
        public static final int CAMERA_SHAKE_RANGE = 2;
    }
    
    // ---------------------------------------------------------------------
    //                          SNIPER AI
    // ---------------------------------------------------------------------
    public interface SnipingStates {
        public static final int FREE_MOVEMENT = 0;
        public static final int LOCK_ON_PROTECTED = 1;
    }
    
    public interface HidingPlaceConstants
    {
        //body constants
        public static final int B_SPRITE_EMPTY = 0; 
        public static final int B_FRAME_EMPTY = 1;
        /**
         * The empty and occupied states each have a sprite and frame pair, at 0 and 1 and at 2 and
         * 3, so an occupied slot is its empty counterpart plus 2.
         */
        public static final int B_SPRITE_OCCUPIED = 2;
        public static final int B_FRAME_OCCUPIED = 3;
        public static final int B_ACTIVATION_RANGE = 4;
        public static final int B_KILL_RANGE = 5;
        public static final int B_SIZE = 6;
        
        //state constants
        public static final int STATE_EMPTY = 0;
        public static final int STATE_OCCUPIED = 1;
    }
    
    public interface ExplodableConstants 
    {
        //body constants
        public static final int B_FRAME_EXPLOADED = 0;
        public static final int B_ACTIVATION_RANGE = 1;
        public static final int B_TIME = 2;
        public static final int B_SIZE = 3;
        
        //static constants
        public static final int S_ACTIVATED_OBJECTIVE_ID = 0;
        public static final int S_EXPLOADED_OBJECTIVE_ID = 1;
        public static final int S_ACTIVATED_SCRIPT = 2;
        public static final int S_EXPLOADED_SCRIPT = 3;
        /**
         * The S slots pair an objective id and a script for each event: the activated event uses
         * slots 0 and 2, and the exploded event uses slots 1 and 3.
         */
        public static final int S_SIZE = 4;
        
        //impl constants
        public static final int I_TIME_STAMP = 0;
        public static final int I_SIZE = 1;
        
        //state constants
        public static final int STATE_IDLE = 0;
        public static final int STATE_COUNTDOWN = 1;
        /**
         * The states increase in step with progress, idle (0) to countdown (1) to exploded (2).
         */
        public static final int STATE_EXPLOADED = 2;
    }

    public interface ObjectiveConstants
    {
        //objective types
        public static final int TYPE_REACH_POSITION = 0;
        public static final int TYPE_KILL_ENEMIES = 1;
        public static final int TYPE_ESCORT_ALLIES = 2;
        public static final int TYPE_DESTROY = 3;
        public static final int TYPE_HIGH_LEVEL = 4;
        public static final int TYPE_BOMBING = 5;
        public static final int TYPE_NO_DAMAGE = 6;

        //state constants
        public static final int STATE_INACTIVE = 0;
        public static final int STATE_ACTIVE = 1;
        public static final int STATE_COMPLETED = 2;
        /**
         * Objective states run 0 to 3. Completed and failed are the only two values above
         * STATE_ACTIVE.
         */
        public static final int STATE_FAILED = 3;
    }

    public interface HudModelConstants
    {
        //hud element bits
        public static final short HUD_CHANGE_BUTTON = 1;
        public static final short HUD_SMALL_GRENADE = 2;
        public static final short HUD_SMALL_SHOTGUN = 4;
        public static final short HUD_SMALL_PISTOL = 8;
        public static final short HUD_SMALL_RIFLE = 16;
        public static final short HUD_SMALL_MACHINEGUN = 32;
        /**
         * The HUD element bits are 1 to 64, seven distinct bits that fit in a short.
         * HUD_SMALL_GRENADE | HUD_BULLETS is 66.
         */
        public static final short HUD_BULLETS = 64;

        //model indices
        public static final int S_CHARACTER_LIFE = 0;
        public static final int S_WEAPON_TYPE = 1;
        public static final int S_WEAPON_AMMO = 2;
        public static final int S_WEAPON_MAGAZINE = 3;
        public static final int S_FLASH_ELEMENT = 4;
        public static final int S_FLASH_COUNTER = 5;
        public static final int S_HUD_MODEL_SIZE = 6;

        public static final int BLINK_TIME = 10;
    }

    
    /**
     * The fade-transition codes are negative, -1 to -4, so none of them can equal any of the
     * non-negative state values defined in this interface.
     */
    public static final int FADE_TRANSITION_NO_STATE = -1;
    public static final int FADE_TRANSITION_CHANGE_BOMBING = -2;
    public static final int FADE_TRANSITION_CHANGE_SNIPER = -3;
    public static final int FADE_TRANSITION_CHANGE_NORMAL = -4;
    
    public static final int LSK_W = 50;
    public static final int LSK_H = 30;
    public static final int LSK_X = 0;
    public static final int LSK_Y = 210;

    public static final int RSK_W = 50;
    public static final int RSK_H = 30;
    /**
     * RSK_X is 320 - 50 = 270, so the right soft-key box covers X 270 to 319 and the left one X 0
     * to 49. Both cover Y 210 to 239, the bottom 30 rows, and the right box moves with any change
     * to SCR_W.
     */
    public static final int RSK_X = SCR_W - RSK_W;
    public static final int RSK_Y = 210;
    
    
    public static final int SNIPER_COOL_DOWN = 25;
    public static final int SNIPER_COOLDOWN_LINE_HEIGHT = 50;
    public static final int SNIPER_COOLDOWN_LINE_Y = 200;
    public static final int SCALE_NUM = 25;
    public static final int MAX_FIND_PATHS_PF = 1;
    public static final int UPDATE_AREA_ENEMIES_DELTA = 100;

    public static final int SHAKING_COOLDOWN_TIME = 10;
    public static final int AREA_ENEMIES_MAX_REFRESH = 30;

    //remap keys
    public static final int KEY_FIRE = 0x1010;
    
//orientation
    public static final int ORIENTATION_CHANGE_TIMEOUT = 6;
    
    public static final int LEVEL_INTO_THE_FIRE = 0;
    public static final int LEVEL_ASSAULT = 1;
    public static final int LEVEL_BELLY_OF_THE_BEAST_CUTSCENE = 2;
    public static final int LEVEL_BELLY_OF_THE_BEAST_PART_1 = 3;
    public static final int LEVEL_BELLY_OF_THE_BEAST_PART_2 = 4;
    public static final int LEVEL_SEAL_INFILTRATION_PART_1 = 5;
    public static final int LEVEL_SEAL_INFILTRATION_PART_2 = 6;
    public static final int LEVEL_ALONE_PART_1 = 7;
    public static final int LEVEL_ALONE_PART_2 = 8;
    public static final int LEVEL_FRIENDS_FROM_AFAR = 9;
    public static final int LEVEL_TAKUR_GHAR = 10;
    public static final int LEVEL_THE_PACT = 11;
    /**
     * Level ids run 0 to 12 with no gaps, LEVEL_CREDITS being the highest, so a per-level table
     * needs 13 entries.
     */
    public static final int LEVEL_CREDITS = 12;
    
    public static final int FIRE_RANGE_DIAMETER = 160;
    public static final int FIRE_SPACE = 1;
    public static final int FIRE_NO_CIRCLES = 5;
    

}
