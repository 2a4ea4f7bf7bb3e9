/*
 * Checks the game's menu rules by calling its Context directly on a freshly started game and
 * reading the results back, including the saved record stores. Each test begins with
 * Racer.firstStart, so money starts at 29000 and no event, upgrade or car is owned beyond the
 * first. The format helper passes a fresh text buffer as the last argument and reads back what the
 * formatting method wrote into it. The records test stops the phone before rewriting the record
 * stores, so the next start reads the changed bytes.
 */
package racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

import harness.Phone;

/**
 * The rules the menu jobs rest on, through the running game's Context: number, money and time
 * formatting, upgrade costs and money, events opening one after another, and the settings and
 * progress records.
 */
public class MenuRulesTest {

    private static Object context() {
        return Racer.context();
    }

    /**
     * Resolves the Context anew on every call, so calls made after a restart reach the current
     * game.
     */
    private static Object call(String method, Object... args) {
        return Racer.call(context(), method, args);
    }

    /** A writable text buffer of the game's. */
    private static Object buffer() {
        return Racer.call(Racer.field("textTable"), "nextBuffer");
    }

    private static String format(String method, Object... args) {
        Object out = buffer();
        // The buffer goes last: for example, formatNumber(1234567, true) becomes
        // formatNumber(1234567, true, buffer).
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = out;
        call(method, all);
        return out.toString();
    }

    @Test
    public void numbersMoneyAndTimesAreFormatted() {
        Racer.firstStart();
        // The boolean switches thousands separators: true gives "1,234,567", false leaves "1005"
        // ungrouped.
        assertEquals("1,234,567", format("formatNumber", 1234567, true));
        assertEquals("1005", format("formatNumber", 1005, false));
        assertEquals("-42", format("formatNumber", -42, false));
        assertEquals("0", format("formatNumber", 0, true));
        assertEquals("-$1,500", format("formatMoney", -1500));
        // 3723456 ms is 1 h 2 min 3.456 s; with two decimals the .456 is cut to .45, not rounded.
        // With a zero hour, as in 5050 ms, the hours are left out.
        assertEquals("01:02:03.45", format("formatTime", 3723456, 2));
        assertEquals("00:05.0", format("formatTime", 5050, 1));
        assertEquals("}}|{", format("formatRating", 2, 4, true));
    }

    @Test
    public void upgradesCostTheCarsFactorAndStopAtTheTopLevel() {
        Racer.firstStart();
        assertEquals(4000, call("getUpgradeCost", 0, 3, 1));
        assertEquals("car 1 pays one and a half times", 3000, call("getUpgradeCost", 1, 0, 2));
        // Five purchases of upgrade 0 on car 0: the level stops at 4, and the fifth purchase takes
        // no money.
        for (int k = 0; k < 5; k++) {
            call("buyUpgrade", 0, 0);
        }
        assertEquals((byte) 4, call("getUpgradeLevel", 0, 0));
        assertEquals("four levels bought, the fifth refused", 29000 - 10000, call("getMoney"));
        // (20000 + 4000) / 2 = 12000.
        assertEquals("half the price and its top upgrade", (20000 + 4000) / 2, call("getCarValue", (byte) 0));
        // The progress record stores the money as a big-endian int at bytes 13 to 16: 29000 -
        // 10000 = 19000.
        assertEquals(19000, ByteBuffer.wrap(Phone.record("nfs10dat", 1), 13, 4).getInt());
    }

    @Test
    public void eventsOpenOneAfterAnotherAndCarsWithPoints() {
        Racer.firstStart();
        assertEquals(true, call("isEventAvailable", 0));
        assertEquals(false, call("isEventAvailable", 1));
        call("completeEvent", 0);
        assertEquals(true, call("isEventAvailable", 1));
        // Completing event 0 opens exactly event 1, and one message reports it; the queue is then
        // empty and returns null.
        assertArrayEquals(new int[] {1}, (int[]) call("getNewEvents"));
        assertEquals("New events available!", call("nextMessage").toString());
        assertEquals(null, call("nextMessage"));
        // 4999 points do not unlock car 1; the 5000th point does.
        call("addPoints", 4999);
        assertEquals(false, call("isCarOwned", (byte) 1));
        call("addPoints", 1);
        assertEquals(true, call("isCarOwned", (byte) 1));
        assertEquals("New car: Roadster", call("nextMessage").toString());
        // Events 1 to 23 complete here, so every event but 24, the tutorial, is done.
        for (int e = 1; e < 24; e++) {
            call("completeEvent", e);
        }
        assertEquals("the tutorial left", "One event left!", call("nextMessage").toString());
    }

    @Test
    public void recordsKeepProgressAndSettingsAndBadOnesAreReset() {
        Racer.firstStart();
        assertArrayEquals("first settings: vibration, hints, miles, no language chosen yet",
                new byte[] {0, 1, 1, 1, 0}, java.util.Arrays.copyOfRange(Phone.record("nfs10set", 1), 4, 9));
        // Upgrade 2 of car 1 costs 4500, which is why the money reads 29000 - 4500 after the
        // restart.
        call("buyUpgrade", 1, 2);
        call("completeEvent", 0);
        call("saveProgress");
        Racer.mainMenu();
        assertEquals((byte) 1, call("getUpgradeLevel", 1, 2));
        assertEquals(true, call("isEventCompleted", 0));
        assertEquals(29000 - 4500, call("getMoney"));
        Racer.phone.stop();
        byte[] progress = Phone.record("nfs10dat", 1);
        // A progress record with another event count in byte 4 is rejected on the next start and
        // reset to the starting money.
        progress[4] = 24;
        Phone.saveRecord("nfs10dat", progress);
        Phone.saveRecord("nfs10set", new byte[] {0, 0, 0, 1, 1, 0, 0, 0, 0, 1});
        Racer.phone.start();
        // The reset settings have no language chosen, so the game waits at node 0, the language
        // menu.
        Racer.waitNode(0);
        assertEquals("another event count: progress reset", 29000, call("getMoney"));
        assertEquals(false, call("isEventCompleted", 0));
        assertArrayEquals("another settings tag: defaults, saved again", new byte[] {0, 0, 0, (byte) 173, 0, 1, 1, 1, 0, -1},
                Phone.record("nfs10set", 1));
    }
}
