/*
 * Drives career event 0 up to the racing node and checks race rules on the running RaceScreen:
 * place and rank tier, finishing the lap, the medal and prize, the road-bend sum ahead of the last
 * segment, speed units and a cop joining the pursuit. Track positions and lengths are 16.16 fixed
 * point, so 10 << 16 is ten units. Place is zero-based, and the rank tier is 3 for gold and 2 for
 * silver. The player is fetched from the race anew at each use.
 */
package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Phone;

/** The rules a race rests on: ranking, laps and the finish, time and medal, prize money, units, cops. */
public class RaceRulesTest {

    /** Career event 0 (a one-lap circuit race against one opponent) up to the racing node. */
    private static Object careerRace() {
        Racer.firstStart();
        Races.careerMap();
        Racer.go(29, Phone.FIRE);
        Racer.phone.press(Phone.DOWN, Phone.FIRE);
        Races.driveUntil(90000, Races.RACING);
        return Races.race();
    }

    private static Object player() {
        return Phone.get(Races.race(), "player");
    }

    private static void place(Object car, int position) {
        Racer.call(car, "setTrackPosition", position);
        // The pause gives the running game time to update the place and the HUD texts.
        Phone.sleep(300);
    }

    @Test
    public void rankingLapsTimeMedalAndPrizeMoney() {
        Object race = careerRace();
        // The rival is whichever of the first two actors is not the player.
        Object rival = ((Object[]) Phone.get(race, "animatedActors"))[0];
        if (rival == player()) {
            rival = ((Object[]) Phone.get(race, "animatedActors"))[1];
        }
        int length = (Integer) Racer.call(Phone.get(race, "track"), "getTotalLength");
        int money = Racer.number("money");
        // The rival is at 655360 and the player at 1048576, so the player leads.
        place(rival, 10 << 16);
        place(player(), 16 << 16);
        assertEquals("ahead: first", 0, Races.playerInt("place"));
        assertTrue("the HUD shows it", hud(103).contains("Position 1/2"));
        assertEquals("first: the gold tier", (byte) 3, Racer.call(race, "getRankTier"));
        place(player(), 4 << 16);
        assertEquals("behind: second", 1, Races.playerInt("place"));
        assertTrue("the HUD shows it", hud(103).contains("Position 2/2"));
        assertEquals("second: silver", (byte) 2, Racer.call(race, "getRankTier"));
        // Two units before the line; driving on crosses it and ends the one-lap race at one of
        // nodes 42 to 44.
        place(player(), length - (2 << 16));
        Races.driveUntil(10000, 42, 43, 44);
        assertEquals("the start line crossed: one lap", 1, Races.playerInt("points"));
        assertTrue("and the race finished", (Boolean) Racer.call(player(), "isFinished"));
        int time = Races.playerInt("totalTime");
        assertEquals("the lap's time went to the race time", 0, Races.playerInt("eventTime"));
        assertEquals("first over the line", 0, Races.playerInt("place"));
        Races.driveUntil(20000, Races.RESULTS);
        assertEquals("Gold", Racer.call(race, "getChild", 148).toString());
        // The expected text comes from the game's own formatTime with zero decimals, matched
        // against results child 147.
        Object buffer = Racer.call(Racer.field("textTable"), "nextBuffer");
        Racer.call(Racer.context(), "formatTime", time, 0, buffer);
        assertEquals("the race time shown", buffer.toString(), Racer.call(race, "getChild", 147).toString());
        assertEquals("gold prize of event 0", money + 5000, Racer.number("money"));
        assertEquals("its result", (byte) 3, ((byte[]) Racer.field("eventResults"))[0]);
        assertTrue("event 1 opens", (Boolean) Racer.call(Racer.context(), "isEventAvailable", 1));
    }

    private static String hud(int child) {
        return Racer.call(Races.race(), "getChild", child).toString();
    }

