/*
 * Holds the session values (stage, lives, score and a state code) on a full-screen 208×208 canvas
 * and drives painting. runLoop shows the logo for one second, then paints frames in a timed loop
 * until quit sets quitting. writeState serialises stage, lives and score for saving, and resetGame
 * takes its starting stage from menu.
 */
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
    public final int SCREEN_WIDTH = 208;
    public final int SCREEN_HEIGHT = 208;
    public final int boxWidth = 160;
    public final int boxHeight = 170;
    /**
     * State codes set here are 0 after construction, 1 after resetGame and 5 after onDoorOpened.
     */
    public byte gameState;
    public int stage;
    public int lives;
    public int score;
    public boolean soundOn = true;
    public LevelRenderer camera;
    public Hud projectiles;
    public InputHandler enemies;
    public SpriteLayer sprites;
    public StageLayer stageLayer;
    public PlayerSprite player;
    public GameMenu menu;
    public final Font font = GameUtil.font;
    public int timer;
    public boolean showingPanel;
    /**
     * These are volatile because runLoop polls looping and quitting on its own thread, while other
     * threads, such as the MIDlet lifecycle calling quit, may change them.
     */
    public volatile boolean looping = true;
    public volatile boolean quitting = false;
    public boolean showingLogo = false;

    public GameCanvas() {
        setFullScreenMode(true);
        gameState = 0;
    }

    public void resetGame() {
        lives = 3;
        score = 0;
        // menu must be assigned before resetGame is called.
        stage = menu.getLevel();
        gameState = 1;
    }

    /**
     * Writes three big-endian ints, stage, then lives, then score, for 12 bytes in all. Any
     * exception is printed and swallowed.
     */
    public final void writeState(DataOutputStream dos) {
        try {
            dos.writeInt(stage);
            dos.writeInt(lives);
            dos.writeInt(score);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onDoorOpened() {
        gameState = 5;
    }

    public boolean runLoop() {
        showingLogo = true;
        repaint();
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
        showingLogo = false;
        long startTime = 0L;
        long lastTime = 0L;
        // Frame loop capped at one frame per 80 ms
        while (!quitting) {
            // While looping is false, no frame is painted or waited for, but the loop keeps
            // checking quitting.
            if (!looping) continue;
            startTime = System.currentTimeMillis();
            repaint();
            // serviceRepaints blocks until the paint finishes, so the measured time includes
            // drawing.
            serviceRepaints();
            lastTime = System.currentTimeMillis() - startTime;
            // A 30 ms frame waits the remaining 50 ms. A frame taking 80 ms or more goes straight
            // on to the next.
            if (lastTime < 80L) GameUtil.waitFor(80L - lastTime, this);
        }
        // The loop exits only once quitting is true, so this always returns true.
        return quitting;
    }

    public final void quit() {
        quitting = true;
    }

    public void paint(Graphics g) {
    }
}
