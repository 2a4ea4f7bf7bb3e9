package racer;

import java.util.Random;

import harness.Phone;

/** Drives races of the racing game for the tests: starts them from the menus, steers, waits. */
final class Races {

    static final int LOADING = 36, RACING = 41, RESULTS = 46, QUICK_RESULTS = 47, PAUSE = 52, QUIT = 56;

    private Races() {
    }

    /** The race screen while a race runs, else null. */
    static Object race() {
        Object screen = Racer.field("currentScreen");
        return screen != null && screen.getClass().getSimpleName().equals("RaceScreen") ? screen : null;
    }

    static int raceInt(String field) {
        return ((Number) Phone.get(race(), field)).intValue();
    }

    static int playerInt(String field) {
        return ((Number) Phone.get(Phone.get(race(), "player"), field)).intValue();
    }

    /** The game's random numbers start from this seed, so its random picks repeat. */
    static void seed(long seed) {
        ((Random) Racer.field("random")).setSeed(seed);
    }

    /** Races until one of the nodes, keeping the car on the road (steering against its offset). */
    static void driveUntil(long millis, int... nodes) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            int node = Racer.node();
            for (int n : nodes) {
                if (node == n) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the race did not reach " + java.util.Arrays.toString(nodes) + " (at " + node + ")");
            }
            if (node == RACING && race() != null) {
                int offset = playerInt("offset");
                if (offset < -16384) {
                    Racer.phone.hold(Phone.RIGHT, 120);
                } else if (offset > 16384) {
                    Racer.phone.hold(Phone.LEFT, 120);
                } else {
                    Phone.sleep(100);
                }
            } else {
                Phone.sleep(100);
            }
        }
    }

    /** From the main menu to the career map (a new career, the tutorial declined). */
    static void careerMap() {
        Racer.go(16, Phone.FIRE);
        Racer.phone.press(Phone.RSK);
        Phone.waitFor("the career map", 10000, () -> Racer.node() == 28 || Racer.node() == 34);
        if (Racer.node() == 34) {
            Racer.go(28, Phone.FIRE);
        }
    }

    /** From the main menu to the quick race menu (the tutorial declined). */
    static void quickRaceMenu() {
        Phone.sleep(500);
        Racer.phone.press(Phone.DOWN);
        Racer.go(17, Phone.FIRE);
        Racer.go(9, Phone.RSK);
    }
}
