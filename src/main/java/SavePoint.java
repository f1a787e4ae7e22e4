/*
 * A touchable stage object. Type 1 gets a 22×22 box and the shared save icon. On contact with an
 * active player who has lives left, it deactivates itself, shows panel 8 and adds an explosion at
 * its position. Other type codes keep a zero size and draw nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SavePoint extends GameObject {
    public static Image saveIcon;

    public SavePoint() {
    }

    public SavePoint(int px, int py, int type) {
        activate();
        posX = px;
        posY = py;
        this.type = type;
        switch (type) {
            case 1:
                width = 22;
                height = 22;
                break;
        }
    }

    public static void loadIcon() {
        if (saveIcon == null) saveIcon = GraphicsUtil.loadImage("/images/save.png");
    }

    public void update() {
        onPlayerContact(engine.player);
    }

    public void draw(Graphics g) {
        switch (type) {
            case 1:
                // posY is the bottom edge, so subtracting height gives the top of the icon.
                g.drawImage(saveIcon, camera.relativeX(posX), camera.relativeY(posY) - height, 0);
        }
    }

    private void onPlayerContact(PlayerSprite player) {
        if (player.active && player.lives > 0 && collidesWith(player)) {
            // Deactivating first means the contact fires once, and StageLayer drops the object on
            // its next update.
            deactivate();
            switch (type) {
                case 1:
                    engine.showPanel((byte) 8);
                    break;
            }
            engine.sprites.addExplosion(posX, posY);
        }
    }
}
