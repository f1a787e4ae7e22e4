/*
 * Loads a stage's tile grid from a resource, draws the background, the visible tiles and the
 * status bar, and answers the player's collision queries against that grid. enterLevel must run
 * first: it loads missing images, reads the grid, clears key state and sets the start scroll. Each
 * frame render then eases the camera toward the player, draws the tiles, steps the tile animation
 * and checks pickups. The collision methods read and often rewrite the shared tiles grid and move
 * the player's posX/posY directly, so a change made by animation, a transform tile or a pickup is
 * seen at once by every later query. Cells are 16 px square, so cell (x, y) covers world pixels
 * x*16 to x*16+15.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LevelRenderer {
	private Image bloodImage;// 血image
	private Image numberImage;// 数字image
	private Image lifeImage;// 生命
	private Image keyImage;// 钥匙

	private Game game;// 游戏主类实例
	private final int originX = 0;// 屏幕X像素基准
	private final int originY = 0;// 屏幕Y像素基准

	private final int hudHeight = 32;

	private final int maxHealthBar = 5;
	private final int lifeIconX = originX + 130;// 生命图标起始X
	private final int lifeIconY = originY + 3;// 生命图标起始Y
	/**
	 * Equals 62; drawHud places each collected key icon 15 px right of the previous one from here.
	 */
	private final int keyIconX = (originX + 48 + 14);// 钥匙图标起始X
	private final int keyIconY = originY + 3;// 钥匙图标起始Y

	/**
	 * Indexed [row][column]; 0 means empty, and any other value is a 1-based index into the
	 * tileset, which is 11 cells wide.
	 */
	private short[][] tiles;// 关卡地图数据
	private Image tileset;// 图块集image
	/**
	 * World pixel shown at the left screen edge; updateCamera changes it every frame and all
	 * drawing subtracts it.
	 */
	public int scrollX;// 背景滚动X
	public int scrollY;// 背景滚动Y
	private Image background;// 当前背景图
	/**
	 * Raised only by collectMarker; isComplete checks for 3, and drawHud draws one icon per count.
	 */
	private int keyCount;// 0，无钥匙；1，单把钥匙；2，双
	/**
	 * Set by obtainKey; openExit only spawns the door when it is true.
	 */
	private boolean hasKey;// 顶层钥匙image
	/**
	 * Position the camera eases toward; scrollX/scrollY move half the remaining gap toward it each
	 * frame.
	 */
	private int cameraTargetX = 0;// 摄像机目标X
	private int cameraTargetY = 0;// 摄像机目标Y

	/**
	 * Fixed 13-row, 11-column grid in the same tile encoding as tiles; only drawLayout reads it,
	 * and no collision method looks at it.
	 */
	private short[][] layout = new short[][] { { 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55 },
			{ 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55 }, { 55, 55, 1, 1, 1, 1, 1, 1, 1, 55, 55 },
			{ 55, 1, 1, 0, 0, 0, 0, 0, 1, 1, 55 }, { 55, 1, 0, 0, 0, 0, 0, 0, 0, 1, 55 },
			{ 55, 1, 0, 0, 0, 0, 0, 0, 0, 1, 55 }, { 55, 1, 0, 0, 0, 0, 0, 0, 0, 1, 55 },
			{ 55, 1, 0, 102, 0, 103, 0, 104, 0, 1, 55 }, { 55, 1, 0, 0, 0, 0, 0, 0, 0, 1, 55 },
			{ 55, 1, 0, 0, 0, 0, 0, 0, 0, 1, 55 }, { 55, 1, 1, 1, 1, 1, 1, 1, 1, 1, 55 },
			{ 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55 }, { 55, 55, 55, 55, 55, 55, 55, 55, 55, 55, 55 } };

	/**
	 * Last platform or solid tile landOnPlatform stood on; while it is a platform code, landing on
	 * a platform no longer snaps.
	 */
	private int lastTile = 0;
	/**
	 * isTransformTile accepts the whole range from this value up to transformCodeC, so 0x23 counts
	 * as a transform tile as well.
	 */
	private final byte transformCodeA = 0x22;// A集
	private final byte transformCodeB = 0x24;// B集
	private final byte transformCodeC = 0x25;// C集

	public LevelRenderer(Game game) {
		this.game = game;
		// Static hook through which game objects reach this instance for screen coordinates.
		GameObject.camera = this;
	}

	public int relativeX(int worldX) {
		return worldX - this.scrollX;
	}

	public int relativeY(int worldY) {
		return worldY - this.scrollY;
	}

	/**
	 * posX is the object's left edge and posY its bottom, with height reaching upward. Example:
	 * scrollX=100 and an object at posX=90 with width 16 has its right edge at 106 > 100, so the
	 * first test passes; it is visible only if its bottom is below scrollY and its top above the
	 * screen bottom.
	 */
	public boolean overlapsView(GameObject gameobject) {
		return gameobject.posX + gameobject.width <= scrollX ? false
				: (gameobject.posX >= (scrollX + game.SCREEN_WIDTH) ? false
						: (gameobject.posY - gameobject.height >= (scrollY + game.SCREEN_HEIGHT) ? false
								: gameobject.posY > scrollY));
	}

	public void loadLevel(int level) {
		try {
			// Resource /lev<n> holds a row count, a column count, then rows*cols shorts in
			// row-major order.
			DataInputStream datainputstream = new DataInputStream((Class.forName("GameMIDlet"))
					.getResourceAsStream("/lev" + level));

			short tempRows = datainputstream.readShort();
			short tempCols = datainputstream.readShort();

			// Drops the old grid before allocating the new one so both are not held at once.
			tiles = null;
			tiles = new short[tempRows][tempCols];

			for (int y = 0; y < tempRows; y++)
				for (int x = 0; x < tempCols; x++) {
					tiles[y][x] = datainputstream.readShort();
					// Code 0x72 never survives loading; it becomes empty.
					if (tiles[y][x] == 0x72)
						tiles[y][x] = 0;
				}

			datainputstream.close();
		} catch (Exception _ex) {
			// Any read or lookup error returns quietly; if it happens after allocation, unread
			// cells stay 0.
			return;
		}

	}

	/**
	 * Each image is reloaded by loadImages on its next call, since every load there is guarded by
	 * a null check.
	 */
	public void releaseImages() {
		tileset = null;
		bloodImage = null;
		numberImage = null;
		lifeImage = null;
		keyImage = null;
		background = null;
	}

	// 载入关卡
	public void enterLevel() {
		loadImages();// 载入UI图像
		// Must come before resetScroll, which reads tiles[0].length for stages 2 and 4.
		loadLevel(game.stage);// 读取关卡地图数据
		hasKey = false;
		keyCount = 0;
		resetScroll();// 按关卡设置初始滚动位置
	}

	private void loadImages() {
		if (tileset == null)
			tileset = GraphicsUtil.loadImage("/images/element.png");// 图块集
		if (bloodImage == null)
			bloodImage = GraphicsUtil.loadImage("/images/blood.png");// 血条
		if (numberImage == null)
			numberImage = GraphicsUtil.loadImage("/images/number.png");// 数字
		if (lifeImage == null)
			lifeImage = GraphicsUtil.loadImage("/images/life.png");// 剩余生命
		if (keyImage == null)
			keyImage = GraphicsUtil.loadImage("/images/key.png");// 钥匙
		// Stages above 5 reuse the backgrounds of stages 1 to 5; stage 7 loads back2.png. The
		// background is kept while non-null, so a new stage only gets its own image after
		// releaseImages.
		int tempStage = game.stage;
		if (tempStage > 5)
			tempStage -= 5;
		if (background == null)
			background = GraphicsUtil.loadImage("/images/back" + tempStage + ".png");// 背景
	}

	// 按关卡设置初始滚动位置
	public void resetScroll() {
		// Every listed stage starts at the bottom of a 352 px tall area; stages 2 and 4 also start
		// at the right end of the map, e.g. 40 columns give 640 - SCREEN_WIDTH. Any other stage
		// value leaves the scroll unchanged.
		switch (game.stage) {
		case 1:
			scrollY = 352 - game.SCREEN_HEIGHT;
			scrollX = 0;
			break;
		case 2:
			scrollY = 352 - game.SCREEN_HEIGHT;
			scrollX = (tiles[0].length << 4) - game.SCREEN_WIDTH;
			break;
		case 3:
			scrollY = 352 - game.SCREEN_HEIGHT;
			scrollX = 0;
			break;
		case 4:
			scrollY = 352 - game.SCREEN_HEIGHT;
			scrollX = (tiles[0].length << 4) - game.SCREEN_WIDTH;
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			scrollY = 352 - game.SCREEN_HEIGHT;
			scrollX = 0;
			break;
		}
		// Targets match the scroll so the first updateCamera does not glide from an old position.
		cameraTargetX = scrollX;
		cameraTargetY = scrollY;
	}

	public boolean isComplete() {
		return keyCount == 3;
	}

	public void resetCamera() {
		cameraTargetX = 0;
		scrollX = 0;
		cameraTargetY = 0;
		scrollY = 0;
	}

	public void updateCamera() {
		// State 1 puts posX 50 px in from the right screen edge, state 2 puts it 30 px in from the
		// left; other states keep the previous X target.
		switch (game.player.state) {
		case 1:
			cameraTargetX = (game.player.posX + 20 + 30) - game.SCREEN_WIDTH;
			break;

		case 2:
			cameraTargetX = game.player.posX - 30;
			break;

		default:
			break;
		}

		// Keeps the player's feet 10 px above the vertical middle of the screen.
		cameraTargetY = game.player.posY - game.SCREEN_HEIGHT / 2 + 10;

		// Clamps the target to the map, whose pixel size is columns*16 by rows*16.
		if (cameraTargetX < 0)
			cameraTargetX = 0;

		else if (cameraTargetX > (tiles[0].length << 4) - game.SCREEN_WIDTH)
			cameraTargetX = (tiles[0].length << 4) - game.SCREEN_WIDTH;

		if (cameraTargetY < 0)
			cameraTargetY = 0;

		else if (cameraTargetY > (tiles.length << 4) - game.SCREEN_HEIGHT)
			cameraTargetY = (tiles.length << 4) - game.SCREEN_HEIGHT;

		// 每帧向目标位置移动一半距离
		scrollX = cameraTargetX + scrollX >> 1;
		// Addition binds before the shift, so this is the average of target and scroll. Example:
		// scroll 0, target 100 gives 50, then 75, 87, 93; a gap of 1 px is never closed, as
		// (100+99)>>1 is 99.
		scrollY = cameraTargetY + scrollY >> 1;
	}

	public void render(Graphics g) {
		// Only null checks once the images are loaded; the camera is then updated before drawing
		// so tiles use this frame's scroll.
		loadImages();

		// 绘制背景
		updateCamera();
		// Drawn at the screen origin, so the background does not scroll with the map.
		g.drawImage(background, 0, 0, 0);

		// 绘制图块
		drawTiles(g);

		// 拾取物品检测
		collectItems(game.player);
	}

	public void drawLayout(Graphics g) {
		for (int y = 0; y < layout.length; y++)
			for (int x = 0; x < layout[0].length; x++) {
				short idx = layout[y][x];
				if (idx == 0)
					continue;
				int drawX = x * 16 - scrollX;
				int drawY = y * 16 - scrollY;
				idx--;
				// Example: value 25 becomes index 24, which is column 2, row 2 of the tileset, so
				// source (32, 32).
				int sx = (idx % 11) * 16;
				int sy = idx / 11 * 16;
				GraphicsUtil.drawClipped(g, tileset, drawX, drawY, sx, sy, 16, 16);
			}
	}

	private void drawTiles(Graphics g) {
		// 计算可视范围内的图块行列
		int startY = scrollY / 16 - 1;
		// One extra cell is added on every side, then clamped to the grid. Example: scrollX=40 and
		// a screen 176 px wide give columns 1 to 14.
		int endY = (scrollY + game.SCREEN_HEIGHT) / 16 + 1;
		int startX = scrollX / 16 - 1;
		int endX = (scrollX + game.SCREEN_WIDTH) / 16 + 1;

		if (startY < 0) {
			startY = 0;

		}

		if (endY > tiles.length - 1) {
			endY = tiles.length - 1;

		}

		if (startX < 0) {
			startX = 0;

		}

		if (endX > tiles[0].length - 1) {
			endX = tiles[0].length - 1;
		}

		// 绘制地图可视范围内的图块
		for (int y = startY; y <= endY; y++)
			for (int x = startX; x <= endX; x++) {
				short idx = tiles[y][x];
				// The grid is animated only after drawing, so each frame shows the codes from
				// before this frame's animation step.
				if (idx == 0)// 图块索引为0，跳过
				{
					continue;
				} else {
					int drawX = x * 16 - scrollX;// 屏幕x坐标
					int drawY = y * 16 - scrollY;// 屏幕y坐标
					idx--;// 索引从1开始
					int sx = (idx % 11) * 16;// 图块集中x坐标
					int sy = idx / 11 * 16;// 图块集中y坐标
					GraphicsUtil.drawClipped(g, tileset, drawX, drawY, sx, sy, 16, 16);
				}
			}
		// 更新动画图块
		animateTiles();
	}

	// 图块动画
	private void animateTiles() {
		// Scans the whole grid once per frame, and each cell changes at most once per pass. The
		// pairs form three-step cycles: 139→140→117→139, 141→142→118→141, 133→136→107→133,
		// 134→137→108→134 and 135→138→109→135. Code 121 turns back into 119 (0x77), which
		// checkTileHits turns into 121 when stepped on.
		int height = tiles.length;
		int width = tiles[0].length;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				switch (tiles[y][x]) {
				case 139:
					tiles[y][x] = 0x8c;
					break;

				case 140:
					tiles[y][x] = 0x75;
					break;

				case 141:
					tiles[y][x] = 0x8e;
					break;

				case 142:
					tiles[y][x] = 0x76;
					break;

				case 117:
					tiles[y][x] = 0x8b;
					break;

				case 118:
					tiles[y][x] = 0x8d;
					break;

				case 121:
					tiles[y][x] = 0x77;
					break;

				case 134:
					tiles[y][x] = 0x89;
					break;

				case 133:
					tiles[y][x] = 0x88;
					break;

				case 135:
					tiles[y][x] = 0x8a;
					break;

				case 107:
					tiles[y][x] = 0x85;
					break;

				case 108:
					tiles[y][x] = 0x86;
					break;

				case 109:
					tiles[y][x] = 0x87;
					break;

				case 137:
					tiles[y][x] = 0x6c;
					break;

				case 138:
					tiles[y][x] = 0x6d;
					break;

				case 136:
					tiles[y][x] = 0x6b;
					break;

				case 111:
					// 掉落
					int i = 1;
					// Looks down the column for the first blocking cell and moves the tile into
					// the cell just above it. The scan runs top to bottom, so when the loop
					// reaches the new cell the tile is already resting and does not move again;
					// the fall finishes in one frame.
					for (; !isBlockingTile(tiles[y + i][x]); i++)
						;
					if (i > 1) {
						tiles[(y + i) - 1][x] = tiles[y][x];
						tiles[y][x] = 0;
					}
					break;
				case 112:
					// 掉落
					int j = 1;
					for (; !isBlockingTile(tiles[y + j][x]); j++)
						;
					if (j > 1) {
						tiles[(y + j) - 1][x] = tiles[y][x];
						tiles[y][x] = 0;
					}
					break;
				}
	}

	// 危险图块检测
	private boolean isHazardTile(int tile) {
		// The nine codes are exactly the three animated cycles containing 107, 108 and 109, so a
		// hazard cell stays a hazard in every animation step.
		switch (tile) {
		case 107:
			return true;
		case 108:
			return true;
		case 109:
			return true;
		case 133:
			return true;
		case 134:
			return true;
		case 135:
			return true;
		case 136:
			return true;
		case 137:
			return true;
		case 138:
			return true;
		default:
			return false;
		}
	}

	// 绘制状态栏
	public void drawHud(Graphics g) {
		// 血条
		g.drawImage(bloodImage, originX, originY, 0);
		// 数值
		if (game.lives > 0)
			drawNumber(g, game.lives, 1, originX + 32, originY + 5);
		// 余命
		for (int i = 0; i < game.player.lives; i++)
			g.drawImage(lifeImage, lifeIconX + i * 13, lifeIconY, 0);
		// 钥匙
		if (keyCount > 0) {
			// Key k takes the k-th 11 px wide frame of the key image, at source x 11*k; the held
			// key uses a separate 10 px frame at source x 34.
			for (int k = 0; k < keyCount; k++)
				GraphicsUtil.drawClipped(g, keyImage, keyIconX + k * 15, keyIconY, 11 * k, 0, 11, 10);
		}
		// 当前钥匙
		if (hasKey)
			GraphicsUtil.drawClipped(g, keyImage, originX + 111, originY + 3, 34, 0, 10, 10);
	}

	private void drawDigit(Graphics g, int x, int y, int val) {
		// number.png is a strip of 7x7 glyphs, and digit val starts at source x val*7.
		GameUtil.drawClipped(g, numberImage, x, y, val * 7, 0, 7, 7);
	}

	// 数字绘制
	private void drawNumber(Graphics g, int number, int length, int startX, int startY) {
		// Digits are stored least significant first and unused slots stay 0, then drawn from the
		// most significant end leftward. Example: 42 with length 3 stores [2,4,0] and draws 0, 4,
		// 2 at startX, +7 and +14; with length 1, as drawHud uses it, only 2 is shown.
		int tempNumber[] = new int[length];
		int tempLength = number;
		int i = 0;
		for (int j = tempNumber.length - 1; j >= 0; j--)
			tempNumber[j] = 0;
		while (tempLength != 0 && i < tempNumber.length) {
			tempNumber[i++] = tempLength % 10;
			tempLength /= 10;
		}
		for (int j = tempNumber.length - 1; j >= 0; j--)
			drawDigit(g, startX + (tempNumber.length - 1 - j) * 7, startY, tempNumber[j]);
	}

	// 收集钥匙
	private void collectItems(PlayerSprite player) {
		// Checks a 3x3 block of cells: rows posY/16-2 to posY/16 and columns posX/16-1 to
		// posX/16+1. Example: posX=50, posY=100 checks rows 4 to 6 and columns 2 to 4. The player
		// box tested is posX to posX+15 across and posY-height to posY down.
		int startY = player.posY / 16 - 2;
		int endY = startY + 3 - 1;
		int startX = player.posX / 16 - 1;
		int endX = startX + 3 - 1;
		if (startY < 0)
			startY = 0;
		if (endY > tiles.length - 1)
			endY = tiles.length - 1;
		if (startX < 0)
			startX = 0;
		if (endX > tiles[0].length - 1)
			endX = tiles[0].length - 1;
		for (int y = startY; y <= endY; y++) {
			int dotY = y * 16;
			for (int x = startX; x <= endX; x++) {
				int dotX = x * 16;
				short tile = tiles[y][x];

				if (isMarkerTile(tile) || isKeyTile(tile)) {
					// 身体位置的遍历
					if (player.posX + 15 >= dotX && player.posX <= dotX + 16
							&& player.posY - player.height <= dotY + 16 && player.posY >= dotY) {
						// Marker tiles (0x66 to 0x68) go to collectMarker, which raises keyCount.
						// Tile 0x78 goes to obtainKey, which sets hasKey. The cell is cleared
						// first, so each pickup counts once.
						if (isMarkerTile(tile)) {
							tiles[y][x] = 0;
							collectMarker();
						} else if (isKeyTile(tile)) {
							tiles[y][x] = 0;
							obtainKey();
						}
					}

				} else if (isExitTile(tile) && isBlockingTile(tiles[y + 1][x])) {
					if (player.posX + 15 >= dotX && player.posX <= dotX + 16
							&& player.posY - player.height <= dotY + 16 && player.posY >= dotY)
						openExit();
				}

			}
		}

	}

	// 是否触地检测
	public boolean blockedBelow(PlayerSprite player) {
		// State 3 tests the row 6 px above the feet and state 4 the row 6 px below them; any other
		// state leaves mb at 0 and tests the top row. Both the column of posX and that of posX+16
		// are tested.
		int mb = 0;
		int mx = player.posX / 16;
		int mx2 = (player.posX + 16) / 16;
		switch (player.state) {
		case 3:
			mb = (player.posY - 6) / 16;
			break;

		case 4:
			mb = (player.posY + 6) / 16;
			break;

		default:
			break;
		}
		if (mb < 0)
			return false;
		if (mb > tiles.length - 1)
			return false;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;

		if (!isSolidTile(tiles[mb][mx])) {
			if (!isSolidTile(tiles[mb][mx2]))
				return false;
			else
				return true;
		} else {
			return true;
		}
	}

	// 触弹簧检测
	public boolean touchesSpring(PlayerSprite player) {
		// In states 3 and 4 the head row is tested, otherwise row 0. Spring codes are also in
		// isSolidTile, so a spring also blocks blockedBelow and tryStepUp.
		int mb = 0;
		int mx = player.posX / 16;
		int mx2 = (player.posX + 16) / 16;
		switch (player.state) {

		case 3:
			mb = (player.posY - player.height) / 16;
			break;

		case 4:
			mb = (player.posY - player.height) / 16;
			break;

		default:
			break;
		}
		if (mb < 0)
			mb = 0;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		if (isSpringTile(tiles[mb][mx])) {
			if (player.posX + 25 >= mx * 16 + 8 && player.posX <= mx * 16 + 16 - 10)
				return true;
		}
		if (isSpringTile(tiles[mb][mx2])) {
			if (player.posX + 10 >= mx2 * 16 + 8 && player.posX <= mx2 * 16 + 16 - 10)
				return true;
		}
		return false;
	}

	// 踏步
	public boolean tryStepUp(PlayerSprite player, int direction) {
		// Checks a 2x2 block of solid cells. For direction 3 the feet must be within 6 px of the
		// cell's bottom, and the two cells above it must be solid; for direction 4 the feet must
		// be within 6 px below the cell's top, and this cell and the one below must be solid. On
		// success posX snaps to the cell's left edge.
		int mt = player.posY / 16 - 1;
		int mb = mt + 1;
		int mx = (player.posX + 5) / 16 - 1;
		int mx2 = mx + 1;
		if (mt < 0)
			mt = 0;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		for (int y = mt; y <= mb; y++) {
			int dotY = y * 16;
			for (int x = mx; x <= mx2; x++) {
				int dotX = x * 16;
				if (!isSolidTile(tiles[y][x]))
					continue;
				if (player.posX + 15 + 20 < dotX + 8 || player.posX > dotX + 16 - 10)
					continue;
				switch (direction) {
				case 3:
					if (player.posY <= (dotY + 16) - 6 || player.posY >= dotY + 16 + 6)
						break;
					if (isSolidRange(y - 2, y, x)) {
						player.posX = dotX;
						return true;
					}
					break;

				case 4:
					if (player.posY < dotY || player.posY > dotY + 6)
						break;
					if (isSolidRange(y, y + 2, x)) {
						player.posX = dotX;
						return true;
					}
					break;
				}
			}

		}

		return false;
	}

	// 头部撞击检测
	public boolean tryBumpHead(PlayerSprite player) {
		// Only spring cells count; the cell's bottom edge must lie strictly inside the player's
		// vertical span, and posX snaps to the cell's left edge.
		int mt = (player.posY - player.height) / 16 - 1;
		int mb = mt + 1;
		int mx = (player.posX + 5) / 16 - 1;
		int mx2 = mx + 1;
		if (mt < 0)
			mt = 0;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		for (int y = mt; y <= mb; y++) {
			int dotY = y * 16;
			for (int x = mx; x <= mx2; x++) {
				int dotX = x * 16;
				if (isSpringTile(tiles[y][x]) && player.posX + 15 + 20 >= dotX
						&& player.posX <= (dotX + 16) - 10 && player.posY > dotY + 16
						&& player.posY - player.height < dotY + 16) {
					player.posX = dotX;
					return true;
				}
			}

		}

		return false;
	}

	// 落脚检测，未落在图块上时返回true
	public boolean checkTileHits(PlayerSprite player) {
		// The first blocking or hazard cell in a 3x3 block whose top lies from 5 px below to 10 px
		// above the feet decides the result, and the feet are set 2 px into that cell. Only when
		// no cell matches does it return true.
		int mt = player.posY / 16 - 1;
		int mb = mt + 2;
		int mx = player.posX / 16 - 1;
		int mx2 = mx + 2;
		if (mt < 0)
			mt = 0;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		for (int y = mt; y <= mb; y++) {
			int dotY = y * 16;
			for (int x = mx; x <= mx2; x++) {
				int dotX = x * 16;
				short tile = tiles[y][x];

				if (isBlockingTile(tile)) {
					// 脚部不在图块范围内则跳过
					if (!(player.posX + 14 >= dotX
							&& player.posX <= dotX + 16 - 5
							&& player.posY >= dotY - 5
							&& player.posY <= dotY + 10)) {
						continue;
					}
					player.posY = dotY + 2;
					// The whole map is rewritten for the pressed code, then the cell moves one
					// tileset row down. Example: 0x22 becomes 0x2d, and a later press of 0x24
					// turns 0x2d back into 0x22.
					if (isTransformTile(tile)) {
						transformLayout(tile);
						tiles[y][x] = shiftTile(tile);
						return false;
					} else if (tile == 0x77) {
						// Becomes 121, which animateTiles turns back into 0x77 on the next frame.
						tiles[y][x] = 0x79;
						player.startHighJump();
						return false;
					} else if (tile == 0x02 || isSwitchTile(tile)
							|| isToggleTile(tile))// 受伤
					{
						// The toggle and switch codes are the 139/140/117 and 141/142/118
						// animation cycles, so those cells hurt in every frame.
						player.takeDamage(player.lives);
					}
					return false;
				} else if (isHazardTile(tile)) {
					// 与尖刺接触时被推开
					if (!(player.posX + 14 >= dotX
							&& player.posX < dotX + 16 - 5
							&& player.posY >= dotY - 5
							&& player.posY <= dotY + 10))
						continue;
					player.posY = dotY + 2;
					// The player is pushed 4 px when moveHorizontally finds room, using direction
					// 2, which only sets up the right map-edge check.
					if (moveHorizontally(game.player, 2))
						game.player.moveX(4);
					return false;
				}
			}
		}

		return true;
	}

	private boolean isSwitchTile(int tile) {
		return tile == 0x76 || tile == 0x8d || tile == 0x8e;
	}

	private boolean isToggleTile(int tile) {
		return tile == 0x75 || tile == 0x8b || tile == 0x8c;
	}

	private boolean isBlockingTile(int tile) {
		if (tile == 0x01 || tile == 0x02 || tile == 0x20 || (tile >= 0x0c && tile <= 0x10) || isTransformTile(tile) ||

				(tile >= 0x26 && tile <= 0x28) || (tile >= 0x31 && tile <= 0x34) || (tile >= 0x38 && tile <= 0x3a)
				|| tile == 0x43 || (tile >= 0x3b && tile <= 0x41) || tile == 0x46 || (tile >= 0x4e && tile <= 0x50)
				|| tile == 0x6f || tile == 0x70 || tile == 0x59 || isSwitchTile(tile) || isToggleTile(tile)
				|| tile == 0x77 || tile == 0x83) {
			return true;

		}

		else {
			return false;

		}
	}

	private boolean isTransformTile(int tile) {
		if (tile >= transformCodeA && tile <= transformCodeC) {
			return true;
		} else {
			return false;
		}
	}

	private short shiftTile(int tile) {
		// Adding 11 picks the tile one row lower in the 11-wide tileset.
		return (short) (tile + 11);
	}

	public boolean bumpCeiling(PlayerSprite player) {
		int mt = (player.posY - player.height) / 16 - 1; // 人物图像上身边界
		int mb = mt + 2;// 人物图像下身边界
		int mx = player.posX / 16 - 1;// 人物图像左边界
		int mx2 = mx + 2;// 人物图像右边界
		if (mt < 0)
			mt = 0;
		else if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		else if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		// 从人物图像上部开始
		for (int y = mt; y <= mb; y++) {
			// Bottom edge of the cell, not its top.
			int dotY = y * 16 + 16;
			for (int x = mx; x <= mx2; x++) {
				int dotX = x * 16;
				short tile = tiles[y][x];

				// A fixed 23 px head height is used instead of player.height. Example: a row 3
				// cell has its bottom at 64; with posY=80, 57 ≤ 64 ≤ 80 holds, so posY becomes 87.
				if ((tile == 1 || tile == 2 || tile == 0xe)
						&& player.posX + 14 > dotX
						&& player.posX < dotX + 16 - 5
						&& player.posY - 23 <= dotY
						&& player.posY >= dotY) {
					player.posY = dotY + 23;
					return true;
				}
			}
		}

		return false;
	}

	// 侧身检测
	public boolean moveHorizontally(PlayerSprite player, int direction) {
		// Direction only selects the map-edge check; which walls are tested depends on
		// player.state, 1 for cells to the left and 2 for cells to the right.
		switch (direction) {
		default:
			break;

		case 1:
			if (player.posX <= 0) {
				player.posX = 0;
				return false;
			}
			break;

		case 2:
			if (player.posX >= (tiles[0].length << 4) - 16) {
				player.posX = (tiles[0].length << 4) - 16;
				return false;
			}
			break;
		}

		int mt = player.posY / 16 - 1;
		int mb = mt + 2;
		int mx = player.posX / 16 - 1;
		int mx2 = mx + 2;
		if (mt < 0)
			mt = 0;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		for (int y = mt; y <= mb; y++) {
			int dotY = y * 16;

			for (int x = mx; x <= mx2; x++) {
				short tile = tiles[y][x];

				if (!(tile == 1 || tile == 2 || (tile >= 0xc && tile <= 0xf)
						|| tile == transformCodeA
						|| tile == transformCodeB || tile == 0x77))
					continue;
				int dotX = x * 16;
				switch (player.state) {
				default:
					break;
				case 1:
					if (player.posX - 6 <= dotX + 16 && player.posX >= dotX
							&& player.posY >= dotY + 6
							&& player.posY - 10 <= dotY + 16) {
						player.posX = dotX + 16;
						// On stage 1 touching these tiles opens panel 2 or 6; for state 2 the 0x22
						// panel only opens left of x 160.
						if (game.stage == 1) {
							if (tile == transformCodeA)
								game.showPanel((byte) 2);
							else if (tile == 0x77)
								game.showPanel((byte) 6);
						}
						return false;
					}

					break;
				case 2:
					if (player.posX + 15 + 6 >= dotX
							&& player.posX <= dotX && player.posY >= dotY + 4
							&& player.posY - 20 < dotY + 16) {
						player.posX = dotX - 15;
						if (game.stage == 1) {
							if (tile == transformCodeA && dotX < 160)
								game.showPanel((byte) 2);
							else if (tile == 0x77)
								game.showPanel((byte) 6);
						}
						return false;
					}
					break;
				}
			}
		}
		return true;
	}

	public boolean snapToGround(GameObject gameobject) {
		// Any object below y 352 is held at 352; otherwise the first blocking cell overlapping its
		// box puts posY 3 px below that cell's top.
		if (gameobject.posY > 352) {
			gameobject.posY = 352;
			return true;
		}
		int mt = gameobject.posY / 16 - 1;
		int mb = mt + 2;
		int mx = gameobject.posX / 16 - 1;
		int mx2 = mx + 2;
		if (mt < 0)
			mt = 0;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		for (int y = mt; y <= mb; y++) {
			int dotY = y * 16;
			for (int x = mx; x <= mx2; x++) {
				int dotX = x * 16;
				if (isBlockingTile(tiles[y][x])
						&& gameobject.posX + gameobject.width >= dotX + 2
						&& gameobject.posX <= dotX + 16 - 2
						&& gameobject.posY >= dotY
						&& gameobject.posY - gameobject.height <= dotY + 16) {
					gameobject.posY = dotY + 3;
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks rows mt up to but not including mb, so (y-2, y, x) tests rows y-2 and y-1; a range
	 * leaving the grid fails.
	 */
	private boolean isSolidRange(int mt, int mb, int x) {
		if (mt < 0 || mb > tiles.length - 1)
			return false;
		for (int y = mt; y < mb; y++)
			if (!isSolidTile(tiles[y][x]))
				return false;

		return true;
	}

	// 落地检测，仍在下落时返回true
	public boolean landOnPlatform(PlayerSprite player) {
		// Platform codes are also solid. On first contact inside the window from 8 px above the
		// platform's top to 18 px below it, the feet snap to top+2 and true is returned; on the
		// next call lastTile is a platform, so the solid branch returns false and the landing is
		// complete.
		int mb = player.posY / 16;
		int mx = player.posX / 16;
		int mx2 = (player.posX + 16) / 16;
		switch (player.state) {
		case 3:
			mb = player.posY / 16;
			break;

		case 4:
			mb = (player.posY + 6) / 16;
			break;

		default:
			break;
		}
		if (mb < 0)
			return true;
		if (mb > tiles.length - 1)
			mb = tiles.length - 1;
		if (mx < 0)
			mx = 0;
		if (mx2 > tiles[0].length - 1)
			mx2 = tiles[0].length - 1;
		if (isPlatformTile(tiles[mb][mx]) && !isPlatformTile(lastTile)
				&& player.posY < mb * 16 + 2 + 16
				&& player.posY > mb * 16 + 2 - 10) {
			player.posY = mb * 16 + 2;
			lastTile = tiles[mb][mx];
			return true;
		}
		// 跨在两个图块上
		if (isPlatformTile(tiles[mb][mx2]) && !isPlatformTile(lastTile)
				&& player.posY < mb * 16 + 2 + 16
				&& player.posY > mb * 16 + 2 - 10) {
			player.posY = mb * 16 + 2;
			lastTile = tiles[mb][mx2];
			return true;
		} else if (isSolidTile(tiles[mb][mx])) {
			lastTile = tiles[mb][mx];
			return false;
		} else if (isSolidTile(tiles[mb][mx2])) {
			lastTile = tiles[mb][mx2];
			return false;
		} else {
			return true;
		}
	}

	private boolean isSolidTile(int tile) {
		return tile == 0x44 || tile == 0x45 || tile == 0x3c || tile == 0x39
				|| tile == 0x4b || tile == 0x40 || tile == 0x5a || tile == 0x4f
				|| tile == 0x14 || tile == 0x20;
	}

	private boolean isSpringTile(int tile) {
		return tile == 0x14 || tile == 0x20;
	}

	private boolean isPlatformTile(int tile) {
		return tile == 0x3c || tile == 0x39 || tile == 0x40;
	}

	private boolean isMarkerTile(int tile) {
		// Collecting any of these raises keyCount; collecting three makes isComplete true.
		return tile == 0x66 || tile == 0x67 || tile == 0x68;
	}

	private boolean isKeyTile(int tile) {
		return tile == 0x78;
	}

	private boolean isExitTile(int tile) {
		return tile >= 0x7e && tile <= 0x81;
	}

	private void openExit() {
		int x = 0;
		int y = 0;
		// All exit tiles are removed, and the spawn uses the pixel position of the last 0x7e
		// found, or (0, 0) if there is none. Without a key the panel is 7; with a key but an
		// uncleared stage it is 9.
		if (hasKey && game.stageLayer.isStageCleared()) {
			// Only the last 0x7e in row-major order sets the door position.
			for (int y1 = 0; y1 < tiles.length; y1++)
				for (int x1 = 0; x1 < tiles[0].length; x1++)
					if (isExitTile(tiles[y1][x1])) {
						if (tiles[y1][x1] == 0x7e) {
							x = x1 * 16;
							y = y1 * 16;
						}
						tiles[y1][x1] = 0;
					}

			game.sprites.addDoor(x, y);
		} else if (!hasKey) {
			game.showPanel((byte) 7);
		} else {
			game.showPanel((byte) 9);
		}
	}

	private void obtainKey() {
		hasKey = true;
	}

	private void collectMarker() {
		// The panel shows only for the first marker on stage 1.
		if (keyCount == 0 && game.stage == 1)
			game.showPanel((byte) 3);
		keyCount++;
	}

	/**
	 * The pressed code chooses a mapping applied once to every cell. Mappings for 0x22 and 0x25
	 * largely undo that for 0x24, e.g. 0x22 turns 0x3e into 0x4d and 0x24 turns it back. Code 0x23
	 * matches no case, so pressing it changes nothing here, though checkTileHits still shifts it
	 * to 0x2e.
	 */
	private void transformLayout(int tile) {
		int height = tiles.length;
		int width = tiles[0].length;
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				switch (tile) {
				case 0x22:
					switch (tiles[y][x]) {
					default:
						break;

					case 0xe:
						tiles[y][x] = 0x19;
						break;

					case 0x17:
						tiles[y][x] = 0xc;
						break;

					case 0x2f:
						tiles[y][x] = 0x24;
						break;

					case 0x3e:
						tiles[y][x] = 0x4d;
						break;

					case 0x3f:
						tiles[y][x] = 0x56;
						break;

					case 0x40:
						tiles[y][x] = 0x57;
						break;

					case 0x41:
						tiles[y][x] = 0x58;
						break;

					case 0x42:
						tiles[y][x] = 0x46;
						break;

					case 0x47:
						tiles[y][x] = 0x45;
						break;

					case 0x48:
						tiles[y][x] = 0x3b;
						break;

					case 0x49:
						tiles[y][x] = 0x3c;
						break;

					case 0x4a:
						tiles[y][x] = 0x3d;
						break;

					case 0x4b:
						tiles[y][x] = 0x4c;
						break;
					}
					break;
				case 0x24:
					switch (tiles[y][x]) {

					case 0xc:
						tiles[y][x] = 0x17;
						break;

					case 0xf:
						tiles[y][x] = 0x1a;
						break;

					case 0x19:
						tiles[y][x] = 0xe;
						break;

					case 0x2d:
						tiles[y][x] = 0x22;
						break;

					case 0x30:
						tiles[y][x] = 0x25;
						break;

					case 0x3b:
						tiles[y][x] = 0x48;
						break;

					case 0x3c:
						tiles[y][x] = 0x49;
						break;

					case 0x3d:
						tiles[y][x] = 0x4a;
						break;

					case 0x45:
						tiles[y][x] = 0x47;
						break;

					case 0x46:
						tiles[y][x] = 0x42;
						break;

					case 0x4c:
						tiles[y][x] = 0x4b;
						break;

					case 0x4d:
						tiles[y][x] = 0x3e;
						break;

					case 0x4f:
						tiles[y][x] = 0x5c;
						break;

					case 0x50:
						tiles[y][x] = 0x5d;
						break;

					case 0x56:
						tiles[y][x] = 0x3f;
						break;

					case 0x57:
						tiles[y][x] = 0x40;
						break;

					case 0x58:
						tiles[y][x] = 0x41;
						break;

					case 0x59:
						tiles[y][x] = 0x6e;
						break;

					case 0x5a:
						tiles[y][x] = 0x51;
						break;
					}
					break;

				case 0x25:
					switch (tiles[y][x]) {
					case 0xe:
						tiles[y][x] = 0x19;
						break;

					case 0x1a:
						tiles[y][x] = 0xf;
						break;

					// Turns spring code 0x20 into 0x21, which none of the tile tests accept.
					case 0x20:
						tiles[y][x] = 0x21;
						break;

					case 0x2d:
						tiles[y][x] = 0x22;
						break;

					case 0x2f:
						tiles[y][x] = 0x24;
						break;

					case 0x3e:
						tiles[y][x] = 0x4d;
						break;

					case 0x3f:
						tiles[y][x] = 0x56;
						break;

					case 0x40:
						tiles[y][x] = 0x57;
						break;

					case 0x41:
						tiles[y][x] = 0x58;
						break;

					case 0x42:
						tiles[y][x] = 0x46;
						break;

					case 0x48:
						tiles[y][x] = 0x3b;
						break;

					case 0x49:
						tiles[y][x] = 0x3c;
						break;

					case 0x4a:
						tiles[y][x] = 0x3d;
						break;

					case 0x4b:
						tiles[y][x] = 0x4c;
						break;

					case 0x51:
						tiles[y][x] = 0x5a;
						break;

					case 0x5b:
						tiles[y][x] = 0x4e;
						break;

					case 0x5c:
						tiles[y][x] = 0x4f;
						break;

					case 0x5d:
						tiles[y][x] = 0x50;
						break;

					case 0x6e:
						tiles[y][x] = 0x59;
					}
					break;
				}
			}
	}
}
