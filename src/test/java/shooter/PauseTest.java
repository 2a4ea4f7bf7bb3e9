/*
 * Drives the pause menu in the first level, using the shared Shooter helpers to press keys and
 * wait on menu or play states. Each pause opens with RSK, and each item is chosen by its string
 * id. Both restart and return to the main menu are confirmation dialogs: the test declines each
 * one first (RSK), then confirms it (LSK).
 */
package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import org.junit.Test;

import harness.Phone;

/** The pause menu in play: resume, objectives, options, restart and main menu (both asked first). */
public class PauseTest {

    private static void pause() {
        phone.press(Phone.RSK);
        waitFor("the pause menu", () -> menu(2));
    }

    @Test
    public void thePauseMenu() {
        intoTheFirstLevel();
        Object player = player();
        // Walking to x 200 first lets the restart check below see the player put back before that
        // point.
        walk(Phone.RIGHT, () -> x(player) >= 200);

        pause();
        choose(11);
        waitFor("play again", () -> playing(0));

        pause();
        choose(17);
        waitFor("the objectives", () -> menu(4));
        assertEquals(3, of(field("menu"), "numShownObjectives"));
        phone.press(Phone.RSK);
        waitFor("the pause menu", () -> menu(2));
        choose(13);
        waitFor("the options", () -> menu(3));
        phone.press(Phone.RSK);
        waitFor("the pause menu", () -> menu(2));

        // Restart the level: no keeps the game, yes starts the level again.
        choose(316);
        // State 8 is the restart question; RSK declines it and keeps the game, while LSK goes
        // through the briefing again.
        waitFor("the restart question", () -> state() == 8);
        phone.press(Phone.RSK);
        waitFor("the pause menu", () -> menu(2));
        choose(316);
        waitFor("the restart question", () -> state() == 8);
        phone.press(Phone.LSK);
        briefingToPlay();
        assertTrue(x(player()) < 200);
        // The restart reruns the level's start script, so the first objective is announced again
        // and must be dismissed.
        waitFor("the new objective", () -> playing(3));
        phone.press(Phone.FIRE);
        waitFor("play", () -> playing(0));

        // Back to the main menu: asked first.
        pause();
        choose(4);
        // Menu state 8 is the main-menu question; as with restart, RSK stays paused and LSK
        // leaves.
        waitFor("the question", () -> menu(8));
        phone.press(Phone.RSK);
        waitFor("the pause menu", () -> menu(2));
        choose(4);
        waitFor("the question", () -> menu(8));
        phone.press(Phone.LSK);
        waitFor("the main menu", () -> menu(1));
    }
}
