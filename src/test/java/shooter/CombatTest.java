package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.Test;

import harness.Phone;

/**
 * New Game through the briefing into the combat level, and every thing the level offers, to the
 * mission accomplished, the summary and the next level; and a player who stands in the open
 * before the guards is shot dead, and the game is over.
 */
public class CombatTest {

    @Test
    public void combatLevelFromNewGameToTheNextLevel() {
        wipeRecords();
        toMainMenu();
        newGame();
        assertEquals(1, get("gameMode"));
        // The level's start script activates the objectives; the first one is announced.
        waitFor("the new objective", () -> playing(3));
        assertEquals(1, of(element("objectives", 0), "state"));
        phone.press(Phone.FIRE);
        waitFor("play", () -> playing(0));

        // Move south to the crate; the hint about it shows (hints are on), then the crate opens.
        Object player = player();
        int startY = y(player);
        walk(Phone.DOWN, () -> playing(4));
        assertTrue(y(player) > startY);
        phone.press(Phone.FIRE);
        waitFor("the hint gone", () -> playing(0));
        phone.press(Phone.FIRE);
        waitFor("the crate emptied", () -> of(element("entities", 0), "state") == 3);
        assertEquals(4, of(player, "numWeapons"));
        waitFor("the crate achievement", () -> get("lastCompletedAchievementIDX") == 18);

        // Change weapon (pistol, rifle, grenades, shotgun), fire a shot, reload.
        assertEquals(0, of(player, "currentWeapon"));
        phone.press(Phone.LSK);
        waitFor("the rifle", () -> of(player, "currentWeapon") == 1);
        phone.press(Phone.LSK, Phone.LSK, Phone.LSK);
        waitFor("the pistol", () -> of(player, "currentWeapon") == 0);
        byte[] magazine = (byte[]) Phone.get(player, "weaponMagazine");
        int current = of(player, "currentWeapon");
        int full = magazine[current];
        phone.press(Phone.FIRE);
        waitFor("a shot", () -> magazine[current] < full);
        phone.press('0');
        waitFor("the reload", () -> magazine[current] == full);

        // North to the explodable: arm it, get clear, and it goes off (objective 1 met).
        walk(Phone.UP, () -> y(player) <= 195);
        phone.press(Phone.FIRE);
        Object charge = element("explodables", 0);
        waitFor("the fuse lit", () -> of(charge, "state") == 1);
        walk(Phone.DOWN, () -> y(player) >= 300);
        waitFor("the blast", () -> of(charge, "state") == 2);
        assertEquals(2, of(element("objectives", 1), "state"));
        waitFor("the message", () -> playing(3));
        phone.press(Phone.FIRE);
        waitFor("play", () -> playing(0));

        // East to the hiding place, face away from the guard beside it, hide, and kill him unseen.
        walk(Phone.RIGHT, () -> x(player) >= 405);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        waitFor("hidden", () -> of(player, "state") == 13);
        waitFor("the guard in reach", () -> Phone.get(player, "silentKillEnemyTarget") != null);
        Object guard = element("enemies", 0);
        phone.press(Phone.FIRE);
        waitFor("the stealth kill", () -> of(guard, "state") == 1);
        assertTrue(((boolean[]) field("achievementCompleted"))[4]);

        // On to the sandbags, into cover, and shoot the two guards behind them.
        walk(Phone.RIGHT, () -> (Boolean) Phone.get(player, "isCovered"));
        Object first = element("enemies", 1);
        Object second = element("enemies", 2);
        for (int i = 0; i < 40 && !(of(first, "state") == 1 && of(second, "state") == 1); i++) {
            phone.press(Phone.FIRE);
        }
        assertEquals(1, of(first, "state"));
        assertEquals(1, of(second, "state"));

        // All objectives met: the level's end script runs; mission accomplished, summary, next level.
        messagesUntil("mission accomplished", () -> playing(10));
        assertEquals(2, of(element("objectives", 2), "state"));
        phone.press(Phone.LSK);
        waitFor("the summary", () -> playing(9));
        phone.press(Phone.LSK);
        waitFor("the achievements of the level", () -> playing(11));
        phone.press(Phone.LSK);
        waitFor("the next level", () -> state() == 4 && get("currentLevel") == 1);
        assertEquals(2, get("gameMode"));
        assertNotEquals(null, Phone.record("sdk0", 1));
    }

    @Test
    public void scriptsRunAllLevelLongAndTheLevelEndStillRuns() throws Throwable {
        intoTheFirstLevel();
        // Each script that ends gives back its place on the VM's stack: the 70th run (the
        // checkpoint script, 3) still starts, and so does the level's end script (1).
        Object vm = field("vm");
        MethodHandle spawn = MethodHandles.publicLookup().findVirtual(vm.getClass(), "spawnInstanceByID",
                MethodType.methodType(int.class, int.class, int.class)).bindTo(vm);
        int running = of(vm, "nInst");
        for (int i = 0; i < 70; i++) {
            waitFor("the scripts before it ended", () -> of(vm, "nInst") == running);
            assertNotEquals("script run " + i, -1, (int) spawn.invoke(3, -1));
        }
        spawn.invoke(1, -1);
        messagesUntil("mission accomplished", () -> playing(10));
    }

    @Test
    public void theGuardsShootAPlayerInTheOpenDeadAndTheGameIsOver() {
        wipeRecords();
        toMainMenu();
        newGame();
        waitFor("the new objective", () -> playing(3));
        messagesUntil("play", () -> playing(0));
        // Round the sandbags to the north and stand between the two guards, in their sight.
        Object player = player();
        walk(Phone.UP, () -> y(player) <= 220);
        walk(Phone.RIGHT, () -> x(player) >= 660);
        walk(Phone.DOWN, () -> y(player) >= 320);
        waitFor("game over", () -> playing(2));
        assertTrue(of(player, "life") <= 0);
        phone.press(Phone.LSK);
        waitFor("the main menu", () -> menu(1));
    }
}
