package shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static shooter.Shooter.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

import harness.Phone;

/** An achievement unlocks with a banner, is saved, and the list shows it after a restart. */
public class AchievementsTest {

    @Test
    public void theCrateAchievementIsAnnouncedSavedAndListed() {
        intoTheFirstLevel();
        assertFalse(((boolean[]) field("achievementCompleted"))[18]);

        // The only crate of the level (flag 8): opening it unlocks the level's achievement.
        walk(Phone.DOWN, () -> playing(4));
        phone.press(Phone.FIRE);
        waitFor("the hint gone", () -> playing(0));
        phone.press(Phone.FIRE);
        waitFor("the banner", () -> get("lastCompletedAchievementIDX") == 18 && ((Number) field("achievementDisplayTime")).longValue() != -1);
        Phone.sleep(300);
        BufferedImage banner = phone.screen();
        assertTrue("the banner's text", FirstStartTest.lit(banner.getSubimage(0, 15, 320, 70)) > 50);
        byte[] saved = Phone.record("sdk2", 1);
        assertEquals(1, saved[18]);

        // Kept across a restart, and in the list (19 shown: the 18 fixed ones and the level's).
        toMainMenu();
        choose(46);
        waitFor("the achievements", () -> menu(5));
        assertTrue(((boolean[]) field("achievementCompleted"))[18]);
        assertEquals(19, of(field("menu"), "numShownAchievements"));
    }
}
