/*
 * Draws and drives a fixed 208 by 208 menu system: a timed splash screen, main menu, in-game menu,
 * settings, help pages, an about page and a stage chooser. The state field picks what paint draws
 * and how handleKey reacts. handleKey moves the cursor for the current screen, then applies
 * confirm and cancel, and passes game-level actions to handleAction, which forwards most of them
 * to the Game listener through switchScreen. At the start of each paint, loadImages reloads any of
 * its six images that is null, so images dropped by releaseImages come back on the next paint.
 * Saved progress caps which stages may be picked.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles all menu drawing and key events.
 */
public class GameMenu {

    // Button sets for drawButtons
    private final byte BUTTONS_OK = 1;
    private final byte BUTTONS_BACK = 2;
    /**
     * BUTTONS_BOTH makes drawButtons draw the confirm cell in the bottom-left corner and the back
     * cell in the bottom-right corner together.
     */
    private final byte BUTTONS_BOTH = 3;

    // Menu screen states
    private final byte STATE_SPLASH = 1;
    private final byte STATE_MAIN = 2;
    private final byte STATE_SETTINGS = 3;
    private final byte STATE_HELP = 4;
    /**
     * handleKey never enters this state directly; it is set by handleAction, or restored through
     * previousState after settings or help.
     */
    private final byte STATE_GAME_MENU = 5;
    /**
     * Entered only from main menu item 0, and cancel from here always returns to STATE_MAIN.
     */
    private final byte STATE_STAGE_CHOICE = 6;
    private final byte STATE_ABOUT = 7;

    /**
     * The menu starts on the splash screen. It moves to STATE_MAIN after 25 paints or on the first
     * key press.
     */
    private int state = STATE_SPLASH;

    // Menu item states
    private int selectedIndex; // main menu selection
    private Image mainImage;   // main menu image
    private Image gameImage;   // in game menu image
    private Image setImage;    // settings menu image

    // Buttons
    private Image buttonImage;

    /**
     * Fixed screen size in pixels; all layout below centers against these values rather than the
     * canvas size.
     */
    private final int width = 208;
    private final int height = 208;

    private final Font font = GameUtil.font;

    /**
     * Cursor in the two-row settings menu: confirming row 0 turns sound on and row 1 turns it off,
     * while cancel resets the cursor to match soundOn.
     */
    private int setSelection;
    /**
     * Read by the game through isSoundOn, and changed only by confirming in settings.
     */
    private boolean soundOn = true;
    /**
     * False shows the three-row help menu and true shows the chosen topic's text; while true the
     * background scroll is frozen.
     */
    private boolean helpOpen = false;

    /**
     * Help topic index (0 story, 1 controls, 2 game text), which also serves as the help-menu
     * cursor and is reset to 0 when the help menu is cancelled.
     */
    private int helpPage = 0;
    private Image helpImage;
    private Game listener;
    /**
     * Screen that settings and help return to on confirm or cancel; set to STATE_MAIN or
     * STATE_GAME_MENU when one of them is opened.
     */
    private int previousState;

    // Various help pages
    private final String[] controlsText = {
        "T菜单操作",
        "上/下键：移动光标",
        "左软/确定键：确定",
        "右软键：返回",
        "T游戏操作",
        "4/左键：左移主角",
        "6/右键：右移主角",
        "2/上键：跳起或爬梯",
        "1/3键：主角斜跳",
        "8/下键：爬梯",
        "5键：抓起敌人，投掷",
        "敌人或者丢弃道具",
        "左软键：调出菜单"
    };

    private final String[] storyText = {
        "6500万年前的白垩纪",
        "晚期，史前大陆上生",
        "活着许多禽龙，他们",
        "被誉为史前宝贝。一",
        "天，一只为了禽龙宝",
        "宝不幸和家人走失，",
        "为了找回禽龙宝宝，",
        "禽龙妈妈追寻着禽龙",
        "宝宝的气息，在史前",
        "九块大陆上展开历险。"
    };

    private final String[] gameText = {
        "玩家踏在不同颜色的",
        "按钮上触发不同的机",
        "关，跳起踩在敌人的",
        "头上，按下5键或者",
        "确定键可以将敌人举",
        "起，再次按下5键或",
        "者确定键可以将敌人",
        "投掷出去。游戏共分",
        "9关，过关后自动保",
        "存，进入游戏时，玩",
        "家可以选择保存的任",
        "何关次。"
    };

