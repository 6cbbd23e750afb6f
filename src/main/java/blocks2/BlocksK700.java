/*
 * Runs the front end of a MIDP game. The MIDlet loads stored settings and the device locale, seeds
 * the high score table, and shows a full-screen canvas. That canvas moves from the logo and splash
 * screens to a menu, settings, scores, help, credits and name entry. The nested canvas reads and
 * changes the owner's settings, player name and high scores, and hands play to the separate
 * gameScreen canvas through showNewGame and showSavedGame. Key presses change state on the UI
 * thread, while a loop thread runs between showNotify and hideNotify, repainting every 50 ms and
 * advancing the opening screens on a timer.
 */
package blocks2;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the running instance in a static field so the static quit can end the MIDlet from the
 * nested canvas.
 */
public class BlocksK700 extends MIDlet {

    private static BlocksK700 instance;
    /**
     * Separate top-level canvas used for play; the menu canvas asks it whether a save exists and
     * reads its score when a name is entered.
     */
    private blocks2.GameCanvas gameScreen; 
    /**
     * Canvas for every screen except play; the name resolves to the nested GameCanvas below, not
     * to the top-level class used by gameScreen.
     */
    public GameCanvas canvas; 
    
    /**
     * Settings byte layout: 0 means sound on, easy difficulty and show next on. The language byte
     * is 0 for the language taken from the device locale, or 1 to 5 for a fixed language, which is
     * read as index value - 1.
     */
    public byte[] settings = new byte[4];
    /**
     * Exclusive upper bound for each settings byte; cycleSetting wraps a value to 0 on reaching
     * it, so sound, difficulty and show next flip between 0 and 1, and the language byte runs from
     * 0 to 5.
     */
    public static final byte[] settingLimits = new byte[] { 2, 2, 2, 6 };
    
    private static final int SOUND_INDEX = 0;
    private static final int DIFFICULTY_INDEX = 1;
    private static final int SHOW_NEXT_INDEX = 2;
    private static final int LANGUAGE_INDEX = 3;
    
    /**
     * Highlighted row on the settings screen; the canvas moves it with up and down, wrapping
     * across the rows.
     */
    private int selectedSetting;
    /**
     * Lets the first showGame from startApp leave the canvas in its starting state so the logo
     * sequence plays; later calls go straight to the menu.
     */
    private boolean firstRun = true;
    
    public HighScores highScores = null;
    public String playerName;

    /**
     * Language index taken from the device locale, used whenever the language byte is 0.
     */
    private int languageIndex;
    
    /**
     * Two-letter codes, each followed by a space, in the order of the localized string arrays: en
     * is 0, da 1, fr 2, de 3 and es 4.
     */
    private static final String LANGUAGE_CODES = "en da fr de es ";

    /**
     * Set when the platform string contains 3650; with it, number keys 2, 5 and 8 stop acting as
     * menu keys and the alternate controls help is shown.
     */
    public boolean isNokia3650;

    // Key codes of the left and right soft keys
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    
    /**
     * Order matters: settings and the locale index must be ready before the nested canvas is
     * built, because its constructor localizes every label through localize.
     */
    public BlocksK700() {
        instance = this;
                
        if (System.getProperty("microedition.platform").indexOf("3650") > -1)
            isNokia3650 = true;
        else isNokia3650 = false;

        loadSettings();
        detectLocale();
        
        gameScreen = new blocks2.GameCanvas(this);
        
        // A table whose top slot holds 0 counts as empty and gets five default entries, from 1000
        // down to 100.
        highScores = new HighScores("blocks", 5);
        if (highScores.getScore(0) == 0) {
            highScores.addScore("Player", 1000);
            highScores.addScore("Player", 700);
            highScores.addScore("Player", 500);
            highScores.addScore("Player", 300);
            highScores.addScore("Player", 100);
        }
        // The name editor starts from the most recently entered name.
        playerName = highScores.getRecentName();
        
        canvas = new GameCanvas(this);
    }

    /**
     * A missing locale property makes the substring call throw NullPointerException, which leaves
     * locale null and selects index 0. Otherwise the code's position in LANGUAGE_CODES, divided by
     * 3, is the index: fr_FR becomes fr, found at 6, giving 2. An unlisted code falls back to 0.
     */
    public void detectLocale() {
        String locale = null;
        
        try {
            locale = System.getProperty("microedition.locale").substring(0, 2).toLowerCase();
        }
        catch (NullPointerException e) { }
        
        if (locale == null) languageIndex = 0;
        else {
            languageIndex = LANGUAGE_CODES.indexOf(locale + " ");
            
            // each language code takes three characters in LANGUAGE_CODES
            if (languageIndex < 0) languageIndex = 0;
            else languageIndex = languageIndex / 3;
        }
    }
    
    /**
     * Same rule as localize, returned as a number: byte 0 gives the locale index, and byte 3 gives
     * 2.
     */
    public int getLanguage() {
        if (settings[LANGUAGE_INDEX] == 0) return languageIndex;
        else return settings[LANGUAGE_INDEX] - 1;
    }

