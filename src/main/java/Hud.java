/*
 * Keeps the live projectiles. update advances each one, tests types 1 to 3 against the enemy list
 * and type 5 against the player, then drops inactive ones; draw updates before drawing.
 */
import javax.microedition.lcdui.Graphics;

public class Hud extends EntityList {

	public void add(Projectile shot) {
		this.add((Object) shot);
	}

	public void update() {

		for (int i = 0; i < this.size();) {
			Projectile shot = (Projectile) get(i);
			shot.update();
			if (shot.active) {
				switch (shot.type) {
					case 3:
					case 1:
					case 2:
						shot.checkHits(game.enemies.items());
						break;
					case 5: {
						shot.collideWith(game.player);
						break;
					}
				}
			}
			if (!shot.active) {
				removeAt(i);
			} else {
				i++;
			}
		}
	}

	public void draw(Graphics g) {
		update();

		for (int i = 0; i < this.size(); i++)
			((Projectile) get(i)).draw(g);
	}
}
