/*
 * Checks a first start on a phone with no saved records, driving keys through the shared Shooter
 * helpers and reading the game's state field. It goes from the language list through the sound
 * prompt and splash to the main menu. The lit helper counts non-black pixels, so the test can
 * check that text was actually drawn.
 */
package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

import harness.Phone;

/** The first start: language list, sound prompt, splash, loading, main menu. */
public class FirstStartTest {

    @Test
    public void firstStartReachesTheMainMenu() {
        wipeRecords();
        phone.start();
        waitFor("the language list", () -> state() == 9);
        assertEquals(2, get("numLangsLoaded"));
        Phone.sleep(500);
        assertTrue("the language names are drawn", lit(phone.screen()) > 100);
        phone.press(Phone.DOWN);
        waitFor("the second language", () -> get("currentLanguage") == 1);
        phone.press(Phone.LSK);
        waitFor("the sound prompt", () -> state() == 5);
        // RSK at the sound prompt declines sound, which the check on isSoundEnabled confirms.
        phone.press(Phone.RSK);
        waitFor("the splash", () -> state() == 6);
        assertEquals(false, invoke(field("soundManager"), "isSoundEnabled"));
        StringBuilder seen = new StringBuilder();
        // A state's digit is appended only when it differs from the last one, so "602" means
        // splash, state 0, then menu, with no state revisited.
        waitFor("the main menu", () -> {
            int s = state();
            if (seen.length() == 0 || seen.charAt(seen.length() - 1) != (char) ('0' + s)) {
                seen.append((char) ('0' + s));
            }
            return menu(1);
        });
        assertEquals("602", seen.toString());
        assertEquals(1, phone.call("com.ea.sdk.SDKUtils", "getCurrentLanguage"));
        assertTrue("the menu is drawn", lit(phone.screen()) > 100);
    }

    /** The pixels that are not black. */
    static int lit(BufferedImage screen) {
        int n = 0;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                // Masking drops the alpha byte, so a pixel counts only if some colour channel is
                // non-zero.
                if ((screen.getRGB(x, y) & 0xFFFFFF) != 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