    /**
     * Page within the open help topic, kept at 0 or 1 by handleKey and reset to 0 whenever a topic
     * is opened.
     */
    private int textPage = 0;
    /**
     * Passed to GameUtil.drawTextBlock as the line spacing for all help and about text.
     */
    private final int lineHeight = 30;
    /**
     * Page of the about text, reset to 0 each time the about screen is entered.
     */
    private int infoPage = 0;

    /**
     * Background tile offset, advanced by 2 per scrolling drawBackground call and wrapped to 0 at
     * 32, so it stays between 0 and 30.
     */
    private int scrollOffset;
    private Image boardImage;   // row background for the menu panels
    /**
     * Tile that drawBackground repeats on a 32-pixel grid.
     */
    private Image menuBackImage;

    private Image splashImage;
    /**
     * Counts splash paints; it drives the prompt blink and the switch to STATE_MAIN at 25.
     */
    private int splashFrames = 0;

    /**
     * Stage shown in the stage chooser; handleKey moves it only between 1 and unlockedLevels.
     */
    private int level = 1;
    /**
     * Refreshed by loadProgress in the constructor and again when the main-menu action runs.
     */
    private int unlockedLevels = 1; // value read from the saved progress

    /**
     * Creates the menu system bound to the given listener.
     */
    public GameMenu(Game listener) {
        this.listener = listener;
        // Menu images are in place before any paint; the button strip and splash image are loaded
        // only here, since loadImages does not cover them.
        loadImages();
        buttonImage = GraphicsUtil.loadImage("/images/button.png");
        splashImage = GraphicsUtil.loadImage("/images/splash.png");
        loadProgress();
    }

    private void loadProgress() {
        unlockedLevels = new SaveManager().readValue();
    }

    private void releaseImages() {
        // Called before control passes to the game; the next paint brings these images back
        // through loadImages.
        mainImage  = null;
        gameImage  = null;
        setImage   = null;
        helpImage  = null;
        boardImage = null;
        // buttonImage and menuBackImage remain loaded
    }

    /**
     * Each loop calls GraphicsUtil.loadImage again until it returns a non-null image, so the draw
     * methods can use these fields without null checks; images already held are left as they are.
     */
    private void loadImages() {
        while (mainImage == null) {
            mainImage = GraphicsUtil.loadImage("/images/main.png");
        }
        while (gameImage == null) {
            gameImage = GraphicsUtil.loadImage("/images/game.png");
        }
        while (setImage == null) {
            setImage = GraphicsUtil.loadImage("/images/set.png");
        }
        while (helpImage == null) {
            helpImage = GraphicsUtil.loadImage("/images/help.png");
        }
        while (boardImage == null) {
            boardImage = GraphicsUtil.loadImage("/images/board.png");
        }
        while (menuBackImage == null) {
            menuBackImage = GraphicsUtil.loadImage("/images/menuBack.png");
        }
    }

    /**
     * Draws the background, then one unselected 21-pixel strip from the top of boardImage behind
     * each row, then the highlighted strip from source y 21 over the selected row. With startX 46
     * the strips sit at x 45, and each starts 5 pixels above its row so the 13-pixel label fits
     * inside it.
     */
    private void drawPanel(Graphics g, int startX, int startY, int spacing, int rows, int selIndex) {
        drawBackground(g);
        int baseX = startX + 16;
        for (int i = 0; i < rows; i++) {
            GameUtil.drawClipped(g, boardImage, baseX - 17, startY + i * spacing - 5, 0, 0, boardImage.getWidth(), 21);
        }
        GameUtil.drawClipped(g, boardImage, baseX - 17, startY + selIndex * spacing - 5, 0, 21, boardImage.getWidth(), 21);
    }