    /**
     * The array needs at least five entries, since the index reaches 4 both from the locale and
     * from language bytes 1 to 5.
     */
    public String localize(String[] strings) {
        if (settings[LANGUAGE_INDEX] == 0) return strings[languageIndex];
        else return strings[settings[LANGUAGE_INDEX] - 1];
    }
    
    /**
     * The platform calls this on the first start and again on resume; showGame chooses between the
     * logo sequence and the menu.
     */
    public void startApp() {
        showGame();
    }

    public void pauseApp() { }

    public void destroyApp(boolean unconditional) { }
    
    /**
     * Clears instance only after notifying the platform, so the canvas can call this without
     * holding a reference.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    public void showGame() {
        if (!firstRun) {
            canvas.setState(canvas.STATE_MENU);
        }
        firstRun = false;
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    /**
     * Also sets lastState to the logo state before showing the menu.
     */
    public void showMenu() {
        canvas.setState(canvas.STATE_MENU);
        canvas.lastState = canvas.STATE_LOGO;
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    public void showScores() {
        canvas.setState(canvas.STATE_SCORES);
        Display.getDisplay(this).setCurrent(canvas);
    }    

    public void showNameEntry() {
        canvas.setState(canvas.STATE_NAME_ENTRY);
        Display.getDisplay(this).setCurrent(canvas);
    }   
    
    /**
     * Both switch the display away from the menu canvas, whose hideNotify then stops its loop
     * thread.
     */
    public void showNewGame() {
        gameScreen.startGame();
        Display.getDisplay(this).setCurrent(gameScreen);        
    }
    
    public void showSavedGame() {
        gameScreen.loadGame();
        Display.getDisplay(this).setCurrent(gameScreen);        
    }
    
    /**
     * Reads record 1 of the blocks_setup store, creating the store if it is missing.
     */
    public void loadSettings() {
        RecordStore rs;
        
        try {
            rs = RecordStore.openRecordStore("blocks_setup", true);

            // Record 1 holds the settings. If it does not exist, every setting starts at 0: sound on,
            // easy, show next on, and the language taken from the locale. On a record store
            // error, settings keep their previous contents.
            try {
                settings =  rs.getRecord(1);
            } catch (InvalidRecordIDException e) {
                settings = new byte[] { 0, 0, 0, 0 };
            }

            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
            System.out.println("RS exception: " + e);
        }
    }

    /**
     * Overwrites record 1, or adds the record when it does not exist yet; record IDs start at 1,
     * so a first add to an empty store creates the record loadSettings reads.
     */
    public void saveSettings() {
        RecordStore rs;

        try {
            rs = RecordStore.openRecordStore("blocks_setup", true);

            try {
                rs.setRecord(1, settings, 0, settings.length);
            }
            catch (InvalidRecordIDException e) {
                rs.addRecord(settings, 0, settings.length);
            }
            
            rs.closeRecordStore();
        }
        catch (RecordStoreException e) {
            System.out.println("RS exception: " + e);
        }
    }  
        
    /**
     * These read the stored bytes directly, so any nonzero value counts as off or hard.
     */
    public boolean isSoundOn() {
        return settings[SOUND_INDEX] == 0;
    }

    public boolean isEasy() {
        return settings[DIFFICULTY_INDEX] == 0;
    }
    
    public boolean isShowNextOn() {
        return settings[SHOW_NEXT_INDEX] == 0;
    }
    
    // Splits text into lines narrower than width, breaking at spaces, hyphens and newlines
    public String[] wrapText(String text, Font f, int width) {
        boolean breakAfter = false;
        int pos = 0;
        String piece = "";
        String line = "";
        Vector v = new Vector();

        // Only the next newline at or after pos is tracked; it is looked up again after each
        // flush.
        int newlineIndex = text.indexOf("\n", pos);

        while (pos < text.length()) {
            int breakIndex = text.indexOf(' ', pos);
            int hyphenIndex = text.indexOf('-', pos);
            
            // A hyphen that comes before the next space ends the piece there.
            if (hyphenIndex > -1 && (breakIndex == -1 || hyphenIndex < breakIndex)) {
                breakIndex = hyphenIndex;
            }

            int end;
            // A space or hyphen ends the piece only when it comes before the next newline.
            if (breakIndex > 0 && (newlineIndex == -1 || breakIndex < newlineIndex)) {
                // The break character stays at the end of the piece, so lines keep their trailing
                // spaces and hyphens.
                end = breakIndex + 1;
            } else if (newlineIndex > -1 && (breakIndex == -1 || newlineIndex < breakIndex)) {
                // The newline is left out of the piece, and the flush below steps over it.
                end = newlineIndex;
                breakAfter = true;
            } else {
                end = text.length();
                breakAfter = true;
            }
            
            piece = text.substring(pos, end);

            // Example: with line "ab " and piece "cd", the line becomes "ab cd" only if that
            // string measures under width; otherwise "ab " is stored and "cd" starts the next
            // line.
            if (f.stringWidth(line + piece) < width) {
                line = line + piece;
            } else {
                v.addElement(line);
                line = piece;
            }
            pos = end;

            // A newline, or the end of the text, flushes the current line; pos++ steps past the
            // newline character.
            if (breakAfter || pos == text.length()) {
                pos++;
                v.addElement(line);
                newlineIndex = text.indexOf("\n", pos);
                line = "";
                breakAfter = false;
            }
        }

        // Copies the collected lines into an array sized to the line count.
        String[] lines = new String[v.size()];
        v.copyInto(lines);

        return lines;
    }
    
    /**
     * Draws every screen except play and handles its keys. state selects what paint draws and how
     * keyPressed reacts.
     */
    public static class GameCanvas extends Canvas implements Runnable
    {
        private final BlocksK700 owner;
        
        /**
         * Time of the last key press or automatic screen change; the loop times the logo and
         * splash screens from it, and name entry compares presses against it for multi-tap.
         */
        private long lastKeyTime;

        /**
         * The loop runs only while this field still refers to its own thread and no stop has been
         * requested.
         */
        private Thread gameThread;
        private boolean stopRequested;

        /**
         * Logo, splash and menu must stay consecutive values, since keyPressed and run advance
         * with state + 1.
         */
        public final byte STATE_NONE = -1;
        public final byte STATE_LOGO = 0;
        public final byte STATE_SPLASH = 1;
        public final byte STATE_MENU = 2;
        public final byte STATE_SETTINGS = 3;
        public final byte STATE_SCORES = 4;
        public final byte STATE_HELP = 5;
        public final byte STATE_CREDITS = 6;
        public final byte STATE_NAME_ENTRY = 7;
        
        private byte state;
        public byte lastState;
        private byte previousState;

        private long frameCounter;
                
        /**
         * Two label sets: set 0 has no continue entry and set 1 has it first. menuSet picks the
         * set and selectedItem the highlighted row.
         */
        private String[][] menuItems;
        private int menuSet;        
        private int selectedItem;
        
        /**
         * Wrapped help and credit lines, rebuilt whenever the labels are reloaded.
         */
        private String[] helpLines;
        
        private String[] creditLines;

        private final byte MAX_STATE = 7;
        
        /**
         * First wrapped line shown on the help or credits screen; seven lines are drawn from here.
         */
        private int scrollOffset = 0;
        
        /**
         * Background drawn centered behind the current screen.
         */
        private Image screenImage;
        
        /**
         * Digit of the last name-entry key, or -1 after a non-digit key, and the position within
         * that key's letter row.
         */
        private int digitKey;
        private int letterIndex;
        // Multi-tap characters for the number keys 0-9
        private byte[][] keypadLetters = {
          { '0' }, { '1' },
          { 'A', 'B', 'C', '2' },
          { 'D', 'E', 'F', '3' },
          { 'G', 'H', 'I', '4' },
          { 'J', 'K', 'L', '5' },
          { 'M', 'N', 'O', '6' },
          { 'P', 'Q', 'R', 'S', '7' },
          { 'T', 'U', 'V', '8' },
          { 'W', 'X', 'Y', 'Z', '9' }  
        };
        
        /**
         * When false, letters are typed in lower case; names are capped at 8 characters.
         */
        private boolean uppercase = false;
        private byte maxNameLength = 8;
        
        private int keyCode;
        
        /**
         * The canvas starts in STATE_NONE, and the first loop frame moves it to the logo.
         */
        public GameCanvas(BlocksK700 owner) {
            this.owner = owner;
            state = STATE_NONE;
            menuItems = new String[2][];
            menuItems[0] = new String[5];
            menuItems[1] = new String[6];
            loadLabels();
            setFullScreenMode(true);            
        }

        /**
         * Fills both label sets and rewraps the help and credit text in the current language at
         * 170 pixels; cycleSetting calls it again when the language changes.
         */
        private void loadLabels() {
            menuItems[0][0] = owner.localize(LocaleStrings.newGameLabels);
            menuItems[0][1] = owner.localize(LocaleStrings.optionsLabels);
            menuItems[0][2] = owner.localize(LocaleStrings.highscoresLabels);
            menuItems[0][3] = owner.localize(LocaleStrings.helpLabels);
            menuItems[0][4] = owner.localize(LocaleStrings.aboutLabels);
            
            menuItems[1][0] = owner.localize(LocaleStrings.continueLabels);
            menuItems[1][1] = owner.localize(LocaleStrings.newGameLabels);
            menuItems[1][2] = owner.localize(LocaleStrings.optionsLabels);
            menuItems[1][3] = owner.localize(LocaleStrings.highscoresLabels);
            menuItems[1][4] = owner.localize(LocaleStrings.helpLabels);
            menuItems[1][5] = owner.localize(LocaleStrings.aboutLabels);
             
            creditLines = owner.wrapText(owner.localize(LocaleStrings.creditsLabels), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);
            
            if (!owner.isNokia3650) helpLines = owner.wrapText(owner.localize(LocaleStrings.controlsHelpDefault), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);
            else helpLines = owner.wrapText(owner.localize(LocaleStrings.controlsHelpAlternate), Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL), 170);            
        }
        
        public byte getState() {
            return state;
        }

        /**
         * Loads the background for logo, splash and menu. Leaving the splash drops its image so
         * the menu loads menu.png, while a menu image already in place is kept. Image load
         * failures are ignored and the state still changes.
         */
        public void setState(byte state) {
            try {
                if (this.state == STATE_SPLASH) screenImage = null;
                
                switch (state) {
                    case STATE_LOGO: screenImage = Image.createImage("/images/logo.png"); break;
                    case STATE_SPLASH: screenImage = Image.createImage("/images/splash.png"); break;
                    case STATE_MENU: if (screenImage == null) screenImage = Image.createImage("/images/menu.png"); break;
                }
            }
            catch (Exception e) {
            }
            
            this.state = state;

            if (state == STATE_MENU) {
                // Each entry into the menu asks gameScreen again whether a saved game exists.
                menuSet = 0;
                // The menu set with "continue" is used only when gameScreen reports a saved game.
                if (owner.gameScreen.hasSave()) menuSet = 1;
            }

            // Help and credits always open at their first line.
            if (state == STATE_HELP || state == STATE_CREDITS) scrollOffset = 0;
        }
                
        /**
         * Example: sound byte 1 plus 1 reaches its limit of 2 and wraps to 0; the language byte
         * steps from 0 to 5 and back to 0. Changes stay in memory until the settings screen is
         * left with the right soft key, which saves them.
         */
        public void cycleSetting(int setting) {
            owner.settings[setting]++;
            if (owner.settings[setting] >= settingLimits[setting]) owner.settings[setting] = 0;

            if (setting == LANGUAGE_INDEX) loadLabels();
        }
        
        /**
         * Handles one key per call by branching on the current state. Name entry is handled first
         * and always returns; later branches return once they act.
         */
        protected void keyPressed(int keyCode) {
            this.keyCode = keyCode;

            // The previous press time is kept before it is overwritten, for the one-second
            // multi-tap test.
            long previousKeyTime = lastKeyTime;
            lastKeyTime = System.currentTimeMillis();

            if (getState() == STATE_NAME_ENTRY) {
                // key code -50 toggles between upper and lower case
                if (keyCode == -50) uppercase = !uppercase;
                
                String name = owner.playerName;

                // Key -8 and the right soft key delete the last character.
                if ((keyCode == -8 || keyCode == BlocksK700.KEY_SOFT_RIGHT) && name.length() > 0)
                    name = name.substring(0, name.length() - 1);

                int lastDigitKey = digitKey;
                // A non-digit key leaves digitKey at -1, so the next digit always starts a new
                // character.
                digitKey = -1;
                
                if (keyCode >= Canvas.KEY_NUM0 && keyCode < Canvas.KEY_NUM0 + 10)
                    digitKey = keyCode - Canvas.KEY_NUM0;
                
                // Example: with name AB in lower case, pressing 2 after a pause appends a, giving
                // ABa. Pressing 2 again within a second moves to index 1, replaces the a and gives
                // ABb. The last entry of each key's row is its digit, which is never lowercased.
                if (digitKey >= 0) {
                    // a repeated press of the same key within a second cycles the last character
                    if (previousKeyTime == 0 || System.currentTimeMillis() - previousKeyTime > 1000 || digitKey != lastDigitKey) {
                        letterIndex = -1;
                    }

                    letterIndex++;
                    if (letterIndex >= keypadLetters[digitKey].length) letterIndex = 0;
                 
                    boolean append = true;
                    // At 8 characters a new character replaces the last one instead of lengthening
                    // the name.
                    if (name.length() == maxNameLength) append = false;
                    if (System.currentTimeMillis() - previousKeyTime <= 1000 && digitKey == lastDigitKey) append = false;
                    if (!append && name.length() > 0) name = name.substring(0, name.length() - 1);

                    if (uppercase || letterIndex == keypadLetters[digitKey].length - 1) name += (char)keypadLetters[digitKey][letterIndex];
                    else name += (char)(keypadLetters[digitKey][letterIndex] + 'a' - 'A');
                }
                
                lastKeyTime = System.currentTimeMillis();

                // The name is written back on every key so the repaint shows it at once.
                owner.playerName = name;

                repaint();
                serviceRepaints();

                // Key 5 is excluded because it types letters here, even on devices that map it to
                // FIRE. The name is committed with the score held by gameScreen.
                if (keyCode == BlocksK700.KEY_SOFT_LEFT || getGameAction(keyCode) == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
                    owner.highScores.addScore(owner.playerName, owner.gameScreen.score);
                    setState(STATE_SCORES);
                }
                
                return;
            }

            // Keys pressed before the first loop frame are ignored.
            if (getState() == STATE_NONE) return;                
            
            // Any key skips the current opening screen: the logo goes to the splash, and the
            // splash goes to the menu.
            if (getState() == STATE_LOGO || getState() == STATE_SPLASH) {
                lastKeyTime = System.currentTimeMillis();
                setState((byte)(getState() + 1));                
                return;
            }
            
            if (getState() == STATE_MENU) {
                // In the menu the right soft key quits the MIDlet.
                if (keyCode == BlocksK700.KEY_SOFT_RIGHT) {
                    quit();
                    return;
                }   
                
                if (keyCode == BlocksK700.KEY_SOFT_LEFT || getGameAction(keyCode) == Canvas.FIRE ||
                        (keyCode == Canvas.KEY_NUM5 && !owner.isNokia3650)) {

                    // Item numbers follow the order of the set's labels; set 1 is shifted by one
                    // because continue comes first.
                    if (menuSet == 0) {
                        switch (selectedItem) {
                            case 0: owner.showNewGame(); break;
                            case 1: setState(STATE_SETTINGS); break;
                            case 2: setState(STATE_SCORES); break;
                            case 3: scrollOffset = 0; setState(STATE_HELP); break;
                            case 4: setState(STATE_CREDITS); break;                  
                            case 5: quit(); return;
                        }                        
                    }
                    else {
                        switch (selectedItem) {
                            case 0: owner.showSavedGame(); break;
                            case 1: owner.showNewGame(); break;
                            case 2: setState(STATE_SETTINGS); break;
                            case 3: setState(STATE_SCORES); break;
                            case 4: scrollOffset = 0; setState(STATE_HELP); break;
                            case 5: setState(STATE_CREDITS); break;
                            case 6: quit(); return;
                        }                        
                    }                                        
                }
                else if (getGameAction(keyCode) == Canvas.UP || (keyCode == Canvas.KEY_NUM2 && !owner.isNokia3650)) {
                    // Up and down wrap within the current set; for example, up from item 0 in the
                    // six-item set selects item 5.
                    selectedItem = selectedItem > 0 ? (selectedItem - 1) : menuItems[menuSet].length - 1;
                }
                else if (getGameAction(keyCode) == Canvas.DOWN || (keyCode == Canvas.KEY_NUM8 && !owner.isNokia3650)) {
                    selectedItem = selectedItem < menuItems[menuSet].length - 1 ? (selectedItem + 1) : 0;
                }
                return;
            }

            // Either soft key returns from help to the menu; up and down scroll by one line.
            if (getState() == STATE_HELP) {                
                if (keyCode == BlocksK700.KEY_SOFT_LEFT || keyCode == BlocksK700.KEY_SOFT_RIGHT) {
                    setState(STATE_MENU);
                    return;
                }
                
                if (getGameAction(keyCode) == Canvas.UP || (keyCode == Canvas.KEY_NUM2 && !owner.isNokia3650)) {
                    scrollOffset = scrollOffset > 0 ? (scrollOffset - 1) : 0;
                }
                else if (getGameAction(keyCode) == Canvas.DOWN || (keyCode == Canvas.KEY_NUM8 && !owner.isNokia3650)) {
                    // Scrolling stops when the last line reaches the seventh row: 10 lines allow
                    // offsets 0 to 3, and fewer than 7 lines clamp to 0.
                    scrollOffset = scrollOffset < helpLines.length - 7 ? (scrollOffset + 1) : helpLines.length - 7;
                    if (scrollOffset < 0) scrollOffset = 0;
                }
                else if (keyCode == BlocksK700.KEY_SOFT_RIGHT) {
                    setState(STATE_MENU);
                    return;
                }
            }
            
            // Credits scroll with the same limits as help.
            if (getState() == STATE_CREDITS) {                
                if (keyCode == BlocksK700.KEY_SOFT_LEFT || keyCode == BlocksK700.KEY_SOFT_RIGHT) {
                    setState(STATE_MENU);
                    return;
                }
                
                if (getGameAction(keyCode) == Canvas.UP || (keyCode == Canvas.KEY_NUM2 && !owner.isNokia3650)) {
                    scrollOffset = scrollOffset > 0 ? (scrollOffset - 1) : 0;
                }
                else if (getGameAction(keyCode) == Canvas.DOWN || (keyCode == Canvas.KEY_NUM8 && !owner.isNokia3650)) {
                    scrollOffset = scrollOffset < creditLines.length - 7 ? (scrollOffset + 1) : creditLines.length - 7;
                    if (scrollOffset < 0) scrollOffset = 0;
                }
            }

            // Only the settings and scores screens reach this with the right soft key, because the
            // other states returned earlier. Leaving settings this way is the only place that
            // saves them.
            if (keyCode == BlocksK700.KEY_SOFT_RIGHT) {                
                if (getState() == STATE_SETTINGS) owner.saveSettings();
                setState(STATE_MENU);
            }
            
            // The left soft key changes the highlighted setting; up and down move among the four
            // rows, wrapping at both ends.
            if (getState() == STATE_SETTINGS) {
                if (keyCode == BlocksK700.KEY_SOFT_LEFT) {
                    cycleSetting(owner.selectedSetting);
                    return;
                }

                if (getGameAction(keyCode) == Canvas.UP || (keyCode == Canvas.KEY_NUM2 && !owner.isNokia3650)) {
                    owner.selectedSetting =
                            owner.selectedSetting > 0 ? (owner.selectedSetting - 1) : (owner.settings.length - 1);
                }
                else if (getGameAction(keyCode) == Canvas.DOWN || (keyCode == Canvas.KEY_NUM8 && !owner.isNokia3650)) {
                    owner.selectedSetting =
                            owner.selectedSetting < owner.settings.length - 1 ? (owner.selectedSetting + 1) : 0;
                }
            }
            
            // Fire always changes the setting; key 5 also does, except when the 3650 flag is set.
            if (getState() == STATE_SETTINGS && (getGameAction(keyCode) == Canvas.FIRE ||
                    (keyCode == Canvas.KEY_NUM5) && !owner.isNokia3650)) {
                cycleSetting(owner.selectedSetting);
            }
        }
        
        /**
         * Replaces any previous loop thread; the old one exits once it finds it is no longer
         * gameThread.
         */
        public void startThread() {
            if (gameThread != null) stopThread();
            stopRequested = false;
            gameThread = new Thread(this);
            gameThread.start();
        }

        public void stopThread() {
            // The run loop ends the next time it finds it is no longer gameThread, within one 50 ms
            // frame.
            stopRequested = true;
            gameThread = null;
            System.gc();
        }

        /**
         * Becoming visible starts the loop and restarts the two-second timer for the opening
         * screens.
         */
        protected void showNotify() {
            lastKeyTime = System.currentTimeMillis();
            startThread();
        }

        protected void hideNotify() {
            stopThread();
        }
                
        /**
         * Clears the screen to dark blue, centers the background image, then draws the current
         * state's text on top.
         */
        protected void paint(Graphics g) {
            resetClip(g);
            g.setColor(0x0066);
            g.fillRect(0, 0, getWidth(), getHeight());
            
            if (screenImage != null)
                g.drawImage(screenImage, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                     
            
            if (getState() == STATE_NONE) { }
            if (getState() == STATE_LOGO) { }
            if (getState() == STATE_SPLASH) { }
            
            // Rows are 20 pixels apart starting at y 44, so item 2 sits at 84; the selected row is
            // white with an outline, and the others are plain.
            if (getState() == STATE_MENU) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));                
                
                int xPos = getWidth() / 2;
                int yStart = 38;
                int yStep = 20;

                for (int i = 0; i < menuItems[menuSet].length; i++) {
                    if (i == selectedItem) {
                        g.setColor(0xffffff);
                        drawOutlinedText(g, menuItems[menuSet][i], xPos, yStart + i * yStep + 6, Graphics.TOP | Graphics.HCENTER, 0x996622);
                    } else {
                        g.setColor(0x996622);
                        g.drawString(menuItems[menuSet][i], xPos, yStart + i * yStep + 6, Graphics.TOP | Graphics.HCENTER);
                    }
                }

                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                
                drawLeftLabel(g, owner.localize(LocaleStrings.selectLabels));                
                drawRightLabel(g, owner.localize(LocaleStrings.exitLabels));                
                
                owner.gameScreen.clipToScreen(g);
            }
            
