/*
 * Runs the game as a MIDlet: the first startApp creates the Game, makes it current and starts run
 * on a new thread, which calls notifyDestroyed once runLoop returns true.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    private Game engine;
    public static GameMIDlet instance;

    public void run() {
        if (engine.runLoop()) notifyDestroyed();
    }

    public void startApp() {
        if (engine == null) {
            instance = this;
            engine = new Game();
            Display.getDisplay(this).setCurrent(engine);
            new Thread(this).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        engine.quit();
    }
}
