/*
 * One object per level entity. Its type sets size, health, speed, start position and behaviour:
 * types 1, 2 and 6 patrol and hurt the hero on touch, type 4 is a moving board that can carry the
 * hero, type 5 stays put and fires projectiles, and type 3 stays at its start point. The images
 * are static and shared, loaded once by loadImages. InputHandler calls update and then draw on
 * every painted frame, and uses checkHeroHit to find the entity the hero stands on.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemSheet extends GameObject {
	/**
	 * The default of 4 is replaced for the moving types 1, 2, 4 and 6.
	 */
	private byte moveSpeed = 4;

	/**
	 * Here only tested for being above zero, in checkHeroHit.
	 */
	public int health;

	// movement range bounds
	public int minX;

	/**
	 * For vertical boards in states 3 and 4, minX and maxX bound y instead of x.
	 */
	public int maxX;
	/**
	 * set while the hero stands on this entity
	 */
	public boolean standing;

	public static Image enemy1Image;

	public static Image enemy2Image;

	public static Image boxImage;

	public static Image moveBoardImage;

	public static Image enemy3Image;

	public static Image enemy4Image;

	/**
	 * Set in draw to the image for the type being drawn, and shared by all instances.
	 */
	public static Image currentImage;

	public ItemSheet() {

	}

	/**
	 * Each image loads only while its field is null, so creating a second InputHandler reuses
	 * them.
	 */
	public static void loadImages() {
		if (enemy1Image == null) {
			enemy1Image = GraphicsUtil.loadImage("/images/enemy1.png");
		}
		if (enemy2Image == null) {
			enemy2Image = GraphicsUtil.loadImage("/images/enemy2.png");
		}
		if (boxImage == null) {
			boxImage = GraphicsUtil.loadImage("/images/box.png");
		}
		if (moveBoardImage == null) {
			moveBoardImage = GraphicsUtil.loadImage("/images/moveBoard.png");
		}
		if (enemy3Image == null) {
			enemy3Image = GraphicsUtil.loadImage("/images/enemy3.png");
		}
		if (enemy4Image == null) {
			enemy4Image = GraphicsUtil.loadImage("/images/enemy4.png");
		}
	}

	// state 1 moving left, 2 moving right, 3 moving up, 4 moving down
	public ItemSheet(int pos, int kind, int minX, int maxX, int state) {
		// pos is y (x for vertical boards) and kind the entity kind; minX and maxX
		// bound travel.
		this.activate();
		this.minX = minX;
		this.maxX = maxX;
		this.posY = pos;
		this.resetTimer();
		this.type = kind;
		this.state = state;
		this.standing = false;
		switch (this.type) {
			case 1:
				this.width = 16;
				this.height = 17;
				this.health = 1;
				this.moveSpeed = 2;
				this.posX = GameUtil.randomInt(minX, maxX);
				this.posY = pos;
				break;
			case 2:
				this.width = 17;
				this.height = 17;
				this.health = 2;

				this.posX = GameUtil.randomInt(minX, maxX);
				this.posY = pos;
				this.moveSpeed = 3;
				break;
			case 3:
				this.width = 16;
				this.height = 16;
				this.health = 1000;
				this.posX = minX;
				this.posY = pos;
				break;
			// moving board, horizontal for states 1 and 2, vertical otherwise
			case 4:
				this.width = 19;
				this.height = 8;
				this.health = 2;
				// Example: state 3 gives a vertical board, so pos becomes x and y starts at random
				// within minX to maxX.
				if (this.state != 1 && this.state != 2) {
					this.posX = pos;
					this.posY = GameUtil.randomInt(minX, maxX);
				} else {
					this.posX = GameUtil.randomInt(minX, maxX);
					this.posY = pos;
				}
				this.moveSpeed = 2;
				break;
			// shoots a projectile periodically
			case 5:
				this.width = 16;
				this.height = 16;
				this.health = 10000;
				this.posX = minX;
				this.posY = pos;
				// update fires once frameCount is at least 40, so this random start varies when
				// each shooter first fires.
				this.frameCount = GameUtil.randomInt(0, 30);
				break;
			case 6:
				this.width = 21;
				this.height = 13;
				this.health = 10000;
				this.posX = GameUtil.randomInt(minX, maxX);
				this.posY = pos;
				this.moveSpeed = 2;
				break;
		}

	}

	private void move() {
		switch (this.state) {
			case 1:
				this.moveX(-this.moveSpeed);
				// The hero rides along only while standing on this entity with carrying set and
				// player type 4. Horizontal carrying also needs camera.moveHorizontally to allow
				// the step.
				if (this.standing && PlayerSprite.carrying
						&& engine.player.type == 4) {
					if (camera.moveHorizontally(engine.player, this.state)) {
						engine.player.moveX(-this.moveSpeed);
					}
				}
				// Example: at speed 2 with minX 192 and posX 193, the move gives 191, which is
				// clamped to 192 and turns the entity right.
				if (this.posX < this.minX) {
					this.posX = this.minX;
					this.state = 2;
				}
				break;
			case 2:
				this.moveX(this.moveSpeed);
				if (this.standing && PlayerSprite.carrying
						&& engine.player.type == 4) {
					if (camera.moveHorizontally(engine.player, this.state)) {
						engine.player.moveX(this.moveSpeed);
					}
				}
				if (this.posX > this.maxX) {
					this.posX = this.maxX;
					this.state = 1;
				}
				break;
			case 3:
				this.moveY(-this.moveSpeed);
				if (this.standing && PlayerSprite.carrying
						&& engine.player.type == 4) {
					engine.player.moveY(-this.moveSpeed);
				}
				// Vertical bounds turn the board around without clamping, so it can pass a bound
				// by up to moveSpeed: at speed 2 with bound 192, y 193 becomes 191 before it
				// turns.
				if (this.posY < this.minX) {
					this.state = 4;
				}
				break;
			case 4:
				this.moveY(this.moveSpeed);
				if (this.standing && PlayerSprite.carrying
						&& engine.player.type == 4) {
					engine.player.moveY(this.moveSpeed);
				}
				if (this.posY > this.maxX) {
					this.state = 3;
				}
				break;
			default:
				break;
		}
	}

	public void update() {
		if (this.active) {
			switch (this.type) {
				case 1:
					this.hitHero(engine.player);
					move();
					this.advanceTimer(2);
					break;
				case 2:
					this.hitHero(engine.player);
					move();
					this.advanceTimer(2);
					break;
				case 4:
					move();
					break;
				case 5:
					// The shot copies this entity's type, position and state, so Hud.update tests
					// it against the player.
					if (this.frameCount >= 40) {
						Projectile shot = new Projectile();
						shot.type = this.type;
						shot.posX = this.posX;
						shot.posY = this.posY;
						shot.width = 16;
						shot.height = 16;
						shot.elapsed = 5;
						shot.speed = 0;
						shot.state = this.state;
						engine.projectiles.add(shot);
						this.resetTimer();
					} else {
						this.tick();
					}
					break;
				case 6:
					move();
					this.hitHero(engine.player);
					this.advanceTimer(2);
					break;
			}
		}
		// A caught item clears standing on every entity, active or not.
		if (PlayerSprite.itemCaught) {
			this.standing = false;
		}
	}

	public void draw(Graphics g) {
		if (!this.active) {
			return;
		}
		switch (this.type) {
			case 1:
				currentImage = enemy1Image;
				switch (this.state) {
					case 1:
						// posY is the bottom edge, so drawing starts height pixels above it.
						// frameCount picks the frame column: a type 1 in frame 2 reads from x 32.
						GraphicsUtil.drawClipped(g, currentImage, camera.relativeX(posX),
								camera.relativeY(posY) - this.height, this.width * this.frameCount, 0, this.width,
								this.height);
						break;
					// State 2 faces right and uses the mirrored frame; types 1 and 2 are drawn
					// only in states 1 and 2.
					case 2:
						GraphicsUtil.drawMirrored(g, currentImage, camera.relativeX(posX),
								camera.relativeY(posY) - this.height, this.width * this.frameCount, 0, this.width,
								this.height);
						break;
				}
				break;
			case 2:
				currentImage = enemy2Image;
				switch (this.state) {
					case 1:
						GraphicsUtil.drawClipped(g, currentImage, camera.relativeX(posX),
								camera.relativeY(posY) - this.height, this.width * this.frameCount, 0, this.width,
								this.height);
						break;
					case 2:
						GraphicsUtil.drawMirrored(g, currentImage, camera.relativeX(posX),
								camera.relativeY(posY) - this.height, this.width * this.frameCount, 0, this.width,
								this.height);
						break;
				}
				break;
			case 3:
				currentImage = boxImage;
				GameUtil.drawClipped(g, currentImage, camera.relativeX(posX), camera.relativeY(posY) - this.height, 0, 0,
						this.width, this.height);
				break;
			case 4:
				currentImage = moveBoardImage;
				g.drawImage(currentImage, camera.relativeX(posX), camera.relativeY(posY) - this.height, 0);
				break;
			case 5:
				currentImage = enemy3Image;
				g.drawImage(currentImage, camera.relativeX(posX), camera.relativeY(posY) - this.height, 0);
				break;
			case 6:
				currentImage = enemy4Image;
				// Type 6 is drawn unmirrored only in state 1; every other state is mirrored.
				if (this.state == 1) {
					GameUtil.drawClipped(g, currentImage, camera.relativeX(posX), camera.relativeY(posY) - this.height,
							this.width * this.frameCount, 0, this.width, this.height);
				} else {
					GameUtil.drawMirrored(g, currentImage, camera.relativeX(posX), camera.relativeY(posY) - this.height,
							this.width * this.frameCount, 0, this.width, this.height);
				}
				break;
		}
	}

	private void hitHero(PlayerSprite hero) {
		// The hero is hurt only while it has lives, is not blinking and is not standing on this
		// entity. The hero's box is 15 pixels wide, and its upper 10 pixels do not count for the
		// overlap.
		if (hero.lives > 0
				&& !this.standing
				&& hero.blinkTimer <= 0
				&& this.posX <= hero.posX + 15
				&& this.posX + this.width >= hero.posX
				&& this.posY - this.height < hero.posY - 10
				&& hero.posY - hero.height < this.posY) {
			hero.takeDamage(1);
		}
	}

	public boolean checkHeroHit(PlayerSprite hero) {
		// Type 6 can never be stood on.
		if (6 == this.type) {
			return false;
		}
		// Horizontal centres within 10 pixels, with the hero's feet between 7 above and 10 below
		// the top. Example: posY 256 and height 17 give top 239, so hero y 232 to 249 qualifies
		// and is snapped to 241.
		if (hero.active && this.health > 0
				&& this.posX <= hero.posX + 10
				&& this.posX + 10 >= hero.posX
				&& hero.posY >= this.posY - this.height - 7
				&& hero.posY <= this.posY - this.height + 10) {
			if (!PlayerSprite.carrying) {
				hero.resetToIdle();
			}
			hero.posY = (posY - height + 2);

			return true;
		}
		return false;
	}

	public boolean checkShotHit(Projectile shot) {
		// Types 3 and 5 ignore shots.
		if (this.type == 3 || this.type == 5) {
			return false;
		}
		if (this.posX < shot.posX + shot.width
				&& this.posX + this.width > shot.posX
				&& this.posY > shot.posY - shot.height
				&& this.posY - this.height < shot.posY - 2) {
			this.deactivate();
			// Moves the shot onto the entity's top edge and leaves an explosion at its spot.
			shot.posY = (this.posY - this.height + 3);
			engine.sprites.addExplosion(this.posX, this.posY);
			return true;
		}
		return false;
	}
}
