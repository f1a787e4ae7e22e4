/*
 * Checks the purchase prompts "01" and "07" through the MessageBox under stubs, whose answer each
 * test sets with setPaid. An unpaid confirm leaves the prompt open and the game unchanged. A paid
 * confirm loads the next stage or adds two lives, and a cancel goes back to play or to the main
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The purchase prompts "01" and "07", answered by the billing stand-in. */
public class PromptTest extends GameTestBase {

    private MessageBox prompt() {
        return (MessageBox) field(game, "messageBox");
    }

    /** Stage 1 with its key but no box: the stage end leads to "01". */
    private void endStageOneWithoutBoxes() {
        playStage(1);
        game.enemies.clear();
        standAt(20, 15);
        standAt(28, 15);
        // Six frames for the door, then the stage-end screen's 26, as StageEndTest counts.
        frames(6 + 26);
        assertTrue(prompt().isActive());
        assertEquals("01", prompt().getCode());
    }

    /** Walks onto stage 2's spikes until the miss runs out of lives. */
    private void missWithNoLivesLeft() {
        playStage(2);
        for (int miss = 0; miss < 3; miss++) {
            hold(code(Canvas.LEFT), 20);
            assertEquals(7, game.gameState);
            // Twenty frames cover the 19 a miss needs before play resumes; the third miss finds no
            // lives left and opens "07".
            frames(20);
        }
        assertEquals(0, game.lives);
        assertTrue(prompt().isActive());
        assertEquals("07", prompt().getCode());
    }

    @Test
    public void unpaidConfirmOnZeroOneIsRefusedAndCancelLeavesToTheMenu() {
        endStageOneWithoutBoxes();
        int state = game.gameState;
        press(Canvas.FIRE);
        assertTrue("refused: still open", prompt().isActive());
        // Unpaid, the confirm sets result 0 and the prompt keeps control, leaving stage and
        // gameState untouched.
        assertEquals(0, prompt().getResult());
        assertEquals(1, game.stage);
        assertEquals(state, game.gameState);
        key(-7);
        assertFalse(prompt().isActive());
        assertEquals(0, game.gameState);
        assertEquals("main", menuScreen());
    }

    @Test
    public void paidConfirmOnZeroOneLoadsTheNextStage() {
        endStageOneWithoutBoxes();
        MessageBox.setPaid(true);
        // -6 confirms like FIRE; once paid, it closes the prompt and starts loading stage 2.
        key(-6);
        assertFalse(prompt().isActive());
        assertEquals(2, game.stage);
        assertEquals(1, game.gameState);
        frames(11);
        assertEquals(3, game.gameState);
    }

    @Test
    public void keySevenOpensZeroSevenCancelReturnsToPlayAndAPaidConfirmAddsTwoLives() {
        playStage(1);
        // In play, key 7 opens "07" even without a miss.
        key(Canvas.KEY_NUM7);
        assertEquals("07", prompt().getCode());
        assertTrue(prompt().isActive());
        key(-7);
        assertFalse(prompt().isActive());
        assertEquals(3, game.gameState);
        key(Canvas.KEY_NUM7);
        press(Canvas.FIRE);
        assertTrue("unpaid: still open", prompt().isActive());
        assertEquals(3, game.lives);
        MessageBox.setPaid(true);
        press(Canvas.FIRE);
        assertFalse(prompt().isActive());
        assertEquals(5, game.lives);
        assertEquals(3, game.gameState);
    }

    @Test
    public void aMissWithNoLivesLeftAsksZeroSevenAndCancelLeavesToTheMenu() {
        missWithNoLivesLeft();
        key(-7);
        assertEquals(0, game.gameState);
        assertEquals("main", menuScreen());
    }

    @Test
    public void aPaidZeroSevenAfterTheLastMissRespawnsThePlayer() {
        missWithNoLivesLeft();
        MessageBox.setPaid(true);
        press(Canvas.FIRE);
        assertEquals(3, game.gameState);
        // From 0 lives, the paid "07" gives 2 and respawns the player at stage 2's start x, 464.
        assertEquals(2, game.lives);
        assertTrue(game.player.active);
        assertEquals(464, game.player.posX);
    }

    @Test
    public void anOpenPromptHoldsTheGameAndTakesTheKeys() {
        playStage(1);
        key(Canvas.KEY_NUM7);
        ItemSheet enemy = (ItemSheet) game.enemies.get(0);
        int enemyX = enemy.posX;
        int playerX = game.player.posX;
        hold(code(Canvas.RIGHT), 10);
        assertEquals(enemyX, enemy.posX);
        assertEquals(playerX, game.player.posX);
        // The prompt's draw fills the whole screen black, so black here means nothing of the stage
        // was painted over it.
        assertEquals("only the prompt is drawn", 0, pixel(5, 200));
        key(-7);
        assertEquals(3, game.gameState);
        frames(1);
        // Once the prompt closes, a single frame moves the enemy again, so it was held rather than
        // standing still of its own accord.
        assertNotEquals(enemyX, enemy.posX);
    }
}
