/*
 * Checks two MenuRenderer rules on an 11-row menu laid out for a 240x320 screen. What an entry
 * opens comes from its own target, and the row's fallback is used when no targets are given.
 * Rebuilding a row keeps its selected index until reset is called. Each test builds rows through
 * the row helper, which passes the same ids to setRow and setRowItems.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the menus rest on: which row an entry opens, where the marker stays. */
public class MenuRulesTest {

	private MenuRenderer menu;

	@Before
	public void menu() {
		GameState.screenWidth = 240;
		GameState.screenHeight = 320;
		GameState.itemHeight = 17;
		menu = new MenuRenderer(new GameState());
		menu.allocate(11);
		menu.computeLayout(7);
	}

	private void row(int row, int[] ids, int[] targets, int fallback, int back) {
		// The -1, 3 and 4 are the same for every row. A null ids array gives a count of 0 and
		// skips setRowItems, so that row has no targets and falls back.
		menu.setRow(row, ids, targets, -1, ids == null ? 0 : ids.length, fallback, back, 3, 4);
		if (ids != null) {
			menu.setRowItems(row, ids, ids.length);
		}
	}

	@Test
	public void anEntryOpensItsTargetRowNotTheRowOfItsStringId() {
		row(0, new int[] { 6, 8, 9 }, new int[] { -1, 1, 8 }, -1, -1);
		assertFalse("Play opens no row", menu.hasTarget(0));
		menu.moveNext(0);
		assertTrue(menu.hasTarget(0));
		assertEquals("Options (string 8) opens row 1", 1, menu.getTarget(0));
		row(9, new int[] { 43, 44 }, null, 1, 1);
		assertEquals("entries without a target open the row's fallback", 1, menu.getTarget(9));
	}

	@Test
	public void theMarkerKeepsItsPlaceWhenARowIsBuiltAgain() {
		int[] ids = { 6, 8, 9, 10 };
		row(0, ids, new int[] { -1, 1, 8, 2 }, -1, -1);
		menu.moveNext(0);
		row(0, ids, new int[] { -1, 1, 8, 2 }, -1, -1);
		assertEquals(1, menu.rows[0].selected);
		menu.rows[0].reset();
		assertEquals(0, menu.rows[0].selected);
	}
}
