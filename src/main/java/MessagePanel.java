/*
 * Shows a text box for game hints. setMessage picks lines from a message code, and code 5 also
 * reads game.stage to name the level. paint draws the current page centred on screen, and advance
 * steps through the pages. lines holds pages of text lines, and every message set here has exactly
 * one page.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessagePanel {
  private byte code;
  private byte pageIndex;
  private String[][] lines;
  private Font font = GameUtil.font;
  private Game game;

  public MessagePanel(Game gameA) {
    game = gameA;
  }

  /**
   * A code outside 1 to 12, or code 5 with a stage outside 1 to 9, leaves lines as it was, but
   * pageIndex is still reset to 0.
   */
  public void setMessage(byte codeA) {
    code = codeA;
    switch (code) {
      case 1:
        lines = new String[][] { { "保存游戏成功。" } };
        break;
      case 2:
        lines = new String[][] { { "跳起踩踏按钮", "可以触发机关" } };
        break;
      case 3:
        lines = new String[][] { { "收集三个箱子", "过关后就有机", "会获得奖励" } };
        break;
      case 4:
        lines = new String[][] { { "D2继续前进吧!" } };
        break;

      case 5:
        switch (game.stage) {
          case 1:
            lines = new String[][] { { "T迷幻大陆", "拿到钥匙打开", "门，游戏过关" } };
            break;
          case 2:
            lines = new String[][] { { "T暮色森林", "救出恐龙宝宝", "拿到钥匙过关" } };
            break;
          case 3:
            lines = new String[][] { { "T燃烧平原", "拿到钥匙打开", "门，游戏过关" } };
            break;
          case 4:
            lines = new String[][] { { "T恶魔之谷", "救出恐龙宝宝", "拿到钥匙过关" } };
            break;
          case 5:
            lines = new String[][] { { "T恶魔之森", "拿到钥匙打开", "门，游戏过关" } };
            break;
          case 6:
            lines = new String[][] { { "T幽冥密林", "拿到钥匙打开", "门，游戏过关" } };
            break;
          case 7:
            lines = new String[][] { { "T死亡沼泽", "救出恐龙宝宝", "拿到钥匙过关" } };
            break;
          case 8:
            lines = new String[][] { { "T魑魅之渊", "救出恐龙宝宝", "拿到钥匙过关" } };
            break;
          case 9:
            lines = new String[][] { { "T龙的归宿", "救出恐龙宝宝", "拿到钥匙过关" } };
            break;
        }
        break;
      case 6:
        lines = new String[][] { { "跳起踏在弹簧", "上，可以跳到", "上面的高台" } };
        break;
      case 7:
        lines = new String[][] { { "没有拿到钥匙", "无法打开门" } };
        break;

      case 8:
        lines = new String[][] { { "恭喜你，成功", "营救恐龙宝宝" } };
        break;
      case 9:
        lines = new String[][] { { "不能过关，还", "有营救任务没", "有完成" } };
        break;
      case 10:
        lines = new String[][] { { "很遗憾你没有", "获得奖励，下", "次继续努力" } };
        break;
      case 11:
        lines = new String[][] { { "恭喜你获得奖", "励一条生命" } };
        break;
      case 12:

        lines = new String[][] { { "获得抽奖机会", "左右键选箱子", "确定键看结果" } };
        break;
    }
    pageIndex = 0;
  }

  /**
   * setMessage must be called first, because lines stays null until then.
   */
  public void paint(Graphics g) {
    drawMessage(g, lines);
  }

  /**
   * Fills the box black and then draws a white outline, both with 10-pixel corner arcs.
   */
  private void drawBox(Graphics g, int x, int y, int w, int h) {
    g.setColor(0);
    g.fillRoundRect(x, y, w, h, 10, 10);
    g.setColor(0xffffff);
    g.drawRoundRect(x, y, w, h, 10, 10);
  }

  private void drawMessage(Graphics g, String[][] strings) {
    // The box is one line taller than the page's line count, which gives it padding; with a
    // 12-pixel font and three lines, h is 48.
    int h = font.getHeight() * strings[pageIndex].length + font.getHeight();
    // The width comes from a fixed reference string, so every box has the same width whatever its
    // text.
    int w = font.stringWidth("成这次的任务你") + 20;
    int x = (game.SCREEN_WIDTH - w) / 2;
    // y centres the same height used for h, so the box sits in the middle of the screen
    // vertically.
    int y = (game.SCREEN_HEIGHT - font.getHeight() * (strings[pageIndex].length + 1)) / 2;
    drawBox(g, x, y, w, h);

    // Text starts half a line below the box top, which leaves half a line of margin above and
    // below; in the 48-pixel example the text spans y+6 to y+42.
    GameUtil.drawTextBlock(g, strings[pageIndex], 0, strings[pageIndex].length, y + font.getHeight() / 2);
  }

  /**
   * Returns false on the last page and leaves pageIndex there.
   */
  public boolean advance() {
    // For these single-page messages lines.length - 1 is 0, so this returns false on the first
    // call.
    if (pageIndex >= lines.length - 1) {
      return false;
    } else {
      pageIndex++;
    }
    return true;
  }
}
