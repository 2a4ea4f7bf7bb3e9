package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import org.junit.Test;

import harness.Phone;

/** The main menu's jobs: Options, Help and About, More Games, Exit. */
public class MenusTest {

    @Test
    public void optionsAreKeptAcrossAnExitAndARestart() {
        wipeRecords();
        toMainMenu();
        choose(13);
        waitFor("the options", () -> menu(3));
        phone.press(Phone.FIRE);
        waitFor("the language list", () -> menu(0));
        phone.press(Phone.DOWN, Phone.FIRE);
        waitFor("the options", () -> menu(3));
        assertEquals(1, phone.call("com.ea.sdk.SDKUtils", "getCurrentLanguage"));
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(false, invoke(field("soundManager"), "isSoundEnabled"));
        phone.press(Phone.DOWN, Phone.FIRE);
        waitFor("hints off", () -> Boolean.FALSE.equals(field("displayHints")));
        phone.press(Phone.RSK);
        waitFor("the main menu", () -> menu(1));

        // Exit asks first: no stays, yes ends the MIDlet and saves the settings.
        phone.press(Phone.RSK);
        waitFor("the exit question", () -> state() == 7);
        phone.press(Phone.RSK);
        waitFor("the main menu", () -> menu(1));
        phone.press(Phone.RSK);
        waitFor("the exit question", () -> state() == 7);
        phone.press(Phone.LSK);
        Phone.waitFor("the MIDlet to end", 10000, () -> !phone.running());
        byte[] settings = Phone.record("sdk0", 1);
        assertNotNull(settings);
        assertEquals(0, settings[2]);
        assertEquals(1, settings[10]);

        // Started again: no language list; the language and the hints are kept, sound is asked again.
        phone.start();
        waitFor("the sound prompt", () -> state() == 5);
        assertEquals(1, phone.call("com.ea.sdk.SDKUtils", "getCurrentLanguage"));
        assertEquals(Boolean.FALSE, field("displayHints"));
    }

    @Test
    public void helpAboutAndMoreGames() {
        toMainMenu();
        choose(202);
        waitFor("the about text", () -> menu(7));
        String version = phone.midlet().getAppProperty("MIDlet-Version");
        assertTrue(Phone.get(field("menu"), "textStr").toString().endsWith(" " + version));
        phone.press(Phone.RSK);
        waitFor("the main menu", () -> menu(1));
        choose(203);
        waitFor("the help text", () -> menu(7));
        assertEquals("HELP TEXT", Phone.get(field("menu"), "textStr").toString().toUpperCase());
        phone.press(Phone.RSK);
        waitFor("the main menu", () -> menu(1));

        // More Games opens the more-games screen (the stand-in); a soft key leaves it.
        choose(6);
        waitFor("more games", () -> state() == 3);
        phone.press(Phone.LSK);
        waitFor("the main menu", () -> menu(1));
    }
}
