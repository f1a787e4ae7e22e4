/*
 * Wraps a Vector as an ordered entity list for subclasses and holds one static Game reference that
 * every list shares, which the Game constructor sets through setGame before any level loads.
 */
import java.util.Vector;

public class EntityList {
	private Vector entries = new Vector();
	public static Game game;

	public static void setGame(Game parent) {
		EntityList.game = parent;
	}

	public final int size() {
		return entries.size();
	}

	public final Object get(int i) {
		return entries.elementAt(i);
	}

	public final void clear() {
		entries.removeAllElements();
	}

	public final void removeAt(int i) {
		entries.removeElementAt(i);
	}

	public final void add(Object e) {
		entries.addElement(e);
	}

	public final Vector items() {
		return entries;
	}

}
