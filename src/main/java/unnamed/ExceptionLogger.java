/*
 * Prints exception stack traces and holds fixed name tables for unit, event and AI states; loading
 * the class also builds one InputEvent.
 */
package unnamed;

import com.ea.sdk.InputEvent;

public final class ExceptionLogger {

    static {
        // Runs once at class load; the built event is not stored anywhere.
        new InputEvent(100, 1);
    }

    private static final String[] UNIT_STATES = new String[]{
        "IDLE",
        "ACTIVATED",
        "EMPTY"
    };

    private static final String[] EVENT_TYPES = new String[]{
        "IDLE",
        "ACTIVATED",
        "SHOOTING",
        "PLAYERCONTROLLED"
    };
    
     private static final String[] AI_STATES = new String[]{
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
        "MORESTATE"
    };

    /**
     * Writes the trace to standard error and does not rethrow.
     */
    public static void logException(Exception ex) {
        ex.printStackTrace();
    }
}
