/*
 * Drives each menu job through Racer and its Phone, then checks the result in three places: bytes
 * of the saved records (nfs10set for settings, nfs10dat for the career), fields and methods of the
 * running game reached by reflection, and the texts it shows, looked up by number. Nodes reached
 * are waited on by number, so a test stops at the first screen that differs from the expected
 * path.
 */
package racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Phone;

/**
 * Each menu job of the racing game, run from MonkeyApp's start in MicroEmulator: keys in; the
 * menu node, the game's state, the record stores and the screen's texts out. Menu nodes: 0
 * language, 1 title, 12 sound question, 7 main menu (career, quick race, garage, achievements,
 * records, options, help, about, more games, quit), 10 garage, 11 options, 13 achievements, 14
 * reset question, 15 continue or new career, 16 tutorial offer, 20 quit question, 21 upgrades,
 * 22 buy question, 27 car for the event, 28 career map, 29 event details, 30 records, 31 help,
 * 32 about, 34 hint, 36 the race screen.
 */
public class MenuJobsTest {

    @Test
    public void firstStartAsksLanguageLoadsAndAsksForSound() {
        Racer.freshStart();
        Racer.choose(1, 1);
        // Byte 9 of the settings record holds the chosen language, so picking entry 1 stores 1.
        assertEquals("second language saved", 1, Phone.record("nfs10set", 1)[9]);
        Racer.waitNode(1);
        Racer.go(12, Phone.FIRE);
        Racer.go(7, Phone.LSK);
        assertEquals("sound on: music", 1, Racer.number("soundMode"));
        assertEquals("ENGLISH", Racer.text(118));
    }

    @Test
    public void careerStartsContinuesAndResets() {
        Racer.firstStart();
        Racer.choose(0, 16);
        Racer.go(34, Phone.RSK);
        Racer.go(28, Phone.FIRE);
        // Byte 5 of the career record goes to 1 once a career starts; the end of this test expects
        // it back at 0 after the reset.
        assertEquals("career saved", 1, Phone.record("nfs10dat", 1)[5]);
        Racer.mainMenu();
        Racer.choose(0, 15);
        Racer.choose(0, 16);
        Racer.go(28, Phone.RSK);
        Racer.mainMenu();
        Racer.choose(5, 11);
        // The reset question comes up twice: RSK declines and returns to options, then FIRE
        // confirms and lands on the main menu.
        Racer.choose(5, 14);
        Racer.go(11, Phone.RSK);
        Racer.choose(5, 14);
        Racer.go(7, Phone.FIRE);
        assertEquals("career reset", 0, Phone.record("nfs10dat", 1)[5]);
    }

    @Test
    public void careerMapStartsAnOpenEventWithAnOwnedCar() {
        Racer.firstStart();
        Racer.choose(0, 16);
        Racer.go(34, Phone.RSK);
        Racer.go(28, Phone.FIRE);
        // RIGHT moves selectedEvent from 0 to 1; that event is locked, so FIRE leaves the map at
        // node 28 until LEFT returns to event 0.
        Racer.phone.press(Phone.RIGHT);
        assertEquals(1, Racer.field("selectedEvent"));
        assertEquals("Locked", Racer.text(156));
        Racer.go(28, Phone.FIRE);
        Racer.phone.press(Phone.LEFT);
        Racer.go(29, Phone.FIRE);
        assertEquals("Event 1", Racer.text(130));
        Racer.choose(0, 27);
        Racer.go(36, Phone.FIRE);
        assertEquals("RaceScreen", Racer.field("currentScreen").getClass().getSimpleName());
        assertEquals(0, Racer.call(Racer.context(), "getRaceCar"));
        // getCurrentEvent's boxed result is a Byte, and assertEquals compares objects, so an
        // Integer 0 would not equal it.
        assertEquals((byte) 0, Racer.call(Racer.context(), "getCurrentEvent"));
    }

