/*
 * Each test starts the MIDlet in a new headless host through Host and reaches a game from the
 * menu. It then drives the game canvas with key presses, or writes its board and score directly.
 * The canvases run their own threads, so results are checked by polling the state, the score, the
 * shown screen and the saved record within time limits.
 */
package blocks2;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static blocks2.Host.*;
import static org.junit.Assert.*;

/** Jobs 4 to 8 and 13: playing, game over, pausing, continuing and name entry. */
public class GameJobsTest {

    @Test
    public void job4_countdownThenThePieceMovesAndDrops() {
        BlocksK700 m = start();
        toMenu(m);
        GameCanvas g = openGame(m);
        assertEquals(GameCanvas.STATE_COUNTDOWN, g.getState());
        waitState(g, GameCanvas.STATE_PLAYING, 5000);
        // Surplus left presses stop at the wall, so the piece sits at column 0 before FIRE drops
        // it.
        keys(g, new int[] { LEFT, Canvas.KEY_NUM4, LEFT, LEFT, LEFT, FIRE });
        assertLandedAtTheLeftWall(g);
    }

    @Test
    public void job5_aPieceThatRestsAboveTheBoardEndsTheGame() {
        BlocksK700 m = start();
        toMenu(m);
        GameCanvas g = openGame(m);
        // Saving first gives game over a save to remove, which the final hasSave check then
        // proves.
        g.saveGame();
        // Columns 1 to 9 full to the top, with no full row.
        fill(g, 1, 0, GameCanvas.BOARD_HEIGHT);
        waitState(g, GameCanvas.STATE_GAME_OVER, 6000);
        // The game over screen stays shown for about two and a half seconds before the menu canvas
        // returns with the score table.
        sleep(2500);
        assertSame(g, shown(m));
        waitShown(m, m.canvas, 1500);
        assertEquals(m.canvas.STATE_SCORES, m.canvas.getState());
        assertFalse(g.hasSave());
    }

    @Test
    public void job6_rightSoftKeyPausesContinueResumesExitSaves() throws Exception {
        BlocksK700 m = start();
        GameCanvas g = newGame(m);
        // The menu canvas repaints only while it is shown, with one thread at 20 frames a second.
        assertEquals(0, frames(m.canvas, 500));
        g.keyPressed(SOFT_RIGHT);
        waitState(g, GameCanvas.STATE_MENU, 2000);
        g.keyPressed(FIRE);
        assertEquals(GameCanvas.STATE_PLAYING, g.getState());

        g.keyPressed(SOFT_RIGHT);
        waitState(g, GameCanvas.STATE_MENU, 2000);
        // A known score set while paused shows that leaving keeps it in the save; DOWN and FIRE
        // pick the second pause item, which returns to the main menu.
        g.score = 40;
        keys(g, new int[] { DOWN, FIRE });
        waitShown(m, m.canvas, 1000);
        assertEquals(m.canvas.STATE_MENU, m.canvas.getState());
        // An interruption that hides and shows the menu within one frame still leaves one thread.
        m.canvas.hideNotify();
        m.canvas.showNotify();
        // In one second one loop gives about 20 frames and two loops about 40, so the bound of 25
        // tells them apart.
        assertTrue(frames(m.canvas, 1000) <= 25);
        assertTrue(g.hasSave());
        // Continue is now the first item.
        assertSame(g, openGame(m));
        assertEquals(40, g.score);
    }

    @Test
    public void job7_continueRestoresTheSavedGameAfterARestart() throws Exception {
        BlocksK700 m = start();
        GameCanvas g = newGame(m);
        g.board[0][0] = 3;
        g.score = 25;
        g.keyPressed(SOFT_RIGHT);
        waitState(g, GameCanvas.STATE_MENU, 2000);
        keys(g, new int[] { DOWN, FIRE });
        waitShown(m, m.canvas, 1000);
        byte[] saved = record("PP_Save");
        m.canvas.keyPressed(SOFT_RIGHT);

        // restart keeps the record stores, so the new MIDlet offers Continue first and FIRE opens
        // the saved game on a new canvas.
        BlocksK700 again = restart();
        toMenu(again);
        GameCanvas g2 = openGame(again);
        assertNotSame(g, g2);
        assertEquals(GameCanvas.STATE_COUNTDOWN, g2.getState());
        assertEquals(25, g2.score);
        for (int col = 0; col < GameCanvas.BOARD_WIDTH; col++) assertArrayEquals(g.board[col], g2.board[col]);
        // Saving again gives the same record, so the falling and the next piece came back too.
        g2.saveGame();
        assertArrayEquals(saved, record("PP_Save"));
        waitState(g2, GameCanvas.STATE_PLAYING, 5000);
    }

