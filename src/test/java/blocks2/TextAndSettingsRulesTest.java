/*
 * One MIDlet serves every test, and its methods are called directly rather than through the
 * screens. Settings are shared, so a test that changes them puts them back.
 */
package blocks2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static blocks2.Host.*;
import static org.junit.Assert.*;

/** Wrapping, language, settings and name entry rules, in one running MIDlet. */
public class TextAndSettingsRulesTest {
    private static BlocksK700 m;

    @BeforeClass
    public static void startMidlet() {
        m = start();
        toMenu(m);
    }

    @Test
    public void wrapTextBreaksAtSpacesHyphensAndNewlines() {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The width fits "well-" and no more, so "Hi there" breaks after its space, which stays on
        // the first line. The blank line between the newlines becomes an empty string, and
        // "well-known" breaks after the hyphen.
        int width = f.stringWidth("well-") + 1;
        assertArrayEquals(new String[] { "Hi ", "there", "", "well-", "known" },
                m.wrapText("Hi there\n\nwell-known", f, width));
        // At 170 pixels both lines fit, so only the newline breaks.
        assertArrayEquals(new String[] { "Hi there", "well-known" }, m.wrapText("Hi there\nwell-known", f, 170));
    }

    @Test
    public void languageComesFromTheLocaleUnlessTheSettingFixesIt() {
        try {
            System.setProperty("microedition.locale", "fr-FR");
            m.detectLocale();
            assertEquals("Aide", m.localize(LocaleStrings.helpLabels));
            System.setProperty("microedition.locale", "es");
            m.detectLocale();
            assertEquals("Ayuda", m.localize(LocaleStrings.helpLabels));
            // A set choice, 4 for German, overrides the locale, and 0 returns to it; an
            // unsupported or missing locale gives English.
            m.settings[3] = 4;
            assertEquals("Hilfe", m.localize(LocaleStrings.helpLabels));
            m.settings[3] = 0;
            System.setProperty("microedition.locale", "it-IT");
            m.detectLocale();
            assertEquals("Help", m.localize(LocaleStrings.helpLabels));
            System.clearProperty("microedition.locale");
            m.detectLocale();
            assertEquals("Help", m.localize(LocaleStrings.helpLabels));
        }
        finally {
            System.clearProperty("microedition.locale");
            m.settings[3] = 0;
        }
    }

    @Test
    public void settingsWrapAtTheirLimitsAndAreReadBack() {
        m.settings = new byte[] { 0, 0, 0, 0 };
        m.canvas.cycleSetting(0);
        assertFalse(m.isSoundOn());
        m.canvas.cycleSetting(0);
        assertTrue(m.isSoundOn());
        // The language setting runs from 0 to 5, so five steps reach 5, Spanish, and a sixth wraps
        // to 0.
        for (int i = 0; i < 5; i++) m.canvas.cycleSetting(3);
        assertEquals(5, m.settings[3]);
        assertEquals("Ayuda", m.localize(LocaleStrings.helpLabels));
        m.saveSettings();
        m.canvas.cycleSetting(3);
        assertEquals(0, m.settings[3]);
        // loadSettings brings back what saveSettings stored, undoing the wrap; zeros are saved at
        // the end for the other tests.
        m.loadSettings();
        assertArrayEquals(new byte[] { 0, 0, 0, 5 }, m.settings);
        m.settings = new byte[] { 0, 0, 0, 0 };
        m.saveSettings();
    }

    @Test
    public void nameEntryMultiTapCaseCapAndDelete() {
        m.showNameEntry();
        BlocksK700.GameCanvas c = m.canvas;
        keys(c, new int[] { -8, -8, -8, -8, -8, -8, -8 });
        assertEquals("", m.playerName);
        // 2 holds A, B, C and 2; a fifth press comes round to A. 0 and 1 hold only their digit.
        keys(c, new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM2 });
        assertEquals("2", m.playerName);
        // The fifth press of 2 comes round to a lowercase a; two quick presses of 0 give one 0.
        keys(c, new int[] { Canvas.KEY_NUM2, Canvas.KEY_NUM0, Canvas.KEY_NUM0 });
        assertEquals("a0", m.playerName);
        // The same key after more than a second starts a new character.
        sleep(1100);
        // Past the second, 0 adds another 0, and the next two keys give an uppercase P.
        keys(c, new int[] { Canvas.KEY_NUM0, -50, Canvas.KEY_NUM7 });
        assertEquals("a00P", m.playerName);
        // At eight characters a new one takes the place of the last.
        keys(c, new int[] { Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6 });
        assertEquals("a00PTWGM", m.playerName);
        c.keyPressed(SOFT_RIGHT);
        assertEquals("a00PTWG", m.playerName);
        assertEquals(c.STATE_NAME_ENTRY, c.getState());
    }
}
