// Stand-in for the purchase prompt of the phone billing service; nothing is sent or charged. It
// answers unpaid: getResult() is 1 only after a test's own call to setPaid(true).
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class MessageBox {
    private static boolean paid;
    private Game game;
    private String code;
    private boolean active;
    private boolean refused;
    private int result;

    public MessageBox(Game game) {
        this.game = game;
    }

    static void setPaid(boolean p) {
        paid = p;
    }

    public void show(String code) {
        this.code = code;
        active = true;
        refused = false;
        result = 0;
    }

    public boolean isActive() {
        return active;
    }

    // Sends nothing in the background, so it never locks.
    public boolean isLocked() {
        return false;
    }

    public String getCode() {
        return code;
    }

    public int getResult() {
        return result;
    }

    public void close() {
        active = false;
    }

    public void handleKey(int key) {
        // A closed box takes only key 7, which opens "07".
        if (!active) {
            if (key == Canvas.KEY_NUM7) show("07");
            return;
        }
        if (key == Canvas.FIRE || key == -6) {
            result = paid ? 1 : 0;
            game.onMessageConfirmed();
            refused = active;
        } else if (key == -7) {
            game.onMessageCancelled();
        }
    }

    public void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 208, 208);
        g.setColor(0xFFFFFF);
        g.setFont(GameUtil.font);
        g.drawString("计费代码 " + code, 104, 70, Graphics.TOP | Graphics.HCENTER);
        g.drawString(refused ? "支付未成功" : "确定键支付", 104, 100, Graphics.TOP | Graphics.HCENTER);
        g.drawString("右软键返回", 104, 130, Graphics.TOP | Graphics.HCENTER);
    }

    // No overlay in play.
    public void drawFrame(Graphics g) {
    }
}
