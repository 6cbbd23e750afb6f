/*
 * Runs a falling-block puzzle game on a full-screen canvas: a worker thread calls tick to advance
 * game state, then repaints, about every 25 ms. The board, score, level, state and the preview of
 * the next piece are shared between tick, key handling and paint, while the moving piece is held
 * in a Tetromino that calls back into spawnPiece and onPieceLanded. States move from countdown to
 * playing, with a pause menu and game over. When the thread stops, the run loop either saves the
 * game (menu exit) or deletes the save and hands off to the score screens. Saves go to one record
 * store holding a single record.
 */
package blocks2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {

	private BlocksK700 midlet;
	private Thread thread;
	private boolean stopped;
	private boolean paused;
	private long lastFrameTime;
	private long lastTouch;
	private long countdownStart;
	private int ticks;
	/**
	 * 1000 / 40 is 25 ms of sleep after each frame, so at most about 40 frames a second.
	 */
	private static final int FRAME_DELAY = 1000 / 40;
	public Random random;
	public long frameCount = 0;

	private final static int KEY_LEFT_SOFT = -6;
	private final static int KEY_RIGHT_SOFT = -7;

	private byte state;
	/**
	 * Set by setState to the state being left, so the pause menu's first item can return to it.
	 */
	private byte previousState;
	public final static byte STATE_COUNTDOWN = 0;
	public final static byte STATE_PLAYING = 1;
	public final static byte STATE_ENDING = 2;
	public final static byte STATE_MENU = 3;
	public final static byte STATE_GAME_OVER = 4;

	private int level;
	public int score;

	private long lastKeyTime;

	public final static byte BOARD_WIDTH = 10;
	public final static byte COLUMN_COUNT = 10;
	public final static byte BOARD_HEIGHT = 15;
	// Cell value 0 = empty, any value above 0 is the block image index plus 1.
	public byte[][] board;

	/**
	 * Seven colour rows of three shades each; the row count decides how many block images the
	 * constructor loads.
	 */
	private final static int[/* color */][/* type */] blockColors = {
			new int[] {
					0x00FF00FF, 0x00DD00DD, 0x00BB00BB
			}, // Magenta, MagentaB, MagentaM
			new int[] {
					0x00FFFF00, 0x00DDDD00, 0x00BBBB00
			}, // Yellow, YellowB, YellowM
			new int[] {
					0x00FF0000, 0x00DD0000, 0x00BB0000
			}, // Red, RedB, RedM
			new int[] {
					0x00FF9900, 0x00DD7700, 0x00BB5500
			}, // Orange, OrangeB, OrangeM
			new int[] {
					0x0000FF00, 0x0000DD00, 0x0000BB00
			}, // Green, GreenB, GreenM
			new int[] {
					0x000000FF, 0x000000DD, 0x000000BB
			}, // Blue, BlueB, BlueM
			new int[] {
					0x0000FFFF, 0x0000DDDD, 0x0000BBBB
			}, // Cyan, CyanB, CyanM
	};

	private Image[] blockImages = new Image[blockColors.length];
	private int nextShapeType;
	private int nextRotation;

	private Tetromino piece;
	/**
	 * When true, paint redraws the whole screen; when false it only erases and redraws the moving
	 * piece.
	 */
	private boolean dirty;
	/**
	 * While true, tick scans the board for full rows instead of advancing the piece; it clears
	 * only when no full row remains.
	 */
	private boolean checkLines;
	/**
	 * Makes sure a landing scores once, even though full rows are removed one per tick.
	 */
	private boolean scorePending;

	public final static byte MENU_NEW = 0;
	public final static byte MENU_CONTINUE = 1;
	public final static byte MENU_QUIT = 2;

	public Image backgroundImage;
	public Image scoreImage;
	public Image bonusImage;
	private boolean bonusShown;
	private long lastBonusTime;

	private int countdownStep;

	private final static String[] COUNTDOWN_LABELS = {
			"3", "2", "1", "GO!"
	};
	private long gameOverTime;

	private Player music;

	private String[] menuItems = new String[2];
	private int menuIndex;

	/**
	 * Set by the right soft key or by hideNotify, and acted on in tick only when the piece reports
	 * a tick is due.
	 */
	private boolean pauseRequested = false;

	public GameCanvas(BlocksK700 midlet) {
		this.midlet = midlet;

		// Graphics
		try {
			// Any load failure is caught as a whole, so a missing image also leaves the rest of
			// the images and the player unset.
			backgroundImage = Image.createImage("/images/blocks_bg.png");
			for (int i = 0; i < blockImages.length; i++) {
				blockImages[i] = Image.createImage("/images/block" + i + ".png");
			}

			scoreImage = Image.createImage("/images/score.png");
			bonusImage = Image.createImage("/images/bonus.png");

			music = Manager.createPlayer(getClass().getResourceAsStream("/sounds/soli_poly.mid"), "audio/midi");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Game engine
		random = new Random();
		// Engine
		piece = new Tetromino(this);

		// Graphics
		this.setFullScreenMode(true);
	}

	/**
	 * Turns each pair of hex characters into one byte, for example "0aff" gives 10 and -1; a pair
	 * that fails to parse becomes 0, and with odd length the last character is ignored.
	 */
	public final static byte[] hexToBytes(String hex) {
		int i;

		byte bytes[] = new byte[hex.length() / 2];
		for (int c = 0; c < bytes.length; c++) {
			try {
				i = Integer.parseInt(hex.substring(c * 2, c * 2 + 2), 16);
			} catch (Exception e) {
				i = 0;
			}

			bytes[c] = (byte) i;
		}

		return bytes;
	}

	public void onSound(int soundIndex) {
		if (midlet.isSoundOn()) {
			// No sound effects are played.
		}
	}

	/**
	 * setClip followed by clipRect with the same rectangle leaves exactly that rectangle as the
	 * clip.
	 */
	public void clipTo(Graphics g, int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
		g.clipRect(x, y, width, height);
	}

	public void clipToScreen(Graphics g) {
		clipTo(g, 0, 0, getWidth(), getHeight());
	}

	protected void paint(Graphics g) {
		final int boardOffsetX = 5;
		final int boardOffsetY = 0;
		final int scoreOffsetX = 16;
		final int scoreOffsetY = 195;
		final int countdownOffsetY = 65;
		final int gameNameOffsetY = 60;
		// A full redraw paints the background, side panel, score and every settled block; blocks
		// are 10 pixels square and row 0 is the bottom, so row r is drawn at y = (15 - r - 1) *
		// 10.
		if (dirty) {
			clipToScreen(g);
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

			// With this setting on, the side panel shows a shape instead of the level. During the
			// countdown it is the current piece, otherwise the next one.
			if (midlet.isShowNextOn()) {
				if (getState() == STATE_COUNTDOWN) {
					piece.drawShape(g, piece.shapeType, piece.rotation, 147, 27, true, false);
				}
				else {
					piece.drawShape(g, nextShapeType, nextRotation, 147, 27, true, false);
				}
			}
			else {
				// Paint the level digit
				g.setColor(0);
				g.drawString(String.valueOf(level), 147, 22, Graphics.TOP | Graphics.HCENTER);
			}
			// Paint the score number
			drawDigits(g, scoreImage, score, scoreOffsetX, scoreOffsetY, 5);

			clipToScreen(g);

			g.setColor(0xFFEECC);
			// Clear the play field area
			g.fillRect(boardOffsetX, boardOffsetY, BOARD_WIDTH * 10, BOARD_HEIGHT * 10);

			// Draw the blocks on the board
			for (int col = 0; col < board.length; col++) {
				for (int row = 0; row < board[col].length; row++) {
					if (board[col][row] > 0) {
						drawBlock(g, boardOffsetX + col * 10, boardOffsetY + (BOARD_HEIGHT - row - 1) * 10,
								board[col][row] - 1);
					}
				}
			}
			dirty = false;
		}

		clipTo(g, boardOffsetX, boardOffsetY, BOARD_WIDTH * 10, BOARD_HEIGHT * 10);
		// Erasing uses the position recorded last frame; it is skipped once a new piece has
		// spawned, since the record then belongs to the previous piece.
		if (!dirty && piece.drawnSpawnCount == piece.spawnCount) {
			piece.eraseDrawn(g, boardOffsetX, boardOffsetY);
		}

		// Piece
		piece.draw(g, piece.getColumn() * 10 + boardOffsetX, boardOffsetY + (BOARD_HEIGHT - piece.getRow()) * 10
				- piece.getHeight(), false);

		// The drawn rotation, row and column are kept after each frame, for the next to erase.
		piece.drawnRotation = piece.rotation;
		piece.drawnRow = piece.getRow();
		piece.drawnColumn = piece.getColumn();
		piece.drawnSpawnCount = piece.spawnCount;
		clipToScreen(g);

		if (bonusShown) {
			g.drawImage(bonusImage, getWidth(), 75, Graphics.TOP | Graphics.RIGHT);
		}

		if (getState() == STATE_COUNTDOWN) {
			g.setColor(0xffffff);
			Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
			g.setFont(font);
			try {
				// countdownStep 0 to 2 shows the digit labels; step 3 shows the localized go label
				// instead of the array entry.
				if (countdownStep < COUNTDOWN_LABELS.length - 1) {
					drawOutlinedText(g, COUNTDOWN_LABELS[countdownStep], 55, countdownOffsetY, Graphics.TOP
							| Graphics.HCENTER, 0x996622);
				}
				else {
					drawOutlinedText(g, midlet.localize(LocaleStrings.goLabels), 55, countdownOffsetY, Graphics.TOP
							| Graphics.HCENTER, 0x996622);
				}
			} catch (Exception e) {
			}

		}

		if (state == STATE_GAME_OVER) {
			int offsetY = gameNameOffsetY;
			// Paint the game over strings
			g.setColor(0xffffff);
			Font gameNameFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(gameNameFont);

			drawOutlinedText(g, midlet.localize(LocaleStrings.gameNameLabels), getWidth() / 2, offsetY, Graphics.BOTTOM
					| Graphics.HCENTER, 0x996622);
			offsetY += 3;
			drawOutlinedText(g, midlet.localize(LocaleStrings.gameOverLabels), getWidth() / 2, offsetY, Graphics.TOP
					| Graphics.HCENTER, 0x996622);
			offsetY += 24;
			drawOutlinedText(g, midlet.localize(LocaleStrings.scoreLabels) + " " + score, getWidth() / 2, offsetY,
					Graphics.TOP | Graphics.HCENTER, 0x996622);

		}

		if (state == STATE_MENU) {
			int offsetY = gameNameOffsetY;
			Font menuFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			g.setFont(menuFont);
			// Items sit 24 pixels apart; the selected one is outlined in white, the other drawn
			// plainly in the outline colour.
			for (int i = 0; i < menuItems.length; i++) {
				if (menuIndex == i) {
					g.setColor(0xffffff);
					drawOutlinedText(g, menuItems[i], getWidth() / 2, offsetY + i * 24, Graphics.TOP | Graphics.HCENTER,
							0x996622);
				}
				else {
					g.setColor(0x996622);
					g.drawString(menuItems[i], getWidth() / 2, offsetY + i * 24, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
	}

	/**
	 * Draws the text four times offset one pixel diagonally in the outline colour, then once on
	 * top in the colour the Graphics held on entry.
	 */
	public void drawOutlinedText(Graphics g, String text, int x, int y, int align, int outlineColor) {
		int oldColor = g.getColor();
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y - 1, align);
		g.drawString(text, x + 1, y - 1, align);
		g.drawString(text, x - 1, y + 1, align);
		g.drawString(text, x + 1, y + 1, align);
		g.setColor(oldColor);
		g.drawString(text, x, y, align);
	}

	public void drawBlock(Graphics g, int x, int y, int type) {
		g.drawImage(blockImages[type], x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * The digit image is a vertical strip of ten glyphs; each place is clipped to one glyph cell
	 * and the strip is shifted up by glyph height times the digit. For 1234 with 5 places the
	 * divisors run 10000 to 1, giving 0, 1, 2, 3, 4; values above 99999 show only their last five
	 * digits.
	 */
	private void drawDigits(Graphics g, Image digits, int number, int offsetX, int offsetY, int places) {
		int divisor;
		for (int i = 0; i < places; i++) {
			// Calculate divisor
			divisor = 1;
			for (int j = 0; j < places - i - 1; j++) {
				divisor *= 10;
			}
			int digit = (number / divisor) % 10;
			clipTo(g, offsetX + digits.getWidth() * i, offsetY, digits.getWidth(), digits.getHeight() / 10);
			g.drawImage(digits, offsetX + digits.getWidth() * i, offsetY - (digits.getHeight() / 10) * digit,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	protected void keyPressed(int keyCode) {
		lastKeyTime = System.currentTimeMillis();
		// Menu: item 0 resumes the game, item 1 quits
		if (getState() == STATE_MENU) {
			// Soft keys act on the selected item at once; item 0 resumes the state held before the
			// menu, item 1 stops the thread, and run then saves and shows the midlet menu.
			if (keyCode == KEY_LEFT_SOFT || keyCode == KEY_RIGHT_SOFT) {
				if (menuIndex == 0) {
					if (midlet.isSoundOn()) {
						try {
							music.start();
						} catch (Exception e) {
						}
					}

					setState(previousState);
				}
				else {
					stopThread();
				}
				return;
			}
			if (this.getGameAction(keyCode) == FIRE || keyCode == KEY_LEFT_SOFT) {
				if (menuIndex == 0) {
					if (midlet.isSoundOn()) {
						try {
							music.start();
						} catch (Exception e) {
						}
					}

					setState(previousState);
				}
				else {
					stopThread();
				}
			}
			// With only two items, either UP or DOWN toggles the selection.
			if (this.getGameAction(keyCode) == UP || this.getGameAction(keyCode) == DOWN) {
				menuIndex = (menuIndex == 0 ? 1 : 0);
			}
			return;
		}

		if (state == STATE_PLAYING) {
			if (keyCode == KEY_RIGHT_SOFT) {
				pauseRequested = true;
			}
			// The alternate layout maps pairs of number keys to each action and still accepts the
			// game actions as a fallback.
			if (!midlet.isNokia3650) {
				if (this.getGameAction(keyCode) == LEFT || keyCode == Canvas.KEY_NUM4) {
					piece.move(-1, 0);
				}
				else if (this.getGameAction(keyCode) == RIGHT || keyCode == Canvas.KEY_NUM6) {
					piece.move(1, 0);
				}
				else if (this.getGameAction(keyCode) == UP || keyCode == Canvas.KEY_NUM2) {
					piece.rotate(1);
				}
				else if (this.getGameAction(keyCode) == DOWN || keyCode == Canvas.KEY_NUM8) {
					piece.rotate(-1);
				}
				else if (this.getGameAction(keyCode) == FIRE || keyCode == Canvas.KEY_NUM5) {
					piece.dropNow();
				}
			}
			else {
				if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM3) {
					piece.move(-1, 0);
				}
				else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9) {
					piece.move(1, 0);
				}
				else if (keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM1) {
					piece.rotate(1);
				}
				else if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_NUM6) {
					piece.rotate(-1);
				}
				else if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
					piece.dropNow();
				}
				else if (this.getGameAction(keyCode) == LEFT) {
					piece.move(-1, 0);
				}
				else if (this.getGameAction(keyCode) == RIGHT) {
					piece.move(1, 0);
				}
				else if (this.getGameAction(keyCode) == UP) {
					piece.rotate(1);
				}
				else if (this.getGameAction(keyCode) == DOWN) {
					piece.rotate(-1);
				}
				else if (this.getGameAction(keyCode) == FIRE) {
					piece.dropNow();
				}
			}
		}
	}

	public void startGame() {
		setState(STATE_COUNTDOWN);

		level = 1;
		score = 0;
		// Engine
		board = new byte[BOARD_WIDTH][BOARD_HEIGHT];
		// The first call only draws the next piece. The second spawns that piece as the
		// current piece and draws a new next one.
		spawnPiece();
		// startGame must build the board before these calls, because spawning the piece works
		// against the new board.
		spawnPiece();

		// Graphics
		dirty = true;
		checkLines = false;
		bonusShown = false;

		// Only starts a thread if none is running.
		startThread();
	}

	public boolean hasSave() {
		try {
			// Opening without create throws when the store does not exist, which is how a missing
			// save is detected.
			RecordStore db = RecordStore.openRecordStore("PP_Save", false);
			db.closeRecordStore();
			db = null;
			System.gc();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void deleteSave() {
		if (hasSave()) {
			try {
				RecordStore.deleteRecordStore("PP_Save");
			} catch (Exception e1) {
				System.out.println(e1);
			}

		}
	}

	/**
	 * Record layout is score, nextShapeType and nextRotation as ints, then 10 columns of 15 bytes,
	 * then the piece state. loadGame reads them in the same order. The old store is deleted first,
	 * so the new data is the first record of a fresh store, with ID 1.
	 */
	public void saveGame() {
		// Removing the old store first keeps the store to one record, so loadGame can read record
		// ID 1.
		deleteSave();
		try {
			RecordStore db;
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			DataOutputStream dStream = new DataOutputStream(bStream);
			dStream.writeInt(score);
			dStream.writeInt(nextShapeType);
			dStream.writeInt(nextRotation);
			for (int c = 0; c < board.length; c++) {
				dStream.write(board[c]);
			}
			// piece.save appends its own fields and returns the stream to keep writing to.
			dStream = piece.save(dStream);

			byte[] saveData = bStream.toByteArray();

			dStream.close();
			bStream.close();

			db = RecordStore.openRecordStore("PP_Save", true);
			db.addRecord(saveData, 0, saveData.length);
			db.closeRecordStore();
			saveData = null;
			db = null;
			bStream = null;
			dStream = null;
			System.gc();
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void loadGame() {
		// The board is cleared before reading, so a failed load leaves an empty board while the
		// countdown and thread still start.
		setState(STATE_COUNTDOWN);
		board = new byte[BOARD_WIDTH][BOARD_HEIGHT];
		try {
			RecordStore db = RecordStore.openRecordStore("PP_Save", false);
			byte[] buffer = db.getRecord(1);

			ByteArrayInputStream bStream = new ByteArrayInputStream(buffer);
			DataInputStream dStream = new DataInputStream(bStream);
			score = dStream.readInt();
			// The level is not stored; it is derived from the score the same way tick does, for
			// example 250 gives level 3.
			level = (score / 100) + 1;
			nextShapeType = dStream.readInt();
			nextRotation = dStream.readInt();
			for (int c = 0; c < board.length; c++) {
				// Each read fills one column of 15 bytes, matching the order saveGame wrote.
				dStream.read(board[c]);
			}
			piece.load(dStream).close();

			bStream.close();
			db.closeRecordStore();
			db = null;
			buffer = null;
			dStream = null;
			System.gc();
		} catch (Exception e) {
			System.out.println(e);
		}
		dirty = true;
		checkLines = false;
		startThread();
	}

	public void startGameOver() {
		gameOverTime = System.currentTimeMillis();
		setState(STATE_GAME_OVER);
	}

	public void spawnPiece() {
		// The piece shown as next becomes the current one, and a new next piece is drawn.
		int shapeType = nextShapeType;
		int rotation = nextRotation;

		// Select next piece
		nextShapeType = Math.abs(random.nextInt() % Tetromino.shapes.length);
		nextRotation = Math.abs(random.nextInt() % Tetromino.shapes[nextShapeType].length);
		// This value falls as the level rises: level 1 gives 13 when easy and 6 when hard.
		piece.spawn(shapeType, rotation, (15 - 1 - level) / (midlet.isEasy() ? 1 : 2));
		dirty = true;
	}

	/**
	 * Called when the piece settles; the next tick then scans for full rows before any new piece
	 * spawns.
	 */
	public void onPieceLanded() {
		checkLines = true;
		scorePending = true;
	}

	public void startThread() {
		paused = false;
		// stopThread clears the reference, so a later call starts a fresh thread; the stopped flag
		// is reset only when one is created.
		if (thread == null) {
			stopped = false;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stopThread() {
		// The run loop checks this flag at the top of each frame and then runs its exit handling.
		stopped = true;
		thread = null;
		try {
			music.stop();
		} catch (Exception e) {
		}
	}

	public void pauseGame() {
		paused = true;
	}

	protected void hideNotify() {
		if (getState() == STATE_PLAYING) {
			pauseRequested = true;
		}
	}

	protected void showNotify() {
		// Restarting the countdown clock and forcing a full redraw keeps the screen correct after
		// the canvas returns.
		countdownStart = System.currentTimeMillis();
		dirty = true;
	}

	public void setState(byte newState) {
		previousState = state;
		state = newState;
		switch (newState) {
		case STATE_COUNTDOWN:
			countdownStart = System.currentTimeMillis();
			break;
		case STATE_PLAYING:
			if (midlet.isSoundOn()) {
				try {
					// A loop count of -1 repeats the music until it is stopped.
					music.setLoopCount(-1);
					music.realize();
					music.prefetch();
					music.start();
				} catch (Exception e) {

				}
			}
			break;
		case STATE_MENU:
			// Menu strings are fetched on each entry, and the selection always starts on the
			// continue item.
			menuItems[0] = midlet.localize(LocaleStrings.continueLabels);
			menuItems[1] = midlet.localize(LocaleStrings.exitLabels);
			menuIndex = 0;
			try {
				music.stop();
			} catch (Exception e) {
			}
			break;
		case STATE_GAME_OVER:
			onSound(2);
			break;
		}
		// repaint
		dirty = true;
	}

	public byte getState() {
		return state;
	}

	private void tick() {
		// The pause waits until the piece reports a tick is due, so the menu is entered between
		// piece steps.
		if (pauseRequested && piece.isTickDue()) {
			pauseRequested = false;
			setState(STATE_MENU);
			return;
		}
		if (getState() == STATE_COUNTDOWN) {
			// Whole seconds since the countdown began pick the label; at 2.5 s the step is 2,
			// showing "1", and at 4 s play starts.
			countdownStep = (int) ((System.currentTimeMillis() - countdownStart) / 1000);
			if (countdownStep >= COUNTDOWN_LABELS.length) {
				setState(STATE_PLAYING);
			}
			dirty = true;
		}
		// Game over lasts three seconds before the thread stops and run goes to the score screens.
		if (state == STATE_GAME_OVER && (System.currentTimeMillis() - gameOverTime) > 3000) {
			stopThread();
			return;
		}
		if (getState() == STATE_MENU) {
			dirty = true;
		}

		if (getState() == STATE_PLAYING) {
			if (bonusShown && System.currentTimeMillis() - lastBonusTime > 1000) {
				bonusShown = false;
				dirty = true;
			}
			if (checkLines) {
				int lineCount = 0;
				int firstLine = -1;
				// Scans rows from the bottom and keeps the lowest full one; only that row is
				// removed this tick.
				for (int row = 0; row < board[0].length; row++) {
					boolean allSolid = true;
					for (int column = 0; column < board.length; column++) {
						if (board[column][row] == 0) {
							allSolid = false;
						}
					}
					if (allSolid) {
						if (firstLine == -1) {
							firstLine = row;
						}
						lineCount++;
					}
				}

				if (lineCount == 0) {
					checkLines = false;
					spawnPiece();
				}
				else {
					if (scorePending) {
						// One line scores 5, more score 10 per line, so 3 lines give 30; the level
						// rises every 100 points.
						if (lineCount == 1) {
							score += 5;
						}
						else {
							score += 10 * lineCount;
						}
						scorePending = false;
						level = (score / 100) + 1;
					}
					// Shift the rows above the first full line down
					for (int row = firstLine; row < board[0].length - 1; row++) {
						for (int column = 0; column < board.length; column++) {
							board[column][row] = board[column][row + 1];
						}
					}
					// Clear top row
					for (int column = 0; column < board.length; column++) {
						board[column][board[0].length - 1] = 0;
					}
					bonusShown = true;
					lastBonusTime = System.currentTimeMillis();
					onSound(1);
				}
				dirty = true;
			}
			else {
				// The piece only advances while no line check is pending.
				piece.tick();
			}
		}
	}

	public void run() {
		// Each new thread restarts the countdown, including after a load or a resume from the
		// menu.
		setState(STATE_COUNTDOWN);
		while (!stopped) {
			this.frameCount++;
			tick();
			repaint();
			serviceRepaints();

			try {
				Thread.sleep(FRAME_DELAY);
			} catch (Exception e) {
			}
		}
		// Leaving from the menu keeps a save to continue later; any other exit is game over, so
		// the save is removed and the score screens follow.
		if (state == STATE_MENU) {
			saveGame();
			this.midlet.showMenu();
		}
		else {
			deleteSave();
			if (this.midlet.highScores.isHighScore(score)) {
				this.midlet.showNameEntry();
			}
			else {
				this.midlet.showScores();
			}
		}
	}
}
