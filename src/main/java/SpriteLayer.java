/*
 * Holds the effect sprites. Each drawSprites call first updates every sprite and drops any that
 * turned inactive, then draws the rest. The add methods create an EffectSprite with type code 1, 3
 * or 2 at the given point.
 */
import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends EntityList {
    public SpriteLayer() {
        EffectSprite.loadImages();
    }

    public void updateSprites() {
        int i = 0;
        while (i < size()) {
            EffectSprite sprite = (EffectSprite) get(i);
            sprite.update();
            // i advances only for kept sprites, so after removeAt the entry now at i is updated
            // next.
            if (sprite.active) i++;
            else removeAt(i);
        }
    }

    public void drawSprites(Graphics g) {
        updateSprites();
        for (int i = 0; i < size(); i++) {
            EffectSprite sprite = (EffectSprite) get(i);
            sprite.draw(g);
        }
    }

    private void addSprite(EffectSprite sprite) {
        add(sprite);
    }

    public void addExplosion(int px, int py) {
        addSprite(new EffectSprite(px, py, 1));
    }

    public void addBulletEffect(int px, int py) {
        addSprite(new EffectSprite(px, py, 3));
    }

    public void addDoor(int px, int py) {
        addSprite(new EffectSprite(px, py, 2));
    }
}
