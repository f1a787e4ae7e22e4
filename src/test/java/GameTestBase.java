/*
 * Shared fixture for the game's tests. The static block starts the emulator before any Image or
 * Game exists. Each test begins with empty record stores and a new Game, and @After clears the
 * static paid flag and returns to the main menu. Time passes only as frames painted into the
 * offscreen 208×208 screen, and its pixels, along with public and reflected fields, carry the
 * results.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.microemu.app.Headless;

/**
 * MicroEmulator's Headless host provides the device; each test builds the Game as startApp does
 * and feeds it painted frames and key presses.
 */
public abstract class GameTestBase {
    static {
        // Runs once when the class loads, ahead of the screen field's Image.createImage; "memory"
        // keeps record stores in memory only.
        Headless.main(new String[] {"--rms", "memory"});
    }

    // Placeholder colours of the menu art
    static final int BOARD = 0x806040;
    static final int BUTTON = 0xC0C0C0;

    protected Game game;
    protected final Image screen = Image.createImage(208, 208);

    @Before
    public void newGame() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores gives null when no store exists, hence the null check; emptying them
        // keeps saved stages and settings from leaking between tests.
        for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
        game = new Game();
    }

    @After
    public void unpaid() {
        // paid is static in MessageBox and outlives this test instance, so it must be cleared
        // before the next test.
        MessageBox.setPaid(false);
        game.switchScreen("主菜单");
    }

    protected void frames(int n) {
        for (int i = 0; i < n; i++) game.paint(screen.getGraphics());
    }

    /** Presses and releases a game action such as Canvas.FIRE, then paints a frame. */
    protected void press(int action) {
        key(game.getKeyCode(action));
    }

    /** Presses and releases a raw key code (digits, soft keys -6 and -7), then paints a frame. */
    protected void key(int code) {
        game.keyPressed(code);
        game.keyReleased(code);
        frames(1);
    }

    protected int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; masking off alpha lets results compare with plain RGB constants
        // such as BOARD.
        return rgb[0] & 0xFFFFFF;
    }

    /** Names the menu screen on show by where its boards and buttons stand. */
    protected String menuScreen() {
        if (pixel(50, 150) == BOARD) return "main";
        if (pixel(50, 60) == BOARD) return "help";
        if (pixel(50, 80) == BOARD) return "settings";
        // Help pages and the about screen both show a button at (200, 200); only a page also has
        // one at (104, 200).
        if (pixel(200, 200) == BUTTON) return pixel(104, 200) == BUTTON ? "page" : "about";
        return "other";
    }

    protected void hold(int code, int n) {
        game.keyPressed(code);
        frames(n);
        game.keyReleased(code);
    }

    protected int code(int action) {
        return game.getKeyCode(action);
    }

    /** Paints frames until the player has stood idle for two frames, at most n. */
    protected void settle(int n) {
        int idle = 0;
        for (int i = 0; i < n && idle < 2; i++) {
            frames(1);
            // Only type 4 counts as idle, and any other type resets the count, so types 3, 4, 4
            // stop the loop after three frames.
            idle = game.player.type == 4 ? idle + 1 : 0;
        }
    }

    /** Starts a new game on stage s (a shortcut past the stage choice) and closes the intro panel. */
    protected void playStage(int s) {
        toMainMenu();
        game.switchScreen("新游戏");
        game.stage = s;
        frames(11);
        if (game.showingPanel) press(Canvas.FIRE);
        frames(2);
    }

    /** Reads a private field of the game's own code, for what the screen does not tell apart. */
    protected static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected int tile(int row, int col) {
        return ((short[][]) field(game.camera, "tiles"))[row][col];
    }

    /** Puts the player standing on the tile row below (row, col) and paints two frames. */
    protected void standAt(int col, int row) {
        game.player.posX = col * 16;
        // With 16-pixel tiles, standAt(13, 15) gives posX 208 and posY 258, and row 20 gives posY
        // 338, the floor values the tests expect.
        game.player.posY = row * 16 + 18;
        frames(2);
    }

    /** From a new Game: past the splash to the main menu. */
    protected void toMainMenu() {
        frames(1);
        press(Canvas.FIRE);
    }
}
