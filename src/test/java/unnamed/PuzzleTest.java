/*
 * Plays the puzzle screen with key presses on one started game. Tests run in name order because
 * each one starts from the level, menu and state the previous one left. Private canvas fields such
 * as state, levelIndex, player and level are read by name. State 2 is a level's intro, 0 is play,
 * 1 is free look and 3 is the ending. The roll helper waits after each key until the block's mode
 * falls back to 0, so one roll ends before the next key.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHost.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Puzzle play from Play in the main menu, in order on one started game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PuzzleTest {

	private static PuzzleCanvas puzzle;

	@BeforeClass
	public static void startGame() throws Exception {
		startToMainMenu(false);
		puzzle = PuzzleCanvas.instance;
	}

	private static int state() {
		return get(puzzle, "state");
	}

	private static int levelIndex() {
		return get(puzzle, "levelIndex");
	}

	private static Player player() {
		return get(puzzle, "player");
	}

	private static PuzzleBoard level() {
		return get(puzzle, "level");
	}

	private static boolean menuActive() {
		return get(PuzzleCanvas.class, "menuActive");
	}

	/** Rolls the block with arrow keys, each once the last roll has ended. */
	private static void roll(int... keys) {
		for (int key : keys) {
			press(key);
			waitFor("the roll", () -> player().mode == 0);
		}
	}

	private static String introText() {
		return get(GameCanvas2.instance.levelLoader.layout, "text");
	}

	@Test
	public void a_playLoadsTheFirstLevelAndShowsItsIntro() {
		// FIRE on Play opens screen 2. The level loads behind a splash, so the checks wait until
		// splashing ends.
		press(FIRE);
		assertEquals(2, screenIndex());
		waitFor("the level", () -> !((GameState) Actor.gameState).splashing);
		assertEquals(0, levelIndex());
		assertEquals(2, state());
		assertEquals(GameCanvas2.strings.getString(31) + GameCanvas2.strings.getString(29), introText());
		assertEquals("Seishin (Spirit) ", level().title);
		press(FIRE);
		assertEquals(0, state());
		assertEquals("unsolved icon in the header", 0xc04040, screen()[7 * 240 + 4] & 0xFFFFFF);
	}

	@Test
	public void b_theFirstLevelIsSolvedByRollingToTheExitThenSavedAndTheNextOpens() {
		// This sequence solves level 0, after which the game opens level 1's intro by itself.
		// Record 0 is written with byte 0 at 1 and byte maxLevel + 1 at 0.
		roll(LEFT, LEFT, DOWN, DOWN, DOWN, LEFT, DOWN);
		assertTrue(PuzzleCanvas.levelSolved[0]);
		waitFor("the second level", () -> levelIndex() == 1 && state() == 2);
		assertEquals(GameCanvas2.strings.getString(42), introText());
		byte[] saved = GameCanvasLoop.readRecordStore(0);
		assertEquals(1, saved[0]);
		assertEquals(0, saved[1]);
		assertEquals("the level just solved", 0, saved[PuzzleBoard.maxLevel + 1]);
		press(FIRE);
	}

	/** Clears the board and stands the block at a cell. */
	private static PuzzleBoard emptyBoard(int row, int col, int action) {
		// Every cell of the live level is zeroed, so only the cells a test sets afterwards exist.
		// The block is placed directly, without a roll.
		PuzzleBoard level = level();
		for (int[] cells : level.cells) {
			java.util.Arrays.fill(cells, 0);
		}
		Player player = player();
		player.row = row;
		player.col = col;
		player.action = action;
		return level;
	}

	@Test
	public void c_switchesMoveBridgesAndDoorsCarryTheBlock() {
		PuzzleBoard level = emptyBoard(2, 2, 12);
		for (int row = 2; row <= 5; row++) {
			level.cells[row][2] = 1;
		}
		level.cells[5][2] = 10; // a switch of group 0
		level.cells[5][3] = 30; // a retracted bridge of group 0
		level.cells[3][3] = 1;
		level.cells[4][3] = 31; // a retracted bridge of group 1
		// RIGHT rolls toward higher rows here, laying the block on rows 3 and 4 of column 2. DOWN
		// then rolls it sideways onto cells that are not all floor, because row 4 of column 3
		// holds only the retracted bridge 31, so it is refused.
		roll(RIGHT);
		roll(DOWN);
		assertEquals("no floor under a retracted bridge", 3 * 100 + 2, player().row * 100 + player().col);
		// The next RIGHT stands the block on row 5, the group 0 switch, and only that group's
		// bridge changes.
		roll(RIGHT);
		assertEquals(5, player().row);
		assertEquals(12, player().action);
		assertEquals("standing on the switch raises its bridge", 20, level.cells[5][3]);
		assertEquals(31, level.cells[4][3]);

		level = emptyBoard(0, 0, 14);
		level.cells[0][0] = 1;
		level.cells[1][0] = 1;
		level.cells[2][0] = 53; // a door that carries to row+1
		level.cells[3][0] = 1;
		// Lying on rows 0 and 1, one RIGHT stands the block on the door at row 2, which carries it
		// on to row 3.
		roll(RIGHT);
		assertEquals(3, player().row);
		assertEquals(12, player().action);
	}

	@Test
	public void d_freeLookScrollsTheViewAndGivesItBackAndLevelsCanBeSkipped() {
		// Polls until cameraX holds still over 300 ms, so the saved value is where the view rests
		// behind the block.
		waitFor("the view to follow the block", () -> {
			int cameraX = get(puzzle, "cameraX");
			pause(300);
			return cameraX == (int) get(puzzle, "cameraX");
		});
		int cameraX = get(puzzle, "cameraX");
		// SOFT_RIGHT enters and leaves free look, where arrows move the camera. Leaving puts
		// cameraX back where it was.
		press(SOFT_RIGHT);
		assertEquals(1, state());
		press(RIGHT);
		assertTrue((int) get(puzzle, "cameraX") > cameraX);
		press(SOFT_RIGHT);
		assertEquals(0, state());
		assertEquals(cameraX, (int) get(puzzle, "cameraX"));
		// POUND skips to the next level and STAR goes back one. FIRE closes each intro in between:
		// 1 goes to 2, then to 1, to 0, and then wraps to 99.
		press(POUND);
		assertEquals(2, levelIndex());
		press(STAR);
		assertEquals(1, levelIndex());
		press(FIRE);
		press(STAR);
		press(FIRE);
		press(STAR);
		assertEquals("before the first level comes the last", 99, levelIndex());
	}

	@Test
	public void e_thePauseMenuResumesRestartsAndOpensOptionsAndHelp() {
		// SOFT_LEFT opens the pause menu, and FIRE on its first entry resumes.
		MenuRenderer menu = get(PuzzleCanvas.class, "menu");
		press(SOFT_LEFT);
		assertTrue(menuActive());
		press(FIRE);
		assertFalse("resumed", menuActive());
		int startRow = player().row, startCol = player().col;
		roll(UP);
		// The second entry, restart, asks for confirmation in menuIndex 3. SOFT_LEFT accepts and
		// puts the block back on its start cell, undoing the UP roll.
		press(SOFT_LEFT);
		press(DOWN);
		press(FIRE);
		assertEquals("restart asks first", 3, (int) get(puzzle, "menuIndex"));
		press(SOFT_LEFT);
		assertFalse(menuActive());
		assertEquals(startRow * 100 + startCol, player().row * 100 + player().col);
		press(SOFT_LEFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		// The third entry opens options in menuIndex 1 with four rows. After backing out, DOWN and
		// FIRE open help, whose first FIRE shows page 5.
		assertEquals(1, (int) get(puzzle, "menuIndex"));
		assertEquals("the options with the language", 4, menu.rows[1].count);
		press(SOFT_RIGHT);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		assertEquals("the first help page", 5, (int) get(puzzle, "menuIndex"));
		press(SOFT_RIGHT);
		press(SOFT_RIGHT);
		assertEquals(0, (int) get(puzzle, "menuIndex"));
		// Three UP presses move the marker from the fourth entry back to the first, resume.
		press(UP);
		press(UP);
		press(UP);
		press(FIRE);
		assertFalse(menuActive());
	}

	@Test
	public void f_aPauseByThePlatformDuringPlayOpensThePauseMenu() throws Exception {
		// A platform pause and resume during play leaves the pause menu open. The fifth entry,
		// confirmed with SOFT_LEFT, returns to the main menu.
		hostPauses(true);
		pause(300);
		hostPauses(false);
		waitFor("the pause menu", () -> menuActive());
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		press(SOFT_LEFT);
		waitFor("the main menu", () -> screenIndex() == 1 && MenuScreen.currentState == 0);
	}

	@Test
	public void g_theCheatOnTheMainMenuUnlocksZeroWhichSolvesAllAndTheLastLevelShowsTheEnding() {
		// The key sequence *1379# on the main menu sets cheatUnlocked. Play then opens level 99,
		// the level the earlier tests left. There, key 0 marks every level solved and, on the last
		// level, starts the ending in state 3.
		for (int key : new int[] { STAR, '1', '3', '7', '9', POUND }) {
			press(key);
		}
		assertTrue(GameState.cheatUnlocked);
		press(FIRE);
		waitFor("the level", () -> screenIndex() == 2 && !((GameState) Actor.gameState).splashing);
		assertEquals(99, levelIndex());
		press('0');
		waitFor("the ending", () -> state() == 3);
		for (boolean solved : PuzzleCanvas.levelSolved) {
			assertTrue(solved);
		}
		waitFor("the ending's end", () -> get(puzzle, "animationDone"));
		// Once the ending's animation is done, key 5 returns to the main menu.
		press('5');
		waitFor("the main menu", () -> screenIndex() == 1);
	}

	@Test
	public void h_theProgressAndTheCurrentLevelComeBackAtTheNextStart() {
		// A solved flag is cleared in memory before construction, so the checks show that a new
		// PuzzleCanvas reloads both the saved progress and the current level 99.
		PuzzleCanvas.levelSolved[5] = false;
		PuzzleCanvas next = new PuzzleCanvas();
		assertTrue(PuzzleCanvas.levelSolved[5]);
		assertEquals(99, (int) get(next, "levelIndex"));
	}
}
