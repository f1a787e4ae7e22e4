/*
 * Saves stage 3 as reached, then checks that the stage choice offers stages 1 to 3 only, without
 * wrapping at either end, and starts the chosen stage.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageChoiceTest extends GameTestBase {

    @Test
    public void theChoiceOffersTheSavedStagesAndStartsFromTheChosenOne() {
        game.stage = 3; // a pass into stage 3, saved
        new SaveManager().saveGame(game);
        game.switchScreen("主菜单");
        frames(1);
        press(Canvas.FIRE);
        press(Canvas.UP); // stays on stage 1
        assertEquals(1, game.menu.getLevel());
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.DOWN); // stage 3 is the last offered
        assertEquals(3, game.menu.getLevel());
        press(Canvas.FIRE);
        assertEquals(1, game.gameState);
        frames(11);
        assertEquals(3, game.stage);
        // 322 is standAt's posY for row 19.
        assertEquals("stage 3's start", 322, game.player.posY);
    }
}
