package unnamed;

/**
 * One menu: its cursor, item count, page label, soft-key labels and the rows it leads to.
 */
public final class MenuRow {

	public int selected;
	public int count;
	public int labelId = -1;
	public int hintId = -1;
	public int hintFlags = -1;
	/** Row opened by any entry that names none. */
	public int fallbackValue = -1;
	/** Row that the right soft key goes back to. */
	public int secondaryValue = -1;

	/** Puts the cursor back on the first entry. */
	public final void reset() {
		selected = 0;
	}
}
