/*
 * Tests that run in name order against one shared emulated MIDlet, so each starts on the screen
 * the previous one left. The first test passes the logo to the cover menu, the next two open the
 * score board and help and come back, and the last takes the exit entry. The cover menu has four
 * entries, indexes 0 to 3, and does not wrap. The exit must clear the MIDlet's running state and
 * release its screens and images.
 */
package miveto.game.poker.hole;

import static miveto.game.poker.hole.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The logo, the cover menu, the top-score board, help and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoverTest {

    @Test
    public void test01LogoThenCoverMenuStopsAtBothEnds() {
        // Launches the MIDlet unless an earlier test in this JVM already did.
        main();
        await("the splash", () -> shown() instanceof SplashCanvas);
        assertNotNull("the logo shows first", get(shown(), "logoImage"));
        // cover() waits until logoImage is released, which marks the end of the logo.
        SplashCanvas cover = cover();
        press(UP);
        assertEquals(0, get(cover, "menuIndex"));
        // Five presses from 0 stop at 3, the last entry, because the menu does not wrap.
        for (int i = 0; i < 5; i++) press(DOWN);
        assertEquals(3, get(cover, "menuIndex"));
        for (int i = 0; i < 3; i++) press(UP);
        assertEquals(0, get(cover, "menuIndex"));
    }

    @Test
    public void test02BoardShowsFiveStoredEntriesAndOkClosesIt() {
        SplashCanvas cover = cover();
        press(DOWN);
        press(OK);
        assertEquals(Boolean.TRUE, get(cover, "showingTopScores"));
        // Expects the five default entries, falling by 100000 from 600000: i = 4 gives 600000 -
        // 400000 = 200000.
        String[] names = (String[]) get(TopScores.class, "names");
        int[] scores = (int[]) get(TopScores.class, "scores");
        for (int i = 0; i < 5; i++) {
            assertEquals("\u7535\u8111", names[i]);
            assertEquals(600000 - 100000 * i, scores[i]);
        }
        // Paints onto a 128x128 off-screen image and looks for the panel colour; the mask drops
        // the alpha byte that getRGB returns.
        Image screen = Image.createImage(128, 128);
        cover.paint(screen.getGraphics());
        int[] pixels = new int[128 * 128];
        screen.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        boolean panel = false;
        for (int p : pixels) panel |= (p & 0xffffff) == 0x000080;
        assertTrue("the board's panel is drawn over the cover", panel);
        press(OK);
        assertEquals(Boolean.FALSE, get(cover, "showingTopScores"));
        // Puts the cursor back on entry 0 for the next test.
        press(UP);
    }

    @Test
    public void test03HelpReturnsToTheCover() {
        cover();
        press(DOWN);
        press(DOWN);
        press(OK);
        await("help", () -> shown() instanceof HelpScreen);
        HelpScreen help = (HelpScreen) shown();
        // A null command is enough for the help screen to return; the cover then comes back with
        // its cursor reset to 0.
        help.commandAction(null, help);
        assertEquals(0, get(cover(), "menuIndex"));
    }

    @Test
    public void test04ExitDestroysTheMidletAndReleasesScreens() {
        Main main = main();
        SplashCanvas cover = cover();
        // Three presses reach index 3, the exit entry.
        for (int i = 0; i < 3; i++) press(DOWN);
        // The key ends the MIDlet, so no serial call after it comes back.
        MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyPressed(OK);
        await("the exit", () -> get(main, "game") == null);
        assertEquals(Boolean.FALSE, get(main, "running"));
        assertNull(get(main, "splash"));
        assertNull(get(cover, "coverImage"));
        // The shared static card image must be cleared too.
        assertNull(ChoiceMenu.pointerCard);
    }
}
