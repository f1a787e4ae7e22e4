/*
 * Runs the game canvas: paint switches on gameState, loading a level over successive frames,
 * running play by painting, since entity lists update inside their draw calls, and holding end
 * screens for a fixed frame count. keyPressed routes keys by the same state, giving an active,
 * unlocked message box first claim. Message box codes 01 and 07 come back through
 * onMessageConfirmed and onMessageCancelled to load the next stage, return to the menu or restore
 * lives. showPanel and checkMovedFromPanel share panelSpotSaved so a panel shows once per spot
 * until the player moves away or a stage ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * gameState selects what paint and keyPressed do: 0 menu, 1 loading, 3 play, 7 after a miss, 5, 8
 * and 9 timed end screens, 100 the three-column pick. In the timed states the inherited timer
 * field counts frames.
 */
public class Game extends GameCanvas {
	private final byte MAX_STAGE = 100;
	private MessagePanel messagePanel;
	private Image winImage;
	private Image failImage;
	private MusicPlayer sound;
	private Image processImage;
	private Image flagImage;
	/**
	 * cursorColumn is the column under the flag during the pick, kept within 0 to 2 by keyPressed,
	 * and answerColumn is the winning column drawn when the pick begins.
	 */
	private int cursorColumn;
	private int answerColumn;
	/**
	 * Set once a column is chosen, which stops further choices and makes the next key that closes
	 * the result panel leave the pick.
	 */
	private boolean answered;
	/**
	 * Counts loading steps. drawProcess advances it once per paint and returns it to 0 after the
	 * last step.
	 */
	private int stepCounter = 0;
	/**
	 * True until the first load finishes. Later loads reuse the renderer, player and lists and
	 * only reset them.
	 */
	private boolean firstLoad;
	private MessageBox messageBox = new MessageBox(this);

	/**
	 * Registers this instance with GameObject and EntityList, so entities reach the player, camera
	 * and lists through it.
	 */
	public Game() {
		this.initSound();
		menu = new GameMenu(this);
		messagePanel = new MessagePanel(this);
		GameObject.setEngine(this);
		EntityList.setGame(this);
		firstLoad = true;
		processImage = GraphicsUtil.loadImage("/images/process.png");
		flagImage = GraphicsUtil.loadImage("/images/flag.png");
	}

	private void initSound() {
		sound = new MusicPlayer();
	}

	private final void playMusic() {
		// soundOn mirrors the menu sound setting, and an already playing tune is not restarted on
		// resume.
		if (soundOn) {

			if (!sound.isPlaying()) {
				sound.loadMusic("/start.mid");
				sound.setLoopCount(-1);
				sound.start();
			}
		}
	}

	/**
	 * Does nothing while sound is off, so the tune is released only when the sound setting is on.
	 */
	private final void stopMusic() {
		if (!soundOn) {
			return;
		}

		sound.release();
	}

	/**
	 * Copies the menu's sound setting. It runs during loading and on continue, so playMusic sees
	 * the current choice.
	 */
	private void refreshMenuState() {
		this.soundOn = this.menu.isSoundOn();
	}

	// loads one part of the level per frame while drawing the progress bar
	private void drawProcess(Graphics g, int offsetX, int offsetY) {
		this.menu.drawBackground(g);
		GraphicsUtil.drawClipped(g, processImage, offsetX, offsetY, 0, 25, processImage.getWidth(), 24);
		// The filled part grows by 4 pixels per step: step 5 shows 20 pixels, step 10 shows 40.
		GraphicsUtil.drawClipped(g, processImage, offsetX + 44, offsetY + 8, 44, 8, 4 * stepCounter, 9);

		// One step per frame, 11 paints in all. The order matters: the renderer (1) is needed by
		// enterLevel (2), the player (3) by showPanel (9), the stage layer (7) by spawnLevel (8).
		switch (stepCounter) {
			case 1: {
				if (firstLoad)
					this.camera = new LevelRenderer(this);
			}
				break;

			case 2:
				this.camera.enterLevel();
				break;

			case 3: {
				if (firstLoad)
					this.player = new PlayerSprite();
				this.player.spawn();
			}
				break;
			case 4: {
				if (firstLoad)
					this.projectiles = new Hud();
				this.projectiles.clear();
			}
				break;
			case 5: {
				if (firstLoad)
					this.enemies = new InputHandler();
				this.enemies.loadLevel();
			}
				break;
			case 6: {
				if (firstLoad)
					this.sprites = new SpriteLayer();
				this.sprites.clear();
			}
				break;
			case 7:
				if (firstLoad)
					this.stageLayer = new StageLayer();
				break;
			case 8:
				stageLayer.spawnLevel();
				this.refreshMenuState();
				break;
			case 9:
				showPanel((byte) 5);
				break;
			case 10:
				// Set to -1 so the increment below leaves 0, ready for the next load.
				stepCounter = -1;
				this.gameState = 3;
				this.firstLoad = false;
				this.playMusic();
				break;
		}
		stepCounter++;
	}

