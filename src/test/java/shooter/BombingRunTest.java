package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import org.junit.Test;

import harness.Phone;

/**
 * Choose level into the bombing run: the plane flies its path; a bomb on the target meets the
 * objective, no bomb fails it and the game is over.
 */
public class BombingRunTest {

    private static void toBombingRun() {
        wipeRecords();
        unlockLevels(2);
        toMainMenu();
        chooseLevel(1);
        assertEquals(2, get("gameMode"));
        assertEquals(1, get("currentLevel"));
    }

    @Test
    public void aBombOnTheTargetAccomplishesTheMission() {
        toBombingRun();
        int startX = phone.getInt("com.ea.game.Camera", "posX");
        // The target (400,200 at half size) is under the sight (the screen centre) at camera x 240.
        waitFor("the target under the sight", () -> phone.getInt("com.ea.game.Camera", "posX") >= 236);
        assertTrue(phone.getInt("com.ea.game.Camera", "posX") > startX);
        phone.press(Phone.FIRE);
        waitFor("the target destroyed", () -> get("numTargetsDestroyed") == 1);
        assertEquals(1, get("numFiredBombs"));
        waitFor("mission accomplished", () -> playing(10));
        assertEquals(2, of(element("objectives", 0), "state"));
        phone.press(Phone.LSK);
        waitFor("the summary", () -> playing(9));
        phone.press(Phone.LSK);
        waitFor("the sniper level", () -> state() == 4 && get("currentLevel") == 2);
    }

    @Test
    public void noBombFailsTheObjectiveAndTheGameIsOver() {
        toBombingRun();
        waitFor("game over", () -> playing(2));
        assertEquals(3, of(element("objectives", 0), "state"));
        phone.press(Phone.LSK);
        waitFor("the main menu", () -> menu(1));
    }
}
