/*
 * Offers a helper that prints an exception's stack trace. The static initializer runs once, when
 * the class loads, and builds lists of enemy state names.
 */
package unnamed;

public final class EnemyStateNames {
    public static void logError(Exception ex) {
        ex.printStackTrace();
    }

    static {
        new com.ea.sdk.f(100, 1);
        final String[] array = { "IDLE", "ACTIVATED", "EMPTY" };
        final String[] array2 = { "IDLE", "ACTIVATED", "SHOOTING", "PLAYERCONTROLLED" };
        final String[] array3 = { "IDLE", "ACTIVATED", "SHOOTING", "INVALID", "ALERTING", "FOLLOW", "RETURN", "PATROL", "ASSIST", "LOOKAROUND", "GUNNER", "GOTO", "RELOADING", "THROWGRENADE", "SHAKING", "COVERLOOK", "COVERSTAY", "MORESTATE" };
    }
}
