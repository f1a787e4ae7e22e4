/*
 * Holds the level's entities, rebuilt from a per-stage spawn table on each load. Every painted
 * frame drawEnemies first updates them and drops inactive ones, then draws those the camera
 * overlaps. checkHeroCollision marks at most one entity as the one the hero stands on and sets the
 * shared PlayerSprite.carrying flag, which ItemSheet.move reads to carry the hero. removeHitEnemy
 * takes that marked entity out of the list.
 */
import javax.microedition.lcdui.Graphics;

public class InputHandler extends EntityList {

	public InputHandler() {
		ItemSheet.loadImages();
	}

	public void loadLevel() {
		clear();
		// each entry: y, type, min, max, state
		int[][] spawnPoints = null;
		switch (game.stage) {
			// Covers any stage value without its own table below.
			default: {
				spawnPoints = new int[][] { { 256, 1, 192, 256, 2 }, { 256, 1, 256, 320, 2 }, };
			}
				break;
			case 2: {
				spawnPoints = new int[][] { { 208, 1, 416, 464, 2 }, { 192, 1, 224, 272, 2 }, { 192, 1, 272, 320, 2 },
						{ 224, 1, 0, 64, 2 }, { 336, 2, 96, 176, 2 }, { 336, 2, 192, 272, 2 }, { 192, 3, 96, 112, 2 }, };
			}
				break;
			case 3: {
				// Example: { 237, 4, 192, 325, 3 } is a type 4 board in state 3, so the
				// constructor makes it vertical, with x 237 and y picked within 192 to 325.
				spawnPoints = new int[][] { { 237, 4, 192, 325, 3 }, { 416, 4, 208, 320, 3 }, { 240, 1, 80, 176, 2 }, };
			}
				break;
			case 4: {
				spawnPoints = new int[][] { { 240, 1, 112, 176, 2 }, { 240, 1, 16, 80, 2 }, { 288, 2, 416, 464, 2 },
						{ 288, 2, 352, 416, 2 }, { 336, 2, 0, 64, 2 }, };
			}
				break;
			case 5: {
				spawnPoints = new int[][] { { 272, 1, 16, 64, 2 }, { 240, 1, 80, 128, 2 }, { 240, 1, 224, 288, 2 },
						{ 240, 2, 320, 384, 2 }, { 240, 2, 352, 416, 2 }, { 304, 2, 320, 384, 2 }, { 272, 1, 432, 464, 2 }, };
			}
				break;
			case 6: {
				spawnPoints = new int[][] { { 160, 1, 192, 288, 2 }, { 160, 2, 288, 368, 2 }, { 224, 2, 304, 368, 2 },
						{ 288, 1, 352, 416, 2 }, { 256, 5, 240, 368, 2 }, { 256, 5, 272, 368, 2 }, { 256, 5, 304, 416, 2 }, };
			}
				break;
			case 7: {
				spawnPoints = new int[][] { { 256, 6, 128, 208, 2 }, { 112, 6, 96, 192, 2 }, { 160, 6, 384, 448, 2 },
						{ 336, 1, 336, 400, 2 }, };
			}
				break;
			case 8: {
				spawnPoints = new int[][] { { 208, 2, 144, 208, 2 }, { 208, 2, 208, 272, 2 }, { 320, 1, 272, 336, 2 },
						{ 256, 1, 48, 112, 2 }, { 160, 6, 48, 128, 2 }, { 160, 6, 176, 240, 2 }, };
			}
				break;
			case 9: {
				spawnPoints = new int[][] { { 256, 1, 112, 192, 2 }, { 336, 2, 304, 384, 2 }, { 272, 1, 320, 384, 2 }, };
			}
				break;
		}

		if (spawnPoints != null && spawnPoints.length > 0) {
			for (int j = 0; j < spawnPoints.length; j++)
				this.add(new ItemSheet(spawnPoints[j][0], spawnPoints[j][1], spawnPoints[j][2], spawnPoints[j][3],
						spawnPoints[j][4]));
		}
	}

	public void updateEnemies() {

		// The index advances only when nothing was removed, so the entity shifted into slot i is
		// not skipped.
		for (int i = 0; i < this.size();) {
			ItemSheet e = (ItemSheet) get(i);
			e.update();
			if (!e.active) {
				removeAt(i);
			} else {
				i++;
			}
		}
	}

	public void drawEnemies(Graphics g) {
		updateEnemies();
		for (int i = 0; i < this.size(); i++) {
			ItemSheet e = (ItemSheet) get(i);
			if (game.camera.overlapsView(e)) {
				e.draw(g);
			}
		}
	}

	public void checkHeroCollision(PlayerSprite hero) {
		// The result feeds PlayerSprite.carrying, which decides whether moving boards drag the
		// hero.
		int enemyCount = this.size();
		// only the first entity the hero lands on is marked as standing
		boolean noneStanding = true;
		for (int i = 0; i < enemyCount; i++) {
			ItemSheet e = (ItemSheet) get(i);
			if (noneStanding && e.checkHeroHit(hero)) {
				noneStanding = false;
				e.standing = true;
			} else {
				e.standing = false;
			}
		}
		if (!noneStanding) {
			PlayerSprite.carrying = true;
		} else {
			PlayerSprite.carrying = false;
		}
	}

	// removes the entity the hero stands on and returns its type, or -1
	public int removeHitEnemy(PlayerSprite hero) {
		int kind = -1;
		for (int i = 0; i < this.size(); i++) {
			ItemSheet e = (ItemSheet) get(i);
			if (e.standing == true) {
				kind = e.type;
				// Places the hero 8 pixels above the entity's bottom edge before the entity is
				// removed.
				hero.posY = e.posY - 8;

				removeAt(i);
				i--;
				return kind;
			}
		}
		return kind;
	}
}
