/*
 * Walks through a stage's end by placing the player with standAt. The door refuses without the key
 * or the save point; otherwise gameState 5 runs 6 frames and the stage-end screen 26. The box pick
 * (100) then leads to loading the next stage, or after stage 9 the win screen (8) leads to the
 * main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StageEndTest extends GameTestBase {

    /** Paints until the panel shows, then closes it. */
    private void closePanel() {
        for (int i = 0; i < 10 && !game.showingPanel; i++) frames(1);
        assertTrue(game.showingPanel);
        press(Canvas.FIRE);
    }

    /** Reaches the save point, then the door: the stage-end screen runs its 26 frames. */
    private void saveThenOpenTheDoor(int saveCol, int saveRow, int doorCol, int doorRow) {
        standAt(saveCol, saveRow);
        if (game.showingPanel) press(Canvas.FIRE);
        standAt(doorCol, doorRow);
        frames(6);
        assertEquals(5, game.gameState);
        frames(26);
    }

    @Test
    public void theDoorWantsTheKeyAndTheSavePointThenThePickAndTheNextStageFollow() {
        playStage(2);
        standAt(8, 20); // the door
        closePanel(); // 7: no key
        assertEquals(3, game.gameState);
        standAt(28, 12); // key
        standAt(17, 11); // boxes
        standAt(3, 13);
        standAt(10, 20);
        standAt(8, 20);
        closePanel(); // 9: the save point is still to reach
        assertEquals(3, game.gameState);
        saveThenOpenTheDoor(3, 16, 8, 20);
        assertEquals(100, game.gameState);
        if (game.showingPanel) press(Canvas.FIRE);
        // Three RIGHTs leave the cursor on the last column, 2; then 2 - answer LEFTs reach the
        // answer, two of them for answer 0.
        int answer = ((Integer) field(game, "answerColumn")).intValue();
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        press(Canvas.RIGHT);
        for (int i = 0; i < 2 - answer; i++) press(Canvas.LEFT);
        press(Canvas.FIRE);
        assertEquals("the right box adds a life", 4, game.lives);
        assertTrue(game.showingPanel);
        press(Canvas.FIRE);
        assertEquals(1, game.gameState);
        assertEquals(3, game.stage);
        // The next stage, 3, is what SaveManager reads back from the record store.
        assertEquals(3, new SaveManager().readValue());
        frames(11);
        assertEquals(3, game.gameState);
        assertEquals("stage 3's start", 322, game.player.posY);
    }

    @Test
    public void aDoorNearTheLastPanelStillShowsThePickAndItsResult() {
        playStage(4);
        standAt(3, 13); // markers
        standAt(25, 16);
        standAt(19, 19);
        saveThenOpenTheDoor(10, 22, 7, 20); // the key and save point, then the door within 48 px
        assertEquals(100, game.gameState);
        assertTrue("the pick's panel", game.showingPanel);
        press(Canvas.FIRE);
        // The first FIRE closes the pick's panel; the second takes whichever box the cursor is on.
        press(Canvas.FIRE);
        assertTrue("the result panel", game.showingPanel);
        press(Canvas.FIRE);
        assertEquals(1, game.gameState);
    }

    @Test
    public void clearingStageNineShowsTheWinScreenThenTheMainMenu() {
        playStage(9);
        standAt(29, 13);
        saveThenOpenTheDoor(27, 13, 16, 20);
        assertEquals(8, game.gameState);
        // After stage 9 the win screen runs its own 26 frames before the main menu.
        frames(26);
        assertEquals(0, game.gameState);
        assertEquals("main", menuScreen());
    }
}
