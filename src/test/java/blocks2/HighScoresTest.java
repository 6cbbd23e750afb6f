/*
 * Both tests share one host, so they use separate store names to keep their records apart.
 */
package blocks2;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The high score table's rules, on the host's record stores. */
public class HighScoresTest {

    @BeforeClass
    public static void startHost() {
        Host.start();
    }

    @Test
    public void entriesStayBestFirstAndThePushedOutOneIsDropped() {
        HighScores table = new HighScores("order", 3);
        assertTrue(table.isHighScore(1));
        assertFalse(table.isHighScore(0));
        // Traced: A50; B80, A50; C20 fills the last slot; D50 ties A and goes below it, pushing C
        // out; E60 moves A and D down, and D drops out.
        table.addScore("A", 50);
        table.addScore("B", 80);
        table.addScore("C", 20);
        table.addScore("D", 50);
        table.addScore("E", 60);
        String[] names = { "B", "E", "A" };
        int[] scores = { 80, 60, 50 };
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], table.getName(i));
            assertEquals(scores[i], table.getScore(i));
        }
        assertFalse(table.isHighScore(50));
        assertTrue(table.isHighScore(51));
    }

    @Test
    public void tableAndRecentNameAreReadBackByANewInstance() {
        HighScores table = new HighScores("kept", 2);
        table.addScore("Kim", 300);
        table.addScore("Lee", 100);
        // 5 is not above the last entry, 100, so Max stays out of the table but is still saved as
        // the recent name.
        table.addScore("Max", 5);
        assertEquals("Max", table.getRecentName());

        HighScores read = new HighScores("kept", 2);
        assertEquals(2, read.getCount());
        assertEquals("Kim", read.getName(0));
        assertEquals(300, read.getScore(0));
        assertEquals("Lee", read.getName(1));
        assertEquals(100, read.getScore(1));
        assertEquals("Max", read.getRecentName());
    }
}
