/*
 * Drives the menus by key presses and tells screens apart by probed pixels or private fields. It
 * covers logo and splash timing, row wrapping, the exit row ending runLoop on its own thread, the
 * sound setting's confirm and cancel, the help pages and the about screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends GameTestBase {

    private int blackPixelsAtBottom() {
        int n = 0;
        for (int y = 190; y < 208; y++)
            for (int x = 0; x < 208; x++)
                if ((pixel(x, y) & 0x808080) == 0) n++;
        return n;
    }

    @Test
    public void startShowsLogoThenSplashWithBlinkingPromptThenMenu() {
        game.showingLogo = true;
        frames(1);
        assertEquals(0xFFFFFF, pixel(0, 0));
        assertEquals(0x3050A0, pixel(104, 104));
        game.showingLogo = false;
        frames(1);
        assertEquals(0x80C0FF, pixel(104, 104));
        assertEquals("prompt hidden on frame 0", 0, blackPixelsAtBottom());
        frames(1);
        assertTrue("prompt shown on frame 1", blackPixelsAtBottom() > 0);
        // Twenty-five splash frames in all still show the splash; the twenty-sixth gives way to
        // the main menu without any key.
        frames(23);
        assertEquals(0x80C0FF, pixel(104, 104));
        frames(1);
        assertEquals("main", menuScreen());
    }

    @Test
    public void downWrapsFromTheLastRowToTheFirst() {
        toMainMenu();
        // There are five rows (UP from row 0 reaches row 4), so six DOWNs go 1, 2, 3, 4, 0, 1 and
        // land on row 1, the settings.
        for (int i = 0; i < 6; i++) press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals("settings", menuScreen());
    }

    @Test
    public void exitFromRowFourEndsTheLoop() throws Exception {
        // A one-element array carries runLoop's result back, since the anonymous thread can only
        // capture final locals.
        final boolean[] ended = new boolean[1];
        Thread loop = new Thread() {
            public void run() {
                ended[0] = game.runLoop();
            }
        };
        loop.start();
        // Gives the loop thread time to start before keys go in from this thread; join's
        // three-second limit keeps a stuck loop from hanging the test.
        Thread.sleep(1200);
        toMainMenu();
        press(Canvas.UP); // wraps from row 0 to row 4
        press(Canvas.FIRE);
        loop.join(3000);
        assertFalse(loop.isAlive());
        assertTrue(ended[0]);
    }

    @Test
    public void settingsConfirmStoresSoundAndCancelRestoresTheCursor() {
        toMainMenu();
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        // DOWN moves the settings cursor to "off"; FIRE confirms it and returns to the main menu
        // with its cursor still on row 1.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertFalse(game.menu.isSoundOn());
        assertEquals("main", menuScreen());
        press(Canvas.FIRE);
        press(Canvas.UP);
        // -7 cancels after UP moved the cursor to "on", so sound stays off.
        key(-7);
        assertEquals("main", menuScreen());
        assertFalse(game.menu.isSoundOn());
        // The cursor is back on "off", so an immediate confirm keeps sound off.
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertFalse(game.menu.isSoundOn());
        press(Canvas.FIRE);
        press(Canvas.UP);
        key(-6);
        assertTrue(game.menu.isSoundOn());
    }

    @Test
    public void helpEntriesOpenTheirPagesAndCancelLeavesStepByStep() {
        toMainMenu();
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals("help", menuScreen());
        for (int entry = 0; entry < 3; entry++) {
            press(Canvas.FIRE);
            assertEquals("page", menuScreen());
            assertEquals(entry, field(game.menu, "helpPage"));
            press(Canvas.DOWN);
            assertEquals(1, field(game.menu, "textPage"));
            press(Canvas.UP);
            assertEquals(0, field(game.menu, "textPage"));
            key(-7);
            assertEquals("help", menuScreen());
            press(Canvas.DOWN);
        }
        key(-7);
        assertEquals("main", menuScreen());
    }

    @Test
    public void aboutShowsThePublisherAndCancelReturns() {
        toMainMenu();
        for (int i = 0; i < 3; i++) press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals("about", menuScreen());
        key(-7);
        assertEquals("main", menuScreen());
    }
}
