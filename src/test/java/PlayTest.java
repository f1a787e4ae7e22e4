/*
 * Plays stages through the key events a phone sends and checks the player's position, tile codes
 * read by reflection, and gameState. It covers loading and music, walking, jumps, ladders, falls,
 * hazards, buttons, enemies, boards and the in-game menu. Positions follow standAt's 16-pixel
 * tiles, so posY 338 is row 20's floor and 258 is row 15's. gameState 1 is loading, 3 play, 7 a
 * miss, 100 the box pick and 0 a menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest extends GameTestBase {

    private boolean musicPlaying() {
        return ((MusicPlayer) field(game, "sound")).isPlaying();
    }

    @Test
    public void newGameShowsTheLoadingBarAndIntroThenPlaysWithMusic() {
        toMainMenu();
        press(Canvas.FIRE); // the stage choice
        // FIRE on the stage choice starts the chosen stage's loading, gameState 1.
        press(Canvas.FIRE);
        assertEquals(1, game.gameState);
        frames(5);
        // Probes a point 46 pixels right of x 70 that the bar covers after five frames of loading.
        assertEquals("the bar has grown", 0x4060C0, pixel(70 + 44 + 2, 178 + 10));
        frames(4);
        assertEquals(1, game.gameState);
        // The press's own frame and nine more still load; the tenth after it starts play with the
        // first panel and the music.
        frames(1);
        assertTrue(game.showingPanel);
        assertEquals(3, game.gameState);
        assertTrue(musicPlaying());
        press(Canvas.FIRE);
        assertFalse(game.showingPanel);
        hold(code(Canvas.RIGHT), 3);
        assertTrue(game.player.posX > 10);
    }

    @Test
    public void withSoundOffNoTunePlays() {
        toMainMenu();
        // Settings row, cursor to "off", confirm; back on the main menu UP returns to row 0, then
        // FIRE opens the stage choice and FIRE starts it.
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        press(Canvas.UP);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        frames(11);
        assertEquals(3, game.gameState);
        assertFalse(musicPlaying());
    }

    /** The tutorial by the player's own moves: button, spring, boxes, key and door. */
    @Test
    public void tutorialStagePlaysThroughToTheStageEnd() {
        playStage(1);
        game.enemies.clear();
        hold(code(Canvas.RIGHT), 15);
        assertEquals("blocked by the button", 81, game.player.posX);
        assertTrue("panel 2", game.showingPanel);
        press(Canvas.FIRE);
        // Jump, and drift right onto the button.
        game.keyPressed(code(Canvas.UP));
        frames(1);
        hold(code(Canvas.RIGHT), 4);
        settle(30);
        assertEquals("the pressed button is gone", 0x2d, tile(20, 6));
        assertEquals("so is the wall", 0x19, tile(20, 9));
        hold(code(Canvas.RIGHT), 20);
        assertTrue("panel 3 at the first box", game.showingPanel);
        press(Canvas.FIRE);
        hold(code(Canvas.RIGHT), 20);
        assertEquals("blocked by the spring", 337, game.player.posX);
        press(Canvas.FIRE);
        game.keyPressed(code(Canvas.UP));
        frames(1);
        hold(code(Canvas.RIGHT), 2);
        settle(40);
        settle(40);
        assertEquals("on the higher ledge", 258, game.player.posY);
        hold(code(Canvas.LEFT), 22);
        hold(code(Canvas.RIGHT), 40);
        frames(30);
        assertEquals("stage end, then the box pick", 100, game.gameState);
        assertTrue(game.camera.isComplete());
    }

    @Test
    public void diagonalJumpsCoverGroundBothWays() {
        playStage(5);
        key(Canvas.KEY_NUM3);
        settle(20);
        // NUM3 jumps 60 pixels right, from 10 to 70, and lands on the same floor; NUM1 jumps the
        // same 60 back.
        assertEquals(10 + 60, game.player.posX);
        assertEquals(338, game.player.posY);
        key(Canvas.KEY_NUM1);
        settle(20);
        assertEquals(10, game.player.posX);
    }

    @Test
    public void laddersClimbUpToTheirPlatformAndDownAgain() {
        playStage(2);
        hold(code(Canvas.LEFT), 10); // 464 - 60 = 404, by the ladder at x 400
        hold(code(Canvas.UP), 40);
        // The climb stops at posY 210 (13 * 16 + 2), with x snapped to the ladder's 400.
        assertEquals(13 * 16 + 2, game.player.posY);
        assertEquals(400, game.player.posX);
        hold(code(Canvas.DOWN), 40);
        settle(20);
        assertEquals(338, game.player.posY);
    }

    @Test
    public void walkingOffAPlatformFallsAndLands() {
        playStage(9);
        standAt(13, 15);
        assertEquals(258, game.player.posY);
        hold(code(Canvas.RIGHT), 3);
        // type 3 is the fall after walking off the ledge; settle then waits for two frames of type
        // 4.
        assertEquals(3, game.player.type);
        settle(20);
        assertEquals(338, game.player.posY);
    }

    @Test
    public void aDeadlyTileCostsAllHealthAndTheMissRespawnsAtTheSavedPlace() {
        playStage(2);
        hold(code(Canvas.LEFT), 20); // onto the spikes at x 368
        assertEquals(7, game.gameState);
        // game.lives counts tries and drops by one, while the player's own health, player.lives,
        // is back to 3 once the miss respawns it.
        assertEquals(2, game.lives);
        frames(19);
        assertEquals(3, game.gameState);
        assertTrue(game.player.active);
        assertEquals(3, game.player.lives);
        assertEquals(464, game.player.posX);
        assertEquals(338, game.player.posY);
    }

    @Test
    public void animatedHazardsCycleAndPushThePlayerRight() {
        playStage(4);
        int[] cycle = {tile(21, 17), 0, 0};
        frames(1);
        cycle[1] = tile(21, 17);
        frames(1);
        cycle[2] = tile(21, 17);
        // The three frames' codes are compared as a sum, so the test holds whichever phase of the
        // cycle the stage starts in.
        assertEquals(133 + 136 + 107, cycle[0] + cycle[1] + cycle[2]);
        standAt(17, 20);
        int x = game.player.posX;
        frames(3);
        assertTrue(game.player.posX > x);
        assertEquals(338, game.player.posY);
    }

    @Test
    public void aDiagonalJumpCatchesTheHeadSpringAndClimbsIt() {
        playStage(7);
        standAt(13, 15); // on the ledge left of the vine
        key(Canvas.KEY_NUM3);
        // Allows up to eight frames for the jump to catch on; type 8 is the climb, with x snapped
        // to 240 (15 * 16).
        for (int i = 0; i < 8 && game.player.type != 8; i++) frames(1);
        assertEquals(8, game.player.type);
        assertEquals(15 * 16, game.player.posX);
        hold(code(Canvas.UP), 30);
        key(Canvas.KEY_NUM1);
        settle(30);
        assertEquals("on the top ledge", 7 * 16 + 2, game.player.posY);
    }

    @Test
    public void buttonTwoFourOpensWallsAndDropsTheFallingTile() {
        playStage(3);
        assertEquals(0x6f, tile(11, 22));
        standAt(20, 11);
        // standAt's two frames are enough for the button to act: the tile at (19, 25) changes, and
        // the 0x6f tile moves from row 11 to row 19 of column 22.
        assertEquals(0x17, tile(19, 25));
        assertEquals(0, tile(11, 22));
        assertEquals("fell onto the ground", 0x6f, tile(19, 22));
    }

    @Test
    public void buttonTwoFiveBuildsTheBridgeOverTheDeadlyTiles() {
        playStage(5);
        standAt(7, 19);
        settle(10);
        // 0x4e at row 20, column 10 marks the bridge; standing at column 10 then keeps play going
        // at posY 322, row 19's floor, rather than a miss.
        assertEquals(0x4e, tile(20, 10));
        standAt(10, 19);
        frames(5);
        assertEquals(3, game.gameState);
        assertEquals(322, game.player.posY);
    }

    @Test
    public void aWalkingEnemyHurtsAndCanBeCarriedAndThrown() {
        playStage(2);
        ItemSheet near = (ItemSheet) game.enemies.get(5);
        ItemSheet far = (ItemSheet) game.enemies.get(4);
        // state 0 keeps both enemies still, so the test can place them by posX.
        near.state = 0; // holds still
        far.state = 0;
        frames(25); // past the blink that follows the start
        near.posX = 420;
        // From x 464, six frames left at 6 pixels each reach 428, against the enemy set at 420.
        hold(code(Canvas.LEFT), 6);
        assertEquals(2, game.player.lives);
        assertTrue(game.player.blinkTimer > 0);
        frames(25);
        game.keyPressed(code(Canvas.UP));
        frames(3);
        near.posX = game.player.posX;
        settle(20);
        assertTrue("standing on the enemy", PlayerSprite.carrying);
        // NUM5 picks up the enemy the player stands on and takes it out of the enemy list; a
        // second NUM5 throws it at the far enemy, set 28 pixels to the player's left.
        key(Canvas.KEY_NUM5);
        frames(2);
        assertTrue(PlayerSprite.itemCaught);
        assertFalse(game.enemies.items().contains(near));
        settle(20);
        far.posX = game.player.posX - 28;
        key(Canvas.KEY_NUM5);
        frames(8);
        assertFalse("knocked out by the throw", far.active);
        assertFalse(game.enemies.items().contains(far));
    }

    @Test
    public void theShootersBombsHurtOnceTheirFloorOpens() {
        playStage(6);
        standAt(10, 19); // onto button 0x24
        assertEquals(0x6e, tile(16, 15));
        standAt(15, 20); // under the first shooter
        for (int i = 0; i < 90 && game.player.lives == 3; i++) frames(1);
        assertEquals(2, game.player.lives);
    }

    @Test
    public void aMovingBoardCarriesThePlayer() {
        playStage(3);
        hold(code(Canvas.RIGHT), 38); // to x 238, under the first board
        for (int i = 0; i < 300 && !(PlayerSprite.carrying && game.player.type == 4); i++) {
            // Jumps whenever idle and releases UP after each frame so every jump is a new press;
            // the loop stops once the player is idle while carried.
            if (game.player.type == 4) game.keyPressed(code(Canvas.UP));
            frames(1);
            game.keyReleased(code(Canvas.UP));
        }
        assertTrue(PlayerSprite.carrying);
        int y = game.player.posY;
        frames(10);
        assertNotEquals(y, game.player.posY);
        assertEquals(((ItemSheet) game.enemies.get(0)).posY - 6, game.player.posY);
    }

    @Test
    public void theInGameMenuContinuesOrLeavesToTheMainMenu() {
        playStage(1);
        key(-6);
        // -6 opens the in-game menu (gameState 0), and FIRE on its first row returns to play.
        assertEquals(0, game.gameState);
        press(Canvas.FIRE);
        assertEquals(3, game.gameState);
        game.hideNotify();
        game.showNotify();
        assertEquals(0, game.gameState);
        // Row 3 of the in-game menu leaves to the main menu, where FIRE twice starts a new game.
        for (int i = 0; i < 3; i++) press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(0, game.gameState);
        assertEquals("main", menuScreen());
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals("a new game", 1, game.gameState);
    }
}
