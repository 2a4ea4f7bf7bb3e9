package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Phone;

/** The race jobs: a career event, a quick race, a random race, the tutorial, the pause menu, the in-race cheats. */
public class RaceTest {

    @Test
    public void careerEventRunsToTheResultsAndSavesTheProgress() {
        Racer.firstStart();
        Races.careerMap();
        int money = Racer.number("money");
        Racer.go(29, Phone.FIRE);
        Racer.phone.press(Phone.DOWN, Phone.FIRE);
        Racer.waitNode(Races.LOADING);
        assertEquals("event 0 in career mode", 3, Racer.number("gameMode"));
        Races.driveUntil(90000, Races.RACING);
        assertTrue("lights out, the car moves", Races.playerInt("eventTime") >= 0);
        Racer.phone.holdUntil(Phone.UP, 5000, () -> (Boolean) Racer.call(Racer.context(), "hasAchievement", 16));
        Races.driveUntil(90000, 42, 43, 44);
        assertEquals("one lap driven", 1, Races.playerInt("points"));
        Races.driveUntil(20000, Races.RESULTS);
        // Achievements earned in the race pop up on the results, in the order they were earned.
        Phone.waitFor("the nitro boost's achievement", 5000, () -> "Nitro boost".equals(Racer.call(Racer.context(),
                "getDynamicText", 162, Racer.call(Racer.field("textTable"), "nextBuffer")).toString()));
        int time = Races.playerInt("totalTime");
        assertTrue("race time", time > 5000);
        assertTrue("prize money", Racer.number("money") > money);
        Racer.phone.press(Phone.FIRE);
        Phone.waitFor("the career map again", 20000, () -> Racer.node() == 28 || Racer.node() == 33);
        for (int k = 0; k < 4 && Racer.node() == 33; k++) {
            Racer.phone.press(Phone.FIRE);
        }
        Racer.waitNode(28);
        // The progress is in the record stores: a new start reads it back.
        int earned = Racer.number("money");
        Racer.phone.stop();
        Racer.mainMenu();
        assertEquals("money saved", earned, Racer.number("money"));
        assertTrue("event 0 done", (Racer.number("completedEvents") & 1) != 0);
        assertEquals("its time saved", time, ((int[]) Racer.field("bestTimes"))[0]);
    }

    @Test
    public void quickRaceRunsToTheResultsAndBackToTheMainMenu() {
        startQuickRace();
        Racer.waitNode(Races.LOADING);
        assertEquals("a random event as a quick race", 2, Racer.number("gameMode"));
        Races.driveUntil(120000, Races.RESULTS, Races.QUICK_RESULTS);
        Racer.go(7, Phone.FIRE);
    }

    @Test
    public void randomRaceRunsReversedToTheResultsAndBack() {
        Racer.firstStart();
        Races.quickRaceMenu();
        Races.seed(1);
        Racer.phone.press(Phone.DOWN, Phone.FIRE);
        Racer.waitNode(Races.LOADING);
        assertTrue("the player is the cop", (Boolean) Racer.field("reversed"));
        Races.driveUntil(120000, Races.RESULTS, Races.QUICK_RESULTS);
        Racer.go(7, Phone.FIRE);
    }

