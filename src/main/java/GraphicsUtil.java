/*
 * Image helpers for the 208×208 screen: clipped and mirrored drawing that works like GameUtil's,
 * plus resource image loading that returns null on failure.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    public static final void drawClipped(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, 0);
        g.setClip(0, 0, 208, 208);
    }

    // Draws the region mirrored horizontally, one pixel column at a time
    public static final void drawMirrored(Graphics g, Image img, int x, int y, int sx, int sy, int n, int height) {
        for (int i = 0; i < n; i++) {
            g.setClip(x + i, y, 1, height);
            g.drawImage(img, x + i - sx - n + i + 1, y - sy, 0);
        }
        g.setClip(0, 0, 208, 208);
    }

    public static Image loadImage(String path) {
        Image img = null;
        // Drops the first seven characters, the length of "/images", so "/images/save.png" loads
        // as "/save.png".
        if (path.indexOf("/images") != -1) path = path.substring(7);
        try {
            img = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("path").append(path).toString());
        }
        return img;
    }
}
