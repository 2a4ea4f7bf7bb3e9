package racer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Phone;

/** First start: language, loading, the sound question, the main menu. */
public class FirstStartTest {

    @Test
    public void firstStartReachesTheMainMenu() {
        Racer.freshStart();
        Racer.go(1, Phone.DOWN, Phone.FIRE);
        assertEquals("second language chosen and saved", 1, Phone.record("nfs10set", 1)[9]);
        Racer.go(12, Phone.FIRE);
        Racer.go(7, Phone.LSK);
        assertEquals("sound on: music", 1, Racer.number("soundMode"));
        assertTrue(Racer.phone.screen() != null);
    }
}