    /**
     * Tiles are shifted up and left by scrollOffset mod 32, and eight tiles per axis (positions 0
     * to 224) still reach past the 208-pixel edge at the largest shift of 30.
     */
    public void drawBackground(Graphics g) {
        g.setClip(0, 0, width, height);
        for (int y = 0; y * 32 < 240; y++) {
            for (int x = 0; x * 32 < 240; x++) {
                g.drawImage(menuBackImage, x * 32 - (scrollOffset % 32), y * 32 - (scrollOffset % 32), 0);
            }
        }
        // scroll background only for certain states
        if (state != STATE_ABOUT && !(state == STATE_HELP && helpOpen) && state != STATE_STAGE_CHOICE) {
            // Advances 2 pixels per call. An open help page calls drawBackground twice per paint
            // (drawHelp, then the topic method), and the stage chooser and about screens also
            // freeze it, so the scroll never moves twice in one paint.
            scrollOffset += 2;
            if (scrollOffset >= 32) {
                scrollOffset = 0;
            }
        }
    }

    private void drawMainMenu(Graphics g, int x, int y) {
        final int spacing = 25;
        // Centers five rows of spacing 25: (208 - 125) / 2 = 41, so the rows start at 41, 66, 91,
        // 116 and 141.
        int startY = (height - spacing * 5) / 2;
        drawPanel(g, 46, startY, spacing, 5, selectedIndex);
        for (int i = 0; i < 5; i++) {
            // Each label is a 13-pixel band cut from mainImage at source y i * 13, so the image
            // holds the five labels stacked in menu order.
            GameUtil.drawClipped(g, mainImage, x, startY + i * spacing, 0, i * 13, mainImage.getWidth(), 13);
        }
        drawButtons(g, BUTTONS_OK);
    }

    private void drawGameMenu(Graphics g, int x, int y) {
        final int spacing = 25;
        // Same layout as the main menu, with labels from gameImage and the same selectedIndex as
        // the cursor.
        int startY = (height - spacing * 5) / 2;
        drawPanel(g, 46, startY, spacing, 5, selectedIndex);
        for (int i = 0; i < 5; i++) {
            GameUtil.drawClipped(g, gameImage, x, startY + i * spacing, 0, i * 13, gameImage.getWidth(), 13);
        }
        drawButtons(g, BUTTONS_OK);
    }

    private void drawSetMenu(Graphics g, int x, int y) {
        final int spacing = 25;
        // Two rows: (208 - 50) / 2 = 79, so the rows sit at 79 and 104; both buttons are shown
        // because confirm and cancel both work here.
        int startY = (height - spacing * 2) / 2;
        drawPanel(g, 46, startY, spacing, 2, setSelection);
        for (int i = 0; i < 2; i++) {
            GameUtil.drawClipped(g, setImage, x, startY + i * spacing, 0, i * 13, setImage.getWidth(), 13);
        }
        drawButtons(g, BUTTONS_BOTH);
    }

    private void drawHelp(Graphics g) {
        if (!helpOpen) {
            // y = (208 - 100) / 2 = 54 places the three help rows at 54, 79 and 104.
            int x = (width - helpImage.getWidth()) / 2;
            int y = (height - 100) / 2;
            drawHelpMenu(g, x, y);
        } else {
            drawBackground(g);
            // helpPage is the topic that confirm opened from the help menu.
            switch (helpPage) {
                case 0:
                    drawStory(g);
                    break;
                case 1:
                    drawControls(g);
                    break;
                case 2:
                    drawGameText(g);
                    break;
            }
        }
    }

    private void drawHelpMenu(Graphics g, int x, int y) {
        final int spacing = 25;
        drawPanel(g, 46, y, spacing, 3, helpPage);
        for (int i = 0; i < 3; i++) {
            GameUtil.drawClipped(g, helpImage, x, y + i * spacing, 0, i * 13, helpImage.getWidth(), 13);
        }
        drawButtons(g, BUTTONS_BOTH);
    }

    private void drawStory(Graphics g) {
        drawBackground(g);
        // textPage selects the slice of lines handed to drawTextBlock, starting at index 0 for the
        // first page and 7 for the second.
        switch (textPage) {
            case 0:
                GameUtil.drawTextBlock(g, storyText, 0, 7, lineHeight);
                break;
            case 1:
                GameUtil.drawTextBlock(g, storyText, 7, 14, lineHeight);
                break;
            case 2:
                GameUtil.drawTextBlock(g, storyText, 14, 21, lineHeight);
                break;
        }
        drawButtons(g, BUTTONS_BACK);
        // Page textPage + 1 of 2: the marker for an earlier page appears only on page 2, and the
        // marker for a later page only on page 1.
        drawArrows(g, textPage + 1, 2);
    }

