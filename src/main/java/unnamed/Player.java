package unnamed;

/**
 * The block the player rolls: one cell by two, standing (action 12) on (row, col), or lying on
 * (row, col) and (row, col+1) (13) or on (row, col) and (row+1, col) (14). Direction 0 rolls it
 * towards row-1, 1 towards row+1, 2 towards col-1 and 3 towards col+1.
 */
public final class Player {

	/** First frames of the roll pictures in Sprites.frames; mode 17 tips a standing block to row+1. */
	public static final int MODE_PUSH_NORTH = 19; // standing block tips to col-1
	public static final int MODE_PUSH_SOUTH = 21; // standing block tips to col+1
	public static final int MODE_PUSH_EAST = 23;  // block lying along the rows rolls along the columns
	public static final int MODE_PUSH_WEST = 25;  // block lying along the columns rolls along the rows
	public static final int MODE_LIFT = 27;       // standing block tips to row-1

	public int row, col, action = 12;

	/** Roll picture shown, 0 when idle; pushRow/pushCol is the cell it is drawn at. */
	public int mode, pushRow, pushCol, pushCounter, pushDirection;

	public boolean finished;
	public int stepCounter;

	/** The cell the block lies on after a roll in the direction last set. */
	public int targetRow, targetCol;
	private int targetAction;
	private int fromRow, fromCol, fromAction;

	/** Works out where a roll in that direction would leave the block. */
	public final void setDirection(int direction) {
		fromRow = row;
		fromCol = col;
		fromAction = action;
		// Even directions step -1 and odd ones +1. Directions 0 and 1 move along the rows.
		int step = (direction & 1) == 0 ? -1 : 1;
		boolean alongRows = direction < 2;
		targetRow = row;
		targetCol = col;
		targetAction = action;
		if (action == 12) {
			// Tips over onto the two cells next to it.
			targetAction = alongRows ? 14 : 13;
			// Standing on row r, tipping to row+1 lies on r+1 and r+2, so the block's cell is r+1.
			// Tipping to row-1 lies on r-2 and r-1, so it is r-2.
			int offset = step > 0 ? 1 : -2;
			if (alongRows) {
				targetRow += offset;
			} else {
				targetCol += offset;
			}
		} else if (alongRows == (action == 14)) {
			// Rolled along its length it stands up on the cell beyond its far end.
			targetAction = 12;
			// Lying on r and r+1, rolling to row+1 stands on r+2, and rolling to row-1 stands on
			// r-1.
			int offset = step > 0 ? 2 : -1;
			if (alongRows) {
				targetRow += offset;
			} else {
				targetCol += offset;
			}
		} else if (alongRows) {
			// Rolled sideways, it moves one cell and keeps its pose.
			targetRow += step;
		} else {
			targetCol += step;
		}
	}

	/** Puts the block at that cell in the pose of the roll last set. */
	public final void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
		action = targetAction;
	}

	/** True when every cell under the block is floor or the exit; otherwise the block goes back. */
	public final boolean canMove(PuzzleBoard level) {
		boolean allowed = isFloor(level, row, col)
				&& isFloor(level, action == 14 ? row + 1 : row, action == 13 ? col + 1 : col);
		// This restores the pose saved by setDirection, so call it only after setDirection and
		// setPosition.
		if (!allowed) {
			row = fromRow;
			col = fromCol;
			action = fromAction;
		}
		return allowed;
	}

	private static boolean isFloor(PuzzleBoard level, int row, int col) {
		// The exit counts as floor even when its cell is not occupied.
		if (row == level.exitRow && col == level.exitCol) {
			return true;
		}
		return level.isOccupied(row, col) && !level.isBigBlock(row, col);
	}

	/** Starts the roll picture of the roll just made in that direction. */
	public final void move(int direction) {
		if (fromAction == 12 || action == 12) {
			// A tip, drawn at the standing cell; standing up plays a tip backwards.
			boolean forward = fromAction == 12;
			pushRow = forward ? fromRow : row;
			pushCol = forward ? fromCol : col;
			// direction ^ 1 reverses the direction (0 and 1, 2 and 3) for a tip played backwards.
			int tip = forward ? direction : direction ^ 1;
			mode = tip == 0 ? MODE_LIFT : tip == 1 ? 17 : tip == 2 ? MODE_PUSH_NORTH : MODE_PUSH_SOUTH;
			pushDirection = forward ? 1 : 2;
		} else if (action == 13) {
			mode = MODE_PUSH_WEST;
			// A roll along the rows is drawn at the smaller of the two rows.
			pushRow = Math.min(row, fromRow);
			pushCol = col;
			pushDirection = direction == 1 ? 1 : 2;
		} else {
			mode = MODE_PUSH_EAST;
			pushRow = row;
			pushCol = Math.max(col, fromCol);
			pushDirection = direction == 3 ? 1 : 2;
		}
		// pushDirection 1 plays forwards from 0, and 2 plays backwards from 1.
		pushCounter = pushDirection == 1 ? 0 : 1;
	}
}