	private final void drawPick(Graphics g) {
		this.menu.drawBackground(g);
		this.camera.drawLayout(g);
		// timer cycles 0 to 3, so the flag bobs between y 80 and 77. Its x is 50 + 32 * column:
		// 50, 82 or 114.
		if (this.timer <= 1) {
			g.drawImage(this.flagImage, 50 + (this.cursorColumn) * 32, 80, 0);
		} else {
			g.drawImage(this.flagImage, 50 + (this.cursorColumn) * 32, 77, 0);
		}

		if (this.timer >= 3) {
			this.timer = 0;
		} else {
			this.timer++;
		}
	}

	public void paint(Graphics g) {
		// While the logo shows, nothing else is drawn and no state advances; the logo image is
		// loaded on each of these paints.
		if (this.showingLogo) {
			Image logo1 = GraphicsUtil.loadImage("/logo1.png");
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
			g.drawImage(logo1, 104, 104, Graphics.VCENTER | Graphics.HCENTER);
			return;
		}
		// An active message box replaces the whole frame, so play and the timed states wait until
		// it closes.
		if (this.messageBox.isActive()) {
			this.messageBox.draw(g);
			return;
		}
		switch (this.gameState) {
			case 0:
				this.menu.paint(g);
				break;
			case 1:
				this.drawProcess(g, 70, 178);
				break;
			case 3:
				// Painting drives play: drawEnemies and projectiles.draw update before drawing, so
				// things move once per painted frame.
				this.camera.render(g);
				this.stageLayer.drawObjects(g);
				this.enemies.drawEnemies(g);
				this.projectiles.draw(g);
				this.sprites.drawSprites(g);
				this.player.paint(g);
				this.camera.drawHud(g);
				// A one-frame flash: the flag is cleared as soon as it is drawn.
				if (this.flashRed) {
					this.flashRed = false;
					g.setColor(0xFF0000);
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				}
				// showingPanel means the message panel is showing; otherwise the panel is re-armed once
				// the player moves far enough away.
				if (this.showingPanel) {
					this.messagePanel.paint(g);
				} else {
					checkMovedFromPanel();
				}
				if (!this.messageBox.isActive()) {
					this.messageBox.drawFrame(g);
				}
				break;

			case 5:
				// Loaded on first use and kept; case 9 shares the same image.
				if (this.failImage == null) {
					this.failImage = GraphicsUtil.loadImage("/images/fail.png");
				}
				this.camera.render(g);
				this.stageLayer.drawObjects(g);
				this.enemies.drawEnemies(g);
				this.projectiles.draw(g);
				this.sprites.drawSprites(g);
				this.camera.drawHud(g);
				// Draws only the top half of the fail image, centred by using half its height in
				// the vertical offset.
				GameUtil.drawClipped(g, failImage, (SCREEN_WIDTH - failImage.getWidth()) / 2,
						(SCREEN_HEIGHT - failImage.getHeight() / 2) / 2, 0, 0, failImage.getWidth(), failImage.getHeight() / 2);
				// With the test below, this screen holds for 26 painted frames before moving on.
				this.timer++;
				if (this.timer > 25) {
					this.timer = 0;
					// The stage is over: re-arm the panel even where the last one showed nearby.
					this.panelSpotSaved = false;
					// A completed level leads to the pick with a fresh answer. Otherwise stage 9
					// or beyond goes to the win screen, and an earlier stage shows box code 01:
					// confirming it loads the next stage and cancelling returns to the main menu.
					if (this.camera.isComplete()) {
						this.camera.resetCamera();
						this.cursorColumn = 0;
						this.gameState = 100;
						this.answerColumn = GameUtil.randomInt(0, 2);
						GameUtil.log("LOTTEY_RESULT==" + this.answerColumn);
						showPanel((byte) 12);
						this.answered = false;
					} else {
						GameUtil.log("pass==" + this.stage);
						if (this.stage >= 9) {
							this.gameState = 8;
						} else {
							this.messageBox.show("01");
						}
					}
				}
				break;
			case 7:
				this.camera.render(g);
				this.stageLayer.drawObjects(g);
				this.enemies.drawEnemies(g);
				this.projectiles.draw(g);
				this.sprites.drawSprites(g);
				this.player.paint(g);
				this.camera.drawHud(g);
				this.timer++;
				// After 19 frames, a player with no lives left gets box code 07; otherwise the
				// player respawns at the saved position and play resumes.
				if (this.timer > 18) {
					if (this.lives < 1) {
						this.messageBox.show("07");
					} else {
						this.player.spawn();
						this.player.restoreSavedPosition();
						this.gameState = 3;
					}
					this.timer = 0;
				}
				break;
			case 8:
				if (this.winImage == null) {
					this.winImage = GraphicsUtil.loadImage("/images/win.png");
				}
				this.camera.render(g);
				this.stageLayer.drawObjects(g);
				this.enemies.drawEnemies(g);
				this.projectiles.draw(g);
				this.sprites.drawSprites(g);
				this.camera.drawHud(g);
				g.drawImage(winImage, (SCREEN_WIDTH - winImage.getWidth()) / 2, (SCREEN_HEIGHT - winImage.getHeight()) / 2, 0);
				this.timer++;
				if (this.timer > 25) {
					this.timer = 0;
					this.switchScreen("主菜单");
				}
				break;
			case 9:

				if (this.failImage == null) {
					this.failImage = GraphicsUtil.loadImage("/images/fail.png");
				}
				this.camera.render(g);
				this.stageLayer.drawObjects(g);
				this.enemies.drawEnemies(g);
				this.projectiles.draw(g);
				this.sprites.drawSprites(g);
				this.camera.drawHud(g);
				// Same layout as state 5 but draws the lower half of the fail image.
				GameUtil.drawClipped(g, failImage, (SCREEN_WIDTH - failImage.getWidth()) / 2,
						(SCREEN_HEIGHT - failImage.getHeight() / 2) / 2, 0, failImage.getHeight() / 2, failImage.getWidth(),
						failImage.getHeight() / 2);
				this.timer++;
				if (this.timer > 25) {
					this.timer = 0;
					this.switchScreen("主菜单");
				}
				break;
			case 100:
				this.drawPick(g);
				this.camera.drawHud(g);
				if (this.showingPanel) {
					this.messagePanel.paint(g);
				}
				break;
		}
	}

