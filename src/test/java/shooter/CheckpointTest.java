package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import org.junit.Test;

import harness.Phone;

/** The checkpoint saves the level (record 1); after a restart, Continue goes on from it. */
public class CheckpointTest {

    @Test
    public void continueAfterARestartResumesAtTheCheckpoint() {
        intoTheFirstLevel();
        Object player = player();
        walk(Phone.RIGHT, () -> Phone.record("sdk1", 1) != null);
        int savedX = x(player);
        assertTrue("saved at " + savedX, savedX >= 288 && savedX <= 336);
        walk(Phone.RIGHT, () -> x(player) >= 380);

        toMainMenu();
        assertEquals(true, phone.get("com.ea.game.Menu", "isContinueEnabled"));
        phone.press(Phone.DOWN, Phone.FIRE);
        briefingToPlay();
        assertEquals(0, get("currentLevel"));
        Object resumed = player();
        assertTrue(Math.abs(x(resumed) - savedX) <= 8);
        // The objectives are active as saved, and the level's start (the announcement) does not run again.
        assertEquals(1, of(element("objectives", 0), "state"));
        Phone.sleep(1500);
        assertEquals(0, playState());
    }
}