            // The title sits at y 38 and the rows start from 55, with 2 extra pixels after the
            // sound row. That puts sound at 59, difficulty at 78 with its value at 93, show next
            // at 112 and 127, and language at 146.
            if (getState() == STATE_SETTINGS) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));                                
                
                int xPos = getWidth() / 2;
                int yStart = 38;
                int yStep = 17;

                g.setColor(0xffffff);
                drawOutlinedText(g, owner.localize(LocaleStrings.optionsLabels), getWidth() / 2, yStart, Graphics.TOP | Graphics.HCENTER, 0x996622);
                yStart += yStep;
                
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                
                
                if (owner.selectedSetting == SOUND_INDEX) {
                    g.setColor(0xffffff);
                    drawOutlinedText(g, owner.localize(LocaleStrings.soundLabels) + ": " + (owner.isSoundOn() ?
                            owner.localize(LocaleStrings.onLabels) : owner.localize(LocaleStrings.offLabels)), xPos, yStart + 0 * yStep + 4, Graphics.TOP | Graphics.HCENTER, 0x996622);                    
                }
                else {
                    g.setColor(0x996622);
                    g.drawString(owner.localize(LocaleStrings.soundLabels) + ": " + (owner.isSoundOn() ?
                            owner.localize(LocaleStrings.onLabels) : owner.localize(LocaleStrings.offLabels)), xPos, yStart + 0 * yStep + 4, Graphics.TOP | Graphics.HCENTER);                    
                }
                yStart += 2;
               
                // A difficulty byte of 0 shows the easy label, and any other value shows hard.
                if (owner.selectedSetting == DIFFICULTY_INDEX) {
                    g.setColor(0xffffff);
                    drawOutlinedText(g, owner.localize(LocaleStrings.difficultyLabels) + ":", xPos, yStart + 1 * yStep + 4, Graphics.TOP | Graphics.HCENTER, 0x996622);
                    drawOutlinedText(g, owner.isEasy() ? owner.localize(LocaleStrings.easyLabels) :
                            owner.localize(LocaleStrings.hardLabels), xPos, yStart + 2 * yStep + 2, Graphics.TOP | Graphics.HCENTER, 0x996622);
                }
                else {
                    g.setColor(0x996622);
                    g.drawString(owner.localize(LocaleStrings.difficultyLabels) + ":", xPos, yStart + 1 * yStep + 4, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(owner.isEasy() ? owner.localize(LocaleStrings.easyLabels) :
                            owner.localize(LocaleStrings.hardLabels), xPos, yStart + 2 * yStep + 2, Graphics.TOP | Graphics.HCENTER);
                }
                
                
                // A show next byte of 0 shows on.
                if (owner.selectedSetting == SHOW_NEXT_INDEX) {
                    g.setColor(0xffffff);
                    drawOutlinedText(g, owner.localize(LocaleStrings.showNextLabels) + ":", xPos, yStart + 3 * yStep + 4, Graphics.TOP | Graphics.HCENTER, 0x996622);
                    drawOutlinedText(g, owner.isShowNextOn() ? owner.localize(LocaleStrings.onLabels) :
                            owner.localize(LocaleStrings.offLabels), xPos, yStart + 4 * yStep + 2, Graphics.TOP | Graphics.HCENTER, 0x996622);
                }
                else {
                    g.setColor(0x996622);
                    g.drawString(owner.localize(LocaleStrings.showNextLabels) + ":", xPos, yStart + 3 * yStep + 4, Graphics.TOP | Graphics.HCENTER);
                    g.drawString(owner.isShowNextOn() ? owner.localize(LocaleStrings.onLabels) :
                            owner.localize(LocaleStrings.offLabels), xPos, yStart + 4 * yStep + 2, Graphics.TOP | Graphics.HCENTER);
                }
                
                if (owner.selectedSetting == LANGUAGE_INDEX) {
                    g.setColor(0xffffff);
                    // The language name is looked up by the stored byte, not by getLanguage, and
                    // the Language prefix is not localized.
                    drawOutlinedText(g, "Language: " + LocaleStrings.languageNames[owner.settings[LANGUAGE_INDEX]], xPos, yStart + 5 * yStep + 4, Graphics.TOP | Graphics.HCENTER, 0x996622);                    
                }
                else {
                    g.setColor(0x996622);
                    g.drawString("Language: " + LocaleStrings.languageNames[owner.settings[LANGUAGE_INDEX]], xPos, yStart + 5 * yStep + 4, Graphics.TOP | Graphics.HCENTER);                    
                }
                
                drawLeftLabel(g, owner.localize(LocaleStrings.changeLabels));                
                drawRightLabel(g, owner.localize(LocaleStrings.backLabels));                
                
                owner.gameScreen.clipToScreen(g);
            }

            // A row appears only for a positive score. Row i sits at 43 + (i + 1) * 18, with the
            // rank right-aligned at x 35, the name from x 40 and the score right-aligned 20 pixels
            // from the right edge.
            if (getState() == STATE_SCORES) {
                g.setColor(0x000000);     
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));                
                
                int xPos = 40;
                int yStart = 38;
                int yStep = 18;

                g.setColor(0xffffff);
                drawOutlinedText(g, owner.localize(LocaleStrings.highscoresLabels), getWidth() / 2, yStart, Graphics.TOP | Graphics.HCENTER, 0x996622);
                yStart += 5;

                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                
                g.setColor(0x996622);

                for (int i = 0; i < owner.highScores.getCount(); i++) {
                    if (owner.highScores.getScore(i) > 0) {
                        g.drawString((i + 1) + ".", xPos-5, yStart + (i + 1) * yStep, Graphics.RIGHT | Graphics.TOP);
                        g.drawString(owner.highScores.getName(i), xPos, yStart + (i + 1) * yStep, Graphics.LEFT | Graphics.TOP);
                        g.drawString("" + owner.highScores.getScore(i), getWidth() - 20, yStart + (i + 1) * yStep, Graphics.RIGHT | Graphics.TOP);
                    }
                }
                
                drawRightLabel(g, owner.localize(LocaleStrings.backLabels));                
            }
            
            // Shows the name being typed under its title; the soft key labels match keyPressed,
            // with left to confirm and right to delete.
            if (getState() == STATE_NAME_ENTRY) {
                int yPos = 60;
                
                g.setColor(0xffffff);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                drawOutlinedText(g, owner.localize(LocaleStrings.nameLabels), getWidth() / 2, yPos + 3, Graphics.TOP | Graphics.HCENTER, 0x996622);
                
                drawOutlinedText(g, owner.playerName, getWidth() / 2, yPos + 30, Graphics.TOP | Graphics.HCENTER, 0x996622);
                
                drawLeftLabel(g, owner.localize(LocaleStrings.okLabels));                
                drawRightLabel(g, owner.localize(LocaleStrings.clearLabels));                
            }

            if (getState() == STATE_HELP) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));                
                int yStart = 38;
                int yStep = 14;
                g.setColor(0xffffff); 
                drawOutlinedText(g, owner.localize(LocaleStrings.helpLabels), getWidth() / 2, yStart, Graphics.TOP | Graphics.HCENTER, 0x996622);
                
                yStart += 5;

                g.setColor(0x996622);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                

                // Seven lines, 14 pixels apart from y 61, drawn from scrollOffset on; positions
                // past the last line are skipped.
                for (int line = 0; line < 7; line++) {
                    if (line + scrollOffset < helpLines.length && scrollOffset >= 0)
                        g.drawString(helpLines[line + scrollOffset], getWidth() / 2, yStart + line * yStep + 18,
                                Graphics.TOP | Graphics.HCENTER);
                }
                
                drawRightLabel(g, owner.localize(LocaleStrings.backLabels));                    
            }            

            if (getState() == STATE_CREDITS) {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));                
                int yStart = 38;
                int yStep = 14;
                g.setColor(0xffffff); 
                drawOutlinedText(g, owner.localize(LocaleStrings.aboutLabels), getWidth() / 2, yStart, Graphics.TOP | Graphics.HCENTER, 0x996622);
                
                yStart += 5;

                g.setColor(0x996622);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                

                // Same layout and limits as the help screen.
                for (int line = 0; line < 7; line++) {
                    if (line + scrollOffset < creditLines.length && scrollOffset >= 0)
                        g.drawString(creditLines[line + scrollOffset], getWidth() / 2, yStart + line * yStep + 18,
                                Graphics.TOP | Graphics.HCENTER);
                }
                
                drawRightLabel(g, owner.localize(LocaleStrings.backLabels));                    
            }            
            
            // Leaves white and the small bold font set on the Graphics at the end of each paint.
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));            
        }
        
        /**
         * Draws the text four times in outlineColor at the diagonal one-pixel offsets, then once
         * in the color current on entry, so callers set the text color first.
         */
        public void drawOutlinedText(Graphics g, String text, int x, int y, int anchor, int outlineColor) {
            int saveColor = g.getColor();
            
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y - 1, anchor);
            g.drawString(text, x + 1, y - 1, anchor);
            g.drawString(text, x - 1, y + 1, anchor);
            g.drawString(text, x + 1, y + 1, anchor);
            
            g.setColor(saveColor);
            g.drawString(text, x, y, anchor);
        }
        
        /**
         * Soft key labels sit on the bottom baseline, 5 pixels in from the left or right edge.
         */
        public void drawLeftLabel(Graphics g, String label) {
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                        
            drawOutlinedText(g, label, 5, getHeight() - 1, Graphics.BASELINE | Graphics.LEFT, 0x996622);
        }
        
        public void drawRightLabel(Graphics g, String label) {
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));                        
            drawOutlinedText(g, label, getWidth() - 5, getHeight() - 1, Graphics.BASELINE | Graphics.RIGHT, 0x996622);
        }
        
        /**
         * Sets the clip, then intersects it with the same rectangle, leaving exactly that
         * rectangle.
         */
        private void clipArea(Graphics g, int x, int y, int width, int height) {
            g.setClip(x, y, width, height);
            g.clipRect(x, y, width, height);
        }

        /**
         * Paint starts from a full-canvas clip so the background fill covers the whole screen.
         */
        private void resetClip(Graphics g) {
            clipArea(g, 0, 0, getWidth(), getHeight());
        }

        /**
         * Each 50 ms frame moves STATE_NONE to the logo and advances the logo or splash after 2000
         * ms without a key. It then repaints and waits for the paint to finish. Example: the logo
         * appears on the first frame, the splash about two seconds later, and the menu about two
         * seconds after that.
         */
        public void run() {
            while (!stopRequested && gameThread == Thread.currentThread()) {
                frameCounter++;
                
                if (getState() == STATE_NONE) {
                    lastKeyTime = System.currentTimeMillis();
                    setState(STATE_LOGO);
                }
                
                // logo and splash screens advance on their own after two seconds
                if ((getState() == STATE_LOGO || getState() == STATE_SPLASH) &&
                        System.currentTimeMillis() - lastKeyTime > 2000) {
                    lastKeyTime = System.currentTimeMillis();
                    setState((byte)(getState() + 1));
                }       
                
                repaint();
                serviceRepaints();

                try {
                    Thread.sleep(50);
                }
                catch (Exception e) {
                }
            }
        }
    }
}