    private void drawControls(Graphics g) {
        drawBackground(g);
        // controlsText is split at the same indices as the story, again as two pages.
        switch (textPage) {
            case 0:
                GameUtil.drawTextBlock(g, controlsText, 0, 7, lineHeight);
                break;
            case 1:
                GameUtil.drawTextBlock(g, controlsText, 7, 14, lineHeight);
                break;
        }
        drawButtons(g, BUTTONS_BACK);
        drawArrows(g, textPage + 1, 2);
    }

    private void drawGameText(Graphics g) {
        drawBackground(g);
        switch (textPage) {
            case 0:
                GameUtil.drawTextBlock(g, gameText, 0, 7, lineHeight);
                break;
            case 1:
                GameUtil.drawTextBlock(g, gameText, 7, 14, lineHeight);
                break;
        }
        drawButtons(g, BUTTONS_BACK);
        drawArrows(g, textPage + 1, 2);
    }

    /**
     * Shows the shared GameUtil.messages text; only the back button is drawn, since confirm has no
     * action on this screen.
     */
    private void drawInfo(Graphics g) {
        drawBackground(g);
        switch (infoPage) {
            case 0:
                GameUtil.drawTextBlock(g, GameUtil.messages, 0, 7, lineHeight);
                break;
            case 1:
                GameUtil.drawTextBlock(g, GameUtil.messages, 7, 14, lineHeight);
                break;
        }
        drawButtons(g, BUTTONS_BACK);
    }

    // The chosen stage's number, one page a stage
    private void drawLevel(Graphics g) {
        drawBackground(g);
        g.setFont(font);
        g.setColor(16711680);
        String txt = String.valueOf(level);
        g.drawString(txt, (width - font.stringWidth(txt)) / 2, (height - font.getHeight()) / 2, 0);
        drawButtons(g, BUTTONS_BOTH);
        // The markers show whether lower stages, or higher stages up to unlockedLevels, can still
        // be reached.
        drawArrows(g, level, unlockedLevels);
    }

    private final void drawAnyKeyPrompt(Graphics g) {
        g.setFont(font);
        g.setColor(0x000000);
        String txt = "按任意键进入";
        // Centered horizontally, one font height above the bottom edge.
        g.drawString(txt, (width - font.stringWidth(txt)) / 2, height - font.getHeight(), 0);
    }

    public void paint(Graphics g) {
        // Runs before the switch so every branch can draw menu images without checking them.
        loadImages();
        switch (state) {
            case STATE_SPLASH:
                g.setColor(0x00FFFFFF);
                g.fillRect(0, 0, width, height);
                g.drawImage(splashImage, (width - splashImage.getWidth()) / 2, (height - splashImage.getHeight()) / 2, 0);
                // Blinks the prompt: it is shown when splashFrames mod 3 is 1 or 2 and hidden on
                // 0, 3, 6 and so on.
                if (splashFrames % 3 != 0) {
                    drawAnyKeyPrompt(g);
                }
                splashFrames++;
                // After 25 paints (frames 0 to 24), the splash image is released and the next
                // paint draws the main menu.
                if (splashFrames >= 25) {
                    splashImage = null;
                    state = STATE_MAIN;
                    splashFrames = 0;
                }
                break;
            case STATE_MAIN:
                int mainX = (width - mainImage.getWidth()) / 2;
                int mainY = 45;
                drawMainMenu(g, mainX, mainY);
                break;
            case STATE_SETTINGS:
                int setX = (width - setImage.getWidth()) / 2;
                int setY = 70;
                drawSetMenu(g, setX, setY);
                break;
            case STATE_HELP:
                drawHelp(g);
                break;
            case STATE_GAME_MENU:
                int gameX = (width - gameImage.getWidth()) / 2;
                int gameY = 45;
                drawGameMenu(g, gameX, gameY);
                break;
            case STATE_STAGE_CHOICE:
                drawLevel(g);
                break;
            case STATE_ABOUT:
                drawInfo(g);
                break;
        }
    }

