/*
 * Each test starts a fresh MIDlet, reaches the menu and presses keys on the main canvas, then
 * checks its state, the values behind its screens or its painted pixels. The first three menu
 * items open a game, the settings and the score table, and the last two open Help and About. Tests
 * that restart end the MIDlet with the right soft key first, so the new one reads the stores
 * again.
 */
package blocks2;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static blocks2.Host.*;
import static org.junit.Assert.*;

/** Jobs 1 to 3 and 9 to 12: the intro, the menu and the screens it opens. */
public class MenuJobsTest {

    @Test
    public void job1_logoThenSplashThenMenu_aKeySkipsOneScreen() {
        BlocksK700 m = start();
        BlocksK700.GameCanvas c = m.canvas;
        waitShown(m, c, 1000);
        waitState(c, c.STATE_LOGO, 2000);
        // Any key, here 1, skips the logo; the splash then lasts more than 1.5 seconds and gives
        // way to the menu within 3.
        c.keyPressed(Canvas.KEY_NUM1);
        assertEquals(c.STATE_SPLASH, c.getState());
        sleep(1500);
        assertEquals(c.STATE_SPLASH, c.getState());
        waitState(c, c.STATE_MENU, 1500);
    }

    @Test
    public void job2_selectionWrapsAndOpensTheItem() {
        BlocksK700 m = start();
        BlocksK700.GameCanvas c = toMenu(m);
        // Up from New Game wraps to About, and down from About wraps to New Game.
        keys(c, new int[] { UP, FIRE });
        assertEquals(c.STATE_CREDITS, c.getState());
        // The left soft key leaves About; 8 twice moves down, wrapping from About to New Game and
        // then to Settings, which the left soft key opens.
        keys(c, new int[] { SOFT_LEFT, Canvas.KEY_NUM8, Canvas.KEY_NUM8, SOFT_LEFT });
        assertEquals(c.STATE_SETTINGS, c.getState());
        // Back on the menu, 2 moves up to New Game and 5 opens it.
        keys(c, new int[] { SOFT_RIGHT, Canvas.KEY_NUM2 });
        assertEquals(GameCanvas.STATE_COUNTDOWN, openGame(m, Canvas.KEY_NUM5).getState());
    }

    @Test
    public void job3_rightSoftKeyOnTheMenuEndsTheMidlet() {
        BlocksK700 m = start();
        toMenu(m).keyPressed(SOFT_RIGHT);
        assertNotSame(m, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void job9_defaultTableIsListedAndKeptAcrossRestarts() {
        BlocksK700 m = start();
        BlocksK700.GameCanvas c = toMenu(m);
        keys(c, new int[] { DOWN, DOWN, FIRE });
        assertEquals(c.STATE_SCORES, c.getState());
        int[] expected = { 1000, 700, 500, 300, 100 };
        for (int i = 0; i < 5; i++) {
            assertEquals("Player", m.highScores.getName(i));
            assertEquals(expected[i], m.highScores.getScore(i));
        }
        // 800 goes in below 1000, so 300 moves to the last place and 100 drops out; Ann also
        // becomes the recent name.
        m.highScores.addScore("Ann", 800);
        // Leave the table and end the MIDlet so restart reads the stores.
        keys(c, new int[] { SOFT_RIGHT, SOFT_RIGHT });

        BlocksK700 again = restart();
        assertEquals("Ann", again.highScores.getName(1));
        assertEquals(800, again.highScores.getScore(1));
        assertEquals(300, again.highScores.getScore(4));
        assertEquals("Ann", again.playerName);
    }

    @Test
    public void job10_optionsCycleAndAreKeptAcrossRestarts() {
        BlocksK700 m = start();
        BlocksK700.GameCanvas c = toMenu(m);
        keys(c, new int[] { DOWN, SOFT_LEFT });
        assertEquals(c.STATE_SETTINGS, c.getState());
        // Sound off with FIRE, Hard with the left soft key, Show Next off with 5, then Language
        // reached by wrapping up from Sound, and set to English.
        keys(c, new int[] { FIRE, DOWN, SOFT_LEFT, Canvas.KEY_NUM8, Canvas.KEY_NUM5, DOWN, DOWN, UP, FIRE });
        // Each of the four settings has gone from 0 to 1: sound off, Hard, Show Next off and
        // English.
        assertArrayEquals(new byte[] { 1, 1, 1, 1 }, m.settings);
        assertFalse(m.isSoundOn());
        c.keyPressed(SOFT_RIGHT);
        assertEquals(c.STATE_MENU, c.getState());
        c.keyPressed(SOFT_RIGHT);

        assertArrayEquals(new byte[] { 1, 1, 1, 1 }, restart().settings);
    }

    @Test
    public void job11_localeChoosesTheLanguageAndAFixedChoiceRelabelsTheMenu() {
        // The locale is read at start, so it is set before start and cleared afterwards for the
        // other tests.
        System.setProperty("microedition.locale", "da-DK");
        try {
            BlocksK700 m = start();
            assertEquals("Nyt spil", m.localize(LocaleStrings.newGameLabels));
            BlocksK700.GameCanvas c = toMenu(m);
            c.keyPressed(DOWN);
            // Rows 30 to 180 of the menu with Danish labels, to compare after the language changes
            // to German.
            int[] danish = pixels(c, 30, 180);
            // Language: Automatic, English, Danish, French, German
            keys(c, new int[] { FIRE, UP, FIRE, FIRE, FIRE, FIRE });
            assertEquals("Neues Spiel", m.localize(LocaleStrings.newGameLabels));
            c.keyPressed(SOFT_RIGHT);
            assertFalse(Arrays.equals(danish, pixels(c, 30, 180)));
        }
        finally {
            System.clearProperty("microedition.locale");
        }
    }

    @Test
    public void job12_aboutScrollsOneLineAtATimeWithinItsText() {
        BlocksK700 m = start();
        BlocksK700.GameCanvas c = toMenu(m);
        keys(c, new int[] { UP, FIRE });
        assertEquals(c.STATE_CREDITS, c.getState());
        // The credits are wrapped at 170 pixels in the small bold font; more than seven lines are
        // needed for scrolling to show.
        int lines = m.wrapText(m.localize(LocaleStrings.creditsLabels),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170).length;
        assertTrue(lines > 7);

        int[] top = pixels(c, 0, c.getHeight());
        int[] page = top;
        int moves = 0;
        for (int i = 0; i < lines; i++) {
            c.keyPressed(i % 2 == 0 ? DOWN : Canvas.KEY_NUM8);
            int[] next = pixels(c, 0, c.getHeight());
            if (!Arrays.equals(page, next)) moves++;
            page = next;
        }
        // Seven lines fit on a page, so only lines − 7 presses move it: with 10 lines, 3 presses
        // scroll and the other 7 leave the picture unchanged.
        assertEquals(lines - 7, moves);
        for (int i = 0; i < moves; i++) c.keyPressed(i % 2 == 0 ? UP : Canvas.KEY_NUM2);
        // As many presses up, alternating UP and 2, bring back exactly the top page.
        assertArrayEquals(top, pixels(c, 0, c.getHeight()));
        c.keyPressed(SOFT_LEFT);
        assertEquals(c.STATE_MENU, c.getState());

        // The selection is still on About, so UP reaches Help; the right soft key also leaves
        // Help.
        keys(c, new int[] { UP, FIRE });
        assertEquals(c.STATE_HELP, c.getState());
        c.keyPressed(SOFT_RIGHT);
        assertEquals(c.STATE_MENU, c.getState());
    }
}
