package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import harness.Phone;

/**
 * The rules the jobs rest on, asked of the game in the combat level while it is paused (so the
 * game loop leaves its state alone): collision and cover, objectives, save records, achievements.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {

    @BeforeClass
    public static void intoThePausedCombatLevel() {
        intoTheFirstLevel();
        phone.press(Phone.RSK);
        waitFor("the pause menu", () -> menu(2));
    }

    private static boolean is(String method, Object... args) {
        return (Boolean) game(method, args);
    }

    private static boolean[] achieved() {
        return (boolean[]) field("achievementCompleted");
    }

    @Test
    public void achievementsOnePerCheckAndSaved() {
        Object game = Phone.get(phone.call("com.ea.sdk.SDKCanvas", "getInstance"), "host");
        set(null, "currentConsecutiveHeadshots", 3);
        set(null, "shouldCheckAchievements", true);
        invoke(game, "updateAchievements");
        assertTrue(achieved()[0]);
        assertFalse(achieved()[1]);
        invoke(game, "updateAchievements");
        assertTrue(achieved()[1]);
        assertEquals(1, get("lastCompletedAchievementIDX"));
        invoke(game, "updateAchievements");
        assertEquals(Boolean.FALSE, field("shouldCheckAchievements"));
        assertFalse(achieved()[2]);
        // Three grenade kills at once give the two grenade achievements in one check.
        set(null, "currentGrenadeKillCount", 3);
        set(null, "shouldCheckAchievements", true);
        invoke(game, "updateAchievements");
        assertTrue(achieved()[8] && achieved()[9]);

        byte[] saved = Phone.record("sdk2", 1);
        assertTrue(saved[0] == 1 && saved[1] == 1 && saved[8] == 1 && saved[9] == 1 && saved[2] == 0);
        achieved()[1] = false;
        game("loadAchievements");
        assertTrue(achieved()[1]);
    }

    @Test
    public void collisionAndCover() {
        assertTrue(is("isCollisionPassable", 160, 320));
        assertFalse("the border", is("isCollisionPassable", 4, 320));
        assertFalse("the building", is("isCollisionPassable", 400, 64));
        assertTrue("the sandbags", is("isCollisionCover", 564, 320));
        assertFalse(is("isCollisionPassable", 564, 320));
        assertTrue("sandbags ahead", is("canCover", 552, 320, 2, false));
        assertFalse("sandbags behind", is("canCover", 552, 320, 6, false));
        assertFalse(is("canCover", 160, 320, 2, false));
        assertTrue(is("isVisible", 160, 320, 500, 320));
        assertFalse("through the building", is("isVisible", 300, 64, 500, 64));
        // A blast destroys the whole fence (type 3) it touches, and nothing else.
        assertFalse(is("isCollisionPassable", 208, 104));
        assertTrue(is("destroyCollision", 120, 100));
        assertTrue(is("isCollisionPassable", 208, 104));
        assertFalse(is("destroyCollision", 160, 320));
    }

    @Test
    public void pathsAreFoundSearchAfterSearch() throws Throwable {
        // The route search of a walking character (gotoXY's tiles), 3 tiles east on open ground,
        // found again and again: every 128th search once found nothing. A search that starts on
        // its end gives that tile as its one step.
        MethodHandle find = MethodHandles.publicLookup().findStatic(phone.cls("com.ea.game.PathFinder"), "FindPathOn",
                MethodType.methodType(int.class, int.class, int.class, int.class, int.class, short[].class, short[].class, int[].class));
        int w = phone.getInt("com.ea.game.Map", "collision_tile_w");
        int h = phone.getInt("com.ea.game.Map", "collision_tile_h");
        assertTrue(is("isCollisionPassable", 160 + 3 * w, 320));
        short[] pathX = new short[96];
        short[] pathY = new short[96];
        for (int i = 0; i < 130; i++) {
            assertTrue("search " + i, (int) find.invoke(160 / w, 320 / h, 160 / w + 3, 320 / h, pathX, pathY, new int[] {15, 1}) > 1);
        }
        java.util.Arrays.fill(pathX, (short) -1);
        assertEquals(1, (int) find.invoke(160 / w, 320 / h, 160 / w, 320 / h, pathX, pathY, new int[] {15, 1}));
        assertEquals(160 / w, pathX[0]);
    }

    @Test
    public void objectivesMeetTheLevelEnd() {
        Object kill = element("objectives", 0);
        Object blast = element("objectives", 1);
        Object all = element("objectives", 2);
        set(element("enemies", 0), "state", 1);
        game("updateObjectives", 1);
        assertEquals("two guards still stand", 1, of(kill, "state"));
        game("objectiveSetState", 1, 2);
        assertEquals(2, of(blast, "state"));
        assertEquals("one part only", 1, of(all, "state"));
        set(element("enemies", 1), "state", 1);
        set(element("enemies", 2), "state", 1);
        game("updateObjectives", 1);
        assertEquals(2, of(kill, "state"));
        assertEquals(2, of(all, "state"));
        // The objective's script ends the level once play goes on.
        choose(11);
        messagesUntil("mission accomplished", () -> playing(10));
    }

    @Test
    public void saveRecordsKeepTheLevel() {
        Object player = player();
        set(element("enemies", 0), "state", 1);
        set(element("enemies", 1), "state", 0);
        int x = x(player);
        game("saveLevel");
        assertTrue(Phone.record("sdk1", 1) != null);
        set(player, "posX", 600 << 8);
        set(player, "life", 20);
        set(element("enemies", 0), "state", 0);
        set(element("objectives", 0), "state", 0);
        game("loadLevel");
        assertEquals(x, x(player));
        assertEquals(100, of(player, "life"));
        assertEquals(1, of(element("enemies", 0), "state"));
        assertEquals(0, of(element("enemies", 1), "state"));
        assertTrue(of(element("objectives", 0), "state") != 0);
        // The settings record goes with it, and a new level drops the level record.
        assertEquals(-1, get("continueNextLevel"));
        game("deleteLevelSave");
        assertNull(Phone.record("sdk1", 1));
    }
}
