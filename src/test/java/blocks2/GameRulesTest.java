/*
 * The tests write board cells directly and let the running game clear rows, or they call
 * Tetromino's moves on a canvas that is not shown. Row 0 is the floor.
 */
package blocks2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import static blocks2.Host.*;
import static org.junit.Assert.*;

/** The rules play rests on: clearing and scoring, the fall speed, and how a piece may move. */
public class GameRulesTest {

    @Test
    public void rowsFoundTogetherScoreTenEachAndOneRowFive_rowsAboveMoveDown() {
        BlocksK700 m = start();
        toMenu(m);
        GameCanvas g = openGame(m);
        // Rows 0 and 1 are full, with a 5 above them in column 0; the dropped piece lets both rows
        // clear together, for 2 × 10 = 20.
        fill(g, 0, 0, 2);
        g.board[0][2] = 5;
        waitState(g, GameCanvas.STATE_PLAYING, 5000);
        g.keyPressed(FIRE);
        waitScore(g, 20, 3000);
        long end = System.currentTimeMillis() + 1000;
        while (g.board[0][0] != 5 && System.currentTimeMillis() < end) sleep(10);
        assertEquals(5, g.board[0][0]);
        assertEquals(0, g.board[0][1]);
        assertEquals(1 + 4, cells(g, 0, 9));

        sleep(200);
        byte[][] board = new byte[GameCanvas.BOARD_WIDTH][GameCanvas.BOARD_HEIGHT];
        g.board = board;
        // On a fresh board one full row adds 5, giving 25.
        fill(g, 0, 0, 1);
        g.keyPressed(FIRE);
        waitScore(g, 25, 8000);
    }

    @Test
    public void theLevelFromTheScoreSpeedsTheFallAndHardIsFaster() throws Exception {
        BlocksK700 m = start();
        toMenu(m);
        GameCanvas g = openGame(m);
        assertEquals(13, savedDropDelay(g));
        // 95 plus 5 for one row makes 100, where the Easy delay falls from 13 to 12.
        g.score = 95;
        fill(g, 0, 0, 1);
        waitState(g, GameCanvas.STATE_PLAYING, 5000);
        g.keyPressed(FIRE);
        waitScore(g, 100, 3000);
        // Level 2 on Easy
        waitDropDelay(g, 12);
        // Switching the second setting to Hard takes the same level from 12 to 6.
        m.settings[1] = 1;
        g.keyPressed(FIRE);
        // Level 2 on Hard
        waitDropDelay(g, 6);
    }

    /** The drop delay of the falling piece, as the saved game records it after the board. */
    private static int savedDropDelay(GameCanvas g) throws Exception {
        g.saveGame();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("PP_Save")));
        // Three ints, one byte per board cell and seven more ints come before the delay.
        in.skipBytes(3 * 4 + GameCanvas.BOARD_WIDTH * GameCanvas.BOARD_HEIGHT + 7 * 4);
        return in.readInt();
    }

    private static void waitDropDelay(GameCanvas g, int delay) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (savedDropDelay(g) != delay && System.currentTimeMillis() < end) sleep(20);
        assertEquals(delay, savedDropDelay(g));
    }

    @Test
    public void wallsFloorAndBlocksStopAMoveOrRotationAndLeaveThePiece() {
        BlocksK700 m = start();
        GameCanvas g = new GameCanvas(m);
        g.board = new byte[GameCanvas.BOARD_WIDTH][GameCanvas.BOARD_HEIGHT];
        Tetromino p = new Tetromino(g);
        // The I piece, lying flat, starts in column 3 above the board.
        p.spawn(0, 0, 5);
        assertEquals(3, p.getColumn());
        while (p.move(-1, 0)) { }
        assertEquals(0, p.getColumn());
        while (p.move(1, 0)) { }
        assertEquals(6, p.getColumn());
        while (p.move(0, -1)) { }
        assertEquals(0, p.getRow());

        // Standing up would put its bottom below the floor.
        p.rotate(1);
        assertEquals(0, p.rotation);
        assertEquals(0, p.getRow());
        assertEquals(6, p.getColumn());

        // One row up, a turn the other way stands the piece in column 7.
        p.move(0, 1);
        p.rotate(-1);
        assertEquals(1, p.rotation);
        assertEquals(7, p.getColumn());
        // A block at column 6, row 1 stops the standing piece from moving left or turning back;
        // the failed turn leaves rotation, column and row as they were.
        g.board[6][1] = 1;
        assertFalse(p.move(-1, 0));
        p.rotate(1);
        assertEquals(1, p.rotation);
        assertEquals(7, p.getColumn());
        assertEquals(0, p.getRow());
    }
}