	/**
	 * Only slot 4 of the stored scores is compared and replaced, so it keeps the highest score
	 * reached here.
	 */
	private void updateRecord() {
		ScoreStore store = new ScoreStore();
		int[] scores = store.loadScores();
		if (scores[4] < this.score) {
			scores[4] = this.score;
			store.saveScores(scores);
		}
	}

	/**
	 * Acts only when the box result is 1. Code 01 moves to the next stage and starts loading. Code
	 * 07 adds two lives and, if the game is still in the miss state, respawns the player.
	 */
	public void onMessageConfirmed() {
		String code = this.messageBox.getCode();
		if (code != null && this.messageBox.getResult() == 1) {
			if (code.equals("01")) {
				this.stage++;
				this.gameState = 1;
				this.messageBox.close();
			} else if (code.equals("07")) {
				if (this.gameState == 7) {
					this.player.spawn();
					this.player.restoreSavedPosition();
					this.gameState = 3;
				}
				this.lives += 2;
				this.messageBox.close();
			}
		}
	}

	/**
	 * Code 01 returns to the main menu. Code 07 returns there only when lives are 0 or fewer, and
	 * otherwise resumes play.
	 */
	public void onMessageCancelled() {
		String code = this.messageBox.getCode();
		if (code != null && code.equals("01")) {
			this.switchScreen("主菜单");
			this.messageBox.close();
		} else if (code != null && code.equals("07")) {
			if (this.lives <= 0) {
				this.switchScreen("主菜单");
				this.messageBox.close();
			} else {
				this.gameState = 3;
				this.messageBox.close();
			}
		}
	}

	public void keyPressed(int keyCode) {

		int key = mapKey(keyCode);
		// A locked message box lets keys fall through to the state handling below.
		if (messageBox.isActive() && !messageBox.isLocked()) {
			messageBox.handleKey(key);
			return;
		}
		switch (this.gameState) {
			case 0: {
				// While showingPanel is set, a key only clears it; the menu gets the next key.
				if (this.showingPanel) {
					this.showingPanel = false;
				} else {
					this.menu.handleKey(key);
				}
			}
				break;
			case 3: {
				if (this.showingPanel) {
					// advance reports whether the panel stays up, so keys page through it before
					// reaching the player.
					this.showingPanel = this.messagePanel.advance();
				} else {
					switch (key) {
						// -6 reaches here because mapKey passes the soft keys through unchanged.
						case -6:
							this.switchScreen("游戏菜单");
							break;
						case KEY_NUM9: {
							break;
						}
						case KEY_NUM7: {
							if (!messageBox.isActive()) {
								this.messageBox.handleKey(key);
							}
							break;
						}
						default:
							this.player.handleKeyPress(key);
					}
				}
			}
				break;

			// In state 10 any key stops the music and quits.
			case 10:
				this.stopMusic();
				this.switchScreen("退出游戏");
				break;
			case 100: {
				if (this.showingPanel) {
					// Clearing panelSpotSaved lets showPanel show the result panel after the pick.
					this.panelSpotSaved = false;
					this.showingPanel = false;
					if (this.answered) {
						GameUtil.log("lot" + this.stage);
						if (this.stage >= 9) {
							this.gameState = 8;
						} else {
							this.stage++;
							this.saveProgress();
							this.gameState = 1;
						}
					}
				} else {
					if (!answered) {
						// Example: with the cursor at 2, RIGHT leaves it at 2 and LEFT moves it to
						// 1.
						if (key == Canvas.LEFT) {
							if (this.cursorColumn > 0) {
								this.cursorColumn--;
							}
						} else if (key == Canvas.RIGHT) {
							if (this.cursorColumn < 2) {
								this.cursorColumn++;
							}
						} else if (key == Canvas.FIRE || key == KEY_NUM5) {
							// A correct pick adds one life and shows panel 11; a wrong one shows
							// panel 10.
							if (this.answerColumn == this.cursorColumn) {
								this.lives++;
								showPanel((byte) 11);
							} else {
								showPanel((byte) 10);
							}
							this.answered = true;
						}
					}
				}
			}
				break;
		}

	}

