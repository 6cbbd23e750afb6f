package blocks2;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: starts BlocksK700 in MicroEmulator's headless host, in-process with memory record
 * stores, and drives it as a player does, with key codes sent to the shown canvas.
 */
class Host {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    /** A new host with empty record stores; extra arguments go to MicroEmulator. */
    static BlocksK700 start(String[] extra) {
        String[] args = new String[extra.length + 4];
        args[0] = "--quiet";
        args[1] = "--appclassloader";
        args[2] = "system";
        System.arraycopy(extra, 0, args, 3, extra.length);
        args[args.length - 1] = "blocks2.BlocksK700";
        Headless.main(args);
        return (BlocksK700) MIDletBridge.getCurrentMIDlet();
    }

    static BlocksK700 start() {
        return start(new String[0]);
    }

    /** Starts the MIDlet again in the same host, as its launcher does, so the record stores stay. */
    static BlocksK700 restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return (BlocksK700) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable shown(BlocksK700 m) {
        return Display.getDisplay(m).getCurrent();
    }

    static void keys(BlocksK700.GameCanvas c, int[] keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) c.keyPressed(keyCodes[i]);
    }

    static void keys(GameCanvas g, int[] keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) g.keyPressed(keyCodes[i]);
    }

    /** Skips the logo and the splash with a key each. */
    static BlocksK700.GameCanvas toMenu(BlocksK700 m) {
        BlocksK700.GameCanvas c = m.canvas;
        waitState(c, c.STATE_LOGO, 2000);
        keys(c, new int[] { FIRE, FIRE });
        assertTrue(c.getState() == c.STATE_MENU);
        return c;
    }

    /** From the menu, opens the selected item as a game and returns its canvas in the countdown. */
    static GameCanvas openGame(BlocksK700 m) {
        return openGame(m, FIRE);
    }

    static GameCanvas openGame(BlocksK700 m, int key) {
        m.canvas.keyPressed(key);
        long end = System.currentTimeMillis() + 1000;
        while (!(shown(m) instanceof GameCanvas) && System.currentTimeMillis() < end) sleep(10);
        return (GameCanvas) shown(m);
    }

    static GameCanvas newGame(BlocksK700 m) {
        toMenu(m);
        GameCanvas g = openGame(m);
        waitState(g, GameCanvas.STATE_PLAYING, 5000);
        return g;
    }

    static void waitState(BlocksK700.GameCanvas c, byte state, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (c.getState() != state && System.currentTimeMillis() < end) sleep(10);
        assertTrue("state " + c.getState() + ", expected " + state, c.getState() == state);
    }

    static void waitState(GameCanvas g, byte state, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (g.getState() != state && System.currentTimeMillis() < end) sleep(10);
        assertTrue("state " + g.getState() + ", expected " + state, g.getState() == state);
    }

    static void waitShown(BlocksK700 m, Displayable d, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (shown(m) != d && System.currentTimeMillis() < end) sleep(10);
        assertTrue(shown(m) == d);
    }

    static void waitScore(GameCanvas g, int score, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (g.score != score && System.currentTimeMillis() < end) sleep(10);
        assertTrue("score " + g.score + ", expected " + score, g.score == score);
    }

    /** Fills the given rows of the board from column `from` to the right edge. */
    static void fill(GameCanvas g, int from, int firstRow, int rows) {
        for (int col = from; col < GameCanvas.BOARD_WIDTH; col++)
            for (int row = firstRow; row < firstRow + rows; row++) g.board[col][row] = 1;
    }

    /** Counts the filled cells in columns from..to. */
    static int cells(GameCanvas g, int from, int to) {
        int n = 0;
        for (int col = from; col <= to; col++)
            for (int row = 0; row < GameCanvas.BOARD_HEIGHT; row++) if (g.board[col][row] != 0) n++;
        return n;
    }

    static byte[] record(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    /** The pixels of rows y0 to y1 of the canvas, painted as the host would paint it. */
    static int[] pixels(BlocksK700.GameCanvas c, int y0, int y1) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        c.paint(img.getGraphics());
        int[] rgb = new int[c.getWidth() * (y1 - y0)];
        img.getRGB(rgb, 0, c.getWidth(), 0, y0, c.getWidth(), y1 - y0);
        return rgb;
    }

    /** How many frames the canvas's repaint loop runs in the next ms milliseconds. */
    static long frames(BlocksK700.GameCanvas c, long ms) throws Exception {
        Field counter = BlocksK700.GameCanvas.class.getDeclaredField("frameCounter");
        counter.setAccessible(true);
        long first = counter.getLong(c);
        sleep(ms);
        return counter.getLong(c) - first;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) { }
    }
}
