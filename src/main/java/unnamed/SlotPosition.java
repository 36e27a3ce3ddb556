/*
 * Holds one pair of x, y coordinates in public int fields.
 */
package unnamed;

public final class SlotPosition {
	public int x, y;
}
