/*
 * Checks Player's rolling rules on small hand-built boards, then searches every level for a
 * solution under the same rules. The roll helper replays a move in the order the game makes it:
 * set the direction, set the position to the target, ask canMove, then move. Action 12 is a
 * standing block, and 13 and 14 are the two lying poses, as the pose checks show. solve runs a
 * breadth-first search over keys packed from position, action and the set of toggled switch
 * groups, and it caches one toggled board copy per set.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/** The rules of the block: rolls, refused moves, the exit, and the levels they make solvable. */
public class PlayerTest {

	/** A 20x20 board with floor on the given rows of the given columns. */
	private static PuzzleBoard board(int exitRow, int exitCol, String... cols) {
		// Each string is one column read top to bottom: '#' gives code 1, 'B' gives 3 and any
		// other character gives 0. The exit code 2 is written last, over whatever a string put
		// there. For example, board(0, 4, "###", "##B", "###") puts a 3 at row 2 of column 1.
		PuzzleBoard board = new PuzzleBoard();
		for (int col = 0; col < cols.length; col++) {
			for (int row = 0; row < cols[col].length(); row++) {
				char ch = cols[col].charAt(row);
				board.cells[row][col] = ch == '#' ? 1 : ch == 'B' ? 3 : 0;
			}
		}
		board.cells[exitRow][exitCol] = 2;
		board.exitRow = exitRow;
		board.exitCol = exitCol;
		return board;
	}

	private static Player at(int row, int col, int action) {
		Player player = new Player();
		player.row = row;
		player.col = col;
		player.action = action;
		return player;
	}

	/** Rolls as PuzzleCanvas does; returns whether the roll was allowed. */
	private static boolean roll(Player player, PuzzleBoard board, int direction) {
		player.setDirection(direction);
		player.setPosition(player.targetRow, player.targetCol);
		// canMove decides before move changes anything, so a refused roll returns with row, col,
		// action and the push fields as they were.
		if (!player.canMove(board)) {
			return false;
		}
		player.move(direction);
		return true;
	}

	private static void assertPose(Player player, int row, int col, int action, int mode, int pushRow, int pushCol,
			int pushDirection) {
		// pushCounter is expected to be 1 exactly when pushDirection is 2, and 0 otherwise, so
		// every pose check also fixes the counter.
		assertArrayEquals(new int[] { row, col, action, mode, pushRow, pushCol, pushDirection, pushDirection == 2 ? 1 : 0 },
				new int[] { player.row, player.col, player.action, player.mode, player.pushRow, player.pushCol,
						player.pushDirection, player.pushCounter });
	}

	/**
	 * Columns 0 to 6 have floor on rows 0 to 6, with the exit out at 19,19, so every roll in the
	 * pose tests lands on floor.
	 */
	private static final PuzzleBoard OPEN = board(19, 19, "#######", "#######", "#######", "#######", "#######",
			"#######", "#######");

	@Test
	public void aStandingBlockTipsOntoTheTwoCellsBesideIt() {
		// Directions: 0 lowers the row, 1 raises it, 2 lowers the column and 3 raises it. The pose
		// keeps the lower-numbered of the two cells. Rolling down from row 3 lies on rows 4 and 5
		// and records 4, and rolling up lies on rows 1 and 2 and records 1.
		Player p = at(3, 3, 12);
		assertTrue(roll(p, OPEN, 1));
		assertPose(p, 4, 3, 14, 17, 3, 3, 1);
		p = at(3, 3, 12);
		assertTrue(roll(p, OPEN, 0));
		assertPose(p, 1, 3, 14, Player.MODE_LIFT, 3, 3, 1);
		p = at(3, 3, 12);
		assertTrue(roll(p, OPEN, 3));
		assertPose(p, 3, 4, 13, Player.MODE_PUSH_SOUTH, 3, 3, 1);
		p = at(3, 3, 12);
		assertTrue(roll(p, OPEN, 2));
		assertPose(p, 3, 1, 13, Player.MODE_PUSH_NORTH, 3, 3, 1);
	}

