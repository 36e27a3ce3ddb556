package unnamed;

/**
 * One menu entry: the string id it shows, the row it opens and where it is drawn.
 */
public final class MenuItem {

	public int stringId = -1;
	public int targetRow = -1;
	public int slotX, slotY;

	/**
	 * The slot position is kept; -1 means no string and no row.
	 */
	public final void reset() {
		stringId = -1;
		targetRow = -1;
	}
}
