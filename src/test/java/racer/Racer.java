package racer;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import harness.Phone;

/**
 * Drives the racing game (com.ea.nfs10.MonkeyApp) for the tests: keys go in; the menu node (the
 * flow graph's current node), the game's fields and the record stores come out. Each test class
 * runs in its own JVM, so this one phone serves one class.
 */
final class Racer {

    static final Phone phone = new Phone("com.ea.nfs10.MonkeyApp", 240, 320);

    private Racer() {
    }

    static Object context() {
        return phone.get("unnamed.Context", "instance");
    }

    /** The current node of the menu flow, or -1 while the game is not up. */
    static int node() {
        try {
            Object context = context();
            Object flow = context == null ? null : Phone.get(context, "inputHandler");
            return flow == null || !phone.running() ? -1 : ((Number) Phone.get(flow, "current")).intValue();
        } catch (RuntimeException | AssertionError e) {
            return -1;
        }
    }

    static void waitNode(int node) {
        Phone.waitFor("menu node " + node + " (at " + node() + ")", 20000, () -> node() == node);
    }

    /** Presses the keys, then waits for the node. */
    static void go(int node, int... keys) {
        phone.press(keys);
        waitNode(node);
    }

    /**
     * Presses the key until the node comes (at most three times): just after a start the phone
     * may still pause and resume the game, which drops the keys queued then.
     */
    static void settle(int node, int key) {
        for (int k = 0; k < 3 && node() != node; k++) {
            phone.press(key);
            long end = System.currentTimeMillis() + 3000;
            while (node() != node && System.currentTimeMillis() < end) {
                Phone.sleep(50);
            }
        }
        waitNode(node);
    }

    /** A fresh start (records kept) up to the main menu, with the sound left off. */
    static void mainMenu() {
        // The running game ends first: restarted in place, its timer could end the new one.
        phone.stop();
        phone.start();

        waitNode(1);
        settle(12, Phone.FIRE);
        go(7, Phone.RSK);
    }

    /** A start as on a phone where the game never ran, at the language menu. */
    static void freshStart() {
        phone.stop();
        Phone.wipeRecords();
        phone.start();
        waitNode(0);
    }

    /** A start as on a phone where the game never ran, up to the main menu. */
    static void firstStart() {
        freshStart();
        settle(1, Phone.FIRE);
        go(12, Phone.FIRE);
        go(7, Phone.RSK);
    }

    /** The selected item of the current node's menu. */
    static int cursor() {
        Object flow = field("inputHandler");
        int group = ((int[]) Phone.get(flow, "table"))[node() * 11 + 1];
        return ((int[][]) Phone.get(flow, "rules"))[group][1];
    }

    /** Moves down the current menu to the item and selects it, then waits for the node. */
    static void choose(int item, int node) {
        for (int i = 0; i < 12 && cursor() != item; i++) {
            phone.press(Phone.DOWN);
        }
        go(node, Phone.FIRE);
    }

    /** A text the menu screen shows (RouteScreen.getChild). */
    static String text(int child) {
        return call(field("currentScreen"), "getChild", child).toString();
    }

    /** Types a key sequence (digits, '*', '#'). */
    static void type(String keys) {
        for (char c : keys.toCharArray()) {
            phone.press(c);
        }
    }

    /** A field of the game's Context (static or not). */
    static Object field(String name) {
        return Phone.get(context(), name);
    }

    static int number(String name) {
        return ((Number) field(name)).intValue();
    }

    /**
     * Calls a method of an object of the game, through a method handle: Method.invoke would, after
     * some calls, make an accessor class that MicroEmulator's MIDlet class loader cannot load.
     */
    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        MethodHandle handle = MethodHandles.privateLookupIn(c, MethodHandles.lookup()).unreflect(m);
                        if (!Modifier.isStatic(m.getModifiers())) {
                            handle = handle.bindTo(target);
                        }
                        // The game paints (and builds its texts) holding the Context's lock.
                        synchronized (context()) {
                            return handle.invokeWithArguments(args);
                        }
                    } catch (Throwable e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }
}
