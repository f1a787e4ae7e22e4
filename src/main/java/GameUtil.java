/*
 * Shared helpers for the 208×208 screen: a small system font, a table of publisher contact lines,
 * a timed wait, text drawing with marker characters, clipped and mirrored image drawing, and a
 * bounded random int. All positions are centred or clipped against the full 208-pixel width.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtil {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Random random = new Random();

    public final static String[] messages = {"发行商:样例公司",
            "客服电话:", "000-00000000",
            "客服邮箱:", "support@publisher.example",
            "网址:publisher.example"
    };

    private GameUtil() {
    }

    /**
     * Sleeps for up to millis by waiting on lock's monitor, so a notify on the same object ends
     * the wait early. An interruption is ignored.
     */
    public static void waitFor(long millis, Object lock) {
        synchronized (lock) {
            try {
                lock.wait(millis);
            } catch (InterruptedException e) {
            }
        }
    }

    // Lines containing "T" are centred without their first character; lines containing "D" drop their first two
    public static void drawTextBlock(Graphics g, String[] lines, int start, int end, int marginY) {
        // Spaces lines evenly between marginY and 208 - marginY. Example: marginY 20 with 4 lines
        // gives (208 - 40) / 4 = 42 px. An empty range, end equal to start, divides by zero.
        int lineSpacing = (208 - (marginY << 1)) / (end - start);
        int i = start;
        int index = 0;
        // One shared left edge centres the widest line, measured after the same marker stripping.
        // Lines marked D and unmarked lines start at this edge.
        int left = (208 - maxStringWidth(lines, i, end, font)) / 2;
        // 16711680 is 0xFF0000, so the text is red. Anchor 0 places each string by its top-left
        // corner.
        g.setColor(16711680);
        g.setFont(font);
        // Stops at whichever of end or lines.length comes first. The spacing stays based on end -
        // start.
        while ((i < end) && (i < lines.length)) {
            if (lines[i].indexOf("T") != -1) {
                String s = lines[i].substring(1, lines[i].length());
                g.drawString(s, (208 - font.stringWidth(s)) / 2, marginY + index * lineSpacing, 0);
            } else if (lines[i].indexOf("D") != -1) g.drawString(lines[i].substring(2, lines[i].length()), left, marginY + index * lineSpacing, 0);
            else g.drawString(lines[i], left, marginY + index * lineSpacing, 0);
            i++;
            index++;
        }
    }

    public static final void drawLines(Graphics g, String[] lines, int startY) {
        // Lines are stacked one font height apart from startY. They share a left edge that centres
        // the widest line.
        int lineHeight = font.getHeight();
        int i = 0;
        int offsetY = 0;
        g.setColor(16711680);
        g.setFont(font);
        int left = (208 - maxStringWidth(lines, i, lines.length, font)) / 2;
        while (i < lines.length) {
            g.drawString(lines[i], left, startY + offsetY * lineHeight, 0);
            i++;
            offsetY++;
        }
    }

    public static final int maxStringWidth(String[] lines, int start, int end, Font f) {
        int w = 0;
        int r = 0;
        // Widths use the same stripping as drawTextBlock: the first character is removed from T
        // lines and the first two from D lines.
        for (int i = start; (i < end) && (i < lines.length); i++) {
            if (lines[i].indexOf("T") != -1) w = f.stringWidth(lines[i].substring(1, lines[i].length()));
            else if (lines[i].indexOf("D") != -1) w = f.stringWidth(lines[i].substring(2, lines[i].length()));
            else w = f.stringWidth(lines[i]);
            if (w > r) r = w;
        }
        return r;
    }

    public static final void drawClipped(Graphics g, Image img, int x, int y, int sx, int sy, int w, int h) {
        // Shifts the image so that source pixel (sx, sy) lands at (x, y), with only a w×h window
        // visible. The clip is then reset to the whole screen.
        g.setClip(x, y, w, h);
        g.drawImage(img, x - sx, y - sy, 0);
        g.setClip(0, 0, 208, 208);
    }

    // Draws the region mirrored horizontally, one pixel column at a time
    public static final void drawMirrored(Graphics g, Image img, int x, int y, int sx, int sy, int n, int height) {
        for (int i = 0; i < n; i++) {
            g.setClip(x + i, y, 1, height);
            // Column i shows source column sx + n - 1 - i. With sx 10 and n 3, screen columns x,
            // x+1 and x+2 show source columns 12, 11 and 10.
            g.drawImage(img, x + i - sx - n + i + 1, y - sy, 0);
        }
        g.setClip(0, 0, 208, 208);
    }

    public static final int randomInt(int min, int max) {
        // The remainder lies between -(range-1) and range-1, so abs gives 0 to range-1. For
        // example, min 2 and max 5 yield 2 to 5.
        return Math.abs(random.nextInt() % (max - min + 1)) + min;
    }

    public static final void log(String message) {
    }
}