    @Test
    public void theRoadAheadOfTheLastSegmentRunsOnPastTheLine() throws ReflectiveOperationException {
        Object race = careerRace();
        // Pausing the race keeps it still while its view fields are set and integrateTrack reads
        // them.
        Racer.go(Races.PAUSE, Phone.RSK);
        // Seen from the start of the last segment, the bends ahead are that segment's and, past
        // the line, those of the track's first segments: each counts for its width (in 2048ths)
        // within the 655360 the view looks ahead.
        Object track = Phone.get(race, "track");
        int count = (Integer) Racer.call(track, "getCount");
        int length = (Integer) Racer.call(track, "getTotalLength");
        int from = (Integer) Racer.call(track, "getDistance", count - 1);
        int expected = 0;
        int ahead = 655360;
        // The walk starts at the last segment and wraps to segment 0 through the modulo. The last
        // segment ends at the total length; any other segment ends where the next one starts. Each
        // width is cut to what is left of the 655360. For example, if the last segment is 200000
        // long, it counts 200000 >> 11 = 97 and leaves 455360 for the first segments.
        for (int seg = count - 1; ahead > 0; seg = (seg + 1) % count) {
            int end = seg == count - 1 ? length : (Integer) Racer.call(track, "getDistance", seg + 1);
            int start = (Integer) Racer.call(track, "getDistance", seg);
            int width = Math.min(end - start, ahead);
            expected += (Integer) Racer.call(track, "getType", seg) * (width >> 11);
            ahead -= width;
        }
        for (String field : new String[] {"viewSegment", "viewStart"}) {
            java.lang.reflect.Field f = race.getClass().getDeclaredField(field);
            f.setAccessible(true);
            // The view is placed at the start of the last segment, the same point the expected sum
            // starts from.
            f.setInt(race, field.equals("viewStart") ? from : count - 1);
        }
        assertEquals(expected, Racer.call(race, "integrateTrack"));
    }

    @Test
    public void theSpeedIsShownInTheChosenUnits() {
        careerRace();
        // Two seconds of driving give the car speed, so the speed shown is above zero.
        Phone.sleep(2000);
        Racer.call(Racer.context(), "setDefaultUnits", false);
        Racer.go(Races.PAUSE, Phone.RSK);
        // The speed field is shifted down 12 bits to the whole value that convertUnits takes.
        int speed = Races.playerInt("speed") >> 12;
        assertTrue("moving", speed > 0);
        int kmh = (Integer) Racer.call(Racer.context(), "convertUnits", speed);
        assertTrue(kmh > speed);
        assertEquals(kmh + " km/h", hud(101));
    }

    @Test
    public void aCopThatEngagesJoinsThePursuitUntilItLeaves() {
        Object race = careerRace();
        int position = Races.playerInt("position");
        // Creates unit type 4 three units ahead of the player, in patrol state 2, with no pursuer
        // slot yet.
        Object cop = Racer.call(race, "acquireUnit", 4, -1, position + (3 << 16), 0);
        assertEquals("cops patrol first", 2, ((Number) Phone.get(cop, "state")).intValue());
        assertEquals("no pursuer yet", 0, Races.raceInt("slotCount"));
        // Engaging with state 3 turns straight into state 4 or 5 and takes a pursuer slot.
        Racer.call(cop, "setState", (short) 3);
        int state = ((Number) Phone.get(cop, "state")).intValue();
        assertTrue("engaged: chasing (4) or ramming (5), not " + state, state == 4 || state == 5);
        assertEquals("held as a pursuer", 1, Races.raceInt("slotCount"));
        assertTrue((Boolean) Racer.call(cop, "isPursuer"));
        // Deactivating does not free the slot here, so removeSlot is called as well.
        Racer.call(cop, "deactivate");
        Racer.call(race, "removeSlot", cop);
        assertEquals(0, Races.raceInt("slotCount"));
        assertFalse((Boolean) Racer.call(cop, "isActive"));
    }
}