    @Test
    public void garageShowsCarsAndSellsUpgrades() {
        Racer.firstStart();
        Racer.choose(2, 10);
        assertEquals("Coupe", Racer.text(114));
        assertEquals("TOP SPEED :     150mph", Racer.text(182));
        Racer.phone.press(Phone.RIGHT);
        Phone.waitFor("the next car", 5000, () -> "Locked 2/2".equals(Racer.text(114)));
        assertEquals("", Racer.text(182));
        Racer.phone.press(Phone.LEFT);
        Phone.waitFor("the first car", 5000, () -> "Coupe".equals(Racer.text(114)));
        Racer.go(21, Phone.FIRE);
        Racer.go(22, Phone.FIRE);
        assertEquals("$1,000", Racer.text(83));
        Racer.go(21, Phone.FIRE);
        // The $1,000 upgrade takes the money from 29,000 to 28,000; byte 17 of the career record
        // then holds the upgrade level 1.
        assertEquals(28000, Racer.call(Racer.context(), "getMoney"));
        assertEquals("upgrade saved", 1, Phone.record("nfs10dat", 1)[17]);
        Racer.go(10, Phone.RSK);
        Racer.go(7, Phone.RSK);
        // Item 3 of options is the units switch (the options test reads KM/H after it), so the
        // upgraded top speed comes back in km/h.
        Racer.choose(5, 11);
        Racer.choose(3, 11);
        Racer.go(7, Phone.RSK);
        Racer.choose(2, 10);
        assertEquals("TOP SPEED :     241km/h", Racer.text(182));
    }

    @Test
    public void achievementsAndRecordsShowProgress() {
        Racer.firstStart();
        Racer.type("**268689##");
        // 1,029,000 is the 29,000 a first start holds, as the garage test shows, plus the
        // 1,000,000 that the records page lists.
        assertEquals(1029000, Racer.call(Racer.context(), "getMoney"));
        assertEquals("second car won: its achievement", true, Racer.call(Racer.context(), "hasAchievement", 32));
        Racer.choose(3, 13);
        assertEquals("Finish all events with gold", Racer.text(165));
        Racer.phone.press(Phone.DOWN);
        assertEquals("Medal in all events", Racer.text(165));
        Racer.go(7, Phone.RSK);
        Racer.choose(4, 33);
        assertEquals("New car: Roadster", Racer.text(98));
        Racer.go(30, Phone.FIRE);
        assertEquals("$1,029,000", Racer.text(4));
        assertEquals("1,000,000", Racer.text(8));
    }

    @Test
    public void optionsAreKeptAcrossARestart() {
        Racer.firstStart();
        Racer.choose(5, 11);
        Racer.phone.press(Phone.FIRE);
        assertEquals("Music", Racer.text(1));
        Racer.choose(1, 11);
        Racer.choose(2, 11);
        Racer.choose(3, 11);
        Racer.choose(4, 25);
        Racer.choose(1, 11);
        Racer.mainMenu();
        // Bytes 5 to 9 of the settings record: four toggled options at 0, then the language byte.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 1}, java.util.Arrays.copyOfRange(Phone.record("nfs10set", 1), 5, 10));
        assertEquals("OFF", Racer.text(2));
        assertEquals("OFF", Racer.text(3));
        assertEquals("KM/H", Racer.text(132));
        assertEquals("sound starts off", "OFF", Racer.text(1));
    }