	@Test
	public void aLyingBlockStandsUpBeyondItsFarEndPlayingTheTipBackwards() {
		// Each case is the reverse of the matching tip in the previous test. It uses the same mode
		// and the same push cell 3,3, with pushDirection 2 instead of 1.
		Player p = at(1, 3, 14);
		assertTrue(roll(p, OPEN, 1));
		assertPose(p, 3, 3, 12, Player.MODE_LIFT, 3, 3, 2);
		p = at(4, 3, 14);
		assertTrue(roll(p, OPEN, 0));
		assertPose(p, 3, 3, 12, 17, 3, 3, 2);
		p = at(3, 1, 13);
		assertTrue(roll(p, OPEN, 3));
		assertPose(p, 3, 3, 12, Player.MODE_PUSH_NORTH, 3, 3, 2);
		p = at(3, 4, 13);
		assertTrue(roll(p, OPEN, 2));
		assertPose(p, 3, 3, 12, Player.MODE_PUSH_SOUTH, 3, 3, 2);
	}

	@Test
	public void aLyingBlockRolledSidewaysStaysLyingOneCellOver() {
		// In each pair the return roll keeps the forward roll's push cell and mode, and only
		// pushDirection flips from 1 to 2.
		Player p = at(2, 2, 13);
		assertTrue(roll(p, OPEN, 1));
		assertPose(p, 3, 2, 13, Player.MODE_PUSH_WEST, 2, 2, 1);
		p = at(3, 2, 13);
		assertTrue(roll(p, OPEN, 0));
		assertPose(p, 2, 2, 13, Player.MODE_PUSH_WEST, 2, 2, 2);
		p = at(2, 2, 14);
		assertTrue(roll(p, OPEN, 3));
		assertPose(p, 2, 3, 14, Player.MODE_PUSH_EAST, 2, 3, 1);
		p = at(2, 3, 14);
		assertTrue(roll(p, OPEN, 2));
		assertPose(p, 2, 2, 14, Player.MODE_PUSH_EAST, 2, 3, 2);
	}

	@Test
	public void aRollOffTheFloorOrOntoABigBlockIsRefusedAndNothingMoves() {
		PuzzleBoard board = board(0, 4, "###", "##B", "###");
		Player p = at(1, 1, 12);
		assertFalse(roll(p, board, 1)); // row 2 of column 1 is a big block
		// A refused roll leaves mode and the push fields at the 0 of a new Player. The same player
		// is then tried upward.
		assertPose(p, 1, 1, 12, 0, 0, 0, 0);
		assertFalse(roll(p, board, 0)); // row -1 lies off the board
		assertFalse(roll(at(0, 1, 13), board, 3)); // column 3 has no floor
		assertPose(p, 1, 1, 12, 0, 0, 0, 0);
	}

	@Test
	public void theExitHoldsTheBlockUp() {
		PuzzleBoard board = board(0, 2, "#", "#");
		Player p = at(0, 0, 12);
		assertTrue(roll(p, board, 3)); // lying on column 1 and the exit
		assertPose(p, 0, 1, 13, Player.MODE_PUSH_SOUTH, 0, 0, 1);
		p = at(0, 0, 13);
		assertTrue(roll(p, board, 3)); // standing on the exit
		assertPose(p, 0, 2, 12, Player.MODE_PUSH_NORTH, 0, 2, 2);
		assertFalse(roll(p, board, 3)); // nothing beyond it
	}

	@Test
	public void underTheseRulesEveryLevelButIndex82HasASolution() {
		PuzzleBoard level = new PuzzleBoard();
		for (int index = 0; index <= PuzzleBoard.maxLevel; index++) {
			level.loadLevel(index);
			assertEquals("level " + index, index != 82, solve(level) != null);
		}
	}

