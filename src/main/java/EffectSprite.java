/*
 * Shows short animated effects (explosion, door opening, bullet impact), chosen by a type code.
 * The constructor sets the frame size for each type, update steps the animation and ends it, and
 * draw cuts the current frame from a horizontal strip shared by every instance. loadImages must
 * run before any draw, since the static strips start null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 精灵特效
public class EffectSprite extends GameObject {
  private static Image explodeImage;
  private static Image bulletExplodeImage;
  private static Image doorImage;

  public EffectSprite() {}

  /**
   * A type other than 1 to 3 keeps the size GameObject gives it, and neither update nor draw does
   * anything for it.
   */
  public EffectSprite(int xA, int yA, int typeA) {
    activate();
    posX = xA;
    posY = yA;
    type = typeA;
    switch (type) {
      case 1: // 爆炸
        width = 21;
        height = 27;
        resetTimer();
        break;
      case 2: // 开门
        width = 32;
        height = 32;
        break;
      case 3: // 子弹特效
        width = 28;
        height = 29;
        break;
    }
  }

  /**
   * The null checks mean repeated calls load each strip only once for all sprites.
   */
  public static void loadImages() {
    if (explodeImage == null) {
      explodeImage = GraphicsUtil.loadImage("/images/explode.png");
    }
    if (doorImage == null) {
      doorImage = GraphicsUtil.loadImage("/images/door.png");
    }
    if (bulletExplodeImage == null) {
      bulletExplodeImage = GraphicsUtil.loadImage("/images/bulletExplode.png");
    }
  }

  public void update() {
    // frameCount帧索引
    switch (type) {
      // An explosion deactivates once frameCount reaches 3, so its frame indices run from 0 to 2.
      case 1:
        if (frameCount >= 3) {
          deactivate();
        } else {
          tick();
        }
        break;
      case 2:
        // The door never deactivates here. onDoorOpened runs only on the update where frameCount
        // equals 4.
        if (frameCount <= 2) {
          tick();
        } else {
          if (frameCount >= 4) {
            if (frameCount == 4) {
              engine.onDoorOpened();
            }
          }
          tick();
        }
        break;
      // A bullet effect ends at 2, so only indices 0 and 1 are used.
      case 3:
        if (frameCount >= 2) {
          deactivate();
        } else {
          tick();
        }
        break;
    }
  }

  public void draw(Graphics g) {
    switch (type) {
      case 1:
        // Subtracting height puts posY at the sprite's bottom edge; the source x is width times
        // frameCount, so explosion frame 2 starts at 42.
        GameUtil
            .drawClipped(g, explodeImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
        break;
      case 2:
        // The door uses two strip cells: x 0 while frameCount is at most 2, then x 32 from then
        // on.
        if (frameCount <= 2) {
          GameUtil.drawClipped(g, doorImage, camera.relativeX(posX), camera.relativeY(posY), width * 0, 0, width, height);
        } else {
          GameUtil.drawClipped(g, doorImage, camera.relativeX(posX), camera.relativeY(posY), width, 0, width, height);
        }
        break;
      case 3:
        GameUtil
            .drawClipped(g, bulletExplodeImage, camera.relativeX(posX), camera.relativeY(posY) - height, width * frameCount, 0, width, height);
        break;
    }
  }
}
