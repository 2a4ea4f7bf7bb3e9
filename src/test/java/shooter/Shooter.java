package shooter;

import java.util.function.BooleanSupplier;

import harness.Phone;

/**
 * Drives the shooter (com.ea.sdk.SDKMIDlet at 320x240) for the tests: keys go in, the game's
 * states, fields and records come out. Each test class runs in its own JVM, so this one phone
 * serves one class.
 */
final class Shooter {

    static final String GAME = "com.ea.game.GameImpl";
    static final Phone phone = new Phone("com.ea.sdk.SDKMIDlet", 320, 240);

    private Shooter() {
    }

    /** A phone where the game never ran: the running game ends first, as it saves on exit. */
    static void wipeRecords() {
        phone.stop();
        Phone.wipeRecords();
    }

    /** A static number of GameImpl, or -100 while the MIDlet is not running. */
    static int get(String field) {
        try {
            return phone.getInt(GAME, field);
        } catch (RuntimeException | AssertionError e) {
            return -100;
        }
    }

    static Object field(String field) {
        return phone.get(GAME, field);
    }

    static int of(Object target, String field) {
        return ((Number) Phone.get(target, field)).intValue();
    }

    /** Calls a method without arguments of an object of the game. */
    static Object invoke(Object target, String method) {
        try {
            java.lang.reflect.Method m = target.getClass().getMethod(method);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sets a static field of GameImpl (with null) or a field of an object of the game. */
    static void set(Object target, String field, Object value) {
        try {
            Class<?> c = target == null ? phone.cls(GAME) : target.getClass();
            java.lang.reflect.Field f = null;
            for (; f == null; c = c.getSuperclass()) {
                try {
                    f = c.getDeclaredField(field);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            f.setAccessible(true);
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a static method of GameImpl. */
    static Object game(String method, Object... args) {
        return phone.call(GAME, method, args);
    }

    static int state() {
        return get("state");
    }

    static int playState() {
        return get("playState");
    }

    static boolean menu(int menuState) {
        try {
            Object menu = field("menu");
            return state() == 2 && of(menu, "menuState") == menuState
                    && !(Boolean) Phone.get(menu, "transitionAnimation");
        } catch (RuntimeException | AssertionError e) {
            return false;
        }
    }

    static boolean playing(int playState) {
        return state() == 1 && playState() == playState;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        Phone.waitFor(what, 30000, condition);
    }

    /** Dismisses the messages of the game (play state 3) until the condition holds. */
    static void messagesUntil(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            if (playing(3)) {
                phone.press(Phone.FIRE);
            }
            return condition.getAsBoolean();
        });
    }

    /** Starts the MIDlet and answers the language list (first run) and the sound prompt (sound on). */
    static void toMainMenu() {
        phone.start();
        waitFor("the language list or the sound prompt", () -> state() == 9 || state() == 5);
        if (state() == 9) {
            phone.press(Phone.LSK);
        }
        waitFor("the sound prompt", () -> state() == 5);
        phone.press(Phone.LSK);
        waitFor("the main menu", () -> menu(1));
    }

    /** From the main menu: New Game, through the briefing, into play. */
    static void newGame() {
        phone.press(Phone.FIRE);
        briefingToPlay();
    }

    /** On a phone where the game never ran: New Game into the first level, past its first objective. */
    static void intoTheFirstLevel() {
        wipeRecords();
        toMainMenu();
        newGame();
        waitFor("the new objective", () -> playing(3));
        phone.press(Phone.FIRE);
        waitFor("play", () -> playing(0));
    }

    static void briefingToPlay() {
        waitFor("the briefing", () -> state() == 4 && get("loadLevelState") == 11);
        phone.press(Phone.FIRE);
        waitFor("play", () -> state() == 1 && (playState() == 0 || playState() == 3));
    }

    /** A level unlocked up to maxLevel, as a phone that played before keeps it (settings record). */
    static void unlockLevels(int maxLevel) {
        byte[] settings = new byte[1024];
        settings[1] = (byte) maxLevel;
        settings[2] = 1;
        settings[3] = settings[4] = settings[5] = settings[6] = -1;
        Phone.saveRecord("sdk0", settings);
    }

    /** Selects the item (its string id) of the main menu or, in play, of the pause menu. */
    static void choose(int item) {
        Object menu = field("menu");
        int[] items = (int[]) phone.get("com.ea.game.Menu", menu(1) ? "MAIN_MENU_ITEMS" : "PAUSE_MENU_ITEMS");
        while (items[of(menu, "menuIndex")] != item) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
    }

    /** From the main menu: Choose level, the given level, into play. */
    static void chooseLevel(int level) {
        choose(119);
        waitFor("the level list", () -> menu(6));
        for (int i = 0; i < level; i++) {
            phone.press(Phone.DOWN);
        }
        phone.press(Phone.FIRE);
        briefingToPlay();
    }

    static Object player() {
        return field("player");
    }

    static int x(Object entity) {
        return of(entity, "posX") >> 8;
    }

    static int y(Object entity) {
        return of(entity, "posY") >> 8;
    }

    /** The n-th element of an array field of GameImpl. */
    static Object element(String array, int n) {
        return ((Object[]) field(array))[n];
    }

    static void walk(int key, BooleanSupplier until) {
        phone.holdUntil(key, 15000, until);
    }
}