    /**
     * Navigation runs first, then confirm (FIRE and key -6), then cancel (key -7). A key therefore
     * changes the cursor or the screen, never both.
     */
    public void handleKey(int key) {
        // Any key leaves the splash early; the return keeps that same key from also moving the
        // main-menu cursor or confirming an item.
        if (state == STATE_SPLASH) {
            splashImage = null;
            state = STATE_MAIN;
            return;
        }

        switch (state) {
            case STATE_MAIN: // main menu
                switch (key) {
                    // Adding 4 mod 5 steps up with wraparound: 0 goes to 4, and 3 goes to 2.
                    case Canvas.UP: selectedIndex = (selectedIndex + 4) % 5; break;
                    case Canvas.DOWN: selectedIndex = (selectedIndex + 1) % 5; break;
                }
                break;

            case STATE_SETTINGS: // settings menu
                switch (key) {
                    // With two rows, adding 1 mod 2 toggles the cursor, so up and down act alike.
                    case Canvas.UP: setSelection = (setSelection + 1) % 2; break;
                    case Canvas.DOWN: setSelection = (setSelection + 1) % 2; break;
                }
                break;

            case STATE_HELP: // help menu
                if (!helpOpen) {
                    switch (key) {
                        // Adding 2 mod 3 steps up with wraparound, so 0 goes to 2.
                        case Canvas.UP: helpPage = (helpPage + 2) % 3; break;
                        case Canvas.DOWN: helpPage = (helpPage + 1) % 3; break;
                    }
                } else {
                    switch (helpPage) {
                        case 0:
                        case 1:
                        case 2:
                            switch (key) {
                                // Inside an open topic, up and down page between 0 and 1 and stop
                                // at the ends.
                                case Canvas.UP: if (textPage > 0) textPage--; break;
                                case Canvas.DOWN: if (textPage < 1) textPage++; break;
                            }
                            break;
                    }
                }
                break;

            case STATE_GAME_MENU: // in game menu
                switch (key) {
                    case Canvas.UP: selectedIndex = (selectedIndex + 4) % 5; break;
                    case Canvas.DOWN: selectedIndex = (selectedIndex + 1) % 5; break;
                }
                break;

            case STATE_STAGE_CHOICE: // stage choice, within the saved progress
                switch (key) {
                    case Canvas.UP: if (level > 1) level--; break;
                    // Stages above unlockedLevels cannot be reached.
                    case Canvas.DOWN: if (level < unlockedLevels) level++; break;
                }
                break;
        }

        // Confirm selection
        if (Canvas.FIRE == key || key == -6) {
            switch (state) {
                case STATE_MAIN:
                    switch (selectedIndex) {
                        case 0:
                            // previousState is left alone because cancel from the stage chooser
                            // always goes to STATE_MAIN.
                            state = STATE_STAGE_CHOICE;
                            break;
                        case 1:
                            // Records the screen settings was opened from, so that confirm or
                            // cancel returns there.
                            previousState = state;
                            state = STATE_SETTINGS;
                            break;
                        case 2:
                            previousState = state; 
                            state = STATE_HELP;
                            break;
                        case 3:
                            // The about screen always opens at its first page.
                            infoPage = 0;
                            state = STATE_ABOUT;
                            break;
                        case 4:
                            handleAction("退出游戏");
                            break;
                    }
                    break;
                case STATE_SETTINGS:
                    // Row 0 turns sound on and row 1 turns it off; confirm applies the choice and
                    // leaves settings at once.
                    if (setSelection == 0) {
                        soundOn = true;
                    } else {
                        soundOn = false;
                    }
                    state = previousState;
                    break;
                case STATE_HELP:
                    // Confirm opens the highlighted topic at its first page; inside an open topic
                    // it does nothing.
                    if (!helpOpen) {
                        textPage = 0;
                        helpOpen = true;
                    }
                    break;
                case STATE_STAGE_CHOICE:
                    // The chosen stage stays readable through getLevel after the screen switch.
                    handleAction("新游戏");
                    break;
                case STATE_GAME_MENU:
                    switch (selectedIndex) {
                        case 0:
                            handleAction("继续游戏");
                            break;
                        case 1:
                            previousState = state;
                            state = STATE_SETTINGS;
                            break;
                        case 2:
                            previousState = state;
                            state = STATE_HELP;
                            break;
                        case 3:
                            // Returns to the main menu inside this class rather than through the
                            // listener.
                            handleAction("主菜单");
                            break;
                        case 4:
                            handleAction("退出游戏");
                            break;
                    }
                    break;
            }
        }

        // Cancel selection
        if (key == -7) {
            switch (state) {
                case STATE_SETTINGS:
                    // Cancel discards any unconfirmed cursor move by setting setSelection back to
                    // match the current sound setting.
                    if (soundOn) {
                        setSelection = 0;
                    } else {
                        setSelection = 1;
                    }
                    state = previousState;
                    break;
                case STATE_HELP:
                    // The first cancel closes an open topic back to the help menu; a cancel from
                    // the help menu leaves help and puts the cursor back on the first topic.
                    if (helpOpen) {
                        helpOpen = false;
                    } else {
                        helpPage = 0; 
                        state = previousState;
                    }
                    break;
                case STATE_STAGE_CHOICE:
                    // Both screens are opened only from the main menu, so cancel goes straight
                    // back there.
                    state = STATE_MAIN;
                    break;
                case STATE_ABOUT:
                    state = STATE_MAIN;
                    break;
            }
        }
    }