    @Test
    public void helpPagesShowEveryLineAndAboutTheVersion() {
        Racer.firstStart();
        Racer.choose(6, 31);
        Phone.waitFor("the help pages", 5000, () -> "1/2".equals(Racer.text(66)));
        boolean[] shown = new boolean[64];
        markShownLines(shown);
        Racer.phone.press(Phone.DOWN);
        assertEquals("2/2", Racer.text(66));
        String[] lines = markShownLines(shown);
        // Lines are numbered from 1, since entry 0 of the start table holds the line count.
        for (int k = 1; k < lines.length; k++) {
            if (!lines[k].replace("|", "").trim().isEmpty()) {
                assertTrue("shown: " + lines[k], shown[k]);
                assertFalse("dropped where a page starts at it: " + lines[k], lines[k].startsWith("|"));
            }
        }
        Racer.go(32, Phone.RIGHT);
        Phone.waitFor("the about page", 5000, () -> Phone.get(Racer.field("textTable"), "currentText") != null
                && Phone.get(Racer.field("textTable"), "currentText").toString().contains(
                        "Version " + Racer.phone.midlet().getAppProperty("MIDlet-Version")));
    }

    /** Marks the wrapped lines (1..) that the help's current page shows; returns the lines. */
    private static String[] markShownLines(boolean[] shown) {
        // Locks the game context so the view's buffer, text and page fields are read as one
        // snapshot against game code that takes the same lock.
        synchronized (Racer.context()) {
            Object view = Racer.field("textTable");
            // shortBuffer[0] is the number of wrapped lines; shortBuffer[k] is where line k starts
            // in currentText.
            short[] starts = (short[]) Phone.get(view, "shortBuffer");
            String text = Phone.get(view, "currentText").toString();
            int page = ((Number) Phone.get(view, "currentLine")).intValue();
            int first = ((int[]) Phone.get(view, "lineStarts"))[page];
            java.util.Arrays.fill(shown, first + 1, first + 1 + Math.min(starts[0] - first,
                    ((int[]) Phone.get(view, "lineLengths"))[page]), true);
            String[] lines = new String[starts[0] + 1];
            for (int k = 1; k <= starts[0]; k++) {
                // The last line runs to the end of the text, as it has no next start.
                lines[k] = text.substring(starts[k], k < starts[0] ? starts[k + 1] : text.length());
            }
            return lines;
        }
    }

    @Test
    public void moreGamesOpensAndQuitSavesAndEnds() {
        Racer.firstStart();
        Racer.choose(8, 23);
        // field returns an Object, so comparing with equals(true) also holds for a boxed Boolean
        // and fails rather than throws when the field is null.
        assertTrue(Racer.field("menuVisible").equals(true));
        Racer.go(7, Phone.RSK);
        assertFalse(Racer.field("menuVisible").equals(true));
        Racer.type("**268689##");
        Racer.choose(9, 20);
        Racer.go(7, Phone.RSK);
        Racer.choose(9, 20);
        Racer.phone.press(Phone.FIRE);
        Phone.waitFor("the game to end", 10000, () -> !Racer.phone.running());
        // Money sits in bytes 13 to 16 of the career record; ByteBuffer reads them big-endian.
        assertEquals("money saved", 1029000, java.nio.ByteBuffer.wrap(Phone.record("nfs10dat", 1), 13, 4).getInt());
        Racer.phone.start();
        Racer.waitNode(1);
        // RSK on the title screen ends the game, so a restarted MIDlet can still be quit at once.
        Racer.phone.press(Phone.RSK);
        Phone.waitFor("the game to end from the title", 10000, () -> !Racer.phone.running());
    }

    @Test
    public void cheatCodesOpenEventsCompleteOneAndGiveCars() {
        Racer.firstStart();
        Object context = Racer.context();
        assertEquals(false, Racer.call(context, "isEventAvailable", 5));
        Racer.type("**383687##");
        assertEquals(true, Racer.call(context, "isEventAvailable", 5));
        Racer.type("**00*00##");
        assertEquals(true, Racer.call(context, "isEventCompleted", 0));
        // Phone.call matches a method by name and argument count only, and invoke cannot narrow an
        // Integer, so the car index is passed as a Byte.
        assertEquals(false, Racer.call(context, "isCarOwned", (byte) 1));
        Racer.type("**2277##");
        assertEquals(true, Racer.call(context, "isCarOwned", (byte) 1));
    }
}
