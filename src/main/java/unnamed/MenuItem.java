package unnamed;

/**
 * One menu entry: the string id it shows, the row it opens and where it is drawn.
 */
public final class MenuItem {

	public int primaryValue = -1;
	public int secondaryValue = -1;
	public int slotX, slotY;

	public final void reset() {
		primaryValue = -1;
		secondaryValue = -1;
	}
}
