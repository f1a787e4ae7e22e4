/*
 * Runs the player character. paint draws the sprite and also advances its movement each frame.
 * handleKeyPress and handleKeyRelease switch the mode held in type: 1 walking, 2 jump, 3 falling,
 * 4 idle, 5 and 8 climbing, 6 grabbing, 7 dive. state holds the facing: walk moves left for 1 and
 * right for 2, and pushBack moves up for 3 and down for 4. Tile and ladder tests go through the
 * inherited camera, and enemy, projectile and explosion work goes through engine. The static
 * carrying and itemCaught flags, together with itemType, track an item taken in the grab mode and
 * later thrown as a Projectile.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite extends GameObject {

    private Image runImage;
    private Image jumpImage;
    private Image climbImage;
    private Image getImage;
    private Image getRunImage;

    /**
     * Remaining hits. resetState sets it to 3, and takeDamage lowers it and deactivates the sprite
     * at zero or below.
     */
    public int lives;
    /**
     * Frames of blinking left. The modes that check it skip drawing while it is a positive
     * multiple of 3, so a value of 25 hides eight frames (24, 21, down to 3) before it reaches
     * zero.
     */
    public int blinkTimer;
    /**
     * Facing stored before a climb or head bump, so it can be put back when the climb ends.
     */
    private int savedState;
    /**
     * Kind of held item, 1 to 3, or -1 when removeHitEnemy found nothing.
     */
    private int itemType;
    /**
     * Vertical velocity used in the jump, dive and fall modes, negative while rising. resetToIdle
     * sets it to 0.
     */
    public int speed;
    /**
     * Set by a left or right press in mid-jump. It makes the jump move sideways and land straight
     * into walking.
     */
    private boolean pendingAction;
    private boolean climbKeyHeld;
    /**
     * These two flags are static, so every PlayerSprite and other classes share them. Only
     * resetState clears both.
     */
    public static boolean carrying;
    public static boolean itemCaught;
    /**
     * Holds x, y, scrollX and scrollY, recorded on each supported idle frame and put back by
     * restoreSavedPosition.
     */
    private int[] savedPosition = new int[4];
    /**
     * The 16 px column (posX / 16) at the moment a dive left a climb. The dive only turns into a
     * head-bump climb once posX / 16 differs from it.
     */
    private int lastColumn;

    public PlayerSprite() {
        if (runImage == null) {
            runImage = GraphicsUtil.loadImage("/images/run.png");
        }
        if (jumpImage == null) {
            jumpImage = GraphicsUtil.loadImage("/images/jump.png");
        }
        if (climbImage == null) {
            climbImage = GraphicsUtil.loadImage("/images/climb.png");
        }
        if (getImage == null) {
            getImage = GraphicsUtil.loadImage("/images/get.png");
        }
        if (getRunImage == null) {
            getRunImage = GraphicsUtil.loadImage("/images/getRun.png");
        }
    }

    /**
     * Full reset for a stage: three lives, a fresh blink and idle mode, then a fixed start point
     * and facing for that stage. Stages 2 and 4 start at x 464 facing left. A stage outside 1 to 9
     * keeps the current position and facing.
     */
    public void spawn() {
        resetState();
        resetToIdle();
        switch (engine.stage) {
            case 1:
                posX = 10;
                posY = 336;
                faceRight();
                break;
            case 2:
                posX = 464;
                posY = 336;
                faceLeft();
                break;
            case 3:
                posX = 10;
                posY = 320;
                faceRight();
                break;
            case 4:
                posX = 464;
                posY = 336;
                faceLeft();
                break;
            case 5:
            case 6:
            case 7:
                posX = 10;
                posY = 336;
                faceRight();
                break;
            case 8:
                posX = 0;
                posY = 304;
                faceRight();
                break;
            case 9:
                posX = 10;
                posY = 336;
                faceRight();
                break;
        }
        // Records the spawn facing so a later restore from savedState gets a left or right value.
        savedState = state;
    }

    /**
     * An x of zero counts as nothing saved, so the restore is skipped. Otherwise the sprite and
     * the camera scroll go back together so the view matches the position.
     */
    public void restoreSavedPosition() {
        if (savedPosition[0] != 0) {
            posX = savedPosition[0];
            posY = savedPosition[1];
            camera.scrollX = savedPosition[2];
            camera.scrollY = savedPosition[3];
        }
    }

    /**
     * activate is called here, so a sprite deactivated by takeDamage comes back on spawn.
     */
    private void resetState() {
        blinkTimer = 25;
        activate();
        lives = 3;
        pendingAction = false;
        climbKeyHeld = false;
        carrying = false;
        itemCaught = false;
    }

    /**
     * Called once per frame. Besides drawing, it runs the movement for the current mode, so the
     * sprite only moves while it is painted. The blink countdown at the end runs in every mode.
     */
    public void paint(Graphics graphics) {
        if (!active) {
            return;
        }

        switch (type) {
            case 1:
                // width and height are set each frame because every mode uses a different frame
                // size, and the carrying frame is one pixel wider than the plain run frame.
                if (itemCaught && itemType != -1) {
                    width = 18;
                    height = 23;
                    // Draws unless blinkTimer is a positive multiple of 3. For example, at 23 and
                    // 22 the frame is shown, and at 21 it is skipped.
                    if (blinkTimer % 3 > 0 || blinkTimer <= 0) {
                        switch (state) {
                            case 1:
                                // Source x is width * frameCount, so frame n sits n frames across
                                // the strip. Facing 1 uses the mirrored draw and facing 2 the
                                // plain one.
                                GraphicsUtil.drawMirrored(graphics, getRunImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                                break;
                            case 2:
                                GraphicsUtil.drawClipped(graphics, getRunImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                                break;
                        }
                    }
                    paintItemIcon(graphics, itemType);
                } else {
                    width = 17;
                    height = 23;
                    switch (state) {
                        case 1:
                            GraphicsUtil.drawMirrored(graphics, runImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                            break;
                        case 2:
                            GraphicsUtil.drawClipped(graphics, runImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                            break;
                    }
                    // Enemy contact is only tested here while no item is held.
                    engine.enemies.checkHeroCollision(this);
                }
                // saveState may switch to falling when nothing is below. walk then moves 6 px
                // toward the facing. Releasing a key ends this mode in handleKeyRelease.
                advanceTimer(2);
                saveState();
                walk();
                break;

            // Each frame speed gains 3, capped at 10, before moveY. Starting from startJump's -16,
            // the speeds run -13, -10, -7, -4, -1, so the sprite rises 35 px and turns down on the
            // sixth frame.
            case 2:
            case 7:
                width = 18;
                height = 23;
                speed += 3;
                if (speed > 10) {
                    speed = 10;
                }
                moveY(speed);
                // A ceiling hit sets speed to 2, so the sprite heads down at once.
                if (camera.bumpCeiling(this)) {
                    speed = 2;
                }
                // The dive always moves sideways, because pendingAction is cleared just before
                // walk. It only catches a new climb through tryBumpHead after leaving the 16 px
                // column it started in.
                if (7 == type) {
                    pendingAction = false;
                    walk();
                    if (lastColumn != posX / 16 && camera.tryBumpHead(this)) {
                        // The facing is saved before the climb mode, and speed and both key flags
                        // are cleared so the climb starts at rest.
                        savedState = state;
                        type = 8;
                        speed = 0;
                        pendingAction = false;
                        climbKeyHeld = false;
                        resetTimer();
                    }
                }
                // Landing and head-bump checks only run at the peak or while descending.
                if (speed >= 0) {
                    // A false checkTileHits means the sprite has landed. It goes idle, or straight
                    // into walking if a direction was pressed in the air.
                    if (!camera.checkTileHits(this)) {
                        if (!pendingAction) {
                            resetToIdle();
                        } else {
                            type = 1;
                            speed = 0;
                            resetTimer();
                        }
                    } else {
                        engine.enemies.checkHeroCollision(this);
                    }
                    if (camera.tryBumpHead(this)) {
                        savedState = state;
                        type = 8;
                        speed = 0;
                        pendingAction = false;
                        climbKeyHeld = false;
                        resetTimer();
                    }
                }
                // Air steering: after a left or right press during the jump, the sprite moves 6 px
                // sideways each frame.
                if (pendingAction) {
                    walk();
                }
                switch (state) {
                    case 1:
                        // Frame 0 is drawn while rising, and the frame at x = width once speed is
                        // zero or more.
                        if (speed < 0) {
                            GraphicsUtil.drawMirrored(graphics, jumpImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, 0, 0, width, height);
                        } else {
                            GraphicsUtil.drawMirrored(graphics, jumpImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, width, 0, width, height);
                        }
                        break;
                    case 2:
                        if (speed < 0) {
                            GraphicsUtil.drawClipped(graphics, jumpImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, 0, 0, width, height);
                        } else {
                            GraphicsUtil.drawClipped(graphics, jumpImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, width, 0, width, height);
                        }
                        break;
                }
                break;

            // Falling uses the descending jump frame and the same gravity of +3, capped at 10.
            // startFall begins at speed 3, so the moves run 6, 9, 10, 10.
            case 3:
                width = 18;
                height = 23;
                switch (state) {
                    case 1:
                        GraphicsUtil.drawMirrored(graphics, jumpImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, width, 0, width, height);
                        break;
                    case 2:
                        GraphicsUtil.drawClipped(graphics, jumpImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, width, 0, width, height);
                        break;
                }
                if (itemCaught) {
                    paintItemIcon(graphics, itemType);
                }
                // Landing is tested before moving, so the frame that lands does not also move
                // down.
                if (!camera.checkTileHits(this)) {
                    resetToIdle();
                } else {
                    speed += 3;
                    if (speed > 10) {
                        speed = 10;
                    }
                    moveY(speed);
                    engine.enemies.checkHeroCollision(this);
                }
                break;

            // Idle draws one fixed frame, plus the item when one is held. saveState then either
            // starts a fall or records the restore point.
            case 4:
                if (itemCaught) {
                    width = 18;
                    height = 23;
                    if (blinkTimer % 3 > 0 || blinkTimer <= 0) {
                        switch (state) {
                            case 1:
                                GraphicsUtil.drawMirrored(graphics, getRunImage, camera.relativeX(posX), camera.relativeY(posY) - height, width, 0, width, height);
                                break;
                            case 2:
                                GraphicsUtil.drawClipped(graphics, getRunImage, camera.relativeX(posX), camera.relativeY(posY) - height, width, 0, width, height);
                                break;
                        }
                    }
                    paintItemIcon(graphics, itemType);
                } else {
                    width = 17;
                    height = 23;
                    if (blinkTimer % 3 > 0 || blinkTimer <= 0) {
                        switch (state) {
                            case 1:
                                GraphicsUtil.drawMirrored(graphics, runImage, camera.relativeX(posX), camera.relativeY(posY) - height, width, 0, width, height);
                                break;
                            case 2:
                                GraphicsUtil.drawClipped(graphics, runImage, camera.relativeX(posX), camera.relativeY(posY) - height, width, 0, width, height);
                                break;
                        }
                    }
                }
                saveState();
                break;

            case 5:
                width = 16;
                height = 23;
                GraphicsUtil.drawClipped(graphics, climbImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                // In climb states, climbKeyHeld is set while the up or down key is held and cleared
                // on release. The climb only advances while it is true.
                if (climbKeyHeld) {
                    advanceTimer(2);
                    if (camera.blockedBelow(this)) {
                        // pushBack moves 6 px up for facing 3 and down for facing 4. This is the
                        // climb step, taken only while blockedBelow is true.
                        pushBack();
                    }
                    if (camera.landOnPlatform(this)) {
                        // savedState holds the facing from before the climb, because faceUp
                        // or faceDown replaced it on entry.
                        state = savedState;
                        resetToIdle();
                    }
                }
                break;

            // Plays the grab until frameCount reaches 1, then asks the enemy list for the enemy
            // hit. A return other than -1 marks the item as caught, and the sprite goes back to
            // idle either way.
            case 6:
                width = 20;
                height = 20;
                if (blinkTimer % 3 > 0 || blinkTimer <= 0) {
                    switch (state) {
                        case 1:
                            GraphicsUtil.drawMirrored(graphics, getImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                            break;
                        case 2:
                            GraphicsUtil.drawClipped(graphics, getImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                            break;
                    }
                }
                if (frameCount >= 1) {
                    itemType = engine.enemies.removeHitEnemy(this);
                    if (itemType != -1) {
                        itemCaught = true;
                    }
                    resetToIdle();
                } else {
                    tick();
                }
                break;

            // This climb is entered from a head bump and moves while touchesSpring holds. Without
            // that, moving down (facing 4) ends the climb and restores the saved facing, while
            // moving up just stays in place.
            case 8:
                width = 16;
                height = 23;
                GraphicsUtil.drawClipped(graphics, climbImage, engine.camera.relativeX(posX), engine.camera.relativeY(posY) - height, width * frameCount, 0, width, height);
                if (climbKeyHeld) {
                    advanceTimer(2);
                    if (camera.touchesSpring(this)) {
                        pushBack();
                    } else if (state == 4) {
                        state = savedState;
                        resetToIdle();
                    }
                }
                break;
        }

        // Counts down to zero and stops there, so a value of 0 means no blinking.
        if (blinkTimer > 0) {
            blinkTimer--;
        }
    }

    /**
     * Draws the held item from its sheet at source x 48, 51 or 16. Which draw call goes with
     * facing 1 differs between the enemy2 sheet and the other two. Any other type draws nothing.
     */
    private void paintItemIcon(Graphics graphics, int type) {
        switch (type) {
            case 1:
                if (state == 1) {
                    // Each icon is drawn 15 px above the player's head, matching the y - 15 offset
                    // used in throwItem.
                    GraphicsUtil.drawClipped(graphics, ItemSheet.enemy1Image, camera.relativeX(posX), camera.relativeY(posY) - height - 15, 48, 0, 16, 17);
                } else {
                    GraphicsUtil.drawMirrored(graphics, ItemSheet.enemy1Image, camera.relativeX(posX), camera.relativeY(posY) - height - 15, 48, 0, 16, 17);
                }
                break;
            case 2:
                if (state == 1) {
                    GraphicsUtil.drawMirrored(graphics, ItemSheet.enemy2Image, camera.relativeX(posX), camera.relativeY(posY) - height - 15, 51, 0, 17, 17);
                } else {
                    GraphicsUtil.drawClipped(graphics, ItemSheet.enemy2Image, camera.relativeX(posX), camera.relativeY(posY) - height - 15, 51, 0, 17, 17);
                }
                break;
            case 3:
                if (state == 1) {
                    GraphicsUtil.drawClipped(graphics, ItemSheet.boxImage, camera.relativeX(posX), camera.relativeY(posY) - height - 15, 16, 0, 16, 16);
                } else {
                    GraphicsUtil.drawMirrored(graphics, ItemSheet.boxImage, camera.relativeX(posX), camera.relativeY(posY) - height - 15, 16, 0, 16, 16);
                }
                break;
        }
    }

    /**
     * When not carrying, a true checkTileHits (nothing underneath) starts a fall. Otherwise, in
     * idle mode only, the position and scroll are stored as the restore point. While carrying, the
     * fall test is skipped entirely.
     */
    private void saveState() {
        if (!carrying && camera.checkTileHits(this)) {
            startFall();
        } else if (type == 4) {
            savedPosition[0] = posX;
            savedPosition[1] = posY;
            savedPosition[2] = camera.scrollX;
            savedPosition[3] = camera.scrollY;
        }
    }

    /**
     * Leaves a fall that is already under way at its current speed; only a new fall starts at 3.
     */
    private void startFall() {
        if (type != 3) {
            type = 3;
            speed = 3;
        }
    }

    /**
     * Creates a Projectile 15 px above the given point, matching the icon drawn in paintItemIcon,
     * and copies the player's facing into it. Types 1 and 2 start elapsed at -10. The box starts
     * at -12 with the highest speed, 7.
     */
    private void throwItem(int x, int y) {
        Projectile projectile = new Projectile();
        projectile.type = itemType;
        switch (itemType) {
            case 1:
                projectile.posX = x;
                projectile.posY = y - 15;
                projectile.width = 16;
                projectile.height = 17;
                projectile.elapsed = -10;
                projectile.speed = 5;
                break;
            case 2:
                projectile.posX = x;
                projectile.posY = y - 15;
                projectile.width = 16;
                projectile.height = 17;
                projectile.elapsed = -10;
                projectile.speed = 6;
                break;
            case 3:
                projectile.posX = x;
                projectile.posY = y - 15;
                projectile.width = 16;
                projectile.height = 16;
                projectile.elapsed = -12;
                projectile.speed = 7;
                break;
        }
        projectile.state = state;
        engine.projectiles.add(projectile);
    }

    /**
     * Moves 6 px only when camera.moveHorizontally allows it for the facing, and keeps x within 0
     * to 480. For example, at x 476 a right step would reach 482, so no step is taken; a left step
     * needs x of at least 6.
     */
    private void walk() {
        if (camera.moveHorizontally(this, state)) {
            switch (state) {
                case 1:
                    if (posX >= 6) {
                        moveX(-6);
                    }
                    break;
                case 2:
                    if (posX + 6 <= 480) {
                        moveX(6);
                    }
                    break;
            }
        }
    }

    /**
     * Left and right facings do nothing here; only the climb facings move.
     */
    private void pushBack() {
        switch (state) {
            case 3:
                moveY(-6);
                break;
            case 4:
                moveY(6);
                break;
        }
    }

    /**
     * Ignored once inactive, so further hits after death do not repeat the miss. A hit that leaves
     * lives at 0 or less ends the player through engine.onHitMiss and an explosion at its
     * position. Otherwise the blink restarts at 25 frames.
     */
    public void takeDamage(int amount) {
        if (!active) {
            return;
        }
        engine.setFlashRed();
        lives -= amount;
        if (lives <= 0) {
            engine.onHitMiss();
            deactivate();
            engine.sprites.addExplosion(posX, posY);
        } else {
            blinkTimer = 25;
        }
    }

    /**
     * Enters idle with the frame timer and speed zeroed. The facing is kept.
     */
    public void resetToIdle() {
        type = 4;
        resetTimer();
        speed = 0;
    }

    /**
     * Keys only act in the jump, idle and climb modes; the walking, falling, dive and grab modes
     * ignore them. Both the direction keys and the number pad are accepted.
     */
    public void handleKeyPress(int key) {
        if (!active) {
            return;
        }
        switch (type) {
            case 2:
                switch (key) {
                    case Canvas.LEFT:
                    case Canvas.KEY_NUM4:
                        faceLeft();
                        pendingAction = true;
                        break;
                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6:
                        faceRight();
                        pendingAction = true;
                        break;
                }
                break;
            case 4:
                switch (key) {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        // Holding an item blocks both climbing up and jumping.
                        if (itemCaught) {
                            return;
                        }
                        // tryStepUp with 3 tests whether a climb up is possible. The facing is
                        // saved before faceUp overwrites it. If no climb is possible, the key
                        // jumps instead.
                        if (camera.tryStepUp(this, 3)) {
                            savedState = state;
                            startClimb();
                            faceUp();
                        } else {
                            startJump();
                        }
                        break;
                    case Canvas.LEFT:
                    case Canvas.KEY_NUM4:
                        faceLeft();
                        type = 1;
                        break;
                    case Canvas.RIGHT:
                    case Canvas.KEY_NUM6:
                        faceRight();
                        type = 1;
                        break;
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        // Down only climbs when nothing is held and tryStepUp allows direction 4;
                        // otherwise the key does nothing.
                        if (carrying || itemCaught) {
                            return;
                        }
                        if (camera.tryStepUp(this, 4)) {
                            savedState = state;
                            startClimb();
                            faceDown();
                        }
                        break;
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        // With carrying set, fire enters the grab mode. With an item caught, it
                        // throws the item and clears the flag.
                        if (carrying) {
                            carrying = false;
                            type = 6;
                        } else if (itemCaught) {
                            itemCaught = false;
                            throwItem(posX, posY);
                        }
                        break;
                    // Keys 1 and 3 dive up and to the left or right, using startDive's speed of
                    // -16.
                    case Canvas.KEY_NUM1:
                        startDive();
                        faceLeft();
                        break;
                    case Canvas.KEY_NUM3:
                        startDive();
                        faceRight();
                        break;
                }
                break;
            case 5:
            case 8:
                switch (key) {
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        climbKeyHeld = true;
                        faceUp();
                        break;
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        climbKeyHeld = true;
                        faceDown();
                        break;
                    case Canvas.KEY_NUM1:
                        // The column is recorded so the dive ignores head bumps until it reaches
                        // another 16 px column.
                        lastColumn = posX / 16;
                        startDive();
                        faceLeft();
                        break;
                    case Canvas.KEY_NUM3:
                        lastColumn = posX / 16;
                        startDive();
                        faceRight();
                        break;
                }
                break;
        }
    }

    /**
     * A speed of -16 gives the 35 px rise traced in paint. pendingAction is cleared so steering
     * needs a fresh press.
     */
    private void startJump() {
        pendingAction = false;
        type = 2;
        speed = -16;
        resetTimer();
    }

    private void startDive() {
        pendingAction = false;
        type = 7;
        speed = -16;
        resetTimer();
    }

    /**
     * climbKeyHeld starts true because the key that began the climb is still down.
     */
    private void startClimb() {
        type = 5;
        climbKeyHeld = true;
        resetTimer();
    }

    /**
     * startJump runs first so the mode and flags are set before the speed is raised. From -20 the
     * sprite rises 57 px (17, 14, 11, 8, 5, 2) before it turns down.
     */
    public void startHighJump() {
        startJump();
        speed = -20;
    }

    /**
     * Any key release, not only the key that was pressed, ends walking, air steering or climb
     * motion.
     */
    public void handleKeyRelease(int key) {
        if (!active) {
            return;
        }
        switch (type) {
            case 1:
                resetToIdle();
                break;
            case 2:
                pendingAction = false;
                break;
            case 5:
            case 8:
                climbKeyHeld = false;
                break;
        }
    }
}