    @Test
    public void job8_aHighScoreOpensNameEntryAndStoresTheName() {
        BlocksK700 m = start();
        toMenu(m);
        GameCanvas g = openGame(m);
        // 750 lies between the default 1000 and 700, so the table becomes 1000, 750, 700, 500,
        // 300, with the new entry at index 1 and 500 at index 3.
        g.score = 750;
        fill(g, 1, 0, GameCanvas.BOARD_HEIGHT);
        waitShown(m, m.canvas, 10000);
        BlocksK700.GameCanvas c = m.canvas;
        assertEquals(c.STATE_NAME_ENTRY, c.getState());
        assertEquals("Player", m.playerName);
        // These presses turn the kept name into bD; FIRE then stores the score under it and opens
        // the table.
        keys(c, new int[] { -8, -8, -8, -8, -8, SOFT_RIGHT, Canvas.KEY_NUM2, Canvas.KEY_NUM2, -50, Canvas.KEY_NUM3 });
        assertEquals("bD", m.playerName);
        c.keyPressed(FIRE);
        assertEquals(c.STATE_SCORES, c.getState());
        assertEquals("bD", m.highScores.getName(1));
        assertEquals(750, m.highScores.getScore(1));
        assertEquals(500, m.highScores.getScore(3));
    }

    @Test
    public void job13_nokia3650UsesItsOwnKeysAndHelp() {
        BlocksK700 plain = start();
        BlocksK700.GameCanvas c = toMenu(plain);
        keys(c, new int[] { UP, UP, FIRE });
        // Help as the default device draws it; UP twice from New Game reaches Help, because UP
        // wraps to About first.
        int[] plainHelp = pixels(c, 0, c.getHeight());

        BlocksK700 m = start(new String[] { "--device", "org/microemu/device/default/nokia3650.xml" });
        assertTrue(m.isNokia3650);
        c = toMenu(m);
        // 2, 5 and 8 do not act in the menus.
        keys(c, new int[] { Canvas.KEY_NUM8, Canvas.KEY_NUM5 });
        assertEquals(c.STATE_MENU, c.getState());
        keys(c, new int[] { UP, UP, FIRE });
        assertEquals(c.STATE_HELP, c.getState());
        assertFalse(Arrays.equals(plainHelp, pixels(c, 0, c.getHeight())));
        keys(c, new int[] { SOFT_LEFT, DOWN, DOWN });

        GameCanvas g = openGame(m);
        waitState(g, GameCanvas.STATE_PLAYING, 5000);
        // This key sequence must leave the piece at the left wall, as job 4's keys do.
        keys(g, new int[] { Canvas.KEY_NUM0, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM2,
                Canvas.KEY_NUM3, Canvas.KEY_NUM2, Canvas.KEY_POUND });
        assertLandedAtTheLeftWall(g);
    }

    /** Waits for the dropped piece to land, then finds its four cells at the left wall on the floor. */
    private static void assertLandedAtTheLeftWall(GameCanvas g) {
        // The board starts empty here, so the first filled cell in columns 0 to 9 belongs to the
        // landed piece.
        long end = System.currentTimeMillis() + 3000;
        while (cells(g, 0, 9) == 0 && System.currentTimeMillis() < end) sleep(10);
        // All four cells lie in columns 0 to 3, with at least one in column 0 and at least one on
        // the floor, row 0.
        assertEquals(4, cells(g, 0, 3));
        assertTrue(cells(g, 0, 0) > 0);
        assertTrue(g.board[0][0] + g.board[1][0] + g.board[2][0] + g.board[3][0] > 0);
    }
}