	/**
	 * The shortest list of directions that solves a level, or null, by a search over the block's
	 * pose and the switched bridges; a roll is played as PuzzleCanvas.movePlayer plays it.
	 */
	static String solve(PuzzleBoard level) {
		// boards holds one toggled copy per set of switch groups. seen maps each reached key to
		// its path, and it is also the visited set, since breadth-first order reaches each key
		// first by a shortest path.
		Map<Integer, PuzzleBoard> boards = new HashMap<Integer, PuzzleBoard>();
		Map<Long, String> seen = new HashMap<Long, String>();
		ArrayDeque<long[]> queue = new ArrayDeque<long[]>();
		long start = key(level.startRow, level.startCol, 12, 0);
		seen.put(start, "");
		queue.add(new long[] { start });
		while (!queue.isEmpty()) {
			long state = queue.poll()[0];
			// Bits 0-7 hold the row, 8-15 the column and 16-23 the action, and the toggled groups
			// start at bit 24. For example, row 3, column 5, action 12 and groups 0b10 give 3 +
			// 1280 + 786432 + 33554432 = 34342147.
			int bridges = (int) (state >> 24);
			PuzzleBoard board = switched(level, bridges, boards);
			for (int direction = 0; direction < 4; direction++) {
				// A fresh Player is built for each direction because roll changes the one it is
				// given.
				Player p = at((int) (state & 0xFF), (int) (state >> 8 & 0xFF), (int) (state >> 16 & 0xFF));
				if (!roll(p, board, direction)) {
					continue;
				}
				String path = seen.get(state) + direction;
				int next = bridges;
				// The exit, the switches and the doors count only when the block ends standing.
				if (p.action == 12) {
					if (p.row == level.exitRow && p.col == level.exitCol) {
						return path;
					}
					if (board.isStateOne(p.row, p.col)) {
						// A switch's group is its cell code minus 10, so standing on code 12 flips
						// bit 2. Flipping the same bit twice returns to the earlier board.
						next ^= 1 << (board.cells[p.row][p.col] - 10);
					}
					if (board.isDoor(p.row, p.col)) {
						int code = board.cells[p.row][p.col];
						// Code 50 carries the block to the next column, 52 to the previous one, 53
						// to the next row and 51 to the previous row. Any other door code leaves
						// it in place.
						p.col += code == 50 ? 1 : code == 52 ? -1 : 0;
						p.row += code == 53 ? 1 : code == 51 ? -1 : 0;
					}
				}
				// A door can carry the block off the grid. A negative or too-large row or column
				// would spill into the other fields of the key, so such moves are dropped.
				if (p.row < 0 || p.col < 0 || p.row >= level.rows || p.col >= level.cols) {
					continue;
				}
				long key = key(p.row, p.col, p.action, next);
				if (!seen.containsKey(key)) {
					seen.put(key, path);
					queue.add(new long[] { key });
				}
			}
		}
		return null;
	}

	private static long key(int row, int col, int action, int bridges) {
		return row | col << 8 | action << 16 | (long) bridges << 24;
	}

	/** The level with the bridges of the given switch groups toggled. */
	private static PuzzleBoard switched(PuzzleBoard level, int groups, Map<Integer, PuzzleBoard> boards) {
		// Each set of groups is built once: the rows are cloned, then toggleStates runs at the
		// first cell of each set group in row-major order, and that group is cleared from left.
		PuzzleBoard board = boards.get(groups);
		if (board == null) {
			board = new PuzzleBoard();
			for (int row = 0; row < level.rows; row++) {
				board.cells[row] = level.cells[row].clone();
			}
			board.exitRow = level.exitRow;
			board.exitCol = level.exitCol;
			int left = groups;
			for (int row = 0; row < level.rows; row++) {
				for (int col = 0; col < level.cols; col++) {
					int group = board.cells[row][col] - 10;
					if (group >= 0 && group < 6 && (left & 1 << group) != 0) {
						left &= ~(1 << group);
						board.toggleStates(row, col);
					}
				}
			}
			boards.put(groups, board);
		}
		return board;
	}
}
