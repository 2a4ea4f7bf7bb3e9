/*
 * Holds compile-time debug switches, name tables and hooks for timing and overlay drawing. With
 * the settings shown, paint only prepares the graphics context and CatchException prints the stack
 * trace.
 */
package com.ea.game;

import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.TextBuffer;
import com.ea.sdk.SDKUtils;

public class Debug {
    /**
     * These static final booleans are compile-time constants, so code guarded by a false flag is
     * compiled out; only bCatchException is true.
     */
    static final boolean bShowFPS = false;
    static final boolean bShowDebug = false;
    static final boolean bShowAIRange = false;
    static final boolean bShowCharacterState = false;
    static final boolean bShowRMS = false;
    static final boolean bShowFreeMem = false;
    static final boolean bCatchException = true;
    static final boolean bShowCollisions = false;
    static final boolean bTimeProfiling = false;
    static final boolean DEBUG_LOAD_UNLOAD_SPRITES = false;
    static final boolean DEBUG_LOAD_XSPRITE = false;
    static final boolean DEBUG_DRAW_TRIGGERS = false;
    static final boolean bEnableDebugPaint = false;
    private static Object _font = null;
    private static TextBuffer debugBuffer = new TextBuffer(100, 1);


    private static int _fps;
    private static int _fps_count;
    private static long _last_fps_tick;
    private static long _show_free_mem;
    private static long _show_used_mem;
    /**
     * Sizes each per-timer array below, so timer indexes run from 0 to 3.
     */
    static final int NUMBER_TIMERS = 4;
    private static long[] _timers = new long[NUMBER_TIMERS];
    private static long[] _timers_tmp = new long[NUMBER_TIMERS];
    private static long[] _timer_counters = new long[NUMBER_TIMERS];
    private static int[] _timers_display = new int[NUMBER_TIMERS];
    private static int[] _timers_display_median = new int[NUMBER_TIMERS];

    /**
     * Each name table is read by index, so entries must stay in the order of the values looked up.
     * An index past the end throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] BARRACK_STATE_TO_STRING = new String[]{
            "IDLE",
            "ACTIVATED",
            "EMPTY"
    };
    public static final String[] MACHINEGUN_STATE_TO_STRING = new String[]{
            "IDLE",
            "ACTIVATED",
            "SHOOTING",
            "PLAYERCONTROLLED"
    };
    public static final String[] STATE_TO_STRING = new String[]{
            "IDLE",
            "DEAD",
            "SHOOTING",
            "INVALID",
            "ALERTING",
            "FOLLOW",
            "RETURN",
            "PATROL",
            "ASSIST",
            "LOOKAROUND",
            "GUNNER",
            "GOTO",
            "RELOADING",
            "THROWGRENADE",
            "SHAKING",
            "COVERLOOK",
            "COVERSTAY",
            "HIDDEN",
            "LOOK",
            "LOOKDEAD",
    };
    public static final String[] CHARACTER_STATE_TO_STRING = new String[]{
            "IDLE",
            "RUN",
            "SHOOTING",
            "RELOADING",
            "OPENING",
            "GOTO",
            "DEAD",
            "JUMP",
            "GUNNER",
            "STAYDEAD",
            "ENTERCOVER",
            "LOOKDEAD",
            "FAKESHOOT",
            "HIDDEN",
            "HIDE",
            "UNHIDE",
            "PLACECHARGE",
            "MORESTATE"
    };


    /**
     * The font is stored untyped and handed to SDKUtils.setFont in paint; until it is set, paint
     * returns at once.
     */
    public static void setFont(Object font) {
        _font = font;
    }

    //********************************************************
    // startTimer
    //********************************************************
    public static void startTimer(int i) {
    }

    //********************************************************
    // stopTimer
    //********************************************************
    public static void stopTimer(int i) {
    }

    //********************************************************
    // paint
    //********************************************************
    public static void paint(SDKGraphics g) {
        // Drawing needs both a target and a font; if either is null, the frame is skipped.
        if (g == null || _font == null)
            return;
        // Resets the clip to the whole canvas so that a clip left by earlier drawing cannot cut
        // off the overlay.
        g.setClip(0, 0, SDKCanvas.getInstance().getWidth(), SDKCanvas.getInstance().getHeight());
        SDKUtils.setFont(_font);
    }

    //********************************************************
    //CatchException
    //********************************************************
    public static void CatchException(String s, Exception e) {
        // Prints the stack trace of e to standard error and returns, so the caller carries on
        // after the failure.
        e.printStackTrace();
    }
}
