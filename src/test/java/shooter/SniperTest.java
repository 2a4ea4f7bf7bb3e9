package shooter;

import static org.junit.Assert.assertEquals;
import static shooter.Shooter.*;

import org.junit.Test;

import harness.Phone;

/** Choose level into the sniper level: scope, aim, shoot both guards, mission accomplished. */
public class SniperTest {

    private static int aimX() {
        return phone.getInt("com.ea.game.Camera", "posX") + 160;
    }

    private static void shoot() {
        waitFor("the rifle ready", () -> get("sniperCoolDownTimer") <= 0 && get("sniperReboundCounter") >= 9);
        phone.press(Phone.FIRE);
    }

    @Test
    public void theScopeAimsAndShootsTheGuards() {
        wipeRecords();
        unlockLevels(2);
        toMainMenu();
        chooseLevel(2);
        assertEquals(3, get("gameMode"));
        phone.press('9');
        waitFor("the scope", () -> Boolean.TRUE.equals(field("sniperScopeOn")));
        // The sight starts on the first guard's head (207,1478 + the sprite's head box).
        assertEquals(222, aimX());
        Object first = element("enemies", 0);
        Object second = element("enemies", 1);
        shoot();
        waitFor("the first guard down", () -> of(first, "state") == 1);
        // The second guard's head is 150 px east.
        waitFor("the recoil over", () -> get("sniperReboundCounter") >= 9);
        walk(Phone.RIGHT, () -> aimX() >= 356);
        while (aimX() < 368) {
            phone.press(Phone.RIGHT);
        }
        while (aimX() > 377) {
            phone.press(Phone.LEFT);
        }
        shoot();
        waitFor("the second guard down", () -> of(second, "state") == 1);
        waitFor("mission accomplished", () -> playing(10));
        assertEquals(2, of(element("objectives", 0), "state"));
        assertEquals(2, get("sniperKillCount"));
    }
}
