package unnamed;

/**
 * One menu: its cursor, item count, page label, soft-key labels and the rows it leads to.
 */
public final class MenuRow {

	public int selected;
	public int count;
	public int labelId = -1;
	public int leftHintId = -1;
	public int rightHintId = -1;
	/** Row opened by any entry that names none. */
	public int defaultRow = -1;
	/** Row that the right soft key goes back to. */
	public int backRow = -1;

	/** Puts the cursor back on the first entry. */
	public final void reset() {
		// Only the cursor is reset; labels and rows stay.
		selected = 0;
	}
}