    /**
     * Acts only on exact matches and ignores unknown strings. Both game-starting actions drop the
     * menu images before switching, and the main-menu action rereads saved progress so that newly
     * unlocked stages can be picked.
     */
    public void handleAction(String text) {
        if (text.equals("新游戏")) {
            releaseImages();
            listener.switchScreen("新游戏");
        } else if (text.equals("继续游戏")) {
            releaseImages();
            listener.switchScreen("继续游戏");
        } else if (text.equals("主菜单")) {
            loadProgress();
            // selectedIndex is shared by the main and in-game menus, so it is reset whenever
            // either one is opened this way.
            selectedIndex = 0;
            state = STATE_MAIN;
        } else if (text.equals("游戏菜单")) {
            selectedIndex = 0;
            state = STATE_GAME_MENU;
        } else if (text.equals("保存进度")) {
            listener.switchScreen("保存进度");
        } else if (text.equals("载入进度")) {
            listener.switchScreen("载入进度");
        } else if (text.equals("退出游戏")) {
            listener.switchScreen("退出游戏");
        }
    }

    public final boolean isSoundOn() {
        return soundOn;
    }

    /**
     * Draws 19-by-19 cells from buttonImage: the cell at source x 0 in the bottom-left corner for
     * confirm, and the cell at source x 19 in the bottom-right corner for back.
     */
    private final void drawButtons(Graphics g, byte bits) {
        switch (bits) {
            case BUTTONS_OK:
                // OK
                GameUtil.drawClipped(g, buttonImage, 0, height - 19, 0, 0, 19, 19);
                break;
            case BUTTONS_BACK:
                // BACK
                GameUtil.drawClipped(g, buttonImage, width - 19, height - 19, 19, 0, 19, 19);
                break;
            case BUTTONS_BOTH:
                // OK and BACK
                GameUtil.drawClipped(g, buttonImage, 0, height - 19, 0, 0, 19, 19);
                GameUtil.drawClipped(g, buttonImage, width - 19, height - 19, 19, 0, 19, 19);
                break;
        }
    }

    /**
     * Both markers go at the bottom center, x = 208 / 2 - 9 = 95: the cell at source x 57 when a
     * lower page exists and the cell at source x 38 when a higher one does. For example, page 1 of
     * 3 shows only the x 38 cell.
     */
    private final void drawArrows(Graphics g, int currentPage, int totalPages) {
        if (currentPage > 1) {
            GameUtil.drawClipped(g, buttonImage, width / 2 - 9, height - 19, 57, 0, 19, 19);
        }
        if (currentPage < totalPages) {
            GameUtil.drawClipped(g, buttonImage, width / 2 - 9, height - 19, 38, 0, 19, 19);
        }
    }

    /**
     * The stage picked in the chooser.
     */
    public final int getLevel() {
        return level;
    }
}