    @Test
    public void challengeTakedownIsWonByTakingCarsDown() {
        Racer.firstStart();
        Races.quickRaceMenu();
        // The seed with which the Challenge (a reversed random race) draws a takedown.
        byte[] types = (byte[]) Racer.field("eventTypes");
        Racer.call(Racer.context(), "setReversed", true);
        int seed = 1;
        for (Races.seed(seed); types[(Integer) Racer.call(Racer.context(), "pickRandomEvent")] != 6; Races.seed(++seed)) {
        }
        Racer.phone.press(Phone.DOWN);
        Phone.sleep(300);
        Races.seed(seed);
        Racer.phone.press(Phone.FIRE);
        Racer.waitNode(Races.LOADING);
        assertEquals("a takedown", (byte) 6, Racer.call(Racer.context(), "getCurrentEventType"));
        Races.driveUntil(60000, Races.RACING);
        // The player, as a player would, uses nitro to catch up and brakes to stay behind the car
        // to take down; its lane is the chased car's (standing in for the steering). It chases the
        // car the meter counts: the picked one, else the racer ahead. Nothing else is touched: the
        // chase meter fills by the game's own rule, until the clock runs out.
        int taken = 0;
        long end = System.currentTimeMillis() + 90000;
        while (Racer.node() == Races.RACING && System.currentTimeMillis() < end) {
            if (Races.raceInt("flyTotal") > taken) {
                taken = Races.raceInt("flyTotal");
                assertTrue(Racer.call(Races.race(), "getChild", 103).toString().contains("Takedowns " + taken));
            }
            Object chased = Phone.get(Races.race(), "cursor");
            if (chased == null || !(Boolean) Racer.call(chased, "hasFlag", 32) || (Boolean) Racer.call(chased, "hasFlag", 536870912)) {
                chased = Phone.get(Races.race(), "leftRival");
            }
            if (chased == null) {
                Racer.phone.hold(Phone.UP, 100);
                continue;
            }
            Racer.call(Phone.get(Races.race(), "player"), "setOffset", Racer.call(chased, "getOffset"));
            int ahead = (Integer) Racer.call(chased, "getDistanceToPlayer");
            if (ahead > 78643) {
                Racer.phone.hold(Phone.UP, 100);
            } else if (ahead < 0 || ahead < 39321 && Races.playerInt("speed") > (Integer) Phone.get(chased, "speed")) {
                Racer.phone.hold(Phone.DOWN, 50);
            } else {
                Phone.sleep(30);
            }
        }
        assertTrue("a takedown", taken >= 1);
        Races.driveUntil(60000, Races.RESULTS, Races.QUICK_RESULTS);
        taken = Races.raceInt("flyTotal");
        assertEquals(taken + " takedowns", taken >= 3 ? "Gold" : taken == 2 ? "Silver" : "Bronze", Racer.call(Races.race(), "getChild", 148).toString());
        Racer.go(7, Phone.FIRE);
    }

    @Test
    public void tutorialRunsItsLessonsAndReturnsToTheNewCareer() {
        Racer.firstStart();
        Racer.choose(0, 16);
        Racer.phone.press(Phone.FIRE);
        Racer.waitNode(Races.LOADING);
        assertEquals("the tutorial event", (byte) 24, Racer.call(Racer.context(), "getCurrentEvent"));
        // Lessons wait for the player: braking (stage 3), a steering key (5), nitro (11); the
        // last one ends the race and the menus open at the node after the offer.
        Phone.waitFor("the tutorial's end, back at the new career", 120000, () -> {
            int stage = Racer.node() == Races.RACING ? Races.raceInt("stage") : 0;
            if (stage == 3 || stage == 5 || stage == 11) {
                Racer.phone.hold(stage == 3 ? Phone.DOWN : stage == 5 ? Phone.LEFT : Phone.UP, 200);
            }
            return Racer.node() == 18;
        });
    }

    @Test
    public void inRaceCheatsEndTheRaceWonOrLost() {
        cheatInAQuickRace("**946", 42);
        cheatInAQuickRace("**5673", 43);
    }

    /** A fresh start, the quick race menu's first item (act 35) with the random seed fixed. */
    private static void startQuickRace() {
        Racer.firstStart();
        Races.quickRaceMenu();
        Racer.go(35, Phone.FIRE);
        Races.seed(1);
        Racer.phone.press(Phone.FIRE);
    }

    /** A fresh start (cheats last until one), a quick race, the cheat typed while racing. */
    private static void cheatInAQuickRace(String cheat, int finish) {
        startQuickRace();
        Races.driveUntil(60000, Races.RACING);
        Racer.type(cheat);
        Racer.waitNode(finish);
        assertEquals("ended before a lap", 0, Races.playerInt("points"));
    }

    @Test
    public void pauseMenuResumesRestartsAndQuits() {
        startQuickRace();
        Races.driveUntil(60000, Races.RACING);
        Phone.sleep(1000);
        Racer.go(Races.PAUSE, Phone.RSK);
        int time = Races.playerInt("eventTime");
        Phone.sleep(1000);
        assertEquals("the race stands still", time, Races.playerInt("eventTime"));
        Racer.go(Races.RACING, Phone.FIRE);
        Racer.go(Races.PAUSE, Phone.RSK);
        Racer.phone.press(Phone.DOWN, Phone.FIRE);
        Racer.waitNode(39);
        assertEquals("restarted from the grid", 0, Races.playerInt("eventTime"));
        Races.driveUntil(60000, Races.RACING);
        Racer.go(Races.PAUSE, Phone.RSK);
        Racer.phone.press(Phone.DOWN, Phone.DOWN);
        Racer.go(Races.QUIT, Phone.FIRE);
        Racer.go(Races.PAUSE, Phone.RSK);
        Racer.go(Races.QUIT, Phone.FIRE);
        Racer.phone.press(Phone.FIRE);
        Racer.waitNode(7);
    }
}