	public void keyReleased(int keyCode) {
		int key = this.mapKey(keyCode);
		if (this.gameState == 3) {
			this.player.handleKeyRelease(key);
		}
	}

	private final int mapKey(int keyCode) {
		if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_POUND) { // 0-9 and #
			return keyCode;
		}
		// -6 and -7 are the soft keys
		return (keyCode == -6 || keyCode == -7) ? keyCode : getGameAction(keyCode);
	}

	/**
	 * The two menu codes stop the music and release the renderer's images; camera is null until
	 * the first load. Only the main-menu code also records the score.
	 */
	public final void switchScreen(String code) {
		if (code.equals("主菜单")) {
			this.stopMusic();
			if (this.camera != null) {
				this.camera.releaseImages();
			}
			this.updateRecord();
			this.gameState = 0;
			this.menu.handleAction("主菜单");
		} else if (code.equals("游戏菜单")) {
			this.stopMusic();
			if (this.camera != null) {
				this.camera.releaseImages();
			}
			this.gameState = 0;
			this.menu.handleAction("游戏菜单");
		} else if (code.equals("保存进度")) {
			this.saveProgress();
		} else if (code.equals("新游戏")) {
			this.resetGame();
		} else if (code.equals("继续游戏")) {
			this.refreshMenuState();
			this.playMusic();
			this.gameState = 3;
		}
		if (code.equals("保存进度")) {
			this.saveProgress();
		}
		if (code.equals("退出游戏")) {
			this.stopMusic();
			this.quit();
		}
	}

	public final void setFlashRed() {
		this.flashRed = true;
	}

	/**
	 * Paint's state 7 then waits 19 frames before respawning or asking about lives.
	 */
	public final void onHitMiss() {
		this.gameState = 7;
		this.lives--;
	}

	private final void saveProgress() {
		SaveManager saver = new SaveManager();
		saver.saveGame(this);
	}

	public void hideNotify() {
		this.pauseGame();
	}

	public void showNotify() {
		this.resumeGame();
	}

	/**
	 * During play it releases held keys with code 0, hides the panel and opens the in-game menu.
	 * looping is cleared in every state and set again by resumeGame.
	 */
	private void pauseGame() {
		if (this.gameState == 3) {
			this.stopMusic();
			this.player.handleKeyRelease(0);
			this.showingPanel = false;
			this.switchScreen("游戏菜单");
		}
		this.looping = false;
	}

	private void resumeGame() {
		this.looping = true;
	}

	private boolean flashRed;

	/**
	 * panelSpotSaved blocks new panels until cleared; panelSpotX and panelSpotY hold the player
	 * position where the last panel showed.
	 */
	private boolean panelSpotSaved;

	private int panelSpotX;

	private int panelSpotY;

	public void showPanel(byte message) {

		// Only the first call until panelSpotSaved is cleared shows a panel and records the player
		// position.
		if (!this.panelSpotSaved) {
			this.panelSpotX = this.player.posX;
			this.panelSpotY = this.player.posY;
			this.panelSpotSaved = true;
			this.showingPanel = true;
			this.messagePanel.setMessage(message);
		}
	}

	// allows the panel again once the player moved more than 48 pixels away
	private void checkMovedFromPanel() {
		if (this.panelSpotSaved) {
			// Each axis is checked separately. Example: with the panel spot at x 100, the panel
			// re-arms at x 149 (100 - 149 = -49), but not at 148.
			if (this.panelSpotX - this.player.posX > 48 || this.panelSpotX - player.posX < -48
					|| this.panelSpotY - this.player.posY > 48 || panelSpotY - player.posY < -48) {
				this.panelSpotSaved = false;
			}
		}
	}

}
