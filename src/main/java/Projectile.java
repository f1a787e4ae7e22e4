/*
 * A game object that moves each update, is drawn from item sheets according to its type, and is
 * removed on contact. Types 1 to 3 fall faster each update while moving sideways by speed, toward
 * negative x when state is 1; type 5 falls at the fixed rate held in elapsed. After each move
 * checkStanding tests the stage, while collideWith and checkHits test the player and a list of
 * targets; each of them ends the projectile with deactivate on contact.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Moving object that falls under gravity and collides with the player,
 * with hit targets and with the stage.
 */
public class Projectile extends GameObject {

    // Horizontal speed
    public int speed;
    // Vertical velocity accumulator for a simple gravity effect
    public int elapsed;

    public Projectile() {
        active = true;
    }

    public void update() {
        switch (type) {
            case 1:
                // elapsed grows by 3 and is this update's fall distance, so from 0 the projectile
                // falls 3, 6 and 9 pixels, 18 in total after three updates.
                elapsed += 3;
                moveY(elapsed);
                if (state == 1) {
                    moveX(-speed);
                } else {
                    moveX(speed);
                }
                checkStanding();
                break;
            case 2:
                elapsed += 3;
                moveY(elapsed);
                if (state == 1) {
                    moveX(-speed);
                } else {
                    moveX(speed);
                }
                checkStanding();
                break;
            case 3:
                elapsed += 3;
                moveY(elapsed);
                if (state == 1) {
                    moveX(-speed);
                } else {
                    moveX(speed);
                }
                checkStanding();
                break;
            case 5:
                // Moves straight down without accelerating
                moveY(elapsed);
                checkStanding();
                break;
        }
    }

    /**
     * Frames are cut at fixed offsets: type 1 at source x 48 (16 by 17), type 2 at x 51 (17 by 17)
     * and type 3 at x 16 (16 by 16); state picks the plain or the mirrored call.
     */
    public void draw(Graphics g) {
        switch (type) {
            case 1:
                // The frame's top is placed 15 pixels above the object's top edge, posY - height.
                if (state == 1) {
                    // Facing left
                    GraphicsUtil.drawClipped(g, ItemSheet.enemy1Image,
                            camera.relativeX(posX),
                            camera.relativeY(posY) - height - 15,
                            48 + 0,   // animation frame
                            0,
                            16,
                            17);
                } else {
                    // Facing right
                    GraphicsUtil.drawMirrored(g, ItemSheet.enemy1Image,
                            camera.relativeX(posX),
                            camera.relativeY(posY) - height - 15,
                            48 + 0,
                            0,
                            16,
                            17);
                }
                break;
            case 2:
                // Type 2 pairs the calls the other way round, using the mirrored frame when state
                // is 1.
                if (state == 1) {
                    GraphicsUtil.drawMirrored(g, ItemSheet.enemy2Image,
                            camera.relativeX(posX),
                            camera.relativeY(posY) - height - 15,
                            51 + 0,
                            0,
                            17,
                            17);
                } else {
                    GraphicsUtil.drawClipped(g, ItemSheet.enemy2Image,
                            camera.relativeX(posX),
                            camera.relativeY(posY) - height - 15,
                            51 + 0,
                            0,
                            17,
                            17);
                }
                break;
            case 3:
                if (state == 1) {
                    GraphicsUtil.drawClipped(g, ItemSheet.boxImage,
                            camera.relativeX(posX),
                            camera.relativeY(posY) - height - 15,
                            16 + 0,
                            0,
                            16,
                            16);
                } else {
                    GraphicsUtil.drawMirrored(g, ItemSheet.boxImage,
                            camera.relativeX(posX),
                            camera.relativeY(posY) - height - 15,
                            16 + 0,
                            0,
                            16,
                            16);
                }
                break;
            case 5:
                // Type 5 draws the whole image at the top edge, without the 15-pixel lift.
                g.drawImage(ItemSheet.enemy3Image,
                        camera.relativeX(posX),
                        camera.relativeY(posY) - height,
                        0);
                break;
        }
    }

    public void collideWith(PlayerSprite sprite) {
        // Box overlap test in which posY is each object's bottom edge and posY - height its top;
        // an inactive player or one with no lives left is ignored.
        if (sprite.active && sprite.lives > 0
                && sprite.posX + sprite.width > posX
                && sprite.posX < posX + width
                && sprite.posY - sprite.height < posY
                && sprite.posY > posY - height) {
            // Any overlap removes the projectile, but damage is dealt only while the player's
            // blinkTimer is 0 or less.
            deactivate();
            if (sprite.blinkTimer <= 0) {
                sprite.takeDamage(1);
            }
        }
    }

    /**
     * A hit costs the target one health and spawns a bullet effect at the target's position.
     */
    private boolean tryHit(ItemSheet sheet) {
        if (sheet.checkShotHit(this)) {
            sheet.health--;
            engine.sprites.addBulletEffect(sheet.posX, sheet.posY);
            this.deactivate();
            return true;
        }
        return false;
    }

    public void checkHits(Vector list) {
        // Stops at the first active target hit, so one call damages at most one target.
        for (int i = 0; i < list.size(); i++) {
            ItemSheet sheet = (ItemSheet) list.elementAt(i);
            if (sheet.active && tryHit(sheet)) {
                return;
            }
        }
    }

    /**
     * Runs after both moves, so the new position is tested. Touching the stage removes the
     * projectile and spawns an explosion where it stopped.
     */
    private void checkStanding() {
        if (camera.snapToGround(this)) {
            this.deactivate();
            engine.sprites.addExplosion(posX, posY);
        }
    }
}
